/*
 * Shows a member's card details and lets staff extend the expiry date or make the member
 * permanent, charging the card price per period when that price is above zero. loadDialog stores
 * the member in a static field before it builds the dialog, and contentPanel, pack and
 * RadioListener all read that field, so it has to be set first. pack either hides the paid-renewal
 * rows for a zero card price or clicks the first period button, which fills in the new expiry date
 * and the amount. The confirm handler rejects unchanged input and takes payment through
 * PaymentMethodPanel. It then sends the renewal through MemberSynchronized and, depending on the
 * outcome, stores the payment record locally through GetSqlite.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.MemberPanel;
import com.hd.supermarket.view.panel.PaymentMethodPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * The dialog body comes from contentPanel, and btnConfirm is inherited from JBaseDialog rather
 * than declared here.
 */
public class MemberRenewDialog extends JBaseDialog {

    /**
     * This text is shown for a permanent member and for a level with zero effective days. The
     * confirm check compares the current-expiry label with it to tell that a permanent member is
     * still permanent.
     */
    private static String TIME_NAME = "永久有效";
    /**
     * Static, so every dialog reads whichever member loadDialog stored last. It must be non-null
     * before contentPanel or pack runs, because both call its getters.
     */
    static MemberInfoDto memberInfoEntity;
    /**
     * One listener is shared by all three period buttons, and it tells them apart by component
     * name.
     */
    private RadioListener radioListener = new RadioListener();
    /**
     * The permanent toggle. Its on state is sent to the server as Utils.ZERO, the same
     * isPermanented value that makes the expiry label show TIME_NAME.
     */
    private JToggleButton btnIsOpen;
    /**
     * The period buttons' names "1", "2" and "3" are parsed as multipliers of both the effective
     * days and the card price.
     */
    private JRadioButton rdio1;
    private JRadioButton rdio2;
    private JRadioButton rdio3;
    /**
     * A label, not an input: RadioListener writes the amount into it, and confirm parses its text
     * back into the amount to charge.
     */
    private JLabel txtPayAmount;
    private PaymentMethodPanel payPanel;
    /**
     * The new expiry picker. Its date, formatted as yyyy-MM-dd, is used both for the change check
     * and as the date sent with the renewal.
     */
    private JDatePicker txtValidityTime;
    private JLabel lblMemberCardTxt;
    private JLabel lblMemberLevelTxt;
    private JLabel lblMemberNameTxt;
    /**
     * The current expiry as shown when the dialog opens, either TIME_NAME or a yyyy-MM-dd date. It
     * is the baseline that confirm compares against.
     */
    private JLabel lblValidityTimeTxt;
    /**
     * The card price as text. RadioListener parses it back to compute the amount, so its text has
     * to stay a plain number.
     */
    private JLabel lblCardAmount;
    private JLabel lblLevelValidityTxt;

    /**
     * These are kept as fields only so that pack can hide them when the card price is zero.
     */
    private JLabel lblPayAmount;
    private JLabel lblPayType;
    private JLabel lblCustom;

    /**
     * Private, so loadDialog, which sets the static member first, is the only way to build the
     * dialog.
     */
    private MemberRenewDialog(){
        super("续费延期");
        initComponents();
    }

    /**
     * Runs after the base layout. A zero card price hides the period buttons, the payment panel
     * and the amount rows, leaving only the expiry picker and the permanent toggle. compareTo
     * ignores scale, so 0.00 also counts as zero.
     */
    @Override
    public void pack() {
        super.pack();
        if (memberInfoEntity.getCardAmount().compareTo(BigDecimal.ZERO)==0){
            rdio1.setVisible(false);
            rdio2.setVisible(false);
            rdio3.setVisible(false);
            payPanel.setVisible(false);
            txtPayAmount.setVisible(false);
            lblPayAmount.setVisible(false);
            lblPayType.setVisible(false);
            lblCustom.setVisible(false);
        }else {
            // Clicking fires RadioListener, so for a priced card the picker and the amount start
            // one period ahead rather than at the values set in contentPanel.
            rdio1.doClick();
        }
    }

    @Override
    public Component contentPanel() {
        JPanel contentPanel = new JPanel();
        rdio1 = new JRadioButton();
        rdio2 = new JRadioButton();
        rdio3 = new JRadioButton();

        btnIsOpen = new JToggleButton();
        JLabel lblCardNo = new JLabel();
        JLabel lblMemberName = new JLabel();
        JLabel lblValidityTime = new JLabel();
        JLabel lblMemberLevel = new JLabel();
        JLabel lblOpen = new JLabel();
        JLabel lblValidityTimeAt = new JLabel();
        lblPayType = new JLabel();
        JLabel lblCardAmountShow = new JLabel();
        JLabel lblLevelValidity = new JLabel();

        lblCustom = new JLabel();
        lblPayAmount = new JLabel();
        payPanel = new PaymentMethodPanel();
        payPanel.setForeground(new Color(204, 255, 204));
        lblLevelValidityTxt = new JLabel();
        lblCardAmount = new JLabel();
        lblMemberCardTxt = new JLabel();
        lblMemberLevelTxt = new JLabel();
        lblMemberNameTxt = new JLabel();
        lblValidityTimeTxt = new JLabel();
        // The picker is built from the shared Common settings and shows yyyy-MM-dd, the same
        // pattern used for the label and for the value sent on confirm.
        txtValidityTime = new JDatePicker(Common.createDatePickerSettings());
        txtValidityTime.setFormats("yyyy-MM-dd");
        txtPayAmount = new JLabel();
        final JSeparator separator = new JSeparator();
        final JSeparator separatorNext = new JSeparator();

        // Example: with a card price of 50 and the first button, the amount text is 50, so payment
        // runs before the server call. With a zero price the amount text stays 0, and the call
        // goes out with payType 0 and no record.
        btnConfirm.addActionListener(e -> {
            String text = txtPayAmount.getText();
            // The parsed amount is compared with zero below, so it alone decides whether any
            // payment is taken.
            BigDecimal payAmount = Utils.parseBigDecimal(text);
            boolean isPay=false;
            Integer payType=0;
            PaymentRecord paymentRecord = null;

            //判断有否没有修改效期
            String validityTimeTxt = lblValidityTimeTxt.getText();
            Date validityTimeDates = txtValidityTime.getDates();
            // The date is formatted once here and reused for both the change check and
            // memberRenew, even while the toggle is on.
            final String pickedValidityTime = DateUtils.dateToDateStr(validityTimeDates, "yyyy-MM-dd");
            //是否永久
            boolean on = btnIsOpen.isON();
            // && binds tighter than ||. So this reads as: the toggle is on while the member was
            // already shown as TIME_NAME, or the toggle is off while the picked date equals the
            // shown expiry. Either case ends with no payment and no server call.
            if (on&&TIME_NAME.equals(validityTimeTxt)||!on&&validityTimeTxt.equals(pickedValidityTime)){
                MessageDialog.show("无变更，无需确认修改");
                return;
            }

            // compareTo returns 1 only for a positive amount. A zero amount therefore skips
            // payment and leaves payType at 0 and paymentRecord as null.
            if (payAmount.compareTo(BigDecimal.ZERO)==1){
                isPay=true;
                // The customer is charged through the method chosen in payPanel before the server
                // is asked to renew.
                BaseDto payResult = payPanel.callPayment(payAmount);
                // When Common.isNoAction reports the result, the handler stops without a message
                // and the dialog stays open.
                if (Common.isNoAction(payResult)){
                    return;
                }
                if (payResult.isError()){
                    MessageDialog.show(payResult.getMsgString());
                    return;
                }
                // The returned record is tagged with source type 1 and given the member id as its
                // party.
                paymentRecord = payResult.getObject(PaymentRecord.class);
                paymentRecord.setSourceType(1);
                paymentRecord.setPartyId(memberInfoEntity.getMemberId().longValue());
                // The payment method index is shifted up by one, so method 0 is sent as payType 1,
                // while an unpaid renewal keeps payType 0.
                payType = paymentRecord.getPaymentMethod() + 1;
            }

            // The last argument maps the toggle to the permanent flag: on sends Utils.ZERO and off
            // sends Utils.ONE, the same values read from isPermanented when the dialog opened.
            BaseDto baseDto = MemberSynchronized.memberRenew(memberInfoEntity.getMemberId(), payType, payAmount, pickedValidityTime, btnIsOpen.isON() ? Utils.ZERO : Utils.ONE);
            if (baseDto.isSuccess()){
                // The local payment record is written once the server accepts the renewal. A
                // rejected renewal keeps only a scan payment, and shows the server message.
                if (isPay&&paymentRecord!=null) {
                    paymentRecord.setSourceType(1);
                    paymentRecord.setRecordType(0);
                    GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
                }
                // On success the handler shows a message, reloads the member panel and then
                // disposes this dialog.
                MessageDialog.show("更新记录成功");
                MemberPanel.getInstance().load();
                dispose();
            }else if (paymentRecord != null && Boolean.TRUE.equals(paymentRecord.getScanPay())) {
                // The customer has already paid by scan, so the payment is kept with the reason.
                String message = String.format("【会员续费】会员名称:%s,会员卡号:%s, [顾客支付成功!, 服务出现异常]异常信息如下:%s",
                        memberInfoEntity.getMemberName(), memberInfoEntity.getCardNo(), baseDto.getMsgString());
                // The record keeps record type 0 and stores the formatted text, with the member
                // name, the card number and the server error, as its remarks. The same text is
                // then passed to ConfirmDialog.cancelPrompt.
                paymentRecord.setRecordType(0);
                paymentRecord.setRemarks(message);
                GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
                ConfirmDialog.cancelPrompt(message);
            }else {
                // A failure without a scan payment only shows the server message. Nothing is
                // stored and the dialog stays open.
                MessageDialog.show(baseDto.getMsgString());
            }
        });

        lblPayType.setText("支付方式：");
        lblMemberName.setText("会员名称：");
        lblCardNo.setText("会员卡号：");
        lblMemberLevel.setText("会员等级：");
        lblValidityTime.setText("当前到期：");
        lblValidityTimeAt.setText("有效期至:");
        lblOpen.setText("永久有效：");
        lblCardAmountShow.setText("购卡金额：");
        lblLevelValidity.setText("有效天数：");
        lblCustom.setText("续费期限：");
        lblPayAmount.setText("支付金额：");

        // These value labels come straight from the member. Their texts are later read back by the
        // change check and by RadioListener.
        lblMemberNameTxt.setText(memberInfoEntity.getMemberName());
        lblMemberCardTxt.setText(memberInfoEntity.getCardNo());
        lblMemberLevelTxt.setText(memberInfoEntity.getCategoryName());
        Integer isPermanented = memberInfoEntity.getIsPermanented();
        Timestamp validityTime = memberInfoEntity.getValidityTime();
        Integer effectiveDays = memberInfoEntity.getEffectiveDays();
        // A level with zero effective days shows TIME_NAME. Otherwise the label shows the count
        // plus the day suffix, so 30 becomes "30天".
        lblLevelValidityTxt.setText(Utils.ZERO.equals(effectiveDays)?TIME_NAME:String.valueOf(memberInfoEntity.getEffectiveDays()).concat("天"));
        // An isPermanented of Utils.ZERO shows TIME_NAME, and any other value shows the expiry as
        // yyyy-MM-dd. This text is the baseline for the confirm check.
        lblValidityTimeTxt.setText(Utils.ZERO.equals(isPermanented)?TIME_NAME:DateUtils.stampToDateStr(validityTime, "yyyy-MM-dd"));
        lblValidityTimeTxt.setForeground(ColorConfig.buttonSelectedColor);
        // String.valueOf keeps the BigDecimal scale, so 99.00 shows as 99.00, and the amounts
        // multiplied from it keep two decimals.
        lblCardAmount.setText(String.valueOf(memberInfoEntity.getCardAmount()));
        lblCardAmount.setForeground(ColorConfig.buttonSelectedColor);
        txtValidityTime.setFormats("yyyy-MM-dd");
        // The picker starts on the current expiry. For a zero card price pack clicks no button, so
        // for a non-permanent member an untouched picker matches the label and confirm reports no
        // change.
        txtValidityTime.setDates(validityTime);

        // The toggle starts on for a permanent member. The picker starts enabled only when
        // isPermanented is Utils.ONE.
        btnIsOpen.setStatus(Utils.ZERO.equals(isPermanented));
        txtValidityTime.setEnabled(Utils.ONE.equals(isPermanented));
        // After that, each toggle action sets the picker's enabled state from isON as it reads
        // inside this listener.
        btnIsOpen.addActionListener(e -> {
            txtValidityTime.setEnabled(btnIsOpen.isON());
        });
        // The names, not the visible texts, carry the multiplier that RadioListener parses.
        rdio1.setText("1次");
        rdio1.setName("1");
        rdio1.setSelected(true);
        rdio2.setText("2次");
        rdio2.setName("2");
        rdio3.setText("3次");
        rdio3.setName("3");

        // The group makes the three buttons exclusive, so only one period can be selected.
        ButtonGroup group = new ButtonGroup();
        group.add(rdio1);
        group.add(rdio2);
        group.add(rdio3);
        rdio1.addActionListener(radioListener);
        rdio2.addActionListener(radioListener);
        rdio3.addActionListener(radioListener);
        // The default amount is one period's price, and it stays that way when pack hides the rows
        // for a zero price.
        txtPayAmount.setText(lblCardAmount.getText());
        txtPayAmount.setForeground(ColorConfig.buttonSelectedColor);
        // Horizontal layout: a 20-pixel left gap, then rows that pair a 90-wide caption with a
        // 150-wide value, two pairs per row. The payment panel gets 392.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(separator)
                                        .addComponent(separatorNext)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblMemberName, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblMemberNameTxt, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblCardNo, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblMemberCardTxt, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblMemberLevel, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblMemberLevelTxt, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblLevelValidity, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblLevelValidityTxt, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblCardAmountShow, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblCardAmount, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblValidityTime, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblValidityTimeTxt, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblCustom, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(rdio1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(rdio2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(rdio3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblValidityTimeAt, GroupLayout.DEFAULT_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(txtValidityTime, GroupLayout.DEFAULT_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblOpen, GroupLayout.DEFAULT_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnIsOpen, GroupLayout.DEFAULT_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblPayAmount, GroupLayout.DEFAULT_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtPayAmount, GroupLayout.DEFAULT_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblPayType, GroupLayout.DEFAULT_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(payPanel, GroupLayout.DEFAULT_SIZE, 392, GroupLayout.PREFERRED_SIZE)))
                                )
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        // Vertical order: name and card, level and days, price and current expiry, a separator,
        // the period buttons, the new expiry with the toggle, the amount, a second separator and
        // the payment panel. Rows are separated by 18-pixel gaps.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(13)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblCardNo, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblMemberCardTxt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblMemberName, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblMemberNameTxt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblLevelValidity, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblLevelValidityTxt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblMemberLevel, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblMemberLevelTxt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblCardAmountShow, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblCardAmount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblValidityTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblValidityTimeTxt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(separator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblCustom, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(rdio1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(rdio2, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(rdio3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblOpen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnIsOpen, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(lblValidityTimeAt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtValidityTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblPayAmount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtPayAmount, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(separatorNext, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblPayType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(payPanel, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                                .addGap(18)
                        )
        );

        return contentPanel;
    }

    /**
     * An inner class, so it can reach the dialog's picker and labels. It fires on user clicks and
     * on pack's doClick of the first button.
     */
    class RadioListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e) {
            // The cast holds because this listener is only added to the three period buttons.
            JRadioButton source = (JRadioButton) e.getSource();
            String name = source.getName();
            // The button name becomes the multiplier, from 1 to 3.
            BigDecimal times = Utils.parseBigDecimal(name);
            //获得有效天数
            Integer effectiveDays = memberInfoEntity.getEffectiveDays();
            //获得到期日
            Timestamp validityTime = memberInfoEntity.getValidityTime()==null ? new Timestamp(System.currentTimeMillis()) : memberInfoEntity.getValidityTime();
            //判断当前时间是否大于到期日
            if (DateUtils.getStartOfDate(0).getTime()>validityTime.getTime()){
                // Example: 30 effective days with the second button gives an offset of 60 days,
                // which is passed to DateUtils.dateAdd. Both factors are whole numbers, so
                // intValue loses nothing.
                Date nextDay = DateUtils.dateAdd(times.multiply(BigDecimal.valueOf(effectiveDays)).intValue());
                txtValidityTime.setDates(nextDay);
            }else {
                // Example: with an expiry still ahead, 30 days and the third button add 90 days to
                // that expiry, so remaining time is kept. Zero effective days adds nothing.
                Date nextDay = DateUtils.dayAdd(new Date(validityTime.getTime()), times.multiply(BigDecimal.valueOf(effectiveDays)).intValue());
                txtValidityTime.setDates(nextDay);
            }
            // The amount is the multiplier times the card price. For example, 2 × 99.00 gives
            // 198.00, because BigDecimal multiply adds the scales.
            txtPayAmount.setText(times.multiply(Utils.parseBigDecimal(lblCardAmount.getText())).toString());
        }
    };


    /**
     * Stores the member in the static field before construction, because contentPanel and pack
     * read it. The dialog object itself is not kept.
     */
    public static void loadDialog(MemberInfoDto memberInfoEntity){
        MemberRenewDialog.memberInfoEntity=memberInfoEntity;
        new MemberRenewDialog();
    }
}
