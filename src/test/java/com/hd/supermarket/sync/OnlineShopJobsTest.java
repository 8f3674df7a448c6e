/*
 * Drives the 网店 online order list against the cloud server's mallOrders table. Tests put orders
 * built by mallOrder into the table, open the panel through MenuPanel, press its buttons and check
 * both the messages shown and the fields the server writes into the same JSONObject held in the
 * table. Each test clears the table and returns to the sales panel in a finally block. Buttons are
 * found by their text among the panel's components, and the number pad's private fields are
 * reached by reflection.
 */
package com.hd.supermarket.sync;

import static com.hd.supermarket.sync.TillJobs.cells;
import static com.hd.supermarket.sync.TillJobs.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.printing.PrintingJobsTest;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.panel.AppOrderListPanel;
import com.hd.supermarket.view.panel.ExternalOrder;
import com.hd.supermarket.view.panel.MenuPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * 网店订单：菜单 网店 列出云端的商城订单（替身里默认一单也没有），派送等按钮改云端的订单状态，状态不对时给出程序的提示。
 */
class OnlineShopJobsTest extends TillTest {

    @Test
    void theOrderListShowsTheMallOrdersAndSendsOneOutOnlyOnce() throws Exception {
        // Clearing the table first makes the list start with no orders and zero records.
        CloudServer.store().table("mallOrders").clear();
        AppOrderListPanel panel = open();
        try {
            // the stand-in's empty list: no rows, 0 records
            assertTrue(waitFor(10, () -> onEdt(() -> texts(panel).stream().anyMatch(t -> t.contains(" 0 </span>条记录")))));
            assertTrue(onEdt(() -> cells(panel).isEmpty()));

            JSONObject order = mallOrder("M20240501001");
            // The order is only listed after 查询 loads the list again.
            CloudServer.store().table("mallOrders").add(order);
            click(panel, "查询");
            // the list's cells are HTML, coloured by status
            assertTrue(waitFor(10, () -> onEdt(() -> cells(panel).toString().contains("M20240501001") && cells(panel).toString().contains("已下单")
                    && cells(panel).contains("可乐 330ml"))));

            Thread.sleep(1600);
            // Queued with invokeLater because the confirm dialog is modal and doClick would block
            // until it closed.
            SwingUtilities.invokeLater(() -> button(panel, "派送").doClick());
            Window confirm = waitForWindow(w -> w instanceof ConfirmDialog && texts(w).stream().anyMatch(t -> t.contains("确定该订单已经派送")));
            assertNotNull(confirm);
            onEdt(() -> {
                components(confirm).stream().filter(c -> c instanceof JConfirmButton).forEach(c -> ((AbstractButton) c).doClick());
                return null;
            });
            assertTrue(waitForText("状态修改成功"));
            // The server writes status 4 into the same JSONObject added above, so the test reads
            // it from the object itself.
            assertEquals(4, order.getIntValue("status"));
            assertTrue(waitFor(10, () -> onEdt(() -> cells(panel).toString().contains("派送中"))));

            Thread.sleep(1600);
            click(panel, "派送");
            // A second 派送 on an order already out for delivery is refused, with the current status
            // named in the message.
            assertTrue(waitForText("该订单已经【派送中】"));
        } finally {
            CloudServer.store().table("mallOrders").clear();
            onEdt(() -> {
                MenuPanel.getInstance().changePanel(SalesPanel.COMPONENT_NAME);
                return null;
            });
        }
    }

    @Test
    void aPickUpOrderWrittenOffByItsNumberPrintsItsReceipt() throws Exception {
        JSONObject order = mallOrder("20240501002");
        // deliveryType 0 turns the order into a pick-up order, which is written off by its number.
        order.put("deliveryType", 0);
        CloudServer.store().table("mallOrders").add(order);
        // The printer settings are kept and written back in finally, with an empty string when
        // none were set.
        String printers = ConfigProperties.getString(ConfigProperties.KEY_PRINT_SET);
        PrintingJobsTest.usePrinter(0, "58");
        AppOrderListPanel panel = show();
        try {
            Thread.sleep(1600);
            SwingUtilities.invokeLater(() -> button(panel, "核销").doClick());
            Window pad = waitForWindow(JNumberDialog.class::isInstance);
            assertNotNull(pad);
            onEdt(() -> {
                ((JTextComponent) field(pad, "txtNumber")).setText("20240501002");
                return null;
            });
            SwingUtilities.invokeLater(((AbstractButton) field(pad, "btnConfirm"))::doClick);
            assertTrue(waitForText("核销成功"));
            // Writing off sets the order's status to 2, and its receipt prints the order code, the
            // line price 3.00 and the 5.00 paid.
            assertEquals(2, order.getIntValue("status"));
            // the back office's print message: the order code, the line 1 x 3.00 and 5.00 paid online
            PrintingJobsTest.printed("20240501002", "3.00", "5.00");
        } finally {
            ConfigProperties.addPrinterSetting(printers == null ? "" : printers);
            leave();
        }
    }

    @Test
    void anUnpaidOrderIsSettledOnDeliveryInTheBackOffice() throws Exception {
        JSONObject order = mallOrder("M20240501003");
        // checkoutType 0 with status 4 is an unpaid order out for delivery, which the list shows
        // as 未支付.
        order.put("checkoutType", 0);
        order.put("status", 4);
        CloudServer.store().table("mallOrders").add(order);
        AppOrderListPanel panel = show();
        try {
            JTable list = (JTable) components(panel).stream().filter(c -> c instanceof JTable).findFirst().get();
            assertTrue(waitFor(10, () -> onEdt(() -> cells(panel).toString().contains("M20240501003") && cells(panel).toString().contains("未支付"))));
            onEdt(() -> {
                // The first row is selected, because 货到付款 acts on the selected order.
                list.setRowSelectionInterval(0, 0);
                return null;
            });
            SwingUtilities.invokeLater(() -> button(panel, "货到付款").doClick());
            Window confirm = waitForWindow(w -> w instanceof ConfirmDialog && texts(w).stream().anyMatch(t -> t.contains("确定该订单已经货到付款")));
            assertNotNull(confirm);
            onEdt(() -> {
                components(confirm).stream().filter(c -> c instanceof JConfirmButton).forEach(c -> ((AbstractButton) c).doClick());
                return null;
            });
            // Settling on delivery sets the settlement time and records operator 1.
            assertTrue(waitFor(10, () -> order.get("settlementTime") != null));
            assertEquals(1, order.getIntValue("settlementOperatorId"));
            // 查询 again: the order is listed paid
            click(panel, "查询");
            assertTrue(waitFor(10, () -> onEdt(() -> cells(panel).toString().contains("M20240501003") && !cells(panel).toString().contains("未支付"))));
        } finally {
            leave();
        }
    }

    /** The menu 网店. */
    private static AppOrderListPanel open() throws Exception {
        onEdt(() -> {
            // The frame is marked logged in and shown before the menu switches to the online order
            // panel.
            MainFrame.loginSuccess = true;
            MainFrame.getInstance().setVisible(true);
            MenuPanel.getInstance().changePanel(ExternalOrder.COMPONENT_NAME);
            return null;
        });
        return AppOrderListPanel.getInstance();
    }

    /** The menu 网店 with the stand-in's orders listed. */
    private static AppOrderListPanel show() throws Exception {
        AppOrderListPanel panel = open();
        click(panel, "查询");
        return panel;
    }

    private static void leave() throws Exception {
        CloudServer.store().table("mallOrders").clear();
        closeDialogs();
        onEdt(() -> {
            MenuPanel.getInstance().changePanel(SalesPanel.COMPONENT_NAME);
            return null;
        });
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A paid home-delivery order of the mall, just placed (mall status 3). */
    static JSONObject mallOrder(String orderId) {
        String now = DateUtils.nowDateTime();
        // Checkout amount 5.00 is the single line of 3.00 plus the delivery price of 2.00, and
        // both times are set to now.
        return JSONObject.parseObject("{\"orderId\":\"" + orderId + "\",\"shopId\":1,\"status\":3,\"deliveryType\":1,\"checkoutType\":2,"
                + "\"checkoutAmount\":5.00,\"sendPrice\":2.00,\"checkoutTime\":\"" + now + "\",\"deliveryTime\":\"" + now + "\","
                + "\"remarks\":\"放门口\",\"addressMsg\":{\"name\":\"钱顾客\",\"phone\":\"13900000009\",\"address\":\"示例路9号\"},"
                + "\"memberInfo\":{\"memberName\":\"赵会员\",\"cardNo\":\"880001\"},\"orderAddress\":{},"
                + "\"list\":[{\"barcode\":\"6900000000014\",\"commodityName\":\"可乐 330ml\",\"unit\":\"罐\",\"qty\":1,\"returnQty\":0,"
                + "\"giveQty\":0,\"amount\":3.00,\"finalPrice\":3.00,\"retailPrice\":3.00,\"discountAmount\":0,\"checkoutAmount\":5.00,"
                + "\"totalCommodityAmount\":3.00,\"totalDiscountAmount\":0,\"checkoutInfo\":\"{}\"}]}");
    }

    private static void click(AppOrderListPanel panel, String text) throws Exception {
        onEdt(() -> {
            // doClick runs on the Swing thread and onEdt waits for it, so the button's action has
            // run when this returns.
            button(panel, text).doClick();
            return null;
        });
    }

    private static AbstractButton button(AppOrderListPanel panel, String text) {
        // findFirst().get() throws NoSuchElementException when no button has that text.
        return (AbstractButton) components(panel).stream().filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                .findFirst().get();
    }
}
