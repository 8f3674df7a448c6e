/*
 * Drives the till's promotion settings through Swing the way a cashier would: each test opens a
 * promotion tab, fills its 新增 dialog, saves it and checks the cloud stub's table, pulls the
 * promotion back with the data exchange, sells on the sales page and compares the total, then
 * stops or deletes it. The field promotions is the one piece of state the helpers share: it is set
 * before each test and again after every sale, and tab() finds its tabbed pane. Order matters
 * throughout: schedule and today before saving, exchange before selling, load before selecting a
 * row. After each test the goods promotions are cleared from the cloud and exchanged again, so
 * prices never carry into the next test.
 */
package com.hd.supermarket.promotion;

import static com.hd.supermarket.goods.GoodsJobsTest.click;
import static com.hd.supermarket.goods.GoodsJobsTest.confirm;
import static com.hd.supermarket.goods.GoodsJobsTest.dialog;
import static com.hd.supermarket.goods.GoodsJobsTest.edt;
import static com.hd.supermarket.goods.GoodsJobsTest.exchange;
import static com.hd.supermarket.goods.GoodsJobsTest.field;
import static com.hd.supermarket.goods.GoodsJobsTest.find;
import static com.hd.supermarket.goods.GoodsJobsTest.named;
import static com.hd.supermarket.goods.GoodsJobsTest.nextMessage;
import static com.hd.supermarket.goods.GoodsJobsTest.openFromSettings;
import static com.hd.supermarket.goods.GoodsJobsTest.press;
import static com.hd.supermarket.goods.GoodsJobsTest.selectRow;
import static com.hd.supermarket.goods.GoodsJobsTest.table;
import static com.hd.supermarket.goods.GoodsJobsTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.model.MemberdayPromotionEntity;
import com.hd.supermarket.model.dto.CategoryPromotionDto;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.FullReductionPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JTimePicker;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.AddFoodPromotionDialog;
import com.hd.supermarket.view.dialog.CategoryPromotionDialog;
import com.hd.supermarket.view.dialog.DeleteOrderDialog;
import com.hd.supermarket.view.dialog.FullReductionPromotionDialog;
import com.hd.supermarket.view.dialog.MemberdayPromotionDialog;
import com.hd.supermarket.view.dialog.SelectCategoryDialog;
import com.hd.supermarket.view.dialog.SelectCommodityDialog;
import com.hd.supermarket.view.dialog.SelectMemberLevelDialog;
import com.hd.supermarket.view.panel.BasePromotionPanel;
import com.hd.supermarket.view.panel.CategoryPromotionPanel;
import com.hd.supermarket.view.panel.FoodPromotion0Panel;
import com.hd.supermarket.view.panel.FoodPromotion2Panel;
import com.hd.supermarket.view.panel.FoodPromotion3Panel;
import com.hd.supermarket.view.panel.FoodPromotion8Panel;
import com.hd.supermarket.view.panel.FoodPromotion9Panel;
import com.hd.supermarket.view.panel.FoodPromotionPanel;
import com.hd.supermarket.view.panel.FullReductionPromotionPanel;
import com.hd.supermarket.view.panel.MemberdayPromotionPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 收银设置 → 促销方案：商品促销（及第几件、赠送、N选多、限时折扣）、类别时段、会员日、满减。保存的促销经数据交换回到本机，
 * 显示在各自的页签里，生效时在销售页面上改变售价。
 */
class PromotionJobsTest extends TillTest {

    /**
     * The promotion settings panel, reopened by sell() because a sale leaves the settings screen;
     * tab() searches it for the tabbed pane.
     */
    FoodPromotionPanel promotions;

    @BeforeEach
    void openPromotions() throws Exception {
        // a promotion is scheduled for today until 23:59: a test near midnight waits for the new day
        long left = Duration.between(LocalTime.now(), LocalTime.MAX).toMillis();
        // Left is the time to 23:59:59.999… in ms; at 23:58:30 it is about 89,999, under the
        // two-minute guard, so the test sleeps about 91 s and starts on the new day, whose date
        // and weekday schedule() and today() then pick.
        if (left < 120_000) {
            Thread.sleep(left + 1000);
        }
        promotions = openFromSettings("FoodPromotionPanel", FoodPromotionPanel::getInstance);
    }

    @AfterEach
    void closeWhatIsLeftOpen() throws Exception {
        // Closes any dialog that a failed step left showing before the cleanup below.
        closeDialogs();
        // the goods promotions a test left in force would change the next test's prices
        cloud("promoFood").clear();
        // The exchange after the clear brings the local goods promotions in line with the now
        // empty cloud table.
        exchange("foodPromotionData", FoodPromotionEntity.class, GetSqlite.getInstance().getFoodPromotionService()::dataExchange);
    }

    /** Shows the tab holding this panel, which loads it. */
    <T extends Component> T tab(T panel) throws Exception {
        // The predicate accepts any tabbed pane, so this is the first one found under the
        // promotions panel.
        JTabbedPane tabs = find(promotions, JTabbedPane.class, t -> true);
        // The selection is changed on the Swing thread, like every other component change here.
        edt(() -> tabs.setSelectedComponent(panel));
        return panel;
    }

    /** From today for a month, all day (in force while the test sells), as the dialog's pickers take it. */
    static void schedule(Window dialog) throws Exception {
        // Milliseconds in a day, 86,400,000; it is a long because 30 × day = 2,592,000,000 is past
        // the int maximum of 2,147,483,647.
        long day = 24L * 3600 * 1000;
        // A span of 00:00 to 23:59 keeps the promotion in force whenever the sale comes during the
        // day, given the midnight guard in openPromotions.
        edt(() -> {
            ((JDatePicker) field(dialog, "dpBeginData")).setDates(new Date());
            ((JDatePicker) field(dialog, "dpEndData")).setDates(new Date(System.currentTimeMillis() + 30 * day));
            ((JTimePicker) field(dialog, "dpBeginTime")).setText("00:00");
            ((JTimePicker) field(dialog, "dpEndTime")).setText("23:59");
        });
    }

    /** 新增 on this tab: the dialog, in force from today for a month, on today's weekday. */
    static Window addedForToday(Container tab, Class<?> type) throws Exception {
        // The dialog must be open before its pickers and day grid can be set, so the press comes
        // first.
        press(named(tab, "add"));
        Window add = dialog(type);
        schedule(add);
        today(add);
        return add;
    }

    /** Picks today's weekday (1 周一 … 7 周日) in the dialog's day grid. */
    static void today(Window dialog) throws Exception {
        // getValue() gives 1 for Monday through 7 for Sunday, and the day buttons are named with
        // that number; on a Wednesday this presses "3".
        press(named((Container) field(dialog, "timeValuePanel"), String.valueOf(LocalDate.now().getDayOfWeek().getValue())));
    }

    /** Picks the buttons of these names in a selector dialog and closes it with 确定. */
    static void pick(Class<?> selector, String... names) throws Exception {
        Window w = dialog(selector);
        for (String name : names) {
            // Each name matches one button's component name, and each button is clicked once; if
            // no button has that name, find decides what happens.
            click(find(w, AbstractButton.class, b -> name.equals(b.getName())));
        }
        // the goods selector closes only a second after its last page load
        Thread.sleep(1100);
        // Confirming closes the selector, and the wait below holds the test until it is really
        // gone.
        click(field(w, "btnConfirm"));
        assertTrue(waitFor(() -> !w.isShowing()));
    }

    /**
     * Edits row 0, the only row when a single item was picked.
     */
    static void edit(Window dialog, String table, String value, int column) throws Exception {
        edit(dialog, table, 0, value, column);
    }

    static void edit(Window dialog, String table, int row, String value, int column) throws Exception {
        // setValueAt takes view row and column indexes and always passes a String, which the table
        // model must accept for that column.
        edt(() -> ((JTable) field(dialog, table)).setValueAt(value, row, column));
    }

    /**
     * Returns the cloud stub's rows for that table as JSON objects; tests read them and clear
     * them.
     */
    static List<JSONObject> cloud(String table) {
        return CloudServer.store().table(table);
    }

    /** 删除 the promotion of the row that passes the test: it leaves the cloud and the tab. */
    static <T> void delete(Container panel, Predicate<T> row, String table, Predicate<JSONObject> saved) throws Exception {
        // Fails at once if no row of the tab matches, instead of deleting whatever row happens to
        // be selected.
        assertTrue(selectRow(panel, row));
        press(named(panel, "delete"));
        confirm();
        // Checks the cloud first and then the tab, since the tab can only drop the row once the
        // delete has gone through.
        assertTrue(waitFor(() -> cloud(table).stream().noneMatch(saved)));
        JDataTable<T> rows = table(panel);
        assertTrue(waitFor(() -> rows.getResults().stream().noneMatch(row)));
    }

    /**
     * What a sale on the sales page comes to (its total less a full reduction): the member's number (if
     * any) and then each code scanned as often as the count after it. The cart is voided (删单) after and
     * the promotions shown again.
     */
    BigDecimal sell(String member, String... codesAndCounts) throws Exception {
        SalesPanel sales = salesPage();
        // The member is scanned before any goods, and the wait makes sure the order is a member
        // order before prices are set.
        if (member != null) {
            scan(sales, member);
            assertTrue(waitFor(() -> sales.getOrderInfo().isMemberOrder()));
        }
        // Codes sit at even indexes and counts just after them: ("A", "1", "B", "3") scans A once
        // and B three times. The array needs an even length.
        for (int i = 0; i < codesAndCounts.length; i += 2) {
            for (int n = Integer.parseInt(codesAndCounts[i + 1]); n > 0; n--) {
                scan(sales, codesAndCounts[i]);
            }
        }
        // The order's total less the sum of its full-reduction discounts only. For example, three
        // bags of rice at 39.90 come to 119.70, and 满100减10 takes 10 off, giving 109.70.
        BigDecimal total = onEdt(() -> sales.getOrderInfo().getTotalAmount().subtract(Utils.bigSum(sales.getOrderInfo().getDiscountDetails().stream()
                .filter(d -> d.getTypeId() == DiscountType.FULL_REDUCTION.getId()).collect(Collectors.toList()), OrderDiscountDetailDto::getDiscountAmount)));
        // The first cart row is selected before 删单 is clicked.
        JTable cart = find(sales, JTable.class, t -> true);
        edt(() -> cart.setRowSelectionInterval(0, 0));
        click(named(sales, "deleteOrder"));
        Window delete = dialog(DeleteOrderDialog.class);
        click(field(delete, "btnConfirm"));
        // Waits until the cart is empty and the member is gone, so the next sell starts from a
        // clean order.
        assertTrue(waitFor(() -> sales.getOrderInfo().getOrderItems().isEmpty() && !sales.getOrderInfo().isMemberOrder()));
        // The sale left the settings screen, so the panel is opened again for the next tab() call.
        promotions = openFromSettings("FoodPromotionPanel", FoodPromotionPanel::getInstance);
        return total;
    }

    /** Types the code into the sales page's search box and presses Enter, as a scanner does. */
    static void scan(SalesPanel sales, String code) throws Exception {
        JTextField box = (JTextField) named(sales, "txtCommoditySearch");
        // Sets the text and calls every key listener's keyReleased directly with an Enter key
        // event on the Swing thread, without going through the event queue.
        SwingUtilities.invokeLater(() -> {
            box.setText(code);
            for (KeyListener l : box.getKeyListeners()) {
                l.keyReleased(new KeyEvent(box, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        // Blocks until the task queued above has run, so scan returns only after the listeners
        // have handled the code. Like any invokeAndWait, it must not be called on the Swing
        // thread.
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void assertSold(String expected, BigDecimal total) {
        // compareTo ignores scale, so "20.00" equals a total of 20.0 or 20.000; the failure
        // message shows the total actually sold.
        assertEquals(0, new BigDecimal(expected).compareTo(total), "sold for " + total);
    }

    /** 新增 on this goods-promotion tab: in force from now, for the goods picked. */
    Window add(BasePromotionPanel tab, String... goods) throws Exception {
        // Selects the tab first, so its add button is the one on screen.
        tab(tab);
        press(named(tab, "add"));
        Window add = dialog(AddFoodPromotionDialog.class);
        schedule(add);
        // btnAdd opens the goods selector, and pick chooses the goods by button name there.
        click(field(add, "btnAdd"));
        pick(SelectCommodityDialog.class, goods);
        return add;
    }

    /** Saves the dialog's goods promotion and takes it back in the data exchange. */
    static void save(Window add) throws Exception {
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
        // The exchange has to follow the save, because the sales page prices come from the local
        // copy.
        exchange("foodPromotionData", FoodPromotionEntity.class, GetSqlite.getInstance().getFoodPromotionService()::dataExchange);
    }

    /** Crisps at 7.50 without a per-order limit, noodles at 4.00 for 2 a sale: the third packet costs 4.50. */
    @Test
    void aGoodsPromotionSavedComesBackInTheDataExchangeSellsAtItsPricesUpToItsLimitIsStoppedAndDeleted() throws Exception {
        // Selecting the tab loads it before add is pressed.
        FoodPromotion0Panel panel = tab(onEdt(FoodPromotion0Panel::getInstance));
        press(named(panel, "add"));
        Window add = dialog(AddFoodPromotionDialog.class);
        schedule(add);
        JCheckBox everyDay = field(add, "checkBoxAll");
        // Clicking the all-days box here clears every day, so confirming hits the empty-days
        // check; the second click sets the days again.
        click(everyDay);
        nextMessage();
        click(field(add, "btnConfirm"));
        assertTrue(waitForText("至少选择一个促销日期!"));
        click(everyDay);

        click(field(add, "btnAdd"));
        pick(SelectCommodityDialog.class, "103", "105");
        // Column 5 takes the promotion price and column 9 the per-sale limit: crisps (row 0) at
        // 7.50, noodles (row 1) at 4.00 limited to 2.
        edit(add, "promotionTable", "7.50", 5);
        edit(add, "promotionTable", 1, "4.00", 5);
        edit(add, "promotionTable", 1, "2", 9);
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
        // The saved price is read back as a double, and 7.50 compares exactly as 7.5.
        assertTrue(cloud("promoFood").stream().anyMatch(p -> p.getLongValue("foodId") == 103L && p.getDoubleValue("salesPrice") == 7.5));

        exchange("foodPromotionData", FoodPromotionEntity.class, GetSqlite.getInstance().getFoodPromotionService()::dataExchange);
        // One packet of crisps and three of noodles: 7.50 + 2 × 4.00 + 4.50 for the packet past
        // the limit = 20.00.
        assertSold("20.00", sell(null, "6900000000038", "1", "6900000000052", "3"));
        tab(panel);
        // The tab is reloaded because sell() reopened the panel.
        edt(() -> panel.load());
        assertTrue(selectRow(panel, (FoodPromotionDto p) -> p.getFoodId() == 103L));
        press(named(panel, "stop"));
        confirm();
        // Stopping shows in the cloud as status 1 on the crisps row.
        assertTrue(waitFor(() -> cloud("promoFood").stream().anyMatch(p -> p.getLongValue("foodId") == 103L && p.getIntValue("status") == 1)));
        // The row predicate needs status 1 as well, so it matches only the stopped promotion.
        delete(panel, (FoodPromotionDto p) -> p.getFoodId() == 103L && p.getStatus() == 1, "promoFood", p -> p.getLongValue("foodId") == 103L);
    }

    /** Every second can at 1.50, once a sale: five cans cost 13.50. */
    @Test
    void theNthItemPromotionSellsEveryNthItemUpToItsLimit() throws Exception {
        Window add = add(onEdt(FoodPromotion2Panel::getInstance), "101");
        // Columns 5, 8 and 9: price 1.50, every 2nd item, once a sale.
        edit(add, "promotionTable", "1.50", 5);
        edit(add, "promotionTable", "2", 8);
        edit(add, "promotionTable", "1", 9);
        save(add);
        assertSold("13.50", sell(null, "6900000000014", "5"));
    }

    /** Buy 2 noodles, get 1 (the gift left as the goods itself), once a sale: six packets cost 22.50. */
    @Test
    void aGiftPromotionGivesTheGoodsItselfUpToItsLimit() throws Exception {
        Window add = add(onEdt(FoodPromotion3Panel::getInstance), "105");
        // Buy 2 (column 6), once a sale (column 8): six packets at 4.50 with one free come to 5 ×
        // 4.50 = 22.50.
        edit(add, "promotionTable", "2", 6);
        edit(add, "promotionTable", "1", 8);
        save(add);
        assertSold("22.50", sell(null, "6900000000052", "6"));
    }

    /**
     * Any 3 of cola (2.50), water (1.50) and crisps (7.50), each with its own discount: N greater than 多 is refused,
     * cola and water alone cost 5.00, the set 11.50.
     */
    @Test
    void anAnyNOfPromotionSellsAtItsPricesOnceEnoughOfItsGoodsAreBought() throws Exception {
        Window add = add(onEdt(FoodPromotion8Panel::getInstance), "101", "102", "103");
        // The text fields are set on the Swing thread. Meet quantity 3 against a limit of 2 must
        // be refused.
        edt(() -> {
            ((JTextField) field(add, "txtPromotionName")).setText("任选3件");
            ((JTextField) field(add, "txtMeetQuantity")).setText("3");
            ((JTextField) field(add, "txtLimitedQuantity")).setText("2");
        });
        edit(add, "promotionTable", "2.50", 5);
        edit(add, "promotionTable", 1, "1.50", 5);
        edit(add, "promotionTable", 2, "7.50", 5);
        click(field(add, "btnConfirm"));
        assertTrue(waitForText("N大于多"));
        nextMessage();
        // The refused save left nothing in the cloud.
        assertTrue(cloud("promoFood").isEmpty());
        edt(() -> ((JTextField) field(add, "txtLimitedQuantity")).setText("3"));
        save(add);
        // Cola and water alone are fewer than 3 items, so the 5.00 is paid without the promotion;
        // with crisps the three promotion prices give 2.50 + 1.50 + 7.50 = 11.50.
        assertSold("5.00", sell(null, "6900000000014", "1", "6900000000021", "1"));
        assertSold("11.50", sell(null, "6900000000014", "1", "6900000000021", "1", "6900000000038", "1"));
    }

    /** The gold member's 95% on cola for 1 can a member: the member's two cans cost 5.85. */
    @Test
    void aTimeLimitedPromotionHoldsTheMembersDiscountToTheMembersQuantity() throws Exception {
        Window add = add(onEdt(FoodPromotion9Panel::getInstance), "101");
        edit(add, "promotionTable", "1", 4);
        edit(add, "promotionTable", "5", 5);
        save(add);
        // The member's number is scanned first, so the order is a member order before the two cans
        // are added.
        assertSold("5.85", sell("13900000001", "6900000000014", "2"));
    }

    @Test
    void aCategoryTimeSlotPromotionNeedsACategoryComesBackInTheDataExchangeAndIsDeleted() throws Exception {
        CategoryPromotionPanel panel = tab(onEdt(CategoryPromotionPanel::getInstance));
        Window add = addedForToday(panel, CategoryPromotionDialog.class);
        // Confirms before any category is chosen, to reach the required-category check.
        nextMessage();
        click(field(add, "btnConfirm"));
        assertTrue(waitForText("至少选择一个促销大类!"));

        foodAt90Saved(add);
        // categoryId 1 is the category picked as button "1"; the tab shows it as 食品.
        Predicate<JSONObject> saved = p -> p.getIntValue("categoryId") == 1 && p.getIntValue("basicDiscount") == 90;
        assertTrue(cloud("promoCategory").stream().anyMatch(saved));

        exchange("categoryPromotionData", CategoryPromotionEntity.class, GetSqlite.getInstance().getCategoryPromotionService()::dataExchange);
        assertSold("7.65", sell(null, "6900000000038", "1"));
        tab(panel);
        edt(() -> panel.load());
        // The tab's rows are DTOs matched by category name, while the cloud rows are matched by id
        // and discount.
        delete(panel, (CategoryPromotionDto p) -> "食品".equals(p.getCategoryName()), "promoCategory", saved);
    }

    /** A member discount typed and then cleared in the category table saves as a blank one: the retail discount. */
    @Test
    void aClearedCategoryMemberDiscountSavesAsTheRetailDiscount() throws Exception {
        CategoryPromotionPanel panel = tab(onEdt(CategoryPromotionPanel::getInstance));
        Window add = addedForToday(panel, CategoryPromotionDialog.class);
        click(field(add, "btnAdd"));
        pick(SelectCategoryDialog.class, "1");
        // Column 2 is the retail discount and column 3 the member discount; 80 is typed, then
        // cleared to "".
        edit(add, "table", "90", 2);
        edit(add, "table", "80", 3);
        edit(add, "table", "", 3);
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
        Predicate<JSONObject> saved = p -> p.getIntValue("categoryId") == 1 && p.getIntValue("basicDiscount") == 90;
        try {
            // A blank member discount is saved as the retail 90. If nothing was saved, get()
            // throws, and the finally block still runs.
            assertEquals(90, cloud("promoCategory").stream().filter(saved).findFirst().get().getIntValue("vipDiscount"));
        } finally {
            // Cleanup runs even when the assertion fails, so the category promotion does not stay
            // in force for later tests.
            exchange("categoryPromotionData", CategoryPromotionEntity.class, GetSqlite.getInstance().getCategoryPromotionService()::dataExchange);
            tab(panel);
            edt(() -> panel.load());
            delete(panel, (CategoryPromotionDto p) -> "食品".equals(p.getCategoryName()), "promoCategory", saved);
        }
    }

    @Test
    void aMemberDayPromotionNeedsALevelComesBackInTheDataExchangeAndIsDeleted() throws Exception {
        MemberdayPromotionPanel panel = tab(onEdt(MemberdayPromotionPanel::getInstance));
        Window add = addedForToday(panel, MemberdayPromotionDialog.class);
        nextMessage();
        click(field(add, "btnConfirm"));
        // Confirms before any level is chosen, to reach the required-level check.
        assertTrue(waitForText("至少选择一个会员等级!"));

        goldAt90Saved(add);
        Predicate<JSONObject> saved = p -> p.getIntValue("levelId") == 2 && p.getIntValue("discount") == 90;
        assertTrue(cloud("promoMemberday").stream().anyMatch(saved));

        exchange("memberdayPromotionData", MemberdayPromotionEntity.class, GetSqlite.getInstance().getMemberdayPromotionService()::dataExchange);
        // the gold member's water at 90% on the day instead of the level's 95%
        assertSold("1.80", sell("13900000001", "6900000000021", "1"));
        tab(panel);
        edt(() -> panel.load());
        // This tab's rows are entities, not DTOs. Integer.valueOf(2).equals avoids unboxing a null
        // levelId.
        delete(panel, (MemberdayPromotionEntity p) -> Integer.valueOf(2).equals(p.getLevelId()), "promoMemberday", saved);
    }

    /** 创建时间 on the category and member-day tabs is when the cloud saved the promotion, not its end date a month on. */
    @Test
    void theCategoryAndMemberDayTabsShowWhenEachPromotionWasCreated() throws Exception {
        CategoryPromotionPanel category = tab(onEdt(CategoryPromotionPanel::getInstance));
        Window add = addedForToday(category, CategoryPromotionDialog.class);
        foodAt90Saved(add);
        MemberdayPromotionPanel memberday = tab(onEdt(MemberdayPromotionPanel::getInstance));
        Window day = addedForToday(memberday, MemberdayPromotionDialog.class);
        goldAt90Saved(day);
        // Both cloud predicates are declared in one statement; each matches by id alone.
        Predicate<JSONObject> food = p -> p.getIntValue("categoryId") == 1, gold = p -> p.getIntValue("levelId") == 2;
        exchange("categoryPromotionData", CategoryPromotionEntity.class, GetSqlite.getInstance().getCategoryPromotionService()::dataExchange);
        exchange("memberdayPromotionData", MemberdayPromotionEntity.class, GetSqlite.getInstance().getMemberdayPromotionService()::dataExchange);
        Predicate<CategoryPromotionDto> foodRow = p -> "食品".equals(p.getCategoryName());
        Predicate<MemberdayPromotionEntity> goldRow = p -> Integer.valueOf(2).equals(p.getLevelId());
        // Both promotions are deleted in finally, even when a time check fails.
        try {
            tab(category);
            edt(() -> category.load());
            showsCreationTime(category, foodRow, "promoCategory", food);
            tab(memberday);
            edt(() -> memberday.load());
            showsCreationTime(memberday, goldRow, "promoMemberday", gold);
        } finally {
            // tab() returns its panel, so each tab is shown before its row is deleted.
            delete(tab(category), foodRow, "promoCategory", food);
            delete(tab(memberday), goldRow, "promoMemberday", gold);
        }
    }

    /** The category promotion being added takes 食品 at a 90% discount and is saved. */
    private static void foodAt90Saved(Window add) throws Exception {
        click(field(add, "btnAdd"));
        pick(SelectCategoryDialog.class, "1");
        // Column 2 is the retail discount for the one row the selector added.
        edit(add, "table", "90", 2);
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
    }

    /** The member-day promotion being added takes the gold level at 90% and is saved. */
    private static void goldAt90Saved(Window add) throws Exception {
        click(field(add, "btnAdd"));
        pick(SelectMemberLevelDialog.class, "2");
        // In the member-day table the discount is column 3.
        edit(add, "table", "90", 3);
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
    }

    /** The tab's row whose promotion passes the test shows in its last column (创建时间) when the cloud saved it. */
    private static <T> void showsCreationTime(Container panel, Predicate<T> row, String table, Predicate<JSONObject> saved) throws Exception {
        // createTime is the cloud's save time in ms. get() throws if no saved row matches.
        long ms = cloud(table).stream().filter(saved).findFirst().get().getLongValue("createTime");
        assertTrue(selectRow(panel, row));
        JDataTable<T> rows = table(panel);
        // Formats that time in the JVM's default time zone and compares it with the selected row's
        // last column, read on the Swing thread.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)),
                onEdt(() -> rows.getValueAt(rows.getSelectedRow(), rows.getColumnCount() - 1)));
    }

    @Test
    void aFullReductionPromotionComesBackInTheDataExchangeAndIsDeletedAndRowActionsNeedARow() throws Exception {
        FullReductionPromotionPanel panel = tab(onEdt(FullReductionPromotionPanel::getInstance));
        nextMessage();
        // Delete with no row selected must give the row-required message.
        press(named(panel, "delete"));
        assertTrue(waitForText("请选中操作行!"));

        Window add = addedForToday(panel, FullReductionPromotionDialog.class);
        click(field(add, "btnAdd"));
        // Waits for the row that btnAdd adds, since the edits below need row 0 to exist.
        assertTrue(waitFor(() -> ((JTable) field(add, "table")).getRowCount() == 1));
        edt(() -> {
            JTable table = field(add, "table");
            // A cell still being edited could write its own value back when editing stops, so it
            // is cancelled before the values are set.
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
            // Name, threshold and reduction go in columns 1 to 3: 10 off once the sale reaches
            // 100.
            table.setValueAt("满100减10", 0, 1);
            table.setValueAt("100", 0, 2);
            table.setValueAt("10", 0, 3);
        });
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
        Predicate<JSONObject> saved = p -> "满100减10".equals(p.getString("promotionName"));
        assertTrue(cloud("promoFullReduction").stream().anyMatch(saved));

        exchange("fullReductionPromotionData", FullReductionPromotionEntity.class, GetSqlite.getInstance().getFullReductionPromotionService()::dataExchange);
        // Three bags of rice: 3 × 39.90 = 119.70, which passes 100, less 10 = 109.70.
        assertSold("109.70", sell(null, "6900000000045", "3"));
        tab(panel);
        edt(() -> panel.load());
        delete(panel, (FullReductionPromotionDto p) -> "满100减10".equals(p.getPromotionName()), "promoFullReduction", saved);
    }
}
