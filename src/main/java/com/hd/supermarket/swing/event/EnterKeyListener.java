/*
 * Calls the abstract enterKeyReleased only when the released key is Enter; every other key release
 * is ignored.
 */
package com.hd.supermarket.swing.event;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * 回车键监听
 */
public abstract class EnterKeyListener extends KeyAdapter {

    /**
     * 回车键松开时调用
     */
    public abstract void enterKeyReleased(KeyEvent e);

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            enterKeyReleased(e);
        }
    }
}
