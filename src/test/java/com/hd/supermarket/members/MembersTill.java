package com.hd.supermarket.members;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.MemberPanel;

import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;

/**
 * The member jobs' way of driving the till: dialogs opened as the program opens them, their fields typed into and their
 * buttons pressed, the message the program shows read back, and the cloud stand-in's member store.
 */
abstract class MembersTill extends TillTest {

    interface Step {
        void run() throws Exception;
    }

    /** A field of a window or panel (or a static one, given the class). */
    @SuppressWarnings("unchecked")
    static <T> T f(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                // the superclass's
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Opens a window as the program does (later, since dialogs are modal) and waits for it. */
    static <W extends Window> W open(Runnable opener, Class<W> type) throws Exception {
        SwingUtilities.invokeLater(opener);
        W w = type.cast(waitForWindow(type::isInstance));
        if (w == null) {
            throw new AssertionError(type.getSimpleName() + " did not open: " + shownTexts());
        }
        return w;
    }

    /** Opens a dialog with this title. */
    static Window open(Runnable opener, String title) throws Exception {
        SwingUtilities.invokeLater(opener);
        Window w = waitForWindow(x -> x instanceof JDialog && title.equals(((JDialog) x).getTitle()));
        if (w == null) {
            throw new AssertionError(title + " did not open: " + shownTexts());
        }
        return w;
    }

    static void type(Object owner, String field, String text) throws Exception {
        JTextComponent t = f(owner, field);
        onEdt(() -> {
            t.setText(text);
            return null;
        });
    }

    static void press(Object owner, String field) throws Exception {
        AbstractButton b = f(owner, field);
        SwingUtilities.invokeLater(b::doClick);
    }

    static void pressText(Container root, String text) {
        SwingUtilities.invokeLater(() -> components(root).stream()
                .filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                .map(c -> (AbstractButton) c).findFirst().orElseThrow(() -> new AssertionError(text)).doClick());
    }

    /** Presses the confirm button of the ConfirmDialog the program asks with. */
    static void confirm() throws Exception {
        waitForWindow(ConfirmDialog.class::isInstance);
        press(ConfirmDialog.class, "btnConfirm");
    }

    /** The message the step makes the program show (MessageDialog drops one that follows another within 1.5 s). */
    static String message(Step step) throws Exception {
        Field last = MessageDialog.class.getDeclaredField("beforeExecTime");
        last.setAccessible(true);
        JLabel label = f(f(MessageDialog.class, "instance"), "lblMessage");
        // on the Swing thread, after any message already queued for it
        onEdt(() -> {
            last.set(null, 0L);
            label.setText("");
            return null;
        });
        step.run();
        for (int i = 0; i < 200; i++) {
            String text = onEdt(label::getText);
            if (!text.isEmpty()) {
                return text;
            }
            Thread.sleep(50);
        }
        return "";
    }

    /** Waits for a field to be filled (by a chooser, once its modal loop has ended). */
    static void filled(Object owner, String field) throws Exception {
        JTextComponent t = f(owner, field);
        for (int i = 0; i < 200 && onEdt(t::getText).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    /** Waits for the window to close. */
    static void closed(Window w) throws Exception {
        for (int i = 0; i < 200 && onEdt(w::isShowing); i++) {
            Thread.sleep(50);
        }
    }

    /** The rows of a list, waiting for its first page (the program's lists load in the background). */
    static int rows(JTable table) throws Exception {
        for (int i = 0; i < 200 && onEdt(table::getRowCount) == 0; i++) {
            Thread.sleep(50);
        }
        return onEdt(table::getRowCount);
    }

    static List<JSONObject> table(String name) {
        return CloudServer.store().table(name);
    }

    /** The stand-in's member with this card number. */
    static JSONObject member(String cardNo) {
        return table("members").stream().filter(m -> cardNo.equals(m.getString("cardNo"))).findFirst().orElse(null);
    }

    static BigDecimal num(JSONObject o, String key) {
        return o.getBigDecimal(key) == null ? BigDecimal.ZERO : o.getBigDecimal(key);
    }

    /** The member page (menu 会员) showing the member found by the search text. */
    static MemberPanel find(String search) throws Exception {
        MemberPanel panel = onEdt(() -> {
            MainPanel.getInstance().changePanel(MemberPanel.COMPONENT_NAME);
            return MemberPanel.getInstance();
        });
        type(panel, "txtSearchMember", search);
        press(panel, "btnSearch");
        return panel;
    }

    static String shown(MemberPanel panel, String label) throws Exception {
        JLabel l = f(panel, label);
        return onEdt(l::getText);
    }

    /** A member of its own for a test, made as the program makes one. */
    static JSONObject newMember(String cardNo) {
        MemberInfoEntity m = new MemberInfoEntity();
        m.setMemberName("会员" + cardNo);
        m.setCardNo(cardNo);
        m.setLevelId(1);
        m.setSex(0);
        m.setIsPermanented(0);
        assertTrue(MemberSynchronized.memberOperate(m).isSuccess());
        return member(cardNo);
    }

    @AfterEach
    void closeWhatIsLeftOpen() throws Exception {
        closeDialogs();
    }
}
