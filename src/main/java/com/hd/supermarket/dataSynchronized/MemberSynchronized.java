/*
 * Sends member operations from the till to the member server and turns the replies into BaseDto,
 * entity or list results. Most methods stamp merchant, shop and operator ids from Session onto the
 * request, then post either a JSON body through OkHttpRequestUtils or a signed form through
 * HttpRequestUtils. Member settings, member levels and once-card lookups are kept in CachePool,
 * and levels are also copied into a local member_level_local table for reuse. When NetworkState
 * reports offline or ConfigProperties closes the connection, member search goes to
 * MemberFileSynchronized, balance deduction is refused and model consumption is handed to
 * MemberOperationService. Paged queries write the server's total back into the Pages argument.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.CachePool;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.MemberLevelLocalMapper;
import com.hd.supermarket.mapper.SQLMapper;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberDepositEntity;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.MemberLevelLocalEntity;
import com.hd.supermarket.model.MemberOnceCardEntity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.MemberRechargeSchemeEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberAccountRecordDto;
import com.hd.supermarket.model.dto.MemberDepositDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberIntegralRecordDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.OkHttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SalesPanel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberSynchronized {

	private static  Logger logger = LoggerFactory.getLogger(MemberSynchronized.class);
	/**
	 * Appears only in log text; both CREATE TABLE statements spell the table name out literally,
	 * so a rename must change all three places.
	 */
	private static final String MEMBER_LEVEL_TABLE = "member_level_local";

	/**
	 * 新增会员信息
	 * */
	public static BaseDto memberOperate(MemberInfoEntity member) {
		// The shop, merchant and operator ids from the current session are written onto the
		// caller's entity, so the passed object is changed as a side effect; each id is narrowed
		// with intValue().
		String url = App.Server.SERVER_URL + "member/addMemberInfo";
		// 填充参数
		member.setShopId(Session.currentSession().getShopId().intValue());
		member.setMerchantId(Session.currentSession().getMerchantId().intValue());
		member.setLastOperateId(Session.currentSession().getUserId().intValue());
		
		// Putting the entity under a key and reading it back with getJSONObject makes fastjson
		// convert the bean into a JSONObject, so the body posted is the flat member fields, not a
		// wrapper holding memberInfo.
		JSONObject data = new JSONObject();
		data.put("memberInfo" , member);
		data = data.getJSONObject("memberInfo");
		
		// REQUEST_TYPE[1] is the request type used by every JSON call in this class; the reply is
		// mapped straight to BaseDto, so its code and msg are whatever the server sent.
		data = OkHttpRequestUtils.doRequest(url, data,OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		return data.toJavaObject(BaseDto.class);
	}

	/**
	 * 会员续期
	 * */
	public static BaseDto memberRenew(Integer memberId, Integer payType, BigDecimal payAmount, String validityTime, Integer isPermanented) {
		// The parameters go into a JSONObject that Utils.generateSignature turns into the signed
		// form body posted below; arguments are put in as given, so the caller decides what a
		// missing validityTime or isPermanented means.
		String url = App.Server.SERVER_URL + "member/renew";
		//填充参数
		JSONObject params = new JSONObject();
		params.put("memberId",memberId);
		params.put("payType",payType);
		params.put("payAmount",payAmount);
		params.put("validityTime",validityTime);
		params.put("isPermanented",isPermanented);

		// 生成签名
		String signature = Utils.generateSignature(params);
		JSONObject httpPost = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA , 0);
		return httpPost.toJavaObject(BaseDto.class);
	}
	
	
	/**
	 * 查询会员详情
	 * */
	public static MemberInfoDto findMemberById(Integer memberId) {
		// Looks up one member by id through the no-token signed form post; on success the msg
		// field holds the member as JSON text and is parsed into MemberInfoDto, and any other
		// reply yields null.
		String url = App.Server.SERVER_URL+"member/findMemberInfoById";
		
		JSONObject params = new JSONObject();
		params.put("memberId", memberId);
		// 生成签名
		String signature = Utils.generateSignature(params);
		JSONObject data = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
		
		BaseDto baseDto = data.toJavaObject(BaseDto.class);
		if(baseDto.isSuccess()) {
			return JSON.parseObject(baseDto.getMsgString(), MemberInfoDto.class);
		}else {
			return null;
		}
	}
	
	
	
	/**
	 *  查询会员等级
	 * */
	public static synchronized List<MemberLevelEntity> getMemberLevels() {
		// Local rows win: the server is asked only when the member_level_local table gives no
		// parsable level, so getNewMemberLevels must be called directly to refresh levels while
		// local rows exist. Both methods are synchronized on the class, so two callers finding an
		// empty table do not fetch and write at the same time.
		List<MemberLevelEntity> local = getLocalMemberLevels();
		if(Utils.isNotEmpty(local)){
			return local;
		}
		return getNewMemberLevels();
	}

	/**
	 * Each row stores a whole MemberLevelEntity as JSON in data_json. Rows with null or empty
	 * JSON, rows that fail to parse and rows that parse to null are skipped one at a time, so one
	 * bad row does not drop the others.
	 */
	public static List<MemberLevelEntity> getLocalMemberLevels() {
		try {
			MemberLevelLocalMapper mapper = ApplicationContextProvider.getBean(MemberLevelLocalMapper.class);
			List<MemberLevelLocalEntity> list = mapper.selectAll();
			List<MemberLevelEntity> result = new ArrayList<>();
			if (list != null) {
				for (MemberLevelLocalEntity entity : list) {
					if (entity.getDataJson() == null || entity.getDataJson().isEmpty()) {
						continue;
					}
					try {
						MemberLevelEntity level = JSON.parseObject(entity.getDataJson(), MemberLevelEntity.class);
						if (level != null) {
							result.add(level);
						}
					} catch (Exception ignored) {
					}
				}
			}
			return result;
		} catch (Exception e) {
			// Any failure reaching the mapper, such as a missing bean or table, is logged and
			// turned into an empty list, which makes getMemberLevels fall through to the server.
			logger.error("本地会员等级读取失败", e);
			return new ArrayList<>();
		}
	}

	public static synchronized List<MemberLevelEntity> getNewMemberLevels() {
		// Asks the server for the merchant's levels with a signed no-token form post. On success
		// the list goes both into CachePool under MEMBER_LEVEL and into the local table; on
		// failure an empty list is returned and neither store is touched.
		String url = App.Server.SERVER_URL+"member/findMemberLevelByEnterprise";
		
		JSONObject params = new JSONObject();
		params.put("merchantId", Session.currentSession().getMerchantId());
		// 生成签名
		String signature = Utils.generateSignature(params);
		JSONObject data = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
		
		BaseDto baseDto = data.toJavaObject(BaseDto.class);
		if(baseDto.isSuccess()) {
			List<MemberLevelEntity> baseDtoList = baseDto.getList(MemberLevelEntity.class);
            CachePool.getCache().put(CachePool.MEMBER_LEVEL, baseDtoList);
			saveLocalMemberLevels(baseDtoList);
			return baseDtoList;
		}else {
			return new ArrayList<MemberLevelEntity>();
		}
	}

	/**
	 * IF NOT EXISTS makes this repeatable at every start. level_id is the primary key, which
	 * allows one row per level id whatever the merchant. A failure is only logged, and
	 * saveLocalMemberLevels runs the same statement again before writing.
	 */
	public static void ensureMemberLevelTable() {
		try {
			SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
			sqlMapper.excSql(
					"CREATE TABLE IF NOT EXISTS member_level_local ("
							+ "  merchant_id INTEGER,"
							+ "  level_id INTEGER PRIMARY KEY,"
							+ "  data_json TEXT,"
							+ "  sync_time TEXT"
							+ ")"
			);
			logger.info("本地会员等级表 {} 已确认存在", MEMBER_LEVEL_TABLE);
		} catch (Exception e) {
			logger.error("创建本地会员等级表 {} 失败", MEMBER_LEVEL_TABLE, e);
		}
	}

	private static void saveLocalMemberLevels(List<MemberLevelEntity> list) {
		try {
			// The table is created before the null or empty check, so even an empty server reply
			// leaves the table in place for later reads.
			MemberLevelLocalMapper mapper = ApplicationContextProvider.getBean(MemberLevelLocalMapper.class);
			SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
			sqlMapper.excSql(
					"CREATE TABLE IF NOT EXISTS member_level_local ("
							+ "  merchant_id INTEGER,"
							+ "  level_id INTEGER PRIMARY KEY,"
							+ "  data_json TEXT,"
							+ "  sync_time TEXT"
							+ ")"
			);
			if(list == null || list.isEmpty()){
				return;
			}
			// One timestamp is shared by every row written in this call, so sync_time marks the
			// batch rather than each insert.
			String syncTime = DateUtils.nowDate("yyyy-MM-dd HH:mm:ss");
			for (MemberLevelEntity entity : list) {
				// A level without an id cannot be keyed on the primary key and is skipped.
				if (entity.getLevelId() == null) {
					continue;
				}
				try {
					// Delete then insert acts as an upsert on level_id, replacing the JSON of a
					// level seen before. Level ids absent from the list keep their old rows. A
					// failure on one level is swallowed and the loop goes on with the next.
					mapper.deleteByPrimaryKey(entity.getLevelId());
					MemberLevelLocalEntity local = new MemberLevelLocalEntity();
					local.setMerchantId(entity.getMerchantId());
					local.setLevelId(entity.getLevelId());
					local.setDataJson(JSON.toJSONString(entity));
					local.setSyncTime(syncTime);
					mapper.insert(local);
				} catch (Exception ignored) {
				}
			}
		} catch (Exception e) {
			logger.error("本地会员等级保存失败", e);
		}
	}

	/**
	 * 分页查询会员
	 * */
	public static List<MemberInfoDto> findMemberByPage(Pages<?> page) {
		// Offline, or with the connection switched off in config, the search uses the local member
		// file with the nameOrPhoneOrCard parameter, or an empty string when it is absent. The
		// whole match list is returned and its size becomes the total, so curPage and pageSize are
		// not applied.
		if(!NetworkState.isOnline() || ConfigProperties.getConnectClose()){
			Object keyword = page.getParams() == null ? null : page.getParams().get("nameOrPhoneOrCard");
			List<MemberInfoDto> localList = MemberFileSynchronized.searchLocalMember(keyword == null ? "" : keyword.toString());
			page.setTotalCount(localList.size());
			return localList;
		}
		String url = App.Server.SERVER_URL+"member/findMemberByPage";
		
		// putParam writes into the caller's Pages, so merchantId, and shopId when added, stay in
		// its params for later calls with the same object.
		page.putParam("merchantId",Session.currentSession().getMerchantId());
		// getMemberSetting() never returns null. A shopId filter is added only when
		// isAcrossStoreConsume equals Utils.ONE; with the empty default setting the value is null
		// and the search spans the whole merchant.
		MemberSettingEntity memberSetting = getMemberSetting();
		Integer isAcrossStoreConsume = memberSetting.getIsAcrossStoreConsume();
		if(Utils.ONE.equals(isAcrossStoreConsume)){
			page.putParam("shopId",Session.currentSession().getShopId());
		}
		
		JSONObject data = new JSONObject();
		data.put("curPage", page.getCurPage());
		data.put("pageSize", page.getPageSize());
		data.put("params", page.getParams());
		
		data = OkHttpRequestUtils.doRequest(url, data,OkHttpRequestUtils.REQUEST_TYPE[1]);
		BaseDto baseDto = data.toJavaObject(BaseDto.class);
		// A successful reply carries an object holding totalCount and a results array; results is
		// serialized and parsed again to build the MemberInfoDto list. Failure gives an empty list
		// and leaves the page total as it was.
		if(baseDto.isSuccess()) {
			data = baseDto.getJSONObject();
			page.setTotalCount(data.getInteger("totalCount"));
			return JSON.parseArray(data.getJSONArray("results").toJSONString(), MemberInfoDto.class);
		}else {
			return new ArrayList<MemberInfoDto>();
		}
	}
	
	/**
	 * 人脸搜索
	 * */
	public static BaseDto searchFace(String imageData) {
		// Sends the captured image with the shop id and builds the BaseDto by hand, because this
		// endpoint answers with code, rows and message rather than in the BaseDto shape.
		String url = App.Server.SERVER_URL+"supermarket/client-api/searchFace";
		
		JSONObject data = new JSONObject();
		data.put("imageData", imageData);
		data.put("shopId",Session.currentSession().getShopId());
		data = HttpRequestUtils.httpPost(url, data);
		BaseDto baseDto = new BaseDto();
		// A null reply means the call did not get through; it becomes code -1 with a connection
		// error message, so callers always get a BaseDto back.
		if(data == null) {
			baseDto.setCode(-1);
			baseDto.setMsg("连接服务器异常");
			return baseDto;
		}
		Integer code = data.getInteger("code");
		baseDto.setCode(code);
		// Only a code equal to Utils.ZERO counts as a hit, and then the rows array is stored as
		// the msg payload; any other code keeps the server's message text.
		if( Utils.ZERO.equals(code)) {
			baseDto.setMsg(data.getJSONArray("rows"));
		}else {
			baseDto.setMsg(data.getString("message"));
		}
		return baseDto;
	}
	
	/**
	 *  人脸添加、修改
	 * */
	public static BaseDto addFace(Integer memberId,String headImage , String imageData) {
		String url = App.Server.SERVER_URL+"supermarket/client-api/addFace";
		
		JSONObject data = new JSONObject();
		data.put("imageData", imageData);
		data.put("shopId",Session.currentSession().getShopId());
		data.put("imagePath",headImage);
		data.put("imageData",imageData);
		// updateMemberHeaderImage is sent as 1 when imageData is non-empty and 0 otherwise, and
		// imagePath carries headImage either way.
		data.put("updateMemberHeaderImage",Utils.isNotEmpty(imageData)?1:0);
		data.put("memberId",memberId);
		data = HttpRequestUtils.httpPost(url, data);
		BaseDto baseDto = new BaseDto();
		if(data == null) {
			baseDto.setCode(-1);
			baseDto.setMsg("连接服务器异常");
			return baseDto;
		}
		Integer code = data.getInteger("code");
		baseDto.setCode(code);
		// On code zero the data field is returned as a string in msg; the rest of the reply
		// handling matches searchFace.
		if( Utils.ZERO.equals(code)) {
			baseDto.setMsg(data.getString("data"));
		}else {
			baseDto.setMsg(data.getString("message"));
		}
		return baseDto;
	}
	
	/**
	 * 会员充值
	 * @param record 基本信息
	 * @param giveAmount 赠送金额
	 * @param giveIntegral 赠送积分
	 * @param cashPledge 押金
	 * */
	public static BaseDto memberRecharge(MemberAccountRecordEntity record , BigDecimal giveAmount,Integer giveIntegral , BigDecimal cashPledge, String onceCardId) {
		
		// The record is nested under accountRecord with the session ids stamped on it, while
		// cashPledge sits beside it at the top level and is always put into the body.
		String url = App.Server.SERVER_URL + "member/memberCharge";
		
		JSONObject data = new JSONObject();
		record.setMerchantId(Session.currentSession().getMerchantId().intValue());
		record.setShopId(Session.currentSession().getShopId().intValue());
		record.setLastOperateId(Session.currentSession().getUserId().intValue());
		data.put("accountRecord", record);
		data.put("cashPledge", cashPledge);
		
		// giveAmount, giveIntegral and onceCardId are included only when greater than zero or
		// non-empty; for example giveAmount 0 with giveIntegral 50 sends giveIntegral alone.
		if(Utils.greaterZero(giveAmount)) {
			data.put("giveAmount", giveAmount);
		}
		if(Utils.greaterZero(giveIntegral)) {
			data.put("giveIntegral", giveIntegral);
		}
		if(Utils.isNotEmpty(onceCardId)) {
			data.put("onceCardId", onceCardId);
		}
		
		data = OkHttpRequestUtils.doRequest(url, data,OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		return data.toJavaObject(BaseDto.class);
	}
	
	/**
	 *  查询会员充值记录
	 * */
	public static List<MemberAccountRecordDto> findAccountRecordByPage(Pages<?> page) {
		// customSQL asks for RECORD_ID descending, newest first. Like merchantId it is written
		// into the caller's page params and stays there.
		String url = App.Server.SERVER_URL + "member/findAccountRecord";
		
		page.putParam("merchantId", Session.currentSession().getMerchantId());
		page.putParam("customSQL", " ORDER BY RECORD_ID DESC ");
		
		JSONObject data = new JSONObject();
		data.put("curPage", page.getCurPage());
		data.put("pageSize", page.getPageSize());
		data.put("params", page.getParams());
		
		data = OkHttpRequestUtils.doRequest(url, data, OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		BaseDto baseDto = data.toJavaObject(BaseDto.class);
		// Success carries a page object whose totalCount is copied to the Pages and whose results
		// become the DTO list; failure gives an empty list and leaves the old total.
		if(baseDto.isSuccess()) {
			data = baseDto.getJSONObject();
			page.setTotalCount(data.getInteger("totalCount"));
			return data.getJSONArray("results").toJavaList(MemberAccountRecordDto.class);
		}else {
			return new ArrayList<MemberAccountRecordDto>();
		}
	}
	
	/**
	 * 查询积分记录
	 * */
	public static List<MemberIntegralRecordDto> findIntegralRecordByPage(Pages<?> page) {
		// Same request and reply handling as findAccountRecordByPage, against the integral record
		// endpoint and DTO.
		String url = App.Server.SERVER_URL + "member/findIntegralRecord";
		
		page.putParam("merchantId", Session.currentSession().getMerchantId());
		page.putParam("customSQL", " ORDER BY RECORD_ID DESC ");
		
		JSONObject data = new JSONObject();
		data.put("curPage", page.getCurPage());
		data.put("pageSize", page.getPageSize());
		data.put("params", page.getParams());
		
		data = OkHttpRequestUtils.doRequest(url, data, OkHttpRequestUtils.REQUEST_TYPE[1],null);
		BaseDto baseDto = data.toJavaObject(BaseDto.class);
		if(baseDto.isSuccess()) {
			data = baseDto.getJSONObject();
			page.setTotalCount(data.getInteger("totalCount"));
			return data.getJSONArray("results").toJavaList(MemberIntegralRecordDto.class);
		}else {
			return new ArrayList<MemberIntegralRecordDto>();
		}
	}
	
	/**
	 * 会员积分调整
	 * */
	public static BaseDto memberIntegralAdjustment(MemberIntegralRecordEntity record) {
		
		String url = App.Server.SERVER_URL + "member/integralAdjustment";
		
		// After the session ids are stamped, the record is sent flat through the same
		// getJSONObject conversion used in memberOperate.
		record.setMerchantId(Session.currentSession().getMerchantId().intValue());
		record.setShopId(Session.currentSession().getShopId().intValue());
		record.setLastOperateId(Session.currentSession().getUserId().intValue());
		
		JSONObject data = new JSONObject();
		data.put("integralRecord", record);
		
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, data.getJSONObject("integralRecord") , OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		
		return jsonObject.toJavaObject(BaseDto.class);
	}
	
	
	/**
	 * 会员积分转换金额
	 * */
	public static BaseDto memberIntegralTurnAmount(Integer memberId , Integer integral , BigDecimal amount , String remarks) {
		// Builds a signed form body from the session ids, member, points, amount and remarks,
		// rather than a JSON body.
		String url = App.Server.SERVER_URL + "member/integralTurnAmount";
		
		JSONObject object = new JSONObject();
		object.put("merchantId", Session.currentSession().getMerchantId());
		object.put("shopId", Session.currentSession().getShopId());
		object.put("lastOperateId", Session.currentSession().getUserId());
		object.put("memberId",memberId);
		object.put("integral", integral);
		object.put("amount", amount);
		object.put("remarks", remarks);
		// 生成签名
		String generateSignature = Utils.generateSignature(object);
		
		JSONObject jsonObject = HttpRequestUtils.httpPost(url, generateSignature, HttpRequestUtils.FORM_DATA , Utils.ZERO);
		return jsonObject.toJavaObject(BaseDto.class);
	}
	
	
	/**
	 * 会员退卡
	 * @param record 基本信息
	 * */
	public static BaseDto memberReturnCard(MemberAccountRecordEntity record , BigDecimal cashPledge) {
		
		String url = App.Server.SERVER_URL + "member/returnCard";
		
		// Unlike memberRecharge, the record's fields are flattened to the top level by a JSON
		// round trip and cashPledge is added next to them.
		record.setMerchantId(Session.currentSession().getMerchantId().intValue());
		record.setShopId(Session.currentSession().getShopId().intValue());
		record.setLastOperateId(Session.currentSession().getUserId().intValue());
		JSONObject data = JSON.parseObject(JSON.toJSONString(record));
		data.put("cashPledge", cashPledge);
		
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, data , OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		
		return jsonObject.toJavaObject(BaseDto.class);
	}
	
	/**
	 * 会员充值撤销
	 * @param recordId 充值、消费流水号
	 * */
	public static BaseDto memberAccountCancel(Long recordId) {
		
		String url = App.Server.SERVER_URL + "member/accountRecordCancel";
		
		// Only the record id is sent, under the name record, through the three-argument httpPost
		// overload.
		JSONObject data = HttpRequestUtils.httpPost(url, "record", recordId);
		
		return data.toJavaObject(BaseDto.class);
	}
	
	/**
	 * 查询会员
	 * */
	public static MemberInfoDto findMemberOne(String phoneOrCardNo) {
		// Offline or with the connection disabled, the phone or card number is matched against the
		// local member file instead of the server.
		if(!NetworkState.isOnline() || ConfigProperties.getConnectClose()){
			return MemberFileSynchronized.findLocalMember(phoneOrCardNo);
		}
		String url = App.Server.SERVER_URL + "member/findMemberOne";
		
		JSONObject data = new JSONObject();
		data.put("merchantId", Session.currentSession().getMerchantId());
		data.put("phoneOrCardNo", phoneOrCardNo);
		// Cross-store filtering follows the same rule as findMemberByPage: shopId is added only
		// when isAcrossStoreConsume equals Utils.ONE.
		MemberSettingEntity memberSetting = getMemberSetting();
		if(memberSetting ==null){
			return null;
		}
		// 判断跨店消费开关
		Integer isAcrossStoreConsume = memberSetting.getIsAcrossStoreConsume();
		if(Utils.ONE.equals(isAcrossStoreConsume)){
			data.put("shopId",Session.currentSession().getShopId());
		}
		
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, data, OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		BaseDto baseDto = jsonObject.toJavaObject(BaseDto.class);
		// The member comes back as JSON text in msg; a failed reply gives null, the same result as
		// a member not found.
		if(baseDto.isSuccess()) {
			return JSON.parseObject(baseDto.getMsgString(), MemberInfoDto.class);
		}
		return null;
	}
	
	/**
	 *  会员消费支付
	 * */
	public static BaseDto memberConsumption(MemberAccountRecordEntity accountRecord) {
		// Balance deduction is never attempted offline: the payment is refused with ERROR_CODE so
		// the cashier can choose another tender, and nothing is queued, unlike
		// memberConsumptionModel.
		if(!NetworkState.isOnline() || ConfigProperties.getConnectClose()){
			logger.warn("断网拦截会员余额扣款：memberId={}", accountRecord.getMemberId());
			return new BaseDto(BaseDto.ERROR_CODE, "网络未连接，无法从会员余额扣款，请使用其他支付方式");
		}
		String url = App.Server.SERVER_URL+"member/memberConsumption";
		
		JSONObject data = new JSONObject();
		accountRecord.setMerchantId(Session.currentSession().getMerchantId().intValue());
		accountRecord.setShopId(Session.currentSession().getShopId().intValue());
		accountRecord.setLastOperateId(Session.currentSession().getUserId().intValue());
		data.put("accountRecord", accountRecord);
		
		// The request and the reply are logged in full; the body posted is the flat record
		// produced by the getJSONObject conversion.
		logger.info("memberConsumption params:"+ data.getJSONObject("accountRecord").toJSONString());
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, data.getJSONObject("accountRecord") , OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		logger.info("memberConsumption return:"+ jsonObject.toJSONString());
		
		return jsonObject.toJavaObject(BaseDto.class);
		
	}

	/**
	 * 会员消费支付-模型化
	 * @param accountRecord 会员余额变动记录
	 * @return 操作结果
	 */
	public static BaseDto memberConsumptionModel(MemberAccountRecordEntity accountRecord){
		// The session ids are stamped before the branch, so the record handed to the offline cache
		// carries the same merchant, shop and operator as one sent online.
		accountRecord.setMerchantId(Session.currentSession().getMerchantId().intValue());
		accountRecord.setShopId(Session.currentSession().getShopId().intValue());
		accountRecord.setLastOperateId(Session.currentSession().getUserId().intValue());
		if(!NetworkState.isOnline() || ConfigProperties.getConnectClose()){
			return MemberOperationService.cacheConsumptionModel(accountRecord);
		}else {
			return doMemberConsumptionModelHttp(accountRecord);
		}
	}

	public static BaseDto doMemberConsumptionModelHttp(MemberAccountRecordEntity accountRecord) {
		// Posts the record as it is, without stamping the session ids, so callers must fill in
		// merchant, shop and operator first, as memberConsumptionModel does.
		String url = App.Server.SERVER_URL+"member/memberConsumptionModel";

		JSONObject data = new JSONObject();
		data.put("accountRecord", accountRecord);

		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, data.getJSONObject("accountRecord") , OkHttpRequestUtils.REQUEST_TYPE[1] ,null);

		return jsonObject.toJavaObject(BaseDto.class);
	}

	/**
	 *  会员消费支付
	 * */
	@Deprecated
	public static BaseDto memberConsumption(MemberIntegralRecordEntity integralRecord) {
		// Posts an integral record, flattened by a JSON round trip, to the order consumption
		// endpoint; it shares the name memberConsumption with the balance overload, and Java picks
		// between them by argument type.
		String url = App.Server.SERVER_URL+"member/memberOrderConsumption";

		integralRecord.setMerchantId(Session.currentSession().getMerchantId().intValue());
		integralRecord.setShopId(Session.currentSession().getShopId().intValue());
		integralRecord.setLastOperateId(Session.currentSession().getUserId().intValue());
		
		JSONObject data = JSONObject.parseObject(JSON.toJSONString(integralRecord));
		
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, data,OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		
		return jsonObject.toJavaObject(BaseDto.class);
	}
	
	
	/**
	 * 会员消费撤销，恢复会员余额、积分
	 * */
	public static BaseDto memberConsumptionCancel(Integer orderId , Integer memberId , Boolean isMemberPay) {
		String url = App.Server.SERVER_URL+"member/consumptionCancel";
		
		// Utils.getMap seeds the map with operateId, the current user id is sent again as
		// lastOperateId, and isMemberPay travels as given.
		Map<String, Object> params = Utils.getMap("operateId",Session.currentSession().getUserId());
		params.put("memberId",memberId);
		params.put("orderId",orderId);
		params.put("isMemberPay",isMemberPay);
		params.put("lastOperateId", Session.currentSession().getUserId());
		
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, params,OkHttpRequestUtils.REQUEST_TYPE[1],null);
		
		return jsonObject.toJavaObject(BaseDto.class);
	}
	
	/**
	 * 交接班统计数据
	 * */
	public static BaseDto getChangeShiftData(long beginTime , long entTime) {
		String url = App.Server.SERVER_URL+"member/shiftDataStatistics";
		
		// The shift window is sent as two long values keyed beginTime and entTime, spelled exactly
		// as the endpoint receives them.
		Map<String, Object> params = Utils.getMap("shopId",Session.currentSession().getShopId());
		params.put("beginTime",beginTime);
		params.put("entTime",entTime);
		
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, params,OkHttpRequestUtils.REQUEST_TYPE[1],null);
		
		return jsonObject.toJavaObject(BaseDto.class);
	}
	
	/**
	 * 获取会员设置
	 * */
	public static synchronized MemberSettingEntity getMemberSetting() {
		// Cache-first lookup that turns any failure into an empty MemberSettingEntity, so callers
		// can read fields without a null check. Those fields are then null, and since
		// Utils.ONE.equals(null) is false, no shop filter is added.
		MemberSettingEntity memberSetting = getMemberSetting(true);
		if(memberSetting == null){
			return new MemberSettingEntity();
		}
		return memberSetting;
	}

	/**
	 * 获取会员设置
	 * @param cacheSetting 是否优先读取缓存
	 * @return 会员设置，失败时返回null
	 */
	public static synchronized MemberSettingEntity getMemberSetting(boolean cacheSetting){
		try {
			if (cacheSetting) {
				// A cache hit is converted by a JSON round trip, which handles whatever type was
				// stored under MEMBER_SETTING and gives the caller a new object rather than the
				// cached one.
				Object ifPresent = CachePool.getCache().getIfPresent(CachePool.MEMBER_SETTING);
				if (Objects.nonNull(ifPresent)) {
					return JSON.parseObject(JSON.toJSONString(ifPresent), MemberSettingEntity.class);
				}
			}
			// With cacheSetting false, or on a cache miss, the setting is fetched with a signed
			// no-token post. Only a successful reply refreshes the cache; a failed one returns
			// null and leaves the cache alone.
			String url = App.Server.SERVER_URL + "member/getMemebrSetting";
			JSONObject params = new JSONObject();
			params.put("merchantId", Session.currentSession().getMerchantId());
			String signature = Utils.generateSignature(params);
			JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
			BaseDto baseDto = jsonObject.toJavaObject(BaseDto.class);
			if (!baseDto.isSuccess()) {
				return null;
			}
			MemberSettingEntity memberSettingEntity = baseDto.getObject(MemberSettingEntity.class);
			CachePool.getCache().put(CachePool.MEMBER_SETTING, memberSettingEntity);
			return memberSettingEntity;
		} catch (Exception ex) {
			// Any exception, such as the server being unreachable, is logged without its stack
			// trace and ends in null.
			logger.error("连接服务失败：会员设置同步失效！");
			return null;
		}
	}
	
	/**
	 * 会员设置保存
	 * */
	public static BaseDto updateMemberSetting(MemberSettingEntity entity) {
		// Stamps the merchant id on the caller's entity and sends it flattened by a JSON round
		// trip.
		String url = App.Server.SERVER_URL+"member/updateMemberSetting";
		entity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		JSONObject data = JSONObject.parseObject(JSONObject.toJSONString(entity));
		
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, data,OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		// A null reply becomes an ERROR_CODE result with a network message, so the caller always
		// has a BaseDto to show.
		if(jsonObject == null) {
			BaseDto base = new BaseDto();
			base.setCode(BaseDto.ERROR_CODE);
			base.setMsg("网络不通，会员设置保存失败");
			return base;
		}
		BaseDto base = jsonObject.toJavaObject(BaseDto.class); 
		// After a successful save, the same entity object replaces the cached setting and is set
		// on the order open in SalesPanel, so the current order holds the new setting without a
		// reload.
		if(base.isSuccess()) {
            CachePool.getCache().put(CachePool.MEMBER_SETTING, entity);
			OrderInfoDto orderInfo = SalesPanel.getInstance().getOrderInfo();
			if(orderInfo != null) {
				orderInfo.setMemberSetting(entity);
			}
		}
		return base;
	}
	
	
	/**
	 * 关联会员号之后查询积分记录
	 * @param orderCode  订单号
	 * */
	public static MemberIntegralRecordEntity findOrderIntegralRecord(String  orderCode , Long memberId) {
		String url = App.Server.SERVER_URL+"member/findOrderIntegral";
		
		// The order code travels under the key orderId. A reply that is an error, or has code -99,
		// means there is no record and gives null; anything else is read as the record object.
		Map<String, Object> params = Utils.getMap("orderId",orderCode);
		params.put("memberId",memberId);
		
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, params,OkHttpRequestUtils.REQUEST_TYPE[1],null);
		
		BaseDto result = jsonObject.toJavaObject(BaseDto.class);
		if(result.isError() || result.getCode() == -99) {
			return null;
		}
		return result.getObject(MemberIntegralRecordEntity.class);
	}
	/**
	 * 增加会员类型配置
	 * */
	public static BaseDto MemberCategoryInsert(MemberLevelEntity memberLevelEntity){
		// Stamps the session ids and isDeleted 0 on the caller's level before posting it flat; the
		// member level cache and the local table are not touched here.
		String url = App.Server.SERVER_URL + "member/InsertMemberLevel";
		// 填充参数
		memberLevelEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		memberLevelEntity.setShopId(Session.currentSession().getShopId().intValue());
		memberLevelEntity.setLastOperateId(Session.currentSession().getUserId().intValue());
		memberLevelEntity.setIsDeleted(0);

		JSONObject data = JSONObject.parseObject(JSONObject.toJSONString(memberLevelEntity));


		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, data,OkHttpRequestUtils.REQUEST_TYPE[1] ,null);
		return jsonObject.toJavaObject(BaseDto.class);
	}
	/**
	 * 删除会员类型
	 * */
	public static JSONObject deleteMemberCategory(Integer levelId){
		// Returns the server reply as a raw JSONObject rather than a BaseDto; the cached and local
		// level copies are left unchanged.
		String url = App.Server.SERVER_URL + "member/deleteMemberCategory";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("merchantId",Session.currentSession().getMerchantId());
		jsonObject.put("levelId",levelId);
		// 生成签名 调用免token
		String signature = Utils.generateSignature(jsonObject);

		JSONObject httpPost = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);

		return httpPost;
	}

	/**
	 * 查询押金
	 */
	public static List<MemberDepositDto> getMemberDepositSum(JSONObject params,Integer curPage,Integer pageSize) {
		// Adds getType, isShop and isExpired set to 1, plus initShopId, into the caller's params
		// object. It then nests that object under condition beside the paging fields and
		// merchantId, and signs the whole body.
		String url = App.Server.SERVER_URL + "memberDeposit/getMemberDepositSum";
		params.put("getType", 1);
		params.put("isShop", 1);
		params.put("isExpired", 1);
		params.put("initShopId", Session.currentSession().getShopId());
		JSONObject data =new JSONObject();
		data.put("curPage",curPage);
		data.put("pageSize",pageSize);
		data.put("condition",params);
		data.put("merchantId",Session.currentSession().getMerchantId());

		// 生成签名
		String signature = Utils.generateSignature(data);
		JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url, signature,HttpRequestUtils.FORM_DATA);
		// Code zero means success, and the list is read from page.results through a JSON round
		// trip into MemberDepositDto; any other code gives an empty list.
		Integer code = jsonObject.getInteger("code");
		if(Utils.ZERO.equals(code)){
			JSONObject page = jsonObject.getJSONObject("page");
			return JSON.parseArray(JSON.toJSONString(page.getJSONArray("results")),
					MemberDepositDto.class);
		}else{
			return new ArrayList<MemberDepositDto>();

		}
	}

	/**
	 * 押金记录
	 */
	public static List<MemberDepositDto> selectDepositRecord(Pages<?> page) {
		JSONObject jsonObject = new JSONObject();

		// This endpoint reports success with returnCode ok and puts list and count at the top
		// level rather than in the BaseDto shape; count is copied to the page only on success.
		String url = App.Server.SERVER_URL + "memberDeposit/selectDepositRecord";

		page.putParam("merchantId", Session.currentSession().getMerchantId());

		JSONObject data = new JSONObject();
		data.put("curPage", page.getCurPage());
		data.put("pageSize", page.getPageSize());
		data.put("params", page.getParams());

		jsonObject = OkHttpRequestUtils.doRequest(url, data, OkHttpRequestUtils.REQUEST_TYPE[1], null);
		String returnCode = jsonObject.getString("returnCode");
		if ("ok".equals(returnCode)) {
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			Integer count = jsonObject.getInteger("count");
			List<MemberDepositDto> list = jsonArray.toJavaList(MemberDepositDto.class);
			page.setTotalCount(count);
			return list;
		} else {
			return new ArrayList<>();
		}
	}

	public static JSONObject insertDepositRecord(MemberDepositEntity memberDepositEntity) {
		String url = App.Server.SERVER_URL + "memberDeposit/insertDepositRecord";
		//填充参数
		memberDepositEntity.setMerchantId(Session.currentSession().getMerchantId());
		memberDepositEntity.setShopId(Session.currentSession().getShopId());
		memberDepositEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
		memberDepositEntity.setBalanceNumber(memberDepositEntity.getDepositNumber());
		memberDepositEntity.setIsDelete(0);
		memberDepositEntity.setOperatorId(Session.currentSession().getUserId());
		memberDepositEntity.setUpdateTime(new Timestamp(System.currentTimeMillis()));
		Random random = new Random();
		// nextInt(899) gives 0 to 898, so the suffix runs from 100 to 998 and always has three
		// digits. The goods code is the shop id, then a fourteen-digit yyyyMMddHHmmss stamp, then
		// that suffix; shop 12 with suffix 457 gives 12, the stamp digits, then 457.
		Integer randomNum = random.nextInt(899) + 100;
		memberDepositEntity.setGoodsCode(
				Session.currentSession().getShopId().toString().concat(DateUtils.nowDate("yyyyMMddHHmmss").concat(randomNum.toString())));

		// Utils.toString of the JSON form, parsed again, yields a JSONObject of the entity's
		// fields; the same round trip is used in updateDepositRecord, extensionMemberProject and
		// insertMemberProjectOnce.
		JSONObject parseObject = JSONObject.parseObject(Utils.toString(JSONObject.toJSON(memberDepositEntity)));
		return OkHttpRequestUtils.doRequest(url, parseObject, OkHttpRequestUtils.REQUEST_TYPE[1], null);
	}

	public static JSONObject updateDepositRecord(MemberDepositEntity memberDepositEntity) {
		String url = App.Server.SERVER_URL + "memberDeposit/updateDepositRecord";
		//填充参数
		memberDepositEntity.setMerchantId(Session.currentSession().getMerchantId());
		memberDepositEntity.setShopId(Session.currentSession().getShopId());
		memberDepositEntity.setOperatorId(Session.currentSession().getUserId());
		memberDepositEntity.setUpdateTime(new Timestamp(System.currentTimeMillis()));


		JSONObject parseObject = JSONObject.parseObject(Utils.toString(JSONObject.toJSON(memberDepositEntity)));
		return OkHttpRequestUtils.doRequest(url, parseObject, OkHttpRequestUtils.REQUEST_TYPE[1], null);
	}

	/**
	 * 新增次卡
	 */
	public static JSONObject insertOnceCard(MemberOnceCardEntity onceCardEntity) {
		// Uses HttpRequestUtils.httpPost with the flattened entity rather than OkHttpRequestUtils,
		// and returns the raw reply.
		onceCardEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		onceCardEntity.setShopId(Session.currentSession().getShopId().intValue());
		String url = App.Server.SERVER_URL + "memberOnceCard/pcSet/insertMemberProject";
		JSONObject params = JSON.parseObject(JSON.toJSONString(onceCardEntity));
		return HttpRequestUtils.httpPost(url, params);
	}


	/**
	 * 次卡记录
	 */
	public static List<MemberOnceCardProjectEntity> selectOnceCardRecord(Pages<?> page) {
		JSONObject jsonObject = new JSONObject();

		String url = App.Server.SERVER_URL + "memberDeposit/selectOnceCardRecord";

		// Filters by both merchant and shop with checkConfig 1, and reads the same returnCode ok,
		// list and count reply shape as selectDepositRecord.
		page.putParam("merchantId", Session.currentSession().getMerchantId());
		page.putParam("shopId", Session.currentSession().getShopId());
		page.putParam("checkConfig", 1);

		JSONObject data = new JSONObject();
		data.put("curPage", page.getCurPage());
		data.put("pageSize", page.getPageSize());
		data.put("params", page.getParams());

		jsonObject = OkHttpRequestUtils.doRequest(url, data, OkHttpRequestUtils.REQUEST_TYPE[1], null);
		String returnCode = jsonObject.getString("returnCode");
		if ("ok".equals(returnCode)) {
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			Integer count = jsonObject.getInteger("count");
			List<MemberOnceCardProjectEntity> list = jsonArray.toJavaList(MemberOnceCardProjectEntity.class);
			page.setTotalCount(count);
			return list;
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * 查询可用次卡
	 */
	public static List<MemberOnceCardEntity> selectMemberProject(Pages<?> page) {
		JSONObject jsonObject = new JSONObject();
		// status 0 is added to the page params. Success is code "0" compared as a string, with
		// results and totalCount read from the top level of the reply.
		String url = App.Server.SERVER_URL + "memberOnceCard/pcSet/selectMemberProject";
		page.putParam("merchantId", Session.currentSession().getMerchantId());
		page.putParam("status",0);
		JSONObject data = new JSONObject();
		data.put("curPage", page.getCurPage());
		data.put("pageSize", page.getPageSize());
		data.put("params", page.getParams());

		jsonObject = OkHttpRequestUtils.doRequest(url, data, OkHttpRequestUtils.REQUEST_TYPE[1], null);
		String returnCode = jsonObject.getString("code");
		if ("0".equals(returnCode)) {
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			List<MemberOnceCardEntity> list = jsonArray.toJavaList(MemberOnceCardEntity.class);
			Integer totailCount = jsonObject.getInteger("totalCount");
			page.setTotalCount(totailCount);
			return list;
		} else {
			return new ArrayList<MemberOnceCardEntity>();
		}
	}


	/**
	 * 会员剩余次卡
	 */
	public static List<MemberOnceCardProjectEntity> selectOnceCardProject(JSONObject jsonObject) {

		// merchantId, shopId and checkConfig are written into the caller's object before it is
		// serialized, so the whole request string, including the caller's own filters, serves as
		// the cache key.
		jsonObject.put("merchantId", Session.currentSession().getMerchantId());
		jsonObject.put("shopId", Session.currentSession().getShopId());
		jsonObject.put("checkConfig", 1);
		String jsonString = JSON.toJSONString(jsonObject);
		// The lookup reads CachePool.getCustomizeCache(); a hit is turned back into entities by a
		// JSON round trip.
		Object ifPresent = CachePool.getCustomizeCache().getIfPresent(jsonString);
		if (Objects.nonNull(ifPresent)) {
			return JSON.parseArray(JSON.toJSONString(ifPresent), MemberOnceCardProjectEntity.class);
		}

		String url = App.Server.SERVER_URL + "memberDeposit/selectOnceCardRecordParams";
		JSONObject httpPost = OkHttpRequestUtils.doRequest(url, jsonObject, OkHttpRequestUtils.REQUEST_TYPE[1], null);

		String code = httpPost.getString("returnCode");
		List<MemberOnceCardProjectEntity> memberOnceCardProjectEntities = new ArrayList<>();
		// Only an ok reply is stored, under the same request string, through CachePool.getCache().
		// Any other reply returns an empty list and stores nothing.
		if ("ok".equals(code)) {
			JSONArray jsonArray = httpPost.getJSONArray("list");
			memberOnceCardProjectEntities = JSON.parseArray(JSON.toJSONString(jsonArray), MemberOnceCardProjectEntity.class);
			CachePool.getCache().put(jsonString, memberOnceCardProjectEntities);
			return memberOnceCardProjectEntities;
		} else {
			return memberOnceCardProjectEntities;
		}
	}

	/**
	 * 此次卡记录是否匹配
	 *
	 * @param o 次卡记录
	 * @return true 匹配
	 * false 不匹配
	 */
	public static boolean isMatch(MemberOnceCardProjectEntity o) {
		// Expiry is checked only when validTime is greater than zero. The card fails when the day
		// start from DateUtils.getStartOfDate(0) is after the end of its expire day, so a card
		// expiring on day D still matches through the whole of D and fails from the next day.
		if (Utils.greaterZero(o.getValidTime())) {
			Date expireTime = DateUtils.getEndOfDate(o.getExpireTime());
			Date startOfDate = DateUtils.getStartOfDate(0);
			if (startOfDate.after(expireTime)) {
				return false;
			}
		}
		// A card that is in date, or has no positive validTime, matches only while balaceCount is
		// greater than zero.
		if (Utils.greaterZero(o.getBalaceCount())) {
			return true;
		}
		return false;

	}

	/**
	 * 次卡消费
	 */
	public static JSONObject insertMemberProjectBach(List<MemberOnceCardProjectEntity> list, MemberAccountRecordEntity memberAccountRecordEntity) {
		JSONObject jsonObject = new JSONObject();
		//填充参数
		memberAccountRecordEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		memberAccountRecordEntity.setShopId(Session.currentSession().getShopId().intValue());
		memberAccountRecordEntity.setLastOperateId(Session.currentSession().getUserId().intValue());

		jsonObject.put("accountRecordEntity", memberAccountRecordEntity);
		jsonObject.put("entity", list);
		String url = App.Server.SERVER_URL + "memberDeposit/insertMemberProjectBach";
		return OkHttpRequestUtils.doRequest(url, jsonObject, OkHttpRequestUtils.REQUEST_TYPE[1], null);
	}
	public static ServiceResult<List<MemberOnceCardProjectEntity>> batchInsertMemberProject(List<MemberOnceCardProjectEntity> list) {
		//填充参数
		list.forEach(memberOnceCardProjectEntity -> {
			// Each item gets the session ids, operator, and create and update times from the clock
			// before the list is posted as a JSON array.
			memberOnceCardProjectEntity.setMerchantId(Session.currentSession().getMerchantId());
			memberOnceCardProjectEntity.setShopId(Session.currentSession().getShopId());
			memberOnceCardProjectEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
			memberOnceCardProjectEntity.setUpdateTime(new Timestamp(System.currentTimeMillis()));
			memberOnceCardProjectEntity.setOperatorId(Session.currentSession().getUserId());
		});
		String url = App.Server.SERVER_URL + "memberDeposit/insertOnceCardRecord/batch";

		JSONObject httpPost = HttpRequestUtils.httpPost(url, (JSONArray) JSONArray.toJSON(list));
		// Code 200 means the server accepted the batch but has not finished it. The result is
		// polled every 2 seconds up to 30 times, about 60 seconds, using the first item's id and
		// remark as the lookup key.
		if (httpPost.getIntValue("code") == 200) {
			// 轮询查询结果, 最多30次, 每次间隔2秒
			for (int i = 0; i < 30; i++) {
				// An interrupt is only printed; the loop goes on sleeping and polling, so the wait
				// is not cut short.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A failed query or any exception, including list.get(0) on an empty list, counts
				// as not ready yet, and the loop tries again.
				try {
					ServiceResult<List<MemberOnceCardProjectEntity>> serviceResult = batchInsertMemberProjectQuery(list.get(0).getId(), list.get(0).getRemark());
					if (serviceResult.isSuccess()) {
						return serviceResult;
					}
				} catch (Exception e) {
				}
			}
			// Running out of polls returns a failure with code 200 and asks the user to check the
			// back office, since the batch may still complete there.
			return ServiceResult.failure(200, "次卡消费查询超时, 请到后台查询确认");
		} else if (httpPost.getIntValue("code") == 0) {
			// Code 0 means the server finished at once and its data string holds the saved items.
			// Otherwise the server message is used when present, and a generic failure when it is
			// not.
			list = JsonUtils.toJavaArray(httpPost.getString("data"), MemberOnceCardProjectEntity.class);
			return ServiceResult.success(list);
		} else if (Utils.isNotEmpty(httpPost.getString("message"))) {
			return ServiceResult.failure(httpPost.getString("message"));
		}
		return ServiceResult.failure("次卡消费异常, 请到后台查询确认");
	}

	public static ServiceResult<List<MemberOnceCardProjectEntity>> batchInsertMemberProjectQuery(Integer memberOnceCardProjectId, String remark) {
		// Builds the GET URL by hand: only remark is URL-encoded, while id and shopId are appended
		// as they are. Code 0 means the batch is done and data holds the items; anything else is
		// reported as 无记录, so the poller keeps waiting.
		String url = App.Server.SERVER_URL + "memberDeposit/insertOnceCardRecord/batchQuery?id=" + memberOnceCardProjectId
				+ "&remark=" + encodeQueryParam(remark) + "&shopId=" + Session.currentSession().getShopId();
		String result = HttpRequestUtils.doGet(url);
		JSONObject object = (JSONObject) JSONObject.parse(result);
		if (Utils.ZERO.equals(object.getInteger("code"))) {
			// 成功
			List<MemberOnceCardProjectEntity> list = JsonUtils.toJavaArray(object.getString("data"), MemberOnceCardProjectEntity.class);
			return ServiceResult.success(list);
		}
		return ServiceResult.failure("无记录");
	}

	/**
	 * String.valueOf turns a null remark into the text null before encoding. UTF-8 is a charset
	 * every JVM must support, so the fallback that returns the raw text is not reached in
	 * practice.
	 */
	private static String encodeQueryParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * 次卡延期
	 */
	public static JSONObject extensionMemberProject(MemberOnceCardProjectEntity memberOnceCardProjectEntity) {
		// Only the ids and operator are stamped; the new validity comes from whatever the caller
		// set on the entity.
		memberOnceCardProjectEntity.setMerchantId(Session.currentSession().getMerchantId());
		memberOnceCardProjectEntity.setShopId(Session.currentSession().getShopId());
		memberOnceCardProjectEntity.setOperatorId(Session.currentSession().getUserId());
		String url = App.Server.SERVER_URL + "memberDeposit/onceCard/extension";
		JSONObject parseObject = JSON.parseObject(Utils.toString(JSON.toJSON(memberOnceCardProjectEntity)));
		return OkHttpRequestUtils.doRequest(url, parseObject, OkHttpRequestUtils.REQUEST_TYPE[1], null);
	}

	/**
	 * 次卡购买
	 */
	public static JSONObject insertMemberProjectOnce(MemberOnceCardProjectEntity memberOnceCardProjectEntity) {
		// Single-card purchase: the same stamping as batchInsertMemberProject, but posted
		// directly, with the raw reply returned and no polling.
		memberOnceCardProjectEntity.setMerchantId(Session.currentSession().getMerchantId());
		memberOnceCardProjectEntity.setShopId(Session.currentSession().getShopId());
		memberOnceCardProjectEntity.setOperatorId(Session.currentSession().getUserId());
		memberOnceCardProjectEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
		memberOnceCardProjectEntity.setUpdateTime(new Timestamp(System.currentTimeMillis()));
		String url = App.Server.SERVER_URL + "memberDeposit/insertOnceCardRecord";
		JSONObject parseObject = JSON.parseObject(Utils.toString(JSON.toJSON(memberOnceCardProjectEntity)));
		return OkHttpRequestUtils.doRequest(url, parseObject, OkHttpRequestUtils.REQUEST_TYPE[1], null);
	}




	/**
	 * 获取充值方案
	 */
	public static List<MemberRechargeSchemeEntity> getRechargeScheme() {
		String url = App.Server.SERVER_URL + "memberRechargeScheme/getRechargeScheme";

		// The merchant id is sent as useMerchantId on a GET, and the raw reply is logged before
		// any checks.
		Map<String, Object> params = Utils.getMap("useMerchantId",Session.currentSession().getMerchantId());

		String doget = HttpRequestUtils.doGet(url, params);

		logger.info("充值方案：" + doget);

		// The reply is parsed only when it is non-empty and Utils.isJSON returns 0, and it is used
		// only when returnCode is ok; every other case, an empty body included, gives an empty
		// list.
		if (Utils.isNotEmpty(doget) && Utils.isJSON(doget) == 0) {

			JSONObject httpPost = JSON.parseObject(doget);
			if ("ok".equals(httpPost.getString("returnCode"))) {
				return httpPost.getJSONArray("data")
						.toJavaList(MemberRechargeSchemeEntity.class);
			}
		}
		return new ArrayList<>();
	}

	/**
	 * 发送短信验证码
	 * @param phone 手机号
	 */
	public static JSONObject sendVerificationCode(String phone) {
		// Signs the phone and merchant id into a no-token form post and returns the raw reply,
		// which is also logged.
		String url = App.Server.SERVER_URL + "merchant/sendVerificationCodeSignature";
		JSONObject json = new JSONObject();
		json.put("phone", phone);
		json.put("merchantId",Session.currentSession().getMerchantId());
		// 生成签名 调用免token
		String signature = Utils.generateSignature(json);
		JSONObject httpPost = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
		logger.info("发送短信验证码："+httpPost);
		return httpPost;
	}


	/**
	 * 添加主卡附属信息
	 */
	public static BaseDto addMemberSecondary(MemberInfoEntity memberInfoEntity) {
		// Uses the same stamping and flat JSON body as memberOperate, sent to the secondary card
		// endpoint.
		String url = App.Server.SERVER_URL + "member/addMemberSecondary";
		//填充参数
		memberInfoEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		memberInfoEntity.setShopId(Session.currentSession().getShopId().intValue());
		memberInfoEntity.setLastOperateId(Session.currentSession().getUserId().intValue());

		JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(memberInfoEntity));
		JSONObject httpPost = OkHttpRequestUtils.doRequest(url, jsonObject, OkHttpRequestUtils.REQUEST_TYPE[1], null);

		return httpPost.toJavaObject(BaseDto.class);
	}
	/*
	 * 批量会员制卡
	 * */
	public static JSONObject memberBatchCard(JSONObject json) {
		// Writes shopId and employeeId into the caller's object, while the merchant id goes into
		// the URL path instead of the body; the request and reply are logged in full.
		json.put("shopId", Session.currentSession().getShopId());
		json.put("employeeId", Session.currentSession().getUserId());
		logger.info("memberBatchCard request:" + json.toJSONString());
		String url = App.Server.SERVER_URL + "member/memberBatchCard/" + Session.currentSession().getMerchantId();
		JSONObject jsonObject = OkHttpRequestUtils.doRequest(url, json, OkHttpRequestUtils.REQUEST_TYPE[1], null);
		logger.info("memberBatchCard response:" + jsonObject.toJSONString());
		return jsonObject;
	}

	/**
	 * 更新会员密码
	 * @param memberId 会员ID
	 * @param password 新密码（为空表示不设密码）
	 * @return 操作结果
	 */
	public static BaseDto updateMemberPassword(Integer memberId, String password) {
		String url = App.Server.SERVER_URL + "member/updatePassword";
		JSONObject object = new JSONObject();
		object.put("memberId", memberId);
		// A non-empty password is sent as MD5.sign of its text with utf-8; a null or empty one is
		// sent as an empty string.
		if (Utils.isNotEmpty(password)) {
			object.put("newPwd", MD5.sign(password, "utf-8"));
		} else {
			object.put("newPwd", "");
		}
		String signature = Utils.generateSignature(object);
		JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
		// Code zero is success and keeps the server's code. Any other code, a missing one
		// included, becomes ERROR_CODE, and the server's msg is kept for display either way.
		Integer code = jsonObject.getInteger("code");
		if (Utils.ZERO.equals(code)) {
			return new BaseDto(code, jsonObject.getString("msg"));
		}
		return new BaseDto(BaseDto.ERROR_CODE, jsonObject.getString("msg"));
	}
}
