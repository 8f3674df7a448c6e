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
import com.hd.supermarket.common.Common;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.view.dialog.SelectCommodityDialog;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.hd.supermarket.SerialPort.SerialView;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.JToggleButton;
import java.awt.event.KeyEvent;
import javax.swing.GroupLayout;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.view.dialog.SearchFaceDialog;
import com.hd.supermarket.view.dialog.SearchMemberInfoDialog;
import javax.swing.BorderFactory;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.swing.DarkScrollBarUI;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JScrollPane;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.DoublePlayer.Player;
import com.hd.supermarket.SerialPort.ClientDisplay;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.WeightInfoDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.VoiceTools;
import com.hd.supermarket.view.dialog.AddCommodityDialog;
import com.hd.supermarket.view.dialog.AllinPayDialog;
import com.hd.supermarket.view.dialog.BichengPayDialog;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.view.dialog.ConfirmAddCommodityDialog;
import com.hd.supermarket.view.dialog.DevicePayDialog;
import com.hd.supermarket.view.dialog.LeshuaScanPayDialog;
import com.hd.supermarket.view.dialog.MemberOnceCardListDialog;
import com.hd.supermarket.view.dialog.SaoBeiScanPayDialog;
import com.hd.supermarket.view.dialog.SearchCommodityDialog;
import com.hd.supermarket.view.dialog.SuixingPayDialog;
import com.hd.supermarket.view.dialog.UnionScanPayDialog;
import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import com.hd.supermarket.aisf.SFScaleServer;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.dto.PeelWeightEntity;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.view.dialog.GoodsWeighSetDialog;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import java.util.Set;
import tk.mybatis.mapper.entity.Example;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import java.util.Optional;
import com.hd.supermarket.dll.CardReaderOperation;
import com.hd.supermarket.util.FacePoseUtils;
import com.hd.supermarket.util.YouxinPayUtils;
import com.hd.supermarket.view.dialog.ConsumeMachinePayDialog;
import com.hd.supermarket.view.dialog.YouxinPayDialog;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.view.dialog.MemberShowMsgDialog;
import com.hd.supermarket.view.dialog.PasswordCheckDialog;
import com.hd.supermarket.view.dialog.SendSmsVerifyDialog;
import com.hd.supermarket.SerialPort.PrintBox;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.view.dialog.DeleteOrderDialog;
import com.hd.supermarket.view.dialog.DiscountNumberDialog;
import com.hd.supermarket.view.dialog.LockScreenDialog;
import com.hd.supermarket.view.dialog.OrderListDialog;
import java.util.Date;
import com.alibaba.fastjson.JSONArray;
import com.hd.supermarket.view.dialog.ChargebackDialog;
import com.hd.supermarket.view.dialog.SelectEmployeeDialog;
import com.hd.supermarket.view.dialog.SelectSalePromotionDialog;
import org.apache.ibatis.session.RowBounds;
import com.hd.supermarket.model.dto.MemberDepositDto;
import javax.swing.border.Border;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.SalesTableColumnConfig;
import com.hd.supermarket.view.dialog.CheckOutOnceCardErrorDialog;
import java.awt.event.KeyListener;
import java.util.Arrays;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.dto.GoodsStockDto;
import java.awt.Point;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 收银主界面
 *
 * Sales screen made of a paged commodity grid, a grid of shortcut and quick payment buttons, and
 * the weighing display.
 *
 * 收银面板
 *
 * Sales screen panel.
 *
 * This is the sales screen. It turns scanned, searched or weighed commodities into order rows and
 * keeps totals, stock, discounts and once-card use in step with each other.
 *
 * 销售界面
 *
 * 收银
 */
public class SalesPanel extends JPanel implements ILoad, IBindListener {

    //订单列表
    /**
     * This is static, so every instance of the panel reads its selection from the same order
     * table.
     */
    /**
     * The items table is static and is shared across instances as well.
     */
    /** 订单明细表格 */
	protected static JItemsTable tbOrderItem;// 订单面板
    JLabel lblPrice;

    //判断是否为小分辨率屏幕
    /**
     * Static, so the min-screen flag applies to every SalesPanel instance.
     */
    protected static boolean isMinScr = false;


    //商品分类按键大小
    /**
     * 商品单个大小
     */
    /**
     * 商品框高度
     */
    private static int commodityItemHeight = 110;
    private static int commodityItemWidth = 110;
    /**
     * 商品框默认宽度,按触屏尺寸系数缩放
     */
    private static int defaultItemWidth = 110;
    /**
     * 面板元素间隔
     */
	// 组件之间的间隔
    protected int vGap = 5;

    /**
     * 功能按钮布局列数
     */
    int cols = 3;
    //起始面板宽度
    Dimension fullSize;
    Dimension normalSize;
    Dimension minSize;
    //会员卡
    protected int onceCardBorder = 5;
    JPanel memberOnceCarrdPanel = new JPanel();

    /**
     * 收银界面样式
     */
    /**
     * 销售页面显示风格
     */
    private int salesPanelStyle = 0;
    private Boolean showSalesStock = false;


    //当前展示的分类页
    protected int classifyPage = 1;

    protected int minClassifyPage = 1;
    /**
     * 订单项操作按钮事件
     */
    protected ActionListener itemOperateAction = new ItemOperateAction();
    /**
     * 单例
     */
    private static SalesPanel instance;
    /**
     * Also the prefix of the hot-key id bound to the checkout button.
     */
    /**
     * 组件名字
     */
    public static final String COMPONENT_NAME = SalesPanel.class.getSimpleName();

    private static Integer operateButtonWidth = 140;

    /**
     * 文本
     */
    private static String quantity = "数量";
    private static String price = "价格";
    private static String amountName = "金额";
    private static String aiServer = "AI识别";
    /**
     * Placeholder order code used by doMinScreen when the order has no code yet.
     */
    /**
     * Static, so every SalesPanel shares the same price hot key.
     */
    private static String priceKey = "-"; //键盘快捷键PRICE_KEY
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

    //是否显示防误触提示信息
    boolean showPreinstallMsg = false;
    /**
     * This switches cells between image mode and text-only mode, which build their name and price
     * texts differently.
     */
    boolean showCommosityImage = false;
	/**
	 * While true, weight updates are not pushed to doMinScreen.
	 */
    public static boolean isLoadWeight = false;
    /**
     *  挂单的订单数量
     */
    public static int hangOrderNum;
    //当前商品查询条件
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
            lblBarcode.putClientProperty("selectedFont", FontConfig.salesBarcode.deriveFont(Font.BOLD, FontConfig.salesBarcode.getSize2D() * 1.3f));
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
    /**
     * 商品分页数据
     */
    protected PageInfo<Commodity> commodityPageInfo;
    /**
     * 商品展示面板
     */
    /**
     * 商品面板
     */
    protected JPanel commodityPanel;
    /**
     * The grid's column and row counts; their product minus one is the page size used for paging.
     */
    /**
     * 商品面板项目列数
     */
    int commodityXCount;
    /**
     * 商品面板项目行数
     */
    int commodityYcount;
    protected Long classifyId;
    protected Long minClassifyId;

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * 初始化商品项
     */
    private JPanel initCommodityItemPanel(JPanel panel, Commodity commodity, Integer isSeleted) {
        Component[] components = panel.getComponents();
        panel.setBackground(null);
        if (salesPanelStyle == 1) {
            // In this style each cell must hold the barcode label, name button and price button at
            // indices 0, 1 and 2. Any other layout fails on these casts.
            JLabel lblBarcode = (JLabel) components[0];
            lblBarcode.setVisible(ConfigProperties.isSalesShowBarcode());
            lblBarcode.setText(commodity.getBarCode());
            lblBarcode.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblBarcode.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
            JRButton lblName = (JRButton) components[1];
            String name = lblName.getName();
            String id = String.valueOf(commodity.getId());
            // The cell is rebuilt only when it last showed a different commodity; its name is set
            // to the commodity id further down, so re-rendering the same item keeps its icon and
            // HTML texts.
            if (!id.equals(name)) {
                String image = commodity.getImage();
                ImageIcon imageIcon = null;
                if(showCommosityImage){
                    lblName.putClientProperty("baseFont", FontConfig.boldFont);
                    if (Utils.isNotEmpty(image) && !image.contains("LOGO.jpg")) {
                        imageIcon = new ImageIcon(FileUtils.absolutePath + "/images/goodsImage/" + image);
                    } else {
                        URL noImageUrl = SalesPanel.class.getResource("/images/no_image.png");
                        if (noImageUrl != null) {
                            imageIcon = new ImageIcon(noImageUrl);
                        } else {
                            imageIcon = new ImageIcon(FileUtils.absolutePath + "/images/goodsImage/" + "LOGO.jpg");
                        }
                    }
                    // Images are scaled to 118 x 110 px (width + 8 by height) to fill the cell.
                    imageIcon.setImage(imageIcon.getImage().getScaledInstance(commodityItemWidth + 8, commodityItemHeight, Image.SCALE_SMOOTH));
                }else{
                    Font nameBaseFont = ConfigProperties.getTouchScreenFont();
                    lblName.setFont(nameBaseFont);
                    // The font is read back after setting it so that later width calculations use
                    // the font the button actually holds.
                    nameBaseFont = lblName.getFont();
                    Font nameBigFont = nameBaseFont.deriveFont(Font.BOLD, nameBaseFont.getSize2D() * 1.3f);
                    lblName.putClientProperty("baseFont", nameBaseFont);
                    lblName.putClientProperty("selectedFont", nameBigFont);
                    // The name is wrapped into at most 3 lines, each at most 105 px wide (110 -
                    // 5), using the font read back from the button so the split matches what is
                    // drawn.
                    java.util.List<String> splitLines = Common.splitLableText(
                            nameBaseFont, commodity.getName(), commodityItemWidth - 5, 3);
                    String joined =String.join("<br>", splitLines);
                    lblName.setText("<html><div style='white-space:nowrap;'>"+ joined + "</div></html>");
                    // htmlNormal, htmlBold and htmlSelected are the texts the hover and selection
                    // helpers swap in. All three must be kept in step whenever the displayed text
                    // changes.
                    lblName.putClientProperty("htmlNormal", lblName.getText());
                    lblName.putClientProperty("htmlBold",
                            "<html><div style='white-space:nowrap;'><b>" + joined + "</b></div></html>");
                    // The selected state uses a font 1.3 times larger, which wraps differently, so
                    // the name is split again with that font rather than reusing the normal lines.
                    List<String> bigLines = Common.splitLableText(nameBigFont, commodity.getName(), commodityItemWidth - 5, 3);
                    String bigJoined = String.join("<br>", bigLines);
                    lblName.putClientProperty("htmlSelected",
                            "<html><div style='white-space:nowrap;'><b>" + bigJoined + "</b></div></html>");
                }
                lblName.setIcon(imageIcon);
            }
            lblName.setVisible(true);
            lblName.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblName.setName(id);
            JRButton lblPrice = (JRButton) components[2];
            lblPrice.setVisible(true);
            lblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
            lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
            String formatMoney = Utils.formatMoney(commodity.getRetailPrice());
            if (ConfigProperties.isSalesShowUnit() && Utils.isNotEmpty(commodity.getPackingUnit())) {
                formatMoney = formatMoney.concat("/").concat(commodity.getPackingUnit());
            }
            if(showCommosityImage){
                String commodityName = commodity.getName();
                Integer imageFontSize = ConfigProperties.getCommodityImageFontSize();
                List<String> nameList = Common.splitLableText(FontConfig.basicFont, commodityName, commodityItemWidth - 5, 3);
                lblPrice.setText("<html><div><p style='font-size:" + imageFontSize + "px;font-family:宋体;font-weight:400' align='left'>" + nameList.get(0) + "</p>" +
                        "<p style='font-size:" + imageFontSize + "px' align='right'>" + formatMoney + "</p></div></html>");
                lblPrice.putClientProperty("htmlNormal", lblPrice.getText());
                lblPrice.putClientProperty("htmlBold",
                        "<html><div><p style='font-size:" + imageFontSize + "px;font-family:宋体' align='left'><b>" + nameList.get(0) + "</b></p>" +
                                "<p style='font-size:" + imageFontSize + "px' align='right'><b>" + formatMoney + "</b></p></div></html>");
                lblPrice.putClientProperty("baseFont", FontConfig.boldFont);
                // The selected text is 1.3 times the configured size, rounded; for example, 12 px
                // becomes 16 px.
                int bigFontSize = Math.round(imageFontSize * 1.3f);
                lblPrice.putClientProperty("htmlSelected",
                        "<html><div><p style='font-size:" + bigFontSize + "px;font-family:宋体;color:white' align='left'><b>" + nameList.get(0) + "</b></p>" +
                                "<p style='font-size:" + bigFontSize + "px;color:white' align='right'><b>" + formatMoney + "</b></p></div></html>");
            }else{
                lblPrice.setText(formatMoney);
                lblPrice.putClientProperty("htmlNormal", formatMoney);
                lblPrice.putClientProperty("htmlBold", "<html><b>" + formatMoney + "</b></html>");
                lblPrice.putClientProperty("baseFont", FontConfig.boldFont);
                lblPrice.putClientProperty("selectedFont",
                        FontConfig.boldFont.deriveFont(Font.BOLD, FontConfig.boldFont.getSize2D() * 1.3f));
            }
            lblPrice.setName(lblName.getName());
            // 判断当前选中
            OrderItemDto itemDto = null;
            try {
                itemDto = tbOrderItem.getSelectedEntity();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A cell is highlighted when the caller passes a positive flag or when it matches the
            // commodity selected in the order table. If reading that selection throws, the error
            // is printed and the cell is treated as not selected.
            if (Utils.greaterZero(isSeleted) || (itemDto != null && itemDto.getCommodityId().equals(commodity.getId()))) {
                lblName.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblPrice.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblPrice.setForeground(Color.WHITE);
                lblBarcode.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblBarcode.setForeground(Color.WHITE);
                panel.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
                lblName.setForeground(Color.WHITE);
                applyCommoditySelectedStyle(lblName);
                applyCommoditySelectedStyle(lblPrice);
                applyCommoditySelectedStyle(lblBarcode);
            } else {
                restoreCommodityNormalStyle(lblName);
                restoreCommodityNormalStyle(lblPrice);
                restoreCommodityNormalStyle(lblBarcode);
            }


            // 添加和删除预装商品加载图片路径区分开来
            if (Common.ADD_PREINSTALL_ID.equals(commodity.getId()) || Common.SUB_PREINSTALL_ID.equals(commodity.getId())) {
                // 位置调整
                lblPrice.setText(lblName.getText());
                lblName.setText(null);
                // 加载图片
                if (Common.ADD_PREINSTALL_ID.equals(commodity.getId())) {
                    lblName.setIcon(Utils.getImageIcon("/images/".concat("print_add.png")));
                } else {
                    lblName.setIcon(Utils.getImageIcon("/images/".concat("print_sub.png")));
                }
                // 商品区大小按钮调整
                if (panel.getLayout() instanceof GridLayout) {
                    panel.removeAll();
                    panel.setLayout(new BorderLayout());
                    panel.add(lblName, BorderLayout.CENTER);
                    JRButton newlblPrice = new JRButton(2);
                    if(showCommosityImage){
                        newlblPrice.setBorder(new EmptyBorder(0, 0, 5,0));
                    }else{
                        newlblPrice.setBorder(new EmptyBorder(0, 0, 15,0));
                    }
                    newlblPrice.setText("");
                    newlblPrice.setFocusable(false);
                    newlblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
                    newlblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
                    newlblPrice.setHorizontalAlignment(SwingConstants.CENTER);
                    newlblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
                    newlblPrice.setFont(FontConfig.boldFont);
                    newlblPrice.setText(lblPrice.getText());
                    // The replacement button is new, so it needs the click listener attached again
                    // to behave like the other cells.
                    newlblPrice.addActionListener(touchMouseListener);
                    panel.add(newlblPrice, BorderLayout.SOUTH);
                }
            }
        }
        return panel;
    }

    /**
     * 商品项悬停高亮：在JPanel上记录原始样式 clientProperty "hoverOrigin"，enter时应用，exit时恢复
     */
    private void applyCommodityHover(JPanel panel, boolean enter) {
        // Only style 1 cells with all three components are hovered; rebuilt preset cells with two
        // components are skipped.
        if (salesPanelStyle != 1 || panel.getComponentCount() < 3) {
            return;
        }
        Component[] comps = panel.getComponents();
        // 当前无商品的格子（名称区不可见）跳过
        if (!comps[1].isVisible()) {
            return;
        }
        Color selBg = ColorConfig.salesPanelCommodity.selectedBackgroundColor;
        if (enter) {
            // Selected cells keep their selected look, so hovering over them records and changes
            // nothing.
            if (selBg.equals(panel.getBackground())) {
                return;
            }
            Map<Object, Object> origin = new HashMap<>();
            origin.put("panelBg", panel.getBackground());
            for (int i = 0; i < comps.length; i++) {
                origin.put("bg" + i, comps[i].getBackground());
                if (comps[i] instanceof JComponent) {
                    Object normal = ((JComponent) comps[i]).getClientProperty("htmlNormal");
                    Object bold = ((JComponent) comps[i]).getClientProperty("htmlBold");
                    if (normal != null && bold != null) {
                        // Text is saved only for components that have both a normal and a bold
                        // version, because only those are switched to bold below.
                        origin.put("text" + i, getCommodityCompText(comps[i]));
                    }
                }
            }
            panel.putClientProperty("hoverOrigin", origin);
            Color hover = hoverCommodityColor();
            panel.setBackground(hover);
            for (int i = 0; i < comps.length; i++) {
                comps[i].setBackground(hover);
                if (comps[i] instanceof JComponent) {
                    Object bold = ((JComponent) comps[i]).getClientProperty("htmlBold");
                    if (bold != null) {
                        setCommodityCompText(comps[i], (String) bold);
                    }
                }
            }
        } else {
            Object obj = panel.getClientProperty("hoverOrigin");
            if (obj == null) {
                return;
            }
            // The saved state is cleared before the selected check, so a cell selected while
            // hovered is not reverted by a later exit.
            panel.putClientProperty("hoverOrigin", null);
            if (selBg.equals(panel.getBackground())) {
                return;
            }
            Map<?, ?> origin = (Map<?, ?>) obj;
            panel.setBackground((Color) origin.get("panelBg"));
            for (int i = 0; i < comps.length; i++) {
                comps[i].setBackground((Color) origin.get("bg" + i));
                Object normal = origin.get("text" + i);
                if (normal != null) {
                    setCommodityCompText(comps[i], (String) normal);
                }
            }
        }
    }

    private void applyCommoditySelectedStyle(JComponent c) {
        Object font = c.getClientProperty("selectedFont");
        if (font instanceof Font) {
            c.setFont((Font) font);
        }
        Object html = c.getClientProperty("htmlSelected");
        if (html != null) {
            setCommodityCompText(c, html.toString());
        }
    }

    private void restoreCommodityNormalStyle(JComponent c) {
        Object font = c.getClientProperty("baseFont");
        if (font instanceof Font) {
            c.setFont((Font) font);
        }
        Object normal = c.getClientProperty("htmlNormal");
        if (normal != null) {
            setCommodityCompText(c, normal.toString());
        }
    }

    private String getCommodityCompText(Component c) {
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        return null;
    }

    private void setCommodityCompText(Component c, String text) {
        if (c instanceof JLabel) {
            ((JLabel) c).setText(text);
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).setText(text);
        }
    }

    /** 基于选中底色的高亮版本：与白色按60%混合，提高明度 */
    private Color hoverCommodityColor() {
        try {
            Color sel = ColorConfig.salesPanelCommodity.selectedBackgroundColor;
            int t = 60;
            // This mixes each channel 60% toward white using integer division. A selected colour
            // of (0, 120, 215) gives (153, 201, 239).
            return new Color(sel.getRed() + (255 - sel.getRed()) * t / 100,
                    sel.getGreen() + (255 - sel.getGreen()) * t / 100,
                    sel.getBlue() + (255 - sel.getBlue()) * t / 100);
        } catch (Exception e) {
            // Any exception here, such as an unset selected colour, falls back to a fixed light
            // tone.
            return Utils.RGB(255, 236, 220);
        }
    }

    /**
     * 商品区点击：翻页、预装商品增删、添加商品到订单
     */
    private ActionListener touchMouseListener = new ActionListener() {
        private JPanel lastComponet;

        @Override
        public void actionPerformed(ActionEvent e) {
            // The work is deferred to a later event-dispatch turn. Any exception, including a name
            // that is not a number, is only logged.
            SwingUtilities.invokeLater(() -> {
                try {
                    JComponent component = (JComponent) e.getSource();
                    String cmd = component.getName();
                    // Paging buttons are named "next" and "pre"; every other cell's name is parsed
                    // as a commodity id.
                    if (cmd.equals("next")) {
                        int size = commodityXCount * commodityYcount;
                        commodityPageInfo.setPageNum(commodityPageInfo.getPageNum() + 1);
                        java.util.List<Commodity> list = commodityPageInfo.getList();
                        // When the total equals the loaded list size, every match is already in
                        // memory, so the page is sliced locally instead of queried again.
                        if (commodityPageInfo.getTotal() == list.size()) {
                            java.util.List<Commodity> tempList = new ArrayList<>();
                            // Each page shows one fewer commodity than the grid holds (size - 1),
                            // leaving a cell free. With a 4 x 5 grid that is 19 per page, so page
                            // 3 starts at index (20 - 1) * (3 - 1) = 38.
                            int startIndex = (size - 1) * (commodityPageInfo.getPageNum() - 1);
                            for (int i = startIndex; tempList.size() < size - 1 && i < list.size(); i++) {
                                tempList.add(list.get(i));
                            }
                            commodityPageInfo.setList(tempList);
                            refreshCommodityPanel(commodityPageInfo);
                            // The full list is put back after refreshing so the next page turn can
                            // slice from all matches rather than from the current page.
                            commodityPageInfo.setList(list);
                        } else {
                            // Otherwise the next page is read from the database using the same
                            // page size of size - 1, so local and queried pages stay aligned.
                            commodityPageInfo = GetSqlite.getInstance().getCommodityService().searchLocal(commodityPageInfo.getPageNum(), size - 1, classifyId, minClassifyId, query);
                            refreshCommodityPanel(commodityPageInfo);
                        }
                        return;
                    } else if (cmd.equals("pre")) {
                        int size = commodityXCount * commodityYcount;
                        commodityPageInfo.setPageNum(commodityPageInfo.getPageNum() - 1);
                        int startIndex = 0;
                        // Page 1 always starts at index 0; later pages use the same (size - 1)
                        // stride as the next-page branch.
                        if (commodityPageInfo.getPageNum() > 1) {
                            startIndex = (size - 1) * (commodityPageInfo.getPageNum() - 1);
                        }
                        size -= 1;
                        java.util.List<Commodity> list = commodityPageInfo.getList();
                        if (commodityPageInfo.getTotal() == list.size()) {
                            java.util.List<Commodity> tempList = new ArrayList<>();
                            for (int i = startIndex; tempList.size() < size && i < list.size(); i++) {
                                tempList.add(list.get(i));
                            }
                            commodityPageInfo.setList(tempList);
                            refreshCommodityPanel(commodityPageInfo);
                            commodityPageInfo.setList(list);
                        } else {
                            commodityPageInfo = GetSqlite.getInstance().getCommodityService().searchLocal(commodityPageInfo.getPageNum(), size, classifyId, minClassifyId, query);
                            refreshCommodityPanel(commodityPageInfo);
                        }

                        return;
                    }
                    long id = Long.parseLong(cmd);
                    if (Common.ADD_PREINSTALL_ID.equals(id)) {
                        // The dialog argument and the preset update flag are paired oppositely in
                        // the add and remove branches; keep each pair in step. A null selection
                        // means the dialog was cancelled and nothing changes.
                        Collection<Commodity> selectEntitys = SelectCommodityDialog.loadDialog(Boolean.FALSE, Utils.ONE);
                        if (selectEntitys == null) {
                            return;
                        }
                        ServiceResult<String> result = GetSqlite.getInstance().getCommodityService().batchUpdatePreinstall(Utils.ZERO, selectEntitys);
                        // 刷新当前界面
                        if (result.isSuccess()) {
                            refreshCommodityPanel();
                        } else {
                            MessageDialog.show(result.getMsg());
                        }
                    } else if (Common.SUB_PREINSTALL_ID.equals(id)) {
                        Collection<Commodity> selectEntitys = SelectCommodityDialog.loadDialog(Boolean.FALSE, Utils.ZERO);
                        if (selectEntitys == null) {
                            return;
                        }
                        ServiceResult<String> result = GetSqlite.getInstance().getCommodityService().batchUpdatePreinstall(Utils.ONE, selectEntitys);
                        // 刷新当前界面
                        if (result.isSuccess()) {
                            refreshCommodityPanel();
                        } else {
                            MessageDialog.show(result.getMsg());
                        }
                    } else {
                        java.util.List<Commodity> pageInfoList = commodityPageInfo.getList();
                        // The id is looked up only in the list currently held by the page info.
                        java.util.List<Commodity> list = pageInfoList.stream().filter(commodity -> commodity.getId().equals(id)).collect(Collectors.toList());
                        if (list.size() > 0) {
                            //处理东西到右侧
                            boolean addOrderCommodity = addOrderCommodity(list.get(0));
                            if (addOrderCommodity) {
                                // The previously clicked cell is passed to
                                // initCommodityItemPanelBg before the new one is marked, so only
                                // one cell at a time is highlighted this way.
                                if (lastComponet != null) {
                                    initCommodityItemPanelBg(lastComponet);
                                }
                                initCommodityItemPanel((JPanel) component.getParent(), list.get(0), Integer.valueOf(1));
                                lastComponet = (JPanel) component.getParent();
                                commodityPanel.updateUI();
                            }
                        }
                    }
                } catch (Exception ex) {
                    SalesPanel.this.log.error("翻页异常:", ex);
                }
            });
        }
    };
    private com.hd.supermarket.swing.JButton btnMergeItem;
    private com.hd.supermarket.swing.JButton btnPrePackagingMode;

    /**
     * 切换预设按钮
     */
    /**
     * 预设按键
     */
    //快捷按钮
    /** 防误触按钮 */
    protected JToggleButton btnPreinstallToggle;

    /**
     * 会员选择
     */
	/**
	 * 右边的会员面板
	 */
    /** 会员区 */
    protected SalesMemberPanel salesMemberPanel;
    /**
     * 操作按钮集合
     */
  protected List<com.hd.supermarket.swing.JButton> operateButtonList;

    /**
     * 稳定图标
     */
    protected JLabel lblStable;

    protected com.hd.supermarket.swing.JButton btnPeeled;
    /**
     * 重量区域
     */
    protected JLabel lblWeight;
    /**
     * 支付金额
     */
    JLabel lblAmount;

    JLabel lblWeightTitle;
    JLabel lblPriceTitle;
    JLabel lblAmountTitle;

    /**
     * 秤重面板
     */
    protected JPanel weightPanel;

    /**
     * 快捷按钮
     */
    JPanel operateButtonCenterPanel;

    /**
     * 快捷支付按钮事件
     */
    /**
     * Field initialisers run before the constructor body, so both listeners exist before any
     * create method attaches them.
     */
    // 快捷支付事件
    private QuickPaymentListener quickPaymentListener = new QuickPaymentListener();

    /**
     * 刷新商品面板
     */
    protected void refreshCommodityPanel(PageInfo<Commodity> newPageInfo) {
        // All changes to commodityPanel are queued onto the Swing event thread. If commodityPanel
        // is null the refresh is dropped.
        SwingUtilities.invokeLater(() -> {
            if (commodityPanel == null) {
                return;
            }
            // A null argument keeps the current page and only redraws it.
            if (newPageInfo != null) {
                commodityPageInfo = newPageInfo;
            }
            int size = commodityXCount * commodityYcount;
            Component[] components = commodityPanel.getComponents();
            // The grid is built only on the first call, with commodityXCount * commodityYcount
            // cells. Later calls reuse those cells, so changing the counts afterwards does not
            // resize the grid.
            if (components.length == 0) {
                commodityPanel.setLayout(new GridLayout(commodityYcount, commodityXCount, 5, 5));
                for (int i = 0; i < size; i++) {
                    commodityPanel.add(createCommodityItemPanel());
                }
                components = commodityPanel.getComponents();
            }
            int count = 0;
            if (commodityPageInfo == null || commodityPageInfo.getList() == null) {
                return;
            }
            //预留 一个格子放 下一页或 上一页按钮
            if (commodityPageInfo.getTotal() > commodityPageInfo.getPageNum() * commodityPageInfo.getPageSize()) {
                size = size - 1;
            }

            if (btnPreinstallToggle.isON() && commodityPageInfo.isIsLastPage()) {
                int listSize = commodityPageInfo.getList().size();//最后一页
                // && binds tighter than ||, so an empty last page always gets the add and remove
                // preset pair. A non-empty page gets it only when its last entry is not already
                // the remove-preset marker and it has fewer entries than free cells. The marker
                // check stops a redraw of the same page from appending the pair again, since the
                // entries go into commodityPageInfo's own list.
                if (listSize == 0 || listSize > 0 && !Common.SUB_PREINSTALL_ID.equals(commodityPageInfo.getList().get(listSize - 1).getId()) && listSize < size) {//没有预设标记,且 列表大小小于设置大小
                    Commodity commodity = new Commodity();
                    commodity.setId(Common.ADD_PREINSTALL_ID);
                    commodity.setName(addPreinstall);
                    commodityPageInfo.getList().add(commodity);
                    Commodity commoditySub = new Commodity();
                    commoditySub.setId(Common.SUB_PREINSTALL_ID);
                    commoditySub.setName(subPreinstall);
                    commodityPageInfo.getList().add(commoditySub);
                }
            }
            for (int i = 0; i < size; i++, count++) {
                if (i < commodityPageInfo.getList().size()) {
                    //添加商品
                    this.initCommodityItemPanel((JPanel) components[count], commodityPageInfo.getList().get(i), null);
                } else {
                    break;
                }
            }
            //填充空商品
            for (; count < size - 1; count++) {
                this.initCommodityItemPanel((JPanel) components[count]);
            }
            // A page button appears whenever there is more than one page, including the last page
            // reached from page 2 or later. With a single page the remaining cell is blanked. The
            // bounds check skips that when the items already filled every cell.
            if (commodityPageInfo.getTotal() > commodityPageInfo.getPageSize() || commodityPageInfo.getPageNum() > 1) {
                this.initCommodityItemPanel((JPanel) components[count], commodityPageInfo);
                count++;
            } else {
                if (count < components.length) {
                    this.initCommodityItemPanel((JPanel) components[count]);
                    count++;
                }
            }
            commodityPanel.updateUI();
            minScreen();
        });
    }

    /**
     * 创建快捷按钮
     */
    private com.hd.supermarket.swing.JButton createOperateButton(String text, String commond, int keyCode, int modifiers, ActionListener action) {
        com.hd.supermarket.swing.JButton btn = new JRButton();
        btn.setText(text);
        btn.setName(commond);
        btn.setToolTipText(btn.getText());
        btn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.addActionListener(action);
        if (salesPanelStyle == 0) {
            btn.setFont(FontConfig.salesPanelOperateButtonFont);
        } else {
            btn.setFont(FontConfig.salesPanelTouchBoldFont);
        }
        // A key code of 0 means no hotkey, and KeyEvent.VK_ENTER is never bound either. The
        // hotkey is registered under "SalesPanel." plus the command.
        if (keyCode != 0 && KeyEvent.VK_ENTER != keyCode) {
            HotKeyConfig.bindHotKey(btn, COMPONENT_NAME + "." + commond, 4, keyCode, modifiers);
        }
        // Every created button is recorded here, even ones later displaced from the grid.
        if (operateButtonList == null) {
            operateButtonList = new ArrayList<>();
        }
        operateButtonList.add(btn);
        return btn;
    }

    /**
     * Builds the 12-row grid of shortcut buttons. Columns cols - 1, cols - 2 and cols - 3 are
     * filled, so cols must be at least 3, and any extra columns stay as empty labels on the left.
     */
    protected JPanel createOperateButtonCenterPanel() {
        int rows = 12;
        operateButtonCenterPanel = new JPanel();
        operateButtonCenterPanel.setLayout(new GridLayout(rows, cols, 4, vGap));
        // Indexed [column][row] so each column can be filled top to bottom below. Every slot
        // starts as an empty label so GridLayout keeps the unused positions.
        JComponent[][] components = new JComponent[cols][rows];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                components[j][i] = new JLabel("");
            }
        }
        // 最右列
        int currentCol = cols - 1;
        components[currentCol][0] = this.createOperateButton("现金", "cash", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CASH)), 0, quickPaymentListener);
        components[currentCol][1] = this.createOperateButton("储值卡", "memberCard", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_MEMBER_PAY)), 0, quickPaymentListener);
        components[currentCol][2] = this.createOperateButton("微信", "wechat", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_WEIXIN)), 0, quickPaymentListener);
        components[currentCol][3] = this.createOperateButton("支付宝", "alipay", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ALIPAY)), 0, quickPaymentListener);
        components[currentCol][4] = this.createOperateButton("扫码付", "scan", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SAOBEI_PAY)), 0, quickPaymentListener);
        components[currentCol][5] = this.createOperateButton("刷脸付", "face", 0, 0, quickPaymentListener);
        components[currentCol][6] = this.createOperateButton("营业员", "salesperson", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SALES_MAN)));
        components[currentCol][7] = this.createOperateButton("添加商品", "addCommodity", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ADD_COMMODITY)));
        components[currentCol][8] = this.createOperateButton("交班", "shiftChange", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SHIFT)));
        components[currentCol][9] = this.createOperateButton("钱箱", "openMoneyBox", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CASH_BOX)));
        components[currentCol][10] = this.createOperateButton(reprint, "reprint", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RE_PRINT)));
        components[currentCol][11] = this.createOperateButton(batchQuantity, "batchQuantity", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_BATCH_QTY)));

        // Slot 5 is replaced after the face-pay button is created, so that button still sits in
        // operateButtonList and keeps its listener. The consume machine takes the slot when both
        // quick payments are enabled.
        if (Config.isQuickPayment(PaymentType.CONSUME_MACHINE)) {
            components[currentCol][5] = this.createOperateButton("消费机", "consumeMachine", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CONSUME_MACHINE)), 0, quickPaymentListener);
        } else if (Config.isQuickPayment(PaymentType.YOUXIN_PAY)) {
            components[currentCol][5] = this.createOperateButton(youxinPay, "youxinPay", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_YOUXIN_PAY)), 0, quickPaymentListener);
        }
        // 中间列
        currentCol = cols - 2;
        // These key codes are fixed here rather than read from ConfigProperties.
        components[currentCol][0] = this.createOperateButton(windowMin, "windowMin", 0x13);
        components[currentCol][1] = this.createOperateButton(deleteOrder, "deleteOrder", 0x1b);
        // Entry 0 of the member panel's list is skipped, and entry i goes to row i + 1. More than
        // 12 entries runs past the 12 rows and throws. An entry at index 11 is overwritten by the
        // pre-print button below. salesMemberPanel must be set before this method runs.
        List<com.hd.supermarket.swing.JButton> list = salesMemberPanel.getButtonList();
        for (int i = 1; i < list.size(); i++) {
            components[currentCol][i + 1] = list.get(i);
        }
        // Uses the same configured key as reprint; only the modifier 2 tells the two apart.
        components[currentCol][11] = this.createOperateButton(prePrintOrder, "prePrintOrder", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RE_PRINT)), 2, itemOperateAction);

        // 最左列
        currentCol = cols - 3;
        // Created before being placed. The background shows the selected colour when the matching
        // setting is on.
        btnMergeItem = this.createOperateButton(mergeItem, "mergeItem", KeyEvent.VK_Q, 2, itemOperateAction);
        btnMergeItem.setBackground(Utils.ternaryOperator(!ConfigProperties.getConsumeMergeItem(),
                ColorConfig.salesPanelBtn.backgroundColor, ColorConfig.salesPanelBtn.selectedBackgroundColor));
        btnPrePackagingMode = this.createOperateButton(prePackagingMode, "prePackagingMode", KeyEvent.VK_E, 2, itemOperateAction);
        btnPrePackagingMode.setBackground(Utils.ternaryOperator(!(ConfigProperties.getPrePackagingMode()),
                ColorConfig.salesPanelBtn.backgroundColor, ColorConfig.salesPanelBtn.selectedBackgroundColor));

        components[currentCol][0] = this.createOperateButton("数据交换", "dataChange", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_DATA_CHANGE)));
        components[currentCol][1] = btnMergeItem;
        components[currentCol][2] = this.createOperateButton(lockScreen, "lockScreen", KeyEvent.VK_HOME);
        components[currentCol][3] = this.createOperateButton(aiServer, "aiServer", KeyEvent.VK_W, 2, itemOperateAction);
        components[currentCol][4] = btnPrePackagingMode;
        components[currentCol][5] = this.createOperateButton("模拟收银", "simulateCash", KeyEvent.VK_R, 2, itemOperateAction);
        String switchStyleText = "触摸模式";
        if (Config.getSalesPanelStyle() == 1) {
            switchStyleText = "扫描模式";
        }
        components[currentCol][6] = this.createOperateButton(switchStyleText, "switchPanelStyle", KeyEvent.VK_T, 2, itemOperateAction);
        // GridLayout fills left to right, then top to bottom, so rows are the outer loop when
        // reading the [column][row] array.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                operateButtonCenterPanel.add(components[j][i]);
            }
        }
        return operateButtonCenterPanel;
    }

    /**
     * 设置 秤重面板 可见
     */
    public void setWeightPanelVisible(boolean isVisible) {
        // Does nothing until createWeightPanel has run. The content is rebuilt each time, and
        // validate must follow removeAll and loadWeight so the new children are laid out before
        // repaint.
        if (weightPanel != null) {
            weightPanel.removeAll();
            loadWeight();
            weightPanel.validate();
            weightPanel.repaint();
            weightPanel.setVisible(isVisible);
        }
    }

    /**
     * Title above value, with a 1-pixel strip on the right fixed at 40 pixels tall. The flexible
     * gaps centre the stack vertically. GroupLayout needs every component in both the horizontal
     * and the vertical group.
     */
    private void initWeightItemGroupLayout(JPanel panel, JPanel border, JLabel lblTitle, Component lblVaule) {
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        //@formatter:off
        GroupLayout.SequentialGroup hGroup
                = layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblTitle, 1, 100, Short.MAX_VALUE)
                        .addComponent(lblVaule, 1, 100, Short.MAX_VALUE)
                )
                .addComponent(border, 1, 1, 1)
        ;
        GroupLayout.ParallelGroup vGroup
                = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGap(1, 1, Short.MAX_VALUE)
                .addComponent(border, 40, 40, 40)
                .addGroup(layout.createSequentialGroup()
                        .addGap(1, 1, Short.MAX_VALUE)
                        .addComponent(lblTitle)
                        .addComponent(lblVaule)
                        .addGap(1, 1, Short.MAX_VALUE)
                )
                .addGap(1, 1, Short.MAX_VALUE);
        //@formatter:on
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

    }

    /**
     * Same layout with an extra left column: the stable label above the peel button, each at least
     * 60 pixels wide, aligned with the title and value rows.
     */
    private void initWeightItemGroupLayout(JPanel panel, JPanel border, JLabel lblTitle, JLabel lblVaule, JLabel lblStable, JButton btnPeeled) {
        //@formatter:off
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup
                = layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblStable, 60, 60, Short.MAX_VALUE)
                        .addComponent(btnPeeled, 60, 60, Short.MAX_VALUE)
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblTitle, 1, 100, Short.MAX_VALUE)
                        .addComponent(lblVaule, 1, 100, Short.MAX_VALUE)
                )
                .addComponent(border, 1, 1, 1)
        ;
        GroupLayout.ParallelGroup vGroup
                = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGap(1, 1, Short.MAX_VALUE)
                .addComponent(border, 40, 40, 40)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addGap(1, 1, Short.MAX_VALUE)
                                .addComponent(lblStable)
                                .addComponent(lblTitle)
                                .addGap(1, 1, Short.MAX_VALUE)
                        )
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addGap(1, 1, Short.MAX_VALUE)
                                .addComponent(btnPeeled)
                                .addComponent(lblVaule)
                                .addGap(1, 1, Short.MAX_VALUE)
                        )
                )
                .addGap(1, 1, Short.MAX_VALUE);
        //@formatter:on
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
    }

    private JPanel createWeightItemPanel(JLabel lblTitle, JLabel lblValue, boolean hasBorder, boolean isMinScr) {
        JPanel border = new JRPanel(1);
        // With no border the strip's background is null, so it takes its parent's background.
        border.setBackground(hasBorder ? ColorConfig.salesPanelMember.foregroundColor : null);
        lblTitle.setFont(FontConfig.salesPanelTouchBoldFont);
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblValue.setFont(isMinScr ? FontConfig.weightFontMin : FontConfig.weightFont);
        lblValue.setHorizontalAlignment(SwingConstants.CENTER);
        lblValue.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        JPanel panel = new JPanel();
        panel.setBackground(null);
        this.initWeightItemGroupLayout(panel, border, lblTitle, lblValue);
        return panel;
    }

    private JPanel createWeightItemPanel(JLabel lblStable, JButton btnPeeled, boolean hasBorder) {
        JPanel border = new JRPanel(1);
        border.setBackground(hasBorder ? ColorConfig.salesPanelMember.foregroundColor : null);
        lblStable.setFont(FontConfig.salesPanelTouchBoldFont);
        lblStable.setHorizontalAlignment(SwingConstants.CENTER);
        lblStable.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        btnPeeled.setFont(FontConfig.salesPanelTouchBoldFont);
        btnPeeled.setHorizontalAlignment(SwingConstants.CENTER);
        btnPeeled.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        btnPeeled.setBackground(ColorConfig.menuPanel.backgroundColor);
        JPanel panel = new JPanel();
        panel.setBackground(null);
        // btnPeeled is a Component, so this resolves to the four-argument layout with the button
        // in the value slot.
        this.initWeightItemGroupLayout(panel, border, lblStable, btnPeeled);
        return panel;
    }

    private JPanel createWeightItemPanel(JLabel lblTitle, JLabel lblValue, JLabel lblStable, JButton btnPeeled, boolean hasBorder) {
        JPanel border = new JRPanel(1);
        border.setBackground(hasBorder ? ColorConfig.salesPanelMember.foregroundColor : null);
        lblTitle.setFont(FontConfig.salesPanelTouchBoldFont);
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblValue.setFont(FontConfig.weightFont);
        lblValue.setHorizontalAlignment(SwingConstants.CENTER);
        lblValue.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        lblStable.setFont(FontConfig.salesPanelTouchBoldFont);
        lblStable.setHorizontalAlignment(SwingConstants.CENTER);
        lblStable.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        btnPeeled.setFont(FontConfig.salesPanelTouchBoldFont);
        btnPeeled.setHorizontalAlignment(SwingConstants.CENTER);
        btnPeeled.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        btnPeeled.setBackground(ColorConfig.menuPanel.backgroundColor);
        JPanel panel = new JPanel();
        panel.setBackground(null);
        this.initWeightItemGroupLayout(panel, border, lblTitle, lblValue, lblStable, btnPeeled);
        return panel;
    }

    protected JPanel createWeightPanel() {
        lblWeightTitle = new JLabel("重量");
        lblPriceTitle = new JLabel("价格");
        lblAmountTitle = new JLabel("金额");
        lblPrice = new JLabel("0.00");
        lblAmount = new JLabel("0.00");
        // Weight starts with three decimals, price and amount with two.
        lblWeight = new JLabel("0.000");
        lblStable = new JLabel(weightStable);
        // The text colour is set inside the HTML, taken from the menu foreground colour.
        btnPeeled = new com.hd.supermarket.swing.JButton(String.format("<html><p style='color:rgb(%d, %d, %d);font-size:10px;'>去皮</p></html>", ColorConfig.menuPanel.foregroundColor.getRed(), ColorConfig.menuPanel.foregroundColor.getGreen(), ColorConfig.menuPanel.foregroundColor.getBlue()));
        btnPeeled.addActionListener(e -> SerialView.weightPeeled());
        weightPanel = new JRPanel();
        this.loadWeight();
        // Hidden unless an electronic scale is configured. showWeight is started on a ThreadTool
        // thread every time this is called.
        weightPanel.setVisible(ConfigProperties.isUsingElectronicScale());
        ThreadTool.execute(() -> showWeight());
        return weightPanel;
    }

    /**
     * 收入展示
     */
    protected JLabel lblIncome;
    /**
     * 找零展示
     */
    protected JLabel lblChange;
	/** 操作按钮面板 */
    private JPanel operateButtonPanel;
    private JButton btnCheckout;
    private JLabel lblKeyboard;
	/** 支付按钮面板 */
    private JPanel paymentButtonPanel;
    /**
     * 商品快捷键搜索
     */
	/** 商品搜索输入框 */
    /** 搜索框 */
    private JPlaceholderText txtCommoditySearch;
    private com.hd.supermarket.swing.JButton btnChargeback;
    private com.hd.supermarket.swing.JButton btnAllDiscount;
    /**
     * 扫码快捷支付按键
     */
    protected JToggleButton btnScanPayToggle;
    /**
     * 快速识别扫脸按钮
     */
	/** 搜索图片 */
    protected JLabel lblSearchFace;

    /**
     * 支付方式列表
     */
    private List<com.hd.supermarket.swing.JButton> btnPaymentList;

    JPanel operateButtonMinPanel;

    /**
     * 订单明细
     */
    private List<OrderItemDto> orderItems;


    public void loadWeight() {
        Boolean isFour = false;
        String deviceName = ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);
        // Four columns only for scale devices "2" or "3" on the min screen. There the stable icon
        // and the peel button get a column of their own, placed first.
        if (("2".equals(deviceName) || "3".equals(deviceName)) && isMinScr) {
            isFour = true;
        }
        JPanel quantityPanel;
        // Reads as (neither "2" nor "3") or min screen. Only scale devices "2" and "3" on a normal
        // screen get the quantity cell that also holds the stable icon and the peel button.
        if (!"2".equals(deviceName) && !"3".equals(deviceName) || isMinScr) {
            quantityPanel = createWeightItemPanel(lblWeightTitle, lblWeight, true, isMinScr);
        } else {
            quantityPanel = createWeightItemPanel(lblWeightTitle, lblWeight, lblStable, btnPeeled, true);
        }
        // Built every time, but added to the grid only in the four-column case.
        JPanel stablePanel = createWeightItemPanel(lblStable, btnPeeled, true);
        JPanel pricePanel = createWeightItemPanel(lblPriceTitle, lblPrice, true, isMinScr);

        JPanel amountPanel = createWeightItemPanel(lblAmountTitle, lblAmount, false, isMinScr);

        int cols = 3;
        if (isFour) {
            cols = 4;
        }
        GridLayout gridLayout = new GridLayout(1, cols);
        weightPanel.setLayout(gridLayout);
        weightPanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        // The width follows the horizontal scale (160 px at 1.0, 240 px at 1.5); the height stays
        // at 70 px.
        weightPanel.setPreferredSize(new Dimension((int) (160 * MainFrame.getScaleX()), 70));
        if (isFour) {
            weightPanel.add(stablePanel, 0);
            weightPanel.add(quantityPanel, 1);
            weightPanel.add(pricePanel, 2);
            weightPanel.add(amountPanel, 3);
        } else {
            weightPanel.add(quantityPanel, 0);
            weightPanel.add(pricePanel, 1);
            weightPanel.add(amountPanel, 2);
        }
    }

    JPanel operateButtonLeftPanel;

    /**
     * 创建操作区域按钮面板(左边)
     *
     * @return JPanel
     */
    protected JPanel createOperateButtonLeftPanel() {
        operateButtonLeftPanel = new JPanel();
        // Exactly 12 rows for the 12 buttons added below. GridLayout keeps the row count, so a
        // 13th button would open a second column.
        operateButtonLeftPanel.setLayout(new GridLayout(12, 1, 0, vGap));
        // Width 0 in BorderLayout.EAST is not used for height: the height is stretched to the
        // container, and only the width of 140 px applies.
        operateButtonLeftPanel.setPreferredSize(new Dimension(operateButtonWidth, 0));
        // Help, delete row and more use fixed keys; the other buttons read their keys from
        // configuration.
        operateButtonLeftPanel.add(createOperateButton("帮助", "help", KeyEvent.VK_F1));
        operateButtonLeftPanel.add(createOperateButton(quantity, "quantity", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_QTY))));
        operateButtonLeftPanel.add(createOperateButton(price, "price", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_PRICE))));
        Integer amountKey = Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_AMOUNT));
        operateButtonLeftPanel.add(createOperateButton(amountName, "amountName", amountKey));
        // 退货
        btnChargeback = createOperateButton(chargeback, "chargeback", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RETURN)));
        operateButtonLeftPanel.add(btnChargeback);
        // 赠送
        operateButtonLeftPanel.add(createOperateButton(give, "give", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_GIVE))));
        // 会员卡
        operateButtonLeftPanel.add((Component) this.salesMemberPanel.getButtonList().get(0));
        btnAllDiscount = createOperateButton(discount, "allDiscount", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_DISCOUNT)));
        operateButtonLeftPanel.add(btnAllDiscount);
        // 挂单取单
        operateButtonLeftPanel.add(createOperateButton(hangOrder, "hangOrder", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_PENDING_ORDER))));
        // 无码商品
        operateButtonLeftPanel.add(createOperateButton(noBarCodeCommodity, "noBarCodeCommodity", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_NO_BARCODE))));
        operateButtonLeftPanel.add(createOperateButton(deleteRow, "deleteRow", KeyEvent.VK_DELETE));
        // 更多
        operateButtonLeftPanel.add(createOperateButton("更多", "more", KeyEvent.VK_LEFT));
        return operateButtonLeftPanel;
    }


    /**
     * 创建操作按钮区域
     */
    protected JPanel createOperateButtonPanel() {
        operateButtonPanel = new JPanel(new BorderLayout());
        // The second layout, with the vertical gap, is the one in effect.
        operateButtonPanel.setLayout(new BorderLayout(0, vGap));
        operateButtonMinPanel = new JPanel();
        operateButtonMinPanel.setPreferredSize(minSize);
        operateButtonPanel.setPreferredSize(normalSize);
        // Left-hand buttons go to EAST; the centre panel takes the remaining width.
        operateButtonPanel.add(createOperateButtonLeftPanel(), BorderLayout.EAST);
        operateButtonPanel.add(createOperateButtonCenterPanel(), BorderLayout.CENTER);
        return operateButtonPanel;
    }

    /**
     * 创建快速(扫码)收银面板
     */
    private JPanel createBottomLeftPanel() {
        // Each row is {label, component name, icon file under checkout/}. Row order sets the
        // left-to-right order of the payment buttons.
        Object[][] paymentButton =
                {{cash, "cash", "cash.png"},
                        {memberCard, "memberCard", "member_card.png"},
                        {wechat, "wechat", "wechat.png"},
                        {alipay, "alipay", "alipay.png"},
                        {scan, "scan", "scan_code.png"},
                        {face, "face", "scan_face.png"},
                        {consumeMachine, "consumeMachine", "consume_machine.png"},
                        {youxinPay, "youxinPay", "consume_machine.png"},
                };

        // Square buttons scaled by the vertical factor, e.g. scale 1.5 gives 78 x 78.
        int height = (int) (52 * MainFrame.getScaleY());
        Dimension paymentBtnSize = new Dimension(height, height);
        btnPaymentList = new ArrayList<>();
        for (Object[] prop : paymentButton) {
            com.hd.supermarket.swing.JButton btn = new JRButton(20);
            btn.setForeground(ColorConfig.payment.foregroundColor);
            btn.setName(prop[1].toString());
            btn.setIcon(Utils.getImageIcon("/images/payment_method_button_logo/checkout/".concat(prop[2].toString())));
            btn.setHorizontalTextPosition(SwingConstants.CENTER);
            btn.setHorizontalAlignment(SwingConstants.CENTER);
            btn.setVerticalTextPosition(SwingConstants.BOTTOM);
            btn.setPreferredSize(paymentBtnSize);
            btn.setBorder(App.Swing.BUTTON_BORDER);
            btn.addActionListener(quickPaymentListener);
            btnPaymentList.add(btn);
        }
        txtCommoditySearch = new JPlaceholderText();
        lblKeyboard = new JLabel();
        txtCommoditySearch.setPlaceholder(getText("inputOrScanCommodityBarcode"));
        txtCommoditySearch.setBorder(null);
        txtCommoditySearch.setOpaque(false);
        txtCommoditySearch.setForeground(ColorConfig.salesPanelInput.foregroundColor);
        txtCommoditySearch.setName("txtCommoditySearch");
        txtCommoditySearch.setFont(FontConfig.boldFont);
        txtCommoditySearch.setPreferredSize(new Dimension(200, 36));
        lblKeyboard.setIcon(Utils.getImageIcon("/images/".concat("keyboard.png")));
        lblSearchFace = new JLabel();
        lblSearchFace.setHorizontalAlignment(SwingConstants.CENTER);
        lblSearchFace.setText("");
        lblSearchFace.setHorizontalTextPosition(SwingConstants.CENTER);
        lblSearchFace.setPreferredSize(new Dimension(64, 48));

        lblSearchFace.setIcon(Utils.getImageIcon("/images/".concat("faceR_48.png")));
        lblSearchFace.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The member dialog opens only when face search returns at least one member. The
                // chosen member is handed to salesMemberPanel.
                SearchFaceDialog.loadDialog(memberList -> {
                    if (memberList != null && memberList.size() > 0) {
                        SearchMemberInfoDialog.loadDialog("", memberList, value -> salesMemberPanel.addMemberInfo(value));
                    }
                });
            }
        });

        JPanel commoditySearchPanel = new JRPanel(5, 4, new BorderLayout());
        commoditySearchPanel.add(txtCommoditySearch, BorderLayout.CENTER);
        commoditySearchPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        commoditySearchPanel.add(lblKeyboard, BorderLayout.EAST);
        commoditySearchPanel.setBackground(ColorConfig.salesPanelInput.backgroundColor);
        JPanel preinstallTogglePanel = new JPanel();
        btnScanPayToggle = new JToggleButton();
        btnScanPayToggle.setBorder(new EmptyBorder(2, 0, 0, 0));
        JLabel lblBtnScanPay = new JLabel(quickScan);
        btnPreinstallToggle = new JToggleButton();
        int panelWidth = 320;
        JLabel lblPreinstall = new JLabel(preinstall);
        btnPreinstallToggle.setBorder(new EmptyBorder(2, 0, 0, 0));
        GroupLayout panelLayout = new GroupLayout(preinstallTogglePanel);
        preinstallTogglePanel.setLayout(panelLayout);
        // At or above this horizontal scale, both toggles and their labels sit in one row. Below
        // it, they stack in two rows, with the labels right-aligned.
        if (MainFrame.getScaleX() >= 1.3339844F) {
            panelLayout.setHorizontalGroup(
                    panelLayout.createSequentialGroup()
                            .addComponent(lblPreinstall)
                            .addComponent(btnPreinstallToggle)
                            .addGap(5)
                            .addComponent(lblBtnScanPay)
                            .addComponent(btnScanPayToggle));
            panelLayout.setVerticalGroup(
                    panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(lblPreinstall)
                            .addComponent(btnPreinstallToggle)
                            .addComponent(lblBtnScanPay)
                            .addComponent(btnScanPayToggle));
        } else {
            panelLayout.setHorizontalGroup(
                    panelLayout.createSequentialGroup()
                            .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(lblPreinstall)
                                    .addComponent(lblBtnScanPay))
                            .addGroup(panelLayout.createParallelGroup()
                                    .addComponent(btnPreinstallToggle)
                                    .addComponent(btnScanPayToggle)));
            panelLayout.setVerticalGroup(
                    panelLayout.createSequentialGroup()
                            .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(lblPreinstall)
                                    .addComponent(btnPreinstallToggle))
                            .addContainerGap()
                            .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(lblBtnScanPay)
                                    .addComponent(btnScanPayToggle)));
        }
        preinstallTogglePanel.setBackground(null);

        // Only the preset toggle starts from configuration; the scan-pay toggle keeps its default
        // state.
        btnPreinstallToggle.setStatus(ConfigProperties.isPreinstall());
        paymentButtonPanel = new JPanel();
        GroupLayout layout = new GroupLayout(paymentButtonPanel);
        paymentButtonPanel.setLayout(layout);
        paymentButtonPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        GroupLayout.SequentialGroup hSeqGroup = layout.createSequentialGroup();
        //水平
        layout.setHorizontalGroup(hSeqGroup);
        //垂直排版
        GroupLayout.SequentialGroup vSeqGroup = layout.createSequentialGroup();
        // The groups are handed to the layout before they are filled. GroupLayout keeps the group
        // objects, so the additions below still take effect.
        layout.setVerticalGroup(vSeqGroup);
        GroupLayout.ParallelGroup vParalGroup = layout.createParallelGroup();

        // Horizontal order: 20 px margin, search box fixed at 320 px, face icon, a gap that
        // absorbs all spare width, then the toggles. The payment buttons are appended after this
        // in the loop.
        hSeqGroup.addGap(20)
                .addGroup(layout.createParallelGroup()
                .addComponent(commoditySearchPanel, GroupLayout.PREFERRED_SIZE, panelWidth, GroupLayout.PREFERRED_SIZE))
                .addComponent(lblSearchFace)
                .addGap(vGap, vGap, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup()
                .addComponent(preinstallTogglePanel))
                .addGap(vGap);

        vParalGroup
                .addGap(vGap, vGap, Integer.MAX_VALUE)
                .addComponent(commoditySearchPanel, GroupLayout.Alignment.CENTER)
                .addComponent(lblSearchFace, GroupLayout.Alignment.CENTER)
                .addComponent(preinstallTogglePanel, GroupLayout.Alignment.CENTER);
        // Each payment button follows the toggle panel, in array order, with a gap of vGap + 10
        // (15 px) after it. Its width is pinned to 52 here, while its height still comes from the
        // scaled paymentBtnSize.
        for (JComponent component : btnPaymentList) {
            hSeqGroup.addGroup(layout.createParallelGroup()
                    .addComponent(component, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                    .addGap(vGap + 10);
            vParalGroup.addComponent(component);
        }
        // Flexible top and bottom gaps, preferring 15 px each, keep the row centred vertically.
        vSeqGroup
                .addGap(vGap, vGap + 10, Integer.MAX_VALUE)
                .addGroup(vParalGroup)
                .addGap(vGap, vGap + 10, Integer.MAX_VALUE);
        return paymentButtonPanel;
    }

    private JPanel createBottomPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // The 15 px top and bottom borders leave 60 px inside the 90 px height, the same as the
        // checkout button's height.
        panel.setPreferredSize(new Dimension(90, 90));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 0, 15, 0));

        btnCheckout = new JRButton();
        btnCheckout.setPreferredSize(new Dimension(operateButtonWidth, 60));
        btnCheckout.setBackground(ColorConfig.COMMON_ORANGE);
        btnCheckout.setHorizontalTextPosition(SwingConstants.CENTER);
        btnCheckout.setForeground(Color.WHITE);
        btnCheckout.setToolTipText(checkOut);
        btnCheckout.setName("btnCheckout");
        Integer checkoutKey = ConfigProperties.getCheckoutKey();
        // A checkout key equal to Utils.ZERO or to Enter binds no hot key; the button only shows
        // Enter as a hint on a second HTML line. Any other key is bound under the id
        // "SalesPanel.btnCheckout". checkoutKey must not be null, because the comparison with
        // VK_ENTER unboxes it.
        if (Utils.ZERO.equals(checkoutKey) || KeyEvent.VK_ENTER == checkoutKey) {
            btnCheckout.setText("<html>".concat(checkOut).concat("<br>").concat(HotKeyConfig.getKeyText(KeyEvent.VK_ENTER)).concat("</html>"));
        } else {
            btnCheckout.setText(checkOut);
            HotKeyConfig.bindHotKey(btnCheckout, COMPONENT_NAME + ".btnCheckout", 4, checkoutKey, 0);
        }
        // Visibility comes from configuration; the hot key binding above happens whether or not
        // the button is shown.
        btnCheckout.setVisible(ConfigProperties.isShowSalesCheckout());
        panel.add(btnCheckout, BorderLayout.EAST);
        panel.add(createBottomLeftPanel(), BorderLayout.CENTER);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }

    /**
     * 收入和找零面板
     */
    protected JPanel createIncomeAndChangePanel() {
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(600, 500));
        GroupLayout icLayout = new GroupLayout(panel);
        panel.setLayout(icLayout);
        // Equal stretchable gaps on both sides centre the income and change labels. lblIncome and
        // lblChange must exist before this call.
        icLayout.setHorizontalGroup(
                icLayout.createSequentialGroup()
                        .addGap(10, 10, Integer.MAX_VALUE)
                        .addGroup(icLayout.createParallelGroup()
                                .addComponent(lblIncome, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblChange, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, Integer.MAX_VALUE));
        // The income label sits above the change label with a fixed 10 px between them; the outer
        // gaps keep the pair centred vertically.
        icLayout.setVerticalGroup(
                icLayout.createSequentialGroup()
                        .addGap(10, 10, Integer.MAX_VALUE)
                        .addGroup(icLayout.createParallelGroup()
                                .addComponent(lblIncome, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(icLayout.createParallelGroup()
                                .addComponent(lblChange, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, Integer.MAX_VALUE));

        panel.setOpaque(false);
        panel.setBackground(null);
        // A click fires both pressed and clicked, so hideIncomeAndChange runs twice per click and
        // must tolerate repeat calls.
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hideIncomeAndChange();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                hideIncomeAndChange();
            }
        });
        return panel;
    }

    /**
     * 订单金额加删除按钮
     */
    protected JPanel createOrderSumBtnPanel () {
        com.hd.supermarket.swing.JButton btnDelete = new com.hd.supermarket.swing.JButton();
        // Shares itemOperateAction with the other item operations; it is set apart from them by
        // this name.
        btnDelete.setName("deleteOrder");
        btnDelete.setPreferredSize(new Dimension(40, 40));
        btnDelete.addActionListener(itemOperateAction);
        btnDelete.setIcon(Utils.getImageIcon("/images/".concat("deleted_garbage_black.png")));
        btnDelete.setBackground(null);
        JPanel delPanel = new JPanel(new BorderLayout());
        delPanel.setBackground(null);
        delPanel.add(createbtnHanderPanel(), BorderLayout.CENTER);
        delPanel.add(btnDelete, BorderLayout.EAST);
        return delPanel;
    }

    /**
     * 计算已录入称重商品的总重量减去指定重量
     * @param selecteWeight 要减去的重量,非正数时按0处理
     * @return 非秤样式1时返回0
     */
    public BigDecimal getCurrentGoodsTotalWeight(BigDecimal selecteWeight) {
        if (ConfigProperties.isScaleStyle1()) {
            if (!Utils.greaterZero(selecteWeight)) {
                selecteWeight = BigDecimal.ZERO;
            }
            BigDecimal value = BigDecimal.ZERO;
            for (OrderItemDto orderItemDto : orderItems) {
                // Only weighed commodities count. abs adds the magnitude of negative quantities,
                // so weighed items 1.2 and -0.5 with selecteWeight 0.3 give 1.7 - 0.3 = 1.4.
                if (orderItemDto.getCommodity() != null && orderItemDto.getCommodity().isWeighCommodity()) {
                    value = value.add(orderItemDto.getActualQuantity().abs());
                }
            }
            // The result is negative when selecteWeight exceeds the recorded total. orderItems
            // must not be null here.
            return value.subtract(selecteWeight);
        }
        return BigDecimal.ZERO;
    }
    /**
     * income and change panel
     */
	/** 收款面板 */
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
    private JLabel lblEmployeeName;
    private User salesperson;
    /**
     *  挂单数量显示label
     */
	/**
	 * 未决单据
	 */
    protected JLabel lblHangOrderNum;
    List<MemberOnceCardProjectEntity> onceCardProjectEntities = new ArrayList<>();
    /**
     * Values are summed into the displayed quantity.
     */
    /**
     * Once-card id to the uses this order consumes on that card. It is filled by quantity edits
     * and cleared by row deletes.
     */
	/**
	 * Maps each card id to the uses consumed by the current order.
	 */
    /**
     * Keyed by once-card id; cancelOnceCardInitOrderItem removes the entry when it strips the
     * once-card discount.
     */
    Map<Integer, BigDecimal> onceCardProjectUsedMap = new HashMap<>();
    /**
     * 订单信息
     */
    private OrderInfoDto orderInfo;
    /**
     * 收银退货订单信息
     */
    private OrderInfoDto returnOrderInfo;
    /**
     * 会员折扣信息
     */
	/**
	 * 会员订单折扣明细
	 */
    private OrderDiscountDetailDto memberDiscount;

    /**
     * 主界面模块,包含操作面板,底部面板和中间面板
     */
    private JPanel salesPanel;
    /**
     * 其他操作
     */
	/**
	 * 其他按钮
	 */
    JPanel otherOperateButtonPanel;                     // 其他按钮面板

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
        } else if (Config.getSalesPanelStyle() != instance.salesPanelStyle//收银界面样式变化时
                || !String.valueOf(ConfigProperties.isSalesShowStockCount()).equalsIgnoreCase(String.valueOf(instance.showSalesStock))//库存显示配置变化时重建界面
                || commodityItemHeight != intValue) {
            // On any of these changes, the old panel's timer is closed before it is replaced.
            instance.closeTimer();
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

    private KeyboardDialog keyboardDialog;

    /**
     * Weight info is read from the table now and shown later on the event thread. It stays empty
     * when there is no weight panel or the table has no rows.
     */
    private void minScreen() {
        WeightInfoDto weightInfoDto = new WeightInfoDto();
        if (weightPanel != null && tbOrderItem.getRowCount() > 0) {
            weightInfoDto.setVisable(ConfigProperties.isUsingElectronicScale());
            OrderItemDto itemDto = tbOrderItem.getSelectedEntity();
            if (itemDto != null) {
                weightInfoDto.setName(itemDto.getCommodityName());
                weightInfoDto.setAmount(itemDto.getTotalAmount().toString());
                weightInfoDto.setPrice(itemDto.getFinalPrice().toString());
                weightInfoDto.setWeight(itemDto.getTotalQuantity().toString());

                if (itemDto.getCommodity() != null) {
                    weightInfoDto.setWeightCommodity(itemDto.getCommodity().isWeighOrCountCommodity());
                }
            }
        }
        SwingUtilities.invokeLater(() -> doMinScreen(weightInfoDto));
    }

    /**
     * With no current order, nothing is shown. An order without a code is shown as priceKey, "-".
     */
    private void doMinScreen(WeightInfoDto weightInfoDto) {
        if(orderInfo == null){
            return;
        }
        MemberInfoDto memberInfoDto = null;
        if(salesMemberPanel!=null){
            memberInfoDto=salesMemberPanel.getMemberInfoDto();
        }

        Player.openMinScreen(orderItems, Utils.isEmpty(orderInfo.getOrderCode())?priceKey:orderInfo.getOrderCode(), lblOrderAmount.getText(), weightInfoDto, memberInfoDto);
    }

    /**
     * The commodity is deep-copied so the barcode override changes only the printed copy, never
     * the order item. isElectronicScale is unboxed and must not be null.
     */
    private void weightLabelPrint(OrderItemDto orderItem, Boolean isElectronicScale) {
        ThreadTool.execute(() -> {
            Commodity commodity = Utils.deepCopy(orderItem.getCommodity(), Commodity.class);
            if(isElectronicScale){
                commodity.setBarCode(orderItem.getRemark());
            }
            Print.weightLabelPrint(commodity, orderItem.getActualPrice(), orderItem.getQuantity(), isElectronicScale);
        });
    }

    /**
     * Same copy-then-override rule as weightLabelPrint; printing runs off the event thread.
     */
    private void printCommodityLabel(OrderItemDto orderItem, Boolean isElectronicScale) {
        ThreadTool.execute(() -> {
            Commodity commodity = Utils.deepCopy(orderItem.getCommodity(), Commodity.class);
            if(isElectronicScale){
                commodity.setBarCode(orderItem.getRemark());
            }
            Print.commodityLabelPrint(commodity, orderItem.getActualPrice(), orderItem.getQuantity(), isElectronicScale);
        });

    }

    /**
     * State "1" is dropped when the display-sales setting is ONE. The check on
     * CheckoutDialog.sourcesOrderInfo runs on the event thread at send time, so nothing is sent
     * while a checkout dialog has a source order.
     */
    private synchronized void clientDisplay(String state, String data) {
        if (Utils.ONE.equals(ConfigProperties.getDisplaySalesShow()) && "1".equals(state)) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            if (CheckoutDialog.sourcesOrderInfo == null) {
                ClientDisplay.sendData(data, state);
            }
        });
    }

    /**
     * Resets both labels to 0.00 before hiding, so a later show never displays stale values.
     */
    protected void hideIncomeAndChange() {
        lblIncome.setText(income + ": 0.00");
        lblChange.setText(change + ": 0.00");
        incomeAndChangePanel.setVisible(false);
    }

    /**
     * Panel visibility follows the previous-order setting right away. Labels update later on the
     * event thread, and the previous-order text is built from the freshly set labels.
     */
    protected void showIncomeAndChange(BigDecimal incomeValue, BigDecimal changeValue) {
        boolean salesShowPreviousOrder = ConfigProperties.isSalesShowPreviousOrder();
        incomeAndChangePanel.setVisible(salesShowPreviousOrder);
        if (salesShowPreviousOrder)
            SwingUtilities.invokeLater(() -> {
                lblIncome.setText(income + ": " + Utils.formatMoney(incomeValue));
                lblChange.setText(change + ": " + Utils.formatMoney(changeValue));
                lblPreviousOrder.setText("上一单" + lblIncome.getText() + lblChange.getText());
                lblPreviousOrder.setVisible(salesShowPreviousOrder);
                incomeAndChangePanel.updateUI();
            });
    }


    /**
     * A match also triggers the noBarCodeCommodity action as a side effect.
     */
    private boolean isNoBarCodeCommodity(String query) {
        if (GetSqlite.getInstance().getCommodityService().isNoBarCodeCommodity(query)) {
            doAction("noBarCodeCommodity");
            return true;
        }
        return false;
    }

    @Override
    public void bindListener() {
        txtCommoditySearch.addKeyListener(keyListener);

        // Debounce: each edit restarts the static timerInput, so the search runs once, 500 ms
        // after the last keystroke. Only active when input mode is ONE or the panel style is above
        // 0.
        txtCommoditySearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                if (Utils.ONE.equals(Config.getSalesPanelInput()) || Config.getSalesPanelStyle() > 0) {

                    int delay = 500; //milliseconds
                    ActionListener taskPerformer = new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            // A Swing Timer repeats by default; stopping it here makes each
                            // debounce fire once.
                            if (timerInput != null)
                                timerInput.stop();
                            updateCommodityInfo(getSearchInputText());
                        }
                    };
                    if (timerInput != null)
                        timerInput.stop();
                    timerInput = new Timer(delay, taskPerformer);
                    timerInput.start();
                }
            }
        });

        lblEmployeeName.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doAction("salesperson");
            }
        });
        memberOnceCarrdPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                MemberOnceCardListDialog.loadDialog("", salesMemberPanel.getMemberInfoDto().getMemberId(), onceCard -> {
                    //回调函数
                    if (onceCard != null) {
                        Commodity commodity = null;
                        try {
                            // A bad project code or a failed lookup is swallowed and leaves
                            // commodity null, which then shows the not-found message.
                            commodity = GetSqlite.getInstance().getCommodityService().selectByMerchantId(Long.valueOf(onceCard.getProjectCode()));
                        } catch (Exception ignored) {
                        }
                        if (commodity == null) {
                            MessageDialog.show(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
                        } else {
                            addOrderCommodity(commodity);
                        }
                    }
                });
            }
        });
        btnCheckout.addActionListener(itemOperateAction);

        btnPreinstallToggle.setStatus(ConfigProperties.isPreinstall());
        btnPreinstallToggle.addActionListener(preInstallAction);

        btnScanPayToggle.setStatus(ConfigProperties.isScanPay());
        btnScanPayToggle.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SCAN_PAY, btnScanPayToggle.isOFF() + ""));

        lblKeyboard.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The search runs on the event thread after the on-screen keyboard returns its
                // text.
                keyboardDialog = KeyboardDialog.loadDialog(txtCommoditySearch, txt -> SwingUtilities.invokeLater(SalesPanel.this::doSearchAction));
            }
        });

        //绑定快捷键
        HotKeyConfig.bindHotKey(tbOrderItem);
        //窗口激活时搜索框保持焦点
        int delay = 1000; //milliseconds
        // This timer repeats every 1000 ms and pulls focus back to the search box while the main
        // frame is active.
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (MainFrame.getInstance().isActive()) {
                    txtCommoditySearch.requestFocusInWindow();
                }
            }
        };
        // timerFoucus is static, so the old timer is stopped first; otherwise a second
        // bindListener call would leave two timers running.
        if (timerFoucus != null) {
            timerFoucus.stop();
        }
        timerFoucus = new Timer(delay, taskPerformer);
        timerFoucus.start();

        KeyStroke ctrlR = KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK);
        // WHEN_IN_FOCUSED_WINDOW lets Ctrl+R work whichever child of the window has focus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrlR, "simulateCashFallback");
        getActionMap().put("simulateCashFallback", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleSimulateCash();
            }
        });
    }


    /**
     * Quick add only runs when enabled and the query is 5 to 13 characters long; for example a
     * 13-digit barcode is accepted and a 14-digit one is not.
     */
    private boolean searchRemoteCommodity(String query) {
        if (!ConfigProperties.isQucikAddCommodity()) {
            return false;
        }
        if (Utils.isEmpty(query) || query.length() < 5 || query.length() > 13) {
            return false;
        }
        ConfirmAddCommodityDialog.load(new ICall() {
            @Override
            public void call() {
                //根据条形码，搜索线上商品信息
                ServiceResult<Commodity> result = GetSqlite.getInstance().getCommodityService().searchRemote(query);
                Commodity commodity = new Commodity();
                if (!result.isFailure() && result.getResult() != null) {
                    commodity = result.getResult();
                }
                commodity.setBarCode(query);
                // A non-null, non-zero id means the remote lookup found a known commodity, which
                // is added on the event thread. Otherwise the add dialog opens on the event thread
                // with a deep copy that already holds the barcode.
                if (commodity.getId() != null && commodity.getId() != 0) {
                    Commodity found = commodity;
                    SwingUtilities.invokeLater(() -> addOrderCommodity(found));
                    return;
                }
                Commodity deepCopy = Utils.deepCopy(commodity, Commodity.class);
                SwingUtilities.invokeLater(() -> AddCommodityDialog.loadDialog(deepCopy, value -> addOrderCommodity(value)));
            }
        });
        return true;
    }


    /**
     * The finally block calls Work.unLockCheckout on every return path, including the early
     * returns before Work.lockCheckout is reached.
     */
    private boolean doPayAction(boolean isPayCode, String payCode) {
        try {
            //前置检查
            if (btnScanPayToggle.isOFF()) {
                log.debug("scanPayBtn is off");
                return false;
            }
            if (!isPayCode) {
                return false;
            }
            Work.lockCheckout();
            //存入订单
            if (!downOrder()) {
                return false;
            }
            //从数据库查询订单信息 是否作废了
            ServiceResult<OrderInfoDto> orderInfoResult = GetSqlite.getInstance().getOrderService().findOrderInfoDto(this.orderInfo.getId());
            if (!orderInfoResult.isSuccess()) {
                return false;
            }
            OrderInfoDto orderInfo = orderInfoResult.getResult();
            // Only an order whose status equals Utils.ZERO may be paid; any other status shows a
            // message and stops before a payment dialog opens.
            if (Utils.ZERO.compareTo(orderInfo.getOrderStatus()) != 0) {
                MessageDialog.show(MessageConstant.MSG_ORDER_STATUS_ABNORMAL);
                return false;
            }
            // wipeAmount stays zero unless all four wipe-zero conditions hold, and it is written
            // to the order in both cases.
            BigDecimal wipeAmount = BigDecimal.ZERO;
            if (Config.isWipeZero() && Utils.greaterZero(orderInfo.getTotalAmount()) && ConfigProperties.isSalesWipeZero() && Utils.ZERO.equals(orderInfo.getOrderType())) {
                BigDecimal after = GetSqlite.getInstance().getOrderService().wipeZero(orderInfo.getTotalAmount());
                wipeAmount = GetSqlite.getInstance().getOrderService().wipeAmount(orderInfo.getTotalAmount(), after);
                // The total is replaced by the wiped value before any payment dialog is shown, so
                // every provider charges the reduced amount.
                orderInfo.setTotalAmount(after);
            }
            orderInfo.setRWipeAmount(wipeAmount);

            //会员信息
            MemberInfoDto memberInfoDto = salesMemberPanel.getMemberInfoDto();

            // payConfig picks the payment dialog: 0, 1, 2, 3, 4, 5 and 7 each have a branch, and
            // any other value shows the configure-online-payment message and returns false.
            Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();

            BaseDto baseDto = null;
            if (payConfig.compareTo(Utils.ZERO) == 0) {
                baseDto = SaoBeiScanPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
                if (baseDto.isSuccess() && memberInfoDto != null) {
                    memberInfoDto.setPayOpenid(baseDto.getData());
                    orderInfo.setMember(memberInfoDto);
                } else if (BaseDto.MEMBER_CODE == baseDto.getCode()) {
                    MemberInfoDto infoDto = JSON.parseObject(baseDto.getMsgString(), MemberInfoDto.class);
                    salesMemberPanel.addMemberInfo(infoDto);
                    boolean b = downOrder();
                    if (b) {
                        JSONObject memberPayResult = doMemberPay(false);
                        String returnCode = memberPayResult.getString("returnCode");
                        if ("ok".equals(returnCode)) {
                            successOrder(orderInfo,"会员支付");
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                }
            } else if (payConfig.compareTo(Utils.ONE) == 0) {
                baseDto = LeshuaScanPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
            } else if (Utils.TWO.compareTo(payConfig) == 0) {
                baseDto = UnionScanPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
            } else if (Integer.valueOf(3).equals(payConfig)) {
                // 设备支付
                List<OrderItemDto> orderItems = orderInfo.getOrderItems();
                baseDto = DevicePayDialog.loadDialog(orderInfo.getTotalAmount(), payCode, orderItems);
            } else if (Integer.valueOf(4).equals(payConfig)) {
                // 随行付
                baseDto = SuixingPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode, this.orderItems);
                if (baseDto.isSuccess() && memberInfoDto != null) {
                    memberInfoDto.setPayOpenid(baseDto.getData());
                    orderInfo.setMember(memberInfoDto);
                }
                // Unlike the payConfig 0 branch, this is a separate if, so the member check runs
                // even after the success check above.
                if (BaseDto.MEMBER_CODE == baseDto.getCode()) {
                    MemberInfoDto infoDto = JSON.parseObject(baseDto.getMsgString(), MemberInfoDto.class);
                    salesMemberPanel.addMemberInfo(infoDto);
                    boolean b = downOrder();
                    if (b) {
                        JSONObject memberPayResult = doMemberPay(false);
                        String returnCode = memberPayResult.getString("returnCode");
                        if ("ok".equals(returnCode)) {
                            successOrder(orderInfo,"会员支付");
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                }
            } else if (Integer.valueOf(5).equals(payConfig)) {
                baseDto = BichengPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
            } else if (Integer.valueOf(7).equals(payConfig)) {
                baseDto = AllinPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
            } else {
                MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
                return false;
            }
            // Any provider failure, except the member-code path that returned already, shows the
            // provider message and leaves the order unpaid.
            if (!baseDto.isSuccess()) {
                MessageDialog.show(baseDto.getMsgString());
                log.error("快捷支付异常:" + baseDto.getMsgString());
                return false;
            }

            MemberOrderDto memberOrderDtoScan = null;
            //将支付返回取到的支付信息保存
            JSONObject jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo, PaymentType.SAOBEI_PAY, baseDto, memberOrderDtoScan);

            String returnCode = jsonObject.getString("returnCode");
            String message = jsonObject.getString("message");
            if (!"ok".equals(returnCode)) {
                MessageDialog.show(message);
                log.error("快捷支付异常:" + message);
                return false;
            }
            // Once cards are settled before newOrder, which resets the current order, so they
            // still see this order's items.
            checkOutOnceCard(orderInfo);
            VoiceTools.speakingCheckout(String.format("扫码支付收款%s元", orderInfo.getTotalAmount().stripTrailingZeros().toPlainString()));
            newOrder();
            // Income is shown as the total amount, after any wipe-zero.
            showIncomeAndChange(orderInfo.getTotalAmount(), orderInfo.getRSmallChange());
            return true;
        } finally {
            Work.unLockCheckout();
        }
    }

    /**
     * Same tail as a successful doPayAction, used by the member-payment paths.
     */
    private void successOrder(OrderInfoDto orderInfo,String payName) {
        checkOutOnceCard(orderInfo);
        VoiceTools.speakingCheckout(String.format("%s支付收款%s元", payName,orderInfo.getTotalAmount().stripTrailingZeros().toPlainString()));
        newOrder();
        showIncomeAndChange(orderInfo.getTotalAmount(), orderInfo.getRSmallChange());
    }

    /**
     * Only commodities flagged as weigh-or-count are kept. Exactly one is added directly; zero or
     * several go to the selection dialog, whose result is returned.
     */
    private boolean isElectronicScaleBarcode(String query) {
        ServiceResult<ElectronicScaleDataDto> electronicScaleDataResult = GetSqlite.getInstance().getElectronicScaleDataService().parseElectronicScaleBarCode(query);
        if (electronicScaleDataResult.isFailure()) {
            return false;
        }
        ElectronicScaleDataDto electronicScaleDataDto = electronicScaleDataResult.getResult();
        ServiceResult<List<Commodity>> commodityResult = GetSqlite.getInstance().getCommodityService().searchByBarCode(electronicScaleDataDto.getBarCode());
        if (commodityResult.isFailure()) {
            return false;
        }
        List<Commodity> commodityList = commodityResult.getResult().stream().filter(c -> c.isWeighOrCountCommodity()).collect(Collectors.toList());
        if (commodityList.size() == 1) {
            Commodity commodity = commodityList.get(0);
            return addOrderItem(electronicScaleDataDto, commodity);
        }
        return SearchCommodityDialog.loadDialog(commodityList, selectedList -> {
            for (Commodity commodity : selectedList) {
                addOrderItem(electronicScaleDataDto, commodity);
            }
            return true;
        });
    }

    /**
     * This flag is static, so chargeback mode is shared by every SalesPanel instance.
     */
    /**
     * Static, so the chargeback state is shared by every SalesPanel instance, as are the extra
     * classifies and the item table.
     */
    /**
     * Shared by all panels as refund mode. It skips stock checks, forces edit-price setting 2,
     * gives split once-card rows sales type 2 and blocks holding orders.
     */
	/**
	 * Static, so chargeback mode is shared by every SalesPanel and stays on until doChargeback
	 * switches it off.
	 */
    private  static  boolean isChargeback=false;
    protected String weightText;
	/**
	 * 整单折扣明细
	 */
    private OrderDiscountDetailDto overallDiscount;
    /**
     * The parsed scale item is added only when parsing succeeds. Otherwise this returns false and
     * the order is unchanged.
     */
    private boolean addOrderItem(ElectronicScaleDataDto dataDto, Commodity commodity) {
        ServiceResult<OrderItemDto> result = GetSqlite.getInstance().getOrderItemService().parseElectronicCommodity(dataDto,commodity,overallDiscount);
        if ( result.isSuccess() ) {
            addOrderItem(result.getResult());
            return true;
        }
        return false;
    }

    private boolean addOrderItem(OrderItemDto itemDto) {
        return addOrderItem(itemDto,orderItems.size(),true);
    }

    private boolean addOrderItem(OrderItemDto itemDto,Integer index,boolean reCale) {
        boolean stockChange;
        Boolean packagingMode = ConfigProperties.getPrePackagingMode();
        // Pre-packaging mode returns early. It has no stock check, no member discount and no
        // calculationOrder, and the order total is the plain sum of row totals.
        if(packagingMode){
            if (itemDto != null) {
                orderInfo.setUpdateOrderItem(itemDto);
                itemDto.setFinalPrice(itemDto.getOriginalPrice());
                itemDto.setActualPrice(itemDto.getFinalPrice());
                itemDto.setTotalAmount(itemDto.getQuantity().multiply(itemDto.getFinalPrice()));
                itemDto.setUnionSeq(orderItems.size());
                orderItems.add(itemDto);
            } else {
                // A null item means the row at index already holds the new quantity and only its
                // total needs recomputing.
                itemDto = orderItems.get(index);
                itemDto.setTotalAmount(itemDto.getQuantity().multiply(itemDto.getFinalPrice()));
            }
            BigDecimal sumTotalAmount = orderItems.stream().map(OrderItem::getTotalAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            orderInfo.setTotalAmount(sumTotalAmount);
            refreshComponent("orderAmount");
            refreshItem(index);

            printCommodityLabel(itemDto,false);
            return Boolean.TRUE;
        }

        // Stock is checked before any order state changes, so a failed check leaves the order
        // untouched.
        if(itemDto != null ){
            stockChange = goodsStockChange(itemDto,false);
            if(!stockChange){
                return false;
            }
            orderInfo.setUpdateOrderItem(itemDto);
        }

        incomeAndChangePanel.setVisible(false);

        if ( itemDto != null ) {
            // A new row starts at its original price, and its total is set to that single price
            // before calculationOrder runs.
            if(reCale) {
                itemDto.setFinalPrice(itemDto.getOriginalPrice());
                itemDto.setTotalAmount(itemDto.getFinalPrice());
            }
            // unionSeq is the position the row takes in orderItems.
            itemDto.setUnionSeq(orderItems.size());
            orderItems.add(itemDto);
        } else {
            itemDto = orderItems.get(index);
            itemDto.setTotalAmount(itemDto.getQuantity().multiply(itemDto.getFinalPrice()));
        }
        itemDto.setSalesperson(salesperson);

        if(memberDiscount != null) {
            if(memberDiscount.getTypeId().equals(DiscountType.MEMBER_PRIVILEGE.getId())){
                setMemberPrivilegeDiscount(itemDto);
            } else {
                itemDto.overlayAddDiscountDetail(memberDiscount);
            }
        }
        Commodity commodity = itemDto.getCommodity();
        boolean isElectronicScale = false;
        boolean isPrintLable = false;

        if ( commodity.isWeighLableCommodity() )
            isPrintLable = true;

        if ( commodity.isWeighOrCountCommodity() ) {
            String remark = itemDto.getRemark();
            // A remark that is an EAN-13 or EAN-18 code marks the row as scale-read. Such rows
            // skip tare deduction and are passed that way to weightLabelPrint.
            if ( Utils.isNotEmpty(remark) && (Utils.isEan13(remark) || Utils.isEan18(remark)) ) {
                isElectronicScale = true;
            }

            if ( !isElectronicScale ) {
                BigDecimal peelWeight = commodity.getPeelWeight();
                // Tare is subtracted only when it is above zero. For example, 1.250 with a tare of
                // 0.050 gives 1.200, and "去皮重量:0.050" is appended to the remark after a comma.
                if ( peelWeight.compareTo(BigDecimal.ZERO) == 1 ) {
                    BigDecimal quantity = itemDto.getQuantity();
                    itemDto.setQuantity(quantity.subtract(peelWeight));
                    String peelRemark = "去皮重量:" + peelWeight;
                    itemDto.setRemark(Utils.isNotEmpty(remark) ? itemDto.getRemark().concat(",").concat(peelRemark) : peelRemark);
                    MessageDialog.show(itemDto.getRemark());

                }
            }
        }

        clientDisplay("1",itemDto.getOriginalPrice().toString());
        if(reCale) {
            calculationOrder(false);
            refreshItem(index);
        } else {
            calculationOrder(false);
            refreshItem(index);
        }
        if(isPrintLable){
            weightLabelPrint(itemDto,isElectronicScale);

        }
        minScreen();
        return Boolean.TRUE;
    }

    private void refreshItem() {
        refreshItem(orderItems.size() - 1);
    }

    /**
     * index must be an existing row, because JTable.setRowSelectionInterval throws
     * IllegalArgumentException outside 0..rowCount-1.
     */
    private void refreshItem(Integer index) {
        tbOrderItem.refresh();
        tbOrderItem.setRowSelectionInterval(index, index);
        tbOrderItem.getSelectionModel().setLeadSelectionIndex(index);
        tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
    }

    /**
     * 搜索本地商品
     */
    private boolean searchLocalCommodity(String code) {
        ServiceResult<List<Commodity>> result = GetSqlite.getInstance().getCommodityService().searchLocal(code,false);
        log.debug("search local result:[{}]",result);
        if ( result.isSuccess() ) {
            List<Commodity> list = result.getResult();
            // Exactly one match is added directly. Zero or several matches open the selection
            // dialog, which adds each chosen commodity.
            if ( list.size() == 1 )
                addOrderCommodity(list.get(0),false);
            else
                SearchCommodityDialog.loadDialog(code, list, selectedList -> {
                    for ( Commodity commodity : selectedList ) {
                        addOrderCommodity(commodity,false);
                    }
                    return true;
                });

            return true;
        }
        return false;
    }

    private boolean searchLocalDisableCommodity(String code) {
        ServiceResult<List<Commodity>> result = GetSqlite.getInstance().getCommodityService().searchLocalDisable(code);
        // This returns true only when a disabled match was found and reported. Returning false
        // means the code is not a disabled commodity.
        if (result.isFailure() )
            return false;

        MessageDialog.show(MessageConstant.MSG_COMMODITY_STATUS_STOP);
        return true;
    }

    private boolean addOrderCommodity(Commodity commodity) {
        return addOrderCommodity(commodity,true);
    }

    private boolean addOrderCommodity(Commodity commodity,boolean setEmpty) {
        if(setEmpty) {
            txtCommoditySearch.setText("");
        }
        if(keyboardDialog != null) {
            keyboardDialog.clearTxt("");
        }
        // Any status above zero is treated as stopped.
        if ( commodity.getStatus()>0 ) {
            MessageDialog.show(MessageConstant.MSG_COMMODITY_STATUS_STOP);
            return Boolean.FALSE;
        }
        // When a once-card project takes the scan, this returns false and no regular row is added.
        if ( checkAndAddOnceCardProject(commodity) ) {
            return Boolean.FALSE;
        }
        // A pending SF request is answered with the first commodity added and then cleared. The
        // reloaded page holds one less than the grid size, so a 4 by 5 grid loads 19.
        if(Utils.isNotEmpty(SFRequestId)){
            SFScaleServer.returnLearn(SFRequestId,commodity.getBarCode(),commodity.getName());
            SFRequestId = null;
            commodityPageInfo = GetSqlite.getInstance().getCommodityService().searchLocal(1, commodityXCount * commodityYcount - 1,classifyId,minClassifyId,"");
            refreshCommodityPanel(commodityPageInfo);
            refreshCommodityClassfyPanel();
            refreshCommodityMinClassfyPanel();
        }
        log.debug("commodity:[{}]",commodity);
        if ( commodity.isWeighCommodity() ) {
            //称重时判断去皮重量集合
            List<PeelWeightEntity> peelWeightList = ConfigProperties.getPeelWeightList();

            // The direct weigh path needs a non-zero panel style and an empty or null tare list.
            // In every other case the weigh dialog is opened.
            if (Config.getSalesPanelStyle() != 0 && !Utils.isNotEmpty(peelWeightList)) {
                // With a scale in use, only the status at DINGJIAN_WEIGHT_STATUS[1] is accepted as
                // a stable reading.
                if (ConfigProperties.isUsingElectronicScale() && !App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1].equals(SerialView.weightStatus) ) {
                    MessageDialog.show("重量不稳定", 500L);
                    return Boolean.FALSE;
                }
                commodity.setPackageQuantity(Utils.parseBigDecimal(weightText));
                OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);

                if(isChargeback){
                    item.setSalesType(Utils.TWO);
                }

                BigDecimal weight = commodity.getPackageQuantity();

                // A weight of zero or less is an error when a scale is in use. Otherwise the
                // quantity is asked for by hand.
                if ( !Utils.greaterZero(weight) ) {
                    if ( ConfigProperties.isUsingElectronicScale() ) {
                        MessageDialog.show("取重异常，请放好商品");
                        return Boolean.FALSE;
                    }


                    JNumberDialog.loadDialog(getQuantityDialogTitle(item),false, item.getActualQuantity(), value -> {
                        // A null value is a cancel and is accepted without changing the item.
                        if(value == null) {
                            return true;
                        }

                        if(!Utils.greaterZero(value)){
                            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_GREATER_ZERO);
                            return false;
                        }

                        if(!Utils.checkQty(value)){
                            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
                            return false;
                        }

                        item.setActualQuantity(value);
                        return true;
                    });
                } else {
                    item.setActualQuantity(weight);
                }
                return addOrderItem(item);
            }else{
                GoodsWeighSetDialog.loadDialog(commodity, value -> {
                    OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(value,overallDiscount);

                    if(isChargeback){
                        item.setSalesType(Utils.TWO);
                    }
                    BigDecimal weight = value.getPackageQuantity();
                    // The dialog result is dropped when its weight is not above zero.
                    if ( !Utils.greaterZero(weight) ) {
                        MessageDialog.show("取重异常，请放好商品");
                        return;
                    }
                    item.setActualQuantity(weight);
                    addOrderItem(item);
                });
                return Boolean.TRUE;
            }
        }

        // Nature 4 asks for a quantity, 5 for a unit price and 6 for an amount. Each dialog is
        // opened later on the event thread.
        if ( commodity.getCommodityNatureIntValue() == 4 ) {
            OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);

            // A chargeback row gets sales type TWO and starts at quantity 1.
            if(isChargeback){
                item.setSalesType(Utils.TWO);
                item.setActualQuantity(BigDecimal.ONE);
            }

            SwingUtilities.invokeLater(() -> {
                JNumberDialog.loadDialog(getQuantityDialogTitle(item),false, item.getActualQuantity(), value -> {
                    if(value == null) {
                        return true;
                    }

                    if(!Utils.greaterZero(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_GREATER_ZERO);
                        return false;
                    }

                    if(!Utils.checkQty(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
                        return false;
                    }

                    item.setActualQuantity(value);
                    addOrderItem(item);
                    return true;
                });
            });
            return Boolean.TRUE;
        }

        if ( commodity.getCommodityNatureIntValue() == 5 ) {
            OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);

            if(isChargeback){
                item.setSalesType(Utils.TWO);
                item.setActualQuantity(BigDecimal.ONE);
            }

            SwingUtilities.invokeLater(() -> {
                // When a member is selected, the price prompt is prefilled with that member's
                // price level. Otherwise it shows the original price.
                JNumberDialog.loadDialog(getText("inputPrice"),false, salesMemberPanel.getMemberInfoDto() != null ? item.getMemberPriceIgnoreCommodityNature(getMemberPriceLevel()) : item.getOriginalPrice(), value -> {
                    // An empty entry becomes zero and is then rejected by the greater-than-zero
                    // check.
                    if(value == null) {
                        value = BigDecimal.ZERO;
                    }

                    if(!Utils.greaterZero(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_GREATER_ZERO);
                        return false;
                    }

                    if(!Utils.checkPrice(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                        return false;
                    }
                    item.setOriginalPrice(value);
                    return addOrderItem(item);
                });
            });
            return Boolean.TRUE;
        }

        if ( commodity.getCommodityNatureIntValue() == 6 ) {
            OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);

            if(isChargeback){
                item.setSalesType(Utils.TWO);
                item.setActualQuantity(BigDecimal.ONE);
            }

            SwingUtilities.invokeLater(() -> {
                JNumberDialog.loadDialog(inputAmount,false, item.getOriginalPrice(), value -> {
                    if(value == null) {
                        value = BigDecimal.ZERO;
                    }

                    if(!Utils.greaterZero(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_GREATER_ZERO);
                        return false;
                    }

                    if(!Utils.checkPrice(value)) {
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                        return false;
                    }
                    // The amount is converted to a quantity at four decimals, with rounding mode 4
                    // (half up). For example, 10.00 entered against a price of 3.00 gives 3.3333,
                    // and the entered amount becomes the final price.
                    item.setActualQuantity(value.divide(item.getOriginalPrice(), 4, 4));
                    item.setFinalPrice(value);
                    return addOrderItem(item);
                });
            });
            return Boolean.TRUE;
        }

        if ( !commodity.isWeighCommodity() && orderItems.size() > 0 ) {
            int index = 0;
            boolean isExist = false;
            int lastIndex = orderItems.size() - 1;
            OrderItemDto e = orderItems.get(lastIndex);
            // The last row merges on sales type ZERO and commodity id alone, without comparing
            // prices.
            if ( Utils.ZERO.equals(e.getSalesType()) &&
                    commodity.getId().equals(e.getCommodityId()) ) {
                index = lastIndex;
                isExist = true;
            } else {
                int times = 0;
                // The wider search runs only when merging is configured, and it also requires both
                // prices to equal the current retail price.
                if ( ConfigProperties.getConsumeMergeItem() ) {
                    for ( int i = 0 ; i < orderItems.size() ; i ++ ) {
                        e = orderItems.get(i);
                        if ( Utils.ZERO.equals(e.getSalesType()) &&
                                e.getCommodityId().equals(commodity.getId()) &&
                                e.getOriginalPrice().compareTo(commodity.getRetailPrice()) == 0 &&
                                e.getFinalPrice().compareTo(commodity.getRetailPrice()) == 0 ) {
                            index = i;
                            isExist = true;
                            times ++;
                        }
                    }
                    // If two or more rows match, the scan is not merged and a new row is appended.
                    if(times>1){
                        isExist = false;
                        index = orderItems.size()-1;
                    }
                }
            }

            if ( isExist ) {
                e = orderItems.get(index);
                if(!isChargeback){
                    // Only one added unit is checked against stock, on a deep copy, so a failed
                    // check leaves the existing row unchanged. Chargeback scans skip this check.
                    OrderItemDto temp = Utils.deepCopy(e);
                    temp.setQuantity(BigDecimal.ONE);
                    boolean stockChange = goodsStockChange(temp, false);
                    if (!stockChange) {
                        return false;
                    }
                }
                e.setQuantity(e.getQuantity().add(BigDecimal.ONE));
                orderInfo.setUpdateOrderItem(e);
                // A null item with an index tells addOrderItem to recompute that existing row's
                // total instead of appending a new one.
                return addOrderItem(null,index,false);
            }
        }

        OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);
        if(isChargeback){
            item.setSalesType(Utils.TWO);
            item.setActualQuantity(BigDecimal.ONE);
        }
        return addOrderItem(item);
    }

    /**
     * This returns true only when the scan is consumed as a once-card use. It needs once-card
     * consumption on, no chargeback, a matching project and a positive balance.
     */
    private boolean checkAndAddOnceCardProject(Commodity commodity) {
        if ( !ConfigProperties.isOnceCardConsume() ) {
            return false;
        }
        if(isChargeback) {
            return false;
        }

        if ( onceCardProjectEntities == null || onceCardProjectEntities.isEmpty() ) {
            return false;
        }
        MemberOnceCardProjectEntity entity = null;
        for ( MemberOnceCardProjectEntity onceCard : onceCardProjectEntities) {
            if ( onceCard.equalCommodity(commodity) ) {
                entity = onceCard;
                break;
            }
        }
        if ( entity == null || !Utils.greaterZero(entity.getBalaceCount())) {
            return false;
        }

        OrderItemDto onceCardOrderItemDto = null;
        int index = 0;
        for ( OrderItemDto orderItemDto : orderItems) {
            if ( orderItemDto.isOnceCard() && orderItemDto.getCommodityId().equals(commodity.getId()) ) {
                onceCardOrderItemDto = orderItemDto;
                break;
            }
            index++;
        }
        if ( onceCardOrderItemDto != null ) {
            // An existing once-card row stops absorbing scans once its total quantity reaches the
            // balance count. From then on the commodity is sold normally.
            if ( entity.getBalaceCount() != null && onceCardOrderItemDto.getTotalQuantity().intValue() >= entity.getBalaceCount().intValue() ) {
                return false;
            }
            // The new quantity is the integer part of the actual quantity plus one, and the
            // once-card discount is then rebuilt for it.
            onceCardOrderItemDto.setQuantity(new BigDecimal(onceCardOrderItemDto.getActualQuantity().intValue() + 1));
            onceCardOrderItemDto.overlayAddDiscountDetail(Common.createOnceCardDiscount(onceCardOrderItemDto,entity));
            calculationOrder();
            tbOrderItem.refresh();
            tbOrderItem.setRowSelectionInterval(orderItems.size() - 1, orderItems.size() - 1);
            tbOrderItem.getSelectionModel().setLeadSelectionIndex(index);
            tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
            // The map is keyed by project id and holds the quantity used so far in this order.
            onceCardProjectUsedMap.put(entity.getId(), onceCardOrderItemDto.getQuantity());
            return true;
        } else {
            onceCardOrderItemDto = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);
            // Sales type THREE marks the row as a once-card row, which is how the lookup above
            // finds it.
            onceCardOrderItemDto.setSalesType(Utils.THREE);
            onceCardOrderItemDto.overlayAddDiscountDetail(Common.createOnceCardDiscount(onceCardOrderItemDto,entity));
            onceCardProjectUsedMap.put(entity.getId(), onceCardOrderItemDto.getQuantity());
            addOrderItem(onceCardOrderItemDto);
            return true;
        }
    }

    private void calculationOrder() {
        calculationOrder(false);
    }
    protected JPanel classifyPanel;
    protected JPanel minClassifyPanel;
    int commodityVGap;
    int commodityHGap;
    private String orderCode;
    /**
     * Stored items taken out of the order, kept so they can be marked deleted.
     */
    private List<OrderItemDto> orderItemsDeleted;

    /**
     * 计算订单
     * @param refreshItem 是否更新订单项目
     */
    private void calculationOrder(Boolean refreshItem) {
        if (orderInfo == null) {
            return;
        }
        GetSqlite.getInstance().getOrderService().calculationOrder(orderInfo);

        // 校验换购
        for (int i = 0; i < orderInfo.getOrderItems().size(); i++) {
            OrderItemDto itemDto = orderInfo.getOrderItems().get(i);
            if (itemDto.isSaleDiscount()) {
                boolean promotionFound = false;
                if (orderInfo.getSalePromotionList() != null && !orderInfo.getSalePromotionList().isEmpty()) {
                    // The promotion id comes from the item's first A4 or D4 food-promotion detail.
                    // An item with no such detail, or with a null promotion id, is left alone.
                    List<OrderDiscountDetailDto> discountDetailDtos = itemDto.getDiscountDetails().stream().filter(d -> d.getTypeId().intValue() == DiscountType.FOOD_PROMOTION_A4.getId() || d.getTypeId().intValue() == DiscountType.FOOD_PROMOTION_D4.getId()).collect(Collectors.toList());
                    if (discountDetailDtos.isEmpty()) {
                        continue;
                    }
                    Long promotionId = discountDetailDtos.get(0).getPromotionId();
                    if (promotionId == null) {
                        continue;
                    }
                    for (FoodPromotionDto dto : orderInfo.getSalePromotionList()) {
                        if (promotionId.equals(dto.getId())) {
                            promotionFound = true;
                            break;
                        }
                    }
                }
                // The item is dropped when its promotion is no longer in the sale promotion list,
                // including when that list is null or empty. The order is then recalculated so the
                // totals leave it out.
                if (!promotionFound) {
                    MessageDialog.show("不再满足换购要求");
                    orderInfo.getOrderItems().remove(itemDto);
                    // Only items that already have an id are kept in orderItemsDeleted and marked
                    // deleted. Items never stored are simply discarded.
                    if (itemDto.getId() != null) {
                        itemDto.setDeleted(true);
                        orderItemsDeleted.add(itemDto);
                    }
                    GetSqlite.getInstance().getOrderService().calculationOrder(orderInfo);
                }
                break;
            }
        }
        refreshComponent("orderAmount");
        // refreshItem is unboxed here, so callers must pass a non-null value.
        if (refreshItem) {
            refreshItem();
        }
    }

    /**
     * 新订单
     */
    private void newOrder() {
        isChargeback = false;
        btnChargeback.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        returnOrderInfo = null;
        orderInfo = new OrderInfoDto();
        orderInfo.setOrderType(Utils.ZERO);
        orderInfo.setOrderSource(Utils.ZERO);
        orderInfo.setOrderStatus(Utils.ZERO);
        orderInfo.setDiscountDetails(new ArrayList<>());
        orderInfo.setOrderItems(new ArrayList<>());
        orderInfo.setTotalAmount(BigDecimal.ZERO);
        // orderItems is the same list the order holds, so table edits change the order directly.
        orderItems = orderInfo.getOrderItems();
        orderItemsDeleted = new ArrayList<>();
        salesperson = null;
        overallDiscount = null;
        tbOrderItem.refresh();
        PermissionCheckDialog.clear();
        memberOnceCarrdPanel.updateUI();
        // A setting of 1 makes the logged-in user the default salesperson for every new order.
        if (ConfigProperties.getSalesperson() == 1) {
            salesperson = Session.currentSession().getUser();
            if (salesperson != null) {
                orderInfo.setSalesperson(salesperson.getId());
                orderInfo.setSalespersonUser(salesperson);
            }
        }
        minScreen();
        if (ConfigProperties.isCheckoutRefreshGoods() && salesPanelStyle > 0) {
            // Id 0 is the "全部" entry, so this reselects all commodities before the panels are
            // rebuilt.
            classifyId = 0L;
            minClassifyId = 0L;
            refreshCommodityPanel();
            refreshCommodityClassfyPanel();
            refreshCommodityMinClassfyPanel();
        }
        salesMemberPanel.deleteMemberInfo();
        refreshComponent("all");
        lastSelectPanel.setVisible(ConfigProperties.isSalesShowSelectItem());
        lblPreviousOrder.setVisible(false);
        lblSelect.setVisible(false);
        lblLastSelectItem.setVisible(false);
    }

    public SalesMemberPanel getSalesMemberPanel() {
        return salesMemberPanel;
    }

    public void refreshCommodityPanel() {
        int commodityType = Config.getCommodityType();
        if (Utils.ZERO.equals(commodityType)) {
            showCommosityImage = false;
        } else {
            showCommosityImage = true;
        }
        if (commodityPanel == null) {
            return;
        }

        // 获取商品
        commodityPageInfo = GetSqlite.getInstance().getCommodityService()
                .searchLocal(1, commodityXCount * commodityYcount - 1, classifyId, minClassifyId, query);
        refreshCommodityPanel(commodityPageInfo);
        refreshCommodityClassfyPanel();
        refreshCommodityMinClassfyPanel();

    }

    private void culCommodityCount() {
        int width = Common.getSalesPanelWidth();
        // Each cell takes its width plus a 10 px gap. For width 1000 that gives 1000 / 120 = 8
        // columns.
        commodityXCount = width / (commodityItemWidth + 10);
        commodityHGap = 10;
        int height = Common.getSalesPanelHeight();
        commodityYcount = height / (commodityItemHeight + 5);
        // % and / bind left to right, so the leftover height is spread over rows + 1 gaps. For
        // height 600: rows = 600 / 115 = 5, and gap = 5 + (600 % 116) / 6 = 5 + 20 / 6 = 8.
        commodityVGap = 5 + height % (commodityItemHeight + 6) / (commodityYcount + 1);
    }

    /**
     * 加载商品分类按钮组
     */
    public boolean refreshCommodityClassfyPanel() {
        if (classifyPanel == null) {
            return true;
        }
        if (classifyPage < 1) classifyPage = 1;
        List<CommodityClassify> list = new ArrayList<>();
        CommodityClassify all = new CommodityClassify();
        all.setName("全部");
        all.setId(0L);
        list.add(all); // 全部

        // 有商品的大分类
        List<CommodityClassify> commodityClassifies = GetSqlite.getInstance().getCommodityClassifyService().searchHasCommodity(ConfigProperties.isPreinstall(), null);
        list.addAll(commodityClassifies);

        if (list.size() == 1) {
            showPreinstallTips();
        }
        // 去重，只在bigClassifys中没有出现的加进
        Set<Long> bigClassifyIdSet = list.stream().map(CommodityClassify::getId).collect(Collectors.toSet());
        newCommodityClassifyList.forEach(c -> {
            if(!bigClassifyIdSet.contains(c.getId())) {
                list.add(c);
            }
        });

        // 最后添加空名称的分类按钮（显示添加图标）
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setName("");
        commodityClassify.setId(-1L);
        // The final entry has id -1 and an empty name, and is drawn with the add icon.
        list.add(commodityClassify);

        // 分页计算
        int classifyCount = classifyPanel.getComponents().length;
        // Paging example: with 7 buttons and 16 entries, page 3 starts at 14, shows two buttons
        // and hides five. Page 4 starts at 21, which is past the end, so the page falls back to 3
        // and false is returned with nothing redrawn.
        int startIndex = (classifyPage - 1) * classifyCount;
        // When everything fits on one page, paging is reset to page 1.
        if (list.size() <= classifyCount) {
            startIndex = 0;
            classifyPage = 1;
        } else if (startIndex >= list.size()) {
            classifyPage--;
            return false;
        }

        // 刷新分类按钮组
        Component[] components = classifyPanel.getComponents();
        for (int i = 0; i < classifyCount; i++, startIndex++) {
            com.hd.supermarket.swing.JButton button = (com.hd.supermarket.swing.JButton) components[i];
            if (startIndex >= list.size()) {
                button.setVisible(false);
                continue;
            }
            CommodityClassify classify = list.get(startIndex);
            // The button name carries the classify id as text, and the id is what selection is
            // compared against.
            button.setName(classify.getId().toString());
            button.setVisible(true);
            if (classify.getId() >= 0L) {
                button.setIcon(null);
            } else {
                button.setIcon(addIcon);
            }
            if (classify.getId().equals(classifyId)) {
                button.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
            } else {
                button.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
            }
            // Names must be non-null because they are trimmed.
            button.setText("<html><div>" + classify.getName().trim() + "</div></html>");
            button.setBorder(new EmptyBorder(0, 0, 4, 0));
        }
        return true;
    }

    public boolean refreshCommodityMinClassfyPanel()
    {
        if(minClassifyPanel == null) {
            return true;
        }
        if (minClassifyPage < 1) minClassifyPage = 1;
        List<CommodityClassify> list = new ArrayList<>();
        CommodityClassify all = new CommodityClassify();
        all.setName("全部");
        all.setId(0L);
        list.add(all);

        // 根据一级分类id 查询二级分类
        Example example = new Example(CommodityClassify.class);
        // Second-level classifies whose parentLevel is the selected first-level id. Unlike the
        // first level, no extra classifies are merged in here.
        example.and().andEqualTo("level", 2).andEqualTo("parentLevel", classifyId);
        list.addAll(GetSqlite.getInstance().getCommodityClassifyService().selectByExample(example));
        if (list.size() == 1) {
            showPreinstallTips();
        }

        // 最后添加空名称的分类按钮（显示添加图标）
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setName("");
        commodityClassify.setId(-1L);
        list.add(commodityClassify);

        // 分页计算
        int minClassifyCount = minClassifyPanel.getComponents().length;
        int minStartIndex = (minClassifyPage - 1) * minClassifyCount;
        if (list.size() <= minClassifyCount) {
            minStartIndex = 0;
            minClassifyPage = 1;
        } else if (minStartIndex >= list.size()) {
            minClassifyPage--;
            return false;
        }

        // 刷新分类按钮组
        Component[] minComponents = minClassifyPanel.getComponents();
        for (int i = 0; i < minClassifyCount; i++, minStartIndex++) {
            com.hd.supermarket.swing.JButton button = (com.hd.supermarket.swing.JButton) minComponents[i];
            if (minStartIndex >= list.size()) {
                button.setVisible(false);
                continue;
            }
            CommodityClassify classify = list.get(minStartIndex);
            button.setName(classify.getId().toString());
            button.setVisible(true);
            if (classify.getId() >= 0L) {
                button.setIcon(null);
            } else {
                button.setIcon(addIcon);
            }
            if (classify.getId().equals(minClassifyId)) {
                button.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
            } else {
                button.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
            }
            button.setText("<html><div>" + classify.getName().trim() + "</div></html>");
            button.setBorder(new EmptyBorder(0, 0, 4, 0));
        }
        return true;
    }

    private void showPreinstallTips() {
    }

    private void produceOrderCode() {
        orderCode = GetSqlite.getInstance().getOrderService().consumeOrderCode();
        // orderInfo must already exist.
        orderInfo.setOrderCode(orderCode);
    }

    /**
     * 加载订单
     */
    public void loadOrder(OrderInfoDto orderInfo) {
        this.orderInfo = orderInfo;
        orderItems = orderInfo.getOrderItems();
        // Member price tiers are taken fresh from each item's commodity. Items without a commodity
        // keep the prices they carry.
        orderItems.forEach(item -> {
            if (item.getCommodity() != null) {
                item.setMemberPrice(item.getCommodity().getGoodsMemberPrice());
                item.setMemberPrice2(item.getCommodity().getMemberPrice2());
                item.setMemberPrice3(item.getCommodity().getMemberPrice3());
                item.setMemberPrice4(item.getCommodity().getMemberPrice4());
            }
        });
        // orderItemsDeleted must already exist, since newOrder creates it.
        orderItemsDeleted.clear();
        overallDiscount = null;
        salesperson = orderInfo.getSalespersonUser();
        tbOrderItem.refresh();
        if (orderItems.size() > 0) {
            // Selects and scrolls to the last line so the newest item is visible.
            tbOrderItem.setRowSelectionInterval(orderItems.size() - 1, orderItems.size() - 1);
            tbOrderItem.getSelectionModel().setLeadSelectionIndex(orderItems.size() - 1);
            tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
        }

        // With no positive member id, the member already on the panel is applied again to this
        // order. Otherwise the member is looked up by id, narrowed to int, and a missing member
        // leaves the panel as it is.
        if (!Utils.greaterZero(orderInfo.getMemberId())) {
            if (salesMemberPanel.getMemberInfoDto() != null) {
                salesMemberPanel.addMemberInfo(salesMemberPanel.getMemberInfoDto());
            }
        } else {
            Integer memberId = orderInfo.getMemberId().intValue();
            MemberInfoDto memberInfoDto = GetSqlite.getInstance().getMemberService().memberInfoById(memberId);
            if (memberInfoDto != null) {
                salesMemberPanel.addMemberInfo(memberInfoDto);
            }
        }
        incomeAndChangePanel.setVisible(false);
        refreshComponent("all");
    }

    private void refreshSalesperson() {
        int selected = tbOrderItem.getSelectedRow();
        String userName = "";
        // A selected line shows that line's salesperson, or an empty name if it has none. It never
        // falls back to the order's salesperson.
        if (selected != -1) {
            User user = orderItems.get(selected).getSalesperson();
            if (user != null) {
                userName = user.getNickname();
            }
        } else if (salesperson != null) {
            userName = salesperson.getNickname();
        }
        // The label's component name holds its caption prefix.
        lblEmployeeName.setText(lblEmployeeName.getName() + userName);
    }

    private void refreshComponent(String code) {
        if (Utils.isEmpty(code)) {
            return;
        }
        // Runs later on the Swing event thread, so it reads orderInfo and orderItems as they are
        // then, not as they were at the call. orderInfo must be non-null by that time.
        SwingUtilities.invokeLater(() -> {
            updateMemberOnceCardPanel(false); // 先刷新卡项
            refreshCommodityPanel(commodityPageInfo); // 商品按钮
            lblPromotionName.setText("");
            lblPromotionName.setVisible(false);
            if (orderInfo.getDiscountDetails() != null && !orderInfo.getDiscountDetails().isEmpty()) {
                // 显示满减活动名称
                String text = ",";
                for (OrderDiscountDetailDto dto : orderInfo.getDiscountDetails()) {
                    if (dto.getTypeId().equals(DiscountType.FULL_REDUCTION.getId())) {
                        text = text + dto.getPromotionName();
                        if (text.length() > 2) {
                            lblPromotionName.setText(text.substring(1));
                            lblPromotionName.setVisible(true);
                        }
                    }
                }
            }
            if (otherOperateButtonPanel.isVisible()) {
                showOperateButtonPanel();
            }
            if (isChargeback) {
                btnChargeback.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                btnChargeback.setForeground(ColorConfig.salesPanelBtn.selectedForegroundColor);
            } else {
                btnChargeback.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                btnChargeback.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
            }
            salesMemberPanel.setBtnOnceCardConsumptionColor(isOnceCardItem());

            String execCode = code;
            if (execCode.equals("all")) {
                // "all" expands to every section. Sections are matched with contains, so any code
                // naming a section runs it.
                execCode = "overallDiscount,orderCode,orderAmount,salesperson";
            }
            if (execCode.contains("salesperson")) {
                int selected = tbOrderItem.getSelectedRow();
                String userName = "";
                if (selected != -1) {
                    User user = orderItems.get(selected).getSalesperson();
                    if (user != null) {
                        userName = user.getNickname();
                    }
                } else if (salesperson != null) {
                    userName = salesperson.getNickname();
                }
                lblEmployeeName.setText(lblEmployeeName.getName() + userName);
            }
            if (execCode.contains("overallDiscount")) {
                btnAllDiscount.setBackground(Utils.ternaryOperator(isNotOverallDiscount(), ColorConfig.salesPanelBtn.backgroundColor, ColorConfig.salesPanelBtn.selectedBackgroundColor));
            }
            // A null item list skips only the amount section. The sections above have already run.
            if (orderItems == null) {
                return;
            }
            if (execCode.contains("orderAmount")) {
                refreshHangOrderNum();
                BigDecimal totalQuantity = BigDecimal.ZERO;
                BigDecimal totalGiveQuantity = BigDecimal.ZERO;
                BigDecimal totalReturnQuantity = BigDecimal.ZERO;
                for (OrderItemDto orderItem : orderItems) {
                    Integer salesType = orderItem.getSalesType();
                    // salesType is unboxed and must be non-null. 0 counts quantity, 1 counts
                    // giveQty, 2 counts returnQty, and other types are not counted.
                    switch (salesType) {
                        case 0:
                            totalQuantity = totalQuantity.add(orderItem.getQuantity());
                            break;
                        case 1:
                            totalGiveQuantity = totalGiveQuantity.add(orderItem.getGiveQty());
                            break;
                        case 2:
                            totalReturnQuantity = totalReturnQuantity.add(orderItem.getReturnQty());
                            break;
                        default:
                            break;
                    }
                }
                BigDecimal onceCardQuantity = BigDecimal.ZERO;
                if (onceCardProjectUsedMap.size() > 0) {
                    onceCardQuantity = Utils.bigSum(
                            onceCardProjectUsedMap.values());
                }
                BigDecimal totalAmount = orderInfo.getTotalAmount() == null ? BigDecimal.ZERO : orderInfo.getTotalAmount();
                BigDecimal taxAmount = orderInfo.getTaxAmount() == null ? BigDecimal.ZERO : orderInfo.getTaxAmount();
                // 抹零
                BigDecimal finalAmount = totalAmount;
                if(Config.isWipeZero()) {
                    // Wiping needs both the global and the sales wipe switch, a total above zero
                    // and order type 0. The label then shows the wiped amount, and the difference
                    // is recorded as an ORDER_WIPE_ZERO detail and as RWipeAmount.
                    if (Utils.greaterZero(totalAmount) && ConfigProperties.isSalesWipeZero() && Utils.ZERO.equals(orderInfo.getOrderType())) {
                        BigDecimal after = GetSqlite.getInstance().getOrderService().wipeZero(totalAmount);
                        // 记录抹零优惠明细
                        BigDecimal wipeAmount = GetSqlite.getInstance().getOrderService().wipeAmount(totalAmount, after);
                        OrderDiscountDetailDto detail = new OrderDiscountDetailDto();
                        detail.setValue(wipeAmount);
                        detail.setDiscountAmount(wipeAmount);
                        detail.setDiscountTotalAmount(wipeAmount);
                        detail.setOrderId(orderInfo.getOrderCode());
                        detail.setTypeId(DiscountType.ORDER_WIPE_ZERO.getId());
                        orderInfo.overlayAddDiscountDetail(detail);
                        lblOrderAmount.setText(Utils.formatMoney(after));
                        orderInfo.setRWipeAmount(wipeAmount);
                    } else {
                        lblOrderAmount.setText(Utils.formatMoney(finalAmount));
                    }
                } else {
                    lblOrderAmount.setText(Utils.formatMoney(finalAmount));
                }
                if (Utils.ONE.equals(ConfigProperties.getDisplaySalesShow())) {
                    clientDisplay("2", lblOrderAmount.getText());
                }
                lblDiscountAmount.setText(String.format("%s:%s", getText("discount"),
                        Utils.formatMoney(orderInfo.getDiscountAmount() == null ? new BigDecimal(0) : orderInfo.getDiscountAmount())));
                lblWipeAmount.setText(String.format("%s:%s", "抹零",
                        Utils.formatMoney(orderInfo.getRWipeAmount() == null ? new BigDecimal(0) : orderInfo.getRWipeAmount())));

                // Shows either the number of lines or the net quantity. With 3 sold, 1 given, 2
                // used on once cards and 1 returned, the net quantity is 3 + 2 + 1 − 1 = 5.
                if (ConfigProperties.isSalesShowNumber()) {
                    lblCommodityCount.setText(String.format("%s:%s", "份数",
                            Utils.formatNumber(Integer.valueOf(orderItems.size()))));
                } else {
                    lblCommodityCount.setText(String.format("%s:%s", getText("quantity"),
                            Utils.formatNumber(totalQuantity.add(onceCardQuantity).add(totalGiveQuantity).subtract(totalReturnQuantity))));
                }
            }
        });
    }
  /**
   * 模拟收银模式：独立开关，进入后结结算不落库、不更新会员数据、不进销售报表、不扣减库存
   */
	/**
	 * This flag is volatile so a change made on another thread is seen at the start of the next
	 * checkout.
	 */
    /**模拟收银模式*/
    public static volatile boolean simulateCashMode = false;//是否进入模拟收银模式

  /**
   * True when there is no overall discount, its value is zero or negative, or it equals
   * Utils.HUNDRED. BigDecimal.equals also compares scale, so only a value with the same scale as
   * Utils.HUNDRED counts here.
   */
  private boolean isNotOverallDiscount() {
    return overallDiscount == null || !Utils.greaterZero(overallDiscount.getValue())
        || overallDiscount.getValue().equals(Utils.HUNDRED);
  }

  protected boolean isOnceCardItem() {
    if (Utils.isEmpty(orderItems)) {
      return false;
    }
    OrderItemDto orderItemDto = null;
    // Any exception while reading the selected row counts as no selection, so this method returns
    // false instead of throwing.
    try {
      orderItemDto = tbOrderItem.getSelectedEntity();
    } catch (Exception ignore) {
    }

    if (orderItemDto == null) {
      return false;
    }
    return orderItemDto.isOnceCard();
  }

  /**
   * Sales types 1, 2 and 3 win over every discount label. Discount labels appear only for the
   * other types. The commodity remark is used only in sales panel style 0, and only when no other
   * label was set.
   */
  protected String getOrderItemRemark(OrderItemDto e) {
    String otherInfo = null;
    if (Utils.ONE.equals(e.getSalesType())) {
      otherInfo =
          String.format(
              "<html><div style=\"color:orange;font-size:10px; font-family:Sans-serif; \">%s</div></html>",
              getText("give"));
    } else if (Utils.TWO.equals(e.getSalesType())) {
      otherInfo =
          String.format(
              "<html><div style=\"color:red;font-size:10px;font-family:Sans-serif;\">%s</div></html>",
              getText("refund"));
    } else if (Utils.THREE.equals(e.getSalesType())) {
      otherInfo =
          String.format(
              "<html><div style=\"color:red;font-size:10px;font-family:Sans-serif;\">%s</div></html>",
              getText("onceCard"));
    } else if (!Utils.isEmpty(e.getDiscountDetails())) {
      // Only the first detail whose type is in this list is used. The order of the details decides
      // which label is shown.
      Optional<OrderDiscountDetailDto> findDiscount =
          e.getDiscountDetails().stream()
              .filter(
                  e1 ->
                      e1.getTypeId().intValue() == DiscountType.ITEM_MANUAL_DISCOUNT.getId()
                          || e1.getTypeId().intValue() == DiscountType.MEMBER_DISCOUNT.getId()
                          || e1.getTypeId().intValue() == DiscountType.MEMBERDAY_DISCOUNT.getId()
                          || e1.getTypeId().intValue() == DiscountType.CATEGORY_PROMOTION.getId()
                          || e1.getTypeId().intValue() == DiscountType.FOOD_SALES_PROMOTION.getId()
                          || e1.getTypeId().intValue() == DiscountType.MEMBER_PRIVILEGE.getId())
              .findFirst();
      if (findDiscount.isPresent()) {
        OrderDiscountDetailDto orderDiscountDetailDto = findDiscount.get();
        // These two types show a money amount equal to value × quantity. For example, a value of
        // 1.50 with quantity 3 shows 优惠4.50. The other listed types show a whole percent: intValue
        // truncates, so 85.9 shows as 85%.
        if (orderDiscountDetailDto.getTypeId().intValue() == DiscountType.MEMBER_PRIVILEGE.getId()
            || orderDiscountDetailDto.getTypeId().intValue()
                == DiscountType.FOOD_SALES_PROMOTION.getId()) {
          otherInfo =
              String.format(
                  "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">优惠%s</div></html>",
                  Utils.formatMoney(orderDiscountDetailDto.getValue().multiply(e.getQuantity())));
        } else {
          otherInfo =
              String.format(
                  "<html><div style=\"white-space:nowrap;color:orange;font-size:10px;font-family:Sans-serif;\">%s%%</div></html>",
                  String.valueOf(orderDiscountDetailDto.getValue().intValue()));
        }
      } else {
        // With no listed type, only the first detail is inspected. Type ids 50 to 99 show a
        // percent, type 9 shows that detail's own total, and any other type shows the item's total
        // discount.
        OrderDiscountDetailDto orderDiscountDetailDto = e.getDiscountDetails().get(0);
        if (orderDiscountDetailDto.getTypeId().intValue() >= 50
            && orderDiscountDetailDto.getTypeId().intValue() < 100) {
          otherInfo =
              String.format(
                  "<html><div style=\"white-space:nowrap;color:orange;font-size:10px;font-family:Sans-serif;\">%s%%</div></html>",
                  String.valueOf(orderDiscountDetailDto.getValue().intValue()));
        } else if (orderDiscountDetailDto.getTypeId().intValue() == DiscountType.ORDER_SINGLE_WIPE_ZERO.getId()) {
          otherInfo =
              String.format(
                  "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">抹零%s</div></html>",
                  Utils.formatMoney(orderDiscountDetailDto.getDiscountTotalAmount()));
        } else {
          otherInfo =
              String.format(
                  "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">优惠%s</div></html>",
                  Utils.formatMoney(e.getDiscountTotalAmount()));
        }
      }

      // These flags are checked last and replace any discount label. When both are set, 换购 wins.
      if (e.isGiveDiscount()) {
        otherInfo =
            "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">赠送</div></html>";
      }

      if (e.isSaleDiscount()) {
        otherInfo =
            "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">换购</div></html>";
      }
    }
    if (Config.getSalesPanelStyle() == 0
        && Utils.isEmpty(otherInfo)
        && e.getCommodity() != null
        && Utils.isNotEmpty(e.getCommodity().getRemark())) {
      return e.getCommodity().getRemark();
    }
    return otherInfo;
  }

  /**
   * The customer display is cleared first, so it resets even if the delete fails. A new order is
   * always started, whether the delete succeeds or not.
   */
  private boolean deleteOrder() {
    clientDisplay("0", "0.00");
    // An order that was never saved is still recorded, as a new deleted row. The id is cleared so
    // the insert creates a row. The payload is emptied before serialising so the old payload is
    // not nested inside the new JSON.
    if (!Utils.greaterZero(orderInfo.getId())) {
      GetSqlite.getInstance().getOrderInfoService().initOrder(orderInfo);
      orderInfo.setId(null);
      orderInfo.setPayload("");
      orderInfo.setPayload(JsonUtils.toJSONString(orderInfo));
      orderInfo.setDeleted(true);
      GetSqlite.getInstance().getOrderInfoService().insert(orderInfo);
      newOrder();
      return true;
    }

    // A failure here is ignored, so the delete below is still attempted.
    try {
      GetSqlite.getInstance().getOrderService().downOrder(orderInfo, orderItemsDeleted);
    } catch (Exception e) {
    }
    ServiceResult<String> serviceResult =
        GetSqlite.getInstance()
            .getOrderService()
            .deleteOrder(orderInfo.getId(), Session.currentSession().getUserId());
    if (serviceResult.isSuccess()) {
      newOrder();
      return true;
    }
    MessageDialog.show(serviceResult.getMsg());
    newOrder();
    return false;
  }

  /**
   * If the full panel is visible, it is reset to the normal layout, which also hides the extra
   * button panel. Otherwise the compact layout is shown.
   */
  public void hideOtherOperateButtonPanel() {
    if (operateButtonPanel.isVisible()) {
      showOperateButtonPanel();
    } else {
      showOperateButtonMinPanel();
    }
  }

  /**
   * A Swing component has one parent. Adding the left and centre panels here moves them out of the
   * compact panel before that panel is cleared.
   */
  protected void showOperateButtonPanel() {
    operateButtonPanel.setVisible(true);
    salesPanel.add(operateButtonPanel, BorderLayout.EAST);
    operateButtonPanel.add(operateButtonLeftPanel, BorderLayout.EAST);
    operateButtonPanel.add(operateButtonCenterPanel, BorderLayout.CENTER);

    salesPanel.remove(operateButtonMinPanel);
    operateButtonMinPanel.removeAll();
    operateButtonMinPanel.setVisible(false);

    otherOperateButtonPanel.removeAll();
    otherOperateButtonPanel.setVisible(false);
    salesPanel.updateUI();
  }

  protected void showOperateButtonMinPanel() {
    operateButtonMinPanel.setVisible(true);
    operateButtonPanel.setVisible(false);

    salesPanel.add(operateButtonMinPanel, BorderLayout.EAST);
    operateButtonMinPanel.add(operateButtonLeftPanel, BorderLayout.EAST);
    operateButtonMinPanel.add(operateButtonCenterPanel, BorderLayout.CENTER);

    salesPanel.remove(operateButtonPanel);
    operateButtonPanel.removeAll();

    otherOperateButtonPanel.removeAll();
    otherOperateButtonPanel.setVisible(false);
  }

  private void showOperateButtonFullPanel() {
    operateButtonPanel.setVisible(true);
    salesPanel.add(operateButtonPanel, BorderLayout.EAST);
    operateButtonPanel.add(operateButtonLeftPanel, BorderLayout.EAST);
    operateButtonPanel.add(operateButtonCenterPanel, BorderLayout.CENTER);

    salesPanel.remove(operateButtonMinPanel);
    operateButtonMinPanel.removeAll();
    operateButtonMinPanel.setVisible(false);

    otherOperateButtonPanel.removeAll();
    otherOperateButtonPanel.setVisible(true);
    // This second add moves the centre panel out of operateButtonPanel, because a Swing component
    // has only one parent. It ends up in otherOperateButtonPanel.
    otherOperateButtonPanel.add(operateButtonCenterPanel, BorderLayout.EAST);
    SwingUtilities.invokeLater(() -> salesPanel.updateUI());
  }

  private Boolean doAllDiscount(BigDecimal value) {
    // If the discount is unchanged (both null, or numerically equal), this returns early with no
    // permission prompt and no log entry.
    if ((value == null && overallDiscount == null)
        || (overallDiscount != null && value != null && overallDiscount.getValue().compareTo(value) == 0)) {
      return Boolean.TRUE;
    }

    // A null value means zero. The value is clamped to the range from 0 to the configured maximum
    // discount before the permission check.
    value = Utils.range(BigDecimal.ZERO, Utils.ifNull(value, BigDecimal.ZERO), ConfigProperties.getMaxDiscount());
    // If permission is refused, nothing has been changed yet, so the existing discount stays in
    // place.
    if (!PermissionCheckDialog.loadDialog(
        orderInfo.getUserThronesEntity(), UserThronesEntity::checkDiscount, value, null)) {
      return false;
    }

    if (overallDiscount == null) {
      overallDiscount = new OrderDiscountDetailDto();
      overallDiscount.setTypeId(DiscountType.ITEM_MANUAL_DISCOUNT.getId());
    }
    overallDiscount.setValue(value);

    setOrderDiscount(overallDiscount);

    String remark = createRemark(orderInfo, null);
    remark += "折扣" + overallDiscount.getValue() + "%";
    GetSqlite.getInstance()
        .getOperateLogService()
        .orderOperate("整单折扣", orderInfo.getAuthorizerId(), remark);

    refreshComponent("overallDiscount");
    return true;
  }

  private void toggleSimulateCash() {
    // The flag is static and volatile, so every panel instance and thread sees the same mode.
    simulateCashMode = !simulateCashMode;
    log.info("模拟收银模式切换 -> " + simulateCashMode);
    // 刷新按钮 UI 状态
    showOperateButtonPanel();
    NavigationPanel.getInstance().repaint();

    com.hd.supermarket.swing.JButton btn = findOperateButton("simulateCash");
    if (btn != null) {
      if (simulateCashMode) {
        btn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.selectedForegroundColor);
      } else {
        btn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
      }
    }

    MessageDialog.show(simulateCashMode
        ? "【模拟收银】已开启：数据不保存、不进销售报表、不扣减库存、不改动会员数据，报表均不统计"
        : "【模拟收银】已关闭");
  }

  /**
   * 切换销售模式（触摸 ⇄ 扫描）
   */
  public static void switchSalesPanelStyle() {
    SalesPanel cur = SalesPanel.getInstance();
    // Confirmation is asked only when the cart has items. Switching reloads the panel, which
    // empties the cart.
    if (cur.orderInfo != null && cur.orderInfo.getOrderItems() != null && cur.orderInfo.getOrderItems().size() > 0) {
      boolean confirm = ConfirmDialog.show("切换销售模式", "当前购物车有商品，切换模式后购物车将清空，是否继续？");
      if (!confirm) {
        return;
      }
    }
    // Style 1 is touch mode and style 0 is scan mode. The new style is saved before the reload so
    // the rebuilt panel reads it.
    int newStyle = Config.getSalesPanelStyle() == 1 ? 0 : 1;
    ConfigProperties.setString(ConfigProperties.KEY_SALES_PANEL_STYLE, String.valueOf(newStyle));
    LoggerFactory.getLogger(SalesPanel.class).info("销售模式切换 -> "
        + (newStyle == 1 ? "触摸模式" : "扫描模式"));
    MainPanel.getInstance().reloadSalesPanel();
    MessageDialog.show("已切换到" + (newStyle == 1 ? "触摸模式" : "扫描模式"));
  }

  private com.hd.supermarket.swing.JButton findOperateButton(String name) {
    if (operateButtonList != null) {
      for (com.hd.supermarket.swing.JButton btn : operateButtonList) {
        if (name.equals(btn.getName())) {
          return btn;
        }
      }
    }
    return null;
  }

  /**
   * 模拟收银：订单有商品时打开模拟结算弹窗，结算完成后开新单
   *
   * @param quickPaymentName 支付方式名称
   */
  private void doSimulateCheckout(String quickPaymentName) {
    // An empty order never opens the simulated checkout. After a simulated checkout completes, a
    // new order is started and the display is cleared.
    if (orderInfo == null || orderInfo.getOrderItems() == null || orderInfo.getOrderItems().size() == 0) {
      MessageDialog.show("请先添加商品，再进行模拟收银");
      return;
    }
    CheckoutDialog.loadSimulateDialog(orderInfo, orderInfoDto -> {
      newOrder();
      clientDisplay("0", "0.00");
    });
  }

	/**
	 * 按支付方式结账：校验订单、处理抹零，成功后开新单并语音播报
	 */
	protected void doCheckoutAction(String quickPaymentName) {
		try{
		Boolean preMode = ConfigProperties.getPrePackagingMode();
		if (preMode) {
			MessageDialog.show(prePackagingMode + "已经开启");
			return;
		}
		// 模拟模式下走模拟结账
		if (simulateCashMode) {
			doSimulateCheckout(quickPaymentName);
			return;
		}
		// The lock is taken only after the pre-packaging and simulation checks. It is held until
		// the finally block.
		Work.lockCheckout();
		boolean b;
		String returnCode;
		JSONObject jsonObject=new JSONObject();
		String speakPayName = "现金支付";
		String speakPayMsg = "收款";

		int row = tbOrderItem.getSelectedRow();
		// Checkout needs a selected row and a true result from downOrder. Otherwise the method
		// returns before reloading the order.
		if (row < 0 || SalesPanel.this.downOrder() == false) {
			return;
		} else {
			ServiceResult<OrderInfoDto> serviceResult = GetSqlite.getInstance().getOrderService()
					.findOrderInfoDto(orderInfo.getId());
			if (serviceResult.isSuccess()){
				// This local variable shadows the field. From here on, orderInfo means the freshly
				// reloaded record, so the status check uses stored data rather than in-memory
				// state.
				OrderInfoDto orderInfo = serviceResult
						.getResult();
			// Only an order whose status equals ZERO may be checked out.
			if (Utils.ZERO.compareTo(orderInfo.getOrderStatus()) != 0) {
				MessageDialog.show(MessageConstant.MSG_ORDER_STATUS_ABNORMAL);
				return;
			}
			// An orderType of ONE marks a return. It switches the spoken word to a refund and
			// disables wipe-zero.
			boolean isReturn = Utils.ONE.equals(orderInfo.getOrderType());
			if(isReturn){
				speakPayMsg = "退款";
			}
			/**
			 * 如果整单是退款，不处理抹零
			 */
			/** 计算抹零信息 **/
			BigDecimal wipeAmount = BigDecimal.ZERO;
			// Wipe-zero applies only when both config switches are on, the total is positive, the
			// payment is not memberCard, and the order is not a return. The total is replaced by
			// the wiped value.
			if (Config.isWipeZero() && Utils.greaterZero(orderInfo.getTotalAmount())
					&& ConfigProperties.isSalesWipeZero() && !("memberCard".equals(quickPaymentName))&&!isReturn) {
				// 开启抹零
				BigDecimal wipeZero = GetSqlite.getInstance().getOrderService().wipeZero(orderInfo.getTotalAmount());
				wipeAmount = GetSqlite.getInstance().getOrderService().wipeAmount(orderInfo.getTotalAmount(),
						wipeZero);
				// 抹零处理
				orderInfo.setTotalAmount(wipeZero);
			}
			// The wipe amount is always set. It stays zero when no wipe took place.
			orderInfo.setRWipeAmount(wipeAmount);

				MemberInfoDto memberInfoDto = salesMemberPanel.getMemberInfoDto();
				switch (quickPaymentName) {
						case "cash":
							MemberOrderDto memberOrderDtoCash = null;
							if (memberInfoDto != null) {
								/** 会员 **/
								BaseDto baseDto = GetSqlite.getInstance().getOrderService().notMemberPay(orderInfo,
										memberInfoDto, 1);
								if (!baseDto.isSuccess()) {
									MessageDialog.show(baseDto.getMsgString());
									return;
								}
								memberOrderDtoCash = baseDto.getObject(MemberOrderDto.class);
								orderInfo.setMember(memberInfoDto);
							}
							// Cash has no provider response, so a BaseDto with ERROR_CODE is
							// passed in that argument.
							jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
									PaymentType.CASH, new BaseDto(BaseDto.ERROR_CODE, null), memberOrderDtoCash);
							break;
						case "memberCard":
							speakPayName = "会员支付";
							if (memberInfoDto == null) {
								JNumberDialog.loadDialog(MessageConstant.MSG_MEMBER_INFO_TXT, (value) ->{
											Integer memberSearchType = ConfigProperties.getMemberSearchType();
											// Empty input falls back to the card reader and forces
											// search type ZERO. If that is empty too, the callback
											// returns false. downOrder runs even when the lookup
											// found no member.
											if (Utils.isEmpty(value)) {
												value = CardReaderOperation.cardNumber();
												memberSearchType = Utils.ZERO;
											}
											if (Utils.isEmpty(value)) {
												MessageDialog.show(MessageConstant.MSG_MEMBER_INFO_NULL);
												return false;
											}
											JSONObject memberInfoJson = GetSqlite.getInstance().getMemberService().findMemberInfoDto(value,
													memberSearchType);
											String memberReturnCode = memberInfoJson.getString("returnCode");
											if ("ok".equals(memberReturnCode)
													&& Utils.isNotEmpty(memberInfoJson.getString("memberInfoDto"))) {
												MemberInfoDto foundMember = JSON.parseObject(
														memberInfoJson.getJSONObject("memberInfoDto").toJSONString(),
														MemberInfoDto.class);
												salesMemberPanel.addMemberInfo(foundMember);
											} else {
												MessageDialog.show(MessageConstant.MSG_MEMBER_QUERY_NULL);
											}
											SalesPanel.this.downOrder();
											return Boolean.TRUE;
										});
							}
							// doMemberPay runs whether or not the dialog above found a member. An
							// error return code stops here, and other codes continue to the common
							// result handling.
							jsonObject = doMemberPay(true);
							returnCode = jsonObject.getString("returnCode");
							if("error".equalsIgnoreCase(returnCode)){
								return;
							}
							break;
						case "wechat":
							speakPayName = "微信支付";
							MemberOrderDto memberOrderDtoWechat = null;
							if (memberInfoDto != null) {
								/** 会员 **/
								BaseDto baseDto = GetSqlite.getInstance().getOrderService().notMemberPay(orderInfo,
										memberInfoDto, 3);
								if (!baseDto.isSuccess()) {
									MessageDialog.show(baseDto.getMsgString());
									return;
								}
								memberOrderDtoWechat = baseDto.getObject(MemberOrderDto.class);
								orderInfo.setMember(memberInfoDto);
							}
							jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
									PaymentType.WECHAT_PAY, new BaseDto(BaseDto.ERROR_CODE, null),memberOrderDtoWechat);
							break;
						case "alipay":
							speakPayName = "支付宝支付";
							MemberOrderDto memberOrderDtoAlipay = null;
							if (memberInfoDto != null) {
								/** 会员 **/
								BaseDto baseDto = GetSqlite.getInstance().getOrderService().notMemberPay(orderInfo,
										memberInfoDto, 4);
								if (!baseDto.isSuccess()) {
									MessageDialog.show(baseDto.getMsgString());
									return;
								}
								memberOrderDtoAlipay = baseDto.getObject(MemberOrderDto.class);
								orderInfo.setMember(memberInfoDto);
							}
							jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
									PaymentType.ALIPAY, new BaseDto(BaseDto.ERROR_CODE, null),memberOrderDtoAlipay);
							break;
						case "consumeMachine":
							speakPayName = "消费机支付";
							// A zero or negative total skips the device dialog and is handed to
							// the btnCheckout action instead. The same rule applies to the other
							// device and online payment branches.
							if (!Utils.greaterZero(orderInfo.getTotalAmount())) {
								doAction("btnCheckout");
								return;
							}
							BaseDto baseDto = ConsumeMachinePayDialog.loadDialog(orderInfo.getTotalAmount());
							if (baseDto.isSuccess()) {
								jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
										PaymentType.CONSUME_MACHINE, baseDto, null);
							} else {
								int code = baseDto.getCode();
								// Code -99 returns without a message. Any other failure code shows
								// the dialog's message.
								if (code == -99) {
									return;
								}
								MessageDialog.show(baseDto.getMsgString());
								return;
							}
							break;
					case "youxinPay":
						speakPayName = "优信支付";
						if (!Utils.greaterZero(orderInfo.getTotalAmount())) {
							doAction("btnCheckout");
							return;
						}
						boolean youxinPayReady = !Utils.isEmpty(ConfigProperties.youxinPayAppid())
								&& !Utils.isEmpty(ConfigProperties.youxinPayAccessToken());
						if (!youxinPayReady) {
							MessageDialog.show(MessageConstant.MSG_YOUXIN_PAY_CONFIG);
							return;
						}
						BaseDto youxinBaseDto = YouxinPayDialog.loadDialog(orderInfo.getTotalAmount(), orderInfo.getOrderCode());
						if (youxinBaseDto.isSuccess()) {
							jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
									PaymentType.YOUXIN_PAY, youxinBaseDto, null);
						} else {
							// A failed Youxin dialog may still have charged part of the amount.
							// When pay_amount is above zero, a refund is attempted using
							// pay_order_no, falling back to the order code. No order is recorded
							// in any of these cases.
							JSONObject youxinPhase = youxinBaseDto.getJSONObject();
							BigDecimal youxinAmount = youxinPhase == null ? null : youxinPhase.getBigDecimal("pay_amount");
							if (youxinAmount != null && youxinAmount.compareTo(BigDecimal.ZERO) > 0) {
								String youxinPayOrderNo = youxinPhase.getString("pay_order_no");
								if (Utils.isEmpty(youxinPayOrderNo)) {
									youxinPayOrderNo = orderInfo.getOrderCode();
								}
								if (Utils.isNotEmpty(youxinPayOrderNo)) {
									BaseDto youxinRefundDto = YouxinPayUtils.orderRefund(youxinPayOrderNo, youxinAmount, null,
											"零售优信部分支付取消");
									if (youxinRefundDto.isSuccess()) {
										MessageDialog.show(String.format("优信已扣%s元已退回，请更换其他支付方式",
												youxinAmount.stripTrailingZeros().toPlainString()));
									} else {
										MessageDialog.show("优信已扣" + youxinAmount.stripTrailingZeros().toPlainString()
												+ "元，退款失败:" + youxinRefundDto.getMsgString());
									}
								} else {
									MessageDialog.show("优信已扣" + youxinAmount.stripTrailingZeros().toPlainString()
											+ "元，未获取到支付单号，请到优信后台手工退款");
								}
								return;
							} else if (!"NO_ACTION".equals(youxinBaseDto.getMsgString())) {
								MessageDialog.show(youxinBaseDto.getMsgString());
							}
							return;
						}
						break;
						case "scan":
							speakPayName = "扫码支付";
							if (!Utils.greaterZero(orderInfo.getTotalAmount())) {
								doAction("btnCheckout");
								return;
							}
							// 扫码支付
							MemberOrderDto memberOrderDtoScan = null;
							Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
							BaseDto scanPayResult = new BaseDto();
							// payConfig selects the scan dialog: 0, 1, 2, 3, 4, 5 and 7 each have
							// a provider. Any other value stops with the configure-online-payment
							// message.
							if (payConfig.compareTo(Utils.ZERO) == 0) {
								scanPayResult = SaoBeiScanPayDialog.loadDialog(orderInfo.getTotalAmount());
								// 若为会员支付,直接在这里支付完成
								if (scanPayResult.isSuccess() && memberInfoDto != null) {
									memberInfoDto.setPayOpenid(scanPayResult.getData());
									orderInfo.setMember(memberInfoDto);
								}else if(BaseDto.MEMBER_CODE==scanPayResult.getCode()){
									MemberInfoDto foundMember = JSON.parseObject(
											scanPayResult.getMsgString(),
											MemberInfoDto.class);
									salesMemberPanel.addMemberInfo(foundMember);
									b = SalesPanel.this.downOrder();
									if(b){
										JSONObject memberPayResult = doMemberPay(false);
										returnCode = memberPayResult.getString("returnCode");
										if ("ok".equals(returnCode)) {
											successOrder(orderInfo,"会员支付");
											return;
										}
									}
									MessageDialog.show(MessageConstant.MSG_ORDER_FAILURE);
									return;
								}
							}else if(payConfig.compareTo(Utils.ONE) == 0){
								scanPayResult = LeshuaScanPayDialog.loadDialog(orderInfo.getTotalAmount());
							}else  if(Utils.TWO.equals(payConfig)){
								scanPayResult = UnionScanPayDialog.loadDialog(orderInfo.getTotalAmount());
							}else  if(Integer.valueOf(3).equals(payConfig)){
								List<OrderItemDto> orderItems = orderInfo.getOrderItems();
								scanPayResult = DevicePayDialog.loadDialog(orderInfo.getTotalAmount(), orderItems);
							}else if(Integer.valueOf(4).equals(payConfig)){
								scanPayResult = SuixingPayDialog.loadDialog(orderInfo.getTotalAmount(),null, orderInfo.getOrderItems());
								// 若为会员支付,直接在这里支付完成
								if (scanPayResult.isSuccess() && memberInfoDto != null) {
									memberInfoDto.setPayOpenid(scanPayResult.getData());
									orderInfo.setMember(memberInfoDto);
								}else if(BaseDto.MEMBER_CODE==scanPayResult.getCode()){
									MemberInfoDto foundMember = JSON.parseObject(
											scanPayResult.getMsgString(),
											MemberInfoDto.class);
									salesMemberPanel.addMemberInfo(foundMember);
									b = SalesPanel.this.downOrder();
									if(b){
										JSONObject memberPayResult = doMemberPay(false);
										returnCode = memberPayResult.getString("returnCode");
										if ("ok".equals(returnCode)) {
											successOrder(orderInfo,"会员支付");
											return;
										}
									}
									MessageDialog.show(MessageConstant.MSG_ORDER_FAILURE);
									return;
								}
							}else if(Integer.valueOf(5).equals(payConfig)){
								scanPayResult = BichengPayDialog.loadDialog(orderInfo.getTotalAmount());
							}else if(Integer.valueOf(7).equals(payConfig)){
								scanPayResult = AllinPayDialog.loadDialog(orderInfo.getTotalAmount());
							}else{
								MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
								return;
							}
							// Every scan provider's result is recorded as PaymentType.SAOBEI_PAY.
							// memberOrderDtoScan stays null on this path.
							if (scanPayResult.isSuccess()) {
								jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
										PaymentType.SAOBEI_PAY, scanPayResult, memberOrderDtoScan);
							} else {
								int code = scanPayResult.getCode();
								if (code == -99) {
									return;
								}
								MessageDialog.show(scanPayResult.getMsgString());
								return;
							}
							break;
						case "face":
							speakPayName = "刷脸支付";
							if (!Utils.greaterZero(orderInfo.getTotalAmount())) {
								doAction("btnCheckout");
								return;
							}
							MemberOrderDto memberOrderDtoFace = null;
							Integer payConfigFace = Session.currentSession().getShopEntity().getPayConfig();
							// Face pay is offered only for payConfig 0 or 4.
							if ((payConfigFace.compareTo(Utils.ZERO) == 0)|| Integer.valueOf(4).equals(payConfigFace) ) {
								orderInfo.getTotalAmount();
								// The face payment is recorded against these deep copies, not
								// against orderInfo. Wipe and member changes made above are in the
								// copy; anything changed on orderInfo after this point does not
								// reach the saved payment.
								OrderInfoDto orderInfoDto = Utils.deepCopy(orderInfo, OrderInfoDto.class);
								MemberOrderDto deepCopy = Utils.deepCopy(memberOrderDtoFace, MemberOrderDto.class);
								// The amount is sent in cents, and intValue truncates any
								// fraction. For example, 12.30 becomes 1230, and 12.345 becomes
								// 1234.
								String total_fee= String.valueOf(orderInfo.getTotalAmount().multiply(BigDecimal.valueOf(100)).intValue());
								String name= Session.currentSession().getShopEntity().getName();
								boolean isFaceSuccess;
								// This map is shared with the worker thread. faceSuccess starts
								// false, so a cancelled or unfinished attempt is read as a
								// failure.
								Map<String, Object> parasMap=new HashMap<>();
								parasMap.put("faceSuccess", false);
								//开启刷脸提示接口
								ThreadTool.execute(()->{
										JSONObject facePay = FacePoseUtils.facePay(total_fee, name);
										String face_return_code = facePay.getString("return_code");
										String face_return_msg = facePay.getString("return_msg");
										//支付成功
										if("SUCCESS".equals(face_return_code) && "SUCCESS".equals(face_return_msg) ){
											JSONObject data = facePay.getJSONObject("data");
											parasMap.put("faceSuccess", true);
											parasMap.put("data", data);
										}else{
											if ("SYSTEMERROR".equals(face_return_code) && "Unable to get device SN".equals(face_return_msg)) {
												MessageDialog.show(MessageConstant.MSG_IS_NOT_SCANNING_DEVICE);
											} else if ("USER_CANCEL".equals(face_return_code) && "user cancel face pay".equals(face_return_msg)) {
												MessageDialog.show(MessageConstant.MSG_ORDER_USER_CANCEL);
											} else {
												MessageDialog.show(face_return_msg);
											}
											//没有支付成功
											parasMap.put("faceSuccess", false);
										}
									//主动关闭弹窗
									ConfirmDialog.closeShow();
								});
								// A true result from cancelPrompt means the prompt was dismissed
								// by the cashier, so face pay is stopped. If the stop call fails,
								// it is retried once after one second and the flow falls through
								// to read the worker's result, because the payment may still have
								// gone through.
								boolean show = ConfirmDialog.cancelPrompt(MessageConstant.MSG_IS_NOW_FACE_PAY);
								if(show){
									JSONObject stopWxPayFace = FacePoseUtils.stopWxPayFace();
									String stop_return_code = stopWxPayFace.getString("returnCode");
									String stop_return_msg = stopWxPayFace.getString("returnMsg");
									if("SUCCESS".equals(stop_return_code) &&"SUCCESS".equals(stop_return_msg)){
										return;
									}else{
										//关闭失败，重复关闭
										try {
											Thread.sleep(1000);
											FacePoseUtils.stopWxPayFace();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								isFaceSuccess = Boolean.valueOf(Utils.toString(parasMap.get("faceSuccess")));
								if(!isFaceSuccess){
									return;
								}
								String faceData = Utils.toString(parasMap.get("data"));
								JSONObject data = JSON.parseObject(faceData);
								data.getString("pay_type");
								BaseDto facePayResult =new BaseDto();
								// The message field carries the face-pay data JSON to
								// onlinePaymentOrder.
								facePayResult.setCode(0);
								facePayResult.setMsg("SUCCESS");
								facePayResult.setMsg(JSON.toJSONString(data));
								jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfoDto,
										PaymentType.FACE_PAY, facePayResult, deepCopy);
							} else {
								MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
								return;
							}
							break;
						default:
							break;
					}
			// An unknown payment name leaves jsonObject empty, so returnCode is null and the
			// failure branch is taken.
			returnCode = jsonObject.getString("returnCode");
			String message = jsonObject.getString("message");
			if ("ok".equals(returnCode)) {
					checkOutOnceCard(orderInfo);
				newOrder();
				showIncomeAndChange(orderInfo.getTotalAmount(),BigDecimal.ZERO);
				// 结账播报结果
				VoiceTools.speakingCheckout(String.format("%s%s%s元", speakPayName, speakPayMsg, orderInfo.getTotalAmount().abs().stripTrailingZeros().toPlainString()));
			} else {
				MessageDialog.show(message);
			}
			}else{
				MessageDialog.show(MessageConstant.MSG_ORDER_STATUS_ABNORMAL);
				return;
			}
		}}finally {
			// This finally block runs on every exit from the method, including the pre-packaging
			// and simulation returns that happen before the lock is taken. The checkout lock is
			// therefore always released and reset, whichever branch returned.
			Work.unLockCheckout();
			Work.initLock();//结账完成后锁定清空
		}
	}
	private static boolean memberPayVerified;//校验是否合法
	
	/**
	 * Every failure path returns a JSON object whose only entry is returnCode "error"; on success
	 * the result of onlinePaymentOrder is returned as is.
	 */
	private JSONObject doMemberPay(boolean isShow) {
		JSONObject jsonObject = new JSONObject();
		if (!NetworkState.isOnline() || ConfigProperties.getConnectClose()) {
			MessageDialog.show("网络未连接，无法从会员余额扣款，请使用其他支付方式");
			jsonObject.put("returnCode", "error");
			return jsonObject;
		}

		// The order is reloaded from the local store by id, so the amounts below come from the
		// stored record, not from the orderInfo field.
		ServiceResult<OrderInfoDto> orderInfoResult = GetSqlite.getInstance().getOrderService().findOrderInfoDto(this.orderInfo.getId());
		if (orderInfoResult.isFailure()) {
			jsonObject.put("returnCode", "error");
			return jsonObject;
		}
		OrderInfoDto orderInfo = orderInfoResult.getResult();
		MemberInfoDto memberInfo = salesMemberPanel.getMemberInfoDto();
		if (memberInfo == null) {
			jsonObject.put("returnCode", "error");
			return jsonObject;
		} else {
			// Wipe-zero changes the total of this reloaded copy only, and only when both settings
			// are on and the total is above zero; the balance check, the dialog and the deduction
			// all use the reduced amount.
			if (Config.isWipeZero() && Utils.greaterZero(orderInfo.getTotalAmount())) {
				if (ConfigProperties.isSalesWipeZero()) {
					BigDecimal after = GetSqlite.getInstance().getOrderService().wipeZero(orderInfo.getTotalAmount());
					BigDecimal wipeAmount = GetSqlite.getInstance().getOrderService().wipeAmount(orderInfo.getTotalAmount(), after);
					orderInfo.setTotalAmount(after);
					orderInfo.setRWipeAmount(wipeAmount);
				}
			}
		}

		// Starts true so that a call with isShow false goes straight to the deduction. The field
		// is static and so shared by all panels.
		memberPayVerified = true;
		MemberSettingEntity memberSettingEntity = MemberSynchronized.getMemberSetting();
		if (isShow) {
			// The first dialog argument is false when the balance is below the total; a declined
			// dialog aborts in both cases.
			if (memberInfo.getBalanceAmount().compareTo(orderInfo.getTotalAmount()) < 0) {//提示余额不足
				Boolean confirmed = MemberShowMsgDialog.loadDialog(false, memberInfo, orderInfo.getTotalAmount());
				if (!confirmed) {
					jsonObject.put("returnCode", "error");
					return jsonObject;
				}
			} else {
				Boolean confirmed = MemberShowMsgDialog.loadDialog(true, memberInfo, orderInfo.getTotalAmount());
				if (!confirmed) {
					jsonObject.put("returnCode", "error");
					return jsonObject;
				}
			}
			if (Utils.ONE.equals(memberSettingEntity.getIsSendVerificationCode())) {//收银短信验证码是否开启
				// With SMS verification on, the charge goes ahead only if the dialog callback has
				// set memberPayVerified back to true by the time it is checked below.
				memberPayVerified = false;
				SendSmsVerifyDialog.loadDialog(verified -> memberPayVerified = verified, memberInfo);
			} else {
				if (!PasswordCheckDialog.checkMemberPassword(memberInfo)) {
					jsonObject.put("returnCode", "error");
					return jsonObject;
				}
			}
		}
		orderInfo.setMember(memberInfo);
		if (memberPayVerified) {
			MemberAccountRecordEntity accountRecord = new MemberAccountRecordEntity();
			accountRecord.setMemberId(memberInfo.getMemberId());
			accountRecord.setOrderId(orderInfo.getOrderCode());
			accountRecord.setAmount(orderInfo.getTotalAmount());
			accountRecord.setWaterCode(orderInfo.getOrderCode());
			accountRecord.setLastOperateId(Session.currentSession().getUserId().intValue());
			Boolean consumeDeductType = GetSqlite.getInstance().getMemberService().scaleMemberConsumeDeductType(orderInfo.getTotalAmount(), memberInfo, memberSettingEntity, accountRecord);
			if (!consumeDeductType) {
				MessageDialog.show(MessageConstant.MSG_MEMBER_SETTING_AMOUNT);
				jsonObject.put("returnCode", "error");
				return jsonObject;
			}

			accountRecord.setBeforeAmount(accountRecord.getAmount());
			accountRecord.setIntegralAmount(orderInfo.getIntegralAmount());
			accountRecord.setRemarks(String.format(MessageConstant.MSG_MEMBER_CONSUME_SOURCE, orderInfo.getOrderCode()));
			BaseDto result = MemberSynchronized.memberConsumption(accountRecord);
			if (result.isError()) {
				ConfirmDialog.prompt(String.format(MessageConstant.MSG_MEMBER_CHECKOUT_ERROR_MESSAGE, result.getMsgString()));
				jsonObject.put("returnCode", "error");
				return jsonObject;
			}

			MemberOrderDto memberOrderDto = result.getObject(MemberOrderDto.class);
			memberOrderDto.setMemberId(accountRecord.getMemberId());
			orderInfo.setMember(memberInfo);
			return GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo, PaymentType.MEMBER_PAY, new BaseDto(BaseDto.ERROR_CODE, null), memberOrderDto);
		} else {
			MessageDialog.show(MessageConstant.MSG_MEMBER_CHECKOUT_SEND_CODE);
			jsonObject.put("returnCode", "error");
			return jsonObject;
		}
	}

    /**按钮事件*/
    protected void doAction(String commond) {
        hideIncomeAndChange();
        if (commond.equals("more")) {
            //切换更多按钮
            if (otherOperateButtonPanel.isVisible()) {
                showOperateButtonPanel();
            } else {
                showOperateButtonFullPanel();
            }
            return;
        }

        if (commond.equals("simulateCash")) {
            //模拟现金收款按钮
            toggleSimulateCash();
            return;
        }
        if (commond.equals("switchPanelStyle")) {
            //切换销售界面样式
            switchSalesPanelStyle();
            return;
        }

        if (otherOperateButtonPanel.isVisible()) {
            //收起按钮
            showOperateButtonPanel();
        }

        // The row index is read once, before any dialog opens, and every callback below reuses it.
        // The callbacks assume the table rows and the orderItems list still line up when they run.
        // -1 means no row is selected.
        final int selectedRow = tbOrderItem.getSelectedRow();

        switch (commond) {
            case "windowMin" -> NavigationPanel.getInstance().doWindowMin();
            case "dataChange" -> NavigationPanel.getInstance().doDataChange();
            case "openMoneyBox" -> {
                PrintBox.openBox();
                //添加开钱箱操作日志
                GetSqlite.getInstance().getOperateLogService().orderOperate("开钱箱", 0L, "销售界面手动打开钱箱");
            }
            case "shiftChange" -> NavigationPanel.getInstance().doShiftChange();
            case "prePrintOrder" -> {
                // Pre-printing needs at least one item. A null item list prints nothing.
                if(orderInfo.getOrderItems() != null && orderInfo.getOrderItems().size() > 0){
                    //预打印小票
                    Print.receiptPrint(orderInfo, true, true);
                }
            }
            case "help"->{
                // 设置帮助弹窗显隐
                boolean visible = operateButtonPanel.isVisible();
                if (visible) {
                    showOperateButtonMinPanel();
                } else {
                    showOperateButtonPanel();
                }
                // Stores the new visibility, which is the opposite of the state read above, as
                // "true" or "false".
                ConfigProperties.setString(ConfigProperties.SALES_PANEL_HELP_SHOW, String.valueOf(!visible));
            }

            case "btnCheckout" -> {
                try {
                    //结算按钮
                    // 如果当前是预打包模式
                    Boolean packagingMode = ConfigProperties.getPrePackagingMode();
                    // Pre-packaging mode blocks checkout outright. Simulated checkout is then
                    // tried before any lock or save.
                    if (packagingMode) {
                        MessageDialog.show(prePackagingMode + "已经开启");
                        return;
                    }

                    if (simulateCashMode) {
                        //如果是模拟收银模式，自动点击现金支付按钮
                        doSimulateCheckout("cash");
                        return;
                    }

                    // The checkout lock is taken only just before saving. The early returns above
                    // still run the finally block, so unlock and initLock always run, even when
                    // the lock was never taken.
                    Work.lockCheckout();
                    //保存订单，弹出结算窗口
                    if (downOrder()) {
                        // A null result means the checkout dialog closed unpaid, and the current
                        // order stays open. A paid result starts a new order and shows the amount
                        // received and the change.
                        CheckoutDialog.loadDialog(orderInfo.getId(), orderInfoDto -> {
                            if (orderInfoDto == null) return;
                            newOrder();//开始新订单
                            showIncomeAndChange(orderInfoDto.getRPaymentAmount(), orderInfoDto.getRSmallChange());
                        });
                        minScreen();
                    }
                }finally {
                    Work.unLockCheckout();
                    Work.initLock();
                }
            }
            case "allDiscount" -> {
                //整单折扣;
                if(isNotOverallDiscount()){
                    if (selectedRow > -1) {
                        //单品折扣
                        OrderItemDto selectItem = orderItems.get(selectedRow);
                        // The dialog starts at 100, meaning no discount. A null result is a
                        // cancel, and returning TRUE lets the dialog close without changes.
                        SwingUtilities.invokeLater(() -> DiscountNumberDialog.loadDialog(inputDiscount, true,
                                new BigDecimal("100"),
                                value -> {
                                    if (value == null) {
                                        return Boolean.TRUE;
                                    }
                                    if (value.compareTo(BigDecimal.ZERO) == 0) {
                                        MessageDialog.show(MessageConstant.MSG_MUST_GREATER_ZERO);
                                        return false;
                                    }
                                    //负数折扣按整单折扣处理
                                    if (!Utils.greaterZero(value)) {
                                        boolean costLimit = costLimits(orderItems, value.multiply(new BigDecimal(-1)));
                                        if (!costLimit) {
                                            return false;
                                        }
                                        if (costLimit) {
                                            return doAllDiscount(value.multiply(new BigDecimal(-1)));
                                        }
                                    }
                                    // The percent is kept between 0 and the configured maximum
                                    // discount before the permission check sees it.
                                    value = Utils.range(BigDecimal.ZERO, value, ConfigProperties.getMaxDiscount());
                                    if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::checkDiscount, value, selectItem)) {
                                        return false;
                                    }
                                    //校验商品是否允许打折
                                    if (selectItem.isNoDiscount()) {
                                        MessageDialog.show("商品不允许打折");
                                        return false;
                                    }
                                    // The cost check runs on a copy, so a rejected discount leaves
                                    // the real row untouched. The percent is turned into a factor
                                    // rounded to 2 places. For example, 88 gives 0.88 and 87.5
                                    // gives 0.88 (0.875 half up), so 10.00 becomes 8.8000.
                                    OrderItemDto orderItemDto = Utils.deepCopy(selectItem, OrderItemDto.class);
                                    orderItemDto.setOriginalPrice(selectItem.getOriginalPrice().multiply(value.divide(BigDecimal.valueOf(100L), 2, BigDecimal.ROUND_HALF_UP)));
                                    //折扣后需要校验提成是否大于0
                                    boolean costLimit = costLimit(orderItemDto);
                                    if (!costLimit) {
                                        return false;
                                    }
                                    //记录商品折扣
                                    OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                                    discountDetail.setTypeId(DiscountType.ITEM_MANUAL_DISCOUNT.getId());
                                    discountDetail.setValue(value);
                                    discountDetail.setOrderItemId(selectItem.getId());
                                    discountDetail.setCreateTime(new Date());
                                    discountDetail.setDeleted(Boolean.FALSE);
                                    selectItem.overlayAddDiscountDetail(discountDetail);
                                    calculationOrder();
                                    SwingUtilities.invokeLater(() -> {
                                        tbOrderItem.refresh();
                                        tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                        minScreen();
                                    });
                                    //保存操作日志
                                    String remark = createRemark(orderInfo, selectItem);
                                    remark += "折扣: " + value + "%";
                                    GetSqlite.getInstance().getOperateLogService().orderOperate("单品折扣", orderInfo.getAuthorizerId(), remark);
                                    return Boolean.TRUE;
                                }));
                    } else {
                        SwingUtilities.invokeLater(()-> JNumberDialog.loadDialog(inputAllDiscount, true,
                                new BigDecimal("100"),
                                value -> {
                                    if (value == null) {
                                        return Boolean.TRUE;
                                    }
                                    if (value.compareTo(BigDecimal.ZERO) == 0) {
                                        MessageDialog.show(MessageConstant.MSG_MUST_GREATER_ZERO);
                                        return false;
                                    }
                                    return doAllDiscount(value);
                                }));
                    }
                }else{
                    overallDiscount = null;
                    refreshComponent("overallDiscount");
                }
            }
            case "salesperson" -> {
                //营业员
                SwingUtilities.invokeLater(()-> doSalespersonAction(selectedRow));
            }
            case "lockScreen" -> {
                //锁屏
                SwingUtilities.invokeLater(LockScreenDialog::loadDialog);
            }
            case "mergeItem"->{
                // 单品合并
                Boolean mergeItem = ConfigProperties.getConsumeMergeItem();

                Boolean changeMerge = !mergeItem;
                ConfigProperties.setString(ConfigProperties.CONSUME_MERGE_ITEM, changeMerge.toString());

                // 设置按钮样式
                btnMergeItem.setBackground(Utils.ternaryOperator(mergeItem,
                        ColorConfig.salesPanelBtn.backgroundColor,
                        ColorConfig.salesPanelBtn.selectedBackgroundColor));
            }
            case "prePackagingMode"->{
                // 预打包模式
                Boolean mode = ConfigProperties.getPrePackagingMode();
                Boolean changeMode = !mode;
                ConfigProperties.setString(ConfigProperties.SALES_PRE_PACKAGING_MODE, changeMode.toString());
                // 设置按钮样式
                btnPrePackagingMode.setBackground(Utils.ternaryOperator(mode,
                        ColorConfig.salesPanelBtn.backgroundColor,
                        ColorConfig.salesPanelBtn.selectedBackgroundColor));
                // 显示预打包模式状态
                NavigationPanel.getInstance().doShowPrePackagingMode(changeMode);
            }
            case "aiServer"->{
                // 检查是否开启ai
                boolean openAI = ConfigProperties.isSFAIOpen();
                if (!openAI) {
                    MessageDialog.show("设置-收银外设-串口电子秤中未开启AI");
                    return;
                }

                // 初始化ai并激活
                Integer rs = 0;
                // Initialisation runs only while the scale server is inactive. Result 1 stops with
                // a message, and result 2 runs AI init and then shop activation, each needing
                // status 0. Any other result goes straight to SFActivate.
                if (!SFScaleServer.isActive) {
                    Integer initRs = SFScaleServer.init();
                    if (1 == initRs) {
                        MessageDialog.show("AI 程序未启动");
                        return;
                    } else {
                        if (2 == initRs) {
                            // 初始化
                            JSONObject initResp = SFScaleServer.initAI();
                            rs = initResp.getInteger("status");
                            if (0 != rs) {
                                MessageDialog.show(initResp.getString("message"));
                                return;
                            }

                            String sfShopCode = ConfigProperties.getSFShopCode();
                            String sfActivationCode = ConfigProperties.getSFActivationCode();
                            JSONObject actJsonObj = SFScaleServer.activation(
                                    Session.currentSession().getShopEntity().getName(),
                                    Session.currentSession().getShopEntity().getCode(),
                                    sfShopCode,
                                    sfActivationCode
                            );
                            rs = actJsonObj.getInteger("status");
                            if (0 != rs) {
                                MessageDialog.show(actJsonObj.getString("message"));
                                return;
                            }
                        }
                    }
                }

                // 激活
                SFActivate();
            }
            case "reservation" -> {
                //预约，暂无操作
            }
            case "addCommodity" -> {
                //添加商品
                log.debug("addCommodity");
                AddCommodityDialog.loadDialog(null,
                        this::addOrderCommodity);
            }
            case "noBarCodeCommodity" -> {
                //无码商品
                log.debug("noBarCodeCommodity");
                Boolean isValidWeight = false;
                // With a scale and a weight above zero after 3-place rounding, a no-barcode item
                // is added at unit price 1 without asking for a price. A reading such as 0.0004
                // rounds to 0.000 and opens the price dialog instead.
                if (ConfigProperties.isUsingElectronicScale() && weightText != null) {
                    BigDecimal weight = Utils.parseBigDecimal(weightText).setScale(3, BigDecimal.ROUND_HALF_UP);
                    if (Utils.greaterZero(weight)) {
                        isValidWeight = true;
                    }
                }

                if (isValidWeight) {
                    addNoBarGoods(BigDecimal.ONE, true);
                    showWeight();
                } else {
                    SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(inputNoBarCodePrice, false, true,
                            BigDecimal.ONE, numberDecimalDto -> {
                                if (numberDecimalDto == null) return Boolean.FALSE;
                                BigDecimal value = numberDecimalDto.getPrice();
                                Boolean isSelect = numberDecimalDto.getIsSelect();
                                if (!Utils.greaterZero(value)) {
                                    MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE.concat(MessageConstant.MSG_MUST_GREATER_ZERO));
                                    return false;
                                }
                                //校验价格合法性
                                if (!Utils.checkPrice(value)) {
                                    MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                                    return false;
                                }
                                // The price must be above zero and pass the price range check. The
                                // dialog's selection flag is passed on unchanged.
                                addNoBarGoods(value, isSelect);
                                return Boolean.TRUE;
                            }));
                }
            }
            case "reprint" -> {
                //最近小票重打
                if (PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getIsReprint)) {
                    Example example = new Example(OrderInfo.class);
                    // Lists paid orders (status 1) from midnight today onward, newest first.
                    // Midnight comes from re-parsing today's date with the day-only pattern and is
                    // compared as epoch milliseconds.
                    example.and().orEqualTo("orderStatus", 1);
                    example.and().andGreaterThanOrEqualTo(
                            "paymentTime",
                            DateUtils.dateStrToDate(
                                    DateUtils.nowDate(),
                                    "yyyy-MM-dd").getTime());
                    example.orderBy("paymentTime").desc();
                    List<OrderInfo> orderInfos = GetSqlite.getInstance().getOrderInfoService().selectByExample(example);
                    SwingUtilities.invokeLater(() -> OrderListDialog.loadDialog(orderInfos,
                            value -> {
                                //查询打印队列消息表
                                boolean result = GetSqlite.getInstance().getPrintListService().printReceipt(value.getId(), true);
                                if (!result) {
                                    //查询订单商品表
                                    OrderInfoDto selectedEntity = Utils.deepCopy(value, OrderInfoDto.class);
                                    OrderItem queryEntity = new OrderItem();
                                    queryEntity.setOrderId(value.getId());
                                    queryEntity.setDeleted(false);
                                    List<OrderItem> orderItemList = GetSqlite.getInstance().getOrderItemService().select(queryEntity);
                                    PaymentRecord paymentRecord = new PaymentRecord();
                                    // Payment records are keyed by the order code parsed as a
                                    // long, so a non-numeric order code throws here.
                                    paymentRecord.setSourceId(Long.parseLong(value.getOrderCode()));
                                    paymentRecord.setDeleted(false);
                                    List<PaymentRecord> paymentRecordList = GetSqlite.getInstance().getPaymentRecordService().select(paymentRecord);
                                    List<OrderDiscountDetailDto> orderDiscountDetailDtoList = GetSqlite.getInstance().getOrderDiscountDetailService().selectByOrderCode(value.getOrderCode());
                                    selectedEntity.setOrderItems(Utils.copyProperties(orderItemList, OrderItemDto.class));
                                    selectedEntity.setPaymentRecords(paymentRecordList);
                                    selectedEntity.setDiscountDetails(orderDiscountDetailDtoList);
                                    //打印小票
                                    Print.receiptPrint(selectedEntity, GetSqlite.getInstance().getOrderService().getMemberInfo(selectedEntity), false, true);
                                }
                            }));
                }
            }
            case "batchQuantity" -> {
                //批量数量

                SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(inputBathQuantity, false,
                        BigDecimal.ZERO,
                        value -> {
                            if (value == null) {
                                return Boolean.TRUE;
                            }

                            if (!Utils.greaterZero(value)) {
                                MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_GREATER_ZERO);
                                return false;
                            }
                            for (OrderItemDto orderItemDto : orderItems) {
                                orderItemDto.setActualQuantity(orderItemDto.getActualQuantity().multiply(value));
                            }
                            calculationOrder();
                            SwingUtilities.invokeLater(() -> {
                                tbOrderItem.refresh();
                                // The selection is restored only when a row was selected before
                                // the dialog opened.
                                if(selectedRow > -1){
                                    tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                }
                                minScreen();
                            });
                            return Boolean.TRUE;
                        }));
            }
            case "chargeback" -> {
                doChargeback(null);
            }
            default -> {
                // With no row selected, only holding (which here opens the held-order list) and
                // deleting (which here only clears member info) do anything. Row commands fall
                // through silently.
                if (selectedRow == -1) {
                    switch (commond) {
                        case "hangOrder" -> SwingUtilities.invokeLater(() -> {
                            OrderListDialog.loadDialog(value -> {
                                ServiceResult<OrderInfoDto> orderInfoResult = GetSqlite.getInstance().getOrderService().findOrderInfoDto(value.getId());
                                if (orderInfoResult.isSuccess()) {
                                    loadOrder(orderInfoResult.getResult());
                                    clientDisplay("2", String.valueOf(orderInfoResult.getResult().getTotalAmount()));
                                }
                                // The held order is shown on the customer display with code 2 and
                                // its total. The panel is minimised even when loading fails.
                                minScreen();
                            });
                            refreshHangOrderNum();//刷新挂单数量
                        });
                        case "deleteOrder" -> {
                            //清空会员信息
                            salesMemberPanel.deleteMemberInfo();
                        }
                    }
                } else {

                    // The selected table row is used directly as an index into orderItems.
                    OrderItemDto selectItem = orderItems.get(selectedRow);
                    switch (commond) {
                        case "quantity" -> {
                            //数量
                            if (selectItem.isGiveDiscount()) {
                                MessageDialog.show("赠送促销，不能修改数量");
                                return;
                            }
                            if (selectItem.isSaleDiscount()) {
                                MessageDialog.show("换购促销，不能修改数量");
                                return;
                            }
                            // For weighed goods on a scale, the weight is re-read from the label
                            // and rounded to 3 places. If it differs from the row's total
                            // quantity, it replaces the gift quantity on gift rows or the sale
                            // quantity on other rows, and no dialog opens. BigDecimal.equals also
                            // compares scale, so 1.5 and 1.500 count as different and the weight
                            // is written back.
                            if(selectItem.getCommodity() != null && selectItem.getCommodity().isWeighCommodity() && ConfigProperties.isUsingElectronicScale()){
                                try {
                                    if(lblWeight != null){
                                        BigDecimal weight = Utils.parseBigDecimal(lblWeight.getText()).setScale(3, BigDecimal.ROUND_HALF_UP);
                                        if (!Utils.greaterZero(weight)) {
                                            MessageDialog.show("取重异常，请放好商品");
                                            return;
                                        }
                                        if(!weight.equals(selectItem.getTotalQuantity())){
                                            if(selectItem.isGive()){
                                                selectItem.setGiveQty(weight);
                                            }else{
                                                selectItem.setQuantity(weight);
                                            }
                                            calculationOrder();
                                            SwingUtilities.invokeLater(() -> {
                                                tbOrderItem.refresh();
                                                tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                                minScreen();
                                            });
                                            return;
                                        }
                                    }
                                    // Reached when the label is missing or the weight equals the
                                    // current quantity. In continuous weighing (scale style 1)
                                    // manual edits stop here. Otherwise the dialog below opens.
                                    if(ConfigProperties.isScaleStyle1()){
                                        //在连续称重模式，不能修改商品重量
                                        MessageDialog.show("连续取重模式，不能修改商品重量");
                                        return;
                                    }
                                }catch (Exception e){
                                    log.error("修改重量异常", e);
                                }
                            }

                            //修改商品数量
                            SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(getQuantityDialogTitle(selectItem), false, selectItem.getActualQuantity(),
                                    value -> {
                                        if (value == null) {
                                            return Boolean.TRUE;
                                        }
                                        
                                        //校验数量
                                        if (!Utils.greaterZero(value)) {
                                            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_GREATER_ZERO);
                                            return false;
                                        }
                                        //校验数量合法性
                                        if (!Utils.checkQty(value)) {
                                            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
                                            return false;
                                        }
                                        //校验批次库存
                                        if (!isChargeback) {
                                            // The stock check runs on a copy whose quantity is the
                                            // change, not the new total. For example, going from 3
                                            // to 5 checks 2, and a reduction checks a negative
                                            // amount. Refund mode skips it.
                                            OrderItemDto temp = Utils.deepCopy(selectItem);
                                            temp.setQuantity(value.subtract(temp.getActualQuantity()));
                                            boolean stockChange = goodsStockChange(temp, false);
                                            if (!stockChange) {
                                                return false;
                                            }
                                        }
                                        //判断是否为次卡项目,且购买数量大于剩余次数
                                        if (selectItem.isOnceCard()) {
                                            if (selectItem.getDiscountDetails() == null || selectItem.getDiscountDetails().isEmpty()) {
                                                MessageDialog.show("数据有误");
                                                return false;
                                            }
                                            // Once-card uses are whole numbers, so intValue
                                            // truncates, e.g. 2.7 becomes 2 and an input below 1
                                            // becomes 0. When the row's remaining uses are fewer,
                                            // the row keeps the limit and the excess goes to a
                                            // copied row. For example, a limit of 3 and an input
                                            // of 5 leave 3 here and put 2 on the new row.
                                            value = new BigDecimal(value.intValue());//次卡按整数次数使用
                                            BigDecimal limitQuantity = selectItem.getOnceCardLimitQuantity();//此行会员可使用的次数
                                            if (limitQuantity != null && (limitQuantity.compareTo(value) < 0)) {
                                                //如果此行次卡可用次数小于购买次数，超出部分拆分为新行
                                                OrderItemDto newItem = Utils.deepCopy(selectItem);
                                                if (isChargeback) {
                                                    newItem.setSalesType(Utils.TWO);
                                                } else {
                                                    newItem.setSalesType(Utils.ZERO);
                                                }
                                                selectItem.setActualQuantity(limitQuantity);//本行可用次数
                                                Integer onceCardId = selectItem.getOnceCardId();
                                                if (Utils.greaterZero(onceCardId)) {
                                                    // Only positive card ids are recorded, and the
                                                    // stored amount is the uses this row consumes. The
                                                    // row-delete action removes the entry again.
                                                    onceCardProjectUsedMap.put(onceCardId, limitQuantity);
                                                }
                                                newItem.setActualQuantity(value.subtract(limitQuantity));//超出的次数
                                                updateMemberOnceCardPanel(false);
                                                //添加超出次数的商品行
                                                addOrderItem(newItem);
                                                return true;
                                            } else {
                                                //否则按用户输入写入次卡
                                                Integer onceCardId = selectItem.getOnceCardId();
                                                if (Utils.greaterZero(onceCardId)) {
                                                    onceCardProjectUsedMap.put(onceCardId, value);
                                                }
                                            }
                                        }


                                        updateMemberOnceCardPanel(false);
                                        //修改数量
                                        selectItem.setActualQuantity(value);

                                        orderInfo.setUpdateOrderItem(selectItem);
                                        calculationOrder();
                                        SwingUtilities.invokeLater(() -> {
                                            tbOrderItem.refresh();

                                            tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                            minScreen();
                                        });
                                        return Boolean.TRUE;
                                    }));
                        }
                        case "amountName" -> {
                            //金额
                            SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog("请输入金额", false, selectItem.getTotalAmount(),
                                    value -> {
                                        //校验金额
                                        if (!Utils.greaterZero(value)) {
                                            MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_GREATER_ZERO);
                                            return false;
                                        }
                                        //校验金额合法性
                                        if (!Utils.checkPrice(value)) {
                                            MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                                            return false;
                                        }
                                        BigDecimal oldAmount = selectItem.getTotalAmount();
                                        selectItem.setEditAmount(value);//记录修改后的金额
                                        //计算新单价
                                        BigDecimal totalDiscountAmount = selectItem.getOriginalPrice().multiply(selectItem.getActualQuantity()).subtract(value);
                                        BigDecimal actualPrice = value.divide(selectItem.getActualQuantity(), 2, BigDecimal.ROUND_HALF_UP);
                                        //判断折扣率
                                        BigDecimal checkValue = selectItem.getOriginalPrice().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : actualPrice.multiply(new BigDecimal(100)).divide(selectItem.getOriginalPrice(),0,BigDecimal.ROUND_HALF_UP);
                                        if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::checkEditprice, checkValue, selectItem)) {
                                            return false;
                                        }
                                        //修改单价时是否控制不准打折
                                        int editPriceConfig = ConfigProperties.getEditPriceConfig();

                                        // Refund mode forces setting 2, so the no-discount check
                                        // never applies while charging back.
                                        if(isChargeback){
                                            //如果是退货，不判断商品是否允许打折
                                            editPriceConfig = 2;
                                        }

                                        // Setting 0 blocks no-discount items only when the new
                                        // unit price is below the original. Setting 1 blocks them
                                        // for any change. Setting 2, or any other value, skips the
                                        // check.
                                        switch (editPriceConfig) {
                                            case 0 -> {
                                                //原价
                                                if (actualPrice.compareTo(selectItem.getOriginalPrice()) < 0) {
                                                    if (selectItem.isNoDiscount()) {
                                                        //校验商品是否允许打折
                                                        MessageDialog.show("商品不允许打折");
                                                        return false;
                                                    }
                                                }
                                            }
                                            case 1 -> {
                                                //进价
                                                //校验商品是否允许打折
                                                if (selectItem.isNoDiscount()) {
                                                    MessageDialog.show("商品不允许打折");
                                                    return false;
                                                }
                                            }
                                        }

                                        OrderItemDto deepCopy = Utils.deepCopy(selectItem, OrderItemDto.class);
                                        deepCopy.setTotalAmount(value);
                                        deepCopy.setActualPrice(actualPrice);
                                        //降价商品，需要校验提成是否大于0
                                        boolean costLimit = costLimit(deepCopy);
                                        //提成为0不允许修改
                                        if(!costLimit){
                                            return false;
                                        }

                                        OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                                        BigDecimal discountAmount = totalDiscountAmount.divide(selectItem.getActualQuantity(), 2, BigDecimal.ROUND_HALF_UP);
                                        discountDetail.setValue(discountAmount);
                                        discountDetail.setDiscountTotalAmount(totalDiscountAmount);
                                        discountDetail.setDiscountAmount(discountAmount);
                                        discountDetail.setDiscountPrice(actualPrice);
                                        discountDetail.setOriginalPrice(selectItem.getOriginalPrice());
                                        discountDetail.setCostPrice(BigDecimal.ZERO);
                                        discountDetail.setTypeId(DiscountType.EDIT_AMOUNT_DISCOUNT.getId());
                                        discountDetail.setDiscountQuantity(selectItem.getActualQuantity());
                                        // Setting 0 clears earlier discounts and records this one
                                        // whether the price went up or down. It only moves the
                                        // actual price when the new price is not below the
                                        // original. Setting 1 clears and records. Setting 2 only
                                        // sets the actual price. Any other value changes nothing
                                        // here, but the order is still recalculated and logged.
                                        switch (editPriceConfig) {
                                            case 0 -> {
                                                //原价
                                                if (actualPrice.compareTo(selectItem.getOriginalPrice()) >= 0) {
                                                    //新单价不低于原单价，折扣值清零并修改商品单价
                                                    discountDetail.setValue(BigDecimal.ZERO);
                                                    selectItem.setActualPrice(actualPrice);
                                                }
                                                //不管新单价是否大于原单价，清空之前折扣
                                                selectItem.clearDiscountDetail();
                                                //添加此次商品折扣
                                                selectItem.overlayAddDiscountDetail(discountDetail);
                                            }
                                            case 1 -> {
                                                //进价
                                                //清空之前的折扣
                                                selectItem.clearDiscountDetail();
                                                //添加此次商品折扣
                                                selectItem.overlayAddDiscountDetail(discountDetail);
                                            }
                                            case 2 -> {
                                                //允许
                                                selectItem.setActualPrice(actualPrice);
                                            }
                                        }

                                        orderInfo.setUpdateOrderItem(selectItem);
                                        calculationOrder();
                                        SwingUtilities.invokeLater(() -> {
                                            tbOrderItem.refresh();

                                            tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                            minScreen();
                                        });
                                        //保存操作日志
                                        String remark = createRemark(orderInfo, selectItem);
                                        remark += "原金额: " + oldAmount + "元, 新金额: " + value + "元";
                                        GetSqlite.getInstance().getOperateLogService().orderOperate("改金额", orderInfo.getAuthorizerId(), remark);
                                        return Boolean.TRUE;
                                    }));
                        }
                        case "price" -> {
                            //单价
                            SwingUtilities.invokeLater(() -> {
                                JNumberDialog.loadPriceDialog(getText("inputPrice"),
                                        selectItem.getCommodityId(),
                                        selectItem.getActualPrice(),
                                        numberDecimalDto -> {
                                            if (numberDecimalDto == null) return Boolean.TRUE;
                                            BigDecimal value = numberDecimalDto.getPrice();
                                            Boolean isSelect = numberDecimalDto.getIsSelect();
                                            //校验价格
                                            if (!Utils.greaterZero(value)) {
                                                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_GREATER_ZERO);
                                                return false;
                                            }
                                            //校验价格合法性
                                            if (!Utils.checkPrice(value)) {
                                                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                                                return false;
                                            }

                                            // The pre-edit price is stored only on the first price
                                            // edit of this row, and later edits leave it alone.
                                            // The permission value is the new price as a whole
                                            // percent of it, e.g. 8.50 against 10.00 gives 85, and
                                            // it is 0 when the baseline is zero.
                                            if (selectItem.getOriginalPriceBeforEdit() == null) selectItem.setOriginalPriceBeforEdit(selectItem.getOriginalPrice());
                                            BigDecimal checkValue = selectItem.getOriginalPriceBeforEdit().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : value.multiply(new BigDecimal(100)).divide(selectItem.getOriginalPriceBeforEdit(), 0, BigDecimal.ROUND_HALF_UP);
                                            if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::checkEditprice, checkValue, selectItem)) {
                                                return false;
                                            }
                                            //判断改单价是否控制不准打折
                                            int editPriceConfig = ConfigProperties.getEditPriceConfig();
                                            if(isChargeback){
                                                //如果是退货，不判断商品是否允许打折
                                                editPriceConfig = 2;
                                            }
                                            switch (editPriceConfig) {
                                                case 0 -> {
                                                    //原价
                                                    if (value.compareTo(selectItem.getOriginalPriceBeforEdit()) < 0) {
                                                        if (selectItem.isNoDiscount()) {
                                                            //校验商品是否允许打折
                                                            MessageDialog.show("商品不允许打折");
                                                            return false;
                                                        }
                                                    }
                                                }
                                                case 1 -> {
                                                    //进价
                                                    //校验商品是否允许打折
                                                    if (selectItem.isNoDiscount()) {
                                                        MessageDialog.show("商品不允许打折");
                                                        return false;
                                                    }
                                                }
                                            }

                                            // Before copying, the original price is reset to the
                                            // price recorded before the first edit, so each edit
                                            // starts from that same baseline. For example, with a
                                            // baseline of 10.00, an edit to 12.00 and then one to
                                            // 9.00 both compare against 10.00, never against each
                                            // other.
                                            selectItem.setOriginalPrice(selectItem.getOriginalPriceBeforEdit());
                                            OrderItemDto deepCopy = Utils.deepCopy(selectItem, OrderItemDto.class);
                                            deepCopy.setOriginalPrice(value);
                                            //降价、提价，需要校验提成是否大于0
                                            boolean costLimit = costLimit(deepCopy);
                                            //提成为0不允许修改
                                            if(!costLimit){
                                                return false;
                                            }

                                            //记录商品折扣
                                            OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                                            discountDetail.setDiscountPrice(value);
                                            // The discount value is the baseline minus the new
                                            // price, e.g. 10.00 to 8.50 gives 1.50. Raising the
                                            // price makes the value negative until the switch
                                            // below handles it.
                                            discountDetail.setValue(selectItem.getOriginalPriceBeforEdit().subtract(value));
                                            discountDetail.setOriginalPrice(selectItem.getOriginalPrice());
                                            discountDetail.setCostPrice(BigDecimal.ZERO);
                                            discountDetail.setTypeId(DiscountType.EDIT_PRCIE_DISCOUNT.getId());
                                            discountDetail.setDiscountQuantity(selectItem.getActualQuantity());
                                            // Under setting 0, a raise replaces the original price
                                            // and records a zero discount, while a cut keeps the
                                            // baseline and records the difference. Setting 1
                                            // always keeps the baseline and records the
                                            // difference. Setting 2 only replaces the original
                                            // price and records no discount detail.
                                            switch (editPriceConfig) {
                                                case 0 -> {
                                                    //原价
                                                    if (value.compareTo(selectItem.getOriginalPriceBeforEdit()) >= 0) {
                                                        //新单价不低于原单价，折扣值清零并修改商品原价
                                                        discountDetail.setValue(BigDecimal.ZERO);
                                                        selectItem.setOriginalPrice(value);
                                                    }
                                                    //不管新单价是否大于原单价，清空之前折扣
                                                    selectItem.clearDiscountDetail();
                                                    //添加此次商品折扣
                                                    selectItem.overlayAddDiscountDetail(discountDetail);
                                                }
                                                case 1 -> {
                                                    //进价
                                                    //清空之前的折扣
                                                    selectItem.clearDiscountDetail();
                                                    //添加此次商品折扣
                                                    selectItem.overlayAddDiscountDetail(discountDetail);
                                                }
                                                case 2 -> {
                                                    //允许
                                                    selectItem.setOriginalPrice(value);
                                                }
                                            }

                                            orderInfo.setUpdateOrderItem(selectItem);
                                            // The customer display shows the new unit price with
                                            // code 1.
                                            clientDisplay("1", value.toString());
                                            calculationOrder();
                                            SwingUtilities.invokeLater(() -> {
                                                tbOrderItem.refresh();

                                                tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                                minScreen();
                                            });

                                            //保存操作日志
                                            String remark = createRemark(orderInfo, selectItem);
                                            remark += "原价: " + selectItem.getOriginalPriceBeforEdit() + "元, 新价: " + value + "元";
                                            GetSqlite.getInstance().getOperateLogService().orderOperate("改价", orderInfo.getAuthorizerId(), remark);
                                            // When the cashier also chose to update the product,
                                            // the commodity's stored price is changed too. A
                                            // failure shows its message, and the panel reloads
                                            // either way.
                                            if (isSelect) {
                                                //更新商品原价
                                                ServiceResult result = GetSqlite.getInstance().getCommodityService().updatePrice(selectItem.getCommodityId(), value);
                                                if (result.isFailure()) {
                                                    MessageDialog.show(result.getMsg());
                                                }
                                                getInstance().load();
                                            }
                                            return Boolean.TRUE;
                                        });
                            });
                        }
                        case "deleteRow" -> {
                            if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getIsDelOrder)) {
                                return;
                            }
                            // Rows that were already saved get a deleted flag and are kept in
                            // orderItemsDeleted so they can be removed from storage. Rows never
                            // saved are simply dropped.
                            orderItems.remove(selectItem);
                            if (selectItem.getId() != null) {
                                selectItem.setDeleted(Boolean.TRUE);
                                this.orderItemsDeleted.add(selectItem);
                            }


                            //删除次卡项目购买数量
                            onceCardProjectUsedMap.remove(selectItem.getOnceCardId());

                            orderInfo.setUpdateOrderItem(selectItem);

                            //保存操作日志
                            GetSqlite.getInstance().getOperateLogService().orderOperate("删行", orderInfo.getAuthorizerId(), createRemark(orderInfo, selectItem));

                            tbOrderItem.refresh();
                            calculationOrder();
                            SwingUtilities.invokeLater(() -> {
                                tbOrderItem.refresh();

                                if(tbOrderItem.getRowCount() > 0){
                                    // The selection stays at the same index, capped at the new
                                    // last row. For example, deleting row 2 of 3 selects row 1.
                                    int newSelectedRow = Utils.range(0, selectedRow, tbOrderItem.getRowCount()-1);
                                    tbOrderItem.setRowSelectionInterval(newSelectedRow, newSelectedRow);
                                }
                                minScreen();
                            });

                        }
                        case "hangOrder" -> {
                            //挂单
                            if(simulateCashMode){
                                MessageDialog.show("模拟收银模式下不允许挂单（数据不保存）");
                                return;
                            }
                            if(isChargeback){
                                MessageDialog.show(MessageConstant.MSG_CAN_NOT_SAVE_RETURN_ORDER);
                                return;
                            }
                            // An order is not held in simulate mode, in refund mode, or when any
                            // row has a positive return quantity.
                            for (OrderItem orderItem : orderItems) {
                                if(Utils.greaterZero(orderItem.getReturnQty())){
                                    MessageDialog.show(MessageConstant.MSG_CAN_NOT_SAVE_RETURN_ORDER);
                                    return;
                                }
                            }
                            // Only a successful save clears the screen. The customer display is
                            // reset with code 0 and 0.00.
                            if (downOrder()) {
                                MessageDialog.show(getText("hangOrderSuccess"));
                                newOrder();
                                clientDisplay("0", "0.00");
                            }
                        }
                        case "deleteOrder" -> {
                            //删单
                            if (PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getIsDelOrder)) {
                                SwingUtilities.invokeLater(() -> DeleteOrderDialog.loadDialog(orderInfos -> {
                                    //删除会员优惠券品项等信息
                                    salesMemberPanel.deleteMemberInfo();
                                    // Member coupons and items are cleared before the order is
                                    // deleted, and the deletion result decides whether the dialog
                                    // closes.
                                    return deleteOrder();
                                }));
                            }
                        }
                        case "give" -> {
                            // Only rows with sales type 0 can be given away. Gift and other rows
                            // ignore this command.
                            if (Utils.ZERO.compareTo(selectItem.getSalesType()) == 0) {
                                SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(getText("inputGiveQuantity"), false, selectItem.getQuantity(),
                                        value -> {
                                            if (value == null) {
                                                return Boolean.TRUE;
                                            }

                                            //校验数量合法性
                                            if (!Utils.checkQty(value)) {
                                                MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
                                                return false;
                                            }

                                            //校验操作员是否允许赠送
                                            if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getGivefood, value, null)) {
                                                return false;
                                            }

                                            Integer salesType = Utils.ONE;
                                            //记录商品折扣
                                            OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                                            discountDetail.setTypeId(DiscountType.TIME_GIFT.getId());
                                            discountDetail.setValue(selectItem.getOriginalPrice());
                                            //判断是否修改部分数量赠送
                                            if (value.compareTo(selectItem.getQuantity()) > -1) {
                                                //不是部分数量赠送，更改销售类型和赠送数量
                                                //校验批次库存数量
                                                OrderItemDto temp = Utils.deepCopy(selectItem);
                                                temp.setQuantity(value.subtract(temp.getActualQuantity()));
                                                boolean stockChange = goodsStockChange(temp, false);
                                                if (!stockChange) {
                                                    return false;
                                                }

                                                //更改销售类型，清空销售数量
                                                selectItem.setSalesType(salesType);
                                                selectItem.setQuantity(BigDecimal.ZERO);
                                                //赠送数量
                                                selectItem.setGiveQty(value);
                                                selectItem.overlayAddDiscountDetail(discountDetail);
                                            } else {
                                                //部分数量赠送，分裂出一行赠送商品
                                                //拷贝实体
                                                selectItem.setQuantity(selectItem.getQuantity().subtract(value));
                                                OrderItemDto itemCopy = Utils.deepCopy(selectItem);
                                                // A null id makes the split row count as new, so it
                                                // is saved as its own line rather than overwriting
                                                // the source row.
                                                itemCopy.setId(null);
                                                itemCopy.setDiscountAmount(itemCopy.getOriginalPrice());
                                                itemCopy.setGiveQty(value);
                                                itemCopy.setSalesType(salesType);
                                                itemCopy.overlayAddDiscountDetail(discountDetail);
                                                orderItems.add(selectedRow + 1, itemCopy);
                                            }

                                            //保存操作者ID
                                            selectItem.setAuthorizerId(orderInfo.getAuthorizerId());
                                            orderInfo.setUpdateOrderItem(selectItem);
                                            calculationOrder();
                                            SwingUtilities.invokeLater(() -> {
                                                tbOrderItem.refresh();
                                                tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                                minScreen();
                                            });

                                            //赠送操作日志
                                            GetSqlite.getInstance().getOperateLogService().orderOperate("赠送", orderInfo.getAuthorizerId(), createRemark(orderInfo, selectItem));

                                            return Boolean.TRUE;
                                        }));
                            }
                        }
                    }
                }
            }
        }

        // This runs when the switch ends without returning. Dialogs queued with invokeLater may
        // still be pending, so the focus request is queued after them.
        minScreen();
        SwingUtilities.invokeLater(() -> txtCommoditySearch.requestFocusInWindow());
    }

	/**
	 * Asks the scale service to recognise the item on it. A status of 0 is success; any other
	 * status only shows the service's message.
	 */
	private void SFActivate() {
		int status = 0;
		JSONObject active = SFScaleServer.active();
		status = active.getInteger("status");
		// Row limit for the lookup. It stays 10 when the scale returns no data, and the example
		// then has no criteria.
		Integer searchTotal = 10;
		if (0 == status) {
			String requestId = active.getString("requestId");
			JSONArray data = active.getJSONArray("data");
			List<String> barcodes = new ArrayList<>();
			Example example = new Example(Commodity.class);
			if (Utils.isNotEmpty(data)) {
				for (int i = 0; i < data.size(); i++) {
					JSONObject commodity = data.getJSONObject(i);
					String code = commodity.getString("code");
					// Entries without a code are skipped, so the row limit counts only usable
					// barcodes.
					if (Utils.isEmpty(code)) {
						continue;
					}
					barcodes.add(code);
				}
				example.and().andIn("barCode", barcodes);
				searchTotal = barcodes.size();
			}
			RowBounds rowBounds = new RowBounds(0, searchTotal);
			List<Commodity> commodityList = GetSqlite.getInstance().getCommodityService().selectByExampleAndRowBounds(example, rowBounds);
			// with at most one recognised match, also offer the first page of all commodities
			if (Utils.isEmpty(commodityList) || commodityList.size() == 1) {
				example.clear();
				searchTotal = 10;
				commodityList.addAll(GetSqlite.getInstance().getCommodityService().selectByExampleAndRowBounds(example, new RowBounds(0, searchTotal)));
			}
			// A positive panel style shows the matches in the commodity panel and keeps the
			// request id in the static SFRequestId for later. Otherwise a dialog is used, and only
			// the first selected commodity is reported back to the scale.
			if (Config.getSalesPanelStyle() > 0) {
				SFRequestId = requestId;
				commodityPageInfo = new PageInfo<>(commodityList);
				refreshCommodityPanel(commodityPageInfo);
				refreshCommodityClassfyPanel();
				refreshCommodityMinClassfyPanel();
			} else {
				SearchCommodityDialog.loadDialog(0, commodityList, (selectedList) -> {
					for (Commodity commodity : selectedList) {
						addOrderCommodity(commodity, false);
					}
					JSONObject returnLearn = SFScaleServer.returnLearn(requestId, selectedList.get(0).getBarCode(), selectedList.get(0).getName());
					MessageDialog.show(returnLearn.getString("message"));
					return true;
				});
			}
		} else {
			MessageDialog.show(active.getString("message"));
		}
	}

	/**
	 * Adds a placeholder commodity with both retail and member price set to value. With isSelect
	 * the item is weighed and its quantity comes from the scale. Without it the quantity is 1, or
	 * -1 in chargeback mode.
	 */
	private void addNoBarGoods(BigDecimal value, Boolean isSelect) {
		Commodity commodity = GetSqlite.getInstance().getCommodityService().createNoBarCodeCommodity();
		commodity.setName(noBarCodeCommodity);
		commodity.setRetailPrice(value);
		commodity.setMemberPrice(value);
		if (isSelect) {
			commodity.setCommodityNature(Utils.TWO);
			GoodsWeighSetDialog.loadDialog(commodity, (qtyValue) -> {
				OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(qtyValue, overallDiscount);
				// A weighed item in chargeback mode is marked by sales type TWO, not by a negative
				// quantity.
				if (isChargeback) {
					item.setSalesType(Utils.TWO);
				}
				BigDecimal weight = qtyValue.getPackageQuantity();
				// A zero or negative weight adds nothing and asks the cashier to place the goods
				// again.
				if (!Utils.greaterZero(weight)) {
					MessageDialog.show("取重异常，请放好商品");
					return;
				}
				item.setActualQuantity(weight);
				addOrderItem(item);
			});
		} else {
			OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity, overallDiscount);
			if (isChargeback) {
				item.setQuantity(new BigDecimal(-1));
			} else {
				item.setQuantity(new BigDecimal(1));
			}
			addOrderItem(item);
		}
	}

	/**
	 * Builds the item list for the operation log from each item's return quantity. A null or empty
	 * list gives "[]".
	 */
	private String createRemark(List<OrderItemDto> list) {
		String remark = "[";
		if (Utils.isEmpty(list)) {
			return "[]";
		}
		for (OrderItemDto selectItem : list) {
			remark += "商品: " + selectItem.getCommodityName() + ", 条码: " + selectItem.getCommodityBarcode() + ", 数量: " + selectItem.getReturnQty() + "; ";
		}
		remark += "] ";
		return remark;
	}

	/**
	 * Prefers the order code to the id, and uses the id only when it is above zero. With both
	 * arguments null the result is an empty string.
	 */
	private String createRemark(OrderInfoDto orderInfo, OrderItemDto selectItem) {
		String remark = "";
		if (orderInfo != null) {
			if (Utils.isNotEmpty(orderInfo.getOrderCode())) {
				remark = "单号:" + orderInfo.getOrderCode() + ", ";
			} else if (Utils.greaterZero(orderInfo.getId())) {
				remark = "订单ID:" + orderInfo.getId() + ", ";
			}
		}
		if (selectItem != null) {
			remark += "商品: " + selectItem.getCommodityName() + ", 条码: " + selectItem.getCommodityBarcode() + ", 数量: " + selectItem.getTotalQuantity() + " ";
		}
		return remark;
	}


	/**
	 * The first callback sets the salesperson on one row and needs a selected row. The second sets
	 * it on the order and on every item. Always returns true, whatever the dialog outcome.
	 */
	private boolean doSalespersonAction(int selectedRow) {
		SelectEmployeeDialog.loadDialog(salesperson, (single) -> {
					if (single != null) {
						if (selectedRow == -1) {
							MessageDialog.show(MessageConstant.MSG_ORDER_ITEM_NULL);
							return false;
						}
						if (single == null) {
							return false;
						}
						orderItems.get(selectedRow).setSalesperson(single);
						// The row selection is reapplied after the table refresh, because
						// refreshing can clear it.
						SwingUtilities.invokeLater(() -> {
							tbOrderItem.refresh();
							tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
						});
						refreshSalesperson();
						return true;
					}
					return true;
				},
				(value) -> {
					salesperson = value;
					String userName = salesperson.getNickname();
					Long userId = salesperson.getId();
					lblEmployeeName.setText(lblEmployeeName.getName() + userName);
					orderInfo.setSalespersonUser(salesperson);
					orderInfo.setSalesperson(userId);
					orderItems.stream().forEach(e -> e.setSalesperson(salesperson));
					SwingUtilities.invokeLater(() -> {
						tbOrderItem.refresh();
						if (tbOrderItem.getRowCount() > 0) {
							tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
						}
					});
					refreshSalesperson();
					return Boolean.TRUE;
				});
		return true;
	}

	/**
	 * Works as a toggle. When chargeback mode is already on, the call switches it off, restores
	 * the button colour and returns false.
	 */
	public boolean doChargeback(OrderInfoDto returnOrderInfoDto) {
		if (returnOrderInfoDto != null && (returnOrderInfoDto.getOrderItems() == null || returnOrderInfoDto.getOrderItems().size() == 0)) {
			MessageDialog.show(MessageConstant.MSG_NO_RETURN_COMMODITY);
			return false;
		}
		// Chargeback mode cannot be entered while a sale is in progress.
		if (!isChargeback && isOnSale()) {
			MessageDialog.show(MessageConstant.MSG_ON_SALE_CANT_NOT_CHARGEBACK);
			return false;
		}
		if (isChargeback) {
			isChargeback = false;
			btnChargeback.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
			return false;
		}
		if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getBackfood)) {
			return false;
		}
		// loadOrder replaces orderInfo, so the authorisation checked above is saved here and set
		// again on the loaded order.
		UserThronesEntity userThrones = orderInfo.getUserThronesEntity();
		if (returnOrderInfoDto != null) {
			loadOrder(returnOrderInfoDto);
			orderInfo.setUserThronesEntity(userThrones);
			refreshComponent("all");
			isChargeback = true;
			String remark = createRemark(orderInfo, null);
			remark += "原单号: " + returnOrderInfoDto.getReturnOrderInfo().getOrderCode() + ", ";
			remark += "商品明细: " + createRemark(orderInfo.getOrderItems());
			GetSqlite.getInstance().getOperateLogService().orderOperate("整单退货", orderInfo.getAuthorizerId(), remark);
			log.info("整单退货:" + JSONObject.toJSONString(orderInfo));
		} else {
			// Here the flag is set inside the callback. The value returned below is true only if
			// the callback has already run.
			ChargebackDialog.loadDialog((newOrderInfo) -> {
				isChargeback = true;
				if (newOrderInfo != null) {
					loadOrder(newOrderInfo);
					orderInfo.setUserThronesEntity(userThrones);
					String remark = createRemark(orderInfo, null);
					remark += "原单号: " + orderInfo.getReturnOrderInfo().getOrderCode() + ", ";
					remark += "商品明细: " + createRemark(orderInfo.getOrderItems());
					GetSqlite.getInstance().getOperateLogService().orderOperate("整单退货", orderInfo.getAuthorizerId(), remark);
					log.info("整单退货:" + JSONObject.toJSONString(orderInfo));
				} else {
					GetSqlite.getInstance().getOperateLogService().orderOperate("商品退货", orderInfo.getAuthorizerId(), "无单号");
				}
				refreshComponent("all");
			});
		}
		return isChargeback;
	}


	private String getQuantityDialogTitle(OrderItemDto item) {
		if (item == null) {
			return inputQuantity;
		}
		// A given-away item takes the give title even when it is also a return.
		if (item.isGive()) {
			return inputGiveQuantity;
		} else if (item.isReturn()) {
			return inputChargebackQuantity;
		} else {
			return inputQuantity;
		}
	}

	/**
	 * Returns true when the order has a salesperson or every non-return item has one. With config
	 * 1, the current user is filled in automatically. Otherwise the loop stops at the first
	 * unassigned item and selects its row.
	 */
	private boolean checkSalesperon(boolean showDialog) {
		if (Utils.greaterZero(orderInfo.getSalesperson())) {
			return true;
		}
		int i = 0;
		Integer returnType = 2;
		int config = ConfigProperties.getSalesperson();
		if (config == 1) {
			orderInfo.setSalespersonUser(Session.currentSession().getUser());
			orderInfo.setSalesperson(Session.currentSession().getUserId());
		}
		for (; i < orderInfo.getOrderItems().size(); i++) {
			OrderItemDto itemDto = orderInfo.getOrderItems().get(i);
			if (Utils.greaterZero(itemDto.getSalespersonId())) {
				continue;
			}
			// Items of sales type 2 (returns) need no salesperson.
			if (returnType.equals(itemDto.getSalesType())) {
				continue;
			}
			if (config == 1) {
				itemDto.setSalesperson(Session.currentSession().getUser());
			} else {
				tbOrderItem.refresh();
				tbOrderItem.setRowSelectionInterval(i, i);
				if (showDialog) {
					doSalespersonAction(i);
				}
				break;
			}
		}
		if (config == 1) {
			int row = tbOrderItem.getSelectedRow();
			if (row < 0) {
				row = 0;
			}
			tbOrderItem.refresh();
			tbOrderItem.setRowSelectionInterval(row, row);
		}
		// True only if the loop ran to the end without a break.
		return i == orderInfo.getOrderItems().size();
	}

	public boolean downOrder() {
		// In simulation mode an order is never saved.
		if (simulateCashMode) {
			MessageDialog.show("模拟收银：订单未保存（演示数据不落库）");
			return false;
		}
		if (!validateOnceCard(orderInfo)) {
			return false;
		}
		// The first check may open the selection dialog. The second check runs again without
		// opening it, so an assignment made in the dialog is counted.
		if (Utils.greaterZero(Integer.valueOf(ConfigProperties.getSalesperson())) && !checkSalesperon(true) && !checkSalesperon(false)) {
			MessageDialog.show(MessageConstant.MSG_NO_SALESPERSON);
			return false;
		}
		clientDisplay("2", String.valueOf(orderInfo.getTotalAmount()));
		if (orderInfo.getSalePromotionList() != null && !orderInfo.getSalePromotionList().isEmpty()) {
			// A promotion is offered only once per order. When an item already carries a sale
			// discount, the dialog is skipped. Only the first promotion chosen is added.
			List<OrderItemDto> oldList = orderItems.stream().filter(orderItemDto -> orderItemDto.isSaleDiscount()).collect(Collectors.toList());
			if (oldList.isEmpty()) {
				List<FoodPromotionDto> list = SelectSalePromotionDialog.loadDialog(true, orderInfo.isMemberOrder(), null, orderInfo.getSalePromotionList());
				if (list != null && !list.isEmpty()) {
					Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(list.get(0).getFoodId());
					OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity, overallDiscount);
					OrderDiscountDetailDto discountDetailDto = GetSqlite.getInstance().getFoodPromotionService().toOrderDiscountDetailDto(orderInfo.isMemberOrder(), list.get(0));
					item.overlayAddDiscountDetail(discountDetailDto);
					item.setSaleDiscount(Boolean.TRUE);
					addOrderItem(item);
				}
			}
		}
		boolean isNewOrder = orderInfo.getId() == null;
		// Only a new order (null id) gets a code, source and creation time.
		if (isNewOrder) {
			produceOrderCode();
			orderInfo.setOrderType(Utils.ZERO);
			orderInfo.setOrderSource(Utils.ZERO);
			orderInfo.setCreateTime(new Date());
		}
		orderInfo.setSalesperson(Utils.ifPresent(salesperson, User::getId));
		orderInfo.setLastUpdateId(Session.currentSession().getUserId());
		orderInfo.setLastUpdateTime(new Date());
		if (salesMemberPanel.getMemberInfoDto() != null) {
			orderInfo.setMember(salesMemberPanel.getMemberInfoDto());
		}
		// an order made only of returned items is a return order
		boolean isReturn = true;
		// An empty item list leaves isReturn true, so the order is stored as a return order.
		for (OrderItem item : orderItems) {
			if (item.getSalesType() != 2) {
				isReturn = false;
				break;
			}
		}
		orderInfo.setOrderType(isReturn ? Utils.ONE : Utils.ZERO);
		ServiceResult<String> serviceResult = GetSqlite.getInstance().getOrderService().downOrder(orderInfo, orderItemsDeleted, Boolean.FALSE);
		if (serviceResult.isSuccess()) {
			return true;
		} else {
			MessageDialog.show(serviceResult.getResult());
			return false;
		}
	}

	/**
	 * Unlike downOrder, this skips simulation mode, once-card validation, the salesperson check,
	 * promotions and the order type. It only stamps the order and saves it.
	 */
	public boolean checkOutDownOrder() {
		orderInfo.setSalesperson(Utils.ifPresent(salesperson, User::getId));
		orderInfo.setLastUpdateId(Session.currentSession().getUserId());
		orderInfo.setLastUpdateTime(new Date());
		if (salesMemberPanel.getMemberInfoDto() != null) {
			orderInfo.setMember(salesMemberPanel.getMemberInfoDto());
		}
		clientDisplay("2", orderInfo.getTotalAmount().toString());
		ServiceResult<String> serviceResult = GetSqlite.getInstance().getOrderService().downOrder(orderInfo, orderItemsDeleted);
		if (serviceResult.isSuccess()) {
			return true;
		} else {
			MessageDialog.show(serviceResult.getResult());
			return false;
		}
	}

	public void refreshCheckoutButton(Boolean isShow) {
		btnCheckout.setVisible(isShow);
	}


	/**
	 * Buttons are matched by component name. A button whose name is not listed keeps its current
	 * visibility.
	 */
	public void refreshQuickPaymetButton() {
		for (com.hd.supermarket.swing.JButton button : btnPaymentList) {
			if (button.getName().equals("cash")) {
				button.setVisible(Config.isQuickPayment(PaymentType.CASH));
			} else if (button.getName().equals("memberCard")) {
				button.setVisible(Config.isQuickPayment(PaymentType.MEMBER_PAY));
			} else if (button.getName().equals("wechat")) {
				button.setVisible(Config.isQuickPayment(PaymentType.WECHAT_PAY));
			} else if (button.getName().equals("alipay")) {
				button.setVisible(Config.isQuickPayment(PaymentType.ALIPAY));
			} else if (button.getName().equals("scan")) {
				button.setVisible(Config.isQuickPayment(PaymentType.SAOBEI_PAY));
			}
			if (button.getName().equals("face")) {
				button.setVisible(Config.isQuickPayment(PaymentType.FACE_PAY));
			}
			if (button.getName().equals("consumeMachine")) {
				button.setVisible(Config.isQuickPayment(PaymentType.CONSUME_MACHINE));
			}
			if (button.getName().equals("youxinPay")) {
				button.setVisible(Config.isQuickPayment(PaymentType.YOUXIN_PAY));
			}
		}
	}


	public void addMemberDiscount(BigDecimal value, Integer typeId) {
		orderInfo.setMember(salesMemberPanel.getMemberInfoDto());
		// Any earlier member discount is cleared first, so only one applies. The same
		// memberDiscount object is reused across calls.
		clearMemberDiscount();
		if (memberDiscount == null) {
			memberDiscount = new OrderDiscountDetailDto();
		}
		memberDiscount.setTypeId(typeId);
		memberDiscount.setValue(value);
		setOrderDiscount(memberDiscount);
		updateMemberOnceCardPanel(true);
		minScreen();
	}

	public void addMemberPrivilege() {
		orderInfo.setMember(salesMemberPanel.getMemberInfoDto());
		clearMemberDiscount();
		if (memberDiscount == null) {
			memberDiscount = new OrderDiscountDetailDto();
		}
		// A privilege discount carries a value of zero and is marked only by its type.
		memberDiscount.setTypeId(DiscountType.MEMBER_PRIVILEGE.getId());
		memberDiscount.setValue(BigDecimal.ZERO);
		setOrderDiscount(memberDiscount);
		minScreen();
		updateMemberOnceCardPanel(true);
	}

	
	private void setOrderDiscount(OrderDiscountDetailDto orderDiscountDetailDto) {
		int selectedRow = tbOrderItem.getSelectedRow();
		Integer typeId = orderDiscountDetailDto.getTypeId();
		if (orderItems.size() > 0) {			
			// 会员特权优惠
			if (typeId.compareTo(DiscountType.MEMBER_PRIVILEGE.getId()) == 0) {
				// 仅普通销售商品
				orderItems.stream().forEach(action -> {
					// Only items with sales type zero take order-level discounts, so items on a
					// once card (type 3) are left unchanged.
					if (Utils.ZERO.equals(action.getSalesType())) {
						setMemberPrivilegeDiscount(action);
					}
				});
			} else {
				orderItems.stream().forEach(action -> {
					if (Utils.ZERO.equals(action.getSalesType())) {
						// 不参与折扣的商品移除该折扣
						if (action.isNoDiscount()) {
							action.removeDiscountDetail(orderDiscountDetailDto.getTypeId());

						} else {
							// 优惠叠加
							action.overlayAddDiscountDetail(orderDiscountDetailDto);
						}
					}
				});
			}
			calculationOrder();
			// The previous selection is restored after the table has refreshed on the event
			// thread.
			SwingUtilities.invokeLater(() -> {
				tbOrderItem.refresh();
				tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
			});
		}
		// The discount is recorded on the order even when the order has no items yet.
		orderInfo.getDiscountDetails().add(orderDiscountDetailDto);
	}

	/**
	 * 会员特惠价计算折扣
	 */
	private void setMemberPrivilegeDiscount(OrderItemDto orderItemDto) {
		// The discount is the gap between the original price and the price at the member's level,
		// e.g. 10.00 - 8.50 = 1.50. A member must be set, because getMemberPriceLevel reads the
		// member info directly.
		BigDecimal value = orderItemDto.getOriginalPrice().subtract(orderItemDto.getMemberPrice(getMemberPriceLevel()));
		OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
		discountDetail.setTypeId(DiscountType.MEMBER_PRIVILEGE.getId());
		discountDetail.setValue(value);
		discountDetail.setCreateTime(new Date());
		discountDetail.setDeleted(Boolean.FALSE);
		orderItemDto.overlayAddDiscountDetail(discountDetail);
	}

	private Integer getMemberPriceLevel() {
		return  salesMemberPanel.getMemberInfoDto().getMemberPriceLevel();
	}


	/**
	 * 清除会员折扣
	 */
	private void clearMemberDiscount(OrderItemDto orderItemDto) {
		BigDecimal value = new BigDecimal(0);
		OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
		discountDetail.setTypeId(DiscountType.MEMBER_PRIVILEGE.getId());
		discountDetail.setValue(value);
		discountDetail.setCreateTime(new Date());
		discountDetail.setDeleted(Boolean.FALSE);
		orderItemDto.overlayAddDiscountDetail(discountDetail);

		discountDetail.setTypeId(DiscountType.MEMBER_DISCOUNT.getId());
		discountDetail.setValue(new BigDecimal(100));
		orderItemDto.overlayAddDiscountDetail(discountDetail);

		discountDetail.setTypeId(DiscountType.MEMBERDAY_DISCOUNT.getId());
		discountDetail.setValue(new BigDecimal(100));
		orderItemDto.overlayAddDiscountDetail(discountDetail);

		// An item on a once card goes back to normal sales type 0 and loses its once-card
		// discount.
		if (orderItemDto.isOnceCard()) {
			orderItemDto.setSalesType(Utils.ZERO);
			orderItemDto.removeDiscountDetail(DiscountType.ONCE_CARD.getId());
		}
	}


	/**
	 * 清除会员折扣
	 */
	private void clearMemberDiscount() {
		// The once-card panel is refreshed first; with no member set, this also empties the card
		// list and the usage map.
		updateMemberOnceCardPanel(true);
		List<OrderDiscountDetailDto> list = orderInfo.getDiscountDetails().stream().filter(action -> {
			return	action.getTypeId().equals(DiscountType.MEMBER_PRIVILEGE.getId())
				|| action.getTypeId().equals(DiscountType.MEMBER_DISCOUNT.getId())
				|| action.getTypeId().equals(DiscountType.MEMBERDAY_DISCOUNT.getId());
		}).collect(Collectors.toList());

		// Only order-level member discounts are removed, and other order discounts stay.
		orderInfo.getDiscountDetails().removeAll(list);

		orderItems.stream().forEach(action -> {
			clearMemberDiscount(action);
		});
	}

	protected void initOnceCardPanel(JPanel panel, List<MemberOnceCardProjectEntity> onceCardProjectEntities) {
		panel.removeAll();
		JLabel label;
		String text = "次卡: ";

		// Labels are named "onceCard_" plus the card id, and the header uses 0.
		label = createMemberGoodsLabel(text, "onceCard_" + 0);
		Border border = BorderFactory.createEmptyBorder(onceCardBorder, 0, 0, 5);
		label.setBorder(border);
		panel.add(label);

		for (MemberOnceCardProjectEntity onceCard : onceCardProjectEntities) {
			BigDecimal bigDecimal = onceCardProjectUsedMap.get(onceCard.getId());
			if (bigDecimal == null) {
				bigDecimal = BigDecimal.ZERO;
			}
			// Remaining uses shown are the balance minus the uses taken in this order, so a
			// balance of 5 with 3 used shows 2. A card not yet used counts as 0.
			label = createMemberGoodsLabel(onceCard.getProjectName() + " " + (onceCard.getBalaceCount().intValue() - bigDecimal.intValue()), "onceCard_" + onceCard.getId());
			label.setBorder(border);
			panel.add(label);

			label = createMemberGoodsLabel("|", "");
			label.setBorder(border);
			panel.add(label);
		}
	}

	protected void initDepositPanel(JPanel panel, List<MemberDepositDto> memberDepositDtos) {
		JLabel label;
		String text = "寄存:  ";
		label = createMemberGoodsLabel(text, "deposit_" + 0);
		Border border = BorderFactory.createEmptyBorder(0, 0, 0, 10);
		label.setBorder(border);
		panel.add(label);

		for (MemberDepositDto depositDto : memberDepositDtos) {
			label = createMemberGoodsLabel(depositDto.getGoods() + "  " + depositDto.getBalanceNumber(), "deposit_" + depositDto.getId());
			label.setBorder(border);
			panel.add(label);
		}
	}

	/**
	 *
	 * @param updateInfo 刷新会员最新次卡数据
	 */
	public void updateMemberOnceCardPanel(boolean updateInfo) {
		// Without a member, the allocated cards and their usage are dropped, so no card balance
		// carries over to the next customer.
		if (salesMemberPanel.getMemberInfoDto() == null) {
			onceCardProjectEntities.clear();
			onceCardProjectUsedMap.clear();
		}
		// With once-card consumption turned off, the panel is hidden and no allocation happens,
		// even when updateInfo is true.
		if (!ConfigProperties.isOnceCardConsume()) {
			memberOnceCarrdPanel.setVisible(false);
			return;
		}
		if (updateInfo) {
			onceCardProjectEntities = salesMemberPanel.getAllOnceCardProject();
			// 订单更新次卡信息
			if (orderItems.size() > 0) {
				// 会员次卡分配到对应商品
				onceCardProjectEntities.forEach(onceCard -> {
					List<OrderItemDto> temp = new ArrayList<>();
					for (OrderItemDto item : orderItems) {
						// 支持整数次数计次卡
						if (item.isNormal() && Utils.greaterZero(item.getQuantity())
								&& item.getQuantity().intValue() >= 1) {
							if (item.getCommodity() != null) {
								boolean equalCommodity = onceCard.equalCommodity(item.getCommodity());
								if (equalCommodity) {
									temp.add(item);
								}
							}
						}
					}

					// 找到可以使用次卡的商品
					if (temp.size() > 0) {
						// Only the first matching item takes the card here; the other matches are
						// used below only while the card still has uses left.
						OrderItemDto item = temp.remove(0);
						item.overlayAddDiscountDetail(Common.createOnceCardDiscount(item, onceCard));
						BigDecimal quantity = item.getQuantity();
						// 商品数量大于会员次卡的剩余次数
						if (quantity.intValue() > onceCard.getBalaceCount().intValue()) {
							OrderItemDto deepCopy = Utils.deepCopy(item);
							deepCopy.setQuantity(quantity.subtract(new BigDecimal(onceCard.getBalaceCount().intValue())));
							orderItems.add(deepCopy);
							item.setSalesType(Utils.THREE);
							item.setQuantity(new BigDecimal(onceCard.getBalaceCount().intValue()));
							onceCardProjectUsedMap.put(onceCard.getId(), item.getQuantity());
							return;
						} else {
							// 为小数次数，需要将商品拆分为两件
							if (!quantity.equals(new BigDecimal(quantity.intValue()))) {
								OrderItemDto deepCopy = Utils.deepCopy(item);
								deepCopy.setQuantity(quantity.subtract(new BigDecimal(quantity.intValue())));
								orderItems.add(deepCopy);
							}
							item.setSalesType(Utils.THREE);
							item.setQuantity(new BigDecimal(quantity.intValue()));
							// 商品数量与会员次卡的剩余次数大小一样
							if (quantity.intValue() == onceCard.getBalaceCount().intValue()) {
								// Records the uses this order takes from each card id;
								// initOnceCardPanel subtracts them from the balance it shows.
								onceCardProjectUsedMap.put(onceCard.getId(), item.getQuantity());
								return;
							} else {
								if (temp.size() > 0) {
									for (OrderItemDto secondItem : temp) {
										quantity = secondItem.getQuantity();
										quantity = quantity.add(item.getQuantity());
										if (quantity.intValue() > onceCard.getBalaceCount().intValue()) {
											OrderItemDto deepCopy = Utils.deepCopy(item);
											deepCopy.setQuantity(quantity.subtract(new BigDecimal(onceCard.getBalaceCount().intValue())));
											orderItems.add(deepCopy);
											item.setQuantity(new BigDecimal(onceCard.getBalaceCount().intValue()));
											onceCardProjectUsedMap.put(onceCard.getId(), item.getQuantity());
											return;
										} else {
											// 为小数次数，需要将商品拆分为两件
											if (!quantity.equals(new BigDecimal(quantity.intValue()))) {
												OrderItemDto deepCopy = Utils.deepCopy(item);
												deepCopy.setQuantity(quantity.subtract(new BigDecimal(quantity.intValue())));
												orderItems.add(deepCopy);
											}
											item.setQuantity(new BigDecimal(quantity.intValue()));
											if (quantity.intValue() == onceCard.getBalaceCount().intValue()) {
												break;
											}
										}
									}
								}
								onceCardProjectUsedMap.put(onceCard.getId(), item.getQuantity());
								return;

							}
						}	
					}					
				});
				// Items were added and changed above, so totals are recalculated before the table
				// is redrawn.
				calculationOrder();
				tbOrderItem.refresh();
				int selectedRow = tbOrderItem.getSelectedRow();
				// With nothing selected the last row is selected, and an empty table gets no
				// selection.
				if (selectedRow < 0) {
					selectedRow = orderItems.size() -1;
				}
				if (selectedRow >= 0) {
					tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
				}
				refreshComponent("all");
			}
		}
		memberOnceCarrdPanel.setVisible(onceCardProjectEntities.size() >0);
		int cols = 0;
		JPanel panelC1 = null;
		// The first child panel is created once and reused on later calls.
		if (memberOnceCarrdPanel.getComponents() == null || memberOnceCarrdPanel.getComponents().length == 0) {
			panelC1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			memberOnceCarrdPanel.add(panelC1);
			panelC1.setBackground(null);
		} else {
			panelC1 = (JPanel) memberOnceCarrdPanel.getComponent(0);
		}
		if (onceCardProjectEntities.size() > 0) {
			cols++;
			initOnceCardPanel(panelC1, onceCardProjectEntities);
		}
		panelC1.updateUI();
	}


	public void showWeight() {

		// Scale reading starts only when the chkTS setting is "true".
		Boolean chkTS = Boolean.valueOf(ConfigProperties.getString("chkTS", "false"));
		if (!chkTS) {

			return;
		}
		if (SerialView.serialPort == null) {

			SerialView.setSerialView(null);
			SerialView.openSerial();
		} else if (SerialView.serialPort != null) {

			// A port that is already open is closed and reopened, so each call starts from a fresh
			// connection.
			SerialView.setSerialView(null);
			// 重新打开串口
			SerialView.closeSerial();
			SerialView.openSerial();
		}
		// The timer is static and shared, so while it runs, later calls only reopen the port.
		if (timer != null && timer.isRunning()) {
			return;
		}
		// 定时刷新
		timer = new Timer(200, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//从串口读取重量  显示到界面
				refreshWeight();
			}
		});
		timer.start();
	}

	private void refreshWeight() {
		try {

			// 不使用电子秤时停止定时刷新
			if (!ConfigProperties.isUsingElectronicScale()) {

				timer.stop();
				return;
			}
			// 从串口获得重量
			weightText = SerialView.getWeight();
			// An empty reading counts as 0.000. Rounding mode 4 is BigDecimal.ROUND_HALF_UP.
			BigDecimal quantity = Utils.isEmpty(weightText) ? 
					BigDecimal.ZERO.setScale(3, 4) : Utils.parseBigDecimal(weightText);
					
			// preWeight starts at zero, so only a change from the last raw reading counts.
			if(quantity.compareTo(preWeight) != 0) {

				preWeight = quantity;
				if(SFScaleServer.isActive && (quantity.compareTo(BigDecimal.ZERO) == 1)){
					SFActivate();
				} else if (SFScaleServer.isActive && (quantity.compareTo(BigDecimal.ZERO) == 0)) {
					updateCommodityInfo(null);					
				}
			}

			// The net weight subtracts getCurrentGoodsTotalWeight and is rounded to three
			// decimals.
			quantity = quantity.subtract(getCurrentGoodsTotalWeight(BigDecimal.ZERO)).setScale(3, 4);
			weightText = quantity.toString();
			BigDecimal price = BigDecimal.ZERO.setScale(3, 4);

			OrderItemDto single = null;
			if (null != tbOrderItem) {
				single = tbOrderItem.getSelectedEntity();
			}
			if (null != single) {
				if (null == single.getCommodity()) {
					// Loads the commodity from the local SQLite store by id when the item does not
					// carry one.
					single.setCommodity(GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(single.getCommodityId()));
				}
				if(null != single.getFinalPrice()){
					price = single.getFinalPrice();
				}
			}

			// The amount rounds half up to cents, so 1.235 × 12.80 = 15.808 shows as 15.81.
			BigDecimal amount = quantity.multiply(price).setScale(2, 4);

			lblWeight.setText(Utils.formatNumber(quantity));
			lblPrice.setText(Utils.formatNumber(price));
			lblAmount.setText(Utils.formatMoney(amount));
			lblStable.setText(App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1].equals(SerialView.weightStatus) 
					? weightStable : weightUnstable);

			// 相同的数据不再刷新
			WeightInfoDto weightInfoDto = new WeightInfoDto();
			weightInfoDto.setVisable(ConfigProperties.isUsingElectronicScale());
			weightInfoDto.setAmount(lblAmount.getText());
			weightInfoDto.setPrice(lblPrice.getText());
			weightInfoDto.setWeight(lblWeight.getText());
			weightInfoDto.setName("");
			weightInfoDto.setWeightCommodity(true);
			if (null != single && null != single.getCommodity() ) {
				weightInfoDto.setName(single.getCommodityName());
				weightInfoDto.setWeightCommodity(single.getCommodity().isWeighOrCountCommodity());
			}
			// The secondary display is updated only when something it shows has changed, and not
			// while isLoadWeight is set.
			if (!weightInfoDto.equals(preWeightInfo)) {
				this.preWeightInfo = weightInfoDto;
				
				if (!isLoadWeight) {
					
					SwingUtilities.invokeLater(()-> {
						doMinScreen(weightInfoDto);
					});
				}
			}
		} catch (Exception e) {
			log.error("读取重量异常:",e);
			// The labels may not be built yet, so each one is checked for null before it is reset
			// to zero.
			if (lblWeight != null) {
				lblWeight.setText("0.000");
			}
			if (lblPrice != null) {
				lblPrice.setText("0.00");
			}
			if (lblAmount != null) {
				lblAmount.setText("0.00");
			}
		}
	}
	
	public void closeTimer() {
		if (timer != null && timer.isRunning()) {
			timer.stop();
			// The serial port is reopened only when the timer was running and the port is closed.
			if (SerialView.serialPort == null) {
				SerialView.openSerial();				
			}
		}
	}
	private JLabel lblScanPay;
	private WeightInfoDto preWeightInfo;

	private BigDecimal preWeight = BigDecimal.ZERO;
	protected int classifyCount = 4;

	public JPanel getOtherOperateButtonPanel() {
		return otherOperateButtonPanel;
	}

    //刷新可用的商品列表，防误触功能
    private ActionListener preInstallAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Stores the toggle state as the string "true" or "false" and resets both classify
            // filters to 0 so the refreshed list is not limited to the old category.
            ConfigProperties.setString(ConfigProperties.KEY_PREINSTALL, btnPreinstallToggle.isOFF() + "");
            classifyId = 0L;
            minClassifyId = 0L;
            if (ConfigProperties.isPreinstall()) {
                showPreinstallMsg = true;
            }
            refreshCommodityPanel();
        }
    };

    /**  键盘事件*/
    private KeyListener keyListener = new KeyListener() {

        /**
         * 是否已经激活按钮,用于keyTyped及keyRelease
         * + - * / 等
         */
        private boolean isActive = false;
        /**
         * 是否有大范围展开操作按钮
         */
        private boolean isOperationButtonFullPanel = false;
        private Map<Character, Integer> keyCharMap = initKeyCharMap();

        private Map<Character , Integer> initKeyCharMap() {
            Map<Character , Integer> keyCharMap = new HashMap<Character, Integer>();
            keyCharMap.put('+' , KeyEvent.VK_ADD);
            keyCharMap.put('-' , KeyEvent.VK_SUBTRACT);
            keyCharMap.put('*' , KeyEvent.VK_MULTIPLY);
            keyCharMap.put('/' , KeyEvent.VK_DIVIDE);
            keyCharMap.put('=' , KeyEvent.VK_EQUALS);
            // The full-width '、' and '\' both map to the backslash key so either keyboard layout
            // reaches the same hot key.
            keyCharMap.put('、' , KeyEvent.VK_BACK_SLASH);
            keyCharMap.put('\\' , KeyEvent.VK_BACK_SLASH);
            return keyCharMap;
        }

        @Override
	    public void keyTyped(KeyEvent e) {
		    char keyChar = e.getKeyChar();

            //如果是修改单价的快捷按钮，而且输入文字不为空，则屏蔽快捷键
            if (String.valueOf(keyChar).equals(priceKey) && Utils.isNotEmpty(txtCommoditySearch.getText())){
                return;
            }

            Integer keyCode = keyCharMap.get(keyChar);
            //因为这些字符类型符号在输入时，会自动触发keyTyped事件，
            // 导致输入框也会有此类数据
            // 所以，把该键盘事件去除掉
            if (keyCode != null) {
                if (e.getSource() instanceof JTextField) {
                    // Replacing the char with 0 keeps the symbol out of the text field; other
                    // components still get the original character.
                    e.setKeyChar((char) 0);
                }
            }
		    hideIncomeAndChange();
	    }

        @Override
	    public void keyPressed(KeyEvent e) {
            // keyPressed always sets isActive, and keyReleased clears it, so the hot key below
            // fires only for a release whose press this listener did not see since the last
            // release.
            isActive = true;
            isOperationButtonFullPanel = false;
            if (e.getKeyCode() != KeyEvent.VK_LEFT) {
                // Records whether the other-operation panel was open at press time so keyReleased
                // can show it again; Left arrow never does this.
                isOperationButtonFullPanel = otherOperateButtonPanel.isVisible();
            }
	        log.debug("{}", e);
	    }

        @Override
        public void keyReleased(KeyEvent e) {
            if( isOperationButtonFullPanel ) {
                showOperateButtonPanel();
            }
            log.debug("isActive:[{}] keyRelease:[{}]", isActive, e);
            //必须未激活按钮，如：上下左右
            if (!isActive && (e.getKeyCode() == KeyEvent.VK_EQUALS
                     || e.getKeyCode() == KeyEvent.VK_BACK_SLASH
                    || e.getKeyCode() == KeyEvent.VK_SLASH)) {
                HotKeyConfig.doAction(COMPONENT_NAME, e.getKeyCode());
            }
            isActive = false;

            if (e.getSource() == txtCommoditySearch && e.getKeyCode() == KeyEvent.VK_ENTER) {
                doSearchAction();
            }
        }
    };

    /**
     * 更新商品详情，为左侧商品提供元数据
     */
    private void updateCommodityInfo(String query) {
        // With either setting at 0 or below the query is cleared and no search is run.
        if (Config.getSalesPanelStyle() <= 0 || Config.getSalesPanelInput() <= 0) {
            this.query = "";
            return;
        }

        this.query = query;
        // Page size is one less than the grid, e.g. a 5 by 4 grid requests 19 commodities.
        commodityPageInfo = GetSqlite.getInstance().getCommodityService()
                .searchLocal(1, commodityXCount * commodityYcount - 1, classifyId, minClassifyId, query);
        //更新归属商品列表
        refreshCommodityPanel(commodityPageInfo);
        //更新商品大分类
        refreshCommodityClassfyPanel();
        //更新商品小分类
        refreshCommodityMinClassfyPanel();
    }

    /**
     * 是否是扫描支付的条形码
     */
    private boolean isPaymentBarcode(String payCode) {

        boolean isPayCode = false;
        int payCodeLength = payCode.length();

        // Codes shorter than 15 never match a wallet and never reach doPayAction, and the
        // two-character prefix below is always in range.
        if (payCodeLength < 15) {
            return isPayCode;
        }
        String payCodePrefix = payCode.substring(0, 2);
        // 微信用户的二维码支付信息为 18 位，且以 10~15 开头
        // 阿里用户的二维码支付信息为 16~24 位，且以 25~30 开头
        // qq用户的二维码支付信息为 18 位，且以 91~95 开头
        // 银联二维码支付信息为 18位且以 18开头，或 19位且以 62开头
        // 京东钱包的二维码支付信息为 18位，且以 81开头
        List<String> wechatPayCodePrefix = Arrays.asList("10", "11", "12", "13", "14", "15");
        List<String> ailiPayCodePrefix = Arrays.asList("25", "26", "27", "28", "29", "30");
        List<String> qqPayCodePrefix = Arrays.asList("91", "92", "93", "94", "95");

        //微信扫描信息
        if (payCodeLength == 18 && wechatPayCodePrefix.contains(payCodePrefix)) {
            isPayCode = true;
        } else if (payCodeLength > 15 && payCodeLength < 25 && ailiPayCodePrefix.contains(payCodePrefix)) {
            //支付宝扫描
            isPayCode = true;
        } else if (payCodeLength == 18 && qqPayCodePrefix.contains(payCodePrefix)) {
            //QQ扫描
            isPayCode = true;
        } else if (payCodeLength == 18 && payCodePrefix.equals("18") || payCodeLength == 19 && payCodePrefix.equals("62")){
            // 银联扫描
            isPayCode = true;
        } else if (payCodeLength == 18 && payCodePrefix.equals("81")) {
            // 京东钱包扫描
            isPayCode = true;
        }

        // doPayAction is called for every code of 15 or more characters, also when no wallet
        // matched; its result is ignored and only the prefix match is returned.
        if(doPayAction(isPayCode , payCode)) {
        }

        return isPayCode;
    }

    // ======================== 搜索 Begin ============================
    private String getSearchInputText() {
        String query = txtCommoditySearch.getText();
        if (Utils.isNotEmpty(query)) {
            query = query.trim();
        }
        return query;
    }

    protected synchronized void doSearchAction() {
        try {
            String query = getSearchInputText();

            // 重置 清空查询信息，焦点回到当前输入框
            txtCommoditySearch.setText("");
            txtCommoditySearch.requestFocusInWindow();

            if (Utils.isNotEmpty(query)) {
                String upperQuery = query.trim().toUpperCase();
                // Compared in upper case, so text containing either marker is logged and dropped
                // in any letter case, without a dialog.
                if (upperQuery.contains(MessageConstant.TEXT_HTTP) || upperQuery.contains(MessageConstant.TEXT_HTTPS)) {
                    log.error(MessageConstant.ERROR_COMMODITY_NOT_FOUND.concat(":").concat(query));
                    return;
                }
            }

            // trimQuery has all whitespace removed and feeds the code, member and barcode checks;
            // the commodity searches get query with only its ends trimmed, so names with inner
            // spaces still match.
            String trimQuery = query.replaceAll("\\s*", "");
            // 回车事件，如果查询条件为空且已有选中行，则触发结算
            if (Utils.isEmpty(trimQuery) && tbOrderItem.getSelectedRow() >= 0) {
                String enterKey = ConfigProperties.salesEnterKey();
                if ("btnCheckout".equals(enterKey)) {
                    doAction(enterKey);
                    return;
                }
                doCheckoutAction(enterKey);
                return;
            }

            // 回车事件，如果查询条件为空，则不触发任何事件
            if (Utils.isEmpty(trimQuery) && tbOrderItem.getSelectedRow() == -1) {
                return;
            }

            query = query.trim();
            // 默认未搜索到
            boolean isfinished = false;

            // 付款码式样
            // 微信（10/11/12/13/14/15）
            // 支付宝(25,26,27,28,29,30)
            // qq（91/92/93/94//95） 银联（62/18） 京东（81）
            isfinished = isPaymentBarcode(trimQuery);

            // 检查是否是会员
            if (!isfinished && (Utils.validatePhone(trimQuery) || trimQuery.length() == 12)) {
                JSONObject memberInfoDto = GetSqlite.getInstance().getMemberService().findMemberInfoDto(trimQuery, 0);
                String returnCode = memberInfoDto.getString("returnCode");
                // A member counts as found only when returnCode is "ok" and the memberInfoDto
                // field is non-empty; otherwise the scale barcode check follows.
                if ("ok".equals(returnCode)
                        && Utils.isNotEmpty(memberInfoDto.getString("memberInfoDto"))) {
                    MemberInfoDto infoDto = JSON.parseObject(memberInfoDto.getJSONObject("memberInfoDto").toJSONString(), MemberInfoDto.class);
                    salesMemberPanel.addMemberInfo(infoDto);
                    isfinished = true;
                }
            }

            // 是否是电子秤条码商品
            if (!isfinished) {
                isfinished = isElectronicScaleBarcode(trimQuery);
            }

            // 是否是无条码商品
            if (!isfinished) {
                isfinished = isNoBarCodeCommodity(trimQuery);
            }

            //搜索本地商品
            if (!isfinished) {
                isfinished = searchLocalCommodity(query);
            }

            //搜索本地停售商品
            if (!isfinished) {
                isfinished = searchLocalDisableCommodity(query);
            }

            // 远程查询是否是商品
            if (!isfinished) {
                isfinished = searchRemoteCommodity(query);
            }

            if (!isfinished) {
                log.error(MessageConstant.ERROR_COMMODITY_NOT_FOUND
                        .concat(":").concat(query));
                MessageDialog.show(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
            }
        } catch( Exception e) {
            MessageDialog.show(MessageConstant.MSG_UNKNOW);
            log.error("搜索异常", e);
        }
    }

    /**
     * 取消次卡
     */
    public boolean cancelOnceCard() {
        // With no selected row there is nothing to cancel and the caller may go on.
        OrderItemDto onceCardItem = tbOrderItem.getSelectedEntity();
        if (onceCardItem == null) {
            return true;
        }
        // 如果是次卡，判断是否要取消次卡下单
        if (onceCardItem.isOnceCard()) {
            if (!ConfirmDialog.prompt("是否取消次卡:"+ onceCardItem.getCommodityName())) {
                // False only when the user declines; non-once-card items return true unchanged.
                return false;
            }
            // 取消次卡，并初始化次卡订单项，重新计算订单金额
            cancelOnceCardInitOrderItem(onceCardItem);
            this.calculationOrder();
            // 记住原来的行，重新设置焦点
            int index = tbOrderItem.getSelectedRow();
            tbOrderItem.refresh();
            tbOrderItem.setRowSelectionInterval(orderItems.size() - 1, orderItems.size() - 1);
            tbOrderItem.getSelectionModel().setLeadSelectionIndex(index);
            tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
            refreshComponent("all");
        }
        return true;
    }

    /**
     * 取消次卡，并初始化次卡订单项
     * @param onceCardItem 次卡订单项
     */
    private void cancelOnceCardInitOrderItem(OrderItemDto onceCardItem) {
        onceCardItem.setSalesType(Utils.ZERO);
        onceCardItem.setRemark("");
        onceCardItem.setActualPrice(onceCardItem.getOriginalPrice());
        // The used-map entry and the ONCE_CARD discount are removed only when discount details
        // exist; sales type, remark and price are always reset.
        if (Utils.isNotEmpty(onceCardItem.getDiscountDetails())) {
            onceCardProjectUsedMap.remove(onceCardItem.getOnceCardId());
            onceCardItem.removeDiscountDetail(DiscountType.ONCE_CARD.getId());
        }
    }

    class ItemOperateAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            String searchText = txtCommoditySearch.getText();
            // 快捷修改价格，如果输入框有内容，直接过滤掉
            if (priceKey.equals(actionCommand) && Utils.isNotEmpty(searchText)) {
                return;
            }
            JButton curBtn = (JButton) e.getSource();
            doAction(curBtn.getName());
        }
    }

    /**
     * 快捷支付事件
     *
     */
    class QuickPaymentListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            JButton curBtn = (JButton) e.getSource();
            String quickPaymentName = curBtn.getName();
            doCheckoutAction(quickPaymentName);
        }
    }




    /**
     * Returns false when any once-card item asks for more uses than its project has left. Null,
     * zero or negative balances count as 0, a card id missing from the list counts as 0, duplicate
     * project ids keep the first, and quantities are cut to int, so 2.5 counts as 2.
     */
    public boolean validateOnceCard(OrderInfoDto orderInfo) {
        // 判断次卡项目是否充足
        if (Utils.isNotEmpty(orderInfo.getOnceCardOrderItems())) {
            List<MemberOnceCardProjectEntity> list = salesMemberPanel.getAllOnceCardProject();
            if (list.isEmpty()) {
                MessageDialog.show("次卡项目不存在");
                return false;
            }

            // 次卡余额
            Map<Integer, Integer> onceCardBalance = list.stream()
                    .collect(Collectors.toMap(p -> p.getId()
                            , p -> Utils.greaterZero(p.getBalaceCount()) ? p.getBalaceCount().intValue() : 0, (k1, k2) -> k1));
            List<OrderItemDto> errorList = new ArrayList<>();

            // 每个使用的次卡进行检查
            for (OrderItemDto itemDto : orderInfo.getOnceCardOrderItems()) {
                Integer balance = onceCardBalance.get(itemDto.getOnceCardId());
                if (balance == null) {
                    balance = 0;
                }
                
                //如果购买次卡的数量大于次卡余额，则添加到出错列表中
                if (itemDto.getQuantity().intValue() > balance) {
                    errorList.add(itemDto);
                    // 设置余量
                    for (OrderDiscountDetailDto detailDto : itemDto.getDiscountDetails()) {
                        if (detailDto.getTypeId().intValue() == DiscountType.ONCE_CARD.getId()) {
                            // The shortfall is written onto the item before returning false, e.g.
                            // balance 3 and quantity 5 set limitedQuantity to 3.
                            detailDto.setLimitedQuantity(new BigDecimal(balance));
                            break;
                        }
                    }
                }
            }
            if (!errorList.isEmpty()) {
                MessageDialog.show("次卡项目不存在");
                return false;
            }
        }
        return true;
    }

    /**
     * Success returns silently; only a failed result opens the error dialog. Exceptions are logged
     * with the order JSON and not rethrown, so checkout goes on.
     */
    public void checkOutOnceCard(OrderInfoDto orderInfo) {
        try {
            // 次卡订单项为空，直接返回
            if (!Utils.isNotEmpty(orderInfo.getOnceCardOrderItems())) {
                return;
            }

            // 次卡消费
            ServiceResult<List<MemberOnceCardProjectEntity>> result = GetSqlite.getInstance().getOrderService().onceCardComsume(orderInfo);
            if (!result.isFailure()) {
                return;
            }

            // 次卡扣除失败，弹框显示错误数据
            CheckOutOnceCardErrorDialog.loadDialog(orderInfo.getOrderCode(), result);
        } catch (Exception e) {
            log.error("次卡消费记录异常", e);
            log.error("次卡消费记录异常订单:{}", JsonUtils.toJSONString(orderInfo));
        }
    }

    /**
     * Row height is 40 with a 40-pixel header, or 50 with a 32-pixel header in touch style.
     */
    /** 订单项表格 */
    class JItemsTable extends JDataTable<OrderItemDto> {

        int index = 0;
        Font fontHeader = FontConfig.salesPanelOrderTitleFont;
        /**
         * 普通字体
         */
        Font fontBody = FontConfig.salesPanelOrderItemFont;
        /** 行高 */
        private int normalRowHeight = 40;

        // 列配置管理器
        /** 列配置管理器 */
        private SalesTableColumnConfig columnConfig = new SalesTableColumnConfig();

        JItemsTable() {

            int height = 40;
            normalRowHeight = 40;
            if (salesPanelStyle > 0) {
                fontHeader = FontConfig.salesPanelTouchBoldFont;
                fontBody = FontConfig.salesPanelTouchFont;
                height = 32;
                setRowHeight(50);
                normalRowHeight = 50;
            }

            // One pixel of vertical spacing with vertical lines off leaves only horizontal lines
            // between rows.
            setIntercellSpacing(new Dimension(0, 1));
            setGridColor(ColorConfig.BORDER_COLOR);
            setShowVerticalLines(false);
            setBackground(Color.WHITE);
            setFillsViewportHeight(true);
            setAutoResizeMode(AUTO_RESIZE_OFF);

            // 列标题
            getTableHeader().setPreferredSize(new Dimension(getTableHeader().getPreferredSize().width, height));
            // Reordering stays off because the header click handler treats view column 0 as the
            // column settings trigger.
            getTableHeader().setReorderingAllowed(false);

            // 列标题背景色和前景色
            getTableHeader().setBackground(ColorConfig.salesPanelTableHeader.backgroundColor);
            // 底部边框颜色
            getTableHeader().setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));

            // 列标题渲染
            getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                    // 第一列（序号列）特殊处理，添加设置图标
                    if (column == 0) {
                        JPanel panel = new JPanel(new BorderLayout());
                        panel.setBackground(ColorConfig.salesPanelTableHeader.backgroundColor);
                        panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));  // 添加内边距

                        // 添加左侧图标（使用列图标或文字"设置"）
                        JLabel iconLbl = new JLabel();
                        try {
                            // A missing resource ends in the catch and a failed load gives width 0
                            // or less; either way the text label is shown instead.
                            ImageIcon columnIcon = new ImageIcon(getClass().getResource("/images/setting_panel_button_logo/".concat("column.png")));
                            if (columnIcon.getIconWidth() > 0) {
                                // 调整图标大小
                                columnIcon.setImage(columnIcon.getImage().getScaledInstance(18, 18, java.awt.Image.SCALE_SMOOTH));
                                iconLbl.setIcon(columnIcon);
                            } else {
                                iconLbl.setText("设置");
                            }
                        } catch (Exception ex) {
                            iconLbl.setText("设置");
                        }
                        iconLbl.setFont(fontHeader);
                        iconLbl.setForeground(ColorConfig.salesPanelTableHeader.foregroundColor);
                        iconLbl.setHorizontalAlignment(SwingConstants.CENTER);
                        iconLbl.setToolTipText("点击设置要显示的列");

                        // 中间部分显示序号
                        JLabel seqLbl = new JLabel(value.toString());
                        seqLbl.setFont(fontHeader);
                        seqLbl.setForeground(ColorConfig.salesPanelTableHeader.foregroundColor);
                        seqLbl.setHorizontalAlignment(SwingConstants.CENTER);

                        panel.add(iconLbl, BorderLayout.WEST);
                        panel.add(seqLbl, BorderLayout.CENTER);

                        return panel;
                    }

                    JLabel lbl = new JLabel(value.toString());
                    lbl.setFont(fontHeader);
                    lbl.setForeground(ColorConfig.salesPanelTableHeader.foregroundColor);
                    lbl.setHorizontalAlignment(SwingConstants.CENTER);

                    return lbl;
                }
            });

            // 标题栏点击事件
            getTableHeader().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // columnAtPoint gives -1 outside any column, so such clicks do nothing.
                    int column = getTableHeader().columnAtPoint(e.getPoint());

                    // 点击第一列（序号列）显示列选择弹窗
                    if (column == 0) {
                        showColumnSelectorPopup(e.getX(), e.getY());
                    }
                }
            });

            //选择交易项的背影色
            setSelectionBackground(ColorConfig.salesPanelTableList.selectedBackgroundColor);

            initComponents();

            getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    refreshSalesperson();
                    // 当选中行变化时，调整行高
                    adjustRowHeightForSelection();
                }
            });


            // 选中行高亮 及 字体加粗
            setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {

                    JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    lbl.setOpaque(true);

                    // 应用列配置中的对齐方式
                    int[] positions = getColumnPosition();
                    // Columns beyond the configured alignments fall back to centre.
                    if (positions != null && positions.length > column) {
                        lbl.setHorizontalAlignment(positions[column]);
                    } else {
                        lbl.setHorizontalAlignment(SwingConstants.CENTER);
                    }

                    if (isSelected) {
                        // Selected rows are bold and 2 points larger, e.g. a 16-point body font
                        // becomes 18.
                        lbl.setFont(fontBody.deriveFont(Font.BOLD, fontBody.getSize() + 2));
                    } else {
                        lbl.setFont(fontBody);
                    }
                    // Applied last, so customCellStyle can override font and alignment set above.
                    return customCellStyle(lbl, row, column);
                }
            });
        }



        @Override
        public void addNotify() {
            // Deferred so the widths are computed once the parent viewport has its size.
            super.addNotify();
            // 在组件添加完成后进行列宽调整
            SwingUtilities.invokeLater(() -> {
                updateAutoResizeMode();
                columnWidthAdjustment();
            });
        }

        /** 显示列选择弹窗 */
        private void showColumnSelectorPopup(int x, int y) {
            JPopupMenu popupMenu = createColumnSelectorPopupMenu();
            popupMenu.show(getTableHeader(), x, y);
        }

        /** 创建列选择弹窗菜单 */
        private JPopupMenu createColumnSelectorPopupMenu() {
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setBackground(Color.WHITE);

            // 标题
            JLabel titleLbl = new JLabel("选择显示列");
            titleLbl.setFont(FontConfig.boldFont);
            titleLbl.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            titleLbl.setBackground(Color.WHITE);
            panel.add(titleLbl);

            // 分隔线
            JSeparator separator = new JSeparator();
            separator.setBackground(ColorConfig.BORDER_COLOR);
            panel.add(separator);

            // 列选择复选框
            List<SalesTableColumnConfig.Column> configurableColumns = columnConfig.getAllConfigurableColumns();
            List<JCheckBox> checkBoxes = new ArrayList<>();

            for (SalesTableColumnConfig.Column column : configurableColumns) {
                JCheckBox checkBox = new JCheckBox(column.getDisplayName());
                checkBox.setFont(FontConfig.basicFont);
                checkBox.setBackground(Color.WHITE);
                checkBox.setSelected(columnConfig.isColumnVisible(column));
                checkBox.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
                checkBoxes.add(checkBox);
                panel.add(checkBox);
            }

            // 按钮面板
            JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
            buttonPanel.setBackground(Color.WHITE);
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

            // 全选按钮
            com.hd.supermarket.swing.JButton btnSelectAll = new com.hd.supermarket.swing.JButton("全选");
            btnSelectAll.setFont(FontConfig.basicFont);
            btnSelectAll.setBackground(ColorConfig.COMMON_ORANGE);
            btnSelectAll.setForeground(Color.WHITE);
            btnSelectAll.setFocusPainted(false);
            // The buttons only toggle the boxes. Nothing is applied until the popup closes.
            btnSelectAll.addActionListener(ev -> {
                for (JCheckBox cb : checkBoxes) {
                    cb.setSelected(true);
                }
            });

            // 取消按钮
            com.hd.supermarket.swing.JButton btnDeselectAll = new com.hd.supermarket.swing.JButton("取消");
            btnDeselectAll.setFont(FontConfig.basicFont);
            btnDeselectAll.setBackground(Color.LIGHT_GRAY);
            btnDeselectAll.setFocusPainted(false);
            btnDeselectAll.addActionListener(ev -> {
                for (JCheckBox cb : checkBoxes) {
                    cb.setSelected(false);
                }
            });

            buttonPanel.add(btnSelectAll);
            buttonPanel.add(btnDeselectAll);
            panel.add(buttonPanel);

            popupMenu.add(panel);

            // 添加弹窗关闭监听器，保存配置并刷新表格
            popupMenu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

                // This runs whenever the popup hides, however it is dismissed, so checkbox changes
                // always apply. Checkboxes and configurableColumns share index order.
                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    // 更新列可见性
                    for (int i = 0; i < checkBoxes.size(); i++) {
                        JCheckBox cb = checkBoxes.get(i);
                        SalesTableColumnConfig.Column column = configurableColumns.get(i);
                        columnConfig.setColumnVisible(column, cb.isSelected());
                    }
                    // 保存配置
                    columnConfig.saveConfig();
                    // 刷新表格
                    refreshColumns();
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {}
            });

            return popupMenu;
        }

        /** 获取列配置管理器（供外部访问） */
        public SalesTableColumnConfig getColumnConfig() {
            return columnConfig;
        }

        /** 刷新表格列（根据列配置） */
        public void refreshColumns() {
            // 保存当前选中的行和滚动位置
            int selectedRow = getSelectedRow();
            // Selection and scroll are saved because clearing the rows and reloading lose them.
            // scrollRow is a pixel offset, not a row index.
            int scrollRow = 0;
            if (getParent() instanceof JViewport) {
                JViewport viewport = (JViewport) getParent();
                scrollRow = viewport.getViewPosition().y;
            }
            // 保存表头高度
            int headerHeight = getTableHeader().getPreferredSize().height;

            // 重置所有状态
            index = 0;
            updateAutoResizeMode();
            tableModel.setRowCount(0);
            tableModel.setColumnIdentifiers(getColumnNames());

            // 确保表头高度正确
            getTableHeader().setPreferredSize(new Dimension(getTableHeader().getPreferredSize().width, headerHeight));

            // 重新加载数据
            index = 0;
            // index is reset again right before the reload so numbering restarts at 1.
            search();

            // 调整列宽
            columnWidthAdjustment();

            // 恢复选中状态
            if (selectedRow >= 0 && selectedRow < getRowCount()) {
                // Selection is restored only if that row still exists after the reload.
                setRowSelectionInterval(selectedRow, selectedRow);
            }

            // 恢复滚动位置
            if (getParent() instanceof JViewport) {
                JViewport viewport = (JViewport) getParent();
                viewport.setViewPosition(new Point(0, scrollRow));
            }
        }

        @Override
        protected int[] getColumnWidth() {
            int availableWidth = getAvailableWidth();
            // Configured widths are scaled by MainFrame.getScaleX and fitted to the available
            // width.
            return columnConfig.getColumnWidths(MainFrame.getScaleX(), availableWidth);
        }

        /** 获取可用宽度 */
        private int getAvailableWidth() {
            // 如果组件已经添加到 ScrollPane 中，使用 Viewport 的宽度
            if (getParent() instanceof JViewport) {
                // Inside a scroll pane the viewport width is the visible area. With
                // AUTO_RESIZE_OFF the table's own width follows its columns.
                return getParent().getWidth();
            }
            return getWidth();
        }

        /** 更新自动调整模式 */
        private void updateAutoResizeMode() {
            // 使用 AUTO_RESIZE_OFF 关闭自动调整，完全使用手动设置的列宽
            // 这样列宽会根据 getColumnWidth() 的返回值来设置
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        @Override
        protected int[] getColumnPosition() {
            return columnConfig.getColumnPositions();
        }

        @Override
        protected Component customCellStyle(JLabel lbl, int row, int column) {
            // 如果是选中行
            if (row == getSelectedRow()) {
                lbl.setForeground(ColorConfig.salesPanelTableList.selectedForegroundColor);
                lbl.setBackground(ColorConfig.salesPanelTableList.selectedBackgroundColor);
                lbl.setFont(fontBody.deriveFont(Font.BOLD, fontBody.getSize2D() * 1.5f));

                if (ConfigProperties.isSalesShowSelectItem()) {
                    // A row is selected here, so the entity is expected to be non-null. Its
                    // commodity name must also be non-null for trim.
                    OrderItemDto selectedEntity = getSelectedEntity();
                    String stockCountStr = "";
                    if (columnConfig.isColumnVisible(SalesTableColumnConfig.Column.STOCK)) {
                        stockCountStr = String.format("存:%s",
                                Utils.formatNumber(selectedEntity.getStockCount()));
                    }
                    lblSelect.setVisible(true);
                    lblLastSelectItem.setVisible(true);
                    // 根据收银区样式调整被选中的项的显示格式
                    if(salesPanelStyle == 0) {
                        // 带标签的显示格式
                        lblLastSelectItem.setText(String.format("名称:%s    数量:%s    金额:%s    %s",
                                selectedEntity.getCommodityName().trim(),
                                selectedEntity.getTotalQuantity(),
                                selectedEntity.getTotalAmount(),
                                stockCountStr));
                    } else {
                        // 简洁显示格式：名称 ×数量 金额￥ 存:库存
                        lblLastSelectItem.setText(String.format("%s    ×%s    %s￥   %s",
                                selectedEntity.getCommodityName().trim(),
                                selectedEntity.getTotalQuantity(),
                                selectedEntity.getTotalAmount(),
                                stockCountStr));
                    }
                }
                // Panel visibility follows the setting on every render of the selected row. The
                // labels are only shown when the setting is on.
                lastSelectPanel.setVisible(ConfigProperties.isSalesShowSelectItem());

            } else {
                lbl.setForeground(Color.BLACK);
                lbl.setBackground(Color.WHITE);
                lbl.setFont(fontBody);
            }
            return super.customCellStyle(lbl, row, column);
        }

        @Override
        protected List<OrderItemDto> getData(Map<String, Object> params) {
            index = 0;
            return orderItems;
        }


        public void refresh() {
            search();
        }

        /** 调整行高以支持选中行的额外空间 */
        private void adjustRowHeightForSelection() {
            int selected = getSelectedRow();
            // The selected row gets 52 px and the others 40.
            int selectedHeight = normalRowHeight + 12;  // 选中行额外增加12像素

            for (int i = 0; i < getRowCount(); i++) {
                int rowHeight = (i == selected) ? selectedHeight : normalRowHeight;
                // Heights are set only when they differ, so unchanged rows trigger no relayout.
                if (getRowHeight(i) != rowHeight) {
                    setRowHeight(i, rowHeight);
                }
            }
        }

        @Override
        protected String[] getRowData(OrderItemDto e) {
            // index is incremented before use, so the first row shows 1. Every load must reset it
            // to 0 first, as getData and refreshColumns do.
            index++;

            String otherInfo = getOrderItemRemark(e);

            // 获取可见列列表
            List<SalesTableColumnConfig.Column> visibleColumns = columnConfig.getVisibleColumns();
            List<String> rowData = new ArrayList<>();

            // 根据可见列生成数据
            for (SalesTableColumnConfig.Column column : visibleColumns) {
                switch (column) {
                    case INDEX:
                        rowData.add(String.valueOf(index));
                        break;
                    case BARCODE:
                        rowData.add(e.getCommodityBarcode());
                        break;
                    case NAME:
                        rowData.add(e.getCommodityName());
                        break;
                    case UNIT:
                        // Null unit, spec and category become empty strings. Barcode and name are
                        // passed as they are.
                        rowData.add(e.getCommodityUnit() != null ? e.getCommodityUnit() : "");
                        break;
                    case SPEC:
                        rowData.add(e.getCommoditySpec() != null ? e.getCommoditySpec() : "");
                        break;
                    case CATEGORY:
                        rowData.add(e.getCategoryName() != null ? e.getCategoryName() : "");
                        break;
                    case ORIGINAL_PRICE:
                        rowData.add(Utils.formatNumber(e.getOriginalPrice()));
                        break;
                    case PRICE:
                        rowData.add(Utils.formatNumber(e.getFinalPrice()));
                        break;
                    case QUANTITY:
                        rowData.add(Utils.formatNumber(e.getTotalQuantity()));
                        break;
                    case AMOUNT:
                        rowData.add(Utils.formatMoney(e.getTotalAmount()));
                        break;
                    case STOCK:
                        rowData.add(Utils.formatNumber(e.getStockCount()));
                        break;
                    case REMARK:
                        rowData.add(otherInfo);
                        break;
                    case SALESPERSON:
                        rowData.add(e.getSalesperson() == null ? "" : e.getSalesperson().getNickname());
                        break;
                    default:
                        rowData.add("");
                        break;
                }
            }

            return rowData.toArray(new String[0]);
        }

        @Override
        protected String[] getColumnNames() {
            // 确保 columnConfig 已初始化
            if (columnConfig == null) {
                columnConfig = new SalesTableColumnConfig();
            }
            // 根据可见列配置动态生成列名
            List<SalesTableColumnConfig.Column> visibleColumns = columnConfig.getVisibleColumns();
            List<String> names = new ArrayList<>();

            // Names follow getVisibleColumns in the same order as getRowData, so header count and
            // cell count match.
            for (SalesTableColumnConfig.Column column : visibleColumns) {
                switch (column) {
                    case INDEX:
                        names.add(SalesPanel.this.getText("sequence"));
                        break;
                    case BARCODE:
                        names.add(SalesPanel.this.getText("barcode"));
                        break;
                    case NAME:
                        names.add(SalesPanel.this.getText("name"));
                        break;
                    case UNIT:
                        names.add("单位");
                        break;
                    case SPEC:
                        names.add("规格");
                        break;
                    case CATEGORY:
                        names.add("分类");
                        break;
                    case ORIGINAL_PRICE:
                        names.add(SalesPanel.this.getText("originalPrice", "原价"));
                        break;
                    case PRICE:
                        names.add(SalesPanel.this.getText("price"));
                        break;
                    case QUANTITY:
                        names.add(SalesPanel.this.getText("quantity"));
                        break;
                    case AMOUNT:
                        names.add(SalesPanel.this.getText("amount"));
                        break;
                    case STOCK:
                        names.add("库存");
                        break;
                    case REMARK:
                        names.add(SalesPanel.this.getText("remarks", "备注"));
                        break;
                    case SALESPERSON:
                        names.add(SalesPanel.this.getText("salesPersonName", "营业员"));
                        break;
                    default:
                        names.add(column.getDisplayName());
                        break;
                }
            }

            return names.toArray(new String[0]);
        }
    }


    /**
     * Quantities are summed per commodity id into one batch change. If del is false, each quantity
     * is negated first, so lines of 2 and 3 for one commodity send -5. A null del throws on
     * unboxing.
     */
    public void goodsStockChange(List<OrderItemDto> itemDtos, Boolean del) {
        Map<Long, BigDecimal> idNumber = new HashMap<>();
        for (OrderItemDto itemDto : itemDtos) {
            BigDecimal actualQuantity = itemDto.getActualQuantity();
            if(!del) {
                actualQuantity = actualQuantity.multiply(BigDecimal.valueOf(-1));
            }
            BigDecimal number = idNumber.get(itemDto.getCommodityId());
            if (number != null) {
                actualQuantity = number.add(actualQuantity);
            }
            idNumber.put(itemDto.getCommodityId(), actualQuantity);
        }
        StockSynchronized.goodsStockChangeBatch(idNumber);
    }
    /**
     * This always runs with isDownOrder true, so the stock setting is consulted.
     */
    private boolean goodsStockChange(OrderItemDto itemDto, Boolean del) {
        return goodsStockChange(itemDto, del, Boolean.TRUE);
    }
    /**
     * 修改商品库存数量
     * del 为 false 时按负数量变更库存
     * isDownOrder = true 进行库存检查
     */
    private boolean goodsStockChange(OrderItemDto itemDto, Boolean del, Boolean isDownOrder) {
        //1,商品的id为空,不执行
        Long commodityId = itemDto.getCommodityId();
        Long id = itemDto.getCommodityId();
        // Items whose id fails Utils.greaterZero count as passing, and stock is not touched.
        if (!Utils.greaterZero(commodityId)) {
            return true;
        }

        Integer salesType = itemDto.getSalesType();
        // changeNumber is this item's quantity plus every line of the same commodity already in
        // orderItems. With stock 5, an existing line of 3 and a new line of 3, the check compares
        // 5 against 6.
        BigDecimal changeNumber = itemDto.getActualQuantity();
        for (OrderItemDto orderItem : orderItems) {
            if (id.equals(orderItem.getCommodityId())) {
                BigDecimal actualQuantity = orderItem.getActualQuantity();
                changeNumber = changeNumber.add(actualQuantity);
            }
        }
        GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(id);

        //没有库存记录,直接返回
        if (goodsStockDto == null) {
            return true;
        }
        // The stock count is set before any check, so the item carries the current remaining count
        // even when the sale is blocked.
        itemDto.setStockCount(goodsStockDto.getPackageRemainCount());
        boolean stockCheck = false;

        // The stock check applies only when isDownOrder is true and the stock setting is positive.
        if (isDownOrder) {
            stockCheck = Config.getStockInadequate() > 0;
        }
        //2,是否做扣减
        if (!del) {
            //是标准商品且需要库存检查
            if ((Utils.ZERO.equals(salesType) || Utils.ONE.equals(salesType)) && stockCheck) {
                BigDecimal goodsStockNumber = null;
                if (goodsStockDto != null) {
                    goodsStockNumber = goodsStockDto.getPackageRemainCount();
                }

                // Stock below the required total blocks the sale only when the setting is 1. Any
                // other positive setting only warns and still returns true. A null remaining count
                // skips the check.
                if (goodsStockNumber != null && goodsStockNumber.compareTo(changeNumber) == -1) {
                    if (Config.getStockInadequate() == 1) {
                        MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_BAN_SALE);
                        return false;
                    }
                    MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_TIPS);
                }
                return true;
            }
            // With del false and isDownOrder true, nothing is changed.
            if (isDownOrder) {
                return true;
            }
            // Stock is only decreased when isDownOrder is false. It decreases by the summed total,
            // including matching lines already in the order.
            changeNumber = changeNumber.multiply(BigDecimal.valueOf(-1));
        }
        // When del is true, the summed total is added back unnegated.
        StockSynchronized.goodsStockChange(id, changeNumber);
        return true;
    }

    /**
     * 成本限制验证
     */
    public static boolean costLimit(OrderItemDto itemDto){
        GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(itemDto.getCommodityId());
        BigDecimal costPrice = BigDecimal.ZERO;
        if(goodsStockDto != null){
            costPrice = goodsStockDto.getCostPrice();
        }
        BigDecimal originalPrice = itemDto.getOriginalPrice();
        if(costPrice != null) {
            int priceBelowCost = Config.getPriceBelowCost();
            // A missing stock record gives a cost of zero, so only a negative price would fall
            // below it. A null cost skips the check. Setting 1 blocks, 2 warns, and any other
            // value allows silently.
            if(originalPrice.compareTo(costPrice) == -1){
                if(priceBelowCost == 1){
                    MessageDialog.show(MessageConstant.MSG_SALES_PRICE_IS_LESS_THAN_COST_BAN_SALE +
                            String.format("-【%s】", costPrice.toString())
                    );
                    return false;
                }else if(priceBelowCost == 2){
                    MessageDialog.show(MessageConstant.MSG_SALES_PRICE_IS_LESS_THAN_COST_TIPS +
                            String.format("-【%s】", costPrice.toString())
                    );
                }
            }
        }
        return true;
    }


    /**
     * 整单折扣的成本限制验证
     */
    public static boolean costLimits(List<OrderItemDto> itemDtos, BigDecimal value) {
        // Messages for all lines go into one HTML dialog, one line per item. The dialog shows only
        // if at least one line is below cost under mode 1 or 2. The method returns false if any
        // line hit mode 1, and an empty list returns true with no dialog.
        StringBuffer message = new StringBuffer();
        boolean falg = true;
        int count = 0;
        message.append("<html> ");
        for (int i = 0; i < itemDtos.size(); i++) {
            OrderItemDto orderItemDto = itemDtos.get(i);
            // value is a percentage. It is turned into a factor rounded HALF_UP to two places
            // before multiplying, so 85 gives 0.85 and a price of 10.00 becomes 8.5000, while 85.5
            // gives 0.86, not 0.855.
            BigDecimal multiply = itemDtos.get(i).getOriginalPrice().multiply(value.divide(BigDecimal.valueOf(100),2, BigDecimal.ROUND_HALF_UP));
            GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(itemDtos.get(i).getCommodityId());
            // The message prefix is the commodity name, despite the variable's name.
            String commodityBarcode = itemDtos.get(i).getCommodityName();
            BigDecimal costPrice = BigDecimal.ZERO;
            if (goodsStockDto != null) {
                costPrice = goodsStockDto.getCostPrice();
            }

            // Each item's own isNoDiscount flag decides whether its line is checked.
            if (!orderItemDto.isNoDiscount()) { // 如果这单没有折扣了，就不触发价格低于成本的判断
                BigDecimal originalPrice = multiply;
                if (costPrice != null) {
                    int priceBelowCost = Config.getPriceBelowCost();
                    if (originalPrice.compareTo(costPrice) == -1) {
                        if (priceBelowCost == 1) {
                            message.append(commodityBarcode + MessageConstant.MSG_SALES_PRICE_IS_LESS_THAN_COST_BAN_SALE +
                                    String.format("-【%s】", costPrice.toString()) + "<br>"
                            );
                            count++;
                            falg = false;
                        } else if (priceBelowCost == 2) {
                            message.append(commodityBarcode + MessageConstant.MSG_SALES_PRICE_IS_LESS_THAN_COST_TIPS +
                                    String.format("-【%s】", costPrice.toString()) + "<br>"
                            );
                            count++;
                        }
                    }
                }
            }
        }
        message.append("</html>");
        if (count > 0) {
            MessageDialog.show(message.toString());
        }

        return falg;
    }

}
