/*
 * Handles single selection for buttons through action events. A click on a button other than the
 * current one restores the old one, then styles and records the new one and calls
 * actionPerformed(T).
 */
package com.hd.supermarket.swing.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/** 选中事件监听
 */
public abstract class SelectActionListener<T extends AbstractButton> extends SelectListener<T> implements ActionListener{
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if(e.getSource() != selected){
			// This must come before selectedStyle, which sets selected. In the reverse order, the
			// new button would be restyled as basic.
			clearSelected();
			@SuppressWarnings("unchecked")
			T source = (T) e.getSource();
			selectedStyle(source);
			actionPerformed(source);
		}
	}
	
	@Override
	public void selectedStyle(T source) {
		source.setBorder(DEFAULT_SELECT_BORDER);
		source.setBackground(DEFAULT_SELECT_BACKGROUND);
		selected = source;
	}

	public void actionPerformed(T source){}

}
