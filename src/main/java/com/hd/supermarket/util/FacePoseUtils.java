/*
 * Runs face payments at the checkout by sending JSON commands to a local native face service
 * through JNA and settling the payment through one of two backend services. Every native call
 * follows one pattern: build a request with cmd, version and the current epoch second, pass its
 * bytes to wxpayCallFaceService, copy the returned buffer, release it, and parse it as JSON.
 * facePay keeps the backend's face authorization in the static saveJson and reuses it until it is
 * within ADVANCE_TIME of expiry. It then gets a face code, charges it, and reports the result and
 * releases the service on a background thread. stopWxPayFace reads the same cache, and the last
 * two methods start the native service process or download and unpack its files.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dll.WXFacePose;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacePoseUtils {

    private static Logger log = LoggerFactory.getLogger(FacePoseUtils.class);

    /**
     * Values that the native service puts in return_code and return_msg on success, also used for
     * this class's own results.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";

    /**
     * Success value of return_code and result_code in responses from the system API service,
     * checked on the non-4 pay config path.
     */
    public static final String SUCCESS_CODE = "01";
    public static final String ERROR_CODE = "02";

    public static final String RETURN_CODE = "return_code";
    public static final String RESULT_CODE = "result_code";
    public static final String RETURN_MSG = "return_msg";
    public static final String RETURN_DATA = "data";
    /**
     * Cache shared by facePay and stopWxPayFace, holding saveTime (epoch seconds), expiresIn
     * (seconds) and faceInfo, the backend's authorization response. It is null until the first
     * facePay call and is never cleared here.
     */
    private static JSONObject saveJson;

    /**
     * Seconds before the cached authorization expires at which facePay fetches a new one.
     */
    private static long ADVANCE_TIME = 2 * 60;

    /**
     * Download base URL; downloadInstall appends the archive name to it.
     */
    public static final String WX_FACE_FILE_URL = App.Server.SERVER_URL + "update/fileDownLoad?fileName=wxface/";

    /**
     * 人脸支付（刷脸支付）
     */
    public static JSONObject facePay(String totalFee, String orderBody) {
        // Returns return_code and return_msg, plus the payment backend's response under data once
        // a face code was obtained. Any failed step before that returns ERROR with that step's
        // message.
        JSONObject jsonObject = new JSONObject();
        if (saveJson == null) {
            saveJson = new JSONObject();
        }
        // Turns totalFee into a two-decimal amount for the pay config 4 backend, e.g. "1234"
        // becomes "12.34" and "5" becomes "0.05". A non-numeric totalFee throws here.
        String payAmount = new BigDecimal(totalFee).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).toString();
        Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();


        Long oldSaveTime = saveJson.getLong("saveTime");
        Long oldExpiresIn = saveJson.getLong("expiresIn");
        // Epoch seconds, the same unit as saveTime and expiresIn.
        long nowTime = System.currentTimeMillis()/1000;

        // Refreshes when nothing is cached or the token is at most ADVANCE_TIME from expiry. Saved
        // at 1000 with expiresIn 3600, 1000 - 1000 - 3600 + 120 is negative, so the cache is
        // reused; from now = 4480 the sum is zero or more and a refresh runs.
        if (oldSaveTime == null || (nowTime - oldSaveTime - oldExpiresIn + ADVANCE_TIME) >= 0L) {
            jsonObject = initWxPayFace();
            //强行休眠
            try {
                // Pauses 200 ms between initialization and the raw data request. An interruption
                // is only printed, and the flow goes on.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String returnCode = jsonObject.getString(RETURN_CODE);
            String returnMsg = jsonObject.getString(RETURN_MSG);
            // The native service must report SUCCESS in both return_code and return_msg before the
            // next step runs.
            if (SUCCESS.equals(returnCode) && SUCCESS.equals(returnMsg)) {
                jsonObject = getWxPayFaceRawData();
                returnCode = jsonObject.getString(RETURN_CODE);
                returnMsg = jsonObject.getString(RETURN_MSG);
                if (SUCCESS.equals(returnCode) && SUCCESS.equals(returnMsg)) {
                    String rawData = jsonObject.getString("rawdata");
                    // Pay config 4 obtains the face authorization from the pay-execute service,
                    // passing the raw face data. Every other config uses the system API service.
                    if (Integer.valueOf(4).equals(payConfig)) {
                        JSONObject payExecute = GetSqlite.getInstance().getSuixingPayService().payExecute(payAmount, null, null, 5, rawData, 3);
                        String code = payExecute.getString("code");
                        String msg = payExecute.getString("msg");
                        String mno = payExecute.getString("mno");
                        // This backend reports errors at two levels: code for the call itself and
                        // bizCode inside respData. Both must be "0000".
                        if (!"0000".equals(code)) {
                            jsonObject.clear();
                            jsonObject.put(RETURN_CODE, ERROR);
                            jsonObject.put(RETURN_MSG, msg);
                            return jsonObject;
                        }
                        JSONObject respData = payExecute.getJSONObject("respData");
                        String bizCode = respData.getString("bizCode");
                        String bizMsg = respData.getString("bizMsg");
                        if (!"0000".equals(bizCode)) {
                            jsonObject.clear();
                            jsonObject.put(RETURN_CODE, ERROR);
                            jsonObject.put(RETURN_MSG, bizMsg);
                            return jsonObject;
                        }
                        String expireTime = respData.getString("expireTime");
                        // mno comes from the outer response but is stored inside respData, because
                        // the code after the refresh reads it back from faceInfo as the app id.
                        respData.put("mno", mno);
                        saveJson.put("saveTime", nowTime);
                        saveJson.put("faceInfo", respData);
                        // expiresIn is stored exactly as the backend returned expireTime. The
                        // expiry check at the top of the next call reads it as a number of
                        // seconds.
                        saveJson.put("expiresIn", expireTime);
                    } else {
                        JSONObject faceInfo = GetSqlite.getInstance().getSysApiSweepService().getFaceInfo(rawData);
                        String code = faceInfo.getString(RETURN_CODE);
                        String resultCode = faceInfo.getString(RESULT_CODE);
                        returnMsg = faceInfo.getString(RETURN_MSG);
                        // The system API service must return SUCCESS_CODE in both return_code and
                        // result_code. Only then is its response cached as faceInfo.
                        if (SUCCESS_CODE.equals(code) && SUCCESS_CODE.equals(resultCode)) {
                            Integer expiresIn = faceInfo.getInteger("expires_in");
                            saveJson.put("saveTime", nowTime);
                            saveJson.put("faceInfo", faceInfo);
                            saveJson.put("expiresIn", expiresIn);
                        } else {
                            jsonObject.clear();
                            jsonObject.put(RETURN_CODE, ERROR);
                            jsonObject.put(RETURN_MSG, returnMsg);
                            return jsonObject;
                        }
                    }
                } else {
                    jsonObject.clear();
                    jsonObject.put(RETURN_CODE, ERROR);
                    jsonObject.put(RETURN_MSG, returnMsg);
                    return jsonObject;
                }
            } else {
                jsonObject.clear();
                jsonObject.put(RETURN_CODE, ERROR);
                jsonObject.put(RETURN_MSG, returnMsg);
                return jsonObject;
            }
        }
        // Reached with either a fresh or a reused cache. The two backends name the same four
        // values differently, so the branch below must match the one that filled the cache.
        JSONObject faceInfo = saveJson.getJSONObject("faceInfo");
        String subMchid;
        String subServNo;
        String authInfo;
        String subServAppid;
        if (Integer.valueOf(4).equals(payConfig)) {
            subMchid = faceInfo.getString("subMchId");
            subServNo = faceInfo.getString("subAppId");
            authInfo = faceInfo.getString("authInfo");
            subServAppid = faceInfo.getString("mno");
        } else {
            authInfo = faceInfo.getString("authinfo");
            JSONObject subMchidInfo = faceInfo.getJSONObject("sub_mchid_info");
            subMchid = subMchidInfo.getString("sub_mchid");
            subServAppid = subMchidInfo.getString("sub_serv_appid");
            subServNo = subMchidInfo.getString("sub_serv_no");
        }

        // The trade number is the 14-digit local timestamp followed by a 3-digit random number
        // from 100 to 998, giving 17 characters. Two calls in the same second can repeat a value
        // only if the random suffix also matches.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        Random random = new Random();
        Integer randomCode = random.nextInt(899) + 100;
        String outTradeNo = time.concat(Utils.toString(randomCode));
        String screenIndex = "1";
        // Screen index 2 is sent when a second screen is detected, otherwise 1.
        if (IsDoubleScreen.doubleScreen()) {
            screenIndex = "2";
        }
        // subServAppid is sent as the app id, subServNo as the merchant id and subMchid as the
        // store id. updateWxPayFacePayResult receives them in the same order.
        jsonObject = getWxPayFaceCode(subServAppid, subServNo, subMchid, authInfo, outTradeNo, totalFee, screenIndex);
        String returnCode = jsonObject.getString(RETURN_CODE);
        String returnMsg = jsonObject.getString(RETURN_MSG);
        if (SUCCESS.equals(returnCode) && SUCCESS.equals(returnMsg)) {
            String faceCode = jsonObject.getString("face_code");
            String openid = jsonObject.getString("openid");
            // Stays ERROR unless the chosen backend confirms the charge.
            String payResult = ERROR;
            //走对接支付
            JSONObject facePay;
            if (Integer.valueOf(4).equals(payConfig)) {
                // Charges the face code under this call's outTradeNo.
                JSONObject payExecute = GetSqlite.getInstance().getSuixingPayService().payExecute(payAmount, faceCode, outTradeNo, Utils.ZERO, null, 3);
                String code = payExecute.getString("code");
                if ("0000".equals(code)) {
                    facePay = payExecute.getJSONObject("respData");
                    String bizCode = facePay.getString("bizCode");
                    if ("0000".equals(bizCode)) {
                        payResult = SUCCESS;
                    }
                } else {
                    // When the call-level code fails, the whole response is returned as data, and
                    // no respData is read.
                    facePay = payExecute;
                }
            } else {
                //走系统api
                facePay = GetSqlite.getInstance().getSysApiSweepService().facePay(faceCode, outTradeNo, openid, totalFee, orderBody);
                String code = facePay.getString(RETURN_CODE);
                String resultCode = facePay.getString(RESULT_CODE);
                returnMsg = facePay.getString(RETURN_MSG);
                // returnMsg is taken from this backend's response, so it becomes the message on
                // failure. On the pay config 4 path it keeps the native service's message.
                if (SUCCESS_CODE.equals(code) && SUCCESS_CODE.equals(resultCode)) {
                    payResult = SUCCESS;
                }
            }
            // Copies the result into a final variable so the lambda below can capture it.
            final String result = payResult;
            // Reports the result to the native service and then releases it, off the calling
            // thread. facePay returns without waiting, and any failure here is not seen by the
            // caller.
            ThreadTool.execute(() -> {
                updateWxPayFacePayResult(subServAppid, subServNo, subMchid, authInfo, result);
                releaseWxpayface();
            });
            jsonObject.clear();
            // return_code shows the payment outcome, not whether the face code step worked.
            jsonObject.put(RETURN_CODE, SUCCESS.equals(payResult)? SUCCESS : ERROR);
            jsonObject.put(RETURN_MSG, SUCCESS.equals(payResult)? SUCCESS : returnMsg);
            jsonObject.put(RETURN_DATA, facePay);
        }else {
            jsonObject.clear();
            jsonObject.put(RETURN_CODE, ERROR);
            jsonObject.put(RETURN_MSG, returnMsg);
        }
        log.info("facePay:" + jsonObject.toJSONString());
        return jsonObject;
    }

    /**
     * 初始化微信刷脸
     */
    public static JSONObject initWxPayFace() {
        // Asks the native service to initialize. A non-zero call result is reported as the face
        // application not running.
        JSONObject reqBuf = new JSONObject();
        reqBuf.put("cmd", "initWxpayface");
        reqBuf.put("version", Utils.ONE);
        reqBuf.put("now", System.currentTimeMillis()/1000);

        // Request and response bytes use the platform's default charset in both directions.
        byte[] bytes = reqBuf.toJSONString().getBytes();
        PointerByReference pRespBuf = new PointerByReference();
        IntByReference pRespSize = new IntByReference();
        int callResult = WXFacePose.FacePose.Instance.wxpayCallFaceService(bytes, bytes.length, pRespBuf, pRespSize);
        if (callResult == 0) {
            Pointer pointer = pRespBuf.getValue();
            // Copies pRespSize bytes out of native memory. This must happen before the release
            // call below, which gives the buffer back to the native library.
            byte[] buffer = pointer.getByteArray(0L, pRespSize.getValue());
            String data = new String(buffer);
            wxPayReleaseResponse(pRespBuf);
            log.info("initWxpayface:" + data);
            return JSON.parseObject(data);
        }else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RETURN_CODE, ERROR);
            jsonObject.put(RETURN_MSG, "微信刷脸应用未启动");
            log.info("initWxpayface:" + jsonObject.toJSONString());
            return jsonObject;
        }
    }

    /**
     * 获取当前人脸数据（rawdata）
     */
    public static JSONObject getWxPayFaceRawData() {
        // Gets the raw face data, which facePay passes to the payment backend to get authorization
        // info.
        JSONObject reqBuf = new JSONObject();
        reqBuf.put("cmd", "getWxpayfaceRawdata");
        reqBuf.put("version", Utils.ONE);
        reqBuf.put("now", System.currentTimeMillis()/1000);

        byte[] bytes = reqBuf.toJSONString().getBytes();
        PointerByReference pRespBuf = new PointerByReference();
        IntByReference pRespSize = new IntByReference();

        int callResult = WXFacePose.FacePose.Instance.wxpayCallFaceService(bytes, bytes.length, pRespBuf, pRespSize);
        if (callResult == 0) {
            Pointer pointer = pRespBuf.getValue();
            byte[] buffer = pointer.getByteArray(0L,pRespSize.getValue());
            String data = new String(buffer);
            wxPayReleaseResponse(pRespBuf);
            log.info("getWxpayfaceRawdata:" + data);
            return JSON.parseObject(data);
        }else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RETURN_CODE, ERROR);
            jsonObject.put(RETURN_MSG, "获取rawdata失败");
            log.info("getWxpayfaceRawdata:" + jsonObject.toJSONString());
            return jsonObject;
        }
    }


    /**
     * 获取人脸支付凭证
     */
    public static JSONObject getWxPayFaceCode(String appId, String mchId, String storeId,
                                              String authInfo, String outTradeNo, String totalFee, String screenIndex) {

        // Asks the native service for a face code and the user's openid for one trade. The
        // response keys face_code and openid are read by facePay.
        JSONObject reqBuf = new JSONObject();
        reqBuf.put("cmd", "getWxpayfaceCode");
        reqBuf.put("version", Utils.ONE);
        reqBuf.put("now", System.currentTimeMillis()/1000);
        reqBuf.put("appid", appId);
        reqBuf.put("mch_id", mchId);
        reqBuf.put("store_id", storeId);
        // Fixed request options: face payment mode, face_code_type "1" and the on-screen keyboard
        // left enabled.
        reqBuf.put("face_authtype", "FACEPAY");
        reqBuf.put("authinfo", authInfo);
        reqBuf.put("out_trade_no", outTradeNo);
        reqBuf.put("total_fee", totalFee);
        reqBuf.put("face_code_type", "1");
        reqBuf.put("screen_index", screenIndex);
        reqBuf.put("disable_keyboard", "0");
        log.info("getWxpayfaceCode:" + reqBuf.toJSONString());
        byte[] bytes = reqBuf.toJSONString().getBytes();
        PointerByReference pRespBuf = new PointerByReference();
        IntByReference pRespSize = new IntByReference();

        int callResult = WXFacePose.FacePose.Instance.wxpayCallFaceService(bytes, bytes.length, pRespBuf, pRespSize);
        if (callResult == 0) {
            Pointer pointer = pRespBuf.getValue();
            byte[] buffer = pointer.getByteArray(0L,pRespSize.getValue());
            String data = new String(buffer);
            wxPayReleaseResponse(pRespBuf);
            log.info("getWxpayfaceCode:" + data);
            return JSON.parseObject(data);
        }else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RETURN_CODE, ERROR);
            jsonObject.put(RETURN_MSG, "获取人脸支付凭证失败");
            log.info("getWxpayfaceRawdata:" + jsonObject.toJSONString());
            return jsonObject;
        }
    }

    /**
     * 停止微信刷脸付款
     */
    public static JSONObject stopWxPayFace() {
        // Needs a cached authorization from an earlier facePay, and otherwise answers that face
        // payment was not started. It only reads the cache and leaves it in place.
        JSONObject faceInfo = saveJson == null ? null : saveJson.getJSONObject("faceInfo");
        JSONObject object = new JSONObject();
        if (faceInfo == null) {
            object.put(RETURN_CODE, ERROR);
            object.put(RETURN_MSG, "未启动刷脸支付");
            return object;
        }
        String authInfo;
        String subServAppid;
        String subServNo;

        JSONObject subMchidInfo = faceInfo.getJSONObject("sub_mchid_info");
        // Tells the two cache formats apart by the presence of sub_mchid_info, which only the
        // system API response has, instead of by the shop's pay config.
        if (subMchidInfo == null) {
            authInfo = faceInfo.getString("authInfo");
            subServAppid = faceInfo.getString("mno");
            subServNo = faceInfo.getString("subAppId");
        } else {
            authInfo = faceInfo.getString("authinfo");
            subServAppid = subMchidInfo.getString("sub_serv_appid");
            subServNo = subMchidInfo.getString("sub_serv_no");
        }

        JSONObject reqBuf = new JSONObject();
        reqBuf.put("cmd", "stopWxpayface");
        reqBuf.put("version", Utils.ONE);
        reqBuf.put("now", System.currentTimeMillis()/1000);
        // Same id mapping as the face code request: the app id value goes in appid and the service
        // number in mch_id.
        reqBuf.put("appid", subServAppid);
        reqBuf.put("mch_id", subServNo);
        reqBuf.put("authinfo", authInfo);

        byte[] bytes = reqBuf.toJSONString().getBytes();
        PointerByReference pRespBuf = new PointerByReference();
        IntByReference pRespSize = new IntByReference();

        int callResult = WXFacePose.FacePose.Instance.wxpayCallFaceService(bytes, bytes.length, pRespBuf, pRespSize);
        if (callResult == 0) {
            Pointer pointer = pRespBuf.getValue();
            byte[] buffer = pointer.getByteArray(0L, pRespSize.getValue());
            String data = new String(buffer);
            wxPayReleaseResponse(pRespBuf);
            log.info("stopWxpayface:" + data);
            return JSON.parseObject(data);
        }else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RETURN_CODE, ERROR);
            jsonObject.put(RETURN_MSG, "停止刷脸支付失败");
            log.info("stopWxpayface:" + jsonObject.toJSONString());
            return jsonObject;
        }
    }


    /**
     * 更新人脸支付结果
     */
    public static JSONObject updateWxPayFacePayResult(String appId, String mchId, String storeId,
                                                      String authInfo, String payResult) {

        // Tells the native service whether the charge succeeded. payResult is SUCCESS or ERROR as
        // set by facePay.
        JSONObject reqBuf = new JSONObject();
        reqBuf.put("cmd", "updateWxpayfacePayResult");
        reqBuf.put("version", Utils.ONE);
        reqBuf.put("now", System.currentTimeMillis()/1000);
        reqBuf.put("appid", appId);
        reqBuf.put("mch_id", mchId);
        reqBuf.put("store_id", storeId);
        reqBuf.put("authinfo", authInfo);
        reqBuf.put("payresult", payResult);

        byte[] bytes = reqBuf.toJSONString().getBytes();
        PointerByReference pRespBuf = new PointerByReference();
        IntByReference pRespSize = new IntByReference();

        int callResult = WXFacePose.FacePose.Instance.wxpayCallFaceService(bytes, bytes.length, pRespBuf, pRespSize);
        if (callResult == 0) {
            Pointer pointer = pRespBuf.getValue();
            byte[] buffer = pointer.getByteArray(0L,pRespSize.getValue());
            String data = new String(buffer);
            wxPayReleaseResponse(pRespBuf);
            log.info("updateWxpayfacePayResult:" + data);
            return JSON.parseObject(data);
        }else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RETURN_CODE, ERROR);
            jsonObject.put(RETURN_MSG, "更新支付结果失败");
            log.info("getWxpayfaceRawdata:" + jsonObject.toJSONString());
            return jsonObject;
        }
    }

    /**
     * 释放微信刷脸服务
     */

    public static JSONObject releaseWxpayface() {
        // Releases the native face service. facePay calls it after every payment attempt that got
        // a face code.
        JSONObject reqBuf = new JSONObject();
        reqBuf.put("cmd", "releaseWxpayface");
        reqBuf.put("version", Utils.ONE);
        reqBuf.put("now", System.currentTimeMillis()/1000);

        byte[] bytes = reqBuf.toJSONString().getBytes();
        PointerByReference pRespBuf = new PointerByReference();
        IntByReference pRespSize = new IntByReference();
        int callResult = WXFacePose.FacePose.Instance.wxpayCallFaceService(bytes, bytes.length, pRespBuf, pRespSize);
        if (callResult == 0) {
            Pointer pointer = pRespBuf.getValue();
            byte[] buffer = pointer.getByteArray(0L, pRespSize.getValue());
            String data = new String(buffer);
            wxPayReleaseResponse(pRespBuf);
            log.info("releaseWxpayface:" + data);
            return JSON.parseObject(data);
        }else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RETURN_CODE, ERROR);
            jsonObject.put(RETURN_MSG, "释放人脸服务失败");
            log.info("releaseWxpayface:" + jsonObject.toJSONString());
            return jsonObject;
        }
    }

    /**
     * 释放资源
     */
    public static void wxPayReleaseResponse(PointerByReference pRespBuf) {
        // Frees a response buffer allocated by the native library. Each successful
        // wxpayCallFaceService call here is followed by exactly one such release, after its bytes
        // have been copied.
        WXFacePose.FacePose.Instance.wxpayReleaseResponse(pRespBuf);
    }

    /**
     * 启动刷脸服务
     */
    public static void startFacePayService() {
        // Does nothing unless the WX_FACE_PAY setting parses as true. When the setting is missing
        // it defaults to false.
        if (!Boolean.valueOf(ConfigProperties.getString(ConfigProperties.WX_FACE_PAY, Boolean.FALSE.toString()))) {
            return;
        }
        List<String> allTask = Utils.getAllTask();
        List<String> list = Utils.filterTaskName(allTask);
        // Skips starting anything if a process named WxpayFaceService already appears in the
        // filtered task list.
        if (!list.contains("WxpayFaceService")) {
            String homePath = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
            // Candidate launchers: a desktop shortcut and the default install location. Every one
            // that exists as a file is opened.
            String[] softwarePath = {
                    homePath.concat(File.separator).concat("刷脸应用.lnk"),
                    "C:\\Program Files (x86)\\WxpayFace\\WxpayFaceService.exe"
            };
            Boolean isStart = false;
            for (String path : softwarePath) {
                File programFile = new File(path);
                if (programFile.isFile()) {
                    Common.openFile(programFile.getAbsolutePath());
                    isStart = true;
                }
            }
            // When neither launcher exists, opens the offline installer that downloadInstall
            // unpacks into the wxface folder.
            if (!isStart) {
                File wxFaceFile = new File(FileUtils.absolutePath + "\\wxface\\WxpayFaceInstaller-offline-1.23.100.84-release-signed.exe");
                Common.openFile(wxFaceFile.getAbsolutePath());
            }
        }
    }

    /**
     * 下载并解压微信刷脸SDK
     */
    public static void downloadInstall() {
        // Ensures the wxface folder holds both the SDK library and the installer. If the folder is
        // empty or either file is missing, it downloads the archive again and unpacks it.
        String wxFaceFile = FileUtils.absolutePath + "/" + "wxface";
        log.info("downloadInstall beginTime:" + DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
        FileUtils.mkdir(wxFaceFile, false);
        File[] files = FileUtils.listAll(wxFaceFile);
        try {
            boolean isDownLoad = false;
            if (Utils.isEmpty(files)) {
                isDownLoad = true;
            }else {
                boolean dll = false;
                boolean exe = false;
                String dllPath = FileUtils.absolutePath + "\\wxface\\WxpayFaceSDK.dll";
                String exePath = FileUtils.absolutePath + "\\wxface\\WxpayFaceInstaller-offline-1.23.100.84-release-signed.exe";
                for (File file : files) {
                    String canonicalPath = file.getCanonicalPath();
                    // A file counts as present only if its canonical path equals the expected path
                    // string exactly.
                    if (canonicalPath.equals(dllPath)) {
                        dll = true;
                    }
                    if (canonicalPath.equals(exePath)) {
                        exe = true;
                    }
                }
                if (dll && exe) {
                    isDownLoad = false;
                }else {
                    isDownLoad = true;
                }
            }

            if (isDownLoad) {
                // downloadFile returns Utils.ONE on success. Only then is the archive unpacked
                // into the application root, so that its wxface entries land in the folder checked
                // above.
                Integer download = HttpRequestUtils.downloadFile(WX_FACE_FILE_URL + "wxface.zip", wxFaceFile + "/" + "wxface.zip");
                log.info("downloadInstall endTime:" + DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
                if (Utils.ONE.equals(download)) {
                    File zipFile = new File(wxFaceFile + "/" + "wxface.zip");
                    FileUtils.unZip(zipFile, FileUtils.absolutePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Always deletes the downloaded archive, whether unpacking succeeded or not, so a
            // partial download cannot be unzipped on a later run.
            String zipPath = wxFaceFile + "/" + "wxface.zip";
            boolean fileExist = FileUtils.isFileExist(zipPath);
            if (fileExist) {
                FileUtils.deleteFile(wxFaceFile + "/" + "wxface.zip");
            }
        }
    }

}
