/*
 * Adapts stock-loss records to and from the generic GoodsOrderDto used by AbstractStockService.
 * toStockDto builds loss details item by item so that the edited price becomes the cost price, and
 * it maps purchase time to create time and the order's loss type to the record type.
 * toGoodsOrderDto reverses those mappings, so a record converted out and back keeps its time, type
 * and unit price. findGoodsOrder loads a record through StockLossSynchronized and converts it the
 * same way.
 */
package com.hd.supermarket.service.impl.stock;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.dataSynchronized.StockLossSynchronized;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockLossDetailDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class StockLossService extends AbstractStockService<StockLossDto, StockLossType> {

    @Override
    protected String getUrl() {
        // The endpoint is the shared stock base URL with "stock-loss/" appended.
        return App.Server.STOCK_URL.concat("stock-loss/");
    }

    @Override
    public StockLossDto toStockDto(GoodsOrderDto goodsOrderDto) {
        StockLossDto stockLossDto = new StockLossDto();
        BeanUtils.copyProperties(goodsOrderDto, stockLossDto);
        stockLossDto.setType(goodsOrderDto.getStockLossType());
        // The order's purchase time is stored as the loss record's create time; toGoodsOrderDto
        // maps it back the other way.
        stockLossDto.setCreateTime(goodsOrderDto.getPurchaseTime());
        List<StockLossDetailDto> items = new ArrayList<StockLossDetailDto>();
        // The explicit loop lets each detail take its cost price from the item's price. For
        // example, an item priced at 3.50 gives a detail with cost price 3.50, which
        // toGoodsOrderDto turns back into a price of 3.50.
        for(GoodsItemDto goodsItemDto : goodsOrderDto.getOrderItems()) {
            StockLossDetailDto stockLossDetailDto = new StockLossDetailDto();
            BeanUtils.copyProperties(goodsItemDto,stockLossDetailDto);
            stockLossDetailDto.setCostPrice(goodsItemDto.getPrice());
            items.add(stockLossDetailDto);
        }
        stockLossDto.setStockLossDetails(items);
        stockLossDto.setType(goodsOrderDto.getStockLossType());
        return stockLossDto;
    }

    @Override
    public GoodsOrderDto toGoodsOrderDto(StockLossDto stockDto, StockType stockType) {
        GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
        BeanUtils.copyProperties(stockDto, goodsOrderDto);
        goodsOrderDto.setPurchaseTime(stockDto.getCreateTime());
        goodsOrderDto.setType(stockType);
        // The record's own type goes into stockLossType, while the order type is the caller's
        // StockType.
        goodsOrderDto.setStockLossType(stockDto.getType());
        goodsOrderDto.setOrderItems(Utils.copyProperties(stockDto.getStockLossDetails(), GoodsItemDto.class));
        for(GoodsItemDto goodsItem: goodsOrderDto.getOrderItems()) {
            // Loss lines use totalCount as the effective count, have no give-aways, and are priced
            // at cost.
            goodsItem.setEffectiveCount(goodsItem.getTotalCount());
            goodsItem.setGiveCount(BigDecimal.ZERO);
            goodsItem.setPrice(goodsItem.getCostPrice());
            goodsItem.setEditPrice(Utils.TWO);
        }
        goodsOrderDto.setType(stockType);
        // When the id passes Utils.greaterZero, a positive status gives step 3 for loss orders,
        // and otherwise step 2.
        if (Utils.greaterZero(goodsOrderDto.getId())) {
            if (Utils.greaterZero(goodsOrderDto.getStatus())) {
                goodsOrderDto.setStep(3);
            } else {
                goodsOrderDto.setStep(2);
            }
        }
        return goodsOrderDto;
    }

    @Override
    public StockLossType convertStockType(StockType stockType) {
        // The argument is ignored, and the result is always StockLossType.Consume.
        return StockLossType.Consume;
    }

    @Override
    public void doPrintLable(GoodsOrderDto goodsOrderDto) {

    }

    @Override
    public GoodsItemDto initGoodsItem(GoodsDto goodsDto, GoodsItemDto goodsItemDto) {
        // Loss lines need no extra setup, so the item is returned as given.
        return goodsItemDto;
    }

    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType) {
        return parseGoodsStoockDto(goodsStockDto, stockType, 0);
    }

    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType, int priceType) {
        GoodsDto goodsDto = new GoodsDto();
        goodsDto.setType(stockType);
        BeanUtils.copyProperties(goodsStockDto,goodsDto);
        // The price is the stock's cost price formatted by Utils.formatCostPrice, and priceType
        // plays no part.
        goodsDto.setPrice(Utils.formatCostPrice(goodsStockDto.getCostPrice()));
        return goodsDto;
    }

    @Override
    public GoodsOrderDto addOrder(GoodsOrderDto oldOrder, GoodsOrderDto newOrder) {
        // Only delegates to the base class.
        return super.addOrder(oldOrder, newOrder);
    }

    @Override
	public ServiceResult<GoodsOrderDto> findGoodsOrder(StockType stockType, Long id) {
		// A null result from the lookup gives a failure with the web-service error message.
		StockLossDto stockLossDto = StockLossSynchronized.findStockLoss(id);
		if (stockLossDto != null) {
		  	return ServiceResult.success(this.toGoodsOrderDto(stockLossDto, stockType));
		}
		return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
	}
    
    
}
