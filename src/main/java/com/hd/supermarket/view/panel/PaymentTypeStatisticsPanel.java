/*
 * Shows payment records for the current shop over a chosen date range and payment method, as a
 * table beside a 3D pie chart of amounts by method. The panel is a lazily created singleton. Each
 * time it becomes visible, load() discards and rebuilds all child components and then refreshes
 * both views on the event queue; the search button also refreshes both. The table's getData and
 * the chart's loadData both build their query through getParams, which reads the method combo box
 * and the two date pickers, so both views filter on the same inputs.
 */
package com.hd.supermarket.view.panel;

import com.github.lgooddatepicker.components.DatePicker;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.jfree.JfreeChartUtils;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumDataTable;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.jfree.data.general.DefaultPieDataset;

/**
 * @description 支付方式
 */
public class PaymentTypeStatisticsPanel extends JPanel implements IBindListener, ILoad {

    /**
     * Shared instance returned by getInstance; load() removes and rebuilds the components through
     * this reference.
     */
    private static PaymentTypeStatisticsPanel instance;

    public final static String COMPONENT_NAME = PaymentTypeStatisticsPanel.class.getSimpleName();
    /**
     * Labels for the search bar and summary texts; orderItemInfo is split into the table headers
     * in getColumnNames.
     */
    private static String search = "查询", typeText = "方式:", orderItemInfo = "单号,类型,方式,金额,时间,", sumInfo = "共%s条记录", total = "合计",
            time = "时间:";

    private JButton btnSearch;
    private JPanel searchPanel;
    private JPanel spOrderList;
    private JLabel lblDataChart;
    private OrderItemTable tbOrderList;
    private CheckoutTimePanel checkoutTimePanel;
    private CommodityPanel commodityPanel;

    protected PaymentTypeStatisticsPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        searchPanel = new JPanel();
        btnSearch = new JConfirmButton();
        checkoutTimePanel = new CheckoutTimePanel();
        commodityPanel = new CommodityPanel();
        searchPanel.setLayout(new JFlowLayout());
        lblDataChart = new JLabel();
        lblDataChart.setFont(FontConfig.boldFont);
        // loadData reads the two filter panels and sets the icon on lblDataChart, so it must run
        // after those three are created above; moving it earlier would throw a
        // NullPointerException.
        this.loadData();
        searchPanel.add(this.commodityPanel);
        searchPanel.add(this.checkoutTimePanel);
        btnSearch.setText(search);
        Dimension btnSearchSize = btnSearch.getPreferredSize();
        // Keeps the button's preferred width but fixes its height to 30, the same preferred height
        // the filter panels give their inputs.
        btnSearchSize.height = 30;
        btnSearch.setPreferredSize(btnSearchSize);
        searchPanel.add(btnSearch);
        add(searchPanel, BorderLayout.NORTH);
        tbOrderList = new OrderItemTable();
        spOrderList = tbOrderList.getConentPanel();
        // Two equal columns, the record table on the left and the chart label on the right, which
        // is why loadData renders the chart at about half the frame width.
        JPanel contentPanel = new JPanel(new GridLayout(1, 2));
        contentPanel.add(spOrderList);
        contentPanel.add(lblDataChart);
        add(contentPanel, BorderLayout.CENTER);
        // Each rebuild creates a new button, so the listener is attached once per button instance.
        bindListener();
    }

    /**
     * 加载图表的数据
     */
    public void loadData() {
        // Builds the same filter map the table uses and asks the payment record service for a pie
        // dataset by method. The chart is written to the image file
        // App.ChartPathName.PIE_3D_CHART_PAYMENT_STATISTICS and read back into lblDataChart. Any
        // exception while rendering or reading is printed, and the label keeps its previous icon.
        Map<String, Object> params = new HashMap<String, Object>();
        this.getParams(params);
        DefaultPieDataset defaultPieDatasets = GetSqlite.getInstance().getPaymentRecordService().getMethodStatisticsData(params);
        String[] colors1 = new String[]{"#f3711e"};
        try {
            int width = MainFrame.getInstance().getWidth();
            int height = MainFrame.getInstance().getHeight();
            // Size follows the main frame: for a 1366 by 768 frame the chart is (1366 - 200) / 2 =
            // 583 wide and 768 - 130 = 638 high.
            JfreeChartUtils.create3DPieChart(defaultPieDatasets,
                    "支付方式统计",
                    true,
                    true,
                    colors1, null,
                    (width - 200) / 2,
                    height - 130,
                    App.ChartPathName.PIE_3D_CHART_PAYMENT_STATISTICS);
            BufferedImage bufferedImage = ImageIO.read(new File(App.ChartPathName.PIE_3D_CHART_PAYMENT_STATISTICS)); // 获得图片
            ImageIcon imageIcon = new ImageIcon(bufferedImage);
            lblDataChart.setIcon(imageIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindListener() {
        // The table search runs before the chart reload; both read the current filter widgets
        // through getParams.
        btnSearch.addActionListener(e -> {
            tbOrderList.search();
            this.loadData();
        });
    }

    /**
     * Created on first call and reused afterwards; the constructor already builds the components
     * and draws the chart once.
     */
    public static PaymentTypeStatisticsPanel getInstance() {
        if (instance == null) {
            instance = new PaymentTypeStatisticsPanel();
        }
        return instance;
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Only showing the panel triggers a refresh; hiding it leaves the components as they are.
        if (aFlag) {
            load();
        }
    }

    @Override
    public void load() {
        // Clears the search bar and content panel added by the previous initComponents before
        // fresh ones are built, so the new date pickers start again at today.
        instance.removeAll();
        instance.initComponents();
        // Queued on the event thread so the table search and the second chart render run after the
        // rebuilt components are in place.
        SwingUtilities.invokeLater(() -> {
            tbOrderList.search();
            loadData();
        });
    }

    private class CommodityPanel extends JPanel {
        private com.hd.supermarket.swing.JComboBox<JOption> txtType;

        public CommodityPanel() {
            initComponents();
        }

        private void initComponents() {

            JLabel jLabel1 = new JLabel();
            txtType = new com.hd.supermarket.swing.JComboBox<>();
            // Each option pairs a display name with a method code; getParams sends the code as
            // paymentMethod, except for the first option, whose -1 means no method filter is
            // added.
            JOption model[] = new JOption[]{
                    new JOption("全部", "-1"),
                    new JOption("现金", "0"),
                    new JOption("银联", "1"),
                    new JOption("微信", "2"),
                    new JOption("支付宝", "3"),
                    new JOption("扫码支付", "4"),
                    new JOption("移动和包", "5"),
                    new JOption("刷脸支付", "6"),
                    new JOption("消费机", "8"),
                    new JOption("优信支付", "10"),
                    new JOption("挂账支付", "11"),
                    new JOption("会员储值", "12"),
                    new JOption("积分抵现", "16"),
                    new JOption("其他", "9")

            };
            txtType.setModel(model);
            txtType.setFont(FontConfig.basicFont);
            jLabel1.setText(typeText);

            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);

            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel1)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(txtType, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
            );

            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(txtType, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
            );
        }

    }

    private class CheckoutTimePanel extends JPanel {
        private DatePicker dpBeginTime;
        private DatePicker dpEndTime;

        public CheckoutTimePanel() {
            initComponents();
        }

        private void initComponents() {

            JLabel jLabel1 = new JLabel();
            dpBeginTime = new DatePicker();
            JLabel jLabel2 = new JLabel();
            dpEndTime = new DatePicker();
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
                                    .addComponent(dpBeginTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(jLabel2)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(dpEndTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            );

            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dpBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dpEndTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        }

        public Long getBeginTime() {
            // Returns the start of the picked day in the system time zone as epoch milliseconds;
            // with no date picked, the start of today is used instead.
            if (dpBeginTime.getDate() != null) {
                LocalDateTime dateTime = dpBeginTime.getDate().atStartOfDay();
                return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            return LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }

        public Long getEndTime() {
            if (dpEndTime.getDate() != null) {
                // The end bound is the start of the day after the picked date, so picking the same
                // day in both pickers spans that whole day, usually 24 hours.
                return dpEndTime.getDate().plusDays(1L).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            return LocalDate.now().plusDays(1L).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }

    /**
     * One entry per table column, returned by getColumnPosition; only the fourth entry, for the
     * amount column, differs from the rest.
     */
    int[] columnPosition = new int[]{0, 0, 0, 2, 0};
    /**
     * Base widths for the five columns, scaled by the frame's horizontal scale factor.
     */
    int[] columnWidth = {
            (int) (200F * MainFrame.getScaleX()),
            (int) (80F * MainFrame.getScaleX()),
            (int) (80F * MainFrame.getScaleX()),
            (int) (80F * MainFrame.getScaleX()),
            (int) (180F * MainFrame.getScaleX())};

    private class OrderItemTable extends JSumDataTable<PaymentRecord> {

        int index = 0;

        OrderItemTable() {
            // Gives the table header a 40-pixel preferred height.
            this.getTableHeader().setPreferredSize(new Dimension(40, 40));
        }

        @Override
        protected String[] getRowData(PaymentRecord e) {
            // A null record yields an empty row instead of failing.
            if (e == null) {
                return new String[0];
            }
            Integer recordType = e.getRecordType();
            BigDecimal paymentAmount = e.getPaymentAmount();
            // Records whose type equals Utils.ONE are shown as negative amounts. A stored amount
            // of 12.50 displays as -12.50, while an amount that is already zero or negative is
            // left as it is, so it is never flipped to positive.
            if (Utils.ONE.equals(recordType) && paymentAmount.compareTo(BigDecimal.ZERO) == 1) {
                paymentAmount = paymentAmount.multiply(BigDecimal.valueOf(-1L));
            }
            return new String[]{
                    String.valueOf(e.getSourceId()),
                    PaymenRecordDto.getRecordTypeText(recordType),//单据类型
                    PaymenRecordDto.getPaymentMethodName(e.getPaymentMethod()),
                    Utils.formatNumber(paymentAmount),//消费金额
                    DateUtils.dateToDateStr(e.getCreateTime(), "yyyy-MM-dd HH:mm:ss")//消费时间
            };
        }


        @Override
        protected List<PaymentRecord> getData(Map<String, Object> params) {
            // Fills the table's map with the current filters before querying, so each search
            // reflects the widgets' present values.
            getParams(params);
            List<PaymentRecord> paymentRecords = GetSqlite.getInstance().getPaymentRecordService().selectParams(params);
            // A null or empty result becomes a new empty list, so the table never receives null
            // from here.
            if (Utils.isNotEmpty(paymentRecords)) {
                return paymentRecords;
            }
            return new ArrayList<>();
        }

        @Override
        protected String[] getColumnNames() {
            // The header string ends with a comma, but String.split drops trailing empty strings,
            // so this yields five names, matching the five cells of getRowData and the five
            // entries of columnPosition.
            return orderItemInfo.split(",");
        }

        @Override
        protected int[] getColumnPosition() {
            return columnPosition;
        }

        @Override
        protected PaymentRecord getSumData() {
            return null;
        }
    }

    private Map<String, Object> getParams(Map<String, Object> params) {
        // Mutates and returns the given map; startTime and endTime are the epoch-millisecond
        // bounds from CheckoutTimePanel.
        params.put("shopId", Session.currentSession().getShopId());
        params.put("startTime", checkoutTimePanel.getBeginTime());
        params.put("endTime", checkoutTimePanel.getEndTime());
        // Only a non-negative code adds paymentMethod, so choosing the -1 option leaves that key
        // out of the map.
        if (commodityPanel.txtType.getSelectedItem().getIntValue() >= 0) {
            String typeStr = commodityPanel.txtType.getSelectItemStringValue();
            params.put("paymentMethod", typeStr);
        }
        return params;
    }


}
