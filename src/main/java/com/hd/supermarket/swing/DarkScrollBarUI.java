/*
 * Reuses CustomScrollBarUI's thin rounded scroll bar and only swaps its colours: the thumb takes
 * the sales table header background and the track takes the sales panel foreground.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.swing.ui.CustomScrollBarUI;

/**
 * 收银界面的深色滚动条, 滑块取表头的深色
 */
public class DarkScrollBarUI extends CustomScrollBarUI {

    @Override
    protected void configureScrollBarColors() {
        thumbColor = ColorConfig.salesPanelTableHeader.backgroundColor;
        trackColor = ColorConfig.salesPanel.foregroundColor;
    }
}
