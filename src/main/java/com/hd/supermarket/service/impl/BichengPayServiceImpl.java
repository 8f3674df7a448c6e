/*
 * Sends signed JSON requests to a payment gateway to charge a scanned payment code, refund a
 * trade, and query a trade or a refund. Every public call builds the same envelope of appId,
 * userId, signType and an operation-specific bizContent. It takes credentials from getConfig and
 * the base address from tradesUrl, signs the serialized envelope with the private key, and posts
 * it with the Base64 signature added as sign. Replies are returned as parsed JSON, and any
 * exception along the way becomes the FAIL shape built by getFailCode. The two-argument refund
 * chains a refund, a short pause and repeated refund queries through reRefundQuery, reducing the
 * gateway status to SUCCESS or CLOSED.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.BichengPayConfigEntity;
import com.hd.supermarket.service.IBichengPayConfigService;
import com.hd.supermarket.service.IBichengPayService;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.RSASignature;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BichengPayServiceImpl implements IBichengPayService {
    /**
     * Compared in reRefundQuery against both the reply's returnCode and the refund's status field.
     */
    public static final String SUCCESS_CODE = "SUCCESS";

    /**
     * Placed in content.returnCode by getFailCode when a request throws.
     */
    public static final String FAIL_CODE = "FAIL";
    public  static final String CLOSED_CODE = "CLOSED";
    /**
     * USERPAYING and WAITING are the two refund statuses that make reRefundQuery query again.
     */
    public  static final String USERPAYING_CODE = "USERPAYING";
    public  static final String WAITING_CODE = "WAITING";
    private static Logger logger = LoggerFactory.getLogger(BichengPayServiceImpl.class);

    //appId
    static String appId;

    //用户UID
    static String userId;

    //RSA类型
    static String signType;

    //接入机构对公钥
    static String BICHENG_KEY;

    //接入机构公钥
    static String PUBLIC_KEY;

    //接入机构密钥
    static String PRIVATE_KEY;

    static {
        // Defaults read by getConfig: appId and PRIVATE_KEY when the settings are absent, and
        // userId when no config is stored.
        appId = "YOUR_APP_ID";
        userId = "YOUR_USER_ID";
        // Sent as signType in every envelope; the signature itself is produced by
        // RSASignature.sign2.
        signType = "RSA2";
        BICHENG_KEY = "YOUR_BICHENG_PUBLIC_KEY";
        PUBLIC_KEY = "YOUR_PUBLIC_KEY";
        PRIVATE_KEY = "YOUR_PRIVATE_KEY";

    }



    /**
     * Supplies the stored gateway config that getConfig starts from; getConfig handles a null
     * result.
     */
    @Autowired
    private IBichengPayConfigService bichengPayConfigService;

    /**
     * The gateway's trades address: setting bichengPayUrl, read at each call.
     */
    private static String tradesUrl() {
        return ConfigProperties.getUrl("bichengPayUrl", "https://rpc.bichengbituo.com/institution-api/trades/");
    }

    /**
     * appId and the private key always come from the settings bichengPayAppId and
     * bichengPayPrivateKey (default the class constants) and override the stored config. userId
     * comes from the constant only when no config is stored. terminalId comes only from the stored
     * config.
     */
    private BichengPayConfigEntity getConfig(){
        BichengPayConfigEntity config = bichengPayConfigService.getConfig();
        if(config == null){
            config = new BichengPayConfigEntity();
            config.setUserId(userId);
        }
        config.setAppId(ConfigProperties.getString("bichengPayAppId", appId));// 设置公用的appId
        config.setPrivateKey(ConfigProperties.getString("bichengPayPrivateKey", PRIVATE_KEY));
        return config;
    }
    @Override
    public JSONObject reverseScan(BigDecimal amt,String authCode) {
        // Scales the amount by Utils.HUNDRED and drops the fraction; if HUNDRED is 100, 12.345
        // becomes 1234.5 and then 1234, so any remainder is cut rather than rounded up.
        BigDecimal totalFee = amt.multiply(Utils.HUNDRED).setScale(0, BigDecimal.ROUND_DOWN);
        String url = tradesUrl() + "AopF2F";
        BichengPayConfigEntity config = getConfig();
        JSONObject content = new JSONObject();
        // LinkedHashMap keeps the bizContent fields in insertion order in the text that is signed
        // and sent.
        Map<String, String> bizContent = new LinkedHashMap<>();
        // 付款码
        bizContent.put("authCode",authCode );
        // 系统订单号
        bizContent.put("outTradeNo",Utils.orderCode());
        // 终端号
        if(Utils.isNotEmpty(config.getTerminalId())){
            // The terminal id comes only from the stored config; when it is empty the field is
            // left out rather than sent blank.
            bizContent.put("terminalId",config.getTerminalId());
        }
        // 商品名称
        bizContent.put("title",Session.currentSession().getShopEntity().getName());
        // 支付总金额
        bizContent.put("totalFee", totalFee.toString());
        // Because getConfig fills appId and userId even without a stored config, the envelope
        // always has these fields set.
        content.put("appId",config.getAppId());
        content.put("userId",config.getUserId());
        content.put("signType", signType);
        content.put("bizContent", bizContent);

        try {
            System.out.println(JSON.toJSONString(content));
            // Re-reads the envelope text into an ordered map so its fields keep the exact order of
            // the signed string, with sign appended after them.
            HashMap reqMap = JSON.parseObject(JSON.toJSONString(content), LinkedHashMap.class, Feature.OrderedField);
            // The signature covers the envelope as serialized before sign is added, so it never
            // covers itself; the raw signature is Base64-encoded for the JSON body.
            String sign = RSASignature.encryptBASE64(RSASignature.sign2(JSON.toJSONString(content), config.getPrivateKey()));
            reqMap.put("sign", sign);
            String reqStr = JSON.toJSONString(reqMap);
            logger.info("请求参数 reverseScan:" + reqStr);
            // A reply that is not valid JSON throws in the parse below and ends in the catch.
            String resultJson = HttpRequestUtils.connectPostUrl(url,reqStr);
            logger.info("响应参数 reverseScan:" + resultJson);
            return JSON.parseObject(resultJson);
        } catch (Exception e) {
            // Signing, network and parsing failures all return the local FAIL shape instead of
            // throwing to the caller.
            return getFailCode(e.getMessage());
        }
    }

    @Override
    public JSONObject refund(String outTradeNo, BigDecimal amt) {
        // The same generated refund number goes to the refund and to every query, which is how the
        // queries find this refund.
        String code = Utils.orderCode();
        // The refund reply is not inspected; success is judged only from the refund query, so a
        // rejected refund shows up as a non-SUCCESS query result.
        refund(outTradeNo, code, amt);
        try {
            // This 200 ms pause comes only before the first query; later queries wait one second
            // each inside reRefundQuery.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The caller gets the reduced SUCCESS or CLOSED object, not the raw gateway reply.
        return  reRefundQuery(outTradeNo,code,Utils.ONE);
    }

    /**
     * Maps a refund query: a SUCCESS reply with SUCCESS status gives returnCode SUCCESS plus the
     * query content, a pending status waits and queries again, and anything else gives CLOSED with
     * the gateway message, all with returnCode and returnMsg at the top level.
     */
    private JSONObject reRefundQuery(String outTradeNo, String outRefundNo, Integer times) {
        JSONObject refundQuery = refundQuery(outTradeNo, outRefundNo);
        JSONObject returnJson = new JSONObject();
        // getFailCode also nests its codes under content, so an exception during the query arrives
        // here as returnCode FAIL.
        JSONObject content = refundQuery.getJSONObject("content");
        String returnCode = content.getString("returnCode");
        String returnMsg = content.getString("returnMsg");
        if (SUCCESS_CODE.equals(returnCode)) {
            String payStatus = content.getString("status");
            if (SUCCESS_CODE.equals(payStatus)) {
                returnJson.put("returnCode", SUCCESS_CODE);
                returnJson.put("returnMsg", "退款成功");
                returnJson.put("content", content);
            }else if(USERPAYING_CODE.equals(payStatus)  || WAITING_CODE.equals(payStatus)) {
                // Counts pending answers; starting from 1, the first three lead to new queries and
                // the fourth gives CLOSED, so at most four queries and three one-second waits
                // happen.
                if (++times > 4) {
                    returnJson.put("returnCode", CLOSED_CODE);
                    returnJson.put("returnMsg",  returnMsg);
                    return returnJson;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Recursion depth is bounded by the count check above.
                return reRefundQuery(outTradeNo, outRefundNo, times);
            } else if(CLOSED_CODE.equals(payStatus)) {
                // Both this branch and the next keep the gateway message and report CLOSED for
                // every status other than SUCCESS or pending.
                returnJson.put("returnCode", CLOSED_CODE);
                returnJson.put("returnMsg", returnMsg);
            } else {
                returnJson.put("returnCode", CLOSED_CODE);
                returnJson.put("returnMsg", returnMsg);
            }
        } else {
            // A query that did not succeed, including a local FAIL, is also reported as CLOSED.
            returnJson.put("returnCode", CLOSED_CODE);
            returnJson.put("returnMsg", returnMsg);
        }
        return returnJson;
    }

    /**
     *
     * @param outTradeNo 订单号
     * @param outRefundNo 退款单号
     */
    @Override
    public JSONObject refund(String outTradeNo, String outRefundNo, BigDecimal amt) {
        String url = tradesUrl() + "refund";

        // Same truncating scale as in reverseScan: 0.019 with a HUNDRED of 100 gives a refund fee
        // of 1.
        BigDecimal refundFee = amt.multiply(Utils.HUNDRED).setScale(0, BigDecimal.ROUND_DOWN);
        JSONObject content = new JSONObject();
        Map<String, String> bizContent = new LinkedHashMap<>();
        // 系统退款单号
        bizContent.put("outRefundNo", outRefundNo);
        // 系统订单号
        bizContent.put("outTradeNo", outTradeNo);
        // 退款金额
        bizContent.put("refundFee", refundFee.toString());
        BichengPayConfigEntity config = getConfig();
        content.put("appId", config.getAppId());
        content.put("userId", config.getUserId());
        content.put("signType", signType);
        content.put("bizContent", bizContent);

        try {
            System.out.println(JSON.toJSONString(content));
            HashMap reqMap = JSON.parseObject(JSON.toJSONString(content), LinkedHashMap.class, Feature.OrderedField);
            String sign = RSASignature.encryptBASE64(RSASignature.sign2(JSON.toJSONString(content), config.getPrivateKey()));
            reqMap.put("sign", sign);
            String reqStr = JSON.toJSONString(reqMap);
            logger.info("请求参数 refund:" + reqStr);
            String resultJson = HttpRequestUtils.connectPostUrl(url,reqStr);
            logger.info("响应参数 refund:" + resultJson);
            // Returns the raw gateway reply; the two-argument refund ignores it.
            return JSON.parseObject(resultJson);
        } catch (Exception e) {
            return getFailCode(e.getMessage());
        }
    }

    @Override
    public JSONObject tradeQuery(String outTradeNo) {
        String url = tradesUrl() + "query";
        JSONObject content = new JSONObject();
        // A plain JSONObject is enough here because bizContent holds a single field, so field
        // order cannot differ.
        JSONObject bizContent = new JSONObject();
        // 系统单号
        bizContent.put("outTradeNo", outTradeNo);

        BichengPayConfigEntity config = getConfig();
        content.put("appId", config.getAppId());
        content.put("userId", config.getUserId());
        content.put("signType", signType);
        content.put("bizContent", bizContent);
        try {
            System.out.println(JSON.toJSONString(content));
            HashMap reqMap = JSON.parseObject(JSON.toJSONString(content), LinkedHashMap.class, Feature.OrderedField);
            String sign = RSASignature.encryptBASE64(RSASignature.sign2(JSON.toJSONString(content), config.getPrivateKey()));
            reqMap.put("sign", sign);
            String reqStr = JSON.toJSONString(reqMap);
            logger.info("请求参数 tradeQuery:" + reqStr);
            String resultJson = HttpRequestUtils.connectPostUrl(url,reqStr);
            logger.info("响应参数 tradeQuery:" + resultJson);
            return JSON.parseObject(resultJson);

        }catch(Exception e) {
            return getFailCode(e.getMessage());
        }
    }

    @Override
    public JSONObject refundQuery(String outTradeNo,String outRefundNo) {
        // Both the trade number and the refund number are sent to identify one refund.
        String url = tradesUrl() + "refundQuery";

        JSONObject content = new JSONObject();
        Map<String, String> bizContent = new LinkedHashMap<>();
        // 退款系统号
        bizContent.put("outRefundNo", outRefundNo);
        // 交易系统号
        bizContent.put("outTradeNo", outTradeNo);

        BichengPayConfigEntity config = getConfig();
        content.put("appId", config.getAppId());
        content.put("userId",config.getUserId());
        content.put("signType", signType);
        content.put("bizContent", bizContent);

        try {
            System.out.println(JSON.toJSONString(content));
            HashMap reqMap = JSON.parseObject(JSON.toJSONString(content), LinkedHashMap.class, Feature.OrderedField);
            String sign = RSASignature.encryptBASE64(RSASignature.sign2(JSON.toJSONString(content), config.getPrivateKey()));
            reqMap.put("sign", sign);
            String reqStr = JSON.toJSONString(reqMap);
            logger.info("请求参数 refundQuery:" + reqStr);
            String resultJson = HttpRequestUtils.connectPostUrl(url,reqStr);
            logger.info("响应参数 refundQuery:" + resultJson);
            return JSON.parseObject(resultJson);
        } catch (Exception e) {
            return getFailCode(e.getMessage());
        }
    }

    /**
     * Nests returnCode and returnMsg under content like a gateway reply, so callers read local
     * failures the same way; the message is the exception's and may be null.
     */
    private JSONObject getFailCode(String message) {
        JSONObject object = new JSONObject();
        JSONObject content = new JSONObject();
        content.put("returnCode",FAIL_CODE);
        content.put("returnMsg",message);
        object.put("content",content);
        return object;
    }


}
