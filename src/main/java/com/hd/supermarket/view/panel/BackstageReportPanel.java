/*
 * Builds a tab pane with the tabs on the left. Each tab is a report for orders, purchase and sales
 * documents, stock allocations, stock losses or goods stock, and each report pairs a filter bar
 * with a paged table that ends in a totals row. initComponents fills the matching titleArray and
 * panels arrays, and initPermission turns their real panels into tabs. load, deferred to the Swing
 * event queue, rebuilds the tabs, reselects the saved slot and loads only the selected report.
 * Each report turns its filter widgets into a parameter map keyed by component names, and its
 * table's getData calls a static query class and keeps the returned totals. A shared init flag,
 * read through StockListPanel, makes every search and fetch return at once while tabs are rebuilt,
 * and ItemChangeListener loads a report when its tab is picked and stores its slot in
 * ConfigProperties.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MaterialPurchaseSynchronized;
import com.hd.supermarket.dataSynchronized.PurchaseReservationSynchronized;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.dataSynchronized.StockLossSynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDetailInfoDto;
import com.hd.supermarket.model.dto.PurchaseReservationDetailInfoDto;
import com.hd.supermarket.model.dto.StockAllocationDetailInfoDto;
import com.hd.supermarket.model.dto.StockInventoryDetailInfoDto;
import com.hd.supermarket.model.dto.StockLossDetailInfoDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tab container for the report panels. The constructor builds every panel, installs the tab-change
 * listener and then calls load, so creating an instance already schedules the first tab rebuild
 * and data load on the event queue.
 */
public class BackstageReportPanel extends JTabbedPane implements ILoad {

    /**
     * Simple class name, set as this pane's Swing component name in the constructor.
     */
    public static final String COMPONENT_NAME = BackstageReportPanel.class.getSimpleName();
    /**
     * Shared instance handed out by getInstance; it stays null until the first call creates it.
     */
    static BackstageReportPanel backstageReportPanel;
    protected static boolean isTotal = true;

    /**
     * Order matters: initComponents must fill panels and titleArray before load reads them. The
     * change listener is in place before the deferred load runs, so tab selections made during the
     * rebuild reach ItemChangeListener, where the init flag keeps them from querying.
     */
    public BackstageReportPanel() {
        setName(COMPONENT_NAME);
        setUI(new CustomTabbedPaneUI());
        setFocusable(false);
        setTabPlacement(JTabbedPane.LEFT);
        initComponents();
        this.addChangeListener(new ItemChangeListener());
        load();
    }

    /**
     * Comma-separated tab titles whose positions match the panels slots built in initComponents;
     * empty entries line up with emptyPanel slots. String.split drops trailing empty strings, so
     * the formal list splits into 17 titles and the other into 12 (its two trailing commas
     * vanish), while the panels arrays hold 19 and 14 entries. Being static, it is computed once,
     * when the class is initialised, from the same isFormalVersion flag that initComponents reads
     * later.
     */
    private static String titles =Session.currentSession().isFormalVersion()?",采购订货单汇总,采购入库单汇总,采购退货单汇总,批发订货单汇总,批发销售单汇总,批发退货单汇总,调拨单申请单汇总,调拨单汇总,损溢单汇总,,,,库存汇总,批次库存,库存不足报表,库存积压报表":",采购订货单汇总,采购入库单汇总,采购退货单汇总,损溢单汇总,,,,库存汇总,批次库存,库存不足报表,库存积压报表,,";
    /**
     * Report panels by slot number. Slot numbers are the values ItemChangeListener stores as the
     * selected stock type and load uses to reselect a tab. Unused slots all hold the same
     * emptyPanel object, which code tests for by identity.
     */
    protected JPanel[] panels;
    /**
     * Titles split from titles; titleArray[i] is the tab text for panels[i], and its length bounds
     * how many slots initPermission visits.
     */
    protected String[] titleArray;
    /**
     * Placeholder shared by every unused slot; it is never added as a tab, so its parent stays
     * null.
     */
    protected JPanel emptyPanel;

    /**
     * Splits the titles and builds the matching panels array. Every real panel is constructed
     * here, and each report class below queries its combo options (stock users or categories) in
     * its constructor, so all those queries run before any tab exists.
     */
    protected void initComponents() {
        emptyPanel = new JPanel();
        titleArray = titles.split(",");
        if (Session.currentSession().isFormalVersion()) {
            // Formal layout: slots 1 and 4 are order summaries for typeIndex 0 and 1; slots 2, 3,
            // 5 and 6 are the four material purchase document types; slots 7 and 8 are allocation
            // reports; slot 9 is the loss report; slots 13 to 16 are the stock panels. A
            // searchType argument of 0 selects the summary queries.
            panels = new JPanel[]{
                    emptyPanel,
                    new OrderSummary(0),
                    new MaterialPurchaseByType(0, 0),
                    new MaterialPurchaseByType(1, 0),
                    new OrderSummary(1),
                    new MaterialPurchaseByType(2, 0),
                    new MaterialPurchaseByType(3, 0),
                    new StockAllocationPanel(0, 0),
                    new StockAllocationPanel(1, 0),
                    new StockLossPanel(0),
                    emptyPanel,
                    emptyPanel,
                    emptyPanel,
                    new StockGoodsInfoPanel(),
                    new StockGoodsListPanel(1),
                    new StockGoodsListPanel(2),
                    new StockGoodsListPanel(3),
                    emptyPanel,
                    emptyPanel
            };
        } else {
            // Other layout: the same order without the slots for typeIndex 1 orders, material
            // purchase types 2 and 3, and allocations. The loss report moves to slot 4 and the
            // stock panels to slots 8 to 11, so each slot still lines up with the shorter title
            // list.
            panels = new JPanel[]{
                    emptyPanel,
                    new OrderSummary(0),
                    new MaterialPurchaseByType(0, 0),
                    new MaterialPurchaseByType(1, 0),
                    new StockLossPanel(0),
                    emptyPanel,
                    emptyPanel,
                    emptyPanel,
                    new StockGoodsInfoPanel(),
                    new StockGoodsListPanel(1),
                    new StockGoodsListPanel(2),
                    new StockGoodsListPanel(3),
                    emptyPanel,
                    emptyPanel
            };
        }
    }

    /**
     * Creates the pane on the first call and returns that same object on every later call.
     */
    public static BackstageReportPanel getInstance() {
        if (backstageReportPanel == null) {
            backstageReportPanel = new BackstageReportPanel();
        }
        return backstageReportPanel;
    }

    /**
     * Rebuilds the tabs from scratch. Each real panel that passes its visibility check gets a tab,
     * and its Swing name is set to the tab position it received, counted by index. Example,
     * non-formal layout with every permission granted: slot 1 becomes tab 0 named "0", slots 2 to
     * 4 become tabs 1 to 3, empty slots 5 to 7 are skipped, and slot 8 becomes tab 4 named "4".
     * load relies on these names to turn a slot number into a tab index.
     */
    protected void initPermission() {
        // removeAll clears every existing tab first, so running this again does not duplicate
        // tabs.
        removeAll();
        int index = 0;
        // Slot 0 bypasses the permission list. Both arrays built in initComponents hold emptyPanel
        // there, so no tab is added for it.
        if (panels[0] != emptyPanel) {
            panels[0].setName(String.valueOf(index));
            addTab(titleArray[0], panels[0]);
            index++;
        }
        // Permissions are matched to slots by position: stockItemsNameArray[i] decides panels[i].
        // The loop expects that array to be no longer than titleArray and panels.
        String[] visablePermission = Common.stockItemsNameArray;
        for (int i = 1; i < visablePermission.length; i++) {
            // Identity test against the shared placeholder, so only real report panels are
            // considered.
            if (panels[i] != emptyPanel) {
                // The panel's visibility records the permission result. A panel that fails gets no
                // tab and therefore no parent, which load checks before selecting it.
                panels[i].setVisible(Common.isStockItemVisable(visablePermission[i]));
                if (panels[i].isVisible()) {
                    panels[i].setName(String.valueOf(index));
                    index++;
                    addTab(titleArray[i], panels[i]);
                }
            }
        }
        // Slots past the end of the permission list have no permission entry, so they get a tab
        // whenever they hold a real panel. The loop stops at titleArray.length, so panels entries
        // beyond the split title list are not visited.
        for (int i = visablePermission.length; i < titleArray.length; i++) {
            if (panels[i] != emptyPanel) {
                panels[i].setVisible(true);
                if (panels[i].isVisible()) {
                    panels[i].setName(String.valueOf(index));
                    index++;
                    addTab(titleArray[i], panels[i]);
                }
            }
        }
    }

    /**
     * Runs later on the Swing event queue. While the shared init flag is set, tab changes fired by
     * removeAll, addTab and setSelectedIndex still reach ItemChangeListener, but every report's
     * doSearch and getData return at once. The finally block clears the flag, so an exception
     * during the rebuild cannot leave all searches blocked. Only after that does the selected
     * report get one real load.
     */
    @Override
    public void load() {
        SwingUtilities.invokeLater(() -> {
            // If the shared flag is already set, for example by a rebuild in progress, this call
            // does nothing.
            if (StockListPanel.isInit()) {
                return;
            }
            try {
                StockListPanel.setInit(true);
                getSelectedComponent();
                initPermission();
                // The saved stock type id is used directly as a slot index into panels. For
                // example, a saved 9 in the formal layout points at the loss report.
                int index = ConfigProperties.getStockType().getId();
                // A null parent means that slot got no tab: it is the placeholder, or a panel
                // hidden by permission. In that case the selection that addTab left stays.
                // Otherwise the panel's name is its tab index; in the non-formal example, slot 8
                // is named "4" and tab 4 is selected.
                if (panels[index].getParent() != null) {
                    setSelectedIndex(Integer.valueOf(panels[index].getName()));
                }
            } finally {
                StockListPanel.setInit(false);
            }

            // Loads whichever report is showing now, because its load during the rebuild returned
            // early under the init flag.
            Component component = getSelectedComponent();
            if (component != null && component instanceof ILoad) {
                ((ILoad) component).load();
            }
        });
    }


    /**
     * Showing the pane reruns load unless a rebuild holds the init flag; hiding it only hides it.
     */
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag && !StockListPanel.isInit()) {
            load();
        }
    }

    //隐藏是否显示
    private String getHideText(String value, String type) {
        // Resolves the type text to a StockType with valueOfType and asks Common.showPrice whether
        // prices of that type may be shown. Rows pass either a document type's toString() or a
        // StockType's getType() here.
        return getHideText(value, Common.showPrice(StockType.valueOfType(type)));
    }

    //隐藏是否显示
    private String getHideText(String value, Boolean isShow) {
        // Returns the value unchanged when showing is allowed, otherwise
        // MessageConstant.TEXT_HIDE_TEXT. isShow is unboxed here, so it must not be null.
        return isShow ? value : MessageConstant.TEXT_HIDE_TEXT;
    }

    /**
     * 订单
     */
    class OrderSummary extends JPanel implements ILoad {
        /**
         * Order summary tab. Its rows come from PurchaseReservationSynchronized.findReportSummary,
         * filtered by order number, reviewer, review status, product text and a required date
         * range. The disabled type combo is pinned by typeIndex (0 Purchase, 1 Sales), so each
         * instance reports one order type.
         */
        private JButton btnSearch;
        private JSumPageTable<PurchaseReservationDetailInfoDto> tbList;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JTextField txtNameOrBarcode;
        private JComboBox<JOption> cmbStatus;
        private JComboBox<JOption> cmbType;
        private JTextField txtWaterCode;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        /**
         * Position in cmbType's two options. It also decides whether a type filter is sent,
         * because doSearch skips index 0.
         */
        private int typeIndex;

        public OrderSummary(int typeIndex) {
            this.typeIndex = typeIndex;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        private void initComponents() {
            JPanel jPanel1 = new JPanel();
            txtWaterCode = new JTextField();
            JLabel jLabel1 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel2 = new JLabel();
            cmbStatus = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            cmbType = new JComboBox<>();
            JLabel jLabel4 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            dpPurchaseEndTime = new JDatePicker();
            // Both pickers start at today, so a first load has both dates and passes doSearch's
            // two-date check.
            dpPurchaseBeginTime.setDateToToday();
            dpPurchaseEndTime.setDateToToday();
            JLabel jLabel5 = new JLabel();
            JLabel jLabel6 = new JLabel();
            btnSearch = new JButton();

            jLabel1.setText("审核");
            jLabel2.setText("单号");
            jLabel3.setText("状态");
            jLabel4.setText("类型");
            jLabel5.setText("时间");
            jLabel6.setText("--");
            JLabel lblNameOrBarcode = new JLabel("商品");
            txtNameOrBarcode = new JPlaceholderText("名称/条码");
            btnSearch.setText("搜索");
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);


            // Reviewer options: a leading all-employees entry holding Utils.ZERO, then each stock
            // user with the nickname as label and the id as value. doSearch only sends a reviewer
            // when the selected index is above 0, so the leading entry's value never reaches the
            // query.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
                    GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
            cmbReviewEmployeeId.setModel(options);
            // Status values match the statusText layout in the table: 1 reviewed, 0 unreviewed.
            // The all entry (-1) sits at index 0 and is not sent.
            JOption jOption1 = new JOption("全部", Integer.valueOf(-1));
            JOption jOption2 = new JOption("已审核", Integer.valueOf(1));
            JOption jOption3 = new JOption("未审核", Integer.valueOf(0));
            cmbStatus.setModel(jOption1, jOption2, jOption3);
            // The status filter starts on reviewed, so a first load asks for status 1 only.
            cmbStatus.setSelectedItem(jOption2);

            JOption jOptionType1 = new JOption("采购订货单", PurchaseReservationType.Purchase);
            JOption jOptionType2 = new JOption("销售订货单", PurchaseReservationType.Sales);
            cmbType.setModel(jOptionType1, jOptionType2);
            // typeIndex must be 0 or 1 here. The disabled combo then fixes the report to that
            // order type, and getData reads it back to type the totals row.
            cmbType.setSelectedIndex(typeIndex);
            cmbType.setEnabled(false);


            // Two filter rows: order number, reviewer, status and product on top; type, date range
            // and search button below. The final gap on the first row (0 to unbounded, preferred
            // 176) takes up any extra width.
            GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtWaterCode, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel1)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbReviewEmployeeId, 160, 160, 160)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel3)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(lblNameOrBarcode)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtNameOrBarcode, 100, 100, 170)
                                            .addGap(0, 176, Short.MAX_VALUE))


                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel4)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbType, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel5)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpPurchaseBeginTime, 185, 185, 185)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel6)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGap(10, 10, 10)
                                            .addComponent(dpPurchaseEndTime, 185, 185, 185)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    )

                            )
                            .addContainerGap()
                    )
            );
            jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbReviewEmployeeId)
                                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbStatus)
                                    .addComponent(lblNameOrBarcode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtNameOrBarcode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            )
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime)
                                            .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime))

                            )
                            .addGap(10, 10, 10)
                    )
            );
            // Filter bar at the top of the BorderLayout; the table's content panel fills the
            // centre below.
            this.add(jPanel1, BorderLayout.PAGE_START);

            // The table subclass supplies data, totals and column layout. The column names,
            // widths, positions and row values each have 13 entries here and must change together
            // when a column is added.
            tbList = new JSumPageTable<PurchaseReservationDetailInfoDto>() {
                PurchaseReservationDetailInfoDto sumData;

                @Override
                public PurchaseReservationDetailInfoDto getSumData() {
                    // Creates an empty totals object on first use and gives it the Purchase type.
                    // getRowData calls getType().toString() on every row, the totals row included,
                    // and this object is used before any query has returned real totals.
                    if (sumData == null) {
                        sumData = new PurchaseReservationDetailInfoDto();
                        sumData.setType(PurchaseReservationType.Purchase);
                    }
                    return sumData;
                }

                // Indexed directly by a row's status, so status must be 0 (red unreviewed) or 1
                // (green reviewed). The HTML lets the label-based cell renderer colour the text.
                String[] statusText = new String[]{
                        "<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"
                };

                @Override
                public List<PurchaseReservationDetailInfoDto> getData(Pages<?> page) {
                    // Returns an empty page while the tabs are being rebuilt, so re-adding this
                    // tab runs no query.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    // Runs the summary query. When the query attaches a totals object to the page,
                    // that object replaces sumData and takes the type shown in cmbType.
                    // PurchaseReservationType.valueOf turns that combo value back into the enum,
                    // so the value must be a constant name.
                    List<PurchaseReservationDetailInfoDto> list = PurchaseReservationSynchronized.findReportSummary(page);
                    if (page.getAmount() != null) {
                        sumData = (PurchaseReservationDetailInfoDto) page.getAmount();
                        sumData.setType(PurchaseReservationType.valueOf(cmbType.getSelectItemStringValue()));
                    }
                    return list;
                }

                @Override
                protected int[] getColumnPosition() {
                    return new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT,
                            SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                            SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                            SwingConstants.CENTER
                    };
                }


                @Override
                //列表数据
                protected String[] getRowData(PurchaseReservationDetailInfoDto e) {
                    // A row without a positive goods id is the totals row; it gets a blank status
                    // cell instead of a statusText lookup.
                    boolean isSumData = !Utils.greaterZero(e.getGoodsId());
                    // Amount cells go through getHideText with the row's own type, so price
                    // visibility follows that document type's permission; count cells are shown
                    // unfiltered.
                    return new String[]{
                            e.getWaterCode(),
                            e.getShopName(),
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            Utils.formatNumber(e.getTotalCount()),
                            getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                            Utils.formatNumber(e.getGiveCount()),
                            getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                            Utils.formatNumber(e.getEffectiveCount()),
                            getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                            isSumData ? "" : statusText[e.getStatus()],
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // One width per column, in the same order as getColumnNames.
                    return new int[]{160, 160, 160, 160, 120, 120, 120, 120, 120, 120, 120, 120, 120};
                }

                @Override
                //列头
                protected String[] getColumnNames() {
                    // Header text; position i labels the value at position i of getRowData.
                    return new String[]{"单号", "销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额", "赠送数量", "赠送金额",
                            "有效数量", "有效金额","状态"};
                }
            };
            // AUTO_RESIZE_OFF keeps the widths from getColumnWidth instead of stretching columns
            // to fit the view.
            tbList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            // Component names double as parameter keys: doSearch puts each widget's value under
            // its getName(), so renaming a widget changes the key the query receives.
            txtWaterCode.setName("waterCode");
            cmbStatus.setName("status");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            cmbType.setName("type");
            this.add(tbList.getConentPanel(), BorderLayout.CENTER);
            bindListener();
        }

        @Override
        public void load() {
            // Loading this tab is the same as pressing Search with the current filters.
            doSearch();
        }

        /**
         * Builds the parameter map and runs the search. Example: dates set, status on reviewed
         * (index 1), reviewer on all (index 0) and typeIndex 1 give purchaseBeginTime,
         * purchaseEndTime, status=1 and type set to the Sales option's string value; with
         * typeIndex 0 the type key is left out.
         */
        private void doSearch() {
            // Skipped during a tab rebuild; load calls this again once the flag is cleared.
            if (StockListPanel.isInit()) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            //起始时间
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            // The map holds exactly two keys here only when both dates were set; otherwise the
            // user is told to pick the search time and nothing is queried.
            if (params.keySet().size() != 2) {
                MessageDialog.show(MessageConstant.MSG_SELECT_SEARCH_TIME);
                return;
            }
            // Index 0 of each combo is its catch-all entry and adds no key. The type combo sends
            // its option's string value; status and reviewer send int values.
            Stream.of(cmbStatus, cmbType, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    if (c.getName().equals("type")) {
                        params.put(c.getName(), c.getSelectedItem().getStringValue());
                    } else {
                        params.put(c.getName(), c.getSelectedItem().getIntValue());
                    }
                }
            });

            // The order number is sent as typed, untrimmed, when it is not empty.
            Stream.of(txtWaterCode).forEach(c -> {
                if (Utils.isNotEmpty(c.getText())) {
                    params.put(c.getName(), c.getText());
                }
            });
            // Product text is trimmed before it is sent under nameOrBarcode.
            if (Utils.isNotEmpty(txtNameOrBarcode.getText())) {
                params.put("nameOrBarcode", txtNameOrBarcode.getText().trim());
            }
            // Hands the collected filters to the table's search.
            tbList.search(params);
        }

        private void bindListener() {
            // The search button reruns doSearch with whatever the filters hold at that moment.
            this.btnSearch.addActionListener((ActionEvent evt) -> {
                doSearch();
            });
        }

    }

    /**
     * 订单明细报表
     */
    class OrderDetailed extends JPanel implements ILoad {
        /**
         * Order detail report. It uses the same filters and parameter rules as OrderSummary, but
         * its rows come from PurchaseReservationSynchronized.findReportDetailed and add date,
         * reviewer and creator columns.
         */
        private JButton btnSearch;
        private JSumPageTable<PurchaseReservationDetailInfoDto> tbList;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JComboBox<JOption> cmbType;
        private JTextField txtWaterCode;
        private JTextField txtNameOrBarcode;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        /**
         * Position in cmbType (0 Purchase, 1 Sales); it also picks the header, width and position
         * layouts in the table.
         */
        private int typeIndex;

        public OrderDetailed(int typeIndex) {
            this.typeIndex = typeIndex;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        private void initComponents() {
            JPanel jPanel1 = new JPanel();
            txtWaterCode = new JTextField();
            JLabel jLabel1 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel2 = new JLabel();
            cmbStatus = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            cmbType = new JComboBox<>();
            JLabel jLabel4 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            dpPurchaseEndTime = new JDatePicker();
            // Both dates start at today, which meets doSearch's requirement for two dates on a
            // first load.
            dpPurchaseBeginTime.setDateToToday();
            dpPurchaseEndTime.setDateToToday();
            JLabel jLabel5 = new JLabel();
            JLabel jLabel6 = new JLabel();
            btnSearch = new JButton();
            JLabel lblNameOrBarcode = new JLabel("商品");
            txtNameOrBarcode = new JPlaceholderText("名称/条码");
            jLabel1.setText("审核");
            jLabel2.setText("单号");
            jLabel3.setText("状态");
            jLabel4.setText("类型");
            jLabel5.setText("时间");
            jLabel6.setText("--");
            btnSearch.setText("搜索");
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);

            // Reviewer options: an all-employees entry at index 0, which is not sent, then one
            // entry per stock user keyed by id.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
                    GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
            cmbReviewEmployeeId.setModel(options);
            JOption jOption1 = new JOption("全部", Integer.valueOf(-1));
            JOption jOption2 = new JOption("已审核", Integer.valueOf(1));
            JOption jOption3 = new JOption("未审核", Integer.valueOf(0));
            cmbStatus.setModel(jOption1, jOption2, jOption3);
            // The status filter starts on reviewed (value 1).
            cmbStatus.setSelectedItem(jOption2);

            JOption jOptionType1 = new JOption("采购订货单", PurchaseReservationType.Purchase);
            JOption jOptionType2 = new JOption("销售订货单", PurchaseReservationType.Sales);
            cmbType.setModel(jOptionType1, jOptionType2);
            // typeIndex must be 0 or 1; the disabled combo keeps this panel on one order type.
            cmbType.setSelectedIndex(typeIndex);
            cmbType.setEnabled(false);


            // Same two-row filter layout as OrderSummary.
            GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtWaterCode, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel1)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbReviewEmployeeId, 160, 160, 160)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel3)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(lblNameOrBarcode)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtNameOrBarcode, 100, 100, 170)
                                            .addGap(0, 176, Short.MAX_VALUE)
                                    )


                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel4)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbType, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel5)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpPurchaseBeginTime, 185, 185, 185)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel6)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGap(10, 10, 10)
                                            .addComponent(dpPurchaseEndTime, 185, 185, 185)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    )

                            )
                            .addContainerGap()
                    )
            );
            jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbReviewEmployeeId)
                                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbStatus)
                                    .addComponent(lblNameOrBarcode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtNameOrBarcode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            )
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime)
                                            .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime))

                            )
                            .addGap(10, 10, 10)
                    )
            );
            this.add(jPanel1, BorderLayout.PAGE_START);

            // Detailed table. Here, the row layout follows each row's own type, while headers,
            // widths and positions follow typeIndex.
            tbList = new JSumPageTable<PurchaseReservationDetailInfoDto>() {
                PurchaseReservationDetailInfoDto sumData;

                @Override
                public PurchaseReservationDetailInfoDto getSumData() {
                    // The default Purchase type lets getRowData call getType() on the totals row
                    // before any query has run.
                    if (sumData == null) {
                        sumData = new PurchaseReservationDetailInfoDto();
                        sumData.setType(PurchaseReservationType.Purchase);
                    }
                    return sumData;
                }

                String[] statusText = new String[]{
                        "<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"
                };

                @Override
                public List<PurchaseReservationDetailInfoDto> getData(Pages<?> page) {
                    // Returns nothing during a tab rebuild.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    // Detailed query. Any totals object it attaches replaces sumData and is
                    // retyped from the pinned type combo.
                    List<PurchaseReservationDetailInfoDto> list = PurchaseReservationSynchronized.findReportDetailed(page);
                    if (page.getAmount() != null) {
                        sumData = (PurchaseReservationDetailInfoDto) page.getAmount();
                        sumData.setType(PurchaseReservationType.valueOf(cmbType.getSelectItemStringValue()));
                    }
                    return list;
                }

                @Override
                protected int[] getColumnPosition() {
                    // typeIndex 0 uses 19 alignments; other values use 16.
                    if (typeIndex == 0) {
                        return new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT,
                                SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                                SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                                SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                                SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER
                        };
                    }
                    return new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER,
                            SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                            SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                            SwingConstants.CENTER, SwingConstants.CENTER
                    };
                }


                @Override
                //列表数据
                protected String[] getRowData(PurchaseReservationDetailInfoDto e) {
                    // A row without a positive goods id is the totals row; its status cell is
                    // blank.
                    boolean isSumData = !Utils.greaterZero(e.getGoodsId());
                    // Purchase rows add production date, shelf life and expiry date after the
                    // amounts. Shelf life shows as the number of days followed by 天 only when it
                    // is positive (30 becomes 30天), otherwise blank. Other types go straight from
                    // the amounts to reviewer and creator columns.
                    if (e.getType() == PurchaseReservationType.Purchase) {
                        return new String[]{
                                e.getWaterCode(),
                                e.getShopName(),
                                e.getBarcode(),
                                e.getGoodsName(),
                                e.getUnit(),
                                Utils.formatNumber(e.getTotalCount()),
                                getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                                Utils.formatNumber(e.getGiveCount()),
                                getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                                Utils.formatNumber(e.getEffectiveCount()),
                                getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                                e.getProduceDate(),
                                Utils.greaterZero(e.getShelfLife())?e.getShelfLife().toString()+"天":"",
                                e.getExpireDate(),
                                e.getReviewEmployeeName(),
                                e.getReviewTime(),
                                e.getPurchaseEmployeeName(),
                                e.getPurchaseTime(),
                                isSumData ? "" : statusText[e.getStatus()],
                        };
                    }
                    return new String[]{
                            e.getWaterCode(),
                            e.getShopName(),
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            Utils.formatNumber(e.getTotalCount()),
                            getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                            Utils.formatNumber(e.getGiveCount()),
                            getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                            Utils.formatNumber(e.getEffectiveCount()),
                            getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                            e.getReviewEmployeeName(),
                            e.getReviewTime(),
                            e.getPurchaseEmployeeName(),
                            e.getPurchaseTime(),
                            isSumData ? "" : statusText[e.getStatus()],
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // Widths chosen by typeIndex, to match the header set from getColumnNames.
                    if (typeIndex == 0) {
                        return new int[]{160, 160, 160, 160, 100, 100,
                                100, 100, 100, 100, 100, 100, 100, 100,
                                100, 120, 150, 120, 150, 120
                        };
                    }
                    return new int[]{160, 160, 160, 160, 100, 100,
                            100, 100, 100, 100, 100, 100, 120, 150,
                            120, 150, 120
                    };
                }


                @Override
                //列头
                protected String[] getColumnNames() {
                    // typeIndex 0 headers include production, shelf-life and expiry columns; the
                    // other set does not.
                    if (typeIndex == 0) {
                        return new String[]{"单号", "销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额", "赠送数量", "赠送金额",
                                "有效数量", "有效金额", "生产日期", "有效期", "过期日期", "审核人", "审核时间", "制单人", "制单时间", "状态"
                        };
                    }
                    return new String[]{"单号", "销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额", "赠送数量", "赠送金额",
                            "有效数量", "有效金额", "审核人", "审核时间", "制单人", "制单时间", "状态"
                    };
                }
            };

            // Names are the parameter keys doSearch uses.
            txtWaterCode.setName("waterCode");
            cmbStatus.setName("status");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            cmbType.setName("type");
            this.add(tbList.getConentPanel(), BorderLayout.CENTER);
            bindListener();
        }

        /**
         * Same rules as OrderSummary.doSearch: both dates required, combo index 0 skipped, type
         * sent as a string value, order number sent raw, product text trimmed.
         */
        private void doSearch() {
            if (StockListPanel.isInit()) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            //起始时间
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            if (params.keySet().size() != 2) {
                MessageDialog.show(MessageConstant.MSG_SELECT_SEARCH_TIME);
                return;
            }
            Stream.of(cmbStatus, cmbType, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    if (c.getName().equals("type")) {
                        params.put(c.getName(), c.getSelectedItem().getStringValue());
                    } else {
                        params.put(c.getName(), c.getSelectedItem().getIntValue());
                    }
                }
            });
            Stream.of(txtWaterCode).forEach(c -> {
                if (Utils.isNotEmpty(c.getText())) {
                    params.put(c.getName(), c.getText());
                }
            });
            if (Utils.isNotEmpty(txtNameOrBarcode.getText())) {
                params.put("nameOrBarcode", txtNameOrBarcode.getText().trim());
            }
            tbList.search(params);
        }

        @Override
        public void load() {
            // Loading reruns the search with the current filters.
            doSearch();
        }

        private void bindListener() {
            // The search button reruns doSearch.
            this.btnSearch.addActionListener((ActionEvent evt) -> {
                doSearch();
            });
        }

    }

    /**
     * 采购明细 销售明细
     */
    class MaterialPurchaseByType extends JPanel implements ILoad {
        /**
         * Purchase and wholesale document report. typeIndex fixes the document type (0 Purchase, 1
         * Purchase_Refund, 2 Sales, 3 Sales_Refund), and searchType picks
         * MaterialPurchaseSynchronized's summary query (0) or detailed query (any other value).
         * typeIndex 2 and 3 add cost and gross profit columns.
         */
        private JButton btnSearch;
        private JSumPageTable<MaterialPurchaseDetailInfoDto> tbList;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JComboBox<JOption> cmbType;
        private JTextField txtWaterCode;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JTextField txtNameOrBarcode;
        /**
         * 0 selects the summary query and layouts. It is compared with equals, so it must not be
         * null.
         */
        private Integer searchType = 0;
        /**
         * Position in cmbType's four options. Values below 2 use the layouts without cost or
         * profit.
         */
        private int typeIndex;

        public MaterialPurchaseByType(int typeIndex, Integer searchType) {
            this.typeIndex = typeIndex;
            this.searchType = searchType;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        private void initComponents() {
            JPanel jPanel1 = new JPanel();
            txtWaterCode = new JTextField();
            JLabel jLabel1 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel2 = new JLabel();
            cmbStatus = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            cmbType = new JComboBox<>();
            JLabel jLabel4 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            dpPurchaseEndTime = new JDatePicker();
            // Both dates start at today, satisfying the two-date check on a first load.
            dpPurchaseBeginTime.setDateToToday();
            dpPurchaseEndTime.setDateToToday();
            JLabel jLabel5 = new JLabel();
            JLabel jLabel6 = new JLabel();
            btnSearch = new JButton();
            JLabel lblNameOrBarcode = new JLabel("商品");
            txtNameOrBarcode = new JPlaceholderText("名称/条码");
            jLabel1.setText("审核");
            jLabel2.setText("单号");
            jLabel3.setText("状态");
            jLabel4.setText("类型");
            jLabel5.setText("时间");
            jLabel6.setText("--");
            btnSearch.setText("搜索");
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);

            // Reviewer options: an all-employees entry at index 0, which is not sent, then each
            // stock user by id.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
                    GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
            cmbReviewEmployeeId.setModel(options);
            JOption jOption1 = new JOption("全部", Integer.valueOf(-1));
            JOption jOption2 = new JOption("已审核", Integer.valueOf(1));
            JOption jOption3 = new JOption("未审核", Integer.valueOf(0));
            cmbStatus.setModel(jOption1, jOption2, jOption3);
            // The status filter starts on reviewed (value 1).
            cmbStatus.setSelectedItem(jOption2);

            JOption jOptionType1 = new JOption("采购入库单", MaterialPurchaseType.Purchase);
            JOption jOptionType2 = new JOption("采购退货单", MaterialPurchaseType.Purchase_Refund);
            JOption jOptionType3 = new JOption("批发销售单", MaterialPurchaseType.Sales);
            JOption jOptionType4 = new JOption("销售退货单", MaterialPurchaseType.Sales_Refund);
            cmbType.setModel(jOptionType1, jOptionType2, jOptionType3, jOptionType4);
            // typeIndex 0 to 3 selects the fixed document type. doSearch sends a type only for 1
            // to 3, because index 0 is treated as the catch-all there.
            cmbType.setSelectedIndex(typeIndex);
            cmbType.setEnabled(false);


            // Same two-row filter layout as the order panels.
            GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtWaterCode, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel1)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbReviewEmployeeId, 160, 160, 160)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel3)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(lblNameOrBarcode)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtNameOrBarcode, 100, 100, 170)
                                            .addGap(0, 176, Short.MAX_VALUE)
                                    )


                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel4)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbType, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel5)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpPurchaseBeginTime, 185, 185, 185)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel6)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGap(10, 10, 10)
                                            .addComponent(dpPurchaseEndTime, 185, 185, 185)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    )

                            )
                            .addContainerGap()
                    )
            );
            jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbReviewEmployeeId)
                                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbStatus)
                                    .addComponent(lblNameOrBarcode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtNameOrBarcode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            )
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime)
                                            .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime))

                            )
                            .addGap(10, 10, 10)
                    )
            );
            this.add(jPanel1, BorderLayout.PAGE_START);

            // Table whose row, width and header layouts depend on both searchType and typeIndex.
            tbList = new JSumPageTable<MaterialPurchaseDetailInfoDto>() {
                MaterialPurchaseDetailInfoDto sumData;

                @Override
                public MaterialPurchaseDetailInfoDto getSumData() {
                    // Defaults the totals row to Purchase, so getRowData can read its type before
                    // the first query.
                    if (sumData == null) {
                        sumData = new MaterialPurchaseDetailInfoDto();
                        sumData.setType(MaterialPurchaseType.Purchase);
                    }
                    return sumData;
                }

                String[] statusText = new String[]{
                        "<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"
                };

                @Override
                public List<MaterialPurchaseDetailInfoDto> getData(Pages<?> page) {
                    // Returns nothing during a tab rebuild.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<MaterialPurchaseDetailInfoDto> list;
                    // searchType 0 runs the summary query; any other value runs the detailed one.
                    if (searchType.equals(0)) {
                        list = MaterialPurchaseSynchronized.findReportSummary(page);
                    } else {
                        list = MaterialPurchaseSynchronized.findReportDetailed(page);
                    }
                    // Replaces the totals row with the query's totals, typed from the pinned combo
                    // through MaterialPurchaseType.valueOf.
                    if (page.getAmount() != null) {
                        sumData = (MaterialPurchaseDetailInfoDto) page.getAmount();
                        sumData.setType(MaterialPurchaseType.valueOf(cmbType.getSelectItemStringValue()));
                    }
                    return list;
                }

                @Override
                protected int[] getColumnPosition() {
                    // A single alignment set is used for every layout.
                    return new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER,
                            SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                            SwingConstants.CENTER, SwingConstants.CENTER
                    };
                }


                @Override
                //列表数据
                protected String[] getRowData(MaterialPurchaseDetailInfoDto e) {
                    // A row without a positive goods id is the totals row; its status cell is
                    // blank.
                    boolean isSumData = !Utils.greaterZero(e.getGoodsId());

                    // Summary rows have no order number. typeIndex 0 and 1 show counts and amounts
                    // only; 2 and 3 insert total cost, total profit and profit rate after the
                    // total amount.
                    if (searchType.equals(0)) {
                        if (typeIndex < 2) {
                            return new String[]{
                                    e.getShopName(),
                                    e.getBarcode(),
                                    e.getGoodsName(),
                                    e.getUnit(),
                                    e.getStandard(),
                                    Utils.formatNumber(e.getTotalCount()),
                                    getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                                    Utils.formatNumber(e.getGiveCount()),
                                    getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                                    Utils.formatNumber(e.getEffectiveCount()),
                                    getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                                    isSumData ? "" : statusText[e.getStatus()],
                            };
                        } else {
                            // Profit rate is cut to its integer part and followed by %, so 12.7
                            // shows as 12%. A null rate gives an empty string, which still passes
                            // through getHideText.
                            return new String[]{
                                    e.getShopName(),
                                    e.getBarcode(),
                                    e.getGoodsName(),
                                    e.getUnit(),
                                    e.getStandard(),
                                    Utils.formatNumber(e.getTotalCount()),
                                    getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                                    getHideText(Utils.formatAmount(e.getCostAmount()), e.getType().toString()),
                                    getHideText(Utils.formatAmount(e.getProfit()), e.getType().toString()),
                                    getHideText(e.getProfitRatio() == null ? "" : e.getProfitRatio().intValue() + "%", e.getType().toString()),
                                    Utils.formatNumber(e.getGiveCount()),
                                    getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                                    Utils.formatNumber(e.getEffectiveCount()),
                                    getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                                    isSumData ? "" : statusText[e.getStatus()],
                            };
                        }
                    }
                    // Detailed rows for typeIndex 0 and 1 add production date, shelf life in days
                    // (blank unless positive), expiry date, reviewer and creator.
                    if (typeIndex < 2) {
                        return new String[]{
                                e.getWaterCode(),
                                e.getShopName(),
                                e.getBarcode(),
                                e.getGoodsName(),
                                e.getUnit(),
                                e.getStandard(),
                                Utils.formatNumber(e.getTotalCount()),
                                getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                                Utils.formatNumber(e.getGiveCount()),
                                getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                                Utils.formatNumber(e.getEffectiveCount()),
                                getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                                e.getProduceDate(),
                                Utils.greaterZero(e.getShelfLife()) ? e.getShelfLife().toString() + "天" : "",
                                e.getExpireDate(),
                                e.getReviewEmployeeName(),
                                e.getReviewTime(),
                                e.getPurchaseEmployeeName(),
                                e.getPurchaseTime(),
                                isSumData ? "" : statusText[e.getStatus()],
                        };
                    }
                    // Detailed rows for typeIndex 2 and 3 add cost price, cost amount, profit,
                    // profit rate and remark, all price cells subject to the type's visibility.
                    return new String[]{
                            e.getWaterCode(),
                            e.getShopName(),
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            Utils.formatNumber(e.getTotalCount()),
                            getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                            getHideText(Utils.formatAmount(e.getCostPrice()), e.getType().toString()),
                            getHideText(Utils.formatAmount(e.getCostAmount()), e.getType().toString()),
                            getHideText(Utils.formatAmount(e.getProfit()), e.getType().toString()),
                            getHideText(e.getProfitRatio() == null ? "" : e.getProfitRatio().intValue() + "%", e.getType().toString()),
                            Utils.formatNumber(e.getGiveCount()),
                            getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                            Utils.formatNumber(e.getEffectiveCount()),
                            getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                            e.getReviewEmployeeName(),
                            e.getReviewTime(),
                            e.getPurchaseEmployeeName(),
                            e.getPurchaseTime(),
                            e.getRemark(),
                            isSumData ? "" : statusText[e.getStatus()],
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // Width sets chosen by the same searchType and typeIndex tests as getRowData
                    // and getColumnNames.
                    if (searchType.equals(0)) {
                        if (typeIndex < 2) {
                            return new int[]{160, 160, 160, 100, 100,
                                    100, 100, 100, 100, 100, 100, 120,
                            };
                        } else {
                            return new int[]{160, 160, 160, 100, 100,
                                    100, 100, 100, 100, 100, 100, 100, 100, 100, 120,
                            };
                        }
                    }
                    if (typeIndex < 2) {
                        return new int[]{160, 160, 160, 160, 100, 100,
                                100, 100, 100, 100, 100, 100, 100, 100,
                                100, 120, 150, 120, 150, 120
                        };
                    }
                    return new int[]{160, 160, 160, 160, 100, 100,
                            100, 100, 100, 100, 100, 100, 100, 100, 100,
                            100, 120, 150, 120, 150,
                            120, 120
                    };
                }

                @Override
                //列头
                protected String[] getColumnNames() {
                    // Headers follow the same four cases as getRowData: summary or detail,
                    // purchase or sales side.
                    if (searchType.equals(0)) {
                        if (typeIndex < 2) {
                            return new String[]{"销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额",
                                    "赠送数量", "赠送金额", "有效数量", "有效金额",
                                    "状态"
                            };
                        } else {
                            return new String[]{"销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额",
                                    "总成本", "总毛利", "毛利率",
                                    "赠送数量", "赠送金额", "有效数量", "有效金额",
                                    "状态"
                            };
                        }
                    }
                    if (typeIndex < 2) {
                        return new String[]{"单号", "销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额", "赠送数量", "赠送金额",
                                "有效数量", "有效金额", "生产日期", "有效期", "过期日期", "审核人", "审核时间", "制单人", "制单时间", "状态"
                        };
                    }
                    return new String[]{"单号", "销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额", "成本价", "成本金额", "毛利",
                            "毛利率", "赠送数量", "赠送金额", "有效数量", "有效金额", "审核人", "审核时间", "制单人", "制单时间", "备注", "状态",
                    };
                }
            };

            // Keeps the fixed widths instead of fitting columns to the view.
            tbList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            // Names are the parameter keys doSearch uses.
            txtWaterCode.setName("waterCode");
            cmbStatus.setName("status");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            cmbType.setName("type");
            this.add(tbList.getConentPanel(), BorderLayout.CENTER);
            bindListener();
        }

        @Override
        public void load() {
            // Loading reruns the search with the current filters.
            doSearch();
        }

        /**
         * Builds the same map as the order panels. Example: typeIndex 2 adds type set to the Sales
         * option's string value, while typeIndex 0 sends no type because index 0 is skipped.
         */
        private void doSearch() {
            if (StockListPanel.isInit()) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            //起始时间
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            if (params.keySet().size() != 2) {
                MessageDialog.show(MessageConstant.MSG_SELECT_SEARCH_TIME);
                return;
            }
            Stream.of(cmbStatus, cmbType, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    if (c.getName().equals("type")) {
                        params.put(c.getName(), c.getSelectedItem().getStringValue());
                    } else {
                        params.put(c.getName(), c.getSelectedItem().getIntValue());
                    }
                }
            });

            Stream.of(txtWaterCode).forEach(c -> {
                if (Utils.isNotEmpty(c.getText())) {
                    params.put(c.getName(), c.getText());
                }
            });
            if (Utils.isNotEmpty(txtNameOrBarcode.getText())) {
                params.put("nameOrBarcode", txtNameOrBarcode.getText().trim());
            }
            tbList.search(params);
        }

        private void bindListener() {
            // The search button reruns doSearch.
            this.btnSearch.addActionListener((ActionEvent evt) -> {
                doSearch();
            });
        }


    }

    /**
     * 损益报表
     */
    class StockLossPanel extends JPanel implements ILoad {
        /**
         * Stock loss report from StockLossSynchronized: summary when searchType is 0, detailed
         * otherwise. Unlike the other document panels, its type combo stays enabled and has a
         * leading all entry, so a type filter is sent only when Loss, Consume or Overflow is
         * picked.
         */
        private JButton btnSearch;
        private JSumPageTable<StockLossDetailInfoDto> tbList;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JComboBox<JOption> cmbType;
        private JTextField txtWaterCode;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JTextField txtNameOrBarcode;
        /**
         * 0 selects the summary query and layout; compared with equals, so it must not be null.
         */
        private Integer searchType = 0;

        public StockLossPanel(Integer searchType) {
            this.searchType = searchType;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        private void initComponents() {
            JPanel jPanel1 = new JPanel();
            txtWaterCode = new JTextField();
            JLabel jLabel1 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel2 = new JLabel();
            cmbStatus = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            cmbType = new JComboBox<>();
            JLabel jLabel4 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            dpPurchaseEndTime = new JDatePicker();
            // Both dates start at today, satisfying the two-date check on a first load.
            dpPurchaseBeginTime.setDateToToday();
            dpPurchaseEndTime.setDateToToday();
            JLabel jLabel5 = new JLabel();
            JLabel jLabel6 = new JLabel();
            btnSearch = new JButton();
            JLabel lblNameOrBarcode = new JLabel("商品");
            txtNameOrBarcode = new JPlaceholderText("名称/条码");
            jLabel1.setText("审核");
            jLabel2.setText("单号");
            jLabel3.setText("状态");
            jLabel4.setText("类型");
            jLabel5.setText("时间");
            jLabel6.setText("--");
            btnSearch.setText("搜索");
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);

            // Reviewer options: an all-employees entry at index 0, which is not sent, then each
            // stock user by id.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
                    GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
            cmbReviewEmployeeId.setModel(options);
            JOption jOption1 = new JOption("全部", Integer.valueOf(-1));
            JOption jOption2 = new JOption("已审核", Integer.valueOf(1));
            JOption jOption3 = new JOption("未审核", Integer.valueOf(0));
            cmbStatus.setModel(jOption1, jOption2, jOption3);
            // The status filter starts on reviewed (value 1).
            cmbStatus.setSelectedItem(jOption2);

            // The all entry holds -1 and sits at index 0, so doSearch does not send it; the others
            // hold StockLossType constants and are sent as string values under type.
            JOption jOptionType1 = new JOption("全部", Integer.valueOf(-1));
            JOption jOptionType12 = new JOption("报损", StockLossType.Loss);
            JOption jOptionType13 = new JOption("领取", StockLossType.Consume);
            JOption jOptionType14 = new JOption("报溢", StockLossType.Overflow);
            cmbType.setModel(jOptionType1, jOptionType12, jOptionType13, jOptionType14);

            // Same two-row filter layout as the other document panels.
            GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtWaterCode, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel1)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbReviewEmployeeId, 160, 160, 160)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel3)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(lblNameOrBarcode)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtNameOrBarcode, 100, 100, 170)
                                            .addGap(0, 176, Short.MAX_VALUE)
                                    )


                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel4)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbType, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel5)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpPurchaseBeginTime, 185, 185, 185)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel6)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGap(10, 10, 10)
                                            .addComponent(dpPurchaseEndTime, 185, 185, 185)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    )

                            )
                            .addContainerGap()
                    )
            );
            jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbReviewEmployeeId)
                                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbStatus)
                                    .addComponent(lblNameOrBarcode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtNameOrBarcode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            )
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime)
                                            .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime))

                            )
                            .addGap(10, 10, 10)
                    )
            );
            this.add(jPanel1, BorderLayout.PAGE_START);

            // Loss table. Amount visibility uses one fixed stock type for every row.
            tbList = new JSumPageTable<StockLossDetailInfoDto>() {
                StockLossDetailInfoDto sumData;

                @Override
                public StockLossDetailInfoDto getSumData() {
                    // An untyped totals object is enough here: amounts use a fixed StockType, and
                    // the type column is blank on the totals row.
                    if (sumData == null) {
                        sumData = new StockLossDetailInfoDto();
                    }
                    return sumData;
                }

                // Maps a stock loss type name to its label. Loss and Overflow match exactly; any
                // other value, Consume included, gets the consume label. sType must be non-null.
                String getType(String sType) {
                    if (sType.equals("Loss"))
                        return "报损";
                    else if (sType.equals("Overflow"))
                        return "报溢";
                    else
                        return "领取";
                }

                // Indexed by status, which must be 0 (unreviewed) or 1 (reviewed).
                String[] statusText = new String[]{
                        "<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"
                };

                @Override
                public List<StockLossDetailInfoDto> getData(Pages<?> page) {
                    // Returns nothing during a tab rebuild.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<StockLossDetailInfoDto> list;
                    // searchType 0 runs the summary query; any other value runs the detailed one.
                    if (searchType.equals(0)) {
                        list = StockLossSynchronized.findReportSummary(page);
                    } else {
                        list = StockLossSynchronized.findReportDetailed(page);
                    }
                    // Query totals replace the totals row as they come; no type is set on them.
                    if (page.getAmount() != null) {
                        sumData = (StockLossDetailInfoDto) page.getAmount();
                    }
                    return list;
                }

                @Override
                protected int[] getColumnPosition() {
                    // Alignments for the leading nine columns.
                    return new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT,
                            SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                    };
                }


                @Override
                //列表数据
                protected String[] getRowData(StockLossDetailInfoDto e) {
                    // A row without a positive goods id is the totals row; its status and type
                    // cells are blank.
                    boolean isSumData = !Utils.greaterZero(e.getGoodsId());
                    // Summary rows: order, shop, goods, counts and total amount, with the amount
                    // hidden by StockType.stock_loss_loss's permission whatever the row's actual
                    // type.
                    if (searchType.equals(0)) {
                        return new String[]{
                                e.getWaterCode(),
                                e.getShopName(),
                                e.getBarcode(),
                                e.getGoodsName(),
                                e.getUnit(),
                                e.getStandard(),
                                Utils.formatNumber(e.getTotalCount()),
                                getHideText(Utils.formatAmount(e.getTotalAmount()), StockType.stock_loss_loss.getType()),
                                isSumData ? "" : statusText[e.getStatus()],
                        };
                    }
                    // Detailed rows add the creator's name and time and the type label; the type
                    // label is skipped on the totals row, where getType is not called.
                    return new String[]{
                            e.getWaterCode(),
                            e.getShopName(),
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            Utils.formatNumber(e.getTotalCount()),
                            getHideText(Utils.formatAmount(e.getTotalAmount()), StockType.stock_loss_loss.getType()),
                            e.getPurchaseEmployeeName(),
                            e.getPurchaseTime(),
                            isSumData ? "" : getType(e.getType().toString()),
                            isSumData ? "" : statusText[e.getStatus()],
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // Nine widths for the summary and twelve for the detail, matching the header
                    // sets.
                    if (searchType.equals(0)) {
                        return new int[]{160, 160, 160, 160, 160, 120, 120, 120, 120,
                        };
                    }
                    return new int[]{160, 160, 160, 160, 160, 120, 120, 120, 120,
                            120, 120, 120
                    };
                }

                @Override
                //列头
                protected String[] getColumnNames() {
                    // Summary headers end with the status column; detail headers add two employee
                    // columns and the type before it.
                    if (searchType.equals(0)) {
                        return new String[]{"单号", "销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额", "状态"
                        };
                    }
                    return new String[]{"单号", "销售门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额", "审核人", "审核时间",
                            "类型", "状态"
                    };
                }
            };

            // Keeps the fixed widths instead of fitting columns to the view.
            tbList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            // Names are the parameter keys doSearch uses.
            txtWaterCode.setName("waterCode");
            cmbStatus.setName("status");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            cmbType.setName("type");
            this.add(tbList.getConentPanel(), BorderLayout.CENTER);
            bindListener();
        }

        @Override
        public void load() {
            // Loading reruns the search with the current filters.
            doSearch();
        }

        /**
         * Both dates are required as in the other document panels. Example: picking Overflow
         * (index 3) adds type set to that option's string value, while the all entry sends no type
         * key.
         */
        private void doSearch() {
            if (StockListPanel.isInit()) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            //起始时间
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            if (params.keySet().size() != 2) {
                MessageDialog.show(MessageConstant.MSG_SELECT_SEARCH_TIME);
                return;
            }
            Stream.of(cmbStatus, cmbType, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    if (c.getName().equals("type")) {
                        params.put(c.getName(), c.getSelectedItem().getStringValue());
                    } else {
                        params.put(c.getName(), c.getSelectedItem().getIntValue());
                    }
                }
            });

            Stream.of(txtWaterCode).forEach(c -> {
                if (Utils.isNotEmpty(c.getText())) {
                    params.put(c.getName(), c.getText());
                }
            });
            if (Utils.isNotEmpty(txtNameOrBarcode.getText())) {
                params.put("nameOrBarcode", txtNameOrBarcode.getText().trim());
            }
            tbList.search(params);
        }

        private void bindListener() {
            // The search button reruns doSearch.
            this.btnSearch.addActionListener((ActionEvent evt) -> {
                doSearch();
            });
        }


    }

    /**
     * 调拨申请单，调拨单报表
     */
    class StockAllocationPanel extends JPanel implements ILoad {
        /**
         * Allocation report from StockSynchronized (summary when searchType is 0, detailed
         * otherwise), with transfer-in and transfer-out shops and an allocation progress column.
         * typeIndex pins the disabled type combo to Application (0) or Allocation (1), and here
         * the type filter is sent even for index 0.
         */
        private JButton btnSearch;
        private JTextField txtNameOrBarcode;
        private JSumPageTable<StockAllocationDetailInfoDto> tbList;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JTextField txtWaterCode;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JComboBox<JOption> cmbType;
        /**
         * 0 selects the summary query and layout; compared with equals, so it must not be null.
         */
        private Integer searchType = 0;
        private int typeIndex;

        public StockAllocationPanel(int typeIndex, Integer searchType) {
            this.typeIndex = typeIndex;
            this.searchType = searchType;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        private void initComponents() {
            JPanel jPanel1 = new JPanel();
            txtWaterCode = new JTextField();
            JLabel jLabel1 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel2 = new JLabel();
            cmbStatus = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            dpPurchaseEndTime = new JDatePicker();
            // Both dates start at today, satisfying the two-date check on a first load.
            dpPurchaseBeginTime.setDateToToday();
            dpPurchaseEndTime.setDateToToday();
            JLabel jLabel5 = new JLabel();
            JLabel jLabel6 = new JLabel();
            JLabel typeJLabl = new JLabel();
            cmbType = new JComboBox<>();
            btnSearch = new JButton();
            JLabel lblNameOrBarcode = new JLabel("商品");
            txtNameOrBarcode = new JPlaceholderText("名称/条码");

            typeJLabl.setText("类型");
            jLabel1.setText("审核");
            jLabel2.setText("单号");
            jLabel3.setText("状态");
            jLabel5.setText("时间");
            jLabel6.setText("--");
            btnSearch.setText("搜索");
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);

            // Reviewer options: an all-employees entry at index 0, which is not sent, then each
            // stock user by id.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
                    GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
            cmbReviewEmployeeId.setModel(options);
            JOption jOption1 = new JOption("全部", Integer.valueOf(-1));
            JOption jOption2 = new JOption("已审核", Integer.valueOf(1));
            JOption jOption3 = new JOption("未审核", Integer.valueOf(0));
            cmbStatus.setModel(jOption1, jOption2, jOption3);
            // The status filter starts on reviewed (value 1).
            cmbStatus.setSelectedItem(jOption2);

            // Only two options and no all entry: typeIndex 0 is Application, 1 is Allocation.
            cmbType.setModel(new JOption("调拨申请单", StockAllocationType.Application), new JOption("调拨单", StockAllocationType.Allocation));
            cmbType.setSelectedIndex(typeIndex);
            cmbType.setEnabled(false);
            // Two filter rows, with the type combo on the second row beside the date range and
            // search button.
            GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(jLabel2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtWaterCode, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel1)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbReviewEmployeeId, 160, 160, 160)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel3)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(lblNameOrBarcode)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtNameOrBarcode, 100, 100, 170)
                                            .addGap(0, 176, Short.MAX_VALUE)

                                    )
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                            .addComponent(typeJLabl)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbType, 170, 170, 170)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel5)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpPurchaseBeginTime, 185, 185, 185)
                                            .addGap(10, 10, 10)

                                            .addComponent(jLabel6)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGap(10, 10, 10)
                                            .addComponent(dpPurchaseEndTime, 185, 185, 185)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    )

                            )
                            .addContainerGap()
                    )
            );
            jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbReviewEmployeeId)
                                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cmbStatus)
                                    .addComponent(lblNameOrBarcode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtNameOrBarcode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            )
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(typeJLabl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime)
                                            .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime)
                                    )

                            )
                            .addGap(10, 10, 10)
                    )
            );
            this.add(jPanel1, BorderLayout.PAGE_START);

            // Allocation table with two coloured status columns.
            tbList = new JSumPageTable<StockAllocationDetailInfoDto>() {
                StockAllocationDetailInfoDto sumData;

                @Override
                public StockAllocationDetailInfoDto getSumData() {
                    // Defaults the totals row to Application, so getRowData can read its type
                    // before the first query.
                    if (sumData == null) {
                        sumData = new StockAllocationDetailInfoDto();
                        sumData.setType(StockAllocationType.Application);
                    }
                    return sumData;
                }

                String[] statusText = new String[]{
                        "<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"
                };
                // Indexed by purchase status: 0 not allocated (red), 1 partly allocated (blue), 2
                // completed (green); other values fall outside the array.
                String[] purchaseStatusText = new String[]{
                        "<html><span style=\"color:red;\">未调拨</span></html>",
                        "<html><span style=\"color:blue;\">部分调拨</span></html>",
                        "<html><span style=\"color:green;\">调拨完成</span></html>"
                };

                @Override
                public List<StockAllocationDetailInfoDto> getData(Pages<?> page) {
                    // Returns nothing during a tab rebuild.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<StockAllocationDetailInfoDto> list;
                    // searchType 0 runs StockSynchronized.findReportSummary; any other value runs
                    // the detailed query.
                    if (searchType.equals(0)) {
                        list = StockSynchronized.findReportSummary(page);
                    } else {
                        list = StockSynchronized.findReportDetailed(page);
                    }
                    // Query totals replace the totals row and are retyped from the pinned combo
                    // through StockAllocationType.valueOf.
                    if (page.getAmount() != null) {
                        sumData = (StockAllocationDetailInfoDto) page.getAmount();
                        sumData.setType(StockAllocationType.valueOf(cmbType.getSelectItemStringValue()));
                    }
                    return list;
                }

                @Override
                protected int[] getColumnPosition() {
                    // Alignment set used by both layouts.
                    return new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER,
                            SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
                            SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER
                    };
                }


                // The totals row is recognised by a transfer-in goods id that is not positive;
                // both status columns are blank on that row.
                @Override
                //列表数据
                protected String[] getRowData(StockAllocationDetailInfoDto e) {
                    //是否合计数据
                    boolean isSumData = !Utils.greaterZero(e.getInGoodsId());
                    // Summary rows: order, both shops, goods, counts and amounts, then allocation
                    // progress and review status.
                    if (searchType.equals(0)) {
                        return new String[]{
                                e.getWaterCode(),
                                e.getInShopName(),
                                e.getOutShopName(),
                                e.getBarcode(),
                                e.getGoodsName(),
                                e.getUnit(),
                                e.getStandard(),
                                Utils.formatNumber(e.getTotalCount()),
                                getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                                Utils.formatNumber(e.getGiveCount()),
                                getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                                Utils.formatNumber(e.getEffectiveCount()),
                                getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                                isSumData ? "" : purchaseStatusText[e.getPurchaseStatus()],
                                isSumData ? "" : statusText[e.getStatus()],
                        };
                    }
                    // Detailed rows add package quantity and package total (blank on the totals
                    // row), reviewer, creator, handler and warehouse keeper.
                    return new String[]{
                            e.getWaterCode(),
                            e.getInShopName(),
                            e.getOutShopName(),
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            Utils.formatNumber(e.getTotalCount()),
                            getHideText(Utils.formatAmount(e.getTotalAmount()), e.getType().toString()),
                            Utils.formatNumber(e.getGiveCount()),
                            getHideText(Utils.formatAmount(e.getGiveAmount()), e.getType().toString()),
                            Utils.formatNumber(e.getEffectiveCount()),
                            getHideText(Utils.formatAmount(e.getEffectiveAmount()), e.getType().toString()),
                            isSumData ? "" : Utils.formatNumber(e.getPackageQuantity()),
                            isSumData ? "" : Utils.formatNumber(e.getPackageTotalQuantity()),
                            e.getReviewEmployeeName(),
                            e.getReviewTime(),
                            e.getPurchaseEmployeeName(),
                            e.getPurchaseTime(),
                            e.getHandleEmployeeName(),
                            e.getWarehouseKeeperName(),
                            isSumData ? "" : purchaseStatusText[e.getPurchaseStatus()],
                            isSumData ? "" : statusText[e.getStatus()],
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // Fifteen widths for the summary and twenty-three for the detail, matching the
                    // header sets.
                    if (searchType.equals(0)) {
                        return new int[]{160, 160, 160, 120, 120,
                                120, 120, 120, 120, 120, 120, 120, 120, 120, 120
                        };
                    }
                    return new int[]{160, 160, 160, 120, 120,
                            120, 120, 120, 120, 120, 120, 120, 120, 120,
                            120, 120, 150, 120, 150, 120, 120, 120, 120
                    };
                }

                @Override
                //列头
                protected String[] getColumnNames() {
                    // Summary headers end with allocation status and review status; detail headers
                    // add package, employee and time columns before them.
                    if (searchType.equals(0)) {
                        return new String[]{"单号", "调入门店", "调出门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额",
                                "赠送数量", "赠送金额", "有效数量", "有效金额", "调拨状态", "状态"
                        };
                    }
                    return new String[]{"单号", "调入门店", "调出门店", "商品条码", "商品名称", "单位", "规格", "总数量", "总金额",
                            "赠送数量", "赠送金额", "有效数量", "有效金额", "包装数量", "包装总数", "审核人",
                            "审核时间", "制单人", "制单时间", "处理人", "仓库管理员", "调拨状态", "状态"
                    };
                }
            };

            // Keeps the fixed widths instead of fitting columns to the view.
            tbList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Names are the parameter keys doSearch uses.
            txtWaterCode.setName("waterCode");
            cmbStatus.setName("status");
            cmbType.setName("type");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            this.add(tbList.getConentPanel(), BorderLayout.CENTER);
            bindListener();
        }

        @Override
        public void load() {
            // Loading reruns the search with the current filters.
            doSearch();
        }

        /**
         * Both dates are required, as in the other document panels, before any filter is added.
         */
        private void doSearch() {
            if (StockListPanel.isInit()) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            //起始时间
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            if (params.keySet().size() != 2) {
                MessageDialog.show(MessageConstant.MSG_SELECT_SEARCH_TIME);
                return;
            }
            // Status and reviewer send int values and skip index 0, as elsewhere.
            Stream.of(cmbStatus, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            // The type goes in as the option's value object from getValue, not a string. Because
            // the test is >= 0, index 0 (Application) is sent too; only a missing selection (-1)
            // leaves it out.
            Stream.of(cmbType).forEach(c -> {
                if (c.getSelectedIndex() >= 0) {
                    params.put(c.getName(), c.getSelectedItem().getValue());
                }
            });
            // The order number is sent as typed when it is not empty.
            Stream.of(txtWaterCode).forEach(c -> {
                if (Utils.isNotEmpty(c.getText())) {
                    params.put(c.getName(), c.getText());
                }
            });
            if (Utils.isNotEmpty(txtNameOrBarcode.getText())) {
                params.put("nameOrBarcode", txtNameOrBarcode.getText().trim());
            }
            tbList.search(params);
        }


        private void bindListener() {
            // The search button reruns doSearch.
            this.btnSearch.addActionListener((ActionEvent evt) -> {
                doSearch();
            });
        }


    }

    /**
     * Puts the given components in one FlowLayout panel, so the outer flow layout places and wraps
     * each label with its field as a single unit.
     */
    private JPanel createParamPanel(JComponent... components) {
        JPanel panel = new JPanel(new FlowLayout());
        for (JComponent c : components) {
            panel.add(c);
        }
        return panel;
    }

    /**
     * 盘点报表
     */
    class StockInventoryInfoPanel extends JPanel implements ILoad {
        /**
         * Stock count report from StockInventorySynchronized.findReportDetailed. Filters sit in a
         * wrapping flow of small grouped panels instead of a GroupLayout. Dates are optional here:
         * the pickers are not preset and doSearch does not require them.
         */
        private JButton btnSearch;
        private JTextField txtNameOrBarcode;
        private JSumPageTable<StockInventoryDetailInfoDto> tbList;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbType;
        private JTextField txtWaterCode;

        private JDatePicker dpBeginTime;
        private JDatePicker dpEndTime;
        /**
         * Raw-typed combos built by Common.createRemainOptionComboBox; their names are the
         * parameter keys countOption, backupsCountOption and differenceCountOption.
         */
        private JComboBox cbxCountOption;
        private JComboBox cbxBackupsCountOption;
        private JComboBox cbxDifferenceCountOption;
        /**
         * Backup number filter, sent under the literal key backupsWatercode rather than a
         * component name.
         */
        private JTextField txtBackupsWatercode;


        public StockInventoryInfoPanel() {
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        private void initComponents() {
            // Shared row height for every preferred size set below.
            int height = 30;  //普通行高

            txtWaterCode = new JPlaceholderText("盘点单号");

            JLabel jLabel1 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel2 = new JLabel();
            cmbType = new JComboBox<>();
            JLabel jLabel4 = new JLabel();
            dpBeginTime = new JDatePicker();
            dpEndTime = new JDatePicker();
            JLabel jLabel5 = new JLabel();
            JLabel jLabel6 = new JLabel();
            btnSearch = new JButton();
            JLabel lblNameOrBarcode = new JLabel("商品");
            txtNameOrBarcode = new JPlaceholderText("名称/条码");
            jLabel1.setText("审核");
            jLabel2.setText("盘点单号");
            jLabel4.setText("类型");
            jLabel5.setText("时间");
            jLabel6.setText("--");
            btnSearch.setText("搜索");
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);

            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
                    GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
            cmbReviewEmployeeId.setModel(options);

            // Count result filter: values 0 to 3 for the four outcomes, plus -1 for all at index
            // 0, which is not sent.
            JOption jOptionType0 = new JOption("全部", Integer.valueOf(-1));
            JOption jOptionType1 = new JOption("盘盈", Integer.valueOf(0));
            JOption jOptionType2 = new JOption("盘损", Integer.valueOf(1));
            JOption jOptionType3 = new JOption("盘对", Integer.valueOf(2));
            JOption jOptionType4 = new JOption("未盘", Integer.valueOf(3));
            cmbType.setModel(jOptionType0, jOptionType1, jOptionType2, jOptionType3, jOptionType4);

            JLabel lblCountOption = new JLabel("盘点数");
            JLabel lblBackupsCountOption = new JLabel("备份数");
            JLabel lblDifferenceCountOption = new JLabel("盈亏数");
            // Each count option combo gets its name right after creation, because doSearch uses
            // that name as its key.
            cbxCountOption = Common.createRemainOptionComboBox();
            cbxCountOption.setName("countOption");
            cbxBackupsCountOption = Common.createRemainOptionComboBox();
            cbxBackupsCountOption.setName("backupsCountOption");
            cbxDifferenceCountOption = Common.createRemainOptionComboBox();
            cbxDifferenceCountOption.setName("differenceCountOption");


            JLabel lblBackupsWatercode = new JLabel("备份单号");
            txtBackupsWatercode = new JPlaceholderText("备份单号");
            // The outer flow lays the grouped filter panels out in order and wraps them.
            JPanel jPanel1 = new JPanel(new JFlowLayout());


            // Fixed preferred sizes, because flow layouts size components to their preferred size.
            cmbReviewEmployeeId.setPreferredSize(new Dimension(160, height));
            jPanel1.add(createParamPanel(jLabel1, cmbReviewEmployeeId));


            cbxCountOption.setPreferredSize(new Dimension(100, height));
            jPanel1.add(createParamPanel(lblCountOption, cbxCountOption));

            cbxBackupsCountOption.setPreferredSize(new Dimension(100, height));
            jPanel1.add(createParamPanel(lblBackupsCountOption, cbxBackupsCountOption));

            cbxDifferenceCountOption.setPreferredSize(new Dimension(100, height));
            jPanel1.add(createParamPanel(lblDifferenceCountOption, cbxDifferenceCountOption));

            txtWaterCode.setPreferredSize(new Dimension(160, height));
            jPanel1.add(createParamPanel(jLabel2, txtWaterCode));


            txtBackupsWatercode.setPreferredSize(new Dimension(160, height));
            jPanel1.add(createParamPanel(lblBackupsWatercode, txtBackupsWatercode));


            txtNameOrBarcode.setPreferredSize(new Dimension(120, height));
            jPanel1.add(createParamPanel(lblNameOrBarcode, txtNameOrBarcode));

            cmbType.setPreferredSize(new Dimension(90, height));
            jPanel1.add(createParamPanel(jLabel4, cmbType));

            // The date range is one group, so both pickers and the separator move together when
            // the bar wraps.
            jPanel1.add(createParamPanel(jLabel5, dpBeginTime, jLabel6, dpEndTime));

            btnSearch.setPreferredSize(new Dimension(80, height));
            jPanel1.add(btnSearch);


            this.add(jPanel1, BorderLayout.PAGE_START);

            // Single detailed layout; no searchType switch.
            tbList = new JSumPageTable<StockInventoryDetailInfoDto>() {
                StockInventoryDetailInfoDto sumData;

                @Override
                public StockInventoryDetailInfoDto getSumData() {
                    // An untyped totals object is enough here: amounts use a fixed stock type.
                    if (sumData == null) {
                        sumData = new StockInventoryDetailInfoDto();
                    }
                    return sumData;
                }

                String[] statusText = new String[]{
                        "<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"
                };

                @Override
                public List<StockInventoryDetailInfoDto> getData(Pages<?> page) {
                    // Returns nothing during a tab rebuild.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<StockInventoryDetailInfoDto> list;
                    // Query totals, if attached to the page, replace the totals row below.
                    list = StockInventorySynchronized.findReportDetailed(page);
                    if (page.getAmount() != null) {
                        sumData = (StockInventoryDetailInfoDto) page.getAmount();
                    }
                    return list;
                }

                @Override
                protected int[] getColumnPosition() {
                    // Alignments for the leading five columns.
                    return new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT,
                            SwingConstants.CENTER,
                    };
                }


                @Override
                //列表数据
                protected String[] getRowData(StockInventoryDetailInfoDto e) {
                    // On the totals row, unit prices and the retail columns are blank; total
                    // amount, counts and difference amount show the totals object's values. Cost
                    // and amount cells follow StockType.stock_inventory's permission, while retail
                    // cells are not passed through getHideText.
                    boolean isSumData = !Utils.greaterZero(e.getGoodsId());
                    return new String[]{
                            e.getWaterCode(),
                            e.getBackupsWaterCode(),
                            e.getShopName(),
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            isSumData ? "" : getHideText(Utils.formatAmount(e.getCostPrice()), StockType.stock_inventory.getType()),
                            isSumData ? "" : getHideText(Utils.formatAmount(e.getCostAmount()), StockType.stock_inventory.getType()),
                            isSumData ? "" : Utils.formatAmount(e.getRetailPrice()),
                            isSumData ? "" : Utils.formatAmount(e.getRetailAmount()),
                            isSumData ? "" : Utils.formatAmount(e.getRetailDifferenceAmount()),
                            getHideText(Utils.formatAmount(e.getTotalAmount()), StockType.stock_inventory.getType()),
                            Utils.formatNumber(e.getCount()),
                            Utils.formatNumber(e.getBackupsCount()),
                            Utils.formatNumber(e.getDifferenceCount()),
                            getHideText(Utils.formatAmount(e.getDifferenceAmount()), StockType.stock_inventory.getType()),
                            e.getReviewEmployeeName(),
                            e.getReviewTime(),
                            e.getCreateTime(),
                            isSumData ? "" : statusText[e.getStatus()],
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // Twenty-one widths, one per header.
                    return new int[]{160, 160, 160, 160, 160, 100, 100,
                            100, 100,
                            100, 100, 100, 100, 100,
                            100, 100, 100, 100, 150,
                            150, 80
                    };
                }

                @Override
                //列头
                protected String[] getColumnNames() {
                    // Twenty-one headers, in the order getRowData produces them.
                    return new String[]{"盘点单号", "备份单号", "销售门店", "商品条码", "商品名称", "单位", "规格",
                            "成本单价", "成本金额",
                            "销售单价", "销售金额", "销售差异金额",
                            "总金额", "盘点数量", "备份数量", "盈亏数量"
                            , "盈亏金额", "审核人", "审核时间", "盘点时间", "状态"
                    };
                }
            };

            // Keeps the fixed widths instead of fitting columns to the view.
            tbList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            // Keys differ from the document panels: dates go under beginTime and endTime, and the
            // count result goes under profitType.
            txtWaterCode.setName("waterCode");
            dpBeginTime.setName("beginTime");
            dpEndTime.setName("endTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            cmbType.setName("profitType");

            this.add(tbList.getConentPanel(), BorderLayout.CENTER);
            bindListener();
        }

        @Override
        public void load() {
            // Loading reruns the search with the current filters.
            doSearch();
        }

        /**
         * Builds the map without the two-date check: missing dates are simply left out. Example:
         * count result at index 2 (value 1) and backup number B1 give profitType=1 and
         * backupsWatercode=B1, plus any dates that are set.
         */
        private void doSearch() {
            if (StockListPanel.isInit()) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            //起始时间
            Stream.of(dpBeginTime, dpEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            // Every combo here, the three count option combos included, sends getIntValue when it
            // is off index 0.
            Stream.of(cmbType, cbxBackupsCountOption, cbxCountOption, cbxDifferenceCountOption, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });

            Stream.of(txtWaterCode).forEach(c -> {
                if (Utils.isNotEmpty(c.getText())) {
                    params.put(c.getName(), c.getText());
                }
            });
            // The backup number is sent as typed, untrimmed.
            if (Utils.isNotEmpty(txtBackupsWatercode.getText())) {
                params.put("backupsWatercode", txtBackupsWatercode.getText());
            }

            if (Utils.isNotEmpty(txtNameOrBarcode.getText())) {
                params.put("nameOrBarcode", txtNameOrBarcode.getText().trim());
            }
            tbList.search(params);
        }

        private void bindListener() {
            // The search button reruns doSearch.
            this.btnSearch.addActionListener((ActionEvent evt) -> {
                doSearch();
            });
        }


    }

    /**
     * 商品库存报表
     */
    class StockGoodsInfoPanel extends JPanel implements ILoad {
        /**
         * Goods stock report from StockSynchronized.findGoodsStockReportSummary, filtered by
         * product text and a two-level category choice. It has no date range, and the small
         * category list is refilled whenever the big category changes.
         */
        private JButton btnSearch;
        private JSumPageTable<GoodsStockDto> tbList;
        private JComboBox<JOption> categoryId;
        private JComboBox<JOption> bigCategoryId;
        private JTextField txtGoodsName;

        public StockGoodsInfoPanel() {
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        private void initComponents() {

            JPanel jPanel1 = new JPanel();
            JLabel jLabel1 = new JLabel();
            jLabel1.setText("商品:");
            // Single text filter; doSearch sends it under nameOrCodeOrBarcode.
            txtGoodsName = new JText("", "条码/名称/简码");

            JLabel jLabel2 = new JLabel();
            JLabel jLabel3 = new JLabel();
            categoryId = new JComboBox<>();
            bigCategoryId = new JComboBox<>();
            btnSearch = new JButton();
            jLabel2.setText("类别");
            jLabel3.setText("--");

            btnSearch.setText("搜索");
            btnSearch.setForeground(Color.WHITE);
            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);

            // Big category options: an all entry at index 0, which is not sent, then every
            // classification from selectAll with its id as value.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部", Utils.ZERO)),
                    GetSqlite.getInstance().getCommodityClassifyService().selectAll().stream().map(s -> new JOption(s.getName(), s.getId()))).toArray(JOption[]::new);
            bigCategoryId.setModel(options);
            // 大类变化时重新加载对应的小类
            bigCategoryId.addItemListener(new ItemListener() {
                // Rebuilds the small category list from the selected big category's id, with an
                // all entry first. The previous small category choice is replaced along with the
                // old model.
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // The selected option's string value must parse as a Long, or this listener
                    // throws.
                    Long id = Long.valueOf(bigCategoryId.getSelectItemStringValue());
                    CommodityClassify commodityClassify = new CommodityClassify();
                    commodityClassify.setId(id);
                    JOption[] options = Stream.concat(Stream.of(new JOption("全部", Utils.ZERO)),
                            GetSqlite.getInstance().getCommodityClassifyService().select(commodityClassify).stream().map(s -> new JOption(s.getName(), s.getId()))).toArray(JOption[]::new);
                    categoryId.setModel(options);
                }
            });
            // One filter row: product text, big category, small category, then the search button.
            GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jLabel1)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(txtGoodsName, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addComponent(jLabel2)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(bigCategoryId, 170, 170, 170)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(jLabel3)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(categoryId, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                    .addGap(10, 10, 10))
                            .addComponent(btnSearch)
                            .addContainerGap(402, Short.MAX_VALUE))
            );
            jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addComponent(txtGoodsName, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)

                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(bigCategoryId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(categoryId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                    .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                            .addGap(10, 10, 10))
            );
            this.add(jPanel1, BorderLayout.PAGE_START);
            // Stock table; a row is the totals row when its id is not positive.
            tbList = new JSumPageTable<GoodsStockDto>() {
                GoodsStockDto sumData;

                @Override
                public GoodsStockDto getSumData() {
                    // Empty totals object until a query attaches one.
                    if (sumData == null) {
                        sumData = new GoodsStockDto();
                    }
                    return sumData;
                }

                @Override
                public List<GoodsStockDto> getData(Pages<?> page) {
                    // Returns nothing during a tab rebuild.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    // Query totals, if attached to the page, replace the totals row below.
                    List<GoodsStockDto> list = StockSynchronized.findGoodsStockReportSummary(page);
                    if (page.getAmount() != null) {
                        sumData = (GoodsStockDto) page.getAmount();
                    }
                    return list;
                }

                @Override
                protected int[] getColumnPosition() {
                    // Alignments for the leading five columns.
                    return new int[]{SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER
                    };
                }


                @Override
                //列表数据
                protected String[] getRowData(GoodsStockDto e) {
                    // On the totals row the three unit price cells are blank. Cost price and stock
                    // amount follow Common.showCostPrice, purchase price follows
                    // Common.showPurchasePrice, and sales price and counts are shown unfiltered.
                    boolean isSumData = !Utils.greaterZero(e.getId());
                    return new String[]{
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            e.getBigCategoryName(),
                            e.getCategoryName(),
                            isSumData ? "" : getHideText(Utils.formatAmount(e.getCostPrice()), Common.showCostPrice()),
                            isSumData ? "" : getHideText(Utils.formatAmount(e.getPurchasePrice()), Common.showPurchasePrice()),
                            isSumData ? "" : Utils.toString(e.getSalesPrice()),
                            Utils.toString(e.getRemainCount()),
                            getHideText(Utils.formatAmount(e.getStockAmount()), Common.showCostPrice()),
                            Utils.toString(e.getUseCount()),
                            Utils.toString(e.getTotalCount()),
                            Utils.toString(e.getPackageQuantity())
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // Width set for the stock columns; widths are fixed because auto-resize is
                    // off.
                    return new int[]{160, 160, 120, 120, 120, 120,
                            120, 120, 120, 120, 120, 120, 120
                    };
                }

                @Override
                //列头
                protected String[] getColumnNames() {
                    // Headers in the same order as getRowData's values.
                    return new String[]{"条码", "商品名称", "单位", "规格", "大类", "小类", "成本价", "进价", "销售价", "剩余库存", "剩余库存总成本",
                            "使用库存", "总库存", "包装数"
                    };
                }
            };

            // Keeps the fixed widths instead of fitting columns to the view.
            tbList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            // Names are the parameter keys doSearch uses.
            txtGoodsName.setName("nameOrCodeOrBarcode");
            bigCategoryId.setName("bigCategoryId");
            categoryId.setName("categoryId");
            this.add(tbList.getConentPanel(), BorderLayout.CENTER);
            bindListener();
        }

        @Override
        public void load() {
            // Loading reruns the search with the current filters.
            doSearch();
        }

        /**
         * Categories are sent as int values when off their all entry, and product text is sent
         * untrimmed. No dates are needed, so an untouched filter bar sends an empty map.
         */
        private void doSearch() {
            if (StockListPanel.isInit()) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            Stream.of(bigCategoryId, categoryId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            if (Utils.isNotEmpty(txtGoodsName.getText())) {
                params.put(txtGoodsName.getName(), txtGoodsName.getText());
            }
            tbList.search(params);
        }

        private void bindListener() {
            // The search button reruns doSearch.
            this.btnSearch.addActionListener((ActionEvent evt) -> {
                doSearch();
            });
        }

    }

    /**
     * 类对象ILoad初始化监听器
     */
    class ItemChangeListener implements ChangeListener {

        /**
         * Handles tab switches. It loads the newly selected report, then records that report's
         * slot in panels under ConfigProperties.KEY_STOCK_TYPE. During a rebuild the load reaches
         * reports whose search returns early under the init flag.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            JTabbedPane source = (JTabbedPane) e.getSource();
            int index = source.getSelectedIndex();
            // -1 means no tab is selected, as after removeAll has cleared the pane.
            if (index == -1) {
                return;
            }
            // The component of a tab is the report added for it by initPermission, so it is one of
            // the panels entries.
            Component component = source.getComponentAt(index);
            if (component instanceof ILoad) {
                ((ILoad) component).load();
            }
            // Only tab positions after the first are saved; selecting tab 0 keeps the slot stored
            // earlier.
            if (getSelectedIndex() > 0) {
                try {

                    // Finds the selected report's slot by identity and stores it only if the slot
                    // is below StockType.stock_cost_correct's id. For example, in the non-formal
                    // layout the loss report's tab stores "4" when 4 is below that id.
                    for (int i = 1; i < panels.length; i++) {
                        if (i < StockType.stock_cost_correct.getId()) {
                            if (component == panels[i]) {
                                ConfigProperties.setString(ConfigProperties.KEY_STOCK_TYPE, String.valueOf(i));
                            }
                        }
                    }
                } catch (Exception e2) {
                    // A failure while saving the setting is printed and ignored, so the tab switch
                    // itself still completes.
                    e2.printStackTrace();
                }
            }
        }

    }
}
