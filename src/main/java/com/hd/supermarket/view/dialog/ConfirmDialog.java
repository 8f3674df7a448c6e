/*
 * Shows a message box in one of three modes and reports whether the user confirmed. Each show
 * overload fills in defaults and ends in show(title, msg, model), which builds a dialog and
 * returns the static isConfirm flag. The constructor builds the content, binds hot keys and then
 * calls setVisible(true). The buttons are static and reassigned on every construction, so
 * closeShow and the flag refer to the latest dialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDialog2;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ConfirmDialog extends JDialog2{
	/**
	 * Shared by every instance: reset in the constructor, set true by confirm and false by cancel,
	 * and read by show.
	 */
	static boolean isConfirm;
	String msg;
	Model model;
	private static JButton btnCancel;
	private static JButton btnConfirm;

	protected ConfirmDialog(String title, String msg, Model model){
		super(title, 370, 270);
        this.model = model;
        this.msg = msg;
        isConfirm = false;
        initComponents();
		// btnConfirm is assigned only inside contentPanel, so hot keys are bound after
		// initComponents has built the content. Escape goes to the base close button and Enter to
		// confirm.
		bindHotKey();
		setVisible(true);
    }

	private void bindHotKey() {
		HotKeyConfig.bindHotKey(btnClose, KeyEvent.VK_ESCAPE, 0);
		HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);
	}

	@Override
	protected Component contentPanel() {

    	JPanel contentPanel = new JPanel();
    	JLabel lblMessage = new JLabel();
        btnConfirm = new JConfirmButton();
        btnCancel = new JCancelButton();

        lblMessage.setFont(new java.awt.Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 16));
        lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
        // The html wrapper lets a long message wrap inside the 330-pixel label instead of being
        // cut off on one line.
        lblMessage.setText("<html>"+msg+"</html>");

        btnConfirm.addActionListener(e -> {
        	isConfirm = true;
			dispose();
		});
		HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);
        // PROMPT keeps only the confirm button. CANCEL also keeps only that button but relabels
        // it, and pressing it still sets isConfirm to true. CONFIRM, the default used by
        // show(title, msg), keeps both buttons.
        if(Model.PROMPT.equals(model)){
        	btnCancel.setVisible(false);
		}else if(Model.CANCEL.equals(model)){
        	btnConfirm.setText("取 消");
			btnCancel.setVisible(false);
		}

		btnCancel.addActionListener(e -> {
			isConfirm = false;
			dispose();
		});
		HotKeyConfig.bindHotKey(btnCancel, KeyEvent.VK_ESCAPE, 0);

        contentPanel.setBackground(ColorConfig.PANE_BACKGROUND_COLOR);
        
        javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // GroupLayout skips invisible components, so a lone confirm button moves from 180 to 270
        // pixels. 270 + 80 ends at 350, about where 180 + 80 + gap + 80 ends when both buttons
        // show.
        int gap = btnCancel.isVisible() ? 180 : 270;
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblMessage, javax.swing.GroupLayout.PREFERRED_SIZE, 330, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, contentPanelLayout.createSequentialGroup()
                        .addGap(gap,gap,gap)
                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        ))
                .addContainerGap(20, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap(25, Short.MAX_VALUE)
                .addComponent(lblMessage, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(btnConfirm, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                    .addComponent(btnCancel, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE))
                .addContainerGap()
                )
        );
        return contentPanel;
    }

	public static boolean show(String msg) {
		return show(null, msg);
	}

	public static boolean show(String title, String msg) {
		return show(title, msg, Model.CONFIRM);
	}

	public static boolean show(String title, String msg, Model model) {
		// The shorter overloads pass null here and rely on Utils.isEmpty to substitute the default
		// heading.
		if(Utils.isEmpty(title)) {
			title = "温馨提示";
		}
		new ConfirmDialog(title, msg, model);
		return isConfirm;
	}

	public static boolean show(String msg, Model model) {
		return show(null, msg, model);
	}

	public static boolean prompt(String msg) {
		return show(msg, Model.PROMPT);
	}

	public static boolean cancelPrompt(String msg) {
		return show(msg, Model.CANCEL);
	}

	public static void closeShow() {
		// Clicks the cancel button of the most recently built dialog, which clears isConfirm and
		// disposes it. It needs a dialog to have been built first, because btnCancel is null until
		// then.
		btnCancel.doClick();
	}

	public static enum Model {
		CONFIRM, PROMPT, CANCEL;
	}
}
