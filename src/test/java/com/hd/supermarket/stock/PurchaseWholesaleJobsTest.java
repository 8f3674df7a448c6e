/*
 * Walks through the stock screens' purchase and wholesale jobs. Each test opens an order editor of
 * a stock type, adds goods through their code buttons, then saves or reviews, and follows the
 * company chooser, add-company form, permission and checkout dialogs that appear. Results are
 * checked in the newest record the cloud server received for each table, in the stock level, in
 * the local operation log and in what the screens show. Components are found by class and
 * predicate through the StockScreens helpers. Session changes are undone in finally.
 */
package com.hd.supermarket.stock;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AddCompanyDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.GoodsOrderCheckoutDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import com.hd.supermarket.view.dialog.SelectCompanyDialog;
import com.hd.supermarket.view.panel.StockListPanel;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 采购与批发：订货单、进货单与往来单位结算、供应商与客户、批发的批量改价。
 */
class PurchaseWholesaleJobsTest extends StockScreens {

    @Test
    void aGoodsReceiptReviewedRaisesTheStockAndIsSettledWithTheSupplier() throws Exception {
        // The stock of goods 101 is read first; reviewing a receipt of one unit must raise it by
        // exactly one.
        BigDecimal before = stockOf(101);
        openEditor(StockType.material_purchase_purchase);
        click(named("101"));
        pause();
        click(named("review"));
        // Reviewing asks for a supplier and then a confirmation before the checkout dialog opens.
        clickIn(SelectCompanyDialog.class, "确定");
        clickIn(ConfirmDialog.class, "确定");
        assertTrue(waitForWindow(w -> w instanceof GoodsOrderCheckoutDialog) != null);
        assertEquals(before.add(BigDecimal.ONE), stockOf(101));
        JSONObject bill = newest("company-bill");
        // The company bill must refer to the receipt through its water code.
        assertEquals(newest("material-purchase").getString("waterCode"), bill.getString("purchaseWaterCode"));

        // 5 handed over on the 2.00 bill: 3 back, 2 booked against the bill
        JTextField pay = find(GoodsOrderCheckoutDialog.class, JTextField.class, t -> "2.00".equals(t.getText()));
        onEdt(() -> {
            pay.setText("5");
            return null;
        });
        // The checkout button is found by its component name.
        click(button(GoodsOrderCheckoutDialog.class, b -> "btnCheckout".equals(b.getName())));
        // Received and change are shown with three decimals: 5 given on a 2.00 bill gives 3
        // change.
        shows("实收: 5.000");
        shows("找零: 3.000");
        // The bill amount stays at 2.00 whatever cash is handed over.
        assertEquals(0, new BigDecimal("2.00").compareTo(bill.getBigDecimal("amount")));
        // The settlement's first detail must point at the bill's id.
        assertEquals(bill.getLongValue("id"), newest("company-settlement").getJSONArray("companySettlementDetails")
                .getJSONObject(0).getLongValue("billId"));

        // the bill list names the receipt's maker
        String receipt = newest("material-purchase").getString("waterCode");
        click(named("report"));
        click(named(StockListPanel.BILL_PANEL));
        // The bill table is the one whose first row contains the receipt's code.
        JTable list = find(MainFrame.class, JTable.class, t -> t.getRowCount() > 0 && String.valueOf(t.getValueAt(0, 0)).contains(receipt));
        // The maker column is found by its header 制单人 rather than by its position.
        String maker = onEdt(() -> String.valueOf(list.getValueAt(0, list.getColumnModel().getColumnIndex("制单人"))));
        assertTrue(maker.contains(Session.currentSession().getUserName()), maker);
    }

    @Test
    void aWholesaleOrderIsSavedForACustomerAddedOnTheSpot() throws Exception {
        openEditor(StockType.purchase_reservation_sales);
        click(named("102"));
        pause();
        click(named("save"));
        // A new customer is added from the chooser. Confirming the empty form must first be
        // refused.
        clickIn(SelectCompanyDialog.class, "新增");
        clickIn(AddCompanyDialog.class, "确定");
        shows("请输入名称");
        Window form = waitForWindow(w -> w instanceof AddCompanyDialog);
        // The first two text fields take the name and its pinyin code.
        List<JTextField> fields = onEdt(() -> components(form).stream()
                .filter(c -> c instanceof JTextField).map(c -> (JTextField) c).collect(java.util.stream.Collectors.toList()));
        onEdt(() -> {
            fields.get(0).setText("示例批发客户");
            fields.get(1).setText("SLPFKH");
            return null;
        });
        clickIn(AddCompanyDialog.class, "确定");
        // The customer just added must become the chooser's selection, listed as name followed by
        // "/".
        find(SelectCompanyDialog.class, JList.class, l -> String.valueOf(l.getSelectedValue()).startsWith("示例批发客户/"));
        pause();
        clickIn(SelectCompanyDialog.class, "确定");
        shows("保存成功");
        JSONObject order = newest("purchase-reservation");
        // A wholesale order is saved with type Sales, and the new company has contactType 1, while
        // suppliers have 0.
        assertEquals("Sales", order.getString("type"));
        assertEquals("示例批发客户", order.getString("companyName"));
        assertTrue(CloudServer.store().table("companies").stream()
                .anyMatch(c -> "示例批发客户".equals(c.getString("companyName")) && c.getIntValue("contactType") == 1));
    }

    @Test
    void aSupplierEditedWhileTheListIsSearchedIsTheOneThatChanges() throws Exception {
        // a second supplier in the back office, listed after the first
        JSONObject drinks = new JSONObject();
        drinks.put("id", 71);
        drinks.put("merchantId", 1);
        drinks.put("shopId", 1);
        drinks.put("companyName", "示例饮料供应商");
        drinks.put("contactType", 0);
        drinks.put("linkMan", "王经理");
        drinks.put("pinyin", "SLYLGYS");
        drinks.put("status", 0);
        // Put straight into the cloud store as a second supplier with its own link man.
        CloudServer.store().table("companies").add(drinks);
        // Searching 饮料 narrows the chooser to that supplier.
        JTextField search = supplierSearchedOnSaving("饮料");
        find(SelectCompanyDialog.class, JList.class, l -> String.valueOf(l.getSelectedValue()).startsWith("示例饮料供应商/王经理/"));
        clickIn(SelectCompanyDialog.class, "编辑");
        JTextField linkMan = find(AddCompanyDialog.class, JTextField.class, t -> "王经理".equals(t.getText()));
        onEdt(() -> {
            linkMan.setText("赵经理");
            return null;
        });
        clickIn(AddCompanyDialog.class, "确定");
        // After the edit, the first entry of the filtered list shows the new link man.
        find(SelectCompanyDialog.class, JList.class, l -> String.valueOf(l.getModel().getElementAt(0)).startsWith("示例饮料供应商/赵经理/"));
        // still a supplier in the back office
        assertTrue(CloudServer.store().table("companies").stream()
                .anyMatch(c -> "赵经理".equals(c.getString("linkMan")) && c.getIntValue("contactType") == 0));
        // the whole list again: the first supplier is as it was
        onEdt(() -> {
            // Clearing the search brings back both entries, with the first supplier's link man
            // unchanged.
            search.setText("");
            return null;
        });
        find(SelectCompanyDialog.class, JList.class, l -> l.getModel().getSize() == 2
                && String.valueOf(l.getModel().getElementAt(0)).startsWith("示例食品供应商/陈经理/"));
    }

    /** A new purchase order with goods 101, saved, so that it asks for its supplier; the chooser's search typed. */
    private static JTextField supplierSearchedOnSaving(String text) throws Exception {
        openEditor(StockType.purchase_reservation_purchase);
        click(named("101"));
        pause();
        click(named("save"));
        // The chooser's first text field is taken as its search box.
        JTextField search = find(SelectCompanyDialog.class, JTextField.class, t -> true);
        onEdt(() -> {
            search.setText(text);
            return null;
        });
        return search;
    }

    @Test
    void aSupplierAddedWhileTheListIsSearchedIsTheOneConfirmed() throws Exception {
        supplierSearchedOnSaving("食品");
        // The existing food supplier is selected first, so the new supplier added under this
        // filter must replace it as the one saved.
        find(SelectCompanyDialog.class, JList.class, l -> String.valueOf(l.getSelectedValue()).startsWith("示例食品供应商/"));
        clickIn(SelectCompanyDialog.class, "新增");
        JTextField name = find(AddCompanyDialog.class, JTextField.class, t -> true);
        onEdt(() -> {
            name.setText("示例冷冻食品供应商");
            return null;
        });
        clickIn(AddCompanyDialog.class, "确定");
        // Waits until the cloud has stored the new supplier before confirming.
        assertTrue(waitFor(() -> CloudServer.store().table("companies").stream()
                .anyMatch(c -> "示例冷冻食品供应商".equals(c.getString("companyName")))));
        pause();
        clickIn(SelectCompanyDialog.class, "确定");
        shows("保存成功");
        assertEquals("示例冷冻食品供应商", newest("purchase-reservation").getString("companyName"));
    }

    @Test
    void aWholesaleGiftIsLoggedWithTheManagerWhoAuthorisedIt() throws Exception {
        openEditor(StockType.purchase_reservation_sales);
        click(named("102"));
        AbstractButton give = named("give");
        // user 3 may not give goods away; manager 1002 authorises it
        Session.currentSession().setUser(3L);
        Session.currentSession().setUserThrones(null);
        try {
            click(give);
            JTextField gift = find(JNumberDialog.class, JTextField.class, t -> true);
            onEdt(() -> {
                gift.setText("1");
                return null;
            });
            clickIn(JNumberDialog.class, "确定");
            // The code field is the text field that is not a password field, since JPasswordField
            // is itself a JTextField.
            JTextField code = find(PermissionCheckDialog.class, JTextField.class, t -> !(t instanceof JPasswordField));
            JPasswordField password = find(PermissionCheckDialog.class, JPasswordField.class, t -> true);
            onEdt(() -> {
                code.setText("1002");
                password.setText("222222");
                return null;
            });
            clickIn(PermissionCheckDialog.class, "确定");
            // Waits for the gift's operation log entry written after authorisation.
            assertTrue(waitFor(() -> GetSqlite.getInstance().getOperateLogService().selectAll().stream().anyMatch(l -> "赠送".equals(l.getTypeName()))));
        } finally {
            Session.currentSession().setUser(1L);
            Session.currentSession().setUserThrones(null);
        }
        // The first gift entry must name employee 2, the manager whose code 1002 was entered.
        assertEquals(2, GetSqlite.getInstance().getOperateLogService().selectAll().stream()
                .filter(l -> "赠送".equals(l.getTypeName())).findFirst().get().getAuthorizationEmployeeId());
    }

    @Test
    void aRetailDiscountPricesTheWholesaleLinesFromTheRetailPrice() throws Exception {
        openEditor(StockType.material_purchase_sales);
        click(named("101"));
        // The price-type combo is recognised by its seven items; index 6, the last, is the retail
        // discount.
        JComboBox<?> priceType = find(MainFrame.class, JComboBox.class, c -> c.getItemCount() == 7);
        onEdt(() -> {
            priceType.setSelectedIndex(6);
            return null;
        });
        JTextField percent = find(JNumberDialog.class, JTextField.class, t -> true);
        onEdt(() -> {
            // 80 percent of the retail price; the 2.400 shown matches a retail price of 3.000 for
            // goods 101.
            percent.setText("80");
            return null;
        });
        clickIn(JNumberDialog.class, "确定");
        shows("2.400");
    }
}
