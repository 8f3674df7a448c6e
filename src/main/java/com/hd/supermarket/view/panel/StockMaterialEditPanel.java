/*
 * Edits the raw-material list of one pack or split goods item inside a dialog, reusing the stock
 * order editor but hiding its company, shop, employee, remark, water-code and loss-type panels and
 * showing the goods name where the stock type selector would be. load(GoodsItemDto) turns the
 * item's stored materials into order lines, looking up stock data for each, and the user edits
 * those lines. Confirm (Enter) or Cancel (Escape) sends material-save or material-cancel through
 * doAction. Save copies the lines back into the item as materials, sets its cost and price to the
 * order total, hands it to the dialog callback and closes the dialog. For split materials a
 * total-cost label follows the order total on every refresh.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.service.IMaterialService;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.StockMaterialEditDialog;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class StockMaterialEditPanel extends StockEditPanel {
    private JLabel lblCostPrice;
    private JButton btnCancel;
    private JButton btnConfirm;
    private JLabel lblCommodity;
    /**
     * The pack or split item being edited; set by load(GoodsItemDto) and written back to on save.
     */
    private GoodsItemDto packSplitItemDto;
    private StockMaterialEditDialog dialog;


    public void setExcludeIds(List<Long> excludeIds) {
        this.excludeIds = excludeIds;
    }

    /**
     * Changes only the inherited stock type; panels built earlier are not rebuilt, but refresh,
     * checkGoods and load read the new value from then on.
     */
    public void resetStockType(StockType stockType) {
        super.stockType = stockType;
    }

    /**
     * The base constructor runs first with the given type; only afterwards is the dialog stored
     * and made the order panel's owner.
     */
    public StockMaterialEditPanel(StockMaterialEditDialog dialog, StockType stockType) {
        super(stockType);
        this.dialog = dialog;
        stockOrderPanel.setOwner(dialog);
    }

    public void setCommodity(boolean isCommodiy) {
        stockOrderPanel.setCommodity(isCommodiy);
    }

    @Override
    protected boolean isStockTypePanelVisible() {
        return true;
    }

    @Override
    protected boolean isCompanyPanelVisible() {
        return false;
    }

    @Override
    protected boolean isRemarkPanelVisible() {
        return false;
    }

    @Override
    protected boolean isShopPanelVisible() {
        return false;
    }

    @Override
    protected boolean isEmployeePanelVisible() {
        return false;
    }


    @Override
    protected boolean isWaterCodePanelVisible(boolean updateTitle) {
        return false;
    }

    @Override
    protected boolean isStockLossTypePanelVisible() {
        return false;
    }

    /**
     * Both material commands go to doMaterialAction, which tells them apart; any other command
     * keeps the base handling.
     */
    @Override
    protected void doAction(String cmd) {
        switch (cmd) {
            case "material-save":
                doMaterialAction(cmd);
                break;
            case "material-cancel":
                doMaterialAction(cmd);
                break;
            default:
                super.doAction(cmd);
        }
    }

    /**
     * Label row placed where the stock type selector would be; load later fills in the goods name.
     * Its height is fixed at 32 px while the label may widen to fill the row.
     */
    private JPanel createCommodityPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        lblCommodity = new JLabel("商品:");
        lblCommodity.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblCommodity.setBackground(null);
        lblCommodity.setFont(font);
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2, 10, 2, 5));
        panel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        panel.setFont(font);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(lblCommodity, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblCommodity, 32, 32, 32));
        return panel;
    }

    @Override
    protected boolean valideOrder() {
        if (!super.valideOrder()) {
            return false;
        }

        return true;
    }

    /**
     * After the base refresh, split-material mode copies the order total into the cost label,
     * which createBottomLeftPanel creates only in that mode.
     */
    @Override
    public void refresh(String cmd) {
        super.refresh(cmd);
        if (stockType == StockType.stock_split_material) {
            lblCostPrice.setText(Utils.formatCostPrice(stockOrderPanel.getOrderInfoDto().getTotalAmount()));
        }
    }

    /**
     * A missing or empty order shows a message and leaves the item untouched. Otherwise each order
     * line becomes a MaterialDto, lines for which createMaterialEntity returns null are dropped,
     * each kept material is tagged with the edited item's merchantFoodId, and the item's material
     * list is replaced; an order total of 10 sets both cost price and price to 10.
     */
    private void doSaveMaterails() {
        GoodsOrderDto goodsOrderDto = stockOrderPanel.getOrderInfoDto();
        if (goodsOrderDto == null || goodsOrderDto.getOrderItems().isEmpty()) {
            MessageDialog.show("至少选择一种原材料");
            return;
        }
        List<MaterialDto> materialEntities = new ArrayList<>();
        MaterialDto m;
        for (GoodsItemDto itemDto : goodsOrderDto.getOrderItems()) {
            m = IMaterialService.createMaterialEntity(itemDto);
            if (m != null) {
                m.setMerchantFoodId(packSplitItemDto.getMerchantFoodId());
                materialEntities.add(m);
            }
        }
        packSplitItemDto.setMaterials(materialEntities);
        packSplitItemDto.setCostPrice(goodsOrderDto.getTotalAmount());
        packSplitItemDto.setPrice(packSplitItemDto.getCostPrice());
    }

    /**
     * Without a dialog nothing happens. Save stops if validation fails; otherwise the order is
     * copied into the item, the item is passed to the dialog callback and the dialog is closed.
     * Any other command just closes the dialog, leaving the item as it was.
     */
    protected void doMaterialAction(String cmd) {
        if (dialog == null) {
            return;
        }
        if ("material-save".equals(cmd)) {
            if (!valideOrder()) {
                return;
            }
            doSaveMaterails();
            dialog.calback(packSplitItemDto);
            dialog.dispose();
        } else {
            dialog.dispose();
        }
    }

    /**
     * Holds the panel most recently made by getInstance(dialog, stockType); load(GoodsItemDto)
     * loads its order into this held panel.
     */
    static StockMaterialEditPanel stockMaterialEditPanel;

    /**
     * Builds a new panel for the given dialog and type on every call, replacing the held one, so
     * successive calls return different panels.
     */
    public synchronized static StockMaterialEditPanel getInstance(StockMaterialEditDialog dialog,
                                                                  StockType stockType) {
        stockMaterialEditPanel = new StockMaterialEditPanel(dialog, stockType);
        return stockMaterialEditPanel;
    }

    /**
     * Returns the last panel built by the two-argument getInstance, or null if none has been
     * built.
     */
    public static synchronized StockMaterialEditPanel getInstance() {
        return stockMaterialEditPanel;
    }

    /**
     * The base selector panel is still built, then hidden, but the commodity label panel is what
     * gets returned and placed.
     */
    @Override
    protected JPanel createStockTypePanel() {
        JPanel panel = super.createStockTypePanel();
        panel.setVisible(false);
        return createCommodityPanel();
    }

    /**
     * After the base check passes, a goods whose id is in excludeIds is refused, with its name
     * plus a message, when a query was typed and the type is split or pack material; with
     * excludeIds [5], goods id 5 found by a non-empty query is rejected. Other stock types ignore
     * the list here.
     */
    @Override
    protected boolean checkGoods(String query, List<Long> excludeIds, GoodsDto goodsDto) {
        if (!super.checkGoods(query, excludeIds, goodsDto)) {
            return false;
        }

        if (excludeIds != null && Utils.isNotEmpty(query) && excludeIds.contains(goodsDto.getId())
                && (stockType == StockType.stock_split_material || stockType == StockType.stock_pack_material)) {
            MessageDialog.show(goodsDto.getGoodsName().concat(
                    MessageConstant.MSG_STOCK_MATERIAL_ERROR));
            return false;
        }

        return true;
    }

    @Override
    protected JPanel createBottomPanel() {
        JPanel searchPanel = createSearchPanel();

        // confirmText must hold at least six comma-separated labels; entry 4 labels Cancel and
        // entry 5 labels Confirm.
        String[] confirm = confirmText.split(",");
        // The inherited save, review, print and re buttons get fresh objects but are not placed in
        // this layout.
        btnConfirmSave = new JButton();
        btnConfirmReview = new JButton();
        btnConfirmPrint = new JRButton();
        btnConfirmRe = new JButton();

        btnCancel = createOperateButton(confirm[4], "material-cancel", 0, 0, null);
        btnConfirm = createOperateButton(confirm[5], "material-save", 0, 0, null);

        btnCancel.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btnConfirm.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);

        // Confirm also serves as the inherited Enter button.
        btnEnter = btnConfirm;

        JPanel leftPanel = createBottomLeftPanel();
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, vGap, 10, vGap));

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
        int btnWidth = 80;
        // Horizontal: the left panel at fixed leftWidth, a 10 px gap, the search box at 100 to 260
        // px, a stretching gap, then Cancel and Confirm at 80 px each, so spare width pushes the
        // two buttons to the right.
        hGroup.addComponent(leftPanel, leftWidth, leftWidth, leftWidth)
                .addGap(10, 10, 10)
                .addComponent(searchPanel, 100, 260, 260)
                .addGap(5, 5, Short.MAX_VALUE)
                .addComponent(btnCancel, btnWidth, btnWidth, btnWidth)
                .addGap(5)
                .addComponent(btnConfirm, btnWidth, btnWidth, btnWidth);
        vGroup.addComponent(leftPanel)
                .addComponent(searchPanel)
                .addComponent(btnCancel, 50, 50, 50)
                .addComponent(btnConfirm, 50, 50, 50)
                .addGap(20);

        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

        panel.setBackground(ColorConfig.salesPanel.foregroundColor);

        return panel;
    }

    /**
     * Non-empty text becomes a title with a colon, so "总成本" shows "总成本:"; empty text gives a blank
     * value label in the selected-button colour that refresh fills in later.
     */
    protected JLabel createOrderSumLabel(String text) {
        JLabel label = new JLabel();
        label.setFont(FontConfig.salesPanelTouchAmountFont);

        if (Utils.isNotEmpty(text)) {
            label.setText(text + ":");
        } else {
            label.setForeground(ColorConfig.buttonSelectedColor);
        }
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        return label;
    }

    /**
     * 绑定事件
     */
    @Override
    protected void bindListener() {
        super.bindListener();

        btnCancel.addActionListener(actionListener);
        // Escape triggers Cancel through a hot key registered under this panel's component name.
        HotKeyConfig.bindHotKey(btnCancel, COMPONENT_NAME + ".btnCancel", Integer.valueOf(3),
                KeyEvent.VK_ESCAPE, 0);
        // Confirm's label becomes two HTML lines, its own text above "ENTER".
        btnConfirm.setText("<html><div>" + btnConfirm.getText() + "<br>ENTER</div></html>");
        btnConfirm.addActionListener(actionListener);

    }

    //底部左侧面板
    @Override
    protected JPanel createBottomLeftPanel() {
        // The base left panel is built and hidden, then replaced by a flow panel that stays empty
        // except in split-material mode, where it holds the total-cost title and value labels.
        JPanel panel = super.createBottomLeftPanel();

        panel.setVisible(false);

        panel = new JPanel(new JFlowLayout());
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        if (stockType == StockType.stock_split_material) {
            JLabel lblCostPriceTitle = createOrderSumLabel("总成本");
            panel.add(lblCostPriceTitle);

            lblCostPrice = createOrderSumLabel("");
            panel.add(lblCostPrice);

        }

        return panel;
    }


    @Override
    public void load() {
        // Focus moves to the search field only after the base load has finished.
        super.load();
        txtSearch.requestFocusInWindow();
    }

    /**
     * A null item is stored and nothing else happens. Otherwise builds an order carrying the
     * item's order id, with one line per material that can be matched to a stock record, and loads
     * it.
     */
    public void load(GoodsItemDto packSplitItem) {
        this.packSplitItemDto = packSplitItem;
        if (packSplitItemDto == null) {
            return;
        }

        lblCommodity.setText("商品：" + packSplitItemDto.getGoodsName());
        List<MaterialDto> materialEntities = packSplitItemDto.getMaterials();
        // An item without materials gives an order with no lines.
        if (materialEntities == null) {
            materialEntities = new ArrayList<>();
        }
        GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
        goodsOrderDto.setId(packSplitItemDto.getOrderId());
        List<GoodsItemDto> orderItems = new ArrayList<>();

        GoodsStockDto goodsStockDto;
        GoodsItemDto goodsItemDto;
        // One batch lookup keyed by material food id, keeping only ids that Utils.greaterZero
        // accepts; when two stock records share a merchantFoodId the first one is kept.
        Map<Long// merchantFoodId
                , GoodsStockDto> goodsStockDtoMap = StockSynchronized
                .findGoodsStockByMerchantFoodId(
                        materialEntities.stream()
                                .filter(e -> Utils.greaterZero(e.getMaterialFoodId()))
                                .map(MaterialEntity::getMaterialFoodId)
                                .collect(Collectors.toList())
                ).stream().collect(Collectors.toMap(GoodsStockDto::getMerchantFoodId, g -> g, (k1, k2) -> k1));

        for (MaterialEntity m : materialEntities) {
            // Reset for each material so a match from the previous pass is never reused.
            goodsStockDto = null;
            if (goodsStockDto == null) {
                goodsStockDto = goodsStockDtoMap.get(m.getMaterialFoodId());
            }
            // Fallback: the goods stock service from GetSqlite is queried by the material's goods
            // id as primary key.
            if (goodsStockDto == null) {
                goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(m.getGoodsId());
            }
            // Materials with no stock record are left out of the order, and since save rebuilds
            // the materials from the order lines, they are also missing from the item after a
            // save.
            if (goodsStockDto == null) {
                continue;
            }
            goodsItemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(goodsStockDto, stockType);
            // Each line starts from the material's stored cost price, used for both cost and
            // price, and its stored quantity.
            goodsItemDto.setCostPrice(m.getCostPrice());
            goodsItemDto.setPrice(m.getCostPrice());
            goodsItemDto.setEffectiveCount(m.getQuantity());

            // Pack materials instead take the stock record's cost price.
            if (stockType == StockType.stock_pack_material) {
                goodsItemDto.setCostPrice(goodsStockDto.getCostPrice());
                goodsItemDto.setPrice(goodsStockDto.getCostPrice());
            }

            orderItems.add(goodsItemDto);
        }
        goodsOrderDto.setOrderItems(orderItems);

        // Split mode seeds the order total from the item's cost price and records the item's goods
        // id as the split goods.
        if (stockType == StockType.stock_split_material) {
            goodsOrderDto.setTotalAmount(packSplitItemDto.getCostPrice());
            goodsOrderDto.setSplitGoodsId(packSplitItemDto.getGoodsId());
        }
        stockMaterialEditPanel.loadOrder(goodsOrderDto);
    }

    @Override
    protected boolean showPrice() {
        // In commodity mode prices are hidden; otherwise the base rule decides.
        if (stockOrderPanel.isCommodity()) {
            return false;
        }

        return super.showPrice();
    }

}
