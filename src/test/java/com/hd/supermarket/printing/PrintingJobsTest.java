/*
 * Checks the till's printing paths end to end: printer settings, cash receipts, online orders,
 * stock documents, the member slip template and goods labels. Each test first sets the printer
 * configuration, usually with usePrinter or an empty "[]" list. It then drives a dialog or calls a
 * Print or Printer method, and passes the strings it expects to printed. That helper polls the
 * queue's output file and extracts its text with Ghostscript. The setup and teardown methods wrap
 * every test, so each test starts with an empty queue file and leaves the printer setting as it
 * found it.
 */
package com.hd.supermarket.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.PrintList;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderAddressDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrinterSettingModel;
import com.hd.supermarket.printer.selfprint.Printer;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.PrintCommodityTableDialog;
import com.hd.supermarket.view.dialog.PrintLabelBillsDialog;
import com.hd.supermarket.view.dialog.PrintLabelGoodsDialog;
import com.hd.supermarket.view.dialog.PrintLabelGoodsPreviewDialog;
import com.hd.supermarket.view.dialog.PrintLabelTemplateDialog;
import com.hd.supermarket.view.dialog.PrinterAddDialog;
import com.hd.supermarket.view.dialog.SelectPrintDialog;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.PrintTemplatePanel2;
import com.hd.supermarket.view.panel.PrinterSettingPanel;
import com.hd.supermarket.view.panel.SettingPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 打印：打印机设置、收银小票、网店订单(PagePrint)、进销存单据(selfprint)、打印模板、标签。打印发到本机 CUPS 的
 * till 队列(generic PostScript 驱动, 设备为文件 /tmp/till-receipts, 见 .ci/run)，测试从该文件读回打印的文字。
 */
public class PrintingJobsTest extends TillTest {

    /**
     * Queue name used as the printer's system name. It is also matched against the add-printer
     * dialog's printer list and stored as a label template's printerName.
     */
    static final String QUEUE = "till";
    /**
     * Public so other test classes can read or clear the same queue output.
     */
    public static final Path QUEUE_FILE = Paths.get("/tmp/till-receipts");

    /**
     * Printer setting saved before each test and written back after it; it may be null when none
     * is configured.
     */
    private String printerSet;

    @BeforeEach
    void emptyQueue() throws Exception {
        printerSet = ConfigProperties.getString(ConfigProperties.KEY_PRINT_SET);
        // Deleting the file means printed can only see a job sent by the current test, not one
        // left over from an earlier test.
        Files.deleteIfExists(QUEUE_FILE);
    }

    @AfterEach
    void restorePrinters() {
        // A null saved setting is written back as an empty string rather than passed on as null.
        ConfigProperties.addPrinterSetting(printerSet == null ? "" : printerSet);
    }

    /** Sets the till queue as the only printer, of the given type (PrinterSettingModel.printTypeStr). */
    public static void usePrinter(int type, String width) {
        // The setting is stored as a one-element JSON list, replacing any printers configured
        // before. In this file, type 0 is used with width 58 for receipts, 1 with A4 for stock
        // documents, and 3 with 80 for online orders.
        PrinterSettingModel printer = new PrinterSettingModel();
        printer.setPrintNickname("till");
        printer.setPrintName(QUEUE);
        printer.setPrintType(type);
        printer.setWidth(width);
        printer.setNumber(1);
        ConfigProperties.addPrinterSetting(JSON.toJSONString(Collections.singletonList(printer)));
    }

    /** The text of the job that reached the queue, once it holds every part. */
    public static String printed(String... parts) throws Exception {
        // Holds the last extracted text so the failure message can show what did reach the queue.
        String text = "";
        // Polls up to 150 times at 200 ms apart, about 30 s, because the print system writes the
        // file some time after the job is sent.
        for (int i = 0; i < 150; i++) {
            if (Files.exists(QUEUE_FILE)) {
                // Ghostscript renders the PostScript job as plain text to standard output.
                // Standard error is merged in, so any Ghostscript message also becomes part of the
                // text being searched.
                Process gs = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=txtwrite", "-sOutputFile=-",
                        QUEUE_FILE.toString()).redirectErrorStream(true).start();
                // Output is read to the end before waitFor, so the process cannot stall on a full
                // output pipe while this thread waits.
                text = new String(gs.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                gs.waitFor();
                // Copied into an effectively final local so the method reference in the stream can
                // use it.
                String t = text;
                // Returns only when every expected part is present. A half-written file is simply
                // read again on the next poll.
                if (Arrays.stream(parts).allMatch(t::contains)) {
                    return text;
                }
            }
            Thread.sleep(200);
        }
        // fail throws, so the return below is reached only in form, because the method must return
        // a value.
        fail("not printed: " + Arrays.toString(parts) + " in " + text);
        return null;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass is not found here; confirm reads such a field through its declaring class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static AbstractButton button(Container root, String text) {
        // Returns the first button whose text matches exactly, or null. A caller that clicks the
        // result then fails with a NullPointerException when no such button exists.
        return (AbstractButton) components(root).stream()
                .filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())).findFirst().orElse(null);
    }

    static AbstractButton confirm(Window dialog) throws Exception {
        // btnConfirm is declared on JBaseDialog, so it is looked up there rather than on the
        // dialog's own subclass.
        Field f = JBaseDialog.class.getDeclaredField("btnConfirm");
        f.setAccessible(true);
        return (AbstractButton) f.get(dialog);
    }


    @Test
    void aPrinterAddedInTheSettingsIsKeptAndItsTestReceiptReachesTheQueue() throws Exception {
        // Starting from no printers ensures that entry 0 of the saved list, checked below, is the
        // printer this dialog adds.
        ConfigProperties.addPrinterSetting("[]");
        SwingUtilities.invokeLater(PrinterAddDialog::loadDialog);
        Window dialog = waitForWindow(w -> w instanceof PrinterAddDialog);
        try {
            // Waits out the 1.5 s in which a message shown right after an earlier one is dropped,
            // so the required-name message can appear.
            Thread.sleep(1600);
            onEdt(() -> {
                ((JTextField) field(dialog, "tfdNickname")).setText("");
                confirm(dialog).doClick();
                return null;
            });
            assertTrue(waitForText("打印机名称必填项未填写！"));

            onEdt(() -> {
                ((JTextField) field(dialog, "tfdNickname")).setText("前台小票");
                JComboBox<?> printers = (JComboBox<?>) field(dialog, "cbxSeletctPrinter");
                // Every entry matching the queue name is selected in turn, so the last match is
                // the one left selected.
                for (int i = 0; i < printers.getItemCount(); i++) {
                    if (QUEUE.equals(printers.getItemAt(i).toString())) {
                        printers.setSelectedIndex(i);
                    }
                }
                button(dialog, "测试").doClick();
                return null;
            });
            // the test receipt: two sample goods, 5.00 and 2 x 10.00, paid 25.00 in cash
            printed("5.00", "20.00", "25.00");
            // Spaces the success message from the one before, so it is not dropped.
            Thread.sleep(1600);

            onEdt(() -> {
                confirm(dialog).doClick();
                return null;
            });
            assertTrue(waitForText("添加打印机成功！"), shownTexts().toString());
            PrinterSettingModel saved = ConfigProperties.getPrinterSetting().get(0);
            assertEquals("前台小票", saved.getPrintNickname());
            assertEquals(QUEUE, saved.getPrintName());
            // A printer added through this dialog is saved as type 0.
            assertEquals(0, saved.getPrintType());
            // The settings panel must show a label named after the new nickname, found through the
            // component's name rather than its text.
            assertTrue(onEdt(() -> components(PrinterSettingPanel.getInstance()).stream().anyMatch(
                    c -> c instanceof JLabel && "前台小票".equals(c.getName()))));
        } finally {
            closeDialogs();
        }
    }

    @Test
    void theReceiptOfASmallOrderReachesTheQueueWithItsLinesAndTotals() throws Exception {
        usePrinter(0, "58");
        OrderInfoDto order = new OrderInfoDto();
        // The same id is used below as the source id when looking up the stored reprint copy.
        order.setId(880001L);
        order.setOrderCode("XS880001");
        order.setOrderType(0);
        order.setPaymentTime(new Date());
        order.setOrderItems(new ArrayList<>());
        // Each row holds a goods id and a quantity. At the prices 3.00 and 2.00, the lines come to
        // 6.00 and 2.00, a total of 8.00.
        for (Object[] line : new Object[][]{{101L, 2}, {102L, 1}}) {
            Commodity goods = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(line[0]);
            OrderItemDto item = new OrderItemDto();
            item.setCommodity(goods);
            item.setCommodityName(goods.getName());
            item.setQuantity(BigDecimal.valueOf((Integer) line[1]));
            item.setOriginalPrice(goods.getRetailPrice());
            item.setFinalPrice(goods.getRetailPrice());
            // Line total is price × quantity, for example 3.00 × 2 = 6.00.
            item.setTotalAmount(goods.getRetailPrice().multiply(item.getQuantity()));
            order.getOrderItems().add(item);
        }
        order.setActualPaymentAmount(new BigDecimal("8.00"));
        // With 8.00 due and 2.00 change, the slip shows 10.00 tendered.
        order.setRSmallChange(new BigDecimal("2.00"));
        PaymentRecord cash = new PaymentRecord();
        cash.setPaymentMethod(0);
        cash.setRecordType(0);
        cash.setPaymentAmount(new BigDecimal("8.00"));
        order.setPaymentRecords(new ArrayList<>(Collections.singletonList(cash)));

        // as CheckoutDialog prints after the checkout
        SwingUtilities.invokeAndWait(() -> Print.receiptPrint(order, null, false, true));

        // order code; lines 2 x 3.00 and 1 x 2.00; receivable 8.00, cash 10.00, change 2.00
        printed("XS880001", "6.00", "2.00", "8.00", "10.00");
        // and kept for a reprint
        PrintList kept = new PrintList();
        kept.setSourceId(880001L);
        // Exactly one stored print copy must exist for this order, not zero and not a duplicate.
        assertEquals(1, GetSqlite.getInstance().getPrintListService().select(kept).size());
    }

    @Test
    void anOnlineOrderGoesToTheOnlinePrinterThroughPagePrint() throws Exception {
        // Type 3 with width 80 marks this as the online order printer that onlineOrderPrint must
        // pick.
        usePrinter(3, "80");
        OrderAddressDto address = new OrderAddressDto();
        address.setOrderId("WD770001");
        address.setName("王先生");
        address.setPhone("13900000001");
        address.setGiveAddress("幸福路1号");
        address.setDeliveryType(1);
        address.setPayAmount(new BigDecimal("9.00"));
        OrderItemDto item = new OrderItemDto();
        item.setCommodityName("可乐 330ml");
        item.setQuantity(new BigDecimal("3"));
        item.setFinalPrice(new BigDecimal("3.00"));
        item.setTotalAmount(new BigDecimal("9.00"));

        // Called straight from the test thread, not on the event thread.
        Print.onlineOrderPrint(address, Collections.singletonList(item), "微信");

        // the line: 3 for 9.00
        printed(" 3 ", "9.00");
    }

    @Test
    void aStockDocumentGoesToTheBillPrinterAndWithoutOneTheProgramSaysSo() throws Exception {
        // With no printers configured, printGoodsOrder must return the no-printer message instead
        // of printing.
        ConfigProperties.addPrinterSetting("[]");
        GoodsOrderDto document = new GoodsOrderDto();
        document.setType(StockType.stock_inventory);
        assertEquals("打印机未设置", Printer.printGoodsOrder(document).getMsg());

        // Type 1 with A4 paper is the bill printer that stock documents go to.
        usePrinter(1, "A4");
        // Reads the setting back from configuration, so testPrinter receives the stored form of
        // the printer.
        PrinterSettingModel bill = ConfigProperties.getPrinterSetting().get(0);
        ServiceResult<Integer> result = Printer.testPrinter(bill);
        // The result's message is shown if the test print fails.
        assertTrue(result.isSuccess(), result.getMsg());
        // the sample purchase document: 1 x 2, 2 x 4, 3 x 6, in all 6 for 28; whole barcodes
        printed("690000000001", "690000000003", " 18", " 28");
    }

    @Test
    void aDocumentPrintedFromThePrintChoiceWithoutABillPrinterSaysSoAndStaysOpen() throws Exception {
        ConfigProperties.addPrinterSetting("[]");
        GoodsOrderDto document = new GoodsOrderDto();
        document.setId(1L);
        document.setType(StockType.purchase_reservation_purchase);
        // An empty item list is enough, because the printer check is expected to fail before any
        // line is printed.
        document.setOrderItems(new ArrayList<>());
        SwingUtilities.invokeLater(() -> SelectPrintDialog.loadDialog(document));
        Window dialog = waitForWindow(w -> w instanceof SelectPrintDialog);
        try {
            // MessageDialog drops a message within 1.5 s of the one before
            Thread.sleep(1600);
            onEdt(() -> {
                confirm(dialog).doClick();
                return null;
            });
            assertTrue(waitForText("打印机未设置"));
            // The dialog must still be showing after the error, so the user can retry.
            assertTrue(onEdt(dialog::isShowing));
        } finally {
            closeDialogs();
        }
    }

    @Test
    void theMemberSlipTemplateHidesTheCardNumberOnTheSlipAndIsUploaded() throws Exception {
        usePrinter(0, "58");
        // The login flag is set before the main frame is shown.
        MainFrame.loginSuccess = true;
        Container panel = onEdt(() -> {
            MainFrame.getInstance().setVisible(true);
            MainPanel.getInstance().changePanel(PrintTemplatePanel2.class.getSimpleName());
            return MainPanel.getInstance();
        });
        onEdt(() -> {
            // print12 is the name of the template entry opened here; the same key is used below to
            // read its saved configuration.
            JLabel member = (JLabel) components(panel).stream().filter(c -> "print12".equals(c.getName())).findFirst().get();
            // Calls the label's first mouse listener directly, passing no event object.
            member.getMouseListeners()[0].mousePressed(null);
            return null;
        });
        JCheckBox hide = null;
        // Waits up to 100 × 50 ms, about 5 s, for the template editor to build the
        // hide-card-number checkbox.
        for (int i = 0; i < 100 && hide == null; i++) {
            Thread.sleep(50);
            hide = onEdt(() -> (JCheckBox) components(panel).stream()
                    .filter(c -> "memberCardNo_hideText_1".equals(c.getName())).findFirst().orElse(null));
        }
        assertNotNull(hide);
        JCheckBox box = hide;
        onEdt(() -> {
            box.doClick();
            return null;
        });
        // Waits until the click is saved in the configuration (hideText 1), so the slip below is
        // printed with the number hidden. There is no failure on timeout here; the slip assertion
        // catches that case.
        for (int i = 0; i < 100 && ConfigProperties.getPrintConfig("print12").getMemberCardNo().getHideText() != 1; i++) {
            Thread.sleep(50);
        }
        try {
            MemberInfoDto member = new MemberInfoDto();
            member.setMemberName("李四");
            member.setCardNo("800000000001");
            member.setBalanceAmount(new BigDecimal("150.00"));
            Print.memberRecharge(member, new BigDecimal("110.00"), 10, new BigDecimal("100.00"), BigDecimal.ZERO,
                    new BigDecimal("10.00"), "现金", null);

            // the balance after the recharge: 150.00 + 110.00
            String slip = printed("110.00", "260.00");
            // The 12-digit card number must show only its first three and last three digits, with
            // four asterisks in between, and never in full.
            assertTrue(slip.contains("800****001") && !slip.contains("800000000001"), slip);

            // leaving the templates uploads the member slip template, as saved, under the name the back office gives it
            onEdt(() -> MainPanel.getInstance().changePanel(SettingPanel.COMPONENT_NAME));
            String params = App.Server.SERVER_URL + "supermarket/client-api/shop/params/select/1";
            JSONObject uploaded = null;
            // Polls the back office's shop parameters for up to about 5 s, until the member slip
            // template appears under printMemberOrder.
            for (int i = 0; i < 100 && uploaded == null; i++) {
                Thread.sleep(50);
                uploaded = JSON.parseObject(HttpRequestUtils.doGet(params)).getJSONObject("data").getJSONObject("printMemberOrder");
            }
            // If nothing was uploaded in time, uploaded is still null and this line throws.
            assertEquals(1, uploaded.getJSONObject("memberCardNo").getIntValue("hideText"));
        } finally {
            onEdt(() -> {
                // Clicks the checkbox again to turn hiding back off, so later tests see the
                // template unchanged.
                box.doClick();
                return null;
            });
        }
    }

    /**
     * A label template for the till queue as the designer leaves it in the back office (no printer offsets), fetched
     * as the label panel's refresh fetches it.
     */
    public static void labelTemplateFromTheBackOffice(int id, String name) {
        // The record goes into the stub cloud server's template table, and refresh copies it into
        // the local store. Tests can therefore edit the cloud record and refresh again.
        JSONObject template = new JSONObject();
        template.put("id", id);
        template.put("printStyle", 2);
        template.put("templateName", name);
        // The content is the program's own test label layout, serialized as a JSON string.
        template.put("templateContent", Print.testLabelPrintSet().toJSONString());
        template.put("templateWidth", 40);
        template.put("templateHeight", 30);
        template.put("printerName", QUEUE);
        template.put("columnQty", 1);
        template.put("columnSpacing", 0);
        // pageDirection 1 is the unrotated layout; the bill labels test sets 0 to get a clockwise
        // turn.
        template.put("pageDirection", 1);
        CloudServer.store().table("printTemplates").add(template);
        GetSqlite.getInstance().getPrintStyleTemplateService().refresh();
    }

    @Test
    void goodsLabelsPrintWithTheirTemplateAndNeedChosenGoods() throws Exception {
        labelTemplateFromTheBackOffice(61, "价签40x30");
        // Read back from the local store, so the dialog receives the template as the refresh saved
        // it.
        PrintStyleTemplate stored = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(61);

        SwingUtilities.invokeLater(() -> PrintLabelGoodsDialog.loadDialog(stored));
        Window dialog = waitForWindow(w -> w instanceof PrintLabelGoodsDialog);
        try {
            // MessageDialog drops a message within 1.5 s of the one before
            Thread.sleep(1600);
            onEdt(() -> {
                confirm(dialog).doClick();
                return null;
            });
            // Confirming with no goods chosen must show the no-goods message and print nothing.
            assertTrue(waitForText("未选择商品"));

            onEdt(() -> {
                JTextField search = (JTextField) field(dialog, "txtSearch");
                search.setText("6900000000014");
                // Fires Enter on the last key listener the search field holds, which must look up
                // the barcode and add the goods.
                search.getKeyListeners()[search.getKeyListeners().length - 1]
                        .keyReleased(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                confirm(dialog).doClick();
                return null;
            });
            // name, price 3.00 and the barcode under its bars
            printed("6900000000014");
        } finally {
            closeDialogs();
        }

        // a template needs a name (a message within 1.5 s of the last one is dropped)
        Thread.sleep(1600);
        // A null template with id 0 opens the designer for a new template; the callback does
        // nothing.
        SwingUtilities.invokeLater(() -> PrintLabelTemplateDialog.loadDialog(null, 0, t -> { }));
        Window templateDialog = waitForWindow(w -> w instanceof PrintLabelTemplateDialog);
        try {
            onEdt(() -> {
                // Blanks the first text field in the dialog, which must be the template name field
                // for the message below to appear.
                components(templateDialog).stream().filter(c -> c instanceof JTextField)
                        .findFirst().ifPresent(c -> ((JTextField) c).setText(""));
                confirm(templateDialog).doClick();
                return null;
            });
            assertTrue(waitForText("模板名称不能为空"));
        } finally {
            closeDialogs();
        }
    }

    @Test
    void billLabelsStartWithTheTemplatesOwnRotationAndRows() throws Exception {
        labelTemplateFromTheBackOffice(60, "价签竖排");
        // turned clockwise in the back office; its paper holds one row
        CloudServer.store().table("printTemplates").stream().filter(t -> t.getIntValue("id") == 60)
                .forEach(t -> t.put("pageDirection", 0));
        GetSqlite.getInstance().getPrintStyleTemplateService().refresh();

        // An empty JSON object is passed as the bills, so the assertions see only what the dialog
        // takes from the template.
        SwingUtilities.invokeLater(() -> PrintLabelBillsDialog.loadDialog(new JSONObject()));
        Window dialog = waitForWindow(w -> w instanceof PrintLabelBillsDialog);
        try {
            assertEquals("顺时针90°", onEdt(() -> ((JComboBox<?>) field(dialog, "cboxDirection")).getSelectedItem().toString()));
            // The row count comes from the template, one row on this paper.
            assertEquals("1", onEdt(() -> ((JTextField) field(dialog, "txtRowQty")).getText()));
        } finally {
            closeDialogs();
        }
    }

    @Test
    void thePreviewOfLabelsWithoutPrintSettingsPrintsWithTheDefaultLayout() throws Exception {
        // A single goods row in the form the table dialog reads: barcode, name, price and number.
        JSONObject goods = new JSONObject();
        goods.put("barcode", "6900000000014");
        goods.put("name", "可乐");
        goods.put("price", "3.00");
        goods.put("number", "1");
        // no print settings: the preview's template holds the content "null"
        SwingUtilities.invokeLater(() -> PrintCommodityTableDialog.loadDialog(new JSONArray(Collections.singletonList(goods)),
                null, QUEUE, new BigDecimal("40"), new BigDecimal("30"), 1, BigDecimal.ZERO, BigDecimal.ZERO,
                BigDecimal.ZERO, 1, BigDecimal.ZERO, 1));
        Window table = waitForWindow(w -> w instanceof PrintCommodityTableDialog);
        try {
            // The click is queued with invokeLater, so this thread does not wait on it and can go
            // on to look for the preview window.
            SwingUtilities.invokeLater(() -> button(table, "预览").doClick());
            Window preview = waitForWindow(w -> w instanceof PrintLabelGoodsPreviewDialog);
            onEdt(() -> {
                confirm(preview).doClick();
                return null;
            });
            // The printed label must carry the goods barcode even though no print settings were
            // given.
            printed("6900000000014");
        } finally {
            closeDialogs();
        }
    }
}
