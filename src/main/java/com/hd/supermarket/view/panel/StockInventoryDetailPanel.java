/*
 * Builds the screen for creating, saving, reviewing and printing a stock-count order whose lines
 * are compared against a stock backup chosen beforehand. One shared instance holds the order being
 * edited in stockInventory. That order's detail list backs the goods table, and every change to
 * the list is followed by OperateTable.rerender, which copies backup quantities and cost prices
 * onto matching lines and computes the differences. Goods enter through the barcode field or the
 * goods-selection dialog; both need a backup chosen first in SelectApplicationDialog, and both
 * pass goods through conveToDeleteDto and addApplicationDetail. OperateActionListener dispatches
 * toolbar buttons by name, and setStockInventoryInfo refreshes the header labels and allows
 * editing only for new or unreviewed orders.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.model.dto.StockInventoryDetailDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JCopyLabel;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.GoodsDataImportDialog;
import com.hd.supermarket.view.dialog.GoodsSelectMoreDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import tk.mybatis.mapper.entity.Example;

/**
 * Panel registered under COMPONENT_NAME. The constructor lays out all widgets once, but
 * stockInventory stays null until load runs, so load must be called before the table or the
 * buttons are used.
 */
public class StockInventoryDetailPanel extends JPanel {

    public final static String COMPONENT_NAME = "StockInventoryDetailPanel";

    /**
     * Shared instance created lazily by getInstance.
     */
    private static StockInventoryDetailPanel stockInventoryDetailPanel;
    /**
     * Order currently shown. Table row i is element i of getStockInventoryDetails(), and the edit
     * listener and the remove editor both rely on that.
     */
    private StockInventoryDto stockInventory;
    private JComboBox cmbHandleEmployee;
    private JComboBox cmbWarehouseKeeper;
    private JPanel contentPanel;
    private JPanel operateButtonPanel;
    private OperateTable tbGoodsItems;
    private JLabel jLabel1;
    private JLabel jLabel4;
    private JLabel jLabel9;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JCopyLabel lblPurchaseEmployee;
    private JCopyLabel lblReviewEmployee;
    private JCopyLabel lblBackupCode;
    private JCopyLabel lblReviewTime;
    private JLabel lblTotalInfo;
    private JCopyLabel lblWaterCode;
    private JTextField txtBarcode;
    private JTextField txtPrice;
    private JTextField txtQuantity;
    /**
     * Backup chosen in SelectApplicationDialog. While it is null, barcode entry and the goods
     * button refuse to add lines. When it is set, rerender takes each matching line's backup count
     * and cost price from it. Every load clears it.
     */
    private StockBackupsDto stockBackups;

    /**
     * Opens SelectApplicationDialog so a backup can be picked.
     */
    private JButton stockBackupBtn;

    /**
     * BorderLayout lets initComponents put the navigation bar at NORTH and the content at CENTER.
     */
    public StockInventoryDetailPanel() {
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        initComponents();

    }

    /**
     * Creates the panel on the first call and returns that same object afterwards; the null check
     * is not synchronized.
     */
    public static StockInventoryDetailPanel getInstance() {
        if (stockInventoryDetailPanel == null) {
            stockInventoryDetailPanel = new StockInventoryDetailPanel();
        }
        return stockInventoryDetailPanel;
    }

    /**
     * Creates and wires every widget, then arranges them with GroupLayout. Labels that are never
     * read again are kept as locals.
     */
    private void initComponents() {

        contentPanel = new JPanel();
        operateButtonPanel = new JPanel();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel6 = new JLabel();
        jScrollPane1 = new JScrollPane();
        tbGoodsItems = new OperateTable();
        JLabel jLabel8 = new JLabel();
        JLabel jLabel10 = new JLabel();
        lblWaterCode = new JCopyLabel();
        lblBackupCode = new JCopyLabel();
        lblReviewTime = new JCopyLabel();
        lblReviewEmployee = new JCopyLabel();
        lblPurchaseEmployee = new JCopyLabel();
        JLabel jLabel5 = new JLabel();
        cmbHandleEmployee = new JComboBox<>();
        JLabel jLabel7 = new JLabel();
        cmbWarehouseKeeper = new JComboBox<>();
        jLabel1 = new JLabel();
        txtBarcode = new JTextField();
        jLabel4 = new JLabel();
        txtQuantity = new JTextField();
        jLabel9 = new JLabel();
        jSeparator1 = new JSeparator();
        txtPrice = new JTextField();
        lblTotalInfo = new JLabel();
        stockBackupBtn = new JButton();

        stockBackupBtn.setText("选择备份单");
        stockBackupBtn.setForeground(Color.WHITE);
        stockBackupBtn.setBackground(ColorConfig.COMMON_ORANGE);
        stockBackupBtn.setFocusPainted(false);

        // Enter in the barcode field looks goods up in the local store. Depending on the result,
        // it adds a line at once, caches a single match until a quantity is given, or opens a
        // chooser when several goods match.
        txtBarcode.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {

                    // Lines are accepted only once a backup is chosen, since their backup counts
                    // and cost prices come from it.
                    if (stockBackups == null) {
                        MessageDialog.show(String.format("请先选择备份单!"));
                        return;
                    }
                    String srcText = txtBarcode.getText();
                    if (Utils.isNotEmpty(srcText)) {
                        // The two or() criteria are combined with OR, so the text matches anywhere
                        // in either column. For example, 690 finds any barcode containing 690 as
                        // well as any pinyin containing it.
                        Example example = new Example(GoodsStockDto.class);
                        example.or().orLike("barcode", "%".concat(srcText).concat("%"));
                        example.or().orLike("pinyin", "%".concat(srcText).concat("%"));
                        List<GoodsStockDto> goodsStockDtoList = GetSqlite.getInstance().getGoodsStockService().selectByExample(example);

                        // When nothing matches, the text stays in place and is selected, so the
                        // next scan or keystroke replaces it.
                        if (Utils.isEmpty(goodsStockDtoList)) {
                            MessageDialog.show("暂未查到商品信息!");
                            txtBarcode.selectAll();
                            return;
                        }
                        // Exactly one match was found.
                        if (goodsStockDtoList.size() == 1) {
                            // If the quantity parses to zero, no line is added. Instead the match
                            // is stored in goodsCache, its name is appended after a slash, and
                            // focus moves on to the next component.
                            if (Utils.parseBigDecimal(txtQuantity.getText()).compareTo(BigDecimal.ZERO) == 0) {
                                StockInventoryDetailPanel.goodsCache = goodsStockDtoList.get(0);
                                txtBarcode.setText(String.format("%s/%s", txtBarcode.getText(), StockInventoryDetailPanel.goodsCache.getGoodsName()));
                                txtBarcode.transferFocus();
                                return;
                            }
                            // Otherwise the quantity field becomes the effective count, which
                            // conveToDeleteDto copies into the new line's count.
                            goodsStockDtoList.forEach(goods -> {
                                goods.setEffectiveCount(Utils.parseBigDecimal(txtQuantity.getText()).compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : Utils.parseBigDecimal(txtQuantity.getText()));
                            });
                            // Each detail goes through addApplicationDetail separately, which
                            // merges it by barcode and rerenders the table.
                            goodsStockDtoList.stream().map(goods -> conveToDeleteDto(goods)).forEach(detail -> addApplicationDetail(detail));
                            // Resets for the next scan: focus stays in the barcode field and the
                            // quantity goes back to one.
                            txtBarcode.requestFocus();
                            txtBarcode.setText("");
                            txtQuantity.setText(Utils.ONE.toString());
                            return;
                        }
                        // With several matches, the fields are cleared before the chooser opens,
                        // and the chooser receives the original search text.
                        txtBarcode.setText("");
                        txtQuantity.setText(Utils.ONE.toString());
                        GoodsSelectMoreDialog.getInstance(
                                selectFood -> {
                                    // Lines picked in the chooser keep whatever effective count
                                    // the chooser gave them, not the quantity field.
                                    if (Utils.isNotEmpty(selectFood)) {
                                        selectFood.stream().map(goods -> conveToDeleteDto(goods)).forEach(detail -> addApplicationDetail(detail));
                                    }
                                }, srcText);
                    }
                }
            }
        });


        // Toolbar holding the operation buttons, left-aligned with gaps of 10 and 5 pixels.
        operateButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

        // Each row holds the button text, then the component name. OperateActionListener switches
        // on the name, and setStockInventoryInfo relies on this order when it enables buttons by
        // position.
        String[][] operateProp = {
                {"新单", "newOrder", ""},
                {"商品", "commodity", ""},
                {"保存", "savePurchase", ""},
                {"审核", "review", ""},
                {"打印", "printOrder", ""},
        };

        ActionListener operateListener = new OperateActionListener();

        // propIndex walks each row, taking the text from index 0 and the name from index 1.
        for (String[] btnVal : operateProp) {
            int propIndex = 0;
            JButton btn = new JButton();
            btn.setText(btnVal[propIndex++]);
            btn.setName(btnVal[propIndex++]);
            btn.setBorder(App.Swing.BUTTON_BORDER);
            btn.setBackground(Color.WHITE);
            btn.setPreferredSize(new Dimension(80, 35));
            // All buttons share one listener, which tells them apart by getName.
            btn.addActionListener(operateListener);
            btn.setFocusPainted(false);
            operateButtonPanel.add(btn);
        }

        jLabel3.setText("盘点单号：");

        jLabel6.setText("审核时间：");

        jScrollPane1.setViewportView(tbGoodsItems);
        jScrollPane1.setBorder(App.Swing.BUTTON_BORDER);

        jLabel8.setText("审核：");

        jLabel10.setText("制单：");

        jLabel5.setText("经手人：");

        jLabel7.setText("仓管：");

        // Both staff combos share one option array: a placeholder with value Utils.ZERO at index
        // 0, then the users whose shop id equals the session's shop id. Because index 0 is the
        // placeholder, the save and print paths read the handler only when the selected index is
        // above zero.
        JOption[] options = Stream.concat(Stream.of(new JOption("请选择", Utils.ZERO)), GetSqlite.getInstance().getUserService().selectAll().stream()
                .filter(s -> Session.currentSession().getShopId().equals(s.getShopId()))
                .map(s -> new JOption(s.getNickname(), s.getId()))
        ).toArray(JOption[]::new);
        Stream.of(cmbHandleEmployee, cmbWarehouseKeeper).forEach(c -> {
            c.setModel(options);
        });

        // Read-only labels, filled by setStockInventoryInfo and by the backup dialog.
        Stream.of(lblPurchaseEmployee, lblReviewEmployee, lblReviewTime, lblWaterCode, lblBackupCode).forEach(c -> {
            c.setBorder(App.Swing.BOMMON_BORDER);
            c.setHorizontalAlignment(SwingConstants.CENTER);
        });


        jLabel1.setText("商品条码/编号/简码:");

        jLabel4.setText("数量:");

        // The price label and field keep their slots in the layout but are hidden; clearGoodsCache
        // still clears the field.
        jLabel9.setText("单价:");
        jLabel9.setVisible(false);

        txtPrice.setVisible(false);

        lblTotalInfo.setFont(new Font("微软雅黑", Font.PLAIN, 14));

        // Horizontal layout: the toolbar across the top, then the order number with the backup
        // button, backup code and review time, the goods table, and the entry row with the total
        // label pushed right. Below come the separator and a row for reviewer, creator, handler
        // and warehouse keeper.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(operateButtonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jSeparator1)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jScrollPane1)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(jLabel3)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblWaterCode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(stockBackupBtn)
                                                                                .addGap(7, 7, 7)
                                                                                .addComponent(lblBackupCode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(jLabel6)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblReviewTime, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(jLabel8)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblReviewEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel10)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblPurchaseEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel5)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(cmbHandleEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel7)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(cmbWarehouseKeeper, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(jLabel1)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(txtBarcode, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel4)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(txtQuantity, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel9)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(txtPrice, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                                                .addGap(0, 0, Short.MAX_VALUE)
                                                                .addComponent(lblTotalInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                .addContainerGap())))
        );
        // The vertical order follows the same rows. Only the table grows, starting from a
        // preferred height of 346.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(operateButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblWaterCode)
                                        .addComponent(lblBackupCode)
                                        .addComponent(lblReviewTime)
                                        .addComponent(stockBackupBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtBarcode, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtQuantity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtPrice, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(lblTotalInfo, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblReviewEmployee, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblPurchaseEmployee)
                                        .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(cmbHandleEmployee)
                                        .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(cmbWarehouseKeeper))
                                .addContainerGap())
        );


        // Navigation bar at the top, built from StockSalesPanel.COMPONENT_NAME and the title text.
        add(BackNavigationBarPanel.load(StockSalesPanel.COMPONENT_NAME, "新增盘点单"), BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);

        // Each click builds a new dialog; confirming a row there sets stockBackups.
        stockBackupBtn.addActionListener(e -> {
            new SelectApplicationDialog();
        });
    }


    /**
     * Starts a new, empty order.
     */
    public void load() {
        load(null);
    }

    /**
     * Resets the screen for an order. With an id, the order is fetched through
     * StockInventorySynchronized; otherwise a new one is made with an empty ArrayList, so
     * addApplicationDetail can append to it.
     */
    public void load(Long id) {
        // The backup choice never carries over to another order, even a loaded one, so goods can
        // be added only after choosing a backup again.
        stockBackups = null;
        txtQuantity.setText(Utils.ONE.toString());
        if (id != null) {
            this.stockInventory = StockInventorySynchronized.findStockInventory(id);
        } else {
            stockInventory = new StockInventoryDto();
            stockInventory.setStockInventoryDetails(new ArrayList<>());
        }
        clearGoodsCache();
        // The table is rebuilt after stockBackups is cleared, so loaded lines get no figures from
        // an earlier backup. It is rebuilt before the labels and combos are refreshed from the new
        // order.
        tbGoodsItems.rerender();
        setStockInventoryInfo();
    }

    /**
     * Goods table bound to stockInventory's details. Columns 0 and 1 hold no data; the renderer
     * draws a remove icon and the 1-based row number there. Only column 0 (remove) and column 7
     * (counted quantity) can be edited.
     */
    class OperateTable extends JTable {

        DefaultTableModel tableModel;
        /**
         * Column indexes used by the listener and renderers: 5 backup count, 6 difference count, 7
         * counted quantity, 8 cost price, 9 difference amount.
         */
        String[] COLUMN_NAMES = {"商品管理", "序号", "商品条码", "商品名称", "单位", "备份数量", "盈亏数量", "盘点数量", "成本单价", "盈亏金额"};

        public OperateTable() {
            this.setColumnSelectionAllowed(true);
            this.setRowHeight(40);
            this.setShowVerticalLines(false);
            this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.getTableHeader().setResizingAllowed(false);
            this.getTableHeader().setReorderingAllowed(false);
            // Header cells are drawn by a single centered gray label.
            this.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer());
            new HeaderTableCellRenderer();
            this.setGridColor(ColorConfig.BORDER_COLOR);

            tableModel = new DefaultTableModel(COLUMN_NAMES, 0) {
                // The numeric columns report Double, which selects the Double renderer set below,
                // although rerender fills them with text.
                Class[] types = new Class[]{String.class, String.class, String.class, String.class, String.class, Double.class, Double.class, Double.class, Double.class, Double.class};
                // Only the remove column and the counted quantity accept edits.
                boolean[] canEdit = new boolean[]{true, false, false, false, false, false, false, true, false, false};

                public Class getColumnClass(int columnIndex) {
                    return types[columnIndex];
                }

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit[columnIndex];
                }
            };

            this.setModel(tableModel);
            TableModelRenderer tableModelRenderer = new TableModelRenderer();
            tableModelRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            // The same centered renderer serves both Object and Double columns, so every body cell
            // is centered.
            this.setDefaultRenderer(Object.class, tableModelRenderer);
            this.setDefaultRenderer(Double.class, tableModelRenderer);
            // Editing the counted quantity recomputes the difference count and amount
            this.getModel().addTableModelListener(e -> {
                // The structure event from setDataVector carries row and column -1 and is skipped
                // here, so rerender does not trigger a recalculation.
                if (e.getFirstRow() > -1 && e.getColumn() > -1) {
                    // Only the counted quantity column is handled. When this listener writes
                    // columns 6 and 9, those writes come back here and are ignored.
                    if (e.getColumn() == 7) {
                        Object val = OperateTable.this.getValueAt(e.getFirstRow(), e.getColumn());
                        // The row index equals the list index because rerender writes rows in list
                        // order.
                        StockInventoryDetailDto detail = StockInventoryDetailPanel.this.stockInventory.getStockInventoryDetails().get(e.getFirstRow());
                        if (e.getColumn() == 7) {
                            // A cleared cell sets the count to null, not to zero.
                            detail.setCount(val == null ? null : Utils.parseBigDecimal(val.toString()));

                            // Editing of column 8 in the same row is requested once the current
                            // event has finished.
                            SwingUtilities.invokeLater(() -> editCellAt(e.getFirstRow(), e.getColumn() + 1));
                        }
                        // Worked example: a count of 12 against a backup of 10 gives 2, and with a
                        // cost price of 3 the amount is 6. A missing count or backup count gives a
                        // null difference, and the amount then treats null as zero, giving 0.
                        detail.setDifferenceCount(detail.getCount() == null || detail.getBackupsCount() == null ? null : detail.getCount().subtract(detail.getBackupsCount()));
                        detail.setDifferenceAmount(Utils.ifNull(detail.getCostPrice(), BigDecimal.ZERO).multiply(Utils.ifNull(detail.getDifferenceCount(), BigDecimal.ZERO)));
                        // The display cells are written later, so the model is not changed while
                        // it is still notifying its listeners.
                        SwingUtilities.invokeLater(() -> {
                            OperateTable.this.setValueAt(detail.getDifferenceCount(), e.getFirstRow(), 6);
                            OperateTable.this.setValueAt(detail.getDifferenceAmount(), e.getFirstRow(), 9);
                        });
                    }
                }
            });

            this.setCellEditor(new TableCellEditor() {
                @Override
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                    return null;
                }

                @Override
                public Object getCellEditorValue() {
                    return null;
                }

                @Override
                public boolean isCellEditable(EventObject anEvent) {
                    return false;
                }

                @Override
                public boolean shouldSelectCell(EventObject anEvent) {
                    return false;
                }

                @Override
                public boolean stopCellEditing() {
                    return false;
                }

                @Override
                public void cancelCellEditing() {

                }

                @Override
                public void addCellEditorListener(CellEditorListener l) {

                }

                @Override
                public void removeCellEditorListener(CellEditorListener l) {

                }
            });
        }

        /**
         * Header renderer: one label reused for every column, padded 9 pixels above and below.
         */
        class HeaderTableCellRenderer extends JLabel implements TableCellRenderer {
            public HeaderTableCellRenderer() {
                this.setHorizontalAlignment(CENTER);
                this.setForeground(Color.GRAY);
                this.setBorder(BorderFactory.createEmptyBorder(9, 0, 9, 0));
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Utils.toString turns the column name into the label text.
                setText(Utils.toString(value));
                return this;
            }
        }

        /**
         * Body renderer: column 0 always shows the delete-icon label, column 1 shows row + 1 as
         * the sequence number, and other columns keep the default rendering of their value.
         */
        class TableModelRenderer extends DefaultTableCellRenderer {

            JLabel lblRemoveRow = new JLabel();

            public TableModelRenderer() {
                lblRemoveRow.setIcon(Utils.getImageIcon("/images/".concat("row_del.png")));
                lblRemoveRow.setHorizontalAlignment(SwingConstants.CENTER);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // The default label is prepared first, so normal columns get the usual selection
                // colors and the centered alignment.
                JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                switch (column) {
                    case 0:
                        return lblRemoveRow;
                    case 1:
                        lbl.setText(String.valueOf(row + 1));
                        break;
                }
                return lbl;
            }
        }

        /**
         * Editor for column 0. Starting an edit there returns a label tagged with the row index,
         * and pressing that label removes the line.
         */
        class OperateCallEditor extends DefaultCellEditor {

            JLabel lblRemoveRow = new JLabel();

            public OperateCallEditor() {
                super(new JTextField());
                lblRemoveRow.setIcon(Utils.getImageIcon("/images/".concat("row_add.png")));
                lblRemoveRow.setHorizontalAlignment(SwingConstants.CENTER);
                lblRemoveRow.addMouseListener(new PressedMouseListener() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        // The label's name carries the row passed to getTableCellEditorComponent.
                        // For example, clicking the third row sets it to "2" and removes element 2
                        // of the detail list.
                        int index = Integer.parseInt(e.getComponent().getName());
                        stockInventory.getStockInventoryDetails().remove(index);
                        // The table is rebuilt from the shortened list, so row numbers and list
                        // indexes line up again.
                        OperateTable.this.rerender();
                    }
                });
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                // One label serves every row, so its name is rewritten each time an edit starts.
                lblRemoveRow.setName(String.valueOf(row));
                return lblRemoveRow;
            }
        }

        /**
         * Rebuilds every row from the detail list and, when a backup is chosen, refreshes each
         * line's backup figures. It must run after any change to the list, because the edit
         * listener and the remove editor assume table row i is list element i.
         */
        public void rerender() {
            int length = stockInventory.getStockInventoryDetails().size();
            Object[][] data = new Object[length][];
            for (int i = 0; i < length; i++) {
                StockInventoryDetailDto e = stockInventory.getStockInventoryDetails().get(i);
                StockBackupsDetailDto stockBackupsDetail = null;

                if (stockBackups != null) {
                    List<StockBackupsDetailDto> stockBackupsDetails = stockBackups.getStockBackupsDetails();
                    // The scan does not stop at the first hit, so if the backup lists the same
                    // goods id twice, the last entry wins.
                    for (StockBackupsDetailDto backupDetail : stockBackupsDetails) {
                        if (backupDetail.getGoodsId().equals(e.getGoodsId())) {
                            stockBackupsDetail = backupDetail;
                        }
                    }
                }

                // Lines with no matching backup entry keep their own figures.
                if (stockBackupsDetail != null) {
                    // A missing count is treated as zero counted, so such a line shows a loss
                    // equal to the whole backup count.
                    if (e.getCount() == null) {
                        e.setCount(BigDecimal.ZERO);
                    }
                    // Worked example: 8 counted against a backup count of 10 at a cost price of
                    // 2.50 gives a difference of -2 and an amount of -5.00. The cost price comes
                    // from the backup and replaces the one copied from the goods.
                    e.setBackupsCount(stockBackupsDetail.getCount());
                    e.setDifferenceCount(e.getCount().subtract(stockBackupsDetail.getCount()));

                    e.setCostPrice(stockBackupsDetail.getCostPrice());
                    e.setDifferenceAmount(e.getDifferenceCount().multiply(stockBackupsDetail.getCostPrice()));

                }

                // Columns 0 and 1 stay null because the renderer draws them, and the figures are
                // stored as text through Utils.toString.
                data[i] = new Object[]{null, null, e.getBarcode(), e.getGoodsName(), e.getUnit(), Utils.toString(e.getBackupsCount()), Utils.toString(e.getDifferenceCount()), Utils.toString(e.getCount()), Utils.toString(e.getCostPrice()), Utils.toString(e.getDifferenceAmount())};
            }
            // Replacing the data vector rebuilds the columns, which drops the column 0 editor and
            // the preferred widths, so they are set again right after.
            tableModel.setDataVector(data, COLUMN_NAMES);
            this.getColumnModel().getColumn(0).setCellEditor(new OperateCallEditor());
            this.getColumnModel().getColumn(0).setPreferredWidth(60);
            this.getColumnModel().getColumn(1).setPreferredWidth(30);
        }

    }

    /**
     * Dispatches toolbar clicks by the source component's name.
     */
    class OperateActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            String componentName = ((JComponent) e.getSource()).getName();
            switch (componentName) {
                case "newOrder":
                    load();
                    break;
                case "commodity":
                    // Same rule as barcode entry: goods can be added only after a backup is
                    // chosen.
                    if (stockBackups == null) {
                        MessageDialog.show(String.format("请先选择备份单!"));
                        return;
                    }
                    GoodsSelectMoreDialog.getInstance(
                            selectFood -> {
                                if (Utils.isNotEmpty(selectFood)) {
                                    // Chosen goods are merged by barcode through
                                    // addApplicationDetail, keeping the counts the chooser set.
                                    selectFood.stream().map(goods -> conveToDeleteDto(goods)).forEach(detail -> addApplicationDetail(detail));
                                }
                            });
                    break;
                case "review":
                    // Review needs a network connection and a confirmation; being offline or
                    // cancelling ends here without saving.
                    if (!NetworkState.isOnline()) {
                        MessageDialog.show("当前处于断网状态，无法执行审核操作，请恢复网络后再进行审核");
                        break;
                    }
                    if (!ConfirmDialog.show("你确定要审核该笔盘点单")) {
                        break;
                    }
                    // falls through: a confirmed review is saved with the reviewed status
                case "savePurchase":
                    // Status 0 marks a plain save and 1 a reviewed order; the same value indexes
                    // the success message below. The status and shop fields are set before
                    // validation, so they stay on the order even if validation stops the save.
                    stockInventory.setStatus("savePurchase".equals(componentName) ? Utils.ZERO : Utils.ONE);
                    stockInventory.setShopId(Session.currentSession().getShopId());
                    stockInventory.setShopName(Session.currentSession().getShopEntity().getName());
                    stockInventory.setMerchantId(Session.currentSession().getMerchantId());
                    // Lines without a goods id are dropped before validation and saving.
                    List<StockInventoryDetailDto> filterDetails = stockInventory.getStockInventoryDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
                    if (Utils.isEmpty(filterDetails)) {
                        MessageDialog.show("至少存在一个商品!");
                        return;
                    }
                    // Row numbers in the messages count from 1 among the kept lines only.
                    for (int i = 0; i < filterDetails.size(); i++) {
                        StockInventoryDetailDto detail = filterDetails.get(i);
                        if (detail.getCount() == null) {
                            MessageDialog.show(String.format("第【%d】行,【%s】数量不能为空!", i + 1, detail.getGoodsName()));
                            return;
                        }
                        if (detail.getCostPrice() == null) {
                            MessageDialog.show(String.format("第【%d】行,【%s】价格不能为空!", i + 1, detail.getGoodsName()));
                            return;
                        }
                    }
                    // Index 0 is the placeholder, so the handler is stored only when a real user
                    // is chosen.
                    if (cmbHandleEmployee.getSelectedIndex() > 0) {
                        stockInventory.setHandleEmployeeId(cmbHandleEmployee.getSelectedItem().getIntValue().longValue());
                        stockInventory.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
                    }
                    if (stockBackups != null) {
                        stockInventory.setUnionBackupsId(stockBackups.getId());
                    }
                    // Reviewer and review time are stamped on every reviewed save, replacing
                    // earlier values.
                    if (Utils.ONE.equals(stockInventory.getStatus())) {
                        stockInventory.setReviewEmployeeId(Session.currentSession().getUserId());
                        stockInventory.setReviewEmployeeName(Session.currentSession().getUserName());
                        stockInventory.setReviewTime(DateUtils.nowDateTime());
                    }
                    // Creator fields are set only for an order that has no id yet.
                    if (stockInventory.getId() == null) {
                        stockInventory.setCreateEmployeeId(Session.currentSession().getUserId());
                        stockInventory.setCreateEmployeeName(Session.currentSession().getUserName());
                        stockInventory.setCreateTime(DateUtils.nowDateTime());
                    }
                    // The order is sent with only the kept lines.
                    stockInventory.setStockInventoryDetails(filterDetails);
                    BaseDto result = StockInventorySynchronized.addStockInventory(stockInventory);
                    if (result.isSuccess()) {
                        // On success, the returned order replaces the local one, so its id and
                        // status apply from then on. A failed result does nothing further here.
                        stockInventory = result.getObject(StockInventoryDto.class);
                        // Status 0 picks the saved message and 1 the reviewed message.
                        MessageDialog.show(new String[]{"保存成功!", "审核成功"}[stockInventory.getStatus()]);
                        // Once the order is reviewed, this refresh disables the combos and the
                        // editing buttons.
                        setStockInventoryInfo();
                    }
                    break;
                // Opens the goods import dialog.
                case "importGoods":
                    GoodsDataImportDialog.loadDialog();
                    break;
                case "printOrder":
                    //  打印盘点单
                    if (stockInventory.getId() == null) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_SAVE_NOT);
                        return;
                    }
                    // The same filtering and checks as saving are applied here, and the local
                    // order is narrowed to the kept lines before printing.
                    List<StockInventoryDetailDto> stockInventoryDetailDtos = stockInventory.getStockInventoryDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
                    if (Utils.isEmpty(stockInventoryDetailDtos)) {
                        MessageDialog.show("至少存在一个商品!");
                        return;
                    }
                    for (int i = 0; i < stockInventoryDetailDtos.size(); i++) {
                        StockInventoryDetailDto detail = stockInventoryDetailDtos.get(i);
                        if (detail.getCount() == null) {
                            MessageDialog.show(String.format("第【%d】行,【%s】数量不能为空!", i + 1, detail.getGoodsName()));
                            return;
                        }
                        if (detail.getCostPrice() == null) {
                            MessageDialog.show(String.format("第【%d】行,【%s】价格不能为空!", i + 1, detail.getGoodsName()));
                            return;
                        }
                    }
                    if (cmbHandleEmployee.getSelectedIndex() > 0) {
                        stockInventory.setHandleEmployeeId(cmbHandleEmployee.getSelectedItem().getIntValue().longValue());
                        stockInventory.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
                    }
                    if (stockBackups != null) {
                        stockInventory.setUnionBackupsId(stockBackups.getId());
                    }
                    // For a reviewed order, the reviewer fields are filled only when empty, so an
                    // existing review record is kept.
                    if (Utils.ONE.equals(stockInventory.getStatus()) && stockInventory.getReviewEmployeeId() == null) {
                        stockInventory.setReviewEmployeeId(Session.currentSession().getUserId());
                        stockInventory.setReviewEmployeeName(Session.currentSession().getUserName());
                        stockInventory.setReviewTime(DateUtils.nowDateTime());
                    }
                    if (stockInventory.getId() == null) {
                        stockInventory.setCreateEmployeeId(Session.currentSession().getUserId());
                        stockInventory.setCreateEmployeeName(Session.currentSession().getUserName());
                        stockInventory.setCreateTime(DateUtils.nowDateTime());
                    }
                    stockInventory.setStockInventoryDetails(stockInventoryDetailDtos);
                    // Prints with the title text and the narrowed order; this path saves nothing.
                    Print.printStockInventory("盘点单", stockInventory);
                    break;
            }
        }
    }

    /**
     * Holds a food id and three sales quantities, with plain getters and setters.
     */
    class SalesVolume {
        private Long foodId;
        private BigDecimal yesterdaySalesCount;
        private BigDecimal weekSameDaySalesCount;
        private BigDecimal proposalQuantity;

        public Long getFoodId() {
            return foodId;
        }

        public void setFoodId(Long foodId) {
            this.foodId = foodId;
        }

        public BigDecimal getYesterdaySalesCount() {
            return yesterdaySalesCount;
        }

        public void setYesterdaySalesCount(BigDecimal yesterdaySalesCount) {
            this.yesterdaySalesCount = yesterdaySalesCount;
        }

        public BigDecimal getWeekSameDaySalesCount() {
            return weekSameDaySalesCount;
        }

        public void setWeekSameDaySalesCount(BigDecimal weekSameDaySalesCount) {
            this.weekSameDaySalesCount = weekSameDaySalesCount;
        }

        public BigDecimal getProposalQuantity() {
            return proposalQuantity;
        }

        public void setProposalQuantity(BigDecimal proposalQuantity) {
            this.proposalQuantity = proposalQuantity;
        }
    }

    /**
     * Goods from a single barcode match made while the quantity parsed to zero. clearGoodsCache
     * resets it. Because it is static, every instance of the panel shares it.
     */
    private static GoodsStockDto goodsCache;

    /**
     * Copies the goods' barcode, name, id, unit, standard, cost price and effective count into a
     * new inventory line. The backup count and the differences are left for rerender.
     */
    private StockInventoryDetailDto conveToDeleteDto(GoodsStockDto goods) {
        StockInventoryDetailDto detail = new StockInventoryDetailDto();
        detail.setBarcode(goods.getBarcode());
        detail.setGoodsName(goods.getGoodsName());
        detail.setGoodsId(goods.getId());
        detail.setUnit(goods.getUnit());
        detail.setStandard(goods.getStandard());
        detail.setCount(goods.getEffectiveCount());
        detail.setCostPrice(goods.getCostPrice());
        return detail;
    }

    /**
     * Adds lines to the order, merging them by barcode, then rebuilds the table once. Callers pass
     * one detail at a time, so the table is rebuilt after each line.
     */
    private void addApplicationDetail(StockInventoryDetailDto... details) {
        // An empty argument returns without touching the list or the table.
        if (Utils.isEmpty(details)) {
            return;
        }
        // Existing lines are indexed by barcode. When two existing lines share a barcode, the
        // merge function keeps the first, so that line receives later merges.
        Map<String, StockInventoryDetailDto> allocationDetails = stockInventory.getStockInventoryDetails().stream().filter(Objects::nonNull).collect(Collectors.toMap(StockInventoryDetailDto::getBarcode, e -> e, (existing, replacement) -> existing));
        for (StockInventoryDetailDto d : details) {
            if (allocationDetails.containsKey(d.getBarcode())) {
                // An incoming detail with no count contributes zero. Re-adding a listed
                // barcode in that case keeps its count and only refreshes the cost price when a
                // new one is given.
                if (d.getCount() == null) {
                    d.setCount(BigDecimal.ZERO);
                }
                StockInventoryDetailDto sourceDetail = allocationDetails.get(d.getBarcode());
                // Counts are combined through Utils.bigSum, and the cost price is replaced only
                // when the incoming one is not null.
                sourceDetail.setCount(Utils.bigSum(Stream.of(sourceDetail.getCount(), d.getCount())));
                sourceDetail.setCostPrice(Utils.ifNull(d.getCostPrice(), sourceDetail.getCostPrice()));
                // The line total is recomputed only when both count and cost price are known; a
                // count of 5 at a cost of 2 gives 10.
                if (sourceDetail.getCount() != null && sourceDetail.getCostPrice() != null) {
                    sourceDetail.setTotalAmount(sourceDetail.getCount().multiply(sourceDetail.getCostPrice()));
                }
            } else {
                // A new line gets a total only when count and cost price are both set. It is
                // appended, so it becomes the last table row.
                if (d.getCount() != null && d.getCostPrice() != null) {
                    d.setTotalAmount(d.getCount().multiply(d.getCostPrice()));
                }
                stockInventory.getStockInventoryDetails().add(d);
            }
        }
        tbGoodsItems.rerender();
    }

    /**
     * Copies the order's header fields into the labels and combos. Editing is allowed only for an
     * order with no id or one whose status equals Utils.ZERO.
     */
    private void setStockInventoryInfo() {
        if (stockInventory.getId() == null) {
            cmbHandleEmployee.setSelectedIndex(0);
            cmbWarehouseKeeper.setSelectedIndex(0);
        } else {
            // For a saved order, the handler combo is selected using the stored id turned into
            // text; the warehouse keeper combo keeps its current selection.
            cmbHandleEmployee.setSelectedItem(Utils.toString(this.stockInventory.getHandleEmployeeId()));
        }
        cmbHandleEmployee.setEnabled(stockInventory.getId() == null || Utils.ZERO.equals(stockInventory.getStatus()));
        cmbWarehouseKeeper.setEnabled(stockInventory.getId() == null || Utils.ZERO.equals(stockInventory.getStatus()));
        lblWaterCode.setText(stockInventory.getWaterCode());
        lblBackupCode.setText(stockInventory.getBackupsWaterCode());
        lblReviewTime.setText(stockInventory.getReviewTime());
        lblPurchaseEmployee.setText(stockInventory.getCreateEmployeeName());
        lblReviewEmployee.setText(stockInventory.getReviewEmployeeName());
        // Skipping the first button (newOrder) and filtering out printOrder leaves commodity,
        // savePurchase and review. These follow the handler combo's enabled state, while newOrder
        // and printOrder stay usable; the limit of 5 still covers the four buttons left after the
        // skip.
        Stream.of(operateButtonPanel.getComponents()).skip(1L).limit(5L).filter(component -> !component.getName().equals("printOrder")).forEach(c -> c.setEnabled(cmbHandleEmployee.isEnabled()));
    }

    /**
     * Clears the entry row and goodsCache, and puts the quantity back to one.
     */
    private void clearGoodsCache() {
        StockInventoryDetailPanel.goodsCache = null;
        txtQuantity.setText(Utils.ONE.toString());
        txtPrice.setText("");
        txtBarcode.setText("");
        // Focus is requested only after pending events run, so it lands after the current event
        // finishes.
        SwingUtilities.invokeLater(() -> txtBarcode.requestFocusInWindow());
    }

    /**
     * Dialog listing backups. Confirming a row sets stockBackups and shows its code but does not
     * rebuild the goods table, so existing lines pick up the backup figures at the next rerender.
     */
    private class SelectApplicationDialog extends JBaseDialog{
        private JButton btnSearch;
        private JPanel contentPanel;
        private JPanel spDetails;
        private JPageTable2<StockBackupsDto> tbDetail;
        private JTextField txtSearch;

        public SelectApplicationDialog() {
            super("选择备份单");
            this.initComponents();
        }

        protected void initComponents() {
            super.initComponents();
        }

        /**
         * Builds the search row and a paged backup table, and loads the first page right away.
         */
        protected Component contentPanel() {
            contentPanel = new JPanel();
            JLabel jLabel1 = new JLabel();
            txtSearch = new JTextField();
            btnSearch = new JButton();


            jLabel1.setText("备份单号");

            this.btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
            this.btnSearch.setForeground(Color.WHITE);
            this.btnSearch.setText("查询");

            tbDetail = new JPageTable2<StockBackupsDto>() {
                @Override
                public List<StockBackupsDto> getData(Pages<?> page) {
                    // Every page request adds status 0 to the parameters before fetching the list.
                    page.putParam("status",0);
                    return StockInventorySynchronized.findBeifenList(page);
                }

                @Override
                protected String[] getRowData(StockBackupsDto e) {
                    // Row cells are the code, shop name and creation time, in the order given by
                    // getColumnNames.
                    return new String[]{
                            e.getWaterCode(),
                            e.getShopName(),
                            e.getCreateTime()
                    };
                }

                @Override
                protected String[] getColumnNames() {
                    return new String[]{"业务单号", "门店名称", "备份时间"};
                }
            };

            tbDetail.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A double click acts like the dialog's confirm button.
            tbDetail.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    btnConfirm.doClick();
                }
            });
            // The first page loads while the dialog is built, with no search text.
            tbDetail.search();
            spDetails = tbDetail.getConentPanel();

            GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
            contentPanel.setLayout(contentPanelLayout);
            contentPanelLayout.setHorizontalGroup(
                    contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(spDetails, GroupLayout.DEFAULT_SIZE, 829, Short.MAX_VALUE)
                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                    .addComponent(jLabel1)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(btnSearch)
                                                    .addGap(0, 0, Short.MAX_VALUE)))
                                    .addContainerGap())
            );
            contentPanelLayout.setVerticalGroup(
                    contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtSearch)
                                            .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(spDetails, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
                                    .addContainerGap())
            );

            // The field's name is the parameter key the search button sends.
            txtSearch.setName("waterCode");
            this.bindListener();

            return contentPanel;
        }

        protected void bindListener() {
            // An empty search box sends no waterCode parameter, so the search runs unfiltered.
            btnSearch.addActionListener((e) -> {
                Map<String, Object> params = new HashMap<>();
                if (Utils.isNotEmpty(txtSearch.getText())) {
                    params.put(txtSearch.getName(), txtSearch.getText());
                }
                tbDetail.search(params);
            });

            btnConfirm.addActionListener(e -> {
                // Without a selected row, the dialog stays open and asks the user to pick one.
                if (tbDetail.hasSelectedRow()) {
                    stockBackups = tbDetail.getSelectedEntity();
                    lblBackupCode.setText(stockBackups.getWaterCode());
                    this.dispose();
                } else {
                    MessageDialog.show("请选择行!");
                }
            });
        }
    }
}
