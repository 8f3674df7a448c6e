/*
 * Collects a postponement for an item that has a validity period. loadDialog stores the valid
 * days, the current expiry text and the creation time in static fields, builds the dialog, and
 * returns whatever JSON the confirm handler left in the static returnObject. contentPanel reads
 * those statics to fill the read-only labels. Every edit of the day count and every click on
 * either basis option calls changeTime, which writes the new date into lblTxtPostponeTime. The
 * confirm handler checks the day count and then packages the raw day text, that label's text and
 * the remark, so the date the user sees is the date the caller receives. All inputs live in
 * statics, so each loadDialog call overwrites the values left by the one before it.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * 延期
 */
public class PostponeProjectDialog extends JBaseDialog {

    private JScrollPane jScrollPane1;
    private JLabel lblTxtExpirationTime;
    private JLabel lblTxtPostponeTime;
    private JLabel lblTxtValidTime;
    private JRadioButton radBtnCreate;
    private JRadioButton radBtnNow;
    private JTextArea ttaRemark;
    private JTextField txtPostponeDay;

    /**
     * Result handed back by loadDialog. It stays null unless confirm passes validation, so a null
     * return means no postponement was accepted.
     */
    private static JSONObject returnObject;
    /**
     * Inputs for the dialog being built. They are static because contentPanel and changeTime read
     * them during and after construction, and loadDialog must set them before the constructor
     * runs.
     */
    private static Integer validDay;
    private static String expiredDay;
    private static Date createTime;

    /**
     * Sets the inputs and clears returnObject so an earlier result cannot leak into this call. It
     * then builds the dialog and returns returnObject as it stands when the constructor returns,
     * so a non-null result needs the confirm handler to have run before that point. validDay must
     * not be null, because contentPanel calls toString on it.
     */
    public static JSONObject loadDialog(String title, Integer validDay, String expiredDay, Date createTime){
        PostponeProjectDialog.validDay = validDay;
        PostponeProjectDialog.expiredDay = expiredDay;
        PostponeProjectDialog.createTime = createTime;
        returnObject = null;
        new PostponeProjectDialog(title);
        return returnObject;
    }

    protected PostponeProjectDialog(String title){
        super(title);
        initComponents();
    }

    /**
     * 释放资源
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * 主面板
     */
    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel lblValidTime = new JLabel();
        lblTxtValidTime = new JLabel();
        JLabel lblExpirationTime = new JLabel();
        lblTxtExpirationTime = new JLabel();
        JLabel lblType = new JLabel();
        radBtnNow = new JRadioButton();
        radBtnCreate = new JRadioButton();
        JLabel lblPostponeDay = new JLabel();
        txtPostponeDay = new JTextField();
        JLabel lblPostponeTime = new JLabel();
        lblTxtPostponeTime = new JLabel();
        JLabel lblRemark = new JLabel();
        jScrollPane1 = new JScrollPane();
        ttaRemark = new JTextArea();

        //---- lblValidTime ----
        lblValidTime.setFont(FontConfig.memberRegistrationPageFont);
        lblValidTime.setText("有效时间");

        //---- lblTxtValidTime ----
        lblTxtValidTime.setFont(FontConfig.memberRegistrationPageFont);
        // Shows the day count with the days suffix, e.g. 30 becomes "30天".
        lblTxtValidTime.setText(validDay.toString().concat("天"));

        //---- lblExpirationTime ----
        lblExpirationTime.setFont(FontConfig.memberRegistrationPageFont);
        lblExpirationTime.setText("过期时间");

        //---- lblTxtExpirationTime ----
        lblTxtExpirationTime.setFont(FontConfig.memberRegistrationPageFont);
        lblTxtExpirationTime.setText(expiredDay);

        //---- lblType ----
        lblType.setFont(FontConfig.memberRegistrationPageFont);
        lblType.setText("延期类型");

        //---- radBtnNow ----
        radBtnNow.setFont(FontConfig.memberRegistrationPageFont);
        radBtnNow.setText("当前时间计算");
        // Current time is the default basis, so changeTime uses the now branch until the user
        // picks the creation-time option.
        radBtnNow.setSelected(true);

        //---- radBtnCreate ----
        radBtnCreate.setFont(FontConfig.memberRegistrationPageFont);
        radBtnCreate.setText("创建时间计算");

        // The group makes the two options mutually exclusive, which lets changeTime test only
        // radBtnNow.
        ButtonGroup group = new ButtonGroup();
        group.add(radBtnNow);
        group.add(radBtnCreate);

        // Both options recompute, so switching the basis refreshes the postponed date using the
        // day count already entered.
        radBtnNow.addActionListener(e->{
            changeTime();
        });

        radBtnCreate.addActionListener(e->{
            changeTime();
        });

        //---- lblPostponeDay ----
        lblPostponeDay.setFont(FontConfig.memberRegistrationPageFont);
        lblPostponeDay.setText("延期天数");

        //---- txtPostponeDay ----
        txtPostponeDay.setFont(FontConfig.basicFont);
        // This is set before the document listener is attached, so the initial 0 does not trigger
        // changeTime. lblTxtPostponeTime keeps showing the old expiry until the user edits the
        // field or switches the basis.
        txtPostponeDay.setText("0");

        JNumberSmallDialog.bindListenerForSelectAll(txtPostponeDay,false);
        // Every change to the day text recomputes the postponed date, which keeps
        // lblTxtPostponeTime in step with what confirm will read.
        txtPostponeDay.getDocument().addDocumentListener(new DocumentListener(){

            @Override
            public void changeValue(DocumentEvent e) {
                changeTime();
            }
        });

        //---- lblPostponeTime ----
        lblPostponeTime.setFont(FontConfig.memberRegistrationPageFont);
        lblPostponeTime.setText("延后时间");

        //---- lblTxtPostponeTime ----
        lblTxtPostponeTime.setFont(FontConfig.memberRegistrationPageFont);
        // Starts as the current expiry text; changeTime overwrites it with a yyyy-MM-dd date.
        lblTxtPostponeTime.setText(expiredDay);

        //---- lblRemark ----
        lblRemark.setFont(FontConfig.memberRegistrationPageFont);
        lblRemark.setText("延期备注");

        //======== jScrollPane1 ========
        ttaRemark.setColumns(20);
        ttaRemark.setFont(FontConfig.basicFont);
        ttaRemark.setRows(5);
        ttaRemark.setLineWrap(true);
        ttaRemark.setWrapStyleWord(true);
        jScrollPane1.setViewportView(ttaRemark);


        // Empty text shows a prompt, and a parsed value of zero or less shows a rejection; in both
        // cases the dialog stays open. Otherwise the handler stores the raw day text (not the
        // parsed number), the displayed postponed date and the remark, then disposes the dialog.
        // For example, "7" gives postponeDay "7" and postponeTime set to the date shown.
        btnConfirm.addActionListener(e->{
            String postponeDayText = txtPostponeDay.getText();
            if (Utils.isNotEmpty(postponeDayText)){
                Integer postponeDays = Utils.parseInteger(postponeDayText);
                if (postponeDays <= 0){
                    MessageDialog.show("延期时间不符合条件");
                    return;
                }
                // Taken from the label rather than recomputed, so the caller gets exactly the date
                // the user last saw.
                String postponeTimeText = lblTxtPostponeTime.getText();
                String text = ttaRemark.getText();
                returnObject = new JSONObject();
                returnObject.put("postponeDay",postponeDayText);
                returnObject.put("postponeTime",postponeTimeText);
                returnObject.put("remark",text);
                dispose();
            }else{
                MessageDialog.show("请输入延期时间");
            }
        });

        // Horizontally, the day field, postponed date and remark each get their own row. The top
        // two rows split into a left column (valid time, now option) and a right column 39 px
        // further on (expiry, create option).
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup()
                .addGroup(contentPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                            .addComponent(lblPostponeDay)
                            .addGap(18, 18, 18)
                            .addComponent(txtPostponeDay, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                        .addGroup(contentPanelLayout.createSequentialGroup()
                            .addGroup(contentPanelLayout.createParallelGroup()
                                .addComponent(lblPostponeTime)
                                .addComponent(lblRemark))
                            .addGap(18, 18, 18)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                .addComponent(lblTxtPostponeTime)
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(contentPanelLayout.createSequentialGroup()
                            .addGroup(contentPanelLayout.createParallelGroup()
                                .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addComponent(lblValidTime)
                                    .addGap(18, 18, 18)
                                    .addComponent(lblTxtValidTime))
                                .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addComponent(lblType)
                                    .addGap(18, 18, 18)
                                    .addComponent(radBtnNow)))
                            .addGap(39, 39, 39)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                .addComponent(radBtnCreate)
                                .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addComponent(lblExpirationTime)
                                    .addGap(18, 18, 18)
                                    .addComponent(lblTxtExpirationTime)))))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical order is valid/expiry, basis options, day count, postponed date, remark. A
        // stretchable gap under the remark label means only the scroll pane grows in height.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup()
                .addGroup(contentPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblValidTime)
                        .addComponent(lblTxtValidTime)
                        .addComponent(lblExpirationTime)
                        .addComponent(lblTxtExpirationTime))
                    .addGap(18, 18, 18)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblType)
                        .addComponent(radBtnNow)
                        .addComponent(radBtnCreate))
                    .addGap(18, 18, 18)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblPostponeDay)
                        .addComponent(txtPostponeDay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblPostponeTime)
                        .addComponent(lblTxtPostponeTime))
                    .addGap(18, 18, 18)
                    .addGroup(contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                            .addComponent(lblRemark)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jScrollPane1))
                    .addContainerGap())
        );
        return contentPanel;
    }

    /**
     * Recomputes the postponed date from the day text and the selected basis; empty text leaves
     * the label unchanged. The now option passes only the day count to dateAdd. The create option
     * passes a copy of createTime plus the day count to dayAdd. The result is formatted as
     * yyyy-MM-dd.
     */
    private void changeTime(){
        String postponeDayText = txtPostponeDay.getText();
        if (Utils.isNotEmpty(postponeDayText)){
            Integer day = Utils.parseInteger(postponeDayText);
            Date dateAdd = null;
            if (radBtnNow.isSelected()){
                dateAdd = DateUtils.dateAdd(day);
            }else{
                // Builds a new Date from createTime's millis, so dayAdd works on a copy and never
                // receives the shared static createTime itself.
                long time = createTime.getTime();
                Date date = new Date(time);
                dateAdd = DateUtils.dayAdd(date,day);
            }
            lblTxtPostponeTime.setText(DateUtils.dateToDateStr(dateAdd,"yyyy-MM-dd"));
        }
    }
}
