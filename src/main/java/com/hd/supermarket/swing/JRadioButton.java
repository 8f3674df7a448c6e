/*
 * Transparent radio button without a focus ring that shows one of two image icons depending on its
 * selection state.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;

import javax.swing.ImageIcon;

public class JRadioButton extends javax.swing.JRadioButton {

    /**
     * Loaded once and shared by every instance.
     */
    private static final ImageIcon SELECTED_ICON = App.getImageIcon("radio_selected.png");
    private static final ImageIcon NOT_SELECTED_ICON = App.getImageIcon("radio_not_selected.png");

    public JRadioButton() {
        this("");
    }

    public JRadioButton(String text) {
        super(text);

        // style
        setFocusPainted(false);
        setOpaque(false);
        setIcon(NOT_SELECTED_ICON);
        setSelectedIcon(SELECTED_ICON);
    }

}
