/*
 * Plays bundled MP3 prompts for payment, checkout, refund and online-order events through the
 * JLayer Player on one lazily created background thread. Each prompt method checks a sound setting
 * from ConfigProperties and picks a classpath resource. play(String) drops a repeat of the same
 * file within 5000 ms, while play(String, true) always queues it. Both share beforeFilePath and
 * beforeExecTime, which are set when a clip is queued and again when it finishes playing.
 */
package com.hd.supermarket.common;

import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javazoom.jl.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 音频文件播放工具类
 *
 */
public class Play {

    private static Logger logger = LoggerFactory.getLogger(Play.class);

    private Play(){}

    /**
     * Created on first use; its single thread plays clips one after another, never overlapping.
     */
    static ExecutorService executorService;
    /**
     * Epoch milliseconds of the last queued or finished clip; 0 at start, so the first call is
     * outside the window.
     */
    static long beforeExecTime;
    /**
     * Null until the first play, so the first request never matches it.
     */
    static String beforeFilePath;

    /**
     * Value is in milliseconds: 5000 ms is 5 seconds.
     */
    static final long FIVE_MILLISECONDS = 5000;

    /**
     * 支付成功通知
     * @param payType 支付方式
     */
    public static void playPayVoice(Integer payType) {
        // Utils.TWO and Utils.THREE select the two dedicated prompts and 5 selects
        // mobileBagPaidSuccessPrompt; null or any other value falls to the generic prompt.
        if (Utils.TWO.equals(payType)) {
            wechatPaidSuccessPrompt();
        } else if (Utils.THREE.equals(payType)) {
            alipayPaidSuccessPrompt();
        } else if (Integer.valueOf(5).equals(payType)){
            mobileBagPaidSuccessPrompt();
        } else {
            paidSuccessPrompt();
        }
    }

    /**
     * 商城订单通知
     */
    public static void mallOrderPrompt(){
        // Uses its own setting, false when absent; Boolean.valueOf gives true only for the text
        // true in any case.
        Boolean onlineSoundFlag = Boolean.valueOf(ConfigProperties.getString(ConfigProperties.ONLINE_SOUND_FLAG,
                Boolean.FALSE.toString()));
        if (onlineSoundFlag) {
            //商城有新下单，请及时处理.
            play("/voice/mallNewOrder.mp3");
        }
    }


    /**
     * 支付宝支付成功通知
     */
    public static void alipayPaidSuccessPrompt() {
        if (ConfigProperties.getCheckoutSoundFlag()) {
            play("/voice/alipayPaidSuccess.mp3");
        }
    }

    /**
     * 微信支付成功通知
     */
    public static void wechatPaidSuccessPrompt() {
        if (ConfigProperties.getCheckoutSoundFlag()) {
            play("/voice/wechatPaidSuccess.mp3");
        }
    }

    /**
     * 其他支付成功通知
     */
    public static void paidSuccessPrompt() {
        if (ConfigProperties.getCheckoutSoundFlag()) {
            play("/voice/paidSuccess.mp3");
        }
    }

    /**
     * 结算成功通知
     */
    public static void checkoutSuccessPrompt() {
        if (ConfigProperties.getCheckoutSoundFlag()) {
            // Checkout and refund pass isAlways, so each is announced even when repeated within 5
            // seconds.
            play("/voice/checkoutSuccess.mp3", true);
        }
    }

    /**
     * 退款成功通知
     */
    public static void refoundSuccessPrompt() {
        if (ConfigProperties.getCheckoutSoundFlag()) {
            play("/voice/refoundSuccess.mp3", true);
        }
    }

    /**
     * 移动和包付款通知
     */
    public static void mobileBagPaidSuccessPrompt() {
        if (ConfigProperties.getCheckoutSoundFlag()) {
            play("/voice/mobileBagPaidSuccess.mp3");
        }
    }



    /**
     * 播放音频；isAlways 为 true 时不做5秒内重复播放过滤
     */
    public static void play(String filePath, boolean isAlways) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        if (isAlways) {
            // Recorded without any check, so a later play(String) of the same file within 5000 ms
            // is still suppressed.
            beforeFilePath = filePath;
            beforeExecTime = System.currentTimeMillis();
            executorService.execute(() -> {
                try {
                    // The path starts with a slash, so it resolves from the classpath root.
                    InputStream stream = Play.class.getResource(filePath).openStream();
                    BufferedInputStream buffer = new BufferedInputStream(stream);

                    //播放：mp3 -> player.play
                    Player player = new Player(buffer);
                    // play() blocks the executor thread until the clip ends.
                    player.play();
                    // Refreshing the time after playback makes the window count from when the clip
                    // finished.
                    beforeExecTime = System.currentTimeMillis();
                    stream.close();
                    buffer.close();
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    e.printStackTrace();
                }
            });
        } else {
            play(filePath);
        }
    }

    /**
     * 播放音频；同一文件在5秒内不重复播放
     */
    public static void play(String filePath) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        long difference = System.currentTimeMillis() - beforeExecTime;
        // E.g. the same file 3000 ms after the last recorded time returns here; a different file,
        // or the same one after 5001 ms, is queued.
        if (filePath.equals(beforeFilePath) && (difference <= FIVE_MILLISECONDS)) {
            return;
        }
        // Set before queuing, so rapid duplicates are filtered even while the first clip still
        // waits on the executor.
        beforeFilePath = filePath;
        beforeExecTime = System.currentTimeMillis();
        executorService.execute(() -> {
            try {
                InputStream stream = Play.class.getResource(filePath).openStream();
                BufferedInputStream buffer = new BufferedInputStream(stream);

                Player player = new Player(buffer);
                player.play();
                beforeExecTime = System.currentTimeMillis();
                stream.close();
                buffer.close();
            } catch (Exception e) {
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        });
    }
}
