/*
 * Builds a dialog that either collects a new set of time-of-day discount segments or shows an
 * existing one read-only, then saves a new set through the food-promotion service. Static fields
 * carry state into each instance. loadDialog sets operateType (0 editable, 1 read-only), entity
 * and, in read-only mode, the single row of selectPrommotions before the constructor runs, because
 * the title and contentPanel read them. The segment table, the add and delete buttons and confirm
 * all read and change selectPrommotions by row index, and dispose empties it. Day selection exists
 * only as cell background colours in timeValuePanel, which confirm reads back as a comma-separated
 * list of cell names.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JTimePicker;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.BasePromotionPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/***
 * 满折促销
 *
 */
public class AddFullDiscountPromotionDialog extends JBaseDialog {

    /**
     * Working list of segment rows. It is static so loadDialog can seed it before an instance
     * exists. Table row i and list index i must stay aligned, because setValueAt and btnDel index
     * both by the same number.
     */
    private static List<FoodPromotionDto> selectPrommotions = new ArrayList<>();
    private BasePromotionPanel promotionPanel;

    /**
     * Runs after layout. It always starts the include-all toggle in the off state, since entity's
     * value is never applied to it. In read-only mode it then fills the table from the row that
     * loadDialog placed in selectPrommotions.
     */
    @Override
    public void pack() {
        super.pack();
        btnIsAllFood.setStatus(false);
        if (operateType == 1 && entity != null) {
            promotionTable.search();
        }
    }

    private JRadioButton createRadionButton(String text) {
        JRadioButton radioButton = new JRadioButton();
        radioButton.setText(text);
        return radioButton;
    }

    /**
     * Reads the static operateType and the panel's promotion type to pick the title, so
     * operateType must be set by loadDialog before construction. Index 0 or 1 selects the first or
     * second entry of titles.
     */
    private AddFullDiscountPromotionDialog(BasePromotionPanel panel) {
        super(titles.split(",")[operateType].concat(MessageConstant.TEXT_PROMOTION_TITLE.split(",")[panel.getPromotionType()]));
        this.promotionPanel = panel;
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        // Components are created here rather than at field declaration, so every field used by
        // bindListener and the inner listeners is assigned only after this method has run.
        btnGroupDateType = new javax.swing.ButtonGroup();
        JPanel contentPanel = new JPanel();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        dpBeginData = new JDatePicker();
        dpEndData = new JDatePicker();
        btnAdd = new JConfirmButton();
        btnDel = new JConfirmButton();
        jScrollPane1 = new JScrollPane();
        promotionTable = new FoodPromotionTable();
        timeValuePanel = new javax.swing.JPanel();
        javax.swing.JLabel jLabel5 = new javax.swing.JLabel();

        jLabel1.setText("促销日期:");

        btnAdd.setText("添加时段");
        btnAdd.setForeground(Color.WHITE);
        btnDel.setText(MessageConstant.TEXT_DELETE);
        btnDel.setBackground(ColorConfig.COMMON_GRAY);
        btnDel.setForeground(Color.WHITE);

        jScrollPane1.setViewportView(promotionTable);

        jLabel1.setText("促销开始时间:");

        jLabel5.setText("-");

        // A 6x7 grid holds 7 weekday cells followed by 31 day-of-month cells, 38 in all, so
        // component index 7 is the first day-of-month cell.
        timeValuePanel.setLayout(new GridLayout(6, 7, 1, 1));
        timeValuePanel.setBackground(Color.WHITE);
        timeValuePanel.setBorder(App.Swing.BUTTON_BORDER);

        JLabel lblPromotionDateType = new JLabel("促销类型:");
        // Entry 0 labels the weekly mode and entry 1 the monthly mode; loopType 0 and 1 follow the
        // same order at save time.
        String[] dateType = MessageConstant.TEXT_LOOP_TYPE.split(",");

        radioBtnDateTypeWeek = createRadionButton(dateType[0]);
        btnGroupDateType.add(radioBtnDateTypeWeek);
        // Exactly one radio starts selected: weekly when entity's loop type equals Utils.ZERO,
        // otherwise monthly, which is set on the next line as the complement.
        radioBtnDateTypeWeek.setSelected(Utils.ZERO.equals(entity.getLoopType()));
        radioBtnDateTypeDay = createRadionButton(dateType[1]);
        radioBtnDateTypeDay.setSelected(!radioBtnDateTypeWeek.isSelected());
        btnGroupDateType.add(radioBtnDateTypeDay);

        lblPriceType = new JLabel("促销价:");
        btnGroupPriceType = new ButtonGroup();
        String[] priceType = MessageConstant.TEXT_PROMOTION_PRICE_TYPE.split(",");
        radioBtnPriceType0 = createRadionButton(priceType[0]);
        radioBtnPriceType0.setSelected(true);
        btnGroupPriceType.add(radioBtnPriceType0);
        radioBtnPriceType1 = createRadionButton(priceType[1]);
        btnGroupPriceType.add(radioBtnPriceType1);

        // Empty pieces are dropped, so the empty dayValues set by the add-mode loadDialog yields
        // an empty list and no cell starts selected.
        java.util.List<String> dayValues = Stream.of(entity.getDayValues().split(",")).filter(Utils::isNotEmpty).collect(Collectors.toList());
        JLabel numLbl;
        String[] weekText = MessageConstant.TEXT_WEEK_DAY.split(",");
        // Weekday cells are named "1" to "7" and take labels from entries 1 to 7 of TEXT_WEEK_DAY;
        // entry 0 is skipped.
        for (int i = 0; i < 7; i++) {
            numLbl = new JLabel();
            numLbl.setName(String.valueOf(i + 1));
            numLbl.setHorizontalAlignment(SwingConstants.CENTER);
            numLbl.setText(weekText[i + 1]);
            numLbl.setBorder(App.Swing.BOMMON_BORDER);
            numLbl.setOpaque(true);
            // The background colour is the cell's state: grey means its mode is inactive, white
            // means available, and the selection colour means chosen. For example, in weekly mode
            // with dayValues [1, 3], cells "1" and "3" get the selection colour and the rest of
            // the first seven stay white.
            numLbl.setBackground(radioBtnDateTypeWeek.isSelected() ? dayValues.contains(numLbl.getName()) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE : DISABLE_BACKGROUND);
            numLbl.addMouseListener(timeValueMouse);
            timeValuePanel.add(numLbl);
        }
        // Day-of-month cells reuse the names "1" to "31", which overlap the weekday names. Confirm
        // can tell them apart only because just one half is ever out of the grey state.
        for (int i = 1; i < 32; i++) {
            numLbl = new JLabel();
            numLbl.setName(String.valueOf(i));
            numLbl.setHorizontalAlignment(SwingConstants.CENTER);
            numLbl.setText(String.valueOf(i));
            numLbl.setOpaque(true);
            numLbl.setBackground(radioBtnDateTypeDay.isSelected() ? dayValues.contains(numLbl.getName()) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE : DISABLE_BACKGROUND);
            timeValuePanel.add(numLbl);
        }

        // The gift row is created so the layout can reference it, but setGiveFoodVisible(false)
        // below hides it.
        lblGiveFoodTitle = new JLabel("赠品：");
        txtGiveFood = new JPlaceholderText("赠品与商品一致");
        txtGiveFood.setEditable(false);

        btnDelGiveFood = new JConfirmButton();
        btnDelGiveFood.setBackground(ColorConfig.COMMON_GRAY);
        btnDelGiveFood.setForeground(Color.WHITE);
        btnDelGiveFood.setText("删除赠品");
        btnAddGiveFood = new JConfirmButton();
        btnAddGiveFood.setText("选择赠品");

        // Both the price-type row and the gift row are hidden for this dialog.
        setPromotionTypeVisible(false);
        setGiveFoodVisible(false);

        // Toggle for whether the promotion also covers items not normally discounted. Confirm
        // stores 1 when it is on and 0 when it is off.
        lblIsAllFood = new JLabel("包括不打折商品");
        btnIsAllFood = new JToggleButton();


        // Left column, from top to bottom: dates, loop type, hidden price-type row, hidden gift
        // row, include-all toggle, and the add and delete buttons. The 270-wide day grid sits to
        // its right, and the 980x366 segment table sits below both.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 980, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(btnDel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        )
                                                        .addGroup(contentPanelLayout.createSequentialGroup().addComponent(lblIsAllFood).addGap(18, 18, 18).addComponent(btnIsAllFood)
                                                        )
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                        .addComponent(lblPriceType, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(lblGiveFoodTitle, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(lblPromotionDateType, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(radioBtnPriceType0)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(radioBtnPriceType1))
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(txtGiveFood, 200, 200, 200)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(btnDelGiveFood)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(btnAddGiveFood))
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(radioBtnDateTypeWeek)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(radioBtnDateTypeDay))
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(dpBeginData)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(jLabel5)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(dpEndData))
                                                                ))).addGap(18, 18, 18)
                                                .addComponent(timeValuePanel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE))
                                ).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );

        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(dpBeginData, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                                .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(dpEndData, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblPromotionDateType, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(radioBtnDateTypeWeek, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(radioBtnDateTypeDay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblPriceType, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(radioBtnPriceType0, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(radioBtnPriceType1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblGiveFoodTitle, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtGiveFood, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnDelGiveFood, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnAddGiveFood, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblIsAllFood, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                                        .addComponent(btnIsAllFood, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(btnDel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                ))
                                        .addComponent(timeValuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                ).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 366, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap()
                        )
        );


        // Read-only mode shows the stored dates, hides confirm and disables every input. Removing
        // the cell listeners stops day clicks. The delete button stays enabled but gets no
        // handler, because bindListener returns early in this mode.
        if (operateType == 1) {
            dpBeginData.setDates(entity.getBeginDate());
            dpEndData.setDates(entity.getEndDate());
            btnConfirm.setVisible(false);
            btnAdd.setEnabled(false);
            Stream.of(new JComponent[]{radioBtnDateTypeDay, radioBtnDateTypeWeek, dpBeginData, dpEndData}).forEach(c -> c.setEnabled(false));
            Stream.of(timeValuePanel.getComponents()).forEach(c -> c.removeMouseListener(timeValueMouse));
        }

        return contentPanel;
    }

    /**
     * Wires the editing actions. These apply only in mode 0.
     */
    @Override
    public void bindListener() {
        super.bindListener();
        if (operateType == 1) {
            return;
        }


        radioBtnDateTypeDay.addActionListener(timeValueAction);
        radioBtnDateTypeWeek.addActionListener(timeValueAction);

        radioBtnPriceType0.addActionListener(priveTypeAction);
        radioBtnPriceType1.addActionListener(priveTypeAction);

        // Stopping the cell edit first commits any value still in the editor into its DTO, so the
        // begin time chained below reads the latest end time.
        btnAdd.addActionListener(e -> {
            if (promotionTable.isEditing()) {
                promotionTable.getCellEditor().stopCellEditing();
            }
            // The new row starts from an empty Commodity with all three discounts cleared to null,
            // so confirm rejects the row until a promotion discount is typed in.
            FoodPromotionDto dto = GetSqlite.getInstance().getFoodPromotionService().parseFoodPromotionDto(new Commodity());
            dto.setIsDiscount(Utils.ONE);
            dto.setSalesDiscount(null);
            dto.setVipSalesDiscount(null);
            dto.setScanSalesDiscount(null);
            dto.setPromotionType(this.promotionPanel.getPromotionType());
            // Each new segment starts where the previous one ends. For example, after a row
            // 08:00-12:00 the next begins at 12:00; if that row has no end time yet, the next
            // copies its 08:00 begin time.
            if (selectPrommotions.isEmpty()) {
                dto.setBeginTime("00:00");
            } else {
                FoodPromotionDto lastDto = selectPrommotions.get(selectPrommotions.size() - 1);
                dto.setBeginTime(Utils.isEmpty(lastDto.getEndTime()) ? lastDto.getBeginTime() : lastDto.getEndTime());
            }
            selectPrommotions.add(dto);
            // Rebuilds the rows from selectPrommotions and selects the new last row.
            promotionTable.search();
        });
        btnDel.addActionListener((ActionEvent e) -> {
            int selectedRow = promotionTable.getSelectedRow();
            // The model row and the list entry are removed at the same index to keep them aligned.
            // For example, deleting row 2 of 3 leaves a count of 2, so the selection steps back to
            // row 1; the following search then rebuilds the table and moves the selection to the
            // last row.
            if (selectedRow > -1) {
                ((DefaultTableModel) promotionTable.getModel()).removeRow(selectedRow);
                selectPrommotions.remove(selectedRow);
                if (promotionTable.getRowCount() > 0) {
                    if (promotionTable.getRowCount() == selectedRow) {
                        selectedRow--;
                    }
                    promotionTable.setRowSelectionInterval(selectedRow, selectedRow);
                }
                promotionTable.search();
            }
        });
        // Validates dates, days and every segment in order, returns at the first failure with a
        // message, and saves only when all checks pass.
        btnConfirm.addActionListener(e -> {

            // Commits an open edit so the value still in the editor takes part in validation.
            if (promotionTable.isEditing()) {
                promotionTable.getCellEditor().stopCellEditing();
            }

            // Codes are 0 for success, -1 for a missing begin date, -2 for a missing end date, or
            // whatever Common.dateValidate returns. Each later check runs only while the code is
            // still 0.
            int validateCode = 0;
            Date beginDate = dpBeginData.getDates();
            Date endDate = dpEndData.getDates();
            if (beginDate == null) {
                validateCode = -1;
            }
            if (validateCode == 0 && endDate == null) {
                validateCode = -2;
            }
            // The end date is pushed to 23:59:59 so the last day counts in full, both for
            // Common.dateValidate and as the stored end date.
            Calendar endDateHandel = Calendar.getInstance();
            if (validateCode == 0) {
                endDateHandel.setTime(endDate);
                endDateHandel.set(Calendar.HOUR_OF_DAY, 23);
                endDateHandel.set(Calendar.MINUTE, 59);
                endDateHandel.set(Calendar.SECOND, 59);
                validateCode = Common.dateValidate(beginDate, endDateHandel.getTime());
            }
            // The absolute code indexes messageText, so -1 and -2 pick entries 1 and 2. Any code
            // from Common.dateValidate must lie between -3 and 0, or the lookup goes out of
            // bounds.
            if (validateCode < 0) {
                String[] messageText = new String[]{"", "开始日期不能为空", "结束日期不能为空", "开始日期必须大于结束日期"};
                MessageDialog.show(messageText[Math.abs(validateCode)]);
                return;
            }
            // Only cells in the selection colour are collected, by name. For example, picking
            // weekdays 1 and 5 gives "1,5". Because inactive cells are grey, names from the other
            // mode never mix in.
            String dayValues = Stream.of(timeValuePanel.getComponents())
                    .filter(c -> c.getBackground().equals(DEFAULT_SELECT_BACKGROUND))
                    .map(Component::getName)
                    .collect(Collectors.joining(","));

            if (Utils.isEmpty(dayValues)) {
                MessageDialog.show("至少选择一个促销日期!");
                return;
            }
            if (Utils.isEmpty(selectPrommotions)) {
                MessageDialog.show("至少添加一个促销!");
                return;
            }
            // Follows the radio order: 0 for weekly and 1 for monthly.
            int loopType = radioBtnDateTypeWeek.isSelected() ? 0 : 1;
            Date createTime = new Date();
            int promotionType = this.promotionPanel.getPromotionType();
            int isDiscount = 1;

            // All per-row fields are set on the list that Utils.deepCopy returns, while the
            // ordering check and end-time fill read the matching entries of selectPrommotions.
            // Every row gets the same dates, loop type, day list and creation time.
            List<FoodPromotionDto> salesPromotion = Utils.deepCopy(selectPrommotions, FoodPromotionDto.class);
            FoodPromotionDto promotion;
            for (int i = 0; i < salesPromotion.size(); i++) {
                promotion = salesPromotion.get(i);
                promotion.setIsAllFood(btnIsAllFood.isON() ? 1 : 0);
                promotion.setIsDiscount(isDiscount);
                promotion.setPromotionType(promotionType);
                promotion.setPromotionName("");
                promotion.setRetailPrice(promotion.getPrice());
                promotion.setBeginDate(beginDate);
                promotion.setEndDate(endDateHandel.getTime());
                promotion.setLoopType(loopType);
                promotion.setDayValues(dayValues);
                promotion.setCreateTime(createTime);
                // Applies the discount rules and aborts the whole save at the first bad row.
                if (!vilatePromotionDiscount(promotion, i)) {
                    return;
                }
                // Begin times must strictly increase. For example, rows starting 08:00 then 08:00
                // fail at the second row.
                if (i > 0 && promotion.getBeginTimeIntVal() <= selectPrommotions.get(i - 1).getBeginTimeIntVal()) {
                    MessageDialog.show("第" + (i + 1) + "行开始时间必须大于第" + i + "行开始时间相同");
                    return;
                }
                // An empty end time is filled from the next row's begin time, and the last row is
                // filled with 23:59. For example, begins of 08:00 and 12:00 with no ends become
                // 08:00-12:00 and 12:00-23:59.
                if (Utils.isEmpty(promotion.getEndTime())) {
                    if (i == selectPrommotions.size() - 1) {
                        promotion.setEndTime("23:59");
                    } else {
                        promotion.setEndTime(selectPrommotions.get(i + 1).getBeginTime());
                    }
                }
            }

            // The saved rows are the ones edited in the loop above, not the entries of
            // selectPrommotions.
            ServiceResult<Integer> result = GetSqlite.getInstance().getFoodPromotionService().addRemote(salesPromotion);
            if (result.isFailure()) {
                MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
            } else {
                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                // Disposing first clears the static list, and the owning panel then reloads its
                // promotions.
                dispose();
                if (promotionPanel != null) {
                    promotionPanel.load();
                }
            }
        });
    }

    /**
     * Checks one row and normalises its discounts, returning false after showing a message that
     * uses the 1-based row number. The three price fields, which hold the typed values while
     * editing, are reset to 0.00 because the discounts carry the result.
     */
    private boolean vilatePromotionDiscount(FoodPromotionDto promotion, int index) {
        promotion.setSalesPrice(BigDecimal.ZERO.setScale(2));
        promotion.setVipSalesPrice(BigDecimal.ZERO.setScale(2));
        promotion.setScanSalesPrice(BigDecimal.ZERO.setScale(2));
        // A missing or non-positive promotion discount rejects the row. This is how a freshly
        // added row with null discounts is caught.
        if (!Utils.greaterZero(promotion.getSalesDiscount())) {
            MessageDialog.show(String.format("第【%d】行，促销折扣不能为空!", index + 1));
            return false;
        }
        // A member or online discount that is not above zero defaults to the promotion discount.
        // For example, promotion 8 with member blank gives member 8.
        promotion.setVipSalesDiscount(Utils.greaterZero(promotion.getVipSalesDiscount()) ? promotion.getVipSalesDiscount() : promotion.getSalesDiscount());
        promotion.setScanSalesDiscount(Utils.greaterZero(promotion.getScanSalesDiscount()) ? promotion.getScanSalesDiscount() : promotion.getSalesDiscount());
        // compareTo returning 1 means strictly greater, so equal discounts pass. For example,
        // promotion 8 with member 9 is rejected.
        if (promotion.getVipSalesDiscount().compareTo(promotion.getSalesDiscount()) == 1) {
            MessageDialog.show(String.format("第【%d】行，会员折扣不能大于促销折扣!", index + 1));
            return false;
        }
        if (promotion.getScanSalesDiscount().compareTo(promotion.getSalesDiscount()) == 1) {
            MessageDialog.show(String.format("第【%d】行，商城折扣不能促销折扣!", index + 1));
            return false;
        }
        return true;
    }

    @Override
    protected void bindHotKey() {

    }

    /**
     * Clearing the static list here stops rows from one dialog appearing in the next one opened.
     */
    @Override
    public void dispose() {
        super.dispose();
        selectPrommotions.clear();
    }

    /**
     * Shared listener on both loop-type radios.
     */
    ActionListener timeValueAction = new TimeValueActionListener();

    @SuppressWarnings("all")
    class TimeValueActionListener implements ActionListener {

        /**
         * Component 7 is the first monthly cell and component 0 the first weekly cell. If that
         * cell is grey, the mode is actually changing: every cell is greyed and made unclickable,
         * then the chosen half is made white and clickable, which discards earlier picks. Clicking
         * the radio that is already active finds a non-grey cell and changes nothing.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (timeValuePanel.getComponent(e.getSource() == radioBtnDateTypeDay ? 7 : 0).getBackground().equals(DISABLE_BACKGROUND)) {
                Stream.of(timeValuePanel.getComponents()).forEach(c -> {
                    c.removeMouseListener(timeValueMouse);
                    c.setBackground(DISABLE_BACKGROUND);
                });
                AbstractButton curBtn = (AbstractButton) e.getSource();
                if (curBtn == radioBtnDateTypeDay) {
                    // Skipping 7 leaves the 31 monthly cells.
                    Stream.of(timeValuePanel.getComponents()).skip(7).forEach(c -> {
                        c.addMouseListener(timeValueMouse);
                        c.setBackground(Color.WHITE);

                    });
                } else {
                    // Limiting to 7 keeps only the weekday cells.
                    Stream.of(timeValuePanel.getComponents()).limit(7).forEach(c -> {
                        c.addMouseListener(timeValueMouse);
                        c.setBackground(Color.WHITE);

                    });
                }
            }
        }
    }

    /**
     * Fired by the price-type radios, which stay hidden in this dialog; it relabels the header and
     * rebuilds the rows.
     */
    ActionListener priveTypeAction = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            promotionTable.updateHeader();
            promotionTable.search();
        }
    };

    /**
     * Shared click listener that is attached to whichever half of the grid is active.
     */
    MouseListener timeValueMouse = new TimeValueMouseListener();

    @SuppressWarnings("all")
    class TimeValueMouseListener extends PressedMouseListener {

        @Override
        public void mousePressed(MouseEvent e) {
            // Toggles a cell between white and the selection colour. Grey cells never reach this,
            // because they carry no listener.
            e.getComponent().setBackground(e.getComponent().getBackground().equals(Color.WHITE) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE);
        }
    }

    private com.hd.supermarket.swing.JButton btnAdd;
    private com.hd.supermarket.swing.JButton btnDel;
    private javax.swing.ButtonGroup btnGroupDateType;
    private javax.swing.ButtonGroup btnGroupPriceType;
    private javax.swing.JScrollPane jScrollPane1;
    private JRadioButton radioBtnDateTypeDay;
    private JRadioButton radioBtnDateTypeWeek;

    private JLabel lblGiveFoodTitle;
    private JPlaceholderText txtGiveFood;
    private JButton btnAddGiveFood;
    private JButton btnDelGiveFood;

    private JLabel lblPriceType;
    private JRadioButton radioBtnPriceType0;
    private JRadioButton radioBtnPriceType1;

    private JLabel lblIsAllFood;
    private JToggleButton btnIsAllFood;
    private FoodPromotionTable promotionTable;
    private JDatePicker dpBeginData;
    private JDatePicker dpEndData;
    /**
     * Set by loadDialog before construction. It supplies the initial loop type and day list, and
     * in read-only mode the dates as well.
     */
    private static FoodPromotionDto entity;
    /**
     * 0 for an editable dialog, 1 for read-only. It selects the title entry and gates editing,
     * listeners and the confirm button.
     */
    private static int operateType;
    private JPanel timeValuePanel;

    private static String titles = "添加,查看";

    /**
     * Grey used for inactive cells. Because cell state is compared by colour, this colour and
     * DEFAULT_SELECT_BACKGROUND must stay distinct from each other and from white.
     */
    private static Color DISABLE_BACKGROUND = Utils.RGB(238);

    private static Color DEFAULT_SELECT_BACKGROUND = ColorConfig.COMMON_ORANGE;

    /**
     * Table whose rows come straight from selectPrommotions and whose edits are written back into
     * those DTOs by row index.
     */
    class FoodPromotionTable extends JDataTable<FoodPromotionDto> {

        public FoodPromotionTable() {
            super(2);
            // One editor serves every column: a time picker for the begin and end columns and a
            // text field for the rest.
            setDefaultEditor(Object.class, new TimeEditor(new JTextField()));
        }

        public void updateHeader() {
            String[] headers = radioBtnPriceType0.isSelected() ? COLUMN_NAMES.split(",") : COLUMN_NAMES.split(",");
            for (int i = 5; i < 8; i++) {
                TableColumn column = getTableHeader().getColumnModel().getColumn(i);
                column.setHeaderValue(headers[i]);
            }
            getTableHeader().repaint();
        }

        /**
         * Seven columns: sequence, begin, end, three discount values and the operator.
         */
        private static final String COLUMN_NAMES = "序号,开始时间,结束时间,促销折扣,会员折扣,商城折扣,操作人";

        /**
         * Row counter, reset in getData and incremented in getRowData, which gives the 1-based
         * sequence column.
         */
        int index = 0;

        @Override
        protected List<FoodPromotionDto> getData(Map<String, Object> args) {
            index = 0;
            return selectPrommotions;
        }

        @Override
        protected String[] getRowData(FoodPromotionDto dto) {
            index++;
            dto.setIsAllFood(btnIsAllFood.isON() ? 0 : 1);
            // Columns 3 to 5 show each DTO's price text, which setValueAt fills from the typed
            // value.
            return new String[]{String.valueOf(index),
                    dto.getBeginTime(), dto.getEndTime(),
                    dto.getSalesPriceText(),
                    dto.getVipSalesPriceText(),
                    dto.getScanSalesPriceText(),
                    dto.getEmployeeCode() + "/" + dto.getEmployeeName()};
        }

        /**
         * After each rebuild the last row is selected and scrolled into view, so a newly added
         * segment is visible at once.
         */
        @Override
        public void search() {
            super.search();
            if (getRowCount() > 0) {
                getSelectionModel().setSelectionInterval(getRowCount() - 1, getRowCount() - 1);
                scrollRectToVisible(getCellRect(getRowCount() - 1, 0, true));
            }
        }

        /**
         * Columns 1 to 5 are editable in mode 0. The sequence and operator columns never are, and
         * nothing is editable in mode 1.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            if (operateType == 1) {
                return false;
            }
            if (column > 0 && column < 6) {
                return true;
            }
            return false;
        }

        /**
         * While an edit is open in a text component, commas, minus signs and percent signs are
         * stripped and the text is reselected. For example, "1,200" becomes "1200", which
         * Utils.isNumber then accepts. Callers run this just before stopCellEditing, so the
         * stripped text is what gets committed.
         */
        @Override
        public boolean isEditing() {
            if (super.isEditing()) {
                DefaultCellEditor editor = (DefaultCellEditor) getCellEditor();
                Component c = editor.getComponent();
                if (c instanceof JTextComponent) {
                    JTextComponent text = (JTextComponent) c;
                    text.setText(text.getText().replace(",", ""));
                    text.setText(text.getText().replace("-", ""));
                    text.setText(text.getText().replace("%", ""));
                    text.selectAll();
                }
            }
            return super.isEditing();
        }

        /**
         * Writes the edit into the DTO at the same index, so it assumes view rows are not sorted
         * or filtered. A rejected time returns early, before the model is updated, so the cell
         * keeps its old value.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            BigDecimal value = null;
            // Only the three discount columns are parsed as numbers.
            if (column > 2) {
                value = parseBigDecimal(aValue);
            }
            FoodPromotionDto dto = selectPrommotions.get(row);
            int intVal;
            switch (column) {
                // A begin time may not fall before the previous row's end time (when one is set)
                // or before its begin time. For example, if row 1 is 08:00-12:00, a row-2 begin of
                // 11:00 is rejected.
                case 1:
                    if (aValue != null) {
                        intVal = Common.getTimeIntVal(aValue.toString());
                        if (row > 0) {
                            FoodPromotionDto preDto = selectPrommotions.get(row - 1);
                            if (!Utils.isEmpty(preDto.getEndTime()) && intVal < preDto.getEndTimeIntVal()) {
                                MessageDialog.show("不能小于第" + row + "行的结束时间");
                                aValue = dto.getBeginTime();
                                return;
                            }
                            if (intVal < preDto.getBeginTimeIntVal()) {
                                MessageDialog.show("不能小于第" + row + "行的开始时间");
                                return;
                            }
                        }
                        dto.setBeginTime(aValue.toString());
                    }

                    break;
                // An end time must not precede its own begin time, nor the previous row's end or
                // begin. For example, begin 08:00 with end 07:30 is rejected. A null or empty
                // value leaves the DTO's end time unchanged.
                case 2:
                    if (aValue != null && !Utils.isEmpty(aValue.toString())) {
                        intVal = Common.getTimeIntVal(aValue.toString());
                        // The own-begin check is skipped when the begin time's value is 0.
                        if (dto.getBeginTimeIntVal() > 0) {
                            if (intVal < dto.getBeginTimeIntVal()) {
                                MessageDialog.show("不能小于开始时间");
                                return;
                            }
                        }
                        if (row > 0) {
                            FoodPromotionDto preDto = selectPrommotions.get(row - 1);
                            if (!Utils.isEmpty(preDto.getEndTime()) && intVal < preDto.getEndTimeIntVal()) {
                                MessageDialog.show("不能小于第" + row + "行的结束时间");
                                return;
                            }
                            if (intVal < preDto.getBeginTimeIntVal()) {
                                MessageDialog.show("不能小于第" + row + "行的开始时间");
                                return;
                            }
                        }
                        dto.setEndTime(aValue.toString());
                    }

                    break;

                // The typed value is kept as the price, and rounded up to a whole number for the
                // discount. For example, 7.2 stores price 7.2 and discount 8. The cell then shows
                // the DTO's formatted price text.
                case 3:
                    dto.setSalesPrice(value);
                    dto.setSalesDiscount(value.setScale(0, BigDecimal.ROUND_UP));
                    aValue = dto.getSalesPriceText();
                    break;
                case 4:
                    dto.setVipSalesPrice(value);
                    dto.setVipSalesDiscount(value.setScale(0, BigDecimal.ROUND_UP));
                    aValue = dto.getVipSalesPriceText();
                    break;
                case 5:
                    dto.setScanSalesPrice(value);
                    dto.setScanSalesDiscount(value.setScale(0, BigDecimal.ROUND_UP));
                    aValue = dto.getScanSalesPriceText();
                    break;
            }
            // Pushes the final value into the table model so the cell shows it without a full
            // rebuild.
            getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
        }

        /**
         * Never returns null or a negative value. Empty or non-numeric text gives 0, and a
         * negative number is clamped to 0. A 0 discount is later rejected by
         * vilatePromotionDiscount.
         */
        protected BigDecimal parseBigDecimal(Object oValue) {
            String value = oValue.toString();
            if (Utils.isEmpty(value)) {
                return BigDecimal.ZERO;
            }
            if (Utils.isNumber(value)) {
                BigDecimal num = new BigDecimal(value);
                if (BigDecimal.ZERO.compareTo(num) == 1) {
                    num = BigDecimal.ZERO;
                }
                return num;
            } else {
                return BigDecimal.ZERO;
            }
        }

        @Override
        protected int[] getColumnWidth() {
            return new int[]{
                    80
            };
        }

        @Override
        protected String[] getColumnNames() {
            return COLUMN_NAMES.split(",");
        }
    }

    /**
     * Cell editor that swaps in a time picker for the two time columns and otherwise behaves as a
     * plain text-field editor.
     */
    class TimeEditor extends DefaultCellEditor {

        JTimePicker timePicker;

        public TimeEditor(JTextField textField) {
            super(textField);
            timePicker = new JTimePicker(Common.createTimePickerSettings());
        }

        /**
         * Records which editor the last getTableCellEditorComponent call handed out, so
         * getCellEditorValue reads from the matching component.
         */
        private boolean isTimePicker;

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            isTimePicker = false;
            if (column == 1 || column == 2) {
                isTimePicker = true;
                // The picker is filled only when the cell already holds a time. An empty cell
                // relies on the clear in getCellEditorValue so it does not show the previous
                // cell's time.
                if (value != null && !Utils.isEmpty(value.toString())) {
                    timePicker.setText(value.toString());
                }
                return timePicker;
            } else {
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        }

        @Override
        public Object getCellEditorValue() {
            if (isTimePicker) {
                String text = timePicker.getText();
                // Clearing after each read ensures the single shared picker starts blank for the
                // next empty cell.
                timePicker.clear();
                return text;
            } else {
                return super.getCellEditorValue();
            }
        }
    }

    /**
     * Opens the dialog in editable mode with a blank entity: loop type zero (weekly) and no days
     * selected. Statics are set before the constructor because it reads them.
     */
    public static void loadDialog(BasePromotionPanel panel) {
        operateType = 0;
        entity = new FoodPromotionDto();
        entity.setLoopType(Utils.ZERO);
        entity.setDayValues("");
        new AddFullDiscountPromotionDialog(panel);
    }

    private void setGiveFoodVisible(boolean flag) {
        lblGiveFoodTitle.setVisible(flag);
        txtGiveFood.setVisible(flag);
        btnAddGiveFood.setVisible(flag);
        btnDelGiveFood.setVisible(flag);
    }

    private void setPromotionTypeVisible(boolean flag) {
        lblPriceType.setVisible(flag);
        radioBtnPriceType0.setVisible(flag);
        radioBtnPriceType1.setVisible(flag);
    }

    /**
     * Opens the dialog read-only for one stored promotion, which becomes the only table row. pack
     * then runs search to display it.
     */
    public static void loadDialog(BasePromotionPanel panel, FoodPromotionDto entity) {
        operateType = 1;
        AddFullDiscountPromotionDialog.entity = entity;
        selectPrommotions.add(entity);
        new AddFullDiscountPromotionDialog(panel);
    }
}
