/*
 * Builds a settings screen with five left-side tabs: member points, recharge commission,
 * consumption commission, member consumption and member file options. It moves values both ways
 * between its widgets and a MemberSettingEntity. At construction and on each load() call,
 * loadSetting reads the entity from MemberSynchronized.getMemberSetting and copies its flags and
 * numbers into switches, check boxes, radio buttons and text fields. exit() does the reverse: it
 * reads the widgets, turns switches and boxes into flags, parses the text fields and hands a new
 * entity to MemberSynchronized.updateMemberSetting. The widgets are fields assigned inside the
 * tab-building methods, so those methods must run before any code that reads, hides or fills them.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.IExit;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.SwitchListener;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * 会员设置面板
 */
public class MemberSettingPanel extends JPanel implements IExit, ILoad {

	/**
	 * Set as the Swing component name in the constructor. It is package-private, so other panels
	 * in the package can pass it around the way MemberPanel.COMPONENT_NAME is passed to
	 * BackNavigationBarPanel.load below.
	 */
	static final String COMPONENT_NAME = "MemberSettingPanel";

	/**
	 * Cached instance handed out by getInstance. It stays null until the first call; after that
	 * the same panel, with its widgets, listeners and layout, is reused.
	 */
	static MemberSettingPanel memberSettingPanel;
	/**
	 * Entity last read by loadSetting. Because it is static it is shared by every instance and
	 * replaced on each load; exit() never writes into it and builds a fresh entity instead.
	 */
	private static MemberSettingEntity memberSetting;

	/**
	 * Check boxes on the points tab. exit saves each one as 1 when selected and 0 otherwise, and
	 * loadSetting selects each one when the stored flag equals 1.
	 */
	private JCheckBox chkContainMemberBalance;//积分包含会员卡余额支付
	private JCheckBox chkBargainIntegral;//特价商品积分
	private JCheckBox chkUpgradeMemberLeve;//会员升级

	/**
	 * Points-tab switches. Each has a listener that enables or disables its matching text field,
	 * and exit saves a feature as on only when the switch is on and the parsed amount passes
	 * Utils.greaterZero.
	 */
	private JToggleButton switchConsumptionProportion;
	private JToggleButton switchIntegralCash;
	private JToggleButton switchBirthdayIntegral;

	/**
	 * Amounts typed on the points tab. The spend and recharge proportions are parsed as integers
	 * on save, while the cash and birthday amounts are parsed as BigDecimal.
	 */
	private JTextField txtBirthdayIntegralMultiple;
	private JTextField txtIntegralCash;
	private JToggleButton switchRechargeProportion;
	private JTextField txtConsumptionProportion;
	private JTextField txtRechargeProportion;

	/**
	 * Saved and loaded as Utils.ONE or Utils.ZERO. Unlike the other points switches it has no
	 * listener and no text field, so its value depends only on the switch.
	 */
	private JToggleButton switchIsGiveAmount;//赠送金额

	/**
	 * Recharge-commission tab. There are four switches and four percentage fields. A referrer
	 * level's switch stays on only while the level above it is on, and turning a level off also
	 * sets the levels below it to off.
	 */
	private JToggleButton switchIsEmployeeCommission;//员工提成开关
	private JToggleButton switchIsReferrerOneCommission;//一级推荐人提成开关
	private JToggleButton switchIsReferrerTwoCommission;//二级推荐人提成开关
	private JToggleButton switchIsReferrerThreeCommission;//三级推荐人提成开关
	/**
	 * Parsed as BigDecimal on save whether or not the matching switch is on. Hiding a field
	 * through its switch does not clear the text, so the value survives a switch being turned off
	 * and back on.
	 */
	private JTextField txtEmployeeCommissionProportion;//员工提成比例
	private JTextField txtReferrerOneCommissionProportion;//一级推荐人提成比例
	private JTextField txtReferrerTwoCommissionProportion;//二级推荐人提成比例
	private JTextField txtReferrerThreeCommissionProportion;//三级推荐人提成比例

	/**
	 * Consumption-commission counterparts of the recharge-commission widgets. They follow the same
	 * chaining rule between referrer levels and are saved into the entity's ...ConsumeCommission
	 * properties.
	 */
	private JToggleButton switchIsConsumeEmployeeCommission;//员工提成开关
	private JToggleButton switchIsConsumeReferrerOneCommission;//一级推荐人提成开关
	private JToggleButton switchIsConsumeReferrerTwoCommission;//二级推荐人提成开关
	private JToggleButton switchIsConsumeReferrerThreeCommission;//三级推荐人提成开关
	private JTextField txtEmployeeConsumeCommissionProportion;//员工提成比例
	private JTextField txtReferrerOneConsumeCommissionProportion;//一级推荐人提成比例
	private JTextField txtReferrerTwoConsumeCommissionProportion;//二级推荐人提成比例
	private JTextField txtReferrerThreeConsumeCommissionProportion;//三级推荐人提成比例

	/**
	 * Headings for the referrer rows on both commission tabs. They are kept as fields so
	 * initComponents can hide them, together with the referrer switches and fields, when the
	 * session is not a formal version.
	 */
	private JLabel lblRechargeReferrer1;
	private JLabel lblRechargeReferrer2;
	private JLabel lblRechargeReferrer3;
	private JLabel lblConsumeReferrer1;
	private JLabel lblConsumeReferrer2;
	private JLabel lblConsumeReferrer3;

	/**
	 * Widgets for the member consumption tab. cbxDeductionType holds four options whose int values
	 * 0 to 3 match their list positions. That match is what lets exit save the selected index
	 * while the item listener switches on the int value.
	 */
	private JToggleButton switchMemberCode;//开启会员消费验证码
	private JToggleButton switchCoinPurse;//开启会员结算零钱包
	private JComboBox<JOption> cbxDeductionType;
	private JTextField txtAmountRatio;
	/**
	 * Wraps txtAmountRatio and its % label, so one setVisible call shows or hides both. It is
	 * shown only for deduction type 3, both by the combo box listener and by loadSetting.
	 */
	private JPanel amountRatioPanel;
    /**
     * Saved and loaded as Utils.ONE or Utils.ZERO. lblFaceFlagTips sits directly after the switch
     * on the same row of the consumption tab.
     */
    private JToggleButton switchFaceFlag;//人脸验证--开启会员消费人脸识别
    private JLabel lblFaceFlag;
    private JLabel lblFaceFlagTips;
	/**
	 * Only widget on the member file tab. It is saved and loaded as a Utils.ONE or Utils.ZERO flag
	 * like the consumption-tab switches.
	 */
	private JToggleButton switchCardNoSync;//卡号同步手机号
	/**
	 * Priority choice used with deduction type 2; the two buttons share a ButtonGroup. exit saves
	 * 1 only when radBtnBalance is selected, so with neither selected the saved value is 0, which
	 * loadSetting later shows as radBtnGive selected.
	 */
	private JRadioButton radBtnGive;
	private JRadioButton radBtnBalance;

	/**
	 * 构造函数
	 */
	public MemberSettingPanel() {
		// Order matters here. initComponents assigns every widget field and loadSetting writes
		// into those fields, so calling loadSetting first would dereference null fields.
		setName(COMPONENT_NAME);
		setLayout(new BorderLayout());
		initComponents();
		loadSetting();
	}

	/**
	 * 初始化组件
	 */
	private void initComponents() {
		// Tabs are added in this order. Each get...Panel call also assigns the widget fields it
		// uses, so the visibility block below can only run after all five calls have returned.
		JTabbedPane contentPanel = new JTabbedPane(JTabbedPane.LEFT);
		contentPanel.addTab("积分设置", getIntegarlPanel());
		contentPanel.addTab("充值提成设置", getCommissionPanel());
		contentPanel.addTab("消费提成设置", getConsumeCommissionPanel());
		contentPanel.addTab("会员消费设置", getConsumeSettingPanel());
		contentPanel.addTab("会员档案设置", getFileSettingPanel());

		// Replaces the default tab painting once the tabs exist. setFocusable(false) keeps the tab
		// strip itself from taking keyboard focus.
		contentPanel.setUI(new CustomTabbedPaneUI());
		contentPanel.setFocusable(false);
		// In a non-formal version, each referrer-level switch, proportion field and heading on
		// both commission tabs is hidden, leaving the employee commission rows in view.
		if (!(Session.currentSession().isFormalVersion())) {//非正式版隐藏多级提成设置
			switchIsReferrerOneCommission.setVisible(false);
			switchIsReferrerTwoCommission.setVisible(false);
			switchIsReferrerThreeCommission.setVisible(false);
			txtReferrerOneCommissionProportion.setVisible(false);
			txtReferrerTwoCommissionProportion.setVisible(false);
			txtReferrerThreeCommissionProportion.setVisible(false);

			switchIsConsumeReferrerOneCommission.setVisible(false);
			switchIsConsumeReferrerTwoCommission.setVisible(false);
			switchIsConsumeReferrerThreeCommission.setVisible(false);
			txtReferrerOneConsumeCommissionProportion.setVisible(false);
			txtReferrerTwoConsumeCommissionProportion.setVisible(false);
			txtReferrerThreeConsumeCommissionProportion.setVisible(false);

			lblRechargeReferrer1.setVisible(false);
			lblRechargeReferrer2.setVisible(false);
			lblRechargeReferrer3.setVisible(false);

			lblConsumeReferrer1.setVisible(false);
			lblConsumeReferrer2.setVisible(false);
			lblConsumeReferrer3.setVisible(false);
		}

		// The back bar goes north and the tab pane fills the centre of the BorderLayout set in the
		// constructor. The bar comes from BackNavigationBarPanel.load with
		// MemberPanel.COMPONENT_NAME and a title.
		add(BackNavigationBarPanel.load(MemberPanel.COMPONENT_NAME, "会员设置"), BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
	}

    /**
     * Builds the member consumption tab: switches for the verification code, coin purse and face
     * recognition, plus the stored-value deduction type combo box with its dependent controls. The
     * combo box listener shows the priority radio buttons only for type 2 and the ratio field only
     * for type 3. loadSetting repeats the same visibility rule after selecting the stored type.
     * Rows use GroupLayout, with labels in a 200-pixel column and controls in a second column.
     */
    private Component getConsumeSettingPanel() {
        JPanel consumeSettingPanel = new JPanel();
        switchMemberCode = new JToggleButton();
        switchCoinPurse = new JToggleButton();
        radBtnGive = new JRadioButton();
        radBtnBalance = new JRadioButton();
        JLabel lblAmountRatio = new JLabel();
        txtAmountRatio = new JTextField();
        cbxDeductionType = new JComboBox<>();
        // Option values equal positions 0 to 3. Reordering or inserting options would
        // desynchronise exit, which saves getSelectedIndex, and loadSetting, which restores by
        // index, from the listener, which reads getIntValue.
        JOption[] jOptions = {new JOption("按赠送余额比例扣款", 0),
                              new JOption("按手动方式扣款", 1),
                              new JOption("按优先次序扣款", 2),
                              new JOption("赠送金额按订单金额的比例扣款", 3)};
        // The model is filled before the item listener is attached, so loading the options does
        // not run the visibility switch.
        cbxDeductionType.setModel(jOptions);

        // Groups the two priority radio buttons so that selecting one deselects the other.
        ButtonGroup buttonGroup = new ButtonGroup();
        JLabel lblMemberCode = new JLabel();
        JLabel lblCoinPurse = new JLabel();
        JLabel lblDeductionType = new JLabel();

        // Labels use Config.normalFontName at style 0 (plain) and size 14, like most labels on the
        // other tabs.
        lblMemberCode.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
        lblMemberCode.setText("开启会员消费验证码：");
        lblFaceFlag = new JLabel();
        lblFaceFlag.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
        lblFaceFlag.setText("开启会员人脸识别：");
        lblFaceFlagTips = new JLabel();
        lblFaceFlagTips.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
        lblFaceFlagTips.setText("每成功识别一次，扣除1条短信");
        switchFaceFlag = new JToggleButton();
        lblCoinPurse.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
        lblCoinPurse.setText("开启会员结算零钱包：");
        lblDeductionType.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
        lblDeductionType.setText("储值消费扣款方式：");
        // Runs on selection changes and reads the selected option's int value, not its index. A
        // value outside 0 to 3 matches no case and leaves visibility unchanged. amountRatioPanel
        // is only assigned further down, which works because the field is read when an event
        // fires, after this method has finished.
        cbxDeductionType.addItemListener(e -> {
            Integer intValue = cbxDeductionType.getSelectedItem().getIntValue();
            switch (intValue) {
                // Types 0 and 1 need neither the priority choice nor the ratio, so all three
                // dependent controls are hidden.
                case 0:
                case 1:
                    radBtnBalance.setVisible(false);
                    radBtnGive.setVisible(false);
                    amountRatioPanel.setVisible(false);
                    break;
                // Type 2 deducts in priority order, so the two radio buttons that choose which
                // balance goes first are shown and the ratio is hidden.
                case 2:
                    radBtnBalance.setVisible(true);
                    radBtnGive.setVisible(true);
                    amountRatioPanel.setVisible(false);
                    break;
                // Type 3 takes a percentage of the order amount, so the ratio panel is shown, the
                // radio buttons are hidden and focus is requested for the ratio field.
                case 3:
                    txtAmountRatio.requestFocusInWindow();
                    radBtnBalance.setVisible(false);
                    radBtnGive.setVisible(false);
                    amountRatioPanel.setVisible(true);
                    break;
            }
        });

        // The button texts choose between taking the gift amount first and taking the recharge
        // balance first; only radBtnBalance's state is read when saving.
        radBtnGive.setText("优先赠送金额");
        radBtnBalance.setText("优先充值余额");
        buttonGroup.add(radBtnGive);
        buttonGroup.add(radBtnBalance);

        lblAmountRatio.setText("%");
        txtAmountRatio.setPreferredSize(new java.awt.Dimension(200, 30));
        // A left-aligned FlowLayout with zero gaps keeps the % label flush after the 200-pixel
        // field inside one layout cell.
        amountRatioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        amountRatioPanel.add(txtAmountRatio);
        amountRatioPanel.add(lblAmountRatio);

        // GroupLayout requires every component to appear in both the horizontal and the vertical
        // group, otherwise layout fails, so any widget added to this tab must go into both.
        GroupLayout commissionSettingPanelLayout = new GroupLayout(consumeSettingPanel);
        consumeSettingPanel.setLayout(commissionSettingPanelLayout);
        // Horizontally there is a 200-pixel label column, an unrelated gap, then a control column.
        // In that column the combo box and ratio panel are 280 wide, the switches and radio
        // buttons 220, and the face switch is followed by its 250-wide tip in a sequential group.
        commissionSettingPanelLayout.setHorizontalGroup(
                commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(commissionSettingPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblMemberCode, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblCoinPurse, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblDeductionType, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblFaceFlag, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(switchMemberCode, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(switchCoinPurse, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cbxDeductionType, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(amountRatioPanel, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(radBtnGive, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(radBtnBalance, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(commissionSettingPanelLayout.createSequentialGroup()
                                                .addComponent(switchFaceFlag, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblFaceFlagTips, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(260, Short.MAX_VALUE))
        );
        // Vertically each label sits on a row with its control, while the ratio panel and each
        // radio button get rows of their own under the combo box. GroupLayout by default gives
        // invisible components no size, so rows hidden by the deduction-type listener take no
        // height.
        commissionSettingPanelLayout.setVerticalGroup(
                commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(commissionSettingPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblMemberCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(switchMemberCode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblCoinPurse, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(switchCoinPurse, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblDeductionType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(cbxDeductionType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(amountRatioPanel, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(radBtnGive, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(radBtnBalance, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblFaceFlag, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(switchFaceFlag, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblFaceFlagTips, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addContainerGap(265, Short.MAX_VALUE))
        );
        return consumeSettingPanel;
    }

    /**
     * 积分面板
     */
	public JPanel getIntegarlPanel() {
		// Builds the points tab: consumption points with two check boxes, recharge points,
		// recharge gift, points-to-cash, birthday multiple and the auto-upgrade check box. Four
		// switches each enable or disable their text field rather than hiding it, so the stored
		// number stays readable while the feature is off. Like the other tab builders it assigns
		// the fields that exit and loadSetting use, so it must run before either of them.
		JPanel integralSettingPanel = new JPanel();

		JLabel lblIntegralCash = new JLabel();
		JLabel lblIntegralCash1 = new JLabel();
		JLabel lblIntegralCash2 = new JLabel();

		JLabel lblBirthdayIntegral = new JLabel();
		JLabel lblBirthdayIntegral1 = new JLabel();
		JLabel lblBirthdayIntegral2 = new JLabel();

		JLabel jLabel1 = new JLabel();
		JLabel jLabel3 = new JLabel();

		txtConsumptionProportion = new JTextField();
		JLabel jLabel4 = new JLabel();

		chkContainMemberBalance = new JCheckBox();
		chkBargainIntegral = new JCheckBox();

		JLabel jLabel5 = new JLabel();
		JLabel jLabel7 = new JLabel();
		txtRechargeProportion = new JTextField();
		JLabel jLabel8 = new JLabel();
		JLabel lblIsGiveAmount = new JLabel();

		chkUpgradeMemberLeve = new JCheckBox();

		txtIntegralCash = new JTextField();
		txtBirthdayIntegralMultiple = new JTextField();

		switchBirthdayIntegral = new JToggleButton();
		switchIntegralCash = new JToggleButton();
		switchConsumptionProportion = new JToggleButton();
		switchRechargeProportion = new JToggleButton();
		switchIsGiveAmount = new JToggleButton();

		// Labels frame the consumption field as a sentence. With 10 typed in, the row reads 每消费 10
		// 元,获得一积分, meaning one point for each 10 spent.
		jLabel1.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel1.setText("开启会员消费积分:");

		jLabel3.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel3.setText("每消费");

		jLabel4.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel4.setText("元,获得一积分");

		// Cash labels frame txtIntegralCash the same way: with 100 typed in, the row reads that
		// every 100 points are worth one yuan in cash.
		lblIntegralCash.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblIntegralCash.setText("开启会员积分抵现:");

		lblIntegralCash1.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblIntegralCash1.setText("会员每");

		lblIntegralCash2.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblIntegralCash2.setText("积分，抵现一元");

		lblBirthdayIntegral.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblBirthdayIntegral.setText("开启会员生日积分倍数:");

		lblBirthdayIntegral1.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblBirthdayIntegral1.setText("会员生日");

		lblBirthdayIntegral2.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblBirthdayIntegral2.setText("倍积分");

		chkContainMemberBalance.setText("包含会员卡余额支付");
		chkBargainIntegral.setText("特价商品积分");

		jLabel5.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel5.setText("开启会员充值积分:");

		jLabel7.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel7.setText("每充值");

		jLabel8.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel8.setText("元,获得一积分");

		// This label is given a fixed font name instead of Config.normalFontName, unlike the other
		// labels on this tab.
		lblIsGiveAmount.setFont(new java.awt.Font("宋体", 0, 14));
		lblIsGiveAmount.setText("开启会员充值赠送余额:");

		chkUpgradeMemberLeve.setText("累计积分达到标准后自动升级为高一级别会员类型");

		// on and off are invoked by the custom switch. Here they only enable or disable the field,
		// so its text is kept and still parsed by exit while the switch is off.
		switchIntegralCash.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				txtIntegralCash.setEnabled(true);
			}

			@Override
			public void off(ActionEvent arg0) {
				txtIntegralCash.setEnabled(false);
			}
		});

		// Same pattern for the birthday multiple. exit stores the birthday flag as on only when
		// this switch is on and the parsed multiple passes Utils.greaterZero.
		switchBirthdayIntegral.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				txtBirthdayIntegralMultiple.setEnabled(true);
			}

			@Override
			public void off(ActionEvent arg0) {
				txtBirthdayIntegralMultiple.setEnabled(false);
			}
		});

		// Same pattern for spend per point. A switched-on row whose parsed integer fails
		// Utils.greaterZero, such as 0, is saved with its flag off.
		switchConsumptionProportion.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				txtConsumptionProportion.setEnabled(true);
			}

			@Override
			public void off(ActionEvent arg0) {
				txtConsumptionProportion.setEnabled(false);
			}
		});

		// Same pattern for recharge per point, checked by exit the same way as the spend
		// proportion.
		switchRechargeProportion.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				txtRechargeProportion.setEnabled(true);
			}

			@Override
			public void off(ActionEvent arg0) {
				txtRechargeProportion.setEnabled(false);
			}
		});

		// Horizontally there is a 20-pixel left gap, a label column, then a control column. In it,
		// each switch shares a sub-column with the lead-in text of the row below it, followed by a
		// 140-wide field and the trailing text.
		GroupLayout integralSettingPanelLayout = new GroupLayout(integralSettingPanel);
		integralSettingPanel.setLayout(integralSettingPanelLayout);
		integralSettingPanelLayout.setHorizontalGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(integralSettingPanelLayout.createSequentialGroup()
						.addGap(20, 20, 20)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(chkUpgradeMemberLeve)
								.addGroup(integralSettingPanelLayout.createSequentialGroup()
										.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
												.addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(lblIsGiveAmount,GroupLayout.DEFAULT_SIZE,120, Short.MAX_VALUE )
												.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
												.addComponent(lblIntegralCash, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
												.addComponent(lblBirthdayIntegral, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(chkContainMemberBalance)
												.addComponent(chkBargainIntegral)
												.addGroup(integralSettingPanelLayout.createSequentialGroup()
														.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																.addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(switchConsumptionProportion, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(txtConsumptionProportion, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(jLabel4))
												.addGroup(integralSettingPanelLayout.createSequentialGroup()
														.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																.addComponent(lblIntegralCash1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(switchIntegralCash, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(txtIntegralCash, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(lblIntegralCash2))
												.addGroup(integralSettingPanelLayout.createSequentialGroup()
														.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																.addComponent(lblBirthdayIntegral1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(switchBirthdayIntegral, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(txtBirthdayIntegralMultiple, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(lblBirthdayIntegral2))
												.addGroup(integralSettingPanelLayout.createSequentialGroup()
														.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
																.addComponent(switchRechargeProportion, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(jLabel7, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(txtRechargeProportion, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(jLabel8))
												.addGroup(integralSettingPanelLayout.createSequentialGroup()
														.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
																.addComponent(switchIsGiveAmount, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												)
										)
								)
						)
						.addContainerGap(306, Short.MAX_VALUE))
		);
		// Vertically, top to bottom with 18-pixel gaps: consumption switch, spend row, the two
		// check boxes, recharge switch, recharge row, gift switch, cash switch, cash row, birthday
		// switch, birthday row and the upgrade check box. Every component from the horizontal
		// group also appears here.
		integralSettingPanelLayout.setVerticalGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(integralSettingPanelLayout.createSequentialGroup()
						.addGap(20, 20, 20)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
								.addComponent(switchConsumptionProportion, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(18, 18, 18)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jLabel3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
								.addGroup(GroupLayout.Alignment.TRAILING, integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(txtConsumptionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
						.addGap(18, 18, 18)
						.addComponent(chkContainMemberBalance, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(chkBargainIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
								.addComponent(switchRechargeProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtRechargeProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(lblIsGiveAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
								.addComponent(switchIsGiveAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(lblIntegralCash, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
								.addComponent(switchIntegralCash, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(18, 18, 18)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblIntegralCash1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
								.addGroup(GroupLayout.Alignment.TRAILING, integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblIntegralCash2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(txtIntegralCash, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
						.addGap(18, 18, 18)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(lblBirthdayIntegral, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
								.addComponent(switchBirthdayIntegral, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(18, 18, 18)
						.addGroup(integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblBirthdayIntegral1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
								.addGroup(GroupLayout.Alignment.TRAILING, integralSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblBirthdayIntegral2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(txtBirthdayIntegralMultiple, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
						.addGap(18, 18, 18)
						.addComponent(chkUpgradeMemberLeve, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(536, Short.MAX_VALUE))
		);
		return integralSettingPanel;
	}

	/**
	 * Builds the recharge commission tab: an employee row and three referrer levels, each a switch
	 * plus a proportion row made of a label, an 80-wide field and a % sign. Unlike the points tab,
	 * these listeners show or hide the whole proportion row. The referrer switches form a chain: a
	 * level can only be turned on while the level above is on, and turning a level off sets the
	 * levels below it to off.
	 */
	private Component getCommissionPanel() {
		JPanel commissionSettingPanel = new JPanel();
		switchIsEmployeeCommission = new JToggleButton();
		switchIsReferrerOneCommission = new JToggleButton();
		switchIsReferrerTwoCommission = new JToggleButton();
		switchIsReferrerThreeCommission = new JToggleButton();
		txtEmployeeCommissionProportion = new JTextField();
		txtReferrerOneCommissionProportion = new JTextField();
		txtReferrerTwoCommissionProportion = new JTextField();
		txtReferrerThreeCommissionProportion = new JTextField();

		// jLabel5 to jLabel8 are the proportion captions and jLabel9 to jLabel12 the % signs, for
		// the employee row and referrer levels one to three in that order. The listeners below
		// refer to them by these numbers.
		JLabel jLabel1 = new JLabel();
		lblRechargeReferrer1 = new JLabel();
		lblRechargeReferrer2 = new JLabel();
		lblRechargeReferrer3 = new JLabel();
		JLabel jLabel5 = new JLabel();
		JLabel jLabel6 = new JLabel();
		JLabel jLabel7 = new JLabel();
		JLabel jLabel8 = new JLabel();
		JLabel jLabel9 = new JLabel();
		JLabel jLabel10 = new JLabel();
		JLabel jLabel11 = new JLabel();
		JLabel jLabel12 = new JLabel();

		jLabel1.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel1.setText("开启员工提成：");

		lblRechargeReferrer1.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblRechargeReferrer1.setText("一级推荐人提成：");

		lblRechargeReferrer2.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblRechargeReferrer2.setText("二级推荐人提成：");

		lblRechargeReferrer3.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblRechargeReferrer3.setText("三级推荐人提成：");

		// Employee switch: shows or hides the employee proportion row. It has no part in the
		// referrer chain.
		switchIsEmployeeCommission.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				txtEmployeeCommissionProportion.setVisible(true);
				jLabel5.setVisible(true);
				jLabel9.setVisible(true);
			}

			@Override
			public void off(ActionEvent arg0) {
				txtEmployeeCommissionProportion.setVisible(false);
				jLabel5.setVisible(false);
				jLabel9.setVisible(false);
			}
		});
		// Level one: turning it off hides its row and sets levels two and three to off, so a lower
		// level is not left switched on beneath a level that is off.
		switchIsReferrerOneCommission.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				txtReferrerOneCommissionProportion.setVisible(true);
				jLabel6.setVisible(true);
				jLabel10.setVisible(true);
			}

			@Override
			public void off(ActionEvent arg0) {
				txtReferrerOneCommissionProportion.setVisible(false);
				jLabel6.setVisible(false);
				jLabel10.setVisible(false);
				switchIsReferrerTwoCommission.setStatus(false);
				switchIsReferrerThreeCommission.setStatus(false);
			}
		});
		// Level two checks level one before showing its row. For example, with level one off,
		// flipping level two on sets it straight back to off and shows a message instead of the
		// field. Turning level two off also sets level three to off.
		switchIsReferrerTwoCommission.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				if (switchIsReferrerOneCommission.isON()) {
					txtReferrerTwoCommissionProportion.setVisible(true);
					jLabel7.setVisible(true);
					jLabel11.setVisible(true);
				} else {
					switchIsReferrerTwoCommission.setStatus(false);
					MessageDialog.show("未开启上一级推荐人提成");
				}
			}

			@Override
			public void off(ActionEvent arg0) {
				txtReferrerTwoCommissionProportion.setVisible(false);
				jLabel7.setVisible(false);
				jLabel11.setVisible(false);
				switchIsReferrerThreeCommission.setStatus(false);
			}
		});
		// Level three checks level two the same way. Being last in the chain, its off handler only
		// hides its own row.
		switchIsReferrerThreeCommission.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				if (switchIsReferrerTwoCommission.isON()) {
					txtReferrerThreeCommissionProportion.setVisible(true);
					jLabel8.setVisible(true);
					jLabel12.setVisible(true);
				} else {
					switchIsReferrerThreeCommission.setStatus(false);
					MessageDialog.show("未开启上一级推荐人提成");
				}
			}

			@Override
			public void off(ActionEvent arg0) {
				txtReferrerThreeCommissionProportion.setVisible(false);
				jLabel8.setVisible(false);
				jLabel12.setVisible(false);
			}
		});

		// Proportion captions use Config.normalFontName, while the recharge proportion fields are
		// given a fixed font name.
		jLabel5.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel5.setText("提成比例:");
		txtEmployeeCommissionProportion.setFont(new java.awt.Font("宋体", 0, 14));

		jLabel6.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel6.setText("提成比例:");
		txtReferrerOneCommissionProportion.setFont(new java.awt.Font("宋体", 0, 14));

		jLabel7.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel7.setText("提成比例:");
		txtReferrerTwoCommissionProportion.setFont(new java.awt.Font("宋体", 0, 14));

		jLabel8.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel8.setText("提成比例:");
		txtReferrerThreeCommissionProportion.setFont(new java.awt.Font("宋体", 0, 14));

		jLabel9.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel9.setText("%");
		jLabel10.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel10.setText("%");
		jLabel11.setFont(new java.awt.Font("宋体", 0, 14));
		jLabel11.setText("%");
		jLabel12.setFont(new java.awt.Font("宋体", 0, 14));
		jLabel12.setText("%");

		// Horizontally there is a 192-pixel heading column, then one column holding each switch
		// and each proportion row. The vertical group places these on separate rows.
		GroupLayout commissionSettingPanelLayout = new GroupLayout(commissionSettingPanel);
		commissionSettingPanel.setLayout(commissionSettingPanelLayout);
		commissionSettingPanelLayout.setHorizontalGroup(
				commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(commissionSettingPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblRechargeReferrer1, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblRechargeReferrer2, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblRechargeReferrer3, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(commissionSettingPanelLayout.createSequentialGroup()
												.addComponent(jLabel5)
												.addGap(18, 18, 18)
												.addComponent(txtEmployeeCommissionProportion, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel9))
										.addComponent(switchIsEmployeeCommission)
										.addGroup(commissionSettingPanelLayout.createSequentialGroup()
												.addComponent(jLabel6)
												.addGap(18, 18, 18)
												.addComponent(txtReferrerOneCommissionProportion, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel10))
										.addComponent(switchIsReferrerOneCommission)
										.addGroup(commissionSettingPanelLayout.createSequentialGroup()
												.addComponent(jLabel7)
												.addGap(18, 18, 18)
												.addComponent(txtReferrerTwoCommissionProportion, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel11))
										.addComponent(switchIsReferrerTwoCommission)
										.addComponent(switchIsReferrerThreeCommission)
										.addGroup(commissionSettingPanelLayout.createSequentialGroup()
												.addComponent(jLabel8)
												.addGap(18, 18, 18)
												.addComponent(txtReferrerThreeCommissionProportion, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel12)))
								.addContainerGap(260, Short.MAX_VALUE))
		);
		// Vertically each heading shares a row with its switch. The proportion row follows
		// directly below, with its caption and field on a shared baseline and the % sign beside
		// them, so hiding a row removes its height.
		commissionSettingPanelLayout.setVerticalGroup(
				commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(commissionSettingPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchIsEmployeeCommission, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
										.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtEmployeeCommissionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblRechargeReferrer1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchIsReferrerOneCommission, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
										.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtReferrerOneCommissionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblRechargeReferrer2, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchIsReferrerTwoCommission, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
										.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtReferrerTwoCommissionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblRechargeReferrer3, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchIsReferrerThreeCommission, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
										.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtReferrerThreeCommissionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
								.addContainerGap(265, Short.MAX_VALUE))
		);
		return commissionSettingPanel;
	}

	/**
	 * Builds the consumption commission tab as a copy of the recharge commission tab wired to the
	 * consume switches and fields. It has the same employee row and the same three-level referrer
	 * chain with the same on and off rules; only the warning text differs. A change to the chain
	 * rule must be made in both methods to keep the tabs alike.
	 */
	private Component getConsumeCommissionPanel() {
		JPanel commissionSettingPanel = new JPanel();
		switchIsConsumeEmployeeCommission = new JToggleButton();
		switchIsConsumeReferrerOneCommission = new JToggleButton();
		switchIsConsumeReferrerTwoCommission = new JToggleButton();
		switchIsConsumeReferrerThreeCommission = new JToggleButton();
		txtEmployeeConsumeCommissionProportion = new JTextField();
		txtReferrerOneConsumeCommissionProportion = new JTextField();
		txtReferrerTwoConsumeCommissionProportion = new JTextField();
		txtReferrerThreeConsumeCommissionProportion = new JTextField();

		// Same numbering as the recharge tab: jLabel5 to jLabel8 caption the proportions and
		// jLabel9 to jLabel12 are their % signs.
		JLabel jLabel1 = new JLabel();
		lblConsumeReferrer1 = new JLabel();
		lblConsumeReferrer2 = new JLabel();
		lblConsumeReferrer3 = new JLabel();
		JLabel jLabel5 = new JLabel();
		JLabel jLabel6 = new JLabel();
		JLabel jLabel7 = new JLabel();
		JLabel jLabel8 = new JLabel();
		JLabel jLabel9 = new JLabel();
		JLabel jLabel10 = new JLabel();
		JLabel jLabel11 = new JLabel();
		JLabel jLabel12 = new JLabel();

		jLabel1.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel1.setText("开启员工提成：");

		lblConsumeReferrer1.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblConsumeReferrer1.setText("一级推荐人提成：");

		lblConsumeReferrer2.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblConsumeReferrer2.setText("二级推荐人提成：");

		lblConsumeReferrer3.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		lblConsumeReferrer3.setText("三级推荐人提成：");

		// Employee consumption switch: shows or hides its proportion row and is independent of the
		// referrer chain.
		switchIsConsumeEmployeeCommission.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				txtEmployeeConsumeCommissionProportion.setVisible(true);
				jLabel5.setVisible(true);
				jLabel9.setVisible(true);
			}

			@Override
			public void off(ActionEvent arg0) {
				txtEmployeeConsumeCommissionProportion.setVisible(false);
				jLabel5.setVisible(false);
				jLabel9.setVisible(false);
			}
		});
		// Level one: turning it off hides its row and sets consumption levels two and three to
		// off.
		switchIsConsumeReferrerOneCommission.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				txtReferrerOneConsumeCommissionProportion.setVisible(true);
				jLabel6.setVisible(true);
				jLabel10.setVisible(true);
			}

			@Override
			public void off(ActionEvent arg0) {
				txtReferrerOneConsumeCommissionProportion.setVisible(false);
				jLabel6.setVisible(false);
				jLabel10.setVisible(false);
				switchIsConsumeReferrerTwoCommission.setStatus(false);
				switchIsConsumeReferrerThreeCommission.setStatus(false);
			}
		});
		// Level two is accepted only while consumption level one is on. Otherwise it is reset to
		// off and a message is shown; turning it off also sets level three to off.
		switchIsConsumeReferrerTwoCommission.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				if (switchIsConsumeReferrerOneCommission.isON()) {
					txtReferrerTwoConsumeCommissionProportion.setVisible(true);
					jLabel7.setVisible(true);
					jLabel11.setVisible(true);
				} else {
					switchIsConsumeReferrerTwoCommission.setStatus(false);
					MessageDialog.show("未开启上一级推荐人");
				}
			}

			@Override
			public void off(ActionEvent arg0) {
				txtReferrerTwoConsumeCommissionProportion.setVisible(false);
				jLabel7.setVisible(false);
				jLabel11.setVisible(false);
				switchIsConsumeReferrerThreeCommission.setStatus(false);
			}
		});
		// Level three is accepted only while consumption level two is on, and its off handler only
		// hides its own row.
		switchIsConsumeReferrerThreeCommission.addSwitchListener(new SwitchListener() {
			@Override
			public void on(ActionEvent arg0) {
				if (switchIsConsumeReferrerTwoCommission.isON()) {
					txtReferrerThreeConsumeCommissionProportion.setVisible(true);
					jLabel8.setVisible(true);
					jLabel12.setVisible(true);
				} else {
					switchIsConsumeReferrerThreeCommission.setStatus(false);
					MessageDialog.show("未开启上一级推荐人");
				}
			}

			@Override
			public void off(ActionEvent arg0) {
				txtReferrerThreeConsumeCommissionProportion.setVisible(false);
				jLabel8.setVisible(false);
				jLabel12.setVisible(false);
			}
		});

		jLabel5.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel5.setText("提成比例:");
		txtEmployeeConsumeCommissionProportion.setFont(new java.awt.Font(Config.normalFontName, 0, 14));

		jLabel6.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel6.setText("提成比例:");
		txtReferrerOneConsumeCommissionProportion.setFont(new java.awt.Font(Config.normalFontName, 0, 14));

		jLabel7.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel7.setText("提成比例:");
		txtReferrerTwoConsumeCommissionProportion.setFont(new java.awt.Font(Config.normalFontName, 0, 14));

		jLabel8.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel8.setText("提成比例:");
		txtReferrerThreeConsumeCommissionProportion.setFont(new java.awt.Font(Config.normalFontName, 0, 14));

		jLabel9.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel9.setText("%");
		jLabel10.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel10.setText("%");
		jLabel11.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel11.setText("%");
		jLabel12.setFont(new java.awt.Font(Config.normalFontName, 0, 14));
		jLabel12.setText("%");

		// Horizontal layout mirrors the recharge tab, with headings in a 192-pixel column and
		// switches and proportion rows in the next one.
		GroupLayout commissionSettingPanelLayout = new GroupLayout(commissionSettingPanel);
		commissionSettingPanel.setLayout(commissionSettingPanelLayout);
		commissionSettingPanelLayout.setHorizontalGroup(
				commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(commissionSettingPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblConsumeReferrer1, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblConsumeReferrer2, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblConsumeReferrer3, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(commissionSettingPanelLayout.createSequentialGroup()
												.addComponent(jLabel5)
												.addGap(18, 18, 18)
												.addComponent(txtEmployeeConsumeCommissionProportion, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel9))
										.addComponent(switchIsConsumeEmployeeCommission)
										.addGroup(commissionSettingPanelLayout.createSequentialGroup()
												.addComponent(jLabel6)
												.addGap(18, 18, 18)
												.addComponent(txtReferrerOneConsumeCommissionProportion, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel10))
										.addComponent(switchIsConsumeReferrerOneCommission)
										.addGroup(commissionSettingPanelLayout.createSequentialGroup()
												.addComponent(jLabel7)
												.addGap(18, 18, 18)
												.addComponent(txtReferrerTwoConsumeCommissionProportion, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel11))
										.addComponent(switchIsConsumeReferrerTwoCommission)
										.addComponent(switchIsConsumeReferrerThreeCommission)
										.addGroup(commissionSettingPanelLayout.createSequentialGroup()
												.addComponent(jLabel8)
												.addGap(18, 18, 18)
												.addComponent(txtReferrerThreeConsumeCommissionProportion, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabel12)))
								.addContainerGap(260, Short.MAX_VALUE))
		);
		// As on the recharge tab, each heading row is followed directly by its proportion row.
		commissionSettingPanelLayout.setVerticalGroup(
				commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(commissionSettingPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchIsConsumeEmployeeCommission, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
										.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtEmployeeConsumeCommissionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblConsumeReferrer1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchIsConsumeReferrerOneCommission, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
										.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtReferrerOneConsumeCommissionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblConsumeReferrer2, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchIsConsumeReferrerTwoCommission, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
										.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtReferrerTwoConsumeCommissionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblConsumeReferrer3, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchIsConsumeReferrerThreeCommission, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
										.addGroup(commissionSettingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtReferrerThreeConsumeCommissionProportion, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
								.addContainerGap(265, Short.MAX_VALUE))
		);
		return commissionSettingPanel;
	}

	/**
	 * Builds the member file tab: one row with a label and the card-number sync switch, each in a
	 * 192-pixel column. Both also appear in the vertical group, as GroupLayout requires.
	 */
	private Component getFileSettingPanel() {
		JPanel settingPanel = new JPanel();
		switchCardNoSync = new JToggleButton();
		JLabel lblCardNoSync = new JLabel();
		lblCardNoSync.setText("卡号同步手机号：");

		GroupLayout settingPanelLayout = new GroupLayout(settingPanel);
		settingPanel.setLayout(settingPanelLayout);
		settingPanelLayout.setHorizontalGroup(
				settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(settingPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(lblCardNoSync, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(switchCardNoSync, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(260, Short.MAX_VALUE))
		);
		settingPanelLayout.setVerticalGroup(
				settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(settingPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(lblCardNoSync, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(switchCardNoSync, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addContainerGap(265, Short.MAX_VALUE))
		);
		return settingPanel;
	}

	/**
	 * Collects the widget state into a new MemberSettingEntity, passes it to
	 * MemberSynchronized.updateMemberSetting and returns true. Flags that depend on an amount are
	 * saved as on only when the switch is on and the amount passes Utils.greaterZero; the amount
	 * itself is saved either way. Other switches and check boxes map straight to 1 or 0.
	 */
	@Override
	public boolean exit() {
		MemberSettingEntity updateSetting = new MemberSettingEntity();
		updateSetting.setPointCredit(Utils.parseBigDecimal(txtIntegralCash.getText()));
		// If Utils.greaterZero rejects the parsed amount, the flag is 0 even with the switch on.
		// With the switch off it is 0 whatever the text holds.
		updateSetting.setIsOpenPointCredit(switchIntegralCash.isON() && Utils.greaterZero(updateSetting.getPointCredit())?1:0);
		updateSetting.setBirthdayIntegralMultiple(Utils.parseBigDecimal(txtBirthdayIntegralMultiple.getText()));
		updateSetting.setIsBirthdayIntegral(switchBirthdayIntegral.isON() && Utils.greaterZero(updateSetting.getBirthdayIntegralMultiple())?1:0);
		// Spend and recharge per point are parsed as integers, unlike the BigDecimal amounts
		// above. Their flags are derived from these parsed values just below.
		updateSetting.setComsumptionProportion(Utils.parseInteger(txtConsumptionProportion.getText()));
		updateSetting.setRechargeProportion(Utils.parseInteger(txtRechargeProportion.getText()));
		updateSetting.setIsConsumptionIntegral(switchConsumptionProportion.isON() && Utils.greaterZero(updateSetting.getComsumptionProportion())?1:0);
		updateSetting.setIsRechargeIntegral(switchRechargeProportion.isON() && Utils.greaterZero(updateSetting.getRechargeProportion())?1:0);
		// Check boxes map straight to 1 or 0 with no amount condition.
		updateSetting.setIsContainBalance(chkContainMemberBalance.isSelected() ? 1 : 0);
		updateSetting.setIsBargainIntegral(chkBargainIntegral.isSelected() ? 1 : 0);
		updateSetting.setIsUpgradeLevel(chkUpgradeMemberLeve.isSelected() ? 1 : 0);

		// Uses Utils.ONE and Utils.ZERO, as the consumption and file flags below do, while the
		// points and commission flags use int literals.
		updateSetting.setIsGiveAmount(switchIsGiveAmount.isON() ? Utils.ONE : Utils.ZERO);

		// Commission switches are saved as they stand, without checking the proportions. The level
		// chain is enforced only by the listeners while the user edits.
		updateSetting.setIsEmployeeCommission(switchIsEmployeeCommission.isON()? 1 : 0);
		updateSetting.setIsReferrerOneCommission(switchIsReferrerOneCommission.isON()? 1 : 0);
		updateSetting.setIsReferrerTwoCommission(switchIsReferrerTwoCommission.isON()? 1 : 0);
		updateSetting.setIsReferrerThreeCommission(switchIsReferrerThreeCommission.isON()? 1 : 0);

		// Proportions are saved even for switches that are off or hidden, so turning a level back
		// on later shows the last saved value.
		updateSetting.setEmployeeCommissionProportion(Utils.parseBigDecimal(txtEmployeeCommissionProportion.getText()));
		updateSetting.setReferrerOneCommissionProportion(Utils.parseBigDecimal(txtReferrerOneCommissionProportion.getText()));
		updateSetting.setReferrerTwoCommissionProportion(Utils.parseBigDecimal(txtReferrerTwoCommissionProportion.getText()));
		updateSetting.setReferrerThreeCommissionProportion(Utils.parseBigDecimal(txtReferrerThreeCommissionProportion.getText()));

		updateSetting.setIsEmployeeConsumeCommission(switchIsConsumeEmployeeCommission.isON()? 1 : 0);
		updateSetting.setIsReferrerOneConsumeCommission(switchIsConsumeReferrerOneCommission.isON()? 1 : 0);
		updateSetting.setIsReferrerTwoConsumeCommission(switchIsConsumeReferrerTwoCommission.isON()? 1 : 0);
		updateSetting.setIsReferrerThreeConsumeCommission(switchIsConsumeReferrerThreeCommission.isON()? 1 : 0);

		updateSetting.setEmployeeConsumeCommissionProportion(Utils.parseBigDecimal(txtEmployeeConsumeCommissionProportion.getText()));
		updateSetting.setReferrerOneConsumeCommissionProportion(Utils.parseBigDecimal(txtReferrerOneConsumeCommissionProportion.getText()));
		updateSetting.setReferrerTwoConsumeCommissionProportion(Utils.parseBigDecimal(txtReferrerTwoConsumeCommissionProportion.getText()));
		updateSetting.setReferrerThreeConsumeCommissionProportion(Utils.parseBigDecimal(txtReferrerThreeConsumeCommissionProportion.getText()));
        // The selected index is saved as the deduction type. It equals the option's int value only
        // because the options are listed in value order.
        updateSetting.setMemberConsumeDeductType(cbxDeductionType.getSelectedIndex());
        // 1 when the recharge balance goes first and 0 otherwise, including when the type is not 2
        // and the buttons are hidden.
        updateSetting.setMemberConsumeDeductValue(radBtnBalance.isSelected() ? BigDecimal.ONE : BigDecimal.ZERO);
        // The ratio is saved for every type; loadSetting shows it again only when the type is 3.
        updateSetting.setConsumeAmountRatio(Utils.parseBigDecimal(txtAmountRatio.getText()));
        updateSetting.setIsSendVerificationCode(switchMemberCode.isON() ? Utils.ONE : Utils.ZERO);
        updateSetting.setIsOpenCoinPurse(switchCoinPurse.isON() ? Utils.ONE : Utils.ZERO);
        updateSetting.setFaceFlag(switchFaceFlag.isON() ? Utils.ONE : Utils.ZERO);
        updateSetting.setCardNoSyncFlag(switchCardNoSync.isON() ? Utils.ONE : Utils.ZERO);

        // A new entity is sent rather than the static memberSetting, so any entity property not
        // set above keeps whatever a new MemberSettingEntity starts with.
        MemberSynchronized.updateMemberSetting(updateSetting);
		return true;
	}

	/**
	 * Creates the panel on first use and returns the cached one afterwards. The constructor loads
	 * the settings once; a reused instance is refreshed only when load() is called.
	 */
	public static MemberSettingPanel getInstance() {
		if (memberSettingPanel == null) {
			memberSettingPanel = new MemberSettingPanel();
		}
		return memberSettingPanel;
	}

	/**
	 * Refreshes the widgets by rereading the stored settings. It does not rebuild widgets, so
	 * listeners and layout stay as built in the constructor.
	 */
	@Override
	public void load() {
		loadSetting();
	}

	/**
	 * Reads the settings with MemberSynchronized.getMemberSetting(false) into the static
	 * memberSetting and copies them into the widgets; if the call returns null, every widget keeps
	 * its current state. Flags read as getX().equals(1) must be non-null, while those compared as
	 * Utils.ONE.equals(...) come out off for null.
	 */
	private void loadSetting() {
		memberSetting = MemberSynchronized.getMemberSetting(false);
		if (memberSetting != null) {
			// Each switch or box is turned on only when its stored flag equals 1; any other value
			// shows it as off.
			switchConsumptionProportion.setStatus(memberSetting.getIsConsumptionIntegral().equals(1));
			switchRechargeProportion.setStatus(memberSetting.getIsRechargeIntegral().equals(1));
			chkContainMemberBalance.setSelected(memberSetting.getIsContainBalance().equals(1));
			chkBargainIntegral.setSelected(memberSetting.getIsBargainIntegral().equals(1));
			chkUpgradeMemberLeve.setSelected(memberSetting.getIsUpgradeLevel().equals(1));
			// A null amount shows 0; otherwise trailing zeros are stripped and the value is
			// printed without an exponent. For example, 10.00 becomes 1E+1 after
			// stripTrailingZeros, and toPlainString prints 10; 0.50 prints 0.5.
			txtIntegralCash.setText(memberSetting.getPointCredit() == null ? "0" : memberSetting.getPointCredit().stripTrailingZeros().toPlainString());
			switchIntegralCash.setStatus(memberSetting.getIsOpenPointCredit().equals(1));
			txtBirthdayIntegralMultiple.setText(memberSetting.getBirthdayIntegralMultiple() == null ? "0" : memberSetting.getBirthdayIntegralMultiple().stripTrailingZeros().toPlainString());
			switchBirthdayIntegral.setStatus(memberSetting.getIsBirthdayIntegral().equals(1));
			// Integer proportions and all commission proportions go through Utils.toString, unlike
			// the cash and birthday amounts above, which get the null-to-0 and trailing-zero
			// handling inline.
			txtConsumptionProportion.setText(Utils.toString(memberSetting.getComsumptionProportion()));
			txtRechargeProportion.setText(Utils.toString(memberSetting.getRechargeProportion()));

			// Compared as Utils.ONE.equals, matching how exit saves this flag, so a null value
			// shows the switch as off.
			switchIsGiveAmount.setStatus(Utils.ONE.equals(memberSetting.getIsGiveAmount()));

			// Levels are restored top-down, one then two then three, the same order the chain rule
			// requires when a user turns them on.
			switchIsEmployeeCommission.setStatus(memberSetting.getIsEmployeeCommission().equals(1));
			switchIsReferrerOneCommission.setStatus(memberSetting.getIsReferrerOneCommission().equals(1));
			switchIsReferrerTwoCommission.setStatus(memberSetting.getIsReferrerTwoCommission().equals(1));
			switchIsReferrerThreeCommission.setStatus(memberSetting.getIsReferrerThreeCommission().equals(1));
			txtEmployeeCommissionProportion.setText(Utils.toString(memberSetting.getEmployeeCommissionProportion()));
			txtReferrerOneCommissionProportion.setText(Utils.toString(memberSetting.getReferrerOneCommissionProportion()));
			txtReferrerTwoCommissionProportion.setText(Utils.toString(memberSetting.getReferrerTwoCommissionProportion()));
			txtReferrerThreeCommissionProportion.setText(Utils.toString(memberSetting.getReferrerThreeCommissionProportion()));

			// Consumption commission flags and proportions are restored in the same order and the
			// same way as the recharge ones.
			switchIsConsumeEmployeeCommission.setStatus(memberSetting.getIsEmployeeConsumeCommission().equals(1));
			switchIsConsumeReferrerOneCommission.setStatus(memberSetting.getIsReferrerOneConsumeCommission().equals(1));
			switchIsConsumeReferrerTwoCommission.setStatus(memberSetting.getIsReferrerTwoConsumeCommission().equals(1));
			switchIsConsumeReferrerThreeCommission.setStatus(memberSetting.getIsReferrerThreeConsumeCommission().equals(1));
			txtEmployeeConsumeCommissionProportion.setText(Utils.toString(memberSetting.getEmployeeConsumeCommissionProportion()));
			txtReferrerOneConsumeCommissionProportion.setText(Utils.toString(memberSetting.getReferrerOneConsumeCommissionProportion()));
			txtReferrerTwoConsumeCommissionProportion.setText(Utils.toString(memberSetting.getReferrerTwoConsumeCommissionProportion()));
			txtReferrerThreeConsumeCommissionProportion.setText(Utils.toString(memberSetting.getReferrerThreeConsumeCommissionProportion()));
            // These four flags use Utils.ONE.equals, so a null value from the entity shows the
            // switch as off.
            switchMemberCode.setStatus(Utils.ONE.equals(memberSetting.getIsSendVerificationCode()));
            switchCoinPurse.setStatus(Utils.ONE.equals(memberSetting.getIsOpenCoinPurse()));
            switchFaceFlag.setStatus(Utils.ONE.equals(memberSetting.getFaceFlag()));
            switchCardNoSync.setStatus(Utils.ONE.equals(memberSetting.getCardNoSyncFlag()));

            // The stored type is unboxed by setSelectedIndex, so it must be non-null. It is used
            // as a list position, which matches the option order 0 to 3.
            Integer memberConsumeDeductType = memberSetting.getMemberConsumeDeductType();
            cbxDeductionType.setSelectedIndex(memberConsumeDeductType);
            // compareTo treats 0 and 0.00 alike, so any zero value selects radBtnGive and any
            // other value selects radBtnBalance. The stored value must be non-null for compareTo.
            if (BigDecimal.ZERO.compareTo(memberSetting.getMemberConsumeDeductValue()) == 0) {
                radBtnGive.setSelected(true);
            } else {
                radBtnBalance.setSelected(true);
            }
            // Visibility is set here directly with the combo box listener's rule: type 2 shows the
            // radio buttons and type 3 the ratio panel. The tab is therefore correct whether or
            // not selecting the index fired that listener.
            radBtnBalance.setVisible(Utils.TWO.equals(memberConsumeDeductType));
            radBtnGive.setVisible(Utils.TWO.equals(memberConsumeDeductType));
            amountRatioPanel.setVisible(Utils.THREE.equals(memberConsumeDeductType));
            // Unlike the other amounts, a null ratio shows an empty field rather than 0. Non-null
            // values are trimmed the same way, so 15.00 shows as 15.
            txtAmountRatio.setText(memberSetting.getConsumeAmountRatio() == null ? "" : memberSetting.getConsumeAmountRatio().stripTrailingZeros().toPlainString());
		}
	}
}
