/*
 * Shows a row of clickable payment-method labels and turns the chosen one into a payment result
 * for a checkout amount. The constructor fills an ordered map of method names to "text__keyCode"
 * strings, builds one label per entry with a mouse listener and a hot key, then highlights the
 * cash label. Both listeners share one SelectLabelListener that tracks the current selection.
 * callPayment reads that selection, builds a PaymentRecord, and for scan payments opens the
 * provider dialog chosen by the shop's pay configuration.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.SaobeiBarcodepay;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.service.impl.CommodityServiceImpl;
import com.hd.supermarket.swing.event.SelectLabelListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.VoiceTools;
import com.hd.supermarket.view.dialog.BichengPayDialog;
import com.hd.supermarket.view.dialog.DevicePayDialog;
import com.hd.supermarket.view.dialog.LeshuaScanPayDialog;
import com.hd.supermarket.view.dialog.OtherPaymentDialog;
import com.hd.supermarket.view.dialog.SaoBeiScanPayDialog;
import com.hd.supermarket.view.dialog.SuixingPayDialog;
import com.hd.supermarket.view.dialog.UnionScanPayDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PaymentMethodPanel extends JPanel {

	/**
	 * Maps label name to "display text__key code"; LinkedHashMap keeps insertion order, so labels
	 * are added left to right in the order initPaymentValue puts them.
	 */
	protected Map<String, String> paymentValues;
	/**
	 * First label whose name is "cash"; pack highlights it as the starting selection.
	 */
	protected JLabel lblDefault;

	/**
	 * Create the panel.
	 */
	public PaymentMethodPanel() {
		// paymentMouse and paymentActionListener are field initializers, so they already exist
		// here because they run before this constructor body.
		setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		setBorder(App.Swing.BUTTON_BORDER);
		// Must run before pack, since pack reads lblDefault, which is set while labels are built.
		initComponents();
		pack();
	}

	protected void pack() {
		paymentMouse.selectedStyle(lblDefault);
	}

	protected void initComponents() {
		initPaymentValue();
		// Example: "F2: 现 金__113" splits into text "F2: 现 金" and key code 113; the text must not
		// itself contain "__" or values[1] would be wrong.
		paymentValues.forEach((k, v) -> {
			String[] values = v.split("__");
			JLabel lbl = crateLabel(k, values[0], Integer.parseInt(values[1]));
			paymentMouse.basicStyle(lbl);
			// The null check keeps the first "cash" entry if one is ever seen again.
			if (lblDefault == null && "cash".equals(k)) {
				lblDefault = lbl;
			}
			add(lbl);
		});
	}

	protected JLabel crateLabel(String name, String text, int keyCode) {
		JLabel lbl = new JLabel();
		lbl.setName(name);
		lbl.setText(text);
		lbl.setOpaque(true);
		lbl.setBackground(Color.WHITE);
		lbl.setBorder(App.Swing.BUTTON_BORDER);

		// Pressing the key fires paymentActionListener, whose actionPerformed casts the event
		// source to JLabel and selects it.
		HotKeyConfig.bindHotKey(lbl, paymentActionListener, keyCode, 0);

		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setPreferredSize(new Dimension(120, 40));

		lbl.addMouseListener(paymentMouse);
		return lbl;
	}

	protected void initPaymentValue() {
		// Creates the map only once; put replaces the value of an existing key but keeps its
		// original position.
		if (paymentValues == null) {
			paymentValues = new LinkedHashMap<>();
		}
		paymentValues.put("cash", "F2: 现 金__113");
		paymentValues.put("union", "F3: 银 联__114");
		paymentValues.put("aliPay", "F4: 支付宝__115");
		paymentValues.put("wechatPay", "F5: 微 信__116");
		paymentValues.put("scan", "F6: 扫码支付__117");
	}

	/**
	 * Returns a BaseDto whose msg is the filled PaymentRecord when no branch replaces it; scan
	 * failures return the provider dialog's own BaseDto instead, so the record is dropped.
	 */
	public BaseDto callPayment(BigDecimal amount) {
		JLabel selected = paymentMouse.getSelected();
		BaseDto result = new BaseDto();
		PaymentRecord paymentRecord = new PaymentRecord();
		paymentRecord.setCreateTime(new Date());
		paymentRecord.setLastUpdateTime(paymentRecord.getCreateTime());
		// Create, last-update and statistics times all derive from the same Date, so they agree.
		paymentRecord.setStatisticsTime(Common.handleTimeToStatisticsTime(paymentRecord.getCreateTime()));
		paymentRecord.setPaymentAmount(amount);
		paymentRecord.setLastUpdateId(Session.currentSession().getUserId());
		paymentRecord.setMerchantId(Session.currentSession().getMerchantId());
		paymentRecord.setShopId(Session.currentSession().getShopId());
		paymentRecord.setScanPay(false);
		paymentRecord.setRecordType(0);
		result.setMsg(paymentRecord);
		String payName = "";
		// Method codes set here: cash 0, union 1, wechatPay 2, aliPay 3, scan 4, other 9.
		switch (selected.getName()) {
		case "cash":
			paymentRecord.setPaymentMethod(0);
			payName = "现金支付";
			break;
		case "union":
			payName = "银联支付";
			paymentRecord.setPaymentMethod(1);
			break;
		case "wechatPay":
			payName = "微信支付";
			paymentRecord.setPaymentMethod(2);
			break;
		case "aliPay":
			payName = "支付宝支付";
			paymentRecord.setPaymentMethod(3);
			break;
		case "scan":
			payName = "扫码支付";
			paymentRecord.setScanPay(true);
			paymentRecord.setPaymentMethod(4);
			// Rejects zero or negative amounts before any dialog opens, returning code 1 without
			// speaking.
			if (amount.compareTo(BigDecimal.ZERO) <= 0) {
				result.setCode(1);
				result.setMsg("扫码支付不能小于等于0");
				return result;
			}
			// The shop's payConfig picks the scan provider: 0, 1, 2, 3, 4 or 5; any other value
			// yields an error result.
			if (Utils.ZERO.equals(Session.currentSession().getShopEntity().getPayConfig())) {// SaoBei scan pay
				BaseDto payResult = SaoBeiScanPayDialog.loadDialog(amount);
				if (payResult.isSuccess()) {
					SaobeiBarcodepay saoBeiEntity = payResult.getObject(SaobeiBarcodepay.class);
					// Each provider branch stores that provider's own trade number as scanPayCode
					// and its raw response as JSON in unionJsonObj.
					paymentRecord.setScanPayCode(saoBeiEntity.getOutTradeNo());
					paymentRecord.setUnionJsonObj(JSON.toJSONString(saoBeiEntity));
				} else {
					result = payResult;
				}
			} else if (Utils.ONE.equals(Session.currentSession().getShopEntity().getPayConfig())) {// Leshua scan pay
				BaseDto payResult = LeshuaScanPayDialog.loadDialog(amount);
				if (payResult.isSuccess()) {
					JSONObject jsonObject = payResult.getJSONObject();

					paymentRecord.setScanPayCode(jsonObject.getString("leshua_order_id"));
					paymentRecord.setUnionJsonObj(JSON.toJSONString(jsonObject));
				} else {
					result = payResult;
				}
			} else if (Utils.TWO.equals(Session.currentSession().getShopEntity().getPayConfig())) {// Union scan pay
				BaseDto baseDto = UnionScanPayDialog.loadDialog(amount);
				String msgString = baseDto.getMsgString();
				// The message is parsed before the success check, so it must be JSON-parsable on
				// failure too.
				JSONObject jsonObject = JSON.parseObject(msgString);
				if (baseDto.isSuccess()) {
					JSONObject data = jsonObject.getJSONObject("data");
					String orderNumber = data.getString("ordernumber");
					paymentRecord.setScanPay(true);
					paymentRecord.setScanPayCode(orderNumber);
					paymentRecord.setUnionJsonObj(data.toJSONString());
				} else {
					result = baseDto;
				}

			} else if (Integer.valueOf(3).equals(Session.currentSession().getShopEntity().getPayConfig())) {// payment device

				// The device dialog needs order lines, so the whole amount becomes one no-barcode
				// item with quantity 1 and nothing returned.
				List<OrderItemDto> orderItems = new ArrayList<>();
				OrderItemDto orderItem = new OrderItemDto();
				orderItem.setCommodityBarcode(CommodityServiceImpl.noBarCodeCommodityBarCode);
				orderItem.setCommodityName(CommodityServiceImpl.noBarCodeCommodityName);
				orderItem.setFinalPrice(paymentRecord.getPaymentAmount());
				orderItem.setQuantity(BigDecimal.ONE);
				orderItem.setReturnQty(BigDecimal.ZERO);
				orderItems.add(orderItem);
				BaseDto baseDto = DevicePayDialog.loadDialog(paymentRecord.getPaymentAmount(), orderItems);
				String msgString = baseDto.getMsgString();
				JSONObject jsonObject = JSON.parseObject(msgString);
				if (baseDto.isSuccess()) {
					paymentRecord.setScanPay(true);
					paymentRecord.setScanPayCode(jsonObject.getString("out_trade_no"));
					paymentRecord.setUnionJsonObj(jsonObject.toJSONString());
				} else {
					result = baseDto;
				}
			} else if (Integer.valueOf(4).equals(Session.currentSession().getShopEntity().getPayConfig())) {// Suixing scan pay
				BaseDto baseDto = SuixingPayDialog.loadDialog(paymentRecord.getPaymentAmount());
				String msgString = baseDto.getMsgString();
				JSONObject jsonObject = JSON.parseObject(msgString);
				if (baseDto.isSuccess()) {
					paymentRecord.setScanPay(true);
					paymentRecord.setScanPayCode(jsonObject.getString("ordNo"));
					paymentRecord.setUnionJsonObj(jsonObject.toJSONString());
				} else {
					result = baseDto;
				}
			} else if (Integer.valueOf(5).equals(Session.currentSession().getShopEntity().getPayConfig())) {// Bicheng scan pay
				BaseDto baseDto = BichengPayDialog.loadDialog(paymentRecord.getPaymentAmount());
				String msgString = baseDto.getMsgString();
				JSONObject jsonObject = JSON.parseObject(msgString);
				if (baseDto.isSuccess()) {
					paymentRecord.setScanPay(true);
					paymentRecord.setScanPayCode(jsonObject.getString("outTradeNo"));
					paymentRecord.setUnionJsonObj(jsonObject.toJSONString());
				} else {
					result = baseDto;
				}
			} else {
				result = new BaseDto(BaseDto.ERROR_CODE, "还未配置扫码支付信息");
			}

			break;
		case "other":
			paymentRecord.setPaymentMethod(9);
			// The dialog's callback is empty, so this branch always returns code -99 and leaves
			// payName empty.
			result = new BaseDto(-99, "No action");
			OtherPaymentDialog.loadDialog((value) -> {

			});
			break;
		}
		// Only the named methods that succeeded are announced; an empty payName skips speech.
		if (Utils.isNotEmpty(payName) && result.isSuccess()) {
			VoiceTools.speakingCheckout(
					String.format("%s收款%s元", payName, amount.abs().stripTrailingZeros().toPlainString()));
		}
		return result;
	}

	/**
	 * Shared selection state: mouse clicks and hot keys both go through this listener.
	 */
	SelectLabelListener paymentMouse = new PaymentMouseListener();
	PaymentActionListener paymentActionListener = new PaymentActionListener();

	/**
	 * basicStyle restores the same white background and border that crateLabel gives a new label.
	 */
	class PaymentMouseListener extends SelectLabelListener {

		@Override
		public void basicStyle(JLabel lbl) {
			lbl.setBackground(Color.WHITE);
			lbl.setBorder(App.Swing.BUTTON_BORDER);
		}

	}

	class PaymentActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			JLabel label = (JLabel) e.getSource();
			// Clearing first leaves exactly one label highlighted after a hot key press.
			paymentMouse.clearSelected();
			paymentMouse.selectedStyle(label);
		}
	}
}
