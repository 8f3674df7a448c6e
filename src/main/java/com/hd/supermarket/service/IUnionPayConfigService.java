package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.UnionPayConfigEntity;

public interface IUnionPayConfigService extends BaseService<UnionPayConfigEntity> {
    void dataExchange(UnionPayConfigEntity unionPayConfigEntity);

    JSONObject scanPay(Integer payType, String outTradeNo);

    JSONObject queryPay(String outTradeNo);

    JSONObject closePay(String outTradeNo, Integer payType);

    /**
     * The refund amount is an Integer, so it cannot carry fractional values.
     */
    JSONObject refundPay(String outTradeNo, Integer payType, Integer refundAmount);

    JSONObject refundQuery(String outTradeNo, String refundOrderNum);
}
