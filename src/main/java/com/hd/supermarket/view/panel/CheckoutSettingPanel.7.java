package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

/**
 * Settings panel for checkout behaviour. Each control writes its value to ConfigProperties as soon
 * as it changes, so there is no separate save step.
 */
public class CheckoutSettingPanel extends JPanel {
    private JTextField txtMaxDiscount;
    private JToggleButton toggleShowReturnPassword;
    private JToggleButton toggleShowRefreshGoods;
    private JRadioButton radioBtnPriceBelowCost0;
    private JRadioButton radioBtnPriceBelowCost1;
    private JRadioButton radioBtnPriceBelowCost2;
    static String maxDiscount = "最大折扣";
    static String returnEntryPassword = "退货输入密码";
    static String salesPanelPay = "销售支付：";
    static String priceBelowCost = "售价低于成本:";
    static String allow = "允许";
    static String ban = "禁止";
    static String prompt = "提示";
    private JTextField txtFlowSaveTime;
    static String frontDeskFlowSaveTime = "前台流水保存时间:";
    static String saveDay = "天";
    static String checkoutRefreshGoods = "触摸模式结算刷新商品面板";
    static String checkoutDefaultPayment = "结算界面默认支付方式";
    private JComboBox<JOption> cbxDefaultPayment;

    private JPanel createMaxDiscountPanel() {
        String title = salesPanelPay;

        JPanel panel = new JPanel();
        JLabel lblTitle = new JLabel();

        panel.setBorder(App.Swing.BOMMON_BORDER);
        panel.setOpaque(false);

        lblTitle.setFont(FontConfig.boldFont);
        lblTitle.setText(title);

        JLabel lblMaxDiscount = new JLabel(maxDiscount);

        JLabel lblReturnPassword = new JLabel(returnEntryPassword);

        toggleShowReturnPassword = new JToggleButton();
        // Stores the toggle's isOFF() state as the string "true" or "false".
        toggleShowReturnPassword.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SHOW_RETURN_PASSWORD,
                "" + toggleShowReturnPassword.isOFF()));

        JLabel lblRefreshGoods = new JLabel(checkoutRefreshGoods);

        toggleShowRefreshGoods = new JToggleButton();
        // Stores the toggle's isOFF() state as the string "true" or "false".
        toggleShowRefreshGoods.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SHOW_CHECKOUT_REFRESH_GOODS,
                "" + toggleShowRefreshGoods.isOFF()));

        boolean showWxFacePay = false;
        boolean showConsumeMachine = false;
        boolean showYouxinPay = false;
        // The list returned here is narrowed in place by the remove calls below.
        List<PaymentType> allPaymentTypes = PaymentType.getAllPaymentTypes();

        if (Boolean.valueOf(ConfigProperties.getString(ConfigProperties.WX_FACE_PAY, Boolean.FALSE.toString()))) {
            showWxFacePay = true;
        }
        if (Boolean.valueOf(ConfigProperties.consumeMachineOpen())) {
            showConsumeMachine = true;
        }
        if (ConfigProperties.youxinPayOpen()) {
            showYouxinPay = true;
        }

        // The branches are checked in priority order: Youxin pay, then consume machine, then
        // WeChat face pay, then none. Only the first enabled option keeps its payment type. The
        // other two are removed, along with CMPAY. With none enabled, CMPAY stays and all three
        // are removed. For example, with both the consume machine and face pay on, only
        // CONSUME_MACHINE is offered.
        if (showYouxinPay) {
            allPaymentTypes.remove(PaymentType.CMPAY);
            allPaymentTypes.remove(PaymentType.FACE_PAY);
            allPaymentTypes.remove(PaymentType.CONSUME_MACHINE);
        } else if (showConsumeMachine) {
            allPaymentTypes.remove(PaymentType.CMPAY);
            allPaymentTypes.remove(PaymentType.FACE_PAY);
            allPaymentTypes.remove(PaymentType.YOUXIN_PAY);
        } else if (!showConsumeMachine && showWxFacePay) {
            allPaymentTypes.remove(PaymentType.CMPAY);
            allPaymentTypes.remove(PaymentType.CONSUME_MACHINE);
            allPaymentTypes.remove(PaymentType.YOUXIN_PAY);
        } else if (!showConsumeMachine && !showWxFacePay) {
            allPaymentTypes.remove(PaymentType.FACE_PAY);
            allPaymentTypes.remove(PaymentType.CONSUME_MACHINE);
            allPaymentTypes.remove(PaymentType.YOUXIN_PAY);
        }

        // Each option shows the type's name and stores its toString value. That stored string is
        // what the listener writes as the default payment.
        JOption[] jOption = allPaymentTypes.stream()
                .map(paymentType -> new JOption(paymentType.getName(), paymentType.toString())).toArray(JOption[]::new);
        JLabel lblDefaultPayment = new JLabel(checkoutDefaultPayment);
        cbxDefaultPayment = new JComboBox<>();
        cbxDefaultPayment.setModel(jOption);
        // The component name is set to the same config key the listener writes to.
        cbxDefaultPayment.setName(ConfigProperties.KEY_SELECT_CHECKOUT_DEFAULT_PAYMENT);
        cbxDefaultPayment.setFont(FontConfig.basicFont);
        cbxDefaultPayment.setFocusable(false);
        cbxDefaultPayment.setOpaque(false);
        // Every selection change is written to the config immediately.
        cbxDefaultPayment.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SELECT_CHECKOUT_DEFAULT_PAYMENT,
                cbxDefaultPayment.getSelectItemStringValue()));
        txtMaxDiscount = new JTextField();
        txtMaxDiscount.setHorizontalAlignment(JTextField.RIGHT);
        // Selects the whole text on focus so typing replaces the old value.
        txtMaxDiscount.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                txtMaxDiscount.setSelectionStart(0);
                txtMaxDiscount.setSelectionEnd(Utils.isEmpty(txtMaxDiscount.getText()) ? 0 : txtMaxDiscount.getText().length());
            }
        });
        JLabel labelTips = new JLabel("最小值为100%");
        labelTips.setForeground(Color.red);
        // Fires on every edit, so partial input is checked keystroke by keystroke. Commas are
        // removed before parsing, so "1,000" is read as 1000.
        txtMaxDiscount.getDocument().addDocumentListener(new com.hd.supermarket.swing.event.DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                String text = txtMaxDiscount.getText();
                if (Utils.isEmpty(text)) {
                    return;
                }
                text = text.replaceAll(",", "");
                BigDecimal value = new BigDecimal(text);
                BigDecimal max = new BigDecimal(99999999);
                // The red hint shows only while the value is under 100. Such a value is neither
                // saved nor corrected; the field keeps it until the user edits it.
                labelTips.setVisible(value.compareTo(Utils.HUNDRED) < 0);
                // Values accepted by Utils.between for 100 to 99999999 are stored as a whole
                // number. intValue drops the fraction, so 150.7 is saved as "150".
                if (Utils.between(Utils.HUNDRED, value, max)) {
                    ConfigProperties.setString(ConfigProperties.KEY_MAX_DISCOUNT, String.valueOf(value.intValue()));
                    return;
                }
                // Only values above the upper bound are rewritten here. A document cannot be
                // changed from inside its own listener, so the clamped text is set later through
                // invokeLater. Setting it fires this listener again, and that pass stores the
                // clamped number.
                if (value.compareTo(max) > 0) {
                    SwingUtilities.invokeLater(() -> {
                        txtMaxDiscount.setText(String.valueOf(Utils.range(Utils.HUNDRED, value, max).intValue()));
                        txtMaxDiscount.requestFocusInWindow();
                    });
                }
            }
        });
        // Unit label shown after the discount field; the value is a percentage.
        JLabel label = new JLabel("%");
        // Hidden at start. The document listener shows it again only for values under 100.
        labelTips.setVisible(false);

        // Everything sits in a single row. The fixed widths (100 for the title and discount field,
        // 140 for the combo box) keep the row from shifting as the text changes.
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblMaxDiscount)
                                .addComponent(txtMaxDiscount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(label)
                                .addGap(20)
                                .addComponent(labelTips)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblReturnPassword)
                                .addComponent(toggleShowReturnPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblRefreshGoods)
                                .addComponent(toggleShowRefreshGoods, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblDefaultPayment)
                                .addComponent(cbxDefaultPayment, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblMaxDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toggleShowReturnPassword, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblReturnPassword, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtMaxDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblRefreshGoods, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toggleShowRefreshGoods, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblDefaultPayment, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cbxDefaultPayment, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(label, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()));
        return panel;
    }

    private JPanel createFlowSaveTimePanel() {
        String title = frontDeskFlowSaveTime;

        JPanel panel = new JPanel();
        JLabel lblTitle = new JLabel();

        panel.setBorder(App.Swing.BOMMON_BORDER);
        panel.setOpaque(false);

        lblTitle.setFont(FontConfig.boldFont);
        lblTitle.setText(title);

        txtFlowSaveTime = new JTextField();
        txtFlowSaveTime.setHorizontalAlignment(JTextField.RIGHT);
        txtFlowSaveTime.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                txtFlowSaveTime.setSelectionStart(0);
                txtFlowSaveTime.setSelectionEnd(Utils.isEmpty(txtFlowSaveTime.getText()) ? 90 : txtFlowSaveTime.getText().length());
            }
        });
        JLabel labelTips = new JLabel("最多保存三个月,下次登录后生效");
        labelTips.setForeground(Color.red);
        Integer max = 90;
        // Accepts a number of days up to 90 (about three months). As the hint says, the new value
        // takes effect on the next login.
        txtFlowSaveTime.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                String text = txtFlowSaveTime.getText();
                if (Utils.isEmpty(text)) {
                    return;
                }
                text = text.replaceAll(",", "");
                // Commas are removed before parsing, as in the discount field.
                Integer value = Utils.parseInteger(text);
                // Integer.compareTo returns 1 only when the value is greater, so this is true just
                // for values over 90.
                boolean show = value.compareTo(max) == 1;
                // For an accepted value, the day count is stored. FLOW_LAST_DELETED_TIME is also
                // rewritten to the date from DateUtils.dateAdd(-1), formatted yyyy-MM-dd. Both
                // writes happen on every accepted edit, not only when the field loses focus.
                if (Utils.between(Utils.ONE, value, max)) {
                    ConfigProperties.setString(ConfigProperties.FRONT_DESK_FLOW_SAVE_TIME, String.valueOf(value.intValue()));
                    ConfigProperties.setString(ConfigProperties.FLOW_LAST_DELETED_TIME,
                            DateUtils.dateToDateStr(DateUtils.dateAdd(-1), "yyyy-MM-dd"));
                    return;
                }
                // Only values above 90 are pulled back. The clamped value is written through
                // invokeLater, because the document cannot be changed during its own notification.
                // Zero or negative values are neither stored nor corrected.
                if (show) {
                    SwingUtilities.invokeLater(() -> {
                        txtFlowSaveTime.setText(String.valueOf(((Integer) Utils.range(Utils.ONE, value, max)).intValue()));
                        txtFlowSaveTime.requestFocusInWindow();
                    });
                }
            }
        });
        // Unit label shown after the day count.
        JLabel label = new JLabel(saveDay);
        // A single row: title, day field, unit label and the red hint.
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtFlowSaveTime, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(label)
                                .addGap(10)
                                .addComponent(labelTips)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtFlowSaveTime, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(label, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()));
        return panel;
    }

    /**
     * Three mutually exclusive choices for selling below cost: allow, ban and prompt. The
     * ButtonGroup keeps exactly one selected once the user picks one.
     */
    private JPanel priceBelowCostPanel() {
        ButtonGroup groupFoodStyle = new ButtonGroup();

        JPanel stockInadequatePanel = new JPanel();

        JLabel lblPriceBelowCost = new JLabel();
        lblPriceBelowCost.setFont(FontConfig.boldFont);
        lblPriceBelowCost.setText(priceBelowCost);

        radioBtnPriceBelowCost0 = new JRadioButton();
        radioBtnPriceBelowCost1 = new JRadioButton();
        radioBtnPriceBelowCost2 = new JRadioButton();
        groupFoodStyle.add(radioBtnPriceBelowCost0);
        radioBtnPriceBelowCost0.setFont(FontConfig.basicFont);
        radioBtnPriceBelowCost0.setText(allow);
        // The names "0", "1" and "2" are the codes for allow, ban and prompt. All three buttons
        // share one listener, so each name must stay distinct.
        radioBtnPriceBelowCost0.setName("0");
        radioBtnPriceBelowCost0.setFocusable(false);
        radioBtnPriceBelowCost0.setOpaque(false);
        radioBtnPriceBelowCost0.addActionListener(priceBelowCostActionListener);
        groupFoodStyle.add(radioBtnPriceBelowCost1);
        radioBtnPriceBelowCost1.setFont(FontConfig.basicFont);
        radioBtnPriceBelowCost1.setText(ban);
        radioBtnPriceBelowCost1.setName("1");
        radioBtnPriceBelowCost1.setFocusable(false);
        radioBtnPriceBelowCost1.setOpaque(false);
        radioBtnPriceBelowCost1.addActionListener(priceBelowCostActionListener);
        //提示
        groupFoodStyle.add(radioBtnPriceBelowCost2);
        radioBtnPriceBelowCost2.setFont(FontConfig.basicFont);
        radioBtnPriceBelowCost2.setText(prompt);
        radioBtnPriceBelowCost2.setName("2");
        radioBtnPriceBelowCost2.setFocusable(false);
        radioBtnPriceBelowCost2.setOpaque(false);
        radioBtnPriceBelowCost2.addActionListener(priceBelowCostActionListener);
        stockInadequatePanel.setBorder(App.Swing.BOMMON_BORDER);
        stockInadequatePanel.setOpaque(false);

        // The label is on the left, followed by the three radio buttons at a fixed width of 100
        // each.
        GroupLayout foodStylePanelLayout = new GroupLayout(stockInadequatePanel);
        stockInadequatePanel.setLayout(foodStylePanelLayout);
        foodStylePanelLayout.setHorizontalGroup(
                foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblPriceBelowCost, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnPriceBelowCost0, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnPriceBelowCost1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnPriceBelowCost2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        foodStylePanelLayout.setVerticalGroup(
                foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblPriceBelowCost, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                                .addGroup(foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(radioBtnPriceBelowCost0, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(radioBtnPriceBelowCost1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(radioBtnPriceBelowCost2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                ).addContainerGap()));
        return stockInadequatePanel;
    }
}
