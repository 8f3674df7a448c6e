/*
 * Shows a dialog that lists earlier business orders for one company in the current shop, with the
 * selected order's items in a right-hand pane, and hands the confirmed order to a callback.
 * loadDialog stores the stock type, company, callback and status filter in static fields before it
 * builds the dialog, and the constructor and both inner tables read those fields. After pack, the
 * order table is queried on the event thread, its last row is selected and the item pane is
 * filled. Mouse presses and the arrow and tab keys keep the item pane in step with the selected
 * order. On confirm, an inventory order that has no backup is given a matching backup record
 * before the callback runs.
 */
package com.hd.supermarket.view.dialog;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.GoodsOrderOption;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import tk.mybatis.mapper.entity.Example;

/**
 * 选择供应商的申请单ポップアップ画面<br/>
 * 商品管理/进货/选择供应商的申请单
 */
public class SelectCompanyHistoryDialog extends JBaseDialog {
    /**
     * 画面标题
     */
    private static String title;
    /**
     * 进货，退货，补差单表头
     */
    private static String tableTitle0 = "业务单号,供应商,状态,数量,金额,制单日期";
    /**
     * 出货，退货，补差单表头
     */
    private static String tableTitle2 = "业务单号,客户,状态,数量,金额,制单日期";
    /**
     * 调拔申请单：状态
     */
    private static String tableTitle3 = "业务单号,申请门店,调拨状态,数量,金额,制单日期";
    /**
     * 调拔出库单：状态
     */
    private static String tableTitle4 = "业务单号,调拨门店,状态,数量,金额,制单日期";
    /**
     * 调入单表头
     */
    private static String tableTitle1 = "业务单号,调入门店,状态,数量,金额,制单日期";

    /**
     * 删除
     */
    private static String delete = "删除";
    /**
     * 删除全部
     */
    private static String deleteALl = "删除全部";

    /**
     * 组件名称
     */
    static final String COMPONENT_NAME = SelectCompanyHistoryDialog.class.getSimpleName();
    /**
     * 查询的库存类型
     */
    private static StockType targetType;
    /**
     * 当前打开画面的库存类型
     */
    private static StockType currentType;
    /**
     * 供应商信息
     */
    private static CompanyInfoDto companyInfoDto;
    /**
     * 状态
     */
    private static Integer status;


    /**
     * 业务单据明细
     */
    private JScrollPane spOrderItems;
    /**
     * 业务单据
     */
    private JPanel spOrderList;
    /**
     * 业务单据明细表
     */
    private JDataTable<GoodsItemDto> tbOrderItems;
    /**
     * 业务单据表
     */
    private JPageTable<GoodsOrderDto> tbOrderList;

    /**
     * 删除
     */
    private JButton btnDelete;
    /**
     * 删除全部
     */
    private JButton btnDeleteAll;
    /**
     * 返回调用的处理
     */
    private static ICallback<GoodsOrderDto> callback;
    /**
     * 当前快捷键操作的表格
     */
    private JTable table;


    /**
     * 构造函数
     */
    public SelectCompanyHistoryDialog() {
        // The title comes from the static targetType, so loadDialog must assign it before this
        // constructor runs.
        super(targetType.getTitle());

        // 初期化UI
        initComponents();
    }

    /**
     * 显示内容
     */
    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JSplitPane jSplitPanel1 = new JSplitPane();
        spOrderItems = new JScrollPane();

        // 业务单据与明细表显示比例
        jSplitPanel1.setDividerLocation(620);
        // 左侧
        tbOrderList = new OrderInfoTable();
        // The left side uses the panel that the paged table builds, not a plain scroll pane like
        // the item table on the right.
        spOrderList = tbOrderList.getConentPanel();
        jSplitPanel1.setLeftComponent(spOrderList);

        // 右侧
        tbOrderItems = new OrderItemTable();
        spOrderItems = tbOrderItems.getJScrollPane();
        jSplitPanel1.setRightComponent(spOrderItems);

        // On both axes the split pane gets a preferred 990 by 480 size with container gaps, and
        // Short.MAX_VALUE lets it grow with the dialog.
        GroupLayout jPanel1Layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jSplitPanel1, GroupLayout.DEFAULT_SIZE, 990, Short.MAX_VALUE)
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jSplitPanel1, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                                .addContainerGap())
        );

        return contentPanel;
    }

    /**
     * 重载pack，执行数据查询
     */
    @Override
    public void pack() {
        super.pack();

        // The query is queued on the event thread, so it runs after pack has returned.
        SwingUtilities.invokeLater(() -> {
            // No Example filter is passed, because OrderInfoTable.getData ignores it and builds
            // its filter from the static fields.
            Example example = null;
            tbOrderList.search(example);

            // With rows present, the last row is selected and also made the lead index, because
            // the key handler moves from the lead selection index; with 7 rows this selects row 6.
            if (tbOrderList.getRowCount() > 0) {
                // 默认定位到最后一行
                tbOrderList.setRowSelectionInterval(tbOrderList.getRowCount() - 1, tbOrderList.getRowCount() - 1);
                tbOrderList.getSelectionModel().setLeadSelectionIndex(tbOrderList.getRowCount() - 1);
            }

            // Runs even when there are no rows, in which case updateTbOrderItems does nothing.
            updateTbOrderItems();

        });
    }

    /**
     * 业务单明细，刷新
     */
    private void updateTbOrderItems() {
        // Refreshes only when an order row is selected, because OrderItemTable.getData reads that
        // selected order; with nothing selected, the item table keeps what it showed before.
        if (this.tbOrderList.hasSelectedRow()) {
            tbOrderItems.search();
            // Lead index 0 puts keyboard movement on the first item after each reload.
            tbOrderItems.getSelectionModel().setLeadSelectionIndex(0);
        }
    }

    /**
     * 按钮面板布局
     */
    @Override
    protected void initBtnPanelLayout() {
        btnDelete = new JConfirmButton(delete);
        btnDeleteAll = new JConfirmButton(deleteALl);

        GroupLayout btnPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(btnPanelLayout);
        // The two delete buttons sit on the left and confirm and cancel on the right, with a
        // stretchable gap between the pairs.
        btnPanelLayout.setHorizontalGroup(
                btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, btnPanelLayout.createSequentialGroup()
                                .addContainerGap(30, 30)
                                .addComponent(btnDeleteAll, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnDelete, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        btnPanelLayout.setVerticalGroup(
                btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(btnPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)

                                        .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnDeleteAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
    }

    /**
     * 绑定按钮事件
     */
    @Override
    protected void bindListener() {
        super.bindListener();

        btnConfirm.addActionListener(e -> {
            tbOrderList.getSelectedRow();
            // With no order selected, a message is shown and the dialog stays open.
            if (!tbOrderList.hasSelectedRow()) {
                MessageDialog.show(MessageConstant.MSG_SELECT_BILLS);
                return;
            }
            GoodsOrderDto orderDto = tbOrderList.getSelectedEntity();

            // 盘点单没有备份详情时，按关联备份单号查询盘点详情数据
            if (targetType == StockType.stock_inventory && orderDto.getStockBackupsDto() == null) {
                // For an inventory order without an attached backup, page 0 of up to 10 backup
                // records with status 0 is fetched, and its ids are searched for the order's union
                // backups id.
                Pages<Object> page = new Pages<>();
                page.setCurPage(0);
                page.setPageSize(10);
                page.putParam("status",0);
                List<StockBackupsDto> stockBackupsDtos = StockInventorySynchronized.findBeifenList(page);
                // A null or empty list skips both the match and the detail load, which leaves the
                // order without a backup.
                if (stockBackupsDtos != null && stockBackupsDtos.size() > 0) {
                    for (StockBackupsDto stockBackupsDto : stockBackupsDtos) {
                        // Stops at the first id match; if nothing matches, the order keeps no
                        // backup.
                        if (stockBackupsDto.getId().equals(orderDto.getUnionBackupsId())) {
                            orderDto.setStockBackupsDto(stockBackupsDto);
                            break;
                        }
                    }
                    // Runs whenever the fetched list is non-empty, whether or not a match was
                    // found, and loads details for the order's union backups id.
                    GetSqlite.getInstance().getGoodsOrderService().loadStockbacksDetails(orderDto.getUnionBackupsId());
                }
            }

            // The callback is queued on the event thread, so it runs after dispose below has
            // closed this dialog.
            SwingUtilities.invokeLater(() -> callback.confirm(orderDto));
            dispose();
        });

        btnDelete.setVisible(false);
        btnDeleteAll.setVisible(false);
    }

    /**
     * 删除选中的单据记录
     */
    private void deletOreder() {
        int selectedRow = tbOrderList.getSelectedRow();
        if (!tbOrderList.hasSelectedRow()) {
            MessageDialog.show(MessageConstant.MSG_SELECT_BILLS);
            return;
        }

        tbOrderList.removeRow(selectedRow);
        if (tbOrderList.getRowCount() == 0) {
            dispose();
        }

        tbOrderList.getSelectionModel().setLeadSelectionIndex(0);
    }

    /**
     * 绑定热键
     */
    @Override
    protected void bindHotKey() {
        // F1 and F2 go to the two delete buttons; each arrow key and tab on the order table gets
        // its own OrderTableListener for that key code.
        super.bindHotKey();
        // f1 删除全部
        HotKeyConfig.bindHotKey(btnDeleteAll, COMPONENT_NAME + ".deleteAll", 4, KeyEvent.VK_F1, 0);
        // f2 删除
        HotKeyConfig.bindHotKey(btnDelete, COMPONENT_NAME + ".delete", 4, KeyEvent.VK_F2, 0);

        // 上下移动
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_UP), KeyEvent.VK_UP, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_DOWN), KeyEvent.VK_DOWN, 0);
        // 左右移动
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_RIGHT), KeyEvent.VK_RIGHT, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_LEFT), KeyEvent.VK_LEFT, 0);
        // tab
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_TAB), KeyEvent.VK_TAB, 0);
    }

    /**
     * 业务单据表格的快捷键
     */
    class OrderTableListener implements ActionListener {
        /**
         * Key code fixed for each instance; one listener exists per bound key.
         */
        private int keyCode;

        OrderTableListener(int keyCode) {
            this.keyCode = keyCode;
            // table is the outer, shared field, so every new listener resets it to the order
            // table, and all listeners then move the same current table.
            table = tbOrderList;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Movement starts from the lead selection index, not from the selected rows; -1 means
            // there is no lead yet.
            int index = table.getSelectionModel().getLeadSelectionIndex();

            switch (keyCode) {
                // 上移
                case KeyEvent.VK_UP:
                    // Up wraps around: no lead (-1) becomes 1 and then 0, so the first row is
                    // picked; from row 0 with 5 rows it goes to row 4.
                    if (index < 0) index = 1;
                    if (index == 0) {
                        index = table.getRowCount();
                    }

                    index -= 1;
                    table.getSelectionModel().setLeadSelectionIndex(index);
                    // Scrolls the new lead row of the current table into view.
                    table.scrollRectToVisible(table.getCellRect(index, 0, true));

                    break;
                // 下移
                case KeyEvent.VK_DOWN:
                    // Down wraps to the top: with 5 rows, lead 4 becomes 5, which is reset to 0;
                    // with no lead (-1) it becomes 0.
                    index++;
                    if (index >= table.getRowCount()) {
                        index = 0;
                    }
                    table.getSelectionModel().setLeadSelectionIndex(index);
                    table.scrollRectToVisible(table.getCellRect(index, 0, true));
                    break;
                // tab
                case KeyEvent.VK_TAB:
                    // Tab switches between the two tables only when the item table has more than
                    // one row; with 0 or 1 items the current table stays.
                    if (tbOrderItems.getRowCount() > 1) {
                        table = table == tbOrderItems ? tbOrderList : tbOrderItems;
                    }
                    break;
                // 右移到明细表
                case KeyEvent.VK_RIGHT:
                    // Right moves to the item table under the same more-than-one-row rule; Left
                    // always goes back to the order table.
                    if (tbOrderItems.getRowCount() > 1) {
                        table = tbOrderItems;
                    }
                    break;
                // 左移到主表
                case KeyEvent.VK_LEFT:
                    table = tbOrderList;

                    break;
            }

            // Any key that leaves the order table as current reloads the items, so up and down on
            // orders keep the right pane in step; moves inside the item table do not reload.
            if (table == tbOrderList) {
                updateTbOrderItems();
            }
        }
    }

    /**
     * 根据条件获取数据
     *
     * @param pageInfo 分页信息
     * @return 查询结果，失败时返回传入的分页信息
     */
    private static PageInfo<GoodsOrderDto> getGoodsOrderDtodPageInfo(PageInfo<GoodsOrderDto> pageInfo) {
        GoodsOrderOption orderOption = new GoodsOrderOption();
        orderOption.setShopId(Session.currentSession().getShopId());
        orderOption.setType(targetType.getType());
        orderOption.setStockType(targetType);

        orderOption.setStart(pageInfo.getPageNum());
        orderOption.setCount(pageInfo.getPageSize());
        orderOption.setStatus(status);
        if (currentType != targetType && targetType == StockType.stock_allocation_application) {
            orderOption.setOutShopId(Session.currentSession().getShopId());
        }
        ServiceResult<PageInfo<GoodsOrderDto>> result = GetSqlite.getInstance().getGoodsOrderService().searchGoodsOrder(orderOption);

        if (result.isSuccess()) {
            return result.getResult();
        }
        return pageInfo;
    }

    /**
     * 打开选择画面
     *
     * @param stockType      库存类型
     * @param companyInfoDto 供应商信息
     * @param callback       确认后的回调
     */
    public static void loadDialog(StockType stockType, CompanyInfoDto companyInfoDto, ICallback<GoodsOrderDto> callback) {
        // A null company opens nothing and returns quietly; a null callback fails at once with
        // NullPointerException.
        if (companyInfoDto == null) {
            return;
        }
        Objects.requireNonNull(callback, "callback is null");

        // currentType keeps the caller's type, while targetType is the type that is actually
        // queried and shown; the two differ only for the two reservation types, which are mapped
        // to their material purchase types.
        currentType = stockType;
        // 设置画面标题
        targetType = stockType;
        // 预约采购(PURCHASE_RESERVATION_PURCHASE)-->(MATERIAL_PURCHASE_PURCHASE)
        if (stockType == StockType.purchase_reservation_purchase) {
            targetType = StockType.material_purchase_purchase;
        }
        // 预约出货(PURCHASE_RESERVATION_SALES)-->(MATERIAL_PURCHASE_SALES)
        if (stockType == StockType.purchase_reservation_sales) {
            targetType = StockType.material_purchase_sales;
        }

        // The constructor and the inner tables read these statics, so all of them must be set
        // before the dialog is created; a dialog opened later overwrites them.
        SelectCompanyHistoryDialog.companyInfoDto = companyInfoDto;
        SelectCompanyHistoryDialog.callback = callback;
        // Only orders with status 1 are queried.
        status = 1;

        new SelectCompanyHistoryDialog();
    }

    /**
     * 业务单据表示
     */
    class OrderInfoTable extends JPageTable<GoodsOrderDto> {
        /**
         * HTML labels, coloured red and green for order status and red, blue and green for
         * purchase status, built once in the constructor.
         */
        String[] statusText;
        String[] titles;
        String[] purchaseStatusText;

        /**
         * Selects the header set: 0 for company headers, 1 for the transfer-in shop, 3 and 4 for
         * allocation applications. Only getColumnNames sets it, and getData and getRowData read
         * it, so it stays 0 until getColumnNames has run.
         */
        int titleIndex;

        /**
         * 根据条件获取数据
         *
         * @param pageInfo 分页信息
         * @return 查询结果，失败时返回传入的分页信息
         */
        @Override
        public PageInfo<GoodsOrderDto> getData(PageInfo<GoodsOrderDto> pageInfo, Example example) {

            // The query uses this shop, the target type, the chosen company, the page window from
            // pageInfo and the static status.
            GoodsOrderOption orderOption = new GoodsOrderOption();
            orderOption.setShopId(Session.currentSession().getShopId());
            orderOption.setType(targetType.getType());
            orderOption.setStockType(targetType);
            // Items are loaded together with the orders, so OrderItemTable can show them without a
            // second query.
            orderOption.setIncludeDetail(1);
            orderOption.setCompanyId(companyInfoDto.getId());

            orderOption.setStart(pageInfo.getPageNum());
            orderOption.setCount(pageInfo.getPageSize());
            orderOption.setStatus(status);
            // Header set 3 also limits the orders to those whose out shop is the current shop.
            if (titleIndex == 3) { // 调拔申请单
                orderOption.setOutShopId(Session.currentSession().getShopId());
            }

            ServiceResult<PageInfo<GoodsOrderDto>> result = GetSqlite.getInstance().getGoodsOrderService().searchGoodsOrder(orderOption);

            // On failure, the pageInfo passed in is returned unchanged.
            if (result.isSuccess()) {
                return result.getResult();
            }

            return pageInfo;
        }

        /**
         * 设置字段值
         *
         * @param goodsOrderDto 业务单据
         * @return 行数据
         */
        @Override
        protected String[] getRowData(GoodsOrderDto goodsOrderDto) {
            Date date = null;
            // A 19-character time is parsed with seconds; any other length, or a failed parse,
            // falls back to the pattern with minutes only.
            if (goodsOrderDto.getPurchaseTime().length() == 19) {
                date = DateUtils.dateStrToDate(goodsOrderDto.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss");
            }
            if (date == null) {
                date = DateUtils.dateStrToDate(goodsOrderDto.getPurchaseTime(), "yyyy-MM-dd HH:mm");
            }

            // A status above zero shows the green label; zero or less shows the red one.
            String status = Utils.greaterZero(goodsOrderDto.getStatus()) ? statusText[1] : statusText[0];

            // The name column shows the company by default; header sets 1 and 3 show the in shop
            // and set 4 shows the out shop.
            String name = goodsOrderDto.getCompanyName();
            if (titleIndex == 1) {
                name = goodsOrderDto.getInShopName();
            }
            if (titleIndex == 3) {
                name = goodsOrderDto.getInShopName();
                // Header set 3 replaces the status with the purchase status, whose value picks
                // label 0, 1 or 2 directly.
                status = purchaseStatusText[goodsOrderDto.getPurchaseStatus()];
            }
            if (titleIndex == 4) {
                name = goodsOrderDto.getOutShopName();
            }

            // The amount is masked with the hide text when Common.showPrice rejects the target
            // type; the count and amount are formatted by Utils.
            return new String[]{
                    goodsOrderDto.getWaterCode(),
                    name,
                    status,
                    Utils.formatNumber(goodsOrderDto.getTotalCount()),
                    Common.showPrice(targetType) ? Utils.formatMoney(goodsOrderDto.getTotalAmount()) : MessageConstant.TEXT_HIDE_TEXT,//金额
                    Utils.formateLocaleShortDate(date),
            };
        }

        /**
         * 设置表头
         *
         * @return 表头
         */
        @Override
        protected String[] getColumnNames() {
            // 申请单
            if (StockType.stock_allocation_application == targetType) {
                // Allocation applications use header set 3 when the opening type differs from the
                // target type, and set 4 otherwise; titleIndex is set here as a side effect.
                if (currentType != targetType) {
                    titles = SelectCompanyHistoryDialog.tableTitle3.split(",");
                    titleIndex = 3;
                } else {
                    titles = SelectCompanyHistoryDialog.tableTitle4.split(",");
                    titleIndex = 4;
                }
            } else if (StockType.stock_allocation_allocation == targetType) {// 调入单
                // The transfer-in type uses set 1, whose name column is the in shop.
                titles = SelectCompanyHistoryDialog.tableTitle1.split(",");
                titleIndex = 1;
            } else {
                // All other types use index 0, with customer headers for the sales-side types and
                // supplier headers for the rest.
                if (StockType.material_purchase_sales_refund == targetType ||
                        StockType.material_purchase_sales == targetType ||
                        StockType.purchase_reservation_sales == targetType) {
                    titles = tableTitle2.split(",");
                } else {
                    titles = tableTitle0.split(",");
                }
                titleIndex = 0;
            }

            return titles;
        }

        /**
         * 构造数据表格
         */
        OrderInfoTable() {
            // The two message constants must split on commas into at least two and three parts,
            // because the arrays below read those positions.
            String[] status = MessageConstant.TEXT_STOCK_STATUS.split(",");
            statusText = new String[]{
                    "<html><span style=\"color:red\">" + status[0] + "</span></html>",
                    "<html><span style=\"color:green\">" + status[1] + "</span></html>"
            };

            String[] status2 = MessageConstant.TEXT_PURCHASE_STATUS.split(",");
            purchaseStatusText = new String[]{
                    "<html><span style=\"color:red;\">" + status2[0] + "</span></html>",
                    "<html><span style=\"color:blue;\">" + status2[1] + "</span></html>",
                    "<html><span style=\"color:green;\">" + status2[2] + "</span></html>"
            };

            // Single selection means exactly one order drives the item table.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            addMouseListener(new PressedMouseListener() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Deferred so that handling of the press finishes before the item table reads
                    // the selected order.
                    SwingUtilities.invokeLater(() -> {
                        updateTbOrderItems();
                    });
                }
            });
        }

        @Override
        protected int[] getColumnPosition() {
            // Six entries, one for each header, in column order.
            return new int[]{2, 2, 0, 4, 4, 0};
        }

        @Override
        protected int[] getColumnWidth() {
            // Pixel widths for the six columns, in header order.
            return new int[]{130, 100, 65, 80, 80, 125};
        }
    }

    /**
     * 业务单据明细表示
     */
    class OrderItemTable extends JDataTable<GoodsItemDto> {

        /**
         * 根据条件获取数据
         *
         * @param params 查询参数
         * @return 选中单据的明细
         */
        @Override
        protected List<GoodsItemDto> getData(Map<String, Object> params) {
            // The rows come straight from the selected order's items, which are loaded because
            // getData asks for details; with no selection, an empty list is returned.
            GoodsOrderDto orderDto = tbOrderList.getSelectedEntity();
            if (orderDto == null) {
                return new ArrayList<>();
            }
            return orderDto.getOrderItems();
        }

        /**
         * 设置各列的宽度
         *
         * @return 列宽
         */
        @Override
        protected int[] getColumnWidth() {
            return new int[]{100, 100, 90, 90};
        }

        /**
         * 设置各列的对齐位置
         *
         * @return 列位置
         */
        @Override
        protected int[] getColumnPosition() {
            return new int[]{2, 2, 0};
        }

        /**
         * 设置字段值
         *
         * @param e 明细
         * @return 行数据
         */
        @Override
        protected String[] getRowData(GoodsItemDto e) {
            // The columns follow the four headers, and the amount is masked under the same
            // showPrice rule as in the order table.
            return new String[]{
                    e.getBarcode(),
                    e.getGoodsName(),
                    Utils.formatNumber(e.getTotalCount()),
                    Common.showPrice(targetType) ? Utils.formatMoney(e.getTotalAmount()) : MessageConstant.TEXT_HIDE_TEXT, //金额
            };
        }

        /**
         * 设置表头
         *
         * @return 表头
         */
        @Override
        protected String[] getColumnNames() {
            return new String[]{"条码", "名称", "数量", "金额"};
        }
    }
}
