/*
 * Lets an operator set or clear a member's password in a form dialog that shows the member's name
 * and card number and has a switch for whether a password is used. When the switch is on, the
 * typed password must be non-empty, all digits, at most nine characters and equal to its
 * confirmation. When it is not on, those checks are skipped and an empty string is sent. The value
 * goes to MemberSynchronized.updateMemberPassword, and a success writes an operation-log entry
 * with the member's name and card number and closes the dialog. The member being edited sits in
 * the static memberInfoEntity field, which loadDialog sets before building the form.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;

/**
 * Created only through loadDialog; the private constructor and the contentPanel override build the
 * form.
 */
public class PasswordMemberDialog extends JDialog {
    /**
     * Static state read both while the labels are built and when confirming; each loadDialog call
     * replaces it.
     */
    static MemberInfoEntity memberInfoEntity;
    private JButton btnConfirm;
    private JLabel lblUserName;
    private JLabel lblCardNoName;
    private JPasswordField pwdConfirm;
    private JPasswordField pwdNew;
    /**
     * The switch whose state decides whether the typed password is checked and sent, or an empty
     * password is sent.
     */
    private JToggleButton btnIsOpen;

    /**
     * Passes the window title to the base dialog and calls initComponents; memberInfoEntity must
     * already be set.
     */
    private PasswordMemberDialog() {
        super("修改密码");
        initComponents();
    }

    @Override
    public Component contentPanel() {
        JPanel contentPanel = new JPanel();
        btnIsOpen = new JToggleButton();
        pwdNew = new JPasswordField();
        btnConfirm = new JConfirmButton();
        JLabel lblCardNo = new JLabel();
        JLabel lblMemberName = new JLabel();
        JLabel lblNewPwdTitle = new JLabel();
        JLabel lblOpen = new JLabel();
        lblUserName = new JLabel();
        lblCardNoName = new JLabel();
        JLabel lblConfirmPwdTitle = new JLabel();
        pwdConfirm = new JPasswordField();
        JLabel lblTip = new JLabel();

        btnConfirm.setFont(new Font("楷体", Font.PLAIN, 18));
        btnConfirm.addActionListener(e -> {
            // Starts empty, so when the switch is not on the update is called with "" instead of a
            // typed value.
            String password = "";
            // All validation sits inside this branch; with the switch not on, nothing typed in the
            // fields is read.
            if (btnIsOpen.isON()) {
                // Each early return leaves the dialog open with its message; the order is new
                // field empty, confirm field empty, non-digits, over nine characters, then
                // mismatch.
                if (pwdNew.getPassword().length < 1) {
                    MessageDialog.show("新密码不能为空！");
                    return;
                }
                if (pwdConfirm.getPassword().length < 1) {
                    MessageDialog.show("确认密码不能为空！");
                    return;
                }
                password = String.valueOf(pwdNew.getPassword());
                // One or more digits only: "8888" passes and "88a8" fails.
                Pattern pattern = Pattern.compile("^\\d+$");
                boolean matches = pattern.matcher(password).matches();
                if (!matches) {
                    MessageDialog.show("密码只能为数字！");
                    return;
                }
                // Nine characters is the limit: "123456789" passes and "1234567890" fails.
                if (password.length() > 9) {
                    MessageDialog.show("密码长度不能大于10位");
                    return;
                }
                // The confirmation must match exactly; it is checked last, so format errors are
                // reported against the new password first.
                if (!password.equals(String.valueOf(pwdConfirm.getPassword()))) {
                    MessageDialog.show("两次输入的密不一致！");
                    return;
                }
            }
            // Sends the member id and the chosen password, possibly empty, through
            // MemberSynchronized; its BaseDto decides success or failure.
            BaseDto result = MemberSynchronized.updateMemberPassword(memberInfoEntity.getMemberId(),password);
            if (result.isSuccess()) {
                // Logs only after success, with the member's name and card number joined into the
                // detail text.
                GetSqlite.getInstance().getOperateLogService().orderOperate("会员修改密码", 0L, "会员:" + memberInfoEntity.getMemberName() + " 卡号:" + memberInfoEntity.getCardNo());
                MessageDialog.show("密码修改成功!");
                // The dialog closes only on success; on failure the result's message string is
                // shown and the typed values stay.
                dispose();
            } else {
                MessageDialog.show(result.getMsgString());
            }
        });
        setEnterBtn(btnConfirm);

        // One font built from the configured base font name is shared by every label here.
        Font font = new Font(FontConfig.basicFontName, Font.PLAIN, 14);

        lblMemberName.setFont(font);
        lblMemberName.setText("名称：");

        lblCardNo.setFont(font);
        lblCardNo.setText("卡号：");

        lblNewPwdTitle.setFont(font);
        lblNewPwdTitle.setText("新 密 码：");

        lblOpen.setFont(font);
        lblOpen.setText("是否启用：");

        lblUserName.setFont(font);
        // The name and card number labels read the static member, so it must be set before
        // construction.
        lblUserName.setText(memberInfoEntity.getMemberName());

        lblCardNoName.setFont(font);
        lblCardNoName.setText(memberInfoEntity.getCardNo());

        lblConfirmPwdTitle.setFont(font);
        lblConfirmPwdTitle.setText("确认密码:");

        lblTip.setForeground(Color.RED);
        lblTip.setText("九位以内的数字！");

        // The switch starts with status true, while the password fields start enabled.
        btnIsOpen.setStatus(true);
        // On each action, both fields' enabled state is reset from isOFF() as read inside the
        // listener, so the fields track the switch every time it fires.
        btnIsOpen.addActionListener(e -> {
            pwdNew.setEnabled(btnIsOpen.isOFF());
            pwdConfirm.setEnabled(btnIsOpen.isOFF());
        });
        JNumberSmallDialog.bindListenerForSelectAll(pwdNew, false);

        JNumberSmallDialog.bindListenerForSelectAll(pwdConfirm, false);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Two columns: titles on the left and values on the right, with the switch in the value
        // column and the confirm button stretched across both. The layout sits 20 pixels from the
        // left edge with at least 20 on the right, and the fields prefer 215 pixels.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblConfirmPwdTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblNewPwdTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblCardNo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblOpen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblMemberName, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblTip, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblCardNoName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(btnIsOpen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblUserName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(pwdNew, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
                                                        .addComponent(pwdConfirm))))
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        // Rows run top to bottom as name, card number, new password, the tip under it, confirm
        // password, the switch, then a 42-pixel-high button. They start 13 pixels from the top
        // with 18-pixel gaps between rows.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(13, 13, 13)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblMemberName, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblUserName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblCardNo, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblCardNoName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblNewPwdTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(pwdNew, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblTip)
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblConfirmPwdTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(pwdConfirm, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblOpen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnIsOpen, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        return contentPanel;
    }

    /**
     * Sets the static member first because contentPanel and the confirm handler read it; the new
     * dialog is not kept in a variable.
     */
    public static void loadDialog(MemberInfoEntity memberInfoEntity) {
        PasswordMemberDialog.memberInfoEntity = memberInfoEntity;
        new PasswordMemberDialog();
    }
}
