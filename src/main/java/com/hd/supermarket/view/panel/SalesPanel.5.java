package com.hd.supermarket.view.panel;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.swing.DarkScrollBarUI;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * 收银面板
 *
 */
public class SalesPanel extends JPanel implements ILoad, IBindListener {
    /**
     * 单例
     */
    private static SalesPanel instance;
    /**
     * 组件名字
     */
    public static final String COMPONENT_NAME = SalesPanel.class.getSimpleName();
    /**
     * 营业员
     */
    private static String employeeName = "营业员";
    /**
     * 商品清单中的实收
     */
    protected static String income = "实收";
    /**
     * 商品清单中的找零
     */
    protected static String change = "找零";
    /**
     *  挂单的订单数量
     */
    public static int hangOrderNum =0;
    protected JLabel lblIncome;
    protected JLabel lblChange;
    /**
     * income and change panel
     */
    protected JPanel incomeAndChangePanel;
    protected JPanel lastSelectPanel;
    protected JLabel lblSelect;
    /**
     * 显示最后一个选中项
     */
    protected JLabel lblLastSelectItem;
    /**
     * 上一订单
     */
    protected JLabel lblPreviousOrder;
    /**
     * 商品数量
     */
    protected JLabel lblCommodityCount;
    protected JLabel lblDiscountAmount;
    protected JLabel lblWipeAmount;
    /**
     * 金额
     */
    protected JLabel lblOrderAmount;
    protected JLabel lblPromotionName;

    protected JScrollPane spOrderItem;
    protected static JItemsTable tbOrderItem;
    /**
     * 商品快捷键搜索
     */
    private JPlaceholderText txtCommoditySearch;
    private JLabel lblEmployeeName;
    private User salesperson;
    protected SalesMemberPanel salesMemberPanel;
    /**
     *  挂单数量显示label
     */
    protected JLabel lblHangOrderNum;
    /**
     * 商品框高度
     */
    private static int commodityItemHeight = 110;
    /**
     * 商品框默认宽度,按触屏尺寸系数缩放
     */
    private static int defaultItemWidth = 110;

    /**
     * 面板元素间隔
     */
    protected int vGap=5;
    Dimension fullSize;
    JPanel memberOnceCarrdPanel = new JPanel();
    List<MemberOnceCardProjectEntity> onceCardProjectEntities = new ArrayList<>();
    Map<Integer, BigDecimal> onceCardProjectUsedMap = new HashMap<>();
    private int salesPanelStyle = 0;
    private Boolean showSalesStock = false;
    /**
     * 订单信息
     */
    private OrderInfoDto orderInfo;
    /**
     * 收银退货订单信息
     */
    private OrderInfoDto returnOrderInfo;
    /**
     * 订单明细
     */
    private List<OrderItemDto> orderItems;
    /**
     * 会员折扣信息
     */
    private OrderDiscountDetailDto memberDiscount;

    /**
     * 主界面模块,包含操作面板,底部面板和中间面板
     */
    private JPanel salesPanel;
    /**
     * 其他操作
     */
    JPanel otherOperateButtonPanel;

    private JPanel createbtnHanderPanel() {
        final JPanel btnHanderPanel = new JPanel();
        btnHanderPanel.setBackground(null);
        btnHanderPanel.setOpaque(true);
        // The invisible placeholder still reserves 15 px between two 12 px gaps. This pushes the
        // badge to x = 12 + 15 + 12 = 39, the top-right corner of the 46 px wide icon.
        JLabel lblTemp = new JLabel();
        lblTemp.setVisible(false);
        GroupLayout layout = new GroupLayout(btnHanderPanel);
        btnHanderPanel.setLayout(layout);
        lblHangOrderNum = new JLabel();
        lblHangOrderNum.setBackground(null);
        lblHangOrderNum.setBorder(new EmptyBorder(0, 0, 0, 0));
        lblHangOrderNum.setForeground(Color.WHITE);
        lblHangOrderNum.setFont(new Font("Arial", Font.BOLD, 8));
        lblHangOrderNum.setIcon(Utils.getImageIcon("/images/".concat("red_round_bg.png")));

        lblHangOrderNum.setHorizontalAlignment(SwingConstants.CENTER);
        lblHangOrderNum.setHorizontalTextPosition(SwingConstants.CENTER);
        lblHangOrderNum.setVerticalAlignment(SwingConstants.TOP);
        lblHangOrderNum.setVerticalTextPosition(SwingConstants.CENTER);
        int gapWidth = 12;
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup()
                .addGroup(layout.createSequentialGroup().addGap(gapWidth).addComponent(lblTemp, 15, 15, 15).addGap(gapWidth))
                .addGroup(layout.createSequentialGroup().addComponent(lblHangOrderNum, 10, 10, 10));
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup().addGap(gapWidth).addComponent(lblTemp, 15, 15, 15).addGap(gapWidth))
                .addGroup(layout.createSequentialGroup().addComponent(lblHangOrderNum, gapWidth, gapWidth, gapWidth).addGap(25));
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        // 挂单图标
        JLabel btnHandOrder2 = new JLabel();
        btnHandOrder2.setBorder(new EmptyBorder(0, 0, 0, 0));
        btnHandOrder2.setIcon(Utils.getImageIcon("/images/".concat("handOrder_black.png")));
        btnHandOrder2.setHorizontalAlignment(SwingConstants.CENTER);
        btnHandOrder2.setHorizontalTextPosition(SwingConstants.CENTER);
        btnHandOrder2.setVerticalAlignment(SwingConstants.TOP);
        btnHandOrder2.setVerticalTextPosition(SwingConstants.CENTER);

        JPanel bgPanel = new JPanel(new GridBagLayout());
        bgPanel.setPreferredSize(new Dimension(46, 40));
        bgPanel.setBackground(null);
        // The listener sits on the outer panel, so a click anywhere on the 46×40 area starts
        // hangOrder.
        bgPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doAction("hangOrder");
            }
        });
        bgPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The icon and the badge panel share one cell and overlap. The badge shows through because
        // labels are not opaque by default.
        fill(bgPanel, btnHandOrder2, 0);
        fill(bgPanel, btnHanderPanel, 0);
        return bgPanel;
    }

    /**
     * 用于显示营业员及删除营业员的面板
     */
    protected JPanel createSalesPersonPanle() {
        JPanel salesPersonPanle = new JRPanel(new BorderLayout());
        salesPersonPanle.setBorder(new EmptyBorder(2, 10, 2, 5));
        salesPersonPanle.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        Font font = FontConfig.boldFont;
        // The touch layout (style > 0) uses the touch font and lets the layout size the panel.
        // Only the plain layout gets a fixed 170×42 size.
        if (salesPanelStyle > 0) {//触屏收银界面
            font = FontConfig.salesPanelTouchBoldFont;
        } else {
            salesPersonPanle.setPreferredSize(new Dimension(170, 42));
        }
        lblEmployeeName = new JLabel();
        // The component name keeps the bare prefix, which matches the initial text.
        lblEmployeeName.setName(employeeName + ": ");
        lblEmployeeName.setText(lblEmployeeName.getName());
        lblEmployeeName.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblEmployeeName.setBackground(null);
        lblEmployeeName.setFont(font);
        JLabel label = new JLabel();
        label.setBackground(null);
        label.setIcon(App.Logo.DELETE_LOGO);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Removing the salesperson clears it on the panel, on the order (id reset to 0)
                // and on every item. The code assumes orderInfo and orderItems are already set.
                salesperson = null;
                orderInfo.setSalespersonUser(null);
                orderInfo.setSalesperson(0L);
                orderItems.stream().forEach(orderItemDto -> orderItemDto.setSalesperson(null));
                refreshComponent("all");
                // Reselection is deferred until after refreshComponent and the table refresh. If
                // nothing was selected, the first row is chosen so the table keeps a current row.
                SwingUtilities.invokeLater(() -> {
                    tbOrderItem.refresh();
                    if (tbOrderItem.getRowCount() > 0) {
                        int selectedRow = tbOrderItem.getSelectedRow();
                        if (selectedRow < 0) {
                            selectedRow = 0;
                        }
                        tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                    }
                });
            }
        });
        salesPersonPanle.setFont(font);
        salesPersonPanle.add(lblEmployeeName, BorderLayout.CENTER);
        salesPersonPanle.add(label, BorderLayout.EAST);
        return salesPersonPanle;
    }

    protected JComponent createCenterPanel() {
        //营业员面板
        JPanel salesPersonPanle = createSalesPersonPanle();
        //会员次卡面板
        memberOnceCarrdPanel = createMemberOnceCarrdPanel(5);

        //营业员面板与会员面板
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        topPanel.setBorder(
                BorderFactory.createEmptyBorder(vGap, 0, vGap, 0));
        topPanel.setLayout(new BorderLayout(vGap, 0));
        topPanel.add(salesPersonPanle, BorderLayout.WEST);
        topPanel.add(this.salesMemberPanel, BorderLayout.CENTER);

        //商品条目列表
        spOrderItem = new JScrollPane();
        tbOrderItem = new JItemsTable();
        spOrderItem.setViewportView(tbOrderItem);
        spOrderItem.getViewport().setBackground(ColorConfig.salesPanel.foregroundColor);
        spOrderItem.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        spOrderItem.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        spOrderItem.getVerticalScrollBar().setUI(new DarkScrollBarUI());
        spOrderItem.getHorizontalScrollBar().setUI(new DarkScrollBarUI());

        //实收与找零面板
        lblChange = new JLabel(change + ":0.00");
        lblChange.setFont(FontConfig.salesPanelIncomeAndChange);
        lblIncome = new JLabel(income + ":0.00");
        lblIncome.setFont(FontConfig.salesPanelIncomeAndChange);
        lblIncome.setHorizontalTextPosition(SwingConstants.CENTER);
        incomeAndChangePanel = createIncomeAndChangePanel();

        JPanel orderPanel = new JPanel(new GridBagLayout());
        orderPanel.setBackground(null);
        fill(orderPanel, incomeAndChangePanel, 0);
        fill(orderPanel, spOrderItem, 1);

        JLabel lblCar = new JLabel();
        lblCar.setBackground(null);
        lblCar.setIcon(Utils.getImageIcon("/images/".concat("car.png")));

        lblSelect = new JLabel();
        lblSelect.setBackground(null);
        lblSelect.setIcon(Utils.getImageIcon("/images/".concat("select.png")));

        lblOrderAmount = new JLabel();
        lblDiscountAmount = new JLabel();
        lblWipeAmount = new JLabel();
        lblCommodityCount = new JLabel();
        lblLastSelectItem = new JLabel();
        lblPreviousOrder = new JLabel();
        lblPreviousOrder.setIcon(Utils.getImageIcon("/images/".concat("previous_order.png")));
        Font panelAmountFont = FontConfig.salesPanelAmountFont;
        lblOrderAmount.setText("0.0");
        lblOrderAmount.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        lblOrderAmount.setFont(panelAmountFont);
        JLabel lblAmount = new JLabel();
        lblAmount.setText(getText("amount") + ":");
        lblAmount.setFont(panelAmountFont);

        lblDiscountAmount.setText(String.format("%s:%s", getText("discount"), "0.0"));
        lblDiscountAmount.setFont(FontConfig.salesPanelTouchAmountFontMin);
        lblWipeAmount.setText(String.format("%s:%s", "抹零", "0.0"));
        lblWipeAmount.setFont(FontConfig.salesPanelTouchAmountFontMin);
        lblCommodityCount.setText(String.format("%s:%s", getText("quantity"), "0"));
        lblCommodityCount.setFont(panelAmountFont);
        lblLastSelectItem.setFont(panelAmountFont);
        lblPreviousOrder.setFont(FontConfig.salesPanelTouchAmountFontMin);
        lblPromotionName = new JLabel();
        lblPromotionName.setFont(FontConfig.salesPanelTouchAmountFontMin);
        lblPromotionName.setVisible(false);
        lblPromotionName.setForeground(ColorConfig.salesPanel.selectedForegroundColor);

        // Runs of three spaces act as spacers between the totals in the FlowLayout.
        JLabel lblGap1 = new JLabel("   ");
        JLabel lblGap2 = new JLabel("   ");
        JLabel lblGap3 = new JLabel("   ");
        JLabel lblGap4 = new JLabel("   ");
        //最后一个选择商品
        lastSelectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lastSelectPanel.setBackground(null);
        lastSelectPanel.add(lblSelect);
        lastSelectPanel.add(lblLastSelectItem);

        //上一单
        JPanel showBottomPanel = new JPanel(new BorderLayout());
        showBottomPanel.setBackground(null);
        showBottomPanel.add(lblPreviousOrder, BorderLayout.NORTH);

        JPanel orderSumPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        orderSumPanel.setBackground(null);

        orderSumPanel.add(lblCar);
        orderSumPanel.add(lblCommodityCount);
        orderSumPanel.add(lblGap1);
        orderSumPanel.add(lblAmount);
        orderSumPanel.add(lblOrderAmount);
        orderSumPanel.add(lblGap2);
        orderSumPanel.add(lblWipeAmount);
        orderSumPanel.add(lblGap3);
        orderSumPanel.add(lblDiscountAmount);
        orderSumPanel.add(lblGap4);
        orderSumPanel.add(lblPromotionName);
        JPanel orderBottomPanel = new JPanel(new BorderLayout());
        orderBottomPanel.add(showBottomPanel, BorderLayout.NORTH);
        orderBottomPanel.add(orderSumPanel, BorderLayout.WEST);
        orderBottomPanel.add(createOrderSumBtnPanel(), BorderLayout.EAST);
        orderBottomPanel.setBackground(null);


        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(
                BorderFactory.createEmptyBorder(0, 10, 0, 0));
        panel.setLayout(new BorderLayout(vGap, vGap));
        panel.add(topPanel, BorderLayout.NORTH);
        JPanel newOrderPanel = new JPanel(new BorderLayout(0, vGap));
        newOrderPanel.add(memberOnceCarrdPanel, BorderLayout.NORTH);
        newOrderPanel.add(orderPanel, BorderLayout.CENTER);
        panel.add(newOrderPanel, BorderLayout.CENTER);
        panel.add(orderBottomPanel, BorderLayout.SOUTH);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }

    private JPanel createOtherOperateButtonPanel() {
        otherOperateButtonPanel = new JPanel(new BorderLayout(vGap, vGap));
        // If fullSize has not been set, the preferred size stays null and the layout computes it.
        otherOperateButtonPanel.setPreferredSize(fullSize);
        otherOperateButtonPanel.setVisible(false);
        return otherOperateButtonPanel;
    }

    private void initComponents() {
        // The member panel must exist before createCenterPanel runs, because that method adds it
        // to the top row.
        this.salesMemberPanel = new SalesMemberPanel();
        this.salesPanel = new JPanel();
        this.salesPanel.setBackground(ColorConfig.salesPanel.backgroundColor);
        this.salesPanel.setBorder(
                BorderFactory.createEmptyBorder(0, 0, 0, vGap));
        this.salesPanel.setLayout(new BorderLayout(vGap, vGap));
        this.salesPanel.add(createOperateButtonPanel(), BorderLayout.EAST);
        this.salesPanel.add(createBottomPanel(), BorderLayout.SOUTH);
        JPanel centerPanel = new JPanel(new GridBagLayout());
        JPanel temp = new JPanel(new BorderLayout());
        temp.setOpaque(false);
        // The hidden operate-button panel is added to centerPanel before the order view. When it
        // is shown it paints over the view, and its non-opaque holder lets the view show around
        // it.
        temp.add(createOtherOperateButtonPanel(), BorderLayout.EAST);
        fill(centerPanel, temp, 1);
        fill(centerPanel, createCenterPanel(), 1);
        this.salesPanel.add(centerPanel, BorderLayout.CENTER);
        this.add(this.salesPanel);
        //载入其他默认项
        this.load();
        this.bindListener();
        //界面首次进入添加一张空白订单
        this.newOrder();
        //刷新快捷支付按钮
        refreshQuickPaymetButton();
    }

    /**
     * Every call puts the component in cell (0,0), so several components added to one panel
     * overlap rather than line up. Swing paints the one added first on top. Index 0 stretches only
     * horizontally; any other index fills both directions and takes the vertical weight.
     */
    protected void fill(JPanel panel, JComponent component, int index) {
        GridBagConstraints c = new GridBagConstraints();
        if (index == 0) {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.gridx = 0;
            c.gridy = 0;
        } else {
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.weighty = 1;
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTH;
            c.insets = new Insets(0, 0, 0, 0);//设置插入值
        }
        panel.add(component, c);
    }


    protected String getText(String key, String defaultValue) {
        // COMPONENT_NAME is fixed on SalesPanel, so the touch subclass looks up the same
        // "SalesPanel." keys.
        return LanguagesPackage.getText(COMPONENT_NAME + "." + key, defaultValue);
    }

    protected String getText(String key) {
        // A missing key shows the literal "notFound" rather than null.
        return getText(key, "notFound");
    }

    private static synchronized void createInstance() {
        // Style 1 builds the touch variant; every other value, including 0, builds the plain
        // panel. Callers hold the class lock through the synchronized getters.
        switch (Config.getSalesPanelStyle()) {
            case 1:
                instance = new SalesPanelTouch();
                break;
            default:
                instance = new SalesPanel();
                break;
        }
    }

    /**
     * 刷新当前挂单数量的显示数字
     */
    protected void refreshHangOrderNum(){
        // The badge label exists only after createbtnHanderPanel has run, so earlier calls do
        // nothing.
        if(lblHangOrderNum==null){ return; }

        // hangOrderNum is static, so the latest count is shared by every panel instance.
        hangOrderNum = GetSqlite.getInstance().getOrderInfoService().countHangOrder();
        // A count of 0 hides the badge. Counts above 9 show an ellipsis because the badge is only
        // 10 px wide.
        if (hangOrderNum == 0) {
            lblHangOrderNum.setText("0");
            lblHangOrderNum.setVisible(false);
        }else {
            lblHangOrderNum.setVisible(true);
            if (hangOrderNum > 9) {
                lblHangOrderNum.setText("···");
            }else {
                lblHangOrderNum.setText(""+hangOrderNum);
            }
        }
    }

    public static synchronized SalesPanel getInstance() {
        BigDecimal typeAdjust = ConfigProperties.getTouchScreenTypeAdjust();
        // Rebuilds the singleton when any setting it was built with no longer matches. The scaled
        // width is 110 × the touch-screen factor, rounded half-up, so a factor of 1.25 gives 137.5
        // → 138. A rebuild happens whenever that result differs from commodityItemHeight, which is
        // 110 as declared. With a factor of 1 the two stay equal.
        int intValue = BigDecimal.valueOf(defaultItemWidth).multiply(typeAdjust).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        if (instance == null) {
            //首次进入
            createInstance();
        } else if (Config.getSalesPanelStyle() != instance.salesPanelStyle) {//收银界面样式变化时
            // On a style change, the old panel's timer is closed before the instance is replaced.
            instance.closeTimer();
            createInstance();
        } else if (!String.valueOf(ConfigProperties.isSalesShowStockCount()).equalsIgnoreCase(String.valueOf(instance.showSalesStock))) {
            //库存显示配置变化时重建界面
            createInstance();
        } else if (commodityItemHeight != intValue) {
            createInstance();
        }
        return instance;
    }

    public OrderInfoDto getOrderInfo() {
        if (orderInfo != null) {
            return orderInfo;
        }
        return null;
    }

    public Long getAuthorizerId() {
        if (this.orderInfo != null) {
            return this.orderInfo.getAuthorizerId();
        }
        return null;
    }

    public void clearAuthorizer() {
        if (this.orderInfo != null) {
            this.orderInfo.setUserThronesEntity(null);
            this.orderInfo.setAuthorizerId(null);
        }
    }

    /**
     * 获取当前实例,不存在时创建
     */
    public static SalesPanel getCurrentInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public void setAuthorizer(UserThronesEntity userThronesEntity) {
        if (orderInfo != null) {
            this.orderInfo.setUserThronesEntity(userThronesEntity);
        }
    }

    /**
     * 退货订单信息
     */
    public OrderInfoDto getReturnOrderInfo() {
        return returnOrderInfo;
    }

    public void deleteMember() {
        this.orderInfo.setMember(null);
        this.memberDiscount = null;
        clearMemberDiscount();
        // Once-card state is cleared only when once-card consumption is enabled. Every once-card
        // item is then reverted before the totals are recalculated.
        if (ConfigProperties.isOnceCardConsume()) {
            this.onceCardProjectUsedMap.clear();
            this.onceCardProjectEntities.clear();
            orderItems.forEach(e->{
                if (e.isOnceCard()) {
                    cancelOnceCardInitOrderItem(e);
                }
            });
        }
        this.orderInfo.setOrderItems(this.orderItems);
        calculationOrder();
        // The selected row is read before the refresh so it can be restored afterwards. With no
        // prior selection, the last row is selected and scrolled into view.
        int selectedRow = tbOrderItem.getSelectedRow();
        tbOrderItem.refresh();
        if (orderItems.size() > 0) {
            if (selectedRow == -1) {
                tbOrderItem.setRowSelectionInterval(orderItems.size() - 1, orderItems.size() - 1);
                tbOrderItem.getSelectionModel().setLeadSelectionIndex(orderItems.size() - 1);
                tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
            } else {
                tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
            }
        }
        refreshComponent("all");
        minScreen();

    }

    @Override
    public void load() {
        // Focus is requested on a later event-queue pass, after the panel has been laid out and
        // can receive it.
        SwingUtilities.invokeLater(() -> txtCommoditySearch.requestFocusInWindow());
        minScreen();
        refreshCommodityPanel();
        refreshCommodityClassfyPanel();
        refreshCommodityMinClassfyPanel();
        calculationOrder();
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // load runs every time the panel is shown, so its refreshes and the recalculation repeat
        // on each display.
        if (aFlag) {
            load();
        }
    }

}
