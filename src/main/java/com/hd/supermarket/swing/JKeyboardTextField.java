/*
 * Panel that pairs a text field with a button that opens an on-screen keyboard for that field. The
 * mode picks either the small number pad (JNumberSmallDialog) or the full keyboard
 * (KeyboardDialog); the number pad is the default. Text access and background colour are forwarded
 * to the inner field, and setAllowableDecimal() installs a document filter on it.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JKeyboardTextField extends JPanel {

    private JTextField textField;

    private JButton button;

    private Mode mode = Mode.SMALL_NUMBER;

    public JKeyboardTextField() {
        this(null);
    }


    public JKeyboardTextField(String placeholder) {
        setLayout(new BorderLayout());
        setBorder(App.Swing.BUTTON_BORDER);
        initComponents(placeholder);
    }

    private void initComponents(String placeholder) {
        // The placeholder field JText is used only for a non-empty placeholder; otherwise a plain
        // JTextField is created.
        textField = Utils.isEmpty(placeholder) ? new JTextField() : new JText("", placeholder);
        textField.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        add(textField, BorderLayout.CENTER);

        button = new JButton();
        button.setIcon(Utils.getImageIcon("/images/" + "kayborad.png"));
        button.setPreferredSize(new Dimension(30, 30));
        // The mode is read at click time, so setMode() takes effect on the next click without
        // rebuilding the button.
        button.addActionListener(e -> {
            switch (mode) {
                case SMALL_NUMBER:
                    JNumberSmallDialog.loadDialong(textField);
                    break;
                case FULL_KEYBOARD:
                    KeyboardDialog.loadDialog(textField);
                    break;
            }
        });
        add(button, BorderLayout.EAST);

        setBackground(Color.WHITE);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        // The null checks are needed because JPanel's constructor can call setBackground() before
        // textField and button exist.
        if (this.textField != null) this.textField.setBackground(bg);
        if (this.button != null) this.button.setBackground(bg);
    }

    public String getText() {
        return this.textField.getText();
    }

    public void setText(String t) {
        this.textField.setText(t);
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setAllowableDecimal(boolean b) {
        // true installs MoneyDocumentFilter and false installs NumberDocumentFilter on the inner
        // field.
        if (b) MoneyDocumentFilter.setDocumentFilter(textField);
        else NumberDocumentFilter.setDocumentFilter(textField);
    }


    public enum Mode {
        SMALL_NUMBER,

        FULL_KEYBOARD
    }
}
