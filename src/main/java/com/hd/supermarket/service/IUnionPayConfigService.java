/*
 * Declares scan payment, query, close, refund and refund query, each answered as a JSONObject,
 * plus dataExchange of the UnionPayConfigEntity. Amounts and flags are Integer, not BigDecimal.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.UnionPayConfigEntity;

public interface IUnionPayConfigService extends BaseService<UnionPayConfigEntity> {
    void dataExchange(UnionPayConfigEntity unionPayConfigEntity);

    JSONObject scanPay(Integer amount, String barcode);

    JSONObject queryPay(String outTradeNo);

    JSONObject closePay(String outTradeNo, Integer payType);

    JSONObject refundPay(String orderNum, Integer refundamount, Integer allamountflag);

    JSONObject refundQuery(String outTradeNo, String refundOrderNum);
}
