/*
 * Base for sales-page tests that drive the till through its Swing components the way a cashier
 * would. Components are found by name or by button text, and clicks and key events are queued on
 * the Swing thread; an empty invokeAndWait then returns once the queue has got past them. Before
 * each test the sales page is fetched and the 1.5 s message gap is waited out. After each test,
 * open dialogs are closed and any cart left over is voided through the delete-order dialog. The
 * checkout helpers finish a sale either in the checkout window or with the quick cash button, then
 * return the last stored order.
 */
package com.hd.supermarket.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.view.dialog.DeleteOrderDialog;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;

/**
 * 销售页面上的测试：打开主窗体的收银页，像收银员一样扫码、点按钮、在弹窗里输入并确认。
 */
@Timeout(90)
abstract class SalesTillTest extends TillTest {

    /**
     * The page every helper searches. It is set before each test, so the helpers that use it only
     * work inside a test.
     */
    protected SalesPanel sales;

    @BeforeEach
    void onTheSalesPage() throws Exception {
        sales = salesPage();
        // MessageDialog drops a message that comes within 1.5 s of the previous one
        Thread.sleep(1600);
    }

    /** Closes what a test left open and voids its cart (删单), so the next test starts on an empty sale. */
    @AfterEach
    void closeDialogsAndVoidTheCart() throws Exception {
        // Leftover dialogs are closed before the cart is read, so the void below starts from the
        // sales page itself.
        closeDialogs();
        if (!cart().isEmpty()) {
            // The delete is pressed with the first cart line selected.
            select(0);
            press("deleteOrder");
            confirm(window(DeleteOrderDialog.class));
            // Polls up to 100 times at 50 ms, about 5 s, for the void to empty the cart; the
            // teardown does not fail if the cart stays full.
            for (int i = 0; i < 100 && !cart().isEmpty(); i++) {
                Thread.sleep(50);
            }
        }
    }

    /** Checks the cart out in the checkout window, paying the tendered amount in cash. */
    protected OrderInfo checkout(String barcode, String tendered) throws Exception {
        scan(barcode);
        // The name btnCheckout is looked up twice, first on the sales page and then inside the
        // dialog, because named searches only under the root it is given.
        press("btnCheckout");
        CheckoutDialog dialog = window(CheckoutDialog.class);
        type(dialog, tendered);
        click(dialog, "btnCheckout");
        // The dialog must close within about 5 s. Only then is the cart expected to be empty and
        // the last order read.
        waitUntilGone(dialog);
        assertTrue(cart().isEmpty());
        return lastOrder();
    }

    /** Pays the cart at once with the quick cash button. */
    protected OrderInfo payInCash(String barcode) throws Exception {
        scan(barcode);
        select(0);
        press("cash");
        // The quick cash button opens no window to wait on, so the cart itself is polled for up to
        // about 5 s before the assertion.
        for (int i = 0; i < 100 && !cart().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cart().isEmpty());
        return lastOrder();
    }

    protected OrderInfoDto order() throws Exception {
        // Read through onEdt so the value is taken on the Swing thread, in order with the clicks
        // and keys queued there.
        return onEdt(() -> sales.getOrderInfo());
    }

    protected List<OrderItemDto> cart() throws Exception {
        return onEdt(() -> sales.getOrderInfo().getOrderItems());
    }

    protected static OrderInfo lastOrder() {
        // Takes the last element of the list selectAll returns, since reduce keeps the right-hand
        // item. An empty table fails the test with an AssertionError.
        return GetSqlite.getInstance().getOrderInfoService().selectAll().stream()
                .reduce((a, b) -> b).orElseThrow(AssertionError::new);
    }

    protected static boolean cloud(String table, String orderCode) {
        // True when the cloud stub's table holds a record whose orderCode string equals orderCode;
        // a record without that key gives null and does not match.
        return CloudServer.store().table(table).stream().anyMatch(o -> orderCode.equals(o.getString("orderCode")));
    }

    /** Types a code into the search box and presses Enter, as a scanner does. */
    protected void scan(String code) throws Exception {
        // The box is fetched on the Swing thread, but the typing is queued with invokeLater. The
        // empty invokeAndWait then returns once the queue has run past it.
        JTextField box = onEdt(() -> (JTextField) named(sales, "txtCommoditySearch"));
        SwingUtilities.invokeLater(() -> {
            box.setText(code);
            for (KeyListener l : box.getKeyListeners()) {
                // Enter is handed straight to each key listener as a KEY_RELEASED event with
                // VK_ENTER and '\n', not posted to the queue, so only keyReleased handlers see it.
                l.keyReleased(new KeyEvent(box, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Clicks one of the sales page's operation buttons (named after its command). */
    protected void press(String name) throws Exception {
        click(sales, name);
    }

    protected static void click(Container root, String name) throws Exception {
        // doClick is queued rather than run inside onEdt, so a modal dialog it opens does not hold
        // the caller; the empty invokeAndWait waits until the click has been dispatched.
        AbstractButton button = onEdt(() -> (AbstractButton) named(root, name));
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    protected static Component named(Container root, String name) {
        // An exact component name wins. Only when no name matches is a button whose text contains
        // name taken, so a search for 确定 could match a button labelled 确定交班. String.valueOf turns
        // a null text into "null". If nothing matches, the error lists the texts under root.
        return components(root).stream().filter(c -> name.equals(c.getName())).findFirst()
                .orElseGet(() -> components(root).stream().filter(c -> c instanceof AbstractButton && String.valueOf(((AbstractButton) c).getText()).contains(name))
                        .findFirst().orElseThrow(() -> new AssertionError("no " + name + " in " + texts(root))));
    }

    /** Clicks the first row of a window's first table once it has loaded. */
    protected static void pickFirstRow(Window w) throws Exception {
        // Takes the window's first JTable; get() throws if there is none. Rows may arrive later,
        // so the count is polled for up to about 5 s, and a table still empty makes
        // setRowSelectionInterval throw.
        JTable table = onEdt(() -> (JTable) components(w).stream().filter(c -> c instanceof JTable).findFirst().get());
        for (int i = 0; i < 100 && onEdt(table::getRowCount) == 0; i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            // Selecting a row does not run the table's mouse handlers, so a MOUSE_PRESSED at (5,5)
            // with click count 1 is passed to each listener directly.
            MouseEvent press = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mousePressed(press);
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    protected void select(int row) throws Exception {
        onEdt(() -> {
            // Uses the page's first JTable as the cart. A row outside the table makes
            // setRowSelectionInterval throw.
            JTable table = (JTable) components(sales).stream().filter(c -> c instanceof JTable).findFirst().get();
            table.setRowSelectionInterval(row, row);
            return null;
        });
    }

    protected void clearSelection() throws Exception {
        onEdt(() -> {
            // Unlike select, this clears every JTable on the page.
            components(sales).stream().filter(c -> c instanceof JTable).forEach(c -> ((JTable) c).clearSelection());
            return null;
        });
    }

    protected static <T extends Window> T window(Class<T> type) throws Exception {
        // Fails with the type's simple name when waitForWindow gives back null.
        Window w = waitForWindow(type::isInstance);
        assertNotNull(w, type.getSimpleName() + " not shown");
        return type.cast(w);
    }

    protected static JTextField field(Container root) throws Exception {
        // Only a showing text field counts, so hidden fields are skipped; get() throws when none
        // is showing.
        return (JTextField) components(root).stream().filter(c -> c instanceof JTextField && c.isShowing()).findFirst().get();
    }

    /** Types a value into a number dialog and confirms it. */
    protected static void enter(Window dialog, String value) throws Exception {
        // The 1.3 s here plus the 0.3 s inside type add up to 1.6 s, the same wait used before
        // each test to clear the 1.5 s in which MessageDialog drops a new message. Tests call
        // enter several times on one dialog, each call answered by a message.
        Thread.sleep(1300);
        type(dialog, value);
        confirm(dialog);
    }

    /** Types into the window's input field once the window has settled. */
    protected static void type(Window dialog, String text) throws Exception {
        Thread.sleep(300);
        // The pause and the empty invokeAndWait let work the window has queued run before its
        // field is looked up.
        SwingUtilities.invokeAndWait(() -> { });
        onEdt(() -> {
            try {
                field(dialog).setText(text);
            } catch (IllegalArgumentException e) {
                // X11 only: the caret copies the selection that the checkout's own listener has just
                // moved during the insert, after the text is in
                assertEquals(text, field(dialog).getText());
            }
            return null;
        });
    }

    protected static void confirm(Window dialog) throws Exception {
        // Goes through named, so a button named 确定 or labelled with text containing 确定 is clicked.
        click(dialog, "确定");
    }

    protected static void close(Window w) throws Exception {
        // dispose is queued on the Swing thread; waitUntilGone then checks that the window has
        // stopped showing.
        SwingUtilities.invokeLater(w::dispose);
        waitUntilGone(w);
    }

    protected static void waitUntilGone(Window w) throws Exception {
        // Polls isShowing every 50 ms for at most 100 tries, about 5 s, then fails with the
        // window's class name if it is still showing.
        for (int i = 0; i < 100 && w.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(!w.isShowing(), w.getClass().getSimpleName() + " still open");
    }
}
