package com.hd.supermarket.view.panel;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.SalesTableColumnConfig;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SalesPanel extends JPanel implements ILoad, IBindListener {



    protected JPanel lastSelectPanel;
    protected JLabel lblSelect;

    protected JLabel lblLastSelectItem;

    private int salesPanelStyle = 0;

    private List<OrderItemDto> orderItems;

    /** 订单项表格 */
    class JItemsTable extends JDataTable<OrderItemDto> {
        int index = 0;
        /**
         * 普通字体
         */
        Font fontBody = FontConfig.salesPanelOrderItemFont;

        /** 行高 */
        private int normalRowHeight = 40;

        /** 列配置管理器 */
        private SalesTableColumnConfig columnConfig = new SalesTableColumnConfig();



        @Override
        public void addNotify() {
            // Deferred so the widths are computed once the parent viewport has its size.
            super.addNotify();
            // 在组件添加完成后进行列宽调整
            SwingUtilities.invokeLater(() -> {
                updateAutoResizeMode();
                columnWidthAdjustment();
            });
        }

        /** 显示列选择弹窗 */
        private void showColumnSelectorPopup(int x, int y) {
            JPopupMenu popupMenu = createColumnSelectorPopupMenu();
            popupMenu.show(getTableHeader(), x, y);
        }

        /** 创建列选择弹窗菜单 */
        private JPopupMenu createColumnSelectorPopupMenu() {
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setBackground(Color.WHITE);

            // 标题
            JLabel titleLbl = new JLabel("选择显示列");
            titleLbl.setFont(FontConfig.boldFont);
            titleLbl.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            titleLbl.setBackground(Color.WHITE);
            panel.add(titleLbl);

            // 分隔线
            JSeparator separator = new JSeparator();
            separator.setBackground(ColorConfig.BORDER_COLOR);
            panel.add(separator);

            // 列选择复选框
            List<SalesTableColumnConfig.Column> configurableColumns = columnConfig.getAllConfigurableColumns();
            List<JCheckBox> checkBoxes = new ArrayList<>();

            for (SalesTableColumnConfig.Column column : configurableColumns) {
                JCheckBox checkBox = new JCheckBox(column.getDisplayName());
                checkBox.setFont(FontConfig.basicFont);
                checkBox.setBackground(Color.WHITE);
                checkBox.setSelected(columnConfig.isColumnVisible(column));
                checkBox.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
                checkBoxes.add(checkBox);
                panel.add(checkBox);
            }

            // 按钮面板
            JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
            buttonPanel.setBackground(Color.WHITE);
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

            // 全选按钮
            com.hd.supermarket.swing.JButton btnSelectAll = new com.hd.supermarket.swing.JButton("全选");
            btnSelectAll.setFont(FontConfig.basicFont);
            btnSelectAll.setBackground(ColorConfig.COMMON_ORANGE);
            btnSelectAll.setForeground(Color.WHITE);
            btnSelectAll.setFocusPainted(false);
            // The buttons only toggle the boxes. Nothing is applied until the popup closes.
            btnSelectAll.addActionListener(ev -> {
                for (JCheckBox cb : checkBoxes) {
                    cb.setSelected(true);
                }
            });

            // 取消按钮
            com.hd.supermarket.swing.JButton btnDeselectAll = new com.hd.supermarket.swing.JButton("取消");
            btnDeselectAll.setFont(FontConfig.basicFont);
            btnDeselectAll.setBackground(Color.LIGHT_GRAY);
            btnDeselectAll.setFocusPainted(false);
            btnDeselectAll.addActionListener(ev -> {
                for (JCheckBox cb : checkBoxes) {
                    cb.setSelected(false);
                }
            });

            buttonPanel.add(btnSelectAll);
            buttonPanel.add(btnDeselectAll);
            panel.add(buttonPanel);

            popupMenu.add(panel);

            // 添加弹窗关闭监听器，保存配置并刷新表格
            popupMenu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

                // This runs whenever the popup hides, however it is dismissed, so checkbox changes
                // always apply. Checkboxes and configurableColumns share index order.
                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    // 更新列可见性
                    for (int i = 0; i < checkBoxes.size(); i++) {
                        JCheckBox cb = checkBoxes.get(i);
                        SalesTableColumnConfig.Column column = configurableColumns.get(i);
                        columnConfig.setColumnVisible(column, cb.isSelected());
                    }
                    // 保存配置
                    columnConfig.saveConfig();
                    // 刷新表格
                    refreshColumns();
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {}
            });

            return popupMenu;
        }

        /** 获取列配置管理器（供外部访问） */
        public SalesTableColumnConfig getColumnConfig() {
            return columnConfig;
        }

        /** 刷新表格列（根据列配置） */
        public void refreshColumns() {
            // 保存当前选中的行和滚动位置
            int selectedRow = getSelectedRow();
            // Selection and scroll are saved because clearing the rows and reloading lose them.
            // scrollRow is a pixel offset, not a row index.
            int scrollRow = 0;
            if (getParent() instanceof JViewport) {
                JViewport viewport = (JViewport) getParent();
                scrollRow = viewport.getViewPosition().y;
            }
            // 保存表头高度
            int headerHeight = getTableHeader().getPreferredSize().height;

            // 重置所有状态
            index = 0;
            updateAutoResizeMode();
            tableModel.setRowCount(0);
            tableModel.setColumnIdentifiers(getColumnNames());

            // 确保表头高度正确
            getTableHeader().setPreferredSize(new Dimension(getTableHeader().getPreferredSize().width, headerHeight));

            // 重新加载数据
            index = 0;
            // index is reset again right before the reload so numbering restarts at 1.
            search();

            // 调整列宽
            columnWidthAdjustment();

            // 恢复选中状态
            if (selectedRow >= 0 && selectedRow < getRowCount()) {
                // Selection is restored only if that row still exists after the reload.
                setRowSelectionInterval(selectedRow, selectedRow);
            }

            // 恢复滚动位置
            if (getParent() instanceof JViewport) {
                JViewport viewport = (JViewport) getParent();
                viewport.setViewPosition(new Point(0, scrollRow));
            }
        }

        @Override
        protected int[] getColumnWidth() {
            int availableWidth = getAvailableWidth();
            // Configured widths are scaled by MainFrame.getScaleX and fitted to the available
            // width.
            return columnConfig.getColumnWidths(MainFrame.getScaleX(), availableWidth);
        }

        /** 获取可用宽度 */
        private int getAvailableWidth() {
            // 如果组件已经添加到 ScrollPane 中，使用 Viewport 的宽度
            if (getParent() instanceof JViewport) {
                // Inside a scroll pane the viewport width is the visible area. With
                // AUTO_RESIZE_OFF the table's own width follows its columns.
                return getParent().getWidth();
            }
            return getWidth();
        }

        /** 更新自动调整模式 */
        private void updateAutoResizeMode() {
            // 使用 AUTO_RESIZE_OFF 关闭自动调整，完全使用手动设置的列宽
            // 这样列宽会根据 getColumnWidth() 的返回值来设置
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        @Override
        protected int[] getColumnPosition() {
            return columnConfig.getColumnPositions();
        }

        @Override
        protected Component customCellStyle(JLabel lbl, int row, int column) {
            // 如果是选中行
            if (row == getSelectedRow()) {
                lbl.setForeground(ColorConfig.salesPanelTableList.selectedForegroundColor);
                lbl.setBackground(ColorConfig.salesPanelTableList.selectedBackgroundColor);
                lbl.setFont(fontBody.deriveFont(Font.BOLD, fontBody.getSize2D() * 1.5f));

                if (ConfigProperties.isSalesShowSelectItem()) {
                    // A row is selected here, so the entity is expected to be non-null. Its
                    // commodity name must also be non-null for trim.
                    OrderItemDto selectedEntity = getSelectedEntity();
                    String stockCountStr = "";
                    if (columnConfig.isColumnVisible(SalesTableColumnConfig.Column.STOCK)) {
                        stockCountStr = String.format("存:%s",
                                Utils.formatNumber(selectedEntity.getStockCount()));
                    }
                    lblSelect.setVisible(true);
                    lblLastSelectItem.setVisible(true);
                    // 根据收银区样式调整被选中的项的显示格式
                    if(salesPanelStyle == 0) {
                        // 带标签的显示格式
                        lblLastSelectItem.setText(String.format("名称:%s    数量:%s    金额:%s    %s",
                                selectedEntity.getCommodityName().trim(),
                                selectedEntity.getTotalQuantity(),
                                selectedEntity.getTotalAmount(),
                                stockCountStr));
                    } else {
                        // 简洁显示格式：名称 ×数量 金额￥ 存:库存
                        lblLastSelectItem.setText(String.format("%s    ×%s    %s￥   %s",
                                selectedEntity.getCommodityName().trim(),
                                selectedEntity.getTotalQuantity(),
                                selectedEntity.getTotalAmount(),
                                stockCountStr));
                    }
                }
                // Panel visibility follows the setting on every render of the selected row. The
                // labels are only shown when the setting is on.
                lastSelectPanel.setVisible(ConfigProperties.isSalesShowSelectItem());

            } else {
                lbl.setForeground(Color.BLACK);
                lbl.setBackground(Color.WHITE);
                lbl.setFont(fontBody);
            }
            return super.customCellStyle(lbl, row, column);
        }

        @Override
        protected List<OrderItemDto> getData(Map<String, Object> params) {
            index = 0;
            return orderItems;
        }


        public void refresh() {
            search();
        }

        /** 调整行高以支持选中行的额外空间 */
        private void adjustRowHeightForSelection() {
            int selected = getSelectedRow();
            // The selected row gets 52 px and the others 40.
            int selectedHeight = normalRowHeight + 12;  // 选中行额外增加12像素

            for (int i = 0; i < getRowCount(); i++) {
                int rowHeight = (i == selected) ? selectedHeight : normalRowHeight;
                // Heights are set only when they differ, so unchanged rows trigger no relayout.
                if (getRowHeight(i) != rowHeight) {
                    setRowHeight(i, rowHeight);
                }
            }
        }

        @Override
        protected String[] getRowData(OrderItemDto e) {
            // index is incremented before use, so the first row shows 1. Every load must reset it
            // to 0 first, as getData and refreshColumns do.
            index++;

            String otherInfo = getOrderItemRemark(e);

            // 获取可见列列表
            List<SalesTableColumnConfig.Column> visibleColumns = columnConfig.getVisibleColumns();
            List<String> rowData = new ArrayList<>();

            // 根据可见列生成数据
            for (SalesTableColumnConfig.Column column : visibleColumns) {
                switch (column) {
                    case INDEX:
                        rowData.add(String.valueOf(index));
                        break;
                    case BARCODE:
                        rowData.add(e.getCommodityBarcode());
                        break;
                    case NAME:
                        rowData.add(e.getCommodityName());
                        break;
                    case UNIT:
                        // Null unit, spec and category become empty strings. Barcode and name are
                        // passed as they are.
                        rowData.add(e.getCommodityUnit() != null ? e.getCommodityUnit() : "");
                        break;
                    case SPEC:
                        rowData.add(e.getCommoditySpec() != null ? e.getCommoditySpec() : "");
                        break;
                    case CATEGORY:
                        rowData.add(e.getCategoryName() != null ? e.getCategoryName() : "");
                        break;
                    case ORIGINAL_PRICE:
                        rowData.add(Utils.formatNumber(e.getOriginalPrice()));
                        break;
                    case PRICE:
                        rowData.add(Utils.formatNumber(e.getFinalPrice()));
                        break;
                    case QUANTITY:
                        rowData.add(Utils.formatNumber(e.getTotalQuantity()));
                        break;
                    case AMOUNT:
                        rowData.add(Utils.formatMoney(e.getTotalAmount()));
                        break;
                    case STOCK:
                        rowData.add(Utils.formatNumber(e.getStockCount()));
                        break;
                    case REMARK:
                        rowData.add(otherInfo);
                        break;
                    case SALESPERSON:
                        rowData.add(e.getSalesperson() == null ? "" : e.getSalesperson().getNickname());
                        break;
                    default:
                        rowData.add("");
                        break;
                }
            }

            return rowData.toArray(new String[0]);
        }

        @Override
        protected String[] getColumnNames() {
            // 确保 columnConfig 已初始化
            if (columnConfig == null) {
                columnConfig = new SalesTableColumnConfig();
            }
            // 根据可见列配置动态生成列名
            List<SalesTableColumnConfig.Column> visibleColumns = columnConfig.getVisibleColumns();
            List<String> names = new ArrayList<>();

            // Names follow getVisibleColumns in the same order as getRowData, so header count and
            // cell count match.
            for (SalesTableColumnConfig.Column column : visibleColumns) {
                switch (column) {
                    case INDEX:
                        names.add(SalesPanel.this.getText("sequence"));
                        break;
                    case BARCODE:
                        names.add(SalesPanel.this.getText("barcode"));
                        break;
                    case NAME:
                        names.add(SalesPanel.this.getText("name"));
                        break;
                    case UNIT:
                        names.add("单位");
                        break;
                    case SPEC:
                        names.add("规格");
                        break;
                    case CATEGORY:
                        names.add("分类");
                        break;
                    case ORIGINAL_PRICE:
                        names.add(SalesPanel.this.getText("originalPrice", "原价"));
                        break;
                    case PRICE:
                        names.add(SalesPanel.this.getText("price"));
                        break;
                    case QUANTITY:
                        names.add(SalesPanel.this.getText("quantity"));
                        break;
                    case AMOUNT:
                        names.add(SalesPanel.this.getText("amount"));
                        break;
                    case STOCK:
                        names.add("库存");
                        break;
                    case REMARK:
                        names.add(SalesPanel.this.getText("remarks", "备注"));
                        break;
                    case SALESPERSON:
                        names.add(SalesPanel.this.getText("salesPersonName", "营业员"));
                        break;
                    default:
                        names.add(column.getDisplayName());
                        break;
                }
            }

            return names.toArray(new String[0]);
        }
    }


    /**
     * Quantities are summed per commodity id into one batch change. If del is false, each quantity
     * is negated first, so lines of 2 and 3 for one commodity send -5. A null del throws on
     * unboxing.
     */
    public void goodsStockChange(List<OrderItemDto> itemDtos, Boolean del) {
        Map<Long, BigDecimal> idNumber = new HashMap<>();
        for (OrderItemDto itemDto : itemDtos) {
            BigDecimal actualQuantity = itemDto.getActualQuantity();
            if(!del) {
                actualQuantity = actualQuantity.multiply(BigDecimal.valueOf(-1));
            }
            BigDecimal number = idNumber.get(itemDto.getCommodityId());
            if (number != null) {
                actualQuantity = number.add(actualQuantity);
            }
            idNumber.put(itemDto.getCommodityId(), actualQuantity);
        }
        StockSynchronized.goodsStockChangeBatch(idNumber);
    }
    /**
     * This always runs with isDownOrder true, so the stock setting is consulted.
     */
    private boolean goodsStockChange(OrderItemDto itemDto, Boolean del) {
        return goodsStockChange(itemDto, del, Boolean.TRUE);
    }
    /**
     * 修改商品库存数量
     * del 为 false 时按负数量变更库存
     * isDownOrder = true 进行库存检查
     */
    private boolean goodsStockChange(OrderItemDto itemDto, Boolean del, Boolean isDownOrder) {
        //1,商品的id为空,不执行
        Long commodityId = itemDto.getCommodityId();
        Long id = itemDto.getCommodityId();
        // Items whose id fails Utils.greaterZero count as passing, and stock is not touched.
        if (!Utils.greaterZero(commodityId)) {
            return true;
        }

        Integer salesType = itemDto.getSalesType();
        // changeNumber is this item's quantity plus every line of the same commodity already in
        // orderItems. With stock 5, an existing line of 3 and a new line of 3, the check compares
        // 5 against 6.
        BigDecimal changeNumber = itemDto.getActualQuantity();
        for (OrderItemDto orderItem : orderItems) {
            if (id.equals(orderItem.getCommodityId())) {
                BigDecimal actualQuantity = orderItem.getActualQuantity();
                changeNumber = changeNumber.add(actualQuantity);
            }
        }
        GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(id);

        //没有库存记录,直接返回
        if (goodsStockDto == null) {
            return true;
        }
        // The stock count is set before any check, so the item carries the current remaining count
        // even when the sale is blocked.
        itemDto.setStockCount(goodsStockDto.getPackageRemainCount());
        boolean stockCheck = false;

        // The stock check applies only when isDownOrder is true and the stock setting is positive.
        if (isDownOrder) {
            stockCheck = Config.getStockInadequate() > 0;
        }
        //2,是否做扣减
        if (!del) {
            //是标准商品且需要库存检查
            if ((Utils.ZERO.equals(salesType) || Utils.ONE.equals(salesType)) && stockCheck) {
                BigDecimal goodsStockNumber = null;
                if (goodsStockDto != null) {
                    goodsStockNumber = goodsStockDto.getPackageRemainCount();
                }

                // Stock below the required total blocks the sale only when the setting is 1. Any
                // other positive setting only warns and still returns true. A null remaining count
                // skips the check.
                if (goodsStockNumber != null && goodsStockNumber.compareTo(changeNumber) == -1) {
                    if (Config.getStockInadequate() == 1) {
                        MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_BAN_SALE);
                        return false;
                    }
                    MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_TIPS);
                }
                return true;
            }
            // With del false and isDownOrder true, nothing is changed.
            if (isDownOrder) {
                return true;
            }
            // Stock is only decreased when isDownOrder is false. It decreases by the summed total,
            // including matching lines already in the order.
            changeNumber = changeNumber.multiply(BigDecimal.valueOf(-1));
        }
        // When del is true, the summed total is added back unnegated.
        StockSynchronized.goodsStockChange(id, changeNumber);
        return true;
    }

    /**
     * 成本限制验证
     */
    public static boolean costLimit(OrderItemDto itemDto){
        GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(itemDto.getCommodityId());
        BigDecimal costPrice = BigDecimal.ZERO;
        if(goodsStockDto != null){
            costPrice = goodsStockDto.getCostPrice();
        }
        BigDecimal originalPrice = itemDto.getOriginalPrice();
        if(costPrice != null) {
            int priceBelowCost = Config.getPriceBelowCost();
            // A missing stock record gives a cost of zero, so only a negative price would fall
            // below it. A null cost skips the check. Setting 1 blocks, 2 warns, and any other
            // value allows silently.
            if(originalPrice.compareTo(costPrice) == -1){
                if(priceBelowCost == 1){
                    MessageDialog.show(MessageConstant.MSG_SALES_PRICE_IS_LESS_THAN_COST_BAN_SALE +
                            String.format("-【%s】", costPrice.toString())
                    );
                    return false;
                }else if(priceBelowCost == 2){
                    MessageDialog.show(MessageConstant.MSG_SALES_PRICE_IS_LESS_THAN_COST_TIPS +
                            String.format("-【%s】", costPrice.toString())
                    );
                }
            }
        }
        return true;
    }


    /**
     * 整单折扣的成本限制验证
     */
    public static boolean costLimits(List<OrderItemDto> itemDtos, BigDecimal value) {
        // Messages for all lines go into one HTML dialog, one line per item. The dialog shows only
        // if at least one line is below cost under mode 1 or 2. The method returns false if any
        // line hit mode 1, and an empty list returns true with no dialog.
        StringBuffer message = new StringBuffer();
        boolean falg = true;
        int count = 0;
        message.append("<html> ");
        for (int i = 0; i < itemDtos.size(); i++) {
            OrderItemDto orderItemDto = itemDtos.get(i);
            // value is a percentage. It is turned into a factor rounded HALF_UP to two places
            // before multiplying, so 85 gives 0.85 and a price of 10.00 becomes 8.5000, while 85.5
            // gives 0.86, not 0.855.
            BigDecimal multiply = itemDtos.get(i).getOriginalPrice().multiply(value.divide(BigDecimal.valueOf(100),2, BigDecimal.ROUND_HALF_UP));
            GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(itemDtos.get(i).getCommodityId());
            // The message prefix is the commodity name, despite the variable's name.
            String commodityBarcode = itemDtos.get(i).getCommodityName();
            BigDecimal costPrice = BigDecimal.ZERO;
            if (goodsStockDto != null) {
                costPrice = goodsStockDto.getCostPrice();
            }

            // The first item's isNoDiscount flag decides for every line, so the whole list is
            // either checked or skipped together.
            if (!itemDtos.get(0).isNoDiscount()) { // 如果这单没有折扣了，就不触发价格低于成本的判断
                BigDecimal originalPrice = multiply;
                if (costPrice != null) {
                    int priceBelowCost = Config.getPriceBelowCost();
                    if (originalPrice.compareTo(costPrice) == -1) {
                        if (priceBelowCost == 1) {
                            message.append(commodityBarcode + MessageConstant.MSG_SALES_PRICE_IS_LESS_THAN_COST_BAN_SALE +
                                    String.format("-【%s】", costPrice.toString()) + "<br>"
                            );
                            count++;
                            falg = false;
                        } else if (priceBelowCost == 2) {
                            message.append(commodityBarcode + MessageConstant.MSG_SALES_PRICE_IS_LESS_THAN_COST_TIPS +
                                    String.format("-【%s】", costPrice.toString()) + "<br>"
                            );
                            count++;
                        }
                    }
                }
            }
        }
        message.append("</html>");
        if (count > 0) {
            MessageDialog.show(message.toString());
        }

        return falg;
    }

}
