/*
 * Edits the stored payment configuration for the current shop: sub-merchant id, terminal number
 * and an on/off toggle, with the shop name shown read-only. loadDialog reads the config from the
 * config service into the static configEntity before constructing the dialog. contentPanel then
 * uses that entity to fill the fields and set the toggle. On confirm, the entity, or a new one
 * when none was stored, is filled from the fields and written with insertConfig. If that succeeds,
 * the shop's pay config is set to 5 or -1 through ShopSynchronized, depending on the toggle and
 * the current value, and the dialog closes.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.BichengPayConfigEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form state lives in the four component fields, which are created anew on each contentPanel call,
 * plus the static configEntity shared with loadDialog.
 */
public class BichengPaySetDialog extends JBaseDialog {

    private JToggleButton btnIsOpen;
    private JTextField txtUserId;
    private JTextField txtTerminalId;
    private JTextField txtShopName;
    private static String title = "必诚付设置";
    /**
     * Static so loadDialog can hand the loaded config to the new instance. Null means no config is
     * stored, and confirming will then create a new entity.
     */
    private static BichengPayConfigEntity configEntity;

    /**
     * 子商户信息编辑弹窗
     */
    public static void loadDialog() {
        // Both branches leave the static field equal to what getConfig returned. A missing config
        // therefore clears any entity left over from an earlier opening.
        BichengPayConfigEntity configEntity = GetSqlite.getInstance().getBichengPayConfigService().getConfig();
        if (configEntity != null) {
            BichengPaySetDialog.configEntity = configEntity;
        } else {
            BichengPaySetDialog.configEntity = null;
        }
        new BichengPaySetDialog();
    }

    protected BichengPaySetDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {

        // build contentPanel ----
        JPanel contentPanel = new JPanel();
        JLabel lblShopName = new JLabel();
        JLabel lblUserId = new JLabel();
        JLabel lblTerminalId = new JLabel();
        txtShopName = new JTextField();
        txtUserId = new JTextField();
        txtTerminalId = new JTextField();
        JLabel lblIsOpen = new JLabel();
        btnIsOpen = new JToggleButton();

        //---- lblShopName ----
        lblShopName.setFont(FontConfig.memberRegistrationPageFont);
        lblShopName.setText("门店名称：");

        //---- lblUserId ----
        lblUserId.setFont(FontConfig.memberRegistrationPageFont);
        lblUserId.setText("子商户id：");

        //---- lblTerminalId ----
        lblTerminalId.setFont(FontConfig.memberRegistrationPageFont);
        lblTerminalId.setText("终端编号：");

        //---- txtShopName ----
        txtShopName.setFont(FontConfig.memberRegistrationPageMinFont);
        //---- txtUserId ----
        txtUserId.setFont(FontConfig.memberRegistrationPageMinFont);

        //---- txtTerminalId ----
        txtTerminalId.setFont(FontConfig.memberRegistrationPageMinFont);

        //---- lblIsOpen ----
        lblIsOpen.setFont(FontConfig.memberRegistrationPageFont);
        lblIsOpen.setText("是否启用：");

        //---- btnIsOpen ----
        btnIsOpen.setStatus(false);

        // The shop name comes from the session and is for display only; the confirm handler never
        // reads it.
        txtShopName.setText(Session.currentSession().getShopEntity().getName());
        txtShopName.setEnabled(false);
        txtShopName.setEditable(false);

        if (configEntity != null) {
            txtUserId.setText(configEntity.getUserId());
            txtTerminalId.setText(configEntity.getTerminalId());
            // The toggle starts ON only when a config exists and the shop's pay config is 5, the
            // value that saving with the toggle ON writes. Otherwise it stays OFF as set above.
            Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
            if(Integer.valueOf(5).equals(payConfig)){
                btnIsOpen.setStatus(true);
            }
        }

        // btnConfirm is inherited from JBaseDialog. The user id is required, while the terminal id
        // may be blank.
        btnConfirm.addActionListener(e -> {
            String mnoText = txtUserId.getText();
            // Emptiness is checked on the trimmed text, which is what gets stored.
            if (Utils.isEmpty(mnoText.trim())) {
                MessageDialog.show("子商户id不能为空");
                txtUserId.requestFocus();
                return;
            }
            boolean isUpdate = true;
            // With no stored config, a new entity is created and kept in the static field. A
            // second confirm after a failed save reuses that same entity.
            if (configEntity == null) {
                isUpdate = false;
                configEntity = new BichengPayConfigEntity();
            }
            configEntity.setUserId(mnoText.trim());
            // This check runs on the untrimmed text, so whitespace-only input such as "  " passes
            // and is then trimmed to an empty string, the same value stored for an empty field.
            if (Utils.isNotEmpty(txtTerminalId.getText())) {
                configEntity.setTerminalId(txtTerminalId.getText().trim());
            } else {
                configEntity.setTerminalId("");
            }

            // The toggle sets the entity status: ON stores Utils.ZERO and OFF stores Utils.ONE.
            configEntity.setStatus(btnIsOpen.isON()?Utils.ZERO:Utils.ONE);
            // insertConfig is called for both new and existing configs. Only a return of 1 counts
            // as success; any other value keeps the dialog open with a failure message.
            int i = GetSqlite.getInstance().getBichengPayConfigService().insertConfig(configEntity);
            if (i == 1) {
                // Three cases. If the shop is at 5 and the toggle is OFF, the pay config becomes
                // -1. If the toggle is ON, it becomes 5 whatever the current value, e.g. a shop at
                // 3 moves to 5. If the shop is not at 5 and the toggle is OFF, it is left
                // unchanged.
                if(Integer.valueOf(5).equals(Session.currentSession().getShopEntity().getPayConfig()) && btnIsOpen.isOFF()){
                    ShopSynchronized.setShopPayConfig(-1);
                }else{
                    if(btnIsOpen.isON()){
                        ShopSynchronized.setShopPayConfig(5);
                    }
                }
                MessageDialog.show("更新成功");
                dispose();
            } else {
                MessageDialog.show("编辑失败");
            }
        });

        // Horizontal layout: one row per label, each label 100 pixels wide, then an 18-pixel gap
        // and a 300-pixel field. The toggle keeps its preferred size, and the trailing container
        // gap stretches to take extra width.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblShopName, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblUserId, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtUserId, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblTerminalId, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtTerminalId, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblIsOpen, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(btnIsOpen))))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout: four baseline-aligned rows separated by 18-pixel gaps, with each text
        // field fixed at 30 pixels high.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblShopName)
                                        .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblUserId)
                                        .addComponent(txtUserId, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblTerminalId)
                                        .addComponent(txtTerminalId, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblIsOpen)
                                        .addComponent(btnIsOpen))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Returned as the overridden contentPanel result. The text fields and toggle stay
        // referenced by this dialog so the confirm listener can read them later.
        return contentPanel;
    }
}
