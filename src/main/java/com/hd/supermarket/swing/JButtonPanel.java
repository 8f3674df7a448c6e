/*
 * Panel that scrolls its own children inside a scroll pane whose scrollbars are hidden, with a
 * previous arrow button and a next arrow button on either side. The panel sets itself as the
 * scroll pane's view, so callers place getContentPanel() in their layout rather than the panel
 * itself. Each arrow click moves the scroll position by half the visible width (horizontal) or
 * half the visible height (vertical).
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class JButtonPanel extends JPanel implements SwingConstants {
    /**
     * SwingConstants.HORIZONTAL (0) or VERTICAL (1), used as an index into the arrow, position and
     * border tables.
     */
    private int orientation = SwingConstants.HORIZONTAL;
    private JButton btnNext;
    private JButton btnPrev;
    private javax.swing.JScrollPane buttonScrollPane;
    private javax.swing.JPanel contentPanel;

    public JButtonPanel() {
        initComponents();
    }

    public JButtonPanel(int orientation) {
        checkOrientation(orientation);
        this.orientation = orientation;
        initComponents();
    }

    public int getOrientation() {
        return orientation;
    }

    private void initComponents() {
        // Index orientation picks the previous button's entry, and orientation + 2 picks the next
        // button's. Horizontal gives ◀ at West and ▶ at East; vertical gives ▲ at North and ▼ at
        // South.
        String[] btnTexts = {"◀", "▲", "▶", "▼"};
        String[] position = {"West", "North", "East", "South"};
        Border[] borders = {App.Swing.RIGHT_BORDER, App.Swing.BOMMON_BORDER, App.Swing.LEFT_BORDER, App.Swing.TOP_BORDER};
        contentPanel = new javax.swing.JPanel();
        btnNext = new JButton();
        btnPrev = new JButton();
        buttonScrollPane = new javax.swing.JScrollPane();

        contentPanel.setLayout(new BorderLayout());

        // The scrollbars are never shown, but they still exist and hold the scroll value that the
        // arrow buttons change.
        buttonScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        buttonScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        buttonScrollPane.setViewportView(this);

        contentPanel.add(buttonScrollPane, BorderLayout.CENTER);
        btnPrev.setText(btnTexts[orientation]);
        btnPrev.setForeground(ColorConfig.COMMON_GRAY);
        btnPrev.setFont(UIManager.getFont("List.font"));
        btnPrev.setPreferredSize(new Dimension(50, 15));
        btnPrev.setBorder(borders[orientation]);
        btnPrev.addActionListener(e -> {
            JScrollBar scrollBar = (orientation == SwingConstants.HORIZONTAL ? buttonScrollPane.getHorizontalScrollBar() : buttonScrollPane.getVerticalScrollBar());
            if (scrollBar != null) {
                // The step is half the scroll pane's current size: a horizontal pane 400 pixels
                // wide moves back 200 pixels per click, and the scroll bar clamps values past
                // either end.
                int val = orientation == SwingConstants.HORIZONTAL ? buttonScrollPane.getWidth() : buttonScrollPane.getHeight();
                scrollBar.setValue(scrollBar.getValue() - val / 2);
            }
        });
        contentPanel.add(btnPrev, position[orientation]);


        btnNext.setText(btnTexts[orientation + 2]);
        btnNext.setFont(UIManager.getFont("List.font"));
        btnNext.setPreferredSize(new Dimension(50, 15));
        btnNext.setBorder(borders[orientation + 2]);
        btnNext.setForeground(ColorConfig.COMMON_GRAY);
        btnNext.addActionListener(e -> {
            JScrollBar scrollBar = (orientation == SwingConstants.HORIZONTAL ? buttonScrollPane.getHorizontalScrollBar() : buttonScrollPane.getVerticalScrollBar());
            if (scrollBar != null) {
                int val = orientation == SwingConstants.HORIZONTAL ? buttonScrollPane.getWidth() : buttonScrollPane.getHeight();
                scrollBar.setValue(scrollBar.getValue() + val / 2);
            }
        });
        contentPanel.add(btnNext, position[orientation + 2]);
    }

    @Override
    public void setVisible(boolean aFlag) {
        // Visibility is applied to the wrapping content panel, since that is what sits in the
        // caller's layout; the panel's own visibility is not changed.
        contentPanel.setVisible(aFlag);
    }

    @Override
    public void setBackground(Color bg) {
        // The null checks cover calls made before initComponents has created the buttons, such as
        // during superclass construction.
        if (btnNext != null) {
            btnNext.setBackground(bg);
        }
        if (btnPrev != null) {
            btnPrev.setBackground(bg);
        }
        super.setBackground(bg);
    }


    /**
     * Replaces the 50x15 preferred size that both arrow buttons start with.
     */
    public void setBtnSize(Dimension preferredSize) {
        if (btnNext != null) {
            btnNext.setPreferredSize(preferredSize);
        }
        if (btnPrev != null) {
            btnPrev.setPreferredSize(preferredSize);
        }
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    /**
     * Accepts only VERTICAL and HORIZONTAL, which keeps the table indexes in range.
     */
    private void checkOrientation(int orientation) {
        switch (orientation) {
            case VERTICAL:
            case HORIZONTAL:
                break;
            default:
                throw new IllegalArgumentException("orientation must be one of: VERTICAL, HORIZONTAL");
        }
    }
}
