/*
 * Exercises the jobs on the settings page through the Swing UI. Each test presses a named button,
 * fills in the dialog that opens, and checks the result in ConfigProperties, the local SQLite
 * services or the cloud server's store. Before each test the main frame is shown with the settings
 * panel active. After each one the session goes back to user 1, since several tests switch to user
 * 2. Tests that change stored settings or rows keep the earlier values and write them back in
 * finally, where they also dispose their dialogs, so a failed assertion does not carry state into
 * later tests. Before an action that should show a message, tests call quiet() and then wait for
 * that text.
 */
package com.hd.supermarket.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.OperateLogEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.service.impl.SuixingPayServiceImpl;
import com.hd.supermarket.session.JobTest;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.stubs.cloud.SuixingGateway;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ClearDataDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.EmployeeEditDialog;
import com.hd.supermarket.view.dialog.LockScreenDialog;
import com.hd.supermarket.view.dialog.OrderUploadDialog;
import com.hd.supermarket.view.dialog.PhoneCheckDialog;
import com.hd.supermarket.view.dialog.SMSRechargeDialog;
import com.hd.supermarket.view.dialog.ShowQRCodeDialog;
import com.hd.supermarket.view.panel.CheckoutSettingPanel;
import com.hd.supermarket.view.panel.EmployeePanel;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.NavigationPanel;
import com.hd.supermarket.view.panel.SettingPanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 设置与系统（jobs §12），从 设置 页的按钮进入：收银设置、员工档案、重置密码、单据列排序、清除数据、数据上传、
 * 主动升级、短信充值、远程协助。
 */
class SettingsJobsTest extends JobTest {

    @BeforeEach
    void settingsPage() throws Exception {
        // Login is marked as done before the frame is made visible and switched to the settings
        // panel.
        MainFrame.loginSuccess = true;
        edt(() -> {
            MainFrame.getInstance().setVisible(true);
            MainPanel.getInstance().changePanel(SettingPanel.COMPONENT_NAME);
        });
    }

    @AfterEach
    void owner() {
        // Puts the session back to user 1 after tests that switched to a manager.
        asUser(1L);
    }

    private static void set(JTextField field, String text) throws Exception {
        edt(() -> field.setText(text));
    }

    /** Presses 确定 in the showing ConfirmDialog that says text. */
    private static void confirm(String text) throws Exception {
        // The failure message lists the texts on screen, so the report shows which prompt appeared
        // instead.
        assertTrue(waitForText(text), shownTexts().toString());
        // Only a ConfirmDialog whose texts contain the prompt is pressed, not just any confirm
        // dialog that happens to be showing.
        click(waitForWindow(w -> w instanceof ConfirmDialog && texts(w).stream().anyMatch(t -> t.contains(text))), "确定");
    }

    /** Presses the 设置 page's button of that name and waits for the page it opens. */
    private static void open(String page) throws Exception {
        click(SettingPanel.getInstance(), page);
        // Waits until the main panel reports the page's name as its current panel.
        assertTrue(waitUntil(() -> page.equals(MainPanel.getInstance().getCurrentPanelName())));
        // Two empty runs on the event thread drain the events already queued and those that the
        // first batch queues in turn, so the page is built before its fields are read.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static Window window(Class<? extends Window> type) throws Exception {
        Window w = waitForWindow(type::isInstance);
        // On failure, the type's simple name says which window never appeared.
        assertNotNull(w, type.getSimpleName());
        return w;
    }

    @Test
    void checkoutSettingsStoreTheMaximumChangeAndRefuseWhatIsNoAmount() throws Exception {
        open("CheckoutSettingPanel");
        JTextField maxChange = field(CheckoutSettingPanel.getInstance(), "txtMaxSmallChage");
        String before = maxChange.getText();
        // The stored value (with 100.00 as the default) is kept so that finally can write it back,
        // because typing into the field saves the setting.
        String stored = ConfigProperties.getString(ConfigProperties.KEY_MAX_SMALL_CHANGE, "100.00");
        try {
            set(maxChange, "3.456");
            // 3.456 is stored rounded to two places, as 3.46.
            assertEquals(new BigDecimal("3.46"), ConfigProperties.getMaxSmallChange());
            quiet();
            // typing a letter after it
            edt(() -> maxChange.getDocument().insertString(maxChange.getText().length(), "a", null));
            assertTrue(waitForText("输入有误"));
            assertEquals(new BigDecimal("3.46"), ConfigProperties.getMaxSmallChange());
        } finally {
            set(maxChange, before);
            ConfigProperties.setString(ConfigProperties.KEY_MAX_SMALL_CHANGE, stored);
        }
    }

    @Test
    void switchingTheOnlineOrderPrintLeavesLabelPrintingAsItWas() throws Exception {
        open("CheckoutSettingPanel");
        CheckoutSettingPanel panel = CheckoutSettingPanel.getInstance();
        JToggleButton labelPrint = field(panel, "toggleBtnLabelPrint");
        JToggleButton onlineOrder = field(panel, "toggleBtnOnlineOrder");
        // Both stored flags and both switch states are kept, so finally can restore the settings
        // and the visible switch.
        String label = ConfigProperties.getString(ConfigProperties.LABEL_PRINT_FLAG, "false");
        String online = ConfigProperties.getString(ConfigProperties.ONLINE_ORDER_FLAG, "false");
        boolean labelOn = onEdt(labelPrint::isON);
        boolean onlineOn = onEdt(onlineOrder::isON);
        try {
            edt(onlineOrder::doClick);
            // Toggling online orders must leave the stored label-print flag untouched.
            assertEquals(label, ConfigProperties.getString(ConfigProperties.LABEL_PRINT_FLAG, "false"));
            // the page reads the stored settings only when it is built, as after a restart
            CheckoutSettingPanel reloaded = onEdt(CheckoutSettingPanel::new);
            // A page built fresh shows label printing as before and online orders flipped.
            assertEquals(labelOn, onEdt(((JToggleButton) field(reloaded, "toggleBtnLabelPrint"))::isON));
            assertEquals(!onlineOn, onEdt(((JToggleButton) field(reloaded, "toggleBtnOnlineOrder"))::isON));
        } finally {
            ConfigProperties.setString(ConfigProperties.LABEL_PRINT_FLAG, label);
            ConfigProperties.setString(ConfigProperties.ONLINE_ORDER_FLAG, online);
            edt(() -> onlineOrder.setStatus(onlineOn));
        }
    }

    @Test
    void aNewEmployeeIsAddedInTheCloudAndOnTheTill() throws Exception {
        open("EmployeePanel");
        // other pages the main panel holds (goods, promotions, stock) have an "add" control too
        Component add = find(EmployeePanel.getInstance(), Component.class, "add");
        // The add control receives a raw mouse-pressed event. invokeLater keeps the test thread
        // free while the dialog that the event opens is shown.
        SwingUtilities.invokeLater(() -> add.dispatchEvent(new MouseEvent(add, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
        Window dialog = window(EmployeeEditDialog.class);
        try {
            set(field(dialog, "txtUserCode"), "");
            quiet();
            click(dialog, "确定");
            assertTrue(waitForText("编号不能为空"));

            set(field(dialog, "txtUserCode"), "1009");
            set(field(dialog, "textNickname"), "赵员工");
            set(field(dialog, "jpfPassword"), "999999");
            quiet();
            click(dialog, "确定");
            assertTrue(waitForText("添加成功"));
            // The new employee must exist in the cloud with code 1009 and, locally, log in with
            // the new password and carry the nickname entered.
            assertTrue(CloudServer.store().table("users").stream().anyMatch(u -> "1009".equals(u.getString("code"))));
            User local = GetSqlite.getInstance().getUserService().login("1009", "999999").getResult();
            assertEquals("赵员工", local.getNickname());
        } finally {
            // Cleanup removes the employee from both sides. The local row is found by logging in,
            // since its id is not known in advance.
            CloudServer.store().table("users").removeIf(u -> "1009".equals(u.getString("code")));
            User added = GetSqlite.getInstance().getUserService().login("1009", "999999").getResult();
            if (added != null) {
                GetSqlite.getInstance().getUserService().deleteByPrimaryKey(added.getId());
            }
            disposeOnEdt(dialog);
        }
    }

    @Test
    void aManagerWithoutTheDeleteOrderRightCannotGiveItToANewEmployee() throws Exception {
        open("EmployeePanel");
        // Manager 2 loses the delete-order right, so the editor may neither enable nor tick it for
        // a new employee.
        asUser(2L);
        Session.currentSession().getUserThrones().setIsDelOrder(0);
        Component add = find(EmployeePanel.getInstance(), Component.class, "add");
        SwingUtilities.invokeLater(() -> add.dispatchEvent(new MouseEvent(add, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
        Window dialog = window(EmployeeEditDialog.class);
        try {
            JCheckBox delOrder = field(dialog, "checkIsDelOrder");
            // An empty event-thread run lets the dialog finish setting up its checkboxes before
            // they are read.
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(delOrder.isEnabled());
            assertFalse(delOrder.isSelected());
        } finally {
            disposeOnEdt(dialog);
        }
    }

    @Test
    void aManagerResetsTheirOwnPasswordInTheCloudAndOnTheTill() throws Exception {
        asUser(2L);
        click(SettingPanel.getInstance(), "updatePassword");
        Window first = window(JNumberDialog.class);
        quiet();
        // Confirming with no entry must be refused first.
        click(first, "确定");
        assertTrue(waitForText("新密码不能为空！"));
        set(field(first, "txtNumber"), "444444");
        click(first, "确定");
        // The confirming dialog is picked by its prompt, because the first dialog is also a
        // JNumberDialog.
        Window second = waitForWindow(w -> w instanceof JNumberDialog && texts(w).contains("请再次输入确认密码"));
        assertNotNull(second);
        set(field(second, "txtNumber"), "444444");
        quiet();
        click(second, "确定");
        try {
            assertTrue(waitForText("密码修改成功!"));
            // Both the local row and cloud user 1002 must hold the MD5 of the new password.
            assertEquals(MD5.md5("444444"), GetSqlite.getInstance().getUserService().selectByPrimaryKey(2L).getPassword());
            assertTrue(CloudServer.store().table("users").stream()
                    .anyMatch(u -> "1002".equals(u.getString("code")) && MD5.md5("444444").equals(u.getString("password"))));
            // the lock screen of this session takes the new password
            SwingUtilities.invokeLater(LockScreenDialog::loadDialog);
            Window lock = waitForWindow(w -> w instanceof LockScreenDialog);
            assertNotNull(lock);
            JPasswordField password = first(lock, JPasswordField.class);
            edt(() -> password.setText("444444"));
            click(lock, "ENTER 解锁");
            // Unlocking with the new password must close the lock screen.
            assertTrue(waitUntil(() -> !lock.isShowing()));
        } finally {
            // Writes back user 2's password, so later logins as that manager still work.
            GetSqlite.getInstance().getUserService().updateUserPassword(2L, "222222");
        }
    }

    @Test
    void movingAStockColumnDownSwapsItInTheStoredOrder() throws Exception {
        StockType type = StockType.purchase_reservation_purchase;
        // The rank is kept for both flag values and written back in finally.
        String all = ConfigProperties.getStockColumnRank(type, true);
        String shown = ConfigProperties.getStockColumnRank(type, false);
        String[] columns = all.split(",");
        try {
            open("StockColumnSelectPanel");
            // The control named "down,<first column>,0" moves the first column one place down, so
            // a stored "a,b,c" must become "b,a,c".
            click(MainPanel.getInstance(), "down," + columns[0] + ",0");
            assertTrue(waitUntil(() -> ConfigProperties.getStockColumnRank(type, true).startsWith(columns[1] + "," + columns[0] + ",")));
        } finally {
            ConfigProperties.setStockColumnRank(type, all, true);
            ConfigProperties.setStockColumnRank(type, shown, false);
        }
    }

    @Test
    void clearingDataNeedsAnObjectAndTheOwnersSmsCode() throws Exception {
        String[] sms = new String[1];
        // Catches the verification code from the cloud server's log: for a message starting with
        // 短信验证码, the text after its last space is the code.
        Handler smsReader = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getMessage().startsWith("短信验证码")) {
                    sms[0] = r.getMessage().substring(r.getMessage().lastIndexOf(' ') + 1);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attached before the dialog opens so that no message is missed, and removed in finally.
        Logger.getLogger("cloud-stand-in").addHandler(smsReader);
        click(SettingPanel.getInstance(), "clearData");
        Window dialog = window(ClearDataDialog.class);
        try {
            quiet();
            click(dialog, "确定");
            // Confirming with no object ticked must be refused.
            assertTrue(waitForText("请选择清除对象"));

            // Member consumption data over a short range in the past is chosen to be cleared.
            edt(() -> {
                ((JCheckBox) field(dialog, "ckbMemberRecord")).setSelected(true);
                ((JDatePicker) field(dialog, "txtBeginDate")).setDate(LocalDate.of(2001, 1, 1));
                ((JDatePicker) field(dialog, "txtEndDate")).setDate(LocalDate.of(2001, 1, 2));
            });
            click(dialog, "确定");
            confirm("清除会员消费数据");
            Window phone = window(PhoneCheckDialog.class);
            click(phone, "发送");
            // Waits until the handler has captured the code sent by pressing 发送.
            assertTrue(waitUntil(() -> sms[0] != null));
            set(field(phone, "txtVerification"), sms[0]);
            click(phone, "确定");
            confirm("清除会员销售数据成功");
            assertTrue(waitUntil(() -> !dialog.isShowing()));
            OperateLogEntity log = new OperateLogEntity();
            log.setTypeName("清除-会员消费数据");
            // The clearing must leave an operation log entry with type name 清除-会员消费数据.
            assertFalse(GetSqlite.getInstance().getOperateLogService().select(log).isEmpty());
        } finally {
            Logger.getLogger("cloud-stand-in").removeHandler(smsReader);
            disposeOnEdt(dialog);
        }
    }

    @Test
    void salesOfAChosenDayAreMarkedForUploadAgain() throws Exception {
        PaymentRecord payment = new PaymentRecord();
        // The current time in milliseconds serves as an id unlikely to clash with existing rows.
        payment.setId(System.currentTimeMillis());
        payment.setShopId(1L);
        payment.setPaymentAmount(BigDecimal.ONE);
        payment.setStatus(0);
        // The payment starts out uploaded, so the test can see the dialog clear the flag.
        payment.setUploaded(true);
        // the dialog's days are China's (UTC+8)
        payment.setCreateTime(Date.from(LocalDate.now().atTime(12, 0).toInstant(ZoneOffset.of("+8"))));
        GetSqlite.getInstance().getPaymentRecordService().insertSelective(payment);
        click(SettingPanel.getInstance(), "orderDateUpload");
        Window dialog = window(OrderUploadDialog.class);
        JDatePicker from = field(dialog, "txtDateTime");
        JDatePicker to = field(dialog, "txtDateTimeEnd");
        AbstractButton upload = field(dialog, "btnConfirm");
        // Checkout is locked for the whole test and unlocked in finally.
        Work.lockCheckout();
        try {
            edt(() -> {
                from.setDate(LocalDate.now());
                // An end day before the start day must be refused.
                to.setDate(LocalDate.now().minusDays(1));
            });
            quiet();
            // invokeLater keeps the test thread free while the click brings up its message.
            SwingUtilities.invokeLater(upload::doClick);
            assertTrue(waitForText("结束时间不能早于开始时间"));
            edt(() -> to.setDate(LocalDate.now()));
            SwingUtilities.invokeLater(upload::doClick);
            confirm("确定重新上传");
            // The chosen day's payment must end up marked as not uploaded.
            assertTrue(waitUntil(() -> !GetSqlite.getInstance().getPaymentRecordService().selectByPrimaryKey(payment.getId()).getUploaded()));
        } finally {
            Work.unLockCheckout();
            GetSqlite.getInstance().getPaymentRecordService().deleteByPrimaryKey(payment.getId());
            disposeOnEdt(dialog);
        }
    }

    @Test
    void aForcedUpgradeLowersTheVersionAndRestarts() throws Exception {
        String prop = DBProps.CURRENT_YPYUN_VERSION.toString();
        String version = GetSqlite.getInstance().getDatebaseMapper().selectBDPropByName(prop);
        // With the version at 250, the upgrade must lower it to 249 in both the database and the
        // config, then exit with status 0, which ExitTrap records.
        GetSqlite.getInstance().getDatebaseMapper().updateBDPropByName(prop, "250");
        try (ExitTrap exit = new ExitTrap()) {
            click(SettingPanel.getInstance(), "softwareUpdate");
            confirm("设置成功，确定马上重启软件生效");
            assertTrue(waitUntil(() -> exit.status != null));
            assertEquals(0, exit.status);
            assertEquals("249", GetSqlite.getInstance().getDatebaseMapper().selectBDPropByName(prop));
            assertEquals("249", ConfigProperties.getString(ConfigProperties.VERSION_NAME));
        } finally {
            // Puts back the version read before the test.
            GetSqlite.getInstance().getDatebaseMapper().updateBDPropByName(prop, version);
        }
    }

    @Test
    void smsQuotaIsOnlyBoughtThroughAPayment() throws Exception {
        // the QR dialog asks 随行付 for the payment's status
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        ConfigProperties.setString(SuixingPayServiceImpl.URL_SETTING, "http://127.0.0.1:" + CLOUD_PORT + "/suixing");
        ConfigProperties.setString(SuixingPayServiceImpl.ORG_ID_SETTING, "07296653");
        ConfigProperties.setString(SuixingPayServiceImpl.KEY_SETTING, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        SuixingGateway.openOrg("07296653", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        click(SettingPanel.getInstance(), "SMSRecharge");
        Window dialog = window(SMSRechargeDialog.class);
        Window qr = null;
        try {
            // the quota left and the signature, from the merchant's record in the cloud
            assertTrue(texts(dialog).contains("示例超市") && texts(dialog).stream().anyMatch(t -> t.matches("\\d+条")), texts(dialog).toString());
            JLabel balance = field(dialog, "lblBalanceTxt");
            // The balance label reads like "50条"; the suffix is stripped before parsing.
            int left = Integer.parseInt(onEdt(balance::getText).replace("条", ""));
            // The cloud total is kept to show that nothing is added while the payment is unpaid.
            int total = ShopSynchronized.findMerchantMsg().getJSONObject("data").getIntValue("smsTotal");
            quiet();
            click(dialog, "确定");
            assertTrue(waitForText("请选择充值数量"));

            // The first scheme label, named "0", is chosen by a raw mouse-released event.
            JLabel scheme = find(dialog, JLabel.class, "0");
            SwingUtilities.invokeLater(() -> scheme.dispatchEvent(new MouseEvent(scheme, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
            click(dialog, "确定");
            qr = window(ShowQRCodeDialog.class);
            JLabel tip = field(qr, "lblTip");
            // unpaid: the dialog keeps asking and nothing is added
            assertTrue(waitUntil(() -> "正在支付中...".equals(tip.getText())), tip.getText());
            assertEquals(total, ShopSynchronized.findMerchantMsg().getJSONObject("data").getIntValue("smsTotal"));
            // The order code read from the QR dialog is marked paid in the cloud, and the call
            // must report success.
            assertTrue(CloudServer.markPaid(field(qr, "orderCode")));
            assertTrue(waitForText("支付成功"), shownTexts().toString());
            // After payment the balance grows by 100, so 50条 would become 150条.
            assertTrue(waitUntil(() -> (left + 100 + "条").equals(balance.getText())), balance.getText());
        } finally {
            disposeOnEdt(qr);
            disposeOnEdt(dialog);
        }
    }

    @Test
    void remoteHelpSaysWhyTheClientCannotStart() throws Exception {
        // The message is waited for on the navigation panel's remote-assist button, where the
        // helper download fails.
        quiet();
        click(NavigationPanel.getInstance(), "remoteAssist");
        assertTrue(waitForText("RustDesk 免安装版下载失败"), shownTexts().toString());
    }
}
