/*
 * Drives the stock document screens end to end through Swing and checks what the cloud server's
 * store and the stock levels record afterwards. Each test opens the editor for one StockType
 * through helpers inherited from StockScreens, clicks named buttons and dialog buttons, and waits
 * for the expected message with shows. Some tests first build orders directly through the
 * IGoodsOrderService from GetSqlite, so the bill list and the in-transit chooser already have data
 * when the screen opens. Tests that change the network state, the session user or a config
 * property set it back in a finally block, so later tests see the usual values again. pause()
 * separates steps where the editor may still be busy from an earlier action.
 */
package com.hd.supermarket.stock;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printing.PrintingJobsTest;
import com.hd.supermarket.service.IGoodsOrderService;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDateDialog;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.PrintCommodityTableDialog;
import com.hd.supermarket.view.dialog.PrintLabelBillsDialog;
import com.hd.supermarket.view.dialog.SelectCompanyDialog;
import com.hd.supermarket.view.dialog.SelectPrintDialog;
import com.hd.supermarket.view.dialog.SelectShopDialog;
import com.hd.supermarket.view.dialog.SelectStockBackDialog;
import com.hd.supermarket.view.dialog.SelectStockOrderDialog;
import com.hd.supermarket.view.dialog.StockImportDialog;
import com.hd.supermarket.view.dialog.StockMaterialEditDialog;
import com.hd.supermarket.view.panel.StockBillPanel;
import com.hd.supermarket.view.panel.StockListPanel;
import com.hd.supermarket.view.panel.StockOrderPanel;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 库存单据（菜单 单据）：在单据编辑界面录入、保存、审核、反审、打印、导入；单据列表查找、删除、打印；库存查询；
 * 盘点、损溢、调拨、组合。
 */
class StockDocumentJobsTest extends StockScreens {

    /** A purchase order of one goods saved (or reviewed) the way the editor's buttons save it. */
    private static GoodsOrderDto purchaseOrder(long goodsId, boolean review) {
        // Goes around the editor: the order is built, filled and stored through the service alone,
        // so the test gets a stored order with an id and a water code without any clicks.
        StockType type = StockType.purchase_reservation_purchase;
        IGoodsOrderService service = GetSqlite.getInstance().getGoodsOrderService();
        GoodsOrderDto order = service.newOrder(type);
        // The goods id is passed as a one-element list, which gives one item for that goods.
        GoodsItemDto item = service.createGoodsItem(order, type, Collections.singletonList(goodsId));
        // Both counts are set to one, so the order holds one unit of the goods.
        item.setEffectiveCount(BigDecimal.ONE);
        item.setTotalCount(BigDecimal.ONE);
        order.getOrderItems().add(item);
        // Company 1 is set directly here, where the editor would ask for it in SelectCompanyDialog
        // on save.
        order.setCompanyId(1L);
        // The flag picks reviewGoodsOrder or saveGoodsOrder, and getResult unwraps the stored
        // order that callers search for by water code or id.
        return (review ? service.reviewGoodsOrder(order) : service.saveGoodsOrder(order)).getResult();
    }

    @Test
    void aPurchaseOrderIsSavedReviewedPrintedAndUnreviewedInTheEditor() throws Exception {
        openEditor(StockType.purchase_reservation_purchase);
        // Clicking the goods button named 101 adds that goods as a row of the document.
        click(named("101"));
        pause();
        click(named("save"));
        // Saving a purchase order asks for a supplier first, and the dialog's 确定 takes the one it
        // offers.
        clickIn(SelectCompanyDialog.class, "确定");
        shows("保存成功");
        // The newest purchase-reservation record on the server must carry goods 101 as its first
        // detail.
        assertEquals(101, newest("purchase-reservation").getJSONArray("purchaseReservationDetails").getJSONObject(0).getIntValue("goodsId"));
        assertEquals("示例食品供应商", newest("purchase-reservation").getString("companyName"));

        review();
        // After review() the server record's status is 1, and the later reverse review sets it
        // back to 0.
        assertEquals(1, newest("purchase-reservation").getIntValue("status"));

        // Installs the back office's label template before printing, and deletes the queue file so
        // that printed() only sees this job's output.
        PrintingJobsTest.labelTemplateFromTheBackOffice(62, "价签");
        Files.deleteIfExists(PrintingJobsTest.QUEUE_FILE);
        click(named("print"));
        clickIn(SelectPrintDialog.class, "打印标签");
        // The label dialog opens some time after the choice, so its confirm button is only clicked
        // once the window exists.
        waitForWindow(w -> w instanceof PrintLabelBillsDialog);
        clickIn(PrintLabelBillsDialog.class, JConfirmButton.getDefaultText());
        clickIn(PrintCommodityTableDialog.class, "打印");
        PrintingJobsTest.printed("6900000000014");

        click(named("reverseReview"));
        clickIn(ConfirmDialog.class, "确定");
        // The status is polled because the reverse review reaches the server record only after the
        // click has returned.
        assertTrue(waitFor(() -> newest("purchase-reservation").getIntValue("status") == 0));
    }

    /** A goods receipt's chooser of the purchase orders in transit (its 引用单据 field), once its list is loaded. */
    private static void openInTransitChooser() throws Exception {
        // A goods receipt's reference field is the panel named after the purchase order type.
        openEditor(StockType.material_purchase_purchase);
        JPanel reference = find(MainFrame.class, JPanel.class, p -> StockType.purchase_reservation_purchase.name().equals(p.getName()));
        // The click is queued with invokeLater because the chooser is modal, and dispatching it on
        // the test thread would block until the dialog closed.
        SwingUtilities.invokeLater(() -> reference.dispatchEvent(new MouseEvent(reference, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        button(SelectStockOrderDialog.class, b -> b instanceof JConfirmButton && b.getIcon() == null);
        // Returns only once the dialog's root pane no longer shows the loading text, so the rows
        // read next are the loaded list.
        find(SelectStockOrderDialog.class, JRootPane.class, r -> !texts(r).contains("数据加载中, 请稍候..."));
    }

    @Test
    void anOrderUnreviewedAfterItsReviewIsNoLongerOfferedInTransit() throws Exception {
        GoodsOrderDto order = purchaseOrder(101, true);
        pause(); // a document the editor is still loading from a job before would take it over
        openInTransitChooser();
        // row() succeeds only if the reviewed order is listed among the orders in transit.
        row(SelectStockOrderDialog.class, order.getWaterCode());
        closeDialogs();
        // The status is set back to 0 on the order passed to reverseReviewGoodsOrder, as the
        // editor's own reverse review does.
        order.setStatus(0);
        GetSqlite.getInstance().getGoodsOrderService().reverseReviewGoodsOrder(order);
        openInTransitChooser();
        // After the reverse review the chooser reopens and loads again, and no row matches the
        // order's water code.
        assertNull(findRow(SelectStockOrderDialog.class, order.getWaterCode()));
    }

    @Test
    void theEditorRefusesAnEmptyDocumentAReviewOfflineAndAUserWithoutTheRight() throws Exception {
        openEditor(StockType.purchase_reservation_purchase);
        pause();
        click(named("save"));
        // A save with no goods rows is refused before any dialog opens.
        shows("至少存在一个商品!");

        click(named("101"));
        NetworkState.setOnline(false);
        try {
            AbstractButton review = named("review");
            // Going offline disables the review button, with the reason given in its tooltip; the
            // test polls because the state is applied after setOnline returns.
            assertTrue(waitFor(() -> !review.isEnabled()));
            assertTrue(review.getToolTipText().contains("当前处于断网状态，无法执行审核操作"));
        } finally {
            NetworkState.setOnline(true);
        }

        // User 3 lacks the purchase order right, and the session's rights are cleared so that they
        // no longer come from user 1; the finally block restores user 1 the same way.
        Session.currentSession().setUser(3L);
        Session.currentSession().setUserThrones(null);
        try {
            pause();
            click(named("save"));
            shows("没有查看采购订货单权限");
        } finally {
            Session.currentSession().setUser(1L);
            Session.currentSession().setUserThrones(null);
        }
    }

    @Test
    void aTextFileIsImportedIntoTheDocument() throws Exception {
        File file = PROGRAM_DIR.resolve("import.txt").toFile();
        // Two tab-separated lines of barcode and count, where only the first barcode is known, so
        // one row is imported and the other is reported.
        Files.write(file.toPath(), "6900000000038\t4\n6900000000099\t1\n".getBytes(StandardCharsets.UTF_8));
        openEditor(StockType.purchase_reservation_purchase);
        click(named("import"));
        // Picks the first radio button of the import dialog, which sets the file format.
        click(find(StockImportDialog.class, JRadioButton.class, r -> true));
        clickIn(StockImportDialog.class, "选择文件");
        JFileChooser chooser = find(Window.class, JFileChooser.class, c -> true);
        // The file is chosen on the Swing thread, as JFileChooser requires, and approveSelection
        // closes the chooser with that file.
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        pause();
        clickIn(StockImportDialog.class, "确定");
        // The unknown barcode is named in a message, while the known one is added with a count of
        // 4.
        shows("条码不存在：6900000000099");
        shows("薯片 70g");
        shows("4袋");
    }

    @Test
    void theListFindsTheDocumentsDeletesAnOpenOneAndKeepsAReviewedOne() throws Exception {
        // One order is left open and one is reviewed, so the same list shows both outcomes of
        // delete.
        GoodsOrderDto open = purchaseOrder(102, false);
        GoodsOrderDto reviewed = purchaseOrder(103, true);
        openEditor(StockType.purchase_reservation_purchase);
        click(named("report"));
        click(named(StockListPanel.BILL_PANEL));
        clickRow(row(MainFrame.class, reviewed.getWaterCode()));
        pause();
        click(named("delete"));
        // A reviewed document cannot be deleted from the list.
        shows("不能删除已审核单据");

        clickRow(row(MainFrame.class, open.getWaterCode()));
        // With unreviewed printing switched off, printing the open document is refused; the
        // setting goes back to true in finally.
        ConfigProperties.setString(ConfigProperties.KEY_SHOW_UNAPPROVED_PRINT, "false");
        try {
            pause();
            click(named("print"));
            shows("未审核不能打印");
        } finally {
            ConfigProperties.setString(ConfigProperties.KEY_SHOW_UNAPPROVED_PRINT, "true");
        }
        pause();
        click(named("delete"));
        shows("删除成功");
        // Deleting the open document removes it from the server's table, while the reviewed one
        // stays.
        assertFalse(CloudServer.store().table("purchase-reservation").stream().anyMatch(d -> d.getLongValue("id") == open.getId()));
        assertTrue(CloudServer.store().table("purchase-reservation").stream().anyMatch(d -> d.getLongValue("id") == reviewed.getId()));
    }

    /** The bill list's first tab, 库存查询, opened from the editor on the shop of that index in its shop choice. */
    private static void openStockEnquiry(int shop) throws Exception {
        openEditor(StockType.purchase_reservation_purchase);
        click(named("report"));
        click(named(StockListPanel.BILL_PANEL));
        // the bill list comes up on the editor's document type once the Swing thread has rebuilt its tabs (nothing
        // left queued there); the user then picks the first tab
        StockBillPanel bills = StockBillPanel.getInstance();
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // Polls up to 200 times, 50 ms apart, which is 10 s at most; the check runs on the Swing
        // thread so that isShowing and the queue state are read there.
        for (int i = 0; i < 200 && !onEdt(() -> bills.isShowing() && queue.peekEvent() == null); i++) {
            Thread.sleep(50);
        }
        onEdt(() -> {
            // The shop choice is the combo box whose second item is the branch shop, and the index
            // given selects the shop shown.
            components((Container) bills.getComponentAt(0)).stream().filter(c -> c instanceof JComboBox).map(c -> (JComboBox<?>) c)
                    .filter(c -> "示例超市分店".equals(String.valueOf(c.getItemAt(1)))).findFirst().get().setSelectedIndex(shop);
            bills.setSelectedIndex(0);
            return null;
        });
        // Confirms that the first tab really is the stock enquiry before the caller reads its
        // table.
        assertEquals("库存查询", bills.getTitleAt(bills.getSelectedIndex()));
    }

    @Test
    void theStockEnquiryShowsTheShopsStock() throws Exception {
        openStockEnquiry(0);
        // The enquiry for the first shop lists a row holding this barcode.
        row(MainFrame.class, "6900000000014");
    }

    @Test
    void aStockCountStartsFromABackupAndSetsTheCountedStock() throws Exception {
        openEditor(StockType.stock_inventory);
        // In a stock count, clicking a goods with no backup chosen opens the backup chooser.
        click(named("102"));
        AbstractButton create = button(SelectStockBackDialog.class, b -> "新建".equals(b.getText()));
        click(create);
        // Creating a backup lists it under the head shop, and its water code is read from the
        // newest stock-backups record.
        row(SelectStockBackDialog.class, "示例超市总店");
        String backup = newest("stock-backups").getString("waterCode");
        pause();
        click(create);
        // A second backup is refused while the shop already has an unreviewed one.
        shows("门店已经存在一个未审核的备份单!");
        clickRow(row(SelectStockBackDialog.class, backup));
        clickIn(SelectStockBackDialog.class, "确定");
        // After the backup is chosen, the editor shows its water code.
        shows(backup);
        click(named("102"));
        // Two clicks on goods 102 count it twice, so the review sets its stock to 2 and marks the
        // backup reviewed with status 1.
        click(named("102"));
        review();
        assertEquals(new BigDecimal(2), stockOf(102));
        assertEquals(1, newest("stock-backups").getIntValue("status"));
    }

    @Test
    void theBackupChooserOpensEmptyWhileTheConnectionIsSwitchedOff() throws Exception {
        openEditor(StockType.stock_inventory);
        // the cashier's offline switch: the stock server gives no reply
        ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.TRUE.toString());
        NetworkState.setManualOffline(true);
        try {
            click(named("102"));
            // With no reply from the server, the chooser opens anyway and reports zero records.
            shows("共计 0 条记录");
        } finally {
            ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.FALSE.toString());
            NetworkState.setManualOffline(false);
        }
    }

    /** Types a barcode into the editor's search box and presses Enter, as a scanner does. */
    private static void scan(String barcode) throws Exception {
        JTextField box = find(MainFrame.class, JTextField.class, t -> "txtCommoditySearch".equals(t.getName()));
        // The text is set and each key listener gets a pressed Enter directly, which is the event
        // the search box acts on.
        SwingUtilities.invokeLater(() -> {
            box.setText(barcode);
            for (KeyListener l : box.getKeyListeners()) {
                l.keyPressed(new KeyEvent(box, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        // An empty invokeAndWait returns only after the queued scan has run on the Swing thread.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Double-clicks the 生产日期 field of the row of that barcode, where the scan layout takes a row's produce date. */
    private static void doubleClickProduceDate(String barcode) throws Exception {
        // The date field belongs to the row whose sibling text field has the barcode as its
        // tooltip, so each row's field can be told apart.
        JTextField date = find(MainFrame.class, JTextField.class, t -> StockOrderPanel.txtProductionDate.equals(t.getName())
                && components(t.getParent()).stream().anyMatch(c -> c instanceof JTextField && barcode.equals(((JTextField) c).getToolTipText())));
        SwingUtilities.invokeLater(() -> {
            // Sends a click with count 1 and then one with count 2, as a real double click does;
            // the events are queued because the date dialog is modal.
            for (int clicks = 1; clicks <= 2; clicks++) {
                date.dispatchEvent(new MouseEvent(date, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, clicks, false));
            }
        });
    }

    @Test
    void aProduceDateDialogClosedWithoutConfirmingLeavesTheRowsDateAsItWas() throws Exception {
        // the scan layout (设置 → 单据界面), whose purchase rows take a produce date
        ConfigProperties.setString(ConfigProperties.KEY_STOCK_PANEL_STYLE, "0");
        try {
            openEditor(StockType.purchase_reservation_purchase);
            scan("6900000000014");
            doubleClickProduceDate("6900000000014");
            // The first row's date dialog is confirmed, which gives that row today's date.
            click(button(JDateDialog.class, b -> b instanceof JConfirmButton));
            scan("6900000000021");
            doubleClickProduceDate("6900000000021");
            Window dialog = waitForWindow(w -> w instanceof JDateDialog);
            // The second row's dialog is cancelled, and the test waits for it to close before
            // reading the rows.
            click(button(JDateDialog.class, b -> b instanceof JCancelButton));
            assertTrue(waitFor(() -> !dialog.isShowing()));
            StockOrderPanel document = find(MainFrame.class, StockOrderPanel.class, p -> true);
            // The items are read on the Swing thread, where the panel changes them.
            List<GoodsItemDto> rows = onEdt(() -> document.getOrderInfoDto().getOrderItems());
            assertEquals(DateUtils.nowDate(), rows.get(0).getProduceDate());
            assertEquals(102L, rows.get(1).getGoodsId());
            // Cancelling leaves the second row, goods 102, without a produce date.
            assertNull(rows.get(1).getProduceDate());
        } finally {
            ConfigProperties.setString(ConfigProperties.KEY_STOCK_PANEL_STYLE, "1");
        }
    }

    @Test
    void aLossTakesTheGoodsOffTheStockOnceItsTypeIsChosen() throws Exception {
        BigDecimal before = stockOf(105);
        openEditor(StockType.stock_loss_loss);
        click(named("105"));
        pause();
        // Reviewing a loss before its type is chosen is refused.
        click(named("review"));
        shows("请选择报类型!");
        // The loss type box is the one with four items whose third item is 报损, and index 2 selects
        // it.
        JComboBox<?> lossType = find(MainFrame.class, JComboBox.class, c -> c.getItemCount() == 4 && "报损".equals(String.valueOf(c.getItemAt(2))));
        onEdt(() -> {
            lossType.setSelectedIndex(2);
            return null;
        });
        review();
        // The chosen type is stored on the server as Loss, and the stock of goods 105 drops by the
        // one unit.
        assertEquals("Loss", newest("stock-loss").getString("type"));
        assertEquals(before.subtract(BigDecimal.ONE), stockOf(105));
    }

    @Test
    void aLossOfZeroIsRefusedAndNotSaved() throws Exception {
        int losses = CloudServer.store().table("stock-loss").size();
        openEditor(StockType.stock_loss_loss);
        click(named("105"));
        JComboBox<?> lossType = find(MainFrame.class, JComboBox.class, c -> c.getItemCount() == 4 && "报损".equals(String.valueOf(c.getItemAt(2))));
        onEdt(() -> {
            lossType.setSelectedIndex(2);
            return null;
        });
        click(named("quantity"));
        JTextField count = find(JNumberDialog.class, JTextField.class, t -> true);
        onEdt(() -> {
            // The quantity is set to 0 in the number pad before confirming.
            count.setText("0");
            return null;
        });
        clickIn(JNumberDialog.class, "确定");
        pause();
        click(named("save"));
        shows("数量不能为空");
        // waitFor must stay false for its whole wait, so no new stock-loss record appears after
        // the refusal.
        assertFalse(waitFor(() -> CloudServer.store().table("stock-loss").size() > losses));
    }

    @Test
    void aTransferApplicationGoesToTheChosenShop() throws Exception {
        openEditor(StockType.stock_allocation_application);
        click(named("101"));
        pause();
        click(named("save"));
        clickIn(SelectShopDialog.class, "确定");
        shows("保存成功");
        // An application records the chosen shop, 2, as the shop sending the goods, and this shop,
        // 1, as the one receiving them.
        assertEquals(2, newest("stock-allocation").getIntValue("outShopId"));
        assertEquals(1, newest("stock-allocation").getIntValue("inShopId"));
    }

    @Test
    void aReviewedTransferTakesTheGoodsOffThisShopsStock() throws Exception {
        BigDecimal before = stockOf(101);
        openEditor(StockType.stock_allocation_allocation);
        click(named("101"));
        pause();
        click(named("save"));
        clickIn(SelectShopDialog.class, "确定");
        shows("保存成功");
        review();
        // A transfer sends from this shop, 1, so the review takes one unit off goods 101 here.
        assertEquals(1, newest("stock-allocation").getIntValue("outShopId"));
        assertEquals(before.subtract(BigDecimal.ONE), stockOf(101));

        // the receiving shop's stock enquiry finds the goods
        openStockEnquiry(1);
        // The receiving shop's enquiry, index 1 in the shop choice, lists just this barcode in its
        // first column.
        find(MainFrame.class, JTable.class, t -> t.getRowCount() == 1 && "6900000000014".equals(String.valueOf(t.getValueAt(0, 0))));
    }

    @Test
    void aPackIsMadeOfItsMaterials() throws Exception {
        openEditor(StockType.stock_pack);
        // Adding a pack goods opens the material editor, and cancelling leaves the pack without
        // materials, so the save is refused.
        click(named("104"));
        click(button(StockMaterialEditDialog.class, b -> "material-cancel".equals(b.getName())));
        pause();
        click(named("save"));
        shows("原材料不能为空");
        click(named("material"));
        // Goods 103 is chosen as the material, and material-save keeps it on the pack row.
        click(button(StockMaterialEditDialog.class, b -> "103".equals(b.getName())));
        click(button(StockMaterialEditDialog.class, b -> "material-save".equals(b.getName())));
        pause();
        click(named("save"));
        shows("保存成功");
        assertEquals(103, newest("pack-split").getJSONArray("packSplitDetails").getJSONObject(0)
                .getJSONArray("materials").getJSONObject(0).getIntValue("goodsId"));

        // the review makes the goods (one) of its material (one a goods)
        BigDecimal packs = stockOf(104);
        BigDecimal materials = stockOf(103);
        review();
        // compareTo is used so that a different scale of the BigDecimal values does not fail the
        // check: one pack is made and one unit of material is used.
        assertEquals(0, packs.add(BigDecimal.ONE).compareTo(stockOf(104)));
        assertEquals(0, materials.subtract(BigDecimal.ONE).compareTo(stockOf(103)));
    }

    @Test
    void aPackIsRefusedToAUserWithoutThePackRight() throws Exception {
        openEditor(StockType.stock_pack);
        click(named("104"));
        click(button(StockMaterialEditDialog.class, b -> "material-cancel".equals(b.getName())));
        // user 3's rights on packs (stockZuHe) are all off
        Session.currentSession().setUser(3L);
        Session.currentSession().setUserThrones(null);
        try {
            pause();
            click(named("save"));
            shows("没有查看组合单权限");
        } finally {
            Session.currentSession().setUser(1L);
            Session.currentSession().setUserThrones(null);
        }
    }
}
