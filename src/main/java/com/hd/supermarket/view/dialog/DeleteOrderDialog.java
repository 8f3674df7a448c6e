/*
 * Asks the user to confirm deleting an order. Each static loadDialog stores the caller's callback
 * in a static field, then builds the dialog; the owner window is either given or taken from the
 * MainFrame instance. Pressing confirm calls the callback with true: a true result closes the
 * dialog, and a false one keeps it open and reports that the delete failed. A mask layer is shown
 * over the owner when the dialog is shown, and hidden when it is hidden or disposed.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.JPanel;

/**
 * @Description: 删除订单提示对话框
 */
public class DeleteOrderDialog extends JBaseDialog {
    private static String title = "删除订单?";
    public final static String COMPONENT_NAME = DeleteOrderDialog.class.getSimpleName();

    /**
     * Static and shared by every instance: the confirm listener reads it at click time, so it
     * calls whichever callback the most recent loadDialog stored.
     */
    private static Function<Boolean, Boolean> callback;
    private Window onwner;

    /**
     * 删除订单
     *
     * @param callback Function 回调
     */
    public static void loadDialog(Function<Boolean, Boolean> callback) {
        // Throws NullPointerException with the message "callback" before any state changes, so a
        // null never replaces the stored callback.
        Objects.requireNonNull(callback, "callback");
        DeleteOrderDialog.callback = callback;
        new DeleteOrderDialog();
    }

    /**
     * 删除订单
     *
     * @param onwner   对话框拥有者
     * @param callback Function 回调
     */
    public static void loadDialog(Window onwner, Function<Boolean, Boolean> callback) {
        Objects.requireNonNull(callback, "callback");
        DeleteOrderDialog.callback = callback;
        // Uses the class's default title.
        new DeleteOrderDialog(onwner, title);
    }

    /**
     * 删除订单
     *
     * @param onwner   对话框拥有者
     * @param title    删除提示文本
     * @param callback Function 回调
     */
    public static void loadDialog(Window onwner, String title, Function<Boolean, Boolean> callback) {
        Objects.requireNonNull(callback, "callback");
        DeleteOrderDialog.callback = callback;
        new DeleteOrderDialog(onwner, title);
    }

    private DeleteOrderDialog(String title) {
        super(title);
        // With no owner passed in, the mask layer is drawn over the MainFrame singleton.
        onwner = MainFrame.getInstance();
        setFont(FontConfig.dialogFont);
        initComponents();
    }

    private DeleteOrderDialog() {
        super(title);
        onwner = MainFrame.getInstance();
        setFont(FontConfig.dialogFont);
        initComponents();
    }

    private DeleteOrderDialog(Window onwner, String title) {
        super(title);
        this.onwner = onwner;
        setFont(FontConfig.dialogFont);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(240, 40));
        return panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Runs after super.dispose, so the mask is hidden whichever way the dialog closes.
        setMaskLayerVisible(false);
    }

    @Override
    public void setVisible(boolean b) {
        // The mask is toggled before the dialog's own visibility, so it already covers the owner
        // when the dialog appears.
        setMaskLayerVisible(b);
        super.setVisible(b);
    }

    @Override
    protected void setMaskLayerVisible(boolean v) {
        if (v) {
            MaskLayerDialog.showing(onwner);
        } else {
            MaskLayerDialog.hidden(onwner);
        }
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        btnConfirm.addActionListener(e -> {
            // The Boolean result is unboxed, so a callback that returns null throws
            // NullPointerException here.
            if (callback.apply(true)) {
                dispose();
            } else {
                MessageDialog.show(MessageConstant.MSG_DELETE_FAILED);
            }
        });
    }
}
