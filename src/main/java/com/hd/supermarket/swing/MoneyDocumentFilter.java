/*
 * Limits a document to a money amount with at most one decimal point. The isExistence flag records
 * whether a point is believed present: replace sets or clears it as digits, pastes and the point
 * are entered, and remove clears it when deleted text held the point. setDocumentFilter installs a
 * fresh instance on a field's document.
 */
package com.hd.supermarket.swing;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** 购物车模块金额输入校验
 */
public class MoneyDocumentFilter extends DocumentFilter {

	static final String PERIOD = ".";
	/**
	 * True while the document is taken to contain a decimal point; it is per-instance, so each
	 * field needs its own filter.
	 */
	boolean isExistence = false;

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		// Accepts empty text or digit-led numbers such as "12" or "3.5"; a lone "." fails this
		// pattern because it needs a leading digit, so it falls through to the check below.
		if (text.isEmpty() || Pattern.compile("^\\d+\\.?\\d*").matcher(text).matches()) {
			if (text.length() > 1) {// 处理拷贝的金额
				// Pasted text of more than one character is dropped if it would add a second point;
				// otherwise the flag reflects a point in the pasted text or in the text that remains.
				String full = fb.getDocument().getText(0, fb.getDocument().getLength());
				boolean restHasPoint = (full.substring(0, offset) + full.substring(offset + length)).contains(PERIOD);
				if (restHasPoint && text.contains(PERIOD)) {
					return;
				}
				isExistence = restHasPoint || text.contains(PERIOD);
			} else {// 处理输入的值
				// A single typed digit that overwrites a selection holding the point clears the
				// flag, so a point may be typed again.
				String delStr = fb.getDocument().getText(offset, length);
				if (delStr.contains(PERIOD)) {
					isExistence = false;
				}
			}
			super.replace(fb, offset, length, text, attrs);
			return;
		}

		// A lone point is taken only when none exists and it is not at the start, e.g. "12" plus
		// "." at offset 2 gives "12." and sets the flag; any other rejected text is silently
		// dropped.
		if (!isExistence && offset > 0) {
			if (PERIOD.equals(text)) {
				super.replace(fb, offset, length, text, attrs);
				isExistence = true;
			}
		}
	}

	@Override
	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		// With no point recorded, deleting cannot remove one, so the document is not read.
		if (isExistence) {
			String delStr = fb.getDocument().getText(offset, length);
			// 删除的内容包含小数点时，允许重新输入小数点
			isExistence = !delStr.contains(PERIOD);
		}
		super.remove(fb, offset, length);
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
			throws BadLocationException {
		System.out.println(String.format("insertString...\tval:%s", string));
		super.insertString(fb, offset, string, attr);
	}

	/**
	 * @description 给文本域设置监听器
	 * @param textField
	 */
	public static void setDocumentFilter(JTextField textField) {
		MoneyDocumentFilter documentFilter = new MoneyDocumentFilter();
		((AbstractDocument) textField.getDocument()).setDocumentFilter(documentFilter);
	}

}
