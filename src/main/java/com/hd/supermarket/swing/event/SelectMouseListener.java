/*
 * Runs the same selection flow as SelectLabelListener but as a complete MouseListener, where only
 * presses act and the other four mouse events do nothing. Pressing an unselected label clears the
 * old one, styles and records the new one, and calls mousePressed(JLabel).
 */
package com.hd.supermarket.swing.event;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/** 选中事件监听
 */
public abstract class SelectMouseListener extends SelectListener<JLabel> implements MouseListener{
	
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
		lbl.setBorder(DEFAULT_SELECT_BORDER);
		lbl.setBackground(DEFAULT_SELECT_BACKGROUND);
		selected = lbl;
	}

	public void mousePressed(JLabel lbl){}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	
}
