/*
 * Builds and runs the screen that edits one stock loss or overflow document: goods are added as
 * detail rows, quantities and costs are edited in a table, and the document is saved, reviewed or
 * printed. The field stockLoss holds the document, and its detail list is what all methods read
 * and change. rerender rebuilds the table from that list, and the table's model listener writes
 * quantity and cost edits back into the detail at the same row index. A goods search by barcode,
 * code or pinyin either adds rows at once or caches one goods item until a quantity is entered.
 * load must run before the panel is used, because stockLoss stays null until then.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.StockLossSynchronized;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.StockLossDetailDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JCopyLabel;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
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
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import tk.mybatis.mapper.entity.Example;

/**
 * One panel instance is meant to be shared through getInstance, but the constructor is public and
 * any caller can build another. Because goodsCache is static, every instance shares it.
 */
public class StockLossDetailPanel extends JPanel {
    public static final String COMPONENT_NAME = "StockLossDetailPanel";
    /**
     * Shared instance, created the first time getInstance is called.
     */
    private static StockLossDetailPanel stockLossDetailPanel;
    /**
     * Document being edited. It is null until load runs. Its detail list and the table rows keep
     * the same order, so a row index is also a list index.
     */
    private StockLossDto stockLoss;
    /**
     * Its first option is the "请选择" placeholder, and save and print only read the selection when
     * its index is above zero.
     */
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
    private JCopyLabel lblReviewTime;
    private JLabel lblTotalInfo;
    private JCopyLabel lblWaterCode;
    private JTextField txtBarcode;
    private JTextField txtPrice;
    private JTextField txtQuantity;
    /**
     * Options are, in order, 全部 (-1), 领取 (1) and 报损 (0). Index 0 means no type is chosen, so save
     * leaves the document's type unchanged.
     */
    private JComboBox LossType;

    /**
     * Builds the widgets but loads no document; the caller must call load before any button, scan
     * or table edit touches stockLoss.
     */
    public StockLossDetailPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());

        initComponents();
    }

    /**
     * Lazy creation with no locking, so calls are expected from the Swing event thread, where
     * Swing components should be created anyway.
     */
    public static StockLossDetailPanel getInstance() {
        if (stockLossDetailPanel == null) {
            stockLossDetailPanel = new StockLossDetailPanel();
        }
        return stockLossDetailPanel;
    }

    /**
     * Creates all widgets and wires the barcode search and the toolbar buttons. It fills the
     * employee options from the local user list, lays out the form and finally registers the
     * quantity field handler.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        operateButtonPanel = new JPanel();
        JLabel lossJLabel = new JLabel();
        LossType = new JComboBox<>();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel6 = new JLabel();
        jScrollPane1 = new JScrollPane();
        tbGoodsItems = new OperateTable();
        JLabel jLabel8 = new JLabel();
        JLabel jLabel10 = new JLabel();
        lblWaterCode = new JCopyLabel();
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


        // Acts only on Enter, and on keyReleased, so holding a key down does not repeat the
        // search.
        txtBarcode.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    String srcText = txtBarcode.getText();
                    if (Utils.isNotEmpty(srcText)) {
                        // The three or() calls build OR criteria, so a goods row matches when its
                        // code, barcode or pinyin contains the typed text anywhere. For example,
                        // "12" matches the barcode "6901234".
                        Example example = new Example(GoodsStockDto.class);
                        example.or().orLike("code", "%".concat(srcText).concat("%"));
                        example.or().orLike("barcode", "%".concat(srcText).concat("%"));
                        example.or().orLike("pinyin", "%".concat(srcText).concat("%"));
                        // The query runs synchronously inside the key handler, so a slow lookup
                        // blocks the UI until it returns.
                        List<GoodsStockDto> goodsStockDtoList = GetSqlite.getInstance().getGoodsStockService().selectByExample(example);
                        // No match shows a message and selects the text, so the next keystrokes
                        // replace the failed input.
                        if (Utils.isEmpty(goodsStockDtoList)) {
                            MessageDialog.show("暂未查到商品信息!");
                            txtBarcode.selectAll();
                        } else if (goodsStockDtoList.size() == 1) {
                            // A quantity of zero starts two-step entry: the goods item is cached,
                            // its name is appended to the barcode field for display, and focus
                            // moves on. Pressing Enter in the quantity field (see bindListener)
                            // then adds the cached goods.
                            if (Utils.parseBigDecimal(txtQuantity.getText()).compareTo(BigDecimal.ZERO) == 0) {
                                goodsCache = goodsStockDtoList.get(0);
                                txtBarcode.setText(String.format("%s/%s", txtBarcode.getText(), goodsCache.getGoodsName()));
                                txtBarcode.transferFocus();
                            } else {
                                // A non-zero quantity adds the goods at once with that count. For
                                // example, a quantity field of 3 adds a row of 3, or adds 3 to an
                                // existing row with the same barcode.
                                goodsStockDtoList.forEach(goodsStockDto -> {
                                    goodsStockDto.setEffectiveCount(Utils.parseBigDecimal(txtQuantity.getText()).compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : Utils.parseBigDecimal(txtQuantity.getText()));
                                });
                                goodsStockDtoList.stream().map(goods -> conveToDeleteDto(goods)).forEach(detail -> addApplicationDetail(detail));
                                // After an immediate add, the barcode field is cleared and focus
                                // returns to it, and the quantity goes back to 1, so the next scan
                                // adds one unit by default.
                                txtBarcode.requestFocus();
                                txtBarcode.setText("");
                                txtQuantity.setText(Utils.ONE.toString());
                            }
                        } else {
                            // Several matches clear the inputs and open the multi-select dialog
                            // with the search text. Each chosen goods item is added with its own
                            // effective count as the quantity, through conveToDeleteDto.
                            txtBarcode.setText("");
                            txtQuantity.setText(Utils.ONE.toString());
                            GoodsSelectMoreDialog.getInstance(selectFood -> {
                                if (Utils.isNotEmpty(selectFood)) {
                                    selectFood.stream().map(goods -> conveToDeleteDto(goods)).forEach(detail -> addApplicationDetail(detail));
                                }
                            }, srcText);
                        }
                    }
                }
            }
        });

        // Each row in operateProp gives a button's text and name; the third entry is never read.
        // The name drives the switch in OperateActionListener. setStockLossInfo enables or
        // disables buttons by position, so reordering these rows changes which buttons get locked.
        operateButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
        String[][] operateProp = new String[][]{
                {"新单", "newOrder", ""},
                {"商品", "commodity", ""},
                {"保存", "savePurchase", ""},
                {"审核", "review", ""},
                {"扫描", "scanGoods", ""},
                {"打印", "printOrder", ""}
        };
        ActionListener operateListener = new OperateActionListener();
        // propIndex is reset for each row, so the text is always read from index 0 and the name
        // from index 1.
        int propIndex = 0;
        for (String[] btnVal : operateProp) {
            propIndex = 0;
            JButton btn = new JButton();
            btn.setText(btnVal[propIndex++]);
            btn.setName(btnVal[propIndex++]);
            btn.setBorder(App.Swing.BUTTON_BORDER);
            btn.setBackground(Color.WHITE);
            btn.setPreferredSize(new Dimension(80, 35));
            btn.addActionListener(operateListener);
            btn.setFocusPainted(false);
            operateButtonPanel.add(btn);
        }

        lossJLabel.setText("报类型:");

        // The integers are the values that save and print map to a StockLossType: 1 becomes
        // Consume, 0 becomes Loss, and 2 becomes Overflow.
        JOption jOption1 = new JOption("全部", -1);
        JOption jOption2 = new JOption("领取", 1);
        JOption jOption3 = new JOption("报损", 0);
        LossType.setModel(jOption1, jOption2, jOption3);
        jLabel3.setText("损溢单号：");
        jLabel6.setText("审核时间：");
        jScrollPane1.setViewportView(tbGoodsItems);
        jScrollPane1.setBorder(App.Swing.BUTTON_BORDER);
        jLabel8.setText("审核：");
        jLabel10.setText("制单：");
        jLabel5.setText("经手人：");

        jLabel7.setText("仓管：");

        // Options are the placeholder followed by every user whose shop id equals the session
        // shop, each labelled with the nickname and carrying the user id. The list is read once,
        // at construction.
        JOption[] options = Stream.concat(Stream.of(new JOption("请选择", Utils.ZERO)), GetSqlite.getInstance().getUserService().selectAll().stream()
                .filter(s -> Session.currentSession().getShopId().equals(s.getShopId()))
                .map(s -> new JOption(s.getNickname(), s.getId())))
                .toArray(JOption[]::new);

        // Both employee combos get the same option array, so they always offer the same users in
        // the same order.
        Stream.of(new JComboBox[]{cmbHandleEmployee, cmbWarehouseKeeper}).forEach(c -> c.setModel(options));

        // The read-only document labels share one border and centred text.
        Stream.of(new JCopyLabel[]{lblPurchaseEmployee, lblReviewEmployee, lblReviewTime, lblWaterCode}).forEach(c -> {
            c.setBorder(App.Swing.BOMMON_BORDER);
            c.setHorizontalAlignment(SwingConstants.CENTER);
        });

        jLabel1.setText("商品条码/编号/简码:");
        jLabel4.setText("数量:");
        jLabel9.setText("单价:");
        //默认隐藏单价
        jLabel9.setVisible(false);
        txtPrice.setVisible(false);

        // The totals label holds HTML written by refreshTotal; this sets its base font.
        lblTotalInfo.setFont(new Font("微软雅黑", Font.PLAIN, 14));

        // Vertically, the layout runs toolbar, then the type/number/review-time row, then the
        // goods table (which takes the spare height), then the barcode and quantity row with the
        // totals on the right, then a separator, then the employee row.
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
                                                                                .addComponent(lossJLabel)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(LossType, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel3)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblWaterCode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel6)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblReviewTime, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(jLabel8)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblReviewEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel10)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblPurchaseEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel5)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(cmbHandleEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel7)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(cmbWarehouseKeeper, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(jLabel1)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(txtBarcode, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel4)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(txtQuantity, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel9)
                                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                                .addComponent(txtPrice, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                                                .addGap(0, 0, Short.MAX_VALUE)
                                                                .addComponent(lblTotalInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                .addContainerGap())))
        );
        // The vertical groups that are not resizable keep each labelled row at one height, so
        // labels and combos stay aligned.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(operateButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lossJLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(LossType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblWaterCode)
                                        .addComponent(lblReviewTime))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtBarcode, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtQuantity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtPrice, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(lblTotalInfo, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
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

        // The navigation bar at the top takes StockSalesPanel's component name as its back target.
        add(BackNavigationBarPanel.load(StockSalesPanel.COMPONENT_NAME, "新增损溢单"), BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);

        // Registers the quantity field's Enter handler, which finishes the two-step barcode entry.
        bindListener();
    }


    /**
     * Starts a new, empty document.
     */
    public void load() {
        load(null);
    }

    /**
     * Resets the quantity to 1, then either fetches the saved document by id or creates a new one
     * with a mutable empty list that addApplicationDetail can append to. stockLoss has to be set
     * before rerender and setStockLossInfo, because both read it.
     */
    public void load(Long id) {
        this.txtQuantity.setText(Utils.ONE.toString());
        if (id != null) {
            stockLoss = StockLossSynchronized.findStockLoss(id);
        } else {
            stockLoss = new StockLossDto();
            stockLoss.setStockLossDetails(new ArrayList<>());
        }
        clearGoodsCache();
        this.tbGoodsItems.rerender();
        setStockLossInfo();
    }

    /**
     * Enter in the quantity field turns the cached goods into a detail row. If nothing is cached,
     * focus goes back to the barcode field instead.
     */
    private void bindListener() {
        txtQuantity.addActionListener(e -> {
            JTextField src = (JTextField) e.getSource();
            if (goodsCache != null) {
                // The detail first takes the goods' effective count. A non-empty quantity field
                // overrides it; for example, typing 2.5 gives a count of 2.5.
                StockLossDetailDto detail = conveToDeleteDto(goodsCache);
                if (Utils.isNotEmpty(src.getText())) {
                    detail.setTotalCount(Utils.parseBigDecimal(txtQuantity.getText()));
                }
                addApplicationDetail(detail);
                // Clearing the cache also empties the barcode field and resets the quantity to 1,
                // so each cached goods item is added only once.
                clearGoodsCache();
            } else
                txtBarcode.requestFocusInWindow();
        });

    }

    //损溢单明细
    class OperateTable extends JTable {
        /**
         * Rebuilt by rerender whenever the detail list changes.
         */
        DefaultTableModel tableModel;
        /**
         * Column 0 shows a remove icon and column 1 the row number, both drawn by the renderer.
         * Columns 2 to 7 come from the detail's barcode, name, unit, count, cost and amount.
         */
        String[] COLUMN_NAMES = new String[]{"商品管理", "序号", "商品条码", "商品名称", "单位", "数量", "成本", "金额"};

        public OperateTable() {
            // Single-row selection and fixed headers keep view positions equal to model positions,
            // which the row-index lookups into the detail list rely on.
            this.setColumnSelectionAllowed(true);
            this.setRowHeight(40);
            this.setShowVerticalLines(false);
            this.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
            //不能拖动
            this.getTableHeader().setResizingAllowed(false);
            this.getTableHeader().setReorderingAllowed(false);

            this.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer());
            HeaderTableCellRenderer tableCellRenderer = new HeaderTableCellRenderer();

            this.setGridColor(ColorConfig.BORDER_COLOR);

            tableModel = new DefaultTableModel(COLUMN_NAMES, 0) {
                // Declaring columns 5 to 7 as Double makes JTable use its number editor there, so
                // an edited value arrives as a number. The listener reads that value through its
                // string form.
                Class[] types = new Class[]{String.class, String.class, String.class, String.class, String.class, Double.class, Double.class, Double.class};
                // Only column 0 (remove), column 5 (quantity) and column 6 (cost) can be edited.
                // The table model listener below depends on these column positions.
                boolean[] canEdit = new boolean[]{true, false, false, false, false, true, true, false};

                @Override
                public Class getColumnClass(int columnIndex) {
                    return types[columnIndex];
                }

                @Override
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit[columnIndex];
                }
            };
            this.setModel(tableModel);
            // Every column class is String or Double, and String falls back to the Object
            // renderer, so this one renderer draws every body cell.
            TableModelRenderer tableModelRenderer = new TableModelRenderer();
            tableModelRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            setDefaultRenderer(Object.class, tableModelRenderer);
            setDefaultRenderer(Double.class, tableModelRenderer);

            // Events from setDataVector report the header row (-1) and are ignored, and so are
            // events covering all columns. The later write to column 7 is also ignored because
            // only columns 5 and 6 are handled, so updating the amount does not loop back into
            // this listener.
            getModel().addTableModelListener((TableModelEvent e) -> {
                if (e.getFirstRow() > -1 && e.getColumn() > -1) {
                    if (e.getColumn() == 5 || e.getColumn() == 6) {
                        Object val = getValueAt(e.getFirstRow(), e.getColumn());
                        // The row index is used directly as the detail index. This holds because
                        // rerender builds the rows in list order and the table has no sorter.
                        StockLossDetailDto detail = stockLoss.getStockLossDetails().get(e.getFirstRow());
                        if (e.getColumn() == 5) {
                            // After the quantity is committed, the cost cell of the same row is
                            // opened for editing. invokeLater defers this until the current edit
                            // has finished.
                            detail.setTotalCount(val == null ? null : Utils.parseBigDecimal(val.toString()));
                            //自动跳转到下个单元格
                            SwingUtilities.invokeLater(() -> editCellAt(e.getFirstRow(), e.getColumn() + 1));
                        } else if (e.getColumn() == 6) {
                            detail.setCostPrice(val == null ? null : Utils.parseBigDecimal(val.toString()));
                        }
                        // Amount is count times cost, with a null counted as zero. For example, 3
                        // × 2.50 gives 7.50, and a blank cost gives 0.
                        detail.setTotalAmount(Utils.ifNull(detail.getTotalCount(), BigDecimal.ZERO).multiply(Utils.ifNull(detail.getCostPrice(), BigDecimal.ZERO)));
                        // The computed amount is shown in column 7 only after the current event,
                        // so the model is not changed while it is still firing.
                        SwingUtilities.invokeLater(() -> setValueAt(detail.getTotalAmount(), e.getFirstRow(), 7));
                        // Totals are summed from the detail list, which was just updated, not from
                        // the table cells.
                        refreshTotal();
                    }
                }
            });


            setCellEditor(new TableCellEditor() {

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
                    return true;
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
         * Grey, centred header label with 9-pixel vertical padding. The one instance is reused for
         * every header cell, and its text is reset on each call.
         */
        class HeaderTableCellRenderer extends JLabel implements TableCellRenderer {
            public HeaderTableCellRenderer() {
                this.setHorizontalAlignment(SwingConstants.CENTER);
                this.setForeground(Color.GRAY);
                this.setBorder(BorderFactory.createEmptyBorder(9, 0, 9, 0));
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setText(Utils.toString(value));
                return this;
            }
        }


        /**
         * Column 0 always returns the remove icon, whatever the cell holds. Column 1 shows the
         * 1-based view row, so the third row reads 3. Other columns keep the default text from the
         * value.
         */
        class TableModelRenderer extends DefaultTableCellRenderer {
            JLabel lblRemoveRow = new JLabel();

            public TableModelRenderer() {
                lblRemoveRow.setIcon(Utils.getImageIcon("/images/".concat("row_del.png")));
                lblRemoveRow.setHorizontalAlignment(SwingConstants.CENTER);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                switch (column) {
                    case 0: //操作
                        return lblRemoveRow;
                    case 1: //序号
                        lbl.setText(String.valueOf(row + 1));
                        break;
                }

                return lbl;
            }
        }

        /**
         * Editor installed on column 0. Starting an edit there returns the icon label, named with
         * the row index, and pressing the mouse on that label deletes that detail and rebuilds the
         * table.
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
                        // The row is parsed back from the name set in getTableCellEditorComponent.
                        // It is removed from the detail list, not from the model, and rerender
                        // then redraws the table from the list.
                        int index = Integer.parseInt(e.getComponent().getName());
                        stockLoss.getStockLossDetails().remove(index);
                        rerender();
                    }
                });
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                lblRemoveRow.setName(String.valueOf(row));
                return lblRemoveRow;
            }
        }

        /**
         * Rebuilds every row from the detail list. Columns 0 and 1 stay null because the renderer
         * draws them.
         */
        public void rerender() {
            int length = stockLoss.getStockLossDetails().size();
            Object[][] data = new Object[length][];
            for (int i = 0; i < length; i++) {
                StockLossDetailDto e = stockLoss.getStockLossDetails().get(i);
                data[i] = new Object[]{null, null, e.getBarcode(), e.getGoodsName(), e.getUnit(),
                        e.getTotalCount(),
                        e.getCostPrice(),
                        e.getTotalAmount()
                };
            }
            // setDataVector replaces the columns, which drops the column 0 editor and the
            // preferred widths. That is why they are set again just below.
            tableModel.setDataVector(data, COLUMN_NAMES);
            //重新对列赋值
            getColumnModel().getColumn(0).setCellEditor(new OperateCallEditor());
            getColumnModel().getColumn(0).setPreferredWidth(60);
            getColumnModel().getColumn(1).setPreferredWidth(30);

            // The totals label is refreshed on every rebuild, so adding or removing rows also
            // updates the sums.
            refreshTotal();
        }
    }

    //菜单操作
    class OperateActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The button name set in initComponents picks the case.
            String componentName = ((JComponent) e.getSource()).getName();
            switch (componentName) {
                case "newOrder":
                    // Replaces the current document with a new empty one. Unsaved rows are dropped
                    // without a prompt.
                    load();
                    break;
                case "commodity":
                    // Opens the goods picker without a search text; the chosen goods are merged
                    // into the detail list by barcode.
                    GoodsSelectMoreDialog.getInstance(selectFood -> {
                        if (Utils.isNotEmpty(selectFood)) {
                            selectFood.stream().map(goods -> conveToDeleteDto(goods))
                                    .forEach(detail -> addApplicationDetail(detail));
                        }
                    });
                    break;
                case "review":
                    // Review needs a network connection and an explicit confirmation. Once both
                    // pass, the case has no break and falls through into savePurchase, so review
                    // runs the same save with status 1.
                    if (NetworkState.isOnline()) {
                        if (ConfirmDialog.show("你确定要审核该笔损溢单")) {
                            //确认后继续执行保存逻辑
                        } else {
                            return;
                        }
                    } else {
                        MessageDialog.show("当前处于断网状态，无法执行审核操作，请恢复网络后再进行审核");
                        return;
                    }
                    //保存
                case "savePurchase":
                    // Status 0 means saved and status 1 means reviewed. The save message below uses this value
                    // as an index into a two-message array, so it must stay 0 or 1.
                    stockLoss.setStatus("savePurchase".equals(componentName) ? Utils.ZERO : Utils.ONE);
                    // Shop and merchant are taken from the session on every save, not only the
                    // first.
                    stockLoss.setShopId(Session.currentSession().getShopId());
                    stockLoss.setShopName(Session.currentSession().getShopEntity().getName());
                    stockLoss.setMerchantId(Session.currentSession().getMerchantId());
                    //过滤掉没有商品的明细
                    List<StockLossDetailDto> filterDetails = stockLoss.getStockLossDetails()
                            .stream()
                            .filter(s -> s.getGoodsId() != null)
                            .collect(Collectors.toList());

                    //判断数量是否大于零
                    if (Utils.isEmpty(filterDetails)) {
                        // A document whose rows all lack a goods id is not saved.
                        MessageDialog.show("至少存在一个商品!");
                        return;
                    } else {
                        // i advances only when a row passes. The first failing row shows its
                        // 1-based position among the filtered rows and stops the save. A row
                        // passes only when both amount and cost are strictly positive, because
                        // compareTo returns 1 only for values above zero, so a count of 0 fails on
                        // the amount test.
                        for (int i = 0; i < filterDetails.size(); ) {
                            StockLossDetailDto detail = filterDetails.get(i);
                            if (detail.getTotalAmount() != null && detail.getTotalAmount().compareTo(BigDecimal.ZERO) >= 1) {
                                if (detail.getCostPrice() != null && detail.getCostPrice().compareTo(BigDecimal.ZERO) >= 1) {
                                    i++;
                                } else {
                                    MessageDialog.show(String.format("第【%d】行,【%s】价格不能小于零!", i + 1, detail.getGoodsName()));
                                    return;
                                }
                            } else {
                                MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, detail.getGoodsName()));
                                return;
                            }
                        }
                    }

                    // Placeholder index 0 leaves any handle employee already on the document
                    // unchanged. Otherwise the option's integer value becomes the employee id.
                    if (cmbHandleEmployee.getSelectedIndex() > 0) {
                        stockLoss.setHandleEmployeeId(cmbHandleEmployee.getSelectedItem().getIntValue().longValue());
                        stockLoss.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
                    }

                    // Maps the option value to a type: 1 gives Consume, 0 gives Loss, 2 gives
                    // Overflow, and anything else leaves it null.
                    if (LossType.getSelectedIndex() > 0) {
                        StockLossType stockLossType = null;
                        if (LossType.getSelectedItem().getIntValue().equals(1)) {
                            stockLossType = StockLossType.Consume;
                        } else if (LossType.getSelectedItem().getIntValue().equals(0)) {
                            stockLossType = StockLossType.Loss;
                        } else if (LossType.getSelectedItem().getIntValue().equals(2)) {
                            stockLossType = StockLossType.Overflow;
                        }
                        stockLoss.setType(stockLossType);
                    }

                    //保存或审核
                    if (Utils.ONE.equals(stockLoss.getStatus())) { //审核完成
                        // Review stamps the current user and time; a plain save (status 0) leaves
                        // these fields as they are.
                        stockLoss.setReviewEmployeeId(Session.currentSession().getUserId());
                        stockLoss.setReviewEmployeeName(Session.currentSession().getUserName());
                        stockLoss.setReviewTime(DateUtils.nowDateTime());
                    }
                    // Creator fields are filled only while the document has no id, so later saves
                    // keep the first creator and time.
                    if (stockLoss.getId() == null) { //只在新增的时候设置（创建信息）
                        stockLoss.setCreateEmployeeId(Session.currentSession().getUserId());
                        stockLoss.setCreateEmployeeName(Session.currentSession().getUserName());
                        stockLoss.setCreateTime(DateUtils.nowDateTime());
                    }

                    //更新明细信息
                    stockLoss.setStockLossDetails(filterDetails);
                    // The filtered detail list is what gets sent, so rows without goods are
                    // dropped from the saved document.
                    BaseDto result = StockLossSynchronized.addStockLoss(stockLoss);
                    if (result.isSuccess()) { //新增成功
                        // The returned document replaces the local one. Later saves then carry its
                        // id and skip the creator stamp.
                        stockLoss = result.getObject(StockLossDto.class);
                        MessageDialog.show(new String[]{"保存成功!", "审核成功"}[stockLoss.getStatus()]);
                        // Refreshes the labels and the edit lock, so a reviewed document disables
                        // its inputs here.
                        setStockLossInfo();
                    }
                    break;
                case "importGoods":
                    // Opens the goods data import dialog.
                    GoodsDataImportDialog.loadDialog();
                    break;
                case "printOrder":
                    // Only a saved document, one with an id, can be printed.
                    if (stockLoss.getId() == null) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_SAVE_NOT);
                        return;
                    }
                    // Only rows with goods are printed. The document's detail list is replaced by
                    // this filtered list before printing.
                    List<StockLossDetailDto> stockLossDetailDtos = stockLoss.getStockLossDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());

                    //判断数量是否大于零
                    if (Utils.isEmpty(stockLossDetailDtos)) {
                        // The same goods-id filter and positive amount and cost checks as save are
                        // applied before printing.
                        MessageDialog.show(MessageConstant.MSG_INVOICE_GOODS_NULL);
                        return;
                    } else {
                        for (int i = 0; i < stockLossDetailDtos.size(); ) {
                            StockLossDetailDto detail = stockLossDetailDtos.get(i);
                            if (detail.getTotalAmount() != null && detail.getTotalAmount().compareTo(BigDecimal.ZERO) >= 1) {
                                if (detail.getCostPrice() != null && detail.getCostPrice().compareTo(BigDecimal.ZERO) >= 1) {
                                    i++;
                                } else {
                                    MessageDialog.show(String.format("第【%d】行,【%s】价格不能小于零!", i + 1, detail.getGoodsName()));
                                    return;
                                }
                            } else {
                                MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, detail.getGoodsName()));
                                return;
                            }
                        }
                    }

                    // The handle employee chosen now is copied onto the document before printing.
                    if (cmbHandleEmployee.getSelectedIndex() > 0) {
                        stockLoss.setHandleEmployeeId(cmbHandleEmployee.getSelectedItem().getIntValue().longValue());
                        stockLoss.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
                    }

                    // The loss type chosen now is copied onto the document; when none is selected,
                    // a message is shown.
                    if (LossType.getSelectedIndex() > 0) {
                        StockLossType stockLossType = null;
                        if (LossType.getSelectedItem().getIntValue().equals(1)) {
                            stockLossType = StockLossType.Consume;
                        } else if (LossType.getSelectedItem().getIntValue().equals(0)) {
                            stockLossType = StockLossType.Loss;
                        } else if (LossType.getSelectedItem().getIntValue().equals(2)) {
                            stockLossType = StockLossType.Overflow;
                        }
                        stockLoss.setType(stockLossType);
                    } else {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_LOSS_SELECT);
                    }

                    //保存或审核
                    if (Utils.ONE.equals(stockLoss.getStatus()) && stockLoss.getReviewEmployeeId() == null) { //审核完成
                        stockLoss.setReviewEmployeeId(Session.currentSession().getUserId());
                        stockLoss.setReviewEmployeeName(Session.currentSession().getUserName());
                        stockLoss.setReviewTime(DateUtils.nowDateTime());
                    }
                    if (stockLoss.getId() == null) { //只在新增的时候设置（创建信息）
                        stockLoss.setCreateEmployeeId(Session.currentSession().getUserId());
                        stockLoss.setCreateEmployeeName(Session.currentSession().getUserName());
                        stockLoss.setCreateTime(DateUtils.nowDateTime());
                    }

                    // The document's detail list is replaced by the filtered list before printing,
                    // which also drops rows without goods from the in-memory document.
                    stockLoss.setStockLossDetails(stockLossDetailDtos);

                    Print.printStockLoss("损溢单", stockLoss);
                    break;
            }
        }
    }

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
     * Sums counts and amounts over the whole detail list. For example, rows with counts 3 and 2
     * and amounts 7.50 and 4.00 show 5 and 11.50, with both values in red.
     */
    private void refreshTotal() {
        BigDecimal totalEffectiveCount = Utils.bigSum(stockLoss.getStockLossDetails(), StockLossDetailDto::getTotalCount);
        BigDecimal totalPrice = Utils.bigSum(stockLoss.getStockLossDetails(), StockLossDetailDto::getTotalAmount);
        lblTotalInfo.setText(String.format("<html>数量合计：<span style=\"color:red\">%s</span>&nbsp;&nbsp;&nbsp;&nbsp;金额合计：<span style=\"color:red\">%s</span></html>", totalEffectiveCount.toString(), totalPrice.toString()));
    }


    /**
     * Copies the goods fields into a new detail. The goods' effective count becomes the quantity,
     * so a count set by the caller or by the picker carries through. The amount is left unset,
     * because addApplicationDetail computes it.
     */
    private StockLossDetailDto conveToDeleteDto(GoodsStockDto goods) {
        StockLossDetailDto detail = new StockLossDetailDto();
        detail.setBarcode(goods.getBarcode());
        detail.setGoodsName(goods.getGoodsName());
        detail.setGoodsId(goods.getId());
        detail.setUnit(goods.getUnit());
        detail.setStandard(goods.getStandard());
        detail.setTotalCount(goods.getEffectiveCount());
        detail.setCostPrice(goods.getCostPrice());
        return detail;
    }

    /**
     * Merges incoming details into the document by barcode. A matching existing row is updated in
     * place; a new barcode is appended at the end. The table is rebuilt once after all details are
     * handled.
     */
    private void addApplicationDetail(StockLossDetailDto... details) {
        if (Utils.isEmpty(details)) return;

        //已有相同条码的明细则合并数量
        Map<String, StockLossDetailDto> allocationDetails = stockLoss.getStockLossDetails().stream().filter(Objects::nonNull).collect(Collectors.toMap(StockLossDetailDto::getBarcode, e -> e, (t, t2) -> t));

        for (StockLossDetailDto d : details) {
            // A merged detail with no count counts as 1 and is added to the existing count. For
            // example, 2 plus 3 gives 5. The new cost replaces the old one unless it is null, and
            // the amount is recalculated, so 5 × 2.00 gives 10.00.
            if (allocationDetails.containsKey(d.getBarcode())) {
                if (d.getTotalCount() == null) {
                    d.setTotalCount(BigDecimal.ONE);
                }
                StockLossDetailDto sourceDetail = allocationDetails.get(d.getBarcode());
                sourceDetail.setTotalCount(Utils.bigSum(Stream.of(sourceDetail.getTotalCount(), d.getTotalCount())));
                sourceDetail.setCostPrice(Utils.ifNull(d.getCostPrice(), sourceDetail.getCostPrice()));
                if (sourceDetail.getTotalCount() != null && sourceDetail.getCostPrice() != null) {
                    sourceDetail.setTotalAmount(sourceDetail.getTotalCount().multiply(sourceDetail.getCostPrice()));
                }
            } else {
                // A new row gets an amount only when both count and cost are known; otherwise its
                // amount stays null and the table edit listener fills it in later.
                if (d.getTotalCount() != null && d.getCostPrice() != null) {
                    d.setTotalAmount(d.getTotalCount().multiply(d.getCostPrice()));
                }
                stockLoss.getStockLossDetails().add(d);
            }
        }
        tbGoodsItems.rerender();
    }

    /**
     * A new document resets every selector to its first option. A loaded one selects its type and
     * handle employee. Then the lock state and the read-only labels are set.
     */
    private void setStockLossInfo() {
        if (stockLoss.getId() == null) {
            cmbHandleEmployee.setSelectedIndex(0);
            cmbWarehouseKeeper.setSelectedIndex(0);
            LossType.setSelectedIndex(0);
        } else {
            if (stockLoss.getType().equals(StockLossType.Consume)) {
                LossType.setSelectedItem("领取");
            } else if (stockLoss.getType().equals(StockLossType.Overflow)) {
                LossType.setSelectedItem("报溢");
            } else {
                LossType.setSelectedItem("报损");
            }
            LossType.setSelectedItem(stockLoss.getType());
            cmbHandleEmployee.setSelectedItem(Utils.toString(stockLoss.getHandleEmployeeId()));
        }

        // Inputs stay editable only for a new document or one with status 0 (saved but not
        // reviewed).
        cmbHandleEmployee.setEnabled(stockLoss.getId() == null || Utils.ZERO.equals(stockLoss.getStatus()));
        cmbWarehouseKeeper.setEnabled(stockLoss.getId() == null || Utils.ZERO.equals(stockLoss.getStatus()));
        LossType.setEnabled(stockLoss.getId() == null || Utils.ZERO.equals(stockLoss.getStatus()));
        // The document number, review time, creator and reviewer come straight from the document;
        // they stay blank until the document has been saved or reviewed.
        lblWaterCode.setText(stockLoss.getWaterCode());
        lblReviewTime.setText(stockLoss.getReviewTime());
        lblPurchaseEmployee.setText(stockLoss.getCreateEmployeeName());
        lblReviewEmployee.setText(stockLoss.getReviewEmployeeName());
        // Buttons at positions 1 to 5, except print, follow the same lock. A reviewed document
        // therefore disables commodity, save, review and scan, but keeps new order and print.
        Stream.of(operateButtonPanel.getComponents()).skip(1).limit(5)
                .filter(component -> !component.getName().equals("printOrder"))
                .forEach(c -> c.setEnabled(cmbHandleEmployee.isEnabled()));
    }


    /**
     * Goods found by a single barcode match while the quantity field read zero. It waits here
     * until Enter in the quantity field adds it.
     */
    private static GoodsStockDto goodsCache;

    /**
     * Resets the two-step entry state and the inputs. The focus request is deferred with
     * invokeLater so it runs after the current event has been handled.
     */
    private void clearGoodsCache() {
        goodsCache = null;
        txtQuantity.setText(Utils.ONE.toString());
        txtPrice.setText("");
        txtBarcode.setText("");
        SwingUtilities.invokeLater(() -> txtBarcode.requestFocusInWindow());
    }
}
