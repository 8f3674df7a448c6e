/*
 * Lays visible components out from top to bottom in one column, with vgap above, between and below
 * them and hgap on both sides; hidden components take no space. Preferred and minimum sizes share
 * one measurement. layoutContainer reuses the preferred measurement to place the column by TOP,
 * MIDDLE or BOTTOM when it fits, and from the top otherwise. hfill stretches every component to
 * the inner width, and vfill stretches the last visible one down to the bottom edge.
 */
package com.hd.supermarket.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * 纵向流式布局, JFlowLayout 的纵向版本: 可见组件自上而下排成一列
 */
public class VFlowLayout extends FlowLayout {

    /**
     * These reuse FlowLayout's integer alignment slot (0, 1, 2); getAlignment returns whichever
     * value was passed.
     */
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    /**
     * 组件宽度撑满容器
     */
    private final boolean hfill;
    /**
     * 最后一个组件撑满剩余高度
     */
    private final boolean vfill;

    /**
     * @param align TOP、MIDDLE 或 BOTTOM, 不撑满高度时一列组件在容器中的位置
     * @param hgap  左右边距
     * @param vgap  组件间距及上下边距
     */
    public VFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
        super(align, hgap, vgap);
        this.hfill = hfill;
        this.vfill = vfill;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        // Holds the AWT tree lock, as layout code does, so the component list cannot change while
        // it is measured.
        synchronized (target.getTreeLock()) {
            int width = 0;
            int height = 0;
            int count = 0;
            for (Component c : target.getComponents()) {
                if (c.isVisible()) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    width = Math.max(width, d.width);
                    height += d.height;
                    count++;
                }
            }
            if (count > 1) {
                // Example: three visible components 30 px high with vgap 5 give 90 + 2 * 5 = 100;
                // the outer vgaps then add 10 more, plus the insets.
                height += (count - 1) * getVgap();
            }
            Insets insets = target.getInsets();
            return new Dimension(width + insets.left + insets.right + getHgap() * 2,
                    height + insets.top + insets.bottom + getVgap() * 2);
        }
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int x = insets.left + getHgap();
            int maxWidth = target.getWidth() - x - insets.right - getHgap();
            int maxHeight = target.getHeight() - insets.top - insets.bottom - getVgap() * 2;
            Dimension preferred = layoutSize(target, true);
            // used strips the insets and outer gaps again, leaving only the component heights and
            // the inner gaps.
            int used = preferred.height - insets.top - insets.bottom - getVgap() * 2;

            int y = insets.top + getVgap();
            // Example: with maxHeight 200, used 100 and MIDDLE, y moves down by 50; with vfill, or
            // with a column taller than the space, y stays at the top.
            if (!vfill && used < maxHeight) {
                if (getAlignment() == MIDDLE) {
                    y += (maxHeight - used) / 2;
                } else if (getAlignment() == BOTTOM) {
                    y += maxHeight - used;
                }
            }
            Component last = null;
            for (Component c : target.getComponents()) {
                if (c.isVisible()) {
                    last = c;
                }
            }
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                // Without hfill, a component wider than the inner width is still cut down to it.
                int width = hfill ? maxWidth : Math.min(d.width, maxWidth);
                int height = d.height;
                if (vfill && c == last) {
                    // The last component grows to reach the bottom inset minus vgap, but is never
                    // shrunk below its preferred height.
                    height = Math.max(height, target.getHeight() - insets.bottom - getVgap() - y);
                }
                c.setBounds(x, y, width, height);
                y += height + getVgap();
            }
        }
    }
}
