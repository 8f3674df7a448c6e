/*
 * Builds an on-screen keyboard of 44 buttons in four rows of eleven that types into one text
 * field. Each button is built from the same index in two parallel tables, one for the label or
 * icon and one for the key code. One shared listener handles every press. Clear, confirm and caps
 * lock are handled directly. Any other key is replayed as a real keystroke through an AWT Robot.
 * Focus is first moved to the text field so that the keystroke lands there. The confirm key calls
 * the callback set through setConfirmListener, if one is set.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class KeyboardPanel extends JPanel {

    /**
     * 清空按钮
     */
    public final static int VK_EMPTYING = -99;

    /**
     * Labels are read in grid order, row by row. A name ending in ".png" becomes an icon loaded
     * from /images/, and any other entry becomes the button text.
     */
    private final static String[] KEY_TEXT = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "number_delete.png",
        "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "空格",
        "a", "s", "d", "f", "g", "h", "j", "k", "l", ".", "清空",
        "lower-case.png", "z", "x", "c", "v", "b", "n", "m", "last_one.png", "next_one.png", "确定"
    };
    /**
     * Entry i is the key code for KEY_TEXT[i], so the two arrays must keep the same length and
     * order. For example, index 10 pairs number_delete.png with VK_BACK_SPACE.
     */
    private final static int[] KEY_CODE = {
        KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9, KeyEvent.VK_0, KeyEvent.VK_BACK_SPACE,
        KeyEvent.VK_Q, KeyEvent.VK_W, KeyEvent.VK_E, KeyEvent.VK_R, KeyEvent.VK_T, KeyEvent.VK_Y, KeyEvent.VK_U, KeyEvent.VK_I, KeyEvent.VK_O, KeyEvent.VK_P, KeyEvent.VK_SPACE,
        KeyEvent.VK_A, KeyEvent.VK_S, KeyEvent.VK_D, KeyEvent.VK_F, KeyEvent.VK_G, KeyEvent.VK_H, KeyEvent.VK_J, KeyEvent.VK_K, KeyEvent.VK_L, KeyEvent.VK_PERIOD, VK_EMPTYING,
        KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_Z, KeyEvent.VK_X, KeyEvent.VK_C, KeyEvent.VK_V, KeyEvent.VK_B, KeyEvent.VK_N, KeyEvent.VK_M, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER
    };
    private final static int KEY_NUMBER = KEY_TEXT.length;
    protected JTextField textField;
    protected Font keyTextFont;
    protected ActionListener keyAction;
    protected Robot robot;
    protected ICall confirmCallback;

    public KeyboardPanel(JTextField textField, Font keyTextFont) {
        try {
            this.textField = textField;
            this.keyTextFont = keyTextFont;
            this.keyAction = new KeyActionListener();
            // The Robot is created last, so the field, font and listener are already set if its
            // creation throws. The exception is printed and construction goes on.
            this.robot = new Robot();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 按钮面板使用网格布局
        setLayout(new GridLayout(4, 11, 2, 2));
        initComponents();
    }

    private void initComponents() {
        String val = null;
        for (int i = 0; i < KEY_NUMBER; i++) {
            // 获取按钮显示的内容
            val = KEY_TEXT[i];
            // 初始化一个按钮
            JButton btn = new JButton();
            // 设置按钮背景颜色
            btn.setBackground(Color.WHITE);
            // 设置按钮的虚拟键码
            btn.setValueId(KEY_CODE[i]);
            // 设定按钮的动作监听器
            btn.addActionListener(this.keyAction);
            // 设置按钮的文本
            if (val.endsWith(".png")) {
                btn.setIcon(Utils.getImageIcon("/images/".concat(val)));
            } else {
                // Multi-character labels get a narrow side margin of 2 pixels so the text fits the
                // cell.
                if (val.length() > 1) {
                    btn.setMargin(new Insets(10, 2, 10, 2));
                    // Only the last table entry, the confirm key, gets white text on orange; the
                    // check compares label text.
                    if (KEY_TEXT[KEY_NUMBER - 1].equals(val)) {
                        btn.setForeground(Color.WHITE);
                        btn.setBackground(ColorConfig.COMMON_ORANGE);
                    }
                }
                btn.setFont(this.keyTextFont);
                btn.setText(val);
            }
            this.add(btn);
        }
    }

    public void setConfirmListener(ICall callback) {
        this.confirmCallback = callback;
    }

    class KeyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The Robot sends native key events to whichever component owns focus, so focus is
            // requested before the keystroke is made.
            if (!textField.isFocusOwner()) {
                textField.requestFocus();
            }
            JButton btn = (JButton) e.getSource();
            int keyCode = btn.getValueId();
            switch (keyCode) {
                case VK_EMPTYING:
                    textField.setText("");
                    break;
                case KeyEvent.VK_ENTER:
                    if (confirmCallback != null) {
                        confirmCallback.call();
                    }
                    break;
                case KeyEvent.VK_CAPS_LOCK:
                    // isOn is read before the toggle. If caps lock was on, the letters are
                    // lowercased and the lower-case icon is shown; if it was off, they are
                    // uppercased and the upper-case icon is shown.
                    boolean isOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
                    Toolkit.getDefaultToolkit().setLockingKeyState(KeyEvent.VK_CAPS_LOCK, !isOn);
                    Stream.of(getComponents()).forEach(c -> {
                        if (c instanceof JButton) {
                            JButton b = (JButton) c;
                            // Only one-character labels are converted. Digits and "." come through
                            // case conversion unchanged, and multi-character labels are skipped.
                            if (b.getText().length() == 1) {
                                b.setText(isOn ? b.getText().toLowerCase() : b.getText().toUpperCase());
                            }
                        }
                    });
                    btn.setIcon(Utils.getImageIcon(String.format("%s%s.png", "/images/", isOn ? "lower-case" : "upper-case")));
                    break;
                default:
                    // Press and release make one complete keystroke for ordinary keys, backspace,
                    // space and the arrow keys.
                    robot.keyPress(keyCode);
                    robot.keyRelease(keyCode);
            }
        }
    }
}
