/*
 * Shows a small dialog that prints one goods order either as a document or as labels, or closes
 * without printing. loadDialog builds the dialog, and its constructor stores the order in a static
 * field that both print buttons read when clicked. Document printing closes the dialog only when
 * the service reports success, while label printing always closes it after calling the service.
 * Escape closes it too, and F1 and F2 are bound to the two print buttons.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.MessageDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class SelectPrintDialog extends JBaseDialog {

    public static final String COMPONENT_NAME = SelectPrintDialog.class.getSimpleName();

    /**
     * Comma-separated titles; the constructor picks entry contactType, which is 0, so with no
     * comma the whole string becomes the title.
     */
    public static String title = "打印选择";
    public static String printOrder = "打印单据";
    public static String printLable = "打印标签";

    /**
     * Set by each constructor and read by both print buttons at click time, so it holds the order
     * of the most recently opened dialog.
     */
    private static GoodsOrderDto orderDto;

    /**
     * Index into the comma-separated title; nothing here changes it from 0.
     */
    private static int contactType = 0;
    private JPanel contentPanel;
    private JButton btnPrintLable;

    public static void loadDialog(GoodsOrderDto orderDto) {
        new SelectPrintDialog(orderDto);
    }

    /**
     * Private, so loadDialog is the way in. The super call must come first, so the order is stored
     * only afterwards, before the components are built.
     */
    private SelectPrintDialog(GoodsOrderDto orderDto) {
        super(title.split(",")[contactType]);

        SelectPrintDialog.orderDto = orderDto;
        setFont(FontConfig.dialogFont);
        initComponents();
    }

    /**
     * Delegates to the base implementation unchanged.
     */
    @Override
    public void pack() {
        super.pack();
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // Print failures are shown to the user and the dialog stays open; it closes only on success.
        btnConfirm.addActionListener(e -> {
            try {
                ServiceResult<Integer> result = GetSqlite.getInstance().getGoodsOrderService().print(orderDto);
                if (result.isFailure()) {
                    MessageDialog.show(result.getMsg());
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MessageDialog.show(ex.getMessage());
                return;
            }
            dispose();
        });
        // Label printing ignores any result from the service and closes the dialog right after the
        // call.
        btnPrintLable.addActionListener(e -> {
            GetSqlite.getInstance().getGoodsOrderService().printLable(orderDto);
            dispose();
        });
    }

    @Override
    protected void bindHotKey() {
        // F1 triggers document printing and F2 label printing; the text argument joins the key's
        // name, a colon and the button's caption.
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_F1, HotKeyConfig.getKeyText(KeyEvent.VK_F1).concat(": ").concat(btnConfirm.getText()), 0);
        HotKeyConfig.bindHotKey(btnPrintLable, KeyEvent.VK_F2, HotKeyConfig.getKeyText(KeyEvent.VK_F2).concat(": ").concat(btnPrintLable.getText()), 0);
        // Escape closes the dialog through its own action rather than through the cancel button's
        // listener.
        HotKeyConfig.bindHotKey(btnCancel, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }, KeyEvent.VK_ESCAPE, 0);
    }

    @Override
    protected void initBtnPanelLayout() {

        // bindListener and bindHotKey dereference btnPrintLable, so they need this method to have
        // run first.
        btnPrintLable = new JConfirmButton(printLable);

        // The base confirm button is relabelled and serves as the document-print button.
        btnConfirm.setText(printOrder);
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // The buttons sit right-aligned in one row, each at least 80 wide and 18 apart, with a
        // flexible gap of at least 30 on the left and a fixed gap of 30 on the right.
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnPrintLable, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
    }

    @Override
    protected Component contentPanel() {
        // An empty panel: this dialog has no content beyond its buttons.
        contentPanel = new JPanel();
        return contentPanel;
    }


}
