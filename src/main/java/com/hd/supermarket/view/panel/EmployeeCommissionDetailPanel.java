/*
 * Shows a paged table of employee commission sales records, filtered by a date range, a text query
 * and an employee, with totals across all matching rows and an Excel export. The inner DataTable
 * fetches each page through getData, which reads the top bar's current widget values via
 * getParams. So a search, a page turn, the totals and the export all use the filters on screen at
 * that moment. The totals and the export both fetch every matching row as one page of
 * Integer.MAX_VALUE rows. getInstance creates one shared instance on first call, and showing the
 * panel reloads the table on the event thread.
 */
package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.EmployeeCommissionEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.EmployeeCommissionDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.ExportExecl;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import tk.mybatis.mapper.entity.Example;

public class EmployeeCommissionDetailPanel extends JPanel implements ILoad {
    private static final long serialVersionUID = -5682763426745826496L;


    /**
     * These are the nine column titles, split on commas by getColumnNames. They must stay in the
     * same order as the nine values that getRowData returns.
     */
    private static String tableTitle = "序号,订单号,员工,商品条码,商品名称,销售数量,销售金额,提成金额,销售时间";
    /**
     * Holds the instance that getInstance creates on its first call and returns after that.
     */
    private static EmployeeCommissionDetailPanel employeeCommissionDetail;

    public final static String COMPONENT_NAME = EmployeeCommissionDetailPanel.class.getSimpleName();

    /**
     * This is the filter bar. getParams scans only its direct children for the text field and the
     * combo box, so those widgets must be added straight to this panel.
     */
    private JPanel topContentTwoPanel;

    private DataTable dataTable;

    private JLabel lblStatisticsInfo;

    private JDatePicker txtBeginTime;
    private JDatePicker txtEndTime;


    public EmployeeCommissionDetailPanel() {
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        this.init();
    }

    public void init() {
        Dimension comboBoxSize = new Dimension(150, 30);

        JPanel topPanel = new JPanel(new GridLayout(1, 1));
        topPanel.setBackground(Color.WHITE);
        topContentTwoPanel = new JPanel(new JFlowLayout(FlowLayout.LEFT));
        topContentTwoPanel.setOpaque(false);

        this.txtBeginTime = new JDatePicker();
        this.txtEndTime = new JDatePicker();

        JLabel jlbTime = new JLabel();
        jlbTime.setText("时间：");
        JLabel jlbSeparate = new JLabel();
        jlbSeparate.setText("-");

        // Both pickers start at today, so the first load covers the current day only, from its
        // start to its end.
        this.txtEndTime.setFormats("yyyy-MM-dd");
        this.txtEndTime.setDateToToday();

        this.txtBeginTime.setFormats("yyyy-MM-dd");
        this.txtBeginTime.setDateToToday();

        this.txtEndTime.setPreferredSize(new Dimension(180, 30));
        this.txtBeginTime.setPreferredSize(new Dimension(180, 30));

        topContentTwoPanel.add(jlbTime);
        topContentTwoPanel.add(txtBeginTime);
        topContentTwoPanel.add(jlbSeparate);
        topContentTwoPanel.add(txtEndTime);

        JText txtSearch = new JText("", "单号/名称/条码");
        txtSearch.setName("orderCode");
        txtSearch.setPreferredSize(comboBoxSize);
        txtSearch.requestFocusInWindow();
        JLabel lblKeyboard = Common.createKeyboard(txtSearch, txt -> {
        });

        JComboBox<JOption> jcbEmployee = new JComboBox<>();
        JOption[] jOptions = null;

        // A user whose identity ranks above Utils.TWO gets only their own entry, so the employee
        // filter always limits results to them. Any other user sees every user, listed after a
        // first entry with id -1, which getParams treats as no employee filter.
        if (Session.currentSession().getUser().getIdentity().compareTo(Utils.TWO) > 0) {
            JOption jOption = new JOption(Session.currentSession().getUserName(), Session.currentSession().getUserId());
            jOptions = new JOption[]{jOption};
        } else {
            List<User> userEntities = GetSqlite.getInstance().getUserService().selectAll();
            User userEntity = new User();
            userEntity.setId(-1L);
            userEntity.setNickname("全部员工");
            // The entry goes in at index 0, so "all employees" is the first option in the list.
            userEntities.add(0, userEntity);
            jOptions = userEntities.stream().map(e -> new JOption(e.getNickname(), Utils.toString(e.getId()))).toArray(JOption[]::new);
        }


        jcbEmployee.setModel(jOptions);
        jcbEmployee.setPreferredSize(comboBoxSize);

        topContentTwoPanel.add(txtSearch);
        topContentTwoPanel.add(lblKeyboard);
        topContentTwoPanel.add(jcbEmployee);

        JButton btnSearch = new JButton();
        btnSearch.setText("查询");
        btnSearch.setPreferredSize(new Dimension(80, comboBoxSize.height));
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(Color.WHITE);
        // The search button reloads both the page and the totals, and both read the current filter
        // values through getParams.
        btnSearch.addActionListener(e -> dataTable.load());

        topContentTwoPanel.add(btnSearch);

        JButton btnExportExecl = new JButton();
        btnExportExecl.setText("导出Excel");
        btnExportExecl.setPreferredSize(new Dimension(100, comboBoxSize.height));
        btnExportExecl.setBackground(ColorConfig.COMMON_GREEN);
        btnExportExecl.setForeground(Color.WHITE);
        btnExportExecl.addActionListener(e -> {
            // getRowCount only checks whether the visible page has rows. The export itself
            // refetches every matching row through getAllData.
            if (dataTable.getRowCount() > 0) {
                FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "保存文件", FileDialog.SAVE);
                fileDialog.setFile("员工提成明细");
                fileDialog.setVisible(true);
                // If the user cancels the dialog, the AWT FileDialog returns a null directory, and
                // this check skips the export.
                if (Utils.isNotEmpty(fileDialog.getDirectory())) {
                    ExportExecl<EmployeeCommissionDto> countExportExecl = new ExportExecl<EmployeeCommissionDto>() {
                        //导出时调用
                        @Override
                        public String[] getRowData(EmployeeCommissionDto employeeCommissionDto) {
                            // getAllData has just reset index to 0, so the exported rows are
                            // numbered from 1 no matter which page is on screen.
                            return dataTable.getRowData(employeeCommissionDto);
                        }
                    };
                    countExportExecl.export(fileDialog.getFile(), fileDialog.getDirectory(), dataTable.getColumnNames(), dataTable.getAllData());
                }
            } else {
                MessageDialog.show("暂无数据导出!");
            }
        });
        topContentTwoPanel.add(btnExportExecl);
        topPanel.add(topContentTwoPanel);

        Map<String, Object> initParams = new HashMap<>();
        initParams.put("beginTime", DateUtils.todayStamp());

        this.dataTable = new DataTable();

        this.dataTable.search(initParams);
        this.dataTable.loadStatistics();

        JPanel conentPanel = this.dataTable.getConentPanel();
        conentPanel.setBorder(App.Swing.TOP_BORDER);

        this.add(topPanel, BorderLayout.NORTH);
        this.add(conentPanel, BorderLayout.CENTER);
    }


    /**
     * Builds the filter map passed to the commission service. The start date becomes the beginning
     * of its day and the end date becomes the end of its day, so a single-day range covers the
     * whole day. A key is added only when it has a value, so an empty query or "all employees"
     * adds no filter.
     */
    Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        Component[] components = this.topContentTwoPanel.getComponents();
        Date beginTime = this.txtBeginTime.getDates();
        if (beginTime != null) {
            params.put("beginTime", DateUtils.stampToDay(beginTime));
        }

        Date endTime = this.txtEndTime.getDates();

        if (endTime != null) {
            params.put("endTime", DateUtils.stampToDayEnd(endTime));
        }

        // Each non-empty text field among the bar's children writes to the same "query" key. If
        // more than one has text, the last one wins.
        Stream.of(components).filter(c -> c instanceof JTextField).forEach(c -> {
            JTextField testField = (JTextField) c;
            String text = testField.getText();
            if (Utils.isNotEmpty(text)) {
                params.put("query", text);
            }
        });

        Stream.of(components).filter(c -> c instanceof JComboBox).forEach(e -> {
            JComboBox comboBox = (JComboBox) e;
            // The option value "-1" marks the "all employees" entry, and it is left out of the
            // map.
            String stringValue = comboBox.getSelectedItem().getStringValue();
            if (!"-1".equals(stringValue)) {
                params.put("employeeId", stringValue);
            }
        });

        return params;
    }

    /**
     * The table subclass feeds JPageTable with commission rows. It also numbers those rows and
     * shows the totals line above the paging controls.
     */
    class DataTable extends JPageTable<EmployeeCommissionDto> {

        protected JLabel lblStatisticsInfo;

        /**
         * Holds the sequence number of the last row rendered. getData sets it to the page's
         * starting offset, and getRowData increments it before each use. For example, page 3 with
         * page size 20 sets it to 40, so that page's first row shows 41.
         */
        int index = 0;

        /**
         * Takes the content panel's child at index 1 out of that panel. It then re-adds that child
         * at the bottom of a new panel, with the totals label above it, and places the new panel
         * in the south. This relies on the parent having built at least two children.
         */
        protected void initComponents() {
            super.initComponents();

            Component component = this.conentPanel.getComponent(1);

            this.conentPanel.remove(component);

            JPanel operatePanel = new JPanel();
            operatePanel.setLayout(new BorderLayout());
            operatePanel.add(component, BorderLayout.SOUTH);

            this.lblStatisticsInfo = new JLabel();
            lblStatisticsInfo.setOpaque(true);
            lblStatisticsInfo.setBackground(Color.WHITE);
            lblStatisticsInfo.setPreferredSize(new Dimension(100, 30));
            lblStatisticsInfo.setFont(new Font(FontConfig.Microsoft_YaHei, Font.BOLD, 15));
            operatePanel.add(lblStatisticsInfo, BorderLayout.NORTH);

            this.conentPanel.add(operatePanel, BorderLayout.SOUTH);
        }

        /**
         * The stored example is passed on, but the filters actually come from getParams. The
         * totals are refreshed after the page so that both reflect the same filter values.
         */
        public void load() {
            this.search(this.example);
            this.loadStatistics();
        }

        @Override
        public PageInfo<EmployeeCommissionDto> getData(PageInfo<EmployeeCommissionDto> pageInfo, Example example) {
            // A page number of 0 is treated as page 1. Without this, the index would start at
            // minus the page size and the row numbers would go negative.
            if (pageInfo.getPageNum() == 0) {
                pageInfo.setPageNum(1);
            }
            this.index = (pageInfo.getPageNum() - 1) * pageInfo.getPageSize();
            // The Example argument is not used here. Filtering depends only on the outer panel's
            // widgets, which this method reads as it runs.
            return GetSqlite.getInstance().getEmployeeCommissionService().selectLocalByPage(pageInfo, EmployeeCommissionDetailPanel.this.getParams());
        }


        /**
         * Sums every matching row, not just the current page, and shows each sum to two decimals.
         * The BigDecimal values are added as doubles. An empty result shows 0.00 for all three
         * totals.
         */
        public void loadStatistics() {
            List<EmployeeCommissionDto> allData = this.getAllData();

            double sumSalesQty = allData.stream().map(EmployeeCommissionEntity::getSalesQuantity).mapToDouble(BigDecimal::doubleValue).sum();
            double sumSalesAmount = allData.stream().map(EmployeeCommissionEntity::getSalesAmount).mapToDouble(BigDecimal::doubleValue).sum();
            double sumCommoissionAmount = allData.stream().map(EmployeeCommissionEntity::getCommissionAmount).mapToDouble(BigDecimal::doubleValue).sum();
            this.lblStatisticsInfo.setText(String.format("<html><div style=\"padding-left:15px;\"><span style=\"margin-left:15px;\">总销售数量:<span style=\"color:red\">%.2f</span></span>&nbsp;&nbsp;&nbsp;&nbsp;</span>" +
                    "<span style=\"margin-left:15px;\">总销售金额:<span style=\"color:red\">%.2f元</span></span>&nbsp;&nbsp;&nbsp;&nbsp;</span>" +
                    "<span style=\"margin-left:15px;\">总提成金额:<span style=\"color:red\">%.2f元</span></span></div></html>", sumSalesQty, sumSalesAmount, sumCommoissionAmount));
        }

        public List<EmployeeCommissionDto> getAllData() {
            PageInfo<EmployeeCommissionDto> allPageData = new PageInfo<>();
            // With page number 1, getData computes the offset as 0 times Integer.MAX_VALUE, which
            // is 0. So no overflow occurs, and all rows come back in one list.
            allPageData.setPageSize(Integer.MAX_VALUE);
            allPageData.setPageNum(1);
            return getData(allPageData, null).getList();
        }

        @Override
        protected int[] getColumnPosition() {
            // Gives alignments for the first five columns only: sequence, order code, employee,
            // barcode and product name.
            return new int[]{SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT};
        }

        @Override
        protected int[] getColumnWidth() {
            // Gives eight widths for the nine columns. The trailing comma does not add a ninth
            // element.
            return new int[]{60, 125, -1, -1, -1, 90, 90, 90,};
        }

        @Override
        public String[] getRowData(EmployeeCommissionDto e) {
            // The counter is incremented before it is used, so the first row of page 1 shows 1
            // rather than 0.
            this.index++;
            String[] value = {String.valueOf(index), e.getOrderCode(),
                    e.getEmployeeName(),
                    e.getBarCode(), e.getCommodityName(),
                    Utils.formatNumber(e.getSalesQuantity()),
                    Utils.formatMoney(e.getSalesAmount()),
                    Utils.formatMoney(e.getCommissionAmount()),
                    DateUtils.dateToDateTimeStr(e.getCreateTime())
            };

            return value;
        }

        @Override
        public String[] getColumnNames() {
            return tableTitle.split(",");
        }
    }

    /**
     * Creates the panel on the first call and returns that same instance every time after.
     */
    public static EmployeeCommissionDetailPanel getInstance() {
        if (employeeCommissionDetail == null) {
            employeeCommissionDetail = new EmployeeCommissionDetailPanel();
        }
        return employeeCommissionDetail;
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // The panel reloads each time it is shown, so it reflects the current filters and any new
        // data.
        if (aFlag) {
            this.load();
        }
    }

    @Override
    public void load() {
        // The reload is queued on the Swing event thread, so it runs after setVisible returns and
        // any pending UI events are handled.
        SwingUtilities.invokeLater(() -> {
            this.dataTable.load();
        });
    }
}
