/*
 * Single-field text-entry dialog that fills the field with a default and passes the entered text
 * to a callback on confirm. loadDialog sets the static callback and default text just before the
 * private constructor runs, so a later call replaces them for any dialog still open. The mask
 * layer is drawn over the owner window that was passed in.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class InputDialog extends JBaseDialog {

	public static final String COMPONENT_NAME = InputDialog.class.getSimpleName();

	private static ICallback<String> callback;
	private static String defaultText;
	private Window ownner;

	private JTextArea textArea;

	private JTextField textField;

	public static void loadDialog(Window ownner, String title, String defaultText, ICallback<String> callback) {
		Objects.requireNonNull(callback, "callback");
		InputDialog.callback = callback;
		// A null or empty default becomes "", so pack always has a text to set.
		InputDialog.defaultText = Utils.isEmpty(defaultText) ? "" : defaultText;
		new InputDialog(ownner, title);
	}

	private InputDialog(Window ownner, String title) {
		super(title);
		this.ownner = ownner;
		setFont(FontConfig.dialogFont);
		initComponents();
	}

	@Override
	protected void setMaskLayerVisible(boolean v) {
		if (v) {
			MaskLayerDialog.showing(ownner);
		} else {
			MaskLayerDialog.hidden(ownner);
		}
	}

	@Override
	public void pack() {
		super.pack();
		textField.setText(defaultText);
		textField.requestFocusInWindow();
		// A non-empty default is fully selected so that typing replaces it.
		if (Utils.isNotEmpty(defaultText)) {
			textField.setSelectionStart(0);
			textField.setSelectionEnd(textField.getText().length());
		}
	}

	@Override
	protected Component contentPanel() {
		textField = new JTextField();
		textField.setFont(FontConfig.basicFont);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(new EmptyBorder(50, 20, 50, 20));
		panel.setPreferredSize(new Dimension(320, 180));
		panel.add(textField, BorderLayout.CENTER);
		return panel;
	}

	@Override
	protected void bindListener() {
		super.bindListener();
		btnConfirm.addActionListener(e -> {
			// The text goes to callback as typed, even if empty, and only then is the dialog
			// disposed.
			callback.confirm(textField.getText());
			InputDialog.this.dispose();
		});
	}
}
