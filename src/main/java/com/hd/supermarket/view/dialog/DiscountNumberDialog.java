/*
 * Shows a modal on-screen number pad that collects one discount value and hands it to a
 * caller-supplied callback. Each static loadDialog method first stores the title, default value,
 * callback and expected result type in static fields, then builds the dialog; the constructor
 * reads those fields while laying out and showing itself. Because the dialog is document-modal and
 * shows itself during construction, the loadDialog call does not return until the dialog is
 * hidden. Confirm and F1 both parse the typed text and call the same callback, and the dialog
 * closes only when the callback returns Boolean.TRUE. A semi-transparent mask on the owner window
 * is shown and hidden in step with the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.IBindHotKey;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class DiscountNumberDialog extends JDialog implements IBindListener, IBindHotKey {

    private static String clear = "清空";
    private static String exit = "退出";
    private static String allDiscount = "整单折扣";

    /**
     * Text alignment in the input field: right by default, and switched to left when the
     * constructor gets isLeft true.
     */
    private int position = JTextField.RIGHT;
    private JButton btnAllDiscount;
    /**
     * The owner window, kept so the mask layer is shown over and removed from the same window the
     * dialog was opened on.
     */
    private Window onwner;
    private JButton btnClear;
    private JButton btnExit;
    private JButton btnConfirm;
    private JPanel contentPanel;
    private JLabel lblTitle;
    private JPanel numberPanel;
    private JTextField txtNumber;
    private JLabel lblPercentage;
    /**
     * Only controls whether the "%" suffix label is visible; the text that gets parsed never
     * contains the sign.
     */
    private boolean isPercentage;

    /**
     * These static fields are shared by every instance, so a loadDialog call overwrites what a
     * previous call stored; each loadDialog overload sets them right before constructing so the
     * new dialog reads its own values.
     */
    protected static String title;
    protected static Function callback;
    protected static Object defaultValue;
    protected static Class<?> returnType;

    /**
     * Opens over the main frame with right-aligned text.
     */
    protected DiscountNumberDialog(boolean isPercentage) {
        this(MainFrame.getInstance(), isPercentage, false);
    }

    protected DiscountNumberDialog(Window owner, boolean isPercentage , boolean isLeft) {
        // The title must already be in the static field here, because super() runs before anything
        // else in the constructor.
        super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);
        this.onwner = owner;
        if(isLeft){this.position = JTextField.LEFT;}
        this.isPercentage = isPercentage;
        this.setUndecorated(true);
        this.setFont(FontConfig.numberKeyboardFont);
        initComponents();
    }

    /**
     * The order matters: listeners and hot keys are bound and the window is packed and centred
     * before setVisible(true), because for this modal dialog that call blocks until the dialog
     * closes.
     */
    protected void initComponents() {
        setContentPane(contentPanel());
        bindListener();
        bindHotKey();
        this.pack();
        this.setLocationRelativeTo(this.getParent());
        this.setVisible(true);
    }


    protected JPanel contentPanel() {
        contentPanel = new JPanel();
        lblPercentage = new JLabel();
        lblPercentage.setFont(FontConfig.numberKeyboardPercentageFont);
        lblPercentage.setText("%");
        lblPercentage.setPreferredSize(new Dimension(20, 60));
        lblPercentage.setVisible(isPercentage);

        txtNumber = new JTextField();
        txtNumber.setHorizontalAlignment(position);
        txtNumber.setFont(FontConfig.numberKeyboardFont);
        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.add(txtNumber,BorderLayout.CENTER);
        inputPanel.add(lblPercentage,BorderLayout.EAST);

        // The number pad's size comes from the two GroupLayouts below.
        numberPanel = new NumberPanel();
        numberPanel.setFont(FontConfig.numberKeyboardFont);

        btnClear = new JButton();
        btnClear.setFont(FontConfig.numberKeyboardFont);
        btnClear.setBackground(ColorConfig.COMMON_GREEN);
        btnClear.setForeground(Color.white);
        // Clear and Exit are not focusable, so clicking them leaves keyboard focus in the text
        // field.
        btnClear.setFocusable(false);
        btnClear.setText(clear);

        btnExit = new JButton();
        btnExit.setFont(FontConfig.numberKeyboardFont);
        btnExit.setText(exit);
        btnExit.setFocusable(false);
        btnExit.setBackground(ColorConfig.COMMON_BLUE);
        btnExit.setForeground(Color.white);
        btnConfirm = new JButton();
        btnConfirm.setFont(FontConfig.numberKeyboardFont);
        btnConfirm.setBackground(ColorConfig.COMMON_ORANGE);
        btnConfirm.setForeground(Color.white);
        btnConfirm.setText(LanguagesPackage.getText("JConfirmButton.defaultText"));
        btnAllDiscount = new JButton();
        btnAllDiscount.setFont(FontConfig.numberKeyboardFont);
        btnAllDiscount.setBackground(ColorConfig.COMMON_ORANGE);
        btnAllDiscount.setForeground(Color.white);
        btnAllDiscount.setText("F1: " +allDiscount);
        lblTitle = new JLabel();
        lblTitle.setHorizontalAlignment(JLabel.CENTER);
        lblTitle.setText(title);
        lblTitle.setFont(FontConfig.numberKeyboardTitleFont);

        // The horizontal gap asks for a preferred width of 270 but may stretch; the vertical gap
        // has no preferred height, so the pad's height comes from the button column beside it.
        GroupLayout numberPanelLayout = new GroupLayout(numberPanel);
        numberPanel.setLayout(numberPanelLayout);
        numberPanelLayout.setHorizontalGroup(
                numberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 270, Short.MAX_VALUE)
        );
        numberPanelLayout.setVerticalGroup(
                numberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent(inputPanel)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnExit, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnClear, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                                        .addComponent(btnAllDiscount,  GroupLayout.PREFERRED_SIZE,180, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(btnExit, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnClear, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnAllDiscount, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // The default is filled in later through invokeLater rather than right away, since
        // focusing and selecting need the window on screen; selecting all means the first key
        // typed replaces the default.
        if(defaultValue != null){
            SwingUtilities.invokeLater(() -> {
                txtNumber.setText(defaultValue.toString());
                txtNumber.requestFocusInWindow();
                txtNumber.selectAll();
            });
        }
        return contentPanel;
    }

    /**
     * The mask is removed after the window is disposed, so it disappears whether the dialog closes
     * through Exit, Escape or a callback that returns true.
     */
    @Override
    public void dispose() {
        super.dispose();
        setMaskLayerVisible(false);
    }

    /**
     * Returns the raw, unparsed text.
     */
    protected String getInputValue(){
        return txtNumber.getText();
    }

    /**
     * The mask is shown before super.setVisible, because that call blocks on this modal dialog;
     * doing it afterwards would show the mask only once the dialog had closed.
     */
    @Override
    public void setVisible(boolean b){
        setMaskLayerVisible(b);
        super.setVisible(b);
    }

    protected void setMaskLayerVisible(boolean v){
        if(v){
            MaskLayerDialog.showing(onwner);
        } else {
            MaskLayerDialog.hidden(onwner);
        }
    }

    /**
     * Opens over the main frame with right-aligned text; a null defaultValue leaves the field
     * empty.
     */
    public static void loadDialog(String title, boolean isPercentage, BigDecimal defaultValue,
                                  Function<BigDecimal, Boolean> callback){
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        DiscountNumberDialog.title = title;
        DiscountNumberDialog.defaultValue = defaultValue;
        DiscountNumberDialog.callback = callback;
        DiscountNumberDialog.returnType = BigDecimal.class;
        new DiscountNumberDialog(isPercentage);
    }

    /**
     * Same as the main-frame variant but opens over the given owner, so the mask also covers that
     * owner.
     */
    public static void loadDialog(Window owner, String title, boolean isPercentage, BigDecimal defaultValue,
                                  Function<BigDecimal, Boolean> callback){
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        DiscountNumberDialog.title = title;
        DiscountNumberDialog.defaultValue = defaultValue;
        DiscountNumberDialog.callback = callback;
        DiscountNumberDialog.returnType = BigDecimal.class;
        new DiscountNumberDialog(owner, isPercentage, false);
    }

    /**
     * Adds isTextLeft, which is passed to the constructor as isLeft to left-align the typed text.
     */
    public static void loadDialog(Window owner, String title,boolean isTextLeft, boolean isPercentage, BigDecimal defaultValue,
                                  Function<BigDecimal, Boolean> callback){
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        DiscountNumberDialog.title = title;
        DiscountNumberDialog.defaultValue = defaultValue;
        DiscountNumberDialog.callback = callback;
        DiscountNumberDialog.returnType = BigDecimal.class;
        new DiscountNumberDialog(owner, isPercentage, isTextLeft);
    }

    /**
     * Shortcut with no default value, delegating with null.
     */
    public static void loadDialog(String title, boolean isPercentage, Function<BigDecimal, Boolean> callback){
        loadDialog(title, isPercentage,null, callback);
    }

    /**
     * Sets returnType to Integer so Confirm parses with parseInteger; defaultValue is explicitly
     * cleared because the static field may still hold an earlier call's default, and no "%" suffix
     * is shown.
     */
    public static void loadDialog2Int(String title, Function<Integer, Boolean> callback){
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        DiscountNumberDialog.title = title;
        DiscountNumberDialog.callback = callback;
        DiscountNumberDialog.defaultValue = null;
        DiscountNumberDialog.returnType = Integer.class;
        new DiscountNumberDialog(false);
    }

    @Override
    public void bindListener(){
        btnClear.addActionListener(e -> txtNumber.setText(""));
        btnExit.addActionListener(e -> dispose());
        // Empty text skips parsing, so the callback gets null; otherwise the text is parsed as
        // returnType says. The callback decides whether to close: any result other than
        // Boolean.TRUE keeps the dialog open so the user can correct the entry.
        btnConfirm.addActionListener(e -> {
            Object val = null;
            String text = txtNumber.getText();
            if(Utils.isNotEmpty(text) && returnType == BigDecimal.class){
                val = Utils.parseBigDecimal(text);
            } else if(Utils.isNotEmpty(text) && returnType == Integer.class){
                val = Utils.parseInteger(text);
            }
            Object res = callback.apply(val);
            if(Boolean.TRUE.equals(res)){
                dispose();
            }
        });
        //全单折扣
        btnAllDiscount.addActionListener(e -> {
            Integer val = null;
            String text = txtNumber.getText();
            // The Integer result here is only used in Integer mode; in BigDecimal mode the text is
            // parsed again below, so decimals such as 9.5 reach the callback as -9.5.
            val = Utils.parseInteger(text);
            if(val != null){
                val = 0-val;
            }
            Object res;
            if(returnType == BigDecimal.class){
                BigDecimal dec = Utils.parseBigDecimal(text);
                // A null parse result, for example from empty text, is passed through as null
                // rather than negated.
                res = callback.apply(dec == null ? null : dec.negate());
            } else {
                res = callback.apply(val);
            }
            if(Boolean.TRUE.equals(res)){
                dispose();
            }
        });
    }

    @Override
    public void bindHotKey(){
        // Escape, Enter and F1 are bound to Exit, Confirm and the whole-order button, matching the
        // "F1:" prefix on that button's label.
        HotKeyConfig.bindHotKey(btnExit, KeyEvent.VK_ESCAPE, 0);
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnAllDiscount, KeyEvent.VK_F1, 0);
    }

}
