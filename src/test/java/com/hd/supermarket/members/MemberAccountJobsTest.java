/*
 * Drives the till's member page end to end through its Swing components. Each test finds a member
 * by card number or phone, opens a dialog by pressing its button, types into named fields and
 * presses confirm. It then checks the account object returned by member(...), the panel's labels,
 * the account records and the local payment records. Shared settings are changed inside try blocks
 * and put back in finally so that later tests start from the defaults: the offline switch, printer
 * setting, shop scan-pay configuration, session user, scan terminal and the sales strip's member.
 * Several checks poll with short sleeps because the status or result they wait for can arrive
 * after the press returns.
 */
package com.hd.supermarket.members;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.SysApiSweep;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.printing.PrintingJobsTest;
import com.hd.supermarket.service.impl.SysApiSweepService;
import com.hd.supermarket.stubs.cloud.SweepGateway;
import com.hd.supermarket.view.dialog.MemberConsumeDialog;
import com.hd.supermarket.view.dialog.MemberEditDialog;
import com.hd.supermarket.view.dialog.MemberIntegralEditDialog;
import com.hd.supermarket.view.dialog.MemberRechargeDialog;
import com.hd.supermarket.view.dialog.MemberRecordDialog;
import com.hd.supermarket.view.dialog.MemberReturnCardDialog;
import com.hd.supermarket.view.dialog.MemberShowMsgDialog;
import com.hd.supermarket.view.dialog.SaoBeiScanPayDialog;
import com.hd.supermarket.view.panel.MemberPanel;
import com.hd.supermarket.view.panel.SalesMemberPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * 会员页：查找会员，新增会员，充值、消费、积分调整改变云端账户并留下流水，账户记录，停用/启用与退卡。
 */
class MemberAccountJobsTest extends MembersTill {

    @Test
    void aMemberIsFoundByCardNumberAndShownWithTheAccount() throws Exception {
        // The balance label is compared with the account's balanceAmount at scale 2, so a stored
        // 100 must show as "100.00". setScale(2) with no rounding mode throws if the stored value
        // has more than two decimals.
        MemberPanel panel = find("880001");
        assertEquals("赵会员", shown(panel, "lblMemberName"));
        assertEquals(num(member("880001"), "balanceAmount").setScale(2).toPlainString(), shown(panel, "lblBalance"));
        assertEquals("金卡会员", shown(panel, "lblMemberType"));
    }

    @Test
    void aMemberWithoutALabelIsNotShownWithTheLabelOfTheMemberBefore() throws Exception {
        // The label is put on the new member's account before the search, so the first find shows
        // it.
        newMember("880063").put("memberLabel", "常客");
        MemberPanel panel = find("880063");
        assertEquals("常客", shown(panel, "lblMemberLabel"));
        // The same panel instance is searched again for 880001, which has no label. The label must
        // fall back to "-" rather than keep "常客" from the member shown before, so the panel has to
        // reset each field between lookups.
        find("880001");
        assertEquals("赵会员", shown(panel, "lblMemberName"));
        assertEquals("-", shown(panel, "lblMemberLabel"));
    }

    @Test
    void aSearchWithoutTextOrWithoutMatchIsRefused() throws Exception {
        // An empty search and a number with no match give two different refusals. message(...)
        // returns the text of the dialog the action raises.
        assertEquals("请输入会员信息", message(() -> find("")));
        assertEquals("未找到匹配的会员信息", message(() -> find("7777777")));
    }

    @Test
    void aMemberAddedOnThePageCanBeLookedUp() throws Exception {
        MemberPanel panel = find("880001");
        MemberEditDialog dialog = open(() -> pressText(panel, "新增会员"), MemberEditDialog.class);
        type(dialog, "txtMemberName", "钱会员");
        type(dialog, "txtPhone", "13900000077");
        type(dialog, "txtCardNum", "880077");
        assertEquals("新增会员成功！", message(() -> press(dialog, "btnConfirm")));

        // The member saved by the dialog is read back by card number. The following find uses the
        // phone number, showing that the search accepts both keys.
        JSONObject saved = member("880077");
        assertEquals("钱会员", saved.getString("memberName"));
        assertEquals("13900000077", saved.getString("memberPhone"));
        find("13900000077");
        assertEquals("钱会员", shown(panel, "lblMemberName"));
    }

    @Test
    void noMemberIsAddedOfflineOrWithoutCardNumber() throws Exception {
        MemberPanel panel = find("880001");
        // the cashier's offline switch, which the till's reconnect probe and clock tick leave in place
        ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.TRUE.toString());
        NetworkState.setManualOffline(true);
        try {
            assertEquals("网络不通，无法新增会员", message(() -> pressText(panel, "新增会员")));
        } finally {
            ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.FALSE.toString());
            NetworkState.setManualOffline(false);
        }
        // Back online, the dialog opens; confirming with a name but no card number must be
        // refused.
        MemberEditDialog dialog = open(() -> pressText(panel, "新增会员"), MemberEditDialog.class);
        type(dialog, "txtMemberName", "无卡会员");
        assertEquals("会员卡号不能为空!", message(() -> press(dialog, "btnConfirm")));
    }

    @Test
    void aCashRechargeRaisesTheBalanceAndLeavesARecordAndThePayment() throws Exception {
        MemberPanel panel = find("880001");
        BigDecimal before = num(member("880001"), "balanceAmount");
        // The record and payment counts taken before the recharge let the test read exactly the
        // new record at index records and expect exactly one more payment.
        int records = table("accountRecords").size();
        int payments = GetSqlite.getInstance().getPaymentRecordService().selectAll().size();
        String printers = ConfigProperties.getString(ConfigProperties.KEY_PRINT_SET);
        // Printer slot 0 is set to "58" and the queue file is deleted so that printed(...) sees
        // only this recharge's slip. The earlier printer setting is restored in finally, or an
        // empty string if none was set.
        PrintingJobsTest.usePrinter(0, "58");
        Files.deleteIfExists(PrintingJobsTest.QUEUE_FILE);
        try {
            MemberRechargeDialog dialog = open(() -> pressText(panel, "充 值"), MemberRechargeDialog.class);
            type(dialog, "txtRechargeAmount", "100");
            assertEquals("充值成功！", message(() -> press(dialog, "btnConfirm")));

            assertEquals(0, before.add(new BigDecimal("100")).compareTo(num(member("880001"), "balanceAmount")));
            // The new record is expected to be appended at the old size. waterCategory 1 and
            // payType 1 are the codes a cash recharge must write.
            JSONObject record = table("accountRecords").get(records);
            assertEquals(1, record.getIntValue("waterCategory"));
            assertEquals(1, record.getIntValue("payType"));
            assertEquals(payments + 1, GetSqlite.getInstance().getPaymentRecordService().selectAll().size());
            assertEquals(before.add(new BigDecimal("100")).setScale(2).toPlainString(), shown(panel, "lblBalance"));
            // the slip: the recharge and the balance after it
            PrintingJobsTest.printed("100.00", before.add(new BigDecimal("100")).setScale(2).toPlainString());
        } finally {
            ConfigProperties.addPrinterSetting(printers == null ? "" : printers);
        }
    }

    @Test
    void aRechargeByScanPayWithNoChannelCreditsNothing() throws Exception {
        MemberPanel panel = find("880001");
        BigDecimal before = num(member("880001"), "balanceAmount");
        int records = table("accountRecords").size();
        int payments = GetSqlite.getInstance().getPaymentRecordService().selectAll().size();
        // no scan channel, as a channel's set-up dialog leaves it when switched off
        ShopSynchronized.setShopPayConfig(-1);
        try {
            MemberRechargeDialog dialog = open(() -> pressText(panel, "充 值"), MemberRechargeDialog.class);
            type(dialog, "txtRechargeAmount", "12");
            pickScan(dialog);
            assertEquals("还未配置扫码支付信息", message(() -> press(dialog, "btnConfirm")));
            assertEquals(0, before.compareTo(num(member("880001"), "balanceAmount")));
            assertEquals(records, table("accountRecords").size());
            assertEquals(payments, GetSqlite.getInstance().getPaymentRecordService().selectAll().size());
        } finally {
            ShopSynchronized.setShopPayConfig(0);
        }
    }

    /** The shop's 扫呗 terminal, as the data exchange leaves it, on 扫呗's stand-in. */
    static void sweepTerminal() {
        // The sweep URL points at the local cloud port. The gateway issues the terminal with its
        // merchant number, terminal id and token, and the same values are stored through
        // dataExchange so that the till and the gateway agree. Callers remove it again with
        // getSysApiSweepService().delete().
        ConfigProperties.setString(SysApiSweepService.URL_SETTING, "http://127.0.0.1:" + CLOUD_PORT + "/sweep");
        SweepGateway.issueTerminal("852100009", "30055009", "token-30055009", "示例超市", "示例超市总店");
        SysApiSweep terminal = new SysApiSweep();
        terminal.setMerchantId(1);
        terminal.setShopId(1);
        terminal.setMerchantNo("852100009");
        terminal.setTerminalId("30055009");
        terminal.setAccessToken("token-30055009");
        GetSqlite.getInstance().getSysApiSweepService().dataExchange(terminal);
    }

    /** Picks 扫码支付 in the dialog's payment panel. */
    static void pickScan(Container dialog) throws Exception {
        // The scan option is a JLabel named "scan", not a button. It is found by name among the
        // dialog's components and selected by sending MOUSE_PRESSED to each of its mouse listeners
        // on the event thread. get() throws if no such label exists.
        JLabel scan = onEdt(() -> (JLabel) components(dialog).stream().filter(c -> "scan".equals(c.getName())).findFirst().get());
        onEdt(() -> {
            for (MouseListener l : scan.getMouseListeners()) {
                l.mousePressed(new MouseEvent(scan, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            }
            return null;
        });
    }

    /** Confirms the dialog paid by 扫码支付 with a code its customer has paid. */
    static void confirmPaidByScan(Container dialog, String code) throws Exception {
        // Order matters here. The code is marked paid at the gateway before the pay dialog opens;
        // clicking confirm on the recharge dialog opens the scan-pay dialog, and the code is typed
        // and paid there.
        pickScan(dialog);
        SweepGateway.markPaid(code);
        AbstractButton confirm = f(dialog, "btnConfirm");
        SaoBeiScanPayDialog pay = open(confirm::doClick, SaoBeiScanPayDialog.class);
        type(pay, "txtPayCode", code);
        press(pay, "btnPayment");
    }

    /** The local payment record whose remark starts so, waiting for it. */
    static PaymentRecord paymentRemarked(String start) throws Exception {
        // Polls up to 200 times with 50 ms pauses, about 10 seconds, for the first record whose
        // remark starts with the prefix, skipping records with no remark. On timeout the error
        // lists the texts currently shown, so the dialog that blocked the flow can be seen.
        for (int i = 0; i < 200; i++) {
            PaymentRecord kept = GetSqlite.getInstance().getPaymentRecordService().selectAll().stream()
                    .filter(p -> p.getRemarks() != null && p.getRemarks().startsWith(start)).findFirst().orElse(null);
            if (kept != null) {
                return kept;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no payment record remarked " + start + ": " + shownTexts());
    }

    @Test
    void aScanPaymentForARechargeTheCloudRefusesIsKeptWithTheReason() throws Exception {
        JSONObject m = newMember("880068");
        MemberPanel panel = find("880068");
        sweepTerminal();
        try {
            MemberRechargeDialog dialog = open(() -> pressText(panel, "充 值"), MemberRechargeDialog.class);
            type(dialog, "txtRechargeAmount", "25");
            // the member is deleted at another till while the window is open
            m.put("isDeleted", 1);
            confirmPaidByScan(dialog, "134567890123459002");
            PaymentRecord kept = paymentRemarked("【会员充值】会员名称:会员880068");
            assertTrue(kept.getRemarks().contains("会员不存在"), kept.getRemarks());
            assertTrue(kept.getScanPay());
            assertEquals(0, new BigDecimal("25").compareTo(kept.getPaymentAmount()));
        } finally {
            // Removing the terminal in finally keeps later tests from paying through it.
            GetSqlite.getInstance().getSysApiSweepService().delete();
        }
    }

    @Test
    void theGiftAmountStaysLockedWhenNegativeRechargeIsSwitchedOnAndOffWithoutTheGiftPermission() throws Exception {
        // user 1003 may recharge but not give an amount
        Session.currentSession().setUser(3L);
        try {
            MemberRechargeDialog dialog = open(() -> MemberRechargeDialog.loadDialog(member("880001").getInteger("memberId")), MemberRechargeDialog.class);
            JTextField give = f(dialog, "txtRechargeGive");
            assertFalse(onEdt(give::isEnabled));
            // Pressing the negative box twice turns it on and back off. The give field must still
            // be disabled afterwards, so toggling must not re-enable it for a user without that
            // permission.
            press(dialog, "chkNegative");
            press(dialog, "chkNegative");
            assertFalse(onEdt(give::isEnabled));
        } finally {
            // Dialogs are closed first, then user 1 is restored and the user thrones are cleared,
            // so the permissions of user 3 do not leak into later tests.
            closeDialogs();
            Session.currentSession().setUser(1L);
            Session.currentSession().setUserThrones(null);
        }
    }

    @Test
    void aRechargeOutOfRangeIsRefused() throws Exception {
        MemberRechargeDialog dialog = open(() -> MemberRechargeDialog.loadDialog(1), MemberRechargeDialog.class);
        // 100000000 lies outside the accepted recharge range, and the refusal comes on confirm.
        type(dialog, "txtRechargeAmount", "100000000");
        assertEquals("充值金额过大或过小", message(() -> press(dialog, "btnConfirm")));
    }

    @Test
    void aConsumptionFromTheBalanceLowersItAndEarnsPoints() throws Exception {
        MemberPanel panel = find("880001");
        // m is read before the consumption and asserted after it. The test therefore expects
        // member(...) to return the live account object that the page's action changes.
        JSONObject m = member("880001");
        BigDecimal balance = num(m, "balanceAmount");
        int points = m.getIntValue("surplusIntegral");
        MemberConsumeDialog dialog = open(() -> pressText(panel, "会员消费"), MemberConsumeDialog.class);
        type(dialog, "txtRechargeAmount", "20");
        assertEquals("消费成功！", message(() -> press(dialog, "btnConfirm")));

        assertEquals(0, balance.subtract(new BigDecimal("20")).compareTo(num(m, "balanceAmount")));
        // 消费积分：金额 ÷ 会员设置的消费比例 10
        assertEquals(points + 2, m.getIntValue("surplusIntegral"));
        // The last account record is taken as this consumption, with amount 20 and payType 13.
        JSONObject record = table("accountRecords").get(table("accountRecords").size() - 1);
        assertEquals(0, new BigDecimal("20").compareTo(num(record, "amount")));
        assertEquals(13, record.getIntValue("payType"));
    }

    @Test
    void aConsumptionOnTheSalesStripAfterOneOnTheMemberPagePrintsTheBalanceTheCloudHolds() throws Exception {
        JSONObject m = newMember("880065");
        // Both balances start at 100. Consuming 20 on the page leaves 80, and then 10 on the strip
        // must leave 70. The strip has to use the balance the cloud holds after the page's
        // consumption, not the 100 it held when the member was added to it.
        m.put("balanceAmount", new BigDecimal("100"));
        m.put("rechargeBalanceAmount", new BigDecimal("100"));
        MemberPanel panel = find("880065");
        SalesMemberPanel strip = onEdt(() -> SalesPanel.getCurrentInstance().getSalesMemberPanel());
        assertTrue(onEdt(() -> strip.addMemberInfo(MemberSynchronized.findMemberById(m.getInteger("memberId")))));
        MemberConsumeDialog onPage = open(() -> pressText(panel, "会员消费"), MemberConsumeDialog.class);
        type(onPage, "txtRechargeAmount", "20");
        assertEquals("消费成功！", message(() -> press(onPage, "btnConfirm")));

        String printers = ConfigProperties.getString(ConfigProperties.KEY_PRINT_SET);
        PrintingJobsTest.usePrinter(0, "58");
        Files.deleteIfExists(PrintingJobsTest.QUEUE_FILE);
        try {
            // The strip's consume button is picked from its button list by the name "consume";
            // get() throws if it is absent.
            JButton consume = strip.getButtonList().stream().filter(b -> "consume".equals(b.getName())).findFirst().get();
            MemberConsumeDialog onStrip = open(consume::doClick, MemberConsumeDialog.class);
            type(onStrip, "txtRechargeAmount", "10");
            assertEquals("消费成功！", message(() -> press(onStrip, "btnConfirm")));
            assertEquals(0, new BigDecimal("70").compareTo(num(m, "balanceAmount")));
            // the slip: the consumption and the balance after it
            PrintingJobsTest.printed("10.00", "70.00");
        } finally {
            ConfigProperties.addPrinterSetting(printers == null ? "" : printers);
            // The member is taken off the strip on the event thread so that later tests start with
            // no sale member.
            onEdt(() -> {
                strip.deleteMemberInfo();
                return null;
            });
        }
    }

    @Test
    void aBalancePaymentConfirmedOnceIsNotReportedAgainWhenTheNextAskIsClosed() throws Exception {
        MemberInfoDto m = MemberSynchronized.findMemberById(member("880001").getInteger("memberId"));
        // loadDialog returns only when the dialog closes, so its result is passed out through an
        // AtomicReference. It is polled for up to about 10 seconds.
        AtomicReference<Boolean> paid = new AtomicReference<>();
        MemberShowMsgDialog first = open(() -> paid.set(MemberShowMsgDialog.loadDialog(true, m, BigDecimal.ONE)), MemberShowMsgDialog.class);
        press(first, "btnConfirm");
        for (int i = 0; i < 200 && paid.get() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Boolean.TRUE, paid.get());

        // The reference is reset to null so that the second dialog's result is told apart from the
        // first. Closing this ask must yield FALSE, not the TRUE left by the earlier confirmation.
        paid.set(null);
        MemberShowMsgDialog second = open(() -> paid.set(MemberShowMsgDialog.loadDialog(true, m, BigDecimal.ONE)), MemberShowMsgDialog.class);
        press(second, "btnClose");
        for (int i = 0; i < 200 && paid.get() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Boolean.FALSE, paid.get());
    }

    @Test
    void aConsumptionWithoutAmountIsRefused() throws Exception {
        // The dialog is opened directly for member id 1 with no amount typed, so confirm must
        // refuse.
        MemberConsumeDialog dialog = open(() -> MemberConsumeDialog.loadDialog(1), MemberConsumeDialog.class);
        assertEquals("请填写正确的消费金额！", message(() -> press(dialog, "btnConfirm")));
    }

    @Test
    void pointsGivenOrDeductedAdjustTheMember() throws Exception {
        MemberPanel panel = find("880001");
        JSONObject m = member("880001");
        int points = m.getIntValue("surplusIntegral");
        MemberIntegralEditDialog give = open(() -> pressText(panel, "积 分"), MemberIntegralEditDialog.class);
        type(give, "txtIntegralValue", "30");
        // Giving 30 raises the points and the panel label at once. The deduction below then takes
        // 10, leaving points + 20.
        assertEquals("积分赠送成功", message(() -> press(give, "btnConfirm")));
        assertEquals(points + 30, m.getIntValue("surplusIntegral"));
        assertEquals(String.valueOf(points + 30), shown(panel, "lblIntegral"));

        MemberIntegralEditDialog deduct = open(() -> pressText(panel, "积 分"), MemberIntegralEditDialog.class);
        // rdioReduce switches the dialog from giving to deducting. Only the resulting points are
        // checked, not the message text.
        press(deduct, "rdioReduce");
        type(deduct, "txtIntegralValue", "10");
        message(() -> press(deduct, "btnConfirm"));
        assertEquals(points + 20, m.getIntValue("surplusIntegral"));
    }

    @Test
    void pointsGivenToAnotherMemberLeaveTheSalesStripsMember() throws Exception {
        JSONObject onSale = newMember("880066");
        newMember("880067");
        SalesMemberPanel strip = onEdt(() -> SalesPanel.getCurrentInstance().getSalesMemberPanel());
        // 880066 is put on the sales strip while points go to 880067 on the page. The strip must
        // still hold 880066 afterwards, so the page's adjustment must not replace the strip's
        // member. The fresh member's total of 5 shows it started at zero.
        assertTrue(onEdt(() -> strip.addMemberInfo(MemberSynchronized.findMemberById(onSale.getInteger("memberId")))));
        try {
            MemberPanel panel = find("880067");
            MemberIntegralEditDialog give = open(() -> pressText(panel, "积 分"), MemberIntegralEditDialog.class);
            type(give, "txtIntegralValue", "5");
            assertEquals("积分赠送成功", message(() -> press(give, "btnConfirm")));
            assertEquals(5, member("880067").getIntValue("surplusIntegral"));
            assertEquals("880066", onEdt(() -> strip.getMemberInfoDto().getCardNo()));
        } finally {
            onEdt(() -> {
                strip.deleteMemberInfo();
                return null;
            });
        }
    }

    @Test
    void pointsWithoutValueOrBeyondTheMembersAreRefused() throws Exception {
        MemberIntegralEditDialog dialog = open(() -> MemberIntegralEditDialog.loadDialog(1, 100), MemberIntegralEditDialog.class);
        // An empty value is refused first. In reduce mode, 100000 is refused as more than the
        // member's remaining points.
        assertEquals("请填写积分数值！", message(() -> press(dialog, "btnConfirm")));
        press(dialog, "rdioReduce");
        type(dialog, "txtIntegralValue", "100000");
        assertEquals("扣除积分不能大于当前剩余积分！", message(() -> press(dialog, "btnConfirm")));
    }

    @Test
    void theAccountRecordsShowEachChangeWithTheBalanceAfterIt() throws Exception {
        JSONObject m = newMember("880061");
        MemberAccountRecordEntity record = new MemberAccountRecordEntity();
        record.setMemberId(m.getInteger("memberId"));
        record.setAmount(new BigDecimal("50"));
        record.setPayAmount(new BigDecimal("50"));
        record.setPayType(1);
        // The 50 recharge is made directly through MemberSynchronized rather than the dialog, so
        // the new member has exactly one record. The table shows it as "充值" in column 1 and "50"
        // in column 6.
        assertTrue(MemberSynchronized.memberRecharge(record, BigDecimal.ZERO, 0, BigDecimal.ZERO, null).isSuccess());
        MemberPanel panel = find("880061");
        MemberRecordDialog dialog = open(() -> pressText(panel, "账户记录"), MemberRecordDialog.class);

        JTable table = f(dialog, "accountRecordTable");
        assertEquals(1, rows(table));
        assertEquals("充值", onEdt(() -> table.getValueAt(0, 1)));
        assertEquals("50", onEdt(() -> table.getValueAt(0, 6)));
    }

    @Test
    void aDisabledCardIsNotTakenToSalesAndAReturnedCardGivesBackTheBalanceAndCanBeDeleted() throws Exception {
        JSONObject m = newMember("880062");
        MemberPanel panel = find("880062");
        // Stopping asks for confirmation and then sets status 1, which is polled for up to 100 ×
        // 50 ms, about 5 seconds. A stopped card is refused when moved to sales.
        pressText(panel, "停 用");
        confirm();
        for (int i = 0; i < 100 && m.getIntValue("status") != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, m.getIntValue("status"));
        assertEquals("会员已停用", message(() -> pressText(panel, "转销售")));

        // Re-enabling sets status back to 0, waited for the same way.
        pressText(panel, "重新启用");
        confirm();
        for (int i = 0; i < 100 && m.getIntValue("status") != 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, m.getIntValue("status"));

        // The balance is set to 30 and the member is searched again, so the return dialog sees 30.
        m.put("balanceAmount", new BigDecimal("30"));
        find("880062");
        MemberReturnCardDialog dialog = open(() -> pressText(panel, "退 卡"), MemberReturnCardDialog.class);
        // 40 exceeds the balance of 30 and is refused. 30 is accepted after a confirmation, after
        // which the status becomes 2, the balance becomes zero and the button reads "重新发卡".
        type(dialog, "txtReturnAmount", "40");
        assertEquals("退卡金额不能大于会员卡余额！", message(() -> press(dialog, "btnConfirm")));
        type(dialog, "txtReturnAmount", "30");
        press(dialog, "btnConfirm");
        confirm();
        closed(dialog);
        assertEquals(2, m.getIntValue("status"));
        assertEquals(0, num(m, "balanceAmount").signum());
        assertEquals("重新发卡", onEdt(() -> ((AbstractButton) f(panel, "btnReturnCard")).getText()));

        // Deleting asks for confirmation as well. Success marks the account with isDeleted 1
        // rather than removing it.
        assertEquals("删除会员成功！", message(() -> {
            pressText(panel, "删 除");
            confirm();
        }));
        assertEquals(1, m.getIntValue("isDeleted"));
    }
}
