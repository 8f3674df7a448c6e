/*
 * Wraps the client's calls to the back-office server for shop, merchant, staff and station data.
 * Each static method builds a URL from App.Server.SERVER_URL, usually takes merchant, shop or user
 * ids from Session.currentSession(), sends the request through HttpRequestUtils and returns the
 * reply as a JSONObject, an entity list or a flag. Some requests pass their parameters through
 * Utils.generateSignature and post them without a token, while others use a plain GET or a token
 * POST. Staff and shop lists are kept in static fields after the first successful fetch, so the
 * session must already hold its merchant and shop ids before these methods run.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.model.dto.SoftUpdateDto;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.util.HardwareUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 门店信息
 *
 */
public class ShopSynchronized {

    private static Logger logger = LoggerFactory.getLogger(ShopSynchronized.class);

    /**
     * Staff list filled by getShopUser. It is private and never cleared here, so once non-empty it
     * is served for the rest of the run. It is not keyed by shop id, so a later call with another
     * shopId gets the first list.
     */
    private static List<User> userList;

    /**
     * Shop list cached by getAllShop in the same way. The fallback list read from the local
     * database is never stored here.
     */
    private static List<ShopEntity> shopEntityList;

    /**
     * 获取门店人员
     */
    public static List<User> getShopUser(Integer shopId) {
        try {
            // The cache is checked before any network call, and an empty cached list counts as a
            // miss, so it triggers a fresh request.
            if (Utils.isNotEmpty(userList)) {
                return userList;
            }
            String url = App.Server.SERVER_URL +
                    "supermarket/client-api/user/list?shopId=" + shopId + "&merchantId=" + Session.currentSession().getMerchantId();
            String doGet = HttpRequestUtils.doGet(url);
            // A blank reply, a body that does not pass isJSON, a non-zero code or an exception all
            // end in a new empty list. Callers therefore see the same result for a failure as for
            // a shop with no staff.
            if (Utils.isNotEmpty(doGet) && Utils.isJSON(doGet) == 0) {
                JSONObject jsonObject = JSON.parseObject(doGet);
                if (Utils.ZERO.equals(jsonObject.getInteger("code"))) {
                    userList = JsonUtils.toJavaArray(jsonObject.getString("data"), User.class);
                    return userList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Puts the merchant id and user id in the path and posts an empty JSON body. Returns null when
     * the reply is null, its code is not 0, or the call throws.
     */
    public static User getUserCodeAndNicknameById(Long userId) {
        try {
            String url = App.Server.SERVER_URL + "supermarket/client-api/user/"
                    + Session.currentSession().getMerchantId() + "/" + userId;

            JSONObject result = HttpRequestUtils.httpPost(url, new JSONObject());
            if (result == null || !Utils.ZERO.equals(result.getInteger("code"))) {
                return null;
            }
            return JsonUtils.toJavaObject(result.getString("data"), User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置门店支付配置
     */
    public static JSONObject setShopPayConfig(Integer payConfig) {
        // The session value is changed only after the server accepts the request.
        JSONObject jsonObject = new JSONObject();
        // getShopId() is dereferenced for toString(), so the session must hold a shop id.
        String url = String.format(App.Server.SERVER_URL + "shop/pcSetShopPayConfig?shopId=%s&payConfig=%d", Session.currentSession().getShopId().toString(), payConfig);
        String doGet = HttpRequestUtils.doGet(url);
        if (Utils.isNotEmpty(doGet) && Utils.isJSON(doGet) == 0) {
            jsonObject = JSON.parseObject(doGet);
            // Success here is a returnCode of "ok", not the code 0 used by the client-api
            // endpoints. Any other returnCode is passed back unchanged and leaves the session
            // untouched.
            if ("ok".equals(jsonObject.getString("returnCode"))) {
                Session.currentSession().getShopEntity().setPayConfig(payConfig);
            }
        } else {
            // A blank or non-JSON reply is replaced by an error object, so callers can always read
            // returnCode.
            jsonObject.put("returnCode", "error");
            jsonObject.put("message", "error");
        }
        return jsonObject;
    }

    /**
     * 获取商户下的全部门店 信息
     */
    public static List<ShopEntity> getAllShop() {
        if (Utils.isNotEmpty(shopEntityList)) {
            return shopEntityList;
        }
        String url = App.Server.SERVER_URL + "shop/allShopList";
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        // The merchant id is turned into a signed request body, which is posted as form data
        // without a token.
        String signature = Utils.generateSignature(params);
        JSONObject httpPost = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
        String returnCode = httpPost.getString("returnCode");
        if ("ok".equals(returnCode)) {
            shopEntityList = httpPost.getJSONArray("shopList").toJavaList(ShopEntity.class);
            return shopEntityList;
        }
        // Fallback is a one-element list holding the current shop, read by primary key from the
        // local SQLite store. It is not cached, so the next call asks the server again.
        List<ShopEntity> list = new ArrayList<>();
        ShopEntity shopEntity = GetSqlite.getInstance().getShopService().selectByPrimaryKey(Session.currentSession().getShopId());
        list.add(shopEntity);
        return list;
    }

    public static JSONObject findMerchantMsg() {
        String url = App.Server.SERVER_URL + "merchant/new/getMerchantMsg";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merchantId", Session.currentSession().getMerchantId());
        String doGet = HttpRequestUtils.doGet(url, jsonObject);
        if (Utils.isNotEmpty(doGet) && Utils.isJSON(doGet) == 0) {
            return JSON.parseObject(doGet);
        }
        JSONObject object = new JSONObject();
        object.put("returnCode", "error");
        // The raw reply text, which may be empty, is kept as the message so the caller can show or
        // log it.
        object.put("message", doGet);
        return object;
    }

    public static JSONObject sendVerificationCode(String phone, Integer codeType) {
        String url = App.Server.SERVER_URL + "merchant/sendVerificationCode";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        // The current shop's signature text is sent when it is set; otherwise a fixed default text
        // is used.
        jsonObject.put("signature", Utils.isNotEmpty(Session.currentSession().getShopEntity().getSignature()) ?
                Session.currentSession().getShopEntity().getSignature() : "云商");
        jsonObject.put("codeType", codeType);
        String signature = Utils.generateSignature(jsonObject);
        JSONObject httpPost = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
        logger.info("发送验证码 : " + JSON.toJSONString(httpPost));
        return httpPost;
    }

    /**
     * Reports this machine to the server: host name, disk serial numbers, address, online flag and
     * the session user. The POST runs on a ThreadTool worker, so the caller does not wait. Errors
     * while collecting the host data are logged, and nothing is sent in that case.
     */
    public static void sendLocalHostName(Integer online) {
        JSONObject jsonObject = new JSONObject();
        try {
            String url = App.Server.SERVER_URL + "shop/updateShopLocalMsg";
            String hostName = InetAddress.getLocalHost().getHostName();
            String hostAddress = HardwareUtils.IPV4;
            // HardwareUtils.IPV4 is used unless it equals App.Server.SERVER_IP_INDEX; in that case
            // the address the JDK reports for the local host is sent instead.
            if (App.Server.SERVER_IP_INDEX.equals(HardwareUtils.IPV4)) {
                hostAddress = InetAddress.getLocalHost().getHostAddress();
            }
            String diskSerialNumber = HardwareUtils.getListSerialNumber();
            jsonObject.put("hostName", hostName);
            jsonObject.put("diskSerialNumber", diskSerialNumber);
            jsonObject.put("shopId", Session.currentSession().getShopId());
            jsonObject.put("online", online);
            jsonObject.put("hostAddress", hostAddress);
            jsonObject.put("type", Utils.ZERO);
            jsonObject.put("userId", Session.currentSession().getUserId());
            jsonObject.put("userName", Session.currentSession().getUserName());
            // The signature is computed on the caller's thread, so the background task sends a
            // snapshot of the values gathered here.
            String signature = Utils.generateSignature(jsonObject);
            ThreadTool.execute(() -> {
                JSONObject httpPost = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
                if (httpPost != null) {
                    String code = httpPost.getString("code");
                    // A reply without a code field is taken as success, and its data.sIndex
                    // becomes RabbitService.index. When any code is present, the index becomes
                    // Utils.ONE. A null reply leaves the index as it was.
                    if (Utils.isEmpty(code)) {
                        JSONObject data = httpPost.getJSONObject("data");
                        RabbitService.index = data.getInteger("sIndex");
                    } else {
                        RabbitService.index = Utils.ONE;
                    }
                }
                logger.info("登录信息：" + JSON.toJSONString(httpPost));
            });
        } catch (Exception e) {
            logger.error("登录信息：" + e.getMessage());
        }
    }

    /**
     * Sends a signed form post that changes the check and online flags of the record with this id.
     * The reply is only logged.
     */
    public static void updateOnlineMsg(Integer id, Integer isCheck, Integer online) {
        JSONObject jsonObject = new JSONObject();
        String url = App.Server.SERVER_URL + "shop/updateOnlineMsg";
        jsonObject.put("id", id);
        jsonObject.put("isCheck", isCheck);
        jsonObject.put("online", online);
        String signature = Utils.generateSignature(jsonObject);
        JSONObject httpPost = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
        logger.info("变更在线信息：" + httpPost.toJSONString());
    }

    /**
     * Asks how many stations of this shop are online. It returns FALSE, after showing a prompt,
     * only when the count has reached the shop's limit; otherwise it returns TRUE.
     */
    public static Boolean onlineQty() {
        JSONObject jsonObject = new JSONObject();
        String url = App.Server.SERVER_URL + "shop/onlineQty";
        jsonObject.put("shopId", Session.currentSession().getShopId());
        jsonObject.put("type", Utils.ZERO);
        String diskSerialNumber = HardwareUtils.getListSerialNumber();
        jsonObject.put("diskSerialNumber", diskSerialNumber);
        String signature = Utils.generateSignature(jsonObject);
        JSONObject httpPost = HttpRequestUtils.httpPostNoToken(url, signature, HttpRequestUtils.FORM_DATA);
        // A reply containing the network-timeout message stores CONNECT_CLOSE as "true" through
        // ConfigProperties, and the method then carries on with the checks below.
        if (httpPost.toJSONString().contains(MessageConstant.MSG_NETWORK_TIMEOUT)) {
            ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.TRUE.toString());
        }
        logger.info("门店在线数量：" + httpPost.toJSONString());
        Integer code = httpPost.getInteger("code");
        if (Utils.ZERO.equals(code)) {
            JSONObject data = httpPost.getJSONObject("data");
            Integer onlineQty = data.getInteger("onlineQty");
            // A limit of zero or less is treated as 100. For example, onlineQty 3 with
            // shopOnlineNumber 0 gives a limit of 100 and passes, while onlineQty 3 with
            // shopOnlineNumber 3 gives 3 >= 3 and returns FALSE.
            Integer shopOnlineNumber = (data.getInteger("shopOnlineNumber").compareTo(Utils.ZERO) <= 0 ? 100 : data.getInteger("shopOnlineNumber"));
            if (onlineQty >= shopOnlineNumber) {
                ConfirmDialog.prompt(String.format("门店在线数量: %d ,站点数量已满", onlineQty));
                return Boolean.FALSE;
            }
        }
        // Any reply whose code is not 0 also lets this station proceed.
        return Boolean.TRUE;
    }


    /**
     * 图片文字识别（OCR）
     */
    public static JSONObject getOcr(File file) {
        // Uploads the file to the server's text-recognition endpoint and returns its reply
        // unchanged after logging it.
        String url = App.Server.SERVER_URL + "baidu/ocr/accurate/1";
        JSONObject jsonObject = HttpRequestUtils.filePost(url, file);
        logger.info("getOcr:" + JSON.toJSONString(jsonObject));
        return jsonObject;
    }


    public static JSONObject paymentAmount(Integer type, Integer number, Integer totalFee) {
        String url = App.Server.SERVER_URL + "SaoBeiPay/smsPay";
        JSONObject params = new JSONObject();
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("totalFee", totalFee);
        params.put("number", number);
        params.put("type", type);
        String signature = Utils.generateSignature(params);
        // Posts the signed merchant, amount, count and type fields as form data over the token
        // POST and returns the reply unparsed.
        JSONObject httpPost = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
        logger.info("paymentAmount :" + JSONObject.toJSONString(httpPost));
        return httpPost;
    }

    public static List<SoftUpdateDto> findClientVersion() {
        final String url = App.Server.SERVER_URL + "supermarket/client-api/findClientVersion";
        List<SoftUpdateDto> softUpdateDtos = new ArrayList<>();

        // 调接口获取客户端版本列表
        String doGet = HttpRequestUtils.doGet(url);
        // A reply that does not pass isJSON leaves the list empty.
        if (Utils.isJSON(doGet) == 0) {
            ResponseDto responseDto = JSON.parseObject(doGet, ResponseDto.class);
            // The data field is turned back into text and parsed as an array. When that gives
            // null, the loop guard yields an empty list.
            JSONArray array = JSON.parseArray(String.valueOf(responseDto.getData()));
            for (int i = 0; array != null && i < array.size(); i++) {
                JSONObject data = array.getJSONObject(i);
                // Each element is re-serialized and mapped to SoftUpdateDto, so the list keeps the
                // order the server sent.
                SoftUpdateDto updateDto = JSON.parseObject(data.toJSONString(), SoftUpdateDto.class);
                softUpdateDtos.add(updateDto);
            }
        }
        return softUpdateDtos;
    }

}
