/*
 * Static helpers for syncing commodity data with the server. Each request is built from the
 * current session's merchant id (and usually the shop id) plus call-specific fields, then sent,
 * and the parsed JSON reply is returned. Two kinds of request are used. Some hand a signature
 * generated from a JSON body to a form-data POST. Others send a GET to a URL with the parameters
 * in the query string. The unit list is the only state shared between calls: searchDict fills it,
 * and later calls reuse it.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.service.impl.CommodityServiceImpl;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.OkHttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 商品数据同步类
 * 
 */
public class CommoditySynchronizd {

    private static Logger logger = LoggerFactory.getLogger(CommoditySynchronizd.class);

    /**
     * Shared cache filled by searchDict. Once it is non-empty, later calls return it without a new
     * request.
     */
    public static List<String> unitList = new ArrayList<String>();

    /**
     * 获取商品档案信息
     *
     */
    public static JSONObject getCommodityParams(Long maxId, Long updateDate, Integer page, Integer limit) {
        // Null arguments are still put into the body. The signature string generated from the
        // body, not the JSON object itself, is what gets passed to httpPost.
        String url = App.Server.SERVER_URL + "supermarket/client-api/getCommodityParams";

        JSONObject json = new JSONObject();
        json.put("merchantId", Session.currentSession().getMerchantId());
        json.put("shopId", Session.currentSession().getShopId());
        json.put("maxId", maxId);
        json.put("updateDate", updateDate);
        json.put("page", page);
        json.put("limit", limit);
        String signature = Utils.generateSignature(json);
        return HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, Utils.ZERO);
    }

    /**
     * Normalises a flag to strictly 0 or 1. A value equal to Utils.ONE gives 1, and any other
     * value gives 0.
     */
    private static Integer initStatusParam(Integer params) {
        return Utils.ONE.equals(params) ? 1 : 0;
    }

    /**
     * batchUpdateStatus 方法 <br/>
     * 描述：同步批量修改商品部分信息 <br/>
     *
     * @param isAll   是否全部商品
     * @param status  上下架，0下架，1上架
     * @return 带单个对象数据的消息体
     */
    public static JSONObject batchUpdateStatus(Integer isAll, String ids, Integer status, Integer isIntegral, Integer isInventory, Integer isReducedPrice, Integer preinstall, Integer commodityNature) {
        // The error object is built up front so that both the empty-ids check and a server-side
        // error return the same shape, with code "-1" and a msg.
        JSONObject error = new JSONObject();
        error.put("code", "-1");
        if (Utils.isEmpty(ids)) {
            error.put("msg", MessageConstant.MSG_COMMODITY_NULL);
            return error;
        }
        String url = App.Server.SERVER_URL + "supermarket/client-api/commodity/batchUpdateStatus";
        JSONObject json = new JSONObject();
        json.put("merchantId", Session.currentSession().getMerchantId());
        json.put("shopId", Session.currentSession().getShopId());
        json.put("ids", ids);
        // isAll defaults to 0 so it is always sent. The other flags are put into the body only
        // when non-null, so an omitted flag is absent rather than sent as 0.
        if (isAll == null) {
            isAll = 0;
        }
        json.put("isAll", initStatusParam(isAll));
        if (status != null) {
            json.put("status", initStatusParam(status));
        }
        if (isIntegral != null) {
            json.put("isIntegral", initStatusParam(isIntegral));
        }
        if (isInventory != null) {
            json.put("isInventory", initStatusParam(isInventory));
        }
        if (isReducedPrice != null) {
            json.put("isReducedPrice", initStatusParam(isReducedPrice));
        }
        if (preinstall != null) {
            json.put("preinstall", initStatusParam(preinstall));
        }
        if (commodityNature != null) {
            // Unlike the other flags, commodityNature is forwarded as given, without 0/1
            // normalisation.
            json.put("commodityNature", commodityNature);
        }
        String signature = Utils.generateSignature(json);
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, Utils.ZERO);

        // The reply counts as a failure only when returnCode equals "error". The server message is
        // used if present, otherwise a generic save-error message. Any other reply is returned
        // unchanged.
        if (jsonObject.containsKey("returnCode") &&
            jsonObject.getString("returnCode").equals("error")) {
            if (jsonObject.containsKey("message"))
                error.put("msg", jsonObject.getString("message"));
            else
                error.put("msg", MessageConstant.MSG_SAVE_ERROR);
            return error;
        }
        return jsonObject;
    }

    /**
     * 向服务器请求第一页商品，响应为空时返回null
     */
    public static JSONObject findFirstCommodity() {

        StringBuilder querySbuilder = new StringBuilder();

        querySbuilder.append("?merchantId=").append(Session.currentSession().getMerchantId());
        querySbuilder.append("&shopId=").append(Session.currentSession().getShopId());
        // Asks for the page numbered Utils.ZERO, with the page size taken from
        // CommodityServiceImpl.pageSearchQty. The values are appended without URL encoding.
        querySbuilder.append("&page=").append(Utils.ZERO);
        querySbuilder.append("&limit=").append(CommodityServiceImpl.pageSearchQty);

        String url = App.Server.SERVER_URL + "supermarket/client-api/findFirstCommodity" + querySbuilder.toString();
        String returnVal = HttpRequestUtils.doGet(url);
        // An empty response body yields null, so callers must check for null before reading
        // fields.
        if (Utils.isNotEmpty(returnVal)) {
            return JSON.parseObject(returnVal);
        }
        return null;
    }

    /**
     * 通过名称匹配要编辑的商品，若存在返回商品信息
     */
    public static JSONObject searchByName(@NotNull String commodityName, Long id) {
        StringBuilder builder = new StringBuilder(App.RURL.COMMODITY_NAME_QUERY);
        builder.append("?merchantId=").append(Session.currentSession().getMerchantId());
        builder.append("&name=");
        try {
            // Java always supports UTF-8, so the raw-name fallback in the catch is not expected to
            // run.
            builder.append(URLEncoder.encode(commodityName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            builder.append(commodityName);
        }
        // The id is appended only when given, e.g. ...&name=abc&id=7. With no id, only the
        // merchant and name are sent.
        if(null != id) {
            builder.append("&id=").append(id);
        }
        JSONObject request = OkHttpRequestUtils.doRequest(builder.toString(), null, OkHttpRequestUtils.REQUEST_TYPE[0], null);
        logger.info("searchByName : " + JSON.toJSONString(request));
        return request;
    }

    public static List<String> searchDict(Integer type) {
        // type is used only when the cache is empty. For example, searchDict(1) followed by
        // searchDict(2) returns the names loaded for type 1.
        if (Utils.isEmpty(unitList)) {
            StringBuilder builder = new StringBuilder(App.RURL.DICT_SEARCH);
            builder.append("/").append(Session.currentSession().getMerchantId());
            builder.append("/").append(type);
            JSONObject request = OkHttpRequestUtils.doRequest(builder.toString(), null, OkHttpRequestUtils.REQUEST_TYPE[0], null);
            // A null response leaves the list empty, so the next call tries the request again.
            // Names are appended in the order of the "data" array.
            if (null != request) {
                JSONArray array = request.getJSONArray("data");
                for (int i = 0; i < array.size(); i++) {
                    String name = array.getJSONObject(i).getString("name");
                    unitList.add(name);
                }
            }
        }
        return unitList;
    }

}
