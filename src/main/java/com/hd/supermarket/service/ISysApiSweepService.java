/*
 * Declares a barcode-payment flow built on SaobeiBarcodepay objects: pay, query, cancel and refund
 * each take one and return one. Face-info lookup and face payment take plain strings and answer
 * with a JSONObject. Exchanging and deleting SysApiSweep data complete the set.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.SaobeiBarcodepay;
import com.hd.supermarket.model.SysApiSweep;

public interface ISysApiSweepService extends BaseService<SysApiSweep> {

    SaobeiBarcodepay getBarcodepay(SaobeiBarcodepay saobeiBarcodepay);

    SaobeiBarcodepay getQuery(SaobeiBarcodepay saobeiBarcodepay);

    SaobeiBarcodepay getCancel(SaobeiBarcodepay saobeiBarcodepay);

    SaobeiBarcodepay getRefund(SaobeiBarcodepay saobeiBarcodepay);

    JSONObject getFaceInfo(String rawdata);

    JSONObject facePay(String authNo, String outTradeNo, String openid, String totalFee, String orderBody);

    void dataExchange(SysApiSweep sysApiSweep);

    void delete();
}
