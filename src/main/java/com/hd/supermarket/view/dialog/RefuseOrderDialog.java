/*
 * Asks for the reason an order is refused and returns it to the caller. loadDialog constructs the
 * dialog and returns the static reasonText once construction returns. The constructor resets
 * reasonText to empty, and only the confirm button sets it, after checking the text is not empty.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 拒单理由填写窗口
 */
public class RefuseOrderDialog extends JBaseDialog {
	
	private static String reasonText;
	
	private static String title = "理由";
	
	protected RefuseOrderDialog() {
		super(title);
		reasonText = "";
		initComponents();
	}

	/**
	 * Overridden to do nothing, so the setMaskLayerVisible call in contentPanel has no effect for
	 * this dialog.
	 */
	@Override
	protected void setMaskLayerVisible(boolean v) {
		
	}
	
	private JPanel jpnContent;
	
	private JScrollPane jScrollPane1;
	private JTextArea txtReason;
	
	@Override
	protected Component contentPanel() {
		
		jpnContent = new JPanel();
		jScrollPane1 = new JScrollPane();
		txtReason = new JTextArea();
		
		txtReason.setFont(new Font("微软雅黑", 0, 18));
		jScrollPane1.setViewportView(txtReason);
		
		
		
		// Empty text shows a message and keeps the dialog open. Only non-empty text is stored
		// before dispose.
		btnConfirm.addActionListener(e -> {
			String reason = txtReason.getText();
			if (Utils.isEmpty(reason)) {
				MessageDialog.show("请填写理由！");
				return;
			}
			reasonText = reason;
			dispose();
			
		});
		
		
		// The scroll pane is fixed at 120 pixels high; its width starts at 280 and can grow with
		// the panel.
		GroupLayout jpnContentLayout = new GroupLayout(jpnContent);
		jpnContent.setLayout(jpnContentLayout);
		jpnContentLayout.setHorizontalGroup(
			jpnContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jpnContentLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jpnContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE))
				.addContainerGap())
		);
		jpnContentLayout.setVerticalGroup(
			jpnContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jpnContentLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		
		setMaskLayerVisible(true);
		
		return jpnContent;
	}
	
	public static String loadDialog() {
		new RefuseOrderDialog();
		return reasonText;
	}
	
}
