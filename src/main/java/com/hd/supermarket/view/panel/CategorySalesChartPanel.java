/*
 * Draws two 3D pie charts of category sales, one for amount and one for quantity, over a date
 * range picked in CheckoutTimePanel. loadData builds a map holding the session's shop id and the
 * range as epoch milliseconds, asks the order item service for datasets, and renders each dataset
 * to an image sized from the main frame. Each image is set as the icon of a label. The charts are
 * built once during construction, again when the search button is pressed, and each time the panel
 * is shown, when load queues loadData on the Swing event thread. getInstance shares one instance.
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

public class CategorySalesChartPanel extends JPanel implements IBindListener,ILoad {
    private static CategorySalesChartPanel instance;
    private static String search = "查询";
    private static String time = "时间:";

    public static final String COMPONENT_NAME = CategorySalesChartPanel.class.getSimpleName();

    private JButton btnSearch;
    private JPanel searchPanel;
    private JPanel spOrderList;
    private JLabel lblDataChart;
    private JLabel lblQtyDataChart;

    private CheckoutTimePanel checkoutTimePanel;

    /**
     * Protected; callers normally use getInstance, which caches the one instance.
     */
    protected CategorySalesChartPanel() {
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        this.initComponents();
    }

    private void initComponents() {

        searchPanel = new JPanel();
        btnSearch = new JConfirmButton();

        searchPanel.setLayout(new JFlowLayout());
        checkoutTimePanel = new CheckoutTimePanel();
        searchPanel.add(checkoutTimePanel);

        btnSearch.setText(search);
        // Keeps the width the button's text needs and forces the height to 30 pixels.
        Dimension btnSearchSize = btnSearch.getPreferredSize();
        btnSearchSize.height = 30;
        btnSearch.setPreferredSize(btnSearchSize);
        searchPanel.add(btnSearch);

        this.add(searchPanel, BorderLayout.NORTH);

        lblDataChart = new JLabel();
        lblDataChart.setFont(FontConfig.boldFont);
        lblQtyDataChart = new JLabel();
        lblQtyDataChart.setFont(FontConfig.boldFont);

        // Runs after both chart labels exist, because it only sets their icons. Adding the labels
        // to a container can come afterwards.
        loadData();
        spOrderList = new JPanel(new BorderLayout());
        spOrderList.add(lblDataChart,BorderLayout.WEST);
        spOrderList.add(lblQtyDataChart,BorderLayout.EAST);

        this.add(spOrderList, BorderLayout.CENTER);

        bindListener();
    }

    @Override
    public void bindListener() {
        btnSearch.addActionListener(e -> loadData());
    }

    public void loadData() {
        // The range comes from the pickers as epoch milliseconds: start inclusive at midnight, end
        // at the next midnight.
        Map<String, Object> map = Utils.getMap("shopId",Session.currentSession().getShopId());
        map.put("startTime",checkoutTimePanel.getBeginTime());
        map.put("endTime",checkoutTimePanel.getEndTime());
        List<DefaultPieDataset> defaultPieDatasets = GetSqlite.getInstance().getOrderItemService().categorySalesRankingData(map);
        // With a null or empty result, both charts are drawn from a null dataset. Otherwise
        // element 0 feeds the amount chart and element 1 feeds the quantity chart.
        boolean empty = Utils.isEmpty(defaultPieDatasets);
        String[] colors1 = {"#f3711e"};
        String[] colors2 = {"#2ca33b"};
        BufferedImage bufferedImage;
        BufferedImage bufferedImageQty;
        try {
            // Each chart is (width - 200) / 2 wide and height - 150 tall, so a 1400×900 frame
            // gives 600×750 per chart.
            int width = MainFrame.getInstance().getWidth();
            int height = MainFrame.getInstance().getHeight();
            bufferedImage = JfreeChartUtils.create3DPieChartImage(empty ? null:defaultPieDatasets.get(0), "分类销售金额", true, true, colors1,(width-200)/2, height-150);
            lblDataChart.setIcon(new ImageIcon(bufferedImage));
            bufferedImageQty = JfreeChartUtils.create3DPieChartImage(empty ? null:defaultPieDatasets.get(1), "分类销售数量", true, true, colors2,(width-200)/2, height-150);
            lblQtyDataChart.setIcon(new ImageIcon(bufferedImageQty));
        } catch (Exception e) {
            // Any failure while building the charts is only printed. If it happens after the first
            // icon is set, the amount chart is updated and the quantity chart keeps its old image.
            e.printStackTrace();
        }
    }

    public static CategorySalesChartPanel getInstance() {
        if (instance == null) {
            instance = new CategorySalesChartPanel();
        }
        return instance;
    }

    @Override
    public void setVisible(boolean aFlag) {
        // Here the panel is shown first. load then defers the rebuild with invokeLater, so it runs
        // after the current event has finished.
        super.setVisible(aFlag);
        if (aFlag) {
            load();
        }
    }

    @Override
    public void load() {
        SwingUtilities.invokeLater(()->loadData());
    }

    private class CheckoutTimePanel extends JPanel {

        private DatePicker dpBeginTime;

        private DatePicker dpEndTime;

        public CheckoutTimePanel() {
            this.initComponents();
        }

        private void initComponents() {

            JLabel jLabel1 = new JLabel();
            dpBeginTime = new DatePicker();
            JLabel jLabel2 = new JLabel();
            dpEndTime = new DatePicker();

            // Both pickers start at today, so the first load covers the current day.
            dpBeginTime.setDateToToday();
            dpEndTime.setDateToToday();

            jLabel1.setText(time);

            jLabel2.setText("-");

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
                                    .addComponent(dpEndTime, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
            );
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(dpBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(dpEndTime, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
            );
        }

        public Long getBeginTime() {
            // Midnight of the chosen day in the system default time zone, expressed as epoch
            // milliseconds.
            if (dpBeginTime.getDate() != null) {
                LocalDateTime dateTime = dpBeginTime.getDate().atStartOfDay();
                return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            // If the picker is cleared, this falls back to the start of today.
            return LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }

        // start of the day after the chosen end date, so the whole end day is included
        public Long getEndTime() {
            if (dpEndTime.getDate() != null) {
                return dpEndTime.getDate().plusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            // If the end picker is cleared, the fallback is the next midnight, so the range still
            // covers all of today.
            return LocalDate.now().plusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }
}
