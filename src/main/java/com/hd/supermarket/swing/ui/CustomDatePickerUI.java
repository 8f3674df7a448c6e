/*
 * SwingX date picker look that replaces the stock popup button with the project's own button:
 * white background, calendar icon, and a border open on the left so it sits flush with the date
 * field. createUI is the static factory Swing calls to build a separate instance for each picker.
 */
package com.hd.supermarket.swing.ui;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.util.Utils;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.plaf.basic.BasicDatePickerUI;

public class CustomDatePickerUI extends  BasicDatePickerUI {
	
	public static ComponentUI createUI(JComponent c) {
        return new CustomDatePickerUI();
    }
	
	@Override
	protected JButton createPopupButton() {
		JButton popupButton = new com.hd.supermarket.swing.JButton();
		// With rollover off, the button keeps its white background when the pointer passes over
		// it.
		popupButton.setRolloverEnabled(false);
		popupButton.setBackground(Color.WHITE);
		// The top, bottom and right edges are drawn and the left edge is left out, so the field's
		// own border closes the join.
		popupButton.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.BORDER_COLOR));
		popupButton.setName("popupButton");
		Icon icon = Utils.getImageIcon("/images/".concat("date_picker.png"));
        popupButton.setIcon(icon);
        return popupButton;
	}
	
	@Override
	public boolean isPopupVisible() {
		return super.isPopupVisible();
	}
	
}
