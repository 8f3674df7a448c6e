/*
 * Edits the shop's device pay settings. loadDialog reads the first stored config row into a static
 * field, and the dialog fills its fields from that row. Confirm requires a store ID, copies the
 * fields into the entity and sends it to the server through PaySetSynchronizd. Only when the
 * server answers "ok" is the row saved locally, updated if it was loaded or inserted if new, and
 * the shop's pay config switched according to the toggle. Any other answer leaves local data
 * untouched and shows the server's message.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.PaySetSynchronizd;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.DevicePayConfigEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 小草扫码支付 设置弹框
 *
 */
public class DevicePaySetDialog extends JBaseDialog {

    /**
     * Starts ON only when the shop's pay config is 3 at the moment the dialog opens.
     */
    private JToggleButton btnIsOpen;
    private JTextField txtStoreId;
    private JTextField txtCashierId;
    private JPasswordField txtKey;
    private JTextField txtShopName;

    private static String title = "小草支付设置";
    /**
     * Shared between loadDialog and the confirm listener. Null means no config row exists yet, so
     * confirm inserts instead of updating. loadDialog must set it before the dialog is built,
     * because contentPanel reads it.
     */
    private static DevicePayConfigEntity devicePayConfigEntity;

    public static void loadDialog() {
        // Only the first row is used, even if the service returns more.
        List<DevicePayConfigEntity> devicePayConfigEntities = GetSqlite.getInstance().getDevicePayService().selectAll();
        if(Utils.isNotEmpty(devicePayConfigEntities)){
            devicePayConfigEntity = devicePayConfigEntities.get(0);
        }else {
            devicePayConfigEntity = null;
        }

        new DevicePaySetDialog();
    }

    protected DevicePaySetDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel lblShopName = new JLabel();
        JLabel lblStoreId = new JLabel();
        JLabel lblKey = new JLabel();
        JLabel lblCashierId = new JLabel();
        txtShopName = new JTextField();
        txtStoreId = new JTextField();
        txtKey = new JPasswordField();
        txtCashierId = new JTextField();
        JLabel lblIsOpen = new JLabel();
        btnIsOpen = new JToggleButton();

        lblShopName.setFont(FontConfig.memberRegistrationPageFont);
        lblShopName.setText("门店名称：");

        lblStoreId.setFont(FontConfig.memberRegistrationPageFont);
        // The red label marks the one field that confirm requires.
        lblStoreId.setText("<html><p style='color: red'>门店ID：</p></html>");

        lblKey.setFont(FontConfig.memberRegistrationPageFont);
        lblKey.setText("门店key：");

        lblCashierId.setFont(FontConfig.memberRegistrationPageFont);
        lblCashierId.setText("收银员ID：");

        txtShopName.setFont(FontConfig.memberRegistrationPageMinFont);

        txtStoreId.setFont(FontConfig.memberRegistrationPageMinFont);

        txtKey.setFont(FontConfig.memberRegistrationPageMinFont);

        txtCashierId.setFont(FontConfig.memberRegistrationPageMinFont);

        lblIsOpen.setFont(FontConfig.memberRegistrationPageFont);
        lblIsOpen.setText("是否启用：");
        btnIsOpen.setStatus(true);
        
        // The shop name comes from ConfigProperties and is shown read-only. Confirm never reads it
        // back.
        txtShopName.setText(ConfigProperties.getShopName());
        txtShopName.setEnabled(false);
        txtShopName.setEditable(false);
        // The toggle defaults to ON and is turned OFF unless the current pay config equals 3.
        Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
        if(!Integer.valueOf(3).equals(payConfig)){
            btnIsOpen.setStatus(false);
        }

        // Without a stored row, the store, key and cashier fields start empty.
        if(devicePayConfigEntity != null){
            txtKey.setText(devicePayConfigEntity.getStoreKey());
            txtStoreId.setText(devicePayConfigEntity.getStoreId());
            txtCashierId.setText(devicePayConfigEntity.getCashierId());
        }

        btnConfirm.addActionListener(e -> {
            String storeIdText = txtStoreId.getText();
            String keyText = txtKey.getText();
            // Only the store ID is checked. Key and cashier ID may be empty, and a blank cashier
            // ID is saved as "".
            if(Utils.isEmpty(storeIdText)){
                MessageDialog.show(MessageConstant.MSG_DEVICE_STORE_NULL);
                txtStoreId.requestFocus();
                return;
            }
            boolean isUpdate = true;
            // A new entity is created here. On a reply that is not "ok" it is set back to null, so
            // the next confirm inserts again instead of updating a row that was never saved.
            if(devicePayConfigEntity == null){
                isUpdate = false;
                devicePayConfigEntity = new DevicePayConfigEntity();
            }
            devicePayConfigEntity.setStoreId(storeIdText.trim());
            devicePayConfigEntity.setStoreKey(keyText.trim());
            devicePayConfigEntity.setCashierId(Utils.isNotEmpty(txtCashierId.getText()) ? txtCashierId.getText().trim() : "");
            // ON is stored as Utils.ZERO and OFF as Utils.ONE.
            devicePayConfigEntity.setStatus(btnIsOpen.isON() ? Utils.ZERO : Utils.ONE);

            // The server is asked first. The local database changes only after the reply carries
            // returnCode "ok".
            JSONObject jsonObject = PaySetSynchronizd.editDevicePayConfig(devicePayConfigEntity);
            String returnCode = jsonObject.getString("returnCode");
            if ("ok".equals(returnCode)) {
                if(isUpdate){
                    GetSqlite.getInstance().getDevicePayService().updateByPrimaryKeySelective(devicePayConfigEntity);
                }else {
                    // shopId and both timestamps are set only on insert, with the two timestamps
                    // equal. An update leaves them as loaded.
                    devicePayConfigEntity.setShopId(Session.currentSession().getShopId().intValue());
                    String nowDateTime = DateUtils.nowDateTime();
                    devicePayConfigEntity.setCreateTime(nowDateTime);
                    devicePayConfigEntity.setUpdateTime(nowDateTime);
                    GetSqlite.getInstance().getDevicePayService().insertSelective(devicePayConfigEntity);
                }
                // With config 3 and the toggle OFF, -1 is sent. With the toggle ON, 3 is sent
                // whatever the current value. With a config other than 3 and the toggle OFF,
                // nothing is sent.
                if(Integer.valueOf(3).equals(Session.currentSession().getShopEntity().getPayConfig()) && btnIsOpen.isOFF()){
                    ShopSynchronized.setShopPayConfig(-1);
                }else if (btnIsOpen.isON()){
                    ShopSynchronized.setShopPayConfig(3);
                }
                MessageDialog.show(MessageConstant.MSG_USER_EDIT_SUCCESS);
                // The dialog closes only after success. On failure it stays open for another try.
                dispose();
            } else {
                if(!isUpdate){
                    devicePayConfigEntity = null;
                }
                // A "-1" code carries its text under "msg", and other failures carry it under
                // "message".
                if ("-1".equals(jsonObject.getString("code"))) {
                    MessageDialog.show(jsonObject.getString("msg"));
                } else {
                    MessageDialog.show(jsonObject.getString("message"));
                }
            }
        });

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Each row is a label, a fixed gap, then a 300-pixel field. The gaps (18, 12, 24) differ
        // per row. The cashier and toggle rows share one column pair, so their controls line up.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(lblShopName)
                        .addGap(18, 18, 18)
                        .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(lblStoreId)
                        .addGap(12, 12, 12)
                        .addComponent(txtStoreId, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(lblKey)
                        .addGap(24, 24, 24)
                        .addComponent(txtKey, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblCashierId)
                            .addComponent(lblIsOpen))
                        .addGap(18, 18, 18)
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(btnIsOpen)
                            .addComponent(txtCashierId, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows stack top to bottom with 30-pixel field heights and 18-pixel gaps, and each row is
        // baseline-aligned.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblShopName)
                    .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblStoreId)
                    .addComponent(txtStoreId, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblKey)
                    .addComponent(txtKey, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblCashierId)
                    .addComponent(txtCashierId, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblIsOpen)
                    .addComponent(btnIsOpen))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        return contentPanel;
    }
}
