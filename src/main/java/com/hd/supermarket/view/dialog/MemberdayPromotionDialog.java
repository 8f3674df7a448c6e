/*
 * Builds a dialog that either collects a new member-day promotion for one or more member levels or
 * shows an existing one read-only, chosen by which private constructor the static loadDialog
 * overloads call. contentPanel lays out date and time pickers, a week/day radio pair, a 42-cell
 * grid of clickable day labels, and a PromotionTable backed by promotionDtoList. Label selection
 * state lives only in each label's background colour, and doSaveAction reads it back. The add,
 * delete and save buttons all route through doAction, which ends any open cell edit first. Save
 * stamps the same settings onto every row's entity and sends the list to the service in one call.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.MemberdayPromotionEntity;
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
import com.hd.supermarket.view.panel.MemberdayPromotionPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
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

/**
 * 新增会员日促销方案。查看会员日促销方案
 */
public class MemberdayPromotionDialog extends JBaseDialog {

	/**
	 * Mode flag read by contentPanel, bindListener and PromotionTable: 0 builds the editable add
	 * form, 1 builds the read-only view and hides every button.
	 */
	private int operateType;// 0 新增 1 查看
	/**
	 * Comma-separated pair of dialog titles; index 0 is used by the add constructor and index 1 by
	 * the view constructor.
	 */
	private static String title = "新增会员日促销方案,查看会员日方案";
	/**
	 * Table header text split on commas; doSaveAction also takes element 2 of this split for the
	 * column name in its discount error message.
	 */
	private static String tableTetle="序号,等级名称,原折扣(%),折扣(%)";
	private static String add = "选择等级";
    private static String delete  = "删除";
    private static String save  = "保存";
    
    /**
     * These two colours and Color.WHITE act as the state of each grid label: selected, unselected,
     * or belonging to the inactive loop type.
     */
    private static Color DISABLE_BACKGROUND = Utils.RGB(238);
    private static Color DEFAULT_SELECT_BACKGROUND = ColorConfig.COMMON_ORANGE;
    /**
     * Rows shown by PromotionTable; getData returns this very list, so add, delete and save change
     * the table simply by editing it and calling table.search().
     */
    private List<MemberdayPromotionEntity> promotionDtoList;
    private MemberdayPromotionEntity promotionDto;
    
	/**
	 * View mode: the single entity becomes both the only table row and promotionDto, and both are
	 * assigned before initComponents() because the component setup reads promotionDto and
	 * operateType.
	 */
	private MemberdayPromotionDialog(MemberdayPromotionEntity memberdayPromotionEntity) {
		super(title.split(",")[1]);
		operateType = 1;
		promotionDtoList = new ArrayList<>();
		promotionDtoList.add(memberdayPromotionEntity);
		promotionDto = memberdayPromotionEntity;
		initComponents();
	}
	
	/**
	 * Add mode: promotionDto stays null, which makes contentPanel start with "by week" selected
	 * and no day highlighted.
	 */
	private MemberdayPromotionDialog() {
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
		buttonGroup1 = new ButtonGroup();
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
        // Week mode is the default unless a viewed entity's loop type differs from Utils.ZERO;
        // doSaveAction writes 0 for week and 1 for date, and the two radios share buttonGroup1.
        radTypeWeek.setSelected(promotionDto == null || Utils.ZERO.equals(promotionDto.getLoopType()));

        buttonGroup1.add(radTypeDay);
        radTypeDay.setText("按日期");
        radTypeDay.setSelected(!radTypeWeek.isSelected());

        // 6 rows of 7 give 42 cells; the panel gets 7 weekday labels followed by 31 date labels
        // (38), so the weekday labels fill the first row and the dates start on the second.
        timeValuePanel.setLayout(new GridLayout(6, 7, 1, 1));
        timeValuePanel.setBackground(Color.WHITE);
        timeValuePanel.setBorder(App.Swing.BUTTON_BORDER);
        // Parses a stored value such as "1,3,5" into {"1","3","5"}; blank pieces from stray commas
        // are dropped so they never match a label name.
        List<String> dayValues = promotionDto == null ? new ArrayList<>() : Stream.of(promotionDto.getDayValues().split(",")).filter(Utils::isNotEmpty).collect(Collectors.toList());
    
        
        String[] weekText = { "一", "二", "三", "四", "五", "六", "日" };
        // Weekday labels are named "1" to "7" (Monday to Sunday) so that their names are the
        // values saved; only these get the click listener at build time.
        for (int i = 0; i < 7; i++) {
        	JLabel lbl = new JLabel();
        	lbl.setName(String.valueOf(i + 1));
            lbl.setHorizontalAlignment(SwingConstants.CENTER);
            lbl.setText(weekText[i]);
            lbl.setBorder(App.Swing.BOMMON_BORDER);
            lbl.setOpaque(true);
            // A label is grey when its group is not the active loop type, otherwise orange if its
            // name appears in the stored values and white if not.
            lbl.setBackground(radTypeWeek.isSelected() ? (dayValues.contains(lbl.getName()) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE ): DISABLE_BACKGROUND);
            lbl.addMouseListener(timeValueMouse);
            timeValuePanel.add(lbl);
        }
        
        // Date labels are named "1" to "31" and get no mouse listener here;
        // TimeValueActionListener attaches one when "by date" is chosen.
        for (int i = 1; i < 32; i++) {
        	JLabel lbl = new JLabel();
        	lbl.setName(String.valueOf(i));
        	lbl.setHorizontalAlignment(SwingConstants.CENTER);
            lbl.setText(String.valueOf(i));
            lbl.setOpaque(true);
            lbl.setBackground(radTypeDay.isSelected() ? (dayValues.contains(lbl.getName()) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE ): DISABLE_BACKGROUND);
            timeValuePanel.add(lbl);
        }
        
        // One listener serves all three buttons and dispatches on the button name, so each name
        // set below must match a case in doAction.
        ActionListener btnAction = new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		doAction(((JButton)e.getSource()).getName());
        	}
		};
        btnAdd = new JConfirmButton();
        btnAdd.setName("add");
        btnAdd.addActionListener(btnAction);
        btnAdd.setText(add);

        btnDelete =  new JButton();
        btnDelete.setName("delete");
        btnDelete.setBackground(ColorConfig.COMMON_GRAY);
        btnDelete.setForeground(Color.WHITE);
        btnDelete.setText(delete);
        btnDelete.addActionListener(btnAction);

        // btnConfirm is not created here; it is reused from the base dialog and relabelled as the
        // save button.
        btnConfirm.setText(save);
        btnConfirm.setName("save");
        btnConfirm.addActionListener(btnAction);

        table = new PromotionTable();
        JScrollPane tablePanel= table.getJScrollPane();
        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        layout.setHorizontalGroup(
        	layout.createParallelGroup()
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
                    	.addComponent(dpEndTime)
                    )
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
        // Fixed row height used for every form row; the table area gets nine times this, 270
        // pixels.
        int height = 30;
        layout.setVerticalGroup(
        	layout.createSequentialGroup()
        	.addGap(20)
        	.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup()
                .addComponent(lblBeginDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                .addComponent(dpBeginData, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblEndDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                .addComponent(dpEndData, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            )
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup()
            	.addComponent(lblBeginTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            	.addComponent(dpBeginTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            	.addComponent(lblEndTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            	.addComponent(dpEndTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            )
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup()
            	.addComponent(lblDateType, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            	.addComponent(radTypeWeek, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            	.addComponent(radTypeDay, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            )
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup()
            	.addComponent(lblDayValues, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            	.addComponent(timeValuePanel, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
            )
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup()
                .addComponent(lblCreateDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblCreateDateVale, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            )
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup()
            	.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            	.addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
            )
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(tablePanel, GroupLayout.PREFERRED_SIZE, height * 9, GroupLayout.PREFERRED_SIZE)
            .addGap(5)
            
        );
        
        // View mode fills the pickers from the entity, hides all buttons, disables the inputs and
        // removes the grid's click listener so the highlighted days cannot change.
        if(operateType == 1) {
        	dpBeginData.setDates(promotionDto.getBeginDate());
            dpEndData.setDates(promotionDto.getEndDate());
            dpBeginTime.setText(promotionDto.getBeginTime());
            dpEndTime.setText(promotionDto.getEndTime());
        	btnConfirm.setVisible(false);
        	btnAdd.setVisible(false);
        	btnDelete.setVisible(false);
        	Stream.of(new JComponent[] {radTypeDay, radTypeWeek, dpBeginTime, dpEndTime, dpBeginData, dpEndData}).forEach(c -> c.setEnabled(false));
        	Stream.of(timeValuePanel.getComponents()).forEach(c -> c.removeMouseListener(timeValueMouse));
        	lblStatusText.setText(promotionDto.getStatusText());
        	lblCreateDateVale.setText(DateUtils.dateToDateStr(promotionDto.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
        }else {
        	// The creation-time row only has a value for a stored promotion, so it is hidden when
        	// adding.
        	lblCreateDate.setVisible(false);
        	lblCreateDateVale.setVisible(false);
        }
        
        return contentPanel;
	}
	
	/**
	 * Ending an open cell edit first pushes the typed text through setValueAt into the entity, so
	 * add, delete and save all see the latest discount.
	 */
	private void doAction(String name) {
		if(table.isEditing()) {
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
	
	/**
	 * Does nothing without a selection; the selected row index is used directly as the index into
	 * promotionDtoList before the table is reloaded.
	 */
	private void doDeleteAction() {
		if(table.hasSelectedRow()) {
			if(table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			promotionDtoList.remove(table.getSelectedRow());
			table.search();
		}
	}
	
	private void doAddAction() {
		// Passes the current rows to the level picker as MemberLevelEntity objects carrying only
		// name and level id; a null result means the picker was closed without a choice, leaving
		// the list untouched.
		Map<Integer, MemberLevelEntity> map = SelectMemberLevelDialog.loadDialog(promotionDtoList.stream().map(p -> pareseCommodityClassfify(p)).collect(Collectors.toList()));
		if(map == null) {
			return;
		}
		// The returned map, keyed by level id, is the complete new selection: rows whose level is
		// missing from it are dropped.
		promotionDtoList = promotionDtoList.stream().filter(p -> map.containsKey(p.getLevelId())).collect(Collectors.toList());
		//过滤已有的数据
		promotionDtoList.forEach(p -> map.remove(p.getLevelId()));
		// Levels already present were removed from the map, so only new levels become rows and
		// existing rows keep any discount already typed.
		map.values().stream().forEach(c -> {
			MemberdayPromotionEntity dto = new MemberdayPromotionEntity();
			dto.setLevelName(c.getCategoryName());
			// A discount type of 1 is shown as the member-price text; otherwise the fraction is
			// turned into a percent, e.g. 0.85 × 100 = 85.00, stripped to "85".
			dto.setLevelDiscount(c.getDiscountType() == 1 ? "会员价" : c.getDiscount().multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString());
			dto.setLevelId(c.getLevelId());
			promotionDtoList.add(dto);
		});
		table.search();	
	}

	/**
	 * Checks run in a fixed order: dates, times, chosen days, at least one level, then each row's
	 * discount; the first failure shows a message and returns without saving.
	 */
	private void doSaveAction() {
		int validateCode = 0;
		Date beginDate = dpBeginData.getDates();
		Date endDate = dpEndData.getDates();
		if(beginDate == null) {
			validateCode = -1;
		}
		
		if(validateCode == 0 && endDate == null) {
			validateCode = -2;
		}
		
		// The end date is moved to 23:59:59 of the same day so the whole last day counts; the
		// Calendar is only read after validation passes.
		Calendar endDateHandel = Calendar.getInstance();
		if(validateCode == 0) {
			endDateHandel.setTime(endDate);
			endDateHandel.set(Calendar.HOUR_OF_DAY, 23);
			endDateHandel.set(Calendar.MINUTE, 59);
			endDateHandel.set(Calendar.SECOND, 59);
			validateCode =  Common.dateValidate(beginDate, endDateHandel.getTime());
		}

		// Negative codes index the message array by absolute value: -1 for an empty begin date, -2
		// for an empty end date, and other negatives from Common.dateValidate.
		if(validateCode < 0) {
			String[] messageText = { "","开始日期不能为空", "结束日期不能为空", "开始日期必须大于结束日期"};
			MessageDialog.show(messageText[Math.abs(validateCode)]);
			return;
		}

		// Common.timeValidate's negative results map the same way, to messages for empty and badly
		// formatted times and for the begin and end order.
		validateCode = Common.timeValidate(dpBeginTime.getText(),dpEndTime.getText());
		if(validateCode < 0) {
			String[] messageText = { "","开始时间不能为空", "结束时间不能为空",
					"开始时间格式不正确",
					"结束时间格式不正确",
					"开始时间必须大于结束时间"
					};
			MessageDialog.show(messageText[Math.abs(validateCode)]);
			return;
		}
		
		// The selected days are the labels painted orange, joined in panel order; e.g. Monday and
		// Wednesday give "1,3". Only the active group can be orange, so loopType tells whether the
		// numbers mean weekdays or dates.
		String dayValues = Stream.of(timeValuePanel.getComponents())
				.filter(c -> c.getBackground().equals(DEFAULT_SELECT_BACKGROUND))
				.map(Component::getName)
				.collect(Collectors.joining(","));
		if(Utils.isEmpty(dayValues)) {
			MessageDialog.show("至少选择一个促销日期!");
			return;
		}
		
		if(Utils.isEmpty(promotionDtoList)) {
			MessageDialog.show("至少选择一个会员等级!");
			return;
		}
		int loopType = radTypeWeek.isSelected() ? 0 :1;
		Date createTime = new Date();
		// Every row gets the same merchant, shop, dates, times, days and timestamps; rows are
		// changed in place, so rows before an invalid discount keep these values in memory even
		// though nothing is saved.
		for(int i = 0; i< promotionDtoList.size(); i++) {
			MemberdayPromotionEntity promotion = promotionDtoList.get(i);
			promotion.setMerchantId(Session.currentSession().getMerchantId());
			promotion.setShopIds(Session.currentSession().getShopId().toString());
			promotion.setBeginDate(beginDate);
			promotion.setEndDate(endDateHandel.getTime());
			promotion.setBeginTime(dpBeginTime.getText());
			promotion.setEndTime(dpEndTime.getText());
			// Removes only the first non-digit before parsing, so "08:30" becomes "0830" and is
			// stored as 830.
			promotion.setBeginTimeIntVal(Integer.parseInt(promotion.getBeginTime().replaceFirst("\\D", "")));
			promotion.setEndTimeIntVal(Integer.parseInt(promotion.getEndTime().replaceFirst("\\D", "")));
			promotion.setLoopType(loopType);
			promotion.setDayValues(dayValues);
			promotion.setCreateTime(createTime);
			promotion.setUpdateTime(createTime);
			// A discount must be present and between 1 and 100 inclusive; the message shows the
			// 1-based row number, so a bad third row reports row 3.
			if( promotion.getDiscount() == null || promotion.getDiscount().intValue() <= 0 || promotion.getDiscount().intValue() > 100 ) {
				MessageDialog.show(String.format(MessageConstant.MSG_DISCOUNT_0_100, i + 1, tableTetle.split(",")[2]));
				return;
			}
		}
		
		// All rows go to the service in one call; on success the dialog closes and the promotion
		// panel reloads, and on failure it stays open with the rows intact.
		ServiceResult<Integer> result = GetSqlite.getInstance().getMemberdayPromotionService().addRemote(promotionDtoList);
		if(result.isFailure()) {
			MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
		}else {
			MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
			dispose();
			MemberdayPromotionPanel.getInstance().load();
		}
	}

	
	/**
	 * The radio listeners are only attached in add mode; in view mode the radios are disabled and
	 * the grid is frozen.
	 */
	@Override
	public void bindListener() {
		super.bindListener();
		if(this.operateType == 1) {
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
	 * Converts a row back into the minimal level object the picker needs, with name and id only.
	 */
	private MemberLevelEntity pareseCommodityClassfify(MemberdayPromotionEntity dto) {
		MemberLevelEntity classify = new MemberLevelEntity();
		classify.setCategoryName(dto.getLevelName());
		classify.setLevelId(dto.getLevelId());
		return classify;
	}
	
	/**
	 * Instance initialisers run before the constructor bodies call initComponents(), so both
	 * listener fields already exist when the labels and radios are wired.
	 */
	ActionListener timeValueAction = new TimeValueActionListener();
	
	class TimeValueActionListener implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			// Checks the first label of the group being switched to (index 7 for dates, 0 for
			// weekdays). It only acts if that group is grey, so clicking the radio that is already
			// on keeps the current selections.
			if(timeValuePanel.getComponent(e.getSource() == radTypeDay ? 7 : 0).getBackground().equals(DISABLE_BACKGROUND)) {
				// All listeners are removed before one group is re-enabled, so no label ends up
				// holding the listener twice, which would make a click toggle twice and cancel
				// out. Switching also clears every earlier selection to white.
				Stream.of(timeValuePanel.getComponents()).forEach(c -> {
					c.removeMouseListener(timeValueMouse);
					c.setBackground(DISABLE_BACKGROUND);
				});
				AbstractButton curBtn = (AbstractButton) e.getSource();
				if(curBtn == radTypeDay ) {
					Stream.of(timeValuePanel.getComponents()).skip(7).forEach(c -> {
						c.addMouseListener(timeValueMouse);
						c.setBackground(Color.WHITE);
					});
				}else {
					Stream.of(timeValuePanel.getComponents()).limit(7).forEach(c -> {
						c.addMouseListener(timeValueMouse);
						c.setBackground(Color.WHITE);
					});
				}
			}
			
		}
	}
	
	MouseListener timeValueMouse = new TimeValueMouseListener();
	
	class TimeValueMouseListener extends PressedMouseListener{
		@Override
		public void mousePressed(MouseEvent e) {
			// A click toggles white and orange; grey labels never have this listener, so they
			// cannot be selected.
			e.getComponent().setBackground(e.getComponent().getBackground().equals(Color.WHITE) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE);
		}
	}
	
	 /**
	  * Components created in contentPanel and read later by the save, delete and listener code.
	  */
	 private ButtonGroup buttonGroup1;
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

	/**
	 * Editable grid over promotionDtoList with five values per row: sequence number, level name,
	 * level discount, member-day discount, and status text, which is filled only in view mode.
	 */
	class PromotionTable extends JDataTable<MemberdayPromotionEntity>{
		
		/**
		 * Running row number; getData resets it so each reload numbers rows from 1.
		 */
		int index = 0;
		
		/**
		 * Editing starts on a single click, and the editor text is fully selected on focus so
		 * typing replaces the old discount.
		 */
		PromotionTable() {
			DefaultCellEditor dce = (DefaultCellEditor) this.getDefaultEditor(String.class);
            if (dce != null) {
                dce.setClickCountToStart(1); // 单击编辑
                Component c = dce.getComponent();
                if (c instanceof JTextComponent) { // textField
                    ((JTextComponent) c).addFocusListener(new FocusAdapter() {
                        public void focusGained(FocusEvent e) {
                            ((JTextComponent) c).selectAll();
                        }
                    });
                }
            }	
		}
		
		@Override
		protected List<MemberdayPromotionEntity> getData(Map<String, Object> params) {
			index = 0;
			return promotionDtoList;
		}
		
		@Override
		public boolean isCellEditable(int row,int column) {
			// Only columns 3 and 4 can be edited in add mode, and setValueAt copies only column 3
			// into the entity.
			if(operateType == 1)
				return false;
			if(column > 2 && column < 5)
				return true;
			return false;
		}
		
		@Override
		public void setValueAt(Object aValue, int row, int column) {
			 // Empty text skips parsing; non-numeric text shows the 0–100 message and leaves the
			 // entity unchanged. A number outside 0–100 also shows that message, and for column 3
			 // the parsed number is then written to the entity's discount.
			 if(Utils.isNotEmpty(aValue.toString())) {
				try {
					Integer value = Integer.parseInt(aValue.toString());
					if(value < 0 || value > 100) {
						MessageDialog.show(MessageConstant.MSG_ALOW_0_TO_100);
					}
					if(column == 3) {
						promotionDtoList.get(row).setDiscount(value);
					}
				}catch (Exception e) {
					MessageDialog.show(MessageConstant.MSG_ALOW_0_TO_100);
				}
			}
			// Whatever text was typed is put into the view's cell, with view indices converted to
			// model indices.
			getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
		}
		
		@Override
		protected String[] getRowData(MemberdayPromotionEntity memberdayPromotionEntity) {
			// Increments before use, so the first row after getData reset index to 0 shows 1.
			index += 1;
			return new String[] { 
					String.valueOf(index),
					memberdayPromotionEntity.getLevelName(),
					memberdayPromotionEntity.getLevelDiscount(),
					memberdayPromotionEntity.getDiscount() == null ? "" : memberdayPromotionEntity.getDiscount().toString(),
					operateType == 0 ?  "" : memberdayPromotionEntity.getStatusText()
            };
		}
		
		@Override
		protected String[] getColumnNames() {
			return tableTetle.split(",");
		}
		
	}
	
	/**
	 * 新增会员日促销方案
	 */
	public static void loadDialog() {
		// Opens the dialog for a new promotion.
		new MemberdayPromotionDialog();
	}
	/**
	 * 查看会员日促销方案
	 */
	public static void loadDialog(MemberdayPromotionEntity entity) {
		// Opens the dialog read-only for one existing promotion.
		new MemberdayPromotionDialog(entity);
	}
	
}
