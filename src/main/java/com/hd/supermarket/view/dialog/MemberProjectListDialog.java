/*
 * Shows the member once-card catalog in a paged table and, for users whose identity value is 2 or
 * lower, a form that builds a new card. List rows come from
 * MemberSynchronized.selectMemberProject, and each card's JSON content is expanded into readable
 * text. A double-click stores the chosen card in a static field, which loadDialog returns to the
 * caller. In the form, products picked through SelectCommodityDialog become rows inside
 * onceCardPanel. Saving turns those rows into a JSON array and sends the card through
 * MemberSynchronized.insertOnceCard, while the add, remove and reset handlers share onceCardPanel
 * and onceCardDimension and resize the list after every change.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MemberOnceCardEntity;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;

/**
 * Dialog whose content is a tabbed pane built in contentPanel; the chosen card leaves only through
 * the static memberProjectEntity, which loadDialog reads.
 */
public class MemberProjectListDialog extends JDialog {

	/**
	 * Paged card list, created in getMemberProjectListPanel; contentPanel calls that method before
	 * attaching the double-click listener, and that order must be kept or the listener line would
	 * meet a null table.
	 */
	JPageTable2<MemberOnceCardEntity> memberProjectTable;

	/**
	 * Static so loadDialog can read it after the dialog instance is gone; all instances share it,
	 * which is why loadDialog clears it before building a new dialog.
	 */
	private static MemberOnceCardEntity memberProjectEntity;

	/**
	 * Holds one row panel per chosen product, each named with the product id; the add, close,
	 * reset and save handlers all read or change its children.
	 */
	private JPanel onceCardPanel;

	/**
	 * One listener instance serves every row's close button and finds the row by the button's
	 * name, not by the button object.
	 */
	private SectionCloseListener sectionCloseListener;

	/**
	 * Height budget per product row in pixels; a row is 30 high, so 40 leaves slack for the gap
	 * the list's layout puts between rows.
	 */
	private BigDecimal panelHeight = BigDecimal.valueOf(40);

	/**
	 * Width 390 is also given to every row, so rows fill the list width and stack one per line;
	 * after each height change this same object is passed to setPreferredSize again.
	 */
	private Dimension onceCardDimension = new Dimension(390,panelHeight.intValue());

	public MemberProjectListDialog() {
		super("会员次卡");
		initComponents();
	}

	/**
	 * Builds the tabs: the list tab always, the add tab only when the session user's identity is 2
	 * or lower, so identity 3 sees a single tab. The identity is unboxed in the comparison, so the
	 * user must have one set.
	 */
	@Override
	protected Component contentPanel() {
		final JTabbedPane contentPanel = new JTabbedPane(JTabbedPane.TOP);
		contentPanel.setPreferredSize(new Dimension(1024, 560));
		contentPanel.setFocusable(false);
		contentPanel.setUI(new CustomTabbedPaneUI());
		contentPanel.addTab("次卡列表", getMemberProjectListPanel());
		Integer identity = Session.currentSession().getUser().getIdentity();
		if(identity <= 2){
			contentPanel.addTab("新增次卡", addOnceCardPanel());
		}
		// Re-queries the list whenever the first tab is selected, so a card saved in the add tab
		// shows on switching back; other indexes do nothing.
		contentPanel.addChangeListener(l -> {
			int i = contentPanel.getSelectedIndex();
			switch (i) {
			case 0:
				memberProjectTable.search();
				break;
			}
		});
		// A double-click with a selected row records that card and closes the dialog; with nothing
		// selected the field stays null and the dialog stays open.
		memberProjectTable.addMouseListener(new DoubleMouseListener() {

			@Override
			public void doubleClicked(MouseEvent e) {
				if (memberProjectTable.hasSelectedRow()) {
					memberProjectEntity = memberProjectTable.getSelectedEntity();
					dispose();
				}
			}
		});
		return contentPanel;
	}

	/**
	 * Creates the paged table from three parts: how to fetch a page, how to turn a card into
	 * cells, and the column titles. It then runs a first search so the tab opens filled.
	 */
	private JPanel getMemberProjectListPanel() {
		final JPanel jPanel = new JPanel(new BorderLayout());
		memberProjectTable = new JPageTable2<MemberOnceCardEntity>() {

			@Override
			public List<MemberOnceCardEntity> getData(Pages<?> page) {
				return MemberSynchronized.selectMemberProject(page);
			}

			@Override
			protected String[] getRowData(MemberOnceCardEntity t) {
				// The content cell is built from the card's JSON array of objects holding
				// projectName and projectTimes, so [{projectName:A, projectTimes:2}] becomes
				// 项目：A2次 plus a line break. The text is cached on the entity through setContent;
				// when the JSON is empty the entity's existing content is shown unchanged.
				String content = "";
				if (!Utils.isEmpty(t.getOnceCardContent())) {
					JSONArray parseArray = JSON.parseArray(t.getOnceCardContent());
					for (int i = 0; i < parseArray.size(); i++) {
						String projectName = parseArray.getJSONObject(i).getString("projectName").trim();
						String projectTimes = parseArray.getJSONObject(i).getString("projectTimes").trim();
						content = content.concat("项目：").concat(projectName).concat(projectTimes).concat("次\r\n");
					}
					t.setContent(content);
				}
				Integer validTime = t.getValidTime();
				// Zero valid days means no expiry, so 0 shows as 永久 and 30 shows as 30天.
				String validTimeStr = Utils.ZERO.equals(validTime)? "永久":validTime +"天";
				
				// Cell order must match getColumnNames: name, code, amount, content, valid time.
				return new String[] { t.getOnceCardName(), t.getOnceCardCode(), Utils.toString(t.getOnceCardAmount()),
						t.getContent(), validTimeStr };
			}

			@Override
			protected String[] getColumnNames() {
				return new String[] { "次卡名称", "次卡编号", "次卡金额", "项目内容","有效时间" };
			}

		};
		memberProjectTable.search();
		jPanel.add(memberProjectTable.getConentPanel(), BorderLayout.CENTER);
		return jPanel;
	}

	/**
	 * Builds the add form and wires the add, reset and save handlers, which share onceCardPanel
	 * and onceCardDimension with SectionCloseListener.
	 */
	private JPanel addOnceCardPanel() {
		final JPanel cententPanel = new JPanel();
		JLabel lblName = new JLabel();
		JLabel lblAmount = new JLabel();
		JLabel lblRate = new JLabel();
		JLabel lblEffective = new JLabel();
		JLabel lblCrossStore = new JLabel();
		JLabel lblEditPrice = new JLabel();
		JLabel lblSelect = new JLabel();
		JLabel lblDay = new JLabel();
		JLabel lblPercentage = new JLabel();

		JTextField txtName = new JTextField();
		JTextField txtAmount = new JTextField();
		JTextField txtRate = new JTextField();
		JTextField txtEffective = new JTextField();

		JToggleButton btnIsCrossStore = new JToggleButton();
		JToggleButton btnIsEditPrice = new JToggleButton();

		JButton btnAddGoods = new JButton();
		JButton btnSave = new JButton();
		JButton btnReset = new JButton();
		lblName.setText("次卡名称");
		lblAmount.setText("次卡金额");
		lblRate.setText("提成比列");
		lblEffective.setText("有效时间");
		lblPercentage.setText("%");
		lblDay.setText("天（不填或0为永久）");
		lblCrossStore.setText("跨店使用");
		lblEditPrice.setText("修改价格");
		lblSelect.setText("次卡商品");
		btnAddGoods.setText("添加");
		btnSave.setText("保存");
		btnReset.setText("重置");
		btnAddGoods.setFont(FontConfig.basicFont);
		btnSave.setFont(FontConfig.basicFont);
		btnReset.setFont(FontConfig.basicFont);
		btnAddGoods.setBackground(ColorConfig.COMMON_ORANGE);
		btnSave.setBackground(ColorConfig.COMMON_ORANGE);
		btnReset.setBackground(ColorConfig.COMMON_GREEN);
		btnAddGoods.setForeground(Color.WHITE);
		btnSave.setForeground(Color.WHITE);
		btnReset.setForeground(Color.WHITE);
		txtName.setFont(FontConfig.basicFont);
		txtAmount.setFont(FontConfig.basicFont);
		txtRate.setFont(FontConfig.basicFont);
		txtEffective.setFont(FontConfig.basicFont);
		JNumberSmallDialog.bindListenerForSelectAll(txtAmount, true);
		JNumberSmallDialog.bindListenerForSelectAll(txtRate, true);
		JNumberSmallDialog.bindListenerForSelectAll(txtEffective, false);
		lblName.setFont(FontConfig.basicFont);
		lblAmount.setFont(FontConfig.basicFont);
		lblRate.setFont(FontConfig.basicFont);
		lblEffective.setFont(FontConfig.basicFont);
		lblPercentage.setFont(FontConfig.basicFont);
		lblDay.setFont(FontConfig.basicFont);
		lblCrossStore.setFont(FontConfig.basicFont);
		lblEditPrice.setFont(FontConfig.basicFont);
		lblSelect.setFont(FontConfig.basicFont);

		// Created before any row exists, so every close button added later shares this one
		// instance.
		sectionCloseListener = new SectionCloseListener();

		onceCardPanel = new JPanel();
		final JScrollPane scrollPane = new JScrollPane();

		// Starts at one row's height (40) with no rows, the same size reset restores.
		onceCardPanel.setPreferredSize(onceCardDimension);
		scrollPane.setBorder(App.Swing.BUTTON_BORDER);
		scrollPane.setViewportView(onceCardPanel);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Scrolls 20 pixels per scroll unit; horizontal scrolling is off because rows are sized to
		// the list width.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);

		// Adds one row per product chosen in SelectCommodityDialog, and an empty selection leaves
		// the list unchanged. Each row gets a label with the product name, a times field starting
		// at 1, and a close button named with the product id.
		btnAddGoods.addActionListener(l -> {
			Commodity commodity;
			String projectName;
			String projectTimes;
			String projectCode;
			JPanel panel;
			JLabel lblContentName;
			JTextField txtContentTimes;
			JButton btnClose;
			Collection<Commodity> commoditys = SelectCommodityDialog.loadDialog();
			if(Utils.isEmpty(commoditys)){
				return;
			}
			Iterator<Commodity> iterator = commoditys.iterator();
			while (iterator.hasNext()) {
				commodity = iterator.next();
				projectName = commodity.getName();
				projectTimes = "1";
				projectCode = String.valueOf(commodity.getId());
				
				panel = new JPanel (new FlowLayout(FlowLayout.LEFT, 0, 0));
				// The row and its close button share the product id as their name, and both
				// SectionCloseListener and save rely on this pairing. Picking the same product
				// twice makes two rows with one name, and closing either one removes both.
				panel.setName(projectCode);
				// getWidth returns a double, so ceil and the cast turn 390.0 into 390.
				panel.setPreferredSize(new Dimension((int) Math.ceil(onceCardDimension.getWidth()), 30));
				lblContentName = new JLabel();
				lblContentName.setText(projectName);
				lblContentName.setFont(FontConfig.basicFont);
				lblContentName.setPreferredSize(new Dimension(260, 30));
				txtContentTimes = new JTextField();
				txtContentTimes.setText(projectTimes);
				txtContentTimes.setFont(FontConfig.basicFont);
				txtContentTimes.setPreferredSize(new Dimension(60, 30));
				JNumberSmallDialog.bindListenerForSelectAll(txtContentTimes, true);
				btnClose = new JButton();
				btnClose.setIcon(App.Logo.CLOSE_LOGO);
				btnClose.setToolTipText("删除");
				btnClose.setName(projectCode);
				btnClose.setBackground(Utils.RGB(245));
				// Hover swaps the button background, and leaving restores the same RGB(245) gray
				// it started with.
				btnClose.addMouseListener(new HoverMouseListener(){
					@Override
					public void mouseEntered(MouseEvent e) {
						e.getComponent().setBackground(TITLE_PANEL_BACKGROUND_COLOR);
					}
					@Override
					public void mouseExited(MouseEvent e) {
						e.getComponent().setBackground(Utils.RGB(245));
					}
				});
				btnClose.setMargin(new Insets(0, 3, 0, 3));
				btnClose.addActionListener(sectionCloseListener);
				panel.add(lblContentName);
				panel.add(txtContentTimes);
				panel.add(btnClose);
				// Rows are appended in selection order, which is the order save later writes them
				// to JSON.
				onceCardPanel.add(panel);
			}

			// size the list for every row it holds, including rows added earlier
			onceCardDimension.setSize(onceCardDimension.getWidth(), panelHeight.multiply(BigDecimal.valueOf(onceCardPanel.getComponentCount())).doubleValue());
			onceCardPanel.setPreferredSize(onceCardDimension);
			// updateUI reinstalls the panel's UI, which revalidates and repaints it so the new
			// rows appear.
			onceCardPanel.updateUI();

		});
		// Clears every input, switches both toggles off and drops all rows. The list height
		// returns to one row (40), not zero, matching the starting size. Save also triggers this
		// after a successful insert.
		btnReset.addActionListener(l -> {
			txtName.setText("");
			txtAmount.setText("");
			txtRate.setText("");
			txtEffective.setText("");
			btnIsCrossStore.setStatus(false);
			btnIsEditPrice.setStatus(false);
			onceCardPanel.removeAll();
			onceCardDimension.setSize(onceCardDimension.getWidth(), panelHeight.doubleValue());
			onceCardPanel.setPreferredSize(onceCardDimension);
			onceCardPanel.updateUI();
		});
		// Validates the form, serializes the rows and sends the new card; a failed check shows a
		// message and returns before anything is sent.
		btnSave.addActionListener(l -> {
			String name = txtName.getText();
			BigDecimal amount = Utils.parseBigDecimal(txtAmount.getText());
			Integer day = Utils.parseInteger(txtEffective.getText());
			BigDecimal rate = Utils.parseBigDecimal(txtRate.getText());
			// Checks run in this order: name present, amount above 0, rate not negative, at least
			// one row. So amount 0 stops at the second check even when the rate is -1.
			if(Utils.isEmpty(name)){
				MessageDialog.show("次卡名称不能为空");
				return;
			}
			if(amount.compareTo(BigDecimal.ZERO) <= 0){
				MessageDialog.show("次卡金额不能小于等于0");
				return;
			}
			if(rate.compareTo(BigDecimal.ZERO) == -1){
				MessageDialog.show("次卡提成不能小于0");
				return;
			}
			Component[] components = onceCardPanel.getComponents();
			if(Utils.isEmpty(components)){
				MessageDialog.show("请添加项目商品");
				return;
			}
			// Each row becomes {projectCode, projectName, projectTimes}: the code from the row
			// panel's name, the name from its label, and the times as typed, kept as text. This is
			// the same shape getRowData parses back for the list.
			JSONArray array = new JSONArray();
			for (Component cpn : components) {
				// Only JPanel children are read, so any other component in the list would be
				// skipped.
				if(cpn instanceof JPanel){
					JPanel pl = (JPanel)cpn;
					JSONObject object = new JSONObject();
					String projectCode = pl.getName();
					object.put("projectCode", projectCode);
					for (Component cpMp : pl.getComponents()) {
						if(cpMp instanceof JLabel){
							JLabel label = (JLabel) cpMp;
							String projectName = label.getText();
							object.put("projectName", projectName);
						}else if(cpMp instanceof JTextField){
							JTextField label = (JTextField) cpMp;
							String projectTimes = label.getText();
							object.put("projectTimes", projectTimes);
						}
					}
					array.add(object);
				}
			}
			// Card code comes from Utils.orderCode, not from user input, and status starts at
			// ZERO. Valid days are stored as parsed, and the list tab shows ZERO as 永久.
			MemberOnceCardEntity onceCardEntity = new MemberOnceCardEntity();
			onceCardEntity.setOnceCardName(name);
			onceCardEntity.setOnceCardAmount(amount);
			// Each toggle maps to ONE when on and ZERO when off.
			onceCardEntity.setIsAcrossStore(btnIsCrossStore.isSelected() ?  Utils.ONE:Utils.ZERO);
			onceCardEntity.setIsChangeMoney(btnIsEditPrice.isSelected() ?  Utils.ONE:Utils.ZERO);
			onceCardEntity.setOnceCardCode(Utils.orderCode());
			onceCardEntity.setPushMoneyRatio(rate);
			onceCardEntity.setValidTime(day);
			onceCardEntity.setStatus(Utils.ZERO);
			onceCardEntity.setOnceCardContent(JSON.toJSONString(array));
			
			// The reply is a JSON object. A returnCode of ok shows success and clears the form by
			// clicking reset. Any other value shows the reply's message and keeps the entered
			// values so the user can correct them.
			JSONObject onceCard = MemberSynchronized.insertOnceCard(onceCardEntity);
			String returnCode =onceCard.getString("returnCode");
			if("ok".equals(returnCode)){
				MessageDialog.show("新增成功");
				btnReset.doClick();
			}else{
				MessageDialog.show(onceCard.getString("message"));
			}
		});
		GroupLayout cententPanelLayout = new GroupLayout(cententPanel);
		cententPanel.setLayout(cententPanelLayout);
		// Horizontally, each label sits in an 80-wide column followed by a 200-wide field; rows
		// are left aligned and extra width is pushed to the right. The product row holds the
		// 400-wide scroll pane, and reset and save sit 280 in from the left.
		cententPanelLayout
				.setHorizontalGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						cententPanelLayout.createSequentialGroup().addContainerGap().addGroup(
								cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
										cententPanelLayout.createSequentialGroup()
												.addGroup(cententPanelLayout
														.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(cententPanelLayout.createSequentialGroup()
																.addComponent(lblName, GroupLayout.PREFERRED_SIZE, 80,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(txtName, GroupLayout.PREFERRED_SIZE,
																		200, GroupLayout.PREFERRED_SIZE))
														.addGroup(cententPanelLayout.createSequentialGroup()
																.addComponent(lblAmount, GroupLayout.PREFERRED_SIZE,
																		80, GroupLayout.PREFERRED_SIZE)
																.addComponent(txtAmount, GroupLayout.PREFERRED_SIZE,
																		200, GroupLayout.PREFERRED_SIZE))
														.addGroup(cententPanelLayout.createSequentialGroup()
																.addComponent(lblRate, GroupLayout.PREFERRED_SIZE, 80,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(txtRate, GroupLayout.PREFERRED_SIZE,
																		200, GroupLayout.PREFERRED_SIZE)
																.addGap(18)
																.addComponent(lblPercentage,
																		GroupLayout.PREFERRED_SIZE, 60,
																		GroupLayout.PREFERRED_SIZE))
														.addGroup(cententPanelLayout.createSequentialGroup()
																.addComponent(lblEffective, GroupLayout.PREFERRED_SIZE,
																		80, GroupLayout.PREFERRED_SIZE)
																.addComponent(txtEffective, GroupLayout.PREFERRED_SIZE,
																		200, GroupLayout.PREFERRED_SIZE)
																.addGap(18)
																.addComponent(lblDay, GroupLayout.PREFERRED_SIZE, 180,
																		GroupLayout.PREFERRED_SIZE))
														.addGroup(cententPanelLayout.createSequentialGroup()
																.addComponent(lblCrossStore, GroupLayout.PREFERRED_SIZE,
																		80, GroupLayout.PREFERRED_SIZE)
																.addComponent(btnIsCrossStore,
																		GroupLayout.PREFERRED_SIZE, 60,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(lblEditPrice, GroupLayout.PREFERRED_SIZE,
																		80, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(btnIsEditPrice,
																		GroupLayout.PREFERRED_SIZE, 60,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(95)
																.addComponent(btnAddGoods, GroupLayout.PREFERRED_SIZE,
																		80, GroupLayout.PREFERRED_SIZE))
														.addGroup(cententPanelLayout.createSequentialGroup()
																.addComponent(lblSelect, GroupLayout.PREFERRED_SIZE, 80,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE,
																		400, GroupLayout.PREFERRED_SIZE))
														.addGroup(cententPanelLayout.createSequentialGroup().addGap(280)
																.addComponent(btnReset, GroupLayout.PREFERRED_SIZE, 80,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(40)
																.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 80,
																		GroupLayout.PREFERRED_SIZE)))
												.addGap(0, 0, Short.MAX_VALUE)))
								.addContainerGap()));
		// Vertically, rows are 30 high with 18-pixel gaps and the product list is 150 high. At
		// four rows (4 × 40 = 160) the list is taller than the pane, so its vertical scrollbar
		// appears.
		cententPanelLayout.setVerticalGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
						cententPanelLayout.createSequentialGroup().addGap(10, 10, 10)
								.addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(lblName, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtName, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE))
								.addGap(18, 18, 18)
								.addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(lblAmount, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtAmount, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE))
								.addGap(18, 18, 18)
								.addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(lblRate, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtRate, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(lblPercentage, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE))
								.addGap(18, 18, 18)
								.addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(lblEffective, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtEffective, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(lblDay, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE))
								.addGap(18, 18, 18)
								.addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(lblCrossStore, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(btnIsCrossStore, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(lblEditPrice, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(btnIsEditPrice, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(btnAddGoods, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE))
								.addGap(18, 18, 18)
								.addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(lblSelect, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE))
								.addGap(30)
								.addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(btnReset, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 30,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap(-1, Short.MAX_VALUE)));
		return cententPanel;
	}

	/**
	 * Removes every row whose name equals the clicked button's name, then shrinks the list to the
	 * remaining row count.
	 */
	private class SectionCloseListener implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			JButton button = (JButton) e.getSource();
			String name = button.getName();
			// getComponents returns an array copy, so removing rows inside the loop does not
			// disturb the iteration.
			Component[] components = onceCardPanel.getComponents();
			for (Component cpn : components) {
				if(cpn instanceof JPanel){
					JPanel pl = (JPanel)cpn;
					String onceCardCode = pl.getName();
					// Rows whose panel name differs from the button's name are left in place.
					if(name.equals(onceCardCode)){
						onceCardPanel.remove(cpn);
					}
				}
			}
			// The height uses the row count left after removal, so 3 rows give 3 × 40
			// = 120.
			onceCardDimension.setSize(onceCardDimension.getWidth(), panelHeight.multiply(BigDecimal.valueOf(onceCardPanel.getComponentCount())).doubleValue());
			onceCardPanel.setPreferredSize(onceCardDimension);
			onceCardPanel.updateUI();
		}
	}
	
	/**
	 * Builds the dialog and returns the card that a double-click on the list stored in the static
	 * field. Without a double-click, null is returned.
	 */
	public static MemberOnceCardEntity loadDialog() {
		// Cleared first so a card picked in an earlier dialog is not returned again.
		memberProjectEntity = null;
		// The instance is not kept; the result comes back only through the static field.
		new MemberProjectListDialog();
		return memberProjectEntity;
	}
}
