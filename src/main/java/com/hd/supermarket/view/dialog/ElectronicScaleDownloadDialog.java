/*
 * Collects an admin name, user name and password and saves them as an admin account through the
 * SQLite mapper. It updates the stored account when one was passed in and inserts a new one
 * otherwise. Both static loadDialog overloads set the shared static entity before building the
 * dialog. contentPanel reads that entity to prefill the fields, and the confirm listener reads it
 * again to choose between update and insert. Because entity is static, only one account being
 * edited is tracked at a time.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.AdminAccount;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class ElectronicScaleDownloadDialog extends JBaseDialog {

    /**
     * Titles handed to the base dialog constructor: addTitle by the no-argument loadDialog,
     * updateTitle by the overload that receives an account.
     */
    private static String addTitle;
    private static String updateTitle;

    /**
     * Texts for the three row labels, applied in contentPanel in the order admin name, user name,
     * password.
     */
    private static String adminName;
    private static String userName;
    private static String password;


    /**
     * Account being edited, or null in add mode; static, so it must be assigned before
     * construction, as both loadDialog overloads do.
     */
    private static AdminAccount entity;


    /**
     * Protected, so dialogs are opened through the static loadDialog methods, which prepare entity
     * first.
     */
    protected ElectronicScaleDownloadDialog(String frameName) {
        super(frameName);
        initComponents();
    }


    /**
     * 自定义显示信息
     */
    protected Component contentPanel() {

        JPanel contentPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        txtAdminName = new JTextField();

        txtUserName = new JTextField();

        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        txtPassword = new JPasswordField();
        jLabel1.setText(adminName);
        jLabel2.setText(userName);
        jLabel3.setText(password);
        // Only the two names are prefilled; the password field stays blank, so confirming an edit
        // requires typing the password again.
        if (ElectronicScaleDownloadDialog.entity != null) {
            txtAdminName.setText(entity.getAdminName());
            txtUserName.setText(entity.getUserName());
        }

        //======头======
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally each row is an 80-pixel label, a related gap and a stretching field, with
        // 20-pixel margins on both sides; the user name field's 204 preferred width sets the
        // panel's default width.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtAdminName))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtUserName, GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtPassword)))
                                .addGap(20, 20, 20))
        );
        // Vertically the three rows are separated by 18-pixel gaps, fields prefer 30 pixels of
        // height, and the trailing container gap absorbs extra height.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtAdminName, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtUserName, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtPassword, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        return contentPanel;
    }


    /**
     * The three input fields are created in contentPanel and read back by the confirm listener.
     */
    private javax.swing.JTextField txtAdminName;

    private javax.swing.JPasswordField txtPassword;

    private javax.swing.JTextField txtUserName;

    protected void bindListener() {
        super.bindListener();

        // Builds a fresh AdminAccount from the fields, so an update carries only the three entered
        // values plus the id.
        btnConfirm.addActionListener(e -> {
            AdminAccount updateEntity = new AdminAccount();

            updateEntity.setAdminName(txtAdminName.getText());
            updateEntity.setUserName(txtUserName.getText());
            updateEntity.setPassword(String.valueOf(txtPassword.getPassword()));


            // A blank field returns without saving or closing, leaving the dialog open for
            // correction; each value is checked with Utils.isEmpty.
            if (Utils.isEmpty(updateEntity.getAdminName())) {
                return;
            }
            if (Utils.isEmpty(updateEntity.getUserName())) {
                return;
            }
            if (Utils.isEmpty(updateEntity.getPassword())) {
                return;
            }
            //保存到数据库
            if (entity != null) {
                // Copying the stored id lets updateByPrimaryKeySelective target the existing row
                // instead of creating a new one.
                updateEntity.setAccountId(entity.getAccountId());
                GetSqlite.getInstance().getAdminAccountMapper().updateByPrimaryKeySelective(updateEntity);
            } else {
                //需要添加附加的值
                updateEntity.setCreateTime(new Date());
                //设置为默认账号且未删除
                updateEntity.setIsDefault(Utils.ONE);
                updateEntity.setIsDeleted(Utils.ZERO);
                GetSqlite.getInstance().getAdminAccountMapper().insertSelective(updateEntity);
            }

            // The dialog closes only after one of the two database writes has run.
            dispose();
        });

    }


    /**
     * Clearing the static entity stops a previously edited account from prefilling the form or
     * turning the save into an update.
     */
    public static void loadDialog() {
        ElectronicScaleDownloadDialog.entity = null;
        new ElectronicScaleDownloadDialog(addTitle);
    }

    /**
     * Edit mode: the account is stored first so contentPanel can prefill from it and confirm can
     * update it by id.
     */
    public static void loadDialog(AdminAccount entity) {
        //此处对数据进行加载
        ElectronicScaleDownloadDialog.entity = entity;
        new ElectronicScaleDownloadDialog(updateTitle);
    }


}
