package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MaterialPurchaseSynchronized;
import com.hd.supermarket.model.dto.CompanyBillDto;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.event.HoverMouseListener;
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

public class StockBillPanel extends JTabbedPane implements ILoad {

    /**
     * Captured once when the class loads, so every panel built later defaults its start date to
     * that day, not to the day the panel was created. If the program runs past midnight, the start
     * stays on the load date while the end date moves to the current day.
     */
    static LocalDate initDate = LocalDate.now();

    /**
     * 材料采购Panel
     */
    class MaterialPurchasePanel extends JPanel implements ILoad {
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JButton btnDelete;
        private JButton btnSearch;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnSearch2;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        private JLabel btnAdd;
        private JLabel btnExactSearch;
        private JPanel exactSearchPanel;
        private JPlaceholderText txtRemark;
        private JSumPageTable<MaterialPurchaseDto> tbAllocationList;
        private JTextField txtWaterCode;
        private JTextField txtCompany;
        private OrderItemTable orderItemTable;

        /**
         * Decides which bills are queried, which price columns may be shown and which item columns
         * the detail table uses.
         */
        private MaterialPurchaseType type;


        //操作按钮事件对象
        class OperateMouseListener extends HoverMouseListener {
            @Override
            public void mousePressed(MouseEvent e) {
                String name = e.getComponent().getName();
                // A component named "add" opens the edit panel. Any other name, including none,
                // toggles the detailed search panel. The quick search button is shown only while
                // that panel is hidden, so exactly one search button is visible.
                if ("add".equals(name)) {
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                } else {
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            @Override
            public void mouseEntered(java.awt.event.MouseEvent e) {
                // The hover colour is painted only on opaque components; mouseExited restores the
                // white the labels start with.
                e.getComponent().setBackground(Utils.RGB(220, 231, 225));
            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }

        /**
         * Builds the filter bar, the bill list and the item table below it. The purchase-or-sales
         * choice drives the company label, headers, widths and row layout.
         */
        private void initComponents() {
            JPanel jPanel3 = new JPanel();
            btnAdd = new JLabel();
            btnExactSearch = new JLabel();
            JLabel jLabel1 = new JLabel();
            txtWaterCode = new JTextField();
            JLabel jLabel2 = new JLabel();
            cmbHandleEmployeeId = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            cmbStatus = new JComboBox<>();
            exactSearchPanel = new JPanel();
            JLabel lblCompanyTitle = new JLabel(isPurchase() ? "供应商:" : "客   户:");
            lblCompanyTitle.setFont(FontConfig.memberRegistrationPageMinFont);
            txtCompany = new JTextField();
            txtCompany.setBackground(Color.WHITE);
            txtCompany.setEditable(false);
            txtCompany.setFont(FontConfig.memberRegistrationPageMinFont);
            txtCompany.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    CompanyInfoDto companyInfoDto = new CompanyInfoDto();
                    // The text field's name holds the chosen company id as a decimal string. An
                    // empty name means no company filter, and null is passed so the dialog opens
                    // with no preselection.
                    if (Utils.isNotEmpty(txtCompany.getName())) {
                        companyInfoDto.setId(Long.parseLong(txtCompany.getName()));
                        companyInfoDto.setCompanyName(txtCompany.getText());
                    } else {
                        companyInfoDto = null;
                    }
                    // The same purchase test that picks the label title picks the first argument.
                    // A search runs after every choice, including a cleared one.
                    SelectCompanyDialog.loadDialog(false, isPurchase() ? 0 : 1, companyInfoDto, value -> {
                        if (value != null) {
                            txtCompany.setText(value.getCompanyName());
                            txtCompany.setName(value.getId().toString());
                        } else {
                            txtCompany.setText("");
                            txtCompany.setName("");
                        }
                        doSearch();
                        return Boolean.TRUE;
                    });
                }
            });
            JLabel jLabel4 = new JLabel();
            cmbPurchaseEmployeeId = new JComboBox<>();
            JLabel jLabel5 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            JLabel jLabel6 = new JLabel();
            dpPurchaseEndTime = new JDatePicker();
            dpReviewBeginTime = new JDatePicker();
            JLabel jLabel7 = new JLabel();
            dpReviewEndTime = new JDatePicker();
            JLabel jLabel8 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel9 = new JLabel();
            btnSearch2 = new JButton();
            btnSearch = new JButton();
            txtRemark = new JPlaceholderText("请输入备注");
            txtRemark.setName("remark");

            btnAdd.setText("新增");
            btnAdd.setVisible(false);
            btnAdd.setName("add");
            btnAdd.setBackground(Color.WHITE);
            btnAdd.setBorder(App.Swing.BUTTON_BORDER);
            btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
            // A JLabel paints its background only when opaque, and the hover colour change depends
            // on it.
            btnAdd.setOpaque(true);
            btnAdd.setIcon(Utils.getImageIcon("/images/".concat("new.png")));
            btnAdd.addMouseListener(new OperateMouseListener());

            // Reads type, so type must be assigned before initComponents runs.
            orderItemTable = new OrderItemTable(StockType.getStockType(type)) {
                @Override
                protected String[] getRowData(GoodsItemDto e) {
                    // Running row number, incremented before use, so the first row shows one more
                    // than the starting index.
                    this.index++;
                    // The branch conditions here must stay identical to those in getColumnNames.
                    // The three arrays have 17, 14 and 11 cells, matching itemTitle6_2, itemTitle6
                    // and itemTitle1.
                    if (isPurchase() || stockType == StockType.purchase_reservation_sales || stockType == StockType.material_purchase_sales) {
                        if (stockType == StockType.material_purchase_purchase) {
                            // Only this stock type adds the sales price, sales amount and
                            // difference columns between the amount and the remark.
                            return new String[]{Integer.toString(this.index), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard()
                                    , e.getProduceDate(), Utils.greaterZero(e.getShelfLife()) ? e.getShelfLife().toString() + "天" : "", e.getExpireDate()
                                    , Utils.formatNumber(e.getEffectiveCount()), Utils.formatNumber(e.getGiveCount()), Utils.formatNumber(e.getTotalCount())
                                    , Common.hideText(showPrice(type), Utils.formatAmount(e.getPrice())), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                    , Utils.formatAmount(e.getSalesPrice()), Utils.formatAmount(e.getSalesAmount()), Utils.formatAmount(e.getDiffSalesAmount())
                                    , e.getRemark()};
                        }
                        // Shelf life is shown with the day suffix only when it is greater than
                        // zero; otherwise the cell is blank.
                        return new String[]{Integer.toString(this.index), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard()
                                , e.getProduceDate(), Utils.greaterZero(e.getShelfLife()) ? e.getShelfLife().toString() + "天" : "", e.getExpireDate()
                                , Utils.formatNumber(e.getEffectiveCount()), Utils.formatNumber(e.getGiveCount()), Utils.formatNumber(e.getTotalCount())
                                , Common.hideText(showPrice(type), Utils.formatAmount(e.getPrice())), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                , e.getRemark()};
                    } else {
                        return new String[]{Integer.toString(this.index), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard()
                                , Utils.formatNumber(e.getEffectiveCount()), Utils.formatNumber(e.getGiveCount()), Utils.formatNumber(e.getTotalCount())
                                , Common.hideText(showPrice(type), Utils.formatAmount(e.getPrice())), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                , e.getRemark()};
                    }
                }

                @Override
                protected String[] getColumnNames() {
                    // If columns are requested while stockType is still null, it is derived from
                    // type the same way as the constructor argument. That keeps the headers
                    // consistent with getRowData.
                    if (stockType == null) {
                        stockType = StockType.getStockType(type);
                    }
                    if (isPurchase() || stockType == StockType.purchase_reservation_sales || stockType == StockType.material_purchase_sales) {
                        if (stockType == StockType.material_purchase_purchase) {
                            return StockBillPanel.itemTitle6_2.split(",");
                        }
                        return StockBillPanel.itemTitle6.split(",");
                    } else {
                        return StockBillPanel.itemTitle1.split(",");
                    }
                }

            };
            // One listener instance serves the print, delete and label print buttons and is given
            // this panel and the item table.
            OperateActionListener operateActionListener = new OperateActionListener(this, this.orderItemTable);
            btnPrint = createButton("打印", "print", operateActionListener);
            btnDelete = createButton("删除", "delete", operateActionListener);
            btnPrintLable = createButton("打印标签", "printLable", operateActionListener);

            btnExactSearch.setText("详细查找");
            btnExactSearch.setName("exactSearch");
            btnExactSearch.setBackground(Color.WHITE);
            btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
            btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
            btnExactSearch.setOpaque(true);
            btnExactSearch.setIcon(Utils.getImageIcon("/images/".concat("fastAdd.png")));
            // Reuses the listener attached to btnAdd, so btnAdd must get exactly that listener
            // first. Because this label is not named "add", a press toggles the detailed search
            // panel.
            btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);

            jLabel1.setText("单号:");

            jLabel2.setText("经手人:");

            jLabel3.setText("状态:");

            jLabel4.setText("制单人:");

            jLabel5.setText("制单:");

            jLabel6.setText("--");

            jLabel7.setText("--");

            jLabel8.setText("审核人:");

            jLabel1.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel2.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel3.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel4.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel5.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel6.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel7.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel8.setFont(FontConfig.memberRegistrationPageMinFont);

            dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);

            dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);


            // The start date comes from the shared class-load date, while the end date is set to
            // the current day.
            dpPurchaseBeginTime.setDate(initDate);
            dpPurchaseEndTime.setDateToToday();

            dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);

            dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);

            cmbReviewEmployeeId.setModel();

            // Entry zero means "all employees". The same option array backs all three employee
            // boxes, so they list the same people in the same order.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
                    GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId())))
                    .toArray(JOption[]::new);
            Stream.of(new JComboBox[]{cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId})
                    .forEach(c -> c.setModel(options));

            // Status filter values: -1 all, 1 reviewed, 0 unreviewed, 3 paid. "All" is
            // preselected.
            JOption jOption1 = new JOption("全部", -1);
            JOption jOption2 = new JOption("已审核", 1);
            JOption jOption3 = new JOption("未审核", 0);
            JOption jOption4 = new JOption("已付款", 3);
            cmbStatus.setModel(jOption1, jOption2, jOption3, jOption4);
            cmbStatus.setSelectedItem(jOption1);

            jLabel9.setText("审核:");

            jLabel9.setFont(FontConfig.memberRegistrationPageMinFont);

            btnSearch2.setText("搜索");
            btnSearch2.setForeground(Color.WHITE);
            btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);


            GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
            exactSearchPanel.setLayout(exactSearchPanelLayout);
            // Three filter rows: number, company and remark; maker and handler; reviewer with
            // review dates and a search button. The trailing gap takes up spare width so the
            // fields keep their set sizes.
            exactSearchPanelLayout.setHorizontalGroup(
                    exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(jLabel1)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(lblCompanyTitle)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtCompany, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            )
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(jLabel4)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbPurchaseEmployeeId, 145, 145, 145)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(jLabel2)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbHandleEmployeeId, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                            )
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(jLabel8)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(jLabel9)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(jLabel7)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(btnSearch2)
                                            )
                                    )
                                    .addGap(0, 0, Short.MAX_VALUE))
            );
            exactSearchPanelLayout.setVerticalGroup(
                    exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(lblCompanyTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtCompany, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(txtRemark, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbHandleEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)

                                            .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    )
                                    .addGap(0)
                            )
            );


            btnSearch.setText("搜索");
            // Copies btnSearch2's colours, so those must be set first for both search buttons to
            // look the same.
            btnSearch.setForeground(btnSearch2.getForeground());
            btnSearch.setBackground(btnSearch2.getBackground());
            // Starts hidden so only the quick search row shows. GroupLayout honours visibility by
            // default, so the hidden panel takes no vertical space.
            exactSearchPanel.setVisible(false);
            GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
            jPanel3.setLayout(jPanel3Layout);
            jPanel3Layout.setHorizontalGroup(
                    jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addGroup(jPanel3Layout.createSequentialGroup()
                                                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                            .addGroup(jPanel3Layout.createSequentialGroup()
                                                                    .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnPrintLable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                            )
                                                            .addGroup(jPanel3Layout.createSequentialGroup()
                                                                    .addComponent(jLabel3)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(jLabel5)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(dpPurchaseBeginTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)

                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(jLabel6)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(dpPurchaseEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(btnSearch)
                                                            )
                                                    )
                                                    .addGap(0, 130, Short.MAX_VALUE)
                                            )
                                    )
                                    .addContainerGap())
            );
            // The detailed search panel is laid out at its preferred height, so showing it pushes
            // nothing but its own rows into the bar.
            jPanel3Layout.setVerticalGroup(
                    jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

                                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                            .addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                            .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                            .addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                            .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                            .addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            )

                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

                                    .addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                                    .addGap(10)
                            )
            );

            // These constraints take effect only if this panel uses BorderLayout: the filter bar
            // goes on top, the bill list in the centre and the item list at the bottom.
            add(jPanel3, BorderLayout.PAGE_START);


            tbAllocationList = new JSumPageTable<MaterialPurchaseDto>() {
                MaterialPurchaseDto sumData;

                @Override
                public MaterialPurchaseDto getSumData() {
                    // Created lazily so the table always gets a totals object, even before the
                    // first query fills one in.
                    if (sumData == null) {
                        sumData = new MaterialPurchaseDto();
                    }
                    return sumData;
                }

                // Replaces the status text when a company bill's checkout status is greater than
                // zero. It is left without HTML, so the row colour is applied to it.
                String payStatusText = "已付款";
                String statusText = "未审核,已审核";
                // Index 0 is never applied, 1 and 2 are whole-row colours for formateData, and 3
                // marks an unreviewed status in red.
                String[] htmlText = {"", "<html><span style=\"color:orange;\">%s</span></html>", "<html><span style=\"color:green;\">%s</span></html>"
                        , "<html><span style=\"color:red\">%s</span></html>" , "<html><span style=\"color:green\">%s</span></html>"};

                @Override
                public List<MaterialPurchaseDto> getData(Pages<?> page) {
                    // While the stock list reports it is still initialising, no query runs and the
                    // previous totals row is kept.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<MaterialPurchaseDto> list = MaterialPurchaseSynchronized.findMateriaPurchase(page, type);
                    // The page carries the totals only when the query produced them, and they must
                    // be a MaterialPurchaseDto or the cast fails.
                    if (page.getAmount() != null) {
                        sumData = (MaterialPurchaseDto) page.getAmount();
                    }
                    return list;
                }


                @Override
                protected int[] getColumnWidth() {
                    // Each width array must have as many entries as the matching header list and
                    // row array: 16 for purchase, 20 for sales. The widths are picked
                    // positionally.
                    int[] columnWidth = new int[]{160,160,160 ,120,80,120,120, 120,120,120, 120,120,160,120 ,160,160};
                    int[] columnWidthSales = new int[]{160,160,160 ,120,80,120,120, 120,120,120, 120,120,120,120 ,160,120,160,160,150,150};
                   return isPurchase() ? columnWidth : columnWidthSales;
                }

                @Override
                protected String[] getRowData(MaterialPurchaseDto e) {
                    // The totals row is the one whose id is missing or not greater than zero. It
                    // gets a blank status and colour index 0, and its bill-only cells stay empty.
                    boolean isSumData = !Utils.greaterZero(e.getId());
                    String status = "";

                    Integer statusIndex = 0;
                    CompanyBillDto billDto = null;
                    if (!isSumData) {
                        // Indexes the two-entry list "未审核,已审核", so a real bill row must have
                        // status 0 or 1 here. The status filter's 3 only selects rows and never
                        // reaches this lookup as an index.
                        status = statusText.split(",")[e.getStatus()];

                        // Default row colour index: 2 paints a reviewed row green. An unreviewed
                        // row drops to 0, so only its status cell turns red and the other cells
                        // stay plain.
                        statusIndex = 2;
                        if(e.getStatus() == 0){
                            status = String.format(htmlText[3], status);
                            statusIndex = 0;
                        }

                        billDto = e.getCompanyBill();
                        if (billDto != null) {
                            // A company bill overrides the colour index with its checkout status.
                            // For example, status 1 with checkout 1 shows "已付款" and wraps every
                            // non-empty cell in orange. With checkout 0, a reviewed bill loses its
                            // green row colour.
                            statusIndex = billDto.getCheckoutStatus();
                            if (statusIndex > 0) {
                                status = payStatusText;
                            }
                        }
                    }
                    // An empty bill stands in for the totals row and for bills without a company
                    // bill, so the getters below can be called without null checks.
                    if (billDto == null) {
                        billDto = new CompanyBillDto();
                    }
                    if (isPurchase()) {
                        return formateData(statusIndex, new String[]{e.getWaterCode(), e.getShopName(), e.getCompanyName(), status
                                , Utils.toString(e.getTotalCount()), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getFreeAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getPayAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getSurplusPayAmount()))

                                , e.getHandleEmployeeName(), e.getWarehouseKeeperName(), e.getPurchaseEmployeeName(), e.getPurchaseTime()
                                , e.getReviewEmployeeName(), e.getReviewTime(), e.getUmpireNote()});
                    } else {
                        return formateData(statusIndex, new String[]{e.getWaterCode(), e.getShopName(), e.getCompanyName(), status
                                , Utils.toString(e.getTotalCount()), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                , isSumData ? "" : Utils.formatAmount(billDto.getFreightCharge())
                                , isSumData ? "" : Utils.formatAmount(billDto.getOtherCharge())
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getFreeAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getPayAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getSurplusPayAmount()))
                                , e.getHandleEmployeeName(), e.getWarehouseKeeperName(), e.getPurchaseEmployeeName(), e.getPurchaseTime()
                                , e.getReviewEmployeeName(), e.getReviewTime(), e.getUmpireNote(),billDto.getExpressCompanyName(),billDto.getExpressNumber()});
                    }

                }

                 // Only index 1 (orange) or 2 (green) colours a row; anything else returns the
                 // cells untouched. Empty cells and cells that already hold HTML are skipped, so a
                 // red status cell keeps its own colour. The array is changed in place and
                 // returned.
                 private String[] formateData(Integer status, String[] datas) {
                    if (status == null || status <= 0 || status > 2) {
                        return datas;
                    }
                    for (int i = 0; i < datas.length; i++) {
                        if (Utils.isEmpty(datas[i]) || datas[i].startsWith("<html>")) {
                            continue;
                        }
                        datas[i] = String.format(htmlText[status], datas[i]);
                    }
                    return datas;
                }

                @Override
                protected String[] getColumnNames() {
                    // The trailing comma adds no column, because String.split drops trailing empty
                    // strings. Changing a list means changing the widths and both row arrays in
                    // getRowData to match.
                    String columnName0 = "业务单号,门店,供应商名称,状态,单据数量,单据金额,免付金额,付款金额,欠款金额,经手人,仓管,制单人,制单日期,审核人,审核日期,备注,";
                    String columnName1 = "业务单号,门店,客户名称,状态,单据数量,单据金额,运费,其他费用,免付金额,付款金额,欠款金额,经手人,业务员,制单人,制单日期,审核人,审核日期,备注,物流公司,物流单号,";
                    return isPurchase() ? columnName0.split(",") : columnName1.split(",");
                }
            };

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

            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
            JScrollPane scrollPane = this.orderItemTable.getJScrollPane();
            // The height follows the screen scale, for example 300 px at a scale of 1.5. In the
            // south slot BorderLayout uses only the preferred height and stretches the width.
            scrollPane.setPreferredSize(new Dimension(200, (int) (200 * MainFrame.getScaleY())));
            add(scrollPane, BorderLayout.SOUTH);
            // Runs last, after every field above has been assigned.
            bindListener();

        }


    }
}
