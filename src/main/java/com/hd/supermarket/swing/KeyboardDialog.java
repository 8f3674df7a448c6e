/*
 * An undecorated, always-on-top on-screen keyboard that edits its own search field, copies every
 * change into an optional target text field and hands the final text to an optional callback on
 * confirm. The static loadDialog stores the target field and callback in static fields before
 * building a new dialog, so the constructor and initComponents can read them; each call builds and
 * shows a new dialog. All key buttons share one KeyboardActionListener. It replays mapped key
 * codes through a shared Robot, or else edits the search field directly. Two switches save the
 * close-on-focus-loss and input-display settings through ConfigProperties.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.SwitchListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

/**
 * 键盘窗口组件
 */
public class KeyboardDialog extends javax.swing.JDialog {
	protected static final Color TITLE_PANEL_BACKGROUND_COLOR = ColorConfig.DIALOG_TITLE_BACKGROUND;

	private static Robot robot;

	private static Map<String, Integer> keyMap;

	/**
	 * 私有构造函数
	 */
	private KeyboardDialog() {
		MainFrame mianFrame = MainFrame.getInstance();
		// Width is 20 less than the sales panel, with a floor of 600. Height is half of what
		// remains after 160 is taken off, with a floor of 300. Example: a 1000x700 panel gives 980
		// by (700-160)/2=270, which is raised to 300.
		int width = Common.getSalesPanelWidth() - 20;
		int height = (Common.getSalesPanelHeight() - 70 - 90) / 2;
		if (width < 600) width = 600;
		if (height < 300) height = 300;
		setSize(width, height);
		setUndecorated(true);
		setAlwaysOnTop(true);
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				// A close type of zero means the keyboard closes as soon as it loses focus. The
				// "close" switch writes "1" to keep it open until it is closed by hand.
				Integer keyboardCloseType = ConfigProperties.getKeyboardCloseType();
				if (Utils.ZERO.equals(keyboardCloseType)) {
					dispose();
				}
			}

			@Override
			public void windowGainedFocus(WindowEvent e) {}
		});
		// keyMap is static, so every new dialog rebuilds it and replaces the map of any earlier
		// dialog.
		keyMap = new HashMap<>();
		try {
			// If AWTException is thrown, robot keeps its earlier value, which is null if it was
			// never created. The action listener then edits the text directly for every button.
			robot = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}
		Point mainPoint = mianFrame.getLocation();
		Dimension mainFrameSize = mianFrame.getSize();
		Dimension secondFrameSize = getSize();
		// half of distance between two form
		if (Utils.ZERO.equals(Config.getSalesPanelStyle())) {
			mainPoint.x += (int) ((mainFrameSize.getWidth() - secondFrameSize.getWidth()) / 2);
		} else {
			mainPoint.x = (int) (mainPoint.x + (325 * MainFrame.getScaleX() + 80));
		}
		// Aligns the dialog's bottom with the frame's bottom. Example: a frame at (0,0) of size
		// 1200x800 and a 980x300 dialog give x=110 and y=500 in style zero.
		mainPoint.y = mainPoint.y + (int) (mainFrameSize.getHeight() - secondFrameSize.getHeight());
		setLocation(mainPoint);
		// initComponents must run before bindHotKey, because bindHotKey uses btnClose and
		// keyboardPanel, which initComponents creates.
		initComponents();
		bindHotKey();
		setVisible(true);
	}

	/**
	 * Instance field initializers run before the constructor body, so this listener already exists
	 * when initComponents attaches it to both switches. A name of "show" selects the input-display
	 * setting; any other name selects the close type. "1" means on and "0" means off.
	 */
	SwitchListener switchListener = new SwitchListener() {
		@Override
		public void on(ActionEvent e) {
			JToggleButton source = (JToggleButton) e.getSource();
			String name = source.getName();
			if (name.equals("show")) {
				ConfigProperties.setString(ConfigProperties.KEY_SALES_PANEL_INPUT, "1");
			} else {
				ConfigProperties.setString(ConfigProperties.KEYBOARD_CLOSE_TYPE, "1");
			}
		}
		@Override
		public void off(ActionEvent e) {
			JToggleButton source = (JToggleButton) e.getSource();
			String name = source.getName();
			if (name.equals("show")) {
				ConfigProperties.setString(ConfigProperties.KEY_SALES_PANEL_INPUT, "0");
			} else {
				ConfigProperties.setString(ConfigProperties.KEYBOARD_CLOSE_TYPE, "0");
			}
		}
	};

	/**
	 * Static and set by loadDialog. A later loadDialog call therefore also changes the callback
	 * and target field used by any dialog that is already open.
	 */
	static ICallback<String> callback;

	static JTextField operateText;

	/**
	 * 绑定热键
	 */
	private void bindHotKey() {
		btnClose.addActionListener(e -> dispose());
		// esc
		HotKeyConfig.bindHotKey(btnClose, KeyEvent.VK_ESCAPE, 0);
		// enter
		HotKeyConfig.bindHotKey(keyboardPanel, e -> {
			// Enter confirms only non-empty text, but the dialog is disposed either way.
			if (Utils.isNotEmpty(searchText.getText()) && callback != null) {
				callback.confirm(searchText.getText());
			}
			dispose();
		}, KeyEvent.VK_ENTER, 0);
	}

	private JLabel lblSerachLogo;
	private JLabel lblManuallyClose;
	private JLabel lblLoseAndShow;
	private JTextField searchText;
	private JPanel keyboardPanel;
	private JToggleButton toggleBtnClose;
	private JToggleButton toggleBtnShow;
	private JButton btnClose;

	/**
	 * 初始化组件
	 */
	private void initComponents() {
		JPanel contentPanel = new JPanel();
		JPanel searchPanel = new JPanel();
		searchText = new JTextField();
		lblSerachLogo = new JLabel();
		lblManuallyClose = new JLabel();
		lblLoseAndShow = new JLabel();
		toggleBtnShow = new JToggleButton();
		toggleBtnClose = new JToggleButton();
		JPanel keyboardContentPanel = new JPanel();
		JPanel operatePanel = new JPanel();
		keyboardPanel = new JPanel();
		// 内容
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBorder(App.Swing.BUTTON_BORDER);

		// 搜索框面板
		searchPanel.setBackground(Color.WHITE);
		searchText.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 0, ColorConfig.COMMON_ORANGE),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		// Pre-fills the search field from the target field, so editing continues from its current
		// text.
		if (operateText != null) {
			searchText.setText(operateText.getText());
		}
		searchText.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changeValue(DocumentEvent e) {
				// Copies the text only when it differs, which avoids setting the target field
				// again when the two already match.
				if (operateText != null && !searchText.getText().equals(operateText.getText())) {
					operateText.setText(searchText.getText());
				}
			}
		});
		lblManuallyClose.setText("手动关闭");
		lblManuallyClose.setFont(FontConfig.boldFont);
		lblLoseAndShow.setText("即输即显");
		lblLoseAndShow.setFont(FontConfig.boldFont);
		lblSerachLogo.setHorizontalAlignment(SwingConstants.CENTER);
		lblSerachLogo.setIcon(Utils.getImageIcon("/images/".concat("search.png")));
		lblSerachLogo.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.COMMON_ORANGE));
		// Each switch starts on when its stored value equals one.
		toggleBtnClose.setStatus(Utils.ONE.equals(ConfigProperties.getKeyboardCloseType()));
		toggleBtnShow.setStatus(Utils.ONE.equals(Config.getSalesPanelInput()));
		toggleBtnShow.setName("show");
		toggleBtnClose.setName("close");
		toggleBtnClose.addSwitchListener(switchListener);
		toggleBtnShow.addSwitchListener(switchListener);
		btnClose = new JButton();
		btnClose.setIcon(App.Logo.CLOSE_LOGO);
		btnClose.setToolTipText("关闭");
		btnClose.setBackground(Color.WHITE);
		btnClose.setMargin(new Insets(0, 3, 0, 3));
		GroupLayout searchPanelLayout = new GroupLayout(searchPanel);
		searchPanel.setLayout(searchPanelLayout);
		searchPanelLayout.setHorizontalGroup(searchPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(searchPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(searchText, GroupLayout.DEFAULT_SIZE, 698, Short.MAX_VALUE)
				.addGap(0, 0, 0)
				.addComponent(lblSerachLogo, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
				.addGap(20)
				.addComponent(lblLoseAndShow, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
				.addComponent(toggleBtnShow, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(lblManuallyClose, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
				.addComponent(toggleBtnClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(btnClose, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
				.addContainerGap())
		);
		searchPanelLayout.setVerticalGroup(searchPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(searchPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(searchPanelLayout.createParallelGroup(Alignment.LEADING, false)
					.addComponent(searchText)
					.addComponent(btnClose)
					.addComponent(lblLoseAndShow)
					.addComponent(lblManuallyClose)
					.addComponent(toggleBtnClose, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
					.addComponent(toggleBtnShow, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
					.addComponent(lblSerachLogo))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		contentPanel.add(searchPanel, BorderLayout.PAGE_START);
		
		// 键盘布局面板
		keyboardContentPanel.setLayout(new BorderLayout(0, 0));
		// 操作面板
		operatePanel.setLayout(new GridLayout(4, 1, 0, 2));
		operatePanel.setPreferredSize(new Dimension(150, 300));
		operatePanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		// operateValue and operateKeys are parallel arrays. The clear button maps to 0, which
		// makes the listener skip the Robot and clear the field itself.
		String[] operateValue = { "number_delete.png", "空 格", "清 空", "确 定" };
		int[] operateKeys = { KeyEvent.VK_BACK_SPACE, KeyEvent.VK_SPACE, 0, KeyEvent.VK_ENTER };
		ActionListener kayboardAction = new KeyboardActionListener();
		Font txtFont = new Font("楷体", Font.PLAIN, 23);
		for (int i = 0; i < operateValue.length; i++) {
			String val = operateValue[i];
			JButton btn = new JButton();
			btn.setBackground(Color.WHITE);
			btn.setFocusable(false);
			btn.setFont(txtFont);
			btn.setBorderPainted(false);
			btn.addActionListener(kayboardAction);
			// The icon-only backspace button has no text, so it is registered and looked up by the
			// name "删除".
			if (val.contains(".png")) {
				btn.setIcon(Utils.getImageIcon("/images/".concat(val)));
				btn.setName("删除");
				keyMap.put(btn.getName(), operateKeys[i]);
			} else {
				btn.setText(val);
				keyMap.put(val, operateKeys[i]);
			}
			// Only the confirm button, the fourth entry, gets the orange highlight.
			if (val.equals(operateValue[3])) {
				btn.setForeground(Color.WHITE);
				btn.setBackground(ColorConfig.COMMON_ORANGE);
			}
			operatePanel.add(btn);
		}
		keyboardContentPanel.add(operatePanel, BorderLayout.LINE_END);

		// 键盘面板
		keyboardPanel.setLayout(new GridLayout(4, 10, 2, 2));
		// These 40 entries fill a 4x10 grid and pair by index with kayboardBindKeys. Digits map to
		// numpad codes. The ".png" entries become buttons named "lower-case", "last_one" and
		// "next_one", which map to Caps Lock, Left and Right.
		String[] kayboardValues = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "q", "w", "e", "r", "t", "y",
				"u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", ".", "lower-case.png", "z", "x",
				"c", "v", "b", "n", "m", "last_one.png", "next_one.png" };
		int[] kayboardBindKeys = {
				KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD5, KeyEvent.VK_NUMPAD6,
				KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD8, KeyEvent.VK_NUMPAD9, KeyEvent.VK_NUMPAD0, KeyEvent.VK_Q, KeyEvent.VK_W,
				KeyEvent.VK_E, KeyEvent.VK_R, KeyEvent.VK_T, KeyEvent.VK_Y, KeyEvent.VK_U, KeyEvent.VK_I,
				KeyEvent.VK_O, KeyEvent.VK_P, KeyEvent.VK_A, KeyEvent.VK_S, KeyEvent.VK_D, KeyEvent.VK_F,
				KeyEvent.VK_G, KeyEvent.VK_H, KeyEvent.VK_J, KeyEvent.VK_K, KeyEvent.VK_L, KeyEvent.VK_DECIMAL,
				KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_Z, KeyEvent.VK_X, KeyEvent.VK_C, KeyEvent.VK_V, KeyEvent.VK_B,
				KeyEvent.VK_N, KeyEvent.VK_M, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT };
		for (int i = 0; i < kayboardValues.length; i++) {
			String val = kayboardValues[i];
			JButton btn = new JButton();
			btn.setBackground(Color.WHITE);
			btn.setFocusable(false);
			btn.setBorderPainted(false);
			btn.setFont(txtFont);
			btn.addActionListener(kayboardAction);
			if (val.endsWith(".png")) {
				btn.setIcon(Utils.getImageIcon("/images/".concat(val)));
				// Strips the extension, so the name matches the strings the action listener
				// compares against.
				btn.setName(val.replaceFirst(".png", ""));
				keyMap.put(btn.getName(), kayboardBindKeys[i]);
			} else {
				btn.setText(val);
				keyMap.put(val, kayboardBindKeys[i]);
			}
			keyboardPanel.add(btn);
		}
		keyboardContentPanel.add(keyboardPanel, BorderLayout.CENTER);
		
		// 键盘放入完加入
		contentPanel.add(keyboardContentPanel, BorderLayout.CENTER);
		
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		setContentPane(contentPanel);
	}

	class KeyboardActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JButton curBtn = (JButton) e.getSource();
			// The caret is read before any change, because the arrow and delete branches work from
			// this position.
			int caretPosition = searchText.getCaretPosition();
			String name = curBtn.getName();
			String val = curBtn.getText();
			// Buttons without text are looked up by name, all others by text. After a case toggle
			// the letter buttons show upper-case text, which has no entry in keyMap, so those
			// letters fall through to direct insertion below.
			Integer keyCode = keyMap.get(Utils.isEmpty(val) ? name : val);
			// The buttons are not focusable, so focus stays in the dialog. The pressed key code is
			// sent through the Robot instead of editing the text here.
			if (keyCode != null && keyCode != 0 && robot != null) {
				robot.keyPress(keyCode);
				robot.keyRelease(keyCode);
				// The Caps Lock button swaps its icon and name and re-registers its key code under
				// the new name. It also switches the case of all keyboard button texts, so the
				// caps state and the shown letters stay in step.
				if ("upper-case".equals(name)) {
					curBtn.setIcon(Utils.getImageIcon("/images/".concat("lower-case.png")));
					curBtn.setName("lower-case");
					keyMap.put(curBtn.getName(), keyCode);
					Arrays.asList(keyboardPanel.getComponents())
						.stream()
						.filter(c -> c instanceof JButton)
						.map(c -> (JButton) c)
						.forEach(c -> c.setText(c.getText().toLowerCase()));
				} else if ("lower-case".equals(name)) {
					curBtn.setIcon(Utils.getImageIcon("/images/".concat("upper-case.png")));
					curBtn.setName("upper-case");
					keyMap.put(curBtn.getName(), keyCode);
					Arrays.asList(keyboardPanel.getComponents())
						.stream()
						.filter(c -> c instanceof JButton)
						.map(c -> (JButton) c)
						.forEach(c -> c.setText(c.getText().toUpperCase()));
				}
				return;
			}
			String text = searchText.getText();
			// The space button's text is two characters, so it is turned into a single space to
			// take the single-character insertion path.
			if ("空 格".equals(val)) val = " ";
			if (val.length() == 1) {
				// Replaces the whole text when the field is empty or all of its text is selected.
				if (text.length() == 0 || text.equals(searchText.getSelectedText())) {
					searchText.setText(val);
				} else {
					if (searchText.getSelectionStart() >= 0) {
						// Replaces the selection with the character; with no selection, start and
						// end both equal the caret. Example: for "abcd" with 1..3 selected and val
						// "x", the result is "a"+"x"+"d" = "axd".
						String startText = text.substring(0, searchText.getSelectionStart()) + val;
						if (searchText.getSelectionEnd() < text.length()) {
							startText += text.substring(searchText.getSelectionEnd());
						}
						searchText.setText(startText);
					} else {
						searchText.setText(text + val);
					}
				}
			} else {
				// Reached when no Robot is available, so the case toggle and caret moves are done
				// by hand here.
				if ("upper-case".equals(name)) {
					curBtn.setIcon(Utils.getImageIcon("/images/".concat("lower-case.png")));
					curBtn.setName("lower-case");
					Arrays.asList(keyboardPanel.getComponents())
						.stream()
						.filter(c -> c instanceof JButton)
						.map(c -> (JButton) c)
						.forEach(c -> c.setText(c.getText().toLowerCase()));
				} else if ("lower-case".equals(name)) {
					curBtn.setIcon(Utils.getImageIcon("/images/".concat("upper-case.png")));
					curBtn.setName("upper-case");
					Arrays.asList(keyboardPanel.getComponents())
						.stream()
						.filter(c -> c instanceof JButton)
						.map(c -> (JButton) c)
						.forEach(c -> c.setText(c.getText().toUpperCase()));
				} else if ("last_one".equals(name)) {
					if (caretPosition > 0) {
						searchText.setCaretPosition(caretPosition - 1);
					}
				} else if ("next_one".equals(name)) {
					if (caretPosition < text.length()) {
						searchText.setCaretPosition(caretPosition + 1);
					}
				} else if ("删除".equals(name) && (caretPosition > 0 || Utils.isNotEmpty(searchText.getSelectedText()))) {
					if (text.equals(searchText.getSelectedText())) {
						searchText.setText("");
					} else {
						// A non-empty selection is cut out, and the text after it is kept.
						if (searchText.getSelectionEnd() > searchText.getSelectionStart()) {
							String startText = text.substring(0, searchText.getSelectionStart());
							if (searchText.getSelectionEnd() < text.length()) {
								startText += text.substring(searchText.getSelectionEnd());
							}
							searchText.setText(startText);
						} else {
							// With the caret at the end, the last character is dropped.
							if (caretPosition == text.length()) {
								char[] charArray = text.toCharArray();
								char[] newCharArray = Arrays.copyOf(charArray, charArray.length - 1);
								searchText.setText(String.valueOf(newCharArray));
							} else if (caretPosition < text.length()) {
								String newVal = text.substring(caretPosition);
								if (caretPosition > 1) {
									newVal = text.substring(0, caretPosition - 1) + newVal;
								}
								searchText.setText(newVal);
							}
						}
					}
				} else if ("清 空".equals(val)) {
					searchText.setText("");
				} else if ("确 定".equals(val)) {
					// The callback receives the full text even when it is empty, unlike the Enter
					// binding, which skips empty text.
					if (callback != null) {
						callback.confirm(text);
					}
					dispose();
				}
			}
		}
	}

	/**
	 * 加载键盘窗口
	 */
	public static void loadDialog(ICallback<String> callback) {
		loadDialog(null, callback);
	}
	
	/**
	 * 加载非模态窗口
	 */
	public static void loadDialog(JTextField textField) {
		loadDialog(textField, null);
	}
	
	/**
	 * 加载非模态窗口
	 */
	public static KeyboardDialog loadDialog(JTextField textField, ICallback<String> callback) {
		// The statics must be set before the constructor runs, because the constructor reads
		// operateText and callback while it builds the components.
		operateText = textField;
		KeyboardDialog.callback = callback;
		return new KeyboardDialog();
	}

	/**
	 * 设置输入框内容
	 */
	public void clearTxt(String txt) {
		if(searchText != null) {
			// Setting the search text fires the document listener, which also copies the text into
			// the target field.
			searchText.setText(txt);
		}
	}	
}
