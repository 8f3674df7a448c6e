/*
 * Switches the second screen between its idle display and the goods/checkout frame. openMAX shows
 * either the video shell or the image frame, depending on isVideoOrImage, and then closes
 * ShowGoodsFrame; openMIN hides the idle display and opens ShowGoodsFrame. Calls that touch the
 * video shell go through Display.syncExec because SWT widgets may only be touched from the display
 * thread.
 */
package com.hd.supermarket.DoublePlayer;

import com.hd.supermarket.util.IsDoubleScreen;

import org.eclipse.swt.widgets.Display;

/**
 * 展示双屏终端扫码页面  和  结算页面的统一调用类
 */
public class OpenMaxOrMinDoubleScreen {
    /**
     * 在扫码页打开双屏终端
     */
    public static void openMAX() {
        if (DoubleScreenInfo.isVideoOrImage && DoubleScreenInfo.isDoubleScreen) {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    Player.visibletrue();
                }
            });
            ShowGoodsFrame.close();
        }
        if (!DoubleScreenInfo.isVideoOrImage && DoubleScreenInfo.isDoubleScreen) {
            DoubleImage.getInstance();
            ShowGoodsFrame.close();
        }
    }


    /**
     * 在结算页关闭双屏终端
     */
    public static void openMIN() {
        // Unlike openMAX, this tests IsDoubleScreen.doubleScreen() rather than the isDoubleScreen
        // flag.
        if (IsDoubleScreen.doubleScreen()) {
            if (DoubleScreenInfo.isVideoOrImage) {
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        Player.visibleFalse();
                    }
                });
                ShowGoodsFrame.getInstance();
            }
            if (!DoubleScreenInfo.isVideoOrImage) {
                DoubleImage.close();
                ShowGoodsFrame.getInstance();
            }
        }
    }


}
