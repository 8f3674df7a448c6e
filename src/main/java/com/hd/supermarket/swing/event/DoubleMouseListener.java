package com.hd.supermarket.swing.event;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 鼠标双击监听
 */
public abstract class DoubleMouseListener extends MouseAdapter {

    /**
     * 双击时调用
     */
    public abstract void doubleClicked(MouseEvent e);

    /**
     * Subclasses that also handle single clicks override this and call super, so the double click
     * still reaches doubleClicked.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            doubleClicked(e);
        }
    }
}
