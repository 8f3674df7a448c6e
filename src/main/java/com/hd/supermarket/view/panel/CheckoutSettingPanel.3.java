package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

/**
 * Checkout settings panel. Every control writes to ConfigProperties as soon as it changes, so
 * there is no separate save or cancel step.
 */
public class CheckoutSettingPanel extends JPanel  {

	/**
	 * These label texts are read when each section panel is built, so changing them affects only
	 * panels built afterwards.
	 */
	static String taxType = "零售价已含税";
	static String addCommodity = "商品建档";
	static String quickAddCommodity = "快速建档";
	static String searchBarCode = "搜索云端条码库";
	static String searchBarCodeTips = "搜索云端条码库可能需要更长时间";
	static String scaleUploaded = "条码秤自动传称";
	static String goodsSalesRanking = "商品销售倒序";
	static String taxRate = "商品税率";
	static String taxRateSet = "税率设置";
	static String taxRateOrder = "整单税率";
	static String default999TaxRate = "无码商品税率";
	static String defaultOrderTaxRate = "整单税率";
	static String shiftSetting = "交班设置";
	static String shiftShowAmount = "交班展示金额";
	static String shiftPrint = "交班后打印";

	private JToggleButton toggleBtnQuickAddCommodity;
	private JToggleButton toggleBtnSearchBarcode;
	private JLabel lblSearchBarcodeTips;
	private JToggleButton toggleBtnScaleUploaded;
	private JToggleButton toggleBtnGoodsSalesRanking;
	private JToggleButton toggleBtnTaxRate;
	private JToggleButton toggleBtnTaxRateOrder;
	private JToggleButton toggleBtnShiftPrint;
	private JToggleButton toggleBtnShiftShowAmount;

	private JCheckBox chkTaxType;
	private JCheckBox chkTaxTypeOrder;
	private JTextField txtDefault999TaxRate;
	private JTextField txtDefaultOrderTaxRate;


	/**
	 * Builds the commodity-filing row: quick add, cloud barcode search with its hint, scale upload
	 * and sales ranking. Each toggle is stored under its own key.
	 */
	private JPanel createAddCommodityPanel() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();
		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);
		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(addCommodity + ":");
		JLabel lblItem = new JLabel(quickAddCommodity);
		toggleBtnQuickAddCommodity = new JToggleButton();
		// The stored value is the string form of isOFF() at click time, so it is always "true" or
		// "false".
		toggleBtnQuickAddCommodity
				.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_QUICK_ADD_COMMODITY,
						toggleBtnQuickAddCommodity.isOFF() + ""));
		JLabel lblSearchBarcode = new JLabel(searchBarCode);
		lblSearchBarcodeTips = new JLabel(searchBarCodeTips);
		toggleBtnSearchBarcode = new JToggleButton();
		toggleBtnSearchBarcode.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_SEARCH_BAR_CODE, toggleBtnSearchBarcode.isOFF() + "");
			// Visibility is read back from ConfigProperties after the write. If these two lines
			// were swapped, the hint would show the previous setting.
			lblSearchBarcodeTips.setVisible(ConfigProperties.isSearchBarCode());
		});

		JLabel lblScaleUploaded = new JLabel(scaleUploaded);
		toggleBtnScaleUploaded = new JToggleButton();
		toggleBtnScaleUploaded
				.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SCALE_UPLOADED,
						toggleBtnScaleUploaded.isOFF() + ""));
		
		JLabel lblGoodsSalesRanking = new JLabel(goodsSalesRanking);
		toggleBtnGoodsSalesRanking = new JToggleButton();
		toggleBtnGoodsSalesRanking.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_GOODS_SALES_RANKING,
						toggleBtnGoodsSalesRanking.isOFF() + ""));


		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		// The title is fixed at 100 px in every section so the rows line up. The trailing gap
		// takes up any extra width, so the controls stay packed to the left.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblItem)
								.addComponent(toggleBtnQuickAddCommodity, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)

								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblSearchBarcode)
								.addComponent(toggleBtnSearchBarcode, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)


								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblSearchBarcodeTips)
								.addGap(20)
								
								.addComponent(lblScaleUploaded)
								.addComponent(toggleBtnScaleUploaded, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblGoodsSalesRanking)
								.addComponent(toggleBtnGoodsSalesRanking, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)

								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Everything sits in one parallel group, so the section is a single row. The title may
		// stretch vertically; the toggles stay 22 px high.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblItem)
								.addComponent(toggleBtnQuickAddCommodity, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblSearchBarcode)
								.addComponent(toggleBtnSearchBarcode, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblSearchBarcodeTips)
								.addComponent(lblScaleUploaded)
								.addComponent(toggleBtnScaleUploaded, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblGoodsSalesRanking)
								.addComponent(toggleBtnGoodsSalesRanking, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		return panel;
	}

	// 设置税率
	private JPanel taxRateSet() {
		// Builds the tax row. Item-level tax and whole-order tax each have a toggle, a
		// tax-included checkbox and a default-rate field. Each group of controls is shown only
		// while its toggle is enabled in ConfigProperties.
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();
		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);
		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(taxRateSet + ":");
		JLabel lblTaxTate = new JLabel(taxRate);
		JLabel lblTaxTateOrder = new JLabel(taxRateOrder);
		JLabel lblDefault999TaxTate = new JLabel(default999TaxRate);
		// The starting visibility comes from the same config flag the toggle listeners use, so a
		// rebuilt panel matches the last saved state.
		lblDefault999TaxTate.setVisible(ConfigProperties.isEnableTaxRate());
		txtDefault999TaxRate = new JTextField();
		txtDefault999TaxRate.setVisible(ConfigProperties.isEnableTaxRate());
		txtDefault999TaxRate.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDefault999TaxRate.setText(ConfigProperties.getDefault999TaxRate().toString());
		// Selects all of the text on focus, so typing replaces the whole rate instead of adding to
		// it.
		txtDefault999TaxRate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDefault999TaxRate.setSelectionStart(0);
				txtDefault999TaxRate.setSelectionEnd(txtDefault999TaxRate.getText().length());
			}
		});
		// The text is stored exactly as typed each time changeValue fires, so an empty or
		// non-numeric field is saved as it stands. Entering "13" stores "13" with no % sign.
		txtDefault999TaxRate.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changeValue(DocumentEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_DEFAULT_999_TAX_RATE, txtDefault999TaxRate.getText());
			}
		});
		
		JLabel lblDefault999TaxTatePer = new JLabel("%");
		lblDefault999TaxTatePer.setVisible(ConfigProperties.isEnableTaxRate());
		JLabel lblDefaultOrderTaxTate = new JLabel(defaultOrderTaxRate);
		lblDefaultOrderTaxTate.setVisible(ConfigProperties.isEnableTaxRateOrder());
		txtDefaultOrderTaxRate = new JTextField();
		txtDefaultOrderTaxRate.setVisible(ConfigProperties.isEnableTaxRateOrder());
		txtDefaultOrderTaxRate.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDefaultOrderTaxRate.setText(ConfigProperties.getDefaultOrderTaxRate().toString());
		JLabel lblDefaultOrderTaxTatePer = new JLabel("%");
		lblDefaultOrderTaxTatePer.setVisible(ConfigProperties.isEnableTaxRateOrder());
		
		txtDefaultOrderTaxRate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDefaultOrderTaxRate.setSelectionStart(0);
				txtDefaultOrderTaxRate.setSelectionEnd(txtDefaultOrderTaxRate.getText().length());
			}
		});
		txtDefaultOrderTaxRate.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void changeValue(DocumentEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_DEFAULT_ORDER_TAX_RATE, txtDefaultOrderTaxRate.getText());
			}
		});

		// Writes "1" or "0". It shows as selected only when the stored value equals Utils.ONE, so
		// the value written and the value compared must stay in step.
		chkTaxType = createCheckBox("taxType", taxType);
		chkTaxType.setVisible(ConfigProperties.isEnableTaxRate());
		chkTaxType.setSelected(Utils.ONE.equals(ConfigProperties.getTaxType()));
		chkTaxType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_TAX_TYPE, chkTaxType.isSelected() ? "1" : "0");
			}
		});
		
		chkTaxTypeOrder = createCheckBox("taxType", taxType);
		chkTaxTypeOrder.setVisible(ConfigProperties.isEnableTaxRateOrder());
		chkTaxTypeOrder.setSelected(Utils.ONE.equals(ConfigProperties.getTaxTypeOrder()));
		chkTaxTypeOrder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigProperties.setString(ConfigProperties.KEY_TAX_TYPE_ORDER, chkTaxTypeOrder.isSelected() ? "1" : "0");
			}
		});

		toggleBtnTaxRate = new JToggleButton();
		toggleBtnTaxRate.setSelected(ConfigProperties.isEnableTaxRate());
		toggleBtnTaxRate.setStatus(ConfigProperties.isEnableTaxRate());
		// When this write stores true, the whole-order toggle is forced off. This means at most
		// one tax mode is enabled at a time. toggleBtnTaxRateOrder is assigned further down; the
		// lambda reads it through this at click time, so it must exist before the first click.
		toggleBtnTaxRate.addActionListener(e -> {
			// The config write must come before the setVisible calls, because they re-read the
			// flag rather than the button.
			ConfigProperties.setString(ConfigProperties.KEY_ENABLE_TAX_RATE, this.toggleBtnTaxRate.isOFF() + "");
			chkTaxType.setVisible(ConfigProperties.isEnableTaxRate());
			lblDefault999TaxTatePer.setVisible(ConfigProperties.isEnableTaxRate());
			lblDefault999TaxTate.setVisible(ConfigProperties.isEnableTaxRate());
			txtDefault999TaxRate.setVisible(ConfigProperties.isEnableTaxRate());
			if(this.toggleBtnTaxRate.isOFF()) {
				// setSelected and setStatus are always changed together here, as they are at
				// creation, so the button's two states cannot drift apart.
				this.toggleBtnTaxRateOrder.setSelected(false);
				this.toggleBtnTaxRateOrder.setStatus(false);
				// The flag is written directly because setting the button's state from code is not
				// treated here as a click, and the order toggle's own listener is not relied on to
				// save it.
				ConfigProperties.setString(ConfigProperties.KEY_ENABLE_TAX_RATE_ORDER, Boolean.FALSE+"");
				chkTaxTypeOrder.setVisible(ConfigProperties.isEnableTaxRateOrder());
				lblDefaultOrderTaxTatePer.setVisible(ConfigProperties.isEnableTaxRateOrder());
				lblDefaultOrderTaxTate.setVisible(ConfigProperties.isEnableTaxRateOrder());
				txtDefaultOrderTaxRate.setVisible(ConfigProperties.isEnableTaxRateOrder());
			}
		});

		toggleBtnTaxRateOrder = new JToggleButton();
		toggleBtnTaxRateOrder.setSelected(ConfigProperties.isEnableTaxRateOrder());
		toggleBtnTaxRateOrder.setStatus(ConfigProperties.isEnableTaxRateOrder());
		// Mirrors the item-level listener: enabling whole-order tax forces item-level tax off and
		// hides its controls.
		toggleBtnTaxRateOrder.addActionListener(e -> {
			ConfigProperties.setString(ConfigProperties.KEY_ENABLE_TAX_RATE_ORDER,
					this.toggleBtnTaxRateOrder.isOFF() + "");
			chkTaxTypeOrder.setVisible(ConfigProperties.isEnableTaxRateOrder());
			lblDefaultOrderTaxTatePer.setVisible(ConfigProperties.isEnableTaxRateOrder());
			lblDefaultOrderTaxTate.setVisible(ConfigProperties.isEnableTaxRateOrder());
			txtDefaultOrderTaxRate.setVisible(ConfigProperties.isEnableTaxRateOrder());
			if(this.toggleBtnTaxRateOrder.isOFF()) {
				this.toggleBtnTaxRate.setSelected(false);
				this.toggleBtnTaxRate.setStatus(false);
				ConfigProperties.setString(ConfigProperties.KEY_ENABLE_TAX_RATE, Boolean.FALSE+"");
				chkTaxType.setVisible(ConfigProperties.isEnableTaxRate());
				lblDefault999TaxTatePer.setVisible(ConfigProperties.isEnableTaxRate());
				lblDefault999TaxTate.setVisible(ConfigProperties.isEnableTaxRate());
				txtDefault999TaxRate.setVisible(ConfigProperties.isEnableTaxRate());
			}
		});
	
		

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		// GroupLayout skips hidden components by default, so a disabled tax mode takes up no width
		// and the controls after it shift left.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblTaxTate)
								.addComponent(toggleBtnTaxRate, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(chkTaxType)
								.addGap(18)
								.addComponent(lblDefault999TaxTate)
								.addComponent(txtDefault999TaxRate, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefault999TaxTatePer)

								.addGap(20)
								.addComponent(lblTaxTateOrder)
								.addComponent(toggleBtnTaxRateOrder, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)

								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(chkTaxTypeOrder)
								.addGap(18)
								.addComponent(lblDefaultOrderTaxTate)
								.addComponent(txtDefaultOrderTaxRate, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefaultOrderTaxTatePer)
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblTaxTate)
								.addComponent(toggleBtnTaxRate, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefault999TaxTate, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtDefault999TaxRate, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefault999TaxTatePer, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(chkTaxType, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblTaxTateOrder)
								.addComponent(toggleBtnTaxRateOrder, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefaultOrderTaxTate, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtDefaultOrderTaxRate, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblDefaultOrderTaxTatePer, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(chkTaxTypeOrder, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		return panel;
	}
	
	// 交班设置
	private JPanel shiftSetting() {
		JPanel panel = new JPanel();
		JLabel lblTitle = new JLabel();
		panel.setBorder(App.Swing.BOMMON_BORDER);
		panel.setOpaque(false);
		lblTitle.setFont(FontConfig.boldFont);
		lblTitle.setText(shiftSetting + ":");
		JLabel lblShowAmount = new JLabel(shiftShowAmount);
		JLabel lblPrint = new JLabel(shiftPrint);
		
		toggleBtnShiftShowAmount = new JToggleButton();
		// Both the selected state and the status are set from the saved flag, the same way as the
		// tax toggles.
		toggleBtnShiftShowAmount.setSelected(ConfigProperties.getShiftShowAmount());
		toggleBtnShiftShowAmount.setStatus(ConfigProperties.getShiftShowAmount());
		// These keys have no KEY_ prefix, unlike the others; ConfigProperties must read them
		// through getShiftShowAmount and getShiftPrint.
		toggleBtnShiftShowAmount.addActionListener(e -> ConfigProperties.setString(ConfigProperties.SHIFT_SHOW_AMOUNT,
				toggleBtnShiftShowAmount.isOFF() + ""));

		toggleBtnShiftPrint = new JToggleButton();
		toggleBtnShiftPrint.setSelected(ConfigProperties.getShiftPrint());
		toggleBtnShiftPrint.setStatus(ConfigProperties.getShiftPrint());
		toggleBtnShiftPrint.addActionListener(e -> ConfigProperties.setString(ConfigProperties.SHIFT_PRINT,
				toggleBtnShiftPrint.isOFF() + ""));

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblShowAmount)
								.addComponent(toggleBtnShiftShowAmount, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								
								.addGap(20)
								.addComponent(lblPrint)
								.addComponent(toggleBtnShiftPrint, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								
								.addComponent(lblShowAmount)
								.addComponent(toggleBtnShiftShowAmount, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								
								
								.addComponent(lblPrint)
								.addComponent(toggleBtnShiftPrint, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								)
						.addContainerGap()));
		
		return panel;
	}
}
