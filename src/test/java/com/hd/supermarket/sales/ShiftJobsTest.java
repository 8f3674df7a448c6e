/*
 * Drives the till's shift-change and cash-drawer screens end to end, then checks the local SQLite
 * records and, after an upload, the cloud server's store. Each test acts through the UI by
 * pressing named buttons and typing into dialogs. It then reads the newest shift record or the
 * operation log through GetSqlite to see what the dialogs wrote. The helpers depend on the order
 * of the shift window's visible text fields: the first is the cash handed in and the second the
 * cash left in the box. The shift right and the money-box flag are changed only inside try blocks
 * and put back in finally, so later tests see the usual session.
 */
package com.hd.supermarket.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.view.dialog.ChangeShiftDialog;
import com.hd.supermarket.view.dialog.ChangeWithdrawalDialog;
import com.hd.supermarket.view.dialog.LogoutDialog;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * 交班与钱箱：交班记录上缴与下放并上传，备用金与中途提现改变钱箱金额，钱箱按钮在没有钱箱设备时给出提示。
 */
class ShiftJobsTest extends SalesTillTest {

    @Test
    void aShiftChangeRecordsTheCashHandedInAndIsUploaded() throws Exception {
        // A sale of three units comes first, so the box holds sales cash when the shift window
        // opens.
        checkout("6900000000014", "3");
        ChangeShiftDialog shift = openShift();
        // The box is read before any editing, because box() reads the first field and the next
        // steps overwrite it.
        BigDecimal box = box(shift);
        List<JTextField> cash = cashFields(shift);
        // Handing in nothing should leave the whole box as the cash left, which the next assertion
        // compares.
        onEdt(() -> { cash.get(0).setText("0"); return null; });
        assertEquals(0, box.compareTo(new BigDecimal(cash.get(1).getText())));
        click(shift, "确定交班");
        assertTrue(waitForText("交班成功!"));
        close(window(LogoutDialog.class));

        ShiftRecordEntity record = lastShift();
        // Type 0 is what a shift change writes; the reserve-fund test expects 1 for its record.
        assertEquals(0, record.getType());
        assertEquals(0, BigDecimal.ZERO.compareTo(record.getCommitAmount()));
        assertEquals(0, box.compareTo(record.getSurplusAmount()));
        // Runs the order upload on this thread, so the cloud table can be checked straight after.
        ApplicationContextProvider.getBean(Work.class).uploadOrderData();
        assertTrue(CloudServer.store().table("shiftRecords").stream().anyMatch(r -> record.getShiftId().equals(r.getInteger("shiftId"))));
    }

    @Test
    void aUserWithoutTheShiftRightIsRefused() throws Exception {
        // The right is restored to 1 in finally, because the session is shared with the other
        // tests.
        Session.currentSession().getUserThrones().setSetShiftOprate(0);
        try {
            press("shiftChange");
            assertTrue(waitForText("无交班权限"));
        } finally {
            Session.currentSession().getUserThrones().setSetShiftOprate(1);
        }
    }

    @Test
    void aReserveFundAddsToTheBoxAndAWithdrawalMayNotExceedIt() throws Exception {
        ChangeShiftDialog shift = openShift();
        BigDecimal before = box(shift);
        click(shift, "备用金额");
        ChangeWithdrawalDialog fund = window(ChangeWithdrawalDialog.class);
        // A zero amount is refused with a prompt, and the same dialog then takes the next entry.
        enter(fund, "0");
        assertTrue(waitForText("请确认备 用 金"));
        enter(fund, "100");
        assertTrue(waitForText("备用金下放成功"));
        assertEquals(1, lastShift().getType());

        // The window is reopened so the box is read again; it must exceed the earlier reading by
        // exactly 100.
        shift = openShift();
        assertEquals(0, before.add(new BigDecimal("100")).compareTo(box(shift)));
        click(shift, "中途提现");
        ChangeWithdrawalDialog withdraw = window(ChangeWithdrawalDialog.class);
        // One more than the box, the smallest whole amount above it, must be refused.
        enter(withdraw, box(shift).add(BigDecimal.ONE).toPlainString());
        assertTrue(waitForText("中途提现不能小于钱箱金额"));
        enter(withdraw, "30");
        assertTrue(waitForText("中途提现成功"));
        assertEquals(0, new BigDecimal("30").compareTo(lastShift().getWithdrawAmount()));
    }

    @Test
    void theCashDrawerButtonOpensTheDrawerOnlyWhereOneIsSetUp() throws Exception {
        // Counts the earlier drawer-open entries, so the final check is relative to whatever
        // earlier tests logged.
        long opened = drawerOpenings();
        press("openMoneyBox");
        // With MONEY_CHECK_BOX off, pressing the button only shows where to enable the drawer.
        assertTrue(waitForText("请到 设置 -> 收银外设 -> 钱箱中测试并启用钱箱!"));
        closeDialogsAndVoidTheCart();

        ConfigProperties.setString(ConfigProperties.MONEY_CHECK_BOX, "true");
        try {
            Thread.sleep(1600);
            press("openMoneyBox");
            assertTrue(waitForText("开启钱箱失败！检查是否连接打印机"));
        } finally {
            ConfigProperties.setString(ConfigProperties.MONEY_CHECK_BOX, "false");
        }
        // Both presses are logged as drawer openings, the refused one and the failed one, hence
        // two more.
        assertEquals(opened + 2, drawerOpenings());
        // the operation logs go up with the payments: the cloud keeps every one it accepted
        ApplicationContextProvider.getBean(Work.class).uploadOrderPaymentData();
        // Only entries flagged as uploaded (isUpload 1) are checked, and each must have a cloud
        // row with the same logId.
        assertTrue(GetSqlite.getInstance().getOperateLogService().selectAll().stream().filter(l -> Integer.valueOf(1).equals(l.getIsUpload()))
                .allMatch(l -> CloudServer.store().table("operateLogs").stream().anyMatch(c -> l.getLogId().equals(c.getInteger("logId")))));
    }

    private ChangeShiftDialog openShift() throws Exception {
        press("shiftChange");
        return window(ChangeShiftDialog.class);
    }

    /** The cash handed in and the cash left in the box, as the shift window shows them. */
    private static List<JTextField> cashFields(ChangeShiftDialog shift) throws Exception {
        // Only showing fields are kept, in component order, so hidden fields cannot shift the
        // indexes that callers use.
        return onEdt(() -> components(shift).stream().filter(c -> c instanceof JTextField && c.isShowing())
                .map(c -> (JTextField) c).collect(java.util.stream.Collectors.toList()));
    }

    /** The box amount: the cash handed in when the window opens. */
    private static BigDecimal box(ChangeShiftDialog shift) throws Exception {
        // Grouping commas are stripped before parsing, so "1,234.50" becomes 1234.50.
        return new BigDecimal(cashFields(shift).get(0).getText().replace(",", ""));
    }

    private static long drawerOpenings() {
        return GetSqlite.getInstance().getOperateLogService().selectAll().stream().filter(l -> "开钱箱".equals(l.getTypeName())).count();
    }

    private static ShiftRecordEntity lastShift() {
        // The newest record is the one with the highest shift id; an empty table fails the test
        // with AssertionError.
        return GetSqlite.getInstance().getShiftRecordService().selectAll().stream()
                .max(Comparator.comparing(ShiftRecordEntity::getShiftId)).orElseThrow(AssertionError::new);
    }
}
