/*
 * Calls the server's pay, refund and order-query endpoints for one mobile payment channel. Each
 * method builds a JSON object with the session's shop and merchant ids plus its own fields, turns
 * it into a string with Utils.generateSignature, posts that string as form data, logs the reply
 * and returns it. No state is kept between calls.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 和包支付
 */
public class MobilePaySynchronized {
    private static Logger logger= LoggerFactory.getLogger(MobilePaySynchronized.class);
    public static JSONObject cloudPay(String amt,String usertoken){
        String url = App.Server.SERVER_URL + "mobilePay/cloudPay";
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("shopId", Session.currentSession().getShopId());
        jsonObj.put("merchantId", Session.currentSession().getMerchantId());
        // Amount and user token are sent exactly as the caller's strings, with no parsing or
        // formatting here.
        jsonObj.put("amt", amt);
        jsonObj.put("usertoken", usertoken);
        // The string from generateSignature is the whole request body, since it is the only data
        // passed to httpPost.
        String key = Utils.generateSignature(jsonObj);
        JSONObject paramsJSON = HttpRequestUtils.httpPost(url, key, HttpRequestUtils.FORM_DATA, 1);
        logger.info("和包支付："+paramsJSON.toJSONString());
        return paramsJSON;
    }
    public static JSONObject cloudRefund(String undoSnid,String undoAmt){
        String url = App.Server.SERVER_URL + "mobilePay/cloudRefund";
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("shopId", Session.currentSession().getShopId());
        jsonObj.put("merchantId", Session.currentSession().getMerchantId());
        jsonObj.put("undoAmt", undoAmt);
        // A refund identifies the original payment by undoSnid and sends undoAmt as the amount to
        // reverse.
        jsonObj.put("undoSnid", undoSnid);
        String key = Utils.generateSignature(jsonObj);
        JSONObject paramsJSON = HttpRequestUtils.httpPost(url, key, HttpRequestUtils.FORM_DATA, 1);
        logger.info("和包退款："+paramsJSON.toJSONString());
        return paramsJSON;
    }
    public static JSONObject cloudOrder(String paySnid){
        String url = App.Server.SERVER_URL + "mobilePay/cloudOrder";
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("shopId", Session.currentSession().getShopId());
        jsonObj.put("merchantId", Session.currentSession().getMerchantId());
        // The query sends only paySnid besides the session ids.
        jsonObj.put("paySnid", paySnid);
        String key = Utils.generateSignature(jsonObj);
        JSONObject paramsJSON = HttpRequestUtils.httpPost(url, key, HttpRequestUtils.FORM_DATA, 1);
        logger.info("和包查询："+paramsJSON.toJSONString());
        return paramsJSON;
    }
}
