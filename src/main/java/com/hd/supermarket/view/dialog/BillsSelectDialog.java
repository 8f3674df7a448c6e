/*
 * Builds a document-picker dialog with two paged tables, one of purchase-receipt bills and one of
 * stock-allocation bills, both filtered by the date range in the top bar. The static loadDialog
 * entry point resets the shared static commodity list and constructs the dialog. A confirm button
 * under either table fills that list with one commodity per detail line of the selected bill, each
 * carrying that line's total count as its package quantity. The dialog then closes and loadDialog
 * returns the list. Both tables read the instance's date pickers when they load data, so the
 * pickers must exist before the tabs are built.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.MaterialPurchaseSynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.MaterialPurchaseDetailDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.StockAllocationDetailDto;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.event.EnterKeyListener;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 单据选择弹框
 *
 */
public class BillsSelectDialog extends JDialog {

    private static String title="选择单据";
    /**
     * Static and shared by every dialog instance; loadDialog replaces it with an empty list, and
     * the confirm handlers of both tables write into it.
     */
    private static List<Commodity> commodities;
    private static JPanel topPanel;
    /**
     * Read by both tables' getData on every load, so they are created in contentPanel before
     * either table is built and searched.
     */
    private JDatePicker txtBeginTime;
    private JDatePicker txtEndTime;
    JPageTable2<MaterialPurchaseDto> purchaseRecordPanel;
    JPageTable2<StockAllocationDto> allocateRecordPanel;

    /**
     * Returns the static list as it stands once the constructor returns, which is empty unless a
     * confirm handler filled it during that time; each call starts from a fresh empty list.
     */
    public static Collection<Commodity> loadDialog(){
        commodities = new ArrayList<>();
        new BillsSelectDialog();
        return commodities;
    }

    protected BillsSelectDialog() {
        super(title);
        initComponents();
    }

    /**
     * Lays out the date and search bar above a two-tab pane and wires the search button to
     * whichever tab is selected.
     */
    @Override
    protected Component contentPanel() {
        JPanel jPanel = new JPanel();
        jPanel.setPreferredSize(new Dimension(1024, 610));
        topPanel=new JPanel(new FlowLayout(FlowLayout.LEFT,10,5));
        topPanel.setPreferredSize(new Dimension(1024,40));
        // Both pickers are created before the addTab calls below, because building each tab
        // immediately runs a search whose getData reads these pickers.
        txtBeginTime   = new JDatePicker();
        txtEndTime     = new JDatePicker();

        JLabel jlbTime       = new JLabel(); jlbTime.setText("  时间：");
        JLabel jlbSeparate   = new JLabel(); jlbSeparate.setText("-");

        // Pickers show date and time, but getData formats them as "yyyy-MM-dd", so only the day
        // part reaches the query.
        txtEndTime.setFormats("yyyy-MM-dd HH:mm:ss"); txtEndTime.setDates(DateUtils.dateAdd(1));
        txtEndTime.setPreferredSize(new Dimension(180, 35));
        txtBeginTime.setFormats("yyyy-MM-dd HH:mm:ss"); txtBeginTime.setDateToToday();
        txtBeginTime.setPreferredSize(new Dimension(180, 35));;

        topPanel.add(jlbTime); topPanel.add(txtBeginTime); topPanel.add(jlbSeparate);
        topPanel.add(txtEndTime);

        JText txtSearch = new JText("", "搜索：单号");
        txtSearch.setPreferredSize(new Dimension(150,35));
        JButton btnSearch = new JButton(); btnSearch.setText("查 询");
        btnSearch.setPreferredSize(new Dimension(80, 35));
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(Color.WHITE);

        topPanel.add(txtSearch); topPanel.add(btnSearch);

        // The bill-number box is added to the bar but hidden, so only the search button can start
        // a query.
        txtSearch.setVisible(false);// 隐藏单号查询

        // 功能绑定
        txtSearch.addKeyListener(new EnterKeyListener(){
            @Override
            public void enterKeyReleased(KeyEvent e) {
                // Pressing Enter in the search box reuses the button's handler instead of
                // repeating the search logic.
                btnSearch.doClick();
            }
        });

        // 数据面板
        JTabbedPane contentPanel = new JTabbedPane(JTabbedPane.TOP);
        contentPanel.setPreferredSize(new Dimension(1024, 560));
        contentPanel.setFocusable(false);
        contentPanel.setUI(new CustomTabbedPaneUI());// 设置样式

        // 添加面板
        contentPanel.addTab("采购入库", PurchaseRecordPanel());
        // The tab order here fixes the indexes the search switch relies on: 0 is purchase
        // receipts, 1 is allocations.
        contentPanel.addTab("调拨单", AllocateRecordPanel());
        contentPanel.addChangeListener( e -> {
            contentPanel.getSelectedIndex();
        });

        jPanel.add(topPanel, BorderLayout.EAST);
        jPanel.add(contentPanel, BorderLayout.CENTER);

        // The trimmed box text is passed as the "waterCode" filter, and only the table in the
        // visible tab is searched; other tab indexes do nothing.
        btnSearch.addActionListener(e -> {
            String content = txtSearch.getText().trim();
            Map<String, Object> waterCodeMap = Utils.getMap("waterCode", content);
            int selectedIndex = contentPanel.getSelectedIndex();
            switch (selectedIndex){
                case 0:
                    purchaseRecordPanel.search(waterCodeMap);
                    break;
                case 1:
                    allocateRecordPanel.search(waterCodeMap);
                    break;
                default:
                    break;
            }
        });
        return jPanel;
    }

    /**
     * 调拨记录
     */
    private Component AllocateRecordPanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        // Allocation-bill table: it loads pages through StockSynchronized and maps each bill to
        // eight display columns.
        allocateRecordPanel = new JPageTable2<StockAllocationDto>() {
            // 0：未审核，1：已审核
            String[] statusText = new String[]{"<html><span style=\"color:red\">未审核</span></html>",
                    "<html><span style=\"color:green\">已审核</span></html>"};
            // 调拨状态 0未调拨 1部分调拨 2调拨完成
            String[] purchaseStatusText = new String[]{"<html><span style=\"color:red;\">未调拨</span></html>",
                    "<html><span style=\"color:blue;\">部分调拨</span></html>",
                    "<html><span style=\"color:green;\">调拨完成</span></html>"};

            // Adds the date range to the page's own parameter map and writes it back, then fetches
            // allocation-type bills; any "waterCode" entry already in the map is kept alongside
            // the dates.
            @Override
            public List<StockAllocationDto> getData(Pages<?> page) {
                Map<String, Object> params = page.getParams();
                params.put("purchaseBeginTime", DateUtils.dateToDateStr(BillsSelectDialog.this.txtBeginTime.getDates(), "yyyy-MM-dd"));
                params.put("purchaseEndTime", DateUtils.dateToDateStr(BillsSelectDialog.this.txtEndTime.getDates(), "yyyy-MM-dd"));
                page.setParams(params);
                return StockSynchronized.findStockAllocation(page, StockAllocationType.Allocation);
            }

            // Status must be 0 (unreviewed) or 1 (reviewed), and allocation status 0, 1 or 2,
            // because each is used directly as an array index into the coloured HTML labels.
            @Override
            protected String[] getRowData(StockAllocationDto e) {
                return new String[]{
                        e.getWaterCode(),//单号
                        e.getOutShopName(),//调拨门店
                        Utils.toString(e.getTotalCount()),//单据数量
                        Utils.toString(e.getTotalAmount()),//单据金额
                        statusText[e.getStatus()],//状态
                        purchaseStatusText[e.getPurchaseStatus()],//调拨状态
                        e.getPurchaseEmployeeName(),//制单人
                        e.getPurchaseTime()// 制单日期
                };
            }

            // Eight widths, one per column name and row value, in the same order.
            @Override
            protected int[] getColumnWidth() {
                return new int[]{160, 160, 80, 80, 80, 80, 120, 120};
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{"业务单号", "调拨门店", "单据数量", "单据金额", "状态", "调拨状态", "制单人", "制单日期"};
            }


            /**
             * 获取操作按钮组
             * @return JPanel
             */
            @Override
            public JPanel getOperateButtonPanel() {
                // Handles the confirm button: with no row selected it returns and the dialog stays
                // open; otherwise it may rebuild the result list and always closes the dialog.
                ActionListener btnListener = e -> {
                    StockAllocationDto selectedEntity = allocateRecordPanel.getSelectedEntity();
                    if (selectedEntity == null) return;
                    List<StockAllocationDetailDto> stockAllocationDetails = selectedEntity.getStockAllocationDetails();
                    JButton curBtn = (JButton) e.getSource();
                    // The button's name, set to "enter" in the loop below, is what marks it as the
                    // confirm action.
                    if (curBtn.getName().equals("enter")){
                        // Clearing first means the result holds only the bill confirmed last, with
                        // no items left over from an earlier pick.
                        commodities.clear();
                        for (StockAllocationDetailDto stockAllocationDetail : stockAllocationDetails) {
                            Long outGoodsId = stockAllocationDetail.getOutGoodsId();
                            // Each detail line is resolved through its outgoing goods id to a
                            // commodity from the local commodity service; a bill with three detail
                            // lines yields three commodities, even when two lines share an id.
                            Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(outGoodsId);
                            // The line's total count is stored as the package quantity, so a line
                            // with a total count of 12 gives a commodity whose package quantity is
                            // 12.
                            commodity.setPackageQuantity(stockAllocationDetail.getTotalCount());
                            commodities.add(commodity);
                        }
                    }
                    BillsSelectDialog.this.dispose();
                };

                // 创建面板上的按钮
                JPanel buttonPanel = super.getOperateButtonPanel();
                buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
                //按钮配置
                String[][] btnVlaues = new String[][]{
                        {"确 定","enter"},
                };

                // Each entry is {label, name}; the name, not the label text, is what the listener
                // checks.
                for (String[] btnVal : btnVlaues) {
                    JButton btn = new JButton(btnVal[0]);
                    btn.setName(btnVal[1]);
                    btn.setBackground(Color.WHITE);
                    btn.setForeground(ColorConfig.COMMON_ORANGE);
                    btn.setBorder(App.Swing.BUTTON_BORDER);
                    btn.setPreferredSize(new Dimension(80, 35));
                    btn.addActionListener(btnListener);
                    buttonPanel.add(btn);
                }
                return buttonPanel;
            }
        };
        // Loads the first page right away, using the default date range set in contentPanel.
        allocateRecordPanel.search();
        jPanel.add(allocateRecordPanel.getConentPanel(), BorderLayout.CENTER);
        return jPanel;
    }

    /**
     * 采购记录
     * @return 采购记录面板
     */
    private Component PurchaseRecordPanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        // Purchase-receipt table: it has the same structure as the allocation table, with ten
        // columns and no allocation-status column.
        purchaseRecordPanel = new JPageTable2<MaterialPurchaseDto>() {

            // 0：未审核，1：已审核
            String[] statusText = new String[]{"<html><span style=\"color:red\">未审核</span></html>",
                    "<html><span style=\"color:green\">已审核</span></html>"};

            @Override
            public List<MaterialPurchaseDto> getData(Pages<?> page) {
                Map<String, Object> params = page.getParams();
                params.put("purchaseBeginTime", DateUtils.dateToDateStr(BillsSelectDialog.this.txtBeginTime.getDates(), "yyyy-MM-dd"));
                params.put("purchaseEndTime", DateUtils.dateToDateStr(BillsSelectDialog.this.txtEndTime.getDates(), "yyyy-MM-dd"));
                page.setParams(params);
                // Restricts results to purchase-type bills of the shop in the current session,
                // within the selected date range.
                return MaterialPurchaseSynchronized.findMateriaPurchase(page, MaterialPurchaseType.Purchase, Session.currentSession().getShopId());
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{160, 160, 160, 120, 80, 80, 120, 160, 120, 160};
            }

            // Status 0 or 1 indexes statusText; the order of the returned values must match
            // getColumnNames and getColumnWidth.
            @Override
            protected String[] getRowData(MaterialPurchaseDto e) {
                return new String[]{e.getWaterCode(),                       // 业务单号
                        e.getShopName(),                                    // 门店
                        e.getCompanyName(),                                 // 供应商
                        Utils.toString(e.getTotalCount()),                  // 单据数量
                        Utils.toString(e.getTotalAmount()),                 // 单据金额
                        statusText[e.getStatus()],                          // 状态
                        e.getPurchaseEmployeeName(),                        // 制单人
                        e.getPurchaseTime(),                                // 制单日期
                        e.getReviewEmployeeName(),                          // 审核人
                        e.getReviewTime()                                   // 审核日期
                };
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{"业务单号", "门店", "供应商名称", "单据数量", "单据金额", "状态", "制单人", "制单日期", "审核人", "审核日期"};
            }


            /**
             * 获取操作按钮组
             *
             * @return JPanel
             */
            @Override
            public JPanel getOperateButtonPanel() {
                // Same flow as the allocation confirm handler, except that commodities are looked
                // up by the detail's goods id.
                ActionListener btnListener = e -> {
                    MaterialPurchaseDto selectedEntity = purchaseRecordPanel.getSelectedEntity();
                    if (selectedEntity == null) return;
                    List<MaterialPurchaseDetailDto> materialPurchaseDetails = selectedEntity.getMaterialPurchaseDetails();
                    JButton curBtn = (JButton) e.getSource();
                    if (curBtn.getName().equals("enter")){
                        // Reset so the returned list reflects only this bill's detail lines.
                        commodities.clear();
                        for (MaterialPurchaseDetailDto materialPurchaseDetailDto : materialPurchaseDetails) {
                            Long goodsId = materialPurchaseDetailDto.getGoodsId();
                            Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(goodsId);
                            // The purchased total count of the line becomes the commodity's
                            // package quantity in the returned list.
                            commodity.setPackageQuantity(materialPurchaseDetailDto.getTotalCount());
                            commodities.add(commodity);
                        }
                    }
                    // The dialog closes whether or not the list was rebuilt, once a row was
                    // selected.
                    BillsSelectDialog.this.dispose();
                };

                // 创建面板上的按钮
                JPanel buttonPanel = super.getOperateButtonPanel();
                buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
                //按钮配置
                String[][] btnVlaues = new String[][]{
                        {"确 定","enter"},
                };

                for (String[] btnVal : btnVlaues) {
                    JButton btn = new JButton(btnVal[0]);
                    btn.setName(btnVal[1]);
                    btn.setBackground(Color.WHITE);
                    btn.setForeground(ColorConfig.COMMON_ORANGE);
                    btn.setBorder(App.Swing.BUTTON_BORDER);
                    btn.setPreferredSize(new Dimension(80, 35));
                    btn.addActionListener(btnListener);
                    buttonPanel.add(btn);
                }
                return buttonPanel;
            }
        };
        // Runs the first query for the purchase tab while the dialog is being built, before the
        // allocation tab is added.
        purchaseRecordPanel.search();
        jPanel.add(purchaseRecordPanel.getConentPanel(), BorderLayout.CENTER);
        return jPanel;
    }

}
