/*
 * Shows two 3D pie charts of commodity sales for the current shop over a date range picked in a
 * search bar: one chart of sales amount and one of sales quantity. The single instance from
 * getInstance builds the search bar and two chart labels, draws the charts once during
 * construction, and wires the search button. Each later search click calls loadData again, and so
 * does each setVisible(true), though that call is deferred through SwingUtilities.invokeLater.
 * loadData reads the shop id from the session and a millisecond range from the inner
 * CheckoutTimePanel, then asks the order item service for datasets and renders each one into an
 * image set as a label icon.
 */
package com.hd.supermarket.view.panel;

import com.github.lgooddatepicker.components.DatePicker;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.jfree.JfreeChartUtils;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.jfree.data.general.DefaultPieDataset;

/**
 * 商品销售图表
 */
public class CommoditySalesChartPanel extends JPanel implements IBindListener, ILoad {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static CommoditySalesChartPanel instance;
    /**
     * Texts for the search button and for the label in front of the date range; being static, they
     * are shared by every instance.
     */
    private static String search = "查询";
    private static String time = "时间:";

    /**
     * 获取组件名
     */
    public static final String COMPONENT_NAME = CommoditySalesChartPanel.class.getSimpleName();

    private JButton btnSearch;
    private JPanel searchPanel;
    /**
     * Holds the amount chart on its west side and the quantity chart on its east side.
     */
    private JPanel spOrderList;
    private JLabel lblDataChart;
    private JLabel lblQtyDataChart;
    private CheckoutTimePanel checkoutTimePanel;

    protected CommoditySalesChartPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * 初始化主要组件
     */
    private void initComponents() {
        searchPanel = new JPanel();
        btnSearch = new JConfirmButton();

        searchPanel.setLayout(new JFlowLayout());

        checkoutTimePanel = new CheckoutTimePanel();
        searchPanel.add(checkoutTimePanel);
        btnSearch.setText(search);
        // Keeps the width the button's text needs but fixes its height at 30 pixels, the same
        // height given to the begin date picker in CheckoutTimePanel.
        Dimension btnSearchSize = btnSearch.getPreferredSize();
        btnSearchSize.height = 30;
        btnSearch.setPreferredSize(btnSearchSize);
        searchPanel.add(btnSearch);
        add(searchPanel, BorderLayout.NORTH);

        lblDataChart = new JLabel();
        lblDataChart.setFont(FontConfig.boldFont);

        lblQtyDataChart = new JLabel();
        lblQtyDataChart.setFont(FontConfig.boldFont);
        // The first query runs during construction. It needs checkoutTimePanel and both labels to
        // exist already, so it must stay below where they are created.
        loadData();

        spOrderList = new JPanel(new BorderLayout());
        spOrderList.add(lblDataChart, BorderLayout.WEST);
        spOrderList.add(lblQtyDataChart, BorderLayout.EAST);
        add(spOrderList, BorderLayout.CENTER);

        bindListener();
    }

    /**
     * 绑定监听事件
     */
    @Override
    public void bindListener() {
        /**
         * 查询事件
         */
        btnSearch.addActionListener(e -> {
            // Re-runs the query with whatever dates the pickers hold at click time, directly on
            // the event thread.
            loadData();
        });
    }

    /**
     * 查询明细信息
     */
    public void loadData() {
        // Query parameters are shopId from the current session, plus startTime and endTime as
        // epoch milliseconds from the date pickers.
        Map<String, Object> map = Utils.getMap("shopId", Session.currentSession().getShopId());
        map.put("startTime", checkoutTimePanel.getBeginTime());
        map.put("endTime", checkoutTimePanel.getEndTime());
        List<DefaultPieDataset> defaultPieDatasets = GetSqlite.getInstance().getOrderItemService().commoditySalesRankingData(map);
        // The first element feeds the amount chart and the second feeds the quantity chart; when
        // Utils.isEmpty reports the list empty, both charts get a null dataset instead.
        boolean empty = Utils.isEmpty(defaultPieDatasets);
        // Single-colour arrays handed to the chart helper, one for the amount chart and one for
        // the quantity chart.
        String[] colors1 = {"#f3711e"};
        String[] colors2 = {"#2ca33b"};
        try {
            // Chart sizes come from the main frame at query time: each chart is half of the frame
            // width minus 200, and the frame height minus 150. A 1200x800 frame gives two 500x650
            // images side by side.
            int width = MainFrame.getInstance().getWidth();
            int height = MainFrame.getInstance().getHeight();
            //金额图表
            BufferedImage bufferedImage = JfreeChartUtils.create3DPieChartImage(empty ? null : defaultPieDatasets.get(0), "商品销售金额", true, true, colors1, (width - 200) / 2, height - 150);
            lblDataChart.setIcon(new ImageIcon(bufferedImage));

            //数量图表
            BufferedImage bufferedImageQty = JfreeChartUtils.create3DPieChartImage(empty ? null : defaultPieDatasets.get(1), "商品销售数量", true, true, colors2, (width - 200) / 2, height - 150);
            lblQtyDataChart.setIcon(new ImageIcon(bufferedImageQty));
        } catch (Exception e) {
            // An exception while building either image is printed and not rethrown, so any label
            // not yet updated keeps its previous icon.
            e.printStackTrace();
        }
    }

    /**
     * 获取 CommoditySalesChartPanel 主 panel 界面
     */
    public static CommoditySalesChartPanel getInstance() {
        // The first call builds the panel, which also runs the first query.
        if (instance == null) {
            instance = new CommoditySalesChartPanel();
        }
        return instance;
    }

    /**
     * Re-queries each time the panel is shown, so the charts pick up orders placed while it was
     * hidden; hiding does nothing extra.
     */
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag) {
            load();
        }
    }

    @Override
    public void load() {
        // Queues loadData on the Swing event thread rather than running it inside the setVisible
        // call, so the query and drawing happen after the current event is handled.
        SwingUtilities.invokeLater(() -> {
            loadData();
        });
    }

    /**
     * 结账时间
     */
    private class CheckoutTimePanel extends JPanel {
        /**
         * Both pickers are set to today at creation, so the default range is the whole current
         * day.
         */
        private DatePicker dpBeginTime;
        private DatePicker dpEndTime;

        public CheckoutTimePanel() {
            initComponents();
        }

        /**
         * 初始化组件
         */
        private void initComponents() {
            JLabel jLabel1 = new JLabel();
            dpBeginTime = new DatePicker();
            JLabel jLabel2 = new JLabel();
            dpEndTime = new DatePicker();

            dpBeginTime.setDateToToday();
            dpEndTime.setDateToToday();

            jLabel1.setText(time);

            jLabel2.setText("-");

            // Lays out the label, begin picker, dash and end picker in one row, with
            // unrelated-size gaps between them; the begin picker's preferred height is 30.
            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel1)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(dpBeginTime, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(jLabel2)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(dpEndTime, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            )
            );
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(dpBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(dpEndTime, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
            );
        }

        /**
         * 开始时间
         */
        public Long getBeginTime() {
            // Returns midnight at the start of the chosen begin date in the system default time
            // zone, as epoch milliseconds. With no date picked, midnight at the start of today is
            // used, so the initial 0L is always overwritten.
            Long beginTime = 0L;
            if (dpBeginTime.getDate() != null) {
                LocalDateTime dateTime = dpBeginTime.getDate().atStartOfDay();
                beginTime = dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } else {
                beginTime = LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            return beginTime;
        }

        /**
         * 结束时间
         */
        public Long getEndTime() {
            // Returns midnight at the start of the day after the chosen end date, so the whole end
            // day is covered. Picking the same day in both pickers gives a window from that day's
            // midnight to the next midnight: 24 hours, or 23 or 25 across a daylight saving
            // change. With no date picked, the day after today is used.
            Long endTime = 0L;
            if (dpEndTime.getDate() != null) {
                endTime = dpEndTime.getDate().plusDays(1L).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } else {
                endTime = LocalDate.now().plusDays(1L).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            return endTime;
        }
    }
}
