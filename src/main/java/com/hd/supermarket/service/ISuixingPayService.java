package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.PaymentRecord;

public interface ISuixingPayService {

    /**
     * Overloads add, in turn, couponDetail, then rawData with scene, then both; amounts are passed
     * as strings.
     */
    JSONObject payExecute(String amt, String authCode, String ordNo, Integer type);

    JSONObject payExecute(String amt, String authCode, String ordNo, Integer type, JSONObject couponDetail);

    JSONObject payExecute(String amt, String authCode, String ordNo, Integer type, String rawData, Integer scene);

    JSONObject payExecute(String amt, String authCode, String ordNo, Integer type, String rawData, Integer scene, JSONObject couponDetail);

    /**
     * checkFlag true skips the check that the record's stored remarks match its payment uuid.
     */
    JSONObject refundExecute(PaymentRecord paymentRecord, boolean checkFlag);

    /**
     * These calls take the request as raw JSON and return the response as raw JSON.
     */
    JSONObject reverseScan(JSONObject jsonObject);

    JSONObject refund(JSONObject jsonObject);

    JSONObject tradeQuery(JSONObject jsonObject);

    JSONObject refundQuery(JSONObject jsonObject);

    JSONObject orderCancel(JSONObject jsonObject);

    JSONObject getFaceInfo(JSONObject jsonObject);

    String getSubOpenid(String authCode);

    JSONObject doMerchantInfoQuery(String mno);
}
