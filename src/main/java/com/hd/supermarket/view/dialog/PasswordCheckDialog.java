/*
 * Asks for a member's password and reports whether the check passed. checkMemberPassword skips the
 * dialog when there is no member or no stored password. Otherwise it installs a static callback
 * that compares the MD5 of the typed text with the stored value. All state is static (title,
 * callback, result), so only one check can be in progress at a time. The result is whatever
 * checkResult holds when the dialog constructor returns.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordCheckDialog extends JBaseDialog {

    protected PasswordCheckDialog() {
        super(dialogTitle);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel lblPassword = new JLabel();
        txtPassword = new JPasswordField();
        btnConfirm.addActionListener(e -> {
            // Empty input is ignored, and the dialog stays open.
            if (txtPassword.getPassword().length > 0 && callback != null) {
                callback.confirm(String.valueOf(txtPassword.getPassword()));
                if (checkResult) {
                    // super.dispose() skips the override below, so a passing result is not reset
                    // to false.
                    super.dispose();
                }
            }
        });

        txtPassword.setPreferredSize(new Dimension(180, 30));

        lblPassword.setFont(new Font("宋体", Font.PLAIN, 14));
        lblPassword.setText("密 码:");

        contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 10));
        contentPanel.add(lblPassword);
        contentPanel.add(txtPassword);
        return contentPanel;
    }

    private JPasswordField txtPassword;

    @Override
    protected void setMaskLayerVisible(boolean v) {

    }

    @Override
    public void dispose() {
        // Closing any other way counts as a failed check.
        checkResult = false;
        super.dispose();
    }

    static String dialogTitle;
    static boolean checkResult;
    static ICallback<String> callback;

    private static boolean loadDialog() {
        if (Utils.isEmpty(dialogTitle)) {
            dialogTitle = "密码验证";
        }
        Objects.requireNonNull(callback, "fun is null");
        new PasswordCheckDialog();
        // Returns checkResult as the dialog left it: true only if the callback set it and the
        // confirm path closed the dialog.
        return checkResult;
    }

    public static boolean checkMemberPassword(MemberInfoEntity memberInfo) {
        dialogTitle = "会员密码验证";
        // No member, or a member without a password, passes without asking.
        checkResult = memberInfo == null || Utils.isEmpty(memberInfo.getPassword());
        if (checkResult) {
            return true;
        }
        callback = (sourcePassword) -> {
            // A mismatch shows an error and leaves checkResult false, so the dialog stays open for
            // another try.
            if (MD5.sign(sourcePassword, "utf-8").equals(memberInfo.getPassword())) {
                checkResult = true;
            } else {
                MessageDialog.show("密码错误!");
            }
        };
        return loadDialog();
    }

}
