/*
 * Swing combo box look that draws the drop-down list with a border open at the top and replaces
 * the default arrow with a flat button showing only an icon. The arrow starts unfocusable, and
 * setArrowButtonFocusable can change that once installUI has created the button.
 */
package com.hd.supermarket.swing.ui;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class CustomComboBoxUI extends BasicComboBoxUI {
	
	private static final ImageIcon OPEN = App.getImageIcon("combobox_open.png");
	
	@Override
	protected ComboPopup createPopup() {
		BasicComboPopup basicComboPopup = new BasicComboPopup(comboBox);
		// Only the left, bottom and right edges are drawn, so the list meets the field above
		// without a doubled line.
		basicComboPopup.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, ColorConfig.BORDER_COLOR));
		return basicComboPopup;
	}

	@Override
	protected JButton createArrowButton() {
		JButton arrow = new JButton();
		arrow.setIcon(OPEN);
		// With no border, no background and no focus, only the icon shows, and a click on it does
		// not pull focus away from the combo box.
		arrow.setBorderPainted(false);
		arrow.setFocusable(false);
		arrow.setContentAreaFilled(false);
		return arrow;
	}

	/**
	 * arrowButton stays null until BasicComboBoxUI installs its components, so calling this before
	 * installUI throws a NullPointerException.
	 */
	public void setArrowButtonFocusable(boolean focusable) {
		arrowButton.setFocusable(focusable);
	}
	
}
