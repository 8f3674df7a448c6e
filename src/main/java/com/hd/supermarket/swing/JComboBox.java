/*
 * Combo box of JOption items with a custom UI, a renderer that shows each option's text, and a
 * border that changes while the popup is open. Options can be supplied at construction or later
 * through setModel, and the selection can be read either as the option or as its string value.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class JComboBox<E extends JOption> extends javax.swing.JComboBox<E> {

    public JComboBox() {
        this(null);
    }

    public JComboBox(E[] options) {
        this(null, options);
    }

    public JComboBox(String name, E[] options) {
        if (name != null) {
            setName(name);
        }
        // Options are installed only when Utils.isEmpty reports them non-empty; otherwise the
        // default empty model stays in place.
        if (!Utils.isEmpty(options)) {
            // 设置选项
            setModel(options);
        }
        // 设置不可获得焦点
        setFocusable(false);
        setRenderer(new ComboBoxRenderer());
        setUI(new CustomComboBoxUI());
        // 使用自定义背景色边框时,背景色是默认的问题
        setOpaque(true);
        setBackground(Color.WHITE);
        setMaximumRowCount(10);
    }

    @Override
    public E getSelectedItem() {
        Object item = super.getSelectedItem();
        // This is an unchecked cast, which assumes the model holds only E items.
        return (E) item;
    }

    public String getSelectItemStringValue() {
        JOption selectedItem = getSelectedItem();
        return selectedItem == null ? null : selectedItem.getStringValue();
    }

    public void setSelectedItem(String anVal) {
        // Wraps the value in a new JOption. While the box is not editable, javax.swing.JComboBox
        // changes the selection only if an item in the model equals that option, so this depends
        // on JOption.equals.
        super.setSelectedItem(new JOption(anVal));
    }

    @Override
    protected void paintBorder(Graphics g) {
        // While the popup is open the bottom edge is not drawn, so the box joins the list below
        // it.
        Border border = super.isPopupVisible() ? BorderFactory.createMatteBorder(1, 1, 0, 1, ColorConfig.BORDER_COLOR) : App.Swing.BUTTON_BORDER;
        border.paintBorder(this, g, 0, 0, super.getWidth(), super.getHeight());
    }

    public void setModel(E... items) {
        super.setModel(new DefaultComboBoxModel(items));
    }

    class ComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {
        public ComboBoxRenderer() {
            // 设置下拉框文字与边框距离
            super.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
            // Keeps the preferred width but fixes each row at 25 pixels high.
            super.setPreferredSize(new Dimension((int) getPreferredSize().getWidth(), 25));
            super.setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList list, JOption option, int index, boolean isSelected, boolean cellHasFocus) {
            // A null option, as with an empty selection, renders as blank text.
            if (option == null) {
                option = new JOption();
                option.setText("");
            }
            super.setText(option.getText());
            // 设置选中背景色
            super.setBackground(isSelected ? Utils.RGB(184, 207, 229) : Color.WHITE);
            return this;
        }
    }
}
