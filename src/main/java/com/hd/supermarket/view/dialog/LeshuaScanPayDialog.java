/*
 * Takes a scanned or typed authorization code, starts a Leshua code payment for an amount held in
 * hundredths, then polls the result once per second while showing a countdown. loadDialog sets the
 * static amount, code and result, builds the dialog and returns the static result. pack fills the
 * amount label and creates the request entity, and when a code was passed in it clicks the pay
 * button itself. The pay button starts a PaymentTask timer whose first tick sends the payment and
 * whose later ticks query it every third second. handle() turns each reply into a state, a label
 * text, a sound prompt and the final BaseDto.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Play;
import com.hd.supermarket.model.LeshuaPayEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * 乐刷扫码支付对话框
 */
public class LeshuaScanPayDialog extends ScanPaymentDialog {
    /**
     * 金额
     */
    static String payAmount;

    /**
     * 支付结果
     */
    static BaseDto result;

    /**
     * Code to pay with: set by loadDialog, then replaced from the text field each time the pay
     * button is pressed.
     */
    static String authCode;

    /**
     * Request shared by the pay button and PaymentTask; pack creates it, and handle() stores the
     * Leshua order id on it so later queries refer to the same order.
     */
    static LeshuaPayEntity leshuaPayEntity;

    private LeshuaScanPayDialog() {
        super("扫码支付-乐刷支付");
        // Defaults to -99 "No action", which callers get unless a payment succeeds.
        result = new BaseDto(-99, "No action");
        initComponents();
    }

    @Override
    public void pack() {
        super.pack();

        // payAmount is in hundredths, so it is scaled back for display: "1234" times 0.01 gives
        // 12.34.
        lblPayAmount.setText(String.format(MessageConstant.MSG_ONLINE_PAY_AMOUNT, new BigDecimal(payAmount).multiply(BigDecimal.valueOf(0.01)).toString()));
        leshuaPayEntity=new LeshuaPayEntity();
        if (Utils.isNotEmpty(authCode)) {
            txtPayCode.setText(authCode);
            leshuaPayEntity.setAuthCode(authCode);
            leshuaPayEntity.setAmount(payAmount);
            // Clicking later on the event thread lets the dialog finish showing first, so a code
            // supplied by the caller starts payment without user action.
            SwingUtilities.invokeLater(() -> btnPayment.doClick());
        }
    }

    @Override
    protected void bindListener() {
        //支付事件
        btnPayment.addActionListener(e -> {

            // Input passes through Utils.toDBC; an empty code does nothing and leaves the button
            // enabled.
            authCode = Utils.toDBC(txtPayCode.getText(), null);
            if (Utils.isNotEmpty(authCode)) {
                leshuaPayEntity.setAmount(payAmount);
                leshuaPayEntity.setAuthCode(authCode);
                //禁用支付按钮
                ((JButton) e.getSource()).setEnabled(false);
                (new PaymentTask()).start();
            }
        });
    }


    /**
     * A new Timer per attempt; count holds the seconds left and state the last status handled (0
     * created, 2 paid, 6 failed, 8 other failure).
     */
    class PaymentTask extends Timer {
        int count;
        int state;
        JSONObject jsonObject;

        public void start() {
            // 创建支付定时器
            count = 49;
            schedule(new TimerTask() {
                @Override
                public void run() {
                    //修改提示 展示剩余时间
                    lblPayInfo.setText(String.format("支付中...(%02d)", count));
                    if (count == 49) {
                        //首次执行时调用发起支付接口
                        jsonObject = GetSqlite.getInstance().getLeshuaPayService().authcodePay(leshuaPayEntity);
                        handle();
                    } else {
                        //剩余时间<=0 或者 已处于失败状态
                        if ((count <= 0) || (state == 8)) {

                            // Shown when the countdown ends without a final status; the text
                            // defers to the customer's own payment result.
                            MessageDialog.show("支付超时！以客户支付结果为准");

                            lblPayInfo.setText("支付超时！以客户支付结果为准");
                            PaymentTask.this.cancel();
                            return;
                        }
                        if (count % 3 == 0) {
                            // Queries reuse the entity, which now carries the order id stored by
                            // the previous handle().
                            jsonObject = GetSqlite.getInstance().getLeshuaPayService().queryPay(leshuaPayEntity);
                            handle();
                        }
                    }
                    // Decremented after each tick, the first included, so the first query falls on
                    // count 48.
                    count--;
                }
            }, 0, 1000);
        }


        /**
         * Status decides the outcome only when resp_code and result_code are both "0". Status 0 is
         * the only outcome that leaves the timer polling; every other path stops it.
         */
        private void handle() {
            // 1业务是否成功 ,0为成功
            String respCode = jsonObject.getString("resp_code");
            // 2交易处理結果(0表示处理成功)
            String resultCode = jsonObject.getString("result_code");
            // 交易状态
            String status = jsonObject.getString("status");


            //存储流水号
            String leshuaOrderId = jsonObject.getString("leshua_order_id");
            // The order id is stored from every reply, so later queries target the order this
            // payment created.
            leshuaPayEntity.setLeshuaOrderId(leshuaOrderId);

            if ("0".equals(respCode)) {
                if ("0".equals(resultCode)) {
                    // 处理成功-------------------
                    if ("0".equals(status)) {
                        //0:订单生成
                        state = 0;
                    } else if ("2".equals(status)) {
                        //2：支付成功
                        state = 2;
                        lblPayInfo.setText("支付成功！");
                        // cancel() stops further ticks and re-enables the pay button before the
                        // result is set and the dialog closed.
                        cancel();
                        // The whole reply becomes the result payload, so callers read payment
                        // details from the JSON.
                        result = new BaseDto(BaseDto.SUCCESS_CODE, jsonObject);
                        //判断是微信支付 还是支付宝支付
                        String payWay = jsonObject.getString("pay_way");
                        // pay_way picks the sound prompt: WXZF the WeChat prompt, ZFBZF the Alipay
                        // prompt, anything else the generic one.
                        if ("WXZF".equals(payWay)) {
                            //wechat
                            Play.wechatPaidSuccessPrompt();
                        } else if ("ZFBZF".equals(payWay)) {
                            //ali
                            Play.alipayPaidSuccessPrompt();
                        } else {
                            Play.paidSuccessPrompt();
                        }
                        dispose();

                    } else if ("6".equals(status)) {
                        // 6：支付失败
                        state = 6;
                        // Failures show error_msg when present, otherwise a fixed text; only
                        // status 6 also opens a message box.
                        lblPayInfo.setText(Utils.isNotEmpty(jsonObject.getString("error_msg")) ? jsonObject.getString("error_msg") : "支付失败...(支付已关闭)");
                        MessageDialog.show("支付失败！");
                        cancel();
                    } else if ("8".equals(status)) {
                        state = 8;
                        lblPayInfo.setText(Utils.isNotEmpty(jsonObject.getString("error_msg")) ? jsonObject.getString("error_msg") : "支付失败...");
                        cancel();
                    } else {
                        //其他状态支付失败-----
                        state = 8;
                        lblPayInfo.setText(Utils.isNotEmpty(jsonObject.getString("error_msg")) ? jsonObject.getString("error_msg") : "支付失败...");
                        //结束定时器
                        cancel();
                    }


                } else {
                    //处理失败-----------
                    //拿到具体错误信息
                    String errorCode = jsonObject.getString("error_code");

                    // Error code -20027 is handled like status 2: the reply becomes the successful
                    // result and the dialog closes, but without a sound prompt.
                    if ("-20027".equals(errorCode)) {
                        cancel();
                        result = new BaseDto(BaseDto.SUCCESS_CODE, jsonObject);
                        dispose();
                    } else {
                        state = 8;
                        lblPayInfo.setText(jsonObject.getString("error_msg"));
                        cancel();
                    }
                }
            } else {
                // A resp_code other than "0" stops polling with resp_msg shown, and the result
                // keeps its -99 default.
                state = 8;
                //业务流程异常
                lblPayInfo.setText(jsonObject.getString("resp_msg"));
                cancel();
            }


        }

        private void handleReverse(JSONObject jsonObject) {
            String respCode = jsonObject.getString("resp_code");
            String resultCode = jsonObject.getString("result_code");
            if ("0".equals(respCode)) {
                if ("0".equals(resultCode)) {
                    state = 6;
                    lblPayInfo.setText("订单关闭成功！");
                    cancel();
                } else {
                    state = 8;
                    //设置为支付失败状态
                    lblPayInfo.setText(jsonObject.getString("error_msg"));
                    MessageDialog.show(jsonObject.getString("resp_msg"));
                    cancel();
                }
            } else {
                state = 8;
                lblPayInfo.setText(jsonObject.getString("resp_msg"));
                MessageDialog.show(jsonObject.getString("resp_msg"));
                cancel();
            }
        }

        /**
         * Every stop of the task re-enables the pay button, so the cashier can retry with another
         * code.
         */
        @Override
        public void cancel() {
            super.cancel();
            btnPayment.setEnabled(true);
        }
    }


    /**
     * Without a code the dialog waits for the cashier to scan or type one.
     */
    public static BaseDto loadDialog(BigDecimal payAmount) {
        return loadDialog(payAmount, "");
    }

    public static BaseDto loadDialog(BigDecimal payAmount, String payCode) {
        authCode = payCode;
        result = new BaseDto(-99, "No action");
        // Amounts that Utils.greaterZero rejects never open the dialog. intValue keeps only whole
        // hundredths: 12.345 becomes 1234.
        if (Utils.greaterZero(payAmount)) {
            LeshuaScanPayDialog.payAmount = Utils.toString(payAmount.multiply(BigDecimal.valueOf(100)).intValue());
            new LeshuaScanPayDialog();
        } else {
            result = new BaseDto(-99, "No action");
        }

        // Returns the shared result, which handle() replaces with a success BaseDto when a payment
        // completes.
        return result;
    }
}
