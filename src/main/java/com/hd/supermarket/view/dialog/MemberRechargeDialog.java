/*
 * Runs the member recharge dialog: it shows a member's details, collects recharge, bonus and
 * deposit amounts, charges them through the payment panel and records the recharge. loadDialog
 * puts the member into a static field before constructing the dialog, because the constructor and
 * contentPanel read it. The constructor resets the other static state and loads schemes and
 * settings. Edits to the three amount fields run changeAmountValue, which refreshes the credited
 * total and bonus points. Picking a scheme label, or cycling with F9, fills the amounts from that
 * scheme. Confirm validates the input, takes payment, calls MemberSynchronized.memberRecharge,
 * saves the payment record, refreshes other panels and prints. Some state lives in component
 * names: lblSalesmanName holds the salesman id, txtOnceCard the once-card id, and btnGet whether a
 * card is attached.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberOnceCardEntity;
import com.hd.supermarket.model.MemberRechargeSchemeEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.MoneyDocumentFilter;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.swing.event.SelectLabelListener;
import com.hd.supermarket.swing.event.SelectListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.MemberPanel;
import com.hd.supermarket.view.panel.PaymentMethodPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;

/**
 * The member, salesman, scheme list, scheme map and settings are static. Each new dialog
 * overwrites them, so only one recharge dialog's state is valid at a time.
 */
public class MemberRechargeDialog extends JBaseDialog {
	/**
	 * 关联会员
	 */
	static MemberInfoDto memberInfo;
	/**
	 * 关联业务员
	 */
	static User salesman;
	/**
	 * 充值方案数量
	 */
	private static int schemeCount = 0;
	/**
	 * 会员方案
	 */
	private static List<MemberRechargeSchemeEntity> rechargeSchemes;
	/**
	 * 会员方案
	 */
	private static Map<String, MemberRechargeSchemeEntity> schemesMap;
	/**
	 * 会员设置
	 */
	private static MemberSettingEntity memberSetting;
	
	/**
	 * One listener instance is shared by the recharge, deposit and bonus fields, so a change in
	 * any of them recomputes the totals.
	 */
	DocumentListener textChangeListener;
	/**
	 * Holds the PressedMouseListener found on the bonus field. The negative-recharge toggle
	 * detaches it and later re-attaches it. Being static, it keeps its last value across dialogs.
	 */
	private static MouseListener rechargeGiveMouseListener;
	private static MouseListener cashPledgeMouseListener;

	/**
	 * memberInfo must already be set, through loadDialog, before this runs. schemeCount is reset
	 * because it is static and is incremented again while the scheme labels are built. salesman is
	 * cleared so pack can pick a default for this member rather than reuse the previous dialog's.
	 */
	public MemberRechargeDialog() {
		super("会员充值");
		schemeCount = 0;
		schemesMap = new HashMap<String, MemberRechargeSchemeEntity>();
		rechargeSchemes = MemberSynchronized.getRechargeScheme();
		memberSetting = MemberSynchronized.getMemberSetting();
		salesman = null;
		initComponents();
	}

	@Override
	protected Component contentPanel() {
		// Created here, before any amount field exists, because every amount field below registers
		// this same instance.
		textChangeListener = new TextChangeDocumentListener();
		JPanel contentPanel = new JPanel();
		JLabel jLabel1 = new JLabel();
		JLabel jLabel2 = new JLabel();
		lblMemberName = new JLabel();
		lblMemberCard = new JLabel();
		JLabel jLabel3 = new JLabel();
		lblMemberLevel = new JLabel();
		JSeparator jSeparator1 = new JSeparator();
		JLabel jLabel4 = new JLabel();
		JLabel jLabel5 = new JLabel();
		JLabel jLabel6 = new JLabel();
		JLabel lblCashPledge = new JLabel();
		lblBalanceAmount = new JLabel();
		txtRechargeAmount = new JTextField();
		JLabel jLabel7 = new JLabel();
		JLabel jLabel8 = new JLabel();
		JLabel lblGiveOnceCard = new JLabel();
		txtOnceCard = new JTextField();
		btnGet = new JButton();
		lblGan = new JLabel();
		txtRechargeGive = new JTextField();
		txtCashPledge = new JTextField();
		chkNegative = new JCheckBox();
		JSeparator jSeparator2 = new JSeparator();
		JLabel jLabel9 = new JLabel();
		JLabel jLabel10 = new JLabel();
		JLabel jLabel11 = new JLabel();
		JLabel jLabel12 = new JLabel();
		lblActualAmount = new JLabel();
		lblGiveIntegral = new JLabel();
		txtRemark = new JTextField();
		lblSalesmanName = new JLabel();
		lblSalesmanName.setFont(FontConfig.basicFont);
		lblSalesmanName.setText("　业务员：");
		JLabel lblSalesmanDel  = new JLabel("");
		lblSalesmanDel.setIcon(Utils.getImageIcon("/images/" + "deleted_garbage_black.png"));
		// Clicking the bin icon clears both the visible salesman text and the id kept in
		// lblSalesmanName's name. That empty id is what the confirm handler tests when a salesman
		// is required.
		lblSalesmanDel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				txtSalesmanName.setText("");
				lblSalesmanName.setName("");
			};
		});

		// The salesman field takes no keyboard focus. It changes only through the selector opened
		// by a click, or through the bin icon.
		txtSalesmanName = new JTextField();
		txtSalesmanName.setFocusable(false);
		txtSalesmanName.setBackground(Color.white);
		txtSalesmanName.setForeground(Color.BLACK);
		txtSalesmanName.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				showSelectSalesman();
			};
		});
		rechargeSchemePanel = new JPanel();

		contentPanel.setBackground(new java.awt.Color(245, 245, 245));
		contentPanel.setFont(FontConfig.basicFont);

		jLabel1.setFont(FontConfig.basicFont);
		jLabel1.setText("会员名称：");

		jLabel2.setFont(FontConfig.basicFont);
		jLabel2.setText("会员卡号：");

		// Each amount field gets three things: the shared recompute listener, the money input
		// filter, and the select-all behaviour.
		txtRechargeAmount.getDocument().addDocumentListener(textChangeListener);
		MoneyDocumentFilter.setDocumentFilter(txtRechargeAmount);
		JNumberSmallDialog.bindListenerForSelectAll(txtRechargeAmount, true);

		txtCashPledge.getDocument().addDocumentListener(textChangeListener);
		MoneyDocumentFilter.setDocumentFilter(txtCashPledge);
		JNumberSmallDialog.bindListenerForSelectAll(txtCashPledge, true);

		txtRechargeGive.getDocument().addDocumentListener(textChangeListener);
		MoneyDocumentFilter.setDocumentFilter(txtRechargeGive);
		JNumberSmallDialog.bindListenerForSelectAll(txtRechargeGive, true);
		
		// 记下两个输入框的按下监听，负充值时移除，取消负充值时再加回
		MouseListener[] rechargeGiveMouseListeners = txtRechargeGive.getMouseListeners();
		MouseListener[] cashPledgeMouseListeners = txtCashPledge.getMouseListeners();
		for (MouseListener mouseListener : rechargeGiveMouseListeners) {
			if(mouseListener instanceof PressedMouseListener){
				rechargeGiveMouseListener = mouseListener;
			}
		}
		for (MouseListener mouseListener : cashPledgeMouseListeners) {
			if(mouseListener instanceof PressedMouseListener){
				cashPledgeMouseListener = mouseListener;
			}
		}
		
		// 判断会员是否可以赠送金额
		Integer isGiveAmount = memberSetting.getIsGiveAmount();
		// The bonus field is locked, both disabled and read-only, unless the member settings allow
		// bonus amounts or the user's identity equals Utils.ONE.
		if(!Utils.ONE.equals(isGiveAmount) && !Utils.ONE.equals(Session.currentSession().getUser().getIdentity())){
			txtRechargeGive.setEnabled(false);
			txtRechargeGive.setEditable(false);
		}
		// A field that is still enabled is further gated by the bonus-amount permission. Without
		// it, the field becomes disabled but stays editable, and a click explains that the
		// permission is missing.
		if(txtRechargeGive.isEnabled()){
			txtRechargeGive.setEnabled(Common.hasMemberGiveAmount());
			if(!txtRechargeGive.isEnabled()){
				txtRechargeGive.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						MessageDialog.show("没有会员赠送金额权限");
					};
				});
			}
		}
		// These states are captured after the permission checks so that unticking negative
		// recharge restores exactly them instead of blindly re-enabling the field.
		final boolean giveEnabled = txtRechargeGive.isEnabled();
		final boolean giveEditable = txtRechargeGive.isEditable();

		lblMemberName.setFont(FontConfig.basicFont);
		lblMemberName.setText(memberInfo.getMemberName());
		lblMemberName.setPreferredSize(new Dimension(110, 25));

		lblMemberCard.setFont(FontConfig.basicFont);
		lblMemberCard.setText(memberInfo.getCardNo());
		lblMemberCard.setPreferredSize(new Dimension(110, 25));

		jLabel3.setFont(FontConfig.basicFont);
		jLabel3.setText("会员类型：");
		jLabel3.setPreferredSize(new Dimension(85, 25));

		lblMemberLevel.setFont(FontConfig.basicFont);
		lblMemberLevel.setText(memberInfo.getCategoryName());
		lblMemberLevel.setPreferredSize(new Dimension(110, 25));

		jLabel12.setFont(FontConfig.basicFont);
		jLabel12.setText("<html>充值方案：<br>F9:</html>");
		jLabel12.setPreferredSize(new Dimension(85, 50));

		jLabel4.setFont(FontConfig.basicFont);
		jLabel4.setText("当前余额：");
		jLabel4.setPreferredSize(new Dimension(85, 25));

		jLabel5.setFont(FontConfig.basicFont);
		jLabel5.setText("充值金额：");
		jLabel5.setPreferredSize(new Dimension(85, 25));

		lblCashPledge.setFont(FontConfig.basicFont);
		lblCashPledge.setText("充值押金：");
		lblCashPledge.setPreferredSize(new Dimension(85, 25));

		jLabel6.setFont(FontConfig.basicFont);
		jLabel6.setText("支付方式：");
		jLabel6.setPreferredSize(new Dimension(85, 25));

		lblBalanceAmount.setFont(FontConfig.basicFont);
		lblBalanceAmount.setFont(FontConfig.boldFont);
		lblBalanceAmount.setForeground(new Color(255, 0, 0));
		lblBalanceAmount.setText(Utils.toString(memberInfo.getBalanceAmount()));
		lblBalanceAmount.setPreferredSize(new Dimension(110, 25));

		jLabel7.setFont(FontConfig.basicFont);
		jLabel7.setText("元");

		payPanel = new PaymentMethodPanel();
		payPanel.setForeground(new java.awt.Color(204, 255, 204));

		jLabel8.setFont(FontConfig.basicFont);
		jLabel8.setText("赠送余额：");
		jLabel8.setPreferredSize(new Dimension(85, 25));

		lblGiveOnceCard.setFont(FontConfig.basicFont);
		lblGiveOnceCard.setText("赠送次卡：");
		lblGiveOnceCard.setPreferredSize(new Dimension(85, 25));

		txtOnceCard.setEnabled(false);

		// btnGet 的 name 记录是否已获取次卡（true 时再点击为清除）
		btnGet.setText("获取");
		// The button's name serves as a flag. "false" means no card is attached, so a click opens
		// the picker. "true" means a card is attached, so a click calls changeGet(true) and clears
		// it.
		btnGet.setName(Boolean.FALSE.toString());
		btnGet.setBackground(ColorConfig.COMMON_GREEN);
		btnGet.addActionListener(e -> {
			String name = btnGet.getName();
			changeGet(Boolean.TRUE.toString().equalsIgnoreCase(name));
		});

		lblGan.setText("-");

		chkNegative.setFont(FontConfig.basicFont);
		chkNegative.setText("F8: 负充值");
		chkNegative.setFocusable(false);
		chkNegative.setOpaque(false);
		// F8 goes through doClick, so the hotkey runs the same action listener as a mouse click
		// and the checkbox state flips first.
		HotKeyConfig.bindHotKey(chkNegative, e -> chkNegative.doClick(), KeyEvent.VK_F8, 0);
		// Ticking zeroes the bonus and deposit, locks them and the once-card controls, removes
		// their press listeners and detaches any once card. Unticking restores the captured bonus
		// state, unlocks the deposit, and re-attaches the listeners. A card detached earlier is
		// not restored.
		chkNegative.addActionListener(e -> {
			if(chkNegative.isSelected()){
				txtRechargeGive.setText("0");
				txtCashPledge.setText("0");
			}
			txtRechargeGive.setEnabled(giveEnabled && !chkNegative.isSelected());
			txtRechargeGive.setEditable(giveEditable && !chkNegative.isSelected());
			txtCashPledge.setEnabled(!chkNegative.isSelected());
			txtCashPledge.setEditable(!chkNegative.isSelected());
			btnGet.setEnabled(!chkNegative.isSelected());
			txtOnceCard.setEnabled(!chkNegative.isSelected());
			if(chkNegative.isSelected()){
				if(rechargeGiveMouseListener!=null){
					txtRechargeGive.removeMouseListener(rechargeGiveMouseListener);
				}
				if(cashPledgeMouseListener!=null){
					txtCashPledge.removeMouseListener(cashPledgeMouseListener);
				}
				// This branch runs only when the box is ticked, so the argument is always true and
				// the once card is cleared.
				changeGet((chkNegative.isSelected()));
			}else{
				if(rechargeGiveMouseListener!=null){
					txtRechargeGive.addMouseListener(rechargeGiveMouseListener);
				}
				if(cashPledgeMouseListener!=null){
					txtCashPledge.addMouseListener(cashPledgeMouseListener);
				}
			}
			// Runs after the toggle so the credited total switches sign and the points drop to 0
			// or are recomputed.
			changeAmountValue();
		});

		lblGan.setVisible(false);

		jLabel9.setFont(FontConfig.basicFont);
		jLabel9.setText("到账金额：");
		jLabel9.setPreferredSize(new Dimension(85, 25));

		jLabel10.setFont(FontConfig.basicFont);
		jLabel10.setText("赠送积分：");
		jLabel10.setPreferredSize(new Dimension(85, 25));

		jLabel11.setFont(FontConfig.basicFont);
		jLabel11.setText("充值备注：");
		jLabel11.setPreferredSize(new Dimension(85, 25));

		lblActualAmount.setFont(FontConfig.basicFont);
		lblActualAmount.setForeground(new Color(255, 51, 51));
		// "-" stays until the first amount change triggers changeAmountValue.
		lblActualAmount.setText("-");
		lblActualAmount.setPreferredSize(new Dimension(110, 25));

		lblGiveIntegral.setFont(FontConfig.basicFont);
		lblGiveIntegral.setForeground(new Color(255, 0, 0));
		lblGiveIntegral.setText("0");
		lblGiveIntegral.setPreferredSize(new Dimension(110, 25));

		// Confirm handler. It checks ranges and the zero total, ensures a salesman when required,
		// applies negative recharge, takes payment, then records the recharge. Each failed check
		// shows a message and returns before any payment.
		btnConfirm.addActionListener(e -> {
			MemberAccountRecordEntity record = new MemberAccountRecordEntity();
			record.setMemberId(memberInfo.getMemberId());

			// The bonus defaults to zero when its field is empty. Recharge and deposit are parsed
			// as they stand.
			BigDecimal rechargeAmount = Utils.parseBigDecimal(txtRechargeAmount.getText());
			BigDecimal cashPledge = Utils.parseBigDecimal(txtCashPledge.getText());
			BigDecimal giveAmount = BigDecimal.ZERO;
			if(Utils.isNotEmpty(txtRechargeGive.getText())){
				giveAmount = Utils.parseBigDecimal(txtRechargeGive.getText());
			}
			
			// BigDecimal.compareTo returns 1 when the value exceeds MAX_AMOUNT and -1 when it is
			// below LOW_AMOUNT. Either one rejects the amount.
			if(rechargeAmount.compareTo(Utils.MAX_AMOUNT)==1
					|| rechargeAmount.compareTo(Utils.LOW_AMOUNT)==-1){
				MessageDialog.show("充值金额过大或过小");
				return;
			}
			if(cashPledge.compareTo(Utils.MAX_AMOUNT)==1
					|| cashPledge.compareTo(Utils.LOW_AMOUNT)==-1){
				MessageDialog.show("充值押金过大或过小");
				return;
			}
			if(giveAmount.compareTo(Utils.MAX_AMOUNT)==1
					|| giveAmount.compareTo(Utils.LOW_AMOUNT)==-1){
				MessageDialog.show("赠送金额过大或过小");
				return;
			}
			// Rejects the case where all three sum to zero. For example, recharge 0, deposit 0 and
			// bonus 0 gives 0 and stops here.
			if(rechargeAmount.add(cashPledge).add(giveAmount).compareTo(BigDecimal.ZERO)==0){
				MessageDialog.show("充值金额、充值押金和赠送金额不能同时等于0");
				return;
			}
			
			// 若业务员不为空，则跳过业务员选择
			if((ConfigProperties.getSalesperson()==2) && Utils.isEmpty(lblSalesmanName.getName())){
				showSelectSalesman();
			}
			// 判断业务员是否为空
			if((ConfigProperties.getSalesperson()==2) && Utils.isEmpty(lblSalesmanName.getName())){
				MessageDialog.show(MessageConstant.TEXT_SALESMAN_NULL);
				return;
			}
			
			// 如果选中负充值，会员账户余额不能小于0
			if(chkNegative.isSelected()){
				rechargeAmount = rechargeAmount.negate();
				giveAmount = BigDecimal.ZERO;
				cashPledge = BigDecimal.ZERO;
				if(memberInfo.getBalanceAmount().add(rechargeAmount).compareTo(BigDecimal.ZERO)==-1){ //-1 小于
					MessageDialog.show("充负值不能大于储值余额");
					return;
				}
			}
			
			//支付
			BigDecimal payAmount = rechargeAmount.add(cashPledge);
			BaseDto payResult = payPanel.callPayment(payAmount);
			// A "no action" result, such as a cancelled payment, returns without a message. An
			// error result shows its message. Either way nothing is recorded.
			if(Common.isNoAction(payResult)){
				return;
			}else if(payResult.isError()){
				MessageDialog.show(payResult.getMsgString());
				return;
			}
			PaymentRecord paymentRecord = payResult.getObject(PaymentRecord.class);
			// Source type 1 and the member id tie this payment record to a member recharge. Its
			// source id is filled in only after memberRecharge succeeds.
			paymentRecord.setSourceType(1);
			paymentRecord.setPartyId(memberInfo.getMemberId().longValue());

			// The account record's pay type is the payment method value plus one. For example,
			// method 0 is stored as pay type 1.
			record.setPayType(paymentRecord.getPaymentMethod() + 1);
			// The recharge amount, possibly negative, is used as amount, pay amount and
			// recharge-balance payment. The bonus is passed separately to memberRecharge, so the
			// bonus-balance payment here is zero.
			record.setAmount(rechargeAmount);
			record.setPayAmount(record.getAmount());
			record.setRemarks(txtRemark.getText());
			record.setLastOperateId(Session.currentSession().getUserId().intValue());
			record.setRechargeBalancePay(rechargeAmount);
			record.setGiveBalancePay(BigDecimal.ZERO);
			// A salesman id is set only when lblSalesmanName carries one. Otherwise the record has
			// no salesman.
			if (Utils.isNotEmpty(lblSalesmanName.getName())) {
				record.setSalesmanId(Integer.valueOf(lblSalesmanName.getName()));
			}

			// 以下获取一次性卡
			String onceCardId = txtOnceCard.getName();
			// The points label holds the integer text written by changeAmountValue or by a scheme
			// selection.
			Integer giveIntegral = Integer.parseInt(lblGiveIntegral.getText());
			BaseDto result = MemberSynchronized.memberRecharge(record, giveAmount, giveIntegral, cashPledge, onceCardId);
			if(result.isSuccess()){
				// The returned record's id becomes the payment record's source id. This must
				// happen before the payment record is inserted below.
				MemberAccountRecordEntity accountRecord = result.getObject(MemberAccountRecordEntity.class);
				paymentRecord.setSourceId(accountRecord.getRecordId().longValue());
				// 关闭本窗口
				this.dispose();
				// 添加完成后，更新外部列表中的数据
				MemberPanel.getInstance().load();
				MessageDialog.show("充值成功！");

				// 添加完成后，更新开单档案界面
				if(SalesPanel.getInstance().getSalesMemberPanel().getMemberInfoDto() != null){
					MemberInfoDto infoDto= MemberSynchronized.findMemberById(SalesPanel.getInstance().getSalesMemberPanel().getMemberInfoDto().getMemberId());
					SalesPanel.getInstance().getSalesMemberPanel().addMemberInfo(infoDto);
				}
				
				// The payment record is stored only after the recharge succeeds. The receipt total
				// is recharge plus bonus; the deposit is listed separately.
				GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
				Print.memberRecharge(memberInfo, rechargeAmount.add(giveAmount), giveIntegral, rechargeAmount, cashPledge, giveAmount, 
						PaymenRecordDto.getPaymentMethodName(paymentRecord.getPaymentMethod()), txtRemark.getText());
			}else{
				// When a scan payment already succeeded but the recharge failed, the payment
				// record is still saved with a remark describing the failure. That keeps a local
				// trace of money that was taken. Other failures only show the error.
				if(Boolean.TRUE.equals(paymentRecord.getScanPay())){
					String remark = String.format("【会员充值】会员名称:%s,会员卡号:%s, [顾客支付成功!, 服务出现异常]异常信息如下:%s", 
								memberInfo.getMemberName(), memberInfo.getCardNo(), result.getMsgString());
					paymentRecord.setRemarks(remark);
					GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord);
					ConfirmDialog.cancelPrompt(remark);
				}else{
					ConfirmDialog.cancelPrompt("充值失败！" + result.getMsgString());
				}
			}

		});

		// The scheme area is shown only when at least one scheme is active and in date. Otherwise
		// both it and its "F9" caption are hidden.
		rechargeSchemePanel.setBorder(App.Swing.BUTTON_BORDER);
		rechargeSchemePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		if(Utils.isNotEmpty(rechargeSchemes)){
			rechargeSchemePanel.setVisible(true);
			jLabel12.setVisible(true);
			// 绑定 F9 切换充值方案
			HotKeyConfig.bindHotKey(jLabel12, schemeAction, KeyEvent.VK_F9, 0);

			lblRechargeSchemeList = new ArrayList<JLabel>();
			for (MemberRechargeSchemeEntity rechargeScheme : rechargeSchemes) {
				Integer status = rechargeScheme.getStatus();
				// Dates are parsed as yyyy-MM-dd and compared with the start of day from
				// getStartOfDate. A scheme whose end date is today therefore still counts as
				// valid.
				Date beginTime = DateUtils.dateStrToDate(rechargeScheme.getBeginTime(), "yyyy-MM-dd");
				Date endTime = DateUtils.dateStrToDate(rechargeScheme.getEndTime(), "yyyy-MM-dd");
				Date startOfDate = DateUtils.getStartOfDate(Utils.ZERO);
				// 状态开启，且今天在有效期内
				if(status == 1 && beginTime.compareTo(startOfDate)<=0 && endTime.compareTo(startOfDate)>=0){
					schemeCount++;
					JLabel lbl = new JLabel();
					// The label's name is the scheme id. It is both the key into schemesMap and
					// the value used to find the label again when cycling with F9.
					lbl.setName(rechargeScheme.getId().toString());
					lbl.setText(rechargeScheme.getName());
					lbl.setPreferredSize(new java.awt.Dimension(116, 40));
					lbl.setFont(FontConfig.basicFont);
					lbl.setOpaque(true);
					lbl.setBorder(App.Swing.DEFAULT_BORDER);
					lbl.setBackground(Color.WHITE);
					lbl.addMouseListener(schemeListener);
					rechargeSchemePanel.add(lbl);
					schemesMap.put(lbl.getName(), rechargeScheme);
					lblRechargeSchemeList.add(lbl);
				}
			}
			// 没有可用方案，则不显示
			if(schemeCount == 0){
				rechargeSchemePanel.setVisible(false);
				jLabel12.setVisible(false);
			}
		}else{
			rechargeSchemePanel.setVisible(false);
			jLabel12.setVisible(false);
		}

		// The horizontal layout is fixed-width. The scheme and payment panels are 392 wide, and
		// the amount fields 152.
		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout.setHorizontalGroup(
			contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(contentPanelLayout.createSequentialGroup()
				.addGap(20, 20, 20)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(jSeparator2)
					.addComponent(jSeparator1)
					.addGroup(contentPanelLayout.createSequentialGroup()
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 331, GroupLayout.PREFERRED_SIZE))
							.addGroup(contentPanelLayout.createSequentialGroup()
									.addComponent(lblSalesmanName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(txtSalesmanName, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(lblSalesmanDel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED))
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblGiveIntegral, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblActualAmount, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblMemberCard, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblMemberLevel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblMemberName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblBalanceAmount, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(rechargeSchemePanel, GroupLayout.PREFERRED_SIZE, 392, 392))
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(txtRechargeAmount, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jLabel7)
								.addComponent(lblGan)
								.addGap(18, 18, 18)
							.addComponent(chkNegative)
							)
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(lblGiveOnceCard, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(txtOnceCard, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addGap(18, 18, 18)
							.addComponent(btnGet)
							)
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(txtRechargeGive, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addGap(18, 18, 18)
							.addComponent(lblCashPledge)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(txtCashPledge, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
							)
							.addGroup(contentPanelLayout.createSequentialGroup()
								.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(payPanel, GroupLayout.PREFERRED_SIZE, 392, 392)))
								)
						.addGap(11, 11, 11)))
				.addContainerGap(20, Short.MAX_VALUE)));
		// With more than three schemes the scheme panel is given 110 in height. Labels are 116
		// wide with a gap of 10, so three fit in 392 (10+116+10+116+10+116+10 = 388), a fourth
		// wraps, and two rows need 10+40+10+40+10 = 110.
		contentPanelLayout.setVerticalGroup(
			contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(contentPanelLayout.createSequentialGroup()
				.addContainerGap(15, Short.MAX_VALUE)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblMemberName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblBalanceAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
				.addGap(15, 15, 15)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblMemberCard, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblMemberLevel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
				.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
					.addComponent(rechargeSchemePanel, GroupLayout.PREFERRED_SIZE, (schemeCount>3 ? 110 : GroupLayout.DEFAULT_SIZE), Short.MAX_VALUE)
					)
				.addGap(15, 15, 15)
					.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
						.addComponent(txtRechargeAmount, GroupLayout.Alignment.LEADING)
					    .addComponent(jLabel5, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblGan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addComponent(chkNegative, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
					)
				.addGap(15, 15, 15)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
					.addComponent(txtRechargeGive, GroupLayout.Alignment.LEADING)
					.addComponent(lblCashPledge, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtCashPledge, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
					)
				.addGap(15, 15, 15)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(lblGiveOnceCard, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
					.addComponent(txtOnceCard, GroupLayout.Alignment.LEADING)
					.addComponent(btnGet, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
				)
				.addGap(15, 15, 15)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblActualAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
				.addGap(15, 15, 15)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblGiveIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
				.addGap(15, 15, 15)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblSalesmanName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
				.addComponent(txtSalesmanName, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
				.addComponent(lblSalesmanDel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
				.addGap(15, 15, 15)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
				.addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(payPanel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED))
		);
		return contentPanel;
	}

	/**
	 * 选择业务员
	 */
	private void showSelectSalesman() {
		// 如果关联了业务员，则默认为已关联的业务员
		User defaultSalesman = salesman==null ? Session.currentSession().getUser() : salesman;
		SelectMemberEmployeeDialog.loadDialog(defaultSalesman, value -> {
			if (value != null) {
				txtSalesmanName.setText(value.getCode() + "/" + value.getNickname());
				lblSalesmanName.setName(value.getId().toString());
			}
			return true;
		});
	}

	/**
	 * F1 confirms and Escape cancels. Enter moves focus from the most recently focused component
	 * to the next one, so the form can be filled from the keyboard.
	 */
	@Override
	protected void bindListener() {
		super.bindListener();
		HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_F1, "F1:" + btnConfirm.getText(), 0, false);
		HotKeyConfig.bindHotKey(btnCancel, KeyEvent.VK_ESCAPE, 0);
		// 回车焦点转移
		HotKeyConfig.bindHotKey(this.getRootPane(), e -> this.getMostRecentFocusOwner().transferFocus(), KeyEvent.VK_ENTER, 0);

		txtRechargeAmount.addFocusListener(focusListener);
		txtRechargeGive.addFocusListener(focusListener);
		txtCashPledge.addFocusListener(focusListener);
		txtRemark.addFocusListener(focusListener);
	}

	/**
	 * The default salesman is resolved after the base pack has run. The member's own employee is
	 * used when its id is greater than zero. Failing that, mode 1 falls back to the logged-in
	 * user. Mode 2 may leave it empty and then asks at confirm.
	 */
	@Override
	public void pack() {
		super.pack();
		if(memberInfo!=null && Utils.greaterZero(memberInfo.getEmployeeId())){
			salesman = Common.initMemberSalesman(memberInfo.getEmployeeId());
		}
		// 若开单时，关联的会员业务员为null，则默认为当前业务员
		if(salesman == null && ConfigProperties.getSalesperson()==1){
			salesman = Session.currentSession().getUser();
		}
		// 若业务员不为空，则默认关联业务员
		if(salesman != null){
			lblSalesmanName.setName(salesman.getId().toString()) ;
			txtSalesmanName.setText(salesman.getCode() + "/" + salesman.getNickname());
		}
	}

	/**
	 * 打开对话框
	 */
	public static void loadDialog(MemberInfoDto memberInfo) {
		if(!Common.hasMemberOperateRecharge()){
			MessageDialog.show("没有会员充值权限");
			return;
		}
		MemberRechargeDialog.memberInfo = memberInfo;
		new MemberRechargeDialog();
	}

	/**
	 * Looks up the member by id and delegates to the other overload, which repeats the permission
	 * check.
	 */
	public static void loadDialog(Integer memberId) {
		if(!Common.hasMemberOperateRecharge()){
			MessageDialog.show("没有会员充值权限");
			return;
		}
		MemberInfoDto MemberInfo = MemberSynchronized.findMemberById(memberId);
		loadDialog(MemberInfo);
	}

	/**
	 * One shared focus listener for the recharge, bonus, deposit and remark fields.
	 */
	private FocusListener focusListener = new JTextFiledFocusListener();

	SelectLabelListener schemeListener = new SchemeMouseListener();
	/**
	 * F9 cycles through the scheme labels in panel order. With none selected it picks the first.
	 * Otherwise it moves to the next, and after the last it clears the selection. With three
	 * labels and the third selected, index becomes 3, which equals the size, so the selection is
	 * cleared.
	 */
	ActionListener schemeAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(lblRechargeSchemeList.size()==0){
				return;
			}
			if(schemeListener.getSelected() == null){
				schemeListener.clearSelected();
				schemeListener.selectedStyle(lblRechargeSchemeList.get(0));
			}else {
				String labelName = schemeListener.getSelected().getName();
				int index = 0;
				// If the selected name is not found, the loop ends at the list size, the increment
				// goes past the end, and the selection is cleared.
				for (index=0; index<lblRechargeSchemeList.size();index++) {
					if(lblRechargeSchemeList.get(index).getName().equals(labelName)){
						break;
					}
				}
				index++;
				if(index<lblRechargeSchemeList.size()){
					schemeListener.clearSelected();
					schemeListener.selectedStyle(lblRechargeSchemeList.get(index));
				}else {
					schemeListener.clearSelected();
				}
			}
		}
	};

	/**
	 * Scheme labels are plain white with the default border. Selecting one highlights it and
	 * copies that scheme's amounts into the form.
	 */
	class SchemeMouseListener extends SelectLabelListener {
		@Override
		public void basicStyle(JLabel lbl) {
			lbl.setBorder(App.Swing.DEFAULT_BORDER);
			lbl.setBackground(Color.WHITE);
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			// The parent's press handling runs first, then the released label is styled and
			// applied as the selection.
			super.mousePressed(e);
			JLabel lbl = (JLabel) e.getSource();
			selectedStyle(lbl);
		}
		@Override
		public void selectedStyle(JLabel lbl) {
			// isSelect is raised while the scheme's values are written, so the document events
			// they cause do not make changeAmountValue drop this selection.
			isSelect = true;
			lbl.setBorder(App.Swing.SELECTED_BORDER);
			lbl.setBackground(SelectListener.DEFAULT_SELECT_BACKGROUND);
			selected = lbl;
			rechargeSchemeEntity = schemesMap.get(lbl.getName());
			if(rechargeSchemeEntity != null){
				int giveIntegral = rechargeSchemeEntity.getGiveIntegral();
				BigDecimal rechargeMoney = rechargeSchemeEntity.getRechargeMoney();
				BigDecimal giveMoney = rechargeSchemeEntity.getGiveMoney();
				// The credited total is recharge plus bonus, and the deposit is left out. Under
				// negative recharge it is the negated recharge, with zero bonus and zero points.
				BigDecimal totalAmount = rechargeMoney.add(giveMoney);
				if(chkNegative.isSelected()){
					totalAmount = rechargeMoney.negate();
					giveIntegral = 0;
					giveMoney = BigDecimal.ZERO;
				}
				// stripTrailingZeros with toPlainString displays, for example, 100.00 as "100" and
				// 20.50 as "20.5".
				txtRechargeAmount.setText(rechargeMoney.stripTrailingZeros().toPlainString());
				txtRechargeGive.setText(giveMoney.stripTrailingZeros().toPlainString());
				// The labels are written after the fields, so a recompute triggered by those field
				// changes during this call is overwritten by the scheme's own points and total.
				lblGiveIntegral.setText(Utils.toString(giveIntegral));
				lblActualAmount.setText(totalAmount.stripTrailingZeros().toPlainString());
			}else {
				// An id missing from schemesMap leaves the label looking unselected and changes
				// none of the amounts.
				lbl.setBorder(App.Swing.DEFAULT_BORDER);
				lbl.setBackground(Color.WHITE);
			}
			isSelect = false;
		}
	}
	/**
	 * True only during selectedStyle. It lets changeAmountValue tell scheme-driven field changes
	 * apart from manual edits.
	 */
	private volatile boolean isSelect;

	// 实例化自定义组件字段
	private JCheckBox chkNegative;
	private JLabel lblActualAmount;
	private JLabel lblBalanceAmount;
	private JLabel lblGan;
	private JLabel lblGiveIntegral;
	private JLabel lblMemberCard;
	private JLabel lblMemberLevel;
	private JLabel lblMemberName;
	private JLabel lblSalesmanName;
	private JTextField txtSalesmanName;
	private PaymentMethodPanel payPanel;
	private JPanel rechargeSchemePanel;
	private JTextField txtRechargeAmount;
	private JTextField txtRechargeGive;
	private JTextField txtCashPledge;
	private JTextField txtRemark;
	private JTextField txtOnceCard;
	private JButton btnGet;
	/**
	 * Built only when schemes exist, in the same order as the panel. schemeAction uses it to step
	 * through the labels.
	 */
	private List<JLabel> lblRechargeSchemeList;
	/**
	 * The last scheme looked up by a selection. It is null when that lookup failed.
	 */
	private MemberRechargeSchemeEntity rechargeSchemeEntity;

	/**
	 * Every insert or removal in any of the three amount fields recomputes the total and the
	 * points.
	 */
	class TextChangeDocumentListener extends DocumentListener {
		@Override
		public void changeValue(DocumentEvent e) {
			changeAmountValue();
		}
	}

	/**
	 * 改为获取
	 * @param clear TRUE:清除
	 */
	private void changeGet(boolean clear){
		if(clear){
			txtOnceCard.setName("");
			txtOnceCard.setText("");
			btnGet.setName(Boolean.FALSE.toString());
			btnGet.setText("获取");
		}else{
			// 打开次卡选择对话框
			MemberOnceCardEntity memberOnceCardEntity = MemberProjectListDialog.loadDialog();
			if(memberOnceCardEntity != null){
				// 获取成功后，填充相关数据
				txtOnceCard.setName(memberOnceCardEntity.getId().toString());
				txtOnceCard.setText(Utils.toString(memberOnceCardEntity.getOnceCardName()));
				btnGet.setName(Boolean.TRUE.toString());
				btnGet.setText("清除");
			}
		}
	}

	/**
	 * 充值金额改变后，更改数据
	 */
	private void changeAmountValue(){
		if(!isSelect && schemeListener.hasSelected()){
			schemeListener.clearSelected();
			txtCashPledge.setText("");
			txtRechargeGive.setText("");
			lblGiveIntegral.setText("");
		}

		BigDecimal rechargeAmount = Utils.parseBigDecimal(txtRechargeAmount.getText());
		BigDecimal cashPledge = Utils.parseBigDecimal(txtCashPledge.getText());
		BigDecimal giveAmount = Utils.parseBigDecimal(txtRechargeGive.getText());

		// 到账金额
		BigDecimal totalAmount = rechargeAmount.add(giveAmount);
		// 基础积分：0；设置规则：0
		String giveIntegeralTest = "0";

		// 会员可以赠送积分 && 充值可以赠送积分  && 充值比例不为0
		if(rechargeAmount.compareTo(BigDecimal.ZERO)>0 && !Utils.ZERO.equals(memberSetting.getIsRechargeIntegral())
				&& !Utils.ONE.equals(memberInfo.getIsAccumulate()) && memberSetting.getRechargeProportion()!=null
				&& memberSetting.getRechargeProportion().intValue() != 0){
			giveIntegeralTest = String.valueOf(rechargeAmount
			.divide(BigDecimal.valueOf(memberSetting.getRechargeProportion().intValue()), 0, BigDecimal.ROUND_DOWN));
		}

		// 选中负充值，累计传递的是总金额中的负充值
		if(chkNegative.isSelected()){
			// The deposit is not added under negative recharge, so the total is the negated
			// recharge plus bonus. For example, 30 becomes -30 when the bonus was zeroed by the
			// toggle.
			totalAmount = totalAmount.negate();
			// 负充值不存在积分
			giveIntegeralTest = "0";
		}else {
			// 累计充值金额 
			totalAmount = totalAmount.add(cashPledge);
		}
		// These labels feed the confirm handler. It parses the points text as an integer and sends
		// it with the recharge.
		lblActualAmount.setText(totalAmount.toPlainString());
		lblGiveIntegral.setText(giveIntegeralTest);
	}
}
