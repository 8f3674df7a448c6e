/*
 * Abstract base for dialogs that read a scanned code. contentPanel builds an amount label, a code
 * title and text field, a wrapping info label, and pay and cancel buttons. Subclasses attach the
 * pay button's behaviour through bindListener. The components are protected fields, so a subclass
 * can relabel them once they are built. bindHotKey ties Enter to the pay button and Escape to
 * cancel.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public abstract class ScanPaymentDialog extends JDialog {

	/**
	 * The return value of when no action occurs.
	 */
	public static final int NO_ACTION_CODE = -99;

	/**
	 * The return value of when no action occurs.
	 */
	public static final String NO_ACTION = "No action";

	// Variables declaration
	protected JLabel lblPayCodeTitle;
	/**
	 * All of these are created in contentPanel and stay null until it runs, so a subclass must
	 * touch them only afterwards.
	 */
	protected JButton btnCancel;
	protected JButton btnPayment;
	protected JLabel lblPayInfo;
	protected JLabel lblPayAmount;
	protected JTextField txtPayCode;
	// End of variables declaration

	protected ScanPaymentDialog(String title) {
		super(title);
		// The preferred size is set before any content is built; the layout's stretchable
		// container gaps take up the space beyond what the components need.
		setPreferredSize(new Dimension(415, 210));
	}

	@Override
	protected Component contentPanel() {
		JPanel contentPanel = new JPanel();

		/*
		 * Create components
		 */
		{
			lblPayCodeTitle = new JLabel();

			txtPayCode = new JTextField();
			txtPayCode.setName("payCode");

			// there are some long text here, so need to set the <HTML> tag
			// to make its text wrap to a new line instead.
			lblPayInfo = new JLabel() {
				@Override
				public void setText(String text) {
					// Every text set on this label, including later calls from subclasses, is
					// wrapped in html so it can wrap, while the tooltip keeps the bare text:
					// "请扫描付款码..." shows as "<html>请扫描付款码...</html>" on the label.
					super.setText("<html>" + text + "</html>");
					super.setToolTipText(text);
				}
			};

			lblPayAmount = new JLabel();
			lblPayAmount.setFont(new Font(FontConfig.KaiTi, Font.PLAIN, 16));
			lblPayAmount.setForeground(Color.RED);

			btnPayment = new JConfirmButton("支 付");

			btnCancel = new JCancelButton();
			HotKeyConfig.bindHotKey(btnPayment, KeyEvent.VK_ENTER, 0);
			HotKeyConfig.bindHotKey(btnCancel, KeyEvent.VK_ESCAPE, 0);
		}

		/*
		 * Assign default text, font and back color for components
		 */
		{
			lblPayCodeTitle.setFont(new Font(FontConfig.KaiTi, Font.PLAIN, 16));
			lblPayCodeTitle.setText("付 款 码:");

			lblPayInfo.setFont(new Font(FontConfig.KaiTi, Font.PLAIN, 14));
			lblPayInfo.setForeground(Color.RED);
			lblPayInfo.setText("请扫描付款码...");
		}

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);

		/*
		 * Create a parallel group for the horizontal axis
		 */
		{
			// Horizontal layout: the two 70 px buttons are pushed right by a container gap of at
			// least 237 px. Below them, the title label sits 19 px from the left beside a column
			// holding the info label, the code field and the amount label, each capped at 290 px,
			// and a trailing gap of at least 25 px closes the row.
			contentPanelLayout.setHorizontalGroup(
					contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
							contentPanelLayout.createSequentialGroup()
								.addGroup(contentPanelLayout.createParallelGroup(
												GroupLayout.Alignment.TRAILING)
												.addGroup(contentPanelLayout.createSequentialGroup()
														.addContainerGap(237, Short.MAX_VALUE)
														.addComponent(btnPayment, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
												.addGroup(GroupLayout.Alignment.LEADING, contentPanelLayout.createSequentialGroup()
														.addGap(19,19,19)
														.addComponent(lblPayCodeTitle)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(contentPanelLayout.createParallelGroup(
																		GroupLayout.Alignment.LEADING,
																		false)
																.addComponent(lblPayInfo, GroupLayout.DEFAULT_SIZE,
																		290, 290)
																.addComponent(txtPayCode, GroupLayout.DEFAULT_SIZE,
																		290, 290)
																.addComponent(lblPayAmount, GroupLayout.DEFAULT_SIZE,
																		290, 290))))
									.addContainerGap(25, Short.MAX_VALUE)));
		}

		/*
		 * Create a parallel group for the vertical axis
		 */
		{
			// Vertical layout: the amount label (40 px preferred) sits 10 px from the top, then
			// the title and code field share a 30 px row, then come the info label at 40 px and
			// the two buttons at 40 px. The amount and info labels can stretch.
			contentPanelLayout.setVerticalGroup(
					contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
							contentPanelLayout.createSequentialGroup()
									.addGap(10, 10, 10)
									.addComponent(lblPayAmount, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addGroup(contentPanelLayout.createParallelGroup(
													GroupLayout.Alignment.BASELINE)
													.addComponent(lblPayCodeTitle, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
													.addComponent(txtPayCode, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(lblPayInfo, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addGroup(contentPanelLayout.createParallelGroup(
													GroupLayout.Alignment.LEADING, false)
													.addComponent(btnPayment, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
													.addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE))
									.addContainerGap()));
		}

		return contentPanel;
	}

	@Override
	protected void setMaskLayerVisible(boolean visible) {
	}

	/**
	 * Bind buttons event listener.
	 */
	@Override
	protected abstract void bindListener();

}
