/*
 * Shows a small form for creating a commodity classify at level 1 (parent -1), or at level 2 under
 * a big class picked from a combo box, and for renaming an existing one. The static loaders set
 * the shared static flags isSmall and showMask before constructing the dialog, because the base
 * dialog's overridden hooks read them: the content panel, the button panel, the listeners, pack
 * and the mask. Pressing confirm fills a CommodityClassify and hands it to the caller's callback.
 * The dialog closes only when that callback returns true.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;
import java.util.function.Function;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class AddCommodityClassifyDialog extends JBaseDialog {

    public static final String COMPONENT_NAME = AddCommodityClassifyDialog.class.getSimpleName();

    public static String title1 = "添加分类";
    public static String title2 = "添加分类";
    public static String title3 = "编辑分类";
    
    public static String classify1 = "大类:";
    public static String classify2 = "小类:";


    /**
     * Parent id to preselect in the combo box. Loaders pass 0 for a null id, the edit loader
     * passes the parent id of a level-2 classify, and the level-1 loader passes null, which skips
     * preselection.
     */
    private Long classifyId1;
    private Function<CommodityClassify, Boolean> callback;
    private JTextField textField;
    private JComboBox comboBox;
    private CommodityClassify classify;

    /**
     * Static, so it is shared by every instance and is read when the mask is toggled. Loaders must
     * set it before construction.
     */
    private static boolean showMask = false;
    private JButton btnSwitch;
    /**
     * True means level-2 mode (combo visible, parent required). It is static, so the switch
     * button's toggle carries over to the next dialog opened unless a loader resets it.
     */
    private static boolean isSmall = true;

    private JPanel contentPanel;

    JPanel topPanel;

    JLabel labelTitle ;

    /**
     * Opens in level-1 mode, with the combo preset to the given parent (0 when null) for when the
     * user switches to level 2. The mask is honoured only for this construction.
     */
    public static void loadClassifyDialog(Long classifyId1, boolean showMask, Function<CommodityClassify, Boolean> callback) {
        if (classifyId1 == null) {
            classifyId1 = 0l;
        }
        AddCommodityClassifyDialog.showMask = showMask;
        isSmall = false;
        new AddCommodityClassifyDialog(title2, null, classifyId1, callback);
        // Reset after construction returns, so later dialogs built without a loader that sets
        // showMask get no mask.
        AddCommodityClassifyDialog.showMask = false;
    }

    @Override
    public void setLocation(int x, int y) {
        // Every placement request is shifted up 60 pixels from the position the caller asked for.
        super.setLocation(x, y - 60);
    }

    /**
     * Opens directly in level-2 mode with the combo preset to the given parent, and without a
     * mask.
     */
    public static void loadClassify2Dialog(Long classifyId1, Function<CommodityClassify, Boolean> callback) {
        if (classifyId1 == null) {
            classifyId1 = 0l;
        }
        isSmall = true;
        showMask = false;
        new AddCommodityClassifyDialog(title2, null, classifyId1, callback);
    }

    public static void loadClassify1Dialog(Function<CommodityClassify, Boolean> callback) {
        showMask = false;
        isSmall = false;
        new AddCommodityClassifyDialog(title1, null, null, callback);
    }

    /**
     * Edit mode keeps the passed object, so confirm mutates and returns that same instance. Level
     * 2 gives isSmall true and preselects its parent. Any other level gives level-1 mode and no
     * preselection.
     */
    public static void loadEditDialog(CommodityClassify classify, Function<CommodityClassify, Boolean> callback) {
        showMask = true;
        isSmall = classify.getLevel() == 2;
        new AddCommodityClassifyDialog(title3, classify, isSmall ? classify.getParentLevel() : null, callback);
    }

    private AddCommodityClassifyDialog(String title, CommodityClassify classify, Long classifyId1, Function<CommodityClassify, Boolean> callback) {
        super(title);
        this.callback = callback;
        this.classifyId1 = classifyId1;
        this.classify = classify;
        this.setFont(FontConfig.dialogFont);
        this.initComponents();
    }

    private JComboBox createCommodityClassifyId1(Long value) {
        // Loads the classifies whose parent is -1, which are the level-1 ones, as combo options.
        // The argument is not used for filtering.
        List<CommodityClassify> list = GetSqlite.getInstance().getCommodityClassifyService().search(-1L);
        return createComboBox(JOption.toJOptionArray(list));
    }

    @Override
    public void pack() {
        // Runs after the base layout so that visibility and texts changed here are not sized away.
        // The combo is selected again here as well as in initContentPanel.
        super.pack();
        topPanel.setVisible(isSmall);
        textField.requestFocusInWindow();
        if (classifyId1 != null) {
            Common.setComboBoxSelectedValve(comboBox, classifyId1.toString());
        }
        labelTitle.setText(isSmall ? classify2 : classify1);
        // Edit mode hides the parent row and the switch button, so the level cannot be changed
        // from the UI, and it prefills the current name.
        if (classify != null) {
            topPanel.setVisible(false);
            textField.setText(classify.getName());
            btnSwitch.setVisible(false);
            labelTitle.setText("");
        }
    }

    @Override
    protected void initBtnPanelLayout() {
        btnSwitch = new JConfirmButton();
        // The label names the mode F1 switches to, not the current one.
        btnSwitch.setText(isSmall ? "F1:添加大类" : "F1:添加小类");

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                        .addContainerGap(30, Short.MAX_VALUE)
                        .addComponent(btnSwitch)
                        .addGap(18, 18, 18)
                        .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(30, 30, 30)
                )
        );
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(buttonPanelLayout.createSequentialGroup()
                        .addGap(30, 30, 30)
                        .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(btnSwitch, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)

                        ).addContainerGap()
                )
        );

    }

    private JComboBox createComboBox(JOption[] options) {
        JComboBox comboBox = new JComboBox(options);
        comboBox.setFont(FontConfig.basicFont);
        comboBox.setPreferredSize(new Dimension(145, 35));
        comboBox.setFocusable(true);
        // The cast assumes the custom JComboBox installs CustomComboBoxUI. The arrow button is
        // kept out of the focus cycle so that Tab moves between the combo and the text field.
        CustomComboBoxUI ui = ((CustomComboBoxUI) comboBox.getUI());
        ui.setArrowButtonFocusable(false);
        return comboBox;
    }

    private void initContentPanel() {
        // Cleared first so that a repeated call does not stack duplicate rows.
        contentPanel.removeAll();
        JPanel centerPanel = new JPanel(new BorderLayout());
        comboBox = createCommodityClassifyId1(classifyId1);
        JLabel label1 = new JLabel(classify1);
        JLabel label3 = new JLabel("↑↓");
        topPanel = new JPanel(new BorderLayout());
        topPanel.add(label1, BorderLayout.WEST);
        topPanel.add(comboBox, BorderLayout.CENTER);
        topPanel.add(label3, BorderLayout.EAST);
        contentPanel.add(topPanel, BorderLayout.NORTH);

        labelTitle = new JLabel(classify2);
        centerPanel.add(labelTitle, BorderLayout.WEST);

        // Selection matches an option by the parent id as a string, for example 12L gives "12".
        if (classifyId1 != null) {
            Common.setComboBoxSelectedValve(comboBox, classifyId1.toString());
        }

        textField = new JTextField();
        textField.addFocusListener(new JTextFiledFocusListener());
        centerPanel.add(textField, BorderLayout.CENTER);
        // The on-screen keyboard callback does nothing, so typed text reaches only the text field.
        JLabel lblKeyboard = Common.createKeyboard(textField, txt -> {
        });
        centerPanel.add(lblKeyboard, BorderLayout.EAST);
        centerPanel.setPreferredSize(new Dimension(36, 36));
        contentPanel.add(centerPanel, BorderLayout.SOUTH);
    }

    @Override
    protected Component contentPanel() {
        // Gaps of 10 pixels separate the NORTH parent row from the SOUTH name row, inside a fixed
        // 300x120 area.
        this.contentPanel = new JPanel(new BorderLayout(10, 10));
        Dimension dimension = new Dimension(300, 120);
        this.contentPanel.setBorder(new EmptyBorder(20, 10, 20, 10));
        this.contentPanel.setPreferredSize(dimension);

        initContentPanel();

        return this.contentPanel;
    }

    public void dispose() {
        super.dispose();
    }

    protected void bindHotKey() {
        super.bindHotKey();
        // F1 with no modifiers fires the switch button, the same as clicking it.
        HotKeyConfig.bindHotKey(btnSwitch, KeyEvent.VK_F1, 0);
    }

    protected void bindListener() {
        super.bindListener();

        btnSwitch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Flips the shared static mode. Confirm reads isSmall at the moment it is pressed,
                // so the last toggle decides the level.
                isSmall = !isSmall;
                btnSwitch.setText(isSmall ? "F1:添加大类" : "F1:添加小类");
                topPanel.setVisible(isSmall);
                labelTitle.setText(isSmall ? classify2 : classify1);
            }
        });
        
        if (comboBox != null) {
        	comboBox.addItemListener(e->{
        		// Choosing a parent returns focus to the name field, which confirm requires.
        		textField.requestFocusInWindow();
        	});
        	textField.addKeyListener(new KeyAdapter() {
        		@Override
        		public void keyReleased(KeyEvent e) {
        			if (KeyEvent.VK_UP == e.getKeyCode() || KeyEvent.VK_DOWN == e.getKeyCode()) {
        				// Up and Down in the name field step the combo, clamped to [0, count-1].
        				// With 3 items, Down at index 2 gives 3 and then 2, while Up at index 0
        				// gives -1 and then 0. With an empty combo the index ends at -1, which
        				// clears the selection.
        				int index = comboBox.getSelectedIndex();
        				index = KeyEvent.VK_UP == e.getKeyCode() ? index -1 : index + 1;
        				if (index <0) index = 0;
        				if (index >= comboBox.getItemCount()) {
        					index--;
        				}
        				comboBox.setSelectedIndex(index);
        			}
        		}
        	});
        }

        btnConfirm.addActionListener(e -> {
        	// A confirm fired while focus is elsewhere, such as the hotkey on the combo, only
        	// moves focus to the name field. A second press is needed to submit.
        	if (!textField.isFocusOwner()) {
        		textField.requestFocusInWindow();
        		return;
        	}
            if (Utils.isEmpty(textField.getText())) {
                MessageDialog.show(MessageConstant.MSG_INPUT_COMMODITY_CLASSIFY_NAME);
                return;
            }

            // Level 1 under parent -1, or in level-2 mode level 2 under the selected value parsed
            // as a long; this also applies when editing, where the combo is preselected with the
            // classify's own parent.
            if (classify == null) {
                classify = new CommodityClassify();
            }
            // Level 2 requires a selected parent whose value parses as a long. A non-numeric value
            // would throw NumberFormatException.
            if(isSmall) {
                if (comboBox.getSelectItemStringValue() == null) {
                    MessageDialog.show(MessageConstant.MSG_NO_BIG_COMMODITY_CLASSIFY);
                    return;
                }
                classify.setParentLevel(Long.parseLong(comboBox.getSelectItemStringValue()));
                classify.setLevel(2);
            } else {
                classify.setParentLevel(-1L);
                classify.setLevel(1);
            }

            classify.setName(textField.getText());
            // If the callback returns false the dialog stays open. classify is then non-null, so
            // the next confirm reuses and overwrites that same object.
            if (callback.apply(classify)) {
                dispose();
            }
        });

    }

    private void start() {
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(Config.USER_DIR.concat("\\yunshang.exe"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setMaskLayerVisible(boolean v) {
        // The mask layer is shown or hidden only when the static showMask was true at the time of
        // the call.
        if (showMask) {
            super.setMaskLayerVisible(v);
        }
    }


}
