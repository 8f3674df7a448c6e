/*
 * Builds an abstract Swing screen for browsing and maintaining commodity records. It lays out a
 * category list on the left, status, nature and supplier filters with a search box above a paged
 * table, and a row of action labels for add, edit, delete and export. A filter change, Enter in
 * the search box, the query button or a category selection all call table.load(). That resets to
 * page 1 and reaches getData, which reads every filter's current state and asks the commodity
 * service for one page. load() first refreshes the shared lookup state (supplier map, classify
 * name map, price visibility flags) that getRowData and the export rows read. Actions that change
 * data first pass isOfflineReadonly, and on success reload this table and SalesPanel.
 */
package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.CommodityNature;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.ExportExecl;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AddCommodityClassifyDialog;
import com.hd.supermarket.view.dialog.AddCommodityDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

/**
 * @Description : 商品
 */
abstract class CommodityPanel extends JPanel implements ILoad {
    /**
     * Header text for the on-screen table. The first column is the row ordinal, and getRowData
     * must return its 34 values in exactly this order. The trailing comma adds no empty column,
     * because String.split drops trailing empty strings. getColumnComparator matches these exact
     * names, so renaming a header makes that column unsortable.
     */
    static String tableTitle = "序号,条码,名称,简拼,零售价,会员价,进货价,批发价,会员价2,会员价3,会员价4,批发价2,批发价3,批发价4,配送价,配送价2,配送价3,配送价4,供应商,大类,小类,商品性质,秤内码,状态,库存下限,库存上限,组合商品,库存管理,积分,积分抵现,折扣,预设,创建日期,更新日期,";
    /**
     * Same headers without the ordinal column, used as export column names; they pair one-to-one
     * with the 33 values built by the export row mapper in LabelMouseListener.
     */
    static String cutTableTitle = "条码,名称,简拼,零售价,会员价,进货价,批发价,会员价2,会员价3,会员价4,批发价2,批发价3,批发价4,配送价,配送价2,配送价3,配送价4,供应商,大类,小类,商品性质,秤内码,状态,库存下限,库存上限,组合商品,库存管理,积分,积分抵现,折扣,预设,创建日期,更新日期,";
    static String status = "状态:";
    static String companyInfo = "供应商:";
    static String commodityNature = "商品性质:";
    /**
     * Shared preferred height for the filter combo boxes and the filter row in the top
     * GroupLayout.
     */
    static int height = 35;
    private static Logger log = LoggerFactory.getLogger(CommodityPanel.class);

    /**
     * Field initializers, including itemListener, run before this body, so the listener exists
     * when the combo boxes are built. getCompoentName and getTitle are called from here, before
     * any subclass field is initialized, so subclass implementations must not rely on their own
     * instance fields.
     */
    protected CommodityPanel() {
        setName(getCompoentName());
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * Returned value becomes this panel's Swing component name.
     */
    protected abstract String getCompoentName();

    protected abstract String getTitle();

    /**
     * When true, the action labels shrink to edit (only with the edit right) and export, category
     * editing is turned off, and the remote commodity query receives 1 instead of 0.
     */
    protected abstract boolean isShop();

    /**
     * getContentPanel ends by calling load(), so the first data fetch happens while the panel is
     * still being constructed.
     */
    private void initComponents() {
        CommodityPanel.this.add(getContentPanel(), BorderLayout.CENTER);

        CommodityPanel.this.add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, getTitle()), BorderLayout.NORTH);
    }

    /**
     * Index 0 is the "all" option with an empty value, which getData treats as no status filter.
     * The next two options take the first two names of TEXT_COMMODITY_STATUS with values "0" and
     * "1", which getData parses to int, so that constant needs at least two comma-separated
     * entries.
     */
    private JComboBox<JOption> createStatusComboBox() {
        JComboBox<JOption> comboBox = new JComboBox<>();
        String[] status = MessageConstant.TEXT_COMMODITY_STATUS.split(",");
        comboBox.addItem(new JOption(MessageConstant.TEXT_ALL, ""));
        comboBox.addItem(new JOption(status[0], "0"));
        comboBox.addItem(new JOption(status[1], "1"));
        comboBox.setSelectedIndex(0);
        comboBox.setPreferredSize(new Dimension(80, height));
        // The listener is attached only after the items exist and index 0 is selected, so building
        // the box fires no reload; table is not yet created at this point.
        comboBox.addItemListener(itemListener);
        return comboBox;
    }

    /**
     * A synthetic "all" nature with id 0 sits at index 0 ahead of every stored nature; getData
     * skips the nature filter whenever index 0 is selected.
     */
    private JComboBox<JOption> createCommodityNatureComboBox() {
        List<CommodityNature> list = new ArrayList<>();
        // 第一行，全部
        CommodityNature all = new CommodityNature();
        all.setName(MessageConstant.TEXT_ALL);
        all.setId(0);
        list.add(all);
        list.addAll(GetSqlite.getInstance().getCommodityNatureService().selectAll());

        JComboBox<JOption> comboBox = Common.createComboBox(JOption.toJOptionArray(list));
        comboBox.setPreferredSize(new Dimension(120, height));
        comboBox.addItemListener(itemListener);
        return comboBox;
    }

    /**
     * The "all" supplier has id -1 and sits at index 0, which getData ignores. The service is
     * queried only if companyInfoList is still null, which holds on the first build. load()
     * refetches the list later, but this box is built once, so its options are the suppliers
     * present at construction.
     */
    private JComboBox<JOption> createCompanyInfoComboBox() {
        List<CompanyInfo> list = new ArrayList<>();
        // 第一行，全部
        CompanyInfo all = new CompanyInfo();
        all.setCompanyName(MessageConstant.TEXT_ALL);
        all.setId(-1L);
        list.add(all);
        if (companyInfoList == null) {
            companyInfoList = GetSqlite.getInstance().getCompanyInfoService().selectMerchantCompany(null);
        }
        // The service result may be null, in which case the box holds only the "all" entry.
        if (companyInfoList != null) {
            list.addAll(companyInfoList);
        }
        JComboBox<JOption> comboBox = Common.createComboBox(JOption.toJOptionArray(list, "companyName", "id"));
        comboBox.setPreferredSize(new Dimension(120, height));
        comboBox.addItemListener(itemListener);
        return comboBox;
    }

    /**
     * Construction order matters here. The combo boxes and search box must exist before the table,
     * since getData reads all of them. The table is created before categoryListPanel, which is why
     * getData checks that panel for null. categoryListPanel and contentPanel must both be assigned
     * before the final load(), which dereferences them.
     */
    public JPanel getContentPanel() {
        rightPanel = new JPanel(new BorderLayout());
        lblCategory = new JLabel(MessageConstant.TEXT_ALL);
        JPanel cTopPanel = new JPanel();
        cTopPanel.setBorder(App.Swing.BOMMON_BORDER);
        cTopPanel.setBackground(Color.WHITE);
        GroupLayout ctopLayout = new GroupLayout(cTopPanel);
        cTopPanel.setLayout(ctopLayout);
        JLabel lblStatus = new JLabel(status);
        comboBoxStatus = createStatusComboBox();

        JLabel lblCompanyInfo = new JLabel(companyInfo);
        comboBoxCompanyInfo = createCompanyInfoComboBox();

        JLabel lblCommodityNature = new JLabel(commodityNature);
        comboBoxCommodityNature = createCommodityNatureComboBox();
        ctopLayout.setHorizontalGroup(
                ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(ctopLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblCategory, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 100, Short.MAX_VALUE)
                                .addComponent(lblStatus)
                                .addComponent(comboBoxStatus, 90, 90, 90)
                                .addGap(30)
                                .addComponent(lblCommodityNature)
                                .addComponent(comboBoxCommodityNature, 120, 120, 120)
                                .addGap(30)

                                .addComponent(lblCompanyInfo)
                                .addComponent(comboBoxCompanyInfo, 120, 120, 150)
                                .addGap(30)
                        ));

        ctopLayout.setVerticalGroup(
                ctopLayout.createSequentialGroup()
                        .addGap(2)
                        .addGroup(ctopLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(lblCategory, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                                .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                                .addComponent(comboBoxStatus, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                                .addComponent(lblCommodityNature, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                                .addComponent(comboBoxCommodityNature, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                                .addComponent(lblCompanyInfo, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                                .addComponent(comboBoxCompanyInfo, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                        )
                        .addGap(2));

        JPanel cContentPanel = new JPanel(new BorderLayout());
        JPanel cctLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));

        // Each row holds label text, the component name that LabelMouseListener switches on, and
        // an icon file under /images/.
        String[][] btnValues = {{"新增商品", "add", "add.png"},{"编辑商品", "edit", "edit.png"}, {"删除商品", "delete", "deleted.png"}, {"商品导出", "export", "export.png"}};

        // Shop mode never shows add or delete. Edit appears only when
        // Common.isCheckThrones("archivesGoodsEdit") passes, and export always appears; a shop
        // without that right sees only the export label.
        if (isShop()) {
            ArrayList<String[]> btnValuesList = new ArrayList<>();
            String[] goodsEdits = {"编辑商品", "edit", "edit.png"};
            String[] goodsExport = {"商品导出", "export", "export.png"};
            if (Common.isCheckThrones("archivesGoodsEdit")) {
                btnValuesList.add(goodsEdits);
            }
            btnValuesList.add(goodsExport);
            // The target array already has btnValuesList.size() slots, so toArray fills it in
            // place.
            btnValues = btnValuesList.toArray(new String[btnValuesList.size()][3]);
        }

        // One listener instance serves every label; it tells them apart by the name set from
        // btnVal[1].
        MouseListener btnMouse = new LabelMouseListener();
        Dimension btnSize = new Dimension(100, 35);
        for (String[] btnVal : btnValues) {
            JLabel lbl = new JLabel();
            lbl.setText(btnVal[0]);
            lbl.setName(btnVal[1]);
            lbl.setIcon(Utils.getImageIcon("/images/".concat(btnVal[2])));
            lbl.setPreferredSize(btnSize);
            lbl.setBorder(App.Swing.BUTTON_BORDER);
            lbl.setFocusable(false);
            lbl.setHorizontalAlignment(SwingConstants.CENTER);
            lbl.setBackground(Color.WHITE);
            lbl.setOpaque(true);
            lbl.addMouseListener(btnMouse);
            cctLeftPanel.add(lbl);
        }

        JPanel ccRrightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 5));
        searchTxt = new JText(null, "编号/名称/条码/简拼...");
        searchTxt.setBackground(Color.WHITE);
        searchTxt.setPreferredSize(new Dimension(200, 35));
        // Enter runs the same reload as the query button; the text itself is read later, inside
        // getData.
        searchTxt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    table.load();
                }
            }
        });
        btnSearch = new JConfirmButton("查询");
        btnSearch.addActionListener((ActionEvent e) -> {
            table.load();
        });
        ccRrightPanel.add(searchTxt);
        ccRrightPanel.add(btnSearch);

        JPanel ccTopPanel = new JPanel();
        GroupLayout layout = new GroupLayout(ccTopPanel);
        ccTopPanel.setLayout(layout);

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(cctLeftPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(ccRrightPanel));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(cctLeftPanel)
                .addComponent(ccRrightPanel));

        table = new CommodityTable();
        // Preselects the first row when the table already holds data, so edit and delete have a
        // target without a click.
        if (table.getRowCount() > 0) {
            table.getSelectionModel().setLeadSelectionIndex(0);
            table.getSelectionModel().setSelectionInterval(0, 0);
        }

        cContentPanel.add(ccTopPanel, BorderLayout.NORTH);
        cContentPanel.add(table.getConentPanel(), BorderLayout.CENTER);

        rightPanel.add(cTopPanel, BorderLayout.NORTH);
        rightPanel.add(cContentPanel, BorderLayout.CENTER);

        categoryListPanel = new ShopCategoryListPanel();
        categoryListPanel.setRowWidth(300);
        if (isShop()) {
            // In shop mode the category list only filters; the edit, delete and add callbacks
            // wired below are still registered but operation is disallowed.
            categoryListPanel.setAllowOperate(false);
        }
        // Picking a category reloads the table, and getData turns the selection into classify
        // filters.
        categoryListPanel.setOnSelectAction(() -> {
            table.load();
        });
        categoryListPanel.setEditAction(this::doEditClassifyAction);
        categoryListPanel.setDeleteAction(this::doDeleteClassifyAction);
        categoryListPanel.setAddSmallAction(this::doAddSmallClassifyAction);
        categoryListPanel.setAddBigAction(this::doAddBigClassifyAction);

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(categoryListPanel, BorderLayout.WEST);
        contentPanel.add(rightPanel, BorderLayout.CENTER);
        load();
        return contentPanel;
    }

    @Override
    public void load() {
        isShowPurchase = Common.showPurchasePrice();
        isShowWholesalePrice = Common.showWholesalePrice();
        categoryListPanel.load();
        contentPanel.removeAll();
        contentPanel.add(categoryListPanel, BorderLayout.WEST, Utils.ZERO.intValue());
        contentPanel.add(rightPanel, BorderLayout.CENTER, Utils.ONE.intValue());
        contentPanel.updateUI();

        // Refetched on every load. If the result is empty, companyInfoMap keeps whatever it held
        // before.
        companyInfoList = GetSqlite.getInstance().getCompanyInfoService().selectMerchantCompany(null);
        if (Utils.isNotEmpty(companyInfoList)) {
            // The merge function (key1, key2) -> key2 keeps the last company when two share an id,
            // instead of letting toMap throw on the duplicate key.
            companyInfoMap = companyInfoList.stream().collect(Collectors.toMap(CompanyInfo::getId, Function.identity(), (key1, key2) -> key2));
            if (companyInfoMap == null) {
                companyInfoMap = new HashMap<>();
            }
        }
        List<CommodityClassify> classifyList = GetSqlite.getInstance().getCommodityClassifyService().selectAll();
        // Maps classify id to name for the two category columns; duplicate ids keep the last name.
        commodityClassifyMap = classifyList.stream().collect(Collectors.toMap(CommodityClassify::getId, CommodityClassify::getName, (key1, key2) -> key2));

        // The table reloads last because getRowData reads the maps and flags refreshed above.
        table.load();
        // The focus request is deferred to the event queue so it runs after the current event and
        // the layout changes above have been handled.
        SwingUtilities.invokeLater(() -> {
            searchTxt.requestFocusInWindow();
        });
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
    }

    /**
     * Reacts on mousePressed rather than on click, dispatching on the label's component name; the
     * enter and exit handlers give the hover highlight.
     */
    class LabelMouseListener extends HoverMouseListener {

        @Override
        public void mousePressed(MouseEvent e) {
            switch (e.getComponent().getName()) {
                case "add":
                    doAddAction();
                    break;
                case "edit":
                    doEditAction();
                    break;
                case "delete":
                    // Offline mode blocks delete; isOfflineReadonly has already shown the message.
                    if (isOfflineReadonly()) {
                        break;
                    }
                    Commodity selectedEntity = table.getSelectedEntity();
                    if (selectedEntity != null) {
                        // Only the row selected in the table is deleted, and only after the user
                        // confirms in the dialog.
                        boolean show = ConfirmDialog.show(String.format("确定删除【%s】商品吗？", selectedEntity.getName()));
                        if (show) {
                            // Passes the commodity id and Utils.ZERO to operateCommodity. On
                            // success both this table and SalesPanel reload; on failure the
                            // service message is shown and nothing reloads.
                            ServiceResult<String> stringServiceResult = GetSqlite.getInstance().getCommodityService().operateCommodity(selectedEntity.getId(), Utils.ZERO);
                            if (stringServiceResult.isSuccess()) {
                                table.load();
                                SalesPanel.getInstance().load();
                            } else {
                                MessageDialog.show(stringServiceResult.getMsg());
                            }
                        }
                    }
                    break;
                case "export":
                    // The guard checks only the rows on the current page. The export itself calls
                    // getAllData, which re-queries every matching row under the same filters.
                    if (table.getRowCount() > 0) {
                        String fileName = "商品档案";
                        FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), fileName.concat("导出"), FileDialog.SAVE);
                        fileDialog.setFile(fileName);
                        // The save dialog is modal, so this call returns only after the user
                        // closes it. On cancel the directory is null or empty and nothing is
                        // exported.
                        fileDialog.setVisible(true);
                        if (Utils.isNotEmpty(fileDialog.getDirectory())) {
                            ExportExecl<Commodity> countExportExecl = new ExportExecl<Commodity>() {
                                @Override
                                public String[] getRowData(Commodity commodity) {
                                    // A null supplier id is replaced with 0 on the entity itself
                                    // so longValue() cannot throw. An id with no entry in
                                    // companyInfoMap gives an empty supplier name.
                                    if (commodity.getSupplierId() == null) {
                                        commodity.setSupplierId(0);
                                    }
                                    CompanyInfo companyInfo = companyInfoMap.get(commodity.getSupplierId().longValue());
                                    String companyName = "";
                                    if (companyInfo != null) {
                                        companyName = companyInfo.getCompanyName();
                                    }
                                    // The status and the five yes/no flags are turned into text by
                                    // indexing the comma-split constants with the raw value. For
                                    // example, status 1 picks the second name in
                                    // TEXT_COMMODITY_STATUS, so each value must lie within that
                                    // constant's entry count. Hidden price columns go through
                                    // Common.hideText with the flags read at the last load().
                                    return new String[]{
                                            commodity.getBarCode(),
                                            commodity.getName(),
                                            commodity.getSpell(),
                                            Utils.formatMoney(commodity.getRetailPrice()),
                                            Utils.formatMoney(commodity.getMemberPrice()),
                                            Common.hideText(isShowPurchase, Utils.formatMoney(commodity.getPurchasingPrice())),
                                            Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice())),
                                            Utils.formatMoney(commodity.getMemberPrice2()),
                                            Utils.formatMoney(commodity.getMemberPrice3()),
                                            Utils.formatMoney(commodity.getMemberPrice4()),
                                            Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice2())),
                                            Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice3())),
                                            Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice4())),
                                            Utils.formatMoney(commodity.getDeliveryPrice()),
                                            Utils.formatMoney(commodity.getDeliveryPrice2()),
                                            Utils.formatMoney(commodity.getDeliveryPrice3()),
                                            Utils.formatMoney(commodity.getDeliveryPrice4()),
                                            companyName,
                                            commodityClassifyMap.get(commodity.getCommodityClassifyId1()),
                                            commodityClassifyMap.get(commodity.getCommodityClassifyId2()),
                                            commodityNatureValues[commodity.getCommodityNatureIntValue()],
                                            Utils.greaterZero(commodity.getPluCode()) ? commodity.getPluCode().toString() : "",
                                            MessageConstant.TEXT_COMMODITY_STATUS.split(",")[commodity.getStatus()],
                                            Utils.formatNumber(commodity.getLowerLimit()),
                                            Utils.formatNumber(commodity.getUpperLimit()),
                                            Utils.greaterZero(commodity.getPackageNature()) ? "是" : "否",
                                            MessageConstant.TEXT_COMMODITY_CONFIG.split(",")[commodity.getIsInventory()],
                                            MessageConstant.TEXT_COMMODITY_CONFIG.split(",")[commodity.getIsIntegral()],
                                            MessageConstant.TEXT_COMMODITY_CONFIG.split(",")[commodity.getIntegralCash()],
                                            MessageConstant.TEXT_COMMODITY_CONFIG.split(",")[commodity.getIsReducedPrice()],
                                            MessageConstant.TEXT_COMMODITY_CONFIG.split(",")[commodity.getPreinstall()],
                                            DateUtils.dateToDateStr(commodity.getCreateDate(), "yyyy-MM-dd"),
                                            DateUtils.dateToDateStr(commodity.getUpdateDate(), "yyyy-MM-dd HH:mm")
                                    };
                                }
                            };
                            // 33 names, one for each value in the row array above; no ordinal
                            // column is exported.
                            String[] columnNames = cutTableTitle.split(",");
                            String file = fileDialog.getFile();
                            countExportExecl.export(file, fileDialog.getDirectory(), columnNames, table.getAllData());
                        }
                        break;
                    } else {
                        // Shown when the current page is empty, so there is nothing to export.
                        MessageDialog.show("暂无数据导出!");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            e.getComponent().setBackground(Utils.RGB(220, 231, 225));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            e.getComponent().setBackground(Color.WHITE);
        }
    }

    /**
     * The index field numbers rows across pages. getData sets it to pageSize * (pageNum - 1), and
     * getRowData increments it before use. With page 3 and size 20, index starts at 40 and the
     * first row shows 41.
     */
    class CommodityTable extends JPageTable<Commodity> {
        int index;

        CommodityTable() {
            this.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    // In shop mode a double-click edits only with the archivesGoodsEdit right;
                    // doEditAction still applies the offline check.
                    if (isShop() && !Common.isCheckThrones("archivesGoodsEdit")) {
                        return;
                    }
                    doEditAction();
                }
            });
            // Presets the page size field to 20 rows.
            txtPageSize.setText("20");
            showHorizontalScrollBar();
        }

        /**
         * The category label is updated only when a classify is selected; otherwise it keeps its
         * previous text. Sorting is cleared and the page reset to 1 before searching, so each
         * filter change starts from an unsorted first page. The first row is then selected and
         * scrolled into view.
         */
        public void load() {
            CommodityClassify classify = categoryListPanel.getSelectedClassify();
            if (classify != null) {
                lblCategory.setText(classify.getName());
            }
            clearSort();
            pageInfo.setPageNum(1);
            search(example);
            if (table.getRowCount() > 0) {
                table.getSelectionModel().setLeadSelectionIndex(0);
                table.getSelectionModel().setSelectionInterval(0, 0);
                table.scrollRectToVisible(table.getCellRect(0, 0, true));
            }
        }

        /**
         * Sorting is resolved by header text and compares the raw getter values, not the formatted
         * cell strings. Columns not listed here, such as the ordinal, supplier, categories and
         * text flags, return null.
         */
        @Override
        protected Comparator<Commodity> getColumnComparator(int modelColumn) {
            String[] names = getColumnNames();
            if (modelColumn < 0 || modelColumn >= names.length) {
                return null;
            }

            switch (names[modelColumn]) {
                case "条码":
                    return by(Commodity::getBarCode);
                case "名称":
                    return by(Commodity::getName);
                case "简拼":
                    return by(Commodity::getSpell);
                case "零售价":
                    return by(Commodity::getRetailPrice);
                case "会员价":
                    return by(Commodity::getMemberPrice);
                case "会员价2":
                    return by(Commodity::getMemberPrice2);
                case "会员价3":
                    return by(Commodity::getMemberPrice3);
                case "会员价4":
                    return by(Commodity::getMemberPrice4);
                case "进货价":
                    return by(Commodity::getPurchasingPrice);
                case "批发价":
                    return by(Commodity::getCombinationPrice);
                case "批发价2":
                    return by(Commodity::getCombinationPrice2);
                case "批发价3":
                    return by(Commodity::getCombinationPrice3);
                case "批发价4":
                    return by(Commodity::getCombinationPrice4);
                case "配送价":
                    return by(Commodity::getDeliveryPrice);
                case "配送价2":
                    return by(Commodity::getDeliveryPrice2);
                case "配送价3":
                    return by(Commodity::getDeliveryPrice3);
                case "配送价4":
                    return by(Commodity::getDeliveryPrice4);
                case "库存下限":
                    return by(Commodity::getLowerLimit);
                case "库存上限":
                    return by(Commodity::getUpperLimit);
                case "创建日期":
                    return by(Commodity::getCreateDate);
                case "更新日期":
                    return by(Commodity::getUpdateDate);
                default:
                    return null;
            }
        }

        /**
         * nullsLast places commodities whose value is null after all others when sorting
         * ascending.
         */
        private <U extends Comparable<U>> Comparator<Commodity> by(
                Function<Commodity, U> getter) {
            return Comparator.comparing(getter, Comparator.nullsLast(Comparator.naturalOrder()));
        }

        @Override
        protected int[] getColumnWidth() {
            // Widths are listed in column order starting with the ordinal column; the array has 18
            // entries for 34 columns.
            return new int[]{60, 200, 250, 115, 70, 70, 70, 70, 100, 80, 80, 76, 50, 76, 50, 50, 50, 100};
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{0, 2, 2, 2, 2};
        }

        /**
         * Fetches everything in one call: page 1 with size Integer.MAX_VALUE under the current
         * filters. getData then computes index as MAX_VALUE * 0 = 0, so there is no overflow, but
         * the shared index counter is overwritten.
         */
        public List<Commodity> getAllData() {
            PageInfo<Commodity> allPageData = new PageInfo();
            allPageData.setPageSize(Integer.MAX_VALUE);
            allPageData.setPageNum(1);
            return getData(allPageData, null).getList();
        }

        /**
         * Values must follow tableTitle order exactly. Unlike the export, the status and flag
         * columns here use the entity's own text getters.
         */
        @Override
        protected String[] getRowData(Commodity commodity) {
            index++;
            if (commodity.getSupplierId() == null) {
                commodity.setSupplierId(0);
            }
            CompanyInfo companyInfo = companyInfoMap.get(commodity.getSupplierId().longValue());
            String companyName = "";
            if (companyInfo != null) {
                companyName = companyInfo.getCompanyName();
            }

            return new String[]{
                    String.valueOf(index),
                    commodity.getBarCode(),
                    commodity.getName(),
                    commodity.getSpell(),
                    Utils.formatMoney(commodity.getRetailPrice()),
                    Utils.formatMoney(commodity.getMemberPrice()),
                    Common.hideText(isShowPurchase, Utils.formatMoney(commodity.getPurchasingPrice())),
                    Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice())),
                    Utils.formatMoney(commodity.getMemberPrice2()),
                    Utils.formatMoney(commodity.getMemberPrice3()),
                    Utils.formatMoney(commodity.getMemberPrice4()),
                    Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice2())),
                    Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice3())),
                    Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice4())),
                    Utils.formatMoney(commodity.getDeliveryPrice()),
                    Utils.formatMoney(commodity.getDeliveryPrice2()),
                    Utils.formatMoney(commodity.getDeliveryPrice3()),
                    Utils.formatMoney(commodity.getDeliveryPrice4()),
                    companyName,
                    commodityClassifyMap.get(commodity.getCommodityClassifyId1()),
                    commodityClassifyMap.get(commodity.getCommodityClassifyId2()),
                    commodityNatureValues[commodity.getCommodityNatureIntValue()],
                    Utils.greaterZero(commodity.getPluCode()) ? commodity.getPluCode().toString() : "",
                    commodity.getStatusText(),
                    Utils.formatNumber(commodity.getLowerLimit()),
                    Utils.formatNumber(commodity.getUpperLimit()),
                    Utils.greaterZero(commodity.getPackageNature()) ? "是" : "否",
                    commodity.getIsInventoryText(),
                    commodity.getIsIntegralText(),
                    commodity.getIntegralCashText(),
                    commodity.getIsReducedPriceText(),
                    commodity.getPreinstallText(),
                    DateUtils.dateToDateStr(commodity.getCreateDate(), "yyyy-MM-dd"),
                    DateUtils.dateToDateStr(commodity.getUpdateDate(), "yyyy-MM-dd HH:mm")
            };
        }

        @Override
        protected String[] getColumnNames() {
            return tableTitle.split(",");
        }

        @Override
        public PageInfo<Commodity> getData(PageInfo<Commodity> pageInfo, Example example) {
            index = pageInfo.getPageSize() * (pageInfo.getPageNum() - 1);

            // Builds the query from the filters. A top-level classify (parentLevel < 0) sets only
            // classify1. A subcategory sets classify1 to its parent and classify2 to itself; for
            // subcategory 12 under parent 3, that gives classify1 = 3 and classify2 = 12. A
            // classify with id 0 or less adds no category filter.
            Commodity param = new Commodity();
            if (categoryListPanel != null) {
                CommodityClassify classify = categoryListPanel.getSelectedClassify();
                if (classify != null && classify.getId() > 0L) {
                    if (classify.getParentLevel() < 0L) {
                        param.setCommodityClassifyId1(classify.getId());
                    } else {
                        param.setCommodityClassifyId1(classify.getParentLevel());
                        param.setCommodityClassifyId2(classify.getId());
                    }
                }
            }
            // Index 0 in each combo is the "all" entry and adds no filter. Any other choice parses
            // the option's string value to int, including supplier ids.
            if (comboBoxStatus.getSelectedIndex() > 0) {
                param.setStatus(Integer.parseInt(comboBoxStatus.getSelectItemStringValue()));
            }
            if (comboBoxCompanyInfo.getSelectedIndex() > 0) {
                param.setSupplierId(Integer.parseInt(comboBoxCompanyInfo.getSelectItemStringValue()));
            }
            if (comboBoxCommodityNature.getSelectedIndex() > 0) {
                param.setCommodityNature(Integer.parseInt(comboBoxCommodityNature.getSelectItemStringValue()));
            }
            String query = searchTxt.getText();

            // Sends the page number, page size, filter entity and raw search text, then 1 in shop
            // mode or 0 otherwise, and a final 0.
            ServiceResult<PageInfo<Commodity>> result = GetSqlite.getInstance().getCommodityService()
                    .selectRemoteCommodity(pageInfo.getPageNum(), pageInfo.getPageSize(), param, query,
                            isShop() ? Utils.ONE : Utils.ZERO, Utils.ZERO);
            // On failure the message is shown and the caller's own pageInfo is returned with an
            // empty list.
            if (result.isFailure()) {
                MessageDialog.show(result.getMsg());
                pageInfo.setList(new ArrayList<>());
                return pageInfo;
            }
            return result.getResult();
        }
    }


    /**
     * Returns false only when NetworkState reports online and the connection is not forced closed.
     * Otherwise it shows the read-only message itself and returns true, so callers simply return.
     */
    protected boolean isOfflineReadonly() {
        // 在线状态，而且未强制断网连接，可操作
        if (NetworkState.isOnline() && !ConfigProperties.getConnectClose()) {
            return false;
        }
        MessageDialog.show("断网模式：商品资料只读，连接服务器后才能修改");
        return true;
    }

    private void doAddAction() {
        if (isOfflineReadonly()) {
            return;
        }
        // Preselects categories for the new commodity. A selected top-level classify becomes
        // classify1. A selected subcategory becomes classify2, and its parent is loaded by id as
        // classify1. With no real selection both stay null.
        CommodityClassify classify1 = null;
        CommodityClassify classify2 = null;
        if (categoryListPanel != null) {
            CommodityClassify classify = categoryListPanel.getSelectedClassify();
            if (classify != null && classify.getId() > 0L) {
                if (classify.getParentLevel() < 0L) {
                    classify1 = classify;
                } else {
                    classify1 = GetSqlite.getInstance().getCommodityClassifyService().selectByPrimaryKey(classify.getParentLevel());
                    classify2 = classify;
                }
            }
        }
        // The callback runs after a save and refreshes both this table and SalesPanel.
        AddCommodityDialog.loadDialog(classify1, classify2, null, Boolean.FALSE, value -> {
            log.debug("commodity:[{}]", value);
            table.load();
            SalesPanel.getInstance().load();
        });
    }

    /**
     * Does nothing when no table row is selected.
     */
    private void doEditAction() {
        if (isOfflineReadonly()) {
            return;
        }
        Commodity selectedEntity = table.getSelectedEntity();
        if (selectedEntity != null) {
            AddCommodityDialog.loadDialog(selectedEntity, Boolean.FALSE, value -> {
                log.debug("commodity:[{}]", value);
                table.load();
                SalesPanel.getInstance().load();
            });
        }
    }

    private void doAddBigClassifyAction() {
        if (isOfflineReadonly()) {
            return;
        }
        AddCommodityClassifyDialog.loadClassify1Dialog((CommodityClassify classify) -> {
            ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
            if (result.isSuccess()) {
                classify = result.getResult();
                // The saved classify returned by the service is selected before load(), so the
                // reload that follows runs with the new category selected.
                categoryListPanel.setSelectedClassify(classify);
                load();
                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                return true;
            } else {
                MessageDialog.show(result.getMsg());
                return false;
            }
        });
    }

    /**
     * parentId rules: a selected top-level classify is the parent itself, a selected subcategory
     * yields its own parent, and no real selection leaves it null. For subcategory 12 under 3, the
     * parent is 3.
     */
    private void doAddSmallClassifyAction() {
        if (isOfflineReadonly()) {
            return;
        }
        CommodityClassify selected = categoryListPanel.getSelectedClassify();
        Long parentId = null;
        if (selected != null && Utils.greaterZero(selected.getId())) {
            parentId = selected.getId();
            // 如果选中项是小分类，那么父类为大分类
            if (Utils.greaterZero(selected.getParentLevel())) {
                parentId = selected.getParentLevel();
            }
        }
        AddCommodityClassifyDialog.loadClassify2Dialog(parentId, (CommodityClassify classify) -> {
            ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
            if (result.isSuccess()) {
                classify = result.getResult();
                categoryListPanel.setSelectedClassify(classify);
                load();
                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                return true;
            } else {
                MessageDialog.show(result.getMsg());
                return false;
            }
        });
    }

    private void doEditClassifyAction() {
        if (isOfflineReadonly()) {
            return;
        }
        CommodityClassify selected = categoryListPanel.getSelectedClassify();
        // Editing needs a real classify with an id above 0; otherwise a message is shown and no
        // dialog opens.
        if (selected == null || !Utils.greaterZero(selected.getId())) {
            MessageDialog.show(MessageConstant.MSG_NO_COMMODITY_CLASSIFY);
            return;
        }
        AddCommodityClassifyDialog.loadEditDialog(selected, (CommodityClassify classify) -> {
            ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().editRemote(classify);
            if (result.isSuccess()) {
                classify = result.getResult();
                categoryListPanel.setSelectedClassify(classify);
                load();
                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                return true;
            } else {
                MessageDialog.show(result.getMsg());
                return false;
            }
        });
    }

    private void doDeleteClassifyAction() {
        if (isOfflineReadonly()) {
            return;
        }
        CommodityClassify classify = categoryListPanel.getSelectedClassify();
        if (classify == null || !Utils.greaterZero(classify.getId())) {
            MessageDialog.show(MessageConstant.MSG_NO_COMMODITY_CLASSIFY);
            return;
        }
        // Deletion runs only after the user confirms; cancelling leaves everything unchanged.
        if (!ConfirmDialog.show("是否删除分类：" + classify.getName() + "?")) {
            return;
        }
        ServiceResult<Boolean> result = GetSqlite.getInstance().getCommodityClassifyService().deleteRemote(classify);
        if (result.isFailure()) {
            MessageDialog.show(result.getMsg());
            return;
        }
        // A successful delete reloads the category list, lookup maps and table before the success
        // message.
        load();
        MessageDialog.show(MessageConstant.MSG_DELETE_COMMODITY_CLASSIFY_SUCCESS);
    }

    /**
     * JComboBox fires one event for the deselected item and one for the newly selected item, and
     * each event triggers a reload.
     */
    class OptionItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            table.load();
        }
    }

    /**
     * Set at declaration, so it already exists when the constructor builds the combo boxes.
     */
    private ItemListener itemListener = new OptionItemListener();
    JLabel lblCategory;
    CommodityTable table;
    JText searchTxt;
    JComboBox<JOption> comboBoxStatus, comboBoxCommodityNature, comboBoxCompanyInfo;
    ShopCategoryListPanel categoryListPanel;
    JButton btnSearch;
    JPanel rightPanel, contentPanel;
    /**
     * Shared between the supplier combo box, which reads it once, and load(), which refetches it
     * each time.
     */
    private List<CompanyInfo> companyInfoList;
    /**
     * Classify id to name for the two category columns; an id missing from the map gives a null
     * cell.
     */
    private Map<Long, String> commodityClassifyMap = new HashMap<>();
    /**
     * Nature names indexed by the commodity's nature int value, for both the table and the export.
     */
    private String[] commodityNatureValues = MessageConstant.TEXT_COMMODITY_NATURE.split(",");
    /**
     * Both visibility flags stay true until load() reads the settings.
     */
    private boolean isShowPurchase = true;
    private boolean isShowWholesalePrice = true;
    /**
     * Keyed by Long, so lookups convert the supplier id with longValue(); a boxed Integer key
     * would never equal a Long key.
     */
    private Map<Long, CompanyInfo> companyInfoMap = new HashMap<>();
}
