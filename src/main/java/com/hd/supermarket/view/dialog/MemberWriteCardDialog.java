/*
 * Shows an undecorated keypad dialog for entering a member card number and category, and hands
 * each entry to a caller-supplied callback. loadDialog stores the title and callback in static
 * fields before constructing the dialog, because the constructor passes the title to the
 * superclass and contentPanel reads it for the heading. Construction builds the content, wires
 * buttons and keys, then packs, centers and shows the document-modal dialog, toggling a mask layer
 * with its visibility. On confirm the dialog closes if the callback returns true, and a purely
 * numeric card number in the field is replaced by that number plus one.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.IBindHotKey;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.dto.MemberCardDto;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * The static title and callback are shared by all instances, so each loadDialog call replaces what
 * the previous one set.
 */
@SuppressWarnings("unchecked")
public class MemberWriteCardDialog extends JDialog implements IBindListener, IBindHotKey {

    private static String clear = "清除";

    private static String exit = "退出";

    private String confirmText = "确定";

    /**
     * Text alignment of the input field. It is RIGHT by default, but the showing constructor sets
     * LEFT before contentPanel reads it.
     */
    private int position = SwingConstants.RIGHT;

    private Window onwner;

    private final Font numberKeyboardFont = new Font(FontConfig.basicFontName, Font.BOLD, 22);

    /**
     * Read by the constructor's super call and by contentPanel, so it has to be set before
     * construction.
     */
    protected static String title;

    /**
     * Receives the filled MemberCardDto; only a Boolean.TRUE result closes the dialog.
     */
    protected static Function callback;

    private final Font numberKeyboardPercentageFont = new Font(FontConfig.basicFontName, Font.BOLD, 30);

    private final Font numberKeyboardTitleFont = new Font(FontConfig.basicFontName, Font.BOLD, 24);

    private JButton btnClear;
    private JButton btnExit;
    private JButton btnConfirm;
    private JComboBox<JOption> cmbMemberCategory;
    private JPanel contentPanel;
    private JLabel lblTitle;
    private JPanel numberPanel;
    private JTextField txtNumber;
    private JCheckBox ckbSyn;

    /**
     * Builds no components and shows nothing; the button, field and panel references stay null.
     */
    public MemberWriteCardDialog() {
    }

    /**
     * Stores the confirm text and LEFT alignment before initComponents, because contentPanel uses
     * both when building the field and the confirm button. Document modality blocks input to the
     * windows under the same top-level owner while the dialog is shown.
     */
    protected MemberWriteCardDialog(Window owner, String confirmText) {
        super(owner, title, ModalityType.DOCUMENT_MODAL);
        this.onwner = owner;
        this.confirmText = confirmText;
        this.position = SwingConstants.LEFT;
        setUndecorated(true);
        setFont(numberKeyboardFont);
        initComponents();

    }

    /**
     * Order matters here. Components must exist before listeners and hot keys are attached, and
     * pack sizes the window before it is centered. For this modal dialog, setVisible(true) returns
     * only after the dialog is hidden or disposed.
     */
    protected void initComponents() {
        setContentPane(contentPanel());
        bindListener();
        bindHotKey();
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Focus goes to the card field after packing, so typing and the Enter and Escape keys, which
     * are bound only to that field, work at once.
     */
    @Override
    public void pack() {
        super.pack();
        txtNumber.requestFocusInWindow();
    }

    /**
     * Builds the card field with the 新增会员 check box to its left and the category combo box below
     * them. Under those sit the keypad and, beside it, a column of exit, clear and confirm
     * buttons.
     */
    protected JPanel contentPanel() {
        contentPanel = new JPanel();
        ckbSyn = new JCheckBox();
        ckbSyn.setFont(FontConfig.basicFont);
        ckbSyn.setText("新增会员");
        ckbSyn.setPreferredSize(new Dimension(100, 60));
        // Selected by default, so entries are marked as new members unless the box is cleared.
        ckbSyn.setSelected(true);
        txtNumber = new JTextField();
        txtNumber.setHorizontalAlignment(position);
        txtNumber.setFont(numberKeyboardPercentageFont);
        txtNumber.setPreferredSize(new Dimension(300, 60));
        JPanel inputRightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        inputRightPanel.add(ckbSyn);
        JLabel lblLever = new JLabel("   会员分类");
        lblLever.setFont(FontConfig.basicFont);
        lblLever.setPreferredSize(new Dimension(110, 40));
        cmbMemberCategory = new JComboBox<>();
        List<MemberLevelEntity> memberLevels = MemberSynchronized.getMemberLevels();
        // One option per member level, labelled by category name and carrying the level id that
        // confirm reads back. The options keep the order MemberSynchronized returns.
        JOption[] options = memberLevels.stream().map(m -> new JOption(m.getCategoryName(), m.getLevelId())).toArray(JOption[]::new);
        cmbMemberCategory.setModel(options);
        cmbMemberCategory.setFont(FontConfig.basicFont);
        cmbMemberCategory.setPreferredSize(new Dimension(300, 40));
        JPanel categoryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 10));
        categoryPanel.add(lblLever);
        categoryPanel.add(cmbMemberCategory);
        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.add(txtNumber, BorderLayout.CENTER);
        inputPanel.add(inputRightPanel, BorderLayout.WEST);
        inputPanel.add(categoryPanel, BorderLayout.SOUTH);
        numberPanel = new NumberPanel();
        numberPanel.setFont(numberKeyboardFont);
        btnClear = new JButton();
        btnClear.setFont(numberKeyboardFont);
        btnClear.setBackground(ColorConfig.COMMON_GREEN);
        btnClear.setForeground(Color.white);
        // Clear and exit do not take focus, so clicking them leaves the caret in the card field.
        btnClear.setFocusable(false);
        btnClear.setText(clear);
        btnExit = new JButton();
        btnExit.setFont(numberKeyboardFont);
        btnExit.setText(exit);
        btnExit.setFocusable(false);
        btnExit.setBackground(ColorConfig.COMMON_BLUE);
        btnExit.setForeground(Color.white);
        btnConfirm = new JButton();
        btnConfirm.setFont(numberKeyboardFont);
        btnConfirm.setBackground(ColorConfig.COMMON_ORANGE);
        btnConfirm.setForeground(Color.white);
        btnConfirm.setText(confirmText);
        lblTitle = new JLabel();
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setText(title);
        lblTitle.setFont(numberKeyboardTitleFont);

        GroupLayout numberPanelLayout = new GroupLayout(numberPanel);
        numberPanel.setLayout(numberPanelLayout);
        // The keypad's own layout holds only a gap with a preferred width of 270 and no preferred
        // height, so its height follows the button column beside it.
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
        // The button column is a non-resizable group. Exit and clear are fixed at 80 pixels wide,
        // and confirm, with a minimum of 0 and an unbounded maximum, stretches to that width.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(inputPanel)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnExit, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnClear, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                                )
                                        )
                                )
                                .addContainerGap()
                        )
        );
        // The title (40 pixels) and the input area (120 pixels) have fixed heights. Below them,
        // exit and clear are 80 pixels tall and confirm takes the remaining height with a
        // preferred 140, while the keypad stretches alongside.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(btnExit, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnClear, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                                        )
                                )
                                .addContainerGap()
                        )
        );
        return contentPanel;
    }

    /**
     * Also hides the mask layer, so closing through dispose clears it just as setVisible(false)
     * does.
     */
    @Override
    public void dispose() {
        super.dispose();
        setMaskLayerVisible(false);
    }

    /**
     * 获取输入框的值
     *
     * @return 输入框文本
     */
    protected String getInputValue() {
        return txtNumber.getText();
    }

    /**
     * 设置弹框是否展示,同时切换遮罩层
     */
    @Override
    public void setVisible(boolean b) {
        // The mask is toggled before the dialog itself, so on a modal show it appears before
        // setVisible(true) blocks.
        setMaskLayerVisible(b);
        super.setVisible(b);
    }

    protected void setMaskLayerVisible(boolean v) {
        if (v) {
            MaskLayerDialog.showing();
        } else {
            MaskLayerDialog.hidden();
        }
    }

    /**
     * title and callback must be non-null. confirmText becomes the confirm button's text. Returns after the
     * dialog closes.
     */
    public static void loadDialog(String title, String confirmText, Function<MemberCardDto, Boolean> callback) {
        Objects.requireNonNull(title, "Dialog title is null");
        Objects.requireNonNull(callback, "Callback function is null");
        MemberWriteCardDialog.title = title;
        MemberWriteCardDialog.callback = callback;
        // The owner is the main frame instance, and this call returns only once the dialog has
        // closed.
        new MemberWriteCardDialog(MainFrame.getInstance(), confirmText);
    }

    @Override
    public void bindListener() {
        btnClear.addActionListener(e -> txtNumber.setText(""));
        btnExit.addActionListener(e -> dispose());
        btnConfirm.addActionListener(e -> {
            String text = txtNumber.getText();
            // The emptiness check uses the raw text; the DTO gets the trimmed text.
            if (Utils.isEmpty(text)) {
                MessageDialog.show("卡号不能为空");
                return;
            }

            MemberCardDto memberCardDto = new MemberCardDto();
            memberCardDto.setAdd(ckbSyn.isSelected());
            // The card number is trimmed for the DTO and for the next-number logic below.
            memberCardDto.setCardNo(text.trim());
            // The category id is the int value of the selected option, which is the level id
            // mapped in contentPanel.
            Integer intValue = cmbMemberCategory.getSelectedItem().getIntValue();
            memberCardDto.setCategoryId(intValue);
            Object res = callback.apply(memberCardDto);
            // Any result other than Boolean.TRUE, including false or null, keeps the dialog open
            // for another try.
            if (Boolean.TRUE.equals(res)) {
                dispose();
            }

            // 保留卡号前导零，数值部分加一作为下一张卡号
            String cardNo = text.trim();
            // This part runs whatever the callback returned. A card number containing any
            // non-digit character leaves the field as typed.
            if (!cardNo.matches("[0-9]+")) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Copies the leading digits equal to Utils.ZERO into sb, stopping at the first other
            // digit; an all-zero number copies every digit. Example, if Utils.ZERO holds 0:
            // "000123" gives sb "000" and numGrow 124, so the field shows 000124. Likewise "0099"
            // becomes 00100, one digit longer, and "000" becomes 0001.
            for (int i = 0; i < cardNo.length(); i++) {
                String substring = cardNo.substring(i, i + 1);
                Integer digit = Integer.valueOf(substring);
                if (!Utils.ZERO.equals(digit)) {
                    break;
                }
                sb.append(digit);
            }

            // BigInteger parses the whole digit string, leading zeros included, and does not
            // overflow however long the number is.
            BigInteger numGrow = new BigInteger(cardNo).add(BigInteger.ONE);

            txtNumber.setText(sb.toString() + numGrow);
        });
    }

    /**
     * Keys are read only from the card field. Escape acts as exit and Enter as confirm through
     * doClick, which runs the same listeners as a mouse click.
     */
    @Override
    public void bindHotKey() {
        txtNumber.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    btnExit.doClick();
                }
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    btnConfirm.doClick();
                }
            }
        });
    }
}
