/*
 * Extends the generic service contract for commodity classifications with lookups by parent level
 * and by whether a shop has goods in a class, plus remote add, delete and edit calls.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;
import java.util.Map;

public interface ICommodityClassifyService extends BaseService<CommodityClassify> {

	/**
	 * Key strings for a params map such as the one searchAllHasCommodity takes.
	 */
	public static final String PARAMS_KEY_IS_WEIGHT_GOODS = "isWeightGoods";
	public static final String PARAMS_KEY_IS_PREINSTALL = "isPreinstall";

	/**
	 * 商品分类一次性输出
	 */
	@Override
	public int dataExchange(List<CommodityClassify> list);

	/**
	 * parentLevel is a primitive long, so it can never be null.
	 */
	public List<CommodityClassify> search(long parentLevel);

	/**
	 * 查询当前商铺有商品的分类
	 */
	public List<CommodityClassify> searchHasCommodity(boolean isPreinstall, Long companyId);

	/**
	 * 查询当前商铺有商品的分类(包括二级分类)
	 */
	public List<CommodityClassify> searchAllHasCommodity(Map<String, Object> params);

	/**
	 * Add and edit return the classification in a ServiceResult, while delete returns only a
	 * Boolean.
	 */
	public ServiceResult<CommodityClassify> addRemote(CommodityClassify model);

	public ServiceResult<Boolean> deleteRemote(CommodityClassify model);

	public ServiceResult<CommodityClassify> editRemote(CommodityClassify model);

}
