/*
 * Shows a sales-detail report: a search bar with a commodity text filter and a date range above a
 * table of per-commodity sales figures with a totals row. Pressing the search button, or the panel
 * becoming visible, calls the table's search. The table's getData hook then turns the filter
 * panels into a parameter map, queries the order-item service through GetSqlite, and keeps a
 * running total in sumOrderItem for getSumData. The cached isEnableTaxRate flag chooses between
 * two column sets (with or without a tax column), and load rebuilds the whole panel when the
 * configured value changes.
 */
package com.hd.supermarket.view.panel;

import com.github.lgooddatepicker.components.DatePicker;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JSumDataTable;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * 功能描述：销售流水
 */
public class ReportOrderDetailListPanel extends JPanel implements IBindListener, ILoad {

    /**
     * Single shared panel, created lazily by getInstance; load rebuilds its components through
     * this reference rather than through this.
     */
    private static ReportOrderDetailListPanel instance;
    private static String search = "查询";
    private static String commodity = "商品:";
    /**
     * Header list used when tax is enabled; split(",") drops the trailing empty string, so this
     * yields 9 names and orderItemInfo yields 8.
     */
    private static String orderItemInfo2 = "序号,商品条码,商品名称,销售数量,赠送数量,退货数量,折扣金额,总金额,税额,";
    private static String orderItemInfo = "序号,商品条码,商品名称,销售数量,赠送数量,退货数量,折扣金额,总金额,";
    private static String sumInfo = "共%s条记录";
    private static String total = "合计";
    private static String time = "时间:";


    public static final String COMPONENT_NAME = ReportOrderDetailListPanel.class.getSimpleName();

    /**
     * Tax setting captured when the panel is built; a value above zero adds the tax column, and
     * load compares it with the live config to detect a change.
     */
    private Integer isEnableTaxRate = ConfigProperties.isEnableTaxRateCheck();


    private JButton btnSearch;
    private JPanel searchPanel;
    private JPanel spOrderList;
    private OrderItemTable tbOrderList;
    private CheckoutTimePanel checkoutTimePanel;
    private CommodityPanel commodityPanel;

    /**
     * Protected so callers normally go through getInstance, which keeps one panel and lets load
     * reach it via the static field.
     */
    protected ReportOrderDetailListPanel() {
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        this.initComponents();
    }

    private void initComponents() {
        searchPanel = new JPanel();
        btnSearch = new JConfirmButton();
        searchPanel.setLayout(new JFlowLayout());
        checkoutTimePanel = new CheckoutTimePanel();
        commodityPanel = new CommodityPanel();
        searchPanel.add(commodityPanel);
        searchPanel.add(checkoutTimePanel);


        btnSearch.setText(search);
        Dimension btnSearchSize = btnSearch.getPreferredSize();
        // Only the height is forced to 30; the width stays whatever the button's text needs.
        btnSearchSize.height = 30;
        btnSearch.setPreferredSize(btnSearchSize);
        searchPanel.add(btnSearch);
        this.add(searchPanel, BorderLayout.NORTH);

        tbOrderList = new OrderItemTable();
        // The table hands back its own content panel, and that panel, not the bare table, is what
        // goes in the centre area.
        spOrderList = tbOrderList.getConentPanel();


        this.add(spOrderList, BorderLayout.CENTER);
        // Listeners are bound at the end of each build, so a rebuild in load wires the freshly
        // created button.
        this.bindListener();
    }

    @Override
    public void bindListener() {
        btnSearch.addActionListener(e -> {
            tbOrderList.search();
        });
    }

    /**
     * Lazy creation with no locking, so it relies on being called from the Swing event thread.
     */
    public static ReportOrderDetailListPanel getInstance() {
        if (instance == null) {
            instance = new ReportOrderDetailListPanel();
        }
        return instance;
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Only showing the panel triggers a reload; hiding it leaves the last results in place.
        if (aFlag) {
            load();
        }
    }

    @Override
    public void load() {
        // When the tax setting has flipped, the columns, headers and widths no longer match, so
        // every component is thrown away and recreated.
        if (!isEnableTaxRate.equals(ConfigProperties.isEnableTaxRateCheck())) {
            isEnableTaxRate = ConfigProperties.isEnableTaxRateCheck();
            // Removing the old children first keeps initComponents from stacking a second search
            // bar and table on top of the first.
            instance.removeAll();
            instance.initComponents();
        }
        // The search is queued on the event thread so it runs after any rebuild and the visibility
        // change have been processed.
        SwingUtilities.invokeLater(() -> {
            tbOrderList.search();
        });
    }

    private class CommodityPanel extends JPanel {
        private JPlaceholderText txtCommodity;

        public CommodityPanel() {
            this.initComponents();
        }

        //<editor-fold defaultstate="collapsed" desc="组件初始化">
        private void initComponents() {
            JLabel jLabel1 = new JLabel();
            txtCommodity = new JPlaceholderText();
            jLabel1.setText(commodity);
            // The keyboard label is tied to the commodity field with a callback that does nothing
            // with the entered text; the field's own text is read at search time.
            JLabel lblKeyboard = Common.createKeyboard(txtCommodity, txt -> {
            });

            txtCommodity.setPlaceholder(MessageConstant.MSG_INPUT_COMMODITY);

            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel1)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(txtCommodity, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lblKeyboard)
                            )
            );
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(lblKeyboard, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(txtCommodity, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
            );
        }
//</editor-fold>
    }


    private class CheckoutTimePanel extends JPanel {
        private DatePicker dpBeginTime;
        private DatePicker dpEndTime;

        public CheckoutTimePanel() {
            this.initComponents();
        }

        //<editor-fold defaultstate="collapsed" desc="组件初始化">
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
                            .addComponent(dpEndTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            );
        }

        /**
         * Converts the chosen start date to epoch milliseconds at local midnight in the system
         * zone; with no date picked it falls back to today's midnight.
         */
        public Long getBeginTime() {
            if (dpBeginTime.getDate() != null) {
                LocalDateTime dateTime = dpBeginTime.getDate().atStartOfDay();
                return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            return LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }

        /**
         * Returns local midnight of the day after the chosen end date, so the range reaches the
         * end of that whole day; picking the same day for both ends gives a span of about 24
         * hours.
         */
        public Long getEndTime() {
            if (dpEndTime.getDate() != null) {
                return dpEndTime.getDate().plusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            return LocalDate.now().plusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
//</editor-fold>
    }

    /**
     * One entry per column of the tax layout (9 values), passed unchanged to the base table for
     * both column sets.
     */
    int[] columnPosition = {0, 2, 2, 0, 0, 0, 4, 4, 4};
    /**
     * Widths for the tax layout, each scaled by the screen factor and truncated, e.g. a factor of
     * 1.5 turns 80 into 120.
     */
    int[] columnWidth2 = {(int) (80 * MainFrame.getScaleX()), (int) (125 * MainFrame.getScaleX()), (int) (145 * MainFrame.getScaleX()), (int) (75 * MainFrame.getScaleX()),
            (int) (70 * MainFrame.getScaleX()), (int) (70 * MainFrame.getScaleX()), (int) (65 * MainFrame.getScaleX()), (int) (100 * MainFrame.getScaleX())};

    int[] columnWidth = {(int) (80 * MainFrame.getScaleX()), (int) (125 * MainFrame.getScaleX()), (int) (200 * MainFrame.getScaleX()), (int) (75 * MainFrame.getScaleX()),
            (int) (75 * MainFrame.getScaleX()), (int) (75 * MainFrame.getScaleX()), (int) (65 * MainFrame.getScaleX())};
    /**
     * Totals row shared between getData, which replaces it after each query, and getSumData, which
     * hands it to the table.
     */
    OrderItemDto sumOrderItem;

    private class OrderItemTable extends JSumDataTable<OrderItemDto> {
        /**
         * Running row number; getData resets it to 0 so each search numbers rows from 1.
         */
        int index = 0;

        OrderItemTable() {
            // Header height is fixed at 40; the width of 40 here is passed along with it in the
            // Dimension.
            this.getTableHeader().setPreferredSize(new Dimension(40, 40));
        }

        @Override
        protected OrderItemDto getSumData() {
            // Before the first search there is no total yet, so an empty OrderItemDto stands in as
            // the totals row.
            if (sumOrderItem == null) {
                sumOrderItem = new OrderItemDto();
            }
            return sumOrderItem;
        }

        @Override
        protected String[] getRowData(OrderItemDto e) {
            // A null row yields an empty array and does not advance the row number.
            if (e == null) {
                return new String[]{};
            }
            index++;
            // A missing return quantity counts as zero so the negation below cannot fail.
            BigDecimal returnQty = e.getReturnQty();
            if (returnQty == null) {
                returnQty = BigDecimal.ZERO;
            }
            // Return quantity is shown negated, e.g. 3 returned displays as -3; the tax branch
            // adds the tax amount as a ninth cell.
            if (isEnableTaxRate > 0) {
                return new String[]{
                        String.valueOf(index), e.getCommodityBarcode(), e.getCommodityName(),
                        Utils.formatNumber(e.getQuantity()),Utils.formatNumber(e.getGiveQty()),Utils.formatNumber(returnQty.multiply(new BigDecimal(-1))),
                        Utils.formatNumber(e.getDiscountTotalAmount()),
                        Utils.formatMoney(e.getTotalAmount()),
                        Utils.formatMoney(e.getTaxTotalAmount())
                };
            } else {
                return new String[]{
                        String.valueOf(index), e.getCommodityBarcode(), e.getCommodityName(),
                        Utils.formatNumber(e.getQuantity()),Utils.formatNumber(e.getGiveQty()),Utils.formatNumber(returnQty.multiply(new BigDecimal(-1))),
                        Utils.formatNumber(e.getDiscountTotalAmount()),
                        Utils.formatMoney(e.getTotalAmount())
                };
            }
        }

        @Override
        protected List<OrderItemDto> getData(Map<String, Object> params) {
            // Resetting here relies on getData running before the rows of that search are built.
            index = 0;
            // Every query is limited to the current session's shop and the start and end times in
            // epoch milliseconds from the date panel.
            params.put("shopId", Session.currentSession().getShopId());
            params.put("startTime", checkoutTimePanel.getBeginTime());
            params.put("endTime", checkoutTimePanel.getEndTime());
            // An empty filter adds no commodity key; otherwise the text is wrapped in percent
            // signs, e.g. cola becomes %cola%.
            if (Utils.isNotEmpty(commodityPanel.txtCommodity.getText())) {
                String commodity = "%" + commodityPanel.txtCommodity.getText() + "%";
                params.put("commodity", commodity);
            }
            // The same parameter map filled above is passed straight to selectSalesSummary, so its
            // keys must match what that service reads.
            ServiceResult<List<OrderItemDto>> result = GetSqlite.getInstance().getOrderItemService().selectSalesSummary(params);
            if (result.isSuccess()) {
                // Totals are folded from a fresh OrderItemDto using OrderItemDto::add, so an empty
                // result gives an all-default totals row.
                sumOrderItem = result.getResult().stream().reduce(new OrderItemDto(), OrderItemDto::add);
                return result.getResult();
            }
            // On failure the totals are reset and an empty list is returned, so stale figures from
            // an earlier search are not shown.
            sumOrderItem = new OrderItemDto();
            return new ArrayList<>();
        }

        @Override
        protected String[] getColumnNames() {
            // Header names follow the cached tax flag, giving 9 columns when tax is enabled and 8
            // when it is not.
            return (isEnableTaxRate > 0) ? orderItemInfo2.split(",") : orderItemInfo.split(",");
        }

        @Override
        protected int[] getColumnWidth() {
            // Width arrays are chosen by the same flag as the headers, so both switch together
            // after load rebuilds the panel.
            if (isEnableTaxRate > 0) {
                return columnWidth2;
            }
            return columnWidth;
        }

        @Override
        protected int[] getColumnPosition() {
            return columnPosition;
        }
    }
}
