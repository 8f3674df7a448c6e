/*
 * Member lookups, data-clearing calls and the split of a member payment between recharge and gift
 * balances, for the cashier UI. Most methods pass straight through to MemberSynchronized or
 * ClearDataSynchronized and return their results. Lookups answer with a JSONObject whose
 * returnCode is "ok" or "error", plus a message and, on success, a memberInfoDto.
 * scaleMemberConsumeDeductType writes the split into the caller's MemberAccountRecordEntity and
 * returns false when the split cannot be made. For modes 1 and 3 it may open a Swing dialog first.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.dataSynchronized.ClearDataSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberDepositEntity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.dto.MemberDepositDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.service.IMemberService;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.OneselfSetMemberAmountDialog;
import com.hd.supermarket.view.dialog.SearchMemberInfoDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class MemberServiceImpl implements IMemberService {

    @Override
    public JSONObject findMemberInfoDto(String txtSearch, Integer searchType) {
        // Starts as success; each failure branch overwrites returnCode and message and returns at
        // once. A searchType other than 0 or 1 gets this success object back with no member in it.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("returnCode", "ok");
        jsonObject.put("message", MessageConstant.MSG_MEMBER_QUERY_SUCCESS);

        switch (searchType){
            case 0: // 单个查询
                if(Utils.isEmpty(txtSearch)){
                    jsonObject.put("returnCode", "error");
                    jsonObject.put("message", MessageConstant.MSG_MEMBER_INFO_NULL);
                    return jsonObject;
                }
                // A single match must be found directly; an empty search text was already rejected
                // above, so no remote call is made for it.
                MemberInfoDto memberInfoDto = MemberSynchronized.findMemberOne(txtSearch);
                if(memberInfoDto != null){
                    jsonObject.put("memberInfoDto", memberInfoDto);
                }else {
                    jsonObject.put("returnCode", "error");
                    jsonObject.put("message", MessageConstant.MSG_MEMBER_QUERY_NULL);
                    return jsonObject;
                }
                break;
            case 1: // 多个查询
                // Only the first page of at most 10 members matching name, phone or card is
                // offered for picking; more matches are not shown.
                Pages<MemberInfoDto> pages = new Pages<>();
                pages.setCurPage(1);
                pages.setPageSize(10);
                pages.setParams(Utils.getMap("nameOrPhoneOrCard", txtSearch));
                List<MemberInfoDto> memberByPage = MemberSynchronized.findMemberByPage(pages);
                if(Utils.isNotEmpty(memberByPage)){
                    // The member is added only through the dialog's callback. The returned object
                    // holds memberInfoDto only if that callback has run before loadDialog returns;
                    // otherwise it is "ok" with no member.
                    SearchMemberInfoDialog.loadDialog(txtSearch, memberByPage, value -> jsonObject.put("memberInfoDto", value));
                }else {
                    jsonObject.put("returnCode", "error");
                    jsonObject.put("message", MessageConstant.MSG_MEMBER_QUERY_NULL);
                    return jsonObject;
                }
                break;
            default:
        }

        return jsonObject;
    }

    @Override
    public MemberInfoDto memberInfoById(Integer memberId) {
        return MemberSynchronized.findMemberById(memberId);
    }

    /**
     * This and the next three methods forward to ClearDataSynchronized unchanged;
     * clearMemberRecord maps to clearMemberConsumeRecord.
     */
    @Override
    public JSONObject clearMemberFile(Integer shopId, String beginTime, String endTime) {
        return ClearDataSynchronized.clearMemberFile(shopId, beginTime, endTime);
    }

    @Override
    public JSONObject initMemberBalance(Integer shopId) {
        return ClearDataSynchronized.initMemberBalance(shopId);
    }

    @Override
    public JSONObject initMemberIntegral(Integer shopId) {
        return ClearDataSynchronized.initMemberIntegral(shopId);
    }

    @Override
    public JSONObject clearMemberRecord(Integer shopId, String beginTime, String endTime) {
        return ClearDataSynchronized.clearMemberConsumeRecord(shopId, beginTime, endTime);
    }

    @Override
    public Boolean scaleMemberConsumeDeductType(BigDecimal payAmount,  MemberInfoDto memberInfo, MemberSettingEntity memberSettingEntity, MemberAccountRecordEntity accountRecord) {
        //会员消费扣款方式：1：由店员按下面的比例自行设置、2：按充值金额和赠送金额的消费顺序扣款、3：按消费金额的比例进行扣款
        Integer memberConsumeDeductType = memberSettingEntity.getMemberConsumeDeductType();
        //会员消费扣款方式的值，方式 2 中为 1 时先扣充值余额，否则先扣赠送余额
        BigDecimal memberConsumeDeductValue = memberSettingEntity.getMemberConsumeDeductValue();

        // Both balances are read once here and used only for the checks below; the member object
        // itself is not debited.
        BigDecimal giveBalanceAmount = memberInfo.getGiveBalanceAmount();//赠送余额
        BigDecimal rechargeBalanceAmount = memberInfo.getRechargeBalanceAmount();//充值余额

        switch (memberConsumeDeductType){
            case 1://1：由店员按下面的比例自行设置
                // The clerk enters both shares in the dialog, and the callback copies them onto
                // accountRecord.
                OneselfSetMemberAmountDialog.loadDialog(callback -> {
                    BigDecimal rechargeAmount = callback.getBigDecimal("rechargeBalance");
                    BigDecimal giveAmount = callback.getBigDecimal("giveBalance");
                    accountRecord.setRechargeBalancePay(rechargeAmount);
                    accountRecord.setGiveBalancePay(giveAmount);
                }, memberInfo.getMemberName(), rechargeBalanceAmount, giveBalanceAmount, payAmount);
                // If either share is still null after the dialog, the split fails with false; this
                // relies on accountRecord arriving with both fields unset.
                if(accountRecord.getRechargeBalancePay() == null || accountRecord.getGiveBalancePay() == null) {
                    return false;
                }
                break;
            case 2: //2：按充值金额和赠送金额的消费顺序扣款
                // A deduct value of exactly 1 drains recharge first; any other value drains gift
                // first.
                if(BigDecimal.ONE.compareTo(memberConsumeDeductValue) == 0){
                    // 先扣充值余额，不足部分扣赠送余额
                    if(payAmount.compareTo(rechargeBalanceAmount) > 0){
                        // Example: pay 50, recharge 30, gift 40 gives a recharge pay of 30 and a
                        // gift pay of 20; with gift only 10, the 20 left over exceeds it and false
                        // is returned.
                        if(payAmount.subtract(rechargeBalanceAmount).compareTo(giveBalanceAmount) > 0){
                            return false;
                        }
                        accountRecord.setRechargeBalancePay(rechargeBalanceAmount);
                        accountRecord.setGiveBalancePay(payAmount.subtract(rechargeBalanceAmount));
                    }else{
                        accountRecord.setRechargeBalancePay(payAmount);
                        accountRecord.setGiveBalancePay(BigDecimal.ZERO);
                    }
                }else{
                    //先赠送
                    if(payAmount.compareTo(giveBalanceAmount) > 0){
                        if(payAmount.subtract(giveBalanceAmount).compareTo(rechargeBalanceAmount) > 0){
                            return false;
                        }
                        accountRecord.setGiveBalancePay(giveBalanceAmount);
                        accountRecord.setRechargeBalancePay(payAmount.subtract(giveBalanceAmount));
                    }else{
                        accountRecord.setGiveBalancePay(payAmount);
                        accountRecord.setRechargeBalancePay(BigDecimal.ZERO);
                    }
                }
                break;
            case 3: //按消费金额的比例进行扣款
                BigDecimal consumeAmountRatio = memberSettingEntity.getConsumeAmountRatio();
                // The ratio is a percentage of the payment charged to the gift balance, e.g. pay
                // 80 at ratio 25 gives 20.00 from gift and 60.00 from recharge.
                BigDecimal giveBalancePay = payAmount.multiply(consumeAmountRatio).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP);//保留两位小数
                // The gift share is stored before the checks, so a false return leaves it set on
                // the record.
                accountRecord.setGiveBalancePay(giveBalancePay);
                if(giveBalancePay.compareTo(giveBalanceAmount) == 1){
                    MessageDialog.show("赠送金额按消费金额的比例扣款，赠送余额不足");
                    return false;
                }
                BigDecimal rechargeBalancePay = payAmount.subtract(accountRecord.getGiveBalancePay());
                if(rechargeBalancePay.compareTo(rechargeBalanceAmount) == 1){
                    MessageDialog.show("赠送金额按消费金额的比例扣款，充值余额不足");
                    return false;
                }
                accountRecord.setRechargeBalancePay(rechargeBalancePay);
                break;
            // Any other mode splits in proportion to the balances; a zero or negative total
            // balance puts the whole payment on the gift share.
            default :
                /*
                    设置赠送金额和充值金额消费扣款
                 */
                if (memberInfo.getBalanceAmount().compareTo(BigDecimal.ZERO) <= 0 ){
                    accountRecord.setGiveBalancePay(payAmount);
                    accountRecord.setRechargeBalancePay(BigDecimal.ZERO);
                }else{

                    // The gift-to-total ratio is rounded to 2 places before it is multiplied.
                    // Example: gift 30, total 100, pay 50 gives 0.30 × 50 = 15.00 gift and 35.00
                    // recharge; gift 1 of total 3 uses 0.33.
                    accountRecord.setGiveBalancePay((BigDecimal.ZERO.compareTo(giveBalanceAmount) < 0 ? giveBalanceAmount.divide(memberInfo.getBalanceAmount(), 2, BigDecimal.ROUND_HALF_UP).multiply(payAmount):BigDecimal.ZERO));
                    accountRecord.setGiveBalancePay(accountRecord.getGiveBalancePay().setScale(2, BigDecimal.ROUND_HALF_UP));
                    // Caps the gift share at the gift balance, so rounding cannot overdraw it; the
                    // recharge share takes the rest.
                    if(accountRecord.getGiveBalancePay().compareTo(giveBalanceAmount) == 1){
                        accountRecord.setGiveBalancePay(giveBalanceAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                    accountRecord.setRechargeBalancePay(payAmount.subtract(accountRecord.getGiveBalancePay()));

                }
                break;
        }
        return true;
    }

    /**
     * Fills in the member's remaining prepaid goods, once-card count and points cash value. It
     * uses deposits and once-card projects with a nonzero balance and only deposits still valid
     * now, scoped to the session's shop and merchant.
     */
    private MemberInfoDto findDepositAndOnceCard(MemberInfoDto memberInfoDto) {
        Integer memberId = memberInfoDto.getMemberId();
        Map<String, Object> params = Utils.getMap("createTime", "createTime"); // 分页排序条件
        params.put("balanceNumber", 0);
        params.put("afterValidTime", DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
        params.put("shopId", Session.currentSession().getShopId());
        params.put("merchantId", Session.currentSession().getMerchantId());
        params.put("memberId", memberId);
        Pages<MemberDepositEntity> pages = new Pages<>();
        pages.setCurPage(1);
        // Up to 1000 deposit rows are summed, so any beyond the first page are not counted.
        pages.setPageSize(1000);
        pages.setParams(params);
        List<MemberDepositDto> memberDepositEntities = MemberSynchronized.selectDepositRecord(pages);
        // 计算预存商品剩余数量
        if(Utils.isNotEmpty(memberDepositEntities)){
            // depositNum is the total of the remaining quantities, and zero when there are no
            // rows.
            int sum = memberDepositEntities.stream().mapToInt(MemberDepositEntity::getBalanceNumber).sum();
            memberInfoDto.setDepositNum(sum);
        }else {
            memberInfoDto.setDepositNum(Utils.ZERO);
        }
        JSONObject paramJson = new JSONObject();
        paramJson.put("memberId", memberId);
        paramJson.put("createTime", "createTime");
        paramJson.put("balanceCount", 0);

        List<MemberOnceCardProjectEntity> memberOnceCardProjectEntities = MemberSynchronized.selectOnceCardProject(paramJson);

        if(Utils.isNotEmpty(memberOnceCardProjectEntities)){
            // onceCardNum is likewise the total of the remaining counts.
            int sum = memberOnceCardProjectEntities.stream().mapToInt(MemberOnceCardProjectEntity::getBalaceCount).sum();
            memberInfoDto.setOnceCardNum(sum);
        }else {
            memberInfoDto.setOnceCardNum(Utils.ZERO);
        }

        //根据会员设置计算积分抵值  积分抵现金额(积分值/积分兑换比例)
        MemberSettingEntity memberSetting = MemberSynchronized.getMemberSetting();
        Integer comsumptionProportion = memberSetting.getComsumptionProportion();
        if(comsumptionProportion != null) {
            // The cash value is set only when the proportion is positive, which also prevents
            // division by zero. Example: 250 points at proportion 100 gives 2.50.
            if (comsumptionProportion.compareTo(Utils.ZERO) == 1) {
                Integer surplusIntegral = memberInfoDto.getSurplusIntegral();
                BigDecimal pointCreditAmount = BigDecimal.valueOf(surplusIntegral).divide(BigDecimal.valueOf(comsumptionProportion), 2, BigDecimal.ROUND_HALF_UP);//积分抵现金额
                memberInfoDto.setPointCreditAmount(pointCreditAmount);
            }
        }
        return memberInfoDto;
    }

}
