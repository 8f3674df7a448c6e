/*
 * Second dialog base: the caller fixes the size up front, and the window is placed at a point that
 * Utils.centerPoint computes from the owner. The title bar is built with a two-column GridLayout
 * instead of GroupLayout. Here initComponents() only adds the title bar and the body, so the
 * subclass must still show the dialog; showing and disposing toggle the shared MaskLayerDialog
 * just as in JDialog.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 统一了皮肤的会话框
 *
 */
public abstract class JDialog2 extends javax.swing.JDialog {

    /**
     * Kept in step with the window title by setTitle() and read by titlePanel() when it builds the
     * label.
     */
    protected String title;

    protected JButton btnClose;

    private JLabel lblTitle;

    protected JDialog2() {
    }

    public JDialog2(Window owner, String title, Integer width, Integer height, ModalityType modalityType) {
        super(owner, modalityType);
        // Must exist before setTitle() on the next line, because the override writes to this
        // label.
        lblTitle = new JLabel();
        this.setTitle(title);
        setUndecorated(true);
        setSize(width, height);
        setLayout(new BorderLayout());
        // Runs after setSize() so that the centring calculation uses the final width and height.
        setLocation(Utils.centerPoint(owner, this));
        setIconImage(App.Logo.TITLE_LOGO.getImage());
        ((JPanel)getContentPane()).setBorder(App.Swing.BUTTON_BORDER);
    }

    protected JDialog2(String title, Integer width, Integer height) {
        // Defaults to the main frame as owner, with document modality.
        this(MainFrame.getInstance(), title, width, height, ModalityType.DOCUMENT_MODAL);
    }

    protected JDialog2(Window owner, String title, Integer width, Integer height) {
        this(owner, title, width, height, ModalityType.DOCUMENT_MODAL);
    }

    /**
     * Adds components only; it does not pack or show. The size fixed in the constructor stays in
     * force.
     */
    protected void initComponents() {
        add(titlePanel(), BorderLayout.NORTH);
        add(contentPanel(), BorderLayout.CENTER);
    }

    static final Color TITLE_PANE_BACK_COLOR = Utils.RGB(234);

    private JPanel titlePanel() {
        // 标题
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(TITLE_PANE_BACK_COLOR);
        titlePanel.setBorder(App.Swing.BOMMON_BORDER);
        // The title bar is split into two equal halves: the logo and title on the left, and the
        // close button right-aligned in the right half.
        titlePanel.setLayout(new GridLayout(1, 2));

        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        leftPanel.setOpaque(false);

        JLabel lblLogo = new JLabel();
        lblLogo.setIcon(App.Logo.TITLE_LOGO);
        lblLogo.setPreferredSize(new Dimension(30, 30));
        lblLogo.setVerticalAlignment(JLabel.CENTER);
        lblLogo.setHorizontalAlignment(JLabel.CENTER);
        leftPanel.add(lblLogo);

        lblTitle.setText(this.title);
        lblTitle.setFocusable(false);
        lblTitle.setForeground(Color.BLACK);
        lblTitle.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 16));
        leftPanel.add(lblTitle);

        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        rightPanel.setOpaque(false);


        btnClose = new JButton();
        btnClose.setToolTipText("关闭");
        btnClose.setIcon(Utils.getImageIcon("/images/" + "CLOSE.png"));
        btnClose.setBackground(TITLE_PANE_BACK_COLOR);
        btnClose.setPreferredSize(new Dimension(30, 30));
        // Goes through the overridden dispose(), so the mask is hidden too.
        btnClose.addActionListener(e -> dispose());
        btnClose.addMouseListener(new HoverMouseListener() {
            @Override
            public void mouseEntered(MouseEvent e) {
                e.getComponent().setBackground(Utils.RGB(245));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(TITLE_PANE_BACK_COLOR);
            }
        });
        rightPanel.add(btnClose);

        titlePanel.add(leftPanel);
        titlePanel.add(rightPanel);
        return titlePanel;
    }

    @Override
    public void setTitle(String title) {
        // A null or empty title is replaced by the default title "云商", so the title bar never
        // shows blank text.
        if (Utils.isEmpty(title)) {
            title = "云商";
        }
        super.setTitle(title);
        this.title = title;
        lblTitle.setText(title);
    }

    protected abstract Component contentPanel();

    @Override
    public void dispose() {
        // The window is released before the mask is hidden, in the same order as in JDialog.
        super.dispose();
        setMaskLayerVisible(false);
    }

    @Override
    public void setVisible(boolean b) {
        // The mask must be toggled before super.setVisible(true), which blocks for a modal dialog.
        setMaskLayerVisible(b);
        super.setVisible(b);

    }

    protected void setMaskLayerVisible(boolean v) {
        if (v) {
            MaskLayerDialog.showing();
        } else {
            MaskLayerDialog.hidden();
        }
    }
}
