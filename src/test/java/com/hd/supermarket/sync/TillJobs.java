package com.hd.supermarket.sync;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.type.PaymentType;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTable;

/**
 * What the job tests of reports and sync share: a cash sale as the sales page saves it (new order, 下单, 结账 with
 * cash, goods sales list), and the cells of the tables on a screen.
 */
public final class TillJobs {

    private TillJobs() {
    }

    /** One of the goods, paid in cash with the exact amount; the salesperson may be null. */
    public static OrderInfoDto sell(long commodityId, Long salesperson) {
        GetSqlite sqlite = GetSqlite.getInstance();
        OrderInfoDto order = new OrderInfoDto();
        order.setOrderType(0);
        order.setOrderSource(0);
        order.setOrderStatus(0);
        order.setSalesperson(salesperson);
        order.setDiscountDetails(new ArrayList<>());
        order.setOrderItems(new ArrayList<>(List.of(sqlite.getOrderItemService()
                .parseCommodity(sqlite.getCommodityService().selectByPrimaryKey(commodityId), null))));
        order.setOrderCode(sqlite.getOrderService().consumeOrderCode());
        if (!sqlite.getOrderService().downOrder(order, new ArrayList<>()).isSuccess()) {
            throw new IllegalStateException("下单失败");
        }
        PaymentRecord cash = new PaymentRecord();
        cash.setPaymentMethod(PaymentType.CASH.getId());
        cash.setPaymentAmount(order.getTotalAmount());
        order.setPaymentRecords(new ArrayList<>(List.of(cash)));
        if (!sqlite.getOrderService().checkout(order, true).isSuccess()) {
            throw new IllegalStateException("结账失败");
        }
        Common.createGoodsSalesList(order.getOrderItems());
        return order;
    }

    /** Waits up to the given seconds for the condition. */
    public static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (condition.call()) {
                return true;
            }
        }
        return condition.call();
    }

    /** The texts of every table cell under root. */
    public static List<String> cells(Container root) {
        List<String> cells = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof JTable) {
                JTable t = (JTable) c;
                for (int r = 0; r < t.getRowCount(); r++) {
                    for (int col = 0; col < t.getColumnCount(); col++) {
                        cells.add(String.valueOf(t.getValueAt(r, col)));
                    }
                }
            } else if (c instanceof Container) {
                cells.addAll(cells((Container) c));
            }
        }
        return cells;
    }
}
