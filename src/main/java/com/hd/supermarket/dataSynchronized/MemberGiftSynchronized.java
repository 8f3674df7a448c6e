/*
 * Wraps the server's member-gift endpoints for the current session's merchant and shop: paged
 * lists of gifts and of gift exchange records, creating gifts, recording an exchange and redeeming
 * an exchange code. Every call except giftWriteOff takes merchant and shop ids from
 * Session.currentSession(), so a session must be active first. The list calls post the whole Pages
 * object as JSON. On a returnCode of "ok" they write totalCount back into that same Pages and
 * return the converted list. Any other code gives an empty list. The insert calls return the raw
 * server response.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.MemberGiftDetailEntity;
import com.hd.supermarket.model.MemberGiftEntity;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberGiftSynchronized {
    private static Logger logger = LoggerFactory.getLogger(MemberGiftSynchronized.class);

    /**
     * Filters on status 0 and on shop ids 0 and the current shop, so one query covers entries
     * stored under shop 0 as well as the current shop's own gifts; insertMemberGift stores new
     * gifts with status 0, so they match this filter.
     */
    public static List<MemberGiftEntity> getMemberGift(Pages<?> pages) {
        String url = App.Server.SERVER_URL + "memberGift/pcSet/getMerchantGift";
        Map<String, Object> param = pages.getParams();
        List<Integer> shopIds = new ArrayList<>();
        shopIds.add(0);
        shopIds.add(Session.currentSession().getShopId().intValue());
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopIds", shopIds);
        pages.putParam("status", 0);
        pages.setParams(param);
        // Round-tripping through toJSON turns the Pages bean, params included, into the JSONObject
        // body that httpPost takes.
        JSONObject paramsJSON = JSON.parseObject(JSON.toJSON(pages).toString());
        JSONObject returnJSON = HttpRequestUtils.httpPost(url, paramsJSON);
        logger.info("获取会员礼品信息：" + returnJSON);
        String code = returnJSON.getString("returnCode");
        if ("ok".equals(code)) {
            JSONArray list = returnJSON.getJSONArray("list");
            Integer count = returnJSON.getInteger("totalCount");
            // The total goes back through the caller's Pages so its paging reflects the server
            // count, while the returned list holds only the entries the server sent in list.
            pages.setTotalCount(count);
            return list.toJavaList(MemberGiftEntity.class);
        } else {
            return new ArrayList<>();
        }
    }

    public static List<MemberGiftDetailEntity> getMemberGiftDetail(Pages<?> pages) {
        String url = App.Server.SERVER_URL + "memberGift/pcSet/memberGiftDetail";
        Map<String, Object> param = pages.getParams();
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        // Unlike getMemberGift this sends a single shopId, so only the current shop's records are
        // requested.
        pages.putParam("shopId", Session.currentSession().getShopId());
        pages.setParams(param);
        JSONObject paramsJSON = JSON.parseObject(JSON.toJSON(pages).toString());
        JSONObject returnJSON = HttpRequestUtils.httpPost(url, paramsJSON);
        String code = returnJSON.getString("returnCode");
        if ("ok".equals(code)) {
            JSONArray list = returnJSON.getJSONArray("list");
            Integer count = returnJSON.getInteger("totalCount");
            pages.setTotalCount(count);
            return list.toJavaList(MemberGiftDetailEntity.class);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Overwrites the entity's merchant and shop with the session's before posting, so values set
     * by the caller are replaced; the response is returned without checking its code.
     */
    public static JSONObject insertMemberGiftDetail(MemberGiftDetailEntity memberGiftDetailEntity) {
        memberGiftDetailEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
        memberGiftDetailEntity.setShopId(Session.currentSession().getShopId().intValue());
        JSONObject paramsJSON = JSON.parseObject(JSONObject.toJSON(memberGiftDetailEntity).toString());
        String url = App.Server.SERVER_URL + "memberGift/pcSet/memberGiftExchange";
        return HttpRequestUtils.httpPost(url, paramsJSON);
    }

    public static JSONObject insertMemberGift(MemberGiftEntity memberGiftEntity) {
        memberGiftEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
        memberGiftEntity.setShopId(Session.currentSession().getShopId().intValue());
        // Status is set to 0 on every insert, which is the value getMemberGift filters on.
        memberGiftEntity.setStatus(0);
        // Begin and create times keep any value the caller set and default to the current time,
        // while updateTime is stamped with the current time on every insert.
        if(memberGiftEntity.getBeginTime() == null){
            memberGiftEntity.setBeginTime(new Date(System.currentTimeMillis()));
        }
        if(memberGiftEntity.getCreateTime() == null){
            memberGiftEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
        }
        memberGiftEntity.setUpdateTime(new Timestamp(System.currentTimeMillis()));
        JSONObject paramsJSON = JSON.parseObject(JSONObject.toJSON(memberGiftEntity).toString());
        String url = App.Server.SERVER_URL + "memberGift/pcSet/insertGift";
        JSONObject returnJSON = HttpRequestUtils.httpPost(url, paramsJSON);
        logger.info("新增会员礼品：" + returnJSON);
        return returnJSON;
    }

    /**
     * 礼品核销
     */
	public static JSONObject giftWriteOff(String writeOffCode, Integer memberId) {
        // The exchange code and member id travel in the query string of a GET rather than in a
        // JSON body.
        StringBuilder paramsJSON = new StringBuilder();
        paramsJSON.append("memberGift/pcSet/giftWriteOff?exchangeCode=");
        paramsJSON.append(writeOffCode).append("&memberId=").append(memberId);
        String url = App.Server.SERVER_URL + paramsJSON.toString();
        String returnStr = HttpRequestUtils.doGet(url);
        // A reply that is empty, or for which Utils.isJSON returns anything but 0, yields null, so
        // callers must check for null.
        if (Utils.isNotEmpty(returnStr) && Utils.isJSON(returnStr) == 0) {
            return JSON.parseObject(returnStr);
        }
        return null;
	}
}
