/*
 * Shows a form for adding a logistics company: a name field, a pinyin-initials field and a
 * custom-pinyin toggle, with a classification combo box built from the company-info service. The
 * static loadDialog methods set the shared contactType and mask-layer flag, then construct the
 * dialog. While the toggle is OFF, listeners keep the pinyin field filled with the head characters
 * of the name. A confirm handler checks the input, builds an ExpressCompany and gives it to the
 * caller's callback, which decides whether the dialog closes.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.CompanyClassify;
import com.hd.supermarket.model.ExpressCompany;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.function.Function;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

/**
 物流公司对话框
 */
public class AddExpressCompanyDialog extends JBaseDialog {
    /**
     * Static label and title texts, read when the dialog and its components are built.
     */
    public static final String COMPONENT_NAME = AddExpressCompanyDialog.class.getSimpleName();
    public static String title = "添加物流公司";
    public static  String defaultItem = "请选择分类";
    public static String companyName = "*名称:";
    public static String pinyin = "简拼:";
    public static String customPinyin = "自定义简拼:";
    public static String companyClassify = " 分 类:";
    /**
     * Receives the assembled company on confirm; a true result closes the dialog, and false keeps
     * it open so the user can correct the input.
     */
    private Function<ExpressCompany,Boolean> callback;
    private JTextField txtCompanyName;
    private JTextField txtPinyin;
    private JToggleButton btnCustomPinyin;
    private JComboBox comboBoxClassify;
    /**
     * Static, so it is shared by every instance. It selects which classifications are loaded and
     * is copied into each new company. The one-argument loadDialog leaves the value from the
     * previous call unchanged.
     */
    private static int contactType = 0;

    private JPanel contentPanel;

    /**
     * Static flag read by setMaskLayerVisible. The one-argument loadDialog always resets it to
     * false.
     */
    private static boolean showMaskLayer;

    /**
     * Opens the dialog without a mask layer and with whatever contactType was last set.
     */
    public static void loadDialog(Function<ExpressCompany,Boolean> callback){
        showMaskLayer = false;
        new AddExpressCompanyDialog(callback);
    }

    /**
     * Both statics are assigned before construction, so the building code and the listeners
     * already see the new contactType.
     */
    public static void loadDialog(boolean showMaskLayer,int contactType,Function<ExpressCompany,Boolean> callback){

        AddExpressCompanyDialog.contactType = contactType;
        AddExpressCompanyDialog.showMaskLayer = showMaskLayer;
        new AddExpressCompanyDialog(callback);
    }

    /**
     * Private: instances are created only through loadDialog.
     */
    private AddExpressCompanyDialog(Function<ExpressCompany,Boolean> callback) {
        // The title has one part, so every contactType opens under it.
        super(title);
        this.callback = callback;
        setFont(FontConfig.dialogFont);
        initComponents();
    }

    //创建物流公司分类下拉框
    private JComboBox createCompanyClassify(Long id){
        // Loads the classifications for the current contactType. Each option is built from the
        // companyClassifyName and id properties of a row.
        List<CompanyClassify> companyClassifies = GetSqlite.getInstance().getCompanyInfoService().selectCompanyClassify(contactType);
        JComboBox comboBox = createComboBox(JOption.toJOptionArray(companyClassifies,"companyClassifyName","id"));
        // The first option is preselected. The confirm handler later parses the selected option's
        // string value as an int.
        int selectedIndex = 0;
        comboBox.setSelectedIndex(selectedIndex);
        return comboBox;
    }



    @Override
    public void pack() {
        super.pack();
        // Done after pack so the pinyin field starts read-only, which matches the toggle's initial
        // OFF state. Focus goes to the name field so typing can begin at once.
        txtPinyin.setEditable(false);
        txtCompanyName.requestFocusInWindow();
    }

    private JComboBox createComboBox(JOption[] options){
        JComboBox comboBox = new JComboBox(options);
        comboBox.setFont(FontConfig.basicFont);
        comboBox.setPreferredSize(new Dimension(145, 35));
        comboBox.setFocusable(true);
        // The cast assumes the combo box installs a CustomComboBoxUI. Making the arrow button
        // unfocusable keeps keyboard focus on the combo box itself.
        CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
        ui.setArrowButtonFocusable(false);
        return comboBox;
    }

    @Override
    protected Component contentPanel(){
        // Kept in a field so the confirm handler can read the selected classification.
        comboBoxClassify = createCompanyClassify(0L);
        JLabel lblCompanyClassify =  new JLabel(companyClassify);
        JLabel lblCompanyClassifyTip =  new JLabel("↑↓");
        JLabel lblCompanyNameTitle = new JLabel(companyName);
        lblCompanyNameTitle.setForeground(Color.BLUE);
        txtCompanyName = new JTextField();
        txtCompanyName.addFocusListener(new JTextFiledFocusListener());
        JLabel lblCustomPinyinTitle =  new JLabel(customPinyin);
        // Starts OFF, meaning the pinyin is generated from the name rather than typed.
        btnCustomPinyin = new JToggleButton(Boolean.FALSE);
        JLabel lblPinyinTitle =  new JLabel(pinyin);
        txtPinyin = new JTextField();
        contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(20, 10, 20, 10));
        contentPanel.setPreferredSize(new Dimension(300,120));
        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);

            // The layout holds only the name label and the name field. The label column is
            // right-aligned against the field, which is fixed at 35 px high.
            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(lblCompanyNameTitle)
                    .addGroup(layout.createParallelGroup().addComponent(txtCompanyName))));

            layout.setVerticalGroup(layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblCompanyNameTitle).addComponent(txtCompanyName,35,35,35))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED));
        return contentPanel;
    }


    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        btnCustomPinyin.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The field is editable only while the toggle is ON. Switching it OFF discards any
                // typed value and regenerates the initials from the current name.
                txtPinyin.setEditable(btnCustomPinyin.isON());
                if (!txtPinyin.isEditable()){
                    txtPinyin.setText(Utils.getPinYinHeadChar(txtCompanyName.getText()));
                }
            }
        });
        txtPinyin.getDocument().addDocumentListener(new DocumentListener() {

            // Guards against re-entry. The deferred setText below fires further document events,
            // and these are ignored while the flag is still true.
            private boolean isChange = false;
            @Override
            public void changeValue(DocumentEvent e) {
                if (isChange){
                    return;
                }
               isChange = true;
                // The upper-casing is deferred because a Swing document cannot be modified from
                // inside its own listener notification. The flag is cleared only after the
                // replacement text has been set. Example: typing "ab" ends as "AB".
                SwingUtilities.invokeLater(()->{
                    txtPinyin.setText(txtPinyin.getText().toUpperCase());
                    isChange = false;
                });
            }
        });
        txtCompanyName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // Auto-fills only while the toggle is OFF, so a custom pinyin entered with the
                // toggle ON is never overwritten by name edits.
                if (btnCustomPinyin.isOFF()) {
                    txtPinyin.setText(Utils.getPinYinHeadChar(txtCompanyName.getText()));
                }
            }
        });
        btnConfirm.addActionListener(e -> {
            // If the name field does not own focus, the first confirm press only moves focus there
            // and does not submit.
            if (!txtCompanyName.isFocusOwner()) {
                txtCompanyName.requestFocusInWindow();
                return;
            }
            // An empty name shows a message and keeps the dialog open.
            if (Utils.isEmpty(txtCompanyName.getText())){
                MessageDialog.show(MessageConstant.MSG_INPUT_COMPANY_NAME);
                return;
            }
            ExpressCompany companyInfo = new ExpressCompany();
            // Integer.parseInt throws NumberFormatException if the selected value is not a decimal
            // integer.
            if (comboBoxClassify!=null){
                companyInfo.setCompanyClassifyId(Integer.parseInt( comboBoxClassify.getSelectItemStringValue()));
            }
            companyInfo.setCompanyName(txtCompanyName.getText());
            // This check runs after the name and classification are already set on the object, but
            // nothing is submitted until it passes.
            if (Utils.isEmpty(txtPinyin.getText())) {
                MessageDialog.show(MessageConstant.MSG_INPUT_COMPANY_PINYIN);
                return;
            }
            companyInfo.setPinyin(txtPinyin.getText());
            companyInfo.setCustomPinyin(btnCustomPinyin.isON());
            // Status 0 is assigned to every new company. The contactType comes from the static
            // value set by loadDialog.
            companyInfo.setContactType(contactType);
            companyInfo.setStatus(0);
            // The dialog closes only when the callback returns true.
            if (callback.apply(companyInfo)) {
                dispose();
            }
        });
    }

    @Override
    protected void setMaskLayerVisible(boolean v) {
        // The base mask layer is shown or hidden only for dialogs opened with showMaskLayer set to
        // true.
        if (showMaskLayer) {
            super.setMaskLayerVisible(v);
        }
    }

}
