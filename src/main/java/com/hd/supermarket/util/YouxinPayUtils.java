/*
 * Client for the wallet payment HTTP API. The public methods validate their arguments, build a
 * parameter map and hand it to post. post drops empty values, adds app_id and an MD5 key_sign from
 * sign, and sends JSON through httpPostYouxin. Transport errors come back as a JSON object with
 * code and msg, which post turns into an error BaseDto just as it does business failures, while a
 * matching result value yields a success BaseDto holding the response data. App id, access token,
 * server URL, state, tenant and machine id are read from ConfigProperties at call time.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.BaseDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 优信支付接口类
 */
public class YouxinPayUtils {
    private static Logger logger = LoggerFactory.getLogger(YouxinPayUtils.class);

    /**
     * 请求后台支付类型：购买
     */
    public final static String YOUXIN_ORDER_PAY_TYPE = "1";

    /**
     * 对参数进行按键名字母排序后签名
     *
     * @param params 参数
     * @return 签名串
     */
    public static String sign(Map<String, Object> params) {

        // Keys are sorted in natural String order so the signature does not depend on map
        // iteration order; for {b=2, a=1} and token T the signed text is a=1&b=2&access_token=T,
        // and the result is its lowercase hex MD5.
        Set<String> keySet = params.keySet();
        List<String> paramKeys = new ArrayList<>(keySet);
        Collections.sort(paramKeys);

        StringBuilder prestr = new StringBuilder();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            // String.valueOf renders a null value as the text null, so callers that must not sign
            // nulls remove them first, as post does.
            String value = String.valueOf(params.get(key));
            prestr.append(key).append("=").append(value);

            if (i < paramKeys.size() - 1) {
                prestr.append("&");
            }
        }
        // The token is appended after the sorted pairs rather than sorted among them, and is
        // hashed without being added to params.
        prestr.append("&access_token=").append(ConfigProperties.youxinPayAccessToken());

        // The logged text is cut at the last &access_token= so the token itself does not reach the
        // log.
        logger.debug("优信支付签名原文: {}", prestr.substring(0, prestr.lastIndexOf("&access_token=")));

        return DigestUtils.md5Hex(prestr.toString());
    }

    /**
     * Same signing as sign, but with the token supplied by the caller instead of read from
     * ConfigProperties.
     */
    public static String signToken(Map<String, Object> params,String tokend) {

        Set<String> keySet = params.keySet();
        List<String> paramKeys = new ArrayList<>(keySet);
        Collections.sort(paramKeys);

        StringBuilder prestr = new StringBuilder();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            String value = String.valueOf(params.get(key));
            prestr.append(key).append("=").append(value);

            if (i < paramKeys.size() - 1) {
                prestr.append("&");
            }
        }
        prestr.append("&access_token=").append(tokend);

        logger.debug("优信支付签名原文: {}", prestr.substring(0, prestr.lastIndexOf("&access_token=")));

        return DigestUtils.md5Hex(prestr.toString());
    }

    /**
     * Uses 1 as the result value that counts as success; the balance, pay and refund calls rely on
     * this overload, while syncOrderInfo passes its own value.
     */
    private static BaseDto post(String api, Map<String, Object> params) {
        return post(api, params, 1);
    }

    /**
     * Signs and sends params to api and maps the reply into a BaseDto; failures inside the try,
     * including transport errors and business failures, are returned as ERROR_CODE results rather
     * than thrown.
     */
    private static BaseDto post(String api, Map<String, Object> params, int successResult) {
        String appid = ConfigProperties.youxinPayAppid();
        String accessToken = ConfigProperties.youxinPayAccessToken();
        // Without both the app id and the access token no request is attempted.
        if (Utils.isEmpty(appid) || Utils.isEmpty(accessToken)) {
            return new BaseDto(BaseDto.ERROR_CODE, MessageConstant.MSG_YOUXIN_PAY_CONFIG);
        }

        try {
            // The filtered copy leaves the caller's map unchanged; a null or empty value is
            // neither sent nor signed, so optional fields can simply be left blank.
            Map<String, Object> body = new TreeMap<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null && !Utils.isEmpty(String.valueOf(entry.getValue()))) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }

            body.put("app_id", appid);
            // app_id is added before signing so key_sign covers it, while key_sign itself is added
            // afterwards and is not part of the signed text.
            body.put("key_sign", sign(body));

            String url = ConfigProperties.youxinPayServerUrl() + api;
            // The state query parameter is appended only when configured and lies outside the
            // signature.
            if (!Utils.isEmpty(ConfigProperties.youxinPayState())) {
                url += "?state=" + ConfigProperties.youxinPayState();
            }

            logger.info("优信支付请求: {} {}", url, JSON.toJSONString(body));
            JSONObject response = httpPostYouxin(url, new JSONObject(body));

            if (response == null) {
                return new BaseDto(BaseDto.ERROR_CODE, "优信支付接口无响应");
            }

            // httpPostYouxin reports transport and format problems as code equal to
            // BaseDto.ERROR_CODE with a msg field; a server reply carrying the same code is
            // handled identically.
            if (response.containsKey("code") && response.getIntValue("code") == BaseDto.ERROR_CODE) {
                String msg = response.getString("msg");

                logger.error("优信支付接口HTTP失败: {} {}", api, msg);

                return new BaseDto(BaseDto.ERROR_CODE, Utils.isEmpty(msg) ? "优信支付接口请求失败" : msg);
            }

            logger.error("优信支付接口返回: {}", JSON.toJSONString(response));

            // Success is judged only by the integer result field matching successResult; a missing
            // result falls through to the failure branch.
            Integer result = response.getInteger("result");
            if (result != null && result == successResult) {
                JSONObject data = response.getJSONObject("data");

                // When the reply has no data object, the known balance and order fields are copied
                // from the top level so callers read them from one place; absent fields are
                // skipped.
                if (data == null) {
                    data = new JSONObject();

                    String[] keys = {
                            "balance",
                            "order_id",
                            "order_no",
                            "order_amount",
                            "order_discount",
                            "user_truename",
                            "phone_number",
                            "balance_amount"
                    };
                    for (String key : keys) {
                        if (response.get(key) != null) {
                            data.put(key, response.get(key));
                        }
                    }
                }

                return new BaseDto(BaseDto.SUCCESS_CODE, data);
            }

            // Business failures carry their text under message, not msg as transport failures do.
            String message = response.getString("message");

            logger.error("优信支付接口业务失败: {} {}", api, message);

            return new BaseDto(BaseDto.ERROR_CODE, Utils.isEmpty(message) ? "优信支付接口返回失败" : message);
        } catch (Exception e) {
            // Any exception, for example from JSON conversion, is logged with its stack trace and
            // reported as an error with its message.
            logger.error("优信支付接口异常: {}", api, e);

            return new BaseDto(BaseDto.ERROR_CODE, "优信支付接口异常:" + e.getMessage());
        }
    }


    //测试
    private static BaseDto testPost(String api, Map<String, Object> params, int successResult) {
        String appid = "YOUR_APP_ID";
        String accessToken = "YOUR_ACCESS_TOKEN";
        if (Utils.isEmpty(appid) || Utils.isEmpty(accessToken)) {
            return new BaseDto(BaseDto.ERROR_CODE, MessageConstant.MSG_YOUXIN_PAY_CONFIG);
        }

        try {
            Map<String, Object> body = new TreeMap<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null && !Utils.isEmpty(String.valueOf(entry.getValue()))) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }

            body.put("app_id", appid);
            body.put("key_sign", signToken(body,accessToken));

            String url = ConfigProperties.youxinPayServerUrl() + api;
            url += "?state=" + "YOUR_STATE";
            logger.info("优信支付请求: {} {}", url, JSON.toJSONString(body));
            JSONObject response = httpPostYouxin(url, new JSONObject(body));

            if (response == null) {
                return new BaseDto(BaseDto.ERROR_CODE, "优信支付接口无响应");
            }

            if (response.containsKey("code") && response.getIntValue("code") == BaseDto.ERROR_CODE) {
                String msg = response.getString("msg");

                logger.error("优信支付接口HTTP失败: {} {}", api, msg);

                return new BaseDto(BaseDto.ERROR_CODE, Utils.isEmpty(msg) ? "优信支付接口请求失败" : msg);
            }

            logger.error("优信支付接口返回: {}", JSON.toJSONString(response));

            Integer result = response.getInteger("result");
            if (result != null && result == successResult) {
                JSONObject data = response.getJSONObject("data");

                if (data == null) {
                    data = new JSONObject();

                    String[] keys = {
                            "balance",
                            "order_id",
                            "order_no",
                            "order_amount",
                            "order_discount",
                            "user_truename",
                            "phone_number",
                            "balance_amount"
                    };
                    for (String key : keys) {
                        if (response.get(key) != null) {
                            data.put(key, response.get(key));
                        }
                    }
                }

                return new BaseDto(BaseDto.SUCCESS_CODE, data);
            }

            String message = response.getString("message");

            logger.error("优信支付接口业务失败: {} {}", api, message);

            return new BaseDto(BaseDto.ERROR_CODE, Utils.isEmpty(message) ? "优信支付接口返回失败" : message);
        } catch (Exception e) {
            logger.error("优信支付接口异常: {}", api, e);

            return new BaseDto(BaseDto.ERROR_CODE, "优信支付接口异常:" + e.getMessage());
        }
    }

    private static JSONObject httpPostYouxin(String url, JSONObject data) {
        // Timeouts in milliseconds: 3 s to lease a connection, 3 s to connect and 5 s of socket
        // inactivity while reading.
        int CONNECTION_REQUEST_TIMEOUT = 3000;
        int CONNECTION_TIME_OUT = 3000;
        int SOCKET_OUT_TIME = 5000;

        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT)
                .setConnectTimeout(CONNECTION_TIME_OUT)
                .setSocketTimeout(SOCKET_OUT_TIME).build();

        // A new client is created per call and closed in finally, so no connection state is shared
        // between requests.
        CloseableHttpClient client = HttpClients.createDefault();
        CloseableHttpResponse response = null;

        try {
            HttpPost post = new HttpPost(url);
            post.setConfig(requestConfig);

            StringEntity entity = new StringEntity(data.toJSONString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            post.setEntity(entity);

            response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            String string = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject json;

            // Only a 200 status with a body that Utils.isJSON accepts by returning 0 is parsed;
            // anything else becomes a code and msg object carrying the status and raw body, which
            // post reports as failure.
            if (status == 200 && Utils.isJSON(string) == 0) {
                json = JSON.parseObject(string);

            } else {
                json = new JSONObject();
                json.put("code", BaseDto.ERROR_CODE);
                json.put("msg", status == 200 ? ("响应格式错误：" + string) : ("响应状态码：" + status + " " + string));
            }

            return json;
        } catch (SocketTimeoutException e) {
            JSONObject json = new JSONObject();
            json.put("code", BaseDto.ERROR_CODE);
            json.put("msg", "优信支付接口请求超时");

            return json;
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("code", BaseDto.ERROR_CODE);
            json.put("msg", "无法连接优信服务器，" + e.getMessage());

            return json;
        } finally {
            // Close errors are ignored so they cannot replace the result already returned from try
            // or catch.
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            try {
                client.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 通过手机号查询优信卡信息
     *
     * @param phoneNumber 手机号
     * @return 优信余额信息
     */
    public static BaseDto getBalanceByPhone(String phoneNumber) {
        if (Utils.isEmpty(phoneNumber)) {
            return new BaseDto(BaseDto.ERROR_CODE, "手机号不能为空");
        }

        Map<String, Object> params = new HashMap<>();
        // Trimmed so stray whitespace from input reaches neither the server nor the signature.
        params.put("phone_number", phoneNumber.trim());

        return post("/api/wallet/getBalanceByPhone", params);
    }

    /**
     * 通过工号查询优信卡信息
     *
     * @param employeeNo 用户工号
     * @return 优信余额信息
     */
    public static BaseDto getBalanceByEmployeeNo(String employeeNo) {
        if (Utils.isEmpty(employeeNo)) {
            return new BaseDto(BaseDto.ERROR_CODE, "工号不能为空");
        }

        Map<String, Object> params = new HashMap<>();
        params.put("employee_no", employeeNo.trim());

        return post("/api/wallet/getBalanceByEmployeeNo", params);
    }

    /**
     * 通过钱包卡号查询优信卡信息
     *
     * @param cardNo 钱包卡号
     * @return 优信卡信息
     */
    public static BaseDto getBalanceByCardNo(String cardNo) {
        if (Utils.isEmpty(cardNo)) {
            return new BaseDto(BaseDto.ERROR_CODE, "");
        }

        Map<String, Object> params = new HashMap<>();
        params.put("card_no", cardNo.trim());

        return post("/api/wallet/getBalanceByCardNo", params);
    }

    /**
     * 订单支付
     *
     * @param orderNo     订单号
     * @param orderAmount 订单金额
     * @param phoneNumber 手机号
     * @param employeeNo  工号
     * @param authCode    钱包码
     */
    public static BaseDto orderPay(String orderNo, BigDecimal orderAmount, String phoneNumber, String employeeNo, String authCode) {
        if (Utils.isEmpty(orderNo)) {
            return new BaseDto(BaseDto.ERROR_CODE, "订单号不能为空");
        }

        // Zero and negative amounts are rejected before any request is made.
        if (orderAmount == null || orderAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return new BaseDto(BaseDto.ERROR_CODE, "支付金额必须大于0");
        }

        // At least one payer identifier is required; every non-empty one supplied is sent,
        // trimmed.
        if (Utils.isEmpty(phoneNumber) && Utils.isEmpty(employeeNo) && Utils.isEmpty(authCode)) {
            return new BaseDto(BaseDto.ERROR_CODE, "手机号、工号、钱包码至少传一项");
        }

        Map<String, Object> params = new HashMap<>();
        params.put("order_no", orderNo);
        // Rounded half-up to two places and sent as a double, so 12.345 becomes 12.35.
        params.put("order_amount", orderAmount.setScale(2, RoundingMode.HALF_UP).doubleValue());

        if (!Utils.isEmpty(phoneNumber)) {
            params.put("phone_number", phoneNumber.trim());
        }
        if (!Utils.isEmpty(employeeNo)) {
            params.put("employee_no", employeeNo.trim());
        }
        if (!Utils.isEmpty(authCode)) {
            params.put("auth_code", authCode.trim());
        }

        // 读取门店名称
        String storeName = Session.currentSession().getShopEntity().getName();

        // The store name comes from the current session's shop and is sent only when present.
        if (!Utils.isEmpty(storeName)) {
            params.put("store_name", storeName.trim());
        }

        return post("/api/wallet/orderPay", params);
    }

    /**
     * 订单退款
     *
     * @param orderNo     优信支付的原订单号
     * @param refundAmount 退款金额
     * @param phoneNumber 手机号
     * @param reason      退货原因
     */
    public static BaseDto orderRefund(String orderNo, BigDecimal refundAmount, String phoneNumber, String reason) {
        if (Utils.isEmpty(orderNo)) {
            return new BaseDto(BaseDto.ERROR_CODE, "原优信订单号不能为空");
        }

        if (refundAmount == null || refundAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return new BaseDto(BaseDto.ERROR_CODE, "退款金额必须大于0");
        }

        Map<String, Object> params = new HashMap<>();
        params.put("order_no", orderNo);
        // Same rounding as orderPay, so 8.005 becomes 8.01; reason is sent untrimmed and the phone
        // number only when given.
        params.put("refund_amount", refundAmount.setScale(2, RoundingMode.HALF_UP).doubleValue());

        if (!Utils.isEmpty(phoneNumber)) {
            params.put("phone_number", phoneNumber.trim());
        }
        if (!Utils.isEmpty(reason)) {
            params.put("reason", reason);
        }

        return post("/api/wallet/orderRefund", params);
    }

    /**
     * 同步买菜订单信息
     *
     * @param orderNo   本地购买订单号
     * @param amount    订单金额，单位元
     * @param createTime 创建时间
     * @param dishes    菜品列表，空时按订单金额生成一个商品
     */
    public static BaseDto syncOrderInfo(String orderNo, BigDecimal amount, String createTime, JSONArray dishes) {
        if (Utils.isEmpty(orderNo)) {
            return new BaseDto(BaseDto.ERROR_CODE, "订单号不能为空");
        }

        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
            return new BaseDto(BaseDto.ERROR_CODE, "订单金额必须大于0");
        }

        // Unlike the wallet calls, syncing also requires the tenant from ConfigProperties.
        String tenant = ConfigProperties.youxinPayTenant();
        if (Utils.isEmpty(tenant)) {
            return new BaseDto(BaseDto.ERROR_CODE, "优信商户编号(tenant)未配置");
        }

        // amountStr always has two decimals, so 10 becomes 10.00.
        String amountStr = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        JSONArray dishList = dishes;
        // Without dishes, a single item priced at the whole amount is built, with the order number
        // as sku_id and every quantity field set to 1.
        if (dishList == null || dishList.isEmpty()) {
            // new JSONObject(true) keeps insertion order, so fields serialise in the order they
            // are put.
            JSONObject dish = new JSONObject(true);
            // The name drops trailing zeros: 10.50 gives 10.5元商品 and 10 gives 10元商品, because
            // toPlainString avoids the 1E+1 form that stripTrailingZeros produces for 10.00.
            dish.put("name", amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "元商品");
            dish.put("price", amountStr);
            dish.put("sku_id", orderNo);
            dish.put("estimated_weight", "1");
            dish.put("count", "1");
            dish.put("num", "1");
            dish.put("quantity", "1");

            dishList = new JSONArray();
            dishList.add(dish);
        }

        // The user object is sent with all fields empty; as JSON text it is still non-empty, so
        // post does not drop it.
        JSONObject user = new JSONObject(true);
        user.put("name", "");
        user.put("mobile", "");
        user.put("birthday", "");
        user.put("cardno", "");

        Map<String, Object> params = new HashMap<>();
        params.put("order_id", orderNo);
        params.put("amount", amountStr);
        // A null or empty createTime is dropped by post rather than sent.
        params.put("create_time", createTime);
        params.put("pay_type", YOUXIN_ORDER_PAY_TYPE);
        params.put("pay_id", orderNo);
        params.put("device", machineIdentity());
        // user and dishes are passed as JSON strings, so they are signed and sent as string values
        // rather than nested objects.
        params.put("user", user.toJSONString());
        params.put("dishes", dishList.toJSONString());
        params.put("tenant", tenant);

        // This endpoint reports success as result 200 instead of 1.
        return post("/api/dish/order/info", params, 200);
    }

    private static String machineIdentity() {
        String machineId = ConfigProperties.youxinPayMachineId();

        // The configured machine id takes precedence; Common.getDeviceId() is used only when it is
        // empty.
        return Utils.isEmpty(machineId) ? Common.getDeviceId() : machineId;
    }
}
