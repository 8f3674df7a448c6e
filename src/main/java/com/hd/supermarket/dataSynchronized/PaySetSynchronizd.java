/*
 * Sends the PC client's payment-channel settings to the server, or reads them back, for the
 * current shop. Each edit method stamps shopId and merchantId from Session onto the data. It then
 * signs it with Utils.generateSignature and posts it as form data. getMerchantTokenByNo and
 * pcFindMobilePayConfig post plain unsigned parameters instead. editSaobeiSet passes 1 as the last
 * httpPost argument, while the other signed calls pass 0 or ZERO.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.DevicePayConfigEntity;
import com.hd.supermarket.model.LeshuaPayConfigEntity;
import com.hd.supermarket.model.MobilePayConfigEntity;
import com.hd.supermarket.model.UnionPayConfigEntity;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.util.HashMap;
import java.util.Map;

import static com.hd.supermarket.util.Utils.ZERO;

/**
 *PC端支付通道的配置同步
 */
public class PaySetSynchronizd {

    /**
     * Looks up merchant data by terminal id alone; no session ids are added.
     */
    public static  JSONObject getMerchantTokenByNo(String terminalId){
        String t_url = App.Server.SERVER_URL+"SaoBeiPay/getMsgByTerminalId";
        return HttpRequestUtils.httpPost(t_url, "terminalId", terminalId);
    }

    /**保存扫呗配置接口
     */
    public static JSONObject editSaobeiSet(JSONObject map){
        // The caller's map is modified in place: shopId and merchantId are added to it before
        // signing.
        String t_url = App.Server.SERVER_URL+"SaoBeiPay/addSaoBeiCfg";
        //追加商户id
        map.put("shopId",Session.currentSession().getShopId());
        map.put("merchantId",Session.currentSession().getMerchantId());
        String generateSignature = Utils.generateSignature(map);
        return HttpRequestUtils.httpPost(t_url, generateSignature, HttpRequestUtils.FORM_DATA, 1);
    }
    /**
     * 编辑乐刷信息配置
     */
    public static JSONObject editLeshuaiSet(LeshuaPayConfigEntity payConfigEntity){
        String url = App.Server.SERVER_URL + "leshuaPay/pcSetLeshuaPay";
        // Session ids overwrite whatever merchant and shop the entity held, so the settings always
        // target the logged-in shop.
        payConfigEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
        payConfigEntity.setShopId(Session.currentSession().getShopId().intValue());
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(payConfigEntity));
        String signature = Utils.generateSignature(jsonObject);
        return HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
    }

    /**
     * 编辑移动支付信息
     */
    public static JSONObject editMobilePayConfig(MobilePayConfigEntity mobilePayConfigEntity){
        String url = App.Server.SERVER_URL + "mobilePay/pcEditMobilePayConfig";
        mobilePayConfigEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
        mobilePayConfigEntity.setShopId(Session.currentSession().getShopId().intValue());
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(mobilePayConfigEntity));
        String signature = Utils.generateSignature(jsonObject);
        return HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
    }

    /**
     * 查询移动支付信息
     */
    public static JSONObject pcFindMobilePayConfig(){
        String url = App.Server.SERVER_URL + "mobilePay/pcFindMobilePayConfig";
        // Unsigned lookup of the mobile pay settings for the current shop and merchant.
        Map<String,Object> map = new HashMap<>();
        map.put("shopId",Session.currentSession().getShopId());
        map.put("merchantId",Session.currentSession().getMerchantId());
        return HttpRequestUtils.httpPost(url, map);
    }

    /**
     * 编辑云闪付配置
     */
    public static JSONObject editUnionPay(UnionPayConfigEntity unionPayConfigEntity) {
        String url = App.Server.SERVER_URL + "unionPayConfig/pcSet/editConfig";
        // Only the listed fields are copied into a new JSON object; other entity fields are not
        // sent.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shopId",Session.currentSession().getShopId());
        jsonObject.put("merchantId",Session.currentSession().getMerchantId());
        jsonObject.put("appid",unionPayConfigEntity.getAppid());
        jsonObject.put("secretkey",unionPayConfigEntity.getSecretkey());
        jsonObject.put("session",unionPayConfigEntity.getSession());
        jsonObject.put("status",unionPayConfigEntity.getStatus());
        String signature = Utils.generateSignature(jsonObject);
        return HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, ZERO);
    }

    /**
     * 编辑设备支付配置
     */
    public static JSONObject editDevicePayConfig(DevicePayConfigEntity devicePayConfigEntity) {
        String url = App.Server.SERVER_URL + "devicePay/pcSet/editConfig";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shopId",Session.currentSession().getShopId());
        jsonObject.put("merchantId",Session.currentSession().getMerchantId());
        // The current user id is sent as operateId along with the device settings.
        jsonObject.put("operateId",Session.currentSession().getUserId());
        jsonObject.put("storeId",devicePayConfigEntity.getStoreId());
        jsonObject.put("storeKey",devicePayConfigEntity.getStoreKey());
        jsonObject.put("cashierId",devicePayConfigEntity.getCashierId());
        jsonObject.put("status",devicePayConfigEntity.getStatus());
        String signature = Utils.generateSignature(jsonObject);
        return HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, ZERO);
    }
}
