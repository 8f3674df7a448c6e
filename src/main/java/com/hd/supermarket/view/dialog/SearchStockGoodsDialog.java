/*
 * Lets the user pick one or more goods for a stock operation when a query matches several goods,
 * and passes the ticked goods to a callback. loadDialog stores its arguments in static fields
 * before it builds the dialog. contentPanel, the search handler and the confirm listener read
 * those fields back, so they must be set first, and every instance shares them. The table always
 * draws from commodityList, and each edit of the search box re-queries the goods order service,
 * replaces or clears that list, then refreshes the table. Ticks live as HTML checkbox strings in
 * column 0, and confirm maps ticked row numbers back to positions in commodityList.
 */
package com.hd.supermarket.view.dialog;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;

public class SearchStockGoodsDialog extends JBaseDialog {

    private static String title = "商品查询";

    private static String title2 = "商品已存在";

    private static String barCode = "条码";

    private static String exit = "退出";

    private static String add = "F1: 继续添加";

    private static String code = "编码";

    private static String name = "名称";

    private static String spell = "简拼";

    private static String purchasePrice = "进价";

    private static String remainCount = "库存";

    private static String retailPrice = "批发价";

    /**
     * Rows behind the table, in the same order as table rows. It starts as the caller's list from
     * loadDialog, so clearing it on an empty or unmatched search empties that same list object.
     */
    private static List<GoodsDto> commodityList;

    /**
     * Receives the ticked goods on confirm; its Boolean reply is only stored in result.
     */
    private static Function<List<GoodsDto>, Boolean> callback;

    /**
     * Passed unchanged to every searchGoods call.
     */
    private List<Long> excludeIds;

    // 搜索内容
    private static String originalQuery;

    private static StockType stockType;

    private JDataTable<GoodsDto> table;

    private JTextField txtSearch;

    private JButton btnAdd;

    /**
     * 0 shows the search box. 2 hides it, relabels the buttons, shows the F1 button and skips the
     * mask layer. Any other value only hides the search box.
     */
    private int type = 0;

    /**
     * Reset to false by each loadDialog call, then set from the callback on confirm or to true by
     * the F1 button.
     */
    private static boolean result = false;

    private static Long shopId;

    private static CompanyInfoDto companyInfoDto;

    private static Integer batchEditPriceType = 0;

    // 调售价百分比
    private static Integer salesPricePercent = 100;

    public SearchStockGoodsDialog(List<Long> excludeIds) {
        this(title, 0, excludeIds);
    }

    public SearchStockGoodsDialog(String title, int type, List<Long> excludeIds) {
        super(title);
        this.type = type;
        this.excludeIds = excludeIds;
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        table = new JDataTable<GoodsDto>() {
            @Override
            protected void initComponents() {
                super.initComponents();
                getTableHeader().setFont(FontConfig.boldFont);
            }
            @Override
            protected int[] getColumnPosition() {
                return new int[]{2, 2};
            }

            @Override
            protected List<GoodsDto> getData(Map<String, Object> map) {
                // Ignores the filter map and returns the shared list, so table.search() redisplays
                // whatever loadDialog or doSearchAction last stored.
                return commodityList;
            }

            @Override
            protected String[] getRowData(GoodsDto commodity) {
                // Every row starts unticked. The purchase price cell shows the hide text unless
                // Common.showPurchasePrice() is true, and the last cell is the package remain
                // count.
                return new String[]{"<html><input type='checkbox' ></html>", commodity.getBarcode(),
                        commodity.getGoodsName(), Utils.formatAmount(commodity.getWholesalePrice()),
                        Common.showPurchasePrice() ? Utils.formatAmount(commodity.getPurchasePrice()) : MessageConstant.TEXT_HIDE_TEXT, Utils.formatNumber(commodity.getPackageRemainCount())};
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{30, 200, 250, 130, 110, 110};
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{"", barCode, name, retailPrice, purchasePrice, remainCount};
            }

        };
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click toggles the tick on the selected row by swapping the column-0 string;
                // unticking also drops the row from the selection.
                int index = table.getSelectedRow();
                if (table.getValueAt(index, 0) == "<html><input type='checkbox' checked='checked'></html>") {
                    table.getModel().setValueAt("<html><input type='checkbox' ></html>", index, 0);
                    table.getSelectionModel().removeIndexInterval(index, index);
                } else {
                    table.getModel().setValueAt("<html><input type='checkbox' checked='checked'></html>", index, 0);
                    table.getSelectionModel().setLeadSelectionIndex(index);
                }
            }
        });
        // loadDialog builds the dialog only with two or more goods, so the last-row index here is
        // at least 1. Selecting the last row and then moving the lead to 0 leaves the first row as
        // the lead.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
        table.getSelectionModel().setLeadSelectionIndex(0);
        JScrollPane panel = table.getJScrollPane();

        // Starts with the query loadDialog already trimmed and uppercased.
        txtSearch = new JTextField(originalQuery);
        txtSearch.setFont(FontConfig.basicFont);
        // The on-screen keyboard reruns the same search as typing does.
        JLabel lblKeyboard = Common.createKeyboard(txtSearch, (txt) -> {
            doSearchAction();
        });

        JPanel contentPanel = new JPanel();
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(panel, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(txtSearch)
                                                .addComponent(lblKeyboard)))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup()
                                        .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblKeyboard, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(panel, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                                .addContainerGap())
        );

        contentPanel.setPreferredSize(new Dimension(1000, 400));
        return contentPanel;
    }

    @Override
    protected void bindHotKey() {
        super.bindHotKey();

        HotKeyConfig.bindHotKey(table);
        // F1 fires the add button, which stays hidden unless type is 2.
        HotKeyConfig.bindHotKey(btnAdd, KeyEvent.VK_F1, 0);
    }

    @Override
    protected void initBtnPanelLayout() {
        btnAdd = new JConfirmButton(add);
        btnAdd.setVisible(false);
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnAdd, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
    }

    @Override
    protected void bindListener() {
        // Scans every row and keeps, in row order, the goods whose column-0 cell holds the ticked
        // string.
        btnConfirm.addActionListener(e -> {
            // 选择的集合
            List<GoodsDto> selectedList = new ArrayList<>();
            for (int i = 0; i < table.getRowCount(); i++) {
                if (("<html><input type='checkbox' checked='checked'></html>").equals(table.getModel().getValueAt(i, 0))) {
                    selectedList.add(commodityList.get(i));
                }
            }

            // With nothing ticked, the first press ticks the selected row, or row 0 when no row is
            // selected, and returns, so a second press confirms it. An empty table just returns.
            if (selectedList.isEmpty()) {
                // 确认按钮默认勾选当前行
                int index = table.getSelectedRow();
                if (index < 0 && table.getRowCount() > 0) {
                    index = 0;
                }
                if (index < 0) {
                    return;
                }
                table.getModel().setValueAt("<html><input type='checkbox' checked='checked'></html>", index, 0);
                table.getSelectionModel().setLeadSelectionIndex(index);
                return;
            }

            if (selectedList.isEmpty()) {
                MessageDialog.show(MessageConstant.MSG_ORDER_ITEM_NULL);
                return;
            }

            // The dialog closes whatever the callback answers.
            result = callback.apply(selectedList);
            dispose();
        });

        // Closes without calling the callback, leaving result true so the caller can tell this
        // exit apart.
        btnAdd.addActionListener(e -> {
            result = true;
            dispose();
        });

        // Each text change, including deletions, reruns the search.
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                doSearchAction();
            }
        });
    }

    private void doSearchAction() {
        // Normalised the same way as the initial query in loadDialog, so "abc " and "ABC" search
        // alike.
        String searchContent = txtSearch.getText().trim().toUpperCase();
        // A blank query empties the table in place instead of querying.
        if (!Utils.isNotEmpty(searchContent)) {
            commodityList.clear();
            table.search();
            return;
        }
        // 库存盘点时不限制包装
        Integer includePacakge = 1;
        // Only the stock_inventory type passes null for the package flag; every other type passes
        // 1.
        if (stockType == StockType.stock_inventory) {
            includePacakge = null;
        }
        // Uses the static settings from loadDialog plus this instance's excludeIds; the local
        // result shadows the static field.
        PageInfo<GoodsDto> result = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
                companyInfoDto, shopId, stockType, searchContent, null,
                excludeIds, includePacakge, 1, 20, batchEditPriceType,
                salesPricePercent, null);
        // A total of 0 clears the list. Otherwise the returned page becomes the new list, and when
        // it is non-empty the last-row-then-lead-0 selection from contentPanel is repeated.
        if (result.getTotal() > 0) {
            commodityList = result.getList();
            table.search();
            if (commodityList.size() > 0) {
                table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                table.getSelectionModel().setLeadSelectionIndex(0);
            }
        } else {
            commodityList.clear();
            table.search();
        }
    }

    @Override
    public void pack() {
        super.pack();

        // Visibility is set after super.pack, so the box is hidden for every type except 0.
        txtSearch.setVisible(false);

        if (type == 0) {
            txtSearch.setVisible(true);
        }

        if (type == 2) {
            // Type 2 relabels the confirm and cancel buttons and reveals the F1 button.
            btnConfirm.setText("ENTER: 销售");
            btnCancel.setText("ESC: " + exit);
            btnAdd.setVisible(true);
        }
    }

    /**
     * 加载商品选择窗口
     *
     * @param query              初始搜索内容
     * @param commodities        多个商品时 可从该列表中选择
     * @param callback           1个商品时 直接以该列表回调
     */
    public static synchronized void loadDialog(CompanyInfoDto companyInfoDto, Long shopId, StockType stockType, String query,
                                               List<GoodsDto> commodities, List<Long> excludeIds,
                                               Integer batchEditPriceType, Integer salesPricePercent,
                                               Function<List<GoodsDto>, Boolean> callback) {

        // Checked before the empty-list return, so a null callback fails even when there is
        // nothing to choose.
        Objects.requireNonNull(callback, "callback is null");

        // Cleared first so a stale value from an earlier dialog never leaks into this call.
        result = false;
        if (query == null) {
            query = "";
        }
        originalQuery = query.trim().toUpperCase();
        commodityList = commodities;
        // A null or empty list returns with no callback and no dialog.
        if (Utils.isEmpty(commodityList)) {
            return;
        }
        // A single match goes straight to the callback; its reply is ignored and result stays
        // false.
        if (commodityList.size() == 1) {
            callback.apply(commodityList);
            return;
        }
        // These statics are set only on the multi-goods path, and before construction, because
        // building the dialog reads them.
        SearchStockGoodsDialog.stockType = stockType;
        SearchStockGoodsDialog.callback = callback;
        SearchStockGoodsDialog.shopId = shopId;
        SearchStockGoodsDialog.companyInfoDto = companyInfoDto;
        SearchStockGoodsDialog.batchEditPriceType = batchEditPriceType;
        SearchStockGoodsDialog.salesPricePercent = salesPricePercent;
        new SearchStockGoodsDialog(excludeIds);
    }

    @Override
    protected void setMaskLayerVisible(boolean v) {
        // Type 2 leaves the mask layer untouched.
        if (type == 2) {
            return;
        }
        super.setMaskLayerVisible(v);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
