/*
 * Adds member balance and, when allowed, points-for-cash options ahead of the base payment
 * options, and processes a payment according to the selected option's component name. load stores
 * the points flag in a static field before constructing the panel. initPaymentValue reads that
 * flag together with the member settings it fetches, and callPayment later uses those same stored
 * settings. Non-member options are passed on to the base callPayment.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.SendSmsVerifyDialog;

import java.awt.FlowLayout;
import java.math.BigDecimal;

import javax.swing.JLabel;

/************
	 * 会员收款方式
	 *
	 */
	public class MemberPaymentMethodPanel extends PaymentMethodPanel{
		
		/**
		 * Static, so it is shared by every instance; load overwrites it before each new panel is
		 * built.
		 */
		private static boolean useIntegral;
		
		/**
		 * Static so the SMS dialog callback lambda can assign it; the balance branch reads
		 * whatever value the callback has set by that point.
		 */
		static Boolean  verified;
		static MemberSettingEntity memberSetting;

		public static MemberPaymentMethodPanel load(boolean useIntegral) {
			MemberPaymentMethodPanel.useIntegral = useIntegral;
			return new MemberPaymentMethodPanel();
		}
		
		public MemberPaymentMethodPanel(){
			setLayout(new FlowLayout(FlowLayout.LEFT,10,10));
	        setBorder(App.Swing.BUTTON_BORDER);
		}
		
		@Override
		protected void initPaymentValue(){
			//获取会员设置值
			memberSetting = MemberSynchronized.getMemberSetting();
			lblDefault = crateLabel("memberBalance","F8: 会员余额",119);
			add(lblDefault);
			//会员积分
			Integer isOpenPointCredit = memberSetting.getIsOpenPointCredit();
			// The points option appears only when the caller asked for it and the member setting's
			// isOpenPointCredit equals Utils.ONE.
			if(useIntegral && Utils.ONE.equals(isOpenPointCredit)) {
				add(crateLabel("memberIntegral","F7: 积分抵现",118));
			}
			super.initPaymentValue();
		}

		/******
		 * 是否会员支付
		 */
		public Boolean isMemberPay(){
			// True when either member option (balance or points) is the selected label.
			JLabel selected = paymentMouse.getSelected();
			if("memberBalance".equals(selected.getName())||
					"memberIntegral".equals(selected.getName())) {
				return true;
			}
			return false;
		}
		
		/*****
		 * 是否使用积分支付
		 */
		public Boolean isMemberIntegralPay() {
			JLabel selected = paymentMouse.getSelected();
			if("memberIntegral".equals(selected.getName())) {
				return true;
			}
			return false;
		}
		
		/*****
		 *会员支付
		 */
		public BaseDto callPayment(BigDecimal amount, MemberInfoDto memberInfoDto) {
			JLabel selected = paymentMouse.getSelected();
			//支付结果
			BaseDto result = new BaseDto();
			PaymentRecord paymentRecord = Common.createPaymentRecord();
			paymentRecord.setPaymentAmount(amount);
			result.setMsg(paymentRecord);
			switch (selected.getName()) {
			case "memberBalance":
				//弹出对话框验证发送验证码
				Integer isSend = memberSetting.getIsSendVerificationCode();
				verified = true;
				// When verification codes are enabled, verified starts false and only the dialog
				// callback can set it true.
				if (Utils.ONE.equals(isSend)) {
					verified = false;
					SendSmsVerifyDialog.loadDialog(passed -> verified = passed, memberInfoDto);
				}
				if (verified) {
					//余额检查
					BigDecimal balanceAmount = memberInfoDto.getBalanceAmount();
					// For example, a balance of 50 and an amount of 60 give an error result
					// instead of a record.
					if (amount.compareTo(balanceAmount) > 0) {
						result.setCode(BaseDto.ERROR_CODE);
						result.setMsg("会员余额不足，请使用其他支付方式!");
						return result;
					}
					paymentRecord.setPaymentMethod(12);
				} else {

					result.setCode(BaseDto.ERROR_CODE);
					result.setMsg("请校验验证码！");
					return result;
				}
				break;
				case "memberIntegral":
					//获取兑现比例
					BigDecimal pointCredit = memberSetting.getPointCredit();
					Integer surplusIntegral = memberInfoDto.getSurplusIntegral();
					// Points needed are amount × pointCredit. For example, 10 × 100 needs 1000
					// points, so 800 remaining points is refused.
					if(BigDecimal.valueOf(surplusIntegral).compareTo(amount.multiply(pointCredit))== -1){
						result.setCode(BaseDto.ERROR_CODE);
						result.setMsg("会员积分不足，请使用其他支付方式!");
						return result;
					}
					paymentRecord.setPaymentMethod(16);
					paymentRecord.setMethodExchange(pointCredit);
					paymentRecord.setPartyId(memberInfoDto.getMemberId().longValue());
					break;
				default:
					// Any other option name is handled by the base class's payment logic.
					result =callPayment(amount);
					break;
			}
			return result;
		}
	}
