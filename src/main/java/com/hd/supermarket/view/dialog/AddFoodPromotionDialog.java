/*
 * Swing dialog that either creates food promotions for a set of chosen commodities or shows one
 * saved promotion read-only, depending on the static operateType set by one of the two loadDialog
 * methods. Chosen commodities live in the static selectPrommotions list. The promotion table reads
 * that list as its data and writes cell edits into its elements through setValueAt, so table row N
 * and list element N are the same object. A grid of day cells records weekly or monthly repeat
 * days only by background colour. On confirm the dialog checks dates, times, days and each row,
 * stamps the shared settings onto the rows, sends them to the promotion service in one call, and
 * dispose empties the static list for the next opening.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JTimePicker;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.BasePromotionPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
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

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * The promotion type, read as a number from the owning panel, decides the table class, the
 * headers, the editable columns, which optional input rows are visible and which per-row checks
 * run on confirm. Type 3 uses the gift table, type 8 adds the name and N/limit fields, and type 9
 * uses quantity-only columns.
 */
public class AddFoodPromotionDialog extends JBaseDialog {

    /**
     * Static, so it is shared by every instance. The add-mode loader neither clears it nor fills
     * it, so dispose must clear it or rows from the previous dialog would reappear. In view mode
     * it holds just the entity passed in.
     */
    private static List<FoodPromotionDto> selectPrommotions = new ArrayList<>();

    /**
     * Supplies the promotion type used throughout, and is reloaded after a successful save.
     */
    private BasePromotionPanel promotionPanel;

    /**
     * Promotion the dialog opens with. In add mode it is a fresh one with a weekly loop and no
     * days; in view mode it is the saved one. contentPanel reads its loop type and day values to
     * preselect the mode and colour the day cells.
     */
    private static FoodPromotionDto entity;

    /**
     * 0 for add, 1 for the read-only view. It also indexes titles, so only 0 and 1 are valid.
     */
    private static int operateType;

    /**
     * Split by comma and indexed by operateType to form the first part of the window title.
     */
    private static String titles = "添加,查看";
    /**
     * Background of day cells in the inactive repeat mode. Cell colours are the only record of day
     * state: this colour means inactive, white means available but unselected, and
     * DEFAULT_SELECT_BACKGROUND means selected. Confirm, the all-days box and the press listener
     * all test these colours with equals.
     */
    private static Color DISABLE_BACKGROUND = Utils.RGB(238);

    private static Color DEFAULT_SELECT_BACKGROUND = ColorConfig.COMMON_ORANGE;

    /**
     * This set and the one below differ only in columns 5 to 7, which show prices in price mode
     * and discounts in discount mode. updateHeader swaps just those three titles.
     */
    private static String COLUMN_NAMES = "序号,条码,名称,销售价,会员价,促销价,会员促销价,商城促销价,满足数量,每单限量,操作人";
    private static String COLUMN_NAMES2 = "序号,条码,名称,销售价,会员价,促销折扣,会员折扣,商城折扣,满足数量,每单限量,操作人";
    /**
     * Gift-table headers. Meet amount and meet quantity are in columns 5 and 6, give quantity is
     * in 7 and the per-order limit is in 8, matching GiveFoodPromotionTable.setValueAt.
     */
    private static String COLUMN_NAMES3 = "序号,商品条码,商品名称,销售价,会员价,满足金额,满足数量,赠送数量,每单限量,操作人";
    /**
     * Type 4 headers. Column 8 holds the order amount, which setValueAt stores as meetAmount for
     * this type.
     */
    private static String COLUMN_NAMES4 = "序号,条码,名称,销售价,会员价,换购价,会员换购价,商城换购价,订单金额,每单限量,操作人";
    /**
     * The type 8 sets have no meet or limit columns, because that type takes both quantities from
     * the dialog's text fields for every row.
     */
    private static String COLUMN_NAMES81 = "序号,条码,名称,销售价,会员价,促销价,会员促销价,商城促销价,操作人";
    private static String COLUMN_NAMES82 = "序号,条码,名称,销售价,会员价,促销折扣,会员折扣,商城折扣,操作人";
    /**
     * Type 9 has no promotion price columns. Its editable columns 4 and 5 hold the in-range limit
     * and the per-order limit, and it uses the same set in both price modes.
     */
    private static String COLUMN_NAMES9 = "序号,条码,名称,销售价,会员时段内限量,每单限量,操作人";

    /**
     * Field initialisers such as timeValueMouse and timeValueAction run after super returns and
     * before initComponents, so the listeners exist when contentPanel and bindListener attach
     * them. The title is titles[operateType] followed by the promotion type's entry in
     * TEXT_PROMOTION_TITLE; for example, view mode with type 3 joins the second title word with
     * the fourth promotion title.
     */
    private AddFoodPromotionDialog(BasePromotionPanel promotionPanel) {
        super(titles.split(",")[operateType].concat(MessageConstant.TEXT_PROMOTION_TITLE.split(",")[promotionPanel.getPromotionType()]));
        this.promotionPanel = promotionPanel;
        initComponents();
    }

    @Override
    public void pack() {
        // The adjustments below come after the base pack, so they override whatever the pickers
        // held during layout.
        super.pack();

        // After packing, in add mode the time range is set to the full day, 00:00 to 23:59.
        if (operateType != 1) {
            dpBeginTime.setText("00:00");
            dpEndTime.setText("23:59");
        }


        // View mode fills the table from the one-row static list, which contains the saved entity.
        if (operateType == 1 && entity != null) {
            promotionTable.search();
        }
        // When Utils.greaterZero rejects the entity's id, a programmatic click on the all-days box
        // runs its listener, which colours every cell of the active mode as selected. In add mode
        // this starts the promotion on all seven weekdays.
        if (!Utils.greaterZero(entity.getId())) {
            checkBoxAll.doClick();
        }
    }

    /**
     * Plain factory; the caller adds the button to its group and sets its selection.
     */
    private JRadioButton createRadionButton(String text) {
        JRadioButton radioButton = new JRadioButton();

        radioButton.setText(text);


        return radioButton;
    }

    /**
     * Builds every component, hides the optional rows that the promotion type does not use, lays
     * everything out and, in view mode, fills and locks the inputs. It reads the static entity, so
     * a loadDialog method must set that first.
     */
    protected Component contentPanel() {
        btnGroupDateType = new ButtonGroup();
        JPanel contentPanel = new JPanel();

        JLabel jLabel1 = new JLabel();

        dpBeginData = new JDatePicker();

        dpEndData = new JDatePicker();

        btnAdd = new JConfirmButton();
        btnDel = new JConfirmButton();
        jScrollPane1 = new JScrollPane();

        // Type 3 gets the gift table with its own columns and editing rules; every other type uses
        // the general table.
        if (promotionPanel.getPromotionType() == 3) {
            promotionTable = new GiveFoodPromotionTable();
        } else {
            promotionTable = new FoodPromotionTable();
        }

        timeValuePanel = new JPanel();
        checkBoxAll = new JCheckBox();
        lblAll = new JLabel("日期全选");


        JLabel jLabel5 = new JLabel();

        dpEndTime = new JTimePicker(Common.createTimePickerSettings());

        JLabel jLabel3 = new JLabel();
        dpBeginTime = new JTimePicker(Common.createTimePickerSettings());

        JLabel jLabel6 = new JLabel();
        JLabel jLabel7 = new JLabel();

        jLabel1.setText("促销日期:");

        btnAdd.setText("快速选择商品");
        btnAdd.setForeground(Color.WHITE);

        btnDel.setText(MessageConstant.TEXT_DELETE);
        btnDel.setBackground(ColorConfig.COMMON_GRAY);
        btnDel.setForeground(Color.WHITE);

        jScrollPane1.setViewportView(promotionTable);

        jLabel1.setText("促销开始时间:");

        jLabel3.setText("促销结束时间:");

        jLabel5.setText("-");

        jLabel3.setText("促销时间:");

        jLabel6.setText("-");

        jLabel7.setText("-");

        // A 6 by 7 grid holding 38 cells, filled left to right: 7 weekday cells, then 31 month-day
        // cells. Other code reaches the two sets by position with limit(7) and skip(7).
        timeValuePanel.setLayout(new GridLayout(6, 7, 1, 1));
        timeValuePanel.setBackground(Color.WHITE);
        timeValuePanel.setBorder(App.Swing.BUTTON_BORDER);

        JLabel lblPromotionDateType = new JLabel("促销类型:");

        String[] dateType = MessageConstant.TEXT_LOOP_TYPE.split(",");

        radioBtnDateTypeWeek = createRadionButton(dateType[0]);
        btnGroupDateType.add(radioBtnDateTypeWeek);
        // A loopType equal to Utils.ZERO opens in weekly mode, and any other value opens in
        // monthly mode. Confirm saves these modes as 0 and 1.
        radioBtnDateTypeWeek.setSelected(Utils.ZERO.equals(entity.getLoopType()));

        radioBtnDateTypeDay = createRadionButton(dateType[1]);
        // The two mode buttons start complementary, so exactly one mode is active.
        radioBtnDateTypeDay.setSelected(!radioBtnDateTypeWeek.isSelected());
        btnGroupDateType.add(radioBtnDateTypeDay);

        lblPriceType = new JLabel("促销价:");
        btnGroupPriceType = new ButtonGroup();
        String[] priceType = MessageConstant.TEXT_PROMOTION_PRICE_TYPE.split(",");

        radioBtnPriceType0 = createRadionButton(priceType[0]);
        // Price mode is the default. The second button is discount mode, which confirm reads as
        // isDiscount 1.
        radioBtnPriceType0.setSelected(true);
        btnGroupPriceType.add(radioBtnPriceType0);
        radioBtnPriceType1 = createRadionButton(priceType[1]);
        btnGroupPriceType.add(radioBtnPriceType1);


        lblPromotionName = new JLabel("促销名称:");

        lblMeetQuantity = new JLabel("满足数量:");

        txtPromotionName = new JTextField();

        txtMeetQuantity = new JTextField();

        txtMeetQuantity.setToolTipText("N");

        txtLimitedQuantity = new JTextField();
        txtLimitedQuantity.setToolTipText("多");

        // Saved day numbers as strings; for example, '1,3,' becomes [1, 3], because the filter
        // drops blank pieces.
        List<String> dayValues = Stream.of(entity.getDayValues().split(",")).filter(Utils::isNotEmpty).collect(Collectors.toList());

        String[] weekText = MessageConstant.TEXT_WEEK_DAY.split(",");

        // The first 7 cells are the weekdays, the following 31 cells are the days of the month
        for (int i = 0; i < 7; i++) {
            JLabel lbl = new JLabel();
            // Cell names are the stored day values. Weekday cells are named 1 to 7 and labelled
            // from weekText[i + 1], so TEXT_WEEK_DAY needs at least eight entries.
            lbl.setName(String.valueOf(i + 1));
            lbl.setHorizontalAlignment(SwingConstants.CENTER);
            lbl.setText(weekText[i + 1]);

            lbl.setBorder(App.Swing.BOMMON_BORDER);
            lbl.setOpaque(true);
            // A weekday cell is shown selected only when weekly mode is active and its name is
            // among the saved days. Otherwise it is white when weekly mode is active, or the
            // disabled colour when it is not.
            lbl.setBackground(radioBtnDateTypeWeek.isSelected()
                    ? dayValues.contains(lbl.getName())
                    ? DEFAULT_SELECT_BACKGROUND : Color.WHITE : DISABLE_BACKGROUND);

            // Only weekday cells get the press listener here. The mode listener moves it to the
            // month cells when the mode is switched.
            lbl.addMouseListener(timeValueMouse);
            timeValuePanel.add(lbl);
        }

        for (int i = 1; i < 32; i++) {
            JLabel lbl = new JLabel();
            // Month-day names 1 to 31 repeat the weekday names. Confirm can still tell them apart
            // because only the active set can carry the selected colour.
            lbl.setName(String.valueOf(i));
            lbl.setHorizontalAlignment(SwingConstants.CENTER);

            lbl.setText(String.valueOf(i));
            lbl.setOpaque(true);
            // Same colouring rule as for weekdays, but driven by the monthly button.
            lbl.setBackground(radioBtnDateTypeDay.isSelected() ? dayValues.contains(lbl.getName())
                    ? DEFAULT_SELECT_BACKGROUND : Color.WHITE : DISABLE_BACKGROUND);
            timeValuePanel.add(lbl);
        }

        lblGiveFoodTitle = new JLabel("赠品：");
        txtGiveFood = new JPlaceholderText("赠品与商品一致");
        txtGiveFood.setEditable(false);

        btnDelGiveFood = new JConfirmButton();
        btnDelGiveFood.setBackground(ColorConfig.COMMON_GRAY);
        btnDelGiveFood.setForeground(Color.WHITE);
        btnDelGiveFood.setText("删除赠品");

        btnAddGiveFood = new JConfirmButton();
        btnAddGiveFood.setText("选择赠品");

        // The price/discount radios are hidden for types 3, 4, 5 and 9. The gift row is shown only
        // for type 3, and the name and quantity fields only for type 8.
        if (promotionPanel.getPromotionType() > 2 && promotionPanel.getPromotionType() < 6) {
            setPromotionTypeVisible(false);
        }
        if (promotionPanel.getPromotionType() != 3) {
            setGiveFoodVisible(false);
        }
        if (promotionPanel.getPromotionType() != 8) {
            setNSelectVisible(false);
        }
        if (promotionPanel.getPromotionType() == 9) {
            setPromotionTypeVisible(false);
        }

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
                                                                .addComponent(btnDel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                        .addComponent(lblPriceType, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(lblGiveFoodTitle, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(lblPromotionDateType, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(lblPromotionName, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(lblMeetQuantity, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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
                                                                                .addComponent(txtPromotionName, 200, 200, 200))
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(txtMeetQuantity, 200, 200, 200)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(jLabel5)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(txtLimitedQuantity, 200, 200, 200))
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
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(dpBeginTime)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(jLabel6)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(dpEndTime)))))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createSequentialGroup()
                                                        .addComponent(timeValuePanel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(checkBoxAll)
                                                .addComponent(lblAll)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblPromotionName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(txtPromotionName, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(dpBeginData, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                                .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(dpEndData, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(dpBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                                .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(dpEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblPromotionDateType, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(radioBtnDateTypeWeek, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(radioBtnDateTypeDay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblPriceType, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(radioBtnPriceType0, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(radioBtnPriceType1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblGiveFoodTitle, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtGiveFood, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnDelGiveFood, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnAddGiveFood, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblMeetQuantity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtMeetQuantity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtLimitedQuantity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(btnDel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(contentPanelLayout.createParallelGroup()
                                                .addComponent(timeValuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(checkBoxAll)
                                                .addComponent(lblAll)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 366, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap()));
        // View mode shows the saved dates and times, hides confirm and disables the mode and date
        // pickers.
        if (operateType == 1) {
            dpBeginData.setDates(entity.getBeginDate());
            dpEndData.setDates(entity.getEndDate());

            dpBeginTime.setText(entity.getBeginTime());
            dpEndTime.setText(entity.getEndTime());

            btnConfirm.setVisible(false);

            btnAdd.setEnabled(false);

            Stream.of(new JComponent[]{radioBtnDateTypeDay, radioBtnDateTypeWeek, dpBeginTime, dpEndTime, dpBeginData, dpEndData})
                    .forEach(c -> c.setEnabled(false));
            // Removing the press listener from every cell freezes the day selection. bindListener
            // also adds nothing in this mode, so no button can change the data.
            Stream.of(timeValuePanel.getComponents()).forEach(c -> c.removeMouseListener(timeValueMouse));
        }

        return contentPanel;
    }

    /**
     * Adds the editing listeners only in add mode; view mode keeps only what the base class binds.
     */
    public void bindListener() {
        super.bindListener();

        if (operateType == 1) {
            return;
        }
        radioBtnDateTypeDay.addActionListener(timeValueAction);
        radioBtnDateTypeWeek.addActionListener(timeValueAction);
        radioBtnPriceType0.addActionListener(priveTypeAction);
        radioBtnPriceType1.addActionListener(priveTypeAction);

        // Appends one row per chosen commodity, converted by the promotion service, then reloads
        // the table, which selects and scrolls to the last row. Nothing checks for duplicates, so
        // choosing a commodity already present adds a second row. A null result from the selector
        // leaves the list unchanged.
        btnAdd.addActionListener(e -> {
            Collection<Commodity> selectEntitys = SelectCommodityDialog.loadDialog();

            if (selectEntitys != null) {
                for (Commodity commodity : selectEntitys) {
                    selectPrommotions.add(GetSqlite.getInstance().getFoodPromotionService().parseFoodPromotionDto(commodity));
                }

                promotionTable.search();
            }
        });

        // Deletes the selected row from both the model and the static list at the same index. This
        // relies on table rows staying in list order, as setValueAt does. Example: with 3 rows,
        // deleting row 2 leaves 2 rows and moves the selection to row 1, after which search
        // rebuilds the rows and selects the last one.
        btnDel.addActionListener(e -> {
            int selectedRow = promotionTable.getSelectedRow();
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
        // With giveFood cleared, confirm writes no gift fields onto type 3 rows, which the
        // placeholder text reflects.
        btnDelGiveFood.addActionListener(e -> {
            txtGiveFood.setText("");
            txtGiveFood.setToolTipText("");
            giveFood = null;
        });
        btnAddGiveFood.addActionListener(e -> {
            // Only the first commodity returned is kept, because of the break after the first
            // pass.
            Collection<Commodity> selectEntitys = SelectCommodityDialog.loadDialog(true, -1);
            if (selectEntitys != null) {
                for (Commodity commodity : selectEntitys) {
                    giveFood = commodity;
                    txtGiveFood.setText(giveFood.getBarCode() + "/" + giveFood.getName());
                    txtGiveFood.setToolTipText(txtGiveFood.getText());
                    break;
                }
            }

        });
        // Colours only the active mode's cells: the first 7 for weekly, the 31 after them for
        // monthly. Checking selects them all; unchecking sets them all to white, which clears
        // every day.
        checkBoxAll.addActionListener(e -> {
            Color bg = checkBoxAll.isSelected() ? DEFAULT_SELECT_BACKGROUND : Color.WHITE;
            if (radioBtnDateTypeWeek.isSelected()) {
                Stream.of(timeValuePanel.getComponents()).limit(7).forEach(c -> c.setBackground(bg));

            } else {
                Stream.of(timeValuePanel.getComponents()).skip(7).forEach(c -> c.setBackground(bg));
            }
        });

        lblAll.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // doClick toggles the box and fires its action listener, so clicking the text
                // behaves like clicking the box.
                checkBoxAll.doClick();
            }
        });

        btnConfirm.addActionListener(e -> {
            // Ending an open cell edit first passes the typed value through setValueAt into the
            // row object, so the checks below see it. The overridden isEditing also strips
            // formatting characters from the editor text before this happens.
            if (promotionTable.isEditing()) {
                promotionTable.getCellEditor().stopCellEditing();
            }

            // Codes: -1 means no begin date and -2 means no end date; otherwise the code is
            // whatever Common.dateValidate returns for the begin date and the end of the end day.
            int validateCode = 0;
            Date beginDate = dpBeginData.getDates();
            Date endDate = dpEndData.getDates();
            if (beginDate == null) {
                validateCode = -1;
            }
            if (validateCode == 0 && endDate == null) {
                validateCode = -2;
            }
            Calendar endDateHandel = Calendar.getInstance();
            if (validateCode == 0) {
                endDateHandel.setTime(endDate);
                // Moving the end date to 23:59:59 includes the whole final day; for example, an
                // end on the 10th is checked and stored as the 10th at 23:59:59. Milliseconds keep
                // whatever the picked date carried.
                endDateHandel.set(Calendar.HOUR_OF_DAY, 23);
                endDateHandel.set(Calendar.MINUTE, 59);
                endDateHandel.set(Calendar.SECOND, 59);
                validateCode = Common.dateValidate(beginDate, endDateHandel.getTime());
            }

            if (validateCode < 0) {
                String[] messageText = new String[]{"", "开始日期不能为空", "结束日期不能为空", "开始日期必须大于结束日期"};

                // A negative code selects its message by absolute value; for example, -2 gives
                // index 2, the missing end date text. Index 0 is never used.
                MessageDialog.show(messageText[Math.abs(validateCode)]);
                return;
            }

            // Times use the same scheme: codes -1 to -5 map to the five messages after the unused
            // first entry.
            validateCode = Common.timeValidate(dpBeginTime.getText(), dpEndTime.getText());

            if (validateCode < 0) {
                String[] messageText = new String[]{"", "开始时间不能为空", "结束时间不能为空", "开始时间格式不正确", "结束时间格式不正确", "开始时间必须大于结束时间"};

                MessageDialog.show(messageText[Math.abs(validateCode)]);
                return;
            }

            // Day state is read back from the colours: the names of every selected cell joined by
            // commas. For example, the first and third weekday cells selected in weekly mode give
            // '1,3'.
            String dayValues = Stream.of(timeValuePanel.getComponents())
                    .filter(c -> c.getBackground().equals(DEFAULT_SELECT_BACKGROUND))
                    .map(Component::getName)
                    .collect(Collectors.joining(","));

            if (Utils.isEmpty(dayValues)) {
                MessageDialog.show("至少选择一个促销日期!");
                return;
            }

            if (Utils.isEmpty(selectPrommotions)) {
                MessageDialog.show("至少选择一个促销商品!");
                return;
            }

            // Weekly mode is saved as 0 and monthly as 1. The dialog reads them back the same way when it opens.
            int loopType = radioBtnDateTypeWeek.isSelected() ? 0 : 1;

            Date createTime = new Date();
            int promotionType = promotionPanel.getPromotionType();
            // Taken from the price-mode radio; for types whose radios are hidden, it stays at the
            // default price mode, 0.
            int isDiscount = radioBtnPriceType1.isSelected() ? 1 : 0;

            // Rows are stamped, checked and saved from this list, not from selectPrommotions.
            List<FoodPromotionDto> salesPromotion = Utils.deepCopy(selectPrommotions, FoodPromotionDto.class);

            String beginTime = dpBeginTime.getText();
            String endTime = dpEndTime.getText();

            String promotionNameText = txtPromotionName.getText();

            // Used only for type 8, where the two text fields apply to every row.
            BigDecimal meetQuantity = Utils.parseBigDecimal(txtMeetQuantity.getText());
            BigDecimal limitedQuantity = Utils.parseBigDecimal(txtLimitedQuantity.getText());
            if (promotionType == 8) {
                if (Utils.isEmpty(promotionNameText)) {
                    MessageDialog.show("请输入促销名称");
                    return;
                }
                // Compared only when both are positive. N 5 with a limit of 3 is rejected, N 3
                // with a limit of 5 passes, and a limit of 0 skips the comparison.
                if (meetQuantity.compareTo(BigDecimal.ZERO) == 1 && (limitedQuantity)
                        .compareTo(BigDecimal.ZERO) == 1 &&
                        (meetQuantity).compareTo(limitedQuantity) == 1) {
                    MessageDialog.show("请输入满足数量，N大于多");
                    return;
                }
            }

            // Rows are checked and stamped in list order. The first failure shows a message with
            // the 1-based row number, matching the table's index column, and stops the whole save.
            for (int i = 0; i < salesPromotion.size(); i++) {
                FoodPromotionDto promotion = salesPromotion.get(i);

                // Types 1 and 2 need a positive meet quantity on every row.
                if (promotionType > 0 && promotionType < 3 && !Utils.greaterZero(promotion.getMeetQuantity())) {
                    MessageDialog.show(String.format("第【%d】行，满足数量必须大于0", i + 1));
                    return;
                }


                if (promotionType == 3) {
                    // A gift row needs either a meet amount or a meet quantity, and the gift table
                    // keeps at most one of them non-zero. It also needs a positive give quantity.
                    if (!Utils.greaterZero(promotion.getMeetAmount()) && !Utils.greaterZero(promotion.getMeetQuantity())) {
                        MessageDialog.show(String.format("第【%d】行，满足金额或满足数量不能为0", i + 1));
                        return;
                    }

                    if (!Utils.greaterZero(promotion.getGiveQuantity())) {
                        MessageDialog.show(String.format("第【%d】行，赠送数量不能为0", i + 1));
                        return;
                    }

                    // When a gift commodity was chosen, its id, bar code, first-level category and
                    // name go onto every row, and the category name is looked up by that id. The
                    // name is left unset if the lookup finds nothing.
                    if (giveFood != null) {
                        promotion.setGiveFoodId(giveFood.getId());
                        promotion.setGiveBarCode(giveFood.getBarCode());
                        promotion.setGiveCategoryId(giveFood.getCommodityClassifyId1());
                        promotion.setGiveFoodName(giveFood.getName());

                        CommodityClassify commodityClassify = GetSqlite.getInstance().getCommodityClassifyService()
                                .selectByPrimaryKey(promotion.getGiveCategoryId());
                        if (commodityClassify != null) {
                            promotion.setGiveCategoryName(commodityClassify.getName());
                        }

                    }
                }

                // Type 4 needs a positive order amount, entered in column 8 of its table.
                if (promotionType == 4 && !Utils.greaterZero(promotion.getMeetAmount())) {
                    MessageDialog.show(String.format("第【%d】行，订单金额必须大于0", i + 1));
                    return;
                }

                // Type 8 overwrites each row's quantities with the dialog fields and marks the row
                // limited only when the limit is positive. For every other type, a missing meet
                // quantity defaults to zero.
                if (promotionType == 8) {
                    promotion.setMeetQuantity(meetQuantity);
                    promotion.setLimitedQuantity(limitedQuantity);
                    promotion.setIsLimited(Utils.greaterZero(limitedQuantity) ? 1 : 0);
                } else if (promotion.getMeetQuantity() == null) {
                    promotion.setMeetQuantity(BigDecimal.ZERO);
                }

                promotion.setIsDiscount(isDiscount);
                promotion.setPromotionType(promotionType);
                promotion.setPromotionName(promotionNameText);
                // The retail price copies the row's price before the price check runs, which type
                // 9 relies on.
                promotion.setRetailPrice(promotion.getPrice());
                promotion.setBeginDate(beginDate);
                promotion.setEndDate(endDateHandel.getTime());
                promotion.setBeginTime(beginTime);
                promotion.setEndTime(endTime);
                // Times become integers by dropping non-digits; for example, '08:30' gives 830 and
                // '23:59' gives 2359, so they compare as numbers.
                promotion.setBeginTimeIntVal(Integer.parseInt(promotion.getBeginTime().replaceAll("\\D", "")));
                promotion.setEndTimeIntVal(Integer.parseInt(promotion.getEndTime().replaceAll("\\D", "")));

                promotion.setLoopType(loopType);
                promotion.setDayValues(dayValues);

                promotion.setCreateTime(createTime);
                // isDiscount was just set from the price-mode radio, so that radio alone picks
                // which check runs.
                if (promotion.getIsDiscount() > 0) {
                    if (!vilatePromotionDiscount(promotion, i)) {
                        return;
                    }
                } else {
                    if (!vilatePromotionPrice(promotion, i)) {
                        return;
                    }
                }
            }

            // Every row is sent in one call. On success the dialog closes, which also clears the
            // static list, and the owning panel reloads.
            ServiceResult<Integer> result = GetSqlite.getInstance().getFoodPromotionService().addRemote(salesPromotion);
            if (result.isFailure()) {
                MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
            } else {
                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                dispose();

                if (promotionPanel != null) {
                    promotionPanel.load();
                }
            }
        });
    }

    /**
     * In discount mode the promotion prices are zeroed to 0.00 and the sales discount must be
     * positive. Empty member and online discounts inherit the sales discount, and neither may
     * exceed it. For example, sales 90 with the member discount blank gives a member discount of
     * 90, while a member discount of 95 is rejected. Returns false after showing the first error.
     */
    private boolean vilatePromotionDiscount(FoodPromotionDto promotion, int index) {
        promotion.setSalesPrice(BigDecimal.ZERO.setScale(2));
        promotion.setVipSalesPrice(BigDecimal.ZERO.setScale(2));
        promotion.setScanSalesPrice(BigDecimal.ZERO.setScale(2));

        if (!Utils.greaterZero(promotion.getSalesDiscount())) {
            MessageDialog.show(String.format("第【%d】行，促销折扣不能为空!", index + 1));
            return false;
        }


        promotion.setVipSalesDiscount(Utils.greaterZero(promotion.getVipSalesDiscount()) ? promotion.getVipSalesDiscount() : promotion.getSalesDiscount());
        promotion.setScanSalesDiscount(Utils.greaterZero(promotion.getScanSalesDiscount()) ? promotion.getScanSalesDiscount() : promotion.getSalesDiscount());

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

    /**
     * In price mode, type 3 skips every check and keeps its discounts. For other types the
     * discounts are zeroed, the sales price must be positive and no higher than the row's price,
     * and the member and online prices are filled in or rounded and then compared. Returns false
     * after the first message.
     */
    private boolean vilatePromotionPrice(FoodPromotionDto promotion, int index) {
        if (promotionPanel.getPromotionType() == 3) {
            return true;
        }
        // For type 9 the promotion prices are copied from the retail price, set on confirm
        // from the row's price. The "not above sale price" check therefore passes for this type.
        if (promotionPanel.getPromotionType() == 9) {
            promotion.setSalesPrice(promotion.getRetailPrice());
            promotion.setVipPrice(promotion.getRetailPrice());
            promotion.setVipSalesPrice(promotion.getRetailPrice());
        }
        promotion.setSalesDiscount(BigDecimal.ZERO);
        promotion.setVipSalesDiscount(BigDecimal.ZERO);
        promotion.setScanSalesDiscount(BigDecimal.ZERO);

        // Type 4 messages use the same price word as its table headers; all other types use the
        // promotion price word.
        String txt = promotionPanel.getPromotionType() == 4 ? "换购价" : "促销价";
        if (!Utils.greaterZero(promotion.getSalesPrice())) {
            MessageDialog.show(String.format("第【%d】行，" + txt + "不能为0!", index + 1));
            return false;
        } else if (promotion.getSalesPrice().compareTo(promotion.getPrice()) == 1) {
            MessageDialog.show(String.format("第【%d】行，" + txt + "不能大于销售价!", index + 1));
            return false;
        }
        // A positive member price is rounded half up to 2 places; for example, 8.555 becomes 8.56.
        // A blank or zero one takes Utils.min of the row's member price and the sales price.
        BigDecimal vipSalesPrice = Utils.greaterZero(promotion.getVipSalesPrice()) ?
                promotion.getVipSalesPrice().setScale(2, BigDecimal.ROUND_HALF_UP) :
                Utils.min(promotion.getVipPrice(), promotion.getSalesPrice());
        promotion.setVipSalesPrice(vipSalesPrice);
        // A blank or zero online price falls back to the sales price, rounded the same way when
        // given.
        BigDecimal scanSalesPriceVal =
                Utils.greaterZero(promotion.getScanSalesPrice()) ? promotion.getScanSalesPrice().setScale(2, BigDecimal.ROUND_HALF_UP) :
                        promotion.getSalesPrice();
        promotion.setScanSalesPrice(scanSalesPriceVal);

        // The checks run in this order: member price within the member price cap, member price
        // positive, member price not above the sales price, online price within the scan price
        // cap, online price positive. The first failing check is reported.
        if (promotion.getVipSalesPrice().compareTo(promotion.getVipPrice()) == 1) {
            MessageDialog.show(String.format("第【%d】行，会员" + txt + "不能大于会员价!", index + 1));
            return false;
        } else if (!Utils.greaterZero(promotion.getVipSalesPrice())) {
            MessageDialog.show(String.format("第【%d】行，会员" + txt + "不能为0!", index + 1));
            return false;
        } else if (promotion.getVipSalesPrice().compareTo(promotion.getSalesPrice()) == 1) {
            MessageDialog.show(String.format("第【%d】行，会员" + txt + "不能大于" + txt + "!", index + 1));
            return false;
        } else if (promotion.getScanSalesPrice().compareTo(promotion.getScanPrice()) == 1) {
            MessageDialog.show(String.format("第【%d】行，商城" + txt + "不能大于, 商城价!", index + 1));
            return false;
        } else if (!Utils.greaterZero(promotion.getScanSalesPrice())) {
            MessageDialog.show(String.format("第【%d】行，商城" + txt + "不能为0!", index + 1));
            return false;
        }


        return true;
    }

    /**
     * Clears the static row list, so the next dialog in either mode starts without these rows.
     */
    public void dispose() {
        super.dispose();
        selectPrommotions.clear();
    }

    /**
     * The mode radios share this listener, which is added only in add mode.
     */
    ActionListener timeValueAction = new TimeValueActionListener();
    /**
     * Switching between price and discount mode retitles columns 5 to 7 and rebuilds the rows. The
     * row builder sets each row's isDiscount from the radio before it builds the texts.
     */
    ActionListener priveTypeAction = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            promotionTable.updateHeader();
            promotionTable.search();
        }
    };


    /**
     * Handles both mode radios. The chosen mode's first cell, index 7 for monthly or 0 for weekly,
     * shows whether this is a real switch. If that cell is disabled, every cell is reset to the
     * disabled colour with no listener, then the chosen set turns white and gets the listener,
     * which drops any earlier day picks. Removing the listener from every cell first keeps a cell
     * from having it twice, which would toggle the cell twice per press.
     */
    class TimeValueActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (timeValuePanel.getComponent(e.getSource() == radioBtnDateTypeDay ? 7 : 0).getBackground().equals(DISABLE_BACKGROUND)) {
                Stream.of(timeValuePanel.getComponents()).forEach(c -> {
                    c.removeMouseListener(timeValueMouse);
                    c.setBackground(DISABLE_BACKGROUND);
                });

                AbstractButton curBtn = (AbstractButton) e.getSource();
                if (curBtn == radioBtnDateTypeDay) {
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
            // The all-days box is cleared every time, including when the current mode is clicked
            // again.
            checkBoxAll.setSelected(false);
        }
    }

    /**
     * Added and removed by identity, so it must stay this single instance for removeMouseListener
     * to find it on each cell.
     */
    MouseListener timeValueMouse = new TimeValueMouseListener();


    private JButton btnAdd;
    private JButton btnDel;
    private ButtonGroup btnGroupDateType;
    private ButtonGroup btnGroupPriceType;
    private FoodPromotionTable promotionTable;
    private JDatePicker dpBeginData;
    private JTimePicker dpBeginTime;
    private JDatePicker dpEndData;
    private JTimePicker dpEndTime;
    private JScrollPane jScrollPane1;
    private JRadioButton radioBtnDateTypeDay;
    private JRadioButton radioBtnDateTypeWeek;
    private JLabel lblGiveFoodTitle;
    private JLabel lblPromotionName;
    private JLabel lblMeetQuantity;
    private JTextField txtPromotionName;
    private JTextField txtMeetQuantity;
    private JTextField txtLimitedQuantity;
    private JPlaceholderText txtGiveFood;
    private JButton btnAddGiveFood;
    private JButton btnDelGiveFood;
    private Commodity giveFood;
    private JLabel lblPriceType;

    private JRadioButton radioBtnPriceType0;
    private JRadioButton radioBtnPriceType1;

    private JCheckBox checkBoxAll;
    private JPanel timeValuePanel;
    private JLabel lblAll;

    /**
     * Toggles a cell between white and selected on each press. Only cells of the active set carry
     * this listener, so disabled cells never toggle.
     */
    class TimeValueMouseListener extends PressedMouseListener {
        @Override
        public void mousePressed(MouseEvent e) {
            e.getComponent().setBackground(e.getComponent()
                    .getBackground().equals(Color.WHITE) ? DEFAULT_SELECT_BACKGROUND : Color.WHITE);

            if (radioBtnDateTypeWeek.isSelected()) {
                // The box is checked only when every cell of the active set is selected. For
                // example, selecting the 7th weekday makes 7 of 7 and checks it, while 30 of 31
                // month days leaves it clear.
                long count = Stream.of(timeValuePanel.getComponents()).limit(7)
                        .filter(component -> component.getBackground().equals(DEFAULT_SELECT_BACKGROUND))
                        .count();
                checkBoxAll.setSelected(count == 7);
            } else {
                long count = Stream.of(timeValuePanel.getComponents()).skip(7)
                        .filter(component -> component.getBackground().equals(DEFAULT_SELECT_BACKGROUND))
                        .count();
                checkBoxAll.setSelected(count == 31);
            }
        }
    }


    /**
     * Table over the static list: getData returns that list, getRowData builds each row's text,
     * and setValueAt writes edits into the row objects.
     */
    class FoodPromotionTable extends JDataTable<FoodPromotionDto> {

        /**
         * Running row number, reset in getData and increased for each row built, so the first
         * column reads 1, 2, 3 in list order.
         */
        int index = 0;

        FoodPromotionTable() {
            // The gift subclass inherits this constructor along with everything it does not
            // override.
            super(2);
        }

        /**
         * Only columns 5 to 7 differ between the price and discount header sets, so only those are
         * retitled before the header is repainted.
         */
        public void updateHeader() {
            String column1 = COLUMN_NAMES;
            String column2 = COLUMN_NAMES2;
            if (promotionPanel.getPromotionType() == 8) {
                column1 = COLUMN_NAMES81;
                column2 = COLUMN_NAMES82;
            } else if (promotionPanel.getPromotionType() == 9) {
                column1 = COLUMN_NAMES9;
                column2 = COLUMN_NAMES9;
            }
            String[] headers = radioBtnPriceType0.isSelected() ? column1.split(",") : column2.split(",");

            for (int i = 5; i < 8; i++) {
                TableColumn column = getTableHeader().getColumnModel().getColumn(i);
                column.setHeaderValue(headers[i]);
            }
            getTableHeader().repaint();
        }

        @Override
        protected List<FoodPromotionDto> getData(Map<String, Object> params) {
            index = 0;
            return selectPrommotions;
        }

        /**
         * Type 9 rows have 7 cells to match its headers; other types have 11. isDiscount is set
         * before the price texts are built, so the row reflects the current mode.
         */
        @Override
        protected String[] getRowData(FoodPromotionDto dto) {
            index++;
            if (promotionPanel.getPromotionType() == 9) {
                return new String[]{
                        String.valueOf(index),
                        dto.getBarCode(),
                        dto.getFoodName(),
                        Utils.formatMoney(dto.getPrice()),
                        dto.getMeetQuantityText(),
                        dto.getLimitedText(),
                        dto.getEmployeeCode() + "/" + dto.getEmployeeName()
                };
            }
            dto.setIsDiscount(radioBtnPriceType1.isSelected() ? 1 : 0);
            return new String[]{
                    String.valueOf(index),
                    dto.getBarCode(),
                    dto.getFoodName(),
                    Utils.formatMoney(dto.getPrice()),
                    Utils.formatMoney(dto.getVipPrice()),
                    dto.getSalesPriceText(),
                    dto.getVipSalesPriceText(),
                    dto.getScanSalesPriceText(),
                    dto.getMeetQuantityText(),
                    dto.getLimitedText(),
                    dto.getEmployeeCode() + "/" + dto.getEmployeeName()
            };
        }

        /**
         * Nothing is editable in view mode. Type 8 edits columns 5 to 7 (the three promotion
         * values), type 9 edits columns 4 and 5 (its two limits), and other types edit columns 5
         * to 9 (values, meet value and limit). The index, commodity and operator columns are never
         * editable.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            if (operateType == 1) {
                return false;
            }
            if (promotionPanel.getPromotionType() == 8) {
                if (column > 4 && column < 8) {
                    return true;
                }
            } else if (promotionPanel.getPromotionType() == 9) {
                if (column > 3 && column < 6) {
                    return true;
                }
            } else {
                if (column > 4 && column < 10) {
                    return true;
                }
            }

            return false;
        }

        /**
         * When a text editor is open, this strips ',' '-' and '%' from its text and selects all of
         * it, so formatted cells such as '1,234.50', '-' or '90%' become plain values: '1234.50',
         * empty, '90'. Confirm calls this before ending the edit, so the stripped text is what
         * gets parsed.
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
         * After reloading, the last row is selected and scrolled into view so newly added
         * commodities are visible. An empty table is left with no selection.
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
         * Writes the parsed value into the row object at the same index of the static list, then
         * puts that object's formatted text into the model in place of the raw input.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            BigDecimal value = parseBigDecimal(aValue);
            FoodPromotionDto dto = selectPrommotions.get(row);

            if (promotionPanel.getPromotionType() == 9) {
                switch (column) {
                    case 4:
                        dto.setMeetQuantity(value);
                        // Type 9 marks the row limited whenever the in-range limit is edited, even
                        // when the value is 0.
                        dto.setIsLimited(1);
                        aValue = dto.getMeetQuantityText();
                        break;
                    case 5:
                        dto.setLimitedQuantity(value);

                        aValue = dto.getLimitedText();
                        break;
                }
            } else {
                switch (column) {
                    case 5:

                        dto.setSalesPrice(value);
                        // Columns 5 to 7 hold either a price or a discount depending on the mode,
                        // so both fields are set. The discount is rounded up to a whole number;
                        // for example, 85.2 becomes 86 and 85 stays 85.
                        dto.setSalesDiscount(value.setScale(0, 0));
                        aValue = dto.getSalesPriceText();
                        break;
                    case 6:
                        dto.setVipSalesPrice(value);
                        dto.setVipSalesDiscount(value.setScale(0, 0));
                        aValue = dto.getVipSalesPriceText();
                        break;
                    case 7:
                        dto.setScanSalesPrice(value);
                        dto.setScanSalesDiscount(value.setScale(0, 0));
                        aValue = dto.getScanSalesPriceText();
                        break;
                    case 8:
                        // Column 8 is the order amount for type 4, is ignored for type 8, and is
                        // the meet quantity for every other type.
                        if (promotionPanel.getPromotionType() == 4) {
                            dto.setMeetAmount(value);
                            aValue = dto.getMeetAmountText();
                        } else if (promotionPanel.getPromotionType() == 8) {
                            // the meet quantity of this type comes from the dialog field
                        } else {
                            dto.setMeetQuantity(value);
                            aValue = dto.getMeetQuantityText();
                        }

                        break;
                    case 9:
                        if (promotionPanel.getPromotionType() == 8) {
                            // the limited quantity of this type comes from the dialog field
                        } else {
                            dto.setLimitedQuantity(value);
                            // A positive limit marks the row limited and 0 clears the mark.
                            dto.setIsLimited(Utils.greaterZero(value) ? 1 : 0);
                            aValue = dto.getLimitedText();
                        }
                        break;
                }
            }

            // Row and column are converted to model indexes for the model, while the list was
            // indexed with the view row.
            getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));

        }

        /**
         * Blank and non-numeric text become zero, and negative numbers are clamped to zero, so
         * stored edits are never negative. For example, 'abc' gives 0, and a negative value that
         * Utils.isNumber accepts also gives 0.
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
            }
            return BigDecimal.ZERO;
        }

        @Override
        protected int[] getColumnPosition() {
            // Alignments for the first three columns: the index is centred, and the bar code and
            // name are left-aligned.
            return new int[]{SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT};
        }

        @Override
        protected int[] getColumnWidth() {
            if (promotionPanel.getPromotionType() == 9) {
                return new int[]{50, 115, 150, 80};
            }
            return new int[]{50, 115, 150, 65, 65, 65, -1, 80};
        }

        @Override
        protected String[] getColumnNames() {
            // The header set follows the promotion type; types without their own set use the
            // default price headers.
            if (promotionPanel.getPromotionType() == 4) {
                return COLUMN_NAMES4.split(",");
            } else if (promotionPanel.getPromotionType() == 8) {
                return COLUMN_NAMES81.split(",");
            } else if (promotionPanel.getPromotionType() == 9) {
                return COLUMN_NAMES9.split(",");
            }
            return COLUMN_NAMES.split(",");
        }
    }

    /**
     * Gift-type table with 10 columns. Meet amount and meet quantity are alternatives, and the
     * give quantity defaults to 1.
     */
    class GiveFoodPromotionTable extends FoodPromotionTable {
        @Override
        public boolean isCellEditable(int row, int column) {
            if (operateType == 1) {
                return false;
            }
            // Columns 5 to 8 are editable: meet amount, meet quantity, give quantity and per-order
            // limit.
            if (column > 4 && column < 9) {
                return true;
            }

            return false;
        }

        @Override
        protected String[] getRowData(FoodPromotionDto dto) {
            // Keeps the shared running index so the number column still counts 1, 2, 3.
            index++;
            dto.setIsDiscount(radioBtnPriceType1.isSelected() ? 1 : 0);
            // Building the row sets a missing or non-positive give quantity to 1 on the row
            // object, so a newly added row passes the confirm check without an edit.
            if (!Utils.greaterZero(dto.getGiveQuantity())) {
                dto.setGiveQuantity(BigDecimal.ONE);
            }
            return new String[]{
                    String.valueOf(index),
                    dto.getBarCode(),
                    dto.getFoodName(),
                    Utils.formatMoney(dto.getPrice()),
                    Utils.formatMoney(dto.getVipPrice()),
                    dto.getMeetAmountText(),
                    dto.getMeetQuantityText(),
                    dto.getGiveQuantityText(),
                    dto.getLimitedText(),
                    dto.getEmployeeCode() + "/" + dto.getEmployeeName()
            };
        }

        @Override
        protected String[] getColumnNames() {
            return COLUMN_NAMES3.split(",");
        }

        @Override
        protected int[] getColumnWidth() {
            return new int[]{50, 130, 200, -1, -1, -1, -1, -1, -1, 120};
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            BigDecimal value = parseBigDecimal(aValue);
            FoodPromotionDto dto = selectPrommotions.get(row);
            switch (column) {
                case 5:
                    dto.setMeetAmount(value);
                    // Entering a meet amount zeros the meet quantity and shows '-' in its cell,
                    // and column 6 does the reverse, so at most one condition is non-zero. For
                    // example, an amount of 100 leaves the quantity at 0, shown as '-'.
                    dto.setMeetQuantity(BigDecimal.ZERO);
                    aValue = dto.getMeetAmountText();
                    getModel().setValueAt("-", convertRowIndexToModel(row), convertColumnIndexToModel(6));
                    break;
                case 6:
                    dto.setMeetQuantity(value);
                    dto.setMeetAmount(BigDecimal.ZERO);
                    getModel().setValueAt("-", convertRowIndexToModel(row), convertColumnIndexToModel(5));
                    aValue = dto.getMeetQuantityText();
                    break;
                case 7:
                    dto.setGiveQuantity(value);
                    aValue = dto.getGiveQuantityText();
                    break;
                case 8:
                    dto.setLimitedQuantity(value);
                    // A positive limit marks the row limited and 0 clears the mark.
                    dto.setIsLimited(Utils.greaterZero(value) ? 1 : 0);
                    aValue = dto.getLimitedText();
                    break;
            }

            getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));

        }
    }

    /**
     * Add mode: a fresh entity with a weekly loop and no days, then the dialog is built. The
     * static row list is used as it stands, relying on dispose having emptied it.
     */
    public static void loadDialog(BasePromotionPanel promotionPanel) {
        operateType = 0;
        entity = new FoodPromotionDto();
        entity.setLoopType(Utils.ZERO);
        entity.setDayValues("");
        new AddFoodPromotionDialog(promotionPanel);
    }

    /**
     * Type 8 only: the promotion name field and the N and limit quantity fields.
     */
    private void setNSelectVisible(boolean flag) {
        lblPromotionName.setVisible(flag);
        txtPromotionName.setVisible(flag);
        lblMeetQuantity.setVisible(flag);
        txtMeetQuantity.setVisible(flag);
        txtLimitedQuantity.setVisible(flag);
    }

    /**
     * Type 3 only: the gift display, with its choose and delete buttons.
     */
    private void setGiveFoodVisible(boolean flag) {
        lblGiveFoodTitle.setVisible(flag);
        txtGiveFood.setVisible(flag);
        btnAddGiveFood.setVisible(flag);
        btnDelGiveFood.setVisible(flag);
    }

    /**
     * The price/discount radios and their label.
     */
    private void setPromotionTypeVisible(boolean flag) {
        lblPriceType.setVisible(flag);
        radioBtnPriceType0.setVisible(flag);
        radioBtnPriceType1.setVisible(flag);
    }

    /**
     * View mode: the saved promotion becomes both the entity and the only table row.
     */
    public static void loadDialog(BasePromotionPanel promotionPanel, FoodPromotionDto entity) {
        operateType = 1;
        AddFoodPromotionDialog.entity = entity;
        selectPrommotions.add(entity);
        new AddFoodPromotionDialog(promotionPanel);
    }
}
