/*
 * Handles single selection for labels through mouse presses. Pressing an unselected label clears
 * the old one, styles and records the new one, and calls mousePressed(JLabel).
 */
package com.hd.supermarket.swing.event;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/** 选中事件监听
 */
public abstract class SelectLabelListener extends SelectListener<JLabel>{
	
	@Override
	public final void mousePressed(MouseEvent e) {
		if(e.getComponent() != selected){
			JLabel curLbl = (JLabel) e.getComponent();
			clearSelected();
			selectedStyle(curLbl);
			mousePressed(curLbl);
		}
	}
	
	@Override
	public void selectedStyle(JLabel lbl) {
		// The background shows only if the label is opaque.
		lbl.setBorder(DEFAULT_SELECT_BORDER);
		lbl.setBackground(DEFAULT_SELECT_BACKGROUND);
		selected = lbl;
	}

	public void mousePressed(JLabel lbl){}

}
