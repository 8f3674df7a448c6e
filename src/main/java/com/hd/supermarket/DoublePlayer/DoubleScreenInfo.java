/*
 * Holds the double-screen mode as two static flags, plus a configuration bean with getters and
 * setters. Player.executeDoubleScreen sets the static flags, and the show and hide methods of the
 * player, the image frame and the switch class read them.
 */
package com.hd.supermarket.DoublePlayer;

public class DoubleScreenInfo {
    /**
     * isDoubleScreen  :  true  代表开启双屏
     *                    false 代表没开启双屏
     * isVideoOrImage  :  true 代表视频或无数据显示简单图片
     *                    false 代表有图片在其中循环
     */
    public static boolean isDoubleScreen;
    /**
     * Both static flags start false, which leaves double screen off until
     * Player.executeDoubleScreen sets them.
     */
    public static boolean isVideoOrImage;

    public boolean isOpenDoubleScreen() {
        return openDoubleScreen;
    }

    public boolean isPlayerVideo() {
        return playerVideo;
    }

    /**
     * The speed is kept as a String, and nothing here parses it.
     */
    public String getLoopImagesVelocity() {
        return loopImagesVelocity;
    }

    /**
     * 是否开启双屏功能
     */
    public boolean openDoubleScreen;

    /**
     * 播放video还是循环图片
     * true 是video false是图片
     */
    public boolean playerVideo;


    /**
     * 循环图片时速度
     */
    public String loopImagesVelocity;

    public void setOpenDoubleScreen(final boolean openDoubleScreen) {
        this.openDoubleScreen = openDoubleScreen;
    }

    public void setPlayerVideo(final boolean playerVideo) {
        this.playerVideo = playerVideo;
    }

    public void setLoopImagesVelocity(final String loopImagesVelocity) {
        this.loopImagesVelocity = loopImagesVelocity;
    }

}
