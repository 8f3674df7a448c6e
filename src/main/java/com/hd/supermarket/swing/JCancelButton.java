/*
 * Cancel button drawn in white on grey-blue with the bold font, whose text comes from the static
 * defaultText. Clicking it disposes the window that contains it, and JBaseDialog uses it as its
 * close button.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingUtilities;

public class JCancelButton extends JButton {

    private static String defaultText;

    private static final Color CANCEL_BUTTON_BACKGROUND = Utils.RGB(151, 164, 174);
    private static final Font DEFAULT_FONT = FontConfig.boldFont;

    public JCancelButton() {
        super();
        setForeground(Color.WHITE);
        setBackground(CANCEL_BUTTON_BACKGROUND);
        setFont(DEFAULT_FONT);
        setText(defaultText);
        addActionListener(e -> SwingUtilities.getWindowAncestor(this).dispose());
    }
}
