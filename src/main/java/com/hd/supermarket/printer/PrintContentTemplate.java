/*
 * Defines a callback that draws content from a vertical position and returns the position after
 * drawing.
 */
package com.hd.supermarket.printer;

import java.awt.Graphics2D;

public interface PrintContentTemplate {
    public int printContent(int height, Graphics2D g2d);
}
