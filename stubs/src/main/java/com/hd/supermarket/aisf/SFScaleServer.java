/*
 * Arguments are ignored; JSON replies carry status 1 and a message, init returns 1, checkCode
 * gives a ResponseDto error, and open only clears isActive and logs.
 */
package com.hd.supermarket.aisf;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.dto.ResponseDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 替身：代替 AI 识别秤的 Windows 插件（外部 Windows 程序 SFScalePlugin.exe）的桥接。
 * 本机没有该插件：报告插件未运行，激活与激活码校验一律拒绝，所有识别请求返回失败。
 */
public class SFScaleServer {
    private static final Logger logger = LoggerFactory.getLogger(SFScaleServer.class);

    private static final String NOT_RUNNING = "AI 程序未启动";
    /** 未运行 */
    private static final int INIT_NOT_RUNNING = 1;
    private static final int STATUS_FAIL = 1;

    /** AI 识别是否已激活可用；插件不在，始终为 false */
    public static boolean isActive = false;

    /** 启动插件：本机没有插件，不启动 */
    public static void open() {
        isActive = false;
        logger.info("AI 识别秤插件不可用（仅 Windows），未启动");
    }

    /** 插件状态：1 未启动 */
    public static Integer init() {
        return INIT_NOT_RUNNING;
    }

    public static JSONObject initAI() {
        return fail(NOT_RUNNING);
    }

    /** 激活：始终拒绝 */
    public static JSONObject activation(String shopName, String shopCode, String sfShopCode, String activationCode) {
        return fail("AI 激活失败：" + NOT_RUNNING);
    }

    public static JSONObject active() {
        return fail(NOT_RUNNING);
    }

    public static JSONObject unbind() {
        return fail(NOT_RUNNING);
    }

    /** 激活码校验：始终拒绝 */
    public static ResponseDto checkCode(String activationCode) {
        return ResponseDto.error("AI 激活码校验失败：" + NOT_RUNNING);
    }

    public static JSONObject returnLearn(String requestId, String barCode, String name) {
        return fail(NOT_RUNNING);
    }

    private static JSONObject fail(String message) {
        JSONObject result = new JSONObject();
        result.put("status", STATUS_FAIL);
        result.put("message", message);
        return result;
    }
}
