package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dll.CardReaderOperation;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.FacePoseUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.VoiceTools;
import com.hd.supermarket.util.YouxinPayUtils;
import com.hd.supermarket.view.dialog.AllinPayDialog;
import com.hd.supermarket.view.dialog.BichengPayDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.ConsumeMachinePayDialog;
import com.hd.supermarket.view.dialog.DevicePayDialog;
import com.hd.supermarket.view.dialog.LeshuaScanPayDialog;
import com.hd.supermarket.view.dialog.SaoBeiScanPayDialog;
import com.hd.supermarket.view.dialog.SuixingPayDialog;
import com.hd.supermarket.view.dialog.UnionScanPayDialog;
import com.hd.supermarket.view.dialog.YouxinPayDialog;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;

public class SalesPanel extends JPanel implements ILoad, IBindListener {

	private static String prePackagingMode = "预包装模式";

	protected static JItemsTable tbOrderItem;// 订单面板

	/**
	 * 右边的会员面板
	 */
	protected SalesMemberPanel salesMemberPanel;

	/**
	 * This flag is volatile so a change made on another thread is seen at the start of the next
	 * checkout.
	 */
	public  static volatile boolean simulateCashMode=false;

	private OrderInfoDto orderInfo;

	private List<OrderItemDto> orderItems;

	/**
	 * 按支付方式结账：校验订单、处理抹零，成功后开新单并语音播报
	 */
	protected void doCheckoutAction(String quickPaymentName) {
		try{
		Boolean preMode = ConfigProperties.getPrePackagingMode();
		if (preMode) {
			MessageDialog.show(prePackagingMode + "已经开启");
			return;
		}
		// 模拟模式下走模拟结账
		if (simulateCashMode) {
			doSimulateCheckout(quickPaymentName);
			return;
		}
		// The lock is taken only after the pre-packaging and simulation checks. It is held until
		// the finally block.
		Work.lockCheckout();
		boolean b;
		String returnCode;
		JSONObject jsonObject=new JSONObject();
		String speakPayName = "现金支付";
		String speakPayMsg = "收款";

		int row = tbOrderItem.getSelectedRow();
		// Checkout needs a selected row and a true result from downOrder. Otherwise the method
		// returns before reloading the order.
		if (row < 0 || SalesPanel.this.downOrder() == false) {
			return;
		} else {
			ServiceResult<OrderInfoDto> serviceResult = GetSqlite.getInstance().getOrderService()
					.findOrderInfoDto(orderInfo.getId());
			if (serviceResult.isSuccess()){
				// This local variable shadows the field. From here on, orderInfo means the freshly
				// reloaded record, so the status check uses stored data rather than in-memory
				// state.
				OrderInfoDto orderInfo = serviceResult
						.getResult();
			// Only an order whose status equals ZERO may be checked out.
			if (Utils.ZERO.compareTo(orderInfo.getOrderStatus()) != 0) {
				MessageDialog.show(MessageConstant.MSG_ORDER_STATUS_ABNORMAL);
				return;
			}
			// An orderType of ONE marks a return. It switches the spoken word to a refund and
			// disables wipe-zero.
			boolean isReturn = Utils.ONE.equals(orderInfo.getOrderType());
			if(isReturn){
				speakPayMsg = "退款";
			}
			/**
			 * 如果整单是退款，不处理抹零
			 */
			/** 计算抹零信息 **/
			BigDecimal wipeAmount = BigDecimal.ZERO;
			// Wipe-zero applies only when both config switches are on, the total is positive, the
			// payment is not memberCard, and the order is not a return. The total is replaced by
			// the wiped value.
			if (Config.isWipeZero() && Utils.greaterZero(orderInfo.getTotalAmount())
					&& ConfigProperties.isSalesWipeZero() && !("memberCard".equals(quickPaymentName))&&!isReturn) {
				// 开启抹零
				BigDecimal wipeZero = GetSqlite.getInstance().getOrderService().wipeZero(orderInfo.getTotalAmount());
				wipeAmount = GetSqlite.getInstance().getOrderService().wipeAmount(orderInfo.getTotalAmount(),
						wipeZero);
				// 抹零处理
				orderInfo.setTotalAmount(wipeZero);
			}
			// The wipe amount is always set. It stays zero when no wipe took place.
			orderInfo.setRWipeAmount(wipeAmount);

				MemberInfoDto memberInfoDto = salesMemberPanel.getMemberInfoDto();
				switch (quickPaymentName) {
						case "cash":
							MemberOrderDto memberOrderDtoCash = null;
							if (memberInfoDto != null) {
								/** 会员 **/
								BaseDto baseDto = GetSqlite.getInstance().getOrderService().notMemberPay(orderInfo,
										memberInfoDto, 1);
								if (!baseDto.isSuccess()) {
									MessageDialog.show(baseDto.getMsgString());
									return;
								}
								memberOrderDtoCash = baseDto.getObject(MemberOrderDto.class);
								orderInfo.setMember(memberInfoDto);
							}
							// Cash has no provider response, so a BaseDto with ERROR_CODE is
							// passed in that argument.
							jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
									PaymentType.CASH, new BaseDto(BaseDto.ERROR_CODE, null), memberOrderDtoCash);
							break;
						case "memberCard":
							speakPayName = "会员支付";
							if (memberInfoDto == null) {
								JNumberDialog.loadDialog(MessageConstant.MSG_MEMBER_INFO_TXT, (value) ->{
											Integer memberSearchType = ConfigProperties.getMemberSearchType();
											// Empty input falls back to the card reader and forces
											// search type ZERO. If that is empty too, the callback
											// returns false. downOrder runs even when the lookup
											// found no member.
											if (Utils.isEmpty(value)) {
												value = CardReaderOperation.cardNumber();
												memberSearchType = Utils.ZERO;
											}
											if (Utils.isEmpty(value)) {
												MessageDialog.show(MessageConstant.MSG_MEMBER_INFO_NULL);
												return false;
											}
											JSONObject memberInfoJson = GetSqlite.getInstance().getMemberService().findMemberInfoDto(value,
													memberSearchType);
											String memberReturnCode = memberInfoJson.getString("returnCode");
											if ("ok".equals(memberReturnCode)
													&& Utils.isNotEmpty(memberInfoJson.getString("memberInfoDto"))) {
												MemberInfoDto memberInfoDto1 = JSON.parseObject(
														memberInfoJson.getJSONObject("memberInfoDto").toJSONString(),
														MemberInfoDto.class);
												salesMemberPanel.addMemberInfo(memberInfoDto1);
											} else {
												MessageDialog.show(MessageConstant.MSG_MEMBER_QUERY_NULL);
											}
											SalesPanel.this.downOrder();
											return Boolean.TRUE;
										});
							}
							// doMemberPay runs whether or not the dialog above found a member. An
							// error return code stops here, and other codes continue to the common
							// result handling.
							jsonObject = doMemberPay(true);
							returnCode = jsonObject.getString("returnCode");
							if("error".equalsIgnoreCase(returnCode)){
								return;
							}
							break;
						case "wechat":
							speakPayName = "微信支付";
							MemberOrderDto memberOrderDtoWechat = null;
							if (memberInfoDto != null) {
								/** 会员 **/
								BaseDto baseDto = GetSqlite.getInstance().getOrderService().notMemberPay(orderInfo,
										memberInfoDto, 3);
								if (!baseDto.isSuccess()) {
									MessageDialog.show(baseDto.getMsgString());
									return;
								}
								memberOrderDtoWechat = baseDto.getObject(MemberOrderDto.class);
								orderInfo.setMember(memberInfoDto);
							}
							jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
									PaymentType.WECHAT_PAY, new BaseDto(BaseDto.ERROR_CODE, null),memberOrderDtoWechat);
							break;
						case "alipay":
							speakPayName = "支付宝支付";
							MemberOrderDto memberOrderDtoAlipay = null;
							if (memberInfoDto != null) {
								/** 会员 **/
								BaseDto baseDto = GetSqlite.getInstance().getOrderService().notMemberPay(orderInfo,
										memberInfoDto, 4);
								if (!baseDto.isSuccess()) {
									MessageDialog.show(baseDto.getMsgString());
									return;
								}
								memberOrderDtoAlipay = baseDto.getObject(MemberOrderDto.class);
								orderInfo.setMember(memberInfoDto);
							}
							jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
									PaymentType.ALIPAY, new BaseDto(BaseDto.ERROR_CODE, null),memberOrderDtoAlipay);
							break;
						case "consumeMachine":
							speakPayName = "消费机支付";
							// A zero or negative total skips the device dialog and is handed to
							// the btnCheckout action instead. The same rule applies to the other
							// device and online payment branches.
							if (!Utils.greaterZero(orderInfo.getTotalAmount())) {
								doAction("btnCheckout");
								return;
							}
							BaseDto baseDto = ConsumeMachinePayDialog.loadDialog(orderInfo.getTotalAmount());
							if (baseDto.isSuccess()) {
								jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
										PaymentType.CONSUME_MACHINE, baseDto, null);
							} else {
								int code = baseDto.getCode();
								// Code -99 returns without a message. Any other failure code shows
								// the dialog's message.
								if (code == -99) {
									return;
								}
								MessageDialog.show(baseDto.getMsgString());
								return;
							}
							break;
					case "youxinPay":
						speakPayName = "优信支付";
						if (!Utils.greaterZero(orderInfo.getTotalAmount())) {
							doAction("btnCheckout");
							return;
						}
						boolean youxinPayReady = !Utils.isEmpty(ConfigProperties.youxinPayAppid())
								&& !Utils.isEmpty(ConfigProperties.youxinPayAccessToken());
						if (!youxinPayReady) {
							MessageDialog.show(MessageConstant.MSG_YOUXIN_PAY_CONFIG);
							return;
						}
						BaseDto youxinBaseDto = YouxinPayDialog.loadDialog(orderInfo.getTotalAmount(), orderInfo.getOrderCode());
						if (youxinBaseDto.isSuccess()) {
							jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
									PaymentType.YOUXIN_PAY, youxinBaseDto, null);
						} else {
							// A failed Youxin dialog may still have charged part of the amount.
							// When pay_amount is above zero, a refund is attempted using
							// pay_order_no, falling back to the order code. No order is recorded
							// in any of these cases.
							JSONObject youxinPhase = youxinBaseDto.getJSONObject();
							BigDecimal youxinAmount = youxinPhase == null ? null : youxinPhase.getBigDecimal("pay_amount");
							if (youxinAmount != null && youxinAmount.compareTo(BigDecimal.ZERO) > 0) {
								String youxinPayOrderNo = youxinPhase.getString("pay_order_no");
								if (Utils.isEmpty(youxinPayOrderNo)) {
									youxinPayOrderNo = orderInfo.getOrderCode();
								}
								if (Utils.isNotEmpty(youxinPayOrderNo)) {
									BaseDto youxinRefundDto = YouxinPayUtils.orderRefund(youxinPayOrderNo, youxinAmount, null,
											"零售优信部分支付取消");
									if (youxinRefundDto.isSuccess()) {
										MessageDialog.show(String.format("优信已扣%s元已退回，请更换其他支付方式",
												youxinAmount.stripTrailingZeros().toPlainString()));
									} else {
										MessageDialog.show("优信已扣" + youxinAmount.stripTrailingZeros().toPlainString()
												+ "元，退款失败:" + youxinRefundDto.getMsgString());
									}
								} else {
									MessageDialog.show("优信已扣" + youxinAmount.stripTrailingZeros().toPlainString()
											+ "元，未获取到支付单号，请到优信后台手工退款");
								}
								return;
							} else if (!"NO_ACTION".equals(youxinBaseDto.getMsgString())) {
								MessageDialog.show(youxinBaseDto.getMsgString());
							}
							return;
						}
						break;
						case "scan":
							speakPayName = "扫码支付";
							if (!Utils.greaterZero(orderInfo.getTotalAmount())) {
								doAction("btnCheckout");
								return;
							}
							// 扫码支付
							MemberOrderDto memberOrderDtoScan = null;
							Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
							BaseDto baseDto1 = new BaseDto();
							// payConfig selects the scan dialog: 0, 1, 2, 3, 4, 5 and 7 each have
							// a provider. Any other value stops with the configure-online-payment
							// message.
							if (payConfig.compareTo(Utils.ZERO) == 0) {
								baseDto1 = SaoBeiScanPayDialog.loadDialog(orderInfo.getTotalAmount());
								// 若为会员支付,直接在这里支付完成
								if (baseDto1.isSuccess() && memberInfoDto != null) {
									memberInfoDto.setPayOpenid(baseDto1.getData());
									orderInfo.setMember(memberInfoDto);
								}else if(BaseDto.MEMBER_CODE==baseDto1.getCode()){
									MemberInfoDto memberInfoDto1 = JSON.parseObject(
											baseDto1.getMsgString(),
											MemberInfoDto.class);
									salesMemberPanel.addMemberInfo(memberInfoDto1);
									b = SalesPanel.this.downOrder();
									if(b){
										JSONObject doMemberPay = doMemberPay(false);
										returnCode = doMemberPay.getString("returnCode");
										if ("ok".equals(returnCode)) {
											successOrder(orderInfo,"会员支付");
											return;
										}
									}
									MessageDialog.show(MessageConstant.MSG_ORDER_FAILURE);
									return;
								}
							}else if(payConfig.compareTo(Utils.ONE) == 0){
								baseDto1 = LeshuaScanPayDialog.loadDialog(orderInfo.getTotalAmount());
							}else  if(Utils.TWO.equals(payConfig)){
								baseDto1 = UnionScanPayDialog.loadDialog(orderInfo.getTotalAmount());
							}else  if(Integer.valueOf(3).equals(payConfig)){
								List<OrderItemDto> orderItems = orderInfo.getOrderItems();
								baseDto1 = DevicePayDialog.loadDialog(orderInfo.getTotalAmount(), orderItems);
							}else if(Integer.valueOf(4).equals(payConfig)){
								baseDto1 = SuixingPayDialog.loadDialog(orderInfo.getTotalAmount(),null, orderInfo.getOrderItems());
								// 若为会员支付,直接在这里支付完成
								if (baseDto1.isSuccess() && memberInfoDto != null) {
									memberInfoDto.setPayOpenid(baseDto1.getData());
									orderInfo.setMember(memberInfoDto);
								}else if(BaseDto.MEMBER_CODE==baseDto1.getCode()){
									MemberInfoDto memberInfoDto1 = JSON.parseObject(
											baseDto1.getMsgString(),
											MemberInfoDto.class);
									salesMemberPanel.addMemberInfo(memberInfoDto1);
									b = SalesPanel.this.downOrder();
									if(b){
										JSONObject doMemberPay = doMemberPay(false);
										returnCode = doMemberPay.getString("returnCode");
										if ("ok".equals(returnCode)) {
											successOrder(orderInfo,"会员支付");
											return;
										}
									}
									MessageDialog.show(MessageConstant.MSG_ORDER_FAILURE);
									return;
								}
							}else if(Integer.valueOf(5).equals(payConfig)){
								baseDto1 = BichengPayDialog.loadDialog(orderInfo.getTotalAmount());
							}else if(Integer.valueOf(7).equals(payConfig)){
								baseDto1 = AllinPayDialog.loadDialog(orderInfo.getTotalAmount());
							}else{
								MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
								return;
							}
							// Every scan provider's result is recorded as PaymentType.SAOBEI_PAY.
							// memberOrderDtoScan stays null on this path.
							if (baseDto1.isSuccess()) {
								jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo,
										PaymentType.SAOBEI_PAY, baseDto1, memberOrderDtoScan);
							} else {
								int code = baseDto1.getCode();
								if (code == -99) {
									return;
								}
								MessageDialog.show(baseDto1.getMsgString());
								return;
							}
							break;
						case "face":
							speakPayName = "刷脸支付";
							if (!Utils.greaterZero(orderInfo.getTotalAmount())) {
								doAction("btnCheckout");
								return;
							}
							MemberOrderDto memberOrderDtoFace = null;
							Integer payConfigFace = Session.currentSession().getShopEntity().getPayConfig();
							// Face pay is offered only for payConfig 0 or 4.
							if ((payConfigFace.compareTo(Utils.ZERO) == 0)|| Integer.valueOf(4).equals(payConfigFace) ) {
								orderInfo.getTotalAmount();
								// The face payment is recorded against these deep copies, not
								// against orderInfo. Wipe and member changes made above are in the
								// copy; anything changed on orderInfo after this point does not
								// reach the saved payment.
								OrderInfoDto orderInfoDto = Utils.deepCopy(orderInfo, OrderInfoDto.class);
								MemberOrderDto deepCopy = Utils.deepCopy(memberOrderDtoFace, MemberOrderDto.class);
								// The amount is sent in cents, and intValue truncates any
								// fraction. For example, 12.30 becomes 1230, and 12.345 becomes
								// 1234.
								String total_fee= String.valueOf(orderInfo.getTotalAmount().multiply(BigDecimal.valueOf(100)).intValue());
								String name= Session.currentSession().getShopEntity().getName();
								boolean isFaceSuccess;
								// This map is shared with the worker thread. faceSuccess starts
								// false, so a cancelled or unfinished attempt is read as a
								// failure.
								Map<String, Object> parasMap=new HashMap<>();
								parasMap.put("faceSuccess", false);
								//开启刷脸提示接口
								ThreadTool.execute(()->{
										JSONObject facePay = FacePoseUtils.facePay(total_fee, name);
										String face_return_code = facePay.getString("return_code");
										String face_return_msg = facePay.getString("return_msg");
										//支付成功
										if("SUCCESS".equals(face_return_code) && "SUCCESS".equals(face_return_msg) ){
											JSONObject data = facePay.getJSONObject("data");
											parasMap.put("faceSuccess", true);
											parasMap.put("data", data);
										}else{
											if ("SYSTEMERROR".equals(face_return_code) && "Unable to get device SN".equals(face_return_msg)) {
												MessageDialog.show(MessageConstant.MSG_IS_NOT_SCANNING_DEVICE);
											} else if ("USER_CANCEL".equals(face_return_code) && "user cancel face pay".equals(face_return_msg)) {
												MessageDialog.show(MessageConstant.MSG_ORDER_USER_CANCEL);
											} else {
												MessageDialog.show(face_return_msg);
											}
											//没有支付成功
											parasMap.put("faceSuccess", false);
										}
									//主动关闭弹窗
									ConfirmDialog.closeShow();
								});
								// A true result from cancelPrompt means the prompt was dismissed
								// by the cashier, so face pay is stopped. If the stop call fails,
								// it is retried once after one second and the flow falls through
								// to read the worker's result, because the payment may still have
								// gone through.
								boolean show = ConfirmDialog.cancelPrompt(MessageConstant.MSG_IS_NOW_FACE_PAY);
								if(show){
									JSONObject stopWxPayFace = FacePoseUtils.stopWxPayFace();
									String stop_return_code = stopWxPayFace.getString("returnCode");
									String stop_return_msg = stopWxPayFace.getString("returnMsg");
									if("SUCCESS".equals(stop_return_code) &&"SUCCESS".equals(stop_return_msg)){
										return;
									}else{
										//关闭失败，重复关闭
										try {
											Thread.sleep(1000);
											FacePoseUtils.stopWxPayFace();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								isFaceSuccess = Boolean.valueOf(Utils.toString(parasMap.get("faceSuccess")));
								if(!isFaceSuccess){
									return;
								}
								String toString = Utils.toString(parasMap.get("data"));
								JSONObject data = JSON.parseObject(toString);
								data.getString("pay_type");
								BaseDto baseDto2 =new BaseDto();
								// The message field carries the face-pay data JSON to
								// onlinePaymentOrder.
								baseDto2.setCode(0);
								baseDto2.setMsg("SUCCESS");
								baseDto2.setMsg(JSON.toJSONString(data));
								jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfoDto,
										PaymentType.FACE_PAY, baseDto2, deepCopy);
							} else {
								MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
								return;
							}
							break;
						default:
							break;
					}
			// An unknown payment name leaves jsonObject empty, so returnCode is null and the
			// failure branch is taken.
			returnCode = jsonObject.getString("returnCode");
			String message = jsonObject.getString("message");
			if ("ok".equals(returnCode)) {
					checkOutOnceCard(orderInfo);
				newOrder();
				showIncomeAndChange(orderInfo.getTotalAmount(),BigDecimal.ZERO);
				// 结账播报结果
				VoiceTools.speakingCheckout(String.format("%s%s%s元", speakPayName, speakPayMsg, orderInfo.getTotalAmount().abs().stripTrailingZeros().toPlainString()));
			} else {
				MessageDialog.show(message);
			}
			}else{
				MessageDialog.show(MessageConstant.MSG_ORDER_STATUS_ABNORMAL);
				return;
			}
		}}finally {
			// This finally block runs on every exit from the method, including the pre-packaging
			// and simulation returns that happen before the lock is taken. The checkout lock is
			// therefore always released and reset, whichever branch returned.
			Work.unLockCheckout();
			Work.initLock();//结账完成后锁定清空
		}
	}

}
