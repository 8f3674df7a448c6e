package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.FoodPurchasePriceDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.entity.Example;

public interface ICommodityService extends BaseService<Commodity> {

    /**
     * The Boolean wrapper lets callers pass null as well as true or false.
     */
    List<Long> selectClassifyId1(Boolean isPreinstall);

	/**
	 * 商品同步数据交换函数
	 */
	public void dataExchange(List<Commodity> models, Integer commodityCount);

	/**
	 * 查询本地数据库符合条件的所有商品
	 * 
	 * @param search
	 *            关键字
	 * @param isFuzzy
	 *            是否模糊查询
	 */
	public ServiceResult<List<Commodity>> searchLocal(String search, boolean isFuzzy);

	/**
	 * Barcode-only variant. Unlike searchLocal it has no isFuzzy flag.
	 */
	public ServiceResult<List<Commodity>> searchLocalDisable(String barcode);

	/**
	 * 查询云端符合条件的所有商品
	 *
	 * @param barCode
	 *            条形码 一般体重或称重条形码
	 */
	public ServiceResult<Commodity> searchRemote(String barCode);

	public ServiceResult<Commodity> searchRemote(String barCode, Boolean searchBarCode);

	/**
	 * 根据商品条码查询商品
	 */
	public ServiceResult<List<Commodity>> searchByBarCode(String barCode);

	/**
	 * This keyword search takes its own paging. The Map form of search below returns an unpaged
	 * List.
	 */
	public List<Commodity> search(String keyword, int pageNum, int pageSize);

	/**
	 * 服务初始化时预加载商品
	 */
	@Deprecated
	public void preload(boolean isForce);

	/**
	 * 保存商品服务
	 */
	public ServiceResult<List<Commodity>> addCommodity(List<Commodity> list);

	/**
	 * 编辑商品服务
	 */
	public ServiceResult<List<Commodity>> updatesCommodity(List<Commodity> commodityList, Integer sync);

	/**
	 * Unlike updatesCommodity, this takes no sync argument.
	 */
	public ServiceResult<List<Commodity>> editCommodity(List<Commodity> list);

	/**
	 * autoCode yields a Long and autoBarCode a String. Both are wrapped in ServiceResult, so check
	 * the result before using the value.
	 */
	public ServiceResult<Long> autoCode();

	public ServiceResult<String> autoBarCode();

	/**
	 * The price is a BigDecimal, which keeps decimal amounts exact.
	 */
	public ServiceResult<String> updatePrice(Long id, BigDecimal newPrice);

	public ServiceResult<String> validate(Commodity commodity, boolean isPackage);

	public PageInfo<Commodity> selectByPages(PageInfo<Commodity> pages, Example example);

	/**
	 * searchLocal has four overloads: keyword with isFuzzy, this one with a type, the two-type form
	 * and the keyword-only fastSearchLocal.
	 */
	public PageInfo<Commodity> searchLocal(int page, int size, Long commodityClassifyId1, String query);

	/**
	 * 只查旧的 优化搜索(无根据商品类型查询)
	 */
	public PageInfo<Commodity> fastSearchLocal(int pageNum, int pageSize, Long firstTypeId, String keyWord);

	/**
	 * 多条件查询
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param firstTypeId
	 * @param secondTypeId
	 * @param searchName
	 */
	public PageInfo<Commodity> searchLocal(int pageNum, int pageSize, Long firstTypeId, Long secondTypeId, String searchName);

	public List<Commodity> search(Map<String, Object> maps);

	public Commodity createNoBarCodeCommodity();

	public boolean isNoBarCodeCommodity(String barCode);

	/**
	 * Does nothing unless commodityCount is above pageSearchQty.
	 */
	public void updateCommodityByCount(Integer commodityCount);

	/** 查询本地套餐商品 */
	public List<Commodity> selectLocalPackageCommodity(Long commodityId);

	/** 查询云端套餐商品 */
	public ServiceResult<List<Commodity>> selectRemotePackageCommodity(Long commodityId);

	/**
	 * 云端商品搜索
	 * 
	 * @param type
	 *            1 查询当前门店, 其他查询门店 0
	 * @param isDeleted
	 *            是否已删除
	 */
	public ServiceResult<PageInfo<Commodity>> selectRemoteCommodity(Integer start, Integer count, Commodity options, String assembly, Integer type, Integer isDeleted);

	/**
	 * 商品搜索 查询云端条码商品
	 * 
	 * @param start
	 * @param count
	 * @param options
	 */
	public ServiceResult<PageInfo<Commodity>> selectRemoteCommodity(Integer start, Integer count, Commodity options, String assembly);

	/**
	 * 查询云端商品
	 */
	public ServiceResult<Commodity> selectRemoteCommodity(Long commodityId, Long shopId);

	/**
	 * 根据商户商品ID查询商品
	 */
	public Commodity selectByMerchantId(Long merchantId);

	/**
	 * Both times are Strings, and the result is a raw JSONObject rather than a ServiceResult.
	 */
	public JSONObject clearCommodity(String beginTime, String endTime, Boolean isAll);

	public void deleteByParams(Map<String, Object> params);

	public void updateNewCommodity();

	/**
	 * 仅用于同步
	 * 
	 * @param firstPage
	 * @param commodityCount
	 */
	public boolean exchangeAllAtomic(List<Commodity> firstPage, Integer commodityCount);

	/**
	 * Returns a Long. Narrowing this value to Integer can overflow.
	 */
	public Long getMaxUpdateDate();

	public Integer commodityCount(Commodity commodity);

	/**
	 * isPreinstall is an Integer flag, and the second argument accepts any Collection, not just a
	 * List.
	 */
	public ServiceResult<String> batchUpdatePreinstall(Integer isPreinstall, Collection<Commodity> preinstallList);

	public ServiceResult<String> updateMissingStockGoods();

	public ServiceResult<String> operateCommodity(Long id, Integer operationType);

	public void defaultCommodity(Commodity commodity);

	/**
	 * Takes a list of ids, whereas selectByMerchantId takes a single merchant id.
	 */
	public List<Commodity> selectByMerchantCommodityId(List<Long> ids);

	public void batchUpdatePrice(List<FoodPurchasePriceDto> foodPurchasePrices);

}
