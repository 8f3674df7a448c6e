/*
 * Adds a one-row totals strip under a data table. The strip is an inner JDataTable: its only row
 * comes from getSumData, its columns, widths and positions mirror the outer table, and its first
 * cells are relabelled by getSumRowData. Each setData on the outer table reloads the strip. The
 * two tables share one horizontal scroll bar so their columns stay aligned.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * 带合计栏的数据表格
 */
public abstract class JSumDataTable<T> extends JDataTable<T> {

    protected static String sumInfo = "共%s条";
    protected static String total = "合计";
    protected JScrollPane dataPanel;

    private JDataTable<T> sumTable;
    /**
     * Shared by every instance. It sets both the strip's row height and its scroll pane's
     * preferred height.
     */
    private static int sumRowHight = 40;

    protected JScrollPane sumPanel;
    protected JPanel conentPanel;

    protected abstract T getSumData();

    /**
     * Defaults to the outer table's row count; subclasses can override it to report a different
     * total.
     */
    protected Integer getTotalRecord() {
        return this.getRowCount();
    }

    /**
     * Edits the array from getRowData in place. For example, ["A","B","C"] with 12 rows becomes
     * ["合计","共12条","C"]. A single column gets both texts joined by a space, and null or empty
     * arrays come back unchanged.
     */
    protected String[] getSumRowData(T data) {
        String[] strings = this.getRowData(data);
        if (strings == null || strings.length == 0) {
            return strings;
        }
        if (strings.length == 1) {
            strings[0] = total + " " + String.format(sumInfo, this.getTotalRecord());
            return strings;
        }
        strings[0] = total;
        strings[1] = String.format(sumInfo, this.getTotalRecord());
        return strings;
    }

    private String[] getSumColumnNames() {
        return this.getColumnNames();
    }

    private int[] getSumColumnPosition() {
        return this.getColumnPosition();
    }

    private int[] getSumColumnWidth() {
        return this.getColumnWidth();
    }

    @Override
    public void setData(List<T> data) {
        // sumTable is created in initComponents, so the totals row is reloaded after every data
        // change.
        super.setData(data);
        sumTable.search();
    }

    @Override
    protected void showHorizontalScrollBar() {
        super.showHorizontalScrollBar();
        if (sumTable != null) {
            sumTable.showHorizontalScrollBar();
        }

        // Gives dataPanel the same scroll bar instance as sumPanel, so one bar shown under the
        // totals row scrolls both tables sideways.
        if (sumPanel != null && dataPanel != null) {
            dataPanel.setHorizontalScrollBar(sumPanel.getHorizontalScrollBar());
        }
    }

    protected JDataTable<T> createSumTable() {
        sumTable = new JDataTable<T>() {
            @Override
            protected void initComponents() {
                super.initComponents();
                setBackground(ColorConfig.PANE_BACKGROUND_COLOR);
                setFont(FontConfig.boldFont);

                // 隐藏表头
                this.getTableHeader().setPreferredSize(new Dimension(0, 0));
                // 更改行高
                this.setRowHeight(sumRowHight);
            }

            @Override
            protected List<T> getData(Map<String, Object> params) {
                // Always one row, holding whatever getSumData returns.
                List<T> list = new ArrayList<>();
                list.add(JSumDataTable.this.getSumData());
                return list;
            }

            @Override
            protected String[] getRowData(T data) {
                return JSumDataTable.this.getSumRowData(data);
            }

            @Override
            protected Component customCellStyle(JLabel lbl, int row, int column) {
                // When the data pane shows its vertical scroll bar, the data columns lose its
                // width. The 15-pixel right padding keeps the totals cells under their columns.
                if (JSumDataTable.this.dataPanel != null
                        && JSumDataTable.this.dataPanel.getVerticalScrollBar().isVisible()) {
                    // 适配纵向滚动条
                    lbl.setBorder(new EmptyBorder(0, 0, 0, 15));
                }
                lbl.setBackground(ColorConfig.PANE_BACKGROUND_COLOR);
                return super.customCellStyle(lbl, row, column);
            }

            @Override
            protected String[] getColumnNames() {
                return JSumDataTable.this.getSumColumnNames();
            }

            @Override
            protected int[] getColumnWidth() {
                return JSumDataTable.this.getSumColumnWidth();
            }

            @Override
            protected int[] getColumnPosition() {
                return JSumDataTable.this.getSumColumnPosition();
            }
        };
        // Disabled, so the totals row cannot be selected.
        sumTable.setEnabled(false);
        return sumTable;
    }

    @Override
    @Deprecated
    public JScrollPane getJScrollPane() {
        return super.getJScrollPane();
    }

    @Override
    protected void initComponents() {
        conentPanel = new JPanel();
        conentPanel.setLayout(new BorderLayout());

        // Read through super, because this class marks its own getJScrollPane override as
        // deprecated.
        dataPanel = super.getJScrollPane();

        sumPanel = this.createSumTable().getJScrollPane();
        sumPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // In the SOUTH slot only the height counts; the width stretches to the panel.
        sumPanel.setPreferredSize(new Dimension(sumRowHight, sumRowHight));
        sumPanel.getViewport().setBackground(ColorConfig.PANE_BACKGROUND_COLOR);

        scrollPane.setBorder(App.Swing.EMPTY_BORDER);
        conentPanel.add(scrollPane, BorderLayout.CENTER);
        conentPanel.add(sumPanel, BorderLayout.SOUTH);
    }

    public JPanel getConentPanel() {
        return conentPanel;
    }

}
