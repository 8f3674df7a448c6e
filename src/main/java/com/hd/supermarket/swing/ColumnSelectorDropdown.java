/*
 * A "列设置" button that opens a popup with one checkbox per table column, so the user can choose
 * which columns of a SalesTableColumnConfig are visible. The checkboxes are built once, from the
 * config's key-to-display-name map. Each time the popup opens they are re-read from the config,
 * and each time it closes their states are written back, saved and passed to the onColumnsChanged
 * callback. A checkbox is linked to its column only through its label text, which is matched
 * against SalesTableColumnConfig.Column display names. The caption shows how many boxes are ticked
 * after any checkbox change or a call to refresh().
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 列选择器下拉框组件
 * 点击"列设置"按钮后弹出复选框列表，用户可以选择要显示的列
 */
public class ColumnSelectorDropdown extends javax.swing.JButton {
    /**
     * Shared column visibility state: it is read when the checkboxes are synced, and written and
     * saved when the popup closes.
     */
    private final SalesTableColumnConfig columnConfig;
    private final JPopupMenu popupMenu;
    private final JPanel checkBoxPanel;
    /**
     * Holds one checkbox per entry of the config's display-name map, in that map's iteration
     * order; syncing, counting and applying all walk this list.
     */
    private final List<javax.swing.JCheckBox> checkBoxes;
    /**
     * Optional listener that stays null until setOnColumnsChanged is called; while it is null,
     * closing the popup only updates and saves the config.
     */
    private Consumer<List<String>> onColumnsChanged;

    public ColumnSelectorDropdown(SalesTableColumnConfig columnConfig) {
        this.columnConfig = columnConfig;
        this.checkBoxes = new ArrayList<>();
        
        // 设置按钮样式
        setupButtonStyle();
        
        // 创建弹出菜单
        popupMenu = new JPopupMenu();
        popupMenu.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
        
        // 创建复选框面板
        checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));
        checkBoxPanel.setBackground(Color.WHITE);
        
        // 获取所有列并创建复选框
        Map<String, String> columnMap = columnConfig.getColumnDisplayNameMap();
        // Each entry supplies the key used for the initial ticked state and the display name that
        // becomes the checkbox label, which is later the only link back to the column.
        for (Map.Entry<String, String> entry : columnMap.entrySet()) {
            String columnKey = entry.getKey();
            String columnDisplayName = entry.getValue();
            
            javax.swing.JCheckBox checkBox = createCheckBox(columnKey, columnDisplayName);
            checkBoxes.add(checkBox);
            checkBoxPanel.add(checkBox);
        }
        
        // 添加按钮面板
        JPanel buttonPanel = createButtonPanel();
        
        // 将复选框面板和按钮面板添加到弹出菜单
        JPanel containerPanel = new JPanel(new BorderLayout());
        containerPanel.add(checkBoxPanel, BorderLayout.CENTER);
        containerPanel.add(buttonPanel, BorderLayout.SOUTH);
        containerPanel.setBackground(Color.WHITE);
        
        // The popup holds a single container panel, so the checkboxes always sit above the
        // select-all and deselect-all row.
        popupMenu.add(containerPanel);
        
        // 添加按钮点击事件
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopupMenu();
            }
        });
        
        // 添加弹出菜单关闭事件
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            // Opening resyncs the boxes from the config so that changes made elsewhere show up,
            // and hiding commits whatever is ticked; cancelling has no handling of its own.
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // 同步复选框状态
                syncCheckBoxState();
            }
            
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // 应用选择的列
                applySelectedColumns();
            }
            
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                // 不做处理
            }
        });
    }
    
    /**
     * 设置按钮样式
     */
    private void setupButtonStyle() {
        // This first caption has no count; the form "列设置 (n) ▼" appears only after a checkbox
        // changes state or refresh() runs.
        setText("列设置 ▼");
        setFont(FontConfig.basicFont);
        setHorizontalAlignment(SwingConstants.LEFT);
        setPreferredSize(new Dimension(100, 32));
        setFocusPainted(false);
        setBorderPainted(true);
        setContentAreaFilled(true);
        setBackground(Color.WHITE);
        setForeground(ColorConfig.COMMON_ORANGE);
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR),
            BorderFactory.createEmptyBorder(2, 5, 2, 5)
        ));
    }
    
    /**
     * 创建复选框
     */
    private javax.swing.JCheckBox createCheckBox(String columnKey, String displayName) {
        javax.swing.JCheckBox checkBox = new javax.swing.JCheckBox(displayName);
        checkBox.setFont(FontConfig.basicFont);
        checkBox.setBackground(Color.WHITE);
        checkBox.setForeground(Color.BLACK);
        checkBox.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        checkBox.setFocusPainted(false);
        
        // 设置初始选中状态
        SalesTableColumnConfig.Column column = columnConfig.getColumnByKey(columnKey);
        if (column != null) {
            checkBox.setSelected(columnConfig.isColumnVisible(column));
        }
        
        // 添加状态改变监听器
        checkBox.addItemListener(new ItemListener() {
            // Fires only when the selected state actually changes, so select-all on a list that is
            // already fully ticked leaves the caption as it is.
            @Override
            public void itemStateChanged(ItemEvent e) {
                // 实时更新按钮文本显示选择状态
                updateButtonText();
            }
        });
        
        return checkBox;
    }
    
    /**
     * 创建按钮面板
     */
    private JPanel createButtonPanel() {
        // Two equal-width cells with a 5-pixel gap, one for select-all and one for deselect-all.
        JPanel panel = new JPanel(new GridLayout(1, 2, 5, 0));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // 全选按钮
        javax.swing.JButton btnSelectAll = new javax.swing.JButton("全选");
        btnSelectAll.setFont(FontConfig.basicFont);
        btnSelectAll.setBackground(ColorConfig.COMMON_ORANGE);
        btnSelectAll.setForeground(Color.WHITE);
        btnSelectAll.setFocusPainted(false);
        btnSelectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each setSelected that changes a box fires that box's item listener, so the count
                // in the caption updates box by box; the config's visibility changes only when the
                // popup closes.
                for (javax.swing.JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(true);
                }
            }
        });
        
        // 取消全选按钮
        javax.swing.JButton btnDeselectAll = new javax.swing.JButton("取消全选");
        btnDeselectAll.setFont(FontConfig.basicFont);
        btnDeselectAll.setBackground(Color.LIGHT_GRAY);
        btnDeselectAll.setForeground(Color.BLACK);
        btnDeselectAll.setFocusPainted(false);
        btnDeselectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (javax.swing.JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            }
        });
        
        panel.add(btnSelectAll);
        panel.add(btnDeselectAll);
        
        return panel;
    }
    
    /**
     * 显示弹出菜单
     */
    private void showPopupMenu() {
        // 先同步复选框状态
        syncCheckBoxState();
        
        // 显示弹出菜单
        popupMenu.show(this, 0, getHeight());
    }
    
    /**
     * 同步复选框状态
     */
    private void syncCheckBoxState() {
        // Finds each box's column by its label text rather than by key, and leaves a box unchanged
        // when its label matches no column. showPopupMenu calls this before show, and the popup
        // listener calls it again as the popup becomes visible.
        for (javax.swing.JCheckBox checkBox : checkBoxes) {
            String displayName = checkBox.getText();
            SalesTableColumnConfig.Column column = findColumnByDisplayName(displayName);
            if (column != null) {
                checkBox.setSelected(columnConfig.isColumnVisible(column));
            }
        }
    }
    
    /**
     * 根据显示名称查找列
     */
    private SalesTableColumnConfig.Column findColumnByDisplayName(String displayName) {
        // Scans every enum constant in order; the first column whose display name equals the label
        // wins, and null means there was no match.
        for (SalesTableColumnConfig.Column column : SalesTableColumnConfig.Column.values()) {
            if (column.getDisplayName().equals(displayName)) {
                return column;
            }
        }
        return null;
    }
    
    /**
     * 应用选择的列
     */
    private void applySelectedColumns() {
        // Keys are collected in checkbox order, and only for ticked boxes that resolve to a
        // column; unticked boxes are set invisible but not listed. For three boxes with the first
        // and third ticked, the first and third columns become visible, the second becomes
        // invisible, and the callback receives two keys.
        List<String> selectedColumnKeys = new ArrayList<>();
        
        for (javax.swing.JCheckBox checkBox : checkBoxes) {
            if (checkBox.isSelected()) {
                // 获取显示名称
                String displayName = checkBox.getText();
                
                // 根据显示名称查找对应的列
                SalesTableColumnConfig.Column column = findColumnByDisplayName(displayName);
                if (column != null) {
                    columnConfig.setColumnVisible(column, true);
                    selectedColumnKeys.add(column.getKey());
                }
            } else {
                // 如果复选框未选中，则将对应列设为不可见
                String displayName = checkBox.getText();
                SalesTableColumnConfig.Column column = findColumnByDisplayName(displayName);
                if (column != null) {
                    columnConfig.setColumnVisible(column, false);
                }
            }
        }
        
        // 保存配置
        columnConfig.saveConfig();
        
        // 通知列表组件更新
        if (onColumnsChanged != null) {
            // This runs after saveConfig, so a listener that reads the config sees the saved
            // visibility.
            onColumnsChanged.accept(selectedColumnKeys);
        }
    }
    
    /**
     * 更新按钮文本
     */
    private void updateButtonText() {
        // Counts the ticked boxes; with 4 of 7 ticked the caption becomes "列设置 (4) ▼".
        int selectedCount = 0;
        for (javax.swing.JCheckBox checkBox : checkBoxes) {
            if (checkBox.isSelected()) {
                selectedCount++;
            }
        }
        
        setText("列设置 (" + selectedCount + ") ▼");
    }
    
    /**
     * 设置列改变回调
     */
    public void setOnColumnsChanged(Consumer<List<String>> callback) {
        this.onColumnsChanged = callback;
    }
    
    /**
     * 获取选中的列键列表
     */
    public List<String> getSelectedColumnKeys() {
        // Builds the same key list that closing the popup would report, from the current checkbox
        // states, without touching or saving the config.
        List<String> keys = new ArrayList<>();
        for (javax.swing.JCheckBox checkBox : checkBoxes) {
            if (checkBox.isSelected()) {
                String displayName = checkBox.getText();
                SalesTableColumnConfig.Column column = findColumnByDisplayName(displayName);
                if (column != null) {
                    keys.add(column.getKey());
                }
            }
        }
        return keys;
    }
    
    /**
     * 刷新复选框状态
     */
    public void refresh() {
        // Re-reads visibility from the config and then updates the caption count; call it after
        // the config has been changed outside this component.
        syncCheckBoxState();
        updateButtonText();
    }
}
