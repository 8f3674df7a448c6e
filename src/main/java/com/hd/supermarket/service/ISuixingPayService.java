/*
 * Declares payment calls whose results come back as a fastjson JSONObject, with amounts passed as
 * Strings rather than numbers. The lower-level calls each take one JSONObject and return one.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.PaymentRecord;

public interface ISuixingPayService {

    /**
     * The four payExecute overloads build up the same call. The base form takes an auth code,
     * trade number, amount and pay type; later forms add openId with channelType, an extraParams
     * JSONObject, or both.
     */
    JSONObject payExecute(String authCode, String outTradeNo, String totalAmount, Integer payType);

    JSONObject payExecute(String authCode, String outTradeNo, String totalAmount, Integer payType, JSONObject extraParams);

    JSONObject payExecute(String authCode, String outTradeNo, String totalAmount, Integer payType, String openId, Integer channelType);

    JSONObject payExecute(String authCode, String outTradeNo, String totalAmount, Integer payType, String openId, Integer channelType, JSONObject extraParams);

    JSONObject refundExecute(PaymentRecord paymentRecord, boolean isPartial);

    JSONObject reverseScan(JSONObject jsonObject);

    JSONObject refund(JSONObject jsonObject);

    JSONObject tradeQuery(JSONObject jsonObject);

    JSONObject refundQuery(JSONObject jsonObject);

    JSONObject orderCancel(JSONObject jsonObject);

    JSONObject getFaceInfo(JSONObject jsonObject);

    String getSubOpenid(String authCode);

    JSONObject doMerchantInfoQuery(String authCode);
}
