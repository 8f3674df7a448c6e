/*
 * Turns BasicScrollBarUI into a thin bar: the preferred size fixes its thickness, both arrow
 * buttons shrink to nothing, the track is a flat fill and the thumb is a rounded rectangle.
 * Subclasses recolour it by overriding configureScrollBarColors, which sets the colours both paint
 * methods read.
 */
package com.hd.supermarket.swing.ui;

import com.hd.supermarket.config.ColorConfig;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * 细滚动条: 圆角滑块, 没有两端的箭头按钮
 */
public class CustomScrollBarUI extends BasicScrollBarUI {

    private static final int SIZE = 10;

    @Override
    protected void configureScrollBarColors() {
        thumbColor = ColorConfig.SCROLL_THUMB;
        trackColor = ColorConfig.PANE_BACKGROUND_COLOR;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // SIZE is the thickness across the bar; 48 is only the preferred length along it.
        return scrollbar.getOrientation() == VERTICAL ? new Dimension(SIZE, 48) : new Dimension(48, SIZE);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return createZeroButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return createZeroButton();
    }

    /**
     * Buttons are still supplied, but at zero size, so the track spans the whole bar.
     */
    private JButton createZeroButton() {
        JButton button = new JButton();
        Dimension zero = new Dimension(0, 0);
        button.setPreferredSize(zero);
        button.setMinimumSize(zero);
        button.setMaximumSize(zero);
        return button;
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        g.setColor(trackColor);
        g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // Nothing is drawn while the bar is disabled or while the thumb has no area.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        // Paints on a copy so the antialiasing hint does not leak into later painting on g.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(thumbColor);
        // Example: a vertical thumb 10 px wide and 60 px high is filled at 8 by 58 with arc 8,
        // which gives fully round ends; the 1 px inset leaves the track visible around it.
        int arc = Math.min(thumbBounds.width, thumbBounds.height) - 2;
        g2.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 2, thumbBounds.height - 2, arc, arc);
        g2.dispose();
    }
}
