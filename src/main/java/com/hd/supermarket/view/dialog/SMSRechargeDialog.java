/*
 * Shows a dialog for buying SMS credit. contentPanel lays out the labels and adds one clickable
 * tile per entry in App.SMSScheme. pack fills in the remaining message count and the signature
 * from the merchant record. The confirm button turns the chosen tile into a payment request.
 * SchemeMouseListener hands the selected tile's index to the confirm handler through the component
 * name of lblRechargeTxt, and a successful request opens a QR code dialog and then re-reads the
 * balance.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.dto.MerchantDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.SelectLabelListener;
import com.hd.supermarket.swing.event.SelectListener;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SMSRechargeDialog extends JBaseDialog {

    /**
     * Builds the dialog only for its side effects; the instance is not returned to the caller.
     */
    public static void loadDialog() {
        new SMSRechargeDialog();
    }

    /**
     * One listener shared by every scheme tile. As a field initializer it is set after the
     * superclass constructor returns and before initComponents runs in the constructor body.
     */
    SelectLabelListener schemeListener = new SchemeMouseListener();

    protected SMSRechargeDialog() {
        super("短信充值");
        initComponents();
    }

    @Override
    protected Component contentPanel() {

        JPanel contentPanel = new JPanel();

        JLabel lblBalance = new JLabel();
        JLabel lblSignature = new JLabel();
        JLabel lblRecharge = new JLabel();
        JLabel lblScheme = new JLabel();
        // The three value labels are assigned to fields, not locals, because txtShow, bindListener
        // and the listener update them later. They stay null until this method has run.
        lblBalanceTxt = new JLabel();
        lblSignatureTxt = new JLabel();
        lblRechargeTxt = new JLabel();
        JPanel rechargeSchemePanel = new JPanel();

        rechargeSchemePanel.setBorder(App.Swing.BUTTON_BORDER);
        rechargeSchemePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));

        lblBalance.setText("剩余数量：");

        lblSignature.setText("短信签名：");

        lblRecharge.setText("充值金额：");

        lblScheme.setText("充值方案：");

        lblRechargeTxt.setForeground(ColorConfig.buttonSelectedColor);
        lblRechargeTxt.setFont(FontConfig.checkoutDialogTopFont);

        lblBalanceTxt.setFont(FontConfig.printSettingFont);

        lblSignatureTxt.setFont(FontConfig.printSettingFont);

        // Each tile's name is its index as a string, which selectedStyle parses back. schemeNumber
        // is read at the same index, so it must be at least as long as schemeAmount. For example,
        // index 0 with amount 10 and number 100 gives a tile named "0" that reads 充10元 over 100条.
        for (int i = 0; i < App.SMSScheme.schemeAmount.length; i++) {
            BigDecimal amount = App.SMSScheme.schemeAmount[i];
            Integer number = App.SMSScheme.schemeNumber[i];
            JLabel lbl = new JLabel();
            lbl.setName(String.valueOf(i));
            lbl.setText(String.format("<html><p style='text-align:center';>充%s元</p><p style='text-align:center';>%d条</p></html>", amount, number));
            lbl.setPreferredSize(new Dimension(100, 50));
            lbl.setFont(FontConfig.basicFont);
            lbl.setOpaque(true);
            lbl.setBorder(App.Swing.DEFAULT_BORDER);
            lbl.setBackground(Color.WHITE);
            lbl.addMouseListener(schemeListener);

            rechargeSchemePanel.add(lbl);
        }

        GroupLayout panelInitLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(panelInitLayout);
        panelInitLayout.setHorizontalGroup(
                panelInitLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panelInitLayout.createSequentialGroup()
                                .addGap(24, 24, 24)
                                .addGroup(panelInitLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblSignature, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblBalance)
                                        .addComponent(lblScheme)
                                        .addComponent(lblRecharge))
                                .addGroup(panelInitLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblSignatureTxt, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblBalanceTxt)
                                        .addComponent(rechargeSchemePanel, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblRechargeTxt))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panelInitLayout.setVerticalGroup(
                panelInitLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panelInitLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelInitLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblSignature, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblSignatureTxt, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(panelInitLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblBalance, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblBalanceTxt, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(panelInitLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblScheme, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(rechargeSchemePanel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(panelInitLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblRecharge, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblRechargeTxt, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        return contentPanel;
    }

    /**
     * Assigned in contentPanel. lblRechargeTxt also carries the selected scheme index in its
     * component name, which the confirm handler reads.
     */
    private JLabel lblBalanceTxt;
    private JLabel lblSignatureTxt;
    private JLabel lblRechargeTxt;


    private void txtShow(){
        // Only an "ok" returnCode updates the labels; any other code leaves the previous text in
        // place. The remaining count is smsTotal minus smsSend, so a total of 500 with 120 sent
        // shows 380条.
        JSONObject merchantMsg = ShopSynchronized.findMerchantMsg();
        String returnCode = merchantMsg.getString("returnCode");
        if ("ok".equals(returnCode)){
            MerchantDto merchantDto = JSON.parseObject(merchantMsg.getString("data"), MerchantDto.class);
            Integer smsSend = merchantDto.getSmsSend();
            String smsSignature = merchantDto.getSmsSignature();
            Integer smsTotal = merchantDto.getSmsTotal();
            lblBalanceTxt.setText(smsTotal - smsSend + "条");
            lblSignatureTxt.setText(smsSignature);
        }
    }

    @Override
    public void pack() {
        // Runs the base packing first and then the merchant lookup, so each pack call triggers a
        // fresh ShopSynchronized query.
        super.pack();
        txtShow();
    }

    @Override
    protected void bindListener() {
        btnConfirm.addActionListener((e) -> {
            // The name stays empty until a tile has been chosen, which is how the handler tells
            // that no scheme is selected.
            String name = lblRechargeTxt.getName();
            if (Utils.isEmpty(name)) {
                MessageDialog.show("请选择充值数量");
                return;
            }
            Integer index = Utils.parseInteger(name);
            BigDecimal amount = App.SMSScheme.schemeAmount[index];
            Integer number = App.SMSScheme.schemeNumber[index];
            // The scheme amount is scaled by Utils.HUNDRED and truncated by intValue before it is
            // sent, together with the message count of the same scheme.
            JSONObject paymentAmount = ShopSynchronized.paymentAmount(Utils.ONE, number, Utils.HUNDRED.multiply(amount).intValue());
            // Success means the response's data field equals "success"; the QR code and order code
            // are read from the same top-level object. Any other value ends the handler with no
            // message.
            String code = paymentAmount.getString("data");
            if("success".equals(code)){
                String qrCode = paymentAmount.getString("qr_code");
                String orderCode = paymentAmount.getString("orderCode");
                ShowQRCodeDialog.loadDialog(qrCode, orderCode);
                // Refreshes the balance once ShowQRCodeDialog.loadDialog has returned.
                txtShow();
            }
        });
    }

    /**
     * Drives tile selection: basicStyle restores the unselected look, and selectedStyle highlights
     * a tile and publishes its index to the confirm handler.
     */
    class SchemeMouseListener extends SelectLabelListener {

        @Override
        public void basicStyle(JLabel lbl) {
            lbl.setBorder(App.Swing.DEFAULT_BORDER);
            lbl.setBackground(Color.WHITE);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // On release it runs the parent's mousePressed handling first, then applies
            // selectedStyle to the released tile.
            super.mousePressed(e);
            JLabel lbl = (JLabel) e.getSource();
            selectedStyle(lbl);
        }

        @Override
        public void selectedStyle(JLabel lbl) {
            lbl.setBorder(App.Swing.SELECTED_BORDER);
            lbl.setBackground(SelectListener.DEFAULT_SELECT_BACKGROUND);
            // Records the tile in the inherited selected field.
            selected = lbl;

            // Parses the index back from the tile name set in contentPanel. For example, tile "2"
            // shows schemeAmount[2] and stores "2" as lblRechargeTxt's name for the confirm
            // handler.
            Integer index = Utils.parseInteger(lbl.getName());
            BigDecimal amount = App.SMSScheme.schemeAmount[index];
            lblRechargeTxt.setText(String.valueOf(amount));
            lblRechargeTxt.setName(String.valueOf(index));
        }
    }
}
