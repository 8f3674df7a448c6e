/*
 * Plugs MaterialEntity into AbstractStockService with most operations returning fixed results.
 * Search gives an empty list, save and findGoodsOrder give a failure with an empty message, and
 * both converters return new blank objects without reading their input. Only parseGoodsStoockDto
 * does real work: it copies a stock record into a GoodsDto and sets the price from cost.
 */
package com.hd.supermarket.service.impl.stock;

import com.hd.supermarket.common.Pages;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class StockMaterialService extends AbstractStockService<MaterialEntity, StockType> {
    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    public List<GoodsOrderDto> doSearch(Pages<Object> searchVO, StockType parameter) {
        // No query is made; each call returns a new empty list.
        return new ArrayList<GoodsOrderDto>();
    }

    @Override
    public ServiceResult<GoodsOrderDto> doSave(GoodsOrderDto goodsOrderDto) {
        // Nothing is stored, and every call fails with an empty message.
        return ServiceResult.failure("");
    }

    @Override
    public MaterialEntity toStockDto(GoodsOrderDto goodsOrderDto) {
        // The order is ignored, and a blank entity is returned.
        return new MaterialEntity();
    }

    @Override
    public GoodsOrderDto toGoodsOrderDto(MaterialEntity stockDto, StockType stockType) {
        // The input is ignored, and a blank order is returned.
        return new GoodsOrderDto();
    }

    @Override
    public StockType convertStockType(StockType stockType) {
        return stockType;
    }

    @Override
    public void doPrintLable(GoodsOrderDto goodsOrderDto) {

    }

    @Override
    public GoodsItemDto initGoodsItem(GoodsDto goodsDto, GoodsItemDto goodsItemDto) {
        // The item is returned unchanged.
        return goodsItemDto;
    }

    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType) {
        // Uses price type 0.
        return this.parseGoodsStoockDto(goodsStockDto, stockType, 0);
    }

    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType, int priceType) {
        GoodsDto goodsDto = new GoodsDto();
        goodsDto.setType(stockType);
        BeanUtils.copyProperties(goodsStockDto, goodsDto);
        if (!Utils.greaterZero(goodsStockDto.getCostPrice())) {
        	goodsStockDto.setCostPrice(goodsDto.getPurchasePrice());
        }
        // The price comes from the cost price that the bean copy placed on goodsDto, formatted by
        // Utils.formatCostPrice, and priceType plays no part.
        goodsDto.setPrice(Utils.formatCostPrice(goodsDto.getCostPrice()));
        return goodsDto;
    }
    @Override
	public ServiceResult<GoodsOrderDto> findGoodsOrder(StockType stockType, Long id) {
		// Every lookup fails with an empty message, whatever the id.
		return ServiceResult.failure("");
	}

}
