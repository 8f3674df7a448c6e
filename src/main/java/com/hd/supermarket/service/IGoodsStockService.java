/*
 * Declares stock operations on GoodsStockDto records, on top of the generic BaseService
 * operations. Stock is addressed in several ways: an Integer goods id, a Long id with or without a
 * barcode, a list of Long ids, a barcode alone, or a parameter map.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.dto.GoodsStockDto;

import java.util.List;
import java.util.Map;

public interface IGoodsStockService extends BaseService<GoodsStockDto> {

    void dataExchange();

    public void updateStock(Integer goodsId);

    public void changeStock(Integer goodsId, Integer num);

    public void costPriceSession();

    //初始化库存
    public JSONObject initGoodsStock(Integer shopId);

    public JSONObject clearBillRecord(Integer shopId, String startDate, String endDate);

    public void updateStockGoods(Long goodsId, String barcode);

    public GoodsStockDto selectFistOneByBarcode(String barcode);

    /**
     * Returns void and receives the map from the caller, so its result can only come back through
     * that map; goodsIds arrives as one String and type as a plain int.
     */
    public void initGoodsStockMap(Map<String, GoodsStockDto> stockMap, String goodsIds, int type);

    public void updateStockGoods(Long id);

    public void updateStockGoodsIds(List<Long> goodIds);

    //删除库存信息
    public void deleteByParams(Map<String, Object> params);

    void updateNewStock();

    Integer selectCount(GoodsStockDto goodsStockDto);

    /**
     * Takes two lists of the same GoodsStockDto type; the second is named as the remote records.
     */
    void syschronizedGoods(List<GoodsStockDto> goodsStockEntities, List<GoodsStockDto> remoteGoodsStockEntities);

    List<GoodsStockDto> search(Map<String, Object> criteria);
}
