/*
 * Makes mousePressed abstract so subclasses must implement it; all other mouse events are ignored.
 */
package com.hd.supermarket.swing.event;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 鼠标按下监听: 子类只需实现 mousePressed
 */
public abstract class PressedMouseListener extends MouseAdapter {

    @Override
    public abstract void mousePressed(MouseEvent e);
}
