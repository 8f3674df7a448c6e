package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

/**
 * <p>Title: IBichengPayService.java</p>
 * <p>
 * Description:  碧橙支付接口
 */
public interface IBichengPayService {

    /**
     * 反扫支付
     *
     * @param tradeAmount 交易金额 可为0
     * @param authCode    付款码
     * @return 支付结果
     */
    JSONObject reverseScan(BigDecimal tradeAmount, String authCode);

    /**
     * 交易退款(碧橙订单号 原路退款)
     *
     * @param oldBichengNum 碧橙订单号
     * @param tradeAmount   交易金额 不可为0
     * @return 退款结果
     */
    JSONObject refund(String oldBichengNum, BigDecimal tradeAmount);

    /**
     * 交易退款(商户订单号 指定退款)
     *
     * @param oldOutTradeNo 商户订单号
     * @param refundNum     退款单号
     * @param tradeAmount   交易金额 不可为0
     * @return 退款结果
     */
    JSONObject refund(String oldOutTradeNo, String refundNum, BigDecimal tradeAmount);

    /**
     * 交易查询
     *
     * @param orderNum 订单号
     * @return 查询结果
     */
    JSONObject tradeQuery(String orderNum);

    /**
     * 退款查询
     *
     * @param outTradeNo 商户交易订单
     * @param refundNum  商户退款订单
     * @return 查询结果
     */
    JSONObject refundQuery(String outTradeNo, String refundNum);
}
