/*
 * Drives the shop-management panels — goods file, recycle bin, quick add, default order, store
 * categories and currencies — through their Swing components, and checks that changes reach the
 * cloud store kept by CloudServer and return to the local services through the goods sync or the
 * data exchange. Its public static helpers find, wait for and answer dialogs; most poll every 50
 * ms for up to ten seconds and run each check on the event thread. Actions that may open a modal
 * dialog are queued with invokeLater so the test thread can go on to answer it. Tests restore
 * shared settings and data in finally blocks, and any dialog left open is closed after each test.
 */
package com.hd.supermarket.goods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.MoneyCategoryEntity;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.AddCommodityClassifyDialog;
import com.hd.supermarket.view.dialog.AddCommodityDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MoneyCategoryInsertDialog;
import com.hd.supermarket.view.dialog.SearchCommodityDialog;
import com.hd.supermarket.view.panel.CommodityDefaultRankPanel;
import com.hd.supermarket.view.panel.MerchantCommodityPanel;
import com.hd.supermarket.view.panel.MerchantCommodityRecyclePanel;
import com.hd.supermarket.view.panel.MoneyCategoryPanel;
import com.hd.supermarket.view.panel.NavigationPanel;
import com.hd.supermarket.view.panel.SalesPanel;
import com.hd.supermarket.view.panel.SettingPanel;
import com.hd.supermarket.view.panel.ShopCategoryPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * 店铺管理：商品档案（新增、编辑、删除到回收站、还原）、快速建档、预设排序、商品类别、币种档案。
 * 新增或编辑的商品经商品同步回到本机，保存的类别经数据交换回到本机。
 */
public class GoodsJobsTest extends TillTest {

    // ---------------------------------------------------------------- helpers, shared with the promotion tests

    /** The first component under root of this type that passes the test, waiting up to ten seconds for it. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) throws Exception {
        // Up to 200 tries 50 ms apart, about 10 s. Each try walks the component tree on the event
        // thread, since components may be added while the test waits.
        for (int i = 0; i < 200; i++) {
            T found = onEdt(() -> components(root).stream().filter(type::isInstance).map(type::cast).filter(test).findFirst().orElse(null));
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        // The message uses root's name, which reads "null" for an unnamed container.
        throw new AssertionError("not found under " + root.getName());
    }

    /**
     * Unlike Runnable, a Step may throw checked exceptions, so reflective field reads can sit
     * inside the lambdas passed to edt.
     */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the Swing thread. */
    public static void edt(Step step) throws Exception {
        // Wraps the step as a Callable returning null, and waits for it to finish before
        // returning.
        onEdt(() -> {
            step.run();
            return null;
        });
    }

    public static Component named(Container root, String name) throws Exception {
        // Matches on the component name set in code; a component with no name never matches.
        return find(root, Component.class, c -> name.equals(c.getName()));
    }

    /** A left press on c, as the label buttons take it; later on the Swing thread, for it may open a modal dialog. */
    public static void press(Component c) {
        SwingUtilities.invokeLater(() -> {
            // The event goes straight to each listener, not through dispatchEvent, so the
            // component needs no screen position. Posting it later lets press return before any
            // modal dialog opens.
            MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1);
            for (MouseListener l : c.getMouseListeners()) {
                l.mousePressed(e);
            }
        });
    }

    public static void click(Component button) {
        // Queued like press, so a button that opens a modal dialog does not block the test thread.
        SwingUtilities.invokeLater(((AbstractButton) button)::doClick);
    }

    /** Opens the panel as the Settings button of that name does. */
    public static <T> T openFromSettings(String name, Callable<T> panel) throws Exception {
        // The button is found by its component name on the settings page, and the panel instance
        // is fetched only after the click has opened it.
        AbstractButton button = (AbstractButton) named(onEdt(SettingPanel::getInstance), name);
        edt(() -> button.doClick());
        return onEdt(panel);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // Walks from the runtime class up the superclasses, so fields declared on a base class are
        // found too. The NoSuchFieldException is rethrown only at the top of the hierarchy.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked: a wrong T shows up only as a ClassCastException where the
                // caller uses the value.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    public static Window dialog(Class<?> type) throws Exception {
        Window w = waitForWindow(type::isInstance);
        // Fails with the dialog type's simple name when waitForWindow gives no window.
        assertNotNull(w, "no " + type.getSimpleName());
        return w;
    }

    /** Answers the ConfirmDialog the job asks with 确定. */
    public static void confirm() throws Exception {
        Window w = dialog(ConfirmDialog.class);
        // Spaces are removed before comparing, so a label with spaces inside, such as "确 定", still
        // matches.
        click(find(w, AbstractButton.class, b -> "确定".equals(b.getText().replace(" ", ""))));
        // Its result is not asserted; a dialog that stays open shows up in the test's next check
        // instead.
        waitFor(() -> !w.isShowing());
    }

    @AfterEach
    void closeWhatIsLeftOpen() throws Exception {
        closeDialogs();
    }


    /**
     * Returns false after about 10 s instead of throwing, so callers wrap it in assertTrue.
     */
    public static boolean waitFor(Callable<Boolean> test) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onEdt(test)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits past MessageDialog's 1.5 s, in which it drops a new message. */
    public static void nextMessage() throws InterruptedException {
        Thread.sleep(1600);
    }

    @SuppressWarnings("unchecked")
    public static <T> JDataTable<T> table(Container panel) throws Exception {
        // Takes the first JDataTable under the panel; the row type T is unchecked.
        return find(panel, JDataTable.class, t -> true);
    }

    /** Selects the first row that passes the test, once the table (loaded in the background) has it. */
    public static <T> boolean selectRow(Container panel, Predicate<T> test) throws Exception {
        JDataTable<T> table = table(panel);
        // getResults stays null until the background load ends. Each poll scans the loaded rows
        // and selects the first match, using its list index as the row index.
        return waitFor(() -> {
            List<T> rows = table.getResults();
            for (int i = 0; rows != null && i < rows.size(); i++) {
                if (test.test(rows.get(i))) {
                    table.setRowSelectionInterval(i, i);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * One section of the data exchange, as DataExchangeThread writes it (the whole exchange stops at the
     * stand-in's expired shop, a check that stays in force).
     */
    public static <T> void exchange(String section, Class<T> type, Consumer<List<T>> write) {
        // Fetches the whole exchange for shop 1, takes one named array, converts it to the given
        // type and hands it to the writer. For example, "classifyData" with CommodityClassify
        // feeds the category service's dataExchange.
        JSONObject exchange = JSON.parseObject(HttpRequestUtils.doGet(App.RURL.SHOP_DATA_EXCHANGE, Utils.getMap("shopId", 1L)));
        write.accept(exchange.getJSONArray(section).toJavaList(type));
    }

    // ---------------------------------------------------------------- goods

    static JSONObject cloudGoods(String barCode) {
        // Gives the first cloud goods row with that barcode, or null when there is none.
        return CloudServer.store().table("commodities").stream().filter(c -> barCode.equals(c.getString("barCode"))).findFirst().orElse(null);
    }

    static Commodity localGoods(String barCode) {
        Commodity c = new Commodity();
        c.setBarCode(barCode);
        // Queries by example with only the barcode set, and gives null when no local goods has it.
        return GetSqlite.getInstance().getCommodityService().select(c).stream().findFirst().orElse(null);
    }

    /** The goods sync: what changed in the cloud since the newest local goods. */
    static void goodsSync() {
        // Call it before checking a cloud-side change locally; the edit test sees the new price
        // locally only after this call.
        GetSqlite.getInstance().getCommodityService().updateNewCommodity();
    }

    /** Types the goods in, leaving the focus on the price as typing the name and price does. */
    static void fillGoods(Window dialog, String barCode, String name, String price) throws Exception {
        // Picks the second entry of the first category list, so the goods has a category when
        // saved.
        edt(() -> {
            ((JTextField) field(dialog, "txtRetailPrice")).requestFocusInWindow();
            ((JTextField) field(dialog, "txtBarCode")).setText(barCode);
            ((JTextField) field(dialog, "txtName")).setText(name);
            ((JTextField) field(dialog, "txtRetailPrice")).setText(price);
            ((com.hd.supermarket.swing.JComboBox<?>) field(dialog, "cbxCommodityClassifyId1")).setSelectedIndex(1);
        });
    }

    @Test
    void goodsAddedAndEditedInTheCommodityFileReachTheCloudAndComeBackInTheGoodsSync() throws Exception {
        MerchantCommodityPanel panel = openFromSettings("MerchantCommodityPanel", MerchantCommodityPanel::getInstance);
        // Waiting for a known row shows the table has loaded before add is pressed.
        assertTrue(selectRow(panel, (Commodity g) -> "可乐 330ml".equals(g.getName())));

        press(named(panel, "add"));
        Window add = dialog(AddCommodityDialog.class);
        fillGoods(add, "6900000000991", "牛奶 250ml", "3.50");
        click(field(add, "btnSaveAndExit"));
        assertTrue(waitFor(() -> !add.isShowing()));

        // Both the cloud and the local store have the new goods as soon as the dialog closes.
        assertEquals("牛奶 250ml", cloudGoods("6900000000991").getString("name"));
        assertEquals("牛奶 250ml", localGoods("6900000000991").getName());
        assertTrue(selectRow(panel, (Commodity g) -> "牛奶 250ml".equals(g.getName())));

        press(named(panel, "edit"));
        Window edit = dialog(AddCommodityDialog.class);
        edt(() -> ((JTextField) field(edit, "txtRetailPrice")).setText("4.20"));
        click(field(edit, "btnSaveAndExit"));
        assertTrue(waitFor(() -> !edit.isShowing()));
        // compareTo ignores scale, so 4.2 and 4.20 both pass.
        assertEquals(0, new BigDecimal("4.20").compareTo(cloudGoods("6900000000991").getBigDecimal("retailPrice")));

        goodsSync();
        // Polls, because the sync's effect on the local row is checked only as it appears.
        assertTrue(waitFor(() -> new BigDecimal("4.20").compareTo(localGoods("6900000000991").getRetailPrice()) == 0));
    }

    @Test
    void goodsDeletedGoToTheRecycleBinAndAreRestoredFromIt() throws Exception {
        MerchantCommodityPanel panel = openFromSettings("MerchantCommodityPanel", MerchantCommodityPanel::getInstance);
        assertTrue(selectRow(panel, (Commodity g) -> "方便面".equals(g.getName())));
        press(named(panel, "delete"));
        confirm();
        // Deleting moves the goods to the bin, marked 2 both locally and in the cloud; restoring
        // sets 0 in both.
        assertTrue(waitFor(() -> Utils.TWO.equals(localGoods("6900000000052").getIsDelete())));
        assertEquals(2, cloudGoods("6900000000052").getIntValue("isDelete"));

        MerchantCommodityRecyclePanel recycle = openFromSettings("MerchantCommodityRecyclePanel", MerchantCommodityRecyclePanel::getInstance);
        assertTrue(selectRow(recycle, (Commodity g) -> "方便面".equals(g.getName())));
        press(named(recycle, "reduction"));
        confirm();
        assertTrue(waitFor(() -> Utils.ZERO.equals(localGoods("6900000000052").getIsDelete())));
        assertEquals(0, cloudGoods("6900000000052").getIntValue("isDelete"));
    }

    @Test
    void theCommodityFileRefusesChangesOfflineAndAnEmptyExport() throws Exception {
        MerchantCommodityPanel panel = openFromSettings("MerchantCommodityPanel", MerchantCommodityPanel::getInstance);
        // 导航栏“断网”，之后再点一次联网
        AbstractButton connect = (AbstractButton) named(onEdt(NavigationPanel::getInstance), "connectClose");
        // The navigation button toggles the connection, so the second click in finally brings the
        // till back online.
        edt(() -> connect.doClick());
        try {
            // Waits so the offline message is not dropped for following an earlier one too
            // quickly.
            nextMessage();
            press(named(panel, "add"));
            assertTrue(waitForText("断网模式：商品资料只读"));
        } finally {
            edt(() -> connect.doClick());
        }

        edt(() -> {
            JTextField search = field(panel, "searchTxt");
            search.setText("没有这个商品");
            ((AbstractButton) field(panel, "btnSearch")).doClick();
        });
        JDataTable<Commodity> table = table(panel);
        // Requires the table to be both empty and loaded; a non-null result list tells "no rows
        // found" from "not loaded yet".
        assertTrue(waitFor(() -> table.getRowCount() == 0 && table.getResults() != null));
        nextMessage();
        press(named(panel, "export"));
        assertTrue(waitForText("暂无数据导出!"));
        // Clears the search so later tests see the full list.
        edt(() -> ((JTextField) field(panel, "searchTxt")).setText(""));
    }

    @Test
    void quickAddWhileSellingOffersTheGoodsOfAKnownBarcodeAndAddsNewOnesUnlessSwitchedOff() throws Exception {
        // The callback runs on the event thread and leaves the goods it receives in this array.
        Commodity[] handed = new Commodity[1];
        // 收银页“添加商品”
        SwingUtilities.invokeLater(() -> AddCommodityDialog.loadDialog(null, value -> handed[0] = value));
        Window known = dialog(AddCommodityDialog.class);
        JTextField barCode = field(known, "txtBarCode");
        // Losing focus on the barcode field starts the lookup; a known barcode opens
        // SearchCommodityDialog, whose confirm hands that goods back and closes the add dialog.
        SwingUtilities.invokeLater(() -> {
            barCode.setText("6900000000014");
            for (FocusListener l : barCode.getFocusListeners()) {
                l.focusLost(new FocusEvent(barCode, FocusEvent.FOCUS_LOST));
            }
        });
        click(field(dialog(SearchCommodityDialog.class), "btnConfirm"));
        assertTrue(waitFor(() -> handed[0] != null && !known.isShowing()));
        assertEquals("可乐 330ml", handed[0].getName());

        handed[0] = null;
        // An unknown barcode is created as new goods: confirm hands it to the callback and saves
        // it in the cloud.
        SwingUtilities.invokeLater(() -> AddCommodityDialog.loadDialog(null, value -> handed[0] = value));
        Window add = dialog(AddCommodityDialog.class);
        fillGoods(add, "6900000000992", "面包", "6.00");
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> handed[0] != null));
        assertEquals("面包", handed[0].getName());
        assertNotNull(cloudGoods("6900000000992"));

        // With quick add switched off, the sales page's add button only shows a message; finally
        // switches it back on.
        ConfigProperties.setString(ConfigProperties.KEY_QUICK_ADD_COMMODITY, "false");
        try {
            nextMessage();
            click(named(onEdt(SalesPanel::getInstance), "addCommodity"));
            assertTrue(waitForText("未启用快速建档"));
        } finally {
            ConfigProperties.setString(ConfigProperties.KEY_QUICK_ADD_COMMODITY, "true");
        }
    }

    @Test
    void theDefaultOrderPutsTheChosenGoodsOnTop() throws Exception {
        // Goods 101, 102 and 103 are marked preset with ZERO; finally unmarks them with ONE and
        // deletes the saved rank for ZERO.
        List<Commodity> preset = GetSqlite.getInstance().getCommodityService().selectByExample(null).stream()
                .filter(c -> Arrays.asList(101L, 102L, 103L).contains(c.getId())).collect(Collectors.toList());
        // 收银页“添加预设”
        GetSqlite.getInstance().getCommodityService().batchUpdatePreinstall(Utils.ZERO, preset);
        try {
            CommodityDefaultRankPanel panel = openFromSettings("CommodityDefaultRankPanel", CommodityDefaultRankPanel::getInstance);
            // Each goods cell on the panel is named by its id.
            AbstractButton goods = (AbstractButton) named(panel, "103");
            AbstractButton top = (AbstractButton) named(panel, "top");
            edt(() -> {
                goods.doClick();
                top.doClick();
            });
            List<Long> order = GetSqlite.getInstance().getCommodityService().search(Utils.getMap("preinstall", Utils.ZERO))
                    .stream().map(Commodity::getId).collect(Collectors.toList());
            // The chosen goods moves to the front and the others keep their order: 101, 102, 103
            // becomes 103, 101, 102.
            assertEquals(Arrays.asList(103L, 101L, 102L), order);
        } finally {
            GetSqlite.getInstance().getCommodityService().batchUpdatePreinstall(Utils.ONE, preset);
            GetSqlite.getInstance().getTypeRankService().delRank(Utils.ZERO);
        }
    }

    @Test
    void aGoodsDraggedOntoTheNextCellTakesItsPlaceInTheDefaultOrder() throws Exception {
        List<Commodity> preset = GetSqlite.getInstance().getCommodityService().selectByExample(null).stream()
                .filter(c -> Arrays.asList(101L, 102L, 103L).contains(c.getId())).collect(Collectors.toList());
        GetSqlite.getInstance().getCommodityService().batchUpdatePreinstall(Utils.ZERO, preset);
        try {
            // the cells are dropped on by their place on the screen: the main window is shown
            salesPage();
            CommodityDefaultRankPanel panel = openFromSettings("CommodityDefaultRankPanel", CommodityDefaultRankPanel::getInstance);
            // The named component sits inside its cell, so its parent is the cell that is dragged
            // and dropped on.
            Component from = named(panel, "101").getParent();
            Component onto = named(panel, "102").getParent();
            assertTrue(waitFor(onto::isShowing));
            // 101 pressed, dragged onto the middle of 102's cell and let go there
            edt(() -> {
                Point at = onto.getLocationOnScreen();
                // Press, drag and release all go to the dragged cell. Their screen coordinates
                // give the centre of the target cell, which decides where the goods lands.
                for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
                    from.dispatchEvent(new MouseEvent(from, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 1, 1,
                            at.x + onto.getWidth() / 2, at.y + onto.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
                }
            });
            List<Long> order = GetSqlite.getInstance().getCommodityService().search(Utils.getMap("preinstall", Utils.ZERO))
                    .stream().map(Commodity::getId).collect(Collectors.toList());
            // 101 takes 102's place, so 101, 102, 103 becomes 102, 101, 103.
            assertEquals(Arrays.asList(102L, 101L, 103L), order);
        } finally {
            GetSqlite.getInstance().getCommodityService().batchUpdatePreinstall(Utils.ONE, preset);
            GetSqlite.getInstance().getTypeRankService().delRank(Utils.ZERO);
        }
    }

    // ---------------------------------------------------------------- categories, currencies

    static CommodityClassify localClassify(String name) {
        CommodityClassify c = new CommodityClassify();
        c.setName(name);
        // Queries by name only, giving null once no local category has that name.
        return GetSqlite.getInstance().getCommodityClassifyService().select(c).stream().findFirst().orElse(null);
    }

    static JLabel classifyButton(Container panel, String tip) throws Exception {
        // The category action buttons are labels told apart by their tooltips.
        return find(panel, JLabel.class, l -> tip.equals(l.getToolTipText()));
    }

    @Test
    void aStoreCategoryAddedComesBackInTheDataExchangeAndIsDeleted() throws Exception {
        ShopCategoryPanel panel = openFromSettings("ShopCategoryPanel", ShopCategoryPanel::getInstance);
        press(classifyButton(panel, "新增分类"));
        Window add = dialog(AddCommodityClassifyDialog.class);
        JTextField name = field(add, "textField");
        // 确定 saves once the name field has the focus
        assertTrue(waitFor(() -> {
            name.requestFocusInWindow();
            return name.isFocusOwner();
        }));
        nextMessage();
        click(field(add, "btnConfirm"));
        // Confirming with an empty name shows a prompt and saves nothing.
        assertTrue(waitForText("请输入分类名字"));

        edt(() -> {
            name.setText("日用品");
            ((AbstractButton) field(add, "btnConfirm")).doClick();
        });
        assertTrue(waitFor(() -> !add.isShowing()));
        // The new category is in the cloud at once; locally it appears only after the exchange
        // below.
        assertTrue(CloudServer.store().table("classify").stream().anyMatch(c -> "日用品".equals(c.getString("name"))));
        exchange("classifyData", CommodityClassify.class, GetSqlite.getInstance().getCommodityClassifyService()::dataExchange);
        assertNotNull(localClassify("日用品"));

        // The panel is reloaded so the exchanged category has a label to press.
        edt(() -> panel.load());
        press(find(panel, JLabel.class, l -> "日用品".equals(l.getText())));
        press(classifyButton(panel, "删除"));
        confirm();
        assertTrue(waitFor(() -> localClassify("日用品") == null));
        // Deleting removes the category both locally and from the cloud.
        assertFalse(CloudServer.store().table("classify").stream().anyMatch(c -> "日用品".equals(c.getString("name"))));
    }

    static JSONObject cloudClassify(String name) {
        return CloudServer.store().table("classify").stream().filter(c -> name.equals(c.getString("name"))).findFirst().orElse(null);
    }

    /** Types the name into the category dialog and saves it with 确定, once the name field has the focus. */
    static void saveClassify(Window dialog, String name) throws Exception {
        // Requests focus again on each poll until the field owns it, then sets the name and
        // confirms on the event thread. It returns only once the dialog has closed.
        JTextField text = field(dialog, "textField");
        assertTrue(waitFor(() -> {
            text.requestFocusInWindow();
            return text.isFocusOwner();
        }));
        edt(() -> {
            text.setText(name);
            ((AbstractButton) field(dialog, "btnConfirm")).doClick();
        });
        assertTrue(waitFor(() -> !dialog.isShowing()));
    }

    /** Brings the saved categories back to the till and selects the row of that name. */
    static void selectClassify(ShopCategoryPanel panel, String name) throws Exception {
        // The exchange runs before the reload, so a category just saved in the cloud has a local
        // row and a label.
        exchange("classifyData", CommodityClassify.class, GetSqlite.getInstance().getCommodityClassifyService()::dataExchange);
        edt(() -> panel.load());
        press(find(panel, JLabel.class, l -> name.equals(l.getText())));
    }

    @Test
    void editingAStoreCategoryKeepsItsLevelAndParent() throws Exception {
        ShopCategoryPanel panel = openFromSettings("ShopCategoryPanel", ShopCategoryPanel::getInstance);
        press(classifyButton(panel, "新增分类"));
        saveClassify(dialog(AddCommodityClassifyDialog.class), "清洁用品");
        selectClassify(panel, "清洁用品");
        press(classifyButton(panel, "新增下级"));
        saveClassify(dialog(AddCommodityClassifyDialog.class), "洗衣液");
        // The parent's id is read from the cloud, to check the child's parent after the edit.
        long big = cloudClassify("清洁用品").getLongValue("id");

        selectClassify(panel, "清洁用品");
        press(classifyButton(panel, "编辑"));
        saveClassify(dialog(AddCommodityClassifyDialog.class), "清洁日用");
        // An edited top-level category stays at level 1 with parent -1.
        assertEquals(1, cloudClassify("清洁日用").getIntValue("level"));
        assertEquals(-1L, cloudClassify("清洁日用").getLongValue("parentLevel"));

        selectClassify(panel, "洗衣液");
        press(classifyButton(panel, "编辑"));
        saveClassify(dialog(AddCommodityClassifyDialog.class), "洗衣粉");
        assertEquals(2, cloudClassify("洗衣粉").getIntValue("level"));
        // An edited subcategory keeps level 2 and its parent's id.
        assertEquals(big, cloudClassify("洗衣粉").getLongValue("parentLevel"));

        // The subcategory is deleted before its parent.
        for (String name : new String[]{"洗衣粉", "清洁日用"}) {
            selectClassify(panel, name);
            press(classifyButton(panel, "删除"));
            confirm();
            assertTrue(waitFor(() -> localClassify(name) == null));
        }
    }

    @Test
    void aSmallClassConfirmedWithNoBigClassSaysSoAndSavesNothing() throws Exception {
        // a shop with no big class here yet
        GetSqlite.getInstance().getCommodityClassifyService().search(-1L)
                .forEach(c -> GetSqlite.getInstance().getCommodityClassifyService().deleteByPrimaryKey(c.getId()));
        try {
            ShopCategoryPanel panel = openFromSettings("ShopCategoryPanel", ShopCategoryPanel::getInstance);
            press(classifyButton(panel, "新增分类"));
            Window add = dialog(AddCommodityClassifyDialog.class);
            // This button switches the dialog to adding a subcategory, which needs a top-level
            // category to be chosen.
            click(find(add, AbstractButton.class, b -> "F1:添加小类".equals(b.getText())));
            JTextField name = field(add, "textField");
            assertTrue(waitFor(() -> {
                name.requestFocusInWindow();
                return name.isFocusOwner();
            }));
            nextMessage();
            edt(() -> {
                name.setText("洗护用品");
                ((AbstractButton) field(add, "btnConfirm")).doClick();
            });
            assertTrue(waitForText("未选择大分类"));
            // The refused save leaves nothing in the cloud.
            assertNull(cloudClassify("洗护用品"));
        } finally {
            exchange("classifyData", CommodityClassify.class, GetSqlite.getInstance().getCommodityClassifyService()::dataExchange);
        }
    }

    static JSONObject cloudCurrency(String name) {
        return CloudServer.store().table("moneyCategories").stream().filter(c -> name.equals(c.getString("name"))).findFirst().orElse(null);
    }

    @Test
    void aCurrencyIsAddedAndDeletedButTheDefaultOneStays() throws Exception {
        // The exchange first makes the local currencies match the cloud before the panel shows
        // them.
        exchange("moneyCategoryData", MoneyCategoryEntity.class, GetSqlite.getInstance().getMoneyCategoryService()::dataExchange);
        MoneyCategoryPanel panel = openFromSettings("MoneyCategoryPanel", MoneyCategoryPanel::getInstance);
        click(find(panel, AbstractButton.class, b -> "新增".equals(b.getText())));
        Window add = dialog(MoneyCategoryInsertDialog.class);
        edt(() -> {
            // The dialog's text fields are taken in component order: the first gets the name and
            // the second the rate.
            List<JTextField> fields = components(add).stream().filter(c -> c instanceof JTextField).map(c -> (JTextField) c).collect(Collectors.toList());
            fields.get(0).setText("港币");
            fields.get(1).setText("0.92");
        });
        nextMessage();
        click(field(add, "btnConfirm"));
        assertTrue(waitForText("新增成功"));
        assertEquals(0, new BigDecimal("0.92").compareTo(cloudCurrency("港币").getBigDecimal("exchange")));

        Component delete = find(panel, AbstractButton.class, b -> "删除".equals(b.getText()));
        // 人民币 is the default currency, so deleting it is refused with a message.
        assertTrue(selectRow(panel, (MoneyCategoryEntity m) -> "人民币".equals(m.getName())));
        nextMessage();
        click(delete);
        assertTrue(waitForText("默认币种不能删除"));

        assertTrue(selectRow(panel, (MoneyCategoryEntity m) -> "港币".equals(m.getName())));
        nextMessage();
        click(delete);
        // Deleting 港币 asks first; once confirmed, it is gone from both the cloud and the local
        // store.
        confirm();
        assertTrue(waitForText("删除成功"));
        assertNull(cloudCurrency("港币"));
        assertTrue(GetSqlite.getInstance().getMoneyCategoryService().selectAll().stream().noneMatch(m -> "港币".equals(m.getName())));
    }

    @Test
    void aCurrencyExchangeThatFailsPartwayKeepsTheCurrenciesAlreadyHere() throws Exception {
        exchange("moneyCategoryData", MoneyCategoryEntity.class, GetSqlite.getInstance().getMoneyCategoryService()::dataExchange);
        try {
            // the same currency twice: the second row breaks the table's key once the first is written
            MoneyCategoryEntity hkd = new MoneyCategoryEntity();
            hkd.setId(90001);
            hkd.setMerchantId(1);
            hkd.setName("港币");
            hkd.setExchange(new BigDecimal("0.92"));
            // dataExchange returns -1 when it fails.
            assertEquals(-1, GetSqlite.getInstance().getMoneyCategoryService().dataExchange(Arrays.asList(hkd, hkd)));
            List<MoneyCategoryEntity> local = GetSqlite.getInstance().getMoneyCategoryService().selectAll();
            assertTrue(local.stream().anyMatch(m -> "人民币".equals(m.getName())));
            // The local table keeps the currencies it had, and none of the rows from the failed
            // exchange.
            assertTrue(local.stream().noneMatch(m -> "港币".equals(m.getName())));
        } finally {
            // A fresh exchange restores the local currencies for later tests.
            exchange("moneyCategoryData", MoneyCategoryEntity.class, GetSqlite.getInstance().getMoneyCategoryService()::dataExchange);
        }
    }
}
