/*
 * Keeps the set of visible columns for the sales table and turns it into header names, pixel
 * widths and alignments. loadConfig fills the set from a saved comma-separated key list, or from
 * each column's default flag when nothing is saved. setColumnVisible changes the set and
 * saveConfig writes it back. Every getter walks COLUMN_ORDER, so the column order never depends on
 * the set or on the saved text. INDEX is always present and is never written out.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 零售单表格列配置管理
 * 支持动态配置显示的列和列宽
 */
public class SalesTableColumnConfig {
    
    private static final String CONFIG_KEY_VISIBLE_COLUMNS = "salesTableVisibleColumns";
    
    /**
     * 可配置的列信息
     */
    public enum Column {
        /**
         * Each constant carries the key used in the saved setting, the header text, whether it
         * shows when nothing is saved, and its width at scale 1.0.
         */
        INDEX("sequence", "序号", true, 45),
        BARCODE("barcode", "条码", true, 125),
        NAME("name", "名称", true, 180),
        ORIGINAL_PRICE("originalPrice", "原价", true, 100),
        PRICE("price", "价格", true, 100),
        QUANTITY("quantity", "数量", true, 70),
        AMOUNT("amount", "金额", true, 110),
        STOCK("stock", "库存", false, 95),
        REMARK("remarks", "备注", true, 70),
        SALESPERSON("salesPersonName", "营业员", true, 70),
        UNIT("unit", "单位", false, 50),
        SPEC("spec", "规格", false, 60),
        CATEGORY("category", "分类", false, 80);
        
        private final String key;
        private final String displayName;
        private final boolean defaultVisible;
        private final int defaultWidth;
        
        Column(String key, String displayName, boolean defaultVisible, int defaultWidth) {
            this.key = key;
            this.displayName = displayName;
            this.defaultVisible = defaultVisible;
            this.defaultWidth = defaultWidth;
        }
        
        public String getKey() {
            return key;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        public boolean isDefaultVisible() {
            return defaultVisible;
        }
        
        public int getDefaultWidth() {
            return defaultWidth;
        }
    }
    
    /**
     * 默认显示的列顺序
     */
    private static final List<Column> COLUMN_ORDER = Arrays.asList(
        Column.INDEX,
        Column.BARCODE,
        Column.NAME,
        Column.UNIT,
        Column.SPEC,
        Column.CATEGORY,
        Column.ORIGINAL_PRICE,
        Column.PRICE,
        Column.QUANTITY,
        Column.AMOUNT,
        Column.STOCK,
        Column.REMARK,
        Column.SALESPERSON
    );
    
    /**
     * 当前显示的列集合
     */
    private Set<Column> visibleColumns;
    
    public SalesTableColumnConfig() {
        visibleColumns = new HashSet<>();
        // Runs after the set is created; the constructor is its only caller.
        loadConfig();
    }
    
    /**
     * 加载配置
     */
    private void loadConfig() {
        // 默认必须显示序号列
        visibleColumns.add(Column.INDEX);
        
        // 尝试从配置中读取用户自定义的列显示设置
        String savedColumns = ConfigProperties.getString(CONFIG_KEY_VISIBLE_COLUMNS, null);
        // Unknown or misspelled keys are skipped. INDEX is added above whatever the saved text
        // says.
        if (Utils.isNotEmpty(savedColumns)) {
            // 从配置中解析
            String[] keys = savedColumns.split(",");
            for (String key : keys) {
                Column column = getColumnByKey(key.trim());
                if (column != null && column != Column.INDEX) {
                    visibleColumns.add(column);
                }
            }
        } else {
            // 使用默认配置（根据 visible 标志）
            for (Column column : COLUMN_ORDER) {
                // With the defaults, nine columns are visible: INDEX, BARCODE, NAME,
                // ORIGINAL_PRICE, PRICE, QUANTITY, AMOUNT, REMARK and SALESPERSON. Their widths
                // total 870 at scale 1.0.
                if (column.isDefaultVisible() && column != Column.INDEX) {
                    visibleColumns.add(column);
                }
            }
        }
    }
    
    /**
     * 保存配置
     */
    public void saveConfig() {
        // The joined keys follow HashSet iteration order, not COLUMN_ORDER. Order does not matter
        // here because loadConfig only tests membership. If every optional column is hidden, an
        // empty string is saved.
        String keys = visibleColumns.stream()
            .filter(c -> c != Column.INDEX)
            .map(Column::getKey)
            .collect(Collectors.joining(","));
        ConfigProperties.setString(CONFIG_KEY_VISIBLE_COLUMNS, keys);
    }
    
    /**
     * 根据 key 获取 Column
     */
    public Column getColumnByKey(String key) {
        // A linear scan with exact, case-sensitive comparison, so "Barcode" returns null.
        for (Column column : Column.values()) {
            if (column.getKey().equals(key)) {
                return column;
            }
        }
        return null;
    }
    
    /**
     * 获取所有可见的列（按顺序）
     */
    public List<Column> getVisibleColumns() {
        List<Column> result = new ArrayList<>();
        // Membership comes from the set but order comes from COLUMN_ORDER. So UNIT, SPEC and
        // CATEGORY show right after NAME even though the enum declares them last.
        for (Column column : COLUMN_ORDER) {
            if (visibleColumns.contains(column)) {
                result.add(column);
            }
        }
        return result;
    }
    
    /**
     * 获取所有可配置的列（用于弹窗显示）
     */
    public List<Column> getAllConfigurableColumns() {
        return COLUMN_ORDER.stream()
            .filter(c -> c != Column.INDEX) // 排除序号列，不允许隐藏
            .collect(Collectors.toList());
    }
    
    /**
     * 设置列是否可见
     */
    public void setColumnVisible(Column column, boolean visible) {
        if (column == Column.INDEX) {
            return; // 序号列不可隐藏
        }
        // Changes stay in memory until saveConfig is called.
        if (visible) {
            visibleColumns.add(column);
        } else {
            visibleColumns.remove(column);
        }
    }
    
    /**
     * 判断列是否可见
     */
    public boolean isColumnVisible(Column column) {
        return visibleColumns.contains(column);
    }
    
    /**
     * 获取可见列的名称数组
     */
    public String[] getColumnNames() {
        List<Column> visibleList = getVisibleColumns();
        return visibleList.stream()
            .map(Column::getDisplayName)
            .toArray(String[]::new);
    }
    
    /**
     * 获取可见列的宽度数组（总宽度不足时由最后一列补齐到可用宽度）
     * @param scaleX 横向缩放比例
     * @param availableWidth 可用总宽度（像素），0表示不限制
     */
    public int[] getColumnWidths(double scaleX, int availableWidth) {
        List<Column> visibleList = getVisibleColumns();
        // Each width is scaled and then truncated to int, so 45 at scale 1.5 gives 67.
        int[] widths = visibleList.stream()
            .mapToInt(c -> (int)(c.getDefaultWidth() * scaleX))
            .toArray();
        
        // 计算当前总宽度
        int totalWidth = Arrays.stream(widths).sum();
        
        // 如果总宽度小于可用宽度，最后一列补齐剩余宽度
        if (availableWidth > 0 && totalWidth < availableWidth) {
            // Example: the defaults at scale 1.0 total 870. With availableWidth 1000, the last
            // column, SALESPERSON, grows from 70 to 1000 - (870 - 70) = 200. When the total
            // already meets or exceeds availableWidth, no column is shrunk.
            int lastIndex = widths.length - 1;
            // Guards an empty list. INDEX is always visible, so at least one width exists.
            if (lastIndex >= 0) {
                widths[lastIndex] = availableWidth - (totalWidth - widths[lastIndex]);
            }
        }
        
        return widths;
    }
    
    /**
     * 获取可见列的宽度数组（不进行自适应调整）
     */
    public int[] getColumnWidths(double scaleX) {
        List<Column> visibleList = getVisibleColumns();
        return visibleList.stream()
            .mapToInt(c -> (int)(c.getDefaultWidth() * scaleX))
            .toArray();
    }
    
    /**
     * 获取表格总宽度
     */
    public int getTotalWidth(double scaleX) {
        // Sums the widths after each one is truncated, so the result equals the sum of
        // getColumnWidths(scaleX). It can fall below the scaled total, giving 1304 instead of 1305
        // for the defaults at 1.5.
        return getVisibleColumns().stream()
            .mapToInt(c -> (int)(c.getDefaultWidth() * scaleX))
            .sum();
    }
    
    /**
     * 获取可见列的对齐方式
     * 返回一个数组，索引为可见列的顺序，值为对齐方式（条码、名称列为2，其余为0）
     */
    public int[] getColumnPositions() {
        List<Column> visibleList = getVisibleColumns();
        return visibleList.stream()
            .mapToInt(c -> {
                // The values 2 and 0 match SwingConstants.LEFT and SwingConstants.CENTER.
                if (c == Column.BARCODE || c == Column.NAME) {
                    return 2; // 左对齐
                }
                return 0; // 居中
            })
            .toArray();
    }
    
    /**
     * 获取列的显示名称映射（用于列配置弹窗）
     */
    public Map<String, String> getColumnDisplayNameMap() {
        // LinkedHashMap keeps the entries in COLUMN_ORDER order, with INDEX left out, for the
        // configuration dialog.
        Map<String, String> map = new LinkedHashMap<>();
        for (Column column : getAllConfigurableColumns()) {
            map.put(column.getKey(), column.getDisplayName());
        }
        return map;
    }
}
