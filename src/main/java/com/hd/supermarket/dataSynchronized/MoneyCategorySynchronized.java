/*
 * Adds and deletes currency records on the server. The base path is built once in a static
 * initializer from App.Server.SERVER_URL. Each method signs a JSON object holding the merchant id
 * and the record fields with Utils.generateSignature, posts the result as form data and returns
 * the server reply.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.MoneyCategoryEntity;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 币种档案接口
 */
public class MoneyCategorySynchronized {
    private static String url;
    private static Logger logger = LoggerFactory.getLogger(MoneyCategorySynchronized.class);
    static {
        // Computed when the class loads, so the path reflects SERVER_URL as it was at that moment.
        url = App.Server.SERVER_URL+"monetCategory/";
    }

    /**
     * 币种档案新增
     */
    public static JSONObject insertMoneyCategory(String name, Double exchange, Integer sort) {
       String t_url = url + "insertMoneyCategory";
        JSONObject map = new JSONObject();
        try {
            map.put("merchantId",Session.currentSession().getMerchantId());
            map.put("exchange", exchange);
            // The name is URL-encoded as UTF-8 before it is signed and sent.
            map.put("name", URLEncoder.encode(name, "UTF-8"));
            map.put("sort", sort);
            String key = Utils.generateSignature(map);
            JSONObject jsonObject = HttpRequestUtils.httpPost(t_url, key, HttpRequestUtils.FORM_DATA, 1);
            logger.info("币种档案新增："+jsonObject);
            return jsonObject;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            map.put("returnCode", "error");
            map.put("message", e.getMessage());
            return map;
        }
    }

    /**
     * 删除币种档案
     */
    public static JSONObject deleteMoneyCategory(MoneyCategoryEntity moneyCategoryEntity) {
        String t_url = url+"deleteMoneyCategory";
        JSONObject jsonObject= new JSONObject();
        jsonObject.put("merchantId",Session.currentSession().getMerchantId());
        // Delete identifies the record by sort and name together with the merchant id; no record
        // id is sent.
        jsonObject.put("sort", moneyCategoryEntity.getSort());
        jsonObject.put("name", moneyCategoryEntity.getName());
        String signature = Utils.generateSignature(jsonObject);
        JSONObject json= HttpRequestUtils.httpPost(t_url, signature, HttpRequestUtils.FORM_DATA, 1);
        logger.info("删除币种档案："+json);
        return json;
    }
}
