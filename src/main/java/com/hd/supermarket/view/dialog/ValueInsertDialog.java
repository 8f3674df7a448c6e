/*
 * Asks for a new name. The window title shows the old name, and one text field starts out holding
 * the given title. On confirm, the trimmed text goes to the caller's callback and the dialog
 * closes. If the input fails Utils.isNotEmpty, an error message is shown instead and the dialog
 * stays open. The callback therefore only ever receives text that passed that check.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class ValueInsertDialog extends JBaseDialog {

    private JPanel contentPanel;
    private String title;
    private ICallback<String> callback;

    /**
     * name appears only in the window title. title is the text the field starts with. callback is
     * the only way the entered value reaches the caller.
     */
    protected ValueInsertDialog(String name, String title, ICallback<String> callback){
        super("重命名："+name);

        this.title = title;
        this.callback = callback;
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        JLabel jlbName = new JLabel();
        JTextField jtfName = new JTextField();

        jlbName.setFont(FontConfig.memberRegistrationPageFont); // NOI18N
        jlbName.setText("新名称："); // NOI18N

        jtfName.setFont(FontConfig.basicFont); // NOI18N
        jtfName.setText(title);

        // btnConfirm is inherited from JBaseDialog. Text that passes Utils.isNotEmpty is trimmed
        // before it is handed over, so "  Aisle 3 " arrives as "Aisle 3", and only then is the
        // dialog disposed. Otherwise the message is shown and the field keeps its text for
        // correction.
        btnConfirm.addActionListener(e->{
            String text = jtfName.getText();
            if (Utils.isNotEmpty(text)){
                callback.confirm(text.trim());
                this.dispose();
            }else{
                MessageDialog.show(MessageConstant.MSG_NAME_CANNOT_BE_EMPTY);
            }
        });

        // The label and field sit on one baseline row with 20px side gaps, a 30px gap above and
        // 20px below. The field prefers 180px wide and 30px high and may stretch horizontally.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jlbName))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jtfName, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(30, 30, 30)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbName)
                                        .addComponent(jtfName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(20, 20, 20))
        );

        return contentPanel;
    }

    /**
     * Returns nothing: the result exists only in what the callback receives.
     */
    public static void loadDialog(String name, String title, ICallback<String> callback){
        new ValueInsertDialog(name, title, callback);
    }

}
