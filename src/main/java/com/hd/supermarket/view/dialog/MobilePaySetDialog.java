/*
 * Lets the user view and save the merchant number and password used for this mobile payment
 * service. contentPanel builds three labelled rows: the shop name from local configuration, shown
 * read-only, and the merchant number and password. It pre-fills the last two from the first record
 * that PaySetSynchronizd.pcFindMobilePayConfig returns. On confirm it validates the two fields,
 * sends them through PaySetSynchronizd.editMobilePayConfig, shows the server's message and closes.
 * loadDialog only constructs the dialog; the base class JBaseDialog drives display through the
 * contentPanel override.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.PaySetSynchronizd;
import com.hd.supermarket.model.MobilePayConfigEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 和包支付设置
 *
 */
public class MobilePaySetDialog extends JBaseDialog {

    /**
     * The title is shared by every instance and passed to the base constructor.
     */
    private static String title = "和包支付设置";

    /**
     * This is static and only assigned when the server returns at least one config record, so a
     * value from an earlier load stays in place if a later load finds none.
     */
    private static Integer id = null;

    /**
     * 加载对话框
     */
    public static void loadDialog() {
        new MobilePaySetDialog();
    }

    protected MobilePaySetDialog() {
        super(title);
        initComponents();
    }

    /**
     * Builds the components, loads the current settings from the server, wires the confirm button
     * and lays everything out, in that order. The fields are filled before the dialog is shown.
     */
    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel lblShopName = new JLabel();
        JLabel lblMerchantNo = new JLabel();
        JLabel lblPassword = new JLabel();
        txtShopName = new JTextField();
        txtMerchantNo = new JTextField();
        txtPassword = new JPasswordField();

        lblShopName.setFont(FontConfig.memberRegistrationPageFont);
        lblShopName.setText("门店名称");
        lblMerchantNo.setFont(FontConfig.memberRegistrationPageFont);
        lblMerchantNo.setText("和包商户");
        lblPassword.setFont(FontConfig.memberRegistrationPageFont);
        lblPassword.setText("和包密码");

        txtShopName.setFont(FontConfig.basicFont);
        txtMerchantNo.setFont(FontConfig.basicFont);
        txtPassword.setFont(FontConfig.basicFont);
        txtShopName.setText(ConfigProperties.getShopName());
        // The shop name is both disabled and non-editable, so it is display-only; its value never
        // enters the saved entity.
        txtShopName.setEnabled(false);
        txtShopName.setEditable(false);

        JSONObject jsonObject = PaySetSynchronizd.pcFindMobilePayConfig();
        // The fields are pre-filled only for a returnCode of "ok" with a non-empty config array;
        // otherwise they start blank.
        if ("ok".equals(jsonObject.getString("returnCode"))) {
            JSONArray config = jsonObject.getJSONArray("config");
            if (Utils.isNotEmpty(config)) {
                // The array is serialized back to a string and reparsed so fastjson can map each
                // element onto MobilePayConfigEntity; only element 0 is used.
                List<MobilePayConfigEntity> mobilePayConfigEntities = JSON.parseArray(JSON.toJSONString(config), MobilePayConfigEntity.class);
                txtMerchantNo.setText(mobilePayConfigEntities.get(0).getMerId());
                txtPassword.setText(mobilePayConfigEntities.get(0).getMerPwd());
                id = mobilePayConfigEntities.get(0).getId();
            }
        }

        // Validation runs merchant number first and then password, so only the first missing value
        // is reported and nothing is sent until both are non-empty.
        btnConfirm.addActionListener(e -> {
            String merchantNoText = txtMerchantNo.getText();
            String passwordText = txtPassword.getText();
            if (Utils.isEmpty(merchantNoText)) {
                MessageDialog.show(MessageConstant.MSG_MOBILEPAY_MERCHANTNO_NULL);
                return;
            }
            if (Utils.isEmpty(passwordText)) {
                MessageDialog.show(MessageConstant.MSG_MOBILEPAY_PASSWORD_NULL);
                return;
            }
            // The entity sent carries only merId and merPwd. The id loaded above is not set on it.
            MobilePayConfigEntity mobilePayConfigEntity = new MobilePayConfigEntity();
            mobilePayConfigEntity.setMerId(merchantNoText);
            mobilePayConfigEntity.setMerPwd(passwordText);
            JSONObject mobilePayConfig = PaySetSynchronizd.editMobilePayConfig(mobilePayConfigEntity);
            // The server's message is shown and the dialog is closed whatever the response, so a
            // failed save also closes the window.
            MessageDialog.show(mobilePayConfig.getString("message"));
            dispose();
        });

        //======== contentPanel ========
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblShopName)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblMerchantNo)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtMerchantNo, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblPassword)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtPassword, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblShopName)
                                        .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblMerchantNo)
                                        .addComponent(txtMerchantNo, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblPassword)
                                        .addComponent(txtPassword, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        return contentPanel;
    }

    private JTextField txtShopName;
    private JTextField txtMerchantNo;
    private JPasswordField txtPassword;
}
