/*
 * Runs a scan-to-pay dialog for one amount and hands the outcome back through the static result
 * field, which loadDialog returns after building the dialog. A scanned code is first checked, and
 * may be routed to a member's stored balance when the code's openid matches exactly one member who
 * can cover the amount. Otherwise the Suixing pay service is called, and a PaymentingTimer reads
 * the reply and, while the order is pending, polls every two seconds until success, failure or
 * timeout. The timer's status field is shared with the button listeners and dispose, which refuse
 * to close the dialog while a payment is pending.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.SuixingPayConfigEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.type.BarcodePayType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.VoiceTools;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class SuixingPayDialog extends ScanPaymentDialog {

    /**
     * Holds -99/NO_ACTION until something sets an outcome; it is replaced with a member code plus
     * member JSON, or with a success code plus the pay response JSON.
     */
    private static BaseDto result = new BaseDto(-99, "NO_ACTION");
    private String payAmount;
    private String payCode;
    private JSONObject couponDetail;
    private String payOpenid;
    private PaymentingTimer payTimer;
    private static Boolean inPayments = false;

    protected SuixingPayDialog(String payAmount, String payCode, JSONObject couponDetail) {
        super("在线支付");
        // Reset on every construction so a previous dialog's outcome is never returned for this
        // one.
        result = new BaseDto(-99, "NO_ACTION");
        this.payAmount = payAmount;
        this.payCode = payCode;
        this.couponDetail = couponDetail;
        initComponents();
    }

    @Override
    public void pack() {
        super.pack();
        // Runs after super.pack so the label shows the amount formatted for this dialog.
        lblPayAmount.setText(String.format(MessageConstant.MSG_ONLINE_PAY_AMOUNT, payAmount));

        if (Utils.isNotEmpty(payCode)) {
            txtPayCode.setText(payCode);
            // A code supplied by the caller is submitted through invokeLater, so the click runs
            // after the current event work finishes and the payment starts without user input.
            SwingUtilities.invokeLater(() -> btnPayment.doClick());
        }
    }

    @Override
    protected void bindListener() {
        btnPayment.addActionListener(e -> {
            // The code is always re-read from the text field, so a prefilled code and a typed code
            // follow the same path.
            payCode = Utils.toDBC(txtPayCode.getText(), null);
            if (Utils.isNotEmpty(payCode)) {

                JSONObject jsonObject = new JSONObject();
                BarcodePayType barcodePayType = Common.barcodeCheck(payCode);
                Integer type = barcodePayType.getType();
                // A barcode type of ZERO means the code was not recognised, so it is rejected
                // before any member lookup or service call.
                if (Utils.ZERO.equals(type)) {
                    MessageDialog.show("支付失败,无效的付款码!");
                    return;
                }
                Boolean wxCodeMember = ConfigProperties.getWXCodeMember();
                if (wxCodeMember) {
                    // 根据微信支付码解析用户subOpenid,根据此标识是否判断会员
                    String openid = GetSqlite.getInstance().getSuixingPayService().getSubOpenid(payCode);
                    if (Utils.isNotEmpty(openid)) {
                        payOpenid = openid;
                        // A page size of two lets the lookup tell a single match from several;
                        // only exactly one match counts as the member.
                        Pages<Object> pages = new Pages<>();
                        pages.setCurPage(Utils.ONE);
                        pages.setPageSize(Utils.TWO);
                        pages.setParams(Utils.getMap("payOpenid", openid));
                        List<MemberInfoDto> memberByPage = MemberSynchronized.findMemberByPage(pages);
                        if (Utils.isNotEmpty(memberByPage) && memberByPage.size() == 1) {
                            MemberInfoDto memberInfoDto = memberByPage.get(0);
                            BigDecimal balanceAmount = memberInfoDto.getBalanceAmount();
                            memberInfoDto.setPayOpenid(openid);
                            // Example: balance 50.00 against payAmount "30.00" compares as 1, so
                            // the member path is taken; a 20.00 balance falls through to online
                            // payment.
                            if (balanceAmount.compareTo(new BigDecimal(payAmount)) >= 0) {//会员余额足以支付应付金额
                                result = new BaseDto(BaseDto.MEMBER_CODE, JSON.toJSONString(memberInfoDto));
                                // Calls super.dispose directly, skipping this class's dispose
                                // override, so no setData call follows.
                                super.dispose();
                                return;
                            }
                        }
                    }
                }
                // A click that reaches this point starts a payment when none has started or the
                // last one is done or failed; clicks while a payment is in progress do nothing.
                if (payTimer == null || payTimer.status == 2 || payTimer.status == 9) {
                    // The trade number is null and the mode is ZERO for a new payment;
                    // couponDetail may be null. The PaymentingTimer constructor reads the reply at
                    // once.
                    jsonObject = GetSqlite.getInstance().getSuixingPayService().payExecute(payAmount, payCode, null, Utils.ZERO, couponDetail);
                    payTimer = new PaymentingTimer(jsonObject);
                }
            }

        });
        btnCancel.addActionListener(e -> {
            // Cancel closes the dialog only when no payment is in progress.
            if (payTimer == null || payTimer.status == 2 || payTimer.status == 9) {
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        // Status 1 or 3 means a payment is still pending, so closing is refused; with no timer
        // yet, no payment was tried and closing is allowed.
        if (payTimer != null && payTimer.status != 2 && payTimer.status != 9) { // 如果支付未结束
            MessageDialog.show("支付中...请勿关闭此窗口! ");
            return;
        }
        // payOpenid stays null unless the member lookup found an openid for this code.
        result.setData(payOpenid);
        super.dispose();
    }

    /**
     * Interprets the first pay reply and, for a pending order, runs the polling loop; status is
     * read by the listeners and by dispose to decide whether the dialog may close.
     */
    class PaymentingTimer {
        JSONObject payObject;
        String outTradeNo;
        /**
         * Remaining polling ticks; each tick lowers it by one and shows it on the label.
         */
        int count = 25;
        ScheduledExecutorService scheduledExecutorService;
        int status = 1; // 订单支付状态 : 1- 未执行支付    2-支付成功   3-执行查询    9-支付失败

        PaymentingTimer(JSONObject jsonObject) {
            payObject = jsonObject;
            String code = payObject.getString("code");
            String msg = payObject.getString("msg");
            // code reports whether the call went through and bizCode gives the payment result:
            // 0000 is paid, 2002 is pending, and anything else fails with status 9 so a new code
            // can be scanned.
            if ("0000".equals(code)) {
                JSONObject respData = payObject.getJSONObject("respData");
                String bizCode = respData.getString("bizCode");
                String bizMsg = respData.getString("bizMsg");
                if ("0000".equals(bizCode)) {       // 支付成功
                    result = new BaseDto(BaseDto.SUCCESS_CODE, respData.toJSONString());
                    // Status must be 2 before dispose runs, or the dispose guard would refuse to
                    // close.
                    status = 2;
                    dispose();
                } else {
                    if ("2002".equals(bizCode)) { // 订单支付中
                        // The order number is kept so later polling queries refer to the same
                        // order.
                        outTradeNo = respData.getString("ordNo");
                        lblPayInfo.setText(bizMsg);
                        init();
                    } else { // 支付失败
                        MessageDialog.show(bizMsg);
                        VoiceTools.speakingCheckout(bizMsg);
                        txtPayCode.requestFocus();
                        txtPayCode.selectAll();
                        lblPayInfo.setText(bizMsg);
                        status = 9;
                    }
                }
            } else {
                MessageDialog.show(msg);
                VoiceTools.speakingCheckout(msg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(msg);
                status = 9;
            }
        }

        private void init() {
            if (scheduledExecutorService == null) {
                // The executor is created once per timer and is reused if init runs again.
                scheduledExecutorService = Executors.newScheduledThreadPool(3);
            }
            // The first tick runs at once, then each one follows two seconds after the last ends.
            // Count runs 24 down to -1, so the timeout comes after at least 50 seconds.
            scheduledExecutorService.scheduleWithFixedDelay(() -> {
                count--;
                lblPayInfo.setText("支付中...(" + (count < 10 ? "0" : "") + count + ")");
                status = 3;
                // The first tick only re-reads the initial pending reply, without sending a new
                // request.
                if (count == 24) { // 第一次执行查询
                    ThreadTool.execute(this::paymentHandel);
                } else if (count % 3 == 0) {
                    payObject = GetSqlite.getInstance().getSuixingPayService().payExecute(payAmount, payCode, outTradeNo, Utils.ONE);
                    ThreadTool.execute(this::paymentHandel);
                } else if (count < 0) {
                    // 超时
                    status = 2;
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();
                    MessageDialog.show("支付超时！以客户支付结果为准");
                    lblPayInfo.setText("支付超时！以客户支付结果为准");
                    VoiceTools.speakingCheckout("支付超时！以客户支付结果为准");
                    shutdown();
                }
            }, 0, 2, TimeUnit.SECONDS);
        }

        private void shutdown() {
            // shutdownNow stops all later ticks; paymentHandel calls it on every result that ends
            // polling.
            scheduledExecutorService.shutdownNow();
        }

        /**
         * Reads the latest payObject on a ThreadTool thread. Success needs both bizCode 0000 and a
         * tranSts equal to TRAN_STS[0]; bizCode 2002 or tranSts TRAN_STS[2] or [3] leaves status
         * at 3 so ticking goes on.
         */
        private void paymentHandel() {
            String code = payObject.getString("code");
            String msg = payObject.getString("msg");
            if ("0000".equals(code)) {
                JSONObject respData = payObject.getJSONObject("respData");
                String bizCode = respData.getString("bizCode");
                String bizMsg = respData.getString("bizMsg");
                String tranSts = respData.getString("tranSts");
                String tradeMsg = respData.getString("tradeMsg");
                if ("0000".equals(bizCode) && App.SuiXingPay.TRAN_STS[0].equals(tranSts)) {// 支付成功
                    result = new BaseDto(BaseDto.SUCCESS_CODE, respData.toJSONString());
                    shutdown();
                    status = 2;
                    dispose();
                } else {
                    if ("2002".equals(bizCode) || App.SuiXingPay.TRAN_STS[2].equals(tranSts) || App.SuiXingPay.TRAN_STS[3].equals(tranSts)) {
                        // 支付中
                    } else {
                        // 订单异常，请去支付宝或微信APP人工核实
                        lblPayInfo.setText(tradeMsg);
                        VoiceTools.speakingCheckout(tradeMsg);
                        txtPayCode.requestFocus();
                        txtPayCode.selectAll();
                        shutdown();
                        status = 9;
                    }
                }
            } else {
                MessageDialog.show(msg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(msg);
                shutdown();
                status = 9;
            }
        }
    }

    public static BaseDto loadDialog(BigDecimal payAmount) {
        // Delegates with no order items, so no coupon detail is built.
        return loadDialog(payAmount, "");
    }

    /**
     * Returns null when the shop has no config, when full reduction is off (a null flag counts as
     * 0), when no commodity list is set, or when no order item qualifies.
     */
    private static JSONObject buildCouponDetailJson(List<OrderItemDto> orderItems) {
        JSONObject couponDetail = new JSONObject();
        // 查询配置（allowFullReduction/fullReductionCommodities）
        SuixingPayConfigEntity suixingPayConfigEntity = GetSqlite.getInstance().getSuixingPayConfigService()
                .selectConfig(Session.currentSession().getShopId().intValue());
        if (suixingPayConfigEntity == null) {
            return null;
        }
        Integer allowFullReduction = suixingPayConfigEntity.getAllowFullReduction() == null ? 0 : suixingPayConfigEntity.getAllowFullReduction().intValue();
        String fullReductionCommodities = suixingPayConfigEntity.getFullReductionCommodities();
        // 如果没有配置减免，直接返回
        if (Utils.ZERO.equals(allowFullReduction) ||
                Utils.isEmpty(fullReductionCommodities)) {
            return null;
        }

        // The configured list is matched against each item's commodity barcode.
        List<String> codeList = Utils.strToStrList(fullReductionCommodities);
        JSONArray goodsDetailArray = new JSONArray();
        if (orderItems != null && !orderItems.isEmpty()) {
            for (OrderItemDto item : orderItems) {
                // 过滤掉退货和赠送商品
                if (item.isReturn() || item.isGive()) {
                    continue;
                }
                // 只保留配置中指定的商品（按商品条码比较）
                if (!codeList.contains(item.getCommodityBarcode())) {
                    continue;
                }

                JSONObject goodsItem = new JSONObject();
                if (item.getCommodityId() != null) {
                    // goodsId takes the barcode, but only for items that have a commodity id.
                    goodsItem.put("goodsId", item.getCommodityBarcode());
                }

                if (Utils.isNotEmpty(item.getCommodityName())) {
                    goodsItem.put("goodsName", item.getCommodityName());
                }

                BigDecimal quantity = item.getQuantity();
                if (quantity == null) {
                    quantity = BigDecimal.ZERO;
                }

                // Quantity is cut to a whole number: 1.5 becomes "1" and a null quantity becomes
                // "0".
                goodsItem.put("quantity", String.valueOf(quantity.intValue()));
                // Example: a final price of 3.5 is sent as "3.50".
                goodsItem.put("price", item.getFinalPrice().setScale(2).toString());

                goodsDetailArray.add(goodsItem);
            }
        }
        // 将单据号和商品明细放入 couponDetail
        String orderCode = orderItems.get(0).getOrderCode();
        couponDetail.put("receiptId", orderCode);
        couponDetail.put("goodsDetail", goodsDetailArray);

        // The detail is dropped when no item passed the filters, so the pay call gets null rather
        // than an empty goods list.
        if (Utils.isEmpty(goodsDetailArray)) {
            return null;
        }
        return couponDetail;
    }

    /**
     * Both overloads are synchronized on the class, which serialises callers that share the static
     * result.
     */
    public static synchronized BaseDto loadDialog(BigDecimal payAmount, String payCode) {
        return loadDialog(payAmount, payCode, null);
    }

    public static synchronized BaseDto loadDialog(BigDecimal payAmount, String payCode, List<OrderItemDto> orderItems) {
        // A zero or negative amount opens no dialog and returns NO_ACTION.
        if (Utils.greaterZero(payAmount)) {
            JSONObject couponDetail = null;
            if (Utils.isNotEmpty(orderItems)) {
                couponDetail = buildCouponDetailJson(orderItems);
            }
            // The amount is fixed to two decimals, so 12.5 is passed as "12.50"; the constructor
            // builds and shows the dialog, and result is read after it returns.
            new SuixingPayDialog(String.valueOf(payAmount.setScale(2)), payCode, couponDetail);
        } else {
            result = new BaseDto(-99, "NO_ACTION");
        }

        return result;
    }
}
