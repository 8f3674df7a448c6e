/*
 * Swing button that cannot take focus and, by default, paints neither a border nor a focus ring;
 * it carries an optional Integer valueId for callers. Setting a border turns border painting back
 * on, so only buttons given an explicit border show one.
 */
package com.hd.supermarket.swing;

import javax.swing.border.Border;

/**
 * 按钮添加一个属性
 */
public class JButton extends javax.swing.JButton {
    private Integer valueId;
    public JButton() {
        this(null);
    }
    public JButton(String text) {
        super(text);
        // 设置不可获得焦点
        setFocusable(false);
        setBorderPainted(false);
        setFocusPainted(false);

    }
    @Override
    public void setBorder(Border border) {
        super.setBorderPainted(true);
        super.setBorder(border);
    }
    public Integer getValueId() {
        return valueId;
    }
    public void setValueId(Integer valueId) {
        this.valueId = valueId;
    }
}
