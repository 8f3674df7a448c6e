/*
 * Base dialog that adds a bottom row with a confirm button and a cancel button to the parent
 * JDialog, and binds Enter and Escape to them. Subclasses call initComponents after construction.
 * It builds the button row first and then hands over to the parent's initialisation, so subclass
 * code such as JDateDialog.contentPanel can attach listeners to btnConfirm.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.HotKeyConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JBaseDialog extends JDialog {
    /**
     * getClass() names the logger after the concrete subclass rather than this base class.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected javax.swing.JButton btnCancel;

    protected javax.swing.JButton btnConfirm;

    protected JPanel buttonPanel;

    protected JBaseDialog(String title) {
        super(title);
    }

    @Override
    protected void initComponents() {
        // The button row is created here, before super.initComponents, because subclass overrides
        // use btnConfirm and btnCancel.
        super.add(buttonPanel(), BorderLayout.SOUTH);
        super.initComponents();
    }

    private Component buttonPanel() {// South周围容器
        buttonPanel = new JPanel();
        // 关闭按钮
        btnCancel = new JCancelButton();
        // 确认按钮
        btnConfirm = new JConfirmButton();
        // 回车事件
        super.setEnterBtn(btnConfirm);
        initBtnPanelLayout();
        return buttonPanel;
    }

    @Override
    protected void bindHotKey() {
        // Binds Enter to the confirm button, and gives Escape an action that disposes this dialog.
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnCancel, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JBaseDialog.this.dispose();
            }
        }, KeyEvent.VK_ESCAPE, 0);
    }

    /**
     * Lays out a right-aligned row: a flexible left gap of at least 30, confirm, an 18-pixel gap,
     * cancel, then a 30-pixel right margin. Both buttons are at least 80 wide and stretch to the
     * row height, with default container gaps above and below; subclasses can override this to
     * arrange the row differently.
     */
    protected void initBtnPanelLayout() {
        javax.swing.GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap()
                        )
        );
    }
}
