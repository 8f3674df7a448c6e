/*
 * Fetches and edits merchant-level settings. The merchant profile comes from
 * App.RURL.MERCHANT_INFO and is held in a static field as a process-wide cache. The takeaway setup
 * record for the session's merchant is read on the server with a GET and written with a POST.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.dto.MerchantDto;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

public class MerchantParamsSynchronized {

    /**
     * Shared by every caller in the process and replaced only after a successful fetch.
     */
    private static MerchantDto merchantDto;

    /**
     * 获取商户信息
     */
    public static MerchantDto getMerchantInfo(boolean refresh){
        // refresh=true forces a refresh. A failed fetch keeps the previous value. If the first fetch
        // fails, null is returned and the fetch is tried again on the next call.
        if(merchantDto == null || refresh){
            String url = App.RURL.MERCHANT_INFO;
            JSONObject param = new JSONObject();
            JSONObject json = HttpRequestUtils.httpPost(url, param);
            // A reply counts as successful only when its code equals Utils.ZERO; the data field is
            // then parsed into a MerchantDto.
            if(json != null && Utils.ZERO.equals(json.getInteger("code"))){
                merchantDto = JsonUtils.toJavaObject(json.getString("data"), MerchantDto.class);
            }
        }
        return merchantDto;
    }

    /**
     * 获取对接的服务器商户接口信息
     */
    public static JSONObject getMerchantParams() {
        String url = App.Server.SERVER_URL+"takeawaySetup/pcSet/findTakeawaySetup?merchantId="+Session.currentSession().getMerchantId();
        String returnStr = HttpRequestUtils.doGet(url);
        // Null when the reply is empty or Utils.isJSON does not return 0.
        if (Utils.isNotEmpty(returnStr) && Utils.isJSON(returnStr) == 0) {
            return JSON.parseObject(returnStr);
        }
        return null;
    }

    /**
     * 修改商户接口参数
     */
    public static JSONObject editMerchantParams(JSONObject json) {
        String url = App.Server.SERVER_URL+"takeawaySetup/pcSet/editTakeawaySetup";
        // Writes merchantId into the caller's own object, replacing any value it held.
        json.put("merchantId",Session.currentSession().getMerchantId());
        return HttpRequestUtils.httpPost(url,json);
    }
}
