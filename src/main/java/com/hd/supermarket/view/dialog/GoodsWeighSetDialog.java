/*
 * Lets the cashier set the weight, unit price and tare of a weighed commodity, shows a running
 * total, and hands the adjusted Commodity back through the callback. contentPanel builds four
 * labelled panels: weight, price, total and tare. Edits to the weight and price fields and changes
 * to the tare selection all feed calcPrice, through the shared DocumentListener or the combo's
 * action listener. When the chkTS property is "true", a 200 ms Swing Timer writes the serial scale
 * reading into the weight field, so the total follows the scale. loadDialog sets
 * SalesPanel.isLoadWeight to true, and dispose sets it back to false and stops the timer.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.SerialPort.SerialView;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.PeelWeightEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class GoodsWeighSetDialog extends JBaseDialog {

	private JLabel jlbNumber;
	private JLabel jlbPrice;
	private JLabel jlbTotalPrice;
	private JLabel jlbPeelWeight;
	private JTextField jtfNumber;
	private JTextField jtfPrice;
	/**
	 * Read-only total display; it is a label, not a text field, so only the construction code and
	 * calcPrice ever write it.
	 */
	private JLabel jtfTotalPrice;
	/**
	 * Tare options; index 0 is always the zero "default" entry inserted in contentPanel, so the
	 * initial selection subtracts nothing.
	 */
	private JComboBox<JOption> lblPeelWeight;
	private JPanel contentPanel;
	private JPanel panelNumber;
	private JPanel panelPrice;
	private JPanel panelTotalPrice;
	private JPanel panelPeelWeight;

	static String title = "商品称重设置";
	static String jlbNumberName = "重量 [F2]";
	static String jlbPriceName = "价格 [F3]";
	static String jlbTotalPriceName = "总金额";
	static String peelWight = "去皮重量";
	Commodity entity;
	ICallback<Commodity> callback;


	/**
	 * One listener instance is shared by the weight and price fields, so a change to either one
	 * recalculates the total.
	 */
	DocumentListener valueListener = new GoodsWeighSetDialog.ValueDocumentListener();
	/**
	 * Assigned only by setWeight in serial mode; it stays null otherwise, which dispose checks
	 * before stopping it.
	 */
	private Timer timer;

	/**
	 * 显示窗口
	 */
	public static void loadDialog(Commodity entity, ICallback<Commodity> callback) {
		// Set before the dialog is built; only dispose resets it to false.
		SalesPanel.isLoadWeight =true;
		new GoodsWeighSetDialog(title, entity, callback);
	}

	/**
	 * 确保下拉框的高度一致
	 */
	static class ComboBoxRenderer extends BasicComboBoxRenderer {
		@Override
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			// Only the height is overridden; the width still comes from the basic renderer's
			// measurement of the option text.
			size.height = 40;
			return size;
		}
	}


	protected GoodsWeighSetDialog(String title, Commodity entity, ICallback<Commodity> callback) {
		super(title);
		// entity and callback are assigned before initComponents; contentPanel reads entity for
		// the initial price, and the confirm handler uses both.
		this.callback = callback;
		this.entity = entity;
		initComponents();
	}

	@Override
	protected Component contentPanel() {
		contentPanel = new JPanel();
		panelNumber = new JPanel();
		jlbNumber = new JLabel();
		jtfNumber = new JTextField();
		panelPrice = new JPanel();
		jlbPrice = new JLabel();
		jtfPrice = new JTextField();
		panelTotalPrice = new JPanel();
		jlbTotalPrice = new JLabel();
		jtfTotalPrice = new JLabel();
		jlbPeelWeight = new JLabel();
		lblPeelWeight = new JComboBox<>();
		panelPeelWeight = new JPanel();
		// Assigned in the tare block and read again at the end to decide whether the tare panel is
		// shown.
		List<PeelWeightEntity> peelWeightList;

		{
			contentPanel.setBackground(new Color(255, 255, 255));

			{
				jlbNumber.setFont(new Font(Config.boldFontName, Font.PLAIN, 24));
				jlbNumber.setText(jlbNumberName);


				// Serial scale mode is enabled only when the property is exactly "true"; an empty,
				// missing or differently cased value falls through to the manual branch.
				String chkTS = ConfigProperties.getString("chkTS");
				jtfNumber.setHorizontalAlignment(SwingConstants.CENTER);
                jtfNumber.setText(Utils.toString(Utils.ONE));
				if (Utils.isNotEmpty(chkTS) && chkTS.equals("true")){
                    // The serial view is reset and then the port is opened; the code then checks
                    // serialPort to see whether a port is available.
                    SerialView.setSerialView(null);
                    SerialView.openSerial();
                    // With no port the field keeps the default of one, and the polling timer still
                    // starts.
                    if(SerialView.serialPort == null){
                        setWeight();
                    }else {

                        // The raw SerialView.weight is shown until the first timer tick replaces
                        // it with the adjusted reading.
                        jtfNumber.setText(SerialView.weight);
                        setWeight();

                    }
                }else {
					jtfNumber.setText("1");
                }

				jtfNumber.setFont(new Font(Config.boldFontName, Font.PLAIN, 36));
				// The listener is attached only after the initial text is set, so those setText
				// calls do not run calcPrice while the price field and tare combo are still
				// unbuilt.
				jtfNumber.getDocument().addDocumentListener(valueListener);



				// Each of the four panels uses the same layout: the label on top and a value
				// component 160 px wide and 50 px high below it.
				GroupLayout panelNumberLayout = new GroupLayout(panelNumber);
				panelNumber.setLayout(panelNumberLayout);
				panelNumberLayout.setHorizontalGroup(
						panelNumberLayout.createParallelGroup()
								.addGroup(panelNumberLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jtfNumber, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
										.addContainerGap()
								)
								.addGroup(panelNumberLayout.createSequentialGroup()
										.addGap(46,46,46)
										.addComponent(jlbNumber)
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								)

				);
				panelNumberLayout.setVerticalGroup(
						panelNumberLayout.createParallelGroup()
								.addGroup(panelNumberLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jlbNumber)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jtfNumber, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
										.addContainerGap()
								)
				);
			}

			{
				jlbPrice.setFont(new Font(Config.boldFontName, Font.PLAIN, 24));
				jlbPrice.setText(jlbPriceName);


				jtfPrice.setFont(new Font(Config.boldFontName, Font.PLAIN, 36));
				jtfPrice.setHorizontalAlignment(SwingConstants.CENTER);
				// Price starts at the commodity's retail price; as with weight, the listener is
				// added after the initial text.
				jtfPrice.setText(Utils.toString(entity.getRetailPrice()));
				jtfPrice.getDocument().addDocumentListener(valueListener);


				GroupLayout panelPriceLayout = new GroupLayout(panelPrice);
				panelPrice.setLayout(panelPriceLayout);
				panelPriceLayout.setHorizontalGroup(
						panelPriceLayout.createParallelGroup()
								.addGroup(panelPriceLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jtfPrice, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
										.addContainerGap()
								)
										.addGroup(panelPriceLayout.createSequentialGroup()
												.addGap(46,46,46)
												.addComponent(jlbPrice)
												.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										)
				);
				panelPriceLayout.setVerticalGroup(
						panelPriceLayout.createParallelGroup()
								.addGroup(panelPriceLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jlbPrice)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jtfPrice, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
										.addContainerGap()
								)
				);
			}
			{
				jlbTotalPrice.setFont(new Font(Config.boldFontName, Font.PLAIN, 24));
				jlbTotalPrice.setText(jlbTotalPriceName);

				jtfTotalPrice.setFont(new Font(Config.boldFontName, Font.PLAIN, 36));
				jtfTotalPrice.setHorizontalAlignment(SwingConstants.CENTER);
				// The first total is computed here instead of by calcPrice, because the tare combo
				// has no model yet. Unlike calcPrice, it ignores tare and does not round, so its
				// scale is the sum of both operand scales. Example: 3.50 × 1.250 shows 4.37500.
				jtfTotalPrice.setText(Utils.parseBigDecimal(jtfPrice.getText()).multiply(Utils.parseBigDecimal(jtfNumber.getText())).toString());
				jtfTotalPrice.setForeground(ColorConfig.COMMON_ORANGE);
				jlbTotalPrice.setHorizontalAlignment(SwingConstants.CENTER);

				GroupLayout panelTotalPriceLayout = new GroupLayout(panelTotalPrice);
				panelTotalPrice.setLayout(panelTotalPriceLayout);
				panelTotalPriceLayout.setHorizontalGroup(
						panelTotalPriceLayout.createParallelGroup()
							.addGroup(panelTotalPriceLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jtfTotalPrice, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
								.addContainerGap()
							)
							.addGroup(panelTotalPriceLayout.createSequentialGroup()
								.addGap(54,54,54)
								.addComponent(jlbTotalPrice)
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							)
				);
				panelTotalPriceLayout.setVerticalGroup(
						panelTotalPriceLayout.createParallelGroup()
							.addGroup(panelTotalPriceLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jlbTotalPrice)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jtfTotalPrice, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
								.addContainerGap()
							)
				);
			}
			{
				jlbPeelWeight.setFont(new Font(Config.boldFontName, Font.PLAIN, 24));
				jlbPeelWeight.setText(peelWight);

				peelWeightList = ConfigProperties.getPeelWeightList();
				// The zero entry is prepended to whatever the configuration returns, so the list
				// always has at least one element.
				peelWeightList.add(0,new PeelWeightEntity("默认",BigDecimal.ZERO));
				// Options hold the tare with trailing zeros stripped in plain notation, for
				// example 0.050 becomes "0.05" and zero becomes "0". calcPrice and the confirm
				// handler parse these strings back to numbers.
				JOption[] jOptions = peelWeightList.stream().map(p -> new JOption(p.getPeelWeight().stripTrailingZeros().toPlainString())).toArray(JOption[]::new);

				jlbPeelWeight.setHorizontalAlignment(SwingConstants.CENTER);
				lblPeelWeight.setModel(jOptions);
				lblPeelWeight.setFont(new Font(Config.boldFontName, Font.PLAIN, 36));
				lblPeelWeight.setForeground(ColorConfig.COMMON_ORANGE);
				lblPeelWeight.setRenderer(new GoodsWeighSetDialog.ComboBoxRenderer());
				// Choosing another tare immediately recomputes the net weight and the total.
				lblPeelWeight.addActionListener(e -> {
					calcPrice();
				});

				GroupLayout panelPeelWeightLayout = new GroupLayout(panelPeelWeight);
				panelPeelWeight.setLayout(panelPeelWeightLayout);
				panelPeelWeightLayout.setHorizontalGroup(
						panelPeelWeightLayout.createParallelGroup()
								.addGroup(panelPeelWeightLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(lblPeelWeight, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
										.addContainerGap()
								)
								.addGroup(panelPeelWeightLayout.createSequentialGroup()
										.addGap(54,54,54)
										.addComponent(jlbPeelWeight)
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								)
				);
				panelPeelWeightLayout.setVerticalGroup(
						panelPeelWeightLayout.createParallelGroup()
								.addGroup(panelPeelWeightLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jlbPeelWeight)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(lblPeelWeight, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
										.addContainerGap()
								)
				);
			}
			GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
			contentPanel.setLayout(contentPanelLayout);
			// The four panels sit in one row with 20 px gaps; the total and tare panels may
			// stretch horizontally.
			contentPanelLayout.setHorizontalGroup(
					contentPanelLayout.createParallelGroup()
							.addGroup(contentPanelLayout.createSequentialGroup()
									.addContainerGap()
									.addGroup(contentPanelLayout.createParallelGroup()
											.addGroup(contentPanelLayout.createSequentialGroup()
													.addComponent(panelNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
													.addGap(20, 20, 20)
													.addComponent(panelPrice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
													.addGap(20, 20, 20)
													.addComponent(panelTotalPrice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
													.addGap(20, 20, 20)
													.addComponent(panelPeelWeight, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											)

									)
									.addContainerGap()
					)
			);
			// Vertically, each panel is capped at 120 px, with a 10 px gap above and below.
			contentPanelLayout.setVerticalGroup(
					contentPanelLayout.createParallelGroup()
							.addGroup(contentPanelLayout.createSequentialGroup()
									.addGap(10,10,10)
									.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
											.addComponent(panelNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, 120)
											.addComponent(panelPrice, 120, 120, 120)
											.addComponent(panelTotalPrice, 120, 120, 120)
											.addComponent(panelPeelWeight, 120, 120, 120)
									)
									.addGap(10,10,10)
									.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					)
			);
		}

		// Cancel closes without calling the callback, so the commodity passed in is left
		// unchanged.
		btnCancel.addActionListener(e -> dispose());

		// 确定绑定一个事件
		btnConfirm.addActionListener(e -> {
			// The weight check applies to the net weight after the tare is subtracted.
			// Example: weight 1.200 with tare 0.05 stores 1.150.
			BigDecimal weight = Utils.parseBigDecimal(jtfNumber.getText());
			BigDecimal price = Utils.parseBigDecimal(jtfPrice.getText());

			JOption selectedItem = lblPeelWeight.getSelectedItem();
			BigDecimal peelWeight = Utils.parseBigDecimal(selectedItem.getStringValue());

			if (!Utils.greaterZero(weight.subtract(peelWeight))) {
				MessageDialog.show("重量必须大于零!");
				return;
			}

			// The price is checked only after the net weight passes, so at most one message is
			// shown per press.
			if (!Utils.greaterZero(price)) {
				MessageDialog.show("价格必须大于零!");
				return;
			}

			// The quantity stored is the net weight, not the raw reading. The callback runs before
			// dispose, and dispose then stops any serial polling and clears isLoadWeight.
			entity.setPackageQuantity(weight.subtract(peelWeight));
			entity.setRetailPrice(price);
			callback.confirm(entity);
			GoodsWeighSetDialog.this.dispose();
		});

		// F2 and F3 move focus between the weight and price fields and select their contents for
		// overwriting. The weight field reacts on key release; the price field reacts on key
		// press.
		jtfNumber.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);
					jtfNumber.grabFocus();
					jtfNumber.selectAll();
				}
				if (e.getKeyCode() == KeyEvent.VK_F3) {
					jtfPrice.grabFocus();
					jtfPrice.selectAll();
				}
			}
		});
		jtfPrice.addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);

					jtfNumber.grabFocus();
					jtfNumber.selectAll();
				}
				if (e.getKeyCode() == KeyEvent.VK_F3) {
					jtfPrice.grabFocus();
					jtfPrice.selectAll();
				}
			}
		});

		// 绑定回车键
		HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);
		// 绑定ESC取消
		HotKeyConfig.bindHotKey(btnCancel, KeyEvent.VK_ESCAPE, 0);

		JNumberSmallDialog.loadDialog(jtfPrice, 4);
		// A size of one means the configuration supplied no tares beyond the injected default; the
		// panel is hidden and the combo stays at zero, so the totals are unaffected.
		if (peelWeightList.size() == 1){
			panelPeelWeight.setVisible(false);
		}
		return contentPanel;
	}

	@Override
	public void pack() {

		super.pack();
		// Runs after super.pack, so the price field gets focus once the dialog is laid out.
		jtfPrice.requestFocus();
	}

	/**
	 * Computes net weight as weight minus the selected tare, then the total as price × net,
	 * rounded HALF_UP to two decimals. Example: weight 1.200, tare 0.05 and price 12.00 give net
	 * 1.150 and 13.80000, shown as "13.80". Any exception while reading or parsing shows a message
	 * and leaves the previous total on screen.
	 */
	public void calcPrice() {
		BigDecimal num = BigDecimal.ZERO;
		BigDecimal price = BigDecimal.ZERO;
		BigDecimal peelWeight = BigDecimal.ZERO;
		try {
			JOption selectedItem = lblPeelWeight.getSelectedItem();
			peelWeight = Utils.parseBigDecimal(selectedItem.getStringValue());
			price = Utils.parseBigDecimal(jtfPrice.getText());
			// Net weight can come out zero or negative here, which gives a negative total; only
			// the confirm handler rejects such values.
			num = Utils.parseBigDecimal(jtfNumber.getText()).subtract(peelWeight);
		} catch (Exception e) {
			MessageDialog.show("只能输入数字!");
			return;
		}
		BigDecimal totalPrice = price.multiply(num);
		// HALF_UP rounding turns, for example, 4.37500 into 4.38.
		String totalAmount = totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		jtfTotalPrice.setText(totalAmount);
	}

	/**
	 * All three document events recalculate. JTextField.setText removes and then inserts text, so
	 * each setText, including each timer tick, runs calcPrice twice, the first time against the
	 * cleared field.
	 */
	class ValueDocumentListener implements DocumentListener {

		@Override
		public void insertUpdate(DocumentEvent e) {
			calcPrice();
		}
		@Override
		public void removeUpdate(DocumentEvent e) {
			calcPrice();
		}
		@Override
		public void changedUpdate(DocumentEvent e) {
			calcPrice();
		}
	}

	@Override
	public void dispose() {
		if (timer != null){
			timer.stop();
		}
		super.dispose();
		// The flag is cleared only after super.dispose has run.
		SalesPanel.isLoadWeight = false;
	}

	/**
	 * 设置定时任务，获取串口最新数据
	 */
	private void setWeight() {
		try {
			// A Swing Timer fires on the event dispatch thread every 200 ms, so updating the text
			// field from it needs no extra synchronisation.
			timer = new Timer(200, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String weight = SerialView.getWeight();
					// An empty reading counts as 0.000.
					BigDecimal quantity = Utils.isEmpty(weight) ? BigDecimal.ZERO.setScale(3) : Utils.parseBigDecimal(weight);
					// Subtracts SalesPanel's current goods total weight from the scale reading and
					// rounds to three decimals. Example: reading 2.5004 minus 0.500 gives 2.0004,
					// which becomes 2.000. The result can be negative.
					quantity = quantity.subtract(SalesPanel.getCurrentInstance().getCurrentGoodsTotalWeight(BigDecimal.ZERO)).setScale(3, BigDecimal.ROUND_HALF_UP);
					weight = quantity.toString();
					// This setText fires valueListener, so the total follows the scale; it also
					// overwrites any weight typed by hand.
					jtfNumber.setText(weight);
				}
			});
			timer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
