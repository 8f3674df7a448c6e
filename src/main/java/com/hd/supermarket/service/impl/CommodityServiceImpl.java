/*
 * Manages commodity (product) records for a point-of-sale client by combining a local table,
 * reached through the mapper, with remote HTTP endpoints. Barcode lookups try the local table
 * first and then go to the server. Add, edit, price and delete operations are sent to the server
 * first and copied into the local table only after the server accepts them. Bulk synchronisation
 * either replaces the whole table page by page (dataExchange, exchangeAllAtomic) or pulls rows
 * newer than the local maximum id and update time (updateNewCommodity), moving the shared progress
 * dialog as it goes. The static CHANGE_ING flag is set while a full exchange runs, and insert
 * refuses to write while it is set; the paged queries depend on PageHelper.startPage being
 * followed directly by the query it should page.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.ClearDataSynchronized;
import com.hd.supermarket.dataSynchronized.CommoditySynchronizd;
import com.hd.supermarket.mapper.CommodityMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.SysGoods;
import com.hd.supermarket.model.TypeRankEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.FoodPurchasePriceDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.service.ICommodityService;
import com.hd.supermarket.service.ISysGoodsService;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.OkHttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class CommodityServiceImpl extends BaseServiceImpl<Commodity, CommodityMapper> implements ICommodityService {
	/**
	 * Caps the fuzzy local search at 50 rows through RowBounds, and is the page size used when a
	 * caller passes zero or a negative size.
	 */
	private static final int MAX_SIZE = 50;
	
	/**
	 * Barcode reserved for the synthetic no-barcode item. searchLocal and isNoBarCodeCommodity
	 * compare queries against this exact value.
	 */
	public static String noBarCodeCommodityBarCode = "999";
	public static String noBarCodeCommodityName = "无码商品";
	private CloseableHttpClient httpClient = HttpClients.createDefault();
	private static Logger logger = LoggerFactory.getLogger(CommodityServiceImpl.class);
	
		/**
		 * Counters for the paged exchange: updateCommodityByCount resets finishNum and sets times,
		 * and changeCommodity adds one to finishNum for each page that returns data.
		 */
		private static int finishNum = 0;
	private static int times = 0;
	/**
	 * Static flag shared by every caller in the process. It is true while dataExchange or
	 * exchangeAllAtomic runs, and insert refuses to write while it is set; both methods clear it
	 * in a finally block.
	 */
	private static Boolean CHANGE_ING=false;
	/**不分页圈选数量*/
	private static  int searchQty = 5000;
	/**
	 * Page size for the full exchange downloads. searchQty (5000) is the batch size for
	 * incremental sync, and batchInsertQty (1500) is the number of rows passed to each insertList
	 * call.
	 */
	public static int  pageSearchQty = 3000;
	/**批量插入条数*/
	private static  int batchInsertQty = 1500;
	/**
	 * Largest five-digit weighed-goods code that autoBarCode may hand out.
	 */
	private final static int weightMaxCode=99999;
	
	private List<Commodity> getFromCache(String query){
		return new ArrayList<Commodity>();
	}
	
	/**
	 * A null argument adds no preinstall filter; true maps to preinstall 0 and false maps to 1.
	 */
	@Override
	public List<Long> selectClassifyId1(Boolean isPreinstall) {
		Map<String,Object> params=new HashMap<>();
		if (isPreinstall!=null) {
			params.put("preinstall",isPreinstall?0:1);
		}
		return mapper.selectClassifyId1(params);
	}

	/**
	 * Rebuilds the whole local table from the first page of exchange data, then fetches the
	 * remaining pages through updateCommodityByCount.
	 */
	@Override
	public void dataExchange(List<Commodity> models,Integer commodityCount){
		try {
			// Set before deleteAll so that concurrent insert calls cannot write into the table
			// while it is empty or half filled.
			CHANGE_ING=true;
			//1、清空表数据
			mapper.deleteAll();
			// With no data the table stays empty. The main frame is shown and the progress dialog
			// closed on the Swing event thread, because this method may run off that thread.
			if(Utils.isEmpty(models)) {
				SwingUtilities.invokeLater(()->{
					MainFrame.getInstance().setVisible(true);
					MainJProgressBarDialog.closeDialog();
				});
				return;
			}
			// Every row of one exchange receives the same update timestamp, and defaultCommodity
			// fills in missing prices before the insert.
			Date date = new Date();
			for (Commodity commodity : models) {
				commodity.setUpdateDate(date);
				defaultCommodity(commodity);
			}
			//2、批量插入
			List<Commodity> list = new ArrayList<>();
			// Inserts in chunks of batchInsertQty. For example, 3200 rows are flushed at 1500 and
			// at 3000, and the remaining 200 go through the insertList after the loop.
			int i=0;
			for(Commodity commodity:models) {
				i++;
				list.add(commodity);
				if(i%batchInsertQty==0) {
					mapper.insertList(list);
					list.clear();
				}
			}
			if(Utils.isNotEmpty(list)) {
				mapper.insertList(list);
			}
			//3、刷新缓存
			preload(true);
			//4、超过3000个商品分页查询
			updateCommodityByCount(commodityCount);
		}finally {
			// Cleared even when an insert throws, so that insert does not stay blocked afterwards.
			CHANGE_ING=false;
		}
	}

	/**
	 * 分页更新商品数据
	 * @param start
	 * @param limit
	 */
	public  void changeCommodity(Integer start, Integer limit){
		// Downloads one exchange page, where page carries the row offset and limit the page size,
		// and appends its rows to the local table. It does not delete existing rows.
		Map<String,Object> params=Utils.getMap("shopId", Session.currentSession().getShopId());
		params.put("page",start);
		params.put("limit",limit);
		logger.info("changeCommodity"+params.toString());
		String resultStr=HttpRequestUtils.doGet(App.RURL.SHOP_COMMODITY_EXCHANGE,params);
		JSONObject resultJson = JSON.parseObject(resultStr);
		// A response that cannot be parsed is only logged, and the page is skipped.
		if (resultJson == null) {
			logger.error("交换商品分页返回为空:{}", params);
			return;
		}
		String returnCode = resultJson.getString("returnCode");
		// Rows are stored only when returnCode is "ok" and commodityData is not empty, and only
		// then is finishNum increased.
		if ("ok".equals(returnCode)) {
			JSONArray commodityData = resultJson.getJSONArray("commodityData");
			if(Utils.isNotEmpty(commodityData)) {
				// Converts the JSONArray by serialising it and parsing it back into Commodity
				// objects.
				List<Commodity> commodities = JSON.parseArray(JSON.toJSONString(commodityData),Commodity.class);
				//设置默认值
				for (Commodity commodity : commodities) {
					defaultCommodity(commodity);
				}
				List<Commodity> list = new ArrayList<>();
				int i=0;
				for (Commodity commodity : commodities) {
					i++;
					list.add(commodity);
					if(i%batchInsertQty==0) {
						mapper.insertList(list);
						list.clear();
					}
				}
				if(Utils.isNotEmpty(list)) {
					mapper.insertList(list);
				}
				// finishNum counts pages that were stored; it is compared with the times value set
				// by updateCommodityByCount.
				finishNum++;
				if(finishNum==times) {

				}
			}
		}
	}
	
	/**
	 * Finds non-deleted rows with status 1 whose main or auxiliary barcode exactly equals the
	 * argument. On no match it returns a failure that carries the barcode as its message.
	 */
	@Override
	public ServiceResult<List<Commodity>> searchLocalDisable(String barcode) {
		Example example=new Example(Commodity.class);
		example.and().andEqualTo("status", 1)
		.andEqualTo("isDelete", 0)
		.andEqualTo("barCode", barcode)
		;
		// example.or() starts a second criteria group, so a row matches through either the barCode
		// group or the auxiliaryBarCode group.
		example.or().andEqualTo("status", 1)
		.andEqualTo("isDelete", 0)
		.andEqualTo("auxiliaryBarCode", barcode)
		;
		List<Commodity> result = mapper.selectByExample(example);
		if(!result.isEmpty()) {
			return ServiceResult.success(result);
		}
		return ServiceResult.failure(barcode);
	}

	/**
	 * Lookup chain that returns the first step with results: the no-barcode item, exact barcode,
	 * exact auxiliary code, fuzzy local match, remote exact search, and finally the system goods
	 * catalogue. With isFuzzy true the first three steps are skipped.
	 */
	@Override
	public ServiceResult<List<Commodity>> searchLocal(String search, boolean isFuzzy) {
		if (Utils.isEmpty(search)) {
			return ServiceResult.failure(null);
		}
		// Normalises the query by trimming it, upper-casing it and removing apostrophes, so "
		// ab'1 " becomes "AB1" before any comparison.
		String query = search.trim().toUpperCase().replaceAll("'", "");
		List<Commodity> result = new ArrayList<>();
		Example example=new Example(Commodity.class);
		// Only rows with status 0 and isDelete 0 count as sellable in every local step below.
		example.and().andEqualTo("status", 0);
		example.and().andEqualTo("isDelete",0);
		if (!isFuzzy) {
			// "999" returns the synthetic no-barcode commodity without touching the table.
			if(query.equals(noBarCodeCommodityBarCode)) {
				//无码商品
				result.add(createNoBarCodeCommodity());
				return ServiceResult.success(result);
			}
			//优先本地完全匹配
			example.and().andEqualTo("barCode", query);
			// An exact barCode match wins and ends the search.
			result = mapper.selectByExample(example);
			log.info("本地条码查询："+(!result.isEmpty()));
			if (!result.isEmpty()) {
				return ServiceResult.success(result);
			}
			//本地辅助码完全匹配
			example.clear();
			example.and().andEqualTo("status", 0);
			example.and().andEqualTo("isDelete",0);
			// auxiliaryBarCode holds comma-separated codes. These four alternatives cover a
			// whole-field match and the query as the middle, last or first element.
			example.and()
			.orEqualTo("auxiliaryBarCode", query)
			.orLike("auxiliaryBarCode", "%," + query + ",%")
			.orLike("auxiliaryBarCode", "%," + query)
			.orLike("auxiliaryBarCode", query + ",%")
			;
			result = mapper.selectByExample(example);
			log.info("本地辅助码查询："+(!result.isEmpty()));
			if (!result.isEmpty()) {
				// Keeps only rows where the query is a whole element after splitting on commas.
				// This drops rows that LIKE accepted through its own matching rules, such as a
				// query "A_1" matching the element "AB1" through the _ wildcard.
				result = result.stream().filter(c->(Arrays.asList(c.getAuxiliaryBarCode().split(",")).contains(query))).collect(Collectors.toList());
				if (!result.isEmpty()) {
					return ServiceResult.success(result);
				}
			}
		}
		//本地模糊查询
		example.clear();
		// Filters are rebuilt after clear, and Common.andCommodityLike adds the fuzzy conditions;
		// at most MAX_SIZE rows are read.
		example.and().andEqualTo("status", 0);
		example.and().andEqualTo("isDelete",0);
		example=Common.andCommodityLike(example,query);
		result = mapper.selectByExampleAndRowBounds(example, new RowBounds(0, MAX_SIZE));
		log.info("本地模糊查询："+(!result.isEmpty()));
		if (!result.isEmpty()) {
			return ServiceResult.success(result);
		}
		//云端完全匹配
		ServiceResult<Commodity> remoteResult = GetSqlite.getInstance().getCommodityService().searchRemote(query,false);
		log.info("云端查询："+remoteResult.isSuccess());
		// Calls searchRemote with searchBarCode false through the service instance from GetSqlite
		// rather than this. A hit is returned as a one-element list, and searchRemote may also
		// store it locally.
		if(remoteResult.isSuccess()) {
			result = new ArrayList<Commodity>();
			result.add(remoteResult.getResult());
			return ServiceResult.success(result) ;
		}
		// The catalogue hit is returned as a failure with ERROR_COMMODITY_NOT_FOUND that still
		// carries the converted commodity, so callers can offer it as a new item instead of
		// treating it as a found one.
		if (ConfigProperties.isQucikAddCommodity()) {
			ServiceResult<SysGoods> sysGoodsRestult = sysGoodsService.search(query);
			log.info("云端条码库查询："+sysGoodsRestult.isSuccess());
			log.debug("search local sysGoods result:[{}]", sysGoodsRestult);
			if (sysGoodsRestult.isSuccess()) {
				Commodity sysGoodsCommodity = sysGoodsService.toCommodity(sysGoodsRestult.getResult(), null);
				log.debug("sysGoodsCommodity:[{}]", sysGoodsCommodity);
				result = new ArrayList<>();
				result.add(sysGoodsCommodity);
				return ServiceResult.failure(MessageConstant.ERROR_COMMODITY_NOT_FOUND, result);
			}
		}
		
		return ServiceResult.failure(null) ;
	}
	

	/**
	 * Uses the configured searchBarCode setting as the default for the two-argument overload.
	 */
	@Override
	public ServiceResult<Commodity> searchRemote(String barCode) {
		return searchRemote(barCode, ConfigProperties.isSearchBarCode());
	}

	/**
	 * Queries the server by merchant, shop and barcode. A success stores the result locally
	 * through insert, and a connection refusal is reported separately from every other failure.
	 */
	@Override
	public ServiceResult<Commodity> searchRemote(String barCode, Boolean searchBarCode) {
		if (Utils.isEmpty(barCode)) {
			return ServiceResult.failure(null);
		}
		try {
			// The searchBarCode flag is sent as 1 or 0 in the query string.
			String resultStr = HttpRequestUtils.doGet(App.RURL.COMMODITY_SEARCH + "/" + Session.currentSession().getMerchantId() + "/" + Session.currentSession().getShopId() + "/" + barCode + "?searchBarCode=" + (searchBarCode ? 1 : 0));
			JSONObject resultJson = JSON.parseObject(resultStr);
			log.debug("code:{}", resultJson);
			int code = resultJson.getIntValue("code");
			if (code == BaseDto.SUCCESS_CODE) {
				log.debug(resultJson.getString("data"));
				Commodity commodity = JSONObject.parseObject(resultJson.getString("data"), Commodity.class);
				// Only results with a positive id are copied into the local table. insert itself
				// skips rows that already exist and writes nothing during an exchange.
				if (commodity.getId() != null && commodity.getId() > 0) {
					insert(commodity);
				}
				// A success response without a name is treated as not found, but the parsed object
				// is still returned with the failure.
				if (Utils.isEmpty(commodity.getName())) {
					return ServiceResult.failure(MessageConstant.ERROR_COMMODITY_NOT_FOUND, commodity);
				}
				return ServiceResult.success(commodity);
			}else if (code == BaseDto.ERROR_CODE) {
				Commodity commodity = JSONObject.parseObject(resultJson.getString("data"), Commodity.class);
				return ServiceResult.failure(MessageConstant.ERROR_COMMODITY_NOT_FOUND, commodity);
			}
		} catch (Exception e) {
			// Only HttpHostConnectException maps to the connection error. Any other exception, or
			// a code other than the two handled, ends with not found.
			if (e instanceof HttpHostConnectException) {
				return ServiceResult.failure(MessageConstant.MSG_HTTP_CONNECT_ERROR);
			}
			e.printStackTrace();
		}
		return ServiceResult.failure(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
	
	}

	/**
	 * Inserts a single row unless an exchange is running or the primary key already exists, and
	 * returns 0 in both of those cases.
	 */
	@Override
	public int insert(Commodity commodity) {
		// The user is shown a message instead of the row being written while the table is being
		// replaced.
		if(CHANGE_ING) {
			MessageDialog.show(MessageConstant.MSG_DATA_EXCHANGE_NOW);
			return 0;
		}
		// For a positive id the stock service is updated before the duplicate check, so this runs
		// even when the row is already present.
		if(Utils.greaterZero(commodity.getId())) {
			GetSqlite.getInstance().getGoodsStockService().updateStockGoods(commodity.getId());
		}
		// Treats an existing primary key as already synchronised and leaves that row untouched.
		if (mapper.selectByPrimaryKey(commodity.getId())!=null) {
			return 0;
		}
		int result = super.insert(commodity);
		preload(true);
		return result;
	}

	@Override
	public ServiceResult<List<Commodity>> searchByBarCode(String query) {
		return searchLocal(query, false);
	}

	@Override
	public List<Commodity> search(String query, int start, int count) {
		return null;
	}

	@Override
	public void preload(boolean refresh) {

	}

	/**
	 * Returns 0 for a null commodity. Otherwise it fills default prices, including member price
	 * and its flag, before inserting.
	 */
	private int insertAndCheckMemberPrice(Commodity commodity) {
		if (commodity == null) {
			return 0;
		}
		defaultCommodity(commodity);
		return insert(commodity);
	}

	/**
	 * Sends new commodities to the server and, once they are accepted, stores the server's version
	 * of each one locally. It falls back to polling by UUID when the server reports a timeout.
	 */
	@Override
	public ServiceResult<List<Commodity>> addCommodity(List<Commodity> commodityList) {
		log.info("add commodity param:[{}]", commodityList);
		if (Utils.isEmpty(commodityList)) {
			return ServiceResult.failure("商品为空");
		}
		String uuid = Utils.generateUUID();
		// Only the first element carries the generated UUID, and queryUUID later uses that same
		// value to ask whether the batch was created.
		commodityList.get(0).setUuid(uuid);
		JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.COMMODITY_ADD, (JSONArray) JSON.toJSON(commodityList));
		log.info("send commodity result:[{}]", resultJson);
		if (resultJson == null) {
			return ServiceResult.failure(null);
		}
		try {
			int code = resultJson.getIntValue("code");
			log.debug("code:{}", code);
			if (code != BaseDto.SUCCESS_CODE) {
				log.debug("fail, code:{}", code);
				String message = resultJson.getString("msg");
				// Any failure other than a timeout returns the server's "msg", falling back to
				// "message". A timeout switches to polling, because the server may still have
				// created the rows.
				if (code != BaseDto.TIMOUT_CODE) {
					if (Utils.isEmpty(message)) {
						message = resultJson.getString("message");
					}
					return ServiceResult.failure(message);
				} else {
					// A failed poll is returned as is. A successful one replaces commodityList
					// with the rows the server reports.
					ServiceResult<List<Commodity>> result = queryUUID(uuid);
					if (!result.isSuccess()) {
						return result;
					}
					commodityList = result.getResult();
				}
			} else {
				commodityList = JSONObject.parseArray(resultJson.getString("result"), Commodity.class);
			}
			// Only rows with a positive shopId are stored locally, and each insert failure is
			// logged and skipped so the other rows are still saved.
			for (Commodity commodity : commodityList) {
				Long shopId = commodity.getShopId();
				if (shopId > 0) {
					try {
						insertAndCheckMemberPrice(commodity);
					}catch(Exception e){
						logger.error("新增商品到本地异常",e);
						logger.error("异常商品:{}",JSONObject.toJSONString(commodity));
					}
				}
			}
			//刷新缓存
			preload(true);
			return ServiceResult.success(commodityList);
		} catch (Exception e) {
			log.error("{}", e);
		}
		return ServiceResult.failure(null);
	}

	/**
	 * Sends the edited list to the server with the sync flag in the URL. A non-null response
	 * counts as success and the caller's list is returned; nothing is written locally here.
	 */
	@Override
	public ServiceResult<List<Commodity>> updatesCommodity(List<Commodity> commodityList,Integer sync){
		log.info("updates commodity param:[{}]", JSON.toJSONString(commodityList));
		if (Utils.isEmpty(commodityList)) {
			return ServiceResult.failure("商品为空");
		}
		// URL layout: COMMODITY_UPDATES followed directly by the merchant id, then ?sync=value.
		StringBuilder url = new  StringBuilder(App.RURL.COMMODITY_UPDATES);
		url.append(Session.currentSession().getMerchantId());
		url.append("?sync="+sync);
		JSONObject resultJson = OkHttpRequestUtils.doRequest(url.toString(),commodityList, OkHttpRequestUtils.REQUEST_TYPE[2],null);
		if (resultJson==null){
			return ServiceResult.failure(null);
		}
		//刷新缓存
		preload(true);
		return ServiceResult.success(commodityList);
	}
	/**
	 * Polls the creation result for a UUID up to 20 times, sleeping 5 seconds before each try, so
	 * it gives up after about 100 seconds.
	 */
	private ServiceResult<List<Commodity>> queryUUID(String uuid) {
		int count = 20;
		// Post-decrement runs the loop body for count 20 down to 1, which is 20 attempts.
		while (count --  > 0) {
			try {
				Thread.sleep(5000);
				String result = HttpRequestUtils.doGet(App.RURL.COMMODITY_QUERY.concat("?shopId=" + Session.currentSession().getShopId()+"&merchantId="+Session.currentSession().getMerchantId()+"&uuid=" + uuid));
				if (result==null) {
					continue;
				}
				JSONObject json = JSONObject.parseObject(result);
				Integer code = json.getInteger("code");
				// A null body, a non-zero code or any exception, including one from a missing
				// code, uses up one attempt, and polling continues.
				if (code != 0) {
					continue;
				}
				List<Commodity> commodityList = JSONObject.parseArray(json.getString("result"), Commodity.class);
				return ServiceResult.success(commodityList);
			} catch (Exception e) {
				log.error("轮询异常", e);
			}
		}
		return ServiceResult.failure("结果查询超时, 请稍后再试");
	}

	/**
	 * Same flow as addCommodity, except that polling starts when the message equals
	 * MSG_NETWORK_ERROR and accepted rows update existing local rows instead of being inserted.
	 */
	@Override
	public ServiceResult<List<Commodity>> editCommodity(List<Commodity> commodityList) {
		log.info("edit commodity param:[{}]", commodityList);
		if (Utils.isEmpty(commodityList)) {
			return ServiceResult.failure("商品为空");
		}
		String uuid = Utils.generateUUID();
		commodityList.get(0).setUuid(uuid);
		JSONObject resultJson = HttpRequestUtils.httpPost(App.RURL.COMMODITY_EDIT, (JSONArray) JSON.toJSON(commodityList));
		log.info("send commodity result:[{}]", resultJson);
		if (resultJson == null) {
			return ServiceResult.failure(null);
		}
		try {
			int code = resultJson.getIntValue("code");
			log.debug("code:{}", code);
			log.debug("code:{}", code);
			if (code != BaseDto.SUCCESS_CODE) {
				log.debug("fail, code:{}", code);
				String message = resultJson.getString("msg");
				// A network-error message means the outcome is unknown, so the UUID poll decides
				// the result.
				if (MessageConstant.MSG_NETWORK_ERROR.equals(message)) {
					ServiceResult<List<Commodity>> result = queryUUID(uuid);
					if (!result.isSuccess()) {
						return result;
					}
					commodityList = result.getResult();
				} else {
					if (Utils.isEmpty(message)) {
						message = resultJson.getString("message");
					}
					return ServiceResult.failure(message);
				}
			} else {
				commodityList = JSONObject.parseArray(resultJson.getString("result"), Commodity.class);
			}
			// Selective update writes only non-null fields of each returned row.
			for (Commodity commodity : commodityList) {
				updateByPrimaryKeySelective(commodity);
			}
			//刷新缓存
			preload(true);
			return ServiceResult.success(commodityList);
		} catch (Exception e) {
			log.error("{}", e);
		}
		return ServiceResult.failure(null);
	
	}

	/**
	 * Asks the server for the next commodity code for the merchant. Any parse or network problem,
	 * or a non-success code, returns failure(null).
	 */
	@Override
	public ServiceResult<Long> autoCode() {
		String resultStr = HttpRequestUtils.doGet(App.RURL.COMMODITY_AUTO_CODE + "/" + Session.currentSession().getMerchantId());
		try {
			JSONObject resultJson = JSON.parseObject(resultStr);
			log.debug("code:{}", resultJson);
			int code = resultJson.getIntValue("code");
			if (code == BaseDto.SUCCESS_CODE) {
				log.debug(resultJson.getString("data"));
				String commodityCode = resultJson.getString("data");
				return ServiceResult.success(Long.valueOf(commodityCode));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return ServiceResult.failure(null);
	}

	/**
	 * Changes the retail price on the server first and writes it locally only after the server
	 * accepts it, logging the change to the operation log.
	 */
	@Override
	public ServiceResult<String> updatePrice(Long commodityId, BigDecimal price) {
		if (commodityId==null) {
			return ServiceResult.failure(MessageConstant.MSG_UPDATE_PRICE_ERROR);
		}
		if (!Utils.greaterZero(price)) {
			return ServiceResult.failure(MessageConstant.MSG_UPDATE_PRICE_ERROR);
		}
		Commodity commodity = mapper.selectByPrimaryKey(commodityId);
		if (commodity==null) {
			return ServiceResult.failure(MessageConstant.MSG_UPDATE_PRICE_ERROR);
		}
		// An unchanged price returns success without any network call.
		if (commodity.getRetailPrice().compareTo(price)==0) {
			return ServiceResult.success();
		}
		commodity.setRetailPrice(price);
		
		JSONObject object = HttpRequestUtils.httpPost(App.RURL.COMMODITY_UPDATE_PRICE, (JSONObject) JSON.toJSON(commodity));
		// The server accepts the change when the response is non-null and either has no code field
		// or has code 0; otherwise the local row stays unchanged.
		if (object!=null && (!object.containsKey("code") || object.getInteger("code")==0)) {
			mapper.updateByPrimaryKey(commodity);
			GetSqlite.getInstance().getOperateLogService().orderOperate("同步价格", 0L, "商品: "+commodity.getName()+", 条码: "+commodity.getBarCode()+", 单位: "+commodity.getPackingUnit()+
					", 零售价: "+commodity.getRetailPrice()+"元");
			return ServiceResult.success();
		}else {
			log.error("价格同步服务器失败, commodityId:{}, price:{}",commodityId,price);
			return ServiceResult.failure(MessageConstant.MSG_UPDATE_PRICE_ERROR);
		}
	}
	
	/**
	 * Proposes the next free five-digit weighed-goods code from the codes already in use,
	 * returning "00001" when none are found or every candidate exceeds 99999.
	 */
	@Override
	public ServiceResult<String> autoBarCode() {
		List<String> weightBarCode = mapper.weightBarCode();
		if (Utils.isNotEmpty(weightBarCode)) {
			for(int i=0;i<weightBarCode.size();i++) {
				String barcode=weightBarCode.get(i);
				// Tries each existing code plus one. For example, with codes ["00012","00013"] the
				// first candidate "00013" is taken, so it moves on to "00014" and returns it.
				int newBarcode=Utils.parseInteger(barcode)+1;
				if(newBarcode>weightMaxCode) {
					continue;
				}
				String result =String.format("%05d", newBarcode);
				// Steps past codes already in use. The result is returned only if it is still
				// within weightMaxCode.
				while(weightBarCode.contains(result)) {
					newBarcode++;
					result =String.format("%05d", newBarcode);
				}
				if(newBarcode<=weightMaxCode) {
					return  ServiceResult.success(result);
				}
			}
			return ServiceResult.success("00001");
		}
		return  ServiceResult.success("00001");
	}
	
	
	/**
	 * Checks fields in order and returns the first failing message: name, stock limits, retail
	 * price greater than zero, then barcode, materials and opening inventory, which are only
	 * checked when the price is valid.
	 */
	@Override
	public ServiceResult<String> validate(Commodity commodity, boolean isPackage) {
		if (commodity==null) {
			return ServiceResult.failure(MessageConstant.MSG_COMMODITY_NAME+MessageConstant.MSG_CAN_NOT_NULL);
		}
		if (Utils.isEmpty(commodity.getName())) {
			return ServiceResult.failure(MessageConstant.MSG_COMMODITY_NAME+MessageConstant.MSG_CAN_NOT_NULL);
		}
		// Compares the limits only when both are positive; a lower limit above the upper one
		// fails.
		if (Utils.greaterZero(commodity.getLowerLimit()) && Utils.greaterZero(commodity.getUpperLimit()) && commodity.getLowerLimit().compareTo(commodity.getUpperLimit())==1) {
			return ServiceResult.failure(MessageConstant.MSG_COMMODITY_STOCK_LIMT);
		}
		// A null, zero or negative retail price fails with the must-be-greater-than-zero message.
		if (commodity.getRetailPrice()!=null && commodity.getRetailPrice().compareTo(new BigDecimal(0))>=1) {
			if(Utils.isEmpty(commodity.getBarCode())) {
				return ServiceResult.failure(MessageConstant.MSG_COMMODITY_BAR_CODE+MessageConstant.MSG_CAN_NOT_NULL);
			}
			// Commodities with nature 7 must have at least one material.
			if (Utils.greaterZero(commodity.getCommodityNature()) && commodity.getCommodityNature()==7) {
				if(commodity.getMaterials()==null || commodity.getMaterials().isEmpty()) {
					return ServiceResult.failure(MessageConstant.MSG_COMMODITY_MATERIAL+MessageConstant.MSG_CAN_NOT_NULL);
				}
			}
			if(commodity.getOpeningInventory() != null && commodity.getOpeningInventory() < 0) {
				return ServiceResult.failure(MessageConstant.MSG_COMMODITY_Opening_Inventory);
			}
		}else {
			return ServiceResult.failure(MessageConstant.MSG_COMMODITY_RETAIL_PRICE+MessageConstant.MSG_MUST_GREATER_ZERO);
		}
		return ServiceResult.success();
	}
	
	@Autowired
	private ISysGoodsService sysGoodsService;
	@Autowired
	private CommodityReplaceService commodityReplaceService;
	/**
	 * Appends the commodity to the list stored under key, creating that list on the first use of
	 * the key.
	 */
	void addMultiItem(Map<String, List<Commodity>> map, String key, Commodity commodity) {
		if (map.containsKey(key)) {
			map.get(key).add(commodity);
		} else {
			List<Commodity> temp = new ArrayList<>();
			temp.add(commodity);
			map.put(key, temp);
		}
	}

	void addMultiItem(Map<Long, List<Commodity>> map, Long key, Commodity commodity) {
		if (map.containsKey(key)) {
			map.get(key).add(commodity);
		} else {
			List<Commodity> temp = new ArrayList<>();
			temp.add(commodity);
			map.put(key, temp);
		}
	}
	
	
	/**
	 * PageHelper pages the next query run on the current thread, so startPage must come directly
	 * before selectByExample.
	 */
	@Override
	public PageInfo<Commodity> selectByPages(PageInfo<Commodity> pageInfo, Example example){
		PageHelper.startPage(pageInfo.getPageNum(),pageInfo.getPageSize());
		List<Commodity> commodities=selectByExample(example);
		return new PageInfo<>(commodities);
	}

	
	/**
	 * Delegates with a second-level classification of 0, which adds no second-level filter.
	 */
	@Override
	public PageInfo<Commodity> searchLocal(int page, int size, Long commodityClassifyId1, String query) {
		return searchLocal(page,size,commodityClassifyId1,0L,query);
	}
	
	/**
	 * Paged search through mapper.fastSearchByCode. A negative or null classification becomes 0
	 * (no filter), and page and size below 1 default to 1 and MAX_SIZE.
	 */
	@Override
	public PageInfo<Commodity> fastSearchLocal(int page, int size, Long commodityClassifyId1, String query) {
		if (commodityClassifyId1 == null || commodityClassifyId1<0) {
			commodityClassifyId1 = 0L;
		}
		if(page<=0) {
			page=1;
		}
		if(size<=0) {
			size=MAX_SIZE;
		}
		HashMap<String,Object> search = new HashMap<>();
		if (Utils.isNotEmpty(query)){
			search.put("fastQuery",query.toUpperCase());
		}
		// Adds commodityClassifyId1 only when it is non-zero, and adds preinstall 0 only when
		// preinstall mode is enabled.
		if (commodityClassifyId1 !=0L || ConfigProperties.isPreinstall()){
			if (commodityClassifyId1 !=0L){
				search.put("commodityClassifyId1",commodityClassifyId1);
			}
			if (ConfigProperties.isPreinstall()){
				search.put("preinstall",0);
			}
		}
		PageHelper.startPage(page,size);
		List<Commodity>  commodities = mapper.fastSearchByCode(search);
		return new PageInfo<>(commodities);
	}
	
	/**
	 * Paged local search with a status 0, non-deleted filter. A classification filter or
	 * preinstall mode sends the query through search(map); otherwise the Example is queried
	 * directly.
	 */
	@Override
	public PageInfo<Commodity> searchLocal(int page,int size, Long commodityClassifyId1, Long commodityClassifyId2, String query) {
		if (commodityClassifyId1 == null || commodityClassifyId1<0) {
			commodityClassifyId1 = 0L;
		}
		if(page<=0) {
			page=1;
		}
		if(size<=0) {
			size=MAX_SIZE;
		}
		// startPage is called before the filters are built, and it applies to whichever query runs
		// first afterwards, either search(map) or selectByExample.
		PageHelper.startPage(page,size);
		Map<String,Object> map = new HashMap<>();
		Example example=new Example(Commodity.class);
		example.and().andEqualTo("status", 0);
		example.and().andEqualTo("isDelete",0);
		List<Commodity> list;
		if (Utils.isNotEmpty(query)) {
			Common.andCommodityLike(example, query);
			map.put("query",query);
		}
		// In this branch the map, not the Example, drives the query. The second-level
		// classification is applied only together with a non-zero first level.
		if (commodityClassifyId1 != 0L || ConfigProperties.isPreinstall()){
			if (commodityClassifyId1 != 0L){
				example.and().andEqualTo("commodityClassifyId1", commodityClassifyId1);
				map.put("commodityClassifyId1",commodityClassifyId1);
				if (commodityClassifyId2!=0){
					example.and().andEqualTo("commodityClassifyId2", commodityClassifyId2);
					map.put("commodityClassifyId2",commodityClassifyId2);
				}
			}
			if (ConfigProperties.isPreinstall()){
				example.and().andEqualTo("preinstall", 0);
				map.put("preinstall",0);
			}
			list = search(map);
		}else {
			// Without a query string, goods-sales-ranking mode orders the result by id descending.
			if(Utils.isEmpty(query)) {
				if(ConfigProperties.isGoodsSalesRanking()) {
					example.orderBy("id").desc();
				}
			}
			list = mapper.selectByExample(example);
		}
		return new PageInfo<>(list);
	}
	
	/**
	 * Adds the ranking order to the caller's map itself, so that map keeps the customizeRanking
	 * entry after the call.
	 */
	@Override
	public List<Commodity> search(Map<String, Object> options) {
		if(ConfigProperties.isGoodsSalesRanking()) {
			options.put("customizeRanking", " id desc");
		}
		return mapper.search(options);
	}

	/**
	 * Builds an unsaved commodity with id 0, code 0, zero prices and the reserved barcode. Its tax
	 * rate comes from config: setting 1 uses the no-barcode default, any other positive value uses
	 * the order default, and 0 or below uses zero.
	 */
	@Override
	public Commodity createNoBarCodeCommodity() {
		Commodity commodity = new Commodity();
		commodity.setId(0L);
		commodity.setBarCode(noBarCodeCommodityBarCode);
		commodity.setCode(0L);
		commodity.setRetailPrice(Utils.parseBigDecimal("0.00"));
		commodity.setMemberPrice(Utils.parseBigDecimal("0.00"));
		commodity.setName(noBarCodeCommodityName);
		if (ConfigProperties.isEnableTaxRateCheck()>0) {
			if (Utils.ONE.equals(ConfigProperties.isEnableTaxRateCheck())) {
				commodity.setTaxRate(ConfigProperties.getDefault999TaxRate());
			}else {
				commodity.setTaxRate(ConfigProperties.getDefaultOrderTaxRate());				
			}
		}else {
			commodity.setTaxRate(BigDecimal.ZERO);
		}
		Utils.initObject(commodity, null);
		return commodity;
	}

	/**
	 * Matches only the exact string, without the trimming and upper-casing that searchLocal
	 * applies.
	 */
	@Override
	public boolean isNoBarCodeCommodity(String query) {
		return !Utils.isEmpty(query) && query.equals(noBarCodeCommodityBarCode);
	}
	/**
	 * Fetches the exchange pages after the first one when the cloud count exceeds pageSearchQty;
	 * counts of 3000 or less do nothing.
	 */
	@Override
	public void  updateCommodityByCount(Integer commodityCount) {
		if (commodityCount > pageSearchQty){
			finishNum = 0;
			// Integer division. For 7500 rows, times is 2, so pages start at offsets 3000 and
			// 6000.
			times = commodityCount/pageSearchQty ;
			for (int i =1; i<=times; i++){
				changeCommodity(pageSearchQty*i,pageSearchQty);
			}
		}
	}

	/**
	 * Returns every local row whose basicsId equals the id, with no status or delete filter.
	 */
	@Override
	public List<Commodity> selectLocalPackageCommodity(Long commodityId) {
		Example example = new Example(Commodity.class);
		example.and().andEqualTo("basicsId",commodityId);
		return mapper.selectByExample(example);
	}
	/**
	 * Reads package members from the server at COMMODITY_SEARCH/package/shopId/id and returns the
	 * "result" list. A connection refusal gives MSG_HTTP_CONNECT_ERROR, and other failures give
	 * MSG_WEB_SERVICE_ERROR.
	 */
	@Override
	public ServiceResult<List<Commodity>> selectRemotePackageCommodity(Long commodityId) {
		if (!Utils.greaterZero(commodityId)) {
			//参数错误
			return ServiceResult.failure(MessageConstant.MSG_ERROR_PARAM);
		}
		try {
			String resultStr = HttpRequestUtils.doGet(App.RURL.COMMODITY_SEARCH + "/package/" + Session.currentSession().getShopId() + "/" + commodityId);
			JSONObject resultJson = JSON.parseObject(resultStr);
			log.debug("code:{}", resultJson);
			int code = resultJson.getIntValue("code");
			if (code == BaseDto.SUCCESS_CODE) {
				log.debug(resultJson.getString("result"));
				List<Commodity> list = JSONObject.parseArray(resultJson.getString("result"),Commodity.class);
				return ServiceResult.success(list);
			}else if (code == BaseDto.ERROR_CODE) {
				log.error("result:{}", resultJson);
				return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof HttpHostConnectException) {
				return ServiceResult.failure(MessageConstant.MSG_HTTP_CONNECT_ERROR);
			}
		}
		return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
	}
	
	/**
	 * Defaults to the current shop (type 1) and to rows that are not deleted.
	 */
	@Override
	public ServiceResult<PageInfo<Commodity>> selectRemoteCommodity(Integer start,Integer count, Commodity options, String assembly) {
		return selectRemoteCommodity(start, count, options, assembly, Utils.ONE, Utils.ZERO);
	}

	/**
	 * Pages commodities from the server when online and the connection is not closed by config;
	 * otherwise it pages the local table with the same filters.
	 */
	@Override
	public ServiceResult<PageInfo<Commodity>> selectRemoteCommodity(Integer start, Integer count, Commodity options, String assembly, Integer type, Integer isDeleted) {
		// start and count default to 1 and 20 only when null; other values are sent unchanged.
		if (NetworkState.isOnline() && !ConfigProperties.getConnectClose()) {
			if(start==null) {
				start = 1;
			}
			if (count==null) {
				count = 20;
			}
			String param = "?start="+start+"&count="+count;
			if (Utils.isNotEmpty(assembly)) {
				try {
					// If encoding fails, the assembly parameter is left out and the request still
					// goes out.
					param += "&assembly="+URLEncoder.encode(assembly, HttpRequestUtils.DEFAULT_ENCODING);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			param+="&merchantId="+Session.currentSession().getMerchantId();
			param+="&isDelete="+isDeleted;
			param += "&"+HttpRequestUtils.toRequstParam(options);
			try {
				Long searchShopId = 0L;
				// Type 1 puts the current shop id in the path; any other type uses shop id 0.
				if (Utils.ONE.equals(type)) {
					searchShopId = Session.currentSession().getShopId();
				}
				String resultStr = HttpRequestUtils.doGet(App.RURL.COMMODITY_SEARCH + "/" + searchShopId +param);
				JSONObject resultJson = JSON.parseObject(resultStr);
				log.debug("code:{}", resultJson);
				int code = resultJson.getIntValue("code");
				if (code == BaseDto.SUCCESS_CODE) {
					log.debug(resultJson.getString("result"));
					List<Commodity> list = JSONObject.parseArray(resultJson.getString("result"), Commodity.class);
					Long total = JSONObject.parseObject(resultJson.getString("totalCount"), Long.class);
					// Wraps the result in a PageHelper Page so that PageInfo reports the server's
					// totalCount instead of the size of this one page.
					Page<Commodity> page = new Page<>();
					page.addAll(list);
					page.setPageNum(start);
					page.setPageSize(count);
					page.setTotal(total);
					PageInfo<Commodity> pageInfo = new PageInfo<>(page);
					return ServiceResult.success(pageInfo);
				} else if (code == BaseDto.ERROR_CODE) {
					log.error("result:{}", resultJson);
					return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpHostConnectException) {
					return ServiceResult.failure(MessageConstant.MSG_HTTP_CONNECT_ERROR);
				}
			}
			return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
		}else{
			return selectLocalCommodityPage(start, count, options, assembly, type, isDeleted);
		}
	}

	/**
	 * 断网状态分页查询本地商品信息
	 * @param type 1、当前门店
	 * @param isDeleted 删除状态
	 */
	private ServiceResult<PageInfo<Commodity>> selectLocalCommodityPage(Integer start, Integer count, Commodity options, String assembly, Integer type, Integer isDeleted) {
		// Values of start or count below 1 fall back to 1 and 20. Any exception returns a failure
		// instead of propagating.
		try {
			if (start==null||start<1) {
				start = 1;
			}
			if (count==null||count<1) {
				count = 20;
			}
			Example example = new Example(Commodity.class);
			// A null isDeleted filters on 0. Status is filtered only when options supplies one,
			// unlike searchLocal, which always requires status 0.
			example.and().andEqualTo("isDelete",isDeleted==null?0:isDeleted.intValue());
			if (Utils.ONE.equals(type)) {
				example.and().andEqualTo("shopId",Session.currentSession().getShopId());
			}
			if (options!=null) {
				if (Utils.greaterZero(options.getCommodityClassifyId1())) {
					example.and().andEqualTo("commodityClassifyId1",options.getCommodityClassifyId1());
				}
				if (Utils.greaterZero(options.getCommodityClassifyId2())) {
					example.and().andEqualTo("commodityClassifyId2",options.getCommodityClassifyId2());
				}
				if (options.getStatus()!=null) {
					example.and().andEqualTo("status",options.getStatus());
				}
				if (Utils.greaterZero(options.getSupplierId())) {
					example.and().andEqualTo("supplierId",options.getSupplierId());
				}
				if (options.getCommodityNature()!=null) {
					example.and().andEqualTo("commodityNature",options.getCommodityNature());
				}
			}
			if (Utils.isNotEmpty(assembly)) {
				String query = assembly.trim().toUpperCase().replaceAll("'", "");
				if (Utils.isNotEmpty(query)) {
					example=Common.andCommodityLike(example,query);
				}
			}
			// startPage is placed directly before the query it pages. pageNum and pageSize are
			// then set on the result explicitly.
			PageHelper.startPage(start,count);
			List<Commodity> commodities = selectByExample(example);
			PageInfo<Commodity> pageInfo = new PageInfo<>(commodities);
			pageInfo.setPageNum(start);
			pageInfo.setPageSize(count);
			return ServiceResult.success(pageInfo);
		} catch (Exception e) {
			log.error("断网本地商品查询失败",e);
			return ServiceResult.failure("本地商品查询失败");
		}
	}

	/**
	 * Fetches one commodity from the server at COMMODITY_SEARCH/shopId/id. An id that is not
	 * positive fails with MSG_ERROR_PARAM before any request.
	 */
	@Override
	public ServiceResult<Commodity> selectRemoteCommodity(Long commodityId, Long shopId) {
		if (!Utils.greaterZero(commodityId)) {
			//参数错误
			return ServiceResult.failure(MessageConstant.MSG_ERROR_PARAM);
		}
		try {
			String resultStr = HttpRequestUtils.doGet(App.RURL.COMMODITY_SEARCH + "/" + shopId + "/" +  commodityId);
			JSONObject resultJson = JSON.parseObject(resultStr);
			log.debug("code:{}", resultJson);
			int code = resultJson.getIntValue("code");
			if (code == BaseDto.SUCCESS_CODE) {
				log.debug(resultJson.getString("result"));
				Commodity commodity = JSONObject.parseObject(resultJson.getString("result"),Commodity.class);
				return ServiceResult.success(commodity);
			}else if (code == BaseDto.ERROR_CODE) {
				log.error("result:{}", resultJson);
				return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof HttpHostConnectException) {
				return ServiceResult.failure(MessageConstant.MSG_HTTP_CONNECT_ERROR);
			}
		}
		return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
	}
		
	/**
	 * Finds the row whose merchantCommodityId or parentMerchantCommodityId equals the id.
	 */
	@Override
	public Commodity selectByMerchantId(Long commodityId) {
		if (!Utils.greaterZero(commodityId)) {
			return null;
		}
		Example example = new Example(Commodity.class);
		example.and().andEqualTo("merchantCommodityId",commodityId);
		example.or().andEqualTo("parentMerchantCommodityId",commodityId);
		// Descending order with a one-row bound means the largest merchant_commodity_id wins. For
		// example, for id 40, a row 55 whose parent is 40 is returned ahead of row 40 itself.
		example.setOrderByClause("merchant_commodity_id desc");
		List<Commodity> list = mapper.selectByExampleAndRowBounds(example,new RowBounds(0,1));
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * Deletes local commodities, either all of them or those in a time range, and then returns the
	 * result of clearing the commodity file for the same range.
	 */
	@Override
	public JSONObject clearCommodity(String beginTime,String endTime,Boolean isAll)  {
		Date beginDate = DateUtils.dateStrToDate(beginTime,"yyyy-MM-dd HH:mm:ss");
		Date endDate = DateUtils.dateStrToDate(endTime,"yyyy-MM-dd HH:mm:ss");
		// Both dates are parsed with the pattern "yyyy-MM-dd HH:mm:ss" and passed as epoch
		// milliseconds.
		Map<String, Object> map=Utils.getMap("beginTime",beginDate.getTime());
		map.put("endTime",endDate.getTime());
		// An empty parameter map is used for the delete-everything case.
		if (isAll){
			GetSqlite.getInstance().getCommodityService().deleteByParams(Utils.getEmptyMap());
		}else {
			GetSqlite.getInstance().getCommodityService().deleteByParams(map);
		}
		return ClearDataSynchronized.clearCommodityFile(beginTime,endTime,isAll);
	}

	@Override
	public void deleteByParams(Map<String, Object> map) {
		mapper.deleteByParams(map);
	}


	/**
	 * Incremental sync: reads the local maximum id and update time, fetches the first batch of
	 * newer rows, stores it on a background thread, and then fetches the remaining batches on the
	 * calling thread.
	 */
	@Override
	public void updateNewCommodity()  {
		Long maxId = mapper.getMaxId();
		Long maxDate = mapper.getMaxDate();
		Long insertCount = 0L;
		Long updateCount = 0L;
		try {
			MainJProgressBarDialog.setValue(18);
			JSONObject jsonObject = CommoditySynchronizd.getCommodityParams(maxId,maxDate,Utils.ZERO,searchQty);
			String returnCode = jsonObject.getString("returnCode");
			MainJProgressBarDialog.setValue(20);
			if ("ok".equals(returnCode)) {
				JSONArray insertData = jsonObject.getJSONArray("insertData");
				JSONArray updateData = jsonObject.getJSONArray("updateData");
				insertCount = jsonObject.getLong("insertCount");
				updateCount = jsonObject.getLong("updateCount");

				// The first batch is written by ThreadTool while the later batches are fetched, so
				// the two writes can overlap.
				ThreadTool.execute(() -> { synchronizeCommodity(insertData, updateData); });

			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			// Runs even when the first request fails, in which case both counts are 0 and no
			// further batches are requested.
			MainJProgressBarDialog.setValue(50);
			updateMoreCommodity(insertCount,updateCount,maxId,maxDate);
		}
	}
	/**
	 * Works out the number of extra batches from the larger of the insert and update counts, and
	 * moves the progress bar from 20 towards 90 while fetching them.
	 */
	public void updateMoreCommodity(Long insertCount,Long updateCount,Long maxId,Long updateDate){
		try {
			Long maxCount=	insertCount;
			if (updateCount >	insertCount){
				maxCount=updateCount;
			}
			if (maxCount>searchQty) {
				// For 12000 rows, excTimes is 2 and each step adds 35, so progress goes to 55 and
				// then 90 while batches at offsets 5000 and 10000 are fetched.
				Integer excTimes = (int) (maxCount / searchQty);
				Integer increaseNumber = 70 / excTimes;
				for (int i = 1; i <= excTimes; i++) {
					Integer value = increaseNumber * i + 20 ;
					MainJProgressBarDialog.setValue(value);
					Integer page = searchQty * i;
					Integer limit = searchQty;
					updateMoreNewCommodity(maxId, updateDate, page, limit);
				}
				MainJProgressBarDialog.setValue(70);
				GoodsStockServiceImpl.exchangeOver = GoodsStockServiceImpl.exchangeOver + 1;
			}else {
				MainJProgressBarDialog.setValue(70);
				GoodsStockServiceImpl.exchangeOver = GoodsStockServiceImpl.exchangeOver + 1;
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			// Whatever the outcome, progress ends at 80, GoodsStockServiceImpl.exchangeOver is
			// raised and the goods stock cost-price step is started.
			MainJProgressBarDialog.setValue(80);
			GoodsStockServiceImpl.exchangeOver = GoodsStockServiceImpl.exchangeOver + 1;
			GetSqlite.getInstance().getGoodsStockService().costPriceSession();
		}
	}

	/**
	 * Fetches one batch at the given offset and limit and stores it synchronously.
	 */
	public  void updateMoreNewCommodity(Long maxId,Long maxDate,Integer page,Integer limit){
		JSONObject jsonObject = CommoditySynchronizd.getCommodityParams(maxId, maxDate,page,limit);
		JSONArray insertData=jsonObject.getJSONArray("insertData");
		JSONArray updateData = jsonObject.getJSONArray("updateData");
		synchronizeCommodity(insertData,updateData);
	}

	/**
	 * Downloads every exchange page into memory before replacing the table in one replaceAll call,
	 * so a failed download leaves the existing rows untouched. Returns true only when the
	 * replacement completes.
	 */
	@Override
	public boolean exchangeAllAtomic(List<Commodity> firstPage, Integer commodityCount) {
		try {
			// Blocks insert for the whole download and replace. The local times variable here
			// hides the static field of the same name.
			CHANGE_ING = true;
			List<Commodity> all = new ArrayList<>();
			if (Utils.isNotEmpty(firstPage)) {
				all.addAll(firstPage);
			}
			if (commodityCount != null && commodityCount > pageSearchQty) {
				// Ceiling division. For 7500 rows, times is 3, and the loop fetches offsets 3000
				// and 6000 because firstPage already covers the first 3000.
				int times = (commodityCount + pageSearchQty - 1) / pageSearchQty;
				for (int i = 1; i < times; i++) {
					List<Commodity> page = fetchExchangePage(i * pageSearchQty, pageSearchQty);
					if (Utils.isEmpty(page)) {
						logger.error("交换商品下载分页失败, page:{}, 已取得:{}条", i, all.size());
						return false;
					}
					all.addAll(page);
				}
			}
			// Aborts when nothing was downloaded or fewer rows arrived than the server count, so a
			// short download does not replace the table.
			if (Utils.isEmpty(all) || (commodityCount != null && all.size() < commodityCount)) {
				logger.error("交换商品数据校验不一致, 云端:{}, 本地下载:{}, 放弃替换", commodityCount, all.size());
				return false;
			}
			Date date = new Date();
			for (Commodity commodity : all) {
				commodity.setUpdateDate(date);
				defaultCommodity(commodity);
			}
			// Timestamps and defaults are applied to every row before the single replacement call.
			commodityReplaceService.replaceAll(all);
			preload(true);
			logger.info("交换商品完成, 共 {} 条", all.size());
			return true;
		} catch (Exception e) {
			logger.error("交换商品原子替换失败", e);
			return false;
		} finally {
			CHANGE_ING = false;
		}
	}

	/**
	 * Collapses every failure, whether an empty body, a non-"ok" code or an empty data array, into
	 * an empty list, which exchangeAllAtomic treats as a failed page.
	 */
	private List<Commodity> fetchExchangePage(Integer start, Integer limit) {
		Map<String, Object> params = Utils.getMap("shopId", Session.currentSession().getShopId());
		params.put("page", start);
		params.put("limit", limit);
		String resultStr = HttpRequestUtils.doGet(App.RURL.SHOP_COMMODITY_EXCHANGE, params);
		if (Utils.isEmpty(resultStr)) {
			return new ArrayList<>();
		}
		JSONObject resultJson = JSON.parseObject(resultStr);
		if (resultJson == null || !"ok".equals(resultJson.getString("returnCode"))) {
			return new ArrayList<>();
		}
		JSONArray commodityData = resultJson.getJSONArray("commodityData");
		if (Utils.isEmpty(commodityData)) {
			return new ArrayList<>();
		}
		return JSON.parseArray(JSON.toJSONString(commodityData), Commodity.class);
	}
	/**
	 * Inserts new rows in batches of batchInsertQty and applies updates row by row, all with one
	 * shared update timestamp.
	 */
	public void synchronizeCommodity(JSONArray insertData, JSONArray updateData){
		Date date = new Date();
		if(Utils.isNotEmpty(insertData)){
			List<Commodity> commodityList = JSON.parseArray(insertData.toJSONString(),Commodity.class);
			List<Commodity> list = new ArrayList<>();
			int i=0;
			for (Commodity commodity:commodityList){
				defaultCommodity(commodity);
				commodity.setUpdateDate(date);
				i++;
				list.add(commodity);
				if(i%batchInsertQty==0) {
					// Each full batch is deep-copied before list.clear() and then inserted on a
					// background thread, so the task does not see the list being cleared and
					// refilled.
					List<Commodity> insertList = Utils.deepCopy(list,Commodity.class);
					list.clear();
					ThreadTool.execute(() -> mapper.insertList(insertList));
				}
			}
			// The final partial batch is inserted on the calling thread, so this method can return
			// before the background batches finish.
			if(Utils.isNotEmpty(list)) {
				mapper.insertList(list);
			}
		}
		if(Utils.isNotEmpty(updateData)){
			List<Commodity> commodityList = JSON.parseArray(updateData.toJSONString(),Commodity.class);
			// Updates are selective, so fields missing from the server data keep their local
			// values.
			for (Commodity commodity:commodityList){
				commodity.setUpdateDate(date);
				mapper.updateByPrimaryKeySelective(commodity);
			}
		}
		preload(true);
	}

	/**
	 * Returns the mapper's maximum update date, the same value updateNewCommodity passes to the
	 * server as its starting point.
	 */
	@Override
	public Long getMaxUpdateDate() {
		return mapper.getMaxDate();
	}

	@Override
	public Integer commodityCount(Commodity commodity) {
		return mapper.selectCount(commodity);
	}

	/**
	 * Sends the preinstall flag for the listed ids to the server, then writes it to each local row
	 * and resets the type rank when the flag is 0.
	 */
	@Override
	public ServiceResult<String> batchUpdatePreinstall(Integer preinstall,Collection<Commodity> commodityList) {
		String ids="";
		if (commodityList!=null){
			List<String> list = commodityList.stream().map(c -> c.getId().toString()).collect(Collectors.toList());
			ids = String.join(",", list);
		}
		try {
			JSONObject result = CommoditySynchronizd.batchUpdateStatus(Utils.ZERO,ids, null, null, null,null,preinstall,null);
			// Only code -1 stops the local update. An exception during the server call is printed,
			// and the local update still runs.
			if (result.containsKey("code")&& result.getInteger("code").equals(-1)){
				if (result.containsKey("msg")) {
					return ServiceResult.failure(result.getString("msg"));
				}
				return ServiceResult.failure(MessageConstant.MSG_SAVE_ERROR);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// A single object is reused for every row. Only id and preinstall are set, so the
		// selective update changes preinstall alone.
		Commodity upate=new Commodity();
		for (Commodity commodity : commodityList) {
			upate.setId(commodity.getId());
			upate.setPreinstall(preinstall);
			mapper.updateByPrimaryKeySelective(upate);
			// With preinstall 0 the rank entry for the commodity is reset to type 0 and index 0.
			if (Utils.ZERO.equals(preinstall)){
				TypeRankEntity rankEntity = new TypeRankEntity();
				rankEntity.setType(Utils.ZERO);
				rankEntity.setRankIndex(Utils.ZERO);
				rankEntity.setId(commodity.getId());
				GetSqlite.getInstance().getTypeRankService().updateRank(rankEntity);
			}
		}
		return ServiceResult.success();
	}

	@Override
	public ServiceResult<String> updateMissingStockGoods() {
		return ServiceResult.success();
	}

	/**
	 * Deletes (type 0), clears (type 1) or restores (type 2) a commodity on the server, then marks
	 * the matching local row with isDelete 2, 1 or 0.
	 */
	@Override
	public ServiceResult<String> operateCommodity(Long id, Integer type) {
		Long serverId=id;
		Commodity localById = selectByPrimaryKey(id);
		// Resolves the server id: first the local row's merchantCommodityId, then a row whose
		// merchantCommodityId equals the id, and otherwise the id as given.
		if (localById != null && Utils.greaterZero(localById.getMerchantCommodityId())) {
			serverId=localById.getMerchantCommodityId();
		}else {
			Commodity byMerchant=new Commodity();
			byMerchant.setMerchantCommodityId(id);
			List<Commodity> found = select(byMerchant,1);
			if (Utils.isNotEmpty(found) && Utils.greaterZero(found.get(0).getMerchantCommodityId())) {
				serverId=found.get(0).getMerchantCommodityId();
			}
		}
		String operateParamsUrl = null;
		String typeStr = OkHttpRequestUtils.REQUEST_TYPE[3];
		// Restore uses a different request type from delete and clear. Any other type is rejected
		// before a request is sent.
		switch (type) {
		case 0://删除
			operateParamsUrl = App.RURL.COMMODITY_DELETE+Session.currentSession().getMerchantId()+"/"+serverId+"?userId="+Session.currentSession().getUserId();
			break;
		case 1://清空
			operateParamsUrl = App.RURL.COMMODITY_CLEAR+Session.currentSession().getMerchantId()+"?ids="+serverId+"&userId="+Session.currentSession().getUserId();
			break;
		case 2://恢复
			operateParamsUrl = App.RURL.COMMODITY_RECOVER+Session.currentSession().getMerchantId()+"?ids="+serverId+"&userId="+Session.currentSession().getUserId();
			typeStr=OkHttpRequestUtils.REQUEST_TYPE[2];
			break;
		default:
			return ServiceResult.failure("操作类型错误");
		}
		JSONObject operateParamsJson=OkHttpRequestUtils.doRequest(operateParamsUrl,null, typeStr,null);
		if (operateParamsJson == null) {
			return ServiceResult.failure(MessageConstant.MSG_HTTP_CONNECT_ERROR);
		}
		Integer code = operateParamsJson.getInteger("code");
		// Success is reported even when no local row matches the server id; the local change is
		// skipped in that case.
		if (Utils.ZERO.equals(code)) {
			Commodity searchCommodity=new Commodity();
			searchCommodity.setMerchantCommodityId(serverId);
			List<Commodity> commodities = select(searchCommodity,1);
			if (Utils.isNotEmpty(commodities)) {
				Commodity commodity = commodities.get(0);
				switch (type) {
				case 0://删除
					commodity.setIsDelete(Utils.TWO);
					break;
				case 1://清空
					commodity.setIsDelete(Utils.ONE);
					break;
				case 2://恢复
					//进行分类校验，如果原分类已经不存在则归入全部
					commodity.setIsDelete(Utils.ZERO);
					commodity.setCommodityClassifyId1(fixRestoreClassifyId(commodity.getCommodityClassifyId1()));
					if (Utils.greaterZero(commodity.getCommodityClassifyId2())) {
						commodity.setCommodityClassifyId2(fixRestoreClassifyId(commodity.getCommodityClassifyId2()));	
					}
					break;
				default:
					break;
				}
				updateByPrimaryKeySelective(commodity);
			}
			return ServiceResult.success();
		}else {
			return ServiceResult.failure(operateParamsJson.getString("message"));
		}
	}
	/**
	 * Returns 0 when a positive classification id no longer exists locally. Null or non-positive
	 * ids, and lookup errors, keep the original value.
	 */
	private Long fixRestoreClassifyId(Long classifyId) {
		if (classifyId==null || !Utils.greaterZero(classifyId)) {
			return classifyId;
		}
		try {
			if (GetSqlite.getInstance().getCommodityClassifyService().selectByPrimaryKey(classifyId)!=null) {
				return classifyId;
			}else {
				logger.info("恢复商品时分类[{}]已不存在，归入全部",classifyId);
				return 0L;
			}
		} catch (Exception e) {
			logger.error("恢复商品校验分类异常，保留原分类",e);
		}
		return classifyId;
	}
	
	/**
	 * Fills prices in place. A member price that is not positive takes the retail price with
	 * hasMemberPrice 0, so member 0 and retail 5.50 give member 5.50. A positive member price sets
	 * the flag to 1. Null tax, purchase, combination, promotion and delivery prices become zero.
	 */
	@Override
	public void defaultCommodity(Commodity commodity) {
		if(!Utils.greaterZero(commodity.getMemberPrice())){
			commodity.setMemberPrice(commodity.getRetailPrice());
			commodity.setHasMemberPrice(Utils.ZERO);
		}else{
			commodity.setHasMemberPrice(Utils.ONE);
		}
		if (commodity.getTaxRate()==null) {
			commodity.setTaxRate(BigDecimal.ZERO);
		}
		if (commodity.getPurchasingPrice()==null) {
			commodity.setPurchasingPrice(BigDecimal.ZERO);			
		}
		if (commodity.getCombinationPrice()==null) {
			commodity.setCombinationPrice(BigDecimal.ZERO);			
		}
		if (commodity.getPromotionPrice()==null) {
			commodity.setPromotionPrice(BigDecimal.ZERO);			
		}
		if (commodity.getDeliveryPrice()==null) {
			commodity.setDeliveryPrice(BigDecimal.ZERO);			
		}
	}

	/**
	 * An empty id list returns a new empty list without querying. Otherwise it returns non-deleted
	 * rows whose merchantCommodityId is in the list.
	 */
	@Override
	public List<Commodity> selectByMerchantCommodityId(List<Long> merchantCommodityIds) {
		if (Utils.isEmpty(merchantCommodityIds)) {
			return new ArrayList<>();
		}
		Example example = new Example(Commodity.class);
		example.and().andEqualTo("isDelete",0);
		example.and().andIn("merchantCommodityId", merchantCommodityIds);
		return mapper.selectByExample(example);
	}

	/**
	 * Passes the DTO list straight to the mapper's batch price update.
	 */
	@Override
	public void batchUpdatePrice(List<FoodPurchasePriceDto> foodPurchasePriceDtos) {
		mapper.batchUpdatePrice(foodPurchasePriceDtos);
	}

}
