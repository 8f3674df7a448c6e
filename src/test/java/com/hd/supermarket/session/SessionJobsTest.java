/*
 * Drives login, the main window and session features end to end against the local database and the
 * cloud stub. Before each test the main window is shown on the sales page with loginSuccess set.
 * After each test the session goes back to user 1, loginSuccess is set again and offline mode is
 * turned off. Tests switch users with asUser, find dialogs by title or by type, click through
 * JobTest's queued clicks, and check results through toasts, the session, stored rows or the exit
 * status ExitTrap records. Rows and cloud records a test changes are put back in finally blocks.
 */
package com.hd.supermarket.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.DataExchangeSynchronized;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ExitDialog;
import com.hd.supermarket.view.dialog.LockScreenDialog;
import com.hd.supermarket.view.dialog.LogoutDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import com.hd.supermarket.view.dialog.UserErrorDialog;
import com.hd.supermarket.view.frame.LoginFrame;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.MenuPanel;
import com.hd.supermarket.view.panel.NavigationPanel;
import com.hd.supermarket.view.panel.ReportPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Frame;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 登录与会话（jobs §1）：首次登录绑定门店、断网登录、主窗体导航与权限、网页后台、注销、退出、最小化、锁屏、
 * 强制注销、主管授权。启动与已知用户登录见 StartTest。
 */
class SessionJobsTest extends JobTest {

    @BeforeEach
    void mainWindow() throws Exception {
        // loginSuccess is set before the frame shows. Tests that go through the login window clear
        // it and then wait for it to turn true.
        MainFrame.loginSuccess = true;
        edt(() -> {
            MainFrame.getInstance().setVisible(true);
            MainPanel.getInstance().changePanel(SalesPanel.COMPONENT_NAME);
        });
    }

    @AfterEach
    void backToTheOwner() throws Exception {
        // Runs even after a failed test, so the next one starts as user 1 with the till online.
        asUser(1L);
        MainFrame.loginSuccess = true;
        ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.FALSE.toString());
    }

    /** Types into the login window and presses its 登录 button. */
    private static void login(String name, String password) throws Exception {
        LoginFrame login = LoginFrame.getInstance();
        edt(() -> login.setVisible(true));
        JPasswordField pwd = first(login, JPasswordField.class);
        edt(() -> pwd.setText(password));
        // Every editable text field that is not a password field gets the user code, so the code
        // field is found without needing a name.
        edt(() -> components(login).stream().filter(c -> c instanceof JTextField && ((JTextField) c).isEditable() && !(c instanceof JPasswordField))
                .forEach(c -> ((JTextField) c).setText(name)));
        // The click is queued, so login returns before any check has run; callers wait for a toast
        // or for loginSuccess.
        click(login, "登录");
    }

    /** LoginFrame is disposed after a login, its button left as it was then (正在验证...). */
    private static void closeLogin() throws Exception {
        LoginFrame login = LoginFrame.getInstance();
        // A button still reading 正在验证... is set back to 登录 and enabled. The next login reuses the
        // instance from getInstance, so it starts with a usable button.
        edt(() -> components(login).stream().filter(c -> c instanceof JButton && "正在验证...".equals(((JButton) c).getText())).forEach(c -> {
            ((JButton) c).setText("登录");
            c.setEnabled(true);
        }));
        edt(login::dispose);
    }

    @Test
    void theFirstLoginOnATillBindsItToTheShopChosenFromTheCloud() throws Exception {
        GetSqlite sqlite = GetSqlite.getInstance();
        // User 3 is copied, then deleted and the shop binding set to 0, so the login has to take
        // the account from the cloud and ask for a shop. The finally block restores binding 1 and
        // the saved row.
        User cashier = sqlite.getUserService().selectByPrimaryKey(3L);
        sqlite.getUserService().deleteByPrimaryKey(3L);
        sqlite.getDatebaseMapper().updateBDPropByName(DBProps.BIND_SHOP_ID.toString(), "0");
        MainFrame.loginSuccess = false;
        try {
            login("1003", "333333");
            JDialog picker = dialog("选择登录门店");
            assertNotNull(picker);
            edt(() -> {
                // The shop list is the picker's first JList; its first entry is checked against
                // the cloud stub's text and then selected.
                JList<?> shops = (JList<?>) components(picker).stream().filter(c -> c instanceof JList).findFirst().get();
                assertEquals("示例超市总店（门店编号：0001）", shops.getModel().getElementAt(0));
                shops.setSelectedIndex(0);
            });
            click(picker, "登录该门店");

            assertTrue(waitUntil(() -> MainFrame.loginSuccess));
            assertEquals(3L, Session.currentSession().getUserId());
            // After picking a shop, binding 1 must be stored and the cloud account saved locally
            // with the MD5 of the typed password and shop 1.
            assertEquals("1", sqlite.getDatebaseMapper().selectBDPropByName(DBProps.BIND_SHOP_ID.toString()));
            User saved = sqlite.getUserService().selectByPrimaryKey(3L);
            assertEquals("王收银", saved.getNickname());
            assertEquals(MD5.md5("333333"), saved.getPassword());
            assertEquals(1L, saved.getShopId());
        } finally {
            sqlite.getDatebaseMapper().updateBDPropByName(DBProps.BIND_SHOP_ID.toString(), "1");
            // The row the login wrote is deleted before the copy goes back in, so insertSelective
            // does not meet an existing key.
            sqlite.getUserService().deleteByPrimaryKey(3L);
            sqlite.getUserService().insertSelective(cashier);
            closeLogin();
        }
    }

    @Test
    void offlineOnlyAnAccountOfThisTillLogsIn() throws Exception {
        ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.TRUE.toString());
        MainFrame.loginSuccess = false;
        try {
            // Quiet first, so the toast for the unknown code 1009 is not dropped by the 1.5 s
            // rule.
            quiet();
            login("1009", "123456");
            assertTrue(waitForText("断网模式下请使用本机登录过的账号登录"));
            assertFalse(MainFrame.loginSuccess);

            // User 2 is already stored on this till, so the same offline setting lets it in.
            login("1002", "222222");
            assertTrue(waitUntil(() -> MainFrame.loginSuccess));
            assertEquals(2L, Session.currentSession().getUserId());
        } finally {
            closeLogin();
        }
    }

    @Test
    void theMenuSwitchesPagesAndHidesThoseTheUserHasNoRightTo() throws Exception {
        MenuPanel menu = MenuPanel.getInstance();
        // Menu items are clicked by their COMPONENT_NAME, and each switch is awaited through the
        // main panel's current panel name.
        click(menu, ReportPanel.COMPONENT_NAME);
        assertTrue(waitUntil(() -> ReportPanel.COMPONENT_NAME.equals(MainPanel.getInstance().getCurrentPanelName())));
        click(menu, SalesPanel.COMPONENT_NAME);
        assertTrue(waitUntil(() -> SalesPanel.COMPONENT_NAME.equals(MainPanel.getInstance().getCurrentPanelName())));

        // 收银员 1003 没有报表、单据的权限
        asUser(3L);
        // The frame is shown again after each user switch before the menu texts are read. User 3's
        // list must keep the three shared entries and lack 报表 and 单据; user 1's must have both
        // back.
        edt(() -> MainFrame.getInstance().setVisible(true));
        List<String> cashiers = onEdt(() -> texts(menu));
        assertTrue(cashiers.containsAll(List.of("收银", "会员", "设置")) && !cashiers.contains("报表") && !cashiers.contains("单据"), cashiers.toString());
        asUser(1L);
        edt(() -> MainFrame.getInstance().setVisible(true));
        assertTrue(onEdt(() -> texts(menu)).containsAll(List.of("报表", "单据")));
    }

    @Test
    void theWebBackOfficeTakesTheOwnersTokenAndRefusesStaff() throws Exception {
        // the owner's 后台 opens App.RURL.LOGIN + "/" + the session user's token in the default browser, which this
        // machine lacks
        quiet();
        click(MenuPanel.getInstance(), "后台");
        assertTrue(waitForText("系统未设置默认浏览器!"));
        // A token for the session user is sent straight to the server's loginToken endpoint, and
        // the test expects code 0 in the JSON reply.
        String token = Common.createLoginToken(Session.currentSession().getUser());
        JSONObject answer = JSON.parseObject(HttpRequestUtils.doGet(App.Server.SERVER_URL + "supermarket/client-api/loginToken/" + token));
        assertEquals(0, answer.getIntValue("code"), answer.toJSONString());

        asUser(3L);
        // Quiet again, because the previous toast came less than 1.5 s ago.
        quiet();
        click(MenuPanel.getInstance(), "后台");
        assertTrue(waitForText("员工身份不能进入后台"));
    }

    @Test
    void logoutShowsTheUserAndEndsTheProgramForTheLauncher() throws Exception {
        // loadDialog is queued rather than called directly, so a modal dialog cannot block the
        // test; the dialog is then found by its title.
        SwingUtilities.invokeLater(LogoutDialog::loadDialog);
        JDialog logout = dialog("注销用户?");
        assertTrue(texts(logout).contains("1001/张老板"), texts(logout).toString());
        // ExitTrap turns System.exit into a recorded status plus a SecurityException, so the exit
        // ends neither the JVM nor the test. The trap is closed when the try block ends.
        try (ExitTrap exit = new ExitTrap()) {
            click(logout, "确定");
            assertTrue(waitUntil(() -> exit.status != null));
            assertEquals(0, exit.status);
        } finally {
            // The dialog is disposed on the Swing thread whether or not the exit came.
            disposeOnEdt(logout);
        }
    }

    @Test
    void exitAfterTodaysSalesOffersTheShiftChangeFirst() throws Exception {
        // A payment of 10 dated now, with status 0 and marked uploaded, stands for today's sales.
        // Its id is the current time in milliseconds, and it is deleted in finally.
        PaymentRecord payment = new PaymentRecord();
        payment.setId(System.currentTimeMillis());
        payment.setShopId(1L);
        payment.setMerchantId(1L);
        payment.setPaymentAmount(BigDecimal.TEN);
        payment.setStatus(0);
        payment.setUploaded(true);
        payment.setCreateTime(new Date());
        GetSqlite.getInstance().getPaymentRecordService().insertSelective(payment);
        try (ExitTrap exit = new ExitTrap()) {
            click(NavigationPanel.getInstance(), "exit");
            JDialog exitDialog = dialog("退出系统?");
            assertTrue(exitDialog instanceof ExitDialog);
            click(exitDialog, "确定");
            assertTrue(waitForText("是否交班后退出？"));
            // Cancelling the shift prompt must still end in exit status 0.
            click(dialog("交班提示"), "取消");
            assertTrue(waitUntil(() -> exit.status != null));
            assertEquals(0, exit.status);
            disposeOnEdt(exitDialog);
        } finally {
            GetSqlite.getInstance().getPaymentRecordService().deleteByPrimaryKey(payment.getId());
            // the exit locked the checkout on the Swing thread and never came back to unlock it
            Work.initLock();
        }
    }

    @Test
    void minimiseIconifiesTheMainWindow() throws Exception {
        click(NavigationPanel.getInstance(), "windowMin");
        // ICONIFIED is tested as one bit of the extended state, since other state bits may be set
        // along with it.
        assertTrue(waitUntil(() -> (MainFrame.getInstance().getExtendedState() & Frame.ICONIFIED) != 0));
        edt(() -> MainFrame.getInstance().fullScreen());
    }

    @Test
    void theLockedScreenOpensOnlyForTheUsersPassword() throws Exception {
        // Three tries follow: an empty password, a wrong 000000, then user 1's 123456. Quiet runs
        // before the first two so each toast shows. Only the third closes the dialog.
        click(SalesPanel.getInstance(), "lockScreen");
        Window lock = waitForWindow(w -> w instanceof LockScreenDialog);
        assertNotNull(lock);
        JPasswordField password = first(lock, JPasswordField.class);
        quiet();
        click(lock, "ENTER 解锁");
        assertTrue(waitForText("密码不能为空!"));
        quiet();
        edt(() -> password.setText("000000"));
        click(lock, "ENTER 解锁");
        assertTrue(waitForText("密码错误!"));
        assertTrue(lock.isShowing());
        edt(() -> password.setText("123456"));
        click(lock, "ENTER 解锁");
        assertTrue(waitUntil(() -> !lock.isShowing()));
    }

    @Test
    void aUserDisabledInTheCloudIsSignedOut() throws Exception {
        GetSqlite sqlite = GetSqlite.getInstance();
        // The owner's record in the cloud stub is marked with status 1. The finally block sets 0
        // back in the stub and in the local row, and resets the session.
        JSONObject owner = CloudServer.store().table("users").stream().filter(u -> "1001".equals(u.getString("code"))).findFirst().get();
        owner.put("status", 1);
        Window signOut = null;
        try {
            // the data exchange's user sync reads the session's user again; the main window checks it every minute
            DataExchangeSynchronized.syncUserAndThrones();
            // waitForWindow is called again and again until a UserErrorDialog appears or 75 s
            // pass, which leaves room beyond one full minute.
            for (long end = System.currentTimeMillis() + 75_000; signOut == null && System.currentTimeMillis() < end; ) {
                signOut = waitForWindow(w -> w instanceof UserErrorDialog);
            }
            assertNotNull(signOut);
            assertEquals("员工已停用", ((JDialog) signOut).getTitle());
            assertTrue(texts(signOut).containsAll(List.of("1001/张老板", "注销", "退出")), texts(signOut).toString());
            // The sync must also have written status 1 into the local row for user 1.
            assertEquals(1, sqlite.getUserService().selectByPrimaryKey(1L).getStatus());
        } finally {
            owner.put("status", 0);
            User user = new User();
            user.setId(1L);
            user.setStatus(0);
            sqlite.getUserService().updateByPrimaryKeySelective(user);
            asUser(1L);
            if (signOut != null) {
                disposeOnEdt(signOut);
            }
        }
    }

    @Test
    void aManagerAuthorisesWhatTheCashierMayNotDo() throws Exception {
        asUser(3L);
        // loadDialog runs off the Swing thread in a CompletableFuture, so the test stays free to
        // fill the dialog while the future waits for its answer on the getIsDelOrder right.
        CompletableFuture<Boolean> allowed = CompletableFuture.supplyAsync(
                () -> PermissionCheckDialog.loadDialog(null, UserThronesEntity::getIsDelOrder));
        Window check = waitForWindow(w -> w instanceof PermissionCheckDialog);
        assertNotNull(check);
        // The code field is the first text field that is not a password field.
        JTextField code = onEdt(() -> components(check).stream().filter(c -> c instanceof JTextField && !(c instanceof JPasswordField))
                .map(c -> (JTextField) c).findFirst().get());
        JPasswordField password = first(check, JPasswordField.class);
        edt(() -> {
            code.setText("1002");
            password.setText("000000");
        });
        click(check, "确定");
        assertTrue(waitForText("用户名或密码错误"));
        // A wrong password shows a toast and leaves the future pending. User 2's right password
        // must then complete it with true within 10 s and close the dialog.
        assertFalse(allowed.isDone());
        edt(() -> password.setText("222222"));
        click(check, "确定");
        assertTrue(allowed.get(10, TimeUnit.SECONDS));
        assertFalse(check.isShowing());
        PermissionCheckDialog.clear();
    }
}
