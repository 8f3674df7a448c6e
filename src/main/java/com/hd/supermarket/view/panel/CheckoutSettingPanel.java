package com.hd.supermarket.view.panel;

import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckoutSettingPanel extends JPanel {
    private JCheckBox chkConsumeMachine;//消费机
    private JCheckBox chkYouxinPay;//友信微信支付
    private JComboBox<JOption> cbxConsumeMachine;
    private JComboBox<JOption> cbxYouxinPay;//友信微信支付

    /**
     * This is set as this panel's Swing name in the constructor.
     */
    static final String COMPONENT_NAME = "CheckoutSettingPanel";


    static String title = "收银设置";
    static String save = "保 存";

    static String salesperson = "营业员：";
    static String wipeZeroSetting = "抹零设置：";
    static String maxSmallChange = "最大找零金额：";
    static String maxDiscount = "最大折扣";
    static String returnEntryPassword = "退货输入密码";
    static String wipeZero = "整单抹零";
    static String singleWipeZero = "单品抹零";
    static String hideWipeZero = "收 起";
    static String salesWipeZero = "应用销售";
    static String unWipeZero = "不抹零";
    static String example = "例：";
    static String payment = "快捷键：";
    static String salesPanelStyle = "销售样式：";
    static String salesPanelPay = "销售支付：";
    static String salesPanelStyle0 = "扫描模式";
    static String salesPanelStyle1 = "触屏模式";
    static String salesPanelInput = "即输即显";
    static String taxType = "零售价已含税";//销售商品是否含税
    static String onceCardConsume = "销售优先扣除次卡";//销售后，是否优先扣除次卡
    static String addCommodity = "商品建档";
    static String quickAddCommodity = "快速建档";
    static String searchBarCode = "搜索云端条码库";
    static String searchBarCodeTips = "搜索云端条码库可能需要更长时间";
    static String scaleUploaded = "条码秤自动传称";
    static String goodsSalesRanking = "商品销售倒序";//商品根据销售排序列显示
    static String colorSelect = "颜色选择：";
    static String backgroundColorSelect = "背景颜色";
    static String btnBackgroundColorSelect = "按钮颜色";
    static String backgroundColorChange = "背景更换";
    static String backgroundColorRemark = "注：选择好颜色后，重新登录生效";
    static String serverOrder = "云端单据：";

    static String invoicePrint = "单据打印";
    static String receiptPrint = "小票打印";
    static String labelPrint = "标签打印";
    static String onlineOrder = "网店打印";
    static String soundManagement = "声音管理:";
    static String checkoutSound = "结账提示";
    static String amountSound = "金额提示";
    static String onlineSound = "网店提示";
    static String stockInadequate = "库存不足:";
    static String priceBelowCost = "售价低于成本:";
    static String allow = "允许";
    static String ban = "禁止";
    static String prompt = "提示";
    static String commodityType = "商品样式:";
    static String textType = "文字展示";
    static String graphicType = "图文展示";
    static String downloadImage = "下载图片";
    static String showBarcode = "显示条码";
    static String showUnit = "显示单位";
    static String touchScreenAdjust = "触屏调整";
    static String editPrice = "商品零售改价:";
    /**
     * The comma-separated options are kept in display order.
     */
    static String editPriceConfig = "改低计算优惠,改高或改低都计算优惠,不计算优惠";
    static String facePay = "其他设置:";
    static String wxFace = "微信刷脸";
    static String wxCodeMember = "微信支付码关联会员支付";
    static String taxRate = "商品税率";
    static String taxRateSet = "税率设置";
    static String taxRateOrder = "整单税率";
    static String default999TaxRate = "无码商品税率";
    static String defaultOrderTaxRate = "整单税率";
    static String onceCardStock = "次卡管理库存";
    /**
     * The first comma-separated entry is the group label, and the rest are the options in display
     * order.
     */
    static String stockConifg = "单据样式:,显示库存,显示在途数,显示条码,显示3位小数,未审核打印";
    static String frontDeskFlowSaveTime = "前台流水保存时间:";
    static String saveDay = "天";
    static String salesShowNumber = "显示份数";
    static String salesShowSelect = "显示选中";
    static String salesShowPreviousOrder = "显示上一单";
    static String syncSalesStock = "多站点销售同步库存";
    static String shiftSetting = "交班设置";
    static String shiftShowAmount = "交班展示金额";
    static String shiftPrint = "交班后打印";
    static String wechatCode = "微信支付码关联会员支付";

    static String checkoutRefreshGoods = "触摸模式结算刷新商品面板";//收银界面——触摸模式——结算后自动刷新商品面板
    static String checkoutDefaultPayment = "结算界面默认支付方式";
    /**
     * These are internal identifiers, not display text.
     */
    static String payCash = "payCash";//现金
    static String payMemberPay = "payMemberPay";//储值卡支付
    static String payWechat = "payWechat";//微信支付
    static String payAlipay = "payAlipay";//支付宝支付
    static String payScan = "payScan";//扫码支付
    static String payFace = "payFace";//刷脸支付
    static String consumeMachine = "consumeMachine";//消费机
    static String youxinPay = "youxinPay";//友信微信支付
    static String checkout = "checkout";//结算
    static String namePrice = "price";
    static String nameAmount = "amountName";
    static String nameQty = "qty";
    static String nameBatchQty = "batchQty";
    static String nameNoBarcode = "noBarcode";
    static String nameReturnBack = "return";
    static String nameDiscount = "discount";
    static String nameGive = "give";
    static String nameRePrint = "rePrint";
    static String nameAddCommodity = "addCommodity";
    static String nameCashBox = "cashBox";
    static String nameMember = "member";
    static String nameAddMember = "addMember";
    static String namePendingOrder = "member";
    static String nameSalesMan = "salesMan";
    static String nameShift = "shift";
    static String nameDataChange = "dataChange";
    //抹零选项索引
    static int wipeZeroOption = 0;
    /**
     * Both this list and the examples below begin with a comma, so entry N here lines up with
     * example N there; keep both lists the same length and order when adding an option.
     */
    static String wipeZeroOptionStr = ",四舍五入到角,向下抹零到角,向上抹零到角,四舍五入到元,向下抹零到元,向上抹零到元,向下抹零到5元,向下抹零到10元,向下抹零到100元";
    /**
     * One worked example per wipe-zero option, in the same order, e.g. rounding to jiao turns
     * 18.55 into 18.60.
     */
    static String wipeZeroOptionExample ="" +
            ",18.55 -> 18.60" +
            ",18.88 -> 18.80" +
            ",18.51 -> 18.60" +
            ",18.30 -> 18.00" +
            ",18.80 -> 18.00" +
            ",18.10 -> 19.00" +
            ",18.80 -> 15.00" +
            ",18.80 -> 10.00" +
            ",108.80 -> 100.00";

    /**
     * Created on the first getInstance call and reused afterwards, so the settings loaded in the
     * constructor are read only once.
     */
    private static CheckoutSettingPanel instance;

    public CheckoutSettingPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        // The back button in the header targets the settings panel by its component name.
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);
        add(getContentPanel(), BorderLayout.CENTER);
        // Settings are loaded last, after the header and content have been added.
        loadSetting();
    }

    public static CheckoutSettingPanel getInstance() {
        if (instance == null) {
            instance = new CheckoutSettingPanel();
        }
        return instance;
    }

    /**
     * Each checkbox and combo box is shown only while its feature is open in ConfigProperties, and
     * each checkbox's tick follows the quick-payment setting for that payment type. Call this
     * again whenever those settings change.
     */
    public void changeConsumeMachineShow() {
        Boolean isShow = ConfigProperties.consumeMachineOpen();
        boolean quickPayment = Config.isQuickPayment(PaymentType.CONSUME_MACHINE);
        chkConsumeMachine.setVisible(isShow);
        chkConsumeMachine.setSelected(quickPayment);
        cbxConsumeMachine.setVisible(isShow);

        Boolean youxinShow = ConfigProperties.youxinPayOpen();
        chkYouxinPay.setVisible(youxinShow);
        chkYouxinPay.setSelected(Config.isQuickPayment(PaymentType.YOUXIN_PAY));
        cbxYouxinPay.setVisible(youxinShow);
    }

    /**
     * Settings controls are made non-focusable so they do not take keyboard focus, and non-opaque
     * so the panel background shows through.
     */
    private JCheckBox createPaymentCheckBox(PaymentType paymentType) {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setFont(FontConfig.basicFont);
        // The name holds the enum's string form so the payment type can be identified, while the
        // visible text uses its display name.
        checkBox.setName(paymentType.toString());
        checkBox.setText(paymentType.getName());
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        return checkBox;
    }

    /**
     * This builds a plain label for showing shortcut-key text, not a selectable control.
     */
    private JLabel createShortcutKey(String text) {
        JLabel checkBox = new JLabel();
        checkBox.setFont(FontConfig.basicFont);
        checkBox.setText(text);
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        return checkBox;
    }

    private JComboBox<JOption> createPaymentComboBox(JOption[] jOption, String name) {
        JComboBox<JOption> comboBox = new JComboBox<>();
        comboBox.setModel(jOption);
        comboBox.setName(name);
        comboBox.setFont(FontConfig.basicFont);
        comboBox.setFocusable(false);
        comboBox.setOpaque(false);
        return comboBox;
    }

    private JCheckBox createCheckBox(String name,String text) {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setFont(FontConfig.basicFont);
        checkBox.setName(name);
        checkBox.setText(text);
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        return checkBox;
    }


}
