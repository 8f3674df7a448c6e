/*
 * Text field that paints a hint string in the configured placeholder color while it holds no text;
 * the hint comes from the second constructor argument, and entered text hides it.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.ColorConfig;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;

public class JText extends JTextField {
    private String placeholder;
    private static final Color PLACEHOLDER_COLOR = ColorConfig.PLACEHOLDER_COLOR;

    public JText() {
        this(null, null);
    }

    public JText(String text , String placeholder) {
        super(text);
        this.placeholder = placeholder;
    }

    @Override
    protected void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);
        // The hint is drawn only when a non-empty placeholder is set and the field is empty.
        if (placeholder == null || placeholder.length() == 0 || this.getText().length() > 0) {
            return;
        }
        final Graphics2D g = (Graphics2D) graphics;
        g.setColor(PLACEHOLDER_COLOR);
        final int fontSize = this.getFont().getSize();
        // Places the baseline by font size: with height 30 and size 14 it is (30-14)/2 + 14 - 2 =
        // 20, and x sits 4 pixels inside the left inset.
        final int y = (this.getHeight() - fontSize)/2 + fontSize - 2;
        g.drawString(placeholder, this.getInsets().left + 4, y);
    }
}
