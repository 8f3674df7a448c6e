/*
 * Shows and saves the Leshua payment settings for the current shop. loadDialog reads the locally
 * stored configuration into a static field, and the dialog fills its inputs from that field and
 * from the shop's payConfig flag. On confirm, the edited values go first to the central service
 * through PaySetSynchronizd. Only when it answers returnCode "ok" is the local record updated or
 * inserted through GetSqlite's Leshua pay service and the shop's enable flag pushed through
 * ShopSynchronized. The static entity is shared by loadDialog and the confirm handler, and
 * loadDialog is the only shown way to build the dialog, so the inputs always reflect a fresh read.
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
import com.hd.supermarket.model.LeshuaPayConfigEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JToggleButton;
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
 * Keeps the inputs as fields so the confirm listener created in contentPanel can read them when
 * the button is pressed.
 */
public class LeshuaPaySetDialog extends JBaseDialog {
    private JToggleButton btnIsOpen;
    private JTextField txtLeshuaMerchantNo;
    private JTextField txtLeshuaShop;
    private JPasswordField txtLeshuaTerminal;
    private JTextField txtShopName;
    private static String title = "乐刷支付设置";


    /**
     * Configuration being edited, shared by loadDialog and the confirm listener; null means no
     * local record exists, so confirming inserts rather than updates.
     */
    private static LeshuaPayConfigEntity leshuaPayConfigEntity;

    /**
     * 加载乐刷支付设置页面
     */
    public static void loadDialog() {
        // Only the first stored row is shown and edited; any further rows are left untouched.
        List<LeshuaPayConfigEntity> leshuaPayConfigEntities = GetSqlite.getInstance().getLeshuaPayService().selectAll();
        if (Utils.isNotEmpty(leshuaPayConfigEntities)) {
            leshuaPayConfigEntity = leshuaPayConfigEntities.get(0);
        } else {
            // Resetting to null matters because the field is static: without it a record from an
            // earlier opening could be shown and then updated.
            leshuaPayConfigEntity = null;
        }
        new LeshuaPaySetDialog();
    }


    protected LeshuaPaySetDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel lblShopName = new JLabel();
        JLabel lblLeshuaMerchantNo = new JLabel();
        JLabel lblLeshuaTerminal = new JLabel();
        JLabel lblLeshuaShop = new JLabel();
        txtShopName = new JTextField();
        txtLeshuaMerchantNo = new JTextField();
        txtLeshuaTerminal = new JPasswordField();
        txtLeshuaShop = new JTextField();
        JLabel lblIsOpen = new JLabel();
        btnIsOpen = new JToggleButton();

        //---- lblShopName ----
        lblShopName.setFont(FontConfig.memberRegistrationPageFont);
        lblShopName.setText("门店名称：");

        //---- lblLeshuaMerchantNo ----
        lblLeshuaMerchantNo.setFont(FontConfig.memberRegistrationPageFont);
        lblLeshuaMerchantNo.setText("<html><p style='color: red'>乐刷商户：</p></html>");

        //---- lblLeshuaTerminal ----
        lblLeshuaTerminal.setFont(FontConfig.memberRegistrationPageFont);
        lblLeshuaTerminal.setText("乐刷终端：");

        //---- lblLeshuaShop ----
        lblLeshuaShop.setFont(FontConfig.memberRegistrationPageFont);
        lblLeshuaShop.setText("乐刷门店：");


        txtShopName.setFont(FontConfig.memberRegistrationPageMinFont);

        txtLeshuaMerchantNo.setFont(FontConfig.memberRegistrationPageMinFont);

        txtLeshuaTerminal.setFont(FontConfig.memberRegistrationPageMinFont);

        txtLeshuaShop.setFont(FontConfig.memberRegistrationPageMinFont);

        //---- lblIsOpen ----
        lblIsOpen.setFont(FontConfig.memberRegistrationPageFont);
        lblIsOpen.setText("是否启用：");

        // Starts on and is switched off below unless the shop's payConfig equals Utils.ONE, so a
        // null or any other value shows the toggle off.
        btnIsOpen.setStatus(true);
        //初始化数据-----------------
        //门店名称赋值
        String shopName = ConfigProperties.getShopName();
        // The shop name comes from local configuration and is shown read-only; the confirm handler
        // never reads it back.
        txtShopName.setText(shopName);
        txtShopName.setEnabled(false);
        txtShopName.setEditable(false);

        Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
        if (!Utils.ONE.equals(payConfig)) {
            btnIsOpen.setStatus(false);
        }

        //赋值
        if (leshuaPayConfigEntity != null) {
            // The terminal number sits in a password field, so it is masked on screen but still
            // read back with getText on confirm.
            txtLeshuaTerminal.setText(leshuaPayConfigEntity.getLeshuaPosNo());
            txtLeshuaMerchantNo.setText(leshuaPayConfigEntity.getLeshuaMerchantId());
            txtLeshuaShop.setText(leshuaPayConfigEntity.getLeshuaShopNo());
        }


        // Save flow: validate, copy the inputs into the shared entity, send it to the central
        // service, and only on success persist locally, update the enable flag and close.
        btnConfirm.addActionListener(e -> {
            //乐刷商户号
            String merchantNoText = txtLeshuaMerchantNo.getText();
            String terminalText = txtLeshuaTerminal.getText();
            // Only the merchant number is required; terminal and shop numbers may be saved blank.
            if (Utils.isEmpty(merchantNoText)) {
                MessageDialog.show(MessageConstant.MSG_LESHUA_MERCHANT_NO_NULL);
                txtLeshuaMerchantNo.requestFocus();
                return;
            }

            // Records whether a local row already existed, which decides update versus insert and
            // what to undo if the remote call fails.
            boolean isUpdate = true;
            if (leshuaPayConfigEntity == null) {
                isUpdate = false;
                leshuaPayConfigEntity = new LeshuaPayConfigEntity();
            }
            leshuaPayConfigEntity.setLeshuaMerchantId(merchantNoText);
            leshuaPayConfigEntity.setLeshuaPosNo(terminalText);
            // The entity is changed before the remote call, so the request carries the edited
            // values.
            leshuaPayConfigEntity.setLeshuaShopNo(txtLeshuaShop.getText());
            //上送中心修改数据
            JSONObject jsonObject =PaySetSynchronizd.editLeshuaiSet(leshuaPayConfigEntity);
            // Any returnCode other than "ok" skips all local changes and leaves the dialog open.
            String returnCode = jsonObject.getString("returnCode");
            if ("ok".equals(returnCode)){
                JSONObject config = jsonObject.getJSONObject("config");
                //修改数据成功后 添加或者修改本地信息 以最新配置为准
                if (isUpdate){
                    // The existing row keeps the id it was loaded with, so it is updated by that
                    // primary key.
                    GetSqlite.getInstance().getLeshuaPayService().updateByPrimaryKeySelective(leshuaPayConfigEntity);
                }else{
                    // A new row takes the id the central service returns in config.id, so the
                    // local and central records share one id.
                    leshuaPayConfigEntity.setId(config.getInteger("id"));
                    GetSqlite.getInstance().getLeshuaPayService().insertSelective(leshuaPayConfigEntity);
                }

                // The flag changes in two cases only: currently 1 with the toggle off sends -1,
                // and the toggle on sends 1 whatever the current value. Example: current 0 with
                // the toggle off sends nothing; current 1 with the toggle on sends 1 again.
                if (Utils.ONE.equals(Session.currentSession().getShopEntity().getPayConfig())&&btnIsOpen.isOFF()){

                    //启用状态从1 变为 关闭状态
                   ShopSynchronized.setShopPayConfig(-1);

                }else if (btnIsOpen.isON()){
                    ShopSynchronized.setShopPayConfig(1);
                }

                MessageDialog.show(MessageConstant.MSG_USER_EDIT_SUCCESS);
                // Closed only after a successful save, so a failed save keeps the entered values
                // for another attempt.
                dispose();
            } else if (!isUpdate) {
                // Drops the placeholder entity made for an insert, so the next confirm still takes
                // the insert path instead of updating a row that was never stored.
                leshuaPayConfigEntity = null;
            }

        });

        // Horizontal layout: a label column, an 18-pixel gap, then 200-pixel-wide fields. The last
        // row puts the shop and enable labels, and their controls, in parallel groups so both line
        // up in the same columns.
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
                            .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(contentPanelLayout.createSequentialGroup()
                            .addComponent(lblLeshuaMerchantNo)
                            .addGap(18, 18, 18)
                            .addComponent(txtLeshuaMerchantNo, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(contentPanelLayout.createSequentialGroup()
                            .addComponent(lblLeshuaTerminal)
                            .addGap(18, 18, 18)
                            .addComponent(txtLeshuaTerminal, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(contentPanelLayout.createSequentialGroup()
                            .addGroup(contentPanelLayout.createParallelGroup()
                                .addComponent(lblLeshuaShop)
                                .addComponent(lblIsOpen))
                            .addGap(18, 18, 18)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                .addComponent(btnIsOpen)
                                .addComponent(txtLeshuaShop, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout: five baseline-aligned rows with 30-pixel-high fields and 18-pixel gaps
        // between them, the enable toggle last.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup()
                .addGroup(contentPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblShopName)
                        .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblLeshuaMerchantNo)
                        .addComponent(txtLeshuaMerchantNo, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblLeshuaTerminal)
                        .addComponent(txtLeshuaTerminal, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblLeshuaShop)
                        .addComponent(txtLeshuaShop, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblIsOpen)
                        .addComponent(btnIsOpen))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        return contentPanel;
    }
}
