/*
 * Runs a UnionPay barcode payment for an amount and reports the outcome through a static BaseDto
 * that loadDialog returns. loadDialog converts the yuan amount to fen and opens the dialog; the
 * pay button sends scanPay with the scanned code and hands the reply to a PaymentingTimer. The
 * timer closes the dialog on immediate success or marks a failure. While payment is pending, it
 * polls queryPay on a one-second countdown until success, failure or timeout. The timer's status
 * (1 pending, 2 timed out, 9 failed) is what the pay button, cancel button and dispose check
 * before starting a new attempt or closing.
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
 * 银联扫码支付
 */
public class UnionScanPayDialog extends ScanPaymentDialog {

    /**
     * Outcome read by loadDialog; it stays at -99 "No action" unless a payment succeeds. Because
     * it is static, the constructor and loadDialog reset it so an earlier payment's result is not
     * returned again.
     */
    private static BaseDto result = new BaseDto(-99, "No action");

    /**
     * Amount in fen as a decimal string, for example "1234" for 12.34.
     */
    private String payAmount;

    private String payCode;

    /**
     * Null until the first scanPay; each new attempt replaces it with a fresh timer.
     */
    private PaymentingTimer payTimer;

    protected UnionScanPayDialog(String payAmount, String payCode) {
        super("扫码支付");
        result = new BaseDto(-99, "No action");
        this.payAmount = payAmount;
        this.payCode = payCode;
        initComponents();
    }

    @Override
    public void pack() {
        // Converts fen back to yuan for display: "1234" × 0.01 gives 12.34.
        super.pack();
        // 分 ---> 元
        lblPayAmount.setText(String.format(MessageConstant.MSG_ONLINE_PAY_AMOUNT,
                new BigDecimal(payAmount).multiply(BigDecimal.valueOf(0.01)).toString()));
        if (Utils.isNotEmpty(payCode)) {
            txtPayCode.setText(payCode);
            // 触发 按钮点击事件
            // 需要在 GUI 组件全部加载完成之后去触发
            SwingUtilities.invokeLater(() -> btnPayment.doClick());
        }
    }

    /**
     * @Description 监听事件
     */
    @Override
    protected void bindListener() {
        btnPayment.addActionListener(e -> {
            // The code is re-read from the text field on every click, so a prefilled code can be
            // corrected before retrying.
            payCode = Utils.toDBC(txtPayCode.getText(), null);
            if (Utils.isNotEmpty(payCode)) {
                // 调用扫码支付
                JSONObject jsonObject = new JSONObject();

                // 判断付款码类型
                BarcodePayType barcodePayType = Common.barcodeCheck(payCode);
                Integer type = barcodePayType.getType();
                // A barcodeCheck type of Utils.ZERO rejects the code before any network call is
                // made.
                if (Utils.ZERO.equals(type)) {
                    MessageDialog.show("支付失败,无效的付款码!");
                    return;
                }

                // A valid click sends scanPay when no payment has started or the last one timed
                // out or failed; clicks while a payment is pending do nothing.
                if (payTimer == null || payTimer.status == 2 || payTimer.status == 9) {
                    // scanPay takes the amount as an integer in fen, parsed back from the string
                    // field.
                    jsonObject = GetSqlite.getInstance().getUnionPayConfigService().scanPay(Utils.parseInteger(payAmount), payCode);
                    payTimer = new PaymentingTimer(jsonObject);
                }

            }
        });

        btnCancel.addActionListener(e -> {
            // 没有进行中的支付时才允许取消
            if (this.payTimer == null || this.payTimer.status == 2 || this.payTimer.status == 9) {
                dispose();
            }
        });

    }

    @Override
    public void dispose() {
        // Refuses to close while a payment is pending (status 1). Paths that must close during a
        // pending payment, such as success, call UnionScanPayDialog.super.dispose() directly to
        // skip this check.
        if (payTimer != null && payTimer.status != 2 && payTimer.status != 9) {
            MessageDialog.show("支付中...请勿关闭此窗口! ");
        } else {
            super.dispose();
        }

    }

    /**
     * Interprets one payment reply and, if the payment is still pending, drives the polling
     * countdown. count is the remaining seconds, and status is 1 while pending, 2 after a timeout
     * and 9 after a failure reported at start.
     */
    class PaymentingTimer {
        JSONObject unionPayDto;
        String orderNumber;
        /**
         * Starts at 31 so the first tick shows 30.
         */
        int count = 31;
        ScheduledExecutorService scheduledExecutorService;
        int status = 1;

        PaymentingTimer(JSONObject jsonObject) {
            this.unionPayDto = jsonObject;
            // 获取支付的状态 成功为0 否则失败
            Integer ret = unionPayDto.getInteger("ret");
            // A reply with respcode Utils.TWO succeeds at once and closes the dialog. Utils.ONE
            // stores the order number and starts polling. Anything else sets status 9 and keeps
            // the dialog open so the code can be rescanned.
            if (Utils.ZERO.equals(ret)) {
                JSONObject data = unionPayDto.getJSONObject("data");
                // 获取扫码结果 1-正在支付中，2-支付成功
                Integer respcode = data.getInteger("respcode");
                // 获取系统返回描述信息
                String respmsg = data.getString("respmsg");
                if (Utils.TWO.equals(respcode)) {
                    // 支付成功，记录结果并关闭窗口
                    result = new BaseDto(BaseDto.SUCCESS_CODE, unionPayDto.toJSONString());
                    UnionScanPayDialog.super.dispose();
                    return;
                } else if (Utils.ONE.equals(respcode)) {
                    // 获取银行返回订单号
                    this.orderNumber = data.getString("ordernumber");
                    // 提示正在支付中
                    lblPayInfo.setText(respmsg);
                    // 启动支付结果轮询
                    this.init();
                    return;
                } else {
                    MessageDialog.show(unionPayDto.getString("message"));
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();
                    lblPayInfo.setText(unionPayDto.getString("message"));
                    status = 9;
                    return;
                }
            } else if (String.valueOf(BaseDto.ERROR_CODE).equals(unionPayDto.getString("code"))) {
                MessageDialog.show(unionPayDto.getString("msg"));
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(unionPayDto.getString("msg"));
                status = 9;
                return;
            } else {
                MessageDialog.show(unionPayDto.getString("message"));
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(unionPayDto.getString("message"));
                status = 9;
                return;
            }
        }

        /**
         * 初始化支付定时器
         */
        private void init() {
            if (null == this.scheduledExecutorService)
                this.scheduledExecutorService = Executors.newScheduledThreadPool(1);
            // The first tick runs at once, and each later tick starts one second after the
            // previous one ends, so a slow queryPay stretches the countdown. Trace: queries run at
            // counts 30, 27, down to 3 and 0, eleven in all. At count 20 the last stored reply is
            // re-checked without a new query. At count -1 the timeout branch runs, because -1 % 3
            // is -1 in Java.
            scheduledExecutorService.scheduleWithFixedDelay(() -> {

                // 倒计时-1
                count--;

                // 显示倒计时
                lblPayInfo.setText("支付中...(" + (count < 10 ? "0" : "") + count + ")");

                if (count == 20) {
                    // 多线程
                    ThreadTool.execute(() -> paymentHandel());
                } else if (count % 3 == 0) {
                    // 每隔 3秒 查询一次
                    this.unionPayDto =
                            GetSqlite.getInstance().getUnionPayConfigService().queryPay(this.orderNumber);

                    // 多线程
                    ThreadTool.execute(() -> paymentHandel());
                } else if (count < 0) {
                    // 倒计时结束依然未支付 则支付超时
                    status = 2;
                    // On timeout the result stays "No action" and the dialog stays open; status 2
                    // allows a retry or cancel.
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();
                    MessageDialog.show("支付超时！以客户支付结果为准");
                    lblPayInfo.setText("支付超时！以客户支付结果为准");
                    // Stops the scheduler from inside its own task, so no further ticks run.
                    this.shutdown();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }

        private void shutdown() {
            // shutdownNow also interrupts a tick that is still running; a retry builds a new
            // PaymentingTimer with its own executor.
            scheduledExecutorService.shutdownNow();
        }

        /**
         * Runs on a ThreadTool thread against whatever reply unionPayDto holds at that moment.
         * Unlike the constructor, any failure here stops polling and closes the dialog with the
         * result still "No action". A still-pending reply only refreshes the order number and the
         * label.
         */
        private void paymentHandel() {
            // 获取支付的状态 成功为0 否则失败
            Integer ret = unionPayDto.getInteger("ret");
            if (Utils.ZERO.equals(ret)) {
                JSONObject data = unionPayDto.getJSONObject("data");
                // 获取扫码结果 1-正在支付中，2-支付成功
                Integer respcode = data.getInteger("respcode");
                // 获取系统返回描述信息
                String respmsg = data.getString("respmsg");
                if (Utils.TWO.equals(respcode)) {
                    // 支付成功，记录结果并关闭窗口
                    result = new BaseDto(BaseDto.SUCCESS_CODE, unionPayDto.toJSONString());
                    this.shutdown();
                    UnionScanPayDialog.super.dispose();
                    return;
                } else if (Utils.ONE.equals(respcode)) {
                    // 获取银行返回订单号
                    this.orderNumber = data.getString("ordernumber");
                    // 提示正在支付中
                    lblPayInfo.setText(respmsg);
                    return;
                } else {
                    MessageDialog.show(unionPayDto.getString("message"));
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();
                    lblPayInfo.setText(unionPayDto.getString("message"));
                    this.shutdown();
                    UnionScanPayDialog.super.dispose();
                    return;
                }
            } else if (String.valueOf(BaseDto.ERROR_CODE).equals(unionPayDto.getString("code"))) {
                MessageDialog.show(unionPayDto.getString("msg"));
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(unionPayDto.getString("msg"));
                this.shutdown();
                UnionScanPayDialog.super.dispose();
                return;
            } else {
                MessageDialog.show(unionPayDto.getString("message"));
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(unionPayDto.getString("message"));
                this.shutdown();
                UnionScanPayDialog.super.dispose();
                return;
            }
        }
    }

    /**
     * 加载对话框
     * @param payAmount 支付金额
     * @return 成功失败
     */
    public static BaseDto loadDialog(BigDecimal payAmount) {
        // An empty payCode means no automatic payment, so the code has to be scanned into the text
        // field.
        return loadDialog(payAmount, "");
    }


    /**
     * 加载对话框
     * @param payAmount 支付金额
     * @param payCode 支付码
     * @return 成功失败
     */
    public static BaseDto loadDialog(BigDecimal payAmount, String payCode) {
        // Amounts not above zero skip the dialog and return "No action". Example: 12.345 × 100 =
        // 1234.5, which intValue truncates to 1234 fen.
        if (Utils.greaterZero(payAmount)) {
            new UnionScanPayDialog(String.valueOf(payAmount.multiply(Utils.HUNDRED).intValue()), payCode);
        } else {
            result = new BaseDto(-99, "No action");
        }
        // Returns whatever value the dialog stored in result.
        return result;
    }

}
