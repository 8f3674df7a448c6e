/*
 * Builds the string that a payment channel signs and signs it with an RSA private key.
 * getOrderContent sorts the parameters into that string. sign or sign2 decode the Base64 PKCS8 key
 * and sign the UTF-8 bytes with SHA1 or SHA256, and encryptBASE64 turns the raw signature into
 * text.
 */
package com.hd.supermarket.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 支付通道 RSA 签名：私钥为 Base64 编码的 PKCS8。
 * sign 为 SHA1WithRSA（通联、随行付 signType RSA），sign2 为 SHA256WithRSA（必成 signType RSA2）。
 */
public class RSASignature {

    /**
     * 待签名串：按键名升序，跳过 sign 及空值，拼成 k1=v1&amp;k2=v2
     */
    public static String getOrderContent(Map<String, ?> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            // Skipping "sign" keeps a signature already in the map out of its own input. Emptiness
            // is tested on toString without trimming, so a value of spaces is still signed.
            if ("sign".equals(key) || value == null || value.toString().isEmpty()) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(key).append('=').append(value);
        }
        return content.toString();
    }

    public static byte[] sign(String content, String privateKey) throws Exception {
        return sign(content, privateKey, "SHA1WithRSA");
    }

    public static byte[] sign2(String content, String privateKey) throws Exception {
        return sign(content, privateKey, "SHA256WithRSA");
    }

    private static byte[] sign(String content, String privateKey, String algorithm) throws Exception {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // a key pasted over several lines still decodes.
        byte[] keyBytes = Base64.getMimeDecoder().decode(privateKey);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return signature.sign();
    }

    public static String encryptBASE64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
