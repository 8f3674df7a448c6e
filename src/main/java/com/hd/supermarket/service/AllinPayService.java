package com.hd.supermarket.service;

import com.hd.supermarket.model.dto.ResponseDto;

/**
 * Every call here returns the same ResponseDto type. The two terminal calls at the end take the
 * cusid, appid and RSA private key as arguments; the unified calls read them from the stored config.
 */
public interface AllinPayService {
	/**
	 * 统一正扫
	 */
	ResponseDto unifiedScanPay(String orderNo, String amount, String authCode, String notifyUrl);

	/**
	 * 统一撤销
	 */
	ResponseDto unifiedCancel(String cancelOrderNo, String originalOrderAmount, String originalOrderNo, String originalTransactionId);

	/**
	 * 统一退款
	 */
	ResponseDto unifiedRefund(String refundOrderNo, String refundAmount, String originalOrderNo, String originalTransactionId, String notifyUrl);

	/**
	 * 统一支付结果查询
	 */
	ResponseDto unifiedQuery(String reqsn, String trxid);

	ResponseDto addterm(String cusid, String appid, String termno, String rsaPrivateKey, String operation, String termstate, String termaddress);

	/**
	 * Uses the same credentials as addterm, but takes no operation, termstate or termaddress.
	 */
	ResponseDto qryterm(String cusid, String appid, String termno, String rsaPrivateKey);
}
