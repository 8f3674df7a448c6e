/*
 * Takes a customer's payment code for an amount, sends one charge request and, if the reply says
 * the user is still paying, polls the order until it succeeds, fails or times out. loadDialog
 * resets the shared static result, builds the dialog and returns that result. Only a SUCCESS
 * status replaces it with SUCCESS_CODE and the reply content; every other outcome leaves -99
 * NO_ACTION. The inner PaymentingTimer owns one charge, and its status field gates the payment
 * button, the cancel button and dispose, so the window cannot close while a charge is pending.
 * Polling runs on a scheduled executor, and replies are handled on ThreadTool tasks.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.type.BarcodePayType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * 必诚支付付款码收款
 */
public class BichengPayDialog extends ScanPaymentDialog{
    /**
     * Static, so one result is shared by every instance. The constructor and loadDialog reset it,
     * and only a SUCCESS status from the charge or a later query replaces it with SUCCESS_CODE and
     * the content as JSON text.
     */
    private static BaseDto result = new BaseDto(-99, "NO_ACTION");
    private String payAmount;
    private String payCode;
    private PaymentingTimer payTimer;
    private static Boolean inPayments = false;


    protected BichengPayDialog(String payAmount, String payCode) {
        super("在线支付");
        BichengPayDialog.result = new BaseDto(-99, "NO_ACTION");
        this.payAmount = payAmount;
        this.payCode = payCode;
        initComponents();
    }

    @Override
    public void pack() {
        super.pack();
        // Fills the amount label after packing. When a code was passed in, it goes into the field
        // and the payment button is clicked through invokeLater, so the charge starts after the
        // current event work ends rather than inside pack.
        lblPayAmount.setText(String.format(MessageConstant.MSG_ONLINE_PAY_AMOUNT,payAmount));
        if (Utils.isNotEmpty(payCode)) {
            txtPayCode.setText(payCode);
            SwingUtilities.invokeLater(() -> btnPayment.doClick());
        }

    }

    @Override
    protected void bindListener() {

        /*确认付款*/
        btnPayment.addActionListener(e -> {
            payCode = txtPayCode.getText();
            if(Utils.isNotEmpty(payCode)) {
                JSONObject jsonObject = new JSONObject();
                BarcodePayType barcodePayType = Common.barcodeCheck(payCode);
                Integer type = barcodePayType.getType();
                // Common.barcodeCheck returns type ZERO for a code it does not recognise. In that
                // case no charge is sent and any existing timer is left as it is.
                if(Utils.ZERO.equals(type)){
                    MessageDialog.show("支付失败,无效的付款码!");
                    return;
                }
                // A charge request is sent only when no earlier request is still pending. While a
                // charge is initial or polling, further clicks do nothing.
                if (payTimer == null || payTimer.status == 2 || payTimer.status == 9) {
                    // The amount string, e.g. "12.50", is parsed back to BigDecimal. The new
                    // PaymentingTimer replaces the old one and handles the reply inside its
                    // constructor.
                    jsonObject = GetSqlite.getInstance().getBichengPayService().reverseScan(Utils.parseBigDecimal(payAmount), payCode);
                    payTimer = new PaymentingTimer(jsonObject);
                }

            }
        });

        /*取消*/
        btnCancel.addActionListener(e -> {
            // Cancel closes the dialog before a request has been sent, or once it has finished
            // or failed. While a request is pending, cancel does nothing.
            if (payTimer == null || payTimer.status == 2 || payTimer.status == 9) {
                BichengPayDialog.this.dispose();
            }
        });

    }

    /**
     * 关闭
     */
    @Override
    public void dispose() {
        // Closing is refused while a timer is in status 1 or 3. Success in the timer constructor
        // calls dispose before payTimer is assigned. At that point payTimer is null or a previous
        // timer in status 2 or 9, so the dialog closes.
        if (payTimer != null && payTimer.status != 2 && payTimer.status != 9) {
            MessageDialog.show("支付中...请勿关闭此窗口! ");
        } else {
            super.dispose();
        }
    }

    class PaymentingTimer {

        /**
         * 支付返回的对像类
         */
        JSONObject payObject;

        /*商户订单号*/
        String outTradeNo;

        /**
         * Ticks left in the polling loop. Each tick decrements it first, so the first tick sees
         * 24.
         */
        int count = 25;

        ScheduledExecutorService scheduledExecutorService;

        /*订单状态 1:初始 2:结束(支付成功或超时) 3:轮询查询 9:接口返回错误*/
        int status = 1;

        /**
         * The reply must carry a content object. SUCCESS finishes and closes the dialog.
         * USERPAYING or WAITING keeps outTradeNo and starts polling. Any other status, or a
         * non-SUCCESS returnCode, shows returnMsg, reselects the code field for a rescan and sets
         * status 9.
         */
        PaymentingTimer(JSONObject jsonObject) {
            payObject = jsonObject;
            JSONObject content = jsonObject.getJSONObject("content");
            String code = content.getString("returnCode");
            String bizMsg =  content.getString("returnMsg");
            if ("SUCCESS".equals(code)) {
                String payStatus = content.getString("status");
                if ("SUCCESS".equals(payStatus)) {
                    result = new BaseDto(BaseDto.SUCCESS_CODE, content.toJSONString());
                    status = 2;
                    dispose();
                } else if ("USERPAYING".equals(payStatus) || "WAITING".equals(payStatus) ) {
                    outTradeNo = content.getString("outTradeNo");
                    lblPayInfo.setText(bizMsg);
                    init();
                } else {
                    MessageDialog.show(bizMsg);
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();
                    lblPayInfo.setText(bizMsg);
                    status = 9;
                }
            } else {
                MessageDialog.show(bizMsg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(bizMsg);
                status = 9;
            }

        }

        /**
         * 初始化
         */
        private void init() {
            if (scheduledExecutorService == null) {
                //创建一个ScheduledExecutorService线程池，该线程池可安排在给定的延迟后（delay）或定期执行任务（initialDelay）
                scheduledExecutorService = Executors.newScheduledThreadPool(3);
            }

            // Runs at once, then 2 seconds after each run ends. From count 25: the first tick
            // gives 24 and handles the original charge reply. Counts 21, 18 … 0 query the order,
            // eight queries in all. Other counts only update the label. At -1 the timeout branch
            // stops polling, because -1 % 3 is -1 in Java. That is at least 50 seconds after the
            // first tick.
            scheduledExecutorService.scheduleWithFixedDelay(() -> {
                count--;
                lblPayInfo.setText("支付中...(" + (count < 10 ? "0" : "") + count + ")");
                // Each tick marks the timer as polling. This keeps cancel, new charges and dispose
                // blocked until a handler sets 2 or 9 and stops the executor.
                status = 3;
                if(count == 24){
                    ThreadTool.execute(() -> paymentHandel());
                }else{
                    if (count % 3 == 0) {
                        // The query replaces payObject, so paymentHandel, running on another
                        // thread, reads the latest query reply.
                        payObject = GetSqlite.getInstance().getBichengPayService().tradeQuery(outTradeNo);
                        ThreadTool.execute(() -> paymentHandel());
                    } else if (count < 0) {
                        status = 2;
                        txtPayCode.requestFocus();
                        txtPayCode.selectAll();
                        // On timeout the result stays NO_ACTION, and the message tells the cashier
                        // to go by the customer's own payment record.
                        MessageDialog.show("支付超时！以客户支付结果为准");
                        lblPayInfo.setText("支付超时！以客户支付结果为准");
                        shutdown();
                    }
                }
            }, 0, 2, TimeUnit.SECONDS);
        }

        /**
         * shutdownNow stops future ticks and interrupts a running one. It is called from the tick
         * itself and from paymentHandel tasks.
         */
        private void shutdown() {
            scheduledExecutorService.shutdownNow();
        }

        /**
         * 查单处理
         */
        private void paymentHandel() {
            // Applies the constructor's outcome rules to the latest reply. A pending status leaves
            // polling running, while success or failure stops the executor. A failed status only
            // updates the label, but a failed returnCode also shows a popup.
            JSONObject content = payObject.getJSONObject("content");
            String code = content.getString("returnCode");
            String bizMsg =  content.getString("returnMsg");
            if ("SUCCESS".equals(code)) {
                String payStatus = content.getString("status");
                if ("SUCCESS".equals(payStatus)) {
                    result = new BaseDto(BaseDto.SUCCESS_CODE, content.toJSONString());
                    shutdown();
                    // status must be 2 before dispose, or the override refuses to close and shows
                    // the paying message.
                    status = 2;
                    dispose();
                } else if ("USERPAYING".equals(payStatus) || "WAITING".equals(payStatus)) {
                    // 用户支付中，继续轮询
                } else {
                    lblPayInfo.setText(bizMsg);
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();
                    shutdown();
                    status = 9;
                }
            } else {
                MessageDialog.show(bizMsg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(bizMsg);
                shutdown();
                status = 9;
            }

        }

    }


    public static BaseDto loadDialog(BigDecimal payAmount){
        return loadDialog(payAmount,"");
    }

    /**
     * Synchronized on the class because result is static. Non-positive amounts skip the dialog and
     * return NO_ACTION. Otherwise the amount is shown at scale 2, e.g. 12.5 becomes "12.50", and
     * whatever result holds once the constructor returns is handed back.
     */
    public synchronized static BaseDto loadDialog(BigDecimal payAmount, String payCode){
        if (Utils.greaterZero(payAmount)) {
            new BichengPayDialog( String.valueOf(payAmount.setScale(2)), payCode);
        } else {
            result = new BaseDto(-99, "NO_ACTION");
        }
        return result;
    }

}
