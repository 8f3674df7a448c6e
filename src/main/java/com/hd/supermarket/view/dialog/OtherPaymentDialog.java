/*
 * Shows the enabled payment categories as clickable tiles and passes the chosen category's entity
 * to a caller's callback. loadDialog must run first, because it fills the static moneyCategory
 * list that contentPanel builds from. It selects rows with isdefault 1 and status 0, and shows a
 * message without opening the dialog when none match. Each tile stores its category id as its
 * component name, and confirm maps the selected tile back to the entity by that id.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.MoneyCategoryEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.SelectLabelListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import tk.mybatis.mapper.entity.Example;

public class OtherPaymentDialog extends JBaseDialog {

    /**
     * One size for every tile, also used to size the grid panel and the scroll viewport.
     */
    private static Dimension BUTTON_SIZE = new Dimension(142, 75);

    static List<MoneyCategoryEntity> moneyCategory;
    ICallback<MoneyCategoryEntity> callback;

    protected OtherPaymentDialog(ICallback<MoneyCategoryEntity> callback) {
        super("其他支付方式");
        this.callback = callback;
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        paymentButtonPanel = new JPanel();
        // The selected tile's name is its category id. findFirst().get() relies on that id being
        // in the list built by loadDialog.
        btnConfirm.addActionListener(e -> {
            Integer paymentId = Integer.valueOf(paymentMouse.getSelected().getName());
            MoneyCategoryEntity moneyCategory = OtherPaymentDialog.moneyCategory.stream().filter(m -> m.getId().equals(paymentId)).findFirst().get();
            callback.confirm(moneyCategory);
            dispose();
        });

        paymentButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
        for (int i = 0; i < moneyCategory.size(); i++) {
            JLabel lbl = new JLabel();
            lbl.setName(moneyCategory.get(i).getId().toString());
            lbl.setOpaque(true);
            lbl.setPreferredSize(BUTTON_SIZE);
            // The category named "积分抵现" shows the member setting's point credit as its rate
            // instead of the category's own exchange value.
            if ("积分抵现".equals(moneyCategory.get(i).getName())) {
                MemberSettingEntity memberSetting = MemberSynchronized.getMemberSetting();
                lbl.setText(String.format("<html><div style=\"padding-left:10px\"><h2>%s</h2><p style=\"font-size:14px\">汇率:%.4f<p></div><html>", moneyCategory.get(i).getName(), memberSetting.getPointCredit()));
            } else {
                lbl.setText(String.format("<html><div style=\"padding-left:10px\"><h2>%s</h2><p style=\"font-size:14px\">汇率:%.4f<p></div><html>", moneyCategory.get(i).getName(), moneyCategory.get(i).getExchange()));
            }
            lbl.setVerticalAlignment(SwingConstants.TOP);
            // The first tile starts selected, so confirm always has a selection to read.
            if (i == 0) {
                paymentMouse.selectedStyle(lbl);
            } else {
                paymentMouse.basicStyle(lbl);
            }
            lbl.addMouseListener(paymentMouse);
            paymentButtonPanel.add(lbl);
        }
        // Ceiling of count / 4: 9 categories give 8 / 4 + 1 = 3 rows. Up to 16 tiles fit the fixed
        // 4×4 panel. From 17 on, the panel grows to all rows inside a scroll pane whose viewport
        // stays 4×4.
        int row = (moneyCategory.size() - 1) / 4 + 1;
        if (row <= 4) {
            paymentButtonPanel.setPreferredSize(Common.getPanelSize(BUTTON_SIZE, 4, 4));
            return paymentButtonPanel;
        } else {
            paymentButtonPanel.setPreferredSize(Common.getPanelSize(BUTTON_SIZE, row, 4));
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setPreferredSize(Common.getPanelSize(BUTTON_SIZE, 4, 4, 10, true));
            scrollPane.setViewportView(paymentButtonPanel);
            return scrollPane;
        }
    }

    @Override
    protected void setMaskLayerVisible(boolean v) {

    }

    SelectLabelListener paymentMouse = new PaymentMouseListener();

    /**
     * Unselected tiles get the shared button border on a white background.
     */
    class PaymentMouseListener extends SelectLabelListener {
        @Override
        public void basicStyle(JLabel lbl) {
            lbl.setBorder(App.Swing.BUTTON_BORDER);
            lbl.setBackground(Color.WHITE);
        }
    }

    public static void loadDialog(ICallback<MoneyCategoryEntity> callback) {

        Example example = new Example(MoneyCategoryEntity.class);
        example.and().andEqualTo("isdefault", 1);
        example.and().andEqualTo("status", 0);
        moneyCategory = GetSqlite.getInstance().getMoneyCategoryService().selectByExample(example);
        if (moneyCategory.isEmpty()) {
            MessageDialog.show("暂无其他支付方式");
            return;
        }

        new OtherPaymentDialog(callback);
    }

    private JPanel paymentButtonPanel;
}
