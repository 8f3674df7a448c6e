/*
 * Lets a staff user change their own login password, either in a form dialog with two password
 * fields or through two keypad dialogs shown one after the other. Both paths apply the same rules:
 * a non-empty string of digits, no longer than nine characters, that matches its confirmation. The
 * value is then written with the user service's updateUserPassword and, on success, an
 * operation-log entry is recorded and a success message shown. The form reads the user from the
 * static userEntity field, which loadDialog must set before the form is built, while the keypad
 * path passes the user down through method arguments.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.MessageDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Form dialog whose layout comes from the contentPanel override; because the constructor is
 * private, instances are created only through loadDialog.
 */
public class PasswordDialog extends JDialog {
    /**
     * Static, so every instance shares it and each loadDialog call overwrites it; contentPanel and
     * the confirm handler both read it, so it must be non-null before construction.
     */
    static User userEntity;
    private JButton btnConfirm;
    private JLabel lblUserName;
    private JPasswordField pwdConfirm;
    private JPasswordField pwdNew;

    /**
     * Passes the window title to the base dialog and then calls initComponents; the user must
     * already be stored in userEntity.
     */
    private PasswordDialog() {
        super("修改密码");
        initComponents();
    }

    @Override
    public Component contentPanel() {
        // Only components the confirm handler reads later are kept as fields; the title labels and
        // the tip stay local.
        JPanel contentPanel = new JPanel();
        pwdNew = new JPasswordField();
        btnConfirm = new JConfirmButton();
        JLabel lblUserNameTitle = new JLabel();
        JLabel lblNewPwdTitle = new JLabel();
        lblUserName = new JLabel();
        JLabel lblConfirmPwdTitle = new JLabel();
        pwdConfirm = new JPasswordField();
        JLabel lblTip = new JLabel();

        btnConfirm.setFont(new Font("楷体", Font.PLAIN, 18));
        // Checks run in a fixed order and stop at the first failure, each showing its own message:
        // new field empty, confirm field empty, non-digits, more than nine characters, then
        // mismatch. The database is touched only after all of them pass.
        btnConfirm.addActionListener(e -> {
            // getPassword returns a char array, so an empty field gives length 0 here; both empty
            // checks run before the regex, so the pattern never sees an empty string.
            if (pwdNew.getPassword().length < 1) {
                MessageDialog.show("新密码不能为空！");
            } else if (pwdConfirm.getPassword().length < 1) {
                MessageDialog.show("确认密码不能为空！");
            } else {
                String password = String.valueOf(pwdNew.getPassword());
                // The pattern needs one or more digits from start to end: "123456" passes, while
                // "12a4" or "12 34" fail.
                Pattern pattern = Pattern.compile("^\\d+$");
                boolean matches = pattern.matcher(password).matches();
                if (!matches) {
                    MessageDialog.show("密码只能为数字！");
                    return;
                }
                // The limit is nine characters: "123456789" passes, but "1234567890" has length 10
                // and is rejected.
                if (password.length() > 9) {
                    MessageDialog.show("密码长度不能大于10位");
                    return;
                }
                // Both sides are strings built from the char arrays, so only an exact
                // character-for-character match goes on to the update.
                if (!password.equals(String.valueOf(pwdConfirm.getPassword()))) {
                    MessageDialog.show("两次输入的密不一致！");
                } else {
                    // The service result decides the outcome; on failure its message is shown and
                    // the dialog stays open for another try.
                    ServiceResult<Boolean> result = GetSqlite.getInstance().getUserService().updateUserPassword(userEntity.getId(), password);
                    if (result.isSuccess()) {
                        // The log entry is written only after a successful update and names the
                        // staff member by nickname.
                        GetSqlite.getInstance().getOperateLogService().orderOperate("修改密码", 0L, "员工:" + userEntity.getNickname());
                        MessageDialog.show("密码修改成功!");
                        // Closing only on success keeps the typed values in place after any error.
                        dispose();
                    } else {
                        MessageDialog.show(result.getMsg());
                    }
                }
            }
        });
        setEnterBtn(btnConfirm);

        lblUserNameTitle.setFont(new Font("宋体", Font.PLAIN, 14));
        lblUserNameTitle.setText("用 户 名：");

        lblNewPwdTitle.setFont(new Font("宋体", Font.PLAIN, 14));
        lblNewPwdTitle.setText("新 密 码：");

        lblUserName.setFont(new Font("宋体", Font.PLAIN, 14));
        // Reads the static field, so a null userEntity fails here while the panel is being built.
        lblUserName.setText(userEntity.getNickname());

        lblConfirmPwdTitle.setFont(new Font("宋体", Font.PLAIN, 14));
        lblConfirmPwdTitle.setText("确认密码:");

        lblTip.setForeground(Color.RED);
        lblTip.setText("九位以内的数字！");

        // The horizontal layout puts titles in one column and values in another, 20 pixels from
        // the left edge with at least 20 on the right, and stretches the confirm button across
        // both columns. The preferred width is about 20 + 70 for the titles + a related gap + 215
        // for the fields + 20.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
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
                                                        .addComponent(lblUserNameTitle, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblTip, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblUserName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(pwdNew, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
                                                        .addComponent(pwdConfirm))))
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        // Rows run top to bottom as user name, new password, the tip directly under it, confirm
        // password, then the button fixed at 42 pixels high. They start 13 pixels from the top
        // with 18-pixel gaps between rows.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(13, 13, 13)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblUserNameTitle, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblUserName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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
                                .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        return contentPanel;
    }

    /**
     * Stores the user first because the panel and the handler read the static field instead of
     * taking a parameter; the new instance is not kept in a variable.
     */
    public static void loadDialog(User userEntity) {
        PasswordDialog.userEntity = userEntity;
        new PasswordDialog();
    }

    /**
     * 使用小键盘，依次弹出新密码和确认密码对话框
     *
     * @param userEntity 用户
     */
    public static void loadNumberDialog(User userEntity) {
        Objects.requireNonNull(userEntity, "userEntity is null");
        // A one-element array lets the lambda store the accepted value, since a captured local
        // variable must be effectively final.
        final String[] firstPwd = new String[1];
        // The callback returns FALSE after showing an error, and TRUE once the first entry is
        // accepted and the confirm step has been scheduled.
        JNumberDialog.loadDialog("请输入新密码(数字,9位以内)", text -> {
            String error = validatePwd(text);
            if (error != null) {
                MessageDialog.show(error);
                return Boolean.FALSE;
            }
            firstPwd[0] = text;
            // invokeLater queues the second keypad dialog on the event thread so it runs after
            // this callback has returned, letting the first dialog finish before the next one
            // opens.
            SwingUtilities.invokeLater(() -> showConfirmNumberDialog(userEntity, firstPwd[0]));
            return Boolean.TRUE;
        });
    }

    /**
     * Second keypad step: compares the entry with the already validated newPassword and only then
     * writes it, so validatePwd is not repeated here.
     */
    private static void showConfirmNumberDialog(User userEntity, String newPassword) {
        JNumberDialog.loadDialog("请再次输入确认密码", text -> {
            // An empty confirmation is rejected separately so it gets its own message rather than
            // the mismatch one.
            if (text == null || text.isEmpty()) {
                MessageDialog.show("确认密码不能为空！");
                return Boolean.FALSE;
            }
            if (!newPassword.equals(text)) {
                MessageDialog.show("两次输入的密不一致！");
                return Boolean.FALSE;
            }
            // Saves newPassword, which the check above has shown equals text; on failure the
            // service message is shown and FALSE is returned.
            ServiceResult<Boolean> result = GetSqlite.getInstance().getUserService().updateUserPassword(userEntity.getId(), newPassword);
            if (result.isSuccess()) {
                GetSqlite.getInstance().getOperateLogService().orderOperate("修改密码", 0L, "员工:" + userEntity.getNickname());
                MessageDialog.show("密码修改成功!");
                return Boolean.TRUE;
            } else {
                MessageDialog.show(result.getMsg());
                return Boolean.FALSE;
            }
        });
    }

    /**
     * Returns null when the password is valid, otherwise the message for the first rule it breaks,
     * checked in the same order as the form handler: empty, non-digits, then longer than nine.
     */
    private static String validatePwd(String password) {
        if (password == null || password.isEmpty()) {
            return "新密码不能为空！";
        }
        Pattern pattern = Pattern.compile("^\\d+$");
        boolean matches = pattern.matcher(password).matches();
        if (!matches) {
            return "密码只能为数字！";
        }
        if (password.length() > 9) {
            return "密码长度不能大于10位";
        }
        return null;
    }
}
