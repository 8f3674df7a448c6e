/*
 * Converts between the generic goods order and stock allocation documents, which are either an
 * allocation or an application mapped from the two stock_allocation stock types. Each item carries
 * both an out and an in goods id. Loading an order picks the out side for allocations and the in
 * side for applications, then attaches the remaining count from the local goods stock table.
 * addOrder takes shop data from a picked document and, for allocations, links the application and
 * clears prior items before the base merge. findGoodsOrder fetches the document from the stock
 * server, and doPrintLable resolves each item's commodity locally or from the remote shop before
 * building labels.
 */
package com.hd.supermarket.service.impl.stock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockAllocationDetailDto;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.PrintLabelBillsDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class StockAllocationService extends AbstractStockService<StockAllocationDto, StockAllocationType> {

    /**
     * 获取同步的url
     */
    @Override
    protected String getUrl() {
        // Server path for this document type, appended to the shared stock URL.
        return App.Server.STOCK_URL.concat("stock-allocation/");
    }

    /**
     * 提交保存时
     */
    @Override
    public ServiceResult<GoodsOrderDto> doSave(GoodsOrderDto goodsOrderDto) {
        // Delegates unchanged to the base save.
        return super.doSave(goodsOrderDto);
    }

    /**
     * 转化单据
     */
    @Override
    public StockAllocationDto toStockDto(GoodsOrderDto goodsOrderDto) {
        StockAllocationDto stockAllocationDto = new StockAllocationDto();
        BeanUtils.copyProperties(goodsOrderDto, stockAllocationDto);
        // Items move to stockAllocationDetails, and the type is mapped through convertStockType,
        // which throws for any other stock type.
        stockAllocationDto.setStockAllocationDetails(Utils.copyProperties(goodsOrderDto.getOrderItems(),
                StockAllocationDetailDto.class));
        stockAllocationDto.setType(convertStockType(goodsOrderDto.getType()));
        return stockAllocationDto;
    }

    /**
     * 转化单据详情
     */
    @Override
    public GoodsOrderDto toGoodsOrderDto(StockAllocationDto stockDto, StockType stockType) {
        GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
        BeanUtils.copyProperties(stockDto, goodsOrderDto);
        goodsOrderDto.setOrderItems(Utils.copyProperties(stockDto.getStockAllocationDetails(),
                GoodsItemDto.class));
        // 取出所有现有库存
        List<GoodsStockDto> goodsStockList = GetSqlite.getInstance().getGoodsStockService().select(new GoodsStockDto());
        // 按主键Map
        Map<Long, GoodsStockDto> goodsDataKey = goodsStockList.stream().collect(
                Collectors.toMap(GoodsStockDto::getId, e -> e, (goodsStockDto1, goodsStockDto2) -> goodsStockDto1));
        // Allocations show the out-side goods and every other type the in-side goods; the
        // remaining count comes from the map built above from the whole local stock table.
        // Example: out id 5, in id 9, allocation type gives goods 5, and a stock row 5 with
        // remainCount 12 shows 12; a missing row or a null count shows 0.
        for (GoodsItemDto itemDto : goodsOrderDto.getOrderItems()) {
            if (stockType == StockType.stock_allocation_allocation) {
                itemDto.setGoodsId(itemDto.getOutGoodsId());
            } else {
                itemDto.setGoodsId(itemDto.getInGoodsId());
            }
            itemDto.setEditPrice(Utils.TWO);
            GoodsStockDto goodsStockDto = goodsDataKey.get(itemDto.getGoodsId());
            BigDecimal remainCount = BigDecimal.ZERO;
            if (goodsStockDto != null) {
                remainCount = goodsStockDto.getRemainCount();
                if (remainCount == null) {
                    remainCount = BigDecimal.ZERO;
                }
            }
            itemDto.setRemainCount(remainCount);
        }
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
     * 打印前将空的库存数量置为0
     */
    @Override
    public ServiceResult<Integer> doPrint(GoodsOrderDto goodsOrderDto) {
        // Any null remaining count becomes zero, so the base print receives a number for every
        // item.
        goodsOrderDto.getOrderItems().forEach(e -> {
            e.setRemainCount(e.getRemainCount() == null ? BigDecimal.ZERO : e.getRemainCount());
        });
        return super.doPrint(goodsOrderDto);
    }

    /**
     * 转化单据类型
     */
    @Override
    public StockAllocationType convertStockType(StockType stockType) {
        // Only the two stock_allocation types map; any other StockType reaches the throw below,
        // and a null stockType makes the switch throw NullPointerException.
        switch (stockType) {
            case stock_allocation_allocation:
                return StockAllocationType.Allocation;
            case stock_allocation_application:
                return StockAllocationType.Application;
        }
        throw new RuntimeException("未定义的类型：" + stockType);
    }

    /**
     * 生成商品详情
     */
    @Override
    public GoodsItemDto initGoodsItem(GoodsDto goodsDto, GoodsItemDto goodsItemDto) {
        // 采购单价
        goodsItemDto.setPrice(goodsDto.getPurchasePrice());
        // A missing purchase price becomes zero, so a new item never carries a null price.
        if (goodsItemDto.getPrice() == null) {
            goodsItemDto.setPrice(BigDecimal.ZERO);
        }
        // 商品实id
        goodsItemDto.setInActualId(goodsDto.getActualId());
        goodsItemDto.setOutActualId(goodsDto.getActualId());
        goodsItemDto.setInGoodsId(goodsDto.getId());
        goodsItemDto.setOutGoodsId(goodsDto.getId());
        // Sales counts for the same weekday last week and for yesterday start at zero.
        goodsItemDto.setWeekSameDaySalesCount(BigDecimal.ZERO);
        goodsItemDto.setYesterdaySalesCount(BigDecimal.ZERO);
        // 换算数量
        goodsItemDto.setPackageQuantity(BigDecimal.ONE);
        // Package quantity defaults to one and takes the goods' value only when it is positive: 12
        // per box stays 12, while 0 or null becomes 1.
        if (Utils.greaterZero(goodsDto.getPackageQuantity())) {
            goodsItemDto.setPackageQuantity(goodsDto.getPackageQuantity());
        }
        // 累计换算数量
        goodsItemDto.setPackageTotalQuantity(BigDecimal.ZERO);
        // The remaining count is copied as given and may be null; doPrint later replaces null with
        // zero.
        goodsItemDto.setRemainCount(goodsDto.getRemainCount());
        return goodsItemDto;
    }

    /**
     * 库房货品转化显示用货品
     */
    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto stockDto, StockType stockType) {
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
        // In this view the price column holds the formatted package remaining count, not a money
        // amount.
        goodsDto.setPrice(Utils.formatNumber(goodsStockDto.getPackageRemainCount()));
        return goodsDto;
    }

    /**
     * 除了正常加商品外，需要根据当前类型判断是否需要特殊处理
     */
    @Override
    public GoodsOrderDto addOrder(GoodsOrderDto oldOrderDto, GoodsOrderDto newOrderDto) {
        // Picking a document into an allocation makes it the linked application: its id, water
        // code and out shop are taken over, any purchase link is cleared, and existing items are
        // dropped before super.addOrder runs.
        if (oldOrderDto.getType() == StockType.stock_allocation_allocation) {
            // 调拨时关联申请单，清除采购关联和原有明细
            oldOrderDto.setUnionApplicationId(newOrderDto.getId());
            oldOrderDto.setUnionApplicationWaterCode(newOrderDto.getWaterCode());
            oldOrderDto.setOutShopId(newOrderDto.getOutShopId());
            oldOrderDto.setOutShopName(newOrderDto.getOutShopName());
            oldOrderDto.setUnionPurchaseWaterCode(null);
            oldOrderDto.setUnionPurchaseId(null);
            oldOrderDto.getOrderItems().clear();
        }
        // 覆盖调出门店
        oldOrderDto.setOutShopId(newOrderDto.getOutShopId());
        oldOrderDto.setOutShopName(newOrderDto.getOutShopName());

        // 覆盖调入门店
        oldOrderDto.setInShopId(newOrderDto.getInShopId());
        oldOrderDto.setInShopName(newOrderDto.getInShopName());
        return super.addOrder(oldOrderDto, newOrderDto);
    }

    /**
     * 重写查询单据详情，调用特定的方法查询
     */
    @Override
    public ServiceResult<GoodsOrderDto> findGoodsOrder(StockType stockType, Long id) {
        // Loads from the stock server rather than through the base lookup; a null result is
        // reported as a web service error.
        StockAllocationDto stockAllocationService = StockSynchronized.findStockAllocation(id);
        if (stockAllocationService != null) {
            return ServiceResult.success(toGoodsOrderDto(stockAllocationService, stockType));
        }
        return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
    }

    @Override
    public void doPrintLable(GoodsOrderDto goodsOrderDto) {
        StockAllocationDto stockAllocationDto = toStockDto(goodsOrderDto);
        String shopName = ConfigProperties.getShopName();
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // Supplier names come from company info fetched with argument 0 and are keyed by id,
        // keeping the first name when an id repeats.
        List<CompanyInfoDto> companyInfoDtos = StockSynchronized.getCompanyInfo(0);
        Map<Long,String> companyNameMap = companyInfoDtos.stream().collect(Collectors.toMap(CompanyInfoDto::getId, a -> a.getCompanyName(), (k1, k2) -> k1));
        for (StockAllocationDetailDto stockAllocationDetailDto : stockAllocationDto.getStockAllocationDetails()) {
            Long goodsId = 0L;
            Long shopId = 0L;
            stockAllocationDetailDto.getBarcode();
            // Allocations label the out-side goods in the out shop, and applications label the
            // in-side goods in the in shop; any other type keeps ids 0.
            if (stockAllocationDto.getType().equals(StockAllocationType.Allocation)) {
                goodsId = stockAllocationDetailDto.getOutGoodsId();
                shopId = goodsOrderDto.getOutShopId();
            } else if (stockAllocationDto.getType().equals(StockAllocationType.Application)) {
                goodsId = stockAllocationDetailDto.getInGoodsId();
                shopId = goodsOrderDto.getInShopId();
            }
            Commodity commodity = null;
            // Goods in another shop are fetched remotely. One failed lookup shows an error and
            // ends the whole print, so no dialog opens.
            if (!ConfigProperties.getUserShop().getId().equals(shopId)) {
                ServiceResult<Commodity> serviceResult = GetSqlite.getInstance().getCommodityService().selectRemoteCommodity(goodsId, shopId);
                if (!serviceResult.isSuccess()) {
                    MessageDialog.show(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
                    return;
                }
                commodity = serviceResult.getResult();
            } else {
                // Goods in the current shop come from the local commodity table; a missing row
                // skips that item.
                commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(goodsId);
            }
            if (commodity == null) {
                continue;
            }
            // The supplier id is narrowed through intValue and widened back to long to match the
            // map keys; an unknown supplier leaves companyName null.
            Long supplierId = (long) commodity.getSupplierId().intValue();
            String companyName = companyNameMap.get(supplierId);
            // Unlike purchase reservations, both prices on an allocation label come from the
            // commodity.
            BigDecimal price = commodity.getRetailPrice();
            BigDecimal purchasingPrice = commodity.getPurchasingPrice();
            BigDecimal totalCount = stockAllocationDetailDto.getTotalCount();
            JSONObject printContent = Print.labelPrintParams(commodity, shopName, totalCount, purchasingPrice, price, DateUtils.nowDate(), DateUtils.nowDate(), companyName);
            array.add(printContent);
        }
        // All labels go to the dialog together under the key printContent.
        jsonObject.put("printContent", array);
        PrintLabelBillsDialog.loadDialog(jsonObject);
    }
}
