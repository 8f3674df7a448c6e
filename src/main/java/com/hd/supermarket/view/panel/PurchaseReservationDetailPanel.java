/*
 * Builds the screen for entering a purchase or sales reservation order, chosen by the static type
 * field, and keeps one PurchaseReservationDto as the working copy that every action reads and
 * changes. Goods arrive from the barcode/code/pinyin search, the multi-select dialog or the
 * quantity field. They pass through conveToDeleteDto into detail rows and are merged by barcode in
 * addApplicationDetail, after which OperateTable.rerender rebuilds the grid and refreshTotal
 * updates the totals label. Grid edits write straight back into the same detail objects. The
 * toolbar handler validates rows and header choices, then saves or reviews through
 * PurchaseReservationSynchronized, prints, or builds label data, and setPurchaseReservationInfo
 * locks or unlocks the header according to the saved order's status.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.PurchaseReservationSynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.PurchaseReservationDetailDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JButton;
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
import com.hd.supermarket.view.dialog.PrintLabelBillsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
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
import javax.swing.GroupLayout;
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
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import tk.mybatis.mapper.entity.Example;

/**
 * 采购/销售订货单
 *
 */
@SuppressWarnings("ALL")
public class PurchaseReservationDetailPanel extends JPanel {

    /**
     * Set as this panel's Swing component name in the constructor; the back bar added in
     * initComponents is loaded with StockSalesPanel's name instead.
     */
    public static final String COMPONENT_NAME = "PurchaseReservationDetailPanel";
    /**
     * Switches the behaviour of every instance between purchase and sales: the supplier or
     * customer list, which goods price is copied, the titles and the label prices. initComponents
     * calls type.equals, so it must be assigned before the first construction; load reads it
     * again, so a later change takes effect on the next load.
     */
    public static PurchaseReservationType type;
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static PurchaseReservationDetailPanel purchaseReservationDetailPanel;
    /**
     * Goods found by a single barcode match while the quantity field reads zero. It waits here
     * until Enter in the quantity field turns it into a row, and clearGoodsCache drops it. Because
     * it is static, it is shared by every instance of the panel.
     */
    private static GoodsStockDto goodsCache;
    /**
     * The order being edited. load replaces it, a successful save replaces it with the server's
     * copy, and its detail list is the data that OperateTable rows are indexed against, so row i
     * of the grid is always detail i.
     */
    private PurchaseReservationDto purchaseReservation;
    private JComboBox cmbHandleEmployee;
    private JComboBox cmbCompanyId;
    private JComboBox cmbWarehouseKeeper;
    private JPanel contentPanel;
    private JPanel operateButtonPanel;
    private OperateTable tbGoodsItems;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel9;
    private JLabel jLabel3;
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
     * The BorderLayout is set before initComponents because that method adds the back bar to NORTH
     * and the content panel to CENTER.
     */
    public PurchaseReservationDetailPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * Creates the panel on the first call and returns the same one afterwards. The static type
     * must already be set at that point, because construction reads it.
     */
    public static PurchaseReservationDetailPanel getInstance() {
        if (purchaseReservationDetailPanel == null) {
            purchaseReservationDetailPanel = new PurchaseReservationDetailPanel();
        }
        return purchaseReservationDetailPanel;
    }

    /**
     * 初始化控件
     *
     */
    private void initComponents() {
        contentPanel = new JPanel();
        operateButtonPanel = new JPanel();
        JLabel jLabel2 = new JLabel();
        cmbCompanyId = new JComboBox<>();
        jLabel3 = new JLabel();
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

        // On Enter, searches local goods stock for the typed text anywhere in code, barcode or
        // pinyin, with the three LIKE tests joined by OR, and then branches on how many goods
        // match.
        txtBarcode.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    String srcText = txtBarcode.getText();
                    if (Utils.isNotEmpty(srcText)) {
                        Example example = new Example(GoodsStockDto.class);
                        example.or().orLike("code", "%".concat(srcText).concat("%"));
                        example.or().orLike("barcode", "%".concat(srcText).concat("%"));
                        example.or().orLike("pinyin", "%".concat(srcText).concat("%"));
                        List<GoodsStockDto> goodsStockDtoList = GetSqlite.getInstance().getGoodsStockService().selectByExample(example);
                        // No match: the text stays in the field and is selected, so the next scan
                        // or keystroke overwrites it.
                        if (Utils.isEmpty(goodsStockDtoList)) {
                            MessageDialog.show("暂未查到商品信息!");
                            txtBarcode.selectAll();
                        } else if (goodsStockDtoList.size() == 1) {
                            // A zero quantity means the quantity is entered next. The goods is
                            // cached, its name is appended to the search text for display, and
                            // focus moves to the next component. The row is only added later, by
                            // the quantity field's action listener.
                            if (Utils.parseBigDecimal(txtQuantity.getText()).compareTo(BigDecimal.ZERO) == 0) {
                                goodsCache = goodsStockDtoList.get(0);
                                txtBarcode.setText(String.format("%s/%s", txtBarcode.getText(), goodsCache.getGoodsName()));
                                txtBarcode.transferFocus();
                            } else {
                                for (GoodsStockDto goodsStockDto : goodsStockDtoList) {
                                    goodsStockDto.setEffectiveCount(Utils.parseBigDecimal(txtQuantity.getText()).compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : Utils.parseBigDecimal(txtQuantity.getText()));
                                }
                                goodsStockDtoList.stream()
                                        .map(goods -> conveToDeleteDto(goods))
                                        .forEach(detailDto -> addApplicationDetail(detailDto));
                                // Inputs are reset so the next scan starts from an empty barcode
                                // and quantity 1.
                                txtBarcode.setText("");
                                txtQuantity.setText(Utils.ONE.toString());
                                txtBarcode.requestFocus();
                            }
                        } else {
                            txtBarcode.setText("");
                            txtQuantity.setText(Utils.ONE.toString());
                            GoodsSelectMoreDialog.getInstance((selectFood) -> {
                                if (Utils.isNotEmpty(selectFood)) {
                                    selectFood.stream()
                                            .map(goods -> conveToDeleteDto(goods))
                                            .forEach(detailDto -> addApplicationDetail(detailDto));
                                }
                            }, srcText);
                        }
                    }
                }
            }
        });

        // 操作按钮
        operateButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
        // Each row gives the button text and the component name that OperateActionListener
        // switches on. The order matters, because setPurchaseReservationInfo enables buttons by
        // their position in the panel.
        String[][] operateProp = {{"新单", "newOrder", ""}, {"商品", "commodity", ""}, {"保存", "savePurchase", ""},
                {"审核", "review", ""}, {"打印", "printOrder", ""}, {"标签打印", "printLabelOrder", ""}};

        // One listener is shared by all buttons; it tells them apart by getName.
        ActionListener operateListener = new OperateActionListener();
        int propIndex = 0;
        for (String[] btnVal : operateProp) {
            // Reset for each row, so index 0 is read as the text and index 1 as the name.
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
        // The company combo gets a placeholder with value ZERO at index 0, followed by the
        // companies from StockSynchronized.getCompanyInfo: list 0 for suppliers on purchase
        // orders, list 1 for customers on sales orders. Save and print both refuse index 0.
        if (type.equals(PurchaseReservationType.Purchase)) {
            jLabel2.setText("供应商:");
            JOption[] shopOption = Stream.concat(Stream.of(new JOption("请选择供应商", Utils.ZERO)), StockSynchronized.getCompanyInfo(0).stream().map(s -> new JOption(s.getCompanyName(), s.getId()))).toArray(JOption[]::new);
            cmbCompanyId.setModel(shopOption);
        } else if (type.equals(PurchaseReservationType.Sales)) {
            jLabel2.setText("客户:");
            JOption[] shopOption = Stream.concat(Stream.of(new JOption("请选择客户", Utils.ZERO)), StockSynchronized.getCompanyInfo(1).stream().map(s -> new JOption(s.getCompanyName(), s.getId()))).toArray(JOption[]::new);
            cmbCompanyId.setModel(shopOption);
        }
        jLabel3.setText(type.equals(PurchaseReservationType.Purchase) ? "采购订货单号" : "销售订货单号");
        jLabel6.setText("审核时间：");

        jScrollPane1.setViewportView(tbGoodsItems);
        jScrollPane1.setBorder(App.Swing.BUTTON_BORDER);

        jLabel8.setText("审核：");

        jLabel10.setText("制单：");

        jLabel5.setText("经手人：");

        jLabel7.setText("仓管：");

        // The handler and warehouse-keeper combos share one option array: a placeholder with value
        // ZERO, then every user whose shop id equals the current session's shop, shown by nickname
        // with the user id as its value.
        JOption[] options = Stream.concat(Stream.of(new JOption("请选择", Utils.ZERO)), GetSqlite.getInstance().getUserService().selectAll().stream().filter(s -> Session.currentSession().getShopId().equals(s.getShopId())).map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
        Stream.of(cmbHandleEmployee, cmbWarehouseKeeper).forEach(c -> c.setModel(options));
        // The four read-only header labels get the common border and centred text so that empty
        // values still show as boxes.
        Stream.of(lblPurchaseEmployee, lblReviewEmployee, lblReviewTime, lblWaterCode).forEach(c -> {
            c.setBorder(App.Swing.BOMMON_BORDER);
            c.setHorizontalAlignment(SwingConstants.CENTER);
        });

        jLabel1.setText("商品条码/编号/简码:");
        jLabel4.setText("数量:");
        jLabel9.setText("单价:");
        // The unit-price field and its label are created and laid out but hidden; prices are
        // entered in the grid's price column instead.
        jLabel9.setVisible(false);
        txtPrice.setVisible(false);
        lblTotalInfo.setFont(new Font("微软雅黑", Font.PLAIN, 14));

        // Horizontal layout: the toolbar spans the full width, then the company, order-number and
        // review-time row, the employee row and the entry row line up on the left, the goods table
        // fills the width, and the totals label sits at the trailing edge.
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
                                                                                .addComponent(jLabel2)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(cmbCompanyId, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel3)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblWaterCode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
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
        // Vertical order is toolbar, header row, table, entry row with the totals, separator and
        // employee row. The table scroll pane starts at a preferred height of 346 and can grow
        // without limit, so it takes any extra height.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(operateButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(cmbCompanyId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblWaterCode)
                                        .addComponent(lblReviewTime))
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
        // The back bar must be added first, because load() reads it back with getComponent(0) and
        // casts it to BackNavigationBarPanel.
        add(BackNavigationBarPanel.load(StockSalesPanel.COMPONENT_NAME, null), BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        // Replays a SELECTED event for the current company item to the combo's first registered
        // item listener, so that listener's work runs once before any data is loaded. It reads
        // index 0 directly, so the combo must already hold an item listener.
        cmbCompanyId.getItemListeners()[0].itemStateChanged(new ItemEvent(cmbCompanyId, 0, cmbCompanyId.getSelectedItem(), ItemEvent.SELECTED));
        // load sets the title and starts an empty order. bindListeren runs afterwards, and because
        // initComponents runs once per panel, the quantity listener is registered only once.
        load();
        bindListeren();
    }

    /**
     * Refreshes the navigation title and the order-number caption for the current type, then
     * starts a blank order. Calling it after changing type switches the screen between purchase
     * and sales.
     */
    public void load() {
        String titleText = type.equals(PurchaseReservationType.Purchase) ? "采购订货单" : "销售订货单";
        jLabel3.setText(type.equals(PurchaseReservationType.Purchase) ? "采购订货单号" : "销售订货单号");

        BackNavigationBarPanel navigationBarPanel = (BackNavigationBarPanel) getComponent(0);
        navigationBarPanel.setTitle(titleText);
        load(null);
    }

    /**
     * Resets the quantity to 1. With an id the order is fetched through
     * PurchaseReservationSynchronized. With null, a new empty order gets its own ArrayList of
     * details, which addApplicationDetail and the remove editor later change in place.
     */
    public void load(Long id) {
        txtQuantity.setText(Utils.ONE.toString());
        if (id != null) {
            purchaseReservation = PurchaseReservationSynchronized.findPurchaseReservation(id);
        } else {
            purchaseReservation = new PurchaseReservationDto();
            purchaseReservation.setPurchaseReservationDetails(new ArrayList<>());
        }
        clearGoodsCache();
        tbGoodsItems.rerender();
        // Header controls are filled before the company model is rebuilt just below, so the
        // company selection made in setPurchaseReservationInfo applies to the old model. The saved
        // company is then chosen again by name.
        setPurchaseReservationInfo();
        if (type.equals(PurchaseReservationType.Purchase)) {
            JOption[] shopOption = Stream.concat(Stream.of(new JOption("请选择供应商", Utils.ZERO)), StockSynchronized.getCompanyInfo(0).stream().map(s -> new JOption(s.getCompanyName(), s.getId()))).toArray(JOption[]::new);
            cmbCompanyId.setModel(shopOption);
        } else if (type.equals(PurchaseReservationType.Sales)) {
            JOption[] shopOption = Stream.concat(Stream.of(new JOption("请选择客户", Utils.ZERO)), StockSynchronized.getCompanyInfo(1).stream().map(s -> new JOption(s.getCompanyName(), s.getId()))).toArray(JOption[]::new);
            cmbCompanyId.setModel(shopOption);
        }
        // The company is restored by its name text, not its id. An order without a company name
        // keeps the new model's default selection.
        if (purchaseReservation != null && Utils.isNotEmpty(purchaseReservation.getCompanyName())) {
            cmbCompanyId.setSelectedItem(purchaseReservation.getCompanyName());
        }
    }

    /**
     * Enter in the quantity field fires this action. With a cached goods, it becomes a row with
     * the typed quantity (an empty field keeps the goods' own effective count), is merged in, and
     * the cache and inputs are cleared. Without a cache, focus simply returns to the barcode
     * field.
     */
    private void bindListeren() {
        txtQuantity.addActionListener(e -> {
            JTextField src = (JTextField) e.getSource();
            if (Objects.nonNull(goodsCache)) {
                PurchaseReservationDetailDto detail = conveToDeleteDto(goodsCache);
                if (Utils.isNotEmpty(src.getText())) {
                    detail.setEffectiveCount(Utils.parseBigDecimal(txtQuantity.getText()));
                }
                addApplicationDetail(detail);
                clearGoodsCache();
            } else {
                txtBarcode.requestFocusInWindow();
            }
        });
    }

    /**
     * Totals quantity and amount over all detail rows with Utils.bigSum and shows both in red
     * through HTML. The amount total depends on each row's totalAmount, which is only set once
     * both its quantity and price are known.
     */
    private void refreshTotal() {
        BigDecimal totalEffectiveCount = Utils.bigSum(purchaseReservation.getPurchaseReservationDetails(), PurchaseReservationDetailDto::getEffectiveCount);
        BigDecimal totalPrice = Utils.bigSum(purchaseReservation.getPurchaseReservationDetails(), PurchaseReservationDetailDto::getTotalAmount);
        lblTotalInfo.setText(String.format("<html>数量合计：<span style=\"color:red\">%s</span>&nbsp;&nbsp;&nbsp;&nbsp;金额合计：<span style=\"color:red\">%s</span></html>", totalEffectiveCount.toString(), totalPrice.toString()));
    }

    /**
     * Copies goods id, barcode, name, unit, standard and effective count into a new detail row.
     * The price is the goods' purchase price on purchase orders and its sales price otherwise. No
     * total is set here; addApplicationDetail or the table listener computes it.
     */
    private PurchaseReservationDetailDto conveToDeleteDto(GoodsStockDto goods) {
        PurchaseReservationDetailDto detail = new PurchaseReservationDetailDto();
        detail.setBarcode(goods.getBarcode());
        detail.setGoodsName(goods.getGoodsName());
        detail.setGoodsId(goods.getId());
        detail.setUnit(goods.getUnit());
        detail.setStandard(goods.getStandard());
        detail.setEffectiveCount(goods.getEffectiveCount());
        detail.setPrice(type.equals(PurchaseReservationType.Purchase) ? goods.getPurchasePrice() : goods.getSalesPrice());
        return detail;
    }

    /**
     * Merges new rows into the order by barcode. An index of the current rows is built first,
     * keeping the first row when barcodes repeat. Each incoming row then either tops up the
     * matching row or is appended.
     */
    private void addApplicationDetail(PurchaseReservationDetailDto... details) {
        if (Utils.isEmpty(details)) {
            return;
        }
        Map<String, PurchaseReservationDetailDto> allocationDetails = purchaseReservation.getPurchaseReservationDetails()
                .stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(PurchaseReservationDetailDto::getBarcode, e -> e, (t, t2) -> t));

        for (PurchaseReservationDetailDto d : details) {
            // On a match, a missing incoming quantity counts as one, the quantities are added, the
            // incoming price wins unless it is null, and the total is recomputed. For example, an
            // existing 2 at 3.50 plus an incoming 3 at 3.50 gives 5 and 17.50.
            if (allocationDetails.containsKey(d.getBarcode())) {
                if (d.getEffectiveCount() == null) {
                    d.setEffectiveCount(BigDecimal.ONE);
                }
                PurchaseReservationDetailDto sourceDetail = allocationDetails.get(d.getBarcode());
                sourceDetail.setEffectiveCount(Utils.bigSum(Stream.of(sourceDetail.getEffectiveCount(), d.getEffectiveCount())));
                sourceDetail.setPrice(Utils.ifNull(d.getPrice(), sourceDetail.getPrice()));
                if (sourceDetail.getEffectiveCount() != null && sourceDetail.getPrice() != null) {
                    sourceDetail.setTotalAmount(sourceDetail.getEffectiveCount().multiply(sourceDetail.getPrice()));
                }
            } else {
                // 单行明细合计
                if (d.getEffectiveCount() != null && d.getPrice() != null) {
                    d.setTotalAmount(d.getEffectiveCount().multiply(d.getPrice()));
                }
                // Appended to the order's own list but not to the index built above, so two
                // incoming rows with the same new barcode in one call become two separate rows.
                purchaseReservation.getPurchaseReservationDetails().add(d);
            }
        }
        // The grid and totals are rebuilt from the list once, after all merges.
        tbGoodsItems.rerender();
    }

    /**
     * Grid over the order's detail list. Column 0 holds the remove icon and column 1 the row
     * number; columns 5 and 6, quantity and price, are editable; column 7 is the amount derived
     * from them.
     */
    class OperateTable extends JTable {
        DefaultTableModel tableModel;
        String[] COLUMN_NAMES = {"商品管理", "序号", "商品条码", "商品名称", "单位", "数量", "单价", "金额"};

        public OperateTable() {
            setColumnSelectionAllowed(true);
            setRowHeight(40);
            setShowVerticalLines(false);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            getTableHeader().setResizingAllowed(false);
            getTableHeader().setReorderingAllowed(false);
            getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer());
            HeaderTableCellRenderer headerTableCellRenderer = new HeaderTableCellRenderer();

            setGridColor(ColorConfig.BORDER_COLOR);

            // 表格数据模型
            tableModel = new DefaultTableModel(COLUMN_NAMES, 0) {
                // Declared column classes choose JTable's default renderer and editor for each
                // column. Columns 5 to 7 are declared as Double, so quantity and price are edited
                // with the numeric editor.
                Class[] types = {
                        String.class, String.class, String.class, String.class, String.class, Double.class, Double.class, Double.class
                };
                // Only the remove column, quantity and price can be edited; the amount is written
                // by code.
                boolean[] canEdit = {
                        true, false, false, false, false, true, true, false
                };

                public Class getColumnClass(int columnIndex) {
                    return types[columnIndex];
                }

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit[columnIndex];
                }
            };
            setModel(tableModel);

            // 单元格渲染器
            TableModelRenderer tableModelRenderer = new TableModelRenderer();
            tableModelRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            // The same renderer serves Object and Double columns, so the icon and row-number rules
            // apply whichever class a column declares.
            setDefaultRenderer(Object.class, tableModelRenderer);
            setDefaultRenderer(Double.class, tableModelRenderer);
            // 表格事件更新
            getModel().addTableModelListener((TableModelEvent e) -> {
                // Reacts only to single-cell updates. setDataVector fires a whole-table event with
                // row and column -1, which is skipped, so a rebuild never writes back into the
                // details.
                if (e.getFirstRow() > -1 && e.getColumn() > -1) {
                    // A quantity (5) or price (6) edit is copied into the detail at the same
                    // index, and the amount is recomputed with a null taken as zero. For example,
                    // quantity 4 and price 2.5 give 10.0. The totals label is then refreshed.
                    if (e.getColumn() == 5 || e.getColumn() == 6) {
                        Object val = getValueAt(e.getFirstRow(), e.getColumn());
                        PurchaseReservationDetailDto detail = purchaseReservation.getPurchaseReservationDetails().get(e.getFirstRow());
                        if (e.getColumn() == 5) {
                            detail.setEffectiveCount(val == null ? null : Utils.parseBigDecimal(val.toString()));
                            // After a quantity edit, the editor moves to the price cell of the
                            // same row. This is queued on the event thread so the current edit
                            // finishes first.
                            SwingUtilities.invokeLater(() -> editCellAt(e.getFirstRow(), e.getColumn() + 1));
                        } else if (e.getColumn() == 6) {
                            detail.setPrice(val == null ? null : Utils.parseBigDecimal(val.toString()));
                        }
                        detail.setTotalAmount(Utils.ifNull(detail.getEffectiveCount(), BigDecimal.ZERO).multiply(Utils.ifNull(detail.getPrice(), BigDecimal.ZERO)));
                        // The amount is written into column 7 later on the event queue. That fires
                        // another update, but column 7 is ignored by the test above, so it does
                        // not loop.
                        SwingUtilities.invokeLater(() -> setValueAt(detail.getTotalAmount(), e.getFirstRow(), 7));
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
         * Rebuilds all rows from the detail list in list order, so table row i is list index i,
         * which the model listener and the remove editor rely on. Columns 0 and 1 hold null
         * because the renderer draws them.
         */
        public void rerender() {
            int length = purchaseReservation.getPurchaseReservationDetails().size();
            Object[][] data = new Object[length][];
            for (int i = 0; i < length; i++) {
                PurchaseReservationDetailDto e = purchaseReservation.getPurchaseReservationDetails().get(i);
                data[i] = new Object[]{null, null, e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getEffectiveCount(), e.getPrice(), e.getTotalAmount()};
            }
            // setDataVector recreates the table columns and drops the column-0 editor and the
            // widths, so both are set again after every rebuild.
            tableModel.setDataVector(data, COLUMN_NAMES);
            getColumnModel().getColumn(0).setCellEditor(new OperateCallEditor());
            // 列宽
            getColumnModel().getColumn(0).setPreferredWidth(60);
            getColumnModel().getColumn(1).setPreferredWidth(30);
            refreshTotal();
        }

        /**
         * Draws every header cell with one centred grey label padded 9 px above and below, showing
         * the column name as text.
         */
        class HeaderTableCellRenderer extends JLabel implements TableCellRenderer {
            public HeaderTableCellRenderer() {
                setHorizontalAlignment(JLabel.CENTER);
                setForeground(Color.GRAY);
                setBorder(BorderFactory.createEmptyBorder(9, 0, 9, 0));
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setText(Utils.toString(value));
                return this;
            }
        }

        /**
         * Column 0 is always drawn with the shared icon label and column 1 with a 1-based row
         * number, so row 0 shows 1. Other columns keep the default label with the model value.
         */
        class TableModelRenderer extends DefaultTableCellRenderer {
            JLabel lblRemoveRow = new JLabel();

            public TableModelRenderer() {
                lblRemoveRow.setIcon(Utils.getImageIcon("/images/".concat("row_del.png")));
                lblRemoveRow.setHorizontalAlignment(SwingConstants.CENTER);
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                switch (column) {
                    case 0:
                        return lblRemoveRow;
                    case 1:
                        lbl.setText(String.valueOf(row + 1));
                        break;
                    default:
                        break;
                }
                return lbl;
            }
        }

        /**
         * Clicking column 0 starts editing. The editor is an icon label whose name holds the row
         * index, and a press on it removes that detail from the order and rebuilds the grid.
         */
        class OperateCallEditor extends DefaultCellEditor {
            JLabel lblRemoveRow = new JLabel();

            public OperateCallEditor() {
                super(new JTextField());
                lblRemoveRow.setIcon(Utils.getImageIcon("/images/".concat("row_add.png")));
                lblRemoveRow.setHorizontalAlignment(SwingConstants.CENTER);
                lblRemoveRow.addMouseListener(new PressedMouseListener() {
                    public void mousePressed(MouseEvent e) {
                        // The row comes from the label name set in getTableCellEditorComponent;
                        // for example, name "2" removes the third detail. rerender then redraws
                        // the grid and totals.
                        int index = Integer.parseInt(e.getComponent().getName());
                        purchaseReservation.getPurchaseReservationDetails().remove(index);
                        rerender();
                    }
                });
            }

            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                lblRemoveRow.setName(String.valueOf(row));
                return lblRemoveRow;
            }
        }
    }

    /**
     * Routes each toolbar button by its component name.
     */
    class OperateActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String componentName = ((JComponent) e.getSource()).getName();
            switch (componentName) {
                // New order: replaces the current order with an empty one without asking.
                case "newOrder": {
                    load(null);
                    break;
                }
                // Opens the multi-select goods dialog; each chosen goods is converted and merged
                // the same way as a scanned one.
                case "commodity": {
                    GoodsSelectMoreDialog.getInstance((selectFood) -> {
                        if (Utils.isNotEmpty(selectFood)) {
                            selectFood.stream()
                                    .map(goods -> conveToDeleteDto(goods))
                                    .forEach(detailDto -> addApplicationDetail(detailDto));
                        }
                    });
                    break;
                }
                // Review needs the network and a confirmation. When both pass there is no break,
                // so control falls through into the save case with componentName still "review".
                case "review": {
                    if (!NetworkState.isOnline()) {
                        MessageDialog.show("当前处于断网状态，无法执行审核操作，请恢复网络后再进行审核");
                        break;
                    }
                    if (!ConfirmDialog.show("你确定要审核该笔订货单")) {
                        break;
                    }
                }
                case "savePurchase": {
                    // Status 0 for save and 1 for review, decided by which button fired.
                    purchaseReservation.setStatus(componentName.equals("savePurchase") ? Utils.ZERO : Utils.ONE);
                    purchaseReservation.setType(type);
                    purchaseReservation.setShopId(Session.currentSession().getShopId().longValue());
                    purchaseReservation.setShopName(Session.currentSession().getShopEntity().getName());
                    purchaseReservation.setMerchantId(Session.currentSession().getMerchantId());

                    // Only rows tied to a goods id are kept and validated. The row numbers in the
                    // messages are positions in this filtered list, starting at 1.
                    List<PurchaseReservationDetailDto> filterDetails = purchaseReservation.getPurchaseReservationDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
                    if (Utils.isEmpty(filterDetails)) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_GOODS_NULL);
                        return;
                    }
                    for (int i = 0; i < filterDetails.size(); i++) {
                        PurchaseReservationDetailDto detail = filterDetails.get(i);
                        // compareTo < 1 rejects zero as well as negatives, so both quantity and
                        // price must be greater than zero.
                        if (detail.getEffectiveCount() == null || detail.getEffectiveCount().compareTo(BigDecimal.ZERO) < 1) {
                            MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, detail.getGoodsName()));
                            return;
                        }
                        if (detail.getPrice() == null || detail.getPrice().compareTo(BigDecimal.ZERO) < 1) {
                            MessageDialog.show(String.format("第【%d】行,【%s】价格不能小于零!", i + 1, detail.getGoodsName()));
                            return;
                        }
                    }
                    // Index 0 is the placeholder option, so a real company must be chosen.
                    if (cmbCompanyId.getSelectedIndex() == 0) {
                        String messText = type.equals(PurchaseReservationType.Purchase) ? "请选择供应商" : "请选择客户";
                        MessageDialog.show(messText);
                        return;
                    }
                    // Employees are optional. Leaving the placeholder selected keeps whatever
                    // handler and keeper values the order already had.
                    if (cmbHandleEmployee.getSelectedIndex() > 0) {
                        purchaseReservation.setHandleEmployeeId(cmbHandleEmployee.getSelectedItem().getIntValue().longValue());
                        purchaseReservation.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
                    }
                    if (cmbWarehouseKeeper.getSelectedIndex() > 0) {
                        purchaseReservation.setWarehouseKeeperId(cmbWarehouseKeeper.getSelectedItem().getIntValue().longValue());
                        purchaseReservation.setWarehouseKeeperName(cmbWarehouseKeeper.getSelectedItem().getText());
                    }
                    if (cmbCompanyId.getSelectedIndex() > 0) {
                        purchaseReservation.setCompanyId(Long.valueOf(cmbCompanyId.getSelectItemStringValue()));
                        purchaseReservation.setCompanyName(cmbCompanyId.getSelectedItem().getText());
                    }
                    // Reviewer and review time are stamped only on review. Maker and making time
                    // are stamped only while the order has no id, that is, on its first save.
                    if (Utils.ONE.equals(purchaseReservation.getStatus())) {
                        // 审核
                        purchaseReservation.setReviewEmployeeId(Session.currentSession().getUserId());
                        purchaseReservation.setReviewEmployeeName(Session.currentSession().getUserName());
                        purchaseReservation.setReviewTime(DateUtils.nowDateTime());
                    }
                    if (purchaseReservation.getId() == null) {
                        // 制单
                        purchaseReservation.setPurchaseEmployeeId(Session.currentSession().getUserId());
                        purchaseReservation.setPurchaseEmployeeName(Session.currentSession().getUserName());
                        purchaseReservation.setPurchaseTime(DateUtils.nowDateTime());
                    }
                    // The filtered list replaces the order's details before sending, so rows
                    // without a goods id are dropped from the order itself.
                    purchaseReservation.setPurchaseReservationDetails(filterDetails);
                    // On success, the server's copy replaces the working order and its status
                    // indexes the message array: 0 shows the save message and 1 the review
                    // message. The header controls are then refreshed.
                    BaseDto result = PurchaseReservationSynchronized.addPurchaseReservation(purchaseReservation);
                    if (result.isSuccess()) {
                        purchaseReservation = result.getObject(PurchaseReservationDto.class);
                        MessageDialog.show(new String[]{"保存成功!", "审核成功"}[purchaseReservation.getStatus()]);
                        setPurchaseReservationInfo();
                    }
                    break;
                }
                case "importGoods": {
                    GoodsDataImportDialog.loadDialog();
                    break;
                }
                // Printing needs an order that has been saved (has an id) and repeats the save
                // checks. It copies the current header choices into the in-memory order before
                // handing it to Print; nothing is saved.
                case "printOrder": {
                    if (purchaseReservation.getId() == null) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_SAVE_NOT);
                        return;
                    }
                    List<PurchaseReservationDetailDto> purchaseDetails = purchaseReservation.getPurchaseReservationDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
                    if (Utils.isEmpty(purchaseDetails)) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_GOODS_NULL);
                        return;
                    }
                    for (int i = 0; i < purchaseDetails.size(); i++) {
                        PurchaseReservationDetailDto detail = purchaseDetails.get(i);
                        if (detail.getEffectiveCount() == null || detail.getEffectiveCount().compareTo(BigDecimal.ZERO) < 1) {
                            MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, detail.getGoodsName()));
                            return;
                        }
                        if (detail.getPrice() == null || detail.getPrice().compareTo(BigDecimal.ZERO) < 1) {
                            MessageDialog.show(String.format("第【%d】行,【%s】价格不能小于零!", i + 1, detail.getGoodsName()));
                            return;
                        }
                    }
                    if (cmbCompanyId.getSelectedIndex() == 0) {
                        String messText = type.equals(PurchaseReservationType.Purchase) ? "请选择供应商" : "请选择客户";
                        MessageDialog.show(messText);
                        return;
                    }
                    if (cmbHandleEmployee.getSelectedIndex() > 0) {
                        purchaseReservation.setHandleEmployeeId(cmbHandleEmployee.getSelectedItem().getIntValue().longValue());
                        purchaseReservation.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
                    }
                    if (cmbWarehouseKeeper.getSelectedIndex() > 0) {
                        purchaseReservation.setWarehouseKeeperId(cmbWarehouseKeeper.getSelectedItem().getIntValue().longValue());
                        purchaseReservation.setWarehouseKeeperName(cmbWarehouseKeeper.getSelectedItem().getText());
                    }
                    if (cmbCompanyId.getSelectedIndex() > 0) {
                        purchaseReservation.setCompanyId(Long.valueOf(cmbCompanyId.getSelectItemStringValue()));
                        purchaseReservation.setCompanyName(cmbCompanyId.getSelectedItem().getText());
                    }
                    Print.printPurchaseReservation(type, purchaseReservation);
                    break;
                }
                // Label printing needs a saved order and the same row and company checks. It then
                // builds one label entry per detail from the local commodity record.
                case "printLabelOrder": {
                    if (purchaseReservation.getId() == null) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_SAVE_NOT);
                        return;
                    }

                    List<PurchaseReservationDetailDto> purchaseDetailDtoList = purchaseReservation.getPurchaseReservationDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
                    if (Utils.isEmpty(purchaseDetailDtoList)) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_GOODS_NULL);
                        return;
                    }

                    for (int i = 0; i < purchaseDetailDtoList.size(); i++) {
                        PurchaseReservationDetailDto detail = purchaseDetailDtoList.get(i);
                        if (detail.getEffectiveCount() == null || detail.getEffectiveCount().compareTo(BigDecimal.ZERO) < 1) {
                            MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, detail.getGoodsName()));
                            return;
                        }
                        if (detail.getPrice() == null || detail.getPrice().compareTo(BigDecimal.ZERO) < 1) {
                            MessageDialog.show(String.format("第【%d】行,【%s】价格不能小于零!", i + 1, detail.getGoodsName()));
                            return;
                        }
                    }
                    if (cmbCompanyId.getSelectedIndex() == 0) {
                        String messText = type.equals(PurchaseReservationType.Purchase) ? "请选择供应商" : "请选择客户";
                        MessageDialog.show(messText);
                        return;
                    }

                    // 标签打印
                    String shopName = ConfigProperties.getShopName();
                    JSONObject jsonObject = new JSONObject();
                    JSONArray array = new JSONArray();

                    // Supplier names from list 0 are indexed by id, keeping the first entry on
                    // duplicates, so each commodity's supplier can be named.
                    List<CompanyInfoDto> companyInfoDtos = StockSynchronized.getCompanyInfo(0);
                    Map<Long, String> companyNameMap = companyInfoDtos.stream().collect(Collectors.toMap(CompanyInfoDto::getId, a -> a.getCompanyName(), (k1, k2) -> k1));


                    for (PurchaseReservationDetailDto purchaseReservationDetailDto : purchaseDetailDtoList) {

                        Long goodsId = purchaseReservationDetailDto.getGoodsId();
                        Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(goodsId);
                        // A detail whose goods is not found locally produces no label.
                        if (commodity == null) {
                            continue;
                        }

                        // 价格
                        BigDecimal purchasingPrice = commodity.getPurchasingPrice();
                        BigDecimal price = commodity.getRetailPrice();
                        if (type.equals(PurchaseReservationType.Purchase)) {
                            purchasingPrice = purchaseReservationDetailDto.getPrice();
                        } else if (type.equals(PurchaseReservationType.Sales)) {
                            price = purchaseReservationDetailDto.getPrice();
                        }

                        // 供应商
                        Long supplierId = (long) commodity.getSupplierId().intValue();
                        String companyName = companyNameMap.get(supplierId);

                        // The label quantity comes from the detail's getTotalCount, not from the
                        // effective count edited in the grid.
                        BigDecimal totalCount = purchaseReservationDetailDto.getTotalCount();

                        JSONObject printContent = Print.labelPrintParams(commodity, shopName, totalCount, purchasingPrice, price, DateUtils.nowDate(), DateUtils.nowDate(), companyName);
                        array.add(printContent);
                    }

                    // All entries go under the "printContent" key and are passed to the
                    // label-print dialog.
                    jsonObject.put("printContent", array);
                    PrintLabelBillsDialog.loadDialog(jsonObject);

                    break;
                }
            }
        }
    }

    /**
     * Copies the order's header into the controls and decides what may still change. A new order
     * resets all three combos to the placeholder; a saved one reselects the handler and keeper by
     * passing their ids as text.
     */
    private void setPurchaseReservationInfo() {

        if (purchaseReservation.getId() == null) {
            cmbCompanyId.setSelectedIndex(0);
            cmbHandleEmployee.setSelectedIndex(0);
            cmbWarehouseKeeper.setSelectedIndex(0);
        } else {
            // 经手人
            cmbHandleEmployee.setSelectedItem(Utils.toString(purchaseReservation.getHandleEmployeeId()));
            // 仓管
            cmbWarehouseKeeper.setSelectedItem(Utils.toString(purchaseReservation.getWarehouseKeeperId()));
        }
        // The company is fixed once the order has an id. Employees stay editable for new orders
        // and for saved ones with status 0, and are locked after review.
        cmbCompanyId.setEnabled(purchaseReservation.getId() == null);
        cmbHandleEmployee.setEnabled(purchaseReservation.getId() == null || Utils.ZERO.equals(purchaseReservation.getStatus()));
        cmbWarehouseKeeper.setEnabled(purchaseReservation.getId() == null || Utils.ZERO.equals(purchaseReservation.getStatus()));
        // The order number, review time, maker and reviewer are shown as read-only text from the
        // order.
        lblWaterCode.setText(purchaseReservation.getWaterCode());
        lblReviewTime.setText(purchaseReservation.getReviewTime());
        lblPurchaseEmployee.setText(purchaseReservation.getPurchaseEmployeeName());
        lblReviewEmployee.setText(purchaseReservation.getReviewEmployeeName());
        // Buttons 1 to 5 are goods, save, review, print and label print. The filter removes the
        // two print buttons, so goods, save and review follow the employee combos' enabled state,
        // and new order and printing are left unchanged. For example, a reviewed order with status
        // 1 disables goods, save and review.
        Stream.of(operateButtonPanel.getComponents())
                .skip(1)
                .limit(5)
                .filter(component -> !component.getName().equals("printOrder") && !component.getName().equals("printLabelOrder"))
                .forEach(c -> c.setEnabled(cmbHandleEmployee.isEnabled()));
    }

    /**
     * Clears the cached goods, resets the quantity to 1 and empties price and barcode. Focus is
     * requested on the event queue so it is applied after the current event has finished.
     */
    private void clearGoodsCache() {
        goodsCache = null;
        txtQuantity.setText(Utils.ONE.toString());
        txtPrice.setText("");
        txtBarcode.setText("");
        SwingUtilities.invokeLater(() -> {
            txtBarcode.requestFocusInWindow();
        });
    }

    /**
     * 销量建议
     */
    class SalesVolume {
        /**
         * 商品ID
         */
        private Long foodId;

        /**
         * 昨日销量
         */
        private BigDecimal yesterdaySalesCount;

        /**
         * 上周同一天销量
         */
        private BigDecimal weekSameDaySalesCount;

        /**
         * 建议订货量
         */
        private BigDecimal proposalQuantity;

        /**
         * These accessors store and return the fields as given, with no checks or conversion, so
         * nulls pass through unchanged.
         */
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

}
