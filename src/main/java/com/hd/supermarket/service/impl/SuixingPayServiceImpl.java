/*
 * Sends barcode payments, trade queries, refunds, refund queries, order cancels, face-data lookups
 * and merchant lookups to a payment gateway, using the current shop's stored gateway
 * configuration. payExecute reads that configuration, fills a request map and dispatches by type
 * to one request method. Each request method wraps its map in the common envelope from commonBean
 * and hands it to connectPost, which signs, posts and parses the reply. refundExecute builds on
 * payExecute by issuing a refund and then polling its status through the private refundQuery. Both
 * connectPost overloads are synchronized, so calls through this bean reach the gateway one at a
 * time.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.SuixingPayConfigEntity;
import com.hd.supermarket.model.dto.ApiRequestBean;
import com.hd.supermarket.model.type.BarcodePayType;
import com.hd.supermarket.service.ISuixingPayService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.RSASignature;
import com.hd.supermarket.util.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SuixingPayServiceImpl implements ISuixingPayService {

    private static Logger logger = LoggerFactory.getLogger(SuixingPayServiceImpl.class);

    /**
     * 公共请求信息
     * orgId:渠道ID，reqId:请求ID，signType:签名类型，timestamp:请求时间，格式为：yyyyMMddHHmmss，version:版本
     * @return
     */
    /**
     * Settings of config/config.properties: the gateway's base address, the channel (org) id and its RSA private key
     * (base64 PKCS#8).
     */
    public static final String URL_SETTING = "suixingPayUrl";
    public static final String ORG_ID_SETTING = "suixingPayOrgId";
    public static final String KEY_SETTING = "suixingPayPrivateKey";

    /**
     * Joins the configured base address with an endpoint path such as order/refund, so the base
     * must end with a slash, as the fallback does.
     */
    private static String gateway(String path) {
        return ConfigProperties.getUrl(URL_SETTING, "https://openapi.tianquetech.com/") + path;
    }

    private static String orgId() {
        return ConfigProperties.getString(ORG_ID_SETTING, "YOUR_ORG_ID");
    }

    /**
     * Builds the envelope every request shares: the org id from settings, a fresh UUID request id,
     * RSA as sign type, the current time as yyyyMMddHHmmss and version 1.0. The envelope's org id
     * always comes from settings, not from the argument.
     */
    private ApiRequestBean commonBean(String orgId){
        ApiRequestBean<JSONObject> reqBean = new ApiRequestBean<JSONObject>();
        reqBean.setOrgId(orgId());
        reqBean.setReqId(Utils.generateUUID());
        reqBean.setSignType("RSA");
        reqBean.setTimestamp(DateUtils.nowDate("yyyyMMddHHmmss"));
        reqBean.setVersion("1.0");
        return reqBean;
    }

    @Override
    public JSONObject payExecute(String amt, String authCode, String ordNo, Integer type) {
        // Plain barcode payment: no face raw data, scene Utils.ONE and no coupon detail.
        return payExecute(amt, authCode, ordNo, type, null, Utils.ONE);
    }

    @Override
    public JSONObject payExecute(String amt, String authCode, String ordNo, Integer type,
                                 JSONObject couponDetail) {
        // Same as the plain payment but with coupon detail passed through.
        return payExecute(amt, authCode, ordNo, type, null, Utils.ONE, couponDetail);
    }

    @Override
    public JSONObject payExecute(String amt, String authCode, String ordNo, Integer type,
                                 String rawData, Integer scene) {
        return payExecute(amt, authCode, ordNo, type, rawData, scene, null);
    }

    @Override
    public JSONObject payExecute(String amt, String authCode, String ordNo, Integer type,
                                 String rawData, Integer scene, JSONObject couponDetail) {
        JSONObject jsonObject = new JSONObject();
        // Loads the gateway configuration for the session's shop. A missing row, or a status equal
        // to Utils.ONE, stops here with code 0099, and no request is sent.
        SuixingPayConfigEntity suixingPayConfigEntity = GetSqlite.getInstance().getSuixingPayConfigService().selectConfig(
                Session.currentSession().getShopId().intValue());
        if (suixingPayConfigEntity == null || Utils.ONE.equals(suixingPayConfigEntity.getStatus())) {
            jsonObject.put("code", "0099");
            jsonObject.put("msg", "未配置随行付或未启用");
            return jsonObject;
        }
        JSONObject reqData = new JSONObject();
        reqData.put("mno", suixingPayConfigEntity.getMno());
        reqData.put("orgId", suixingPayConfigEntity.getOrgId());
        // type selects the operation: 0 pay, 1 trade query, 2 refund, 3 refund query, 4 cancel and
        // 5 face info. Any other value returns the empty object created above.
        switch (type) {
            case 0:
                // 刷卡支付
                BarcodePayType barcodePayType = Common.barcodeCheck(authCode);
                reqData.put("amt", amt);
                reqData.put("payType", Utils.ONE.equals(barcodePayType.getType()) ? "ALIPAY" :
                        (Utils.TWO.equals(barcodePayType.getType()) ? "WECHAT" : "UNIONPAY"));
                reqData.put("authCode", authCode);
                reqData.put("subject", Session.currentSession().getShopEntity().getName()); // 商品描述
                reqData.put("scene", scene);
                // deviceNo and storeNum are added only when set, so empty values are never sent.
                String deviceNo = ConfigProperties.getSuixingpayDeviceNo();
                if (Utils.isNotEmpty(deviceNo)) {
                    reqData.put("deviceNo", deviceNo);
                }
                if (Utils.isNotEmpty(suixingPayConfigEntity.getStoreNum())) {
                    reqData.put("storeNum", suixingPayConfigEntity.getStoreNum());
                }
                // Coupon details are sent as a JSON string together with goodsTag 00.
                if (couponDetail != null) {
                    // 随行付优惠信息
                    reqData.put("goodsTag", "00");
                    reqData.put("couponDetail", JSON.toJSONString(couponDetail));
                }
                jsonObject = reverseScan(reqData);
                break;
            case 1:
                // 交易查询
                reqData.put("ordNo", ordNo);
                jsonObject = tradeQuery(reqData);
                break;
            case 2:
                // 退款
                reqData.put("ordNo", Utils.isNotEmpty(authCode) ? authCode : Utils.orderCode());
                reqData.put("origOrderNo", ordNo);
                reqData.put("amt", amt);
                jsonObject = refund(reqData);
                break;
            case 3:
                // 退款查询
                reqData.put("ordNo", ordNo);
                jsonObject = refundQuery(reqData);
                break;
            case 4:
                // 交易撤单
                reqData.put("origOrderNo", ordNo);
                jsonObject = orderCancel(reqData);
                break;
            case 5:
                // 人脸信息
                reqData.put("rawdata", rawData);
                jsonObject = getFaceInfo(reqData);
                break;
        }
        return jsonObject;
    }

    @Override
    public JSONObject refundExecute(PaymentRecord paymentRecord, boolean checkFlag) {
        JSONObject jsonObject = new JSONObject();
        // The original payment's gateway order number is taken from the record's scan pay code.
        String ordNo = paymentRecord.getScanPayCode();
        String unionJsonObj = paymentRecord.getUnionJsonObj();
        String sxfUuid = "";
        // sxfUuid is read only when unionJsonObj is non-empty and Utils.isJSON returns 0, which is
        // the case parsed as an object here. Otherwise it stays empty.
        if (Utils.isNotEmpty(unionJsonObj) && Utils.isJSON(unionJsonObj) == 0) {
            JSONObject unionJson = JSON.parseObject(unionJsonObj);
            sxfUuid = unionJson.getString("sxfUuid");
        }
        // Without checkFlag, the record's remarks must equal sxfUuid. Otherwise the refund is
        // refused with code Utils.ONE before any request is sent.
        if (!checkFlag && !Objects.equals(paymentRecord.getRemarks(), sxfUuid)) {
            jsonObject.put("code", Utils.ONE);
            jsonObject.put("msg", "退款码不一致");
            return jsonObject;
        }
        // This code becomes the refund order number and is later used to poll the refund's status.
        String orderCode = Utils.orderCode();
        // Truncates to cents toward zero and drops the sign. For example, -12.349 becomes -12.34
        // and then 12.34, so a negative stored amount still refunds a positive sum.
        double amt = Math.abs(paymentRecord.getPaymentAmount().setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
        JSONObject payExecute = payExecute(String.valueOf(amt), orderCode, ordNo, Utils.TWO);
        String code = payExecute.getString("code");
        String msg = payExecute.getString("msg");
        // remarks is cleared on the passed record whatever the outcome.
        paymentRecord.setRemarks(null);
        if ("0000".equals(code)) {
            JSONObject respData = payExecute.getJSONObject("respData");
            String bizCode = respData.getString("bizCode");
            String bizMsg = respData.getString("bizMsg");
            // An accepted refund request is followed by polling, starting from zero prior queries.
            return refundQuery(orderCode, Utils.ZERO);
        } else {
            jsonObject.put("code", Utils.ONE);
            jsonObject.put("msg", msg);
            return jsonObject;
        }
    }

    /**
     * 退款查询，处理中时重试
     * @param ordNo
     * @param times 已查询次数
     */
    private JSONObject refundQuery(String ordNo, Integer times) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each call counts itself and then waits 1.5 seconds before querying the refund status
            // by the refund order number.
            times++;
            Thread.sleep(1500);
            JSONObject payExecute = payExecute(null, null, ordNo, Integer.valueOf(3));
            String code = payExecute.getString("code");
            String msg = payExecute.getString("msg");
            if (!"0000".equals(code)) {
                jsonObject.put("msg", msg);
            } else {
                JSONObject respData = payExecute.getJSONObject("respData");
                String bizCode = respData.getString("bizCode");
                String bizMsg = respData.getString("bizMsg");
                if ("0000".equals(bizCode)) {
                    String tranSts = respData.getString("tranSts");
                    String tradeMsg = respData.getString("tradeMsg");
                    // Only RE_TRAN_STS[0] yields code Utils.ZERO with the response data. A tranSts
                    // equal to RE_TRAN_STS[2] is queried again.
                    if (App.SuiXingPay.RE_TRAN_STS[0].equals(tranSts)) {
                        jsonObject.put("code", Utils.ZERO);
                        jsonObject.put("respData", respData);
                        return jsonObject;
                    } else if (App.SuiXingPay.RE_TRAN_STS[2].equals(tranSts)) {
                        // Retries stop after four queries. Starting from 0, the calls count 1, 2,
                        // 3 and 4, and the fourth returns code Utils.ONE with the data, after
                        // about 6 seconds of waiting in all.
                        if (times.intValue() >= 4) {
                            jsonObject.put("code", Utils.ONE);
                            jsonObject.put("msg", tradeMsg);
                            jsonObject.put("respData", respData);
                            return jsonObject;
                        } else {
                            return refundQuery(ordNo, times);
                        }
                    }
                    jsonObject.put("msg", tradeMsg);
                } else {
                    // bizCode 2002 is retried under the same four-query limit.
                    if ("2002".equals(bizCode)) {
                        if (times.intValue() >= 4) {
                            jsonObject.put("code", Utils.ONE);
                            jsonObject.put("respData", respData);
                            return jsonObject;
                        } else {
                            return refundQuery(ordNo, times);
                        }
                    }
                    jsonObject.put("msg", bizMsg);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            jsonObject.put("msg", e.getMessage());
        }
        // Every path that reaches here, including an interrupted sleep, reports code Utils.ONE
        // with whatever message was set above.
        jsonObject.put("code", Utils.ONE);
        return jsonObject;
    }

    /**
     * 被扫下单
     * @param reqData 支付参数信息
     * authCode:支付码
     * mno:商户号
     * amt:金额
     * subject:商品标题
     * orgId:渠道ID
     * @return 响应参数
     */
    @Override
    public JSONObject reverseScan(JSONObject reqData) {
        try {
            String url = gateway("order/reverseScan");

            // orgId is removed from reqData after the envelope is built, because the envelope
            // carries the org id.
            ApiRequestBean apiRequestBean = this.commonBean(reqData.getString("orgId"));
            reqData.remove("orgId");
            // Each call generates its own order number, replacing any ordNo already in reqData. It
            // is passed to connectPost, which copies it into the response data.
            reqData.put("ordNo", Utils.orderCode());
            reqData.put("tradeSource", "01");
            reqData.put("trmIp", App.Server.SERVER_IP_INDEX);
            apiRequestBean.setReqData(reqData);
            return this.connectPost(apiRequestBean, url, reqData.getString("ordNo"));
        } catch (Exception e) {
            // Any failure, including signing, network or parsing errors, becomes code 0001 with
            // the exception message.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0001");
            jsonObject.put("msg", e.getMessage());
            return jsonObject;
        }
    }

    /**
     * 退款
     * @param reqData 退款参数信息
     * origOrderNo:原单号
     * ordNo:订单号
     * orgId:渠道ID
     * amt:金额
     * @return 响应参数
     */
    @Override
    public JSONObject refund(JSONObject reqData) {
        try {
            String url = gateway("order/refund");

            ApiRequestBean apiRequestBean = this.commonBean(reqData.getString("orgId"));
            reqData.remove("orgId");
            apiRequestBean.setReqData(reqData);
            // On success, the refund's order number is copied into respData.
            return this.connectPost(apiRequestBean, url, reqData.getString("ordNo"));
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0001");
            jsonObject.put("msg", e.getMessage());
            return jsonObject;
        }
    }

    /**
     * 被扫查询
     * @param reqData 查询参数信息
     * ordNo:订单号
     * mno:商户号
     * orgId:渠道ID
     * @return 响应参数
     */
    @Override
    public JSONObject tradeQuery(JSONObject reqData) {
        try {
            String url = gateway("query/tradeQuery");

            ApiRequestBean apiRequestBean = this.commonBean(reqData.getString("orgId"));
            reqData.remove("orgId");
            apiRequestBean.setReqData(reqData);
            // No order number is passed, so respData is returned as the gateway sent it.
            return this.connectPost(apiRequestBean, url);
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0001");
            jsonObject.put("msg", e.getMessage());
            return jsonObject;
        }
    }

    /**
     * 退款查询
     * @param reqData 查询参数信息
     * ordNo:订单号
     * mno:商户号
     * orgId:渠道ID
     * @return 响应参数
     */
    @Override
    public JSONObject refundQuery(JSONObject reqData) {
        try {
            String url = gateway("query/refundQuery");

            ApiRequestBean apiRequestBean = this.commonBean(reqData.getString("orgId"));
            reqData.remove("orgId");
            apiRequestBean.setReqData(reqData);
            return this.connectPost(apiRequestBean, url);
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0001");
            jsonObject.put("msg", e.getMessage());
            return jsonObject;
        }
    }

    /**
     * 交易撤单
     * @param reqData 查询参数信息
     * origOrderNo:订单号
     * mno:商户号
     * orgId:渠道ID
     * @return 响应参数
     */
    @Override
    public JSONObject orderCancel(JSONObject reqData) {
        try {
            String url = gateway("query/cancel");

            ApiRequestBean apiRequestBean = this.commonBean(reqData.getString("orgId"));
            reqData.remove("orgId");
            apiRequestBean.setReqData(reqData);
            return this.connectPost(apiRequestBean, url);
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0001");
            jsonObject.put("msg", e.getMessage());
            return jsonObject;
        }
    }

    /**
     * 获取微信人脸信息
     * @param reqData 查询参数信息
     * mno:商户号
     * orgId:渠道ID
     * rawdata:刷脸原始数据
     * @return 响应参数
     */
    @Override
    public JSONObject getFaceInfo(JSONObject reqData) {
        try {
            String url = gateway("query/wechatLoseFace");

            ApiRequestBean apiRequestBean = this.commonBean(reqData.getString("orgId"));
            reqData.remove("orgId");
            // orderNo is freshly generated, storeNo is the shop code, and deviceId is the text
            // read from a fixed file on the C drive.
            reqData.put("orderNo", Utils.orderCode());
            reqData.put("storeNo", Session.currentSession().getShopEntity().getCode());
            File file = new File("C:\\serial.txt");
            String snCode = FileUtils.txt2String(file);
            reqData.put("deviceId", snCode);
            apiRequestBean.setReqData(reqData);
            JSONObject jsonObject = this.connectPost(apiRequestBean, url);
            // mno is copied into the result on both the success path and the failure path.
            jsonObject.put("mno", reqData.getString("mno"));
            return jsonObject;
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0001");
            jsonObject.put("msg", e.getMessage());
            jsonObject.put("mno", reqData.getString("mno"));
            return jsonObject;
        }
    }

    /**
     * 获取SubOpenid
     * @param authCode
     * @return
     */
    @Override
    public String getSubOpenid(String authCode) {
        try {
            SuixingPayConfigEntity suixingPayConfigEntity = GetSqlite.getInstance().getSuixingPayConfigService().selectConfig(
                    Session.currentSession().getShopId().intValue());
            // A disabled or missing configuration yields an empty string, as does any failure
            // below.
            if (suixingPayConfigEntity == null || Utils.ONE.equals(suixingPayConfigEntity.getStatus())) {
                return "";
            }
            JSONObject reqData = new JSONObject();
            reqData.put("mno", suixingPayConfigEntity.getMno());
            if (Utils.isNotEmpty(suixingPayConfigEntity.getWxSubMch())) {
                reqData.put("subMchId", suixingPayConfigEntity.getWxSubMch());
            } else {
                // Without a stored WeChat sub-merchant id, the merchant info query's repoInfo
                // array is scanned. A WX entry supplies subMchId, a ZFB entry fills the other
                // sub-merchant id, and both are written onto the configuration.
                JSONObject doMerchantInfoQuery = this.doMerchantInfoQuery(suixingPayConfigEntity.getMno());
                if (doMerchantInfoQuery != null) {
                    JSONObject infoRespData = doMerchantInfoQuery.getJSONObject("respData");
                    String repoInfo = infoRespData == null ? null : infoRespData.getString("repoInfo");
                    if (Utils.isJSON(repoInfo) == 1) {
                        JSONArray array = JSON.parseArray(repoInfo);
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String childNoType = object.getString("childNoType");
                            if ("WX".equals(childNoType)) {
                                String childNo = object.getString("childNo");
                                reqData.put("subMchId", childNo);
                                suixingPayConfigEntity.setWxSubMch(childNo);
                            } else if ("ZFB".equals(childNoType)) {
                                String childNo = object.getString("childNo");
                                suixingPayConfigEntity.setZfbSubMch(childNo);
                            }
                        }
                        // The updated configuration is saved and uploaded once, after the whole
                        // array has been read, and only when repoInfo is an array.
                        GetSqlite.getInstance().getSuixingPayConfigService()
                                .editConfigAndUpload(suixingPayConfigEntity, Boolean.TRUE);
                    }
                }
            }
            reqData.put("subAppId", "YOUR_SUB_APP_ID");
            reqData.put("authCode", authCode);
            reqData.put("orgId", orgId());
            String url = gateway("query/getSubOPenid");
            ApiRequestBean apiRequestBean = this.commonBean(orgId());
            reqData.remove("orgId");
            apiRequestBean.setReqData(reqData);
            JSONObject connectPost = this.connectPost(apiRequestBean, url);
            String code = connectPost.getString("code");
            // Both the gateway code and bizCode must equal 0000 for subOpenid to be returned.
            // Anything else yields an empty string.
            if (!"0000".equals(code)) {
                return "";
            } else {
                JSONObject respData = connectPost.getJSONObject("respData");
                String bizCode = respData.getString("bizCode");
                if (!"0000".equals(bizCode)) {
                    return "";
                }
                return respData.getString("subOpenid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 子商户信息查询
     * @param mno 商户号
     * @return
     */
    @Override
    public JSONObject doMerchantInfoQuery(String mno) {
        ApiRequestBean apiRequestBean = this.commonBean(orgId());
        String url = gateway("merchant/merchantInfoQuery");
        JSONObject reqDataJson = new JSONObject();
        reqDataJson.put("mno", mno);
        apiRequestBean.setReqData(reqDataJson);
        // Errors map to code 0099 here, rather than the 0001 used by the other request methods.
        try {
            return this.connectPost(apiRequestBean, url);
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "0099");
            jsonObject.put("msg", e.getMessage());
            return jsonObject;
        }
    }

    private synchronized JSONObject connectPost(ApiRequestBean apiRequestBean, String url) throws Exception {
        // Sends an empty order number, so nothing is added to respData.
        return this.connectPost(apiRequestBean, url, "");
    }

    private synchronized JSONObject connectPost(ApiRequestBean apiRequestBean, String url, String ordNo) throws Exception {
        String req = JSONObject.toJSONString(apiRequestBean);
        // Converts the envelope into an insertion-ordered map so the content to be signed follows
        // the serialized field order.
        HashMap reqMap = JSON.parseObject(req, LinkedHashMap.class, Feature.OrderedField);
        // The signature covers the envelope without the sign field. That field is added only after
        // signing with the configured private key and base64 encoding.
        String signContent = RSASignature.getOrderContent(reqMap);
        String sign = RSASignature.encryptBASE64(
                RSASignature.sign(signContent, ConfigProperties.getString(KEY_SETTING, "YOUR_RSA_PRIVATE_KEY")));
        reqMap.put("sign", sign);
        String reqStr = JSON.toJSONString(reqMap);
        logger.info("请求参数:" + reqStr);
        String resultJson = HttpRequestUtils.connectPostUrl(url, reqStr);
        logger.info("返回信息：" + resultJson);
        JSONObject jsonObject = JSON.parseObject(resultJson);
        // On code 0000, respData receives the caller's order number when one is given, and is then
        // stored back as JSON text rather than as an object. Other codes return the parsed
        // response unchanged.
        if ("0000".equals(jsonObject.getString("code"))) {
            JSONObject respData = jsonObject.getJSONObject("respData");
            if (Utils.isNotEmpty(ordNo)) {
                respData.put("ordNo", ordNo);
            }
            jsonObject.put("respData", JSON.toJSONString(respData));
        }
        return jsonObject;
    }

}
