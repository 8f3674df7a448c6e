/*
 * Checks the till's reports against sales it records itself and data placed in the cloud stub. The
 * main window is shown once before all tests, and the menu returns to the sales page after them.
 * Each test either sells through TillJobs.sell or adds rows to a cloud stub table, opens a report
 * tab or panel, and polls its cells or texts on the Swing thread until the expected value appears.
 * Settings a test changes (commission rate, filters, offline switch, stock type, seeded tables)
 * are put back after it, mostly in finally blocks, so the next test starts from the same state.
 */
package com.hd.supermarket.report;

import static com.hd.supermarket.sync.TillJobs.cells;
import static com.hd.supermarket.sync.TillJobs.sell;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.panel.BackstageReportPanel;
import com.hd.supermarket.view.panel.EmployeeCommissionDetailPanel;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.MenuPanel;
import com.hd.supermarket.view.panel.PaymentTypeStatisticsPanel;
import com.hd.supermarket.view.panel.ReportOrderDetailListPanel;
import com.hd.supermarket.view.panel.ReportOrderListPanel;
import com.hd.supermarket.view.panel.ReportPanel;
import com.hd.supermarket.view.panel.SalesPanel;
import com.hd.supermarket.view.panel.StockListPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.github.lgooddatepicker.components.DatePicker;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 报表：菜单 报表 的各选项卡、库存 → 列表 → 汇总报表、设置里的操作日志与升级日志，读的是收银机自己记下的销售
 * （按收银页面的方式下单、现金结账）和云端替身的数据。
 */
class ReportJobsTest extends TillTest {

    @BeforeAll
    void showTheMainWindow() throws Exception {
        // loginSuccess is set before the frame is shown, within the same Swing-thread task.
        onEdt(() -> {
            // as Application.showStartFrame opens it for the logged-in user
            MainFrame.loginSuccess = true;
            MainFrame.getInstance().setVisible(true);
            return null;
        });
    }

    @AfterAll
    void backToTheSalesPage() throws Exception {
        // Leaves the menu on the sales page once every test has run.
        onEdt(() -> {
            MenuPanel.getInstance().changePanel(SalesPanel.COMPONENT_NAME);
            return null;
        });
    }

    @Test
    void theOrderListShowsTheSaleAndAsksForAPaidOrderBeforeAReprint() throws Exception {
        OrderInfoDto order = sell(101L, null);
        ReportPanel report = openReport(ReportOrderListPanel.getInstance());
        // The order code is passed as the failure message.
        assertTrue(waitFor(() -> cells(report).contains(order.getOrderCode())), order.getOrderCode());

        // 已删除 lists the deleted orders only: none of them is a paid order to reprint
        click(ReportOrderListPanel.getInstance(), "已删除");
        // The sale is paid, not deleted, so it must drop out of the 已删除 list.
        assertTrue(waitFor(() -> !cells(report).contains(order.getOrderCode())));
        clickForMessage(ReportOrderListPanel.getInstance(), "补打小票");
        assertTrue(waitForText(MessageConstant.MSG_REPORT_DETAIL_SELECT));
        // A second click on 已删除 turns the filter off again for the later tests.
        click(ReportOrderListPanel.getInstance(), "已删除");
    }

    @Test
    void theSummariesCountTheSoldGoodsAndTheCashTaken() throws Exception {
        sell(103L, null);
        ReportPanel report = openReport(ReportOrderDetailListPanel.getInstance());
        assertTrue(waitFor(() -> cells(report).contains("薯片 70g")), () -> cells(report).toString());
        openReport(PaymentTypeStatisticsPanel.getInstance());
        assertTrue(waitFor(() -> cells(PaymentTypeStatisticsPanel.getInstance()).contains("现金")),
                () -> cells(PaymentTypeStatisticsPanel.getInstance()).toString());
    }

    @Test
    void theCommissionReportListsTheSalespersonsCommissionAndExportsOnlyData() throws Exception {
        Commodity rate = new Commodity();
        rate.setId(104L);
        rate.setCommissionRate(new BigDecimal("10"));
        // updateByPrimaryKeySelective writes only the non-null fields, so only the commission rate
        // of commodity 104 changes.
        GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(rate);
        try {
            sell(104L, 1L);
        } finally {
            // The rate is set to zero, not to a saved earlier value, even if the sale fails.
            rate.setCommissionRate(BigDecimal.ZERO);
            GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(rate);
        }
        EmployeeCommissionDetailPanel panel = EmployeeCommissionDetailPanel.getInstance();
        openReport(panel);
        click(panel, "查询");
        // 大米 5kg 39.90, 10% → 3.99
        assertTrue(waitFor(() -> cells(panel).contains("大米 5kg") && cells(panel).contains("3.99")), () -> cells(panel).toString());

        onEdt(() -> {
            ((JTextField) component(panel, "orderCode")).setText("没有这个商品");
            button(panel, "查询").doClick();
            return null;
        });
        assertTrue(waitFor(() -> !cells(panel).contains("大米 5kg")));
        clickForMessage(panel, "导出Excel");
        assertTrue(waitForText("暂无数据导出!"));
        onEdt(() -> {
            ((JTextField) component(panel, "orderCode")).setText("");
            return null;
        });
    }

    @Test
    void theStockSummaryAddsUpTheDocumentsOfTheStockServerAndNeedsBothDates() throws Exception {
        // A single Purchase document, dated now, with 12 bottles of water totalling 14.40. The
        // summary should list it under its default dates.
        CloudServer.store().table("purchase-reservation").add(JSONObject.parseObject("{\"id\":9001,\"shopId\":1,\"merchantId\":1,"
                + "\"type\":\"Purchase\",\"status\":1,\"waterCode\":\"DH-REPORT-1\",\"purchaseTime\":\"" + DateUtils.nowDateTime() + "\","
                + "\"purchaseReservationDetails\":[{\"goodsId\":102,\"barcode\":\"6900000000021\",\"goodsName\":\"矿泉水 550ml\","
                + "\"totalCount\":12,\"totalAmount\":14.40}]}"));
        onEdt(() -> MainPanel.getInstance().changePanel(StockListPanel.COMPONENT_NAME));
        // the list adds its report cards on a worker thread
        assertTrue(waitFor(() -> components(StockListPanel.getInstance()).stream().anyMatch(c -> c.getClass() == BackstageReportPanel.class)));
        BackstageReportPanel summary = (BackstageReportPanel) onEdt(() -> components(StockListPanel.getInstance()).stream()
                .filter(c -> c.getClass() == BackstageReportPanel.class).findFirst().get());
        click(StockListPanel.getInstance(), "汇总报表");
        assertTrue(waitFor(() -> summary.isShowing() && cells(summary).contains("矿泉水 550ml")), () -> cells(summary).toString());

        // The summary's shown tab holds the date pickers and the 搜索 button.
        Container tab = (Container) onEdt(summary::getSelectedComponent);
        onEdt(() -> {
            // Only the first date picker is cleared, so exactly one date is missing.
            components(tab).stream().filter(c -> c instanceof DatePicker).findFirst().ifPresent(c -> ((DatePicker) c).clear());
            return null;
        });
        clickForMessage(tab, "搜索");
        assertTrue(waitForText(MessageConstant.MSG_SELECT_SEARCH_TIME));
        onEdt(() -> {
            // Every picker is reset to today for the later runs.
            components(tab).stream().filter(c -> c instanceof DatePicker).forEach(c -> ((DatePicker) c).setDateToToday());
            return null;
        });
    }

    @Test
    void theLossSummaryOpensEmptyWhileTheConnectionIsSwitchedOff() throws Exception {
        onEdt(() -> MainPanel.getInstance().changePanel(StockListPanel.COMPONENT_NAME));
        assertTrue(waitFor(() -> components(StockListPanel.getInstance()).stream().anyMatch(c -> c.getClass() == BackstageReportPanel.class)));
        BackstageReportPanel summary = (BackstageReportPanel) onEdt(() -> components(StockListPanel.getInstance()).stream()
                .filter(c -> c.getClass() == BackstageReportPanel.class).findFirst().get());
        click(StockListPanel.getInstance(), "汇总报表");
        assertTrue(waitFor(summary::isShowing));
        // The stock type is saved as a string, so the finally block can write it back.
        String stockType = ConfigProperties.getStockType().getId().toString();
        // the cashier's offline switch: the stock server gives no reply
        ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.TRUE.toString());
        NetworkState.setManualOffline(true);
        try {
            Container loss = (Container) onEdt(() -> {
                summary.setSelectedIndex(summary.indexOfTab("损溢单汇总"));
                return summary.getSelectedComponent();
            });
            // 共计 shows once the loss tab has finished loading.
            assertTrue(waitFor(() -> texts(loss).stream().anyMatch(t -> t.startsWith("共计"))), () -> texts(loss).toString());
            List<String> shown = shownTexts();
            // Being offline must not show a load error; the failure message lists the texts on
            // screen.
            assertFalse(shown.stream().anyMatch(t -> t.contains("数据加载失败")), shown::toString);
            // nothing but the totals row of its nine columns
            List<String> rows = cells(loss);
            // Exactly nine cells, starting with 合计: a totals row only, with no data rows.
            assertTrue(rows.size() == 9 && "合计".equals(rows.get(0)), rows::toString);
        } finally {
            // Every switch is put back even if an assertion fails, and any dialog still open is
            // closed.
            ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.FALSE.toString());
            NetworkState.setManualOffline(false);
            ConfigProperties.setString(ConfigProperties.KEY_STOCK_TYPE, stockType);
            closeDialogs();
        }
    }

    @Test
    void theOperationLogAndTheUpgradeLogListWhatWasDone() throws Exception {
        // Writes an operation-log entry of type 开钱箱 to look for.
        GetSqlite.getInstance().getOperateLogService().orderOperate("开钱箱", null, "报表测试的钱箱");
        onEdt(() -> MainPanel.getInstance().changePanel("OperateLogPanel"));
        Container log = (Container) onEdt(() -> component(MainPanel.getInstance(), "OperateLogPanel"));
        // the other jobs' entries fill the first pages: once the panel's own load is done, pick 开钱箱 in its list of types
        assertTrue(waitFor(() -> texts(log).stream().anyMatch(t -> t.startsWith("共计"))), () -> texts(log).toString());
        // Filtering by type brings the new entry forward even when other tests' entries fill the
        // first pages.
        pressType(log, "开钱箱");
        assertTrue(waitFor(() -> cells(log).contains("报表测试的钱箱")), () -> cells(log).toString());
        // The filter goes back to 全部 for later use of the log.
        pressType(log, "全部");

        // A version row for the upgrade log, cleared in finally so it does not stay for other
        // tests.
        CloudServer.store().table("clientVersions").add(JSONObject.parseObject(
                "{\"version\":\"2.1.0\",\"time\":\"2024-05-01 10:00:00\",\"blog\":\"新增报表&修正交班\"}"));
        try {
            onEdt(() -> MainPanel.getInstance().changePanel("SoftLogPanel"));
            Container softLog = (Container) onEdt(() -> component(MainPanel.getInstance(), "SoftLogPanel"));
            assertTrue(waitFor(() -> cells(softLog).contains("2.1.0")), () -> cells(softLog).toString());
        } finally {
            CloudServer.store().table("clientVersions").clear();
        }
    }

    /** 菜单 报表, then the tab of the panel. */
    private ReportPanel openReport(Component tab) throws Exception {
        // The menu switch and the tab selection run in one Swing-thread task.
        return onEdt(() -> {
            MenuPanel.getInstance().changePanel(ReportPanel.COMPONENT_NAME);
            ReportPanel report = ReportPanel.getInstance();
            report.setSelectedComponent(tab);
            return report;
        });
    }

    /** Presses the type of that name in the operation log's list of types. */
    private static void pressType(Container log, String type) throws Exception {
        onEdt(() -> {
            // Only a JLabel with mouse listeners counts, which leaves out plain labels with the
            // same text; get() throws if there is none.
            Component row = components(log).stream().filter(c -> c instanceof JLabel && type.equals(((JLabel) c).getText())
                    && c.getMouseListeners().length > 0).findFirst().get();
            // A mouse press with a click count of 1 at (1, 1), dispatched straight to the label.
            row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
            return null;
        });
    }

    private static void click(Container root, String text) throws Exception {
        onEdt(() -> {
            // doClick runs on the Swing thread; button() throws AssertionError if no such button
            // is showing.
            button(root, text).doClick();
            return null;
        });
    }

    /** MessageDialog drops a message that comes within 1.5 s of the one before. */
    private static void clickForMessage(Container root, String text) throws Exception {
        // 1.6 s is more than the 1.5 s window, so the message this click brings up is not dropped.
        Thread.sleep(1600);
        click(root, text);
    }

    private static AbstractButton button(Container root, String text) {
        // Returns the first showing button whose text equals the given text, or throws
        // AssertionError naming it.
        return (AbstractButton) components(root).stream()
                .filter(c -> c instanceof AbstractButton && !(c instanceof JCheckBox && !text.equals(((JCheckBox) c).getText()))
                        && text.equals(((AbstractButton) c).getText()) && c.isShowing())
                .findFirst().orElseThrow(() -> new AssertionError("no button " + text));
    }

    private static Component component(Container root, String name) {
        // Matches the component name, not its text, and returns null when nothing matches.
        return components(root).stream().filter(c -> name.equals(c.getName())).findFirst().orElse(null);
    }

    /** Waits up to ten seconds for the condition, checked on the Swing thread. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 checks 50 ms apart, about 10 s in all plus the time each check takes. Returns false
        // instead of throwing.
        for (int i = 0; i < 200; i++) {
            if (onEdt(condition)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
