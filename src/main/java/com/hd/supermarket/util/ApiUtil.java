/*
 * Calls a form-based JSON gateway. methodInvoke encrypts the business JSON, stamps the request
 * with the current local time, signs the values, and POSTs them through one shared OkHttpClient.
 * Callers get a string back in both outcomes: the raw response body, or a ret -1 JSON object built
 * when a step throws.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 银联（开放平台 openapi/rest）接口调用：业务参数以 AES/CBC（密钥与向量均为 secretkey，补零）加密后
 * URL 安全 Base64 编码作为 data，签名为 MD5(secretkey+appid+data+format+method+session+timestamp+v+secretkey) 小写，
 * 以表单 POST 提交。
 */
public class ApiUtil {
    private static final Logger logger = LoggerFactory.getLogger(ApiUtil.class);

    private static final String FORMAT = "json";
    private static final String VERSION = "2.0";

    /**
     * Shared across calls so connections are pooled instead of opened for each request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * 调用接口
     *
     * @param url       接口地址
     * @param appid     应用ID
     * @param session   会话
     * @param secretkey 密钥
     * @param method    接口方法名
     * @param data      业务参数 JSON
     * @return 接口返回的原文；请求失败时为 {"ret":-1,"message":原因}
     */
    public static String methodInvoke(String url, String appid, String session, String secretkey, String method, String data) {
        try {
            // Encrypted first, because the signature covers the encrypted text, not the plain
            // JSON.
            String encrypted = encrypt(data, secretkey);
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // The concatenation order is fixed by the signature scheme and differs from the form
            // field order below.
            String sign = MD5.md5(secretkey + appid + encrypted + FORMAT + method + session + timestamp + VERSION + secretkey);
            FormBody body = new FormBody.Builder()
                    .add("appid", appid)
                    .add("method", method)
                    .add("format", FORMAT)
                    .add("data", encrypted)
                    .add("v", VERSION)
                    .add("timestamp", timestamp)
                    .add("session", session)
                    .add("sign", sign)
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                // try-with-resources closes the response after its body is read into a string; the
                // status code is not checked, so the body of an error reply is returned as is.
                return response.body().string();
            }
        } catch (Exception e) {
            logger.error("银联接口调用失败: " + method, e);
            JSONObject error = new JSONObject();
            error.put("ret", -1);
            error.put("message", "请求异常：" + e.getMessage());
            return error.toJSONString();
        }
    }

    private static String encrypt(String data, String secretkey) throws Exception {
        byte[] key = secretkey.getBytes(StandardCharsets.UTF_8);
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        // 补零到 16 字节整数倍
        byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The key bytes also serve as the IV, so secretkey must encode to exactly 16 UTF-8 bytes,
        // or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        String base64 = Base64.getEncoder().encodeToString(cipher.doFinal(padded));
        // Makes the Base64 URL-safe by swapping + and /; the trailing = padding is kept.
        return base64.replace('+', '-').replace('/', '_');
    }
}
