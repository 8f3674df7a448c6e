/*
 * Builds a Swing dialog that either creates a batch of food sales promotions or shows one existing
 * promotion read-only. The static loadDialog overloads set the shared mode, the current entity and
 * the food list before constructing the dialog, because the constructor's title and contentPanel
 * both read them. In add mode the listeners let the user pick foods, delete rows, edit prices in
 * the table, and choose weekdays or days of the month by clicking coloured labels. Confirm then
 * validates dates, times, days and prices and saves the rows through the promotion service.
 * Selected foods live in one static list: the table reads it, cell edits write back into it, and
 * dispose clears it.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.FoodSalesPromotionEntity;
import com.hd.supermarket.model.dto.FoodSalesPromotionDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.FoodSalesPromotionPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * <p>Description: 商品促销 添加促销商品</p>
 *
 * @see JBaseDialog
 */
@Deprecated
public class FoodAddPromotionDialog extends JBaseDialog {
	/**
	 * Shared foods list. getData hands this same list to the table, setValueAt writes edited
	 * prices into its elements, the delete button removes by row index, and confirm saves its
	 * elements. Because it is static it outlives a dialog, which is why dispose clears it.
	 */
	private static List<FoodSalesPromotionDto> selectFoods = new ArrayList<>();
	// 当前操作的实体类
	private static FoodSalesPromotionDto entity;
	// 当前窗口的操作类型
	private static int operateType;
	
	/**
	 * Split on commas and indexed by operateType: entry 0 is the add title, entry 1 the view
	 * title.
	 */
	private static String titles = "添加促销商品,查看促销商品";
	/**
	 * These colours double as the state of the day labels. DISABLE_BACKGROUND marks the inactive
	 * group, white marks an unselected active label, and DEFAULT_SELECT_BACKGROUND marks a
	 * selected one. Confirm reads the chosen days back purely by comparing backgrounds, so the
	 * three colours must stay distinct from each other.
	 */
	private static Color DISABLE_BACKGROUND = Utils.RGB(238);
	private static Color DEFAULT_SELECT_BACKGROUND = ColorConfig.COMMON_ORANGE;
	/**
	 * Column order matters. isCellEditable and setValueAt address columns 4, 6, 8 and 9 (promotion
	 * price, member promotion price, mall promotion price, limit quantity) by index, and
	 * getRowData returns its values in this same order.
	 */
	private static String COLUMN_NAMES = "序号,条码,名称,销售价,促销价,会员价,会员促销价,商城价,商城促销价,限制数量,操作人";
	
	/**
	 * Only the loadDialog overloads call this, after setting operateType and entity, since the
	 * title lookup here reads them.
	 */
	private FoodAddPromotionDialog() {
		super(titles.split(",")[operateType]);
		initComponents();
	}
	
	/**
	 * The promotion name row is hidden in both modes. In view mode the shown entity is appended to
	 * the shared list and the table re-reads it, so the promotion appears as a single row.
	 */
	@Override
	public void pack() {
		super.pack();
		txtPromotionName.setVisible(false);
		lblPromotionName.setVisible(false);
		if(operateType == 1 && entity != null){
			selectFoods.add(entity);
			contentTable.search();
		}
	}

	@Override
	protected Component contentPanel() {
		// The component fields declared at the bottom of the class are assigned here and stay null
		// until this method has run.
		buttonGroup1 = new javax.swing.ButtonGroup();
		JPanel contentPanel = new javax.swing.JPanel();
		javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
		dpBeginData = new com.hd.supermarket.swing.JDatePicker();
		dpEndData = new com.hd.supermarket.swing.JDatePicker();
		btnAdd = new com.hd.supermarket.swing.JConfirmButton();
		btnDel = new com.hd.supermarket.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		contentTable = new FoodSalesPromotionTable();
		javax.swing.JLabel jLabel4 = new javax.swing.JLabel();
		radTypeWeek = new com.hd.supermarket.swing.JRadioButton();
		radTypeDay = new com.hd.supermarket.swing.JRadioButton();
		lblPromotionName = new javax.swing.JLabel();
		txtPromotionName = new javax.swing.JTextField();
		timeValuePanel = new javax.swing.JPanel();
		javax.swing.JLabel jLabel5 = new javax.swing.JLabel();
		dpEndTime = new com.hd.supermarket.swing.JTimePicker(com.hd.supermarket.common.Common.createTimePickerSettings());
		javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
		dpBeginTime = new com.hd.supermarket.swing.JTimePicker(com.hd.supermarket.common.Common.createTimePickerSettings());
		javax.swing.JLabel jLabel6 = new javax.swing.JLabel();
		
		jLabel1.setText("促销日期:");
		btnAdd.setText("快速选择商品");
		btnAdd.setForeground(Color.WHITE);
		btnDel.setText("删 除");
		btnDel.setBackground(ColorConfig.COMMON_GRAY);
		btnDel.setForeground(Color.WHITE);
		jScrollPane1.setViewportView(contentTable);
		jLabel1.setText("促销开始时间:");
		lblPromotionName.setText("促销名称:");
		jLabel3.setText("促销结束时间:");
		jLabel4.setText("促销类型:");
		jLabel5.setText("-");
		jLabel3.setText("促销时间:");
		jLabel6.setText("-");
		
		buttonGroup1.add(radTypeWeek);
		// Week mode is on when the entity's loop type equals Utils.ZERO, and the day radio takes
		// the opposite value, so exactly one is selected. Add mode sets the loop type to
		// Utils.ZERO, so a new promotion starts in week mode.
		radTypeWeek.setSelected(Utils.ZERO.equals(entity.getLoopType()));
		radTypeWeek.setText("按星期");

		buttonGroup1.add(radTypeDay);
		radTypeDay.setText("按日期");
		radTypeDay.setSelected(!radTypeWeek.isSelected());

		// Six rows of seven give 42 cells. The seven weekday labels fill the first row (component
		// indices 0 to 6), the 31 day labels take indices 7 to 37, and the last four cells stay
		// empty. TimeValueActionListener relies on this index split.
		timeValuePanel.setLayout(new java.awt.GridLayout(6, 7, 1, 1));
		timeValuePanel.setBackground(Color.WHITE);
		timeValuePanel.setBorder(App.Swing.BUTTON_BORDER);

		// The saved comma list is split and empty pieces are dropped, so add mode's empty string
		// preselects nothing. For example "1,3,5" becomes ["1","3","5"].
		List<String> dayValues = Stream.of(entity.getDayValues().split(","))
				.filter(Utils::isNotEmpty).collect(Collectors.toList());
		
		String[] weekText = new String[] { "一", "二", "三", "四", "五", "六", "日" } ;
		
		// Weekday labels are named "1" (一) to "7" (日), and these names are what gets saved. A
		// label starts in the selected colour only in week mode and when its name is in dayValues;
		// otherwise it is white in week mode and disabled in day mode.
		for (int i=0 ; i<7 ; i++) {
			javax.swing.JLabel lbl = new javax.swing.JLabel();
			lbl.setName( String.valueOf(i+1) );
			lbl.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			lbl.setText(weekText[i]);
			lbl.setBorder(App.Swing.BOMMON_BORDER);
			lbl.setOpaque(true);
			
			lbl.setBackground(radTypeWeek.isSelected() ? (
					dayValues.contains(lbl.getName()) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE) : DISABLE_BACKGROUND);
			lbl.addMouseListener(timeValueMouse);
			timeValuePanel.add(lbl);
		}
		
		// Day-of-month labels are named "1" to "31". These names overlap the weekday names, so
		// only the saved loop type tells a weekday "3" from the 3rd of the month.
		for (int i=1 ; i<32 ; i++) {
			javax.swing.JLabel lbl = new javax.swing.JLabel();
			lbl.setName( String.valueOf(i) );
			lbl.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			lbl.setText( String.valueOf(i) );
			lbl.setOpaque(true);
			lbl.setBackground(radTypeDay.isSelected() ? (
					dayValues.contains(lbl.getName()) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE) : DISABLE_BACKGROUND);
			timeValuePanel.add(lbl);
		}
		
		// The labels, pickers, radios and buttons form a left column with the 270-wide day panel
		// to their right. The 980-wide table sits below them at 366 high.
		javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout
				.setHorizontalGroup(contentPanelLayout.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								contentPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												contentPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																jScrollPane1,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																980,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addGroup(
																				contentPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addGroup(
																								contentPanelLayout
																										.createSequentialGroup()
																										.addComponent(
																												btnAdd,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												150,
																												javax.swing.GroupLayout.PREFERRED_SIZE)
																										.addGap(18,
																												18,
																												18)
																										.addComponent(
																												btnDel,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												80,
																												javax.swing.GroupLayout.PREFERRED_SIZE))
																						.addGroup(
																								contentPanelLayout
																										.createSequentialGroup()
																										.addGroup(
																												contentPanelLayout
																														.createParallelGroup(
																																javax.swing.GroupLayout.Alignment.TRAILING,
																																false)
																														.addComponent(
																																lblPromotionName,
																																javax.swing.GroupLayout.Alignment.LEADING,
																																javax.swing.GroupLayout.DEFAULT_SIZE,
																																javax.swing.GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE)
																														.addComponent(
																																jLabel4,
																																javax.swing.GroupLayout.Alignment.LEADING,
																																javax.swing.GroupLayout.DEFAULT_SIZE,
																																javax.swing.GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE)
																														.addComponent(
																																jLabel1,
																																javax.swing.GroupLayout.Alignment.LEADING,
																																javax.swing.GroupLayout.DEFAULT_SIZE,
																																javax.swing.GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE)
																														.addComponent(
																																jLabel3,
																																javax.swing.GroupLayout.Alignment.LEADING,
																																javax.swing.GroupLayout.DEFAULT_SIZE,
																																javax.swing.GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE))
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																										.addGroup(
																												contentPanelLayout
																														.createParallelGroup(
																																javax.swing.GroupLayout.Alignment.LEADING,
																																false)
																														.addGroup(
																																contentPanelLayout
																																		.createSequentialGroup()
																																		.addComponent(
																																				radTypeWeek)
																																		.addGap(18,
																																				18,
																																				18)
																																		.addComponent(
																																				radTypeDay))
																														.addGroup(
																																contentPanelLayout
																																		.createSequentialGroup()
																																		.addComponent(
																																				dpBeginData)
																																		.addPreferredGap(
																																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																		.addComponent(
																																				jLabel5)
																																		.addPreferredGap(
																																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																		.addComponent(
																																				dpEndData))
																														.addGroup(
																																contentPanelLayout
																																		.createSequentialGroup()
																																		.addComponent(
																																				dpBeginTime)
																																		.addPreferredGap(
																																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																		.addComponent(
																																				jLabel6)
																																		.addPreferredGap(
																																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																		.addComponent(
																																				dpEndTime))
																														.addComponent(
																																txtPromotionName))))
																		.addGap(18,
																				18,
																				18)
																		.addComponent(
																				timeValuePanel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				270,
																				javax.swing.GroupLayout.PREFERRED_SIZE)))
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		contentPanelLayout
				.setVerticalGroup(contentPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								contentPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												contentPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addGroup(
																				contentPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								lblPromotionName,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								30,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								txtPromotionName,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								30,
																								Short.MAX_VALUE))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(
																				contentPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING,
																								false)
																						.addComponent(
																								jLabel1,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)
																						.addGroup(
																								contentPanelLayout
																										.createParallelGroup(
																												javax.swing.GroupLayout.Alignment.BASELINE)
																										.addComponent(
																												dpBeginData,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												30,
																												Short.MAX_VALUE)
																										.addComponent(
																												jLabel5,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												dpEndData,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												30,
																												Short.MAX_VALUE)))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(
																				contentPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING,
																								false)
																						.addComponent(
																								jLabel3,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)
																						.addGroup(
																								contentPanelLayout
																										.createParallelGroup(
																												javax.swing.GroupLayout.Alignment.BASELINE)
																										.addComponent(
																												dpBeginTime,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												30,
																												Short.MAX_VALUE)
																										.addComponent(
																												jLabel6,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												dpEndTime,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												30,
																												Short.MAX_VALUE)))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(
																				contentPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								jLabel4,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								30,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								radTypeWeek,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								30,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								radTypeDay,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								30,
																								javax.swing.GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(
																				contentPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING,
																								false)
																						.addComponent(
																								btnAdd,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								30,
																								Short.MAX_VALUE)
																						.addComponent(
																								btnDel,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)))
														.addComponent(
																timeValuePanel,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(
												jScrollPane1,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												366,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));
		
		// View mode fills the pickers and name from the entity, then hides confirm and disables
		// the add button, radios and pickers. It also strips the click listener from every day
		// label so the days cannot be toggled. Together with bindListener's early return and
		// isCellEditable returning false, nothing in the dialog can be changed.
		if (operateType == 1) {
			dpBeginData.setDates(entity.getBeginDate());
			dpEndData.setDates(entity.getEndDate());
			dpBeginTime.setText(entity.getBeginTime());
			dpEndTime.setText(entity.getEndTime());
			txtPromotionName.setText(entity.getPromotionTitle());
			txtPromotionName.setEditable(false);
			btnConfirm.setVisible(false);
			btnAdd.setEnabled(false);
			
			// 禁用组件
			Stream.of(radTypeDay, radTypeWeek, dpBeginTime, dpEndTime, 
					dpBeginData, dpEndData).forEach(c -> c.setEnabled(false));
			
			// 移除时间点击监听器
			Stream.of(timeValuePanel.getComponents()).forEach( c -> 
					c.removeMouseListener(timeValueMouse));
		}
		
		return contentPanel;
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		// In view mode only the base class's listeners are attached, so the radios, add, delete
		// and confirm buttons get no handlers here.
		if (operateType == 1) return;
		
		radTypeDay.addActionListener(timeValueAction);
		radTypeWeek.addActionListener(timeValueAction);
		
		// Opens the food picker with the current list, and a null result is treated as a cancel
		// that keeps the list. Otherwise the list is replaced by a new list of the returned items,
		// and search() re-reads it through getData.
		btnAdd.addActionListener((e) -> {
			Collection<FoodSalesPromotionDto> selectEntity = SelectFoodsDialog.loadDialog(selectFoods);
			if(selectEntity != null){
				selectFoods = selectEntity.stream().collect(Collectors.toList());
				contentTable.search();
			}
		});
		
		btnDel.addActionListener((e) -> {
			int selectedRow = contentTable.getSelectedRow();
			if (selectedRow > -1) {
				( (DefaultTableModel) contentTable.getModel()).removeRow(selectedRow);
				// Removing the same index from selectFoods keeps the list aligned with the table
				// rows, which setValueAt and confirm depend on.
				selectFoods.remove(selectedRow);
				
				// Keeps a row selected after the delete, moving up one when the last row was
				// removed. For example, with 3 rows, deleting index 2 leaves 2 rows; since 2
				// equals the row count, row 1 is selected. Deleting index 0 selects the new row 0.
				if (contentTable.getRowCount() > 0) {
					if (contentTable.getRowCount() == selectedRow) {
						selectedRow--;
					}
					contentTable.setRowSelectionInterval(selectedRow, selectedRow);
				}
			}
		});
		
		btnConfirm.addActionListener(e -> {
			// Stopping an open cell editor pushes the typed value through setValueAt into
			// selectFoods. Otherwise a price still being typed would be neither validated nor
			// saved.
			if (contentTable.isEditing()) {
				contentTable.getCellEditor().stopCellEditing();
			}
			
			// The name field is cleared before the loop reads it, so every saved promotion gets
			// empty title text.
			txtPromotionName.setText("");
			int validateCode;
			
			Date beginDate = dpBeginData.getDates();
			Date endDate = dpEndData.getDates();
			
			// Code -1 means a missing start date and -2 a missing end date. Any other negative
			// code comes from Common.dateValidate.
			if(beginDate == null) {
				validateCode = -1;
			} else {
				validateCode = 0;
			}
			
			if(validateCode == 0) {
				if(endDate == null) {
					validateCode = -2;
				} else {
					validateCode = 0;
				}
			}
			
			// The Calendar is created outside the if so the row loop can read the adjusted end
			// date. The end date is moved to 23:59:59 so the promotion covers the whole last day,
			// and dateValidate compares the start against this adjusted time.
			Calendar endDateHandel = Calendar.getInstance();
			if(validateCode == 0) {
				endDateHandel.setTime(endDate);
				endDateHandel.set(Calendar.HOUR_OF_DAY, 23);
				endDateHandel.set(Calendar.MINUTE, 59);
				endDateHandel.set(Calendar.SECOND, 59);
				
				validateCode = Common.dateValidate(beginDate , endDateHandel.getTime());
			}
			
			// Each negative code picks the message at its absolute value. For example -2 shows
			// index 2, "结束日期不能为空". Index 0 is never reached.
			if(validateCode < 0) {
				String[] messageText = {"" , "开始日期不能为空" , "结束日期不能为空" , "开始日期必须大于结束日期"} ;
				MessageDialog.show( messageText[Math.abs(validateCode)] );
				return ;
			}
			
			// Codes -1 to -5 map by absolute value to: empty start, empty end, bad start format,
			// bad end format, and wrong order.
			validateCode = Common.timeValidate(dpBeginTime.getText(), dpEndTime.getText());
			if (validateCode < 0) {
				String[] messageText = {"" , "开始时间不能为空" , "结束时间不能为空" , "开始时间格式不正确", "结束时间格式不正确" , "开始时间必须大于结束时间"} ;
				MessageDialog.show( messageText[Math.abs(validateCode)] );
				return ;
			}
			// Collects, in panel order, the names of the labels painted in the selected colour and
			// joins them with commas. Labels of the disabled group never carry that colour, so
			// only the active group contributes. For example, clicking Monday and Wednesday in
			// week mode gives "1,3".
			String dayValues = Stream.of(timeValuePanel.getComponents())
					.filter(c -> c.getBackground().equals(DEFAULT_SELECT_BACKGROUND))
					.map(Component::getName).collect(Collectors.joining(","));
			
			if(Utils.isEmpty(dayValues)) {
				MessageDialog.show("至少选择一个促销日期!");
				return ;
			}
			
			if(Utils.isEmpty(selectFoods)) {
				MessageDialog.show("至少选择一个促销菜品!");
				return ;
			}
			
			// 0 means weekdays and 1 means days of the month, matching the check in contentPanel
			// that reads Utils.ZERO as week mode.
			int loopType = radTypeWeek.isSelected() ? 0 : 1;
			
			List<FoodSalesPromotionEntity> salesPromotion = new ArrayList<>();
			int[] columnIndex = {3,5,7};
			Date createTime = new Date();
			// Each selected item is updated in place with the shared schedule fields. A failed
			// check returns before addRemote, so nothing is saved, but the rows already processed
			// keep these values in selectFoods.
			for(int i=0 ; i<selectFoods.size() ; i++){
				FoodSalesPromotionEntity promotion = selectFoods.get(i);
				promotion.setPromotionTitle(txtPromotionName.getText());
				promotion.setBeginDate( beginDate );
				promotion.setEndDate(endDateHandel.getTime());
				promotion.setBeginTime(dpBeginTime.getText());
				promotion.setEndTime(dpEndTime.getText());

				// Removes only the first non-digit to get a comparable integer. For example
				// "08:30" becomes "0830", which parses to 830.
				promotion.setBeginTimeIntVal(Integer.parseInt(promotion.getBeginTime().replaceFirst("\\D", "")));
				promotion.setEndTimeIntVal(Integer.parseInt(promotion.getEndTime().replaceFirst("\\D", "")));
				
				promotion.setLoopType(loopType);
				promotion.setDayValues(dayValues);
				// One timestamp is shared by every row of the batch.
				promotion.setCreateTime(createTime);
				salesPromotion.add(promotion);
				
				
				// 默认会员促销价
				BigDecimal vipSalesPrice =  promotion.getVipSalesPrice().signum() == 0
						? Utils.min(selectFoods.get(i).getVipPrice(), promotion.getSalesPrice())
								: promotion.getVipSalesPrice().setScale(2,  BigDecimal.ROUND_HALF_UP);
				
				// A zero member promotion price defaults to the lower of the member price and the
				// promotion price. For example, member 9.50 and promotion 8.00 give 8.00. A
				// non-zero value is rounded half-up to two places, so 7.125 becomes 7.13.
				promotion.setVipSalesPrice( vipSalesPrice );
				// 默认商城促销价
				BigDecimal scanSalesPriceVal = promotion.getScanSalesPrice().signum() == 0 ? promotion.getSalesPrice()
						: promotion.getScanSalesPrice().setScale(2,  BigDecimal.ROUND_HALF_UP);
				// A zero mall promotion price defaults to the promotion price; otherwise the value
				// is rounded half-up to two places. The promotion price itself gets no default, so
				// a 0 there is rejected below.
				promotion.setScanSalesPrice( scanSalesPriceVal );
				
				// The row checks run in order, and the first failure shows its message with the
				// 1-based row number and aborts. compareTo == 1 means strictly greater, so equal
				// prices pass. The rules are: promotion price ≤ sales price and > 0; member
				// promotion price ≤ member price, > 0 and ≤ promotion price; mall promotion price
				// ≤ mall price and > 0.
				if(promotion.getSalesPrice().compareTo(selectFoods.get(i).getPrice()) == 1){
					MessageDialog.show(String.format("第【%d】行，促销价不能大于销售价!", i+1));
					return;
				}
				if(!Utils.greaterZero(promotion.getSalesPrice())){
					MessageDialog.show(String.format("第【%d】行，促销价不能为0!", i+1));
					return;
				}
				
				
				if(promotion.getVipSalesPrice().compareTo(selectFoods.get(i).getVipPrice()) == 1){
					MessageDialog.show(String.format("第【%d】行，会员促销价不能大于会员价!", i+1));
					return;
				}
				if(!Utils.greaterZero(promotion.getVipSalesPrice())){
					MessageDialog.show(String.format("第【%d】行，会员促销价不能为0!", i+1));
					return;
				}
				if(promotion.getVipSalesPrice().compareTo(promotion.getSalesPrice()) == 1){
					MessageDialog.show(String.format("第【%d】行，会员促销价不能大于促销价!", i+1));
					return;
				}
				
				if(promotion.getScanSalesPrice().compareTo(selectFoods.get(i).getScanPrice() ) == 1){
					MessageDialog.show(String.format("第【%d】行，商城促销价不能大于, 商城价!", i+1));
					return;
				}
				if(!Utils.greaterZero(promotion.getScanSalesPrice())){
					MessageDialog.show(String.format("第【%d】行，商城促销价不能为0!", i+1));
					return;
				}
			}
			
			// The whole batch goes in one call. Success or failure only changes the message: in
			// both cases the dialog is disposed, which clears selectFoods, and the promotion panel
			// reloads.
			ServiceResult<Integer> result = GetSqlite.getInstance().getFoodSalesPromotionService()
					.addRemote(salesPromotion);
			
			if(result.isFailure()) {
				MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
			} else {
				 MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
			}
			
			this.dispose();
			FoodSalesPromotionPanel.getInstance().load();
		});
	}
	
	/**
	 * Clearing is required because selectFoods is static. Without it, the next loadDialog would
	 * show this dialog's foods, and view mode would append its entity to them.
	 */
	@Override
	public void dispose() {
		super.dispose();
		selectFoods.clear();
	}
	
	ActionListener timeValueAction = new TimeValueActionListener();
	/**
	 * Reacts to a radio click by testing the first label of the group that radio controls: index 7
	 * for days, index 0 for weekdays. Only if that label is still disabled does it disable all
	 * labels, remove their listeners, and then enable the chosen group white with the click
	 * listener. skip(7) selects the day labels and limit(7) the weekday labels. Switching discards
	 * earlier picks, while clicking the already-active radio keeps them, and removing before
	 * adding keeps each label at one listener.
	 */
	class TimeValueActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(timeValuePanel.getComponent(e.getSource() == radTypeDay ? 7 : 0).getBackground().equals(DISABLE_BACKGROUND)) {
				Stream.of(timeValuePanel.getComponents()).forEach( c -> {
					c.removeMouseListener(timeValueMouse);
					c.setBackground(DISABLE_BACKGROUND);
				});
				
				javax.swing.AbstractButton curBtn = ((javax.swing.AbstractButton) e.getSource());
				if (curBtn == radTypeDay) {
					
					Stream.of(timeValuePanel.getComponents()).skip(7).forEach( c -> {
						c.addMouseListener(timeValueMouse);
						c.setBackground(Color.WHITE);
					});
			        
		        } else {
		        	
		        	Stream.of(timeValuePanel.getComponents()).limit(7).forEach( c -> {
		        		c.addMouseListener(timeValueMouse);
		        		c.setBackground(Color.WHITE);
		        	});
		        }	
			}
		}
	}
	
	MouseListener timeValueMouse = new TimeValueMouseListener();
	/**
	 * Toggles a label between white and the selected colour. Only labels of the active group carry
	 * this listener.
	 */
	class TimeValueMouseListener extends PressedMouseListener {
		@Override
		public void mousePressed(MouseEvent e) {
			e.getComponent().setBackground(e.getComponent().getBackground().equals(Color.WHITE) ? 
					DEFAULT_SELECT_BACKGROUND : Color.WHITE) ;
		}
	}
	
	
	class FoodSalesPromotionTable extends JDataTable<FoodSalesPromotionDto> {
		/**
		 * Reset in getData and incremented in each getRowData call, giving row numbers 1, 2, 3…
		 * when rows are built once each right after getData.
		 */
		int index = 0;
		FoodSalesPromotionTable() {
			super(2);
		}
		
		@Override
		protected List<FoodSalesPromotionDto> getData(
				Map<String, Object> params) {
			index = 0;
			return selectFoods;
		}

		@Override
		protected String[] getRowData(FoodSalesPromotionDto dto) {
			index++;
			return new String[] { 
					String.valueOf(index),
					dto.getBarCode(), 
					dto.getFoodName(), 
					Utils.formatMoney(dto.getPrice()) ,
					Utils.formatMoney(dto.getSalesPrice()),
					Utils.formatMoney(dto.getVipPrice()) ,
					Utils.formatMoney(dto.getVipSalesPrice()),
					Utils.formatMoney(dto.getScanPrice()) ,
					Utils.formatMoney(dto.getScanSalesPrice()),
					dto.getLimiteText(),
					dto.getEmployeeCode() + "/" + dto.getEmployeeName()
			};
		}
		
		@Override
		public boolean isCellEditable(int row, int column) {
			// View mode allows no edits. Add mode allows only the four price and limit columns
			// that setValueAt handles.
			if(operateType == 1) return false;
			
			if(column !=4 && column != 6 && column !=8 && column !=9) return false;
			return true;
		}
		
		/**
		 * Whenever editing is queried, all text in the active text editor is also selected, so
		 * typing replaces the cell's content. The cast expects a DefaultCellEditor.
		 */
		@Override
		public boolean isEditing() {
			if (super.isEditing()) {
				DefaultCellEditor editor = (DefaultCellEditor) this.getCellEditor();
				Component c = editor.getComponent();
				if (c instanceof JTextComponent) {
					((JTextComponent) c).selectAll();
				}
			}
			return super.isEditing();
		}
		
		@Override
		public void setValueAt(Object aValue, int row, int column) {
			// Each handled column writes the parsed value into the matching item and replaces the
			// shown text with its formatted form. For example, typing "5" in column 4 sets the
			// promotion price to 5 and shows formatMoney(5). For column 9, a limit above zero sets
			// isLimited to 1, zero sets it to 0, and the limit text is shown. Other columns pass
			// the raw value through.
			BigDecimal value = parseBigDecimal(aValue);
			switch (column) {
				case 4: 
					selectFoods.get(row).setSalesPrice(value);
					aValue = Utils.formatMoney(value);
					break;
				case 6: 
					selectFoods.get(row).setVipSalesPrice(value);
					aValue = Utils.formatMoney(value);
					break;
				case 8: 
					selectFoods.get(row).setScanSalesPrice(value);
					aValue = Utils.formatMoney(value);
					break;
				case 9: 
					selectFoods.get(row).setLimitedQuantity(value);
					selectFoods.get(row).setIsLimited(Utils.greaterZero(value) ? 1 : 0);
					aValue = selectFoods.get(row).getLimiteText();
					break;
			}
			  getModel()
			  	.setValueAt(aValue,
			    convertRowIndexToModel(row),
			    convertColumnIndexToModel(column));
		}
		
		/**
		 * Empty or non-numeric input becomes 0, and negative numbers are clamped to 0. For example
		 * "-3" gives 0 and "12.5" gives 12.5. Zero prices then get defaults or are rejected on
		 * confirm.
		 */
		private BigDecimal parseBigDecimal(Object oValue) {
			String value = oValue.toString();
			if(Utils.isEmpty(value)) { return BigDecimal.ZERO; }
			
			if(Utils.isNumber(value)) {
				BigDecimal num = new BigDecimal(value);
				if(BigDecimal.ZERO.compareTo(num) == 1) num = BigDecimal.ZERO;
				return num;
			} 
			return BigDecimal.ZERO ;
		}
		
		@Override
		protected int[] getColumnPosition() {
			return new int[] { 0 , 2 , 2 };
		}
		
		@Override
		protected int[] getColumnWidth() {
			return new int[] { 50 , 115 };
		}
		
		@Override
		protected String[] getColumnNames() {
			return COLUMN_NAMES.split(",");
		}
	}
	

	/**
	 * Add mode uses a blank item with loop type Utils.ZERO and an empty day list, so the dialog
	 * opens in week mode with no day selected.
	 */
	public static void loadDialog(){
		operateType = 0;
		entity = new FoodSalesPromotionDto();
		entity.setLoopType(Utils.ZERO);
		entity.setDayValues("");
		new FoodAddPromotionDialog();
	}
	
	/**
	 * View mode shows the given promotion; pack adds this same object to selectFoods to display
	 * it.
	 */
	public static void loadDialog(FoodSalesPromotionDto entity){
		operateType = 1;
		FoodAddPromotionDialog.entity = entity;
		new FoodAddPromotionDialog();
	}
	
	private JButton btnAdd;
	private JButton btnDel;
	private javax.swing.ButtonGroup buttonGroup1;
	private JDataTable<FoodSalesPromotionDto> contentTable;
	private com.hd.supermarket.swing.JDatePicker dpBeginData;
	private com.hd.supermarket.swing.JTimePicker dpBeginTime;
	private com.hd.supermarket.swing.JDatePicker dpEndData;
	private com.hd.supermarket.swing.JTimePicker dpEndTime;
	private javax.swing.JScrollPane jScrollPane1;
	private com.hd.supermarket.swing.JRadioButton radTypeDay;
	private com.hd.supermarket.swing.JRadioButton radTypeWeek;
	private javax.swing.JPanel timeValuePanel;
	private javax.swing.JTextField txtPromotionName;
	private javax.swing.JLabel lblPromotionName;
}
