/*
 * Shows a member's card details and lets the operator refund part or all of the balance and the
 * deposit, closing the card. loadDialog checks the operator's permission, stores the member in the
 * static memberInfo field and then constructs the dialog; contentPanel reads that field to fill
 * the labels and the two amount fields. Pressing confirm runs a chain of checks: amount limits, a
 * confirmation prompt, then the member password. Only then does it call
 * MemberSynchronized.memberReturnCard. On success it writes a payment record to the local SQLite
 * store, reloads MemberPanel and disposes the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.MoneyDocumentFilter;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.MemberPanel;

import java.awt.Color;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class MemberReturnCardDialog extends JBaseDialog {
    /**
     * Holds the member the dialog works on; loadDialog assigns it just before constructing the
     * dialog, and contentPanel and the confirm listener both read it, so a later loadDialog call
     * replaces the member any open dialog still reads.
     */
    static MemberInfoDto memberInfo;
    /**
     * The three text fields are kept as fields, not locals, because the confirm listener reads
     * their text when the button is pressed.
     */
    private JTextField txtRemarks;
    private JTextField txtReturnAmount;
    private JTextField txtReturnCashPledge;

    /**
     * Passes the title to JBaseDialog and builds the components through the inherited
     * initComponents.
     */
    public MemberReturnCardDialog() {
        super("会员退卡");
        initComponents();
    }

    /**
     * Fills the labels from memberInfo, prefills the two editable amounts with the member's full
     * balance and deposit, attaches the confirm logic to the inherited btnConfirm and lays
     * everything out in a caption column and a value column.
     */
    @Override
    protected JPanel contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel4 = new JLabel();
        JLabel lblCashPledge = new JLabel();
        JLabel lblRechargeBalance = new JLabel();
        JLabel lblGiveBalance = new JLabel();
        JLabel jLabel5 = new JLabel();
        JLabel jLabel6 = new JLabel();
        JLabel lblMemberName = new JLabel();
        JLabel lblCardNo = new JLabel();
        JLabel lblIntegral = new JLabel();
        JLabel lblAmount = new JLabel();
        JLabel lblRechargeAmount = new JLabel();
        JLabel lblReturnCashPledge = new JLabel();
        JLabel lblGiveAmount = new JLabel();
        JLabel lblCashPledgeAmount = new JLabel();
        txtReturnAmount = new JTextField();
        txtReturnCashPledge = new JTextField();
        txtRemarks = new JTextField();

        //======== contentPanel ========
        {
            contentPanel.setBackground(new Color(245, 245, 245));

            //---- jLabel1 ----
            jLabel1.setText("会员姓名:");

            //---- jLabel2 ----
            jLabel2.setText("会员卡号:");

            //---- jLabel3 ----
            jLabel3.setText("积分:");

            //---- jLabel4 ----
            jLabel4.setText("余额:");

            //---- lblCashPledge ----
            lblCashPledge.setText("押金:");

            //---- lblRechargeBalance ----
            lblRechargeBalance.setText("充值余额:");

            //---- lblGiveBalance ----
            lblGiveBalance.setText("赠送余额:");

            //---- jLabel5 ----
            jLabel5.setText("退卡金额:");

            //---- lblReturnCashPledge ----
            lblReturnCashPledge.setText("退卡押金:");

            //---- jLabel6 ----
            jLabel6.setText("备注:");

            //---- lblMemberName ----
            lblMemberName.setText(memberInfo.getMemberName());

            //---- lblCardNo ----
            lblCardNo.setText(memberInfo.getCardNo());

            //---- lblIntegral ----
            lblIntegral.setText(Utils.toString(memberInfo.getSurplusIntegral()));

            //---- lblAmount ----
            Font font = new Font(FontConfig.basicFontName, Font.BOLD, 14);
            // One bold font and colour are shared by the four money labels so the amounts stand
            // out from the plain captions.
            Color color = ColorConfig.DANGER_RED;
            lblAmount.setFont(font);
            lblAmount.setForeground(color);
            lblAmount.setText(Utils.toString(memberInfo.getBalanceAmount()));

            //---- lblCashPledgeAmount ----
            lblCashPledgeAmount.setFont(font);
            lblCashPledgeAmount.setForeground(color);
            lblCashPledgeAmount.setText(Utils.toString(memberInfo.getCashPledge()));

            //---- lblRechargeAmount ----
            lblRechargeAmount.setFont(font);
            lblRechargeAmount.setForeground(color);
            lblRechargeAmount.setText(Utils.toString(memberInfo.getRechargeBalanceAmount()));

            //---- lblGiveAmount ----
            lblGiveAmount.setFont(font);
            lblGiveAmount.setForeground(color);
            // The gift balance is not stored on memberInfo; it is derived as total balance minus
            // recharge balance, e.g. a balance of 150 with 100 recharged shows 50.
            lblGiveAmount.setText(Utils.toString(memberInfo.getBalanceAmount().subtract(memberInfo.getRechargeBalanceAmount())));

            //---- txtReturnAmount ----
            MoneyDocumentFilter.setDocumentFilter(txtReturnAmount);
            // Prefilling with the full balance makes the default action a full refund; the
            // operator lowers it by editing the field.
            txtReturnAmount.setText(Utils.toString(memberInfo.getBalanceAmount()));

            //---- txtReturnCashPledge ----
            MoneyDocumentFilter.setDocumentFilter(txtReturnCashPledge);
            // The deposit field is likewise prefilled with the whole deposit, so both amounts
            // default to everything the card holds.
            txtReturnCashPledge.setText(Utils.toString(memberInfo.getCashPledge()));

            JNumberSmallDialog.bindListenerForSelectAll(txtReturnAmount, true);
            JNumberSmallDialog.bindListenerForSelectAll(txtReturnCashPledge, true);

            btnConfirm.addActionListener(e -> {
                // Both amounts are parsed from the fields' current text when the button is
                // pressed, not when the dialog opened.
                BigDecimal returnAmount = Utils.parseBigDecimal(txtReturnAmount.getText());
                BigDecimal returnCashPledge = Utils.parseBigDecimal(txtReturnCashPledge.getText());
                // compareTo returning 1 means greater than, so this rejects an amount only when it
                // both exceeds the balance and is above zero. For example, with a balance of 80,
                // entering 100 is refused. With a balance of -5, entering 0 passes because the
                // second test fails.
                if (returnAmount.compareTo(memberInfo.getBalanceAmount()) == 1 && returnAmount.compareTo(BigDecimal.ZERO) == 1) {
                    MessageDialog.show("退卡金额不能大于会员卡余额！");
                    return;
                }

                // Applies the same two-part rule to the deposit: with a deposit of 20, entering 30
                // is refused, while entering 20 or less goes on.
                if (returnCashPledge.compareTo(memberInfo.getCashPledge()) == 1 && returnCashPledge.compareTo(BigDecimal.ZERO) == 1) {
                    MessageDialog.show("退卡押金不能大于会员卡押金！");
                    return;
                }

                // The prompt is HTML so the current and requested amounts appear on separate
                // lines. Declining returns with nothing changed and the dialog left open.
                boolean show = ConfirmDialog.show(String.format("<html><p>当前余额：%s，押金：%s，</p><p>退卡金额为：%s，退卡押金：%s，</p><p>确定退卡吗？</p></html>",
                        memberInfo.getBalanceAmount(), memberInfo.getCashPledge(), returnAmount, returnCashPledge));
                if (!show) {
                    return;
                }
                // The member's password is checked only after the operator confirms. A failed
                // check returns silently here, leaving the dialog open and no record written.
                if (!PasswordCheckDialog.checkMemberPassword(memberInfo)) {
                    return;
                }

                // The account record carries only the refunded balance as its pay amount; the
                // deposit refund travels as a separate argument to memberReturnCard. The numeric
                // type and category codes are set as they stand.
                MemberAccountRecordEntity accountRecord = new MemberAccountRecordEntity();
                accountRecord.setMemberId(memberInfo.getMemberId());
                accountRecord.setPayAmount(returnAmount);
                accountRecord.setRemarks(txtRemarks.getText());
                accountRecord.setWaterType(1);
                accountRecord.setPayType(1);
                accountRecord.setWaterCategory(11);
                // The before amount is the balance held in memberInfo, i.e. the value passed to
                // loadDialog, not one re-read at confirm time.
                accountRecord.setBeforeAmount(memberInfo.getBalanceAmount());
                // The returned BaseDto decides the branch; nothing is written locally or refreshed
                // unless it reports success.
                BaseDto result = MemberSynchronized.memberReturnCard(accountRecord, returnCashPledge);
                if (result.isSuccess()) {
                    // The record is replaced with the one carried in the result because its
                    // recordId is needed as the payment record's sourceId below.
                    accountRecord = result.getObject(MemberAccountRecordEntity.class);
                    // The payment record's amount covers both refunds together, e.g. a balance
                    // refund of 100 plus a deposit refund of 20 gives 120. Its party is the
                    // member, and its source is the account record just returned.
                    PaymentRecord paymentRecord = Common.createPaymentRecord();
                    paymentRecord.setPartyId(memberInfo.getMemberId().longValue());
                    paymentRecord.setRecordType(1);
                    paymentRecord.setSourceId(accountRecord.getRecordId().longValue());
                    paymentRecord.setSourceType(3);
                    paymentRecord.setPaymentMethod(0);
                    paymentRecord.setPaymentAmount(returnAmount.add(returnCashPledge));
                    // The payment record is written to the local SQLite store only after the sync
                    // call succeeds, so a failed return leaves no local payment.
                    GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
                    // The member list is reloaded before the dialog closes so it shows the
                    // member's state after the card return.
                    MemberPanel.getInstance().load();
                    dispose();
                } else {
                    // On failure the message from the result is shown and the dialog stays open
                    // with the entered values, so the operator can correct them and confirm again.
                    MessageDialog.show(result.getMsgString());
                }
            });

            // Horizontally: a 20-pixel margin on each side, a caption column at least 70 wide,
            // then the values. Value labels are 110 wide, the amount fields 220 and the remarks
            // field 300.
            GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
            contentPanel.setLayout(contentPanelLayout);
            contentPanelLayout.setHorizontalGroup(
                    contentPanelLayout.createParallelGroup()
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addGap(20, 20, 20)
                                    .addGroup(contentPanelLayout.createParallelGroup()
                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                            .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(jLabel6, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(jLabel5, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(lblReturnCashPledge, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(jLabel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(lblCashPledge, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(lblRechargeBalance, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                                                            .addComponent(lblGiveBalance, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE))
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addGroup(contentPanelLayout.createParallelGroup()
                                                            .addComponent(lblMemberName, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(lblCardNo, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(lblIntegral, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(lblAmount, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(lblCashPledgeAmount, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(lblRechargeAmount, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(lblGiveAmount, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(txtReturnAmount, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(txtReturnCashPledge, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(txtRemarks, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))))
                                    .addGap(20, 20, 20))
            );
            // Vertically, each caption sits on the baseline of its value. The rows are 18 pixels
            // apart, with info rows 25 tall and the three input rows 30 tall. The remarks row uses
            // default alignment rather than baseline.
            contentPanelLayout.setVerticalGroup(
                    contentPanelLayout.createParallelGroup()
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addGap(20, 20, 20)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblMemberName, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblCardNo, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblIntegral, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblAmount, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(lblCashPledge, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblCashPledgeAmount, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(lblRechargeBalance, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblRechargeAmount, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(lblGiveBalance, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblGiveAmount, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtReturnAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(lblReturnCashPledge, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtReturnCashPledge, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup()
                                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtRemarks, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                    )
            );
        }

        // The panel is returned with the confirm listener already bound to btnConfirm, so the
        // button works as soon as the panel is shown.
        return contentPanel;
    }

    /**
     * Entry point for opening the dialog. It refuses without opening anything when the logged-in
     * user's return-card permission equals Utils.ZERO, and in that case memberInfo is left
     * unchanged.
     */
    public static void loadDialog(MemberInfoDto memberInfo) {
        if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateReturn())) {
            MessageDialog.show("没有会员退卡权限");
            return;
        }
        // The member must be stored before the constructor runs because contentPanel reads the
        // static field. A null member throws NullPointerException here with the given message,
        // before any dialog is built.
        MemberReturnCardDialog.memberInfo = Objects.requireNonNull(memberInfo, "memberInfo is null");
        // The new instance is not kept.
        new MemberReturnCardDialog();
    }
}
