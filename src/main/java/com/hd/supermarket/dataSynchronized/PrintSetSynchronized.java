/*
 * Moves the shop's print templates between local config and the server's shop-params API.
 * uploadSet gathers the non-empty local value for each key in printKey, renames each key to its
 * server parameter name and posts them on a background thread. getSet is synchronized and fetches
 * only when the SHOP_PARAMS_SELECT cache entry is absent. It caches the returned data, then
 * validates each template, normalises it, and writes it back to local config under its local key.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.CachePool;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.printer.StyleBean;
import com.hd.supermarket.printer.selfprint.PrintConfig;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class PrintSetSynchronized {

    /**
     * The URL is built once, when the class loads, from App.Server.SERVER_URL.
     */
    private static String base_url = App.Server.SERVER_URL + "supermarket/client-api/";

    /**
     * Maps each local config key to its server parameter name. Keys containing "print_config_"
     * hold PrintConfig JSON. The others hold the receipt templates: the PrintConfig JSON the
     * template editors save, or StyleBean JSON (the built-in or an older back office's style),
     * which ConfigProperties.getPrintConfig converts.
     */
    private static Map<String, String> printKey = new HashMap<>();
    static {
        printKey.put("print1", "printReceiptOrder");
        printKey.put("print11", "printOnlineOrder");
        printKey.put("print_config_print31", "printPurchaseOrder");//采购
        printKey.put("print_config_print31_1", "printPurchaseIn");//采购入货
        printKey.put("print_config_print31_2", "printPurchaseOut");//采购退货
        printKey.put("print_config_print3", "printMaterialOrder");//料理
        printKey.put("print_config_print3_1", "printMaterialSell");//料理销售
        printKey.put("print_config_print3_2", "printMaterialReturns");//料理退货
        printKey.put("print_config_print4_1", "printAllocationOrder");//配货
        printKey.put("print_config_print4", "printApplicationOrder");//领用
        printKey.put("print_config_print5", "printLossOrder");//损耗
        printKey.put("print_config_print6", "printInventoryOrder");//盘点
        printKey.put("print_config_print7", "printPackSplitOrder");//拆包
        printKey.put("print_config_print7_1", "printCombinationOrder");//组合
        printKey.put("print12", "printMemberOrder");//会员充值
    }

    public static void uploadSet(){
        // Template values are read on the caller's thread. Keys whose local value is empty are
        // left out of the request.
        JSONObject params = new JSONObject();
        Set<String> strings = printKey.keySet();
        for(String string : strings) {
            String values = ConfigProperties.getString(string);
            if(Utils.isNotEmpty(values)){
                params.put(printKey.get(string), values);
            }
        }
        ThreadTool.execute(() -> {
            String url = base_url + "shop/params/update";
            // Merchant and shop ids are added inside the task, so they are read from the session
            // at the moment the task runs.
            params.put("merchantId", Session.currentSession().getMerchantId());
            params.put("shopId", Session.currentSession().getShopId());
            // The response of the post is not checked.
            HttpRequestUtils.httpPost(url, params);
        });
    }

    public static synchronized void getSet() {
        // The cached entry acts as a guard. While it is present, calls return without contacting
        // the server, and synchronized keeps two callers from fetching at once.
        Object ifPresent = CachePool.getCache().getIfPresent(CachePool.SHOP_PARAMS_SELECT);
        if(Objects.isNull(ifPresent)){
            String url = base_url + "shop/params/select/" + Session.currentSession().getShopId();
            String doGet = HttpRequestUtils.doGet(url);
            if(Utils.isJSON(doGet) == 0){
                JSONObject jsonObject = JSON.parseObject(doGet);
                Integer code = jsonObject.getInteger("code");
                if(Utils.ZERO.equals(code)){
                    JSONObject data = jsonObject.getJSONObject("data");
                    // When data is missing, the method returns before caching anything, so the
                    // next call tries the fetch again.
                    if(data == null){
                        return;
                    }
                    // The data is cached before the templates are validated, so a fetch that
                    // contains bad templates still counts as done.
                    CachePool.getCache().put(CachePool.SHOP_PARAMS_SELECT, data);
                    Set<String> strings = printKey.keySet();
                    for(String string : strings) {
                        String key = printKey.get(string);
                        String values = data.getString(key);
                        if(Utils.isNotEmpty(values)){
                            try {
                                // Keys containing "print_config_" always take the PrintConfig
                                // path. Receipt template keys take it unless isStyleBean says the
                                // value is StyleBean JSON.
                                if(string.contains("print_config_") || !ConfigProperties.isStyleBean(values)){
                                    // This first parse only checks that the raw value parses. If
                                    // it throws, the key is skipped.
                                    JSON.parseObject(values, PrintConfig.class);
                                    // The labels 销售价 and 销售金额 are renamed to 零售价 and 零售金额. The
                                    // value is then re-parsed and re-serialised, so it is stored
                                    // in fastjson's own output form.
                                    values = values.replace("销售价","零售价").replace("销售金额","零售金额");
                                    PrintConfig printConfig=JSON.parseObject(values, PrintConfig.class);
                                    values = JSON.toJSONString(printConfig);
                                }else{
                                    // StyleBean values are only checked for parsing and are stored
                                    // unchanged.
                                    JSON.parseObject(values, StyleBean.class);
                                }
                                ConfigProperties.setString(string, values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

}
