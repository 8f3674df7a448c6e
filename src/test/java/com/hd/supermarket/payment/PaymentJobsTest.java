package com.hd.supermarket.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.AllinPayConfigEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.view.dialog.AllinPaySetDialog;
import com.hd.supermarket.view.dialog.BichengPaySetDialog;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.view.dialog.MobilePayDialog;
import com.hd.supermarket.view.dialog.SaoBeiScanPayDialog;
import com.hd.supermarket.view.dialog.ScanPaymentDialog;
import com.hd.supermarket.view.dialog.YouxinPayDialog;

import java.awt.Window;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * 在线支付通道：扫码收款、退款、优信支付、通道设置。通道本身(支付服务商)还没有替身，测试收银机自己做的部分：
 * 设置保存、未配置的通道被拒绝、退款码核对。
 */
class PaymentJobsTest extends TillTest {

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Types the code into a scan dialog, pays, and hands back what the dialog then says. */
    static String pay(Window dialog, String code) throws Exception {
        JLabel info = (JLabel) field(ScanPaymentDialog.class, dialog, "lblPayInfo");
        String before = onEdt(info::getText);
        onEdt(() -> {
            ((JTextField) field(ScanPaymentDialog.class, dialog, "txtPayCode")).setText(code);
            ((AbstractButton) field(ScanPaymentDialog.class, dialog, "btnPayment")).doClick();
            return null;
        });
        for (int i = 0; i < 100 && (onEdt(info::getText).equals(before) || onEdt(info::getText).contains("正在")); i++) {
            Thread.sleep(50);
        }
        return onEdt(info::getText);
    }

    static void confirm(Window dialog) throws Exception {
        onEdt(() -> {
            ((AbstractButton) field(JBaseDialog.class, dialog, "btnConfirm")).doClick();
            return null;
        });
    }

    @Test
    void aPayCodeIsRefusedWhenInvalidOrWhenTheChannelIsNotConfigured() throws Exception {
        SwingUtilities.invokeLater(() -> SaoBeiScanPayDialog.loadDialog(new BigDecimal("12.50")));
        Window dialog = waitForWindow(w -> w instanceof SaoBeiScanPayDialog);
        try {
            // MessageDialog drops a message within 1.5 s of the one before
            Thread.sleep(1600);
            onEdt(() -> {
                ((JTextField) field(ScanPaymentDialog.class, dialog, "txtPayCode")).setText("31123456");
                ((AbstractButton) field(ScanPaymentDialog.class, dialog, "btnPayment")).doClick();
                return null;
            });
            assertTrue(waitForText("支付失败,无效的付款码!"));
            // a WeChat pay code, but this till has no 扫呗 terminal set up
            String said = pay(dialog, "134567890123456789");
            assertTrue(said.contains("请先配置扫呗"), said);
        } finally {
            onEdt(() -> {
                dialog.dispose();
                return null;
            });
        }
    }

    @Test
    void aRefundNeedsThePaymentsOwnCodeWhenTheCashierTypesIt() {
        PaymentRecord union = new PaymentRecord();
        union.setPaymentAmount(new BigDecimal("-5.00"));
        union.setScanPayCode("U1001");
        union.setUnionJsonObj("{\"payorderid\":\"P1001\"}");
        union.setRemarks("P9999");
        assertEquals("退款码不一致", GetSqlite.getInstance().getOrderService().unionPayRefund(union, false).getMsg());

        for (String channel : new String[]{"device", "allin"}) {
            PaymentRecord record = new PaymentRecord();
            record.setPaymentAmount(new BigDecimal("-5.00"));
            record.setScanPayCode("T1001");
            record.setRemarks("T9999");
            String msg = "device".equals(channel)
                    ? GetSqlite.getInstance().getOrderService().devicePayRefund(record, false).getMsg()
                    : GetSqlite.getInstance().getOrderService().allinPayRefund(record, false).getMsg();
            assertEquals("退款码不一致", msg, channel);
        }
    }

    /** 和包 goes through the back office: the payment stays unpaid until its customer pays (a test's call to the stand-in). */
    @Test
    void aCmpayPaymentIsRecordedOnceItsCustomerHasPaid() throws Exception {
        GetSqlite sqlite = GetSqlite.getInstance();
        OrderInfoDto order = new OrderInfoDto();
        order.setOrderType(0);
        order.setOrderSource(0);
        order.setOrderStatus(0);
        order.setDiscountDetails(new ArrayList<>());
        order.setOrderItems(new ArrayList<>(List.of(sqlite.getOrderItemService()
                .parseCommodity(sqlite.getCommodityService().selectByPrimaryKey(101L), null))));
        order.setOrderCode(sqlite.getOrderService().consumeOrderCode());
        assertTrue(sqlite.getOrderService().downOrder(order, new ArrayList<>()).isSuccess());
        OrderInfoDto[] paid = new OrderInfoDto[1];
        SwingUtilities.invokeLater(() -> CheckoutDialog.loadDialog(order.getId(), dto -> paid[0] = dto));
        Window checkout = waitForWindow(CheckoutDialog.class::isInstance);
        try {
            // the method's button pays the amount due
            click(checkout, "CMPAY");
            Window cmpay = waitForWindow(MobilePayDialog.class::isInstance);
            assertNotNull(cmpay);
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
            assertTrue(paid[0] == null && onEdt(cmpay::isShowing));

            assertTrue(CloudServer.markPaid(payment.getString("tradeNo")));
            for (int i = 0; i < 200 && paid[0] == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(paid[0]);
            PaymentRecord kept = new PaymentRecord();
            kept.setSourceId(Long.valueOf(order.getOrderCode()));
            kept.setPaymentMethod(PaymentType.CMPAY.getId());
            List<PaymentRecord> records = sqlite.getPaymentRecordService().select(kept);
            assertEquals(1, records.size());
            assertEquals(payment.getString("tradeNo"), records.get(0).getScanPayCode());
        } finally {
            closeDialogs();
        }
    }

    /** Clicks the button of that name (or text) in the window. */
    static void click(Window w, String name) throws Exception {
        AbstractButton button = onEdt(() -> (AbstractButton) components(w).stream()
                .filter(c -> c instanceof AbstractButton && (name.equals(c.getName()) || name.equals(((AbstractButton) c).getText())))
                .findFirst().orElseThrow(() -> new AssertionError("no " + name + " in " + texts(w))));
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void youxinPayAsksForItsSettingsFirst() throws Exception {
        String appid = ConfigProperties.youxinPayAppid();
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_APPID, "");
        SwingUtilities.invokeLater(() -> YouxinPayDialog.loadDialog(new BigDecimal("8.00"), "XS0001"));
        Window dialog = waitForWindow(w -> w instanceof YouxinPayDialog);
        try {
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

    @Test
    void theChannelSetUpDialogsKeepTheirSettings() throws Exception {
        SwingUtilities.invokeLater(BichengPaySetDialog::loadDialog);
        Window bicheng = waitForWindow(w -> w instanceof BichengPaySetDialog);
        try {
            Thread.sleep(1600);
            onEdt(() -> {
                ((JTextField) field(BichengPaySetDialog.class, bicheng, "txtUserId")).setText("");
                return null;
            });
            confirm(bicheng);
            assertTrue(waitForText("子商户id不能为空"));
            onEdt(() -> {
                ((JTextField) field(BichengPaySetDialog.class, bicheng, "txtUserId")).setText(" BC8001 ");
                ((JTextField) field(BichengPaySetDialog.class, bicheng, "txtTerminalId")).setText("T01");
                return null;
            });
            confirm(bicheng);
            assertEquals("BC8001", GetSqlite.getInstance().getBichengPayConfigService().getConfig().getUserId());
            assertEquals("T01", GetSqlite.getInstance().getBichengPayConfigService().getConfig().getTerminalId());
        } finally {
            onEdt(() -> {
                bicheng.dispose();
                return null;
            });
        }

        Thread.sleep(1600);
        SwingUtilities.invokeLater(AllinPaySetDialog::loadDialog);
        Window allin = waitForWindow(w -> w instanceof AllinPaySetDialog);
        try {
            confirm(allin);
            assertTrue(waitForText("商户号、应用ID、终端号和商户私钥不能为空"));
            Thread.sleep(1600);
            onEdt(() -> {
                for (String[] value : new String[][]{{"txtCusId", "5601"}, {"txtAppId", "0001"}, {"txtTermno", "T02"},
                        {"txtRsaPrivateKey", "KEY"}}) {
                    ((JTextField) field(AllinPaySetDialog.class, allin, value[0])).setText(value[1]);
                }
                return null;
            });
            confirm(allin);
            assertTrue(waitForText("更新成功"));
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
            ConfigProperties.setString(ConfigProperties.ALLIN_PAY_CONFIG, "");
        }
    }
}
