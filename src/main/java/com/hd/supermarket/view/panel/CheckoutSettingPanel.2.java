package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import java.awt.Color;
import java.util.Map;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Checkout settings panel that lets each payment method and sales action be bound to a shortcut
 * key chosen from the configured key map.
 */
public class CheckoutSettingPanel extends JPanel {

    /**
     * Label text for the block; the remaining names identify each combo box passed to
     * createPaymentComboBox. They are neither final nor private, so any class in this package can
     * read or reassign them.
     */
    static String payment = "快捷键：";
    static String payCash = "payCash";
    static String payMemberPay = "payMemberPay";
    static String payWechat = "payWechat";
    static String payAlipay = "payAlipay";
    static String payScan = "payScan";
    static String payFace = "payFace";
    static String consumeMachine = "consumeMachine";
    static String youxinPay = "youxinPay";
    static String checkout = "checkout";//结算
    static String namePrice = "price";
    static String nameAmount = "amountName";
    static String nameQty = "qty";
    static String nameBatchQty = "batchQty";
    static String nameNoBarcode = "noBarcode";
    static String nameReturnBack = "return";
    static String nameDiscount = "discount";
    static String nameGive = "give";
    static String nameRePrint = "rePrint";
    static String nameAddCommodity = "addCommodity";
    static String nameCashBox = "cashBox";
    static String nameMember = "member";
    static String nameAddMember = "addMember";
    static String namePendingOrder = "member";
    static String nameSalesMan = "salesMan";
    static String nameShift = "shift";
    static String nameDataChange = "dataChange";

    private JCheckBox chkPayCash;
    private JCheckBox chkPayMemberCard;
    private JCheckBox chkPayWechat;
    private JCheckBox chkPayAlipay;
    private JCheckBox chkPayScan;
    private JCheckBox chkPayFace;
    private JCheckBox chkConsumeMachine;
    private JCheckBox chkYouxinPay;
    private JCheckBox chkCheckout;
    /**
     * Despite the chk prefix, these are plain labels. Only the payment rows above carry a
     * selectable checkbox.
     */
    private JLabel chkPrice;
    private JLabel chkAmount;
    private JLabel chkQty;
    private JLabel chkBatchQty;
    private JLabel chkNoBarCode;
    private JLabel chkReturn;
    private JLabel chkDiscount;
    private JLabel chkGive;
    private JLabel chkRePrint;
    private JLabel chkAddCommodity;
    private JLabel chkCashBox;
    private JLabel chkMember;
    private JLabel chkAddMember;
    private JLabel chkSalesMan;
    private JLabel chkPendingOrder;
    private JLabel chkDataChange;
    private JLabel chkShift;
    /**
     * Every combo box below is filled from the same option array built in createQuickPaymentPanel.
     */
    private JComboBox<JOption> cbxPayCash;
    private JComboBox<JOption> cbxPayMemberCard;
    private JComboBox<JOption> cbxPayWechat;
    private JComboBox<JOption> cbxPayAlipay;
    private JComboBox<JOption> cbxPayScan;
    private JComboBox<JOption> cbxPayFace;
    private JComboBox<JOption> cbxConsumeMachine;
    private JComboBox<JOption> cbxYouxinPay;
    private JComboBox<JOption> cbxCheckout;
    private JComboBox<JOption> cbxPrice;
    private JComboBox<JOption> cbxAmount;
    private JComboBox<JOption> cbxQty;
    private JComboBox<JOption> cbxBatchQty;
    private JComboBox<JOption> cbxNoBarcode;
    private JComboBox<JOption> cbxReTurn;
    private JComboBox<JOption> cbxDiscount;
    private JComboBox<JOption> cbxGive;
    private JComboBox<JOption> cbxRePrint;
    private JComboBox<JOption> cbxAddCommodity;
    private JComboBox<JOption> cbxCashBox;
    private JComboBox<JOption> cbxMember;
    private JComboBox<JOption> cbxAddMember;
    private JComboBox<JOption> cbxSalesMan;
    private JComboBox<JOption> cbxPendingOrder;
    private JComboBox<JOption> cbxShift;
    private JComboBox<JOption> cbxDataChange;



    /**
     * Builds the shortcut-key settings block and assigns every chk and cbx field as a side effect.
     * Calling it again replaces those fields with new components and attaches a new listener to
     * the new chkCheckout.
     */
    private JPanel createQuickPaymentPanel(){
        JPanel quickPaymentPanel = new JPanel();

        javax.swing.JLabel lblPayment = new javax.swing.JLabel();

        // Not opaque, so the parent's background shows behind the bordered block.
        quickPaymentPanel.setBorder(App.Swing.BOMMON_BORDER);
        quickPaymentPanel.setOpaque(false);

        lblPayment.setFont(FontConfig.boldFont);
        lblPayment.setText(payment);

        // Each payment type gets its own checkbox, and each checkbox is laid out next to a combo
        // box of the same row.
        chkPayCash = createPaymentCheckBox(PaymentType.CASH);
        chkPayMemberCard = createPaymentCheckBox(PaymentType.MEMBER_PAY);
        chkPayWechat = createPaymentCheckBox(PaymentType.WECHAT_PAY);
        chkPayAlipay = createPaymentCheckBox(PaymentType.ALIPAY);
        chkPayScan = createPaymentCheckBox(PaymentType.SAOBEI_PAY);
        chkPayFace = createPaymentCheckBox(PaymentType.FACE_PAY);
        chkConsumeMachine = createPaymentCheckBox(PaymentType.CONSUME_MACHINE);
        // The consume-machine pair is shown only when its config switch is on.
        chkConsumeMachine.setVisible(ConfigProperties.consumeMachineOpen());
        chkYouxinPay = createPaymentCheckBox(PaymentType.YOUXIN_PAY);
        // The youxin pair follows its own config switch in the same way as the consume machine.
        chkYouxinPay.setVisible(ConfigProperties.youxinPayOpen());

        //自定义11 在此用于快捷结账总额
        chkCheckout = createPaymentCheckBox(PaymentType.CUSTOM_11);

        // Action rows use text labels instead of checkboxes, so they cannot be switched off here;
        // only their key can change.
        chkPrice = createShortcutKey("价格");
        chkAmount = createShortcutKey("金额");
        chkQty = createShortcutKey("数量");
        chkBatchQty = createShortcutKey("批量数量");
        chkNoBarCode = createShortcutKey("无码商品");
        chkReturn = createShortcutKey("退货");
        chkDiscount = createShortcutKey("折扣");
        chkGive = createShortcutKey("赠送");
        chkRePrint = createShortcutKey("重打小票");
        chkAddCommodity = createShortcutKey("添加商品");
        chkCashBox = createShortcutKey("钱箱");
        chkMember = createShortcutKey("会员");
        chkAddMember = createShortcutKey("添加会员");
        chkDataChange = createShortcutKey("数据交换");
        chkShift = createShortcutKey("交班");

        chkPendingOrder = createShortcutKey("挂单取单");
        chkSalesMan = createShortcutKey("营业员");

        // Unlike the shortcut keys, which labelTips says need a restart, this toggle takes effect
        // at once. The flag is stored as the string "true" or "false" under
        // SALES_CHECKOUT_BTN_SHOW, then the sales screen's checkout button is refreshed with the
        // same value.
        chkCheckout.addActionListener(e -> {
            // This is written before the refresh below, so the stored flag already matches
            // whatever the sales screen shows.
            ConfigProperties.setString(ConfigProperties.SALES_CHECKOUT_BTN_SHOW, String.valueOf(chkCheckout.isSelected()));
            SalesPanel.getInstance().refreshCheckoutButton(chkCheckout.isSelected());
        });

        // The loop below dereferences this map directly, so it must not be null.
        Map<String, String> paymentKeyMap = ConfigProperties.getPaymentKeyMap();
        // Slot 0 is reserved for a blank option that binds no key, so the array is one longer than
        // the map. For example, a map with 12 keys gives 13 options at indices 0 to 12. An empty
        // map still yields a one-element array holding only the blank option.
        JOption[] jOptions = new JOption[paymentKeyMap.keySet().size() + 1];
        jOptions[0] = new JOption("");
        // Counting starts at 1 so the loop never overwrites the blank option in slot 0.
        int i = 1;
        // The options appear in the order of the map's key iteration, and the same array is handed
        // to every combo box below.
        for (String key : paymentKeyMap.keySet()) {
            // Each option pairs the map's value with its key, in that argument order.
            jOptions[i] = new JOption(paymentKeyMap.get(key), key);
            i++;
        }

        // Each combo box is created with its own name from the static fields above, and all of
        // them share the same option array.
        cbxPayCash = createPaymentComboBox(jOptions, payCash);
        cbxPayMemberCard = createPaymentComboBox(jOptions, payMemberPay);
        cbxPayWechat = createPaymentComboBox(jOptions, payWechat);
        cbxPayAlipay = createPaymentComboBox(jOptions, payAlipay);
        cbxPayScan = createPaymentComboBox(jOptions, payScan);
        cbxPayFace = createPaymentComboBox(jOptions, payFace);
        cbxAmount = createPaymentComboBox(jOptions, nameAmount);
        cbxConsumeMachine = createPaymentComboBox(jOptions, consumeMachine);
        // This copies the checkbox's visibility, so it must come after
        // chkConsumeMachine.setVisible. Moving it earlier would leave the combo box visible while
        // the checkbox is hidden.
        cbxConsumeMachine.setVisible(chkConsumeMachine.isVisible());
        cbxYouxinPay = createPaymentComboBox(jOptions, youxinPay);
        // This copies the checkbox's visibility and therefore depends on chkYouxinPay.setVisible
        // having run first.
        cbxYouxinPay.setVisible(chkYouxinPay.isVisible());
        cbxCheckout = createPaymentComboBox(jOptions, checkout);
        cbxPrice = createPaymentComboBox(jOptions, namePrice);
        cbxQty = createPaymentComboBox(jOptions, nameQty);
        cbxBatchQty = createPaymentComboBox(jOptions, nameBatchQty);
        cbxNoBarcode = createPaymentComboBox(jOptions, nameNoBarcode);
        cbxRePrint = createPaymentComboBox(jOptions, nameRePrint);
        cbxReTurn = createPaymentComboBox(jOptions, nameReturnBack);
        cbxDiscount = createPaymentComboBox(jOptions, nameDiscount);
        cbxGive = createPaymentComboBox(jOptions, nameGive);
        cbxAddCommodity = createPaymentComboBox(jOptions, nameAddCommodity);
        cbxCashBox = createPaymentComboBox(jOptions, nameCashBox);
        cbxMember = createPaymentComboBox(jOptions, nameMember);
        cbxAddMember = createPaymentComboBox(jOptions, nameAddMember);
        cbxSalesMan = createPaymentComboBox(jOptions, nameSalesMan);
        cbxPendingOrder = createPaymentComboBox(jOptions, namePendingOrder);
        cbxShift = createPaymentComboBox(jOptions, nameShift);
        cbxDataChange = createPaymentComboBox(jOptions, nameDataChange);

        // This tip is placed vertically only in the last row. It states that shortcut changes
        // apply only after the software restarts.
        JLabel labelTips = new JLabel("修改快捷键需要重启软件生效");
        labelTips.setForeground(Color.red);
        GroupLayout quickPaymentPanelLayout = new GroupLayout(quickPaymentPanel);
        quickPaymentPanel.setLayout(quickPaymentPanelLayout);
        // Horizontally the panel is five parallel rows. Only the row starting with lblPayment
        // holds that label; the other rows start with a fixed 120 gap instead. Vertically,
        // lblPayment spans the full height of all five rows, so every row must keep its first pair
        // clear of that left column. If the label's width of 100 or the gap after it changes,
        // change the 120 in the other rows to match.
        quickPaymentPanelLayout.setHorizontalGroup(
                quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblPayment, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkSalesMan, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxSalesMan, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)

                                .addComponent(chkReturn, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxReTurn, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)
                                .addComponent(chkPayCash, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxPayCash, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)
                                .addComponent(chkPayMemberCard, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxPayMemberCard, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)
                                .addComponent(chkPayWechat, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxPayWechat, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)
                        ).addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                   .addContainerGap()
                                   .addContainerGap(120,120)//根据上一行，使快捷键按钮排列出对称形状
                                   .addComponent(chkPayAlipay, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxPayAlipay, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkPayScan, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxPayScan, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkCheckout, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxCheckout, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkPayFace, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxPayFace, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkConsumeMachine, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxConsumeMachine, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkYouxinPay, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxYouxinPay, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                          .addContainerGap()
                          .addContainerGap(120,120)//根据上一行，使快捷键按钮排列出对称形状
                          .addComponent(chkPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(chkAmount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxAmount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(chkQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(chkBatchQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxBatchQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(chkGive, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxGive, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                          .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                               .addContainerGap()
                               .addContainerGap(120,120)//根据上一行，使快捷键按钮排列出对称形状
                               .addComponent(chkNoBarCode, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxNoBarcode, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(chkDiscount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxDiscount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(chkRePrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxRePrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(chkAddCommodity, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxAddCommodity, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(chkCashBox, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxCashBox, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                              .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                       .addContainerGap()
                                       .addContainerGap(120,120)//根据上一行，使快捷键按钮排列出对称形状
                                       .addComponent(chkMember, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxMember, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(chkAddMember, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxAddMember, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(chkPendingOrder, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxPendingOrder, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(chkShift, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxShift, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(chkDataChange, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxDataChange, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                               );
        // The vertical stacking order is independent of the horizontal order. Top to bottom the
        // rows are price, no-barcode, member, salesman and alipay, so the salesman row appears
        // fourth even though it is declared first above. Each row is 30 high with a fixed 10 gap
        // after it, so the five rows take 5 × (30 + 10) = 200 pixels plus the outer container
        // gaps.
        quickPaymentPanelLayout.setVerticalGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                  .addComponent(lblPayment, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                  .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                     .addComponent(chkPrice, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkBatchQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkGive, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPrice, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxBatchQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxGive, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                     .addComponent(chkNoBarCode, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkRePrint, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkAddCommodity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkCashBox, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxNoBarcode, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxRePrint, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxAddCommodity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxCashBox, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                     .addComponent(chkMember, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkAddMember, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkPendingOrder, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkShift, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkDataChange, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxMember, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxAddMember, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPendingOrder, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxShift, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxDataChange, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                     .addComponent(chkSalesMan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkPayCash, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkReturn, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxReTurn, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkPayMemberCard, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkPayWechat, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxSalesMan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPayCash, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPayMemberCard, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPayWechat, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addComponent(chkPayAlipay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxPayAlipay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkPayScan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkConsumeMachine, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkYouxinPay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkCheckout, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxPayScan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxConsumeMachine, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxYouxinPay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxCheckout, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkPayFace, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxPayFace, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)))
                        .addContainerGap())
        );

        return  quickPaymentPanel;
    }

}
