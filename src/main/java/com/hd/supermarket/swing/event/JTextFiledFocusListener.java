/*
 * Selects all text when focus arrives, either on a JTextField itself or on the date text field
 * inside a JDatePicker, so the next keystroke replaces it. Focus on any other source is ignored.
 */
package com.hd.supermarket.swing.event;

import com.hd.supermarket.swing.JDatePicker;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/** 监听输入框 获取焦点
 */
public class JTextFiledFocusListener extends FocusAdapter {
		@Override
		public void focusGained(FocusEvent e) {
			JTextField textField = null;
			if(e.getSource() instanceof JTextField) {
				textField = (JTextField) e.getSource();		
			}else if(e.getSource() instanceof JDatePicker) {
				textField = ((JDatePicker)e.getSource()).getComponentDateTextField();
			}
			if(textField != null) {
				textField.setSelectionStart(0);
				textField.setSelectionEnd(textField.getText().length());
			}
	    }
	}
