package com.hd.supermarket.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 摘要，结果为 32 位小写十六进制（需要大写的调用方自行 toUpperCase）
 */
public class MD5 {

    /**
     * 按指定字符集取字节后做 MD5
     *
     * @param text    待签名串（密钥已由调用方拼入）
     * @param charset 字符集，如 utf-8
     */
    public static String sign(String text, String charset) {
        return DigestUtils.md5Hex(text.getBytes(Charset.forName(charset)));
    }

    /**
     * UTF-8 字节的 MD5
     */
    public static String md5(String text) {
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
