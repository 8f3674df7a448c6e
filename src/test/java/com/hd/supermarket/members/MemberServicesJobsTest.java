/*
 * Exercises the member page's once-card, gift and deposit dialogs end to end, with the main window
 * shown for the whole class so that popups placed by its buttons can open. Each test opens nested
 * dialogs by pressing buttons, picks rows in picker tables by a selection plus a double-click or a
 * confirm press, then checks both the shown message and JSON rows in tables such as
 * onceCardProjects, accountRecords, giftExchanges and deposits. Row objects read before an action
 * are checked again afterwards, so the tests expect those same objects to be updated in place.
 */
package com.hd.supermarket.members;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberOnceCardEntity;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.GoodsSelectDialog;
import com.hd.supermarket.view.dialog.MemberDepositAddDialog;
import com.hd.supermarket.view.dialog.MemberDepositReceiveDialog;
import com.hd.supermarket.view.dialog.MemberGiftDialog;
import com.hd.supermarket.view.dialog.MemberGiftExchangeDialog;
import com.hd.supermarket.view.dialog.MemberGiftTableDialog;
import com.hd.supermarket.view.dialog.MemberOnceCardConsumeDialog;
import com.hd.supermarket.view.dialog.MemberOnceCardSelectDialog;
import com.hd.supermarket.view.dialog.MemberOnceCardSellDialog;
import com.hd.supermarket.view.dialog.MemberProjectListDialog;
import com.hd.supermarket.view.dialog.MemberdepositDialog;
import com.hd.supermarket.view.panel.MemberPanel;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 会员页的次卡销售与次卡消费、礼品（礼品目录、兑换、核销）、寄存与领取。
 */
class MemberServicesJobsTest extends MembersTill {

    /** The member page's popups are placed by its buttons on the screen, so the main window shows. */
    @BeforeAll
    void showMainWindow() throws Exception {
        // The login flag is set before the main frame is made visible.
        MainFrame.loginSuccess = true;
        onEdt(() -> {
            MainFrame.getInstance().setVisible(true);
            return null;
        });
    }

    @AfterAll
    void hideMainWindow() throws Exception {
        onEdt(() -> {
            MainFrame.getInstance().setVisible(false);
            return null;
        });
    }

    /** Double-clicks the first row, as the program's lists are chosen from. */
    static void chooseFirstRow(JTable table) throws Exception {
        // rows is read first; selecting row 0 needs at least one row in the table.
        rows(table);
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            // A two-click event at (5, 5) inside the first row acts as the double-click the lists
            // choose by.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
            return null;
        });
    }

    @Test
    void aOnceCardSoldForCashGivesTheMemberItsUsesAndAUseTakesOneOff() throws Exception {
        MemberOnceCardEntity card = new MemberOnceCardEntity();
        card.setOnceCardName("洗车卡");
        card.setOnceCardCode("XC01");
        card.setOnceCardAmount(new BigDecimal("50"));
        card.setValidTime(30);
        card.setStatus(0);
        // The card holds one project with 5 uses, which becomes the member's balance of 5 after
        // the sale.
        card.setOnceCardContent("[{\"projectName\":\"洗车\",\"projectCode\":\"101\",\"projectTimes\":\"5\"}]");
        assertEquals("ok", MemberSynchronized.insertOnceCard(card).getString("returnCode"));
        JSONObject m = newMember("880071");
        // The payment count is taken before the sale, so exactly one new payment record is
        // expected afterwards.
        int payments = GetSqlite.getInstance().getPaymentRecordService().selectAll().size();
        MemberPanel panel = find("880071");

        MemberOnceCardSelectDialog popup = open(() -> pressText(panel, "次卡操作"), MemberOnceCardSelectDialog.class);
        MemberOnceCardSellDialog sell = open(() -> pressText(popup, "次卡销售"), MemberOnceCardSellDialog.class);
        // Confirming with no card chosen is refused before the picker is used.
        assertEquals("请选择次卡", message(() -> press(sell, "btnConfirm")));
        MemberProjectListDialog list = open(() -> pressText(sell, "选择"), MemberProjectListDialog.class);
        chooseFirstRow(f(list, "memberProjectTable"));
        filled(sell, "txtOnceCardName");
        assertEquals("次卡购买成功", message(() -> press(sell, "btnConfirm")));

        JSONObject project = table("onceCardProjects").stream().filter(p -> same(p, m)).findFirst().get();
        assertEquals("洗车", project.getString("projectName"));
        assertEquals(5, project.getIntValue("balaceCount"));
        JSONObject record = table("accountRecords").get(table("accountRecords").size() - 1);
        // The latest account record should have category 15 and the card's price of 50.
        assertEquals(15, record.getIntValue("waterCategory"));
        assertEquals(0, new BigDecimal("50").compareTo(num(record, "amount")));
        assertEquals(payments + 1, GetSqlite.getInstance().getPaymentRecordService().selectAll().size());

        // The consume dialog is loaded directly for the member fetched by id, and one use takes
        // the balance from 5 to 4 in the same project row.
        MemberOnceCardConsumeDialog use = open(() -> MemberOnceCardConsumeDialog.loadDialog(
                MemberSynchronized.findMemberById(m.getInteger("memberId"))), MemberOnceCardConsumeDialog.class);
        assertEquals("消费成功，剩余4次", message(() -> press(use, "btnConfirm")));
        assertEquals(4, project.getIntValue("balaceCount"));
    }

    /**
     * Compares member ids with equals; a row without a memberId gives false, but a member without
     * one throws.
     */
    static boolean same(JSONObject row, JSONObject member) {
        return member.getInteger("memberId").equals(row.getInteger("memberId"));
    }

    @Test
    void anExpiredOnceCardIsNotOffered() throws Exception {
        JSONObject m = newMember("880072");
        // The project's expireTime is set so that it counts as expired, and opening the consume
        // dialog must then show the expired message.
        table("onceCardProjects").add(JSONObject.parseObject("{\"id\":880072,\"projectName\":\"洗车\",\"projectCode\":\"101\","
                + "\"initShopId\":1,\"totalCount\":5,\"balaceCount\":5,\"validTime\":30,\"expireTime\":1000000000000}").fluentPut("memberId", m.get("memberId")));
        assertEquals("次卡项目已经过期", message(() -> open(() -> MemberOnceCardConsumeDialog.loadDialog(
                MemberSynchronized.findMemberById(m.getInteger("memberId"))), MemberOnceCardConsumeDialog.class)));
    }

    @Test
    void aGiftAddedToTheCatalogueIsExchangedForPointsAndWrittenOff() throws Exception {
        MemberPanel panel = find("880001");
        JSONObject m = member("880001");
        // The points are read before the exchange; the gift costs 50, so 50 fewer are expected
        // after it.
        int points = m.getIntValue("surplusIntegral");
        MemberGiftDialog gifts = open(() -> pressText(panel, "会员礼品"), MemberGiftDialog.class);
        MemberGiftExchangeDialog exchange = open(() -> pressText(gifts, "礼品兑换"), MemberGiftExchangeDialog.class);
        MemberGiftTableDialog catalogue = open(() -> pressText(exchange, "获取"), MemberGiftTableDialog.class);
        // The add-gift window is found by its title, 增加礼品, and an empty name is refused first.
        Window add = open(() -> pressText(catalogue, "增加礼品"), "增加礼品");
        assertEquals("请输入礼品名称！", message(() -> press(add, "btnConfirm")));
        type(add, "txtGiftName", "保温杯");
        type(add, "txtIntegral", "50");
        assertEquals("礼品添加成功！", message(() -> press(add, "btnConfirm")));
        // The new gift is expected as the catalogue's first row, and choosing it fills the gift
        // name in the exchange dialog.
        chooseFirstRow(f(catalogue, "memberGiftTable"));
        filled(exchange, "jtfGiftName");
        assertEquals("礼品兑换成功!", message(() -> press(exchange, "btnConfirm")));

        assertEquals(points - 50, m.getIntValue("surplusIntegral"));
        JSONObject exchanged = table("giftExchanges").get(table("giftExchanges").size() - 1);
        assertEquals("保温杯", exchanged.getString("goods"));
        // The exchange code from the stored row is typed into the number pad; the write-off sets
        // that row's status to 1.
        JNumberDialog code = open(() -> pressText(gifts, "礼品核销"), JNumberDialog.class);
        type(code, "txtNumber", exchanged.getString("exchangeCode"));
        assertEquals("核销成功", message(() -> press(code, "btnConfirm")));
        assertEquals(1, exchanged.getIntValue("exchangeStatus"));
    }

    /** The member's new deposit (寄存 → 寄存), with the picker's first goods chosen through 搜索. */
    private static MemberDepositAddDialog depositWithTheFirstGoods(String cardNo) throws Exception {
        MemberPanel panel = find(cardNo);
        MemberdepositDialog deposits = open(() -> pressText(panel, "寄存"), MemberdepositDialog.class);
        MemberDepositAddDialog add = open(() -> pressText(deposits, "寄存"), MemberDepositAddDialog.class);
        GoodsSelectDialog goods = open(() -> pressText(add, "搜索"), GoodsSelectDialog.class);
        JTable list = f(goods, "contentTable");
        // rows is read before row 0 is selected; confirming the picker then fills the goods name
        // in the add dialog.
        rows(list);
        onEdt(() -> {
            list.setRowSelectionInterval(0, 0);
            return null;
        });
        press(goods, "btnConfirm");
        filled(MemberDepositAddDialog.class, "jtfGoodsName");
        return add;
    }

    @Test
    void goodsDepositedForAMemberAreCollectedUntilNoneAreLeft() throws Exception {
        MemberDepositAddDialog add = depositWithTheFirstGoods("880001");
        // A deposit of 3 leaves a balance of 3; taking 4 is refused, and taking 2 leaves 1.
        type(MemberDepositAddDialog.class, "jtfDepositNumber", "3");
        assertEquals("寄存成功", message(() -> press(add, "btnConfirm")));
        JSONObject deposit = table("deposits").get(table("deposits").size() - 1);
        assertEquals(3, deposit.getIntValue("balanceNumber"));

        // The receive dialog is loaded directly for the member with id 1.
        MemberDepositReceiveDialog receive = open(() -> MemberDepositReceiveDialog.loadDialog(
                MemberSynchronized.findMemberById(1)), MemberDepositReceiveDialog.class);
        type(receive, "txtReceiveNum", "4");
        assertEquals("领取数量不能大于剩余数量!", message(() -> press(receive, "btnConfirm")));
        type(receive, "txtReceiveNum", "2");
        assertEquals("领取成功", message(() -> press(receive, "btnConfirm")));
        assertEquals(1, deposit.getIntValue("balanceNumber"));
    }

    @Test
    void aDepositIsSavedWhenThePickerWasReopenedAndConfirmedWithNoRowChosen() throws Exception {
        JSONObject m = newMember("880073");
        MemberDepositAddDialog add = depositWithTheFirstGoods("880073");
        // The goods name picked first is kept, so the saved deposit can be compared with it.
        String name = onEdt(((JTextField) f(MemberDepositAddDialog.class, "jtfGoodsName"))::getText);
        // the picker opened again and left with no row chosen keeps the goods picked before
        GoodsSelectDialog again = open(() -> pressText(add, "搜索"), GoodsSelectDialog.class);
        rows(f(again, "contentTable"));
        // The picker is confirmed without any row selected, and closed checks that it went away.
        press(again, "btnConfirm");
        closed(again);
        type(MemberDepositAddDialog.class, "jtfDepositNumber", "3");
        assertEquals("寄存成功", message(() -> press(add, "btnConfirm")));
        JSONObject deposit = table("deposits").get(table("deposits").size() - 1);
        // The saved deposit must belong to the new member and carry the goods picked first, with a
        // balance of 3.
        assertTrue(same(deposit, m));
        assertEquals(name, deposit.getString("goods"));
        assertEquals(3, deposit.getIntValue("balanceNumber"));
    }
}
