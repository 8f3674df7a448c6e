/*
 * Shows a dialog that changes one member's points balance in one of three ways: add points, take
 * points away, or convert points into stored value. The constructor loads the member and the
 * member settings into static fields. The confirm handler built in contentPanel reads those fields
 * together with the form inputs. It checks the input, asks for an SMS check on deductions when the
 * settings require one, and then calls MemberSynchronized. After a successful add or deduct, it
 * prints a slip, refreshes the member list, updates the sales panel if that panel shows the same
 * member, and closes the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.MemberPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * 会员积分调整Dialog
 *
 */
public class MemberIntegralEditDialog extends JBaseDialog {
    /**
     * These fields are static, so each new dialog replaces the values for the whole class. The
     * confirm handler reads them when it is clicked, not when it was built.
     */
    static Integer memberId;// 会员Id
    static Integer integral; // 积分
    /**
     * This holds the result of the SMS check for the current confirm click. The handler sets it to
     * false before each deduction.
     */
    static Boolean verified;
    static MemberInfoDto memberInfo;
    static MemberSettingEntity memberSetting;

    /**
     * Creates new form MemberIntegralEditDialog
     */
    public MemberIntegralEditDialog(Integer memberId, Integer integral) {
        super("积分调整");

        // The check runs before any lookup, so a missing member id stops construction before
        // anything is fetched or built.
        if (memberId == null) {
            throw new NullPointerException("memberId is null");
        }

        MemberIntegralEditDialog.memberId = memberId;
        // A null balance counts as zero. Because of this, the deduction check later compares
        // against 0 and never unboxes null.
        MemberIntegralEditDialog.integral = (integral == null) ? 0 : integral;
        // Both lookups finish before initComponents runs, so the confirm handler and the balance
        // label can read the member data as soon as the form exists.
        memberInfo = MemberSynchronized.findMemberById(memberId);
        memberSetting = MemberSynchronized.getMemberSetting();
        initComponents();
    }

    @Override
    public JPanel contentPanel() {
        JPanel contentPanel = new JPanel();
        ButtonGroup buttonGroup = new javax.swing.ButtonGroup();

        JLabel jLabel1 = new javax.swing.JLabel();
        JLabel jLabel2 = new javax.swing.JLabel();
        JLabel jLabel3 = new javax.swing.JLabel();
        // This label is a local variable, but the radio button listeners capture it so they can
        // show or hide the stored-value row.
        JLabel lblAmountValue = new JLabel();
        JLabel jLabel4 = new JLabel();

        // The radio buttons and text fields are stored in instance fields because the confirm
        // handler and bindListener use them after this method returns.
        rdioGive = new com.hd.supermarket.swing.JRadioButton();
        rdioReduce = new com.hd.supermarket.swing.JRadioButton();
        rdioTurn = new com.hd.supermarket.swing.JRadioButton();

        txtIntegralValue = new JTextField();
        txtAmountValue = new JTextField();
        txtRemarks = new JTextField();

        lblIntegral = new JLabel();

        jLabel1.setFont(FontConfig.basicFont); // NOI18N
        jLabel1.setText("当前积分:");

        jLabel2.setFont(FontConfig.basicFont); // NOI18N
        jLabel2.setText("调整积分:");

        // All three options belong to one ButtonGroup, so only one can be selected at a time. Add
        // is selected unless the permission check below changes that.
        buttonGroup.add(rdioGive);
        rdioGive.setSelected(true);
        rdioGive.setText("赠 送");
        rdioGive.setOpaque(false);
        rdioGive.setFocusable(false);
        rdioGive.addActionListener((evt) -> {
            lblAmountValue.setVisible(false);
            txtAmountValue.setVisible(false);
        });

        buttonGroup.add(rdioReduce);
        rdioReduce.setText("扣 除");
        rdioReduce.setOpaque(false);
        rdioReduce.setFocusable(false);
        rdioReduce.addActionListener((evt) -> {
            lblAmountValue.setVisible(false);
            txtAmountValue.setVisible(false);
        });

        buttonGroup.add(rdioTurn);
        rdioTurn.setText("转储值");
        rdioTurn.setOpaque(false);
        rdioTurn.setFocusable(false);
        // Only the convert option shows the stored-value amount row. The other two options hide
        // it, so switching back leaves the amount field out of view.
        rdioTurn.addActionListener((evt) -> {
            lblAmountValue.setVisible(true);
            txtAmountValue.setVisible(true);
        });

        // Without permission to add points, the add option is disabled and deduct becomes the
        // default. A disabled button fires no action, so this mouse listener is the only feedback
        // the user gets when clicking it.
        if (!Common.hasMemberGivePoints()) {
            rdioGive.setSelected(false);
            rdioGive.setEnabled(false);
            rdioReduce.setSelected(true);
            rdioGive.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    MessageDialog.show("没有会员赠送积分权限");
                }
            });
        }

        lblIntegral.setFont(FontConfig.basicFont); // NOI18N
        lblIntegral.setForeground(Color.RED);
        // This shows the balance the dialog was given, or 0 if it was given null. It is not the
        // balance in the freshly loaded memberInfo.
        lblIntegral.setText(Utils.toString(integral));

        lblAmountValue.setFont(FontConfig.basicFont); // NOI18N
        lblAmountValue.setText("储   值:");

        jLabel3.setFont(FontConfig.basicFont); // NOI18N
        jLabel3.setText("数    额:");

        jLabel4.setFont(FontConfig.basicFont); // NOI18N
        jLabel4.setText("备    注:");

        JNumberSmallDialog.bindListenerForSelectAll(txtIntegralValue, false);
        JNumberSmallDialog.bindListenerForSelectAll(txtAmountValue, false);

        // The amount row starts hidden to match the default selection, which is either add or
        // deduct.
        lblAmountValue.setVisible(false);
        txtAmountValue.setVisible(false);

        // Each check that fails shows a message and returns, leaving the dialog open so the user
        // can correct the input. The order is: points present, then amount present in convert
        // mode, then points parse as an integer.
        btnConfirm.addActionListener((evt) -> {
            boolean isTurn = false;

            if (rdioTurn.isSelected()) {
                isTurn = true;
            }
            if (Utils.isEmpty(txtIntegralValue.getText())) {
                MessageDialog.show("请填写积分数值！");
                return;
            }

            // The stored-value amount is required only in convert mode. In the other modes its
            // text is never checked.
            if (isTurn && Utils.isEmpty(txtAmountValue.getText())) {
                MessageDialog.show("请填写储值金额！");
                return;
            }

            // Only emptiness is checked before parsing. Text that is not a plain integer is
            // refused with a message.
            Integer integralVal;
            try {
                integralVal = Integer.valueOf(txtIntegralValue.getText());
            } catch (NumberFormatException e) {
                MessageDialog.show("请填写正确的积分数值！");
                return;
            }
            // The amount is parsed in every mode, but only the convert branch uses it.
            BigDecimal amountValue = Utils.parseBigDecimal(txtAmountValue.getText());

            if (isTurn) { // 转储值
                // toPlainString prints the amount without exponent notation. For example, 500
                // points and an amount of 5.00 appear in the prompt as 500 and 5.00. If the user
                // declines, nothing is sent and the dialog stays open.
                boolean show = ConfirmDialog.show(String.format("确定把%d积分转成%s储值金额吗？", integralVal, amountValue.toPlainString()));
                if (show) {
                    // On success the dialog closes before the message appears. On failure it shows
                    // the server's message and stays open.
                    BaseDto baseDto = MemberSynchronized.memberIntegralTurnAmount(memberId, integralVal, amountValue, txtRemarks.getText());
                    if (baseDto.isSuccess()) { // 后台返回操作成功
                        dispose();
                        MessageDialog.show("积分转储值成功");
                    } else {
                        MessageDialog.show(baseDto.getMsgString());
                        return;
                    }
                }
            } else { // 赠送/扣除积分
                // The record type and category both follow the add option. Add gives type 0 and
                // category 2. Otherwise the record gets type 1 and category 11. The last operator
                // id is always set to 1.
                MemberIntegralRecordEntity integralRecord = new MemberIntegralRecordEntity();
                integralRecord.setMemberId(memberId);
                integralRecord.setLastOperateId(1);
                integralRecord.setIntegral(integralVal);
                integralRecord.setRecordType(rdioGive.isSelected() ? 0 : 1); // 0：增加 ,1：抵扣
                integralRecord.setRecordCategory(rdioGive.isSelected() ? 2 : 11);
                integralRecord.setRemarks(txtRemarks.getText());

                if (rdioReduce.isSelected()) {
                    // Integer.compareTo returns -1 when the balance is smaller than the requested
                    // amount. With a balance of 100, a deduction of 150 is refused, and a
                    // deduction of 100 is allowed.
                    if (integral.compareTo(integralVal) == -1) {
                        MessageDialog.show("扣除积分不能大于当前剩余积分！");
                        return;
                    }
                }
                // verified is reset first so that a verification which never reports back counts as
                // failed. The check below sees only what the callback set before loadDialog
                // returned.
                verified = false;
                // An SMS check is needed only when deducting and the setting equals Utils.ONE.
                // Adding points never triggers it.
                Integer isSend = memberSetting.getIsSendVerificationCode();
                if (rdioReduce.isSelected() && Utils.ONE.equals(isSend)) {
                    // The callback stores the pass or fail result in the static verified field.
                    // The check right after this call reads that field.
                    SendSmsVerifyDialog.loadDialog(passed -> {
                        verified = passed;
                    }, memberInfo);
                    if (!verified) {
                        return;
                    }
                }

                // The adjustment is sent only after every check has passed. Nothing has been
                // changed on the server before this point.
                BaseDto dto = MemberSynchronized.memberIntegralAdjustment(integralRecord);
                if (dto.isSuccess()) {
                    final String msg;
                    // The balance printed on the slip is worked out locally from the surplus
                    // loaded at construction. With a surplus of 300 and 50 points, an add prints
                    // 350 and a deduction prints 250.
                    if (Utils.ZERO.equals(integralRecord.getRecordType())) {
                        Print.memberIntegralReduce(memberInfo, "充值", integralVal,
                                (memberInfo.getSurplusIntegral()).intValue() + integralVal,
                                txtRemarks.getText());
                        msg = MessageConstant.MSG_MEMBER_INTEGRAL_GIVE_SUCCESS;
                    } else {
                        Print.memberIntegralReduce(memberInfo, "扣除", integralVal,
                                (memberInfo.getSurplusIntegral()).intValue() - integralVal,
                                txtRemarks.getText());
                        msg = MessageConstant.MSG_MEMBER_INTEGRAL_DEDUCT_SUCCESS;
                    }

                    // 刷新会员列表
                    MemberPanel.getInstance().load();
                    // 销售会员同步
                    if (SalesPanel.getInstance().getSalesMemberPanel().getMemberInfoDto() != null
                            && memberId.equals(SalesPanel.getInstance().getSalesMemberPanel().getMemberInfoDto().getMemberId())) {
                        // The member is fetched again only when the sales panel is showing this
                        // same member. The fresh data also replaces the static memberInfo.
                        memberInfo = MemberSynchronized.findMemberById(memberInfo.getMemberId()); // 重新获取会员信息
                        SalesPanel.getInstance().getSalesMemberPanel().addMemberInfo(memberInfo);// 同步会员信息
                    }
                    // The list and sales panel are refreshed before the dialog closes, and the
                    // success message appears after it closes.
                    dispose();
                    MessageDialog.show(msg);
                } else {
                    // If the server refuses, its message is shown and the dialog stays open, so
                    // the user can retry without filling in the form again.
                    MessageDialog.show(dto.getMsgString());
                }
            }
        });

        // Horizontally there are two columns after a 20-pixel left margin: labels with a preferred
        // width of 75, and the controls. The three radio buttons sit in one row, 18 pixels apart.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(lblIntegral, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                                                        .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                                                        .addComponent(lblAmountValue, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                                                        .addComponent(jLabel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(rdioGive)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(rdioReduce)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(rdioTurn))
                                                        .addComponent(txtAmountValue)
                                                        .addComponent(txtIntegralValue)
                                                        .addComponent(txtRemarks))))
                                .addContainerGap(16, Short.MAX_VALUE))
        );
        // Vertically the rows run in this order: current balance, option buttons, points, stored
        // value, and remarks. They are 18 pixels apart, with 40 pixels below the last row.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(rdioGive, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(rdioTurn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(rdioReduce, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtIntegralValue, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblAmountValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtAmountValue, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtRemarks, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(40, 40, 40)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        return contentPanel;
    }

    @Override
    protected void bindListener() {
        // F1 triggers confirm and Escape triggers cancel. Enter anywhere in the dialog moves focus
        // to the next component instead of confirming.
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_F1, "F1:" + btnConfirm.getText(), 0, false);
        HotKeyConfig.bindHotKey(btnCancel, KeyEvent.VK_ESCAPE, 0);
        HotKeyConfig.bindHotKey(this.getRootPane(), e -> getMostRecentFocusOwner().transferFocus(), KeyEvent.VK_ENTER, 0);

        // Only the points and remarks fields get the shared focus listener. The stored-value
        // amount field does not.
        txtIntegralValue.addFocusListener(focusListener);
        txtRemarks.addFocusListener(focusListener);
    }


    /**
     * 调整会员积分
     *
     * @param memberId 会员Id
     * @param integral 当前剩余积分
     */
    public static void loadDialog(Integer memberId, Integer integral) {
        // Without permission to adjust points, the dialog is never built, so no member lookup
        // happens. Otherwise this method only constructs the dialog and does not keep a reference
        // to it.
        if (!Common.hasMemberOperateIntegral()) {
            MessageDialog.show("没有会员积分调整权限");
            return;
        }

        new MemberIntegralEditDialog(memberId, integral);
    }

    /**
     * One listener instance is shared by both fields that bindListener registers it on.
     */
    private FocusListener focusListener = new JTextFiledFocusListener();
    private JRadioButton rdioGive;
    private JRadioButton rdioReduce;
    private JRadioButton rdioTurn;
    private JTextField txtIntegralValue;
    private JTextField txtAmountValue;
    private JTextField txtRemarks;
    private JLabel lblIntegral;
}
