/*
 * Builds the data-clearing dialog: the user picks a shop, a begin and end date and time, and any
 * of nine checkbox operations (plus a modifier that widens commodity clearing), then confirms.
 * contentPanel creates and lays out every widget and stores them in fields. bindListener's confirm
 * handler reads those same fields, so it only works after contentPanel has run. The handler checks
 * the time and date input and requires at least one operation. It then asks for confirmation,
 * looks up the merchant's mobile number and passes a phone check. Each selected operation runs
 * through the GetSqlite services, writes an operation-log entry and adds a line to a summary shown
 * at the end.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JTimePicker;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * The dialog is split into three checkbox groups (file, initialisation, record) under a shared
 * shop and time-range header. One confirm handler turns the ticked boxes into service calls.
 */
public class ClearDataDialog extends JBaseDialog {
    /**
     * Passed to the base dialog constructor as the window title.
     */
    private static final String title="清除数据";
    /**
     * Container panels for the three checkbox groups. Each has its own GroupLayout and is given a
     * fixed height of 125 in the outer vertical layout.
     */
    private JPanel panelFile;
    private JPanel panelInit;
    private JPanel panelRecord;
    /**
     * Created, styled and placed in the layout, but hidden at the end of contentPanel. No listener
     * is attached to them here.
     */
    private JToggleButton toggleBtnFile;
    private JToggleButton toggleBtnInit;
    private JToggleButton toggleBtnRecord;
    /**
     * Each option carries a shop name as its text and the shop id as its int value. The handler
     * reads the id for every shop-scoped service call and the text for log entries and the
     * confirmation message.
     */
    private JComboBox<JOption> cmbShop;
    /**
     * Date part of the clearing window. The handler rejects a null date from either picker before
     * building the range strings.
     */
    private JDatePicker txtBeginDate;
    private JDatePicker txtEndDate;
    /**
     * Time part of the window as "HH:mm" text. The handler appends ":00" to the begin time and
     * ":59" to the end time.
     */
    private JTimePicker txtBeginTime;
    private JTimePicker txtEndTime;
    /**
     * Selecting this runs the commodity clear. It is the only clear call that takes no shop id,
     * only the time range.
     */
    private JCheckBox ckbCommodity;
    /**
     * Not an operation on its own: it is left out of the "nothing selected" check. It only
     * switches the commodity clear and its log text to the clear-all variant when ckbCommodity is
     * also ticked.
     */
    private JCheckBox ckbCommodityAll;
    /**
     * Employee and member file clears, both scoped to the selected shop and the time window.
     */
    private JCheckBox ckbEmployee;
    private JCheckBox ckbMember;
    /**
     * Initialisation operations: they take only the shop id and ignore the time window.
     */
    private JCheckBox ckbMemberBalance;
    private JCheckBox ckbIntegral;
    private JCheckBox ckbGoodsStock;
    /**
     * Record operations, each scoped to shop id plus time window. They run in the order business,
     * member consumption, then bill, which is not the on-screen order.
     */
    private JCheckBox ckbBusinessRecord;
    private JCheckBox ckbBillRecord;
    private JCheckBox ckbMemberRecord;

    /**
     * The constructor does all the work, and the created instance is not kept by this method.
     */
    public static void loadDialog(){
        new ClearDataDialog();
    }

    /**
     * The base constructor receives the title before initComponents runs. The fields stay null
     * until contentPanel has built them.
     */
    protected ClearDataDialog() {
        super(title);
        initComponents();
    }

    /**
     * Creates every widget first, then styles each one, then builds four GroupLayouts (three inner
     * panels and the outer content panel). The inner panels are finished before the outer layout
     * adds them. It also loads the shop list, presets the shop, dates and times, and hides the
     * three toggle buttons.
     */
    @Override
    protected Component contentPanel() {
        JPanel panelContent = new JPanel();
        JLabel lblFile = new JLabel();
        JLabel lblInit = new JLabel();
        JLabel lblRecord = new JLabel();
        toggleBtnFile = new JToggleButton();
        toggleBtnInit = new JToggleButton();
        toggleBtnRecord = new JToggleButton();
        panelFile = new JPanel();
        ckbCommodity = new JCheckBox();
        ckbCommodityAll = new JCheckBox();
        ckbEmployee = new JCheckBox();
        ckbMember = new JCheckBox();
        panelInit = new JPanel();
        ckbMemberBalance = new JCheckBox();
        ckbIntegral = new JCheckBox();
        ckbGoodsStock = new JCheckBox();
        panelRecord = new JPanel();
        ckbBusinessRecord = new JCheckBox();
        ckbBillRecord = new JCheckBox();
        ckbMemberRecord = new JCheckBox();
        JLabel lblShop = new JLabel();
        cmbShop = new JComboBox<>();
        JLabel lblBeginTime = new JLabel();
        JLabel lblEndTime = new JLabel();
        txtBeginDate = new JDatePicker();
        txtEndDate = new JDatePicker();
        // Both time pickers get their own settings object from the same factory call.
        txtBeginTime = new JTimePicker(Common.createTimePickerSettings());
        txtEndTime = new JTimePicker(Common.createTimePickerSettings());
        JLabel lblInitRemark = new JLabel();

        //---- lblFile ----
        lblFile.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 22));
        lblFile.setForeground(ColorConfig.buttonSelectedColor);
        lblFile.setText("\u6863\u6848\u6570\u636e");

        //---- lblInit ----
        lblInit.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 22));
        lblInit.setForeground(ColorConfig.buttonSelectedColor);
        lblInit.setText("\u521d\u59cb\u5316\u6570\u636e");

        //---- lblRecord ----
        lblRecord.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 22));
        lblRecord.setForeground(ColorConfig.buttonSelectedColor);
        lblRecord.setText("\u6d41\u6c34\u6570\u636e");

        //---- toggleBtnFile ----
        toggleBtnFile.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));

        //---- toggleBtnInit ----
        toggleBtnInit.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));

        //---- toggleBtnRecord ----
        toggleBtnRecord.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));

        //======== panelFile ========
        {

            //---- ckbCommodity ----
            ckbCommodity.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
            ckbCommodity.setText("\u5546\u54c1\u6863\u6848");

            //---- ckbCommodityAll ----
            ckbCommodityAll.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
            ckbCommodityAll.setText("\u5168\u90e8\u6e05\u9664");

            //---- ckbEmployee ----
            ckbEmployee.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
            ckbEmployee.setText("\u5458\u5de5\u6863\u6848");

            //---- ckbMember ----
            ckbMember.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
            ckbMember.setText("\u4f1a\u5458\u6863\u6848");

            // Horizontally all three checkbox rows are indented 24 pixels. ckbCommodity and
            // ckbCommodityAll share the first row, 18 pixels apart, so the modifier sits beside
            // the box it modifies.
            GroupLayout panelFileLayout = new GroupLayout(panelFile);
            panelFile.setLayout(panelFileLayout);
            panelFileLayout.setHorizontalGroup(
                panelFileLayout.createParallelGroup()
                    .addGroup(panelFileLayout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addGroup(panelFileLayout.createParallelGroup()
                            .addGroup(panelFileLayout.createSequentialGroup()
                                .addComponent(ckbCommodity)
                                .addGap(18, 18, 18)
                                .addComponent(ckbCommodityAll))
                            .addComponent(ckbMember)
                            .addComponent(ckbEmployee))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            // The first row is baseline-aligned so the two commodity boxes line up. The following
            // rows are stacked with fixed 10-pixel gaps and a stretchable gap at the bottom.
            panelFileLayout.setVerticalGroup(
                panelFileLayout.createParallelGroup()
                    .addGroup(panelFileLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelFileLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(ckbCommodity)
                            .addComponent(ckbCommodityAll))
                        .addGap(10, 10, 10)
                        .addComponent(ckbEmployee)
                        .addGap(10, 10, 10)
                        .addComponent(ckbMember)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }

        //---- lblInitRemark ----
        lblInitRemark.setFont(FontConfig.basicFont);
        // This note is placed right after toggleBtnInit in the horizontal layout and in the same
        // parallel group vertically, so it appears beside the initialisation heading.
        lblInitRemark.setText("\uff08\u53ea\u4e0e\u95e8\u5e97\u6709\u5173\uff0c\u6570\u503c\u5f52\u96f6\uff09");

        //======== panelInit ========
        {

            //---- ckbMemberBalance ----
            ckbMemberBalance.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
            ckbMemberBalance.setText("\u4f1a\u5458\u4f59\u989d\u521d\u59cb\u5316");

            //---- ckbIntegral ----
            ckbIntegral.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
            ckbIntegral.setText("\u4f1a\u5458\u79ef\u5206\u521d\u59cb\u5316");

            //---- ckbGoodsStock ----
            ckbGoodsStock.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
            ckbGoodsStock.setText("\u5546\u54c1\u5e93\u5b58\u521d\u59cb\u5316");

            // Same 24-pixel indent and 10-pixel stacking as the file panel, with member balance,
            // member integral and goods stock from top to bottom.
            GroupLayout panelInitLayout = new GroupLayout(panelInit);
            panelInit.setLayout(panelInitLayout);
            panelInitLayout.setHorizontalGroup(
                panelInitLayout.createParallelGroup()
                    .addGroup(panelInitLayout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addGroup(panelInitLayout.createParallelGroup()
                            .addComponent(ckbGoodsStock)
                            .addComponent(ckbIntegral)
                            .addComponent(ckbMemberBalance))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            panelInitLayout.setVerticalGroup(
                panelInitLayout.createParallelGroup()
                    .addGroup(panelInitLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(ckbMemberBalance)
                        .addGap(10, 10, 10)
                        .addComponent(ckbIntegral)
                        .addGap(10, 10, 10)
                        .addComponent(ckbGoodsStock)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }

        //---- ckbBusinessRecord ----
        ckbBusinessRecord.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
        ckbBusinessRecord.setText("\u8425\u4e1a\u6d41\u6c34\u8bb0\u5f55");

        //---- ckbBillRecord ----
        ckbBillRecord.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
        ckbBillRecord.setText("\u5355\u636e\u505a\u5355\u8bb0\u5f55");

        //---- ckbMemberRecord ----
        ckbMemberRecord.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
        ckbMemberRecord.setText("\u4f1a\u5458\u6d88\u8d39\u8bb0\u5f55");

        // Top-to-bottom display order is business, bill, member consumption. The confirm handler
        // processes bill records last.
        GroupLayout panelRecordLayout = new GroupLayout(panelRecord);
        panelRecord.setLayout(panelRecordLayout);
        panelRecordLayout.setHorizontalGroup(
            panelRecordLayout.createParallelGroup()
                .addGroup(panelRecordLayout.createSequentialGroup()
                    .addGap(24, 24, 24)
                    .addGroup(panelRecordLayout.createParallelGroup()
                        .addComponent(ckbMemberRecord)
                        .addComponent(ckbBillRecord)
                        .addComponent(ckbBusinessRecord))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panelRecordLayout.setVerticalGroup(
            panelRecordLayout.createParallelGroup()
                .addGroup(panelRecordLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(ckbBusinessRecord)
                    .addGap(10, 10, 10)
                    .addComponent(ckbBillRecord)
                    .addGap(10, 10, 10)
                    .addComponent(ckbMemberRecord)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        //---- lblShop ----
        lblShop.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
        lblShop.setText("\u6570\u636e\u95e8\u5e97");

        //---- cmbShop ----
        cmbShop.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
        // Every shop returned becomes one combo option. The combo offers exactly what this call
        // returns when the dialog opens, with no refresh afterwards.
        List<ShopEntity> allShop = ShopSynchronized.getAllShop();
        JOption[] jOptions = allShop.stream().map(s -> new JOption(s.getName(), s.getId()))
                .toArray(JOption[]::new);
        cmbShop.setModel(jOptions);
        // Preselects by the session shop's name, so the dialog opens on the current shop when its
        // name matches an option.
        cmbShop.setSelectedItem(Session.currentSession().getShopEntity().getName());

        //---- lblBeginTime ----
        lblBeginTime.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 18));
        lblBeginTime.setText("\u5f00\u59cb\u65f6\u95f4");

        //---- txtBeginDate ----
        txtBeginDate.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 14));
        // Both date pickers start at today's date.
        txtBeginDate.setDates(new Date());

        //---- lblEndTime ----
        lblEndTime.setFont(new Font("宋体", Font.PLAIN, 18));
        lblEndTime.setText("\u7ed3\u675f\u65f6\u95f4");

        //---- txtEndDate ----
        txtEndDate.setFont(new java.awt.Font("\u5b8b\u4f53", Font.PLAIN, 14));
        // Together with the times set just below (00:00 and 23:59), the initial window covers the
        // whole current day. Traced through the handler, that gives "yyyy-MM-dd 00:00:00" to
        // "yyyy-MM-dd 23:59:59".
        txtEndDate.setDates(new Date());

        //---- txtBeginTime ----
        txtBeginTime.setText("00:00");

        //---- txtEndTime ----
        txtEndTime.setText("23:59");

        // The outer layout stacks the header rows (shop, begin, end) above the three
        // heading-plus-panel pairs.
        GroupLayout panelContentLayout = new GroupLayout(panelContent);
        panelContent.setLayout(panelContentLayout);
        // In addComponent calls, -2 is GroupLayout.PREFERRED_SIZE. For example (cmbShop, -2, 240,
        // -2) pins the combo width at 240, and (txtBeginDate, -2, 180, -2) pins the date pickers
        // at 180. The group holding the three headings is non-resizable (the false flag), and the
        // 237-pixel trailing container gap keeps it to the left.
        panelContentLayout.setHorizontalGroup(
                panelContentLayout.createParallelGroup()
                        .addGroup(panelContentLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelContentLayout.createParallelGroup()
                                        .addComponent(panelFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                                .addComponent(lblRecord)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(toggleBtnRecord))
                                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                                .addComponent(lblInit)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(toggleBtnInit)
                                                                .addComponent(lblInitRemark))
                                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                                .addComponent(lblFile)
                                                                .addGap(69, 69, 69)
                                                                .addComponent(toggleBtnFile)))
                                                .addContainerGap(237, Short.MAX_VALUE))
                                        .addComponent(panelInit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(panelRecord, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                .addGroup(panelContentLayout.createParallelGroup()
                                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                                .addComponent(lblShop)
                                                                .addGap(10, 10, 10)
                                                                .addComponent(cmbShop, -2, 240, -2))
                                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                                .addComponent(lblBeginTime)
                                                                .addGap(10, 10, 10)
                                                                .addComponent(txtBeginDate, -2, 180, -2)
                                                                .addGap(10, 10, 10)
                                                                .addComponent(txtBeginTime, -2, 120, -2))
                                                        .addGroup(panelContentLayout.createSequentialGroup()
                                                                .addComponent(lblEndTime)
                                                                .addGap(10, 10, 10)
                                                                .addComponent(txtEndDate, -2, 180, -2)
                                                                .addGap(10, 10, 10)
                                                                .addComponent(txtEndTime, -2, 120, -2)))
                                                .addGap(0, 20, Short.MAX_VALUE))))
        );
        // Vertically the order is shop row, begin row, end row, then file heading and panel, init
        // heading and panel, record heading and panel. Date and time pickers are pinned to 30
        // pixels tall and each inner panel to 125. The whole group is trailing-aligned with no
        // bottom gap.
        panelContentLayout.setVerticalGroup(
            panelContentLayout.createParallelGroup()
                .addGroup(GroupLayout.Alignment.TRAILING, panelContentLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblShop)
                        .addComponent(cmbShop, -2, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblBeginTime)
                        .addComponent(txtBeginDate, -2, 30, -2)
                        .addComponent(txtBeginTime, -2, 30, -2))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblEndTime)
                        .addComponent(txtEndDate, -2, 30, -2)
                        .addComponent(txtEndTime, -2, 30, -2))
                    .addGap(10, 10, 10)
                    .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblFile)
                        .addComponent(toggleBtnFile))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(panelFile, -2, 125, -2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblInit)
                        .addComponent(toggleBtnInit)
                        .addComponent(lblInitRemark))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(panelInit, -2, 125, -2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(panelContentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblRecord)
                        .addComponent(toggleBtnRecord))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(panelRecord, -2, 125, -2)
                    .addGap(0, 0, 0))
        );

        // Hidden after the layout is built. GroupLayout ignores invisible components by default,
        // so these buttons take no space.
        toggleBtnInit.setVisible(false);
        toggleBtnFile.setVisible(false);
        toggleBtnRecord.setVisible(false);
        return panelContent;
    }

    /**
     * Registers the confirm action. It depends on contentPanel having filled the widget fields,
     * because every step reads them directly.
     */
    @Override
    protected void bindListener() {
        // Keeps whatever listeners the base dialog binds, then adds the confirm action on its
        // inherited btnConfirm.
        super.bindListener();
        // Flow: validate times, validate dates, build range strings, require an operation, show a
        // confirmation, fetch the merchant mobile, resolve the authorizing user, pass the phone
        // check, then run each ticked operation in a fixed order. Every early exit shows a message
        // and leaves the dialog open.
        btnConfirm.addActionListener(e -> {
            // Read before any validation. The same id is used for every shop-scoped call even
            // though the combo stays editable until confirmation.
            Integer shopId = cmbShop.getSelectedItem().getIntValue();
            //时间校验
            Integer validateCode = Common.timeValidate(txtBeginTime.getText(), txtEndTime.getText());
            // Only negative codes are treated as errors. Non-negative results fall through to the
            // date checks.
            if(validateCode<0){
                // Indexed by the absolute error code, so slot 0 is an unused placeholder. For
                // example, code -3 shows messageText[3]. The lookup relies on timeValidate never
                // returning a code below -5.
                String[] messageText={"","开始时间不能为空","结束时间不能为空","开始时间格式不正确","结束时间格式不正确","开始时间必须大于结束时间"};
                MessageDialog.show(messageText[Math.abs(validateCode)]);
                return;
            }
            // Both dates are fetched before checking, and validateCode is reused for the date
            // errors.
            Date beginDate = this.txtBeginDate.getDates();
            Date endDate = this.txtEndDate.getDates();
            // A missing begin date wins: the end date is checked only while validateCode is still
            // 0. With both dates null the code stays -1.
            if(beginDate==null){
                validateCode=-1;
            }
            if(validateCode==0 && endDate==null){
                validateCode=-2;
            }
            // The date messages use their own table with the same abs-index scheme. Here only -1
            // and -2 are produced.
            if(validateCode<0){
                // The date lookup works the same way: code -2 shows messageText[2], the end-date
                // message.
                String[] messageText={"","开始日期不能为空","结束日期不能为空","开始日期必须大于结束日期"};
                MessageDialog.show(messageText[Math.abs(validateCode)]);
                return;
            }
            //获取清空的日期范围
            String beginTime = DateUtils.dateToDateStr(beginDate, "yyyy-MM-dd")
                    .concat(" ").concat(txtBeginTime.getText()).concat(":00");
            // Builds full timestamps with seconds: a begin time of "08:30" becomes "yyyy-MM-dd
            // 08:30:00", and an end time of "23:59" becomes "yyyy-MM-dd 23:59:59". The :59 makes
            // the end minute inclusive.
            String endTime = DateUtils.dateToDateStr(endDate, "yyyy-MM-dd")
                    .concat(" ").concat(txtEndTime.getText()).concat(":59");
            //判断哪个CheckBox被选中
            if (!ckbBillRecord.isSelected() && !ckbMemberRecord.isSelected() && !ckbMember.isSelected() &&
                    !ckbBusinessRecord.isSelected() && !ckbGoodsStock.isSelected() &&
                    !ckbIntegral.isSelected() && !ckbMemberBalance.isSelected() && !ckbEmployee.isSelected() && !ckbCommodity.isSelected()) {
                // Shown when none of the nine operation boxes is ticked. Ticking only
                // ckbCommodityAll still lands here.
                MessageDialog.show(MessageConstant.MSG_SELECT_CLEAR_OBJECT);
                return;
            } else {
                // Collects a space-separated list of the chosen operations for the confirmation
                // text, in the same order the operations later run, except that bill comes before
                // member consumption here.
                StringBuilder stringBuilder = new StringBuilder();
                // The commodity line switches to its clear-all wording only when both the
                // commodity box and its modifier are ticked.
                if(ckbCommodity.isSelected()){
                    if(ckbCommodityAll.isSelected()){
                        stringBuilder.append(" 删除全部商品");
                    }else{
                        stringBuilder.append(" 删除商品");
                    }
                }
                if (ckbEmployee.isSelected()) {
                    stringBuilder.append(" 删除员工");
                }
                if (ckbMember.isSelected()) {
                    stringBuilder.append(" 删除会员");
                }
                if (ckbMemberBalance.isSelected()) {
                    stringBuilder.append(" 初始化会员余额");
                }
                if (ckbIntegral.isSelected()) {
                    stringBuilder.append(" 初始化会员积分");
                }
                if (ckbGoodsStock.isSelected()) {
                    stringBuilder.append(" 初始化库存数量");
                }
                if (ckbBusinessRecord.isSelected()) {
                    stringBuilder.append(" 清除营业数据");
                }
                if (ckbBillRecord.isSelected()) {
                    stringBuilder.append(" 清除单据数据");
                }
                if (ckbMemberRecord.isSelected()) {
                    stringBuilder.append(" 清除会员消费数据");
                }
                // The range in the confirmation drops the last three characters of each timestamp
                // (the appended seconds) and joins the two with "-". For example, "yyyy-MM-dd
                // 08:30:00" and "yyyy-MM-dd 23:59:59" show as "yyyy-MM-dd 08:30-yyyy-MM-dd 23:59".
                // A false result ends the handler silently.
                boolean show = ConfirmDialog.show("<html><p>门店：" + this.cmbShop.getSelectedItem().getText() + "</p></br>"
                        + "<p>时间：" + beginTime.substring(0, beginTime.length() - 3).concat("-").concat(endTime.substring(0, endTime.length() - 3)) + "</p></br>"
                        + "<p>内容：" + stringBuilder.toString() + "</p></html>");

                // Holds the phone-check result. Nothing is cleared unless it is true.
                boolean index;
                if (show) {
                    // The merchant record supplies the mobile number used both to find the
                    // authorizing local user and for the phone check.
                    JSONObject merchantMsg = ShopSynchronized.findMerchantMsg();
                    String returnCode = merchantMsg.getString("returnCode");
                    // Any returnCode other than "ok" shows the merchant-message failure and clears
                    // nothing.
                    if ("ok".equals(returnCode)) {
                        // Assumes a "data" object with a "mobile" key whenever returnCode is "ok".
                        String phone = merchantMsg.getJSONObject("data").getString("mobile");
                        User user = new User();
                        user.setMobile(phone);
                        // The user service is queried with a User whose only set field is the
                        // mobile. An empty result stops the handler before the phone check.
                        List<User> userList = GetSqlite.getInstance().getUserService().select(user);
                        if(Utils.isEmpty(userList)){
                            MessageDialog.show("注册用户已经删除或不存在，请咨询服务商");
                            return;
                        }
                        // If several users share the mobile, the first one in the list is taken.
                        // Its id is recorded as the authorizing employee in every log entry below.
                        Integer authorizationEmployeeId = userList.get(0).getId().intValue();
                        // The second argument is Utils.ONE. If the check returns false the handler
                        // ends without clearing or closing the dialog.
                        index = PhoneCheckDialog.loadDialog(phone, Utils.ONE);
                        // Gathers one HTML paragraph per attempted operation, success or failure,
                        // for the final summary.
                        StringBuilder returnMsg = new StringBuilder();
                        if (index) {
                            // All operations share one try block. An exception in one skips the
                            // remaining ones, but the summary still shows the lines gathered so
                            // far and the dialog still closes.
                            try {
                                if(ckbCommodity.isSelected()){
                                    // The clear-all flag goes straight to the service. The time
                                    // range is passed in either case, but the log text below
                                    // mentions the range only when clear-all is off.
                                    JSONObject jsonObject =GetSqlite.getInstance().getCommodityService().clearCommodity(beginTime,endTime,ckbCommodityAll.isSelected());
                                    String code = jsonObject.getString("returnCode");
                                    if("ok".equals(code)){
                                        // Each successful operation writes a log entry with the
                                        // same leading argument 2, the session user as operator,
                                        // the authorizing employee, and a description built from
                                        // the range and shop name. Failed operations write no log
                                        // entry.
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"清除-商品档案",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,ckbCommodityAll.isSelected()?"清除全部商品": String.format("清除从%s到%s 创建的商品",beginTime,endTime));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_COMMODITY_CLEAR_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_COMMODITY_CLEAR_FALSE).append("</p>").append("</br>");
                                    }
                                }
                                if (ckbEmployee.isSelected()) {
                                    // Commodity and employee clears report success as returnCode
                                    // "ok". The later operations instead report success as an
                                    // integer "code" equal to Utils.ZERO.
                                    JSONObject jsonObject = GetSqlite.getInstance().getUserService().clearEmployee(shopId,beginTime,endTime);
                                    String code = jsonObject.getString("returnCode");
                                    if("ok".equals(code)){
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"清除-员工档案",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,String.format("清除从%s到%s【%s】门店新增的员工",beginTime,endTime,cmbShop.getSelectedItem().getText()));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_EMPLOYEE_CLEAR_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_EMPLOYEE_CLEAR_FAILE).append("</p>").append("</br>");
                                    }
                                }
                                if (ckbMember.isSelected()) {
                                    JSONObject jsonObject = GetSqlite.getInstance().getMemberService().clearMemberFile(shopId,beginTime,endTime);
                                    // A missing "code" key yields null, which does not equal
                                    // Utils.ZERO, so it is reported as a failure.
                                    Integer code = jsonObject.getInteger("code");
                                    if(Utils.ZERO.equals(code)){
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"清除-会员档案",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,String.format("清除从%s到%s【%s】门店新增的会员",beginTime,endTime,cmbShop.getSelectedItem().getText()));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_MEMBER_CLEAR_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_MEMBER_CLEAR_FAILE).append("</p>").append("</br>");
                                    }
                                }
                                if (ckbMemberBalance.isSelected()) {
                                    // The three initialisation calls pass only the shop id. Their
                                    // log text says they apply to all of that shop's members or
                                    // stock, with no time range.
                                    JSONObject jsonObject = GetSqlite.getInstance().getMemberService().initMemberBalance(shopId);
                                    Integer code = jsonObject.getInteger("code");
                                    if(Utils.ZERO.equals(code)){
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"初始化-会员余额",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,String.format("初始化【%s】门店所有会员余额",cmbShop.getSelectedItem().getText()));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_MEMBER_BALANCE_INIT_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_MEMBER_BALANCE_INIT_FAILE).append("</p>").append("</br>");
                                    }
                                }
                                if (ckbIntegral.isSelected()) {
                                    JSONObject jsonObject = GetSqlite.getInstance().getMemberService().initMemberIntegral(shopId);
                                    Integer code = jsonObject.getInteger("code");
                                    if(Utils.ZERO.equals(code)){
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"初始化-会员积分",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,String.format("初始化【%s】门店所有会员积分",cmbShop.getSelectedItem().getText()));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_MEMBER_INTEGRAL_INIT_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_MEMBER_INTEGRAL_INIT_FAILE).append("</p>").append("</br>");
                                    }
                                }
                                // The goods-stock service handles both stock initialisation here
                                // and bill-record clearing further down.
                                if (ckbGoodsStock.isSelected()) {
                                    JSONObject jsonObject = GetSqlite.getInstance().getGoodsStockService().initGoodsStock(shopId);
                                    Integer code = jsonObject.getInteger("code");
                                    if(Utils.ZERO.equals(code)){
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"初始化-商品库存",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,String.format("初始化【%s】门店商品库存数量",cmbShop.getSelectedItem().getText()));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_GOODS_STOCK_INIT_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_GOODS_STOCK_INIT_FAILE).append("</p>").append("</br>");
                                    }
                                }
                                // Business records are cleared by the order service for the shop
                                // and window.
                                if (ckbBusinessRecord.isSelected()) {
                                    JSONObject jsonObject = GetSqlite.getInstance().getOrderService().clearBusinessRecord(shopId,beginTime,endTime);
                                    Integer code = jsonObject.getInteger("code");
                                    if(Utils.ZERO.equals(code)){
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"清除-营业数据",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,String.format("清除从%s到%s在【%s】门店的营业销售数据",beginTime,endTime,cmbShop.getSelectedItem().getText()));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_BUSINESS_DATA_CLEAR_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_BUSINESS_DATA_CLEAR_FAILE).append("</p>").append("</br>");
                                    }
                                }
                                // Member consumption records run before bill records even though
                                // bill records appear first in the panel and in the confirmation
                                // list.
                                if (ckbMemberRecord.isSelected()) {
                                    JSONObject jsonObject = GetSqlite.getInstance().getMemberService().clearMemberRecord(shopId, beginTime, endTime);
                                    Integer code = jsonObject.getInteger("code");
                                    if(Utils.ZERO.equals(code)){
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"清除-会员消费数据",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,String.format("清除从%s到%s【%s】门店会员消费记录",beginTime,endTime,cmbShop.getSelectedItem().getText()));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_MEMBER_CONSUME_DATA_CLEAR_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_MEMBER_CONSUME_DATA_CLEAR_FAILE).append("</p>").append("</br>");
                                    }
                                }
                                // The last operation in the sequence. It shares the goods-stock
                                // service with stock initialisation.
                                if (ckbBillRecord.isSelected()) {
                                    JSONObject jsonObject = GetSqlite.getInstance().getGoodsStockService().clearBillRecord(shopId, beginTime, endTime);
                                    Integer code = jsonObject.getInteger("code");
                                    if(Utils.ZERO.equals(code)){
                                        GetSqlite.getInstance().getOperateLogService().insertOperate(2,"清除-单据数据",Session.currentSession().getUserId().intValue(),
                                                authorizationEmployeeId,String.format("清除从%s到%s【%s】门店单据记录",beginTime,endTime,cmbShop.getSelectedItem().getText()));
                                        returnMsg.append("<p>").append(MessageConstant.MSG_BILL_DATA_CLEAR_SUCCESS).append("</p>").append("</br>");
                                    }else{
                                        returnMsg.append("<p>").append(MessageConstant.MSG_BILL_DATA_CLEAR_FAILE).append("</p>").append("</br>");
                                    }
                                }
                            } catch (Exception e1) {
                                // The exception is only printed. The user sees it only as missing
                                // lines in the summary.
                                e1.printStackTrace();
                            }
                            // Shown after the batch whether it finished normally or stopped on an
                            // exception. If the first operation throws, the summary is empty.
                            ConfirmDialog.show("<html><p>" + returnMsg.toString() + "</p></html>");
                            // Closes the dialog only after a passed phone check. Every earlier
                            // exit leaves it open for another attempt.
                            dispose();
                        }
                    }else{
                        // Reached when the merchant lookup does not return "ok"; the dialog stays
                        // open.
                        MessageDialog.show(MessageConstant.MSG_MERCHANT_MESSAGE_GET_FAILE);
                    }
                }
            }
        });
    }
}
