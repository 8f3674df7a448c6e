/*
 * Builds a panel of five fixed-size buttons stacked in one column, each labelled with a numbered
 * import step and a table name, all sharing one icon. The constructor creates and lays out the
 * buttons before it attaches listeners. Clicking the supplier button opens a modal file dialog
 * over the main window that filters for Excel names. When a file is picked, the handler builds a
 * File from the chosen directory and name. A static getInstance lazily creates one shared panel.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * TXT导入商品
 */
public class TxtGoodsImportPanel extends JPanel implements ILoad {

    /**
     * Holds the simple class name, "TxtGoodsImportPanel", which the constructor passes to setName.
     */
    static final String COMPONENT_NAME = TxtGoodsImportPanel.class.getSimpleName();

    /**
     * Cache for getInstance. It stays null until the first call, and panels built with new
     * elsewhere are not stored here.
     */
    static TxtGoodsImportPanel txtGoodsImportPanel;

    public TxtGoodsImportPanel() {
        setName(COMPONENT_NAME);
        // Must come before bindListener. The button fields are null until initComponents assigns
        // them, so the reverse order would throw on addActionListener.
        initComponents();
        bindListener();
    }

    private void initComponents() {
        btnHsInfoImport = new JButton();
        btnItemLbImport = new JButton();
        btnItemInfoImport = new JButton();
        btnItemDwImport = new JButton();
        btnItemFzImport = new JButton();

        // One icon is loaded from the classpath and shared by all five buttons. If the resource is
        // absent, getResource returns null and the ImageIcon constructor fails while the panel is
        // being built.
        ImageIcon importIcon = new ImageIcon(getClass().getResource("/images/".concat("import.png")));

        btnHsInfoImport.setText("①供应商（sys_hs_info）导入");
        btnHsInfoImport.setIcon(importIcon);

        btnItemLbImport.setText("②商品分类（sys_item_lb）导入");
        btnItemLbImport.setIcon(importIcon);

        btnItemInfoImport.setText("③商品（sys_item_info）导入");
        btnItemInfoImport.setIcon(importIcon);

        btnItemDwImport.setText("④包装单位（sys_item_dw）导入");
        btnItemDwImport.setIcon(importIcon);

        btnItemFzImport.setText("⑤辅助条码（sys_item_fz）导入");
        btnItemFzImport.setIcon(importIcon);

        GroupLayout buttonPanelLayout = new GroupLayout(this);
        this.setLayout(buttonPanelLayout);
        // Each button is fixed at 300 px wide. The first is indented by a 28 px gap, the next
        // three by the container gap, and the last by the container gap plus 28 px.
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.LEADING, buttonPanelLayout.createSequentialGroup()
                                .addGap(28, 28, 28).addComponent(btnHsInfoImport, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap().addComponent(btnItemLbImport, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap().addComponent(btnItemInfoImport, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap().addComponent(btnItemDwImport, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap().addGap(28, 28, 28).addComponent(btnItemFzImport, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE).addContainerGap())
        );
        // The buttons sit in order ① to ⑤, each 40 px tall with an 18 px gap above it. The column
        // therefore needs 5 × (18 + 40) = 290 px plus the trailing container gap.
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18).addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnHsInfoImport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18).addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnItemLbImport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18).addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnItemInfoImport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18).addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnItemDwImport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18).addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnItemFzImport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
    }

    private void bindListener() {
        //供应商导入
        btnHsInfoImport.addActionListener(e -> {
            FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "选择导入商品Excel", FileDialog.LOAD);
            //不允许多选
            fileDialog.setMultipleMode(false);
            //只允许选择xls ,xlsx结尾的文件
            fileDialog.setFilenameFilter(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matching is case-sensitive: "goods.xlsx" and "a.xls" pass, but "GOODS.XLS"
                    // and "goods.csv" are rejected.
                    if (!name.endsWith(".xls") && !name.endsWith(".xlsx")) {
                        return false;
                    }
                    return true;
                }
            });
            // A LOAD FileDialog is modal, so this call blocks until the user picks a file or
            // cancels. getFile() is read only after it returns.
            fileDialog.setVisible(true);
            // getFile() returns null when the dialog is cancelled, so only a chosen name leads to
            // building a File.
            if (Utils.isNotEmpty(fileDialog.getFile())) {
                File file = new File(fileDialog.getDirectory() + "\\" + fileDialog.getFile());
            }

        });

    }

    /**
     * Creates the panel on the first call and returns that same instance on every later call.
     */
    public static TxtGoodsImportPanel getInstance() {
        if (txtGoodsImportPanel == null) {
            txtGoodsImportPanel = new TxtGoodsImportPanel();
        }
        return txtGoodsImportPanel;
    }

    @Override
    public void load() {

    }

    private JButton btnHsInfoImport;
    private JButton btnItemLbImport;
    private JButton btnItemInfoImport;
    private JButton btnItemDwImport;
    private JButton btnItemFzImport;
}
