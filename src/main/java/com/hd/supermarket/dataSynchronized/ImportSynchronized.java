/*
 * Uploads a local Excel or text file to a server import endpoint and returns the server's JSON
 * reply as received. There is one static method per kind of commodity or member data. Each method
 * fills the merchant, shop and user identifiers from the current session, then passes them with
 * the file to OkHttpRequestUtils.doRequest using the same REQUEST_TYPE entry. Only the Excel
 * commodity import also sends a type value and changes the shared timeout setting around its call.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.util.OkHttpRequestUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSynchronized {
    /**
     * Only excelCommodityImport writes to this logger.
     */
    private static Logger logger = LoggerFactory.getLogger(ImportSynchronized.class);

    /**
     * The timeout change is made on OkHttpRequestUtils itself, so it also applies to any other
     * request sent through it until the restoring call below runs, and that call comes only after
     * doRequest returns.
     */
    public static JSONObject excelCommodityImport(File excelFile, Integer type) {
        // 导入耗时较长，临时放宽超时设置
        OkHttpRequestUtils.setTimeout(10, 30, 7200);
        // The caller's type is stored exactly as passed, so a null type is sent as null.
        JSONObject params = new JSONObject();
        params.put("type", type);
        // Each identifier comes from its own Session.currentSession() call, so all three reflect
        // whichever session is current when the line runs.
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        JSONObject jsonObject = OkHttpRequestUtils.doRequest(App.RURL.IMPORT_EXCEL_COMMODITY, params, OkHttpRequestUtils.REQUEST_TYPE[4], excelFile);
        // The whole reply is serialized with fastjson for the log before the timeouts are set
        // back.
        logger.info("excelCommodityImport : " + JSON.toJSONString(jsonObject));
        //将超时设置恢复正常
        OkHttpRequestUtils.setTimeout(10, 10, 30);

        // The reply is not inspected here, so callers must read any success or error fields
        // themselves.
        return jsonObject;
    }

    /**
     * Runs under whatever timeouts are currently set, unlike the commodity Excel import, and sends
     * no type value.
     */
    public static JSONObject excelMemberImport(File excelFile) {
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        return OkHttpRequestUtils.doRequest(App.RURL.IMPORT_EXCEL_MEMBER, params, OkHttpRequestUtils.REQUEST_TYPE[4], excelFile);
    }


    /**
     * This and every text import below build identical parameters and differ only in the App.RURL
     * endpoint that receives the file.
     */
    public static JSONObject txtCommodityCompanyImport(File txtFile) {
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        return OkHttpRequestUtils.doRequest(App.RURL.IMPORT_TXT_COMMODITY_COMPANY, params, OkHttpRequestUtils.REQUEST_TYPE[4], txtFile);
    }

    public static JSONObject txtCommodityCategoryImport(File txtFile) {
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        return OkHttpRequestUtils.doRequest(App.RURL.IMPORT_TXT_COMMODITY_CATEGORY, params, OkHttpRequestUtils.REQUEST_TYPE[4], txtFile);
    }

    /**
     * Keeps the default timeouts, so a large info file has no extended limit, unlike the Excel
     * commodity path.
     */
    public static JSONObject txtCommodityInfoImport(File txtFile) {
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        return OkHttpRequestUtils.doRequest(App.RURL.IMPORT_TXT_COMMODITY_INFO, params, OkHttpRequestUtils.REQUEST_TYPE[4], txtFile);
    }

    public static JSONObject txtCommodityDwImport(File txtFile) {
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        return OkHttpRequestUtils.doRequest(App.RURL.IMPORT_TXT_COMMODITY_DW, params, OkHttpRequestUtils.REQUEST_TYPE[4], txtFile);
    }

    public static JSONObject txtCommodityFzImport(File txtFile) {
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        return OkHttpRequestUtils.doRequest(App.RURL.IMPORT_TXT_COMMODITY_FZ, params, OkHttpRequestUtils.REQUEST_TYPE[4], txtFile);
    }

    /**
     * The member imports use the same session identifiers as the commodity imports, so a member
     * file is tied to the current shop and user.
     */
    public static JSONObject txtMemberCategoryImport(File txtFile) {
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        return OkHttpRequestUtils.doRequest(App.RURL.IMPORT_TXT_MEMBER_CATEGORY, params, OkHttpRequestUtils.REQUEST_TYPE[4], txtFile);
    }

    public static JSONObject txtMemberInfoImport(File txtFile) {
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("shopId", Session.currentSession().getShopId());
        params.put("userId", Session.currentSession().getUserId());
        // The reply is passed back unchanged, the same as in every other method here.
        return OkHttpRequestUtils.doRequest(App.RURL.IMPORT_TXT_MEMBER_INFO, params, OkHttpRequestUtils.REQUEST_TYPE[4], txtFile);
    }
}
