/*
 * Shows an amount to be paid next to a payment method panel and, on confirm, asks that panel to
 * run the payment for that amount. The amount and a callback come in through the constructor or
 * the static loadDialog. contentPanel() builds the layout and wires the confirm button, and
 * bindListener() adds the keyboard shortcuts. A successful payment yields a PaymentRecord that
 * goes to the callback before the dialog closes, while an error result is shown in a message and
 * the dialog stays open. The confirm and cancel buttons used here are inherited from JBaseDialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.view.panel.PaymentMethodPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

/**
 * 支付弹窗
 */
public class PaymentDialog extends JBaseDialog {

    /**
     * Amount shown in the label and passed unchanged to callPayment. String.valueOf keeps its own
     * scale, so 12.50 shows as 12.50, and a null amount would show as the text null.
     */
    private BigDecimal payAmount;

    /**
     * Receives a PaymentRecord only after a successful payment; it is not called when the result
     * reports an error or needs no action.
     */
    private ICallback<PaymentRecord> callback;

    private JLabel lblPaymentAmount;
    /**
     * Kept as a field because the confirm listener asks this panel to carry out the payment.
     */
    private PaymentMethodPanel payPanel;

    /**
     * Both fields are assigned before initComponents(), so whatever it builds reads the given
     * amount and callback instead of null.
     */
    public PaymentDialog(String title, BigDecimal payAmount, ICallback<PaymentRecord> callback) {
        super(title);
        this.payAmount = payAmount;
        this.callback = callback;
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        Font font = FontConfig.basicFont;

        JPanel contentPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel6 = new JLabel();
        lblPaymentAmount = new JLabel();
        JSeparator jSeparator2 = new JSeparator();

        contentPanel.setBackground(ColorConfig.CARD_BACKGROUND);
        contentPanel.setFont(font);

        jLabel1.setFont(font);
        jLabel1.setText("支付金额：");

        jLabel6.setFont(font);
        jLabel6.setText("支付方式：");

        lblPaymentAmount.setFont(font);
        lblPaymentAmount.setText(String.valueOf(payAmount));
        lblPaymentAmount.setPreferredSize(new java.awt.Dimension(110, 25));

        payPanel = new PaymentMethodPanel();
        payPanel.setForeground(new java.awt.Color(204, 255, 204));

        // Runs the payment through the method panel and branches on the returned BaseDto. When
        // Common.isNoAction accepts it, the listener returns silently with the dialog still open.
        // An error shows its message and also keeps the dialog open for another try. Otherwise the
        // PaymentRecord is taken from the result.
        btnConfirm.addActionListener((e) -> {
            // 查看支付结果
            BaseDto payResult = payPanel.callPayment(payAmount);
            if (Common.isNoAction(payResult)) {
                return;
            }
            if (payResult.isError()) {
                MessageDialog.show(payResult.getMsgString());
                return;
            }
            PaymentRecord paymentRecord = payResult.getObject(PaymentRecord.class);
            // The callback runs before dispose(), so the caller receives the record while the
            // dialog still exists.
            callback.confirm(paymentRecord);
            this.dispose();
        });

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally: a 20 px left margin, then a label column where the amount label is fixed
        // at 85 px, then a value column where the payment panel is fixed at 392 px, then a right
        // margin of at least 20 px that may grow.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jSeparator2)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(lblPaymentAmount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(payPanel, GroupLayout.PREFERRED_SIZE, 392, 392)
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)))))
                                        .addGap(11, 11, 11)))
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        // Vertically: a 20 px top gap, then the 30 px amount row aligned on baseline, then the
        // separator with 18 px above and below, then the method row where the panel is 120 px
        // tall.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap(20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblPaymentAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(payPanel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        )
        );
        return contentPanel;
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // F1 confirms and Escape cancels. The F1 binding also gets a label built from the button's
        // text as it is at binding time.
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_F1, "F1:" + btnConfirm.getText(), 0, false);
        HotKeyConfig.bindHotKey(btnCancel, KeyEvent.VK_ESCAPE, 0);
        // Enter on the root pane moves focus to the next component, so pressing Enter in a field
        // does not trigger the payment.
        HotKeyConfig.bindHotKey(this.getRootPane(), (e) -> getMostRecentFocusOwner().transferFocus(), KeyEvent.VK_ENTER, 0);
    }

    /**
     * Static entry point. The new instance is not kept, so the payment outcome reaches the caller
     * only through the callback.
     */
    public static void loadDialog(String title, BigDecimal payAmount, ICallback<PaymentRecord> callback) {
        new PaymentDialog(title, payAmount, callback);
    }
}
