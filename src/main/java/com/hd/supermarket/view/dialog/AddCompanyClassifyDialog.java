/*
 * Dialog that asks for a supplier or customer classification name, saves it through the company
 * info service and passes the saved record to the callback. contactType 0 selects the supplier
 * title and any other value the customer title; the same value goes to addCompanyClassify. Names
 * already in the caller's set are rejected before the service is called. A service failure shows
 * its message, and the dialog closes only when saving succeeds and the callback returns true.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.CompanyClassify;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class AddCompanyClassifyDialog extends JBaseDialog {

    public static final String COMPONENT_NAME = AddCompanyClassifyDialog.class.getSimpleName();

    public static String title1 = "添加供应商分类";
    public static String title2 = "添加客户分类";
    private Function<CompanyClassify, Boolean> callback;
    private JTextField textField;
    private CompanyClassify classify;

    private int contactType = 0;

    /**
     * Names already in use. A null argument is replaced with an empty set, so the duplicate check
     * never sees null.
     */
    private Set<String> list;

    public static void loadDialog(int contactType, Set<String> list, Function<CompanyClassify, Boolean> callback) {
        new AddCompanyClassifyDialog(contactType == 0 ? title1 : title2, contactType, list, callback);
    }

    private AddCompanyClassifyDialog(String title, int contactType, Set<String> list, Function<CompanyClassify, Boolean> callback) {
        super(title);
        this.contactType = contactType;
        this.callback = callback;
        if (list == null) {
            list = new HashSet<>();
        }
        this.list = list;
        this.setFont(FontConfig.dialogFont);
        this.initComponents();
    }

    @Override
    public void pack() {
        super.pack();
        textField.requestFocusInWindow();
    }

    @Override
    protected Component contentPanel() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        Dimension dimension = new Dimension(240, 80);
        JPanel centerPanel = new JPanel(new BorderLayout());
        textField = new JTextField();
        textField.addFocusListener(new JTextFiledFocusListener());
        centerPanel.add(textField, BorderLayout.CENTER);
        panel.add(centerPanel, BorderLayout.CENTER);
        panel.setBorder(new EmptyBorder(20, 10, 20, 10));
        panel.setPreferredSize(dimension);
        return panel;
    }

    public void dispose() {
        super.dispose();
    }

    protected void bindListener() {
        super.bindListener();

        btnConfirm.addActionListener(e -> {
            if (Utils.isEmpty(textField.getText())) {
                MessageDialog.show(MessageConstant.MSG_INPUT_COMPANY_CLASSIFY_NAME);
                return;
            }
            // The duplicate check and the saved name both use the trimmed text, so " Fruit " is
            // compared and stored as "Fruit".
            String text = textField.getText().trim();
            if (list.contains(text)) {
                MessageDialog.show(MessageConstant.MSG_CLASSIFY_EXIST);
                return;
            }
            classify = new CompanyClassify();
            classify.setCompanyClassifyName(text);
            ServiceResult<CompanyClassify> result = GetSqlite.getInstance().getCompanyInfoService().addCompanyClassify(contactType, classify);
            if (result.isSuccess()) {
                // The callback receives the record returned by the service, not the local object.
                if (callback.apply(result.getResult())) {
                    dispose();
                }
            } else {
                MessageDialog.show(result.getMsg());
            }
        });
    }

    /**
     * Overridden with an empty body, so this dialog never shows the mask layer.
     */
    @Override
    protected void setMaskLayerVisible(boolean v) {
        //ignore
    }

}
