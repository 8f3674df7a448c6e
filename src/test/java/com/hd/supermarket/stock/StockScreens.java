package com.hd.supermarket.stock;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.CompanyFileSynchronized;
import com.hd.supermarket.dataSynchronized.GoodsStockLocalSynchronized;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.StockEditPanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * The stock screens as the till opens them: the main window on the stock editor (menu 单据), with the shop's stock
 * fetched the way the start leaves it, and the clicks a user makes.
 */
abstract class StockScreens extends TillTest {

    private String stockType;

    @BeforeAll
    void shopStock() {
        stockType = ConfigProperties.getStockType().getId().toString();
        // the start's first syncs of the shop's stock and companies
        if (GoodsStockLocalSynchronized.needFirstSync()) {
            GoodsStockLocalSynchronized.syncGoodsStock();
        }
        if (CompanyFileSynchronized.needFirstSync()) {
            CompanyFileSynchronized.syncCompanyFile();
        }
    }

    /** Closes what a test left open and puts back the editor's document type. */
    @AfterEach
    void closeWhatIsLeftOpen() throws Exception {
        closeDialogs();
        ConfigProperties.setString(ConfigProperties.KEY_STOCK_TYPE, stockType);
    }

    /** The main window on the stock editor of the given document type, with a new document. */
    static StockEditPanel openEditor(StockType type) throws Exception {
        ConfigProperties.setString(ConfigProperties.KEY_STOCK_TYPE, type.getId().toString());
        return onEdt(() -> {
            MainJProgressBarDialog.closeDialog();
            MainFrame.loginSuccess = true;
            MainFrame.getInstance().setVisible(true);
            MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
            StockEditPanel panel = StockEditPanel.getInstance();
            panel.deleteOrder();
            return panel;
        });
    }

    /** The first showing component in a window of the given type that the test accepts, waiting up to ten seconds. */
    static <T extends Component> T find(Class<? extends Window> type, Class<T> kind, Predicate<T> test) throws Exception {
        for (int i = 0; i < 200; i++) {
            T found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    for (Component c : w.isShowing() && type.isInstance(w) ? components(w) : List.<Component>of()) {
                        if (c.isShowing() && kind.isInstance(c) && test.test(kind.cast(c))) {
                            return kind.cast(c);
                        }
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing such showing in a " + type.getSimpleName() + "; showing: " + shownTexts());
    }

    static AbstractButton button(Class<? extends Window> type, Predicate<AbstractButton> test) throws Exception {
        return find(type, AbstractButton.class, test);
    }

    static AbstractButton named(String name) throws Exception {
        return button(Window.class, b -> name.equals(b.getName()));
    }

    /** Clicks later on the Swing thread, as a user would (a modal dialog it opens does not block the test). */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Clicks the button whose text contains the given text in the dialog of that type once it shows. */
    static void clickIn(Class<? extends Window> type, String text) throws Exception {
        click(button(type, b -> b.getText() != null && b.getText().replace(" ", "").contains(text)));
    }

    /** The row holding the text in a showing table of a window of the given type, waiting up to ten seconds. */
    static Object[] row(Class<? extends Window> type, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            Object[] found = findRow(type, text);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no table shows " + text);
    }

    /** The table and row holding the text now, or null. */
    static Object[] findRow(Class<? extends Window> type, String text) throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                for (Component c : w.isShowing() && type.isInstance(w) ? components(w) : List.<Component>of()) {
                    JTable t = c instanceof JTable && c.isShowing() ? (JTable) c : null;
                    for (int r = 0; t != null && r < t.getRowCount(); r++) {
                        for (int col = 0; col < t.getColumnCount(); col++) {
                            if (text.equals(String.valueOf(t.getValueAt(r, col)))) {
                                return new Object[]{t, r};
                            }
                        }
                    }
                }
            }
            return null;
        });
    }

    /** Selects the row with a click, as a user does. */
    static void clickRow(Object[] tableRow) throws Exception {
        JTable table = (JTable) tableRow[0];
        int row = (Integer) tableRow[1];
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            Rectangle cell = table.getCellRect(row, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 1, cell.y + 1, 1, false));
            return null;
        });
    }

    /** Asserts that a text containing the part shows within ten seconds. */
    static void shows(String part) throws Exception {
        if (!waitForText(part)) {
            throw new AssertionError("\"" + part + "\" not shown; showing: " + shownTexts());
        }
    }

    /** MessageDialog drops a message shown within 1.5 s of the last one: let the last one pass. */
    static void pause() throws InterruptedException {
        Thread.sleep(1600);
    }

    /** Reviews the document in the editor (审核, confirmed) and waits for 审核成功. */
    static void review() throws Exception {
        pause();
        click(named("review"));
        clickIn(ConfirmDialog.class, "确定");
        shows("审核成功");
    }

    /** The stock server's count of the goods in this shop. */
    static BigDecimal stockOf(long goodsId) {
        return CloudServer.store().table("goodsStock").stream().filter(g -> g.getLongValue("id") == goodsId)
                .findFirst().get().getBigDecimal("remainCount");
    }

    /** The newest document the stock server holds under that resource. */
    static JSONObject newest(String resource) {
        List<JSONObject> docs = CloudServer.store().table(resource);
        return docs.get(docs.size() - 1);
    }

    /** Waits up to ten seconds until the test holds. */
    static boolean waitFor(java.util.function.BooleanSupplier test) throws InterruptedException {
        for (int i = 0; i < 200 && !test.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return test.getAsBoolean();
    }
}
