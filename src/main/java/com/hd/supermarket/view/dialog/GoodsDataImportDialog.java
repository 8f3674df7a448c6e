/*
 * Builds a goods-import form dialog. In it the user picks a file type (text or Excel) and sees the
 * file name in a read-only field next to a choose-file button. The user also sets the
 * barcode/quantity separator, either by typing it or by picking tab or space. The constructor
 * passes the title to JBaseDialog and calls initComponents. The contentPanel override assembles
 * the three rows with a GroupLayout and returns the panel, and loadDialog constructs the dialog
 * with a fixed title.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JRadioButton;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * 数据导入
 */
public class GoodsDataImportDialog extends JBaseDialog {

    public GoodsDataImportDialog(String title) {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        // Two separate button groups keep each row's radios exclusive only within that row, so
        // choosing space does not clear the txt choice.
        bgFileType = new ButtonGroup();
        bgSplitType = new ButtonGroup();
        JPanel contentPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        radTxtType = new JRadioButton();
        radExeclType = new JRadioButton();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        txtFileName = new JTextField();
        txtSplitValue = new JTextField();
        btnChooseFile = new JButton();
        radTab = new JRadioButton();
        radSpace = new JRadioButton();
        jLabel1.setText("请选择文件类型:");
        bgFileType.add(radTxtType);
        // Text file type and, further down, the tab separator are selected at start, so each group
        // begins with one choice made.
        radTxtType.setSelected(true);
        radTxtType.setText("文本(.txt)");
        bgFileType.add(radExeclType);
        radExeclType.setText("Excel(.xls)");
        jLabel2.setText("请选择要导入的数据文件：");
        jLabel3.setText("条码与数量分割符：");
        btnChooseFile.setText("选择文件");
        btnChooseFile.setBackground(ColorConfig.COMMON_ORANGE);
        btnChooseFile.setForeground(Color.WHITE);
        bgSplitType.add(radTab);
        radTab.setSelected(true);
        radTab.setText("tab符");
        bgSplitType.add(radSpace);
        radSpace.setText("空格");
        // Read-only, so the user cannot type a path into the file name field.
        txtFileName.setEditable(false);
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Each of the three rows is a sequential group placed in one leading-aligned parallel
        // group. In (-2, 160, -2) the value -2 is GroupLayout.PREFERRED_SIZE, so both text fields
        // stay 160 pixels wide. The trailing container gap (-1, 32767) may stretch to take spare
        // width.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addContainerGap().addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addComponent(jLabel2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(txtFileName, -2, 160, -2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(btnChooseFile)).addGroup(contentPanelLayout.createSequentialGroup().addComponent(jLabel1).addGap(10, 10, 10).addComponent(radTxtType).addGap(10, 10, 10).addComponent(radExeclType)).addGroup(contentPanelLayout.createSequentialGroup().addComponent(jLabel3).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(txtSplitValue, -2, 160, -2).addGap(10, 10, 10).addComponent(radTab).addGap(10, 10, 10).addComponent(radSpace))).addContainerGap(-1, 32767))
        );
        // Vertically the rows stack with unrelated gaps, each row baseline-aligned with every
        // component fixed at 30 pixels high, so the form's height is three 30-pixel rows plus
        // gaps.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addContainerGap().addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1, -2, 30, -2).addComponent(radTxtType, -2, 30, -2).addComponent(radExeclType, -2, 30, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2, -2, 30, -2).addComponent(txtFileName, -2, 30, -2).addComponent(btnChooseFile, -2, 30, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3, -2, 30, -2).addComponent(txtSplitValue, -2, 30, -2).addComponent(radTab, -2, 30, -2).addComponent(radSpace, -2, 30, -2)).addContainerGap(-1, 32767))
        );
        return contentPanel;
    }

    /**
     * Constructing the dialog runs initComponents; the new instance is not kept in any field.
     */
    public static void loadDialog() {
        new GoodsDataImportDialog("商品数据导入");
    }

    /**
     * These fields are assigned only inside contentPanel.
     */
    private JButton btnChooseFile;
    private ButtonGroup bgFileType;
    private ButtonGroup bgSplitType;
    private JRadioButton radExeclType;
    private JRadioButton radSpace;
    private JRadioButton radTab;
    private JRadioButton radTxtType;
    private JTextField txtFileName;
    private JTextField txtSplitValue;
}
