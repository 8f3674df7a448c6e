/*
 * Runs the checkout dialog for a stock company bill. The static loadDialog looks up the bill,
 * builds a CompanySettlementDto with a single detail and stores it, the order and the callback in
 * static fields before constructing the dialog. The constructor builds the UI and calls pack,
 * which loads the company's prepaid balance and suggests a first amount in textFieldPay. Each
 * confirmed amount becomes a PaymenRecordDto through createPaymentRecord and showPayDiolag and is
 * collected in the static paymentMap by payment type. Every edit reruns the service's
 * calculateOrder and refreshes the labels. checkSubmit copies the collected records into the
 * settlement, saves it on a worker thread, calls the callback, optionally prints and disposes, and
 * dispose clears the static state.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.ExpressCompany;
import com.hd.supermarket.model.GoodsOrderOption;
import com.hd.supermarket.model.LeshuaPayEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.SaobeiBarcodepay;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.CompanyBillDto;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.CompanySettlementDetailDto;
import com.hd.supermarket.model.dto.CompanySettlementDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.service.impl.CommodityServiceImpl;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.VoiceTools;
import com.hd.supermarket.util.YouxinPayUtils;
import com.hd.supermarket.view.panel.StockEditPanel;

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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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
 * 收银结算窗口
 */
public class GoodsOrderCheckoutDialog extends JDialog {

    /**
     * Caption strings for the window title, the checkout and bill buttons, the three summary
     * columns, the print switch and the default caption of the pay input label.
     */
    private static String title = "结算";
    private static String checkout = "结算"; //结算
    private static String receivable = "订单金额";//金额
    private static String paidIn = "已付金额";//已收金额
    private static String change = "欠款金额";
    private static String smallchange = "找零金额";
    private static String bill = "ESC: 挂账";//挂单
    private static String printOrder = "F1: 打印";//打印小票
    private static String defaultPay = "付款";//付款

    /**
     * Base row height for the pay input row: initLableAndTextFieldPanel caps the row at twice this
     * and the text field at this height.
     */
    private static int height = 40;

    /**
     * Prefix for the hot-key ids that createPaymentButton builds, in the form
     * "GoodsOrderCheckoutDialog.<button name>".
     */
    public static final String COMPONENT_NAME = GoodsOrderCheckoutDialog.class.getSimpleName();

    /**
     * Animated icon shown on btnCheckout while checkSubmit's worker thread is saving; the finally
     * block removes it again.
     */
    static ImageIcon loadingIcon = Utils.getImageIcon("/images/".concat("loading-2.gif"));
    private final static String CHECKOUT_DIALOG_LOGO_PATH = "/images/checkout_dialog_logo/";
    /**
     * Icons for the rows of the left panel and the right panel; the member-name icon is reused for
     * the prepaid balance, handler, warehouse keeper and express company rows.
     */
    private static ImageIcon iconWipeZero = Utils.getImageIcon(CHECKOUT_DIALOG_LOGO_PATH.concat("wipe_zero.png"));
    private static ImageIcon iconManualOffer = Utils.getImageIcon(CHECKOUT_DIALOG_LOGO_PATH.concat("manual_offer.png"));
    private static ImageIcon iconCoupon = Utils.getImageIcon(CHECKOUT_DIALOG_LOGO_PATH.concat("coupon.png"));
    private static ImageIcon iconMemberName = Utils.getImageIcon(CHECKOUT_DIALOG_LOGO_PATH.concat("menber_name.png"));
    private static ImageIcon iconMemberMobile = Utils.getImageIcon(CHECKOUT_DIALOG_LOGO_PATH.concat("member_mobile.png"));

    private static final Logger logger = LoggerFactory.getLogger(GoodsOrderCheckoutDialog.class);

    private JButton btnCheckout;
    private JRButton btnBill;
    private JPanel contentPanel;
    private JLabel lblPrepaidAmount;//预支付余额
    private JLabel lblPayable; // 合计金额
    private JLabel lblFreeAmount; // 免付金额
    private JLabel lblFreightCharge;//运费
    private JLabel lblOtherCharge;//其他费用
    private JButton btnOtherCharge; //其他费用{33}
    private JLabel lblOtherChargeTitle; //其他费用{33}
    private JButton btnFreightCharge; //运费{123}
    private JLabel lblFreightChargeTitle; //运费{123}
    private JButton btnFreeAmount; //免付金额{122}
    private JLabel lblFreeAmountTitle;//免付金额{122}
    private JPanel titlePanel;
    private JLabel lblHandleEmployee; // 经手人
    private JButton btnHandleEmployee; // 经手人
    private JLabel lblHandleEmployeeTitle; // 经手人
    private JLabel lblWarehouseKeeper; // 仓管员
    private JLabel lblExpressCompany; // 物流公司
    private JLabel lblExpressNumber; // 物流单号
    private JLabel lblExpressNumberTitle; // 物流单号
    private JLabel lblExpressCompanyTitle; // 物流公司
    private JButton btnExpressNumber; // 物流单号{120}
    private JButton btnExpressCompany; // 物流公司{119}
    private JLabel lblWarehouseKeeperTitle; // 仓管员{34}
    private JButton btnWarehouseKeeper; // 仓管员{34}
    private JLabel lblPaidIn;
    private JLabel lblReceivable;
    private JLabel lblChange;
    private JLabel lblChangeTitle;

    /**
     * Chooses the height of the title wrapper in createTitlePanel: 176 when true, which shows the
     * row of custom payment buttons, and 100 when false, which shows only the fixed row. The OTHER
     * button toggles it.
     */
    private boolean isShowOtherPayment = false;

    private JToggleButton switchPrintOrder; //打印小票 {f1}

    private JTextField textFieldPay;
    private JLabel lblPay;

    private JPanel titleCenterPanel;

    /**
     * The selected payment button. Its component name is a PaymentType constant name, and most
     * methods read it back with PaymentType.valueOf(getName()), so pack sets it before the first
     * refresh.
     */
    private JButton btnCurPayment;  //当前选中的支付方式button
    /**
     * Kept, together with its original caption, so that a failed prepaid save can restore the
     * caption after updatePaymentBtnText has replaced it with a paid total.
     */
    private JButton btnMemberPay; //会员支付方式button
    private String btnMemberPayText; //会员按钮text
    private String prepaidText = "预支款";

    /**
     * True while a save runs or an exit with partial payment is settling. The action handlers and
     * the document listener return early while it is set. It is volatile because the worker thread
     * in checkSubmit writes it.
     */
    private volatile boolean isCheckout = false;
    /**
     * Set after a payment record is added and cleared at the start of refreshComponents. While it
     * is true, validateInput and the document listener skip work, so text written back by the code
     * is not validated again as user input.
     */
    private volatile boolean isIgnoreTextChange = false;

    /**
     * Static state that loadDialog fills and the instance reads: the callback and the order here,
     * and the settlement below.
     */
    private static ICallback<CompanySettlementDto> callback;
    private static CompanySettlementDto companySettlementDto;
    /**
     * Records created during this dialog session, listed per payment type. Iteration follows enum
     * declaration order. It is cleared by loadDialog before the dialog is built and again by
     * dispose.
     */
    private static EnumMap<PaymentType, List<PaymenRecordDto>> paymentMap = new EnumMap<>(PaymentType.class);
    private static GoodsOrderDto goodsOrderDto;


    private PaymentActionListener paymentActionListener = new PaymentActionListener();

    private List<JComponent> paymentBtnList;
    /**
     * Reset to true by showPayDiolag. Handlers that have already shown their own message clear it,
     * so createPaymentRecord adds the generic failure message only when no other message was
     * shown.
     */
    private boolean isShowErrorMsg;
    /**
     * Repeating Swing timer. A javax.swing.Timer repeats unless setRepeats(false) is called, so it
     * pulls focus back to textFieldPay every second until dispose stops it.
     */
    private Timer focusTimer;

    /**
     * Instance initializers run before the constructor body, so this reads the detail that
     * loadDialog stored in companySettlementDto. It is true when the bill amount is zero or below,
     * and getInputValue then forces typed amounts negative.
     */
    private boolean isNegative = !Utils.greaterZero(getDetailDto().getBillAmount()); //是否负数单据

    /**
     * 是否编辑过
     */
    private boolean isEdit;
    /**
     * Set in loadDialog from the order type. It switches the wording between 预付款 and 预支款, and
     * between the client and company messages.
     */
    private static boolean isWholesale;
    /**
     * True for the purchase-refund and sales-refund types. Prepaid payment is then refused, and
     * validateInput skips its over-payment and change checks.
     */
    private static boolean isRefound;

    /**
     * Also works as a built-once flag: createTitlePanel builds the exit button and the payment
     * rows only while this is null.
     */
    private JPanel logoPanel;
    private JPanel exitPanel;

    /**
     * Rebuilds only the sized wrapper of the title area. logoPanel is already set, so
     * createTitlePanel reuses the existing exitPanel and titleCenterPanel and changes only the
     * preferred height. updateUI then lays the swapped panel out again.
     */
    private void showOtherPaymentPanel(boolean isShow) {
        isShowOtherPayment = isShow;
        JPanel panel = createTitlePanel(isShow);
        titlePanel.removeAll();
        titlePanel.add(panel, BorderLayout.NORTH);
        titleCenterPanel.updateUI();
        titlePanel.updateUI();
    }

    private void setMemberPay() {
        // Refund bills keep whatever payment type and amount were suggested before this call.
        if (goodsOrderDto.getType() == StockType.material_purchase_sales_refund
                || goodsOrderDto.getType() == StockType.material_purchase_purchase_refund) {
            return;
        }
        //默认使用预支付
        BigDecimal totalAmount = getDetailDto().getTotalNeedPayAmount().abs()
                .subtract(sumTotalPaymentAmount(true));
        // With a positive prepaid balance, the prepaid button is selected and the smaller of
        // balance and remainder is suggested. A balance of 50 against 70 suggests 50; a balance of
        // 200 suggests 70.
        if (goodsOrderDto.getCompanyInfo() != null
                && Utils.greaterZero(goodsOrderDto.getCompanyInfo().getPrepaidAmount())) {
            BigDecimal prepaidAmount = goodsOrderDto.getCompanyInfo().getPrepaidAmount();
            btnCurPayment = btnMemberPay;
            // compareTo returning -1 means the balance is strictly below the remainder. Equal
            // amounts take the else branch, which suggests the full remainder.
            if (prepaidAmount.compareTo(totalAmount) == -1) { //预支付金额小于总金额
                setTextFieldPayText(prepaidAmount, true);
            } else {
                //预支付金额大于总金额，支付总金额
                setTextFieldPayText(totalAmount, true);
            }
        } else { //没有预支付使用现金支付
            // Index 0 is the CASH button, because createTitlePanel adds the fixed payment buttons
            // in table order and CASH comes first.
            btnCurPayment = (JButton) paymentBtnList.get(0);
            setTextFieldPayText(totalAmount, true);
        }
    }

    /**
     * Data setup runs here, after the layout is sized. If the company can no longer be found,
     * dispose clears the static order, and initComponents sees the null and returns without
     * showing the window.
     */
    @Override
    public void pack() {
        super.pack();

        CompanyInfoDto companyInfoDto = GetSqlite.getInstance().getCompanyInfoService()
                .findById(goodsOrderDto.getCompanyId());
        if (companyInfoDto == null) {
            MessageDialog.show(isWholesale ? MessageConstant.MSG_CLIENT_INFO_NULL : MessageConstant.MSG_COMPANY_INFO_NULL);
            dispose();
            return;
        }
        // 显示预支付账户余额
        lblPrepaidAmount.setText(Utils.formatMoney(companyInfoDto.getPrepaidAmount()));
        goodsOrderDto.setCompanyInfo(companyInfoDto);

        // Purchase and purchase-refund bills hide the express rows and the two extra-charge rows
        // in both panels. All other types keep them.
        if (goodsOrderDto.getType() == StockType.material_purchase_purchase_refund
                || goodsOrderDto.getType() == StockType.material_purchase_purchase) {
            // 不是销售时 隐藏这些字段
            lblExpressNumber.setVisible(false);
            lblExpressNumberTitle.setVisible(false);
            btnExpressNumber.setVisible(false);
            lblExpressCompany.setVisible(false);
            lblExpressCompanyTitle.setVisible(false);
            btnExpressCompany.setVisible(false);
            lblOtherCharge.setVisible(false);
            lblOtherChargeTitle.setVisible(false);
            btnOtherCharge.setVisible(false);
            lblFreightCharge.setVisible(false);
            lblFreightChargeTitle.setVisible(false);
            btnFreightCharge.setVisible(false);
        }


        // Selects the cash button first, because calculationOrder, setTextFieldPayText and
        // refreshComponents all read btnCurPayment.
        btnCurPayment = (JButton) paymentBtnList.get(0);
        switchPrintOrder.setStatus(ConfigProperties.isPrintGoodsOrderCheckout());
        // Order matters: recalculate, suggest the surplus, then let setMemberPay replace the
        // suggestion with a prepaid amount when a balance exists.
        calculationOrder();
        setTextFieldPayText(getDetailDto().getSurplusPayAmount(), Boolean.TRUE);
        setMemberPay();
        refreshComponents();
        int delay = 1000; //milliseconds
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textFieldPay.requestFocusInWindow();
            }
        };
        // The timer keeps returning focus to the pay field, so keypad and hot-key use never leave
        // it without a focus target for long.
        focusTimer = new Timer(delay, taskPerformer);
        focusTimer.start();
        textSelectAll();
    }

    private void createPaymentRecord(String paymentText) {
        // An empty or zero amount creates no record and leaves the current state as it is.
        if (Utils.isEmpty(paymentText) || Utils.parseBigDecimal(paymentText).compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        if (btnCurPayment == null) {
            MessageDialog.show(MessageConstant.MSG_PAYMENT_TYPE_NULL);
            return;
        }
        BigDecimal paymentAmount = Utils.parseBigDecimal(paymentText);
        // The button name is the enum constant name set in createPaymentButton, so valueOf
        // resolves it directly.
        PaymentType curPaymentType = PaymentType.valueOf(btnCurPayment.getName());
        // The service builds the record from the payment type, the detail's type, the bill and the
        // amount. The trailing argument is always null here.
        PaymenRecordDto record = GetSqlite.getInstance().getGoodsOrderService()
                .createPaymentRecord(curPaymentType, getDetailDto().getType(),
                        goodsOrderDto.getCompanyBill(), paymentAmount, null);
        logger.info("companySettlementDto:[{}], PaymentRecord:[{}]", companySettlementDto, record);
        // On failure this throws after logging, so the exception leaves doCheckout and skips
        // recalculation and submission. The prepaid handler can also throw from inside
        // showPayDiolag.
        if (!showPayDiolag(record)) {
            if (isShowErrorMsg) {
                MessageDialog.show(MessageConstant.MSG_ORDER_PAYMENT_FAILURE);
            }
            logger.error("BillId:[{}], PaymentRecord:[{}], msg:[{}]", getDetailDto()
                    .getBillId(), record, MessageConstant.MSG_ORDER_PAYMENT_FAILURE);
            throw new RuntimeException(MessageConstant.MSG_ORDER_PAYMENT_FAILURE);
        }
        // Blocks the next text-change validation until refreshComponents runs. The record is then
        // appended to its type's list, and the list is created on the type's first use.
        isIgnoreTextChange = true;
        if (paymentMap.containsKey(curPaymentType)) {
            paymentMap.get(curPaymentType).add(record);
        } else {
            List<PaymenRecordDto> list = new ArrayList<>();
            list.add(record);
            paymentMap.put(curPaymentType, list);
        }
    }

    /**
     * Dispatches on the enum name. Cash, union, WeChat and Alipay payments only set a spoken name.
     * CMPAY, MEMBER_PAY, SAOBEI_PAY, CONSUME_MACHINE and YOUXIN_PAY run a handler and return false
     * if it fails. Member points and face pay always fail. Any other type succeeds with no
     * announcement.
     */
    private boolean showPayDiolag(PaymentRecord record) {
        isShowErrorMsg = true;
        String payName = "";
        PaymentType paymentType = PaymentType.valueOf(record.getPaymentMethod());
        switch (paymentType.toString()) {
            case "CASH":
                payName = "现金支付";
                break;
            // OTHER leaves payName empty, so it succeeds without the voice prompt.
            case "OTHER":
                break;
            case "UNION_PAY":
                payName = "银联支付";
                break;
            case "CMPAY":
                boolean doMobilePay = doMobilePay(record);
                if (doMobilePay) {
                    payName = "移动和包支付";
                } else {
                    return doMobilePay;
                }
                break;
            case "WECHAT_PAY":
                payName = "微信支付";
                break;
            case "ALIPAY":
                payName = "支付宝支付";
                break;
            case "MEMBER_PAY":
                boolean prepaidAmount = doPrepaidAmount(record);
                if (prepaidAmount) {
                    payName = "预付款支付";
                } else {
                    return prepaidAmount;
                }
                break;
            case "MEMBER_POINTS":
                return false;
            case "FACE_PAY":
                return false;
            case "SAOBEI_PAY":
                boolean doOnlinePay = doOnlinePay(record); //扫呗扫码支付
                if (doOnlinePay) {
                    payName = "扫码支付";
                } else {
                    return doOnlinePay;
                }
                break;
            case "CONSUME_MACHINE":
                boolean doConsumeMachinePay = doConsumeMachinePay(record);
                if (doConsumeMachinePay) {
                    payName = "消费机支付";
                } else {
                    return doConsumeMachinePay;
                }
                break;
            case "YOUXIN_PAY":
                boolean doYouxinPay = doYouxinPay(record);
                if (doYouxinPay) {
                    payName = "优信支付";
                } else {
                    return doYouxinPay;
                }
                break;
            default:
                return true;
        }

        // The announcement uses the absolute amount without trailing zeros; a record of -12.50 is
        // spoken as 12.5 followed by 元.
        if (Utils.isNotEmpty(payName)) {
            VoiceTools.speakingCheckout(String.format("%s收款%s元",
                    payName,
                    record.getPaymentAmount().abs().stripTrailingZeros().toPlainString()));
        }
        return true;
    }

    private boolean doMobilePay(PaymentRecord record) {
        // Purchase and purchase-refund bills accept the record without opening the mobile-pay
        // dialog.
        if (checkPurchaseType()) return true;

        BaseDto baseDto = MobilePayDialog.loadDialog(record.getPaymentAmount());
        JSONObject jsonObject = baseDto.getJSONObject();

        // On success the record is marked as a scan payment and keeps the response's snid as its
        // scan code and the full JSON. On failure the remark field is shown, and any error while
        // reading it is only printed.
        if (baseDto.isSuccess()) {
            record.setScanPay(true);
            record.setScanPayCode(jsonObject.getString("snid"));
            record.setUnionJsonObj(jsonObject.toJSONString());
            return true;
        } else {
            try {
                MessageDialog.show(jsonObject.getString("gmpay_remark"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private boolean doPrepaidAmount(PaymentRecord record) {
        // Refund bills cannot be paid from the prepaid balance. Returning false makes
        // createPaymentRecord report the generic failure and throw.
        if (isRefound) {
            return false;
        } else {
            // Reads the balance again from storage, so the check uses the current value rather
            // than the one loaded in pack.
            CompanyInfoDto companyInfo = GetSqlite.getInstance().getCompanyInfoService().findById(goodsOrderDto.getCompanyId());
            if (companyInfo == null) {
                MessageDialog.show(isWholesale ? MessageConstant.MSG_CLIENT_INFO_NULL : MessageConstant.MSG_COMPANY_INFO_NULL);
                return false;
            }
            BigDecimal prepaidAmount = companyInfo.getPrepaidAmount();
            // A balance strictly below the amount shows the shortage message and throws at once.
            // For example, a balance of 50 against a record of 80 throws, while exactly 80 passes.
            if (prepaidAmount.compareTo(record.getPaymentAmount()) == -1) {
                MessageDialog.show(isWholesale ? "预付款不足" : "预支款不足");
                throw new RuntimeException(MessageConstant.MSG_ORDER_PAYMENT_FAILURE);
            }
            return true;
        }
    }

    private boolean checkPurchaseType() {
        return getDetailDto().getType() == MaterialPurchaseType.Purchase
                || getDetailDto().getType() == MaterialPurchaseType.Purchase_Refund;
    }

    private boolean doConsumeMachinePay(PaymentRecord record) {
        // No device interaction happens here; the record is accepted as entered.
        return true;
    }

    private boolean doYouxinPay(PaymentRecord record) {
        // A null record, a null amount or a zero amount fails before any configuration check.
        if (record == null
                || record.getPaymentAmount() == null
                || record.getPaymentAmount().compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        // Both the app id and the access token must be configured, otherwise a configuration
        // message is shown and the payment fails.
        if (Utils.isEmpty(ConfigProperties.youxinPayAppid())
                || Utils.isEmpty(ConfigProperties.youxinPayAccessToken())) {
            MessageDialog.show(MessageConstant.MSG_YOUXIN_PAY_CONFIG);
            return false;
        }
        // A zero or negative amount is treated as a refund. It needs the earlier order number
        // taken from the record's stored JSON, and the absolute amount is refunded.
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
            // Clearing isShowErrorMsg stops createPaymentRecord from adding its generic message on
            // top of the refund message shown here.
            MessageDialog.show(refundDto.getMsgString());
            isShowErrorMsg = false;
            return false;
        }

        BigDecimal payAmount = record.getPaymentAmount();
        // The order number is "YX" followed by the current epoch milliseconds.
        String orderNo = "YX" + System.currentTimeMillis();
        BaseDto baseDto = YouxinPayDialog.loadDialog(payAmount, orderNo);
        if (baseDto.isSuccess()) {
            JSONObject payResult = baseDto.getJSONObject();
            BigDecimal youxinAmount = payResult == null ? null : payResult.getBigDecimal("pay_amount");
            // A reported pay_amount that is positive and below the request shrinks the record. A
            // request of 100 with pay_amount 70 keeps a record of 70.
            if (youxinAmount != null && youxinAmount.compareTo(BigDecimal.ZERO) > 0
                    && youxinAmount.compareTo(payAmount) < 0) {
                // 优信只支付了部分金额
                record.setPaymentAmount(youxinAmount);
            }
            // The record keeps the payer identifier as its scan code and stores the merged
            // response JSON built by buildYouxinUnionJson.
            record.setScanPayCode(payResult == null ? null : payResult.getString("identifier_value"));
            record.setUnionJsonObj(buildYouxinUnionJson(payResult));

            // 返回了扫码支付记录时，剩余金额另记为扫呗支付
            String scanRecord = payResult == null ? null : payResult.getString("scan_record");
            // When the response also carries a scan record, the remainder becomes a separate
            // scan-pay record. With 100 requested and 70 reported, a 30 record is added; a missing
            // pay_amount makes it the full 100.
            if (Utils.isNotEmpty(scanRecord)) {
                SaobeiBarcodepay saobeiBarcodepay = JSON.parseObject(scanRecord, SaobeiBarcodepay.class);
                // 计算扫呗支付金额
                BigDecimal scanAmount = payAmount.subtract(youxinAmount == null ? BigDecimal.ZERO : youxinAmount);
                // Clamped so that a reported amount above the request never yields a negative scan
                // record.
                if (scanAmount.compareTo(BigDecimal.ZERO) < 0) {
                    scanAmount = BigDecimal.ZERO;
                }
                PaymenRecordDto scanPayRecord = new PaymenRecordDto();
                scanPayRecord.setPaymentMethod(PaymentType.SAOBEI_PAY.getId());
                scanPayRecord.setPaymentAmount(scanAmount);
                scanPayRecord.setSourceId(record.getSourceId());
                scanPayRecord.setScanPay(Boolean.TRUE);
                scanPayRecord.setScanPayCode(saobeiBarcodepay.getOutTradeNo());
                scanPayRecord.setUnionJsonObj(scanRecord);

                // The extra record is put straight into paymentMap, before createPaymentRecord
                // appends the main record, so both count toward the totals.
                List<PaymenRecordDto> scanList = paymentMap.get(PaymentType.SAOBEI_PAY);
                if (scanList == null) {
                    scanList = new ArrayList<>();
                    paymentMap.put(PaymentType.SAOBEI_PAY, scanList);
                }
                scanList.add(scanPayRecord);
            }
            return true;
        } else {
            JSONObject payResult = baseDto.getJSONObject();
            // With the -99 code and a positive pay_amount, the partial payment is kept as a
            // successful record, and any positive remain_amount is reported so the cashier can
            // cover it with another type.
            if (baseDto.getCode() == -99 && payResult != null) {
                // 优信只支付了部分金额
                BigDecimal youxinAmount = payResult.getBigDecimal("pay_amount");
                if (youxinAmount != null && youxinAmount.compareTo(BigDecimal.ZERO) > 0) {
                    record.setPaymentAmount(youxinAmount);
                    record.setScanPayCode(payResult.getString("identifier_value"));
                    record.setUnionJsonObj(buildYouxinUnionJson(payResult));
                    BigDecimal remainAmount = payResult.getBigDecimal("remain_amount");
                    if (remainAmount != null && remainAmount.compareTo(BigDecimal.ZERO) > 0) {
                        MessageDialog.show(String.format("优信已支付%s元，剩余%s元请选择其他支付方式补足",
                                youxinAmount.stripTrailingZeros().toPlainString(),
                                remainAmount.stripTrailingZeros().toPlainString()));
                    }
                    return true;
                }
            }
            String errMsg = baseDto.getMsgString();
            // Failure messages are shown unless empty or equal to "No action". Either way the
            // method falls through to false.
            if (Utils.isNotEmpty(errMsg) && !"No action".equals(errMsg)) {
                MessageDialog.show(errMsg);
            }
        }
        return false;
    }

    private String getYouxinOrderNo(PaymentRecord record) {
        // The stored JSON is parsed only when Utils.isJSON returns 0 for it. pay_order_no is
        // preferred over order_id, and null means neither is present.
        if (Utils.isNotEmpty(record.getUnionJsonObj())
                && Utils.isJSON(record.getUnionJsonObj()) == 0) {
            JSONObject youxinJsonObj = JSON.parseObject(record.getUnionJsonObj());
            if (youxinJsonObj != null) {
                if (Utils.isNotEmpty(youxinJsonObj.getString("pay_order_no"))) {
                    return youxinJsonObj.getString("pay_order_no");
                } else if (Utils.isNotEmpty(youxinJsonObj.getString("order_id"))) {
                    return youxinJsonObj.getString("order_id");
                }
            }
        }
        return null;
    }

    private String buildYouxinUnionJson(JSONObject payResult) {
        if (payResult == null) {
            return null;
        }
        // JSONObject(true) keeps insertion order. It is replaced by the parsed youxin_response
        // when that holds valid JSON, and pay_order_no is then added or overwritten on the result.
        JSONObject unionJson = new JSONObject(true);
        String youxinResponse = payResult.getString("youxin_response");
        if (Utils.isNotEmpty(youxinResponse) && Utils.isJSON(youxinResponse) == 0) {
            unionJson = JSON.parseObject(youxinResponse);
        }
        unionJson.put("pay_order_no", payResult.getString("pay_order_no"));
        return unionJson.toJSONString();
    }

    private boolean doOnlinePay(PaymentRecord record) {
        // As in doMobilePay, purchase and purchase-refund bills are accepted without any scan
        // dialog.
        if (checkPurchaseType()) return true;

        // The shop's payConfig selects which scan-pay dialog handles the charge. A null value
        // matches no branch and ends in the configuration message.
        Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();

        BaseDto baseDto = null;

        if (record == null
                || record.getPaymentAmount() == null
                || record.getPaymentAmount().compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        if (BigDecimal.ZERO.compareTo(record.getPaymentAmount()) == 0) {
            MessageDialog.show(MessageConstant.MSG_ONLINE_PAYMENT_AMOUNT_CANNOT_BE_ZERO);
            return false;
        }
        // Zero or negative amounts are not charged here and the result is false. For sales refunds
        // isShowErrorMsg is also cleared, so no generic failure message follows.
        if (!Utils.greaterZero(record.getPaymentAmount())) {
            if (!goodsOrderDto.getType().equals(StockType.material_purchase_sales_refund)) {
                return false;
            }
            isShowErrorMsg = false;
            return false;
        }
        //扫呗
        if (Utils.ZERO.equals(payConfig)) {
            // payConfig 0: the scan dialog's response is mapped to SaobeiBarcodepay. Its return
            // message is shown on failure unless the code is -99, and the out trade number becomes
            // the scan code.
            baseDto = SaoBeiScanPayDialog.loadDialog(record.getPaymentAmount());
            SaobeiBarcodepay saobeiBarcodepay = baseDto.getObject(SaobeiBarcodepay.class);
            if (!baseDto.isSuccess()) {
                int code = baseDto.getCode();
                if (code != -99) {
                    MessageDialog.show(saobeiBarcodepay.getReturnMsg());
                }
                return false;
            }
            record.setScanPay(true);
            record.setScanPayCode(saobeiBarcodepay.getOutTradeNo());
            record.setUnionJsonObj(JSON.toJSONString(saobeiBarcodepay));
        }
        //乐刷
        else if (Utils.ONE.equals(payConfig)) {
            // payConfig 1: the response text is parsed for its message and order id, and the
            // stored JSON comes from baseDto.getJSONObject().
            baseDto = LeshuaScanPayDialog.loadDialog(record.getPaymentAmount());
            LeshuaPayEntity leshuaPayEntity = JSON.parseObject(baseDto.getMsgString(), LeshuaPayEntity.class);

            if (!baseDto.isSuccess()) {
                MessageDialog.show(leshuaPayEntity.getRespMsg());
                return false;
            }
            record.setScanPay(true);
            record.setScanPayCode(leshuaPayEntity.getLeshuaOrderId());
            record.setUnionJsonObj(baseDto.getJSONObject().toJSONString());
        }
        //银联
        else if (Utils.TWO.equals(payConfig)) {
            // payConfig 2: both the failure message and the data block come from the parsed
            // response text, and the data's ordernumber becomes the scan code.
            baseDto = UnionScanPayDialog.loadDialog(record.getPaymentAmount());

            String msgString = baseDto.getMsgString();
            JSONObject jsonObject = JSON.parseObject(msgString);
            if (!baseDto.isSuccess()) {
                String message = jsonObject.getString("message");
                MessageDialog.show(message);
                return false;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            String orderNumber = data.getString("ordernumber");
            record.setScanPay(true);
            record.setScanPayCode(orderNumber);
            record.setUnionJsonObj(data.toJSONString());
        }
        //设备支付
        else if (Integer.valueOf(3).equals(payConfig)) {
            // payConfig 3: the device dialog gets a one-line order made of the no-barcode item
            // priced at the full amount, quantity 1 and nothing returned.
            List<OrderItemDto> orderItems = new ArrayList<>();
            OrderItemDto orderItem = new OrderItemDto();
            orderItem.setCommodityBarcode(CommodityServiceImpl.noBarCodeCommodityBarCode);
            orderItem.setCommodityName(CommodityServiceImpl.noBarCodeCommodityName);
            orderItem.setFinalPrice(record.getPaymentAmount());
            orderItem.setQuantity(BigDecimal.ONE);
            orderItem.setReturnQty(BigDecimal.ZERO);
            orderItems.add(orderItem);
            baseDto = DevicePayDialog.loadDialog(record.getPaymentAmount(), orderItems);

            String msgString = baseDto.getMsgString();
            JSONObject jsonObject = JSON.parseObject(msgString);
            if (!baseDto.isSuccess()) {
                String message = jsonObject.getString("message");
                MessageDialog.show(message);
                return false;
            }
            record.setScanPay(true);
            record.setScanPayCode(jsonObject.getString("out_trade_no"));
            record.setUnionJsonObj(jsonObject.toJSONString());
        }
        //随行付
        else if (Integer.valueOf(4).equals(payConfig)) {
            // payConfig 4, 5 and 7 pass the record's current scan code into their dialogs and
            // clear it on failure, so a retry starts without it.
            baseDto = SuixingPayDialog.loadDialog(record.getPaymentAmount(), record.getScanPayCode());
            if (!baseDto.isSuccess()) {
                MessageDialog.show(baseDto.getMsgString());
                record.setScanPayCode(null);
                return false;
            }
            String msgString = baseDto.getMsgString();
            JSONObject data = JSON.parseObject(msgString);
            record.setScanPay(true);
            record.setScanPayCode(data.getString("ordNo"));
            record.setUnionJsonObj(data.toJSONString());
        }
        //必诚支付
        else if (Integer.valueOf(5).equals(payConfig)) {
            baseDto = BichengPayDialog.loadDialog(record.getPaymentAmount(), record.getScanPayCode());
            if (!baseDto.isSuccess()) {
                MessageDialog.show(baseDto.getMsgString());
                record.setScanPayCode(null);
                return false;
            }
            String msgString = baseDto.getMsgString();
            JSONObject data = JSON.parseObject(msgString);
            record.setScanPay(true);
            record.setScanPayCode(data.getString("outTradeNo"));
            record.setUnionJsonObj(data.toJSONString());
        }
        //通联
        else if (Integer.valueOf(7).equals(payConfig)) {
            baseDto = AllinPayDialog.loadDialog(record.getPaymentAmount(), record.getScanPayCode());
            if (!baseDto.isSuccess()) {
                MessageDialog.show(baseDto.getMsgString());
                record.setScanPayCode(null);
                return false;
            }
            String msgString = baseDto.getMsgString();
            JSONObject data = JSON.parseObject(msgString);
            record.setScanPay(true);
            record.setScanPayCode(data.getString("trxid"));
            record.setUnionJsonObj(data.toJSONString());
        }
        else {
            // Any other payConfig value fails with a prompt to configure online payment.
            MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
            return false;
        }

        return true;
    }

    /**
     * 统计有会员卡支付
     */
    private BigDecimal sumMemberPayAmount(boolean isInput) {
        // Sums all recorded MEMBER_PAY amounts, adding the parsed input when isInput is true.
        // Records of 30 and 20 with 10 typed give 60. Reading the input also rewrites the field
        // through getInputValue.
        BigDecimal input = BigDecimal.ZERO;
        if (isInput) {
            input = getInputValue();
        }
        for (Map.Entry<PaymentType, List<PaymenRecordDto>> entry : paymentMap.entrySet()) {
            if (entry.getKey() != PaymentType.MEMBER_PAY) continue;
            BigDecimal typeAmount = sumPaymentTypeAmount(entry.getValue());
            input = input.add(typeAmount);
        }
        return input;
    }

    /**
     * Parses the pay field leniently and writes a normalized text back. Any parse error is
     * swallowed, which leaves zero.
     */
    private BigDecimal getInputValue() {
        BigDecimal input = BigDecimal.ZERO;
        boolean isEndsWithPoint = false;
        try {
            String inputText = textFieldPay.getText();
            // A trailing point is removed before parsing and put back in the text afterwards, so
            // typing "12." keeps the point while the user continues.
            isEndsWithPoint = inputText.endsWith(".");
            if (isEndsWithPoint) {
                inputText = inputText.substring(0, inputText.length() - 1);
            }
            input = Utils.parseBigDecimal(inputText);
            // 已经是负数，输入的自动取反
            if (isNegative && Utils.greaterZero(input)) {
                input = BigDecimal.ZERO.subtract(input);
            }
            if (!isNegative && input.compareTo(BigDecimal.ZERO) == -1) {
                input = BigDecimal.ZERO.subtract(input);
            }
        } catch (Exception e) {
        }
        // The text is built from the value before rounding and then cut to two digits after the
        // point. "12.345" shows as "12.34", and the returned value is rounded down to the same
        // 12.34.
        String text = Utils.toString(input);
        input = input.setScale(2, BigDecimal.ROUND_DOWN);
        if (isEndsWithPoint) {
            text = text + ".";
        }
        int index = text.indexOf(".");
        if (index >= 0 && index + 3 < text.length()) {
            text = text.substring(0, text.indexOf(".") + 3);
        }
        // Writing the text fires the document listener again. Its doValidateInput flag and
        // isIgnoreTextChange stop this from starting a second validation loop.
        synchronized (textFieldPay) {
            textFieldPay.setText(text);
        }
        return input;
    }

    /**
     * 已付金额 加上当前选中支付方式的输入金额
     */
    private BigDecimal sumPaidInAmount(boolean isNow) {
        // Adds the typed amount to the recorded totals. A default-currency type adds it as typed;
        // any other type converts it into home currency first. isNow false also counts earlier
        // bill payments.
        PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
        BigDecimal input = getInputValue();

        if (paymentType.isDefault()) {
            return sumTotalPaymentAmount(isNow).add(input);
        } else {
            return sumTotalPaymentAmount(isNow).add(currencyCalculator(input, Boolean.TRUE));
        }
    }

    private BigDecimal currencyCalculator(BigDecimal amount, boolean isHomeCurrency) {
        // The conversion rate belongs to the selected payment type; true converts into the home
        // currency and false converts out of it.
        PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
        return paymentType.currencyCalculator(amount, isHomeCurrency);
    }

    private void setTextFieldPayText(BigDecimal payAmount, boolean selectedAll) {
        if (payAmount != null) {
            // Amounts are kept in home currency and converted into the selected type's currency
            // only for display. A null amount leaves the text unchanged.
            BigDecimal needPayAmount = currencyCalculator(payAmount, false);
            synchronized (textFieldPay) {
                textFieldPay.setText(Utils.toString(needPayAmount));
            }
        }
        if (selectedAll) {
            // Requests focus for the dialog window itself; the repeating focus timer later returns
            // focus to the field.
            requestFocusInWindow();
        }
    }

    private void textSelectAll() {
        // Selecting the whole text makes the next keystroke replace the suggested amount instead
        // of appending to it.
        textFieldPay.requestFocusInWindow();
        textFieldPay.setSelectionStart(0);
        textFieldPay.setSelectionEnd(textFieldPay.getText().length());
    }

    public GoodsOrderCheckoutDialog() {
        // Relies on loadDialog having filled the static order and settlement first; the field
        // initializers and initComponents read them.
        super(title);
        ((JPanel) getContentPane()).setBorder(null);
        setBackground(ColorConfig.checkoutDialogBackgroundColor);
        initComponents();
    }

    @Override
    protected void initComponents() {
        // Builds the title and content panels, binds hot keys before listeners, then packs. pack
        // loads the data, and the window is shown only if pack did not dispose it.
        JPanel panel = new JPanel(new GridBagLayout());
        add(panel);
        fill(panel, titlePanel(), 0);
        fill(panel, contentPanel(), 1);
        bindHotKey();
        bindListener();
        pack();
        if (goodsOrderDto == null) return;
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    protected void fill(JPanel panel, Component component, int index) {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(0, 0, 0, 0);
        panel.add(component, c);
    }

    private JPanel createTitlePanel(boolean isShowOtherPayment) {
        // The wrapper height decides which payment rows show. 100 minus the 10-pixel top and
        // bottom borders leaves 80 for the 76-pixel fixed row; 176 leaves 156, which fits both
        // rows and the 4-pixel gap.
        JPanel titlePanel = new JPanel(new BorderLayout(5, 5));
        titlePanel.setFocusable(false);
        titlePanel.setBorder(new EmptyBorder(10, 5, 10, 5));
        if (isShowOtherPayment) {
            titlePanel.setPreferredSize(new Dimension(1024, 130 + 46));
        } else {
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

            JRButton btnExit = new JRButton();
            btnExit.setFocusable(false);
            btnExit.setForeground(ColorConfig.checkoutDialogTitlePanel.foregroundColor);
            btnExit.setBackground(ColorConfig.checkoutDialogTitlePanel.backgroundColor);
            btnExit.setSelectedBackground(ColorConfig.checkoutDialogTitlePanel.selectedBackgroundColor);
            btnExit.setSelectedForeground(ColorConfig.checkoutDialogTitlePanel.selectedForegroundColor);
            btnExit.setIcon(App.Logo.EXIT_LOGO);
            btnExit.addActionListener(e -> doExitAction(true));
            btnExit.setPreferredSize(new Dimension(72, 70));
            exitPanel = new JPanel(new BorderLayout(0, 0));
            exitPanel.add(btnExit, BorderLayout.NORTH);
            exitPanel.setBackground(null);


            JPanel centerTopPanel = new JPanel(new GridLayout(1, 10, 5, 5));
            // Each row holds the payment type, hot-key code, icon file and modifier, read by
            // createPaymentButton as value[0] to value[3]. The order fixes indexes in
            // paymentBtnList, with CASH at 0.
            Object[][] paymentMethodValues = new Object[][]{
                    {PaymentType.CASH, 113, "cash.png", Utils.ZERO},
                    {PaymentType.UNION_PAY, 114, "unionpay.png", Utils.ZERO},
                    {PaymentType.WECHAT_PAY, 115, "wechat.png", Utils.ZERO},
                    {PaymentType.ALIPAY, 116, "alipay.png", Utils.ZERO},
                    {PaymentType.SAOBEI_PAY, 117, "scan_code.png", Utils.ZERO},
                    {PaymentType.CMPAY, 118, "cmpay.png", Utils.ZERO},
                    {PaymentType.MEMBER_PAY, 119, "member_card.png", Utils.ZERO},
                    {PaymentType.MEMBER_POINTS, 120, "member_points.png", Utils.ZERO},
                    {PaymentType.OTHER, 121, "other.png", Utils.ZERO}
            };
            // The list is created only on the first build. createOtherPaymentPanel then appends
            // custom buttons after these nine fixed ones.
            paymentBtnList = new ArrayList<>();
            for (int i = 0; i < paymentMethodValues.length; i++) {
                JButton button = createPaymentButton(paymentMethodValues[i]);
                paymentBtnList.add(button);
                centerTopPanel.add(button);
            }
            centerTopPanel.setBackground(null);

            titleCenterPanel = new JPanel();
            GroupLayout layout = new GroupLayout(titleCenterPanel);
            titleCenterPanel.setLayout(layout);

            JPanel centerBottomPanel = createOtherPaymentPanel();

            layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup()
                    .addComponent(centerTopPanel)
                    .addComponent(centerBottomPanel)));
            // Both rows are fixed at 76 pixels with a 4-pixel gap, so the wrapper's preferred
            // height alone decides whether the custom row shows.
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addComponent(centerTopPanel, 76, 76, 76)
                    .addGap(4)
                    .addComponent(centerBottomPanel, 76, 76, 76));
            titleCenterPanel.setBackground(null);

        }

        // The shared exitPanel and titleCenterPanel are moved into each new wrapper, which is how
        // showOtherPaymentPanel swaps heights without rebuilding buttons.
        titlePanel.add(exitPanel, BorderLayout.EAST);
        titlePanel.add(titleCenterPanel, BorderLayout.CENTER);

        return titlePanel;
    }

    @Override
    protected Component titlePanel() {
        // Kept as a field so showOtherPaymentPanel can empty it and add a wrapper of the other
        // height.
        titlePanel = new JPanel(new BorderLayout(0, 0));
        titlePanel.setBorder(null);
        titlePanel.setBackground(null);
        titlePanel.add(createTitlePanel(isShowOtherPayment), BorderLayout.NORTH);
        return titlePanel;
    }

    private JPanel createOtherPaymentPanel() {
        // Fills up to nine slots with custom payment types, in getCustomPaymentTypes order, and
        // pairs each with a key code from keyCode. The empty icon name and modifier 2 mark them as
        // plain text buttons.
        JPanel otherPaymentPanel = new JPanel(new GridLayout(1, 9, 5, 5));
        otherPaymentPanel.setPreferredSize(new Dimension(56, 56));
        otherPaymentPanel.setBackground(null);
        int index = 0;
        List<PaymentType> customPaymentTypes = PaymentType.getCustomPaymentTypes();
        int keyCode[] = new int[]{112, 113, 114, 115, 116, 117, 118, 119, 120};
        if (!customPaymentTypes.isEmpty()) {
            for (; index < keyCode.length && index < customPaymentTypes.size(); index++) {
                Object[] obj = new Object[]{customPaymentTypes.get(index), keyCode[index], "", 2};
                JButton button = createPaymentButton(obj);
                paymentBtnList.add(button);
                otherPaymentPanel.add(button);
            }
        }
        // Unused slots get empty labels, so the grid keeps nine equal cells. With three custom
        // types the row holds three buttons and six labels, and paymentBtnList grows to twelve.
        for (; index < keyCode.length; index++) {
            otherPaymentPanel.add(new JLabel());
        }
        return otherPaymentPanel;
    }

    /**
     * value[0] is the payment type, value[1] the key code, value[2] the icon file name and
     * value[3] the modifier. Buttons with an icon bind their hot key with group 4; text-only
     * custom buttons use group 3.
     */
    private JButton createPaymentButton(Object[] value) {
        JRButton btn = new JRButton();
        btn.setFocusable(false);

        PaymentType paymentType = (PaymentType) value[0];
        btn.setText(paymentType.getName());
        // Recomputed for every button from the order type. The member-pay caption and
        // refreshComponents use this wording.
        prepaidText = Common.isWholesale(goodsOrderDto.getType()) ? "预付款" : "预支款";
        if (paymentType == PaymentType.MEMBER_PAY) { //会员卡支付改为 预支款(预付款)
            btn.setText(prepaidText);
        }
        if (!Utils.isEmpty(value[2].toString())) {
            btn.setIcon(Utils.getImageIcon("/images/payment_method_button_logo/checkout/".concat(value[2].toString())));
            btn.setFont(FontConfig.checkoutDialogTitleImgButtonFont);
            HotKeyConfig.bindHotKey(btn, COMPONENT_NAME + "." + btn.getName(), Integer.valueOf(4), (int) value[1], (int) value[3]);
            btn.setVerticalTextPosition(SwingConstants.BOTTOM);
            // The icon-bearing member-pay button is remembered along with its caption so a failed
            // prepaid save can restore it.
            if (paymentType == PaymentType.MEMBER_PAY) {
                btnMemberPay = btn;
                btnMemberPayText = btn.getText();
            }
        } else {
            HotKeyConfig.bindHotKey(btn, COMPONENT_NAME + "." + btn.getName(), Integer.valueOf(3), (int) value[1], (int) value[3]);
            btn.setFont(FontConfig.checkoutDialogTitleButtonFont);
        }
        btn.setBackground(Color.WHITE);
        btn.setSelectedBackground(ColorConfig.checkoutDialogPaymentBtn.selectedBackgroundColor);
        btn.setBorderPainted(false);
        btn.setBorder(null);
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        // The name is the enum constant name; PaymentType.valueOf reads it back in every handler.
        btn.setName(paymentType.toString());
        btn.setFocusable(false);
        btn.addActionListener(paymentActionListener);
        btn.setIconTextGap(5);
        btn.setHorizontalTextPosition(SwingConstants.CENTER);
        return btn;
    }

    /**
     * 当前支付顶部Panel
     */
    private JPanel createTopLablePanel(JLabel valueLable, String name, boolean hasLeftBorder) {
        // Convenience overload that wraps the caption text in a new label.
        return createTopLablePanel(valueLable, new JLabel(name), hasLeftBorder);
    }

    /**
     * Stacks the caption above a value that starts at "0.00". The optional two-pixel left border
     * separates the second and third summary columns.
     */
    private JPanel createTopLablePanel(JLabel valueLable, JLabel label, boolean hasLeftBorder) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(null);

        label.setBackground(ColorConfig.checkoutDialogContentTopPanel.foregroundColor);
        label.setFont(FontConfig.checkoutDialogTopFont);
        label.setHorizontalAlignment(SwingConstants.CENTER);

        valueLable.setText("0.00");
        valueLable.setHorizontalAlignment(SwingConstants.CENTER);
        valueLable.setFont(FontConfig.checkoutDialogTopNumberFont);
        valueLable.setForeground(ColorConfig.checkoutDialogContentTopPanel.selectedForegroundColor);

        panel.add(label, BorderLayout.NORTH);
        panel.add(valueLable, BorderLayout.SOUTH);
        if (hasLeftBorder) {
            panel.setBorder(BorderFactory.createMatteBorder(0, 2, 0, 0,
                    ColorConfig.checkoutDialogContentTopPanel.selectedBackgroundColor.darker()));
        }
        return panel;
    }

    /**
     * Builds a thin strip above three summary columns: order amount, paid amount, and a third
     * column whose caption refreshComponents switches between arrears and change.
     */
    private JPanel createContentTopPanel() {

        JPanel topPanel = new JRPanel(20, new BorderLayout());
        topPanel.setPreferredSize(new Dimension(20, 23));
        topPanel.setBackground(ColorConfig.checkoutDialogContentTopPanel.backgroundColor);
        topPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

        JPanel empty = new JPanel();
        empty.setSize(new Dimension(8, 8));
        empty.setBackground(null);
        topPanel.add(empty, BorderLayout.NORTH);

        JPanel linePanel = new JPanel();
        linePanel.setPreferredSize(new Dimension(1024, 4));
        linePanel.setBackground(Color.BLACK);
        topPanel.add(linePanel, BorderLayout.CENTER);

        JPanel bgPanel = new JPanel();
        bgPanel.setSize(new Dimension(8, 8));
        bgPanel.setBackground(ColorConfig.checkoutDialogContentTopPanel.selectedBackgroundColor);
        topPanel.add(bgPanel, BorderLayout.SOUTH);

        JPanel topContentPanel = new JPanel(new GridLayout(1, 3, 0, 0));
        topContentPanel.setPreferredSize(new Dimension(120, 120));
        topContentPanel.setBackground(ColorConfig.checkoutDialogContentTopPanel.selectedBackgroundColor);
        topContentPanel.setBorder(new EmptyBorder(10, 0, 20, 0));

        lblReceivable = new JLabel();
        topContentPanel.add(createTopLablePanel(lblReceivable, receivable, false));
        lblPaidIn = new JLabel();
        topContentPanel.add(createTopLablePanel(lblPaidIn, paidIn, true));
        lblChange = new JLabel();
        lblChangeTitle = new JLabel();
        // The title label is a field because refreshComponents swaps its text between the arrears
        // and change captions.
        lblChangeTitle.setText(change);
        topContentPanel.add(createTopLablePanel(lblChange, lblChangeTitle, true));

        lblPayable = new JLabel();

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
        centerPanel.setBackground(null);
        centerPanel.add(topContentPanel, BorderLayout.NORTH);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(null);
        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createContentCenterLeftPanel() {
        // Four rows: prepaid balance, free amount, freight and other charge. The prepaid row's
        // button is local, so clicks on it trigger nothing.
        JPanel panel = new JRPanel(new GridLayout(4, 1, 3, 3));
        panel.setPreferredSize(new Dimension(300, 400));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);

        // 预支付余额
        lblPrepaidAmount = new JLabel();

        JButton btnPrepaidAmount = new JRButton();
        JLabel lblPrepaidAmountTitle = new JLabel();
        panel.add(createDiscountPanel(isWholesale ? "预付款余额" : "预支款余额", "prepaidAmount", iconMemberName, btnPrepaidAmount, lblPrepaidAmountTitle, lblPrepaidAmount));
        //免付金额
        lblFreeAmount = new JLabel();
        btnFreeAmount = new JRButton();
        lblFreeAmountTitle = new JLabel();
        panel.add(createDiscountPanel("免付金额", "freeAmount", iconWipeZero, btnFreeAmount, lblFreeAmountTitle, lblFreeAmount));
        //运费
        lblFreightCharge = new JLabel();
        btnFreightCharge = new JRButton();
        lblFreightChargeTitle = new JLabel();
        panel.add(createDiscountPanel("运费", "freightCharge", iconManualOffer, btnFreightCharge, lblFreightChargeTitle, lblFreightCharge));
        //其他费用
        lblOtherCharge = new JLabel();
        btnOtherCharge = new JRButton();
        lblOtherChargeTitle = new JLabel();
        panel.add(createDiscountPanel("其他费用", "otherCharge", iconCoupon, btnOtherCharge, lblOtherChargeTitle, lblOtherCharge));

        return panel;
    }

    /**
     * Called through invokeLater from the document listener. It derives payAmount from the typed
     * amount, recalculates, and resets the field when the input breaks a rule; refund bills skip
     * those rules.
     */
    private void validateInput(boolean selectedAll) {
        if (isIgnoreTextChange) return;

        // 如果没有选择支付方式 默认使用现金支付
        if (btnCurPayment == null) {
            // Falls back to the first button, which is cash, so valueOf below always has a name to
            // read.
            btnCurPayment = (JButton) paymentBtnList.get(0);
        }
        PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
        BigDecimal input = sumPaidInAmount(false);
        // payAmount is all paid-in money, including the typed amount, minus earlier bill payments.
        // With 20 paid earlier, 30 recorded now and 10 typed, that is 60 minus 20, or 40.
        getDetailDto().setPayAmount(input.subtract(companySettlementDto.getCompanySettlementDetails()
                .get(0).getBillPayAmount()));
        calculationOrder();
        BigDecimal smallChange = getDetailDto().getSmallChange();
        //有小计找零
        smallChange = Utils.initValue(smallChange);
        if (!isRefound) {
            // The remainder still open after every recorded payment, including earlier ones; the
            // resets below suggest this value.
            BigDecimal payAmount = getDetailDto().getTotalNeedPayAmount().abs()
                    .subtract(sumTotalPaymentAmount(false));
            // For default-currency types other than cash, any change means over-payment, so the
            // field falls back to the open remainder. Cash may exceed the remainder up to the
            // maximum change.
            if (paymentType != PaymentType.CASH && paymentType.isDefault()) {
                //输入金额中不能大于当前支付方式的待付金额
                if (smallChange.compareTo(BigDecimal.ZERO) != 0) {
                    // Messages are posted with invokeLater so they open after this handler
                    // finishes its reset.
                    SwingUtilities.invokeLater(() -> MessageDialog.show(MessageConstant.MSG_CAN_NOT_EXCEED_AMOUNT));
                    setTextFieldPayText(payAmount, true);
                    input = sumPaidInAmount(false);
                    getDetailDto().setPayAmount(input.subtract(companySettlementDto.getCompanySettlementDetails()
                            .get(0).getBillPayAmount()));
                    calculationOrder();
                    refreshComponents();
                    return;
                }
                // 会员卡支付要进行额外处理
                if (paymentType == PaymentType.MEMBER_PAY) {
                    BigDecimal curPrepaidAmount = sumMemberPayAmount(true);
                    BigDecimal companInfoPrepaidAmount = Utils.initValue(goodsOrderDto.getCompanyInfo().getPrepaidAmount());
                    BigDecimal diff = companInfoPrepaidAmount.subtract(curPrepaidAmount);
                    if (diff.compareTo(BigDecimal.ZERO) < 0) {
                        SwingUtilities.invokeLater(() -> MessageDialog.show(isWholesale ? "预付款不足" : "预支款不足"));
                        BigDecimal prepaidAmount = sumMemberPayAmount(false);
                        payAmount = companInfoPrepaidAmount.subtract(prepaidAmount);
                        // When no balance is left, the selection moves to cash and the field
                        // suggests the whole open remainder.
                        if (!Utils.greaterZero(payAmount)) {
                            btnCurPayment = (JButton) paymentBtnList.get(0);
                            payAmount = getDetailDto().getTotalNeedPayAmount().abs()
                                    .subtract(sumTotalPaymentAmount(false));
                        }
                        setTextFieldPayText(payAmount, true);
                        input = sumPaidInAmount(false);
                        getDetailDto().setPayAmount(input.subtract(companySettlementDto.getCompanySettlementDetails()
                                .get(0).getBillPayAmount()));
                        calculationOrder();
                        refreshComponents();
                        return;
                    }
                }
            }
            //超过允许的最大找零金额
            if (ConfigProperties.getMaxSmallChange().compareTo(smallChange) == -1) {
                SwingUtilities.invokeLater(() -> MessageDialog.show(MessageConstant.MSG_CAN_NOT_EXCEED_MAX_SAMLL_CHANGE));
                setTextFieldPayText(payAmount, true);
                input = sumPaidInAmount(false);
                getDetailDto().setPayAmount(input.subtract(companySettlementDto.getCompanySettlementDetails()
                        .get(0).getBillPayAmount()));
                calculationOrder();
                refreshComponents();
                return;
            }
        }
        refreshComponents();
    }

    private JPanel createContentCenterMiddlePanel() {
        JPanel panel = new JPanel(new BorderLayout(5, 22));
        panel.setBackground(null);

        panel.add(new JLabel("center"));
        // The checkout button is driven by its listener and a hot key; it takes no focus, so the
        // pay field keeps the keyboard.
        btnCheckout = new JRButton();
        btnCheckout.setBackground(ColorConfig.COMMON_ORANGE);
        btnCheckout.setPreferredSize(new Dimension(36, 48));
        btnCheckout.setForeground(Color.WHITE);
        btnCheckout.setFocusable(false);
        btnCheckout.setBorderPainted(false);
        btnCheckout.setText(checkout);
        btnCheckout.setName("btnCheckout");
        btnCheckout.setFont(FontConfig.checkoutDialogFont);

        // The bill button carries the exit caption and calls doExitAction, the same action as the
        // exit icon and the root-pane hot key.
        btnBill = new JRButton();
        btnBill.setBackground(ColorConfig.COMMON_GREEN);
        btnBill.setSelectedBackground(ColorConfig.COMMON_GREEN);
        btnBill.setPreferredSize(new Dimension(130, 48));
        btnBill.setForeground(Color.WHITE);
        btnBill.setFocusable(false);
        btnBill.setBorderPainted(false);
        btnBill.setText(bill);
        btnBill.setName("exit");
        btnBill.setFont(FontConfig.checkoutDialogFont);

        JPanel btnPanel = new JPanel(new BorderLayout(5, 5));
        btnPanel.setBackground(null);
        btnPanel.add(btnBill, BorderLayout.WEST);
        btnPanel.add(btnCheckout, BorderLayout.CENTER);

        textFieldPay = new JTextField();

        lblPay = new JLabel(defaultPay + ":");
        JPanel inputPanel = initLableAndTextFieldPanel(lblPay, textFieldPay);

        // On-screen keypad placed between the input row and the buttons.
        NumberPanel numberPanel = new CheckoutNumberPanel();

        panel.add(inputPanel, BorderLayout.NORTH);
        panel.add(numberPanel, BorderLayout.CENTER);
        panel.add(btnPanel, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Lays an icon button to the left of a caption stacked above its value, all centred
     * vertically.
     */
    private JPanel createContentCenterRightItemPanel(JButton btnIcon, JLabel lblTop, JLabel lblBottom) {
        btnIcon.setBorder(new EmptyBorder(0, 0, 0, 0));
        btnIcon.setFocusPainted(false);
        JPanel panel = new JPanel();
        panel.setBackground(null);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);


        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup()
                .addComponent(btnIcon)
                .addGap(5)
                .addGroup(layout.createParallelGroup()
                        .addComponent(lblTop)
                        .addComponent(lblBottom));

        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(btnIcon)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(lblTop)
                        .addComponent(lblBottom));
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

        return panel;
    }

    /**
     * The wide 40-pixel left inset pushes the icon inward so it lines up with the rows of the left
     * panel.
     */
    private JButton createIconBtn(ImageIcon icon) {
        JRButton button = new JRButton();
        button.setIcon(icon);
        button.setBorder(new EmptyBorder(1, 40, 1, 5));
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setSelected(false);
        button.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
        button.setSelectedBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
        return button;
    }

    private JLabel createJLable(String text, String name) {
        JLabel lblName = new JLabel(text);
        lblName.setName(name.toString());
        lblName.setFont(FontConfig.checkoutDialogFont);
        lblName.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);
        return lblName;
    }

    private JLabel createValueLable(String defaultValue) {
        JLabel valueLable = new JLabel();
        valueLable.setText(defaultValue);
        valueLable.setFont(FontConfig.checkoutDialogFont);
        valueLable.setForeground(ColorConfig.checkoutDialogContentCenterPanel.selectedBackgroundColor);
        return valueLable;
    }

    /**
     * Four rows: handler, warehouse keeper, express company and express number. The warehouse
     * caption reads 业务员 for wholesale order types.
     */
    private JPanel createContentCenterRightPanel() {
        JPanel panel = new JPanel(new GridLayout(4, 1, 3, 3));
        panel.setBorder(new EmptyBorder(40, 20, 0, 0));
        panel.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
        panel.setPreferredSize(new Dimension(300, 460));

        // 经手人
        btnHandleEmployee = createIconBtn(iconMemberName);
        lblHandleEmployee = createValueLable("");
        lblHandleEmployeeTitle = createJLable("经手人", "");
        panel.add(createContentCenterRightItemPanel(btnHandleEmployee, lblHandleEmployeeTitle, lblHandleEmployee));

        // 仓管员
        btnWarehouseKeeper = createIconBtn(iconMemberName);
        lblWarehouseKeeperTitle = createJLable("仓管", "");
        if (Common.isWholesale(goodsOrderDto.getType())) {
            lblWarehouseKeeperTitle.setText("业务员");
        }

        lblWarehouseKeeper = createValueLable("");
        panel.add(createContentCenterRightItemPanel(btnWarehouseKeeper, lblWarehouseKeeperTitle, lblWarehouseKeeper));

        // 物流公司
        btnExpressCompany = createIconBtn(iconMemberName);
        lblExpressCompany = createValueLable("");
        lblExpressCompanyTitle = createJLable("物流公司", "");
        panel.add(createContentCenterRightItemPanel(btnExpressCompany, lblExpressCompanyTitle, lblExpressCompany));

        // 物流单号
        btnExpressNumber = createIconBtn(iconMemberMobile);
        lblExpressNumber = createValueLable("");
        lblExpressNumberTitle = createJLable("物流单号", "");
        panel.add(createContentCenterRightItemPanel(btnExpressNumber, lblExpressNumberTitle, lblExpressNumber));

        return panel;
    }

    private JPanel createContentCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(22, 22));
        panel.setBorder(new EmptyBorder(0, 10, 0, 10));
        panel.setBackground(null);
        panel.add(createContentCenterLeftPanel(), BorderLayout.WEST);
        panel.add(createContentCenterMiddlePanel(), BorderLayout.CENTER);
        panel.add(createContentCenterRightPanel(), BorderLayout.EAST);
        return panel;
    }

    /**
     * 合计金额
     */
    private BigDecimal sumTotalPaymentAmount(boolean isNow) {
        // isNow true sums only this session's records. false also adds the detail's earlier bill
        // payments: 20 paid earlier plus 30 cash and 10 prepaid now gives 40 for true and 60 for
        // false.
        BigDecimal result = BigDecimal.ZERO;
        if (!isNow) {
            result = getDetailDto().getBillPayAmount();
        }

        for (Map.Entry<PaymentType, List<PaymenRecordDto>> entry : paymentMap.entrySet()) {
            BigDecimal typeAmount = sumPaymentTypeAmount(entry.getValue());
            logger.debug("paymentType:[{}] amount:[{}]", entry.getKey(), typeAmount);
            result = result.add(typeAmount);
        }
        logger.debug("payment:{}", result);
        return result;
    }

    /**
     * Makes curBtn the selection, then shows each type's recorded total on its button. Buttons
     * with nothing recorded keep their caption.
     */
    private void updatePaymentBtnText(JButton curBtn) {
        btnCurPayment = curBtn;
        for (JComponent component : paymentBtnList) {
            JButton button = (JButton) component;
            BigDecimal pay = BigDecimal.ZERO;

            PaymentType paymentType = PaymentType.valueOf(button.getName());
            if (paymentType == null) continue;
            pay = pay.add(sumPaymentTypeAmount(paymentMap.get(paymentType)));
            if (BigDecimal.ZERO.compareTo(pay) != 0) {
                // A caption that already holds a line break keeps the type name and puts the total
                // on a second line; other captions are replaced by the formatted total alone.
                if (button.getText().contains("<br>")) {
                    button.setText("<html><div style='text-align:center;'>" + paymentType.getName() + "<br>" + DecimalFormat.getNumberInstance().format(pay) + "</div></html><br>");
                } else {
                    button.setText(DecimalFormat.getNumberInstance().format(pay));
                }
            }
        }
    }

    /**
     * Builds a caption stacked above a value label. A non-null keyCode prefixes the caption with
     * that key's text.
     */
    private JPanel createHandleEmployeePanel(String text, String name, ImageIcon icon, JLabel valueLable, Integer keyCode) {
        JLabel lblName = new JLabel(text);
        lblName.setName(name.toString());
        lblName.setFont(FontConfig.checkoutDialogFont);
        lblName.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);

        valueLable.setText("");
        valueLable.setFont(FontConfig.checkoutDialogFont);
        valueLable.setForeground(ColorConfig.checkoutDialogContentCenterPanel.selectedBackgroundColor);

        JPanel rightPanel = new JPanel();
        rightPanel.setBackground(null);
        GroupLayout rightLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightLayout);
        rightLayout.setHorizontalGroup(rightLayout.createSequentialGroup()
                .addGroup(rightLayout.createParallelGroup().addComponent(lblName)
                        .addComponent(valueLable, 100, 100, Short.MAX_VALUE)));
        rightLayout.setVerticalGroup(rightLayout.createSequentialGroup()
                .addGap(5, 5, Short.MAX_VALUE)
                .addComponent(lblName)
                .addGap(5)
                .addComponent(valueLable)
                .addGap(5, 5, Short.MAX_VALUE));
        if (keyCode != null) {
            lblName.setText(HotKeyConfig.getKeyText(keyCode) + ": " + lblName.getText());
        }
        return rightPanel;
    }

    /**
     * Gives the caption and the icon button the same component name, sets the value to "0.00", and
     * puts the icon button to the left of the stacked labels.
     */
    private JPanel createDiscountPanel(String text, String name, ImageIcon icon, JButton btnIcon, JLabel lblName, JLabel valueLable) {
        lblName.setText(text);
        lblName.setName(name);
        lblName.setFont(FontConfig.checkoutDialogFont);
        lblName.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);

        valueLable.setText("0.00");
        valueLable.setFont(FontConfig.checkoutDialogFont);
        valueLable.setForeground(ColorConfig.checkoutDialogContentCenterPanel.selectedBackgroundColor);

        JPanel rightPanel = new JPanel();
        rightPanel.setBackground(null);
        GroupLayout rightLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightLayout);
        rightLayout.setHorizontalGroup(rightLayout.createSequentialGroup()
                .addGroup(rightLayout.createParallelGroup().addComponent(lblName)
                        .addComponent(valueLable, 100, 100, Short.MAX_VALUE)));
        rightLayout.setVerticalGroup(rightLayout.createSequentialGroup()
                .addGap(5, 5, Short.MAX_VALUE)
                .addComponent(lblName)
                .addGap(5)
                .addComponent(valueLable)
                .addGap(5, 5, Short.MAX_VALUE));

        btnIcon.setIcon(icon);
        btnIcon.setName(name);
        btnIcon.setPreferredSize(new Dimension(82, 35));
        btnIcon.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(null);
        panel.setBorder(new EmptyBorder(20, 45, 20, 5));
        panel.add(btnIcon, BorderLayout.WEST);
        panel.add(rightPanel, BorderLayout.CENTER);
        return panel;

    }

    /**
     * The print switch sits centred next to its caption; the flexible gaps on both sides keep it
     * in the middle.
     */
    private JPanel createContentBottomPanel() {

        JLabel lblSwitchPrintOrder = new JLabel(printOrder);
        lblSwitchPrintOrder.setForeground(ColorConfig.checkoutDialogContentTopPanel.foregroundColor);
        lblSwitchPrintOrder.setFont(FontConfig.checkoutDialogInputFont);

        switchPrintOrder = new JToggleButton(Boolean.TRUE);

        JPanel panel = new JPanel();
        panel.setBackground(null);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(5, 5, Short.MAX_VALUE)
                .addComponent(lblSwitchPrintOrder)
                .addGap(10, 10, 10)
                .addComponent(switchPrintOrder)
                .addGap(5, 5, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblSwitchPrintOrder)
                .addComponent(switchPrintOrder, -2, 22, -2))
        );

        return panel;
    }

    @Override
    protected Component contentPanel() {
        // The content area fills the rest of the window with three regions: the summary columns on
        // top, the three-panel centre, and the print switch at the bottom.
        contentPanel = new JPanel(new BorderLayout(10, 10));
        contentPanel.setBorder(new EmptyBorder(122, 22, 22, 22));
        contentPanel.setPreferredSize(new Dimension(1024, 750));
        contentPanel.setBackground(ColorConfig.checkoutDialogBackgroundColor);

        contentPanel.add(createContentTopPanel(), BorderLayout.NORTH);
        contentPanel.add(createContentCenterPanel(), BorderLayout.CENTER);
        contentPanel.add(createContentBottomPanel(), BorderLayout.SOUTH);

        return contentPanel;
    }

    private BigDecimal sumPaymentTypeAmount(List<PaymenRecordDto> list) {
        // A type with no list, or an empty one, counts as zero, so callers can pass paymentMap.get
        // for any type.
        if (list == null || list.size() == 0) {
            return BigDecimal.ZERO;
        }
        // Adds the record amounts starting from zero.
        return list.stream().map(PaymentRecord::getPaymentAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private JPanel initLableAndTextFieldPanel(JLabel label, JTextField textField) {
        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.setMaximumSize(new Dimension(350, height * 2));
        inputPanel.setMinimumSize(new Dimension(300, height));
        inputPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        inputPanel.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
        inputPanel.add(label, BorderLayout.WEST);
        label.setFont(FontConfig.checkoutDialogInputFont);
        // The field is right-aligned and borderless so typed amounts line up like the other money
        // labels.
        textField.setHorizontalAlignment(JTextField.RIGHT);
        textField.setBorder(new EmptyBorder(0, 0, 0, 0));
        textField.setMaximumSize(new Dimension(200, height));
        textField.setFont(FontConfig.checkoutDialogInputFont);
        textField.setBackground(null);
        inputPanel.add(textField, BorderLayout.CENTER);
        return inputPanel;
    }

    private void calculationOrder() {
        // The service recalculates the derived figures of the settlement in place; this code then
        // reads the surplus and the small change from it. Every path that changes payAmount or
        // fees calls this before reading them.
        GetSqlite.getInstance().getGoodsOrderService().calculateOrder(companySettlementDto);
    }

    private CompanySettlementDetailDto getDetailDto() {
        // The settlement is built from a one-element bill list, so its first detail is the only
        // one.
        return companySettlementDto.getCompanySettlementDetails().get(0);
    }

    private void refreshComponents() {
        // Re-enables input validation, which createPaymentRecord paused, before refreshing the
        // labels.
        isIgnoreTextChange = false;
        //预支付
        BigDecimal prepaidAmount = Utils.initValue(goodsOrderDto.getCompanyInfo().getPrepaidAmount())
                .subtract(sumMemberPayAmount(false));
        lblPrepaidAmount.setText(Utils.formatMoney(prepaidAmount));
        //免付
        lblFreeAmount.setText(Utils.formatMoney(companySettlementDto.getFreeAmount()));
        //运费
        lblFreightCharge.setText(Utils.formatMoney(companySettlementDto.getTotalFreightCharge()));
        //其他费用
        lblOtherCharge.setText(Utils.formatMoney(companySettlementDto.getTotalOtherCharge()));

        // 经手人
        if (Utils.isNotEmpty(companySettlementDto.getHandleEmployeeName())) {
            lblHandleEmployee.setText(companySettlementDto.getHandleEmployeeName());
        } else {
            lblHandleEmployee.setText(" -");
        }

        lblPay.setText(defaultPay + ":");

        // 仓管员
        if (Utils.isNotEmpty(companySettlementDto.getWarehouseKeeperName())) {
            lblWarehouseKeeper.setText(companySettlementDto.getWarehouseKeeperName());
        } else {
            lblWarehouseKeeper.setText(" -");
        }

        // 物流公司
        if (Utils.isNotEmpty(getDetailDto().getExpressCompanyName())) {
            lblExpressCompany.setText(getDetailDto().getExpressCompanyName());
        } else {
            lblExpressCompany.setText(" -");
        }

        //物流单号
        if (Utils.isNotEmpty(getDetailDto().getExpressNumber())) {
            lblExpressNumber.setText(getDetailDto().getExpressNumber());
        } else {
            lblExpressNumber.setText(" -");
        }

        //订单金额
        lblReceivable.setText(Utils.formatMoney(getDetailDto().getBillAmount()));
        //已付金额
        lblPaidIn.setText(Utils.formatMoney(sumTotalPaymentAmount(false)));
        //欠款金额
        BigDecimal smallChange = getDetailDto().getSmallChange();
        // Zero or missing change shows the arrears caption with the surplus still owed; otherwise
        // the change caption shows the small change.
        if (smallChange == null || smallChange.compareTo(BigDecimal.ZERO) == 0) {
            lblChangeTitle.setText(change);
            lblChange.setText(Utils.formatMoney(getDetailDto().getSurplusPayAmount()));
        } else {
            lblChangeTitle.setText(smallchange);
            lblChange.setText(Utils.formatMoney(getDetailDto().getSmallChange()));
        }

        // The input caption follows the selection: the prepaid wording for member pay, the default
        // caption for cash, and otherwise the type name, with its exchange rate in brackets when
        // the rate is not 1.
        PaymentType paymentType = PaymentType.valueOf(btnCurPayment.getName());
        if (paymentType == PaymentType.MEMBER_PAY) {
            lblPay.setText(prepaidText + ":");
        } else if (paymentType == PaymentType.CASH) {
            lblPay.setText(defaultPay + ":");
        } else {
            if (paymentType.getExchange().compareTo(BigDecimal.ONE) == 0) {
                lblPay.setText(paymentType.getName() + ":");
            } else {
                lblPay.setText(paymentType.getName() + "(" + paymentType.getExchange() + "):");
            }
        }
        updatePaymentBtnText(btnCurPayment);
    }

    private static ServiceResult<CompanyBillDto> searchBill(GoodsOrderDto goodsOrderDto) {
        // Queries the first page, one row, for this shop by order id, type and water code. A
        // successful result returns its first element directly, and get(0) on an empty list would
        // throw IndexOutOfBoundsException.
        GoodsOrderOption option = new GoodsOrderOption();
        option.setShopId(Session.currentSession().getShopId());
        option.setCount(1);
        option.setStart(1);
        option.setId(goodsOrderDto.getId());
        option.setType(goodsOrderDto.getType().getType());
        option.setWaterCode(goodsOrderDto.getWaterCode());
        ServiceResult<List<CompanyBillDto>> orderInfoResult = GetSqlite.getInstance()
                .getGoodsOrderService().searchCompanyBill(option);
        if (orderInfoResult.isSuccess()) {
            return ServiceResult.success(orderInfoResult.getResult().get(0));
        } else {
            return ServiceResult.failure(orderInfoResult.getMsg());
        }
    }

    /**
     * Entry point. When the bill amount already equals its total need less the discount,
     * MSG_STOCK_COMPANY_BILL_PAY is shown and no dialog opens. The settlement is built from a
     * one-element bill list.
     */
    public static void loadDialog(GoodsOrderDto goodsOrderDto, ICallback<CompanySettlementDto> callback) {
        // The type flags are set before any lookup, because field initializers and the UI built
        // later read them.
        Objects.requireNonNull(goodsOrderDto, "orderId is null");
        Objects.requireNonNull(callback, "callback is null");
        isWholesale = Common.isWholesale(goodsOrderDto.getType());
        isRefound = goodsOrderDto.getType() == StockType.material_purchase_purchase_refund
                || goodsOrderDto.getType() == StockType.material_purchase_sales_refund;

        ServiceResult<CompanyBillDto> result = searchBill(goodsOrderDto);
        if (result.isSuccess()) {
            CompanyBillDto billDto = result.getResult();
            // Compares the bill amount with its total paid amount. Equal values stop here with the
            // message, and no settlement is built.
            if (billDto.getAmount().compareTo(billDto.getTotalPayAmount()) == 0) {
                MessageDialog.show(MessageConstant.MSG_STOCK_COMPANY_BILL_PAY);
                return;
            }
            goodsOrderDto.setCompanyBill(billDto);
            List<CompanyBillDto> list = new ArrayList<>();
            list.add(billDto);
            // The static fields are filled before the dialog is constructed, since construction
            // reads them. paymentMap is cleared so records from an earlier dialog do not carry
            // over.
            companySettlementDto = GetSqlite.getInstance().getGoodsOrderService().createCompanySettlementDto(goodsOrderDto, list);
            GoodsOrderCheckoutDialog.callback = callback;
            GoodsOrderCheckoutDialog.goodsOrderDto = goodsOrderDto;
            paymentMap.clear();
            new GoodsOrderCheckoutDialog();
        } else {
            MessageDialog.show(result.getMsg());
        }
    }

    @Override
    public void dispose() {
        // Stops the focus timer and clears the static state. This is also how initComponents tells
        // that pack rejected the company.
        if (focusTimer != null) {
            focusTimer.stop();
        }
        companySettlementDto = null;
        goodsOrderDto = null;
        paymentMap.clear();
        super.dispose();
    }

    private boolean validatePayment(boolean validateCash) {
        try {
            // Only checks that the text parses; the value itself is read again through
            // sumPaidInAmount.
            Utils.parseBigDecimal(textFieldPay.getText());
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.show(MessageConstant.MSG_INPUT_ERROR);
            return false;
        }
        // 判断小计找零是否超过最大找零金额
        BigDecimal smallChange = sumPaidInAmount(true).abs().subtract(getDetailDto().getTotalNeedPayAmount().abs())
                .add(Utils.initValue(getDetailDto().getBillPayAmount()).abs());
        // Change is this session's absolute paid-in amount plus earlier payments minus total need:
        // need 100, nothing earlier, 130 typed gives 30.
        if (smallChange.compareTo(ConfigProperties.getMaxSmallChange()) == 1) { //smallChange > maxSmallChange 提示 超过最大找零金额
            MessageDialog.show(MessageConstant.MSG_CAN_NOT_EXCEED_MAX_SAMLL_CHANGE);
            return false;
        }
        // 如果 （支付金额 + 免付金额） <= 0 也不能继续下一步操作
        if (!Utils.greaterZero(sumPaidInAmount(true).abs().add(companySettlementDto.getFreeAmount().abs()))) {
            MessageDialog.show("至少输入免付金额或者付款金额");
            return false;
        }
        return true;
    }

    /**
     * 校验是否可以结算
     */
    private boolean checkSubmit(boolean isHandOrder) {
        // When not closing a hand order, a non-empty, non-zero input while a surplus remains means
        // the bill is not covered yet, so nothing is saved and false is returned.
        BigDecimal input = Utils.parseBigDecimal(textFieldPay.getText());
        //手工单不校验
        if (!isHandOrder
                && !Utils.isEmpty(textFieldPay.getText()) //输入金额不为空
                && input.compareTo(BigDecimal.ZERO) != 0  //输入不为0
                && BigDecimal.ZERO.compareTo(getDetailDto().getSurplusPayAmount()) != 0) { //待付金额不为0
            //不可结算 继续等待加钱
            return false;
        }
        // Hand orders recompute payAmount from this session's records only, so the save reflects
        // what was actually taken.
        if (isHandOrder) {
            getDetailDto().setPayAmount(sumTotalPaymentAmount(true));
            calculationOrder();
        }

        // Cash records are merged into the first one with the summed amount; cash of 50 and 30 is
        // saved as one record of 80.
        if (paymentMap.containsKey(PaymentType.CASH)) {
            List<PaymenRecordDto> cashRecordList = paymentMap.get(PaymentType.CASH);
            if (cashRecordList.size() > 0) {
                //现金需要重新计算金额
                PaymenRecordDto record = cashRecordList.get(0);
                record.setPaymentAmount(Utils.bigSum(cashRecordList, PaymentRecord::getPaymentAmount));
                cashRecordList.clear();
                cashRecordList.add(record);
            }
        }
        // Every type's records are appended to the settlement, and the detail list is created when
        // it is missing.
        for (List<PaymenRecordDto> value : paymentMap.values()) {
            if (companySettlementDto.getPaymentRecordDetails()==null) {
                companySettlementDto.setPaymentRecordDetails(new ArrayList<>());
            }
            companySettlementDto.getPaymentRecordDetails().addAll(new ArrayList<>(value));
        }

        // The button is disabled with the loading icon until the worker's finally block restores
        // it, which blocks a second click during the save.
        btnCheckout.setIcon(loadingIcon);
        btnCheckout.setEnabled(false);

        ThreadTool.instance().execute(() -> {
            try {
                isCheckout = true;
                ServiceResult<CompanySettlementDto> result = GetSqlite.getInstance().getGoodsOrderService()
                        .saveCompanySettlementDto(companySettlementDto);

                if (result.isFailure()) {
                    if (Utils.isNotEmpty(result.getMsg())) {
                        MessageDialog.show(result.getMsg());
                    } else {
                        result.setMsg(MessageConstant.MSG_SAVE_ERROR);
                        MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
                    }
                    // On failure the record lists on both DTOs are emptied so a retry adds them
                    // again. A message containing the prepaid wording also reloads the balance,
                    // drops prepaid records and suggests a new prepaid amount.
                    companySettlementDto.setPaymentRecordDetails(new ArrayList<>());
                    goodsOrderDto.setPaymentRecordDetails(new ArrayList<>());
                    if (result.getMsg().contains(prepaidText)) {
                        CompanyInfoDto companyInfoDto = GetSqlite.getInstance().getCompanyInfoService().findById(goodsOrderDto.getCompanyId());
                        if (companyInfoDto != null) {
                            goodsOrderDto.setCompanyInfo(companyInfoDto);
                        }
                        //清空上次输入的预支付金额
                        paymentMap.remove(PaymentType.MEMBER_PAY);
                        btnMemberPay.setText(btnMemberPayText);
                        setTextFieldPayText(BigDecimal.ZERO, false);
                        calculationOrder();
                        setMemberPay();
                        refreshComponents();
                    }
                    return;
                }
                // The callback fires only while the dialog is still visible. When printing is on,
                // the saved result replaces the settlement before printing.
                if (isVisible()) {
                    callback.confirm(companySettlementDto);
                }
                if (switchPrintOrder.isON()) {
                    companySettlementDto = result.getResult();
                    doPrintAction();
                }
                dispose();
            } finally {
                btnCheckout.setIcon(null);
                btnCheckout.setEnabled(true);
                isCheckout = false;
            }
        });
        // Returns true once the save has been handed to the worker thread, whatever the save's
        // outcome.
        return true;
    }

    /**
     * 结算按钮   或  回车键
     */
    private synchronized void doCheckout() {
        //验证输入就否合法
        if (!validatePayment(true)) return;

        // 校验通过直接进行结算 验证所有
        if (Utils.isEmpty(textFieldPay.getText()) && checkSubmit(false)) {
            // An empty field adds no record. checkSubmit's waiting check needs non-empty input, so
            // it goes on to save what is already recorded.
            return;
        }

        // 创建支付流水
        createPaymentRecord(textFieldPay.getText());

        // After the new record, payAmount is this session's total, recalculated so checkSubmit
        // sees the new surplus. For example, a need of 100 with 60 in cash leaves a surplus of 40,
        // and the field is refilled with 40.
        getDetailDto().setPayAmount(sumTotalPaymentAmount(true));
        calculationOrder();
        //结算成功直接提交数据
        if (checkSubmit(false)) return;

        //检查预支付
        PaymentType curPaymentType = PaymentType.valueOf(btnCurPayment.getName());
        // After a prepaid payment, the selection returns to cash when the remaining balance is not
        // positive or the surplus is below it; captions are updated first so the prepaid button
        // shows its total.
        if (curPaymentType == PaymentType.MEMBER_PAY) {
            BigDecimal prepaidAmount = goodsOrderDto.getCompanyInfo().getPrepaidAmount()
                    .subtract(sumMemberPayAmount(false));
            if (!Utils.greaterZero(prepaidAmount) // 当前预支付金额为0
                    || getDetailDto().getSurplusPayAmount().compareTo(prepaidAmount) == -1) {
                updatePaymentBtnText(btnCurPayment);
                btnCurPayment = (JButton) paymentBtnList.get(0);
            }
        }
        // The next suggestion is the surplus, shown in the selected type's currency.
        setTextFieldPayText(getDetailDto().getSurplusPayAmount(), true);
        refreshComponents();
    }

    private void doPrintAction() {
        try {
            // The bill is looked up again so the print shows current totals. The detail, its saved
            // payment records, and any handler or warehouse keeper are copied onto the order
            // first.
            ServiceResult<CompanyBillDto> result = searchBill(goodsOrderDto);
            if (result.isSuccess()) {
                goodsOrderDto.setCompanyBill(result.getResult());
            }
            goodsOrderDto.setCompanySettlementDetailDto(getDetailDto());
            goodsOrderDto.getCompanySettlementDetailDto().setPaymentRecordDetails(companySettlementDto.getPaymentRecordDetails());
            if (Utils.isNotEmpty(getDetailDto().getHandleEmployeeName())) {
                goodsOrderDto.setHandleEmployeeId(getDetailDto().getHandleEmployeeId());
                goodsOrderDto.setHandleEmployeeName(getDetailDto().getHandleEmployeeName());
            }
            if (Utils.isNotEmpty(getDetailDto().getWarehouseKeeperName())) {
                goodsOrderDto.setWarehouseKeeperId(getDetailDto().getWarehouseKeeperId());
                goodsOrderDto.setWarehouseKeeperName(getDetailDto().getWarehouseKeeperName());
            }
            GetSqlite.getInstance().getGoodsOrderService().print(goodsOrderDto);
        } catch (Exception e) {
            // Print errors are shown as a message and do not undo the save, which has already
            // completed.
            MessageDialog.show(e.getMessage());
        }
    }

    private void doFreeAmoutAction() {
        // Ignored while a save or settling exit is running.
        if (isCheckout) {
            return;
        }
        SwingUtilities.invokeLater(() ->
                JNumberDialog.loadDialog(this, "请输入免付金额", false, companySettlementDto.getFreeAmount(), value -> {
                    //修改本地数据
                    getDetailDto().setFreeAmount(value);
                    getDetailDto().setPayAmount(BigDecimal.ZERO);
                    calculationOrder();
                    //设置添加支付金额
                    setTextFieldPayText(getDetailDto().getSurplusPayAmount(), Boolean.TRUE);
                    refreshComponents();
                    return true;
                }));
    }

    private CompanyBillDto getBillDto() {
        return goodsOrderDto.getCompanyBill();
    }

    private void doFreightChargeAction() {
        if (isCheckout) {
            return;
        }
        SwingUtilities.invokeLater(() ->
                JNumberDialog.loadDialog(this, "请输入运费", false, companySettlementDto.getTotalFreightCharge(), value -> {
                    isEdit = true;
                    //修改本地数据
                    getBillDto().setFreightCharge(value);
                    getDetailDto().setFreightCharge(value);

                    getDetailDto().setPayAmount(BigDecimal.ZERO);
                    calculationOrder();
                    //设置添加支付金额
                    setTextFieldPayText(getDetailDto().getSurplusPayAmount(),Boolean.TRUE);
                    refreshComponents();
                    return true;
                }));
    }

    private void doOtherChargeAction() {
        if (isCheckout) {
            return;
        }
        SwingUtilities.invokeLater(() ->
                JNumberDialog.loadDialog(this, "请输入其他费用", false, companySettlementDto.getTotalOtherCharge(), value -> {
                    isEdit = true;
                    //修改本地数据
                    getBillDto().setOtherCharge(value);
                    getDetailDto().setOtherCharge(value);
                    getDetailDto().setPayAmount(BigDecimal.ZERO);
                    calculationOrder();
                    //设置添加支付金额
                    setTextFieldPayText(getDetailDto().getSurplusPayAmount(), true);
                    refreshComponents();
                    return true;
                }));
    }

    /**
     * 经手人
     */
    private void doHandleEmployeeAction() {
        // Ignored while a save is running. The selection dialog starts from the current handler
        // when one is set.
        if (isCheckout) {
            return;
        }
        User user = null;
        if (companySettlementDto.getHandleEmployeeId() != null) {
            user = new User();
            user.setId(companySettlementDto.getHandleEmployeeId());
            user.setNickname(companySettlementDto.getHandleEmployeeName());
        }
        // The first callback clears the handler on the settlement and the detail. The second sets
        // it on the settlement, the detail and the bill, and marks the bill as edited.
        SelectHandEmployeeDialog.loadDialog(MessageConstant.TEXT_SELECT_HAND_EMPLOYEE, user, value -> {
            companySettlementDto.setHandleEmployeeId(null);
            companySettlementDto.setHandleEmployeeName(null);
            getDetailDto().setHandleEmployeeId(null);
            getDetailDto().setHandleEmployeeName(null);

            refreshComponents();
            return Boolean.TRUE;
        }, (value) -> {
            isEdit = true;
            companySettlementDto.setHandleEmployeeId(value.getId());
            companySettlementDto.setHandleEmployeeName(value.getNickname());
            getDetailDto().setHandleEmployeeId(value.getId());
            getDetailDto().setHandleEmployeeName(value.getNickname());

            getBillDto().setHandleEmployeeId(value.getId());
            getBillDto().setHandleEmployeeName(value.getNickname());

            refreshComponents();
            return Boolean.TRUE;
        });
    }

    private void doExpressNumberAction() {
        if (isCheckout) {
            return;
        }
        // The number is stored on the detail and the bill, and isEdit is set so an exit without
        // settling saves it.
        InputDialog.loadDialog(this, "请输入物流单号", getDetailDto().getExpressNumber(), (text) -> {
            getDetailDto().setExpressNumber(text);
            isEdit = true;
            getBillDto().setExpressNumber(text);
            refreshComponents();
        });
    }

    private void doExpressCompanyAction() {
        if (isCheckout) {
            return;
        }
        ExpressCompany expressCompany = null;
        if (getDetailDto().getExpressCompanyId() != null) {
            expressCompany = new ExpressCompany();
            expressCompany.setId(getDetailDto().getExpressCompanyId());
            expressCompany.setCompanyName(getDetailDto().getExpressCompanyName());
        }
        // Choosing a company sets it on the detail and the bill and marks the bill edited.
        // Clearing removes it only from the detail and leaves isEdit unchanged.
        SelectExpressCompanyDialog.loadDialog(this, expressCompany, company -> {
            getDetailDto().setExpressCompanyId(company.getId());
            getDetailDto().setExpressCompanyName(company.getCompanyName());
            isEdit = true;
            getBillDto().setExpressCompanyId(company.getId());
            getBillDto().setExpressCompanyName(company.getCompanyName());
            refreshComponents();
            return true;
        }, () -> {
            getDetailDto().setExpressCompanyId(null);
            getDetailDto().setExpressCompanyName(null);
            refreshComponents();
        });
    }

    private void doWarehouseKeeperAction() {
        if (isCheckout) {
            return;
        }
        User user = null;
        if (companySettlementDto.getWarehouseKeeperId() != null) {
            user = new User();
            user.setId(companySettlementDto.getWarehouseKeeperId());
            user.setNickname(companySettlementDto.getWarehouseKeeperName());
        }
        // The prompt text depends on whether the order type is wholesale. The callbacks mirror the
        // handler ones, with the set path also updating the bill.
        String msg = Common.isWholesale(goodsOrderDto.getType())
                ? MessageConstant.TEXT_SELECT_WAREHOUSEKEEPER2 : MessageConstant.TEXT_SELECT_WAREHOUSEKEEPER;
        SelectHandEmployeeDialog.loadDialog(msg, user, value -> {
            companySettlementDto.setWarehouseKeeperId(null);
            companySettlementDto.setWarehouseKeeperName(null);
            getDetailDto().setWarehouseKeeperId(null);
            getDetailDto().setWarehouseKeeperName(null);

            refreshComponents();
            return Boolean.TRUE;
        }, (value) -> {
            isEdit = true;

            getBillDto().setWarehouseKeeperId(value.getId());
            getBillDto().setWarehouseKeeperName(value.getNickname());

            companySettlementDto.setWarehouseKeeperId(value.getId());
            companySettlementDto.setWarehouseKeeperName(value.getNickname());
            getDetailDto().setWarehouseKeeperId(value.getId());
            getDetailDto().setWarehouseKeeperName(value.getNickname());
            refreshComponents();
            return Boolean.TRUE;
        });
    }

    @Override
    protected void bindListener() {
        // The bill button exits the same way as the exit icon and the root-pane hot key.
        btnBill.addActionListener(e -> doExitAction(true));

        btnFreeAmount.addActionListener(new ActionListener() { //免付金额
            @Override
            public void actionPerformed(ActionEvent e) {
                doFreeAmoutAction();
            }
        });
        lblFreeAmount.addMouseListener(new MouseAdapter() { //免付金额
            @Override
            public void mouseClicked(MouseEvent e) {
                doFreeAmoutAction();
            }
        });
        // Each title label reuses the listener just added to its value label, so a click on either
        // label or on the button runs the same action.
        lblFreeAmountTitle.addMouseListener(lblFreeAmount.getMouseListeners()[0]); //免付金额

        btnFreightCharge.addActionListener(new ActionListener() { //运费
            @Override
            public void actionPerformed(ActionEvent e) {
                doFreightChargeAction();
            }
        });
        lblFreightCharge.addMouseListener(new MouseAdapter() { //运费
            @Override
            public void mouseClicked(MouseEvent e) {
                doFreightChargeAction();
            }
        });
        lblFreightChargeTitle.addMouseListener(lblFreightCharge.getMouseListeners()[0]); //运费

        btnOtherCharge.addActionListener(new ActionListener() { //其他费用
            @Override
            public void actionPerformed(ActionEvent e) {
                doOtherChargeAction();
            }
        });
        lblOtherCharge.addMouseListener(new MouseAdapter() { //其他费用
            @Override
            public void mouseClicked(MouseEvent e) {
                doOtherChargeAction();
            }
        });
        lblOtherChargeTitle.addMouseListener(lblOtherCharge.getMouseListeners()[0]); //其他费用

        btnHandleEmployee.addActionListener(new ActionListener() { //经手人
            @Override
            public void actionPerformed(ActionEvent e) {
                doHandleEmployeeAction();
            }
        });
        lblHandleEmployee.addMouseListener(new MouseAdapter() { //经手人
            @Override
            public void mouseClicked(MouseEvent e) {
                doHandleEmployeeAction();
            }
        });
        lblHandleEmployeeTitle.addMouseListener(lblHandleEmployee.getMouseListeners()[0]); //经手人

        btnExpressCompany.addActionListener(new ActionListener() { // 物流公司
            @Override
            public void actionPerformed(ActionEvent e) {
                doExpressCompanyAction();
            }
        });
        lblExpressCompany.addMouseListener(new MouseAdapter() { // 物流公司
            @Override
            public void mouseClicked(MouseEvent e) {
                doExpressCompanyAction();
            }
        });

        lblExpressCompanyTitle.addMouseListener(lblExpressCompany.getMouseListeners()[0]); // 物流公司

        btnExpressNumber.addActionListener(new ActionListener() { // 物流单号
            @Override
            public void actionPerformed(ActionEvent e) {
                doExpressNumberAction();
            }
        });
        lblExpressNumber.addMouseListener(new MouseAdapter() { // 物流单号
            @Override
            public void mouseClicked(MouseEvent e) {
                doExpressNumberAction();
            }
        });
        lblExpressNumberTitle.addMouseListener(lblExpressNumber.getMouseListeners()[0]); //物流单号

        btnWarehouseKeeper.addActionListener(new ActionListener() { // 仓管员
            @Override
            public void actionPerformed(ActionEvent e) {
                doWarehouseKeeperAction();
            }
        });
        lblWarehouseKeeper.addMouseListener(new MouseAdapter() { // 仓管员
            @Override
            public void mouseClicked(MouseEvent e) {
                doWarehouseKeeperAction();
            }
        });
        lblWarehouseKeeperTitle.addMouseListener(lblWarehouseKeeper.getMouseListeners()[0]); // 仓管员

        // Clicking the checkout button and its hot key both run doCheckout.
        btnCheckout.addActionListener(e -> doCheckout());

        // Focus gain selects the whole text, so a fresh entry replaces the suggested amount.
        textFieldPay.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textSelectAll();
            }
        });
        // The flag merges bursts of events. The first change schedules a single validateInput, and
        // later changes before it runs are dropped; setText alone fires a remove and an insert
        // event.
        textFieldPay.getDocument().addDocumentListener(new DocumentListener() {
            boolean doValidateInput = false;

            @Override
            public void changeValue(DocumentEvent e) {
                // Changes are ignored while the text is being written back by the code or while a
                // save is running.
                if (isIgnoreTextChange) return;
                if (isCheckout) {
                    return;
                }
                if (doValidateInput) return;
                doValidateInput = true;
                SwingUtilities.invokeLater(() -> {
                    validateInput(false);
                    doValidateInput = false;
                });
            }
        });

        // Writes switchPrintOrder.isOFF() as a string under KEY_PRINT_GOODS_ORDER_CHECKOUT; pack
        // reads the setting back through isPrintGoodsOrderCheckout when the dialog opens.
        switchPrintOrder.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_PRINT_GOODS_ORDER_CHECKOUT, "" + switchPrintOrder.isOFF()));
    }

    @Override
    protected void bindHotKey() {
        // Each action button is bound to a key code with no modifier, and its title label is
        // prefixed with that key's text from HotKeyConfig.getKeyText.
        HotKeyConfig.bindHotKey(btnFreeAmount, 122, 0); //免付金额
        lblFreeAmountTitle.setText(HotKeyConfig.getKeyText(122) + ": " + lblFreeAmountTitle.getText());

        HotKeyConfig.bindHotKey(btnFreightCharge, 123, 0); //运费
        lblFreightChargeTitle.setText(HotKeyConfig.getKeyText(123) + ": " + lblFreightChargeTitle.getText());

        HotKeyConfig.bindHotKey(btnOtherCharge, 33, 0); //其他费用
        lblOtherChargeTitle.setText(HotKeyConfig.getKeyText(33) + ": " + lblOtherChargeTitle.getText());

        HotKeyConfig.bindHotKey(btnHandleEmployee, 155, 0); // 经手人
        lblHandleEmployeeTitle.setText(HotKeyConfig.getKeyText(155) + ": " + lblHandleEmployeeTitle.getText());

        HotKeyConfig.bindHotKey(btnWarehouseKeeper, 34, 0); // 仓管员
        lblWarehouseKeeperTitle.setText(HotKeyConfig.getKeyText(34) + ": " + lblWarehouseKeeperTitle.getText());

        HotKeyConfig.bindHotKey(btnExpressCompany, 119, 0); // 物流公司
        lblExpressCompanyTitle.setText(HotKeyConfig.getKeyText(119) + ": " + lblExpressCompanyTitle.getText());

        HotKeyConfig.bindHotKey(btnExpressNumber, 120, 0); // 物流单号
        lblExpressNumberTitle.setText(HotKeyConfig.getKeyText(120) + ": " + lblExpressNumberTitle.getText());

        // Checkout, exit on the root pane and the print toggle get hot keys without any caption
        // change.
        HotKeyConfig.bindHotKey(btnCheckout, 10, 0);
        HotKeyConfig.bindHotKey(getRootPane(), e -> doExitAction(true), 27, 0);
        HotKeyConfig.bindHotKey(switchPrintOrder, e -> switchPrintOrder.doClick(), 112, 0);
    }

    private void doExitAction(boolean isQuerHandOrder) {
        // Unsaved field edits are written to the bill first, and a set handler or warehouse keeper
        // is copied onto the order.
        if (isEdit) {
            GetSqlite.getInstance().getGoodsOrderService().updateCompanyBillDto(getBillDto());
            if (Utils.isNotEmpty(getBillDto().getHandleEmployeeName())) {
                goodsOrderDto.setHandleEmployeeName(getBillDto().getHandleEmployeeName());
                goodsOrderDto.setHandleEmployeeId(getBillDto().getHandleEmployeeId());
            }
            if (Utils.isNotEmpty(getBillDto().getWarehouseKeeperName())) {
                goodsOrderDto.setWarehouseKeeperName(getBillDto().getWarehouseKeeperName());
                goodsOrderDto.setWarehouseKeeperId(getBillDto().getWarehouseKeeperId());
            }
        }
        //总支付金额不为0
        if (Utils.greaterZero(sumTotalPaymentAmount(true).abs())) {
            if (isQuerHandOrder) {
                if (ConfirmDialog.prompt("已经部分支付，是否结算再退出")) {
                    isCheckout = true;
                    checkSubmit(true);
                } else {
                    dispose();
                    StockEditPanel.getInstance().refresh("");
                }
            } else {
                isCheckout = true;
                checkSubmit(true);
            }
        } else {
            // With nothing paid in this session, the dialog closes and the stock editor list is
            // refreshed.
            dispose();
            StockEditPanel.getInstance().refresh("");
        }
    }

    /**
     * Handles every payment button: the first click on a currency type only selects it and
     * suggests the surplus, while default types or a repeated click pay at once through
     * doCheckout.
     */
    class PaymentActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clicks during a save are ignored, and the member-points button never reacts.
            if (isCheckout) {
                return;
            }
            JButton curBtn = (JButton) e.getSource();
            if (curBtn.getName().equals(PaymentType.MEMBER_POINTS.toString())) return;

            PaymentType paymentType = PaymentType.valueOf(curBtn.getName());
            // The scan-pay button is inert for purchase and purchase-refund bills.
            if (paymentType == PaymentType.SAOBEI_PAY && checkPurchaseType()) return;

            // OTHER only becomes the selection. When custom buttons exist (more than nine in the
            // list), it toggles the second row: a height under 120 means collapsed, so 100 expands
            // and 176 collapses.
            if (paymentType == PaymentType.OTHER) {
                btnCurPayment = curBtn;
                if (paymentBtnList.size() > 9) {
                    showOtherPaymentPanel(titlePanel.getHeight() < 120);
                }
                lblPay.setText(paymentType.getName() + ":");
                return;
            }

            // Switching to a different non-default type recalculates with this session's records
            // and suggests the surplus converted to that type's currency; the cashier confirms
            // with a second click.
            if (curBtn != btnCurPayment && !paymentType.isDefault()) {
                // 点击之前选中的按钮修改当前支付输入框
                btnCurPayment = curBtn;
                getDetailDto().setPayAmount(sumTotalPaymentAmount(true));
                calculationOrder();
                //设置添加支付金额
                setTextFieldPayText(getDetailDto().getSurplusPayAmount(), true);
            } else {
                // A default-currency type, or the selected button clicked again, pays the current
                // field amount immediately. For example, with 40 in the field, clicking a default
                // type records 40 under it.
                updatePaymentBtnText(curBtn);
                if (paymentType == PaymentType.MEMBER_PAY) {
                    lblPay.setText(prepaidText + ":");
                } else {
                    lblPay.setText(paymentType.getName() + ":");
                }
                doCheckout();
            }
        }
    }

    /**
     * Keypad for the checkout dialog, with buttons colored to match the centre panel.
     */
    public class CheckoutNumberPanel extends NumberPanel {

        CheckoutNumberPanel() {
            super(FontConfig.checkoutDialogNumberKeyBoard);
            setBackground(null);
        }

        @Override
        protected String[] getKeyText() {
            // Twelve keys in order: digits one to nine, the decimal point, zero and a back arrow.
            return new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "←"};
        }

        @Override
        protected com.hd.supermarket.swing.JButton getButton() {
            // Each key is a JRButton in the centre panel's colors, with its selected color for the
            // pressed state.
            JRButton button = new JRButton();
            button.setForeground(ColorConfig.checkoutDialogContentCenterPanel.foregroundColor);
            button.setBackground(ColorConfig.checkoutDialogContentCenterPanel.backgroundColor);
            button.setSelectedBackground(ColorConfig.checkoutDialogContentCenterPanel.selectedBackgroundColor);
            return button;
        }
    }

}
