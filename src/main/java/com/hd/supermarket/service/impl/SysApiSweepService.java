/*
 * Sends barcode payment, query, refund, cancel, face-payment and openid requests to a payment
 * gateway. Each request uses the credentials (merchant number, terminal id, access token) stored
 * in a local table, whose rows dataExchange replaces and delete clears. Each request method first
 * loads the row for the current session's shop, then builds a JSON body and signs it: an MD5
 * key_sign over a parameter string that ends with "&access_token=" plus the token. It posts the
 * body through tojson or HttpRequestUtils.httpPost to an address built from prePayUrl and returns
 * the parsed reply. Failures come back inside the returned object (return code "02", or "-99" in
 * getQuery) rather than as exceptions; getSubOpenid returns an empty string instead.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.SysApiSweepMapper;
import com.hd.supermarket.model.SaobeiBarcodepay;
import com.hd.supermarket.model.SysApiSweep;
import com.hd.supermarket.service.ISysApiSweepService;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HardwareUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 扫呗支付配置信息
 *
 */
@Service
public class SysApiSweepService extends BaseServiceImpl<SysApiSweep, SysApiSweepMapper> implements ISysApiSweepService {

	/**
	 * The gateway's base address: setting sweepPayUrl of config/config.properties.
	 */
	public static final String URL_SETTING = "sweepPayUrl";
	private static String inst_no = "INST_NO_PLACEHOLDER";
	private static String test_prePay_url = "http://test.lcsw.cn:8024/lcsw";
	private static String test_access_token = "ACCESS_TOKEN_PLACEHOLDER";
	/**
	 * Shared by tojson and the face-payment methods to log each request body and raw reply.
	 */
	private static Logger logger = LoggerFactory.getLogger(SysApiSweepService.class);
	/**
	 * Same value that getQuery writes as the return code when its request throws.
	 */
	public static final String CUSTOM_REQUEST_CODE_ERROR = "-99";
	
	/**
	 * Runs in one transaction, so the delete and the insert commit together; with Spring's default
	 * rules an unchecked failure in the insert rolls the delete back and the old rows survive. A
	 * null argument leaves the table untouched.
	 */
	@Override
	@Transactional
    public void dataExchange(SysApiSweep sysApiSweep)
    {
        if(sysApiSweep != null){
            //先删除表中所有旧数据
        	mapper.delete(new SysApiSweep());
        	//将客户端传入的数据在本地重新插入
        	mapper.insertSelective(sysApiSweep);
        }
    }

	/**
	 * Loads the current shop's config, then stamps the caller's barcodepay with version "100",
	 * service "010", pay type "000", the terminal time and a fresh trace. The caller keeps those
	 * values, so they can be reused for a later query or cancel. On success the returned object is
	 * whatever the gateway reply parses into; otherwise it is a new object with code "02".
	 */
	@Override
	public SaobeiBarcodepay getBarcodepay(SaobeiBarcodepay barcodepay) {
		SysApiSweep sysApiSweep = new SysApiSweep();
		// Requires a current session with a shop id; this line runs outside the try, so a failure
		// here reaches the caller instead of becoming a "02" reply.
		sysApiSweep.setShopId(Session.currentSession().getShopId().intValue());
		sysApiSweep = mapper.selectOne(sysApiSweep);
		
		SaobeiBarcodepay barcodepayre = new SaobeiBarcodepay();
		// With no row for this shop, the user also gets a dialog and no request is sent.
		if(sysApiSweep == null){
			barcodepayre.setReturnCode("02");
			barcodepayre.setReturnMsg(MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			MessageDialog.show(MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			return barcodepayre;
		}
		
		String token = sysApiSweep.getAccessToken();
		String merchant_no = sysApiSweep.getMerchantNo();
		String terminal_id = sysApiSweep.getTerminalId();
		// The configured base must not already end in "/lcsw": prePayUrl only strips trailing
		// slashes, so a base of "x/" becomes "x/lcsw/pay/100/barcodepay".
		String barcodepay_url = prePayUrl() + "/lcsw"+"/pay/100/barcodepay";
		String time =  DateUtils.nowDate("yyyyMMddHHmmss");
		Random random = new Random();  
		// nextInt(899) yields 0 to 898, so code is always three digits, 100 to 998. Appended to
		// the 14-digit timestamp it gives a 17-character terminal_trace; two requests in the same
		// second can repeat a trace only if they draw the same code.
		Integer code = random.nextInt(899)+100;  
		String terminal_trace = time + code;
		barcodepay.setPayVer("100");
		barcodepay.setServiceId("010");
		barcodepay.setPayType("000");
		barcodepay.setTerminalTime(time);
		barcodepay.setTerminalTrace(terminal_trace);
		try {
				
				//加签
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("pay_ver", barcodepay.getPayVer());
				jsonParam.put("pay_type", barcodepay.getPayType());
				jsonParam.put("service_id", barcodepay.getServiceId());
				jsonParam.put("merchant_no", merchant_no);
				jsonParam.put("terminal_id", terminal_id);
				jsonParam.put("terminal_trace", barcodepay.getTerminalTrace());
				jsonParam.put("terminal_time", barcodepay.getTerminalTime());
				
				jsonParam.put("total_fee", barcodepay.getTotalFee());
				jsonParam.put("auth_no", barcodepay.getAuthNo());
				// terminal_ip goes into the body but is not part of signString below, so it is not
				// covered by key_sign.
				jsonParam.put("terminal_ip", HardwareUtils.IPV4);
				
				// The order here is fixed: the fields in this order, auth_no before total_fee,
				// then the access token last. The token is sent only through the signature and
				// never appears in the body. A null field is concatenated as the text "null".
				String signString = "pay_ver=" + barcodepay.getPayVer() + "&pay_type=" + barcodepay.getPayType() + "&service_id=" + barcodepay.getServiceId() +
				"&merchant_no=" +merchant_no + "&terminal_id="+terminal_id + "&terminal_trace="+barcodepay.getTerminalTrace() + 
				"&terminal_time="+barcodepay.getTerminalTime() + "&auth_no="+barcodepay.getAuthNo() + "&total_fee="+barcodepay.getTotalFee()+
				"&access_token=" + token;
				String sign;
				
					sign = MD5.sign(signString, "utf-8");
				
				jsonParam.put("key_sign", sign);
	            // Despite the name, xmlText holds the raw reply text, which is parsed as JSON into
	            // the result.
	            String xmlText = tojson(barcodepay_url, jsonParam.toJSONString());
	            
	            barcodepayre = JSON.parseObject(xmlText, SaobeiBarcodepay.class);
		}catch (Exception e) {
			barcodepayre.setReturnCode("02");
			if (e instanceof IOException) {
				barcodepayre.setReturnMsg("网络连接异常，请检查网络服务");
            }
            else {
            	barcodepayre.setReturnMsg("异常错误:" + e.getMessage());
            }
		}
		return barcodepayre;
	}

	/**
	 * Looks up an earlier payment by out_trade_no using service "020". The pay type is not set
	 * here, so whatever the caller's object already holds is both sent and signed. Error handling
	 * matches getBarcodepay, except the catch uses code "-99".
	 */
	@Override
	public SaobeiBarcodepay getQuery(SaobeiBarcodepay barcodepay) {
		SysApiSweep sysApiSweep = new SysApiSweep();
		sysApiSweep.setShopId(Session.currentSession().getShopId().intValue());
		sysApiSweep = mapper.selectOne(sysApiSweep);
		SaobeiBarcodepay barcodepayre = new SaobeiBarcodepay();
		if(sysApiSweep == null){
			barcodepayre.setReturnCode("02");
			barcodepayre.setReturnMsg(MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			MessageDialog.show(MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			return barcodepayre;
		}
				
		
		String token = sysApiSweep.getAccessToken();
		String merchant_no = sysApiSweep.getMerchantNo();
		String terminal_id = sysApiSweep.getTerminalId();
		String query_url = prePayUrl() + "/lcsw"+"/pay/100/query";
		
		String time =  DateUtils.nowDate("yyyyMMddHHmmss");
		Random random = new Random();  
		Integer code = random.nextInt(899)+100;  
		// Same three-digit suffix scheme as in getBarcodepay, giving a new trace for every query
		// even when the same payment is polled repeatedly.
		String terminal_trace = time + code;
		barcodepay.setPayVer("100");
		barcodepay.setServiceId("020");
		barcodepay.setTerminalTime(time);
		barcodepay.setTerminalTrace(terminal_trace);
		try {
				
				//加签
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("pay_ver", barcodepay.getPayVer());
				jsonParam.put("pay_type", barcodepay.getPayType());
				jsonParam.put("service_id", barcodepay.getServiceId());
				jsonParam.put("merchant_no", merchant_no);
				jsonParam.put("terminal_id", terminal_id);
				jsonParam.put("terminal_trace", barcodepay.getTerminalTrace());
				jsonParam.put("terminal_time", barcodepay.getTerminalTime());
				jsonParam.put("out_trade_no", barcodepay.getOutTradeNo());
				
				// Signed order: pay_ver, pay_type, service_id, merchant_no, terminal_id,
				// terminal_trace, terminal_time, out_trade_no, then access_token.
				String signString = "pay_ver=" + barcodepay.getPayVer() + "&pay_type=" + barcodepay.getPayType() + "&service_id=" + barcodepay.getServiceId() +
				"&merchant_no=" +merchant_no + "&terminal_id="+terminal_id + "&terminal_trace="+barcodepay.getTerminalTrace() + 
				"&terminal_time="+barcodepay.getTerminalTime() + "&out_trade_no="+barcodepay.getOutTradeNo()+
				"&access_token=" + token;
				
	            String sign = MD5.sign(signString, "utf-8");
				jsonParam.put("key_sign", sign);
				
	            String xmlText = tojson(query_url, jsonParam.toJSONString());
	            barcodepayre = JSON.parseObject(xmlText, SaobeiBarcodepay.class);
		}catch (Exception e) {
			// Unlike the other request methods, a thrown exception here yields "-99" rather than
			// "02".
			barcodepayre.setReturnCode("-99");
			if (e instanceof IOException) {
				barcodepayre.setReturnMsg("网络连接异常，请检查网络服务");
            }
            else {
            	barcodepayre.setReturnMsg("异常错误:" + e.getMessage());
            }
		}
		return barcodepayre;
	}

	/**
	 * Requests a refund of refund_fee against out_trade_no with service "030". The caller supplies
	 * pay_type, refund_fee and out_trade_no on the passed object. The config fields are read in
	 * the else branch, and the method returns early with "02" and a dialog when the shop has no
	 * row.
	 */
	@Override
	public SaobeiBarcodepay getRefund(SaobeiBarcodepay barcodepay) {
		SysApiSweep sysApiSweep = new SysApiSweep();
		sysApiSweep.setShopId(Session.currentSession().getShopId().intValue());
		sysApiSweep = mapper.selectOne(sysApiSweep);
		
		String token = null;
		String merchant_no = null;
		String terminal_id = null;
		SaobeiBarcodepay barcodepayre = new SaobeiBarcodepay();
		if(sysApiSweep == null){
			barcodepayre.setReturnCode("02");
			barcodepayre.setReturnMsg(MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			MessageDialog.show(MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			return barcodepayre;
		}else{
			
			merchant_no = sysApiSweep.getMerchantNo();	
			terminal_id = sysApiSweep.getTerminalId();
			token = sysApiSweep.getAccessToken();
		}
		
		String refund_url = prePayUrl() + "/lcsw"+"/pay/100/refund";
		// Formats the time directly instead of through DateUtils, using the same yyyyMMddHHmmss
		// pattern, so the trace still has a 14-digit time prefix.
		String time =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		Random random = new Random();  
		Integer code = random.nextInt(899)+100;
		String terminal_trace = time + code;
		barcodepay.setPayVer("100");
		barcodepay.setServiceId("030");
		barcodepay.setTerminalTime(time);
		barcodepay.setTerminalTrace(terminal_trace);
		try {
				//加签
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("pay_ver", barcodepay.getPayVer());
				jsonParam.put("pay_type", barcodepay.getPayType());
				jsonParam.put("service_id", barcodepay.getServiceId());
				jsonParam.put("merchant_no", merchant_no);
				jsonParam.put("terminal_id", terminal_id);
				jsonParam.put("terminal_trace", barcodepay.getTerminalTrace());
				jsonParam.put("terminal_time", barcodepay.getTerminalTime());
				jsonParam.put("refund_fee", barcodepay.getRefundFee());
				jsonParam.put("out_trade_no", barcodepay.getOutTradeNo());
				// refund_fee precedes out_trade_no in the signed string, the same order in which
				// they are added to the body.
				String signString = "pay_ver=" + barcodepay.getPayVer() + "&pay_type=" + barcodepay.getPayType() + "&service_id=" + barcodepay.getServiceId() +
				"&merchant_no=" +merchant_no + "&terminal_id="+terminal_id + "&terminal_trace="+barcodepay.getTerminalTrace() + 
				"&terminal_time="+barcodepay.getTerminalTime() + "&refund_fee="+barcodepay.getRefundFee()+ "&out_trade_no="+barcodepay.getOutTradeNo()+
				"&access_token=" + token;
	            String sign = MD5.sign(signString, "utf-8");
				jsonParam.put("key_sign", sign);
	            String xmlText = tojson(refund_url, jsonParam.toJSONString());
	            barcodepayre = JSON.parseObject(xmlText, SaobeiBarcodepay.class);
	            
		}catch (Exception e) {
			barcodepayre.setReturnCode("02");
			if (e instanceof IOException) {
				barcodepayre.setReturnMsg("网络连接异常，请检查网络服务");
            }
            else {
            	barcodepayre.setReturnMsg("异常错误:" + e.getMessage());
            }
		}
		return barcodepayre;
	}

	/**
	 * Cancels a transaction with service "040", sending the caller's out_trade_no and pay_type. It
	 * writes version, service, time and trace onto the passed object, as the other barcode methods
	 * do.
	 */
	@Override
	public SaobeiBarcodepay getCancel(SaobeiBarcodepay barcodepay) {
		SysApiSweep sysApiSweep = new SysApiSweep();
		sysApiSweep.setShopId(Session.currentSession().getShopId().intValue());
		sysApiSweep = mapper.selectOne(sysApiSweep);
		SaobeiBarcodepay barcodepayre = new SaobeiBarcodepay();
		if(sysApiSweep == null){
			barcodepayre.setReturnCode("02");
			barcodepayre.setReturnMsg(MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			MessageDialog.show(MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			return barcodepayre;
		}
				
		
		String token = sysApiSweep.getAccessToken();
		String merchant_no = sysApiSweep.getMerchantNo();
		String terminal_id = sysApiSweep.getTerminalId();
		String cancel_url = prePayUrl() + "/lcsw"+"/pay/100/cancel";
		String time =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		Random random = new Random();  
		Integer code = random.nextInt(899)+100;  
		String terminal_trace = time + code;
		barcodepay.setPayVer("100");
		barcodepay.setServiceId("040");
		barcodepay.setTerminalTime(time);
		barcodepay.setTerminalTrace(terminal_trace);
		try {
				
				//加签
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("pay_ver", barcodepay.getPayVer());
				jsonParam.put("pay_type", barcodepay.getPayType());
				jsonParam.put("service_id", barcodepay.getServiceId());
				jsonParam.put("merchant_no", merchant_no);
				jsonParam.put("terminal_id", terminal_id);
				jsonParam.put("terminal_trace", barcodepay.getTerminalTrace());
				jsonParam.put("terminal_time", barcodepay.getTerminalTime());
				
				jsonParam.put("out_trade_no", barcodepay.getOutTradeNo());
				
				// The signed string stops at terminal_time before the token, so out_trade_no is
				// sent in the body but is not one of the signed fields here.
				String signString = "pay_ver=" + barcodepay.getPayVer() + "&pay_type=" + barcodepay.getPayType() + "&service_id=" + barcodepay.getServiceId() +
				"&merchant_no=" +merchant_no + "&terminal_id="+terminal_id + "&terminal_trace="+barcodepay.getTerminalTrace() + 
				"&terminal_time="+barcodepay.getTerminalTime()  +
				"&access_token=" + token;
				String sign;
				sign = MD5.sign(signString, "utf-8");
				jsonParam.put("key_sign", sign);
                System.out.println(cancel_url+"");
	            String xmlText = tojson(cancel_url, jsonParam.toJSONString());
	            barcodepayre = JSON.parseObject(xmlText, SaobeiBarcodepay.class);
		}catch (Exception e) {
			barcodepayre.setReturnCode("02");
			if (e instanceof IOException) {
				barcodepayre.setReturnMsg("网络连接异常，请检查网络服务");
            }
            else {
            	barcodepayre.setReturnMsg("异常错误:" + e.getMessage());
            }
		}
		return barcodepayre;
	}

	/**
	 * Exchanges rawdata for face-payment credentials using version "120" and pay type "010". The
	 * gateway's JSON reply is returned unchanged. A missing config row or a failure gives a JSON
	 * object with return_code "02"; unlike the barcode methods, no dialog is shown.
	 */
	@Override
	public JSONObject getFaceInfo(String rawdata) {
		JSONObject jsonObject = new JSONObject();
		SysApiSweep sysApiSweep = new SysApiSweep();
		sysApiSweep.setShopId(Session.currentSession().getShopId().intValue());
		sysApiSweep = mapper.selectOne(sysApiSweep);
		if(sysApiSweep == null){
			jsonObject.put("return_code","02");
			jsonObject.put("return_msg",MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			return jsonObject;
		}

		String merchantNo = sysApiSweep.getMerchantNo();
		String terminalId = sysApiSweep.getTerminalId();
		String token = sysApiSweep.getAccessToken();
		try {
			String url = prePayUrl() + "/lcsw"+"/pay/110/faceinfo";
			String time =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
			// Here the trace is a generated UUID under the key trace_no, not the
			// timestamp-plus-three-digits scheme used for barcode requests.
			String uuid = Utils.generateUUID();
			JSONObject sendJson = new JSONObject();
			sendJson.put("pay_ver", "120");
			sendJson.put("pay_type", "010");
			sendJson.put("merchant_no",merchantNo);
			sendJson.put("terminal_no",terminalId);
			sendJson.put("rawdata", rawdata);
			sendJson.put("trace_no", uuid);
			sendJson.put("terminal_time", time);
			// The string Utils.generateSignature builds from the fields added so far is extended
			// with the access token, then MD5-hashed. Any field put after this point is therefore
			// left out of key_sign.
			String sign = Utils.generateSignature(sendJson);
			String ssign = sign+"&access_token="+token;
			sign = MD5.sign(ssign,"utf-8");
			sendJson.put("key_sign", sign);
					logger.info("自助收银SDK调用凭证获取参数:"+sendJson);
			JSONObject httpPost = HttpRequestUtils.httpPost(url, sendJson);
			logger.info("自助收银SDK调用凭证获取返回:"+httpPost.toJSONString());
			return httpPost;
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject.put("return_code","02");
			if(e instanceof IOException){
				jsonObject.put("return_msg","网络连接异常，请检查网络服务");
			}else{
				// Non-network failures report only the raw exception message, without the prefix
				// the barcode methods add.
				jsonObject.put("return_msg",e.getMessage());
			}

		}
		return jsonObject;
	}

	/**
	 * Charges a face-payment authorization (service "016"), using authNo as the authorization
	 * code. outTradeNo, openid and orderBody are sent only when Utils.isNotEmpty accepts them, so
	 * an empty value leaves that key out of both the body and the signature. totalFee is always
	 * sent.
	 */
	@Override
	public JSONObject facePay(String authNo ,String outTradeNo,String openid,String totalFee,String orderBody) {
		JSONObject jsonObject = new JSONObject();
		SysApiSweep sysApiSweep = new SysApiSweep();
		sysApiSweep.setShopId(Session.currentSession().getShopId().intValue());
		sysApiSweep = mapper.selectOne(sysApiSweep);
		if(sysApiSweep == null){
			jsonObject.put("return_code","02");
			jsonObject.put("return_msg",MessageConstant.MSG_PAY_NOT_SWEEP_CONFIGURED);
			return jsonObject;
		}

		String merchantNo = sysApiSweep.getMerchantNo();
		String terminalId = sysApiSweep.getTerminalId();
		String token = sysApiSweep.getAccessToken();
		try {
			String url = prePayUrl() + "/lcsw"+"/pay/110/facepay";
			String time =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
			String uuid = Utils.generateUUID();
			JSONObject sendJson = new JSONObject();
			sendJson.put("pay_ver", "120");
			sendJson.put("pay_type", "010");
			sendJson.put("service_id", "016");
			sendJson.put("merchant_no",merchantNo);
			sendJson.put("terminal_id",terminalId);
			sendJson.put("terminal_trace", uuid);
			sendJson.put("terminal_time", time);
			sendJson.put("auth_no",authNo);	//前端传入授权码
			if(Utils.isNotEmpty(outTradeNo)){
				sendJson.put("out_trade_no",outTradeNo);
			}
			if(Utils.isNotEmpty(openid)){
				sendJson.put("open_id",openid);
			}
			sendJson.put("total_fee",totalFee);
			if(Utils.isNotEmpty(orderBody)){
				sendJson.put("order_body",orderBody);
			}
			// attach carries a JSON string such as {"a":"<authNo>"}, so the authorization code
			// appears both as auth_no and inside attach, and both are signed.
			JSONObject attach = new JSONObject();
			attach.put("a",authNo);
			sendJson.put("attach", attach.toJSONString());
			String sign = Utils.generateSignature(sendJson);
			String ssign = sign+"&access_token="+token;
			sign = MD5.sign(ssign,"utf-8");
			sendJson.put("key_sign", sign);
			// Added after the signature is computed, so terminal_ip is sent but not signed.
			sendJson.put("terminal_ip", HardwareUtils.IPV4);
			logger.info("自助收银支付参数："+sendJson.toJSONString());
			// jsonObject is replaced only when httpPost returns; if it throws, the catch writes
			// the error fields onto the original empty object.
			jsonObject = HttpRequestUtils.httpPost(url, sendJson);
			logger.info("自助收银支付返回:"+jsonObject);
			return jsonObject;
		}catch (Exception e){
			e.printStackTrace();
			jsonObject.put("return_code","02");
			if(e instanceof IOException){
				jsonObject.put("return_msg","网络连接异常，请检查网络服务");
			}else{
				jsonObject.put("return_msg",e.getMessage());
			}
		}
		return jsonObject;
	}

	/**
	 * Converts an authorization code into a sub_openid with version "201", service "080". It
	 * returns "" when the shop has no config, when either return_code or result_code is not "01",
	 * or when the request or parsing throws. If the reply omits sub_openid, getString returns null
	 * rather than "".
	 */
	public String getSubOpenid(String authCode){
		SysApiSweep sysApiSweep = new SysApiSweep();
		sysApiSweep.setShopId(Session.currentSession().getShopId().intValue());
		sysApiSweep = mapper.selectOne(sysApiSweep);
		if(sysApiSweep == null){
			return "";
		}
		String url = prePayUrl() + "/lcsw"+"/pay/open/authcodetoopenid";
		String time =  DateUtils.nowDate("yyyyMMddHHmmss");
		Random random = new Random();
		Integer code = random.nextInt(899)+100;
		String terminal_trace = time + code;

		String merchantNo = sysApiSweep.getMerchantNo();
		String terminalId = sysApiSweep.getTerminalId();
		String token = sysApiSweep.getAccessToken();
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("pay_ver","201");
		jsonParam.put("pay_type","010");
		jsonParam.put("service_id","080");
		jsonParam.put("merchant_no",merchantNo);
		jsonParam.put("terminal_id",terminalId);
		jsonParam.put("terminal_trace",terminal_trace);
		jsonParam.put("terminal_time",time);
		jsonParam.put("auth_no",authCode);
		// Signing happens before the try, so a failure while building or signing propagates to the
		// caller instead of producing "".
		String signatureSort = Utils.generateSignature(jsonParam);
		String signatureAccess = signatureSort.concat("&access_token=").concat(token);
		String sign = MD5.sign(signatureAccess,"utf-8");
		jsonParam.put("key_sign",sign);
		try{
			String xmlText = tojson(url, jsonParam.toJSONString());
			JSONObject object = JSON.parseObject(xmlText);
			String returnCode = object.getString("return_code");
			String resultCode = object.getString("result_code");
			// Both codes must equal "01"; for example return_code "01" with result_code "02" still
			// yields "".
			if(!"01".equals(returnCode) || !"01".equals(resultCode)){
				return  "";
			}
			return object.getString("sub_openid");
		}catch (Exception e){
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reads the sweepPayUrl setting, falling back to a built-in default. It trims whitespace and
	 * removes every trailing slash, so "base//" becomes "base" and the callers' "/lcsw/..." suffix
	 * is joined with exactly one slash.
	 */
	private static String prePayUrl() {
		return ConfigProperties.getString(URL_SETTING, "https://pay.lcsw.cn").trim().replaceAll("/+$", "");
	}

	/**
	 * Posts jsonParam as a UTF-8 application/json body to gateway and returns the reply body as
	 * one string. Lines are concatenated with their line breaks dropped, and "" is returned when
	 * the reply has no entity. IO and HTTP errors are thrown to the caller, which turns them into
	 * a failure result.
	 */
	public static String tojson(String gateway,String jsonParam) throws Exception{
        String xmlText = "";

        // A new client per call; both it and the response are closed in the finally blocks, even
        // when execute or reading fails.
        CloseableHttpClient httpclient = HttpClients.custom().build();
        try {
        	// Waits at most 1 s for a pooled connection, 5 s to connect and 5 s between reads, so
        	// one hung request blocks the calling thread for about that long before an IOException
        	// is raised.
        	RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectionRequestTimeout(1000)
                    .setConnectTimeout(5000)
                    .setSocketTimeout(5000)
                    .build();
        	logger.info("扫呗参数："+jsonParam);
            HttpPost httpPost = new HttpPost(gateway);
            httpPost.addHeader("charset", "UTF-8");
            StringEntity stentity = new StringEntity(jsonParam, "utf-8");
            stentity.setContentEncoding("UTF-8");
            stentity.setContentType("application/json");
            httpPost.setEntity(stentity);
            httpPost.setConfig(requestConfig);
            CloseableHttpResponse response = httpclient.execute(httpPost);
            try {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(entity.getContent(), "UTF-8"));
                    String text;
                    while ((text = bufferedReader.readLine()) != null) {
                        xmlText += text;
                    }
                }
                // Drains any remaining content so the response can be released before it is
                // closed.
                EntityUtils.consume(entity);
                logger.info("扫呗返回："+xmlText);
            } finally {
                response.close();
            }
        } finally {
            httpclient.close();
        }
        return xmlText;
	}
	

	/**
	 * Removes every row, the same step dataExchange runs before inserting, but without inserting
	 * or a surrounding transaction; afterwards every request method takes its "not configured"
	 * path.
	 */
	@Override
	public void delete(){
		mapper.delete(new SysApiSweep());
	}
}
