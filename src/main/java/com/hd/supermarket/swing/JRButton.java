/*
 * Button that paints its own rounded background with corner arcs arcw and arch, 10 by default, and
 * turns off the standard border, focus ring and content fill. getBackground returns the selected
 * background while the button is selected or pressed. getForeground returns the selected
 * foreground when the button is selected and one is set. paintComponent fills the rounded shape
 * with that background, then the superclass draws text and icon on top.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.ColorConfig;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

public class JRButton extends JButton {

    private static final long serialVersionUID = 39082560987930759L;

    private Color selectedBackground = ColorConfig.buttonSelectedColor;

    int arcw = 10;
    int arch = 10;

    public JRButton() {
        new JRButton(arcw);
        setBorderPainted(false);
        setFocusPainted(false);
        setContentAreaFilled(false);
    }

    public JRButton(int arc){
        this.arcw = arc;
        this.arch = arc;
        setBorderPainted(false);
        setFocusPainted(false);
        setContentAreaFilled(false);
    }

    public JRButton(int arcw, int arch){
        this.arcw = arcw;
        this.arch = arch;
        setBorderPainted(false);
        setFocusPainted(false);
        setContentAreaFilled(false);
    }

    @Override
    public Color getBackground() {
        // Pressing counts too, so a click briefly shows the selected background.
        if (isSelected() || getModel().isPressed()) {
            return getSelectedBackground();
        } else {
            return super.getBackground();
        }
    }

    private Color selectedForeground;

    @Override
    public Color getForeground() {
        if (isSelected() && selectedForeground != null) {
            return selectedForeground;
        } else {
            return super.getForeground();
        }
    }

    public void setSelectedBackground(Color newColor) {
        selectedBackground = newColor;
    }

    public void setSelectedForeground(Color newColor) {
        selectedForeground = newColor;
    }

    public Color getSelectedBackground() {
        return selectedBackground;
    }

    /**
     * Falls back to the current foreground when no selected foreground is set.
     */
    public Color getSelectedForeground() {
        if (selectedForeground == null) {
            return getForeground();
        }
        return selectedForeground;
    }

    private boolean hover;

    @Override
    protected void paintComponent(Graphics g) {
        // Draws on a copy of the graphics so the hint, composite and clip changes do not reach
        // super.paintComponent.
        Graphics2D g2d = (Graphics2D) g.create();
        int h = this.getHeight();
        int w = this.getWidth();
        float tran = 1F;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        GradientPaint p1 = new GradientPaint(0.0f, 0.0f, getBackground(), 0.0f, h, getBackground());

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tran));
        // Both gradient ends use the same colour, which gives a solid fill.
        GradientPaint gp = new GradientPaint(0.0f, 0.0f, getBackground(), 0.0f, h, getBackground(), true);
        g2d.setPaint(gp);
        RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0, 0, w, h, arcw, arch);

        // The clip narrows to the rounded shape only for the fill and is restored before the
        // outline is drawn.
        Shape clip = g2d.getClip();
        g2d.clip(r2d);
        g2d.fillRect(0, 0, w, h);
        g2d.setClip(clip);
        g2d.setPaint(p1);
        g2d.drawRoundRect(0, 0, w - 1, h - 1, arcw, arch);
        g2d.drawRoundRect(0, 0, w, h, arcw, arch);

        g2d.dispose();
        // Called last; with content fill off, the superclass adds only text and icon over the
        // rounded fill.
        super.paintComponent(g);
    }
}
