package com.hd.supermarket.view.panel;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.util.Utils;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 收银参数设置界面
 */
public class CheckoutSettingPanel extends JPanel {

	/**
	 * These strings are both combo component names and keys in the item listener's duplicate
	 * check, so each must be unique across the payment and function groups.
	 */
	static String payCash = "payCash";
	static String payMemberPay = "payMemberPay";
	static String payWechat = "payWechat";
	static String payAlipay = "payAlipay";
	static String payScan = "payScan";
	//离线人脸支付
	static String payFace = "payFace";
	static String consumeMachine = "consumeMachine";
	//友信支付
	static String youxinPay = "youxinPay";
	
	//快捷结算
	static String checkout = "checkout";

	static String namePrice = "price";
	static String nameAmount = "amountName";
	static String nameQty = "qty";
	static String nameBatchQty = "batchQty";
	static String nameNoBarcode = "noBarcode";
	static String nameReturnBack = "return";
	static String nameDiscount = "discount";
	static String nameGive = "give";
	static String nameRePrint = "rePrint";
	static String nameAddCommodity = "addCommodity";
	static String nameCashBox = "cashBox";
	static String nameMember = "member";
	static String nameAddMember = "addMember";
	static String namePendingOrder = "pendingOrder";
	static String nameSalesMan = "salesMan";
	static String nameShift = "shift";
	static String nameDataChange="dataChange";
	
	//不清零
	private JRadioButton btnNotWipeZero;
	//一键清零
	private JRadioButton btnWipeZero;
	//单品清零
	private JRadioButton btnSingleWipeZero;
	//隐藏清零信息
	private JToggleButton btnHideWipeZero;
	//开启开单抹零
	private JToggleButton btnSalesWipeZero;
	//快捷支付相关设置
	
	private JCheckBox chkPayCash;
	private JCheckBox chkPayMemberCard;
	private JCheckBox chkPayWechat;
	private JCheckBox chkPayAlipay;
	private JCheckBox chkPayScan;
	private JCheckBox chkPayFace;
	private JCheckBox chkConsumeMachine;
	//友信支付
	private JCheckBox chkYouxinPay;
	//快捷结算
	private JCheckBox chkCheckout;

	private JComboBox<JOption> chkTypeAdjust;
	
	private JComboBox<JOption> cbxPayCash;
	
	private JComboBox<JOption> cbxPayMemberCard;
	
	private JComboBox<JOption> cbxPayWechat;
	
	private JComboBox<JOption> cbxPayAlipay;
	
	private JComboBox<JOption> cbxPayScan;

	private JComboBox<JOption> cbxPayFace;
	
	private JComboBox<JOption> cbxConsumeMachine;
	//友信支付
	private JComboBox<JOption> cbxYouxinPay;
	//快捷结算
	private JComboBox<JOption> cbxCheckout;
	
	private JComboBox<JOption> cbxPrice;
	
	private JComboBox<JOption> cbxAmount;
	
	private JComboBox<JOption> cbxQty;
	
	private JComboBox<JOption> cbxBatchQty;
	
	private JComboBox<JOption> cbxNoBarcode;
	
	private JComboBox<JOption> cbxReTurn;
	
	private JComboBox<JOption> cbxDiscount;
	
	private JComboBox<JOption> cbxGive;
	
	private JComboBox<JOption> cbxRePrint;
	//新增商品
	private JComboBox<JOption> cbxAddCommodity;
	
	private JComboBox<JOption> cbxCashBox;
	//会员
	private JComboBox<JOption> cbxMember;
	//快捷添加会员
	private JComboBox<JOption> cbxAddMember;
	
	private JComboBox<JOption> cbxSalesMan;
	
	private JComboBox<JOption> cbxPendingOrder;
	
	private JComboBox<JOption> cbxShift;
	
	private JComboBox<JOption> cbxDataChange;

	//开单界面支持快捷增加商品
	private JToggleButton toggleBtnQuickAddCommodity;
	//自动弹出商品筛选
	private JToggleButton toggleBtnSearchBarcode;
	//自动弹出商品筛选说明
	private JLabel lblSearchBarcodeTips;
	
	//自动上传电子秤数据
	private JToggleButton toggleBtnScaleUploaded;
	
	private JToggleButton toggleBtnGoodsSalesRanking;
	
	//明细交易(默认)
	private JRadioButton radioBtnSalesPanelStyle0;
	//蛋糕风格
	private JRadioButton radioBtnSalesPanelStyle1;
	//是否开启批量数据录入模式
	private JCheckBox chkSalesPanelInput;

	//是否启用一次性消费卡
	private JCheckBox chkOnceCardConsume;
	
	//核对盘点
	private JRadioButton radioBtnStockPanelStyle0;
	//盲盘
	private JRadioButton radioBtnStockPanelStyle1;
	//开单界面显示商品库存数量
	private JToggleButton toggleSalesShowStockCount;
	private JToggleButton toggleSalesShowNumber;
	//开单界面界面支持商品增加/数量减/删除
	private JToggleButton toggleSalesShowSelectItem;
	
	//开单界面支持上次订单
	private JToggleButton toggleSalesShowPreviousOrder;
	//开单同步库存扣除
	private JToggleButton toggleSyncSalesStock;

	private JPanel wipeZeroValuePanel;
	private List<JRadioButton> btnWipeZeroValuelist;
	private JTextField txtMaxSmallChage;
	//启用自定义背景颜色
	private JToggleButton toggleBtnColor;
	
	private JButton btnBackgroundColor;
	
	private JButton btnButtonColor;
	
	private JLabel lblRemark;
	
	//启用发票打印
	private JToggleButton toggleBtnInvoicePrint;
	//启用小票打印
	private JToggleButton toggleBtnReceiptPrint;
	//启用标签打印
	private JToggleButton toggleBtnLabelPrint;
	//启用线上订单
	private JToggleButton toggleBtnOnlineOrder;
	
	private JToggleButton toggleBtnCheckoutSound;
	private JLabel lblAmountSound;
	private JToggleButton toggleBtnAmountSound;
	private JToggleButton toggleBtnOnlineSound;
	private JRadioButton radioBtnStockInadequate0;
	private JRadioButton radioBtnStockInadequate1;
	private JRadioButton radioBtnStockInadequate2;
	private JToggleButton toggleStockInadequateInvoice;
	
	/**
	 * 加载配置
	 */
	private void loadSetting() {
		// The first element picks the wipe-zero mode: 1 selects btnWipeZero, 2 selects
		// btnSingleWipeZero, and any other value means no wipe-zero and hides the value panel.
		String [] wipeZeroType = Config.getWipeZeroType();	
		boolean isShowWipeZeroPanel = true;
		if(Utils.ONE.equals(Utils.parseInteger(wipeZeroType[0]))) {
			btnWipeZero.setSelected(true);
			// The second element is a 1-based position in btnWipeZeroValuelist, so "2" clicks
			// get(1); 0 or a value past the list size throws. doClick also fires the button's
			// listeners, which setSelected does not.
			btnWipeZeroValuelist.get(Utils.parseInteger(wipeZeroType[1])-1).doClick();
		}else if(Utils.TWO.equals(Utils.parseInteger(wipeZeroType[0]))){
			btnSingleWipeZero.setSelected(true);
			btnWipeZeroValuelist.get(Utils.parseInteger(wipeZeroType[1])-1).doClick();
		}else {
			isShowWipeZeroPanel = false;
			btnNotWipeZero.setSelected(true);
			wipeZeroValuePanel.setVisible(false);
		}
		
		boolean hideWipZeroValue = ConfigProperties.isHideWipeZero();
		btnHideWipeZero.setStatus(hideWipZeroValue);
		btnSalesWipeZero.setStatus(ConfigProperties.isSalesWipeZero());
		
		// The hide flag wins. The value panel is shown only when the flag is off and a wipe mode
		// is set; with no mode it stays hidden from the branch above.
		if(hideWipZeroValue) {
			wipeZeroValuePanel.setVisible(false);
		}else {
			if(isShowWipeZeroPanel) {
				wipeZeroValuePanel.setVisible(true);
			}
		}
		//最大抹零金额
		BigDecimal maxSmallChage = ConfigProperties.getMaxSmallChange();
		// BigDecimal.toString keeps the stored scale, so 0.50 appears as "0.50", not "0.5".
		txtMaxSmallChage.setText(maxSmallChage.toString());
		
		// 0 selects the default style; every other value selects style 1.
		if(Config.getSalesPanelStyle() == 0) {
			radioBtnSalesPanelStyle0.setSelected(true);
		}else {
			radioBtnSalesPanelStyle1.setSelected(true);
		}
		
		
		//开启批量数据录入
		chkSalesPanelInput.setSelected(Config.getSalesPanelInput() > 0);
		chkOnceCardConsume.setSelected(ConfigProperties.isOnceCardConsume());
		// 0 selects the check style; every other value selects the blind style.
		if(ConfigProperties.getStockPanelSTyle() == 0) {
			radioBtnStockPanelStyle0.setSelected(true);
		}else {
			radioBtnStockPanelStyle1.setSelected(true);
		}
		// 0 and 1 map to their own buttons; any other value, negatives included, selects
		// radioBtnStockInadequate2.
		if(Config.getStockInadequate() == 0) {
			radioBtnStockInadequate0.setSelected(true);
		}else if(Config.getStockInadequate() == 1) {
			radioBtnStockInadequate1.setSelected(true);
		}else {
			radioBtnStockInadequate2.setSelected(true);
		}
		toggleStockInadequateInvoice.setStatus(Config.isStockInadequateInvoice());
		// 0 and 1 map to their own buttons; every other value selects radioBtnPriceBelowCost2.
		if(Config.getPriceBelowCost() == 0) {
			radioBtnPriceBelowCost0.setSelected(true);
		}else if(Config.getPriceBelowCost() == 1) {
			radioBtnPriceBelowCost1.setSelected(true);
		}else {
			radioBtnPriceBelowCost2.setSelected(true);
		}
		// 0 and 1 map to their own buttons; every other value selects radioBtnEditPriceConfig2.
		if(ConfigProperties.getEditPriceConfig() == 0) {
			radioBtnEditPriceConfig0.setSelected(true);
		}else if(ConfigProperties.getEditPriceConfig() == 1) {
			radioBtnEditPriceConfig1.setSelected(true);
		}else {
			radioBtnEditPriceConfig2.setSelected(true);
		}
		// Only type 0 hides the download button; any other value selects the graphic type and
		// shows it.
		if(Config.getCommodityType() == 0) {
			radioBtnTextType.setSelected(true);
			btnCommodityDownload.setVisible(false);
		}else {
			radioBtnGraphicType.setSelected(true);
			btnCommodityDownload.setVisible(true);
		}
		//快捷支付配置
		chkPayCash.setSelected(Config.isQuickPayment(PaymentType.CASH));
		chkPayMemberCard.setSelected(Config.isQuickPayment(PaymentType.MEMBER_PAY));
		chkPayWechat.setSelected(Config.isQuickPayment(PaymentType.WECHAT_PAY));
		chkPayAlipay.setSelected(Config.isQuickPayment(PaymentType.ALIPAY));
		chkPayScan.setSelected(Config.isQuickPayment(PaymentType.SAOBEI_PAY));
		chkPayFace.setSelected(Config.isQuickPayment(PaymentType.FACE_PAY));
		chkConsumeMachine.setSelected(Config.isQuickPayment(PaymentType.CONSUME_MACHINE));
		chkYouxinPay.setSelected(Config.isQuickPayment(PaymentType.YOUXIN_PAY));
		
		chkCheckout.setSelected(ConfigProperties.isShowSalesCheckout());
		 
		Map<String, String> paymentKeyMap = ConfigProperties.getPaymentKeyMap();
		// There are two lookups here. getShortcutKey gives the stored key for an action, and
		// paymentKeyMap turns it into the item the combo displays. A stored key missing from the
		// map gives null.
		cbxPayCash.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CASH)));
		cbxPayMemberCard.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_MEMBER_PAY)));
		cbxPayWechat.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_WEIXIN)));
		cbxPayAlipay.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ALIPAY)));
		cbxPayScan.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SAOBEI_PAY)));
		cbxPayFace.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_FACE_PAY)));
		cbxAmount.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_AMOUNT)));
		cbxConsumeMachine.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CONSUME_MACHINE)));
		//友信支付
		cbxYouxinPay.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_YOUXIN_PAY)));
		//快捷结算
		cbxCheckout.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CHECKOUT)));
		
		cbxPrice.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_PRICE)));
		cbxQty.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_QTY)));
		cbxBatchQty.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_BATCH_QTY)));
		cbxNoBarcode.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_NO_BARCODE)));
		cbxReTurn.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RETURN)));
		cbxDiscount.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_DISCOUNT)));
		cbxGive.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_GIVE)));
		cbxRePrint.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RE_PRINT)));
		cbxAddCommodity.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ADD_COMMODITY)));
		cbxCashBox.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CASH_BOX)));
		cbxMember.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_MEMBER)));
		cbxAddMember.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ADD_MEMBER)));
		cbxSalesMan.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SALES_MAN)));
		cbxPendingOrder.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_PENDING_ORDER)));
		cbxShift.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SHIFT)));
		cbxDataChange.setSelectedItem(paymentKeyMap.get(ConfigProperties.getShortcutKey(ConfigProperties.KEY_DATA_CHANGE)));
	
		//加载背景颜色
		Boolean selectColor = Boolean.valueOf(ConfigProperties.getString("selectColor", "false"));
		if(selectColor) {
			String backgroundColorStr = ConfigProperties.getString("backgroundColor", "#132339");
			String selectedBackgroundColorStr = ConfigProperties.getString("selectedBackgroundColor", "#9081ff");
			toggleBtnColor.setStatus(true);
			btnBackgroundColor.setVisible(true);
			btnButtonColor.setVisible(true);
			lblRemark.setVisible(true);
			// Color.decode throws NumberFormatException for a malformed stored colour, and the
			// rest of loadSetting then does not run.
			btnBackgroundColor.setBackground(Color.decode(backgroundColorStr));
			btnButtonColor.setBackground(Color.decode(selectedBackgroundColorStr));
		}else {
			toggleBtnColor.setStatus(false);
			btnBackgroundColor.setVisible(false);
			btnButtonColor.setVisible(false);
			lblRemark.setVisible(false);
		}
		
        // A ChangeListener hears every button-model change (armed, pressed, rollover), not only
        // selection, so changeQuickPanel can run many times with unchanged state and must give the
        // same result each time.
        ChangeListener changeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				changeQuickPanel();
			}
		};
        
        // The listeners are attached only after the stored states are applied, so loading does not
        // write the checkboxes back; each call of loadSetting adds another set of listeners.
        chkPayCash.addChangeListener(changeListener);
        chkPayMemberCard.addChangeListener(changeListener);
        chkPayWechat.addChangeListener(changeListener);
        chkPayAlipay.addChangeListener(changeListener);
        chkPayScan.addChangeListener(changeListener);
        chkPayFace.addChangeListener(changeListener);
        chkConsumeMachine.addChangeListener(changeListener);
        //友信支付
        chkYouxinPay.addChangeListener(changeListener);
        
        ItemListener itemListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// There is no check of e.getStateChange(), so when a change delivers both a
				// deselect and a select event the body runs for each, and it has to stay
				// repeatable.
				JComboBox source = (JComboBox) e.getSource();
				// The component name must equal one of the name strings; a combo whose name
				// matches none stores nothing, yet still resets every other combo that holds the
				// same key.
				String name = source.getName();
				String selectItemStringValue = source.getSelectItemStringValue();
				
				Map<String, String> hashMap = new HashMap<>();
				Map<String, JComboBox> nameMap = new HashMap<>();
				
				if(payCash.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_CASH, selectItemStringValue);
				}else if(payMemberPay.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_MEMBER_PAY, selectItemStringValue);
				}else if(payWechat.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_WEIXIN, selectItemStringValue);
				}else if(payAlipay.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_ALIPAY, selectItemStringValue);
				}else if(payScan.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_SAOBEI_PAY, selectItemStringValue);
				}else if(payFace.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_FACE_PAY, selectItemStringValue);
				}else if(consumeMachine.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_CONSUME_MACHINE, selectItemStringValue);
				}else if(youxinPay.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_YOUXIN_PAY, selectItemStringValue);
				}else if(checkout.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_CHECKOUT, selectItemStringValue);
				}else if(namePrice.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_PRICE, selectItemStringValue);
				}else if(nameAmount.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_AMOUNT, selectItemStringValue);
				}else if(nameQty.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_QTY, selectItemStringValue);
				}else if(nameBatchQty.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_BATCH_QTY, selectItemStringValue);
				}else if(nameNoBarcode.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_NO_BARCODE, selectItemStringValue);
				}else if(nameReturnBack.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_RETURN, selectItemStringValue);
				}else if(nameDiscount.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_DISCOUNT, selectItemStringValue);
				}else if(nameGive.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_GIVE, selectItemStringValue);
				}else if(nameRePrint.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_RE_PRINT, selectItemStringValue);
				}else if(nameAddCommodity.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_ADD_COMMODITY, selectItemStringValue);
				}else if(nameCashBox.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_CASH_BOX, selectItemStringValue);
				}else if(nameMember.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_MEMBER, selectItemStringValue);
				}else if(nameAddMember.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_ADD_MEMBER, selectItemStringValue);
				}else if(nameSalesMan.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_SALES_MAN, selectItemStringValue);
				}else if(namePendingOrder.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_PENDING_ORDER, selectItemStringValue);
				} else if(nameShift.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_SHIFT, selectItemStringValue);
				} else if(nameDataChange.equals(name)) {
					ConfigProperties.setString(ConfigProperties.KEY_DATA_CHANGE, selectItemStringValue);
				}
				
				// Saving comes before this check, so a cleared shortcut is still stored. Empty
				// values skip the duplicate pass because many combos can be empty at once and
				// would otherwise reset one another.
				if (Utils.isEmpty(selectItemStringValue)) {
					return;
				}
				
				// These values are read after the source combo has already changed, so its own
				// entry equals the new key and is skipped only by the name test in the loop.
				String value1 = cbxPayCash.getSelectItemStringValue();
				hashMap.put(payCash, value1);
				nameMap.put(payCash, cbxPayCash);
				
				String value2 = cbxPayMemberCard.getSelectItemStringValue();
				hashMap.put(payMemberPay, value2);
				nameMap.put(payMemberPay, cbxPayMemberCard);
				
				String value3 = cbxPayWechat.getSelectItemStringValue();
				hashMap.put(payWechat, value3);
				nameMap.put(payWechat, cbxPayWechat);
				
				String value4 = cbxPayAlipay.getSelectItemStringValue();
				hashMap.put(payAlipay, value4);
				nameMap.put(payAlipay, cbxPayAlipay);
				
				String value5 = cbxPayScan.getSelectItemStringValue();
				hashMap.put(payScan, value5);
				nameMap.put(payScan, cbxPayScan);
				
				String value6 = cbxAmount.getSelectItemStringValue();
				hashMap.put(nameAmount, value6);
				nameMap.put(nameAmount, cbxAmount);
				
				String value7 = cbxConsumeMachine.getSelectItemStringValue();
				hashMap.put(consumeMachine, value7);
				nameMap.put(consumeMachine, cbxConsumeMachine);
				//友信支付
				String youxinValue = cbxYouxinPay.getSelectItemStringValue();
				hashMap.put(youxinPay, youxinValue);
				nameMap.put(youxinPay, cbxYouxinPay);
				
				String value8 = cbxPayFace.getSelectItemStringValue();
				hashMap.put(payFace, value8);
				nameMap.put(payFace, cbxPayFace);
				//快捷结算
				String value0 = cbxCheckout.getSelectItemStringValue();
				hashMap.put(checkout, value0);
				nameMap.put(checkout, cbxCheckout);
				
				String value9 = cbxPrice.getSelectItemStringValue();
				hashMap.put(namePrice, value9);
				nameMap.put(namePrice, cbxPrice);
				
				String value10 = cbxQty.getSelectItemStringValue();
				hashMap.put(nameQty, value10);
				nameMap.put(nameQty, cbxQty);
				
				String value11 = cbxBatchQty.getSelectItemStringValue();
				hashMap.put(nameBatchQty, value11);
				nameMap.put(nameBatchQty, cbxBatchQty);
				
				String value12 = cbxNoBarcode.getSelectItemStringValue();
				hashMap.put(nameNoBarcode, value12);
				nameMap.put(nameNoBarcode, cbxNoBarcode);
				
				String value13 = cbxRePrint.getSelectItemStringValue();
				hashMap.put(nameRePrint, value13);
				nameMap.put(nameRePrint, cbxRePrint);
				
				String value14 = cbxReTurn.getSelectItemStringValue();
				hashMap.put(nameReturnBack, value14);
				nameMap.put(nameReturnBack, cbxReTurn);
				
				String value15 = cbxDiscount.getSelectItemStringValue();
				hashMap.put(nameDiscount, value15);
				nameMap.put(nameDiscount, cbxDiscount);

				String value16 = cbxGive.getSelectItemStringValue();
				hashMap.put(nameGive, value16);
				nameMap.put(nameGive, cbxGive);

				String value17 = cbxAddCommodity.getSelectItemStringValue();
				hashMap.put(nameAddCommodity, value17);
				nameMap.put(nameAddCommodity, cbxAddCommodity);
				
				String value18 = cbxCashBox.getSelectItemStringValue();
				hashMap.put(nameCashBox, value18);
				nameMap.put(nameCashBox, cbxCashBox);
				
				String value19 = cbxMember.getSelectItemStringValue();
				hashMap.put(nameMember, value19);
				nameMap.put(nameMember, cbxMember);
				
				String value20 = cbxAddMember.getSelectItemStringValue();
				hashMap.put(nameAddMember, value20);
				nameMap.put(nameAddMember, cbxAddMember);
								
				String value21 = cbxSalesMan.getSelectItemStringValue();
				hashMap.put(nameSalesMan, value21);
				nameMap.put(nameSalesMan, cbxSalesMan);
				
				String value22 = cbxPendingOrder.getSelectItemStringValue();
				hashMap.put(namePendingOrder, value22);
				nameMap.put(namePendingOrder, cbxPendingOrder);

				String value23 = cbxShift.getSelectItemStringValue();
				hashMap.put(nameShift, value23);
				nameMap.put(nameShift, cbxShift);
				
				String value24 = cbxDataChange.getSelectItemStringValue();
				hashMap.put(nameDataChange, value24);
				nameMap.put(nameDataChange, cbxDataChange);
								
				// Every shortcut combo, payment and function keys alike, is checked here, so one
				// key can belong to only one action across the whole panel; any other combo
				// already holding the new key is reset to index 0.
				for(String key : hashMap.keySet()) {
					String value = hashMap.get(key);
					//当前修改选项与值相同 并且不为当前修改的选项
					if (selectItemStringValue.equals(value) && !key.equals(name)) {
						JComboBox comboBox = nameMap.get(key);
						// The reset fires this listener again for that combo, which stores its
						// index-0 value under that combo's own key. The chain stops at the empty
						// check only when item 0 yields an empty value.
						comboBox.setSelectedIndex(0);
					}
				}
			}
		};
		
		// The combos are filled from config before this listener is attached, so loading neither
		// saves shortcut keys nor clears duplicates.
		cbxPayCash.addItemListener(itemListener);
		cbxPayMemberCard.addItemListener(itemListener);
		cbxPayWechat.addItemListener(itemListener);
		cbxPayAlipay.addItemListener(itemListener);
		cbxPayScan.addItemListener(itemListener);
		cbxPayFace.addItemListener(itemListener);
		cbxAmount.addItemListener(itemListener);
		cbxConsumeMachine.addItemListener(itemListener);
		//友信支付
		cbxYouxinPay.addItemListener(itemListener);
		//快捷结算
		cbxCheckout.addItemListener(itemListener);
		
		cbxPrice.addItemListener(itemListener);
		cbxQty.addItemListener(itemListener);
		cbxBatchQty.addItemListener(itemListener);
		cbxNoBarcode.addItemListener(itemListener);
		cbxReTurn.addItemListener(itemListener);
		cbxDiscount.addItemListener(itemListener);
		cbxGive.addItemListener(itemListener);
		cbxRePrint.addItemListener(itemListener);
		cbxAddCommodity.addItemListener(itemListener);
		cbxCashBox.addItemListener(itemListener);
		cbxMember.addItemListener(itemListener);
		cbxAddMember.addItemListener(itemListener);
		cbxSalesMan.addItemListener(itemListener);
		cbxPendingOrder.addItemListener(itemListener);
		cbxShift.addItemListener(itemListener);
		cbxDataChange.addItemListener(itemListener);
		
		//开单界面支持快捷增加商品
		toggleBtnQuickAddCommodity.setStatus(ConfigProperties.isQucikAddCommodity());
		//自动弹出商品筛选
		toggleBtnSearchBarcode.setStatus(ConfigProperties.isSearchBarCode());
		//自动上传电子秤数据
		toggleBtnScaleUploaded.setStatus(ConfigProperties.isScaleUpload());
		//商品销售排名
		toggleBtnGoodsSalesRanking.setStatus(ConfigProperties.isGoodsSalesRanking());
		//是否使用税率
		toggleBtnTaxRate.setStatus(ConfigProperties.isEnableTaxRate());
		//商品筛选说明显示
		lblSearchBarcodeTips.setVisible(ConfigProperties.isSearchBarCode());
		
		//是否启用发票打印
		toggleBtnInvoicePrint.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.INVOICE_PRINT_FLAG, Boolean.FALSE.toString())));
	
		//是否启用小票打印
		toggleBtnReceiptPrint.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.RECEIPT_PRINT_FLAG, Boolean.FALSE.toString())));
		//是否启用标签打印
		toggleBtnLabelPrint.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.LABEL_PRINT_FLAG, Boolean.FALSE.toString())));
	
		toggleBtnOnlineOrder.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.ONLINE_ORDER_FLAG, Boolean.FALSE.toString())));
	
		//结账语音提醒设置
		toggleBtnCheckoutSound.setStatus(ConfigProperties.getCheckoutSoundFlag());
		toggleBtnAmountSound.setStatus(Boolean.valueOf(ConfigProperties.getAmountSoundFlag()));
		// The amount-sound toggle and its label are visible only while checkout sound is on at
		// load time.
		toggleBtnAmountSound.setVisible(toggleBtnCheckoutSound.isON());
		lblAmountSound.setVisible(toggleBtnCheckoutSound.isON());
		
		toggleBtnOnlineSound.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.ONLINE_SOUND_FLAG, Boolean.FALSE.toString())));
		
		//微信刷脸支付
		toggleBtnWXFace.setStatus(Boolean.valueOf(ConfigProperties.getString(ConfigProperties.WX_FACE_PAY, Boolean.FALSE.toString())));
		//未启用微信刷脸支付时隐藏刷脸快捷支付
		if (!Boolean.valueOf(ConfigProperties.getString(ConfigProperties.WX_FACE_PAY, Boolean.FALSE.toString()))) {
			chkPayFace.setVisible(false);
			cbxPayFace.setVisible(false);
			// This runs after the change listener is attached, so if the box was checked, the
			// deselect goes through changeQuickPanel and stores the face flag as false.
			chkPayFace.setSelected(false);
		}
		
		//微信扫码加入会员
		toggleBtnWXCodeMember.setStatus(ConfigProperties.getWXCodeMember());
		//显示库存盘点条码
		toggleShowStockBarcode.setStatus(ConfigProperties.isShowStockBarcode());
		//库存盘点是否允许三位小数
		toggleShowStock3Decimal.setStatus(ConfigProperties.isShowStock3Decimal());
		//显示未核准颜色打印
		toggleShowUnapprovedPrint.setStatus(ConfigProperties.isShowUnapprovedPrint());
		//盲盘显示盘点数量
		toggleShowStockRemainCount.setStatus(ConfigProperties.isShowStockRemainCount());
		//开单界面是否显示库存
		toggleSalesShowStockCount.setStatus(ConfigProperties.isSalesShowStockCount());
		toggleSalesShowNumber.setStatus(ConfigProperties.isSalesShowNumber());
		//开单界面界面支持商品增加/数量减/删除
		toggleSalesShowSelectItem.setStatus(ConfigProperties.isSalesShowSelectItem());
		//开单界面支持上次订单
		toggleSalesShowPreviousOrder.setStatus(ConfigProperties.isSalesShowPreviousOrder());
		//开单同步库存扣除
		toggleSyncSalesStock.setStatus(ConfigProperties.isSyncSalesStock());
		//开单界面显示商品条码
		toggleSalesShowBarcode.setStatus(ConfigProperties.isSalesShowBarcode());
		
		//显示包装单位类别
		toggleSalesShowUnit.setStatus(ConfigProperties.isSalesShowUnit());
		//退货验证密码
		toggleShowReturnPassword.setStatus(ConfigProperties.isReturnEntryPassword());
		//开单刷新商品信息
		toggleShowRefreshGoods.setStatus(ConfigProperties.isCheckoutRefreshGoods());
		//设置默认付款方式
		cbxDefaultPayment.setSelectedItem(ConfigProperties.selectCheckoutDefaultPayment());
		//设置最大折扣
		txtMaxDiscount.setText(String.valueOf(ConfigProperties.getMaxDiscount().intValue()));
		//班次显示营业额
		toggleBtnShiftShowAmount.setStatus(ConfigProperties.getShiftShowAmount());
		//自动打印班次信息
		toggleBtnShiftPrint.setStatus(ConfigProperties.getShiftPrint());
		
		//流水保存天数
		if (!Utils.checkFlowSaveShop()) {
			txtFlowSaveTime.setText(String.valueOf(ConfigProperties.getFlowSaveTime()));
		}
		//触屏类型适配
		chkTypeAdjust.setSelectedItem(String.valueOf(ConfigProperties.getTouchScreenTypeAdjust()));
	}
	
	/**
	 * 保存快捷支付配置并刷新开单界面
	 */
	public void changeQuickPanel(){
		// The stored value is eight comma-separated booleans in fixed order: cash, member card,
		// wechat, alipay, scan, face, consume machine, youxin. For example, only cash and alipay
		// checked gives "true,false,false,true,false,false,false,false". Moving or inserting a
		// position shifts every later flag. chkCheckout is not part of this string.
		StringBuilder builder=new StringBuilder("");
		builder.append(chkPayCash.isSelected()).append(",");
		builder.append(chkPayMemberCard.isSelected()).append(",");
		builder.append(chkPayWechat.isSelected()).append(",");
		builder.append(chkPayAlipay.isSelected()).append(",");
		builder.append(chkPayScan.isSelected()).append(",");
		builder.append(chkPayFace.isSelected()).append(",");
		builder.append(chkConsumeMachine.isSelected()).append(",");
		builder.append(chkYouxinPay.isSelected());
		
		// The setting is written on every call, even when nothing changed, and then the sales
		// panel's quick-payment buttons are rebuilt.
		ConfigProperties.setString(ConfigProperties.KEY_QUICK_PAYMENT, builder.toString());
		//刷新付款方式
		SalesPanel.getInstance().refreshQuickPaymetButton();
	}

}
