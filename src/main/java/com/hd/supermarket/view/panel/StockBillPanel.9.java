package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Tabbed container for the stock bill screens. Each inner panel builds its own search fields, and
 * the shared outer refresh fills both its bill list and its item table.
 */
public class StockBillPanel extends JTabbedPane implements ILoad {
    /**
     * Static, so it is fixed when the class loads. Every purchase start picker created later
     * defaults to that day, not to the day the panel opens.
     */
    static LocalDate initDate = LocalDate.now();

    /**
     * Loss bill tab. Its filter controls are searched exactly like the inventory tab's.
     */
    class StockLossPanel extends JPanel implements ILoad {

        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JComboBox<JOption> cmbType;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        OrderItemTable orderItemTable;
        private JSumPageTable<StockLossDto> tbAllocationList;
        private JTextField txtWaterCode;

        /**
         * Builds the query map keyed by each control's component name, so a control with no name
         * set contributes a null key. Unset filters are left out of the map entirely rather than
         * sent as empty values.
         */
        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    // Only pickers holding a date are added, formatted with the "yyyy-MM-dd"
                    // pattern.
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            Stream.of(cmbHandleEmployeeId, cmbStatus, cmbType, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                // Index 0 is the "all" entry in every combo, so choosing it removes that filter
                // instead of sending its value.
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            if (Utils.isNotEmpty(txtWaterCode.getText())) {
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
            refresh(tbAllocationList, orderItemTable, params);
        }

        @Override
        public void load() {
            // Loading a tab reruns the search with whatever filters are currently set.
            doSearch();
        }
    }

    /**
     * Inventory bill tab. A hover-styled label toggles the detailed filters, and the bill list
     * sits above the item table.
     */
    class StockInventoryPanel extends JPanel implements ILoad {

        /**
         * One instance is shared by the add and detailed-search labels, which tell themselves
         * apart only by component name.
         */
        class OperateMouseListener extends HoverMouseListener {

            @Override
            public void mousePressed(MouseEvent e) {
                // The detail panel is loaded before it is switched to, so it is filled when it
                // first appears.
                if ("add".equals(e.getComponent().getName())) {
                    StockInventoryDetailPanel.getInstance().load();
                    MainPanel.getInstance().changePanel("StockInventoryDetailPanel");
                } else {
                    // The second line reads the visibility just toggled, so the quick search
                    // button shows only while the detailed filters are hidden. Swapping these
                    // lines would invert that.
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover tint, restored to white on exit to match the background set in
                // initComponents.
                e.getComponent().setBackground(Utils.RGB(220, 231, 225));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }

        private JLabel btnAdd;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnDelete;
        private JLabel btnExactSearch;
        private JButton btnSearch;
        private JButton btnSearch2;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        private JPanel exactSearchPanel;
        OrderItemTable orderItemTable;
        private JSumPageTable<StockInventoryDto> tbAllocationList;
        private JTextField txtWaterCode;

        public StockInventoryPanel() {
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
            // The delete button only exists after initComponents, so its visibility must be set
            // afterwards.
            btnDelete.setVisible(true);
        }

        @SuppressWarnings("unchecked")
        private void initComponents() {
            JPanel jPanel2 = new JPanel();
            btnAdd = new JLabel();
            btnExactSearch = new JLabel();
            JLabel jLabel1 = new JLabel();
            txtWaterCode = new JTextField();
            JLabel jLabel2 = new JLabel();
            cmbHandleEmployeeId = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            cmbStatus = new JComboBox<>();
            exactSearchPanel = new JPanel();
            JLabel jLabel4 = new JLabel();
            cmbPurchaseEmployeeId = new JComboBox<>();
            JLabel jLabel5 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            JLabel jLabel6 = new JLabel();
            dpPurchaseEndTime = new JDatePicker();
            dpReviewBeginTime = new JDatePicker();
            JLabel jLabel7 = new JLabel();
            dpReviewEndTime = new JDatePicker();
            JLabel jLabel8 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel9 = new JLabel();
            btnSearch2 = new JButton();
            btnSearch = new JButton();
            btnAdd.setText("新增");
            // Hidden, but it still holds the listener that the detailed-search label borrows
            // below.
            btnAdd.setVisible(false);
            btnAdd.setName("add");
            btnAdd.setBackground(Color.WHITE);
            btnAdd.setBorder(App.Swing.BUTTON_BORDER);
            btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
            btnAdd.setOpaque(true);
            btnAdd.setIcon(Utils.getImageIcon("/images/" + "new.png"));
            // This must run before the detailed-search label's setup, which takes this label's
            // first mouse listener. It relies on this being that first listener.
            btnAdd.addMouseListener(new OperateMouseListener());
            // Item rows are numbered by incrementing index before use, so numbering starts one
            // above index's starting value. The cell order must match the itemTitle4 column list.
            orderItemTable = new OrderItemTable(StockType.stock_inventory) {

                @Override
                protected String[] getRowData(GoodsItemDto e) {
                    this.index++;
                    // Cost price and difference amount go through Common.hideText with
                    // showCostPrice(), so users without that right get masked text.
                    return new String[]{this.index.toString(), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard(),
                        Utils.formatNumber(e.getBackupsCount()), Utils.formatNumber(e.getDifferenceCount()), Utils.formatNumber(e.getCount()),
                        Common.hideText(showCostPrice(), Utils.formatAmount(e.getCostPrice())),
                        Common.hideText(showCostPrice(), Utils.formatAmount(e.getDifferenceAmount())), e.getRemark()};
                }

                @Override
                protected String[] getColumnNames() {
                    return StockBillPanel.itemTitle4.split(",");
                }
            };
            OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);
            // Print, delete and print-label all share one action listener and tell themselves
            // apart by the name passed here.
            btnPrint = StockBillPanel.this.createButton("打印", "print", operateActionListener);
            btnDelete = StockBillPanel.this.createButton("删除", "delete", operateActionListener);
            btnPrintLable = StockBillPanel.this.createButton("打印标签", "printLable", operateActionListener);
            btnPrintLable.setVisible(false);
            btnExactSearch.setText("详细查找");
            btnExactSearch.setName("exactSearch");
            btnExactSearch.setBackground(Color.WHITE);
            btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
            btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
            btnExactSearch.setOpaque(true);
            btnExactSearch.setIcon(Utils.getImageIcon("/images/" + "fastAdd.png"));
            btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);
            jLabel1.setText("单号:");
            jLabel2.setText("经手人:");
            jLabel3.setText("状态:");
            jLabel4.setText("制单人:");
            jLabel5.setText("制单:");
            jLabel6.setText("--");
            jLabel7.setText("--");
            jLabel8.setText("审核人:");
            jLabel1.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel2.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel3.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel4.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel5.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel6.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel7.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel8.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            // Start defaults to the class-load day and end to today, so the first load is already
            // date-filtered.
            dpPurchaseBeginTime.setDate(initDate);
            dpPurchaseEndTime.setDateToToday();
            dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            cmbReviewEmployeeId.setModel();
            // One array is shared by three combos. Entry 0, "all employees", holds Utils.ZERO and
            // is the one doSearch skips.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)), GetSqlite.getInstance().getUserService().getStockUser().stream()
                    .map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
            Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                c.setModel(options);
            });
            // Status values are -1 for all, 1 for reviewed and 0 for unreviewed. Selecting the
            // first keeps index 0, so no status filter is sent by default.
            JOption jOption1 = new JOption("全部", -1);
            JOption jOption2 = new JOption("已审核", 1);
            JOption jOption3 = new JOption("未审核", 0);
            cmbStatus.setModel(jOption1, jOption2, jOption3);
            cmbStatus.setSelectedItem(jOption1);
            jLabel9.setText("审核:");
            jLabel9.setFont(FontConfig.memberRegistrationPageMinFont);
            btnSearch2.setText("搜索");
            btnSearch2.setForeground(Color.WHITE);
            btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);
            GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
            exactSearchPanel.setLayout(exactSearchPanelLayout);
            // -2 is GroupLayout.PREFERRED_SIZE and -1 is DEFAULT_SIZE, so (-2, 150, -2) pins a
            // width of 150 and (-1, 30, MAX) lets height grow from 30.
            exactSearchPanelLayout.setHorizontalGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(exactSearchPanelLayout.createSequentialGroup()
                            .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                            .addComponent(jLabel1)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtWaterCode, -2, 150, -2)
                                            .addGap(10, 10, 10)
                                            .addComponent(jLabel4)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbPurchaseEmployeeId, -2, 145, -2)
                                            .addGap(10, 10, 10)
                                            .addComponent(jLabel2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbHandleEmployeeId, -2, 185, -2))
                                    .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                            .addComponent(jLabel8)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbReviewEmployeeId, -2, 145, -2)
                                            .addGap(10, 10, 10)
                                            .addComponent(jLabel9)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpReviewBeginTime, -2, 185, -2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(jLabel7)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpReviewEndTime, -2, 185, -2)
                                            .addGap(10, 10, 10)
                                            .addComponent(btnSearch2)))
                            .addGap(0, 0, Short.MAX_VALUE))
            );
            exactSearchPanelLayout.setVerticalGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(exactSearchPanelLayout.createSequentialGroup()
                            .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel4, -1, -1, Short.MAX_VALUE)
                                    .addComponent(cmbPurchaseEmployeeId, -1, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel1, -1, -1, Short.MAX_VALUE)
                                    .addComponent(txtWaterCode, -1, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel2, -1, -1, Short.MAX_VALUE)
                                    .addComponent(cmbHandleEmployeeId, -1, 30, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel8, -1, -1, Short.MAX_VALUE)
                                    .addComponent(cmbReviewEmployeeId, -1, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel9, -1, -1, Short.MAX_VALUE)
                                    .addComponent(dpReviewBeginTime, -1, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel7, -1, -1, Short.MAX_VALUE)
                                    .addComponent(dpReviewEndTime, -1, 30, Short.MAX_VALUE)
                                    .addComponent(btnSearch2, -1, -1, Short.MAX_VALUE))
                            .addGap(0))
            );
            btnSearch.setText("搜索");
            // The quick search button copies the detailed one's colours, so both stay alike if
            // those change.
            btnSearch.setForeground(btnSearch2.getForeground());
            btnSearch.setBackground(btnSearch2.getBackground());
            // Starts collapsed, which keeps the quick search button visible through the toggle
            // logic.
            exactSearchPanel.setVisible(false);
            GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
            jPanel2.setLayout(jPanel2Layout);
            jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(exactSearchPanel, -1, -1, Short.MAX_VALUE)
                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                                            .addComponent(btnAdd, -2, 100, -2)
                                                            .addGap(10, 10, 10)
                                                            .addComponent(btnExactSearch, -2, 100, -2)
                                                            .addGap(20)
                                                            .addComponent(btnDelete, -2, 100, -2)
                                                            .addGap(20)
                                                            .addComponent(btnPrint, -2, 100, -2)
                                                            .addGap(20)
                                                            .addComponent(btnPrintLable, -2, 100, -2))
                                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                                            .addComponent(jLabel3)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(cmbStatus, -2, 160, -2)
                                                            .addGap(10, 10, 10)
                                                            .addComponent(jLabel5)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(dpPurchaseBeginTime, -2, 185, -2)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(jLabel6)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(dpPurchaseEndTime, -2, 185, -2)
                                                            .addGap(10, 10, 10)
                                                            .addComponent(btnSearch)))
                                            .addGap(0, 130, Short.MAX_VALUE)))
                            .addContainerGap())
            );
            jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnAdd, -1, 35, Short.MAX_VALUE)
                                    .addComponent(btnExactSearch, -1, 35, Short.MAX_VALUE)
                                    .addComponent(btnDelete, -1, 35, Short.MAX_VALUE)
                                    .addComponent(btnPrint, -1, 35, Short.MAX_VALUE)
                                    .addComponent(btnPrintLable, -1, 35, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, -1, 30, Short.MAX_VALUE)
                                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(cmbStatus, -1, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel3, -1, -1, Short.MAX_VALUE)
                                            .addComponent(jLabel5, -1, 30, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime, -1, -1, Short.MAX_VALUE)
                                            .addComponent(jLabel6, -1, 30, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime, -1, 30, Short.MAX_VALUE)))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(exactSearchPanel, -2, -1, -2)
                            .addGap(10))
            );
            add(jPanel2, BorderLayout.PAGE_START);
            // Paged bill list with a summary row, and sumData holds that row.
            tbAllocationList = new JSumPageTable<StockInventoryDto>() {
                StockInventoryDto sumData;
                private String[] statusText;

                @Override
                public StockInventoryDto getSumData() {
                    // Created lazily, so callers never get null even before the first query
                    // returns totals.
                    if (sumData == null) {
                        sumData = new StockInventoryDto();
                    }
                    return sumData;
                }

                // Indexed directly by status. Entry 0 is unreviewed and 1 is reviewed, while 2 is
                // reached only through the merge rule in getRowData.
                public String[] getSatusText() {
                    if (statusText == null) {
                        statusText = new String[]{"<html><span style=\"color:red\">未审核</span></html>",
                            "<html><span style=\"color:green\">已审核</span></html>",
                            "<html><span style=\"color:green\">合并审核</span></html>"};
                    }
                    return statusText;
                }

                @Override
                public List<StockInventoryDto> getData(Pages<?> page) {
                    // While the stock list is still initializing, no query runs and the previous
                    // totals are kept.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<StockInventoryDto> list = StockInventorySynchronized.findStockInventory(page);
                    // Totals are replaced only when the page carries an amount. Otherwise the last
                    // summary row stays as it was.
                    if (page.getAmount() != null) {
                        sumData = (StockInventoryDto) page.getAmount();
                    }
                    return list;
                }

                @Override
                protected String[] getRowData(StockInventoryDto e) {
                    // the summary row has no id
                    boolean isSumData = !Utils.greaterZero(e.getId());
                    String status = getSatusText()[e.getStatus()];
                    // A reviewed bill with a positive merge id shows as merged review instead of
                    // reviewed.
                    if (Utils.greaterZero(e.getMergeId()) && Utils.greaterZero(Integer.valueOf(e.getStatus()))) {
                        status = getSatusText()[2];
                    }
                    // Ten cells in the same order as getColumnNames and getColumnWidth. Changing
                    // one means changing all three.
                    return new String[]{e.getWaterCode(), e.getShopName(), isSumData ? "" : status,
                        Utils.toString(e.getTotalCount()), e.getHandleEmployeeName(), e.getCreateEmployeeName(), e.getCreateTime(),
                        e.getReviewEmployeeName(), e.getReviewTime(), e.getRemark()};
                }

                @Override
                protected int[] getColumnWidth() {
                    // One width per column, ten in all.
                    int[] columnWidth = new int[]{160, 160, 160, 120, 120, 120, 160, 120, 160, 160};
                    return columnWidth;
                }

                @Override
                protected String[] getColumnNames() {
                    return new String[]{"业务单号", "门店", "审核状态", "盘点数量", "经手人", "制单人", "制单日期", "审核人", "审核日期", "备注"};
                }
            };
            // These names become the query map keys in the search, so renaming one changes the
            // parameter sent.
            txtWaterCode.setName("waterCode");
            cmbHandleEmployeeId.setName("handleEmployeeId");
            cmbStatus.setName("status");
            cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            dpReviewBeginTime.setName("reviewBeginTime");
            dpReviewEndTime.setName("reviewEndTime");
            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
            JScrollPane scrollPane = orderItemTable.getJScrollPane();
            // Height is 200 scaled by MainFrame.getScaleY(), so a scale of 1.5 gives 300.
            // BorderLayout's south area stretches the width, so the 200 width has no effect.
            scrollPane.setPreferredSize(new Dimension(200, (int) (200.0F * MainFrame.getScaleY())));
            add(scrollPane, BorderLayout.SOUTH);
            // Listeners are bound last, after every control they refer to exists.
            bindListener();
        }

    }
}
