/*
 * Provides a scan dialog where a barcode is entered, checked against a set of known barcodes, and
 * handed with a quantity to the caller's callback as a RowDataDto. loadDialog stores the callback
 * and barcode set in static fields before constructing the dialog, because confirmEvent reads
 * both. A lock toggle decides the flow. While it is on, the quantity field is read-only and Enter
 * in the barcode field confirms at once. While it is off, Enter moves to the quantity field and a
 * second Enter confirms.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.model.dto.RowDataDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberDocumentFilter;
import com.hd.supermarket.swing.event.SwitchListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * 商品扫描输入框
 */
public class GoodsScanDialog extends JBaseDialog {

    /**
     * Static, so every instance shares them; a later loadDialog call replaces the callback and
     * barcode set that an already open dialog uses.
     */
    private static ICallback<RowDataDto> callback;
    private static Set<String> goodsBarcodes;

    protected GoodsScanDialog() {
        super("扫描商品");
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        txtBarcode = new JTextField();
        JLabel jLabel2 = new JLabel();
        txtNumber = new JTextField();
        JLabel jLabel3 = new JLabel();
        swLock = new JToggleButton();
        jLabel1.setText("条码:");
        jLabel2.setText("数量:");
        // Quantity starts at 1 and read-only, matching the lock being on at start, so a plain scan
        // records one unit.
        txtNumber.setText("1");
        txtNumber.setEditable(false);
        NumberDocumentFilter.setDocumentFilter(txtNumber);
        jLabel3.setText("锁定:");
        swLock.setStatus(true);
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(txtBarcode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtNumber, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(swLock))))
                                .addContainerGap(-1, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtBarcode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtNumber, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(swLock, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap(-1, Short.MAX_VALUE))
        );

        // Listeners are attached only after txtBarcode, txtNumber and swLock have been created,
        // because bindListener dereferences all three.
        bindListener();

        return contentPanel;
    }

    @Override
    protected void bindListener() {
        // Switching the lock on fixes the quantity again; switching it off lets the user type a
        // quantity for each scan.
        swLock.addSwitchListener(new SwitchListener() {
            @Override
            public void on(ActionEvent e) {
                txtNumber.setEditable(false);
            }

            @Override
            public void off(ActionEvent e) {
                txtNumber.setEditable(true);
            }
        });
        // Enter on an empty barcode does nothing. With the lock off, focus moves to the quantity
        // field and its text is selected, so typed digits replace the old quantity instead of
        // appending to it.
        txtBarcode.addActionListener(e -> {
            if (Utils.isEmpty(((JTextField) e.getSource()).getText())) {
                return;
            }
            if (swLock.isOFF()) {
                txtNumber.requestFocusInWindow();
                txtNumber.selectAll();
            } else {
                confirmEvent();
            }
        });
        // Enter in the quantity field and the base dialog's confirm button both go through
        // confirmEvent, so the same checks apply however a row is confirmed.
        txtNumber.addActionListener(e -> {
            confirmEvent();
        });
        btnConfirm.addActionListener(e -> {
            confirmEvent();
        });
    }

    /**
     * An empty barcode only gets focus back. An unknown barcode shows a message and selects the
     * text so the next scan overwrites it. An empty quantity becomes zero. For example, with the
     * lock on and quantity 1, scanning 6901 when it is in goodsBarcodes sends RowDataDto("6901",
     * 1). The quantity stays at 1 for the next scan, and the dialog is not closed here.
     */
    private void confirmEvent() {
        if (Utils.isEmpty(txtBarcode.getText())) {
            SwingUtilities.invokeLater(() -> txtBarcode.requestFocusInWindow());
            return;
        }
        if (!goodsBarcodes.contains(txtBarcode.getText())) {
            MessageDialog.show("无此条码商品!");
            txtBarcode.requestFocusInWindow();
            txtBarcode.selectAll();
            return;
        }
        BigDecimal num = BigDecimal.ZERO;
        if (Utils.isNotEmpty(txtNumber.getText())) {
            num = Utils.parseBigDecimal(txtNumber.getText());
        }
        // The clearing is queued with invokeLater, so it runs after this handler returns. The
        // getText call below therefore still reads the scanned barcode; clearing at once would
        // send an empty barcode.
        SwingUtilities.invokeLater(() -> {
            txtBarcode.setText("");
            txtBarcode.requestFocusInWindow();
        });
        callback.confirm(new RowDataDto(txtBarcode.getText(), num));
    }

    /**
     * goodsBarcodes must not be null, since every confirm with a non-empty barcode calls contains
     * on it.
     */
    public static void loadDialog(ICallback<RowDataDto> callback, Set<String> goodsBarcodes) {
        GoodsScanDialog.callback = callback;
        GoodsScanDialog.goodsBarcodes = goodsBarcodes;
        new GoodsScanDialog();
    }

    private JToggleButton swLock;
    private JTextField txtBarcode;
    private JTextField txtNumber;
}
