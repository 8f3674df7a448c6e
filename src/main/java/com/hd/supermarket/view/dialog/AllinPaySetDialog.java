/*
 * Edits the current shop's Allinpay merchant, terminal, key and address settings and stores them
 * as JSON in the configuration. loadDialog reads the stored config into the static field before
 * the dialog is built, contentPanel fills the form from it, and the confirm button runs save. save
 * checks the required fields, runs registerTerminal when the toggle is on, writes the config, and
 * sets or resets the shop's pay config.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.AllinPayConfigEntity;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 通联支付设置: 编辑商户、终端和密钥信息, 启用时向通联登记终端, 并把门店的在线支付切换为通联(7)
 */
public class AllinPaySetDialog extends JBaseDialog {

    /**
     * The shop pay config value that routes scan payments to Allinpay.
     */
    private static final int PAY_CONFIG = 7;
    /**
     * Terminal registration codes sent to addterm: operation 00 adds a terminal, state 00 is in use.
     */
    private static final String OPERATION_ADD = "00";
    /**
     * Also saved as the entity's termstate once the terminal has been found or added.
     */
    private static final String TERM_STATE_USED = "00";

    private static String title = "通联支付设置";
    /**
     * Read by contentPanel, so loadDialog sets it before the dialog is built; null when nothing is
     * stored yet.
     */
    private static AllinPayConfigEntity configEntity;

    /**
     * Created in contentPanel and read back in save; the toggle starts on only when the shop's pay
     * config is already 7.
     */
    private JToggleButton btnIsOpen;
    private JTextField txtCusId;
    private JTextField txtAppId;
    private JTextField txtTermno;
    private JPasswordField txtRsaPrivateKey;
    private JTextField txtLongitude;
    private JTextField txtLatitude;
    private JTextField txtProvince;
    private JTextField txtCity;
    private JTextField txtCounty;
    private JTextField txtAddress;

    /**
     * Re-reads the stored config on each open, replacing what an earlier dialog left in the static
     * field.
     */
    public static void loadDialog() {
        configEntity = ConfigProperties.getAllinPayConfig();
        new AllinPaySetDialog();
    }

    protected AllinPaySetDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JTextField txtShopName = new JTextField(Session.currentSession().getShopEntity().getName());
        txtShopName.setEditable(false);
        txtShopName.setEnabled(false);
        txtCusId = new JTextField();
        txtAppId = new JTextField();
        txtTermno = new JTextField();
        txtRsaPrivateKey = new JPasswordField();
        txtLongitude = new JTextField();
        txtLatitude = new JTextField();
        txtProvince = new JTextField();
        txtCity = new JTextField();
        txtCounty = new JTextField();
        txtAddress = new JTextField();
        btnIsOpen = new JToggleButton();
        // Calling equals on a boxed 7 gives false rather than an exception if the shop's pay
        // config is null.
        btnIsOpen.setStatus(Integer.valueOf(PAY_CONFIG).equals(Session.currentSession().getShopEntity().getPayConfig()));

        if (configEntity != null) {
            txtCusId.setText(configEntity.getCusId());
            txtAppId.setText(configEntity.getAppId());
            txtTermno.setText(configEntity.getTermno());
            txtRsaPrivateKey.setText(configEntity.getRsaPrivateKey());
            txtLongitude.setText(configEntity.getLongitude());
            txtLatitude.setText(configEntity.getLatitude());
            txtProvince.setText(configEntity.getProvince());
            txtCity.setText(configEntity.getCity());
            txtCounty.setText(configEntity.getCounty());
            txtAddress.setText(configEntity.getAddress());
        }

        // The red labels mark the fields every payment request needs.
        String[] labels = {"门店名称：", "<html><span style='color:red'>商户号：</span></html>", "<html><span style='color:red'>应用ID：</span></html>",
                "<html><span style='color:red'>终端号：</span></html>", "<html><span style='color:red'>商户私钥：</span></html>",
                "经度：", "纬度：", "省份：", "城市：", "区县：", "详细地址：", "是否启用："};
        // Entries must match labels index by index, since the loop walks both arrays by the
        // labels' length.
        JComponent[] fields = {txtShopName, txtCusId, txtAppId, txtTermno, txtRsaPrivateKey, txtLongitude, txtLatitude,
                txtProvince, txtCity, txtCounty, txtAddress, btnIsOpen};

        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        // Vertical layout: a container gap, then one centred row per label and field, each
        // followed by a 12 px gap.
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup().addContainerGap();
        for (int i = 0; i < labels.length; i++) {
            JLabel label = new JLabel(labels[i]);
            label.setFont(FontConfig.memberRegistrationPageFont);
            fields[i].setFont(FontConfig.memberRegistrationPageMinFont);
            labelColumn.addComponent(label, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE);
            // JPasswordField extends JTextField, so the private-key field also gets the fixed 300
            // px width; other components keep their preferred width.
            if (fields[i] instanceof JTextField) {
                fieldColumn.addComponent(fields[i], GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE);
            } else {
                fieldColumn.addComponent(fields[i]);
            }
            rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(label)
                    .addComponent(fields[i], GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE));
            rows.addGap(12);
        }
        // Fields have fixed widths, so the trailing gap, which may grow up to Short.MAX_VALUE,
        // absorbs any extra dialog width.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(labelColumn)
                .addGap(18)
                .addGroup(fieldColumn)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(rows.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        btnConfirm.addActionListener(e -> save());
        return contentPanel;
    }

    private void save() {
        String cusId = txtCusId.getText().trim();
        String appId = txtAppId.getText().trim();
        String termno = txtTermno.getText().trim();
        // getPassword returns a char array; it is turned into a String because the entity and the
        // Allinpay calls take the key as text.
        String rsaPrivateKey = new String(txtRsaPrivateKey.getPassword()).trim();
        // Only these four are required; empty location fields are stored as empty strings.
        if (Utils.isEmpty(cusId) || Utils.isEmpty(appId) || Utils.isEmpty(termno) || Utils.isEmpty(rsaPrivateKey)) {
            MessageDialog.show("商户号、应用ID、终端号和商户私钥不能为空");
            return;
        }
        // Updates the loaded entity in place when one exists, so termstate, which this form never
        // shows, keeps its old value when the toggle is off.
        AllinPayConfigEntity entity = configEntity == null ? new AllinPayConfigEntity() : configEntity;
        entity.setCusId(cusId);
        entity.setAppId(appId);
        entity.setTermno(termno);
        entity.setRsaPrivateKey(rsaPrivateKey);
        entity.setLongitude(txtLongitude.getText().trim());
        entity.setLatitude(txtLatitude.getText().trim());
        entity.setProvince(txtProvince.getText().trim());
        entity.setCity(txtCity.getText().trim());
        entity.setCounty(txtCounty.getText().trim());
        entity.setAddress(txtAddress.getText().trim());
        // As for the other channels, an enabled config stores status 0 and a disabled one 1.
        entity.setStatus(btnIsOpen.isON() ? Utils.ZERO : Utils.ONE);

        // Registration is attempted only when enabling, and it finishes before anything is stored.
        if (btnIsOpen.isON()) {
            String error = registerTerminal(entity);
            // Declining the prompt returns before anything is written or the pay config changes.
            if (error != null && !ConfirmDialog.show(String.format("终端登记失败：%s，是否仍然保存？", error))) {
                return;
            }
            // termstate is 00 only after a successful query or add; saving despite an error clears
            // it to null.
            entity.setTermstate(error == null ? TERM_STATE_USED : null);
        }
        // The whole entity is written as one JSON string under the ALLIN_PAY_CONFIG setting.
        ConfigProperties.setString(ConfigProperties.ALLIN_PAY_CONFIG, JSON.toJSONString(entity));
        configEntity = entity;

        // Pay config 7 makes Allinpay the shop's online payment. Switching off resets it only when
        // Allinpay was the active channel.
        if (Integer.valueOf(PAY_CONFIG).equals(Session.currentSession().getShopEntity().getPayConfig()) && btnIsOpen.isOFF()) {
            ShopSynchronized.setShopPayConfig(-1);
        } else if (btnIsOpen.isON()) {
            // For example, pay config 7 with the toggle off becomes -1, any pay config with the
            // toggle on becomes 7, and another one with the toggle off stays unchanged.
            ShopSynchronized.setShopPayConfig(PAY_CONFIG);
        }
        MessageDialog.show("更新成功");
        dispose();
    }

    /**
     * Scan payments carry the terminal number, which Allinpay must know. An unknown terminal is
     * registered with the address entered here.
     *
     * @return null when the terminal is registered, otherwise the reason
     */
    private String registerTerminal(AllinPayConfigEntity entity) {
        // A query with retcode SUCCESS means Allinpay already knows the terminal, so nothing is
        // added; a failed or missing answer, or any other retcode, falls through to addterm.
        JSONObject query = parse(GetSqlite.getInstance().getAllinPayService()
                .qryterm(entity.getCusId(), entity.getAppId(), entity.getTermno(), entity.getRsaPrivateKey()));
        if (query != null && "SUCCESS".equals(query.getString("retcode"))) {
            return null;
        }
        // Joins the address parts that Utils.isNotEmpty accepts with '-', so a province, city and
        // address with no county become "province-city-address".
        String termAddress = Stream.of(entity.getProvince(), entity.getCity(), entity.getCounty(), entity.getAddress())
                .filter(Utils::isNotEmpty).collect(Collectors.joining("-"));
        ResponseDto<?> response = GetSqlite.getInstance().getAllinPayService().addterm(entity.getCusId(), entity.getAppId(),
                entity.getTermno(), entity.getRsaPrivateKey(), OPERATION_ADD, TERM_STATE_USED, termAddress);
        // An unsuccessful call returns its own message, which parse would otherwise discard as
        // null.
        if (!response.isSuccess()) {
            return response.getMessage();
        }
        JSONObject result = parse(response);
        if (result != null && "SUCCESS".equals(result.getString("retcode"))) {
            return null;
        }
        // A successful call without data gives a fixed no-response message; otherwise Allinpay's
        // retmsg is the reason.
        return result == null ? "通联无应答" : result.getString("retmsg");
    }

    /**
     * Null for a missing, unsuccessful or data-less response; otherwise the data's string form is
     * parsed, and text that is not a JSON object makes fastjson throw.
     */
    private JSONObject parse(ResponseDto<?> response) {
        if (response == null || !response.isSuccess() || response.getData() == null) {
            return null;
        }
        return JSON.parseObject(String.valueOf(response.getData()));
    }
}
