package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.CompanySettlement;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.CompanySettlementType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class StockBillPanel extends JTabbedPane implements ILoad {

    class CompanySettlementPanel extends JPanel implements ILoad {

        private JButton btnSearch;
        private JSumPageTable<CompanySettlement> tbAllocationList; //结算记录列表
        private JDatePicker dpPurchaseBeginTime; //组货开始日期
        private JDatePicker dpPurchaseEndTime; //组货结束日期
        private JTextField txtWaterCode; //流水单号
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbStatus; //审核状态
        private JTextField txtCompany; //供应商
        private JDatePicker dpReviewBeginTime; //验货开始日期
        private JDatePicker dpReviewEndTime; //验货结束日期
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JDataTable orderItemTable;
        private JButton btnSearch2; //搜索按钮
        private JPanel exactSearchPanel;

        private CompanySettlement companySettlement;
        private CompanySettlementType type;

        private void bindListener() {
            //查看 调拨商品明细
            tbAllocationList.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only single clicks reload the details, and super still gets the event so
                    // double-click handling keeps working.
                    if (e.getClickCount() == 1) {
                        companySettlement = tbAllocationList.getSelectedEntity();
                        orderItemTable.search();
                    }
                    super.mouseClicked(e);
                }
            });
            btnSearch.addActionListener(e -> {
                doSearch();
            });
            // Reuses the first listener on btnSearch, so both buttons run doSearch; this relies on
            // the lambda above being the first listener added.
            btnSearch2.addActionListener( btnSearch.getActionListeners()[0]);
        }

        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            // Only pickers that hold a date add a parameter, keyed by the picker's name and cut to
            // day precision.
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime)
                    .forEach(c -> {
                        if (c.getDate() != null) {
                            params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                        }
                    });
            // Index 0 of each combo box adds no filter; later entries send their int value under
            // the combo box's name.
            Stream.of(cmbStatus, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            if (Utils.isNotEmpty(txtWaterCode.getText())) {
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
            // The supplier id is carried in the field's component name, not its text, so typing
            // into the field alone adds no filter.
            if (Utils.isNotEmpty(txtCompany.getName())) {
                params.put("companyId", txtCompany.getName());
            }
            // The settlement type is always sent, so type must be set before the first search.
            params.put("type", type.name());
            tbAllocationList.search(params);
            // After the list reloads, the detail table follows whatever row is still selected.
            if (tbAllocationList.getSelectedEntity() != null) {
                companySettlement = tbAllocationList.getSelectedEntity();
                orderItemTable.search();
            }
        }


        class OperateMouseListener extends HoverMouseListener {

            @Override
            public void mousePressed(MouseEvent e) {
                // The visibility is read again after the toggle, so btnSearch is shown exactly
                // while the exact search panel is hidden.
                exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                btnSearch.setVisible(!exactSearchPanel.isVisible());
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                e.getComponent().setBackground(Utils.RGB(220, 231, 225));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }

    }


    /**
     * The command is stored as the button name, and a null listener leaves the button without one.
     */
    private JButton createButton(String text, String cmd, ActionListener listener) {
        JButton btn = new JConfirmButton();
        btn.setText(text);
        btn.setName(cmd);
        if (listener != null) {
            btn.addActionListener(listener);
        }
        btn.setFocusPainted(false);
        return btn;
    }

    /**
     * True only for an allocation application whose in-shop differs from the current user's shop;
     * null gives false.
     */
    private boolean isOtherShopApplication(GoodsOrderDto goodsOrderDto) {
        if (goodsOrderDto == null) {
            return false;
        }
        // The shop id is cut to int and then boxed as a Long, because Long.equals is true only for
        // another Long with the same value.
        Long shopId = (long) ConfigProperties.getUserShop().getId().intValue();
        if (goodsOrderDto.getType() == StockType.stock_allocation_application && !shopId.equals(goodsOrderDto.getInShopId())) {
            return true;
        }
        return false;
    }

    private boolean isOverApplication(GoodsOrderDto goodsOrderDto) {
        if (goodsOrderDto == null) {
            return false;
        }
        Long shopId = (long) ConfigProperties.getUserShop().getId().intValue();
        if (goodsOrderDto.getType() == StockType.stock_allocation_application && goodsOrderDto.getPurchaseStatus() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Detail table for one goods order; its rows are the order's items.
     */
    abstract class OrderItemTable extends JDataTable<GoodsItemDto> {
        GoodsOrderDto goodsOrderDto;
        StockType stockType;
        Integer index = 0;

        OrderItemTable(StockType stockType) {
            this.stockType = stockType;
            // Below a 1.33 display scale, only these wider bill types get a horizontal scroll bar.
            if (MainFrame.getScaleX() < 1.33) {
                switch (stockType) {
                    case purchase_reservation_purchase:
                    case material_purchase_purchase:
                    case material_purchase_purchase_refund:
                    case stock_inventory:
                        showHorizontalScrollBar();
                        break;
                }
            }
        }

        /**
         * This search does nothing; callers must use search(Long) so the order is loaded first.
         */
        @Override
        @Deprecated
        public void search() {

        }

        /**
         * A null or non-positive id clears the order, but a failed lookup keeps the order that was
         * loaded before.
         */
        public void search(Long id) {
            if (id != null && id > 0) {
                ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService().findGoodsOrder(stockType, id);
                if (result.isSuccess()) {
                    this.goodsOrderDto = result.getResult();
                }
            } else {
                this.goodsOrderDto = null;
            }
            // Rows are reloaded only after goodsOrderDto is updated, so they match the current
            // order.
            super.search();
            // The first row is selected and scrolled into view only when the order has items.
            if (goodsOrderDto != null && goodsOrderDto.getOrderItems() != null && goodsOrderDto.getOrderItems().size() > 0) {
                this.getSelectionModel().setLeadSelectionIndex(0);
                this.getSelectionModel().setLeadSelectionIndex(0);
                this.getSelectionModel().setSelectionInterval(0, 0);

                this.scrollRectToVisible(getCellRect( 0, 0, true));
            }
        }

        @Override
        protected List<GoodsItemDto> getData(Map<String, Object> params) {
            index = 0;
            // With no order loaded the table gets an empty list rather than null.
            if (goodsOrderDto == null) {
                return new ArrayList<>();
            }
            return goodsOrderDto.getOrderItems();
        }

        @Override
        protected int[] getColumnWidth() {
            return new int[]{60, 110, 110, 70, 90};
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{0, 2, 2, 0};
        }

    }

    /**
     * Handles the toolbar buttons of one order table and reloads parent after a successful delete.
     */
    class OperateActionListener implements ActionListener {

        OrderItemTable orderItemTable;
        ILoad parent;

        OperateActionListener(ILoad parent, OrderItemTable orderItemTable) {
            this.parent = parent;
            this.orderItemTable = orderItemTable;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JButton button = (JButton) e.getSource();
            // Dispatches on the button name, which createButton sets from cmd, so names such as
            // "printLable" must match exactly.
            switch (button.getName()) {
                case "delete": {
                    // Checks run in order: permission for the bill type, then own shop, then a
                    // status that is not above zero.
                    if (!Common.isStockItemDelete(orderItemTable.goodsOrderDto.getType())) {
                        // Full-width spaces are removed from the type title before it goes into
                        // the message.
                        MessageDialog.show(String.format("没有删除%s权限", orderItemTable.goodsOrderDto.getType().getTitle().replaceAll("\u3000", "")));
                        return;
                    }
                    GoodsOrderDto goodsOrderDto = orderItemTable.goodsOrderDto;
                    if (isOtherShopApplication(goodsOrderDto)) {
                        MessageDialog.show("不能删除其他门店的申请单");
                        return;
                    }
                    if (Utils.greaterZero(goodsOrderDto.getStatus())) {
                        MessageDialog.show(MessageConstant.MSG_DELETE_STOCK_ERROR);
                        return;
                    }
                    ServiceResult<String> result = GetSqlite.getInstance().getGoodsOrderService().deleteGoodsOrder(orderItemTable.goodsOrderDto.getId(), orderItemTable.goodsOrderDto.getType());
                    if (result.isSuccess()) {
                        MessageDialog.show(MessageConstant.MSG_DELETE_SUCCESS);
                        parent.load();
                    }
                    MessageDialog.show(result.getMsg());
                    break;
                }
                case "print": {
                    // A bill with status ZERO prints only when the config allows unapproved
                    // printing.
                    if(!ConfigProperties.isShowUnapprovedPrint() && Utils.ZERO.equals(orderItemTable.goodsOrderDto.getStatus())){
                        MessageDialog.show("未审核不能打印");
                       return;
                    }
                    if (!Common.showPrice(orderItemTable.goodsOrderDto.getType())) {
                        MessageDialog.show(Common.getPriceMsg(orderItemTable.goodsOrderDto.getType()));
                        return;
                    }
                    if (!Common.isStockItemPrint(orderItemTable.goodsOrderDto.getType())) {
                        MessageDialog.show(String.format("没有打印%s权限", orderItemTable.goodsOrderDto.getType().getTitle().replaceAll("\u3000", "")));
                        return;
                    }
                    // A print failure is shown to the user, while the preview below only prints
                    // the stack trace.
                    try {
                        GetSqlite.getInstance().getGoodsOrderService().print(orderItemTable.goodsOrderDto);
                    } catch (Exception ex) {
                        MessageDialog.show(ex.getMessage());
                    }
                    break;
                }
                case "printLable": {
                    if(!ConfigProperties.isShowUnapprovedPrint() && Utils.ZERO.equals(orderItemTable.goodsOrderDto.getStatus())){
                        MessageDialog.show("未审核不能打印");
                        return;
                    }
                    if (!Common.showPrice(orderItemTable.goodsOrderDto.getType())) {
                        MessageDialog.show(Common.getPriceMsg(orderItemTable.goodsOrderDto.getType()));
                        return;
                    }
                    if (!Common.isStockItemPrint(orderItemTable.goodsOrderDto.getType())) {
                        MessageDialog.show(String.format("没有打印%s权限", orderItemTable.goodsOrderDto.getType().getTitle().replaceAll("\u3000", "")));
                        return;
                    }
                    GetSqlite.getInstance().getGoodsOrderService().printLable(orderItemTable.goodsOrderDto);
                    break;
                }
                case "printReceiptPreview":{
                    try {
                        GetSqlite.getInstance().getGoodsOrderService().print(orderItemTable.goodsOrderDto);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                }

            }
        }
    }
}
