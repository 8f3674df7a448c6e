/*
 * Text field that, after normal painting, draws a placeholder hint in PLACEHOLDER_COLOR while it
 * is empty.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.util.Utils;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;

public class JPlaceholderText extends JTextField {

    private String placeholder;

    public JPlaceholderText() {
    }

    public JPlaceholderText(String placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    protected void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);

        // Drawn only when a placeholder is set and the field holds no text.
        if (!Utils.isEmpty(placeholder) && getText().length() <= 0) {
            Graphics2D g = (Graphics2D) graphics;
            g.setColor(ColorConfig.PLACEHOLDER_COLOR);
            int fontSize = getFont().getSize();
            // Puts the baseline near the middle: height 30 and font size 14 give (30 - 14) / 2 +
            // 14 - 2 = 20.
            int y = ((getHeight() - fontSize) / 2) + fontSize -2;
            g.drawString(placeholder, getInsets().left + 4, y);
        }
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(final String placeholder) {
        this.placeholder = placeholder;
    }
}
