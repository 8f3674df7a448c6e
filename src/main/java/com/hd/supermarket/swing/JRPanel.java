/*
 * Panel that clips all of its painting, children and border included, to a rounded rectangle of
 * its full size, with corner arcs arcw and arch (10 unless a constructor sets them).
 */
package com.hd.supermarket.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

/**
 * 圆角Panel
 */
public class JRPanel extends JPanel {

    int arcw = 10;
    int arch = 10;

    public JRPanel() {
    }

    public JRPanel(int arcw, int arch) {
        super();
        this.arch = arch;
        this.arcw = arcw;
    }

    public JRPanel(int arc) {
        super();
        this.arch = arc;
        this.arcw = arc;
    }

    public JRPanel(LayoutManager layout) {
        super(layout);
    }

    public JRPanel(int arc, LayoutManager layout) {
        super(layout);
        this.arch = arc;
        this.arcw = arc;
    }

    public JRPanel(int arcw, int arch, LayoutManager layout) {
        super(layout);
        this.arch = arch;
        this.arcw = arcw;
    }

    /**
     * Overriding paint rather than paintComponent puts the clip around the border and children as
     * well.
     */
    @Override
    public void paint(Graphics g) {
        int fieldX = 0;
        int fieldY = 0;
        int fieldWeight = getSize().width;
        int fieldHeight = getSize().height;
        RoundRectangle2D rect = new RoundRectangle2D.Double(fieldX, fieldY, fieldWeight, fieldHeight, arcw, arch);
        // 抗锯齿
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The hint and clip are set before super.paint, so everything drawn through this graphics
        // is antialiased and cut to the rounded shape.
        g.setClip(rect);
        super.paint(g);
    }

}
