/*
 * Runs a scan-code payment for an amount in a dialog and reports the outcome through the static
 * result. loadDialog stores the amount as whole cents, and clicking pay, automatically when a code
 * was supplied, starts a PaymentTask. The task sends one cloudPay request, then polls cloudOrder
 * every three seconds with the snid from the latest reply, until a final status or the timeout
 * stops it.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.dataSynchronized.MobilePaySynchronized;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * The static fields are shared by every instance and are reset by loadDialog before each dialog is
 * built.
 */
public class MobilePayDialog extends ScanPaymentDialog {

    /**
     * 支付金额
     */
    static String payAmount;

    /**
     * 支付结果
     */
    static BaseDto result;

    /**
     * 支付条码
     */
    static String authCode;

    /**
     * snid 交易号
     */
    static String snid;

    /**
     * Starts result at code -99, which stays unless a reply reports success.
     */
    private MobilePayDialog() {
        super("扫码支付-和包支付");
        result = new BaseDto(-99, "No action");
        initComponents();
    }

    @Override
    public void pack() {
        super.pack();
        // payAmount holds cents as text, so it is scaled back for display: "1234" times 0.01 gives
        // 12.34.
        lblPayAmount.setText(String.format(MessageConstant.MSG_ONLINE_PAY_AMOUNT, new BigDecimal(payAmount).multiply(BigDecimal.valueOf(0.01)).toString()));
        if (Utils.isNotEmpty(authCode)) {
            txtPayCode.setText(authCode);
            // 界面显示后再自动触发支付
            SwingUtilities.invokeLater(() -> btnPayment.doClick());
        }
    }

    @Override
    protected void bindListener() {
        btnPayment.addActionListener(e -> {
            // The code is re-read from the field on every click, including the automatic one from
            // pack. The button stays disabled until PaymentTask.cancel re-enables it, so it cannot
            // start a second task before then.
            authCode = Utils.toDBC(txtPayCode.getText(), null);
            if (Utils.isNotEmpty(authCode)) {
                ((JButton) e.getSource()).setEnabled(false);
                new PaymentTask().start();
            }
        });
    }

    /**
     * A Timer with one repeating task that counts down once a second; jsonObject keeps the latest
     * reply and handle sets state.
     */
    class PaymentTask extends Timer {

        int count;

        int state;

        JSONObject jsonObject;

        public void start() {
            // The first tick has no delay and ticks come one second apart: tick 60 pays, ticks 57,
            // 54 and so on down to 3 query, and tick 2, about 58 seconds in, gives up.
            count = 60;
            super.schedule(new TimerTask() {
                @Override
                public void run() {
                    lblPayInfo.setText(String.format("支付中...(%02d)", count));
                    if (count == 60) {
                        // 调用云支付
                        jsonObject = MobilePaySynchronized.cloudPay(payAmount, authCode);
                        handle();
                    } else if (count == 2) {
                        MessageDialog.show("支付超时！以客户支付结果为准");
                        lblPayInfo.setText("支付超时！以客户支付结果为准");
                        PaymentTask.this.cancel();
                        return;
                    } else if (count % 3 == 0) {
                        // 调用交易查询，查询周期为 3 秒
                        jsonObject = MobilePaySynchronized.cloudOrder(snid);
                        handle();
                    }
                    count--;
                }
            }, 0, 1000);
        }

        private void handle() {

            // Each reply overwrites snid, so the cloudPay reply supplies the number used by later
            // cloudOrder queries.
            String errNo = jsonObject.getString("err_no");
            String gmpayRemark = jsonObject.getString("gmpay_remark");
            snid = jsonObject.getString("snid");
            String funId = jsonObject.getString("fun_id");
            String ordsts = jsonObject.getString("ordsts");
            String gmpayCode = jsonObject.getString("gmpay_code");

            // fun_id tells a pay reply from a query reply; only E00 and query status S store a
            // success result and close the dialog.
            if ("E00".equals(errNo)) {
                // 交易成功
                state = 1;
                lblPayInfo.setText("支付成功！");
                cancel();
                result = new BaseDto(BaseDto.SUCCESS_CODE, jsonObject);
                dispose();
            } else if ("CLOUD_PAY".equals(funId) && "CPS01134".equals(gmpayCode) && "E15".equals(errNo)) {
                // 支付中
                state = 0;
                lblPayInfo.setText(gmpayRemark);
            } else if ("CLOUD_PAY".equals(funId) && ("E99".equals(errNo) || "E05".equals(errNo) || "E14".equals(errNo) || "E15".equals(errNo)) && !"CPS01134".equals(gmpayCode)) {
                // 交易失败
                state = 0;
                // E15 without CPS01134, like E99, E05 or E14, stops polling but leaves the dialog
                // open.
                lblPayInfo.setText(gmpayRemark);
                cancel();
            } else if ("CLOUD_ORDER".equals(funId) && "S".equals(ordsts)) {
                // 交易成功
                state = 1;
                lblPayInfo.setText("交易成功");
                cancel();
                result = new BaseDto(BaseDto.SUCCESS_CODE, jsonObject);
                dispose();
            } else if ("CLOUD_ORDER".equals(funId) && "B".equals(ordsts)) {
                // 等待付款
                state = 0;
                // 保持查询
                lblPayInfo.setText("等待付款");
            } else if ("CLOUD_ORDER".equals(funId) && "D".equals(ordsts)) {
                // 交易过期
                state = 3;
                lblPayInfo.setText("交易过期");
                cancel();
                // Expiry closes the dialog, while the closed and refunded statuses below only stop
                // polling.
                dispose();
            } else if ("CLOUD_ORDER".equals(funId) && "E".equals(ordsts)) {
                // 交易关闭
                state = 3;
                lblPayInfo.setText("交易关闭");
                cancel();
            } else if ("CLOUD_ORDER".equals(funId) && "退款成功".equals(ordsts)) {
                //退款成功
                state = 3;
                lblPayInfo.setText("退款成功");
                cancel();
            } else {
                // Any other reply, including an unknown fun_id, shows the remark and stops
                // polling.
                state = 3;
                MessageDialog.show(gmpayRemark);
                cancel();
            }
        }

        @Override
        public void cancel() {
            // Every stop path ends here, so the pay button comes back after success, failure or
            // timeout.
            super.cancel();
            btnPayment.setEnabled(true);
        }
    }

    /**
     * 加载对话框
     *
     * @param payAmount 支付金额
     * @return 支付结果
     */
    public static BaseDto loadDialog(BigDecimal payAmount) {
        return loadDialog(payAmount, "");
    }

    /**
     * 加载对话框
     *
     * @param payAmount 支付金额
     * @param payCode   支付条码
     * @return 支付结果
     */
    public static BaseDto loadDialog(BigDecimal payAmount, String payCode) {
        authCode = payCode;
        result = new BaseDto(-99, "No action");
        // A non-positive amount opens no dialog, so the -99 result is returned.
        if (Utils.greaterZero(payAmount)) {
            // Cents are truncated: 12.345 times 100 is 1234.5, stored as "1234".
            MobilePayDialog.payAmount = Utils.toString(Integer.valueOf(payAmount.multiply(BigDecimal.valueOf(100)).intValue()));
            new MobilePayDialog();
        }
        return result;
    }
}
