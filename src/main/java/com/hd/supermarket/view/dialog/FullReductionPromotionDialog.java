/*
 * Builds a form for a set of promotion tiers, each pairing a spend threshold (meet amount) with a
 * discount no larger than it, that share one date range, one daily time window and one schedule of
 * either weekdays or days of the month. It can also show one existing promotion read-only.
 * contentPanel lays out the pickers, a 38-cell day grid whose background colours hold the
 * selection state, and a PromotionTable that writes edits straight into the DTOs in
 * promotionDtoList. The two listener classes switch and toggle grid cells. doAction commits any
 * open cell edit, then dispatches; saving validates, stamps the shared schedule onto every row,
 * sends the list in one remote call and refreshes FullReductionPromotionPanel.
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
import com.hd.supermarket.model.dto.FullReductionPromotionDto;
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
import com.hd.supermarket.view.panel.FullReductionPromotionPanel;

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
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.JTextComponent;

public class FullReductionPromotionDialog extends JBaseDialog {
    /**
     * Chosen by the constructor and read by contentPanel, bindListener, isCellEditable and
     * getRowData to tell the editable add form from the read-only view.
     */
    private int operateType;//0: add , 1: view
    /**
     * Two dialog titles joined by a comma; the add constructor uses index 0 and the view
     * constructor uses index 1.
     */
    private static String title = "新增满减促销方案,查看满减促销方案";
    private static String tableTetle = "序号,满减名称,满减金额,优惠金额, 状态";
    private static String add = "添加满减";
    private static String delete = "删除";
    private static String save = "保存";

    /**
     * Grid cells have three states, told apart only by background: this grey marks a cell in the
     * inactive block, white marks unselected, and DEFAULT_SELECT_BACKGROUND marks selected.
     * doSaveAction and TimeValueActionListener compare against these exact colours.
     */
    private static Color DISABLE_BACKGROUND = Utils.RGB(0xEE);
    private static Color DEFAULT_SELECT_BACKGROUND = ColorConfig.COMMON_ORANGE;
    /**
     * Backing list of the table rows; PromotionTable.getData returns it and setValueAt indexes it
     * by row, so its order must match the displayed rows.
     */
    private List<FullReductionPromotionDto> promotionDtoList;
    private FullReductionPromotionDto promotionDto;

    /**
     * View mode: the single existing promotion becomes both promotionDto and the only table row.
     * Both are set before initComponents, because contentPanel reads them.
     */
    private FullReductionPromotionDialog(FullReductionPromotionDto categoryPromotionDto) {
        super(title.split(",")[1]);
        operateType = 1;
        promotionDtoList = new ArrayList<>();
        promotionDtoList.add(categoryPromotionDto);
        promotionDto = categoryPromotionDto;
        initComponents();
    }

    /**
     * Add mode: promotionDto stays null, which makes contentPanel default to the weekday schedule
     * with nothing selected and an empty table.
     */
    private FullReductionPromotionDialog() {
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

        //======== contentPanel ========
        {

            //---- lblBeginDate ----
            lblBeginDate.setText("\u4fc3\u9500\u65e5\u671f:");

            lblEndDate.setText("-");

            //---- lblBeginTime ----
            lblBeginTime.setText("\u4fc3\u9500\u65f6\u6bb5:");

            lblEndTime.setText("-");

            //---- lblDateType ----
            lblDateType.setText("\u4fc3\u9500\u7c7b\u578b:");

            JLabel lblDayValues = new JLabel("\u4fc3\u9500\u5468\u671f:");
            JLabel lblStatusText = new JLabel("");
            JLabel lblCreateDate = new JLabel("创建时间:");
            JLabel lblCreateDateVale = new JLabel("");


            buttonGroup1.add(radTypeWeek);
            radTypeWeek.setText("\u6309\u661f\u671f");
            radTypeWeek.setSelected(promotionDto == null || Utils.ZERO.equals(promotionDto.getDateType()));

            buttonGroup1.add(radTypeDay);
            radTypeDay.setText("\u6309\u65e5\u671f");
            radTypeDay.setSelected(!radTypeWeek.isSelected());
            // The grid holds 7 weekday cells plus 31 day cells, 38 in all, in a 6x7 grid: the
            // weekdays fill row one, and days 1 to 31 fill the next four rows plus three cells of
            // row six.
            timeValuePanel.setLayout(new GridLayout(6, 7, 1, 1));
            timeValuePanel.setBackground(Color.WHITE);
            timeValuePanel.setBorder(App.Swing.BUTTON_BORDER);
            // Stored schedule values are a comma-separated list of cell names, with empty pieces
            // dropped; for example "1,3," gives ["1","3"], which marks cells named 1 and 3 as
            // selected.
            List<String> dayValues = promotionDto == null ? new ArrayList<>()
                    : Stream.of(promotionDto.getDateValues().split(",")).filter(Utils::isNotEmpty).collect(Collectors.toList());
            String[] weekText = {"一", "二", "三", "四", "五", "六", "日"};
            // first 7 cells: days of the week, then days 1..31 of the month
            for (int i = 0; i < 7; i++) {
                JLabel lbl = new JLabel();
                // Weekday cells are named 1 to 7 and day cells 1 to 31, so names repeat across
                // blocks. Only one block is active at a time, so the saved names stay unambiguous
                // once they are read together with dateType.
                lbl.setName(String.valueOf(i + 1));
                lbl.setHorizontalAlignment(JLabel.CENTER);
                lbl.setText(weekText[i]);
                lbl.setBorder(App.Swing.BOMMON_BORDER);
                lbl.setOpaque(true);

                // In weekday mode, a cell is orange if its name was stored and white otherwise; in
                // day-of-month mode the whole weekday block is greyed.
                lbl.setBackground(radTypeWeek.isSelected() ? dayValues.contains(lbl.getName()) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE : DISABLE_BACKGROUND);

                // Weekday cells get the toggle listener up front because add mode always starts on
                // the weekday schedule; view mode strips it again further down.
                lbl.addMouseListener(timeValueMouse);
                timeValuePanel.add(lbl);
            }
            for (int i = 1; i < 32; i++) {
                JLabel lbl = new JLabel();
                lbl.setName(String.valueOf(i));
                lbl.setHorizontalAlignment(JLabel.CENTER);
                lbl.setText(String.valueOf(i));
                lbl.setOpaque(true);
                // Day cells get no mouse listener here; TimeValueActionListener attaches it when
                // the day-of-month radio is chosen.
                lbl.setBackground(radTypeDay.isSelected() ? dayValues.contains(lbl.getName()) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE : DISABLE_BACKGROUND);
                timeValuePanel.add(lbl);
            }

            // One listener serves all three buttons and routes by component name, so the names set
            // below must match the cases in doAction.
            ActionListener btnAction = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doAction(((JButton) e.getSource()).getName());
                }
            };

            //---- 添加满减 ----
            btnAdd = new JConfirmButton();
            btnAdd.setName("add");
            btnAdd.addActionListener(btnAction);
            btnAdd.setText(add);

            //---- 删除 ----
            btnDelete = new JButton();
            btnDelete.setName("delete");
            btnDelete.setBackground(ColorConfig.COMMON_GRAY);
            btnDelete.setForeground(Color.WHITE);
            btnDelete.setText(delete);
            btnDelete.addActionListener(btnAction);

            // btnConfirm comes from the base dialog and is reused as the save button.
            btnConfirm.setText(save);
            btnConfirm.setName("save");
            btnConfirm.addActionListener(btnAction);

            table = new PromotionTable();
            JScrollPane tablePanel = table.getJScrollPane();

            GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
            contentPanel.setLayout(contentPanelLayout);
            contentPanelLayout.setHorizontalGroup(
                    contentPanelLayout.createParallelGroup()
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addGap(30)
                                    .addGroup(contentPanelLayout.createParallelGroup(Alignment.TRAILING)
                                            .addComponent(lblBeginDate)
                                            .addComponent(lblBeginTime)
                                            .addComponent(lblDateType)
                                            .addComponent(lblDayValues)
                                            .addComponent(lblCreateDate)
                                    )
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addGroup(contentPanelLayout.createParallelGroup(Alignment.LEADING)
                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                    .addComponent(dpBeginData)
                                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                                    .addComponent(lblEndDate)
                                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                                    .addComponent(dpEndData)
                                            )
                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                    .addComponent(dpBeginTime)
                                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                                    .addComponent(lblEndTime)
                                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                                    .addComponent(dpEndTime)
                                            )
                                            .addGroup(contentPanelLayout.createSequentialGroup()
                                                    .addComponent(radTypeWeek)
                                                    .addGap(20)
                                                    .addComponent(radTypeDay)
                                            )
                                            .addComponent(timeValuePanel)
                                            .addComponent(lblCreateDateVale)
                                    ).addGap(50))
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addGap(30)
                                    .addComponent(btnAdd)
                                    .addGap(30)
                                    .addComponent(btnDelete)
                            )
                            .addComponent(tablePanel)
            );

            // Every form row is fixed at 30 pixels, and the table gets nine times that (270
            // pixels).
            int height = 30;

            contentPanelLayout.setVerticalGroup(
                    contentPanelLayout.createSequentialGroup()
                            .addGap(20)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                    .addComponent(lblBeginDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(dpBeginData, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lblEndDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(dpEndData, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                    .addComponent(lblBeginTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(dpBeginTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lblEndTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(dpEndTime, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                    .addComponent(lblDateType, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(radTypeWeek, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(radTypeDay, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                    .addComponent(lblDayValues, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(timeValuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                    .addComponent(lblCreateDate, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lblCreateDateVale, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                            )
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(contentPanelLayout.createParallelGroup()
                                    .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
                            )
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(tablePanel, GroupLayout.PREFERRED_SIZE, height * 9, GroupLayout.PREFERRED_SIZE)
                            .addGap(5));
            // View mode fills the inputs from the stored promotion, then hides the action buttons
            // and disables every input. Removing the grid listeners keeps the cell colours from
            // being toggled.
            if (operateType == 1) {
                dpBeginData.setDates(promotionDto.getBeginDate());
                dpEndData.setDates(promotionDto.getEndDate());
                dpBeginTime.setText(promotionDto.getBeginTime());
                dpEndTime.setText(promotionDto.getEndTime());
                btnConfirm.setVisible(false);
                btnAdd.setVisible(false);
                btnDelete.setVisible(false);

                Stream.of(radTypeDay, radTypeWeek, dpBeginTime, dpEndTime, dpBeginData, dpEndData).forEach(c -> c.setEnabled(false));
                Stream.of(timeValuePanel.getComponents()).forEach(c -> {
                    c.removeMouseListener(timeValueMouse);
                });
                lblStatusText.setText(promotionDto.getStatusText());
                lblCreateDateVale.setText(DateUtils.dateToDateStr(promotionDto.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
            }else{
                // The creation-time row only has meaning for a saved promotion, so add mode hides
                // it.
                lblCreateDate.setVisible(false);
                lblCreateDateVale.setVisible(false);
            }
        }
        return contentPanel;
    }

    private void doAction(String name) {
        // An open cell edit is committed first so its text reaches the DTO through setValueAt.
        // Without this, save would validate stale values and delete could index a row that is
        // still being edited.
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
        }
    }

    private void doDeleteAction() {

        // The selected row index is used directly as the index into promotionDtoList, the table's
        // data source, and the table is then queried again so the row disappears and the serial
        // numbers restart from 1.
        if (table.hasSelectedRow()) {
            promotionDtoList.remove(table.getSelectedRow());
            table.search();
        }
    }

    /**
     * Appends a blank tier, selects the new last row and opens its name cell (column 1) for
     * editing. Focus moves to the editor's text field so the user can type at once.
     */
    private void doAddAction() {
        FullReductionPromotionDto dto = new FullReductionPromotionDto();

        table.addRow(dto);
        table.getSelectionModel().setSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
        table.requestFocus(true);
        table.editCellAt(table.getRowCount() - 1, 1);
        if (table.isEditing()) {
            DefaultCellEditor dce = (DefaultCellEditor) table.getDefaultEditor(String.class);
            if (dce != null) {
                Component c = dce.getComponent();
                if (c instanceof JTextComponent) {
                    c.requestFocusInWindow();
                }
            }
        }

    }

    /**
     * Checks run in order and stop at the first failure: the dates, then the times, the grid, a
     * non-empty list and finally each row. Only after all of them pass is anything sent.
     */
    private void doSaveAction() {
        int validateCode = 0;

        Date beginDate = dpBeginData.getDates();
        Date endDate = dpEndData.getDates();
        // Negative codes double as message indexes: -1 for a missing begin date, -2 for a missing
        // end date, and any negative result from dateValidate. When a code is set, later checks
        // are skipped.
        if (beginDate == null) {
            validateCode = -1;
        }
        if (validateCode == 0 && endDate == null) {
            validateCode = -2;
        }
        Calendar endDateHandel = Calendar.getInstance();
        // The end date is pushed to 23:59:59 so the range includes the whole last day. For
        // example, an end date of the 10th is stored as the 10th at 23:59:59, which is also the
        // value saved on each row.
        if (validateCode == 0) {
            endDateHandel.setTime(endDate);
            endDateHandel.set(Calendar.HOUR_OF_DAY, 23);
            endDateHandel.set(Calendar.MINUTE, 59);
            endDateHandel.set(Calendar.SECOND, 59);

            validateCode = Common.dateValidate(beginDate, endDateHandel.getTime());
        }
        if (validateCode < 0) {
            String[] messageText = {"", "开始日期不能为空", "结束日期不能为空", "开始日期必须大于结束日期"};
            // The code picks its message by absolute value; for example -2 selects index 2, and
            // the empty entry at index 0 is never shown.
            MessageDialog.show(messageText[Math.abs(validateCode)]);
            return;
        }
        // timeValidate reuses the same scheme with codes -1 to -5, mapped onto the second message
        // array.
        validateCode = Common.timeValidate(dpBeginTime.getText(), dpEndTime.getText());
        if (validateCode < 0) {
            String[] messageText = {"", "开始时间不能为空", "结束时间不能为空", "开始时间格式不正确", "结束时间格式不正确", "开始时间必须大于结束时间"};
            MessageDialog.show(messageText[Math.abs(validateCode)]);
            return;
        }

        // Only selected (orange) cells count, so inactive grey and unselected white cells are left
        // out. Example: in weekday mode, with the first and third cells clicked, this yields
        // "1,3".
        String dayValues = Stream.of(timeValuePanel.getComponents()).filter(c -> c.getBackground().equals(DEFAULT_SELECT_BACKGROUND)).map(Component::getName).collect(Collectors.joining(","));
        if (Utils.isEmpty(dayValues)) {
            MessageDialog.show("至少选择一个促销日期!");
            return;
        }
        if (Utils.isEmpty(promotionDtoList)) {
            MessageDialog.show("至少选择一个促销菜品!");
            return;
        }
        // 0: by weekday, 1: by day of month
        int loopType = radTypeWeek.isSelected() ? 0 : 1;

        // One timestamp is taken before the loop so every tier in this save carries the same
        // creation time.
        Date createTime = new Date();
        for (int i = 0; i < promotionDtoList.size(); i++) {
            FullReductionPromotionDto promotion = promotionDtoList.get(i);
            // The shared schedule is written onto each row before that row is checked. If a later
            // row fails, rows already stamped keep these values until the next save overwrites
            // them.
            promotion.setMerchantId(Session.currentSession().getMerchantId().intValue());
            promotion.setShopIds(Session.currentSession().getShopId().toString());
            promotion.setBeginDate(beginDate);
            promotion.setEndDate(endDateHandel.getTime());
            promotion.setBeginTime(dpBeginTime.getText());
            promotion.setEndTime(dpEndTime.getText());
            promotion.setDateType(loopType);
            promotion.setDateValues(dayValues);
            promotion.setCreateTime(createTime);
            if(Utils.isEmpty(promotion.getPromotionName())){
                MessageDialog.show(String.format("第【%d】行， 满减名称不能为空",i + 1));
                return;
            }
            if(!Utils.greaterZero(promotion.getMeetAmount())){
                MessageDialog.show(String.format("第【%d】行，满减金额不能为空",i + 1));
                return;
            }
            if(!Utils.greaterZero(promotion.getDiscountAmount())){
                MessageDialog.show(String.format("第【%d】行，优惠金额不能为空",i + 1));
                return;
            }
            // compareTo returning 1 means the discount is strictly greater than the threshold.
            // Example: threshold 100 with discount 100 passes, while discount 120 is rejected; the
            // message gives the 1-based row number.
            if(promotion.getDiscountAmount().compareTo(promotion.getMeetAmount())  == 1){
                MessageDialog.show(String.format("第【%d】行，优惠金额不能超过满减金额",i + 1));
                return;
            }
        }

        // All tiers go in one call; on failure the dialog stays open with its input intact so the
        // user can retry.
        ServiceResult<Integer> result = GetSqlite.getInstance().getFullReductionPromotionService().addRemote(promotionDtoList);
        if (result.isFailure()) {
            MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
        } else {
            MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
            dispose();

            // After a successful save the dialog closes and the promotion list panel reloads so it
            // shows the new tiers.
            FullReductionPromotionPanel.getInstance().load();
        }
    }

    @Override
    public void bindListener() {
        super.bindListener();
        // In view mode the radio buttons are disabled, so no schedule-switch listener is attached.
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
     * Builds a category model from a category promotion DTO, copying only its name and id.
     */
    private CommodityClassify pareseCommodityClassfify(CategoryPromotionDto dto) {
        CommodityClassify classify = new CommodityClassify();
        classify.setName(dto.getCategoryName());
        classify.setId(dto.getCategoryId());
        return classify;
    }

    ActionListener timeValueAction = new TimeValueActionListener();

    /**
     * Switches the active grid block when a schedule radio fires. Index 7 is the first day cell
     * and index 0 the first weekday cell; if the chosen block's first cell is not grey, the block
     * is already active and existing selections are kept.
     */
    class TimeValueActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (!timeValuePanel.getComponent(e.getSource() == radTypeDay ? 7 : 0).getBackground().equals(DISABLE_BACKGROUND)) {
                return;
            }
            // Every cell is reset to grey and loses the listener before one block is reactivated.
            // Removing first keeps one listener per cell; a doubled listener would toggle twice
            // per click and cancel out.
            Stream.of(timeValuePanel.getComponents()).forEach(c -> {
                c.removeMouseListener(timeValueMouse);
                c.setBackground(DISABLE_BACKGROUND);

            });
            AbstractButton curBtn = (AbstractButton) e.getSource();
            if (curBtn == radTypeDay) {
                // skip(7) passes over the weekday cells to reach days 1 to 31; the other branch
                // uses limit(7) to reach only the weekdays.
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

    MouseListener timeValueMouse = new TimeValueMouseListener();

    /**
     * Each press flips an active cell between white and the selection colour; inactive cells carry
     * no listener, so their grey stays as it is.
     */
    class TimeValueMouseListener extends PressedMouseListener {
        @Override
        public void mousePressed(MouseEvent e) {
            e.getComponent().setBackground(e.getComponent().getBackground().equals(Color.WHITE) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE);
        }
    }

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
     * Five columns: serial, name, threshold, discount and status. Only the middle three are
     * editable, and edits go straight into promotionDtoList.
     */
    class PromotionTable extends JDataTable<FullReductionPromotionDto> {
        /**
         * Serial counter for column 0; getData resets it and each getRowData call increments it,
         * so numbering starts at 1 as long as rows are rendered in order after getData.
         */
        int index = 0;

        PromotionTable() {
            // A single click starts editing, and the editor's text is fully selected on focus, so
            // typing replaces the old value instead of appending to it.
            DefaultCellEditor dce = (DefaultCellEditor) getDefaultEditor(String.class);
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
        protected List<FullReductionPromotionDto> getData(Map<String, Object> params) {
            index = 0;
            return promotionDtoList;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            if (operateType == 1) {
                return false;
            }
            // Columns 1 to 3 (name, threshold, discount) are editable in add mode; the serial and
            // status columns never are.
            if (column > 0 && column < 4) {
                return true;
            }
            return false;
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // The name is stored as typed, even when empty; save rejects empty names later.
            if (column == 1) {
                promotionDtoList.get(row).setPromotionName(aValue.toString());
            } else if (Utils.isNotEmpty(aValue.toString())) {
                try {
                    BigDecimal value = new BigDecimal(aValue.toString());
                    if (column == 2) {
                        promotionDtoList.get(row).setMeetAmount(value);
                    }
                    if (column == 3) {
                        promotionDtoList.get(row).setDiscountAmount(value);
                    }
                } catch (Exception e) {
                    MessageDialog.show(MessageConstant.MSG_INPUT_NUMBER);
                }

            }
            // The model cell always receives the typed text, even when parsing failed, using
            // indexes converted to model order, while the DTO above is indexed by the view row.
            getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
        }

        @Override
        protected String[] getRowData(FullReductionPromotionDto categoryPromotionDto) {
            index++;
            return new String[]{
                    String.valueOf(index),
                    categoryPromotionDto.getPromotionName(),
                    categoryPromotionDto.getMeetAmount() == null ? "" : Utils.formatMoney(categoryPromotionDto.getMeetAmount()),
                    categoryPromotionDto.getDiscountAmount() == null ? "" : Utils.formatMoney(categoryPromotionDto.getDiscountAmount()),
                    operateType == 0 ? "" : categoryPromotionDto.getStatusText()
            };
        }

        @Override
        protected String[] getColumnNames() {
            // The header string splits on commas into the five column titles.
            return tableTetle.split(",");
        }
    }

    /**
     * Opens the read-only view of an existing promotion.
     */
    public static void loadDialog(FullReductionPromotionDto entity) {
        new FullReductionPromotionDialog(entity);
    }

    /**
     * Opens an empty form for creating new tiers.
     */
    public static void loadDialog() {
        new FullReductionPromotionDialog();
    }
}
