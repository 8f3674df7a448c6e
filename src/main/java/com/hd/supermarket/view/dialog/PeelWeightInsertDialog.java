/*
 * Shows a form for creating or editing a tare weight record with a name and a weight. loadDialog
 * picks the add or edit title from whether an entity is passed in. The constructor copies that
 * entity's name and formatted weight into fields that contentPanel uses to prefill the two text
 * boxes. On confirm, both inputs are checked for emptiness and the weight is rounded to three
 * decimals. The entity is then handed to ConfigProperties.addPeelWeight with a flag that tells a
 * new record from an update, and the dialog closes.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.dto.PeelWeightEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * 新增/编辑皮重弹窗
 */
public class PeelWeightInsertDialog extends JBaseDialog {
    private JPanel contentPanel;

    //用于区分修改配置
    private PeelWeightEntity peelWeightEntity;

    /**
     * Initial name text; it stays null in add mode, so the name box starts with no text.
     */
    private String name;

    /**
     * Initial weight as display text from Utils.formatAmount; it is null in add mode.
     */
    private String peelWeight;

    private String title;

    private static String EDIT_TITLE = "编辑皮重";

    private static String ADD_TITLE = "新增皮重";

    /**
     * Order matters here: contentPanel reads name and peelWeight, so they are assigned before
     * initComponents() is called. A null entity leaves all three fields unset, and the confirm
     * handler takes that as add mode.
     */
    protected PeelWeightInsertDialog(PeelWeightEntity peelWeightEntity, String title) {
        super(title);
        this.title = title;

        if (peelWeightEntity != null) {
            this.name = peelWeightEntity.getName();
            this.peelWeight = Utils.formatAmount(peelWeightEntity.getPeelWeight());
            this.peelWeightEntity = peelWeightEntity;
        }
        initComponents();
    }

    @Override
    protected Component contentPanel(){
        contentPanel = new JPanel();
        JLabel jlbName = new JLabel();
        JLabel jlbPeelWeight = new JLabel();
        JTextField jtfName = new JTextField();
        JTextField jtfPeelWeight = new JTextField();

        jlbName.setFont(FontConfig.memberRegistrationPageFont);
        jlbName.setText("皮重名称：");

        jlbPeelWeight.setFont(FontConfig.memberRegistrationPageFont);
        jlbPeelWeight.setText("重量：");

        jtfName.setFont(FontConfig.basicFont);

        jtfPeelWeight.setFont(FontConfig.basicFont);
        JNumberSmallDialog.bindListenerForSelectAll(jtfPeelWeight, true);

        jtfName.setText(name);
        jtfPeelWeight.setText(peelWeight);

        btnCancel.setText("取消");

        btnConfirm.setText("确定");

        btnConfirm.addActionListener((e) -> {
            // These locals shadow the fields of the same names, so the handler uses what the user
            // typed, not the initial values. Trimming makes whitespace-only input count as empty.
            String peelWeight = jtfPeelWeight.getText().trim();
            String name = jtfName.getText().trim();
            if(Utils.isEmpty(peelWeight) || Utils.isEmpty(name)){
                MessageDialog.show("参数不能为空");
                return;
            }
            // Null means add mode: a fresh entity gets a new UUID id and is saved with Utils.ZERO.
            // Otherwise the passed entity keeps its id, is changed in place and is saved with
            // Utils.ONE.
            if (peelWeightEntity == null) {
                peelWeightEntity = new PeelWeightEntity();
                // Rounds half-up to three decimals, then drops trailing zeros. For example, 1.2345
                // becomes 1.235, and 0.5 becomes 0.500 and then 0.5.
                peelWeightEntity.setPeelWeight(Utils.parseBigDecimal(peelWeight).setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros());
                peelWeightEntity.setName(name);
                peelWeightEntity.setId(Utils.generateUUID());
                ConfigProperties.addPeelWeight(peelWeightEntity, Utils.ZERO);
            } else {
                peelWeightEntity.setPeelWeight(Utils.parseBigDecimal(peelWeight).setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros());
                peelWeightEntity.setName(name);
                ConfigProperties.addPeelWeight(peelWeightEntity, Utils.ONE);
            }
            // Reached only after the save call returns; the empty-input branch returns early and
            // leaves the dialog open for correction.
            this.dispose();
        });

        // Two columns: right-aligned labels sit beside text fields that are 180 wide by preference
        // and may stretch. Vertically there are two 30-high rows with a stretchable gap between
        // them.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jlbName)
                                        .addComponent(jlbPeelWeight))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jtfName, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                                        .addComponent(jtfPeelWeight, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
                                .addContainerGap(20, Short.MAX_VALUE)
                        )
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(30, 30, 30)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbName)
                                        .addComponent(jtfName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jtfPeelWeight, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlbPeelWeight))
                                .addGap(20, 20, 20)
                        )
        );
        return contentPanel;
    }

    /**
     * Entry point for both modes. The new dialog is not stored; in edit mode the caller's own
     * entity object is changed in place as well as saved.
     */
    public static void loadDialog(PeelWeightEntity peelWeightEntity){
        if (peelWeightEntity == null) {
            new PeelWeightInsertDialog(peelWeightEntity, ADD_TITLE);
        } else {
            new PeelWeightInsertDialog(peelWeightEntity, EDIT_TITLE);
        }
    }
}
