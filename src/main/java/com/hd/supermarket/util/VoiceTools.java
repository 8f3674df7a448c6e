/*
 * Speaks checkout messages aloud. speakingText drives the Windows SAPI voice through JACOB, and
 * speakingCheckout, on a ThreadTool task, either speaks the full text or plays a stored payment or
 * refund clip. The clip is chosen by matching phrases in the text, depending on two configuration
 * flags.
 */
package com.hd.supermarket.util;

import com.hd.supermarket.common.Play;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 语音播报工具类
 **/
public class VoiceTools {
    private static Logger logger = LoggerFactory.getLogger(VoiceTools.class);

    /**
     * 文本转语音播报
     * 使用JACOB的ActiveX调用Windows系统的Speech API
     *
     * @param readText 播报文本
     * @return 是否播报成功
     */
    public static boolean speakingText(String readText) {
        // 执行结果
        boolean isFinish = true;
        // 通过ActiveX创建SAPI语音组件
        ActiveXComponent sap = new ActiveXComponent("Sapi.SpVoice");
        try {

            // 设置音量。0 - 100
            sap.setProperty("Volume", new Variant(100));

            // 设置语速 -10 ~ 10
            sap.setProperty("Rate", new Variant(0));

            // 开始执行播音
            Dispatch sapo = sap.getObject();
            // Any exception from setting properties or speaking sets the result to false instead
            // of propagating.
            Dispatch.call(sapo, "Speak", new Variant(readText));

            sapo.safeRelease();
        } catch (Exception ex) {
            isFinish = false;
            ex.printStackTrace();
        } finally {
            // Released in finally so the ActiveX component is freed even when speaking fails.
            sap.safeRelease();
        }

        return isFinish;
    }

    /**
     * @description 结账语音播报
     *
     */
    public static void speakingCheckout(String text) {
        // Runs as a ThreadTool task so the caller does not wait for the audio.
        ThreadTool.execute(() -> {
            if (ConfigProperties.getCheckoutSoundFlag()) {
                // With amount sound on, the whole text, including the amount, is synthesised;
                // otherwise a fixed clip is picked by the record type and payment method names
                // found in the text.
                if (ConfigProperties.getAmountSoundFlag()) {
                    VoiceTools.speakingText(text);
                } else {
                    // 语音播放音频
                    // 付款成功
                    if (text.contains(PaymenRecordDto.getRecordTypeText(Utils.ZERO))) {
                        // Method 5 is tested first, and text matching none of the listed method
                        // names falls back to the clip for Utils.ZERO.
                        if (text.contains(PaymenRecordDto.getPaymentMethodName(5))) {
                            Play.playPayVoice(5);
                        } else if (text.contains(PaymenRecordDto.getPaymentMethodName(Utils.TWO))) {
                            Play.playPayVoice(Utils.TWO);
                        } else if (text.contains(PaymenRecordDto.getPaymentMethodName(Utils.THREE))) {
                            Play.playPayVoice(Utils.THREE);
                        } else if (text.contains(PaymenRecordDto.getPaymentMethodName(Utils.THREE))) {
                            Play.playPayVoice(Utils.THREE);
                        } else {
                            Play.playPayVoice(Utils.ZERO);
                        }
                    } else {
                        // 退款成功
                        if (text.contains(PaymenRecordDto.getRecordTypeText(Utils.ONE))) {
                            Play.refoundSuccessPrompt();
                        } else {
                            // Text that is neither a payment nor a refund record is still spoken
                            // in full.
                            VoiceTools.speakingText(text);
                        }
                    }
                }
            }
        });
    }
}
