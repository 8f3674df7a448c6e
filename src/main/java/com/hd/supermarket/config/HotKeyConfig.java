/*
 * Gives Swing buttons and tables global keyboard shortcuts whose keystrokes fire while their
 * window has focus, and writes the key label into button text. The static bindHotKey(button,
 * componentKey, …) path goes through the singleton's doBindHotKey, which fills the button's
 * ActionMap and InputMap under componentKey and records a Shortcut in the shared shortcutMap.
 * changeHotKey and doAction read that map later, so they only see buttons bound through that path.
 * The other bindHotKey overloads register keystrokes directly and record nothing. Key labels come
 * from keyTextMap, which the static block fills once at class load.
 */
package com.hd.supermarket.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * <p>快捷键映射配置
 * 
 * @Description: 快捷键映射配置
 */
public class HotKeyConfig {
	//默认（按钮文本不显示快捷键）
	public static final int POSITION_DEFAULT = 0;
	//快捷键显示在按钮文本上方
	public static final int POSITION_TOP = 1;
	//快捷键显示在按钮文本右侧
	public static final int POSITION_RIGHT = 2;
	//快捷键显示在按钮文本底部
	public static final int POSITION_BOTTOM = 3;
	//快捷键显示在按钮文本左侧
	public static final int POSITION_LEFT = 4;

	//单例
	private static HotKeyConfig instance = new HotKeyConfig();
	//键盘码和显示名称映射
	private static Map<Integer, String> keyTextMap = new HashMap<Integer, String>();
	//按钮和快捷映射
	private static Map<String, Shortcut> shortcutMap = new HashMap<String, Shortcut>();

	//已绑定快捷键的按钮信息
	class Shortcut {
		/**
		 * Button that the keystroke triggers; doActionPerformed is called on it.
		 */
		JButton button;
		/**
		 * InputMap condition the keystroke was put under, reused by doChangeHotKey to find and
		 * remove the old entries.
		 */
		int condition;
		/**
		 * One of the POSITION_ constants, replayed when the shortcut is rebound so the new label
		 * sits in the same place.
		 */
		int position;
		/**
		 * Button text captured before the key label was added.
		 */
		String text;
		/**
		 * Key and modifier mask as first bound; doAction matches against these and only fires
		 * entries whose modifiers are 0.
		 */
		int keyCode;
		int modifiers;

		Shortcut(JButton button, String text, int condition, int position, int keyCode, int modifiers) {
			super();
			this.button = button;
			this.condition = condition;
			this.position = position;
			this.text = text;
			this.keyCode = keyCode;
			this.modifiers = modifiers;
		}

		@Override
		public String toString() {
			return "HotKeyConfig.Shortcut(button=" + button + ", condition=" + condition + ", position=" + position
					+ ", text=" + text + ", keyCode=" + keyCode + ", modifiers=" + modifiers + ")";
		}

	}

	static {
		// Labels used before KeyEvent.getKeyText, so letters, function keys and the arrow and
		// symbol keys get short, locale-independent text on buttons.
		keyTextMap.put(KeyEvent.VK_A, "A");
		keyTextMap.put(KeyEvent.VK_B, "B");
		keyTextMap.put(KeyEvent.VK_C, "C");
		keyTextMap.put(KeyEvent.VK_D, "D");
		keyTextMap.put(KeyEvent.VK_E, "E");
		keyTextMap.put(KeyEvent.VK_F, "F");
		keyTextMap.put(KeyEvent.VK_G, "G");
		keyTextMap.put(KeyEvent.VK_H, "H");
		keyTextMap.put(KeyEvent.VK_I, "I");
		keyTextMap.put(KeyEvent.VK_J, "J");
		keyTextMap.put(KeyEvent.VK_K, "K");
		keyTextMap.put(KeyEvent.VK_L, "L");
		keyTextMap.put(KeyEvent.VK_M, "M");
		keyTextMap.put(KeyEvent.VK_N, "N");
		keyTextMap.put(KeyEvent.VK_O, "O");
		keyTextMap.put(KeyEvent.VK_P, "P");
		keyTextMap.put(KeyEvent.VK_Q, "Q");
		keyTextMap.put(KeyEvent.VK_R, "R");
		keyTextMap.put(KeyEvent.VK_S, "S");
		keyTextMap.put(KeyEvent.VK_T, "T");
		keyTextMap.put(KeyEvent.VK_U, "U");
		keyTextMap.put(KeyEvent.VK_V, "V");
		keyTextMap.put(KeyEvent.VK_W, "W");
		keyTextMap.put(KeyEvent.VK_X, "X");
		keyTextMap.put(KeyEvent.VK_Y, "Y");
		keyTextMap.put(KeyEvent.VK_Z, "Z");

		keyTextMap.put(KeyEvent.VK_F1, "F1");
		keyTextMap.put(KeyEvent.VK_F2, "F2");
		keyTextMap.put(KeyEvent.VK_F3, "F3");
		keyTextMap.put(KeyEvent.VK_F4, "F4");
		keyTextMap.put(KeyEvent.VK_F5, "F5");
		keyTextMap.put(KeyEvent.VK_F6, "F6");
		keyTextMap.put(KeyEvent.VK_F7, "F7");
		keyTextMap.put(KeyEvent.VK_F8, "F8");
		keyTextMap.put(KeyEvent.VK_F9, "F9");
		keyTextMap.put(KeyEvent.VK_F10, "F10");
		keyTextMap.put(KeyEvent.VK_F11, "F11");
		keyTextMap.put(KeyEvent.VK_F12, "F12");

		keyTextMap.put(KeyEvent.VK_ADD, "+");
		keyTextMap.put(KeyEvent.VK_SUBTRACT, "-");
		keyTextMap.put(KeyEvent.VK_MULTIPLY, "*");
		keyTextMap.put(KeyEvent.VK_DIVIDE, "/");
		// VK_SLASH and VK_DIVIDE share the "/" label because doBindHotKey and checkCode treat the
		// two keys as one.
		keyTextMap.put(KeyEvent.VK_SLASH, "/");
		keyTextMap.put(KeyEvent.VK_EQUALS, "=");
		keyTextMap.put(KeyEvent.VK_BACK_SLASH, "\\");
		keyTextMap.put(KeyEvent.VK_END, "END");
		keyTextMap.put(KeyEvent.VK_PAUSE, "PAUSE");
		keyTextMap.put(KeyEvent.VK_PAGE_UP, "PgUp");
		keyTextMap.put(KeyEvent.VK_PAGE_DOWN, "PgDn");
		keyTextMap.put(KeyEvent.VK_HOME, "HOME");
		keyTextMap.put(KeyEvent.VK_TAB, "Tab");
		keyTextMap.put(KeyEvent.VK_DELETE, "DEL");
		keyTextMap.put(KeyEvent.VK_ESCAPE, "ESC");
		keyTextMap.put(KeyEvent.VK_CONTROL, "CTRL");
		keyTextMap.put(KeyEvent.VK_ENTER, "ENTER");
		keyTextMap.put(KeyEvent.VK_SHIFT, "SHIFT");
		keyTextMap.put(KeyEvent.VK_INSERT, "Insert");
		keyTextMap.put(KeyEvent.VK_LEFT, "←");
		keyTextMap.put(KeyEvent.VK_RIGHT, "→");
		keyTextMap.put(KeyEvent.VK_UP, "↑");
		keyTextMap.put(KeyEvent.VK_DOWN, "↓");
	}

	/**
	 * Private, so the static instance is the only object; it exists to reach the non-static
	 * doBindHotKey and doChangeHotKey.
	 */
	private HotKeyConfig() {
	}

	/**
	 * 获取按键码显示名称
	 * @param keyCode：按键码
	 * @return 显示名称
	 */
	public static String getKeyText(int keyCode) {
		// Table lookup wins; for other codes the AWT name is used, and a null result becomes "" so
		// callers can concatenate without a check.
		String keyText = keyTextMap.get(keyCode);
		if (keyText == null) {
			keyText = KeyEvent.getKeyText(keyCode);
		}

		return keyText == null ? "" : keyText;
	}

	/**
	 * 绑定快捷键
	 * @param button
	 * @param componentKey
	 * @param position
	 * @param keyCode
	 * @param modifiers
	 */
	public static void bindHotKey(JButton button, String componentKey, Integer position, int keyCode, int modifiers) {
		// Binds under WHEN_IN_FOCUSED_WINDOW, so the key works wherever focus is inside the
		// button's window.
		instance.doBindHotKey(button, componentKey, JComponent.WHEN_IN_FOCUSED_WINDOW, position, keyCode, modifiers);
	}

	/**
	 * 注册快捷键，单击事件为doActionPerformed
	 * @param button
	 * @param keyCode
	 * @param text
	 * @param modifiers
	 * @param onKeyRelease
	 */
	public static void bindHotKey(JButton button, int keyCode, String text, int modifiers, boolean onKeyRelease) {
		// Registers directly on the button without touching shortcutMap, so changeHotKey and
		// doAction cannot find this binding; text replaces the button label as given, with no key
		// label added.
		button.registerKeyboardAction(e -> {
			doActionPerformed(button, e);
		}, KeyStroke.getKeyStroke(keyCode, modifiers, onKeyRelease), JComponent.WHEN_IN_FOCUSED_WINDOW);

		button.setText(text);
	}

	public static void bindHotKey(JButton button, int keyCode, String text, int modifiers) {
		bindHotKey(button, keyCode, text, modifiers, false);
	}

	public static void bindHotKey(JButton button, int keyCode, int modifiers) {
		// Fires on key release, not press, and leaves the button text unchanged.
		button.registerKeyboardAction(e -> {
			doActionPerformed(button, e);
		}, KeyStroke.getKeyStroke(keyCode, modifiers, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * <p>绑定自定义快捷键的监听
	 * 
	 * @param component
	 * @param actionListener
	 * @param modifiers
	 * @param keyCode
	 */
	public static void bindHotKey(JComponent component, ActionListener actionListener, int keyCode, int modifiers) {
		// Defaults to firing on key release.
		bindHotKey(component, actionListener, keyCode, modifiers, true);
	}

	public static void bindHotKey(JComponent component, ActionListener actionListener, int keyCode, int modifiers,
			boolean onKeyRelease) {
		component.registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(keyCode, modifiers, onKeyRelease),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * <p>绑定表格上下方向键及Home/End键的选中行移动
	 * 
	 * @param table
	 * @param keyCodes
	 */
	public static void bindHotKey(JTable table, int... keyCodes) {
		//下方向键事件绑定
		table.registerKeyboardAction(e -> {
			// The lead index is -1 when nothing is selected, so the first Down selects row 0; from
			// the last row it wraps to row 0.
			int index = table.getSelectionModel().getLeadSelectionIndex();
			index++;
			if (index >= table.getRowCount()) {
				index = 0;
			}

			table.getSelectionModel().setLeadSelectionIndex(index);
			table.scrollRectToVisible(table.getCellRect(index, 0, true));
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

		//上方向键事件绑定
		table.registerKeyboardAction(e -> {
			int index = table.getSelectionModel().getLeadSelectionIndex();
			// Turns "no selection" into 1 so the decrement below lands on row 0; from row 0 it
			// jumps to rowCount and the decrement gives the last row, e.g. 5 rows go 0 to 4.
			if (index < 0) {
				index = 1;
			}

			if (index == 0) {
				index = table.getRowCount();
			}

			index--;
			table.getSelectionModel().setLeadSelectionIndex(index);
			table.scrollRectToVisible(table.getCellRect(index, 0, true));
		}, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Up and Down are always bound, while Home and End are bound only when passed in keyCodes;
		// any other code is ignored.
		for (int keyCode : keyCodes) {
			switch (keyCode) {
			case KeyEvent.VK_END:
				table.registerKeyboardAction(e -> {
					// Jumps to the last row, index rowCount - 1.
					table.getSelectionModel().setLeadSelectionIndex(table.getRowCount() - 1);
					table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
				}, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
				break;
			case KeyEvent.VK_HOME:
				table.registerKeyboardAction(e -> {
					table.getSelectionModel().setLeadSelectionIndex(0);
					table.scrollRectToVisible(table.getCellRect(0, 0, true));
				}, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 更改快捷键
	 * @param componentKey
	 * @param keyCode
	 * @param modifiers
	 */
	public static void changeHotKey(String componentKey, int keyCode, int modifiers) {
		instance.doChangeHotKey(componentKey, keyCode, modifiers);
	}

	/**
	 * Does nothing for an unknown componentKey. Otherwise it removes the old action and every
	 * InputMap stroke pointing at componentKey, including the extra "/", "+", "-" and "*" aliases,
	 * and then binds again.
	 */
	public void doChangeHotKey(String componentKey, int keyCode, int modifiers) {
		Shortcut shortcut = shortcutMap.get(componentKey);
		if (shortcut == null) {
			return;
		}
		shortcut.button.getActionMap().remove(componentKey);

		InputMap inputMap = shortcut.button.getInputMap(shortcut.condition);
		KeyStroke[] strokes = inputMap.keys();
		if (strokes != null) {
			for (KeyStroke stroke : strokes) {
				if (componentKey.equals(inputMap.get(stroke))) {
					inputMap.remove(stroke);
				}
			}
		}

		// Restores the text saved before labelling so the rebind does not stack labels; without it
		// "Pay:F5" would become "Pay:F5:F6".
		shortcut.button.setText(shortcut.text);
		doBindHotKey(shortcut.button, componentKey, shortcut.condition, shortcut.position, keyCode, modifiers);
	}

	/**
	 * "." is appended so a prefix such as "sale" matches "sale.pay" but not "salesman.x". Only
	 * shortcuts without modifiers match, and the first match in HashMap iteration order fires, so
	 * with several matches the one chosen is not fixed.
	 */
	public static void doAction(String commonetName, int keyCode) {
		commonetName = commonetName + ".";
		for (Map.Entry<String, Shortcut> entry : shortcutMap.entrySet()) {
			String mapKey = entry.getKey();
			Shortcut shortcut = entry.getValue();
			if (checkCode(shortcut.keyCode, keyCode) && shortcut.modifiers == 0 && mapKey.startsWith(commonetName)) {
				doActionPerformed(shortcut.button,
						new ActionEvent(shortcut.button, ActionEvent.ACTION_PERFORMED, null));
				return;
			}
		}
	}

	/**
	 * Equal codes match, and so do the main-keyboard slash and keypad divide in either order.
	 */
	private static boolean checkCode(int src, int keyCode) {
		if (src == keyCode) {
			return true;
		}

		//主键盘的/与小键盘的/视为同一个键
		if ((src == KeyEvent.VK_SLASH && keyCode == KeyEvent.VK_DIVIDE)
				|| (keyCode == KeyEvent.VK_SLASH && src == KeyEvent.VK_DIVIDE)) {
			return true;
		}

		return false;
	}

	/**
	 * Disabled buttons ignore shortcuts. Only the first registered listener is called, with the
	 * given event, so any later listeners on the button are skipped.
	 */
	private static void doActionPerformed(JButton button, ActionEvent e) {
		if (!button.isEnabled()) {
			return;
		}
		if (button.getActionListeners() != null && button.getActionListeners().length > 0) {
			button.getActionListeners()[0].actionPerformed(e);
		}
	}

	private static void checkDuplicate(String componentKey, int keyCode, int modifiers) {
	}

	private void doBindHotKey(JButton button, String componentKey, Integer condition, Integer position, int keyCode,
			int modifiers) {
		//检查快捷键是否有冲突
		checkDuplicate(componentKey, condition, keyCode);

		//快捷键绑定按钮功能
		button.getActionMap().put(componentKey, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doActionPerformed(button, e);
			}
		});

		//获取快捷码显示字符
		String keyText = keyTextMap.get(keyCode);
		if (keyText == null) {
			keyText = getKeyText(keyCode);
		}

		//带Ctrl键的组合快捷键，显示字符格式化处理
		if (modifiers == InputEvent.CTRL_MASK) {
			keyText = keyTextMap.get(KeyEvent.VK_CONTROL) + "+" + keyText;
		}

		//设置快捷码显示字符
		String btnText = button.getText();
		// position is unboxed here and must not be null. Example with text "Pay" and F5: RIGHT
		// gives "Pay:F5", LEFT gives "F5:Pay", and TOP or BOTTOM stack the two lines in centered
		// HTML; POSITION_DEFAULT leaves the text alone.
		switch (position) {
		case POSITION_TOP:
			button.setText("<html><div style='text-align:center;'>" + keyText + "<br>" + btnText + "</div></html>");
			break;
		case POSITION_RIGHT:
			button.setText(btnText + ":" + keyText);
			break;
		case POSITION_BOTTOM:
			button.setText("<html><div style='text-align:center;'>" + btnText + "<br>" + keyText + "</div></html>");
			break;
		case POSITION_LEFT:
			button.setText(keyText + ":" + btnText);
			break;
		default:
			break;
		}

		// Shortcuts with modifiers fire on key press; plain keys fire on key release.
		if (modifiers > 0) {
			button.getInputMap(condition).put(KeyStroke.getKeyStroke(keyCode, modifiers), componentKey);
		} else {
			button.getInputMap(condition).put(KeyStroke.getKeyStroke(keyCode, modifiers, true), componentKey);
		}

		// btnText is the text read before the label was added, which lets doChangeHotKey restore
		// it.
		Shortcut shortcut = new Shortcut(button, btnText, condition, position, keyCode, modifiers);
		shortcutMap.put(componentKey, shortcut);

		//主键盘与小键盘的/同时绑定
		if (keyCode == KeyEvent.VK_DIVIDE || keyCode == KeyEvent.VK_SLASH) {
			// Also binds the twin slash key, on release, under the same componentKey, so either
			// "/" triggers the button.
			keyCode = (keyCode == KeyEvent.VK_DIVIDE) ? KeyEvent.VK_SLASH : KeyEvent.VK_DIVIDE;
			button.getInputMap(condition).put(KeyStroke.getKeyStroke(keyCode, modifiers, true), componentKey);
		}

		//+带=一样
		if (modifiers == 0 && keyCode == KeyEvent.VK_ADD) {
			// Plain "+" also answers to Shift+= on the main keyboard.
			button.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.SHIFT_MASK, true),
					componentKey);
		}
		//-带_一样
		if (modifiers == 0 && keyCode == KeyEvent.VK_SUBTRACT) {
			// Plain keypad "-" also answers to the main-keyboard minus, with or without Shift.
			button.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0, true),
					componentKey);
			button.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0, true),
					componentKey);
			button.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.SHIFT_MASK, true),
					componentKey);
		}
		//*带8一样
		if (modifiers == 0 && keyCode == KeyEvent.VK_MULTIPLY) {
			// Plain keypad "*" also answers to Shift+8.
			button.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_8, KeyEvent.SHIFT_MASK, true),
					componentKey);
		}
	}
}
