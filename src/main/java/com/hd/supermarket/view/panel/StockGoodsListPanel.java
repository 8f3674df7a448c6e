/*
 * Shows a filterable, paged goods stock table with a totals row, in one of several layouts picked
 * by listType. Types 1 (dates and remaining days), 2 (lower limit) and 3 (upper limit) change the
 * filters, columns and request flags; any other value uses the general layout, and type 0 also
 * loads member deposit balances. Every filter control is created in initComponents before
 * bindListener attaches listeners. doSearch reads the controls into a parameter map for
 * tbStockList.search, which calls getData and getSumData to fetch rows and totals for the shop
 * chosen in cbxShop. Combo box changes queue doSearch with invokeLater, and load() guards against
 * queueing it twice.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MemberDepositDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class StockGoodsListPanel extends JPanel implements ILoad {

    /**
     * Splits into ten labels; "至,天" gives two entries, so 6 is "至", 7 is "天", 8 is production date
     * and 9 is expiry date.
     */
    static String stockSearchText = "库存," +
            "大类," +
            "小类," +
            "剩余天数," +
            "最小天数," +
            "最大天数," +
            "至,天," +
            "生产日期," +
            "过期日期";
    private int listType;
    private Boolean isDefaultShop;
    /**
     * Static and rebuilt by each constructor from the same constant, so every instance sees the
     * same ten entries.
     */
    private static String[] texts;

    /**
     * Filled only when listType is 0, and only once at construction; later searches do not refresh
     * these balances.
     */
    private List<MemberDepositDto> memberDepositDtos = new ArrayList<>();

    /**
     * Same as the two-argument constructor with isDefaultShop false, so the shop box lists all
     * shops.
     */
    public StockGoodsListPanel(int listType) {
        texts = stockSearchText.split(",");
        this.listType = listType;
        this.isDefaultShop = false;
        if (Utils.ZERO.equals(listType)) {
            memberDepositDtos = getDeposit();
        }
        setLayout(new BorderLayout());
        setBorder(App.Swing.LEFT_BORDER);
        initComponents();
    }

    /**
     * When isDefaultShop is true, the shop box holds only the session's shop and its panel is not
     * added to the search bar.
     */
    public StockGoodsListPanel(int listType, Boolean isDefaultShop) {
        texts = stockSearchText.split(",");
        this.listType = listType;
        this.isDefaultShop = isDefaultShop;
        if (Utils.ZERO.equals(listType)) {
            memberDepositDtos = getDeposit();
        }
        setLayout(new BorderLayout());
        setBorder(App.Swing.LEFT_BORDER);
        initComponents();
    }

    /**
     * Sends an empty filter with the arguments ONE and 10000 and returns the deposit sums used for
     * the deposit column in the general layout.
     */
    public static List<MemberDepositDto> getDeposit() {
        JSONObject params = new JSONObject();
        return MemberSynchronized.getMemberDepositSum(params, Utils.ONE, 10000);
    }

    private static boolean showCostPrice() {
        return Common.showCostPrice();
    }

    /**
     * Decides whether prices for the selected shop may be shown. A user whose identity equals ONE
     * always passes; otherwise the session shop id must equal the selected shop's value as a
     * string.
     */
    private boolean isUserShop() {
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return true;
        }
        return Session.currentSession().getShopId().toString().equals(cbxShop.getSelectItemStringValue());
    }

    /**
     * Builds cbxShop even when the panel is hidden or not added, because getData, getSumData and
     * isUserShop all read its selection.
     */
    private JPanel initShopOptionPanel() {
        List<ShopEntity> shopEntities = new ArrayList<>();
        if (isDefaultShop) {
            ShopEntity shopEntity = Session.currentSession().getShopEntity();
            shopEntities.add(shopEntity);
        } else {
            shopEntities = ShopSynchronized.getAllShop();

        }
        JOption[] shopOption = shopEntities.stream()
                .map(shop -> new JOption(shop.getName(), shop.getId()))
                .toArray(JOption[]::new);

        cbxShop = new JComboBox<>(shopOption);
        // Finds the index of the session's shop; a shop id that is null or not above zero becomes
        // 0. With shops 5, 8 and 12 and session shop 8, the loop stops at x = 1.
        int x = 0;
        int shopId = Utils.greaterZero(Session.currentSession().getShopId()) ? Session.currentSession().getShopId().intValue() : 0;
        for (JOption option : shopOption) {
            if (option.getValue().equals(shopId)) {
                break;
            }
            x++;
        }
        // 如果全部没有匹配默认0为全部
        if (x != shopOption.length) {
            // Runs before the listener below is attached, so choosing the first shop does not
            // start a search.
            cbxShop.setSelectedIndex(x);
        }

        cbxShop.setPreferredSize(new Dimension(200, 35));

        cbxShop.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; filtering on SELECTED gives one search per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    SwingUtilities.invokeLater(() -> doSearch());
                }
            }
        });
        JLabel lblShop = new JLabel("门店:");
        JPanel panel = initBorderLayoutPanel(lblShop, cbxShop);

        // Only the type 0 layout shows the shop chooser.
        panel.setVisible(listType == 0);
        return panel;
    }

    /**
     * Label on the left, component filling the rest.
     */
    private static JPanel initBorderLayoutPanel(JLabel label, JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.WEST);
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }


    private JComboBox cbxRemainOption;

    /**
     * The stock-quantity option is shown only in the type 0 layout; doSearch sends its value only
     * when it is above zero.
     */
    private JPanel initRemainOptionPanel() {
        JLabel lblRemainOption = new JLabel(texts[0]);
        cbxRemainOption = Common.createRemainOptionComboBox();
        cbxRemainOption.setPreferredSize(new Dimension(110, 35));

        JPanel panel = initBorderLayoutPanel(lblRemainOption, cbxRemainOption);
        panel.setVisible(listType == 0);
        return panel;
    }

    private JComboBox cbxRemainDaysOption;

    /**
     * Remaining-days presets are shown only in the type 1 layout. Their codes are turned into day
     * ranges by the switch in doSearch.
     */
    private JPanel initRemainDaysPanel() {
        JLabel lblRemainOption = new JLabel(texts[3]);
        cbxRemainDaysOption = Common.createRemainDaysOptionComboBox();
        cbxRemainDaysOption.setPreferredSize(new Dimension(135, 35));

        JPanel panel = initBorderLayoutPanel(lblRemainOption, cbxRemainDaysOption);
        panel.setVisible(listType == 1);
        return panel;
    }

    private JTextField txtMinRemainDays;
    private JTextField txtMaxRemainDays;
    private JPanel selfRemainDaysPanel;

    /**
     * Reads as "min 至 max 天". The panel stays hidden until option "100" is chosen in
     * cbxRemainDaysOption.
     */
    private JPanel initSelfRemainDaysPanel() {
        txtMinRemainDays = new JPlaceholderText(texts[4]);
        Dimension dimension = new Dimension(80, 35);
        txtMinRemainDays.setPreferredSize(dimension);
        txtMaxRemainDays = new JPlaceholderText(texts[5]);
        txtMaxRemainDays.setPreferredSize(dimension);

        JLabel lblMaxDay = new JLabel(texts[7]);
        JLabel lblUntil =
                new JLabel(texts[6]);
        selfRemainDaysPanel = new JPanel(new FlowLayout());
        selfRemainDaysPanel.add(txtMinRemainDays);
        selfRemainDaysPanel.add(lblUntil);
        selfRemainDaysPanel.add(txtMaxRemainDays);
        selfRemainDaysPanel.add(lblMaxDay);
        selfRemainDaysPanel.setVisible(false);

        return selfRemainDaysPanel;
    }

    private JCheckBox cbxHasProduceDate;
    private JDatePicker minProduceDate;
    private JDatePicker maxProduceDate;
    private JPanel maxMinProduceDatePanel;

    /**
     * Two date pickers joined by "-" to form a production date range.
     */
    private JPanel initMaxMinPoduceDatePanel() {
        minProduceDate = new JDatePicker();
        maxProduceDate = new JDatePicker();
        JLabel label = new JLabel("-");
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(minProduceDate);
        panel.add(label);
        panel.add(maxProduceDate);
        return panel;
    }

    /**
     * The range pickers stay hidden until the checkbox is ticked, and doSearch reads them only
     * while it is ticked. The whole panel is shown only in the type 1 layout.
     */
    private JPanel initProduceDatePanel() {
        maxMinProduceDatePanel = initMaxMinPoduceDatePanel();
        maxMinProduceDatePanel.setVisible(false);
        cbxHasProduceDate = new JCheckBox(texts[8]);
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(cbxHasProduceDate);
        panel.add(maxMinProduceDatePanel);

        panel.setVisible(listType == 1);
        return panel;
    }

    private JPanel maxMinExpireDatePanel;

    /**
     * Expiry counterpart of the production date range, with the same structure.
     */
    private JPanel initMaxMinExpireDatePanel() {
        minExpireDate = new JDatePicker();
        maxExpireDate = new JDatePicker();
        JLabel label = new JLabel("-");
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(minExpireDate);
        panel.add(label);
        panel.add(maxExpireDate);
        return panel;
    }

    private JCheckBox cbxHasExpireDate;
    private JDatePicker minExpireDate;
    private JDatePicker maxExpireDate;

    /**
     * Works like the production date panel: the checkbox shows the pickers and enables their
     * values in doSearch, and the panel is type 1 only.
     */
    private JPanel initExpireDatePanel() {
        maxMinExpireDatePanel = initMaxMinExpireDatePanel();
        maxMinExpireDatePanel.setVisible(false);
        cbxHasExpireDate = new JCheckBox(texts[9]);
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(cbxHasExpireDate);
        panel.add(maxMinExpireDatePanel);

        panel.setVisible(listType == 1);
        return panel;
    }

    private JComboBox cbxBigCategory;

    private JPanel initBigCategoryPanel() {
        JLabel lblBigCategory = new JLabel(texts[1]);
        cbxBigCategory = Common.createBigCategoryComboBox();
        cbxBigCategory.setPreferredSize(new Dimension(110, 35));
        return initBorderLayoutPanel(lblBigCategory, cbxBigCategory);
    }

    private JComboBox cbxSmallCategory;

    /**
     * Starts with the small categories for id 0L. The big category listener replaces this model
     * when the big category changes.
     */
    private JPanel initSmallCategoryPanel() {
        JLabel lblSmallCategory = new JLabel(texts[2]);
        cbxSmallCategory = Common.createSmallCategoryComboBox(0L);
        cbxSmallCategory.setPreferredSize(new Dimension(110, 35));
        return initBorderLayoutPanel(lblSmallCategory, cbxSmallCategory);
    }

    private JTextField txtGoodsName;

    private JPanel initGoodsNamePanel() {
        JLabel lblGoodsName = new JLabel();
        lblGoodsName.setText("商品:");
        txtGoodsName = new JText("", "条码/名称/简码");
        txtGoodsName.setPreferredSize(new Dimension(150, 35));
        return initBorderLayoutPanel(lblGoodsName, txtGoodsName);
    }

    private JButton btnSearch;
    private JComboBox cbxCompany;
    /**
     * Maps supplier id to name for the supplier column. When ids repeat, the merge function keeps
     * the first name.
     */
    private Map<Long, String> companyNameMap;
    private JComboBox cbxShop;

    /**
     * Loads suppliers once. A "全部" entry with value ZERO is put first, so index 0 always means no
     * supplier filter.
     */
    private JPanel initCompanyPanel() {
        JLabel lblCompany = new JLabel("供应商");
        List<CompanyInfoDto> companyInfoDtos = StockSynchronized.getCompanyInfo(0);
        companyNameMap = companyInfoDtos.stream()
                .collect(Collectors.toMap(company -> company.getId(),
                        company -> company.getCompanyName(), (k1, k2) -> k1));
        JOption[] companyOption = Stream.concat(Stream.of(new JOption("全部", Utils.ZERO)),
                companyInfoDtos.stream()
                        .map(company -> new JOption(company.getCompanyName(), company.getId()))
        ).toArray(JOption[]::new);
        cbxCompany = new JComboBox<>(companyOption);
        cbxCompany.setName("companyId");
        // Width scales with the frame, e.g. a scale factor of 1.5 gives (int)(180 × 1.5) = 270
        // pixels.
        cbxCompany.setPreferredSize(new Dimension((int) (180.0F * MainFrame.getScaleX()), 35));
        return initBorderLayoutPanel(lblCompany, cbxCompany);
    }

    private JComponent initBtnSearch() {
        btnSearch = new JButton();
        btnSearch.setText("搜索");
        btnSearch.setForeground(Color.WHITE);
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        return btnSearch;
    }

    /**
     * Builds the search bar in display order, then the table, then the listeners. bindListener
     * must come last because it uses fields that the init methods assign.
     */
    private void initComponents() {
        JPanel searchPanel = new JPanel(new JFlowLayout());

        JPanel shopOptionPanel = initShopOptionPanel();
        if (!isDefaultShop) {
            searchPanel.add(shopOptionPanel);
        }
        searchPanel.add(initRemainOptionPanel());
        searchPanel.add(initRemainDaysPanel());
        searchPanel.add(initSelfRemainDaysPanel());
        searchPanel.add(initCompanyPanel());
        searchPanel.add(initProduceDatePanel());
        searchPanel.add(initExpireDatePanel());
        searchPanel.add(initBigCategoryPanel());
        searchPanel.add(initSmallCategoryPanel());
        searchPanel.add(initGoodsNamePanel());
        searchPanel.add(initBtnSearch());
        add(searchPanel, BorderLayout.PAGE_START);

        // Anonymous table that supplies data, totals and column layout, switching on listType for
        // each of them.
        tbStockList = new JSumPageTable<GoodsStockDto>() {
            @Override
            protected GoodsStockDto getSumData() {
                // Prefers totals already in the page. Only the four stock count and amount fields
                // are copied into a fresh object, so the totals row leaves the other columns
                // empty.
                if (page != null) {
                    if (page.getAmount() != null && page.getAmount() instanceof GoodsStockDto) {
                        GoodsStockDto goodsStockDto = (GoodsStockDto) page.getAmount();
                        GoodsStockDto amount = new GoodsStockDto();
                        amount.setStockAmount(goodsStockDto.getStockAmount());
                        amount.setRemainCount(goodsStockDto.getRemainCount());
                        amount.setDateStockAmount(goodsStockDto.getDateStockAmount());
                        amount.setDateRemainCount(goodsStockDto.getDateRemainCount());
                        return amount;
                    } else {
                        // While StockListPanel reports that it is initialising, returns empty
                        // results instead of calling the server; getData does the same.
                        if (StockListPanel.isInit()) {
                            return new GoodsStockDto();
                        }
                        return StockSynchronized.sumGoodsStock(page, Long.valueOf(cbxShop.getSelectItemStringValue()));
                    }
                }
                return new GoodsStockDto();
            }

            @Override
            public List<GoodsStockDto> getData(Pages<?> page) {
                // Fetches one page for the selected shop, whose combo value is parsed as a Long.
                if (StockListPanel.isInit()) {
                    return new ArrayList<>();
                }
                return StockSynchronized.findGoodsStockList(page, Long.valueOf(cbxShop.getSelectItemStringValue()));
            }

            @Override
            protected int[] getColumnPosition() {
                // Barcode and name are left-aligned; the next nine columns are centred.
                return new int[]{
                        JLabel.LEFT, JLabel.LEFT,
                        JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER
                };
            }

            @Override
            protected String[] getRowData(GoodsStockDto e) {
                // Fewer than 7 remaining days, including negative values, are shown in red through
                // Swing's HTML label support. For example, 3 gives a red "3天", 10 gives "10天", and
                // null leaves the cell blank.
                if (listType == 1) {
                    Integer remainDays = e.getRemainDays();
                    String remainDaysStr = "";
                    if (remainDays != null) {
                        if (remainDays < 7) {
                            remainDaysStr = "<html><div style='color:red'>" + remainDays + "天</div></html>";
                        } else {
                            remainDaysStr = remainDays + "天";
                        }
                    }
                    // A supplier name is looked up only for a positive company id. Cost, purchase
                    // price and stock amount are hidden unless the shop check and the matching
                    // permission check both pass; sales price needs only the shop check.
                    return new String[]{
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            Utils.greaterZero(e.getCompanyId()) ? companyNameMap.get(e.getCompanyId()) : "",
                            e.getBigCategoryName(),
                            e.getCategoryName(),
                            e.getProduceDate(),
                            e.getExpireDate(),
                            remainDaysStr,
                            Utils.toString(e.getDateRemainCount()),
                            Common.hideText(isUserShop() && showCostPrice(), e.getCostPrice() == null ? "" : Utils.formatMoney(e.getCostPrice())),
                            Common.hideText(isUserShop() && Common.showPurchasePrice(), e.getPurchasePrice() == null ? "" : Utils.formatMoney(e.getPurchasePrice())),
                            Common.hideText(isUserShop(), e.getSalesPrice() == null ? "" : Utils.formatMoney(e.getSalesPrice())),
                            Common.hideText(isUserShop() && showCostPrice(), Utils.formatMoney(e.getDateStockAmount())),
                    };
                } else if (listType == 2 || listType == 3) {
                    String limitStr = "";
                    // Type 3 shows the upper limit and type 2 the lower limit; a null limit gives
                    // a blank cell.
                    Integer limit = (listType == 3) ? e.getUpperLimit() : e.getLowerLimit();
                    if (limit != null) {
                        limitStr = Utils.formatNumber(limit);
                    }
                    return new String[]{
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            Utils.greaterZero(e.getCompanyId()) ? companyNameMap.get(e.getCompanyId()) : "",
                            e.getBigCategoryName(),
                            e.getCategoryName(),
                            limitStr,
                            Utils.formatNumber(e.getRemainCount()),

                            Common.hideText(isUserShop() && showCostPrice(), e.getCostPrice() == null ? "" : Utils.formatMoney(e.getCostPrice())),
                            Common.hideText(isUserShop() && Common.showPurchasePrice(), e.getPurchasePrice() == null ? "" : Utils.formatMoney(e.getPurchasePrice())),
                            Common.hideText(isUserShop(), e.getSalesPrice() == null ? "" : Utils.formatMoney(e.getSalesPrice())),
                            Common.hideText(isUserShop() && showCostPrice(), Utils.formatMoney(e.getStockAmount()))
                    };
                } else {
                    // Scans every deposit and matches its commodity id, with null treated as 0,
                    // against either the goods id or the merchant food id. The loop does not
                    // break, so the last match wins; with no match the cell shows "0".
                    String depositNum = "0";
                    for (int i = 0; i < memberDepositDtos.size(); i++) {
                        MemberDepositDto memberDepositDto = memberDepositDtos.get(i);
                        Long commodityId = memberDepositDto.getCommodityId() == null ? 0L : memberDepositDto.getCommodityId().longValue();
                        if (commodityId.equals(e.getId()) || commodityId.equals(e.getMerchantFoodId())) {
                            depositNum = String.valueOf(memberDepositDto.getBalanceNumber());
                        }
                    }

                    // The large-package cell is blank when firstPackageQuantity is not above zero
                    // and the id is positive. For example, quantity 0 with id 15 gives "", and
                    // otherwise the package count is shown.
                    return new String[]{
                            e.getBarcode(),
                            e.getGoodsName(),
                            e.getUnit(),
                            e.getStandard(),
                            Utils.greaterZero(e.getCompanyId()) ? companyNameMap.get(e.getCompanyId()) : "",
                            e.getBigCategoryName(),
                            e.getCategoryName(),
                            Utils.toString(e.getRemainCount()),
                            depositNum,
                            (!Utils.greaterZero(e.getFirstPackageQuantity())) && Utils.greaterZero(e.getId()) ? "" : Utils.toString(e.getPackageCount()),
                            Common.hideText(isUserShop() && showCostPrice(), e.getCostPrice() == null ? "" : Utils.formatMoney(e.getCostPrice())),
                            Common.hideText(isUserShop() && Common.showPurchasePrice(), e.getPurchasePrice() == null ? "" : Utils.formatMoney(e.getPurchasePrice())),
                            Common.hideText(isUserShop(), e.getSalesPrice() == null ? "" : Utils.formatMoney(e.getSalesPrice())),
                            Common.hideText(isUserShop() && showCostPrice(), Utils.formatMoney(e.getStockAmount()))
                    };
                }

            }

            @Override
            protected int[] getColumnWidth() {
                // Type 1 gets thirteen widths and the other layouts twelve.
                if (listType == 1) {
                    return new int[]{200, 250, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 150};

                }
                return new int[]{200, 250, 120, 120, 120, 120, 120, 120, 120, 120, 120, 150};
            }

            @Override
            protected String[] getColumnNames() {
                String title;
                switch (listType) {
                    case 1:
                        title = "条码,名称,单位,规格,供应商,大类,小类,生产日期,过期日期,剩余天数,库存数量,成本价,进价,销售价,库存金额,";
                        break;
                    case 2:
                        title = "条码,名称,单位,规格,供应商,大类,小类,库存下限,库存数量,成本价,进价,销售价,库存金额,";
                        break;
                    case 3:
                        title = "条码,名称,单位,规格,供应商,大类,小类,库存上限,库存数量,成本价,进价,销售价,库存金额,";
                        break;
                    default:
                        title = "条码,名称,单位,规格,供应商,大类,小类,库存数量,寄存数量,大包装库存,成本价,进价,销售价,库存金额,";
                        break;
                }
                // String.split drops trailing empty strings, so the trailing comma in each title
                // adds no column.
                return title.split(",");
            }
        };

        add(tbStockList.getConentPanel(), BorderLayout.CENTER);

        bindListener();
    }

    /**
     * Volatile because load() may be called off the event thread. It stops a second search from
     * being queued while one is still pending.
     */
    private volatile boolean isLoad;

    private JSumPageTable<GoodsStockDto> tbStockList;

    @Override
    public void load() {
        // A call made while a search is queued is ignored, not deferred.
        if (isLoad) return;
        isLoad = true;
        // Here doSearch runs on the event thread through invokeLater, as it does for the
        // listeners.
        SwingUtilities.invokeLater(() -> {
            try {
                doSearch();
            } finally {
                // Cleared in finally so that an exception in doSearch does not block later loads.
                isLoad = false;
            }
        });
    }

    /**
     * Collects every filter into a map and leaves out any filter whose value is empty, zero or
     * null, so the server receives no key for it. The table's search then calls getData and
     * getSumData with these parameters.
     */
    private void doSearch() {
        Map<String, Object> params = new HashMap<>();
        if (Utils.isNotEmpty(txtGoodsName.getText())) {
            params.put("nameOrCodeOrBarcode", txtGoodsName.getText());
        }

        // parseInt expects the combo to hold numeric values. The same pattern is used for both
        // category boxes below.
        Integer value = Integer.parseInt(cbxRemainOption.getSelectItemStringValue());
        if (Utils.greaterZero(value)) {
            params.put("remainOption", value);
        }

        // Tests the selected index, not the value, so the leading "全部" entry at index 0 never
        // sends companyId.
        if (Utils.greaterZero(Integer.valueOf(cbxCompany.getSelectedIndex()))) {
            params.put("companyId", cbxCompany.getSelectItemStringValue());
        }

        value = Integer.parseInt(cbxBigCategory.getSelectItemStringValue());
        if (Utils.greaterZero(value)) {
            params.put("bigCategoryId", value);
        }

        value = Integer.parseInt(cbxSmallCategory.getSelectItemStringValue());
        if (Utils.greaterZero(value)) {
            params.put("categoryId", value);
        }

        // Types 2 and 3 send the two limit flags with opposite values, so only one limit report is
        // requested.
        if (listType == 2) {// 库存下限
            params.put("isLowerLimit", 1);
            params.put("isUpperLimit", 0);
        }

        if (listType == 3) {// 库存上限
            params.put("isLowerLimit", 0);
            params.put("isUpperLimit", 1);
        }

        if (listType == 1) {
            params.put("isDateReport", 1);
            // Typed bounds are used only under option 100; every other branch of the switch
            // replaces or clears them.
            Integer minRemainDays = getTextIntValue(txtMinRemainDays);
            Integer maxRemainDays = getTextIntValue(txtMaxRemainDays);
            Integer hasProduceDate = cbxHasProduceDate.isSelected() ? Integer.valueOf(1) : null;
            Integer hasExpireDate = cbxHasExpireDate.isSelected() ? Integer.valueOf(1) : null;
            // Date bounds are read only while their checkbox is ticked; otherwise they stay null
            // and are not sent.
            String minExpireDateValue = Utils.greaterZero(hasExpireDate) ? getDateValue(minExpireDate) : null;
            String maxExpireDateValue = Utils.greaterZero(hasExpireDate) ? getDateValue(maxExpireDate) : null;

            String minProduceDateValue = Utils.greaterZero(hasProduceDate) ? getDateValue(minProduceDate) : null;
            String maxProduceDateValue = Utils.greaterZero(hasProduceDate) ? getDateValue(maxProduceDate) : null;

            Integer noProduceDate = null;

            // Turns the preset code into a day range. For example, code 2 with 5 and 10 typed in
            // sends minRemainDays 0 and maxRemainDays 30, and the typed values are ignored.
            switch (Integer.valueOf(cbxRemainDaysOption.getSelectItemStringValue())) {
                case 1:
                    minRemainDays = 0;
                    maxRemainDays = 7;
                    break;
                case 2:
                    minRemainDays = 0;
                    maxRemainDays = 30;
                    break;
                case 3:
                    minRemainDays = 0;
                    maxRemainDays = 90;
                    break;
                case 4:
                    minRemainDays = 0;
                    maxRemainDays = 180;
                    break;
                case 21:
                    minRemainDays = 0;
                    // The 21–24 codes run from 0 up to the day count returned by DateUtils for the
                    // end of the week, month, season or year.
                    maxRemainDays = DateUtils.getWeekEndDays();
                    break;
                case 22:
                    minRemainDays = 0;
                    maxRemainDays = DateUtils.getMonthEndDays();
                    break;
                case 23:
                    minRemainDays = 0;
                    maxRemainDays = DateUtils.getSeasonEndDays();
                    break;
                case 24:
                    minRemainDays = 0;
                    maxRemainDays = DateUtils.getYearEndDays();
                    break;
                case 50:
                    // Codes 50–52 give fixed bounds: 0..0, 0 with no upper bound, and no lower
                    // bound with an upper bound of -1.
                    minRemainDays = 0;
                    maxRemainDays = 0;
                    break;
                case 51:
                    minRemainDays = 0;
                    maxRemainDays = null;
                    break;
                case 52:
                    minRemainDays = null;
                    maxRemainDays = -1;
                    break;
                case 99:
                    // Clears every day and date bound and sends noProduceDate 1 instead.
                    // hasExpireDate and hasProduceDate are still sent if their boxes are ticked.
                    minRemainDays = null;
                    maxRemainDays = null;
                    minExpireDateValue = null;
                    maxExpireDateValue = null;
                    minProduceDateValue = null;
                    maxProduceDateValue = null;
                    noProduceDate = 1;
                    break;
                case 100:
                    // custom range: keep the values typed into the text fields
                    break;
                default:
                    // Any unlisted code, including one for no preset, drops both day bounds.
                    minRemainDays = null;
                    maxRemainDays = null;
                    break;
            }
            if (hasExpireDate != null) {
                params.put("hasExpireDate", hasExpireDate);
            }
            if (hasProduceDate != null) {
                params.put("hasProduceDate", hasProduceDate);
            }
            if (minRemainDays != null) {
                params.put("minRemainDays", minRemainDays);
            }
            if (maxRemainDays != null) {
                params.put("maxRemainDays", maxRemainDays);
            }
            if (maxExpireDateValue != null) {
                params.put("maxExpireDate", maxExpireDateValue);
            }
            if (minExpireDateValue != null) {
                params.put("minExpireDate", minExpireDateValue);
            }
            if (maxProduceDateValue != null) {
                params.put("maxProduceDate", maxProduceDateValue);
            }
            if (minProduceDateValue != null) {
                params.put("minProduceDate", minProduceDateValue);
            }
            if (noProduceDate != null) {
                params.put("noProduceDate", noProduceDate);
            }
        }
        tbStockList.search(params);
    }

    /**
     * Formats the picker's date as yyyy-MM-dd. Any failure returns null, which drops that bound
     * from the request.
     */
    private String getDateValue(JDatePicker date) {
        try {
            return DateUtils.dateToDateStr(date.getDates(), "yyyy-MM-dd");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blank or non-numeric text gives null. Integer.parseInt does not trim, so " 5" also gives
     * null.
     */
    private static Integer getTextIntValue(JTextField textField) {
        try {
            return Integer.parseInt(textField.getText());
        } catch (Exception e) {
            return null;
        }
    }

    private void bindListener() {
        // The button click already runs on the event thread, so doSearch is called directly rather
        // than through invokeLater.
        btnSearch.addActionListener(e -> doSearch());

        // Only toggles the range pickers; the ticked state is read at the next search.
        cbxHasProduceDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                maxMinProduceDatePanel.setVisible(cbxHasProduceDate.isSelected());
            }
        });
        cbxHasExpireDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                maxMinExpireDatePanel.setVisible(cbxHasExpireDate.isSelected());
            }
        });

        // Only shows or hides the custom range fields. Choosing a preset does not search, so the
        // user must press the search button.
        cbxRemainDaysOption.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    selfRemainDaysPanel.setVisible(((JOption) e.getItem()).getValue().equals("100"));
                }
            }
        });

        // Queued with invokeLater so that the search runs after the combo has finished updating
        // its selection.
        cbxRemainOption.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                SwingUtilities.invokeLater(() -> doSearch());
            }
        });

        // Rebuilds the small category list for the new big category by taking the model of a newly
        // built combo box. It then selects the first entry and searches, all in one queued task,
        // so the search sees the new small category list.
        cbxBigCategory.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                SwingUtilities.invokeLater(() -> {
                    cbxSmallCategory.removeAllItems();
                    cbxSmallCategory.setModel(Common.createSmallCategoryComboBox(Long.valueOf(Long.parseLong(cbxBigCategory.getSelectItemStringValue()))).getModel());
                    cbxSmallCategory.setSelectedIndex(0);
                    doSearch();
                });
            }
        });

        // Also triggered when the big category listener resets this box, in which case the search
        // after it is queued separately.
        cbxSmallCategory.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                SwingUtilities.invokeLater(() -> doSearch());
            }
        });
    }
}
