/*
 * Encrypts card block text to hex AES ciphertext and decrypts it back. Both directions share one
 * transformation and turn the key string's UTF-8 bytes into the AES key. AES_ECB_KEY is read from
 * configuration once, when the class loads.
 */
package com.hd.supermarket.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

import com.hd.supermarket.config.ConfigProperties;

/**
 * 会员卡块数据的 AES/ECB/PKCS5Padding 加解密，密文为十六进制。
 * 不超过 15 字节的明文正好加密为一个分组（16 字节，32 位十六进制），即 M1 卡的一个数据块。
 */
public class AesEncryption {

    /**
     * 密钥的配置项（config/config.properties），由各店设定，程序不带默认值
     */
    public static final String KEY_SETTING = "cardAesKey";

    /**
     * 写卡与读卡共用的 16 字节密钥，取自配置项 cardAesKey；未设定时加解密失败。换用其他密钥后，已写的卡需重新写卡。
     */
    public static final String AES_ECB_KEY = ConfigProperties.getString(KEY_SETTING);

    /**
     * No IV is used, so equal text under one key always gives equal ciphertext.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密，返回小写十六进制
     */
    public static String encryptEcb(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key must encode to 16, 24 or 32 UTF-8 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Hex.encodeHexString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 解密十六进制密文（大小写均可）
     */
    public static String desEncryptEcb(String hexData, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // Odd-length or non-hex input throws, and so does bad padding from a wrong key.
        return new String(cipher.doFinal(Hex.decodeHex(hexData)), StandardCharsets.UTF_8);
    }
}
