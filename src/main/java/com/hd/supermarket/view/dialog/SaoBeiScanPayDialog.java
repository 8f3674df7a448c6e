/*
 * Shows a scan-to-pay dialog for an amount and reads a payment code from the field. A code passed
 * in is filled in and submitted on its own. Each code is sorted into a pay type code by its prefix
 * and length. The charge is then settled from a matching member's balance, or sent as a barcode
 * payment through the sweep service. PaymentingTimer handles the reply: it either finishes at once
 * or polls the payment on a one-thread scheduler for about 37 seconds. The outcome is kept in the
 * static result field, which loadDialog returns, and dispose refuses to close while a poll reports
 * the payment in progress.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.SaobeiBarcodepay;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.VoiceTools;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * 扫码支付窗口
 */
public class SaoBeiScanPayDialog extends ScanPaymentDialog {
    /**
     * Static so that loadDialog can return the value after the dialog is built; -99 with "No
     * action" is the code for nothing done.
     */
    private static BaseDto result = new BaseDto(-99, "No action");
    /**
     * Maps display names to the pay type codes sent with the barcode payment; getSaobeiPayType
     * reads it.
     */
    private static Map<String, String> payTypeValue = new HashMap<>();
    /**
     * Amount in cents as a decimal string, e.g. "1250" for 12.50, as built by loadDialog.
     */
    private String payAmount;
    private String payCode;
    private String payOpenid;
    /**
     * Null until the first submission; replaced only after the previous task reached status 2.
     */
    private PaymentingTimer payTimer;
    static {
        payTypeValue.put("微信", "010");
        payTypeValue.put("支付宝", "020");
        payTypeValue.put("QQ钱包", "060");
        payTypeValue.put("京东钱包", "080");
        payTypeValue.put("口碑", "090");
        payTypeValue.put("银联二维码", "110");
    }
    protected SaoBeiScanPayDialog(String payAmount, String payCode) {
        super("扫码支付");
        // Resets the shared result so an earlier dialog's outcome is not returned.
        result = new BaseDto(-99, "No action");
        this.payAmount = payAmount;
        this.payCode = payCode;
        initComponents();
    }

    @Override
    public void pack() {
        super.pack();
        // Converts cents back for display: "1250" times 0.01 (scale 2) gives "12.50".
        lblPayAmount.setText(String.format(MessageConstant.MSG_ONLINE_PAY_AMOUNT,
                new BigDecimal(payAmount).multiply(BigDecimal.valueOf(0.01)).toString()));
        if (Utils.isNotEmpty(payCode)) {
            txtPayCode.setText(payCode);
            // Deferred with invokeLater so the simulated click runs after pack has finished laying
            // out the dialog.
            SwingUtilities.invokeLater(() -> {
                btnPayment.doClick();
            });
        }
    }

    @Override
    protected void bindListener() {
        btnPayment.addActionListener((e) -> {
            // Reads the field again on every click, so an edited code replaces the one passed in.
            payCode = Utils.toDBC(txtPayCode.getText(), null);

            if (Utils.isNotEmpty(payCode)) {
                SaobeiBarcodepay entity = new SaobeiBarcodepay();
                entity.setPayType(getSaobeiPayType(payCode));
                entity.setTotalFee(payAmount);
                entity.setAuthNo(payCode);
                // An empty type means no rule in getSaobeiPayType matched the code.
                if (Utils.isEmpty(entity.getPayType())) {
                    MessageDialog.show("支付失败,无效的付款码!");
                    return;
                }

                Boolean wxCodeMember = ConfigProperties.getWXCodeMember();
                if (wxCodeMember) {
                    String openid = GetSqlite.getInstance().getSuixingPayService().getSubOpenid(payCode);
                    if (Utils.isNotEmpty(openid)) {
                        // 判断是否会员
                        payOpenid = openid;
                        Pages<Object> pages = new Pages<>();
                        pages.setCurPage(Utils.ONE);
                        // A page size of two lets a second match show up; the member path needs
                        // exactly one match.
                        pages.setPageSize(Utils.TWO);
                        pages.setParams(Utils.getMap("payOpenid", openid));
                        List<MemberInfoDto> memberByPage = MemberSynchronized.findMemberByPage(pages);
                        if (Utils.isNotEmpty(memberByPage) && memberByPage.size() == 1) {
                            // 查询到会员
                            MemberInfoDto memberInfoDto = memberByPage.get(0);
                            BigDecimal balanceAmount = memberInfoDto.getBalanceAmount();
                            memberInfoDto.setPayOpenid(openid);
                            // A balance equal to the amount is enough; otherwise control falls
                            // through to the barcode payment.
                            if (balanceAmount.compareTo(new BigDecimal(payAmount)) >= 0) {
                                // 余额可以支付
                                result = new BaseDto(BaseDto.MEMBER_CODE, JSON.toJSONString(memberInfoDto));
                                // Calls the parent dispose directly, skipping this class's
                                // override, so the member JSON in result is not replaced by the
                                // openid.
                                super.dispose();

                                return;
                            }
                        }
                    }
                }

                // A task is created only when none exists or the last one ended with status 2;
                // while the status is 3 or 9 further clicks do nothing.
                if (payTimer == null) {
                    SaobeiBarcodepay saobeiEntity = GetSqlite.getInstance().getSysApiSweepService().getBarcodepay(entity);
                    // 创建支付任务
                    payTimer = new PaymentingTimer(saobeiEntity);
                } else if(payTimer.status == 3) {
                } else if(payTimer.status == 2) {
                    SaobeiBarcodepay saobeiEntity = GetSqlite.getInstance().getSysApiSweepService().getBarcodepay(entity);
                    // 创建支付任务
                    payTimer = new PaymentingTimer(saobeiEntity);
                } else if(payTimer.status == 9) {
                }
            }

        });
        btnCancel.addActionListener((e) -> {
            // Cancel closes the dialog only when no payment is in progress.
            if (payTimer == null || payTimer.status == 2) {
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        // Status 3 is set while a poll reports the payment in progress; closing is refused until
        // the task moves to status 2.
        if (payTimer != null && (payTimer.status == 3 || payTimer.status == 9)) {
            MessageDialog.show("支付中...请勿关闭此窗口! ");
            return;
        }
        // Attaches the openid from the member lookup to the current result; it is null if no
        // openid was found.
        result.setData(payOpenid);
        super.dispose();
    }

    /**
     * 支付定时器
     */
    class PaymentingTimer {
        /**
         * 返回数据
         */
        SaobeiBarcodepay barcodepay;
        /**
         * 计时
         */
        int count = 37;
        /**
         * 定时器执行器
         */
        ScheduledExecutorService scheduledExecutorService;
        /**
         * 状态
         */
        int status = 1;

        /**
         * Judges the first reply: return code "02", or "01" with result "02", is a failure; "01"
         * with "01" is a success; anything else starts polling.
         */
        PaymentingTimer(SaobeiBarcodepay barcode) {
            this.barcodepay = barcode;

            String returnCode = barcodepay.getReturnCode();
            String resultCode = barcodepay.getResultCode();
            if ("02".equals(returnCode) ||
                    ("01".equals(returnCode) && "02".equals(resultCode))
            ) {
                // Status 2 marks a finished task, so a new click may resubmit and cancel may close
                // the dialog.
                status = 2;
                MessageDialog.show("支付失败！");
                VoiceTools.speakingCheckout("支付失败");
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                updateLblPayInfo();
            }else if ("01".equals(returnCode) && "01".equals(resultCode)) {
                // 支付成功
                result = new BaseDto(BaseDto.SUCCESS_CODE, barcodepay);
                // Goes through the outer dispose; the status is still 1 there, so the dialog
                // closes.
                dispose();
            } else {
                init();
            }
        }

        /**
         * Ticks every second, starting at once. At count 36 the first reply is checked without a
         * query. Counts 33, 30 and so on down to 0 query the payment again. At -1 the timeout
         * branch runs, because -1 % 3 is -1.
         */
        private void init() {
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
            }
            scheduledExecutorService.scheduleWithFixedDelay(() -> {
                count--;
                lblPayInfo.setText("支付中...(" + (count < 10 ? "0" : "") + count + ")");
                if (count == 36) {
                    ThreadTool.execute(this::paymentHandel);
                } else if (count % 3 == 0) {
                    // The query runs on the scheduler thread and replaces barcodepay;
                    // paymentHandel then reads it on a ThreadTool thread.
                    barcodepay = GetSqlite.getInstance().getSysApiSweepService().getQuery(barcodepay);
                    ThreadTool.execute(() -> paymentHandel());
                } else if (count < 0) {
                    // Reached at count -1, one second after the last query at count 0.
                    status = 2;
                    MessageDialog.show("支付超时！以客户支付结果为准");
                    lblPayInfo.setText("支付超时！以客户支付结果为准");
                    VoiceTools.speakingCheckout("支付超时！以客户支付结果为准");
                    shutdown();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }

        private void shutdown() {
            scheduledExecutorService.shutdownNow();
        }

        /**
         * Result "03" keeps polling. Return code "02" or "-99" is a failure. Otherwise result "01"
         * succeeds, "02" fails, and any other result stops polling with status 2 and no message.
         */
        private void paymentHandel() {
            // Returning here skips the shutdown at the end, so the scheduler keeps querying.
            if("03".equals(barcodepay.getResultCode())){
                status = 3;
                return;
            }else if (barcodepay.getReturnCode().equals("02")
                    || "-99".equals(barcodepay.getReturnCode())) {
                status = 2;
                MessageDialog.show("支付失败！");
                VoiceTools.speakingCheckout("支付失败");
                txtPayCode.requestFocus();
                txtPayCode.selectAll();
                shutdown();
                updateLblPayInfo();
            }else {
                // Set before dispose so the outer override lets the dialog close on success.
                status = 2;
                switch (barcodepay.getResultCode()) {
                    case "01":
                        result = new BaseDto(BaseDto.SUCCESS_CODE, barcodepay);
                        dispose();
                        break;
                    case "02":
                        MessageDialog.show("支付失败！");
                        VoiceTools.speakingCheckout("支付失败");
                        txtPayCode.requestFocus();
                        txtPayCode.selectAll();
                        updateLblPayInfo();
                        break;
                    default:
                        break;
                }
            }
            shutdown();
        }

        /**
         * Closes the dialog if the task has finished. Otherwise it stops polling and reports a
         * timeout, leaving the customer's side as the final word.
         */
        public void cancel() {
            if ( status == 2 ) {
                dispose();
            } else  {
                status = 2;
                MessageDialog.show("支付超时！以客户支付结果为准");
                lblPayInfo.setText("支付超时！以客户支付结果为准");
                VoiceTools.speakingCheckout("支付超时！以客户支付结果为准");
                shutdown();
            }
        }

        public void updateLblPayInfo() {
            lblPayInfo.setText(barcodepay.getReturnMsg());
        }

    }

    /**
     * 获取扫呗支付类型码
     */
    protected String getSaobeiPayType(String payCode) {
        // Stays empty when no rule matches, which the click handler treats as an invalid code.
        String saobaiPayType = "";
        int payCodeLength = payCode.length();
        // 1.取前两位判断支付类型，微信:10, 支付宝:25, QQ:91
        String payCodePrefix =  payCode.substring(0, 2);
        // Example: the 18-digit "134567890123456789" has prefix "13" and gets "010", and the
        // 19-character "2812345678901234567" gets "020". The last rule accepts any length of 19 or
        // more, or any prefix other than "31". Only codes shorter than 19 that begin with "31"
        // come back empty.
        List<String> wechatPayCodePrefix = Arrays.asList("10", "11", "12", "13", "14", "15");
        List<String> ailiPayCodePrefix = Arrays.asList("25", "26", "27", "28", "29", "30");
        List<String> qqPayCodePrefix = Arrays.asList("91", "92", "93", "94", "95");
        // 2.通过支付码长度及前缀判断支付类型
        if (payCodeLength == 18 && wechatPayCodePrefix.contains(payCodePrefix)) {
            //微信
            saobaiPayType = payTypeValue.get("微信");//010;
        } else if (payCodeLength > 15 && payCodeLength < 25 && ailiPayCodePrefix.contains(payCodePrefix)) {
            //支付宝
            saobaiPayType = payTypeValue.get("支付宝");//020;
        } else if (payCodeLength == 18 && qqPayCodePrefix.contains(payCodePrefix)) {
            //QQ钱包
            saobaiPayType = payTypeValue.get("QQ钱包");//060;
        } else if ((payCodeLength == 18 && payCodePrefix.equals("18")) || (payCodeLength == 19 && payCodePrefix.equals("62"))) {
            //京东钱包
            saobaiPayType = payTypeValue.get("京东钱包");//080;
        } else if (payCodeLength >= 19 || (!payCodePrefix.equals("31"))) {
            //银联二维码
            saobaiPayType = payTypeValue.get("银联二维码");//110;
        }

        return saobaiPayType;
    }

    public static BaseDto loadDialog(BigDecimal payAmount) {
        // An empty code means the dialog waits for input and submits nothing on its own.
        return loadDialog(payAmount, "");
    }

    /**
     * 加载扫码支付页
     */
    public static BaseDto loadDialog(BigDecimal payAmount, String payCode) {
        // Amounts of zero or below skip the dialog and return -99. Otherwise intValue truncates
        // the cents, e.g. 12.345 gives 1234.5, which becomes "1234".
        if (Utils.greaterZero(payAmount)) {
            // The result is read from the static field once the constructor returns.
            new SaoBeiScanPayDialog(String.valueOf(payAmount.multiply(Utils.HUNDRED).intValue()), payCode);
        } else {// 不显示则付款金额为0
            result = new BaseDto(-99, "No action");
        }
        return result;
    }
}
