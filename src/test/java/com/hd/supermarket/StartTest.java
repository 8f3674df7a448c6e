/*
 * Runs Application.showStartFrame on the Swing thread for two session users and checks which
 * window it opens. Session user 1 gets the MainFrame singleton showing the user's name. User 99
 * gets the LoginFrame singleton, where a wrong password must bring up a MessageDialog with the
 * error text and leave MainFrame.loginSuccess false. Both tests hide or dispose what they open,
 * and the second puts session user 1 back, since the whole JVM shares one till.
 */
package com.hd.supermarket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.frame.LoginFrame;
import com.hd.supermarket.swing.MessageDialog;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * 启动：launcher 给的用户在本机时打开主窗体，显示该用户的姓名；本机没有该用户（新收银机）时打开登录窗体，
 * 密码错误时给出程序自己的提示。测试从门店到期、站点数等校验之后开始（TillTest）。
 */
class StartTest extends TillTest {

    @Test
    void aUserOfThisTillGetsTheMainWindowWithTheirName() throws Exception {
        // User 1 is among the users TillTest loaded from the data exchange, so the start finds
        // them on this till.
        Session.currentSession().setUser(1L);

        SwingUtilities.invokeAndWait(Application::showStartFrame);

        SwingUtilities.invokeAndWait(() -> {
            MainFrame frame = MainFrame.getInstance();
            assertTrue(frame.isShowing());
            // Matched by containment in any showing label or button text; the collected texts are
            // the failure message.
            assertTrue(texts(frame).stream().anyMatch(t -> t.contains("张老板")), texts(frame).toString());
            frame.setVisible(false);
        });
    }

    @Test
    void aTillWithoutTheUserGetsTheLoginWindowThatRefusesAWrongPassword() throws Exception {
        // Reset first: the flag is static and salesPage() sets it true, so a stale value would
        // fail the check below.
        MainFrame.loginSuccess = false;
        Session.currentSession().setUser(99L);
        try {
            SwingUtilities.invokeAndWait(Application::showStartFrame);
            LoginFrame login = LoginFrame.getInstance();
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(login.isShowing());
                assertFalse(MainFrame.loginSuccess);
                // Every password field gets the wrong password and every editable text field gets
                // the user code 1001.
                for (Component c : components(login)) {
                    if (c instanceof JPasswordField) {
                        ((JPasswordField) c).setText("654321");
                    } else if (c instanceof JTextField && ((JTextField) c).isEditable()) {
                        ((JTextField) c).setText("1001");
                    }
                }
                components(login).stream().filter(c -> c instanceof AbstractButton && "登录".equals(((AbstractButton) c).getText()))
                        .forEach(c -> ((AbstractButton) c).doClick());
            });

            List<String> shown = new ArrayList<>();
            // Polls every 50 ms up to 300 times, about 15 seconds, and stops once the error text
            // has been collected.
            for (int i = 0; i < 300 && !shown.contains("用户名或密码错误"); i++) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : login.getOwnedWindows()) {
                        components(w).stream().filter(c -> w instanceof MessageDialog && c instanceof JLabel)
                                .forEach(c -> shown.add(((JLabel) c).getText()));
                    }
                });
            }
            assertTrue(shown.contains("用户名或密码错误"), shown.toString());
            assertFalse(MainFrame.loginSuccess);
        } finally {
            // Session.setUser 对没有的用户弹出的“没有加载到用户!”
            SwingUtilities.invokeAndWait(() -> {
                // Closes only dialogs holding a JOptionPane, which is how that message box is
                // recognised.
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && components(w).stream().anyMatch(c -> c instanceof JOptionPane)) {
                        w.dispose();
                    }
                }
                LoginFrame.getInstance().dispose();
            });
            Session.currentSession().setUser(1L);
        }
    }
}
