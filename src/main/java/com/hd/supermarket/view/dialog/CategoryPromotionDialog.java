/*
 * Builds a dialog that either creates category-level promotions or shows one saved promotion
 * read-only, with the mode fixed by which constructor runs. In add mode, the user enters a date
 * range, a time range, week or month-day cycle cells and per-category discounts, and the entered
 * values accumulate in promotionDtoList. PromotionTable displays that list and writes cell edits
 * straight back into it. Button clicks go through doAction to the add, delete and save handlers.
 * Save validates every row, stamps the shared schedule on each DTO, sends the list through the
 * category promotion service and reloads CategoryPromotionPanel on success.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.dto.CategoryPromotionDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JTimePicker;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.CategoryPromotionPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public class CategoryPromotionDialog extends JBaseDialog {
	private int operateType;//0 add 1view
	/**
	 * Holds two comma-separated titles: index 0 is used by the add constructor and index 1 by the
	 * view constructor.
	 */
	private static String title = "新增商品大类促销方案,查看商品大类促销方案";
	/**
	 * Column headers in the order getRowData emits cells; doSaveAction reuses entries 2 to 4 as
	 * column names in discount error messages, so the order must stay aligned.
	 */
	private static String tableTetle = "序号,大类名称,零售折扣,会员折扣,商城折扣, 状态";
	private static String add = "选择类别";
	private static String delete = "删除";
	private static String save = "保存";

	/**
	 * Grid cell backgrounds double as state: this gray marks a cell whose group is inactive, white
	 * marks an unpicked cell, and the orange below marks a picked one, so the three colors must
	 * stay distinct.
	 */
	private static Color DISABLE_BACKGROUND = Utils.RGB(238);
	private static Color DEFAULT_SELECT_BACKGROUND =  ColorConfig.COMMON_ORANGE;

	/**
	 * Rows shown in the table and sent on save; in view mode it holds only the single DTO being
	 * viewed.
	 */
	private List<CategoryPromotionDto> promotionDtoList;
	private CategoryPromotionDto promotionDto;
	/**
	 * View-mode constructor; operateType, the list and promotionDto are assigned before
	 * initComponents, and contentPanel and bindListener branch on them.
	 */
	private CategoryPromotionDialog(CategoryPromotionDto categoryPromotionDto) {
		super(title.split(",")[1]);
		operateType = 1;
		promotionDtoList = new ArrayList<>();
		promotionDtoList.add(categoryPromotionDto);
		promotionDto = categoryPromotionDto;
		initComponents();
	}
	/**
	 * Add-mode constructor; promotionDto stays null, which contentPanel treats as a new promotion
	 * in week mode with no cells picked.
	 */
	private CategoryPromotionDialog() {
		super(title.split(",")[0]);
		operateType = 0;
		promotionDtoList = new ArrayList<>();
		initComponents();
	}

	@Override
	public void pack() {
		super.pack();
	}

	@Override
	protected Component contentPanel() {
		buttonGroup1 = new javax.swing.ButtonGroup();


		JPanel contentPanel = new JPanel();
		JLabel lblBeginDate = new JLabel();

		dpBeginData = new JDatePicker();
		dpEndData = new JDatePicker();
		JLabel lblDateType = new JLabel();

		radTypeWeek = new JRadioButton();
		radTypeDay = new JRadioButton();

		timeValuePanel = new JPanel();

		JLabel lblEndDate = new JLabel();

		dpEndTime = new JTimePicker(Common.createTimePickerSettings());
		JLabel lblBeginTime = new JLabel();


		dpBeginTime = new JTimePicker(Common.createTimePickerSettings());

		JLabel lblEndTime = new JLabel();

		lblBeginDate.setText("促销日期:");

		lblEndDate.setText("-");

		lblBeginTime.setText("促销时段:");

		lblEndTime.setText("-");

		lblDateType.setText("促销类型:");

		JLabel lblDayValues = new JLabel("促销周期:");
		JLabel lblStatusText = new JLabel("");
		JLabel lblCreateDate = new JLabel("创建时间:");
		JLabel lblCreateDateVale = new JLabel("");

		buttonGroup1.add(radTypeWeek);
		radTypeWeek.setText("按星期");
		// New promotions default to week mode; a saved one shows week mode only when its loop type
		// equals Utils.ZERO, otherwise the month-day radio is selected.
		radTypeWeek.setSelected(promotionDto == null || Utils.ZERO.equals(promotionDto.getLoopType()));
		buttonGroup1.add(radTypeDay);
		radTypeDay.setText("按日期");
		radTypeDay.setSelected(!radTypeWeek.isSelected());

		// 7 weekday cells plus 31 month-day cells fill 38 of the 42 slots, so the weekdays form
		// the first row and component indexes 0 to 6 are weekdays, 7 onward are days.
		timeValuePanel.setLayout(new GridLayout(6, 7, 1, 1));
		timeValuePanel.setBackground(Color.WHITE);
		timeValuePanel.setBorder(App.Swing.BUTTON_BORDER);
		List<String> dayValues;
		if(promotionDto == null) {
			dayValues = new ArrayList<>();
		} else {
			// Splits the stored comma list and drops empty pieces; for example "1,3" pre-selects
			// the cells named 1 and 3 of whichever group is active.
			dayValues = Stream.of(promotionDto.getDayValues().split(",")).filter(Utils::isNotEmpty).collect(Collectors.toList());
		}
		String[] weekText = {"一", "二", "三", "四","五","六","日"};
		for (int i = 0; i < 7; i++) {
			JLabel lbl = new JLabel();
			// The label name 1 to 7 is the value saved in dayValues, so the name, not the text,
			// identifies the weekday.
			lbl.setName(String.valueOf(i + 1));
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
			lbl.setText(weekText[i]);
			lbl.setBorder(App.Swing.BOMMON_BORDER);
			lbl.setOpaque(true);
			lbl.setBackground(radTypeWeek.isSelected() ? (dayValues.contains(lbl.getName())? DEFAULT_SELECT_BACKGROUND : Color.WHITE) : DISABLE_BACKGROUND);
			// Only weekday cells get the toggle listener here, because week mode is the initial
			// add-mode default; month-day cells gain it when TimeValueActionListener switches
			// modes.
			lbl.addMouseListener(timeValueMouse);
			timeValuePanel.add(lbl);
		}
		// Month-day cells are named 1 to 31 and start without a mouse listener, so they cannot be
		// toggled until the day radio is chosen.
		for (int i = 1; i < 32; i++) {
			JLabel lbl = new JLabel();
			lbl.setName(String.valueOf(i));
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
			lbl.setText(String.valueOf(i));
			lbl.setOpaque(true);
			lbl.setBackground(radTypeDay.isSelected() ? (dayValues.contains(lbl.getName())? DEFAULT_SELECT_BACKGROUND : Color.WHITE) : DISABLE_BACKGROUND);
			timeValuePanel.add(lbl);
		}

		ActionListener btnAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Routes by the button name set below ("add", "delete", "save") rather than by its
				// caption text.
				doAction(((JButton) e.getSource()).getName());

			}

		};
		btnAdd = new JConfirmButton();
		btnAdd.setName("add");
		btnAdd.addActionListener(btnAction);
		btnAdd.setText(add);

		btnDelete = new JButton();
		btnDelete.setName("delete");
		btnDelete.setBackground(ColorConfig.COMMON_GRAY);
		btnDelete.setForeground(Color.WHITE);
		btnDelete.setText(delete);
		btnDelete.addActionListener(btnAction);

		// btnConfirm comes from JBaseDialog; it is renamed "save" so the shared listener
		// dispatches it to doSaveAction.
		btnConfirm.setText(save);
		btnConfirm.setName("save");
		btnConfirm.addActionListener(btnAction);

		table = new PromotionTable();
		JScrollPane tablePanel = table.getJScrollPane();

		GroupLayout layout = new GroupLayout(contentPanel);
		contentPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
						.addGap(30)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(lblBeginDate)
								.addComponent(lblBeginTime)
								.addComponent(lblDateType)
								.addComponent(lblDayValues)
								.addComponent(lblCreateDate)
						)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(dpBeginData)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(lblEndDate)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(dpEndData)
								)
								.addGroup(layout.createSequentialGroup()
										.addComponent(dpBeginTime)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(lblEndTime)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(dpEndTime))
								.addGroup(layout.createSequentialGroup()
										.addComponent(radTypeWeek)
										.addGap(20)
										.addComponent(radTypeDay)
								)
								.addComponent(timeValuePanel)
								.addComponent(lblCreateDateVale)
						)
						.addGap(50)
				)
				.addGroup(layout.createSequentialGroup()
						.addGap(30)
						.addComponent(btnAdd)
						.addGap(30)
						.addComponent(btnDelete)
						)
				.addComponent(tablePanel)

		);
		int height = 30;
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGap(20)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup()
						.addComponent(lblBeginDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(dpBeginData, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblEndDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(dpEndData, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup()
						.addComponent(lblBeginTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(dpBeginTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblEndTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(dpEndTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup()
						.addComponent(lblDateType, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(radTypeWeek, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(radTypeDay, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup()
						.addComponent(lblDayValues, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(timeValuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup()
						.addComponent(lblCreateDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblCreateDateVale, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup()
						.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(tablePanel, GroupLayout.PREFERRED_SIZE, height * 9, GroupLayout.PREFERRED_SIZE)
				.addGap(5)
		);

		// View mode fills the pickers from the DTO, hides every action button and disables inputs
		// so nothing can be changed or saved.
		if (operateType == 1) {
			dpBeginData.setDates(promotionDto.getBeginDate());
			dpEndData.setDates(promotionDto.getEndDate());
			dpBeginTime.setText(promotionDto.getBeginTime());
			dpEndTime.setText(promotionDto.getEndTime());
			btnConfirm.setVisible(false);
			btnAdd.setVisible(false);
			btnDelete.setVisible(false);
			Stream.of(new JComponent[] {radTypeDay,radTypeWeek,dpBeginTime,dpEndTime,dpBeginData,dpEndData}).forEach(c -> c.setEnabled(false));
			// Stripping the toggle listener from every cell makes the grid display-only; month-day
			// cells never had one, so removing it from them does nothing.
			Stream.of(timeValuePanel.getComponents()).forEach(c -> c.removeMouseListener(timeValueMouse));
			lblStatusText.setText(promotionDto.getStatusText());
			lblCreateDateVale.setText(DateUtils.dateToDateStr(promotionDto.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
		} else {
			// The creation time exists only for saved promotions, so both of its labels are hidden
			// while adding.
			lblCreateDate.setVisible(false);
			lblCreateDateVale.setVisible(false);
		}

		return contentPanel;
	}

	private void doAction(String name) {
		// Committing an in-progress cell edit first pushes the typed discount through setValueAt
		// into the DTO, so add, delete and save all see the latest value.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		switch (name) {
			case "add":
				doAddAction();
				break;
			case "delete":
				doDeleteAction();
				break;
			case "save":
				doSaveAction();
				break;
			default:
				break;
		}
	}

	private void doDeleteAction() {
		if (table.hasSelectedRow()) {
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			// Removes the DTO at the selected row and then re-reads the list through search, so
			// the sequence column is renumbered.
			promotionDtoList.remove(table.getSelectedRow());
			table.search();
		}
	}

	private void doAddAction() {
		// Passes the current categories to the picker as CommodityClassify objects; a null result
		// is treated as cancel and leaves the list unchanged.
		Map<Long, CommodityClassify> map = SelectCategoryDialog
				.loadDialog(promotionDtoList.stream().map(p -> pareseCommodityClassfify(p)).collect(Collectors.toList()));
		if (map == null) {
			return;
		}
		// Keeps existing DTOs whose category is still picked, so their entered discounts survive,
		// then adds blank DTOs only for new ids; for example list {A,B} with picks {B,C} becomes
		// {B,C}, where B keeps its discounts.
		promotionDtoList = promotionDtoList.stream().filter(p -> map.containsKey(p.getCategoryId()))
				.collect(Collectors.toList());
		promotionDtoList.forEach(p -> map.remove(p.getCategoryId()));
		map.values().stream().forEach(c -> {
			CategoryPromotionDto dto = new CategoryPromotionDto();
			dto.setCategoryName(c.getName());
			dto.setCategoryId(c.getId());
			promotionDtoList.add(dto);
		});
		table.search();
	}

	private void doSaveAction() {
		//validate
		int validateCode = 0;
		Date beginDate = dpBeginData.getDates();
		Date endDate = dpEndData.getDates();
		// Negative codes index the message array below: -1 for a missing begin date, -2 for a
		// missing end date, and other values from Common.dateValidate.
		if (beginDate == null) {
			validateCode = -1;
		}
		if(validateCode == 0) {
			validateCode = endDate == null ? -2 : 0;
		}
		Calendar endDateHandel = Calendar.getInstance();
		//end date covers the whole day up to 23:59:59
		if(validateCode == 0) {
			// The end date is pushed to 23:59:59 so the last chosen day is covered in full; this
			// adjusted time is also what gets saved on each DTO.
			endDateHandel.setTime(endDate);
			endDateHandel.set(Calendar.HOUR_OF_DAY, 23);
			endDateHandel.set(Calendar.MINUTE, 59);
			endDateHandel.set(Calendar.SECOND, 59);
			validateCode = Common.dateValidate(beginDate, endDateHandel.getTime());
		}

		if (validateCode < 0) {
			String[] messageText = { "", "开始日期不能为空", "结束日期不能为空", "开始日期必须大于结束日期" };
			MessageDialog.show(messageText[Math.abs(validateCode)]);
			return;
		}
		// Time codes from Common.timeValidate map by absolute value onto the five messages in the
		// array, covering empty values, bad format and order.
		validateCode = Common.timeValidate(dpBeginTime.getText(), dpEndTime.getText());
		if (validateCode < 0) {
			String[] messageText = { "", "开始时间不能为空", "结束时间不能为空", "开始时间格式不正确", "结束时间格式不正确", "开始时间必须大于结束时间" };
			MessageDialog.show(messageText[Math.abs(validateCode)]);
			return;
		}

		// Collects the names of the cells painted with the selection color; only the active group
		// can hold that color, so Monday plus Wednesday in week mode yields "1,3".
		String dayValues = Stream.of(timeValuePanel.getComponents())
				.filter(c -> c.getBackground().equals(DEFAULT_SELECT_BACKGROUND)).map(Component::getName)
				.collect(Collectors.joining(","));
		if (Utils.isEmpty(dayValues)) {
			MessageDialog.show("至少选择一个促销日期!");
			return;
		}
		if (Utils.isEmpty(promotionDtoList)) {
			MessageDialog.show("至少选择一个促销大类!");
			return;
		}

		// 0 marks a weekday cycle and 1 a month-day cycle, which tells readers how to interpret
		// the shared numbers in dayValues.
		int loopType = radTypeWeek.isSelected() ? 0 : 1;
		Date createTime = new Date();

		//set default value;
		for (int i=0;i<promotionDtoList.size();i++) {
			// Each row receives the same merchant, shop, dates, times, cycle and creation time
			// before its own discounts are checked.
			CategoryPromotionDto promotion = promotionDtoList.get(i);
			promotion.setMerchantId(Session.currentSession().getMerchantId());
			promotion.setShopIds(Session.currentSession().getShopId().toString());
			promotion.setBeginDate(beginDate);
			promotion.setEndDate(endDateHandel.getTime());
			promotion.setBeginTime(dpBeginTime.getText());
			promotion.setEndTime(dpEndTime.getText());
			// Removes only the first non-digit to get a comparable integer, for example "08:30"
			// becomes "0830" and parses to 830.
			promotion.setBeginTimeIntVal(Integer.parseInt(promotion.getBeginTime().replaceFirst("\\D","")));
			promotion.setEndTimeIntVal(Integer.parseInt(promotion.getEndTime().replaceFirst("\\D","")));
			promotion.setLoopType(loopType);
			promotion.setDayValues(dayValues);
			promotion.setCreateTime(createTime);
			// The retail discount is required and must be in 1 to 100; the row number in the
			// message is one-based.
			if (promotion.getBasicDiscount() == null || promotion.getBasicDiscount().intValue() <= 0 || promotion.getBasicDiscount().intValue() > 100) {
				MessageDialog.show(String.format(MessageConstant.MSG_DISCOUNT_0_100,(i + 1),tableTetle.split(",")[2] ));
				return;
			}
			// An empty member discount falls back to the retail discount; for example retail 90
			// with member empty checks as 90 and passes, while member 95 fails the rule below.
			Integer vipDiscount = promotion.getVipDiscount() == null ? promotion.getBasicDiscount() : promotion.getVipDiscount();
			if (vipDiscount.intValue() <= 0 || vipDiscount.intValue() > 100) {
				MessageDialog.show(String.format(MessageConstant.MSG_DISCOUNT_0_100,(i + 1),tableTetle.split(",")[3] ));
				return;
			}
			if (vipDiscount.intValue() > promotion.getBasicDiscount().intValue()) {
				MessageDialog.show(String.format(MessageConstant.MSG_THE_ROW.concat(MessageConstant.MSG_MEMBER_DISCOUNT_OVER_BASIC_DISCOUNT),(i + 1)));
				return;
			}
			// An empty mall discount also falls back to retail, but unlike the member discount it
			// may exceed retail.
			Integer scanDiscount = promotion.getScanDiscount() == null ? promotion.getBasicDiscount() : promotion.getScanDiscount();
			if (scanDiscount.intValue() <= 0 || scanDiscount.intValue() > 100) {
				MessageDialog.show(String.format(MessageConstant.MSG_DISCOUNT_0_100,(i + 1),tableTetle.split(",")[4] ));
				return;
			}

		}

		// Empty member and mall discounts are filled in only after every row has passed
		// validation, so a rejected save leaves those cells empty.
		for (CategoryPromotionDto promotion : promotionDtoList) {
			if (promotion.getVipDiscount() == null) {
				promotion.setVipDiscount(promotion.getBasicDiscount());
			}
			if (promotion.getScanDiscount() == null) {
				promotion.setScanDiscount(promotion.getBasicDiscount());
			}
		}

		//POST DATA
		ServiceResult<Integer> result = GetSqlite.getInstance().getCategoryPromotionService().addRemote(promotionDtoList);
		// On success the dialog closes and the promotion panel reloads to show the new rows; on
		// failure the dialog stays open with its data intact.
		if (result.isFailure()) {
			MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
		} else {
			MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
			dispose();
			CategoryPromotionPanel.getInstance().load();
		}

	}

	@Override
	public void bindListener() {
		super.bindListener();
		// View mode attaches no radio listeners, so the cycle type cannot switch there.
		if (operateType == 1) {
			return;
		}
		radTypeDay.addActionListener(timeValueAction);
		radTypeWeek.addActionListener(timeValueAction);

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Builds a picker entry from only the category name and id, which is all SelectCategoryDialog
	 * needs to mark existing selections.
	 */
	private CommodityClassify pareseCommodityClassfify(CategoryPromotionDto dto) {
		CommodityClassify classify = new CommodityClassify();
		classify.setName(dto.getCategoryName());
		classify.setId(dto.getCategoryId());
		return classify;
	}

	ActionListener timeValueAction = new TimeValueActionListener();

	class TimeValueActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Acts only when the group the clicked radio enables is still gray (index 7 is the
			// first month-day cell, index 0 the first weekday), so clicking the already active
			// radio keeps the picks.
			if (timeValuePanel.getComponent(e.getSource() == radTypeDay ? 7 : 0).getBackground().equals(DISABLE_BACKGROUND)) {
				// Switching modes clears every pick and disables both groups first, then
				// re-enables the chosen group with white, unpicked cells.
				Stream.of(timeValuePanel.getComponents()).forEach(c -> {
					c.removeMouseListener(timeValueMouse);
					c.setBackground(DISABLE_BACKGROUND);
				});
				AbstractButton curBtn = (AbstractButton) e.getSource();
				if (curBtn == radTypeDay) {
					Stream.of(timeValuePanel.getComponents()).skip(7).forEach(c -> {
						c.addMouseListener(timeValueMouse);
						c.setBackground(Color.WHITE);
					});
				} else {
					Stream.of(timeValuePanel.getComponents()).limit(7).forEach(c -> {
						c.addMouseListener(timeValueMouse);
						c.setBackground(Color.WHITE);
					});
				}
			}
		}
	}

	MouseListener timeValueMouse = new TimeValueMouseListener();
	private javax.swing.ButtonGroup buttonGroup1;
	private JDatePicker dpBeginData;
	private JTimePicker dpBeginTime;
	private JDatePicker dpEndData;
	private JTimePicker dpEndTime;
	private JRadioButton radTypeDay;
	private JRadioButton radTypeWeek;
	private JPanel timeValuePanel;
	private PromotionTable table;
	private JButton btnAdd;
	private JButton btnDelete;

	class TimeValueMouseListener extends PressedMouseListener {

		@Override
		public void mousePressed(MouseEvent e) {
			// Toggles between white and the selection color; gray cells never carry this listener,
			// so an inactive group cannot be picked.
			e.getComponent().setBackground(e.getComponent().getBackground().equals(Color.WHITE) ? DEFAULT_SELECT_BACKGROUND
					: Color.WHITE);
		}

	}

	class PromotionTable extends JDataTable<CategoryPromotionDto> {
		/**
		 * Running row counter for the sequence column, reset to 0 by getData.
		 */
		int index = 0;

		PromotionTable() {
			// Makes a single click start editing and selects the whole text on focus, so typing
			// replaces the existing discount.
			DefaultCellEditor dce = (DefaultCellEditor) this.getDefaultEditor(String.class);
			if (dce != null) {
				dce.setClickCountToStart(1);
				Component c = dce.getComponent();
				if (c instanceof JTextComponent) {
					((JTextComponent) c).addFocusListener(new FocusAdapter() {

						@Override
						public void focusGained(FocusEvent e) {
							((JTextComponent) c).selectAll();
						}
					});
				}
			}
		}

		@Override
		protected List<CategoryPromotionDto> getData(Map<String, Object> params) {
			// Returns the live list rather than a copy, so the table always reflects the handlers'
			// additions and removals.
			index = 0;
			return promotionDtoList;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the three discount columns (2 to 4) are editable, and only in add mode.
			if (operateType == 1) {
				return false;
			}
			if (column > 1 && column < 5) {
				return true;
			}
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			// verify
			if (Utils.isNotEmpty(aValue.toString())) {
				try {
					Integer value = Integer.parseInt(aValue.toString());
					if (value < 0 || value > 100) {
						MessageDialog.show(MessageConstant.MSG_ALOW_0_TO_100);
					}
					if(column == 2) {
						promotionDtoList.get(row).setBasicDiscount(value);
					}
					if(column == 3) {
						promotionDtoList.get(row).setVipDiscount(value);
					}
					if(column == 4) {
						promotionDtoList.get(row).setScanDiscount(value);
					}
				} catch (Exception e) {
					MessageDialog.show(MessageConstant.MSG_ALOW_0_TO_100);
				}
			} else if (column == 2) {
				promotionDtoList.get(row).setBasicDiscount(null);
			} else if (column == 3) {
				promotionDtoList.get(row).setVipDiscount(null);
			} else if (column == 4) {
				promotionDtoList.get(row).setScanDiscount(null);
			}
			// Also writes the raw text into the table model at the converted indexes, so the cell
			// shows what was typed.
			getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
		}

		@Override
		protected String[] getRowData(CategoryPromotionDto categoryPromotionDto) {
			// Incrementing before building the row makes the first row's sequence number 1.
			index++;
			return new String[] { String.valueOf(index), categoryPromotionDto.getCategoryName(),
					categoryPromotionDto.getBasicDiscount() == null ? "":categoryPromotionDto.getBasicDiscount().toString(),
					categoryPromotionDto.getVipDiscount() == null ? "":categoryPromotionDto.getVipDiscount().toString(),
					categoryPromotionDto.getScanDiscount() == null ? "":categoryPromotionDto.getScanDiscount().toString(),
					operateType == 0 ? "" : categoryPromotionDto.getStatusText()
			};
		}

		@Override
		protected String[] getColumnNames() {
			return tableTetle.split(",");
		}
	}

	/**
	 * Constructs the dialog in view mode for one saved promotion.
	 */
	public static void loadDialog(CategoryPromotionDto entity) {
		new CategoryPromotionDialog(entity);
	}

	/**
	 * Constructs the dialog in add mode with an empty category list.
	 */
	public static void loadDialog() {
		new CategoryPromotionDialog();
	}
}
