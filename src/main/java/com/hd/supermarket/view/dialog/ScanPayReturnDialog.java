package com.hd.supermarket.view.dialog;

import com.hd.supermarket.util.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * 扫码支付退款
 *
 */
public class ScanPayReturnDialog extends ScanPaymentDialog {

	/**
	 * loadDialog reads this after the constructor returns, so the result is held statically
	 * instead of in the instance.
	 */
	private static String payCode;

	/**
	 * 退款金额
	 */
	private String payAmount;
	private Timer focusTimer;

	/**
	 * @param amount
	 *            退款金额
	 */
	ScanPayReturnDialog(String amount) {
		super("扫码支付退款");
		this.payAmount = amount;
		this.initComponents();
	}


	@Override
	public void pack() {
		super.pack();
		lblPayCodeTitle.setText("退款码");
		lblPayAmount.setForeground(lblPayCodeTitle.getForeground());
		lblPayAmount.setText(String.format(
				"<html><div style='font-size:20px'>退款金额：<span style='color:red'>%s</span></div></html>", payAmount));
		btnPayment.setText("退款");
		lblPayInfo.setText("请扫描支付记录中的商户单号进行退款...");

		ActionListener taskPerformer = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				txtPayCode.requestFocusInWindow();
			}
		};
		// javax.swing.Timer repeats by default, so focus is pulled back to the code field every
		// second. A timer from an earlier pack is stopped before it is replaced.
		if (focusTimer != null) {
			focusTimer.stop();
		}
		focusTimer = new Timer(1000, taskPerformer);
		focusTimer.start();
	}

	/**
	 * Stops the focus timer, which would otherwise keep firing and hold the closed dialog.
	 */
	@Override
	public void dispose() {
		if (focusTimer != null) {
			focusTimer.stop();
		}
		super.dispose();
	}

	/**
	 * Enables the dialog so that it can be managed by the user.
	 * 
	 * @param amount
	 *            退款金额
	 * @return the entered pay code.
	 */
	public static String loadDialog(String amount) {
		// Reset on each call so an earlier refund code is never returned.
		payCode = "";
		new ScanPayReturnDialog(amount);
		return payCode;
	}

	@Override
	protected void bindListener() {
		// A blank field gives "", the same result as closing without confirming.
		btnPayment.addActionListener(e->{
			String tempPayCode = txtPayCode.getText();
			if (Utils.isNotEmpty(tempPayCode)) {
				payCode = tempPayCode.trim();
			} else {
				payCode = "";
			}

			dispose();
		});
	}
	
}
