package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.util.FacePoseUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Checkout settings panel. Each toggle and radio listener shown here writes its setting to
 * ConfigProperties as soon as it fires.
 */
public class CheckoutSettingPanel extends JPanel{

	private JButton btnCancel;
	private JButton btnSave;
	private JRadioButton btnNotWipeZero;
	private JRadioButton btnWipeZero;
	private JRadioButton btnSingleWipeZero;
	private JToggleButton btnHideWipeZero;
	private JToggleButton btnSalesWipeZero;
	private JCheckBox chkPayCash;
	private JCheckBox chkPayMemberCard;
	private JCheckBox chkPayWechat;
	private JCheckBox chkPayAlipay;
	private JCheckBox chkPayScan;
	private JCheckBox chkPayFace;
	private JCheckBox chkConsumeMachine;
	private JCheckBox chkYouxinPay;
	private JCheckBox chkCheckout;
	private JComboBox<JOption> chkTypeAdjust;
	
	static String serverOrder = "云端单据：";
	private JToggleButton toggleBtnInvoicePrint;
	static String invoicePrint = "单据打印";
	private JToggleButton toggleBtnReceiptPrint;
	static String receiptPrint = "小票打印";
	private JToggleButton toggleBtnLabelPrint;
	static String labelPrint = "标签打印";
	private JToggleButton toggleBtnOnlineOrder;
	static String onlineOrder = "网店打印";
	
	/**
	 * Builds the cloud-order print row: a bold title, then four label and toggle pairs laid out
	 * left to right. Each toggle stores its flag the moment it is clicked.
	 */
	private JPanel orderPushPanel() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();

		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);

		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(serverOrder);

		JLabel lblInvoicePrint = new JLabel(invoicePrint);
		toggleBtnInvoicePrint = new JToggleButton();
		// The stored value is the text of isOFF() at click time, "true" or "false", so any reader
		// of INVOICE_PRINT_FLAG must parse that same text.
		toggleBtnInvoicePrint.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.INVOICE_PRINT_FLAG,
					"" + toggleBtnInvoicePrint.isOFF());
		});

		JLabel lblReceiptPrint = new JLabel(receiptPrint);
		toggleBtnReceiptPrint = new JToggleButton();
		toggleBtnReceiptPrint.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.RECEIPT_PRINT_FLAG,
					"" + toggleBtnReceiptPrint.isOFF());
		});

		JLabel lblLabelPrint = new JLabel(labelPrint);
		toggleBtnLabelPrint = new JToggleButton();
		toggleBtnLabelPrint.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.LABEL_PRINT_FLAG,
					"" + toggleBtnLabelPrint.isOFF());
		});

		JLabel lblOnlineOrder = new JLabel(onlineOrder);
		toggleBtnOnlineOrder = new JToggleButton();
		toggleBtnOnlineOrder.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.ONLINE_ORDER_FLAG,
					"" + toggleBtnOnlineOrder.isOFF());
		});

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		// Each toggle is fixed at 100 px wide. The title is pinned to 100 px so the rows built by
		// the three panel methods start their first pair at the same x.
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(lblInvoicePrint).addComponent(toggleBtnInvoicePrint,
										GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblReceiptPrint)
								.addComponent(toggleBtnReceiptPrint, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblLabelPrint)
								.addComponent(toggleBtnLabelPrint, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblOnlineOrder)
								.addComponent(toggleBtnOnlineOrder, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)));
		// The title may grow to Short.MAX_VALUE tall, so the row height follows the container. The
		// toggles stay fixed at 22 px.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.CENTER).addGroup(layout.createSequentialGroup()
				.addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(lblInvoicePrint)
						.addComponent(toggleBtnInvoicePrint, GroupLayout.PREFERRED_SIZE, 22,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(lblReceiptPrint)
						.addComponent(toggleBtnReceiptPrint, GroupLayout.PREFERRED_SIZE, 22,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(lblLabelPrint)
						.addComponent(toggleBtnLabelPrint, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblOnlineOrder).addComponent(toggleBtnOnlineOrder, GroupLayout.PREFERRED_SIZE,
								22, GroupLayout.PREFERRED_SIZE))
				.addContainerGap()));
		return panel;
	}

	static String soundManagement = "声音管理:";
	private JToggleButton toggleBtnCheckoutSound;
	static String checkoutSound = "结账提示";
	private JLabel lblAmountSound;
	static String amountSound = "金额提示";
	private JToggleButton toggleBtnAmountSound;
	private JToggleButton toggleBtnOnlineSound;
	static String onlineSound = "网店提示";

	/**
	 * Builds the sound row. The amount-sound pair sits under the checkout-sound toggle.
	 */
	private JPanel soundManagePanel() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();

		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);

		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(soundManagement);

		JLabel lblCheckoutSound = new JLabel(checkoutSound);
		lblAmountSound = new JLabel(amountSound);
		toggleBtnCheckoutSound = new JToggleButton();
		// This lambda reads toggleBtnAmountSound when it fires, not when it is added. The field is
		// assigned below, which works only because no click can arrive before this method returns.
		toggleBtnCheckoutSound.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.CHECKOUT_SOUND_FLAG,
					"" + toggleBtnCheckoutSound.isOFF());
			// The amount-sound toggle and its label are shown only while the checkout toggle's
			// isOFF() is true. Switching that state hides them but leaves AMOUNT_SOUND_FLAG as it
			// was.
			toggleBtnAmountSound.setVisible(toggleBtnCheckoutSound.isOFF());
			lblAmountSound.setVisible(toggleBtnCheckoutSound.isOFF());
		});

		toggleBtnAmountSound = new JToggleButton();
		toggleBtnAmountSound.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.AMOUNT_SOUND_FLAG,
					"" + toggleBtnAmountSound.isOFF());
		});

		JLabel lblOnlineSound = new JLabel(onlineSound);
		toggleBtnOnlineSound = new JToggleButton();
		toggleBtnOnlineSound.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.ONLINE_SOUND_FLAG,
					"" + toggleBtnOnlineSound.isOFF());
		});

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblCheckoutSound)
								.addComponent(toggleBtnCheckoutSound, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblAmountSound)
								.addComponent(toggleBtnAmountSound, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblOnlineSound)
								.addComponent(toggleBtnOnlineSound, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)));
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.CENTER)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addGroup(layout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(lblCheckoutSound)
										.addComponent(toggleBtnCheckoutSound, GroupLayout.PREFERRED_SIZE, 22,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(lblAmountSound)
										.addComponent(toggleBtnAmountSound, GroupLayout.PREFERRED_SIZE, 22,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(lblOnlineSound)
										.addComponent(toggleBtnOnlineSound, GroupLayout.PREFERRED_SIZE, 22,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));
		return panel;
	}

	static String facePay = "其他设置:";
	private JToggleButton toggleBtnWXFace;
	static String wxFace = "微信刷脸";
	private JToggleButton toggleBtnWXCodeMember;
	static String wxCodeMember = "微信支付码关联会员支付";
	private JToggleButton toggleSyncSalesStock;
	static String syncSalesStock = "多站点销售同步库存";
	
	/**
	 * Builds the "other settings" row: WeChat face pay, pay-code member linking, and multi-site
	 * stock sync.
	 */
	private JPanel facePayPanel() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();

		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);

		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(facePay);

		JLabel lblWXFace = new JLabel(wxFace);
		toggleBtnWXFace = new JToggleButton();
		// chkPayFace and cbxPayFace are used here but not created in this method. Both must be
		// assigned before this toggle can be clicked, or the click throws a NullPointerException.
		toggleBtnWXFace.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.WX_FACE_PAY, "" + toggleBtnWXFace.isOFF());
			// The download-install and start calls run on every switch into this state, not only
			// the first. The start call comes after the install call.
			if (toggleBtnWXFace.isOFF()) {
				FacePoseUtils.downloadInstall();
				FacePoseUtils.startFacePayService();
				chkPayFace.setVisible(true);
				cbxPayFace.setVisible(true);
			} else {
				chkPayFace.setVisible(false);
				cbxPayFace.setVisible(false);
				// The face-pay checkbox is cleared as well as hidden, so a hidden face-pay option
				// cannot stay selected.
				chkPayFace.setSelected(false);
			}
		});

		JLabel lblWXCodeMember = new JLabel(wxCodeMember);
		toggleBtnWXCodeMember = new JToggleButton();
		toggleBtnWXCodeMember.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.OPEN_WX_CODE_MEMBER,
					"" + toggleBtnWXCodeMember.isOFF());
		});
		
		JLabel lblSyncStock = new JLabel(syncSalesStock);
		toggleSyncSalesStock = new JToggleButton();
		toggleSyncSalesStock.addActionListener((e) -> {
			ConfigProperties.setString(ConfigProperties.KEY_SYNC_SALES_STOCK,
					"" + toggleSyncSalesStock.isOFF());
		});

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		// Unlike the other rows, this one has no preferred gap between a toggle and the next
		// label, so each label sits directly against the previous 100 px toggle.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(lblWXFace).addComponent(toggleBtnWXFace, GroupLayout.PREFERRED_SIZE, 100,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(lblWXCodeMember).addComponent(toggleBtnWXCodeMember,
								GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSyncStock).addComponent(toggleSyncSalesStock,
								GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED))
				);
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.CENTER).addGroup(layout.createSequentialGroup()
				.addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(lblWXFace)
						.addComponent(toggleBtnWXFace, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblWXCodeMember)
						.addComponent(toggleBtnWXCodeMember, GroupLayout.PREFERRED_SIZE, 22,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSyncStock)
						.addComponent(toggleSyncSalesStock, GroupLayout.PREFERRED_SIZE, 22,
								GroupLayout.PREFERRED_SIZE))
				.addContainerGap()));
		return panel;
	}

	private JRadioButton radioBtnSalesPanelStyle0;
	private JRadioButton radioBtnSalesPanelStyle1;

	/**
	 * The saved value is the source component's name, so the radio buttons must be built with a
	 * name (see createRadioButton). A source that is not a JComponent fails the cast.
	 */
	ActionListener salesPanelStyleActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			ConfigProperties.setString(ConfigProperties.KEY_SALES_PANEL_STYLE,
					component.getName());
			// The setting is saved first, then the current SalesPanel instance is detached from
			// MainPanel rather than changed in place.
			MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
		}
	};

	ActionListener stockInadequateActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			ConfigProperties.setString(ConfigProperties.STOCK_INADEQUATE_INDEX,
					component.getName());
			// Same save-then-detach order as the sales panel style listener, applied to
			// STOCK_INADEQUATE_INDEX.
			MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
		}
	};

	ActionListener priceBelowCostActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			ConfigProperties.setString(ConfigProperties.PRICE_BELOW_COST_INDEX,
					component.getName());
			// Same save-then-detach order, applied to PRICE_BELOW_COST_INDEX.
			MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
		}
	};

	/**
	 * Unlike the listeners above, this one only stores EDIT_PRICE_CONFIG and leaves the current
	 * SalesPanel attached.
	 */
	ActionListener editPriceActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			ConfigProperties.setString(ConfigProperties.EDIT_PRICE_CONFIG,
					component.getName());
		}
	};

	private JCheckBox chkSalesPanelInput;

	private JCheckBox chkOnceCardConsume;
	private JRadioButton radioBtnStockPanelStyle0;
	private JRadioButton radioBtnStockPanelStyle1;
	private JToggleButton toggleSalesShowStockCount;
	private JToggleButton toggleSalesShowNumber;
	private JToggleButton toggleSalesShowSelectItem;
	private JToggleButton toggleSalesShowPreviousOrder;
	private JDatePicker txtDayStartTime;
	private JTextField txtChangeMaxAmount;
	private JPanel wipeZeroValuePanel;
	private List<JRadioButton> btnWipeZeroValuelist;
	private JTextField txtMaxSmallChage;
	private JToggleButton toggleBtnColor;
	private JButton btnBackgroundColor;

	private JButton btnButtonColor;
	private JLabel lblRemark;
	private JRadioButton radioBtnStockInadequate0;
	private JRadioButton radioBtnStockInadequate1;
	private JRadioButton radioBtnStockInadequate2;
	private JToggleButton toggleStockInadequateInvoice;

	private JRadioButton radioBtnPriceBelowCost0;
	private JRadioButton radioBtnPriceBelowCost1;
	private JRadioButton radioBtnPriceBelowCost2;
	private JRadioButton radioBtnEditPriceConfig0;
	private JRadioButton radioBtnEditPriceConfig1;
	private JRadioButton radioBtnEditPriceConfig2;

	private JRadioButton radioBtnTextType;
	private JRadioButton radioBtnGraphicType;

	private JToggleButton toggleSalesShowBarcode;
	private JToggleButton toggleSalesShowUnit;

	/**
	 * The name given here is the exact string the listeners persist, so it must be a value the
	 * matching config key accepts. The button is made non-focusable so clicking it does not take
	 * keyboard focus.
	 */
	private JRadioButton createRadioButton(String text,String name,ActionListener listener) {
		JRadioButton radioButton = new JRadioButton();
		radioButton.setFont(FontConfig.basicFont);
		radioButton.setText(text);
		radioButton.setName(name);
		radioButton.setFocusable(false);
		radioButton.setOpaque(false);
		radioButton.addActionListener(listener);
		return radioButton;
	}
	
	/**
	 * The order is reversed from the sales listeners: StockEditPanel's instance is detached before
	 * KEY_STOCK_PANEL_STYLE is saved.
	 */
	ActionListener stockPanelStyleActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComponent component = (JComponent) e.getSource();
			MainPanel.getInstance().remove(StockEditPanel.getInstance());
			ConfigProperties.setString(ConfigProperties.KEY_STOCK_PANEL_STYLE,
					component.getName());
		}
	};

	private JCheckBox chkTaxType;
	private JCheckBox chkTaxTypeOrder;
	private JToggleButton toggleBtnOnceCardStock;
	private JToggleButton toggleShowStockBookingCount;
	private JToggleButton toggleShowStockRemainCount;
	private JToggleButton toggleShowStockBarcode;
	private JToggleButton toggleShowStock3Decimal;
	private JToggleButton toggleShowUnapprovedPrint;
	private JTextField txtMaxDiscount;
	private JToggleButton toggleShowReturnPassword;
	private JTextField txtFlowSaveTime;
	private JToggleButton toggleShowRefreshGoods;
	private JToggleButton toggleBtnTaxRate;
	private JToggleButton toggleBtnTaxRateOrder;
	private JTextField txtDefault999TaxRate;
	private JTextField txtDefaultOrderTaxRate;
	private JToggleButton toggleBtnShiftPrint;
	private JToggleButton toggleBtnShiftShowAmount;

	private JToggleButton toggleBtnQuickAddCommodity;

	private JToggleButton toggleBtnSearchBarcode;
	private JLabel lblSearchBarcodeTips;
	private JToggleButton toggleBtnScaleUploaded;
	private JToggleButton toggleBtnGoodsSalesRanking;
	private JButton btnCommodityDownload;
	
	// The download button is only shown while sale type "1" is selected
	ActionListener commoditySaleTypeActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The source must be a JRadioButton, not just a JComponent, or the cast throws
			// ClassCastException.
			JRadioButton component = (JRadioButton) e.getSource();
			if (component.isSelected() && "1".equals(component.getName())) {
				btnCommodityDownload.setVisible(true);
			} else {
				btnCommodityDownload.setVisible(false);
			}
			// The sale type is saved whether or not the source ended up selected.
			ConfigProperties.setString(ConfigProperties.COMMODITY_SALE_TYPE, component.getName());
			// The current SalesPanel instance is detached first. refreshCommodityPanel is then
			// called on SalesPanel.getInstance(), which is reached through a different accessor
			// than getCurrentInstance.
			MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
			SalesPanel.getInstance().refreshCommodityPanel();

		}
	};
	private JComboBox<JOption> cbxDefaultPayment;

	private JLabel chkPrice,chkAmount,chkQty,chkBatchQty,chkNoBarCode,chkReturn,chkDiscount,chkGive,chkRePrint,chkAddCommodity,
			chkCashBox,chkMember,chkAddMember,chkSalesMan,chkPendingOrder,chkDataChange,chkShift;

	private JComboBox<JOption> cbxPayCash,cbxPayMemberCard,cbxPayWechat,cbxPayAlipay,cbxPayScan,cbxPayFace,cbxConsumeMachine,
			cbxYouxinPay,cbxCheckout;

	private JComboBox<JOption> cbxPrice,cbxAmount,cbxQty,cbxBatchQty,cbxNoBarcode,cbxReTurn,cbxDiscount,cbxGive,cbxRePrint,
			cbxAddCommodity,cbxCashBox,cbxMember,cbxAddMember,cbxSalesMan,cbxPendingOrder,cbxShift,cbxDataChange;

}
