/*
 * Builds the member screen of a Swing point-of-sale client: a left area with shortcut buttons, a
 * search row fed by typing, an on-screen keyboard, face search or a card reader, and a right-hand
 * detail panel that shows the selected member and offers operations on it. The selection lives in
 * the static memberInfo field. Text search, card search, face search and the instance
 * setMemberInfo each assign it and then call setMember to repaint the labels and buttons, while
 * cleanMemberInfo empties both. The static setMemberInfo(Integer) only assigns it, leaving the
 * labels for the next setMember or load. Most detail buttons share one ChangeActionListener that
 * switches on the button name and either opens dialogs or sends status changes through
 * MemberSynchronized.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dll.CardReaderOperation;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.EnterKeyListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MemberBatchCardDialog;
import com.hd.supermarket.view.dialog.MemberConsumeDialog;
import com.hd.supermarket.view.dialog.MemberDepositAddDialog;
import com.hd.supermarket.view.dialog.MemberEditDialog;
import com.hd.supermarket.view.dialog.MemberGiftDialog;
import com.hd.supermarket.view.dialog.MemberIntegralEditDialog;
import com.hd.supermarket.view.dialog.MemberOnceCardSelectDialog;
import com.hd.supermarket.view.dialog.MemberRechargeDialog;
import com.hd.supermarket.view.dialog.MemberRecordDialog;
import com.hd.supermarket.view.dialog.MemberRenewDialog;
import com.hd.supermarket.view.dialog.MemberReturnCardDialog;
import com.hd.supermarket.view.dialog.MemberSecondaryCardDialog;
import com.hd.supermarket.view.dialog.MemberWriteCardDialog;
import com.hd.supermarket.view.dialog.MemberdepositDialog;
import com.hd.supermarket.view.dialog.PasswordMemberDialog;
import com.hd.supermarket.view.dialog.SearchFaceDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ILoad so its owner can call load when the panel is shown again. The selection and the
 * singleton reference are static, so every instance of this class reads and writes the same
 * memberInfo, while the Swing components belong to each instance.
 */
public class MemberPanel extends JPanel implements ILoad {

	/**
	 * Assigned as this panel's Swing component name in the constructor; elsewhere in this file,
	 * the same-named constants of other panels are what changePanel receives.
	 */
	public static final String COMPONENT_NAME = MemberPanel.class.getSimpleName();

	/**
	 * Classpath path of the default avatar, loaded through Utils.getImageIcon at start-up, on
	 * clearing, and whenever a member has no head image or the downloaded one cannot be used.
	 */
	public static final String DEFAULT_HEAD_PAEH = "/images/memberHead.png";
	/**
	 * One listener instance serves the twelve operation buttons styled in the loop below and
	 * btnCardWrite. It tells them apart only by the name each button gets from setName, so a
	 * renamed button no longer reaches its case.
	 */
	ActionListener btnListener = new MemberPanel.ChangeActionListener();
	private static Logger logger = LoggerFactory.getLogger(MemberPanel.class);

	/**
	 * Construction order matters: initComponents must create every label and button before
	 * setRefreshCardView toggles btnCardWrite, btnSwingCard and btnSequentialWriteCard, which
	 * would otherwise still be null.
	 */
	public MemberPanel() {
		super();

		setName(COMPONENT_NAME);
		setLayout(new BorderLayout());
		initComponents();
		// Focus is requested in a later event-thread task because requestFocusInWindow fails for a
		// component that is not yet displayable; deferring gives the creator time to put the panel
		// into a window.
		SwingUtilities.invokeLater(() -> {
			txtSearchMember.requestFocusInWindow();
		});
		setRefreshCardView();
	}

	/**
	 * The content panel is built first and the detail panel second; cleanMemberInfo must run last
	 * because it writes to the detail labels and btnCardWrite, which exist only once
	 * getMemberInfoPanel has run.
	 */
	private void initComponents() {
		add(getContentPanel(), BorderLayout.CENTER);
		add(getMemberInfoPanel(), BorderLayout.EAST);
		cleanMemberInfo();
	}

	/**
	 * Creates the right-hand detail panel and stores its value labels and buttons in fields that
	 * setMember, cleanMemberInfo and setRefreshCardView update later. The caption labels stay
	 * local because nothing changes them afterwards. Each call creates new components and
	 * overwrites those fields, so only the panel returned last stays connected to them.
	 */
	public JPanel getMemberInfoPanel() {
		JPanel memberInfoPanel = new JPanel();
		JLabel jLabel5;
		JLabel jLabel6;
		JLabel jLabel7;
		JLabel jLabel11;
		JLabel jLabel12;
		JLabel jLabel13;
		JLabel jLabel14;
		JLabel jLabel15;
		JLabel jLabel16;
		JLabel jLabel17;
		JLabel jLabel18;
		JLabel jLabel19;
		JLabel jLabel10;
		JLabel lblCashPladge;
		JLabel lblReferrerOneNameKey;
		JLabel lblEmployeeNameKey;
		JSeparator jSeparator1;

		// 设置侧边栏宽度

		memberInfoPanel.setPreferredSize(new Dimension(300, 900));
		// Whatever text the value labels are given below, they hold it only until cleanMemberInfo,
		// which runs at the end of initComponents, resets them all to "-".
		lblMemberName = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		lblSex = new JLabel();
		lblPhone = new JLabel();
		lblBirthday = new JLabel();
		jSeparator1 = new JSeparator();
		jLabel11 = new JLabel();
		jLabel12 = new JLabel();
		jLabel13 = new JLabel();
		jLabel14 = new JLabel();
		jLabel15 = new JLabel();
		jLabel16 = new JLabel();
		jLabel17 = new JLabel();
		jLabel18 = new JLabel();
		jLabel19 = new JLabel();
		jLabel10 = new JLabel();
		lblCashPladge = new JLabel();
		lblReferrerOneNameKey = new JLabel();
		lblEmployeeNameKey = new JLabel();
		lblMemberCard = new JLabel();
		lblMemberLabel = new JLabel();
		lblWechatCard = new JLabel();
		lblMemberType = new JLabel();
		lblOpenTime = new JLabel();
		lblMemberDiscount = new JLabel();
		lblBalance = new JLabel();
		txtCashPledge = new JLabel();
		lblIntegral = new JLabel();
		lblStatus = new JLabel();
		lblTotalConsumption = new JLabel();
		lblCreateShop = new JLabel();
		lblReferrerOneName = new JLabel();
		lblEmployeeName = new JLabel();
		btnRecharge = new JButton();
		btnIntegral = new JButton();
		btnRechargeRecord = new JButton();
		btnEdit = new JButton();
		btnDisable = new JButton();
		btnReturnCard = new JButton();
		btnDelete = new JButton();
		lblMemberHead = new JLabel();
		btnCleanSelect = new JButton();
		btnDeposit = new JButton();
		btnOnceCardSelect = new JButton();
		btnConsume = new JButton();
		btnGift = new JButton();
		btnSecondaryCard = new JButton();
		btnRenew = new JButton();

		// Uses the look-and-feel's Button.highlight colour so the sidebar background follows the
		// installed UI defaults.
		memberInfoPanel.setBackground(UIManager.getDefaults().getColor("Button.highlight"));

		lblMemberName.setFont(new java.awt.Font(Config.boldFontName, // NOI18N
				Font.BOLD, 14));
		lblMemberName.setText("三");
		lblMemberName.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		lblMemberName.setVerifyInputWhenFocusTarget(false);

		jLabel5.setText("性别：");
		jLabel5.setFont(FontConfig.memberPanelPageMinFont);

		jLabel6.setText("电话：");
		jLabel6.setFont(FontConfig.memberPanelPageMinFont);

		jLabel7.setText("生日：");
		jLabel7.setFont(FontConfig.memberPanelPageMinFont);

		lblSex.setText("男士");
		lblSex.setFont(FontConfig.memberPanelPageMinFont);

		lblPhone.setText("13000000000");
		lblPhone.setFont(FontConfig.memberPanelPageMinFont);

		lblBirthday.setText("2017-01-01");
		lblBirthday.setFont(FontConfig.memberPanelPageMinFont);

		jSeparator1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		jLabel11.setText("会员卡号:");
		jLabel11.setFont(FontConfig.memberPanelPageMinFont);

		jLabel12.setText("微信会员卡号:");
		jLabel12.setFont(FontConfig.memberPanelPageMinFont);

		jLabel13.setText("会员分类:");
		jLabel13.setFont(FontConfig.memberPanelPageMinFont);

		jLabel14.setText("办卡日期:");
		jLabel14.setFont(FontConfig.memberPanelPageMinFont);
		jLabel14.setToolTipText("");

		jLabel15.setText("会员折扣:");
		jLabel15.setFont(FontConfig.memberPanelPageMinFont);

		jLabel16.setText("卡内余额:");
		jLabel16.setFont(FontConfig.memberPanelPageMinFont);

		lblCashPladge.setText("卡内押金:");
		lblCashPladge.setFont(FontConfig.memberPanelPageMinFont);

		jLabel17.setText("卡内积分:");
		jLabel17.setFont(FontConfig.memberPanelPageMinFont);

		jLabel18.setText("建档门店:");
		jLabel18.setFont(FontConfig.memberPanelPageMinFont);

		lblReferrerOneNameKey.setText("推 荐 人:");
		lblReferrerOneNameKey.setFont(FontConfig.memberPanelPageMinFont);

		lblEmployeeNameKey.setText("业 务 员:");
		lblEmployeeNameKey.setFont(FontConfig.memberPanelPageMinFont);

		jLabel19.setText("累计消费:");
		jLabel19.setFont(FontConfig.memberPanelPageMinFont);

		jLabel10.setText("标签:");
		jLabel10.setFont(FontConfig.memberPanelPageMinFont);

		lblMemberCard.setText("99505593");
		lblMemberCard.setFont(FontConfig.memberPanelPageMinFont);

		// Created apart from the others and wired to the shared btnListener under the name
		// cardWrite, which routes it to the listener's cardWrite case, where the selected member's
		// card number is written. The top-bar sequential write button also carries the name
		// cardWrite, but its own btnAction handles it.
		btnCardWrite = new JButton();
		btnCardWrite.setText("写卡");
		btnCardWrite.setName("cardWrite");
		btnCardWrite.setBackground(ColorConfig.COMMON_ORANGE);
		btnCardWrite.setForeground(Color.WHITE);
		btnCardWrite.addActionListener(btnListener);

		lblWechatCard.setText("无");
		lblWechatCard.setFont(FontConfig.memberPanelPageMinFont);

		lblMemberType.setText("金卡");
		lblMemberType.setFont(FontConfig.memberPanelPageMinFont);

		lblOpenTime.setText("开卡日期");
		lblOpenTime.setFont(FontConfig.memberPanelPageMinFont);

		lblMemberDiscount.setText("8.5折");
		lblMemberDiscount.setFont(FontConfig.memberPanelPageMinFont);

		lblBalance.setText("0.0");
		lblBalance.setFont(FontConfig.memberPanelPageMinFont);

		txtCashPledge.setText("0.0");
		txtCashPledge.setFont(FontConfig.memberPanelPageMinFont);

		lblIntegral.setText("5000");
		lblIntegral.setFont(FontConfig.memberPanelPageMinFont);

		lblStatus.setText("正常");
		lblStatus.setFont(FontConfig.memberPanelPageMinFont);

		// Reads the shop name from the current session, so the panel can only be built once the
		// session holds a shop entity. The text is replaced by "-" on clearing and by the member's
		// shop name in setMember.
		lblCreateShop.setText(Session.currentSession().getShopEntity().getName());
		lblCreateShop.setFont(FontConfig.memberPanelPageMinFont);

		lblReferrerOneName.setText("-");
		lblReferrerOneName.setFont(FontConfig.memberPanelPageMinFont);
		lblEmployeeName.setText("-");
		lblEmployeeName.setFont(FontConfig.memberPanelPageMinFont);
		lblTotalConsumption.setText("300.00");
		lblTotalConsumption.setFont(FontConfig.memberPanelPageMinFont);
		lblMemberLabel.setText("-");
		lblMemberLabel.setFont(FontConfig.memberPanelPageMinFont);

		btnRecharge.setText("充 值");
		btnRecharge.setFont(FontConfig.memberPanelPageMinFont);

		btnIntegral.setText("积 分");
		btnIntegral.setFont(FontConfig.memberPanelPageMinFont);

		btnRechargeRecord.setText("账户记录");
		btnRechargeRecord.setFont(FontConfig.memberPanelPageMinFont);

		btnEdit.setText("编 辑");
		btnEdit.setFont(FontConfig.memberPanelPageMinFont);

		btnDisable.setText("停 用");
		btnDisable.setFont(FontConfig.memberPanelPageMinFont);

		btnReturnCard.setText("退  卡");
		btnReturnCard.setFont(FontConfig.memberPanelPageMinFont);

		btnDelete.setText("删 除");
		btnDelete.setFont(FontConfig.memberPanelPageMinFont);

		btnDeposit.setText("寄存");
		btnDeposit.setFont(FontConfig.memberPanelPageMinFont);

		btnOnceCardSelect.setText("次卡操作");
		btnOnceCardSelect.setFont(FontConfig.memberPanelPageMinFont);

		btnConsume.setText("会员消费");
		btnConsume.setFont(FontConfig.memberPanelPageMinFont);

		btnGift.setText("会员礼品");
		btnGift.setFont(FontConfig.memberPanelPageMinFont);

		btnSecondaryCard.setText("副卡");
		btnSecondaryCard.setFont(FontConfig.memberPanelPageMinFont);

		btnRecharge.setName("recharge");
		btnRecharge.setFont(FontConfig.memberPanelPageMinFont);

		btnIntegral.setName("integral");
		btnIntegral.setFont(FontConfig.memberPanelPageMinFont);

		btnRechargeRecord.setName("rechargeRecord");
		btnRechargeRecord.setFont(FontConfig.memberPanelPageMinFont);

		btnEdit.setName("edit");
		btnEdit.setFont(FontConfig.memberPanelPageMinFont);

		btnDisable.setName("disable");
		btnDisable.setFont(FontConfig.memberPanelPageMinFont);

		btnReturnCard.setName("returnCard");
		btnReturnCard.setFont(FontConfig.memberPanelPageMinFont);

		btnDelete.setName("delete");
		btnDelete.setFont(FontConfig.memberPanelPageMinFont);

		btnDeposit.setName("deposit");
		btnDeposit.setFont(FontConfig.memberPanelPageMinFont);

		btnOnceCardSelect.setName("onceCardSelect");
		btnOnceCardSelect.setFont(FontConfig.memberPanelPageMinFont);

		btnConsume.setName("memberConsume");
		btnConsume.setFont(FontConfig.memberPanelPageMinFont);

		btnGift.setName("memberGift");
		btnGift.setFont(FontConfig.memberPanelPageMinFont);

		btnSecondaryCard.setName("secondaryCard");
		btnSecondaryCard.setFont(FontConfig.memberPanelPageMinFont);

		// Applies shared styling and the shared listener to the twelve operation buttons; the bold
		// 14-point font set here replaces the per-button fonts set above. The background is chosen
		// by name: recharge, edit, delete and deposit are green; integral, disable, onceCardSelect
		// and memberConsume are orange; rechargeRecord, returnCard, memberGift and secondaryCard
		// fall through to gray.
		Arrays
		.asList(btnRecharge, btnIntegral, btnRechargeRecord, btnEdit, btnDisable, btnReturnCard, btnDelete,
				btnDeposit, btnOnceCardSelect, btnConsume, btnGift, btnSecondaryCard)
		.forEach(b -> {
			b.addActionListener(btnListener);
			b.setFocusPainted(false);
			// Unfocusable buttons do not take keyboard focus when clicked, so focus stays with its
			// current owner, such as the search field.
			b.setFocusable(false);
			b.setForeground(Color.WHITE);
			b.setBorderPainted(false);
			b.setFont(new java.awt.Font(Config.boldFontName, // NOI18N
					Font.PLAIN, 14));
			String name = b.getName();
			if (name.equals(btnRecharge.getName()) || name.equals(btnEdit.getName())
					|| name.equals(btnDelete.getName()) || name.equals(btnDeposit.getName())) {
				b.setBackground(ColorConfig.COMMON_GREEN);
			} else if (name.equals(btnIntegral.getName()) || name.equals(btnDisable.getName())
					|| name.equals(btnOnceCardSelect.getName()) || name.equals(btnConsume.getName())) {
				b.setBackground(ColorConfig.COMMON_ORANGE);
			} else {
				b.setBackground(ColorConfig.COMMON_GRAY);
			}
		});

		lblMemberHead.setHorizontalAlignment(SwingConstants.CENTER);
		lblMemberHead.setIcon(Utils.getImageIcon(DEFAULT_HEAD_PAEH));

		btnCleanSelect.setText("清  除");
		btnCleanSelect.setForeground(Color.WHITE);
		btnCleanSelect.setFocusable(false);
		btnCleanSelect.setBorderPainted(false);
		btnCleanSelect.setBackground(ColorConfig.COMMON_GREEN);
		// Clearing resets only the detail side and the shared selection; the search field keeps
		// whatever has been typed.
		btnCleanSelect.addActionListener((e) -> {
			cleanMemberInfo();
		});

		btnRenew.setText("续  费");
		btnRenew.setForeground(Color.WHITE);
		btnRenew.setFocusable(false);
		btnRenew.setBorderPainted(false);
		btnRenew.setBackground(ColorConfig.COMMON_ORANGE);
		// Renew ignores clicks when nothing is selected. Unlike the shared-listener buttons, it
		// does not check for a null member id or the member's status here.
		btnRenew.addActionListener((e) -> {
			if (memberInfo != null) {
				MemberRenewDialog.loadDialog(memberInfo);
			}
		});
		// Hands the selection to the sales screen through gotoSale. Its colour and size are set
		// here and in the layout instead of in the shared loop above.
		btnSale = new JButton();
		btnSale.setText("转销售");
		btnSale.setForeground(Color.WHITE);
		btnSale.setFocusable(false);
		btnSale.setBorderPainted(false);
		btnSale.setBackground(ColorConfig.COMMON_GRAY);
		btnSale.addActionListener((e) -> {
			gotoSale();
		});
		// Fixed width for the card number and creating-shop value columns; the other value labels
		// pass -1, GroupLayout.DEFAULT_SIZE, as the preferred size, so they use their own
		// preferred width.
		int widthTxt = 100;
		javax.swing.GroupLayout memberInfoPanelLayout = new javax.swing.GroupLayout(memberInfoPanel);
		memberInfoPanel.setLayout(memberInfoPanelLayout);
		// Horizontal structure: the outer column holds the separator, then a block indented by 10
		// px. That block contains, in turn, the caption, value and write-button columns, three
		// button columns 90 px wide, and the avatar with the name, sex, status, phone and birthday
		// beside it. A final row holds clear, renew and sale. From left to right, the button
		// columns are delete, edit, recharge, deposit; onceCardSelect, integral, consume, disable;
		// secondaryCard, gift, rechargeRecord, returnCard.
		memberInfoPanelLayout.setHorizontalGroup(
				memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(memberInfoPanelLayout.createSequentialGroup().addContainerGap()
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jSeparator1).addGroup(
										memberInfoPanelLayout.createSequentialGroup().addGap(10, 10, 10)
										.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(memberInfoPanelLayout.createSequentialGroup()
														.addGroup(memberInfoPanelLayout
																.createParallelGroup(GroupLayout.Alignment.TRAILING)
																.addComponent(jLabel12).addComponent(jLabel11)
																.addComponent(jLabel13).addComponent(jLabel14)
																.addComponent(jLabel15).addComponent(jLabel16)
																.addComponent(lblCashPladge).addComponent(jLabel17)
																.addComponent(jLabel18).addComponent(jLabel10)
																.addComponent(lblEmployeeNameKey)
																.addComponent(lblReferrerOneNameKey))
														.addGap(8, 8, 8).addGroup(memberInfoPanelLayout
																.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(lblMemberCard, GroupLayout.PREFERRED_SIZE, widthTxt, GroupLayout.PREFERRED_SIZE)
																.addComponent(lblWechatCard, GroupLayout.PREFERRED_SIZE, -1,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(lblMemberType, GroupLayout.PREFERRED_SIZE, -1,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(lblOpenTime, GroupLayout.PREFERRED_SIZE, -1,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(lblMemberDiscount, GroupLayout.PREFERRED_SIZE, -1,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(lblBalance, GroupLayout.PREFERRED_SIZE, -1,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(txtCashPledge, GroupLayout.PREFERRED_SIZE, -1,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(lblIntegral, GroupLayout.PREFERRED_SIZE, -1,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(lblMemberLabel, GroupLayout.PREFERRED_SIZE, -1,GroupLayout.PREFERRED_SIZE)
																.addComponent(lblCreateShop, GroupLayout.PREFERRED_SIZE, widthTxt, GroupLayout.PREFERRED_SIZE)
																.addComponent(lblReferrerOneName,GroupLayout.PREFERRED_SIZE, -1,GroupLayout.PREFERRED_SIZE)
																.addComponent(lblEmployeeName,GroupLayout.PREFERRED_SIZE, -1,GroupLayout.PREFERRED_SIZE)
																)
														.addGap(8)
														.addGroup(memberInfoPanelLayout
																.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(btnCardWrite, GroupLayout.PREFERRED_SIZE, 80,
																		GroupLayout.PREFERRED_SIZE)))
												.addGroup(memberInfoPanelLayout.createSequentialGroup()
														.addGroup(memberInfoPanelLayout
																.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
																.addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnEdit, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnRecharge, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnDeposit, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE))
														.addGroup(memberInfoPanelLayout
																.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																.addComponent(btnOnceCardSelect, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnIntegral, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnConsume, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnDisable, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE))
														.addGroup(memberInfoPanelLayout
																.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(btnSecondaryCard, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnGift, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnRechargeRecord, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(btnReturnCard, GroupLayout.PREFERRED_SIZE, 90,
																		GroupLayout.PREFERRED_SIZE)))
												.addGroup(memberInfoPanelLayout.createSequentialGroup()
														.addComponent(lblMemberHead, GroupLayout.PREFERRED_SIZE, 90,
																GroupLayout.PREFERRED_SIZE)
														.addGap(18, 18, 18).addGroup(memberInfoPanelLayout
																.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addGroup(memberInfoPanelLayout.createSequentialGroup()
																		.addComponent(jLabel6)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(lblPhone, GroupLayout.PREFERRED_SIZE,
																				GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
																.addGroup(memberInfoPanelLayout.createSequentialGroup()
																		.addComponent(jLabel7)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(lblBirthday, GroupLayout.PREFERRED_SIZE, -1,
																				GroupLayout.PREFERRED_SIZE))
																.addGroup(
																		memberInfoPanelLayout.createSequentialGroup().addGroup(
																				memberInfoPanelLayout
																				.createParallelGroup(
																						GroupLayout.Alignment.LEADING)
																				.addComponent(lblMemberName, GroupLayout.PREFERRED_SIZE, 150,
																						GroupLayout.PREFERRED_SIZE)
																				.addGroup(memberInfoPanelLayout
																						.createSequentialGroup()
																						.addComponent(jLabel5)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.UNRELATED)
																						.addComponent(lblSex, 
																								GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.UNRELATED)
																						.addComponent(lblStatus, 
																								GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))).addGap(0, 0,
																										Short.MAX_VALUE))))))
										.addGroup(memberInfoPanelLayout.createSequentialGroup().addGap(10, 10, 10)
												.addComponent(btnCleanSelect, GroupLayout.PREFERRED_SIZE, 90,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(btnRenew, 
														GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
												.addComponent(btnSale, 
														GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		// Vertical spacing in pixels between consecutive detail rows and between button rows.
		int vGap = 10;
		// The vertical groups assign rows; together with the horizontal columns, they place each
		// button in a grid cell. Row one holds recharge, integral and rechargeRecord in columns
		// one to three. Row two holds edit, disable and returnCard, row three holds delete,
		// onceCardSelect and secondaryCard, and row four holds deposit, consume and gift. A gap
		// that prefers 107 px and may grow without limit pushes clear, renew and sale to the
		// bottom.
		memberInfoPanelLayout.setVerticalGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(memberInfoPanelLayout.createSequentialGroup().addContainerGap()
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(memberInfoPanelLayout.createSequentialGroup()
										.addComponent(lblMemberName, GroupLayout.PREFERRED_SIZE, 29,
												GroupLayout.PREFERRED_SIZE)
										.addGap(12, 12, 12).addGroup(memberInfoPanelLayout
												.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel5)
												.addComponent(lblSex).addComponent(lblStatus))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel6).addComponent(lblPhone))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel7).addComponent(lblBirthday)))
								.addGroup(memberInfoPanelLayout.createSequentialGroup().addGap(8, 8, 8)
										.addComponent(lblMemberHead, GroupLayout.PREFERRED_SIZE, 90,
												GroupLayout.PREFERRED_SIZE)))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addGroup(memberInfoPanelLayout.createSequentialGroup()
										.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel11).addComponent(lblMemberCard).addComponent(btnCardWrite))
										.addGap(14, 14, 14).addComponent(lblWechatCard)).addComponent(jLabel12))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel13).addComponent(lblMemberType))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel14).addComponent(lblOpenTime))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel15).addComponent(lblMemberDiscount))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel16).addComponent(lblBalance))
						.addGap(vGap, vGap, vGap)//卡内押金
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblCashPladge).addComponent(txtCashPledge))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel17).addComponent(lblIntegral))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel18).addComponent(lblCreateShop))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel10).addComponent(lblMemberLabel))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblReferrerOneNameKey).addComponent(lblReferrerOneName))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblEmployeeNameKey).addComponent(lblEmployeeName))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(btnRechargeRecord, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
								.addComponent(btnRecharge, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
								.addComponent(btnIntegral, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(btnReturnCard, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
								.addComponent(btnEdit, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
								.addComponent(btnDisable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnOnceCardSelect, GroupLayout.PREFERRED_SIZE, 35,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(btnSecondaryCard, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
						.addGap(vGap, vGap, vGap)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(btnDeposit, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnConsume, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnGift, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
						.addGap(vGap, vGap, vGap)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 107, Short.MAX_VALUE)
						.addGroup(memberInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(btnCleanSelect, GroupLayout.PREFERRED_SIZE, 35,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(btnRenew, 
										GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnSale, 
										GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		return memberInfoPanel;
	}
	/**
	 * With nothing selected, a message is shown. Otherwise SalesMemberPanel.checkMemberInfo must
	 * accept the member and the operator must confirm. Only then is the member added to the member
	 * panel of the current SalesPanel and the menu switched to SalesPanel. When checkMemberInfo
	 * rejects the member, nothing more happens here.
	 */
	private void gotoSale() {
		if(memberInfo==null) {
			MessageDialog.show(MessageConstant.MSG_MEMEBET_SELECTED_NULL);
			return ;
		}
		if(SalesMemberPanel.checkMemberInfo(memberInfo)) {
			boolean show = ConfirmDialog.show(String.format("使用当前会员：%s，确认跳转到销售页面吗", memberInfo.getMemberName()));
			if(show) {
				SalesMemberPanel salesMemberPanel = SalesPanel.getCurrentInstance().getSalesMemberPanel();
				salesMemberPanel.addMemberInfo(memberInfo);
				MenuPanel.getInstance().changePanel(SalesPanel.COMPONENT_NAME);
			}
		}
	}
	/**
	 * Value labels and action buttons of the detail panel; getMemberInfoPanel assigns them, and
	 * setMember and cleanMemberInfo write them.
	 */
	private JLabel lblBalance;
	private JLabel txtCashPledge;
	private JLabel lblBirthday;
	private JLabel lblIntegral;
	private JLabel lblMemberCard;
	private JLabel lblMemberDiscount;
	private JLabel lblMemberHead;
	private JLabel lblMemberName;
	private JLabel lblMemberType;
	private JLabel lblOpenTime;
	private JLabel lblPhone;
	private JLabel lblSex;
	private JLabel lblStatus;
	private JLabel lblTotalConsumption;
	private JLabel lblWechatCard;
	private JLabel lblMemberLabel;
	private JLabel lblCreateShop;

	private JLabel lblReferrerOneName;
	private JLabel lblEmployeeName;
	private JButton btnCleanSelect;
	private JButton btnSale;
	private JButton btnDelete;
	private JButton btnDisable;
	private JButton btnEdit;
	private JButton btnIntegral;
	private JButton btnRecharge;
	private JButton btnRechargeRecord;
	private JButton btnRenew;
	private JButton btnReturnCard;
	private JButton btnCardWrite;

	/**
	 * Search-side components assigned in getContentPanel; setRefreshCardView shows or hides
	 * btnSwingCard, together with the two write buttons, according to the card-reader setting.
	 */
	private JTextField txtSearchMember;
	private JButton btnSearch;
	private JLabel lblSearchFace;
	private JButton btnSwingCard;
	/**
	 * Creates the left area: a top row of shortcut buttons built from btnValues, then a search row
	 * and an on-screen keyboard beneath it. It assigns txtSearchMember, btnSearch, lblSearchFace,
	 * btnSwingCard and btnSequentialWriteCard, so it must run before anything that touches them.
	 */
	public JPanel getContentPanel() {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		JPanel cTopPanel = new JPanel();
		cTopPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 20));
		// Each row holds the caption, the button name and an icon file under /images/. The name is
		// the key btnAction switches on, so a row and its case must change together. The last two
		// rows use the same icon file.
		String[][] btnValues = { { "新增会员", "addMember", "addMember.png" },
				{ "会员管理", "memberManager", "memberManage.png" },
				{ "会员设置", "memberSetting", "memberSet.png" },
				{ "会员分类", "memberCategory", "memberCategory.png" },
				{ "顺序写卡", "cardWrite", "cardWrite.png" },
				{ "批量制卡", "memberBatchCard", "memberBatchCard.png" },
				{ "快速寄存", "memberQuickDeposit", "memberBatchCard.png" }
		};
		// One listener handles every shortcut button by its name; a name without a case is
		// ignored.
		ActionListener btnAction = e -> {
			JButton curBtn = (JButton) e.getSource();
			switch (curBtn.getName()) {
			// Adding a member is refused while NetworkState reports offline, before any dialog
			// opens.
			case "addMember":
				//会员新增按钮判断当前网络状态是否为online
				if (!NetworkState.isOnline()) {
					MessageDialog.show("网络不通，无法新增会员");
				} else {
					MemberEditDialog.loadDialog();
				}
				break;
			case "memberManager":
				MainPanel.getInstance().changePanel(MemberManagePanel.COMPONENT_NAME);
				break;
			// Only users whose identity value is 2 or less may open the settings panel, which is
			// switched to by its literal name rather than by a constant.
			case "memberSetting":
				User userInfo = Session.currentSession().getUser();
				Integer identity = userInfo.getIdentity();
				if (identity <= 2) {
					MainPanel.getInstance().changePanel("MemberSettingPanel");
				} else {
					MessageDialog.show("只允许老板和店长设置");
				}
				break;
			case "memberCategory":
				MainPanel.getInstance().changePanel(MemberCategoryPanel.COMPONENT_NAME);
				break;
			// Sequential card writing: the dialog supplies the card number to write, whether a
			// member should also be created, and the category for that member. The reader work is
			// deferred with invokeLater, and the callback returns false to the dialog at once,
			// before the card is read or written.
			case "cardWrite":
				MemberWriteCardDialog.loadDialog("请输入写卡卡号", "写卡",val->{
					String cardNo = val.getCardNo();
					Boolean add = val.getAdd();
					Integer categoryId = val.getCategoryId();
					SwingUtilities.invokeLater(() -> {
						// The card is read before writing. A read whose return code is not ok
						// leaves show at true, so the write goes ahead without asking.
						JSONObject cardRead =  CardReaderOperation.cardRead();
						//返回码判断是否成功
						String returnCode = cardRead.getString("returnCode");
						boolean show = true;
						// A successfully read code is split on the comma into merchant id and card
						// number. A card of this merchant asks before overwriting and shows its
						// current number, while a card of another merchant stops here without
						// writing. For example, the code "12,A001" read with session merchant 12
						// asks about overwriting A001.
						if ("ok".equals(returnCode)) {
							//成功
							String memberCode = cardRead.getString("memberCode");
							String[] split = memberCode.split(",");
							//判断商户ID
							if (Session.currentSession().getMerchantId().intValue() == Utils.parseInteger(split[0]).intValue()) {
								//提示信息
								show = ConfirmDialog.show(String.format("该卡已经存在卡号【%s】，确定继续写卡？", split[1]));
							} else {
								MessageDialog.show("非本商户会员卡，禁止重新写卡");
								return ;
							}
						}
						if(show) {
							// Writes the number from the dialog together with the session merchant
							// id; a return code other than ok shows the reader's message, and no
							// member is created.
							JSONObject jsonObject = CardReaderOperation.cardWrite(cardNo,Session.currentSession().getMerchantId().intValue());
							String message = jsonObject.getString("message");
							String code = jsonObject.getString("returnCode");
							if (!"ok".equals(code)) {
								MessageDialog.show(message);
							} else {
								// When the dialog asked for it, a minimal member is created: its
								// name and card number are both the written number, it gets the
								// chosen category, sex and permanence are set to Utils.ZERO, and
								// the current user is its employee. The reader's message is shown
								// in both outcomes; on failure the synchronisation error is
								// appended to it.
								if(add) {
									MemberInfoEntity memberInfoEntity = new MemberInfoEntity();
									memberInfoEntity.setMemberName(cardNo);
									memberInfoEntity.setCardNo(cardNo);
									memberInfoEntity.setLevelId(categoryId);
									memberInfoEntity.setSex(Utils.ZERO);
									memberInfoEntity.setIsPermanented(Utils.ZERO);
									memberInfoEntity.setEmployeeId(Session.currentSession().getUserId());
									BaseDto baseDto = MemberSynchronized.memberOperate(memberInfoEntity);
									if(baseDto.isSuccess()) {
										MessageDialog.show(message);
									}else {
										MessageDialog.show(message+",新增会员："+ baseDto.getMsgString());
									}
								}else {
									MessageDialog.show(message);
								}
							}
						}
					});
					return false;
				});
				break;
			case "memberBatchCard":
				MemberBatchCardDialog.loadDialog();
				break;
			case "memberQuickDeposit":
				MemberDepositAddDialog.loadQuickDialog();
				break;
			}
		};
		// Every shortcut button gets the same size, border, font and listener; its icon is loaded
		// from /images/ followed by the third column of its row.
		for (String[] btnVal : btnValues) {
			JButton btn = new JButton(btnVal[0]);
			btn.setName(btnVal[1]);
			btn.setPreferredSize(new Dimension(110, 45));
			btn.setIcon(new ImageIcon(getClass().getResource("/images/".concat(btnVal[2]))));
			btn.setBorder(Config.DEFAULT_BORDER);
			btn.setBackground(Color.WHITE);
			btn.addActionListener(btnAction);
			btn.setFont(FontConfig.memberRegistrationPageMinFont);
			// The cardWrite button is kept in btnSequentialWriteCard so setRefreshCardView can
			// hide it when the card reader is off; it still joins the row in the same position as
			// the others.
			if ("cardWrite".equals(btnVal[1])) {
				btnSequentialWriteCard = btn;
				cTopPanel.add(btnSequentialWriteCard);
			} else {
				cTopPanel.add(btn);
			}
		}

		txtSearchMember = new JTextField(); // 搜索会员
		JPanel cContentPanel = new JPanel();
		JPanel searchMemberPanel = new JPanel();
		// The on-screen keyboard types into txtSearchMember; its confirm key is wired further down
		// to click btnSearch.
		KeyboardPanel keyboardPanel = new KeyboardPanel(txtSearchMember, new Font(FontConfig.KaiTi, Font.PLAIN, 20));
		btnSearch = new JButton();
		JLabel lblEmpty = new JLabel();

		btnSwingCard = new JButton(); // 刷卡按钮

		// Releasing Enter in the search field runs the same search as the button, through doClick,
		// so every listener on btnSearch fires.
		txtSearchMember.addKeyListener(new EnterKeyListener() {
			@Override
			public void enterKeyReleased(KeyEvent evt) {
				btnSearch.doClick();
			}
		});

		// This preferred size is replaced a few lines later by 390 by 50, which is the one the
		// layout uses.
		txtSearchMember.setPreferredSize(new java.awt.Dimension(275, 40));

		cContentPanel.setLayout(new BorderLayout(0, 50));
		searchMemberPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 15));

		txtSearchMember.setFont(new java.awt.Font(Config.normalFontName, // NOI18N
				Font.PLAIN, 16));

		txtSearchMember.setPreferredSize(new java.awt.Dimension(390, 50));
		// The border has orange top, left and bottom edges but no right edge, and btnSearch's
		// border lacks the left edge, so the field and the button join into one control.
		txtSearchMember.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 0, ColorConfig.COMMON_ORANGE),
				BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		searchMemberPanel.add(txtSearchMember);

		btnSearch.setText("查 找");
		btnSearch.setFont(new java.awt.Font(Config.normalFontName, // NOI18N
				Font.PLAIN, 14));
		btnSearch.setForeground(Color.WHITE);
		btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
		btnSearch.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.COMMON_ORANGE));
		btnSearch.setFocusPainted(false);
		btnSearch.setFocusable(false);
		btnSearch.setPreferredSize(new java.awt.Dimension(100, 50));
		// Searches with the typed text and the search type from configuration.
		btnSearch.addActionListener(e -> {
			searchMember();
		});

		searchMemberPanel.add(btnSearch);

		lblSearchFace = new JLabel();
		lblSearchFace.setHorizontalAlignment(JLabel.CENTER);
		lblSearchFace.setText("");
		lblSearchFace.setHorizontalTextPosition(SwingConstants.CENTER);
		lblSearchFace.setPreferredSize(new Dimension(64, 48));

		lblSearchFace.setIcon(Utils.getImageIcon("/images/".concat("faceR_48.png")));
		// Clicking the face icon opens face search. Only the first member of a non-empty result
		// becomes the selection; a null or empty result leaves the current selection unchanged.
		lblSearchFace.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				SearchFaceDialog.loadDialog((memberList)->{
					if(memberList!=null&&memberList.size()>0) {
						memberInfo = memberList.get(0);
						setMember();
					}
				});
			}
		});
		searchMemberPanel.add(lblSearchFace);

		lblEmpty.setPreferredSize(new java.awt.Dimension(15, 0));
		searchMemberPanel.add(lblEmpty);

		btnSwingCard.setText("刷 卡");
		btnSwingCard.setFont(new java.awt.Font(Config.boldFontName, // NOI18N
				Font.PLAIN, 14));
		btnSwingCard.setForeground(Color.WHITE);
		btnSwingCard.setIcon(Utils.getImageIcon("/images/".concat("slot_card.png")));
		btnSwingCard.setBackground(ColorConfig.COMMON_GREEN);
		btnSwingCard.setBorderPainted(false);
		btnSwingCard.setFocusPainted(false);
		btnSwingCard.setFocusable(false);
		btnSwingCard.setPreferredSize(new java.awt.Dimension(100, 50));
		// Card swipe: the read runs in a later event-thread task, and its result is matched
		// against the session merchant before any search.
		btnSwingCard.addActionListener(e -> {
			
			SwingUtilities.invokeLater(() -> {
                try {
        			JSONObject cardRead =  CardReaderOperation.cardRead();
        			String memberCode = cardRead.getString("memberCode");
        			// The card code is "merchantId,cardNo". Only a card whose first part equals
        			// the session merchant and whose second part is non-empty is searched, by card
        			// number with search type Utils.ZERO. Any exception, including one from a code
        			// without a comma, is printed and reported to the operator.
        			if(Utils.isNotEmpty(memberCode)) {
        				//parse memberCode
        				String[] split = memberCode.split(",");
        				//校验是否为本店会员信息
        				if(Session.currentSession().getMerchantId().intValue() == Utils.parseInteger(split[0]).intValue() && Utils.isNotEmpty(split[1])) {
                            searchMember(split[1],Utils.ZERO);
        				}else {
        					MessageDialog.show("非本店会员卡");
        				}
        				
        			}else {
        				// With no member code, the reader's own message is shown instead of
        				// searching.
        				MessageDialog.show(cardRead.getString("message"));
        			}
                } catch (Exception exception) {
                    // The stack trace goes to standard error rather than to the slf4j logger this
                    // class uses elsewhere.
                    exception.printStackTrace();
                    MessageDialog.show("读卡失败，请重试");
                }
            });
		});
		searchMemberPanel.add(btnSwingCard);
		JPanel keyboardContentPanel = new JPanel();
		keyboardContentPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		keyboardPanel.setPreferredSize(new Dimension(635, 270));
		keyboardPanel.setMaximumSize(new Dimension(1024, 485));
		// The keyboard's confirm key behaves like Enter in the field.
		keyboardPanel.setConfirmListener(() -> {
			btnSearch.doClick();
		});
		keyboardContentPanel.add(keyboardPanel);

		cContentPanel.add(searchMemberPanel, BorderLayout.NORTH);
		cContentPanel.add(keyboardContentPanel, BorderLayout.CENTER);

		contentPanel.add(cTopPanel, BorderLayout.NORTH);
		contentPanel.add(cContentPanel, BorderLayout.CENTER);
		return contentPanel;
	}

	/**
	 * Searches with whatever is typed. The type comes from configuration, and Integer.valueOf
	 * throws NumberFormatException if that setting is not a whole number.
	 */
	private void searchMember() {
		searchMember(txtSearchMember.getText(),Integer.valueOf(ConfigProperties.getMemberSearchType()));
	}
	
	/**
	 * Lets other code select a member: null clears the panel; otherwise the member becomes the
	 * shared selection, the labels are refreshed and the search text is emptied.
	 */
	public void setMemberInfo(MemberInfoDto memberInfo) {
		if (memberInfo == null) {
			cleanMemberInfo();
			return;
		}
		// Written through the class name because the parameter shadows the static field.
		MemberPanel.memberInfo = memberInfo;
		setMember();
		txtSearchMember.setText("");
	}
	
	/**
	 * 按输入内容和查询方式查找会员
	 */
	private void searchMember(String str,Integer type) {
		// Blank input shows MSG_MEMBER_INFO_NULL and leaves the field alone. Otherwise the member
		// service from GetSqlite is asked. A returnCode of ok with a non-empty memberInfoDto
		// replaces the selection; anything else shows MSG_MEMBER_QUERY_NULL and keeps the previous
		// selection. Both non-blank outcomes clear the search text.
		if(Utils.isNotEmpty(str)) {
			JSONObject jsonObject = GetSqlite.getInstance().getMemberService().findMemberInfoDto(str, type);
			String returnCode = jsonObject.getString("returnCode");
			if("ok".equals(returnCode)&&Utils.isNotEmpty(jsonObject.getString("memberInfoDto"))) {
				// The nested object is serialised back to JSON text and parsed again so that
				// fastjson maps it onto MemberInfoDto's fields.
				memberInfo = JSON.parseObject(jsonObject.getJSONObject("memberInfoDto").toJSONString(), MemberInfoDto.class);
				setMember();
			}else {
				MessageDialog.show(MessageConstant.MSG_MEMBER_QUERY_NULL);
			}
			txtSearchMember.setText("");
		}else {
			MessageDialog.show(MessageConstant.MSG_MEMBER_INFO_NULL);
		}
	}

	/**
	 * Singleton reference set by getInstance; load refreshes the labels through this reference
	 * rather than through this.
	 */
	static MemberPanel memberPanel;

	/**
	 * Creates the panel lazily on the first call and returns the same one afterwards. The
	 * constructor reads the session's shop, so the first call must come after the session is set
	 * up.
	 */
	public static MemberPanel getInstance() {
		if (memberPanel == null) {
			memberPanel = new MemberPanel();
		}
		return memberPanel;
	}

	/**
	 * Currently selected member, shared by every instance. null means nothing is selected, and the
	 * action listener also treats a member with a null id as nothing selected.
	 */
	static MemberInfoDto memberInfo;

	static final int VK_DELETE_ALL = -99;
	private JButton btnDeposit;
	private JButton btnOnceCardSelect;
	private JButton btnConsume;
	private JButton btnGift;
	private JButton btnSecondaryCard;

	private JButton btnSequentialWriteCard;
	/**
	 * Sets only the shared selection and leaves the labels alone: a null id yields an empty
	 * MemberInfoDto, any other id the member returned by MemberSynchronized.findMemberById. The
	 * labels show it after the next setMember or load.
	 */
	public static void setMemberInfo(Integer memberId) {
		memberInfo = memberId == null ? new MemberInfoDto() : MemberSynchronized.findMemberById(memberId);
	}

	/**
	 * Status text colours indexed by member status: 0 is green, 1 orange, 2 red.
	 */
	static Color[] STATUS_COLOR = { ColorConfig.COMMON_GREEN, ColorConfig.COMMON_ORANGE, Color.RED };

	// 判断会员状态修改界面显示内容
	public void setMember() {
		// Needs a non-null memberInfo. It copies the member's fields into the labels, loads the
		// avatar, then adapts the action buttons to the member's status.
		lblMemberName.setText(memberInfo.getMemberName());
		lblSex.setText(memberInfo.getSexText());
		lblPhone.setText(memberInfo.getMemberPhone());
		// A null birthday shows empty text; otherwise DateUtils.stampToDateStr formats the
		// timestamp.
		lblBirthday.setText(memberInfo.getBirthday() == null ? "" : DateUtils.stampToDateStr(memberInfo.getBirthday()));
		lblMemberCard.setText(memberInfo.getCardNo());
		lblWechatCard.setText(Utils.ifNull(memberInfo.getWechatCardNo(), "无"));
		lblMemberType.setText(memberInfo.getCategoryName());
		lblOpenTime.setText(DateUtils.stampToDateStr(memberInfo.getCreateTime()));
		lblMemberDiscount.setText(memberInfo.getDiscoutText());
		lblBalance.setText(Utils.toString(memberInfo.getBalanceAmount()));
		txtCashPledge.setText(Utils.toString(memberInfo.getCashPledge()));
		lblIntegral.setText(Utils.toString(memberInfo.getSurplusIntegral()));
		lblCreateShop.setText(memberInfo.getShopName());
		lblReferrerOneName.setText(memberInfo.getReferrerOneName());
		lblEmployeeName.setText(memberInfo.getEmployeeName());
		lblMemberLabel.setText("-");
		// The label is reset to "-" first so a previous member's label text does not remain when
		// this member has none.
		if(Utils.isNotEmpty(memberInfo.getMemberLabel())) {
			lblMemberLabel.setText(memberInfo.getMemberLabel());	
		}
		lblStatus.setText(memberInfo.getStatusText());
		// A handleStats of 3 forces orange whatever the status; otherwise the colour comes from
		// STATUS_COLOR by status. For example, status 2 with handleStats 1 gives red.
		lblStatus.setForeground(memberInfo.getHandleStats().equals(3)?ColorConfig.COMMON_ORANGE:STATUS_COLOR[memberInfo.getStatus()]);
		lblTotalConsumption.setText(Utils.toString(memberInfo.getConsumeAmount()));
		// An empty head-image name uses the bundled default avatar without contacting the server.
		if (Utils.isEmpty(memberInfo.getHeadImage())) {
			lblMemberHead.setIcon(Utils.getImageIcon(MemberPanel.DEFAULT_HEAD_PAEH));
		} else {
			try {
				// The avatar is fetched synchronously from the server on the calling thread. An
				// IOException, or a response that ImageIO cannot decode, falls back to the default
				// head.
				URL srcImage = new URL(App.Server.SERVER_URL.concat("memberImages/").concat(memberInfo.getHeadImage()));
				try (InputStream inputStream = srcImage.openStream()) {
				BufferedImage bufferedImage = ImageIO.read(inputStream);
				// ImageIO.read returns null when no installed reader recognises the data, so that
				// case also falls back to the default avatar.
				if (bufferedImage == null) {
					lblMemberHead.setIcon(Utils.getImageIcon(MemberPanel.DEFAULT_HEAD_PAEH));
				} else {
					// The downloaded picture is scaled to 80 by 80 pixels to fit inside the
					// 90-pixel avatar column of the layout.
					ImageIcon headImage = new ImageIcon(bufferedImage.getScaledInstance(80, 80, Image.SCALE_DEFAULT));
					lblMemberHead.setIcon(headImage);
				}
				}
			} catch (IOException ioException) {
				lblMemberHead.setIcon(Utils.getImageIcon(MemberPanel.DEFAULT_HEAD_PAEH));
			}
		}
		// Integer.compareTo returns 1 for any status above 0, so statuses 1 and 2 show the
		// re-enable caption and status 0 shows disable. With status 2 the button is hidden just
		// below anyway.
		btnDisable.setText(memberInfo.getStatus().compareTo(0) == 1 ? "重新启用" : "停 用");
		btnReturnCard.setText(memberInfo.getStatus().equals(2) ? "重新发卡" : "退 卡");
		// Status 2 makes the delete slot a real delete; for every other status the same button
		// offers a password change, matching the listener's delete case, which acts on statuses 0
		// and 2 only.
		boolean isReturn = memberInfo.getStatus().equals(2);
		if(isReturn) {
			btnDelete.setText("删 除");
		}else {
			btnDelete.setText("修改密码");
		}
		btnDisable.setVisible(!isReturn);
		// Only status 0 shows the eight buttons that work on an active card. rechargeRecord,
		// returnCard and delete keep their visibility in every status, and disable is visible in
		// every status but 2.
		boolean isShow = Utils.ZERO.equals(memberInfo.getStatus());
		btnRecharge.setVisible(isShow);
		btnConsume.setVisible(isShow);
		btnEdit.setVisible(isShow);
		btnOnceCardSelect.setVisible(isShow);
		btnGift.setVisible(isShow);
		btnSecondaryCard.setVisible(isShow);
		btnIntegral.setVisible(isShow);
		btnDeposit.setVisible(isShow);
		// The write-card button follows the card-reader setting each time a member is shown,
		// undoing the hide done by cleanMemberInfo.
		btnCardWrite.setVisible(ConfigProperties.cardReaderOpen());
	}

	/**
	 * Resets every detail label to "-", restores the default avatar and drops the selection. The
	 * write-card button is hidden here, but setMember, and load and the constructor through
	 * setRefreshCardView, show it again when the card reader is enabled.
	 */
	public void cleanMemberInfo() {
		// Every value label, including status and total consumption, gets the same placeholder
		// text.
		String emptyText = "-";
		JLabel[] lbls = { lblMemberName, lblSex, lblPhone, lblBirthday,
				lblMemberCard, lblWechatCard, lblMemberType, lblOpenTime,
				lblMemberDiscount, lblBalance, txtCashPledge, lblIntegral, lblStatus, lblCreateShop,lblReferrerOneName,lblEmployeeName,lblTotalConsumption,lblMemberLabel};
		Arrays.stream(lbls).forEach(l -> l.setText(emptyText));
		lblMemberHead.setIcon(Utils.getImageIcon(MemberPanel.DEFAULT_HEAD_PAEH));
		btnDisable.setText("停 用");
		btnReturnCard.setText("退 卡");
		btnCardWrite.setVisible(false);
		// With the shared selection at null, the action listener ignores clicks until another
		// member is chosen.
		memberInfo=null;
	}

	/**
	 * Shared handler for the detail buttons; each case checks the member's status and card type
	 * before opening a dialog or sending a change. Statuses 0, 1 and 2 are tested below. A
	 * memberCardType equal to Utils.ONE marks a secondary card, whose related id is parsed from
	 * relationIds.
	 */
	class ChangeActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Clicks with no selection, or with a member without an id, such as the empty
			// MemberInfoDto from setMemberInfo(null), do nothing.
			if (memberInfo == null || memberInfo.getMemberId() == null)
				return;
			JButton curBtn = (JButton) e.getSource();
			switch (curBtn.getName()) {
			// Recharge needs status 0; any other status is ignored without a message.
			case "recharge":
				if (memberInfo.getStatus().equals(0)) {
					MemberRechargeDialog.loadDialog(memberInfo);
				}
				break;
			case "integral":
				// Editing points needs status 0 and a category that accumulates points. A
				// non-accumulating category shows a message in any status, while an accumulating
				// one with status 1 or 2 does nothing.
				if (memberInfo.getStatus().equals(0) && memberInfo.isAccumulateIntegral()) {
					MemberIntegralEditDialog.loadDialog(memberInfo.getMemberId(), memberInfo.getSurplusIntegral());
				}else if (!memberInfo.isAccumulateIntegral()) {
					MessageDialog.show("该会员卡类别不允许积分!");
				}
				break;
			case "rechargeRecord":
				
				//判断是否为副卡信息
				Integer memberId = memberInfo.getMemberId();
				// For a secondary card, the account history opens for the id parsed from
				// relationIds instead of the card's own id.
				if(Utils.ONE.equals(memberInfo.getMemberCardType())) {
					memberId = Utils.parseInteger(memberInfo.getRelationIds());
				}
				MemberRecordDialog.loadDialog(memberId);
				break;
			case "edit":
				// Secondary cards are edited in the secondary-card dialog in mode 1 with the
				// related id; other cards use the member edit dialog in mode 1, the mode that the
				// returnCard case replaces with 2.
				if(Utils.ONE.equals(memberInfo.getMemberCardType())) {
					MemberSecondaryCardDialog.loadDialog(memberInfo,1,Utils.parseInteger(memberInfo.getRelationIds()));
				}else {
					MemberEditDialog.loadDialog(memberInfo,1);
				}
				break;
			case "disable":
				// Disable and re-enable share this button: status 2 must be reissued first, status
				// 0 moves to 1, and status 1 moves back to 0. Each direction needs its own
				// permission flag and a confirmation.
				if (memberInfo.getStatus().equals(2)) {
					MessageDialog.show("请先发卡！");
					return;
				}
				// A permission flag equal to Utils.ZERO refuses; any other value, including null,
				// lets the operator through.
				if (memberInfo.getStatus().equals(0)) {
					//如果有权限则响应该停用方法  
					if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateDisable())) {
						MessageDialog.show("没有会员停用权限");
						return;
					}
					if (ConfirmDialog.show("你确定要停用该会员！")) {
						// The change is made on a deep copy, so the shown member keeps its old
						// status if sending fails; only on success is the new status copied back
						// and the panel repainted. Secondary cards are sent through
						// addMemberSecondary, all others through memberOperate.
						MemberInfoEntity memberEntity = Utils.deepCopy(memberInfo, MemberInfoEntity.class);
						memberEntity.setStatus(1);
						Integer memberCardType = memberInfo.getMemberCardType();
						BaseDto result = null;
						//判断副卡逻辑
						if(Utils.ONE.equals(memberCardType)) {
							result = MemberSynchronized.addMemberSecondary(memberEntity);
						}else {
							result = MemberSynchronized.memberOperate(memberEntity);
						}
						if (result.isSuccess()) {
							memberInfo.setStatus(memberEntity.getStatus());
							setMember();
						} else {
							MessageDialog.show(result.getMsgString());
						}
					}
				} else if (memberInfo.getStatus().equals(1)) {
					// Re-enabling is gated by the activate flag in the same way: only Utils.ZERO
					// refuses.
					if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateActivate())) {
						MessageDialog.show("没有会员激活权限");
						return;
					}
					//如果有权限则响应该重新启动方法  
					if (ConfirmDialog.show("你确定要重新启用该会员！")) {
						MemberInfoEntity memberEntity = Utils.deepCopy(memberInfo, MemberInfoEntity.class);
						memberEntity.setStatus(0);
						Integer memberCardType = memberInfo.getMemberCardType();
						BaseDto result = null;
						//判断副卡逻辑
						if(Utils.ONE.equals(memberCardType)) {
							result = MemberSynchronized.addMemberSecondary(memberEntity);
						}else {
							result = MemberSynchronized.memberOperate(memberEntity);
						}
						if (result.isSuccess()) {
							memberInfo.setStatus(memberEntity.getStatus());
							setMember();
						} else {
							MessageDialog.show(result.getMsg().toString());
						}
					}
				}
				break;
			// Secondary cards cannot be returned. For other cards, status 2 opens the edit dialog
			// in mode 2 to reissue the card, and any other status opens the return dialog.
			case "returnCard":
				//判断是否为副卡
				if(Utils.ONE.equals(memberInfo.getMemberCardType())) {
					MessageDialog.show("副卡不能进行退卡操作！");
					return ;
				}
				if (!memberInfo.getStatus().equals(2)) {
					MemberReturnCardDialog.loadDialog(memberInfo);
				} else {
					MemberEditDialog.loadDialog(memberInfo,2);
				}
				break;
			case "delete":
				// With status 0 this button changes the password. The password flag must equal
				// Utils.ONE, so a null flag refuses, the reverse of the disable check. load runs
				// once loadDialog returns, to re-read the member. Status 1 matches neither branch,
				// so the click does nothing.
				if (memberInfo.getStatus().equals(0)) {
					//修改密码 
					if (Utils.ONE.equals(Session.currentSession().getUserThrones().getMemberOperatePassword())) {
						//显示修改密码对话框
						PasswordMemberDialog.loadDialog(memberInfo);
						// Re-reads the member by id and repaints, so that changes made in the
						// dialog appear in the panel.
						load();
					}else {
						MessageDialog.show("没有会员修改密码权限");
					}
				} else if (memberInfo.getStatus().equals(2)) {
					if (ConfirmDialog.show("你确定要删除该会员！")) {
						// Deletion sends a new entity that carries only the member id and
						// isDeleted set to 1, not a copy of the member; on success the selection
						// is cleared.
						MemberInfoEntity memberEntity = new MemberInfoEntity();
						memberEntity.setMemberId(memberInfo.getMemberId());
						memberEntity.setIsDeleted(1);
						BaseDto result = MemberSynchronized.memberOperate(memberEntity);
						if (result.isSuccess()) {
							MessageDialog.show("删除会员成功！");
							cleanMemberInfo();
						}else {
							MessageDialog.show(result.getMsg().toString());
						}
					}
				}
				break;
			case "deposit":
				// Deposits need status 0; for a secondary card, the deposit dialog opens for the
				// related id parsed from relationIds.
				if (memberInfo.getStatus().equals(0)) {
					Integer memberCardType = memberInfo.getMemberCardType();
					if(Utils.ONE.equals(memberCardType)) {
						MemberdepositDialog.loadDialog(Utils.parseInteger(memberInfo.getRelationIds()));
					}else {
						MemberdepositDialog.loadDialog(memberInfo.getMemberId());
					}
				} else {
					MessageDialog.show("改卡已停用或已退卡，请重新启用或开卡！");
				}
				break;
			case "onceCardSelect":
				if (memberInfo.getStatus().equals(0)) {
					// The clicked button is passed to the dialog along with the member; like
					// consume and gift, this needs status 0.
					MemberOnceCardSelectDialog.loadDialog(curBtn, memberInfo);
				} else {
					MessageDialog.show("改卡已停用或已退卡，请重新启用或开卡！");
				}
				break;
			case "memberConsume":
				if (memberInfo.getStatus().equals(0)) {
					MemberConsumeDialog.loadDialog(memberInfo);
				} else {
					MessageDialog.show("改卡已停用或已退卡，请重新启用或开卡！");
				}
				break;
			case "memberGift":
				if (memberInfo.getStatus().equals(0)) {
					MemberGiftDialog.loadDialog(memberInfo);
				} else {
					MessageDialog.show("改卡已停用或已退卡，请重新启用或开卡！");
				}
				break;
			// Adding a secondary card needs status 0 and a card type equal to Utils.ZERO. A card
			// of type Utils.ONE gets its own message in any status. Every other combination, such
			// as status 1 on a main card or status 0 with a null type, shows the
			// disabled-or-returned message.
			case "secondaryCard":
				//判断现有卡不能添加副卡
				if (memberInfo.getStatus().equals(0)&& Utils.ZERO.equals(memberInfo.getMemberCardType())) {
					//副卡不能制作副卡
					MemberSecondaryCardDialog.loadDialog(memberInfo.getMemberId());
				} else if (Utils.ONE.equals(memberInfo.getMemberCardType())) {
					MessageDialog.show("副卡不能进行添加副卡操作！");
				} else {
					MessageDialog.show("改卡已停用或已退卡，请重新启用或开卡！");
				}
				break;
			// Writes the selected member's card number to a physical card through ICCardWrite.
			case "cardWrite":
				if(memberInfo!=null) {
					ICCardWrite(memberInfo.getCardNo());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Refreshes the view when the panel is shown. The selection is re-read by id so changes made
	 * elsewhere appear, and if findMemberById gives null the panel is cleared. The labels are
	 * updated through the static memberPanel, focus returns to the search field in a later
	 * event-thread task, and the card-reader buttons are synced last.
	 */
	@Override
	public void load() {
		if(memberInfo!=null) {
			memberInfo = MemberSynchronized.findMemberById(memberInfo.getMemberId());
		}
		if (memberInfo == null) {
			memberPanel.cleanMemberInfo();
		} else {
			memberPanel.setMember();
		}
		SwingUtilities.invokeLater(() -> {
			txtSearchMember.requestFocusInWindow();
		});
		setRefreshCardView();
	}
	
	/**
	 * Shows or hides the three card-reader buttons, the detail write, the swipe and the sequential
	 * write, from ConfigProperties.cardReaderOpen. The Boolean is unboxed, so the setting must not
	 * yield null.
	 */
	public void setRefreshCardView() {
		Boolean cardReaderOpen = ConfigProperties.cardReaderOpen();
		//控制硬件读写卡按钮是否展示
        btnCardWrite.setVisible(cardReaderOpen);
        btnSwingCard.setVisible(cardReaderOpen);
		btnSequentialWriteCard.setVisible(cardReaderOpen);
	}

	/**
	 * Writes the given number after the same ownership check as sequential writing: the card is
	 * read first, a card of another merchant is refused, a card of this merchant needs
	 * confirmation showing its current number, and a failed read writes without asking. Unlike
	 * sequential writing, no member is created, both reader replies are logged, and the write
	 * message is shown whether or not the write succeeded.
	 */
	private void ICCardWrite(String cardNo) {
		// Runs in a later event-thread task, so the click handler returns before the reader is
		// used.
		SwingUtilities.invokeLater(() -> {
			JSONObject cardRead =  CardReaderOperation.cardRead();
			logger.info("cardRead:"+cardRead.toJSONString());
			//返回码判断是否成功
			String returnCode = cardRead.getString("returnCode");
			boolean show = true;
			if ("ok".equals(returnCode)) {
				//成功
				String memberCode = cardRead.getString("memberCode");
				String[] split = memberCode.split(",");
				//判断商户ID
				if (Session.currentSession().getMerchantId().intValue() == Utils.parseInteger(split[0]).intValue()) {
					//提示信息
					show = ConfirmDialog.show(String.format("该卡已经存在卡号【%s】，确定继续写卡？", split[1]));
				} else {
					MessageDialog.show("非本商户会员卡，禁止重新写卡");
					return ;
				}
			}
			if(show) {
				JSONObject jsonObject = CardReaderOperation.cardWrite(cardNo,Session.currentSession().getMerchantId().intValue());
				logger.info("cardWrite:" + jsonObject.toJSONString());
				String message = jsonObject.getString("message");
				MessageDialog.show(message);
			}

		});
	}
}
