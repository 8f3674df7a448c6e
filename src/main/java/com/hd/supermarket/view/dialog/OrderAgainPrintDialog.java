/*
 * Shows a two-pane dialog for picking an order to print again: the left table lists the orders
 * loaded by loadDialog, and the right table shows the non-deleted items of the selected order.
 * loadDialog runs the order query first, skips the dialog entirely when zero or one order is
 * found, and otherwise stores the results and the callback in static fields that the tables and
 * the confirm button read later. Mouse presses and arrow keys on the order list refresh the item
 * table through updateTbOrderItems. Confirm hands the selected order to the callback and closes
 * the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import tk.mybatis.mapper.entity.Example;

/**
 * 重新补打订单对话框
 */
public class OrderAgainPrintDialog extends JBaseDialog {
    /**
     * Passed to the base dialog constructor as the window title.
     */
    private static String title;

    private static String selectOneOrder;

    private static String noOrder;

    private static String createOrderTime;

    /**
     * The scroll panes are replaced by the ones each JDataTable returns, so the instances created
     * at the start of contentPanel are only placeholders.
     */
    private JScrollPane spOrderItems;
    private JScrollPane spOrderList;
    private JDataTable<OrderItem> tbOrderItems;
    private JDataTable<OrderInfo> tbOrderList;

    public OrderAgainPrintDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        JSplitPane jSplitPanel1 = new JSplitPane();
        spOrderList = new JScrollPane();
        spOrderItems = new JScrollPane();

        jSplitPanel1.setDividerLocation(447);

        tbOrderList = new JDataTable<OrderInfo>() {
            @Override
            protected List<OrderInfo> getData(Map<String, Object> params) {
                // Returns the static list filled by loadDialog, so this table only shows the
                // orders from the most recent loadDialog call.
                return orderInfoData;
            }

            @Override
            protected String[] getRowData(OrderInfo orderInfo) {
                return new String[]{
                        orderInfo.getOrderCode(),
                        Utils.toString(orderInfo.getTotalAmount()),
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(orderInfo.getCreateTime())
                };
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        LanguagesPackage.getText("SalesPanel.orderCode"),
                        LanguagesPackage.getText("SalesPanel.amount"),
                        createOrderTime
                };
            }
        };

        tbOrderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbOrderList.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Deferred so that the press has finished changing the table selection before the
                // item table is reloaded for the newly selected order.
                SwingUtilities.invokeLater(OrderAgainPrintDialog.this::updateTbOrderItems);
            }
        });
        spOrderList = tbOrderList.getJScrollPane();
        jSplitPanel1.setLeftComponent(spOrderList);

        tbOrderItems = new JDataTable<OrderItem>() {
            @Override
            protected List<OrderItem> getData(Map<String, Object> params) {
                // With no order selected, the item table is left empty instead of being queried
                // with a null order id.
                if (!tbOrderList.hasSelectedRow()) {
                    return new ArrayList<>();
                }
                // Builds a query-by-example entity: only items of the selected order that are not
                // marked deleted are returned.
                OrderItem queryEntity = new OrderItem();
                queryEntity.setOrderId(tbOrderList.getSelectedEntity().getId());
                queryEntity.setDeleted(Boolean.FALSE);

                return GetSqlite.getInstance().getOrderItemService().select(queryEntity);
            }

            @Override
            protected String[] getRowData(OrderItem e) {
                return new String[]{
                        e.getCommodityBarcode(),
                        e.getCommodityName(),
                        Utils.toString(e.getQuantity())
                };
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        LanguagesPackage.getText("SalesPanel.barcode"),
                        LanguagesPackage.getText("SalesPanel.name"),
                        LanguagesPackage.getText("SalesPanel.quantity")
                };
            }
        };
        spOrderItems = tbOrderItems.getJScrollPane();
        jSplitPanel1.setRightComponent(spOrderItems);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jSplitPanel1, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jSplitPanel1, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // Runs after construction completes. When built through loadDialog the list holds at least
        // two orders, so the row index getRowCount() - 1 is at least 1. The last row is selected,
        // the lead moves to row 0, and the item table is filled for that selection.
        SwingUtilities.invokeLater(() -> {
            tbOrderList.setRowSelectionInterval(tbOrderList.getRowCount() - 1, tbOrderList.getRowCount() - 1);
            tbOrderList.getSelectionModel().setLeadSelectionIndex(0);
            updateTbOrderItems();
        });

        return contentPanel;
    }

    /**
     * Reloads the item table for the current order selection. If it has rows, the last row is
     * selected; the lead index is always reset to 0 afterwards.
     */
    private void updateTbOrderItems() {
        tbOrderItems.search();
        if (tbOrderItems.getRowCount() > 0) {
            tbOrderItems.setRowSelectionInterval(tbOrderItems.getRowCount() - 1, tbOrderItems.getRowCount() - 1);
        }
        tbOrderItems.getSelectionModel().setLeadSelectionIndex(0);
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // Without a selected row, the message is shown and the dialog stays open. Otherwise the
        // callback is deferred to a later event turn and the dialog is disposed at once.
        btnConfirm.addActionListener(e -> {
            tbOrderList.getSelectedRow();
            if (!tbOrderList.hasSelectedRow()) {
                MessageDialog.show(selectOneOrder);
                return;
            }
            SwingUtilities.invokeLater(() -> callback.confirm(tbOrderList.getSelectedEntity()));
            dispose();
        });
    }

    @Override
    protected void bindHotKey() {
        super.bindHotKey();

        // Binds each key with no modifiers on the order table. Each key gets its own listener, but
        // all of them share the table field below.
        HotKeyConfig.bindHotKey(
                tbOrderList,
                new OrderTableListener(KeyEvent.VK_UP),
                KeyEvent.VK_UP,
                0
        );
        HotKeyConfig.bindHotKey(
                tbOrderList,
                new OrderTableListener(KeyEvent.VK_DOWN),
                KeyEvent.VK_DOWN,
                0
        );

        HotKeyConfig.bindHotKey(
                tbOrderList,
                new OrderTableListener(KeyEvent.VK_RIGHT),
                KeyEvent.VK_RIGHT,
                0
        );
        HotKeyConfig.bindHotKey(
                tbOrderList,
                new OrderTableListener(KeyEvent.VK_LEFT),
                KeyEvent.VK_LEFT,
                0
        );

        HotKeyConfig.bindHotKey(
                tbOrderList,
                new OrderTableListener(KeyEvent.VK_TAB),
                KeyEvent.VK_TAB,
                0
        );
    }

    /**
     * Holds the table that arrow-key navigation currently acts on. It is shared by every
     * OrderTableListener, and each listener constructor resets it to the order list, so a TAB,
     * RIGHT or LEFT press changes the target for all keys.
     */
    private JTable table;

    /**
     * Moves the lead row of the current table up or down with wrap-around, or switches which table
     * is current. After any key, the items are refreshed when the current table is the order list.
     */
    class OrderTableListener implements ActionListener {
        private int keyCode;

        OrderTableListener(int keyCode) {
            this.keyCode = keyCode;
            table = tbOrderList;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            int index = table.getSelectionModel().getLeadSelectionIndex();

            switch (keyCode) {
                case KeyEvent.VK_UP -> {
                    // A lead index of -1 is mapped to 1 so the decrement lands on row 0. With 5
                    // rows: lead 0 becomes 5 and then 4, wrapping to the last row; lead 3 becomes
                    // 2.
                    if (index < 0) {
                        index = 1;
                    }
                    if (index == 0) {
                        index = table.getRowCount();
                    }
                    index--;
                    table.getSelectionModel().setLeadSelectionIndex(index);
                    table.scrollRectToVisible(table.getCellRect(index, 0, true));
                }
                case KeyEvent.VK_DOWN -> {
                    // With 5 rows: lead 4 becomes 5, which is not less than 5, so it wraps to 0. A
                    // lead of -1 becomes 0.
                    index++;
                    if (index >= table.getRowCount()) {
                        index = 0;
                    }
                    table.getSelectionModel().setLeadSelectionIndex(index);
                    table.scrollRectToVisible(table.getCellRect(index, 0, true));
                }
                case KeyEvent.VK_TAB -> {
                    // Focus switches only when the item table has more than one row; otherwise TAB
                    // keeps the current table.
                    if (tbOrderItems.getRowCount() > 1) {
                        table = (table == tbOrderItems) ? tbOrderList : tbOrderItems;
                    }
                }
                case KeyEvent.VK_RIGHT -> {
                    if (tbOrderItems.getRowCount() > 1) {
                        table = tbOrderItems;
                    }
                }
                // LEFT always returns to the order list, which triggers the item refresh below.
                case KeyEvent.VK_LEFT -> table = tbOrderList;
            }

            if (table == tbOrderList) {
                updateTbOrderItems();
            }
        }
    }

    /**
     * Static state shared between loadDialog and the dialog instance. A later loadDialog call
     * replaces both this list and the callback.
     */
    private static List<OrderInfo> orderInfoData;

    private static ICallback<OrderInfo> callback;

    /**
     * Throws NullPointerException for a null callback. It queries orders with deleted false and
     * orderStatus equal to Utils.ZERO, newest createTime first. For an empty result it shows a
     * deferred message and opens no dialog. For exactly one order it calls the callback directly.
     * Only for two or more orders does it store the callback and build the dialog.
     */
    public static void loadDialog(ICallback<OrderInfo> callback) {
        Objects.requireNonNull(callback, "callback is null");
        Example example = new Example(OrderInfo.class);
        example.orderBy("createTime").desc();
        example.createCriteria()
                .andEqualTo("deleted", Boolean.FALSE)
                .andEqualTo("orderStatus", Utils.ZERO);
        orderInfoData = GetSqlite.getInstance().getOrderInfoService().selectByExample(example);
        if (Utils.isEmpty(orderInfoData)) {
            SwingUtilities.invokeLater(() -> MessageDialog.show(noOrder));
            return;
        }
        if (orderInfoData.size() == 1) {
            callback.confirm(orderInfoData.get(0));
            return;
        }
        OrderAgainPrintDialog.callback = callback;
        new OrderAgainPrintDialog();
    }
}
