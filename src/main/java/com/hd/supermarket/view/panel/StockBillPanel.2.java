package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.PurchaseReservationSynchronized;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.SelectCompanyDialog;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Tabbed panel for stock bills; each tab is a PurchaseReservationPanel built for one
 * PurchaseReservationType.
 */
public class StockBillPanel extends JTabbedPane implements ILoad {
    /**
     * Item headers for non-purchase bills, split on commas into 9 columns that line up one for one
     * with the 9 values of the non-purchase branch of getRowData below; the spaces around the last
     * header are part of its text.
     */
    static String itemTitle0 = "序号,商品条码,商品名称,单位,规格,数量,单价,金额,  备注  ";
    /**
     * Read once, when the class is first loaded, so every panel built later starts its bill-date
     * filter on that same day, even if the program has run past midnight; only the end date is
     * re-read per panel.
     */
    static LocalDate initDate = LocalDate.now();

    /**
     * Inner, non-static class: it calls showPrice and createButton on the enclosing
     * StockBillPanel, so it can only be created through an instance of it.
     */
    class PurchaseReservationPanel extends JPanel implements ILoad {

        private PurchaseReservationType type;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnDelete;
        private JButton btnSearch;
        private JPanel exactSearchPanel;
        private JLabel btnAdd;
        private JLabel btnExactSearch;
        private JSumPageTable<PurchaseReservationDto> tbAllocationList;
        private JComboBox<JOption> cmbStatus;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JDatePicker dpReviewBeginTime;
        private JTextField txtWaterCode;
        private JDatePicker dpReviewEndTime;
        private JButton btnSearch2;
        private JPlaceholderText txtRemark;
        private JTextField txtCompany;
        private OrderItemTable orderItemTable;


        /**
         * Builds the filter bar, the bill list and the item table under it, then binds listeners
         * last. type is read here, by isPurchase and StockType.getStockType, so it must be set
         * before this runs.
         */
        private void initComponents() {
            JPanel panel = new JPanel();
            btnAdd = new javax.swing.JLabel();
            btnExactSearch = new javax.swing.JLabel();

            JLabel label = new javax.swing.JLabel();
            String companyName = isPurchase() ? "供应商:" : "客   户:";
            JLabel label_4 = new javax.swing.JLabel(companyName);
            label_4.setFont(FontConfig.memberRegistrationPageMinFont);
            txtCompany = new javax.swing.JTextField();
            // 设置背景颜色
            txtCompany.setBackground(Color.WHITE);
            txtCompany.setEditable(false);
            txtCompany.setFont(FontConfig.memberRegistrationPageMinFont);
            // The field is read-only; a click opens the company picker instead. The selected
            // company's id is kept in the field's component name and its display name in the text,
            // so an empty name means no company is chosen.
            txtCompany.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    CompanyInfoDto companyInfoDto = new CompanyInfoDto();
                    // Long.parseLong throws on a name that is not a number; this class only ever
                    // sets the name to an id string or to "".
                    if (Utils.isNotEmpty(txtCompany.getName())) {
                        companyInfoDto.setId(Long.parseLong(txtCompany.getName()));
                        companyInfoDto.setCompanyName(txtCompany.getText());
                    } else {
                        // With no company chosen the picker gets null rather than a DTO with a
                        // missing id.
                        companyInfoDto = null;
                    }
                    // The second argument is 0 for a purchase panel and 1 otherwise.
                    SelectCompanyDialog.loadDialog(false, isPurchase() ? 0 : 1, companyInfoDto,
                            value -> {
                                // Either branch ends in a new search, so clearing the choice also
                                // refreshes the list; the callback returns true every time.
                                if (value != null) {
                                    txtCompany.setText(value.getCompanyName());
                                    // value.getId() must not be null here, or toString throws.
                                    txtCompany.setName(value.getId().toString());
                                } else {
                                    txtCompany.setText("");
                                    txtCompany.setName("");
                                }
                                doSearch();
                                return true;
                            });
                }
            });
            txtWaterCode = new JTextField();
            JLabel label_5;
            label_5 = new javax.swing.JLabel();
            cmbHandleEmployeeId = new JComboBox<>();
            JLabel label_13;
            label_13 = new javax.swing.JLabel();
            cmbStatus = new JComboBox<>();
            exactSearchPanel = new javax.swing.JPanel();
            JLabel label_8;
            label_8 = new javax.swing.JLabel();
            cmbPurchaseEmployeeId = new JComboBox<>();
            JLabel label_6;
            label_6 = new javax.swing.JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            JLabel label_7;
            label_7 = new javax.swing.JLabel();
            dpPurchaseEndTime = new JDatePicker();
            dpReviewBeginTime = new JDatePicker();
            JLabel label_11;
            label_11 = new javax.swing.JLabel();
            dpReviewEndTime = new JDatePicker();
            JLabel label_10;
            label_10 = new javax.swing.JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel label_15;
            label_15 = new javax.swing.JLabel();
            btnSearch2 = new JButton();
            btnSearch = new JButton();

            String placeholder = "请输入备注";
            txtRemark = new JPlaceholderText(placeholder);
            // txtCompany gets no key name like the other filter fields because its name already
            // holds the selected company id.
            txtRemark.setName("remark");

            btnAdd.setText("新增");
            // btnAdd stays hidden but must still be built here: its mouse listener is the one
            // btnExactSearch reuses further down.
            btnAdd.setVisible(false);
            btnAdd.setName("add");
            btnAdd.setBackground(java.awt.Color.WHITE);
            btnAdd.setBorder(App.Swing.BUTTON_BORDER);
            btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
            btnAdd.setOpaque(true);
            btnAdd.setIcon(Utils.getImageIcon("/images/" + "new.png"));
            // This has to run before btnExactSearch takes getMouseListeners()[0]; with no listener
            // yet that index is out of bounds. Both labels then share one listener instance and
            // differ only in their names, "add" and "exactSearch".
            btnAdd.addMouseListener(new OperateMouseListener());


            // index is incremented before use, so numbering starts at one more than its starting
            // value and keeps counting across calls.
            orderItemTable = new OrderItemTable(StockType.getStockType(type)) {
                @Override
                protected String[] getRowData(GoodsItemDto e) {
                    this.index++;
                    if (PurchaseReservationPanel.this.isPurchase()) {
                        // Purchase rows have 12 values, adding produce date, shelf life and expiry
                        // date, and must line up column for column with itemTitle7.
                        return new String[]{
                                this.index.toString(),
                                e.getBarcode(),
                                e.getGoodsName(),
                                e.getUnit(),
                                e.getStandard(),
                                e.getProduceDate(),
                                Utils.greaterZero(e.getShelfLife()) ? e.getShelfLife().toString() + "天" : "",
                                e.getExpireDate(),
                                Utils.formatNumber(e.getTotalCount()),
                                Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getPrice())),
                                Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getTotalAmount())),
                                e.getRemark()
                        };
                    } else {
                        return new String[]{
                                this.index.toString(),
                                e.getBarcode(),
                                e.getGoodsName(),
                                e.getUnit(),
                                e.getStandard(),
                                Utils.formatNumber(e.getTotalCount()),
                                Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getPrice())),
                                Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getTotalAmount())),
                                e.getRemark()
                        };
                    }
                }

                @Override
                protected String[] getColumnNames() {
                    if (PurchaseReservationPanel.this.isPurchase()) {
                        // The header string is split again on every call; the order of its names
                        // must match getRowData.
                        return StockBillPanel.itemTitle7.split(",");
                    } else {
                        return StockBillPanel.itemTitle0.split(",");
                    }
                }
            };
            // 创建 OperateActionListener 实例
            OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);
            btnPrint = StockBillPanel.this.createButton("打印", "print", operateActionListener);
            btnDelete = StockBillPanel.this.createButton("删除", "delete", operateActionListener);
            btnPrintLable = StockBillPanel.this.createButton("打印标签", "printLable", operateActionListener);

            btnExactSearch.setText("详细查找");
            btnExactSearch.setName("exactSearch");
            btnExactSearch.setBackground(java.awt.Color.WHITE);
            btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
            btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
            btnExactSearch.setOpaque(true);
            btnExactSearch.setIcon(Utils.getImageIcon("/images/" + "fastAdd.png"));
            // The same instance as btnAdd's listener, see above.
            btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);


            label.setText("单号:");

            label_5.setText("经手人:");


            label_13.setText("状态:");


            label_8.setText("制单人:");

            label_6.setText("制单:");

            label_10.setText("审核人:");

            label.setFont(FontConfig.memberRegistrationPageMinFont);

            label_5.setFont(FontConfig.memberRegistrationPageMinFont);
            label_13.setFont(FontConfig.memberRegistrationPageMinFont);
            label_8.setFont(FontConfig.memberRegistrationPageMinFont);
            label_6.setFont(FontConfig.memberRegistrationPageMinFont);
            label_7.setText("--");
            label_7.setFont(FontConfig.memberRegistrationPageMinFont);
            label_10.setFont(FontConfig.memberRegistrationPageMinFont);
            label_15.setText("--");
            label_15.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            // Default bill-date range: from initDate up to the day this panel is built.
            dpPurchaseBeginTime.setDate(initDate);
            dpPurchaseEndTime.setDateToToday();
            dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);

            cmbReviewEmployeeId.setModel();

            // The first entry, with Utils.ZERO as its value, is the "all employees" choice; the
            // stock users follow in the order the service returns them.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO))
                    , GetSqlite.getInstance().getUserService().getStockUser().stream()
                            .map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);

            // The same array goes to all three employee boxes.
            Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                c.setModel(options);
            });

            // Status filter values: -1 for all, 1 reviewed, 0 not reviewed. 0 and 1 are also the
            // indexes into statusText in the bill list.
            JOption optionAll = new JOption("全部", -1);
            JOption optionReviewed = new JOption("已审核", 1);
            JOption optionUnreviewed = new JOption("未审核", 0);

            cmbStatus.setModel(optionAll,
                    optionReviewed,
                    optionUnreviewed);
            cmbStatus.setSelectedItem(optionAll);

            label_11.setText("审核:");

            label_11.setFont(FontConfig.memberRegistrationPageMinFont);

            btnSearch2.setText("搜索");
            btnSearch2.setForeground(Color.WHITE);
            btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);

            javax.swing.GroupLayout exactSearchPanelLayout = new javax.swing.GroupLayout(exactSearchPanel);
            exactSearchPanel.setLayout(exactSearchPanelLayout);
            exactSearchPanelLayout.setHorizontalGroup(
                    exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(label)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtWaterCode, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(label_4)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtCompany, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(label_8)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbPurchaseEmployeeId, 145, 145, 145)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(label_5)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbHandleEmployeeId, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE))
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(label_10)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbReviewEmployeeId, 145, 145, 145)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(label_11)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewBeginTime, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(label_15)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(btnSearch2)))
                                    .addGap(0, 0, Short.MAX_VALUE))
            );
            exactSearchPanelLayout.setVerticalGroup(
                    exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(label, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtWaterCode, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(label_4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtCompany, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(txtRemark, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(label_8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbPurchaseEmployeeId, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(label_5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbHandleEmployeeId, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(label_10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbReviewEmployeeId, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(label_11, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpReviewBeginTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(label_15, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpReviewEndTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(btnSearch2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addGap(0))
            );

            btnSearch.setText("搜索");
            // Copies btnSearch2's colours, so btnSearch2 must be styled first.
            btnSearch.setForeground(btnSearch2.getForeground());
            btnSearch.setBackground(btnSearch2.getBackground());
            // Hidden until the detailed-search label is used. GroupLayout leaves out invisible
            // components by default, so the panel takes no space while hidden.
            exactSearchPanel.setVisible(false);
            javax.swing.GroupLayout panelLayout = new javax.swing.GroupLayout(panel);
            panel.setLayout(panelLayout);
            panelLayout.setHorizontalGroup(
                    panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(exactSearchPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addGroup(panelLayout.createSequentialGroup()
                                                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                            .addGroup(panelLayout.createSequentialGroup()
                                                                    .addComponent(btnAdd, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnPrintLable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                                            .addGroup(panelLayout.createSequentialGroup()
                                                                    .addComponent(label_13)
                                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(label_6)
                                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(dpPurchaseBeginTime, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(label_7)
                                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(dpPurchaseEndTime, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(btnSearch)))
                                                    .addGap(0, 130, Short.MAX_VALUE)))
                                    .addContainerGap())
            );
            panelLayout.setVerticalGroup(
                    panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(btnAdd, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                    .addComponent(cmbStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                    .addComponent(label_13, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(label_6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(dpPurchaseBeginTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                    .addComponent(label_7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(dpPurchaseEndTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(10))
            );

            // The PAGE_START, CENTER and SOUTH constraints in this method assume this panel uses
            // BorderLayout.
            add(panel, java.awt.BorderLayout.PAGE_START);

            tbAllocationList = new JSumPageTable<PurchaseReservationDto>() {
                // Total of the last query; replaced only when a page comes back with an amount, so
                // until then the previous total stays.
                PurchaseReservationDto sumData;

                @Override
                protected PurchaseReservationDto getSumData() {
                    // Before the first query an empty DTO stands in, so callers never get null.
                    if (sumData == null) {
                        return new PurchaseReservationDto();
                    }
                    return sumData;
                }

                // Indexed by status: 0 gives red "未审核", 1 gives green "已审核". Any other status
                // would fall outside the array.
                String[] statusText = {
                        "<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"
                };

                @Override
                public List<PurchaseReservationDto> getData(Pages<?> page) {
                    // While StockListPanel.isInit() is true no query runs and the list comes back
                    // empty.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<PurchaseReservationDto> list = PurchaseReservationSynchronized.findPurchaseReservation(page, PurchaseReservationPanel.this.type);
                    // A null result is treated as no rows.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (page.getAmount() != null) {
                        this.sumData = (PurchaseReservationDto) page.getAmount();
                    }

                    return list;
                }


                @Override
                protected String[] getRowData(PurchaseReservationDto e) {
                    // 13 values, in the same order as the 13 names of getColumnNames and the 13
                    // widths of getColumnWidth; changing one means changing all three.
                    return new String[]{
                            e.getWaterCode()
                            , e.getShopName()
                            , e.getCompanyName()
                            , Utils.isEmpty(e.getWaterCode()) ? "" : statusText[e.getStatus()]
                            , Utils.formatNumber(e.getTotalCount()),
                            Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getTotalAmount()))
                            , e.getHandleEmployeeName()
                            , e.getWarehouseKeeperName()
                            , e.getPurchaseEmployeeName()
                            , e.getPurchaseTime()
                            , e.getReviewEmployeeName()
                            , e.getReviewTime()
                            , e.getUmpireNote()
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // Widths in column order, e.g. 80 for "单据数量" and 160 for "业务单号".
                    int[] columnWidth = {160, 160, 160, 120, 80, 120, 120, 120, 120, 160, 120, 160, 160};
                    return columnWidth;
                }

                @Override
                protected String[] getColumnNames() {
                    return new String[]{
                            "业务单号"
                            , "门店"
                            , PurchaseReservationPanel.this.isPurchase() ? "供应商名称" : "客户名称" // 根据 isPurchase() 动态变化
                            , "状态"
                            , "单据数量"
                            , "单据金额"
                            , "经手人"
                            , PurchaseReservationPanel.this.isPurchase() ? "仓管" : "业务员"
                            , "制单人"
                            , "制单日期"
                            , "审核人"
                            , "审核日期"
                            , "备注"
                    };
                }
            };

            // Key names for the filter fields; the names given to txtRemark and the buttons follow
            // the same pattern.
            txtWaterCode.setName("waterCode");
            cmbHandleEmployeeId.setName("handleEmployeeId");
            cmbStatus.setName("status");
            cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            dpReviewBeginTime.setName("reviewBeginTime");
            dpReviewEndTime.setName("reviewEndTime");
            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);

            JScrollPane scrollPane = orderItemTable.getJScrollPane();
            // Only the height is scaled: 200 times MainFrame.getScaleY, cut to an int, e.g. a
            // scale of 1.25 gives 250. The width stays 200, which BorderLayout.SOUTH overrides
            // anyway.
            scrollPane.setPreferredSize(new Dimension(200, (int) (200.0F * MainFrame.getScaleY())));
            add(scrollPane, BorderLayout.SOUTH);

            // Called last, once every component exists and has its name.
            bindListener();

        }
    }
}
