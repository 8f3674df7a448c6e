package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MemberShowMsgDialog;
import com.hd.supermarket.view.dialog.PasswordCheckDialog;
import com.hd.supermarket.view.dialog.SendSmsVerifyDialog;
import java.math.BigDecimal;
import javax.swing.JPanel;

public class SalesPanel extends JPanel implements ILoad, IBindListener {
	protected SalesMemberPanel salesMemberPanel;
	private static boolean isFlag;//校验是否合法
	private OrderInfoDto orderInfo;
	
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
		isFlag = true;
		MemberSettingEntity memberSettingEntity = MemberSynchronized.getMemberSetting();
		if (isShow) {
			// The first dialog argument is false when the balance is below the total; a declined
			// dialog aborts in both cases.
			if (memberInfo.getBalanceAmount().compareTo(orderInfo.getTotalAmount()) < 0) {//提示余额不足
				Boolean aBoolean = MemberShowMsgDialog.loadDialog(false, memberInfo, orderInfo.getTotalAmount());
				if (!aBoolean) {
					jsonObject.put("returnCode", "error");
					return jsonObject;
				}
			} else {
				Boolean aBoolean = MemberShowMsgDialog.loadDialog(true, memberInfo, orderInfo.getTotalAmount());
				if (!aBoolean) {
					jsonObject.put("returnCode", "error");
					return jsonObject;
				}
			}
			if (Utils.ONE.equals(memberSettingEntity.getIsSendVerificationCode())) {//收银短信验证码是否开启
				// With SMS verification on, the charge goes ahead only if the dialog callback has
				// set isFlag back to true by the time it is checked below.
				isFlag = false;
				SendSmsVerifyDialog.loadDialog(flag -> isFlag = flag, memberInfo);
			} else {
				if (!PasswordCheckDialog.checkMemberPassword(memberInfo)) {
					jsonObject.put("returnCode", "error");
					return jsonObject;
				}
			}
		}
		orderInfo.setMember(memberInfo);
		if (isFlag) {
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
}
