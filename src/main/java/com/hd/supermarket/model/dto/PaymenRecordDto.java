/*
 * Extends a payment record with purchase-related fields and turns stored integer codes into
 * display labels through static lookup tables. Each lookup uses the code directly as an array
 * index.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

@EqualsAndHashCode(callSuper = false)
@ToString
public class PaymenRecordDto extends PaymentRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The position of each label is its payment method code, so inserting or reordering entries
     * changes the label of every later code.
     */
    private static String[] PAYMENT_METHOD_NAME = {
            "现金", "银联", "微信", "支付宝",
            "扫码支付", "移动和包", "刷脸支付", "",
            "消费机", "其他", "优信支付", "挂账支付",
            "会员储值", "在线支付(美团)", "在线支付(饿了么)",
            "押金", "积分抵现"
    };

    /**
     * A code below 0 or at or above 17 throws ArrayIndexOutOfBoundsException, and a null code
     * throws NullPointerException when unboxed.
     */
    public static String getPaymentMethodName(Integer paymentMethod) {
        return PAYMENT_METHOD_NAME[paymentMethod];
    }

    private static String[] PAY_TYPE_TEXT = {
            "销售", "会员充值", "挂账还款", "会员退卡", "预约", "购卡（次卡）","会员消费","进销存批发销售","网店","礼品兑换"
    };

    /**
     * Valid pay type codes run from 0 to 9; any other index throws.
     */
    public static String getPayTypeText(Integer payType) {
        return PAY_TYPE_TEXT[payType];
    }

    private static String[] RECORD_TYPE_TEXT = {
            "收款", "退款", "找零"
    };

    /**
     * Only codes 0, 1 and 2 exist; null or any other value throws.
     */
    public static String getRecordTypeText(Integer recordType) {
        return RECORD_TYPE_TEXT[recordType];
    }

    @Getter
    @Setter
    private MaterialPurchaseType type;

    @Getter
    @Setter
    private String purchaseWaterCode;

    @Getter
    @Setter
    private Long purchaseId;




}
