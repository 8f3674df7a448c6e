/*
 * Drives the member page of the running till through its Swing panels and dialogs, touching each
 * widget on the event thread through onEdt, and checks results both in on-screen messages and in
 * the JSON rows that hold member data. Each test reaches the member page through page() or find(),
 * opens a dialog by pressing a button by its text or name, fills named fields, and compares the
 * message a confirm press shows. Several tests change shared state (the card-reader setting, the
 * consumption proportion, the session user, a search filter, a category) and restore it in finally
 * blocks or closing steps, so later tests find the page as before.
 */
package com.hd.supermarket.members;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberFileSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.view.dialog.MemberBatchCardDialog;
import com.hd.supermarket.view.dialog.MemberCategoryInsertDialog;
import com.hd.supermarket.view.dialog.MemberEditDialog;
import com.hd.supermarket.view.dialog.MemberRenewDialog;
import com.hd.supermarket.view.dialog.MemberSecondaryCardDialog;
import com.hd.supermarket.view.dialog.MemberWriteCardDialog;
import com.hd.supermarket.view.dialog.PasswordMemberDialog;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.MemberCategoryPanel;
import com.hd.supermarket.view.panel.MemberManagePanel;
import com.hd.supermarket.view.panel.MemberPanel;
import com.hd.supermarket.view.panel.MemberSettingPanel;
import com.hd.supermarket.view.panel.SalesMemberPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * 会员页的批量制卡、会员管理列表、会员分类、会员设置，转销售，会员密码与副卡。
 */
class MemberAdminJobsTest extends MembersTill {

    /**
     * Switches the main panel to the member page on the event thread and returns its single
     * instance; calling it while a sub-page such as the settings page is open also leaves that
     * sub-page, which the settings test relies on to save.
     */
    static MemberPanel page() throws Exception {
        return onEdt(() -> {
            MainPanel.getInstance().changePanel(MemberPanel.COMPONENT_NAME);
            return MemberPanel.getInstance();
        });
    }

    /**
     * An empty start number is refused first; then the inclusive range 990001 to 990003 must give
     * exactly three cards, each holding the starting balance of 10.
     */
    @Test
    void batchCardsMakeOneMemberPerNumber() throws Exception {
        MemberPanel panel = page();
        MemberBatchCardDialog dialog = open(() -> pressText(panel, "批量制卡"), MemberBatchCardDialog.class);
        assertEquals("起始卡号不能为空", message(() -> press(dialog, "btnConfirm")));
        type(dialog, "txtStartNo", "990001");
        type(dialog, "txtEndNo", "990003");
        type(dialog, "txtStartAmount", "10");
        assertEquals("成功制卡3张", message(() -> press(dialog, "btnConfirm")));
        for (String cardNo : new String[]{"990001", "990002", "990003"}) {
            assertEquals(0, new BigDecimal("10").compareTo(num(member(cardNo), "balanceAmount")));
        }
    }

    /** Writing IC cards stops at the card reader (a device this machine lacks): its buttons and the number check. */
    @Test
    void cardWritingIsOfferedWithTheCardReaderAndNeedsANumber() throws Exception {
        MemberPanel panel = page();
        // The reader setting only takes effect once the panel is reloaded, so load() follows it;
        // the finally block sets it back to false and reloads again so the other tests see the
        // page without the write buttons.
        ConfigProperties.setString(ConfigProperties.CARD_READER_OPEN, "true");
        try {
            onEdt(() -> {
                panel.load();
                return null;
            });
            assertTrue(onEdt(() -> ((AbstractButton) f(panel, "btnSequentialWriteCard")).isVisible()));
            MemberWriteCardDialog dialog = open(() -> pressText(panel, "顺序写卡"), MemberWriteCardDialog.class);
            assertEquals("卡号不能为空", message(() -> press(dialog, "btnConfirm")));
        } finally {
            ConfigProperties.setString(ConfigProperties.CARD_READER_OPEN, "false");
            onEdt(() -> {
                panel.load();
                return null;
            });
        }
    }

    /**
     * Each poll below waits up to 100 × 50 ms, about five seconds, because the search fills the
     * table asynchronously.
     */
    @Test
    void theMemberListShowsTheSyncedMembersAndFiltersByText() throws Exception {
        // The member file is synced first so that the list has rows to show, at least one of them.
        MemberFileSynchronized.syncMemberFile();
        MemberPanel panel = page();
        pressText(panel, "会员管理");
        MemberManagePanel list = onEdt(MemberManagePanel::getInstance);
        JTable table = f(list, "scrollTable");
        assertTrue(rows(table) >= 1);
        type(list, "txtSearch", "赵会员");
        press(list, "btnSearch");
        for (int i = 0; i < 100 && onEdt(table::getRowCount) != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals("赵会员", onEdt(() -> table.getValueAt(0, 0)));
        // With the selection cleared, 转销售 must refuse with a no-member message instead of acting
        // on a stale row.
        onEdt(() -> {
            table.clearSelection();
            return null;
        });
        assertEquals("未选择会员", message(() -> press(list, "btnSale")));
    }

    @Test
    void aMemberEditedFromTheListIsShownThereWithTheEdit() throws Exception {
        // A new member 880084 is created and synced, so the edit changes a row that no other test
        // depends on.
        newMember("880084");
        MemberFileSynchronized.syncMemberFile();
        pressText(page(), "会员管理");
        MemberManagePanel list = onEdt(MemberManagePanel::getInstance);
        JTable table = f(list, "scrollTable");
        type(list, "txtSearch", "880084");
        press(list, "btnSearch");
        // Waits until the filter leaves exactly one row and that row is the new member's default
        // name, so the selection below hits the right member.
        for (int i = 0; i < 100 && !"会员880084".equals(onEdt(() -> table.getRowCount() == 1 ? table.getValueAt(0, 0) : null)); i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        // The edit control is a label named editMember, not a button, so it is looked up by name
        // among the list's components and its mouse listeners are called directly with a single
        // click.
        JLabel edit = onEdt(() -> (JLabel) components(list).stream().filter(c -> "editMember".equals(c.getName())).findFirst().get());
        MemberEditDialog dialog = open(() -> {
            for (MouseListener l : edit.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(edit, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
        }, MemberEditDialog.class);
        type(dialog, "txtMemberName", "孙会员");
        press(dialog, "btnConfirm");
        closed(dialog);
        // The list refreshes after the dialog closes, so the first row is polled until it shows
        // the new name.
        for (int i = 0; i < 100 && !"孙会员".equals(onEdt(() -> table.getValueAt(0, 0))); i++) {
            Thread.sleep(50);
        }
        assertEquals("孙会员", onEdt(() -> table.getValueAt(0, 0)));
        // the list unfiltered again, as the next job finds it
        type(list, "txtSearch", "");
        press(list, "btnSearch");
        // Polls until the row count is no longer 1, that is, until the unfiltered list has come
        // back.
        for (int i = 0; i < 100 && onEdt(table::getRowCount) == 1; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void aCategoryAddedIsSavedWithItsDiscount() throws Exception {
        // 修改 with nothing selected must be refused before a category can be added.
        pressText(page(), "会员分类");
        MemberCategoryPanel categories = onEdt(MemberCategoryPanel::getInstance);
        assertEquals("请选择一个分类", message(() -> pressText(categories, "修改")));
        MemberCategoryInsertDialog dialog = open(() -> pressText(categories, "新增"), MemberCategoryInsertDialog.class);
        assertEquals("类别名称和起始积分不能为空", message(() -> press(dialog, "btnConfirm")));
        type(dialog, "jtfName", "银卡会员");
        type(dialog, "txtInitIntegral", "0");
        type(dialog, "jtfStartIntegral", "500");
        type(dialog, "jtfDiscount", "90");
        assertEquals("执行成功", message(() -> press(dialog, "btnConfirm")));
        JSONObject level = table("memberLevels").stream().filter(l -> "银卡会员".equals(l.getString("categoryName"))).findFirst().get();
        // The typed discount of 90 is stored as the fraction 0.90, so the comparison uses
        // compareTo to ignore scale.
        assertEquals(0, new BigDecimal("0.90").compareTo(num(level, "discount")));
        JTable table = f(categories, "scrollTable");
        // The table reloads asynchronously; three rows are expected once the new category appears.
        for (int i = 0; i < 100 && onEdt(table::getRowCount) < 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, onEdt(table::getRowCount));
    }

    @Test
    void memberSettingsAreSavedOnLeavingTheirPageAndOnlyForBossOrManager() throws Exception {
        MemberPanel panel = page();
        pressText(panel, "会员设置");
        MemberSettingPanel settings = onEdt(MemberSettingPanel::getInstance);
        try {
            // Settings are saved on leaving the page, so page() is called right after typing, and
            // the proportion is then read back as 20.
            type(settings, "txtConsumptionProportion", "20");
            page();
            assertEquals(20, proportion());
            // Turning on the second-level referrer commission is refused while the first-level one
            // is off.
            assertEquals("未开启上一级推荐人提成", message(() -> onEdt(() -> {
                ((JToggleButton) f(settings, "switchIsReferrerTwoCommission")).doClick();
                return null;
            })));
        } finally {
            // The finally block puts the proportion back to 10 the same way (type, then leave),
            // and the value is checked after it.
            pressText(panel, "会员设置");
            type(settings, "txtConsumptionProportion", "10");
            page();
        }
        assertEquals(10, proportion());

        // User 3 is expected to be neither boss nor manager, so opening the settings page must be
        // refused; the user is reset to 1 whatever happens.
        Session.currentSession().setUser(3L);
        try {
            assertEquals("只允许老板和店长设置", message(() -> pressText(panel, "会员设置")));
        } finally {
            Session.currentSession().setUser(1L);
        }
    }

    /**
     * Reads the saved consumption proportion from the member settings the data layer returns.
     */
    static int proportion() {
        return MemberSynchronized.getMemberSetting(false).getComsumptionProportion();
    }

    @Test
    void aMemberIsTakenToTheSaleFromTheMemberPageOrFoundOnTheSalesStrip() throws Exception {
        // The member 880001 is taken to the sale through 转销售 and a confirmation, and the sales
        // strip should then show 赵会员.
        MemberPanel panel = find("880001");
        SalesMemberPanel strip = onEdt(() -> SalesPanel.getCurrentInstance().getSalesMemberPanel());
        pressText(panel, "转销售");
        confirm();
        assertEquals("赵会员", stripMember(strip));

        onEdt(() -> {
            // Clearing the strip with null lets the next lookup prove that it finds the member by
            // itself.
            strip.addMemberInfo(null);
            return null;
        });
        // The head-image button opens a number pad; the member is looked up by the phone number
        // typed there.
        JButton search = strip.getButtonList().stream().filter(b -> "memberHeadImage".equals(b.getName())).findFirst().get();
        JNumberDialog pad = open(search::doClick, JNumberDialog.class);
        type(pad, "txtNumber", "13900000001");
        press(pad, "btnConfirm");
        assertEquals("赵会员", stripMember(strip));
        // The strip is cleared again so that later sales start without a member.
        onEdt(() -> {
            strip.addMemberInfo(null);
            return null;
        });
    }

    static String stripMember(SalesMemberPanel strip) throws Exception {
        // Polls up to 200 × 50 ms, about ten seconds, until the strip holds a member, then returns
        // that member's name.
        for (int i = 0; i < 200 && onEdt(strip::getMemberInfoDto) == null; i++) {
            Thread.sleep(50);
        }
        return onEdt(() -> strip.getMemberInfoDto().getMemberName());
    }

    @Test
    void aSecondaryCardIsFoundWithItsMainCardsCategory() throws Exception {
        MemberInfoEntity card = new MemberInfoEntity();
        card.setMemberName("赵副卡");
        card.setCardNo("880083");
        card.setSex(0);
        // relationIds links the secondary card to the main card 880001 by that member's id.
        card.setRelationIds(member("880001").getString("memberId"));
        assertTrue(MemberSynchronized.addMemberSecondary(card).isSuccess());
        MemberPanel panel = find("880083");
        assertEquals("赵副卡", shown(panel, "lblMemberName"));
        // The category and discount shown are those of the main card, not set on the secondary
        // card itself.
        assertEquals("金卡会员", shown(panel, "lblMemberType"));
        assertEquals("95折", shown(panel, "lblMemberDiscount"));
    }

    @Test
    void aMemberGetsAPasswordASecondaryCardAndARenewal() throws Exception {
        // m is the member's live row, so the password, validity and permanence changes below are
        // read from it after each dialog.
        JSONObject m = newMember("880081");
        MemberPanel panel = find("880081");
        PasswordMemberDialog password = open(() -> pressText(panel, "修改密码"), PasswordMemberDialog.class);
        onEdt(() -> {
            // The password switch is turned on only if it is off, so the click never turns it off.
            if (!((JToggleButton) f(password, "btnIsOpen")).isON()) {
                ((JToggleButton) f(password, "btnIsOpen")).doClick();
            }
            ((JPasswordField) f(password, "pwdNew")).setText("1234");
            ((JPasswordField) f(password, "pwdConfirm")).setText("1234");
            return null;
        });
        assertEquals("密码修改成功!", message(() -> press(password, "btnConfirm")));
        // The stored password is the MD5 signature of the text, not the text itself.
        assertEquals(MD5.sign("1234", "utf-8"), m.getString("password"));

        MemberSecondaryCardDialog card = open(() -> pressText(panel, "副卡"), MemberSecondaryCardDialog.class);
        type(card, "txtCardNum", "880082");
        assertEquals("新增副卡成功！", message(() -> press(card, "btnConfirm")));
        JSONObject secondary = member("880082");
        assertNotNull(secondary);
        // The new secondary card has card type 1 and points back to the main member through
        // relationIds.
        assertEquals(1, secondary.getIntValue("memberCardType"));
        assertEquals(m.getString("memberId"), secondary.getString("relationIds"));

        MemberRenewDialog renew = open(() -> pressText(panel, "续  费"), MemberRenewDialog.class);
        // Confirming a renewal with nothing changed is refused.
        assertEquals("无变更，无需确认修改", message(() -> press(renew, "btnConfirm")));
        LocalDate nextYear = LocalDate.now().plusYears(1);
        onEdt(() -> {
            ((JToggleButton) f(renew, "btnIsOpen")).doClick();
            ((JDatePicker) f(renew, "txtValidityTime")).setDates(Date.from(nextYear.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            return null;
        });
        assertEquals("更新记录成功", message(() -> press(renew, "btnConfirm")));
        assertEquals(nextYear.toString(), m.getString("validityTime"));
        assertEquals(1, m.getIntValue("isPermanented"));
    }

    @Test
    void aScanPaymentForARenewalTheCloudRefusesIsKeptWithTheReason() throws Exception {
        // A yearly category priced at 30 for 365 days gives the renewal a cost, which is paid by
        // scan.
        MemberLevelEntity yearly = new MemberLevelEntity();
        yearly.setCategoryName("年卡会员");
        yearly.setCardAmount(new BigDecimal("30"));
        yearly.setEffectiveDays(365);
        yearly.setDiscount(BigDecimal.ONE);
        yearly.setDiscountType(1);
        yearly.setMemberPriceLevel(1);
        assertTrue(MemberSynchronized.MemberCategoryInsert(yearly).isSuccess());
        Integer levelId = table("memberLevels").stream().filter(l -> "年卡会员".equals(l.getString("categoryName"))).findFirst().get().getInteger("levelId");
        JSONObject m = newMember("880085");
        // The member is moved into that category so that its renewal costs 30.
        m.put("levelId", levelId);
        MemberPanel panel = find("880085");
        MemberAccountJobsTest.sweepTerminal();
        try {
            MemberRenewDialog renew = open(() -> pressText(panel, "续  费"), MemberRenewDialog.class);
            onEdt(() -> {
                ((JToggleButton) f(renew, "btnIsOpen")).doClick();
                return null;
            });
            // the member is deleted at another till while the window is open
            m.put("isDeleted", 1);
            MemberAccountJobsTest.confirmPaidByScan(renew, "134567890123459001");
            // The payment is found by its renewal remark; the remark should carry the refusal
            // reason, the scan flag and the full 30.
            PaymentRecord kept = MemberAccountJobsTest.paymentRemarked("【会员续费】会员名称:会员880085");
            assertTrue(kept.getRemarks().contains("会员不存在"), kept.getRemarks());
            assertTrue(kept.getScanPay());
            assertEquals(0, new BigDecimal("30").compareTo(kept.getPaymentAmount()));
        } finally {
            // The scan-service rows and the yearly category are removed even when an assertion
            // fails.
            GetSqlite.getInstance().getSysApiSweepService().delete();
            MemberSynchronized.deleteMemberCategory(levelId);
        }
    }
}
