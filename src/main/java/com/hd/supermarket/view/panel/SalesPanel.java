package com.hd.supermarket.view.panel;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class SalesPanel extends JPanel implements ILoad, IBindListener {

    //订单列表
    protected static JItemsTable tbOrderItem;
    JLabel lblPrice;

    //判断是否为小分辨率屏幕
    protected static boolean isMinScr = false;


    //商品分类按键大小
    private static int commodityItemHeight = 110;
    private static int commodityItemWidth = 110;
    private static int defaultItemWidth = 110;
    protected int vGap = 5;

    int cols = 3;
    //起始面板宽度
    Dimension fullSize;
    Dimension normalSize;
    Dimension minSize;
    //会员卡
    protected int onceCardBorder = 5;
    JPanel memberOnceCarrdPanel = new JPanel();

    private int salesPanelStyle = 0;
    private Boolean showSalesStock = false;


    //当前展示的分类页
    protected int classifyPage = 1;

    protected int minClassifyPage = 1;
    protected ActionListener itemOperateAction = new ItemOperateAction();
    private static SalesPanel instance;
    public static final String COMPONENT_NAME = SalesPanel.class.getSimpleName();

    private static Integer operateButtonWidth = 140;

    /**
     * 文本
     */
    private static String quantity = "数量";
    private static String price = "价格";
    private static String amountName = "金额";
    private static String aiServer = "AI识别";
    private static String priceKey = "-";
    private static String chargeback = "退货";
    private static String give = "赠送";
    private static String discount = "折扣";
    private static String allDiscount = "整单折扣";
    private static String hangOrder = "挂单取单";
    private static String reprint = "重打小票";
    private static String batchQuantity = "批量数量";
    private static String lockScreen = "锁屏";
    private static String mergeItem = "合并同类";
    private static String prePackagingMode = "预包装模式";
    private static String deleteRow = "删行";
    private static String deleteOrder = "删单";
    private static String prePrintOrder = "预打";
    private static String addCommodity = "添加商品";
    private static String addPreinstall = "添加预设";
    private static String subPreinstall = "删除预设";
    private static String noBarCodeCommodity = "无码商品";
    private static String onceCard = "次卡";
    private static String cash = "现金";
    private static String memberCard = "会员卡";
    private static String wechat = "微信支付";
    private static String alipay = "支付宝";
    private static String scan = "扫码支付";
    private static String face = "刷脸支付";
    private static String quickScan = "扫码";
    private static String consumeMachine = "消费机";
    private static String youxinPay = "优信支付";
    private static String checkOut = "结账";
    private static String employeeName = "营业员";
    protected static String income = "实收";
    protected static String change = "找零";

    private static String windowMin = "最小化";
    private static String preinstall = "预设";
    private static String inputAllDiscount = "输入整单折扣";
    private static String inputQuantity = "请输入商品数量";
    private static String inputBathQuantity = "请输入数量倍数";
    private static String inputChargebackQuantity = "请输入退单数量";
    private static String inputNoBarCodePrice = "输入无码商品价格";
    private static String inputGiveQuantity = "请输入赠送数量";
    private static String inputAmount = "请输入商品金额";
    private static String inputDiscount = "请输入单项折扣";
    private static String prePage = "上一页";
    private static String nextPage = "下一页";
    /**
     * 称重相关
     */
    private static String weightStable = String.format("<html><p style='color:rgb(%d, %d, %d);font-size:10px;'>稳定</p></html>", ColorConfig.menuPanel.foregroundColor.getRed(), ColorConfig.menuPanel.foregroundColor.getGreen(), ColorConfig.menuPanel.foregroundColor.getBlue());
    private static String weightUnstable = "<html><p style='color:red;font-size:10px;'>不稳定</p></html>";

    /**
     * 称
     */
    private static Timer timer;


    private static Timer timerFoucus;
    private static Timer timerInput;
    private static String SFRequestId;

    boolean showPreinstallMsg = false;
    boolean showCommosityImage = false;
    public static boolean isLoadWeight = false;
    public static int hangOrderNum;
    protected String query;
    static ImageIcon addIcon = Utils.getImageIcon("/images/".concat("add.png"));
    private static List<CommodityClassify> newCommodityClassifyList = new ArrayList<>();

    /**
     * 添加商品分类
     */
    public static void addNewCommodityClassify(CommodityClassify commodityClassify) {
        // Entries whose parent level Utils.greaterZero accepts are ignored. Any other entry is
        // added at most once per id; a later entry with an existing id is dropped.
        if (!Utils.greaterZero(commodityClassify.getParentLevel())) {
            if (Utils.greaterZero(newCommodityClassifyList.stream().filter(c -> c.getId().equals(commodityClassify.getId())).count())) {
                return;
            }
            newCommodityClassifyList.add(commodityClassify);
        }
    }

    /**
     * Style, scale, button width and tile size are all set before culCommodityCount and
     * initComponents run, and isMinScr is set before them too.
     */
    protected SalesPanel() {
        this.setName(COMPONENT_NAME);
        setLayout(new BorderLayout(0, 0));
        this.minScreen();
        salesPanelStyle = Config.getSalesPanelStyle();
        showSalesStock = ConfigProperties.isSalesShowStockCount();
        // vGap is an instance field reset to 5 per construction, so the scale factor is applied
        // only once.
        this.vGap = (int) (this.vGap * MainFrame.getScaleY());
        // operateButtonWidth is static, so the last constructed panel's style decides it for all
        // instances.
        operateButtonWidth = salesPanelStyle == 0 ? 140 : 120;
        // With style 0 the full width is 140 × 3 + 80 = 500 pixels; with any other style it is 120
        // × 3 + 80 = 440.
        this.fullSize = new Dimension(operateButtonWidth * cols + 80, 0);
        this.normalSize = new Dimension(operateButtonWidth, 0);
        this.minSize = new Dimension(0, 0);


        BigDecimal typeAdjust = ConfigProperties.getTouchScreenTypeAdjust();

        // Scales the default tile size by the touch-screen adjustment and rounds half up (rounding
        // mode 4), so tiles stay square. For example, 110 × 1.25 = 137.5 gives 138 for both width
        // and height.
        commodityItemHeight = commodityItemWidth = BigDecimal.valueOf(defaultItemWidth).multiply(typeAdjust).setScale(0, 4).intValue();

        this.classifyPage = 1;
        this.minClassifyPage = 1;

        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = scrSize.getWidth();

        // Screens narrower than 1360 pixels are treated as small screens. The flag is static and
        // shared.
        if (width < 1360) {
            isMinScr = true;
        } else {
            isMinScr = false;
        }

        culCommodityCount();
        initComponents();
        hideIncomeAndChange();

    }

    /**
     * hangOrderNum is static, so every instance reports the same hang-order state.
     */
    public boolean isHasHangOrder() {
        if (hangOrderNum > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOnSale() {
        // Users whose identity is not Utils.ONE need the sale module. The session entity is used
        // first, then the database. If neither has an entry, the permission check does not block.
        if (!Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            UserThronesEntity entity = Session.currentSession().getUserThrones();
            if (entity == null) {
                entity = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId());
            }

            if (entity != null && !Utils.greaterZero(entity.getSaleModule())) {
                return false;
            }
        }
        // Selling also requires at least one row in the order table.
        if (tbOrderItem.getRowCount() == 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Delegates with a 0 as the fourth argument and the shared itemOperateAction listener.
     */
    private com.hd.supermarket.swing.JButton createOperateButton(String text, String commond, int keyCode) {
        return createOperateButton(text, commond, keyCode, 0, itemOperateAction);
    }

    /**
     * Replaces the field with a new panel on each call. The returned panel is the one the field
     * now holds.
     */
    protected JPanel createMemberOnceCarrdPanel(int onceCardBorder) {
        this.memberOnceCarrdPanel = new JPanel();
        this.memberOnceCarrdPanel.setLayout(new GridLayout(1, 1));
        this.memberOnceCarrdPanel.setPreferredSize(new Dimension(800, 42));
        this.memberOnceCarrdPanel.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        this.onceCardBorder = onceCardBorder;
        return this.memberOnceCarrdPanel;
    }

    private JLabel createMemberGoodsLabel(String text, String name) {
        JLabel label = new JLabel();
        label.setText(text);
        if (salesPanelStyle == 0) {
            label.setFont(FontConfig.salesPanelOperateButtonFont);
        } else {
            label.setFont(FontConfig.salesPanelTouchBoldFont);
        }
        label.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        label.setName(name);
        return label;

    }

    private JPanel initCommodityItemPanel(JPanel panel, PageInfo<Commodity> pageInfo) {


        // A page number of 0 is written back as 1 on the passed PageInfo, so the labels and the
        // enable checks below see page 1.
        if (pageInfo.getPageNum() == 0) {
            pageInfo.setPageNum(1);
        }
        // Clears earlier buttons so repeated calls rebuild the pair instead of appending to it.
        panel.removeAll();
        panel.setFocusable(false);
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        JRButton preBtn = new JRButton(2);
        preBtn.setFocusable(false);
        preBtn.setText(String.format("<html><div style='text-align:center;font-size:20;line-height:10;font-weight:bold; font-family:Arial;'>\ufe3f<br>%s</div><html>", pageInfo.getPageNum()));

        preBtn.setName("pre");
        preBtn.setIcon(null);
        preBtn.addActionListener(touchMouseListener);
        preBtn.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        preBtn.setForeground(Color.WHITE);
        preBtn.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        // The previous-page button is disabled on the first page.
        if (pageInfo.getPageNum() <= 1) {
            preBtn.setEnabled(false);
        }
        JRButton nextBtn = new JRButton(2);
        nextBtn.setFocusable(false);
        // The label is total / pageSize + 1 in long division, e.g. total 25 and size 10 give 3. A
        // page size of 0 throws ArithmeticException here.
        nextBtn.setText(String.format("<html><div style='text-align:center;font-size:20;line-height:10;font-weight:bold;  font-family:Arial;'>%s<br>\ufe40</div><html>", pageInfo.getTotal() / pageInfo.getPageSize() + 1));
        nextBtn.setName("next");
        nextBtn.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        nextBtn.setForeground(Color.WHITE);
        nextBtn.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        nextBtn.addActionListener(touchMouseListener);
        // Next is disabled once this page reaches the total, e.g. total 25, size 10, page 3: 25 <=
        // 30.
        if (pageInfo.getTotal() <= pageInfo.getPageNum() * pageInfo.getPageSize()) {
            nextBtn.setEnabled(false);
        }
        panel.add(preBtn);
        panel.add(nextBtn);
        return panel;
    }

    /**
     * 创建商品JPanel
     */
    private JPanel createCommodityItemPanel() {
        // In style 1 the children must be added in the order NORTH barcode, CENTER name, SOUTH
        // price, because initCommodityItemPanelBg reads them by index.
        JPanel panel = new JRPanel(2);
        panel.setFocusable(false);

        panel.setPreferredSize(new Dimension(commodityItemWidth, commodityItemHeight));
        // Children copy the panel name at creation, so all three start with an empty name.
        panel.setName("");
        panel.setBorder(null);
        if (this.salesPanelStyle == 1) {
            panel.setLayout(new BorderLayout());
            panel.setFont(FontConfig.salesPanelTouchBoldFont);
            JLabel lblBarcode = new JLabel();
            lblBarcode.setText("");
            lblBarcode.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);

            lblBarcode.setHorizontalAlignment(SwingConstants.LEFT);
            lblBarcode.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
            lblBarcode.setFont(FontConfig.salesBarcode);
            lblBarcode.putClientProperty("baseFont", FontConfig.salesBarcode);
            // The selected font is the bold barcode font at 1.3 times its size, e.g. 10pt becomes
            // 13pt.
            lblBarcode.putClientProperty("selectedFont", FontConfig.salesBarcode.deriveFont(Font.BOLD, (float) FontConfig.salesBarcode.getSize2D() * 1.3f));
            lblBarcode.setName(panel.getName());
            lblBarcode.setOpaque(true);
            panel.add(lblBarcode, BorderLayout.NORTH);
            JRButton lblName = new JRButton(2);
            lblName.setFocusable(false);
            lblName.setText("");
            lblName.setBorder(null);
            lblName.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setFont(FontConfig.boldFont);
            lblName.addActionListener(touchMouseListener);
            lblName.setName(panel.getName());
            lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
            panel.add(lblName, BorderLayout.CENTER);

            JRButton lblPrice = new JRButton(2);
            // Less bottom padding is used when commodity images are shown, 5 instead of 15 pixels.
            if (showCommosityImage) {
                lblPrice.setBorder(new EmptyBorder(0, 0, 5, 0));

            } else {
                lblPrice.setBorder(new EmptyBorder(0, 0, 15, 0));
            }

            lblPrice.setText("");
            lblPrice.setFocusable(false);
            lblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblPrice.setHorizontalAlignment(SwingConstants.CENTER);
            lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
            lblPrice.setFont(FontConfig.boldFont);
            lblPrice.setName(panel.getName());
            lblPrice.addActionListener(touchMouseListener);
            panel.add(lblPrice, BorderLayout.SOUTH);
            // Hover styling is tied to the whole tile, not to the individual child buttons.
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    applyCommodityHover(panel, true);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    applyCommodityHover(panel, false);
                }
            });

        }
        panel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        return panel;
    }

    /**
     * 初始化商品干按钮样式
     */
    private JPanel initCommodityItemPanelBg(JPanel panel) {
        // Relies on the child order set by createCommodityItemPanel: barcode label at index 0,
        // name button at 1, price button at 2. The casts only hold for panels built with style 1;
        // other styles skip the block.
        Component[] components = panel.getComponents();
        // A null background makes the panel take its parent's background.
        panel.setBackground(null);
        if (this.salesPanelStyle == 1) {
            JLabel lblBarcode = (JLabel) components[0];
            // Barcode visibility follows configuration on every restyle, while name and price are
            // always shown again after initCommodityItemPanel(JPanel) hid them.
            lblBarcode.setVisible(ConfigProperties.isSalesShowBarcode());

            lblBarcode.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblBarcode.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);

            JRButton lblName = (JRButton) components[1];
            lblName.setVisible(true);
            lblName.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);

            JRButton lblPrice = (JRButton) components[2];
            lblPrice.setVisible(true);
            lblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
        }

        return panel;
    }


    /**
     * 初始化商品按钮
     */
    private JPanel initCommodityItemPanel(JPanel panel) {
        // Resets a tile for reuse. In style 1 every child is hidden and its text, name and cached
        // font and HTML properties are cleared. Other styles only clear the background.
        panel.setBackground(null);
        Component[] components = panel.getComponents();
        if (this.salesPanelStyle == 1) {
            for (int i = 0; i < components.length; i++) {
                Component component = components[i];
                if (component instanceof JLabel) {
                    JLabel lblBarcode = (JLabel) component;
                    lblBarcode.setVisible(false);
                    lblBarcode.setText("");
                    lblBarcode.setName("");
                    lblBarcode.putClientProperty("htmlNormal", null);
                    lblBarcode.putClientProperty("htmlBold", null);
                    lblBarcode.putClientProperty("htmlSelected", null);
                    lblBarcode.putClientProperty("selectedFont", null);
                    lblBarcode.putClientProperty("baseFont", null);
                } else if (component instanceof JRButton) {
                    JRButton lblName = (JRButton) component;
                    lblName.setVisible(false);
                    lblName.setText("");
                    lblName.setName("");
                    lblName.putClientProperty("htmlNormal", null);
                    lblName.putClientProperty("htmlBold", null);
                    lblName.putClientProperty("htmlSelected", null);
                    lblName.putClientProperty("selectedFont", null);
                    lblName.putClientProperty("baseFont", null);
                }

            }
        }

        return panel;
    }

}
