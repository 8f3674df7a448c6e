/*
 * Builds the checkout settings screen as one scrollable column of bordered sections holding
 * labels, toggles, radio buttons, combo boxes and text fields. Nearly every control's listener
 * writes its own ConfigProperties key as soon as it is used, and several also remove the current
 * SalesPanel instance from MainPanel or update SalesPanel directly. The constructor first calls
 * getContentPanel, which creates the controls and keeps the reloaded ones in fields, then
 * loadSetting, which copies stored values into those fields and attaches the shortcut listeners,
 * so that order must hold. getInstance shares one panel, and changeConsumeMachineShow and
 * changeQuickPanel let other code resync it.
 */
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
import com.hd.supermarket.common.App;
import java.awt.Color;
import java.util.Map;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.util.FacePoseUtils;
import java.util.List;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComponent;
import javax.swing.LayoutStyle.ComponentPlacement;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.swing.MessageDialog;
import java.awt.Dimension;
import java.math.BigDecimal;
import javax.swing.ButtonGroup;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JConfirmButton;
import java.awt.Component;
import java.util.ArrayList;
import javax.swing.JScrollPane;
import com.hd.supermarket.util.DateUtils;
import javax.swing.SwingUtilities;
import com.hd.supermarket.dataSynchronized.ImagesSynchronized;
import com.hd.supermarket.view.dialog.ColorSelectDialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Checkout settings panel that lets each payment method and sales action be bound to a shortcut
 * key chosen from the configured key map.
 *
 * Checkout settings panel. Every control writes to ConfigProperties as soon as it changes, so
 * there is no separate save or cancel step.
 *
 * Checkout settings panel. Each toggle and radio listener shown here writes its setting to
 * ConfigProperties as soon as it fires.
 *
 * Settings panel for checkout: how change is rounded off ("wipe zero"), the largest change
 * allowed, the sales screen style and the sales display toggles. Each control writes its own
 * ConfigProperties key as soon as it is used.
 *
 * Checkout settings screen. getContentPanel stacks the setting sections into one scrollable
 * column, and controls that other methods read or refill are kept in fields.
 *
 * Settings panel for checkout behaviour. Each control writes its value to ConfigProperties as soon
 * as it changes, so there is no separate save step.
 *
 * Builds the checkout setting rows. Every control writes its setting to ConfigProperties as soon
 * as it is used, so the panel holds no pending state that needs saving.
 *
 * 收银参数设置界面
 */
public class CheckoutSettingPanel extends JPanel {
    /**
     * Quick-payment tick box for PaymentType.CONSUME_MACHINE. It is visible only while
     * ConfigProperties.consumeMachineOpen() is true, and changeConsumeMachineShow re-reads that
     * flag after construction. Hidden or not, its isSelected value fills the seventh position of
     * the list that changeQuickPanel writes.
     */
    private JCheckBox chkConsumeMachine;//消费机
	//友信支付
    private JCheckBox chkYouxinPay;//友信微信支付
    /**
     * Shortcut-key box paired with chkConsumeMachine and shown or hidden with it. The shared item
     * listener in loadSetting matches its component name, consumeMachine, to store under
     * KEY_CONSUME_MACHINE. The duplicate check there includes it even while it is hidden, so
     * choosing its key in another box clears it.
     */
    private JComboBox<JOption> cbxConsumeMachine;
	//友信支付
    private JComboBox<JOption> cbxYouxinPay;//友信微信支付

    /**
     * Passed to setName in the constructor, so the panel carries this string as its Swing
     * component name.
     */
    static final String COMPONENT_NAME = "CheckoutSettingPanel";


    /**
     * Heading passed to BackNavigationBarPanel.load in initComponents; save below is read only by
     * createSaveAndCancelPanel.
     */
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
    /**
     * Bold heading of the shortcut section. createQuickPaymentPanel gives it a fixed 100-pixel
     * width, and the later rows there open with 120-pixel gaps so their columns line up past it.
     */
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
    /**
     * Text of lblSearchBarcodeTips, which is visible only while ConfigProperties.isSearchBarCode()
     * returns true.
     */
    static String searchBarCodeTips = "搜索云端条码库可能需要更长时间";
    static String scaleUploaded = "条码秤自动传称";
    static String goodsSalesRanking = "商品销售倒序";//商品根据销售排序列显示
    static String colorSelect = "颜色选择：";
    static String backgroundColorSelect = "背景颜色";
    static String btnBackgroundColorSelect = "按钮颜色";
    static String backgroundColorChange = "背景更换";
    /**
     * Text of lblRemark, which is shown and hidden together with the two color picker buttons.
     */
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
    //商品零售改价配置
    static String editPrice = "商品零售改价:";
    /**
     * Split on commas into exactly three texts. editPriceConfigPanel gives them, in this order, to
     * the radio buttons named "0", "1" and "2", and that name is what EDIT_PRICE_CONFIG stores, so
     * the text order must match the stored codes.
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
     * Comma-separated texts read by index. stockConfigPanel uses entry 0 as its heading and
     * entries 1 to 5 as its toggle captions, and createSalesPanelStylePanel reuses entry 1 for its
     * stock-count caption. Removing an entry shifts every later index and changes both readers.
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
     * Component names of the payment shortcut boxes. The item listener in loadSetting compares a
     * box's name with these strings to pick the ConfigProperties key it writes, and uses them as
     * keys of its duplicate-check maps, so each must differ from every other box name. The
     * matching tick boxes are named by PaymentType.toString() instead.
     */
    static String payCash = "payCash";//现金
    static String payMemberPay = "payMemberPay";//储值卡支付
    static String payWechat = "payWechat";//微信支付
    static String payAlipay = "payAlipay";//支付宝支付
    static String payScan = "payScan";//扫码支付
	//离线人脸支付
    static String payFace = "payFace";//刷脸支付
    static String consumeMachine = "consumeMachine";//消费机
	//友信支付
    static String youxinPay = "youxinPay";//友信微信支付
	//快捷结算
    static String checkout = "checkout";//结算
    /**
     * Names of the non-payment shortcut boxes, used the same way as the payment names above;
     * nameAmount is "amountName", not "amount". A value repeated in this block would make two
     * boxes share one slot in the duplicate-check maps and one branch of the key dispatch.
     */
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
	static String namePendingOrder = "pendingOrder";
    static String nameSalesMan = "salesMan";
    static String nameShift = "shift";
    static String nameDataChange = "dataChange";
    //抹零选项索引
    static int wipeZeroOption = 0;
    /**
     * Options of the rounding value panel. The string starts with a comma, so split yields an
     * empty entry 0 that createWipeZeroValuePanel skips. Entries 1 to 9 become the nine buttons,
     * and each button's name is its index, which is the value passed to Config.setWipeZeroValue.
     */
    static String wipeZeroOptionStr = ",四舍五入到角,向下抹零到角,向上抹零到角,四舍五入到元,向下抹零到元,向上抹零到元,向下抹零到5元,向下抹零到10元,向下抹零到100元";
    /**
     * Example texts kept index-aligned with wipeZeroOptionStr, also with an empty entry 0. Button
     * i is labelled with entry i, so the button named "1" shows 18.55 -> 18.60 and the one named
     * "9" shows 108.80 -> 100.00. Adding an option means adding to both strings at the same
     * position.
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
     * Panel returned by getInstance; it is null until the first call creates one, and every later
     * call returns that same object.
     */
    private static CheckoutSettingPanel instance;

    /**
     * setLayout runs before initComponents because the sections are added there with
     * BorderLayout.NORTH and CENTER constraints.
     */
    public CheckoutSettingPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * Order matters: getContentPanel creates every control field that loadSetting reads, so
     * calling loadSetting first would dereference null fields. The navigation bar goes NORTH and
     * the scroll pane CENTER.
     */
    private void initComponents() {
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);
        add(getContentPanel(), BorderLayout.CENTER);
        loadSetting();
    }

    /**
     * Creates the panel on first use; building it also runs loadSetting, so the first call reads
     * every stored setting the screen shows.
     */
    public static CheckoutSettingPanel getInstance() {
        if (instance == null) {
            instance = new CheckoutSettingPanel();
        }
        return instance;
    }

    /**
     * Re-syncs the consume-machine row after its open flag changes, since the cached panel read it
     * only during construction. Each tick box also receives its stored quick-payment state;
     * because loadSetting has already attached the change listener, a setSelected that changes the
     * state can run changeQuickPanel and rewrite KEY_QUICK_PAYMENT.
     */
    public void changeConsumeMachineShow() {
        Boolean isShow = ConfigProperties.consumeMachineOpen();
        boolean quickPayment = Config.isQuickPayment(PaymentType.CONSUME_MACHINE);
        chkConsumeMachine.setVisible(isShow);
        chkConsumeMachine.setSelected(quickPayment);
        cbxConsumeMachine.setVisible(isShow);

        // Same visibility and selection pass for chkYouxinPay and cbxYouxinPay, driven by
        // youxinPayOpen() and the stored YOUXIN_PAY quick-payment state.
        Boolean youxinShow = ConfigProperties.youxinPayOpen();
        chkYouxinPay.setVisible(youxinShow);
        chkYouxinPay.setSelected(Config.isQuickPayment(PaymentType.YOUXIN_PAY));
        cbxYouxinPay.setVisible(youxinShow);
    }

    /**
     * Tick box whose text is the payment type's getName() and whose component name is its
     * toString(). It is non-focusable and non-opaque like the other builders here, so the bordered
     * section behind it shows through.
     */
    private JCheckBox createPaymentCheckBox(PaymentType paymentType) {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setFont(FontConfig.basicFont);
        checkBox.setName(paymentType.toString());
        checkBox.setText(paymentType.getName());
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        return checkBox;
    }

    /**
     * Returns a plain JLabel: the non-payment shortcut rows have only a caption and a key box,
     * with no enable switch.
     */
    private JLabel createShortcutKey(String text) {
        JLabel checkBox = new JLabel();
        checkBox.setFont(FontConfig.basicFont);
        checkBox.setText(text);
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        return checkBox;
    }

    /**
     * The caller supplies the option array and the component name; the name is what the item
     * listener in loadSetting uses to decide which ConfigProperties key the chosen value is
     * written to.
     */
    private JComboBox<JOption> createPaymentComboBox(JOption[] jOption, String name) {
        JComboBox<JOption> comboBox = new JComboBox<>();
        comboBox.setModel(jOption);
        comboBox.setName(name);
        comboBox.setFont(FontConfig.basicFont);
        comboBox.setFocusable(false);
        comboBox.setOpaque(false);
        return comboBox;
    }

    /**
     * Generic tick box with the given component name and text, styled like the payment tick boxes.
     */
    private JCheckBox createCheckBox(String name,String text) {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setFont(FontConfig.basicFont);
        checkBox.setName(name);
        checkBox.setText(text);
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        return checkBox;
    }

	//快捷支付相关设置
	
    private JCheckBox chkPayCash;
    /**
     * Quick-payment tick boxes. loadSetting ticks them from Config.isQuickPayment and attaches the
     * change listener that calls changeQuickPanel, which writes their states in its own fixed
     * order, not the order declared here.
     */
    private JCheckBox chkPayMemberCard;
    private JCheckBox chkPayWechat;
    private JCheckBox chkPayAlipay;
    private JCheckBox chkPayScan;
    private JCheckBox chkPayFace;
	//快捷结算
    private JCheckBox chkCheckout;
    /**
     * Captions of the non-payment shortcut rows; they hold no state and are fields only so
     * createQuickPaymentPanel can place them in its layout.
     */
    private JLabel chkPrice;
    private JLabel chkAmount;
    private JLabel chkQty;
    private JLabel chkBatchQty;
    private JLabel chkNoBarCode;
    private JLabel chkReturn;
    private JLabel chkDiscount;
    private JLabel chkGive;
    private JLabel chkRePrint;
    private JLabel chkAddCommodity;
    private JLabel chkCashBox;
    private JLabel chkMember;
    private JLabel chkAddMember;
    private JLabel chkSalesMan;
    private JLabel chkPendingOrder;
    private JLabel chkDataChange;
    private JLabel chkShift;
    /**
     * Shortcut-key boxes, all filled from the same option array in createQuickPaymentPanel.
     * loadSetting selects each from its stored key and then attaches one shared item listener that
     * writes the choice and clears any other box holding the same key.
     */
    private JComboBox<JOption> cbxPayCash;
    private JComboBox<JOption> cbxPayMemberCard;
    private JComboBox<JOption> cbxPayWechat;
    private JComboBox<JOption> cbxPayAlipay;
    private JComboBox<JOption> cbxPayScan;
    private JComboBox<JOption> cbxPayFace;
	//快捷结算
    private JComboBox<JOption> cbxCheckout;
    private JComboBox<JOption> cbxPrice;
    private JComboBox<JOption> cbxAmount;
    private JComboBox<JOption> cbxQty;
    private JComboBox<JOption> cbxBatchQty;
    private JComboBox<JOption> cbxNoBarcode;
    private JComboBox<JOption> cbxReTurn;
    private JComboBox<JOption> cbxDiscount;
    private JComboBox<JOption> cbxGive;
    private JComboBox<JOption> cbxRePrint;
	//新增商品
    private JComboBox<JOption> cbxAddCommodity;
    private JComboBox<JOption> cbxCashBox;
	//会员
    private JComboBox<JOption> cbxMember;
	//快捷添加会员
    private JComboBox<JOption> cbxAddMember;
    private JComboBox<JOption> cbxSalesMan;
    private JComboBox<JOption> cbxPendingOrder;
    private JComboBox<JOption> cbxShift;
    private JComboBox<JOption> cbxDataChange;



    /**
     * Builds the shortcut section: payment tick boxes, caption labels, one key box per action and
     * a red restart hint. Every key box draws its options from
     * ConfigProperties.getPaymentKeyMap(), with a blank first entry meaning no key. Stored
     * selections and most listeners are added later by loadSetting; only chkCheckout's listener is
     * attached here.
     */
    private JPanel createQuickPaymentPanel(){
        JPanel quickPaymentPanel = new JPanel();

        javax.swing.JLabel lblPayment = new javax.swing.JLabel();

        // BOMMON_BORDER and a transparent background are applied the same way to every section, so
        // the sections look alike in the content column.
        quickPaymentPanel.setBorder(App.Swing.BOMMON_BORDER);
        quickPaymentPanel.setOpaque(false);

        lblPayment.setFont(FontConfig.boldFont);
        lblPayment.setText(payment);

        // chkPayScan maps to PaymentType.SAOBEI_PAY. The tick boxes are named by
        // PaymentType.toString(), unlike the key boxes, which use the string constants declared
        // above.
        chkPayCash = createPaymentCheckBox(PaymentType.CASH);
        chkPayMemberCard = createPaymentCheckBox(PaymentType.MEMBER_PAY);
        chkPayWechat = createPaymentCheckBox(PaymentType.WECHAT_PAY);
        chkPayAlipay = createPaymentCheckBox(PaymentType.ALIPAY);
        chkPayScan = createPaymentCheckBox(PaymentType.SAOBEI_PAY);
        chkPayFace = createPaymentCheckBox(PaymentType.FACE_PAY);
        chkConsumeMachine = createPaymentCheckBox(PaymentType.CONSUME_MACHINE);
        // Hidden unless the consume-machine flag is on; cbxConsumeMachine copies this visibility
        // below and changeConsumeMachineShow re-applies it later. chkYouxinPay follows the same
        // pattern with youxinPayOpen().
        chkConsumeMachine.setVisible(ConfigProperties.consumeMachineOpen());
        chkYouxinPay = createPaymentCheckBox(PaymentType.YOUXIN_PAY);
        chkYouxinPay.setVisible(ConfigProperties.youxinPayOpen());

        //自定义11 在此用于快捷结账总额
        chkCheckout = createPaymentCheckBox(PaymentType.CUSTOM_11);

        // Captions are fixed texts given here rather than static fields; only their placement in
        // the layout ties each one to the key box beside it.
        chkPrice = createShortcutKey("价格");
        chkAmount = createShortcutKey("金额");
        chkQty = createShortcutKey("数量");
        chkBatchQty = createShortcutKey("批量数量");
        chkNoBarCode = createShortcutKey("无码商品");
        chkReturn = createShortcutKey("退货");
        chkDiscount = createShortcutKey("折扣");
        chkGive = createShortcutKey("赠送");
        chkRePrint = createShortcutKey("重打小票");
        chkAddCommodity = createShortcutKey("添加商品");
        chkCashBox = createShortcutKey("钱箱");
        chkMember = createShortcutKey("会员");
        chkAddMember = createShortcutKey("添加会员");
        chkDataChange = createShortcutKey("数据交换");
        chkShift = createShortcutKey("交班");

        chkPendingOrder = createShortcutKey("挂单取单");
        chkSalesMan = createShortcutKey("营业员");

        // chkCheckout stores its own SALES_CHECKOUT_BTN_SHOW value and tells SalesPanel to show or
        // hide its checkout button at once. It is not among the boxes loadSetting hooks to
        // changeQuickPanel, so its state never enters KEY_QUICK_PAYMENT.
        chkCheckout.addActionListener(e -> {
            ConfigProperties.setString(ConfigProperties.SALES_CHECKOUT_BTN_SHOW, String.valueOf(chkCheckout.isSelected()));
            SalesPanel.getInstance().refreshCheckoutButton(chkCheckout.isSelected());
        });

        // Option source for every key box. Option order follows the keySet iteration order of the
        // returned map, and each JOption gets the map value first and the map key second;
        // loadSetting later selects by map value, while the item listener stores
        // getSelectItemStringValue().
        Map<String, String> paymentKeyMap = ConfigProperties.getPaymentKeyMap();
        // One slot more than the map size for the blank entry at index 0; a map with 12 keys gives
        // 13 options, indices 0 to 12. The duplicate check in loadSetting resets a conflicting box
        // with setSelectedIndex(0), which lands on this blank entry.
        JOption[] jOptions = new JOption[paymentKeyMap.keySet().size() + 1];
        jOptions[0] = new JOption("");
        int i = 1;
        // i starts at 1 so the loop fills only the slots after the blank entry.
        for (String key : paymentKeyMap.keySet()) {
            jOptions[i] = new JOption(paymentKeyMap.get(key), key);
            i++;
        }

        // Every key box receives the same jOptions array; each box's component name decides which
        // setting it writes.
        cbxPayCash = createPaymentComboBox(jOptions, payCash);
        cbxPayMemberCard = createPaymentComboBox(jOptions, payMemberPay);
        cbxPayWechat = createPaymentComboBox(jOptions, payWechat);
        cbxPayAlipay = createPaymentComboBox(jOptions, payAlipay);
        cbxPayScan = createPaymentComboBox(jOptions, payScan);
        cbxPayFace = createPaymentComboBox(jOptions, payFace);
        cbxAmount = createPaymentComboBox(jOptions, nameAmount);
        cbxConsumeMachine = createPaymentComboBox(jOptions, consumeMachine);
        // Kept in step with chkConsumeMachine so the caption and key box appear or vanish
        // together; cbxYouxinPay does the same with chkYouxinPay below.
        cbxConsumeMachine.setVisible(chkConsumeMachine.isVisible());
        cbxYouxinPay = createPaymentComboBox(jOptions, youxinPay);
        cbxYouxinPay.setVisible(chkYouxinPay.isVisible());
        cbxCheckout = createPaymentComboBox(jOptions, checkout);
        cbxPrice = createPaymentComboBox(jOptions, namePrice);
        cbxQty = createPaymentComboBox(jOptions, nameQty);
        cbxBatchQty = createPaymentComboBox(jOptions, nameBatchQty);
        cbxNoBarcode = createPaymentComboBox(jOptions, nameNoBarcode);
        cbxRePrint = createPaymentComboBox(jOptions, nameRePrint);
        cbxReTurn = createPaymentComboBox(jOptions, nameReturnBack);
        cbxDiscount = createPaymentComboBox(jOptions, nameDiscount);
        cbxGive = createPaymentComboBox(jOptions, nameGive);
        cbxAddCommodity = createPaymentComboBox(jOptions, nameAddCommodity);
        cbxCashBox = createPaymentComboBox(jOptions, nameCashBox);
        cbxMember = createPaymentComboBox(jOptions, nameMember);
        cbxAddMember = createPaymentComboBox(jOptions, nameAddMember);
        cbxSalesMan = createPaymentComboBox(jOptions, nameSalesMan);
        cbxPendingOrder = createPaymentComboBox(jOptions, namePendingOrder);
        cbxShift = createPaymentComboBox(jOptions, nameShift);
        cbxDataChange = createPaymentComboBox(jOptions, nameDataChange);

        // Shown in red beside the shortcut rows; the listeners write a new key straight away,
        // while this text tells the user the change applies after a restart.
        JLabel labelTips = new JLabel("修改快捷键需要重启软件生效");
        labelTips.setForeground(Color.red);
        GroupLayout quickPaymentPanelLayout = new GroupLayout(quickPaymentPanel);
        quickPaymentPanel.setLayout(quickPaymentPanelLayout);
        // Horizontal layout: five rows, each a sequential group of caption and box pairs 100
        // pixels wide separated by 18-pixel gaps. Only the first row starts with lblPayment; the
        // others start with a fixed 120-pixel gap so their columns line up under it. This group
        // sets x positions only; the vertical group below decides which row is drawn on top.
        quickPaymentPanelLayout.setHorizontalGroup(
                quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblPayment, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkSalesMan, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxSalesMan, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)

                                .addComponent(chkReturn, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxReTurn, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)
                                .addComponent(chkPayCash, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxPayCash, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)
                                .addComponent(chkPayMemberCard, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxPayMemberCard, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)
                                .addComponent(chkPayWechat, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxPayWechat, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, 18)
                        ).addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                   .addContainerGap()
                                   .addContainerGap(120,120)//根据上一行，使快捷键按钮排列出对称形状
                                   .addComponent(chkPayAlipay, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxPayAlipay, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkPayScan, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxPayScan, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkCheckout, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxCheckout, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkPayFace, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxPayFace, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkConsumeMachine, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxConsumeMachine, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(chkYouxinPay, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(cbxYouxinPay, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(18, 18)
                                   .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                   .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                          .addContainerGap()
                          .addContainerGap(120,120)//根据上一行，使快捷键按钮排列出对称形状
                          .addComponent(chkPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(chkAmount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxAmount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(chkQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(chkBatchQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxBatchQty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(chkGive, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addComponent(cbxGive, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(18, 18)
                          .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                          .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                               .addContainerGap()
                               .addContainerGap(120,120)//根据上一行，使快捷键按钮排列出对称形状
                               .addComponent(chkNoBarCode, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxNoBarcode, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(chkDiscount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxDiscount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(chkRePrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxRePrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(chkAddCommodity, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxAddCommodity, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(chkCashBox, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addComponent(cbxCashBox, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(18, 18)
                               .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                              .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                       .addContainerGap()
                                       .addContainerGap(120,120)//根据上一行，使快捷键按钮排列出对称形状
                                       .addComponent(chkMember, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxMember, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(chkAddMember, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxAddMember, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(chkPendingOrder, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxPendingOrder, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(chkShift, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxShift, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(chkDataChange, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(cbxDataChange, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(18, 18)
                                       .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                       .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                               );
        // Vertical layout: five parallel groups of 30-pixel controls with 10-pixel gaps. On-screen
        // order is set here, not by the horizontal group: the price row comes first, then
        // no-barcode, member, salesman and cash, and the alipay row with the hint last. Moving a
        // control to another row means moving it in both groups.
        quickPaymentPanelLayout.setVerticalGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                  .addComponent(lblPayment, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                  .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                     .addComponent(chkPrice, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkBatchQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkGive, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPrice, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxBatchQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxGive, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                     .addComponent(chkNoBarCode, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkRePrint, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkAddCommodity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkCashBox, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxNoBarcode, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxRePrint, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxAddCommodity, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxCashBox, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                     .addComponent(chkMember, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkAddMember, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkPendingOrder, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkShift, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkDataChange, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxMember, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxAddMember, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPendingOrder, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxShift, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxDataChange, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                     .addComponent(chkSalesMan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkPayCash, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkReturn, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxReTurn, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkPayMemberCard, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(chkPayWechat, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxSalesMan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPayCash, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPayMemberCard, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                     .addComponent(cbxPayWechat, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)
                                           .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addComponent(chkPayAlipay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxPayAlipay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkPayScan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkConsumeMachine, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkYouxinPay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkCheckout, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxPayScan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxConsumeMachine, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxYouxinPay, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxCheckout, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(chkPayFace, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cbxPayFace, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                           )
                                           .addContainerGap(10, 10)))
                        .addContainerGap())
        );

        return  quickPaymentPanel;
    }

	//开单界面支持快捷增加商品
	private JToggleButton toggleBtnQuickAddCommodity;
	//自动弹出商品筛选
	private JToggleButton toggleBtnSearchBarcode;
	//自动弹出商品筛选说明
	private JLabel lblSearchBarcodeTips;
	//自动上传电子秤数据
	private JToggleButton toggleBtnScaleUploaded;
	private JToggleButton toggleBtnGoodsSalesRanking;
	private JToggleButton toggleBtnTaxRate;
	private JToggleButton toggleBtnTaxRateOrder;
	private JToggleButton toggleBtnShiftPrint;
	private JToggleButton toggleBtnShiftShowAmount;

	private JCheckBox chkTaxType;
	private JCheckBox chkTaxTypeOrder;
	private JTextField txtDefault999TaxRate;
	private JTextField txtDefaultOrderTaxRate;


	/**
	 * Builds the product-creation row with four toggles: quick add, barcode search, scale upload
	 * and goods sales ranking. Each toggle writes the string form of its isOFF() to its own key
	 * when clicked; their starting states are set later by loadSetting.
	 */
	private JPanel createAddCommodityPanel() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();
		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);
		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(addCommodity + ":");
		JLabel lblItem = new JLabel(quickAddCommodity);
		toggleBtnQuickAddCommodity = new JToggleButton();
		toggleBtnQuickAddCommodity
				.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_QUICK_ADD_COMMODITY,
						toggleBtnQuickAddCommodity.isOFF() + ""));
		JLabel lblSearchBarcode = new JLabel(searchBarCode);
		lblSearchBarcodeTips = new JLabel(searchBarCodeTips);
		toggleBtnSearchBarcode = new JToggleButton();
		// Writes first, then re-reads isSearchBarCode() so the hint label follows the stored value
		// rather than the button itself; loadSetting applies the same rule when the panel loads.
		toggleBtnSearchBarcode.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SEARCH_BAR_CODE, toggleBtnSearchBarcode.isOFF() + "");
			lblSearchBarcodeTips.setVisible(ConfigProperties.isSearchBarCode());
		});

		JLabel lblScaleUploaded = new JLabel(scaleUploaded);
		toggleBtnScaleUploaded = new JToggleButton();
		// The scale-upload toggle and the sales-ranking toggle below only store their flags;
		// nothing else on this screen depends on them.
		toggleBtnScaleUploaded
				.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SCALE_UPLOADED,
						toggleBtnScaleUploaded.isOFF() + ""));
		
		JLabel lblGoodsSalesRanking = new JLabel(goodsSalesRanking);
		toggleBtnGoodsSalesRanking = new JToggleButton();
		toggleBtnGoodsSalesRanking.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_GOODS_SALES_RANKING,
						toggleBtnGoodsSalesRanking.isOFF() + ""));


		// Single row: the bold heading takes 100 pixels, then caption and toggle pairs with fixed
		// toggle widths of 100, 50, 60 and 60; the trailing container gap absorbs any spare width.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblItem)
								.addComponent(toggleBtnQuickAddCommodity, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)

								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblSearchBarcode)
								.addComponent(toggleBtnSearchBarcode, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)


								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblSearchBarcodeTips)
								.addGap(20)
								
								.addComponent(lblScaleUploaded)
								.addComponent(toggleBtnScaleUploaded, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblGoodsSalesRanking)
								.addComponent(toggleBtnGoodsSalesRanking, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)

								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// All parts share one parallel row; toggles are held at 22 pixels high while the heading
		// can stretch to the row height.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblItem)
								.addComponent(toggleBtnQuickAddCommodity, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblSearchBarcode)
								.addComponent(toggleBtnSearchBarcode, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblSearchBarcodeTips)
								.addComponent(lblScaleUploaded)
								.addComponent(toggleBtnScaleUploaded, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblGoodsSalesRanking)
								.addComponent(toggleBtnGoodsSalesRanking, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		return panel;
	}

	// 设置税率
	private JPanel taxRateSet() {
		// Builds the tax-rate row: a product tax toggle and an order tax toggle, each with a tick
		// box, a rate field and a % sign visible only while that mode is enabled. Unlike most
		// sections it reads its starting states here; loadSetting later resets only
		// toggleBtnTaxRate's status.
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();
		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);
		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(taxRateSet + ":");
		JLabel lblTaxTate = new JLabel(taxRate);
		JLabel lblTaxTateOrder = new JLabel(taxRateOrder);
		JLabel lblDefault999TaxTate = new JLabel(default999TaxRate);
		// Starting visibility of the product rate label, field, % sign and chkTaxType all comes
		// from isEnableTaxRate(), and the toggle listener below re-applies the same rule after
		// each click.
		lblDefault999TaxTate.setVisible(ConfigProperties.isEnableTaxRate());
		txtDefault999TaxRate = new JTextField();
		txtDefault999TaxRate.setVisible(ConfigProperties.isEnableTaxRate());
		txtDefault999TaxRate.setHorizontalAlignment(SwingConstants.RIGHT);
		// The stored rate is placed before the document listener is attached, so this first fill
		// does not write the key back.
		txtDefault999TaxRate.setText(ConfigProperties.getDefault999TaxRate().toString());
		// Selecting the whole text on focus lets a typed value replace the old rate instead of
		// being appended to it.
		txtDefault999TaxRate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDefault999TaxRate.setSelectionStart(0);
				txtDefault999TaxRate.setSelectionEnd(txtDefault999TaxRate.getText().length());
			}
		});
		// Stores the field's text as typed on every change through the project's
		// DocumentListener.changeValue; no parsing or range check happens here, so whatever the
		// field holds is what KEY_DEFAULT_999_TAX_RATE receives.
		txtDefault999TaxRate.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changeValue(DocumentEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_DEFAULT_999_TAX_RATE, txtDefault999TaxRate.getText());
			}
		});
		
		JLabel lblDefault999TaxTatePer = new JLabel("%");
		lblDefault999TaxTatePer.setVisible(ConfigProperties.isEnableTaxRate());
		JLabel lblDefaultOrderTaxTate = new JLabel(defaultOrderTaxRate);
		lblDefaultOrderTaxTate.setVisible(ConfigProperties.isEnableTaxRateOrder());
		txtDefaultOrderTaxRate = new JTextField();
		txtDefaultOrderTaxRate.setVisible(ConfigProperties.isEnableTaxRateOrder());
		txtDefaultOrderTaxRate.setHorizontalAlignment(SwingConstants.RIGHT);
		// Same pattern as the product rate: the text is set before listeners exist, so loading
		// does not re-store it, and visibility follows isEnableTaxRateOrder().
		txtDefaultOrderTaxRate.setText(ConfigProperties.getDefaultOrderTaxRate().toString());
		JLabel lblDefaultOrderTaxTatePer = new JLabel("%");
		lblDefaultOrderTaxTatePer.setVisible(ConfigProperties.isEnableTaxRateOrder());
		
		txtDefaultOrderTaxRate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDefaultOrderTaxRate.setSelectionStart(0);
				txtDefaultOrderTaxRate.setSelectionEnd(txtDefaultOrderTaxRate.getText().length());
			}
		});
		// Stores the order rate text unparsed on every change, mirroring the product rate
		// listener.
		txtDefaultOrderTaxRate.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void changeValue(DocumentEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_DEFAULT_ORDER_TAX_RATE, txtDefaultOrderTaxRate.getText());
			}
		});

		// Ticked when getTaxType() equals Utils.ONE; the listener stores "1" when ticked and "0"
		// when not, the same coding read back here.
		chkTaxType = createCheckBox("taxType", taxType);
		chkTaxType.setVisible(ConfigProperties.isEnableTaxRate());
		chkTaxType.setSelected(Utils.ONE.equals(ConfigProperties.getTaxType()));
		chkTaxType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_TAX_TYPE, chkTaxType.isSelected() ? "1" : "0");
			}
		});
		
		// Order-level twin of chkTaxType with the same text and the same "1"/"0" coding, but it
		// reads getTaxTypeOrder() and writes KEY_TAX_TYPE_ORDER.
		chkTaxTypeOrder = createCheckBox("taxType", taxType);
		chkTaxTypeOrder.setVisible(ConfigProperties.isEnableTaxRateOrder());
		chkTaxTypeOrder.setSelected(Utils.ONE.equals(ConfigProperties.getTaxTypeOrder()));
		chkTaxTypeOrder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_TAX_TYPE_ORDER, chkTaxTypeOrder.isSelected() ? "1" : "0");
			}
		});

		// Both setSelected and setStatus receive the stored flag, so the toggle's selection and
		// its status start in agreement.
		toggleBtnTaxRate = new JToggleButton();
		toggleBtnTaxRate.setSelected(ConfigProperties.isEnableTaxRate());
		toggleBtnTaxRate.setStatus(ConfigProperties.isEnableTaxRate());
		// Writes the string form of isOFF() to KEY_ENABLE_TAX_RATE, then shows or hides the
		// product tax controls from the value just stored. When isOFF() is true the order tax
		// toggle is forced off, its key set to "false" and its controls hidden, so after any click
		// at most one of the two tax modes is stored as enabled.
		toggleBtnTaxRate.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_ENABLE_TAX_RATE, this.toggleBtnTaxRate.isOFF() + "");
			chkTaxType.setVisible(ConfigProperties.isEnableTaxRate());
			lblDefault999TaxTatePer.setVisible(ConfigProperties.isEnableTaxRate());
			lblDefault999TaxTate.setVisible(ConfigProperties.isEnableTaxRate());
			txtDefault999TaxRate.setVisible(ConfigProperties.isEnableTaxRate());
			if(this.toggleBtnTaxRate.isOFF()) {
				this.toggleBtnTaxRateOrder.setSelected(false);
				this.toggleBtnTaxRateOrder.setStatus(false);
				ConfigProperties.setString(ConfigProperties.KEY_ENABLE_TAX_RATE_ORDER, Boolean.FALSE+"");
				chkTaxTypeOrder.setVisible(ConfigProperties.isEnableTaxRateOrder());
				lblDefaultOrderTaxTatePer.setVisible(ConfigProperties.isEnableTaxRateOrder());
				lblDefaultOrderTaxTate.setVisible(ConfigProperties.isEnableTaxRateOrder());
				txtDefaultOrderTaxRate.setVisible(ConfigProperties.isEnableTaxRateOrder());
			}
		});

		// Mirror of toggleBtnTaxRate for the order tax; its starting state is read only here,
		// since loadSetting does not touch this toggle.
		toggleBtnTaxRateOrder = new JToggleButton();
		toggleBtnTaxRateOrder.setSelected(ConfigProperties.isEnableTaxRateOrder());
		toggleBtnTaxRateOrder.setStatus(ConfigProperties.isEnableTaxRateOrder());
		// Same steps as the product listener with the roles swapped. Example: product tax stored
		// true, the user clicks here and isOFF() is true, so KEY_ENABLE_TAX_RATE_ORDER becomes
		// "true", KEY_ENABLE_TAX_RATE becomes "false", and the product tax tick box, rate field
		// and labels are hidden.
		toggleBtnTaxRateOrder.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_ENABLE_TAX_RATE_ORDER,
					this.toggleBtnTaxRateOrder.isOFF() + "");
			chkTaxTypeOrder.setVisible(ConfigProperties.isEnableTaxRateOrder());
			lblDefaultOrderTaxTatePer.setVisible(ConfigProperties.isEnableTaxRateOrder());
			lblDefaultOrderTaxTate.setVisible(ConfigProperties.isEnableTaxRateOrder());
			txtDefaultOrderTaxRate.setVisible(ConfigProperties.isEnableTaxRateOrder());
			if(this.toggleBtnTaxRateOrder.isOFF()) {
				this.toggleBtnTaxRate.setSelected(false);
				this.toggleBtnTaxRate.setStatus(false);
				ConfigProperties.setString(ConfigProperties.KEY_ENABLE_TAX_RATE, Boolean.FALSE+"");
				chkTaxType.setVisible(ConfigProperties.isEnableTaxRate());
				lblDefault999TaxTatePer.setVisible(ConfigProperties.isEnableTaxRate());
				lblDefault999TaxTate.setVisible(ConfigProperties.isEnableTaxRate());
				txtDefault999TaxRate.setVisible(ConfigProperties.isEnableTaxRate());
			}
		});
	
		

		// One row: heading, product tax toggle, tick box, an 18-pixel gap, a 50-pixel rate field
		// with %, a 20-pixel gap, then the same sequence for the order tax.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblTaxTate)
								.addComponent(toggleBtnTaxRate, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(chkTaxType)
								.addGap(18)
								.addComponent(lblDefault999TaxTate)
								.addComponent(txtDefault999TaxRate, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefault999TaxTatePer)

								.addGap(20)
								.addComponent(lblTaxTateOrder)
								.addComponent(toggleBtnTaxRateOrder, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)

								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(chkTaxTypeOrder)
								.addGap(18)
								.addComponent(lblDefaultOrderTaxTate)
								.addComponent(txtDefaultOrderTaxRate, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefaultOrderTaxTatePer)
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblTaxTate)
								.addComponent(toggleBtnTaxRate, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefault999TaxTate, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtDefault999TaxRate, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefault999TaxTatePer, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(chkTaxType, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblTaxTateOrder)
								.addComponent(toggleBtnTaxRateOrder, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefaultOrderTaxTate, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtDefaultOrderTaxRate, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefaultOrderTaxTatePer, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(chkTaxTypeOrder, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		return panel;
	}
	
	// 交班设置
	private JPanel shiftSetting() {
		// Builds the shift row with two toggles, show amount and print after shift. Each takes its
		// starting state from ConfigProperties here, loadSetting sets the same status again, and a
		// click stores the string form of isOFF() under SHIFT_SHOW_AMOUNT or SHIFT_PRINT.
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();
		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);
		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(shiftSetting + ":");
		JLabel lblShowAmount = new JLabel(shiftShowAmount);
		JLabel lblPrint = new JLabel(shiftPrint);
		
		toggleBtnShiftShowAmount = new JToggleButton();
		toggleBtnShiftShowAmount.setSelected(ConfigProperties.getShiftShowAmount());
		toggleBtnShiftShowAmount.setStatus(ConfigProperties.getShiftShowAmount());
		toggleBtnShiftShowAmount.addActionListener(e -> ConfigProperties.setString(ConfigProperties.SHIFT_SHOW_AMOUNT,
				toggleBtnShiftShowAmount.isOFF() + ""));

		toggleBtnShiftPrint = new JToggleButton();
		toggleBtnShiftPrint.setSelected(ConfigProperties.getShiftPrint());
		toggleBtnShiftPrint.setStatus(ConfigProperties.getShiftPrint());
		toggleBtnShiftPrint.addActionListener(e -> ConfigProperties.setString(ConfigProperties.SHIFT_PRINT,
				toggleBtnShiftPrint.isOFF() + ""));

		// Two caption and toggle pairs with 60-pixel toggles and a 20-pixel gap between the pairs.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblShowAmount)
								.addComponent(toggleBtnShiftShowAmount, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								
								.addGap(20)
								.addComponent(lblPrint)
								.addComponent(toggleBtnShiftPrint, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								
								.addComponent(lblShowAmount)
								.addComponent(toggleBtnShiftShowAmount, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								
								
								.addComponent(lblPrint)
								.addComponent(toggleBtnShiftPrint, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								)
						.addContainerGap()));
		
		return panel;
	}


	private JButton btnCancel;
	private JButton btnSave;
	//不清零
	private JRadioButton btnNotWipeZero;
	//一键清零
	private JRadioButton btnWipeZero;
	//单品清零
	private JRadioButton btnSingleWipeZero;
	//隐藏清零信息
	private JToggleButton btnHideWipeZero;
	//开启开单抹零
	private JToggleButton btnSalesWipeZero;
	/**
	 * Touch-screen scale box built by commodityTypePanel; loadSetting selects the stored factor
	 * and its item listener stores each new choice.
	 */
	private JComboBox<JOption> chkTypeAdjust;
	//启用发票打印
	private JToggleButton toggleBtnInvoicePrint;
	//启用小票打印
	private JToggleButton toggleBtnReceiptPrint;
	//启用标签打印
	private JToggleButton toggleBtnLabelPrint;
	//启用线上订单
	private JToggleButton toggleBtnOnlineOrder;
	
	/**
	 * Builds the server order row with four toggles for invoice, receipt, label and online-order
	 * printing. Each click stores the string form of isOFF() under its flag key and nothing else;
	 * loadSetting gives each toggle its starting status, reading a missing flag as false.
	 */
	private JPanel orderPushPanel() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();

		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);

		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(serverOrder);

		JLabel lblInvoicePrint = new JLabel(invoicePrint);
		toggleBtnInvoicePrint = new JToggleButton();
		toggleBtnInvoicePrint.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.INVOICE_PRINT_FLAG,
					"" + toggleBtnInvoicePrint.isOFF());
		});

		JLabel lblReceiptPrint = new JLabel(receiptPrint);
		toggleBtnReceiptPrint = new JToggleButton();
		toggleBtnReceiptPrint.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.RECEIPT_PRINT_FLAG,
					"" + toggleBtnReceiptPrint.isOFF());
		});

		JLabel lblLabelPrint = new JLabel(labelPrint);
		toggleBtnLabelPrint = new JToggleButton();
		toggleBtnLabelPrint.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.LABEL_PRINT_FLAG,
					"" + toggleBtnLabelPrint.isOFF());
		});

		JLabel lblOnlineOrder = new JLabel(onlineOrder);
		toggleBtnOnlineOrder = new JToggleButton();
		toggleBtnOnlineOrder.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.ONLINE_ORDER_FLAG,
					"" + toggleBtnOnlineOrder.isOFF());
		});

		// One row of caption and toggle pairs, toggles 100 pixels wide, separated by related gaps.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(lblInvoicePrint).addComponent(toggleBtnInvoicePrint,
										GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblReceiptPrint)
								.addComponent(toggleBtnReceiptPrint, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblLabelPrint)
								.addComponent(toggleBtnLabelPrint, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblOnlineOrder)
								.addComponent(toggleBtnOnlineOrder, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)));
		// All parts share one row; toggles are 22 pixels high and the heading stretches to the row
		// height.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.CENTER).addGroup(layout.createSequentialGroup()
				.addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(lblInvoicePrint)
						.addComponent(toggleBtnInvoicePrint, GroupLayout.PREFERRED_SIZE, 22,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(lblReceiptPrint)
						.addComponent(toggleBtnReceiptPrint, GroupLayout.PREFERRED_SIZE, 22,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(lblLabelPrint)
						.addComponent(toggleBtnLabelPrint, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblOnlineOrder).addComponent(toggleBtnOnlineOrder, GroupLayout.PREFERRED_SIZE,
								22, GroupLayout.PREFERRED_SIZE))
				.addContainerGap()));
		return panel;
	}
	private JToggleButton toggleBtnCheckoutSound;
	private JLabel lblAmountSound;
	private JToggleButton toggleBtnAmountSound;
	private JToggleButton toggleBtnOnlineSound;

	/**
	 * Builds the sound row with checkout, amount and online-order sound toggles. The amount toggle
	 * and its caption depend on the checkout toggle and are shown only while it is on, which is
	 * why lblAmountSound is a field that both this method and loadSetting reach.
	 */
	private JPanel soundManagePanel() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();

		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);

		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(soundManagement);

		JLabel lblCheckoutSound = new JLabel(checkoutSound);
		lblAmountSound = new JLabel(amountSound);
		toggleBtnCheckoutSound = new JToggleButton();
		// The lambda uses toggleBtnAmountSound, which is assigned a few lines below; this works
		// because the field is read when the click happens, not when the listener is created.
		toggleBtnCheckoutSound.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.CHECKOUT_SOUND_FLAG,
					"" + toggleBtnCheckoutSound.isOFF());
			// Visibility follows the isOFF() value just stored; loadSetting instead uses isON() on
			// the same toggle after setting its status.
			toggleBtnAmountSound.setVisible(toggleBtnCheckoutSound.isOFF());
			lblAmountSound.setVisible(toggleBtnCheckoutSound.isOFF());
		});

		// Stores AMOUNT_SOUND_FLAG only; hiding the toggle through the checkout toggle leaves this
		// stored value unchanged.
		toggleBtnAmountSound = new JToggleButton();
		toggleBtnAmountSound.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.AMOUNT_SOUND_FLAG,
					"" + toggleBtnAmountSound.isOFF());
		});

		JLabel lblOnlineSound = new JLabel(onlineSound);
		toggleBtnOnlineSound = new JToggleButton();
		toggleBtnOnlineSound.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.ONLINE_SOUND_FLAG,
					"" + toggleBtnOnlineSound.isOFF());
		});

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblCheckoutSound)
								.addComponent(toggleBtnCheckoutSound, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblAmountSound)
								.addComponent(toggleBtnAmountSound, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblOnlineSound)
								.addComponent(toggleBtnOnlineSound, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)));
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.CENTER)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addGroup(layout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(lblCheckoutSound)
										.addComponent(toggleBtnCheckoutSound, GroupLayout.PREFERRED_SIZE, 22,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(lblAmountSound)
										.addComponent(toggleBtnAmountSound, GroupLayout.PREFERRED_SIZE, 22,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(lblOnlineSound)
										.addComponent(toggleBtnOnlineSound, GroupLayout.PREFERRED_SIZE, 22,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));
		return panel;
	}
	private JToggleButton toggleBtnWXFace;
	private JToggleButton toggleBtnWXCodeMember;
	//开单同步库存扣除
	private JToggleButton toggleSyncSalesStock;
	
	/**
	 * Builds the other-settings row with three toggles: face payment, payment-code member link and
	 * multi-site stock sync. Only the face toggle has effects beyond storing its flag.
	 */
	private JPanel facePayPanel() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();

		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);

		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(facePay);

		JLabel lblWXFace = new JLabel(wxFace);
		toggleBtnWXFace = new JToggleButton();
		// Stores WX_FACE_PAY first. When isOFF() is true it runs FacePoseUtils.downloadInstall and
		// then startFacePayService, in that order, and shows the face tick box and key box;
		// otherwise it hides both and unticks chkPayFace. Unticking fires the change listener from
		// loadSetting, so changeQuickPanel rewrites KEY_QUICK_PAYMENT without face payment.
		toggleBtnWXFace.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.WX_FACE_PAY, "" + toggleBtnWXFace.isOFF());
			if (toggleBtnWXFace.isOFF()) {
				FacePoseUtils.downloadInstall();
				FacePoseUtils.startFacePayService();
				chkPayFace.setVisible(true);
				cbxPayFace.setVisible(true);
			} else {
				chkPayFace.setVisible(false);
				cbxPayFace.setVisible(false);
				chkPayFace.setSelected(false);
			}
		});

		JLabel lblWXCodeMember = new JLabel(wxCodeMember);
		toggleBtnWXCodeMember = new JToggleButton();
		toggleBtnWXCodeMember.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.OPEN_WX_CODE_MEMBER,
					"" + toggleBtnWXCodeMember.isOFF());
		});
		
		JLabel lblSyncStock = new JLabel(syncSalesStock);
		toggleSyncSalesStock = new JToggleButton();
		// Stores KEY_SYNC_SALES_STOCK only; loadSetting sets the starting status from
		// isSyncSalesStock().
		toggleSyncSalesStock.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.KEY_SYNC_SALES_STOCK,
					"" + toggleSyncSalesStock.isOFF());
		});

		// Three caption and toggle pairs after the heading with 100-pixel toggles; unlike the
		// other sections, the pairs follow each other with no related gap.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(lblWXFace).addComponent(toggleBtnWXFace, GroupLayout.PREFERRED_SIZE, 100,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(lblWXCodeMember).addComponent(toggleBtnWXCodeMember,
								GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSyncStock).addComponent(toggleSyncSalesStock,
								GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED))
				);
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.CENTER).addGroup(layout.createSequentialGroup()
				.addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(lblWXFace)
						.addComponent(toggleBtnWXFace, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblWXCodeMember)
						.addComponent(toggleBtnWXCodeMember, GroupLayout.PREFERRED_SIZE, 22,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSyncStock)
						.addComponent(toggleSyncSalesStock, GroupLayout.PREFERRED_SIZE, 22,
								GroupLayout.PREFERRED_SIZE))
				.addContainerGap()));
		return panel;
	}

	//明细交易(默认)
	private JRadioButton radioBtnSalesPanelStyle0;
	//蛋糕风格
	private JRadioButton radioBtnSalesPanelStyle1;

	/**
	 * Shared by both sales-style radios. Stores the source's component name, "0" or "1", as
	 * KEY_SALES_PANEL_STYLE, then removes the current sales panel instance, built under the
	 * previous style, from MainPanel. loadSetting maps a stored 0 to the first radio and any other
	 * value to the second.
	 */
	ActionListener salesPanelStyleActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			ConfigProperties.setString(ConfigProperties.KEY_SALES_PANEL_STYLE,
					component.getName());
			MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
		}
	};

	/**
	 * Shared by the three stock-shortage radios: stores the name "0", "1" or "2" under
	 * STOCK_INADEQUATE_INDEX and removes the current sales panel from MainPanel, like the style
	 * listener.
	 */
	ActionListener stockInadequateActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			ConfigProperties.setString(ConfigProperties.STOCK_INADEQUATE_INDEX,
					component.getName());
			MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
		}
	};

	/**
	 * Same as the stock-shortage listener for the price-below-cost radios, writing
	 * PRICE_BELOW_COST_INDEX.
	 */
	ActionListener priceBelowCostActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			ConfigProperties.setString(ConfigProperties.PRICE_BELOW_COST_INDEX,
					component.getName());
			MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
		}
	};
    /**
     * Stores the edit-price radio's name under EDIT_PRICE_CONFIG; unlike the listeners above it
     * leaves the current sales panel in MainPanel.
     */
    ActionListener editPriceActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JComponent customer = (JComponent) e.getSource();
            ConfigProperties.setString(ConfigProperties.EDIT_PRICE_CONFIG, customer.getName());
        }
    };

	//是否开启批量数据录入模式
	private JCheckBox chkSalesPanelInput;

	//是否启用一次性消费卡
	private JCheckBox chkOnceCardConsume;
	//核对盘点
	private JRadioButton radioBtnStockPanelStyle0;
	//盲盘
	private JRadioButton radioBtnStockPanelStyle1;
	//开单界面显示商品库存数量
	private JToggleButton toggleSalesShowStockCount;
	private JToggleButton toggleSalesShowNumber;
	//开单界面界面支持商品增加/数量减/删除
	private JToggleButton toggleSalesShowSelectItem;
	//开单界面支持上次订单
	private JToggleButton toggleSalesShowPreviousOrder;
	private JDatePicker txtDayStartTime;
	private JTextField txtChangeMaxAmount;
    /**
     * 抹零设置
     */
	private JPanel wipeZeroValuePanel;
	/**
	 * Rounding value buttons in option order: list index i holds the button named i + 1. Both
	 * wipeZeroAction and loadSetting turn a 1-based value into an index with value - 1, so that
	 * value must lie between 1 and the list size.
	 */
	private List<JRadioButton> btnWipeZeroValuelist;
	/**
	 * Largest-change field; its document listener stores a two-decimal BigDecimal, or null when
	 * the field is empty.
	 */
	private JTextField txtMaxSmallChage;
	//启用自定义背景颜色
	private JToggleButton toggleBtnColor;
	private JButton btnBackgroundColor;

	private JButton btnButtonColor;
	private JLabel lblRemark;
	/**
	 * Stock-shortage radios named "0", "1" and "2"; loadSetting selects the first for 0, the
	 * second for 1 and the third for any other stored value. The price-below-cost and edit-price
	 * radios below use the same coding.
	 */
	private JRadioButton radioBtnStockInadequate0;
	private JRadioButton radioBtnStockInadequate1;
	private JRadioButton radioBtnStockInadequate2;
	private JToggleButton toggleStockInadequateInvoice;

	private JRadioButton radioBtnPriceBelowCost0;
	private JRadioButton radioBtnPriceBelowCost1;
	private JRadioButton radioBtnPriceBelowCost2;
	private JRadioButton radioBtnEditPriceConfig0;
	private JRadioButton radioBtnEditPriceConfig1;
	private JRadioButton radioBtnEditPriceConfig2;

	private JRadioButton radioBtnTextType;
	private JRadioButton radioBtnGraphicType;

	private JToggleButton toggleSalesShowBarcode;
	private JToggleButton toggleSalesShowUnit;

	/**
	 * Builds a radio button with the shared font, no focus and a transparent background, with the
	 * given text, component name and action listener.
	 */
	private JRadioButton createRadioButton(String text,String name,ActionListener listener) {
		JRadioButton radioButton = new JRadioButton();
		radioButton.setFont(FontConfig.basicFont);
		radioButton.setText(text);
		radioButton.setName(name);
		radioButton.setFocusable(false);
		radioButton.setOpaque(false);
		radioButton.addActionListener(listener);
		return radioButton;
	}
	
	/**
	 * Shared by the two stock-document style radios. It removes StockEditPanel's instance from
	 * MainPanel before storing KEY_STOCK_PANEL_STYLE, the reverse of the store-then-remove order
	 * in the sales listeners.
	 */
	ActionListener stockPanelStyleActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			MainPanel.getInstance().remove(StockEditPanel.getInstance());
			ConfigProperties.setString(ConfigProperties.KEY_STOCK_PANEL_STYLE,
					component.getName());
		}
	};
	private JToggleButton toggleBtnOnceCardStock;
	private JToggleButton toggleShowStockBookingCount;
	private JToggleButton toggleShowStockRemainCount;
	private JToggleButton toggleShowStockBarcode;
	private JToggleButton toggleShowStock3Decimal;
	private JToggleButton toggleShowUnapprovedPrint;
	private JTextField txtMaxDiscount;
	private JToggleButton toggleShowReturnPassword;
	private JTextField txtFlowSaveTime;
	private JToggleButton toggleShowRefreshGoods;
	private JButton btnCommodityDownload;
	
	// The download button is only shown while sale type "1" is selected
	ActionListener commoditySaleTypeActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Stores the radio's name as COMMODITY_SALE_TYPE, removes the current sales panel from
			// MainPanel and then calls refreshCommodityPanel on SalesPanel.getInstance().
			// loadSetting repeats the visibility rule above, showing the download button only when
			// getCommodityType() is not 0.
			JRadioButton component = (JRadioButton) e.getSource();
			if (component.isSelected() && "1".equals(component.getName())) {
				btnCommodityDownload.setVisible(true);
			} else {
				btnCommodityDownload.setVisible(false);
			}
			ConfigProperties.setString(ConfigProperties.COMMODITY_SALE_TYPE, component.getName());
			MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
			SalesPanel.getInstance().refreshCommodityPanel();

		}
	};
	/**
	 * Default payment box from createMaxDiscountPanel; its options are filtered by which payment
	 * modules are open, and loadSetting selects the stored default.
	 */
	private JComboBox<JOption> cbxDefaultPayment;


    /**
     * 销售样式
     */
    private JPanel createSalesPanelStylePanel() {
        // Builds the two-row sales section. Row one holds the style radios, the instant-input and
        // once-card tick boxes and a hidden once-card stock toggle; row two holds four display
        // toggles indented under row one's controls. Starting states come from loadSetting, except
        // toggleBtnOnceCardStock, whose status is set here.
        ButtonGroup groupFoodStyle = new ButtonGroup();
        /***销售样式***/
        JLabel lblSalesPanelStyle = new JLabel();
        lblSalesPanelStyle.setFont(FontConfig.boldFont);
        lblSalesPanelStyle.setText(salesPanelStyle);
        radioBtnSalesPanelStyle0 = new JRadioButton();
        radioBtnSalesPanelStyle1 = new JRadioButton();

        // Entry 1 of stockConifg is reused as this row's stock-count caption, so it is the same
        // text stockConfigPanel shows for its remaining-count toggle.
        String[] text = stockConifg.split(",");
        JLabel lblSalesShowStockCount = new JLabel(text[1]);
        toggleSalesShowStockCount = new JToggleButton();
        // Stores the stock-count flag and then removes the current sales panel instance from
        // MainPanel.
        toggleSalesShowStockCount.addActionListener(e -> {
            ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_STOCK_COUNT, "" + toggleSalesShowStockCount.isOFF());
            MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
        });
        JLabel lblSalesShowNumber = new JLabel(salesShowNumber);
        toggleSalesShowNumber = new JToggleButton();
        // Only stores KEY_SALES_SHOW_NUMBER; unlike the stock-count and selected-item toggles it
        // leaves the current sales panel in MainPanel.
        toggleSalesShowNumber.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_NUMBER, "" + toggleSalesShowNumber.isOFF()));
        JLabel lblSalesShowSelect = new JLabel(salesShowSelect);
        toggleSalesShowSelectItem = new JToggleButton();
        toggleSalesShowSelectItem.addActionListener(e -> {
            ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_SELECT_ITEM, "" + toggleSalesShowSelectItem.isOFF());
            MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
        });
        JLabel lblSalesShowPreviousOrder = new JLabel(salesShowPreviousOrder);
        toggleSalesShowPreviousOrder = new JToggleButton();
        // Instead of removing the sales panel, this writes the flag and sets
        // SalesPanel.getInstance().lblPreviousOrder visible from the same isOFF() value, so the
        // existing sales screen changes at once.
        toggleSalesShowPreviousOrder.addActionListener(e -> {
            ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_PREVIOUS_ORDER, "" + toggleSalesShowPreviousOrder.isOFF());
            SalesPanel.getInstance().lblPreviousOrder.setVisible(toggleSalesShowPreviousOrder.isOFF());
        });

        // Both radios join groupFoodStyle, so selecting one clears the other; their names "0" and
        // "1" are what salesPanelStyleActionListener stores.
        groupFoodStyle.add(radioBtnSalesPanelStyle0);
        radioBtnSalesPanelStyle0.setFont(FontConfig.basicFont);
        radioBtnSalesPanelStyle0.setText(salesPanelStyle0);
        radioBtnSalesPanelStyle0.setName("0");
        radioBtnSalesPanelStyle0.setFocusable(false);
        radioBtnSalesPanelStyle0.setOpaque(false);
        radioBtnSalesPanelStyle0.addActionListener(salesPanelStyleActionListener);

        groupFoodStyle.add(radioBtnSalesPanelStyle1);
        radioBtnSalesPanelStyle1.setFont(FontConfig.basicFont);
        radioBtnSalesPanelStyle1.setText(salesPanelStyle1);
        radioBtnSalesPanelStyle1.setName("1");
        radioBtnSalesPanelStyle1.setFocusable(false);
        radioBtnSalesPanelStyle1.setOpaque(false);
        radioBtnSalesPanelStyle1.addActionListener(salesPanelStyleActionListener);
        // Stored as "1" or "0"; loadSetting ticks it when Config.getSalesPanelInput() is greater
        // than 0.
        chkSalesPanelInput = createCheckBox("salesPanelInput", salesPanelInput);
        chkSalesPanelInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ConfigProperties.setString(ConfigProperties.KEY_SALES_PANEL_INPUT, chkSalesPanelInput.isSelected() ? "1" : "0");
            }
        });
        // Stored as "true" or "false" through String.valueOf, unlike the "1"/"0" coding of
        // chkSalesPanelInput; loadSetting reads it back through isOnceCardConsume().
        chkOnceCardConsume = createCheckBox("onceCardConsume", onceCardConsume);
        chkOnceCardConsume.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ConfigProperties.setString(ConfigProperties.KEY_ONCE_CARD_CONSUME, String.valueOf(chkOnceCardConsume.isSelected()));
            }
        });
        // Its status comes from isOnceCardStock() here, but the toggle is then hidden and its
        // caption copies that visibility, so neither shows in this section.
        JLabel lblOnceCardStock = new JLabel(onceCardStock);
        toggleBtnOnceCardStock = new JToggleButton();
        toggleBtnOnceCardStock.setStatus(ConfigProperties.isOnceCardStock());
        toggleBtnOnceCardStock.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_ONCE_CARD_STOCK, "" + toggleBtnOnceCardStock.isOFF()));
        toggleBtnOnceCardStock.setVisible(false);
        lblOnceCardStock.setVisible(toggleBtnOnceCardStock.isVisible());

        //销售单据
        JLabel lblStockPanelStyle = new JLabel("进销存单据样式:");
        lblStockPanelStyle.setFont(FontConfig.boldFont);

        JPanel salesPanelStylePanel = new JPanel();
        salesPanelStylePanel.setBorder(App.Swing.BOMMON_BORDER);
        salesPanelStylePanel.setOpaque(false);
        /**销售样式缩进*/
        JLabel lblSalesStyleIndent = new JLabel();
        // Empty 100-pixel label that fills the heading column of row two, so the display toggles
        // start at the same x position as row one's radios.
        lblSalesStyleIndent.setPreferredSize(new Dimension(100, 0));
        GroupLayout foodStylePanelLayout = new GroupLayout(salesPanelStylePanel);
        salesPanelStylePanel.setLayout(foodStylePanelLayout);
        // Two sequential rows inside one parallel group; each ends with a stretching container
        // gap, so spare width goes to the right.
        foodStylePanelLayout.setHorizontalGroup(
                foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblSalesPanelStyle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnSalesPanelStyle0, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnSalesPanelStyle1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkSalesPanelInput, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkOnceCardConsume, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblOnceCardStock)
                                .addComponent(toggleBtnOnceCardStock)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblSalesStyleIndent, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblSalesShowStockCount)
                                .addComponent(toggleSalesShowStockCount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblSalesShowNumber)
                                .addComponent(toggleSalesShowNumber, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblSalesShowSelect)
                                .addComponent(toggleSalesShowSelectItem, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblSalesShowPreviousOrder)
                                .addComponent(toggleSalesShowPreviousOrder, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        // Row one uses 30-pixel preferred heights and row two 22, with a related gap between the
        // rows.
        foodStylePanelLayout.setVerticalGroup(
                foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(lblSalesPanelStyle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(radioBtnSalesPanelStyle0, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(radioBtnSalesPanelStyle1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(chkSalesPanelInput, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(chkOnceCardConsume, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblOnceCardStock, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(toggleBtnOnceCardStock, GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(lblSalesStyleIndent, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                        .addComponent(lblSalesShowStockCount)
                                        .addComponent(toggleSalesShowStockCount, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                        .addComponent(lblSalesShowNumber)
                                        .addComponent(toggleSalesShowNumber, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                        .addComponent(lblSalesShowSelect)
                                        .addComponent(toggleSalesShowSelectItem, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                        .addComponent(lblSalesShowPreviousOrder)
                                        .addComponent(toggleSalesShowPreviousOrder, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                )
                                .addContainerGap()
                        )
        );
        return salesPanelStylePanel;
    }

    /**
     * 抹零设置
     */
    private JPanel createWipeZeroPanel() {
        // Builds the rounding section: three mode radios, the largest-change field, the hide and
        // sales-apply toggles, and under them the option panel from createWipeZeroValuePanel. The
        // option panel is shown only when a mode other than none is chosen and hiding is off.
        JPanel wipeZerpPanel = new JPanel();
        /***抹零设置***/
        ButtonGroup groupZeroSet = new ButtonGroup();

        btnWipeZero = new JRadioButton();
        btnSingleWipeZero = new JRadioButton();
        btnNotWipeZero = new JRadioButton();
        btnHideWipeZero = new JToggleButton();
        btnSalesWipeZero = new JToggleButton();
        // Stores the hide flag, then decides visibility from stored values: hiding wins; otherwise
        // the option panel reappears only if Config.getWipeZero() is above 0, so with no rounding
        // mode its visibility is left as it was.
        btnHideWipeZero.addActionListener(e -> {
            ConfigProperties.setString(ConfigProperties.KEY_HIDE_WIPE_ZERO, "" + btnHideWipeZero.isOFF());
            if (ConfigProperties.isHideWipeZero()) {
                wipeZeroValuePanel.setVisible(false);
            } else if (Config.getWipeZero() > 0) {
                wipeZeroValuePanel.setVisible(true);
            }
        });
        // Stores KEY_SALES_WIPE_ZERO only; loadSetting sets its status from isSalesWipeZero().
        btnSalesWipeZero.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SALES_WIPE_ZERO, "" + btnSalesWipeZero.isOFF()));
        JLabel lblHideWipeZero = new JLabel(hideWipeZero);
        JLabel lblSalesWipeZero = new JLabel(salesWipeZero);
        JLabel lblMaxSmallChange = new JLabel(maxSmallChange);
        lblMaxSmallChange.setFont(FontConfig.boldFont);
        txtMaxSmallChage = new JTextField();
        txtMaxSmallChage.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtMaxSmallChage.setSelectionStart(0);
                // An empty field gives a selection end of 0 rather than the text length.
                txtMaxSmallChage.setSelectionEnd(Utils.isEmpty(txtMaxSmallChage.getText()) ? 0 : txtMaxSmallChage.getText().length());
            }
        });
        // Runs on every edit, including loadSetting's setText, which stores the loaded value
        // again. Empty text stores null. Other text is parsed and rounded half-up to two places,
        // so "12.345" becomes 12.35 and "5" becomes 5.00. Text that does not parse is printed, a
        // dialog is shown and nothing is stored, so the previous value remains.
        txtMaxSmallChage.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                if (Utils.isEmpty(txtMaxSmallChage.getText())) {
                    ConfigProperties.setMaxSmallChange(null);
                    return;
                }

                try {
                    BigDecimal value = new BigDecimal(txtMaxSmallChage.getText()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    ConfigProperties.setMaxSmallChange(value);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    MessageDialog.show("输入有误");
                }
            }
        });
        // Shared by the three mode radios named "1", "2" and "0". A name that parses to 0 hides
        // the option panel, stores mode off and reselects btnNotWipeZero. Any other name shows the
        // panel, stores the mode, clicks the option that Config.setWipeZero returns and turns
        // hiding off in both the toggle and the stored flag.
        ActionListener wipeZeroAction = e -> {
            JRadioButton source = (JRadioButton) e.getSource();
            String name = source.getName();
            wipeZeroValuePanel.setVisible(!Utils.ZERO.equals(Utils.parseInteger(name)));
            if (wipeZeroValuePanel.isVisible()) {
                // Worked case: clicking btnSingleWipeZero passes "2"; if setWipeZero returns 4,
                // the button at list index 3, named "4", is clicked, which runs its own listener
                // and calls Config.setWipeZeroValue("4"). A return of 0 or less clicks nothing.
                int value = Config.setWipeZero(true, name);
                if (value > 0) {
                    btnWipeZeroValuelist.get(value - 1).doClick();
                }
                // Clearing hiding in both the toggle and the stored flag keeps them consistent
                // with the option panel just made visible.
                btnHideWipeZero.setStatus(false);
                ConfigProperties.setString(ConfigProperties.KEY_HIDE_WIPE_ZERO, "" + false);
            } else {
                Config.setWipeZero(false, name);
                btnNotWipeZero.setSelected(true);
            }
        };
        // The radios share groupZeroSet, so exactly one mode is selected after any click; their
        // names carry the mode codes that wipeZeroAction and loadSetting use.
        groupZeroSet.add(btnWipeZero);
        btnWipeZero.setText(wipeZero);
        btnWipeZero.setName("1");
        btnWipeZero.setFocusable(false);
        btnWipeZero.setOpaque(false);
        btnWipeZero.addActionListener(wipeZeroAction);

        groupZeroSet.add(btnSingleWipeZero);
        btnSingleWipeZero.setText(singleWipeZero);
        btnSingleWipeZero.setName("2");
        btnSingleWipeZero.setFocusable(false);
        btnSingleWipeZero.setOpaque(false);
        btnSingleWipeZero.addActionListener(wipeZeroAction);

        groupZeroSet.add(btnNotWipeZero);
        btnNotWipeZero.setText(unWipeZero);
        btnNotWipeZero.setName("0");
        btnNotWipeZero.setFocusable(false);
        btnNotWipeZero.setOpaque(false);
        btnNotWipeZero.addActionListener(wipeZeroAction);

        JLabel lblWipeZeroSetting = new JLabel();
        lblWipeZeroSetting.setFont(FontConfig.boldFont);
        lblWipeZeroSetting.setText(wipeZeroSetting);

        wipeZerpPanel.setBorder(App.Swing.BOMMON_BORDER);
        wipeZerpPanel.setOpaque(false);

        // Assigned after the listeners above are created but before any of them can run, since
        // they read this field only when clicked.
        wipeZeroValuePanel = createWipeZeroValuePanel();

        GroupLayout wipeZerpPanelLayout = new GroupLayout(wipeZerpPanel);
        wipeZerpPanel.setLayout(wipeZerpPanelLayout);
        // A 100-pixel heading column, then a parallel group holding the controls row and, beneath
        // it, the option panel stretched to full width; a fixed 428-pixel gap ends the controls
        // row.
        wipeZerpPanelLayout.setHorizontalGroup(
                wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(wipeZerpPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblWipeZeroSetting, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(wipeZerpPanelLayout.createSequentialGroup()
                                                .addComponent(btnWipeZero, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnSingleWipeZero, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnNotWipeZero, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lblMaxSmallChange)
                                                .addComponent(txtMaxSmallChage, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lblHideWipeZero)
                                                .addComponent(btnHideWipeZero)
                                                .addComponent(lblSalesWipeZero)
                                                .addComponent(btnSalesWipeZero)
                                                .addGap(428, 428, 428))
                                        .addComponent(wipeZeroValuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap()));
        // The option panel sits 18 pixels under the controls row at its preferred height; while it
        // is hidden, GroupLayout's default honorsVisibility setting treats it as absent.
        wipeZerpPanelLayout.setVerticalGroup(
                wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(wipeZerpPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblWipeZeroSetting, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                .addComponent(btnWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnSingleWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnNotWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblMaxSmallChange, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtMaxSmallChage, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblHideWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnHideWipeZero, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblSalesWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnSalesWipeZero, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
                                .addGap(18, 18, 18)
                                .addComponent(wipeZeroValuePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        return wipeZerpPanel;
    }

    /**
     * The button's name is its 1-based option index as text, which the value listener passes to
     * Config.setWipeZeroValue.
     */
    private JRadioButton createWipeZeroValue(String text, int value, ActionListener actionListener) {
        JRadioButton btn = new JRadioButton();
        btn.setFont(FontConfig.basicFont);
        btn.setText(text);
        btn.addActionListener(actionListener);
        btn.setName(String.valueOf(value));
        btn.setFocusable(false);
        btn.setOpaque(false);
        return btn;
    }

    /**
     * Orange example label, prefixed with the example text, shown under its option button.
     */
    private JLabel createWipeZeroValueExample(String text) {
        JLabel label = new JLabel();
        label.setForeground(ColorConfig.COMMON_ORANGE);
        label.setText(example + text);
        return label;
    }

	/**
	 * Creates the wipe-zero option buttons with their example labels.
	 */
	private JPanel createWipeZeroValuePanel() {
		// One group for all nine option buttons, so choosing a value clears the previous one.
		ButtonGroup groupZeroValue = new ButtonGroup();

		// Stores only the chosen option's name; the mode radios and loadSetting reach this
		// listener through doClick.
		ActionListener wipeZeroAction = e -> {
			String value = ((JRadioButton)e.getSource()).getName();
			Config.setWipeZeroValue(value);
		};
		// The list is replaced on each call, so it always holds exactly the buttons of the panel
		// just built.
		btnWipeZeroValuelist = new ArrayList<>();
		List<JLabel> labelList = new ArrayList<>();

		String[] values = wipeZeroOptionStr.split(",");
		String[] examples = wipeZeroOptionExample.split(",");

		// Starts at 1 to skip the empty entry 0 of both split arrays; option i is stored at list
		// index i - 1 and added to the group from there. The last pass, i = 9, adds the button
		// named "9" with example 108.80 -> 100.00.
		for (int i = 1; i < values.length; i++) {
			btnWipeZeroValuelist.add(createWipeZeroValue(values[i], i, wipeZeroAction));
			labelList.add(createWipeZeroValueExample(examples[i]));
			groupZeroValue.add(btnWipeZeroValuelist.get(i - 1));
		}

		JPanel panel = new JPanel();
		panel.setOpaque(false);
		// Each example label is 200 pixels wide, with 20-pixel horizontal and vertical gaps.
		initWipeZeroValueGroupLayout(panel, btnWipeZeroValuelist, labelList, 200, 20, 20);
		return panel;
	}

	// 分组布局
	private void initWipeZeroValueGroupLayout(JPanel panel, List<JRadioButton> buttonList,
			List<JLabel> labelList, int width, int hGap, int vGap) {
		// Lays the buttons out three per row, each with its example label beneath it. Both lists
		// must have the same length, since item i of one is paired with item i of the other; nine
		// options give three rows of three.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);

		GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
		layout.setHorizontalGroup(hGroup);
		// Placeholder only; the first pass replaces it because i = 0 satisfies i % 3 == 0.
		GroupLayout.SequentialGroup sHGroup = layout.createSequentialGroup();

		for (int i = 0; i < buttonList.size(); i++) {
			// Every third item opens a new row: a sequential group starting with hGap, added to
			// the parallel horizontal group, so items 0, 3 and 6 begin rows.
			if (i % 3 == 0) {
				sHGroup = layout.createSequentialGroup().addGap(hGap);
				hGroup.addGroup(sHGroup);
			}
			// Each column is a parallel group of the button and its label indented by 5 pixels at
			// a fixed width, followed by hGap.
			sHGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(buttonList.get(i)).addGroup(
							layout.createSequentialGroup().addGap(5).addComponent(labelList.get(i), width, width, width)))
					.addGap(hGap);
		}

		// Vertical side: each row is a sequential group of a 5-pixel gap, the buttons' parallel
		// group, another 5-pixel gap and the labels' parallel group, followed by vGap.
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		layout.setVerticalGroup(vGroup);
		// Both groups start null and are created on i = 0 before first use, because the same i % 3
		// test that opens a horizontal row runs first here too.
		GroupLayout.ParallelGroup pVGroup0 = null, pVGroup1 = null;
		for (int i = 0; i < buttonList.size(); i++) {
			if (i % 3 == 0) {
				pVGroup0 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
				pVGroup1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
				vGroup.addGroup(layout.createSequentialGroup().addGap(5).addGroup(pVGroup0).addGap(5)
						.addGroup(pVGroup1)).addGap(vGap);
			}
			pVGroup0.addComponent(buttonList.get(i));
			pVGroup1.addComponent(labelList.get(i));
		}
	}

	/**
	 * Builds a row with a date picker and a change-limit field and keeps both in fields; it
	 * attaches no listeners, so nothing typed into them is written by this method.
	 */
	private JPanel createTimeAndChangeLimitPanel() {
		JLabel lblTime = new JLabel();
		JPanel timePanel = new JPanel();
		txtDayStartTime = new JDatePicker();
		JLabel lblChangeLimit = new JLabel();
		txtChangeMaxAmount = new JTextField();

		timePanel.setBorder(App.Swing.BOMMON_BORDER);
		lblTime.setFont(FontConfig.boldFont);
		lblTime.setText("收银统计时间:");

		lblChangeLimit.setFont(FontConfig.boldFont);
		lblChangeLimit.setText("找零最大金额:");

		GroupLayout timePanelLayout = new GroupLayout(timePanel);
		timePanel.setLayout(timePanelLayout);
		// Picker and field are each 125 pixels wide, with a fixed 100-pixel gap between the two
		// pairs.
		timePanelLayout.setHorizontalGroup(
				timePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(timePanelLayout.createSequentialGroup().addContainerGap()
								.addComponent(lblTime).addGap(18, 18, 18)
								.addComponent(txtDayStartTime, GroupLayout.PREFERRED_SIZE, 125,
										GroupLayout.PREFERRED_SIZE)
								.addGap(100, 100, 100).addComponent(lblChangeLimit).addGap(18, 18, 18)
								.addComponent(txtChangeMaxAmount, GroupLayout.PREFERRED_SIZE, 125,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(252, Short.MAX_VALUE)));
		timePanelLayout.setVerticalGroup(
				timePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								timePanelLayout.createSequentialGroup().addContainerGap()
										.addGroup(timePanelLayout
												.createParallelGroup(GroupLayout.Alignment.LEADING, false)
												.addComponent(lblTime, GroupLayout.DEFAULT_SIZE, 32,
														Short.MAX_VALUE)
												.addComponent(txtDayStartTime, GroupLayout.DEFAULT_SIZE,
														32, Short.MAX_VALUE)
												.addComponent(lblChangeLimit, GroupLayout.DEFAULT_SIZE,
														32, Short.MAX_VALUE)
												.addComponent(txtChangeMaxAmount, GroupLayout.DEFAULT_SIZE,
														32, Short.MAX_VALUE))
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		return timePanel;
	}

	/**
	 * Builds a right-aligned pair of 80 by 40 buttons; Cancel reruns loadSetting to copy stored
	 * values back into the controls.
	 */
	private JPanel createSaveAndCancelPanel() {
		JPanel buttonPanel = new JPanel();
		btnSave = new JConfirmButton(save);
		btnCancel = new JCancelButton();

		btnSave.addActionListener(e -> {
		});

		btnCancel.addActionListener(e -> loadSetting());

		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanelLayout.setHorizontalGroup(
				buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 80,
										GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80,
										GroupLayout.PREFERRED_SIZE)
								.addGap(30, 30, 30)));
		buttonPanelLayout.setVerticalGroup(
				buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 40,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 40,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));

		return buttonPanel;
	}

	/**
	 * Gets content panel.
	 */
	public Component getContentPanel() {

		// Creates every section, which also fills the fields loadSetting reads, then stacks them
		// in one column inside a scroll pane. Creation order only affects field setup; the
		// on-screen order comes from the vertical group below.
		JPanel wipeZerpPanel = createWipeZeroPanel();
		JPanel quickPaymentPanel = createQuickPaymentPanel();

		JPanel salesPanelStylePanel = createSalesPanelStylePanel();

		JPanel addCommodityPanel = createAddCommodityPanel();
		JPanel taxRateSet = taxRateSet();
		JPanel colorSelectPanel = colorSelectPanel();
		JPanel orderPushPanel = orderPushPanel();
		JPanel soundManagePanel = soundManagePanel();
		JPanel facePayPanel = facePayPanel();
		JPanel stockInadequatePanel = stockInadequatePanel();
		JPanel priceBelowCostPanel = priceBelowCostPanel();

		JPanel editPriceConfigPanel = editPriceConfigPanel();
		JPanel stockConfigPanel = stockConfigPanel();
		JPanel commodityTypePanel = commodityTypePanel();
		JPanel maxDiscountPanel = createMaxDiscountPanel();
		JPanel shiftSettingPanel = shiftSetting();
		// When Utils.checkFlowSaveShop() is true the slot keeps an empty panel and txtFlowSaveTime
		// is never created; loadSetting tests the same condition before using that field.
		JPanel flowSaveTimePanel = new JPanel();
		if (!Utils.checkFlowSaveShop()) {
			flowSaveTimePanel = createFlowSaveTimePanel();
		}
		JPanel contentPanel = new JPanel();

		contentPanel.setBackground(Utils.RGB(245));
		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		// Horizontally every section sits in one parallel group and stretches to the full width
		// between container gaps.
		contentPanelLayout.setHorizontalGroup(
				contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup().addContainerGap()
								.addGroup(contentPanelLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(salesPanelStylePanel,
												GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(quickPaymentPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(wipeZerpPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(addCommodityPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(taxRateSet, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(colorSelectPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(orderPushPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(soundManagePanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(facePayPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(stockInadequatePanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(priceBelowCostPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(editPriceConfigPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(commodityTypePanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(flowSaveTimePanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(stockConfigPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(maxDiscountPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(shiftSettingPanel, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap()));

		// Vertical order on screen: rounding, shortcuts, sales style, commodity type, product
		// creation, tax, color, server orders, sound, other settings, stock shortage, price below
		// cost, edit price, flow time, stock documents, sales payment, shift. The last four follow
		// each other with no gap between them.
		contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(contentPanelLayout.createSequentialGroup().addComponent(wipeZerpPanel, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(quickPaymentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(salesPanelStylePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(commodityTypePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(addCommodityPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(taxRateSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(colorSelectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(orderPushPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(soundManagePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(facePayPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(stockInadequatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(priceBelowCostPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(editPriceConfigPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(flowSaveTimePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(stockConfigPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(maxDiscountPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(shiftSettingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)));

		// The scroll pane lets the column keep every section's preferred height when the window is
		// shorter than the content.
		JScrollPane jScrollPane = new JScrollPane(contentPanel);

		// 设置滚动面板的滚动条策略
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// 添加鼠标滚轮支持
		jScrollPane.setWheelScrollingEnabled(true);
		// Each wheel or arrow step moves 20 pixels.
		jScrollPane.getVerticalScrollBar().setUnitIncrement(20);

		// 自定义滚动条样式
		jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(14, 0));
		jScrollPane.setBorder(null); // 移除边框

		return jScrollPane;
	}

	/**
	 * Builds the stock-document row: scan and touch style radios and five display toggles.
	 * Captions come from stockConifg by index, so that string needs six entries; each toggle
	 * stores the string form of isOFF() under its own key when clicked.
	 */
	private JPanel stockConfigPanel() {
		// 商品库存信息显示控制
		String[] text = stockConifg.split(",");
		String title = text[0];
		String showStockRemainCount = text[1];
		String showStockBookingCount = text[2];
		String showStockBarcode = text[3];
		String showStock3Decimal = text[4];
		String showUnapprovedPrint = text[5];

		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();
		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);
		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(title);

		JLabel lblShowStockRemainCountt = new JLabel(showStockRemainCount);
		toggleShowStockRemainCount = new JToggleButton();
		toggleShowStockRemainCount.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_STOCK_REMAIN_COUNT,
					toggleShowStockRemainCount.isOFF() + "");
		});
		JLabel lblShowStockBarcode = new JLabel(showStockBarcode);
		toggleShowStockBarcode = new JToggleButton();
		toggleShowStockBarcode.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_STOCK_BARCODE,
					toggleShowStockBarcode.isOFF() + "");
		});
		JLabel lblShowStock3Decimal = new JLabel(showStock3Decimal);
		toggleShowStock3Decimal = new JToggleButton();
		toggleShowStock3Decimal.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_STOCK_3_DECIMAL,
					toggleShowStock3Decimal.isOFF() + "");
		});
		JLabel lblUnapprovedPrint = new JLabel(showUnapprovedPrint);
		toggleShowUnapprovedPrint = new JToggleButton();
		toggleShowUnapprovedPrint.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_UNAPPROVED_PRINT,
					toggleShowUnapprovedPrint.isOFF() + "");
		});
		JLabel lblShowStockBookingCount = new JLabel(showStockBookingCount);
		toggleShowStockBookingCount = new JToggleButton();
		toggleShowStockBookingCount.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SHOW_STOCK_BOOKING_COUNT,
					toggleShowStockBookingCount.isOFF() + "");
		});

		// Grouped radios named "0" and "1" sharing stockPanelStyleActionListener; loadSetting
		// selects the first when getStockPanelSTyle() is 0 and the second otherwise.
		radioBtnStockPanelStyle0 = new JRadioButton();
		radioBtnStockPanelStyle1 = new JRadioButton();
		ButtonGroup groupStockPanelStyle = new ButtonGroup();

		groupStockPanelStyle.add(radioBtnStockPanelStyle0);
		radioBtnStockPanelStyle0.setFont(FontConfig.basicFont);
		radioBtnStockPanelStyle0.setText("扫描模式");
		radioBtnStockPanelStyle0.setName("0");
		radioBtnStockPanelStyle0.setFocusable(false);
		radioBtnStockPanelStyle0.setOpaque(false);
		radioBtnStockPanelStyle0.addActionListener(stockPanelStyleActionListener);

		groupStockPanelStyle.add(radioBtnStockPanelStyle1);
		radioBtnStockPanelStyle1.setFont(FontConfig.basicFont);
		radioBtnStockPanelStyle1.setText("触屏模式");
		radioBtnStockPanelStyle1.setName("1");
		radioBtnStockPanelStyle1.setFocusable(false);
		radioBtnStockPanelStyle1.setOpaque(false);
		radioBtnStockPanelStyle1.addActionListener(stockPanelStyleActionListener);

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(lblTitle, GroupLayout.PREFERRED_SIZE,
								100, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(radioBtnStockPanelStyle0, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(radioBtnStockPanelStyle1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblShowStockRemainCountt).addComponent(toggleShowStockRemainCount,
												GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblShowStockBookingCount)
										.addComponent(toggleShowStockBookingCount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblShowStockBarcode).addComponent(toggleShowStockBarcode,
												GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblShowStock3Decimal).addComponent(toggleShowStock3Decimal,
												GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblUnapprovedPrint).addComponent(toggleShowUnapprovedPrint,
												GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(radioBtnStockPanelStyle0, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(radioBtnStockPanelStyle1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblShowStockRemainCountt).addComponent(toggleShowStockRemainCount,
										GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblShowStockBookingCount)
								.addComponent(toggleShowStockBookingCount, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblShowStockBarcode)
								.addComponent(toggleShowStockBarcode, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblShowStock3Decimal)
								.addComponent(toggleShowStock3Decimal, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblUnapprovedPrint)
								.addComponent(toggleShowUnapprovedPrint, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		return panel;
	}

    /**
     * Builds the sales payment row: the largest discount field with its % sign and hint, the
     * return-password and checkout-refresh toggles, and the default payment box. The box's options
     * depend on which payment modules are open when the panel is built.
     */
    private JPanel createMaxDiscountPanel() {
        String title = salesPanelPay;

        JPanel panel = new JPanel();
        JLabel lblTitle = new JLabel();

        panel.setBorder(App.Swing.BOMMON_BORDER);
        panel.setOpaque(false);

        lblTitle.setFont(FontConfig.boldFont);
        lblTitle.setText(title);

        JLabel lblMaxDiscount = new JLabel(maxDiscount);

        JLabel lblReturnPassword = new JLabel(returnEntryPassword);

        toggleShowReturnPassword = new JToggleButton();
        toggleShowReturnPassword.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SHOW_RETURN_PASSWORD,
                "" + toggleShowReturnPassword.isOFF()));

        JLabel lblRefreshGoods = new JLabel(checkoutRefreshGoods);

        toggleShowRefreshGoods = new JToggleButton();
        toggleShowRefreshGoods.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SHOW_CHECKOUT_REFRESH_GOODS,
                "" + toggleShowRefreshGoods.isOFF()));

        // These flags are read once here; nothing in this panel refilters the box's options if the
        // settings change later.
        boolean showWxFacePay = false;
        boolean showConsumeMachine = false;
        boolean showYouxinPay = false;
        List<PaymentType> allPaymentTypes = PaymentType.getAllPaymentTypes();

        // A missing WX_FACE_PAY value reads as false.
        if (Boolean.valueOf(ConfigProperties.getString(ConfigProperties.WX_FACE_PAY, Boolean.FALSE.toString()))) {
            showWxFacePay = true;
        }
        if (Boolean.valueOf(ConfigProperties.consumeMachineOpen())) {
            showConsumeMachine = true;
        }
        if (ConfigProperties.youxinPayOpen()) {
            showYouxinPay = true;
        }

        // Exactly one branch runs, checked in the order showYouxinPay, showConsumeMachine,
        // showWxFacePay, none; each keeps only one of CMPAY, FACE_PAY, CONSUME_MACHINE and
        // YOUXIN_PAY. In the last two branches showConsumeMachine is already false, so face
        // payment alone picks between them. Example: consume machine and face on, youxin off, so
        // the second branch removes CMPAY, FACE_PAY and YOUXIN_PAY.
        if (showYouxinPay) {
            allPaymentTypes.remove(PaymentType.CMPAY);
            allPaymentTypes.remove(PaymentType.FACE_PAY);
            allPaymentTypes.remove(PaymentType.CONSUME_MACHINE);
        } else if (showConsumeMachine) {
            allPaymentTypes.remove(PaymentType.CMPAY);
            allPaymentTypes.remove(PaymentType.FACE_PAY);
            allPaymentTypes.remove(PaymentType.YOUXIN_PAY);
        } else if (!showConsumeMachine && showWxFacePay) {
            allPaymentTypes.remove(PaymentType.CMPAY);
            allPaymentTypes.remove(PaymentType.CONSUME_MACHINE);
            allPaymentTypes.remove(PaymentType.YOUXIN_PAY);
        } else if (!showConsumeMachine && !showWxFacePay) {
            allPaymentTypes.remove(PaymentType.FACE_PAY);
            allPaymentTypes.remove(PaymentType.CONSUME_MACHINE);
            allPaymentTypes.remove(PaymentType.YOUXIN_PAY);
        }

        // Each option shows PaymentType.getName() and carries toString(), the value the listener
        // stores under KEY_SELECT_CHECKOUT_DEFAULT_PAYMENT.
        JOption[] jOption = allPaymentTypes.stream()
                .map(paymentType -> new JOption(paymentType.getName(), paymentType.toString())).toArray(JOption[]::new);
        JLabel lblDefaultPayment = new JLabel(checkoutDefaultPayment);
        cbxDefaultPayment = new JComboBox<>();
        cbxDefaultPayment.setModel(jOption);
        cbxDefaultPayment.setName(ConfigProperties.KEY_SELECT_CHECKOUT_DEFAULT_PAYMENT);
        cbxDefaultPayment.setFont(FontConfig.basicFont);
        cbxDefaultPayment.setFocusable(false);
        cbxDefaultPayment.setOpaque(false);
        // Stores on each action event, including one that loadSetting's setSelectedItem can raise.
        cbxDefaultPayment.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SELECT_CHECKOUT_DEFAULT_PAYMENT,
                cbxDefaultPayment.getSelectItemStringValue()));
        txtMaxDiscount = new JTextField();
        txtMaxDiscount.setHorizontalAlignment(JTextField.RIGHT);
        txtMaxDiscount.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                txtMaxDiscount.setSelectionStart(0);
                txtMaxDiscount.setSelectionEnd(Utils.isEmpty(txtMaxDiscount.getText()) ? 0 : txtMaxDiscount.getText().length());
            }
        });
        JLabel labelTips = new JLabel("最小值为100%");
        labelTips.setForeground(Color.red);
        // Empty text and text that is not a number are ignored, and commas are stripped, so
        // "1,200" reads as 1200. The hint shows for values under 100, which are not stored. Values
        // from 100 up to 99999999 are stored as whole numbers, "150.7" as "150". Larger values are
        // replaced later with the clamped maximum, which comes back through this listener and is
        // stored.
        txtMaxDiscount.getDocument().addDocumentListener(new com.hd.supermarket.swing.event.DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                String text = txtMaxDiscount.getText();
                if (Utils.isEmpty(text)) {
                    return;
                }
                text = text.replaceAll(",", "");
                BigDecimal value;
                try {
                    value = new BigDecimal(text);
                } catch (NumberFormatException ex) {
                    return;
                }
                // Upper bound for a stored discount; entries above it are clamped to it.
                BigDecimal max = new BigDecimal(99999999);
                labelTips.setVisible(value.compareTo(Utils.HUNDRED) < 0);
                if (Utils.between(Utils.HUNDRED, value, max)) {
                    ConfigProperties.setString(ConfigProperties.KEY_MAX_DISCOUNT, String.valueOf(value.intValue()));
                    return;
                }
                if (value.compareTo(max) > 0) {
                    // invokeLater is needed because Swing does not allow a document to be changed
                    // from inside its own change notification.
                    SwingUtilities.invokeLater(() -> {
                        txtMaxDiscount.setText(String.valueOf(Utils.range(Utils.HUNDRED, value, max).intValue()));
                        txtMaxDiscount.requestFocusInWindow();
                    });
                }
            }
        });
        JLabel label = new JLabel("%");
        // Hidden until the listener finds a value under 100; loadSetting's setText of the stored
        // discount runs that check.
        labelTips.setVisible(false);

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Discount field 100 wide, then %, a 20-pixel gap and the hint, then unrelated gaps before
        // each later pair; the default payment box is 140 wide.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblMaxDiscount)
                                .addComponent(txtMaxDiscount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(label)
                                .addGap(20)
                                .addComponent(labelTips)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblReturnPassword)
                                .addComponent(toggleShowReturnPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblRefreshGoods)
                                .addComponent(toggleShowRefreshGoods, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblDefaultPayment)
                                .addComponent(cbxDefaultPayment, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblMaxDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toggleShowReturnPassword, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblReturnPassword, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtMaxDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblRefreshGoods, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toggleShowRefreshGoods, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblDefaultPayment, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cbxDefaultPayment, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(label, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()));
        return panel;
    }

    /**
     * Builds the front-desk flow retention row: a day-count field, its unit label and a red hint.
     * getContentPanel builds it only when Utils.checkFlowSaveShop() is false.
     */
    private JPanel createFlowSaveTimePanel() {
        String title = frontDeskFlowSaveTime;

        JPanel panel = new JPanel();
        JLabel lblTitle = new JLabel();

        panel.setBorder(App.Swing.BOMMON_BORDER);
        panel.setOpaque(false);

        lblTitle.setFont(FontConfig.boldFont);
        lblTitle.setText(title);

        txtFlowSaveTime = new JTextField();
        txtFlowSaveTime.setHorizontalAlignment(JTextField.RIGHT);
        txtFlowSaveTime.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                txtFlowSaveTime.setSelectionStart(0);
                txtFlowSaveTime.setSelectionEnd(Utils.isEmpty(txtFlowSaveTime.getText()) ? 90 : txtFlowSaveTime.getText().length());
            }
        });
        JLabel labelTips = new JLabel("最多保存三个月,下次登录后生效");
        labelTips.setForeground(Color.red);
        // Upper bound in days, also the value an oversize entry is clamped to.
        Integer max = 90;
        // Empty text is ignored and commas are stripped. A value from 1 to 90 is stored as
        // FRONT_DESK_FLOW_SAVE_TIME together with FLOW_LAST_DELETED_TIME, set to
        // DateUtils.dateAdd(-1) formatted as yyyy-MM-dd. A value above 90 is replaced later with
        // 90, so 120 becomes 90, and that edit comes back here to be stored. Values below 1 store
        // nothing.
        txtFlowSaveTime.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                String text = txtFlowSaveTime.getText();
                if (Utils.isEmpty(text)) {
                    return;
                }
                text = text.replaceAll(",", "");
                Integer value = Utils.parseInteger(text);
                boolean overMax = value.compareTo(max) == 1;
                if (Utils.between(Utils.ONE, value, max)) {
                    ConfigProperties.setString(ConfigProperties.FRONT_DESK_FLOW_SAVE_TIME, String.valueOf(value.intValue()));
                    ConfigProperties.setString(ConfigProperties.FLOW_LAST_DELETED_TIME,
                            DateUtils.dateToDateStr(DateUtils.dateAdd(-1), "yyyy-MM-dd"));
                    return;
                }
                if (overMax) {
                    SwingUtilities.invokeLater(() -> {
                        txtFlowSaveTime.setText(String.valueOf(Utils.range(Utils.ONE, value, max).intValue()));
                        txtFlowSaveTime.requestFocusInWindow();
                    });
                }
            }
        });
        JLabel label = new JLabel(saveDay);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // The heading column here is 160 pixels, wider than the usual 100, to fit the longer
        // heading.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtFlowSaveTime, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(label)
                                .addGap(10)
                                .addComponent(labelTips)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtFlowSaveTime, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(label, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(labelTips, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()));
        return panel;
    }

    /**
     * Builds the price-below-cost row with three grouped radios named "0" to "2" sharing
     * priceBelowCostActionListener; loadSetting maps stored 0 and 1 to the first two and anything
     * else to the third.
     */
    private JPanel priceBelowCostPanel() {
        ButtonGroup groupFoodStyle = new ButtonGroup();

        JPanel stockInadequatePanel = new JPanel();

        JLabel lblPriceBelowCost = new JLabel();
        lblPriceBelowCost.setFont(FontConfig.boldFont);
        lblPriceBelowCost.setText(priceBelowCost);

        radioBtnPriceBelowCost0 = new JRadioButton();
        radioBtnPriceBelowCost1 = new JRadioButton();
        radioBtnPriceBelowCost2 = new JRadioButton();
        groupFoodStyle.add(radioBtnPriceBelowCost0);
        radioBtnPriceBelowCost0.setFont(FontConfig.basicFont);
        radioBtnPriceBelowCost0.setText(allow);
        radioBtnPriceBelowCost0.setName("0");
        radioBtnPriceBelowCost0.setFocusable(false);
        radioBtnPriceBelowCost0.setOpaque(false);
        radioBtnPriceBelowCost0.addActionListener(priceBelowCostActionListener);
        groupFoodStyle.add(radioBtnPriceBelowCost1);
        radioBtnPriceBelowCost1.setFont(FontConfig.basicFont);
        radioBtnPriceBelowCost1.setText(ban);
        radioBtnPriceBelowCost1.setName("1");
        radioBtnPriceBelowCost1.setFocusable(false);
        radioBtnPriceBelowCost1.setOpaque(false);
        radioBtnPriceBelowCost1.addActionListener(priceBelowCostActionListener);
        //提示
        groupFoodStyle.add(radioBtnPriceBelowCost2);
        radioBtnPriceBelowCost2.setFont(FontConfig.basicFont);
        radioBtnPriceBelowCost2.setText(prompt);
        radioBtnPriceBelowCost2.setName("2");
        radioBtnPriceBelowCost2.setFocusable(false);
        radioBtnPriceBelowCost2.setOpaque(false);
        radioBtnPriceBelowCost2.addActionListener(priceBelowCostActionListener);
        stockInadequatePanel.setBorder(App.Swing.BOMMON_BORDER);
        stockInadequatePanel.setOpaque(false);

        GroupLayout foodStylePanelLayout = new GroupLayout(stockInadequatePanel);
        stockInadequatePanel.setLayout(foodStylePanelLayout);
        // A 160-pixel heading column, then three radios 100 pixels wide.
        foodStylePanelLayout.setHorizontalGroup(
                foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblPriceBelowCost, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnPriceBelowCost0, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnPriceBelowCost1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnPriceBelowCost2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // The radios sit in a non-resizable parallel group beside the stretching heading.
        foodStylePanelLayout.setVerticalGroup(
                foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblPriceBelowCost, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                                .addGroup(foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(radioBtnPriceBelowCost0, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(radioBtnPriceBelowCost1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(radioBtnPriceBelowCost2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                ).addContainerGap()));
        return stockInadequatePanel;
    }

    /**
     * Builds the edit-price row: three grouped radios whose texts come from splitting
     * editPriceConfig and whose names, "0" to "2", are what editPriceActionListener stores.
     */
    private JPanel editPriceConfigPanel() {
        ButtonGroup groupFoodStyle = new ButtonGroup();
        JPanel stockInadequatePanel = new JPanel();
        JLabel lblEditPriceConfig = new JLabel();
        lblEditPriceConfig.setFont(FontConfig.boldFont);
        lblEditPriceConfig.setText(editPrice);
        String[] editPriceConfigArray = editPriceConfig.split(",");
        radioBtnEditPriceConfig0 = new JRadioButton();
        radioBtnEditPriceConfig1 = new JRadioButton();
        radioBtnEditPriceConfig2 = new JRadioButton();

        groupFoodStyle.add(radioBtnEditPriceConfig0);
        radioBtnEditPriceConfig0.setFont(FontConfig.basicFont);
        radioBtnEditPriceConfig0.setText(editPriceConfigArray[0]);
        radioBtnEditPriceConfig0.setName("0");
        radioBtnEditPriceConfig0.setFocusable(false);
        radioBtnEditPriceConfig0.setOpaque(false);
        radioBtnEditPriceConfig0.addActionListener(editPriceActionListener);

        groupFoodStyle.add(radioBtnEditPriceConfig1);
        radioBtnEditPriceConfig1.setFont(FontConfig.basicFont);
        radioBtnEditPriceConfig1.setText(editPriceConfigArray[1]);
        radioBtnEditPriceConfig1.setName("1");
        radioBtnEditPriceConfig1.setFocusable(false);
        radioBtnEditPriceConfig1.setOpaque(false);
        radioBtnEditPriceConfig1.addActionListener(editPriceActionListener);

        groupFoodStyle.add(radioBtnEditPriceConfig2);
        radioBtnEditPriceConfig2.setFont(FontConfig.basicFont);
        radioBtnEditPriceConfig2.setText(editPriceConfigArray[2]);
        radioBtnEditPriceConfig2.setName("2");
        radioBtnEditPriceConfig2.setFocusable(false);
        radioBtnEditPriceConfig2.setOpaque(false);
        radioBtnEditPriceConfig2.addActionListener(editPriceActionListener);


        stockInadequatePanel.setBorder(App.Swing.BOMMON_BORDER);
        stockInadequatePanel.setOpaque(false);
        GroupLayout foodStylePanelLayout = new GroupLayout(stockInadequatePanel);
        stockInadequatePanel.setLayout(foodStylePanelLayout);
        // Fixed widths of 180, 200 and 200 for the three longer radio texts after a 160-pixel
        // heading.
        foodStylePanelLayout.setHorizontalGroup(
                foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblEditPriceConfig, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnEditPriceConfig0, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnEditPriceConfig1, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnEditPriceConfig2, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        foodStylePanelLayout.setVerticalGroup(
                foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(lblEditPriceConfig, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                                .addGroup(foodStylePanelLayout.createParallelGroup(Alignment.LEADING, false)
                                                        .addComponent(radioBtnEditPriceConfig0, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(radioBtnEditPriceConfig1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(radioBtnEditPriceConfig2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                )
                                        )
                                )
                                .addContainerGap()
                        )
        );

        return stockInadequatePanel;
    }
    //商品库存不足时，是否允许销售商品
    private JPanel stockInadequatePanel() {
        // Builds the stock-shortage row: allow, ban and prompt radios named "0" to "2" plus
        // toggleStockInadequateInvoice, whose status loadSetting sets from
        // Config.isStockInadequateInvoice().
        ButtonGroup groupFoodStyle = new ButtonGroup();
        JPanel stockInadequatePanel = new JPanel();
        JLabel lblStockInadequate = new JLabel();
        lblStockInadequate.setFont(FontConfig.boldFont);
        lblStockInadequate.setText(stockInadequate);
        radioBtnStockInadequate0 = new JRadioButton();
        radioBtnStockInadequate1 = new JRadioButton();
        radioBtnStockInadequate2 = new JRadioButton();

        JLabel lblStockInadequateInvoice = new JLabel("应用批发销售单");
        toggleStockInadequateInvoice = new JToggleButton();


        groupFoodStyle.add(radioBtnStockInadequate0);
        radioBtnStockInadequate0.setFont(FontConfig.basicFont);
        radioBtnStockInadequate0.setText(allow);
        radioBtnStockInadequate0.setName("0");
        radioBtnStockInadequate0.setFocusable(false);
        radioBtnStockInadequate0.setOpaque(false);
        radioBtnStockInadequate0.addActionListener(stockInadequateActionListener);

        groupFoodStyle.add(radioBtnStockInadequate1);
        radioBtnStockInadequate1.setFont(FontConfig.basicFont);
        radioBtnStockInadequate1.setText(ban);
        radioBtnStockInadequate1.setName("1");
        radioBtnStockInadequate1.setFocusable(false);
        radioBtnStockInadequate1.setOpaque(false);
        radioBtnStockInadequate1.addActionListener(stockInadequateActionListener);

        groupFoodStyle.add(radioBtnStockInadequate2);
        radioBtnStockInadequate2.setFont(FontConfig.basicFont);
        radioBtnStockInadequate2.setText(prompt);
        radioBtnStockInadequate2.setName("2");
        radioBtnStockInadequate2.setFocusable(false);
        radioBtnStockInadequate2.setOpaque(false);
        radioBtnStockInadequate2.addActionListener(stockInadequateActionListener);


        stockInadequatePanel.setBorder(App.Swing.BOMMON_BORDER);
        stockInadequatePanel.setOpaque(false);
        // Stores STOCK_INADEQUATE_INVOICE only; unlike the radios it does not remove the sales
        // panel.
        toggleStockInadequateInvoice.addActionListener(e -> ConfigProperties.setString(ConfigProperties.STOCK_INADEQUATE_INVOICE, toggleStockInadequateInvoice.isOFF() + ""));
        GroupLayout foodStylePanelLayout = new GroupLayout(stockInadequatePanel);
        stockInadequatePanel.setLayout(foodStylePanelLayout);
        foodStylePanelLayout.setHorizontalGroup(
                foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblStockInadequate, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnStockInadequate0, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnStockInadequate1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnStockInadequate2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(lblStockInadequateInvoice)
                                .addComponent(toggleStockInadequateInvoice, GroupLayout.PREFERRED_SIZE,60, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        foodStylePanelLayout.setVerticalGroup(
                foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(lblStockInadequate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                                .addGroup(foodStylePanelLayout.createParallelGroup(Alignment.LEADING, false)
                                                        .addComponent(radioBtnStockInadequate0, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(radioBtnStockInadequate1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(radioBtnStockInadequate2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblStockInadequateInvoice, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                                        .addComponent(toggleStockInadequateInvoice, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                                )
                                        )
                                )
                                .addContainerGap()
                        )
        );

        return stockInadequatePanel;
    }


    //商品样式
    private JPanel commodityTypePanel() {
        // Builds the commodity display row: text and picture radios, an image download button,
        // barcode and unit toggles and the touch-screen scale box. The download button is shown
        // only while the radio named "1" is chosen, both through commoditySaleTypeActionListener
        // and in loadSetting.
        ButtonGroup groupFoodStyle = new ButtonGroup();
        JPanel commodityTypePanel = new JPanel();
        JLabel lblStockInadequate = new JLabel();
        lblStockInadequate.setFont(FontConfig.boldFont);
        lblStockInadequate.setText(commodityType);
        radioBtnTextType = new JRadioButton();
        radioBtnGraphicType = new JRadioButton();
        btnCommodityDownload = new JButton();

        groupFoodStyle.add(radioBtnTextType);
        radioBtnTextType.setFont(FontConfig.basicFont);
        radioBtnTextType.setText(textType);
        radioBtnTextType.setName("0");
        radioBtnTextType.setFocusable(false);
        radioBtnTextType.setOpaque(false);
        radioBtnTextType.addActionListener(commoditySaleTypeActionListener);

        groupFoodStyle.add(radioBtnGraphicType);
        radioBtnGraphicType.setFont(FontConfig.basicFont);
        radioBtnGraphicType.setText(graphicType);
        radioBtnGraphicType.setName("1");
        radioBtnGraphicType.setFocusable(false);
        radioBtnGraphicType.setOpaque(false);
        radioBtnGraphicType.addActionListener(commoditySaleTypeActionListener);

        btnCommodityDownload.setFont(FontConfig.basicFont);
        btnCommodityDownload.setText(downloadImage);
        btnCommodityDownload.setForeground(Color.WHITE);
        btnCommodityDownload.setBackground(ColorConfig.buttonSelectedColor);
        // Each click calls ImagesSynchronized.downloadImage directly from the listener.
        btnCommodityDownload.addActionListener(e -> ImagesSynchronized.downloadImage());

        commodityTypePanel.setBorder(App.Swing.BOMMON_BORDER);
        commodityTypePanel.setOpaque(false);
        JLabel lblShowBarcode = new JLabel(showBarcode);
        toggleSalesShowBarcode = new JToggleButton();
        toggleSalesShowBarcode.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_BARCODE, toggleSalesShowBarcode.isOFF() + ""));
        JLabel lblShowUnit = new JLabel(showUnit);
        toggleSalesShowUnit = new JToggleButton();
        toggleSalesShowUnit.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_UNIT, toggleSalesShowUnit.isOFF() + ""));

        JLabel lblTypeAdjust = new JLabel(touchScreenAdjust);
        // Scale options from 70% to 200%; each carries its factor as text, "0.7" to "2", which is
        // what TOUCH_SCREEN_TYPE_ADJUST stores.
        JOption[] jOptions = new JOption[]{new JOption("70%", "0.7"), new JOption("80%", "0.8"), new JOption("90%", "0.9"), new JOption("100%", "1"),
                new JOption("120%", "1.2"), new JOption("150%", "1.5"), new JOption("180%", "1.8"), new JOption("200%", "2")};
        chkTypeAdjust = createPaymentComboBox(jOptions, "typeAdjust");
        // Runs for each item event on the box, stores the selected factor and removes the current
        // sales panel from MainPanel. It is attached before loadSetting runs, so loading the
        // stored factor can pass through it as well.
        chkTypeAdjust.addItemListener(e -> {
            JOption selectedItem = chkTypeAdjust.getSelectedItem();
            String stringValue = selectedItem.getStringValue();
            ConfigProperties.setString(ConfigProperties.TOUCH_SCREEN_TYPE_ADJUST, stringValue);
            MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
        });

        GroupLayout commodityPanelLayout = new GroupLayout(commodityTypePanel);
        commodityTypePanel.setLayout(commodityPanelLayout);
        commodityPanelLayout.setHorizontalGroup(
                commodityPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
                        commodityPanelLayout.createSequentialGroup().addContainerGap()
                                .addComponent(lblStockInadequate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnTextType, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED).addComponent(radioBtnGraphicType, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(btnCommodityDownload,
                                        GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(lblShowBarcode)
                                .addComponent(toggleSalesShowBarcode, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(lblShowUnit).addComponent(toggleSalesShowUnit, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(lblTypeAdjust)
                                .addComponent(chkTypeAdjust, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        commodityPanelLayout.setVerticalGroup(commodityPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
                commodityPanelLayout.createSequentialGroup().addContainerGap()
                        .addGroup(commodityPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(lblStockInadequate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
                                commodityPanelLayout.createSequentialGroup().addGroup(commodityPanelLayout.createParallelGroup(Alignment.LEADING, false).addComponent(radioBtnTextType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE).addComponent(radioBtnGraphicType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE).addComponent(btnCommodityDownload, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblShowBarcode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblShowUnit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(toggleSalesShowUnit, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).addComponent(lblTypeAdjust, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(chkTypeAdjust, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(toggleSalesShowBarcode, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))).addContainerGap()));
        return commodityTypePanel;
    }

    /**
     * Builds the color row: a toggle that reveals the background and button color pickers with a
     * red note. The three keys are written as string literals here and read with the same
     * literals, plus defaults, in loadSetting.
     */
    private JPanel colorSelectPanel() {
        JPanel colorSelectPanel = new JPanel();
        JLabel lblColorSelect = new JLabel();
        toggleBtnColor = new JToggleButton();
        btnBackgroundColor = new JButton();
        btnButtonColor = new JButton();
        JLabel lblColorChange = new JLabel(backgroundColorChange);
        lblRemark = new JLabel();
        lblRemark.setText(backgroundColorRemark);
        lblRemark.setForeground(Color.RED);
        lblRemark.setFont(FontConfig.memberPanelPageMinFont);

        toggleBtnColor.setText(backgroundColorChange);
        btnBackgroundColor.setText(backgroundColorSelect);
        btnButtonColor.setText(btnBackgroundColorSelect);
        // isOFF() true shows both color buttons and the note and stores "true" under selectColor;
        // otherwise it hides them and stores "false".
        toggleBtnColor.addActionListener(e -> {
            if (toggleBtnColor.isOFF()) {
                btnBackgroundColor.setVisible(true);
                btnButtonColor.setVisible(true);
                lblRemark.setVisible(true);

                ConfigProperties.setString("selectColor", "true");
            } else {
                btnBackgroundColor.setVisible(false);
                btnButtonColor.setVisible(false);
                lblRemark.setVisible(false);
                ConfigProperties.setString("selectColor", "false");
            }
        });
        // Opens ColorSelectDialog seeded with the button's current background, paints the button
        // with the result and stores Utils.RGB2Encode of it. loadSetting reads the value back with
        // Color.decode, so the encoding must be one Color.decode accepts.
        btnBackgroundColor.addActionListener(e -> {
            Color background = btnBackgroundColor.getBackground();
            Color color = ColorSelectDialog.loadDialog(background);
            btnBackgroundColor.setBackground(color);
            String encode = Utils.RGB2Encode(color);
            ConfigProperties.setString("backgroundColor", encode);
        });
        // Same as the background picker, stored under selectedBackgroundColor.
        btnButtonColor.addActionListener(e -> {
            Color background = btnButtonColor.getBackground();
            Color color = ColorSelectDialog.loadDialog(background);
            btnButtonColor.setBackground(color);
            String encode = Utils.RGB2Encode(color);
            ConfigProperties.setString("selectedBackgroundColor", encode);
        });


        colorSelectPanel.setBorder(App.Swing.BOMMON_BORDER);
        colorSelectPanel.setOpaque(false);
        lblColorSelect.setFont(FontConfig.boldFont);
        lblColorSelect.setText(colorSelect);
        GroupLayout colorSelectPanelLayout = new GroupLayout(colorSelectPanel);
        colorSelectPanel.setLayout(colorSelectPanelLayout);
        // The color buttons and note are separated by stretching container gaps, so spare width is
        // shared between them.
        colorSelectPanelLayout.setHorizontalGroup(
                colorSelectPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(colorSelectPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblColorSelect, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(lblColorChange)
                                .addComponent(toggleBtnColor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(btnBackgroundColor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(btnButtonColor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lblRemark)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        colorSelectPanelLayout.setVerticalGroup(
                colorSelectPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(colorSelectPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(colorSelectPanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(lblColorSelect, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblColorChange)
                                        .addComponent(toggleBtnColor, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                        .addComponent(btnBackgroundColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnButtonColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblRemark, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap()
                        )
        );

        return colorSelectPanel;
    }
	
	/**
	 * 加载配置
	 */
	private void loadSetting() {
		// Copies stored settings into every control, then attaches the shortcut listeners. For
		// rounding, wipeZeroType[0] is the mode and wipeZeroType[1] the 1-based option: for {"2",
		// "3"} the single-item radio is selected and the option at index 2, named "3", is clicked,
		// which calls Config.setWipeZeroValue("3") again. setSelected does not fire action
		// listeners on standard Swing buttons, so wipeZeroAction does not run here.
		String [] wipeZeroType = Config.getWipeZeroType();	
		boolean isShowWipeZeroPanel = true;
		if(Utils.ONE.equals(Utils.parseInteger(wipeZeroType[0]))) {
			btnWipeZero.setSelected(true);
			btnWipeZeroValuelist.get(Utils.parseInteger(wipeZeroType[1])-1).doClick();
		}else if(Utils.TWO.equals(Utils.parseInteger(wipeZeroType[0]))){
			btnSingleWipeZero.setSelected(true);
			btnWipeZeroValuelist.get(Utils.parseInteger(wipeZeroType[1])-1).doClick();
		}else {
			// Any mode other than 1 or 2 means no rounding: the none radio is selected and the
			// option panel hidden.
			isShowWipeZeroPanel = false;
			btnNotWipeZero.setSelected(true);
			wipeZeroValuePanel.setVisible(false);
		}
		
		// The hide flag overrides the mode: while it is set the option panel stays hidden even
		// when a rounding mode is active.
		boolean hideWipZeroValue = ConfigProperties.isHideWipeZero();
		btnHideWipeZero.setStatus(hideWipZeroValue);
		btnSalesWipeZero.setStatus(ConfigProperties.isSalesWipeZero());
		
		if(hideWipZeroValue) {
			wipeZeroValuePanel.setVisible(false);
		}else {
			if(isShowWipeZeroPanel) {
				wipeZeroValuePanel.setVisible(true);
			}
		}
		//最大抹零金额
		BigDecimal maxSmallChage = ConfigProperties.getMaxSmallChange();
		// setText passes through the field's document listener, which stores the same value back.
		txtMaxSmallChage.setText(maxSmallChage.toString());
		
		if(Config.getSalesPanelStyle() == 0) {
			radioBtnSalesPanelStyle0.setSelected(true);
		}else {
			radioBtnSalesPanelStyle1.setSelected(true);
		}
		
		
		//开启批量数据录入
		chkSalesPanelInput.setSelected(Config.getSalesPanelInput() > 0);
		chkOnceCardConsume.setSelected(ConfigProperties.isOnceCardConsume());
		if(ConfigProperties.getStockPanelSTyle() == 0) {
			radioBtnStockPanelStyle0.setSelected(true);
		}else {
			radioBtnStockPanelStyle1.setSelected(true);
		}
		// Any stored value other than 0 or 1 selects the prompt radio; the price-below-cost and
		// edit-price blocks below use the same fallback.
		if(Config.getStockInadequate() == 0) {
			radioBtnStockInadequate0.setSelected(true);
		}else if(Config.getStockInadequate() == 1) {
			radioBtnStockInadequate1.setSelected(true);
		}else {
			radioBtnStockInadequate2.setSelected(true);
		}
		// Status comes from Config.isStockInadequateInvoice() rather than from a ConfigProperties
		// getter.
		toggleStockInadequateInvoice.setStatus(Config.isStockInadequateInvoice());
		if(Config.getPriceBelowCost() == 0) {
			radioBtnPriceBelowCost0.setSelected(true);
		}else if(Config.getPriceBelowCost() == 1) {
			radioBtnPriceBelowCost1.setSelected(true);
		}else {
			radioBtnPriceBelowCost2.setSelected(true);
		}
		if(ConfigProperties.getEditPriceConfig() == 0) {
			radioBtnEditPriceConfig0.setSelected(true);
		}else if(ConfigProperties.getEditPriceConfig() == 1) {
			radioBtnEditPriceConfig1.setSelected(true);
		}else {
			radioBtnEditPriceConfig2.setSelected(true);
		}
		// The download button's visibility is set here directly because the radio's listener does
		// not run on setSelected.
		if(Config.getCommodityType() == 0) {
			radioBtnTextType.setSelected(true);
			btnCommodityDownload.setVisible(false);
		}else {
			radioBtnGraphicType.setSelected(true);
			btnCommodityDownload.setVisible(true);
		}
		//快捷支付配置
		chkPayCash.setSelected(Config.isQuickPayment(PaymentType.CASH));
		// The tick boxes are set before this method attaches its change listener further down, so
		// these calls do not run changeQuickPanel.
		chkPayMemberCard.setSelected(Config.isQuickPayment(PaymentType.MEMBER_PAY));
		chkPayWechat.setSelected(Config.isQuickPayment(PaymentType.WECHAT_PAY));
		chkPayAlipay.setSelected(Config.isQuickPayment(PaymentType.ALIPAY));
		chkPayScan.setSelected(Config.isQuickPayment(PaymentType.SAOBEI_PAY));
		chkPayFace.setSelected(Config.isQuickPayment(PaymentType.FACE_PAY));
		chkConsumeMachine.setSelected(Config.isQuickPayment(PaymentType.CONSUME_MACHINE));
		chkYouxinPay.setSelected(Config.isQuickPayment(PaymentType.YOUXIN_PAY));
		
		chkCheckout.setSelected(ConfigProperties.isShowSalesCheckout());
		 
		// Each key box is selected with the map value for its stored key, matching the first
		// argument of the JOptions built in createQuickPaymentPanel. These selections run before
		// this method attaches its item listener, so they neither rewrite keys nor clear
		// duplicates.
		Map<String, String> paymentKeyMap = ConfigProperties.getPaymentKeyMap();
		cbxPayCash.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CASH)));
		cbxPayMemberCard.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_MEMBER_PAY)));
		cbxPayWechat.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_WEIXIN)));
		cbxPayAlipay.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ALIPAY)));
		cbxPayScan.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SAOBEI_PAY)));
		cbxPayFace.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_FACE_PAY)));
		cbxAmount.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_AMOUNT)));
		cbxConsumeMachine.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CONSUME_MACHINE)));
		//友信支付
		cbxYouxinPay.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_YOUXIN_PAY)));
		//快捷结算
		cbxCheckout.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CHECKOUT)));
		
		cbxPrice.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_PRICE)));
		cbxQty.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_QTY)));
		cbxBatchQty.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_BATCH_QTY)));
		cbxNoBarcode.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_NO_BARCODE)));
		cbxReTurn.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RETURN)));
		cbxDiscount.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_DISCOUNT)));
		cbxGive.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_GIVE)));
		cbxRePrint.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RE_PRINT)));
		cbxAddCommodity.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ADD_COMMODITY)));
		cbxCashBox.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CASH_BOX)));
		cbxMember.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_MEMBER)));
		cbxAddMember.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ADD_MEMBER)));
		cbxSalesMan.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SALES_MAN)));
		cbxPendingOrder.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_PENDING_ORDER)));
		cbxShift.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SHIFT)));
		cbxDataChange.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_DATA_CHANGE)));
	
		//加载背景颜色
		Boolean selectColor = Boolean.valueOf(ConfigProperties.getString("selectColor", "false"));
		// Custom colors load only when selectColor is true; then both pickers and the note are
		// shown and painted from the stored values, falling back to the defaults given in the
		// getString calls.
		if(selectColor) {
			String backgroundColorStr = ConfigProperties.getString("backgroundColor", "#132339");
			String selectedBackgroundColorStr = ConfigProperties.getString("selectedBackgroundColor", "#9081ff");
			toggleBtnColor.setStatus(true);
			btnBackgroundColor.setVisible(true);
			btnButtonColor.setVisible(true);
			lblRemark.setVisible(true);
			btnBackgroundColor.setBackground(Color.decode(backgroundColorStr));
			btnButtonColor.setBackground(Color.decode(selectedBackgroundColorStr));
		}else {
			toggleBtnColor.setStatus(false);
			btnBackgroundColor.setVisible(false);
			btnButtonColor.setVisible(false);
			lblRemark.setVisible(false);
		}
		
        // Any state change of a quick-payment tick box calls changeQuickPanel, which rewrites the
        // whole list, so several events for one click each store the same value.
        ChangeListener changeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				changeQuickPanel();
			}
		};
        
        chkPayCash.addChangeListener(changeListener);
        chkPayMemberCard.addChangeListener(changeListener);
        chkPayWechat.addChangeListener(changeListener);
        chkPayAlipay.addChangeListener(changeListener);
        chkPayScan.addChangeListener(changeListener);
        chkPayFace.addChangeListener(changeListener);
        chkConsumeMachine.addChangeListener(changeListener);
        //友信支付
        chkYouxinPay.addChangeListener(changeListener);
        
        // Shared by every shortcut key box. It first stores the box's new value under the key
        // chosen by the box's name. A blank choice stops there; otherwise it collects every box's
        // current value and resets any other box holding the same value to the blank entry, so
        // each key stays assigned to at most one action.
        ItemListener itemListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				JComboBox source = (JComboBox) e.getSource();
				String name = source.getName();
				String selectItemStringValue = source.getSelectItemStringValue();
				
				Map<String, String> hashMap = new HashMap<>();
				Map<String, JComboBox> nameMap = new HashMap<>();
				
				// Dispatch by component name; each name constant maps to exactly one
				// ConfigProperties key.
				if(payCash.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_CASH, selectItemStringValue);
				}else if(payMemberPay.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_MEMBER_PAY, selectItemStringValue);
				}else if(payWechat.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_WEIXIN, selectItemStringValue);
				}else if(payAlipay.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_ALIPAY, selectItemStringValue);
				}else if(payScan.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_SAOBEI_PAY, selectItemStringValue);
				}else if(payFace.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_FACE_PAY, selectItemStringValue);
				}else if(consumeMachine.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_CONSUME_MACHINE, selectItemStringValue);
				}else if(youxinPay.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_YOUXIN_PAY, selectItemStringValue);
				}else if(checkout.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_CHECKOUT, selectItemStringValue);
				}else if(namePrice.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_PRICE, selectItemStringValue);
				}else if(nameAmount.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_AMOUNT, selectItemStringValue);
				}else if(nameQty.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_QTY, selectItemStringValue);
				}else if(nameBatchQty.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_BATCH_QTY, selectItemStringValue);
				}else if(nameNoBarcode.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_NO_BARCODE, selectItemStringValue);
				}else if(nameReturnBack.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_RETURN, selectItemStringValue);
				}else if(nameDiscount.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_DISCOUNT, selectItemStringValue);
				}else if(nameGive.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_GIVE, selectItemStringValue);
				}else if(nameRePrint.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_RE_PRINT, selectItemStringValue);
				}else if(nameAddCommodity.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_ADD_COMMODITY, selectItemStringValue);
				}else if(nameCashBox.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_CASH_BOX, selectItemStringValue);
				}else if(nameMember.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_MEMBER, selectItemStringValue);
				}else if(nameAddMember.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_ADD_MEMBER, selectItemStringValue);
				}else if(nameSalesMan.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_SALES_MAN, selectItemStringValue);
				}else if(namePendingOrder.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_PENDING_ORDER, selectItemStringValue);
				} else if(nameShift.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_SHIFT, selectItemStringValue);
				} else if(nameDataChange.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_DATA_CHANGE, selectItemStringValue);
				}
				
				// Blank values are never treated as duplicates, so any number of boxes may have no
				// key.
				if (Utils.isEmpty(selectItemStringValue)) {
					return;
				}
				
				// Every box is listed, including those hidden because their payment module is
				// closed, so a hidden box can lose its key when another box takes it.
				hashMap.put(payCash, cbxPayCash.getSelectItemStringValue());
				nameMap.put(payCash, cbxPayCash);
				
				hashMap.put(payMemberPay, cbxPayMemberCard.getSelectItemStringValue());
				nameMap.put(payMemberPay, cbxPayMemberCard);
				
				hashMap.put(payWechat, cbxPayWechat.getSelectItemStringValue());
				nameMap.put(payWechat, cbxPayWechat);
				
				hashMap.put(payAlipay, cbxPayAlipay.getSelectItemStringValue());
				nameMap.put(payAlipay, cbxPayAlipay);
				
				hashMap.put(payScan, cbxPayScan.getSelectItemStringValue());
				nameMap.put(payScan, cbxPayScan);
				
				hashMap.put(nameAmount, cbxAmount.getSelectItemStringValue());
				nameMap.put(nameAmount, cbxAmount);
				
				hashMap.put(consumeMachine, cbxConsumeMachine.getSelectItemStringValue());
				nameMap.put(consumeMachine, cbxConsumeMachine);
				//友信支付
				hashMap.put(youxinPay, cbxYouxinPay.getSelectItemStringValue());
				nameMap.put(youxinPay, cbxYouxinPay);
				
				hashMap.put(payFace, cbxPayFace.getSelectItemStringValue());
				nameMap.put(payFace, cbxPayFace);
				//快捷结算
				hashMap.put(checkout, cbxCheckout.getSelectItemStringValue());
				nameMap.put(checkout, cbxCheckout);
				
				hashMap.put(namePrice, cbxPrice.getSelectItemStringValue());
				nameMap.put(namePrice, cbxPrice);
				
				hashMap.put(nameQty, cbxQty.getSelectItemStringValue());
				nameMap.put(nameQty, cbxQty);
				
				hashMap.put(nameBatchQty, cbxBatchQty.getSelectItemStringValue());
				nameMap.put(nameBatchQty, cbxBatchQty);
				
				hashMap.put(nameNoBarcode, cbxNoBarcode.getSelectItemStringValue());
				nameMap.put(nameNoBarcode, cbxNoBarcode);
				
				hashMap.put(nameRePrint, cbxRePrint.getSelectItemStringValue());
				nameMap.put(nameRePrint, cbxRePrint);
				
				hashMap.put(nameReturnBack, cbxReTurn.getSelectItemStringValue());
				nameMap.put(nameReturnBack, cbxReTurn);
				
				hashMap.put(nameDiscount, cbxDiscount.getSelectItemStringValue());
				nameMap.put(nameDiscount, cbxDiscount);

				hashMap.put(nameGive, cbxGive.getSelectItemStringValue());
				nameMap.put(nameGive, cbxGive);

				hashMap.put(nameAddCommodity, cbxAddCommodity.getSelectItemStringValue());
				nameMap.put(nameAddCommodity, cbxAddCommodity);
				
				hashMap.put(nameCashBox, cbxCashBox.getSelectItemStringValue());
				nameMap.put(nameCashBox, cbxCashBox);
				
				hashMap.put(nameMember, cbxMember.getSelectItemStringValue());
				nameMap.put(nameMember, cbxMember);
				
				hashMap.put(nameAddMember, cbxAddMember.getSelectItemStringValue());
				nameMap.put(nameAddMember, cbxAddMember);
								
				hashMap.put(nameSalesMan, cbxSalesMan.getSelectItemStringValue());
				nameMap.put(nameSalesMan, cbxSalesMan);
				
				hashMap.put(namePendingOrder, cbxPendingOrder.getSelectItemStringValue());
				nameMap.put(namePendingOrder, cbxPendingOrder);

				hashMap.put(nameShift, cbxShift.getSelectItemStringValue());
				nameMap.put(nameShift, cbxShift);
				
				hashMap.put(nameDataChange, cbxDataChange.getSelectItemStringValue());
				nameMap.put(nameDataChange, cbxDataChange);
								
				// Worked case: cbxPayCash holds key K and the user picks K in cbxPayWechat.
				// KEY_WEIXIN becomes K, then the loop finds cbxPayCash with K and sets it to index
				// 0; that reset fires this listener for cbxPayCash, which stores the blank entry's
				// value under KEY_CASH and returns at the blank check.
				for(String key : hashMap.keySet()) {
					String value = hashMap.get(key);
					//当前修改选项与值相同 并且不为当前修改的选项
					if (selectItemStringValue.equals(value) && !key.equals(name)) {
						JComboBox comboBox = nameMap.get(key);
						comboBox.setSelectedIndex(0);
					}
				}
			}
		};
		
		// One listener instance serves all key boxes; each box's component name tells it apart.
		cbxPayCash.addItemListener(itemListener);
		cbxPayMemberCard.addItemListener(itemListener);
		cbxPayWechat.addItemListener(itemListener);
		cbxPayAlipay.addItemListener(itemListener);
		cbxPayScan.addItemListener(itemListener);
		cbxPayFace.addItemListener(itemListener);
		cbxAmount.addItemListener(itemListener);
		cbxConsumeMachine.addItemListener(itemListener);
		//友信支付
		cbxYouxinPay.addItemListener(itemListener);
		//快捷结算
		cbxCheckout.addItemListener(itemListener);
		
		cbxPrice.addItemListener(itemListener);
		cbxQty.addItemListener(itemListener);
		cbxBatchQty.addItemListener(itemListener);
		cbxNoBarcode.addItemListener(itemListener);
		cbxReTurn.addItemListener(itemListener);
		cbxDiscount.addItemListener(itemListener);
		cbxGive.addItemListener(itemListener);
		cbxRePrint.addItemListener(itemListener);
		cbxAddCommodity.addItemListener(itemListener);
		cbxCashBox.addItemListener(itemListener);
		cbxMember.addItemListener(itemListener);
		cbxAddMember.addItemListener(itemListener);
		cbxSalesMan.addItemListener(itemListener);
		cbxPendingOrder.addItemListener(itemListener);
		cbxShift.addItemListener(itemListener);
		cbxDataChange.addItemListener(itemListener);
		
		//开单界面支持快捷增加商品
		toggleBtnQuickAddCommodity.setStatus(ConfigProperties.isQucikAddCommodity());
		//自动弹出商品筛选
		toggleBtnSearchBarcode.setStatus(ConfigProperties.isSearchBarCode());
		//自动上传电子秤数据
		toggleBtnScaleUploaded.setStatus(ConfigProperties.isScaleUpload());
		//商品销售排名
		toggleBtnGoodsSalesRanking.setStatus(ConfigProperties.isGoodsSalesRanking());
		//是否使用税率
		toggleBtnTaxRate.setStatus(ConfigProperties.isEnableTaxRate());
		//商品筛选说明显示
		lblSearchBarcodeTips.setVisible(ConfigProperties.isSearchBarCode());
		
		//是否启用发票打印
		toggleBtnInvoicePrint.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.INVOICE_PRINT_FLAG, Boolean.FALSE.toString())));
	
		//是否启用小票打印
		toggleBtnReceiptPrint.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.RECEIPT_PRINT_FLAG, Boolean.FALSE.toString())));
		//是否启用标签打印
		toggleBtnLabelPrint.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.LABEL_PRINT_FLAG, Boolean.FALSE.toString())));
	
		// A missing ONLINE_ORDER_FLAG reads as false, like the other print flags above.
		toggleBtnOnlineOrder.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.ONLINE_ORDER_FLAG, Boolean.FALSE.toString())));
	
		//结账语音提醒设置
		toggleBtnCheckoutSound.setStatus(ConfigProperties.getCheckoutSoundFlag());
		// The stored amount flag is applied first; the pair is then shown only if the checkout
		// toggle reports isON() after its own status was set.
		toggleBtnAmountSound.setStatus(Boolean.valueOf(ConfigProperties.getAmountSoundFlag()));
		toggleBtnAmountSound.setVisible(toggleBtnCheckoutSound.isON());
		lblAmountSound.setVisible(toggleBtnCheckoutSound.isON());
		
		toggleBtnOnlineSound.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.ONLINE_SOUND_FLAG, Boolean.FALSE.toString())));
		
		//微信刷脸支付
		toggleBtnWXFace.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.WX_FACE_PAY, Boolean.FALSE.toString())));
		//未启用微信刷脸支付时隐藏刷脸快捷支付
		if (!Boolean.valueOf(ConfigProperties.getString(ConfigProperties.WX_FACE_PAY, Boolean.FALSE.toString()))) {
			// Face payment is off here, so its quick-pay pair is hidden and unticked; the change
			// listener is already attached, so an untick runs changeQuickPanel and the stored
			// quick-payment list drops face payment.
			chkPayFace.setVisible(false);
			cbxPayFace.setVisible(false);
			chkPayFace.setSelected(false);
		}
		
		//微信扫码加入会员
		toggleBtnWXCodeMember.setStatus(ConfigProperties.getWXCodeMember());
		//显示库存盘点条码
		toggleShowStockBarcode.setStatus(ConfigProperties.isShowStockBarcode());
		//库存盘点是否允许三位小数
		toggleShowStock3Decimal.setStatus(ConfigProperties.isShowStock3Decimal());
		//显示未核准颜色打印
		toggleShowUnapprovedPrint.setStatus(ConfigProperties.isShowUnapprovedPrint());
		//盲盘显示盘点数量
		toggleShowStockRemainCount.setStatus(ConfigProperties.isShowStockRemainCount());
		//开单界面是否显示库存
		toggleSalesShowStockCount.setStatus(ConfigProperties.isSalesShowStockCount());
		// Sales display toggles receive their stored states; their listeners were attached in
		// createSalesPanelStylePanel. Further down, setSelectedItem on cbxDefaultPayment, setText
		// on txtMaxDiscount and setSelectedItem on chkTypeAdjust pass through listeners attached
		// in their builders, so the discount hint is updated and the loaded values can be stored
		// back.
		toggleSalesShowNumber.setStatus(ConfigProperties.isSalesShowNumber());
		//开单界面界面支持商品增加/数量减/删除
		toggleSalesShowSelectItem.setStatus(ConfigProperties.isSalesShowSelectItem());
		//开单界面支持上次订单
		toggleSalesShowPreviousOrder.setStatus(ConfigProperties.isSalesShowPreviousOrder());
		//开单同步库存扣除
		toggleSyncSalesStock.setStatus(ConfigProperties.isSyncSalesStock());
		//开单界面显示商品条码
		toggleSalesShowBarcode.setStatus(ConfigProperties.isSalesShowBarcode());
		
		//显示包装单位类别
		toggleSalesShowUnit.setStatus(ConfigProperties.isSalesShowUnit());
		//退货验证密码
		toggleShowReturnPassword.setStatus(ConfigProperties.isReturnEntryPassword());
		//开单刷新商品信息
		toggleShowRefreshGoods.setStatus(ConfigProperties.isCheckoutRefreshGoods());
		//设置默认付款方式
		cbxDefaultPayment.setSelectedItem(ConfigProperties.selectCheckoutDefaultPayment());
		//设置最大折扣
		txtMaxDiscount.setText(String.valueOf(ConfigProperties.getMaxDiscount().intValue()));
		//班次显示营业额
		toggleBtnShiftShowAmount.setStatus(ConfigProperties.getShiftShowAmount());
		//自动打印班次信息
		toggleBtnShiftPrint.setStatus(ConfigProperties.getShiftPrint());
		
		//流水保存天数
		if (!Utils.checkFlowSaveShop()) {
			// Guarded by the same check as in getContentPanel, because txtFlowSaveTime exists only
			// when checkFlowSaveShop() is false.
			txtFlowSaveTime.setText(String.valueOf(ConfigProperties.getFlowSaveTime()));
		}
		//触屏类型适配
		chkTypeAdjust.setSelectedItem(String.valueOf(ConfigProperties.getTouchScreenTypeAdjust()));
	}
	
	/**
	 * 保存快捷支付配置并刷新开单界面
	 */
	public void changeQuickPanel(){
		// Writes the eight tick states as one comma list in fixed order: chkPayCash,
		// chkPayMemberCard, chkPayWechat, chkPayAlipay, chkPayScan, chkPayFace, chkConsumeMachine,
		// chkYouxinPay, for example "true,false,false,true,false,false,false,false". Anything
		// reading KEY_QUICK_PAYMENT has to use these positions. Hidden boxes still contribute
		// their isSelected value. Afterwards SalesPanel is asked to refresh its quick-payment
		// buttons.
		StringBuilder builder=new StringBuilder("");
		builder.append(chkPayCash.isSelected()).append(",");
		builder.append(chkPayMemberCard.isSelected()).append(",");
		builder.append(chkPayWechat.isSelected()).append(",");
		builder.append(chkPayAlipay.isSelected()).append(",");
		builder.append(chkPayScan.isSelected()).append(",");
		builder.append(chkPayFace.isSelected()).append(",");
		builder.append(chkConsumeMachine.isSelected()).append(",");
		builder.append(chkYouxinPay.isSelected());
		
		ConfigProperties.setString(ConfigProperties.KEY_QUICK_PAYMENT, builder.toString());
		//刷新付款方式
		SalesPanel.getInstance().refreshQuickPaymetButton();
	}


}
