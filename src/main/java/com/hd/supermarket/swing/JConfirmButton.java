/*
 * Confirm button with white text on the common orange and the bold font. The no-argument
 * constructor takes its text from the static defaultText, which getDefaultText exposes, while the
 * other constructor uses the given text.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public class JConfirmButton extends JButton {

    private static String defaultText;

    private static final Font DEFAULT_FONT = FontConfig.boldFont;
    private static final Dimension DEFAULT_SIZE = new Dimension(80, 40);

    public static String getDefaultText() {
        return defaultText;
    }

    public JConfirmButton() {
        super();
        setForeground(Color.WHITE);
        setBackground(ColorConfig.COMMON_ORANGE);
        setFont(DEFAULT_FONT);
        setText(defaultText);
    }

    public JConfirmButton(String text) {
        super(text);
        setForeground(Color.WHITE);
        setBackground(ColorConfig.COMMON_ORANGE);
        setFont(DEFAULT_FONT);
    }
}
