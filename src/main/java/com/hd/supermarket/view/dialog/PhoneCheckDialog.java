/*
 * Asks for a verification code sent to a fixed phone number and reports whether the code typed in
 * matches it. loadDialog resets the static result, stores the code type and builds the dialog. The
 * send button asks ShopSynchronized for a code, keeps the returned code and send time in
 * verificationMap, and starts a countdown that locks the button. Confirm accepts only a code sent
 * within the last five minutes that equals the typed text; it then sets checkResult and closes.
 * The phone, map, timer and result are static, so each new dialog replaces the previous one's.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.Timer;

public class PhoneCheckDialog extends JBaseDialog {

    private static String title = "身份验证";
    private static String lblPhoneText = "手机号:";
    private static String lblVerificationCodeText = "验证码:";
    private static String btnSendText = "发送";

    private JTextField txtPhone;
    private JButton btnSend;
    private JTextField txtVerification;

    /**
     * Read by loadDialog once construction returns; only a matching confirm sets it true.
     */
    private static boolean checkResult = false;
    private static String phone;
    /**
     * Holds the code the server returned under "verification" and its send time in ms under
     * "time". Each constructor makes it new and empty, so a new dialog needs a new send.
     */
    private static Map<String, Object> verificationMap;
    /**
     * Countdown for the send button, replaced on each successful send and stopped on success or
     * once it passes zero.
     */
    private static Timer timer;
    /**
     * Code type passed on to the send request.
     */
    private static Integer codeType;

    protected PhoneCheckDialog(String phone) {
        super(title);
        PhoneCheckDialog.phone = phone;
        verificationMap = new HashMap<>();
        initComponents();
    }

    public static Boolean loadDialog(String phone, Integer codeType) {
        // Reset before construction so a success from an earlier dialog can't carry over into this
        // call.
        checkResult = false;
        PhoneCheckDialog.codeType = codeType;
        new PhoneCheckDialog(phone);
        return checkResult;
    }

    @Override
    protected Component contentPanel() {
        JPanel panelContent = new JPanel();
        txtPhone = new JTextField();
        txtVerification = new JTextField();
        JLabel lblPhone = new JLabel();
        JLabel lblVerificationCode = new JLabel();
        btnSend = new JButton();

        txtPhone.setFont(new Font("宋体", 0, 18));
        // The number is filled in from the constructor argument; bindListener later disables the
        // field so it can't be edited.
        txtPhone.setText(phone);
        txtPhone.setForeground(ColorConfig.buttonSelectedColor);
        txtVerification.setFont(new Font("宋体", 0, 18));

        lblPhone.setFont(new Font("宋体", 0, 18));
        lblPhone.setText(lblPhoneText);

        lblVerificationCode.setFont(new Font("宋体", 0, 18));
        lblVerificationCode.setText(lblVerificationCodeText);

        btnSend.setFont(new Font("宋体", 0, 18));
        btnSend.setText(btnSendText);
        btnSend.setBackground(ColorConfig.COMMON_GREEN);

        GroupLayout panelContentLayout = new GroupLayout(panelContent);
        panelContent.setLayout(panelContentLayout);
        // The two label and field rows stack, with the send button to the right of the
        // verification row.
        panelContentLayout.setHorizontalGroup(
                panelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panelContentLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                                .addComponent(lblPhone)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(txtPhone, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                                .addComponent(lblVerificationCode)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(txtVerification, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnSend, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panelContentLayout.setVerticalGroup(
                panelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panelContentLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblPhone)
                                        .addComponent(txtPhone, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblVerificationCode)
                                        .addComponent(txtVerification, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnSend, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        return panelContent;
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // The phone number is fixed, so only the verification field takes input; its text is
        // selected so a retry replaces the old entry.
        txtPhone.setEnabled(false);
        txtVerification.requestFocusInWindow();
        JNumberSmallDialog.bindListenerForSelectAll(txtVerification, false);

        btnSend.addActionListener(e -> {
            // The server response decides the path: returnCode "OK" starts the countdown and keeps
            // the returned code for a local check, and anything else shows the response message.
            JSONObject jsonObject = ShopSynchronized.sendVerificationCode(phone, codeType);
            String returnCode = jsonObject.getString("returnCode");
            if ("OK".equals(returnCode)) {
                sendTiming();
                String code = jsonObject.getString("code");
                verificationMap.put("verification", code);
                // The send time is taken on this machine after the response arrives, and the
                // expiry check below measures from it.
                verificationMap.put("time", System.currentTimeMillis());
            } else {
                MessageDialog.show(jsonObject.getString("message"));
            }
        });

        btnConfirm.addActionListener(e -> {
            String verificationText = txtVerification.getText();
            // Checks run in order: empty input, no code sent, expired code, then the match itself.
            if (Utils.isEmpty(verificationText)) {
                MessageDialog.show(MessageConstant.MSG_VERIFICATION_IS_NULL);
                return;
            }

            // No stored code means no send has succeeded yet in this dialog.
            String verificationCode = Utils.toString(verificationMap.get("verification"));
            if (Utils.isEmpty(verificationCode)) {
                //还未发送验证码
                MessageDialog.show(MessageConstant.MSG_VERIFICATION_IS_SEND);
                return;
            }

            // Codes expire after 5 * 60 * 1000 = 300000 ms; a code sent at time t passes a confirm
            // at t + 299000 and fails one at t + 301000.
            Long sendTime = Long.valueOf(verificationMap.get("time").toString());
            long fiveMinuteAgo = System.currentTimeMillis() - 5 * 60 * 1000;
            if (sendTime < fiveMinuteAgo) {
                //验证码过期
                MessageDialog.show(MessageConstant.MSG_VERIFICATION_IS_EXPIRED);
                return;
            }

            // Exact string match. The timer can be stopped here because a code is only stored
            // after sendTiming has started it.
            if (verificationCode.equals(verificationText)) {
                checkResult = true;
                timer.stop();
                dispose();
            } else {
                MessageDialog.show(MessageConstant.MSG_VERIFICATION_IS_ERROR);
            }
        });
    }

    private void sendTiming() {
        // The button stays disabled until the countdown ends, so no second code can be asked for
        // until then.
        btnSend.setEnabled(false);
        btnSend.setBackground(Color.WHITE);
        List<Integer> times = new ArrayList<>();
        times.add(60);
        timer = new Timer(1000, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each tick reads the head, takes one off and puts the new value in front, so the
                // list grows by one per tick and only index 0 is read.
                Integer remaining = times.get(0);
                times.add(0, --remaining);
                btnSend.setText(times.get(0).toString().concat("S"));
                // The label reads 59S on the first tick and 0S on the sixtieth. The sixty-first
                // tick drops below zero and restores the button, about 61 s after sending.
                if (times.get(0) < 0) {
                    timerStop();
                }
            }
        });
        timer.start();
    }

    /**
     * Stops the countdown and gives the send button back its enabled state, colour and label, so a
     * new code can be asked for.
     */
    private void timerStop() {
        timer.stop();
        btnSend.setEnabled(true);
        btnSend.setBackground(ColorConfig.COMMON_GREEN);
        btnSend.setText("发送");
    }

}
