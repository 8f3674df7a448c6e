/*
 * Funnels insertUpdate, removeUpdate and changedUpdate of Swing's DocumentListener into one
 * abstract changeValue, so a subclass handles any document change in one method.
 */
package com.hd.supermarket.swing.event;

import javax.swing.event.DocumentEvent;

/**
 * 文本变化监听: 插入、删除和属性变化都归到一个 changeValue
 */
public abstract class DocumentListener implements javax.swing.event.DocumentListener {

    /**
     * 文本内容发生变化
     */
    public abstract void changeValue(DocumentEvent e);

    @Override
    public void insertUpdate(DocumentEvent e) {
        changeValue(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        changeValue(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        changeValue(e);
    }
}
