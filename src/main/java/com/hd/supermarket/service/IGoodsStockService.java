/*
 * Declares the stock operations for GoodsStockDto records on top of the generic BaseService
 * contract. They cover shop-scoped setup and clearing of stock and bill records, which answer with
 * a JSONObject, and stock updates by id, id list or record type. They also cover barcode lookup,
 * counting, and searching by a criteria map. Most of the mutating methods return void, so the
 * contract itself reports no outcome for them.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.dto.GoodsStockDto;

import java.util.List;
import java.util.Map;

public interface IGoodsStockService extends BaseService<GoodsStockDto> {

    void dataExchange();

    public void updateStock(Integer shopId);

    public void changeStock(Integer page, Integer limit);

    public void costPriceSession();

    //初始化库存
    public JSONObject initGoodsStock(Integer shopId);

    public JSONObject clearBillRecord(Integer shopId, String startDate, String endDate);

    public void updateStockGoods(Long stockId, String stockType);

    public GoodsStockDto selectFistOneByBarcode(String barcode);

    /**
     * Fills or reads the caller's own stockMap, keyed by String, and returns nothing. goodsIds is
     * one String here, not the List that updateStockGoodsIds takes.
     */
    public void initGoodsStockMap(Map<String, GoodsStockDto> stockMap, String goodsIds, int type);

    public void updateStockGoods(Long id);

    public void updateStockGoodsIds(List<Long> goodIds);

    //删除库存信息
    public void deleteByParams(Map<String, Object> params);

    void updateNewStock();

    Integer selectCount(GoodsStockDto goodsStockDto);

    /**
     * Rows to insert first, rows to update second; both are List<GoodsStockDto>, so swapped
     * arguments still compile.
     */
    void syschronizedGoods(List<GoodsStockDto> insertGoodsStockList, List<GoodsStockDto> updateGoodsStockList);

    List<GoodsStockDto> search(Map<String, Object> criteria);
}
