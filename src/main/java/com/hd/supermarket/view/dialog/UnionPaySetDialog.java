/*
 * Shows and saves the UnionPay settings for the current shop: appid, secret key, session and an
 * on/off switch. loadDialog reads the stored config rows into a static field and then opens the
 * dialog. contentPanel builds the form from that field, the shop name and the shop's current pay
 * setting. On confirm, the edited entity is first sent to the server through
 * PaySetSynchronizd.editUnionPay. Only when the reply's returnCode is "ok" is it written to the
 * local SQLite store and the shop's pay method synced, after which the dialog closes.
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
import com.hd.supermarket.model.UnionPayConfigEntity;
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
 * @Description 银联支付设置
 */
public class UnionPaySetDialog extends JBaseDialog {

    /**
     * Enable switch. On confirm its state becomes the entity status, and it also decides which pay
     * method is sent to ShopSynchronized.
     */
    private JToggleButton btnIsOpen;
    private JTextField txtAppId;
    /**
     * Optional field; an empty value is saved as an empty string rather than null.
     */
    private JTextField txtSession;
    /**
     * Secret key input; the value is trimmed but not checked for emptiness before saving.
     */
    private JPasswordField txtSecretKey;
    /**
     * Display of the configured shop name; its value is never copied into the entity.
     */
    private JTextField txtShopName;
    private static String title = "银联支付设置";
    /**
     * Config row being edited, shared by every instance of this dialog. loadDialog sets it before
     * each construction, and the confirm handler fills it or creates it. It is reset to null when
     * the server rejects a first-time save, so the next attempt inserts again.
     */
    private static UnionPayConfigEntity unionPayConfigEntity;

    /**
     * Entry point for opening the dialog. The static config must be loaded before construction
     * because contentPanel reads it while building the form.
     */
    public static void loadDialog() {
        List<UnionPayConfigEntity> unionPayConfigEntityList = GetSqlite.getInstance()
                .getUnionPayConfigService()
                .selectAll();
        // Only the first row returned by selectAll is used. With no rows the field is cleared, so
        // the form opens blank and confirm creates a new entity.
        if (Utils.isNotEmpty(unionPayConfigEntityList)) {
            unionPayConfigEntity = unionPayConfigEntityList.get(0);
        } else {
            unionPayConfigEntity = null;
        }
        new UnionPaySetDialog();
    }

    protected UnionPaySetDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel lblShopName = new JLabel();
        JLabel lblUnionAppid = new JLabel();
        JLabel lblSecretKey = new JLabel();
        JLabel lblSession = new JLabel();
        txtShopName = new JTextField();
        txtAppId = new JTextField();
        txtSecretKey = new JPasswordField();
        txtSession = new JTextField();
        JLabel lblIsOpen = new JLabel();
        btnIsOpen = new JToggleButton();

        lblShopName.setFont(FontConfig.memberRegistrationPageFont);
        lblShopName.setText("门店名称：");

        lblUnionAppid.setFont(FontConfig.memberRegistrationPageFont);
        lblUnionAppid.setText("<html><p style='color: red'>appid：</p></html>");

        lblSecretKey.setFont(FontConfig.memberRegistrationPageFont);
        lblSecretKey.setText("secretkey：");

        lblSession.setFont(FontConfig.memberRegistrationPageFont);
        lblSession.setText("session：");

        txtShopName.setFont(FontConfig.memberRegistrationPageMinFont);

        txtAppId.setFont(FontConfig.memberRegistrationPageMinFont);

        txtSecretKey.setFont(FontConfig.memberRegistrationPageMinFont);

        txtSession.setFont(FontConfig.memberRegistrationPageMinFont);

        lblIsOpen.setFont(FontConfig.memberRegistrationPageFont);
        lblIsOpen.setText("是否启用：");

        // The switch starts on and is turned off unless the shop's payConfig equals Utils.TWO, so
        // it shows whether UnionPay is the active pay method. A null payConfig also turns it off.
        btnIsOpen.setStatus(true);
        txtShopName.setText(ConfigProperties.getShopName());
        // Disabled and non-editable: the shop name comes from ConfigProperties and is shown for
        // reference only.
        txtShopName.setEnabled(false);
        txtShopName.setEditable(false);
        // 门店当前支付方式不是银联时默认关闭
        Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
        if (!Utils.TWO.equals(payConfig)) {
            btnIsOpen.setStatus(false);
        }

        // Without a stored row, the appid, secret key and session fields stay blank.
        if (unionPayConfigEntity != null) {
            txtSecretKey.setText(unionPayConfigEntity.getSecretkey());
            txtAppId.setText(unionPayConfigEntity.getAppid());
            txtSession.setText(unionPayConfigEntity.getSession());
        }

        btnConfirm.addActionListener(e -> {
            String appIdText = txtAppId.getText();
            String secretKeyText = txtSecretKey.getText();
            // Appid is the only required field, and its label is drawn in red; secret key and
            // session may be left empty.
            if (Utils.isEmpty(appIdText)) {
                MessageDialog.show(MessageConstant.MSG_UNION_APPID_NULL);
                txtAppId.requestFocus();
                return;
            }

            // Records whether a row already existed, which later chooses between update and insert
            // once the server accepts the change.
            boolean isUpdate = true;
            if (unionPayConfigEntity == null) {
                isUpdate = false;
                unionPayConfigEntity = new UnionPayConfigEntity();
            }
            unionPayConfigEntity.setAppid(appIdText.trim());
            unionPayConfigEntity.setSecretkey(secretKeyText.trim());
            unionPayConfigEntity.setSession(Utils.isNotEmpty(txtSession.getText()) ? txtSession.getText().trim() : "");
            // Switch on stores Utils.ZERO as the status, switch off stores Utils.ONE.
            unionPayConfigEntity.setStatus(btnIsOpen.isON() ? Utils.ZERO : Utils.ONE);
            // 发送通知服务器给管理后台 启用标签
            JSONObject jsonObject = PaySetSynchronizd.editUnionPay(unionPayConfigEntity);
            String returnCode = jsonObject.getString("returnCode");
            // A new config that the server rejected is dropped, so isUpdate is false again on the
            // next click and the row is inserted rather than updated.
            if (!"ok".equals(returnCode) && !isUpdate) {
                unionPayConfigEntity = null;
            }
            if ("ok".equals(returnCode)) {
                // 直接存
                if (isUpdate) {
                    GetSqlite.getInstance().getUnionPayConfigService()
                            .updateByPrimaryKeySelective(unionPayConfigEntity);
                } else {
                    // shopId, createTime and updateTime are set only on insert; the update branch
                    // does not touch them.
                    unionPayConfigEntity.setShopId(Session.currentSession().getShopId().intValue());
                    String nowDateTime = DateUtils.nowDateTime();
                    unionPayConfigEntity.setCreateTime(nowDateTime);
                    unionPayConfigEntity.setUpdateTime(nowDateTime);
                    GetSqlite.getInstance().getUnionPayConfigService().insertSelective(unionPayConfigEntity);
                }

                // 同步门店支付方式
                if (Utils.TWO.equals(Session.currentSession().getShopEntity().getPayConfig()) && btnIsOpen.isOFF()) {
                    ShopSynchronized.setShopPayConfig(-1);
                } else if (btnIsOpen.isON()) {
                    ShopSynchronized.setShopPayConfig(2);
                }
                // 提示修改成功
                MessageDialog.show(MessageConstant.MSG_USER_EDIT_SUCCESS);

                // Closes only after a successful save; on any failure the dialog stays open for
                // another attempt.
                dispose();
            } else if ("-1".equals(jsonObject.getString("code"))) {
                MessageDialog.show(jsonObject.getString("msg"));
            } else {
                MessageDialog.show(jsonObject.getString("message"));
            }
        });

        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup()
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblShopName)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblUnionAppid)
                                                .addGap(12, 12, 12)
                                                .addComponent(txtAppId, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblSecretKey)
                                                .addGap(12, 12, 12)
                                                .addComponent(txtSecretKey, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup()
                                                        .addComponent(lblSession)
                                                        .addComponent(lblIsOpen))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup()
                                                        .addComponent(btnIsOpen)
                                                        .addComponent(txtSession, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)))
                                        )
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout: five baseline-aligned rows with 30-pixel-high fields, separated by
        // 18-pixel gaps.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblShopName)
                                        .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblUnionAppid)
                                        .addComponent(txtAppId, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblSecretKey)
                                        .addComponent(txtSecretKey, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblSession)
                                        .addComponent(txtSession, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblIsOpen)
                                        .addComponent(btnIsOpen))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
        return contentPanel;
    }
}
