/*
 * Builds and runs a tabbed Swing dialog that creates or edits one commodity, along with its extra
 * package specifications, raw materials and auxiliary barcodes, and saves them through the local
 * commodity service. The static loadDialog gate checks the quick-add setting, the online state and
 * the permission, stores the callback and shop id in static fields, and constructs the dialog.
 * When editing, the constructor fetches specs and materials over HTTP before the form is built.
 * The lists packageCommodityList, materialList and auxiliaryBarcodeList are the tables' data
 * sources and also the input to saveCommodity. Saving copies every field back into commodity,
 * validates it and each spec copy, then adds, edits or updates it depending on the mode.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.CommoditySynchronizd;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.OkHttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 新增或编辑商品
 */
public class AddCommodityDialog extends JBaseDialog {
    /**
     * Prefix for the hotkey keys registered in bindHotKey, so each binding key is scoped to this
     * dialog class.
     */
    private static final String COMPONENT_NAME = AddCommodityDialog.class.getSimpleName();
    private static final Logger log = LoggerFactory.getLogger(AddCommodityDialog.class);
    /**
     * Display texts for the dialog titles, labels, table columns, tabs and buttons. addMaterial
     * holds two comma-separated captions that initBtnAddMatreial and doAction split in order to
     * swap the material button's text.
     */
    private static String title = "商品档案";
    private static String shopTitle = "门店配置";
    private static String code = "商品编号";
    private static String barcode = "商品条码";
    private static String name = "商品名称";
    private static String materialName = "名称";
    private static String spell = "拼音简码";
    private static String company = "供应商";
    private static String commodityClassifyId1 = "所属大类";
    private static String commodityClassifyId2 = "所属小类";
    private static String commodityNature = "商品性质";
    private static String pluCode = "秤内码";
    private static String retailPrice = "零售价";
    private static String quantity = "数量";
    private static String costPrice = "成本";
    private static String peelWeight = "去皮重量";
    private static String purchasingPrice = "进货价";
    private static String wholesalePrice = "批发价";
    private static String wholesalePrice2 = "批发价2";
    private static String wholesalePrice3 = "批发价3";
    private static String wholesalePrice4 = "批发价4";
    private static String deliveryPrice = "配送价";
    private static String deliveryPrice2 = "配送价2";
    private static String deliveryPrice3 = "配送价3";
    private static String deliveryPrice4 = "配送价4";
    private static String memberPrice = "会员价";
    private static String memberPrice2 = "会员价2";
    private static String memberPrice3 = "会员价3";
    private static String memberPrice4 = "会员价4";
    private static String saveAndSale = "保存并销售";
    private static String saveAndAdd = "保存并新增";
    private static String saveAndExit = "保存";
    private static String saveAndSync = "保存并同步";
    private static String basicTitle = "基本信息";
    private static String packageUnitTitle = "包装单位";
    private static String auxiliaryBarcode = "辅助条码";
    private static String packageBarCode = "条码";
    private static String packingUnit = "单位";
    private static String standard = "规格";
    private static String packageQuantity = "内装数";
    private static String operation = "操作";
    private static String addPackageCommodity = "新增规格";
    private static String addAuxiliaryBarcode = "新增辅助条码";
    private static String delete = "删除";
    private static String materialTitle = "原材料";
    private static String otherTitle = "拓展内容";
    private static String addMaterial = "新增,编辑";
    private static String openingInventory = "期初库存";
    private static int fontSize = 16;
    /**
     * Static, so it is shared by every instance and overwritten on each loadDialog. doAction and
     * showCommodity pass it the saved or chosen commodity.
     */
    private static ICallback<Commodity> callback;
    /**
     * Cache that maps supplier display name to supplier id. createCompany fills it once while it
     * is empty, and doAddCompanyAciton extends it. saveCommodity resolves the supplier by the
     * visible name through this map, and a name that is not in the map yields supplier id 0.
     */
    private static Map<String, Long> companyMap = new HashMap<>();
    /**
     * Shop id given to loadDialog. saveCommodity uses it only for a new commodity and only when it
     * is greater than zero; otherwise it uses the session's shop.
     */
    private static Long shopId;
    private JTextField txtCode;
    private JTextField txtBarCode;
    private JTextField txtPluCode;
    private JPanel panelPluCode;
    private JTextField txtName;
    private JTextField txtSpell;
    private JToggleButton btnSpell;
    private JComboBox<String> txtUnit;
    private JTextField txtPlaceOfOrigin;
    private JTextField txtOpeningInventory;
    // 供应商
    private JComboBox cbxCompany;
    private com.hd.supermarket.swing.JComboBox cbxCommodityClassifyId1;
    private com.hd.supermarket.swing.JComboBox cbxCommodityClassifyId2;
    private com.hd.supermarket.swing.JComboBox cbxCommodityNature;
    private JTextField txtRetailPrice;
    private JTextField txtPurchasingPrice;
    private JTextField txtCombinationPrice;
    private JTextField txtMemberPrice;
    private JTextField txtPeelWeight;
    private JButton btnAddPackageCommodity;
    private JButton btnAddAuxiliaryBarcode;
    private JButton btnAddMatreial;
    private JButton btnSaveAndExit;
    private JButton btnSaveAndSync;
    private JTabbedPane contentPanel;
    private JButton btnSaveAndAdd;
    /**
     * Table for each of the package, auxiliary barcode and material tabs. Each table reads its
     * rows straight from the matching list field below.
     */
    private JDataTable<Commodity> packageTable;
    private JDataTable<String> auxiliaryBarcodeTable;
    private JDataTable<MaterialDto> materialTable;
    /**
     * Rows of the package, material and auxiliary barcode tabs. Each table's getData returns the
     * field itself, so code that replaces or mutates a list must call search() on its table to
     * redraw it. The lists stay null until data is loaded or a first row is added.
     */
    private List<Commodity> packageCommodityList;
    private List<MaterialDto> materialList;
    private List<String> auxiliaryBarcodeList;
    /**
     * The commodity being edited. saveCommodity writes the form into this object in place, refresh
     * swaps it for a fresh one, and isShop and the table rules read it throughout.
     */
    private Commodity commodity;
    private CommodityClassify commodityClassify1;
    private CommodityClassify commodityClassify2;
    /**
     * isAddQuickly selects the button set and function keys in bindHotKey. isAdd and isEdit are
     * fixed in the constructor from whether commodity has a positive id.
     */
    private Boolean isAddQuickly;
    private Boolean isAdd;
    private Boolean isEdit;
    private JPanel otherPanel; // 其它面板
    /**
     * Named components of otherPanel, collected lazily by whichever of initOtherPanelCommodity or
     * updateOtherPanelCommodity runs first. Their names double as Commodity property names for
     * reflection.
     */
    private List<Component> otherPanelComponents;
    private com.hd.supermarket.swing.JComboBox cbxCommissionRate;
    private JLabel lblIntegral;
    private JPanel panelIntegral;
    /**
     * Field that pack focuses: 0 is the barcode, 1 the name, 2 the retail price. initCommodity
     * sets it.
     */
    private int focusIndex = 0; // 默认输入条码

    /**
     * Copies the form into commodity and saves it, plus one extra row per package spec. It returns
     * null when validation failed: doValidate has already shown a message and the matching tab is
     * selected. It returns a failure result for a bad opening inventory or a missing first
     * classify, and the service result otherwise. doAction treats these three outcomes
     * differently.
     */
    private ServiceResult<List<Commodity>> saveCommodity(Long shopId, Integer sync) {
        commodity.setMerchantId(Session.currentSession().getMerchantId());
        // For a new commodity the shop comes from the argument when it is positive, else from the
        // session, and the opening inventory is booked to that same shop. When editing, a
        // shop-level copy (isShop) keeps its shop and a merchant-level commodity is written with
        // shop 0.
        if (isAdd) {
            commodity.setShopId(Utils.greaterZero(shopId) ? shopId : Session.currentSession().getShopId());
            commodity.setOpeningInventoryShopId(commodity.getShopId());
        } else {
            commodity.setShopId(isShop() ? commodity.getShopId() : 0L);
        }
        Utils.initObject(commodity, null);
        // The extension tab is read before the main fields. Values set further down, such as
        // isInventory for nature 7, therefore override what its toggles wrote.
        updateOtherPanelCommodity(commodity);
        // Long.valueOf needs a numeric code. Non-numeric text throws NumberFormatException, which
        // this method does not catch.
        commodity.setCode(Long.valueOf(txtCode.getText()));
        commodity.setBarCode(txtBarCode.getText());
        commodity.setName(txtName.getText());
        // Empty PLU text is saved as 0. Any other text goes through Integer.valueOf.
        commodity.setPluCode(Integer.valueOf(Utils.isEmpty(txtPluCode.getText()) ? "0" : txtPluCode.getText()));
        commodity.setRetailPrice(Utils.parseBigDecimal(txtRetailPrice.getText()));
        // Reads the editable combo's editor rather than its selection, so a unit typed by hand and
        // not picked from the list is still saved.
        commodity.setPackingUnit((txtUnit.getEditor().getItem().toString()));
        try {
            // Thousands separators are removed first, so "1,200" saves as 1200. Text that still
            // fails to parse, such as "12.5", returns the opening-inventory failure message before
            // anything is saved.
            commodity.setOpeningInventory(Integer.parseInt(txtOpeningInventory.getText().replaceAll(",", "")));
        } catch (Exception e) {
            return ServiceResult.failure(MessageConstant.MSG_COMMODITY_Opening_Inventory);
        }
        // 进货价
        if (Utils.isNotEmpty(txtPurchasingPrice.getText())) {
            // Each of these four optional prices is written only when its field has text. An empty
            // field keeps whatever value commodity already held.
            commodity.setPurchasingPrice(Utils.parseBigDecimal(txtPurchasingPrice.getText()));
        }
        // 会员价
        if (Utils.isNotEmpty(txtMemberPrice.getText())) {
            commodity.setMemberPrice(Utils.parseBigDecimal(txtMemberPrice.getText()));
        }
        // 去皮重量
        if (Utils.isNotEmpty(txtPeelWeight.getText())) {
            commodity.setPeelWeight(Utils.parseBigDecimal(txtPeelWeight.getText()));
        }
        // 批发价
        if (Utils.isNotEmpty(txtCombinationPrice.getText())) {
            commodity.setCombinationPrice(Utils.parseBigDecimal(txtCombinationPrice.getText()));
        }
        //供应商
        try {
            // The supplier is resolved by display name through companyMap. The selected item is
            // used first, then the editor text when nothing is selected. A name missing from the
            // map, no text at all, or any exception gives supplier id 0.
            Object selectedItem = cbxCompany.getSelectedItem();
            if (Objects.nonNull(selectedItem)) {
                Long supplierId = companyMap.get(String.valueOf(selectedItem)) == null ? 0L : companyMap.get(String.valueOf(selectedItem));
                commodity.setSupplierId(supplierId.intValue());
            } else {
                Object item = cbxCompany.getEditor().getItem();
                if (Objects.nonNull(item)) {
                    Long supplierId = companyMap.get(String.valueOf(item)) == null ? 0L : companyMap.get(String.valueOf(item));
                    commodity.setSupplierId(supplierId.intValue());
                } else {
                    commodity.setSupplierId(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            commodity.setSupplierId(0);
        }
        // Materials and auxiliary barcodes are written only when their lists exist. If the dialog
        // never loaded or added any, those properties are left as they were.
        if (materialList != null) {
            List<MaterialEntity> materialEntities = new ArrayList<>();
            for (MaterialDto materialDto : materialList) {
                materialEntities.add(materialDto);
            }
            commodity.setMaterials(materialEntities);
        }
        if (auxiliaryBarcodeList != null) {
            // Blank rows are dropped before joining. For example, rows "690001", "" and "690002"
            // are saved as "690001,690002".
            String auxiliaryBarcode = auxiliaryBarcodeList.stream().filter(s -> Utils.isNotEmpty(s)).collect(Collectors.joining(","));
            commodity.setAuxiliaryBarCode(auxiliaryBarcode);
        }
        // The nature combo's selected value is parsed as an integer. Nature 7 is stored with
        // isInventory 1, which is the same value the inventory toggle writes when it is switched
        // off.
        commodity.setCommodityNature(Integer.parseInt(cbxCommodityNature.getSelectItemStringValue()));
        if (commodity.getCommodityNature() == 7) {
            // 性质为7的商品不做库存管理
            commodity.setIsInventory(1);
        }
        // 拼音简码
        commodity.setSpell(
                txtSpell.getText());
        // A first-level classify is required. The second level defaults to 0 when none is
        // selected.
        if (Utils.isEmpty(cbxCommodityClassifyId1.getSelectItemStringValue())) {
            return ServiceResult.failure("请选择大类");
        }
        // The combo values are id strings, parsed to Long before they are stored.
        commodity.setCommodityClassifyId1(Long.parseLong(cbxCommodityClassifyId1.getSelectItemStringValue()));
        if (!Utils.isEmpty(cbxCommodityClassifyId2.getSelectItemStringValue())) {
            commodity.setCommodityClassifyId2(Long.parseLong(cbxCommodityClassifyId2.getSelectItemStringValue()));
        } else {
            commodity.setCommodityClassifyId2(0L);
        }
        //商品多规格
        if (packageTable.getCellEditor() != null) {
            // Cancelling drops any edit still open in the package table. doAction has already
            // stopped both editors before calling this method, so committed cell values are
            // already in packageCommodityList.
            packageTable.getCellEditor().cancelCellEditing();
        }
        //校验
        if (!doValidate(commodity, false)) {
            // On a validation failure the basic tab is brought forward so the offending field is
            // visible. Returning null tells doAction to stay open without showing a second
            // message.
            contentPanel.setSelectedIndex(0);
            return null;
        }
        // The main commodity is element 0. doAction relies on this when it reads
        // result.getResult().get(0).
        List<Commodity> list = new ArrayList<>();
        list.add(commodity);
        if (packageCommodityList != null) {
            for (int i = 0; i < packageCommodityList.size(); i++) {
                Commodity packCommodity = packageCommodityList.get(i);
                // Each spec starts as a deep copy of the already validated main commodity, so it
                // shares the name, classify, supplier and extension values. Only the id, barcode,
                // unit, standard, quantity and the price tiers come from the spec row. A row added
                // in the dialog keeps id 0.
                Commodity specCommodity = Utils.deepCopy(commodity);
                specCommodity.setId(packCommodity.getId());
                specCommodity.setBarCode(packCommodity.getBarCode());
                specCommodity.setPackingUnit(packCommodity.getPackingUnit());
                specCommodity.setStandard(packCommodity.getStandard());
                specCommodity.setPackageQuantity(packCommodity.getPackageQuantity());
                specCommodity.setRetailPrice(packCommodity.getRetailPrice());
                specCommodity.setPurchasingPrice(packCommodity.getPurchasingPrice());
                specCommodity.setMemberPrice(packCommodity.getMemberPrice());
                specCommodity.setMemberPrice2(packCommodity.getMemberPrice2());
                specCommodity.setMemberPrice3(packCommodity.getMemberPrice3());
                specCommodity.setMemberPrice4(packCommodity.getMemberPrice4());
                specCommodity.setCombinationPrice(packCommodity.getCombinationPrice());
                specCommodity.setCombinationPrice2(packCommodity.getCombinationPrice2());
                specCommodity.setCombinationPrice3(packCommodity.getCombinationPrice3());
                specCommodity.setCombinationPrice4(packCommodity.getCombinationPrice4());
                specCommodity.setDeliveryPrice(packCommodity.getDeliveryPrice());
                specCommodity.setDeliveryPrice2(packCommodity.getDeliveryPrice2());
                specCommodity.setDeliveryPrice3(packCommodity.getDeliveryPrice3());
                specCommodity.setDeliveryPrice4(packCommodity.getDeliveryPrice4());
                // A spec that fails validation has its row selected on the package tab (index 1)
                // before null is returned, so the user lands on the row at fault.
                if (!doValidate(specCommodity, true)) {
                    setPackageTableSeletedRow(i);
                    contentPanel.setSelectedIndex(1);
                    return null;
                }
                list.add(specCommodity);
            }
        }
        /* 更新计量单位 */
        if (isAdd) {
            // For a new commodity, a unit missing from the unit dictionary is inserted at the
            // front of CommoditySynchronizd.unitList before saving.
            List<String> unitList = CommoditySynchronizd.searchDict(Utils.ZERO);
            if (Utils.isNotEmpty(commodity.getPackingUnit()) && !unitList.contains(commodity.getPackingUnit())) {
                CommoditySynchronizd.unitList.add(0, commodity.getPackingUnit());
            }
            // Service choice: a new commodity goes to addCommodity, a shop-level copy to
            // editCommodity, and a merchant-level edit to updatesCommodity with the sync flag.
            return GetSqlite.getInstance().getCommodityService().addCommodity(list);
        } else if (isShop()) {
            return GetSqlite.getInstance().getCommodityService().editCommodity(list);
        } else {
            // sync is 1 only when the 保存并同步 button started the save.
            return GetSqlite.getInstance().getCommodityService().updatesCommodity(list, sync);
        }
    }

    /**
     * Shared handler for the add buttons, which routes each click to doAction by the component
     * name set on the button.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The event source must be a JComponent whose name matches a case in doAction. An
            // unnamed source would pass null to the switch.
            JComponent component = (JComponent) e.getSource();
            doAction(component.getName());
        }
    };

    /**
     * Central action handler, keyed by name. It covers the four save variants and the add and
     * delete actions for the package, material and auxiliary barcode tabs.
     */
    private void doAction(String name) {
        // Stopping both editors first commits a value still being typed in a cell into its backing
        // list. Without this, the last edit would be lost on save or land on the wrong row after a
        // delete.
        if (packageTable.getCellEditor() != null) {
            packageTable.getCellEditor().stopCellEditing();
        }
        if (auxiliaryBarcodeTable.getCellEditor() != null) {
            auxiliaryBarcodeTable.getCellEditor().stopCellEditing();
        }
        switch (name) {
            case "saveAndExit":
            case "saveAndSale":
            case "saveAndAdd":
            case "saveAndSync":
                // sync becomes 1 only for saveAndSync. saveCommodity passes it on only when it
                // updates a merchant-level commodity.
                Integer sync = 0;
                if (name.equals("saveAndSync")) {
                    sync = 1;
                }
                ServiceResult<List<Commodity>> result = saveCommodity(shopId, sync);
                // null means validation already showed its message. A failure result is shown with
                // its own message, or with the generic add error when it has none, and the dialog
                // stays open.
                if (result == null) {
                    return;
                } else if (result.isFailure()) {
                    if (result.getMsg() != null) {
                        MessageDialog.show(result.getMsg());
                    } else {
                        MessageDialog.show(MessageConstant.ERROR_ADD_COMMODITY);
                    }
                    return;
                }
                if (isAdd) {
                    MessageDialog.show(MessageConstant.SUCCESS_ADD_COMMODITY);
                } else {
                    MessageDialog.show(MessageConstant.SUCCESS_UPDATE_COMMODITY);
                }
                // After a successful save: saveAndSale closes the dialog and hands the saved main
                // commodity to the callback, which loadDialog guarantees is non-null. saveAndAdd
                // keeps the dialog open and resets the form for the next item. saveAndExit and
                // saveAndSync close the dialog and call the callback when it is set.
                if (name.equals("saveAndSale")) {
                    this.dispose();
                    callback.confirm(result.getResult().get(0));
                } else if (name.equals("saveAndAdd")) {
                    refresh(result.getResult().get(0));
                } else {
                    this.dispose();
                    if (callback != null) {
                        callback.confirm(result.getResult().get(0));
                    }
                }
                //操作日志
                Commodity saved = result.getResult().get(0);
                // An operation log entry is written after every successful save. For example, name
                // X, barcode 690001, unit 个 and price 5.00 give "商品: X, 条码: 690001, 单位: 个, 零售价:
                // 5.00元".
                String remark = "商品: " + saved.getName() + ", 条码: " + saved.getBarCode() + ", 单位: " + saved.getPackingUnit() + ", 零售价: " + saved.getRetailPrice() + "元";
                GetSqlite.getInstance().getOperateLogService().orderOperate("快速建档", 0L, remark);
                break;
            case "addPackage":
                // A new spec row gets id 0, an empty barcode, the main retail price as currently
                // typed and a package quantity of 1. It is appended, the table is re-read, the new
                // last row is selected and scrolled into view, and editing starts on column 1, the
                // barcode.
                Commodity packCommodity = new Commodity();
                Utils.initObject(packCommodity, null);
                packCommodity.setId(0L);
                packCommodity.setBarCode("");
                packCommodity.setRetailPrice(Utils.parseMoney(Utils.parseBigDecimal(txtRetailPrice.getText())));
                packCommodity.setPackageQuantity(Utils.parseBigDecimal("1"));
                if (packageCommodityList == null) {
                    packageCommodityList = new ArrayList<>();
                }
                packageCommodityList.add(packCommodity);
                packageTable.search();
                int rowIndex = packageTable.getRowCount() - 1;
                packageTable.setRowSelectionInterval(packageTable.getRowCount() - 1, packageTable.getRowCount() - 1);
                packageTable.getSelectionModel().setLeadSelectionIndex(rowIndex);
                packageTable.scrollRectToVisible(packageTable.getCellRect(rowIndex, 0, true));
                setEditting(rowIndex, 1);
                break;
            case "addMaterial":
                // The material editor works on a GoodsItemDto named after the commodity.
                // materialList, created empty when needed, is handed to it and read back from the
                // DTO when loadDialog returns, and the table then redraws.
                GoodsStockDto goodsStockDto = new GoodsStockDto();
                goodsStockDto.setGoodsName(commodity.getName());
                GoodsItemDto goodsItemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(goodsStockDto, StockType.stock_pack);
                if (Utils.isEmpty(goodsItemDto.getGoodsName())) {
                    goodsItemDto.setGoodsName("");
                }
                if (materialList == null) {
                    materialList = new ArrayList<>();
                }
                goodsItemDto.setMaterials(materialList);
                StockMaterialEditDialog.loadDialog(this, goodsItemDto, StockType.stock_pack, goodsItem -> {

                });
                materialList = goodsItemDto.getMaterials();
                materialTable.search();
                // Once any material exists, the button's first caption is replaced by the second
                // one from addMaterial, so 新增 becomes 编辑.
                if (materialList.size() > 0) {
                    String[] texts = addMaterial.split(",");
                    btnAddMatreial.setText(btnAddMatreial.getText().replace(texts[0], texts[1]));
                }
                break;
            case "addAuxiliaryBarcode":
                // An empty-string row is appended and put straight into edit mode. Rows left blank
                // are dropped again when saving.
                String barcode = "";
                if (Utils.isEmpty(auxiliaryBarcodeList)) {
                    auxiliaryBarcodeList = new ArrayList<>();
                }
                auxiliaryBarcodeList.add(barcode);
                auxiliaryBarcodeTable.search();
                int barcodeRowIndex = auxiliaryBarcodeTable.getRowCount() - 1;
                auxiliaryBarcodeTable.setRowSelectionInterval(auxiliaryBarcodeTable.getRowCount() - 1, auxiliaryBarcodeTable.getRowCount() - 1);
                auxiliaryBarcodeTable.getSelectionModel().setLeadSelectionIndex(barcodeRowIndex);
                auxiliaryBarcodeTable.scrollRectToVisible(auxiliaryBarcodeTable.getCellRect(barcodeRowIndex, 0, true));
                setAuxiliaryBarcodeEditing(barcodeRowIndex, 1);
                break;
            // Deletes the selected row of the table on the active tab: 1 for packages, 2 for
            // materials, 3 for auxiliary barcodes. A tab with no selected row is left alone.
            case "delete":
                // A shop-level copy cannot delete any rows from this dialog.
                if (isShop()) {
                    return;
                }
                if (contentPanel.getSelectedIndex() == 1) {
                    int row = packageTable.getSelectedRow();
                    if (row >= 0) {
                        Commodity deletedCommodity = packageCommodityList.remove(row);
                        packageTable.search();
                        packageTable.requestFocusInWindow();
                        if (packageCommodityList.size() == 0) {
                            return;
                        }
                        // After a removal the previous row is targeted, or row 0 when the first
                        // row was deleted. For example, deleting row 2 of three targets row 1, and
                        // deleting row 0 of three targets row 0 of the remaining two.
                        if (--row < 0 && packageCommodityList.size() > 0) {
                            row = 0;
                        }
                        packageTable.setRowSelectionInterval(packageTable.getRowCount() - 1, packageTable.getRowCount() - 1);
                        packageTable.getSelectionModel().setLeadSelectionIndex(row);
                        packageTable.scrollRectToVisible(packageTable.getCellRect(row, 0, true));
                        setEditting(row, 1);
                    }
                }
                if (contentPanel.getSelectedIndex() == 2) {
                    int row = materialTable.getSelectedRow();
                    if (row >= 0) {
                        MaterialDto deletedCommodity = materialList.remove(row);
                        materialTable.search();
                        materialTable.requestFocusInWindow();
                        if (materialList.size() == 0) {
                            return;
                        }
                        if (--row < 0 && materialList.size() > 0) {
                            row = 0;
                        }
                        materialTable.setRowSelectionInterval(materialTable.getRowCount() - 1, materialTable.getRowCount() - 1);
                        materialTable.getSelectionModel().setLeadSelectionIndex(row);
                        materialTable.scrollRectToVisible(materialTable.getCellRect(row, 0, true));
                    }
                }
                if (contentPanel.getSelectedIndex() == 3) {
                    int selectedRow = auxiliaryBarcodeTable.getSelectedRow();
                    if (selectedRow >= 0) {
                        String auxiliaryBarcode = auxiliaryBarcodeList.remove(selectedRow);
                        auxiliaryBarcodeTable.search();
                        auxiliaryBarcodeTable.requestFocusInWindow();
                        if (auxiliaryBarcodeList.size() == 0) {
                            return;
                        }
                        if (--selectedRow < 0 && auxiliaryBarcodeList.size() > 0) {
                            selectedRow = 0;
                        }
                        auxiliaryBarcodeTable.setRowSelectionInterval(auxiliaryBarcodeTable.getRowCount() - 1, auxiliaryBarcodeTable.getRowCount() - 1);
                        auxiliaryBarcodeTable.getSelectionModel().setLeadSelectionIndex(selectedRow);
                        auxiliaryBarcodeTable.scrollRectToVisible(auxiliaryBarcodeTable.getCellRect(selectedRow, 0, true));
                        setAuxiliaryBarcodeEditing(selectedRow, 0);
                    }
                }
                break;
        }
    }

    /**
     * 保存并新增后, 刷新商品信息
     *
     * @param savedCommodity
     */
    private void refresh(Commodity savedCommodity) {
        // Resets the form after 保存并新增. Spec and barcode rows are cleared, and a fresh commodity
        // comes from initCommodity. The code is then set to the saved code plus one, so 10005
        // gives 10006, and the barcode field copies that code.
        if (packageCommodityList != null) {
            packageCommodityList.clear();
            packageTable.search();
        }
        if (auxiliaryBarcodeList != null) {
            auxiliaryBarcodeList.clear();
            auxiliaryBarcodeTable.search();
        }
        // commodity is set to null so that initCommodity builds a new object instead of reusing
        // the one that was just saved.
        commodity = null;
        initCommodity();
        txtName.setText(commodity.getName());
        txtName.requestFocusInWindow();
        txtSpell.setText(commodity.getSpell());
        txtRetailPrice.setText(Utils.formatMoney(commodity.getRetailPrice()));
        txtPurchasingPrice.setText(Utils.formatMoney(commodity.getPurchasingPrice()));
        txtMemberPrice.setText(Utils.formatMoney(commodity.getMemberPrice()));
        txtCombinationPrice.setText(Utils.formatMoney(commodity.getCombinationPrice()));
        txtPeelWeight.setText(Utils.formatMoney(BigDecimal.ZERO));
        txtPluCode.setText("0");
        txtOpeningInventory.setText("0");
        // Overrides the auto code that initCommodity fetched with a number that continues from the
        // saved code.
        txtCode.setText(String.valueOf(savedCommodity.getCode() + 1));
        txtBarCode.setText(txtCode.getText());
        cbxCommodityNature.setSelectedIndex(Utils.ZERO);
        // A weighed or counted commodity instead gets the saved barcode plus one, left-padded with
        // zeros to the old length, so "000123" becomes "000124". A non-numeric barcode is only
        // printed as an exception, and the field keeps the code-based value.
        if (savedCommodity.isWeighOrCountCommodity()) {
            try {
                int length = savedCommodity.getBarCode().length();
                Long barCode = Long.parseLong(savedCommodity.getBarCode());
                barCode++;
                String barCodeText = barCode.toString();
                while (barCodeText.length() < length) {
                    barCodeText = "0" + barCodeText;
                }
                txtBarCode.setText(barCodeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        txtBarCode.requestFocusInWindow();
    }

    /**
     * Returns true in every case, so each setEditable(isEditable()) or setEnabled(isEditable())
     * call turns the field on.
     */
    private boolean isEditable() {
        return Boolean.TRUE;
    }

    private static Font font = FontConfig.basicFont;

    /**
     * Decides add or edit mode from commodity's id. It then loads the spec and material lists
     * remotely and the auxiliary barcodes locally before initComponents, so the tables find their
     * data when they are built.
     */
    protected AddCommodityDialog(String title, CommodityClassify commodityClassify1, CommodityClassify commodityClassify2, Commodity commodity, Boolean isAddQuickly) {
        super(title);
        this.commodity = commodity;
        this.commodityClassify1 = commodityClassify1;
        this.commodityClassify2 = commodityClassify2;
        this.isAddQuickly = isAddQuickly;
        // A commodity passed without a positive id, such as a prefilled template, is still treated
        // as new.
        this.isAdd = (commodity == null || !Utils.greaterZero(commodity.getId()));
        this.isEdit = (commodity != null && Utils.greaterZero(commodity.getId()));
        initEditPacking();
        initEditMaterial();
        initAuxiliaryBarcode();
        initComponents();
    }

    /**
     * 编辑商品规格
     */
    private void initEditPacking() {
        // Runs only when editing. It fetches the commodity's package units by appending its id to
        // the endpoint. A null response or a code other than 0 leaves packageCommodityList null,
        // and the package tab starts empty.
        if (!isAdd) {
            JSONObject resultJson = OkHttpRequestUtils.doRequest(App.RURL.COMMODITY_PACKING_UNIT.concat(String.valueOf(commodity.getId())), null, OkHttpRequestUtils.REQUEST_TYPE[0], null);
            if (resultJson != null) {
                Integer code = resultJson.getInteger("code");
                if (Utils.ZERO.equals(code)) {
                    JSONArray result = resultJson.getJSONArray("result");
                    packageCommodityList = JSON.parseArray(JSON.toJSONString(result), Commodity.class);
                }
            }
        }
    }

    /**
     * 原材料
     */
    private void initEditMaterial() {
        if (!isAdd) {
            // A shop-level copy looks up its materials by the merchant commodity id; any other
            // commodity uses its own id. The path is the endpoint, then /merchantId/id.
            Long id = isShop() ? commodity.getMerchantCommodityId() : commodity.getId();
            JSONObject resultJson = OkHttpRequestUtils.doRequest(App.RURL.COMMODITY_MATERIAL.concat("/") + Session.currentSession().getMerchantId() + "/" + id, null, OkHttpRequestUtils.REQUEST_TYPE[0], null);
            if (resultJson != null) {
                Integer code = resultJson.getInteger("code");
                if (Utils.ZERO.equals(code)) {
                    JSONArray result = resultJson.getJSONArray("result");
                    materialList = JSON.parseArray(JSON.toJSONString(result), MaterialDto.class);
                }
            }
        }
    }

    /**
     * True for a shop-level copy, where merchantCommodityId is positive and differs from the
     * commodity's own id, for example id 55 with merchantCommodityId 12. A null commodity, or one
     * whose merchantCommodityId equals its id, is not a shop copy.
     */
    private boolean isShop() {
        return (commodity != null && Utils.greaterZero(commodity.getMerchantCommodityId()) && !commodity.getMerchantCommodityId().equals(commodity.getId()));
    }

    /**
     * 初始化辅助条码
     */
    private void initAuxiliaryBarcode() {
        // Runs only when editing. Utils.strToList turns the stored text into Long values, and each
        // value is turned back into a String row for the editable table. When no values come back,
        // the list stays null.
        if (!isAdd) {
            String auxiliaryBarCode = commodity.getAuxiliaryBarCode();
            List<Long> longList = Utils.strToList(auxiliaryBarCode);
            if (Utils.isNotEmpty(longList)) {
                auxiliaryBarcodeList = new ArrayList<>();
                for (Long barcodeNumber : longList) {
                    auxiliaryBarcodeList.add(String.valueOf(barcodeNumber));
                }
            }
        }
    }

    @Override
    protected void initBtnPanelLayout() {
        // btnConfirm belongs to the base dialog and carries the 保存并销售 caption here. bindListener
        // maps it to saveAndSale.
        btnConfirm = new JConfirmButton(saveAndSale);
        btnSaveAndAdd = new JConfirmButton(saveAndAdd);
        btnSaveAndExit = new JConfirmButton(saveAndExit);
        btnSaveAndSync = new JConfirmButton(saveAndSync);
        btnSaveAndAdd.setName("btnSaveAndAdd");
        // The buttons run left to right as 保存并销售, 保存并新增, 保存并同步, 保存 and cancel. bindHotKey later
        // hides the ones that do not apply to the current mode.
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnSaveAndAdd, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnSaveAndSync, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnSaveAndExit, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30)
                        )
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnSaveAndExit, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnSaveAndSync, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnSaveAndAdd, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap()
                        )
        );
    }

    /**
     * Builds a container with an empty 10-pixel border. With rows set to 0, GridLayout adds one
     * row per component, so (0, 1) gives a single growing column.
     */
    private JPanel initGridLayoutPanel(int rows, int cols) {
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new GridLayout(rows, cols, 0, 0));
        leftPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        leftPanel.setRequestFocusEnabled(false);
        leftPanel.setFocusTraversalKeysEnabled(false);
        return leftPanel;
    }

    /**
     * 基本信息UI
     *
     * @return
     */
    private JPanel initBasicPanel() {
        // initCommodity must run before any row builder, because each builder seeds its field from
        // commodity.
        JPanel leftPanel = initGridLayoutPanel(0, 1);
        initCommodity();
        List<JComponent> components = new ArrayList<>();
        initCode(leftPanel);
        components.add(initBarCode(leftPanel));
        components.add(initName(leftPanel));
        components.add(initRetailPrice(leftPanel));
        components.add(initPurchasingPrice(leftPanel));
        components.add(initMemberPrice(leftPanel));
        components.add(initWholesalePrice(leftPanel));
        components.add(initPeelWeight(leftPanel));
        components.add(initOpeningInventory(leftPanel));
        leftPanel = new JPanel();
        GroupLayout layout = new GroupLayout(leftPanel);
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        for (JComponent component : components) {
            hGroup.addComponent(component);
            vGroup.addComponent(component);
        }
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        JPanel rightPanel = initGridLayoutPanel(0, 1);
        components.clear();
        // The right column's order matters. createCommodityClassifyId2 reads the first classify
        // combo, so initCommodityClassifyId1 must run before initCommodityClassifyId2.
        components.add(initCompany(rightPanel));
        components.add(initCommodityNature(rightPanel));
        // initPluCode replaces the txtPluCode and panelPluCode that initCommodityNature created
        // just before it. The nature listeners and saveCommodity therefore work with the
        // components created here.
        components.add(initPluCode(rightPanel));
        components.add(initSpell(rightPanel));
        components.add(initCommodityClassifyId1(rightPanel));
        components.add(initCommodityClassifyId2(rightPanel));
        components.add(initUnit(rightPanel));
        rightPanel = new JPanel();
        layout = new GroupLayout(rightPanel);
        hGroup = layout.createSequentialGroup();
        vGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        for (JComponent component : components) {
            hGroup.addComponent(component);
            vGroup.addComponent(component);
        }
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        // One row of two columns: the left column holds the barcode, name and prices, and the
        // right column holds the supplier, nature, classify and unit.
        JPanel contentPanel = initGridLayoutPanel(1, 2);
        contentPanel.add(leftPanel);
        contentPanel.add(rightPanel);
        return contentPanel;
    }

    /**
     * Named addPackage so that actionListener routes its clicks to doAction. bindHotKey also binds
     * F5 to it.
     */
    private JButton initBtnAddPackageCommodity() {
        btnAddPackageCommodity = new JButton(addPackageCommodity);
        btnAddPackageCommodity.setForeground(Color.WHITE);
        btnAddPackageCommodity.setText(addPackageCommodity);
        btnAddPackageCommodity.setBackground(ColorConfig.COMMON_ORANGE);
        btnAddPackageCommodity.setFont(font);
        btnAddPackageCommodity.setName("addPackage");
        btnAddPackageCommodity.addActionListener(actionListener);
        return btnAddPackageCommodity;
    }

    private JButton initBtnAddAuxiliaryBarcode() {
        btnAddAuxiliaryBarcode = new JButton(addAuxiliaryBarcode);
        btnAddAuxiliaryBarcode.setForeground(Color.WHITE);
        btnAddAuxiliaryBarcode.setBackground(ColorConfig.COMMON_ORANGE);
        btnAddAuxiliaryBarcode.setFont(font);
        btnAddAuxiliaryBarcode.setName("addAuxiliaryBarcode");
        btnAddAuxiliaryBarcode.addActionListener(actionListener);
        return btnAddAuxiliaryBarcode;
    }

    /**
     * The caption starts as the first of the two addMaterial texts. doAction switches it to the
     * second once materials exist.
     */
    private JButton initBtnAddMatreial() {
        btnAddMatreial = new JButton(addMaterial.split(",")[0]);
        btnAddMatreial.setForeground(Color.WHITE);
        btnAddMatreial.setBackground(ColorConfig.COMMON_ORANGE);
        btnAddMatreial.setFont(font);
        btnAddMatreial.setName("addMaterial");
        btnAddMatreial.addActionListener(actionListener);
        return btnAddMatreial;
    }

    /**
     * Material tab: an add/edit button above a table whose rows come from materialList.
     */
    private JPanel initMaterialPanel() {
        JPanel opPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnAddMatreial = initBtnAddMatreial();
        opPanel.add(btnAddMatreial);
        materialTable = initMaterialTable();
        JPanel content = new JPanel(new BorderLayout());
        content.add(opPanel, BorderLayout.NORTH);
        content.add(materialTable.getJScrollPane(), BorderLayout.CENTER);
        return content;
    }

    /**
     * Package tab: an add button above a horizontally scrollable spec table backed by
     * packageCommodityList.
     */
    private JPanel initPackageUnitPanel() {
        JPanel opPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnAddPackageCommodity = initBtnAddPackageCommodity();
        opPanel.add(btnAddPackageCommodity);
        packageTable = initPackageTable();
        JScrollPane jScrollPane = packageTable.getJScrollPane();
        JPanel content = new JPanel(new BorderLayout());
        content.add(opPanel, BorderLayout.NORTH);
        content.add(jScrollPane, BorderLayout.CENTER);
        return content;
    }

    /**
     * Auxiliary barcode tab: an add button above a table backed by auxiliaryBarcodeList, inset by
     * a 5/20-pixel border.
     */
    private JPanel initAuxiliaryBarcodePanel() {
        JPanel opPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnAddAuxiliaryBarcode = initBtnAddAuxiliaryBarcode();
        opPanel.add(btnAddAuxiliaryBarcode);
        auxiliaryBarcodeTable = initAuxiliaryBarcodeTable();
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
        content.add(opPanel, BorderLayout.NORTH);
        content.add(auxiliaryBarcodeTable.getJScrollPane(), BorderLayout.CENTER);
        return content;
    }

    /**
     * 其它
     *
     * @return
     */
    private JScrollPane initOtherPanel() {
        // Builds the 拓展内容 tab. Every editable component is named after a Commodity property, which
        // lets initOtherPanelCommodity and updateOtherPanelCommodity copy values in and out by
        // reflection. A new field therefore only needs a name that matches a property.
        JPanel leftPanel = new JPanel();
        GroupLayout layout = new GroupLayout(leftPanel);
        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

        layout.setHorizontalGroup(hGroup);
        layout.setAutoCreateGaps(true);
        layout.setVerticalGroup(vGroup);
        leftPanel.setLayout(layout);

        // 控制加盟商品显示
        boolean isOtherMerchant = Utils.greaterZero(Session.currentSession().getMerchantParentId());
        // For a franchise merchant (positive merchant parent id), the delivery prices are hidden
        // and the stock limits appear in the left column; otherwise the right-column limits are
        // shown. Both pairs are named lowerLimit and upperLimit, and updateOtherPanelCommodity
        // skips hidden components, so only the visible pair is saved.
        JLabel lblMemberPrice2 = createLable(memberPrice2, false);
        JLabel lblMemberPrice3 = createLable(memberPrice3, false);
        JLabel lblMemberPrice4 = createLable(memberPrice4, false);
        JLabel lblWholesalePrice2 = createLable(wholesalePrice2, false);
        JLabel lblWholesalePrice3 = createLable(wholesalePrice3, false);
        JLabel lblWholesalePrice4 = createLable(wholesalePrice4, false);
        JLabel lblDeliveryPrice = createLable(deliveryPrice, false);
        JLabel lblDeliveryPrice2 = createLable(deliveryPrice2, false);
        JLabel lblDeliveryPrice3 = createLable(deliveryPrice3, false);
        JLabel lblDeliveryPrice4 = createLable(deliveryPrice4, false);
        lblDeliveryPrice.setVisible(!isOtherMerchant);
        lblDeliveryPrice2.setVisible(!isOtherMerchant);
        lblDeliveryPrice3.setVisible(!isOtherMerchant);
        lblDeliveryPrice4.setVisible(!isOtherMerchant);
        // These price fields start at 0.00, and initOtherPanelCommodity overwrites them from
        // commodity during pack.
        String defaultText = "0.00";
        JTextField txtMemberPrice2 = createTextField(defaultText, "memberPrice2");
        JTextField txtMemberPrice3 = createTextField(defaultText, "memberPrice3");
        JTextField txtMemberPrice4 = createTextField(defaultText, "memberPrice4");
        JTextField txtWholesalePrice2 = createTextField(defaultText, "combinationPrice2");
        JTextField txtWholesalePrice3 = createTextField(defaultText, "combinationPrice3");
        JTextField txtWholesalePrice4 = createTextField(defaultText, "combinationPrice4");
        JTextField txtDeliveryPrice = createTextField(defaultText, "deliveryPrice");
        JTextField txtDeliveryPrice2 = createTextField(defaultText, "deliveryPrice2");
        JTextField txtDeliveryPrice3 = createTextField(defaultText, "deliveryPrice3");
        JTextField txtDeliveryPrice4 = createTextField(defaultText, "deliveryPrice4");
        txtDeliveryPrice.setVisible(!isOtherMerchant);
        txtDeliveryPrice2.setVisible(!isOtherMerchant);
        txtDeliveryPrice3.setVisible(!isOtherMerchant);
        txtDeliveryPrice4.setVisible(!isOtherMerchant);
        // This is the left-column copy of the stock limits, visible only for a franchise merchant.
        JLabel lblLowerLimit2 = createLable("库存下限", false);
        JTextField txtLowerLimit2 = createTextField("0", "lowerLimit");
        JLabel lblUpperLimit2 = createLable("库存上限", false);
        JTextField txtUpperLimit2 = createTextField("0", "upperLimit");
        lblLowerLimit2.setVisible(isOtherMerchant);
        txtLowerLimit2.setVisible(isOtherMerchant);
        lblUpperLimit2.setVisible(isOtherMerchant);
        txtUpperLimit2.setVisible(isOtherMerchant);
        JLabel lblStandard = createLable("规格", false);
        JTextField txtStandard = createTextField("", "standard");
        JLabel lblPlaceOfOrigin = createLable("产地", false);
        txtPlaceOfOrigin = createTextField("", "placeOfOrigin");
        JLabel lblRemark = createLable("备注", false);
        JTextField txtRemark = createTextField("", "remark");

        // Each row is a fixed 80-pixel label followed by the field at its preferred size. The
        // vertical group lists the same rows in the same order.
        int size = GroupLayout.PREFERRED_SIZE;
        int lblSize = 80;
        hGroup
                .addGroup(layout.createSequentialGroup().addComponent(lblMemberPrice2, lblSize, lblSize, lblSize).addComponent(txtMemberPrice2, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblMemberPrice3, lblSize, lblSize, lblSize).addComponent(txtMemberPrice3, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblMemberPrice4, lblSize, lblSize, lblSize).addComponent(txtMemberPrice4, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblWholesalePrice2, lblSize, lblSize, lblSize).addComponent(txtWholesalePrice2, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblWholesalePrice3, lblSize, lblSize, lblSize).addComponent(txtWholesalePrice3, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblWholesalePrice4, lblSize, lblSize, lblSize).addComponent(txtWholesalePrice4, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblDeliveryPrice, lblSize, lblSize, lblSize).addComponent(txtDeliveryPrice, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblDeliveryPrice2, lblSize, lblSize, lblSize).addComponent(txtDeliveryPrice2, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblDeliveryPrice3, lblSize, lblSize, lblSize).addComponent(txtDeliveryPrice3, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblDeliveryPrice4, lblSize, lblSize, lblSize).addComponent(txtDeliveryPrice4, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblLowerLimit2, lblSize, lblSize, lblSize).addComponent(txtLowerLimit2, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblUpperLimit2, lblSize, lblSize, lblSize).addComponent(txtUpperLimit2, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblStandard, lblSize, lblSize, lblSize).addComponent(txtStandard, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblPlaceOfOrigin, lblSize, lblSize, lblSize).addComponent(txtPlaceOfOrigin, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblRemark, lblSize, lblSize, lblSize).addComponent(txtRemark, size, size, size));
        vGroup
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblMemberPrice2).addComponent(txtMemberPrice2, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblMemberPrice3).addComponent(txtMemberPrice3, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblMemberPrice4).addComponent(txtMemberPrice4, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblWholesalePrice2).addComponent(txtWholesalePrice2, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblWholesalePrice3).addComponent(txtWholesalePrice3, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblWholesalePrice4).addComponent(txtWholesalePrice4, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblDeliveryPrice).addComponent(txtDeliveryPrice, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblDeliveryPrice2).addComponent(txtDeliveryPrice2, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblDeliveryPrice3).addComponent(txtDeliveryPrice3, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblDeliveryPrice4).addComponent(txtDeliveryPrice4, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblLowerLimit2).addComponent(txtLowerLimit2, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblUpperLimit2).addComponent(txtUpperLimit2, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblStandard).addComponent(txtStandard, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblPlaceOfOrigin).addComponent(txtPlaceOfOrigin, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblRemark).addComponent(txtRemark, size, size, size));


        JPanel rightPanel = new JPanel();
        layout = new GroupLayout(rightPanel);
        hGroup = layout.createParallelGroup();
        vGroup = layout.createSequentialGroup();
        layout.setHorizontalGroup(hGroup);
        layout.setAutoCreateGaps(true);
        layout.setVerticalGroup(vGroup);
        rightPanel.setLayout(layout);
        JLabel lblIsReducedPrice = createLable("允许折扣", false);
        JLabel lblIsInventory = createLable("库存管理", false);
        JLabel lblPackageNature = createLable("组合商品", false);
        JLabel lblStatus = createLable("启用商品", false);
        JLabel lblPreinstall = createLable("启用预设", false);
        JLabel lblIsIntegral = createLable("允许积分", false);
        JLabel lblIntegralCash = createLable("积分抵现", false);
        lblIntegral = createLable("积分设置", false);
        JLabel lblIntegralText1 = createLable("每消费", false, JLabel.LEFT);
        // The points field sits between two labels that read as one sentence: spend this many yuan
        // to earn one point.
        JTextField txtIntegral = createTextField("0", "integral");
        txtIntegral.setPreferredSize(new Dimension(50, 35));
        JLabel lblIntegralText2 = createLable("元，获得一积分", false, JLabel.LEFT);
        panelIntegral = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panelIntegral.add(lblIntegralText1);
        panelIntegral.add(txtIntegral);
        panelIntegral.add(lblIntegralText2);
        Dimension dimension100 = new Dimension(100, 35);
        JLabel lblShelfLife = createLable("有效期", false);
        JTextField txtShelfLife = createTextField("0", "shelfLife");
        txtShelfLife.setPreferredSize(dimension100);
        JLabel lblShelfLife1 = createLable("天", false);
        JPanel panelShelfLife = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panelShelfLife.add(txtShelfLife);
        panelShelfLife.add(lblShelfLife1);
        JLabel lblTaxRate = createLable("税率", false);
        JTextField txtTaxRate = createTextField("0", "taxRate");
        txtTaxRate.setPreferredSize(dimension100);
        JLabel lblTaxRate1 = createLable("%", false);
        JPanel panelTaxRate = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panelTaxRate.add(txtTaxRate);
        panelTaxRate.add(lblTaxRate1);
        JLabel lblCommissionRate = createLable("提成", false);
        JTextField txtCommissionRate = createTextField("0", "commissionRate");
        txtCommissionRate.setPreferredSize(dimension100);
        // Commission unit: option index 0 is money (元) and index 1 is a percentage.
        // updateOtherPanelCommodity uses the index to decide whether the number goes to
        // commissionMoney or commissionRate.
        JOption[] jOptions = new JOption[2];
        jOptions[0] = new JOption("元", 0);
        jOptions[1] = new JOption("%", 1);
        cbxCommissionRate = new com.hd.supermarket.swing.JComboBox(jOptions);
        cbxCommissionRate.setPreferredSize(new Dimension(80, 35));
        JPanel panelCommissionRate = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panelCommissionRate.add(txtCommissionRate);
        panelCommissionRate.add(cbxCommissionRate);
        JLabel lblLowerLimit = createLable("库存下限", false);
        JTextField txtLowerLimit = createTextField("0", "lowerLimit");
        txtLowerLimit.setPreferredSize(dimension100);
        JLabel lblUpperLimit = createLable("库存上限", false);
        JTextField txtUpperLimit = createTextField("0", "upperLimit");
        txtUpperLimit.setPreferredSize(dimension100);
        lblLowerLimit.setVisible(!isOtherMerchant);
        txtLowerLimit.setVisible(!isOtherMerchant);
        lblUpperLimit.setVisible(!isOtherMerchant);
        txtUpperLimit.setVisible(!isOtherMerchant);

        // Toggle names are Commodity property names. The default states set next are replaced by
        // initOtherPanelCommodity during pack.
        JToggleButton btnIsReducedPrice = createToggleButton("isReducedPrice");
        JToggleButton btnIsInventory = createToggleButton("isInventory");
        JToggleButton btnPackageNature = createToggleButton("packageNature");
        JToggleButton btnStatus = createToggleButton("status");
        JToggleButton btnPreinstall = createToggleButton("preinstall");
        JToggleButton btnIsIntegral = createToggleButton("isIntegral");
        JToggleButton btnIntegralCash = createToggleButton("integralCash");
        btnIsReducedPrice.setStatus(true);
        btnIsInventory.setStatus(true);
        btnPackageNature.setStatus(false);
        btnStatus.setStatus(true);
        btnPreinstall.setStatus(false);
        btnIntegralCash.setStatus(true);
        btnIsIntegral.setStatus(true);
        // 积分控制显示
        btnIsIntegral.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The points-rule row is shown only while 允许积分 is on.
                lblIntegral.setVisible(btnIsIntegral.isON());
                panelIntegral.setVisible(btnIsIntegral.isON());
            }
        });
        // 组合商品设置后, 库存管理自动需设置成不启用
        btnPackageNature.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Turning the combination toggle on forces inventory management off.
                if (btnPackageNature.isON()) {
                    btnIsInventory.setStatus(false);
                }
            }
        });
        // 库存管理启动后, 检查为组合商品的, 提示
        btnIsInventory.addChangeListener(new ChangeListener() {
            private boolean isChange;

            @Override
            public void stateChanged(ChangeEvent e) {
                if (isChange) {
                    return;
                }
                // Switching inventory on while combination is on shows a message and turns
                // inventory back off, which keeps the two toggles from both being on through user
                // clicks.
                if (btnIsInventory.isON() && btnPackageNature.isON()) {
                    MessageDialog.show(MessageConstant.MSG_PACKAGE_NATURE_NO_STOCK);
                    btnIsInventory.setStatus(false);
                    return;
                }
            }
        });
        hGroup
                .addGroup(layout.createSequentialGroup().addComponent(lblIsReducedPrice, lblSize, lblSize, lblSize).addComponent(btnIsReducedPrice, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblIsInventory, lblSize, lblSize, lblSize).addComponent(btnIsInventory, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblPackageNature, lblSize, lblSize, lblSize).addComponent(btnPackageNature, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblStatus, lblSize, lblSize, lblSize).addComponent(btnStatus, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblPreinstall, lblSize, lblSize, lblSize).addComponent(btnPreinstall, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblIntegralCash, lblSize, lblSize, lblSize).addComponent(btnIntegralCash, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblIsIntegral, lblSize, lblSize, lblSize).addComponent(btnIsIntegral, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblIntegral, lblSize, lblSize, lblSize).addComponent(panelIntegral, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblCommissionRate, lblSize, lblSize, lblSize).addComponent(panelCommissionRate, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblShelfLife, lblSize, lblSize, lblSize).addComponent(panelShelfLife, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblTaxRate, lblSize, lblSize, lblSize).addComponent(panelTaxRate, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblLowerLimit, lblSize, lblSize, lblSize).addComponent(txtLowerLimit, size, size, size))
                .addGroup(layout.createSequentialGroup().addComponent(lblUpperLimit, lblSize, lblSize, lblSize).addComponent(txtUpperLimit, size, size, size));
        // Right-column labels are fixed at 35 pixels high so they line up with the toggles and row
        // panels next to them.
        int vSize = 35;
        vGroup
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblIsReducedPrice, vSize, vSize, vSize).addComponent(btnIsReducedPrice, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblIsInventory, vSize, vSize, vSize).addComponent(btnIsInventory, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblPackageNature, vSize, vSize, vSize).addComponent(btnPackageNature, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblStatus, vSize, vSize, vSize).addComponent(btnStatus, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblPreinstall, vSize, vSize, vSize).addComponent(btnPreinstall, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblIntegralCash, vSize, vSize, vSize).addComponent(btnIntegralCash, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblIsIntegral, vSize, vSize, vSize).addComponent(btnIsIntegral, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblIntegral, vSize, vSize, vSize).addComponent(panelIntegral, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblCommissionRate, vSize, vSize, vSize).addComponent(panelCommissionRate, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblShelfLife, vSize, vSize, vSize).addComponent(panelShelfLife, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblTaxRate, vSize, vSize, vSize).addComponent(panelTaxRate, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblLowerLimit, vSize, vSize, vSize).addComponent(txtLowerLimit, size, size, size))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(lblUpperLimit, vSize, vSize, vSize).addComponent(txtUpperLimit, size, size, size));
        // The two columns sit side by side inside a scroll pane that only scrolls vertically, 40
        // pixels per unit.
        otherPanel = new JPanel();
        layout = new GroupLayout(otherPanel);
        otherPanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(leftPanel)
                        .addComponent(rightPanel)
        );
        layout.setAutoCreateGaps(true);
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(leftPanel)
                        .addComponent(rightPanel)
        );
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(otherPanel);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(40);
        return scrollPane;
    }

    /**
     * The name set here is the Commodity property that the reflection helpers read and write.
     */
    private JToggleButton createToggleButton(String name) {
        JToggleButton toggleButton = new JToggleButton();
        toggleButton.setName(name);
        return toggleButton;
    }

    private JDataTable<MaterialDto> initMaterialTable() {
        // Material table columns are barcode, name, unit, quantity and an empty operation column
        // drawn as a delete button. mouseListener treats a click in the last column as a delete.
        JDataTable<MaterialDto> table = new JDataTable<MaterialDto>() {
            @Override
            protected List<MaterialDto> getData(Map<String, Object> params) {
                return materialList;
            }

            // The renderer returns one of two prebuilt panels according to selection state. The
            // button inside is only drawn, and the click is detected by mouseListener.
            private TableCellRenderer tableCellRenderer = new TableCellRenderer() {
                JPanel unselectedPanel = initJpanel(false);
                JPanel selectedPanel = initJpanel(true);

                private JPanel initJpanel(boolean isSelected) {
                    JButton button = new JButton(delete);
                    button.setForeground(Color.WHITE);
                    button.setName("delete");
                    button.setBackground(ColorConfig.COMMON_ORANGE);
                    JPanel panel = new JPanel();
                    panel.setBackground(isSelected ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
                    panel.add(button);
                    return panel;
                }

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    return isSelected ? selectedPanel : unselectedPanel;
                }
            };

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // Only the last column uses the delete renderer; the other columns use the default
                // rendering.
                if (column == getColumnCount() - 1) {
                    return tableCellRenderer;
                }
                return super.getCellRenderer(row, column);
            }

            @Override
            protected String[] getRowData(MaterialDto commodity) {
                return new String[]{
                        commodity.getBarCode(),
                        commodity.getName(),
                        commodity.getPackingUnit(),
                        Utils.formatNumber(commodity.getQuantity()),
                        ""
                };
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        packageBarCode,
                        materialName,
                        packingUnit,
                        quantity,
                        operation
                };
            }
        };
        table.addMouseListener(mouseListener);
        return table;
    }

    /**
     * 商品包装规格表格
     */
    class PackageTable extends JDataTable<Commodity> {

        /**
         * Package spec table. Column 0 is the delete button column, and the other columns map
         * one-to-one onto Commodity fields in the order handled by setValueAt.
         */
        public PackageTable() {
            showHorizontalScrollBar();
        }

        @Override
        protected List<Commodity> getData(Map<String, Object> params) {
            return packageCommodityList;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Column 0 is never editable. For a shop-level copy, columns 1–4 (barcode, unit,
            // standard, quantity) are locked as well, so only prices can change.
            if (column == 0) {
                return false;
            }
            if (isShop() && column < 5) {
                return false;
            }
            return true;
        }

        private TableCellRenderer tableCellRenderer = new TableCellRenderer() {
            JPanel unselectedPanel = initJpanel(false);
            JPanel selectedPanel = initJpanel(true);

            private JPanel initJpanel(boolean isSelected) {
                JButton button = new JButton(delete);
                button.setForeground(Color.WHITE);
                button.setName("delete");
                button.setBackground(ColorConfig.COMMON_ORANGE);
                JPanel panel = new JPanel();
                panel.setBackground(isSelected ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
                panel.add(button);
                return panel;
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                return isSelected ? selectedPanel : unselectedPanel;
            }
        };

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 0) {
                return tableCellRenderer;
            }
            return super.getCellRenderer(row, column);
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // Writes the edit straight into the spec object in packageCommodityList before
            // updating the model, so saveCommodity sees it without any extra step. Price columns
            // are parsed with Utils.parseBigDecimal.
            Commodity commodity = packageCommodityList.get(row);
            switch (column) {
                case 1:
                    commodity.setBarCode(aValue.toString());
                    break;
                case 2:
                    commodity.setPackingUnit(aValue.toString());
                    break;
                case 3:
                    commodity.setStandard(aValue.toString());
                    break;
                case 4:
                    commodity.setPackageQuantity(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 5:
                    commodity.setRetailPrice(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 6:
                    commodity.setPurchasingPrice(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 7:
                    commodity.setMemberPrice(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 8:
                    commodity.setCombinationPrice(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 9:
                    commodity.setMemberPrice2(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 10:
                    commodity.setMemberPrice3(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 11:
                    commodity.setMemberPrice4(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 12:
                    commodity.setCombinationPrice2(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 13:
                    commodity.setCombinationPrice3(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 14:
                    commodity.setCombinationPrice4(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 15:
                    commodity.setDeliveryPrice(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 16:
                    commodity.setDeliveryPrice2(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 17:
                    commodity.setDeliveryPrice3(Utils.parseBigDecimal(aValue.toString()));
                    break;
                case 18:
                    commodity.setDeliveryPrice4(Utils.parseBigDecimal(aValue.toString()));
                    break;
            }
            // The view indices are converted to model indices so the displayed text stays correct
            // if columns are reordered or rows sorted.
            getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
        }

        @Override
        protected String[] getRowData(Commodity commodity) {
            // A franchise merchant gets 15 columns without the four delivery prices; others get
            // 19. getColumnWidth and getColumnNames follow the same split so the arrays line up,
            // and setValueAt's columns 1–14 mean the same in both layouts.
            if (Utils.greaterZero(Session.currentSession().getMerchantParentId())) {
                return new String[]{
                        "",
                        commodity.getBarCode(),
                        commodity.getPackingUnit(),
                        commodity.getStandard(),
                        Utils.formatNumber(commodity.getPackageQuantity()),
                        Utils.formatMoney(commodity.getRetailPrice()),
                        Utils.formatMoney(commodity.getPurchasingPrice()),
                        Utils.formatMoney(commodity.getMemberPrice()),
                        Utils.formatMoney(commodity.getCombinationPrice()),
                        Utils.formatMoney(commodity.getMemberPrice2()),
                        Utils.formatMoney(commodity.getMemberPrice3()),
                        Utils.formatMoney(commodity.getMemberPrice4()),
                        Utils.formatMoney(commodity.getCombinationPrice2()),
                        Utils.formatMoney(commodity.getCombinationPrice3()),
                        Utils.formatMoney(commodity.getCombinationPrice4())
                };
            }
            return new String[]{
                    "",
                    commodity.getBarCode(),
                    commodity.getPackingUnit(),
                    commodity.getStandard(),
                    Utils.formatNumber(commodity.getPackageQuantity()),
                    Utils.formatMoney(commodity.getRetailPrice()),
                    Utils.formatMoney(commodity.getPurchasingPrice()),
                    Utils.formatMoney(commodity.getMemberPrice()),
                    Utils.formatMoney(commodity.getCombinationPrice()),
                    Utils.formatMoney(commodity.getMemberPrice2()),
                    Utils.formatMoney(commodity.getMemberPrice3()),
                    Utils.formatMoney(commodity.getMemberPrice4()),
                    Utils.formatMoney(commodity.getCombinationPrice2()),
                    Utils.formatMoney(commodity.getCombinationPrice3()),
                    Utils.formatMoney(commodity.getCombinationPrice4()),
                    Utils.formatMoney(commodity.getDeliveryPrice()),
                    Utils.formatMoney(commodity.getDeliveryPrice2()),
                    Utils.formatMoney(commodity.getDeliveryPrice3()),
                    Utils.formatMoney(commodity.getDeliveryPrice4())
            };
        }

        @Override
        protected int[] getColumnWidth() {
            // The width arrays have 15 and 19 entries, matching the two column layouts above.
            if (Utils.greaterZero(Session.currentSession().getMerchantParentId())) {
                return new int[]{90, 130, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
            }
            return new int[]{90, 130, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
        }

        @Override
        protected String[] getColumnNames() {
            if (Utils.greaterZero(Session.currentSession().getMerchantParentId())) {
                return new String[]{
                        operation,
                        packageBarCode,
                        packingUnit,
                        standard,
                        packageQuantity,
                        retailPrice,
                        purchasingPrice,
                        memberPrice,
                        wholesalePrice,
                        memberPrice2,
                        memberPrice3,
                        memberPrice4,
                        wholesalePrice2,
                        wholesalePrice3,
                        wholesalePrice4
                };
            }
            return new String[]{
                    operation,
                    packageBarCode,
                    packingUnit,
                    standard,
                    packageQuantity,
                    retailPrice,
                    purchasingPrice,
                    memberPrice,
                    wholesalePrice,
                    memberPrice2,
                    memberPrice3,
                    memberPrice4,
                    wholesalePrice2,
                    wholesalePrice3,
                    wholesalePrice4,
                    deliveryPrice,
                    deliveryPrice2,
                    deliveryPrice3,
                    deliveryPrice4
            };
        }
    }

    /**
     * Wraps PackageTable and attaches the shared mouseListener for cell editing and delete clicks.
     */
    private JDataTable<Commodity> initPackageTable() {
        JDataTable<Commodity> table = new PackageTable();
        table.addMouseListener(mouseListener);
        return table;
    }

    private JDataTable<String> initAuxiliaryBarcodeTable() {
        // Auxiliary barcode table: column 0 is the delete button, column 1 holds the editable
        // barcode, and column 2 is an empty filler.
        JDataTable<String> table = new JDataTable<String>() {
            @Override
            protected List<String> getData(Map<String, Object> params) {
                return auxiliaryBarcodeList;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the barcode column accepts edits.
                if (column == 1) {
                    return true;
                }
                return false;
            }

            private TableCellRenderer tableCellRenderer = new TableCellRenderer() {
                JPanel unselectedPanel = initJpanel(false);
                JPanel selectedPanel = initJpanel(true);

                private JPanel initJpanel(boolean isSelected) {
                    JButton button = new JButton(delete);
                    button.setForeground(Color.WHITE);
                    button.setName("delete");
                    button.setBackground(ColorConfig.COMMON_ORANGE);
                    JPanel panel = new JPanel();
                    panel.setBackground(isSelected ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
                    panel.add(button);
                    return panel;
                }

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    return isSelected ? selectedPanel : unselectedPanel;
                }
            };

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                if (column == 0) {
                    return tableCellRenderer;
                }
                return super.getCellRenderer(row, column);
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                switch (column) {
                    case 1:
                        // An edit replaces the string at that index of auxiliaryBarcodeList, which
                        // saveCommodity later joins with commas.
                        auxiliaryBarcodeList.set(row, String.valueOf(aValue));
                        break;
                }
                getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
            }

            @Override
            protected String[] getRowData(String barcode) {
                return new String[]{
                        "",
                        barcode,
                        ""
                };
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{100, 200, 200};
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        operation,
                        auxiliaryBarcode,
                        ""
                };
            }
        };
        table.addMouseListener(mouseListener);
        return table;
    }

    /**
     * Selects one row and scrolls its first cell into view. The two helpers below do the same for
     * their own tables.
     */
    private void setPackageTableSeletedRow(int rowIndex) {
        packageTable.setRowSelectionInterval(rowIndex, rowIndex);
        packageTable.scrollRectToVisible(packageTable.getCellRect(rowIndex, 0, true));
    }

    private void setAuxiliaryBarcodeTableSeletedRow(int rowIndex) {
        auxiliaryBarcodeTable.setRowSelectionInterval(rowIndex, rowIndex);
        auxiliaryBarcodeTable.scrollRectToVisible(auxiliaryBarcodeTable.getCellRect(rowIndex, 0, true));
    }

    private void setMaterialSeletedRow(int rowIndex) {
        materialTable.setRowSelectionInterval(rowIndex, rowIndex);
        materialTable.scrollRectToVisible(materialTable.getCellRect(rowIndex, 0, true));
    }

    /**
     * 让数据表单元可编辑
     *
     * @param rowIndex
     * @param columnIndex
     */
    private void setEditting(int rowIndex, int columnIndex) {
        // Starts editing a package table cell. A shop copy may edit only the price columns, index
        // 5 and up. Out-of-range cells are ignored, as is any call while a tab other than the
        // package tab is showing.
        if (isShop() && columnIndex < 5) {
            return;
        }
        // Guards the row and column bounds so callers can pass getSelectedRow() results of -1
        // safely.
        if (rowIndex < 0 || rowIndex >= packageTable.getRowCount() || columnIndex < 0 || columnIndex >= packageTable.getColumnCount()) {
            return;
        }
        if (contentPanel.getSelectedIndex() == 1) {
            packageTable.removeEditor();
            setPackageTableSeletedRow(rowIndex);
            boolean result = packageTable.editCellAt(rowIndex, columnIndex);
            // After editCellAt, the view scrolls two columns further right so the following fields
            // are visible, clamped to the last column. For example, column 1 scrolls to column 3,
            // and column 18 of 19 scrolls to column 18.
            int viewIndex = columnIndex + 2;
            if (viewIndex >= packageTable.getColumnCount()) {
                viewIndex = packageTable.getColumnCount() - 1;
            }
            packageTable.scrollRectToVisible(packageTable.getCellRect(rowIndex, viewIndex, true));
            // Focus and select-all are posted with invokeLater so they run after the current
            // event. Selecting all lets typed input replace the old value.
            SwingUtilities.invokeLater(() -> {
                if (packageTable.getCellEditor() instanceof DefaultCellEditor) {
                    Component component = ((DefaultCellEditor) packageTable.getCellEditor()).getComponent();
                    if (component instanceof JTextField) {
                        component.requestFocus();
                        ((JTextField) component).selectAll();
                    }
                }
            });
        }
    }

    /**
     * 辅助条码让数据表单元可编辑
     *
     * @param rowIndex
     * @param columnIndex
     */
    private void setAuxiliaryBarcodeEditing(int rowIndex, int columnIndex) {
        // Works like setEditting for the auxiliary barcode tab (index 3), except that a shop copy
        // cannot edit any column here.
        if (isShop()) {
            return;
        }
        if (rowIndex < 0 || rowIndex >= auxiliaryBarcodeTable.getRowCount() || columnIndex < 0 || columnIndex >= auxiliaryBarcodeTable.getColumnCount()) {
            return;
        }
        if (contentPanel.getSelectedIndex() == 3) {
            auxiliaryBarcodeTable.removeEditor();
            setAuxiliaryBarcodeTableSeletedRow(rowIndex);
            boolean result = auxiliaryBarcodeTable.editCellAt(rowIndex, columnIndex);
            SwingUtilities.invokeLater(() -> {
                if (auxiliaryBarcodeTable.getCellEditor() instanceof DefaultCellEditor) {
                    Component component = ((DefaultCellEditor) auxiliaryBarcodeTable.getCellEditor()).getComponent();
                    if (component instanceof JTextField) {
                        component.requestFocus();
                        ((JTextField) component).selectAll();
                    }
                }
            });
        }
    }

    @Override
    protected Component contentPanel() {
        // The tab order fixes the indices used elsewhere: 0 basic, 1 package units, 2 materials, 3
        // auxiliary barcodes, 4 extension. doAction, mouseListener, setEditting and the Tab hotkey
        // depend on these positions.
        contentPanel = new JTabbedPane(JTabbedPane.TOP);
        contentPanel.setUI(new CustomTabbedPaneUI());
        contentPanel.setForeground(Color.GREEN);
        contentPanel.addTab(basicTitle, initBasicPanel());
        contentPanel.addTab(packageUnitTitle, initPackageUnitPanel());
        contentPanel.addTab(materialTitle, initMaterialPanel());
        contentPanel.addTab(auxiliaryBarcode, initAuxiliaryBarcodePanel());
        contentPanel.addTab(otherTitle, initOtherPanel());
        contentPanel.setPreferredSize(new Dimension(640, 460));
        contentPanel.setFocusable(false);
        return contentPanel;
    }

    /**
     * Each row builder puts a label and a field into a right-aligned row, adds the row to the
     * given container and returns it. The field is seeded from commodity, so initCommodity must
     * already have run.
     */
    private JPanel initRetailPrice(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(retailPrice, true));
        txtRetailPrice = createTextField(Utils.formatMoney(commodity.getRetailPrice()), "retailPrice");
        txtRetailPrice.setEditable(isEditable());
        panel.add(txtRetailPrice);
        contentPanel.add(panel);
        return panel;
    }

    /**
     * The first classify comes from the commodity, or from the classify given to loadDialog when
     * the commodity has none. The F7 button opens the add-classify dialog.
     */
    private JPanel initCommodityClassifyId1(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(commodityClassifyId1, true));
        Long value = commodity.getCommodityClassifyId1();
        if (value == null && commodityClassify1 != null) {
            value = commodityClassify1.getId();
        }
        cbxCommodityClassifyId1 = createCommodityClassifyId1(value);
        cbxCommodityClassifyId1.setEnabled(isEditable());
        panel.add(cbxCommodityClassifyId1);
        panel.add(createAddButton("classifyId1", "F7", KeyEvent.VK_F7));
        contentPanel.add(panel);
        return panel;
    }

    /**
     * 添加供应商, 品类等按钮
     *
     * @param cmd
     * @param text
     * @param keyCode
     * @return
     */
    private JButton createAddButton(String cmd, String text, int keyCode) {
        // Builds the small add button. addAction dispatches it by cmd name, and the function key
        // is bound to it through HotKeyConfig.
        JButton button = new JConfirmButton(text);
        button.setFont(FontConfig.basicFont);
        button.addActionListener(addAction);
        button.setName(cmd);
        HotKeyConfig.bindHotKey(button, keyCode, 0);
        button.setPreferredSize(new Dimension(50, 35));
        return button;
    }

    private JPanel initPurchasingPrice(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(purchasingPrice, false));
        txtPurchasingPrice = createTextField(Utils.formatMoney(commodity.getPurchasingPrice()), "purchasingPrice");
        txtPurchasingPrice.setEditable(isEditable());
        panel.add(txtPurchasingPrice);
        contentPanel.add(panel);
        return panel;
    }

    private JPanel initMemberPrice(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(memberPrice, false));
        txtMemberPrice = createTextField(Utils.formatMoney(commodity.getMemberPrice()), "memberPrice");
        txtMemberPrice.setEditable(isEditable());
        panel.add(txtMemberPrice);
        contentPanel.add(panel);
        return panel;
    }

    private JPanel initWholesalePrice(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(wholesalePrice, false));
        txtCombinationPrice = createTextField(Utils.formatMoney(commodity.getCombinationPrice()), "combinationPrice");
        txtCombinationPrice.setEditable(isEditable());
        panel.add(txtCombinationPrice);
        contentPanel.add(panel);
        return panel;
    }

    private JPanel initPeelWeight(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(peelWeight, false));
        txtPeelWeight = createTextField(Utils.formatMoney(commodity.getPeelWeight()), "peelWeight");
        // Peel weight starts editable only when editing an existing commodity of nature 2. After
        // that, the nature combo's action listener controls it.
        if (!isAdd && Utils.TWO.equals(commodity.getCommodityNature())) {
            txtPeelWeight.setEditable(isEditable());
        } else {
            txtPeelWeight.setEditable(false);
        }
        panel.add(txtPeelWeight);
        contentPanel.add(panel);
        return panel;
    }

    /**
     * The second classify works like the first but is optional, and its F8 button adds a child of
     * the currently chosen first classify.
     */
    private JPanel initCommodityClassifyId2(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(commodityClassifyId2, false));
        Long value = commodity.getCommodityClassifyId2();
        if (value == null && commodityClassify2 != null) {
            value = commodityClassify2.getId();
        }
        cbxCommodityClassifyId2 = createCommodityClassifyId2(value);
        cbxCommodityClassifyId2.setEnabled(isEditable());
        panel.add(cbxCommodityClassifyId2);
        panel.add(createAddButton("classifyId2", "F8", KeyEvent.VK_F8));
        contentPanel.add(panel);
        return panel;
    }

    /**
     * The pinyin field is read-only unless the commodity uses custom pinyin, in which case the
     * toggle starts on. bindListener keeps the field's editability tied to the toggle.
     */
    private JPanel initSpell(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(spell, false));
        txtSpell = createTextField(commodity.getSpell(), "spell");
        txtSpell.setEditable(false);
        txtSpell.setFocusable(false);
        txtSpell.setPreferredSize(new Dimension(145, 35));
        btnSpell = new JToggleButton();
        btnSpell.setPreferredSize(new Dimension(50, 28));
        if (Boolean.TRUE.equals(commodity.getCustomPinyin())) {
            btnSpell.setStatus(true);
            txtSpell.setEditable(true);
            txtSpell.setFocusable(true);
        }
        panel.add(txtSpell);
        panel.add(btnSpell);
        contentPanel.add(panel);
        return panel;
    }

    /**
     * Shows the stored opening inventory when it is positive, otherwise 0. pack later allows
     * editing only for a commodity without a positive id.
     */
    private JPanel initOpeningInventory(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(openingInventory, false));
        txtOpeningInventory = createTextField(
                String.valueOf(Utils.greaterZero(commodity.getOpeningInventory()) ? commodity.getOpeningInventory() : 0),
                "openingInventory");
        txtOpeningInventory.setEditable(isEditable());
        panel.add(txtOpeningInventory);
        contentPanel.add(panel);
        return panel;
    }

    /**
     * The unit combo lists the unit dictionary and is editable, so a new unit can be typed;
     * saveCommodity reads the editor text. Its component name is the name label text, which is not
     * in the shop edit set, so pack disables it for shops.
     */
    private JPanel initUnit(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(packingUnit, false));

        List<String> searchDict = CommoditySynchronizd.searchDict(Utils.ZERO);
        String[] units = searchDict.toArray(new String[searchDict.size()]);
        txtUnit = new JComboBox<>(units);
        txtUnit.setEditable(true);
        txtUnit.setUI(new CustomComboBoxUI());
        txtUnit.setOpaque(true);
        txtUnit.setBackground(Color.WHITE);
        txtUnit.setMaximumRowCount(10);
        txtUnit.setFont(font);
        txtUnit.setName(name);
        txtUnit.setPreferredSize(new Dimension(200, 35));
        txtUnit.setBorder(App.Swing.TEXT_BORDER);
        txtUnit.setSelectedItem(commodity.getPackingUnit());
        txtUnit.setEditable(isEditable());
        panel.add(txtUnit);
        contentPanel.add(panel);
        return panel;
    }

    /**
     * Each released key regenerates the pinyin through keyListener. Leaving the field searches for
     * same-named commodities online.
     */
    private JPanel initName(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(name, true));
        txtName = createTextField(commodity.getName(), "name");
        txtName.setEditable(isEditable());
        txtName.addKeyListener(keyListener);
        txtName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                checkCommodityName();
            }
        });
        panel.add(txtName);
        contentPanel.add(panel);
        return panel;
    }

    /**
     * Opens the add-supplier dialog and saves the supplier locally. On success the new name is
     * appended, selected and stored in companyMap, and the callback returns true. Otherwise a
     * failure message is shown and it returns false.
     */
    private void doAddCompanyAciton() {
        AddCompanyDialog.loadDialog(this, 0, (companyInfo -> {
            ServiceResult<CompanyInfo> result = GetSqlite.getInstance().getCompanyInfoService().addCompanyInfo(companyInfo);
            if (result.isSuccess()) {
                companyInfo = result.getResult();
                try {
                    // 设置显示成最后一个
                    cbxCompany.addItem(companyInfo.getCompanyName());
                    cbxCompany.setSelectedIndex(cbxCompany.getItemCount() - 1);
                    companyMap.put(companyInfo.getCompanyName(), companyInfo.getId());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MessageDialog.show(MessageConstant.MSG_COMPANY_INFO_FAILURE);
            return false;
        }));
    }

    private ActionListener addAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JButton btn = (JButton) e.getSource();
            switch (btn.getName()) {
                case "classifyId1":
                    // Adds a first-level classify remotely, registers it with SalesPanel, then
                    // appends and selects it as an option whose value is its id string. A failure
                    // shows the service message and returns false.
                    AddCommodityClassifyDialog.loadClassify1Dialog(classify -> {
                        ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
                        if (result.isSuccess()) {
                            // 保存加的品类
                            SalesPanel.addNewCommodityClassify(result.getResult());
                            classify = result.getResult();
                            try {
                                addJOption(cbxCommodityClassifyId1, classify.getName(), classify.getId().toString());
                                return true;
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                        MessageDialog.show(result.getMsg());
                        return false;
                    });
                    break;
                case "classifyId2":
                    // If the first classify cannot be parsed, the new second-level classify gets
                    // parent id 0.
                    Long classifyId1 = 0L;
                    try {
                        classifyId1 = Long.parseLong(cbxCommodityClassifyId1.getSelectItemStringValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AddCommodityClassifyDialog.loadClassify2Dialog(classifyId1, classify -> {
                        ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
                        if (result.isSuccess()) {
                            classify = result.getResult();
                            try {
                                // Both combos are selected by the ids' string form: the parent
                                // first, then the new classify.
                                cbxCommodityClassifyId1.setSelectedItem(classify.getParentLevel().toString());
                                cbxCommodityClassifyId2.setSelectedItem(classify.getId().toString());
                                return true;
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                        MessageDialog.show(result.getMsg());
                        return false;
                    });
                    break;
                case "company":
                    doAddCompanyAciton();
                    break;
            }
        }

    };

    /**
     * Appends an option with the given text and value and selects it as the last item.
     */
    private void addJOption(com.hd.supermarket.swing.JComboBox comboBox, String text, String value) {
        JOption option = new JOption();
        option.setText(text);
        option.setValue(value);
        comboBox.addItem(option);
        comboBox.setSelectedIndex(comboBox.getItemCount() - 1);
    }

    private MouseListener mouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            // Pressing on any column but the delete column (index 0) of the package or barcode
            // table starts editing that cell through the matching editing helper.
            if (contentPanel.getSelectedIndex() == 1) {
                int columnIndex = packageTable.getSelectedColumn();
                if (columnIndex > 0) {
                    setEditting(packageTable.getSelectedRow(), columnIndex);
                }
            }
            if (contentPanel.getSelectedIndex() == 3) {
                int columnIndex = auxiliaryBarcodeTable.getSelectedColumn();
                if (columnIndex > 0) {
                    setAuxiliaryBarcodeEditing(auxiliaryBarcodeTable.getSelectedRow(), columnIndex);
                }
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // A click on the delete column (index 0 for packages and barcodes, the last index for
            // materials) runs doAction("delete") on the row that the same click just selected.
            if (contentPanel.getSelectedIndex() == 1) {
                int rowIndex = packageTable.getSelectedRow();
                int columnIndex = packageTable.getSelectedColumn();
                if (columnIndex == 0) {
                    doAction("delete");
                }
            }
            if (contentPanel.getSelectedIndex() == 2) {
                int rowIndex = materialTable.getSelectedRow();
                int columnIndex = materialTable.getSelectedColumn();
                if (columnIndex == materialTable.getColumnCount() - 1) {
                    doAction("delete");
                }
            }
            if (contentPanel.getSelectedIndex() == 3) {
                int rowIndex = auxiliaryBarcodeTable.getSelectedRow();
                int columnIndex = auxiliaryBarcodeTable.getSelectedColumn();
                if (columnIndex == 0) {
                    doAction("delete");
                }
            }
        }
    };

    /**
     * Handles keys released in the name field. It regenerates the pinyin short code from the
     * trimmed name, then moves focus to the retail price on Enter.
     */
    private KeyListener keyListener = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {
            JComponent component = (JComponent) e.getSource();
            switch (component.getName()) {
                case "name":
                    // With custom pinyin on, the handler returns early, so Enter in the name field
                    // does not move focus to the retail price.
                    if (btnSpell.isON()) {
                        return;
                    }
                    txtSpell.setText(Utils.getPinYinHeadChar(txtName.getText().trim()));
                    break;
            }
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                txtRetailPrice.requestFocusInWindow();
            }
        }
    };

    private JPanel initCommodityNature(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(commodityNature, false));
        cbxCommodityNature = createCommodityNature(commodity.getCommodityNatureIntValue());
        cbxCommodityNature.setPreferredSize(new Dimension(200, 35));
        cbxCommodityNature.setEnabled(isEditable());
        cbxCommodityNature.setName("commodityNature");
        // Index 1 is nature 2 under pack's index = nature − 1 mapping. Only that nature can enter
        // a peel weight, and any other choice locks the field.
        cbxCommodityNature.addActionListener((e) -> {
            int selectedIndex = cbxCommodityNature.getSelectedIndex();
            if (selectedIndex == 1) {
                txtPeelWeight.setEditable(true);
            } else {
                txtPeelWeight.setEditable(false);
            }
        });
        panel.add(cbxCommodityNature);
        contentPanel.add(panel);
        // This PLU row is shown only for weighed or counted commodities, and initPluCode replaces
        // it right afterwards.
        panelPluCode = createPanel();
        panelPluCode.add(createLable(pluCode, false));
        txtPluCode = createTextField(Utils.greaterZero(commodity.getPluCode()) ? commodity.getPluCode().toString() : "0", "pluCode");
        txtPluCode.setEditable(isEditable());
        panelPluCode.add(txtPluCode);
        panelPluCode.setVisible(commodity.isWeighOrCountCommodity());
        contentPanel.add(panelPluCode);
        return panel;
    }

    private JPanel initPluCode(JPanel contentPanel) {
        // Builds the PLU row without adding it to the container. initBasicPanel places the
        // returned panel itself.
        panelPluCode = createPanel();
        panelPluCode.add(createLable(pluCode, false));
        txtPluCode = createTextField(Utils.greaterZero(commodity.getPluCode()) ? commodity.getPluCode().toString() : "0", "pluCode");
        txtPluCode.setEditable(isEditable());
        panelPluCode.add(txtPluCode);
        panelPluCode.setVisible(commodity.isWeighOrCountCommodity());
        return panelPluCode;
    }

    /**
     * 编辑时过滤掉当前商品自身
     *
     * @param list
     * @return
     */
    private List<Commodity> checkResult(List<Commodity> list) {
        // Removes the commodity being edited from search results, whether a result matches its id
        // or is a copy whose merchantCommodityId is that id. For a new commodity the list passes
        // through unchanged.
        if (Utils.isEmpty(list)) {
            return list;
        }
        if (this.commodity == null) {
            return list;
        }
        if (!Utils.greaterZero(this.commodity.getId())) {
            return list;
        }
        return list.stream().filter(c -> !this.commodity.getId().equals(c.getId()) && !this.commodity.getId().equals(c.getMerchantCommodityId())).collect(Collectors.toList());
    }

    private void checkBarCode() {
        // Runs when the barcode field loses focus. It looks up the typed barcode locally first and
        // remotely second, offering existing commodities or prefilling from a remote template.
        String barcode = txtBarCode.getText();
        if (barcode != null) {
            // 输入条码检查本地
            ServiceResult<List<Commodity>> result = GetSqlite.getInstance().getCommodityService().searchByBarCode(barcode.trim());
            // A successful local search ends the check whether or not anything besides the current
            // commodity matched. The remote lookup runs only when the local search fails and no
            // name has been typed yet.
            if (result.isSuccess()) {
                List<Commodity> list = checkResult(result.getResult());
                if (Utils.isNotEmpty(list)) {
                    showCommodity(result.getResult());
                }
                return;
            } else if (Utils.isEmpty(txtName.getText())) {
                // 输入条码检查远程
                ServiceResult<Commodity> remoteResult = GetSqlite.getInstance().getCommodityService().searchRemote(barcode);
                if (remoteResult.isSuccess()) {
                    Commodity remoteCommodity = remoteResult.getResult();
                    // A remote result with a positive id is an existing commodity and is offered
                    // for selection. Otherwise it is treated as template data that prefills the
                    // name, pinyin, image, unit and origin, and focus moves to the retail price.
                    if (remoteCommodity.getId() != null && remoteCommodity.getId() > 0L) {
                        List<Commodity> list = new ArrayList<>();
                        list.add(remoteCommodity);
                        list = checkResult(list);
                        if (Utils.isNotEmpty(list)) {
                            showCommodity(list);
                        }
                        return;
                    }
                    txtName.setText(remoteCommodity.getName());
                    // Pinyin taken from the template is kept as custom pinyin by switching the
                    // toggle on, so later typing in the name does not overwrite it.
                    if (Utils.isNotEmpty(remoteCommodity.getSpell())) {
                        txtSpell.setText(remoteCommodity.getSpell());
                        txtSpell.setEditable(true);
                        txtSpell.setFocusable(true);
                        btnSpell.setStatus(true);
                    } else {
                        txtSpell.setText(Utils.getPinYinHeadChar(txtName.getText().trim()));
                    }
                    if (Utils.isNotEmpty(remoteCommodity.getImage())) {
                        commodity.setImage(remoteCommodity.getImage());
                    } else {
                        commodity.setImage(null);
                    }
                    if (Utils.isNotEmpty(remoteCommodity.getPackingUnit())) {
                        txtUnit.setSelectedItem(remoteCommodity.getPackingUnit());
                    }
                    if (Utils.isNotEmpty(remoteCommodity.getPlaceOfOrigin())) {
                        txtPlaceOfOrigin.setText(remoteCommodity.getPlaceOfOrigin());
                    }
                    // 条码获取信息焦点跳到零售价输入框
                    SwingUtilities.invokeLater(() -> {
                        txtRetailPrice.requestFocusInWindow();
                    });
                    return;
                }
                // When the remote lookup fails, focus moves to the name field so the item can be
                // described by hand.
                SwingUtilities.invokeLater(() -> {
                    txtName.requestFocusInWindow();
                });
            }
        }
    }

    /**
     * Runs when the name field loses focus. It asks the server for commodities with the same name,
     * excluding the current id, and offers them for selection.
     */
    private void checkCommodityName() {
        String name = txtName.getText();
        if (Utils.isNotEmpty(name)) {
            // 查询有没有同名的商品在线
            JSONObject jsonObject = CommoditySynchronizd.searchByName(name, commodity == null ? null : commodity.getId());
            // A null response only moves focus on to the retail price. A response with code 0 and
            // a non-empty result opens the selection dialog.
            if (jsonObject == null) {
                SwingUtilities.invokeLater(() -> {
                    txtRetailPrice.requestFocusInWindow();
                });
            } else {
                Integer code = jsonObject.getInteger("code");
                JSONArray result = jsonObject.getJSONArray("result");
                if (Utils.ZERO.equals(code) && Utils.isNotEmpty(result)) {
                    showCommodity(JSON.parseArray(JSON.toJSONString(result), Commodity.class));
                }
            }
        }
    }

    /**
     * 显示查询到现有的商品，是否需要添加
     */
    private void showCommodity(List<Commodity> list) {
        // Opens the search dialog in mode 2 with the matches. Choosing an entry hands the first
        // selected commodity to the callback and closes this dialog, and the second callback
        // closes this dialog as well.
        if (SearchCommodityDialog.loadDialog(2, list, selecteList -> {
            callback.confirm(selecteList.get(0));
            this.dispose();
            return true;
        }, () -> {
            this.dispose();
        })) {
        }
    }

    private JPanel initBarCode(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(barcode, true));
        txtBarCode = createTextField(commodity.getBarCode(), "barCode");
        txtBarCode.setEditable(isEditable());
        // The barcode check runs on focus loss rather than on each key, so a half-typed code is
        // never looked up.
        txtBarCode.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                checkBarCode();
            }
        });
        panel.add(txtBarCode);
        contentPanel.add(panel);
        return panel;
    }

    /**
     * Fills in defaults, creating commodity when it is null. With an existing code, focusIndex is
     * 1 (name). Without one, the service's auto code is used, or 10000 if that fails, and
     * focusIndex is 0 (barcode). An existing name changes focusIndex to 2 (retail price).
     */
    void initCommodity() {
        if (commodity == null) {
            commodity = new Commodity();
        }
        this.focusIndex = 1;
        if (commodity.getCode() == null) {
            commodity = commodity == null ? new Commodity() : commodity;
            ServiceResult<Long> result = GetSqlite.getInstance().getCommodityService().autoCode();
            commodity.setCode(result.isSuccess() ? result.getResult() : Long.valueOf(10000L));
            // 编码自动时, 默认输入商品条码
            this.focusIndex = 0;
        }
        if (Utils.isNotEmpty(commodity.getName())) {
            this.focusIndex = 2;
        }
        // The barcode defaults to the code's text, so code 10006 gives barcode "10006". The nature
        // defaults to 1, and the four base prices default to 0.00.
        if (commodity.getBarCode() == null) {
            commodity.setBarCode(commodity.getCode().toString());
        }
        // 商品性质
        if (commodity.getCommodityNatureIntValue() == null) {
            commodity.setCommodityNature(1);
        }
        // 零售价
        if (commodity.getRetailPrice() == null) {
            commodity.setRetailPrice(Utils.parseBigDecimal("0.00"));
        }
        // 进货价
        if (commodity.getPurchasingPrice() == null) {
            commodity.setPurchasingPrice(Utils.parseBigDecimal("0.00"));
        }
        // 会员价
        if (commodity.getMemberPrice() == null) {
            commodity.setMemberPrice(Utils.parseBigDecimal("0.00"));
        }
        // 批发价
        if (commodity.getCombinationPrice() == null) {
            commodity.setCombinationPrice(Utils.parseBigDecimal("0.00"));
        }
    }

    /**
     * 关闭
     */
    @Override
    public void dispose() {
        // ConfirmAddCommodityDialog is notified before the window closes. Every close path,
        // including Escape and the selection dialog, goes through this override.
        ConfirmAddCommodityDialog.setDispose();
        super.dispose();
    }

    /**
     * Supplier row: an editable combo of the companyMap names, with F6 bound to the add-supplier
     * button.
     */
    private JPanel initCompany(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(company, false));

        cbxCompany = createCompany(commodity.getSupplierId());
        cbxCompany.getEditor().getEditorComponent().addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                // Enter narrows the list to the names that contain the typed text. For example,
                // typing "b" with names "ab1" and "cd2" leaves only "ab1". If nothing matches, the
                // full list is restored.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    Object item = cbxCompany.getEditor().getItem();
                    List<String> list = companyMap.keySet().stream().collect(Collectors.toList());
                    if (Objects.nonNull(item)) {
                        List<String> arrayList = new ArrayList<>();
                        for (String name : list) {
                            if (name.contains(item.toString())) {
                                arrayList.add(name);
                            }
                        }
                        if (Utils.isNotEmpty(arrayList)) {
                            cbxCompany.removeAllItems();
                            for (String s : arrayList) {
                                cbxCompany.addItem(s);
                            }
                        } else {
                            cbxCompany.removeAllItems();
                            for (String s : list) {
                                cbxCompany.addItem(s);
                            }
                        }
                    }
                }
            }
        });

        panel.add(cbxCompany);
        panel.add(createAddButton("company", "F6", KeyEvent.VK_F6));
        contentPanel.add(panel);
        cbxCompany.setEnabled(isEditable());
        return panel;
    }

    private JPanel initCode(JPanel contentPanel) {
        JPanel panel = createPanel();
        panel.add(createLable(code, true));
        txtCode = createTextField(commodity.getCode().toString(), "code");
        panel.add(txtCode);
        txtCode.setEditable(isEditable());
        return panel;
    }

    /**
     * The options come from the nature service. A missing or zero nature selects 1.
     */
    private com.hd.supermarket.swing.JComboBox createCommodityNature(Integer value) {
        value = value == null || value == 0 ? 1 : value;
        com.hd.supermarket.swing.JComboBox comboBox = createComboBox(JOption.toJOptionArray(GetSqlite.getInstance().getCommodityNatureService().selectAll()));
        comboBox.setSelectedItem(value);
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Choosing nature 2 or 3 shows the PLU row and, for a new commodity, fetches an
                // automatic barcode and focuses it. Any other nature hides the PLU row.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    int natureNature = Integer.parseInt(comboBox.getSelectItemStringValue());
                    if (natureNature == 2 || natureNature == 3) {
                        if (isAdd) {
                            ServiceResult<String> result = GetSqlite.getInstance().getCommodityService().autoBarCode();
                            if (result.isSuccess()) {
                                txtBarCode.setText(result.getResult());
                                txtBarCode.requestFocusInWindow();
                            }
                        }
                        panelPluCode.setVisible(true);
                    } else {
                        panelPluCode.setVisible(false);
                    }
                }
            }
        });
        return comboBox;
    }

    //所属小类
    private com.hd.supermarket.swing.JComboBox createCommodityClassifyId2(Long value) {
        // Creates an empty combo, fills it with the children of the first classify's current
        // value, then selects the stored second classify by name when it is among them.
        cbxCommodityClassifyId2 = createComboBox(null);
        List<CommodityClassify> commodityClassifies = updateCommodityClassifyId2();
        if (value != null && value > 0L && Utils.isNotEmpty(commodityClassifies)) {
            Optional<CommodityClassify> first = commodityClassifies.stream().filter(commodityClassify1 -> commodityClassify1.getId().compareTo(value) == 0).findFirst();
            if (first.isPresent()) {
                CommodityClassify commodityClassify = first.get();
                cbxCommodityClassifyId2.setSelectedItem(commodityClassify.getName());
            }
        }
        return cbxCommodityClassifyId2;
    }

    /**
     * 根据所属大类更新小类
     */
    private List<CommodityClassify> updateCommodityClassifyId2() {
        // Refills the second classify combo from the first combo's value. When no first classify
        // is chosen, it returns an empty list and leaves the combo as it is.
        String parent = cbxCommodityClassifyId1.getSelectItemStringValue();
        if (Utils.isEmpty(parent)) {
            return new ArrayList<>();
        }
        // The combo is cleared and refilled, and its first child is selected, so the previous
        // second classify is dropped on every parent change.
        List<CommodityClassify> list = GetSqlite.getInstance().getCommodityClassifyService().search(Integer.parseInt(parent));
        cbxCommodityClassifyId2.removeAllItems();
        JOption[] options = JOption.toJOptionArray(list);
        if (options != null) {
            for (JOption option : options) {
                cbxCommodityClassifyId2.addItem(option);
            }
            cbxCommodityClassifyId2.setSelectedIndex(0);
        }
        return list;
    }

    //供应商
    private JComboBox createCompany(Integer value) {
        //初始化供应商列表
        if (Utils.isEmpty(companyMap.keySet())) {
            // companyMap is static, so supplier names are fetched once per run while the map is
            // empty. Duplicate names keep the first id. A failure shows the connection message and
            // leaves the list empty.
            try {
                List<CompanyInfo> list = GetSqlite.getInstance().getCompanyInfoService().selectMerchantCompany(0);
                companyMap = list.stream().collect(Collectors.toMap(CompanyInfo::getCompanyName, CompanyInfo::getId, (r1, r2) -> r1));
            } catch (Exception e) {
                e.printStackTrace();
                MessageDialog.show(MessageConstant.MSG_HTTP_CONNECT_ERROR);
            }
        }

        // The items are the map's keys, so the combo shows names in the map's iteration order.
        Object[] objects = companyMap.keySet().toArray();
        JComboBox comboBox = new JComboBox(objects);
        comboBox.setFont(font);
        comboBox.setPreferredSize(new Dimension(145, 35));
        comboBox.setFocusable(true);
        comboBox.setEditable(Boolean.TRUE);
        comboBox.setOpaque(Boolean.TRUE);
        comboBox.setUI(new CustomComboBoxUI());
        CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
        ui.setArrowButtonFocusable(false);
        if (Utils.isNotEmpty(companyMap.keySet())) {
            comboBox.setSelectedIndex(0);
        }
        // A positive supplier id selects the matching name, overriding the default first entry.
        // When nothing matches, the first entry stays selected.
        if (value != null && value > 0) {
            for (String s : companyMap.keySet()) {
                Long supplierId = companyMap.get(s);
                if (value.longValue() == supplierId.longValue()) {
                    comboBox.setSelectedItem(s);
                    return comboBox;
                }
            }
        }
        return comboBox;
    }

    /**
     * search(-1L) returns the top-level classifies. The first one is preselected, then replaced by
     * the stored id, matched by name, when that id is present.
     */
    private com.hd.supermarket.swing.JComboBox createCommodityClassifyId1(Long value) {
        List<CommodityClassify> list = GetSqlite.getInstance().getCommodityClassifyService().search(-1L);
        com.hd.supermarket.swing.JComboBox comboBox = createComboBox(JOption.toJOptionArray(list));
        if (list.size() > 0) {
            comboBox.setSelectedIndex(0);
        }
        if (value != null && value != 0L) {
            Optional<CommodityClassify> first = list.stream().filter(commodityClassify1 -> commodityClassify1.getId().compareTo(value) == 0).findFirst();
            if (first.isPresent()) {
                CommodityClassify commodityClassify = first.get();
                comboBox.setSelectedItem(commodityClassify.getName());
            }
        }
        return comboBox;
    }

    private com.hd.supermarket.swing.JComboBox createComboBox(JOption[] options) {
        com.hd.supermarket.swing.JComboBox comboBox = new com.hd.supermarket.swing.JComboBox(options);
        comboBox.setFont(font);
        comboBox.setPreferredSize(new Dimension(145, 35));
        comboBox.setFocusable(true);
        // Assumes the custom combo installs CustomComboBoxUI; the cast fails for any other UI.
        CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
        ui.setArrowButtonFocusable(false);
        return comboBox;
    }

    private JLabel createLable(String txt, boolean isRequired) {
        return createLable(txt, isRequired, JLabel.RIGHT);
    }

    /**
     * A required field gets a leading "*" and a blue label. All labels are kept out of focus
     * traversal.
     */
    private JLabel createLable(String txt, boolean isRequired, int align) {
        JLabel label = new JLabel();
        label.setFocusTraversalKeysEnabled(false);
        label.setFocusable(false);
        if (isRequired) {
            txt = "*" + txt;
            label.setForeground(Color.BLUE);
        }
        label.setFont(font);
        label.setText(txt);
        label.setHorizontalAlignment(align);
        return label;
    }

    /**
     * A fixed 310×45 right-aligned row that every form row in the basic tab uses.
     */
    private JPanel createPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.setRequestFocusEnabled(false);
        panel.setPreferredSize(new Dimension(310, 45));
        panel.setFocusTraversalKeysEnabled(false);
        return panel;
    }

    /**
     * Every text field gets the shared focusListener, so focusing a field selects its whole text.
     */
    private JTextField createTextField(String txt, String name) {
        JTextField textField = new JTextField(txt);
        textField.setFont(font);
        textField.setName(name);
        textField.setPreferredSize(new Dimension(200, 35));
        textField.setBorder(App.Swing.TEXT_BORDER);
        textField.addFocusListener(focusListener);
        return textField;
    }

    /**
     * Selects all text whenever a text field gains focus, so typing replaces the old value.
     */
    private FocusListener focusListener = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
            if (e.getSource() instanceof JTextField) {
                setFoucus((JTextField) e.getSource());
            }
        }
    };

    /**
     * Component names that stay enabled when pack restricts a shop-level commodity. They cover the
     * prices, PLU, limits, flags and peel weight, and each matches a component name set in this
     * dialog.
     */
    private Set<String> getShopEditParamsNameSet() {
        String paramsText = "status,purchasingPrice,retailPrice,memberPrice,memberPrice2,memberPrice3,memberPrice4," +
                "combinationPrice,combinationPrice2,combinationPrice3,combinationPrice4,promotionPrice,pluCode," +
                "deliveryPrice,deliveryPrice2,deliveryPrice3,deliveryPrice4," +
                "upperLimit,lowerLimit,preinstall,isReducedPrice,isInventory,peelWeight";
        return new HashSet<>(Arrays.asList(paramsText.split(",")));
    }

    /**
     * Finishes setup after the base layout. It sets the nature combo, loads the extension tab,
     * restricts shop-level editing, and places the first focus.
     */
    @Override
    public void pack() {
        super.pack();
        if (commodity != null) {
            // The nature combo index is nature − 1, so nature 2 selects index 1. A value of 0 is
            // clamped to index 0.
            int index = commodity.getCommodityNatureIntValue() - 1;
            index = index < 0 ? 0 : index;
            cbxCommodityNature.setSelectedIndex(index);
        }
        initOtherPanelCommodity(commodity);
        // 门店编辑商品只能编辑部分属性
        Set<String> shopEditParamsNameSet = getShopEditParamsNameSet();
        // When commodity has a positive shopId, every non-label component whose name is not in the
        // shop edit set is disabled, on the main tabs and on the extension tab.
        if (Utils.greaterZero(commodity.getShopId())) {
            Common.getAllComponents(contentPanel).forEach(component -> {
                if (component instanceof JLabel) {
                    return;
                }
                if (shopEditParamsNameSet.contains(component.getName())) {
                    return;
                }
                component.setEnabled(false);
            });
            Common.getAllComponents(otherPanel).forEach(component -> {
                if (component instanceof JLabel) {
                    return;
                }
                if (shopEditParamsNameSet.contains(component.getName())) {
                    return;
                }
                component.setEnabled(false);
            });
        }
        //限制编辑期初库存只能是新增商品时
        txtOpeningInventory.setEditable(!Utils.greaterZero(commodity.getId()));
        // Focus follows focusIndex from initCommodity: 1 goes to the name, 2 to the retail price,
        // and anything else to the barcode.
        switch (this.focusIndex) {
            case 1:
                txtName.requestFocusInWindow();
                break;
            case 2:
                txtRetailPrice.requestFocusInWindow();
                break;
            default:
                txtBarCode.requestFocusInWindow();
        }
    }

    /**
     * 从otherPanel取值，更新商品属性
     *
     * @param commodity
     */
    private void updateOtherPanelCommodity(Commodity commodity) {
        // Copies the visible extension components into commodity, converting each text to the type
        // the property already has.
        if (commodity == null) {
            return;
        }
        if (otherPanelComponents == null) {
            otherPanelComponents = Common.getAllComponents(otherPanel).stream().filter(c -> Utils.isNotEmpty(c.getName())).collect(Collectors.toList());
        }
        for (Component component : otherPanelComponents) {
            if (Utils.isEmpty(component.getName())) {
                continue;
            }
            // Hidden components are skipped. This is how only the visible pair of
            // lowerLimit/upperLimit fields is saved.
            if (!component.isVisible()) {
                continue;
            }
            String name = component.getName();
            // Commission unit index 1 writes commissionRate and index 0 writes commissionMoney, so
            // the other one keeps its old value.
            if (name.equals("commissionRate")) {
                Object value = ((JTextField) component).getText();
                if (Utils.greaterZero(cbxCommissionRate.getSelectedIndex())) {
                    commodity.setCommissionRate(Utils.parseBigDecimal(value.toString()));
                } else {
                    commodity.setCommissionMoney(Utils.parseBigDecimal(value.toString()));
                }
            } else if (name.equals("packageNature")) {
                // Combination is stored as 1 when on, unlike the other toggles below.
                commodity.setPackageNature((((JToggleButton) component).isON() ? 1 : 0));
            } else if (component instanceof JTextField) {
                String value = ((JTextField) component).getText();
                value = value == null ? "" : value;
                // A property whose current value is null is skipped, because its type cannot be
                // inferred. Integer and Long properties need whole-number text, and
                // Integer.valueOf or Long.valueOf throws otherwise.
                Object oldValue = Utils.getProperties(commodity, name, null);
                if (oldValue == null) {
                    continue;
                }
                if (oldValue instanceof BigDecimal) {
                    Utils.setProperties(commodity, name, Utils.parseBigDecimal(value));
                } else if (oldValue instanceof String) {
                    Utils.setProperties(commodity, name, value.trim());
                } else if (oldValue instanceof Integer) {
                    Utils.setProperties(commodity, name, Integer.valueOf(value));
                } else if (oldValue instanceof Long) {
                    Utils.setProperties(commodity, name, Long.valueOf(value));
                }
            } else if (component instanceof JToggleButton) {
                // The other toggles are stored inverted: on writes 0 and off writes 1. For
                // example, 允许折扣 on saves isReducedPrice 0.
                Utils.setProperties(commodity, name, (((JToggleButton) component).isON() ? 0 : 1));
            }
        }
    }

    /**
     * Loads commodity into the extension tab using the same name-based reflection as
     * updateOtherPanelCommodity. A null commodity is shown as a blank default object.
     */
    private void initOtherPanelCommodity(Commodity commodity) {
        if (commodity == null) {
            commodity = new Commodity();
            Utils.initObject(commodity, null);
        }
        if (otherPanelComponents == null) {
            otherPanelComponents = Common.getAllComponents(otherPanel).stream().filter(c -> Utils.isNotEmpty(c.getName())).collect(Collectors.toList());
        }
        // A positive isIntegral means points are off under the inverted toggle encoding, so the
        // points-rule row is hidden.
        if (Utils.greaterZero(commodity.getIsIntegral())) {
            lblIntegral.setVisible(false);
            panelIntegral.setVisible(false);
        }
        for (Component component : otherPanelComponents) {
            if (Utils.isEmpty(component.getName())) {
                continue;
            }
            String name = component.getName();
            // A positive commissionRate shows as a percentage (index 1). Otherwise commissionMoney
            // is shown with the money unit (index 0).
            if (name.equals("commissionRate")) {
                if (Utils.greaterZero(commodity.getCommissionRate())) {
                    ((JTextField) component).setText(commodity.getCommissionRate().toString());
                    cbxCommissionRate.setSelectedIndex(1);
                } else {
                    ((JTextField) component).setText(Utils.initValue(commodity.getCommissionMoney()).toString());
                    cbxCommissionRate.setSelectedIndex(0);
                }
            } else if (name.equals("packageNature")) {
                ((JToggleButton) component).setStatus(Utils.greaterZero(commodity.getPackageNature()));
            } else {
                // Toggle state is the inverse of a positive value, matching
                // updateOtherPanelCommodity. For example, isInventory 0 shows as on and 1 as off.
                Object value = Utils.getProperties(commodity, name, null);
                if (value != null) {
                    if (component instanceof JTextField) {
                        ((JTextField) component).setText(value.toString());
                    } else if (component instanceof JToggleButton) {
                        ((JToggleButton) component).setStatus(!Utils.greaterZero((Integer) value));
                    }
                }
            }
        }
    }

    /**
     * Selects the field's whole text from 0 to its length.
     */
    private void setFoucus(JTextField txtField) {
        txtField.setSelectionStart(0);
        txtField.setSelectionEnd(txtField.getText().length());
    }

    /**
     * Wires the pinyin toggle, the classify cascade and the four save buttons after the base class
     * has bound its own listeners.
     */
    @Override
    protected void bindListener() {
        super.bindListener();
        // Turning custom pinyin off regenerates the short code from the current name.
        btnSpell.addChangeListener(e -> {
            txtSpell.setEditable(btnSpell.isON());
            txtSpell.setFocusable(btnSpell.isON());
            if (!btnSpell.isON()) {
                txtSpell.setText(Utils.getPinYinHeadChar(txtName.getText().trim()));
            }
        });
        // Only "comboBoxChanged" actions refresh the second classify list.
        cbxCommodityClassifyId1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("comboBoxChanged")) {
                    updateCommodityClassifyId2();
                }
            }
        });
        // The bottom buttons call doAction by fixed names instead of the component-name routing of
        // actionListener.
        btnSaveAndAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doAction("saveAndAdd");
            }
        });
        btnSaveAndExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doAction("saveAndExit");
            }
        });
        btnSaveAndSync.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doAction("saveAndSync");
            }
        });
        btnConfirm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doAction("saveAndSale");
            }
        });
    }

    /**
     * 绑定快捷键
     */
    @Override
    protected void bindHotKey() {
        // ESC键关闭
        HotKeyConfig.bindHotKey(getRootPane(), e -> {
            // Escape closes the dialog through dispose.
            this.dispose();
        }, KeyEvent.VK_ESCAPE, 0);
        // 回车下一个
        HotKeyConfig.bindHotKey(getRootPane(), e -> {
            // Enter moves focus to the next component after the one that last held focus in this
            // window.
            getMostRecentFocusOwner().transferFocus();
        }, KeyEvent.VK_ENTER, 0);
        // 保存并新增绑定F2
        if (isAddQuickly) {
            // In quick-add mode F1 is save-and-sell, F2 save-and-add and F3 save, and the sync
            // button is hidden.
            HotKeyConfig.bindHotKey(btnSaveAndExit, COMPONENT_NAME + ".btnSaveAndAdd", 4, KeyEvent.VK_F3, 0);
            HotKeyConfig.bindHotKey(btnSaveAndAdd, COMPONENT_NAME + ".btnSaveAndAdd", 4, KeyEvent.VK_F2, 0);
            HotKeyConfig.bindHotKey(btnConfirm, COMPONENT_NAME + ".btnSaveAndAdd", 4, KeyEvent.VK_F1, 0);
            btnSaveAndSync.setVisible(false);
        } else {
            // In normal mode save-and-sell is hidden and F1 is save. A new commodity binds F2 to
            // save-and-add.
            btnConfirm.setVisible(false);
            btnSaveAndSync.setVisible(false);
            if (isAdd) {
                HotKeyConfig.bindHotKey(btnSaveAndAdd, COMPONENT_NAME + ".btnSaveAndAdd", 4, KeyEvent.VK_F2, 0);
            } else {
                btnSaveAndAdd.setVisible(false);
                // Editing a merchant-level commodity shows the sync button on F2. A shop copy gets
                // neither the sync nor the save-and-add button.
                if (!isShop()) {
                    btnSaveAndSync.setVisible(true);
                    // F2同步
                    HotKeyConfig.bindHotKey(btnSaveAndSync, COMPONENT_NAME + ".btnSaveAndSync", 4, KeyEvent.VK_F2, 0);
                }
            }
            HotKeyConfig.bindHotKey(btnSaveAndExit, COMPONENT_NAME + ".btnSaveAndAdd", 4, KeyEvent.VK_F1, 0);
        }
        //tab键切换面板, contentPanel
        HotKeyConfig.bindHotKey(getRootPane(), e -> {
            // Tab cycles through the five tabs, so (4 + 1) % 5 wraps from the extension tab back
            // to the basic tab.
            contentPanel.setSelectedIndex((contentPanel.getSelectedIndex() + 1) % 5);
        }, KeyEvent.VK_TAB, 0);

        // F5添加规格
        HotKeyConfig.bindHotKey(btnAddPackageCommodity, COMPONENT_NAME + ".btnAddPackage", 4, KeyEvent.VK_F5, 0);
        HotKeyConfig.bindHotKey(packageTable);
        // delete删除
        HotKeyConfig.bindHotKey(packageTable, e -> {
            // Delete on a table runs the same delete path as a click on its delete column, acting
            // on the active tab's selected row.
            doAction("delete");
        }, KeyEvent.VK_DELETE, 0);

        // F5添加辅助条码
        HotKeyConfig.bindHotKey(btnAddAuxiliaryBarcode, COMPONENT_NAME + ".btnAddAuxiliaryBarcode", 4, KeyEvent.VK_F5, 0);
        HotKeyConfig.bindHotKey(auxiliaryBarcodeTable);
        // delete删除
        HotKeyConfig.bindHotKey(auxiliaryBarcodeTable, e -> {
            doAction("delete");
        }, KeyEvent.VK_DELETE, 0);

        // F5添加原材料
        HotKeyConfig.bindHotKey(btnAddMatreial, COMPONENT_NAME + ".btnAddMatreial", 4, KeyEvent.VK_F5, 0);
        HotKeyConfig.bindHotKey(materialTable);
        // delete删除
        HotKeyConfig.bindHotKey(materialTable, e -> {
            doAction("delete");
        }, KeyEvent.VK_DELETE, 0);
    }

    /**
     * 初始化并显示对话框
     *
     * @param commodity
     * @param shopId
     */
    public static void loadDialog(Commodity commodity, Long shopId, ICallback<Commodity> callback) {
        // Opens the dialog in quick-add mode for a given commodity and shop.
        loadDialog(commodity, null, null, shopId, Boolean.TRUE, callback);
    }

    /**
     * 初始化并显示对话框
     *
     * @param commodity
     */
    public static void loadDialog(Commodity commodity, ICallback<Commodity> callback) {
        // Opens the dialog in quick-add mode with no shop or classify defaults.
        loadDialog(commodity, Boolean.TRUE, callback);
    }

    /**
     * 初始化并显示对话框
     *
     * @param commodity
     */
    public static void loadDialog(Commodity commodity, Boolean isAddQuickly, ICallback<Commodity> callback) {
        // Opens the dialog for a commodity with an explicit quick-add flag.
        loadDialog(commodity, null, null, null, isAddQuickly, callback);
    }

    /**
     * 根据所选的品类添加商品
     */
    public static void loadDialog(CommodityClassify commodityClassify1, CommodityClassify commodityClassify2, Long shopId, Boolean isAddQuickly, ICallback<Commodity> callback) {
        // Opens the dialog for a new commodity, preselecting the given first and second classify.
        loadDialog(null, commodityClassify1, commodityClassify2, shopId, isAddQuickly, callback);
    }

    /**
     * 根据所选的品类添加商品
     */
    private static void loadDialog(Commodity commodity, CommodityClassify commodityClassify1, CommodityClassify commodityClassify2, Long shopId, Boolean isAddQuickly, ICallback<Commodity> callback) {
        // Shared entry point. It refuses when quick add is disabled, when offline, or without the
        // archivesGoodsAdd permission, showing a message in each case.
        if (!ConfigProperties.isQucikAddCommodity()) {
            MessageDialog.show(MessageConstant.MSG_QUICK_ADD_COMMODITY_DISABLE);
            return;
        }
        if (!Config.ONLINE) {
            MessageDialog.show(MessageConstant.MSG_HTTP_CONNECT_ERROR);
            return;
        }
        // 权限不够
        if (!Common.isCheckThrones("archivesGoodsAdd")) {
            MessageDialog.show(MessageConstant.MSG_USER_NO_PERMISSION);
            return;
        }
        // callback must be non-null. It and shopId are stored statically, so opening another
        // dialog replaces the values the previous one uses.
        Objects.requireNonNull(callback, "callback is null");
        AddCommodityDialog.callback = callback;
        AddCommodityDialog.shopId = shopId;
        // The shop title is used whenever merchantCommodityId is positive. This test is looser
        // than isShop, which also requires that id to differ from the commodity's own.
        boolean isShop = commodity != null && Utils.greaterZero(commodity.getMerchantCommodityId());
        new AddCommodityDialog(isShop ? shopTitle : title, commodityClassify1, commodityClassify2, commodity, isAddQuickly);
    }

    /**
     * 商品数据验证
     *
     * @param commodity
     * @return
     */
    private boolean doValidate(Commodity commodity, boolean isPackage) {
        // Delegates to the service validator, which receives isPackage for spec rows. On failure
        // its message is shown here, so callers only need to stop.
        ServiceResult<String> result = GetSqlite.getInstance().getCommodityService().validate(commodity, isPackage);
        if (result.isFailure()) {
            MessageDialog.show(result.getMsg());
            return false;
        }
        return true;
    }
}
