/*
 * Declares payment calls that take a LeshuaPayEntity and return a fastjson JSONObject. The
 * BaseService part and dataExchange work on LeshuaPayConfigEntity instead, so configuration
 * records and per-payment requests are separate types.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.LeshuaPayConfigEntity;
import com.hd.supermarket.model.LeshuaPayEntity;

public interface ILeshuaPayService extends BaseService<LeshuaPayConfigEntity> {
    void dataExchange(LeshuaPayConfigEntity leshuaPayConfigEntity);

    JSONObject authcodePay(LeshuaPayEntity leshuaPayEntity);

    JSONObject queryPay(LeshuaPayEntity leshuaPayEntity);

    JSONObject orderClosePay(LeshuaPayEntity leshuaPayEntity);

    JSONObject refundPay(LeshuaPayEntity leshuaPayEntity);
}
