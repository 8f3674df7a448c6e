/*
 * Shows an undecorated, always-on-top number pad beside a text field and edits that field's text
 * directly as its buttons are pressed. The constructor places the pad relative to the field,
 * builds the buttons and shows itself. Digit and dot presses go through NumberActionListener,
 * delete goes through NumberOperateActionListener, and confirm runs the optional callback before
 * closing. The pad closes when it loses focus, on Escape, or after confirm. The static helpers
 * either open a pad at once or attach a mouse-press listener that selects the field's text and
 * then opens one.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * 数据快捷键盘
 *
 */
public class JNumberSmallDialog extends javax.swing.JDialog {

    /**
     * Holds the most recent pad opened through loadDialong; each call replaces it with a new
     * dialog.
     */
    static JNumberSmallDialog numberSmallDialog;

    /**
     * Run by the confirm button before the pad closes; may be null, in which case confirm only
     * closes the pad.
     */
    private ActionListener callBack;
    /**
     * When false, the dot button never changes the text, so only whole numbers can be typed.
     */
    private boolean isDecimal;

    /**
     * The text field must already be showing, because getLocationOnScreen throws if the component
     * is not on screen. The position codes are 1, 2, 3 and 4; any other value leaves the pad at
     * the field's top-left corner.
     */
    public JNumberSmallDialog(JTextField textField, ActionListener callBack, Integer position, boolean isDecimal) {

        this.contentText = textField;
        this.setSize(300, 400);
        this.setUndecorated(true);
        this.setAlwaysOnTop(true);

        // A null position means "below the field", the same as code 3.
        if (position == null) {
            position = 3;
        }

        Integer interval = 10;   //组件与键盘的间距
        int diffenerceY = 0;
        MainFrame mainFrame = MainFrame.getInstance();

        Point location = textField.getLocationOnScreen();

        // Cases 2 and 4 shift the pad up when its bottom would pass the main frame's bottom. For
        // example, if the frame ends at y=800 and the pad would end at y=850, the pad moves up by
        // 50.
        switch (position) {
            case 1:

                // Moves down by the pad's own height plus the gap, not by the field's height as
                // case 3 does.
                location.y += this.getHeight() + interval;

                break;

            case 2:   // 上边
                location.y -= this.getHeight() + interval;

                diffenerceY = location.y + this.getHeight() - (mainFrame.getLocationOnScreen().y + mainFrame.getHeight());
                if (diffenerceY > 0) {
                    location.y -= diffenerceY;
                }

                break;
            case 3:  // 底部
                // Places the pad 10 pixels below the field's bottom edge.
                location.y += textField.getHeight() + interval;
                break;
            case 4:  // 右边
                // Places the pad 10 pixels to the right of the field, keeping the field's top as
                // its starting y.
                location.x += textField.getWidth() + interval;
                diffenerceY = location.y + this.getHeight() - (mainFrame.getLocationOnScreen().y + mainFrame.getHeight());
                if (diffenerceY > 0) {
                    location.y -= diffenerceY;
                }
                break;
        }

        this.setLocation(location);
        this.callBack = callBack;
        this.isDecimal = isDecimal;

        // Clicking anywhere outside the pad takes focus away and closes it, so no separate close
        // button is needed.
        this.addWindowFocusListener(new WindowFocusListener() {


            @Override
            public void windowLostFocus(WindowEvent e) {
                dispose();
            }

            @Override
            public void windowGainedFocus(WindowEvent e) {

            }
        });

        // numberAction and numberOperateAction are instance initializers, so they are already set
        // when initComponents wires them to buttons.
        initComponents();
        this.setVisible(true);
    }

    /**
     * 数字按钮事件
     */
    ActionListener numberAction = new NumberActionListener();

    /**
     * 数字第一排按钮事件
     */
    ActionListener numberOperateAction = new NumberOperateActionListener();

    private javax.swing.JButton btnConfirm;

    private JTextField contentText;

    /**
     * Builds a hidden row of subtract/add icon buttons, a 4x3 keypad and a confirm button, stacked
     * vertically with GroupLayout.
     */
    private void initComponents() {
        Font txtFont = new Font("楷体", Font.PLAIN, 24);

        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(App.Swing.BUTTON_BORDER);
        contentPanel.setPreferredSize(new Dimension(300, 400));
        JPanel valuePanel = new JPanel(new GridLayout(1, 3, 2, 0));
        // This panel stays hidden, but the vertical layout still reserves its fixed 60-pixel
        // height.
        valuePanel.setVisible(false);


        // Each entry pairs an icon file under /images/ with a button name. The operate listener
        // reads that name, and it only acts on "del".
        String[][] valTexts = {{"number_subtract.png", "subtract"}, {"number_add.png", "add"}};
        for (String[] val : valTexts) {
            javax.swing.JButton btn = new javax.swing.JButton();
            btn.setIcon(new ImageIcon(getClass().getResource("/images/".concat(val[0]))));
            btn.setName(val[1]);
            btn.setBackground(Color.WHITE);
            // Non-focusable buttons keep a click from taking keyboard focus, so the Enter and
            // Escape bindings stay on the pad.
            btn.setFocusable(false);
            btn.setBorderPainted(false);
            btn.addActionListener(numberOperateAction);
            valuePanel.add(btn);
        }

        JPanel numberPanel = new JPanel(new GridLayout(4, 3, 2, 2));

        // The 11 labels plus the delete button fill the 12 grid cells row by row, leaving ".", "0"
        // and delete on the last row.
        String[] numberTexts = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0"};

        for (String numTxt : numberTexts) {
            javax.swing.JButton btn = new javax.swing.JButton(numTxt);
            btn.setBackground(Color.WHITE);
            btn.setFocusable(false);
            btn.setFont(txtFont);
            btn.setBorderPainted(false);
            btn.addActionListener(numberAction);
            numberPanel.add(btn);
        }

        javax.swing.JButton btnDelNumber = new javax.swing.JButton();
        btnDelNumber.setName("del");
        btnDelNumber.setIcon(new ImageIcon(getClass().getResource("/images/number_delete.png")));
        btnDelNumber.setBackground(Color.WHITE);
        btnDelNumber.setFocusable(false);
        btnDelNumber.setBorderPainted(false);
        btnDelNumber.addActionListener(numberOperateAction);
        numberPanel.add(btnDelNumber);


        btnConfirm = new javax.swing.JButton();
        btnConfirm.setBackground(ColorConfig.COMMON_GREEN);
        btnConfirm.setBorderPainted(false);
        btnConfirm.setFocusable(false);
        btnConfirm.setFont(new java.awt.Font("楷体", 1, 20)); // NOI18N
        btnConfirm.setForeground(new java.awt.Color(255, 255, 255));
        // Runs the callback before dispose, so the callback still sees the field's final text
        // while the pad is open.
        btnConfirm.addActionListener(e -> {
            if (callBack != null) {
                callBack.actionPerformed(e);
            }
            dispose();
        });

        btnConfirm.setText("确 认");

        // Lets Enter trigger confirm in the same way as clicking the button.
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);


        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(valuePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(valuePanel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        setContentPane(contentPanel);

        // Escape closes the pad without running the callback.
        HotKeyConfig.bindHotKey(contentPanel, e -> dispose(), KeyEvent.VK_ESCAPE, 0);
    }

    /**
     * 键盘第二行事件
     */
    class NumberActionListener implements ActionListener {

        /**
         * Digits replace the text when it is empty or wholly selected (for example "35" fully
         * selected, then 7, gives "7"), and are appended when nothing is selected. When only part
         * of the text is selected, a digit press leaves the text unchanged.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            javax.swing.JButton curBtn = (javax.swing.JButton) e.getSource();
            String text = contentText.getText();
            String selectedText = contentText.getSelectedText();
            String btnText = curBtn.getText();

            // The dot is appended only if decimals are allowed, the text is not empty or just "-",
            // and it has no dot yet. "12" becomes "12.", while "" and "1.5" stay unchanged.
            // Selection is ignored here, so a fully selected "12" also becomes "12.".
            if (btnText.equals(".")) {
                if (isDecimal && Utils.isNotEmpty(text)
                        && !text.equals("-")
                        && !text.contains(btnText)) {
                    contentText.setText(text.concat(btnText));
                }
                return;
            }

            if ((Utils.isEmpty(text) || text.equals(selectedText))) {
                contentText.setText(btnText);
                return;
            }

            if (Utils.isEmpty(selectedText)) {
                contentText.setText(text.concat(btnText));
                return;
            }
        }
    }

    /**
     * Handles the buttons named in initComponents. Only "del" changes the text; the other names
     * are ignored.
     */
    class NumberOperateActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            javax.swing.JButton curBtn = (javax.swing.JButton) e.getSource();
            if (curBtn.getName().equals("del")) {
                String text = contentText.getText();
                if (text.length() == 0) {
                    return;
                }
                // Clears the field when one character is left or the whole text is selected.
                // Otherwise only the last character is removed ("123" becomes "12"), whatever the
                // selection.
                if (text.length() == 1 || text.equals(contentText.getSelectedText())) {
                    contentText.setText("");
                    return;
                }

                char[] chars = text.toCharArray();
                chars = Arrays.copyOf(chars, chars.length - 1);
                text = String.valueOf(chars);
                contentText.setText(text);
            }
        }


    }

    /**
     * @param textField 需要绑定键盘的组件
     * @param callBack  回调监听
     * @param isDecimal 是否允许输入小数
     */
    public static void loadDialong(JTextField textField, ActionListener callBack, Integer position, boolean isDecimal) {
        numberSmallDialog = new JNumberSmallDialog(textField, callBack, position, isDecimal);
    }

    public static void loadDialong(JTextField textField, Integer position, boolean isDecimal) {
        loadDialong(textField, null, position, isDecimal);
    }

    /**
     * Attaches a listener that opens a decimal-capable pad on every mouse press. Selecting all
     * first means the next digit replaces the old value.
     */
    public static void loadDialog(JTextField textField, Integer position) {
        textField.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                textField.selectAll();
                loadDialong((JTextField) e.getComponent(), position, true);
            }
        });
    }

    /**
     * Defaults to below the field and whole numbers only.
     */
    public static void loadDialong(JTextField textField, ActionListener callBack) {
        loadDialong(textField, callBack, 3, false);
    }

    public static void loadDialong(JTextField textField) {
        loadDialong(textField, 3, false);
    }

    public static void bindListenerForCompanent(JTextField textField) {
        bindListenerForCompanent(textField, 3, false);
    }

    /**
     * Each call adds another listener, and each press opens a new pad that replaces
     * numberSmallDialog.
     */
    public static void bindListenerForCompanent(JTextField textField, Integer position, boolean isDecimal) {
        textField.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                textField.selectAll();
                loadDialong((JTextField) e.getComponent(), position, isDecimal);
            }
        });
    }

    /**
     * Always places the pad below the field.
     */
    public static void bindListenerForSelectAll(JTextField textField, boolean isDecimal) {
        textField.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                textField.selectAll();
                loadDialong((JTextField) e.getComponent(), 3, isDecimal);
            }
        });
    }

}
