package com.hd.supermarket.promotion;

import static com.hd.supermarket.goods.GoodsJobsTest.click;
import static com.hd.supermarket.goods.GoodsJobsTest.confirm;
import static com.hd.supermarket.goods.GoodsJobsTest.dialog;
import static com.hd.supermarket.goods.GoodsJobsTest.edt;
import static com.hd.supermarket.goods.GoodsJobsTest.exchange;
import static com.hd.supermarket.goods.GoodsJobsTest.field;
import static com.hd.supermarket.goods.GoodsJobsTest.find;
import static com.hd.supermarket.goods.GoodsJobsTest.named;
import static com.hd.supermarket.goods.GoodsJobsTest.nextMessage;
import static com.hd.supermarket.goods.GoodsJobsTest.openFromSettings;
import static com.hd.supermarket.goods.GoodsJobsTest.press;
import static com.hd.supermarket.goods.GoodsJobsTest.selectRow;
import static com.hd.supermarket.goods.GoodsJobsTest.table;
import static com.hd.supermarket.goods.GoodsJobsTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.model.MemberdayPromotionEntity;
import com.hd.supermarket.model.dto.CategoryPromotionDto;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.FullReductionPromotionDto;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JTimePicker;
import com.hd.supermarket.view.dialog.AddFoodPromotionDialog;
import com.hd.supermarket.view.dialog.CategoryPromotionDialog;
import com.hd.supermarket.view.dialog.FullReductionPromotionDialog;
import com.hd.supermarket.view.dialog.MemberdayPromotionDialog;
import com.hd.supermarket.view.dialog.SelectCategoryDialog;
import com.hd.supermarket.view.dialog.SelectCommodityDialog;
import com.hd.supermarket.view.dialog.SelectMemberLevelDialog;
import com.hd.supermarket.view.panel.CategoryPromotionPanel;
import com.hd.supermarket.view.panel.FoodPromotion0Panel;
import com.hd.supermarket.view.panel.FoodPromotionPanel;
import com.hd.supermarket.view.panel.FullReductionPromotionPanel;
import com.hd.supermarket.view.panel.MemberdayPromotionPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 收银设置 → 促销方案：商品促销、类别时段、会员日、满减。保存的促销经数据交换回到本机，显示在各自的页签里。
 */
class PromotionJobsTest extends TillTest {

    FoodPromotionPanel promotions;

    @BeforeEach
    void openPromotions() throws Exception {
        promotions = openFromSettings("FoodPromotionPanel", FoodPromotionPanel::getInstance);
    }

    @AfterEach
    void closeWhatIsLeftOpen() throws Exception {
        closeDialogs();
    }

    /** Shows the tab holding this panel, which loads it. */
    <T extends Component> T tab(T panel) throws Exception {
        JTabbedPane tabs = find(promotions, JTabbedPane.class, t -> true);
        edt(() -> tabs.setSelectedComponent(panel));
        return panel;
    }

    /** A month a year ahead, all day (so that no other job's sale meets it), as the dialog's pickers take it. */
    static void schedule(Window dialog) throws Exception {
        long day = 24L * 3600 * 1000;
        edt(() -> {
            ((JDatePicker) field(dialog, "dpBeginData")).setDates(new Date(System.currentTimeMillis() + 365 * day));
            ((JDatePicker) field(dialog, "dpEndData")).setDates(new Date(System.currentTimeMillis() + 395 * day));
            ((JTimePicker) field(dialog, "dpBeginTime")).setText("00:00");
            ((JTimePicker) field(dialog, "dpEndTime")).setText("23:59");
        });
    }

    /** Picks Monday (周一) in the dialog's day grid. */
    static void monday(Window dialog) throws Exception {
        press(named((Container) field(dialog, "timeValuePanel"), "1"));
    }

    /** Picks the buttons of these names in a selector dialog and closes it with 确定. */
    static void pick(Class<?> selector, String... names) throws Exception {
        Window w = dialog(selector);
        for (String name : names) {
            click(find(w, AbstractButton.class, b -> name.equals(b.getName())));
        }
        // the goods selector closes only a second after its last page load
        Thread.sleep(1100);
        click(field(w, "btnConfirm"));
        assertTrue(waitFor(() -> !w.isShowing()));
    }

    static void edit(Window dialog, String table, String value, int column) throws Exception {
        edt(() -> ((JTable) field(dialog, table)).setValueAt(value, 0, column));
    }

    static List<JSONObject> cloud(String table) {
        return CloudServer.store().table(table);
    }

    /** 删除 the promotion of the row that passes the test: it leaves the cloud and the tab. */
    static <T> void delete(Container panel, Predicate<T> row, String table, Predicate<JSONObject> saved) throws Exception {
        assertTrue(selectRow(panel, row));
        press(named(panel, "delete"));
        confirm();
        assertTrue(waitFor(() -> cloud(table).stream().noneMatch(saved)));
        JDataTable<T> rows = table(panel);
        assertTrue(waitFor(() -> rows.getResults().stream().noneMatch(row)));
    }

    @Test
    void aGoodsPromotionSavedComesBackInTheDataExchangeIsStoppedAndDeleted() throws Exception {
        FoodPromotion0Panel panel = tab(onEdt(FoodPromotion0Panel::getInstance));
        press(named(panel, "add"));
        Window add = dialog(AddFoodPromotionDialog.class);
        schedule(add);
        JCheckBox everyDay = field(add, "checkBoxAll");
        click(everyDay);
        nextMessage();
        click(field(add, "btnConfirm"));
        assertTrue(waitForText("至少选择一个促销日期!"));
        click(everyDay);

        click(field(add, "btnAdd"));
        pick(SelectCommodityDialog.class, "103");
        edit(add, "promotionTable", "7.50", 5);
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
        assertTrue(cloud("promoFood").stream().anyMatch(p -> p.getLongValue("foodId") == 103L && p.getDoubleValue("salesPrice") == 7.5));

        exchange("foodPromotionData", FoodPromotionEntity.class, GetSqlite.getInstance().getFoodPromotionService()::dataExchange);
        edt(() -> panel.load());
        assertTrue(selectRow(panel, (FoodPromotionDto p) -> p.getFoodId() == 103L));
        press(named(panel, "stop"));
        confirm();
        assertTrue(waitFor(() -> cloud("promoFood").stream().anyMatch(p -> p.getLongValue("foodId") == 103L && p.getIntValue("status") == 1)));
        delete(panel, (FoodPromotionDto p) -> p.getFoodId() == 103L && p.getStatus() == 1, "promoFood", p -> p.getLongValue("foodId") == 103L);
    }

    @Test
    void aCategoryTimeSlotPromotionNeedsACategoryComesBackInTheDataExchangeAndIsDeleted() throws Exception {
        CategoryPromotionPanel panel = tab(onEdt(CategoryPromotionPanel::getInstance));
        press(named(panel, "add"));
        Window add = dialog(CategoryPromotionDialog.class);
        schedule(add);
        monday(add);
        nextMessage();
        click(field(add, "btnConfirm"));
        assertTrue(waitForText("至少选择一个促销大类!"));

        click(field(add, "btnAdd"));
        pick(SelectCategoryDialog.class, "1");
        edit(add, "table", "90", 2);
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
        Predicate<JSONObject> saved = p -> p.getIntValue("categoryId") == 1 && p.getIntValue("basicDiscount") == 90;
        assertTrue(cloud("promoCategory").stream().anyMatch(saved));

        exchange("categoryPromotionData", CategoryPromotionEntity.class, GetSqlite.getInstance().getCategoryPromotionService()::dataExchange);
        edt(() -> panel.load());
        delete(panel, (CategoryPromotionDto p) -> "食品".equals(p.getCategoryName()), "promoCategory", saved);
    }

    @Test
    void aMemberDayPromotionNeedsALevelComesBackInTheDataExchangeAndIsDeleted() throws Exception {
        MemberdayPromotionPanel panel = tab(onEdt(MemberdayPromotionPanel::getInstance));
        press(named(panel, "add"));
        Window add = dialog(MemberdayPromotionDialog.class);
        schedule(add);
        monday(add);
        nextMessage();
        click(field(add, "btnConfirm"));
        assertTrue(waitForText("至少选择一个会员等级!"));

        click(field(add, "btnAdd"));
        pick(SelectMemberLevelDialog.class, "2");
        edit(add, "table", "95", 3);
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
        Predicate<JSONObject> saved = p -> p.getIntValue("levelId") == 2 && p.getIntValue("discount") == 95;
        assertTrue(cloud("promoMemberday").stream().anyMatch(saved));

        exchange("memberdayPromotionData", MemberdayPromotionEntity.class, GetSqlite.getInstance().getMemberdayPromotionService()::dataExchange);
        edt(() -> panel.load());
        delete(panel, (MemberdayPromotionEntity p) -> Integer.valueOf(2).equals(p.getLevelId()), "promoMemberday", saved);
    }

    @Test
    void aFullReductionPromotionComesBackInTheDataExchangeAndIsDeletedAndRowActionsNeedARow() throws Exception {
        FullReductionPromotionPanel panel = tab(onEdt(FullReductionPromotionPanel::getInstance));
        nextMessage();
        press(named(panel, "delete"));
        assertTrue(waitForText("请选中操作行!"));

        press(named(panel, "add"));
        Window add = dialog(FullReductionPromotionDialog.class);
        schedule(add);
        monday(add);
        click(field(add, "btnAdd"));
        assertTrue(waitFor(() -> ((JTable) field(add, "table")).getRowCount() == 1));
        edt(() -> {
            JTable table = field(add, "table");
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
            table.setValueAt("满100减10", 0, 1);
            table.setValueAt("100", 0, 2);
            table.setValueAt("10", 0, 3);
        });
        click(field(add, "btnConfirm"));
        assertTrue(waitFor(() -> !add.isShowing()));
        Predicate<JSONObject> saved = p -> "满100减10".equals(p.getString("promotionName"));
        assertTrue(cloud("promoFullReduction").stream().anyMatch(saved));

        exchange("fullReductionPromotionData", FullReductionPromotionEntity.class, GetSqlite.getInstance().getFullReductionPromotionService()::dataExchange);
        edt(() -> panel.load());
        delete(panel, (FullReductionPromotionDto p) -> "满100减10".equals(p.getPromotionName()), "promoFullReduction", saved);
    }
}
