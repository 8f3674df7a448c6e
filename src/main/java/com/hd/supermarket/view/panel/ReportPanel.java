/*
 * Builds the report workspace as a tabbed pane with its tabs on the left, holding eight report and
 * stock panels as tabs. It is a lazily created singleton. When constructed, it gathers each report
 * panel from that panel's own getInstance, creates the stock panel directly and loads it, then
 * adds every panel as a tab. Each time the pane is shown, it asks its visible children that
 * implement ILoad to load their data. A nested UI delegate replaces the default tab look with a
 * fixed width, configured colors and a single font.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class ReportPanel extends JTabbedPane implements ILoad {
    /**
     * Shared instance, built on the first getInstance call and returned unchanged on every later
     * call.
     */
    private static ReportPanel instance;

    public static final String COMPONENT_NAME = ReportPanel.class.getSimpleName();

    /**
     * 订单
     */
    private static String orderList = "清单";
    /**
     * 含有金额的商品列表
     */
    private static String salesDetailList = "商品列表";
    /**
     * 商品汇总 / 图表
     */
    private static String commoditySalesChart = "商品汇总";
    /**
     * 员工提成 / 表格
     */
    private static String employeeCommissionDetail = "员工提成";

    /**
     * 时段销售 / 图表
     */
    private static String daySalesLineChart = "时段销售";
    /**
     * 分类汇总 / 图表
     */
    private static String categorySalesChart = "分类汇总";
    /**
     * 支付类型汇总 / 图表
     */
    private static String paymentTypeStatisticsChart = "支付统计";

    /**
     * 库存统计
     */
    private static String goodsStockList ="库存查询";


    private ReportOrderListPanel orderListPanel;
    private ReportOrderDetailListPanel reportOrderDetailListPanel;

    private PaymentTypeStatisticsPanel paymentTypeStatisticsPanel;
    private EmployeeCommissionDetailPanel employeeCommissionDetailPanel;
    private DaySalesLineChartPanel daySalesLineChartPanel;
    private CommoditySalesChartPanel commoditySalesChartPanel;
    private CategorySalesChartPanel categorySalesChartPanel;
    private StockGoodsListPanel stockGoodsListPanel;

    /**
     * Protected so that normal callers obtain the pane through getInstance rather than building
     * another copy.
     */
    protected ReportPanel() {
        setUI(new CustomUI());
        setName(COMPONENT_NAME);
        setTabPlacement(SwingConstants.LEFT);
        setBorder(new EmptyBorder(0, 0, 0, 5));
        //初始化组件通用方法
        initComponents();

    }

    //region ………………………………………………………………………………………………………………………………初始化组件通用方法………………
    private void initComponents() {

        // 订单
        orderListPanel = ReportOrderListPanel.getInstance();
        //商品列表
        reportOrderDetailListPanel = ReportOrderDetailListPanel.getInstance();
        //支付类型统计明细
        paymentTypeStatisticsPanel = PaymentTypeStatisticsPanel.getInstance();
        // 员工提成明细
        employeeCommissionDetailPanel = EmployeeCommissionDetailPanel.getInstance();
        // 时段销售折线图
        daySalesLineChartPanel = DaySalesLineChartPanel.getInstance();
        //商品销售汇总
        commoditySalesChartPanel = CommoditySalesChartPanel.getInstance();
        //分类汇总
        categorySalesChartPanel = CategorySalesChartPanel.getInstance();

        // 库存统计
        stockGoodsListPanel = new StockGoodsListPanel(Utils.ZERO.intValue(), true);
        // The stock panel is the only tab created with new here, and it is loaded straight away;
        // the other panels are loaded only through this pane's load when it is shown.
        stockGoodsListPanel.load();

        // Tabs appear in the order of these calls, so the order list is index 0 and the stock tab
        // is last; the static strings above become the tab labels.
        addTab(orderList, orderListPanel);
        addTab(salesDetailList, reportOrderDetailListPanel);
        addTab(paymentTypeStatisticsChart, paymentTypeStatisticsPanel);
        addTab(employeeCommissionDetail, employeeCommissionDetailPanel);
        addTab(daySalesLineChart, daySalesLineChartPanel);
        addTab(commoditySalesChart, commoditySalesChartPanel);
        addTab(categorySalesChart, categorySalesChartPanel);

        addTab(goodsStockList, stockGoodsListPanel);


    }

    //endregion

    //region ………………………………………………………………………………………………………………………………公共相关方法………………
    public static ReportPanel getInstance() {
        // The first call runs the constructor, which fetches or creates every tab panel.
        if (instance == null) {
            instance = new ReportPanel();
        }
        return instance;
    }

    //endregion

    /**
     * 显示时加载各选项卡的内容
     */
    @Override
    public void setVisible(boolean aFlag) {
        // The super call comes first so that visibility is already updated when load checks the
        // children.
        super.setVisible(aFlag);
        //true 进入报表工作台此时开始加载数据

        if (aFlag) {
            // Hiding the pane only calls super; no data is loaded.
            load();
        }
    }

    @Override
    public void load() {
        // JTabbedPane normally keeps only the selected tab's component visible, so in most cases
        // this loop reloads just the current tab, and children that are not ILoad are skipped.
        for (Component component : getComponents()) {
            if (component != null && component.isVisible()) {
                if (component instanceof ILoad) {
                    ((ILoad) component).load();
                }
            }
        }
    }

    //region ………………………………………………………………………………………………………………………………重写选项卡样式………………
    class CustomUI extends BasicTabbedPaneUI {
        @Override
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
            // Every tab is 75 pixels wide, whatever its title length or the font metrics.
            return 75;
        }

        @Override
        protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
            //绘制背景色
            Color color = isSelected ? ColorConfig.salesPanelBtn.selectedBackgroundColor : ColorConfig.salesPanelBtn.backgroundColor;
            g.setColor(color);
            // The fill starts one pixel right of the tab's x, using the full tab width and height.
            g.fillRect(x + 1, y, w, h);
        }

        /**
         * The empty body means no focus rectangle is drawn on any tab.
         */
        @Override
        /**
         * 不需要焦点框
         *
         */
        protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
        }

        @Override
        protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
            g.setColor(ColorConfig.buttonForegroundColor);
            g.setFont(FontConfig.basicFont);
            // The passed font and selection state are not used; the ascent turns the text
            // rectangle's top into the baseline.
            g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
        }
        //endregion

    }
}
