/*
 * Takes payment for an amount through a consume machine on a serial port. The constructor opens
 * the port and resets the static payObject and result. After pack, the payment button is clicked
 * automatically, which sends the order and starts a PaymentingTimer. The timer ticks once a
 * second, counts down from 30 and on each tick hands a status check to ThreadTool. That check
 * reads the code in payObject and records the outcome in the static result, which loadDialog
 * returns. Closing the dialog stops the timer and sends a cancel to the machine.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.SerialPort.ConsumeMachineTool;
import com.hd.supermarket.SerialPort.SerialData;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumeMachinePayDialog extends ScanPaymentDialog {
	private static Logger logger = LoggerFactory.getLogger(ConsumeMachinePayDialog.class);
	/**
	 * Shared across dialogs; code -99 with NO_ACTION means no payment outcome was recorded.
	 */
	private static BaseDto result = new BaseDto(-99, "NO_ACTION");

	private BigDecimal payAmount;
	private PaymentingTimer payTimer;
	public static JSONObject payObject;


	/**
	 * A serial failure is shown and logged but does not stop the dialog from being built.
	 */
	protected ConsumeMachinePayDialog(BigDecimal payAmount) {
		super("消费机支付");
		result = new BaseDto(-99, "NO_ACTION");
		this.payAmount = payAmount;
		payObject = new JSONObject();
		try {
			SerialData.openSerial();
		}catch (Exception e){
			e.printStackTrace();
			MessageDialog.show(MessageConstant.MSG_CONN_FAIL);
			logger.error(MessageConstant.MSG_CONN_FAIL);
		}
		initComponents();
	}

	@Override
	public void pack() {
		super.pack();
		lblPayAmount.setText(String.format(MessageConstant.MSG_CONSUME_MACHINE_PAY_AMOUNT, payAmount));
		txtPayCode.setEnabled(false);
		lblPayCodeTitle.setText("返回信息");
		// Queued with invokeLater so the click happens after pack returns, starting payment
		// without user input.
		SwingUtilities.invokeLater(()->btnPayment.doClick());
	}

	@Override
	protected void bindListener() {
		btnPayment.addActionListener(e -> {
			// The null check stops a second order while one is in progress; payTimer goes back to
			// null after result code 2 or 3, so a later click sends a new order.
			if(payTimer == null) {
				ConsumeMachineTool.pcOrder(payAmount);
				payTimer = new PaymentingTimer();
			}
		});

		btnCancel.addActionListener(e -> {
			logger.info("手动取消消费机支付");
			dispose();
		});
	}

	@Override
	public void dispose() {
		PaymentingTimer timer = payTimer;
		if (timer != null) timer.shutdown();
		// The cancel is sent on every close, including after a successful payment or a timeout.
		try {
			ConsumeMachineTool.pcCancel();
		}catch (Exception e){
			e.printStackTrace();
		}
		super.dispose();
	}

	class PaymentingTimer {
		/**
		 * The first tick runs at once and drops this to 29, shown as "(29)". Values below 10 are
		 * zero-padded, so 5 shows as "(05)". The timeout branch fires on the thirtieth tick,
		 * roughly 29 seconds after the start.
		 */
		int count = 30;
		ScheduledExecutorService scheduledExecutorService;

		PaymentingTimer() {
			init();
		}

		private void init() {
			if (scheduledExecutorService == null) {
				scheduledExecutorService = Executors.newScheduledThreadPool(2);
			}
			scheduledExecutorService.scheduleWithFixedDelay(() -> {
				count--;
				lblPayInfo.setText("支付中...(" + (count < 10 ? "0" : "") + count + ")");
				if (count <= 0) {
					txtPayCode.setText("支付超时");
					logger.info("超时取消消费机支付");
					ConsumeMachineTool.pcCancel();
					MessageDialog.show(MessageConstant.MSG_PAY_OVER_HAS_CANCEL);
					result = new BaseDto(BaseDto.ERROR_CODE, MessageConstant.MSG_PAY_OVER_HAS_CANCEL);
					shutdown();
					ConsumeMachinePayDialog.this.dispose();
				}
				ThreadTool.execute(() -> {
					paymentHandel();
				});
			}, 0, 1, TimeUnit.SECONDS);
		}

		private void shutdown() {
			scheduledExecutorService.shutdownNow();
		}

		// Result codes from the machine: 0 success, 1 pending, 2 failed, 3 aborted
		private void paymentHandel() {
			Integer code = payObject.getInteger("code");
			String msg = payObject.getString("msg");
			// A null code fails all four equality checks, so with an empty msg it is treated as
			// pending.
			if (Utils.ZERO.equals(code)) {
				JSONObject data = payObject.getJSONObject("data");
				result = new BaseDto(BaseDto.SUCCESS_CODE, data);
				shutdown();
				dispose();
			}else if(Utils.ONE.equals(code) || Utils.isEmpty(msg)) {
				txtPayCode.setText("");
			}else if(Utils.TWO.equals(code)) {
				txtPayCode.setText(msg);
				result = new BaseDto(BaseDto.ERROR_CODE, msg);
				shutdown();
				ConsumeMachineTool.pcCancel();
				logger.info(String.format("支付失败（%s）取消消费机支付", msg));
				payTimer = null;
			}else if(Utils.THREE.equals(code)) {
				result = new BaseDto(BaseDto.ERROR_CODE, msg);
				shutdown();
				ConsumeMachinePayDialog.this.payTimer = null;
			}
		}
	}

	/**
	 * A positive amount is scaled to two places (12.5 becomes 12.50) before the dialog is built. A
	 * non-positive amount resets result to NO_ACTION. A null amount leaves result as it was.
	 */
	public synchronized static BaseDto loadDialog(BigDecimal payAmount) {
		if(Utils.greaterZero(payAmount)) {
			new ConsumeMachinePayDialog(payAmount.setScale(2));
		}else {
			if(payAmount != null) {
				result = new BaseDto(-99, "NO_ACTION");
			}
		}
		return result;
	}
}
