/*
 * Builds the combo box drop-down with BasicComboPopup, then removes the scroller's border, gives
 * its vertical bar the thin CustomScrollBarUI, and paints the list in the combo box's background
 * colour.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.swing.ui.CustomScrollBarUI;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * 下拉弹出层: 列表沿用下拉框的底色, 使用细滚动条
 */
public class JCustomComboPopup extends BasicComboPopup {

    public JCustomComboPopup(JComboBox<Object> combo) {
        super(combo);
    }

    @Override
    protected JScrollPane createScroller() {
        JScrollPane scroller = super.createScroller();
        scroller.setBorder(BorderFactory.createEmptyBorder());
        scroller.getVerticalScrollBar().setUI(new CustomScrollBarUI());
        return scroller;
    }

    @Override
    protected void configureList() {
        super.configureList();
        list.setBackground(comboBox.getBackground());
    }
}
