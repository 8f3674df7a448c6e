package com.hd.supermarket.session;

import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.Session;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * 会话与设置两块测试共用的小工具：按文字或名字找按钮、按程序的方式点击、切换会话用户，以及 System.exit 拦截。
 */
public abstract class JobTest extends TillTest {

    protected interface EdtStep {
        void run() throws Exception;
    }

    /** Runs on the Swing thread and waits for it. */
    protected static void edt(EdtStep step) throws Exception {
        onEdt(() -> {
            step.run();
            return null;
        });
    }

    /** The first component under root whose text or name is key. */
    protected static <T extends Component> T find(Container root, Class<T> type, String key) throws Exception {
        return onEdt(() -> components(root).stream().filter(type::isInstance)
                .filter(c -> key.equals(c.getName()) || c instanceof AbstractButton && key.equals(((AbstractButton) c).getText()))
                .map(type::cast).findFirst().orElseThrow(() -> new AssertionError(key + " not in " + texts(root))));
    }

    /** The first component of that type under root. */
    protected static <T extends Component> T first(Container root, Class<T> type) throws Exception {
        return onEdt(() -> components(root).stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow());
    }

    /** Clicks later on the Swing thread, as a person does: a modal dialog the click opens doesn't block the test. */
    protected static void click(Container root, String key) throws Exception {
        AbstractButton button = find(root, AbstractButton.class, key);
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The showing dialog titled title. */
    protected static JDialog dialog(String title) throws Exception {
        return (JDialog) waitForWindow(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
    }

    /** The program's toast drops a message shown within 1.5 s of the last one: wait that out first. */
    protected static void quiet() throws InterruptedException {
        Thread.sleep(1600);
    }

    protected static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    protected static void asUser(long id) {
        Session.currentSession().setUser(id);
        Session.currentSession().setUserThrones(null);
    }

    /** A component the program keeps in a field of its window (it has no name or text to find it by). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static void disposeOnEdt(Window w) throws Exception {
        if (w != null) {
            edt(() -> w.dispose());
        }
    }

    /** While open, System.exit records its status and throws instead of ending the test JVM. */
    protected static final class ExitTrap extends SecurityManager implements AutoCloseable {
        public final AtomicInteger exits = new AtomicInteger();
        public volatile Integer status;

        @SuppressWarnings("removal")
        public ExitTrap() {
            System.setSecurityManager(this);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            exits.incrementAndGet();
            throw new SecurityException("System.exit(" + status + ")");
        }

        @Override
        @SuppressWarnings("removal")
        public void close() {
            System.setSecurityManager(null);
        }
    }
}
