/*
 * Checkbox that draws its two states with the checkbox_selected and checkbox_not_selected images,
 * which are loaded once for the class. It is transparent and paints no focus ring, so the parent's
 * background shows through.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;

import javax.swing.ImageIcon;

public class JCheckBox extends javax.swing.JCheckBox {

    private static final ImageIcon SELECTED_ICON = App.getImageIcon("checkbox_selected.png");
    private static final ImageIcon NOT_SELECTED_ICON = App.getImageIcon("checkbox_not_selected.png");

    public JCheckBox() {
        this("");
    }

    public JCheckBox(String text) {
        super(text);
        setFocusPainted(false);
        setOpaque(false);
        setIcon(NOT_SELECTED_ICON);
        setSelectedIcon(SELECTED_ICON);
    }
}
