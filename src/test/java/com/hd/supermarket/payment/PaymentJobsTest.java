package com.hd.supermarket.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.SerialPort.ConsumeMachineTool;
import com.hd.supermarket.SerialPort.SerialData;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.AllinPayConfigEntity;
import com.hd.supermarket.model.BichengPayConfigEntity;
import com.hd.supermarket.model.DevicePayConfigEntity;
import com.hd.supermarket.model.LeshuaPayConfigEntity;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.model.SuixingPayConfigEntity;
import com.hd.supermarket.model.SysApiSweep;
import com.hd.supermarket.model.UnionPayConfigEntity;
import com.hd.supermarket.stubs.cloud.UnionPayGateway;
import com.hd.supermarket.stubs.cloud.YouxinGateway;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.view.dialog.BichengPayDialog;
import com.hd.supermarket.view.dialog.DeleteOrderDialog;
import com.hd.supermarket.view.dialog.DevicePayDialog;
import com.hd.supermarket.view.dialog.DevicePaySetDialog;
import com.hd.supermarket.stubs.cloud.BichengGateway;
import com.hd.supermarket.stubs.cloud.DevicePayGateway;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.view.dialog.AllinPaySetDialog;
import com.hd.supermarket.view.dialog.BichengPaySetDialog;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.view.dialog.MobilePayDialog;
import com.hd.supermarket.view.dialog.ChargebackDialog;
import com.hd.supermarket.view.dialog.ConsumeMachinePayDialog;
import com.hd.supermarket.view.dialog.SaoBeiScanPayDialog;
import com.hd.supermarket.view.dialog.ScanPayReturnDialog;
import com.hd.supermarket.view.dialog.ScanPaymentDialog;
import com.hd.supermarket.view.dialog.UnionPaySetDialog;
import com.hd.supermarket.view.dialog.UnionScanPayDialog;
import com.hd.supermarket.view.dialog.YouxinPayDialog;
import com.hd.supermarket.view.dialog.AllinPayDialog;
import com.hd.supermarket.view.dialog.LeshuaPaySetDialog;
import com.hd.supermarket.view.dialog.LeshuaScanPayDialog;
import com.hd.supermarket.view.dialog.SaobeiInfoDialog;
import com.hd.supermarket.view.dialog.SuixingPayDialog;
import com.hd.supermarket.view.dialog.SuixingPaySetDialog;
import com.hd.supermarket.view.panel.SalesPanel;
import com.hd.supermarket.service.impl.AllinPayServiceImpl;
import com.hd.supermarket.service.impl.LeshuaPayService;
import com.hd.supermarket.service.impl.SuixingPayServiceImpl;
import com.hd.supermarket.service.impl.SysApiSweepService;
import com.hd.supermarket.stubs.cloud.AllinGateway;
import com.hd.supermarket.stubs.cloud.LeshuaGateway;
import com.hd.supermarket.stubs.cloud.SuixingGateway;
import com.hd.supermarket.stubs.cloud.SweepGateway;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.swing.JToggleButton;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * 在线支付通道：扫码收款、退款、优信支付、和包、通道设置。各通道经自己的设置窗口和数据交换设好，支付网关是云端替身上的
 * 网关替身(stubs/cloud)：付款码未付款，只有测试自己标记为已付才收款；另测未配置的通道被拒绝、退款码核对。
 */
class PaymentJobsTest extends TillTest {

    /**
     * Looks the field up on the declaring class given as type, not on owner's runtime class, so
     * fields a dialog inherits from ScanPaymentDialog or JBaseDialog are found on a subclass
     * instance; a name not declared on exactly that class makes getDeclaredField throw
     * NoSuchFieldException.
     */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Types the code into a scan dialog, pays, and hands back what the dialog then says. */
    static String pay(Window dialog, String code) throws Exception {
        // The label is read once before the click so the loop below can tell a new message from
        // the one already shown.
        JLabel info = (JLabel) field(ScanPaymentDialog.class, dialog, "lblPayInfo");
        String before = onEdt(info::getText);
        // Setting the code and clicking happen in one event-thread task, so the payment handler
        // already sees the code when it starts.
        onEdt(() -> {
            ((JTextField) field(ScanPaymentDialog.class, dialog, "txtPayCode")).setText(code);
            ((AbstractButton) field(ScanPaymentDialog.class, dialog, "btnPayment")).doClick();
            return null;
        });
        // Polls while the label is unchanged or still shows an in-progress text containing "正在",
        // for at most 100 × 50 ms = 5 s; after the cap it returns whatever is shown, so callers
        // assert on the returned text rather than on a timeout.
        for (int i = 0; i < 100 && (onEdt(info::getText).equals(before) || onEdt(info::getText).contains("正在")); i++) {
            Thread.sleep(50);
        }
        return onEdt(info::getText);
    }

    /**
     * btnConfirm is declared on JBaseDialog, which is why field is given that class and not the
     * dialog's own.
     */
    static void confirm(Window dialog) throws Exception {
        onEdt(() -> {
            ((AbstractButton) field(JBaseDialog.class, dialog, "btnConfirm")).doClick();
            return null;
        });
    }

    /**
     * The payment sections of the shop's data exchange, written as DataExchangeThread writes them (the whole
     * exchange stops at the stand-in's expired shop, a check that stays in force). Each section the cloud keeps is
     * there.
     */
    static void exchangePayConfigs() {
        // One GET for shop 1 returns every section at once, keyed by section name, as a single
        // JSON object.
        JSONObject exchange = JSON.parseObject(HttpRequestUtils.doGet(App.RURL.SHOP_DATA_EXCHANGE, Utils.getMap("shopId", 1L)));
        GetSqlite service = GetSqlite.getInstance();
        // Each section goes to its own service's import; a section absent from the response
        // arrives as null from section, and how a service treats null is left to that service.
        service.getSysApiSweepService().dataExchange(section(exchange, "sysApiSweep", SysApiSweep.class));
        service.getLeshuaPayService().dataExchange(section(exchange, "leshuaPayConfig", LeshuaPayConfigEntity.class));
        service.getUnionPayConfigService().dataExchange(section(exchange, "unionPayConfig", UnionPayConfigEntity.class));
        service.getDevicePayService().dataExchange(section(exchange, "devicePayConfig", DevicePayConfigEntity.class));
        service.getSuixingPayConfigService().dataChange(section(exchange, "suixingPayConfig", SuixingPayConfigEntity.class));
        // The Bicheng config is imported through insertConfig with FALSE as its second argument,
        // not through a dataExchange or dataChange call like the other sections.
        service.getBichengPayConfigService().insertConfig(section(exchange, "bichengPayConfig", BichengPayConfigEntity.class), Boolean.FALSE);
    }

    /**
     * fastjson's getJSONObject yields null for an absent key and toJavaObject would then fail, so
     * the containsKey check turns a missing section into a plain null.
     */
    private static <T> T section(JSONObject exchange, String name, Class<T> type) {
        return exchange.containsKey(name) ? exchange.getJSONObject(name).toJavaObject(type) : null;
    }

    /**
     * Checks two refusals in one scan dialog: a code the dialog rejects as invalid, then a code it
     * accepts whose channel has no terminal configured, which is expected to ask for the set-up.
     */
    @Test
    void aPayCodeIsRefusedWhenInvalidOrWhenTheChannelIsNotConfigured() throws Exception {
        // loadDialog runs through invokeLater so the test thread stays free to wait for the
        // window; 12.50 is the amount due.
        SwingUtilities.invokeLater(() -> SaoBeiScanPayDialog.loadDialog(new BigDecimal("12.50")));
        Window dialog = waitForWindow(w -> w instanceof SaoBeiScanPayDialog);
        try {
            // MessageDialog drops a message within 1.5 s of the one before
            Thread.sleep(1600);
            // Filled and clicked directly instead of through pay, because this failure is read
            // from the message dialog with waitForText, not from lblPayInfo.
            onEdt(() -> {
                ((JTextField) field(ScanPaymentDialog.class, dialog, "txtPayCode")).setText("31123456");
                ((AbstractButton) field(ScanPaymentDialog.class, dialog, "btnPayment")).doClick();
                return null;
            });
            assertTrue(waitForText("支付失败,无效的付款码!"));
            // a WeChat pay code, but this till has no 扫呗 terminal set up
            String said = pay(dialog, "134567890123456789");
            // The label text is passed as the assertion message, so a failure shows what the
            // dialog actually said.
            assertTrue(said.contains("请先配置扫呗"), said);
        } finally {
            // Disposed in finally so a failed assertion does not leave a scan dialog open for a
            // later test's waitForWindow.
            onEdt(() -> {
                dialog.dispose();
                return null;
            });
        }
    }

    /**
     * Refund calls compare the code held in remarks with the payment's own reference and answer
     * "退款码不一致" when they differ. Each record here has a negative amount, as refundOf builds for a
     * refund, and a remarks value that does not match.
     */
    @Test
    void aRefundNeedsThePaymentsOwnCodeWhenTheCashierTypesIt() {
        PaymentRecord union = new PaymentRecord();
        union.setPaymentAmount(new BigDecimal("-5.00"));
        union.setScanPayCode("U1001");
        // For the union channel the reference is payorderid inside the stored JSON, P1001, which
        // differs from both the scan pay code U1001 and the remarks P9999.
        union.setUnionJsonObj("{\"payorderid\":\"P1001\"}");
        union.setRemarks("P9999");
        assertEquals("退款码不一致", GetSqlite.getInstance().getOrderService().unionPayRefund(union, false).getMsg());

        // For the device, allin and bicheng refunds the reference is the scan pay code itself, so
        // T9999 against T1001 is refused; the channel name is the assertion message, so a failure
        // says which one.
        for (String channel : new String[]{"device", "allin", "bicheng"}) {
            PaymentRecord record = new PaymentRecord();
            record.setPaymentAmount(new BigDecimal("-5.00"));
            record.setScanPayCode("T1001");
            record.setRemarks("T9999");
            String msg = "device".equals(channel)
                    ? GetSqlite.getInstance().getOrderService().devicePayRefund(record, false).getMsg()
                    : "allin".equals(channel) ? GetSqlite.getInstance().getOrderService().allinPayRefund(record, false).getMsg()
                    : GetSqlite.getInstance().getOrderService().bichengPayRefund(record, false).getMsg();
            assertEquals("退款码不一致", msg, channel);
        }
    }

    /** 和包 goes through the back office: the payment stays unpaid until its customer pays (a test's call to the stand-in). */
    @Test
    void aCmpayPaymentIsRecordedOnceItsCustomerHasPaid() throws Exception {
        GetSqlite sqlite = GetSqlite.getInstance();
        OrderInfoDto order = new OrderInfoDto();
        // Type, source and status are all set to 0, and the single item is commodity 101 parsed by
        // the order item service.
        order.setOrderType(0);
        order.setOrderSource(0);
        order.setOrderStatus(0);
        order.setDiscountDetails(new ArrayList<>());
        order.setOrderItems(new ArrayList<>(List.of(sqlite.getOrderItemService()
                .parseCommodity(sqlite.getCommodityService().selectByPrimaryKey(101L), null))));
        // The code from consumeOrderCode is later passed to Long.valueOf, so it has to be numeric
        // or those lookups throw.
        order.setOrderCode(sqlite.getOrderService().consumeOrderCode());
        assertTrue(sqlite.getOrderService().downOrder(order, new ArrayList<>()).isSuccess());
        // A one-element array lets the callback lambda hand the paid order to the test thread,
        // since a lambda cannot assign a local; it stays null until the checkout reports payment.
        OrderInfoDto[] paid = new OrderInfoDto[1];
        SwingUtilities.invokeLater(() -> CheckoutDialog.loadDialog(order.getId(), dto -> paid[0] = dto));
        Window checkout = waitForWindow(CheckoutDialog.class::isInstance);
        try {
            // the method's button pays the amount due
            click(checkout, "CMPAY");
            Window cmpay = waitForWindow(MobilePayDialog.class::isInstance);
            assertNotNull(cmpay);
            // The returned text is not used; the loop below waits for the waiting message, up to
            // 200 × 25 ms = 5 s.
            pay(cmpay, "810123456789012345");
            JLabel info = (JLabel) field(ScanPaymentDialog.class, cmpay, "lblPayInfo");
            // asked again every 3 s: still waiting for the customer
            for (int i = 0; i < 200 && !onEdt(info::getText).contains("等待付款"); i++) {
                Thread.sleep(25);
            }
            assertTrue(onEdt(info::getText).contains("等待付款"));
            // one payment for the one click
            List<JSONObject> payments = CloudServer.store().table("cloudPays").stream().filter(p -> "mobilePay".equals(p.getString("kind"))).toList();
            assertEquals(1, payments.size());
            JSONObject payment = payments.get(0);
            assertEquals(300, payment.getIntValue("amt"));
            // Nothing is paid yet: the callback has not fired and the payment dialog is still
            // showing.
            assertTrue(paid[0] == null && onEdt(cmpay::isShowing));

            // markPaid is expected to return true for the trade just created; the loop then waits
            // up to 200 × 50 ms = 10 s, longer than the 3 s query interval, for the callback.
            assertTrue(CloudServer.markPaid(payment.getString("tradeNo")));
            for (int i = 0; i < 200 && paid[0] == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(paid[0]);
            // Records are looked up by the order code as source id together with the CMPAY method
            // id, and exactly one is expected, carrying the trade number as its scan pay code.
            PaymentRecord kept = new PaymentRecord();
            kept.setSourceId(Long.valueOf(order.getOrderCode()));
            kept.setPaymentMethod(PaymentType.CMPAY.getId());
            List<PaymentRecord> records = sqlite.getPaymentRecordService().select(kept);
            assertEquals(1, records.size());
            assertEquals(payment.getString("tradeNo"), records.get(0).getScanPayCode());

            // returned through 退货: the checkout asks for the refund code and refuses a wrong one
            salesPage();
            // count is the number of payments before the return's checkout, so paymentAfter(count)
            // later picks out the refund.
            int count = checkOutAReturnOf(order.getOrderCode());
            typeRefundCode("CM0");
            assertTrue(waitForText("退款码不一致"));
            // the right one refunds the payment in the back office, and the refund is recorded
            Thread.sleep(1600);
            // The checkout is still open after the refused code; pressing CMPAY again brings the
            // refund code dialog back.
            click(waitForWindow(CheckoutDialog.class::isInstance), "CMPAY");
            typeRefundCode(payment.getString("tradeNo"));
            PaymentRecord refund = paymentAfter(count);
            assertNotNull(refund, "no refund recorded");
            // compareTo is used instead of equals because BigDecimal.equals also compares scale,
            // so -3.00 and -3.0 would differ.
            assertEquals(0, new BigDecimal("-3.00").compareTo(refund.getPaymentAmount()));
            assertEquals(300, payment.getIntValue("refunded"));
            // a second return is refused: nothing is left of the payment
            Thread.sleep(1600);
            // A second return of the same order is opened; the right trade number is now refused
            // with the over-limit message and no record is added.
            count = checkOutAReturnOf(order.getOrderCode());
            typeRefundCode(payment.getString("tradeNo"));
            assertTrue(waitForText("退款金额超出可退金额"));
            assertEquals(count, payments().size());
            // the refused return is voided
            closeDialogs();
            SwingUtilities.invokeLater(() -> {
                ((JTable) components(SalesPanel.getInstance()).stream().filter(c -> c instanceof JTable).findFirst().get()).setRowSelectionInterval(0, 0);
                button(SalesPanel.getInstance(), "deleteOrder").doClick();
            });
            confirm(waitForWindow(DeleteOrderDialog.class::isInstance));
            for (int i = 0; i < 100 && !onEdt(() -> SalesPanel.getInstance().getOrderInfo().getOrderItems().isEmpty()); i++) {
                Thread.sleep(50);
            }
        } finally {
            closeDialogs();
        }
    }

    /** Clicks the button of that name (or text) in the window. */
    static void click(Window w, String name) throws Exception {
        // Matches a button by exact name or exact text, unlike button, which accepts text that
        // only contains the name; when none matches, the error lists the window's texts.
        AbstractButton button = onEdt(() -> (AbstractButton) components(w).stream()
                .filter(c -> c instanceof AbstractButton && (name.equals(c.getName()) || name.equals(((AbstractButton) c).getText())))
                .findFirst().orElseThrow(() -> new AssertionError("no " + name + " in " + texts(w))));
        // The click is only queued, so a modal dialog it opens does not block this thread; the
        // empty invokeAndWait task returns once the event thread has reached the point after the
        // click.
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void youxinPayAsksForItsSettingsFirst() throws Exception {
        // The current appid is kept, blanked for the test and restored in finally, as an empty
        // string when none was set, so other tests see the original setting.
        String appid = ConfigProperties.youxinPayAppid();
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_APPID, "");
        SwingUtilities.invokeLater(() -> YouxinPayDialog.loadDialog(new BigDecimal("8.00"), "XS0001"));
        Window dialog = waitForWindow(w -> w instanceof YouxinPayDialog);
        try {
            // With no appid, paying any code is expected to stop at the settings message before
            // any gateway is asked.
            String said = pay(dialog, "13800000000");
            assertTrue(said.contains("请先在【设置-收银外设-优信支付】中配置appid和access_token"), said);
        } finally {
            onEdt(() -> {
                dialog.dispose();
                return null;
            });
            ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_APPID, appid == null ? "" : appid);
        }
    }

    /**
     * Checks that the Bicheng and Allin set-up dialogs refuse missing required fields, save filled
     * ones, and that the saved values come back, the Bicheng ones through the cloud's data
     * exchange.
     */
    @Test
    void theChannelSetUpDialogsKeepTheirSettings() throws Exception {
        SwingUtilities.invokeLater(BichengPaySetDialog::loadDialog);
        Window bicheng = waitForWindow(w -> w instanceof BichengPaySetDialog);
        try {
            // Each pause of 1600 ms before an action that raises a message keeps that message from
            // being dropped after the previous one.
            Thread.sleep(1600);
            onEdt(() -> {
                ((JTextField) field(BichengPaySetDialog.class, bicheng, "txtUserId")).setText("");
                return null;
            });
            confirm(bicheng);
            assertTrue(waitForText("子商户id不能为空"));
            Thread.sleep(1600);
            onEdt(() -> {
                ((JTextField) field(BichengPaySetDialog.class, bicheng, "txtUserId")).setText(" BC8001 ");
                ((JTextField) field(BichengPaySetDialog.class, bicheng, "txtTerminalId")).setText("T01");
                return null;
            });
            confirm(bicheng);
            assertTrue(waitForText("更新成功"));
            // kept in the cloud: the data exchange hands it back
            exchangePayConfigs();
            assertEquals("BC8001", GetSqlite.getInstance().getBichengPayConfigService().getConfig().getUserId());
            assertEquals("T01", GetSqlite.getInstance().getBichengPayConfigService().getConfig().getTerminalId());
        } finally {
            onEdt(() -> {
                bicheng.dispose();
                return null;
            });
        }

        // Pausing between the two dialogs keeps Allin's first message apart from Bicheng's last.
        Thread.sleep(1600);
        SwingUtilities.invokeLater(AllinPaySetDialog::loadDialog);
        Window allin = waitForWindow(w -> w instanceof AllinPaySetDialog);
        try {
            // Confirmed with the fields as loaded; the check below expects all four required
            // fields to be reported missing, which depends on no earlier Allin config being left,
            // as the finally blocks clearing ALLIN_PAY_CONFIG ensure.
            confirm(allin);
            assertTrue(waitForText("商户号、应用ID、终端号和商户私钥不能为空"));
            Thread.sleep(1600);
            onEdt(() -> {
                for (String[] value : new String[][]{{"txtCusId", "5601"}, {"txtAppId", "0001"}, {"txtTermno", "T02"},
                        {"txtRsaPrivateKey", "KEY"}}) {
                    ((JTextField) field(AllinPaySetDialog.class, allin, value[0])).setText(value[1]);
                }
                // off, whichever channel an earlier test left on
                ((JToggleButton) field(AllinPaySetDialog.class, allin, "btnIsOpen")).setStatus(false);
                return null;
            });
            confirm(allin);
            assertTrue(waitForText("更新成功"));
            // The saved config is read back from ConfigProperties, where the dialog stores it, not
            // from the dialog's fields.
            AllinPayConfigEntity saved = ConfigProperties.getAllinPayConfig();
            assertNotNull(saved);
            assertEquals("5601", saved.getCusId());
            assertEquals("T02", saved.getTermno());
            // switched off: kept, not the shop's channel
            assertEquals(1, saved.getStatus());
        } finally {
            onEdt(() -> {
                allin.dispose();
                return null;
            });
            // Clearing the setting lets later tests start with no Allin config.
            ConfigProperties.setString(ConfigProperties.ALLIN_PAY_CONFIG, "");
        }
    }

    // ---------------------------------------------------------------- the gateways (stand-ins on the cloud stand-in's port)

    private static final String GOODS = "6900000000014";

    /** Points a gateway's setting at its stand-in. */
    static void gateway(String setting, String prefix) {
        ConfigProperties.setString(setting, "http://127.0.0.1:" + CLOUD_PORT + "/" + prefix);
    }

    /** A fresh RSA key pair: [private (PKCS#8), public (X.509)], base64. */
    static String[] keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()),
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())};
    }

    /** Opens a set-up dialog, fills it in, switches the channel on and saves it; true once the dialog said so. */
    interface Fill {
        /**
         * A functional interface of its own so fill lambdas can throw checked exceptions such as
         * the reflective ones from field, which a java.util.function.Consumer would not allow.
         */
        void fill(Window dialog) throws Exception;
    }

    /**
     * Pauses so the saved message is not dropped, opens the dialog on the event thread, fills it
     * and turns on only the first showing JToggleButton; a dialog with none is saved as filled.
     * The dialog is disposed in every case.
     */
    static boolean setUp(Runnable open, Class<? extends Window> type, Fill fill, String saved) throws Exception {
        Thread.sleep(1600);
        SwingUtilities.invokeLater(open);
        Window dialog = waitForWindow(type::isInstance);
        try {
            onEdt(() -> {
                fill.fill(dialog);
                components(dialog).stream().filter(c -> c instanceof JToggleButton && c.isShowing()).findFirst()
                        .ifPresent(c -> ((JToggleButton) c).setStatus(true));
                return null;
            });
            confirm(dialog);
            // The result of waitForText is returned rather than asserted, so callers wrap setUp in
            // assertTrue.
            return waitForText(saved);
        } finally {
            onEdt(() -> {
                dialog.dispose();
                return null;
            });
        }
    }

    /**
     * Does not move to the event thread itself; the callers use it inside setUp's fill, which
     * already runs through onEdt.
     */
    static void text(Class<?> type, Window dialog, String field, String value) throws Exception {
        ((JTextField) field(type, dialog, field)).setText(value);
    }

    /** On the sales page with scan-to-pay on: scans the goods, then an unpaid code; hands back the channel's dialog, which failed. */
    static Window refusedAtTheCheckout(SalesPanel sales, Class<? extends Window> payDialog, String unpaid) throws Exception {
        // The scan-pay toggle is clicked only when off, because a click on a toggle an earlier
        // test left on would turn it off.
        onEdt(() -> {
            JToggleButton scanPay = (JToggleButton) field(SalesPanel.class, sales, "btnScanPayToggle");
            if (scanPay.isOFF()) {
                scanPay.doClick();
            }
            return null;
        });
        Thread.sleep(1600);
        // The goods bar code fills the order first; the unpaid code then goes to scan-to-pay,
        // which opens the channel's dialog, and the failure message is awaited.
        scan(sales, GOODS);
        scan(sales, unpaid);
        Window failed = waitForWindow(payDialog::isInstance);
        assertTrue(waitForText("支付失败"));
        return failed;
    }

    /** In the dialog a refusal left open, the cashier pays the customer's next code; hands back the order's payments once it is sold. */
    static List<PaymentRecord> nextCodeCollected(SalesPanel sales, Window dialog, String paid, Runnable markPaid) throws Exception {
        // The order is read before paying because a completed sale empties the panel's order, and
        // its code is needed to find the payments.
        OrderInfoDto order = onEdt(() -> sales.getOrderInfo());
        Thread.sleep(1600);
        markPaid.run();
        onEdt(() -> {
            ((JTextField) field(ScanPaymentDialog.class, dialog, "txtPayCode")).setText(paid);
            ((AbstractButton) field(ScanPaymentDialog.class, dialog, "btnPayment")).doClick();
            return null;
        });
        // The sale counts as done once the panel's order has no items, waited for up to 200 × 50
        // ms = 10 s.
        for (int i = 0; i < 200 && !onEdt(() -> sales.getOrderInfo().getOrderItems().isEmpty()); i++) {
            Thread.sleep(50);
        }
        // Payments are selected by source id alone, so a record of any method for this order is
        // counted.
        PaymentRecord byOrder = new PaymentRecord();
        byOrder.setSourceId(Long.valueOf(order.getOrderCode()));
        return GetSqlite.getInstance().getPaymentRecordService().select(byOrder);
    }

    /**
     * On the sales page with scan-to-pay on: scans the goods, then an unpaid code (the channel's dialog fails, nothing
     * is paid), then the code the test marked paid. Returns the payment recorded for the order.
     */
    static PaymentRecord collect(Class<? extends Window> payDialog, String unpaid, String paid, Runnable markPaid) throws Exception {
        SalesPanel sales = salesPage();
        Window failed = refusedAtTheCheckout(sales, payDialog, unpaid);
        // The failed dialog is closed so the next scan goes to the sales page; the order must
        // still hold its goods and have no payment record.
        onEdt(() -> {
            failed.dispose();
            return null;
        });
        OrderInfoDto order = onEdt(() -> sales.getOrderInfo());
        assertFalse(order.getOrderItems().isEmpty());
        PaymentRecord byOrder = new PaymentRecord();
        byOrder.setSourceId(Long.valueOf(order.getOrderCode()));
        assertTrue(GetSqlite.getInstance().getPaymentRecordService().select(byOrder).isEmpty());

        Thread.sleep(1600);
        markPaid.run();
        // Scanning the paid code into the sales page starts a new payment for the same order.
        scan(sales, paid);
        for (int i = 0; i < 200 && !onEdt(() -> sales.getOrderInfo().getOrderItems().isEmpty()); i++) {
            Thread.sleep(50);
        }
        List<PaymentRecord> payments = GetSqlite.getInstance().getPaymentRecordService().select(byOrder);
        assertEquals(1, payments.size());
        assertTrue(payments.get(0).getScanPay());
        // The record's pay config must equal the shop's current one from the session; the channel
        // tests expect 0 for SweepGateway, 2 for UnionPayGateway, 3 for DevicePayGateway and 5 for
        // BichengGateway.
        assertEquals(Session.currentSession().getShopEntity().getPayConfig(), payments.get(0).getPayConfig());
        assertNotNull(payments.get(0).getScanPayCode());
        return payments.get(0);
    }

    /** Types a code into the sales page's search box and presses Enter, as a scanner does. */
    static void scan(SalesPanel sales, String code) throws Exception {
        // A scanner is imitated by setting the text and handing a KEY_RELEASED Enter event, with
        // VK_ENTER and '\n', straight to each of the box's key listeners rather than posting it to
        // the event queue.
        JTextField box = onEdt(() -> (JTextField) components(sales).stream().filter(c -> "txtCommoditySearch".equals(c.getName())).findFirst().get());
        SwingUtilities.invokeLater(() -> {
            box.setText(code);
            for (KeyListener l : box.getKeyListeners()) {
                l.keyReleased(new KeyEvent(box, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        // Returns once the queued scan task has run on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Points 扫呗 at its stand-in and saves the shop's terminal through 扫呗's settings dialog. */
    private static void sweepTerminalSaved() throws Exception {
        gateway(SysApiSweepService.URL_SETTING, "sweep");
        SweepGateway.issueTerminal("852100001", "30055001", "token-30055001", "示例超市", "示例超市总店");
        assertTrue(setUp(SaobeiInfoDialog::loadDialog, SaobeiInfoDialog.class, d -> {
            components(d).stream().filter(c -> c instanceof JTextField && !(c instanceof javax.swing.JPasswordField) && ((JTextField) c).isEditable())
                    .forEach(c -> ((JTextField) c).setText("30055001"));
            // Every button labelled "获取" is clicked after the fields are filled, before setUp
            // switches the toggle on and confirms.
            components(d).stream().filter(c -> c instanceof AbstractButton && "获取".equals(((AbstractButton) c).getText()))
                    .forEach(c -> ((AbstractButton) c).doClick());
        }, "保存成功"));
    }

    /** Points 通联 at its stand-in, opens the merchant there and saves the terminal through its settings dialog. */
    private static void allinTerminalSaved() throws Exception {
        String[] keys = keyPair();
        gateway(AllinPayServiceImpl.URL_SETTING, "allin/");
        AllinGateway.openMerchant("56058104", keys[1]);
        assertTrue(setUp(AllinPaySetDialog::loadDialog, AllinPaySetDialog.class, d -> {
            for (String[] value : new String[][]{{"txtCusId", "56058104"}, {"txtAppId", "00000051"}, {"txtTermno", "T0001"},
                    {"txtRsaPrivateKey", keys[0]}, {"txtAddress", "示例路1号"}}) {
                text(AllinPaySetDialog.class, d, value[0], value[1]);
            }
        }, "更新成功"));
    }

    /** Points 必诚付 at its stand-in with a registered key, saves its terminal and exchanges the pay configs. */
    private static void bichengTerminalSaved() throws Exception {
        String[] keys = keyPair();
        gateway("bichengPayUrl", "bichengpay/institution-api/trades/");
        ConfigProperties.setString("bichengPayAppId", "BCAPP01");
        ConfigProperties.setString("bichengPayPrivateKey", keys[0]);
        BichengGateway.account("BCAPP01", keys[1]);
        assertTrue(setUp(BichengPaySetDialog::loadDialog, BichengPaySetDialog.class, d -> {
            text(BichengPaySetDialog.class, d, "txtUserId", "BC8001");
            text(BichengPaySetDialog.class, d, "txtTerminalId", "T01");
        }, "更新成功"));
        // The exchange copies the config the dialog saved in the cloud into the local Bicheng
        // config service.
        exchangePayConfigs();
    }

    /** The refund of a whole payment, as the checkout books it: a negative record. */
    static PaymentRecord refundOf(PaymentRecord paid) {
        // A JSON round trip gives a separate copy, so the paid record itself is not changed. For a
        // 3.00 payment the refund is -3.00, and remarks gets the payment's scan pay code, the code
        // that matches.
        PaymentRecord refund = JSON.parseObject(JSON.toJSONString(paid), PaymentRecord.class);
        refund.setPaymentAmount(paid.getPaymentAmount().negate());
        refund.setRemarks(paid.getScanPayCode());
        return refund;
    }

    @Test
    void sweepCollectsACodeMarkedPaidAndRefundsIt() throws Exception {
        sweepTerminalSaved();
        PaymentRecord paid = collect(SaoBeiScanPayDialog.class, "134567890123450001", "134567890123450002",
                () -> SweepGateway.markPaid("134567890123450002"));
        assertTrue(GetSqlite.getInstance().getOrderService().scanPayRefound(refundOf(paid)).isSuccess());
        // the gateway holds the refund: nothing is left to refund
        assertFalse(GetSqlite.getInstance().getOrderService().scanPayRefound(refundOf(paid)).isSuccess());
    }

    /** After 扫呗 refuses a code, the cashier scans the customer's next code in the same window and it is collected. */
    @Test
    @Timeout(90)
    void sweepTakesTheNextCodeInTheWindowThatARefusalLeftOpen() throws Exception {
        // Sets up the sweep terminal again because the finally block below deletes it, both
        // locally and in the cloud's table.
        sweepTerminalSaved();
        SalesPanel sales = salesPage();
        Window dialog = refusedAtTheCheckout(sales, SaoBeiScanPayDialog.class, "134567890123450003");
        try {
            List<PaymentRecord> payments = nextCodeCollected(sales, dialog, "134567890123450004",
                    () -> SweepGateway.markPaid("134567890123450004"));
            assertEquals(1, payments.size());
            // The recorded pay config 0 is the one expected for SweepGateway payments.
            assertEquals(0, payments.get(0).getPayConfig());
        } finally {
            closeDialogs();
            // no 扫呗 terminal again, here or in the cloud's data exchange
            CloudServer.store().table("sysApiSweep").clear();
            GetSqlite.getInstance().getSysApiSweepService().delete();
        }
    }

    @Test
    void leshuaCollectsACodeMarkedPaidAndRefundsIt() throws Exception {
        // The leshua dialog's saved message is matched only by "成功".
        gateway(LeshuaPayService.URL_SETTING, "leshua");
        assertTrue(setUp(LeshuaPaySetDialog::loadDialog, LeshuaPaySetDialog.class, d -> {
            text(LeshuaPaySetDialog.class, d, "txtLeshuaMerchantNo", "0123456789");
            text(LeshuaPaySetDialog.class, d, "txtLeshuaTerminal", "P01");
        }, "成功"));
        PaymentRecord paid = collect(LeshuaScanPayDialog.class, "284567890123450001", "284567890123450002",
                () -> LeshuaGateway.markPaid("284567890123450002"));
        assertTrue(GetSqlite.getInstance().getOrderService().scanPayRefound(refundOf(paid)).isSuccess());
        assertFalse(GetSqlite.getInstance().getOrderService().scanPayRefound(refundOf(paid)).isSuccess());
    }

    @Test
    void suixingCollectsACodeMarkedPaidAndRefundsIt() throws Exception {
        String[] keys = keyPair();
        gateway(SuixingPayServiceImpl.URL_SETTING, "suixing");
        ConfigProperties.setString(SuixingPayServiceImpl.ORG_ID_SETTING, "07296653");
        ConfigProperties.setString(SuixingPayServiceImpl.KEY_SETTING, keys[0]);
        SuixingGateway.openOrg("07296653", keys[1]);
        assertTrue(setUp(SuixingPaySetDialog::loadDialog, SuixingPaySetDialog.class,
                d -> text(SuixingPaySetDialog.class, d, "txtMno", "399200001"), "更新成功"));
        PaymentRecord paid = collect(SuixingPayDialog.class, "134567890123460001", "134567890123460002",
                () -> SuixingGateway.markPaid("134567890123460002"));
        // refundExecute returns the raw JSON answer: code 0 on the first refund; the same refund
        // again gets code 1.
        JSONObject refund = GetSqlite.getInstance().getSuixingPayService().refundExecute(refundOf(paid), true);
        assertEquals(0, refund.getIntValue("code"), refund.toJSONString());
        assertEquals(1, GetSqlite.getInstance().getSuixingPayService().refundExecute(refundOf(paid), true).getIntValue("code"));
    }

    /**
     * Reopened, the set-up dialog shows the full-reduction goods saved by their bar codes: the shop's config, set up
     * through the dialog, is changed in the cloud as the back office does and brought down by the data exchange.
     */
    @Test
    void suixingSetUpShowsTheSavedFullReductionGoods() throws Exception {
        // The till's config is copied before the cloud row is changed, and the row itself is
        // cloned as kept so both can be put back afterwards.
        assertTrue(setUp(SuixingPaySetDialog::loadDialog, SuixingPaySetDialog.class,
                d -> text(SuixingPaySetDialog.class, d, "txtMno", "399200001"), "更新成功"));
        SuixingPayConfigEntity till = GetSqlite.getInstance().getSuixingPayConfigService().selectConfig(1);
        JSONObject cloud = CloudServer.store().table("suixingPayConfig").get(0);
        JSONObject kept = (JSONObject) cloud.clone();
        Window dialog = null;
        try {
            // The cloud row is edited in place as the back office would, then pulled down by the
            // exchange before the dialog is reopened.
            cloud.put("allowFullReduction", 1);
            cloud.put("fullReductionCommodities", GOODS);
            exchangePayConfigs();
            SwingUtilities.invokeLater(SuixingPaySetDialog::loadDialog);
            dialog = waitForWindow(SuixingPaySetDialog.class::isInstance);
            JLabel selected = (JLabel) field(SuixingPaySetDialog.class, dialog, "lblSelectedCommodities");
            String name = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(101L).getName();
            assertEquals("已选 1 个商品: " + name + "(" + GOODS + ")", onEdt(selected::getText));
        } finally {
            if (dialog != null) {
                Window open = dialog;
                onEdt(() -> {
                    open.dispose();
                    return null;
                });
            }
            // The row is restored by clearing and refilling the object the store holds, so later
            // exchanges see the old values; the till's copy is re-imported with dataChange.
            cloud.clear();
            cloud.putAll(kept);
            GetSqlite.getInstance().getSuixingPayConfigService().dataChange(till);
        }
    }

    @Test
    void allinRegistersItsTerminalCollectsACodeMarkedPaidAndRefundsIt() throws Exception {
        // The Allin config is cleared in finally whether the test passes or fails.
        try {
            allinTerminalSaved();
            PaymentRecord paid = collect(AllinPayDialog.class, "284567890123470001", "284567890123470002",
                    () -> AllinGateway.markPaid("284567890123470002"));
            // The refund's message is given as the assertion message, so a failure shows why the
            // gateway refused.
            ServiceResult<PaymentRecord> refund = GetSqlite.getInstance().getOrderService().allinPayRefund(refundOf(paid), true);
            assertTrue(refund.isSuccess(), refund.getMsg());
            assertFalse(GetSqlite.getInstance().getOrderService().allinPayRefund(refundOf(paid), true).isSuccess());
        } finally {
            ConfigProperties.setString(ConfigProperties.ALLIN_PAY_CONFIG, "");
        }
    }

    @Test
    void allinTakesAnotherCodeInTheSameDialogAfterADeclinedOne() throws Exception {
        Window dialog = null;
        try {
            allinTerminalSaved();
            SalesPanel sales = salesPage();
            // The dialog is kept so finally can dispose it even when nextCodeCollected fails.
            dialog = refusedAtTheCheckout(sales, AllinPayDialog.class, "284567890123470003");
            List<PaymentRecord> payments = nextCodeCollected(sales, dialog, "284567890123470004",
                    () -> AllinGateway.markPaid("284567890123470004"));
            assertEquals(1, payments.size());
            assertTrue(payments.get(0).getScanPay());
        } finally {
            if (dialog != null) {
                Window open = dialog;
                onEdt(() -> {
                    open.dispose();
                    return null;
                });
            }
            ConfigProperties.setString(ConfigProperties.ALLIN_PAY_CONFIG, "");
        }
    }

    // ---------------------------------------------------------------- 银联, 必诚付, 小草, 优信

    @Test
    @Timeout(90)
    void unionPayCollectsACodeMarkedPaidAndRefundsItOnAReturn() throws Exception {
        gateway("unionPayUrl", "unionpay/openapi/rest");
        UnionPayGateway.account("UA1001", "0123456789abcdef");
        assertTrue(setUp(UnionPaySetDialog::loadDialog, UnionPaySetDialog.class, d -> {
            text(UnionPaySetDialog.class, d, "txtAppId", "UA1001");
            text(UnionPaySetDialog.class, d, "txtSecretKey", "0123456789abcdef");
            text(UnionPaySetDialog.class, d, "txtSession", "S1");
        }, "更新成功"));
        exchangePayConfigs();
        PaymentRecord paid = collect(UnionScanPayDialog.class, "134567890123480001", "134567890123480002",
                () -> UnionPayGateway.paid("134567890123480002"));
        assertEquals(2, paid.getPayConfig());
        // For union payments the refund code is payorderid from the stored JSON, not the scan pay
        // code.
        assertAReturnRefunds(paid, JSON.parseObject(paid.getUnionJsonObj()).getString("payorderid"));
    }

    @Test
    @Timeout(90)
    void devicePayCollectsACodeMarkedPaidAndRefundsItOnAReturn() throws Exception {
        gateway("devicePayUrl", "devicepay/api/ypos/");
        DevicePayGateway.account("XC5001", "store-key-5001");
        assertTrue(setUp(DevicePaySetDialog::loadDialog, DevicePaySetDialog.class, d -> {
            text(DevicePaySetDialog.class, d, "txtStoreId", "XC5001");
            text(DevicePaySetDialog.class, d, "txtCashierId", "C01");
            text(DevicePaySetDialog.class, d, "txtKey", "store-key-5001");
        }, "更新成功"));
        exchangePayConfigs();
        PaymentRecord paid = collect(DevicePayDialog.class, "134567890123490001", "134567890123490002",
                () -> DevicePayGateway.paid("134567890123490002"));
        assertEquals(3, paid.getPayConfig());
        // Device payments are refunded with their scan pay code.
        assertAReturnRefunds(paid, paid.getScanPayCode());
    }

    @Test
    @Timeout(90)
    void bichengPayCollectsACodeMarkedPaidAndRefundsItOnAReturn() throws Exception {
        bichengTerminalSaved();
        PaymentRecord paid = collect(BichengPayDialog.class, "134567890123500001", "134567890123500002",
                () -> BichengGateway.paid("134567890123500002"));
        // Bicheng payments are recorded with pay config 5.
        assertEquals(5, paid.getPayConfig());
        assertAReturnRefunds(paid, paid.getScanPayCode());
    }

    /** After 必诚付 refuses a code, the cashier scans the customer's next code in the same window and it is collected. */
    @Test
    @Timeout(90)
    void bichengPayTakesTheNextCodeInTheWindowThatARefusalLeftOpen() throws Exception {
        bichengTerminalSaved();
        SalesPanel sales = salesPage();
        Window dialog = refusedAtTheCheckout(sales, BichengPayDialog.class, "134567890123510001");
        try {
            List<PaymentRecord> payments = nextCodeCollected(sales, dialog, "134567890123510002",
                    () -> BichengGateway.paid("134567890123510002"));
            assertEquals(1, payments.size());
            // The next code collected in the same window keeps pay config 5.
            assertEquals(5, payments.get(0).getPayConfig());
        } finally {
            closeDialogs();
        }
    }

    @Test
    @Timeout(90)
    void youxinPaysACheckoutFromAWalletMarkedPaidAndRefundsItOnAReturn() throws Exception {
        gateway(ConfigProperties.YOUXIN_PAY_SERVER_URL, "youxin");
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_APPID, "YX01");
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_ACCESS_TOKEN, "youxin-token-01");
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_OPEN, "true");
        YouxinGateway.account("YX01", "youxin-token-01");
        try {
            int count = payments().size();
            Window dialog = payAtTheCheckout("YOUXIN_PAY", YouxinPayDialog.class);
            pay(dialog, "880000000001");
            assertTrue(waitForText("钱包不存在"));
            assertEquals(count, payments().size());

            YouxinGateway.paid("880000000001", new BigDecimal("50.00"));
            onEdt(() -> {
                ((JTextField) field(ScanPaymentDialog.class, dialog, "txtPayCode")).setText("880000000001");
                ((AbstractButton) field(ScanPaymentDialog.class, dialog, "btnPayment")).doClick();
                return null;
            });
            PaymentRecord paid = paymentAfter(count);
            assertNotNull(paid, "no payment recorded");
            assertEquals(PaymentType.YOUXIN_PAY.getId(), paid.getPaymentMethod());
            // A null refund code makes returnLastOrder refund by pressing the YOUXIN_PAY button
            // instead of typing a code.
            assertAReturnRefunds(paid, null);
        } finally {
            ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_OPEN, "false");
        }
    }

    /** The consume machine at the far end of a socat line: its refusal is shown at the checkout and nothing is paid. */
    @Test
    @Timeout(90)
    void aConsumeMachinesRefusalAtTheCheckoutShowsItsMessageAndPaysNothing() throws Exception {
        // socat links two pseudo-terminals; with -d -d it logs each one it creates, and stderr is
        // merged so the two log lines can be read from the process output.
        Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0").redirectErrorStream(true).start();
        BufferedReader log = new BufferedReader(new InputStreamReader(socat.getInputStream()));
        // The first path becomes the till's serial port and the second the machine's end; the text
        // up to "PTY is " is stripped from each line.
        String till = log.readLine().replaceAll(".*PTY is ", ""), end = log.readLine().replaceAll(".*PTY is ", "");
        // gnu.io.rxtx.SerialPorts lets RXTX open a pty path that it would not list as a serial
        // port.
        System.setProperty("gnu.io.rxtx.SerialPorts", till);
        ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_PORT, till);
        ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_OPEN, "true");
        // The test holds the machine's end both for reading, to see the order arrive, and for
        // writing its reply.
        try (FileInputStream in = new FileInputStream(end); FileOutputStream machine = new FileOutputStream(end)) {
            int count = payments().size();
            Window dialog = payAtTheCheckout("CONSUME_MACHINE", ConsumeMachinePayDialog.class);
            // the order reaches the machine, which answers 05: 支付取消
            for (int i = 0; i < 100 && in.available() == 0; i++) {
                Thread.sleep(50);
            }
            String reply = "000101A2000105";
            // The frame is 5A, then the reply, then the check byte ConsumeMachineTool.getBCC
            // computes over the reply, turned from hex into bytes.
            machine.write(Utils.hex2byte("5A" + reply + ConsumeMachineTool.getBCC(reply)));
            // The dialog shows the machine's answer in its code field, which is polled for up to 5
            // s.
            JTextField said = (JTextField) field(ScanPaymentDialog.class, dialog, "txtPayCode");
            for (int i = 0; i < 100 && !"支付取消".equals(onEdt(said::getText)); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(1600);
            // After a pause for the message, Cancel is queued and the loop waits up to 5 s for the
            // dialog to close.
            SwingUtilities.invokeLater(((AbstractButton) field(ScanPaymentDialog.class, dialog, "btnCancel"))::doClick);
            for (int i = 0; i < 100 && onEdt(dialog::isShowing); i++) {
                Thread.sleep(50);
            }
            assertTrue(waitForText("支付取消"));
            assertEquals(count, payments().size());
        } finally {
            // The serial port is closed before socat is killed, and the machine is switched off
            // for later tests.
            closeDialogs();
            SerialData.closeSerial();
            socat.destroy();
            ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_OPEN, "false");
        }
    }

    /** Scans the goods on the sales page, checks out and presses the method's button: the window it opens. */
    private static Window payAtTheCheckout(String method, Class<? extends Window> dialogType) throws Exception {
        SalesPanel sales = salesPage();
        Thread.sleep(1600);
        scan(sales, GOODS);
        // The checkout button is looked up on the event thread but clicked through invokeLater, so
        // the modal checkout does not block this thread.
        AbstractButton checkoutButton = onEdt(() -> button(sales, "btnCheckout"));
        SwingUtilities.invokeLater(checkoutButton::doClick);
        Window checkout = waitForWindow(w -> w instanceof CheckoutDialog);
        Thread.sleep(300);
        // The method is matched by button name or by text containing it.
        SwingUtilities.invokeLater(() -> button(checkout, method).doClick());
        return waitForWindow(dialogType::isInstance);
    }

    private static List<PaymentRecord> payments() {
        return GetSqlite.getInstance().getPaymentRecordService().selectAll();
    }

    /** The payment recorded after the given count, waiting up to ten seconds; null when none came. */
    private static PaymentRecord paymentAfter(int count) throws Exception {
        // Waits up to 200 × 50 ms = 10 s for the count to rise, then takes the last element of
        // selectAll as the new record.
        for (int i = 0; i < 200 && payments().size() <= count; i++) {
            Thread.sleep(50);
        }
        List<PaymentRecord> all = payments();
        return all.size() > count ? all.get(all.size() - 1) : null;
    }

    /** A return of the last order (returnLastOrder) records the refund of the whole payment. */
    private static void assertAReturnRefunds(PaymentRecord paid, String refundCode) throws Exception {
        PaymentRecord refund = returnLastOrder(refundCode);
        assertNotNull(refund, "no refund recorded");
        // The refund must be the exact negation of the payment, compared with compareTo so scale
        // does not matter.
        assertEquals(0, paid.getPaymentAmount().negate().compareTo(refund.getPaymentAmount()));
    }

    /**
     * Returns the last order on the sales page (退货) and checks the return out, typing the refund code asked (or, with
     * none, refunding by 优信): the refund recorded.
     */
    private static PaymentRecord returnLastOrder(String refundCode) throws Exception {
        // The last order from selectAll is taken by reducing to the final element; with no orders
        // at all, Optional.get throws NoSuchElementException.
        int count = checkOutAReturnOf(GetSqlite.getInstance().getOrderInfoService().selectAll().stream().reduce((a, b) -> b).get().getOrderCode());
        if (refundCode == null) {
            // 优信: the cashier picks 优信 in the checkout window, which refunds the order's 优信 payment
            Window checkout = waitForWindow(w -> w instanceof CheckoutDialog);
            Thread.sleep(300);
            SwingUtilities.invokeLater(() -> button(checkout, "YOUXIN_PAY").doClick());
            return paymentAfter(count);
        }
        // the checkout window of a return of a scan payment starts the refund itself
        typeRefundCode(refundCode);
        return paymentAfter(count);
    }

    /** Opens the checkout of a return (退货) of that order on the sales page; the count of payments before it. */
    private static int checkOutAReturnOf(String orderCode) throws Exception {
        SalesPanel sales = onEdt(SalesPanel::getInstance);
        Thread.sleep(1600);
        AbstractButton chargeback = onEdt(() -> button(sales, "chargeback"));
        SwingUtilities.invokeLater(chargeback::doClick);
        Window dialog = waitForWindow(w -> w instanceof ChargebackDialog);
        onEdt(() -> {
            // The order code goes into the first showing text field of the return dialog.
            components(dialog).stream().filter(c -> c instanceof JTextField && c.isShowing()).map(c -> (JTextField) c).findFirst().get().setText(orderCode);
            return null;
        });
        SwingUtilities.invokeLater(() -> button(dialog, "Enter: 查询").doClick());
        JTable table = onEdt(() -> (JTable) components(dialog).stream().filter(c -> c instanceof JTable).findFirst().get());
        // the list reloads with the one order searched for: pick it once it stays so
        for (int i = 0, same = 0; i < 200 && same < 6; i++) {
            Thread.sleep(50);
            same = onEdt(table::getRowCount) == 1 ? same + 1 : 0;
        }
        // Row 0 is selected and a press at (5, 5) is delivered straight to the table's mouse
        // listeners, as a click on the row would, before "确定" is pressed.
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(0, 0);
            MouseEvent press = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mousePressed(press);
            }
            button(dialog, "确定").doClick();
        });
        // Waits up to 5 s for the return dialog to close and the sales panel to hold the returned
        // order's items.
        for (int i = 0; i < 100 && (dialog.isShowing() || onEdt(() -> sales.getOrderInfo().getOrderItems().isEmpty())); i++) {
            Thread.sleep(50);
        }
        AbstractButton checkoutButton = onEdt(() -> button(sales, "btnCheckout"));
        SwingUtilities.invokeLater(checkoutButton::doClick);
        // The checkout click is only queued when the count is taken, so a payment it records later
        // is not counted.
        return payments().size();
    }

    /** Types the code into the refund code dialog the checkout asks with, and confirms it. */
    private static void typeRefundCode(String refundCode) throws Exception {
        // The refund code dialog uses the code field and payment button it inherits from
        // ScanPaymentDialog.
        Window typed = waitForWindow(w -> w instanceof ScanPayReturnDialog);
        onEdt(() -> {
            ((JTextField) field(ScanPaymentDialog.class, typed, "txtPayCode")).setText(refundCode);
            return null;
        });
        AbstractButton ok = (AbstractButton) field(ScanPaymentDialog.class, typed, "btnPayment");
        // The confirm click is queued, not awaited; callers see its result through paymentAfter or
        // waitForText.
        SwingUtilities.invokeLater(ok::doClick);
    }

    /**
     * Matches an exact name or text that contains name; String.valueOf turns a null text into
     * "null", so a button without text does not throw. The first match in the order components
     * returns wins.
     */
    private static AbstractButton button(java.awt.Container w, String name) {
        return components(w).stream().filter(c -> c instanceof AbstractButton && (name.equals(c.getName()) || String.valueOf(((AbstractButton) c).getText()).contains(name)))
                .map(c -> (AbstractButton) c).findFirst().orElseThrow(() -> new AssertionError("no " + name + " in " + texts(w)));
    }
}
