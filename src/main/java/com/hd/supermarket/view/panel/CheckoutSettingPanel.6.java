package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.util.Utils;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Checkout settings screen. getContentPanel stacks the setting sections into one scrollable
 * column, and controls that other methods read or refill are kept in fields.
 */
public class CheckoutSettingPanel extends JPanel {

	static String save = "保 存";

	static String stockConifg = "单据样式:,显示库存,显示在途数,显示条码,显示3位小数,未审核打印";

	static String shiftSetting = "交班设置";

	/**
	 * The leading comma makes element 0 of the split an empty string, which is why the option loop
	 * starts at index 1. Entry k describes option k of the split option string, so the two strings
	 * must stay aligned. A shorter example list throws ArrayIndexOutOfBoundsException when the
	 * panel is built.
	 */
	static String wipeZeroOptionExample = ",18.55 -> 18.60,18.88 -> 18.80,18.51 -> 18.60,18.30 -> 18.00,18.80 -> 18.00"
			+ ",18.10 -> 19.00,18.80 -> 15.00,18.80 -> 10.00,108.80 -> 100.00";

	private JButton btnCancel;
	private JButton btnSave;
	private JRadioButton radioBtnStockPanelStyle0;
	private JRadioButton radioBtnStockPanelStyle1;
	private JDatePicker txtDayStartTime;
	private JTextField txtChangeMaxAmount;

	/**
	 * Position k holds the button for entry k + 1 of the split option string, because entry 0 is
	 * skipped.
	 */
	private List<JRadioButton> btnWipeZeroValuelist;

	private JToggleButton toggleShowStockBookingCount;
	private JToggleButton toggleShowStockRemainCount;
	private JToggleButton toggleShowStockBarcode;

	private JToggleButton toggleShowStock3Decimal;
	private JToggleButton toggleShowUnapprovedPrint;

	/**
	 * Creates the wipe-zero option buttons with their example labels.
	 */
	private JPanel createWipeZeroValuePanel() {
		ButtonGroup groupZeroValue = new ButtonGroup();

		// The stored value is the source button's component name, not its text, so each button's
		// name must carry its option value. One listener serves every option because it reads the
		// value from the event source.
		ActionListener wipeZeroAction = e -> {
			String value = ((JRadioButton)e.getSource()).getName();
			Config.setWipeZeroValue(value);
		};
		btnWipeZeroValuelist = new ArrayList<>();
		List<JLabel> labelList = new ArrayList<>();

		// String.split keeps a leading empty element but drops trailing ones, so the blank first
		// entry is skipped by starting at 1 rather than by trimming.
		String[] values = wipeZeroOptionStr.split(",");
		String[] examples = wipeZeroOptionExample.split(",");

		// Option i goes to list position i - 1. With the nine examples here, a ten-entry option
		// string yields nine buttons at positions 0 to 8.
		for (int i = 1; i < values.length; i++) {
			btnWipeZeroValuelist.add(createWipeZeroValue(values[i], i, wipeZeroAction));
			labelList.add(createWipeZeroValueExample(examples[i]));
			// The group makes the options mutually exclusive: selecting one deselects the previous
			// one.
			groupZeroValue.add(btnWipeZeroValuelist.get(i - 1));
		}

		JPanel panel = new JPanel();
		panel.setOpaque(false);
		// 200 fixes each example label's width. 20 is both the gap between columns and the gap
		// after each row.
		initWipeZeroValueGroupLayout(panel, btnWipeZeroValuelist, labelList, 200, 20, 20);
		return panel;
	}

	// 分组布局
	private void initWipeZeroValueGroupLayout(JPanel panel, List<JRadioButton> buttonList,
			List<JLabel> labelList, int width, int hGap, int vGap) {
		// Lays the buttons out three per row, each button above its example label. buttonList and
		// labelList are read at the same index, so they must be the same length. Nine options give
		// three rows of three, and eight would leave two in the last row. An empty list leaves
		// both groups empty.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);

		GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
		layout.setHorizontalGroup(hGroup);
		GroupLayout.SequentialGroup sHGroup = layout.createSequentialGroup();

		for (int i = 0; i < buttonList.size(); i++) {
			// Every third button starts a new sequential row, and the rows are stacked in one
			// parallel group. Cells in different rows line up only because each cell is at least
			// the fixed label width plus the 5 px indent, as long as no button is wider than that.
			if (i % 3 == 0) {
				sHGroup = layout.createSequentialGroup().addGap(hGap);
				hGroup.addGroup(sHGroup);
			}
			sHGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(buttonList.get(i)).addGroup(
							layout.createSequentialGroup().addGap(5).addComponent(labelList.get(i), width, width, width)))
					.addGap(hGap);
		}

		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		layout.setVerticalGroup(vGroup);
		// Both groups are assigned on the first pass, since i = 0 satisfies i % 3 == 0, so they
		// are never null when components are added.
		GroupLayout.ParallelGroup pVGroup0 = null, pVGroup1 = null;
		for (int i = 0; i < buttonList.size(); i++) {
			if (i % 3 == 0) {
				pVGroup0 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
				pVGroup1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
				// Each row is 5 px, the buttons, 5 px, the labels, then vGap before the next row.
				vGroup.addGroup(layout.createSequentialGroup().addGap(5).addGroup(pVGroup0).addGap(5)
						.addGroup(pVGroup1)).addGap(vGap);
			}
			pVGroup0.addComponent(buttonList.get(i));
			pVGroup1.addComponent(labelList.get(i));
		}
	}

	/**
	 * Builds one bordered row holding the day-start time picker and the maximum change amount
	 * field. Both inputs are stored in fields rather than locals.
	 */
	private JPanel createTimeAndChangeLimitPanel() {
		JLabel lblTime = new JLabel();
		JPanel timePanel = new JPanel();
		txtDayStartTime = new JDatePicker();
		JLabel lblChangeLimit = new JLabel();
		txtChangeMaxAmount = new JTextField();

		timePanel.setBorder(App.Swing.BOMMON_BORDER);
		lblTime.setFont(FontConfig.boldFont);
		lblTime.setText("收银统计时间:");

		lblChangeLimit.setFont(FontConfig.boldFont);
		lblChangeLimit.setText("找零最大金额:");

		GroupLayout timePanelLayout = new GroupLayout(timePanel);
		timePanel.setLayout(timePanelLayout);
		timePanelLayout.setHorizontalGroup(
				timePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(timePanelLayout.createSequentialGroup().addContainerGap()
								.addComponent(lblTime).addGap(18, 18, 18)
								.addComponent(txtDayStartTime, GroupLayout.PREFERRED_SIZE, 125,
										GroupLayout.PREFERRED_SIZE)
								.addGap(100, 100, 100).addComponent(lblChangeLimit).addGap(18, 18, 18)
								.addComponent(txtChangeMaxAmount, GroupLayout.PREFERRED_SIZE, 125,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(252, Short.MAX_VALUE)));
		// The non-resizable parallel group stays at its preferred height. Each component's
		// unbounded maximum lets it stretch to that height, so all four share one row height of
		// 32.
		timePanelLayout.setVerticalGroup(
				timePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								timePanelLayout.createSequentialGroup().addContainerGap()
										.addGroup(timePanelLayout
												.createParallelGroup(GroupLayout.Alignment.LEADING, false)
												.addComponent(lblTime, GroupLayout.DEFAULT_SIZE, 32,
														Short.MAX_VALUE)
												.addComponent(txtDayStartTime, GroupLayout.DEFAULT_SIZE,
														32, Short.MAX_VALUE)
												.addComponent(lblChangeLimit, GroupLayout.DEFAULT_SIZE,
														32, Short.MAX_VALUE)
												.addComponent(txtChangeMaxAmount, GroupLayout.DEFAULT_SIZE,
														32, Short.MAX_VALUE))
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		return timePanel;
	}

	/**
	 * Builds the Save and Cancel buttons, each 80 by 40 px.
	 */
	private JPanel createSaveAndCancelPanel() {
		JPanel buttonPanel = new JPanel();
		btnSave = new JConfirmButton(save);
		btnCancel = new JCancelButton();

		btnSave.addActionListener(e -> {
		});

		// Cancel closes nothing. It only calls loadSetting again.
		btnCancel.addActionListener(e -> loadSetting());

		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		// The flexible leading container gap pushes both buttons to the right edge, leaving 30 px
		// after Cancel.
		buttonPanelLayout.setHorizontalGroup(
				buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 80,
										GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80,
										GroupLayout.PREFERRED_SIZE)
								.addGap(30, 30, 30)));
		buttonPanelLayout.setVerticalGroup(
				buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 40,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 40,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));

		return buttonPanel;
	}

	/**
	 * Gets content panel.
	 */
	public Component getContentPanel() {

		JPanel wipeZerpPanel = createWipeZeroPanel();
		JPanel quickPaymentPanel = createQuickPaymentPanel();

		JPanel salesPanelStylePanel = createSalesPanelStylePanel();

		JPanel addCommodityPanel = createAddCommodityPanel();
		JPanel taxRateSet = taxRateSet();
		JPanel colorSelectPanel = colorSelectPanel();
		JPanel orderPushPanel = orderPushPanel();
		JPanel soundManagePanel = soundManagePanel();
		JPanel facePayPanel = facePayPanel();
		JPanel stockInadequatePanel = stockInadequatePanel();
		JPanel priceBelowCostPanel = priceBelowCostPanel();

		JPanel editPriceConfigPanel = editPriceConfigPanel();
		JPanel stockConfigPanel = stockConfigPanel();
		JPanel commodityTypePanel = commodityTypePanel();
		JPanel maxDiscountPanel = createMaxDiscountPanel();
		JPanel shiftSettingPanel = shiftSetting();
		JPanel flowSaveTimePanel = new JPanel();
		// flowSaveTimePanel is added to both layout groups below unconditionally, so it must never
		// be null. It starts as an empty panel and is replaced only when the check returns false.
		if (!Utils.checkFlowSaveShop()) {
			flowSaveTimePanel = createFlowSaveTimePanel();
		}
		JPanel contentPanel = new JPanel();

		contentPanel.setBackground(Utils.RGB(245));
		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		// Every panel must be added to both the horizontal and the vertical group, or GroupLayout
		// throws IllegalStateException when laying out. The horizontal group is a single column,
		// so the order here has no effect. The on-screen order comes from the vertical sequence.
		contentPanelLayout.setHorizontalGroup(
				contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup().addContainerGap()
								.addGroup(contentPanelLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(salesPanelStylePanel,
												GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(quickPaymentPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(wipeZerpPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(addCommodityPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(taxRateSet, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(colorSelectPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(orderPushPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(soundManagePanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(facePayPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(stockInadequatePanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(priceBelowCostPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(editPriceConfigPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(commodityTypePanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(flowSaveTimePanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(stockConfigPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(maxDiscountPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(shiftSettingPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap()));

		contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(contentPanelLayout.createSequentialGroup().addComponent(wipeZerpPanel, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(quickPaymentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(salesPanelStylePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(commodityTypePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(addCommodityPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(taxRateSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(colorSelectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(orderPushPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(soundManagePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(facePayPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(stockInadequatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(priceBelowCostPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(editPriceConfigPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(flowSaveTimePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(stockConfigPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(maxDiscountPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(shiftSettingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)));

		JScrollPane jScrollPane = new JScrollPane(contentPanel);

		// 设置滚动面板的滚动条策略
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// 添加鼠标滚轮支持
		jScrollPane.setWheelScrollingEnabled(true);
		// A wheel notch or arrow click scrolls 20 px instead of the default unit. The bar below is
		// set 14 px wide. Its preferred height of 0 has no effect, since the scroll pane stretches
		// the bar to its own height.
		jScrollPane.getVerticalScrollBar().setUnitIncrement(20);

		// 自定义滚动条样式
		jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(14, 0));
		jScrollPane.setBorder(null); // 移除边框

		return jScrollPane;
	}

	/**
	 * Builds the single-row stock display section: a title, two exclusive style radio buttons, and
	 * five toggles. Each toggle writes its key to ConfigProperties on every click, independent of
	 * the Save button.
	 */
	private JPanel stockConfigPanel() {
		// 商品库存信息显示控制
		String[] text = stockConifg.split(",");
		// Captions are taken by position: 0 is the title, and 1 to 5 are the toggle captions in
		// the order assigned here. Reordering stockConifg reassigns captions. Fewer than six
		// entries throws ArrayIndexOutOfBoundsException.
		String title = text[0];
		String showStockRemainCount = text[1];
		String showStockBookingCount = text[2];
		String showStockBarcode = text[3];
		String showStock3Decimal = text[4];
		String showUnapprovedPrint = text[5];

		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();
		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);
		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(title);

		JLabel lblShowStockRemainCountt = new JLabel(showStockRemainCount);
		toggleShowStockRemainCount = new JToggleButton();
		// The key receives isOFF() as the string "true" or "false".
		toggleShowStockRemainCount.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_STOCK_REMAIN_COUNT,
					toggleShowStockRemainCount.isOFF() + "");
		});
		JLabel lblShowStockBarcode = new JLabel(showStockBarcode);
		toggleShowStockBarcode = new JToggleButton();
		toggleShowStockBarcode.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_STOCK_BARCODE,
					toggleShowStockBarcode.isOFF() + "");
		});
		JLabel lblShowStock3Decimal = new JLabel(showStock3Decimal);
		toggleShowStock3Decimal = new JToggleButton();
		toggleShowStock3Decimal.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_STOCK_3_DECIMAL,
					toggleShowStock3Decimal.isOFF() + "");
		});
		JLabel lblUnapprovedPrint = new JLabel(showUnapprovedPrint);
		toggleShowUnapprovedPrint = new JToggleButton();
		toggleShowUnapprovedPrint.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_UNAPPROVED_PRINT,
					toggleShowUnapprovedPrint.isOFF() + "");
		});
		JLabel lblShowStockBookingCount = new JLabel(showStockBookingCount);
		toggleShowStockBookingCount = new JToggleButton();
		toggleShowStockBookingCount.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_STOCK_BOOKING_COUNT,
					toggleShowStockBookingCount.isOFF() + "");
		});

		// Both style buttons share one ButtonGroup, so at most one style is selected at a time.
		// They also share one listener instance, and their names "0" and "1" differ.
		radioBtnStockPanelStyle0 = new JRadioButton();
		radioBtnStockPanelStyle1 = new JRadioButton();
		ButtonGroup groupStockPanelStyle = new ButtonGroup();

		groupStockPanelStyle.add(radioBtnStockPanelStyle0);
		radioBtnStockPanelStyle0.setFont(FontConfig.basicFont);
		radioBtnStockPanelStyle0.setText("扫描模式");
		radioBtnStockPanelStyle0.setName("0");
		radioBtnStockPanelStyle0.setFocusable(false);
		radioBtnStockPanelStyle0.setOpaque(false);
		radioBtnStockPanelStyle0.addActionListener(stockPanelStyleActionListener);

		groupStockPanelStyle.add(radioBtnStockPanelStyle1);
		radioBtnStockPanelStyle1.setFont(FontConfig.basicFont);
		radioBtnStockPanelStyle1.setText("触屏模式");
		radioBtnStockPanelStyle1.setName("1");
		radioBtnStockPanelStyle1.setFocusable(false);
		radioBtnStockPanelStyle1.setOpaque(false);
		radioBtnStockPanelStyle1.addActionListener(stockPanelStyleActionListener);

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		// All controls sit in one horizontal sequence. The title, the radio buttons and the
		// toggles are fixed at 100 px, and the toggle captions take their natural width.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(lblTitle, GroupLayout.PREFERRED_SIZE,
								100, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(radioBtnStockPanelStyle0, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(radioBtnStockPanelStyle1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblShowStockRemainCountt).addComponent(toggleShowStockRemainCount,
												GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblShowStockBookingCount)
										.addComponent(toggleShowStockBookingCount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblShowStockBarcode).addComponent(toggleShowStockBarcode,
												GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblShowStock3Decimal).addComponent(toggleShowStock3Decimal,
												GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblUnapprovedPrint).addComponent(toggleShowUnapprovedPrint,
												GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)));
		// Every control except the title is fixed at 22 px high. The title may grow, so it sets
		// the row height.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(radioBtnStockPanelStyle0, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(radioBtnStockPanelStyle1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblShowStockRemainCountt).addComponent(toggleShowStockRemainCount,
										GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblShowStockBookingCount)
								.addComponent(toggleShowStockBookingCount, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblShowStockBarcode)
								.addComponent(toggleShowStockBarcode, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblShowStock3Decimal)
								.addComponent(toggleShowStock3Decimal, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblUnapprovedPrint)
								.addComponent(toggleShowUnapprovedPrint, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		return panel;
	}

}
