/*
 * Shows a picker dialog of stock orders that can be referenced by the calling screen, with an
 * order list on the left and the selected order's items on the right. A static loadDialog call
 * stores the current type, target type, status, flags and callback in static fields and then
 * builds a new dialog, which reads those fields while it builds its tables and buttons. Packing
 * the dialog starts refresh on a ThreadTool worker, which loads the order page, selects a row and
 * fills the item table. Confirm copies and adjusts the chosen order (counts, goods ids, prices,
 * remarks, stock backup), disposes the dialog and passes the order to the callback later on the
 * Swing event queue. Choosing another type in the combo box opens a fresh dialog for that type and
 * disposes this one.
 */
package com.hd.supermarket.view.dialog;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.GoodsOrderOption;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.JSumDataTable;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tk.mybatis.mapper.entity.Example;

/**
 * 选择引用的库存单据
 */
public class SelectStockOrderDialog extends JBaseDialog {

    /**
     * Static so that the combo-box listener can reopen a new dialog with the same title after
     * targetType changes.
     */
    private static String title;

    /**
     * Comma-separated column headers for the order list; getColumnNames picks one of these by
     * targetType and splits it on commas into five columns.
     */
    private static String tableTitle0 = "业务单号,供应商,状态,金额,制单日期";
    private static String tableTitle2 = "业务单号,客户,状态,金额,制单日期";

    private static String tableTitle3 = "业务单号,申请门店,状态,金额,制单日期";
    private static String tableTitle4 = "业务单号,调拨门店,状态,金额,制单日期";
    private static String tableTitle1 = "业务单号,调入门店,状态,金额,制单日期";
    private static String delete = "删除";
    private static String deleteALl = "删除全部";


    /**
     * Animated icon put on the confirm button while refresh is loading, and cleared in refresh's
     * finally block.
     */
    static ImageIcon loadingIcon = Utils.getImageIcon("/images/".concat("loading-2.gif"));

    /**
     * Prefix for the hotkey ids bound in bindHotKey, such as the simple class name followed by
     * ".delete".
     */
    static final String COMPONENT_NAME = SelectStockOrderDialog.class.getSimpleName();

    /**
     * These static fields are the dialog's input, set by loadDialog before each construction and
     * read by the layout, the tables and the confirm handler; currentType drives the combo-box
     * contents and price rules, targetType drives the query, columns and confirm rules.
     */
    private static StockType targetType, currentType;
    private static Integer status;
    private static CompanyInfoDto companyInfoDto;
    /**
     * Base content width, scaled in the constructor and used for the split-pane divider and the
     * layout's preferred width.
     */
    private int width = 990;
    /**
     * True only while initComponents runs in the constructor, and OrderInfoTable.getData returns
     * the given page unchanged while it is set, so no query runs before refresh.
     */
    private boolean isInit = false;
    private static boolean isOtherStockType, isHistory;
    /**
     * Set by the refresh worker while it loads; the toggle and combo-box listeners ignore events
     * while it is true, so refresh's own setStatus and setSelectedIndex calls do not save config,
     * start another refresh or reopen the dialog.
     */
    private boolean isLoadIng = false;

    private JPanel spOrderItems;
    private JPanel spOrderList;
    private JSumDataTable<GoodsItemDto> tbOrderItems;
    private JPageTable<GoodsOrderDto> tbOrderList;
    private JButton btnDelete;
    private JButton btnDeleteAll;

    private JLabel lblPurchaseBookingCount;
    private JToggleButton btnPurchaseBookingCount;

    private JLabel lblAllocationBookingCount;
    private JToggleButton btnAllocationBookingCount;


    private JComboBox<JOption> comboBoxStockType;//订单类型

    private static ICallback<GoodsOrderDto> callback;

    /**
     * Scales the base width by MainFrame's horizontal scale and caps it at 1300: with a scale of
     * 1.5, 990 becomes 1485 and is cut to 1300; the try/finally makes isInit return to false even
     * if component creation throws.
     */
    public SelectStockOrderDialog(String title) {
        super(title);
        width = (int) (width * MainFrame.getScaleX());
        if (width > 1300) {
            width = 1300;
        }

        try {
            isInit = true;
            initComponents();
        } finally {
            isInit = false;
        }

    }

    @Override
    protected Component contentPanel() {

        JPanel contentPanel = new JPanel();
        JSplitPane jSplitPanel1 = new JSplitPane();
        spOrderItems = new JPanel();


        //======== jSplitPanel1 ========
        {
            jSplitPanel1.setDividerLocation((int) (width * 0.55));

            tbOrderList = new OrderInfoTable();
            spOrderList = tbOrderList.getConentPanel();
            jSplitPanel1.setLeftComponent(spOrderList);

            //======== spOrderItems ========
            {

                tbOrderItems = new OrderItemTable();
                spOrderItems = tbOrderItems.getConentPanel();
                jSplitPanel1.setRightComponent(spOrderItems);
            }
        }

        // GroupLayout with container gaps around the split pane; preferred size is width by 480,
        // and both axes may grow up to Short.MAX_VALUE.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup()
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jSplitPanel1, GroupLayout.DEFAULT_SIZE, width, Short.MAX_VALUE)
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jSplitPanel1, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                                .addContainerGap())
        );
        return contentPanel;
    }


    @Override
    public void pack() {
        super.pack();
        refresh();
    }

    /**
     * Clears isInit so the search below queries the service, then does the whole load on a
     * ThreadTool worker while the confirm button shows the loading icon.
     */
    private void refresh() {

        isInit = false;


        //显示加载中状态

        btnConfirm.setIcon(loadingIcon);
        ThreadTool.instance().execute(() -> {
            try {

                isLoadIng = true;

                // Restores both toggle buttons from the saved configuration; the toggle listeners
                // skip these calls because isLoadIng is already true.
                btnPurchaseBookingCount.setStatus(ConfigProperties.isPurchaseBookingCount());
                btnAllocationBookingCount.setStatus(ConfigProperties.isAllocationBookingCount());

                // A null Example is passed, so OrderInfoTable.getData builds its filter only from
                // the static dialog state and the toggle buttons.
                Example example = null;

                tbOrderList.search(example);

                //默认选中行
                if (tbOrderList.getRowCount() > 0) {
                    tbOrderList.setRowSelectionInterval(tbOrderList.getRowCount() - 1, tbOrderList.getRowCount() - 1);
                    tbOrderList.getSelectionModel().setLeadSelectionIndex(0);
                }

                // Loads the item table for whatever row is now selected, or an empty list if there
                // are no rows.
                updateTbOrderItems();

                // When the type combo box is visible, selects the entry whose id maps to the
                // current targetType; isLoadIng keeps this selection from triggering the combo
                // listener that reopens the dialog.
                if (!comboBoxStockType.isVisible()) {
                    return;
                }
                for (int i = 0; i < comboBoxStockType.getModel().getSize(); i++) {
                    if (targetType == StockType.valueOf(comboBoxStockType.getModel().getElementAt(i).getIntValue())) {
                        comboBoxStockType.setSelectedIndex(i);
                        return;
                    }
                }

            } finally {
                isLoadIng = false;
                btnConfirm.setIcon(null);
            }
        });

    }

    /**
     * 更新订单商品列表
     */
    private void updateTbOrderItems() {
        if (!tbOrderList.hasSelectedRow()) {
            tbOrderItems.search();
        } else {
            tbOrderItems.search();
            tbOrderItems.getSelectionModel().setLeadSelectionIndex(0);
        }
    }

    @Override
    protected void initBtnPanelLayout() {

        List<StockType> stockTypes = new ArrayList<>();
        boolean showStockType = true;

        switch (currentType) {
            case material_purchase_purchase:
                stockTypes.add(StockType.purchase_reservation_purchase);
                stockTypes.add(StockType.material_purchase_purchase);

                stockTypes.add(StockType.purchase_reservation_sales);
                stockTypes.add(StockType.material_purchase_sales);

                stockTypes.add(StockType.stock_allocation_application);
                stockTypes.add(StockType.stock_allocation_allocation);

                break;
            case purchase_reservation_purchase:
                stockTypes.add(StockType.purchase_reservation_sales);
                stockTypes.add(StockType.material_purchase_sales);


                stockTypes.add(StockType.purchase_reservation_purchase);
                stockTypes.add(StockType.material_purchase_purchase);

                stockTypes.add(StockType.stock_allocation_application);
                stockTypes.add(StockType.stock_allocation_allocation);
                break;
            // For any other currentType the combo box is created from an empty list and hidden.
            default:
                showStockType = false;
        }

        comboBoxStockType = Common.createComboBox(JOption.toJOptionArray(stockTypes, "title", "id"));

        // The combo box is shown only when the current type allows it and the dialog was opened as
        // an other-stock-type reference.
        showStockType = showStockType && isOtherStockType;

        comboBoxStockType.setVisible(showStockType);

        btnDelete = new JConfirmButton(delete);

        btnDeleteAll = new JConfirmButton(deleteALl);


        // The in-transit toggle and its label appear only when the target is
        // purchase_reservation_purchase; the allocation toggle and its label are always hidden
        // here.
        lblPurchaseBookingCount = new JLabel("在途数");
        lblPurchaseBookingCount.setVisible(targetType == StockType.purchase_reservation_purchase);
        btnPurchaseBookingCount = new JToggleButton();
        btnPurchaseBookingCount.setVisible(lblPurchaseBookingCount.isVisible());

        lblAllocationBookingCount = new JLabel("未调拨数");
        lblAllocationBookingCount.setVisible(false);
        btnAllocationBookingCount = new JToggleButton();
        btnAllocationBookingCount.setVisible(lblAllocationBookingCount.isVisible());

        //======== buttonPanel ========
        {


            GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
            buttonPanel.setLayout(buttonPanelLayout);
            // Horizontal order: type combo, purchase toggle, allocation toggle, delete-all,
            // delete, then a stretchable gap pushing confirm and cancel to the right edge.
            buttonPanelLayout.setHorizontalGroup(
                    buttonPanelLayout.createParallelGroup()
                            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                    .addContainerGap(30, 30)
                                    .addComponent(comboBoxStockType, 150, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap(30, 30)
                                    .addComponent(lblPurchaseBookingCount, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(btnPurchaseBookingCount, 40, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap(30, 30)
                                    .addComponent(lblAllocationBookingCount, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(btnAllocationBookingCount, 40, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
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
            // All bar components are vertically centred in one row; the toggles are fixed at 22
            // pixels high while the others prefer 40.
            buttonPanelLayout.setVerticalGroup(
                    buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addGroup(buttonPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                            .addComponent(comboBoxStockType, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                            .addComponent(lblPurchaseBookingCount, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                            .addComponent(btnPurchaseBookingCount, 22, 22, 22)
                                            .addComponent(lblAllocationBookingCount, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                            .addComponent(btnAllocationBookingCount, 22, 22, 22)
                                            .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                            .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                            .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                            .addComponent(btnDeleteAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addContainerGap())
            );
        }
    }

    @Override
    protected void bindListener() {

        super.bindListener();

        // Turning a toggle saves its on or off state as a string in ConfigProperties and reloads
        // the list, so the next refresh restores the same state.
        btnPurchaseBookingCount.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (isLoadIng) {
                    return;
                }
                ConfigProperties.setString(ConfigProperties.KEY_PURCHASE_BOOKING_COUNT, String.valueOf(btnPurchaseBookingCount.isON()));
                refresh();
            }
        });
        btnAllocationBookingCount.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (isLoadIng) {
                    return;
                }
                ConfigProperties.setString(ConfigProperties.KEY_ALLOCATION_BOOKING_COUNT, String.valueOf(btnAllocationBookingCount.isON()));
                refresh();
            }
        });

        //根据单据类型，重新打开对话框
        comboBoxStockType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {

                if (isLoadIng) {
                    return;
                }
                SwingUtilities.invokeLater(() -> {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        JOption option = (JOption) e.getItem();
                        targetType = StockType.valueOf(option.getIntValue());
                        new SelectStockOrderDialog(title);
                        dispose();

                    }
                });
            }
        });


        // Confirm requires a selected order; it then prepares a copy or adjusted order for the
        // caller and closes the dialog.
        btnConfirm.addActionListener((e) -> {

            int selectedRow = tbOrderList.getSelectedRow();
            if (!tbOrderList.hasSelectedRow()) {
                MessageDialog.show(MessageConstant.MSG_SELECT_BILLS);
                return;
            }

            GoodsOrderDto temp = tbOrderList.getSelectedEntity();

            //采购预定，如果是在途，按在途数量引用
            if (btnPurchaseBookingCount.isVisible() && btnPurchaseBookingCount.isON()) {
                temp = Utils.deepCopy(temp);
                temp.getOrderItems().stream().forEach((itemDto) -> {
                    itemDto.setGiveCount(BigDecimal.ZERO);
                    itemDto.setEffectiveCount(itemDto.getPackageBookingCount());
                    itemDto.setTotalCount(itemDto.getPackageBookingCount());
                });
                temp.setOrderItems(temp.getOrderItems().stream().filter((itemDto -> Utils.greaterZero(itemDto.getTotalCount()))).collect(Collectors.toList()));

            }

            // Allocation-application reference: works on another deep copy, swaps each item's
            // goods id for its out-goods id, zeroes the give count, copies the total count into
            // the effective count and drops items with a total that is not above zero.
            if (isOtherStockType && targetType == StockType.stock_allocation_application) {
                temp = Utils.deepCopy(temp);
                temp.getOrderItems().stream().forEach((itemDto) -> {
                    itemDto.setGoodsId(itemDto.getOutGoodsId());
                    itemDto.setGiveCount(BigDecimal.ZERO);
                    itemDto.setEffectiveCount(itemDto.getTotalCount());
                    itemDto.setTotalCount(itemDto.getTotalCount());
                });
                temp.setOrderItems(temp.getOrderItems().stream().filter((itemDto -> Utils.greaterZero(itemDto.getTotalCount()))).collect(Collectors.toList()));
            }

            // When neither copy above applies, orderDto is the entity held by the list table, so
            // the edits below change that entity directly.
            GoodsOrderDto orderDto = temp;
            orderDto.setVersion("");

            // The company info is dropped when the dialog was opened with the type combo box and
            // the referenced type is not a purchase reservation.
            if (comboBoxStockType.isVisible() && targetType != StockType.purchase_reservation_purchase) {
                orderDto.setCompanyInfo(null);
            }
            // Price rules are applied in order, each later rule overriding earlier ones:
            // other-stock-type references from purchase screens refresh purchase prices unless
            // in-transit mode is on, history lookups refresh both, status 0 clears both, and a
            // material_purchase_sales_refund current type clears both.
            boolean updatePurchasePrice = false, updateSalesPrice = false;

            if (isOtherStockType && (currentType == StockType.purchase_reservation_purchase || currentType == StockType.material_purchase_purchase)) {
                //在途，不修改采购价格
                if (btnPurchaseBookingCount.isVisible() && btnPurchaseBookingCount.isON()) {
                    updatePurchasePrice = false;
                } else {
                    updatePurchasePrice = true;
                }
            }
            if (isHistory) {
                updatePurchasePrice = true;
                updateSalesPrice = true;
            }
            //状态为0时，不修改采购价、零售价
            if (status == 0) {
                updatePurchasePrice = false;
                updateSalesPrice = false;
            }

            //退货不修改采购价、零售价
            if (currentType == StockType.material_purchase_sales_refund || currentType == StockType.material_purchase_sales_refund) {
                updatePurchasePrice = false;
                updateSalesPrice = false;
            }

            //清空商品备注信息
            orderDto.getOrderItems().forEach(item -> item.setRemark(""));

            // Looks up the referenced goods in the user's shop and keys them by id, keeping the
            // first entry when an id repeats.
            if (updatePurchasePrice) {
                List<Long> ids = orderDto.getOrderItems().stream().map(GoodsItemDto::getGoodsId).collect(Collectors.toList());

                // The shop id is read as an int and widened to a Long before the service call.
                List<GoodsStockDto> goodsList = GetSqlite.getInstance().getGoodsOrderService().searchGoods(Long.valueOf(ConfigProperties.getUserShop().getId().intValue()), ids);
                Map<Long, GoodsStockDto> goodsMap = goodsList.stream().collect(Collectors.toMap(GoodsStockDto::getId, g -> g, (v1, v2) -> v1));

                orderDto.getOrderItems().forEach((item) -> {

                    item.setRemark("");

                    // Goods missing from the lookup get price 0; otherwise the purchase price is
                    // used when above zero, else the default purchase price, and a result not
                    // above zero becomes 0, so purchase 0 with default 5 gives 5 and both 0 gives
                    // 0.
                    GoodsStockDto dto = goodsMap.get(item.getGoodsId());
                    if (dto == null) {
                        item.setPrice(BigDecimal.ZERO);
                    } else {
                        item.setPrice(Utils.greaterZero(dto.getPurchasePrice()) ? dto.getPurchasePrice() : dto.getDefaultPurchasePrice());
                        //如果不大于0，则设置为0
                        if (!Utils.greaterZero(item.getPrice())) {
                            item.setPrice(BigDecimal.ZERO);
                        }
                    }

                });
            }

            // Unless sales prices are refreshed, every item's edit price is set to Utils.ONE.
            if (!updateSalesPrice) {
                orderDto.getOrderItems().forEach((item) -> item.setEditPrice(Utils.ONE));
            }

            //库存盘点
            if (targetType == StockType.stock_inventory && orderDto.getStockBackupsDto() == null) {
                Pages<Object> page = new Pages<>();
                page.setCurPage(0);
                page.setPageSize(10);

                page.putParam("status", 0);
                List<StockBackupsDto> stockBackupsDtos = StockInventorySynchronized.findBeifenList(page);
                if (stockBackupsDtos != null && stockBackupsDtos.size() > 0) {
                    for (StockBackupsDto stockBackupsDto : stockBackupsDtos) {
                        // The id is compared with equals on the backup's id, so a backup with a
                        // null id would fail here, and if none of the 10 matches the order keeps
                        // no backup while the details are still loaded.
                        if (stockBackupsDto.getId().equals(orderDto.getUnionBackupsId())) {
                            orderDto.setStockBackupsDto(stockBackupsDto);
                            break;
                        }
                    }

                    GetSqlite.getInstance().getGoodsOrderService().loadStockbacksDetails(orderDto.getUnionBackupsId());

                }

            }

            // The callback runs later on the event queue, after dispose below has already closed
            // this dialog.
            SwingUtilities.invokeLater(() -> {
                callback.confirm(orderDto);
            });
            dispose();
        });

        btnDelete.setVisible(false);
        btnDeleteAll.setVisible(false);

    }

    /**
     * Removes the selected order row from the list, closes the dialog once the list becomes empty,
     * and otherwise moves the lead selection to the first row.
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

    @Override
    protected void bindHotKey() {
        super.bindHotKey();
        HotKeyConfig.bindHotKey(btnDeleteAll, COMPONENT_NAME + ".deleteAll", 4, KeyEvent.VK_F1, 0);
        HotKeyConfig.bindHotKey(btnDelete, COMPONENT_NAME + ".delete", 4, KeyEvent.VK_F2, 0);

        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_UP), KeyEvent.VK_UP, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_DOWN), KeyEvent.VK_DOWN, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_RIGHT), KeyEvent.VK_RIGHT, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_LEFT), KeyEvent.VK_LEFT, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_TAB), KeyEvent.VK_TAB, 0);

    }

    /**
     * Table that arrow-key navigation currently moves in; shared by all OrderTableListener
     * instances and switched by Tab, Left and Right.
     */
    private JTable table;

    /**
     * Handles one navigation key per instance: Tab toggles between the two tables, Left goes to
     * the order list, Right goes to the item table, and Up or Down move the lead selection with
     * wrap-around.
     */
    class OrderTableListener implements ActionListener {
        private int keyCode;

        /**
         * Each new listener resets the shared table field to the order list, so after bindHotKey
         * navigation starts in the order list.
         */
        OrderTableListener(int keyCode) {
            this.keyCode = keyCode;
            table = tbOrderList;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The lead selection index is read from the table active before this key is applied,
            // and Up or Down then move within that same table.
            int index = table.getSelectionModel().getLeadSelectionIndex();
            switch (keyCode) {
                // Tab and Right switch to the item table only when it has more than one row; Tab
                // from the item table always goes back to the list.
                case KeyEvent.VK_TAB:
                    if (tbOrderItems.getRowCount() > 1) {
                        table = table == tbOrderItems ? tbOrderList : tbOrderItems;
                    }
                    break;
                case KeyEvent.VK_LEFT:
                    table = tbOrderList;

                    break;
                case KeyEvent.VK_RIGHT:
                    if (tbOrderItems.getRowCount() > 1) {
                        table = tbOrderItems;
                    }
                    break;
                case KeyEvent.VK_UP:


                    // Up with no lead selection (-1) becomes 1 and then 0, the first row; Up on
                    // row 0 wraps to rowCount and then lands on the last row; otherwise it moves
                    // to index minus one, so 3 becomes 2.
                    if (index < 0) {
                        index = 1;
                    }
                    if (index == 0) {
                        index = table.getRowCount();
                    }
                    table.getSelectionModel().setLeadSelectionIndex(--index);
                    table.scrollRectToVisible(table.getCellRect(index, 0, true));
                    break;
                case KeyEvent.VK_DOWN:

                    // Down moves to index plus one and wraps to 0 past the last row, so with 5
                    // rows index 4 becomes 0; with no lead selection (-1) it goes to 0.
                    index++;
                    if (index >= table.getRowCount()) {
                        index = 0;
                    }
                    table.getSelectionModel().setLeadSelectionIndex(index);
                    table.scrollRectToVisible(table.getCellRect(index, 0, true));

                    break;
                default:
                    break;
            }
            // Only moves inside the order list reload the item table; navigating inside the item
            // table keeps its rows.
            if (table == tbOrderList) {
                updateTbOrderItems();
            }
        }
    }

    /**
     * Opens the dialog for referencing orders of targetType from a currentType screen; clears any
     * company filter and history mode, and uses the fixed title "引用单据" when an other-stock-type
     * reference is made from either purchase screen, otherwise the target type's title.
     */
    public static void loadDialog(StockType currentType, StockType targetType, Integer status, boolean isOtherStockType, ICallback<GoodsOrderDto> callback) {


        // The callback is checked first so no static state changes when it is null.
        Objects.requireNonNull(callback, "callback is null");

        SelectStockOrderDialog.currentType = currentType;
        SelectStockOrderDialog.targetType = targetType;

        SelectStockOrderDialog.callback = callback;

        SelectStockOrderDialog.status = status;

        companyInfoDto = null;

        isHistory = false;

        SelectStockOrderDialog.isOtherStockType = isOtherStockType;

        title = targetType.getTitle();
        if (isOtherStockType) {
            switch (currentType) {
                case material_purchase_purchase:
                case purchase_reservation_purchase:
                    title = "引用单据";
                    break;
            }
        }

        new SelectStockOrderDialog(title);
    }

    /**
     * Opens the dialog in history mode for one company: its orders are filtered by company id,
     * both price refreshes are enabled on confirm, the type combo box stays hidden and the title
     * is the company name plus "的" plus the target type's title.
     */
    public static void loadDialog(StockType currentType, StockType targetType, Integer status, CompanyInfoDto companyInfoDto, ICallback<GoodsOrderDto> callback) {
        Objects.requireNonNull(callback, "callback is null");

        SelectStockOrderDialog.currentType = currentType;
        SelectStockOrderDialog.targetType = targetType;

        SelectStockOrderDialog.callback = callback;

        SelectStockOrderDialog.status = status;

        isHistory = true;

        SelectStockOrderDialog.companyInfoDto = companyInfoDto;

        isOtherStockType = false;

        title = companyInfoDto.getCompanyName() + "的" + targetType.getTitle();

        isOtherStockType = false;

        new SelectStockOrderDialog(title);
    }

    /**
     * 订单表格
     */
    class OrderInfoTable extends JPageTable<GoodsOrderDto> {

        /**
         * HTML-coloured labels: statusText has two entries indexed by whether the order status is
         * above zero, purchaseStatusText has three entries indexed by the order's purchase status.
         */
        String[] statusText;
        String[] titles;
        String[] purchaseStatusText;
        /**
         * Chosen in getColumnNames and read in getRowData to decide which name fills the second
         * column: 0 company, 1 and 3 in-shop, 4 out-shop.
         */
        int titleIndex;

        @Override
        public PageInfo<GoodsOrderDto> getData(PageInfo<GoodsOrderDto> pageInfo, Example example) {

            if (isInit) {
                return pageInfo;
            }

            GoodsOrderOption orderOption = new GoodsOrderOption();

            orderOption.setShopId(Session.currentSession().getShopId());

            orderOption.setType(targetType.getType());
            orderOption.setStockType(targetType);

            // For other-stock-type purchase-reservation references, asks only for booking counts
            // when the in-transit toggle is on or hidden.
            if (isOtherStockType && targetType == StockType.purchase_reservation_purchase) {
                if (btnPurchaseBookingCount.isON() || !btnPurchaseBookingCount.isVisible()) {
                    orderOption.setIsBookingCount(1);
                }
            }

            if (companyInfoDto != null) {
                orderOption.setCompanyId(companyInfoDto.getId());
            }

            // Details are requested because OrderItemTable reads items straight from the selected
            // order, without a second query.
            orderOption.setIncludeDetail(1);

            orderOption.setStart(pageInfo.getPageNum());
            orderOption.setCount(pageInfo.getPageSize());

            orderOption.setStatus(status);
            // Allocation targets are limited to orders whose out shop is the user's own shop.
            if (targetType == StockType.stock_allocation_allocation || targetType == StockType.stock_allocation_application) {
                orderOption.setOutShopId(ConfigProperties.getUserShop().getId().longValue());
            }

            ServiceResult<PageInfo<GoodsOrderDto>> result = GetSqlite.getInstance().getGoodsOrderService().searchGoodsOrder(orderOption);
            if (result.isSuccess()) {
                return result.getResult();
            }


            return pageInfo;
        }

        @Override
        protected String[] getRowData(GoodsOrderDto goodsOrderDto) {

            Date date = null;
            if (goodsOrderDto.getPurchaseTime().length() == 19) {
                date = DateUtils.dateStrToDate(goodsOrderDto.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss");
            }
            if (date == null) {
                date = DateUtils.dateStrToDate(goodsOrderDto.getPurchaseTime(), "yyyy-MM-dd HH:mm");
            }

            // Status above zero shows the second status label, anything else the first; for
            // titleIndex 3 the purchase-status label replaces it.
            String status = Utils.greaterZero(goodsOrderDto.getStatus()) ? statusText[1] : statusText[0];
            String name = goodsOrderDto.getCompanyName();

            if (titleIndex == 1) {
                name = goodsOrderDto.getInShopName();
            }
            if (titleIndex == 3) {
                name = goodsOrderDto.getInShopName();
                status = purchaseStatusText[goodsOrderDto.getPurchaseStatus()];
            }
            if (titleIndex == 4) {
                name = goodsOrderDto.getOutShopName();
            }

            // The amount is shown only when Common.showPrice allows it for the target type,
            // otherwise the hide text takes its place.
            return new String[]{goodsOrderDto.getWaterCode(), name, status,
                    Common.showPrice(targetType) ? Utils.formatMoney(goodsOrderDto.getTotalAmount()) : MessageConstant.TEXT_HIDE_TEXT,
                    Utils.formateLocaleShortDate(date)
            };
        }

        @Override
        protected String[] getColumnNames() {

            if (StockType.stock_allocation_application == targetType) {
                if (currentType != targetType) {
                    this.titles = SelectStockOrderDialog.tableTitle3.split(",");
                    titleIndex = 3;
                } else {
                    this.titles = SelectStockOrderDialog.tableTitle4.split(",");
                    titleIndex = 4;

                }
            } else if (StockType.stock_allocation_allocation == targetType) {
                this.titles = SelectStockOrderDialog.tableTitle1.split(",");
                titleIndex = 1;
            } else if (StockType.material_purchase_sales_refund == targetType || StockType.material_purchase_sales == targetType
                    || StockType.purchase_reservation_sales == targetType) {
                this.titles = SelectStockOrderDialog.tableTitle2.split(",");
                titleIndex = 0;

            } else {
                this.titles = SelectStockOrderDialog.tableTitle0.split(",");
                titleIndex = 0;

            }

            return this.titles;
        }

        /**
         * Builds the coloured status labels from the comma-separated message constants, which must
         * hold at least two and three entries.
         */
        OrderInfoTable() {
            //状态
            String[] status = MessageConstant.TEXT_STOCK_STATUS.split(",");
            statusText = new String[]{"<html><span style=\"color:red\">" + status[0] + "</span></html>",
                    "<html><span style=\"color:green\">" + status[1] + "</span></html>",
            };

            String[] status2 = MessageConstant.TEXT_PURCHASE_STATUS.split(",");
            purchaseStatusText = new String[]{"<html><span style=\"color:red;\">" + status2[0] + "</span></html>",
                    "<html><span style=\"color:blue;\">" + status2[1] + "</span></html>",
                    "<html><span style=\"color:green;\">" + status2[2] + "</span></html>",
            };

            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // The item reload is deferred with invokeLater so it runs after the press has been
            // handled and the pressed row has been selected.
            addMouseListener(new PressedMouseListener() {
                @Override
                public void mousePressed(MouseEvent e) {
                    SwingUtilities.invokeLater(() -> {
                        updateTbOrderItems();
                    });
                }
            });
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT, SwingConstants.CENTER};
        }

        @Override
        protected int[] getColumnWidth() {
            // Preferred widths of the five order columns, in the same order as the headers.
            return new int[]{130, 100, 50, 80, 125};
        }
    }

    /**
     * 订单商品表格
     */
    class OrderItemTable extends JSumDataTable<GoodsItemDto> {

        @Override
        protected List<GoodsItemDto> getData(Map<String, Object> stringObjectMap) {
            GoodsOrderDto orderDto = tbOrderList.getSelectedEntity();
            if (orderDto == null) {
                return new ArrayList<>();
            }
            return orderDto.getOrderItems();
        }

        @Override
        protected GoodsItemDto getSumData() {

            GoodsItemDto sumData = new GoodsItemDto();

            GoodsOrderDto orderDto = tbOrderList.getSelectedEntity();
            if (orderDto == null) {
                sumData.setTotalAmount(BigDecimal.ZERO);
                sumData.setTotalCount(BigDecimal.ZERO);
                sumData.setBookingCount(BigDecimal.ZERO);
            } else {
                sumData.setTotalAmount(orderDto.getTotalAmount());
                sumData.setTotalCount(orderDto.getTotalCount());
                sumData.setBookingCount(Utils.bigSum(orderDto.getOrderItems(), GoodsItemDto::getPackageBookingCount));
            }
            return sumData;
        }

        @Override
        protected int[] getColumnWidth() {
            // Purchase-reservation and allocation-application targets get a fifth, booking-count
            // column, so widths and row data have five entries there and four otherwise.
            if (isReservationPurchase() || isApplication()) {
                return new int[]{100, 100, 80, 80, 90};
            }
            return new int[]{100, 100, 90, 90};
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER};
        }

        @Override
        protected String[] getRowData(GoodsItemDto e) {
            // The booking column shows each item's package booking count; the amount is hidden
            // unless Common.showPrice allows it for the target type.
            if (isReservationPurchase() || isApplication()) {
                return new String[]{e.getBarcode(), e.getGoodsName(), Utils.formatNumber(e.getPackageBookingCount()), Utils.formatNumber(e.getTotalCount()),
                        Common.showPrice(targetType) ? Utils.formatMoney(e.getTotalAmount()) : MessageConstant.TEXT_HIDE_TEXT};
            }
            return new String[]{e.getBarcode(), e.getGoodsName(), Utils.formatNumber(e.getTotalCount()),
                    Common.showPrice(targetType) ? Utils.formatMoney(e.getTotalAmount()) : MessageConstant.TEXT_HIDE_TEXT};
        }

        private boolean isReservationPurchase() {
            return targetType == StockType.purchase_reservation_purchase;
        }

        private boolean isApplication() {
            return targetType == StockType.stock_allocation_application;
        }

        @Override
        protected String[] getColumnNames() {
            if (isReservationPurchase()) {
                return new String[]{"条码", "名称", "在途数", "数量", "金额"};
            }
            if (isApplication()) {
                return new String[]{"条码", "名称", "未调拨数", "数量", "金额"};
            }
            return new String[]{"条码", "名称", "数量", "金额"};
        }
    }
}
