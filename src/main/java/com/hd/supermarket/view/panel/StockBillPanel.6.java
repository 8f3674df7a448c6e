package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class StockBillPanel extends JTabbedPane implements ILoad {
    
    /**
     * This is evaluated once, when StockBillPanel is loaded. Every panel built later in the same
     * run uses this date as the default start of the purchase range.
     */
    static LocalDate initDate = LocalDate.now();

    /**
     * This is one tab's panel of stock allocation bills. It shows a bill list with a summary row
     * above the item table.
     */
    class StockAllocationApplicationPanel extends JPanel implements ILoad {
        /**
         * Chooses the bill variant shown by this panel. It decides the item table's StockType, the
         * column order and names, the price masking and the query filter. It must be set before
         * initComponents runs, because the item table is built from it and the labels read it.
         */
        private StockAllocationType type;
        private OrderItemTable orderItemTable;
        private JLabel btnAdd;
        private JButton btnPrint, btnPrintLable, btnDelete;
        private JLabel btnExactSearch;
        private JComboBox<JOption> comboBoxShop;
        private JButton btnSearch;
        private JButton btnSearch2;
        private JComboBox<JOption> cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;// 状态
        private JDatePicker dpPurchaseBeginTime, dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime, dpReviewEndTime;
        private JPanel exactSearchPanel;
        private JSumPageTable<StockAllocationDto> tbAllocationList;
        private JTextField txtWaterCode;

        /**
         * This builds the toolbar, the hidden exact-search panel, the bill list and the item table
         * below it. It relies on type already being set.
         */
        private void initComponents() {

            JPanel toolbarPanel = new JPanel();

            // 工具栏组
            btnAdd = new JLabel();
            btnExactSearch = new JLabel();
            JLabel lblWaterCode = new JLabel();
            txtWaterCode = new JTextField();
            JLabel lblHandleEmployee = new JLabel();
            cmbHandleEmployeeId = new JComboBox<>();
            JLabel lblStatus = new JLabel();
            cmbStatus = new JComboBox<>();
            // 详细查找面板
            exactSearchPanel = new JPanel();
            JLabel lblPurchaseEmployee = new JLabel();
            cmbPurchaseEmployeeId = new JComboBox<>();
            JLabel lblPurchase = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            JLabel lblPurchaseSeparator = new JLabel();
            dpPurchaseEndTime = new JDatePicker();
            dpReviewBeginTime = new JDatePicker();
            JLabel lblReviewSeparator = new JLabel();
            dpReviewEndTime = new JDatePicker();
            JLabel lblReviewEmployee = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel lblReview = new JLabel();
            btnSearch2 = new JButton();
            // 搜索按钮
            btnSearch = new JButton();
            
            // btnAdd stays in the layout even though it is hidden, because btnExactSearch borrows
            // its mouse listener. Removing it also removes the exact-search handling.
            btnAdd.setText("新增");
            btnAdd.setVisible(false);// 隐藏此方法
            btnAdd.setName("add");
            btnAdd.setBackground(Color.WHITE);
            btnAdd.setBorder(App.Swing.BUTTON_BORDER);
            btnAdd.setHorizontalAlignment(JLabel.CENTER);
            btnAdd.setOpaque(true);
            btnAdd.setIcon(Utils.getImageIcon("/images/".concat("new.png")));
            btnAdd.addMouseListener(new OperateMouseListener());

            // 初始化表格，添加操作按钮
            orderItemTable = new OrderItemTable(StockType.getStockType(type)) {
                @Override
                protected String[] getRowData(GoodsItemDto e) {
                    // The counter is advanced before the row is built, so the number shown already
                    // counts this row.
                    this.index++;
                    return new String[]{index.toString(), e.getBarcode(), e.getGoodsName(), e.getUnit(),
                            e.getStandard(), Utils.formatNumber(e.getRemainCount()),
                            Utils.formatNumber(e.getEffectiveCount()),
                            Common.hideText(showPrice(StockAllocationApplicationPanel.this.type),
                                    Utils.formatAmount(e.getPrice())),
                            Common.hideText(showPrice(StockAllocationApplicationPanel.this.type),
                                    Utils.formatAmount( e.getTotalAmount())),
                            Utils.formatNumber(e.getPackageQuantity()),
                            Utils.formatNumber(e.getPackageTotalQuantity()), e.getRemark()};
                }

                @Override
                protected String[] getColumnNames() {
                    // itemTitle2 must split into exactly 12 names, one for each value returned by
                    // getRowData above.
                    return itemTitle2.split(",");
                }
            };
            // The three buttons below share one listener bound to this panel and the item table.
            OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);
            btnPrint = createButton("打印", "print", operateActionListener);
            btnDelete = createButton("删除", "delete", operateActionListener);
            btnPrintLable = createButton("打印标签", "printLable", operateActionListener);
            
        //===================toolbarPanel=========================//    
            btnExactSearch.setText("详细查找");
            btnExactSearch.setName("exactSearch");
            btnExactSearch.setBackground(Color.WHITE);
            btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
            btnExactSearch.setHorizontalAlignment(JLabel.CENTER);
            btnExactSearch.setOpaque(true);
            btnExactSearch.setIcon(Utils.getImageIcon("/images/".concat("fastAdd.png")));
            // This reuses the first mouse listener of the hidden btnAdd label, which is the
            // OperateMouseListener added to it above. btnAdd must therefore be built and given its
            // listener before this line, or the [0] lookup fails with an
            // ArrayIndexOutOfBoundsException.
            btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);

            JLabel lblShopTitle = new JLabel();
            if (type == StockAllocationType.Allocation) {
                lblShopTitle.setText("调拨门店:");
            } else {
                lblShopTitle.setText("调拨门店:");
            }

            lblShopTitle.setFont(FontConfig.memberRegistrationPageMinFont);
            JOption[] shopOption = initShopOption();
            comboBoxShop = new JComboBox<>();
            comboBoxShop.setModel(shopOption);
            // The listener is attached after setModel, so filling the combo does not start a
            // search. Only SELECTED events are handled, so a change of selection, which also fires
            // DESELECTED for the old item, searches once. invokeLater runs the search after the
            // current event has finished dispatching.
            comboBoxShop.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        SwingUtilities.invokeLater(() -> doSearch());
                }
            });

            lblWaterCode.setText("单号:");
            lblHandleEmployee.setText("经手人:");
            lblStatus.setText("状态:");
            lblPurchaseEmployee.setText("制单人:");
            lblPurchase.setText("制单:");
            lblPurchaseSeparator.setText("--");
            lblReviewSeparator.setText("--");
            lblReviewEmployee.setText("审核人:");

            lblWaterCode.setFont(FontConfig.memberRegistrationPageMinFont);
            lblHandleEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
            lblStatus.setFont(FontConfig.memberRegistrationPageMinFont);
            lblPurchaseEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
            lblPurchase.setFont(FontConfig.memberRegistrationPageMinFont);
            lblPurchaseSeparator.setFont(FontConfig.memberRegistrationPageMinFont);
            lblReviewSeparator.setFont(FontConfig.memberRegistrationPageMinFont);
            lblReviewEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            // By default the date range runs from initDate to today. initDate is fixed once, when
            // the class loads, while the end date is taken fresh each time a panel is built.
            dpPurchaseBeginTime.setDate(StockBillPanel.initDate);
            dpPurchaseEndTime.setDateToToday();
            dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            cmbReviewEmployeeId.setModel();

            // The first entry, with Utils.ZERO as its id, stands for every employee, followed by
            // the stock users from the database. The same array feeds all three employee combos,
            // so they list the same people in the same order.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)), GetSqlite.getInstance()
                    .getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId())))
                    .toArray(JOption[]::new);
            Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId)
                    .forEach(c -> c.setModel(options));
            // These are the status filter values: -1 for all, 1 for reviewed and 0 for unreviewed.
            // The same 0 and 1 index statusText in the list table.
            JOption optAll = new JOption("全部", -1);
            JOption optReviewed = new JOption("已审核", 1);
            JOption optUnreviewed = new JOption("未审核", 0);
            cmbStatus.setModel(optAll, optReviewed, optUnreviewed);
            cmbStatus.setSelectedItem(optAll);

            lblReview.setText("审核:");
            lblReview.setFont(FontConfig.memberRegistrationPageMinFont);
            btnSearch2.setText("搜索");
            btnSearch2.setForeground(Color.WHITE);
            btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);

            // 详细查询--布局
            GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
            exactSearchPanel.setLayout(exactSearchPanelLayout);
            exactSearchPanelLayout.setHorizontalGroup(
                    exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                            exactSearchPanelLayout.createSequentialGroup().addGroup(exactSearchPanelLayout
                                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup().addComponent(lblWaterCode)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10).addComponent(lblShopTitle)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(comboBoxShop, 145, 145, 300)
                                            )
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(lblPurchaseEmployee)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbPurchaseEmployeeId, 145, 145, 145)
                                                    .addGap(10, 10, 10).addComponent(lblHandleEmployee)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbHandleEmployeeId, GroupLayout.PREFERRED_SIZE, 185,
                                                            GroupLayout.PREFERRED_SIZE))

                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(lblReviewEmployee)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10).addComponent(lblReview)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(lblReviewSeparator)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10).addComponent(btnSearch2))

                                    )

                                    .addGap(0, 0, Short.MAX_VALUE)));
            exactSearchPanelLayout
                    .setVerticalGroup(
                            exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                                    exactSearchPanelLayout.createSequentialGroup()
                                            .addGroup(exactSearchPanelLayout
                                                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(lblWaterCode, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(lblShopTitle, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(comboBoxShop, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE))
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGroup(exactSearchPanelLayout
                                                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                    .addComponent(lblPurchaseEmployee, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(lblHandleEmployee, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(cmbHandleEmployeeId, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE))

                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGroup(exactSearchPanelLayout
                                                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                    .addComponent(lblReviewEmployee, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(lblReview, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(lblReviewSeparator, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                            .addGap(0)));

            // 搜索按钮
            btnSearch.setText("搜索");
            // The colours are copied from btnSearch2, so btnSearch2 has to be styled first. Both
            // search buttons then look the same.
            btnSearch.setForeground(btnSearch2.getForeground());
            btnSearch.setBackground(btnSearch2.getBackground());
            // The panel starts hidden. GroupLayout by default gives no space to invisible
            // components, so the toolbar is shorter until the panel is shown.
            exactSearchPanel.setVisible(false);

            // toolbarPanel--布局管理
            GroupLayout toolbarLayout = new GroupLayout(toolbarPanel);
            toolbarPanel.setLayout(toolbarLayout);
            toolbarLayout.setHorizontalGroup(
                    toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(toolbarLayout
                            .createSequentialGroup().addContainerGap().addGroup(toolbarLayout
                                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                            Short.MAX_VALUE)
                                    .addGroup(toolbarLayout.createSequentialGroup()
                                            .addGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addGroup(toolbarLayout.createSequentialGroup()
                                                            .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addGap(10, 10, 10).addComponent(btnExactSearch,
                                                                    GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addGap(20).addComponent(btnDelete,
                                                                    GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addGap(20).addComponent(btnPrint, GroupLayout.PREFERRED_SIZE,
                                                                    100, GroupLayout.PREFERRED_SIZE)
                                                            .addGap(20).addComponent(btnPrintLable,
                                                                    GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE))
                                                    .addGroup(toolbarLayout.createSequentialGroup()
                                                            .addComponent(lblStatus)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addGap(10, 10, 10).addComponent(lblPurchase)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(dpPurchaseBeginTime,
                                                                    GroupLayout.PREFERRED_SIZE, 185,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(lblPurchaseSeparator)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(dpPurchaseEndTime, GroupLayout.PREFERRED_SIZE,
                                                                    185, GroupLayout.PREFERRED_SIZE)
                                                            .addGap(10, 10, 10).addComponent(btnSearch)))
                                            .addGap(0, 130, Short.MAX_VALUE)))
                            .addContainerGap()));
            toolbarLayout.setVerticalGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(toolbarLayout.createSequentialGroup().addContainerGap()
                            .addGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    .addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    .addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    .addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(lblPurchase, GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, 30,
                                                    Short.MAX_VALUE)
                                            .addComponent(lblPurchaseSeparator, GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30,
                                                    Short.MAX_VALUE)))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.PREFERRED_SIZE)
                            .addGap(10)));
            // BorderLayout constraints take effect only if this panel's layout is a BorderLayout.
            // The FlowLayout that JPanel uses by default ignores them.
            add(toolbarPanel, BorderLayout.PAGE_START);
            //===================toolbarPanel=========================//

            // 表格部分
            tbAllocationList = new JSumPageTable<StockAllocationDto>() {
                StockAllocationDto sumData;

                @Override
                public StockAllocationDto getSumData() {
                    // The object is created lazily, so the table always has a summary object, even
                    // before the first query or when a query returns no amount.
                    if (sumData == null) {
                        sumData = new StockAllocationDto();
                    }
                    return sumData;
                }

                // Index 0 is unreviewed and index 1 is reviewed. This matches the status filter
                // values 0 and 1 set on cmbStatus, with -1 meaning all.
                String[] statusText = new String[]{"<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"};

                // Indexed by purchase status: 0 not allocated, 1 partly allocated, 2 done.
                String[] purchaseStatusText = new String[]{"<html><span style=\"color:red;\">未调拨</span></html>",
                        "<html><span style=\"color:blue;\">部分调拨</span></html>",
                        "<html><span style=\"color:green;\">调拨完成</span></html>"};

                @Override
                public List<StockAllocationDto> getData(Pages<?> page) {
                    // While StockListPanel.isInit() is true, no query runs and the table receives
                    // an empty list.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<StockAllocationDto> list = StockSynchronized.findStockAllocation(page,
                            StockAllocationApplicationPanel.this.type);
                    // The summary row is replaced only when the page carries an amount. Otherwise
                    // the previous query's totals stay on screen. The cast assumes the amount is a
                    // StockAllocationDto.
                    if (page.getAmount() != null) {
                        sumData = (StockAllocationDto) page.getAmount();
                    }
                    return list;
                }

                @Override
                protected String[] getRowData(StockAllocationDto e) {
                    // A row whose id is not greater than zero is the summary row. Its status cells
                    // are left blank, so statusText and purchaseStatusText are never indexed with
                    // the summary's values.
                    boolean isSumData = !Utils.greaterZero(e.getId());
                    if (StockAllocationApplicationPanel.this.type.equals(StockAllocationType.Application)) {
                        // Application rows put the in-shop before the out-shop, to match the
                        // "申请门店", "调拨门店" headers. Each list has 13 cells, matching the 13 names
                        // and 13 widths. Status must be 0 or 1 and purchase status 0 to 2, or the
                        // array lookup throws.
                        return new String[]{e.getWaterCode(), e.getInShopName(), e.getOutShopName(),
                                isSumData ? "" : statusText[e.getStatus()],
                                Utils.formatNumber(e.getTotalCount()),
                                Common.hideText(showPrice(StockAllocationApplicationPanel.this.type),
                                Utils.formatAmount(e.getTotalAmount())), e.getHandleEmployeeName(),
                                isSumData ? "" : purchaseStatusText[e.getPurchaseStatus()],
                                e.getPurchaseEmployeeName(), e.getPurchaseTime(), e.getReviewEmployeeName(),
                                e.getReviewTime(), e.getRemark()};
                    } else {
                        // Other types list the out-shop first, to match "调出门店", "调入门店". They have
                        // no purchase-status cell, so a trailing "" keeps the row at 13 cells, the
                        // same as the 13 headers.
                        return new String[]{e.getWaterCode(), e.getOutShopName(), e.getInShopName(),
                                isSumData ? "" : statusText[e.getStatus()], Utils.formatNumber(e.getTotalCount()),
                                Common.hideText(showPrice(StockAllocationApplicationPanel.this.type),
                                        Utils.formatAmount(e.getTotalAmount())),
                                e.getHandleEmployeeName(),
                                e.getPurchaseEmployeeName(), e.getPurchaseTime(), e.getReviewEmployeeName(),
                                e.getReviewTime(), e.getRemark(), ""};
                    }
                }

                @Override
                protected int[] getColumnWidth() {
                    // Widths are applied by position and serve both column sets, so the array must
                    // keep 13 entries. If a column is added to either name list, a width must be
                    // added here as well.
                    int[] columnWidth = new int[]{160 , 160 , 160 , 120, 120, 120, 120,120, 150, 150, 150, 150, 150};
                    return columnWidth;
                }

                @Override
                protected String[] getColumnNames() {
                    // The header order must stay aligned cell for cell with getRowData for the
                    // same type.
                    if (StockAllocationApplicationPanel.this.type.equals(StockAllocationType.Application)) {
                        return new String[]{"业务单号", "申请门店", "调拨门店", "状态", "单据数量",
                                "单据金额", "经手人", "调拨状态", "制单人", "制单日期", "审核人", "审核日期", "备注"};
                    } else {
                        return new String[]{"业务单号", "调出门店", "调入门店", "状态", "单据数量",
                                "单据金额", "经手人", "制单人", "制单日期", "审核人", "审核日期", "备注", ""};
                    }
                }
            };

            // 查询条件控件名称
            txtWaterCode.setName("waterCode");
            cmbHandleEmployeeId.setName("handleEmployeeId");
            cmbStatus.setName("status");

            cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            dpPurchaseBeginTime.setDate(StockBillPanel.initDate);
            dpPurchaseEndTime.setDateToToday();
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            dpReviewBeginTime.setName("reviewBeginTime");
            dpReviewEndTime.setName("reviewEndTime");

            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
            JScrollPane scrollPane = orderItemTable.getJScrollPane();
            // Only the height matters in the SOUTH slot, because the width stretches to the panel.
            // The height is scaled for the screen: for example, a scale of 1.5 gives 200 × 1.5 =
            // 300 pixels.
            scrollPane.setPreferredSize(new Dimension(200, (int) (200.0F * MainFrame.getScaleY())));
            add(scrollPane, BorderLayout.SOUTH);

            // This is called last, after every field of this panel has been assigned.
            bindListener();
        }

    }
}
