/*
 * Builds the cashier handover dialog: it finds the latest handover record, totals the reserve-fund
 * and mid-shift withdrawal records made since then, and sums this shift's payment records and
 * orders into on-screen tables and a print DTO. loadDialog creates a fresh ChangeShiftPrintDto
 * before the constructor runs; the constructor resets the static amounts and reads the show-amount
 * and print settings. contentPanel builds the handover tab, adds a history tab when amounts are
 * shown, and then runs shiftInfoStatistics, which relies on the records and components that
 * getShiftPanel created. The buttons store shift records of type 0 (handover), 1 (reserve fund) or
 * 2 (withdrawal), can print them, and then close the dialog. Most shared state is static, so only
 * one dialog's values are held at a time.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.SerialPort.PrintBox;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.ChangeShiftPrintDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.dto.RowDataDto;
import com.hd.supermarket.model.dto.ShiftRecordDto;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import tk.mybatis.mapper.entity.Example;

/**
 * 收银交班界面
 */
public class ChangeShiftDialog extends JDialog {

    // 上一次交班记录
    static ShiftRecordEntity beforeShiftRecord;
    // 本班交班记录
    static ShiftRecordEntity thisShiftRecord;

    /**
     * Print data for the current handover; loadDialog creates it, shiftInfoStatistics fills its
     * sections, and the confirm handler stores it as JSON in the record and hands it to the
     * printer.
     */
    static ChangeShiftPrintDto shiftPrintDto;

    /**
     * Cash expected in the drawer, computed in shiftInfoStatistics as this shift's cash plus the
     * previous surplus plus reserve fund minus withdrawals; it is the default for the
     * cash-to-hand-in field and is passed to the reserve and withdrawal dialogs.
     */
    private static BigDecimal boxAmount;

    /**
     * Sum of reserve-fund records (type 1) created since the previous handover ended; it stays
     * zero when there are none, because the constructor resets it first.
     */
    private static BigDecimal reserveFund;

    /**
     * Sum of withdrawal records (type 2) in the same window; the labels and the history table show
     * it as a negative amount.
     */
    private static BigDecimal withdraw;

    private static String title = "收银交班";

    private static String titleShift = "交班";

    private static String totalName = "合计：";

    private static String titleShiftDetail = "交班记录";

    private static String memberDiscountName = "会员优惠";
    private static String promotionDiscountName = "促销优惠";

    /**
     * These button captions are also matched by DeliteActionListener to decide which data list the
     * summary table shows, so a caption change also changes which branch a button reaches.
     */
    private static String cashDetailsName = "现金明细";
    private static String paymentSummaryName = "支付汇总";
    private static String cashierDutyName = "当班收银";
    private static String billDetailsName = "账单详情";

    /**
     * Mask shown instead of every amount, and placed in the cash field, when the show-amount
     * setting is off.
     */
    public static String hideAmountName = "***";

    /**
     * End of the shift window; the constructor sets it to the moment the dialog opens, and it also
     * serves as the start, end and creation time of reserve-fund and withdrawal records.
     */
    private static Date date = new Date();

    /**
     * When false, amounts are masked, the cash fields are disabled, the history tab is left out
     * and confirming hands in the whole drawer amount.
     */
    private static boolean isShowAmount = false;

    /**
     * Read once at construction and used only by the confirm handler; the reserve and withdrawal
     * handlers read the print setting again at click time.
     */
    private static boolean isPrint = false;

    /**
     * 收银交班界面
     */
    private ChangeShiftDialog() {
        // The constructor resets every static amount before initComponents so values from a dialog
        // opened earlier cannot leak into the totals of this one.
        super(title);
        date = new Date();
        boxAmount = BigDecimal.ZERO;
        reserveFund = BigDecimal.ZERO;
        withdraw = BigDecimal.ZERO;
        isShowAmount = ConfigProperties.getShiftShowAmount();
        isPrint = ConfigProperties.getShiftPrint();
        initComponents();
    }

    /**
     * Order matters here: getShiftPanel must run first because it loads the shift records and
     * creates the labels, fields and table that shiftInfoStatistics fills in.
     */
    @Override
    protected Component contentPanel() {
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setFocusable(false);
        tabbedPane.setUI(new CustomTabbedPaneUI());
        tabbedPane.addTab(titleShift,getShiftPanel());
        if (isShowAmount) {
            tabbedPane.addTab(titleShiftDetail, getShiftDetailPanel());
        }
        // Computes the totals and fills the label text, table data lists and print DTO; the click
        // below relies on those lists already existing.
        shiftInfoStatistics();
        // 初始化默认选中-支付汇总-统计
        btnPaySummary.doClick();
        return tabbedPane;
    }

    private JPanel getShiftPanel() {
        // Queries type 0 (handover) records with the maxCreateTime custom SQL and takes the first
        // row as the previous handover; the same map is reused below for the reserve-fund and
        // withdrawal queries.
        Map<String, Object> map = Utils.getMap("customizeSql", "maxCreateTime");
        map.put("type",Utils.ZERO);
        List<ShiftRecordEntity> recordEntities = GetSqlite.getInstance().getShiftRecordService().selectByParams(map);
        beforeShiftRecord = Utils.isEmpty(recordEntities) ? null : recordEntities.get(0);
        if (beforeShiftRecord == null) {
            beforeShiftRecord = new ShiftRecordEntity();
            beforeShiftRecord.setBeforeShiftSurplus(BigDecimal.ZERO);
            beforeShiftRecord.setSurplusAmount(BigDecimal.ZERO);
            beforeShiftRecord.setShiftEndTime(DateUtils.dateStrToDate("2000-01-01 08:00:00","yyyy-MM-dd HH:mm:ss"));
        }
        // The new record chains on from the previous one: its starting surplus is the cash left
        // last time, and its window runs from the previous end to now.
        thisShiftRecord = new ShiftRecordEntity();
        thisShiftRecord.setBeforeShiftSurplus(beforeShiftRecord.getSurplusAmount());
        thisShiftRecord.setShiftStartTime(beforeShiftRecord.getShiftEndTime());
        thisShiftRecord.setShiftEndTime(date);

        // Switches the shared map to the createTimeDesc query bounded by the shift window; type 1
        // is queried here and the map is then changed to type 2 for withdrawals.
        map.put("customizeSql","createTimeDesc");
        map.put("beginTime", beforeShiftRecord.getShiftEndTime());
        map.put("endTime", date);
        map.put("type",Utils.ONE);

        List<ShiftRecordEntity> reserveFundEntities = GetSqlite.getInstance().getShiftRecordService().selectByParams(map);
        if(Utils.isNotEmpty(reserveFundEntities)){
            // Adds up the reserve amounts of every matching record; for example two records of 100
            // and 50 give a reserve fund of 150.
            reserveFund = reserveFundEntities.stream().map(ShiftRecordEntity::getReserveFundAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        map.put("type",Utils.TWO);

        List<ShiftRecordEntity> withdrawRecordEntities = GetSqlite.getInstance().getShiftRecordService().selectByParams(map);
        if(Utils.isNotEmpty(withdrawRecordEntities)){
            withdraw = withdrawRecordEntities.stream().map(ShiftRecordEntity::getWithdrawAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        JPanel contentPanel = new JPanel();
        lblShiftTime = new JLabel();
        lblShiftUser = new JLabel();
        JLabel jLabel3 = new JLabel();
        lblCurShiftCashAmount = new JLabel();
        lblBoxAmount = new JLabel();
        lblBeforeShiftSurplus = new JLabel();
        lblReserveFundAmount = new JLabel();
        lblWithdrawHalfwayAmount = new JLabel();
        JPanel jPanel3 = new JPanel();
        btnCashDetail = new JButton();
        btnPaySummary = new JButton();
        btnBillDetail = new JButton();
        btnUserDetail = new JButton();
        JPanel jPanel4 = new JPanel();
        JLabel jLabel7 = new JLabel();
        txtCommitCash = new JTextField();
        JLabel jLabel8 = new JLabel();
        txtDownCash = new JTextField();
        JLabel jLabel9 = new JLabel();
        lblBoxSurplusAmount = new JLabel();
        JLabel jLabel11 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtRemarks = new JTextArea();
        JPanel jPanel5 = new JPanel();
        btnOpenBox = new JCancelButton();
        btnConfirmShift = new JConfirmButton("确定交班");
        btnHalfway = new JConfirmButton("中途提现");
        btnReserveFund = new JConfirmButton("备用金额");
        lblSum = new JLabel();

        contentPanel.setBackground(Color.WHITE);

        lblShiftTime.setFont(new Font("宋体", 0, 14)); // NOI18N
        // Initial window text built from the previous handover's end time; shiftInfoStatistics may
        // replace it with the time of the first payment record found.
        lblShiftTime.setText("当前时间 " + DateUtils.dateToDateStr(thisShiftRecord.getShiftStartTime(),"MM-dd HH:mm") + "-今天" + DateUtils.dateToDateStr(thisShiftRecord.getShiftEndTime(),"HH:mm"));

        lblShiftUser.setFont(new Font("宋体", 0, 14)); // NOI18N
        lblShiftUser.setText("交班人:" + Session.currentSession().getUserName());

        jLabel3.setFont(new Font("宋体", 0, 14)); // NOI18N
        jLabel3.setText("充值收款");
        jLabel3.setVisible(false);

        lblCurShiftCashAmount.setBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);
        lblCurShiftCashAmount.setFont(new Font("宋体", 0, 14)); // NOI18N
        lblCurShiftCashAmount.setForeground(Color.WHITE);
        lblCurShiftCashAmount.setBackground(ColorConfig.COMMON_ORANGE);
        lblCurShiftCashAmount.setOpaque(true);

        lblBoxAmount.setFont(new Font("宋体", 0, 14)); // NOI18N
        lblBoxAmount.setForeground(Color.WHITE);
        lblBoxAmount.setBackground(Utils.RGB(250, 179, 63));
        lblBoxAmount.setOpaque(true);

        lblBeforeShiftSurplus.setFont(new Font("宋体", 0, 14)); // NOI18N
        lblBeforeShiftSurplus.setForeground(Color.WHITE);
        lblBeforeShiftSurplus.setBackground(ColorConfig.COMMON_GREEN);
        // The value cards are HTML labels whose big heading holds either the amount or the mask.
        lblBeforeShiftSurplus.setText("<html><div style=\"padding-left:10px\">前班结余<h1>"+ (!isShowAmount ? hideAmountName : thisShiftRecord.getBeforeShiftSurplus().toPlainString()) +"</h1><div></hmtl>");
        lblBeforeShiftSurplus.setOpaque(true);

        lblReserveFundAmount.setFont(new Font("宋体", 0, 14)); // NOI18N
        lblReserveFundAmount.setForeground(Color.WHITE);
        lblReserveFundAmount.setBackground(ColorConfig.COMMON_GREEN);
        lblReserveFundAmount.setText("<html><div style=\"padding-left:10px\">备用金<h1>"+ (!isShowAmount ? hideAmountName : reserveFund.toPlainString()) +"</h1><div></hmtl>");
        lblReserveFundAmount.setOpaque(true);

        lblWithdrawHalfwayAmount.setFont(new Font("宋体", 0, 14)); // NOI18N
        lblWithdrawHalfwayAmount.setForeground(Color.WHITE);
        lblWithdrawHalfwayAmount.setBackground(ColorConfig.COMMON_ORANGE);
        // A zero withdrawal is shown as is, and any other amount gets a leading minus, so 300 is
        // shown as -300.
        lblWithdrawHalfwayAmount.setText("<html><div style=\"padding-left:10px\">中途提现<h1>"+ (!isShowAmount ? hideAmountName : withdraw.compareTo(BigDecimal.ZERO) == 0 ? withdraw : "-" + withdraw)+"</h1><div></hmtl>");
        lblWithdrawHalfwayAmount.setOpaque(true);

        jPanel3.setOpaque(false);

        // All four summary buttons share one DeliteActionListener, which tracks the highlighted
        // button and swaps the table data.
        btnPaySummary.setText(paymentSummaryName);
        btnPaySummary.setForeground(ColorConfig.COMMON_ORANGE);
        btnPaySummary.setBackground(Color.WHITE);
        btnPaySummary.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, ColorConfig.COMMON_ORANGE));
        btnPaySummary.setFocusable(false);
        btnPaySummary.addActionListener(deliteAction);

        btnCashDetail.setText(cashDetailsName);
        btnCashDetail.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.COMMON_ORANGE));
        btnCashDetail.setForeground(ColorConfig.COMMON_ORANGE);
        btnCashDetail.setBackground(Color.WHITE);
        btnCashDetail.setFocusable(false);
        btnCashDetail.addActionListener(deliteAction);

        // This caption is a literal rather than billDetailsName; the listener reaches it through
        // its final else branch, so it does not have to match any constant.
        btnBillDetail.setText("账单详情");
        btnBillDetail.setForeground(ColorConfig.COMMON_ORANGE);
        btnBillDetail.setBackground(Color.WHITE);
        btnBillDetail.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.COMMON_ORANGE));
        btnBillDetail.setFocusable(false);
        btnBillDetail.addActionListener(deliteAction);

        btnUserDetail.setText(cashierDutyName);
        btnUserDetail.setForeground(ColorConfig.COMMON_ORANGE);
        btnUserDetail.setBackground(Color.WHITE);
        btnUserDetail.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.COMMON_ORANGE));
        btnUserDetail.setFocusable(false);
        btnUserDetail.addActionListener(deliteAction);

        lblSum.setFont(new Font(FontConfig.Microsoft_YaHei, 1, 16)); // NOI18N
        lblSum.setForeground(Color.RED);

        // Summary table for the handover tab; getData returns null because rows are pushed in
        // through setData by DeliteActionListener, never loaded by parameters.
        dataTable = new JDataTable<RowDataDto>() {

            @Override
            public List<RowDataDto> getData(Map<String, Object> params) {
                return null;
            }

            @Override
            public String[] getRowData(RowDataDto entity) {
                // Masking happens before the sign check, so a negative value still gets the green
                // wrapper even when its text is the mask.
                String valText = entity.getValue().toString();
                if (!isShowAmount) {
                    valText = hideAmountName;
                }
                // Negative rows such as return counts or refunds are rendered in green through an
                // HTML span.
                if (entity.getValue().compareTo(BigDecimal.ZERO) == -1) {
                    valText = String.format("<html><span style=\"color:green\">%s</span></html>", valText);
                }

                return new String[]{entity.getText(), valText};
            }

            @Override
            public String[] getColumnNames() {
                return new String[]{"名称", "金额"};
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{280};
            }

            @Override
            protected int[] getColumnPosition() {
                return new int[]{0, 2};
            }
        };
        dataTable.setRowSelectionAllowed(false);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);

        JScrollPane scrollTablePane = dataTable.getJScrollPane();

        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup().addComponent(btnPaySummary, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0).addComponent(btnCashDetail, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0)
                                .addComponent(btnBillDetail, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, 0).addComponent(btnUserDetail, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(scrollTablePane, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE).addComponent(lblSum, GroupLayout.PREFERRED_SIZE, 378, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        jPanel3Layout.createSequentialGroup()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(btnPaySummary, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(btnCashDetail, GroupLayout.DEFAULT_SIZE ,GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnBillDetail, GroupLayout.DEFAULT_SIZE ,GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnUserDetail, GroupLayout.DEFAULT_SIZE ,GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(scrollTablePane, 260, 260, 260)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblSum, GroupLayout.PREFERRED_SIZE, 30,Short.MAX_VALUE)
                ));

        jPanel4.setOpaque(false);

        jLabel7.setFont(new Font("宋体", 0, 14)); // NOI18N
        jLabel7.setText("上缴现金:");

        jLabel8.setFont(new Font("宋体", 0, 14)); // NOI18N
        jLabel8.setText("下放现金:");

        jLabel9.setFont(new Font("宋体", 0, 14)); // NOI18N
        jLabel9.setText("钱箱剩余:");

        lblBoxSurplusAmount.setFont(new Font("宋体", 0, 14)); // NOI18N
        lblBoxSurplusAmount.setText("0.00");

        jLabel11.setFont(new Font("宋体", 0, 14)); // NOI18N
        jLabel11.setText("备    注:");

        // Keyboard shortcuts: Enter confirms the handover, Insert opens the reserve fund dialog,
        // Home opens a withdrawal and End opens the cash drawer.
        HotKeyConfig.bindHotKey(btnConfirmShift, KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnReserveFund, KeyEvent.VK_INSERT, 0);
        HotKeyConfig.bindHotKey(btnHalfway, KeyEvent.VK_HOME, 0);
        HotKeyConfig.bindHotKey(btnOpenBox, KeyEvent.VK_END, 0);

        // Editing the cash fields only makes sense when amounts are visible; when hidden,
        // confirming uses the full drawer amount instead of these fields.
        if (isShowAmount) {
            JNumberSmallDialog.bindListenerForSelectAll(txtCommitCash,true);
            JNumberSmallDialog.bindListenerForSelectAll(txtDownCash,true);
        } else {
            txtCommitCash.setEnabled(false);
            txtDownCash.setEnabled(false);
        }

        txtRemarks.setColumns(20);
        txtRemarks.setRows(5);
        txtRemarks.setLineWrap(true);
        txtRemarks.setWrapStyleWord(true);
        // 增加文本域内边距
        txtRemarks.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        jScrollPane1.setBorder(App.Swing.BUTTON_BORDER);
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setViewportView(txtRemarks);

        jPanel4.setBorder(App.Swing.LEFT_BORDER);
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addGap(24, 24, 24).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabel11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(txtCommitCash).addComponent(txtDownCash).addComponent(lblBoxSurplusAmount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)).addContainerGap(25, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addGap(18, 18, 18).addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE).addComponent(txtCommitCash,GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(txtDownCash, GroupLayout.DEFAULT_SIZE,30, Short.MAX_VALUE)).addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabel9, GroupLayout.DEFAULT_SIZE ,30, Short.MAX_VALUE).addComponent(lblBoxSurplusAmount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel11, GroupLayout.PREFERRED_SIZE,30, GroupLayout.PREFERRED_SIZE).addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)).addContainerGap(21, Short.MAX_VALUE))
        );

        btnOpenBox.setText("开钱箱");
        btnOpenBox.setBackground(ColorConfig.COMMON_GREEN);
        btnOpenBox.addActionListener(e -> PrintBox.openBox());

        // Single zero cash-sale row stored as the cash and payment detail of reserve and
        // withdrawal records, so every record has detail JSON that the history tab can parse into
        // columns.
        List<RowDataDto> recordCashDetail = new ArrayList<>();
        RowDataDto dataCashDto = new RowDataDto();
        dataCashDto.setText("现金消费");
        dataCashDto.setValue(BigDecimal.ZERO);
        recordCashDetail.add(dataCashDto);

        List<RowDataDto> recordPaymentDetail = new ArrayList<>();
        RowDataDto dataPaymentDto = new RowDataDto();
        dataPaymentDto.setText("现金消费");
        dataPaymentDto.setValue(BigDecimal.ZERO);
        recordPaymentDetail.add(dataPaymentDto);

        // The withdrawal dialog receives the current drawer amount and code 1 and calls back with
        // the chosen amount, or null when nothing is entered, in which case nothing is saved.
        btnHalfway.addActionListener(e -> {
            ChangeWithdrawalDialog.loadDialog(boxAmount,"中途提现", Utils.ONE, value -> {
                if (value == null) {
                    return;
                }
                // A withdrawal is stored as its own type 2 record with zero surplus and commit
                // amounts, a zero-length window at the dialog's open time, and only the withdrawal
                // amount set.
                ShiftRecordEntity recordEntity = new ShiftRecordEntity();
                recordEntity.setBeforeShiftSurplus(BigDecimal.ZERO);
                recordEntity.setShiftStartTime(date);
                recordEntity.setShiftEndTime(date);
                recordEntity.setCommitAmount(BigDecimal.ZERO);
                recordEntity.setSurplusAmount(BigDecimal.ZERO);
                recordEntity.setRemarks(txtRemarks.getText());
                recordEntity.setCreateTime(date);
                recordEntity.setEmployeeId(Session.currentSession().getUserId().intValue());
                recordEntity.setIsDeleted(Utils.ZERO);
                recordEntity.setRemarks("中途提现");
                // 2代表提现
                recordEntity.setType(Utils.TWO);
                recordEntity.setWithdrawAmount(value);
                recordEntity.setReserveFundAmount(BigDecimal.ZERO);

                recordEntity.setCashDetailText(JSONArray.toJSONString(recordCashDetail));
                recordEntity.setPaymentDetailText(JSONArray.toJSONString(recordPaymentDetail));

                // The drawer amount is kept as JSON in the print field so the history tab can
                // reprint this slip later with the same amount.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("boxAmount",boxAmount);
                recordEntity.setShiftPrint(JSON.toJSONString(jsonObject));

                GetSqlite.getInstance().getShiftRecordService().insertSelective(recordEntity);

                MessageDialog.show("中途提现成功");
                if (ConfigProperties.getShiftPrint()) {
                    Print.changeShiftReserveFund(recordEntity,boxAmount);
                }
                // Closing after saving means the totals are recomputed, including the new
                // withdrawal, the next time the dialog is opened.
                dispose();
            });
        });

        btnReserveFund.addActionListener(e -> {
            // Same flow as a withdrawal but with code 0 and a type 1 record that carries only the
            // reserve-fund amount.
            ChangeWithdrawalDialog.loadDialog(boxAmount,"备 用 金", Utils.ZERO, value -> {
                if (value == null) {
                    return;
                }
                ShiftRecordEntity recordEntity = new ShiftRecordEntity();
                recordEntity.setBeforeShiftSurplus(BigDecimal.ZERO);
                recordEntity.setShiftStartTime(date);
                recordEntity.setShiftEndTime(date);
                recordEntity.setCommitAmount(BigDecimal.ZERO);
                recordEntity.setSurplusAmount(BigDecimal.ZERO);
                recordEntity.setWithdrawAmount(BigDecimal.ZERO);
                recordEntity.setReserveFundAmount(value);
                recordEntity.setRemarks(txtRemarks.getText());
                recordEntity.setCreateTime(date);
                recordEntity.setEmployeeId(Session.currentSession().getUserId().intValue());
                recordEntity.setIsDeleted(Utils.ZERO);
                recordEntity.setRemarks("备用金下放");
                recordEntity.setType(Utils.ONE);

                recordEntity.setCashDetailText(JSONArray.toJSONString(recordCashDetail));
                recordEntity.setPaymentDetailText(JSONArray.toJSONString(recordPaymentDetail));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("boxAmount",boxAmount);
                recordEntity.setShiftPrint(JSON.toJSONString(jsonObject));

                GetSqlite.getInstance().getShiftRecordService().insertSelective(recordEntity);

                MessageDialog.show("备用金下放成功");
                if (ConfigProperties.getShiftPrint()) {
                    Print.changeShiftReserveFund(recordEntity,boxAmount);
                }
                dispose();
            });
        });

        btnConfirmShift.addActionListener(e -> {
            // With amounts hidden the cashier cannot enter figures, so the whole drawer amount
            // counts as handed in and nothing is left down, which always passes the balance check.
            BigDecimal commitAmount = boxAmount;
            BigDecimal downCashAmount = BigDecimal.ZERO;
            if (isShowAmount) {
                commitAmount = Utils.parseBigDecimal(txtCommitCash.getText());
                downCashAmount = Utils.parseBigDecimal(txtDownCash.getText());
            }

            // Compares the drawer amount with handed-in plus left-down cash; for example drawer
            // 480, hand in 400 and leave 80 match, while leaving 50 instead prompts for
            // confirmation.
            int compareTo = boxAmount.compareTo(commitAmount.add(downCashAmount));
            if (compareTo == 0 || (compareTo != 0 && ConfirmDialog.show("上缴现金和下放现金 与钱箱现金不相等, 你确认要交班吗?"))) {
                // The left-down cash becomes this record's surplus, which the next handover reads
                // as its starting surplus.
                thisShiftRecord.setCommitAmount(commitAmount);
                thisShiftRecord.setSurplusAmount(downCashAmount);
                thisShiftRecord.setRemarks(txtRemarks.getText());
                thisShiftRecord.setCreateTime(new Date());
                thisShiftRecord.setEmployeeId(Session.currentSession().getUserId().intValue());
                thisShiftRecord.setIsDeleted(Utils.ZERO);
                thisShiftRecord.setType(Utils.ZERO);
                thisShiftRecord.setWithdrawAmount(withdraw);
                thisShiftRecord.setReserveFundAmount(reserveFund);
                // The whole print DTO is serialized into the record, which lets the history tab
                // rebuild the full slip for reprinting.
                thisShiftRecord.setShiftPrint(JSON.toJSONString(shiftPrintDto));

                GetSqlite.getInstance().getShiftRecordService().insertSelective(thisShiftRecord);
                // Writes an operation log entry with the amounts and the remark when there is one;
                // the 0L argument stands for the order id this log call takes.
                GetSqlite.getInstance().getOperateLogService().orderOperate("交班", 0L, "上缴:" + commitAmount + " 下放:" + downCashAmount + (Utils.isNotEmpty(txtRemarks.getText()) ? " 备注:" + txtRemarks.getText() : ""));
                MessageDialog.show("交班成功!");
                if (isPrint) {
                    Print.changeShift(thisShiftRecord,shiftPrintDto);
                }
                // After a successful handover the logout dialog is opened and this dialog is
                // closed.
                LogoutDialog.loadDialog();
                dispose();
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE).addComponent(btnReserveFund,
                                GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(btnHalfway, GroupLayout.PREFERRED_SIZE,
                                110, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(btnConfirmShift,
                                GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(btnOpenBox,
                                GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                .addGap(25, 25, 25))
        );

        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel5Layout.createSequentialGroup().addContainerGap().addGroup(jPanel5Layout.createParallelGroup(
                        GroupLayout.Alignment.LEADING).addComponent(btnOpenBox, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE).addComponent(
                        btnReserveFund, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(btnHalfway, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(btnConfirmShift, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap())
        );

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addGap(20, 20, 20).addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup()
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING,false).addGroup(contentPanelLayout.createSequentialGroup().addComponent(lblShiftTime, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE).addGap(31, 31, 31).addComponent(
                                                lblShiftUser, GroupLayout.PREFERRED_SIZE, 195, GroupLayout.PREFERRED_SIZE).addGap(31, 31, 31).addComponent(
                                                jLabel3, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(contentPanelLayout.createSequentialGroup().addComponent(lblBeforeShiftSurplus, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18).addComponent(lblCurShiftCashAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18).addComponent(lblReserveFundAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18).addComponent(lblWithdrawHalfwayAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18).addComponent(lblBoxAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))).addGroup(GroupLayout.Alignment.TRAILING,
                                contentPanelLayout.createSequentialGroup().addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18).addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )).addContainerGap(22, Short.MAX_VALUE)).addComponent(jPanel5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addGap(20, 20, 20).addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblShiftTime, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE).addComponent(lblShiftUser, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)).addGap(30, 30, 30).addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(lblCurShiftCashAmount, GroupLayout.DEFAULT_SIZE,  75, Short.MAX_VALUE).addComponent(lblBoxAmount, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE).addComponent(lblBeforeShiftSurplus, GroupLayout.DEFAULT_SIZE,  75, Short.MAX_VALUE).addComponent(lblReserveFundAmount, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                                .addComponent(lblWithdrawHalfwayAmount, GroupLayout.DEFAULT_SIZE,  75, Short.MAX_VALUE)).addGap(30, 30, 30)
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(18, 18, 18)
                        .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        return contentPanel;
    }

    private JComponent getShiftDetailPanel() {
        // Unused empty list left in place.
        List<String> names = Arrays.asList();
        Map<String, Object> map = Utils.getEmptyMap();
        // Loads every shift record, with an empty parameter map, only to collect the payment names
        // used as extra table columns.
        List<ShiftRecordDto> shiftRecords = GetSqlite.getInstance().getShiftRecordService().selectDtoByParams(map);

        // Each record's payment detail JSON is parsed and its row names are gathered into a set,
        // so each payment name gets one column; the set's order decides the column order.
        Set<String> columns = shiftRecords.stream().map(s ->
                JSONArray.parseArray(s.getPaymentDetailText(), RowDataDto.class).stream().map(RowDataDto::getText)
        ).flatMap(Function.identity()).collect(Collectors.toSet());

        // Column layout: the print marker, eleven fixed columns, then one column per payment name,
        // then the total last; getRowData relies on this order.
        List<String> columnData = new ArrayList<>(Arrays.asList("打印", "交班员工", "开始时间", "结束时间", "前班结余", "本班现金", "备用金", "中途提现", "上缴金额", "下放金额", "备注"));
        columnData.addAll(columns);
        columnData.add("总金额");

        JDataTable<ShiftRecordDto> dataTable = new JDataTable<ShiftRecordDto>(){

            @Override
            public List<ShiftRecordDto> getData(Map<String, Object> params) {
                // The table's own load sets the shiftEndTime custom SQL on whatever parameters
                // JDataTable passes in.
                params.put("customizeSql","shiftEndTime");
                return GetSqlite.getInstance().getShiftRecordService().selectDtoByParams(params);
            }

            // Renders the print column as a button; the button is named after the cell value,
            // which is the record's print JSON.
            private TableCellRenderer tableCellRenderer = new TableCellRenderer() {

                private JButton initJpanel(String name) {
                    JButton btnPrint = new JButton("打印");
                    btnPrint.setPreferredSize(new Dimension(80, 35));
                    btnPrint.setBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);
                    btnPrint.setForeground(Color.BLACK);
                    btnPrint.setName(name);
                    return btnPrint;
                }

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // getValueAt here belongs to the enclosing table, so the renderer reads column
                    // 0 of the same row.
                    String valueAt = String.valueOf(getValueAt(row, Utils.ZERO));
                    return initJpanel(valueAt);
                }
            };

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // Only print cells that hold print JSON get a button; rows with an empty print
                // field fall back to the default renderer.
                if (column == 0) {
                    String valueAt = String.valueOf(getValueAt(row, Utils.ZERO));
                    if (Utils.isNotEmpty(valueAt)) {
                        return tableCellRenderer;
                    }
                }
                return super.getCellRenderer(row, column);
            }

            @Override
            public String[] getRowData(ShiftRecordDto entity) {
                int i = 0;
                String[] rowData = new String[columnData.size()];
                // Column 0 holds the raw print JSON rather than a label; the button renderer and
                // the click handler both depend on it being non-empty.
                rowData[i++] = Utils.isNotEmpty(entity.getShiftPrint()) ? entity.getShiftPrint() : "";
                rowData[i++] = entity.getEmployeeName();
                rowData[i++] = DateUtils.dateToDateStr(entity.getShiftStartTime(), "MM-dd HH:mm");
                rowData[i++] = DateUtils.dateToDateStr(entity.getShiftEndTime(), "MM-dd HH:mm");
                rowData[i++] = Utils.toString(entity.getBeforeShiftSurplus());
                rowData[i++] = Utils.toString(entity.getShiftCashAmount());
                rowData[i++] = Utils.toString(entity.getReserveFundAmount());
                // Withdrawals are shown as negative amounts unless they are zero, matching the
                // withdrawal label on the handover tab.
                rowData[i++] = Utils.toString(entity.getWithdrawAmount().compareTo(BigDecimal.ZERO) == 0 ? entity.getWithdrawAmount() : entity.getWithdrawAmount().multiply(BigDecimal.valueOf(-1)));
                rowData[i++] = Utils.toString(entity.getCommitAmount());
                rowData[i++] = Utils.toString(entity.getSurplusAmount());
                rowData[i++] = entity.getRemarks();
                // Each payment row is placed under the column whose header equals its name;
                // payment columns that a record lacks stay null in that row.
                List<RowDataDto> paymentDetails = JSONArray.parseArray(entity.getPaymentDetailText(), RowDataDto.class);
                for (RowDataDto r : paymentDetails) {
                    rowData[columnData.indexOf(r.getText())] = Utils.toString(r.getValue());
                }
                // 总金额
                rowData[rowData.length - 1] = Utils.toString(Utils.bigSum(paymentDetails, RowDataDto::getValue));
                return rowData;
            }

            @Override
            public String[] getColumnNames() {
                String[] columnNames = new String[columnData.size()];
                columnData.toArray(columnNames);
                return columnNames;
            }

            @Override
            protected int[] getColumnWidth() {
                // Auto-resize is switched off so these fixed widths apply and the wide table
                // scrolls horizontally.
                this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                int[] widths = new int[]{65, 100, 117,117,117,117,117, 100, 100, 100, 200};
                if (columnData.size() == widths.length) return widths;
                // Widths cover the first eleven columns and every later column gets 80; for
                // example with three payment names there are 15 columns, and indices 11 to 14 are
                // set to 80.
                int[] newWidths = Arrays.copyOf(widths, columnData.size());
                for (int i = widths.length ; i < newWidths.length; i++) {
                    newWidths[i] = 80;
                }
                return newWidths;
            }

        };
        JTableHeader tableHeader = dataTable.getTableHeader();
        tableHeader.setFont(FontConfig.memberPanelPageMinFont);
        // Clicks are handled by mouseListener, which reprints the slip of a record when its print
        // column is clicked.
        dataTable.addMouseListener(mouseListener);
        return dataTable.getJScrollPane();
    }

    /**
     * Single clicks on the print column of the history table ask for confirmation and then reprint
     * that record; double clicks on a selected row do nothing.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            JDataTable<ShiftRecordDto> source = (JDataTable<ShiftRecordDto>) e.getSource();
            if (e.getClickCount() == 2 && source.hasSelectedRow()) {
                // 双击行不做处理
            } else {
                source.getSelectedRow();
                int columnIndex = source.getSelectedColumn();
                if (columnIndex == Utils.ZERO) {
                    ShiftRecordDto selectedEntity = source.getSelectedEntity();
                    String shiftPrint = selectedEntity.getShiftPrint();
                    Integer type = selectedEntity.getType();
                    if (Utils.isNotEmpty(shiftPrint)) {
                        boolean show = ConfirmDialog.show(MessageConstant.PRINT_THE_SELECTED_SHIFT_SLIP);
                        if (show) {
                            // Printing is queued on the event thread after the confirm dialog
                            // closes, so the click handler returns first.
                            SwingUtilities.invokeLater(() -> {
                                // Type 0 records hold a full ChangeShiftPrintDto; reserve and
                                // withdrawal records hold only the drawer amount, so each kind is
                                // parsed and printed differently.
                                if (Utils.ZERO.equals(type)) {
                                    ChangeShiftPrintDto printDto = JSON.parseObject(shiftPrint, ChangeShiftPrintDto.class);
                                    Print.changeShift(selectedEntity,printDto);
                                } else {
                                    JSONObject jsonObject = JSON.parseObject(shiftPrint);
                                    BigDecimal amount = jsonObject.getBigDecimal("boxAmount");
                                    Print.changeShiftReserveFund(selectedEntity,amount);
                                }
                            });
                        }
                    }
                }
            }
        }
    };


    private javax.swing.JButton btnCashDetail;
    private javax.swing.JButton btnConfirmShift;
    private javax.swing.JButton btnHalfway;
    private javax.swing.JButton btnReserveFund;
    private javax.swing.JButton btnBillDetail;
    private javax.swing.JButton btnUserDetail;
    private javax.swing.JButton btnOpenBox;
    private javax.swing.JButton btnPaySummary;
    /**
     * Summary table on the handover tab, filled by DeliteActionListener with one of the four data
     * lists.
     */
    private JDataTable<RowDataDto> dataTable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblReserveFundAmount;
    private javax.swing.JLabel lblWithdrawHalfwayAmount;
    private javax.swing.JLabel lblBeforeShiftSurplus;
    private javax.swing.JLabel lblBoxAmount;
    /**
     * Shows the cash left in the drawer; the down-cash document listener copies the down-cash
     * field into it.
     */
    private javax.swing.JLabel lblBoxSurplusAmount;
    private javax.swing.JLabel lblCurShiftCashAmount;
    private javax.swing.JLabel lblShiftTime;
    private javax.swing.JLabel lblShiftUser;
    private javax.swing.JTextField txtCommitCash;
    private javax.swing.JTextField txtDownCash;
    private javax.swing.JTextArea txtRemarks;
    private javax.swing.JLabel lblSum;

    /**
     * 交班窗口
     */
    public static void loadDialog() {
        // A new print DTO must exist before the constructor, because shiftInfoStatistics writes
        // its sections during construction.
        shiftPrintDto = new ChangeShiftPrintDto();
        new ChangeShiftDialog();
    }

    @SuppressWarnings("all")
    ActionListener deliteAction = new DeliteActionListener();


    /**
     * The four table data lists are built by shiftInfoStatistics and only read by
     * DeliteActionListener; they are null until the statistics have run.
     */
    List<RowDataDto> cashDetailData;
    List<RowDataDto> paySummaryData;
    List<RowDataDto> billDetail;
    List<RowDataDto> userDetail;

    @SuppressWarnings("all")
    class DeliteActionListener implements ActionListener {

        JButton selectBtn;

        @Override
        public void actionPerformed(ActionEvent e) {
            // selectBtn is null on the first click, which is the programmatic pay-summary click
            // during setup.
            if (selectBtn != null) {
                selectBtn.setBackground(Color.WHITE);
                selectBtn.setForeground(ColorConfig.COMMON_ORANGE);
            }
            JButton curBtn = (JButton) e.getSource();
            curBtn.setForeground(Color.WHITE);
            curBtn.setBackground(ColorConfig.COMMON_ORANGE);
            selectBtn = curBtn;
            BigDecimal totalSum = BigDecimal.ZERO;
            if (cashDetailsName.equals(curBtn.getText())) {
                dataTable.setData(cashDetailData);
                totalSum = cashSum;
            } else if (paymentSummaryName.equals(curBtn.getText())) {
                dataTable.setData(paySummaryData);
                totalSum = paySum;
            } else if (cashierDutyName.equals(curBtn.getText())) {
                dataTable.setData(userDetail);
                totalSum = paySum;
            } else {
                lblSum.setText(" ");
                dataTable.setData(billDetail);
            }
            // The total is shown only when amounts are visible and it is above zero; a zero or
            // negative sum leaves a blank label.
            if (isShowAmount && totalSum.compareTo(BigDecimal.ZERO) == 1) {
                lblSum.setText(totalName + totalSum.toPlainString());
            } else {
                lblSum.setText(" ");
            }
        }
    }

    /**
     * Running total of the cash detail rows, added up in shiftInfoStatistics and shown for the
     * cash-detail button.
     */
    BigDecimal cashSum = BigDecimal.ZERO;

    /**
     * Sum over every payment method, other methods included, taken before those methods are split
     * out by name.
     */
    BigDecimal paySum = BigDecimal.ZERO;

    private void shiftInfoStatistics() {

        // The window is captured as millisecond values before the start time can be moved below,
        // so every query here uses the previous handover's end as its start.
        long beginTime = thisShiftRecord.getShiftStartTime().getTime();
        long endTime = thisShiftRecord.getShiftEndTime().getTime();

        Example example = new Example(PaymentRecord.class);
        example.and().andGreaterThanOrEqualTo("createTime",beginTime);
        example.and().andLessThanOrEqualTo("createTime",endTime);
        // 正常记录
        example.and().andEqualTo("status",0);
        List<PaymentRecord> paymentRecords = GetSqlite.getInstance().getPaymentRecordService().selectByExample(example);
        // When payments exist, the displayed start and the stored start move to the creation time
        // of the first returned payment record; the query bounds above are not changed.
        if (Utils.isNotEmpty(paymentRecords)) {
            Date createTime = paymentRecords.get(0).getCreateTime();
            String dateStr = DateUtils.dateToDateStr(createTime, "MM-dd HH:mm");
            lblShiftTime.setText("交班时间 " + dateStr + "-今天" + DateUtils.dateToDateStr(thisShiftRecord.getShiftEndTime(),"HH:mm"));
            thisShiftRecord.setShiftStartTime(createTime);
        }

        // Reuses the example built above, adding record and source type conditions; the rows found
        // are totalled as member card returns.
        example.and().andEqualTo("recordType",1);
        example.and().andEqualTo("sourceType",3);

        // 会员退卡
        List<PaymentRecord> memberReturnPayments = GetSqlite.getInstance().getPaymentRecordService().selectByExample(example);

        // Adds further conditions to the same example, including the cash payment method; the
        // summed amounts are treated as small change and later taken off cash totals.
        example.and().andEqualTo("recordType",2);
        example.and().andEqualTo("sourceType",0);
        example.and().andEqualTo("paymentMethod",0);

        // 已支付金额小找零
        List<PaymentRecord> smallChangePayments = GetSqlite.getInstance().getPaymentRecordService().selectByExample(example);
        BigDecimal smallChange = Utils.bigSum(smallChangePayments, PaymentRecord::getPaymentAmount);


        // Completed orders in the same window feed the bill detail rows.
        Example orderExample = new Example(OrderInfo.class);
        orderExample.and().andGreaterThanOrEqualTo("createTime",beginTime);
        orderExample.and().andLessThanOrEqualTo("createTime",endTime);
        // 完成
        orderExample.and().andEqualTo("orderStatus",1);
        List<OrderInfo> orderInfos = GetSqlite.getInstance().getOrderInfoService().selectByExample(orderExample);

        BigDecimal consumeAmount = BigDecimal.ZERO;
        BigDecimal returnAmount = BigDecimal.ZERO;
        // 优惠金额
        BigDecimal orderDiscountAmount = BigDecimal.ZERO;
        // 消费数量
        Integer consumeNumber = Utils.ZERO;
        // 退货数量
        Integer returnNumber = Utils.ZERO;
        // Type 0 orders count as sales and type 1 as returns, each adding its paid amount and one
        // to its count; discounts from every order go into the total discount.
        for (OrderInfo orderInfo : orderInfos) {
            Integer orderType = orderInfo.getOrderType();
            BigDecimal discountAmount = orderInfo.getDiscountAmount() == null ? BigDecimal.ZERO : orderInfo.getDiscountAmount();
            BigDecimal actualPaymentAmount = orderInfo.getActualPaymentAmount();
            if (Utils.ZERO.equals(orderType)) {
                consumeAmount = consumeAmount.add(actualPaymentAmount);
                consumeNumber ++;
            } else if (Utils.ONE.equals(orderType)) {
                returnAmount = returnAmount.add(actualPaymentAmount);
                returnNumber ++;
            }
            orderDiscountAmount = orderDiscountAmount.add(discountAmount);
        }

        billDetail = new ArrayList<>();
        billDetail.add(new RowDataDto("销售金额",consumeAmount));
        billDetail.add(new RowDataDto("退货金额",returnAmount));
        billDetail.add(new RowDataDto("销售数量",BigDecimal.valueOf(consumeNumber)));
        // The return count is stored negative, so the table shows it in green like other
        // deductions.
        billDetail.add(new RowDataDto("退货数量",BigDecimal.valueOf(returnNumber).multiply(BigDecimal.valueOf(-1))));

        // Order items of sale orders in the window are read to split discounts by kind.
        Map<String,Object> itemMap = Utils.getMap("beginTime",beginTime);
        itemMap.put("endTime",endTime);
        itemMap.put("orderType",0);
        Map<String,BigDecimal> discountMap = new HashMap<>();

        List<OrderItemDto> orderItemDtos = GetSqlite.getInstance().getOrderItemService().selectItemParams(itemMap);
        for (OrderItemDto orderItemDto : orderItemDtos) {
            if(orderItemDto==null){
                continue;
            }
            BigDecimal discountTotalAmount = orderItemDto.getDiscountTotalAmount();
            String discountTypeIds = orderItemDto.getDiscountTypeIds();
            DiscountType discountType = null;
            // When several discount type ids are listed, separated by commas, only the first one
            // decides the bucket the item discount goes to.
            if(Utils.isNotEmpty(discountTypeIds) && discountTypeIds.contains(",")){
                String[] typeIds = discountTypeIds.split(",");
                discountType =  DiscountType.valueOf(Integer.valueOf(typeIds[0]));
            }else if(Utils.isNotEmpty(discountTypeIds) && !discountTypeIds.contains(",")){
                discountType = DiscountType.valueOf(Integer.valueOf(discountTypeIds));
            }
            if(discountType!=null){
                int typeId = discountType.getId();
                // Ids 2 and 4 are added to the member discount bucket, the long list of ids to the
                // promotion bucket, and any other id to a bucket named after its DiscountType.
                switch (typeId){
                    case 2:
                    case 4:
                        BigDecimal memberDiscount = discountMap.get(memberDiscountName);
                        if(memberDiscount!=null){
                            discountMap.put(memberDiscountName,discountTotalAmount.add(memberDiscount));
                        }else{
                            discountMap.put(memberDiscountName,discountTotalAmount);
                        }
                        break;
                    case 5:
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                        BigDecimal promotionDiscount = discountMap.get(promotionDiscountName);
                        if(promotionDiscount!=null){
                            discountMap.put(promotionDiscountName,discountTotalAmount.add(promotionDiscount));
                        }else{
                            discountMap.put(promotionDiscountName,discountTotalAmount);
                        }
                        break;
                    default:
                        BigDecimal amount = discountMap.get(discountType.getName());
                        if(amount!=null){
                            discountMap.put(discountType.getName(),discountTotalAmount.add(amount));
                        }else{
                            discountMap.put(discountType.getName(),discountTotalAmount);
                        }
                        break;

                }
            }
        }
        // Each bucket is taken off the order discount total, so what remains is shown as
        // whole-order discount; for example 30 total with member 10 and promotion 5 leaves 15.
        if(!discountMap.isEmpty()){
            Set<String> keySet = discountMap.keySet();
            for (String s : keySet) {
                orderDiscountAmount = orderDiscountAmount.subtract(discountMap.get(s));
                billDetail.add(new RowDataDto(s,discountMap.get(s)));
            }
        }

        // Inserted at index 2, after the sales and return amounts and before the counts, once the
        // item discounts have been taken off.
        billDetail.add(2,new RowDataDto("整单优惠",orderDiscountAmount));


        shiftPrintDto.setBillDetail(billDetail);

        // Prepares each payment record: sumAmount starts as the paid amount and is negated for
        // record types 1 and 2 when positive, so a 20 refund adds -20 to the sums.
        paymentRecords.forEach(e -> {
            e.setMethodName(PaymenRecordDto.getPaymentMethodName(e.getPaymentMethod()));
            e.setSumAmount(e.getPaymentAmount());
            if ((Utils.ONE.equals(e.getRecordType()) || Utils.TWO.equals(e.getRecordType())) && e.getPaymentAmount().compareTo(BigDecimal.ZERO) == 1) {
                e.setSumAmount(BigDecimal.ZERO.subtract(e.getPaymentAmount()));
            }
            // Other payment methods are named by their own name plus the exchange rate from
            // getOtherMethodName, so each custom method and rate groups separately.
            if (Utils.isNotEmpty(e.getOtherMethodName())) {
                e.setMethodName(e.getOtherMethodName());
                e.setMethodName(getOtherMethodName(e.getOtherMethodName(),e.getMethodExchange()));
            }
        });

        cashDetailData = new ArrayList<>();
        // Cash detail groups cash payments by source type; the source type 0 group also has the
        // small change taken off it.
        Map<Integer, BigDecimal> cashDetail = paymentRecords.stream().filter(r -> r.getPaymentMethod().equals(Utils.ZERO)).collect(Collectors.groupingBy(PaymentRecord::getSourceType, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getSumAmount, BigDecimal::add)));
        cashDetail.forEach((k, v) -> cashDetailData.add(new RowDataDto(PaymenRecordDto.getPayTypeText(k), Utils.ZERO.equals(k) ? v.subtract(smallChange) : v)));

        paySummaryData = new ArrayList<>();

        // Pay summary groups every payment by method using the signed sumAmount.
        Map<Integer, BigDecimal> paySummary = paymentRecords.stream().collect(Collectors.groupingBy(PaymentRecord::getPaymentMethod, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getSumAmount, BigDecimal::add)));

        Map<Long, BigDecimal> userPaySummary = new HashMap<>();

        // Per-user totals are keyed by the id that last updated each payment and summed from
        // sumAmount.
        paymentRecords.stream().forEach(p -> {
            Long lastUpdateId = p.getLastUpdateId();
            Integer paymentMethod = p.getPaymentMethod();
            BigDecimal paymentAmount = p.getSumAmount();
            if (paymentMethod.equals(PaymentType.OTHER)) {
                paymentAmount = p.getMethodExchangeAmount();
            }

            BigDecimal userTotal = userPaySummary.get(lastUpdateId);
            if (userTotal == null) {
                userTotal = BigDecimal.ZERO;
            }
            userPaySummary.put(lastUpdateId,userTotal.add(paymentAmount));
        });

        userDetail = new ArrayList<>();

        userDetail = userDataHandel(userPaySummary);
        shiftPrintDto.setUserDetail(userDetail);

        // paySum is taken while other methods are still included, then their single entry is
        // removed so each custom method can appear as its own named row instead.
        paySum = Utils.bigSum(paySummary.values());
        paySummary.remove(PaymentType.OTHER.getId());
        // Payment records without an exchange amount get their paid amount, so the reductions
        // below never add a null.
        if (Utils.isNotEmpty(paymentRecords)) {
            for (PaymentRecord paymentRecord : paymentRecords) {
                BigDecimal methodExchangeAmount = paymentRecord.getMethodExchangeAmount();
                if (methodExchangeAmount == null) {
                    paymentRecord.setMethodExchangeAmount(paymentRecord.getPaymentAmount());
                }
            }
        }
        // Other-method payments are summed by their formatted name using the exchange amount, for
        // example two payments in one custom method at rate 0.9 become one row.
        Map<String, BigDecimal> otherPaySummary = paymentRecords.stream().filter(r -> r.getPaymentMethod().equals(PaymentType.OTHER.getId())).collect(Collectors.groupingBy(PaymentRecord::getMethodName, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getMethodExchangeAmount, BigDecimal::add)));

        paySummaryData = dataHandel(paySummary, otherPaySummary);

        BigDecimal memberReturnAmount = Utils.bigSum(memberReturnPayments, PaymentRecord::getPaymentAmount);

        // Card returns are shown as a deduction, so a positive total is negated.
        if (Utils.greaterZero(memberReturnAmount)) {
            memberReturnAmount = BigDecimal.ZERO.subtract(memberReturnAmount);
        }

        // This shift's cash is the cash-method total minus small change, or zero minus small
        // change when no cash was taken.
        BigDecimal cashAmount = Utils.ifNull(paySummary.get(PaymentType.CASH.getId()), BigDecimal.ZERO).subtract(smallChange);

        // For example cash 480, previous surplus 100, reserve 200 and withdrawal 300 give a drawer
        // amount of 480.
        boxAmount = cashAmount.add(thisShiftRecord.getBeforeShiftSurplus()).add(reserveFund).subtract(withdraw);
        lblCurShiftCashAmount.setText("<html><div style=\"padding-left:10px\">本班现金收入<h1>"+ (!isShowAmount ? hideAmountName : cashAmount) +"</h1><div></hmtl>");
        lblBoxAmount.setText("<html><div style=\"padding-left:10px\">钱箱金额<h1>"+ (!isShowAmount ? hideAmountName : boxAmount) +"</h1><div></hmtl>");
        thisShiftRecord.setShiftCashAmount(cashAmount);
        // The cash and payment summaries are stored as JSON in the record, and the history tab
        // later builds its payment columns from the payment summary.
        thisShiftRecord.setCashDetailText(JSONArray.toJSONString(cashDetailData));
        thisShiftRecord.setPaymentDetailText(JSONArray.toJSONString(paySummaryData));

        for (RowDataDto rowDataDto : cashDetailData) {
            cashSum = cashSum.add(rowDataDto.getValue());
        }

        // Sales payments are source type 0 with a method id below 10 or equal to 12; the total
        // includes other methods, which are then broken out by name.
        Map<Integer, BigDecimal> foodCale = paymentRecords.stream().filter(r -> r.getSourceType().equals(0) && (r.getPaymentMethod().compareTo(Integer.valueOf(10)) == -1 || r.getPaymentMethod().equals(12))).collect(Collectors.groupingBy(PaymentRecord::getPaymentMethod, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getSumAmount, BigDecimal::add)));
        shiftPrintDto.setFoodSaleAmount(Utils.bigSum(foodCale.values()));
        foodCale.remove(PaymentType.OTHER.getId());
        Map<String, BigDecimal> foodCaleOtherPayment = paymentRecords.stream().filter(r -> Utils.ZERO.equals(r.getSourceType()) && r.getPaymentMethod().equals(PaymentType.OTHER.getId())).collect(Collectors.groupingBy(PaymentRecord::getMethodName, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getMethodExchangeAmount, BigDecimal::add)));
        shiftPrintDto.setFoodSaleDetail(dataHandel(foodCale, foodCaleOtherPayment));

        // Recharge, member consumption and arrears sections sum the raw paid amount rather than
        // the signed sumAmount.
        Map<Integer, BigDecimal> memberRecharge = paymentRecords.stream().filter(r -> Utils.ONE.equals(r.getSourceType())).collect(Collectors.groupingBy(PaymentRecord::getPaymentMethod, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getPaymentAmount, BigDecimal::add)));
        shiftPrintDto.setMemberRechangeAmount(Utils.bigSum(memberRecharge.values()));
        memberRecharge.remove(PaymentType.OTHER.getId());
        Map<String, BigDecimal> memberRechargeOtherPayment = paymentRecords.stream().filter(r -> Utils.ONE.equals(r.getSourceType()) && r.getPaymentMethod().equals(PaymentType.OTHER.getId())).collect(Collectors.groupingBy(PaymentRecord::getOtherMethodName, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getMethodExchangeAmount, BigDecimal::add)));
        shiftPrintDto.setMemberRechangeDetail(dataHandel(memberRecharge, memberRechargeOtherPayment));

        Map<Integer, BigDecimal> memberConsume = paymentRecords.stream().filter(r -> Integer.valueOf(6).equals(r.getSourceType())).collect(Collectors.groupingBy(PaymentRecord::getPaymentMethod, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getPaymentAmount, BigDecimal::add)));
        shiftPrintDto.setMemberConsumeAmount(Utils.bigSum(memberConsume.values()));
        memberConsume.remove(PaymentType.OTHER.getId());
        // Member consumption gets no per-name breakdown of other methods, so their amount appears
        // only in the section total.
        shiftPrintDto.setMemberConsumeDetail(dataHandel(memberConsume, new HashMap<>()));

        // 欠款
        Map<Integer, BigDecimal> arrearsPayment = paymentRecords.stream().filter(r -> Utils.TWO.equals(r.getSourceType())).collect(Collectors.groupingBy(PaymentRecord::getPaymentMethod, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getPaymentAmount, BigDecimal::add)));
        shiftPrintDto.setArrearAmount(Utils.bigSum(arrearsPayment.values()));
        arrearsPayment.remove(PaymentType.OTHER.getId());
        Map<String, BigDecimal> arrearsOtherPayment = paymentRecords.stream().filter(r -> Utils.TWO.equals(r.getSourceType()) && r.getPaymentMethod().equals(PaymentType.OTHER.getId())).collect(Collectors.groupingBy(PaymentRecord::getOtherMethodName, Collectors.reducing(BigDecimal.ZERO, PaymentRecord::getMethodExchangeAmount, BigDecimal::add)));
        shiftPrintDto.setArrearDetail(dataHandel(arrearsPayment, arrearsOtherPayment));

        shiftPrintDto.setShiftDetail(paySummaryData);
        shiftPrintDto.setShiftAmount(paySum);

        shiftPrintDto.setMemberReturnCardAmount(memberReturnAmount);

        txtCommitCash.requestFocus();
        txtCommitCash.setSelectionStart(0);
        // Pre-fills the hand-in field with the whole drawer amount, selected so typing replaces
        // it; the listeners are attached after this so this first fill does not set the down-cash
        // field.
        txtCommitCash.setText(!isShowAmount ? hideAmountName : Utils.formatMoney(boxAmount));
        txtCommitCash.setSelectionEnd(txtCommitCash.getText().length());
        txtCommitCash.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // Down cash follows the hand-in field: drawer minus hand-in, rounded half up to
                // two places and never below zero; with a drawer of 480, handing in 400 leaves
                // 80.00 and handing in 500 leaves 0.
                BigDecimal commitAmount = Utils.parseBigDecimal(txtCommitCash.getText());
                BigDecimal downCashAmount = boxAmount.subtract(commitAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (!Utils.greaterZero(downCashAmount)) {
                    downCashAmount = BigDecimal.ZERO;
                }
                txtDownCash.setText(Utils.toString(downCashAmount));
            }
        });

        txtDownCash.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // Mirrors the down-cash field into the drawer-remaining label, with a fixed text
                // when the field is empty.
                lblBoxSurplusAmount.setText(Utils.isEmpty(txtDownCash.getText()) ? "0.0" : txtDownCash.getText());
            }
        });
    }

    /**
     * Turns a method-id map into rows named by method, then adds one row per named other method
     * and attaches the custom payment type id whose formatted name matches the key, or null when
     * none matches.
     */
    private List<RowDataDto> dataHandel(Map<Integer, BigDecimal> dataVal, Map<String, BigDecimal> otherPays) {
        List<RowDataDto> dataDtos = new ArrayList<>();
        dataVal.forEach((k, v) -> dataDtos.add(new RowDataDto(PaymenRecordDto.getPaymentMethodName(k), v)));

        if (!otherPays.isEmpty()) {
            // Names are formatted the same way as when the payments were grouped, so keys line up;
            // when two custom types format to the same name the first one's id is kept.
            Map<String, Integer> map = PaymentType.getCustomPaymentTypes().stream().collect(Collectors.toMap(p -> getOtherMethodName(p.getName(),p.getExchange()), p -> p.getId(), (k1, k2) -> k1));
            otherPays.forEach((k, v) -> dataDtos.add(new RowDataDto(k, v, map.get(k))));
        }
        return dataDtos;
    }


    /**
     * Turns per-user totals into rows named by nickname, falling back to the numeric id when a
     * user is not found; duplicate user ids keep the first nickname.
     */
    private List<RowDataDto> userDataHandel(Map<Long, BigDecimal> dataVal) {

        List<User> userList = GetSqlite.getInstance().getUserService().selectAll();
        Map<Long, String> userMap = userList.stream().collect(Collectors.toMap(User::getId, User::getNickname, (t, t2) -> t));

        List<RowDataDto> dataDtos = new ArrayList<>();
        dataVal.forEach((k, v) -> dataDtos.add(new RowDataDto(userMap.get(k) == null ? k.toString() : userMap.get(k), v)));
        return dataDtos;
    }

    /**
     * Appends the exchange rate to the method name unless the rate is null or equal to one; a null
     * name becomes an empty string, so rate 0.9 alone gives just the rate suffix.
     */
    private String getOtherMethodName(String name,BigDecimal exchange) {
        if (name == null) {
            name = "";
        }
        if (exchange != null && exchange.compareTo(BigDecimal.ONE) != 0) {
            return name + "(汇率:" + exchange.toString() + ")";
        }
        return name;
    }
}
