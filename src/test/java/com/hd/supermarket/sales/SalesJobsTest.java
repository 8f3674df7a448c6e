/*
 * Drives the sales page as a cashier would: it scans codes, presses the page's named buttons,
 * fills in its dialogs, then checks the cart, the open order, rows in the local SQLite store and
 * rows received by the cloud stub. The unqualified helpers (scan, press, window, enter, type,
 * click, confirm, waitForText, cart, order, lastOrder and others) come from SalesTillTest, and the
 * inherited field sales holds the page under test. Most tests that change commodities, stock,
 * promotions, printers or settings keep the old value and put it back in a finally block, because
 * every test shares the same store and configuration. Waits poll in short sleeps with a bounded
 * number of tries, so a step the page finishes later fails by timeout instead of hanging.
 */
package com.hd.supermarket.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberCouponSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.WechatCouponDTO;
import com.hd.supermarket.model.dto.WechatCouponUserDTO;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.printing.PrintingJobsTest;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.task.UploadStockSales;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.view.dialog.ChargebackDialog;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.view.dialog.DeleteOrderDialog;
import com.hd.supermarket.view.dialog.DiscountNumberDialog;
import com.hd.supermarket.view.dialog.GoodsWeighSetDialog;
import com.hd.supermarket.view.dialog.OrderListDialog;
import com.hd.supermarket.view.dialog.SelectCommodityDialog;
import com.hd.supermarket.view.dialog.SelectEmployeeDialog;
import com.hd.supermarket.view.dialog.SelectSalePromotionDialog;
import com.hd.supermarket.view.panel.SalesPanel;
import com.hd.supermarket.view.panel.SalesPanelTouch;

import java.awt.Component;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 收银：加购、改行、整单折扣、无码与称重商品、营业员、挂单取单与删单、结账（现金、会员储值、次卡）与上传、
 * 快捷现金、退货、重打小票、换购、预包装与模拟收银、触摸模式与预设商品。经由销售页面自己的按钮与弹窗，如收银员所做。
 */
class SalesJobsTest extends SalesTillTest {

    @Test
    void scanningAddsTheGoodsToTheCartAndAnUnknownCodeIsRefused() throws Exception {
        // Two scans give two lines, cola first; cola 3.00 plus water 2.00 make the 5.00 total
        // checked below.
        scan("6900000000014");
        scan("6900000000021");

        assertEquals(2, cart().size());
        assertEquals("可乐 330ml", cart().get(0).getCommodityName());
        assertEquals(0, new BigDecimal("5.00").compareTo(order().getTotalAmount()));

        // An unknown code only shows the not-found message; the two existing lines stay as they
        // were.
        scan("4321");
        assertTrue(waitForText("商品不存在"));
        assertEquals(2, cart().size());
    }

    @Test
    void theQuantityOfARowChangesItsAmountAndMustBeAboveZero() throws Exception {
        scan("6900000000038");
        select(0);
        press("quantity");
        JNumberDialog dialog = window(JNumberDialog.class);
        // Zero is refused with a message while the same dialog stays open, so the next entry goes
        // into it.
        enter(dialog, "0");
        assertTrue(waitForText("数量必须大于0"));

        // Three units at 8.50 each give 25.50.
        enter(dialog, "3");
        waitUntilGone(dialog);
        assertEquals(0, new BigDecimal("25.50").compareTo(order().getTotalAmount()));
    }

    @Test
    void aWholeOrderDiscountLowersEveryLine() throws Exception {
        scan("6900000000045");
        // No row is selected, so the discount covers the whole order; the below-cost test selects
        // a row first.
        clearSelection();
        press("allDiscount");
        JNumberDialog dialog = window(JNumberDialog.class);
        enter(dialog, "0");
        assertTrue(waitForText("必须大于0"));

        // The entry is read as a percentage: 39.90 × 0.90 = 35.91.
        enter(dialog, "90");
        waitUntilGone(dialog);
        assertEquals(0, new BigDecimal("35.91").compareTo(order().getTotalAmount()));
    }

    @Test
    void aWholeOrderDiscountBelowCostIsRefusedEvenWhenTheFirstLineTakesNoDiscount() throws Exception {
        // Chips and rice are read first so the finally block can undo both changes.
        Commodity chips = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(103L);
        GoodsStockDto riceStock = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(104L);
        // Gives chips the reduced-price flag, which makes it the first line that takes no
        // discount.
        setReducedPrice(chips, 1);
        GoodsStockDto cost = new GoodsStockDto();
        cost.setId(104L);
        cost.setCostPrice(new BigDecimal("30.00"));
        // A stock row for rice may not exist yet; it is inserted then, otherwise only its cost is
        // updated, and the finally block uses the same test to delete it or write the saved row
        // back.
        if (riceStock == null) {
            GetSqlite.getInstance().getGoodsStockService().insertSelective(cost);
        } else {
            GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(cost);
        }
        // Keeps the below-cost setting (read with default "0") and sets it to "1" so that a price
        // under cost is refused.
        String belowCost = ConfigProperties.getString(ConfigProperties.PRICE_BELOW_COST_INDEX, "0");
        ConfigProperties.setString(ConfigProperties.PRICE_BELOW_COST_INDEX, "1");
        try {
            scan("6900000000038");
            scan("6900000000045");
            // Row 0 is chips, the line left out of the discount.
            select(0);
            press("allDiscount");
            DiscountNumberDialog dialog = window(DiscountNumberDialog.class);
            Thread.sleep(1300);
            type(dialog, "50");
            click(dialog, "整单折扣");
            // half of 39.90 is below the rice's cost of 30.00
            assertTrue(waitForText("禁止销售"));
            // The total is still 8.50 + 39.90 = 48.40, so the refused discount changed nothing.
            assertEquals(0, new BigDecimal("48.40").compareTo(order().getTotalAmount()));
        } finally {
            ConfigProperties.setString(ConfigProperties.PRICE_BELOW_COST_INDEX, belowCost);
            setReducedPrice(chips, 0);
            if (riceStock == null) {
                GetSqlite.getInstance().getGoodsStockService().deleteByPrimaryKey(104L);
            } else {
                // A full update writes the saved row back, including the cost it had before.
                GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKey(riceStock);
            }
        }
    }

    @Test
    void goodsWithoutBarcodeSellAtTheTypedPriceAboveZero() throws Exception {
        press("noBarCodeCommodity");
        JNumberDialog dialog = window(JNumberDialog.class);
        enter(dialog, "0");
        assertTrue(waitForText("零售价必须大于0"));

        // The typed retail price becomes a single line of 12.50.
        enter(dialog, "12.5");
        waitUntilGone(dialog);
        assertEquals(1, cart().size());
        assertEquals(0, new BigDecimal("12.50").compareTo(order().getTotalAmount()));
    }

    @Test
    void aHeldOrderIsSavedAndRecalledIntoTheCart() throws Exception {
        // Counting before the test keeps the check right whatever held orders earlier tests left
        // behind.
        int held = GetSqlite.getInstance().getOrderInfoService().countHangOrder();
        scan("6900000000052");
        select(0);
        // With a row selected, 挂单 holds the order; the recall helper presses the same button with
        // no row selected.
        press("hangOrder");
        assertTrue(waitForText("挂单成功"));
        assertTrue(cart().isEmpty());
        assertEquals(held + 1, GetSqlite.getInstance().getOrderInfoService().countHangOrder());

        recallNewestHeldOrder();
        assertEquals("方便面", cart().get(0).getCommodityName());
    }

    /** 挂单 with an empty cart recalls the newest held order. */
    private void recallNewestHeldOrder() throws Exception {
        // No row may be selected, so the press recalls instead of holding.
        clearSelection();
        press("hangOrder");
        // Up to 100 tries 50 ms apart (about 5 s); it stops as soon as the cart has lines, so a
        // single held order that loads at once needs no dialog.
        for (int i = 0; i < 100 && cart().isEmpty(); i++) {
            // with other held orders the list opens, newest first
            Window list = onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof OrderListDialog && w.isShowing()).findFirst().orElse(null));
            if (list != null) {
                pickFirstRow(list);
                confirm(list);
            }
            Thread.sleep(50);
        }
    }

    @Test
    void aRecalledHeldOrderKeepsItsSalespersonApartFromItsCashier() throws Exception {
        // a held order filled in as a new held order is (cashier: the session's 1001, 张老板), sold by 1002 (李店长)
        GetSqlite sqlite = GetSqlite.getInstance();
        // Type 0 and source 0 with one line for commodity 105, built by parseCommodity as the page
        // builds it.
        OrderInfoDto held = new OrderInfoDto();
        held.setOrderType(0);
        held.setOrderSource(0);
        held.setDiscountDetails(new ArrayList<>());
        held.setOrderItems(new ArrayList<>(List.of(sqlite.getOrderItemService()
                .parseCommodity(sqlite.getCommodityService().selectByPrimaryKey(105L), null))));
        sqlite.getOrderInfoService().initOrder(held);
        // Set after initOrder, so salesperson 2 stands whatever initOrder filled in.
        held.setSalesperson(2L);
        // Saving through downOrder with no extra records must succeed before the recall can find
        // it.
        assertTrue(sqlite.getOrderService().downOrder(held, new ArrayList<>()).isSuccess());

        recallNewestHeldOrder();
        // The recalled order keeps its id and resolves the salesperson and the cashier as two
        // separate users.
        assertEquals(held.getId(), order().getId());
        assertEquals("李店长", order().getSalespersonUser().getNickname());
        assertEquals("张老板", order().getCashierUser().getNickname());
        // and goods added to it are sold by its salesperson
        scan("6900000000014");
        assertTrue(waitForText("营业员: 李店长"));
    }

    @Test
    void aCashCheckoutSavesTheOrderGivesChangeAndIsUploaded() throws Exception {
        scan("6900000000014");
        press("btnCheckout");
        CheckoutDialog dialog = window(CheckoutDialog.class);
        // Paying 1000 for 3.00 goes over the maximum change, so the dialog refuses it.
        type(dialog, "1000");
        click(dialog, "btnCheckout");
        assertTrue(waitForText("不能超过最大找零金额"));

        // Paying 10 for 3.00 leaves 7 change; the payment record then holds the 3.00 sold, not the
        // 10 handed over.
        type(dialog, "10");
        click(dialog, "btnCheckout");
        waitUntilGone(dialog);
        OrderInfo saved = lastOrder();
        assertEquals(1, saved.getOrderStatus());
        assertEquals(0, new BigDecimal("7").compareTo(saved.getRSmallChange()));
        OrderItem item = new OrderItem();
        item.setOrderId(saved.getId());
        assertEquals(1, GetSqlite.getInstance().getOrderItemService().select(item).size());
        PaymentRecord payment = new PaymentRecord();
        // Payment records refer to the order by its code read as a number.
        payment.setSourceId(Long.valueOf(saved.getOrderCode()));
        List<PaymentRecord> payments = GetSqlite.getInstance().getPaymentRecordService().select(payment);
        assertEquals(0, new BigDecimal("3").compareTo(payments.get(0).getPaymentAmount()));

        // Runs the three upload jobs directly so the cloud stub holds the order, its lines and its
        // payment before the checks.
        Work work = ApplicationContextProvider.getBean(Work.class);
        work.uploadOrderData();
        work.uploadOrderItemData();
        work.uploadOrderPaymentData();
        assertTrue(cloud("orders", saved.getOrderCode()));
        assertTrue(cloud("orderItems", saved.getOrderCode()));
        assertTrue(CloudServer.store().table("payments").stream().anyMatch(p -> saved.getOrderCode().equals(p.getString("sourceId"))));
    }

    @Test
    void weighedGoodsSellByTheWeightTypedInTheWeighDialog() throws Exception {
        Commodity rice = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(104L);
        // Nature 2 makes the rice scan open the weigh dialog; the finally block sets it back to 1.
        setNature(rice, 2);
        try {
            scan("6900000000045");
            GoodsWeighSetDialog dialog = window(GoodsWeighSetDialog.class);
            enter(dialog, "0");
            assertTrue(waitForText("重量必须大于零!"));

            enter(dialog, "1.5");
            waitUntilGone(dialog);
            // The weight becomes the actual quantity: 1.5 × 39.90 = 59.85.
            assertEquals(0, new BigDecimal("1.5").compareTo(cart().get(0).getActualQuantity()));
            assertEquals(0, new BigDecimal("59.85").compareTo(order().getTotalAmount()));
        } finally {
            setNature(rice, 1);
        }
    }

    @Test
    void aWeightNoHeavierThanTheChosenTareIsRefused() throws Exception {
        Commodity rice = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(104L);
        // Keeps the tare list and puts in one 0.5 box tare.
        String tares = ConfigProperties.getString(ConfigProperties.PEEL_WEIGHT_LIST);
        setNature(rice, 2);
        ConfigProperties.setString(ConfigProperties.PEEL_WEIGHT_LIST, "[{\"id\":\"1\",\"name\":\"盒\",\"peelWeight\":0.5}]");
        try {
            scan("6900000000045");
            GoodsWeighSetDialog dialog = window(GoodsWeighSetDialog.class);
            // The tare combo is a private field of the dialog; its second entry is selected on the
            // event thread.
            JComboBox<?> tare = (JComboBox<?>) ReflectionTestUtils.getField(dialog, "lblPeelWeight");
            onEdt(() -> {
                tare.setSelectedIndex(1);
                return null;
            });
            // A weight of 0.3 less the 0.5 tare leaves no positive net weight, so it gets the same
            // message as zero, the dialog stays and nothing is added.
            enter(dialog, "0.3");
            assertTrue(waitForText("重量必须大于零!"));
            assertTrue(dialog.isShowing());
            assertTrue(cart().isEmpty());
        } finally {
            // Writes an empty string back when no list was set before.
            ConfigProperties.setString(ConfigProperties.PEEL_WEIGHT_LIST, tares == null ? "" : tares);
            setNature(rice, 1);
        }
    }

    @Test
    void aChosenSalespersonIsNamedOnTheOrder() throws Exception {
        scan("6900000000014");
        press("salesperson");
        SelectEmployeeDialog dialog = window(SelectEmployeeDialog.class);
        // Takes the dialog's first JList and clears it, so pressing 整单 with no employee shows the
        // error.
        JList<?> list = onEdt(() -> (JList<?>) components(dialog).stream().filter(c -> c instanceof JList).findFirst().get());
        onEdt(() -> { list.clearSelection(); return null; });
        click(dialog, "整单");
        assertTrue(waitForText("未选择员工"));

        onEdt(() -> {
            // Selects the entry whose text begins with "1002/"; the check below expects it to set
            // salesperson 2.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).toString().startsWith("1002/")) {
                    list.setSelectedIndex(i);
                }
            }
            return null;
        });
        click(dialog, "整单");
        waitUntilGone(dialog);
        assertEquals(2L, order().getSalesperson());
        assertTrue(waitForText("营业员: 李店长"));
    }

    @Test
    void aVoidedOrderIsKeptAsDeleted() throws Exception {
        scan("6900000000021");
        select(0);
        press("deleteOrder");
        confirm(window(DeleteOrderDialog.class));
        // Waits up to about 5 s for the void to empty the cart.
        for (int i = 0; i < 100 && !cart().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cart().isEmpty());
        OrderInfo voided = lastOrder();
        // The voided order stays in the store, flagged deleted, and keeps its 2.00 total.
        assertTrue(voided.getDeleted());
        assertEquals(0, new BigDecimal("2").compareTo(voided.getTotalAmount()));
    }

    @Test
    void theQuickCashButtonPaysTheCartAtOnceAndItsSaleReachesTheCloudsStock() throws Exception {
        // Cloud stock of commodity 105 before the sale, compared after the upload.
        BigDecimal stock = cloudStock(105);
        OrderInfo paid = payInCash("6900000000052");
        assertEquals(1, paid.getOrderStatus());
        // The quick cash button pays the noodles' 4.50 at once.
        assertEquals(0, new BigDecimal("4.5").compareTo(paid.getActualPaymentAmount()));

        // the stock upload the till runs every minute
        ReflectionTestUtils.invokeMethod(ApplicationContextProvider.getBean(UploadStockSales.class), "updateSalesGoodsEntity");
        // Up to 100 tries 100 ms apart (about 10 s) for the cloud stock to drop below the starting
        // count.
        for (int i = 0; i < 100 && cloudStock(105).compareTo(stock) >= 0; i++) {
            Thread.sleep(100);
        }
        // The stock detail row points back to the sale through its waterCode, equal to the order
        // code.
        assertTrue(CloudServer.store().table("goodsStockDetails").stream()
                .anyMatch(d -> paid.getOrderCode().equals(d.getString("waterCode")) && d.getIntValue("goodsId") == 105));
        assertTrue(cloudStock(105).compareTo(stock) < 0);
    }

    @Test
    void aCheckoutPaidShortOfTheTotalIsRefusedAndTheOrderStaysUnpaid() throws Exception {
        // 薯片 (8.50) saved by 下单 as the sales page saves it, then 结账 with 5.00 in cash
        GetSqlite sqlite = GetSqlite.getInstance();
        // Status 0 with a freshly used order code: an unpaid order for chips at 8.50, saved with
        // downOrder.
        OrderInfoDto order = new OrderInfoDto();
        order.setOrderType(0);
        order.setOrderSource(0);
        order.setOrderStatus(0);
        order.setDiscountDetails(new ArrayList<>());
        order.setOrderItems(new ArrayList<>(List.of(sqlite.getOrderItemService()
                .parseCommodity(sqlite.getCommodityService().selectByPrimaryKey(103L), null))));
        order.setOrderCode(sqlite.getOrderService().consumeOrderCode());
        assertTrue(sqlite.getOrderService().downOrder(order, new ArrayList<>()).isSuccess());
        try {
            PaymentRecord cash = new PaymentRecord();
            cash.setPaymentMethod(PaymentType.CASH.getId());
            cash.setPaymentAmount(new BigDecimal("5.00"));
            order.setPaymentRecords(new ArrayList<>(List.of(cash)));

            // Paying 5.00 against 8.50 fails, and the stored order keeps status 0.
            assertFalse(sqlite.getOrderService().checkout(order, true).isSuccess());
            assertEquals(0, sqlite.getOrderInfoService().selectByPrimaryKey(order.getId()).getOrderStatus());
        } finally {
            // Deletes the order under the session's user whatever the assertions did.
            sqlite.getOrderService().deleteOrder(order.getId(), Session.currentSession().getUserId());
        }
    }

    /**
     * Reads remainCount from the first goodsStock row with that id; get() throws when there is
     * none, which fails the calling test.
     */
    private static BigDecimal cloudStock(int goodsId) {
        return CloudServer.store().table("goodsStock").stream().filter(g -> g.getIntValue("id") == goodsId)
                .findFirst().get().getBigDecimal("remainCount");
    }

    @Test
    void aPaidOrderIsReturnedAsANegativeOrderAndNotWhileSelling() throws Exception {
        // A paid chips order at 8.50, the order to be returned.
        OrderInfo paid = payInCash("6900000000038");
        // A goods line in the cart means a sale is in progress, so 退货 is refused.
        scan("6900000000014");
        press("chargeback");
        assertTrue(waitForText("销售中， 不能退货"));
        closeDialogsAndVoidTheCart();

        press("chargeback");
        ChargebackDialog dialog = window(ChargebackDialog.class);
        // Finds the paid order by its code, then takes its first row into the cart.
        type(dialog, paid.getOrderCode());
        click(dialog, "Enter: 查询");
        pickFirstRow(dialog);
        confirm(dialog);
        waitUntilGone(dialog);
        // Waits up to about 5 s for the returned lines to reach the cart.
        for (int i = 0; i < 100 && cart().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The return negates the sale: 8.50 becomes -8.50.
        assertEquals(0, new BigDecimal("-8.5").compareTo(order().getTotalAmount()));

        press("btnCheckout");
        CheckoutDialog checkout = window(CheckoutDialog.class);
        // Checks out with no amount typed; the saved order has type 1 and keeps the negative
        // total.
        click(checkout, "btnCheckout");
        waitUntilGone(checkout);
        OrderInfo refund = lastOrder();
        assertEquals(1, refund.getOrderType());
        assertEquals(1, refund.getOrderStatus());
        assertEquals(0, new BigDecimal("-8.5").compareTo(refund.getTotalAmount()));
    }

    @Test
    void aReceiptIsKeptForReprintAndTodaysOrdersAreListed() throws Exception {
        // Two paid orders, cola then water; only the second is reprinted.
        OrderInfo first = checkout("6900000000014", "3");
        OrderInfo second = checkout("6900000000021", "2");
        assertTrue(GetSqlite.getInstance().getPrintListService().selectAll().stream().anyMatch(p -> first.getId().equals(p.getSourceId())));

        // Keeps the printer setting, sets the printer through PrintingJobsTest and clears its
        // queue file so the check sees only the reprint.
        String printers = ConfigProperties.getString(ConfigProperties.KEY_PRINT_SET);
        PrintingJobsTest.usePrinter(0, "58");
        Files.deleteIfExists(PrintingJobsTest.QUEUE_FILE);
        try {
            press("reprint");
            // Waits for the list titled 销售清单 that the reprint button opens.
            Window list = waitForWindow(w -> w instanceof OrderListDialog && "销售清单".equals(((JDialog) w).getTitle()));
            assertNotNull(list);
            // the newest order first
            confirm(list);
            waitUntilGone(list);
            // The reprint carries the second order's code and its 2.00 total.
            PrintingJobsTest.printed(second.getOrderCode(), "2.00");
        } finally {
            ConfigProperties.addPrinterSetting(printers == null ? "" : printers);
        }
    }

    @Test
    void aMemberPaysFromTheBalanceThatMustCoverTheAmount() throws Exception {
        // The member's balance in the cloud stub before the sale.
        BigDecimal before = memberBalance();
        scan("13900000001");
        assertTrue(waitForText("赵会员"));
        // rice (38.00 to members) beyond the balance
        scan("6900000000045");
        select(0);
        press("quantity");
        // Quantity is ceil(balance / 30) + 1, so at 38.00 a unit the total is above the balance: a
        // balance of 100 gives 4 + 1 = 5 units, 190.00.
        enter(window(JNumberDialog.class), before.divide(new BigDecimal("30"), 0, BigDecimal.ROUND_UP).add(BigDecimal.ONE).toPlainString());
        press("btnCheckout");
        CheckoutDialog dialog = window(CheckoutDialog.class);
        // the window opens on the member's balance
        type(dialog, before.add(BigDecimal.TEN).toPlainString());
        click(dialog, "MEMBER_PAY");
        assertTrue(waitForText("会员余额不足"));

        // Takes 1 from the balance and checks out the rest; the order then has two payment records
        // and the balance drops by exactly 1.
        type(dialog, "1");
        click(dialog, "MEMBER_PAY");
        click(dialog, "btnCheckout");
        waitUntilGone(dialog);
        OrderInfo paid = lastOrder();
        assertEquals(1, paid.getOrderStatus());
        assertEquals(0, before.subtract(BigDecimal.ONE).compareTo(memberBalance()));
        PaymentRecord payment = new PaymentRecord();
        payment.setSourceId(Long.valueOf(paid.getOrderCode()));
        assertEquals(2, GetSqlite.getInstance().getPaymentRecordService().select(payment).size());
    }

    @Test
    void prePackagingBlocksCheckoutAndTheSimulatedCashierSavesNothing() throws Exception {
        // Pre-packaging mode is turned off again in the finally block whatever happens.
        press("prePackagingMode");
        try {
            scan("6900000000014");
            press("btnCheckout");
            assertTrue(waitForText("预包装模式已经开启"));
        } finally {
            press("prePackagingMode");
        }
        closeDialogsAndVoidTheCart();

        // Order count before simulated cashiering; it must be the same at the end, since nothing
        // is saved.
        int orders = GetSqlite.getInstance().getOrderInfoService().selectAll().size();
        Thread.sleep(1600);
        press("simulateCash");
        try {
            assertTrue(waitForText("【模拟收银】已开启"));
            Thread.sleep(1600);
            press("btnCheckout");
            // Simulated checkout with an empty cart is refused with a request to add goods first.
            assertTrue(waitForText("请先添加商品，再进行模拟收银"));
            scan("6900000000014");
            press("btnCheckout");
            CheckoutDialog dialog = window(CheckoutDialog.class);
            Thread.sleep(1600);
            click(dialog, "btnCheckout");
            // A simulated payment clears the cart but writes no order.
            assertTrue(waitForText("【模拟收银】收款成功"));
            assertTrue(cart().isEmpty());
        } finally {
            Thread.sleep(1600);
            press("simulateCash");
        }
        assertEquals(orders, GetSqlite.getInstance().getOrderInfoService().selectAll().size());
    }

    @Test
    void theTouchLayoutSellsFromItsGoodsGridAndKeepsPresetGoods() throws Exception {
        // The style switch replaces the page, so sales is fetched again after each switch, here
        // and in the finally block.
        press("switchPanelStyle");
        sales = onEdt(SalesPanel::getInstance);
        try {
            assertTrue(sales instanceof SalesPanelTouch);
            // Pressing the tile named 101 sells commodity 101, cola.
            press("101");
            assertEquals("可乐 330ml", cart().get(0).getCommodityName());
            closeDialogsAndVoidTheCart();

            // Shows only the preset goods, adds cola as a preset and waits for its flag to reach
            // 0.
            togglePresets();
            choosePreset("添加预设", true);
            assertTrue(colaPreinstall(0));
            // the only preset goods: the chooser takes it as scanned and selects it itself
            choosePreset("删除预设", false);
            // Removing the preset sets cola's flag back to 1.
            assertTrue(colaPreinstall(1));
            togglePresets();
        } finally {
            press("switchPanelStyle");
            sales = onEdt(SalesPanel::getInstance);
        }
    }

    @Test
    void aMembersOnceCardPaysForItsGoodsAndIsCountedDown() throws Exception {
        // the member has bought a once-card for one pack of instant noodles, as 次卡购买 leaves it
        MemberOnceCardProjectEntity project = new MemberOnceCardProjectEntity();
        project.setMemberId(1);
        project.setProjectName("方便面");
        project.setProjectCode("105");
        project.setTotalCount(1);
        project.setUserCount(1);
        project.setBalaceCount(1);
        project.setValidTime(0);
        // Pay type 1 with zero amounts, saved with the project; the returnCode must be "ok".
        MemberAccountRecordEntity record = new MemberAccountRecordEntity();
        record.setMemberId(1);
        record.setPayType(1);
        record.setAmount(BigDecimal.ZERO);
        record.setPayAmount(BigDecimal.ZERO);
        assertEquals("ok", MemberSynchronized.insertMemberProjectBach(List.of(project), record).getString("returnCode"));

        scan("13900000001");
        assertTrue(waitForText("赵会员"));
        scan("6900000000052");
        // The card covers the line: sales type 3 and a zero total.
        assertEquals(3, cart().get(0).getSalesType());
        assertEquals(0, BigDecimal.ZERO.compareTo(order().getTotalAmount()));
        press("btnCheckout");
        CheckoutDialog dialog = window(CheckoutDialog.class);
        click(dialog, "btnCheckout");
        waitUntilGone(dialog);
        // Takes the last cloud row for project 105 and expects its balance counted down to 0.
        JSONObject used = CloudServer.store().table("onceCardProjects").stream()
                .filter(p -> "105".equals(p.getString("projectCode"))).reduce((a, b) -> b).orElseThrow(AssertionError::new);
        assertEquals(0, used.getIntValue("balaceCount"));
    }

    @Test
    void aRedemptionIsOfferedAtCheckoutAndDroppedWhenTheOrderNoLongerQualifies() throws Exception {
        // An id from the current time keeps each run's promotion separate from earlier ones.
        FoodPromotionEntity offer = new FoodPromotionEntity();
        offer.setId(System.currentTimeMillis());
        offer.setMerchantId(1);
        offer.setShopIds("1");
        offer.setPromotionName("满30换购矿泉水");
        // Type 4 offers water at 0.50 once the order reaches 30, valid from yesterday to tomorrow
        // over the whole day.
        offer.setPromotionType(4);
        offer.setFoodId(102L);
        offer.setFoodName("矿泉水 550ml");
        offer.setBarCode("6900000000021");
        offer.setSalesPrice(new BigDecimal("0.50"));
        offer.setVipSalesPrice(new BigDecimal("0.50"));
        offer.setIsDiscount(0);
        offer.setIsLimited(0);
        offer.setMeetAmount(new BigDecimal("30"));
        offer.setBeginDate(new Date(System.currentTimeMillis() - 86400000L));
        offer.setEndDate(new Date(System.currentTimeMillis() + 86400000L));
        offer.setBeginTime("00:00");
        offer.setEndTime("23:59:59");
        offer.setLoopType(0);
        offer.setStatus(0);
        offer.setIsDeleted(0);
        GetSqlite.getInstance().getFoodPromotionService().insertSelective(offer);
        try {
            // Rice at 39.90 meets the 30 threshold, so checkout opens the offer dialog.
            scan("6900000000045");
            press("btnCheckout");
            SelectSalePromotionDialog choice = window(SelectSalePromotionDialog.class);
            // The offer's button is named by the promotion id; after confirming, checkout is
            // closed and the cart holds rice plus water at 0.50.
            click(choice, offer.getId().toString());
            confirm(choice);
            close(window(CheckoutDialog.class));
            assertEquals(2, cart().size());
            assertEquals(0, new BigDecimal("0.50").compareTo(cart().get(1).getTotalAmount()));

            select(0);
            // Deleting rice drops the order below 30, so the redemption line goes too and the cart
            // is empty.
            press("deleteRow");
            assertTrue(waitForText("不再满足换购要求"));
            assertTrue(cart().isEmpty());
        } finally {
            // Marks the promotion deleted instead of removing it.
            offer.setIsDeleted(1);
            GetSqlite.getInstance().getFoodPromotionService().updateByPrimaryKeySelective(offer);
        }
    }

    @Test
    void anExchangeCouponTakesOneUnitEvenWhenItsGoodsAreOnTwoLines() {
        WechatCouponDTO water = new WechatCouponDTO();
        water.setId(7001);
        // Type 7 exchanges one unit of commodity 102, water.
        water.setCouponType(7);
        water.setProductId(102L);
        WechatCouponUserDTO coupon = new WechatCouponUserDTO();
        coupon.setWechatCoupon(water);
        List<OrderItemDto> lines = Arrays.asList(waterLine(), waterLine());

        // Two water lines of 2.00 each give only 2.00 off, one unit, and the second line carries
        // no coupon amount.
        assertEquals(0, new BigDecimal("2.00").compareTo(MemberCouponSynchronized.sumCoupon(Arrays.asList(coupon), lines, false)));
        assertEquals(0, BigDecimal.ZERO.compareTo(lines.get(1).getCouponAmount()));
    }

    @Test
    void aMonthlyCouponIsUsableOnTheDaysOfTheMonthItLists() {
        WechatCouponDTO monthly = new WechatCouponDTO();
        // A physical coupon of type 1 worth 5, cycle 2, with today's day of the month as its only
        // listed day.
        monthly.setCouponType(1);
        monthly.setIsPhysical(1);
        monthly.setPreferential(new BigDecimal("5"));
        monthly.setUsableCycle(2);
        monthly.setUsableDate(LocalDate.now().getDayOfMonth() + "");
        WechatCouponUserDTO coupon = new WechatCouponUserDTO();
        coupon.setWechatCoupon(monthly);
        coupon.setCreateTime(new Date());
        // Valid from now until 24 hours later.
        coupon.setExpireTime(new Date(System.currentTimeMillis() + 86_400_000L));

        // An order of 20 with one water line; checkCoupon sets the enable flag on the coupon.
        MemberCouponSynchronized.checkCoupon(Arrays.asList(coupon), new BigDecimal("20"), Arrays.asList(waterLine()), null);
        assertTrue(coupon.getEnable());
    }

    /**
     * Builds a new line on each call, so the two lines in a list are separate objects: one water
     * unit at 2.00.
     */
    private static OrderItemDto waterLine() {
        OrderItemDto line = new OrderItemDto();
        line.setCommodityId(102L);
        line.setQuantity(BigDecimal.ONE);
        line.setFinalPrice(new BigDecimal("2.00"));
        line.setTotalAmount(new BigDecimal("2.00"));
        return line;
    }

    private static void setReducedPrice(Commodity commodity, int reduced) {
        // Only the id and the one field are set, so a selective update leaves every other column
        // as it is.
        Commodity change = new Commodity();
        change.setId(commodity.getId());
        change.setIsReducedPrice(reduced);
        GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(change);
    }

    private static void setNature(Commodity commodity, int nature) {
        Commodity change = new Commodity();
        change.setId(commodity.getId());
        change.setCommodityNature(nature);
        GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(change);
    }

    /** Clicks the switch beside the 预设 label that shows only the preset goods. */
    private void togglePresets() throws Exception {
        // Walks the page's components in order and takes the first JToggleButton at or after the
        // label 预设.
        AbstractButton toggle = onEdt(() -> {
            List<Component> all = components(sales);
            int label = all.indexOf(all.stream().filter(c -> c instanceof JLabel && "预设".equals(((JLabel) c).getText())).findFirst().get());
            return (AbstractButton) all.subList(label, all.size()).stream().filter(c -> c instanceof JToggleButton).findFirst().get();
        });
        // The click is queued on the event thread; the empty invokeAndWait returns only after the
        // queue gets past it.
        SwingUtilities.invokeLater(toggle::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Confirms the goods chooser that a preset tile opens, picking cola first if asked. */
    private void choosePreset(String tile, boolean pickCola) throws Exception {
        press(tile);
        SelectCommodityDialog chooser = window(SelectCommodityDialog.class);
        Thread.sleep(1100);
        if (pickCola) {
            // Clicks the entry named 101 (cola) before confirming.
            click(chooser, "101");
        }
        confirm(chooser);
        waitUntilGone(chooser);
        // Lets the event thread finish the chooser's work before the caller goes on.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits for cola's preset flag (0 = on the preset page) to become the given value. */
    private static boolean colaPreinstall(int value) throws Exception {
        // Up to 100 tries 50 ms apart (about 5 s); returns false if the flag never matches.
        for (int i = 0; i < 100; i++) {
            if (value == GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(101L).getPreinstall()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static BigDecimal memberBalance() {
        // Member 1's balanceAmount in the cloud stub; fails with an AssertionError when that
        // member is missing.
        return CloudServer.store().table("members").stream().filter(m -> m.getIntValue("memberId") == 1)
                .findFirst().orElseThrow(AssertionError::new).getBigDecimal("balanceAmount");
    }
}
