/*
 * Shows a caller's list of full-reduction commodities in a table with a delete button on each row,
 * and hands back the trimmed list. The constructor copies the input, so deletions only ever change
 * the dialog's own selectedCommodities. Each delete removes one entry from that list and then
 * rebuilds the whole table from it, so a row index always equals a list index. Confirm sets
 * confirmed before closing, and getSelectedCommodities returns the edited list only in that case.
 * Cancel restores a copy of the original snapshot and leaves confirmed false.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.swing.JBaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * 满减活动商品表格展示对话框
 */
public class FullReductionCommodityTableDialog extends JBaseDialog {

    private JTable commodityTable;
    private DefaultTableModel tableModel;
    private List<Commodity> commodityList;
    private List<Commodity> selectedCommodities; // 用户选中的商品
    private List<Commodity> originalCommodities; // 原始商品列表
    /**
     * Starts false, so closing the dialog by any route other than Confirm makes
     * getSelectedCommodities return null.
     */
    private boolean confirmed = false;

    /**
     * 构造函数
     * @param commodityList 商品列表
     */
    public FullReductionCommodityTableDialog(List<Commodity> commodityList) {
        super("满减商品列表");
        // 复制商品列表，避免修改传入的列表
        this.commodityList = commodityList != null ? new ArrayList<>(commodityList) : new ArrayList<>();
        // originalCommodities is a separate snapshot so that Cancel can undo deletions made in
        // selectedCommodities.
        this.originalCommodities = new ArrayList<>(this.commodityList); // 保存原始数据
        this.selectedCommodities = new ArrayList<>(this.commodityList); // 初始化为所有商品
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // 创建表格
        String[] columnNames = {"序号", "商品名称", "商品条码", "零售价", "操作"};
        tableModel = new DefaultTableModel(columnNames, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the action column is editable, so clicking there starts ButtonEditor and
                // all other cells stay read-only.
                return column == 4; // 只有操作列可以编辑
            }
        };

        commodityTable = new JTable(tableModel);
        commodityTable.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        commodityTable.setRowHeight(35);
        commodityTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        // 设置表头样式
        commodityTable.getTableHeader().setFont(new Font(FontConfig.basicFontName, Font.BOLD, 14));
        commodityTable.getTableHeader().setBackground(Color.WHITE);
        commodityTable.getTableHeader().setForeground(Color.BLACK);

        // 设置列宽
        commodityTable.getColumnModel().getColumn(0).setPreferredWidth(60);  // 序号
        commodityTable.getColumnModel().getColumn(1).setPreferredWidth(200); // 商品名称
        commodityTable.getColumnModel().getColumn(2).setPreferredWidth(150); // 商品条码
        commodityTable.getColumnModel().getColumn(3).setPreferredWidth(100); // 零售价
        commodityTable.getColumnModel().getColumn(4).setPreferredWidth(80);  // 操作

        // 为操作列添加删除按钮渲染器和编辑器
        commodityTable.getColumnModel().getColumn(4).setCellRenderer(new ButtonRenderer());
        // The JCheckBox only satisfies the DefaultCellEditor constructor; this constructor keeps a
        // click count of 1 to start editing, so a single click reaches the button. The editor
        // shows its own button instead of the checkbox.
        commodityTable.getColumnModel().getColumn(4).setCellEditor(new ButtonEditor(new JCheckBox()));

        // The model is filled only after the renderer and editor are installed on column 4.
        reloadTable();

        JScrollPane scrollPane = new JScrollPane(commodityTable);
        scrollPane.setPreferredSize(new Dimension(650, 400));

        contentPanel.add(scrollPane, BorderLayout.CENTER);

        return contentPanel;
    }

    @Override
    protected void initBtnPanelLayout() {
        // The base button layout is discarded and rebuilt with GroupLayout, with both buttons
        // aligned right, 18 px apart and a 30 px right margin.
        buttonPanel.removeAll();
        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);

        // 确认按钮
        btnConfirm.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        btnConfirm.setPreferredSize(new Dimension(80, 35));
        btnConfirm.setBackground(ColorConfig.COMMON_ORANGE);
        btnConfirm.setForeground(Color.WHITE);
        btnConfirm.setFocusPainted(false);
        btnConfirm.setText("确认");

        // 取消按钮
        btnCancel.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));
        btnCancel.setPreferredSize(new Dimension(80, 35));
        btnCancel.setBackground(ColorConfig.COMMON_GRAY);
        btnCancel.setForeground(Color.WHITE);
        btnCancel.setFocusPainted(false);
        btnCancel.setText("取消");

        // 设置事件监听器
        btnConfirm.addActionListener(e -> {
            confirmed = true;
            dispose();
        });

        btnCancel.addActionListener(e -> {
            confirmed = false;
            // Restoring the full copy means no deletion survives a cancel, even for code that
            // reads selectedCommodities directly.
            selectedCommodities = new ArrayList<>(originalCommodities); // 恢复原始数据
            dispose();
        });

        // 布局
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(30, Short.MAX_VALUE)
                .addComponent(btnConfirm, 80, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btnCancel, 80, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(30, 30, 30))
        );

        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnCancel, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                    .addComponent(btnConfirm, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
    }

    /**
     * 重新加载表格数据
     */
    private void reloadTable() {
        // 清空表格
        tableModel.setRowCount(0);

        // 添加商品数据
        for (int i = 0; i < selectedCommodities.size(); i++) {
            Commodity commodity = selectedCommodities.get(i);
            Object[] row = {
                i + 1, // 序号
                commodity.getName(), // 商品名称
                commodity.getBarCode(), // 商品条码
                formatPrice(commodity.getRetailPrice()), // 零售价
                "删除" // 操作按钮
            };
            tableModel.addRow(row);
        }
    }

    /**
     * 格式化价格显示
     */
    private String formatPrice(BigDecimal price) {
        if (price == null) {
            return "0.00";
        }
        // For a BigDecimal, %.2f rounds half-up, so 12.345 is shown as "12.35".
        return String.format("%.2f", price);
    }

    /**
     * 按钮渲染器
     */
    class ButtonRenderer extends JButton implements TableCellRenderer {
        /**
         * One shared button is stamped into every cell of column 4. Its text is taken from the
         * cell value, or "删除" when the value is null.
         */
        public ButtonRenderer() {
            setOpaque(true);
            setBackground(ColorConfig.COMMON_ORANGE);
            setForeground(Color.WHITE);
            setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 12));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setText(value == null ? "删除" : value.toString());
            return this;
        }
    }

    /**
     * 按钮编辑器
     */
    class ButtonEditor extends DefaultCellEditor {
        private JButton button;
        private String label;
        /**
         * True only while a button-triggered edit is in progress; getCellEditorValue deletes a row
         * only while it is set.
         */
        private boolean isPushed;
        private int currentRow;

        public ButtonEditor(JCheckBox checkBox) {
            super(checkBox);
            button = new JButton();
            button.setOpaque(true);
            button.setBackground(ColorConfig.COMMON_ORANGE);
            button.setForeground(Color.WHITE);
            button.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 12));
            // A click ends editing, and getCellEditorValue schedules the delete.
            button.addActionListener(e -> fireEditingStopped());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            label = (value == null) ? "删除" : value.toString();
            button.setText(label);
            // Records which row's button was pressed so that getCellEditorValue can delete that
            // entry later.
            isPushed = true;
            currentRow = row;
            return button;
        }

        @Override
        public Object getCellEditorValue() {
            // JTable calls this when editing stops. The button's click calls fireEditingStopped
            // directly, so isPushed is still true and the delete is scheduled. When editing is
            // stopped any other way, stopCellEditing clears isPushed first, so nothing is deleted.
            if (isPushed) {
                // 执行删除操作
                final int row = currentRow;
                // Deferring the work lets JTable finish storing the value and removing the editor
                // before the model is rebuilt. The bounds check drops a row index that no longer
                // exists.
                SwingUtilities.invokeLater(() -> {
                    if (row >= 0 && row < selectedCommodities.size()) {
                        selectedCommodities.remove(row);
                        reloadTable();
                    }
                });
            }
            // Cleared so that a repeated call for the same edit cannot delete a second row.
            isPushed = false;
            return label;
        }

        @Override
        public boolean stopCellEditing() {
            isPushed = false;
            return super.stopCellEditing();
        }
    }

    /**
     * 获取选中的商品列表
     * @return 选中的商品列表，如果未确认则返回null
     */
    public List<Commodity> getSelectedCommodities() {
        // Returns the live list, not a copy, and returns null unless Confirm was pressed.
        return confirmed ? selectedCommodities : null;
    }

    @Override
    public void pack() {
        super.pack();
        // Centred on the parent only after pack has set the final size.
        setLocationRelativeTo(getParent());
    }
}
