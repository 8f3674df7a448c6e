/*
 * Restyles BasicTabbedPaneUI. Tabs are a fixed 40 px high with 20 px of side padding, filled with
 * COMMON_ORANGE when selected and with the pane background otherwise, outlined in the border
 * colour, and drawn with no focus ring. Instead of the default content border, one 2 px
 * COMMON_ORANGE line is drawn between the tab area and the content, and getContentBorderInsets
 * reserves exactly that space.
 */
package com.hd.supermarket.swing.ui;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * 选项卡样式: 选中的选项卡为主题色底白字, 其余为浅灰底黑字, 没有焦点框
 */
public class CustomTabbedPaneUI extends BasicTabbedPaneUI {

    private static final int TAB_HEIGHT = 40;
    /**
     * Thickness of the line between the tabs and the content.
     */
    private static final int CONTENT_LINE = 2;

    @Override
    protected void installDefaults() {
        super.installDefaults();
        tabPane.setFont(FontConfig.basicFont);
        tabInsets = new Insets(0, 20, 0, 20);
        // Zero pad insets keep the selected tab from being drawn larger than the others.
        selectedTabPadInsets = new Insets(0, 0, 0, 0);
    }

    @Override
    protected Insets getContentBorderInsets(int tabPlacement) {
        // Only the side facing the tabs gets CONTENT_LINE pixels: the left edge for left tabs, and
        // the top edge for every other placement.
        return tabPlacement == LEFT ? new Insets(0, CONTENT_LINE, 0, 0) : new Insets(CONTENT_LINE, 0, 0, 0);
    }

    @Override
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        // Ignores the font height, so a larger font does not give taller tabs.
        return TAB_HEIGHT;
    }

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        g.setColor(isSelected ? ColorConfig.COMMON_ORANGE : ColorConfig.PANE_BACKGROUND_COLOR);
        g.fillRect(x, y, w, h);
    }

    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        g.setColor(ColorConfig.BORDER_COLOR);
        // Using w - 1 and h - 1 keeps the outline inside the tab's w by h area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    @Override
    protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
    }

    @Override
    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
        g.setFont(font);
        g.setColor(isSelected ? Color.WHITE : ColorConfig.COMMON_BLACK);
        // textRect.y is the top of the text box, so adding the ascent moves the baseline down into
        // it.
        g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
    }

    /**
     * A single line in the selected colour separates the tabs from the content: under the tab row,
     * or right of the tab column for tabs placed on the left.
     */
    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        Insets insets = tabPane.getInsets();
        g.setColor(ColorConfig.COMMON_ORANGE);
        if (tabPlacement == LEFT) {
            // The tab column's width, computed by BasicTabbedPaneUI from runCount and maxTabWidth,
            // puts the line at the column's right edge, spanning the pane's inner height.
            int x = insets.left + calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
            g.fillRect(x, insets.top, CONTENT_LINE, tabPane.getHeight() - insets.top - insets.bottom);
        } else {
            // Any placement other than LEFT measures the tab area down from the top, so the line
            // sits under the tab rows and spans the inner width.
            int y = insets.top + calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
            g.fillRect(insets.left, y, tabPane.getWidth() - insets.left - insets.right, CONTENT_LINE);
        }
    }
}
