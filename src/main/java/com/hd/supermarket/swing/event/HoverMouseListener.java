/*
 * Redeclares mouseEntered and mouseExited as abstract, so every subclass must supply both hover
 * reactions; the other mouse methods stay empty.
 */
package com.hd.supermarket.swing.event;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 鼠标悬停监听: 子类给出移入和移出时的样式, 需要时再处理按下
 */
public abstract class HoverMouseListener extends MouseAdapter {

    @Override
    public abstract void mouseEntered(MouseEvent e);

    @Override
    public abstract void mouseExited(MouseEvent e);
}
