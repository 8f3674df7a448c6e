/*
 * Reads and writes a member card's identity through the native RF35dll reader binding on a serial
 * port. Every operation shares the static handle ICDEV: init, cardRead and cardWrite open the port
 * when needed, exit sets it back to 0, and reset reopens it through init. Reads and writes follow
 * the same order. They find the card with an antenna reset, load key A for sector 8 and
 * authenticate, and try a second key if the first fails. Then they access blocks 32 and 33, find
 * the card again, re-authenticate with the default key and halt it. Each public call reports its
 * outcome as a JSONObject with returnCode and message, and cardNumber turns a read into a card
 * number checked against the session's merchant.
 */
package com.hd.supermarket.dll;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.AesEncryption;
import com.hd.supermarket.util.Utils;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 会员卡读卡 com.hd.supermarket.dll.CardReaderOperation
 */
public class CardReaderOperation {

    private static Logger logger = LoggerFactory.getLogger(CardReaderOperation.class);

    /**
     * Serial handle returned by rf_init, where 0 means not opened. init calls rf_init only when
     * the handle is exactly 0 and stores only positive results. cardRead and cardWrite call
     * rf_init whenever the handle is 0 or negative and store whatever it returns.
     */
    private static Integer ICDEV = 0;

    /**
     * 初始化串口
     */
    public static JSONObject init() {
        JSONObject jsonObject = new JSONObject();
        // An already positive handle is reused without a native call, so a second init reports
        // "ok" with the same icdev. Port 0 asks the library to detect the serial port itself.
        Integer icdev = ICDEV;
        //初始化串口  9600 波特率
        if (icdev == 0x0000) {
            icdev = CardReaderURF.RF35dll.INSTANCE.rf_init(0, 9600);
        }
        // A failed rf_init is not stored, so ICDEV keeps its earlier value.
        if (icdev > 0) {
            //成功
            ICDEV = icdev;
            jsonObject.put("returnCode", "ok");
            jsonObject.put("message", "初始化串口成功");
            jsonObject.put("icdev", icdev);
        } else {
            //失败
            jsonObject.put("returnCode", "error");
            jsonObject.put("message", "初始化串口失败");
        }
        return jsonObject;
    }

    public static JSONObject exit(int icdev) {
        JSONObject jsonObject = new JSONObject();
        // On a 0 status the shared ICDEV is cleared whichever handle was passed in, so the next
        // cardRead or cardWrite reopens the port.
        int st = CardReaderURF.RF35dll.INSTANCE.rf_exit(icdev);
        if(st == 0x0000){
            //成功
            ICDEV = 0x0000;
            jsonObject.put("returnCode", "ok");
            jsonObject.put("message", "释放串口成功");
        }else{
            //失败
            jsonObject.put("returnCode", "error");
            jsonObject.put("message", "释放串口失败");
        }
        return jsonObject;
    }

    /**
     * 检查卡，得到卡序列号
     *
     * @param icdev 串口编号
     * @param open  是否先复位天线
     */
    public static Long findCard(Integer icdev, boolean open) {
        //复位天线
        if (open) {
            // The antenna reset targets the shared ICDEV, while the card search below uses the
            // icdev argument; every caller in this class passes ICDEV.
            CardReaderURF.RF35dll.INSTANCE.rf_reset(ICDEV, 60);
        }
        // The reference starts at 0 and the rf_card status code is discarded, so callers test the
        // returned serial against 0 to detect that no card was found.
        LongByReference _snr = new LongByReference();
        CardReaderURF.RF35dll.INSTANCE.rf_card(icdev, 0, _snr);  //检查卡，得到卡序列号
        return _snr.getValue();
    }

    /**
     * 读取会员卡    密码验证失败，再次验证密码
     *
     * @return 会员卡号，未读到时为空字符串
     */
    public static String cardNumber() {
        // When the reader is disabled in configuration, no hardware is touched and "" is returned.
        Boolean readerOpen = ConfigProperties.cardReaderOpen();
        String cardNum = "";
        if (readerOpen) {
            JSONObject cardRead = cardRead();
            logger.info("cardReader:" + cardRead.toJSONString());
            String memberCode = cardRead.getString("memberCode");
            if (Utils.isNotEmpty(memberCode)) {
                // memberCode has the form "merchantId,cardNo". For example, "114,1001" with
                // session merchant 114 yields "1001". With merchant 115 the dialog is shown and ""
                // is returned.
                String[] split = memberCode.split(",");
                if (Session.currentSession().getMerchantId().intValue() == Utils.parseInteger(split[0]).intValue() && Utils.isNotEmpty(split[1])) {
                    cardNum = split[1];
                } else {
                    MessageDialog.show("非本店会员卡");
                }
            } else {
                // A failed read shows cardRead's own message and returns "".
                MessageDialog.show(cardRead.getString("message"));
            }
        }
        return cardNum;
    }

    public static JSONObject cardRead() {
        JSONObject jsonObject = new JSONObject();
        // Opens the port lazily at 9600 baud, the same settings init uses.
        if (ICDEV <= 0) {
            //初始化串口  9600 波特率
            ICDEV = CardReaderURF.RF35dll.INSTANCE.rf_init(0, 9600);
        }
        if (ICDEV > 0) {
            try {
                // Native output buffers for the hex text of blocks 32 and 33; only the first 32
                // bytes of each are turned into strings below.
                Memory k1Pointer = new Memory(256 * 1024);// 块32数据
                Memory k2Pointer = new Memory(256 * 1024);// 块33数据
                int st = 0;
                int st2 = 0;
                //检查卡，得到卡序列号
                Long sequence = findCard(ICDEV, true);
                logger.info("卡号：" + sequence);
                // A serial of 0 means findCard got no card, so no key is loaded.
                if (sequence != 0) {
                    //使用密钥 FF FF FF FF FF FF 验证 8 扇区  验证失败 再次使用 00 79 63 79 75 6E  验证
                    //验证卡密码  0 代表A密码验证  8 扇区
                    st = CardReaderURF.RF35dll.INSTANCE.rf_load_key_hex(ICDEV, 0, 8, "FFFFFFFFFFFF");
                    // The key counts as accepted when the load and authentication status codes are
                    // equal, for example both 0.
                    st2 = CardReaderURF.RF35dll.INSTANCE.rf_authentication(ICDEV, 0, 8);
                    if (st == st2) {
                        //密码正确 读块数据
                        int k1 = CardReaderURF.RF35dll.INSTANCE.rf_read_hex(ICDEV, 32, k1Pointer);
                        CardReaderURF.RF35dll.INSTANCE.rf_read_hex(ICDEV, 33, k2Pointer);
                        // Success depends on the block 32 status alone; block 33 is only consulted
                        // after decryption.
                        if (k1 == 0) {
                            //成功读取卡数据
                            String k1String = (new String(k1Pointer.getByteArray(0, 32))).trim();
                            String k2String = (new String(k2Pointer.getByteArray(0, 32))).trim();
                            // A block of 32 '0' characters marks a card that was never written. It
                            // gets returnCode "fal" and a 600 ms beep, since the duration is _Msec
                            // × 10 ms.
                            if (k1String.equals("00000000000000000000000000000000")) {
                                jsonObject.put("returnCode", "fal");
                                jsonObject.put("message", "还未写卡");
                                //蜂鸣 通知会员卡未写卡
                                CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 60);
                            } else {
                                try {
                                    // 解密
                                    String member_code = AesEncryption.desEncryptEcb(k1String, AesEncryption.AES_ECB_KEY);
                                    // cardWrite stores the card number in block 32 and the
                                    // merchant id in block 33. When the decrypted block 32 has no
                                    // comma, block 33 is decrypted and prefixed, so memberCode
                                    // always becomes "merchantId,cardNo", e.g. "114,1001".
                                    if (!member_code.contains(",")) {
                                        String merchantId = AesEncryption.desEncryptEcb(k2String, AesEncryption.AES_ECB_KEY);
                                        member_code = merchantId + "," + member_code;
                                    }
                                    //卡映射
                                    jsonObject.put("returnCode", "ok");
                                    jsonObject.put("memberCode", member_code);
                                    jsonObject.put("message", "读卡成功");
                                    //蜂鸣 成功读取卡数据  (1次  100ms)
                                    CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 10);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("returnCode", "fal");
                                    jsonObject.put("message", "识别失败，请重新写卡");
                                    //蜂鸣 通知会员卡识别失败
                                    CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 60);
                                }
                            }
                        } else {
                            //读卡失败
                            jsonObject.put("returnCode", "error");
                            jsonObject.put("message", "读卡失败，请重试");
                            //蜂鸣 读取失败
                            CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 60);
                        }
                    } else {
                        //查询卡
                        findCard(ICDEV, false);
                        //使用密钥 00 79 63 79 75 6e 再次验证 8 扇区
                        st = CardReaderURF.RF35dll.INSTANCE.rf_load_key_hex(ICDEV, 0, 8, "00796379756e");
                        // Second attempt with the fallback key after searching for the card again
                        // without an antenna reset; the serial from that search is not checked.
                        st2 = CardReaderURF.RF35dll.INSTANCE.rf_authentication(ICDEV, 0, 8);
                        if (st == st2) {
                            int k1 = CardReaderURF.RF35dll.INSTANCE.rf_read_hex(ICDEV, 32, k1Pointer);
                            CardReaderURF.RF35dll.INSTANCE.rf_read_hex(ICDEV, 33, k2Pointer);
                            if (k1 == 0) {
                                //成功读取卡数据
                                String k1String = (new String(k1Pointer.getByteArray(0, 32))).trim();
                                String k2String = (new String(k2Pointer.getByteArray(0, 32))).trim();
                                // 解密
                                String member_code = AesEncryption.desEncryptEcb(k1String, AesEncryption.AES_ECB_KEY);
                                if (!member_code.contains(",")) {
                                    String merchantId = AesEncryption.desEncryptEcb(k2String, AesEncryption.AES_ECB_KEY);
                                    member_code = merchantId + "," + member_code;
                                }
                                //卡映射
                                jsonObject.put("returnCode", "ok");
                                jsonObject.put("message", "读卡成功");
                                jsonObject.put("memberCode", member_code);
                                //蜂鸣 成功读取卡数据  (1次  100ms)
                                CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 10);
                            } else {
                                //读卡失败
                                jsonObject.put("returnCode", "error");
                                jsonObject.put("message", "读卡失败，请重试");
                                //蜂鸣 读取失败
                                CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 60);
                            }
                        } else {
                            //验证失败
                            jsonObject.put("returnCode", "error");
                            jsonObject.put("message", "再次验证密码失败，请重试");
                            //蜂鸣 验证密码失败
                            CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 60);
                        }
                    }
                    //查询卡
                    findCard(ICDEV, false);
                    //使用默认密钥重新验证
                    st = CardReaderURF.RF35dll.INSTANCE.rf_load_key_hex(ICDEV, 0, 8, "FFFFFFFFFFFF");
                    // Runs after either branch whatever its outcome: re-find, load the default
                    // key, authenticate and halt. Every status here is overwritten and ignored, so
                    // the JSON built above is returned unchanged.
                    st2 = CardReaderURF.RF35dll.INSTANCE.rf_authentication(ICDEV, 0, 8);
                    //禁止当前卡
                    st = CardReaderURF.RF35dll.INSTANCE.rf_halt(ICDEV);
                } else {
                    //寻卡失败
                    jsonObject.put("returnCode", "error");
                    jsonObject.put("message", "寻卡失败");
                }
            } catch (Exception e) {
                // Any exception becomes returnCode "error" carrying the exception message; the
                // cleanup and halt steps above are skipped.
                e.printStackTrace();
                jsonObject.put("returnCode", "error");
                jsonObject.put("message", e.getMessage());
            }
        } else {
            //失败
            jsonObject.put("returnCode", "error");
            jsonObject.put("message", "初始化串口失败");
        }
        return jsonObject;
    }

    public static JSONObject cardWrite(String memberCode, Integer merchantId) {
        JSONObject jsonObject = new JSONObject();
        // The length is checked before encryption and before any hardware access. A null
        // memberCode throws NullPointerException here.
        if (memberCode.length() > 15) {
            jsonObject.put("returnCode", "error");
            jsonObject.put("message", "会员卡号长度不能大于15位");
            return jsonObject;
        }
        String k1String = null;
        String k2String = null;
        try {
            // Both values are encrypted before the reader is opened, so a key or cipher failure
            // returns early without touching the card. The results are uppercased and handed to
            // rf_write_hex as hex text.
            k1String = AesEncryption.encryptEcb(memberCode, AesEncryption.AES_ECB_KEY).toUpperCase();
            k2String = AesEncryption.encryptEcb(String.valueOf(merchantId), AesEncryption.AES_ECB_KEY).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject.put("returnCode", "error");
            jsonObject.put("message", "会员卡数据加密失败，请检查会员卡密钥设置");
            return jsonObject;
        }
        // Hex text written to block 35 only on the default-key path, and only after blocks 32 and
        // 33 were written; the fallback path never writes it.
        String printPassWord = "00796379756eff07806900796379756e";
        if (ICDEV <= 0) {
            //初始化串口  9600 波特率
            ICDEV = CardReaderURF.RF35dll.INSTANCE.rf_init(0, 9600);
        }
        if (ICDEV > 0) {
            //操作结果码
            int st = 0;
            int st2 = 0;
            //检查卡，得到卡序列号
            Long sequence = findCard(ICDEV, true);
            // Returns before the cleanup below, so no halt is sent when no card is present.
            if (sequence == 0) {
                jsonObject.put("returnCode", "error");
                jsonObject.put("message", "寻卡失败");
                return jsonObject;
            }
            //使用密钥 FF FF FF FF FF FF 验证 8 扇区  验证失败 再次使用 00 79 63 79 75 6E  验证
            //验证卡密码  0 代表A密码验证  8 扇区
            st = CardReaderURF.RF35dll.INSTANCE.rf_load_key_hex(ICDEV, 0, 8, "FFFFFFFFFFFF");
            st2 = CardReaderURF.RF35dll.INSTANCE.rf_authentication(ICDEV, 0, 8);
            if (st == st2) {
                int st3 = CardReaderURF.RF35dll.INSTANCE.rf_write_hex(ICDEV, 32, k1String);
                int ret = CardReaderURF.RF35dll.INSTANCE.rf_write_hex(ICDEV, 33, k2String);
                //给 35 块设置新密码
                st2 = (st3 != st) ? st3 : (ret != st) ? ret : CardReaderURF.RF35dll.INSTANCE.rf_write_hex(ICDEV, 35, printPassWord);
                if (st == st2) {
                    //成功
                    jsonObject.put("returnCode", "ok");
                    jsonObject.put("message", "写卡成功");
                    jsonObject.put("date", merchantId + "," + memberCode);
                    //蜂鸣 成功写入  (1次  100ms)
                    CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 10);
                } else {
                    //失败
                    jsonObject.put("returnCode", "error");
                    jsonObject.put("message", "写卡失败，请重试");
                    //蜂鸣 写入失败
                    CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 60);
                }
            } else {
                //查询卡
                findCard(ICDEV, false);
                //使用密钥 00 79 63 79 75 6e 再次验证 8 扇区
                st = CardReaderURF.RF35dll.INSTANCE.rf_load_key_hex(ICDEV, 0, 8, "00796379756e");
                st2 = CardReaderURF.RF35dll.INSTANCE.rf_authentication(ICDEV, 0, 8);
                if (st == st2) {
                    int st3 = CardReaderURF.RF35dll.INSTANCE.rf_write_hex(ICDEV, 32, k1String);
                    int ret = CardReaderURF.RF35dll.INSTANCE.rf_write_hex(ICDEV, 33, k2String);
                    // Success on the fallback key needs the key-load status and both write
                    // statuses to be equal.
                    if (st == st3 && st3 == ret) {
                        //成功
                        jsonObject.put("returnCode", "ok");
                        jsonObject.put("message", "写卡成功");
                        jsonObject.put("date", merchantId + "," + memberCode);
                        //蜂鸣 成功写入  (1次  100ms)
                        CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 10);
                    } else {
                        //失败
                        CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 60);
                        jsonObject.put("returnCode", "error");
                        jsonObject.put("message", "写卡失败，请重试");
                    }
                } else {
                    //验证失败
                    CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 60);
                    jsonObject.put("returnCode", "error");
                    jsonObject.put("message", "再次验证密码失败，请重试");
                }
            }
            //查询卡
            findCard(ICDEV, false);
            //使用默认密钥重新验证
            st = CardReaderURF.RF35dll.INSTANCE.rf_load_key_hex(ICDEV, 0, 8, "FFFFFFFFFFFF");
            // Same closing sequence as cardRead: re-find, re-authenticate with the default key,
            // then halt. The statuses are ignored and the result above is returned.
            st2 = CardReaderURF.RF35dll.INSTANCE.rf_authentication(ICDEV, 0, 8);
            //禁止当前卡
            st = CardReaderURF.RF35dll.INSTANCE.rf_halt(ICDEV);
        } else {
            //失败
            jsonObject.put("returnCode", "error");
            jsonObject.put("message", "初始化串口失败");
        }
        return jsonObject;
    }

    //重置
    public static JSONObject reset() {
        // init reuses an open handle. If it fails, its error JSON is returned as is and no card
        // command is sent.
        JSONObject init = init();
        String returnCode = init.getString("returnCode");
        if ("ok".equals(returnCode)) {
            //复位天线
            CardReaderURF.RF35dll.INSTANCE.rf_reset(ICDEV, 60);
            //蜂鸣提示
            CardReaderURF.RF35dll.INSTANCE.rf_beep(ICDEV, 10);
            //禁止当前卡
            CardReaderURF.RF35dll.INSTANCE.rf_halt(ICDEV);
            //复位成功
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", "ok");
            jsonObject.put("message", "卡复位成功");
            return jsonObject;
        }
        return init;
    }


    /**
     * 控制台测试读写卡
     * <p>
     * exit 释放串口，close 退出程序，123 读卡，reset 卡复位，其余输入作为会员号写卡
     */
    public static void main(String[] args) throws Exception {
        // Console loop that runs until standard input ends. "1001", "1002" and any unrecognized
        // line are written as a card number with merchant id 114.
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("输入 '<exit>' 退出程序");
        String in = buffReader.readLine();
        while (in != null) {
            if ("exit".equals(in)) {
                // Releases the port but keeps looping; the next read or write reopens it through
                // the lazy rf_init.
                exit(ICDEV);
            } else if ("close".equals(in)) {
                System.exit(0);
            } else if ("123".equals(in)) {
                // The read is posted to the Swing event thread and runs asynchronously, while
                // writes and resets run on the main thread; both use the shared ICDEV.
                SwingUtilities.invokeLater(() -> {
                    JSONObject cardRead = CardReaderOperation.cardRead();
                    logger.info("cardReader:" + cardRead.toJSONString());
                });
            } else if ("1001".equals(in)) {
                JSONObject jsonObject = CardReaderOperation.cardWrite("1001", 114);
                logger.info("cardWrite:" + jsonObject.toJSONString());
            } else if ("1002".equals(in)) {
                JSONObject jsonObject = CardReaderOperation.cardWrite("1002", 114);
                logger.info("cardWrite:" + jsonObject.toJSONString());
            } else if ("reset".equals(in)) {
                JSONObject reset = CardReaderOperation.reset();
                logger.info("reset:" + reset.toJSONString());
            } else {
                JSONObject jsonObject = CardReaderOperation.cardWrite(in, 114);
                logger.info("cardWrite:" + jsonObject.toJSONString());
            }
            in = buffReader.readLine();
        }
    }
}
