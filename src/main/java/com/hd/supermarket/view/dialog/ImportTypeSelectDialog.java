/*
 * Dialog that picks how an import treats duplicate barcodes: skip them, import them anyway or
 * overwrite existing ones, as values 0, 1 and 2, with -1 for cancel. loadDialog builds the dialog
 * and then returns the static type field that the confirm or cancel handler wrote. The result
 * comes from that shared static field, not from the dialog instance.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImportTypeSelectDialog extends JBaseDialog {

    private JPanel contentPanel;
    private JComboBox<JOption> cbxSelect;

    /**
     * Static and shared across calls, and nothing here resets it when a new dialog opens. If the
     * window closes without either button handler running, the value from the previous call is
     * returned.
     */
    private static Integer type = -1;
    private static String TITLE = "选择导入模式";

    /**
     * 显示窗口
     */
    public static Integer loadDialog() {
        new ImportTypeSelectDialog();
        return type;
    }

    protected ImportTypeSelectDialog() {
        super(TITLE);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        cbxSelect = new JComboBox<>();
        JLabel jlbName = new JLabel();
        jlbName.setFont(FontConfig.memberRegistrationPageFont);
        jlbName.setText("导入模式：");
        // Each option's int value is what loadDialog returns when that option is confirmed.
        JOption[] jOptions = new JOption[]{
                new JOption("跳过重复条码", 0),
                new JOption("导入重复条码", 1),
                new JOption("覆盖重复条码", 2)
        };
        cbxSelect.setModel(jOptions);
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jlbName)
                                )
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(cbxSelect, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                )
                                .addContainerGap(20, Short.MAX_VALUE)
                        )
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(30, 30, 30)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbName)
                                        .addComponent(cbxSelect, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(20, 20, 20)
                        )
        );
        return contentPanel;
    }

    @Override
    protected void bindListener() {
        // 确定绑定一个事件
        btnConfirm.addActionListener((e) -> {
            // Stores the selected option's int value, from 0 to 2.
            type = cbxSelect.getSelectedItem().getIntValue();
            ImportTypeSelectDialog.this.dispose();
        });
        btnCancel.addActionListener((e) -> {
            // -1 marks cancellation and differs from every option value.
            type = -1;
            ImportTypeSelectDialog.this.dispose();
        });

    }
}
