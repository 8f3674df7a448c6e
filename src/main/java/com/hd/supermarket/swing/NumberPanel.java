/*
 * Provides an on-screen keypad of twelve buttons in a 4x3 grid. Each press moves focus to the
 * bound text field and replays the button's key code through a Robot, so the field receives
 * ordinary key events and any document filter on it applies as it would to real typing.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.util.Utils;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NumberPanel extends JPanel {
	
	private static Icon DELETED_ICON = Utils.getImageIcon("/images/".concat("number_delete.png"));
	private static final Font DEFAULT_FONT = new Font("楷体", Font.PLAIN, 20);
	/**
	 * KEY_TEXT and KEY_CODE are parallel arrays read by the same index, laid out as 1-9, point, 0,
	 * backspace; an entry ending in ".png" shows the delete icon instead of text.
	 */
	private static final String[] KEY_TEXT =    new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9",".", "0","number_delete.png" };
	private static final int[] KEY_CODE =   new int[] { KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4,
			KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9,KeyEvent.VK_PERIOD, KeyEvent.VK_0, KeyEvent.VK_BACK_SPACE };

	private static final int KEY_NUMBER = KEY_TEXT.length;
	
	Robot robot;
	JTextField textField;


	public NumberPanel() {
		this(DEFAULT_FONT);
	}

	public NumberPanel(Font font) {
		this(font, 2);
	}

	public NumberPanel(Font font, int  gap) {
		// Calls the superclass directly because this class's own setLayout ignores every call.
		super.setLayout(new GridLayout(4, 3, gap, gap));
		setFont(font);
		initComponents();
	}

	protected String[] getKeyText() {
		return KEY_TEXT;
	}

	private void initComponents() {
		try {
			robot = new Robot();
		} catch (AWTException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < KEY_NUMBER; i++) {
			// getButton is an overridable factory; buttons that are not JRButton get a white
			// background.
			JButton btn = getButton();
			if(!(btn instanceof JRButton)) {
				btn.setBackground(Color.WHITE);
			}
			btn.addActionListener(numberAction);
			// Stores the key code that the listener later presses and releases.
			btn.setValueId(KEY_CODE[i]);
			if(getKeyText()[i].endsWith(".png")){
				btn.setIcon(DELETED_ICON);
			}else {
				btn.setFont(getFont());
				btn.setText(getKeyText()[i]);
			}
			add(btn);
		}
	}

	protected JButton getButton() {
		return new JButton();
	}

	// 布局固定为数字键盘网格，忽略外部设置
	@Override
	public void setLayout(LayoutManager mgr) {

	}

	public void bindTextField(JTextField textField) {
		this.textField = textField;
	}

	ActionListener numberAction = new NumberActionListener();

	class NumberActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Focus is requested before the key is sent so the synthesized keystroke is aimed at
			// the bound field; with no field bound, the keys go to whatever component holds focus.
			if (NumberPanel.this.textField != null) {
				if (!NumberPanel.this.textField.isFocusOwner()) {
					NumberPanel.this.textField.requestFocus();
				}
			}
			JButton curBtn = (JButton) e.getSource();
			robot.keyPress(curBtn.getValueId());
			robot.keyRelease(curBtn.getValueId());

		}
	}

}
