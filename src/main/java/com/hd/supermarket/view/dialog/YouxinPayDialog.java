/*
 * Runs a payment dialog that charges a store wallet for an order, working out from the typed code
 * whether it is a phone number, an employee or card number, or a payment code. The Pay button
 * hands the code to payYouxin on a background thread. That method looks up the balance, charges
 * min(balance, amount due) and packs the outcome into a JSONObject. handlePhase1 then reads that
 * object back on the event thread, sets the static result and closes the dialog. The paying flag
 * locks both buttons while a charge is in flight.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.model.SaobeiBarcodepay;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.YouxinPayUtils;

import java.math.BigDecimal;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 优信支付弹窗。
 *
 * <p>流程：
 * <ol>
 *   <li>判定 identifier 类型：
 *       <ul>
 *         <li>严格 11 位 + {@code 1\d{10}} → phone（手机号）</li>
 *         <li>其他非 12/13 位的纯数字 → employee（工号；先按卡号查余额，查询出错再按工号查，
 *             按卡号查到时以返回的 {@code employee_no} 作为扣款标识）</li>
 *         <li>其余（12/13 位数字或含非数字字符） → auth_code（付款码）</li>
 *       </ul>
 *   </li>
 *   <li>查余额：phone / employee 查询优信余额；auth_code 跳过</li>
 *   <li>扣款 min(优信余额, 应付)</li>
 *   <li>扣款成功后，若还剩余差额：
 *       <ul>
 *         <li>{@code payConfig == 0} —— 调用
 *             {@link SaoBeiScanPayDialog#loadDialog(BigDecimal, String)} 收取剩余金额，
 *             成功时 result 附带 {@code scan_record}；失败时返回 -99 + {@code remain_amount}</li>
 *         <li>其他 —— 返回 -99 + {@code remain_amount}，由调用方处理剩余金额</li>
 *       </ul>
 *   </li>
 *   <li>扣款完全覆盖应付 —— 直接 success</li>
 * </ol>
 */
public class YouxinPayDialog extends ScanPaymentDialog {

    private static Logger logger = LoggerFactory.getLogger(YouxinPayDialog.class);

    /**
     * Shared by the static loadDialog and the dialog instance. It holds -99 NO_ACTION until
     * handlePhase1 writes an outcome, and it is reset at each loadDialog and construction so an
     * earlier payment's outcome is never returned.
     */
    private static BaseDto result = new BaseDto(-99, "NO_ACTION");

    /**
     * A null, zero or negative amount is rejected before any window is built. Otherwise it returns
     * result as it stands once the constructor returns, so a dialog closed by Cancel yields -99
     * NO_ACTION.
     */
    public static BaseDto loadDialog(BigDecimal payAmount, String orderNo) {
        result = new BaseDto(-99, "NO_ACTION");

        if (payAmount == null || !Utils.greaterZero(payAmount)) {
            result = new BaseDto(BaseDto.ERROR_CODE, "优信支付金额必须大于0");
            return result;
        }

        new YouxinPayDialog(payAmount, orderNo);
        return result;
    }

    protected YouxinPayDialog(BigDecimal payAmount, String orderNo) {
        super("优信支付");
        result = new BaseDto(-99, "NO_ACTION");
        this.payAmount = payAmount;
        this.orderNo = orderNo;
        initComponents();
    }

    private final BigDecimal payAmount;
    private final String orderNo;
    /**
     * Set true before the background charge starts. It is reset only on failure in handlePhase1;
     * on success the dialog is disposed instead, so it stays true.
     */
    private boolean paying = false;

    @Override
    public void pack() {
        super.pack();
        // Uses BigDecimal's own text form, so an amount of 12.50 shows as 12.50 with its scale
        // kept.
        lblPayAmount.setText(String.format("优信支付金额: %s元", payAmount));
        lblPayCodeTitle.setText("编码:");
        lblPayInfo.setText("请扫描优信钱包码或输入手机号/工号...");
    }

    @Override
    protected void bindListener() {
        btnPayment.addActionListener(e -> {
            String code = txtPayCode.getText();
            if (Utils.isEmpty(code)) {
                lblPayInfo.setText("请扫描优信钱包码或输入手机号/工号");
                return;
            }
            // 防并发：异步期间用户重复点击，只允许一次
            if (paying) {
                return;
            }
            // Flag and disabled controls are set on the event thread before the task is queued, so
            // a second click already sees paying as true.
            paying = true;
            btnPayment.setEnabled(false);
            txtPayCode.setEnabled(false);
            lblPayInfo.setText("正在优信扣款...");

            // 扣款请求放后台线程，避免阻塞 EDT
            ThreadTool.execute(() -> {
                JSONObject phase1 = payYouxin(code.trim());
                // Network work stays off the event thread, while handlePhase1 touches Swing
                // components and so is posted back onto it.
                SwingUtilities.invokeLater(() -> handlePhase1(phase1));
            });
        });

        btnCancel.addActionListener(e -> {
            // 扣款请求进行中不允许取消，等待结果返回
            if (paying) {
                return;
            }
            logger.info("手动取消优信支付");
            this.dispose();
        });
    }

    /** identifierType 取值 */
    public static final String IDENTIFIER_TYPE_PHONE = "phone";
    /**
     * These values are also written into the result under identifier_type, so callers can compare
     * against them.
     */
    public static final String IDENTIFIER_TYPE_EMPLOYEE = "employee";
    public static final String IDENTIFIER_TYPE_AUTH_CODE = "auth_code";

    /**
     * Phase 1：扣款（不含剩余付款码子对话框）。
     *
     * <p>判定逻辑：
     * <ul>
     *   <li>严格 11 位 + {@code 1\d{10}} → phone（手机号）</li>
     *   <li>{@code \d{12}|\d{13}} → auth_code（付款码）</li>
     *   <li>其他纯数字 → employee（工号）</li>
     *   <li>其他（含非数字字符） → auth_code</li>
     * </ul>
     *
     * <p>返回 JSONObject 协议：
     * <ul>
     *   <li>success=true：identifier_type / identifier_value / balance / pay_amount /
     *       pay_order_no / youxin_response / remain_amount（> 0 时）</li>
     *   <li>success=false：message 携带服务端错误或"优信余额不足"提示</li>
     * </ul>
     */
    private JSONObject payYouxin(String code) {
        // The true flag makes fastjson keep keys in insertion order.
        JSONObject phase = new JSONObject(true);
        String identifierType;
        String identifierValue = code;
        BaseDto balanceDto = null;
        // Worked cases: 13800138000 becomes phone; 23800138000 (11 digits, not starting with 1)
        // falls through to employee; 1234567890123 becomes auth_code; A12345 becomes auth_code.
        if (code.length() == 11 && code.matches("1\\d{10}")) {
            identifierType = IDENTIFIER_TYPE_PHONE;
            balanceDto = YouxinPayUtils.getBalanceByPhone(code);
        } else if (code.matches("\\d{12}") || code.matches("\\d{13}")) {
            identifierType = IDENTIFIER_TYPE_AUTH_CODE;
        } else if (code.matches("\\d+")) {
            identifierType = IDENTIFIER_TYPE_EMPLOYEE;
            // 先按卡号查余额，查询出错再按工号查；按卡号查到时以返回的 employee_no 作为扣款标识
            balanceDto = YouxinPayUtils.getBalanceByCardNo(code);
            // When the card lookup reports an error, identifierValue stays as the typed code for
            // the employee-number lookup and the charge.
            if (balanceDto.isError()) {
                balanceDto = YouxinPayUtils.getBalanceByEmployeeNo(code);
            } else if (balanceDto.isSuccess() && balanceDto.getObject(JSONObject.class) != null) {
                String returnedEmployeeNo = balanceDto.getObject(JSONObject.class).getString("employee_no");
                identifierValue = Utils.isEmpty(returnedEmployeeNo) ? code : returnedEmployeeNo;
            }
        } else {
            identifierType = IDENTIFIER_TYPE_AUTH_CODE;
        }

        // Stays null for auth_code and for a successful lookup without data, which makes the
        // charge below the full amount due.
        BigDecimal balance = null;

        // 只对手机号/工号类型做余额校验
        if (balanceDto != null) {
            if (!balanceDto.isSuccess()) {
                // EMPLOYEE 类型直接透传业务 msg
                phase.put("success", false);
                phase.put("message", IDENTIFIER_TYPE_EMPLOYEE.equals(identifierType)
                        ? balanceDto.getMsgString()
                        : "查询优信余额失败:" + balanceDto.getMsgString());
                return phase;
            }
            JSONObject balanceData = balanceDto.getObject(JSONObject.class);
            balance = balanceData == null ? null : balanceData.getBigDecimal("balance");
        }

        // 扣款 = min(优信余额, 应付)
        BigDecimal youxinAmount = (balance == null) ? payAmount : balance.min(payAmount);

        // 扣款金额为 0 说明余额不足
        if (youxinAmount.compareTo(BigDecimal.ZERO) <= 0) {
            phase.put("success", false);
            phase.put("message", "优信余额不足(余额" + balance + "元，需支付" + payAmount + "元)");
            return phase;
        }

        // 真正扣款。按 identifierType 派发到 YouxinPayUtils 对应入参：
        //   auth_code → orderPay(order, amt, null, null, code)
        //   phone     → orderPay(order, amt, phone, null, null)
        //   employee  → orderPay(order, amt, null, employeeNo, null)
        BaseDto payDto = YouxinPayUtils.orderPay(
                orderNo, youxinAmount,
                IDENTIFIER_TYPE_PHONE.equals(identifierType) ? identifierValue : null,
                IDENTIFIER_TYPE_EMPLOYEE.equals(identifierType) ? identifierValue : null,
                IDENTIFIER_TYPE_AUTH_CODE.equals(identifierType) ? identifierValue : null);

        if (!payDto.isSuccess()) {
            phase.put("success", false);
            phase.put("message", "优信支付失败:" + payDto.getMsgString());
            return phase;
        }

        // 保存优信返回的 data 及扣款信息
        JSONObject payData = payDto.getObject(JSONObject.class);
        if (payData == null) payData = new JSONObject();

        phase.put("success", true);
        phase.put("identifier_type", identifierType);
        phase.put("identifier_value", identifierValue);
        phase.put("balance", balance);
        phase.put("pay_amount", youxinAmount);
        phase.put("pay_order_no", orderNo);
        phase.put("youxin_response", JSON.toJSONString(payData));

        // remain_amount is put only when positive, so handlePhase1 treats its absence as full
        // coverage.
        BigDecimal remain = payAmount.subtract(youxinAmount);
        if (remain.compareTo(BigDecimal.ZERO) > 0) {
            phase.put("remain_amount", remain);
        }
        return phase;
    }

    /**
     * Phase 1 回调（EDT）。失败则在 lblPayInfo 显示错误、恢复按钮以便用户重试；
     * 成功且有剩余时按 payConfig 处理剩余金额；完全覆盖应付时直接 success。
     */
    private void handlePhase1(JSONObject phase) {
        // The dialog stays open with input re-enabled so the user can correct the code and pay
        // again.
        if (!phase.getBooleanValue("success")) {
            lblPayInfo.setText(phase.getString("message"));
            btnPayment.setEnabled(true);
            txtPayCode.setEnabled(true);
            paying = false;
            return;
        }

        BigDecimal remain = phase.getBigDecimal("remain_amount");
        if (remain != null && remain.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal youxinPaid = phase.getBigDecimal("pay_amount");
            // payConfig=0 → 拉起扫码子对话框收取剩余金额
            // 其他 → 返回 remain_amount 由调用方处理
            Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
            if (payConfig != null && payConfig == 0) {
                lblPayInfo.setText(String.format("优信已扣%s元，剩余%s元请扫付款码...", youxinPaid, remain));
                // Runs the scan dialog from the event thread and reads its result straight after
                // it returns.
                BaseDto scanDto = SaoBeiScanPayDialog.loadDialog(remain, "");
                if (scanDto.isSuccess()) {
                    SaobeiBarcodepay saobeiBarcodepay = scanDto.getObject(SaobeiBarcodepay.class);
                    // scan_record — 扫码支付记录 JSON
                    phase.put("scan_record", JSON.toJSONString(saobeiBarcodepay));
                    result = new BaseDto(BaseDto.SUCCESS_CODE, phase);
                } else {
                    // 扫码失败：返回 -99，附带失败信息与剩余金额
                    logger.error("优信混合支付扫码失败: {}", scanDto.getMsgString());
                    phase.put("scan_fail_msg", scanDto.getMsgString());
                    phase.put("remain_amount", remain);
                    // The phase data (wallet charge details plus scan_fail_msg and remain_amount)
                    // travels under -99, so the caller can settle the remainder.
                    result = new BaseDto(-99, phase);
                }
            } else {
                phase.put("remain_amount", remain);
                result = new BaseDto(-99, phase);
            }
            this.dispose();
            return;
        }

        // 全额扣款
        result = new BaseDto(BaseDto.SUCCESS_CODE, phase);
        this.dispose();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
