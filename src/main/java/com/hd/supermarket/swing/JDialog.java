/*
 * Base for the app's modal pop-up dialogs: the window has no native frame and draws its own title
 * bar with a logo, the title text and a close button, while subclasses supply the body through
 * contentPanel(). A subclass constructor calls initComponents(), which builds the title bar, the
 * body, the hot keys and the listeners in that order, then packs, centres and shows the dialog.
 * Showing and disposing also toggle the shared MaskLayerDialog, so a mask appears behind every
 * open dialog and is removed when the dialog closes.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * 统一弹窗化
 *
 */
public abstract class JDialog extends javax.swing.JDialog {

    /**
     * Used both for the title bar and as the close button's normal colour, so the button blends in
     * until it is hovered.
     */
    protected static final Color TITLE_PANEL_BACKGROUND_COLOR = ColorConfig.DIALOG_TITLE_BACKGROUND;

    protected static final Font TITLE_FONT = FontConfig.dialogTitleFont;

    private static String btnCloseTipText;

    /**
     * Filled from getTitle() once, when titlePanel() runs; a later setTitle() call does not update
     * this label.
     */
    private JLabel lblTitle;

    /**
     * Created inside titlePanel(), so it stays null until initComponents() has run; bindHotKey()
     * depends on that order.
     */
    protected JButton btnClose;

    /**
     * The main frame is the owner, and DOCUMENT_MODAL blocks input to that frame while the dialog
     * is open. The dialog is undecorated, so the custom title bar replaces the native one.
     */
    protected JDialog(String title) {
        super(MainFrame.getInstance(), title, ModalityType.DOCUMENT_MODAL);
        setUndecorated(true);
        // 边框
        setLayout(new BorderLayout());
        ((JPanel) getContentPane()).setBorder(App.Swing.BUTTON_BORDER);
    }

    /**
     * Must be the last call in a subclass constructor. The dialog is modal, so setVisible(true) at
     * the end blocks until the dialog is closed. titlePanel() must run before bindHotKey() because
     * the ESC binding targets btnClose, and pack() must follow all add() calls so the size fits
     * the content.
     */
    protected void initComponents() {
        add(titlePanel(), BorderLayout.NORTH);
        add(contentPanel(), BorderLayout.CENTER);
        bindHotKey();
        bindListener();
        pack();

        // 默认居中
        setLocationRelativeTo(getParent());
        // 显示窗口
        setVisible(true);
    }

    /**
     * The horizontal group puts the logo and the title on the left. The gap after the title (at
     * least 50, at most Short.MAX_VALUE) absorbs any spare width, which pins the close button to
     * the right edge with a 5 px margin.
     */
    protected Component titlePanel() {
        JPanel titlePanel = new JPanel();
        JLabel lblTitleLogo = new JLabel();
        lblTitle = new JLabel();
        btnClose = new JButton();

        titlePanel.setBackground(TITLE_PANEL_BACKGROUND_COLOR);
        titlePanel.setBorder(App.Swing.BOMMON_BORDER);

        lblTitleLogo.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitleLogo.setIcon(App.Logo.TITLE_LOGO);

        lblTitle.setText(getTitle());
        lblTitle.setFont(TITLE_FONT);

        btnClose.setIcon(App.Logo.CLOSE_LOGO); // NOI18N
        btnClose.setToolTipText(btnCloseTipText);
        btnClose.setBackground(TITLE_PANEL_BACKGROUND_COLOR);
        btnClose.setMargin(new Insets(0, 3, 0, 3));

        GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
        titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(
                titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(titlePanelLayout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addComponent(lblTitleLogo, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblTitle)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 50, Short.MAX_VALUE)
                                .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addGap(5, 5, 5))
        );
        titlePanelLayout.setVerticalGroup(
                titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(titlePanelLayout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addGroup(titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblTitleLogo, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnClose, GroupLayout.DEFAULT_SIZE, 30, 30))
                                .addGap(5, 5, 5))
        );

        // Closing goes through the overridden dispose(), which also hides the mask.
        btnClose.addActionListener(e -> dispose());
        btnClose.addMouseListener(new HoverMouseListener() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent e) {
                // Lightens the button while it is hovered; mouseExited restores the title bar
                // colour.
                e.getComponent().setBackground(Utils.RGB(245));
            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent e) {
                e.getComponent().setBackground(TITLE_PANEL_BACKGROUND_COLOR);
            }
        });

        return titlePanel;
    }

    @Override
    public void dispose() {
        // The window is released first and the mask hidden afterwards, so the mask still covers
        // the frame while the dialog closes.
        super.dispose();
        setMaskLayerVisible(false);
    }

    @Override
    public void setVisible(boolean b) {
        // The mask must be shown before super.setVisible(true), because that call blocks for a
        // modal dialog and any code after it would run only after the dialog is closed.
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

    protected void bindHotKey() {
        // ESC with no modifiers triggers the close button, so it closes the dialog through the
        // same path as a click.
        HotKeyConfig.bindHotKey(btnClose, KeyEvent.VK_ESCAPE, 0);
    }

    /**
     * Empty hook; subclasses override it to attach their own listeners. It runs after the body
     * exists and before pack().
     */
    protected void bindListener() {
    }

    /**
     * 绑定回车键，到指定按钮
     *
     * @param btn
     */
    protected void setEnterBtn(javax.swing.JButton btn) {
        // Subclasses call this from bindListener() or contentPanel() to let Enter trigger the
        // given button.
        Common.bindHotKey(btn, "COMMON-CONFIRM", false);
    }

    /**
     * 这个只得是 init 封装代码中实例化各种 GUI 组件
     *
     * @return 对话框布局
     */
    protected abstract Component contentPanel();
}
