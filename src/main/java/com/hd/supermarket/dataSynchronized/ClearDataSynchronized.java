/*
 * Asks the server to wipe or reset one shop's stored data: employee, member, business,
 * consumption, stock-record and commodity records within a time window, and member balances,
 * points and goods stock. Each static method builds a parameter object and posts it with
 * HttpRequestUtils.httpPostNoToken. It then logs the response and returns it unchanged, so callers
 * must read the result themselves. The employee and goods-stock requests send a JSON body. The
 * other methods pass their parameters through Utils.generateSignature and send the result as form
 * data. The methods share no state apart from the logger, and business and commodity clearing also
 * read the merchant id from the current Session.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 清除数据同步类
 * 
 */
public class ClearDataSynchronized {

    private static Logger logger = LoggerFactory.getLogger(ClearDataSynchronized.class);

    /**
     * 清除员工档案
     *
     * @params shopId, beginTime, endTime
     **/
    public static JSONObject clearEmployee(Integer shopId, String beginTime, String endTime) {
        String url = App.Server.SERVER_URL + "clearData/clearEmployeeRecord";
        JSONObject body = new JSONObject();
        body.put("shopId", shopId);
        body.put("beginTime", beginTime);
        body.put("endTime", endTime);
        // The JSON body is the serialized parameter object itself, unlike the form methods below,
        // which send the string built by Utils.generateSignature.
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            JSON.toJSONString(body),
            HttpRequestUtils.APPLICATION_JSON);
        logger.info("清除员工档案：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

    /**
     * 清除会员档案
     *
     * @params shopId, beginTime, endTime
     **/
    public static JSONObject clearMemberFile(Integer shopId, String beginTime, String endTime) {
        String url = App.Server.SERVER_URL + "clearData/yunShangCleanMemberFile";
        JSONObject params = new JSONObject();
        params.put("shopId", shopId);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        // The string returned here is the entire form body, so every parameter must be put into
        // params before this call, or it is not sent.
        String requestData = Utils.generateSignature(params);
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            requestData,
            HttpRequestUtils.FORM_DATA);
        logger.info("清除会员档案：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

    /**
     * 初始化会员余额
     *
     * @params shopId
     **/
    public static JSONObject initMemberBalance(Integer shopId) {
        // Only shopId is sent, with no time range.
        String url = App.Server.SERVER_URL + "clearData/initMemberBalance";
        JSONObject params = new JSONObject();
        params.put("shopId", shopId);
        String requestData = Utils.generateSignature(params);
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            requestData,
            HttpRequestUtils.FORM_DATA);
        logger.info("初始化会员余额：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

    /**
     * 初始化会员积分
     *
     * @params shopId
     **/
    public static JSONObject initMemberIntegral(Integer shopId) {
        String url = App.Server.SERVER_URL + "clearData/initMemberIntegral";
        JSONObject params = new JSONObject();
        params.put("shopId", shopId);
        String requestData = Utils.generateSignature(params);
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            requestData,
            HttpRequestUtils.FORM_DATA);
        logger.info("初始化会员积分：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

    /**
     * 初始化商品库存
     *
     * @params shopId
     **/
    public static JSONObject initGoodsStock(Integer shopId) {
        // Goes to the stock service base URL rather than SERVER_URL and sends JSON instead of
        // signed form data.
        String url = App.Server.STOCK_URL + "/goods-stock/initGoodsStock";
        JSONObject body = new JSONObject();
        body.put("shopId", shopId);
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            JSON.toJSONString(body),
            HttpRequestUtils.APPLICATION_JSON);
        logger.info("初始化商品库存：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

    /**
     * 清除营业数据
     *
     * @params shopId, beginTime, endTime
     **/
    public static JSONObject clearBusinessData(Integer shopId, String beginTime, String endTime) {
        String url = App.Server.SERVER_URL + "clearData/clearBusinessData";
        JSONObject params = new JSONObject();
        // This and clearCommodityFile are the only methods here that add the session's merchant id
        // to the request.
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", shopId);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        String requestData = Utils.generateSignature(params);
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            requestData,
            HttpRequestUtils.FORM_DATA);
        logger.info("清除营业数据：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

    /**
     * 清除会员消费记录
     *
     * @params shopId, beginTime, endTime
     **/
    public static JSONObject clearMemberConsumeRecord(Integer shopId, String beginTime, String endTime) {
        String url = App.Server.SERVER_URL + "clearData/clearMemberConsumeRecord";
        JSONObject params = new JSONObject();
        params.put("shopId", shopId);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        String requestData = Utils.generateSignature(params);
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            requestData,
            HttpRequestUtils.FORM_DATA);
        logger.info("清除会员消费记录：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

    /**
     * 清除单据数据
     *
     * @params shopId, beginTime, endTime
     **/
    public static JSONObject clearStockRecord(Integer shopId, String beginTime, String endTime) {
        String url = App.Server.SERVER_URL + "clearData/clearStockRecord";
        JSONObject params = new JSONObject();
        params.put("shopId", shopId);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);

        String requestData = Utils.generateSignature(params);
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            requestData,
            HttpRequestUtils.FORM_DATA);
        logger.info("清除单据数据：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

    /**
     * 清除商品档案
     **/
    public static JSONObject clearCommodityFile(String beginTime, String endTime, Boolean isAll) {
        // Unlike the shop-level methods, no shopId is sent: the request carries the merchant id
        // and, when not clearing everything, the time range.
        String url = App.Server.SERVER_URL + "clearData/clearCommodityFile";
        JSONObject param = new JSONObject();
        param.put("merchantId", Session.currentSession().getMerchantId());
        // 非全部清除时按时间范围清除
        if (!isAll) {
            param.put("beginTime", beginTime);
            param.put("endTime", endTime);
        }

        // When isAll is true the form holds only merchantId, and isAll itself is never sent. isAll
        // must not be null, because the negation above unboxes it.
        String requestData = Utils.generateSignature(param);
        JSONObject jsonObject = HttpRequestUtils.httpPostNoToken(url,
            requestData,
            HttpRequestUtils.FORM_DATA);
        logger.info("清除商品档案：" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }

}
