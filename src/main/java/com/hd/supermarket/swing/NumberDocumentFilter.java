package com.hd.supermarket.swing;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** 纯数字校验
 */
public class NumberDocumentFilter extends DocumentFilter{
	int maxLenth;
	/**
	 * Private, so instances are made only through setDocumentFilter.
	 */
	private NumberDocumentFilter(int maxLenth){
		this.maxLenth = maxLenth;
	}
	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		if(text == null){
			return;
		}
		//小于最大位数并且是数字
		if( (fb.getDocument().getLength() - length + text.length() <= maxLenth && Pattern.compile("\\d+").matcher(text).matches()) 
				|| text.isEmpty() ){	
			// Digits are accepted only while the resulting length stays within maxLenth.
			// Empty text passes so a selection can be deleted.
			super.replace(fb, offset, length, text, attrs);
		}
	}
	
	/**
	 * @description 给文本域设置监听器
	 * @param textField
	 */
	public static void setDocumentFilter(JTextField textField,int maxLenth){
		NumberDocumentFilter documentFilter = new NumberDocumentFilter(maxLenth);
		((AbstractDocument)textField.getDocument()).setDocumentFilter(documentFilter);
	}
	
	public static void setDocumentFilter(JTextField textField){
		// Default limit of 99 positions.
		setDocumentFilter(textField,99);
	}
}
