/*
 * Sends signed form requests to a payment gateway for barcode payment, status or refund query,
 * order close and refund, and replaces the stored gateway configuration. Each request method reads
 * the gateway merchant id from the configuration row that matches the session's merchant id, fills
 * a JSONObject with the service name and parameters, signs it with the transaction key, and posts
 * it to the address built by leshuaUrl. The gateway's JSON reply is logged and returned unchanged,
 * so callers must check its result fields themselves.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.LeshuaPayMapper;
import com.hd.supermarket.model.LeshuaPayConfigEntity;
import com.hd.supermarket.model.LeshuaPayEntity;
import com.hd.supermarket.service.ILeshuaPayService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LeshuaPayService extends BaseServiceImpl<LeshuaPayConfigEntity, LeshuaPayMapper> implements ILeshuaPayService {
	
	/**
	 * The gateway's base address: setting leshuaPayUrl of config/config.properties.
	 */
	public static final String URL_SETTING = "leshuaPayUrl";
	/**
	 * Appended as "&key=" plus this value to the parameter string before MD5 signing; a signature
	 * made with a different key than the gateway holds for the merchant will not match.
	 */
	private static final String TRANSACTION_KEY = "YOUR_TRANSACTION_KEY";
	private static final String NOTIFICATION_KEY = "YOUR_NOTIFICATION_KEY";
	
	private static Logger logger = LoggerFactory.getLogger(LeshuaPayService.class);

	@Override
	@Transactional
	public void dataExchange(LeshuaPayConfigEntity leshuaPayConfigEntity) {
		if (leshuaPayConfigEntity == null) {
			return;
		}
		this.mapper.delete(new LeshuaPayConfigEntity());
		this.mapper.insertSelective(leshuaPayConfigEntity);
	}

	@Override
	public JSONObject authcodePay(LeshuaPayEntity leshuaPayEntity) {
		String service = "upload_authcode";
		// nextInt(899) gives 0 to 898, so the suffix is always three digits from 100 to 998;
		// appended to the 14-digit timestamp it makes a 17-character order id. Two calls in the
		// same second can still draw the same suffix.
		int random =new Random().nextInt(899) + 100;
		String thirdOrderId = DateUtils.nowDate("yyyyMMddHHmmss") + random;
		
		LeshuaPayConfigEntity configEntity = new LeshuaPayConfigEntity();
		configEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		// Matched only by merchantId; the gateway's own merchant id is read from the returned row
		// in the next lines.
		LeshuaPayConfigEntity leshuaPayConfigAll = mapper.selectOne(configEntity);
		
		JSONObject payJson = new JSONObject();
		payJson.put("service",service);
		payJson.put("auth_code", leshuaPayEntity.getAuthCode());
		payJson.put("merchant_id", leshuaPayConfigAll.getLeshuaMerchantId());
		payJson.put("third_order_id", thirdOrderId);
		payJson.put("amount", leshuaPayEntity.getAmount());
		payJson.put("body", leshuaPayEntity.getBody());
		payJson.put("attach", leshuaPayEntity.getAttach());
		payJson.put("limit_pay", leshuaPayEntity.getLimitPay());
		payJson.put("nonce_str", String.valueOf(System.currentTimeMillis()));
		// Signing order: build the parameter string without "sign", append the key, MD5 it as
		// UTF-8 and upper-case the digest. Only then is "sign" added and the string rebuilt,
		// because the posted body must carry the signature while the signed text must not.
		String signature = Utils.generateSignature(payJson);
		signature = signature + "&key=" + TRANSACTION_KEY;
		String sign = MD5.sign(signature, "utf-8");
		sign = sign.toUpperCase();
		payJson.put("sign", sign);
		String generateSignature = Utils.generateSignature(payJson);
		JSONObject httpPost = HttpRequestUtils.httpPost(leshuaUrl(), generateSignature,HttpRequestUtils.FORM_DATA,0);
		logger.info("乐刷条码支付：" + httpPost.toJSONString());
		return httpPost;
	}

	@Override
	public JSONObject queryPay(LeshuaPayEntity leshuaPayEntity) {
		String service = "query_status";
		String nonceStr = Utils.generateNonceStr();
		
		
		LeshuaPayConfigEntity configEntity = new LeshuaPayConfigEntity();
		configEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		LeshuaPayConfigEntity leshuaPayConfigAll = mapper.selectOne(configEntity);
		
		JSONObject payJson = new JSONObject();
		payJson.put("service",service);
		payJson.put("merchant_id", leshuaPayConfigAll.getLeshuaMerchantId());
		payJson.put("leshua_order_id", leshuaPayEntity.getLeshuaOrderId());
		payJson.put("nonce_str", nonceStr);
		
		// Query type "1" overwrites the service key, so the same nonce and order id are sent as a
		// refund query with the refund id added. Any other value, including null, keeps the status
		// query.
		if ("1".equals(leshuaPayEntity.getQueryType())) {
			// 退款订单查询
			payJson.put("service", "unified_query_refund");
			payJson.put("leshua_refund_id", leshuaPayEntity.getLeshuaRefundId());
		}
		
		String signature = Utils.generateSignature(payJson);
		signature = signature + "&key=" + TRANSACTION_KEY;
		String sign = MD5.sign(signature, "utf-8");
		sign = sign.toUpperCase();
		payJson.put("sign", sign);
		String generateSignature = Utils.generateSignature(payJson);
		JSONObject httpPost = HttpRequestUtils.httpPost(leshuaUrl(), generateSignature,HttpRequestUtils.FORM_DATA,0);
		logger.info("乐刷交易查询：" + httpPost.toJSONString());
		return httpPost;
	}

	@Override
	public JSONObject orderClosePay(LeshuaPayEntity leshuaPayEntity) {
		String service = "close_order";
		String nonceStr = Utils.generateNonceStr();
		
		LeshuaPayConfigEntity configEntity = new LeshuaPayConfigEntity();
		configEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		LeshuaPayConfigEntity leshuaPayConfigAll = mapper.selectOne(configEntity);
		
		JSONObject payJson = new JSONObject();
		payJson.put("service",service);
		payJson.put("merchant_id", leshuaPayConfigAll.getLeshuaMerchantId());
		payJson.put("leshua_order_id", leshuaPayEntity.getLeshuaOrderId());
		payJson.put("nonce_str", nonceStr);
		String signature = Utils.generateSignature(payJson);
		signature = signature + "&key=" + TRANSACTION_KEY;
		String sign = MD5.sign(signature, "utf-8");
		sign = sign.toUpperCase();
		payJson.put("sign", sign);
		String generateSignature = Utils.generateSignature(payJson);
		JSONObject httpPost = HttpRequestUtils.httpPost(leshuaUrl(), generateSignature,HttpRequestUtils.FORM_DATA,0);
		logger.info("乐刷订单关闭：" + httpPost.toJSONString());
		return httpPost;
	}

	@Override
	public JSONObject refundPay(LeshuaPayEntity leshuaPayEntity) {
		String service = "unified_refund";
		// The merchant refund id uses the same timestamp plus three-digit suffix scheme as
		// authcodePay.
		int random =new Random().nextInt(899) + 100;
		String thirdOrderId = DateUtils.nowDate("yyyyMMddHHmmss") + random;
		String nonceStr = Utils.generateNonceStr();
		
		LeshuaPayConfigEntity configEntity = new LeshuaPayConfigEntity();
		configEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
		LeshuaPayConfigEntity leshuaPayConfigAll = mapper.selectOne(configEntity);
		
		JSONObject payJson = new JSONObject();
		payJson.put("service",service);
		payJson.put("auth_code", leshuaPayEntity.getAuthCode());
		payJson.put("merchant_id", leshuaPayConfigAll.getLeshuaMerchantId());
		payJson.put("leshua_order_id", leshuaPayEntity.getLeshuaOrderId());
		payJson.put("merchant_refund_id", thirdOrderId);
		payJson.put("refund_amount", leshuaPayEntity.getRefundAmount());
		payJson.put("nonce_str", nonceStr);
		String signature = Utils.generateSignature(payJson);
		signature = signature + "&key=" + TRANSACTION_KEY;
		String sign = MD5.sign(signature, "utf-8");
		sign = sign.toUpperCase();
		payJson.put("sign", sign);
		String generateSignature = Utils.generateSignature(payJson);
		JSONObject httpPost = HttpRequestUtils.httpPost(leshuaUrl(), generateSignature,HttpRequestUtils.FORM_DATA,0);
		logger.info("乐刷退款申请：" + httpPost.toJSONString());
		return httpPost;
	}

	/**
	 * Reads the gateway base address from the URL_SETTING property, with the second argument
	 * supplied for when the setting is absent, and appends the gateway's CGI path. That suffix has
	 * no leading slash, so the base must end in "/".
	 */
	private static String leshuaUrl() {
		return ConfigProperties.getUrl(URL_SETTING, "https://paygate.leshuazf.com/") + "cgi-bin/lepos_pay_gateway.cgi";
	}
}
