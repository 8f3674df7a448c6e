/*
 * Shows a read-only table of stock-count items (barcode, name, backed-up count, counted count,
 * difference, time, counter) and reports whether the user confirmed. loadDialog stores the list in
 * a static field that the table's getData returns, constructs the dialog, then returns the static
 * confirmed flag. The OK and Cancel buttons set that flag before closing, so the returned value
 * reflects the user's choice only when construction waits for the dialog to close.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StockInventoryListDialog extends JBaseDialog {

    private static String title = "盘点详情";
    private JPanel contentPanel;
    private JDataTable<GoodsItemDto> dataTable;
    private JScrollPane jScrollPane1;

    /**
     * Static list served unchanged by getData.
     */
    private static List<GoodsItemDto> goodsItemDtoList;
    /**
     * Set to true by OK and false by Cancel; loadDialog returns it.
     */
    private static boolean confirmed = false;

    public static Boolean loadDialog(List<GoodsItemDto> goodsItemDtoList){
        StockInventoryListDialog.goodsItemDtoList = goodsItemDtoList;
        new StockInventoryListDialog();
        return confirmed;
    }

    protected StockInventoryListDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        dataTable = new JDataTable<GoodsItemDto>() {
            // Running row number, raised on each getRowData call, so the first row shows 1.
            int index=0;
            @Override
            protected List<GoodsItemDto> getData(Map<String, Object> params) {
                // Ignores params and returns the static list as given.
                return goodsItemDtoList;
            }

            @Override
            protected String[] getRowData(GoodsItemDto goodsItemDto) {
                index++;
                // Counts go through Utils.formatNumber and the time uses the "yyyy-MM-dd HH:mm"
                // pattern; the order matches getColumnNames.
                return new String[] {String.valueOf(index), goodsItemDto.getBarcode(), goodsItemDto.getGoodsName(), Utils.formatNumber(goodsItemDto.getBackupsCount()),
                        Utils.formatNumber(goodsItemDto.getCount()),Utils.formatNumber(goodsItemDto.getDifferenceCount()), DateUtils.dateToDateStr(goodsItemDto.getCreatedTime(), "yyyy-MM-dd HH:mm"),
                        goodsItemDto.getCreatedBy()};
            }

            @Override
            protected String[] getColumnNames() {
                return new String[] {"序号", "条码", "名称", "备份量", "盘点量", "盈亏量", "时间", "盘点人"};
            }

            @Override
            protected int[] getColumnPosition() {
                return new int[]{0, 2, 2};
            }

            @Override
            protected int[] getColumnWidth() {
                // Pixel widths given in column order.
                return new int[]{60, 200, 180, 80, 80, 80, 120};
            }
        };
        jScrollPane1.setViewportView(dataTable);
        // The flag is recorded before dispose, ahead of loadDialog reading it.
        btnConfirm.addActionListener(e -> {
        	confirmed=true;
        	 dispose();
        });
        btnCancel.addActionListener(e -> {
        	confirmed=false;
        	dispose();
        });
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // The scroll pane fills the panel, preferring 950 by 500 pixels and stretching without
        // limit.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 950, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
        );
        return contentPanel;
    }

}
