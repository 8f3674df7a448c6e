/*
 * Dialog that sells a once card to a member: the user picks a card, its JSON project list is
 * shown, and on confirm the price is charged through the payment panel and one project record per
 * card project is sent to the server together with an account record of the purchase. loadDialog
 * checks the sell permission and then stores the member id and info in static fields that
 * contentPanel and sell read. selectOnceCard sets onceCard, which sell needs, and projects parses
 * the card content again each time it is called. The local payment record is written only when the
 * server answers ok, or after a scan payment also on failure, with the error kept in its remarks.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberOnceCardEntity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.PaymentMethodPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 次卡销售: 为会员选择一张次卡, 收款后把次卡的每个项目按设定次数开给会员
 */
public class MemberOnceCardSellDialog extends JBaseDialog {

    /**
     * The account record category "次卡购买" in MemberAccountRecordDto.WATER_CATEGORY_TEXT.
     */
    private static final int WATER_CATEGORY_ONCE_CARD = 15;

    /**
     * Set by loadDialog before the dialog is built, because contentPanel reads them.
     */
    private static Integer memberId;
    /**
     * Supplies the name and card number for the labels and for the failure message after a scan
     * payment.
     */
    private static MemberInfoDto memberInfo;

    /**
     * Null until a card is chosen; sell refuses to run while it is null.
     */
    private MemberOnceCardEntity onceCard;
    private JTextField txtOnceCardName;
    private JTextField txtAmount;
    private JLabel lblValidTime;
    private JTextArea txtContent;
    private JTextField txtRemark;
    private PaymentMethodPanel payPanel;

    public static void loadDialog(Integer memberId, MemberInfoDto memberInfo) {
        // Only a flag equal to ZERO denies the sale; any other value, null included, lets the
        // dialog open.
        if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateOncecardSell())) {
            MessageDialog.show("没有会员次卡销售权限");
            return;
        }
        MemberOnceCardSellDialog.memberId = memberId;
        MemberOnceCardSellDialog.memberInfo = memberInfo;
        new MemberOnceCardSellDialog();
    }

    private MemberOnceCardSellDialog() {
        super("次卡销售");
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel lblMemberName = new JLabel("会员名称：");
        // memberInfo is read without a null check, so loadDialog must be given a non-null value.
        JLabel lblMemberNameTxt = new JLabel(memberInfo.getMemberName());
        JLabel lblCardNo = new JLabel("会员卡号：");
        JLabel lblCardNoTxt = new JLabel(memberInfo.getCardNo());
        JLabel lblOnceCard = new JLabel("次卡名称：");
        txtOnceCardName = new JTextField();
        // The card name can only be set by choosing a card.
        txtOnceCardName.setEditable(false);
        JButton btnSelect = new JButton("选择");
        JLabel lblAmount = new JLabel("次卡金额：");
        txtAmount = new JTextField();
        // The amount stays read-only until a card that allows a changed price is chosen.
        txtAmount.setEditable(false);
        JNumberSmallDialog.bindListenerForSelectAll(txtAmount, true);
        JLabel lblValid = new JLabel("有效时间：");
        lblValidTime = new JLabel();
        JLabel lblContent = new JLabel("项目内容：");
        txtContent = new JTextArea();
        txtContent.setEditable(false);
        txtContent.setLineWrap(true);
        JScrollPane spContent = new JScrollPane(txtContent);
        JLabel lblRemark = new JLabel("备注：");
        txtRemark = new JTextField();
        JLabel lblPayType = new JLabel("支付方式：");
        payPanel = new PaymentMethodPanel();

        for (JLabel lbl : new JLabel[]{lblMemberName, lblMemberNameTxt, lblCardNo, lblCardNoTxt, lblOnceCard, lblAmount,
                lblValid, lblValidTime, lblContent, lblRemark, lblPayType}) {
            lbl.setFont(FontConfig.memberRegistrationPageFont);
        }
        lblMemberNameTxt.setForeground(Color.RED);
        lblValidTime.setForeground(ColorConfig.buttonSelectedColor);
        for (Component c : new Component[]{txtOnceCardName, txtAmount, txtContent, txtRemark}) {
            c.setFont(FontConfig.memberRegistrationPageMinFont);
        }
        btnSelect.setFont(FontConfig.basicFont);
        btnSelect.setBackground(ColorConfig.COMMON_ORANGE);
        btnSelect.setForeground(Color.WHITE);
        btnSelect.addActionListener(e -> selectOnceCard());
        // Registered here, so each confirm click runs sell against the fields built above.
        btnConfirm.addActionListener(e -> sell());

        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblMemberName, 90, 90, 90)
                                .addComponent(lblMemberNameTxt, 150, 150, Short.MAX_VALUE)
                                .addComponent(lblCardNo, 90, 90, 90)
                                .addComponent(lblCardNoTxt, 150, 150, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblOnceCard, 90, 90, 90)
                                .addComponent(txtOnceCardName, 250, 250, Short.MAX_VALUE)
                                .addGap(10)
                                .addComponent(btnSelect, 80, 80, 80))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblAmount, 90, 90, 90)
                                .addComponent(txtAmount, 150, 150, 150)
                                .addGap(10)
                                .addComponent(lblValid, 90, 90, 90)
                                .addComponent(lblValidTime, 80, 80, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblContent, 90, 90, 90)
                                .addComponent(spContent, 340, 340, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblRemark, 90, 90, 90)
                                .addComponent(txtRemark, 340, 340, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblPayType, 90, 90, 90)
                                .addComponent(payPanel, 392, 392, 392)))
                .addGap(20));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(15)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblMemberName, 30, 30, 30).addComponent(lblMemberNameTxt)
                        .addComponent(lblCardNo).addComponent(lblCardNoTxt))
                .addGap(15)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblOnceCard).addComponent(txtOnceCardName, 30, 30, 30).addComponent(btnSelect, 30, 30, 30))
                .addGap(15)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblAmount).addComponent(txtAmount, 30, 30, 30)
                        .addComponent(lblValid).addComponent(lblValidTime))
                .addGap(15)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblContent).addComponent(spContent, 90, 90, Short.MAX_VALUE))
                .addGap(15)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblRemark).addComponent(txtRemark, 30, 30, 30))
                .addGap(15)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblPayType).addComponent(payPanel, 115, 115, 115))
                .addGap(15));
        return contentPanel;
    }

    /**
     * Shows the chosen card: its price (editable only when the card allows a changed price), its
     * validity and one line per project from the card's JSON content.
     */
    private void selectOnceCard() {
        // Closing the picker without a choice returns null and keeps any card chosen earlier.
        MemberOnceCardEntity selected = MemberProjectListDialog.loadDialog();
        if (selected == null) {
            return;
        }
        onceCard = selected;
        txtOnceCardName.setText(onceCard.getOnceCardName());
        txtAmount.setText(Utils.toString(onceCard.getOnceCardAmount()));
        // Only a card whose isChangeMoney equals ONE lets the cashier edit the price; any other
        // value keeps the card's price fixed.
        txtAmount.setEditable(Utils.ONE.equals(onceCard.getIsChangeMoney()));
        // A validTime of 30 shows "30天"; zero, a negative value or null shows "永久".
        lblValidTime.setText(Utils.greaterZero(onceCard.getValidTime()) ? onceCard.getValidTime() + "天" : "永久");
        StringBuilder content = new StringBuilder();
        for (JSONObject project : projects()) {
            // Each project becomes one line of its name, two spaces, its count and "次", such as "A
            // 10次".
            content.append(project.getString("projectName")).append("  ").append(project.getString("projectTimes")).append("次\n");
        }
        txtContent.setText(content.toString());
    }

    private List<JSONObject> projects() {
        List<JSONObject> list = new ArrayList<>();
        // Null or empty content gives an empty list; each array element must be a JSON object, or
        // getJSONObject fails.
        if (Utils.isNotEmpty(onceCard.getOnceCardContent())) {
            JSONArray array = JSON.parseArray(onceCard.getOnceCardContent());
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    /**
     * Takes the payment, then sends one record per project of the card together with the account
     * record of the purchase. The payment is stored locally only after the server accepts the sale.
     */
    private void sell() {
        if (onceCard == null) {
            MessageDialog.show("请选择次卡");
            return;
        }
        // The amount is read from the text field, so it may differ from the card price when
        // editing is allowed; unparseable text gives null.
        BigDecimal amount = Utils.parseBigDecimal(txtAmount.getText());
        // The accepted range runs from zero to MAX_AMOUNT, both included, so a free card can be
        // sold.
        if (amount == null || amount.compareTo(BigDecimal.ZERO) < 0 || amount.compareTo(Utils.MAX_AMOUNT) > 0) {
            MessageDialog.show("次卡金额过大或过小");
            return;
        }
        List<JSONObject> projects = projects();
        // A card without projects is refused before any payment is taken.
        if (projects.isEmpty()) {
            MessageDialog.show("该次卡没有项目");
            return;
        }
        // Every project count is checked before payment, so no charge is taken for a card that
        // would then be rejected here.
        for (JSONObject project : projects) {
            if (!Utils.greaterZero(Utils.parseInteger(project.getString("projectTimes")))) {
                MessageDialog.show(String.format("项目【%s】的次数有误", project.getString("projectName")));
                return;
            }
        }

        PaymentRecord paymentRecord = null;
        int payType = 0;
        // A zero amount skips payment: no payment record is made and the account pay type stays 0.
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            BaseDto payResult = payPanel.callPayment(amount);
            // When the payment was cancelled without action, sell returns without any message.
            if (Common.isNoAction(payResult)) {
                return;
            }
            if (payResult.isError()) {
                MessageDialog.show(payResult.getMsgString());
                return;
            }
            paymentRecord = payResult.getObject(PaymentRecord.class);
            // The record is tied to the member so it can be matched to this sale.
            paymentRecord.setSourceType(1);
            paymentRecord.setPartyId(memberId.longValue());
            // As in the recharge, the account pay type is the payment method plus one.
            payType = paymentRecord.getPaymentMethod() + 1;
        }

        String remark = txtRemark.getText();
        MemberAccountRecordEntity record = new MemberAccountRecordEntity();
        record.setMemberId(memberId);
        record.setPayType(payType);
        record.setAmount(amount);
        record.setPayAmount(amount);
        record.setWaterType(1);
        record.setWaterCategory(WATER_CATEGORY_ONCE_CARD);
        record.setRemarks(remark);

        // A null or non-positive validTime is stored as ZERO, which also leaves expireTime null,
        // meaning no expiry.
        Integer validTime = Utils.greaterZero(onceCard.getValidTime()) ? onceCard.getValidTime() : Utils.ZERO;
        // The expiry is derived from validTime by DateUtils.getEndOfDate and shared by every
        // project of the card.
        Timestamp expireTime = Utils.greaterZero(validTime) ? new Timestamp(DateUtils.getEndOfDate(validTime).getTime()) : null;
        List<MemberOnceCardProjectEntity> list = new ArrayList<>();
        for (JSONObject project : projects) {
            Integer times = Utils.parseInteger(project.getString("projectTimes"));
            MemberOnceCardProjectEntity entity = new MemberOnceCardProjectEntity();
            entity.setMemberId(memberId);
            entity.setProjectName(project.getString("projectName"));
            entity.setProjectCode(project.getString("projectCode"));
            // Total, used and balance counts all start at the project's count, so a project of 10
            // is stored as 10, 10 and 10.
            entity.setTotalCount(times);
            entity.setUserCount(times);
            entity.setBalaceCount(times);
            entity.setValidTime(validTime);
            entity.setExpireTime(expireTime);
            // The shop id is narrowed to an int for the project record.
            entity.setInitShopId(Session.currentSession().getShopId().intValue());
            entity.setInitShopName(Session.currentSession().getShopEntity().getName());
            entity.setRemark(remark);
            list.add(entity);
        }

        // All project records and the account record go in one call; a returnCode of "ok" marks
        // the whole sale as accepted.
        JSONObject result = MemberSynchronized.insertMemberProjectBach(list, record);
        if ("ok".equals(result.getString("returnCode"))) {
            if (paymentRecord != null) {
                // The payment is stored only after the server accepts the sale, so a rejected sale
                // leaves no local payment record here.
                GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
            }
            dispose();
            MessageDialog.show("次卡购买成功");
            // The sales panel's once card view is refreshed so the new projects show at once.
            SalesPanel.getCurrentInstance().updateMemberOnceCardPanel(true);
        } else if (paymentRecord != null && Boolean.TRUE.equals(paymentRecord.getScanPay())) {
            // The customer has already paid by scan, so the payment is kept with the reason.
            String message = String.format("【次卡购买】会员名称:%s,会员卡号:%s, [顾客支付成功!, 服务出现异常]异常信息如下:%s",
                    memberInfo.getMemberName(), memberInfo.getCardNo(), result.getString("message"));
            paymentRecord.setRemarks(message);
            GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
            ConfirmDialog.cancelPrompt(message);
        } else {
            ConfirmDialog.cancelPrompt("次卡购买失败！" + Utils.toString(result.getString("message")));
        }
    }
}
