/*
 * Runs a member consumption: it takes an amount from the cashier, charges it through a
 * payment-method panel and posts the consumption for the selected member to the server. The static
 * loadDialog entry points check the user's consume permission, store the member in the static
 * memberInfo and construct the dialog; the constructor refreshes memberSetting and clears
 * salesman. contentPanel builds the form and the confirm handler, and valueChange keeps the
 * integral label in step with the amount and the chosen payment method. On confirm, the handler
 * validates the amount and salesman, collects the payment, checks password and balance for
 * member-balance pay, builds the account record, posts it while online, then stores the payment
 * record locally and prints a receipt.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberOperationService;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.MoneyDocumentFilter;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.MemberPanel;
import com.hd.supermarket.view.panel.MemberPaymentMethodPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;

/**
 * Dialog whose member, member settings and preloaded salesman live in static fields, so only the
 * member most recently passed to loadDialog is visible to any open instance.
 */
public class MemberConsumeDialog extends JBaseDialog {

    /**
     * Reloads the member settings on every opening, so changed settings apply to the next
     * consumption without a restart.
     */
    public MemberConsumeDialog() {
        super("会员消费");
        memberSetting = MemberSynchronized.getMemberSetting();
        // Clears the salesman left over from an earlier dialog, because the field is static and
        // would otherwise carry into this member's sale.
        salesman=null;
        initComponents();
    }

    /**
     * Member settings read by valueChange (integral rules) and the confirm handler
     * (verification-code flag and deduct rules).
     */
    static MemberSettingEntity memberSetting;
    /**
     * Member being charged, assigned by loadDialog before construction; the form labels and the
     * confirm handler read its fields directly.
     */
    static MemberInfoDto memberInfo;
    /**
     * Salesman preloaded from the member's employee id, or the logged-in user as a fallback;
     * showSelectSalesman uses it as the preselected entry.
     */
    static User salesman;

    /**
     * Opens the salesman picker with the stored salesman preselected, falling back to the
     * logged-in user when none was preloaded.
     */
    private void showSelectSalesman() {
        User preselected = salesman == null ? Session.currentSession().getUser() : salesman;
        SelectMemberEmployeeDialog.loadDialog(preselected, s -> {
            // A null choice leaves both the shown text and the stored id as they were, so an
            // earlier salesman stays selected.
            if (s != null) {
                txtSalesmanName.setText(s.getCode() + "/" + s.getNickname());
                // The selected salesman's id is kept in lblSalesmanName's name property. An empty
                // name means no salesman, and confirm parses it back to an Integer.
                lblSalesmanName.setName(s.getId().toString());
            }
            return true;
        });
    }

    @Override
    protected Component contentPanel() {
        Font font = FontConfig.basicFont;

        // Created before the amount field is wired at the listener registration below, which needs
        // a non-null listener.
        textChangeListener = new TextChangeDocumentListener();
        JPanel contentPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        lblMemberName = new JLabel();
        lblMemberCard = new JLabel();
        JLabel jLabel3 = new JLabel();
        lblMemberLevel = new JLabel();
        JSeparator jSeparator1 = new JSeparator();
        JLabel lblIntegral = new JLabel();
        JLabel jLabel4 = new JLabel();
        JLabel jLabel5 = new JLabel();
        JLabel jLabel6 = new JLabel();
        lblBalanceIntegral = new JLabel();
        lblBalanceAmount = new JLabel();
        txtRechargeAmount = new JTextField();
        txtRechargeAmount.setFont(font);
        JLabel jLabel7 = new JLabel();
        JSeparator jSeparator2 = new JSeparator();
        jLabel10 = new JLabel();
        JLabel jLabel11 = new JLabel();
        lblGiveIntegral = new JLabel();
        txtRemark = new JTextField();

        //======== contentPanel ========
        {
            contentPanel.setBackground(new Color(245, 245, 245));
            contentPanel.setFont(font);
            contentPanel.setPreferredSize(new Dimension(575, 540));

            //---- jLabel1 ----
            jLabel1.setFont(font);
            jLabel1.setText("会员名称：");

            //---- jLabel2 ----
            jLabel2.setFont(font);
            jLabel2.setText("会员卡号：");

            // Each edit of the amount recomputes the integral label through valueChange, the money
            // filter limits the text to amount input, and the last call makes the field select all
            // of its text.
            txtRechargeAmount.getDocument().addDocumentListener(textChangeListener);
            MoneyDocumentFilter.setDocumentFilter(txtRechargeAmount);
            JNumberSmallDialog.bindListenerForSelectAll(txtRechargeAmount, true);

            //---- lblMemberName ----
            lblMemberName.setFont(font);
            // memberInfo must already be set here; its fields are read without a null check.
            lblMemberName.setText(memberInfo.getMemberName());
            lblMemberName.setPreferredSize(new Dimension(110, 25));

            //---- lblMemberCard ----
            lblMemberCard.setFont(font);
            lblMemberCard.setText(memberInfo.getCardNo());
            lblMemberCard.setPreferredSize(new Dimension(110, 25));

            //---- jLabel3 ----
            jLabel3.setFont(font);
            jLabel3.setText("会员类型：");
            jLabel3.setPreferredSize(new Dimension(85, 25));

            //---- lblMemberLevel ----
            lblMemberLevel.setFont(font);
            lblMemberLevel.setText(memberInfo.getCategoryName());
            lblMemberLevel.setPreferredSize(new Dimension(110, 25));

            //---- jLabel4 ----
            jLabel4.setFont(font);
            jLabel4.setText("当前余额：");
            jLabel4.setPreferredSize(new Dimension(85, 25));

            //---- lblIntegral ----
            lblIntegral.setFont(font);
            lblIntegral.setText("当前积分：");
            lblIntegral.setPreferredSize(new Dimension(85, 25));

            //---- jLabel5 ----
            jLabel5.setFont(font);
            jLabel5.setText("消费金额：");
            jLabel5.setPreferredSize(new Dimension(85, 25));

            //---- jLabel6 ----
            jLabel6.setFont(font);
            jLabel6.setText("支付方式：");
            jLabel6.setPreferredSize(new Dimension(85, 25));

            //---- lblBalanceAmount ----
            lblBalanceAmount.setFont(font);
            lblBalanceAmount.setFont(new Font("宋体", Font.BOLD, 14));
            lblBalanceAmount.setForeground(new Color(255, 0, 0));
            // Balance and integral are shown as they were when the dialog opened; they are not
            // refreshed after the consumption because the dialog is disposed on success.
            lblBalanceAmount.setText(Utils.toString(memberInfo.getBalanceAmount()));
            lblBalanceAmount.setPreferredSize(new Dimension(110, 25));

            //---- lblBalanceIntegral ----
            lblBalanceIntegral.setFont(font);
            lblBalanceIntegral.setFont(new Font("宋体", Font.BOLD, 14));
            lblBalanceIntegral.setForeground(new Color(255, 0, 0));
            lblBalanceIntegral.setText(Utils.toString(memberInfo.getSurplusIntegral()));
            lblBalanceIntegral.setPreferredSize(new Dimension(110, 25));

            //---- jLabel7 ----
            jLabel7.setFont(font);
            jLabel7.setText("元");

            //---- payPanel ----
            {
                // Each JLabel inside the payment panel gets a press listener that recomputes the
                // integral, since the chosen method decides between given and deducted points.
                payPanel = MemberPaymentMethodPanel.load(Boolean.TRUE);
                payPanel.setForeground(new Color(204, 255, 204));
                for (Component component : payPanel.getComponents()) {
                    if (component instanceof JLabel) {
                        component.addMouseListener(new MouseAdapter() {
                            @Override
                            public void mousePressed(MouseEvent e) {
                                valueChange();
                            }
                        });
                    }
                }
            }

            //---- jLabel10 ----
            jLabel10.setFont(font);
            jLabel10.setText("赠送积分：");
            jLabel10.setPreferredSize(new Dimension(85, 25));

            //---- jLabel11 ----
            jLabel11.setFont(font);
            jLabel11.setText("消费备注：");
            jLabel11.setPreferredSize(new Dimension(85, 25));

            //---- lblGiveIntegral ----
            lblGiveIntegral.setFont(font);
            lblGiveIntegral.setForeground(new Color(255, 0, 0));
            // Starts at "0" so Integer.parseInt in the confirm handler always has a number to read
            // before any amount is typed.
            lblGiveIntegral.setText("0");
            lblGiveIntegral.setPreferredSize(new Dimension(110, 25));

            // Besides its caption, this label's name property holds the chosen salesman's id as
            // text; confirm reads and parses it, and an empty name means no salesman.
            lblSalesmanName = new JLabel();
            lblSalesmanName.setFont(font);
            lblSalesmanName.setText("　业务员：");
            lblSalesmanName.setPreferredSize(new Dimension(85, 25));


            // Trash icon that clears both the shown salesman and the stored id, so confirm then
            // sees no salesman.
            JLabel lblSalesmanDel = new JLabel("");
            lblSalesmanDel.setIcon(Utils.getImageIcon("/images/".concat("deleted_garbage_black.png")));
            lblSalesmanDel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    txtSalesmanName.setText("");
                    lblSalesmanName.setName("");
                }
            });


            // Not focusable, so Enter-driven focus traversal skips it; the salesman can only be
            // picked by clicking, which opens the picker.
            txtSalesmanName = new JTextField();
            txtSalesmanName.setFocusable(false);
            txtSalesmanName.setBackground(Color.white);
            txtSalesmanName.setForeground(Color.BLACK);
            txtSalesmanName.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    showSelectSalesman();
                }
            });

            // A salesman is preloaded only when the member carries a positive employee id. If that
            // employee can't be resolved and the salesperson setting is 1, the logged-in user is
            // used; if neither gives a user, the field stays empty.
            if (memberInfo != null && Utils.greaterZero(memberInfo.getEmployeeId())) {
                salesman = Common.initMemberSalesman(memberInfo.getEmployeeId());
                if (salesman == null && ConfigProperties.getSalesperson() == 1) {
                    salesman = Session.currentSession().getUser();
                }
                if (salesman != null) {
                    lblSalesmanName.setName(salesman.getId().toString());
                    txtSalesmanName.setText(salesman.getCode() + "/" + salesman.getNickname());
                }
            }

            // Confirm handler: each early return leaves the dialog open with the entered values so
            // the cashier can correct them and press again.
            btnConfirm.addActionListener(e -> {


                MemberAccountRecordEntity record = new MemberAccountRecordEntity();
                record.setMemberId(memberInfo.getMemberId());
                BigDecimal rechargeAmount = Utils.parseBigDecimal(txtRechargeAmount.getText());
                // An amount equal to zero is rejected before any payment is attempted.
                if (rechargeAmount.compareTo(BigDecimal.ZERO) == 0) {
                    MessageDialog.show("请填写正确的消费金额！");
                    return;
                }
                // Amounts above Utils.MAX_AMOUNT or below Utils.LOW_AMOUNT are rejected; amounts
                // equal to either bound pass.
                if (rechargeAmount.compareTo(Utils.MAX_AMOUNT) == 1 || rechargeAmount.compareTo(Utils.LOW_AMOUNT) == -1) {
                    MessageDialog.show("消费金额过大或过小");
                    return;
                }


                // With salesperson setting 2 a salesman is required, so the picker is opened once;
                // the repeated check below rejects the sale if the id is still empty after it.
                if (ConfigProperties.getSalesperson() == 2 && Utils.isEmpty(lblSalesmanName.getName())) {
                    showSelectSalesman();
                }
                if (ConfigProperties.getSalesperson() == 2 && Utils.isEmpty(lblSalesmanName.getName())) {
                    MessageDialog.show(MessageConstant.TEXT_SALESMAN_NULL);
                    return;
                }

                // The payment panel collects the money for the entered amount; a no-action result
                // returns quietly and an error result shows its message, both before anything is
                // posted.
                BaseDto payResult = payPanel.callPayment(rechargeAmount, memberInfo);
                if (Common.isNoAction(payResult)) {
                    return;
                }
                if (payResult.isError()) {
                    MessageDialog.show(payResult.getMsgString());
                    return;
                }
                // The payment record returned by the panel is tagged with the source type, the
                // member as party and the record type before it is stored later.
                PaymentRecord paymentRecord = payResult.getObject(PaymentRecord.class);
                paymentRecord.setSourceType(6);
                paymentRecord.setPartyId(memberInfo.getMemberId().longValue());
                paymentRecord.setRecordType(0);
                
                //会员余额支付且未开启验证码时需校验会员密码
                if (!Utils.ONE.equals(memberSetting.getIsSendVerificationCode()) && Integer.valueOf(12).equals(paymentRecord.getPaymentMethod())) {
                    if (PasswordCheckDialog.checkMemberPassword(memberInfo) == false) {
                        return;
                    }
                }
                // Method 12 may not exceed the member's balance: with balance 50.00, an amount of
                // 60.00 is rejected while exactly 50.00 passes. The member service is then given
                // the amount, member, settings and account record, and a false answer aborts with
                // the settings message.
                if(paymentRecord.getPaymentMethod().intValue()==12){
                    if(rechargeAmount.compareTo(memberInfo.getBalanceAmount())==1){
                        MessageDialog.show(MessageConstant.MSG_MEMBER_BALANCE_SHORT);
                        return;
                    }
                    Boolean consumeDeductType = GetSqlite.getInstance().getMemberService().scaleMemberConsumeDeductType(rechargeAmount, memberInfo, memberSetting, record);
                    if(!consumeDeductType) {
                        MessageDialog.show(MessageConstant.MSG_MEMBER_SETTING_AMOUNT);
                        return;
                    }
                }
                
                // The account record's pay type is the payment method plus one, so method 12 is
                // stored as 13.
                record.setPayType(paymentRecord.getPaymentMethod() + 1);
                record.setAmount(rechargeAmount);
                record.setPayAmount(record.getAmount());
                record.setRemarks(txtRemark.getText());
                record.setLastOperateId(Session.currentSession().getUserId().intValue());
                record.setWaterType(1);
                // The before-amount is set to the consumption amount itself, and the water type
                // and category are fixed for member consumption.
                record.setBeforeAmount(record.getAmount());
                record.setWaterCategory(14);
                // The salesman id is parsed from the label's name; an empty name leaves the record
                // without a salesman.
                if (Utils.isNotEmpty(lblSalesmanName.getName())) {
                    record.setSalesmanId(Integer.valueOf(lblSalesmanName.getName()));
                }
                //未关闭联网并且在线
                if (!ConfigProperties.getConnectClose() && NetworkState.isOnline()) {
                    // The label always holds a whole number, because valueChange writes either
                    // "0", an int or a scale-0 plain string, so parseInt succeeds.
                    Integer giveIntegral = Integer.parseInt(lblGiveIntegral.getText());
                    Integer paymentMethod = paymentRecord.getPaymentMethod();

                    //同步会员消费
                    BaseDto result = new BaseDto();
                    BigDecimal balanceAmount = BigDecimal.ZERO;
                    // Method 12 goes through memberConsumption; every other method uses
                    // memberConsumptionModel, with method 16 also posting an integral deduction.
                    if (Integer.valueOf(12).equals(paymentMethod)) {
                        result = MemberSynchronized.memberConsumption(record);
                        balanceAmount = memberInfo.getBalanceAmount().subtract(record.getAmount());
                    } else {
                        //积分抵现预先新增积分减少记录
                        if (Integer.valueOf(16).equals(paymentMethod)) {
                            MemberIntegralRecordEntity integralRecord = new MemberIntegralRecordEntity();
                            integralRecord.setMemberId(memberInfo.getMemberId());
                            integralRecord.setLastOperateId(1);
                            // Points deducted are the method's exchange rate times the amount,
                            // rounded up to a whole point: rate 10 and amount 2.35 give 23.5,
                            // stored as 24.
                            integralRecord.setIntegral(paymentRecord.getMethodExchange().multiply(record.getAmount()).setScale(0, BigDecimal.ROUND_UP).intValue());
                            integralRecord.setRecordType(1);
                            integralRecord.setRecordCategory(13);
                            // The integral record's remark is built from the user's original
                            // remark. The next line then overwrites record's remark, so these two lines
                            // must stay in this order.
                            integralRecord.setRemarks(String.format("会员消费%s%s", record.getAmount().stripTrailingZeros().toPlainString(), Utils.isNotEmpty(record.getRemarks()) ? "," + record.getRemarks() : ""));
                            record.setRemarks(String.format("抵现%s积分%s", integralRecord.getIntegral().toString(), Utils.isNotEmpty(record.getRemarks()) ? "," + record.getRemarks() : ""));
                            // The consumption's outcome reaches the success check and the getObject
                            // call below. The integral adjustment is posted only after a successful
                            // consumption, and its failure replaces result.
                            result = MemberSynchronized.memberConsumptionModel(record);
                            if (result.isSuccess()) {
                                BaseDto integralResult = MemberSynchronized.memberIntegralAdjustment(integralRecord);
                                if (!integralResult.isSuccess()) {
                                    result = integralResult;
                                }
                            }
                            // For method 16 the reported and printed integral becomes the points
                            // deducted, replacing the value read from the label.
                            giveIntegral = integralRecord.getIntegral();
                            balanceAmount = memberInfo.getBalanceAmount();
                        } else {
                            result = MemberSynchronized.memberConsumptionModel(record);
                            balanceAmount = memberInfo.getBalanceAmount();
                        }
                    }
                    // The full server result is written to standard output as JSON.
                    System.out.println(JSON.toJSONString(result));
                    if (result.isSuccess()) {
                        // On success the operation is logged first. The returned account record's
                        // id then becomes the payment record's source id, which must be set before
                        // the payment record is inserted below. The dialog is disposed and the
                        // member list reloaded before the success message, and the receipt is
                        // printed last.
                        MemberOperationService.saveOperation(MemberOperationService.TYPE_CONSUME, memberInfo, record.getAmount(), giveIntegral, null, 1);
                        MemberAccountRecordEntity accountRecord = result.getObject(MemberAccountRecordEntity.class);
                        paymentRecord.setSourceId(accountRecord.getRecordId());
                        dispose();
                        MemberPanel.getInstance().load();//刷新
                        MessageDialog.show("消费成功！");
                        //插入支付记录
                        GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);


                        //打印
                        Print.memberConsume(memberInfo, record.getAmount(), giveIntegral, PaymenRecordDto.getPaymentMethodName(paymentMethod), paymentMethod, txtRemark.getText());
                    } else {
                        // On failure after a scan payment the customer has already paid, so the
                        // payment record is still stored locally with a remark holding the member
                        // and the server message, and the same remark is shown to the cashier.
                        if (Boolean.TRUE.equals(paymentRecord.getScanPay())) {
                            String remark = String.format("【会员充值】会员名称:%s,会员卡号:%s, [顾客支付成功!, 服务出现异常]异常信息如下:%s", memberInfo.getMemberName(), memberInfo.getCardNo(), result.getMsgString());
                            paymentRecord.setRemarks(remark);
                            //插入支付记录
                            GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
                            ConfirmDialog.cancelPrompt(remark);
                        } else {
                            // For other failures only the server message is shown, and no payment
                            // record is stored.
                            ConfirmDialog.cancelPrompt("消费失败！" + result.getMsgString());
                        }
                    }
                } else {
                    // When the connection is closed by configuration or the network is offline,
                    // nothing is posted and no payment record is stored.
                    MessageDialog.show(MessageConstant.MSG_NETWORK_DISCONNECTED);
                   
                }
            });


            // GroupLayout arranges the form in rows: member name, card and type, a separator,
            // balance and integral, amount, integral, salesman, remark, a separator, and the
            // payment panel.
            GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
            contentPanel.setLayout(contentPanelLayout);
            // The horizontal group indents the form by 20 on the left, gives the remark, salesman,
            // amount and payment panel fixed widths, and lets the right gap grow.
            contentPanelLayout.setHorizontalGroup(
                    contentPanelLayout.createParallelGroup()
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addGap(20, 20, 20)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jSeparator2)
                                            .addComponent(jSeparator1)
                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                    .addGroup(contentPanelLayout.createParallelGroup()
                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                    .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 331, GroupLayout.PREFERRED_SIZE))
                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                    .addComponent(lblSalesmanName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(txtSalesmanName, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(lblSalesmanDel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED))
                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                    .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(lblGiveIntegral, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(lblMemberCard, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(lblMemberLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(lblMemberName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(lblBalanceAmount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(lblIntegral, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(lblBalanceIntegral, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addComponent(txtRechargeAmount, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(jLabel7))
                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                    .addGroup(contentPanelLayout.createParallelGroup()
                                                                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                    .addGroup(contentPanelLayout.createParallelGroup()
                                                                            .addComponent(payPanel, GroupLayout.PREFERRED_SIZE, 392, 392)
                                                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)))))
                                                    .addGap(11, 11, 11)))
                                    .addContainerGap(20, Short.MAX_VALUE))
            );
            // The vertical group stacks the rows with 18-pixel gaps in the same order as the
            // horizontal groups; the payment panel is given a fixed height of 165.
            contentPanelLayout.setVerticalGroup(
                    contentPanelLayout.createParallelGroup()
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addContainerGap(20, 20)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblMemberName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblMemberCard, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblMemberLevel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblBalanceAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblBalanceIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                    .addComponent(txtRechargeAmount, GroupLayout.Alignment.LEADING)
                                                    .addComponent(jLabel5, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(lblGiveIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(lblSalesmanName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                                    .addComponent(txtSalesmanName, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(lblSalesmanDel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18)
                                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(payPanel, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED))
            );
        }
        return contentPanel;
    }

    /**
     * Keyboard bindings: F1 confirms, Escape cancels, and Enter on the root pane moves focus from
     * the last focused component to the next one.
     */
    @Override
    protected void bindListener() {
        super.bindListener();
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_F1, "F1:" + btnConfirm.getText(), 0, false);
        HotKeyConfig.bindHotKey(btnCancel, KeyEvent.VK_ESCAPE, 0);
        HotKeyConfig.bindHotKey(this.getRootPane(), (e) -> getMostRecentFocusOwner().transferFocus(), KeyEvent.VK_ENTER, 0);
        // The shared focus listener is attached only to the two editable fields, amount and
        // remark.
        txtRechargeAmount.addFocusListener(focusListener);
        txtRemark.addFocusListener(focusListener);
    }

    private JLabel lblMemberName;
    private JLabel lblMemberCard;
    private JLabel lblMemberLevel;
    private JLabel lblBalanceAmount;
    private JLabel lblBalanceIntegral;
    private JTextField txtRechargeAmount;
    /**
     * Kept as a field because valueChange swaps its caption between the given and deducted
     * integral wording.
     */
    private JLabel jLabel10;
    private JLabel lblGiveIntegral;
    /**
     * Its name property doubles as storage for the selected salesman's id.
     */
    private JLabel lblSalesmanName;
    private JTextField txtSalesmanName;
    private JTextField txtRemark;
    private MemberPaymentMethodPanel payPanel;

    /**
     * A consume-permission flag equal to ZERO blocks the dialog with a message; otherwise the
     * member is stored in the static field before construction so the form can read it.
     */
    public static void loadDialog(MemberInfoDto memberInfo) {
        boolean permission = Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateConsume());
        if (permission) {
            MessageDialog.show("没有会员消费权限");
            return;
        }
        MemberConsumeDialog.memberInfo = memberInfo;
        new MemberConsumeDialog();
    }

    /**
     * Same permission check as the other overload, done before fetching so no server lookup
     * happens for a user without permission; the fetched member is then handed to that overload,
     * which checks again.
     */
    public static void loadDialog(Integer memberId) {
        boolean permission = Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateConsume());
        if (permission) {
            MessageDialog.show("没有会员消费权限");
            return;
        }
        MemberInfoDto MemberInfo = MemberSynchronized.findMemberById(memberId);
        loadDialog(MemberInfo);
    }

    /**
     * Listener attached to the amount field's document; created in contentPanel.
     */
    DocumentListener textChangeListener;

    /**
     * Forwards every change of the amount field's document to valueChange.
     */
    class TextChangeDocumentListener extends DocumentListener {
        @Override
        public void changeValue(DocumentEvent e) {
            valueChange();
        }
    }

    /**
     * Recomputes the integral label from the typed amount and the selected payment method; called
     * on every amount edit and on every press on a payment-method label.
     */
    private void valueChange() {
        BigDecimal rechargeAmount = Utils.parseBigDecimal(txtRechargeAmount.getText());
        // Points are given only when the amount is positive, consumption integral is enabled in
        // the settings, the member's accumulate flag isn't ONE, and the payment isn't
        // member-balance pay unless balance payments count. The amount is divided by the
        // consumption proportion to scale 0 with rounding mode 1, which rounds down: 57.80 with
        // proportion 10 gives 5.78, shown as 5.
        String giveIntegeralTest = rechargeAmount.compareTo(BigDecimal.ZERO) > 0 && !Utils.ZERO.equals(memberSetting.getIsConsumptionIntegral()) && !Utils.ONE.equals(memberInfo.getIsAccumulate()) && (!payPanel.isMemberPay() || !Utils.ZERO.equals(memberSetting.getIsContainBalance())) ? String.valueOf(rechargeAmount.divide(BigDecimal.valueOf(memberSetting.getComsumptionProportion().intValue()), 0, 1).intValue()) : "0";

        // For integral payment the label shows the points to deduct, which is the amount times the
        // point credit rounded up, so 2.35 at credit 10 gives 24. toPlainString writes 100 rather
        // than 1E+2, which keeps the text readable by parseInt.
        if (payPanel.isMemberIntegralPay()) {
            jLabel10.setText("抵现积分：");
            lblGiveIntegral.setText(rechargeAmount.multiply(memberSetting.getPointCredit()).setScale(0, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString());
        } else {
            jLabel10.setText("赠送积分：");
            lblGiveIntegral.setText(giveIntegeralTest);
        }
    }

    /**
     * One focus listener instance shared by the amount and remark fields; it is attached in
     * bindListener.
     */
    private FocusListener focusListener = new JTextFiledFocusListener();
}
