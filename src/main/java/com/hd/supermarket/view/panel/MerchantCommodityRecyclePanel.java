/*
 * Shows a recycle bin of deleted merchant commodities and lets the user restore them or delete
 * them permanently. A single panel instance holds a category tree, three filter combo boxes, a
 * search box and a paged table. Each filter change, search, category pick or load() sends the
 * table back to page one. getData then rebuilds the query from all of these controls on every
 * fetch. Ticked rows are tracked by commodity id in checkedCommodityIds, which outlives paging and
 * reloads. That set drives the tick column and the batch delete, while restore and single delete
 * act on the highlighted row.
 */
package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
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
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import tk.mybatis.mapper.entity.Example;

/**
 * 商家商品回收界面
 */
public class MerchantCommodityRecyclePanel extends JPanel implements ILoad {
    static final String COMPONENT_NAME = MerchantCommodityRecyclePanel.class.getSimpleName();
    static String title = "商品回收站";
    static String tableTitle = "勾选,序号,条码,名称,简拼,零售价,会员价,进货价,批发价,供应商,大类,小类,商品性质,状态,库存管理,积分,折扣,预设,创建日期,更新日期,";
    static String status = "状态:";
    static String companyInfo = "供应商:";
    static String commodityNature = "商品性质:";
    static MerchantCommodityRecyclePanel instance;
    /**
     * Shared row height for the filter combo boxes and the vertical group of the top filter bar.
     */
    static int height = 35;

    /** 勾选的商品id集合 */
    final Set<Long> checkedCommodityIds = new HashSet<>();

    /**
     * Instance field initializers, including itemListener and commodityClassifyMap declared at the
     * bottom, run before this body. The combo boxes built inside initComponents therefore already
     * get a non-null listener.
     */
    private MerchantCommodityRecyclePanel() {
        this.setName(COMPONENT_NAME);
        this.setBackground(Color.WHITE);
        this.setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        this.add(getContentPanel(), BorderLayout.CENTER);
        this.add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);
    }

    /**创建状态下拉列表 */
    private JComboBox<JOption> createStatusComboBox() {
        JComboBox<JOption> comboBox = new JComboBox<>();
        // This local array shadows the static status label text; its first two entries label the
        // values "0" and "1".
        String[] status = MessageConstant.TEXT_COMMODITY_STATUS.split(",");
        // The "all" entry carries an empty value. It is never parsed because getData only reads
        // the value when the selected index is above 0.
        comboBox.addItem(new JOption(MessageConstant.TEXT_ALL, ""));
        comboBox.addItem(new JOption(status[0], "0"));
        comboBox.addItem(new JOption(status[1], "1"));
        comboBox.setSelectedIndex(0);
        comboBox.setPreferredSize(new Dimension(80, height));
        // The listener is attached after the items are added and index 0 is selected, so filling
        // the box fires no reload. That matters because getContentPanel builds these boxes before
        // the table exists.
        comboBox.addItemListener(itemListener);
        return comboBox;
    }
    /**创建商品性质下拉列表 */
    private JComboBox<JOption> createCommodityNatureComboBox() {
        List<CommodityNature> list = new ArrayList<>();
        // Synthetic "all" entry at index 0. getData skips the nature filter whenever index 0 is
        // selected, so its id of 0 is only a placeholder.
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
    /**创建供应商下拉列表 */
    private JComboBox<JOption> createCompanyInfoComboBox() {
        List<CompanyInfo> list = new ArrayList<>();
        // The id -1 "all" entry sits at index 0, which getData treats as no supplier filter.
        CompanyInfo all = new CompanyInfo();
        all.setCompanyName(MessageConstant.TEXT_ALL);
        all.setId(-1L);
        list.add(all);
        // The cached supplier list is reused when load() or getData has already fetched it.
        // Otherwise it is queried once here.
        if (companyInfoList == null) {
            companyInfoList = GetSqlite.getInstance().getCompanyInfoService().selectMerchantCompany(null);
        }
        if (companyInfoList != null)
            list.addAll(companyInfoList);
        JComboBox<JOption> comboBox = Common.createComboBox(JOption.toJOptionArray(list, "companyName", "id"));
        comboBox.setPreferredSize(new Dimension(120, height));
        comboBox.addItemListener(itemListener);
        return comboBox;
    }

    /**按钮点击与悬停效果 */
    class LabelMouseListener extends HoverMouseListener {
        @Override
        public void mousePressed(MouseEvent e) {
            // Dispatches on the component name given to each button label in getContentPanel, so
            // these cases must match the second column of btnValues.
            switch (e.getComponent().getName()) {
                case "selectAll":
                    // Only the rows of the current page are ticked, and ids ticked on other pages
                    // are kept. For example, with 20 rows per page, ticking 5 rows on page 1 and
                    // then pressing this on page 2 leaves 25 ids checked.
                    List<Commodity> pageList = table.getPageCommodities();
                    if (pageList != null) {
                        for (Commodity commodity : pageList) {
                            checkedCommodityIds.add(commodity.getId());
                        }
                    }
                    // The tick column reads the id set at paint time, so a repaint is enough to
                    // update it; no reload is needed.
                    table.repaint();
                    break;
                case "clearSelect":
                    // Clears ticks on every page, not only the visible one.
                    checkedCommodityIds.clear();
                    table.repaint();
                    break;
                case "reduction":
                    // Restore works on the highlighted row only, not on the ticked ids.
                    doEditAction(Utils.TWO);
                    break;
                case "deleted":
                    //有勾选则批量彻底删除，否则仍按选中行单条删除
                    if (!checkedCommodityIds.isEmpty()) {
                        doBatchDelete();
                    } else {
                        doEditAction(Utils.ONE);
                    }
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

    /**商品表格 */
    class CommodityTable extends JPageTable<Commodity> {
        /**
         * Running row number used by getRowData. getData resets it to the offset of the page
         * before rows are built.
         */
        int index;// 序号
        /**
         * Supplier id to supplier lookup, rebuilt from companyInfoList on each getData call.
         */
        private Map<Long, CompanyInfo> companyInfoMap = new HashMap<>();

        CommodityTable() {
            // A double-click goes through doEditAction(), which means a confirmed permanent delete
            // of the highlighted row.
            this.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    doEditAction();
                }
            });
            //增加勾选列的点击监听
            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    int row = CommodityTable.this.rowAtPoint(e.getPoint());
                    int col = CommodityTable.this.columnAtPoint(e.getPoint());
                    // rowAtPoint returns -1 below the last row, and the size check keeps the index
                    // inside the current page list. Only clicks in column 0 toggle a tick.
                    if (col == 0 && row >= 0 && results != null && row < results.size()) {
                        Long id = results.get(row).getId();
                        if (checkedCommodityIds.contains(id)) {
                            checkedCommodityIds.remove(id);
                        } else {
                            checkedCommodityIds.add(id);
                        }
                        CommodityTable.this.repaint();
                    }
                }
            });
            // Default page size for the paging controls of the superclass.
            txtPageSize.setText("20");
            showHorizontalScrollBar();
        }

        /**获取当前页的商品列表 */
        public List<Commodity> getPageCommodities() {
            return results;
        }

        /**勾选列渲染器：根据勾选集合展示选中状态 */
        private final TableCellRenderer checkedCellRenderer = new TableCellRenderer() {
            // One checkbox is reused for every cell. Its state is set on each call from the id
            // set, because the cell value is always the empty string from getRowData.
            private final JCheckBox checkBox = new JCheckBox();
            {
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                checkBox.setOpaque(true);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                Commodity commodity = (results != null && row >= 0 && row < results.size()) ? results.get(row) : null;
                checkBox.setSelected(commodity != null && checkedCommodityIds.contains(commodity.getId()));
                // Follows row selection so the tick cell is highlighted together with the rest of
                // the row.
                checkBox.setBackground(isSelected ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
                return checkBox;
            }
        };

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            //第0列(勾选列)使用勾选框渲染器
            if (column == 0) {
                return checkedCellRenderer;
            }
            return super.getCellRenderer(row, column);
        }

        public void load() {
            // If no category is selected the label keeps whatever text it last showed.
            CommodityClassify classify = categoryListPanel.getSelectedClassify();
            if (classify != null) {
                lblCategory.setText(classify.getName());
            }

            // 查询数据
            pageInfo.setPageNum(1);
            // 实现分页查询
            this.search(example);

            // Selects and scrolls to the first row so that restore and single delete have a target
            // right after loading. table is the outer field holding this same instance.
            if (table.getRowCount() > 0) {
                table.getSelectionModel().setLeadSelectionIndex(0);
                table.getSelectionModel().setSelectionInterval(0, 0);
                table.scrollRectToVisible(table.getCellRect(0, 0, true));
            }
        }

        @Override
        protected int[] getColumnWidth() {
            // Pixel widths in display order, starting with the tick column and the row number.
            return new int[] { 50, 60, 200, 250, 115, 70, 70, 70, 70, 100, 80, 80, 76, 50, 76, 50, 50, 50, 100 };
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[] { 0, 0, 2, 2, 2, 2 };
        }

        @Override
        protected String[] getRowData(Commodity commodity) {
            index++;// 序号
            // A null supplier id is written back into the entity as 0 so the lookup below can
            // unbox it. That id normally finds no supplier, and the cell shows an empty name.
            if (commodity.getSupplierId() == null) {
                commodity.setSupplierId(0);
            }
            CompanyInfo companyInfo = companyInfoMap.get(commodity.getSupplierId().longValue());
            String companyName = "";
            if (companyInfo != null) {
                companyName = companyInfo.getCompanyName();
            }
            // Element order must match tableTitle. The first cell is a blank placeholder that the
            // checkbox renderer draws over.
            return new String[] {
                    "", // 勾选列(交互在点击事件中实现)
                    String.valueOf(index),
                    commodity.getBarCode(),
                    commodity.getName(),
                    commodity.getSpell(),
                    Utils.formatMoney(commodity.getRetailPrice()),
                    Utils.formatMoney(commodity.getMemberPrice()),
                    Common.hideText(isShowPurchase, Utils.formatMoney(commodity.getPurchasingPrice())),
                    Common.hideText(isShowWholesalePrice, Utils.formatMoney(commodity.getCombinationPrice())),
                    companyName,
                    commodityClassifyMap.get(commodity.getCommodityClassifyId1()),
                    commodityClassifyMap.get(commodity.getCommodityClassifyId2()),
                    commodityNatureValues[commodity.getCommodityNatureIntValue().intValue()],
                    commodity.getStatusText(),
                    commodity.getIsInventoryText(),
                    commodity.getIsIntegralText(),
                    commodity.getIsReducedPriceText(),
                    commodity.getPreinstallText(),
                    DateUtils.dateToDateStr(commodity.getCreateDate(), "yyyy-MM-dd"),
                    DateUtils.dateToDateStr(commodity.getUpdateDate(), "yyyy-MM-dd HH:mm")
            };
        }

        @Override
        protected String[] getColumnNames() {
            // String.split drops the trailing empty element caused by the final comma, leaving one
            // name per column.
            return tableTitle.split(",");
        }

        @Override
        public PageInfo<Commodity> getData(PageInfo<Commodity> pageInfo, Example example) {
            // Row numbering continues across pages. getRowData increments index before using it,
            // so with getPageSize() at 20 on page 3 this sets index to 40 and the first row shows 41.
            index = pageInfo.getPageSize() * (pageInfo.getPageNum() - 1);

            // 供应商下拉
            if (companyInfoList == null) {
                companyInfoList = GetSqlite.getInstance().getCompanyInfoService().selectMerchantCompany(null);
            }

            if (companyInfoList != null) {
                // On duplicate supplier ids the later entry wins.
                companyInfoMap = companyInfoList.stream().collect(Collectors.toMap(CompanyInfo::getId, Function.identity(),
                        (key1, key2) -> key2));
                if (companyInfoMap == null) {
                    companyInfoMap = new HashMap<>();
                }
            }

            String query = searchTxt.getText();
            // The example passed in by the superclass is ignored, and a fresh query is built from
            // the current state of every filter control on each fetch.
            Example ex = new Example(Commodity.class);
            Example.Criteria criteria = ex.createCriteria();
            //回收站仅展示已删除商品
            criteria.andEqualTo("isDelete", 2);
            // categoryListPanel is created after the table in getContentPanel, so it may still be
            // null if a fetch happens during construction.
            if (categoryListPanel != null) {
                CommodityClassify classify = categoryListPanel.getSelectedClassify();
                // An id of 0 or below is treated as no category filter. A negative parentLevel
                // marks a top-level category. Otherwise parentLevel holds the parent's id, so
                // picking subcategory 12 under parent 3 adds commodityClassifyId1 = 3 and
                // commodityClassifyId2 = 12.
                if (classify != null && classify.getId() > 0) {
                    if (classify.getParentLevel() < 0) {
                        criteria.andEqualTo("commodityClassifyId1", classify.getId());
                    } else {
                        criteria.andEqualTo("commodityClassifyId1", classify.getParentLevel());
                        criteria.andEqualTo("commodityClassifyId2", classify.getId());
                    }
                }
            }

            // Index 0 is the "all" entry in all three boxes, so each filter is added only when a
            // real option is chosen.
            if (comboBoxStatus.getSelectedIndex() > 0) {
                criteria.andEqualTo("status", Integer.parseInt(comboBoxStatus.getSelectItemStringValue()));
            }

            if (comboBoxCompanyInfo.getSelectedIndex() > 0) {
                criteria.andEqualTo("supplierId", Integer.parseInt(comboBoxCompanyInfo.getSelectItemStringValue()));
            }

            if (comboBoxCommodityNature.getSelectedIndex() > 0) {
                criteria.andEqualTo("commodityNature",
                        Integer.parseInt(comboBoxCommodityNature.getSelectItemStringValue()));
            }

            // 模糊查询
            if (Utils.isNotEmpty(query)) {
                Common.andCommodityLike(ex, query);
            }
            // Newest commodities, those with the highest id, come first.
            ex.orderBy("id").desc();
            return GetSqlite.getInstance().getCommodityService().selectByPages(pageInfo, ex);
        }
    }

    /**
     * Entry point for the double-click: a permanent delete of the highlighted row.
     */
    private void doEditAction() {
        doEditAction(Utils.ONE);
    }

    /**
     * 处理操作事件
     * @param type 1=彻底删除，2=还原
     */
    private void doEditAction(Integer type) {
        // Acts on the highlighted row, independent of the ticked ids. With no row highlighted
        // nothing happens and no dialog appears.
        Commodity selectedEntity = table.getSelectedEntity();
        if (selectedEntity == null) {
            return;
        }
        ServiceResult<String> serviceResult = new ServiceResult<>();
        switch (type) {
            case 1// 彻底删除
                : {
                // Cancelling the dialog returns before any service call, so nothing changes and
                // nothing is logged.
                boolean deleted = ConfirmDialog.show(String.format("确定彻底删除【%s】商品吗？", selectedEntity.getName()));
                if (deleted) {
                    serviceResult = GetSqlite.getInstance().getCommodityService().operateCommodity(selectedEntity.getId(), type);
                } else {
                    return;
                }
                break;
            }
            case 2// 还原
                : {
                boolean recover = ConfirmDialog.show(String.format("确定还原【%s】商品吗？", selectedEntity.getName()));
                if (recover) {
                    // The same type code, 2 here, is passed to operateCommodity to choose the
                    // operation.
                    serviceResult = GetSqlite.getInstance().getCommodityService().operateCommodity(selectedEntity.getId(), type);
                } else {
                    return;
                }
                break;
            }
            default:
                // Any type other than 1 or 2 returns without a prompt.
                return;
        }

        // Only a successful result reloads. Deletions are logged, restores are not.
        if (serviceResult.isSuccess()) {
            if (type.intValue() == 1) {
                GetSqlite.getInstance().getOperateLogService().insertOperate(2, "回收站删除",
                        Session.currentSession().getUserId().intValue(), 0,
                        "商品:" + selectedEntity.getName() + " 条码:" + selectedEntity.getBarCode());
            }
            // Reloading goes back to page 1, which drops a restored or deleted item from this
            // view. The sales panel is refreshed next so its data reflects the change.
            table.load();
            // 刷新销售界面
            SalesPanel.getInstance().load();
        }
    }

    /**
     * 批量彻底删除勾选商品（不可恢复）。
     * 逐条调用商品删除服务，每条成功即记录回收站操作日志。
     */
    private void doBatchDelete() {
        //根据勾选id重新查询商品，仅删除真实存在的记录
        Example ex = new Example(Commodity.class);
        // The caller only comes here with a non-empty id set. Re-reading the records means ids
        // whose rows no longer exist are left out of both the count and the loop.
        ex.createCriteria().andIn("id", checkedCommodityIds);
        List<Commodity> checkedList = GetSqlite.getInstance().getCommodityService().selectByExample(ex);
        // If none of the ticked ids still exist, the stale ticks are cleared and the method ends
        // without a dialog.
        if (Utils.isEmpty(checkedList)) {
            checkedCommodityIds.clear();
            table.repaint();
            return;
        }
        // The count shown is the number of records found, which can be lower than the number of
        // ticked ids.
        boolean confirmed = ConfirmDialog.show(String.format("确定彻底删除勾选的【%d】件商品吗？删除后不可恢复！", checkedList.size()));
        if (!confirmed) {
            return;
        }
        int success = 0;
        //记录删除失败的商品名称
        List<String> failNames = new ArrayList<>();
        // Each item is deleted on its own. Catching per item means one exception does not stop the
        // rest. A failed item keeps its id ticked so it can be retried, while a deleted item's id
        // is removed. Example: 3 ticked, 2 succeed and 1 returns a message, so the table reloads,
        // 1 id stays ticked and the dialog lists that name with its message in parentheses.
        for (Commodity commodity : checkedList) {
            try {
                ServiceResult<String> result = GetSqlite.getInstance().getCommodityService()
                        .operateCommodity(commodity.getId(), Utils.ONE);
                if (result.isSuccess()) {
                    success++;
                    checkedCommodityIds.remove(commodity.getId());
                    GetSqlite.getInstance().getOperateLogService().insertOperate(2, "回收站删除",
                            Session.currentSession().getUserId().intValue(), 0,
                            "商品:" + commodity.getName() + " 条码:" + commodity.getBarCode());
                } else {
                    // The service message is added in parentheses only when it is not empty.
                    failNames.add(commodity.getName() + (Utils.isEmpty(result.getMsg()) ? "" : "(" + result.getMsg() + ")"));
                }
            } catch (Exception e) {
                failNames.add(commodity.getName());
            }
        }
        // The table and the sales panel are reloaded only when something was actually removed.
        if (success > 0) {
            table.load();
            // 刷新销售界面
            SalesPanel.getInstance().load();
        }
        //提示删除失败的商品名称
        if (!failNames.isEmpty()) {
            // Names are joined with the Chinese enumeration comma.
            MessageDialog.show("以下商品删除失败：" + String.join("、", failNames));
        } else if (success == 0) {
            MessageDialog.show("删除失败，请稍后重试");
        }
    }

    /**
     * Shared by all three filter boxes. Any item event reloads the table from page 1 with the
     * current filters.
     */
    class OptionItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            table.load();
        }
    }

    public JPanel getContentPanel() {
        // The right and content panels are kept in fields so that load() can add them back to
        // contentPanel.
        rightPanel = new JPanel(new BorderLayout());

        // 分类 名称
        lblCategory = new JLabel(MessageConstant.TEXT_ALL);

        // top
        JPanel cTopPanel = new JPanel();
        cTopPanel.setBorder(App.Swing.BOMMON_BORDER);
        cTopPanel.setBackground(Color.WHITE);
        GroupLayout ctopLayout = new GroupLayout(cTopPanel);
        cTopPanel.setLayout(ctopLayout);

        JLabel lblStatus = new JLabel(status);
        // The combo boxes are built here, before table is assigned. They must not trigger a reload
        // while being filled.
        comboBoxStatus = createStatusComboBox();

        JLabel lblCompanyInfo = new JLabel(companyInfo);
        comboBoxCompanyInfo = createCompanyInfoComboBox();

        JLabel lblCommodityNature = new JLabel(commodityNature);
        comboBoxCommodityNature = createCommodityNatureComboBox();

        ctopLayout.setHorizontalGroup(ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(ctopLayout.createSequentialGroup().addContainerGap()
                        .addComponent(lblCategory, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 100, Short.MAX_VALUE)
                        .addComponent(lblStatus).addComponent(comboBoxStatus, 90, 90, 90).addGap(30)
                        .addComponent(lblCommodityNature).addComponent(comboBoxCommodityNature, 120, 120, 120)
                        .addGap(30)
                        .addComponent(lblCompanyInfo).addComponent(comboBoxCompanyInfo, 120, 120, 150).addGap(30)));

        ctopLayout.setVerticalGroup(ctopLayout.createSequentialGroup().addGap(2)
                .addGroup(ctopLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblCategory, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                        .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                        .addComponent(comboBoxStatus, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                        .addComponent(lblCommodityNature, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                        .addComponent(comboBoxCommodityNature, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                        .addComponent(lblCompanyInfo, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
                        .addComponent(comboBoxCompanyInfo, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE))
                .addGap(2));

        // content
        JPanel cContentPanel = new JPanel(new BorderLayout());
        JPanel ccTopPanel = new JPanel(new GridLayout(1, 2));// 左右格局
        JPanel cctLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
        //回收站按钮：全选 / 取消全选 / 还原商品 / 彻底删除
        String[][] btnValues = { { "全选", "selectAll", "select_all_18.png" },
                { "取消全选", "clearSelect", "clear_select_18.png" },
                { "还原商品", "reduction", "reduction.png" },
                { "彻底删除", "deleted", "deleted.png" } };

        // One listener instance serves all four button labels and tells them apart by component
        // name.
        MouseListener btnMouse = new LabelMouseListener();
        Dimension btnSize = new Dimension(100, 35);

        JLabel lbl;
        for (String[] btnVal : btnValues) {
            lbl = new JLabel();
            lbl.setText(btnVal[0]);
            // This name is the key that LabelMouseListener switches on.
            lbl.setName(btnVal[1]);
            lbl.setIcon(Utils.getImageIcon("/images/" + btnVal[2]));
            lbl.setPreferredSize(btnSize);
            lbl.setBorder(App.Swing.BUTTON_BORDER);
            lbl.setFocusable(false);
            lbl.setHorizontalAlignment(SwingConstants.CENTER);
            lbl.setBackground(Color.WHITE);
            lbl.setOpaque(true);
            lbl.addMouseListener(btnMouse);
            cctLeftPanel.add(lbl);
        }
        JPanel ccRrightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 5));
        searchTxt = new JText(null, "编号/名称/条码/简拼...");
        searchTxt.setBackground(Color.WHITE);
        searchTxt.setPreferredSize(new Dimension(210, 30));
        searchTxt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Pressing Enter in the search box does the same as the search button: a reload
                // from page 1 with the text as a fuzzy filter.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    table.load();
                }
            }
        });
        btnSearch = new JConfirmButton("查询");
        btnSearch.addActionListener(e -> table.load());
        ccRrightPanel.add(searchTxt);
        ccRrightPanel.add(btnSearch);
        ccTopPanel.add(cctLeftPanel);
        ccTopPanel.add(ccRrightPanel);

        // table
        table = new CommodityTable();
        // This only selects something if rows already exist right after construction. load()
        // selects the first row again after each fetch.
        if (table.getRowCount() > 0) {
            table.getSelectionModel().setLeadSelectionIndex(0);
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
        cContentPanel.add(ccTopPanel, BorderLayout.NORTH);
        cContentPanel.add(table.getConentPanel(), BorderLayout.CENTER);

        rightPanel.add(cTopPanel, BorderLayout.NORTH);
        rightPanel.add(cContentPanel, BorderLayout.CENTER);

        // Created after the table, which is why getData checks categoryListPanel for null.
        categoryListPanel = new ShopCategoryListPanel();
        categoryListPanel.setRowWidth(300);
        categoryListPanel.setAllowOperate(false);
        // Picking a category reloads the table, and getData reads the new selection.
        categoryListPanel.setOnSelectAction(() -> table.load());

        contentPanel = new JPanel(new BorderLayout());
        // The index arguments keep the category tree first and the right panel second in the child
        // order.
        contentPanel.add(categoryListPanel, BorderLayout.WEST, Utils.ZERO);
        contentPanel.add(rightPanel, BorderLayout.CENTER, Utils.ONE);
        return contentPanel;
    }

    /**加载商品回收数据 */
    @Override
    public void load() {
        // The price visibility flags are refreshed before table.load so that getRowData masks
        // prices for the current user.
        isShowPurchase = Common.showPurchasePrice();
        isShowWholesalePrice = Common.showWholesalePrice();
        //每次进入清空上一批勾选的id
        checkedCommodityIds.clear();
        categoryListPanel.load();
        // The same two panels are removed and added back, then updateUI refreshes the layout after
        // the category list reloads.
        contentPanel.removeAll();
        contentPanel.add(categoryListPanel, BorderLayout.WEST, Utils.ZERO);
        contentPanel.add(rightPanel, BorderLayout.CENTER, Utils.ONE);
        contentPanel.updateUI();
        //供应商
        companyInfoList = GetSqlite.getInstance().getCompanyInfoService().selectMerchantCompany(null);
        List<CommodityClassify> classifyList = GetSqlite.getInstance().getCommodityClassifyService().selectAll();
        // On duplicate category ids the later name wins. The map must be built before table.load
        // because getRowData reads it for every row.
        commodityClassifyMap = classifyList.stream().collect(Collectors.toMap(CommodityClassify::getId, CommodityClassify::getName,
                (key1, key2) -> key2));
        table.load();
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
    }

    /**
     * Lazily builds the single panel on the first call; later calls return the same instance and
     * its state.
     */
    public static MerchantCommodityRecyclePanel getInstance() {
        if (instance == null) {
            instance = new MerchantCommodityRecyclePanel();
        }
        return instance;
    }

    //界面控件
    private ItemListener itemListener = new OptionItemListener();
    JLabel lblCategory;
    CommodityTable table;
    JText searchTxt;
    JComboBox<JOption> comboBoxStatus;
    JComboBox<JOption> comboBoxCommodityNature;
    JComboBox<JOption> comboBoxCompanyInfo;
    ShopCategoryListPanel categoryListPanel;
    JPanel contentPanel;
    JPanel rightPanel;
    JButton btnSearch;
    /**
     * Null until first fetched. It stays null if the service returns null, and then only the "all"
     * supplier option is offered.
     */
    private List<CompanyInfo> companyInfoList;
    private Map<Long, String> commodityClassifyMap = new HashMap<>();
    /**
     * Nature labels indexed by each commodity's nature value in getRowData.
     */
    private String[] commodityNatureValues = MessageConstant.TEXT_COMMODITY_NATURE.split(",");
    /**
     * Defaults to showing prices until load() reads the real settings.
     */
    private boolean isShowPurchase = true;
    private boolean isShowWholesalePrice = true;
}
