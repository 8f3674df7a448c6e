/*
 * Lets an operator add a new admin account or edit an existing one through a form with three
 * fields: name, user name and password. The static loadDialog overloads set the shared static
 * entity, to null for add or to the account being edited, and then construct the dialog.
 * contentPanel reads that field to prefill the form, and the confirm listener reads it again to
 * choose between an update by account id and an insert. Because entity is static, only one
 * dialog's account is held at a time, and each loadDialog call replaces it.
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

public class AdminAccountDialog extends JBaseDialog {

    /**
     * Title given to the dialog by the no-argument loadDialog, which opens it in add mode.
     */
    private static String addTitle;

    private static String updateTitle;

    private static String adminName;

    private static String userName;

    private static String password;

    /**
     * The account being edited, or null when adding. It is read both when the form is built and
     * when Confirm is clicked.
     */
    private static AdminAccount entity;

    protected AdminAccountDialog(String title) {
        super(title);

        initComponents();
    }

    @Override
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

        // Only the name and user name are prefilled. The password field stays empty, so an edit
        // cannot be saved until a password is typed again, because bindListener rejects a blank
        // password.
        if (entity != null) {
            txtAdminName.setText(entity.getAdminName());
            txtUserName.setText(entity.getUserName());
        }

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontal layout: 20 px margins on each side. Each label is fixed at 80 px because -2
        // (GroupLayout.PREFERRED_SIZE) as both minimum and maximum pins it to its preferred size.
        // The user name field's maximum of 32767 lets the whole field column stretch with the
        // dialog.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel1, -2, 80, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtAdminName))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel2, -2, 80, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtUserName, -1, 204, 32767))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel3, -2, 80, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtPassword)))
                                .addGap(20, 20, 20))
        );
        // Vertical layout: three rows with a preferred height of 30 and 18 px gaps between them.
        // The final container gap, with a maximum of 32767, takes up any extra height below the
        // password row.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, -1, -1, 32767)
                                        .addComponent(txtAdminName, -1, 30, 32767))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel2, -1, -1, 32767)
                                        .addComponent(txtUserName, -1, 30, 32767))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel3, -1, -1, 32767)
                                        .addComponent(txtPassword, -1, 30, 32767))
                                .addContainerGap(-1, 32767))
        );
        return contentPanel;
    }


    @Override
    protected void bindListener() {
        // Runs the base class's bindings first, then adds the confirm action on top.
        super.bindListener();

        btnConfirm.addActionListener(e -> {
            AdminAccount updateEntity = new AdminAccount();
            updateEntity.setAdminName(txtAdminName.getText());
            updateEntity.setUserName(txtUserName.getText());
            updateEntity.setPassword(String.valueOf(txtPassword.getPassword()));

            // Any blank field makes the click a silent no-op: nothing is saved and the dialog
            // stays open.
            if (Utils.isEmpty(updateEntity.getAdminName())) {
                return;
            }
            if (Utils.isEmpty(updateEntity.getUserName())) {
                return;
            }
            if (Utils.isEmpty(updateEntity.getPassword())) {
                return;
            }

            if (entity != null) {

                // The id comes from the loaded entity, not from the form, so the update targets
                // the account the dialog was opened with.
                updateEntity.setAccountId(entity.getAccountId());

                GetSqlite.getInstance().getAdminAccountMapper().updateByPrimaryKeySelective(updateEntity);
            } else {

                // Only the insert path sets creation time and the default and deleted flags; an
                // update leaves them unset on updateEntity.
                updateEntity.setCreateTime(new Date());
                updateEntity.setIsDefault(Utils.ONE);
                updateEntity.setIsDeleted(Utils.ZERO);

                GetSqlite.getInstance().getAdminAccountMapper().insertSelective(updateEntity);
            }

            // The dialog closes only after the database call returns. If that call throws, dispose
            // is skipped and the dialog stays open.
            dispose();
        });


    }

    public static void loadDialog() {
        // Clearing entity is what puts the next dialog in add mode. Without it, a previous edit's
        // account would be prefilled and then updated.
        entity = null;

        new AdminAccountDialog(addTitle);
    }


    public static void loadDialog(AdminAccount entity) {
        // Set before construction so that the form built for this dialog sees the account.
        AdminAccountDialog.entity = entity;

        new AdminAccountDialog(updateTitle);
    }

    // Variables declaration - do not modify

    private JTextField txtAdminName;
    private JPasswordField txtPassword;
    private JTextField txtUserName;

}
