/*
 * Offers to move the order's small change into the member's account. A number dialog is preloaded
 * with the change amount, and its callback checks the entered value. A valid value becomes a cash
 * recharge record that is sent through the member sync layer. A receipt is printed if that
 * succeeds, and the service's message is shown if it fails. The static fields are assigned, but
 * the callback uses the captured method parameters.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;

public class MemberOpenCoinPurseDialog {
    /**
     * 会员信息
     */
    private static MemberInfoDto memberInfoDto = null;
    /**
     * 订单信息
     */
    private static OrderInfoDto orderInfoDto = null;

    /**
     * 加载对象
     *
     * @param memberInfoDto
     * @param orderInfoDto
     */
    public static void loadDialog(MemberInfoDto memberInfoDto, OrderInfoDto orderInfoDto) {
        //会员信息
        MemberOpenCoinPurseDialog.memberInfoDto = memberInfoDto;
        //订单信息
        MemberOpenCoinPurseDialog.orderInfoDto = orderInfoDto;

        // The callback gets the entered BigDecimal and returns false only when validation rejects
        // it.
        JNumberDialog.loadDialog("是否将零钱存入会员卡中？", memberInfoDto, orderInfoDto.getRSmallChange(), (value) -> {
            // Rejects a missing value and any amount of zero or less.
            if (value == null || "".equals(value) || value.compareTo(BigDecimal.ZERO) <= 0) {
                MessageDialog.show("必须大于0");
                return false;
            }
            // compareTo returning 1 means strictly greater than the change. With change 3.50,
            // entering 3.50 passes, but 3.60 shows "不能大于3.50".
            if (value.compareTo(orderInfoDto.getRSmallChange()) == 1) {
                MessageDialog.show("不能大于" + orderInfoDto.getRSmallChange());
                return false;
            }
            //充值记录
            MemberAccountRecordEntity recordEntity = new MemberAccountRecordEntity();
            //设置订单号
            recordEntity.setOrderId(orderInfoDto.getOrderCode());
            //会员id
            recordEntity.setMemberId(memberInfoDto.getMemberId());
            //备注
            recordEntity.setRemarks("会员零钱包");
            //充值金额
            recordEntity.setAmount(value);
            //进销金额
            recordEntity.setPayAmount(recordEntity.getAmount());
            //赠送余额支出
            recordEntity.setGiveBalancePay(BigDecimal.ZERO);
            //充值余额支出
            recordEntity.setRechargeBalancePay(recordEntity.getAmount());
            //现金支付
            recordEntity.setPayType(Utils.ONE);

            //调用充值接口
            BaseDto result = MemberSynchronized.memberRecharge(recordEntity, BigDecimal.ZERO, 0,
                    BigDecimal.ZERO, null);
            if (result.isSuccess()) {
                MemberAccountRecordEntity accountRecord = result.getObject(MemberAccountRecordEntity.class);
                // The receipt is built from the entered amount, the payment label "现金" and the
                // record's remark.
                Print.memberRecharge(memberInfoDto, recordEntity.getAmount(), 0,
                        recordEntity.getAmount(), BigDecimal.ZERO, BigDecimal.ZERO,
                        "现金", recordEntity.getRemarks());
            } else {
                // On failure the service's message is shown and no receipt is printed.
                MessageDialog.show(result.getMsgString());
            }
            // Returns true whether the recharge succeeded or failed. Only the validation branches
            // above return false.
            return true;
        });

    }
}
