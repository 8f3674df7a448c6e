package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.PendingStockOrderService;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.AddCommodityDialog;
import com.hd.supermarket.view.dialog.ConfirmAddCommodityDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.SearchCommodityDialog;
import com.hd.supermarket.view.dialog.SearchStockGoodsDialog;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StockEditPanel extends JPanel implements ILoad {

    static ImageIcon loadingIcon = Utils.getImageIcon("/images/".concat("loading-2.gif"));

    private static ShopEntity userShop;

    protected List<Long> excludeIds;

    protected int includePackage = 1;

    protected static StockType stockType;

    private PageInfo<GoodsDto> goodsPageInfo;
    private JComboBox<JOption> comboBoxBatchEditPrice;
    private JToggleButton btnEditNumber;
    protected JButton btnConfirmSave;
    protected JButton btnEnter;
    protected JButton btnConfirmReview;
    protected JButton btnConfirmRe;
    protected JPlaceholderText txtSearch;
    protected StockOrderPanel stockOrderPanel;

    private KeyboardDialog keyboardDialog;

    /**
     * Runs only when reverse review is allowed and the user confirms. The button shows the loading
     * icon and is disabled until the worker finishes, so it cannot be pressed twice while a
     * request is running.
     */
    private void doReverseReviewAction() {
        if (!isAllowReverseReview()) {
            return;
        }
        if (!ConfirmDialog.show("是否进行反审?")) {
            return;
        }
        btnConfirmRe.setIcon(loadingIcon);
        btnConfirmRe.setEnabled(false);
        ThreadTool.instance().execute(() -> {
            try {
                // The status is set to 0 on the order object the panel holds before the service
                // call. The value stays changed even when the service reports failure.
                stockOrderPanel.getOrderInfoDto().setStatus(0);
                ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService().reverseReviewGoodsOrder(stockOrderPanel.getOrderInfoDto());
                btnConfirmRe.setIcon(null);
                btnConfirmRe.setEnabled(true);
                if (result.isSuccess()) {
                    loadOrder(result.getResult());
                } else {
                    MessageDialog.show(result.getMsg());
                }
            } finally {
                btnConfirmRe.setIcon(null);
                btnConfirmRe.setEnabled(true);
            }
        });
    }

    /**
     * Returns whether the item was already in the order, as reported by addData. It also returns
     * false when the stock rule blocks the item, and in that case nothing is added.
     */
    protected boolean doAddGoodsItemDto(GoodsItemDto goodsItemDto, boolean isLastOne) {
        // Null counts as not weighed. Counted items go up by one per scan, while weighed items
        // keep the quantity set from the scale.
        if (goodsItemDto.getWeightGoods() == null || !goodsItemDto.getWeightGoods()) {
            goodsItemDto.setEffectiveCount(goodsItemDto.getEffectiveCount().add(BigDecimal.ONE));
        }
        if (stockType == StockType.material_purchase_sales) {
            if (Config.isStockInadequateInvoice()) {
                BigDecimal remainCount = goodsItemDto.getPackageRemainCount();
                BigDecimal effectiveCount = goodsItemDto.getEffectiveCount();
                // Remaining package stock below the requested count: mode 1 blocks the sale, mode
                // 2 only warns and still adds the item, and any other mode adds it silently.
                if (remainCount.compareTo(effectiveCount) == -1) {
                    int inadequate = Config.getStockInadequate();
                    if (inadequate == 1) { //禁售
                        MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_BAN_SALE);
                        return false;
                    } else if (inadequate == 2) {//提醒
                        MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_TIPS);
                    }
                }
            }
        }
        boolean isExist = stockOrderPanel.addData(goodsItemDto);
        // In a batch only the last item opens the quantity or material editor, so the editor opens
        // once per batch.
        if(!isLastOne) {
            return isExist;
        }
        if (btnEditNumber.isON() && !isExist) {
            stockOrderPanel.doAction("quantity");
        }
        if (!isExist && (stockType == StockType.stock_pack || stockType == StockType.stock_split)) {
            stockOrderPanel.doAction("material");
        }
        return isExist;
    }

    private void addGoodsItemDto(GoodsItemDto goodsItemDto) {
        txtSearch.setText("");
        if (keyboardDialog != null) {
            keyboardDialog.clearTxt("");
        }
        doAddGoodsItemDto(goodsItemDto, true);
        refresh("stockOrder,commodity");
    }

    /**
     * Search steps run in a fixed order and stop at the first one that handles the query: scale
     * barcode, exact stock barcode, fuzzy goods search, then quick add.
     */
    protected void doSearchAction() {
        String query = txtSearch.getText();
        if (Utils.isNotEmpty(query)) {
            String upperCase = query.trim().toUpperCase();
            // Queries containing a web address are cleared and not searched.
            if (upperCase.contains(MessageConstant.TEXT_HTTP) || upperCase.contains(MessageConstant.TEXT_HTTPS)) {
                //丢弃互联网内容
                txtSearch.setText("");
                return;
            }
        }
        boolean isfinished = false;
        // An empty query, or any query while the order is in review, is treated as pressing the
        // enter button.
        boolean isBlankNo = isReview() || Utils.isEmpty(query);
        if (isBlankNo) {
            txtSearch.setText("");
            doAction(btnEnter.getName());
            txtSearch.setText("");
            return;
        } else {
            if (stockType == StockType.stock_inventory) {
                // Inventory orders need a stock backup. The add-order action gets one chance to
                // supply it, and the search is abandoned if it is still missing.
                if (stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
                    doAddOrderAction();
                    if (stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
                        MessageDialog.show(MessageConstant.MSG_CHOOSE_STOCK_BACKUP);
                        txtSearch.setText("");
                        return;
                    }
                }
            }
            query = query.trim();
            if (!isfinished) {
                isfinished = searchWeightGoods(query);
            }
            if (!isfinished) {
                isfinished = searchExactGoods(query);
            }
            if (!isfinished) {
                isfinished = searchGoods(query);
            }
            if (!isfinished) {
                isfinished = quickAddCommodity(query);
            }
            if (!isfinished) {
                MessageDialog.show(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
            }
            refresh("all");
            // Clearing is queued on the event thread so it runs after events already waiting
            // there.
            SwingUtilities.invokeLater(() -> txtSearch.setText(""));
        }
    }

    /**
     * Returns false when the commodity has no goods entry from the weigh search.
     */
    private boolean addOrderItem(ElectronicScaleDataDto dataDto, Map<Long, GoodsDto> goodsDtoMap, Commodity commodity) {
        GoodsDto goodsDto = goodsDtoMap.get(commodity.getMerchantCommodityId());
        if (goodsDto == null) {
            return false;
        }
        // A zero goods price falls back to the commodity retail price.
        if (new BigDecimal(goodsDto.getPrice()).compareTo(BigDecimal.ZERO) == 0) {
            goodsDto.setSalesPrice(commodity.getRetailPrice());
            goodsDto.setPrice(String.valueOf(goodsDto.getSalesPrice()));
        }
        if (dataDto.getWeightOrQuantity() == null) {
            // With no weight from the scale, quantity is amount divided by retail price at 3
            // decimals, e.g. 12.50 / 5.00 = 2.500.
            BigDecimal salesQty = dataDto.getAmount().divide(commodity.getRetailPrice(), 3, BigDecimal.ROUND_HALF_UP);
            goodsDto.setPackageQuantity(salesQty);
        } else {
            goodsDto.setPackageQuantity(dataDto.getWeightOrQuantity());
        }
        GoodsItemDto itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(goodsDto, stockType);
        itemDto.setWeightGoods(true);
        itemDto.setEffectiveCount(goodsDto.getPackageQuantity());
        itemDto.setTotalCount(itemDto.getTotalCount());
        // The scale amount is used only when the item price equals the retail price and the amount
        // is positive. Otherwise the amount is count times price at 2 decimals, e.g. 2.500 × 4.99
        // = 12.475, which rounds to 12.48.
        if (itemDto.getPrice().compareTo(commodity.getRetailPrice()) == 0 && dataDto.getAmount() != null
                && dataDto.getAmount().compareTo(BigDecimal.ZERO) == 1) { //金额不为0时，使用电子称金额
            itemDto.setEffectiveAmount(dataDto.getAmount());
        } else {
            itemDto.setEffectiveAmount(itemDto.getEffectiveCount().multiply(itemDto.getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        itemDto.setTotalAmount(itemDto.getEffectiveAmount());
        addGoodsItemDto(itemDto);
        return true;
    }

    private boolean searchWeightGoods(String query) {
        if (Utils.isEmpty(query)) {
            return false;
        }
        ServiceResult<ElectronicScaleDataDto> electronicScaleDataResult = GetSqlite.getInstance().getElectronicScaleDataService().parseElectronicScaleBarCode(query);
        if (electronicScaleDataResult.isFailure()) {
            return false;
        }
        ElectronicScaleDataDto electronicScaleDataDto = electronicScaleDataResult.getResult();
        ServiceResult<List<Commodity>> commodityResult = GetSqlite.getInstance().getCommodityService().searchByBarCode(electronicScaleDataDto.getBarCode());
        if (commodityResult.isFailure()) {
            return false;
        }
        // Only weigh or count commodities take part in the scale barcode path.
        List<Commodity> commodityList = commodityResult.getResult().stream().filter(c -> c.isWeighOrCountCommodity()).collect(Collectors.toList());
        if (Utils.isEmpty(commodityList)) {
            return false;
        }

        PageInfo<GoodsDto> result = GetSqlite.getInstance().getGoodsOrderService().searchWeighGoods(stockOrderPanel.getOrderInfoDto().getCompanyInfo(), userShop.getId().longValue(), stockType, electronicScaleDataDto.getBarCode(), null, excludeIds, 0, 1, 20,
                stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent());
        if (!Utils.greaterZero(result.getTotal())) {
            return false;
        }
        // Duplicate merchant food ids keep the first goods entry.
        Map<Long, GoodsDto> goodsDtoMap = result.getList().stream().collect(Collectors.toMap(GoodsDto::getMerchantFoodId, g -> g, (v1, v2) -> v1));
        // Keeps the barcode matches that have goods in the first result page of 20.
        commodityList = commodityResult.getResult().stream().filter(c -> goodsDtoMap.keySet().contains(c.getMerchantCommodityId())).collect(Collectors.toList());

        if (Utils.isEmpty(commodityList)) {
            return false;
        }
        // A single match is added directly. Several matches go to a selection dialog, and each
        // selected commodity is added.
        if (commodityList.size() == 1) {
            Commodity commodity = commodityList.get(0);
            return addOrderItem(electronicScaleDataDto, goodsDtoMap, commodity);
        } else {
            return SearchCommodityDialog.loadDialog(commodityList, selectedList -> {
                for (Commodity commodity : selectedList) {
                    addOrderItem(electronicScaleDataDto, goodsDtoMap, commodity);
                }
                return true;
            });
        }
    }

    /**
     * 快捷新建商品
     */
    private boolean quickAddCommodity(String query) {
        if (!ConfigProperties.isQucikAddCommodity()) { //未开启快捷新增
            return false;
        }
        // Quick add applies only to the two purchase order types and to queries 5 to 13 characters
        // long.
        boolean isQuick = stockType == StockType.purchase_reservation_purchase || stockType == StockType.material_purchase_purchase;
        if (!isQuick) {
            return false;
        }
        if (Utils.isEmpty(query) || query.length() < 5 || query.length() > 13) {
            return false;
        }
        ConfirmAddCommodityDialog.load(new ICall() {
            @Override
            public void call() {
                ServiceResult<Commodity> result = GetSqlite.getInstance().getCommodityService().searchRemote(query);
                if (result.isFailure() && result.getResult() == null) {
                    return;
                }
                Commodity commodity = result.getResult();
                commodity.setBarCode(query);
                // A commodity without a positive id is not yet known locally, so the add dialog
                // opens on the event thread and adds the commodity once it is created.
                if (!Utils.greaterZero(commodity.getId())) {
                    SwingUtilities.invokeLater(() -> AddCommodityDialog.loadDialog(commodity, Long.valueOf(ConfigProperties.getUserShop().getId().longValue()), value -> StockEditPanel.this.addOrderCommodity(value)));
                    return;
                } else {
                    StockEditPanel.this.addOrderCommodity(commodity);
                }
            }
        });
        // Returns true once the confirm dialog is shown, so the search ends even if the user
        // cancels.
        return true;
    }

    private void addOrderCommodity(Commodity commodity) {
        GoodsItemDto orderItemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(commodity, stockType);
        addGoodsItemDto(orderItemDto);
    }


    /**
     * Hook for subclasses to reject a goods entry. Here every entry is accepted.
     */
    protected boolean checkGoods(String query, List<Long> excludeIds, GoodsDto goodsId) {
        return true;
    }

    protected boolean searchExactGoods(String query) {
        Long shopId = Session.currentSession().getShopId();
        // For store allocation and application orders, stock is looked up for the configured user
        // shop. That shop is searched locally when it is the session shop, and through the
        // synchronizing service otherwise.
        if (stockType.getId().equals(StockType.stock_allocation_allocation.getId()) || stockType.getId().equals(StockType.stock_allocation_application.getId())) { //门店调拨单，调入单
            ShopEntity userShop = ConfigProperties.getUserShop();
            shopId = userShop.getId().longValue();
        }
        List<GoodsStockDto> goodsStockListByBarcode = new ArrayList<>();
        if (Session.currentSession().getShopId().equals(shopId)) {
            Map<String, Object> params = new HashMap<>();
            params.put("barcode", query);
            goodsStockListByBarcode = GetSqlite.getInstance().getGoodsStockService().search(params);
        } else {
            goodsStockListByBarcode = StockSynchronized.findGoodsStockListByBarcode(shopId, query);
        }
        // Only an exact single match is added. Zero or several matches fall through to the fuzzy
        // search.
        if (Utils.isNotEmpty(goodsStockListByBarcode) && goodsStockListByBarcode.size() == 1) {
            GoodsOrderDto orderInfoDto = getOrderInfoDto();
            List<Long> ids = goodsStockListByBarcode.stream().map(GoodsStockDto::getId).collect(Collectors.toList());
            GoodsItemDto itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(orderInfoDto, stockType, ids);
            addGoodsItemDto(itemDto);
            return true;
        }
        return false;
    }

    protected boolean searchGoods(String query) {
        PageInfo<GoodsDto> result = GetSqlite.getInstance().getGoodsOrderService().searchGoods(stockOrderPanel.getOrderInfoDto().getCompanyInfo(), Long.valueOf(userShop.getId().longValue()), stockType, query, null, excludeIds, includePackage, 1, 20, stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), null);
        if (result.getTotal() > 0) {
            if (result.getTotal() == 1) {
                // Returns true even when checkGoods rejects the entry, so quick add is not tried
                // for it.
                if (checkGoods(query, excludeIds, result.getList().get(0))) {
                    GoodsItemDto itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(result.getList().get(0), stockType);
                    addGoodsItemDto(itemDto);

                }
                return true;
            } else {
                SearchStockGoodsDialog.loadDialog(stockOrderPanel.getOrderInfoDto().getCompanyInfo(), userShop.getId().longValue(), stockType, query, result.getList(), excludeIds, stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), values -> {
                    for (GoodsDto goodsDto : values) {
                        // One rejected selection cancels the whole batch and nothing is added.
                        if (!checkGoods(query, excludeIds, goodsDto)) {
                            return false;
                        }
                    }
                    // Items are added on the event thread, and the order and commodity views are
                    // refreshed once after the loop.
                    SwingUtilities.invokeLater(() -> {
                        for (int i = 0; i < values.size(); i++) {
                            GoodsDto goodsDto = values.get(i);
                            GoodsItemDto itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(goodsDto, stockType);
                            doAddGoodsItemDto(itemDto, values.size() == i+1);
                        }
                        refresh("stockOrder,commodity");
                    });
                    return true;
                });
                // Returns true as soon as the dialog is opened.
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the caller should stop. The user is asked only for an unsaved order with
     * items that has no pending offline copy, or for an order at step 1, and true is returned only
     * if the user declines.
     */
    private boolean checkNotSave(String msg) {
        boolean savedOffline = stockOrderPanel.getOrderInfoDto().getId() == null && PendingStockOrderService.hasPending(stockOrderPanel.getOrderInfoDto());
        if ((stockOrderPanel.getOrderInfoDto().getOrderItems().size() > 0
                && stockOrderPanel.getOrderInfoDto().getId() == null && !savedOffline) || stockOrderPanel.getOrderInfoDto().getStep() == 1) {
            if (!ConfirmDialog.show(msg)) {
                return true;
            }
        }
        return false;
    }

    public void deleteOrder() {
        // The new order must exist before its batch price type is read, so the combo box shows the
        // new order's value. A null type selects index 0.
        stockOrderPanel.newOrder();
        doAction("deleteCompany");

        goodsPageInfo = null;
        stockOrderPanel.hideIncomeAndChange();
        Integer batchPriceType = stockOrderPanel.getOrderInfoDto().getBatchEditPriceType();
        comboBoxBatchEditPrice.setSelectedIndex(batchPriceType == null ? 0 : batchPriceType);

        load();
        applyNetStateToReviewBtn(NetworkState.isOnline());
    }

    private void doNewOrderAction() {
        // Full-width spaces are removed from the title before it is used in the prompt.
        if (checkNotSave(stockType.getTitle().replaceAll("\u3000", "") + "未保存，是否新建")) {
            return;
        }
        // All three action buttons are reset, since an earlier action may have left them disabled
        // with the loading icon.
        btnConfirmRe.setIcon(null);
        btnConfirmRe.setEnabled(true);
        btnConfirmSave.setIcon(null);
        btnConfirmSave.setEnabled(true);
        btnConfirmReview.setIcon(null);
        btnConfirmReview.setEnabled(true);
        deleteOrder();
    }

}
