/*
 * Converts between the generic goods order and the purchase-reservation document, which has a
 * Purchase and a Sales kind mapped from the two purchase_reservation stock types. Saving turns
 * status 2 into 0 before handing over to the base service, and loading an order back sets
 * editPrice to Utils.ONE on every item and picks the screen step from id and status. Display
 * prices use the purchase price for purchases and, for sales, the default wholesale price or else
 * the sales price. doPrintLable builds one label per detail whose goods exists locally, taking one
 * price from the document and the other from the commodity.
 */
package com.hd.supermarket.service.impl.stock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.PurchaseReservationDetailDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.PrintLabelBillsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class PurchaseReservationService extends AbstractStockService<PurchaseReservationDto, PurchaseReservationType> {

    /**
     * 获取同步的url
     */
    @Override
    protected String getUrl() {
        // Server path for this document type, appended to the shared stock URL.
        return App.Server.STOCK_URL.concat("purchase-reservation/");
    }

    /**
     * 提交保存时
     */
    @Override
    public ServiceResult<GoodsOrderDto> doSave(GoodsOrderDto goodsOrderDto) {
        // Status 2 is stored as 0 before the base save; status must not be null here, or intValue
        // throws.
        if (goodsOrderDto.getStatus().intValue() == 2) {
            goodsOrderDto.setStatus(0);
        }
        return super.doSave(goodsOrderDto);
    }

    /**
     * 转化单据
     */
    @Override
    public PurchaseReservationDto toStockDto(GoodsOrderDto goodsOrderDto) {
        PurchaseReservationDto purchaseReservationDto = new PurchaseReservationDto();
        BeanUtils.copyProperties(goodsOrderDto, purchaseReservationDto);
        // Items move from orderItems to purchaseReservationDetails, and the type is mapped to
        // PurchaseReservationType, so a stock type outside this document fails here.
        purchaseReservationDto.setPurchaseReservationDetails(Utils.copyProperties(goodsOrderDto.getOrderItems(),
                PurchaseReservationDetailDto.class));
        purchaseReservationDto.setType(convertStockType(goodsOrderDto.getType()));
        return purchaseReservationDto;
    }

    /**
     * 转化单据详情
     */
    @Override
    public GoodsOrderDto toGoodsOrderDto(PurchaseReservationDto stockDto, StockType stockType) {
        GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
        BeanUtils.copyProperties(stockDto, goodsOrderDto);
        List<GoodsItemDto> items = Utils.copyProperties(stockDto.getPurchaseReservationDetails(),
                GoodsItemDto.class);
        // A null detail list becomes an empty list so the loop below and the screen can iterate
        // it.
        goodsOrderDto.setOrderItems(items == null ? new ArrayList<>() : items);
        goodsOrderDto.getOrderItems().forEach(e -> {
            e.setEditPrice(Utils.ONE);
        });
        goodsOrderDto.setType(stockType);
        // 步骤
        if (Utils.greaterZero(goodsOrderDto.getId())) {
            if (Utils.greaterZero(goodsOrderDto.getStatus())) {
                goodsOrderDto.setStep(3);
            } else {
                goodsOrderDto.setStep(2);
            }
        }
        return goodsOrderDto;
    }

    /**
     * 转化单据类型
     */
    @Override
    public PurchaseReservationType convertStockType(StockType stockType) {
        // Only the two purchase_reservation types map; any other StockType reaches the throw
        // below, and a null stockType makes the switch throw NullPointerException.
        switch (stockType) {
            case purchase_reservation_purchase:
                return PurchaseReservationType.Purchase;
            case purchase_reservation_sales:
                return PurchaseReservationType.Sales;
        }
        throw new RuntimeException("未定义的类型:" + stockType);
    }

    /**
     * 生成商品详情
     */
    @Override
    public GoodsItemDto initGoodsItem(GoodsDto goodsDto, GoodsItemDto goodsItemDto) {
        // Carries the goods' original wholesale price onto the item; parseGoodsStoockDto fills
        // that value from the default wholesale price.
        goodsItemDto.setOrginalPrice(goodsDto.getOriginalWholesalePrice());
        return goodsItemDto;
    }

    /**
     * 库房货品转化显示用货品
     */
    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto stockDto, StockType stockType) {
        // Delegates with price type 0; this class does not read the price type.
        return parseGoodsStoockDto(stockDto, stockType, 0);
    }

    /**
     * 库房货品转化显示用货品
     */
    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType, int priceType) {
        GoodsDto goodsDto = new GoodsDto();
        goodsDto.setType(stockType);
        BeanUtils.copyProperties(goodsStockDto, goodsDto);
        // 原批发价
        goodsDto.setOriginalWholesalePrice(goodsDto.getDefaultWholesalePrice());
        // Converting here also rejects stock types that do not belong to this document.
        PurchaseReservationType type = convertStockType(stockType);
        if (type == PurchaseReservationType.Purchase) {
            goodsDto.setPrice(Utils.formatAmount(goodsStockDto.getPurchasePrice()));
        } else if (Utils.greaterZero(goodsStockDto.getDefaultWholesalePrice())) {
            goodsDto.setPrice(Utils.formatAmount(goodsStockDto.getDefaultWholesalePrice()));
        } else {
            goodsDto.setPrice(Utils.formatAmount(goodsStockDto.getSalesPrice()));
        }
        return goodsDto;
    }

    @Override
    public void doPrintLable(GoodsOrderDto goodsOrderDto) {
        // Rebuilds the document to get typed details and the mapped type.
        PurchaseReservationDto purchaseReservationDto = toStockDto(goodsOrderDto);
        String shopName = ConfigProperties.getShopName();
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        for (PurchaseReservationDetailDto purchaseReservationDetailDto : purchaseReservationDto
                .getPurchaseReservationDetails()) {
            Long goodsId = purchaseReservationDetailDto.getGoodsId();
            // Goods are read from the local commodity table; a detail whose goods is missing there
            // gets no label.
            Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(goodsId);
            if (commodity == null) {
                continue;
            }
            String companyName = purchaseReservationDto.getCompanyName();
            BigDecimal purchasingPrice = commodity.getPurchasingPrice();
            BigDecimal price = commodity.getRetailPrice();
            // On purchases the document price replaces the purchasing price, and on sales it
            // replaces the retail price; the other price stays as stored on the commodity.
            if (purchaseReservationDto.getType().equals(PurchaseReservationType.Purchase)) {
                purchasingPrice = purchaseReservationDetailDto.getPrice();
            } else if (purchaseReservationDto.getType().equals(PurchaseReservationType.Sales)) {
                price = purchaseReservationDetailDto.getPrice();
            }
            BigDecimal totalCount = purchaseReservationDetailDto.getTotalCount();
            // Both date arguments are the current date.
            JSONObject printContent = Print.labelPrintParams(commodity, shopName, totalCount, purchasingPrice, price, DateUtils.nowDate(), DateUtils.nowDate(), companyName);
            array.add(printContent);
        }
        // All labels go to the dialog together under the key printContent.
        jsonObject.put("printContent", array);
        PrintLabelBillsDialog.loadDialog(jsonObject);
    }
}
