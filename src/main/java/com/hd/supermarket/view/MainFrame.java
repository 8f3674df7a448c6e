/*
 * Builds the one undecorated, screen-sized main window and installs keyboard handling that applies
 * to the whole application. getInstance creates the frame on first call, then starts the 60-second
 * user-check timer and hands SFScaleServer.open and the face-pay service start to ThreadTool. The
 * frame puts the shared menu, navigation and main panels into a BorderLayout content pane, and it
 * keeps static scale factors relative to a 1024x768 layout. setVisible(true) does nothing until
 * loginSuccess is set.
 */
package com.hd.supermarket.view;

import com.hd.supermarket.aisf.SFScaleServer;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.FacePoseUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ExitDialog;
import com.hd.supermarket.view.dialog.UserErrorDialog;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.MenuPanel;
import com.hd.supermarket.view.panel.NavigationPanel;
import com.hd.supermarket.view.panel.SalesPanel;
import com.melloware.jintellitype.HotkeyListener;
import com.melloware.jintellitype.JIntellitype;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainFrame extends JFrame {

    /**
     * Current width divided by the 1024-pixel design width, recomputed by fullScreen and normal;
     * for example, a 1920-pixel-wide screen gives 1.875.
     */
    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;

    /**
     * Set only in getInstance; getCenterPoint and the hotkey listener read it, and both run before
     * construction finishes only if the frame is still null.
     */
    private static MainFrame instance;
    /**
     * Every key press records whether this frame is the active window, so a later ESC release
     * opens the exit dialog only when the press happened while the frame had focus.
     */
    private static boolean isExit = false;

    /**
     * Gate for showing the frame; it is volatile so a value written on another thread is seen by
     * the event thread.
     */
    public volatile static boolean loginSuccess = false;

    public static Point getCenterPoint(JDialog dialog) {
        return Utils.centerPoint(instance, dialog);
    }

    public static float getScaleX() {
        return scaleX;
    }

    public static float getScaleY() {
        return scaleY;
    }

    private static Logger logger = LoggerFactory.getLogger(MainFrame.class);
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel menuPanel;
    private JPanel navigationPanel;
    private JPanel mainContentPanel;

    private Timer timer;

    private MainFrame() {
        this.setTitle("云商管理系统");

        this.setUndecorated(true);

        initSize();

        this.setIconImage(App.logoUrl.MAIN_LOGO_IMAGE);
        initComponents();

        // Runs after initComponents, so it only affects components whose UI is installed after the
        // UIManager defaults are replaced.
        initGlobalFont(FontConfig.basicFont);

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                logger.info("windowClosing : " + "Main program closing");
                ExitDialog.loadDialog();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                logger.info("windowClosed : " + "Main program closed");
                ExitDialog.loadDialog();
            }
        });


        //禁止Tab键切换焦点
        final KeyboardFocusManager kb = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The current focus manager is shared, so the empty set removes forward traversal keys
        // from every window, not only this frame.
        kb.setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.emptySet());

        // ESC退出程序
        kb.addKeyEventPostProcessor(new KeyEventPostProcessor() {
            public boolean postProcessKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    isExit = getInstance().isActive();
                }
                if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_ESCAPE && e.getModifiers() == 0) {
                    // ESC opens the exit dialog only if the key press came while the frame was
                    // active and no sale is in progress (sales panel hidden or not on sale).
                    // Otherwise the flag is cleared, so the next release needs a fresh press on
                    // the frame.
                    if (isExit && (!SalesPanel.getInstance().isVisible() || !SalesPanel.getInstance().isOnSale())) {
                        // Deferred so the dialog opens after the current key event has been fully
                        // dispatched; returning false lets later post-processors still see the
                        // ESC.
                        SwingUtilities.invokeLater(() -> ExitDialog.loadDialog());
                        return false;
                    } else {
                        isExit = false;
                    }
                }
                return true;
            }
        });


        try {
            // Registers global hotkey id 19 with no modifiers, and the listener matches on that
            // same id. Any failure is printed and construction continues without the hotkey.
            JIntellitype.getInstance().registerHotKey(19, 0, 19);
            JIntellitype.getInstance().addHotKeyListener(new HotkeyListener() {
                public void onHotKey(int i) {
                    if (instance == null) {
                        return;
                    }
                    if (i == 19) {
                        // The hotkey toggles the frame: when minimized it is restored to full
                        // screen, otherwise it is minimized.
                        if (instance.getExtendedState() == JFrame.ICONIFIED) {
                            fullScreen();
                        } else {
                            instance.setExtendedState(JFrame.ICONIFIED);
                        }
                        return;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void initSize() {
        fullScreen();
    }

    /**
     * Walks every UIManager default key and replaces only the values that are FontUIResource with
     * the given font; other entries are left unchanged.
     */
    private static void initGlobalFont(Font font) {
        FontUIResource fontRes = new FontUIResource(font);
        for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                UIManager.put(key, fontRes);
            }
        }
    }

    /**
     * Sizes the frame to the screen and maximizes it, then derives the scale factors from the
     * resulting size. For example, 1366x768 gives scaleX ≈ 1.334 and scaleY = 1.0.
     */
    public void fullScreen() {
        setMinimumSize(new Dimension(1024, 768));
        setSize(Toolkit.getDefaultToolkit().getScreenSize());
        setPreferredSize(Toolkit.getDefaultToolkit().getScreenSize());
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        setLocationRelativeTo(null);
        scaleY = getSize().height / 768.0f;
        scaleX = getSize().width / 1024.0f;
    }

    /**
     * Shrinks the frame to the 1024x768 minimum and centers it, so both scale factors come out at
     * 1.0.
     */
    public void normal() {
        setMinimumSize(new Dimension(1024, 768));
        setPreferredSize(getMinimumSize());
        setSize(getMinimumSize());
        setLocationRelativeTo(null);
        scaleY = getSize().height / 768.0f;
        scaleX = getSize().width / 1024.0f;
    }

    /**
     * The menu sits on the leading edge (its visibility comes from configuration), the navigation
     * panel runs along the top, and the main panel fills the center through mainContentPanel.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        menuPanel = MenuPanel.getInstance();
        menuPanel.setVisible(ConfigProperties.getMenuPanelShow());

        mainContentPanel = new JPanel();
        navigationPanel = NavigationPanel.getInstance();
        mainPanel = MainPanel.getInstance();

        //======== contentPanel ========
        {
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(menuPanel, BorderLayout.BEFORE_LINE_BEGINS);

            {
                mainContentPanel.setLayout(new BorderLayout());
                contentPanel.add(navigationPanel, BorderLayout.BEFORE_FIRST_LINE);
                mainContentPanel.add(mainPanel, BorderLayout.CENTER);
                contentPanel.add(mainContentPanel, BorderLayout.CENTER);

            }

        }

        setContentPane(contentPanel);

    }


    /**
     * Synchronized so that concurrent first calls build only one frame. Only that first call
     * starts the timer and the background services; later calls return the existing instance.
     */
    public static synchronized MainFrame getInstance() {
        if (instance == null) {
            instance = new MainFrame();

            instance.validateUser();

            ThreadTool.execute(() -> {
                SFScaleServer.open();
                FacePoseUtils.startFacePayService();
            });
        }
        return instance;
    }

    public void doExit() {
    }

    /**
     * Stops the timer so the user-error dialog no longer fires after the frame is gone.
     */
    public void dispose() {
        super.dispose();
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Replaces any earlier timer with a new one. A Swing Timer repeats by default, so
     * UserErrorDialog.loadDialog runs every 60 seconds until the timer is stopped.
     */
    private void validateUser() {
        //验证用户合法性
        int delay = 60000;
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UserErrorDialog.loadDialog();
            }
        };

        if (timer != null) {
            timer.stop();
        }
        timer = new Timer(delay, taskPerformer);
        timer.start();

    }

    @Override
    public void setVisible(boolean b) {

        // Requests to show the frame before login are silently dropped; hiding is always allowed.
        if (b && !loginSuccess) {
            return;
        }

        super.setVisible(b);
        if (b) {
            // Each time the frame is shown, the user's permissions and the print model are
            // refreshed.
            Common.refreshUserThrones();
            Common.synPrintModel();
        }
    }

}
