/*
 * Reports whether more than one local display device is attached, and answers false without
 * querying when Java runs headless.
 */
package com.hd.supermarket.util;

import java.awt.GraphicsEnvironment;

/**
 * 是否接有副屏
 */
public class IsDoubleScreen {

    /**
     * 本机显示设备多于一个时为 true；无图形环境时为 false
     */
    public static boolean doubleScreen() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1;
    }
}
