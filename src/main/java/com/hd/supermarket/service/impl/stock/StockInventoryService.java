/*
 * Converts stock inventory records to and from the generic goods order form that the parent stock
 * service works with, and points that service at the inventory endpoints of the stock server.
 * Searches set a detail flag and then hand off to the parent. findGoodsOrder loads one record
 * through StockInventorySynchronized and converts it. Inventory lines are mapped so that counted
 * quantity and difference amount fill the order's count and total fields.
 */
package com.hd.supermarket.service.impl.stock;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockInventoryDetailDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class StockInventoryService extends AbstractStockService<StockInventoryDto, StockType> {

    @Override
    protected String getUrl() {
        // Inventory endpoints sit under the stock server base URL.
        return App.Server.STOCK_URL.concat("stock-inventory/");
    }

    @Override
    public List<GoodsOrderDto> doSearch(Pages<Object> pages, StockType parameter) {
        // If the key is absent or mapped to null, excludeDetail becomes 1, so detail lines are
        // left out. Any non-null value gives 0. The caller's params map is changed in place.
        if (pages.getParams().get("includeDetail") == null) {
            pages.getParams().put("excludeDetail",1);
        } else {
            pages.getParams().put("excludeDetail",0);
        }
        return super.doSearch(pages, parameter);
    }


    @Override
    public StockInventoryDto toStockDto(GoodsOrderDto goodsOrderDto) {
        StockInventoryDto stockInventoryDto = new StockInventoryDto();
        BeanUtils.copyProperties(goodsOrderDto, stockInventoryDto);
        stockInventoryDto.setCreateTime(goodsOrderDto.getCreateTime());
        // An order without its own create time takes the backup record's time. If both are null,
        // the time stays null.
        if (stockInventoryDto.getCreateTime() == null && goodsOrderDto.getStockBackupsDto() != null ) {
            stockInventoryDto.setCreateTime(goodsOrderDto.getStockBackupsDto().getCreateTime());
        }
        // Order items become inventory detail rows by property copy.
        stockInventoryDto.setStockInventoryDetails(Utils.copyProperties(goodsOrderDto.getOrderItems(), StockInventoryDetailDto.class));
        return stockInventoryDto;
    }

    @Override
    public GoodsOrderDto toGoodsOrderDto(StockInventoryDto stockDto, StockType stockType) {
        GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
        BeanUtils.copyProperties(stockDto,goodsOrderDto);
        goodsOrderDto.setPurchaseTime(stockDto.getCreateTime());
        goodsOrderDto.setOrderItems(Utils.copyProperties(stockDto.getStockInventoryDetails(), GoodsItemDto.class));
        // Each line has no free quantity or free amount. Its effective count equals the counted
        // amount, and its price is the cost price. The total is the difference amount.
        for (GoodsItemDto item : goodsOrderDto.getOrderItems()) {
            item.setEffectiveCount(item.getCount());
            item.setGiveCount(BigDecimal.ZERO);
            item.setPrice(item.getCostPrice());
            item.setTotalAmount(item.getDifferenceAmount());
            item.setGiveAmount(BigDecimal.ZERO);
            item.setEditPrice(Utils.TWO);
        }
        goodsOrderDto.setType(stockType);
        // Only saved records, those with a positive id, get a step. For example, id 5 with status
        // 0 gives step 2, and status 1 gives step 4. Unsaved records keep the default step.
        if (Utils.greaterZero(goodsOrderDto.getId())) {
            if (Utils.greaterZero(goodsOrderDto.getStatus())) {
                goodsOrderDto.setStep(4);
            } else {
                goodsOrderDto.setStep(2);
            }
        }
        return goodsOrderDto;
    }


    @Override
    public StockType convertStockType(StockType stockType) {
        // Inventory uses the requested type unchanged.
        return stockType;
    }

    @Override
    public void doPrintLable(GoodsOrderDto goodsOrderDto) {

    }

    @Override
    public GoodsItemDto initGoodsItem(GoodsDto goodsDto, GoodsItemDto goodsItemDto) {
        // A new line starts with zero for its counted, difference and backup figures.
        goodsItemDto.setCount(BigDecimal.ZERO);
        goodsItemDto.setDifferenceAmount(BigDecimal.ZERO);
        goodsItemDto.setDifferenceCount(BigDecimal.ZERO);
        goodsItemDto.setBackupsCount(BigDecimal.ZERO);
        return goodsItemDto;
    }

    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType) {
        // Price type 0 is used when none is given.
        return parseGoodsStoockDto(goodsStockDto, stockType, 0);
    }

    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType, int priceType) {
        GoodsDto goodsDto = new GoodsDto();
        goodsDto.setType(stockType);
        BeanUtils.copyProperties(goodsStockDto,goodsDto);
        // The price field holds the formatted package remaining count, replacing any copied price.
        goodsDto.setPrice(Utils.formatNumber(goodsStockDto.getPackageRemainCount()));
        return goodsDto;
    }

    @Override
    public ServiceResult<GoodsOrderDto> findGoodsOrder(StockType stockType, Long id) {
        StockInventoryDto stockInventoryDto = StockInventorySynchronized.findStockInventory(id);
        // A null lookup yields a failure with the web service error message.
        if (stockInventoryDto != null) {
            return ServiceResult.success(this.toGoodsOrderDto(stockInventoryDto,stockType));
        }
        return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
    }
}
