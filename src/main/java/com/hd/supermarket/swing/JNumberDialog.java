/*
 * Shows a modal, undecorated number-entry dialog and hands the typed value to a callback supplied
 * by the caller. A static loader stores the title, default value, callback and expected result
 * type in static fields, then constructs the dialog. The constructor builds the panel, binds
 * listeners and hot keys, and shows the dialog, blocking until it closes. While the dialog is
 * open, a mask layer covers the owner window; dispose removes it. The confirm handler converts the
 * text according to the stored type, calls the callback, and closes the dialog only when the
 * callback returns true.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.IBindHotKey;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.NumberDecimalDto;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Both binding methods need the buttons that contentPanel creates, so initComponents builds the
 * content pane before calling bindListener and then bindHotKey.
 */
public class JNumberDialog extends javax.swing.JDialog implements IBindListener, IBindHotKey {

    private static String clear;
    private static String exit;
    /**
     * Text of the confirm button. The five-argument constructor takes it from the caller; every
     * other constructor uses the standard confirm text.
     */
    private String determine;
    /**
     * Horizontal alignment of the text field. A constructor sets LEFT when isLeft is true;
     * otherwise it stays RIGHT.
     */
    private int position = SwingConstants.RIGHT;
    /**
     * Set by loadPriceDialog before the dialog is built, and cleared to null once the modal dialog
     * has closed.
     */
    private static Long commodityId;
    /**
     * Window the dialog is modal to, and over which the mask layer is shown and hidden.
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
    private JLabel lblUpdate;
    private JCheckBox checkBoxUpdate;

    /**
     * Owned by the main frame, with right-aligned text and no percent sign or update checkbox. A
     * non-null memberInfoDto adds the member row above the input.
     */
    protected JNumberDialog(MemberInfoDto memberInfoDto) {
        // title is static and read here, so a loader has to assign it before constructing.
        super(MainFrame.getInstance(), JNumberDialog.title, Dialog.ModalityType.DOCUMENT_MODAL);
        this.onwner = MainFrame.getInstance();
        this.isPercentage = false;
        this.isGrow = false;
        this.memberInfoDto = memberInfoDto;
        this.determine = MessageConstant.TEXT_DETERMINE;
        setUndecorated(true);
        setFont(FontConfig.numberKeyboardFont);
        // initComponents shows the modal dialog, so this constructor returns only after the dialog
        // has closed.
        this.initComponents();
    }

    protected JNumberDialog(boolean isPercentage) {
        // Builds and shows a separate dialog through the three-argument constructor, with the main
        // frame as owner and right-aligned text. The call returns only after that modal dialog
        // closes.
        new JNumberDialog(MainFrame.getInstance(), isPercentage, false);
    }

    protected JNumberDialog(Window owner, boolean isPercentage, boolean isLeft) {
        super(owner, JNumberDialog.title, Dialog.ModalityType.DOCUMENT_MODAL);
        this.onwner = owner;
        if (isLeft) {
            position = SwingConstants.LEFT;
        }
        this.isPercentage = isPercentage;
        this.isGrow = false;
        this.determine = MessageConstant.TEXT_DETERMINE;
        setUndecorated(true);
        setFont(FontConfig.numberKeyboardFont);
        this.initComponents();
    }

    /**
     * Same as the three-argument constructor, but also sets isUpdate, which makes the update
     * checkbox and its label visible.
     */
    protected JNumberDialog(Window owner, boolean isPercentage, boolean isLeft,boolean isUpdate) {
        super(owner, JNumberDialog.title, Dialog.ModalityType.DOCUMENT_MODAL);
        this.onwner = owner;
        this.isUpdate=isUpdate;
        if (isLeft) {
            position = SwingConstants.LEFT;
        }
        this.isPercentage = isPercentage;
        this.isGrow = false;
        this.determine = MessageConstant.TEXT_DETERMINE;
        setUndecorated(true);
        setFont(FontConfig.numberKeyboardFont);
        this.initComponents();
    }

    /**
     * isGrow makes the confirm handler replace the entry with the entered number plus one.
     * determine becomes the confirm button text.
     */
    protected JNumberDialog(Window owner, boolean isPercentage, boolean isLeft, boolean isGrow, String determine) {
        super(owner, JNumberDialog.title, Dialog.ModalityType.DOCUMENT_MODAL);
        this.onwner = owner;
        if (isLeft) {
            position = SwingConstants.LEFT;
        }
        this.isGrow = isGrow;
        this.isPercentage = isPercentage;
        this.determine = determine;
        setUndecorated(true);
        setFont(FontConfig.numberKeyboardFont);
        this.initComponents();
    }

    /**
     * Order matters. Components must exist before listeners and hot keys bind to them, and pack
     * sizes the window before it is centred on the parent. setVisible comes last because, for this
     * modal dialog, it blocks until the dialog is closed.
     */
    protected void initComponents() {
        setContentPane(this.contentPanel());
        this.bindListener();
        this.bindHotKey();
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Lays everything out with GroupLayout: the title on top, then the member row, then the input
     * row. Below them, the keypad panel sits beside a column of exit, clear and confirm buttons.
     */
    protected JPanel contentPanel() {
        contentPanel = new JPanel();
        // checkBoxUpdateType indexes the two-entry updateTypeStr, so it must be 0 or 1; null falls
        // back to 0.
        if(checkBoxUpdateType==null){
            checkBoxUpdateType=0;
        }
        lblUpdate = new JLabel(updateTypeStr[checkBoxUpdateType]);
        lblUpdate.setFont(FontConfig.numberKeyboardFont);
        // The label and checkbox are visible only when isUpdate is true, and only the
        // four-argument constructor sets it.
        lblUpdate.setVisible(isUpdate);
        checkBoxUpdate=new JCheckBox();
        checkBoxUpdate.setVisible(isUpdate);

        lblPercentage = new JLabel();
        lblPercentage.setFont(FontConfig.numberKeyboardPercentageFont);
        lblPercentage.setText("%");
        lblPercentage.setPreferredSize(new Dimension(20, 60));
        lblPercentage.setVisible(this.isPercentage);

        txtNumber = new JTextField();
        txtNumber.setHorizontalAlignment(position);
        txtNumber.setFont(FontConfig.numberKeyboardFont);

        // Hidden when there is no member. GroupLayout leaves invisible components out by default,
        // so its 60-pixel row then takes no space.
        JPanel memberInfoPanel = new JPanel(new BorderLayout(5, 0));
        memberInfoPanel.setVisible(memberInfoDto != null);
        if (memberInfoDto != null) {
            JLabel lblMemberName = new JLabel();
            lblMemberName.setFont(FontConfig.numberKeyboardFont);
            String text = "会员:" + memberInfoDto.getMemberName();
            // The text is split for a 240-pixel width with 2 as the last argument. Only the first
            // piece is shown, with an ellipsis appended when more than one piece comes back.
            List<String> names = Common.splitLableText(lblMemberName.getFont(), text, 240, 2);
            text = names.get(0);
            if (names.size() > 1) {
                text += "...";
            }
            lblMemberName.setText(text);
            memberInfoPanel.add(lblMemberName, BorderLayout.WEST);

            // Shows the static defaultValue, as passed to the loader, joined to the label text.
            JLabel lblChange = new JLabel("找零:"+defaultValue);
            lblChange.setFont(FontConfig.numberKeyboardFont);
            memberInfoPanel.add(lblChange, BorderLayout.EAST);
        }

        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.add(txtNumber, BorderLayout.CENTER);
        // The percent sign, checkbox and update label share a right-aligned strip east of the text
        // field. Each is always added, but shown only in its own mode.
        JPanel inputRightPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
        inputRightPanel.add(lblPercentage);
        inputRightPanel.add(checkBoxUpdate);
        inputRightPanel.add(lblUpdate);
        inputPanel.add(inputRightPanel, BorderLayout.EAST);

        numberPanel = new NumberPanel();
        numberPanel.setFont(FontConfig.numberKeyboardFont);

        btnClear = new JButton();
        btnClear.setFont(FontConfig.numberKeyboardFont);
        btnClear.setBackground(ColorConfig.COMMON_GREEN);
        btnClear.setForeground(Color.white);
        // Clear and exit are not focusable, so pressing them leaves focus in the text field.
        // Confirm is focusable, and its handler returns focus explicitly.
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
        btnConfirm.setText(determine);

        lblTitle = new JLabel();
        lblTitle.setHorizontalAlignment(JLabel.CENTER);
        lblTitle.setText(title);
        lblTitle.setFont(FontConfig.numberKeyboardTitleFont);

        // The keypad panel gets an empty layout with a 270-pixel preferred width and room to
        // stretch.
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

        // The buttons are fixed at 80 wide except confirm, which may stretch. The keypad takes the
        // remaining width, with 244 as its preferred width.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(memberInfoPanel)
                                        .addComponent(inputPanel)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnExit, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnClear, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))).addContainerGap())
        );
        // Vertically: title 40, member row 60, input row 60. Beside the keypad, exit and clear
        // take 80 each, and confirm fills the rest with a preferred 140.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(memberInfoPanel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(btnExit, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnClear, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)))
                                .addContainerGap()));
        // Deferred with invokeLater so it runs on the event thread after this construction, once
        // the dialog is being shown, and can take focus. For example, a default of 12.50 appears
        // fully selected, so the first typed digit replaces it.
        if (defaultValue != null) {
            SwingUtilities.invokeLater(() -> {
                txtNumber.setText(defaultValue.toString());
                txtNumber.requestFocusInWindow();
                txtNumber.selectAll();
            });

        }
        return contentPanel;
    }
    /**
     * The two update-mode labels, chosen by checkBoxUpdateType.
     */
    private static String[] updateTypeStr ={"同步","称重"};
    /**
     * Static and not reset when a dialog closes, so it keeps the value from the last loader that
     * set it.
     */
    private static Integer checkBoxUpdateType=0;
    private boolean isUpdate;
    private boolean isGrow;
    private boolean isPercentage; //是否是百分比
    private MemberInfoDto memberInfoDto;

    /**
     * Per-dialog settings written by each loader before construction. The instance reads them live
     * rather than copying them, so they hold whatever the most recent loader stored.
     */
    protected static String title;
    /**
     * Raw Function applied to an Object by the confirm handler, so returnType must match the
     * parameter type of the callback the loader stored.
     */
    protected static Function callback;
    protected static Object defaultValue;
    /**
     * Chooses the conversion in the confirm handler: BigDecimal, Integer, NumberDecimalDto or
     * String.
     */
    protected static Class<?> returnType;

    @Override
    public void dispose() {
        // The mask layer is hidden after disposing, so the owner is uncovered whether exit or a
        // true-returning callback closed the dialog.
        super.dispose();
        setMaskLayerVisible(false);
    }

    protected String getInputValue() {
        // Raw text, without the conversion the confirm handler applies.
        return txtNumber.getText();
    }

    @Override
    public void setVisible(boolean b) {
        // The mask is shown before super.setVisible(true) because that call blocks until this
        // modal dialog closes. In the other order, the mask would appear only afterwards.
        this.setMaskLayerVisible(b);
        super.setVisible(b);
    }

    /**
     * Shows or hides the mask over onwner, the window given at construction.
     */
    protected void setMaskLayerVisible(boolean v) {
        if (v) {
            MaskLayerDialog.showing(this.onwner);
        } else {
            MaskLayerDialog.hidden(this.onwner);
        }
    }

    /**
     * BigDecimal entry with the member row; defaultValue both prefills the field and appears in
     * the change label.
     */
    public static void loadDialog(String title, MemberInfoDto memberInfoDto,BigDecimal defaultValue, Function<BigDecimal, Boolean> callback) {
        // Both checks run before any static is written. A null title or callback throws
        // NullPointerException and leaves the previous settings as they were.
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = defaultValue;
        JNumberDialog.callback = callback;
        JNumberDialog.returnType = BigDecimal.class;
        // The constructor shows the dialog and blocks, so this method returns after the dialog
        // closes.
        new JNumberDialog(memberInfoDto);
    }
    /**
     * BigDecimal entry with an optional percent sign, owned by the main frame, with right-aligned
     * text.
     */
    public static void loadDialog(String title, boolean isPercentage, BigDecimal defaultValue, Function<BigDecimal, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = defaultValue;
        JNumberDialog.callback = callback;
        JNumberDialog.returnType = BigDecimal.class;
        new JNumberDialog(isPercentage);
    }
    /**
     * Returns a NumberDecimalDto so the callback also receives the checkbox state. The update
     * label index is set to 1.
     */
    public static void loadDialog(String title,boolean isPercentage,boolean isUpdate, BigDecimal defaultValue, Function<NumberDecimalDto, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = defaultValue;
        JNumberDialog.callback = callback;
        JNumberDialog.returnType = NumberDecimalDto.class;
        checkBoxUpdateType=1;
        new JNumberDialog(MainFrame.getInstance(), isPercentage, false,isUpdate);
    }
    /**
     * Price entry with the update checkbox always shown and the update label index set to 0.
     */
    public static void loadPriceDialog(String title, Long commodityId, BigDecimal defaultValue, Function<NumberDecimalDto, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = defaultValue;
        JNumberDialog.callback = callback;
        JNumberDialog.commodityId=commodityId;
        JNumberDialog.returnType = NumberDecimalDto.class;
        checkBoxUpdateType=0;
        new JNumberDialog(MainFrame.getInstance(), false, false,true);
        // Runs only after the modal dialog has closed, so commodityId is set while that dialog is
        // open.
        JNumberDialog.commodityId=null;
    }

    /**
     * BigDecimal entry modal to the given owner, with right-aligned text.
     */
    public static void loadDialog(Window owner, String title, boolean isPercentage, BigDecimal defaultValue, Function<BigDecimal, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = defaultValue;
        JNumberDialog.callback = callback;
        JNumberDialog.returnType = BigDecimal.class;
        new JNumberDialog(owner, isPercentage, false);
    }

    /**
     * isTextLeft comes before isPercentage here, while the constructor takes isPercentage first;
     * the call maps them accordingly.
     */
    public static void loadDialog(Window owner, String title, boolean isTextLeft, boolean isPercentage, BigDecimal defaultValue, Function<BigDecimal, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = defaultValue;
        JNumberDialog.callback = callback;
        JNumberDialog.returnType = BigDecimal.class;
        new JNumberDialog(owner, isPercentage, isTextLeft);
    }

    public static void loadDialog(String title, boolean isPercentage, Function<BigDecimal, Boolean> callback) {
        // A null default means no prefill, so the field starts empty.
        loadDialog(title, isPercentage, null, callback);
    }

    /**
     * String entry owned by the main frame; the default is cleared and the text is left-aligned.
     */
    public static void loadDialog(String title, Function<String, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = null;
        JNumberDialog.callback = callback;
        JNumberDialog.returnType = String.class;
        new JNumberDialog(MainFrame.getInstance(), false, true);
    }

    /**
     * Same as the previous loader, but modal to the given window.
     */
    public static void loadDialog(Window woner, String title, Function<String, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = null;
        JNumberDialog.callback = callback;
        JNumberDialog.returnType = String.class;
        new JNumberDialog(woner, false, true);
    }

    /**
     * defaultValue is cleared here, so no value stored by a previous loader is prefilled.
     */
    public static void loadDialog2Int(String title, Function<Integer, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = null;
        JNumberDialog.callback = callback;
        JNumberDialog.returnType = Integer.class;
        new JNumberDialog(false);
    }
    /**
     * isGrow is a Boolean unboxed when the constructor is called, so null throws
     * NullPointerException after the statics have been set.
     */
    public static void loadDialog2Int(String title,String determine,Boolean isGrow, Function<Integer, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        JNumberDialog.title = title;
        JNumberDialog.callback = callback;
        JNumberDialog.defaultValue = null;
        JNumberDialog.returnType = Integer.class;
        new JNumberDialog(MainFrame.getInstance(), false, false, isGrow, determine);
    }

    @Override
    public void bindListener() {
        // Clear empties the field; exit closes the dialog without calling the callback.
        btnClear.addActionListener(e ->
                txtNumber.setText(""));
        btnExit.addActionListener(e ->
                dispose());
        // Clicking the update label toggles the checkbox, so the label acts as part of it.
        lblUpdate.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                checkBoxUpdate.setSelected(!checkBoxUpdate.isSelected());
            }
        });
        // The text is converted according to returnType before the callback runs. Empty text is
        // passed as the empty String to String callbacks and as null to the others, so callbacks
        // expecting a number must handle null.
        btnConfirm.addActionListener(e -> {
            Object val = null;
            String text = txtNumber.getText();
            if (Utils.isNotEmpty(text) && returnType == BigDecimal.class) {
                val = Utils.parseBigDecimal(text);
            } else if (Utils.isNotEmpty(text) && returnType == Integer.class) {
                val = Utils.parseInteger(text);

            }else if(Utils.isNotEmpty(text) && returnType ==NumberDecimalDto.class){
                // The DTO carries the parsed price together with whether the update checkbox is
                // ticked.
                NumberDecimalDto numberDecimalDto =new NumberDecimalDto();
                BigDecimal price = Utils.parseBigDecimal(text);
                numberDecimalDto.setPrice(price);
                numberDecimalDto.setIsSelect(checkBoxUpdate.isSelected());
                val=numberDecimalDto;
            }
            else if (returnType == String.class) {
                val = text;
            }

            // Only Boolean.TRUE closes the dialog; false or null keeps it open for another entry.
            Object res = callback.apply(val);
            if (Boolean.TRUE.equals(res)) {
                dispose();
            }
            // This still runs after dispose. With isGrow, an entry of 7 is replaced by 8, so the
            // next confirm can submit the following number.
            if (isGrow) {
                int numGrow = Utils.parseInteger(text) + 1;
                txtNumber.setText(String.valueOf(numGrow));
            } else {
                // Moves the selection start to 0. With the caret at the end after typing, the
                // whole entry is selected, so the next digit replaces it.
                txtNumber.setSelectionStart(0);
            }
            // Confirm is focusable, so clicking it takes focus from the field; this hands focus
            // back.
            txtNumber.requestFocusInWindow();
        });
    }

    @Override
    public void bindHotKey() {
        // Escape is tied to the exit button and Enter to confirm, so Enter submits through the
        // same conversion and callback as a click.
        HotKeyConfig.bindHotKey(btnExit, KeyEvent.VK_ESCAPE, 0);
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);
    }

}
