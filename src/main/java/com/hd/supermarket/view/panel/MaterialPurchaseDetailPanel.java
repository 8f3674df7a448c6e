/*
 * Edits one stock document of the kind held in the static type field (purchase in, purchase
 * return, wholesale sale, sales return). Its detail rows live in materialPurchase, are shown by
 * OperateTable.rerender, and change through barcode entry, the goods picker, row deletion and cell
 * edits; each path ends in rerender or refreshTotal. The button row goes through
 * OperateActionListener to start a new document, save or approve it through
 * MaterialPurchaseSynchronized, print it, or print goods labels. Two dialogs pick an earlier
 * document or order and pass its id to load(id, kind). type must be set before construction,
 * because initComponents reads it.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MaterialPurchaseSynchronized;
import com.hd.supermarket.dataSynchronized.PurchaseReservationSynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDetailDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.PurchaseReservationDetailDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PurchaseReservationType;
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
import java.util.HashMap;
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
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.springframework.beans.BeanUtils;

import tk.mybatis.mapper.entity.Example;

/**
 * Components are built once, in the constructor. A different document is shown by replacing
 * materialPurchase through one of the load methods, which refresh the table, header labels and
 * combo boxes instead of rebuilding the panel.
 */
public class MaterialPurchaseDetailPanel extends JPanel {

    public static final String COMPONENT_NAME = "MaterialPurchaseDetailPanel";

    /**
     * Shared instance returned by getInstance. It is created on the first call and reused
     * afterwards.
     */
    private static MaterialPurchaseDetailPanel materialPurchaseDetailPanel;

    /**
     * initComponents ends by calling bindListener and load(), so the whole panel is filled during
     * construction. The static type must already be non-null here, because the first type.equals
     * call inside initComponents would otherwise throw.
     */
    public MaterialPurchaseDetailPanel() {
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * Creates the panel on first use and returns the same object afterwards. Parts fixed at
     * construction, such as the company label text, keep the type that was current then; load()
     * refreshes only the title, the number label and the order button caption.
     */
    public static MaterialPurchaseDetailPanel getInstance() {
        if (materialPurchaseDetailPanel == null) {
            materialPurchaseDetailPanel = new MaterialPurchaseDetailPanel();
        }
        return materialPurchaseDetailPanel;
    }

    /**
     * Document being edited. After each rerender, table row i is element i of its detail list. The
     * table model listener and the delete editor index the list by table row and depend on that
     * alignment.
     */
    private MaterialPurchaseDto materialPurchase;

    private JComboBox cmbHandleEmployee;
    private JComboBox cmbWarehouseKeeper;
    private JPanel contentPanel;
    private JPanel operateButtonPanel;
    private OperateTable tbGoodsItems;
    private JLabel jLabel1;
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
    /**
     * txtBarcode takes a barcode or pinyin fragment and txtQuantity the count for the next goods
     * added. txtPrice is hidden in initComponents and is only cleared, by clearGoodsCache.
     */
    private JTextField txtBarcode;
    private JTextField txtPrice;
    private JTextField txtQuantity;

    /**
     * Document kind shared by every instance and read on each action. It picks the titles, which
     * company list fills cmbCompanyId (category 0 for the purchase kinds, 1 for the sales kinds),
     * how conveToDeleteDto prices goods, and which earlier documents the selection dialogs list.
     */
    public static MaterialPurchaseType type;
    /**
     * Opens SelectApplicationRuDialog for Purchase and Sales and SelectApplicationDialog for the
     * two return kinds. Its caption is set in load().
     */
    private JButton selectOrder;
    /**
     * Index 0 is a placeholder whose value is Utils.ZERO. Save and print treat index 0 as no
     * company chosen and stop there.
     */
    private JComboBox cmbCompanyId;

    /**
     * Goods found by a single barcode match while the quantity field held zero. It waits for Enter
     * in txtQuantity, which adds it with the typed count. Being static, it is shared across
     * instances, and clearGoodsCache resets it to null.
     */
    private static GoodsStockDto goodsCache;

    /**
     * Order read by load(id, 2). Only that path and purchaseReservationRerender use it.
     */
    private PurchaseReservationDto purchaseReservation;

    /**
     * Resets the panel for the current type: sets the navigation title, the document label and the
     * order button caption, then opens a blank document through load(null). A type outside the
     * four cases leaves both texts empty. Component 0 is the BackNavigationBarPanel because
     * initComponents adds it to this panel before anything else.
     */
    public void load() {
        String titleText = "";
        String btnText = "";
        switch (type) {
            case Purchase:
                titleText = "采购入库单";
                btnText = "选择订货单";
                break;
            case Purchase_Refund:
                titleText = "采购退货单";
                btnText = "选择入库单";
                break;
            case Sales:
                titleText = "批发销售单";
                btnText = "选择订货单";
                break;
            case Sales_Refund:
                titleText = "销售退货单";
                btnText = "选择销售单";
                break;
        }

        BackNavigationBarPanel navigationBarPanel = (BackNavigationBarPanel) this.getComponent(0);
        navigationBarPanel.setTitle(titleText);
        jLabel3.setText(titleText);
        selectOrder.setText(btnText);
        this.load(null);

    }

    /**
     * Shows document id, or a new empty document when id is null. The order of steps matters. The
     * detail list must exist before rerender reads it. setPurchaseReservationInfo sets selections
     * and button states before the company options are rebuilt. The last step then selects the
     * company by name again, so a loaded document keeps its supplier or customer shown.
     */
    public void load(Long id) {
        // A default quantity of one means a single barcode match is added at once rather than
        // cached.
        txtQuantity.setText(Utils.ONE.toString());
        if (id != null)
            this.materialPurchase = MaterialPurchaseSynchronized.findMateriaPurchase(id);
        else {
            // The new document gets an empty mutable list, so rerender shows zero rows and
            // addApplicationDetail can append to it.
            this.materialPurchase = new MaterialPurchaseDto();
            this.materialPurchase.setMaterialPurchaseDetails(new ArrayList<>());
        }
        clearGoodsCache();
        // Rerender runs after the cache is cleared, so the table and the totals label reflect only
        // the newly chosen document.
        this.tbGoodsItems.rerender();
        this.setPurchaseReservationInfo();

        // The purchase kinds list company info of category 0 and the sales kinds category 1. Each
        // option carries the company id as its value, and the placeholder comes first so index 0
        // means unselected. Rebuilding here picks up companies added since the panel was built.
        if (type.equals(MaterialPurchaseType.Purchase) || type.equals(MaterialPurchaseType.Purchase_Refund)) {
            JOption[] shopOption = Stream.concat(
                    Stream.of(new JOption("请选择供应商", Utils.ZERO)),
                    StockSynchronized.getCompanyInfo(0).stream().map(s -> new JOption(s.getCompanyName(), s.getId()))
            )
                    .toArray(JOption[]::new);
            cmbCompanyId.setModel(shopOption);
        } else if (type.equals(MaterialPurchaseType.Sales) || type.equals(MaterialPurchaseType.Sales_Refund)) {
            JOption[] shopOption = Stream.concat(
                    Stream.of(new JOption("请选择客户", Utils.ZERO)),
                    StockSynchronized.getCompanyInfo(1).stream().map(s -> new JOption(s.getCompanyName(), s.getId()))
            )
                    .toArray(JOption[]::new);
            cmbCompanyId.setModel(shopOption);
        }
        // Selection is by company name, so a document with an empty name keeps whatever selection
        // the rebuilt model starts with.
        if (Utils.isNotEmpty(materialPurchase.getCompanyName())) {
            cmbCompanyId.setSelectedItem(materialPurchase.getCompanyName());
        }
    }
    /**
     * Loads a document chosen in a selection dialog. Kind 1 shows an existing document by id, or a
     * blank one when id is null. Kind 2 starts a new document without an id from order id, copying
     * its company and each order row. The parameter type hides the static document type inside
     * this method. Any other kind, or kind 2 with a null id, keeps the current document. Company
     * options are not rebuilt here, and setPurchaseReservationInfoNo disables the company combo.
     */
    public void load(Long id,Integer type) {
        txtQuantity.setText(Utils.ONE.toString());
        if(type.equals(1)){
            if (id != null)
                this.materialPurchase = MaterialPurchaseSynchronized.findMateriaPurchase(id);
            else {
                this.materialPurchase = new MaterialPurchaseDto();
                this.materialPurchase.setMaterialPurchaseDetails(new ArrayList<>());
            }
        }else if(type.equals(2)){
            if(id != null) {
                this.materialPurchase = new MaterialPurchaseDto();
                this.purchaseReservation = PurchaseReservationSynchronized.findPurchaseReservation(id);
                List<PurchaseReservationDetailDto> purchaseReservationDetails = purchaseReservation.getPurchaseReservationDetails();
                List<MaterialPurchaseDetailDto> materialPurchaseDetailDtoList = new ArrayList<>();
                for (PurchaseReservationDetailDto purchaseReservationDetail : purchaseReservationDetails) {
                    MaterialPurchaseDetailDto materialPurchaseDetailDto = new MaterialPurchaseDetailDto();
                    // Spring's BeanUtils copies each readable property of the order row to a
                    // writable property of the same name on the detail. Properties the order row
                    // lacks keep their defaults.
                    BeanUtils.copyProperties(purchaseReservationDetail,materialPurchaseDetailDto);
                    materialPurchaseDetailDtoList.add(materialPurchaseDetailDto);
                }
                // Only company id and name come from the order header. Id, status and employees
                // stay unset, so saving stamps the current user as creator, because the id is
                // null.
                this.materialPurchase.setCompanyId(purchaseReservation.getCompanyId());
                this.materialPurchase.setCompanyName(purchaseReservation.getCompanyName());
                this.materialPurchase.setMaterialPurchaseDetails(materialPurchaseDetailDtoList);
            }
        }
        clearGoodsCache();
        this.tbGoodsItems.rerender();
        // Unlike load(Long), this path leaves the operate buttons in whatever state the previous
        // document set.
        this.setPurchaseReservationInfoNo();



    }

    /**
     * Creates and lays out every widget, wires the barcode search and the button row, then binds
     * the quantity listener and calls load(). type is read several times here, so it must be set
     * first. The company label text chosen here is not changed later by load().
     */
    private void initComponents() {

        contentPanel = new JPanel();
        operateButtonPanel = new JPanel();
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
        JLabel companyJlabel = new JLabel();
        cmbCompanyId = new JComboBox<>();
        // The company options are also built here, so the combo already has items when the item
        // listener call and load() run below.
        if (type.equals(MaterialPurchaseType.Purchase) || type.equals(MaterialPurchaseType.Purchase_Refund)) {
            companyJlabel.setText("供应商:");
            JOption[] shopOption = Stream.concat(
                    Stream.of(new JOption("请选择供应商", Utils.ZERO)),
                    StockSynchronized.getCompanyInfo(0).stream().map(s -> new JOption(s.getCompanyName(), s.getId()))
            )
                    .toArray(JOption[]::new);
            cmbCompanyId.setModel(shopOption);
        } else if (type.equals(MaterialPurchaseType.Sales) || type.equals(MaterialPurchaseType.Sales_Refund)) {
            companyJlabel.setText("客户:");
            JOption[] shopOption = Stream.concat(
                    Stream.of(new JOption("请选择客户", Utils.ZERO)),
                    StockSynchronized.getCompanyInfo(1).stream().map(s -> new JOption(s.getCompanyName(), s.getId()))
            )
                    .toArray(JOption[]::new);
            cmbCompanyId.setModel(shopOption);
        }
        selectOrder = new JButton();


        selectOrder.setForeground(Color.WHITE);
        selectOrder.setBackground(ColorConfig.COMMON_ORANGE);

        // On Enter, searches the local goods stock for the typed text. The result depends on how
        // many rows match. None shows a message. One is added, or cached when the quantity is
        // zero. Several open GoodsSelectMoreDialog.
        txtBarcode.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    String srcText = txtBarcode.getText();
                    if (Utils.isNotEmpty(srcText)) {
                        // Each or() opens its own criterion, joined by OR, so the query is barcode
                        // LIKE %text% OR pinyin LIKE %text%. Because this is a substring match,
                        // typing 12 also finds barcodes 0123 and 9912, which often leads to the
                        // multi-match dialog.
                        Example example = new Example(GoodsStockDto.class);
                        example.or().orLike("barcode", "%".concat(srcText).concat("%"));
                        example.or().orLike("pinyin", "%".concat(srcText).concat("%"));

                        List<GoodsStockDto> goodsStockDtoList = GetSqlite.getInstance().getGoodsStockService().selectByExample(example);
                        if (Utils.isEmpty(goodsStockDtoList)) {
                            MessageDialog.show("暂未查到商品信息!");
                            // Selecting the text lets the next scan replace it without clearing
                            // the field by hand.
                            txtBarcode.selectAll();
                            return;
                        } else if (goodsStockDtoList.size() == 1) {
                            // A zero quantity selects the two-step path. The goods are cached and
                            // shown as text/name in the barcode field, and focus moves to the next
                            // component; Enter in the quantity field then adds them with the count
                            // typed there. With the default quantity of one, this branch is
                            // skipped.
                            if (Utils.parseBigDecimal(txtQuantity.getText()).compareTo(BigDecimal.ZERO) == 0) {
                                MaterialPurchaseDetailPanel.goodsCache = goodsStockDtoList.get(0);
                                txtBarcode.setText(String.format("%s/%s", txtBarcode.getText(), MaterialPurchaseDetailPanel.goodsCache.getGoodsName()));
                                txtBarcode.transferFocus();
                            } else {
                                // The quantity is non-zero on this branch, so the match gets the
                                // typed count, is turned into a detail row and merged by barcode.
                                // The fields then reset for the next scan. Example: quantity 3 for
                                // barcode A adds a row of 3, or adds 3 to an existing row for A.
                                goodsStockDtoList.forEach(goods -> goods.setEffectiveCount(Utils.parseBigDecimal(txtQuantity.getText()).compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : Utils.parseBigDecimal(txtQuantity.getText())));
                                goodsStockDtoList.stream().map(MaterialPurchaseDetailPanel.this::conveToDeleteDto).forEach(detail -> addApplicationDetail(detail));
                                txtBarcode.requestFocus();
                                txtBarcode.setText("");
                                txtQuantity.setText(Utils.ONE.toString());
                            }
                        } else {
                            // Several matches: the fields are cleared and the original text is
                            // passed to the dialog. Its callback converts each chosen goods and
                            // merges it, so the quantity typed before the search does not apply to
                            // these rows.
                            txtBarcode.setText("");
                            txtQuantity.setText(Utils.ONE.toString());
                            GoodsSelectMoreDialog.getInstance(selectFood -> {
                                if (Utils.isNotEmpty(selectFood)) {
                                    selectFood.stream().map(MaterialPurchaseDetailPanel.this::conveToDeleteDto).forEach(detail -> addApplicationDetail(detail));
                                }
                            }, srcText);
                        }
                    }
                }
            }
        });

        // Each row of operateProp holds the caption, the component name and a third entry that
        // this loop doesn't read. OperateActionListener switches on the name.
        // setPurchaseReservationInfo relies on this order: new order first, the two print buttons
        // last.
        operateButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
        String[][] operateProp = new String[][]{
                {"新单", "newOrder", ""},
                {"商品", "commodity", ""},
                {"保存", "savePurchase", ""},
                {"审核", "review", ""},
                {"打印", "printOrder", ""},
                {"打印标签", "printLabelOrder", ""},
        };
        ActionListener operateListener = new OperateActionListener();
        int propIndex = 0;
        for (String[] btnVal : operateProp) {
            // propIndex is reset for every button, so the caption always comes from index 0 and
            // the name from index 1.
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

        // Fallback text for a type outside the four cases. load() later overwrites jLabel3 with
        // its own title, which for Sales_Refund differs from the text set here.
        String orderCodeText = "调拨申请单号";

        switch (type) {
            case Purchase:
                orderCodeText = "采购入库单";
                break;
            case Purchase_Refund:
                orderCodeText = "采购退货单";
                break;
            case Sales:
                orderCodeText = "批发销售单";
                break;
            case Sales_Refund:
                orderCodeText = "批发退货单";
                break;
        }
        jLabel3.setText(orderCodeText);

        jLabel6.setText("审核时间：");

        jScrollPane1.setViewportView(tbGoodsItems);
        jScrollPane1.setBorder(App.Swing.BUTTON_BORDER);

        jLabel8.setText("审核：");

        jLabel10.setText("制单：");

        jLabel5.setText("经手人：");

        jLabel7.setText("仓管：");

        // 本店员工选项
        JOption[] options = Stream.concat(
                Stream.of(new JOption("请选择", Utils.ZERO)),
                GetSqlite.getInstance().getUserService().selectAll().stream().filter(s -> Session.currentSession().getShopId().equals(s.getShopId())).map(s -> {
                    return new JOption(s.getNickname(), s.getId());
                })
        ).toArray(JOption[]::new);

        // Both employee combos share one option array. It starts with a placeholder whose value is
        // Utils.ZERO, followed by each user whose shop id equals the session's shop id, labelled
        // by nickname and valued by user id. Save and print copy an employee only when the
        // selected index is above zero.
        Stream.of(cmbHandleEmployee, cmbWarehouseKeeper).forEach(c -> c.setModel(options));

        Stream.of(lblPurchaseEmployee, lblReviewEmployee, lblReviewTime, lblWaterCode).forEach(c -> {
            c.setBorder(App.Swing.BOMMON_BORDER);
            c.setHorizontalAlignment(SwingConstants.CENTER);
        });

        jLabel1.setText("商品条码/编号/简码:");

        jLabel4.setText("数量:");

        jLabel9.setText("单价:");
        // The price field and its label are hidden. Prices come from conveToDeleteDto or from
        // editing the table's price column.
        jLabel9.setVisible(false);
        txtPrice.setVisible(false);



        lblTotalInfo.setFont(new Font("微软雅黑", 0, 14)); // NOI18N


        // Vertically, the order is: button row, the row with company, number, order button and
        // approval time, the goods table, the barcode/quantity/price row with the totals, a
        // separator, and the employee row. Every component must appear in both the horizontal and
        // the vertical group, or GroupLayout reports an error at layout time.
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
                                                                                .addComponent(companyJlabel)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(cmbCompanyId, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(jLabel3)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(lblWaterCode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(7, 7, 7)
                                                                                .addComponent(selectOrder)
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
                                                                .addGap(0, 0, Short.MAX_VALUE))))

                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(lblTotalInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(operateButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(companyJlabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(cmbCompanyId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblWaterCode)
                                        .addComponent(lblReviewTime)
                                        .addComponent(selectOrder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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

        // The navigation bar is added before the content, which makes it component 0 for load().
        // It is given StockSalesPanel's component name.
        add(BackNavigationBarPanel.load(StockSalesPanel.COMPONENT_NAME, ""), BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);


        // Fires the combo's first registered item listener once, with a synthetic SELECTED event
        // for the current item, so that listener's selection handling also runs for the initial
        // placeholder.
        cmbCompanyId.getItemListeners()[0].itemStateChanged(new ItemEvent(cmbCompanyId, 0, cmbCompanyId.getSelectedItem(), ItemEvent.SELECTED));

        // Purchase and Sales start from an order; the return kinds start from an earlier document.
        selectOrder.addActionListener(e -> {
            if (type.equals(MaterialPurchaseType.Purchase) || type.equals(MaterialPurchaseType.Sales)) {
                new SelectApplicationRuDialog();
            } else {
                new SelectApplicationDialog();
            }
        });

        // bindListener and load() come last, after every field they touch exists.
        bindListener();
        load();
    }

    private void bindListener() {
        // 回车确认数量后加入缓存的商品
        txtQuantity.addActionListener(e -> {
            // If goods are waiting in the cache, their detail takes the typed count, is merged,
            // and the cache is cleared. An empty field keeps the count from the stock row. With
            // nothing cached, Enter just sends focus back to the barcode field.
            JTextField src = (JTextField) e.getSource();
            if (goodsCache != null) {
                MaterialPurchaseDetailDto detail = conveToDeleteDto(goodsCache);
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
     * Table view of materialPurchase's details. Columns: 0 delete control, 1 row number, 2 to 4
     * barcode, name and unit, 5 quantity, 6 gift quantity, 7 quantity subtotal, 8 unit price, 9
     * amount. Only columns 0, 5, 6 and 8 are editable. The model listener writes edits in columns
     * 5 to 8 back to the detail at the same index.
     */
    class OperateTable extends JTable {

        DefaultTableModel tableModel;
        String[] COLUMN_NAMES = new String[]{"商品管理", "序号", "商品条码", "商品名称", "单位", "数量", "赠送数量", "数量小计", "单价", "金额"};

        public OperateTable() {

            this.setColumnSelectionAllowed(true);
            this.setRowHeight(40);
            this.setShowVerticalLines(false);
            this.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

            // Header columns cannot be resized or moved, which keeps the column numbers used by
            // the model listener and the renderer aligned with their meaning.
            this.getTableHeader().setResizingAllowed(false);
            this.getTableHeader().setReorderingAllowed(false);

            this.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer());
            HeaderTableCellRenderer headerTableCellRenderer = new HeaderTableCellRenderer();

            this.setGridColor(ColorConfig.BORDER_COLOR);

            // Columns 5 to 9 report Double, so JTable picks its numeric editor for them, and the
            // shared renderer is registered for Double below.
            tableModel = new DefaultTableModel(COLUMN_NAMES, 0) {

                Class[] types = new Class[]{
                        String.class, String.class, String.class, String.class, String.class, Double.class,Double.class, Double.class, Double.class, Double.class
                };
                boolean[] canEdit = new boolean[]{
                        true, false, false, false, false, true,true, false, true, false
                };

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

            TableModelRenderer tableModelRenderer = new TableModelRenderer();
            tableModelRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            this.setDefaultRenderer(Object.class, tableModelRenderer);
            this.setDefaultRenderer(Double.class, tableModelRenderer);

            // Handles single-cell updates in columns 5 to 8. setDataVector in rerender fires a
            // structure-change event whose first row is -1, so reloading the table does not come
            // through here. The row index is used directly on the detail list, which relies on
            // rerender's row order.
            this.getModel().addTableModelListener(e -> {
                if (e.getFirstRow() > -1 && e.getColumn() > -1 && (e.getColumn() == 5 || e.getColumn() == 6 || e.getColumn() == 7 || e.getColumn() == 8)) {

                    // The value is parsed from its string form, so both a Double from the editor
                    // and a BigDecimal put in by rerender work. A null cell clears the matching
                    // field.
                    Object val = getValueAt(e.getFirstRow(), e.getColumn());
                    MaterialPurchaseDetailDto detail = MaterialPurchaseDetailPanel.this.materialPurchase.getMaterialPurchaseDetails().get(e.getFirstRow());
                    if (e.getColumn() == 5) {
                        detail.setEffectiveCount(val == null ? null : Utils.parseBigDecimal(val.toString()));
                        // After a quantity edit, editing moves on to the gift column. The move is
                        // deferred so the current edit can finish first.
                        SwingUtilities.invokeLater(() -> {
                            editCellAt(e.getFirstRow(), e.getColumn() + 1);
                        });
                    } else if (e.getColumn() == 6) {
                        detail.setGiveCount(val == null ? null : Utils.parseBigDecimal(val.toString()));
                        SwingUtilities.invokeLater(() -> {
                            editCellAt(e.getFirstRow(), e.getColumn() + 1);
                        });
                    } else if (e.getColumn() == 8) detail.setPrice(val == null ? null : Utils.parseBigDecimal(val.toString()));
                    // Subtotal is quantity plus gift, and amount is quantity times price, with
                    // missing values taken as zero, so gifts are not charged. Example: quantity 3,
                    // gift 1 and price 2.50 give subtotal 4 and amount 7.50. Both cells are
                    // written later on the event thread, outside this listener's call.
                    detail.setTotalCount(Utils.ifNull(detail.getEffectiveCount(), BigDecimal.ZERO).add(Utils.ifNull(detail.getGiveCount(), BigDecimal.ZERO)));
                    SwingUtilities.invokeLater(() -> {
                        setValueAt(detail.getTotalCount(), e.getFirstRow(), 7);
                    });
                    detail.setTotalAmount(Utils.ifNull(detail.getEffectiveCount(), BigDecimal.ZERO).multiply(Utils.ifNull(detail.getPrice(), BigDecimal.ZERO)));
                    SwingUtilities.invokeLater(() -> {
                        setValueAt(detail.getTotalAmount(), e.getFirstRow(), 9);
                    });
                    // refreshTotal reads the detail objects, not the table cells, so it already
                    // sees the new amount before the deferred cell writes run.
                    refreshTotal();
                }
            });

            // Sets a placeholder as the table's current editor. It returns no component and no
            // value and refuses to edit, select or stop. editCellAt installs the column's own
            // editor in its place when a cell is edited.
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
         * Draws every header cell with this single centred grey label, padded 9 pixels top and
         * bottom, showing the column name.
         */
        class HeaderTableCellRenderer extends JLabel implements TableCellRenderer {

            public HeaderTableCellRenderer() {
                this.setHorizontalAlignment(SwingConstants.CENTER);
                this.setForeground(Color.GRAY);
                this.setBorder(BorderFactory.createEmptyBorder(9, 0, 9, 0));
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                           int row, int column) {

                this.setText(Utils.toString(value));

                return this;
            }
        }

        /**
         * Shared renderer for all body cells. Column 0 gets the delete-icon label and column 1 the
         * 1-based row number, so row 0 shows 1. Other columns keep DefaultTableCellRenderer's
         * text. The model holds null in columns 0 and 1, so what is shown there comes only from
         * this renderer.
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
         * Editor for column 0. It is built on a JTextField, so DefaultCellEditor starts editing
         * only on a double click. The returned label then carries the edited row's index as its
         * name, and pressing it removes that detail and rerenders.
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

                        // The index comes from the name set in getTableCellEditorComponent, which
                        // is the row being edited.
                        int index = Integer.parseInt(e.getComponent().getName());
                        MaterialPurchaseDetailPanel.this.materialPurchase.getMaterialPurchaseDetails().remove(index);
                        OperateTable.this.rerender();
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
         * Rebuilds the whole model from the detail list, leaving columns 0 and 1 null for the
         * renderer. setDataVector recreates the table columns, so the column 0 editor and the two
         * preferred widths must be set again after every call. The totals label is refreshed last.
         */
        public void rerender() {
            int length = MaterialPurchaseDetailPanel.this.materialPurchase.getMaterialPurchaseDetails().size();
            Object[][] data = new Object[length][];
            for (int i = 0; i < length; i++) {
                MaterialPurchaseDetailDto e = MaterialPurchaseDetailPanel.this.materialPurchase.getMaterialPurchaseDetails().get(i);

                data[i] = new Object[]{
                        null, null, e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getEffectiveCount(), e.getGiveCount(), e.getTotalCount(), e.getPrice(), e.getTotalAmount()
                };
            }
            tableModel.setDataVector(data, COLUMN_NAMES);

            this.getColumnModel().getColumn(0).setCellEditor(this.new OperateCallEditor());
            this.getColumnModel().getColumn(0).setPreferredWidth(60);
            this.getColumnModel().getColumn(1).setPreferredWidth(30);

            refreshTotal();
        }
        /**
         * Same layout as rerender, but the rows come from the loaded order's details, so
         * purchaseReservation must be set. Totals still come from materialPurchase. Cell edits in
         * these rows are written by the model listener to materialPurchase's list at the same
         * index.
         */
        public void purchaseReservationRerender() {
            int length = MaterialPurchaseDetailPanel.this.purchaseReservation.getPurchaseReservationDetails().size();
            Object[][] data = new Object[length][];
            for (int i = 0; i < length; i++) {
                PurchaseReservationDetailDto e = MaterialPurchaseDetailPanel.this.purchaseReservation.getPurchaseReservationDetails().get(i);

                data[i] = new Object[]{
                        null, null, e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getEffectiveCount(), e.getGiveCount(), e.getTotalCount(), e.getPrice(), e.getTotalAmount()
                };
            }
            tableModel.setDataVector(data, COLUMN_NAMES);

            this.getColumnModel().getColumn(0).setCellEditor(this.new OperateCallEditor());
            this.getColumnModel().getColumn(0).setPreferredWidth(60);
            this.getColumnModel().getColumn(1).setPreferredWidth(30);

            refreshTotal();
        }


    }

    /**
     * Dispatches on the clicked button's component name. The review case has no break: after the
     * network check and confirmation it falls into savePurchase, which then stores status 1
     * instead of 0.
     */
    class OperateActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            String componentName = ((JComponent) e.getSource()).getName();
            switch (componentName) {
                case "newOrder":
                    MaterialPurchaseDetailPanel.this.load(null);
                    break;
                case "commodity": {
                    GoodsSelectMoreDialog.getInstance(selectFood -> {
                        if (Utils.isNotEmpty(selectFood)) {
                            selectFood.stream().map(MaterialPurchaseDetailPanel.this::conveToDeleteDto).forEach(detail -> addApplicationDetail(detail));
                        }
                    });
                }
                break;
                case "review": {

                    // Approval is refused while offline, before any confirmation or change to the
                    // document.
                    if (!NetworkState.isOnline()) {
                        MessageDialog.show("当前处于断网状态，无法执行审核操作，请恢复网络后再进行审核");
                        return;
                    }

                    String reportMesText = "";

                    switch (type) {
                        case Purchase:
                            reportMesText = "你确定要审核该笔采购入库单";
                            break;
                        case Purchase_Refund:
                            reportMesText = "你确定要审核该笔采购退货单!";
                            break;
                        case Sales:
                            reportMesText = "你确定要审核该笔批发销售单";
                            break;
                        case Sales_Refund:
                            reportMesText = "你确定要审核该笔批发退货单!";
                            break;
                    }

                    // Cancelling the confirmation returns before the document is touched.
                    if (!ConfirmDialog.show(reportMesText)) return;
                }
                case "savePurchase": {

                    // The status is the only difference between saving and approving: 0 for save,
                    // 1 for approve. Type, shop and merchant are stamped from the static type and
                    // the session on every save.
                    MaterialPurchaseDetailPanel.this.materialPurchase.setStatus("savePurchase".equals(componentName) ? Utils.ZERO : Utils.ONE);
                    MaterialPurchaseDetailPanel.this.materialPurchase.setType(type);
                    MaterialPurchaseDetailPanel.this.materialPurchase.setShopId(Session.currentSession().getShopId());
                    MaterialPurchaseDetailPanel.this.materialPurchase.setShopName(Session.currentSession().getShopEntity().getName());
                    MaterialPurchaseDetailPanel.this.materialPurchase.setMerchantId(Session.currentSession().getMerchantId());

                    // Only rows with a goods id are kept. Each needs a quantity and a price
                    // strictly above zero, because compareTo(...) < 1 also rejects zero. Example:
                    // quantity 0 on the second kept row reports row 2. Row numbers count kept
                    // rows, not table rows.
                    List<MaterialPurchaseDetailDto> filterDetails = materialPurchase.getMaterialPurchaseDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
                    if (Utils.isEmpty(filterDetails)) {
                        MessageDialog.show("至少存在一个商品!");
                        return;
                    } else {
                        for (int i = 0; i < filterDetails.size(); i++) {
                            MaterialPurchaseDetailDto detail = filterDetails.get(i);
                            if (detail.getEffectiveCount() == null || detail.getEffectiveCount().compareTo(BigDecimal.ZERO) < 1) {
                                MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, detail.getGoodsName()));
                                return;
                            } else {
                                if (detail.getPrice() == null || detail.getPrice().compareTo(BigDecimal.ZERO) < 1) {
                                    MessageDialog.show(String.format("第【%d】行,【%s】价格不能小于零!", i + 1, detail.getGoodsName()));
                                    return;
                                }
                            }
                        }
                    }

                    // The company placeholder at index 0 blocks saving; the message names supplier
                    // or customer by kind.
                    if (cmbCompanyId.getSelectedIndex() == 0) {
                        String titleText = "";
                        switch (type) {
                            case Purchase:
                            case Purchase_Refund:
                                titleText = "请选择供应商!";
                                break;
                            case Sales:
                            case Sales_Refund:
                                titleText = "请选择客户!";
                                break;
                        }
                        MessageDialog.show(titleText);
                        return;
                    }
                    // The employee combos are optional. With the placeholder selected, the
                    // document's previous employee values stay as they were.
                    if (cmbHandleEmployee.getSelectedIndex() > 0) {
                        materialPurchase.setHandleEmployeeId(cmbHandleEmployee.getSelectedItem().getIntValue().longValue());
                        materialPurchase.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
                    }
                    if (cmbCompanyId.getSelectedIndex() > 0) {
                        materialPurchase.setCompanyId(Long.valueOf(cmbCompanyId.getSelectItemStringValue()));
                        materialPurchase.setCompanyName(cmbCompanyId.getSelectedItem().getText());
                    }
                    if (cmbWarehouseKeeper.getSelectedIndex() > 0) {
                        materialPurchase.setWarehouseKeeperId(cmbWarehouseKeeper.getSelectedItem().getIntValue().longValue());
                        materialPurchase.setWarehouseKeeperName(cmbWarehouseKeeper.getSelectedItem().getText());
                    }

                    // Approval stamps the current user and the current time as approver.
                    if (Utils.ONE.equals(MaterialPurchaseDetailPanel.this.materialPurchase.getStatus())) {
                        materialPurchase.setReviewEmployeeId(Session.currentSession().getUserId());
                        materialPurchase.setReviewEmployeeName(Session.currentSession().getUserName());
                        materialPurchase.setReviewTime(DateUtils.nowDateTime());
                    }
                    // Only a document without an id gets creator and creation time, so saving
                    // again does not change who created it.
                    if (materialPurchase.getId() == null) {
                        materialPurchase.setPurchaseEmployeeId(Session.currentSession().getUserId());
                        materialPurchase.setPurchaseEmployeeName(Session.currentSession().getUserName());
                        materialPurchase.setPurchaseTime(DateUtils.nowDateTime());
                    }
                    // The filtered list replaces the document's list before the call, so rows
                    // without a goods id are dropped from the panel's document even if the save
                    // fails.
                    materialPurchase.setMaterialPurchaseDetails(filterDetails);
                    BaseDto result = MaterialPurchaseSynchronized.addMateriaPurchase(MaterialPurchaseDetailPanel.this.materialPurchase);

                    // On success, the returned DTO replaces the local one, so its id, number and
                    // status drive the header labels and buttons. The message is chosen by status:
                    // 0 for saved, 1 for approved. This code shows nothing when the save fails.
                    if (result.isSuccess()){
                        MaterialPurchaseDetailPanel.this.materialPurchase = result.getObject(MaterialPurchaseDto.class);
                        MessageDialog.show(new String[]{"保存成功!", "审核成功"}[materialPurchase.getStatus()]);
                        MaterialPurchaseDetailPanel.this.setPurchaseReservationInfo();
                    }




                }
                break;
                case "importGoods": {

                    GoodsDataImportDialog.loadDialog();

                }
                break;
                // Printing needs a saved document with a non-null id and repeats the save checks
                // on the kept rows. Combo choices are written into the in-memory document but are
                // not sent back through MaterialPurchaseSynchronized.
                case "printOrder": {
                    if (MaterialPurchaseDetailPanel.this.materialPurchase.getId() == null) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_SAVE_NOT);
                        return;
                    }
                    List<MaterialPurchaseDetailDto> purchaseDetailDtos = materialPurchase.getMaterialPurchaseDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
                    if (Utils.isEmpty(purchaseDetailDtos)) {
                        MessageDialog.show("至少存在一个商品!");
                        return;
                    } else {
                        for (int i = 0; i < purchaseDetailDtos.size(); i++) {
                            MaterialPurchaseDetailDto detail = purchaseDetailDtos.get(i);
                            if (detail.getEffectiveCount() == null || detail.getEffectiveCount().compareTo(BigDecimal.ZERO) < 1) {
                                MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, detail.getGoodsName()));
                                return;
                            } else {
                                if (detail.getPrice() == null || detail.getPrice().compareTo(BigDecimal.ZERO) < 1) {
                                    MessageDialog.show(String.format("第【%d】行,【%s】价格不能小于零!", i + 1, detail.getGoodsName()));
                                    return;
                                }
                            }
                        }
                    }

                    if (cmbCompanyId.getSelectedIndex() == 0) {
                        String titleText = "";
                        switch (type) {
                            case Purchase:
                            case Purchase_Refund:
                                titleText = "请选择供应商!";
                                break;
                            case Sales:
                            case Sales_Refund:
                                titleText = "请选择客户!";
                                break;
                        }
                        MessageDialog.show(titleText);
                        return;
                    }
                    if (cmbHandleEmployee.getSelectedIndex() > 0) {
                        materialPurchase.setHandleEmployeeId(cmbHandleEmployee.getSelectedItem().getIntValue().longValue());
                        materialPurchase.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
                    }
                    if (cmbCompanyId.getSelectedIndex() > 0) {
                        materialPurchase.setCompanyId(Long.valueOf(cmbCompanyId.getSelectItemStringValue()));
                        materialPurchase.setCompanyName(cmbCompanyId.getSelectedItem().getText());
                    }
                    if (cmbWarehouseKeeper.getSelectedIndex() > 0) {
                        materialPurchase.setWarehouseKeeperId(cmbWarehouseKeeper.getSelectedItem().getIntValue().longValue());
                        materialPurchase.setWarehouseKeeperName(cmbWarehouseKeeper.getSelectedItem().getText());
                    }

                    // For an approved document, the approver and approval time are stamped again
                    // with the current user and time, in memory only, before printing.
                    if (Utils.ONE.equals(MaterialPurchaseDetailPanel.this.materialPurchase.getStatus())) {
                        materialPurchase.setReviewEmployeeId(Session.currentSession().getUserId());
                        materialPurchase.setReviewEmployeeName(Session.currentSession().getUserName());
                        materialPurchase.setReviewTime(DateUtils.nowDateTime());
                    }
                    if (materialPurchase.getId() == null) {
                        materialPurchase.setPurchaseEmployeeId(Session.currentSession().getUserId());
                        materialPurchase.setPurchaseEmployeeName(Session.currentSession().getUserName());
                        materialPurchase.setPurchaseTime(DateUtils.nowDateTime());
                    }
                    materialPurchase.setMaterialPurchaseDetails(purchaseDetailDtos);

                    // Prints the document with the filtered rows and the current type.
                    Print.printMaterialPurchase(type, materialPurchase);

                }
                break;
                // Builds one label per kept row whose goods id still exists in the local commodity
                // table. Rows without a commodity are skipped. The same saved-document and row
                // checks as for printing apply first.
                case "printLabelOrder": {
                    if (MaterialPurchaseDetailPanel.this.materialPurchase.getId() == null) {
                        MessageDialog.show(MessageConstant.MSG_INVOICE_SAVE_NOT);
                        return;
                    }
                    List<MaterialPurchaseDetailDto> purchaseDetailDtoList = materialPurchase.getMaterialPurchaseDetails().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
                    if (Utils.isEmpty(purchaseDetailDtoList)) {
                        MessageDialog.show("至少存在一个商品!");
                        return;
                    } else {
                        for (int i = 0; i < purchaseDetailDtoList.size(); i++) {
                            MaterialPurchaseDetailDto detail = purchaseDetailDtoList.get(i);
                            if (detail.getEffectiveCount() == null || detail.getEffectiveCount().compareTo(BigDecimal.ZERO) < 1) {
                                MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, detail.getGoodsName()));
                                return;
                            } else {
                                if (detail.getPrice() == null || detail.getPrice().compareTo(BigDecimal.ZERO) < 1) {
                                    MessageDialog.show(String.format("第【%d】行,【%s】价格不能小于零!", i + 1, detail.getGoodsName()));
                                    return;
                                }
                            }
                        }
                    }

                    //打印标签

                    String shopName = ConfigProperties.getShopName();
                    JSONObject jsonObject = new JSONObject();
                    JSONArray array = new JSONArray();

                    List<CompanyInfoDto> companyInfoDtos = StockSynchronized.getCompanyInfo(0);
                    // Suppliers come from category 0 company info, keyed by id. A duplicate id
                    // keeps the first name.
                    Map<Long, String> companyNameMap = companyInfoDtos.stream().collect(Collectors.toMap(CompanyInfoDto::getId, company -> company.getCompanyName(), (k1, k2) -> k1));

                    for (MaterialPurchaseDetailDto materialPurchaseDetailDto : purchaseDetailDtoList){
                        Long goodsId = materialPurchaseDetailDto.getGoodsId();
                        // The label data comes from the commodity record, not the stock row, so
                        // the retail price, purchasing price and supplier are read from it.
                        Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(goodsId);

                        if (commodity == null) {
                            continue;
                        }

                        // Prices default to the commodity's retail and purchasing prices. A
                        // purchase document uses the row price as the purchase price, and a sales
                        // return uses it as the retail price.
                        BigDecimal price = commodity.getRetailPrice();
                        BigDecimal purchasePrice = commodity.getPurchasingPrice();
                        // The label count is the subtotal, so gift quantities are included.
                        BigDecimal totalCount = materialPurchaseDetailDto.getTotalCount();
                        if (type.equals(MaterialPurchaseType.Purchase)) {
                            purchasePrice = materialPurchaseDetailDto.getPrice();
                        }else if (type.equals(MaterialPurchaseType.Purchase)) {
                            purchasePrice = materialPurchaseDetailDto.getPrice();
                        }else if (type.equals(MaterialPurchaseType.Sales_Refund)) {
                            price = materialPurchaseDetailDto.getPrice();
                        }
                        // The supplier id goes through int before becoming a Long, so only its int
                        // value is used for the lookup. An id missing from the map gives a null
                        // company name.
                        Long supplierId = (long) commodity.getSupplierId().intValue();//供应商ID
                        String companyName = companyNameMap.get(supplierId);
                        // Both date arguments are today's date.
                        JSONObject printContent = Print.labelPrintParams(commodity, shopName, totalCount, purchasePrice, price, DateUtils.nowDate(),DateUtils.nowDate(),companyName);
                        array.add(printContent);
                    }
                    // The dialog receives an object whose printContent holds one entry per label.
                    jsonObject.put("printContent",array);

                    PrintLabelBillsDialog.loadDialog(jsonObject);

                }
                break;
            }
        }
    }

    /**
     * Sums quantity and amount over all details, not only those with a goods id. Gift quantities
     * are left out of the quantity total. Example: rows of 3 at 7.50 and 2 at 4.00 show 5 and
     * 11.50, both in red in the HTML label.
     */
    private void refreshTotal() {

        final BigDecimal totalEffectiveCount = Utils.bigSum(materialPurchase.getMaterialPurchaseDetails(), MaterialPurchaseDetailDto::getEffectiveCount);
        final BigDecimal totalPrice = Utils.bigSum(materialPurchase.getMaterialPurchaseDetails(), MaterialPurchaseDetailDto::getTotalAmount);
        lblTotalInfo.setText(String.format("<html>数量合计：<span style=\"color:red\">%s</span>&nbsp;&nbsp;&nbsp;&nbsp;金额合计：<span style=\"color:red\">%s</span></html>", totalEffectiveCount.toString(), totalPrice.toString()));

    }

    /**
     * 商品转换为单据明细
     */
    private MaterialPurchaseDetailDto conveToDeleteDto(GoodsStockDto goods) {

        // The price depends on type. Sales reads the combination price of the commodity with the
        // same id from the local commodity table. The purchase kinds use the stock row's purchase
        // price, and Sales_Refund uses its sales price. The count is carried over as it is. No
        // amount is set here, because addApplicationDetail computes it.
        MaterialPurchaseDetailDto detail = new MaterialPurchaseDetailDto();
        if (MaterialPurchaseType.Sales.equals(type)) {
            Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(goods.getId());
            detail.setPrice(commodity.getCombinationPrice());
        } else {
            detail.setPrice(type.equals(MaterialPurchaseType.Purchase) || type.equals(MaterialPurchaseType.Purchase_Refund) ? goods.getPurchasePrice() : goods.getSalesPrice());
        }
        detail.setBarcode(goods.getBarcode());
        detail.setGoodsName(goods.getGoodsName());
        detail.setGoodsId(goods.getId());
        detail.setUnit(goods.getUnit());
        detail.setStandard(goods.getStandard());
        detail.setEffectiveCount(goods.getEffectiveCount());
        return detail;

    }

    /**
     * 添加单据明细，条码相同的合并数量
     *
     * @param details 需要添加的对象
     */
    private void addApplicationDetail(MaterialPurchaseDetailDto... details) {

        // Existing details are indexed by barcode once, before the loop. Two arguments with the
        // same new barcode in one call are therefore both appended instead of merged. When the
        // list already holds duplicate barcodes, the first of them receives the merge.
        if (Utils.isEmpty(details)) return;

        Map<String, MaterialPurchaseDetailDto> allocationDetails = materialPurchase.getMaterialPurchaseDetails().stream().filter(Objects::nonNull).collect(Collectors.toMap(MaterialPurchaseDetailDto::getBarcode, e -> e, (t, t2) -> t));

        for (MaterialPurchaseDetailDto d : details) {

            // A matching row gets the sum of both counts, with a missing incoming count taken as
            // 1, and the incoming price when there is one. Example: a row with 2 at 5.00 plus an
            // incoming 3 without a price becomes 5 at 5.00, amount 25.00. Subtotal and gift
            // quantity are not recomputed here.
            if (allocationDetails.containsKey(d.getBarcode())) {
                if (d.getEffectiveCount() == null) d.setEffectiveCount(BigDecimal.ONE);
                MaterialPurchaseDetailDto sourceDetail = allocationDetails.get(d.getBarcode());
                sourceDetail.setEffectiveCount(Utils.bigSum(Stream.of(sourceDetail.getEffectiveCount(), d.getEffectiveCount())));
                sourceDetail.setPrice(Utils.ifNull(d.getPrice(), sourceDetail.getPrice()));
                if (sourceDetail.getEffectiveCount() != null && sourceDetail.getPrice() != null)
                    sourceDetail.setTotalAmount(sourceDetail.getEffectiveCount().multiply(sourceDetail.getPrice()));
            } else {
                // A new row gets an amount only when both count and price are known. Otherwise the
                // amount stays empty until a table edit fills it.
                if (d.getEffectiveCount() != null && d.getPrice() != null)
                    d.setTotalAmount(d.getEffectiveCount().multiply(d.getPrice()));
                materialPurchase.getMaterialPurchaseDetails().add(d);
            }

        }

        // Rerender shows the merged list and refreshes the totals.
        tbGoodsItems.rerender();

    }

    /**
     * 设置由订货单带入的单据基本信息，往来单位不可修改
     */
    private void setPurchaseReservationInfoNo() {
        // Header refresh for documents taken from a selection dialog. The combos are selected from
        // the document, the company combo is always disabled, and the employee combos are editable
        // while the document is unsaved or saved with status 0. The operate buttons are not
        // touched.
        cmbCompanyId.setSelectedItem(materialPurchase.getCompanyName());
        cmbHandleEmployee.setSelectedItem(Utils.toString(materialPurchase.getHandleEmployeeId()));
        cmbWarehouseKeeper.setSelectedItem(Utils.toString(materialPurchase.getWarehouseKeeperId()));
        cmbCompanyId.setEnabled(false);

        cmbHandleEmployee.setEnabled(materialPurchase.getId() == null || Utils.ZERO.equals(materialPurchase.getStatus()));
        cmbWarehouseKeeper.setEnabled(materialPurchase.getId() == null || Utils.ZERO.equals(materialPurchase.getStatus()));

        lblWaterCode.setText(materialPurchase.getWaterCode());
        lblReviewTime.setText(materialPurchase.getReviewTime());
        lblPurchaseEmployee.setText(materialPurchase.getPurchaseEmployeeName());
        lblReviewEmployee.setText(materialPurchase.getReviewEmployeeName());

    }
    /**
     * 设置单据基本信息及操作按钮状态
     */
    private void setPurchaseReservationInfo() {
        // New documents start with all three combos on their placeholders; saved ones are selected
        // from the stored company name and employee ids. The company can be changed only before
        // the first save. The employees can be changed while the document is unsaved or has status
        // 0.
        if (materialPurchase.getId() == null) {
            cmbCompanyId.setSelectedIndex(0);
            cmbHandleEmployee.setSelectedIndex(0);
            cmbWarehouseKeeper.setSelectedIndex(0);
        } else {
            cmbCompanyId.setSelectedItem(materialPurchase.getCompanyName());
            cmbHandleEmployee.setSelectedItem(Utils.toString(materialPurchase.getHandleEmployeeId()));
            cmbWarehouseKeeper.setSelectedItem(Utils.toString(materialPurchase.getWarehouseKeeperId()));
        }
        cmbCompanyId.setEnabled(materialPurchase.getId() == null);
        cmbHandleEmployee.setEnabled(materialPurchase.getId() == null || Utils.ZERO.equals(materialPurchase.getStatus()));
        cmbWarehouseKeeper.setEnabled(materialPurchase.getId() == null || Utils.ZERO.equals(materialPurchase.getStatus()));

        // The labels show the number, approval time, creator and approver from the document, empty
        // for a new one. In the button step below, skip(1) passes over the new-order button and
        // limit(5) takes the rest. Dropping the two print buttons leaves goods, save and review,
        // which follow the handler combo's enabled state. Example: a saved document with status 1
        // disables all three.
        lblWaterCode.setText(materialPurchase.getWaterCode());
        lblReviewTime.setText(materialPurchase.getReviewTime());
        lblPurchaseEmployee.setText(materialPurchase.getPurchaseEmployeeName());
        lblReviewEmployee.setText(materialPurchase.getReviewEmployeeName());

        // 已审核的单据禁用除新单和打印外的按钮
        Stream.of(operateButtonPanel.getComponents())
                .skip(1)
                .limit(5)
                .filter(component -> !component.getName().equals("printOrder") && !component.getName().equals("printLabelOrder"))
                .forEach(c -> c.setEnabled(cmbHandleEmployee.isEnabled()));

    }

    /**
     * 清空商品缓存并重置输入框
     */
    private void clearGoodsCache() {
        // The static cache is cleared and the inputs reset. Focus moves back to the barcode field
        // later on the event thread, after the current event has been handled.
        goodsCache = null;
        txtQuantity.setText(Utils.ONE.toString());
        txtPrice.setText("");
        txtBarcode.setText("");
        SwingUtilities.invokeLater(() -> {
            txtBarcode.requestFocusInWindow();
        });
    }

    /**
     * Used by the two return kinds. Lists saved documents of the matching base kind, filterable by
     * number. Confirming loads the chosen document itself through load(id, 1).
     */
    private class SelectApplicationDialog extends JBaseDialog {

        private JButton btnSearch;
        private JPanel contentPanel;
        private JPanel spDetails;
        private JPageTable2<MaterialPurchaseDto> tbDetail;
        private JTextField txtSearch;


        public SelectApplicationDialog() {
            super("选择入库单");
            initComponents();
        }

        @Override
        protected Component contentPanel() {

            contentPanel = new JPanel();
            JLabel jLabel1 = new JLabel();
            txtSearch = new JTextField();
            btnSearch = new JButton();

            jLabel1.setText("入库单");

            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setText("查询");

            tbDetail = new JPageTable2<MaterialPurchaseDto>() {

                @Override
                public List<MaterialPurchaseDto> getData(Pages<?> page) {

                    // Sales_Refund lists sales documents and Purchase_Refund lists purchase
                    // documents. Other kinds pass null as the kind.
                    MaterialPurchaseType pType = null;
                    if (type.equals(MaterialPurchaseType.Sales_Refund)) {
                        pType = MaterialPurchaseType.Sales;
                    } else if (type.equals(MaterialPurchaseType.Purchase_Refund)) {
                        pType = MaterialPurchaseType.Purchase;
                    }
                    return MaterialPurchaseSynchronized.findMateriaPurchase(page,pType);

                }

                @Override
                protected String[] getRowData(MaterialPurchaseDto e) {
                    // Row values follow getColumnNames: number, company, count, amount, creator,
                    // creation time, approver, approval time.
                    return new String[]{
                            e.getWaterCode(), e.getCompanyName(), Utils.toString(e.getTotalCount()), Utils.toString(e.getTotalAmount()),e.getPurchaseEmployeeName(),e.getPurchaseTime(),
                            e.getReviewEmployeeName(), e.getReviewTime()
                    };
                }

                @Override
                protected String[] getColumnNames() {
                    // Only the company column title changes between the sales kinds and the
                    // purchase kinds.
                    if (type.equals(MaterialPurchaseType.Sales) || type.equals(MaterialPurchaseType.Sales_Refund))
                        return new String[]{
                                "业务单号", "客户名称", "单据数量", "单据金额", "制单人","制单日期", "审核人", "审核日期"
                        };
                    return new String[]{
                            "业务单号", "供应商名称", "单据数量", "单据金额", "制单人","制单日期", "审核人", "审核日期"
                    };
                }
            };
            tbDetail.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
            tbDetail.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    // A double click on a row acts like the confirm button.
                    btnConfirm.doClick();
                }
            });
            // The first page is fetched without filters when the dialog opens.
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

            // The field's name is the query key, so a typed number is sent as waterCode. An empty
            // field searches without filters.
            txtSearch.setName("waterCode");
            bindListener();
            return contentPanel;

        }

        @Override
        protected void bindListener() {

            btnSearch.addActionListener(e -> {

                Map<String, Object> params = new HashMap<>();

                if (Utils.isNotEmpty(txtSearch.getText())) {
                    params.put(txtSearch.getName(), txtSearch.getText());
                }

                tbDetail.search(params);

            });

            btnConfirm.addActionListener(e -> {
                if (tbDetail.hasSelectedRow()) {
                    Long id = tbDetail.getSelectedEntity().getId();
                    // The dialog closes only after a row is chosen and loaded. Without a selection
                    // it stays open and shows a message.
                    MaterialPurchaseDetailPanel.this.load(id,1);
                    dispose();
                } else MessageDialog.show("请选择行!");
            });
        }
    }

    /**
     * Used by Purchase and Sales. Lists orders of the matching kind. Confirming starts a new
     * document from the chosen order through load(id, 2).
     */
    private class SelectApplicationRuDialog extends JBaseDialog {

        private JButton btnSearch;
        private JPanel contentPanel;
        private JPanel spDetails;
        private JPageTable2<PurchaseReservationDto> tbDetail;
        private JTextField txtSearch;

        public SelectApplicationRuDialog() {
            super("选择订货单");
            initComponents();
        }

        @Override
        protected void initComponents() {
            super.initComponents();
        }

        @Override
        protected Component contentPanel() {

            contentPanel = new JPanel();
            JLabel jLabel1 = new JLabel();
            txtSearch = new JTextField();
            btnSearch = new JButton();

            jLabel1.setText("订货单");

            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setText("查询");

            tbDetail = new JPageTable2<PurchaseReservationDto>() {

                @Override
                public List<PurchaseReservationDto> getData(Pages<?> page) {

                    // Sales lists sales orders and Purchase lists purchase orders. Other kinds
                    // pass null as the kind.
                    PurchaseReservationType pType = null;
                    if (type.equals(MaterialPurchaseType.Sales)) {
                        pType = PurchaseReservationType.Sales;
                    } else if(type.equals(MaterialPurchaseType.Purchase)){
                        pType = PurchaseReservationType.Purchase;
                    }
                    return PurchaseReservationSynchronized.findPurchaseReservation(page,pType);

                }

                @Override
                protected String[] getRowData(PurchaseReservationDto e) {
                    return new String[]{
                            e.getWaterCode(), e.getCompanyName(), Utils.toString(e.getTotalCount()), Utils.toString(e.getTotalAmount()),e.getPurchaseEmployeeName(),e.getPurchaseTime(),
                            e.getReviewEmployeeName(), e.getReviewTime()
                    };
                }

                @Override
                protected String[] getColumnNames() {
                    if (type.equals(MaterialPurchaseType.Sales) || type.equals(MaterialPurchaseType.Sales_Refund))
                        return new String[]{
                                "业务单号", "客户名称", "单据数量", "单据金额", "制单人","制单日期", "审核人", "审核日期"
                        };
                    return new String[]{
                            "业务单号", "供应商名称", "单据数量", "单据金额", "制单人","制单日期", "审核人", "审核日期"
                    };
                }
            };
            tbDetail.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
            tbDetail.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    btnConfirm.doClick();
                }
            });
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

            txtSearch.setName("waterCode");
            bindListener();
            return contentPanel;

        }

        @Override
        protected void bindListener() {

            btnSearch.addActionListener(e -> {

                Map<String, Object> params = new HashMap<>();

                if (Utils.isNotEmpty(txtSearch.getText())) {
                    params.put(txtSearch.getName(), txtSearch.getText());
                }

                tbDetail.search(params);

            });

            btnConfirm.addActionListener(e -> {
                if (tbDetail.hasSelectedRow()) {
                    Long id = tbDetail.getSelectedEntity().getId();
                    // Kind 2 applies to the two kinds that open this dialog. The fallback 1 would
                    // load the id as a document instead.
                    int loadType = 1;
                    if (type.equals(MaterialPurchaseType.Sales) || type.equals(MaterialPurchaseType.Purchase)){
                        loadType = 2;
                    }
                    MaterialPurchaseDetailPanel.this.load(id,loadType);
                    dispose();
                } else {
                    MessageDialog.show("请选择行!");
                }
            });
        }
    }

    /**
     * Plain value holder for a food id, two sales counts and a proposal quantity. It has getters
     * and setters and computes nothing itself.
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
}
