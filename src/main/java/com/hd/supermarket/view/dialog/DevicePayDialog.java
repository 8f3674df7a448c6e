/*
 * Runs a scan-to-pay checkout in a dialog and reports the outcome through a static BaseDto, which
 * loadDialog returns after building the dialog. The pay button checks the scanned code, sends one
 * payment request through the device pay service and hands the reply to a PaymentingTimer. If both
 * codes in the reply equal RETURN_CODE[0], the payment succeeds. A result code of RETURN_CODE[1]
 * starts a one-second countdown that queries the order by its trade number, and any other reply
 * ends in failure. While a timer is in status 1, dispose refuses to close the window, so the timer
 * closes it itself through the superclass dispose.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.type.BarcodePayType;
import com.hd.supermarket.service.impl.DevicePayServiceImpl;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * 小草扫码支付 弹框
 *
 */
public class DevicePayDialog extends ScanPaymentDialog {

    /**
     * Shared by every instance and read by loadDialog. Each constructor resets it to -99 "No
     * action", and only a successful reply replaces it with SUCCESS_CODE and the reply's JSON
     * text.
     */
    private static BaseDto result = new BaseDto(-99, "No action");

    private String payAmount;

    private String payCode;

    private JSONArray goodsDetail;

    /**
     * Null until the first accepted scan. A new timer replaces it only after a failed attempt
     * (status 9).
     */
    private PaymentingTimer payTimer;


    protected DevicePayDialog(String payAmount, String payCode) {
        super("扫码支付");
        result = new BaseDto(-99, "No action");
        this.payAmount = payAmount;
        this.payCode = payCode;
        this.initComponents();
    }

    /**
     * goodsDetail may be null and is passed unchanged to every pay request.
     */
    protected DevicePayDialog(String payAmount, String payCode, JSONArray goodsDetail) {
        super("扫码支付");
        result = new BaseDto(-99, "No action");
        this.payAmount = payAmount;
        this.payCode = payCode;
        this.goodsDetail = goodsDetail;
        this.initComponents();
    }

    @Override
    public void pack() {
        super.pack();
        lblPayAmount.setText(String.format(MessageConstant.MSG_ONLINE_PAY_AMOUNT, payAmount));
        if (Utils.isNotEmpty(payCode)) {
            txtPayCode.setText(payCode);
            // Clicking after the current event lets a code passed to loadDialog be paid without a
            // manual click, once the dialog is laid out.
            SwingUtilities.invokeLater(() -> btnPayment.doClick());
        }
    }

    @Override
    protected void bindListener() {
        btnPayment.addActionListener((e) ->{
            // The code is read from the field on every click, so a cashier can correct a rejected
            // code and press pay again.
            String payCode = Utils.toDBC(txtPayCode.getText(), null);
            if(Utils.isNotEmpty(payCode)){
                JSONObject jsonObject = new JSONObject();
                BarcodePayType barcodePayType = Common.barcodeCheck(payCode);
                Integer type = barcodePayType.getType();
                // A type equal to ZERO means Common.barcodeCheck did not accept the code, so no
                // request is sent.
                if (Utils.ZERO.equals(type)) {
                    MessageDialog.show("支付失败,无效的付款码!");
                    return;
                }
                // An accepted click sends a payment request when none has been sent yet or the
                // previous attempt failed with status 9. Otherwise further clicks do nothing.
                if(payTimer == null || payTimer.status == 9) {
                    // The 0 and REQUEST_URL[0] select the pay request. The timer constructor then
                    // sorts the reply at once, on the same thread as this click.
                    jsonObject = GetSqlite.getInstance().getDevicePayService().orderPay(0, DevicePayServiceImpl.REQUEST_URL[0],
                            payCode, payAmount, null, null, null, goodsDetail);
                    payTimer = new PaymentingTimer(jsonObject);
                }
            }
        });
        btnCancel.addActionListener(e -> {
            // Cancel closes before any request has been sent, or after a timeout or failure.
            if(payTimer == null || payTimer.status == 2 || payTimer.status == 9){
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        // Status 1 means a request is still being handled, so closing by the window or by cancel
        // is refused. The success and failure paths in PaymentingTimer call
        // DevicePayDialog.super.dispose to get past this check.
        if(payTimer != null && payTimer.status != 2 && payTimer.status != 9){
            MessageDialog.show("支付中...请勿关闭此窗口! ");
            return;
        }
        super.dispose();
    }

    /**
     * 支付中倒计时计时器
     */
    class PaymentingTimer{

        /**
         * Latest reply from the service. The constructor fills it from the pay request, and each
         * poll overwrites it.
         */
        JSONObject deviceObject;

        String outTradeNo;

        /**
         * Countdown in seconds. The first tick lowers it to 36, and the timeout branch is reached
         * at -1, about 37 seconds after polling starts.
         */
        int count = 37;

        ScheduledExecutorService scheduledExecutorService;

        //支付状态：1--支付中 2--支付页面倒计时结束 9--处理失败
        int status = 1;

        PaymentingTimer(JSONObject jsonObject){
            deviceObject = jsonObject;
            String returnCode = deviceObject.getString("return_code");
            String resultCode = deviceObject.getString("result_code");
            String returnMsg = deviceObject.getString("return_msg");
            String resultMsg = deviceObject.getString("result_msg");
            deviceObject.getString("code");
            String msg = deviceObject.getString("msg");

            // Both codes equal to RETURN_CODE[0] means the payment went through at once, so the
            // reply is stored and the dialog closes. Status stays 1, but the superclass dispose
            // skips the guard.
            if(DevicePayServiceImpl.RETURN_CODE[0].equals(returnCode)&&DevicePayServiceImpl.RETURN_CODE[0].equals(resultCode)){
                result = new BaseDto(BaseDto.SUCCESS_CODE, deviceObject.toJSONString());
                DevicePayDialog.super.dispose();
            }else if(DevicePayServiceImpl.RETURN_CODE[0].equals(returnCode)&&DevicePayServiceImpl.RETURN_CODE[1].equals(resultCode)){
                // A pending reply carries the trade number that every later query uses.
                outTradeNo = deviceObject.getString("out_trade_no");
                lblPayInfo.setText(resultMsg);
                init();
            }else if(DevicePayServiceImpl.RETURN_CODE[2].equals(returnCode)||(DevicePayServiceImpl.RETURN_CODE[0].equals(returnCode)
                    &&DevicePayServiceImpl.RETURN_CODE[2].equals(resultCode))){
                MessageDialog.show(returnMsg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                DevicePayDialog.this.lblPayInfo.setText(returnMsg);
                // Status 9 keeps the dialog open, and lets the next pay click send a new request
                // or cancel close the window.
                status = 9;
            }else{
                MessageDialog.show(msg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                DevicePayDialog.this.lblPayInfo.setText(msg);
                status = 9;
            }
        }

        private void init() {
            if (scheduledExecutorService == null) {
                // One thread runs every tick, and with a fixed delay the ticks never overlap. A
                // blocking query in one tick therefore delays the next.
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
            }
            scheduledExecutorService.scheduleWithFixedDelay(() -> {
                count--;
                lblPayInfo.setText("支付中...(" + (count < 10 ? "0" : "") + count + ")");

                // Starting from 36, queries run at 36, 33, …, 3 and 0. At 20 no query is made and
                // the last reply is checked again. At -1, because -1 % 3 is -1 in Java, the
                // timeout branch runs.
                if (count == 20) {
                    ThreadTool.execute(()->{
                        paymentHandel();
                    });
                } else if (count % 3 == 0) {
                    deviceObject = GetSqlite.getInstance().getDevicePayService().orderPay(1, DevicePayServiceImpl.REQUEST_URL[1],
                            null, null, outTradeNo, null, null, null);
                    ThreadTool.execute(()->{
                        paymentHandel();
                    });
                } else if(count < 0) {
                    // Status 2 lets cancel and dispose close the dialog, and result stays "No
                    // action".
                    status = 2;
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();
                    MessageDialog.show("支付超时！以客户支付结果为准");
                    lblPayInfo.setText("支付超时！以客户支付结果为准");
                    shutdown();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }

        private void shutdown() {
            // shutdownNow stops further ticks and interrupts a tick that is running.
            scheduledExecutorService.shutdownNow();
        }

        /**
         * Runs on ThreadTool after each query. Unlike the constructor, a failure reply here closes
         * the dialog instead of allowing a retry, and result stays "No action". A pending reply
         * only shows its message until the next tick replaces the label.
         */
        private void paymentHandel(){
            String returnCode = deviceObject.getString("return_code");
            String resultCode = deviceObject.getString("result_code");
            String returnMsg = deviceObject.getString("return_msg");
            String resultMsg = deviceObject.getString("result_msg");
            deviceObject.getString("code");
            String msg = deviceObject.getString("msg");

            if(DevicePayServiceImpl.RETURN_CODE[0].equals(returnCode)&&DevicePayServiceImpl.RETURN_CODE[0].equals(resultCode)){
                result = new BaseDto(BaseDto.SUCCESS_CODE, deviceObject.toJSONString());
                shutdown();
                DevicePayDialog.super.dispose();
            }else if(DevicePayServiceImpl.RETURN_CODE[0].equals(returnCode)&&DevicePayServiceImpl.RETURN_CODE[1].equals(resultCode)){
                DevicePayDialog.this.lblPayInfo.setText(resultMsg);
            }else if(DevicePayServiceImpl.RETURN_CODE[2].equals(returnCode)||(DevicePayServiceImpl.RETURN_CODE[0].equals(returnCode)
                    &&DevicePayServiceImpl.RETURN_CODE[2].equals(resultCode))){
                MessageDialog.show(returnMsg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                DevicePayDialog.this.lblPayInfo.setText(returnMsg);
                shutdown();
                DevicePayDialog.super.dispose();
            }else{
                MessageDialog.show(msg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                DevicePayDialog.this.lblPayInfo.setText(msg);
                shutdown();
                DevicePayDialog.super.dispose();
            }
        }
    }

    /**
     * 支付
     *
     * @param payAmount 支付金额
     * @return BaseDto
     */
    public static BaseDto loadDialog(BigDecimal payAmount) {
        return loadDialog(payAmount, "");
    }

    /**
     * If Utils.greaterZero rejects the amount, no dialog opens and "No action" is returned.
     */
    public static BaseDto loadDialog(BigDecimal payAmount, String payCode) {
        if (Utils.greaterZero(payAmount)) {
            // setScale(2) without a rounding mode turns 12.5 into "12.50" but throws
            // ArithmeticException for 12.345, so the amount must already be exact to two decimals.
            new DevicePayDialog(String.valueOf(payAmount.setScale(2)), payCode);
        } else {
            result = new BaseDto(-99, "No action");
        }
        return result;
    }

    public static BaseDto loadDialog(BigDecimal payAmount, List<OrderItemDto> orderItems) {
        return loadDialog(payAmount, "", orderItems);
    }

    public static BaseDto loadDialog(BigDecimal payAmount, String payCode, List<OrderItemDto> orderItems) {
        if (Utils.greaterZero(payAmount)) {
            JSONArray goodsDetail = null;
            // With no items, goodsDetail stays null. When every item is fully returned, it is an
            // empty array.
            if (Utils.isNotEmpty(orderItems)) {
                goodsDetail = new JSONArray();
                for (OrderItem orderItem : orderItems) {
                    // Only quantity not yet returned is billed. Quantity 3 with returnQty 1 sends
                    // 2, and an item with returnQty 3 is left out.
                    BigDecimal remainingQuantity = orderItem.getQuantity().subtract(orderItem.getReturnQty());
                    if (remainingQuantity.compareTo(BigDecimal.ZERO) == 1) {
                        JSONObject goods = new JSONObject();
                        goods.put("goods_id", orderItem.getCommodityBarcode());
                        goods.put("goods_name", orderItem.getCommodityName());
                        goods.put("quantity", remainingQuantity);
                        goods.put("price", orderItem.getFinalPrice());
                        goodsDetail.add(goods);
                    }
                }
            }
            new DevicePayDialog(String.valueOf(payAmount.setScale(2)), payCode, goodsDetail);
        } else {
            result = new BaseDto(-99, "No action");
        }
        return result;
    }
}
