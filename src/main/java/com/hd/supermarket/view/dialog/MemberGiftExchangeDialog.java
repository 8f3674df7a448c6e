/*
 * Runs the dialog in which a member trades points, and possibly money, for a gift. loadDialog
 * checks the operator's exchange permission and then fills the static member, gift, per-unit and
 * setting fields, which every instance shares. The dialog reads these fields while it runs.
 * Choosing a gift, or editing the quantity, keeps the required-points and required-amount fields
 * at quantity times the per-unit value. Confirm reads those two fields back and checks the
 * member's points. It may ask for an SMS code, takes a payment when money is due, and sends the
 * exchange detail. After an "ok" reply it updates the member's points, refreshes the gift list,
 * queues a receipt print and closes.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberGiftSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberGiftDetailEntity;
import com.hd.supermarket.model.MemberGiftEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.PaymentMethodPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 会员礼品对换对话框
 */
public class MemberGiftExchangeDialog extends JBaseDialog {

    private JButton btnGet;
    private JPanel contentPanel;
    private JLabel jlbBalanceIngral;
    private JLabel lblBalanceAmount;
    private JLabel jlbDeduckIntegral;
    private JLabel lblDeduckAmount;
    private JLabel jlbGiftName;
    private JLabel jlbMemberName;
    private JLabel jlbRemark;
    private JLabel jlbgiftNumber;
    /**
     * Holds the total points for the current quantity, not the per-unit value. Confirm parses this
     * text to get the points to deduct.
     */
    private JTextField jtfDeduckIntegral;
    /**
     * Holds the total money due for the current quantity. Confirm parses it, and a value above
     * zero starts the payment step.
     */
    private JTextField txtDeduckAmount;
    private JTextField jtfGiftName;
    /**
     * Quantity entered by the operator. Every edit recomputes the two total fields through
     * numberChange.
     */
    private JTextField jtfGiftNumber;
    private JTextField txtRemark;
    private JLabel txtBalanceIntegral;
    private JLabel txtBalanceAmount;
    private JLabel txtMemberName;
    private JSeparator jSeparator;
    /**
     * Payment selector whose callPayment collects the money due at confirm.
     */
    private PaymentMethodPanel payPanel;

    //会员对象
    private static MemberInfoDto memberInfoDto;
    //积分
    private static BigDecimal integaral;
    //金额
    private static BigDecimal amount;
    //是否成功
    private static Boolean verified;
    //会员设置参数
    private static MemberSettingEntity memberSetting;
    //礼品对象
    private static MemberGiftEntity memberGiftEntity;


    /**
     * Entry point for the dialog. It shows a message and opens nothing when the operator's
     * exchange permission equals Utils.ZERO. Otherwise it stores the member, clears the gift left
     * from any earlier use and zeroes both per-unit values. Until a gift is picked, a typed
     * quantity therefore yields zero totals. It also loads the member settings used for the SMS
     * check at confirm.
     */
    public static void loadDialog (MemberInfoDto memberInfo) {
        if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateExchange())) {
            MessageDialog.show("没有会员礼品对换权限");
            return;
        }
        // All of this state is static, so it must be set before the dialog below is built, because
        // contentPanel reads memberInfoDto.
        memberInfoDto = memberInfo;
        memberGiftEntity = null;
        integaral = BigDecimal.ZERO;
        amount = BigDecimal.ZERO;
        memberSetting = MemberSynchronized.getMemberSetting();
        new MemberGiftExchangeDialog("礼品兑换");
    }

    /**
     * Build through loadDialog, which fills the static member and setting that this dialog reads.
     * Without it, memberInfoDto may be unset or left over from a previous member.
     */
    protected MemberGiftExchangeDialog(String title) {
        super(title);
        initComponents();
    }

    /**
     * Builds the form, wires the gift picker, the quantity listener and the confirm handler, and
     * lays out the rows with a GroupLayout.
     */
    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();

        txtBalanceIntegral = new JLabel();
        txtBalanceAmount = new JLabel();

        jtfGiftName = new JTextField();
        jtfDeduckIntegral = new JTextField();
        txtDeduckAmount = new JTextField();
        jtfGiftNumber = new JTextField();
        txtRemark = new JTextField();
        jlbMemberName = new JLabel();
        jlbBalanceIngral = new JLabel();
        lblBalanceAmount = new JLabel();
        jlbGiftName = new JLabel();
        btnGet = new JButton();
        jlbgiftNumber = new JLabel();
        jlbDeduckIntegral = new JLabel();
        lblDeduckAmount = new JLabel();
        jlbRemark = new JLabel();
        txtMemberName = new JLabel();
        jSeparator = new JSeparator();
        JLabel lblPay = new JLabel();
        payPanel = new PaymentMethodPanel();
        payPanel.setForeground(new Color(204, 255, 204));
        txtBalanceIntegral.setFont(FontConfig.memberRegistrationPageFont);
        txtBalanceAmount.setFont(FontConfig.memberRegistrationPageFont);

        jtfGiftName.setFont(FontConfig.memberRegistrationPageFont);
        jtfDeduckIntegral.setFont(FontConfig.memberRegistrationPageFont);
        txtDeduckAmount.setFont(FontConfig.memberRegistrationPageFont);
        jtfGiftNumber.setFont(FontConfig.memberRegistrationPageFont);

        jlbMemberName.setFont(FontConfig.memberRegistrationPageFont);
        jlbMemberName.setText("会员名称：");

        txtRemark.setFont(FontConfig.memberRegistrationPageMinFont);
        jlbBalanceIngral.setFont(FontConfig.memberRegistrationPageFont);
        jlbBalanceIngral.setText("剩余积分：");

        lblBalanceAmount.setFont(FontConfig.memberRegistrationPageFont);
        lblBalanceAmount.setText("剩余金额：");

        jlbGiftName.setFont(FontConfig.memberRegistrationPageFont);
        jlbGiftName.setText("礼品名称：");

        btnGet.setText("获取");
        btnGet.setBackground(ColorConfig.COMMON_GREEN);
        // Opens the gift table and ignores a null result, so cancelling keeps the current gift and
        // totals. The per-unit points and amount must be stored before any quantity text is set.
        // Setting text fires the document listener, and numberChange multiplies by these fields.
        btnGet.addActionListener(e -> {
            MemberGiftEntity chosen = MemberGiftTableDialog.loadDialog();
            if (chosen != null) {
                memberGiftEntity = chosen;
                jtfGiftName.setText(memberGiftEntity.getGiftName());
                integaral = BigDecimal.valueOf(memberGiftEntity.getIntegral());
                amount = memberGiftEntity.getAmount();
                // With no quantity yet, the quantity becomes 1 and the totals equal the per-unit
                // values. For example, a gift of 50 points and 10.00 shows 50 and 10.00. Setting
                // "1" already runs numberChange, and the next two lines write the same totals
                // again.
                if (Utils.isEmpty(jtfGiftNumber.getText())) {
                    jtfGiftNumber.setText("1");
                    jtfDeduckIntegral.setText(Utils.toString(integaral));
                    txtDeduckAmount.setText(Utils.toString(amount));
                } else {
                    jtfDeduckIntegral.setText(Utils.parseBigDecimal(jtfGiftNumber.getText()).multiply(integaral).toString());
                    txtDeduckAmount.setText(Utils.parseBigDecimal(jtfGiftNumber.getText()).multiply(amount).toString());
                }
            }
        });

        jlbgiftNumber.setFont(FontConfig.memberRegistrationPageFont);
        jlbgiftNumber.setText("礼品数量：");
        // Hooks the shared numeric-input helper onto the quantity field.
        JNumberSmallDialog.bindListenerForSelectAll(jtfGiftNumber, false);

        jlbDeduckIntegral.setFont(FontConfig.memberRegistrationPageFont);
        jlbDeduckIntegral.setText("所需积分：");

        lblDeduckAmount.setFont(FontConfig.memberRegistrationPageFont);
        lblDeduckAmount.setText("所需金额：");

        jlbRemark.setFont(FontConfig.memberRegistrationPageFont);
        jlbRemark.setText("备注：");

        lblPay.setText("支付方式：");
        lblPay.setPreferredSize(new Dimension(85, 25));
        txtMemberName.setFont(FontConfig.memberRegistrationPageFont);
        //页面初始化
        txtBalanceIntegral.setText(Utils.toString(memberInfoDto.getSurplusIntegral()));
        // Balances are shown once, from the member object as it was when the dialog opened.
        txtBalanceAmount.setText(Utils.toString(memberInfoDto.getBalanceAmount()));
        txtMemberName.setText(memberInfoDto.getMemberName());

        // Member name and both balances are drawn in red.
        txtMemberName.setForeground(Color.RED);
        txtBalanceIntegral.setForeground(Color.RED);
        txtBalanceAmount.setForeground(Color.RED);

        //设置不可编辑
        jtfGiftName.setEditable(false);
        // The gift name is set only by the picker, and the totals only by computation, so the
        // operator can change only the quantity and the remark.
        jtfDeduckIntegral.setEditable(false);
        txtDeduckAmount.setEditable(false);

        //动态显示所需积分
        jtfGiftNumber.getDocument().addDocumentListener(new DocumentListener() {
            // Each of the three document events recomputes the totals, so typing, deleting and
            // pasting into the quantity all update the displayed points and amount at once.
            @Override
            public void removeUpdate(DocumentEvent e) {
                numberChange();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                numberChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                numberChange();
            }
        });

        //确认事件
        btnConfirm.addActionListener(e -> {
            // Confirm validates the input, checks points, optionally verifies by SMS, optionally
            // takes a payment, then sends the exchange detail. Any early return leaves the dialog
            // open with its values.
            String giftName = jtfGiftName.getText();
            String giftNumber = jtfGiftNumber.getText();
            // Only the gift name and quantity text are checked for emptiness. The totals come from
            // the fields computed earlier.
            if (Utils.isEmpty(giftName) || Utils.isEmpty(giftNumber)) {
                MessageDialog.show("名称和数量不能为空！");
                return;
            }
            //剩余积分
            Integer totalIntegral = memberInfoDto.getSurplusIntegral();
            //所需积分
            Integer deduckIntefral = Utils.parseInteger(jtfDeduckIntegral.getText());
            //所需金额
            BigDecimal deduckAmount = Utils.parseBigDecimal(txtDeduckAmount.getText());
            // Rejects only when the required points exceed the remaining points. With 100
            // remaining, 150 is refused and exactly 100 is allowed, leaving a balance of 0.
            if (deduckIntefral.compareTo(totalIntegral) > 0) {
                MessageDialog.show("该用户积分不足请及时充值！");
                return;
            }
            //判断短信验证码
            verified = false;
            // The SMS step runs only when the member setting's send-code flag equals Utils.ONE.
            // Otherwise verified stays false and is not consulted.
            Integer isSend = memberSetting.getIsSendVerificationCode();
            if (Utils.ONE.equals(isSend)) {
                SendSmsVerifyDialog.loadDialog((passed) -> {
                    verified = passed;
                }, memberInfoDto);
                // verified is cleared just before the check, so a result left over from an earlier
                // exchange cannot let this one through. The exchange goes on only if the callback
                // has set it to true by the time loadDialog returns.
                if(!verified) {
                    return;
                }
            }
            //创建明细对象
            MemberGiftDetailEntity giftDetailEntity = new MemberGiftDetailEntity();
            //初始化交易记录
            PaymentRecord paymentRecord = null;
            // Stays 0 when no money is due and is sent that way in the detail. A paid exchange
            // replaces it with the payment record's method.
            Integer paymentMethod = 0;
            // Payment is requested only for a positive amount, so a points-only gift, with amount
            // 0, skips the payment panel and stores no payment record.
            if (deduckAmount.compareTo(BigDecimal.ZERO) == 1) {
                BaseDto payResult = payPanel.callPayment(deduckAmount);
                // When the payment step reports no action, confirm returns silently. An error
                // result shows its message. In both cases nothing has been saved yet.
                if (Common.isNoAction(payResult)) return;
                if (payResult.isError()) {
                    MessageDialog.show(payResult.getMsgString());
                    return;
                }
                // Links the payment record to this exchange. It gets source type 9, the member as
                // party, the gift as source, and a remark of card number, a dash and the gift
                // name.
                paymentRecord = payResult.getObject(PaymentRecord.class);
                giftDetailEntity.setPaymentMethod(paymentRecord.getPaymentMethod());
                paymentRecord.setSourceType(9);
                paymentRecord.setPartyId(memberInfoDto.getMemberId().longValue());
                paymentRecord.setSourceId(memberGiftEntity.getId().longValue());
                paymentRecord.setRemarks(memberInfoDto.getCardNo() + "-" + memberGiftEntity.getGiftName());
                // The payment record is stored locally here, before the exchange detail is sent
                // below. For that reason, the failure branch closes the dialog whenever
                // paymentRecord is set.
                paymentMethod = paymentRecord.getPaymentMethod();
                //保存交易记录
                GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
            }
            //保存明细表
            giftDetailEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
            // The detail stores the quantity, the points taken from the computed field, and the
            // balance after deduction. For example, 100 remaining minus 50 required gives 50.
            giftDetailEntity.setGiftNumber(Utils.parseInteger((jtfGiftNumber.getText())));
            giftDetailEntity.setIntegral(deduckIntefral);
            giftDetailEntity.setGoods(giftName);
            giftDetailEntity.setMemberId(memberInfoDto.getMemberId());
            giftDetailEntity.setRemark(txtRemark.getText());
            giftDetailEntity.setBalanceIntegral(totalIntegral - deduckIntefral);
            giftDetailEntity.setUpdateTime(new Timestamp(System.currentTimeMillis()));
            giftDetailEntity.setGiftId(memberGiftEntity.getId());
            giftDetailEntity.setAmount(deduckAmount);
            // Marks this detail with exchange type Utils.ZERO.
            giftDetailEntity.setExchangeType(Utils.ZERO);
            // Overwrites the method set during payment with the same value, or with 0 when nothing
            // was paid.
            giftDetailEntity.setPaymentMethod(paymentMethod);
            //调用接口
            JSONObject jsonObject = MemberGiftSynchronized.insertMemberGiftDetail(giftDetailEntity);
            // Success is decided only by a returnCode of exactly "ok". Any other value, including
            // a missing one, takes the failure branch and shows the reply's message.
            String returnCode = jsonObject.getString("returnCode");
            if ("ok".equals(returnCode)) {
                //刷新会员个人积分
                memberInfoDto.setSurplusIntegral(totalIntegral - deduckIntefral);
                MessageDialog.show("礼品兑换成功!");
                MemberGiftDialog.search();
                // paymentMethod is assigned twice, so it is not effectively final and cannot be
                // captured by the lambda. This copy can be captured.
                Integer method = paymentMethod;
                // invokeLater runs the print after this event handler ends, so it follows the
                // dispose call below. It uses the member object as it is when the print runs.
                SwingUtilities.invokeLater(
                        () -> Print.memberIntegralExchange(memberInfoDto, giftName, deduckIntefral, giftDetailEntity.getBalanceIntegral(),
                                giftDetailEntity.getRemark(), method, deduckAmount));
                // When no payment was taken, the dialog closes only on success, so a failed save
                // leaves the entered values in place for another try.
                dispose();
            } else {
                // Failure shows the server message. The dialog closes only when a payment was
                // taken. A points-only exchange stays open for another try.
                MessageDialog.show(jsonObject.getString("message"));
                if (paymentRecord != null) {
                    dispose();
                }
            }
        });
        // Horizontal layout: each row is a label, a gap and a field that is mostly 180 wide. The
        // payment panel is 392 wide and the picker button 80. The trailing gap can stretch without
        // limit, which keeps the rows at the left edge.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // The top rows for points, amount and remark align their labels on the trailing edge, so
        // the three fields start at the same column.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jSeparator)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(jlbDeduckIntegral)
                                                                        .addComponent(lblDeduckAmount)
                                                                        .addComponent(jlbRemark))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jtfDeduckIntegral, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(txtDeduckAmount, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(jlbMemberName)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(txtMemberName, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblPay)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(payPanel, GroupLayout.PREFERRED_SIZE, 392, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(jlbBalanceIngral)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(txtBalanceIntegral, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(lblBalanceAmount)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(txtBalanceAmount, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(jlbGiftName)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(jtfGiftName, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(btnGet, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(jlbgiftNumber)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(jtfGiftNumber, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)))
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        // Vertical layout: each row is 30 high, with a 10-high separator. The flexible gap after
        // the separator takes any extra height, so the gift rows stay grouped above the payment
        // panel.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbMemberName)
                                        .addComponent(txtMemberName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbBalanceIngral)
                                        .addComponent(txtBalanceIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblBalanceAmount)
                                        .addComponent(txtBalanceAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbGiftName)
                                        .addComponent(jtfGiftName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnGet, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jtfGiftNumber, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlbgiftNumber))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jtfDeduckIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlbDeduckIntegral))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblDeduckAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtDeduckAmount))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jlbRemark, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtRemark))
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblPay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(payPanel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10))
        );
        // The payment panel is 115 high and is followed by a fixed 10-pixel bottom margin.
        return contentPanel;
    }

    /**
     * Recomputes both totals as quantity times the per-unit values, each held as a BigDecimal. For
     * example, quantity 4 of a gift of 25 points and 2.50 shows 100 and 10.00. Before a gift is
     * chosen, the per-unit values are zero, so both totals show zero.
     */
    private void numberChange() {
        BigDecimal number = Utils.parseBigDecimal(jtfGiftNumber.getText());
        jtfDeduckIntegral.setText(integaral.multiply(number).toString());
        txtDeduckAmount.setText(amount.multiply(number).toString());
    }
}
