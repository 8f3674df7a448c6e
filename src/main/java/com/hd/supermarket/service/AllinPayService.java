/*
 * Declares the shop-level payment gateway calls: scan-pay with a customer auth code, cancel and
 * refund of an earlier out-trade number, a status query, and the addterm and qryterm calls. Each
 * call answers with a ResponseDto.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.dto.ResponseDto;

public interface AllinPayService {
	/**
	 * 统一正扫
	 */
	ResponseDto unifiedScanPay(String shopId, String totalFee, String authCode, String outTradeNo);

	/**
	 * 统一撤销
	 */
	ResponseDto unifiedCancel(String shopId, String oldOutTradeNo, String outTradeNo, String orsSource);

	/**
	 * 统一退款
	 */
	ResponseDto unifiedRefund(String shopId, String oldOutTradeNo, String refundOutTradeNo, String refundFee, String orsSource);

	/**
	 * 统一支付结果查询
	 */
	ResponseDto unifiedQuery(String shopId, String outTradeNo);

	/**
	 * Unlike the unified calls, addterm and qryterm take the caller's own token and sign values.
	 * Only addterm also takes an outTradeNo.
	 */
	ResponseDto addterm(String shopId, String inscom, String subbranch, String token, String termno, String sign, String outTradeNo);

	ResponseDto qryterm(String shopId, String inscom, String token, String sign);
}
