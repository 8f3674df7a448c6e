/*
 * Runs the checkout window for one sale or return order. It collects one or more payment records
 * across cash, card, scan, member and custom methods, and on full payment saves the order, posts
 * member and coupon changes, adjusts stock and prints. The order state is static and shared by all
 * instances: checkoutOrderInfo is the working copy whose total is recomputed with discounts,
 * sourcesOrderInfo is the order as loaded, paymentMap holds payments per button type, and
 * discountMap holds discounts per type. loadDialog or loadSimulateDialog must reset that state
 * before the constructor runs, because the constructor shows the window and pack reads it. A
 * payment click or Enter goes through doCheckout, validatePayment, createPaymentRecord,
 * showPayDiolag and a method-specific handler, then ends in paymentCompleted once the recorded sum
 * covers the receivable total.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.SerialPort.ClientDisplay;
import com.hd.supermarket.SerialPort.PrintBox;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberCouponSynchronized;
import com.hd.supermarket.dataSynchronized.MemberOperationService;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.MobilePaySynchronized;
import com.hd.supermarket.dataSynchronized.OrderSynchronized;
import com.hd.supermarket.dll.CardReaderOperation;
import com.hd.supermarket.model.LeshuaPayEntity;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.SaobeiBarcodepay;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.WechatCouponUserDTO;
import com.hd.supermarket.model.type.BarcodePayType;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.FacePoseUtils;
import com.hd.supermarket.util.ImageUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.VoiceTools;
import com.hd.supermarket.util.YouxinPayUtils;
import com.hd.supermarket.view.panel.SalesMemberPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 结账界面
 */
public class CheckoutDialog extends JDialog {

   private static String title = "结账";
   private static String checkout = "结账";
   private static String memberCardNo = "卡号";
   private static String memberName = "姓名";
   private static String memberMoblie = "手机";
   private static String memberBalance = "余额";
   private static String memberPoint = "积分";

   private static String receivable = "应收金额";
   private static String paidIn = "实收金额";
   private static String change = "找零金额";

   private static String payable = "应付金额";
   private static String taxAmount = "税额";
   private static String printOrder = "F1: 打印小票";
   private static String defaultPay = "现金";
   private static String coupon = "优惠券";

   /**
    * gap is the minimum vertical spacing between rows of the member panel, and height sets the
    * size bounds of the amount input row built by initLableAndTextFieldPanel.
    */
   private static int gap = 10;
   private static int height = 40;
   private static int bWidth = 200;
   private static int tWidth = 140;

   /**
    * Prefix for hotkey registration keys, so a payment button registers under a key such as
    * "CheckoutDialog.CASH" (class name, a dot, then the enum name).
    */
   public static final String COMPONENT_NAME = CheckoutDialog.class.getSimpleName();
   private static ImageIcon iconWipeZero = Utils.getImageIcon("/images/checkout_dialog_logo/".concat("wipe_zero.png"));
   private static ImageIcon iconManualOffer = Utils.getImageIcon("/images/checkout_dialog_logo/".concat("manual_offer.png"));
   private static ImageIcon iconCoupon = Utils.getImageIcon("/images/checkout_dialog_logo/".concat("coupon.png"));

   private static ImageIcon iconMemberLogo = Utils.getImageIcon("/images/checkout_dialog_logo/".concat("member_logo.png"));
   private static ImageIcon iconMemberName = Utils.getImageIcon("/images/checkout_dialog_logo/".concat("menber_name.png"));
   private static ImageIcon iconMemberCard = Utils.getImageIcon("/images/checkout_dialog_logo/".concat("member_card.png"));
   private static ImageIcon iconMemberMobile = Utils.getImageIcon("/images/checkout_dialog_logo/".concat("member_mobile.png"));

   private static final Logger logger = LoggerFactory.getLogger(CheckoutDialog.class);

   private JButton btnCheckout;
   private JPanel contentPanel;

   private JLabel lblPayable;

   private JLabel lblWipeZero;
   private JLabel lblTaxAmount;
   private JLabel lblManualOffer;
   private JLabel lblCoupon;
   private JLabel lblPaidIn;
   private JLabel lblReceivable;
   private JLabel lblChange;

   /**
    * Tracks whether the title panel is in its tall form (176 px), which shows the second row of
    * custom payment buttons, or its short form (100 px), which hides that row. refreshComponents
    * re-applies it on every refresh.
    */
   private boolean isShowOtherPayment = false;
   private JToggleButton switchPrintOrder;

   private JTextField textFieldPay;
   private JLabel lblPay;
   private JButton btnCurPayment;
   /**
    * Enum name of the payment button selected when the dialog opens and again after a partial
    * payment through setCashBtn. pack replaces this initial CASH value with the configured
    * default.
    */
   private String defaultCurPayment = PaymentType.CASH.toString();
   private DiscountActionListener discountActionListener = new DiscountActionListener();
   private PaymentDocumentListener paymentDocumentListener = new PaymentDocumentListener();
   private PaymentActionListener paymentActionListener = new PaymentActionListener();

   /**
    * Buttons in creation order: the nine fixed methods first, then any custom methods appended by
    * createOtherPaymentPanel. Other code reaches into this list by index 4, 5 and 6, and a size
    * above 9 means that custom buttons exist.
    */
   private List<JComponent> paymentBtnList ;

   /**
    * Receives the finished order after a successful checkout. It is static and survives dispose,
    * because both completion paths call it from invokeLater after the window is closed.
    */
   private static ICallback<OrderInfoDto> callback;
   private boolean isShowErrorMsg;
   /**
    * Outcome of member verification in doMemberPay. It stays true after a password check, and on
    * the SMS path it is whatever the SMS dialog's callback set.
    */
   boolean verified = false;
   private MemberInfoDto memberInfo;
    // 优惠券
   List<WechatCouponUserDTO> couponList;

   private boolean isPlayVoice = true;

   /**
    * accountRecordEntity is the latest member balance deduction built by doMemberPay.
    * accountRecordEntities collects every such deduction so that paymentCompleted can post them.
    * Both are reset on each load and on dispose.
    */
   private static MemberAccountRecordEntity accountRecordEntity;
   private static List<MemberAccountRecordEntity> accountRecordEntities;

   /**
    * Amount of the order that counts for points, taken from the order service in calculationOrder.
    * getIntegralAmount draws it down, and each ledger posting in paymentCompleted attaches it and
    * then zeroes it, so only the first posting carries it.
    */
   private static BigDecimal integralAmount;

   /**
    * Member settings, refreshed on a background thread in pack. The SMS flag, point-credit flag,
    * point ratio and coin-purse flag are read from it, so until that load finishes those reads see
    * the previous or default values.
    */
   private static MemberSettingEntity memberSettingEntity = new MemberSettingEntity();
   private MemberInfoPanel memberInfoPanel;
   
   /**
    * The order as loaded, including the original order for a return. paymentCompleted builds the
    * saved order from a copy of this object, not from checkoutOrderInfo, and then copies the
    * computed amounts over.
    */
   public static OrderInfoDto sourcesOrderInfo;

   /**
    * 模拟收银模式标志：开启时不写数据库、不联网
    */
   public static volatile boolean simulateMode = false;

   /**
    * Deep copy of the loaded order. Its total is replaced on every calculationOrder with the
    * amount still receivable after full reduction, manual offer, coupons and wipe-zero.
    */
   private static OrderInfoDto checkoutOrderInfo;
   /**
    * Payment records keyed by the button's PaymentType. For a custom method the key is the custom
    * type, while the record itself is stored with method OTHER. The sum over every list is the
    * amount paid so far.
    */
   private static EnumMap<PaymentType, List<PaymentRecord>> paymentMap = new EnumMap<>(PaymentType.class);
   /**
    * At most one discount detail per DiscountType. sumFullDiscountAmount fills it from the order's
    * details except manual offer, updateDiscount sets or removes single entries, and its values
    * replace the order's discount details when points are computed and at completion.
    */
   private static EnumMap<DiscountType, OrderDiscountDetailDto> discountMap = new EnumMap<>(DiscountType.class);

   /**
    * couponAmount is the sum of the selected coupons from the latest calculation. orderAmount is
    * the service total before coupons, manual offer and wipe-zero; the coupon dialog receives it
    * so that coupon thresholds use the undiscounted amount.
    */
   private BigDecimal couponAmount;
   private BigDecimal orderAmount;
   private static CheckoutDialog instance;
	boolean ignoreTextEvent;
	private JPanel titlePanel;
	private JPanel titleCenterPanel;
	private JPanel logoPanel;
	private JPanel exitPanel;
	/**
	 * Timer that pulls focus back to the amount field. It is kept in a field so that pack and
	 * dispose can stop the previous one.
	 */
	private Timer focusTimer;
    
    /**
     * @param authUserThrones
     */
    public static void setAuthorizer(UserThronesEntity authUserThrones){
        // Stores the user whose permissions authorize discounts; doDiscountAction later passes
        // that entity to the permission check for a manual offer. The call is ignored while no
        // order is loaded.
        if (checkoutOrderInfo != null) {
            checkoutOrderInfo.setUserThronesEntity(authUserThrones);
        }
    }

    /**
     * Builds couponList and then lets the coupon service mark which coupons apply and which start
     * selected. For a member with an id above zero the list comes from the coupon service;
     * otherwise it holds the coupons gathered for non-members by MemberCouponDialog. It must run
     * before calculationOrder, because sumCoupon keeps only the entries flagged as selected.
     */
    private void loadCoupon(){
        // 优惠券加载
        if(memberInfo != null && Utils.greaterZero(memberInfo.getMemberId())) {
            Pages<WechatCouponUserDTO> result = MemberCouponSynchronized.findMemberCoupon(memberInfo.getMemberId(),0,1, 999);
            couponList = result.getResults();
        }else{
            couponList = new ArrayList<>();
            if (Utils.greaterZero(MemberCouponDialog.noMemberCouponMap.size())) {
                couponList.addAll(MemberCouponDialog.noMemberCouponMap.values());
            }
        }

        // Called first for its side effect as well as its value: it copies the order's non-manual
        // discount details into discountMap, so the coupon check sees the current full-reduction
        // amount.
        BigDecimal fullDiscountAmount = sumFullDiscountAmount();
        BigDecimal totalAmount = checkoutOrderInfo.getTotalAmount();
        MemberCouponSynchronized.checkCoupon(couponList,totalAmount,checkoutOrderInfo.getOrderItems(),fullDiscountAmount);
        MemberCouponSynchronized.initCouponSelected(couponList,checkoutOrderInfo.getOrderItems());
    }

    /**
     * Runs once from initComponents while the dialog is built, after the components exist, and
     * loads everything that depends on the order. It picks up the member from the sales panel,
     * selects the default payment button, restores the print switch, loads coupons, computes the
     * amounts, starts the focus timer and, for a scan-paid return, selects the refund button.
     */
    @Override
    public void pack(){
        super.pack();
        memberInfo = SalesPanel.getInstance().getSalesMemberPanel().getMemberInfoDto();

        // Runs on a worker thread, so the assignment may land after the first reads of
        // memberSettingEntity on the event thread.
        ThreadTool.instance().execute(() ->memberSettingEntity = MemberSynchronized.getMemberSetting());

        defaultCurPayment = ConfigProperties.selectCheckoutDefaultPayment();

        // Matches the configured default against button names. If none matches, btnCurPayment
        // stays as it was, and createPaymentRecord then reports that no payment type is chosen.
        for (JComponent jComponent :   paymentBtnList) {
            String name = jComponent.getName();
            if(name.equals(defaultCurPayment)){
                btnCurPayment = (JButton) jComponent;
            }
        }

        switchPrintOrder.setStatus(ConfigProperties.isPrintOrder());

        // With a member, setMemberPay reloads the order when the sales panel asks for it and
        // preselects member pay with an amount capped by the balance. Without a member the amounts
        // are computed directly.
        if(memberInfo != null ){
            loadCoupon();
            this.setMemberPay();
        }else {
            // 优惠券加载
            loadCoupon();
            calculationOrder();
        }

        // A javax.swing.Timer repeats by default, so focus returns to the amount field every
        // second for as long as the window is open. Any earlier timer is stopped first, and
        // dispose stops this one.
        int delay = 1000; //milliseconds
        ActionListener taskPerformer = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                textFieldPay.requestFocusInWindow();
            }
        };
        if (focusTimer != null) {
            focusTimer.stop();
        }
        focusTimer = new Timer(delay, taskPerformer);
        focusTimer.start();

        // 退货时原单有扫码支付记录，自动选择扫码支付
        if(checkoutOrderInfo.getReturnOrderInfo() == null || sourcesOrderInfo.getReturnOrderInfo() == null){
            return;
        }
        if(sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords()  == null || sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords().size() <= 0){
            return;
        }
        // For the return of an order paid by scan, the scan button (index 4), or for a 和包 payment
        // the 和包 button (index 5), is preselected and clicked once the event queue runs, which
        // starts the refund path.
        for (PaymentRecord oldRecord : sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords()) {
            // Only scan-paid records that still hold a transaction code can be refunded along the
            // original route. The first such record decides the button, and the break stops at it.
            if(!oldRecord.getScanPay() || !Utils.isNotEmpty(oldRecord.getScanPayCode())){
                continue;
            }
            btnCurPayment = (JButton) paymentBtnList.get(Integer.valueOf(PaymentType.CMPAY.getId()).equals(oldRecord.getPaymentMethod()) ? 5 : 4);
            SwingUtilities.invokeLater(()->btnCurPayment.doClick());
            break;
        }
    }

    /**
     * Converts between the home currency and the selected method's currency through PaymentType.
     * Callers pass false to turn a home-currency amount into the figure shown in the field, and
     * true to turn a typed figure back into the home currency.
     */
    private BigDecimal currencyCalculator(BigDecimal amount,boolean isHomeCurrency){
        //获取当前支付按钮的该支付方式类型
        PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
        return paymentType.currencyCalculator(amount,isHomeCurrency);
    }

    /**
     * With an amount, the field shows it in the selected method's currency; setting the text fires
     * PaymentDocumentListener, which validates and refreshes. With null the text is kept. In both
     * cases the whole text is selected, so the next keypress replaces it.
     */
    private void setTextFieldPayText(BigDecimal payAmount){
        if(payAmount != null) {
            BigDecimal needPayAmount = currencyCalculator(payAmount, false);
            textFieldPay.setText(Utils.formatMoney(needPayAmount));
        }
        textFieldPay.requestFocusInWindow();
        textFieldPay.setSelectionStart(0);
        textFieldPay.setSelectionEnd(textFieldPay.getText().length());
    }

    /**
     * Create the dialog.
     */
    private CheckoutDialog() {
        super(title);
        ((javax.swing.JPanel) this.getContentPane()).setBorder(null);
        setBackground(ColorConfig.checkoutDialogBackgroundColor);
        initComponents();
    }

    /**
     * value holds the PaymentType, the hotkey code, an icon file name (empty for custom methods)
     * and the last argument passed to bindHotKey. The button's name is the enum name, which every
     * later PaymentType.valueOf(button.getName()) call relies on. Icon buttons get text under the
     * icon and bindHotKey argument 4; plain buttons get 3.
     */
    private JButton createPaymentButton(Object[] value){
        JRButton btn = new JRButton();
        btn.setFocusable(false);
        PaymentType paymentType = (PaymentType) value[0];
        btn.setText(paymentType.getName());
        btn.setName(paymentType.toString());
        if(!Utils.isEmpty(value[2].toString())){
            btn.setIcon(Utils.getImageIcon("/images/payment_method_button_logo/checkout/".concat(value[2].toString())));
            btn.setFont(FontConfig.checkoutDialogTitleImgButtonFont);
            HotKeyConfig.bindHotKey(btn,COMPONENT_NAME + "." + btn.getName(), 4,(int)value[1],(int)value[3]);
            btn.setVerticalTextPosition(SwingConstants.BOTTOM);
        }else{
            HotKeyConfig.bindHotKey(btn,COMPONENT_NAME + "." + btn.getName(), 3,(int)value[1],(int)value[3]);
            btn.setFont(FontConfig.checkoutDialogTitleButtonFont);
        }
        btn.setBackground(Color.WHITE);
        btn.setSelectedBackground(ColorConfig.checkoutDialogPaymentBtn.selectedBackgroundColor);
        btn.setBorderPainted(false);
        btn.setBorder(null);
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.setFocusable(false);
        btn.addActionListener(paymentActionListener);
        btn.setIconTextGap(5);
        btn.setHorizontalTextPosition(SwingConstants.CENTER);
        return btn;
    }

    /**
     * Rebuilds the outer title panel. createTitlePanel reuses the cached logo, exit and payment
     * rows after its first call, so only the preferred height changes, and that height reveals or
     * clips the custom payment row.
     */
    private void showOtherPaymentPanel(boolean isShow){
        isShowOtherPayment = isShow;
        JPanel panel = createTitlePanel(isShow);
        titlePanel.removeAll();
        titlePanel.add(panel,BorderLayout.NORTH);
        titleCenterPanel.updateUI();
        titlePanel.updateUI();
    }

	/**
	 * Order matters here: the components must exist before bindHotKey and bindListener attach to
	 * them, and before pack reads their fields.
	 */
	@Override
	protected void initComponents() {
		JPanel panel = new JPanel(new GridBagLayout());
		add(panel);
		fill(panel, titlePanel(), 0);
		fill(panel, contentPanel(), 1);
		bindHotKey();
		bindListener();
        pack();

        this.setLocationRelativeTo(getParent());
        setVisible(true);
	}
	
    /**
     * Adds the component with constraints that neither stretch nor weight it and that anchor it to
     * the top of its cell.
     */
    protected void fill(JPanel panel, Component component, int index) {
        GridBagConstraints c = new GridBagConstraints();
        //指定单元格所占用的行列、间距等信息 
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTH;

        c.insets = new Insets(0,0,0,0);
        panel.add(component, c);
    }

    /**
     * The first call builds the logo, exit button, both payment rows and paymentBtnList, and
     * caches them in fields. Later calls only wrap the cached panels in a new title panel, whose
     * height is 176 px when the custom row should show and 100 px when it should not.
     */
    private JPanel createTitlePanel(boolean isShowOtherPayment){
        //名称
        JPanel titlePanel = new JPanel(new BorderLayout(5,5));

        titlePanel.setFocusable(false);
        titlePanel.setBorder(new EmptyBorder(10,5,10,5));
        if (isShowOtherPayment) {
            titlePanel.setPreferredSize(new Dimension(1024, 176));
        }else{
            titlePanel.setPreferredSize(new Dimension(1024, 100));
        }
        titlePanel.setBackground(ColorConfig.checkoutDialogTitlePanel.backgroundColor);
        if (logoPanel == null) {
            JLabel lblLogo = new JLabel();
            lblLogo.setIcon(App.Logo.CHECKOUT_TITLE_LOGO);
            lblLogo.setHorizontalTextPosition(SwingConstants.RIGHT);
            lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
            lblLogo.setPreferredSize(new Dimension(72, 70));

            logoPanel = new JPanel(new BorderLayout(0, 0));
            logoPanel.add(lblLogo, BorderLayout.NORTH);
            logoPanel.setBackground(null);

            // Closes the window directly. The Esc binding in bindHotKey, by contrast, refuses
            // while payments are recorded.
            JRButton btnExit = new JRButton();
            btnExit.setFocusable(false);
            btnExit.setForeground(ColorConfig.checkoutDialogTitlePanel.foregroundColor);
            btnExit.setBackground(ColorConfig.checkoutDialogTitlePanel.backgroundColor);
            btnExit.setSelectedBackground(ColorConfig.checkoutDialogTitlePanel.selectedBackgroundColor);
            btnExit.setSelectedForeground(ColorConfig.checkoutDialogTitlePanel.selectedForegroundColor);
            btnExit.setIcon(App.Logo.EXIT_LOGO);
            btnExit.addActionListener(e -> {
                dispose();
            });
            btnExit.setPreferredSize(new Dimension(72, 70));

            exitPanel = new JPanel(new BorderLayout(0, 0));
            exitPanel.add(btnExit, BorderLayout.NORTH);

            exitPanel.setBackground(null);

            JPanel centerTopPanel = new JPanel(new GridLayout(1, 10, 5, 5));
            // Row positions are used elsewhere: index 4 must stay SAOBEI_PAY, index 5 CMPAY and
            // index 6 MEMBER_PAY, because paymentBtnList.get(4), get(5) and get(6) pick those buttons. Each row
            // holds the type, hotkey, icon file and the last bindHotKey argument.
            Object[][] paymentMethodValues = {{PaymentType.CASH, KeyEvent.VK_F2, "cash.png", Utils.ZERO},
                    {PaymentType.UNION_PAY, KeyEvent.VK_F3, "unionpay.png", Utils.ZERO},
                    {PaymentType.WECHAT_PAY, KeyEvent.VK_F4, "wechat.png", Utils.ZERO},
                    {PaymentType.ALIPAY, KeyEvent.VK_F5, "alipay.png", Utils.ZERO},
                    {PaymentType.SAOBEI_PAY, KeyEvent.VK_F6, "scan_code.png", Utils.ZERO},
                    {PaymentType.CMPAY, KeyEvent.VK_F7, "cmpay.png", Utils.ZERO},
                    {PaymentType.MEMBER_PAY, KeyEvent.VK_F8, "member_card.png", Utils.ZERO},
                    {PaymentType.MEMBER_POINTS, KeyEvent.VK_F9, "member_points.png", Utils.ZERO},
                    {PaymentType.OTHER, KeyEvent.VK_F10, "other.png", Utils.ZERO}
            };

            // 更换为刷脸支付
            if (Boolean.valueOf(ConfigProperties.getString(ConfigProperties.WX_FACE_PAY, Boolean.FALSE.toString()))) {
                // Each enabled option overwrites slot 5, so when several options are on, the last
                // passing check decides: CONSUME_MACHINE wins over YOUXIN_PAY, and YOUXIN_PAY wins
                // over FACE_PAY.
                paymentMethodValues[5] = new Object[]{PaymentType.FACE_PAY, KeyEvent.VK_F7, "scan_face.png", Utils.ZERO};
            }
            // 更换为优信支付
            if (ConfigProperties.youxinPayOpen()) {
                paymentMethodValues[5] = new Object[]{PaymentType.YOUXIN_PAY, KeyEvent.VK_F7, "consume_machine.png", Utils.ZERO};
            }
            // 更换为消费机支付
            if (ConfigProperties.consumeMachineOpen()) {
                paymentMethodValues[5] = new Object[]{PaymentType.CONSUME_MACHINE, KeyEvent.VK_F7, "consume_machine.png", Utils.ZERO};
            }
            // The list is created here, before createOtherPaymentPanel runs below, because that
            // method appends the custom buttons to it.
            paymentBtnList = new ArrayList<>();
            for (Object[] value : paymentMethodValues) {
                JButton button = createPaymentButton(value);
                paymentBtnList.add(button);
                centerTopPanel.add(button);
            }

            centerTopPanel.setBackground(null);

            titleCenterPanel = new JPanel();
            GroupLayout layout = new GroupLayout(titleCenterPanel);
            titleCenterPanel.setLayout(layout);
            JPanel centerBottomPanel = createOtherPaymentPanel();

            // Both button rows get a fixed 76 px height with a 4 px gap, so the outer panel's
            // preferred height alone decides whether the lower row can be seen.
            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup()
                            .addComponent(centerTopPanel)
                            .addComponent(centerBottomPanel)
                    ));

            //设置垂直尺寸
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addComponent(centerTopPanel, 76, 76, 76)
                    .addGap(4)
                    .addComponent(centerBottomPanel, 76, 76, 76));

            titleCenterPanel.setBackground(null);

        }

        titlePanel.add(exitPanel,BorderLayout.EAST);
        titlePanel.add(titleCenterPanel,BorderLayout.CENTER);
        return titlePanel;
    }

    @Override
    protected Component titlePanel() {
        // Kept in a field so that showOtherPaymentPanel can swap its contents without rebuilding
        // the whole dialog.
        titlePanel = new JPanel(new BorderLayout(0,0));

        titlePanel.setBorder(null);
        titlePanel.setBackground(null);

        titlePanel.add(createTitlePanel(isShowOtherPayment),BorderLayout.NORTH);
        return titlePanel;
    }
    
    /**
     * 创建其他支付组件（自定义支付方式）
     * @return JPanel
     */
    private JPanel createOtherPaymentPanel(){

        // One row of custom payment buttons, using F1 to F9 in the order returned by
        // PaymentType.getCustomPaymentTypes. At most nine are created; any further custom types
        // get no button.
        JPanel otherPaymentPanel = new JPanel(new GridLayout(1,9,5,5));
        otherPaymentPanel.setPreferredSize(new Dimension(105, 76));
        otherPaymentPanel.setBackground(null);
        int index = 0;
        List<PaymentType> customPaymentTypes = PaymentType.getCustomPaymentTypes();

        //其他支付快捷键：F1 到 F9
        int[] keyCode = {KeyEvent.VK_F1,KeyEvent.VK_F2,KeyEvent.VK_F3,KeyEvent.VK_F4,KeyEvent.VK_F5,KeyEvent.VK_F6,KeyEvent.VK_F7,KeyEvent.VK_F8,KeyEvent.VK_F9};
       // 存在自定义支付方式时创建按钮
        if(!customPaymentTypes.isEmpty()){
            for(index = 0 ; index < keyCode.length && index < customPaymentTypes.size();index++){
                // Custom rows pass an empty icon name, so createPaymentButton takes its plain-text
                // branch, and 2 as the last bindHotKey argument.
                Object[] obj = {customPaymentTypes.get(index), keyCode[index],"",2};
                JButton button = createPaymentButton(obj);
                paymentBtnList.add(button);
                otherPaymentPanel.add(button);
            }
        }
        // Pads the row with empty labels so it always holds ten cells and button widths do not
        // depend on how many custom methods exist. For example, 3 custom types give 3 buttons and
        // 7 labels.
        for(;index < keyCode.length+1;index++){
            otherPaymentPanel.add(new JLabel());
        }
        return otherPaymentPanel;
    }

    /**
     * Builds one cell of the receivable, paid and change strip: a caption on top and its value
     * label, reset to "0.00", below. An optional left rule separates it from the cell before.
     */
    private JPanel createTopLablePanel(JLabel valueLable,String name,boolean hasLeftBorder){
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(null);
        JLabel label = new JLabel(name);
        label.setBackground(ColorConfig.checkoutDialogContentTopPanel.foregroundColor);
        label.setFont(FontConfig.checkoutDialogTopFont);
        label.setHorizontalAlignment(SwingConstants.CENTER);

        valueLable.setText("0.00");
        valueLable.setHorizontalAlignment(SwingConstants.CENTER);
        valueLable.setFont(FontConfig.checkoutDialogTopNumberFont);
        valueLable.setForeground(ColorConfig.checkoutDialogContentTopPanel.selectedForegroundColor);

        panel.add(label,BorderLayout.NORTH);
        panel.add(valueLable,BorderLayout.SOUTH);
        if(hasLeftBorder)panel.setBorder(BorderFactory.createMatteBorder(0,2,0,0,ColorConfig.checkoutDialogContentTopPanel.selectedBackgroundColor.darker()));
        return panel;
    }

    /**
     * Builds the top summary area: a decorative strip above a three-column row holding the
     * receivable, paid and change labels that updateTopPanelText keeps current.
     */
    private JPanel createContentTopPanel(){
        // 背景，边框

        JPanel topPanel = new JRPanel(20,new BorderLayout());
        topPanel.setPreferredSize(new Dimension(20,23));
        topPanel.setBackground(ColorConfig.checkoutDialogContentTopPanel.backgroundColor);
        topPanel.setBorder(new EmptyBorder(0,10,0,10));

        JPanel empty = new JPanel();
        empty.setSize(new Dimension(8,8));
        empty.setBackground(null);
        topPanel.add(empty,BorderLayout.NORTH);

        JPanel linePanel  = new JPanel();
        linePanel.setPreferredSize(new Dimension(1024,4));
        linePanel.setBackground(Color.BLACK);
        topPanel.add(linePanel,BorderLayout.CENTER);
        JPanel bgPanel  = new JPanel();
        bgPanel.setSize(new Dimension(8,8));
        bgPanel.setBackground(ColorConfig.checkoutDialogContentTopPanel.selectedBackgroundColor);
        topPanel.add(bgPanel,BorderLayout.SOUTH);

        JPanel topContentPanel = new JPanel(new GridLayout(1,3,0,0));
        topContentPanel.setPreferredSize(new Dimension(120,120));
        topContentPanel.setBackground(ColorConfig.checkoutDialogContentTopPanel.selectedBackgroundColor);
        topContentPanel.setBorder(new EmptyBorder(10,0,20,0));      //设置内边距

        lblReceivable = new JLabel();
        topContentPanel.add(this.createTopLablePanel(lblReceivable,receivable,false));

        lblPaidIn = new JLabel();
        topContentPanel.add(this.createTopLablePanel(lblPaidIn,paidIn,true));

        lblChange = new JLabel();
        topContentPanel.add(this.createTopLablePanel(lblChange,change,true));

        lblPayable = new JLabel();

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(new EmptyBorder(0,10,0,10));
        centerPanel.setBackground(null);

        centerPanel.add(topContentPanel,BorderLayout.NORTH);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(null);
        panel.add(topPanel,BorderLayout.NORTH);
        panel.add(centerPanel,BorderLayout.CENTER);
        return panel;
    }

    private JPanel createContentCenterLeftPanel(){
        // A fourth row is added only when tax-rate checking is enabled in the configuration.
        // lblTaxAmount is created either way so that refreshComponents can always write to it.
        int row = 3;
        if(ConfigProperties.isEnableTaxRateCheck() > 0){
            row = 4;
        }
        JPanel panel = new JRPanel(new GridLayout(row,1,20,20));
        panel.setPreferredSize(new Dimension(300,400));
        panel.setBorder(new EmptyBorder(10,10,10,10));
        panel.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);

        lblTaxAmount = new JLabel();
        if(row >= 4){
            panel.add(this.createDiscountPanel(DiscountType.ORDER_TAX_AMOUT,iconWipeZero,lblTaxAmount,null));
        }
        lblWipeZero = new JLabel();
        panel.add(this.createDiscountPanel(DiscountType.ORDER_WIPE_ZERO,iconWipeZero,lblWipeZero,null));

        lblManualOffer = new JLabel();
        // Manual offer and coupon get F11 and F12. Wipe-zero and tax have no hotkey, and
        // doDiscountAction does nothing for those types when they are clicked.
        panel.add(this.createDiscountPanel(DiscountType.ORDER_MANUAL_OFFER,iconManualOffer,lblManualOffer, KeyEvent.VK_F11));

        lblCoupon = new JLabel();
        panel.add(this.createDiscountPanel(DiscountType.ORDER_COUPON,iconCoupon,lblCoupon, KeyEvent.VK_F12));
        return panel;
    }

    private JPanel createContentCenterMiddlePanel(){
        JPanel panel = new JPanel(new BorderLayout(5,22));
        panel.setBackground(null);
        panel.add(new JLabel("center"));

        btnCheckout = new JRButton();
        btnCheckout.setBackground(ColorConfig.COMMON_ORANGE);
        btnCheckout.setPreferredSize(new Dimension(36,48));
        btnCheckout.setForeground(Color.WHITE);
        btnCheckout.setFocusable(false);
        btnCheckout.setBorderPainted(false);
        btnCheckout.setText(checkout);
        btnCheckout.setName("btnCheckout");
        btnCheckout.setFont(FontConfig.checkoutDialogFont);

        // Every edit of the amount field, typed or set in code, runs PaymentDocumentListener.
        textFieldPay = new JTextField();
        textFieldPay.getDocument().addDocumentListener(paymentDocumentListener);
        lblPay = new JLabel(defaultPay+":");

        JPanel inputPanel = this.initLableAndTextFieldPanel(lblPay,textFieldPay);
        NumberPanel numberPanel = new CheckoutNumberPanel();
        panel.add(inputPanel,BorderLayout.NORTH);
        panel.add(numberPanel,BorderLayout.CENTER);
        panel.add(btnCheckout,BorderLayout.SOUTH);

        return panel;
    }
    
    private JPanel createContentCenterRightPanel(){
        // Created once and reused, since doMemberPay and refreshComponents update the same panel.
        if(memberInfoPanel == null){
            memberInfoPanel = new MemberInfoPanel();
        }
        return memberInfoPanel;
    }
    
    private JPanel createContentCenterPanel(){
        JPanel panel = new JPanel(new BorderLayout(22,22));
        panel.setBorder(new EmptyBorder(0,10,0,10));
        panel.setBackground(null);
        panel.add(createContentCenterLeftPanel(),BorderLayout.WEST);
        panel.add(createContentCenterMiddlePanel(),BorderLayout.CENTER);
        panel.add(createContentCenterRightPanel(),BorderLayout.EAST);
        return panel;
    }

    /**
     * Builds one discount row: an icon button and a name over a value label. Both the button and
     * the row's background route to doDiscountAction through the DiscountType enum name stored as
     * the component name.
     */
    private JPanel createDiscountPanel(DiscountType discountType,ImageIcon icon,JLabel valueLable,Integer keyCode){

        JLabel lblName = new JLabel(discountType.getName());
        lblName.setName(discountType.toString());
        lblName.setFont(FontConfig.checkoutDialogFont);
        lblName.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);

        valueLable.setText("0.00");
        valueLable.setFont(FontConfig.checkoutDialogFont);
        valueLable.setForeground(ColorConfig.checkoutDialogContentCenterPanel.selectedBackgroundColor);

        JPanel rightPanel= new JPanel();
        rightPanel.setBackground(null);
        GroupLayout rightLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightLayout);

        //设置水平轴分组
        rightLayout.setHorizontalGroup(rightLayout.createSequentialGroup()
                .addGroup(rightLayout.createParallelGroup()
                        .addComponent(lblName)
                        .addComponent(valueLable,100,100, Short.MAX_VALUE))
        );

        //设置垂直尺寸
        rightLayout.setVerticalGroup(rightLayout.createSequentialGroup()
                .addGap(5,5,Short.MAX_VALUE)
                .addComponent(lblName)
                .addGap(5)
                .addComponent(valueLable)
                .addGap(5,5,Short.MAX_VALUE));

        JButton btnIcon = new JRButton();
        btnIcon.setIcon(icon);
        btnIcon.setName(discountType.toString());
        btnIcon.addActionListener(discountActionListener);

        btnIcon.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
        if(keyCode != null){
            // The visible name gets the key text as a prefix, for example the F11 key's text
            // followed by ": " and the discount name.
            lblName.setText(HotKeyConfig.getKeyText(keyCode) + ": "+lblName.getText());
            HotKeyConfig.bindHotKey(btnIcon,keyCode,0);
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(discountType.toString());
        panel.addMouseListener(
            new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The mouse handler wraps the row's name in a throwaway JButton so that it can
                    // reuse doDiscountAction, which reads only the button name.
                    JButton jButton = new JButton();
                    jButton.setName(((JPanel) e.getSource()).getName());
                    doDiscountAction(jButton);
                }
            }
        );
        panel.setBackground(null);
        panel.setBorder(new EmptyBorder(0,50,0,5));
        panel.add(btnIcon,BorderLayout.WEST);
        panel.add(rightPanel,BorderLayout.CENTER);
        return panel;
    }

    private JPanel createContentBottomPanel(){
        JLabel lblSwitchPrintOrder = new JLabel((printOrder));
        lblSwitchPrintOrder.setForeground(ColorConfig.checkoutDialogContentTopPanel.foregroundColor);
        lblSwitchPrintOrder.setFont(FontConfig.checkoutDialogInputFont);

        // Starts switched on, but pack replaces the state with the saved print-order setting.
        switchPrintOrder = new JToggleButton(true);

        JPanel panel = new JPanel();
        panel.setBackground(null);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        //设置水平轴分组
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(5,5,Short.MAX_VALUE)
                .addComponent(lblSwitchPrintOrder)
                .addGap(10,10,10)
                .addComponent(switchPrintOrder)
                .addGap(5,5,Short.MAX_VALUE));
        //设置垂直尺寸
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblSwitchPrintOrder)
                .addComponent(switchPrintOrder,GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
            )
        );

        return panel;
    }
   
    @Override
    protected Component contentPanel() {
        // Holds the summary strip, the discount, input and member columns, and the print switch.
        // contentPanel is kept in a field so setMemberPay can refresh it after reloading the
        // order.
        contentPanel = new JPanel(new BorderLayout(10,10));
        contentPanel.setBorder(new EmptyBorder(122,22,22,22));
        contentPanel.setPreferredSize(new Dimension(1024,750));
        contentPanel.setBackground(ColorConfig.checkoutDialogBackgroundColor);

        contentPanel.add(createContentTopPanel(),BorderLayout.NORTH);
        contentPanel.add(createContentCenterPanel(),BorderLayout.CENTER);
        contentPanel.add(createContentBottomPanel(),BorderLayout.SOUTH);
        return contentPanel;
    }

    /**
     * Turns the typed amount into one PaymentRecord for the selected button, runs its payment
     * handler, and on success appends the record to paymentMap under the button type. With no
     * button selected it only shows a message and records nothing.
     */
    private void createPaymentRecord(String paymentText){

        if(btnCurPayment == null){
            MessageDialog.show(MessageConstant.MSG_PAYMENT_TYPE_NULL);
            return;
        }

        //获取当前支付按钮的该支付方式类型
        PaymentType curPaymentType = PaymentType.valueOf(btnCurPayment.getName());
        BigDecimal paymentAmount = Utils.parseBigDecimal(paymentText);

        //扫码支付：支付金额取应收金额减去已支付金额
        if(curPaymentType==PaymentType.SAOBEI_PAY) {
            BigDecimal totalPaymentAmount =sumTotalPaymentAmount();
            paymentAmount = checkoutOrderInfo.getTotalAmount().subtract(totalPaymentAmount);
            textFieldPay.setText(String.valueOf(paymentAmount));
        }

        //创建支付记录，默认本位币和外币相同
        PaymentRecord record = new PaymentRecord();
        record.setPaymentMethod(curPaymentType.getId());
        //判断当前支付是否是系统默认支付方式
        if(curPaymentType.isDefault()){
            //外币金额 = 支付金额
            record.setPaymentAmount(paymentAmount);
        }else{
            //外币金额 = 支付方式兑换金额
            record.setPaymentMethod(PaymentType.OTHER.getId());
            record.setOtherMethodName(curPaymentType.getName());
            record.setPaymentAmount(curPaymentType.currencyCalculator(paymentAmount,Boolean.TRUE));
            record.setMethodExchange(curPaymentType.getExchange());
            record.setMethodExchangeAmount(paymentAmount);
        }
        // sourceId is the order code parsed as a long. An empty or non-numeric code leaves
        // sourceId unset and only logs a warning.
        if(Utils.isNotEmpty(checkoutOrderInfo.getOrderCode())){
            try{
                record.setSourceId(Long.parseLong(checkoutOrderInfo.getOrderCode()));
            }catch(Exception ex){
                logger.warn("模拟收银：订单单号未生成，跳过 sourceId", ex);
            }
        }
        record.setScanPay(false);
        isPlayVoice = true;

        // Scan payments are announced by showPayDiolag as they happen, so isPlayVoice is cleared
        // to skip them in the closing announcement. For a return, the first scan-paid original
        // record supplies the transaction data, and the refund is capped at that original amount:
        // refunding 80 against an original 50 becomes -50.
        if(curPaymentType == PaymentType.SAOBEI_PAY){
            isPlayVoice = false;
            record.setScanPay(true);
             //退货：沿用原订单的扫码支付记录原路退款
            if(null != sourcesOrderInfo.getReturnOrderInfo() && sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords()!= null && sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords().size() >0){

                for (PaymentRecord oldRecord : sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords()) {
                    if(oldRecord.getScanPay() && Utils.isNotEmpty(oldRecord.getScanPayCode())){
                        record.setUnionJsonObj(oldRecord.getUnionJsonObj());
                        record.setScanPayCode(oldRecord.getScanPayCode());
                        if(record.getPaymentAmount().abs().compareTo(oldRecord.getPaymentAmount().abs()) == 1) {
                            record.setPaymentAmount(BigDecimal.ZERO.subtract(oldRecord.getPaymentAmount().abs()));
                        }
                        break;
                    }
                }
                // A return with original payments but no usable scan record throws. That aborts
                // doCheckout before anything is added to paymentMap.
                if(Utils.isEmpty(record.getUnionJsonObj())){
                    MessageDialog.show(MessageConstant.MSG_ORDER_REFUND_FAILURE);
                    throw new RuntimeException(MessageConstant.MSG_ORDER_REFUND_FAILURE);
                }
            }
        }
        //支付数据日志中记录订单相关数据
        logger.info("orderId:[{}], orderCode:[{}], PaymentRecord:[{}]", checkoutOrderInfo.getId(), checkoutOrderInfo.getOrderCode(), record);
        // A failed handler throws instead of returning. The record is therefore never stored, and
        // the exception ends the current doCheckout.
        boolean showPayDiolag = showPayDiolag(record);
        if(!showPayDiolag) {
            logger.error("orderId:[{}], orderCode:[{}], PaymentRecord:[{}], msg:[{}]", checkoutOrderInfo.getId(), checkoutOrderInfo.getOrderCode(), record, MessageConstant.MSG_ORDER_PAYMENT_FAILURE);
            throw new RuntimeException(MessageConstant.MSG_ORDER_PAYMENT_FAILURE);
        }
        //将支付记录放入支付记录Map中
        if(paymentMap.containsKey(curPaymentType)){
            paymentMap.get(curPaymentType).add(record);
        }else{
            List<PaymentRecord> list = new ArrayList<>();
            list.add(record);
            paymentMap.put(curPaymentType,list);
        }
    }

    /**
     * Runs the action for the record's method and reports whether the payment may be recorded.
     * Simulate mode approves everything without devices or network. Cash, card and mobile-wallet
     * methods are only announced by voice. Scan, consume machine, YOUXIN, face and CMPAY run their
     * handlers and announce only on success. Member pay and points run their handlers with no
     * voice here. OTHER, which includes every custom method, is approved silently.
     */
    private boolean showPayDiolag(PaymentRecord record){
        if(simulateMode){
            return true;
        }
        isShowErrorMsg = true;
        // Order type 1 is treated as a return, and the spoken verb comes from the record type text
        // for 1 instead of 0.
        boolean isReturn = Utils.ONE.equals(checkoutOrderInfo.getOrderType());
        String payMsg = PaymenRecordDto.getRecordTypeText(Utils.ZERO);
        if(isReturn){
            payMsg = PaymenRecordDto.getRecordTypeText(Utils.ONE);
        }

        switch(PaymentType.valueOf(record.getPaymentMethod().intValue()).toString()){
            case "UNION_PAY":
                VoiceTools.speakingCheckout(String.format("银联支付%s%s元", payMsg,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString()));
                break;
            case "WECHAT_PAY":
                VoiceTools.speakingCheckout(String.format("微信支付%s%s元", payMsg,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString()));
                break;
            case "ALIPAY":
                VoiceTools.speakingCheckout(String.format("支付宝支付%s%s元", payMsg,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString())) ;
                break;
            case "SAOBEI_PAY":
                boolean doOnlinePay = doOnlinePay(record);
                if(doOnlinePay){
                    VoiceTools.speakingCheckout(String.format("扫码支付%s%s元", payMsg,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString())) ;
                }
                return doOnlinePay;
            case "CONSUME_MACHINE":
                boolean doConsumeMachinePay = doConsumeMachinePay(record);
                if(doConsumeMachinePay){
                    VoiceTools.speakingCheckout(String.format("消费机支付%s%s元", payMsg,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString())) ;
                }
                return doConsumeMachinePay;
            case "YOUXIN_PAY":
                boolean doYouxinPay = doYouxinPay(record);
                if(doYouxinPay){
                    VoiceTools.speakingCheckout(String.format("优信支付%s%s元", payMsg,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString())) ;
                }
                return doYouxinPay;
            case "FACE_PAY":
                boolean doFacePay = doFacePay(record);
                if(doFacePay){
                    VoiceTools.speakingCheckout(String.format("刷脸支付%s%s元", payMsg,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString())) ;
                }
                return doFacePay;
            case "CMPAY":
                boolean doMobilePay = doMobilePay(record);
                if(doMobilePay){
                    VoiceTools.speakingCheckout(String.format("移动和包支付%s%s元", payMsg,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString())) ;
                }
                return doMobilePay;
            case "MEMBER_PAY":
                return doMemberPay(record);
            case "MEMBER_POINTS":
                return doMemberPoints(record);
            case "CASH":
                VoiceTools.speakingCheckout(String.format("现金支付%s%s元", payMsg ,record.getPaymentAmount().abs().stripTrailingZeros().toPlainString()));
                break;
            case "OTHER":
                break;
            default :
        }
        return true;
    }

    /**
     * Charges or refunds through the face-pay device. A null or zero amount fails at once. A
     * negative amount is refunded only when the entered or confirmed code equals the record's scan
     * code. A positive amount needs payConfig 0 or 4.
     */
    private boolean doFacePay(PaymentRecord record) {
        Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
        BaseDto baseDto = null;
        if (record == null || record.getPaymentAmount() == null || record.getPaymentAmount().compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        // 金额为负：退款
        if (!Utils.greaterZero(record.getPaymentAmount())) {
            String payCode = null;
            if(ConfigProperties.isReturnEntryPassword()){
                payCode =   ScanPayReturnDialog.loadDialog(Utils.formatMoney(record.getPaymentAmount()));
            }else {
                // 用户选择使用原路退回
                boolean flag = ConfirmDialog.prompt(String.format("<html><div style='font-size:26px'>退款金额：<span style='color:red'>%s</span>元 <br>是否原路退回？</div></html>", Utils.formatMoney(record.getPaymentAmount())));
                if(flag){
                    payCode = record.getScanPayCode();
                }
            }
            if(Utils.isNotEmpty(payCode)){
                if(!payCode.equals(record.getScanPayCode())){
                    MessageDialog.show("退款码不一致");
                    isShowErrorMsg = false;
                    return false;
                }
                ServiceResult result = GetSqlite.getInstance().getOrderService().scanPayRefound(record);
                if(result.isSuccess()){
                    return true;
                }
                MessageDialog.show(result.getMsg());
                isShowErrorMsg = false;
            }
            isShowErrorMsg = false;
            return false;
        }
        if (BigDecimal.ZERO.compareTo(record.getPaymentAmount()) == 0) {
            MessageDialog.show(MessageConstant.MSG_ONLINE_PAYMENT_AMOUNT_CANNOT_BE_ZERO);
            return false;
        }
        if (!Utils.ZERO.equals(payConfig) && !Integer.valueOf(4).equals(payConfig)) {
            MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
            return false;
        }

        // The device takes the amount in cents as a string. 12.34 becomes "1234"; intValue drops
        // any fraction, so 12.345 also becomes "1234".
        String totalFee = String.valueOf(record.getPaymentAmount().multiply(BigDecimal.valueOf(100L)).intValue());
        String shopName = Session.currentSession().getShopEntity().getName();
        // Shared between the worker thread and this thread, hence the ConcurrentHashMap.
        // faceSuccess carries the outcome and faceDone marks that the worker finished.
        Map<String,Boolean> map = new ConcurrentHashMap<>();
        map.put("faceSuccess",false);
        // The device call blocks, so it runs off the event thread while cancelPrompt keeps the
        // operator's prompt on screen. The worker closes that prompt when it finishes.
        ThreadTool.execute(() -> {
            JSONObject facePay = FacePoseUtils.facePay(totalFee, shopName);
            String returnCode = facePay.getString("return_code");
            String returnMsg = facePay.getString("return_msg");
            if ("SUCCESS".equals(returnCode) && "SUCCESS".equals(returnMsg)) {
                //支付成功，取出相关的支付信息
                JSONObject data = facePay.getJSONObject("data");
                JSONObject attach = data.getJSONObject("attach");
                String payType = data.getString("pay_type");
                record.setScanPay(true);
                record.setScanPayCode(data.getString("out_trade_no"));
                record.setUnionJsonObj(JSON.toJSONString(data));
                map.put("faceSuccess",true);
            } else {
                if ("SYSTEMERROR".equals(returnCode) && "Unable to get device SN".equals(returnMsg)) {
                    MessageDialog.show(MessageConstant.MSG_IS_NOT_SCANNING_DEVICE);
                } else if ("USER_CANCEL".equals(returnCode) && "user cancel face pay".equals(returnMsg)) {
                    MessageDialog.show(MessageConstant.MSG_ORDER_USER_CANCEL);
                } else {
                    MessageDialog.show(returnMsg);
                }
                map.put("faceSuccess",false);
            }
            map.put("faceDone",true);
            ConfirmDialog.closeShow();
        });
        // true means the operator cancelled. A confirmed stop returns false at once. Otherwise the
        // stop is retried once after a second, and the prompt is reopened until the worker reports
        // that it is done, so a payment that completes anyway is still recorded.
        boolean show = ConfirmDialog.cancelPrompt(MessageConstant.MSG_IS_NOW_FACE_PAY);
        if (show) {
            JSONObject stopWxPayFace = FacePoseUtils.stopWxPayFace();
            String returnCode = stopWxPayFace.getString("returnCode");
            String returnMsg = stopWxPayFace.getString("returnMsg");
            if ("SUCCESS".equals(returnCode) && "SUCCESS".equals(returnMsg)) {
                return false;
            }
            // 取消失败时休眠1s再次尝试取消
            try {
                Thread.sleep(1000);
                FacePoseUtils.stopWxPayFace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 取消未确认时等待刷脸结果
            while (!map.containsKey("faceDone")) {
                ConfirmDialog.cancelPrompt(MessageConstant.MSG_IS_NOW_FACE_PAY);
            }
        }
        // faceSuccess is preset to false, so the result is false unless the worker saw a
        // successful payment.
        return map.get("faceSuccess");
    }

    /**
     * Pays through MobilePayDialog or refunds an earlier CMPAY payment of the original order. A
     * refund needs the original record with a code, a matching code from the password dialog or
     * the original-route confirmation, and "E00" as err_no from the cloud refund.
     */
    private boolean doMobilePay(PaymentRecord record){
        // 金额为负：原单的和包支付原路退款
        if (!Utils.greaterZero(record.getPaymentAmount())) {
            PaymentRecord paid = sourcesOrderInfo.getReturnOrderInfo() == null || sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords() == null ? null
                    : sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords().stream().filter(p -> Integer.valueOf(PaymentType.CMPAY.getId())
                    .equals(p.getPaymentMethod()) && Utils.isNotEmpty(p.getScanPayCode())).findFirst().orElse(null);
            if (paid == null) {
                MessageDialog.show(MessageConstant.MSG_ORDER_REFUND_FAILURE);
                return false;
            }
            String payCode = ConfigProperties.isReturnEntryPassword() ? ScanPayReturnDialog.loadDialog(Utils.formatMoney(record.getPaymentAmount()))
                    : ConfirmDialog.prompt(String.format("<html><div style='font-size:26px'>退款金额：<span style='color:red'>%s</span>元 <br>是否原路退回？</div></html>", Utils.formatMoney(record.getPaymentAmount()))) ? paid.getScanPayCode() : null;
            if (Utils.isEmpty(payCode)) {
                return false;
            }
            if (!payCode.equals(paid.getScanPayCode())) {
                MessageDialog.show("退款码不一致");
                return false;
            }
            // The refund amount is sent in cents of the absolute value, so -12.50 becomes "1250".
            JSONObject refund = MobilePaySynchronized.cloudRefund(paid.getScanPayCode(), String.valueOf(record.getPaymentAmount().abs().multiply(BigDecimal.valueOf(100L)).intValue()));
            if (!"E00".equals(refund.getString("err_no"))) {
                MessageDialog.show(refund.getString("gmpay_remark"));
            }
            return "E00".equals(refund.getString("err_no"));
        }
        // On success the snid field becomes the record's scan code, and the full response is kept
        // as its union JSON for later refunds.
        BaseDto baseDto = MobilePayDialog.loadDialog(record.getPaymentAmount());
        JSONObject jsonObject = baseDto.getJSONObject();
        if (baseDto.isSuccess()) {
            record.setScanPay(true);
            record.setScanPayCode(jsonObject.getString("snid"));
            record.setUnionJsonObj(jsonObject.toJSONString());
            return true;
        } else {
            try {
                MessageDialog.show(jsonObject.getString("gmpay_remark"));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Charges through the consume-machine dialog; refunds are refused with a message. On success
     * the response JSON is stored and its studentID becomes the scan code. On failure the code is
     * cleared, so no stale value reaches the record.
     */
    private boolean doConsumeMachinePay(PaymentRecord record) {
        if (record == null || record.getPaymentAmount() == null || record.getPaymentAmount().compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        if (!Utils.greaterZero(record.getPaymentAmount())) {
            MessageDialog.show(MessageConstant.MSG_RETURN_MACHINE);
            return false;
        }
        BaseDto baseDto = ConsumeMachinePayDialog.loadDialog(record.getPaymentAmount());
        String msgString = baseDto.getMsgString();
        if (baseDto.isSuccess()) {
            //支付成功，取出相关的支付信息
            JSONObject jsonObject = JSON.parseObject(msgString);
            record.setUnionJsonObj(JSON.toJSONString(jsonObject));
            record.setScanPayCode(jsonObject.getString("studentID"));
            return true;
        } else {
            // a refusal or time-out carries plain text; -99 (closed with no outcome) shows nothing
            if (baseDto.getCode() != -99) {
                MessageDialog.show(msgString);
            }
            record.setScanPayCode(null);
            return false;
        }
    }

    /**
     * Needs both the app id and the access token to be configured. A negative amount refunds
     * against the YOUXIN order number; a positive amount runs the pay dialog and may shrink the
     * record or add a scan record for the rest.
     */
    private boolean doYouxinPay(PaymentRecord record) {
        if (record == null || record.getPaymentAmount() == null || record.getPaymentAmount().compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        if (!Utils.isEmpty(ConfigProperties.youxinPayAppid()) && !Utils.isEmpty(ConfigProperties.youxinPayAccessToken())) {
            // The refund uses the order number from this record's JSON, falling back to the
            // original order's YOUXIN record, and sends the absolute amount.
            if (!Utils.greaterZero(record.getPaymentAmount())) {
                String youxinOrderNo = getYouxinOrderNo(record);
                if (Utils.isEmpty(youxinOrderNo)) {
                    MessageDialog.show(MessageConstant.MSG_RETURN_YOUXIN_PAY);
                    return false;
                }
                BaseDto refundDto = YouxinPayUtils.orderRefund(youxinOrderNo, record.getPaymentAmount().abs(), null, null);
                if (refundDto.isSuccess()) {
                    return true;
                }
                MessageDialog.show(refundDto.getMsgString());
                isShowErrorMsg = false;
                return false;
            }
            //优信支付：若返回剩余金额的扫码记录，再补一笔扫码支付记录
            BigDecimal payAmount = record.getPaymentAmount();
            BaseDto baseDto = YouxinPayDialog.loadDialog(payAmount, checkoutOrderInfo.getOrderCode());
            if (baseDto.isSuccess()) {
                JSONObject payResult = baseDto.getJSONObject();
                //优信实际支付金额可能小于需付金额，取实际支付金额
                BigDecimal youxinAmount = payResult == null ? null : payResult.getBigDecimal("pay_amount");
                // A smaller settled amount replaces the requested one. For example, 100 requested
                // and 60 settled leaves this record at 60.
                if(youxinAmount != null && youxinAmount.compareTo(BigDecimal.ZERO) > 0 && youxinAmount.compareTo(payAmount) < 0){
                    record.setPaymentAmount(youxinAmount);
                }
                record.setScanPayCode(payResult == null ? null : payResult.getString("identifier_value"));
                record.setUnionJsonObj(buildYouxinUnionJson(payResult));
                //存在扫码支付记录时，为剩余金额创建扫码支付记录
                String scanRecord = payResult == null ? null : payResult.getString("scan_record");
                // When the response carries a scan record for the rest, that record is added to
                // paymentMap here, ahead of the YOUXIN record that createPaymentRecord adds after
                // this returns. With 100 requested and 60 settled, the scan record is 40.
                // scanAmount never goes below zero.
                if(Utils.isNotEmpty(scanRecord)){
                    SaobeiBarcodepay saobeiBarcodepay = JSON.parseObject(scanRecord, SaobeiBarcodepay.class);
                    BigDecimal scanAmount = payAmount.subtract(youxinAmount == null ? BigDecimal.ZERO : youxinAmount);
                    if(scanAmount.compareTo(BigDecimal.ZERO) < 0){
                        scanAmount = BigDecimal.ZERO;
                    }
                    PaymentRecord scanPayRecord = new PaymentRecord();
                    scanPayRecord.setPaymentMethod(PaymentType.SAOBEI_PAY.getId());
                    scanPayRecord.setPaymentAmount(scanAmount);
                    scanPayRecord.setSourceId(record.getSourceId());
                    scanPayRecord.setScanPay(Boolean.TRUE);
                    scanPayRecord.setScanPayCode(saobeiBarcodepay.getOutTradeNo());
                    scanPayRecord.setUnionJsonObj(scanRecord);
                    List<PaymentRecord> scanList = paymentMap.get(PaymentType.SAOBEI_PAY);
                    if(scanList == null){
                        scanList = new ArrayList<>();
                        paymentMap.put(PaymentType.SAOBEI_PAY, scanList);
                    }
                    scanList.add(scanPayRecord);
                }
                return true;
            }
            //错误码 -99：优信部分支付，按优信实际支付金额记账
            JSONObject payResult = baseDto.getJSONObject();
            // Code -99 with a positive settled amount is accepted as a partial payment. The record
            // keeps what was settled, the operator is told the rest, and doCheckout then reports
            // the shortfall. For example, 100 requested with 30 paid and 70 remaining records 30.
            if(baseDto.getCode() == -99 && payResult != null){
                BigDecimal youxinAmount = payResult.getBigDecimal("pay_amount");
                if(youxinAmount != null && youxinAmount.compareTo(BigDecimal.ZERO) > 0){
                    record.setPaymentAmount(youxinAmount);
                    record.setScanPayCode(payResult.getString("identifier_value"));
                    record.setUnionJsonObj(buildYouxinUnionJson(payResult));
                    BigDecimal remainAmount = payResult.getBigDecimal("remain_amount");
                    if(remainAmount != null && remainAmount.compareTo(BigDecimal.ZERO) > 0){
                        MessageDialog.show(String.format("优信已支付%s元，剩余%s元请选择其他支付方式补足",
                            youxinAmount.stripTrailingZeros().toPlainString(),
                            remainAmount.stripTrailingZeros().toPlainString()));
                    }
                    return true;
                }
            }
            String errMsg = baseDto.getMsgString();
            // 用户取消不提示错误
            if (Utils.isNotEmpty(errMsg) && !"No action".equals(errMsg)) {
                MessageDialog.show(errMsg);
            }
            return false;
        }
        MessageDialog.show(MessageConstant.MSG_YOUXIN_PAY_CONFIG);
        return false;
    }

    //获取优信退款订单号：优先取当前支付记录 unionJsonObj 中的单号，
    //否则取原订单优信支付记录中的 pay_order_no / order_id
    private String getYouxinOrderNo(PaymentRecord record) {
        // Each JSON candidate is used only when Utils.isJSON returns 0 for it.
        if (Utils.isNotEmpty(record.getUnionJsonObj()) && Utils.isJSON(record.getUnionJsonObj()) == 0) {
            String orderNo = extractYouxinOrderNo(record.getUnionJsonObj());
            if (Utils.isNotEmpty(orderNo)) {
                return orderNo;
            }
        }
        if (sourcesOrderInfo.getReturnOrderInfo() != null && sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords() != null) {
            for (PaymentRecord oldRecord : sourcesOrderInfo.getReturnOrderInfo().getPaymentRecords()) {
                if (oldRecord.getPaymentMethod() != null && PaymentType.YOUXIN_PAY.getId() == oldRecord.getPaymentMethod()
                    && !Utils.isEmpty(oldRecord.getUnionJsonObj()) && Utils.isJSON(oldRecord.getUnionJsonObj()) == 0) {
                    String orderNo = extractYouxinOrderNo(oldRecord.getUnionJsonObj());
                    if (Utils.isNotEmpty(orderNo)) {
                        return orderNo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * pay_order_no is preferred and order_id is the fallback. Null is returned when both are empty
     * or the text does not parse to an object.
     */
    private String extractYouxinOrderNo(String unionJsonObj) {
        JSONObject youxinJsonObj = JSON.parseObject(unionJsonObj);
        if (youxinJsonObj == null) {
            return null;
        }
        if (Utils.isNotEmpty(youxinJsonObj.getString("pay_order_no"))) {
            return youxinJsonObj.getString("pay_order_no");
        }
        if (Utils.isNotEmpty(youxinJsonObj.getString("order_id"))) {
            return youxinJsonObj.getString("order_id");
        }
        return null;
    }

    //构造优信支付记录的 unionJsonObj：优先使用优信返回的原始 JSON，
    //并补充 pay_order_no 字段
    private String buildYouxinUnionJson(JSONObject payResult) {
        if (payResult == null) {
            return null;
        }
        // new JSONObject(true) keeps key insertion order. The raw YOUXIN response replaces it when
        // that response passes the isJSON check, and pay_order_no is always added so
        // getYouxinOrderNo can find it for a refund.
        JSONObject unionJson = new JSONObject(true);
        String youxinResponse = payResult.getString("youxin_response");
        if (Utils.isNotEmpty(youxinResponse) && Utils.isJSON(youxinResponse) == 0) {
            unionJson = JSON.parseObject(youxinResponse);
        }
        unionJson.put("pay_order_no", payResult.getString("pay_order_no"));
        return unionJson.toJSONString();
    }

    /**
     * Charges or refunds a scan payment through the provider chosen by the shop's payConfig: 0, 1,
     * 2, 3, 4, 5 and 7 each have their own dialog and refund service, and any other value shows
     * the configure-payment message. On success each branch stores the provider's transaction
     * number as the scan code and the response as the union JSON.
     */
    private boolean doOnlinePay(PaymentRecord record){
        Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
        BaseDto baseDto = null;

        if(record== null || record.getPaymentAmount() == null || record.getPaymentAmount().compareTo(BigDecimal.ZERO) == 0){
            return false;
        }

        // 金额为负：退款
        if(!Utils.greaterZero(record.getPaymentAmount())){
            String payCode = null;
            // checkFlag tells the refund services whether the code came from the original-route
            // confirmation (true) or was typed into the password dialog (false). Configs 0 and 1
            // instead compare the code with the record's code themselves.
            boolean checkFlag = true;
            if(ConfigProperties.isReturnEntryPassword()){
                payCode =   ScanPayReturnDialog.loadDialog(Utils.formatMoney(record.getPaymentAmount()));
                checkFlag = false;
            }else {
                // 用户选择使用原路退回
                boolean flag = ConfirmDialog.prompt(String.format("<html><div style='font-size:26px'>退款金额：<span style='color:red'>%s</span>元 <br>是否原路退回？</div></html>",Utils.formatMoney(record.getPaymentAmount())));
                if(flag){
                    payCode = record.getScanPayCode();
                    checkFlag = true;
                }
            }
            if(Utils.isNotEmpty(payCode)){
                if(Utils.ZERO.equals(payConfig) || Utils.ONE.equals(payConfig)){
                    if(!payCode.equals(record.getScanPayCode())){
                        MessageDialog.show("退款码不一致");
                        isShowErrorMsg = false;
                        return false;
                    }
                    ServiceResult result = GetSqlite.getInstance().getOrderService().scanPayRefound(record);
                    if(result.isSuccess()){
                        return true;
                    }
                    MessageDialog.show(result.getMsg());
                    isShowErrorMsg = false;
                }else if(Utils.TWO.equals(payConfig)) {
                    // These refund services receive the entered code in the record's remarks, not
                    // as a separate argument.
                    record.setRemarks(payCode);
                    ServiceResult<PaymentRecord> refund = GetSqlite.getInstance().getOrderService().unionPayRefund(record,checkFlag);
                    if(refund.isSuccess()){
                        return true;
                    }
                    MessageDialog.show(refund.getMsg());
                    isShowErrorMsg = false;
                }else if(Integer.valueOf(3).equals(payConfig)){
                    record.setRemarks(payCode);
                    ServiceResult<PaymentRecord> refund = GetSqlite.getInstance().getOrderService().devicePayRefund(record,checkFlag);
                    if(refund.isSuccess()){
                        return true;
                    }
                    MessageDialog.show(refund.getMsg());
                    isShowErrorMsg = false;
                }else if(Integer.valueOf(4).equals(payConfig)){
                    record.setRemarks(payCode);
                    JSONObject refundExecute = GetSqlite.getInstance().getSuixingPayService().refundExecute(record,checkFlag);
                    Integer code = refundExecute.getInteger("code");
                    if(Utils.ZERO.equals(code)){
                        return true;
                    }
                    MessageDialog.show(refundExecute.getString("msg"));
                    isShowErrorMsg = false;
                }else if(Integer.valueOf(5).equals(payConfig)){
                    record.setRemarks(payCode);
                    ServiceResult<PaymentRecord> refund = GetSqlite.getInstance().getOrderService().bichengPayRefund(record,checkFlag);
                    if(refund.isSuccess()){
                        return true;
                    }
                    MessageDialog.show(refund.getMsg());
                    isShowErrorMsg = false;
                }else if(Integer.valueOf(7).equals(payConfig)){
                    record.setRemarks(payCode);
                    ServiceResult<PaymentRecord> refund = GetSqlite.getInstance().getOrderService().allinPayRefund(record,checkFlag);
                    if(refund.isSuccess()){
                        return true;
                    }
                    MessageDialog.show(refund.getMsg());
                    isShowErrorMsg = false;
                }else{
                    MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
                    return false;
                }
            }
            isShowErrorMsg = false;
            return false;
        }

        if(BigDecimal.ZERO.compareTo(record.getPaymentAmount()) == 0){
            MessageDialog.show(MessageConstant.MSG_ONLINE_PAYMENT_AMOUNT_CANNOT_BE_ZERO);
            return false;
        }
        if(Utils.ZERO.equals(payConfig)){
            //扫呗下单弹框
            baseDto = SaoBeiScanPayDialog.loadDialog(record.getPaymentAmount(),record.getScanPayCode());
            // The response is read before the success check because the failure branch shows its
            // return message too. A returned pay openid is kept on the member for the ledger
            // postings.
            SaobeiBarcodepay saobeiBarcodepay = baseDto.getObject(SaobeiBarcodepay.class);
            if(baseDto.isSuccess()){
                if(memberInfo != null){
                    memberInfo.setPayOpenid(baseDto.getData());
                }
                record.setScanPay(true);
                record.setScanPayCode(saobeiBarcodepay.getOutTradeNo());
                record.setUnionJsonObj(JSON.toJSONString(saobeiBarcodepay));
            }else{
                //会员码支付
                if(BaseDto.MEMBER_CODE == baseDto.getCode()){
                    // A member code returned by the pay dialog switches to member pay without the
                    // confirmation prompt (askConfirm false).
                    memberInfo =  JSON.parseObject(baseDto.getMsgString(), MemberInfoDto.class);
                    this.doMemberPay(memberInfo,false);
                }else{
                    int code = baseDto.getCode();
                    if(code != -99){
                        MessageDialog.show(saobeiBarcodepay.getReturnMsg());
                    }
                    // Every failed charge clears the scan code, so the code from this attempt is
                    // not carried into a retry.
                    record.setScanPayCode(null);
                    return false;
                }
            }
        }else if(Utils.ONE.equals(payConfig)){
           //乐刷付款
            baseDto = LeshuaScanPayDialog.loadDialog(record.getPaymentAmount(),record.getScanPayCode());
            LeshuaPayEntity leshuaPayEntity = JSON.parseObject(baseDto.getMsgString(),LeshuaPayEntity.class);
            if(!baseDto.isSuccess()){
                MessageDialog.show(leshuaPayEntity.getRespMsg());
                record.setScanPayCode(null);
                return false;
            }
            //支付成功，取出相关的支付信息
            record.setScanPay(true);
            record.setScanPayCode(leshuaPayEntity.getLeshuaOrderId());
            record.setUnionJsonObj(baseDto.getJSONObject().toJSONString());
        }else if(Utils.TWO.equals(payConfig)){
            baseDto = UnionScanPayDialog.loadDialog(record.getPaymentAmount(),record.getScanPayCode());
            String msgString = baseDto.getMsgString();
            JSONObject jsonObject = JSON.parseObject(msgString);
            if(!baseDto.isSuccess()){
                String message = jsonObject.getString("message");
                MessageDialog.show(message);
                record.setScanPayCode(null);
                return false;
            }
            //支付成功，取出相关的支付信息
            JSONObject data = jsonObject.getJSONObject("data");
            String orderNumber = data.getString("ordernumber");
            record.setScanPay(true);
            record.setScanPayCode(orderNumber);
            record.setUnionJsonObj(data.toJSONString());
        }else if(Integer.valueOf(3).equals(payConfig)){
            List<OrderItemDto> orderItems = checkoutOrderInfo.getOrderItems();
            baseDto = DevicePayDialog.loadDialog(record.getPaymentAmount(),record.getScanPayCode(),orderItems);
            String msgString = baseDto.getMsgString();
            JSONObject jsonObject = JSON.parseObject(msgString);
            if(!baseDto.isSuccess()){
                String message = jsonObject.getString("message");
                MessageDialog.show(message);
                record.setScanPayCode(null);
                return false;
            }
            //支付成功，取出相关的支付信息
            record.setScanPay(true);
            record.setScanPayCode( jsonObject.getString("out_trade_no"));
            record.setUnionJsonObj(jsonObject.toJSONString());
        }else if(Integer.valueOf(4).equals(payConfig)){
            //随行付支付
            List<OrderItemDto> orderItems = checkoutOrderInfo.getOrderItems();
            baseDto = SuixingPayDialog.loadDialog(record.getPaymentAmount(),record.getScanPayCode(),orderItems);
            if(baseDto.isSuccess()){
                String msgString = baseDto.getMsgString();
                if(memberInfo != null){
                    memberInfo.setPayOpenid(baseDto.getData());
                }
                JSONObject data =  JSON.parseObject(msgString);
                //支付成功，取出相关的支付信息
                record.setScanPay(true);
                record.setScanPayCode(data.getString("ordNo"));
                record.setUnionJsonObj(data.toJSONString());
            }else{
                //会员码支付
                if(BaseDto.MEMBER_CODE == baseDto.getCode()){
                    memberInfo =  JSON.parseObject(baseDto.getMsgString(), MemberInfoDto.class);
                    this.doMemberPay(memberInfo,false);
                }else{
                    MessageDialog.show(baseDto.getMsgString());
                    record.setScanPayCode(null);
                    return false;
                }
            }
        }else if(Integer.valueOf(5).equals(payConfig)){
            // 必诚支付
            baseDto = BichengPayDialog.loadDialog(record.getPaymentAmount(),record.getScanPayCode());
            if(!baseDto.isSuccess()){
                MessageDialog.show(baseDto.getMsgString());
                record.setScanPayCode(null);
                return false;
            }
            String msgString = baseDto.getMsgString();
            JSONObject data =  JSON.parseObject(msgString);
            //支付成功，取出相关的支付信息
            record.setScanPay(true);
            record.setScanPayCode(data.getString("outTradeNo"));
            record.setUnionJsonObj(data.toJSONString());
        }  else if(Integer.valueOf(7).equals(payConfig)){
            // 通联支付
            baseDto =  AllinPayDialog.loadDialog(record.getPaymentAmount(),record.getScanPayCode());
            if(!baseDto.isSuccess()){
                MessageDialog.show(baseDto.getMsgString());
                record.setScanPayCode(null);
                return false;
            }
            String msgString = baseDto.getMsgString();
            JSONObject data =  JSON.parseObject(msgString);
            //支付成功，取出相关的支付信息
            record.setScanPay(true);
            record.setScanPayCode(data.getString("trxid"));
            record.setUnionJsonObj(data.toJSONString());
        }else{
            MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
            return false;
        }

        return true;
    }

    /**
     * Pays the whole receivable from a member in one step, outside doCheckout. It selects the
     * member-pay button (index 6), recalculates, optionally asks for confirmation, and runs the
     * member handler. On success it replaces the MEMBER_PAY list in paymentMap and completes the
     * order at once.
     */
    private void doMemberPay(MemberInfoDto memberInfo,boolean askConfirm){
        btnCurPayment = (JButton) paymentBtnList.get(6);
        //获取当前支付按钮的该支付方式类型
        PaymentType curPaymentType = PaymentType.valueOf(btnCurPayment.getName());
        this.calculationOrder();
        // The amount is the full current total, not the remainder, so earlier payments are not
        // subtracted here.
        BigDecimal paymentAmount = checkoutOrderInfo.getTotalAmount();
        this.setTextFieldPayText(paymentAmount);
        if(askConfirm){
            boolean show = ConfirmDialog.show("会员支付","是否使用该会员进行支付？");
            if(!show){
                return;
            }
        }
        this.memberInfo = memberInfo;
        PaymentRecord record = new PaymentRecord();
        record.setPaymentAmount(paymentAmount);
        record.setPaymentMethod(PaymentType.MEMBER_PAY.getId());
        if(Utils.isNotEmpty(checkoutOrderInfo.getOrderCode())){
            try{
                record.setSourceId(Long.parseLong(checkoutOrderInfo.getOrderCode()));
            }catch(Exception ex){
                logger.warn("模拟收银：订单单号未生成，跳过 sourceId", ex);
            }
        }
        record.setScanPay(false);

        boolean doMemberPay = this.doMemberPay(record);
        if(doMemberPay) {
            //将支付记录放入支付记录Map列表中
            List<PaymentRecord> list = new ArrayList<>();
            list.add(record);
            paymentMap.put(curPaymentType, list);
            this.paymentCompleted(paymentAmount);
        }
    }

    /**
     * Checks and books a member-balance payment without touching the remote ledger yet. It
     * requires the network, a member (prompting if none), a successful registration on the sales
     * panel, enough balance, and SMS or password verification. It then builds the deduction that
     * paymentCompleted posts.
     */
    private boolean doMemberPay(PaymentRecord record) {
        if (ConfigProperties.getConnectClose()) {
            MessageDialog.show(MessageConstant.MSG_NETWORK_DISCONNECTED);
            return false;
        }
        if (this.memberInfo == null) {
            this.doInsetMember();
            // A member picked in the prompt pays whatever the amount field holds at that moment,
            // which setMemberPay may have capped to the balance.
            record.setPaymentAmount(Utils.parseBigDecimal(textFieldPay.getText()));
        }
        if (this.memberInfo == null) {
            return false;
        }
        memberInfoPanel.updateMemberInfo(this.memberInfo);
        boolean addMemberInfo = SalesPanel.getInstance().getSalesMemberPanel().addMemberInfo(memberInfo);
        // When the sales panel rejects the member, the member is cleared here and in the info
        // panel, and setMemberPay runs again without one.
        if (!addMemberInfo) {
            this.memberInfo = null;
            memberInfoPanel.updateMemberInfo(memberInfo);
            this.setMemberPay();
            isShowErrorMsg = false;
            return false;
        }
        //支付金额是否有效
        if (memberInfo.getBalanceAmount().compareTo(record.getPaymentAmount()) == -1) {
            MessageDialog.show(MessageConstant.MSG_MEMBER_BALANCE_NOT_ENOUGH, 1000L);
            logger.error("orderId:[{}], orderCode:[{}], PaymentRecord:[{}], msg:[{}]", checkoutOrderInfo.getId(), checkoutOrderInfo.getOrderCode(), record, MessageConstant.MSG_ORDER_PAYMENT_FAILURE);
            throw new RuntimeException(MessageConstant.MSG_ORDER_PAYMENT_FAILURE);
        }
        //校验成败的预设。
        checkoutOrderInfo.setMember(this.memberInfo);
        this.verified = true;
        if (Utils.ONE.equals(memberSettingEntity.getIsSendVerificationCode())) {
            this.verified = false; //回调结果
            SendSmsVerifyDialog.loadDialog(passed -> verified = passed,this.memberInfo);
        }else {
            if(!PasswordCheckDialog.checkMemberPassword(this.memberInfo)){
                return false;
            }
        }
        // verified is read as soon as the SMS dialog returns, so its callback must have set it by
        // then. A false value fails with the send-code message.
        if (verified) {
            record.setPartyId(memberInfo.getMemberId().longValue());
            MemberAccountRecordEntity accountRecord = new MemberAccountRecordEntity();
            accountRecord.setMemberId(memberInfo.getMemberId());
            accountRecord.setOrderId(checkoutOrderInfo.getOrderCode());
            accountRecord.setAmount(record.getPaymentAmount());
            accountRecord.setPayType(0);
            accountRecord.setPayAmount(record.getPaymentAmount());
            accountRecord.setWaterCode(checkoutOrderInfo.getOrderCode());
            accountRecord.setLastOperateId(Session.currentSession().getUserId().intValue());
            accountRecord.setPayOpenid(memberInfo.getPayOpenid());

            BigDecimal giveBalanceAmount = memberInfo.getGiveBalanceAmount();
            BigDecimal rechargeBalanceAmount = memberInfo.getRechargeBalanceAmount();
            if (memberInfo.getBalanceAmount().compareTo(record.getPaymentAmount()) >= 0) {
                //按会员设置的扣减方式计算充值金额与赠送金额的扣减
                Boolean consumeDeductType = GetSqlite.getInstance().getMemberService().scaleMemberConsumeDeductType(record.getPaymentAmount(), memberInfo, memberSettingEntity, accountRecord);
                if (!consumeDeductType) {
                    MessageDialog.show(MessageConstant.MSG_MEMBER_SETTING_AMOUNT);
                    return false;
                }
            } else{
                accountRecord.setRechargeBalancePay(rechargeBalanceAmount);
                accountRecord.setGiveBalancePay(giveBalanceAmount);
                record.setPaymentAmount(memberInfo.getBalanceAmount());
            }

            accountRecord.setBeforeAmount(accountRecord.getAmount());
            accountRecord.setRemarks(String.format(MessageConstant.MSG_MEMBER_CONSUME_SOURCE, checkoutOrderInfo.getOrderCode()));

            // A deep copy goes into the shared list, so later changes to accountRecord here do not
            // change what paymentCompleted posts.
            accountRecordEntity = Utils.deepCopy(accountRecord,MemberAccountRecordEntity.class);
            accountRecordEntities.add(accountRecordEntity);
        }else{
            MessageDialog.show(MessageConstant.MSG_MEMBER_CHECKOUT_SEND_CODE);
            return false;
        }
        return true;
    }

    /**
     * Draws up to payAmount from the remaining points-relevant amount and returns what was drawn.
     * With 30 left, paying 50 returns 30 and leaves 0; paying 20 returns 20 and leaves 10. Equal
     * amounts take the second branch and leave 0.
     */
    private BigDecimal getIntegralAmount(BigDecimal payAmount) {
        if (payAmount == null) {
            payAmount = BigDecimal.ZERO;
        }
        if (integralAmount == null) {
            integralAmount = BigDecimal.ZERO;
        }
        if (!Utils.greaterZero(integralAmount.abs())) {
            return BigDecimal.ZERO;
        }
        if (payAmount.abs().compareTo(integralAmount.abs()) >= 1) {
            BigDecimal iAmount = integralAmount;
            integralAmount = BigDecimal.ZERO;
            return iAmount;
        } else {
            integralAmount = integralAmount.subtract(payAmount);
            return payAmount;
        }
    }

    /**
     * Books a points-for-cash payment. It needs point credit enabled in the member settings,
     * otherwise it throws. The amount is capped by the member's points value and by the cash value
     * of eligible items, then confirmed through a number dialog.
     */
    private boolean doMemberPoints(PaymentRecord record){
        if(this.memberInfo == null){
            this.doInsetMember();
        }
        BigDecimal maxValue = BigDecimal.ZERO;
        BigDecimal paymentAmount = record.getPaymentAmount();
        Map<String, BigDecimal> changePoint = new HashMap<>();
        String tips = MessageConstant.MSG_MEMBER_POINTS_BEYOND_AMOUNT;

        if (Utils.ONE.equals(memberSettingEntity.getIsOpenPointCredit())) {
            List<OrderItemDto> orderItems = getOrderItems();
            // Only items whose commodity integralCash flag is not 1 count. When their total is
            // below the requested amount, the cap drops to it and the message explains that limit
            // instead.
            BigDecimal integralCash = orderItems.stream().filter(item -> ! Utils.ONE.equals(item.getCommodity().getIntegralCash())).collect(Collectors.reducing(BigDecimal.ZERO, OrderItem::getTotalAmount, BigDecimal::add));
            if (integralCash.compareTo(paymentAmount) == -1) {
                paymentAmount = integralCash;
                tips = MessageConstant.MSG_MEMBER_POINTS_BEYOND_CASH_AMOUNT;
            }
            BigDecimal pointCredit = memberSettingEntity.getPointCredit();
            // Points value is the surplus points divided by pointCredit, rounded half up to cents.
            // For example, 500 points at a credit of 100 give 5.00, so paying 12 with 8 eligible
            // caps at 5.00.
            BigDecimal pointsValue = BigDecimal.valueOf(memberInfo.getSurplusIntegral().intValue()).divide(pointCredit,2,BigDecimal.ROUND_HALF_UP);
            changePoint.put("changePoint",pointsValue);
            if(pointsValue.compareTo(paymentAmount) >= 0){
                maxValue = paymentAmount;
            }else{
                maxValue = pointsValue;
            }
            record.setPaymentAmount(maxValue);
            record.setMethodExchange(pointCredit);
            record.setPartyId(memberInfo.getMemberId().longValue());
            // 输入抵扣金额
            BigDecimal maxChangeMeney = maxValue;
            String message = tips;
            JNumberDialog.loadDialog(this, "请输入抵扣金额", false, maxValue, value -> {
                // For a sale the value must be positive and at most the cap. For a return, where
                // amounts are negative, it must not fall below the cap. In both cases it may not
                // exceed the points value.
                if (checkoutOrderInfo.getOrderType() == 0 && value.compareTo(BigDecimal.ZERO) <= 0) {
                    MessageDialog.show(MessageConstant.MSG_NOT_NEGATIVE_NUM);
                    return false;
                }
                //1： 登记 大于 (积分兑换比例*当前积分)时 弹框
                if(value.compareTo(changePoint.get("changePoint")) == 1){
                    MessageDialog.show(MessageConstant.MSG_MEMBER_POINTS_NOT_ENOUGH);
                    return false;
                }
                // 消费情况下， 登记金额大于最大值
                boolean orderType0 = checkoutOrderInfo.getOrderType() == 0 && value.compareTo(maxChangeMeney) == 1;
                // 退货  退货金额   小于最大值
                boolean orderType1 = checkoutOrderInfo.getOrderType() == 1 && value.compareTo(maxChangeMeney) == -1;
                if(orderType0 || orderType1){
                    MessageDialog.show(message);
                    return false;
                }
                record.setPartyId(memberInfo.getMemberId().longValue());
                record.setPaymentAmount(value);
                record.setMethodExchangeAmount(value);
                return true;
            });
            // methodExchangeAmount is set only by an accepted entry, so null here means the dialog
            // was cancelled.
            if(record.getMethodExchangeAmount() == null) {
                return false;
            }
        } else {
            MessageDialog.show(MessageConstant.MSG_MEMBER_POINTS_NOT_SETTING);
            throw new RuntimeException(MessageConstant.MSG_MEMBER_POINTS_NOT_SETTING);
        }
        return true;
    }
    
    /**
     * Amount paid so far plus the amount typed now, in the home currency, for change and overpay
     * checks. A lone "-" and unparsable text both count as zero input, so typing a negative amount
     * does not fail midway.
     */
    private BigDecimal sumPaidInAmount(){
        PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
        String inputText = textFieldPay.getText().trim();
        if(inputText.equals("-")){
            inputText = "0";
        }
        BigDecimal input = BigDecimal.ZERO;
        try{
            input = Utils.parseBigDecimal(inputText);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(paymentType.isDefault()){
            return sumTotalPaymentAmount().add(input);
        }else{
            return sumTotalPaymentAmount().add(currencyCalculator(input, Boolean.TRUE.booleanValue()));
        }
    }
    
    private BigDecimal sumTotalPaymentAmount(){
        BigDecimal result = BigDecimal.ZERO;
        for(Map.Entry<PaymentType,List<PaymentRecord>> entry:paymentMap.entrySet()){
            BigDecimal typeAmount = sumPaymentTypeAmount(entry.getValue());
            logger.debug("paymentType:[{}] amount:[{}]", entry.getKey(), typeAmount);
            result = result.add(typeAmount);
        }
        logger.debug("payment:{}", result);

        return result;
    }
    
    /**
     * An absent or empty list counts as zero, so callers can pass paymentMap.get for a type with
     * no payments.
     */
    private BigDecimal sumPaymentTypeAmount(List<PaymentRecord> list){
        if(list == null || list.size() == 0){
            return BigDecimal.ZERO;
        }
        //统计该支付方式类型的记录
        return list.stream()
            .map(PaymentRecord::getPaymentAmount)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Lays out the payment label and the right-aligned, borderless amount field as one input row.
     */
    private JPanel initLableAndTextFieldPanel(JLabel label,JTextField textField){
        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.setMaximumSize(new Dimension(350,height*2));
        inputPanel.setMinimumSize(new Dimension(300,height));
        inputPanel.setBorder(new EmptyBorder(10,10,10,10));
        inputPanel.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);

        inputPanel.add(label,BorderLayout.WEST);
        label.setFont(FontConfig.checkoutDialogInputFont);

        textField.setHorizontalAlignment(SwingConstants.RIGHT);
        textField.setBorder(new EmptyBorder(0,0,0,0));

        textField.setMaximumSize(new Dimension(200,height));
        textField.setFont(FontConfig.checkoutDialogInputFont);
        textField.setBackground(null);

        inputPanel.add(textField,BorderLayout.CENTER);
        return inputPanel;
    }

    //获取订单金额
    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    //获取订单商品明细
    public List<OrderItemDto> getOrderItems(){
        return checkoutOrderInfo.getOrderItems();
    }

    /**
     * Side effect first: every discount detail on the working order except the manual offer is
     * copied into discountMap by type, so the manual offer entered here is not replaced by the
     * order's own detail. It returns the full-reduction amount, or zero when there is none.
     */
    public BigDecimal sumFullDiscountAmount(){

        BigDecimal value = BigDecimal.ZERO;
        if(checkoutOrderInfo.getDiscountDetails() != null && !checkoutOrderInfo.getDiscountDetails().isEmpty()){
            checkoutOrderInfo.getDiscountDetails().stream().filter(d -> d.getTypeId() != DiscountType.ORDER_MANUAL_OFFER.getId()).forEach(d -> discountMap.put(DiscountType.valueOf(d.getTypeId().intValue()),d));
        }
        OrderDiscountDetailDto discountDetailDto = discountMap.get(DiscountType.FULL_REDUCTION);
        if(discountDetailDto != null){
            value = value.add(discountDetailDto.getDiscountAmount());
        }

        return value;
    }
    
    // 统计所有优惠（满减 + 整单优惠）
    private BigDecimal sumManualOfferAmount() {
        BigDecimal value = sumFullDiscountAmount();
        return value.add(sumManualOff());
    }
    
    private BigDecimal sumManualOff() {
        BigDecimal value = BigDecimal.ZERO;
        OrderDiscountDetailDto discountDetailDto = discountMap.get(DiscountType.ORDER_MANUAL_OFFER);
        if (discountDetailDto != null) {
            value = discountDetailDto.getDiscountAmount();
        }
        return value;
    }

    /**
     * Narrows couponList for good to the selected coupons, sums their temporary discount amounts,
     * and records that sum as the coupon discount, or removes the entry when the sum is not above
     * zero.
     */
    private BigDecimal sumCoupon(){
        // 统计所有优惠卷
        if(Utils.isEmpty(couponList)){
            return BigDecimal.ZERO;
        }
        couponList = couponList.stream().filter(c->c.getSelected()).collect(Collectors.toList());
        BigDecimal amount = Utils.bigSum(couponList,c->c.getTempDiscountAmount());
        this.updateDiscount(DiscountType.ORDER_COUPON, Utils.greaterZero(amount) ? amount : null);
        return amount;
    }

    /**
     * Recomputes everything the dialog shows from the working order. The service runs with no
     * coupon list, then the dialog subtracts full reduction, manual offer and coupons itself.
     * Wipe-zero applies to a positive result, points are recomputed, and the field is filled with
     * what remains to pay.
     */
    private void calculationOrder(){
        checkoutOrderInfo.setCouponList(null);
        //设置 支付金额
        GetSqlite.getInstance().getOrderService().calculationOrder(checkoutOrderInfo);
        checkoutOrderInfo.setCouponList(this.couponList);
        this.orderAmount = checkoutOrderInfo.getTotalAmount();
        this.couponAmount = sumCoupon();

        checkoutOrderInfo.setFullDiscountAmount(sumFullDiscountAmount());
        checkoutOrderInfo.setManualOff(sumManualOff());
        BigDecimal discount = sumManualOfferAmount();
        // 计算优惠券
        discount = discount.add(couponAmount);
        // For example, a service total of 100 with full reduction 5, manual offer 3 and coupons 2
        // becomes 90 before wipe-zero.
        checkoutOrderInfo.setTotalAmount(checkoutOrderInfo.getTotalAmount().subtract(discount));

        // The service returns the rounded total and the amount removed; that amount is shown as
        // the wipe-zero discount. Returns and zero totals are never rounded.
        if(Config.isWipeZero() && Utils.greaterZero(checkoutOrderInfo.getTotalAmount())){
            BigDecimal after = GetSqlite.getInstance().getOrderService().wipeZero(checkoutOrderInfo.getTotalAmount());
            BigDecimal wipeAmount = GetSqlite.getInstance().getOrderService().wipeAmount(checkoutOrderInfo.getTotalAmount(),after);
            checkoutOrderInfo.setRWipeAmount(wipeAmount);
            checkoutOrderInfo.setTotalAmount(after);
            this.updateDiscount(DiscountType.ORDER_WIPE_ZERO, checkoutOrderInfo.getRWipeAmount());
        }
        this.updateOrderIntegralAmount();
        integralAmount = checkoutOrderInfo.getIntegralAmount();
        // Setting the remaining amount fires the document listener, which validates and refreshes
        // the labels.
        setTextFieldPayText(checkoutOrderInfo.getTotalAmount().subtract(sumTotalPaymentAmount()));
    }
    
    /**
     * Replaces the order's discount details with discountMap's before the service computes points,
     * so points reflect the discounts chosen here. A return is clamped to zero or less, a sale to
     * zero or more.
     */
    private void updateOrderIntegralAmount(){
        checkoutOrderInfo.getDiscountDetails().clear();
        checkoutOrderInfo.getDiscountDetails().addAll(discountMap.values());
        checkoutOrderInfo.setCouponList(this.couponList);
        GetSqlite.getInstance().getOrderService().calIntegralAmount(checkoutOrderInfo);

        if (Utils.ONE.equals(checkoutOrderInfo.getOrderType())) {
            if (checkoutOrderInfo.getIntegralAmount().compareTo(BigDecimal.ZERO) == 1) {
                checkoutOrderInfo.setIntegralAmount(BigDecimal.ZERO);
            }
        } else {
           if(checkoutOrderInfo.getIntegralAmount().compareTo(BigDecimal.ZERO) == -1){
               checkoutOrderInfo.setIntegralAmount(BigDecimal.ZERO);
           }
        }
    }
    
    /**
     * All updates run later on the event thread and read the current state at that time, so
     * several quick calls show only the latest values.
     */
    private void refreshComponents(){
        SwingUtilities.invokeLater(() -> {
            OrderInfoDto order = checkoutOrderInfo;
            BigDecimal totalAmount = order.getTotalAmount();
            BigDecimal discount = sumManualOfferAmount();
            lblManualOffer.setText(Utils.formatMoney(discount));
            lblCoupon.setText(Utils.formatMoney(Utils.initValue(this.couponAmount)));

            lblWipeZero.setText(Utils.formatMoney(Utils.initValue(order.getRWipeAmount())));
            lblTaxAmount.setText(Utils.formatMoney(Utils.initValue(order.getTaxAmount())));

            PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
            if(paymentType == PaymentType.CASH){
                lblPay.setText(defaultPay+":");
            }else {
                lblPay.setText(paymentType.getName()+":");
            }
            memberInfoPanel.updateMemberInfo(memberInfo);
            updateTopPanelText(totalAmount);
            showOtherPaymentPanel(isShowOtherPayment);
        });
    }

    /**
     * Change is the part of paid plus typed that exceeds the total: total 47.50 with 50 typed
     * gives 2.50. It is also stored as RSmallChange, which paymentCompleted subtracts from the
     * cash ledger entry.
     */
    private void updateTopPanelText(BigDecimal totalAmout){
        lblReceivable.setText(Utils.formatMoney(totalAmout));
        BigDecimal paidInAmount = sumTotalPaymentAmount();
        lblPaidIn.setText(Utils.formatMoney(paidInAmount));
        // 找零金额 = 实收超出应收的部分
        BigDecimal changeAmount = Utils.max(sumPaidInAmount(), checkoutOrderInfo.getTotalAmount()).subtract(checkoutOrderInfo.getTotalAmount());
        lblChange.setText(Utils.formatMoney(changeAmount));
        checkoutOrderInfo.setRSmallChange(changeAmount);
        updatePaymentBtnText(btnCurPayment);
    }
    
    /**
     * Opens checkout for a saved order only when the order service finds it with status 0. Any
     * other status shows a message, and a failed lookup opens nothing. The static state is reset
     * here before the constructor, because the constructor builds, packs and shows the window.
     */
    public static void loadDialog(Long orderId,ICallback<OrderInfoDto> callback){
        Objects.requireNonNull(orderId, "orderId is null");
        Objects.requireNonNull(callback, "callback is null");
        
        ServiceResult<OrderInfoDto> orderInfoResult = GetSqlite.getInstance().getOrderService().findOrderInfoDto(orderId);
        if(orderInfoResult.isSuccess()){
            OrderInfoDto orderInfo = orderInfoResult.getResult();
            if(Utils.ZERO.compareTo(orderInfo.getOrderStatus()) != 0){
                MessageDialog.show(MessageConstant.MSG_ORDER_STATUS_EXCEPTION);
                return;
            }
            sourcesOrderInfo = orderInfo;
            if(SalesPanel.getInstance().getReturnOrderInfo() != null) {
                sourcesOrderInfo.setReturnOrderInfo(SalesPanel.getInstance().getReturnOrderInfo());
            }
            // The working copy is separate from sourcesOrderInfo, so discount and total changes
            // never touch the loaded order that paymentCompleted copies.
            checkoutOrderInfo = Utils.deepCopy(orderInfo);
            
            CheckoutDialog.callback = callback;
            paymentMap.clear();
            discountMap.clear();
            integralAmount = BigDecimal.ZERO;
            accountRecordEntity = null;
            accountRecordEntities = new ArrayList<>();
            instance = new CheckoutDialog();
        }
    }

    /**
     * 赋值模拟收银调试用订单并弹出结账窗口，跳过 orderId 查询，不写数据库、不联网
     */
    public static void loadSimulateDialog(OrderInfoDto orderInfo, ICallback<OrderInfoDto> callback) {
        Objects.requireNonNull(orderInfo, "orderInfo is null");
        Objects.requireNonNull(callback, "callback is null");
        simulateMode = true;
        sourcesOrderInfo = orderInfo;
        checkoutOrderInfo = Utils.deepCopy(orderInfo);
        CheckoutDialog.callback = callback;
        paymentMap.clear();
        discountMap.clear();
        integralAmount = BigDecimal.ZERO;
        accountRecordEntity = null;
        accountRecordEntities = new ArrayList<>();
        instance = new CheckoutDialog();
    }

    @Override
    public void dispose(){
        sourcesOrderInfo = null;
        paymentMap.clear();
        discountMap.clear();
        integralAmount = BigDecimal.ZERO;
        accountRecordEntity = null;
        accountRecordEntities = new ArrayList<>();
        simulateMode = false;
        if (focusTimer != null) {
            focusTimer.stop();
        }
        super.dispose();
    }
    
    /**
     * Sets the given button as current. Its text shows the total recorded for its type when above
     * zero, for example "30" after 30 in cash. Every other button with a tooltip, which doCheckout
     * sets to that button's paid total, shows the tooltip text. Buttons whose text contains "<br>"
     * keep a two-line HTML layout with the method name.
     */
    private void updatePaymentBtnText(JButton curBtn) {
        btnCurPayment = curBtn;
        for(JComponent component : paymentBtnList){
            if(component == curBtn){
                BigDecimal pay = BigDecimal.ZERO;
                PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
                if(paymentType == null){
                    MessageDialog.show(MessageConstant.MSG_PAYMENT_TYPE_NULL);
                    logger.error("orderInfo:[{}], msg:[{}]", checkoutOrderInfo, MessageConstant.MSG_PAYMENT_TYPE_NULL);
                    throw new RuntimeException(MessageConstant.MSG_PAYMENT_TYPE_NULL);
                }
                pay = pay.add(sumPaymentTypeAmount(paymentMap.get(paymentType)));
                if(Utils.greaterZero( pay)){
                    if(curBtn.getText().contains("<br>")){
                        curBtn.setText("<html><div style='text-align:center;'>"+paymentType.getName() +"<br>"+DecimalFormat.getNumberInstance().format(pay)+"</div></html><br>");
                    }else{
                        curBtn.setText(DecimalFormat.getNumberInstance().format(pay));
                    }
                }
                continue;
            }
            JButton button = (JButton) component;
            if(!Utils.isEmpty(button.getToolTipText())){
                if(button.getText().contains("<br>")){
                    button.setText("<html><div style='text-align:center;'>"+PaymentType.valueOf(button.getName()).getName() +"<br>"+ button.getToolTipText()+"</div></html><br>");
                }else{
                    button.setText(button.getToolTipText());
                }
            }
        }
    }
    
    /**
     * 校验支付金额：非现金默认支付方式不允许超出应收金额，现金找零不允许超过最大找零金额
     * @param validateCash 是否校验现金支付方式
     * @return boolean 校验是否通过
     */
    private boolean validatePayment(boolean validateCash){
        PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
        //支付金额 小于 应收金额
        if(Utils.greaterZero(checkoutOrderInfo.getTotalAmount())) {
            BigDecimal change = checkoutOrderInfo.getTotalAmount().subtract(sumPaidInAmount());
            if (paymentType != PaymentType.CASH && paymentType.isDefault()) {
                //外币找零：
                logger.debug("change:[{}], compareResult:[{}]", change, Utils.greaterZero(change));
                if(change.compareTo(BigDecimal.ZERO) == -1){
                    //如果支付金额大于应收金额 直接支付，不允许找零，金额归零
                    SwingUtilities.invokeLater((java.lang.Runnable)() -> {
                        MessageDialog.show(MessageConstant.MSG_CAN_NOT_EXCEED_AMOUNT);
                    });
                    setTextFieldPayText(null);
                    logger.error("orderInfo:[{}], msg:[{}]", checkoutOrderInfo, MessageConstant.MSG_CAN_NOT_EXCEED_AMOUNT);
                    return false;
                }
            }else if(change.compareTo(BigDecimal.ZERO) == -1){
                //人民币找零
                change = change.multiply(new BigDecimal(-1));
                if(ConfigProperties.getMaxSmallChange().compareTo(change)==-1){
                    SwingUtilities.invokeLater((java.lang.Runnable)() -> {
                        MessageDialog.show(MessageConstant.MSG_CAN_NOT_EXCEED_MAX_SAMLL_CHANGE);
                    });
                    setTextFieldPayText(null);
                    logger.error("orderInfo:[{}], msg:[{}]", checkoutOrderInfo, MessageConstant.MSG_CAN_NOT_EXCEED_MAX_SAMLL_CHANGE);
                    return false;
                }
            }
        }else {
            BigDecimal payAmount = sumPaidInAmount();
            //当退货时，退货金额小于退货支付金额
            if(checkoutOrderInfo.getTotalAmount().abs().compareTo(sumPaidInAmount().abs()) == -1){
                if(!Utils.greaterZero(payAmount)) {
                    MessageDialog.show(MessageConstant.MSG_RETRUN_INPUT_ERROR);
                    return false;
                }
            }
        }

        if (simulateMode) {
            logger.info("【模拟收银调试】validatePayment 校验通过");
        }
        return true;
    }
    
    /**
     * Handles a click on any payment button. OTHER only toggles the custom row and selects itself.
     * Member methods need a member and prompt for one. A custom method with a rate other than 1 is
     * selected on the first click and filled with the converted remainder. Every other click
     * selects the button and checks out the amount currently in the field.
     */
    class PaymentActionListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            //如果当前没有选择支付方式，点击一个支付方式按钮 选择当前支付方式 并计算出实际支付
            JButton curBtn = (JButton) e.getSource();
            PaymentType paymentType = PaymentType.valueOf(curBtn.getName());
            if (simulateMode) {
                logger.info("【模拟收银调试】点击支付方式按钮：" + curBtn.getName());
            }
            if(paymentType == PaymentType.OTHER){
                btnCurPayment = curBtn;
                if(paymentBtnList.size() > 9){
                    // The custom row is shown when the title panel is currently short (under 120
                    // px) and hidden when it is tall, but only if custom buttons exist.
                    showOtherPaymentPanel(titlePanel.getHeight() < 120);
                }
                //设置当前支付方式为其他
                lblPay.setText(paymentType.getName() + ":");
                return;
            }

            if(paymentType == PaymentType.MEMBER_PAY || paymentType == PaymentType.MEMBER_POINTS){
                if(memberInfo == null){
                    doInsetMember();
                } 
                if(memberInfo == null){
                    return;
                }
            }

            BigDecimal totalPaymentAmount = sumTotalPaymentAmount();
            // The test curBtn != btnCurPayment makes a second click on an already selected
            // converted method go on to checkout with the amount the operator has seen.
            if(curBtn != btnCurPayment &&  !paymentType.isDefault() && paymentType.getExchange().compareTo(BigDecimal.ONE) != 0){
                btnCurPayment = curBtn;
                setTextFieldPayText(checkoutOrderInfo.getTotalAmount().subtract(totalPaymentAmount));
                return;
            }
            logger.debug("totalPaymentAmount:[{}]", totalPaymentAmount);
            
            updatePaymentBtnText(curBtn);
            lblPay.setText(paymentType.getName() + ":");

            doCheckout();
        }
    }

    /**
     * Every change to the amount field validates it, refreshes the labels, and sends the current
     * total to the customer display with state code 2. Validation may reset the text, which fires
     * this listener again.
     */
    class PaymentDocumentListener extends DocumentListener {
        @Override
        public void changeValue(DocumentEvent e) {

            logger.debug("DocumentEvent:[{}]", e);
            if(btnCurPayment == null){
                throw new NullPointerException("paymentType is null");
            }
            validatePayment(false);
            refreshComponents();
            clientDisplay("2",String.valueOf(checkoutOrderInfo.getTotalAmount()));
        }
    }

    /**
     * Display output is queued on the event thread after the current UI work.
     */
    private void clientDisplay(String state,String data){
        SwingUtilities.invokeLater(()->{
            if("4".equals(state)){
            }else  if("3".equals(state)){
            }
            ClientDisplay.sendData(data,state);
        });
    }

    //判断是否为用户扫描的支付码
    class FilePayActionListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            String fieldPayText = textFieldPay.getText();
            BarcodePayType barcodePayType = Common.barcodeCheck(fieldPayText);
            if(!BarcodePayType.BARCODE_NULL.getType().equals(barcodePayType.getType())){
                btnCurPayment = (JButton) paymentBtnList.get(4);
                //获取当前支付按钮的该支付方式类型
                PaymentType curPaymentType = PaymentType.valueOf(btnCurPayment.getName());
                BigDecimal paymentAmount = checkoutOrderInfo.getTotalAmount();
                setTextFieldPayText(paymentAmount);
                boolean b = ConfirmDialog.show("在线支付","是否使用该条码进行支付？");
                if(!b){
                    return;
                }
                PaymentRecord record = new PaymentRecord();
                record.setPaymentAmount(paymentAmount);
                record.setPaymentMethod(PaymentType.SAOBEI_PAY.getId());
                record.setSourceId(Long.parseLong(checkoutOrderInfo.getOrderCode()));
                record.setScanPay(true);
                record.setScanPayCode(fieldPayText);
                boolean onlinePay = doOnlinePay(record);
                if(onlinePay) {
                    //将支付记录放入支付记录Map列表中
                    List<PaymentRecord> list = new ArrayList<>();
                    list.add(record);
                    paymentMap.put(curPaymentType, list);
                    paymentCompleted(paymentAmount);
                }
            }else if(Utils.validatePhone(fieldPayText) || fieldPayText.length() == 12){
                JSONObject memberResult = GetSqlite.getInstance().getMemberService().findMemberInfoDto(fieldPayText,0);
                String returnCode = memberResult.getString("returnCode");
                if("ok".equals(returnCode) && Utils.isNotEmpty(memberResult.getString("memberInfoDto"))){
                    memberInfo = JSON.parseObject(memberResult.getJSONObject("memberInfoDto").toJSONString(), MemberInfoDto.class);
                    doMemberPay(memberInfo,true);
                }
            }else{
                PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
                //获取订单应收金额与该订单所有支付方式支付的总金额相减 = 找零
                BigDecimal change = checkoutOrderInfo.getTotalAmount().subtract(sumPaidInAmount());
                //判断当前支付是否为"现金"
                if(paymentType != PaymentType.CASH && paymentType.isDefault()){
                    //外币找零：
                    logger.debug("change:[{}], compareResult:[{}]", change, Utils.greaterZero(change));
                    if(change.compareTo(BigDecimal.ZERO) == -1){
                        //如果支付金额大于应收金额 直接支付，不允许找零，金额归零
                        setTextFieldPayText(null);
                        logger.error("orderInfo:[{}], msg:[{}]", checkoutOrderInfo, MessageConstant.MSG_CAN_NOT_EXCEED_AMOUNT);
                        return;
                    }
                }else if(change.compareTo(BigDecimal.ZERO) == -1){
                    //人民币找零
                    change = change.multiply(new BigDecimal(-1));
                    if(ConfigProperties.getMaxSmallChange().compareTo(change)==-1){
                        setTextFieldPayText(checkoutOrderInfo.getTotalAmount());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reselects the configured default payment button, which is not always cash despite the name.
     * It changes the selection only and leaves the field as it is.
     */
    private void setCashBtn() {
        for (JComponent component : paymentBtnList) {
            if (component.getName().equals(defaultCurPayment)) {
                btnCurPayment = (JButton) component;
                return;
            }
        }
    }
    /**
     * When the sales panel reports it should, the order is read again, its status checked and the
     * working copy rebuilt and recalculated. Then, for a member with a positive balance, member
     * pay is selected and the field holds the smaller of balance and remainder: total 80 with
     * balance 50 gives 50, and with balance 200 gives 80 minus what is already paid.
     */
    private void setMemberPay(){
        //需要时重新加载订单并重新计算
        if(SalesPanel.getInstance().checkOutDownOrder()){
            ServiceResult<OrderInfoDto> orderInfoResult = GetSqlite.getInstance().getOrderService().findOrderInfoDto(checkoutOrderInfo.getId());
            if(orderInfoResult.isSuccess()){
                OrderInfoDto orderInfo = orderInfoResult.getResult();
                if(Utils.ZERO.compareTo(orderInfo.getOrderStatus()) != 0){
                    MessageDialog.show(MessageConstant.MSG_ORDER_STATUS_EXCEPTION);
                    return;
                }
                sourcesOrderInfo = orderInfo;
                if(SalesPanel.getInstance().getReturnOrderInfo() != null) {
                    sourcesOrderInfo.setReturnOrderInfo(SalesPanel.getInstance().getReturnOrderInfo());
                }
                checkoutOrderInfo = Utils.deepCopy(orderInfo);
                calculationOrder();
                contentPanel.updateUI();
            }
        }

        if (memberInfo == null || !Utils.greaterZero(memberInfo.getBalanceAmount())) {
            return;
        }
        for(JComponent component : paymentBtnList){
            if(component.getName().equals(PaymentType.MEMBER_PAY.toString())){
                btnCurPayment = (JButton) component;
                break;
            }
        }
        // 修正支付金额，本次支付金额不超过会员余额
        if(memberInfo.getBalanceAmount().compareTo(checkoutOrderInfo.getTotalAmount()) == -1){
            setTextFieldPayText(memberInfo.getBalanceAmount());
        }else{
            setTextFieldPayText(checkoutOrderInfo.getTotalAmount().subtract(sumTotalPaymentAmount()));
        }
    }

    /**
     * Applies a whole-order manual offer after two limits: the authorizer's privilege value and,
     * on a positive order, the current total. For example, a limit of 20 rejects 25. On success it
     * recalculates, refreshes, updates the customer display and writes an operation log entry.
     */
    public boolean addOrderMenuOff(BigDecimal value){

        Integer discountLimit = PermissionCheckDialog.getThronesValue(UserThronesEntity::getPrivilege);
        if(value.compareTo(new BigDecimal(discountLimit.intValue())) == 1){
            MessageDialog.show(String.format(MessageConstant.MSG_OVER_MENU_OFF_LIMIT, discountLimit));
            return false;
        }
        logger.debug("totalAmount:[{}], offer:[{}]", checkoutOrderInfo.getTotalAmount(), value);
        if(Utils.greaterZero(checkoutOrderInfo.getTotalAmount()) && value.compareTo(checkoutOrderInfo.getTotalAmount()) == 1){
            MessageDialog.show(MessageConstant.MSG_CAN_NOT_EXCEED_ORDER_AMOUNT);
            return false;
        }

        //满减优惠的金额
        if(discountMap.containsKey(DiscountType.FULL_REDUCTION)){
            // The stored manual offer excludes full reduction, and sumManualOfferAmount adds it
            // back. The shown and logged value are therefore net of full reduction.
            value = value.subtract(discountMap.get(DiscountType.FULL_REDUCTION).getDiscountAmount());
        }

        this.updateDiscount(DiscountType.ORDER_MANUAL_OFFER, value);
        calculationOrder();
        refreshComponents();
        clientDisplay("2", String.valueOf(checkoutOrderInfo.getTotalAmount()));
        GetSqlite.getInstance().getOperateLogService().orderOperate("整单优惠",checkoutOrderInfo.getAuthorizerId(),
                "单号:"+checkoutOrderInfo.getOrderCode()+", 优惠金额:"+(Utils.formatMoney(value)+"元"));
        return true;
    }

    /**
     * null removes the type; otherwise one detail carries the same amount as value, discount and
     * discount total, tagged with the order code as its order id.
     */
    private void updateDiscount(DiscountType discountType, BigDecimal value){

        if(value == null){
            discountMap.remove(discountType);
        }else {
            OrderDiscountDetailDto detail = new OrderDiscountDetailDto();
            detail.setValue(value);
            detail.setDiscountAmount(value);
            detail.setDiscountTotalAmount(value);
            detail.setOrderId(checkoutOrderInfo.getOrderCode());
            detail.setTypeId(discountType.getId());
            discountMap.put(discountType,detail);
        }
    }

    /**
     * Manual offer opens a number dialog seeded with the current offer, asks for permission, then
     * applies it through addOrderMenuOff. Coupon opens the coupon dialog with the member id (0
     * without a member) and the undiscounted amount, and its callback replaces the list and
     * recalculates. Other discount types do nothing.
     */
    private void doDiscountAction(JButton curBtn){
        DiscountType discountType = DiscountType.valueOf(curBtn.getName());
        if(DiscountType.ORDER_MANUAL_OFFER == discountType){
            SwingUtilities.invokeLater((java.lang.Runnable)() -> {
                JNumberDialog.loadDialog(this, "请输入优惠金额", false, sumManualOfferAmount(), value -> {
                    //权限弹窗
                    if(!PermissionCheckDialog.loadDialog(checkoutOrderInfo.getUserThronesEntity(), UserThronesEntity::checkPrivilege, value, null)) {
                        return false;
                    }
                    //check  登陆人权限
                    return this.addOrderMenuOff(value);
                });
            });
        }
        if(DiscountType.ORDER_COUPON == discountType){
             MemberCouponDialog.loadDialog(memberInfo == null ?0:memberInfo.getMemberId().intValue(), orderAmount, checkoutOrderInfo.getOrderItems(),sumFullDiscountAmount() ,couponList, selectedList -> {
                // 选完优惠券回调
                couponList = selectedList;
                calculationOrder();
            },this);
        }
    }

    class DiscountActionListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            doDiscountAction((JButton) e.getSource());
        }
    }

    /**
     * Synchronized on the dialog instance, so a hotkey and a click cannot both enter checkout at
     * the same time.
     */
    synchronized private void doCheckout(){
        if (simulateMode) {
            logger.info("【模拟收银调试】doCheckout() 被点击触发");
        }
        doCheckout(Boolean.TRUE);
    }
    /**
     * Validates, records the typed amount as a payment, then finishes or asks for the rest. A zero
     * or unparsable field records nothing, so pressing Enter on "0" after full payment just
     * completes.
     */
    synchronized private void doCheckout(Boolean validate){
        if (simulateMode) {
            logger.info("【模拟收银调试】doCheckout(" + validate + ") 进入，应收=" + checkoutOrderInfo.getTotalAmount());
        }
        if(validate && !validatePayment(true)){
            if (simulateMode) {
                logger.info("【模拟收银调试】validatePayment 校验未通过，直接返回");
            }
            return;
        }
        BigDecimal curInput = BigDecimal.ZERO;
        try {
            curInput = Utils.parseBigDecimal(textFieldPay.getText());
        }catch(Exception e){
            e.printStackTrace();
        }
        if(BigDecimal.ZERO.compareTo(curInput) != 0){
            createPaymentRecord(textFieldPay.getText());
        }
        BigDecimal totalPaymentAmount = sumTotalPaymentAmount();
        logger.debug("totalPaymentAmount:[{}]", totalPaymentAmount);
        // 模拟收银：自动补齐剩余应收金额，让弹窗可正常关闭
        if (simulateMode && totalPaymentAmount.compareTo(BigDecimal.ZERO) == 0
                && checkoutOrderInfo.getTotalAmount() != null
                && Utils.greaterZero(checkoutOrderInfo.getTotalAmount())) {
            BigDecimal needPay = checkoutOrderInfo.getTotalAmount().subtract(totalPaymentAmount);
            logger.info("【模拟收银调试】自动补齐应付金额：" + needPay);
            setTextFieldPayText(needPay);
            createPaymentRecord(String.valueOf(needPay));
            totalPaymentAmount = sumTotalPaymentAmount();
        }

        // Absolute values let the same comparison serve sales and refunds. Total 100 with 60 paid
        // reports 40, stores "60.00" as the current button's tooltip, switches back to the default
        // method and fills 40.
        if(checkoutOrderInfo.getTotalAmount().abs().compareTo(totalPaymentAmount.abs()) > 0){
            BigDecimal needPay = checkoutOrderInfo.getTotalAmount().subtract(totalPaymentAmount);
            SwingUtilities.invokeLater(() -> MessageDialog.show(String.format("%s【%s】", MessageConstant.MSG_NEED_PAYMENT, needPay)));

            PaymentType curPaymentType = PaymentType.valueOf(btnCurPayment.getName());
            btnCurPayment.setToolTipText(Utils.formatMoney(sumPaymentTypeAmount(paymentMap.get(curPaymentType))));
            // 恢复默认支付方式
            setCashBtn();
            setTextFieldPayText(needPay);
            refreshComponents();
        }else{
            paymentCompleted(totalPaymentAmount);
        }
    }

    /**
     * Prints a receipt from a copy of the working order with a code of "M" plus the current
     * milliseconds, filling missing lists and times so the printer has data. The print flag is
     * restored in finally even if printing throws, and print errors are only logged. It then
     * updates the display, closes, shows the summary and passes the working order to the callback.
     */
    private void simulateCompleted(BigDecimal totalPaymentAmount) {
        BigDecimal change = checkoutOrderInfo.getRSmallChange() == null
                ? BigDecimal.ZERO : checkoutOrderInfo.getRSmallChange();
        try {
            OrderInfoDto printOrder = Utils.deepCopy(checkoutOrderInfo);
            printOrder.setOrderCode("M" + System.currentTimeMillis());
            if (printOrder.getPaymentTime() == null) {
                printOrder.setPaymentTime(new Date());
            }
            if (printOrder.getOnceCardOrderItems() == null) {
                printOrder.setOnceCardOrderItems(new ArrayList<>());
            }
            if (printOrder.getDiscountDetails() == null) {
                printOrder.setDiscountDetails(new ArrayList<>());
            }
            if (printOrder.getOrderItems() == null) {
                printOrder.setOrderItems(new ArrayList<>());
            }
            List<PaymentRecord> printRecords = new ArrayList<>();
            for (java.util.List<PaymentRecord> value : paymentMap.values()) {
                printRecords.addAll(new ArrayList<>(value));
            }
            printOrder.setPaymentRecords(printRecords);
            printOrder.setOrderStatus(1);
            if (printOrder.getActualPaymentAmount() == null) {
                printOrder.setActualPaymentAmount(totalPaymentAmount);
            }
            com.hd.supermarket.printer.Print.simulatePrintMode = true;
            try {
                com.hd.supermarket.printer.Print.receiptPrint(printOrder, null, true, switchPrintOrder.isON());
            } finally {
                com.hd.supermarket.printer.Print.simulatePrintMode = false;
            }
        } catch (Exception e) {
            logger.error("模拟收银打印小票失败", e);
        }
        clientDisplay("3", totalPaymentAmount.toString());
        if (change.compareTo(BigDecimal.ZERO) == 1) {
            clientDisplay("4", change.toString());
        }
        dispose();
        clientDisplay("0", "0.00");
        com.hd.supermarket.swing.MessageDialog.show(
                "【模拟收银】收款成功！\n支付实收 ¥" + totalPaymentAmount.setScale(2, java.math.BigDecimal.ROUND_HALF_UP)
                        + "，找零 ¥" + change.setScale(2, java.math.BigDecimal.ROUND_HALF_UP)
                        + "\n\n演示数据：不保存订单、不进销售报表、不扣减库存、不改动会员数据");
        SwingUtilities.invokeLater(() -> callback.confirm(checkoutOrderInfo));
    }

    /**
     * Finishes a fully paid order. It merges cash records, writes off coupons, posts member points
     * and balance changes, saves the order, then prints, opens the drawer, adjusts stock and calls
     * back. A failed coupon write-off, points adjustment, network check or balance posting returns
     * early with the window still open and its payments still recorded.
     */
    public void paymentCompleted(BigDecimal totalPaymentAmount){
        if (simulateMode) {
            logger.info("【模拟收银调试】paymentCompleted 进入，实收=" + totalPaymentAmount + "，simulateMode=" + simulateMode);
        }
        // Resetting the field to "0" fires the document listener once more, so the display shows
        // no pending input.
        setTextFieldPayText(BigDecimal.ZERO.setScale(0));
        // 模拟收银：跳过所有DB/网络写操作
        if (simulateMode) {
            simulateCompleted(totalPaymentAmount);
            return;
        }
        // Built from the loaded order, then given the computed amounts, payments and discounts
        // from this dialog.
        OrderInfoDto copyCheckoutOrder = Utils.deepCopy(sourcesOrderInfo);

        copyCheckoutOrder.setCashier(Session.currentSession().getUserId());
        copyCheckoutOrder.setLastUpdateTime(new Date());
        copyCheckoutOrder.setLastUpdateId(Session.currentSession().getUserId());

        copyCheckoutOrder.setFullDiscountAmount(checkoutOrderInfo.getFullDiscountAmount());
        copyCheckoutOrder.setManualOff(checkoutOrderInfo.getManualOff());
        copyCheckoutOrder.setRWipeAmount(checkoutOrderInfo.getRWipeAmount());

        copyCheckoutOrder.setPaymentRecords(new ArrayList<>());

        copyCheckoutOrder.setTotalAmount(checkoutOrderInfo.getTotalAmount());
        copyCheckoutOrder.setRSmallChange(checkoutOrderInfo.getRSmallChange());

        //合并现金支付记录，汇总本次支付所有产生的支付记录与折扣记录
        if(paymentMap.containsKey(PaymentType.CASH)){
            List<PaymentRecord> cashRecordList = paymentMap.get(PaymentType.CASH);
            if(cashRecordList.size() > 0){
                PaymentRecord record = cashRecordList.get(0);
                record.setPaymentAmount(Utils.bigSum(cashRecordList,PaymentRecord::getPaymentAmount));
                cashRecordList.clear();
                cashRecordList.add(record);
            }
        }
        for(java.util.List<PaymentRecord> value : paymentMap.values()){
            copyCheckoutOrder.getPaymentRecords().addAll(new ArrayList<>(value));
        }
        copyCheckoutOrder.getDiscountDetails().clear();
        copyCheckoutOrder.getDiscountDetails().addAll(discountMap.values());
        // 计算 优惠券优惠
        Map<String,MemberOrderDto> memberOrderDtoMap = new HashMap<>();
        memberOrderDtoMap.put("memberOrder",null);
        if(Utils.isNotEmpty(couponList)) {
            copyCheckoutOrder.setCouponList(couponList.stream().filter(c -> c.getSelected()).collect(Collectors.toList()));
        }
        if(Utils.isNotEmpty(couponList)){
            if(!Utils.isEmpty(couponList)){
                ServiceResult<String> result = MemberCouponSynchronized.witeOffCoupon(copyCheckoutOrder);
                if(result.isFailure()){
                    ConfirmDialog.prompt(result.getMsg());
                    return;
                }
            }
        }

        // Points spent by the last points record, used later in the ledger remark for that record.
        Integer cashingIntegral = 0;

        if(memberInfo != null && Utils.greaterZero(memberInfo.getMemberId())){

                List<PaymentRecord> paymentRecords = copyCheckoutOrder.getPaymentRecords();

                copyCheckoutOrder.setMember(memberInfo);
                for(PaymentRecord record : paymentRecords){
                    // 会员积分操作，积分兑换方式
                    record.setPartyId(memberInfo.getMemberId().longValue());
                    Integer paymentMethod = record.getPaymentMethod();
                    BigDecimal paymentAmount = record.getPaymentAmount();
                    // Records with method id 16 change points through the member service. Points
                    // equal the exchange ratio times the amount, rounded up: a ratio of 100 and
                    // 2.345 give 235. Negative amounts post the absolute value with record type 0,
                    // positive ones with type 1.
                    if(paymentMethod == (16)){
                        MemberIntegralRecordEntity integralRecord = new MemberIntegralRecordEntity();
                        integralRecord.setMemberId(memberInfo.getMemberId());
                        integralRecord.setLastOperateId(1);
                        integralRecord.setSourceId(checkoutOrderInfo.getOrderCode());
                        if(paymentAmount.compareTo(BigDecimal.ZERO) == -1){
                            integralRecord.setIntegral(record.getMethodExchange().multiply(paymentAmount).setScale(0, BigDecimal.ROUND_UP).abs().intValue());
                            integralRecord.setRecordType(0);
                        }else{
                            integralRecord.setIntegral(record.getMethodExchange().multiply(paymentAmount).setScale(0, BigDecimal.ROUND_UP).intValue());
                            integralRecord.setRecordType(1);
                        }
                        integralRecord.setRecordCategory(13);
                        integralRecord.setRemarks(String.format(MessageConstant.MSG_MEMBER_CONSUME_SOURCE, checkoutOrderInfo.getOrderCode()));

                        copyCheckoutOrder.setMember(memberInfo);
                        if (ConfigProperties.getConnectClose()) {
                            MessageDialog.show(MessageConstant.MSG_NETWORK_DISCONNECTED);
                            return;
                        }
                        BaseDto result = MemberSynchronized.memberIntegralAdjustment(integralRecord);
                        if(!result.isSuccess()){
                            MessageDialog.show(result.getMsgString());
                            return;
                        }
                        MemberOperationService.saveOperation(MemberOperationService.TYPE_POINTS_PAY,memberInfo,null
                                ,integralRecord.getIntegral(),checkoutOrderInfo.getOrderCode(),1);
                        cashingIntegral = integralRecord.getIntegral();
                        MemberOrderDto memberOrderDto = result.getObject(MemberOrderDto.class);
                        memberOrderDto.setSurplusIntegral(memberInfo.getSurplusIntegral() - integralRecord.getIntegral());
                        memberOrderDto.setTotalIntegral(memberOrderDto.getSurplusIntegral());
                        memberOrderDto.setCashingIntegral(integralRecord.getIntegral());
                        memberOrderDto.setBalanceAmount(memberInfo.getBalanceAmount());
                        memberOrderDto.setMemberName(memberInfo.getMemberName());
                        memberOrderDto.setCardNo(memberInfo.getCardNo());
                        memberOrderDto.setCurrentIntegral(BigDecimal.valueOf(memberOrderDto.getCashingIntegral()).multiply(BigDecimal.valueOf(-1)).intValue());
                        MemberOrderDto memberOrderMap = memberOrderDtoMap.get("memberOrder");
                        if(memberOrderMap != null){
                            Integer currentIntegral = memberOrderDto.getCurrentIntegral();
                            memberOrderDto.setCurrentIntegral(memberOrderMap.getCurrentIntegral() + currentIntegral);
                        }

                        // The points-relevant amount is reduced by the part paid with points, and
                        // the working order's amount is lowered to match.
                        BigDecimal iAmount = getIntegralAmount(record.getPaymentAmount());
                        checkoutOrderInfo.setIntegralAmount(checkoutOrderInfo.getIntegralAmount().subtract(iAmount));
                        memberOrderDtoMap.put("memberOrder",memberOrderDto);
                    }
                }
                // Posts every balance deduction booked by doMemberPay. Only the first posting gets
                // the remaining points amount, because it is zeroed right after.
                for (MemberAccountRecordEntity recordEntity : accountRecordEntities) {
                    copyCheckoutOrder.setMember(memberInfo);

                    recordEntity.setIntegralAmount(integralAmount);
                    integralAmount = BigDecimal.ZERO;

                    BaseDto result = MemberSynchronized.memberConsumption(recordEntity);
                    if(result.isError()){
                        ConfirmDialog.prompt(String.format(MessageConstant.MSG_MEMBER_CHECKOUT_ERROR_MESSAGE,result.getMsgString()));
                        return;
                    }
                    MemberOperationService.saveOperation(MemberOperationService.TYPE_BALANCE_PAY,memberInfo,recordEntity.getAmount(),null
                            ,checkoutOrderInfo.getOrderCode(),1);
                    MemberOrderDto memberOrderDto = result.getObject(MemberOrderDto.class);
                    MemberOrderDto memberOrderMap = memberOrderDtoMap.get("memberOrder");
                    if(memberOrderMap != null){
                        Integer currentIntegral = memberOrderDto.getCurrentIntegral();
                        memberOrderDto.setCurrentIntegral(memberOrderMap.getCurrentIntegral() + currentIntegral);
                    }
                    memberOrderDtoMap.put("memberOrder",memberOrderDto);
                }
                for (PaymentRecord record : paymentRecords) {
                    Integer paymentMethod = record.getPaymentMethod();
                    // 支付方式 12 以外的支付记录登记会员消费流水
                    if(!paymentMethod.equals(12)){
                        MemberAccountRecordEntity memberAccountRecord = new MemberAccountRecordEntity();
                        memberAccountRecord.setMemberId(memberInfo.getMemberId());
                        memberAccountRecord.setPayType(record.getPaymentMethod() + 1);
                        if(Utils.ZERO.equals(record.getPaymentMethod())){
                            // 如果是现金支付
                            memberAccountRecord.setAmount(record.getPaymentAmount().subtract(checkoutOrderInfo.getRSmallChange()));
                        }else{
                            memberAccountRecord.setAmount(record.getPaymentAmount());
                        }
                        memberAccountRecord.setPayAmount(memberAccountRecord.getAmount());
                        memberAccountRecord.setRemarks(String.format(MessageConstant.MSG_MEMBER_CONSUME_SOURCE, checkoutOrderInfo.getOrderCode()));
                        memberAccountRecord.setLastOperateId(Session.currentSession().getUserId().intValue());

                        memberAccountRecord.setOrderId(checkoutOrderInfo.getOrderCode());
                        memberAccountRecord.setWaterCode(checkoutOrderInfo.getOrderCode());

                        memberAccountRecord.setBeforeAmount(memberAccountRecord.getAmount());
                        memberAccountRecord.setWaterType(1);
                        memberAccountRecord.setWaterCategory(13);
                        if(paymentMethod.equals(16)){
                            memberAccountRecord.setIntegralAmount(BigDecimal.ZERO);
                            memberAccountRecord.setRemarks(String.format("抵现%s积分%s", cashingIntegral.toString(),Utils.isNotEmpty(record.getRemarks()) ? ",".concat(record.getRemarks()):""));
                        }else{
                            memberAccountRecord.setIntegralAmount(integralAmount);
                        }
                        integralAmount = BigDecimal.ZERO;
                        memberAccountRecord.setPayOpenid(memberInfo.getPayOpenid());
                        // Each result's points change is added to the running summary, and the
                        // balance from the previous summary is kept in the new one.
                        BaseDto baseDto =  MemberSynchronized.memberConsumptionModel(memberAccountRecord);
                        MemberOrderDto memberOrder = baseDto.getObject(MemberOrderDto.class);
                        MemberOrderDto memberOrderMap = memberOrderDtoMap.get("memberOrder");
                        if (memberOrderMap != null) {
                            Integer currentIntegral = memberOrder.getCurrentIntegral();
                            memberOrder.setCurrentIntegral(memberOrderMap.getCurrentIntegral() + currentIntegral);
                            memberOrder.setBalanceAmount(memberOrderMap.getBalanceAmount());
                        }
                        memberOrderDtoMap.put("memberOrder", memberOrder);
                    }
                }
        }
        // Everything from here on runs only after the order service accepts the saved order. The
        // member and coupon postings above are already done by this point.
        ServiceResult<String> serviceResult = GetSqlite.getInstance().getOrderService().checkout(copyCheckoutOrder,Boolean.FALSE);
        if (serviceResult.isSuccess()) {
            SalesPanel.getCurrentInstance().checkOutOnceCard(copyCheckoutOrder);
            // 推送优惠券
            if (Utils.greaterZero(copyCheckoutOrder.getMemberId())){
                MemberCouponSynchronized.couponSend(copyCheckoutOrder);
            }
            Common.createGoodsSalesList(copyCheckoutOrder.getOrderItems());
            dispose();
            //开通零钱包弹窗
            if(Utils.greaterZero(copyCheckoutOrder.getRSmallChange()) && memberInfo!=null && memberSettingEntity!= null && Utils.ONE.equals(memberSettingEntity.getIsOpenCoinPurse()) ){
                SwingUtilities.invokeLater(() ->MemberOpenCoinPurseDialog.loadDialog(memberInfo,copyCheckoutOrder));
            }
            clientDisplay("3", totalPaymentAmount.toString());

            // Drawer and printer work is queued after dispose, so the window closes before they
            // run.
            SwingUtilities.invokeLater(() -> {
                //打开钱箱
                PrintBox.checkOpenBox(copyCheckoutOrder);
                //打印小票
                Print.receiptPrint(copyCheckoutOrder,memberOrderDtoMap.get("memberOrder"), false, switchPrintOrder.isON());
            });

            logger.info("结账: {}",JSON.toJSONString(copyCheckoutOrder));
            //找零
            if(copyCheckoutOrder.getRSmallChange().compareTo(BigDecimal.ZERO) == 1){
                clientDisplay("4", copyCheckoutOrder.getRSmallChange().toString());
            }

            String payMsg = "收款";
            // Returns put stock back and, when the original order's invoice status is 1, refund
            // the invoice on a worker thread and store status 2 on success. Sales deduct stock.
            if(Utils.ONE.equals(checkoutOrderInfo.getOrderType())){
                payMsg = "退款";
                // 库存变动
                SalesPanel.getInstance().goodsStockChange(copyCheckoutOrder.getOrderItems(),Boolean.TRUE);
                OrderInfoDto returnOrderInfo = checkoutOrderInfo.getReturnOrderInfo();
                if(returnOrderInfo != null){
                    Integer invoiceStatus = returnOrderInfo.getInvoiceStatus() == null ? Utils.ZERO :  returnOrderInfo.getInvoiceStatus();
                    if(Utils.ONE.equals(invoiceStatus)){
                        ThreadTool.execute(()->{
                            ResponseDto<String> refundInvoice = OrderSynchronized.refundInvoice(returnOrderInfo.getOrderCode());
                            if(refundInvoice.isSuccess()){
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setId(returnOrderInfo.getId());
                                returnOrderInfo.setInvoiceStatus(Utils.TWO);
                                orderInfo.setPayload(JSON.toJSONString(returnOrderInfo));
                                GetSqlite.getInstance().getOrderInfoService().updateByPrimaryKeySelective(orderInfo);
                            }
                        });
                    }
                }
            }else{
                // 扣减库存
                SalesPanel.getInstance().goodsStockChange(copyCheckoutOrder.getOrderItems(),Boolean.FALSE);
            }

            // Other methods were already announced when recorded, so only OTHER, member pay and
            // points are spoken here. isPlayVoice reflects only the last createPaymentRecord, and
            // a scan payment clears it.
            if(isPlayVoice){
                for (PaymentRecord paymentRecord : copyCheckoutOrder.getPaymentRecords()) {
                    Integer paymentMethod = paymentRecord.getPaymentMethod();
                    BigDecimal paymentAmount = paymentRecord.getPaymentAmount();
                    if(PaymentType.OTHER.getId() == paymentMethod){
                        String otherMethodName = paymentRecord.getOtherMethodName();
                        BigDecimal methodExchangeAmount = paymentRecord.getMethodExchangeAmount();
                        VoiceTools.speakingCheckout(String.format("%s支付%s%s",otherMethodName,payMsg,methodExchangeAmount.abs().stripTrailingZeros().toPlainString()));
                    }else if(PaymentType.MEMBER_PAY.getId() == paymentMethod){
                        VoiceTools.speakingCheckout(String.format("会员支付%s%s元",payMsg,paymentAmount.abs().stripTrailingZeros().toPlainString())) ;
                    }else if(PaymentType.MEMBER_POINTS.getId() == paymentMethod){
                        VoiceTools.speakingCheckout(String.format("积分抵现%s%s元",payMsg,paymentAmount.abs().stripTrailingZeros().toPlainString())) ;
                    }
                }
            }
            MemberCouponDialog.noMemberCouponMap.clear();
            clientDisplay("0", "0.00");
            SwingUtilities.invokeLater(() -> callback.confirm(copyCheckoutOrder));
        }else{
            MessageDialog.show(serviceResult.getMsg());
        }
    }
    
    @Override
    protected void bindListener() {
        btnCheckout.addActionListener(e -> doCheckout());

        switchPrintOrder.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_PRINT_ORDER, "" + switchPrintOrder.isOFF()));
    }
    
    /**
     * Formats an amount for entry text: null or zero gives "", a whole value gives its integer,
     * and otherwise trailing zeros are cut. So 12.50 gives "12.5" and 3.000 gives "3".
     */
    private String toNumberString(BigDecimal v) {
        if (v == null || v.compareTo(BigDecimal.ZERO) == 0) {
            return "";
        }

        BigDecimal integer = v.setScale(0, RoundingMode.DOWN);
        if(integer.compareTo(v) == 0) {
            return integer.toString();
        } else {
            String numberString = v.toString();
            int i = numberString.length() - 1;
            while (i > 0 && numberString.charAt(i) == '0') {
                i --;
            }
            return numberString.substring(0, i + 1);
        }
    }

    /**
     * With a positive id the member is fetched and accepted through initMember; a failed fetch or
     * check returns null. Without an id the operator is asked to identify the member.
     */
    public MemberInfoDto addMember(Integer memberId) {
        if(Utils.greaterZero(memberId)){
            MemberInfoDto memberInfoDto = MemberSynchronized.findMemberById(memberId);
            if(memberInfoDto !=  null ){
                boolean result = initMember(memberInfoDto);
                if(result){
                    return memberInfoDto;
                }
            }
            return null;
        }else{
            return doInsetMember();
        }
    }
    /**
     * Accepts a member only when SalesMemberPanel.checkMemberInfo passes. The full-reduction entry
     * is dropped so the next calculation rebuilds it from the order, and member pay is preselected
     * through setMemberPay.
     */
    private boolean initMember(MemberInfoDto memberInfoDto) {
        if(memberSettingEntity == null){
            ThreadTool.instance().execute(() ->memberSettingEntity = MemberSynchronized.getMemberSetting());
        }
        boolean checkMemberInfo = SalesMemberPanel.checkMemberInfo(memberInfoDto);
        if (!checkMemberInfo) {
            return false;
        }
        memberInfo = memberInfoDto;
        SalesPanel.getInstance().getSalesMemberPanel().addMemberInfo(memberInfoDto);
        discountMap.remove(DiscountType.FULL_REDUCTION);
        setMemberPay();
        return true;
    }

    /**
     * 读取会员卡
     * @return MemberInfoDto
     */
    private MemberInfoDto doInsetMember(){

        Set<PaymentType> paymentTypes = paymentMap.keySet();
        boolean contains = paymentTypes.contains(PaymentType.MEMBER_PAY);
        if(contains){
            return null;
        }
        JNumberDialog.loadDialog(this, MessageConstant.MSG_MEMBER_INFO_TXT, value -> {

            Integer searchType = ConfigProperties.getMemberSearchType();
            if(Utils.isEmpty(value)){
                value = CardReaderOperation.cardNumber();
                searchType = Utils.ZERO;
            }
            if(Utils.isEmpty(value)){
                MessageDialog.show(MessageConstant.MSG_MEMBER_INFO_NULL);
                return false;
            }

            final JSONObject jsonObject = GetSqlite.getInstance().getMemberService().findMemberInfoDto(value, searchType);
            String returnCode = jsonObject.getString("returnCode");
            if ("ok".equals(returnCode) && Utils.isNotEmpty(jsonObject.getString("memberInfoDto"))) {
                MemberInfoDto foundMember = JSON.parseObject(jsonObject.getJSONObject("memberInfoDto").toJSONString(), MemberInfoDto.class);
                boolean result = this.initMember(foundMember);
                if(!result){
                    return result;
                }
                this.memberInfo = foundMember;
            } else {
                MessageDialog.show(MessageConstant.MSG_MEMBER_QUERY_NULL);
            }
            return Boolean.TRUE;
        });
        return memberInfo;
    }

    /**
     * Esc closes only while no payment is recorded, so a partly paid order cannot be dropped by
     * accident.
     */
    @Override
    protected void bindHotKey() {
        //结账回车操作
        HotKeyConfig.bindHotKey(btnCheckout, KeyEvent.VK_ENTER, 0);
        //点击esc退出
        HotKeyConfig.bindHotKey(getRootPane(), e -> {
                if(paymentMap.isEmpty()){
                    dispose();
                }else{
                    MessageDialog.show(MessageConstant.MSG_PAYING);
                }
        }, KeyEvent.VK_ESCAPE, 0);

        //F1，按键绑定
        HotKeyConfig.bindHotKey(switchPrintOrder, e -> switchPrintOrder.doClick(), KeyEvent.VK_F1, 0);
    }

    /**
     * Shows the current member's photo, balance, points, name, card number and phone, or dashes
     * and zeros without a member. Clicking the photo or pressing its hotkey asks for a member.
     */
    class MemberInfoPanel extends JRPanel{

        private JRButton btnMemberLogo;
        private JLabel lblMemberName;
        private JLabel lblMemberBalance;
        private JLabel lblMemberCardNo;
        private JLabel lblMemberPoint;
        private JLabel lblMemberMoblie;

        /**
         * The balance and points labels keep their unit in the component name, so each update adds
         * "元" or "分" after the number. An image that fails to load leaves the previous icon.
         */
        public void updateMemberInfo(MemberInfoDto memberInfo){
            if(memberInfo != null){
                if(!Utils.isEmpty(memberInfo.getHeadImage())){
                    try {
                        btnMemberLogo.setIcon(ImageUtils.resizeImage(memberInfo.getHeadImage(),100));
                    } catch (Exception e) {

                    }
                }
                lblMemberMoblie.setText(memberInfo.getMemberPhone());
                lblMemberName.setText(memberInfo.getMemberName());
                lblMemberCardNo.setText(memberInfo.getCardNo());
                lblMemberBalance.setText(Utils.formatMoney(memberInfo.getBalanceAmount())+lblMemberBalance.getName());
                lblMemberPoint.setText((Utils.formatNumber(memberInfo.getSurplusIntegral()) + lblMemberPoint.getName()));
            }else{
                btnMemberLogo.setIcon(iconMemberLogo);
                lblMemberMoblie.setText("-");
                lblMemberName.setText("-");
                lblMemberCardNo.setText("-");
                lblMemberBalance.setText(Utils.formatMoney(BigDecimal.ZERO)+lblMemberBalance.getName());
                lblMemberPoint.setText((Utils.formatNumber(BigDecimal.ZERO) + lblMemberPoint.getName()));
            }
        }

        /**
         * One GroupLayout stacks the photo, the balance and points pair split by a thin rule, and
         * the three icon and text rows. Stretchable gaps above and below centre the content.
         */
        private MemberInfoPanel(){

            //设置布局类型
            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);

            setPreferredSize(new Dimension(300,400));
            setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);

            btnMemberLogo = new JRButton(100);
            btnMemberLogo.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
            btnMemberLogo.setSelectedBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
            btnMemberLogo.setFocusPainted(false);
            btnMemberLogo.setFocusable(false);
            btnMemberLogo.setSelected(false);
            btnMemberLogo.setBorder(null);
            btnMemberLogo.setIcon(iconMemberLogo);

            btnMemberLogo.addActionListener(e -> doInsetMember());
            //按键绑定
            HotKeyConfig.bindHotKey(btnMemberLogo,155, 0);

            btnMemberLogo.setHorizontalTextPosition(SwingConstants.CENTER);

            lblMemberBalance = new JLabel("0.00 元");
            lblMemberBalance.setName("元");
            lblMemberBalance.setToolTipText(memberBalance);
            lblMemberBalance.setFont(FontConfig.checkoutDialogFont);
            lblMemberBalance.setHorizontalAlignment(SwingConstants.RIGHT);

            lblMemberPoint = new JLabel();
            lblMemberPoint.setName("分");
            lblMemberPoint.setText("0 分");
            lblMemberPoint.setToolTipText(memberPoint);
            lblMemberPoint.setFont(FontConfig.checkoutDialogFont);
            lblMemberPoint.setHorizontalAlignment(SwingConstants.LEFT);

            JPanel linePanel = new JRPanel(1);
            linePanel.setBackground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);

            JLabel iconLableMobile = new JLabel();
            iconLableMobile.setIcon(iconMemberMobile);
            iconLableMobile.setToolTipText(memberMoblie);

            lblMemberMoblie = new JLabel("12345678901");
            lblMemberMoblie.setFont(FontConfig.checkoutDialogFont);
            lblMemberMoblie.setToolTipText(memberMoblie);
            lblMemberMoblie.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);

            JLabel iconLableMemberCardNo = new JLabel();
            iconLableMemberCardNo.setIcon(iconMemberCard);
            iconLableMemberCardNo.setToolTipText(memberCardNo);

            lblMemberCardNo = new JLabel("-");
            lblMemberCardNo.setToolTipText(memberCardNo);
            lblMemberCardNo.setFont(FontConfig.checkoutDialogFont);
            lblMemberCardNo.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);

            JLabel iconLableMemberName = new JLabel();
            iconLableMemberName.setIcon(iconMemberName);
            iconLableMemberName.setToolTipText(memberName);

            lblMemberName = new JLabel("-");
            lblMemberName.setFont(FontConfig.checkoutDialogFont);
            lblMemberName.setToolTipText(memberName);
            lblMemberName.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);

            //2:创建一个整体并设置整体的布局是水平还是垂直
            GroupLayout.SequentialGroup hSeqGroup1 = layout.createSequentialGroup();
            hSeqGroup1.addGap(5).addGroup(layout.createParallelGroup()
                            .addComponent(lblMemberBalance, 100, 100, Short.MAX_VALUE))
                    .addGap(10)
                    .addGroup(layout.createParallelGroup()
                            .addComponent(linePanel, 2, 2, 2))
                    .addGap(10)
                    .addGroup(layout.createParallelGroup()
                            .addComponent(lblMemberPoint, 100, 100, Short.MAX_VALUE)
                            .addGap(5));

            GroupLayout.SequentialGroup hSeqGroup = layout.createSequentialGroup();
            GroupLayout.ParallelGroup hParalGroup0 = layout.createParallelGroup()
                            .addComponent(iconLableMemberName)
                            .addComponent(iconLableMemberCardNo)
                            .addComponent(iconLableMobile);
            GroupLayout.ParallelGroup hParalGroup1 = layout.createParallelGroup()
                            .addComponent(lblMemberName)
                            .addComponent(lblMemberCardNo)
                            .addComponent(lblMemberMoblie);

            hSeqGroup.addGap(40)
                    .addGroup(hParalGroup0)
                    .addGap(30)
                    .addGroup(hParalGroup1)
                    .addGap(5,5,Short.MAX_VALUE);
            //3：创建布局的组件
            GroupLayout.ParallelGroup hGroup = layout.createParallelGroup()
                            .addGap(5,5,Short.MAX_VALUE)
                            .addComponent(btnMemberLogo,GroupLayout.Alignment.CENTER,100,100,100)
                            .addGroup(hSeqGroup1)
                            .addGroup(hSeqGroup)
                            .addGap(5,5,Short.MAX_VALUE);
            GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
            GroupLayout.ParallelGroup vParalGroup1 = layout.createParallelGroup()
                            .addComponent(lblMemberBalance, GroupLayout.Alignment.CENTER)
                            .addComponent(linePanel, 30, 30, 30)
                            .addComponent(lblMemberPoint, GroupLayout.Alignment.CENTER);

            GroupLayout.ParallelGroup vParalGroup2 = layout.createParallelGroup()
                            .addComponent(iconLableMemberName)
                            .addComponent(lblMemberName, GroupLayout.Alignment.CENTER);

            GroupLayout.ParallelGroup vParalGroup3 = layout.createParallelGroup()
                            .addComponent(iconLableMemberCardNo)
                            .addComponent(lblMemberCardNo, GroupLayout.Alignment.CENTER);

            GroupLayout.ParallelGroup vParalGroup4 = layout.createParallelGroup()
                            .addComponent(iconLableMobile)
                            .addComponent(lblMemberMoblie, GroupLayout.Alignment.CENTER);

            //设置垂直尺寸
            vGroup.addGap(gap,gap,Integer.MAX_VALUE)
                    .addComponent(btnMemberLogo, 100, 100, 100)
                    .addGap(20)
                    .addGroup(vParalGroup1)
                    .addGap(gap,gap,Integer.MAX_VALUE)
                    .addGroup(vParalGroup2)
                    .addGap(gap,gap,Integer.MAX_VALUE)
                    .addGroup(vParalGroup3)
                    .addGap(gap,gap,Integer.MAX_VALUE)
                    .addGroup(vParalGroup4)
                    .addGap(gap,gap,Integer.MAX_VALUE);
            //设置水平尺寸，并设置该尺寸无穷大，用于控件靠中间
            layout.setHorizontalGroup(hGroup);

            //设置垂直尺寸
            layout.setVerticalGroup(vGroup);
        }
    }

    /**
     * Keypad for the amount field with digits, a decimal point and a back key, styled like the
     * centre panel.
     */
    class CheckoutNumberPanel extends NumberPanel{

        CheckoutNumberPanel() {
           super(FontConfig.checkoutDialogNumberKeyBoard);
            this.setBackground(null);
        }

        @Override
        protected String[] getKeyText() {
            return new String[] {
                "1", "2", "3", "4", "5", "6","7", "8", "9", ".","0", "←"
            };
        }

        @Override
        protected com.hd.supermarket.swing.JButton getButton() {
            JRButton button = new JRButton();
            button.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);
            button.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
            button.setSelectedBackground(ColorConfig.checkoutDialogContentCenterPanel.selectedBackgroundColor);
            return button;
        }
    }

}
