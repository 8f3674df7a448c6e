/*
 * Shows orders in a two-pane dialog: the left table lists orders from a static list filled by one
 * of the two loadDialog methods, and the right table lists the items of the order selected on the
 * left. Each order's items come from its JSON payload, or else from the order item service. The
 * static fields orderInfoData and callback are shared by the static loaders and the instance
 * tables, so a loader sets them before it builds the dialog. Confirm passes the selected order to
 * the callback and closes the dialog. Delete actions go through a permission check and a
 * confirmation dialog, and print sends the selected order id to the print service. Arrow and Tab
 * hotkeys move the selection in whichever table is active; when the order list is active, its
 * items are reloaded.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import tk.mybatis.mapper.entity.Example;

/**
 * 订单列表窗
 *
 */
public class OrderListDialog extends JBaseDialog {

    private static  String title;
    private static  String selectOneOrder;
    private static String noOrder;
    private static String createOrderTime;
    /**
     * Button labels read by initBtnPanelLayout.
     */
    private static String delete = "删除";
    private static String deleteALl = "删除全部";
    private static String print = "打印";

    /**
     * Prefix for hotkey configuration keys, giving for example "OrderListDialog.delete" for the
     * delete button.
     */
    static final String COMPONENT_NAME = OrderListDialog.class.getSimpleName();

    /**
     * 1 means read-only mode: bindListener then hides both delete buttons and shows print, and any
     * other value does the reverse.
     */
    private int type = 0;

    private JScrollPane spOrderItems;
    private JScrollPane spOrderList;
    private JDataTable<OrderItem> tbOrderItems;
    private JDataTable<OrderInfo> tbOrderList;
    private JButton btnDelete;
    private JButton btnPrint;
    private JButton btnDeleteAll;

    /**
     * Static so a loader can set it before constructing the dialog; OrderInfoTable.getData returns
     * this list as is, so every instance shows the list set by the last loader call.
     */
    private static List<OrderInfo> orderInfoData;
    /**
     * Set only when a loader finds more than one order, and invoked by the confirm button.
     */
    private static ICallback<OrderInfo> callback;

    public OrderListDialog() {
        super(title);
        initComponents();
    }

    // 重载函数，type == 1时，不能删除数据
    public OrderListDialog(String title, int type) {
        // type is set before initComponents, so any hook run from there that reads it, such as
        // bindListener, sees the caller's value.
        super(title);
        this.type = type;
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JSplitPane jSplitPanel1 = new JSplitPane();
        spOrderList = new JScrollPane();
        spOrderItems = new JScrollPane();

        // 420 px leaves room for the order table's columns, 160 + 130 + 120 = 410 px.
        jSplitPanel1.setDividerLocation(420);

        // Each table builds its own scroll pane, and that pane replaces the empty one created
        // above.
        tbOrderList = new OrderInfoTable();
        spOrderList = tbOrderList.getJScrollPane();

        jSplitPanel1.setLeftComponent(spOrderList);

        tbOrderItems = new OrderItemTable();
        spOrderItems = tbOrderItems.getJScrollPane();
        jSplitPanel1.setRightComponent(spOrderItems);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // The split pane prefers 900 px width and 388 px height, may grow without limit, and keeps
        // container gaps on each side.
        contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        contentPanelLayout.createSequentialGroup().addContainerGap().addComponent(jSplitPanel1, -1, 900, Short.MAX_VALUE).addContainerGap()));
        contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPanelLayout.createSequentialGroup().addContainerGap()
                        .addComponent(jSplitPanel1, -1, 388, Short.MAX_VALUE).addContainerGap()));

        // Deferred to the event queue so it runs after the dialog is built. The loaders build the
        // dialog only with two or more orders, so the row count here is never zero. With 3 orders,
        // row 2 is selected, the lead index moves to 0, and the items are loaded.
        SwingUtilities.invokeLater(() -> {
            tbOrderList.setRowSelectionInterval(tbOrderList.getRowCount() - 1, tbOrderList.getRowCount() - 1);
            tbOrderList.getSelectionModel().setLeadSelectionIndex(0);
            updateTbOrderItems();
        });

        return contentPanel;
    }

    /**
     * search refreshes the item table, whose getData reads the order currently selected in
     * tbOrderList. When items exist, the last one is selected and the lead index is set to 0,
     * matching the order table's start state.
     */
    private void updateTbOrderItems() {
        tbOrderItems.search();
        if (Utils.isNotEmpty(tbOrderItems.getResults())) {
            tbOrderItems.setRowSelectionInterval(tbOrderItems.getRowCount() - 1, tbOrderItems.getRowCount() - 1);
            tbOrderItems.getSelectionModel().setLeadSelectionIndex(0);
        }
    }

    @Override
    protected void initBtnPanelLayout() {
        // btnConfirm and btnCancel come from the base class; these three are added beside them.
        btnDelete = new JConfirmButton(delete);
        btnDeleteAll = new JConfirmButton(deleteALl);
        btnPrint = new JConfirmButton(print);

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // Left to right: delete-all and delete, then a stretchable gap that pushes print, confirm
        // and cancel to the right edge; each button is at least 80 px wide.
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        buttonPanelLayout.createSequentialGroup().addContainerGap(30, 30).addComponent(btnDeleteAll, 80, -2, GroupLayout.PREFERRED_SIZE).addGap(18, 30, 30)
                                .addComponent(btnDelete, 80, -2, GroupLayout.PREFERRED_SIZE).addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnPrint, 80, -2, GroupLayout.PREFERRED_SIZE).addGap(18, 30, 30)
                                .addComponent(btnConfirm, 80, -2, GroupLayout.PREFERRED_SIZE).addGap(18, 30, 30)
                                .addComponent(btnCancel, 80, -2, GroupLayout.PREFERRED_SIZE).addGap(30, 30, 30)));
        // All five buttons share one row of preferred height 40 px, except delete-all, which takes
        // its default height.
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap()
                        .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(btnCancel, -1, 40, Short.MAX_VALUE)
                                .addComponent(btnConfirm, -1, 40, Short.MAX_VALUE)
                                .addComponent(btnPrint, -1, 40, Short.MAX_VALUE)
                                .addComponent(btnDelete, -1, 40, Short.MAX_VALUE)
                                .addComponent(btnDeleteAll, -1, -1, Short.MAX_VALUE))
                        .addContainerGap()));
    }

    @Override
    protected void bindListener() {
        super.bindListener();

        btnPrint.addActionListener(e -> {
            // Print needs a selected order and passes only its id to printReceipt.
            if (!tbOrderList.hasSelectedRow()) {
                MessageDialog.show(selectOneOrder);
                return;
            }
            GetSqlite.getInstance().getPrintListService().printReceipt(tbOrderList.getSelectedEntity().getId());
        });

        btnConfirm.addActionListener(e -> {
            tbOrderList.getSelectedRow();
            // The callback runs later on the event thread, after dispose in this handler has
            // returned, so the dialog is already closed when the caller receives the order.
            if (!tbOrderList.hasSelectedRow()) {
                MessageDialog.show(selectOneOrder);
                return;
            }
            SwingUtilities.invokeLater(() -> callback.confirm(tbOrderList.getSelectedEntity()));

            dispose();
        });

        // In read-only mode no delete listeners are attached, so the hidden buttons and their
        // hotkeys do nothing.
        if (type != 1) {
            btnDelete.addActionListener(e -> {
                // Deletion continues only if the permission check on the current user's isDelOrder
                // flag returns true.
                if (PermissionCheckDialog.loadDialog(Session.currentSession().getUserThrones(), UserThronesEntity::getIsDelOrder)) {
                    // The confirmation dialog's callback deletes only the one selected order.
                    DeleteOrderDialog.loadDialog(this, ret -> {
                        deletOreder();
                        return true;
                    });

                    // Reloads the items for whatever order is selected once the delete dialog call
                    // returns.
                    updateTbOrderItems();
                }
            });

            btnDeleteAll.addActionListener(e -> {
                if (PermissionCheckDialog.loadDialog(Session.currentSession().getUserThrones(), UserThronesEntity::getIsDelOrder)) {
                    DeleteOrderDialog.loadDialog(this, MessageConstant.MSG_DELETE_ALL_ORDER, ret -> {
                        // The loop stops when a call removes no row. deletOreder
                        // removes a row only while one is selected and the service succeeds.
                        while (tbOrderList.getRowCount() > 0) {
                            // With 3 orders the count goes 3, 2, 1, 0. If the second call fails,
                            // the count stays at 2 and the loop breaks instead of spinning.
                            int rowCount = tbOrderList.getRowCount();
                            deletOreder();
                            if (tbOrderList.getRowCount() == rowCount) {
                                break;
                            }
                        }
                        return true;
                    });
                }
            });
            // Print is only available in read-only mode.
            btnPrint.setVisible(false);
        } else {
            btnDelete.setVisible(false);
            btnDeleteAll.setVisible(false);
        }
    }

    /**
     * Deletes the selected order by its id and lastUpdateId. On failure the service message is
     * shown and the table is left unchanged, which the delete-all loop relies on to stop.
     */
    private void deletOreder() {
        // The row index is captured before the service call so that exactly that row is removed
        // afterwards.
        int selectedRow = tbOrderList.getSelectedRow();
        if (!tbOrderList.hasSelectedRow()) {
            MessageDialog.show(selectOneOrder);
            return;
        }

        ServiceResult result = GetSqlite.getInstance().getOrderService().deleteOrder(tbOrderList.getSelectedEntity().getId(),tbOrderList.getSelectedEntity().getLastUpdateId());
        if (result.isFailure()) {
            MessageDialog.show(result.getMsg());
            return;
        }

        tbOrderList.removeRow(selectedRow);
        // Removing the last order closes the dialog. Delete-all therefore ends by
        // disposing once every order is removed.
        if (tbOrderList.getRowCount() == 0) {
            dispose();
        }

        // Runs even after dispose; it moves the lead index to the first remaining row for the
        // arrow-key navigation.
        tbOrderList.getSelectionModel().setLeadSelectionIndex(0);
    }


    @Override
    protected void bindHotKey() {
        super.bindHotKey();

        // F1 deletes all, F2 deletes one, and Ctrl+F9 prints.
        HotKeyConfig.bindHotKey(btnDeleteAll, COMPONENT_NAME + ".deleteAll", 4, KeyEvent.VK_F1, 0);
        HotKeyConfig.bindHotKey(btnDelete, COMPONENT_NAME + ".delete", 4, KeyEvent.VK_F2, 0);
        HotKeyConfig.bindHotKey(btnPrint, COMPONENT_NAME + ".print", 4, KeyEvent.VK_F9, InputEvent.CTRL_MASK);

        // Each key gets its own listener, but every listener reads and switches the single shared
        // table field below.
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_UP), KeyEvent.VK_UP, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_DOWN), KeyEvent.VK_DOWN, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_RIGHT), KeyEvent.VK_RIGHT, 0);
        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_LEFT), KeyEvent.VK_LEFT, 0);

        HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_TAB), KeyEvent.VK_TAB, 0);

    }
    /**
     * The table the arrow keys currently act on. Each listener's constructor resets it to
     * tbOrderList, so after bindHotKey it always starts on the order list.
     */
    private JTable table;

    class OrderTableListener implements ActionListener {

        private int keyCode;

        OrderTableListener(int keyCode) {
            this.keyCode = keyCode;
            table = tbOrderList;
        }

        public void actionPerformed(ActionEvent e) {
            // The lead index is read from the active table before any switch, and only the up and
            // down cases use it.
            int index = table.getSelectionModel().getLeadSelectionIndex();

            switch (keyCode) {
                case KeyEvent.VK_TAB:
                    // Tab toggles between the tables, but the items table is reached only when it
                    // has more than one row.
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
                case KeyEvent.VK_DOWN:
                    // Down wraps: with 5 rows and lead 4, the index becomes 5 and then 0.
                    index++;
                    if (index >= table.getRowCount()) {
                        index = 0;
                    }
                    table.getSelectionModel().setLeadSelectionIndex(index);
                    table.scrollRectToVisible(table.getCellRect(index, 0, true));
                    break;
                case KeyEvent.VK_UP:
                    // Up treats a lead of -1 as 1, so it lands on row 0. A lead of 0 wraps: with 5
                    // rows it becomes 5 and then 4.
                    if (index < 0) {
                        index = 1;
                    }

                    if (index == 0) {
                        index = table.getRowCount();
                    }

                    index--;
                    table.getSelectionModel().setLeadSelectionIndex(index);
                    table.scrollRectToVisible(table.getCellRect(index, 0, true));
                    break;

            }

            // 当前操作订单列表时，刷新订单明细
            if (table == tbOrderList) {
                updateTbOrderItems();
            }

        }
    }

    /**
     * 显示未删除且状态为零的订单列表
     */
    public static void loadDialog(ICallback<OrderInfo> callback) {
        // A null callback fails at once, before any query runs.
        Objects.requireNonNull(callback, "callback is null");

        // select undeleted orders with status zero, newest first
        Example example = new Example(OrderInfo.class);
        // Sorted newest first, so the last row, which contentPanel selects first, is the oldest
        // order.
        example.orderBy("createTime").desc();
        example.createCriteria().andEqualTo("deleted", Boolean.FALSE)
                .andEqualTo("orderStatus", Utils.ZERO);

        // Stored in the static field that OrderInfoTable.getData returns.
        orderInfoData = GetSqlite.getInstance().getOrderInfoService().selectByExample(example);

        // no orders
        if (Utils.isEmpty(orderInfoData)) {
            // The message is deferred to the event thread, and the callback is not called.
            SwingUtilities.invokeLater(() -> MessageDialog.show(noOrder));
            return;
        }

        // select only one order
        if (orderInfoData.size() == 1) {
            // A single order skips the dialog, and the callback runs at once on the calling
            // thread.
            callback.confirm(orderInfoData.get(0));
        } else {
            OrderListDialog.callback = callback;

            // Editable mode with type 0, using the callback stored above.
            new OrderListDialog();
        }
    }

    /**
     * Uses the caller's list as given, without querying or sorting, and opens the dialog in
     * read-only mode with printing.
     */
    public static void loadDialog(List<OrderInfo> orderInfoList, ICallback<OrderInfo> callback) {
        Objects.requireNonNull(callback, "callback is null");
        orderInfoData = orderInfoList;

        // no orders
        if (Utils.isEmpty(orderInfoData)) {
            SwingUtilities.invokeLater(() -> MessageDialog.show(MessageConstant.MSG_NO_ORDER_TODAY));
            return;
        }

        // select only one order
        if (orderInfoData.size() == 1) {
            callback.confirm(orderInfoData.get(0));
        } else {
            OrderListDialog.callback = callback;

            new OrderListDialog("销售清单",1);
        }
    }

    /**
     * 订单信息列表
     */
    class OrderInfoTable extends JDataTable<OrderInfo> {

        OrderInfoTable() {
            // Single selection ensures that confirm, print and delete each act on exactly one
            // order.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            addMouseListener(new PressedMouseListener() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Deferred so it runs after the current mouse event has been handled, when the
                    // selection made by the press is in place.
                    SwingUtilities.invokeLater(() -> {
                        updateTbOrderItems();
                    });
                }
            });

        }

        @Override
        protected List<OrderInfo> getData(Map<String, Object> parameterMap) {
            // The parameter map is ignored; the shared static list is returned.
            return orderInfoData;
        }

        @Override
        protected String[] getRowData(OrderInfo orderInfo) {
            // Order code, formatted total and short creation date, in the same order as the
            // widths, alignments and headers below.
            return new String[]{
                    orderInfo.getOrderCode(),
                    Utils.formatMoney(orderInfo.getTotalAmount()),
                    Utils.formateLocaleShortDate(orderInfo.getCreateTime())
            };
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{
                    SwingConstants.LEFT,
                    SwingConstants.RIGHT,
                    SwingConstants.CENTER
            };
        }

        @Override
        protected int[] getColumnWidth() {
            return new int[]{160, 130, 120};
        }

        @Override
        protected String[] getColumnNames() {
            return new String[]{
                    LanguagesPackage.getText("SalesPanel.orderCode"),
                    LanguagesPackage.getText("SalesPanel.amount"),
                    createOrderTime
            };
        }

    }

    /**
     * 订单明细列表
     */
    class OrderItemTable extends JDataTable<OrderItem> {

        @Override
        protected List<OrderItem> getData(Map<String, Object> parameterMap) {
            // An empty list is returned when no order is selected, so the item table becomes
            // empty.
            OrderInfo orderInfo = tbOrderList.getSelectedEntity();

            if (orderInfo == null) {
                return new ArrayList<>();
            }

            // Items come from the payload's OrderInfoDto and are deep-copied as OrderItem. Without
            // a payload, the service is queried for undeleted items with this order's id.
            if (Utils.isNotEmpty(orderInfo.getPayload())) {
                OrderInfoDto orderInfoDto = JsonUtils.toJavaObject(orderInfo.getPayload(), OrderInfoDto.class);
                return Utils.deepCopy(orderInfoDto.getOrderItems(), OrderItem.class);
            }

            OrderItem queryEntity = new OrderItem();
            queryEntity.setOrderId(tbOrderList.getSelectedEntity().getId());
            queryEntity.setDeleted(Boolean.FALSE);
            return GetSqlite.getInstance().getOrderItemService().select(queryEntity);
        }

        @Override
        protected int[] getColumnWidth() {
            return new int[]{150, 220, 90};
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER};
        }

        @Override
        protected String[] getRowData(OrderItem e) {
            // When the quantity is not above zero, the gift quantity is shown instead: quantity 0
            // with giveQty 2 shows 2.
            BigDecimal quantity = e.getQuantity();
            if (!Utils.greaterZero(quantity)) {
                quantity = e.getGiveQty();
            }
            return new String[]{
                    e.getCommodityBarcode(),
                    e.getCommodityName(),
                    Utils.formatNumber(quantity),
            };
        }

        @Override
        protected String[] getColumnNames() {
            // Headers for barcode, name and quantity, in the column order of getRowData.
            return new String[]{
                    LanguagesPackage.getText("SalesPanel.barcode"),
                    LanguagesPackage.getText("SalesPanel.name"),
                    LanguagesPackage.getText("SalesPanel.quantity"),
            };
        }

    }
}
