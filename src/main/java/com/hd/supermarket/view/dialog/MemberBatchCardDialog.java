/*
 * Shows a dialog that collects a card-number range, a member level, a starting balance, starting
 * points and either an expiry date or a permanent flag, then sends them as one JSON request
 * through MemberSynchronized.memberBatchCard. contentPanel builds and lays out the input fields
 * and fills the level list from MemberSynchronized.getMemberLevels, while pack seeds the default
 * values after sizing. bindListener ties the permanent checkbox to the date picker and runs the
 * confirm action, which checks both card numbers, builds the request and reads the returned code,
 * message and data. The fields are shared instance state written in contentPanel and read by pack
 * and the listeners.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 批量制卡对话框
 */
public class MemberBatchCardDialog extends JBaseDialog {

    /**
     * Static so the constructor can pass it to super(title), where instance fields cannot yet be
     * read.
     */
    private static String title = "批量制卡";

    /**
     * The constructor is protected, so callers outside the package and its subclasses open the
     * dialog here; no reference to the new instance is kept.
     */
    public static void loadDialog(){
        new MemberBatchCardDialog();
    }

    /**
     * These fields are assigned in contentPanel and read later by pack and bindListener, so those
     * two only work once contentPanel has built the components.
     */
    private JPanel contentPanel;
    private JTextField txtStartNo;
    private JTextField txtEndNo;
    private JTextField txtStartAmount;
    private JTextField txtStartIntegral;
    private JDatePicker txtEffectiveTime;
    private JCheckBox ckbPermanent;
    private JComboBox<JOption> cmbLevel;

    protected MemberBatchCardDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        JLabel lblLevel = new JLabel();
        JLabel lblStartNo = new JLabel();
        txtStartNo = new JTextField();
        JLabel lblEndNo = new JLabel();
        txtEndNo = new JTextField();
        JLabel lblStartAmount = new JLabel();
        txtStartAmount = new JTextField();
        JLabel lblStartIntegral = new JLabel();
        txtStartIntegral = new JTextField();
        JLabel lblEffectiveTime = new JLabel();
        // The picker starts disabled to match the permanent checkbox, which pack selects, so no
        // date can be entered until permanent is cleared.
        txtEffectiveTime = new JDatePicker();
        ckbPermanent = new JCheckBox();
        cmbLevel = new JComboBox<>();
        lblLevel.setFont(FontConfig.memberRegistrationPageFont);
        lblLevel.setText("会员分类：");
        lblStartNo.setFont(FontConfig.memberRegistrationPageFont);
        lblStartNo.setText("起始卡号：");
        lblEndNo.setFont(FontConfig.memberRegistrationPageFont);
        lblEndNo.setText("结束卡号：");
        lblStartAmount.setFont(FontConfig.memberRegistrationPageFont);
        lblStartAmount.setText("初始金额：");
        lblStartIntegral.setFont(FontConfig.memberRegistrationPageFont);
        lblStartIntegral.setText("初始积分：");
        txtStartNo.setFont(FontConfig.memberRegistrationPageFont);
        txtEndNo.setFont(FontConfig.memberRegistrationPageFont);
        txtStartAmount.setFont(FontConfig.memberRegistrationPageFont);
        txtStartIntegral.setFont(FontConfig.memberRegistrationPageFont);
        lblEffectiveTime.setFont(FontConfig.memberRegistrationPageFont);
        lblEffectiveTime.setText("有效时间：");
        txtEffectiveTime.setFont(FontConfig.memberRegistrationPageFont);
        txtEffectiveTime.setEnabled(false);

        // The four numeric fields take input from an on-screen number keypad instead of relying
        // only on typing.
        bindNumberKeyPad(txtStartNo,"请输入起始卡号");
        bindNumberKeyPad(txtEndNo,"请输入结束卡号");
        bindNumberKeyPad(txtStartAmount,"请输入初始金额");
        bindNumberKeyPad(txtStartIntegral,"请输入初始积分");

        ckbPermanent.setFont(FontConfig.memberRegistrationPageFont);
        ckbPermanent.setText("永久");

        cmbLevel.setFont(FontConfig.memberRegistrationPageFont);
        // The levels are fetched each time the dialog opens; each option shows the category name
        // and carries the levelId that the confirm action sends.
        List<MemberLevelEntity> memberLevels = MemberSynchronized.getMemberLevels();
        JOption[] jOptions = memberLevels.stream().map(m -> new JOption(m.getCategoryName(), m.getLevelId())).toArray(JOption[]::new);
        cmbLevel.setModel(jOptions);

        // Horizontally each row is label, an 18-pixel gap, then the field; the level box is fixed
        // at 300 wide and start number, amount and points at 200, while the checkbox sits 18
        // pixels to the right of the whole block of rows.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup().addGroup(
                        contentPanelLayout.createSequentialGroup().addContainerGap().addGroup(
                                contentPanelLayout.createParallelGroup().addGroup(
                                        contentPanelLayout.createSequentialGroup().addComponent(lblLevel).addGap(18, 18, 18).addComponent(cmbLevel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                                ).addGroup(
                                        contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING,false).addGroup(
                                                GroupLayout.Alignment.LEADING,
                                                contentPanelLayout.createSequentialGroup().addGroup(
                                                        contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING,false).addGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                contentPanelLayout.createSequentialGroup().addComponent(lblEffectiveTime).addGap(18, 18, 18).addComponent(txtEffectiveTime)
                                                        ).addGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                contentPanelLayout.createSequentialGroup().addComponent(lblEndNo).addGap(18, 18, 18).addComponent(txtEndNo)
                                                        ).addGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                contentPanelLayout.createSequentialGroup().addComponent(lblStartNo).addGap(18, 18, 18).addComponent(txtStartNo, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                        ).addGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                contentPanelLayout.createSequentialGroup().addComponent(lblStartAmount).addGap(18, 18, 18).addComponent(txtStartAmount, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                        ).addGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                contentPanelLayout.createSequentialGroup().addComponent(lblStartIntegral).addGap(18, 18, 18).addComponent(txtStartIntegral, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                        )
                                                ).addGap(18,18,18).addComponent(ckbPermanent)
                                        )
                                )
                        ).addContainerGap(-1, Short.MAX_VALUE)
                )
        );
        // Vertically the level row starts 10 pixels down and is followed by a 21-pixel gap, the
        // later rows are spaced 18 pixels apart, and the last row aligns the date label, picker
        // and permanent checkbox on one baseline.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup().addGroup(
                        contentPanelLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(
                                contentPanelLayout.createParallelGroup().addGroup(
                                        contentPanelLayout.createSequentialGroup().addContainerGap().addComponent(lblLevel)
                                ).addComponent(cmbLevel, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                        ).addGap(21, 21, 21).addGroup(
                                contentPanelLayout.createParallelGroup().addComponent(lblStartNo).addComponent(txtStartNo, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                        ).addGap(18, 18, 18).addGroup(
                                contentPanelLayout.createParallelGroup().addComponent(lblEndNo).addComponent(txtEndNo, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                        ).addGap(18, 18, 18).addGroup(
                                contentPanelLayout.createParallelGroup().addComponent(lblStartAmount).addComponent(txtStartAmount, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                        ).addGap(18, 18, 18).addGroup(
                                contentPanelLayout.createParallelGroup().addComponent(lblStartIntegral).addComponent(txtStartIntegral, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                        ).addGap(18,18,18).addGroup(
                                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblEffectiveTime).addComponent(txtEffectiveTime, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).addComponent(ckbPermanent)
                        )
                )
        );
        return contentPanel;
    }

    /**
     * Any mouse press on the field opens a number keypad whose title is the given prompt, and the
     * typed value replaces the field text.
     */
    private void bindNumberKeyPad(JTextField field,String title){
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // invokeLater queues the keypad after the current mouse event finishes. A null or
                // empty result leaves the old text, so closing the keypad without input keeps the
                // earlier value.
                SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(title, text -> {
                    if (null != text && !text.isEmpty()) {
                        field.setText(text);
                    }
                    // The callback returns Boolean.TRUE for every input, whether or not the field
                    // was changed.
                    return Boolean.TRUE;
                }));
            }
        });
    }

    /**
     * The defaults are set after sizing: balance and points start at "0" and the card is permanent
     * by default.
     */
    @Override
    public void pack() {
        super.pack();
        txtStartNo.requestFocusInWindow();
        txtStartAmount.setText("0");
        txtStartIntegral.setText("0");
        // This matches the picker's disabled state from contentPanel, so the state is the same
        // whether or not the item listener below is already attached.
        ckbPermanent.setSelected(true);
    }

    @Override
    public void bindListener() {
        // Clearing the checkbox enables the date picker and checking it disables it again; the
        // picker's date is not cleared either way.
        ckbPermanent.addItemListener(e -> txtEffectiveTime.setEnabled(!ckbPermanent.isSelected()));
        // Only emptiness of the two card numbers is checked here; the order of the range, number
        // format and amount or points text are left to the Utils parsers and the server.
        btnConfirm.addActionListener(e -> {
            String endNo = txtEndNo.getText();
            String startNo = txtStartNo.getText();
            if(Utils.isEmpty(startNo)){
               MessageDialog.show("起始卡号不能为空");
               return;
            }
            if (Utils.isEmpty(endNo)){
                MessageDialog.show("结束卡号不能为空");
                return;
            }
            Integer levelId = cmbLevel.getSelectedItem().getIntValue();
            // A selected checkbox is sent as Utils.ZERO and a cleared one as Utils.ONE.
            Integer isPermanented = ckbPermanent.isSelected()?Utils.ZERO:Utils.ONE;
            // The date is read whatever the checkbox state, so a date left in the picker is still
            // sent as validityTime when the card is permanent.
            LocalDate localDate = txtEffectiveTime.getDate();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("startNo",startNo);
            jsonObject.put("endNo",endNo);
            jsonObject.put("levelId",levelId);
            jsonObject.put("startAmount",Utils.parseBigDecimal(txtStartAmount.getText()));
            jsonObject.put("startIntegral",Utils.parseInteger(txtStartIntegral.getText()));
            if(null!=localDate){
                // The pattern writes a four-digit year, then the month and day as two digits each,
                // joined by hyphens.
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                String format = localDate.format(dateTimeFormatter);
                jsonObject.put("validityTime",format);
            }
            jsonObject.put("isPermanented",isPermanented);
            // The call returns its JSON result directly, so this action listener, and with it the
            // event dispatch thread, waits for the reply before reading code, message and data.
            JSONObject memberBatchCard = MemberSynchronized.memberBatchCard(jsonObject);
            Integer returnCode = memberBatchCard.getInteger("code");
            // The dialog closes only on code ZERO; any other code leaves it open with the entered
            // values and shows the server message.
            if(Utils.ZERO.equals(returnCode)){
                // A non-empty data array lists the card numbers reported as duplicates. For data
                // ["1001","1002"] the text becomes the server message, then
                // ",其中["1001","1002"]卡号重复".
                JSONArray data = memberBatchCard.getJSONArray("data");
                if(Utils.isNotEmpty(data)){
                    ConfirmDialog.show("卡号冲突提示",String.format("%s,其中%s卡号重复",memberBatchCard.getString("message"),JSON.toJSONString(data)));
                }else {
                    MessageDialog.show(memberBatchCard.getString("message"));
                }
                // The dialog is disposed on code ZERO even when duplicates were reported, so the
                // entered range is not kept for another attempt.
                dispose();
            }else {
                MessageDialog.show(memberBatchCard.getString("message"));
            }
        });
    }
}
