package com.hd.supermarket.swing;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * 数据表格
 * <p>
 * search 用 getData 取出实体列表, 每个实体经 getRowData 变成一行文字; results 按行序保存这些实体, 选中的行由此映射回实体。
 */
public abstract class JDataTable<T> extends JTable {

    private static final Border CELL_BORDER = BorderFactory.createEmptyBorder(0, 5, 0, 5);
    private static final Border HEADER_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, ColorConfig.BORDER_COLOR),
            BorderFactory.createEmptyBorder(8, 5, 8, 5));

    /**
     * 表格数据模型, 单元格默认不可编辑, 子类可重写 isCellEditable
     */
    protected DefaultTableModel tableModel;

    /**
     * 当前显示的实体, 与表格行一一对应; 还未加载过时为 null
     */
    protected List<T> results;

    /**
     * 表格所在的滚动面板, 由 getJScrollPane 创建
     */
    protected JScrollPane scrollPane;

    /**
     * 最近一次查询条件, search() 沿用它
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Set once the first fill is queued
     */
    private boolean firstFillQueued;

    /**
     * 单选表格
     */
    public JDataTable() {
        this(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * @param selectionMode ListSelectionModel 的选择模式, 例如 MULTIPLE_INTERVAL_SELECTION(2) 允许多选
     */
    public JDataTable(int selectionMode) {
        tableModel = new DefaultTableModel(getColumnNames(), 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        setModel(tableModel);
        setSelectionMode(selectionMode);
        setFont(FontConfig.basicFont);
        setRowHeight(40);
        setShowVerticalLines(false);
        setGridColor(ColorConfig.BORDER_COLOR);
        setSelectionBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);
        setSelectionForeground(Color.BLACK);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setDefaultRenderer(new HeaderRenderer());
        setDefaultRenderer(Object.class, new CellRenderer());
        columnWidthAdjustment();
        initComponents();
        // Built on the Swing thread, the table is filled by the next event, once the subclass has
        // finished constructing; built off it, once it is first displayed (addNotify).
        if (SwingUtilities.isEventDispatchThread()) {
            queueFirstFill();
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        queueFirstFill();
    }

    /**
     * Queues the first fill once, on the Swing thread. A table its caller has already filled
     * (search or setData) is not filled a second time, nor is a sum row (a table declared inside
     * another table), which its table fills after every load.
     */
    private void queueFirstFill() {
        Class<?> owner = getClass().getEnclosingClass();
        if (!firstFillQueued && (owner == null || !JDataTable.class.isAssignableFrom(owner))) {
            firstFillQueued = true;
            SwingUtilities.invokeLater(() -> {
                if (results == null) {
                    search();
                }
            });
        }
    }

    /**
     * 列名
     */
    protected abstract String[] getColumnNames();

    /**
     * 按查询条件取数据
     */
    protected abstract List<T> getData(Map<String, Object> params);

    /**
     * 一个实体对应的一行文字
     */
    protected abstract String[] getRowData(T t);

    /**
     * 各列宽度, 可以少于列数; null 表示不设置
     */
    protected int[] getColumnWidth() {
        return null;
    }

    /**
     * 各列对齐方式(SwingConstants.LEFT/CENTER/RIGHT), 可以少于列数, 其余列居中; null 表示全部居中
     */
    protected int[] getColumnPosition() {
        return null;
    }

    /**
     * 构建表格周边的组件, 默认为滚动面板; 分页、合计等表格重写它来搭建自己的面板
     */
    protected void initComponents() {
        getJScrollPane();
    }

    /**
     * 单元格样式的最后一步, 子类可改变字体、颜色等
     */
    protected Component customCellStyle(JLabel lbl, int row, int column) {
        return lbl;
    }

    /**
     * 列宽按 getColumnWidth 固定, 超出宽度时显示横向滚动条
     */
    protected void showHorizontalScrollBar() {
        setAutoResizeMode(AUTO_RESIZE_OFF);
        getJScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * 包含此表格的滚动面板, 第一次调用时创建
     */
    public JScrollPane getJScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(this);
            scrollPane.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
            scrollPane.getViewport().setBackground(Color.WHITE);
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        }
        return scrollPane;
    }

    /**
     * 按 getColumnWidth 设置列宽, 列重建后需要再调用
     */
    protected void columnWidthAdjustment() {
        int[] widths = getColumnWidth();
        if (widths == null) {
            return;
        }
        TableColumnModel columnModel = getColumnModel();
        for (int i = 0; i < widths.length && i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setPreferredWidth(widths[i]);
        }
    }

    /**
     * 沿用上次的查询条件重新加载
     */
    public void search() {
        setData(getData(params));
    }

    /**
     * 按新的查询条件加载
     */
    public void search(Map<String, Object> params) {
        this.params = params == null ? new HashMap<>() : params;
        search();
    }

    /**
     * 显示给定的实体; 列表本身作为 results 保存, 因此 addRow/removeRow 也会改动它
     */
    public void setData(List<T> data) {
        results = data == null ? new ArrayList<>() : data;
        tableModel.setRowCount(0);
        for (T t : results) {
            tableModel.addRow(getRowData(t));
        }
    }

    public List<T> getResults() {
        return results;
    }

    /**
     * 在末尾追加一个实体
     */
    public void addRow(T t) {
        if (results == null) {
            results = new ArrayList<>();
        }
        results.add(t);
        tableModel.addRow(getRowData(t));
    }

    /**
     * 删除一行及其实体
     */
    public void removeRow(int row) {
        int index = convertRowIndexToModel(row);
        if (results != null && index < results.size()) {
            results.remove(index);
        }
        tableModel.removeRow(index);
    }

    public boolean hasSelectedRow() {
        return getSelectedRow() > -1;
    }

    /**
     * 选中行的实体, 没有选中时为 null
     */
    public T getSelectedEntity() {
        int row = getSelectedRow();
        return row < 0 ? null : getEntity(row);
    }

    /**
     * 所有选中行的实体
     */
    public List<T> getSelectedEntitys() {
        List<T> list = new ArrayList<>();
        for (int row : getSelectedRows()) {
            T t = getEntity(row);
            if (t != null) {
                list.add(t);
            }
        }
        return list;
    }

    private T getEntity(int row) {
        int index = convertRowIndexToModel(row);
        return results != null && index < results.size() ? results.get(index) : null;
    }

    private int getAlignment(int column) {
        int[] positions = getColumnPosition();
        return positions != null && column < positions.length ? positions[column] : SwingConstants.CENTER;
    }

    class HeaderRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            setFont(FontConfig.boldFont);
            setForeground(ColorConfig.COMMON_BLACK);
            setBackground(ColorConfig.PANE_BACKGROUND_COLOR);
            setHorizontalAlignment(getAlignment(column));
            setBorder(HEADER_BORDER);
            return this;
        }
    }

    class CellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Colours set by customCellStyle for one row must not carry over to the next.
            setForeground(null);
            setBackground(null);
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            setHorizontalAlignment(getAlignment(column));
            setBorder(CELL_BORDER);
            return customCellStyle(this, row, column);
        }
    }
}
