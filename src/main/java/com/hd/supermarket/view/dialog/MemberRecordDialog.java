/*
 * Shows one member's history in a dialog with five tabs: sales lines, account (payment) records,
 * points records, once-card projects, and once-card usage details. Each tab is a paged JPageTable2
 * whose getData always adds the member id before calling the MemberSynchronized or
 * OrderSynchronized lookups. A shared filter bar above the tabs changes which inputs are visible
 * whenever the selected tab changes. The search button builds a parameter map from the visible
 * inputs and passes it to the table of the current tab. The constructor must fill the static label
 * arrays and the discount map before the components are built, because the filter bar and row
 * rendering read them.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.OrderSynchronized;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.FoodSalesDetialDto;
import com.hd.supermarket.model.dto.MemberAccountRecordDto;
import com.hd.supermarket.model.dto.MemberIntegralRecordDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.EnterKeyListener;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog that holds the tables and the filter bar; loadDialog creates it for a member id.
 */
public class MemberRecordDialog extends JDialog {

    JPageTable2<FoodSalesDetialDto> goodsRecordTable;
    JPageTable2<MemberAccountRecordDto> accountRecordTable;
    JPageTable2<MemberIntegralRecordDto> integralRecordTable;
    JPageTable2<MemberOnceCardProjectEntity> onceCardRecordTable;
    JPageTable2<MemberOnceCardProjectEntity> onceCardDetailTable;
    private static JPanel topPanel;
    private JDatePicker txtBeginTime;
    private JDatePicker txtEndTime;
    /**
     * Maps user id to "code/nickname" for the authorizer and cashier columns.
     * AccountRecordTable.getData rebuilds it on every page load.
     */
    private Map<Long, String> userMap = new HashMap<>();
    private static String[] WATER_CATEGORY_TEXT;
    private static String[] RECORD_CATEGORY_TEXT;
    /**
     * Indexed by a record's waterType or recordType: 0 gives no prefix and 1 gives "-". Any other
     * index throws ArrayIndexOutOfBoundsException when a row is rendered.
     */
    static String[] SYMBOL_TEXT = {"", "-"};
    /**
     * Order matters: position i becomes combo value i+1 in the sales tab, and getDiscountText
     * reads index 0 (sale), 1 (return) and 3 (gift) directly.
     */
    static String[] itemStatus = {"销售", "退货", "折扣", "赠送", "会员折扣", "会员优惠", "促销","次卡"};
    /**
     * Each entry is "id_label". The constructor splits it on "_" into discountTypeMap, so "200_次卡"
     * maps key "200" to "次卡". A repeated id just overwrites the same label.
     */
    static String[] discountType = {"1_折扣", "2_会员折扣", "3_赠送", "4_会员优惠", "5_促销", "6_促销", "200_次卡",
            "10_促销", "50_促销", "11_促销", "51_促销", "52_促销", "52_促销", "13_促销", "53_促销",
            "54_换购", "14_换购", "55_促销", "15_促销", "150_满减优惠", "140_优惠券", "120_优惠", "100_抹零"};
    static Map<String, String> discountTypeMap = new HashMap<>();
    /**
     * Static, so every table's getData and the search button read whichever member id the last
     * constructed dialog stored here.
     */
    static Integer memberId;

    public MemberRecordDialog(Integer memberId) {
        super("会员记录");
        // Fails fast, before any static state is overwritten, so a null id never reaches the page
        // queries.
        if (memberId == null) {
            throw new NullPointerException("memberId is null");
        }
        MemberRecordDialog.memberId = memberId;
        WATER_CATEGORY_TEXT = MemberAccountRecordDto.WATER_CATEGORY_TEXT;
        RECORD_CATEGORY_TEXT = MemberIntegralRecordDto.RECORD_CATEGORY_TEXT;
        // Rebuilt on each construction so the map matches discountType exactly. Keys are the id
        // strings that getDiscountText looks up from a comma-separated id list.
        discountTypeMap = new HashMap<>();
        String[] strings = null;
        for (String data : discountType) {
            strings = data.split("_");
            discountTypeMap.put(strings[0], strings[1]);
        }
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel jPanel = new JPanel();
        // Dialog width follows the main frame minus 200 but never drops below 1024. A 1366-wide
        // frame gives 1166, and a 1100-wide frame gives 900, which is raised to 1024.
        int width = MainFrame.getInstance().getWidth() - 200;
        if(width<1024){
            width = 1024;
        }
        jPanel.setPreferredSize(new Dimension(width, 610));

        topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        topPanel.setPreferredSize(new Dimension(width, 40));
        //时间选择控制
        txtBeginTime = new JDatePicker();
        txtEndTime = new JDatePicker();
        //左面时间前面标签
        JLabel jlbTime = new JLabel();
        jlbTime.setText("  时间：");
        jlbTime.setFont(new Font("宋体", Font.PLAIN, 14));
        JLabel jlbSeparate = new JLabel();
        jlbSeparate.setText("-");

        // Both pickers use the same pattern that the search button later uses to format their
        // dates, so the display and the query text agree.
        txtEndTime.setFormats("yyyy-MM-dd HH:mm:ss");
        txtEndTime.setDates(DateUtils.dateAdd(1));
        txtEndTime.setPreferredSize(new Dimension(180, 35));

        txtBeginTime.setFormats("yyyy-MM-dd HH:mm:ss");
        txtBeginTime.setDateToToday();
        txtBeginTime.setPreferredSize(new Dimension(180, 35));

        topPanel.add(jlbTime);
        topPanel.add(txtBeginTime);
        topPanel.add(jlbSeparate);
        topPanel.add(txtEndTime);
//      筛选类型选择控制
        JComboBox<JOption> comboBox = new JComboBox<>();
        comboBox.setPreferredSize(new Dimension(135, 35));
        JOption allType = new JOption("全部类型", -1);
        List<JOption> list = new ArrayList<>();
        int j = 0;
        //加载积分记录类型选项
        for (int i = 0; i < RECORD_CATEGORY_TEXT.length; i++) {
            if (Utils.isNotEmpty(RECORD_CATEGORY_TEXT[i])) {
                JOption jOption = new JOption(RECORD_CATEGORY_TEXT[i], i);
                list.add(jOption);
                j++;
            }
        }
        // Slot 0 is reserved for the shared "all types" option with value -1, which the search
        // button turns into a null filter.
        JOption[] recordOptions = new JOption[j + 1];
        recordOptions[0] = allType;
        for (int i = 0; i < list.size(); i++) {
            recordOptions[i + 1] = list.get(i);
        }
        // Sales-tab options use 0 for "all", and 1..8 map to itemStatus order. Because greaterZero
        // rejects 0, choosing "all" leaves itemStatus out of the query.
        JOption[] discountOptions = new JOption[itemStatus.length + 1];
        discountOptions[0] = new JOption("全部类型", 0);
        for (int i = 0; i < itemStatus.length; i++) {
            discountOptions[i + 1] = new JOption(itemStatus[i], i + 1);
        }
        //加载支付记录类型选项
        List<JOption> waterList = new ArrayList<>();
        int k = 0;
        for (int i = 0; i < WATER_CATEGORY_TEXT.length; i++) {
            if (Utils.isNotEmpty(WATER_CATEGORY_TEXT[i])) {
                JOption jOption = new JOption(WATER_CATEGORY_TEXT[i], i);
                waterList.add(jOption);
                k++;
            }
        }
        JOption[] waterOptions = new JOption[k + 1];
        waterOptions[0] = allType;
        for (int i = 0; i < waterList.size(); i++) {
            waterOptions[i + 1] = waterList.get(i);
        }
        // Starts on the sales tab's options with the combo hidden, which matches tab 0 being
        // selected at first.
        comboBox.setModel(discountOptions);
        comboBox.setSelectedItem(discountOptions[0]);
        comboBox.setVisible(false);
        topPanel.add(comboBox);
//        查询条件为单号
        JText orderCodeSearch = new JText("", "搜索: 单号");
        orderCodeSearch.setPreferredSize(new Dimension(160, 35));
//        查询条件为商品名称/条码/简拼
        JText foodNameSearch = new JText("", "搜索:商品名称/条码/简拼");
        foodNameSearch.setPreferredSize(new Dimension(190, 35));
        //次卡搜索
        JText txtSearch = new JText("", "搜索：项目名称");
        txtSearch.setPreferredSize(new Dimension(150, 35));
        JButton btnSearch = new JButton();
        btnSearch.setText("查 询");
        btnSearch.setPreferredSize(new Dimension(80, 35));
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(Color.WHITE);

        topPanel.add(txtSearch);
        topPanel.add(orderCodeSearch);
        topPanel.add(foodNameSearch);
        topPanel.add(btnSearch);
        txtSearch.setVisible(false);
        // Pressing Enter in the project-name field runs the same search as the button.
        txtSearch.addKeyListener(new EnterKeyListener() {
            @Override
            public void enterKeyReleased(KeyEvent e) {
                btnSearch.doClick();
            }
        });
        JTabbedPane contentPanel = new JTabbedPane(JTabbedPane.TOP);
        contentPanel.setPreferredSize(new Dimension(width, 560));
        contentPanel.setFocusable(false);
        contentPanel.setUI(new CustomTabbedPaneUI());
        // Tab order fixes the indexes 0–4 used by both the change listener and the search
        // listener. Each get*Panel call also creates its table and loads its first page
        // immediately.
        contentPanel.addTab("消费记录", getGoodsRecordPanel());
        contentPanel.addTab("支付记录", getAccountRecordPanel());
        contentPanel.addTab("积分记录", getIntegralRecordPanel());
        contentPanel.addTab("次卡列表", getOnceCardRecordPanel());
        contentPanel.addTab("次卡详情", getOnceCardDetailPanel());
        // Each switch shows only the inputs that the new tab's search reads. Tabs 1 and 2 also
        // swap the combo model and reset it to "all", so a category chosen on one tab never
        // carries over to the other.
        contentPanel.addChangeListener(e -> {
            int i = contentPanel.getSelectedIndex();
            switch (i) {
                case 0: {
                    jlbTime.setText("  时间：");
                    comboBox.setModel(discountOptions);
                    comboBox.setSelectedItem(discountOptions[0]);
                    comboBox.setVisible(false);
                    orderCodeSearch.setVisible(true);
                    foodNameSearch.setVisible(true);
                    txtBeginTime.setVisible(true);
                    txtEndTime.setVisible(true);
                    jlbSeparate.setVisible(true);
                    txtSearch.setVisible(false);
                    break;
                }
                case 1: {
                    jlbTime.setText("  时间：");
                    orderCodeSearch.setVisible(false);
                    foodNameSearch.setVisible(false);
                    txtBeginTime.setVisible(true);
                    txtEndTime.setVisible(true);
                    jlbSeparate.setVisible(true);
                    comboBox.setModel(waterOptions);
                    comboBox.setSelectedItem(waterOptions[0]);
                    txtSearch.setVisible(false);
                    comboBox.setVisible(true);
                    break;
                }
                case 2: {
                    jlbTime.setText("  时间：");
                    orderCodeSearch.setVisible(false);
                    foodNameSearch.setVisible(false);
                    txtBeginTime.setVisible(true);
                    txtEndTime.setVisible(true);
                    jlbSeparate.setVisible(true);
                    comboBox.setModel(recordOptions);
                    comboBox.setSelectedItem(recordOptions[0]);
                    txtSearch.setVisible(false);
                    comboBox.setVisible(true);
                    break;
                }
                // The once-card list tab hides the date range and reuses the time label as the
                // caption for the project-name field.
                case 3: {
                    orderCodeSearch.setVisible(false);
                    foodNameSearch.setVisible(false);
                    jlbTime.setText("  项目名称：");
                    txtBeginTime.setVisible(false);
                    txtEndTime.setVisible(false);
                    jlbSeparate.setVisible(false);
                    txtSearch.setVisible(true);
                    comboBox.setVisible(false);
                    break;
                }
                // The detail tab shows both the date range and the project-name field, but no
                // category combo.
                case 4: {
                    jlbTime.setText("  时间：");
                    orderCodeSearch.setVisible(false);
                    foodNameSearch.setVisible(false);
                    txtBeginTime.setVisible(true);
                    txtEndTime.setVisible(true);
                    jlbSeparate.setVisible(true);
                    txtSearch.setVisible(true);
                    comboBox.setVisible(false);
                    break;
                }

            }
        });
        jPanel.add(topPanel, BorderLayout.EAST);
        jPanel.add(contentPanel, BorderLayout.CENTER);
        //按当前选项卡查询对应记录
        btnSearch.addActionListener(e -> {
            String beginTime = DateUtils.dateToDateStr(txtBeginTime.getDates(), "yyyy-MM-dd HH:mm:ss");
            String endTime = DateUtils.dateToDateStr(txtEndTime.getDates(), "yyyy-MM-dd HH:mm:ss");
            String content = txtSearch.getText().trim();
            JOption selectedItem = comboBox.getSelectedItem();
            Integer intValue = selectedItem.getIntValue();
            if (intValue < 0) {
                intValue = null;
            }
            if (Utils.isEmpty(content)) {
                content = null;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("memberId", memberId);
            // Hidden fields give empty strings, so text left in the order or product fields is
            // ignored outside the sales tab.
            String orderCode = orderCodeSearch.isVisible() ? orderCodeSearch.getText() : "";
            String foodName = foodNameSearch.isVisible() ? foodNameSearch.getText() : "";
            int i = contentPanel.getSelectedIndex();
            switch (i) {
                case 0: {
                    params.put("beginTime", beginTime);
                    params.put("endTime", endTime);
                    // Only a positive value is sent. Tab 0 keeps the combo hidden and reset to the
                    // "all" option (value 0), so this filter is normally absent.
                    if (Utils.greaterZero(intValue)) {
                        params.put("itemStatus", intValue);
                    }
                    if (Utils.isNotEmpty(foodName)) {
                        params.put("foodName", foodName.trim());
                    }
                    if (Utils.isNotEmpty(orderCode)) {
                        params.put("orderCode", orderCode.trim());
                    }
                    goodsRecordTable.search(params);
                    break;
                }
                case 1: {
                    params.put("beginTime", beginTime);
                    params.put("endTime", endTime);
                    // The value is put even when null, which is the "all types" case.
                    params.put("waterCategory", intValue);
                    accountRecordTable.search(params);
                    break;
                }
                case 2: {
                    params.put("beginTime", beginTime);
                    params.put("endTime", endTime);
                    params.put("recordCategory", intValue);
                    integralRecordTable.search(params);
                    break;
                }
                case 3: {
                    // Repeats the same fixed createTime and balanceCount parameters that the
                    // once-card list's getData adds on every page load.
                    params.put("createTime", "createTime");
                    params.put("balanceCount", 0);
                    params.put("projectLike", content);
                    onceCardRecordTable.search(params);
                    break;
                }
                case 4: {
                    params.put("beginTime", beginTime);
                    params.put("endTime", endTime);
                    params.put("projectLike", content);
                    onceCardDetailTable.search(params);
                    break;
                }
            }
        });
        return jPanel;
    }
    /**
     * 次卡详情记录
     * @return 次卡详情面板
     */
    private Component getOnceCardDetailPanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        // Usage-detail table. getData adds only the member id, so the date range and project name
        // come from the search button's parameters.
        onceCardDetailTable = new JPageTable2<MemberOnceCardProjectEntity>() {
            @Override
            public List<MemberOnceCardProjectEntity> getData(Pages<?> page) {
                page.putParam("memberId", memberId);
                return MemberSynchronized.selectOnceCardRecord(page);
            }

            @Override
            protected String[] getRowData(MemberOnceCardProjectEntity e) {
                // Positive usage counts get a "+" prefix, so 2 shows "+2". Zero or negative counts
                // are passed through unchanged, so -1 shows as -1. The nine cells line up with the
                // nine column names and widths.
                return new String[] {
                        e.getShopName(),
                        e.getProjectName(),
                        e.getProjectCode(),
                        Utils.toString(e.getTotalCount()),
                        Utils.toString(e.getUserCount()>0?"+".concat(Utils.toString(e.getUserCount())):e.getUserCount()),
                        Utils.toString(e.getBalaceCount()),
                        e.getRemark(),
                        e.getOperatorName(),
                        DateUtils.dateToDateStr(e.getUpdateTime(),"yyyy-MM-dd HH:mm:ss")
                };
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{120, 140, 120, 78, 78, 78, 180, 78, 160};
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        "使用门店", "项目名称","项目编号","项目总数","本次使用","剩余次数","备注","操作员","时间"
                };
            }

        };
        // Loads the first page as soon as the table is built, using only the member id.
        onceCardDetailTable.search();

        jPanel.add(onceCardDetailTable.getConentPanel(), BorderLayout.CENTER);
        return jPanel;
    }

    /**
     * 消费记录面板
     * @return 消费记录面板
     */
    private JPanel getGoodsRecordPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        // Sales-line table, defined as the inner AccountRecordTable class below.
        goodsRecordTable = new AccountRecordTable();
        goodsRecordTable.search();

        contentPanel.add(goodsRecordTable.getConentPanel(), BorderLayout.CENTER);
        return contentPanel;
    }

    /**
     * 支付记录面板
     * @return 支付记录面板
     */
    private JPanel getAccountRecordPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        // Account-record table, paged through MemberSynchronized.findAccountRecordByPage with the
        // member id added on every load.
        accountRecordTable = new JPageTable2<MemberAccountRecordDto>() {
            @Override
            public List<MemberAccountRecordDto> getData(Pages<?> page) {
                page.putParam("memberId", memberId);
                return MemberSynchronized.findAccountRecordByPage(page);
            }

            @Override
            public String[] getRowData(MemberAccountRecordDto e) {
                // The amount is shown as its absolute value, and the sign comes from waterType
                // through SYMBOL_TEXT. A waterType of 1 with amount -50 shows "-50". A null pay
                // amount shows "-", and a null order number shows "无".
                return new String[] {
                        DateUtils.stampToDateStr(e.getCreateTime(), "yyyy-MM-dd HH:mm"),
                        e.getWaterCategoryText(),
                        Utils.ifNull(e.getWaterCode(), "无"),

                        SYMBOL_TEXT[e.getWaterType()].concat(Utils.toString(e.getAmount().abs())),
                        e.getPayTypeText(),
                        e.getPayAmount() == null ? "-" : Utils.toString(e.getPayAmount()),
                        Utils.toString(e.getAfterAmount()),
                        e.getEmployeeName(),
                        e.getRemarks()
                };
            }

            @Override
            public String[] getColumnNames() {
                return new String[]{
                        "时间", "类型", "单号", "交易金额", "支付方式", "支付金额", "余额", "操作员", "备注"
                };
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[] {100, 80, 140, 80, 80, 80, 80, 80};
            }

            @Override
            public JPanel getOperateButtonPanel() {
                // Shows a message and returns without cancelling when the record's category or
                // linked order blocks it. Otherwise it asks for confirmation and then calls
                // memberAccountCancel. On success it reloads both the account and points tables,
                // because cancelling also changes points records.
                ActionListener btnListener = e -> {
                    MemberAccountRecordDto selectedEntity = accountRecordTable
                            .getSelectedEntity();
                    if (selectedEntity == null) {
                        return;
                    }
                    Long recordId = selectedEntity.getRecordId();
                    String orderId = Utils.ifNull(selectedEntity.getOrderId(), "-1");
                    String sourceId = Utils.ifNull(selectedEntity.getSourceId(), "-1");
                    Integer status = selectedEntity.getStatus();
                    Integer category = selectedEntity.getWaterCategory();
                    JButton curBtn = (JButton) e.getSource();
                    if (!(curBtn.getName().equals("updated"))) {
                        if (status.equals(Utils.ZERO)) {
                            if(category.equals(4) || category.equals(12)){
                                MessageDialog.show("作废单无法作废！");
                            }
                            if(!orderId.equals(-1)){
                                MessageDialog.show("请作废相关订单！");
                            }else if(!sourceId.equals(-1)){
                                MessageDialog.show("请作废流水来源 订单！");
                            }else if(category.equals(Utils.ZERO)){
                                MessageDialog.show("开卡流水请退卡！");
                            }else {
                                if (ConfirmDialog.show("你确定作废该流水？（相关流水记录会一起作废）。")) {
                                    BaseDto result = MemberSynchronized.memberAccountCancel(recordId);
                                    if (result.isSuccess()) {
                                        accountRecordTable.search();
                                        integralRecordTable.search();
                                    } else {
                                        MessageDialog.show(result.getMsgString());
                                    }
                                }
                            }
                        }
                    }
                };
                // Starts from the base table's button panel and right-aligns the buttons in it.
                JPanel buttonPanel = super.getOperateButtonPanel();
                buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
                String[][] btnVlaues = {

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
        accountRecordTable.search();
        contentPanel.add(accountRecordTable.getConentPanel(), BorderLayout.CENTER);
        return contentPanel;
    }

    /**
     * 积分记录面板
     * @return 积分记录面板
     */
    private JPanel getIntegralRecordPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());

        // Points-record table. The sign comes from recordType through SYMBOL_TEXT, the same way
        // the account tab uses waterType.
        integralRecordTable = new JPageTable2<MemberIntegralRecordDto>() {
            @Override
            public List<MemberIntegralRecordDto> getData(Pages<?> page) {
                page.putParam("memberId", memberId);
                return MemberSynchronized.findIntegralRecordByPage(page);
            }

            @Override
            public String[] getRowData(MemberIntegralRecordDto e) {
                // Seven cells, matching the seven column names, in the same order.
                return new String[] {
                        DateUtils.stampToDateStr(e.getCreateTime(), "yyyy-MM-dd HH:mm"),
                        e.getRecordCategoryText(),
                        SYMBOL_TEXT[e.getRecordType()].concat(Utils.toString(e.getIntegral())),
                        Utils.toString(e.getAfterIntegral()),
                        e.getEmployeeName(),
                        e.getRemarks(),
                        e.getStatusText()
                };
            }

            @Override
            public String[] getColumnNames() {
                return new String[]{
                        "时间", "类型", "交易积分", "余积分", "操作员", "备注", "状态"
                };
            }
        };
        integralRecordTable.search();
        contentPanel.add(integralRecordTable.getConentPanel(), BorderLayout.CENTER);
        return contentPanel;
    }

    /**
     * 次卡列表面板
     * @return 次卡列表面板
     */
    private JPanel getOnceCardRecordPanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        // Once-card list. Every page load adds the member id plus the fixed createTime and
        // balanceCount parameters, whether the search button or a plain search() triggers it.
        onceCardRecordTable = new JPageTable2<MemberOnceCardProjectEntity>() {
            @Override
            public List<MemberOnceCardProjectEntity> getData(Pages<?> page) {
                page.putParam("memberId", memberId);
                page.putParam("createTime", "createTime");
                page.putParam("balanceCount", 0);
                return MemberSynchronized.selectOnceCardRecord(page);
            }

            @Override
            protected String[] getRowData(MemberOnceCardProjectEntity e) {
                //已使用次数
                String getNumber = null;
                // Used count is total minus balance. It shows as a bare "0" when nothing is used,
                // and otherwise carries a "-" prefix, so total 10 with balance 7 shows "-3".
                if(e.getTotalCount() - e.getBalaceCount()==0){
                    getNumber =Utils.toString(e.getTotalCount() - e.getBalaceCount());
                }else{
                    getNumber ="-".concat(Utils.toString(e.getTotalCount() - e.getBalaceCount()));
                }
                // The selling shop falls back to the current shop name when no initial shop name
                // is set. A validTime greater than 0 shows "N天" with the expiry date, and 0 or
                // null shows "永久有效" with an empty expiry cell.
                return new String[] {
                        Utils.isEmpty(e.getInitShopName())?e.getShopName():e.getInitShopName(),
                        e.getProjectName(),
                        e.getProjectCode(),
                        Utils.toString(e.getTotalCount()),
                        getNumber,
                        Utils.toString(e.getBalaceCount()),
                        Utils.greaterZero(e.getValidTime())?(e.getValidTime()+"天") : "永久有效",
                        Utils.greaterZero(e.getValidTime())? (DateUtils.dateToDateStr(e.getExpireTime(), "yyyy-MM-dd")) : "",


                };
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        "销售门店", "项目名称","项目编号","项目总数","已用次数","剩余次数","有效时间","到期时间"
                };
            }

            @Override
            public JPanel getOperateButtonPanel() {
                // The extension flow opens PostponeProjectDialog with the current validity and
                // expiry. A null result means the user cancelled, and the method returns without
                // changes.
                ActionListener btnListener = e -> {
                    MemberOnceCardProjectEntity selectedEntity = onceCardRecordTable
                            .getSelectedEntity();
                    if (selectedEntity == null) {
                        return;
                    }
                    //到期时间
                    Date expireTime = DateUtils.getEndOfDate(selectedEntity.getExpireTime());
                    //有效时间(天)
                    Integer validTime = selectedEntity.getValidTime();
                    //购买时间
                    Date createTime = selectedEntity.getCreateTime();
                    JButton curBtn = (JButton) e.getSource();
                    if ((curBtn.getName().equals("extension"))) {
                        JSONObject jsonObject = PostponeProjectDialog.loadDialog(selectedEntity.getProjectName(),validTime,DateUtils.dateToDateStr(expireTime, "yyyy-MM-dd"),createTime);
                        if (jsonObject == null) {
                            return;
                        }
                        //延期天数
                        Integer postponeDay = jsonObject.getInteger("postponeDay");
                        //指定延期到期时间
                        String  postponeTimeText = jsonObject.getString("postponeTime");
                        //备注
                        String remark = jsonObject.getString("remark");
                        // The selected entity is changed in place before the server call. Its new
                        // expiry, remark and validity stay on the in-memory row until the next
                        // search reloads the table, even if the call fails.
                        Date strToDate = DateUtils.dateStrToDate(postponeTimeText, "yyyy-MM-dd");
                        selectedEntity.setExpireTime(new Timestamp(strToDate.getTime()));
                        // The remark becomes "【延期】到<date>," followed by the user's remark. For
                        // example, "2-week trial" turns into "【延期】到2024-06-30,2-week trial".
                        selectedEntity.setRemark(String.format("【延期】到%s,",postponeTimeText).concat(remark));
                        selectedEntity.setValidTime(postponeDay);
                        JSONObject projectOnce =MemberSynchronized.extensionMemberProject(selectedEntity);
                        // A response code of 0 counts as success and reloads the list. Any other
                        // code shows the server's message and leaves the list as it is.
                        if(Utils.ZERO.equals(projectOnce.getInteger("code"))){
                            MessageDialog.show("延期成功，【"+postponeTimeText+"】");
                            onceCardRecordTable.search();
                        }else{
                            MessageDialog.show(projectOnce.getString("message"));
                        }
                        }
                    };
                JPanel buttonPanel = super.getOperateButtonPanel();
                buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
                // Only one button, "延 期", is added. Its name "extension" is what the listener
                // checks.
                String[][] btnValues = {
                  {"延 期", "extension"}
                };
                for (String[] btnVal : btnValues) {
                    JButton btn = new JButton(btnVal[0]);
                    btn.setName(btnVal[1]);
                    btn.setBackground(ColorConfig.COMMON_ORANGE);
                    btn.setForeground(Color.WHITE);
                    btn.setBorder(App.Swing.BUTTON_BORDER);
                    btn.setPreferredSize(new Dimension(80, 35));
                    btn.addActionListener(btnListener);
                    buttonPanel.add(btn);
                }
                return buttonPanel;
            }
        };

        onceCardRecordTable.search();
        jPanel.add(onceCardRecordTable.getConentPanel(), BorderLayout.CENTER);
        return jPanel;
    }

    /**
     * Sales-line table for the member. Its columns and widths gain a tax column when tax-rate
     * checking is enabled, so getRowData, getColumnNames and getColumnWidth must branch the same
     * way to keep 15 or 14 entries.
     */
    class AccountRecordTable extends JPageTable2<FoodSalesDetialDto> {

        public AccountRecordTable() {
            // Turns on horizontal scrolling because the column widths add up to more than the
            // minimum dialog width of 1024.
            showHorizontalScrollBar();
        }

        @Override
        public List<FoodSalesDetialDto> getData(Pages<?> page) {
            // Reloads every user on each page so the authorizer and cashier names stay current. If
            // two users share an id, the first one is kept. Row rendering for this page depends on
            // the map being filled here first.
            userMap = GetSqlite.getInstance().getUserService().selectAll().stream()
                    .collect(Collectors.toMap(User::getId, u -> u.getCode() + "/" + u.getNickname(), (k1, k2) -> k1));
            page.putParam("memberId", memberId);
            // Limits the sales lines to the shop of the current session as well as to the member.
            page.putParam("shopId", Session.currentSession().getShopId());
            return OrderSynchronized.findFoodSalesDetialDtoByPage(page);
        }

        /**
         * Net quantity is sold plus given minus returned, with each null counted as zero. Qty 5,
         * gift 1 and return 2 give 4.
         */
        private BigDecimal getQuantity(BigDecimal qty, Integer givefoodnumber, BigDecimal returnfoodnumber) {
            if (qty == null) {
                qty = BigDecimal.ZERO;
            }
            if (givefoodnumber == null) {
                givefoodnumber = Utils.ZERO;
            }
            if (returnfoodnumber == null) {
                returnfoodnumber = BigDecimal.ZERO;
            }
            return qty.add(new BigDecimal(givefoodnumber)).subtract(returnfoodnumber);
        }

        /**
         * A returned line shows "退货" whatever its discounts are. Otherwise each known id in the
         * comma list is turned into a label and unknown ids are skipped. "1,200,999" gives
         * "折扣,次卡", and a list where every id is unknown falls back to "销售". With no discount ids,
         * a gift quantity shows "赠送".
         */
        private String getDiscountText(FoodSalesDetialDto d) {
            if (Utils.greaterZero(d.getReturnfoodnumber())) {
                return itemStatus[1];
            } else {
                if (Utils.isNotEmpty(d.getDiscountTypeIds())) {
                    String[] arrays = d.getDiscountTypeIds().split(",");
                    String text = "";
                    for (String s : arrays) {
                        String discountLabel = discountTypeMap.get(s);
                        if (discountLabel != null) {
                            text = text + "," + discountLabel;
                        }
                    }
                    if (text.isEmpty()) {
                        return itemStatus[0] ;
                    } else {
                        // Drops the leading comma that the loop puts before each label.
                        return text.substring(1);
                    }
                } else if (Utils.greaterZero(d.getGivefoodnumber())) {
                    return itemStatus[3] ;
                }
                else {
                    return itemStatus[0] ;
                }
            }
        }

        @Override
        public String[] getRowData(FoodSalesDetialDto e) {
            // Net quantity feeds both the quantity column and the tax amount, so the two always
            // use the same figure.
            BigDecimal quantity = getQuantity(e.getQty(), e.getGivefoodnumber(), e.getReturnfoodnumber());
            String[] rowData = null;
            if (ConfigProperties.isEnableTaxRateCheck() > 0) {
                // The discount amount is shown negated, so 3 appears as -3, and null shows 0. The
                // tax cell is addCost times the net quantity, so addCost 0.5 and quantity 4 give
                // 2, and a null addCost shows 0. A user id that is missing from userMap leaves the
                // name cell null.
                rowData = new String[]{
                        DateUtils.stampToDateStr(e.getCreateTime(), "yyyy-MM-dd HH:mm"),
                        Utils.ifNull(e.getOrderCode(), ""),
                        e.getBarcode(),
                        e.getFoodName(),
                        e.getUnit(),
                        e.getCategoryName(),
                        getDiscountText(e),
                        Utils.formatMoney(e.getOriginalPrice()),
                        Utils.formatMoney(e.getPrice()),
                        Utils.formatNumber(quantity),
                        Utils.formatMoney(e.getDiscountAmount() != null ? BigDecimal.ZERO.subtract(e.getDiscountAmount()) : BigDecimal.ZERO),
                        Utils.formatMoney(e.getAmount()),
                        Utils.formatMoney(e.getAddCost() != null ? e.getAddCost().multiply(quantity) : BigDecimal.ZERO),
                        userMap.get(e.getAuthorizerId()),
                        userMap.get(e.getCashierId())};
            } else {
                rowData = new String[]{
                        DateUtils.stampToDateStr(e.getCreateTime(), "yyyy-MM-dd HH:mm"),
                        Utils.ifNull(e.getOrderCode(), ""),
                        e.getBarcode(),
                        e.getFoodName(),
                        e.getUnit(),
                        e.getCategoryName(),
                        getDiscountText(e),
                        Utils.formatMoney(e.getOriginalPrice()),
                        Utils.formatMoney(e.getPrice()),
                        Utils.formatNumber(quantity),
                        Utils.formatMoney(e.getDiscountAmount() != null ? BigDecimal.ZERO.subtract(e.getDiscountAmount()) : BigDecimal.ZERO),
                        Utils.formatMoney(e.getAmount()),
                        userMap.get(e.getAuthorizerId()),
                        userMap.get(e.getCashierId())};
            }

            return rowData;
        }

        @Override
        public String[] getColumnNames() {
            // Reads the same flag as getRowData, so the header count matches the row cell count.
            if (ConfigProperties.isEnableTaxRateCheck() > 0) {
                return new String[]{
                        "时间", "单号", "条码", "名称", "单位", "分类", "类型", "原价", "销售价", "数量", "优惠", "总金额", "税额", "授权人", "收银员"
                };
            } else {
                return new String[]{
                        "时间", "单号", "条码", "名称", "单位", "分类", "类型", "原价", "销售价", "数量", "优惠", "总金额", "授权人", "收银员"
                };
            }
        }

        @Override
        protected int[] getColumnWidth() {
            int[] columnWidth;
            // Fifteen widths with the tax column and fourteen without it, one for each column
            // name.
            if (ConfigProperties.isEnableTaxRateCheck() > 0) {
                columnWidth = new int[]{130, 150, 150, 150, 60, 100, 80, 90, 90, 90, 100, 100, 150, 150, 150};
            } else {
                columnWidth = new int[]{130, 150, 150, 150, 60, 100, 80, 90, 90, 90, 100, 100, 150, 150};
            }
            return columnWidth;
        }

        @Override
        public JPanel getOperateButtonPanel() {
            // Works on the selected sales line and, when cancellation is allowed, calls
            // memberAccountCancel with the line id. On success it reloads the sales and points
            // tables.
            ActionListener btnListener = e -> {
                FoodSalesDetialDto selectedEntity = goodsRecordTable
                        .getSelectedEntity();
                if (selectedEntity == null) {
                    return;
                }
                Long recordId = selectedEntity.getId();
                String orderId = Utils.ifNull(selectedEntity.getOrderId(), "-1");
                String sourceId = Utils.ifNull(selectedEntity.getOrderCode(), "-1");
                Integer status = selectedEntity.getStatus();
                Integer category = selectedEntity.getBigCategoryId();
                JButton curBtn = (JButton) e.getSource();
                if (!(curBtn.getName().equals("updated"))) {
                    if (status.equals(Utils.ZERO)) {
                        if(category.equals(4) || category.equals(12)){
                            MessageDialog.show("作废单无法作废！");
                        }
                        if(!orderId.equals(-1)){
                            MessageDialog.show("请作废相关订单！");
                        }else if(!sourceId.equals(-1)){
                            MessageDialog.show("请作废流水来源 订单！");
                        }else if(category.equals(Utils.ZERO)){
                            MessageDialog.show("开卡流水请退卡！");
                        }else {
                            if (ConfirmDialog.show("你确定作废该流水？（相关流水记录会一起作废）。")) {
                                BaseDto result = MemberSynchronized.memberAccountCancel(recordId);
                                if (result.isSuccess()) {
                                    goodsRecordTable.search();
                                    integralRecordTable.search();
                                } else {
                                    MessageDialog.show(result.getMsgString());
                                }
                            }
                        }
                    }
                }
            };
            // Uses the base button panel with right-aligned flow layout, the same as the account
            // tab.
            JPanel buttonPanel = super.getOperateButtonPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
            String[][] btnVlaues = {};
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
    }

    /**
     * Creates the dialog for the given member. The constructor rejects a null id with
     * NullPointerException.
     */
    public static void loadDialog(Integer memberId) {
        new MemberRecordDialog(memberId);
    }
}
