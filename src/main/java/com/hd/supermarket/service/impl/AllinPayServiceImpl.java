/*
 * Calls a payment gateway's HTTP API for scan payment, cancellation, refund, query, and terminal
 * registration or lookup. Each public method builds a parameter map, copies it into a TreeMap so
 * the keys are in ascending order, and turns that into a sign string with
 * RSASignature.getOrderContent. It signs the string with an RSA private key, Base64-encodes the
 * signature and adds it as sign before handing the map to post. Payment calls take merchant IDs
 * and the key from ConfigProperties.getAllinPayConfig, while the terminal calls use the IDs and
 * key passed in. Failures come back as a ResponseDto error rather than an exception.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.AllinPayConfigEntity;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.service.AllinPayService;
import com.hd.supermarket.util.RSASignature;
import com.hd.supermarket.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AllinPayServiceImpl implements AllinPayService {

    //接口基础地址: config/config.properties 的 allinPayUrl
    public static final String URL_SETTING = "allinPayUrl";
    //签名类型
    private static final String SIGN_TYPE = "RSA";
    private static Logger logger = LoggerFactory.getLogger(AllinPayServiceImpl.class);

    private static String baseUrl() {
        return ConfigProperties.getUrl(URL_SETTING, "https://vsp.allinpay.com/");
    }

    private AllinPayConfigEntity getConfig(){
        return ConfigProperties.getAllinPayConfig();
    }

   /**
    * Sends params as a multipart form POST and wraps the raw response text. An HTTP 2xx status
    * gives ResponseDto.success with the body, and any other status gives an error naming the code.
    * I/O failures propagate as IOException, which each caller turns into an error response.
    */
   private ResponseDto post( Map<String, Object> params, String url) throws IOException {
        //创建请求
        MultipartBody.Builder setType = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //添加表单参数
        if (!Objects.isNull(params)) {
            Set<String> keySet = params.keySet();
            for (String s : keySet) {
                // Every value is sent through String.valueOf, so a nested JSONObject such as
                // terminfo goes out as its JSON text.
                setType.addFormDataPart(s, String.valueOf(params.get(s)));
            }
        }

        //创建请求RequestBody
        MultipartBody body = setType.build();
        // 创建请求
       logger.info("url:" + url);
       Request request = new Request.Builder().url(url).post(body).build();
        // A new OkHttpClient with default settings is built for each request.
        OkHttpClient client = new OkHttpClient();

        // 获取返回数据
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so that failed responses are still logged;
            // try-with-resources closes the response either way.
            String bodyString = response.body().string();
            logger.info("post return" + bodyString);
            if (response.isSuccessful()) {
                return ResponseDto.success(bodyString);
            }
            return ResponseDto.error("请求失败，状态码：" + response.code());
        }
    }

    /**
     * Charges the customer's payment code (authCode) for amount under the merchant order number
     * orderNo, using the session shop's name as the order description.
     */
    @Override
    public ResponseDto unifiedScanPay(String orderNo, String amount,String authCode , String notifyUrl) {
        try {
            AllinPayConfigEntity config = getConfig();
            String url = baseUrl() + "apiweb/unitorder/scanqrpay";
            Map<String,Object> params = new HashMap<>();
            params.put("cusid",config.getCusId());
            params.put("appid",config.getAppId());
            params.put("version","11");
            params.put("randomstr",Utils.generateUUID());
            params.put("trxamt",amount);
            params.put("reqsn",orderNo);
            params.put("body", Session.currentSession().getShopEntity().getName());
            params.put("remark","商品订单");
            params.put("authcode",authCode);
            params.put("signtype",SIGN_TYPE);
            // Terminal details go in as one nested JSON object, so they are signed and sent as a
            // single field rather than as separate keys.
            JSONObject terminfo = new JSONObject();
            terminfo.put("termno",config.getTermno());
            terminfo.put("devicetype","11");
            terminfo.put("longitude",config.getLongitude());
            terminfo.put("latitude",config.getLatitude());
            params.put("terminfo",terminfo);
            // Signing uses the sorted copy, and sign is added to the original map afterwards, so
            // the signature never covers itself. A parameter added after this point would be sent
            // but not signed.
            Map<String, Object> sortedParams = new TreeMap<>(params);
            String signContent = RSASignature.getOrderContent(sortedParams);
            String sign = RSASignature.encryptBASE64(RSASignature.sign(signContent, config.getRsaPrivateKey()));
            params.put("sign",sign);
            logger.info("unifiedScanPay params" + JSONObject.toJSONString(params));
            return post(params,url);
        } catch (Exception e) {
            // Exceptions from the config lookup, the session, signing or the HTTP call all end
            // here, and their message becomes part of the returned error.
            e.printStackTrace();
            return ResponseDto.error("请求异常：" + e.getMessage());
        }
    }

    /**
     * Cancels an earlier transaction under a new request number. The original can be identified by
     * its order number, its transaction ID or both, and blank identifiers are left out of the
     * request and hence out of the signature.
     */
    @Override
    public ResponseDto unifiedCancel( String cancelOrderNo, String originalOrderAmount, String originalOrderNo, String originalTransactionId) {
        try {
            AllinPayConfigEntity config = getConfig();
            String url = baseUrl() + "apiweb/tranx/cancel";
            Map<String,Object> params = new HashMap<>();
            params.put("cusid", config.getCusId());
            params.put("appid", config.getAppId());
            params.put("version", "11");
            //撤销订单号
            params.put("reqsn", cancelOrderNo);
            //交易金额
            params.put("trxamt", originalOrderAmount);
            if (Utils.isNotEmpty(originalOrderNo)) {
                params.put("oldreqsn", originalOrderNo);
            }
            if (Utils.isNotEmpty(originalTransactionId)) {
                params.put("oldtrxid", originalTransactionId);
            }
            //随机字符串
            params.put("randomstr", Utils.generateUUID());
            params.put("signtype",SIGN_TYPE);
            Map<String, Object> sortedParams = new TreeMap<>(params);
            String signContent = RSASignature.getOrderContent(sortedParams);
            String sign = RSASignature.encryptBASE64(RSASignature.sign(signContent, config.getRsaPrivateKey()));
            params.put("sign", sign);
            logger.info("unifiedCancel params" + JSONObject.toJSONString(params));
            return post(params, url);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseDto.error("请求异常：" + e.getMessage());
        }
    }

    /**
     * Refunds refundAmount against the original order and transaction. Both original identifiers
     * and the notification URL are always sent, and benefitdetail is sent as an empty string.
     */
    @Override
    public  ResponseDto unifiedRefund(String refundOrderNo,String refundAmount,String originalOrderNo,String originalTransactionId,String notifyUrl){
        try {
            AllinPayConfigEntity config = getConfig();
            String url = baseUrl() + "apiweb/tranx/refund";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cusid", config.getCusId());
            params.put("appid", config.getAppId());
            params.put("version", "11");
            params.put("trxamt", refundAmount);
            // 退款订单号
            params.put("reqsn", refundOrderNo);
            // 原交易订单号
            params.put("oldreqsn", originalOrderNo);
            // 原交易流水号
            params.put("oldtrxid", originalTransactionId);
            params.put("remark", "部分退款");
            params.put("benefitdetail","");
            // 随机字符串
            params.put("randomstr", Utils.generateUUID());
            params.put("notify_url", notifyUrl);
            params.put("signtype", SIGN_TYPE);
            // 排序
            Map<String, Object> sortedParams = new TreeMap<String, Object>(params);
            String signContent = RSASignature.getOrderContent(sortedParams);
            String sign = RSASignature.encryptBASE64(RSASignature.sign(signContent, config.getRsaPrivateKey()));
            params.put("sign", sign);
            logger.info("unifiedRefund return" + JSONObject.toJSONString(params));
            return post(params, url);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseDto.error("请求异常：" + e.getMessage());
        }
    }

    /**
     * Looks up a transaction by merchant order number, gateway transaction ID or both. Unlike
     * cancel, only null excludes a value here, so an empty string is still sent and signed.
     */
    @Override
    public ResponseDto unifiedQuery(String reqsn,String trxid){
        try {
            AllinPayConfigEntity config = getConfig();
            String url = baseUrl() + "apiweb/tranx/query";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cusid", config.getCusId());
            params.put("appid", config.getAppId());
            params.put("version", "11");
            // 随机字符串
            params.put("randomstr", Utils.generateUUID());
            // 签名类型
            params.put("signtype", SIGN_TYPE);
            //---------------------以下是非必选传参数---------------------//
            // 商户订单号
            if (reqsn!= null) {
                params.put("reqsn", reqsn);
            }
            // 交易流水号
            if (trxid != null) {
                params.put("trxid", trxid);
            }
            Map<String, Object> sortedParams = new TreeMap<String, Object>(params);
            String signContent = RSASignature.getOrderContent(sortedParams);
            String sign = RSASignature.encryptBASE64(RSASignature.sign(signContent, config.getRsaPrivateKey()));
            params.put("sign", sign);
            logger.info("unifiedQuery params" + JSONObject.toJSONString(params));
            return post(params, url);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseDto.error("请求异常：" + e.getMessage());
        }
    }

    /**
     * Registers or updates a terminal for the given merchant using the caller's credentials
     * instead of the stored config, with API version 12 and device type 11. The operation and
     * termstate values are forwarded unchanged.
     */
    @Override
    public ResponseDto addterm( String cusid, String appid, String termno, String rsaPrivateKey, String operation, String termstate, String termaddress) {
        try {
            String url = baseUrl() + "cusapi/merchantapi/addterm";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cusid", cusid);
            params.put("appid", appid);
            params.put("termno", termno);
            params.put("version", "12");
            params.put("devicetype", "11");
            params.put("operation", operation);
            params.put("termstate", termstate);
            params.put("termaddress", termaddress);
            params.put("signtype", SIGN_TYPE);
            Map<String, Object> sortedParams = new TreeMap<String, Object>(params);
            String signContent = RSASignature.getOrderContent(sortedParams);
            String sign = RSASignature.encryptBASE64(RSASignature.sign(signContent, rsaPrivateKey));
            params.put("sign", sign);
            logger.info("addterm params" + JSONObject.toJSONString(params));
            return post(params, url);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseDto.error("请求异常：" + e.getMessage());
        }
    }

    /**
     * Reads back a terminal's registration using the same caller-supplied credentials and version
     * 12 as addterm.
     */
    @Override
    public ResponseDto qryterm(String cusid,String appid,String termno,String rsaPrivateKey){
        try {
            String url = baseUrl() + "cusapi/merchantapi/qryterm";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cusid", cusid);
            params.put("appid", appid);
            params.put("termno", termno);
            params.put("version", "12");
            params.put("signtype", SIGN_TYPE);
            Map<String, Object> sortedParams = new TreeMap<String, Object>(params);
            String signContent = RSASignature.getOrderContent(sortedParams);
            String sign = RSASignature.encryptBASE64(RSASignature.sign(signContent, rsaPrivateKey));
            params.put("sign", sign);
            logger.info("qryterm params"+ JSONObject.toJSONString(params));
            return post(params, url);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseDto.error("请求异常：" + e.getMessage());
        }
    }
}
