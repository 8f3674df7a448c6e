/*
 * Runs a scan-to-pay dialog. A payment code, typed in or passed in, is checked, and the amount is
 * converted to cents and sent to the pay service. The reply drives an inner polling timer until
 * the trade succeeds, fails or times out. The static loadDialog builds the dialog and returns the
 * shared static result. That result starts as a no-action BaseDto and becomes a success BaseDto
 * carrying the reply JSON when the trade status is 0000. The timer's status field (1 new, 3
 * polling, 2 done or timed out, 9 failed) gates the pay button, the cancel button and dispose.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.model.type.BarcodePayType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class AllinPayDialog extends ScanPaymentDialog {
    /**
     * Shared by every instance and reset to no-action by the constructor, so a previous success is
     * not returned for a new payment.
     */
    private static BaseDto result = new BaseDto(-99, "NO_ACTION");
    private String payAmount;
    private String payCode;
    private PaymentingTimer payTimer;
    private static Boolean inPayments = false;

    protected AllinPayDialog(String payAmount, String payCode) {
        super("在线支付");
        this.result = new BaseDto(-99, "NO_ACTION");
        this.payAmount = payAmount;
        this.payCode = payCode;

        initComponents();
    }

    @Override
    public void pack() {
        super.pack();

        // 显示付款金额
        lblPayAmount.setText(String.format(MessageConstant.MSG_ONLINE_PAY_AMOUNT, payAmount));
        // The click is queued with invokeLater so that it runs after pack returns, submitting a
        // passed-in code without the cashier pressing Enter.
        if (Utils.isNotEmpty(payCode)) {
            txtPayCode.setText(payCode);
            // 自动回车
            SwingUtilities.invokeLater(() -> btnPayment.doClick());
        }
    }

    @Override
    protected void bindListener() {

        btnPayment.addActionListener(e -> {
            payCode = txtPayCode.getText();
            if (Utils.isNotEmpty(payCode)) {
                // 二维码检测
                BarcodePayType barcodePayType = Common.barcodeCheck(payCode);
                Integer type = barcodePayType.getType();

                // A type of zero from barcodeCheck marks an unrecognised code, which is rejected
                // before any service call.
                if (Utils.ZERO.equals(type)) {
                    MessageDialog.show("支付失败,无效的付款码!");
                    return;
                }

                // A code is sent only when no payment has started or the last one is done or
                // failed; clicks while a payment is in progress do nothing.
                if (payTimer == null || payTimer.status == 2 || payTimer.status == 9) {
                    // 开启定时器
                    String amount = Utils.parseBigDecimal(payAmount).multiply(Utils.HUNDRED)
                            .stripTrailingZeros().toPlainString();
                    // The amount is sent in cents: 12.50 times 100 is 1250.00, stripTrailingZeros
                    // gives 1.25E+3, and toPlainString gives "1250".
                    ResponseDto responseDto = GetSqlite.getInstance().getAllinPayService()
                            .unifiedScanPay(Utils.orderCode(), amount, payCode, "");
                    if (responseDto.isSuccess()) {
                        // The timer's constructor acts on this first reply at once, either
                        // finishing, failing or starting to poll.
                        payTimer = new PaymentingTimer(JSON.parseObject(String.valueOf(responseDto.getData())));
                    } else {
                        MessageDialog.show(responseDto.getMessage());
                    }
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
        // Closing is refused while a timer exists in status 1 or 3, which also blocks window-close
        // paths that call dispose.
        if (payTimer != null) {
            if (payTimer.status != 2 && payTimer.status != 9) {
                MessageDialog.show("支付中...请勿关闭此窗口! ");
                return;
            }
        }

        super.dispose();
    }

    //轮训任务
    class PaymentingTimer {
        JSONObject payObject;
        String reqsn;
        String trxid;
        //60次
        int count = 60;
        ScheduledExecutorService scheduledExecutorService;
        int status = 1;

        /**
         * A retcode of SUCCESS with trxstatus 0000 is paid at once. Statuses 2008 or 2000 are
         * pending and start polling with trxid and reqsn. Anything else is status 9, and the code
         * field is reselected for a rescan.
         */
        PaymentingTimer(JSONObject content) {
            this.payObject = content;
            String code = content.getString("retcode");
            String bizMsg = content.getString("retmsg");
            if ("SUCCESS".equals(code)) {
                String payStatus = content.getString("trxstatus");
                bizMsg = content.getString("errmsg");
                if ("0000".equals(payStatus)) {
                    // 支付成功
                    AllinPayDialog.result = new BaseDto(BaseDto.SUCCESS_CODE, content.toJSONString());
                    // Status is set to 2 before dispose so that the dispose guard lets the window
                    // close.
                    this.status = 2;
                    dispose();
                } else if ("2008".equals(payStatus) || "2000".equals(payStatus)) {
                    //正在支付中的交易，交易取消等结果。
                    this.trxid = content.getString("trxid");
                    this.reqsn = content.getString("reqsn");
                    lblPayInfo.setText(bizMsg);
                    this.init();
                } else {
                    // 交易失败
                    MessageDialog.show(bizMsg);
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();
                    lblPayInfo.setText(bizMsg);
                    this.status = 9;
                }
            } else {
                // 交易失败
                MessageDialog.show(bizMsg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(bizMsg);
                this.status = 9;
            }

        }

        private void init() {
            if (scheduledExecutorService == null) {
                // Created once per timer, since init runs only from the constructor's pending
                // branch.
                scheduledExecutorService = Executors.newScheduledThreadPool(3);
            }

            // The count drops before each check, so the first tick, which runs immediately, shows
            // 59. Queries run at 57, 54 and so on down to 0. At 24 the first branch wins, so the
            // stored reply is rechecked without a new query. The count reaches -1 on the 61st
            // tick, about 120 seconds in, which is the timeout.
            scheduledExecutorService.scheduleWithFixedDelay(() -> {
                count -= 1;
                // Pads single digits, so a count of 5 shows "05".
                lblPayInfo.setText("支付中...(" + (count < 10 ? "0" : "") + count + ")");
                this.status = 3;
                if (count == 24) {
                    ThreadTool.execute(() -> paymentHandel());
                } else if (count % 3 == 0) {
                    ResponseDto responseDto = GetSqlite.getInstance().getAllinPayService().unifiedQuery(reqsn, trxid);
                    if (responseDto.isSuccess()) {
                        this.payObject = JSON.parseObject(String.valueOf(responseDto.getData()));
                    }

                    ThreadTool.execute(() -> paymentHandel());
                } else if (count < 0) {
                    // A timeout uses status 2, not 9, so cancel and dispose work, but result is
                    // not changed to success.
                    this.status = 2;
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();

                    // 交易挂起, 待调查
                    MessageDialog.show("支付超时！以客户支付结果为准");
                    lblPayInfo.setText("支付超时！以客户支付结果为准");

                    shutdown();
                }
            }, 0, 2, TimeUnit.SECONDS);
        }

        private void shutdown() {
            // shutdownNow stops further ticks, so no more queries or status updates follow.
            scheduledExecutorService.shutdownNow();
        }

        /**
         * Runs on a ThreadTool thread against the last stored payObject. Pending statuses leave
         * the timer ticking.
         */
        private void paymentHandel() {
            String code = payObject.getString("retcode");
            String bizMsg = payObject.getString("retmsg");

            if ("SUCCESS".equals(code)) {
                bizMsg = payObject.getString("errmsg");
                String payStatus = payObject.getString("trxstatus");
                if ("0000".equals(payStatus)) {
                    AllinPayDialog.result = new BaseDto(BaseDto.SUCCESS_CODE, payObject.toJSONString());
                    // The timer is stopped before status 2 and dispose, so no later tick
                    // overwrites the status.
                    shutdown();
                    this.status = 2;
                    dispose();
                } else if ("2008".equals(payStatus) || "2000".equals(payStatus)) {
                    //正在支付中的交易，交易取消等结果。
                } else {
                    lblPayInfo.setText(bizMsg);
                    txtPayCode.requestFocus();
                    txtPayCode.selectAll();

                    shutdown();
                    this.status = 9;
                }
            } else {
                MessageDialog.show(bizMsg);
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                lblPayInfo.setText(bizMsg);
                this.shutdown();
                this.status = 9;
            }
        }

    }

    public static BaseDto loadDialog(BigDecimal payAmount) {
        // An empty code means no automatic submit; the cashier scans into the field.
        return loadDialog(payAmount, "");
    }

    /**
     * Synchronized so concurrent callers do not work on the static result at once.
     */
    public static synchronized BaseDto loadDialog(BigDecimal payAmount, String payCode) {
        // Non-positive amounts open no dialog. setScale(2) without a rounding mode throws
        // ArithmeticException for more than two decimals; 12.5 becomes "12.50".
        if (Utils.greaterZero(payAmount)) {
            new AllinPayDialog(String.valueOf(payAmount.setScale(2)), payCode);
        } else {
            result = new BaseDto(-99, "NO_ACTION");
        }

        // Returns whatever the dialog left in the static result once the constructor returns.
        return result;
    }

}
