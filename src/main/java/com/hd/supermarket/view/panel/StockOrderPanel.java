package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDateDialog;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.VFlowLayout;
import com.hd.supermarket.swing.ui.CustomScrollBarUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.InputDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import com.hd.supermarket.view.dialog.SelectStockOrderDialog;
import com.hd.supermarket.view.dialog.StockMaterialEditDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The constructor builds all components before binding listeners and starting a new order, so
 * after construction tbody, operateButtonList and orderInfoDto are all set; load from ILoad
 * applies the stock-type rules for buttons and labels and then refreshes the rows.
 */
public class StockOrderPanel extends JPanel implements ILoad {
    /**
     * Parent window for the quantity, price, amount and validity number dialogs; starts as
     * MainFrame and can be replaced through setOwner, while the give dialog is opened without it.
     */
    private Window owner;

    /**
     * Parent edit panel passed to the constructor; doAction refreshes it after a row edit, falling
     * back to StockEditPanel.getInstance() when it is null, and the Enter key handler moves focus
     * to its search field.
     */
    private StockEditPanel stockEditPanel;

    /**
     * When true, showPrice returns false, so prices and amounts are masked by hideText and the
     * amount labels are hidden by load.
     */
    private boolean isCommodity;

    /**
     * Reloads only the header row; the item rows pick up the new flag the next time they are
     * loaded.
     */
    public void setCommodity(boolean isCommodity) {
        this.isCommodity = isCommodity;
        header.load();
    }

    public boolean isCommodity() {
        return isCommodity;
    }

    /**
     * Current order; getOrderInfoDto, getStep, getSelectedEntity and addData create a new one
     * through newOrder when it is null.
     */
    protected GoodsOrderDto orderInfoDto;

    /**
     * Replaces the order without refreshing the rows, then stores the company info back on it and
     * reprices its items for the given shop through updateCompanyInfo; callers still need load or
     * refresh to show the result.
     */
    public void setOrderInfoDto(Long shopId, GoodsOrderDto orderInfoDto) {
        this.orderInfoDto = orderInfoDto;

        updateCompanyInfo(shopId, orderInfoDto.getCompanyInfo());
    }

    public GoodsOrderDto getOrderInfoDto() {
        if (orderInfoDto == null) {
            newOrder();
        }

        return orderInfoDto;
    }

    /**
     * Step of the order as kept by the DTO; load shows the approval stamp and hides the operation
     * buttons when it is 3 or 4.
     */
    public int getStep() {
        if (orderInfoDto == null) {
            newOrder();
        }
        return orderInfoDto.getStep();
    }

    /**
     * True for loss orders unless their loss type is Overflow; such orders keep item quantities as
     * negative numbers, which setUpdateCount and addData enforce.
     */
    private boolean isStockLoss() {
        return stockType == StockType.stock_loss_loss &&
                !StockLossType.Overflow.equals(getOrderInfoDto().getStockLossType());
    }

    /**
     * When the selected item is outside the rendered window, startIndex jumps to it and refresh
     * clamps the window so it stays full, then the viewport scrolls to the row; otherwise
     * adjusView only nudges the scroll position.
     */
    public void showSelectedItem() {
        if (getSelectedItemPanel() == null) {
            // Example: 100 items, itemIndex 90 and startIndex 0: startIndex becomes 90, refresh
            // clamps it to 70, and the selected row is the 21st rendered one.
            startIndex = itemIndex;
            refresh();
            if (getSelectedItemPanel() != null) {
                scrollPane.getViewport().setViewPosition(getSelectedItemPanel().getLocation());
            }
        } else {
            adjusView();
        }
    }

    /**
     * Runs one named action from a button, hotkey or double press. deleteOrder and handOrder act
     * on the whole order and return at once; every other name needs a selected item and ends by
     * reloading this panel and refreshing the parent's commodity view. It relies on orderInfoDto
     * being set, which the constructor ensures.
     */
    public void doAction(String name) {
        // Every action, including ones later cancelled, first clears the order's version and hides
        // the income/change overlay.
        orderInfoDto.setVersion(null);
        hideIncomeAndChange();

        switch (name) {
            case "handOrder":
                // Opens the held-order picker for this panel's stock type; the chosen order
                // replaces orderInfoDto and the edit panel's load redisplays it, so this branch
                // skips the row reload below.
                SelectStockOrderDialog.loadDialog(stockType, stockType, 0, false, order -> {
                    orderInfoDto = order;

                    StockEditPanel.getInstance().load();
                });
                return;
            case "deleteOrder":
                // Clearing the whole order needs confirmation and is then delegated to the edit
                // panel.
                if (!ConfirmDialog.show("你确定要清空？")) {
                    return;
                }

                StockEditPanel.getInstance().deleteOrder();
                return;
            default:

                // Row actions apply to the item at itemIndex; an empty order or an index out of
                // range gives null and the action does nothing.
                GoodsItemDto selectItem = getSelectedEntity();
                if (null == selectItem) return;
                switch (name) {
                    case "material":
                        // The material dialog gets the order id through the item, and its callback
                        // only marks the order step as updated.
                        selectItem.setOrderId(orderInfoDto.getId());
                        StockMaterialEditDialog.loadDialog(MainFrame.getInstance(), selectItem, stockType, item -> {
                            orderInfoDto.updateStep();
                        });
                        break;
                    case "production": {
                        setUpdateProduceDate(selectItem);
                        break;
                    }

                    case "validity":
                        // The dialog starts from the current shelf life, with null shown as zero;
                        // the entered value is made positive with abs() before setUpdateShelfLife,
                        // and a null value is accepted without any change.
                        JNumberDialog.loadDialog(owner, "请输入天数",
                                false, BigDecimal.valueOf((selectItem.getShelfLife() == null ? Utils.ZERO
                                        : selectItem.getShelfLife()).intValue()), (value) -> {
                                    if (null == value) return Boolean.TRUE;
                                    value = value.abs();

                                    return setUpdateShelfLife(value, selectItem);
                                });

                        break;
                    case "quantity":
                        // Starts from the current effective count; setUpdateCount validates the
                        // entry and handles the sign for loss orders.
                        JNumberDialog.loadDialog(owner, "请输入数量",
                                false, selectItem.getEffectiveCount(), (value) -> {
                                    if (null == value) return Boolean.TRUE;

                                    return setUpdateCount(value, selectItem);
                                });

                        break;

                    case "give":
                        // Loss orders have no give quantity, so this returns before the reload
                        // below.
                        if (stockType == StockType.stock_loss_loss) return;

                        JNumberDialog.loadDialog("请输入赠送数量",
                                false, selectItem.getGiveCount(), (value) -> {
                                    if (null == value) return Boolean.TRUE;

                                    return setUpdateGiveCount(value, selectItem);
                                });

                        break;

                    case "price":

                        // When prices are hidden for this stock type or for commodity mode, the
                        // message from showMsg is shown and nothing is edited or reloaded.
                        if (!showPrice()) {
                            MessageDialog.show(showMsg());
                            return;
                        }

                        JNumberDialog.loadDialog(owner, "请输入价格",
                                false, selectItem.getPrice(), (value) -> {
                                    if (value == null) return Boolean.TRUE;

                                    return setUpdatePrice(value, selectItem);
                                });

                        break;

                    case "amount":
                        // The entered value is a line total; setUpdateAmount derives the unit
                        // price from it.
                        JNumberDialog.loadDialog(owner, "请输入金额",
                                false, selectItem.getTotalAmount(), (value) -> {
                                    if (value == null) return Boolean.TRUE;

                                    return setUpdateAmount(value, selectItem);
                                });

                        break;
                    case "deleteRow": {
                        // Removes the selected row; the reload below redraws the list with the
                        // shifted window.
                        setDeleteRow();
                        break;
                    }
                    case "remark": {
                        // Whether the remark was empty is captured before the dialog, because a
                        // first remark adds a remark line to the row, and the view then scrolls to
                        // 20 pixels below the row's top to keep it in sight.
                        boolean isEmpty = Utils.isEmpty(getSelectedEntity().getRemark());
                        InputDialog.loadDialog(MainFrame.getInstance(), "请输入备注",
                                getSelectedEntity().getRemark(), (text) -> {
                                    getSelectedEntity().setRemark(text);
                                    if (isEmpty && Utils.isNotEmpty(text)) {
                                        StockOrderPanel.OrderItemPanel orderItemPanel = getSelectedItemPanel();
                                        if (orderItemPanel != null) {
                                            Point point = getSelectedItemPanel().getLocation();
                                            point.y += 20;
                                            scrollPane.getViewport().setViewPosition(point);
                                        }
                                    }
                                });
                        break;
                    }
                    default:
                        break;
                }
                // The reload runs as soon as the dialog call returns, for every row action that
                // reaches here, whether or not the value changed.
                load();
                if (stockEditPanel != null) {
                    stockEditPanel.refresh("commodity");
                } else {
                    StockEditPanel.getInstance().refresh("commodity");
                }
                return;
        }
    }

    /**
     * Opens the date picker and stores the chosen date string; an empty result means no change and
     * gives FALSE. calculateOrder later parses this string as yyyy-MM-dd to work out the expire
     * date.
     */
    private Boolean setUpdateProduceDate(GoodsItemDto selectItem) {
        String date = JDateDialog.loadDialog();
        if (Utils.isNotEmpty(date)) {
            selectItem.setProduceDate(date);
            getOrderInfoDto().updateStep();
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Rejects negative values and values outside Utils.checkQty, showing a message and returning
     * false; an accepted value is stored as whole days, so 7.9 becomes 7.
     */
    private Boolean setUpdateShelfLife(BigDecimal value, GoodsItemDto selectItem) {
        if (value.compareTo(BigDecimal.ZERO) == -1) {
            MessageDialog.show(MessageConstant.MSG_SHELF_LIFE + MessageConstant.MSG_NOT_NEGATIVE_NUM);
            return false;
        }
        if (!Utils.checkQty(value)) {
            MessageDialog.show(MessageConstant.MSG_SHELF_LIFE + MessageConstant.MSG_MUST_QTY_INTERVAL);
            return false;
        }
        selectItem.setShelfLife(value.intValue());
        getOrderInfoDto().updateStep();
        return Boolean.TRUE;
    }

    /**
     * Validates and stores a new effective count, then moves the item to the front for
     * split-material orders through sortItem. For loss orders the value is made positive before
     * the checks and negative after them, so entering -5 or 5 both store -5.
     */
    private Boolean setUpdateCount(BigDecimal value, GoodsItemDto selectItem) {
        if (isStockLoss()) {
            value = value.abs();
        }
        if (value.compareTo(BigDecimal.ZERO) == -1) {
            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_NOT_NEGATIVE_NUM);
            return false;
        }
        if (!Utils.checkQty(value)) {
            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
            return false;
        }
        // 报损单数量按负数保存
        if (isStockLoss()) {
            value = BigDecimal.ZERO.subtract(value.abs());
        }
        // For material sales with the inadequate-stock check on, the value is compared with the
        // item's package remain count: Config.getStockInadequate() 1 rejects it, 2 warns and still
        // saves it, any other mode saves it silently. Example: 3 in stock and 5 entered gives a
        // refusal under mode 1, and a warning followed by storing 5 under mode 2.
        if (stockType == StockType.material_purchase_sales && Config.isStockInadequateInvoice()) {
            BigDecimal remainCount = selectItem.getPackageRemainCount();
            if (remainCount.compareTo(value) == -1) {
                int inadequate = Config.getStockInadequate();
                if (inadequate == 1) {
                    MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_BAN_SALE);
                    return false;
                }
                if (inadequate == 2) {
                    MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_TIPS);
                }
            }
        }
        selectItem.setEffectiveCount(value);
        getOrderInfoDto().updateStep();
        sortItem(selectItem);
        return Boolean.TRUE;
    }

    /**
     * Validates and stores a new give count. For wholesale stock types the user must pass
     * PermissionCheckDialog with the give right for this quantity; a refusal clears the SalesPanel
     * authorizer and returns false without changing the item.
     */
    private Boolean setUpdateGiveCount(BigDecimal value, GoodsItemDto selectItem) {
        if (value.compareTo(BigDecimal.ZERO) == -1) {
            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_NOT_NEGATIVE_NUM);
            return false;
        }
        if (!Utils.checkQty(value)) {
            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
            return false;
        }
        Long authorizerId = null;
        if (Common.isWholesale(stockType)) {
            if (!PermissionCheckDialog.loadDialog(Session.currentSession().getUserThrones(),
                    UserThronesEntity::getGivefood, value, null)) {
                authorizerId = SalesPanel.getInstance().getAuthorizerId();
                SalesPanel.getInstance().clearAuthorizer();
                return false;
            }
            // The log remark joins the stock type title, the order's water code when there is one,
            // and the name, barcode and give count currently on the item, and is written under the
            // authorizer SalesPanel holds before that authorizer is cleared.
            String remark = stockType.getTitle() + " ";
            if (Utils.isNotEmpty(getOrderInfoDto().getWaterCode())) {
                remark = remark + "单号:" + getOrderInfoDto().getWaterCode();
            }
            remark = remark + "商品: " + selectItem.getGoodsName() + ", 条码: "
                    + selectItem.getBarcode() + ", 数量: " + selectItem.getGiveCount();
            authorizerId = SalesPanel.getInstance().getAuthorizerId();
            GetSqlite.getInstance().getOperateLogService().orderOperate("赠送", authorizerId, remark);
            SalesPanel.getInstance().clearAuthorizer();
        }
        selectItem.setGiveCount(value);
        getOrderInfoDto().updateStep();
        sortItem(selectItem);
        return Boolean.TRUE;
    }

    /**
     * Validates and stores a new retail price; for the four material purchase and sales types the
     * value must be non-negative and pass Utils.checkPrice.
     */
    private Boolean setUpdateSalesPrice(BigDecimal value, GoodsItemDto selectItem) {
        if (stockType != StockType.material_purchase_purchase
                && stockType != StockType.material_purchase_purchase_refund
                && stockType != StockType.material_purchase_sales
                && stockType != StockType.material_purchase_sales_refund) {
            MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_NOT_ALLOW_EDIT);
        } else {
            if (value.compareTo(BigDecimal.ZERO) == -1) {
                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_GREATER_ZERO);
                return false;
            }
            if (!Utils.checkPrice(value)) {
                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                return false;
            }
        }
        // Only material purchase checks the edit right. An OrderItemDto is built just to describe
        // the change to PermissionCheckDialog and SalesPanel.costLimit; its original price falls
        // back to the sales price when the item's original price is not above zero.
        if (stockType == StockType.material_purchase_purchase) {
            OrderItemDto orderItemDto = new OrderItemDto();
            orderItemDto.setCommodityName(selectItem.getGoodsName());
            orderItemDto.setCommodityBarcode(selectItem.getBarcode());
            orderItemDto.setQuantity(selectItem.getEffectiveCount());
            orderItemDto.setCommodityId(selectItem.getGoodsId());
            orderItemDto.setOriginalPrice(selectItem.getOrginalPrice());
            if (!Utils.greaterZero(orderItemDto.getOriginalPrice())) {
                orderItemDto.setOriginalPrice(selectItem.getSalesPrice());
            }
            orderItemDto.setActualPrice(selectItem.getSalesPrice());
            orderItemDto.setOriginalPriceBeforEdit(orderItemDto.getOriginalPrice());
            // 改价百分比，用于权限校验
            BigDecimal checkValue = orderItemDto.getOriginalPriceBeforEdit().compareTo(BigDecimal.ZERO) == 0
                    ? BigDecimal.ZERO
                    : value.multiply(new BigDecimal(100)).divide(orderItemDto.getOriginalPriceBeforEdit(), 0, BigDecimal.ROUND_HALF_UP);
            if (!PermissionCheckDialog.loadDialog(Session.currentSession().getUserThrones(),
                    UserThronesEntity::checkEditprice, checkValue, orderItemDto)) {
                return false;
            }
            boolean costLimit = SalesPanel.costLimit(orderItemDto);
            if (!costLimit) {
                return false;
            }
            // The remark is built from the order's water code and the item's name, barcode and
            // prices, and is logged with the SalesPanel authorizer, which is then cleared.
            String remark = stockType.getTitle() + " ";
            if (Utils.isNotEmpty(getOrderInfoDto().getWaterCode())) {
                remark = remark + "单号:" + getOrderInfoDto().getWaterCode();
            }
            remark = remark + "商品: " + orderItemDto.getCommodityName() + ", 条码: "
                    + orderItemDto.getCommodityBarcode();
            remark = remark + "原价: " + orderItemDto.getOriginalPriceBeforEdit() + "元, 新价: "
                    + orderItemDto.getOriginalPrice() + "元";
            GetSqlite.getInstance().getOperateLogService()
                    .orderOperate("改零售价", SalesPanel.getInstance().getAuthorizerId(), remark);
            SalesPanel.getInstance().clearAuthorizer();
        }
        // Stored at ConfigProperties.getShowStock3Decimal() decimals, rounding down, so with 2
        // decimals 3.456 becomes 3.45; editPrice ONE marks the price as the entered value.
        selectItem.setSalesPrice(value.setScale(ConfigProperties.getShowStock3Decimal(), BigDecimal.ROUND_DOWN));
        selectItem.setEditPrice(Utils.ONE);
        getOrderInfoDto().updateStep();
        sortItem(selectItem);
        return Boolean.TRUE;
    }

    /**
     * Validates and stores a new unit price. Split-material orders only reject negatives; other
     * types also need Utils.checkPrice. Wholesale types go through the edit-price permission and
     * cost-limit checks and are logged before the price is written.
     */
    private Boolean setUpdatePrice(BigDecimal value, GoodsItemDto selectItem) {
        if (StockType.stock_split_material == stockType) {
            if (value.compareTo(BigDecimal.ZERO) == -1) {
                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_NOT_NEGATIVE_NUM);
                return false;
            }
        } else {
            if (value.compareTo(BigDecimal.ZERO) == -1) {
                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_GREATER_ZERO);
                return false;
            }
            if (!Utils.checkPrice(value)) {
                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                return false;
            }
        }
        if (Common.isWholesale(stockType)) {
            OrderItemDto orderItemDto = new OrderItemDto();
            orderItemDto.setCommodityName(selectItem.getGoodsName());
            orderItemDto.setCommodityBarcode(selectItem.getBarcode());
            orderItemDto.setQuantity(selectItem.getEffectiveCount());
            orderItemDto.setCommodityId(selectItem.getGoodsId());
            orderItemDto.setOriginalPrice(selectItem.getOrginalPrice());
            if (!Utils.greaterZero(orderItemDto.getOriginalPrice())) {
                orderItemDto.setOriginalPrice(selectItem.getPrice());
            }
            orderItemDto.setActualPrice(selectItem.getPrice());
            orderItemDto.setOriginalPriceBeforEdit(orderItemDto.getOriginalPrice());
            // Permission is checked against the new price as a whole percentage of the original
            // price, rounded half up: an original of 20 and a new price of 15 give 75, and an
            // original of zero gives 0.
            BigDecimal checkValue = orderItemDto.getOriginalPriceBeforEdit().compareTo(BigDecimal.ZERO) == 0
                    ? BigDecimal.ZERO
                    : value.multiply(new BigDecimal(100)).divide(orderItemDto.getOriginalPriceBeforEdit(), 0, BigDecimal.ROUND_HALF_UP);
            if (!PermissionCheckDialog.loadDialog(Session.currentSession().getUserThrones(),
                    UserThronesEntity::checkEditprice, checkValue, orderItemDto)) {
                return false;
            }
            boolean costLimit = SalesPanel.costLimit(orderItemDto);
            if (!costLimit) {
                return false;
            }
            String remark = stockType.getTitle() + " ";
            if (Utils.isNotEmpty(getOrderInfoDto().getWaterCode())) {
                remark = remark + "单号:" + getOrderInfoDto().getWaterCode();
            }
            remark = remark + "商品: " + orderItemDto.getCommodityName() + ", 条码: "
                    + orderItemDto.getCommodityBarcode();
            remark = remark + "原价: " + orderItemDto.getOriginalPriceBeforEdit() + "元, 新价: "
                    + orderItemDto.getOriginalPrice() + "元";
            GetSqlite.getInstance().getOperateLogService()
                    .orderOperate("改价", SalesPanel.getInstance().getAuthorizerId(), remark);
            SalesPanel.getInstance().clearAuthorizer();
        }
        // Same scaling as the retail price; with editPrice ONE, calculateOrder multiplies this
        // price by the count to get the line amount.
        selectItem.setPrice(value.setScale(ConfigProperties.getShowStock3Decimal(), BigDecimal.ROUND_DOWN));
        selectItem.setEditPrice(Utils.ONE);
        getOrderInfoDto().updateStep();
        sortItem(selectItem);
        return Boolean.TRUE;
    }

    /**
     * Validates a new line total and stores it with a derived unit price. The derived price is
     * what the permission check sees for wholesale types, and editPrice TWO makes calculateOrder
     * keep the total and re-derive the price from it.
     */
    private Boolean setUpdateAmount(BigDecimal value, GoodsItemDto selectItem) {
        if (StockType.stock_split_material == stockType) {
            if (value.compareTo(BigDecimal.ZERO) == -1) {
                MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_NOT_NEGATIVE_NUM);
                return false;
            }
        } else {
            if (value.compareTo(BigDecimal.ZERO) == -1) {
                MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_GREATER_ZERO);
                return false;
            }
            if (!Utils.checkPrice(value)) {
                MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                return false;
            }
        }
        // The unit price is the total over the effective count at 4 decimals, half up: 10 over a
        // count of 3 gives 3.3333; a zero count gives a price of zero rather than dividing.
        BigDecimal price = selectItem.getEffectiveCount().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                : value.divide(selectItem.getEffectiveCount(), 4, BigDecimal.ROUND_HALF_UP);
        if (Common.isWholesale(stockType)) {
            OrderItemDto orderItemDto = new OrderItemDto();
            orderItemDto.setCommodityName(selectItem.getGoodsName());
            orderItemDto.setCommodityBarcode(selectItem.getBarcode());
            orderItemDto.setQuantity(selectItem.getEffectiveCount());
            orderItemDto.setCommodityId(selectItem.getGoodsId());
            orderItemDto.setOriginalPrice(selectItem.getOrginalPrice());
            if (!Utils.greaterZero(orderItemDto.getOriginalPrice())) {
                orderItemDto.setOriginalPrice(selectItem.getPrice());
            }
            orderItemDto.setActualPrice(selectItem.getPrice());
            orderItemDto.setOriginalPriceBeforEdit(orderItemDto.getOriginalPrice());
            BigDecimal checkValue = orderItemDto.getOriginalPriceBeforEdit().compareTo(BigDecimal.ZERO) == 0
                    ? BigDecimal.ZERO
                    : price.multiply(new BigDecimal(100)).divide(orderItemDto.getOriginalPriceBeforEdit(), 0, BigDecimal.ROUND_HALF_UP);
            if (!PermissionCheckDialog.loadDialog(Session.currentSession().getUserThrones(),
                    UserThronesEntity::checkEditprice, checkValue, orderItemDto)) {
                return false;
            }
            boolean costLimit = SalesPanel.costLimit(orderItemDto);
            if (!costLimit) {
                return false;
            }
            String remark = stockType.getTitle() + " ";
            if (Utils.isNotEmpty(getOrderInfoDto().getWaterCode())) {
                remark = remark + "单号:" + getOrderInfoDto().getWaterCode();
            }
            remark = remark + "商品: " + orderItemDto.getCommodityName() + ", 条码: "
                    + orderItemDto.getCommodityBarcode();
            // Unlike price edits, this remark records the old and new line totals.
            remark = remark + "原总金额: " + selectItem.getTotalAmount()
                    + "元, 新总金额: " + value + "元";
            GetSqlite.getInstance().getOperateLogService()
                    .orderOperate("改金额", SalesPanel.getInstance().getAuthorizerId(), remark);
            SalesPanel.getInstance().clearAuthorizer();
        }
        selectItem.setTotalAmount(value);
        selectItem.setPrice(price);
        selectItem.setEditPrice(Utils.TWO);
        getOrderInfoDto().updateStep();
        sortItem(selectItem);
        return Boolean.TRUE;
    }

    /**
     * Removes the selected item from the rendered slice, the order's item list and the row panels,
     * marks it deleted and slides the window back by one. It needs the selected item to be
     * rendered, since itemIndex - startIndex indexes orderItemPanels. It does not refresh:
     * doAction reloads afterwards and the Delete key handler refreshes. It returns TRUE in every
     * path.
     */
    private Boolean setDeleteRow() {
        // The slice position comes from the absolute index: itemIndex 35 with startIndex 30 is the
        // sixth rendered item, position 5.
        GoodsItemDto dto = orderItemDtos.remove(itemIndex - startIndex);
        orderInfoDto.getOrderItems().remove(itemIndex);
        dto.setDeleted(true);
        // The removed panel is the one at the same slice position, so the panel list and tbody
        // stay aligned with orderItemDtos.
        tbody.remove(orderItemPanels.remove(itemIndex - startIndex));
        // Moving the window back by one keeps it full when the deleted item was near the end of
        // the order.
        startIndex--;
        if (startIndex < 0) {
            startIndex = 0;
        }
        // The clamp is against the whole order's size, since itemIndex is absolute.
        if (itemIndex < 0 || itemIndex >= orderInfoDto.getOrderItems().size()) {
            // Example: deleting the last of 10 items leaves itemIndex 9 against a size of 9, so it
            // becomes 8; deleting the only item gives -1, which getSelectedEntity treats as no
            // selection.
            itemIndex = orderInfoDto.getOrderItems().size() - 1;
        }
        getOrderInfoDto().updateStep();
        return Boolean.TRUE;
    }

    // 拆分原料单中修改过的商品移到最前
    private void sortItem(GoodsItemDto selectItem) {
        // Only split-material orders reorder; the item is moved to index 0 of the order's list and
        // itemIndex is set to startIndex, the first rendered position.
        if (stockType == StockType.stock_split_material) {
            getOrderInfoDto().getOrderItems().remove(selectItem);
            getOrderInfoDto().getOrderItems().add(0, selectItem);
            itemIndex = startIndex;
        }
    }

    /**
     * Absolute index of the first order item rendered; refresh clamps it to the range 0 to size -
     * maxSize.
     */
    private int startIndex = 0;

    /**
     * Largest number of rows rendered at once; larger orders are paged by the viewport listener in
     * initContentPanel.
     */
    private int maxSize = 30;

    /**
     * Absolute index of the selected item in the order's item list; its row panel, when rendered,
     * is orderItemPanels at itemIndex - startIndex.
     */
    int itemIndex;
    /**
     * The value of startIndex last seen by the viewport listener, used to skip the change events
     * caused by its own paging.
     */
    int oldStartIndex;

    // 商品列表
    private List<GoodsItemDto> orderItemDtos;
    // 单据项视图
    private List<OrderItemPanel> orderItemPanels;
    /**
     * Header row; it is re-added at index 0 of tbody on every refresh, because newOrder empties
     * tbody.
     */
    private OrderItemPanel header;
    private JScrollPane scrollPane;
    /**
     * Vertical column of the header and item rows, shown inside scrollPane.
     */
    private JPanel tbody;

    Font fontHeader = FontConfig.salesPanelOrderTitleFont;
    Font fontBody = FontConfig.salesPanelOrderItemFont;

    // 操作按钮
    protected JPanel operateBtnPanel;
    /**
     * Operation buttons in the order of createOpetationPanel's command list; bindListener
     * dispatches their names to doAction and findOperateButton looks them up by name.
     */
    private List<JButton> operateButtonList;

    /**
     * False hides the row-number labels in both layouts.
     */
    boolean isShowIndex = false;
    /**
     * Widths of the compact layout's five columns (index, barcode, price, quantity, amount),
     * scaled by the screen's X factor.
     */
    int[] columnWidth = new int[]{(int) (40 * MainFrame.getScaleX()), (int) (90 * MainFrame.getScaleX()),
            (int) (80 * MainFrame.getScaleX()), (int) (80 * MainFrame.getScaleX()),
            (int) (100 * MainFrame.getScaleX())};

    /**
     * Width presets for the scan layout, picked by position in initComponent; for example position
     * 9 (100 before scaling) is the fixed width of dates, amounts and retail prices and the
     * largest width of most other columns.
     */
    int[] columnScanWidth = new int[]{
            (int) (40 * MainFrame.getScaleX()),
            (int) (90 * MainFrame.getScaleX()),
            (int) (150 * MainFrame.getScaleX()),
            (int) (60 * MainFrame.getScaleX()),
            (int) (60 * MainFrame.getScaleX()),
            (int) (60 * MainFrame.getScaleX()),
            (int) (60 * MainFrame.getScaleX()),
            (int) (60 * MainFrame.getScaleX()),
            (int) (80 * MainFrame.getScaleX()),
            (int) (100 * MainFrame.getScaleX()),
            (int) (80 * MainFrame.getScaleX()),
            (int) (100 * MainFrame.getScaleX())
    };

    /**
     * Stamp image loaded from /images/ for the approval overlay.
     */
    static String reviewImg = "sh_pic.png";
    // 操作按钮
    static String operationText = "数量,价格,金额,生产日期,有效期,原材料,赠送,删行,备注";
    /**
     * Labels for the cost-price stock types. The i-th label of either list goes with the i-th
     * command and key code in createOpetationPanel, so all three arrays must keep the same order
     * and a length of nine.
     */
    static String operationText2 = "数量,成本,金额,生产日期,有效期,原材料,赠送,删行,备注";
    /**
     * Header labels of the compact layout; lableText2 is used for cost-price types.
     */
    static String lableText = "序,条码,价格,数量,金额";
    static String lableText2 = "序,条码,成本,数量,金额";
    /**
     * Column lists for each order type, comma separated like the value getColumns splits; only
     * names equal to the txt constants below get a column.
     */
    public static String purchaseOrderLabelText = "序,条码,名称,单位,规格,库存数量,生产日期,有效期(天),过期日期,数量,价格,金额";
    public static String purchaseReceiptLabelText = "序,条码,名称,单位,规格,库存数量,生产日期,有效期(天),过期日期,数量,赠送数量,数量小计,价格,金额,零售价,零售金额,进销差额";
    public static String purchaseReturnLabelText = "序,条码,名称,单位,规格,库存数量,数量,赠送数量,数量小计,价格,金额";
    public static String salesOrderLabelText = "序,条码,名称,单位,规格,库存数量,生产日期,有效期(天),过期日期,数量,赠送数量,数量小计,价格,金额,零售价,零售金额,进货价,进货金额";
    public static String salesLabelText = "序,条码,名称,单位,规格,库存数量,生产日期,有效期(天),过期日期,数量,赠送数量,数量小计,价格,金额,零售价,零售金额,进货价,进货金额";
    public static String salesReturnLabelText = "序,条码,名称,单位,规格,库存数量,数量,赠送数量,数量小计,价格,金额,零售价,零售金额,进货价,进货金额";
    public static String profitAndLossLabelText = "序,条码,名称,单位,规格,库存数量,数量,价格,金额";
    public static String transferApplyLabelText = "序,条码,名称,单位,规格,库存数量,数量,价格,金额";
    public static String transferLabelText = "序,条码,名称,单位,规格,库存数量,数量,赠送数量,数量小计,价格,金额";
    public static String inventoryLabelText = "序,条码,名称,单位,规格,库存数量,备份数量,寄存数量,盘点数量,盈亏数量,成本单价,盈亏金额,零售价,盈亏售额";
    public static String combinationLabelText = "序,条码,名称,单位,规格,库存数量,数量,价格,金额";
    public static String splitLabelText = "序,条码,名称,单位,规格,库存数量,数量,价格,金额";
    /**
     * Prefixes for the give, remain and booking counts in a row's secondary line.
     */
    static String giveText = "赠:";
    static String remainCountText = "存:";
    static String bookingCountText = "途:";
    static String inventoryText = "盘点数量";
    /**
     * Keeps the secondary line on one line in orange; %s takes the joined text.
     */
    static String giveHtml = "<html><div style='white-space:nowrap;color:orange;font-family:Sans-serif;'>%s</div></html>";
    static String empty = "";

    /**
     * These names serve as header texts and as switch keys in setLabel and initComponent. They are
     * also the names of the row text fields, which initItem passes as equal literals, and the
     * focus, key and mouse handlers tell columns apart by them.
     */
    public static final String txtIndex = "序";
    public static final String txtBarcode = "条码";
    public static final String txtName = "名称";
    public static final String txtUnit = "单位";
    public static final String txtStandard = "规格";
    public static final String txtProductionDate = "生产日期";
    public static final String txtValidityPeriod = "有效期(天)";
    public static final String txtExpirationDate = "过期日期";
    public static final String txtQuantity = "数量";
    public static final String txtPrice = "价格";
    public static final String txtDel = "删除";
    /**
     * Action name shared by the row delete button and doAction.
     */
    public static final String deleteRow = "deleteRow";
    public static final String txtDeleteRow = "操作(Del)";
    public static final String txtAmount = "金额";
    public static final String txtGiveQty = "赠送数量";
    public static final String txtTotalQuantity = "数量小计";
    public static final String txtSalesPrice = "零售价";
    public static final String txtSalesAmount = "零售金额";
    public static final String txtInvoiceBalance = "进销差额";
    public static final String txtPurchasePrice = "进货价";
    public static final String txtPurchaseAmount = "进货金额";
    public static final String txtBackupQty = "备份数量";
    public static final String txtDepositQty = "寄存数量";
    public static final String txtInventoryQty = "盘点数量";
    public static final String txtStockQty = "库存数量";
    public static final String txtCostPrice = "成本单价";
    public static final String txtProfitCostCount = "盈亏数量";
    public static final String txtProfitCostAmount = "盈亏金额";
    public static final String txtProfitSalesAmount = "盈亏售额";

    /**
     * Prefix of the hotkey ids given to the operation buttons.
     */
    public static final String COMPONENT_NAME = StockOrderPanel.class.getSimpleName();

    /**
     * Cart icon shown on the quantity title, or on the backup title in inventory orders.
     */
    protected ImageIcon iconCar;
    // 汇总
    protected JLabel lblBackupQuantity;
    protected JLabel lblBackupQuantityTitle;
    protected JLabel lblCheckQuantity;
    protected JLabel lblCheckQuantityTitle;
    protected JLabel lblAmountTitle;
    protected JLabel lblQuantityTitle;
    protected JLabel lblAmount;
    protected JLabel lblQuantity;
    /**
     * Count badge drawn over the held-order icon by refreshHangOrderNum.
     */
    private JLabel lblHangOrderNum;
    private JPanel handOrderPanel;
    private JButton btnDeleteOrder;
    /**
     * Right side of the totals bar, holding the delete-order and held-order controls; load hides
     * it for pack-material and split-material orders.
     */
    protected JPanel btnPanel;

    /**
     * Null-layout overlay sharing the main grid cell, in which the stamp label is placed and
     * dragged freely.
     */
    private JPanel reviewImgPanel;
    private JLabel lblReviewImg;

    /**
     * Fixed per panel unless it is null when newOrder runs, in which case it falls back to the
     * configured type; it picks validation, permission checks, columns, buttons and cost rules.
     */
    private StockType stockType;
    // 总数量 含赠送
    protected BigDecimal totalQuantity;
    // 赠送的总数量
    protected BigDecimal totalGiveQuantity;
    // 总金额
    protected BigDecimal totalAmount;

    /**
     * 库存备份总数量
     */
    protected BigDecimal totalBackupQuantity;
    /**
     * 库存盘点总数量
     */
    protected BigDecimal totalCheckQuantity;

    /**
     * 赠送总金额
     */
    protected BigDecimal totalGiveAmount;

    /**
     * Preferred width of the panel; initContentPanel pairs it with a height of 100.
     */
    int width = 325;
    int vGap = 5;

    /**
     * Order matters: initContentPanel creates tbody and the operation buttons that bindListener
     * and newOrder use, and load comes last so the new order is rendered.
     */
    public StockOrderPanel(StockType stockType, StockEditPanel parent) {
        this.stockType = stockType;
        this.owner = MainFrame.getInstance();
        this.stockEditPanel = parent;
        initContentPanel();
        bindListener();
        setBackground(Color.WHITE);
        setOpaque(false);

        newOrder();
        load();
    }

    public void setOwner(Window owner) {
        this.owner = owner;
    }

    private void initContentPanel() {
        // The screen's Y factor is applied to the gap once, here.
        vGap = (int) (vGap * MainFrame.getScaleY());
        // 初始主面板
        tbody = new JPanel();
        tbody.setLayout(new VFlowLayout(0, 0, 0, true, false));
        tbody.setBackground(null);
        tbody.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane = new JScrollPane();

        // 单据项较多时分段加载，滚动到顶部或底部时移动起始位置
        scrollPane.getViewport().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                if (orderInfoDto.getOrderItems().size() <= maxSize) {
                    return;
                }

                // refresh and setViewPosition fire further change events; the first event after
                // startIndex changed only records it, so one scroll gesture pages once.
                if (oldStartIndex != startIndex) {
                    oldStartIndex = startIndex;
                    return;
                }
                oldStartIndex = startIndex;
                int step = 3;
                JViewport viewport = (JViewport) e.getSource();
                if (viewport.getViewPosition().y == 0) {
                    if (startIndex > 0) {
                        startIndex -= step;
                        refresh(false);
                        Point point = viewport.getViewPosition();
                        point.y += 5;
                        viewport.setViewPosition(point);
                    }
                } else if (viewport.getView().getHeight() == viewport.getViewPosition().y + viewport.getExtentSize().height) {
                    startIndex += step;
                    refresh(false);
                    // Example: 50 items with startIndex 20 at the bottom: startIndex becomes 23,
                    // refresh clamps it back to 20, and the view is left where it is.
                    if (startIndex == oldStartIndex) {
                        return;
                    }
                    Point point = viewport.getViewPosition();
                    point.y -= 10;
                    viewport.setViewPosition(point);
                }
            }
        });

        scrollPane.setViewportView(tbody);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.getVerticalScrollBar().setUI(new CustomScrollBarUI());
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.setBackground(null);
        // Non-scan layouts paint the sales panel colour behind the rows.
        if (!(StockType.checkShowStockScan(stockType))) {
          scrollPane.getViewport().setBackground(ColorConfig.salesPanel.foregroundColor);
        }
        // 表头
        header = createHeaerItem();

        setPreferredSize(new Dimension(width, 100));

        // 操作按钮
        operateBtnPanel = createOpetationPanel();

        // 整个主控制面板
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        panel.add(scrollPane, BorderLayout.CENTER);
        // createOrderSumPanel creates the total labels and the delete and held-order controls,
        // which bindListener, load and refresh use.
        panel.add(createOrderSumPanel(), BorderLayout.SOUTH);

        // A local label is built and then stored in the field; the listeners below use the same
        // object.
        JLabel lblReviewImg = new JLabel("");
        lblReviewImg.setIcon(Utils.getImageIcon("/images/".concat(reviewImg)));
        lblReviewImg.setHorizontalTextPosition(SwingConstants.CENTER);
        lblReviewImg.setVerticalTextPosition(SwingConstants.CENTER);
        this.lblReviewImg  = lblReviewImg;

        reviewImgPanel = new JPanel(null);
        reviewImgPanel.setVisible(false);
        reviewImgPanel.setOpaque(false);
        reviewImgPanel.setBackground(Color.WHITE);
        reviewImgPanel.setBorder(BorderFactory.createEmptyBorder());
        reviewImgPanel.add(lblReviewImg);

        // 审核印章可拖动
        lblReviewImg.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                lblReviewImg.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                reviewImgDragOffset = e.getPoint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                lblReviewImg.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                reviewImgDragOffset = null;
            }
        });
        lblReviewImg.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Drags that did not start with a press on the stamp are ignored.
                if (reviewImgDragOffset == null) {
                    return;
                }
                int w = lblReviewImg.getWidth();
                int h = lblReviewImg.getHeight();
                int pw = reviewImgPanel.getWidth();
                int ph = reviewImgPanel.getHeight();
                // The new position is the stamp's origin plus the pointer's movement from the grab
                // point, then kept inside the overlay: a stamp at (100, 50) grabbed at (10, 10)
                // and dragged to (25, 12) moves to (115, 52).
                int x = lblReviewImg.getX() + e.getX() - reviewImgDragOffset.x;
                int y = lblReviewImg.getY() + e.getY() - reviewImgDragOffset.y;
                x = Math.max(0, Math.min(x, Math.max(0, pw - w)));
                y = Math.max(0, Math.min(y, Math.max(0, ph - h)));
                lblReviewImg.setLocation(x, y);
                // From now on, resizing the overlay keeps the dragged position instead of going
                // back to the default corner.
                reviewImgStampMoved = true;
            }
        });
        // Each resize places the stamp again, or only clamps it once it has been dragged.
        reviewImgPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                placeReviewStampDefault();
            }
        });

        // 布局
        setLayout(new GridBagLayout());
        lblChange = new JLabel(change + ":0.00");
        lblChange.setFont(FontConfig.salesTouchPanelIncomeAndChange);
        lblChange.setHorizontalTextPosition(SwingConstants.CENTER);

        lblIncome = new JLabel(income + ":0.00");
        lblIncome.setHorizontalTextPosition(SwingConstants.CENTER);
        lblIncome.setFont(FontConfig.salesTouchPanelIncomeAndChange);
        incomeAndChangePanel = createIncomeAndChangePanel();

        fill(this, reviewImgPanel, 0);
        fill(this, incomeAndChangePanel, 0);
        fill(this, panel, 1);
    }

    protected JLabel lblIncome;
    protected JLabel lblChange;
    private JPanel incomeAndChangePanel;
    protected static String income = "实收";
    protected static String change = "找零";
    protected static String surplusPayAmount = "欠款";

    /**
     * Resets both texts to zero and hides the overlay; every doAction and any click on the overlay
     * call it.
     */
    protected void hideIncomeAndChange() {
        lblIncome.setText(income + ": 0.00");
        lblChange.setText(change + ": 0.00");
        incomeAndChangePanel.setVisible(false);
    }

    protected JPanel createIncomeAndChangePanel() {
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(600, 500));
        GroupLayout icLayout = new GroupLayout(panel);
        panel.setLayout(icLayout);
        icLayout.setHorizontalGroup(icLayout.createSequentialGroup()
                .addGap(10, 10, Integer.MAX_VALUE)
                .addGroup(icLayout.createParallelGroup()
                        .addComponent(lblIncome)
                        .addComponent(lblChange)
                )
                .addGap(10, 10, Integer.MAX_VALUE)
        );
        icLayout.setVerticalGroup(icLayout.createSequentialGroup()
                .addGap(10, 10, Integer.MAX_VALUE)
                .addGroup(icLayout.createParallelGroup()
                        .addComponent(lblIncome)
                )
                .addGap(10, 10, 10)
                .addGroup(icLayout.createParallelGroup()
                        .addComponent(lblChange)
                )
                .addGap(10, 10, Integer.MAX_VALUE)
        );
        panel.setVisible(false);
        panel.setOpaque(false);
        panel.setBackground(null);
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hideIncomeAndChange();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                hideIncomeAndChange();
            }
        });
        return panel;
    }

    /**
     * Shows paid and change amounts only for the four material purchase and sales types. A
     * non-zero change is titled as change and added to the income shown; otherwise the second line
     * is titled as the amount owed and shows surplusPayAmountValue. Example: income 100 and change
     * 20 show 120.00 and 20.00.
     */
    protected void showIncomeAndChange(BigDecimal incomeValue, BigDecimal changeValue, BigDecimal surplusPayAmountValue) {
        String text = surplusPayAmount;
        if (changeValue != null && Utils.greaterZero(changeValue.abs())) {
            text = change;
            incomeValue = incomeValue.add(changeValue);
        } else {
            changeValue = surplusPayAmountValue;
        }

        if (orderInfoDto.getType() == StockType.material_purchase_sales ||
                orderInfoDto.getType() == StockType.material_purchase_sales_refund ||
                orderInfoDto.getType() == StockType.material_purchase_purchase ||
                orderInfoDto.getType() == StockType.material_purchase_purchase_refund) {
            lblIncome.setText(income + ": " + Utils.formatAmount(incomeValue));
            lblChange.setText(text + ": " + Utils.formatAmount(changeValue));
            incomeAndChangePanel.setVisible(true);
            incomeAndChangePanel.updateUI();
        }
    }

    /**
     * 创建表格表头
     */
    protected OrderItemPanel createHeaerItem() {
        return new OrderItemPanel(null, true);
    }

    /**
     * Operation buttons run doAction with their own name through invokeLater, so the action runs
     * after the click event has been handled. The delete button, the held-order icon and Page Up
     * map to the whole-order actions, and the arrow keys on this panel move the selection.
     */
    private void bindListener() {
        for (JButton button : operateButtonList) {
            button.addActionListener((e) -> {
                if (e.getSource() instanceof JButton) {
                    SwingUtilities.invokeLater(() -> {
                        JButton btn = (JButton) e.getSource();
                        doAction(btn.getName());
                    });
                }
            });
        }

        btnDeleteOrder.addActionListener(e -> doAction("deleteOrder"));

        handOrderPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SwingUtilities.invokeLater(() -> doAction("handOrder"));
            }
        });

        HotKeyConfig.bindHotKey(handOrderPanel, e -> doAction("handOrder"), KeyEvent.VK_PAGE_UP, 0);
        HotKeyConfig.bindHotKey(this, e -> keyUpAction(), KeyEvent.VK_UP, 0, false);
        HotKeyConfig.bindHotKey(this, e -> keyDownAction(), KeyEvent.VK_DOWN, 0, false);
    }

    /**
     * Moves the selection up one, stopping at 0, and moves the window back one when the selection
     * leaves its top; the caller refreshes.
     */
    private void itemIndexKeyUp() {
        itemIndex--;
        if (itemIndex < 0) {
            itemIndex = 0;
        }
        if (itemIndex < startIndex) {
            startIndex--;
        }
    }

    /**
     * The selection stops at the last row. The window only moves forward when the selected row is
     * not among the rendered panels; refresh then clamps it.
     */
    private void itemIndexKeyDown() {
        itemIndex++;
        // Example: with 5 items and itemIndex 4, the increment gives 5, equal to the size, so it
        // returns to 4.
        if (itemIndex == orderInfoDto.getOrderItems().size()) {
            itemIndex--;
        }
        if (getSelectedItemPanel() == null) {
            startIndex++;
        }
    }

    /**
     * Both arrow-key actions refresh with scrolling, so the selected row is brought into view.
     */
    private void keyDownAction() {
        itemIndexKeyDown();
        refresh();
    }

    private void keyUpAction() {
        itemIndexKeyUp();
        refresh();
    }

    /**
     * Places quantity on the left and amount after a flexible gap, each preferring a height of 30
     * pixels; subclasses may override it to arrange the totals differently.
     */
    protected JPanel createOrderSumLeftPanel() {
        JPanel orderSumPanel = new JPanel();
        orderSumPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        GroupLayout layout = new GroupLayout(orderSumPanel);
        orderSumPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addContainerGap(1, 1)
                .addComponent(lblQuantityTitle)
                .addComponent(lblQuantity)
                .addContainerGap(1, Short.MAX_VALUE)
                .addComponent(lblAmountTitle)
                .addComponent(lblAmount)
                .addContainerGap(1, Short.MAX_VALUE)
        );
        int height = 30;
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblQuantityTitle, 1, height, Short.MAX_VALUE)
                .addComponent(lblQuantity, 1, height, Short.MAX_VALUE)
                .addComponent(lblAmountTitle, 1, height, Short.MAX_VALUE)
                .addComponent(lblAmount, 1, height, Short.MAX_VALUE)
        );
        return orderSumPanel;
    }

    /**
     * Creates all eight total labels first, because createOrderSumLeftPanel and load refer to
     * them; the left totals sit in the center and btnPanel on the right.
     */
    private JPanel createOrderSumPanel() {
        iconCar = Utils.getImageIcon("/images/".concat("car_22.png"));

        lblBackupQuantityTitle = createOrderSumLabel("备份");
        lblBackupQuantity = createOrderSumLabel(null);
        lblCheckQuantityTitle = createOrderSumLabel("盘点");
        lblCheckQuantity = createOrderSumLabel(null);
        lblQuantityTitle = createOrderSumLabel("数量");
        lblQuantity = createOrderSumLabel(null);
        lblAmountTitle = createOrderSumLabel("金额");
        lblAmount = createOrderSumLabel(null);

        btnPanel = createOrderSumBtnPanel();
        JPanel orderSumPanel = createOrderSumLeftPanel();
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        panel.add(orderSumPanel, BorderLayout.CENTER);
        panel.add(btnPanel, BorderLayout.EAST);
        return panel;
    }

    /**
     * A non-empty text gives a title label ending in a colon; null or empty text gives a value
     * label coloured with the selected button colour.
     */
    protected JLabel createOrderSumLabel(String text) {
        JLabel label = new JLabel();
        label.setFont(FontConfig.salesPanelTouchAmountFont);
        if (Utils.isNotEmpty(text)) {
            label.setText(text + ":");
        } else {
            label.setForeground(ColorConfig.buttonSelectedColor);
        }
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        label.setHorizontalAlignment(SwingConstants.LEFT);

        return label;
    }

    /**
     * The delete button goes on the right, the held-order icon in the middle, and the keyboard tip
     * on the left only for scan-type layouts.
     */
    private JPanel createOrderSumBtnPanel() {
        btnDeleteOrder = new JButton();
        btnDeleteOrder.setName("deleteOrder");
        btnDeleteOrder.setPreferredSize(new Dimension(45, 40));
        btnDeleteOrder.setIcon(Utils.getImageIcon("/images/".concat("deleted_garbage_black.png")));
        btnDeleteOrder.setBackground(null);

        JLabel lblTip = new JLabel();
        lblTip.setForeground(ColorConfig.COMMON_ORANGE);
        lblTip.setText("enter←↑↓→操作表格");

        JPanel delPanel = new JPanel(new BorderLayout(10, 10));
        delPanel.setBackground(null);
        delPanel.add(btnDeleteOrder, BorderLayout.EAST);
        delPanel.add(createbtnHanderPanel(), BorderLayout.CENTER);
        if (StockType.checkShowStockScan(stockType)) {
            delPanel.add(lblTip, BorderLayout.WEST);
        }
        return delPanel;
    }

    /**
     * Builds the held-order icon with the count badge over it. Both go into the same GridBag cell
     * of handOrderPanel, and the hidden lblTemp reserves 15 pixels between 12-pixel gaps so the
     * badge sits at the icon's top right.
     */
    private JPanel createbtnHanderPanel() {
        JPanel btnHanderPanel = new JPanel();
        btnHanderPanel.setBackground(null);
        btnHanderPanel.setOpaque(true);

        JLabel lblTemp = new JLabel();
        lblTemp.setVisible(false);

        GroupLayout layout = new GroupLayout(btnHanderPanel);
        btnHanderPanel.setLayout(layout);

        lblHangOrderNum = new JLabel();
        lblHangOrderNum.setBackground(null);
        lblHangOrderNum.setBorder(new EmptyBorder(0, 0, 0, 0));
        lblHangOrderNum.setForeground(Color.WHITE);
        lblHangOrderNum.setFont(new Font("Arial", Font.BOLD, 8));
        lblHangOrderNum.setIcon(Utils.getImageIcon("/images/".concat("red_round_bg.png")));
        lblHangOrderNum.setHorizontalAlignment(SwingConstants.CENTER);
        lblHangOrderNum.setHorizontalTextPosition(SwingConstants.CENTER);
        lblHangOrderNum.setVerticalAlignment(SwingConstants.TOP);
        lblHangOrderNum.setVerticalTextPosition(SwingConstants.CENTER);

        int gapWidth = 12;
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        hGroup.addGroup(layout.createSequentialGroup()
                .addGap(gapWidth)
                .addComponent(lblTemp, 15, 15, 15)
                .addGap(gapWidth)
        );
        hGroup.addGroup(layout.createSequentialGroup()
                .addComponent(lblHangOrderNum, 10, 10, 10)
        );

        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup();
        vGroup.addGroup(layout.createSequentialGroup()
                .addGap(gapWidth)
                .addComponent(lblTemp, 15, 15, 15)
                .addGap(gapWidth)
        );
        vGroup.addGroup(layout.createSequentialGroup()
                .addComponent(lblHangOrderNum, gapWidth, gapWidth, gapWidth)
                .addGap(25)
        );
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

        JLabel btnHandOrder2 = new JLabel();
        btnHandOrder2.setBorder(new EmptyBorder(0, 0, 0, 0));
        btnHandOrder2.setIcon(Utils.getImageIcon("/images/".concat("handOrder_black.png")));
        btnHandOrder2.setHorizontalAlignment(SwingConstants.CENTER);
        btnHandOrder2.setHorizontalTextPosition(SwingConstants.CENTER);
        btnHandOrder2.setVerticalAlignment(SwingConstants.TOP);
        btnHandOrder2.setVerticalTextPosition(SwingConstants.CENTER);

        handOrderPanel = new JPanel(new GridBagLayout());
        handOrderPanel.setPreferredSize(new Dimension(46, 40));
        handOrderPanel.setBackground(null);
        handOrderPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
        fill(handOrderPanel, btnHandOrder2, 0);
        fill(handOrderPanel, btnHanderPanel, 0);
        return handOrderPanel;
    }

    /**
     * Point inside the stamp where the current drag grabbed it; null when no drag is in progress.
     */
    private Point reviewImgDragOffset;
    /**
     * Set by the first drag; nothing in this class resets it.
     */
    private boolean reviewImgStampMoved;

    /**
     * Sizes the stamp label to its icon and, until it has been dragged, puts it 60 pixels from the
     * right and 100 from the bottom of the overlay but at least 10 from the top left, then clamps
     * it. Example: an overlay of 400 by 300 and a stamp of 120 by 120 give (220, 80).
     */
    private void placeReviewStampDefault() {
        if (lblReviewImg == null || reviewImgPanel == null) {
            return;
        }
        Dimension d = lblReviewImg.getPreferredSize();
        // A zero-width preferred size leaves the stamp as it is.
        if (d.width <= 0) {
            return;
        }
        lblReviewImg.setSize(d.width, d.height);
        if (!reviewImgStampMoved && reviewImgPanel.getWidth() > 0) {
            int x = Math.max(10, reviewImgPanel.getWidth() - d.width - 60);
            int y = Math.max(10, reviewImgPanel.getHeight() - d.height - 100);
            lblReviewImg.setLocation(x, y);
        }
        clampReviewStamp();
    }

    /**
     * Keeps the stamp inside the overlay; a stamp larger than the overlay is pinned at 0 on that
     * axis.
     */
    private void clampReviewStamp() {
        if (lblReviewImg == null || reviewImgPanel == null || reviewImgPanel.getWidth() <= 0) {
            return;
        }
        int x = Math.max(0, Math.min(lblReviewImg.getX(), Math.max(0, reviewImgPanel.getWidth() - lblReviewImg.getWidth())));
        int y = Math.max(0, Math.min(lblReviewImg.getY(), Math.max(0, reviewImgPanel.getHeight() - lblReviewImg.getHeight())));
        lblReviewImg.setLocation(x, y);
    }

    /**
     * Adds the component at grid cell (0, 0), so repeated calls stack components in one cell.
     * Index 0 stretches it across only; any other index fills both ways with vertical weight,
     * anchored to the top.
     */
    private void fill(JPanel panel, JComponent component, int index) {
        GridBagConstraints c = new GridBagConstraints();

        if (index == 0) {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.gridx = 0;
            c.gridy = 0;
        } else {
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.weighty = 1;
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTH;
            c.insets = new Insets(0, 0, 0, 0);
        }
        panel.add(component, c);
    }

    /**
     * Badge rule: a count of zero hides the badge, 1 to 9 shows the digit and above 9 shows dots;
     * the count is the local value set just below.
     */
    protected void refreshHangOrderNum() {
        if (lblHangOrderNum == null) {
            return;
        }

        int count = 0;
        if (count == 0) {
            lblHangOrderNum.setText("0");
            lblHangOrderNum.setVisible(false);
            return;
        }

        lblHangOrderNum.setVisible(true);
        if (count > 9) {
            lblHangOrderNum.setText("···");
        } else {
            lblHangOrderNum.setText(count + "");
        }
    }

    /**
     * Returns the value, or the hidden-text placeholder when showPrice is false.
     */
    protected String hideText(String value) {
        return showPrice() ? value : MessageConstant.TEXT_HIDE_TEXT;
    }

    /**
     * Commodity mode hides prices; otherwise Common.showPrice decides for the stock type.
     */
    protected boolean showPrice() {
        if (isCommodity) {
            return false;
        }

        return Common.showPrice(this.stockType);
    }

    protected String showMsg() {
        return Common.getPriceMsg(this.stockType);
    }

    /**
     * Returns null for an unknown name; load expects every name it asks for to exist.
     */
    private JButton findOperateButton(String name) {
        for (JButton button : operateButtonList) {
            if (button.getName().equals(name)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Sets button and total-label visibility for the stock type, refreshes the rows, then shows
     * either the approval stamp or the operation buttons depending on the step. The rules run in
     * order and later ones win: for stock_split, give is first made visible and then hidden again
     * with price and amount, while the material button stays visible.
     */
    @Override
    public void load() {
        if (stockType == StockType.stock_pack_material
                || stockType == StockType.stock_split_material) {
            btnPanel.setVisible(false);
        }

        JButton btnGive = findOperateButton("give");
        JButton btnPrice = findOperateButton("price");
        JButton btnAmount = findOperateButton("amount");

        JButton btnMaterial = findOperateButton("material");


        JButton btnProduction = findOperateButton("production");
        JButton btnValidity = findOperateButton("validity");

        if (stockType == StockType.stock_inventory) {
            btnGive.setVisible(false);
            btnPrice.setVisible(false);
            btnAmount.setVisible(false);
        } else if (stockType == StockType.stock_loss_loss) {
            btnGive.setVisible(false);
        } else {
            btnGive.setVisible(true);
        }
        if (stockType == StockType.stock_pack_material) {
            btnGive.setVisible(false);
            btnPrice.setVisible(false);
            btnAmount.setVisible(false);
        }
        if (stockType == StockType.stock_split_material) {
            btnGive.setVisible(false);
        }
        if (stockType != StockType.stock_split && stockType != StockType.stock_pack) {
            btnMaterial.setVisible(false);
        } else {
            btnGive.setVisible(false);
            btnPrice.setVisible(false);
            btnAmount.setVisible(false);
        }

        // The production-date and validity buttons appear only for scan-type layouts of material
        // purchase or reservation purchase orders.
        if (StockType.checkShowStockScan(stockType) && (stockType == StockType.material_purchase_purchase || stockType == StockType.purchase_reservation_purchase)) {
            btnProduction.setVisible(true);
            btnValidity.setVisible(true);
        } else {
            btnProduction.setVisible(false);
            btnValidity.setVisible(false);
        }

        // Inventory orders hide the amount, move the cart icon to the backup title and retitle the
        // quantity total as profit or loss; other types hide the backup and check totals.
        if (StockType.stock_inventory == stockType) {
            lblAmount.setVisible(false);
            lblAmountTitle.setVisible(false);

            lblBackupQuantityTitle.setIcon(iconCar);

            lblQuantityTitle.setIcon(null);
            lblQuantityTitle.setText("盈亏:");
        } else {
            lblQuantityTitle.setIcon(iconCar);
            lblBackupQuantity.setVisible(false);
            lblBackupQuantityTitle.setVisible(false);
            lblCheckQuantity.setVisible(false);
            lblCheckQuantityTitle.setVisible(false);
        }

        // refresh runs before the step check, so the order exists and the totals are current.
        refresh();

        // At step 3 or 4 the stamp appears and the shared button strip is hidden, which also hides
        // it inside the selected row.
        int step = getStep();
        if (step == 3 || step == 4) {
            reviewImgPanel.setVisible(true);
            placeReviewStampDefault();
            operateBtnPanel.setVisible(false);
        } else {
            reviewImgPanel.setVisible(false);
            operateBtnPanel.setVisible(true);
        }

        // Commodity mode hides the order amount after the type rules, overriding them.
        if (isCommodity) {
            lblAmountTitle.setVisible(false);
            lblAmount.setVisible(false);
        }
    }

    /**
     * Running row number for OrderItemPanel.load: refresh resets it to 1 and each row load
     * increments it, so numbering relies on rows loading in list order during refresh.
     */
    int countIndex = 1;

    /**
     * Recalculates totals, renders the window of at most maxSize items from startIndex into reused
     * row panels, optionally scrolls to the selection, and updates the total labels.
     */
    private void refresh(boolean isAdjus) {
        countIndex = 1;

        // Totals are recalculated first, so the row loads below show the derived prices and
        // amounts.
        calculateOrder();
        refreshHangOrderNum();

        if (orderInfoDto.getOrderItems() == null) {
            orderInfoDto.setOrderItems(new ArrayList<>());
        }

        if (orderItemPanels == null) {
            orderItemPanels = new ArrayList<>();
        }

        // Keeps the window full: with 40 items, startIndex 25 becomes 10; fewer items than maxSize
        // give a negative value, which is raised to 0 below.
        if (startIndex + maxSize > getOrderInfoDto().getOrderItems().size()) {
            startIndex = getOrderInfoDto().getOrderItems().size() - maxSize;
        }

        if (startIndex < 0) {
            startIndex = 0;
        }

        orderItemDtos = getOrderInfoDto().getOrderItems().stream().skip(startIndex).limit(maxSize).collect(Collectors.toList());

        // Adding the header again puts it back at index 0; Swing moves a component that is already
        // in the container rather than adding it twice.
        tbody.add(header, 0);
        // Existing panels are reused by swapping in the item for that slot, and new panels are
        // created only for slots beyond the current count.
        for (int i = 0; i < orderItemDtos.size(); i++) {
            if (i < orderItemPanels.size()) {
                OrderItemPanel panel = orderItemPanels.get(i);
                panel.orderItemDto = orderItemDtos.get(i);
                panel.load();
            } else {
                OrderItemPanel panel = createOrderItemPanel(orderItemDtos.get(i));
                orderItemPanels.add(panel);
                tbody.add(panel);
                panel.load();
            }
        }
        // Surplus panels are removed from the end; the index stays fixed because each removal
        // shifts the rest down.
        for (int i = orderItemDtos.size(); i < orderItemPanels.size(); ) {
            tbody.remove(orderItemPanels.remove(i));
        }

        if (isAdjus) {
            adjusView();
        }

        lblCheckQuantity.setText(Utils.formatNumber(totalCheckQuantity));
        lblBackupQuantity.setText(Utils.formatNumber(totalBackupQuantity));
        // The amount total is masked by hideText like the row prices.
        lblAmount.setText(hideText(Utils.formatAmount(totalAmount)));
        lblQuantity.setText(Utils.formatNumber(totalQuantity));

        updateUI();
    }

    /**
     * Scrolls so the selected row is in view. A fully hidden row is scrolled to, or to 100 pixels
     * below the previous row when it still reports y 0 past the second slot. A partly hidden row
     * whose top is visible is revealed by scrolling 50 pixels down, and one whose top is cut off
     * is scrolled to its top.
     */
    private void adjusView() {
        // 确定选中项视图位置
        OrderItemPanel selected = getSelectedItemPanel();
        int selectedIndex = itemIndex - startIndex;
        if (selected != null) {
            Point point = null;
            if (selected.getVisibleRect().getHeight() == 0.0) {
                if (selected.getLocation().y == 0 && selectedIndex > 1) {
                    point = orderItemPanels.get(selectedIndex - 1).getLocation();
                    point.y += 100;
                } else {
                    point = selected.getLocation();
                }
            } else if (selected.getVisibleRect().getHeight() != selected.getBounds().getHeight()) {
                if (selected.getVisibleRect().getY() == 0.0) {
                    point = scrollPane.getViewport().getViewPosition();
                    point.y += 50;
                } else {
                    point = selected.getBounds().getLocation();
                }
            }

            if (point != null) {
                scrollPane.getViewport().setViewPosition(point);
            }
        }
    }

    private void refresh() {
        refresh(true);
    }

    /**
     * 创建单据项面板
     * 子类实现可以灵活控制视图布局
     */
    protected OrderItemPanel createOrderItemPanel(GoodsItemDto goodsItemDto) {
        return new OrderItemPanel(goodsItemDto, false);
    }

    /**
     * 获取联系方式类型
     */
    private int getContactType() {
        return 0;
    }

    /**
     * 更新进销存各项统计（数量、金额等）
     */
    public void calculateOrder() {
        // Without an order nothing is computed and the totals keep their last values.
        if (orderInfoDto == null) {
            return;
        }

        // Null items set the order total to zero but leave the panel totals untouched.
        if (orderInfoDto.getOrderItems() == null) {
            orderInfoDto.setTotalAmount(BigDecimal.ZERO);
            return;
        }

        totalAmount = BigDecimal.ZERO;
        totalGiveAmount = BigDecimal.ZERO;
        totalGiveQuantity = BigDecimal.ZERO;
        totalQuantity = BigDecimal.ZERO;
        // An empty list resets the panel totals to zero and leaves the order's stored total as it
        // was.
        if (orderInfoDto.getOrderItems().isEmpty()) {
            return;
        }

        if (!Utils.greaterZero(orderInfoDto.getId())) {
            // Pack orders cost each item as the sum of its materials' cost times quantity: 2 of a
            // material at 1.50 and 1 at 3.00 give 6.00, which is stored as both cost and price.
            if (stockType == StockType.stock_pack) {
                for (GoodsItemDto itemDto : orderInfoDto.getOrderItems()) {
                    List<MaterialDto> materialDtos = itemDto.getMaterials();
                    if (materialDtos == null) {
                        continue;
                    }
                    BigDecimal costPrice = BigDecimal.ZERO;
                    for (MaterialDto materialDto : materialDtos) {
                        GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(materialDto.getGoodsId());
                        BigDecimal stockCostPrice = BigDecimal.ZERO;
                        if (goodsStockDto != null) {
                            stockCostPrice = goodsStockDto.getCostPrice();
                        }

                        // A stock cost above zero replaces the material's cost; a missing cost or
                        // quantity becomes zero.
                        if (Utils.greaterZero(stockCostPrice)) {
                            materialDto.setCostPrice(stockCostPrice);
                        }
                        if (materialDto.getCostPrice() == null) {
                            materialDto.setCostPrice(BigDecimal.ZERO);
                        }

                        if (materialDto.getQuantity() == null) {
                            materialDto.setQuantity(BigDecimal.ZERO);
                        }
                        // Each material total is rounded half up to the display scale from
                        // ConfigProperties.
                        materialDto.setTotalAmount(materialDto.getCostPrice().multiply(materialDto.getQuantity()).setScale(ConfigProperties.getShowStock3Decimal(), BigDecimal.ROUND_HALF_UP));
                        costPrice = costPrice.add(materialDto.getTotalAmount());
                    }
                    itemDto.setCostPrice(costPrice);
                    itemDto.setPrice(costPrice);
                }
            } else if (stockType == StockType.stock_split_material || stockType == StockType.stock_split || stockType == StockType.stock_pack_material) {
                // Split and pack-material items take the stock cost as cost and price only when it
                // is above zero.
                for (GoodsItemDto itemDto : orderInfoDto.getOrderItems()) {
                    GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(itemDto.getGoodsId());
                    BigDecimal costPrice = BigDecimal.ZERO;
                    if (goodsStockDto != null) {
                        costPrice = goodsStockDto.getCostPrice();
                    }

                    if (Utils.greaterZero(costPrice)) {
                        itemDto.setCostPrice(costPrice);
                        itemDto.setPrice(costPrice);
                    }
                }
            }
        }

        // Per-item pass; the effective count, give count and price must be non-null here, since
        // they are used in arithmetic.
        for (GoodsItemDto itemDto : orderInfoDto.getOrderItems()) {
            itemDto.setTotalCount(itemDto.getEffectiveCount().add(itemDto.getGiveCount()));

            // Missing retail and purchase prices default to the item's price and are stored back
            // on the item.
            BigDecimal salesPrice = itemDto.getSalesPrice() == null ? itemDto.getPrice() : itemDto.getSalesPrice();
            itemDto.setSalesPrice(salesPrice);
            itemDto.setSalesAmount(itemDto.getEffectiveCount().multiply(itemDto.getSalesPrice()));

            BigDecimal purchasePrice = itemDto.getPurchasePrice() == null ? itemDto.getPrice() : itemDto.getPurchasePrice();
            itemDto.setPurchasePrice(purchasePrice);
            itemDto.setPurchaseAmount(itemDto.getEffectiveCount().multiply(purchasePrice));

            // The expire date is the produce date plus the shelf life in days, with a missing
            // shelf life stored as 0; a shelf life of 30 gives the date 30 days after production.
            if (Utils.isNotEmpty(itemDto.getProduceDate())) {
                Integer shelfLife = itemDto.getShelfLife() == null ? Utils.ZERO : itemDto.getShelfLife();
                itemDto.setShelfLife(shelfLife);
                Date date = DateUtils.dateStrToDate(itemDto.getProduceDate(), "yyyy-MM-dd");
                Date dateAdd = DateUtils.dayAdd(date, shelfLife);
                String dateStr = DateUtils.dateToDateStr(dateAdd, "yyyy-MM-dd");
                itemDto.setExpireDate(dateStr);
            }

            // editPrice TWO means the line total was entered, so the price is the total over the
            // count at the display scale, or the total itself when the count is zero. Otherwise
            // the total is count times price rounded half up: 3 at 2.335 with 2 decimals gives
            // 7.01.
            if (Utils.TWO.equals(itemDto.getEditPrice())) {
                itemDto.setPrice(BigDecimal.ZERO.compareTo(itemDto.getEffectiveCount()) == 0 ? itemDto.getTotalAmount() : itemDto.getTotalAmount().divide(itemDto.getEffectiveCount(), ConfigProperties.getShowStock3Decimal(), BigDecimal.ROUND_HALF_UP));
            } else {
                itemDto.setTotalAmount(itemDto.getEffectiveCount().multiply(itemDto.getPrice()).setScale(ConfigProperties.getShowStock3Decimal(), BigDecimal.ROUND_HALF_UP));
            }

            totalAmount = totalAmount.add(itemDto.getTotalAmount());
            // The quantity total collects effective counts here; give counts join it after the
            // loop.
            totalQuantity = totalQuantity.add(itemDto.getEffectiveCount());
            totalGiveQuantity = totalGiveQuantity.add(itemDto.getGiveCount());
            // The give amount is price times give count at the display scale.
            itemDto.setGiveAmount(itemDto.getPrice().multiply(itemDto.getGiveCount()).setScale(ConfigProperties.getShowStock3Decimal(), BigDecimal.ROUND_HALF_UP));
            totalGiveAmount = totalGiveAmount.add(itemDto.getGiveAmount());

            // The difference count is the total count, and the retail-minus-cost difference goes
            // to both diffSalesAmount and differenceAmount.
            itemDto.setDifferenceCount(itemDto.getTotalCount());
            itemDto.setDiffSalesAmount(itemDto.getSalesAmount().subtract(itemDto.getTotalAmount()).setScale(ConfigProperties.getShowStock3Decimal(), BigDecimal.ROUND_HALF_UP));

            itemDto.setDifferenceAmount(itemDto.getDiffSalesAmount());
        }

        // Example: effective counts summing to 10 and give counts summing to 2 give a total
        // quantity of 12.
        totalQuantity = totalQuantity.add(totalGiveQuantity);

        // Other types store the summed amount as the order total.
        if (stockType != StockType.stock_split_material) {
            orderInfoDto.setTotalAmount(totalAmount);
        } else {
            // 拆分原料单：将与被拆商品成本的差额分摊到各项
            BigDecimal exchange = totalAmount.subtract(orderInfoDto.getTotalAmount());
            // The difference is taken against the order's stored total before it is replaced by
            // the split goods' stock cost; no difference leaves the items as they are.
            if (exchange.compareTo(BigDecimal.ZERO) == 0) {
                return;
            }

            GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(orderInfoDto.getSplitGoodsId());
            BigDecimal costPrice = BigDecimal.ZERO;
            if (goodsStockDto != null) {
                costPrice = goodsStockDto.getCostPrice();
            }

            // A stock cost above zero becomes the order total, and the panel total shows the order
            // total either way.
            if (Utils.greaterZero(costPrice)) {
                orderInfoDto.setTotalAmount(costPrice);
            }
            totalAmount = orderInfoDto.getTotalAmount();

            // A positive difference is taken from items starting at the last. Each item too small
            // to absorb the rest is zeroed and its amount deducted; the first one that can absorb
            // it is reduced and repriced, which ends the method. Example: items of 6.00 and 3.00
            // and a difference of 5.00 zero the 3.00 item and cut the 6.00 item to 4.00.
            if (exchange.compareTo(BigDecimal.ZERO) != -1) {
                for (int i = orderInfoDto.getOrderItems().size() - 1; i >= 0; i--) {
                    GoodsItemDto itemDto = orderInfoDto.getOrderItems().get(i);
                    if (itemDto.getTotalAmount().compareTo(exchange) >= 0) {
                        itemDto.setTotalAmount(itemDto.getTotalAmount().subtract(exchange));
                        // A zero total count is set to 1 so the price division works; the price
                        // keeps 4 decimals, half up.
                        if (itemDto.getTotalCount().compareTo(BigDecimal.ZERO) == 0) {
                            itemDto.setTotalCount(BigDecimal.ONE);
                        }
                        itemDto.setPrice(BigDecimal.ZERO.compareTo(itemDto.getTotalCount()) == 0 ? itemDto.getTotalAmount() : itemDto.getTotalAmount().divide(itemDto.getTotalCount(), 4, BigDecimal.ROUND_HALF_UP));

                        itemDto.setCostPrice(itemDto.getPrice());
                        return;
                    }
                    exchange = exchange.subtract(itemDto.getTotalAmount());
                    itemDto.setCostPrice(BigDecimal.ZERO);
                    itemDto.setTotalAmount(BigDecimal.ZERO);
                    itemDto.setPrice(BigDecimal.ZERO);
                }
            } else {
                // A negative difference is added, as a positive amount, to the last item, which is
                // then repriced the same way; the list is non-empty here because empty lists
                // returned earlier.
                GoodsItemDto itemDto = orderInfoDto.getOrderItems().get(orderInfoDto.getOrderItems().size() - 1);
                if (itemDto.getTotalCount().compareTo(BigDecimal.ZERO) == 0) {
                    itemDto.setTotalCount(BigDecimal.ONE);
                }

                itemDto.setTotalAmount(itemDto.getTotalAmount().add(exchange.abs()));
                itemDto.setPrice(BigDecimal.ZERO.compareTo(itemDto.getTotalCount()) == 0 ? itemDto.getTotalAmount() : itemDto.getTotalAmount().divide(itemDto.getTotalCount(), 4, BigDecimal.ROUND_HALF_UP));

                itemDto.setCostPrice(itemDto.getPrice());
            }
        }
    }

    // 添加一条单据项数据
    public boolean addData(GoodsItemDto orderItemDto) {
        if (orderItemDto == null) {
            return false;
        }

        if (orderItemPanels == null) {
            orderItemPanels = new ArrayList<>();
        }

        // 如果当前单据为空
        if (orderInfoDto == null) {
            orderInfoDto = newOrder();
        }

        // 单据项为空则创建
        if (orderInfoDto.getOrderItems() == null) {
            orderInfoDto.setOrderItems(new ArrayList<>());
        }

        // A missing count becomes zero so that merging and sign handling can do arithmetic on it.
        if (orderItemDto.getEffectiveCount() == null) {
            orderItemDto.setEffectiveCount(BigDecimal.ZERO);
        }

        // Loss orders keep negative counts, so the added count is negated here before any merge.
        if (isStockLoss()) {
            orderItemDto.setEffectiveCount(BigDecimal.ZERO.subtract(orderItemDto.getEffectiveCount().abs()));
        }

        orderInfoDto.updateStep();
        for (int i = 0; i < orderInfoDto.getOrderItems().size(); i++) {
            GoodsItemDto oldItem = orderInfoDto.getOrderItems().get(i);
            if (orderItemDto.getGoodsId().equals(oldItem.getGoodsId())) {
                // The same object passed again is only selected; a different object with the same
                // goods id adds its count to the existing line.
                if (orderItemDto != oldItem) {
                    oldItem.setEffectiveCount(oldItem.getEffectiveCount().add(orderItemDto.getEffectiveCount()));
                }
                itemIndex = i;

                OrderItemPanel panel = getSelectedItemPanel();
                if (panel != null) {
                    panel.load();
                }
                // The window starts at the merged item; refresh later clamps it so the window
                // stays full.
                startIndex = itemIndex;
                return true;
            }
        }

        // 来自库存备份
        if (orderInfoDto.getStockBackupsDto() != null) {

            // Items added to an order linked to a stock backup take the backup's cost price and
            // count for that goods id.
            StockBackupsDetailDto backupsDetailDto = GetSqlite.getInstance().getGoodsOrderService().getStockBackupsDetailDto(orderInfoDto.getUnionBackupsId(), orderItemDto.getGoodsId());
            if (backupsDetailDto != null) {
                orderItemDto.setCostPrice(backupsDetailDto.getCostPrice());
                orderItemDto.setBackupsCount(backupsDetailDto.getCount());
            }
        }

        orderInfoDto.getOrderItems().add(orderItemDto);

        // 盘点做单时，非称重商品数量置零
        if (stockType == StockType.stock_inventory && (orderItemDto.getWeightGoods() == null ||
                !orderItemDto.getWeightGoods())) {
            // Inventory lines start counting from zero, except weighed goods, which keep the count
            // they came with.
            orderItemDto.setEffectiveCount(BigDecimal.ZERO);
        }

        // 更新单据视图数据
        OrderItemPanel selected = createOrderItemPanel(orderItemDto);
        orderItemPanels.add(selected);
        tbody.add(selected);

        // The window moves to the end and the selection to the new line: with 45 items, startIndex
        // becomes 15 and itemIndex 44.
        startIndex = getOrderInfoDto().getOrderItems().size() - maxSize;
        itemIndex = getOrderInfoDto().getOrderItems().size() - 1;

        if (startIndex < 0) {
            startIndex = 0;
        }

        return false;
    }

    /**
     * Selects the item by identity, not by equals; an item not in the order leaves the selection
     * unchanged. It then refreshes and scrolls to the selection.
     */
    public void setSelectedIndex(GoodsItemDto itemDto) {
        for (int i = 0; i < orderInfoDto.getOrderItems().size(); i++) {
            GoodsItemDto oldItem = orderInfoDto.getOrderItems().get(i);
            if (oldItem == itemDto) {
                itemIndex = i;
                break;
            }
        }

        refresh();
    }

    // 确定选中项视图
    OrderItemPanel getSelectedItemPanel() {
        int selectedIndex = itemIndex - startIndex;
        if (orderItemPanels == null || orderItemPanels.isEmpty() ||
                selectedIndex < 0 || selectedIndex >= orderItemPanels.size()) {
            return null;
        }
        return orderItemPanels.get(selectedIndex);
    }

    // 得到选中项数据
    GoodsItemDto getSelectedEntity() {
        if (orderInfoDto == null) {
            orderInfoDto = newOrder();
        }

        if (orderInfoDto.getOrderItems() == null || orderInfoDto.getOrderItems().isEmpty() ||
                itemIndex < 0 || itemIndex >= orderInfoDto.getOrderItems().size()) {
            return null;
        }

        return orderInfoDto.getOrderItems().get(itemIndex);
    }

    /**
     * 获取商品信息
     */
    public GoodsItemDto getOrderItemDto(Long goodsId) {
        if (orderInfoDto == null || orderInfoDto.getOrderItems() == null) {
            return null;
        }

        for (GoodsItemDto itemDto : orderInfoDto.getOrderItems()) {
            if (itemDto.getGoodsId() != null
                    && itemDto.getGoodsId().equals(goodsId)) {
                return itemDto;
            }
        }

        return null;
    }


    /**
     * 创建新单
     */
    public GoodsOrderDto newOrder() {
        if (this.stockType == null) {
            this.stockType = ConfigProperties.getStockType();
            if (this.stockType == null) {
                this.stockType = StockType.purchase_reservation_purchase;
            }
        }

        orderInfoDto = GetSqlite.getInstance().getGoodsOrderService().newOrder(this.stockType);

        if (orderItemPanels == null) {
            orderItemPanels = new ArrayList<>();
        }

        startIndex = 0;
        itemIndex = 0;
        orderItemPanels.clear();
        tbody.removeAll();

        // Clears the company info and reprices items through batchUpdatePrice.
        updateCompanyInfo(null, null);
        return orderInfoDto;
    }

    /**
     * The command doubles as the button's name, which bindListener dispatches to doAction, and as
     * part of its hotkey id. createOpetationPanel passes a null action here, so click handling
     * comes from the listeners bindListener adds.
     */
    private JButton createOperateButton(String text, String commond, int keyCode, int modifiers, ActionListener action) {
        JButton btn = new JRButton();
        btn.setText(text);
        btn.setName(commond);
        btn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.addActionListener(action);
        HotKeyConfig.bindHotKey(btn, COMPONENT_NAME + "." + commond, 4, keyCode, modifiers);
        btn.setFont(FontConfig.salesPanelTouchFont);
        return btn;
    }

    // 是否按成本价显示
    private boolean isCostPrice() {
        switch (stockType) {
            case stock_inventory:
            case stock_loss_loss:
            case stock_pack:
            case stock_split:
            case stock_split_material:
            case stock_pack_material:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the nine operation buttons from three parallel arrays (label, command, key code) and
     * lays them out in one row, each at least 60 pixels wide and 30 high. For inventory orders the
     * second button, whose command is price, is relabelled with the inventory-quantity text.
     */
    protected JPanel createOpetationPanel() {
        String[] text = isCostPrice() ? operationText2.split(",") : operationText.split(",");
        operateButtonList = new ArrayList<>();
        String[] commond = {"quantity", "price", "amount", "production", "validity", "material", "give", "deleteRow",
                "remark"};
        int[] keyCodes = {KeyEvent.VK_RIGHT, KeyEvent.VK_SUBTRACT, KeyEvent.VK_ADD, KeyEvent.VK_F7, KeyEvent.VK_F8,
                KeyEvent.VK_F3, KeyEvent.VK_DIVIDE, KeyEvent.VK_DELETE, KeyEvent.VK_F5};
        if (stockType == StockType.stock_inventory) {
            text[1] = inventoryText;
        }
        for (int i = 0; i < commond.length; i++) {
            JButton btn = createOperateButton(text[i], commond[i], keyCodes[i], 0, null);
            operateButtonList.add(btn);
        }

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        panel.setBackground(Color.WHITE);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        hGroup.addGap(2);
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup();
        for (JButton button : operateButtonList) {
            hGroup.addComponent(button, 60, 60, Short.MAX_VALUE);
            hGroup.addGap(1);
            vGroup.addComponent(button, 30, 30, 30);
        }
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        return panel;
    }

    /**
     * Sets company info on the order, creating an order if needed, then reprices items for the
     * shop with updateEditPrice false.
     */
    public void updateCompanyInfo(Long shopId, CompanyInfoDto companyInfoDto) {
        getOrderInfoDto().setCompanyInfo(companyInfoDto);
        batchUpdatePrice(shopId, false);
    }

    /**
     * Delegates repricing to the goods order service for this stock type, passing updateEditPrice
     * through unchanged.
     */
    public void batchUpdatePrice(Long shopId, boolean updateEditPrice) {
        GetSqlite.getInstance().getGoodsOrderService()
                .updateOrderItems(shopId, stockType, getOrderInfoDto(), updateEditPrice);
    }

    /**
     * Stock remain and booking counts apply unless the order status is exactly ONE or the type is
     * inventory, loss or cost correction.
     */
    private boolean checkStockBookingCountAndRemainCount() {
        if (Utils.ONE.equals(getOrderInfoDto().getStatus())) {
            return false;
        }
        switch (stockType) {
            case stock_inventory:
            case stock_loss_loss:
            case stock_cost_correct:
                return false;
            default:
                return true;
        }
    }

    /**
     * Reloads remain and booking counts for the order's items from the stock service and refreshes
     * without scrolling. Allocation applications query the inbound shop and goods ids, allocations
     * the outbound ones, and other types the order's own shop and goods ids.
     */
    public void updateStockRemainCountAndBookingCount() {
        if (Utils.isEmpty(getOrderInfoDto().getOrderItems())) {
            return;
        }
        if (!checkStockBookingCountAndRemainCount()) {
            return;
        }
        List<Long> goodsIdList = null;
        Long shopId = null;
        if (stockType == StockType.stock_allocation_application) {
            shopId = getOrderInfoDto().getInShopId();
            goodsIdList = getOrderInfoDto().getOrderItems().stream().map(GoodsItemDto::getInGoodsId)
                    .collect(Collectors.toList());
        } else if (stockType == StockType.stock_allocation_allocation) {
            shopId = getOrderInfoDto().getOutShopId();
            goodsIdList = getOrderInfoDto().getOrderItems().stream().map(GoodsItemDto::getOutGoodsId)
                    .collect(Collectors.toList());
        } else {
            shopId = getOrderInfoDto().getShopId();
            goodsIdList = getOrderInfoDto().getOrderItems().stream().map(GoodsItemDto::getGoodsId)
                    .collect(Collectors.toList());
        }
        List<GoodsStockDto> list = GetSqlite.getInstance().getGoodsOrderService().searchGoods(shopId, goodsIdList);
        Map<Long, GoodsStockDto> map = list.stream()
                .collect(Collectors.toMap(GoodsStockDto::getId, g -> g, (v1, v2) -> v1));
        getOrderInfoDto().getOrderItems().forEach(item -> {
            // Items are matched by goods id; items without a match keep their old counts.
            GoodsStockDto goods = map.get(item.getGoodsId());
            if (goods != null) {
                item.setRemainCount(goods.getRemainCount());
                item.setBookingCount(goods.getBookingCount());
            }
        });
        refresh(false);
    }

    /**
     * The total getters return the values left by the last calculateOrder run; the backup and
     * check totals are not computed by calculateOrder.
     */
    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public BigDecimal getTotalGiveQuantity() {
        return totalGiveQuantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalBackupQuantity() {
        return totalBackupQuantity;
    }

    public BigDecimal getTotalCheckQuantity() {
        return totalCheckQuantity;
    }

    public BigDecimal getTotalGiveAmount() {
        return totalGiveAmount;
    }

    /**
     * One table row, or the header when isHeader is true. It reads the outer panel's state (order,
     * stock type, selection, window and countIndex) and calls its setUpdate methods directly. The
     * constructor builds labels and fields for the row kind and then lays them out in
     * initComponent.
     */
    protected class OrderItemPanel extends JPanel implements ILoad {
        /**
         * The item shown in this row; null for the header, and replaced by refresh when the panel
         * is reused for another slot.
         */
        protected GoodsItemDto orderItemDto;
        protected boolean isHeader;

        protected JLabel lblBarcode;
        protected JLabel lblPrice;
        protected JTextField textPrice;
        protected JLabel lblName;
        protected JLabel lblUnit;
        protected JLabel lblStandard;
        protected JLabel lblAmount;
        protected JTextField textAmount;
        protected JLabel lblQuantity;
        protected JLabel lblStockQty;
        protected JTextField textQuantity;
        protected JLabel lblGiveQty;
        protected JTextField textGiveQty;
        protected JLabel lblGiveQuantity;
        protected JLabel lblTotalQuantity;
        protected JLabel lblRemark;
        protected JLabel lblSalesPrice;
        protected JTextField textSalesPrice;
        protected JLabel lblSalesAmount;
        protected JLabel lblProductionDate;
        protected JTextField textProductionDate;
        protected JLabel lblValidityPeriod;

        protected JTextField textValidityPeriod;
        protected JLabel lblExpirationDate;
        protected JLabel lblInvoiceBalance;
        protected JLabel lblPurchasePrice;
        protected JLabel lblPurchaseAmount;
        protected JLabel lblBackupsCount;
        protected JLabel lblDepositQty;
        protected JLabel lblDifferenceCount;
        protected JLabel lblDifferenceAmount;
        protected JLabel lblIndex;
        protected JLabel lblIndex2;
        protected JLabel lblIndex3;

        protected JLabel lblDel;
        protected JButton btnDel;

        /**
         * Holder under a compact-layout row, into which load puts the shared operation strip when
         * the row is selected.
         */
        protected JPanel operatePanel;

        /**
         * position is a SwingConstants alignment (0 center, 2 left, 4 right). Every label gets the
         * row's mouse listener, so a click on any cell selects the row; header labels use the
         * header font and colour.
         */
        protected JLabel createLable(String text, int position) {
            JLabel label = new JLabel(text);
            label.setFont(fontBody);
            if (isHeader) {
                label.setForeground(ColorConfig.salesPanelTableHeader.foregroundColor);
                label.setFont(fontHeader);
            }

            label.setHorizontalAlignment(position);
            label.addMouseListener(mouseListener);
            return label;
        }

        protected JButton createBtn(String text, String name, int position) {
            JButton btn = new JButton(text);
            btn.setFont(FontConfig.salesPanelOrderTitleFont);
            btn.setHorizontalAlignment(position);
            btn.addMouseListener(mouseListener);
            btn.setName(name);
            btn.setBackground(ColorConfig.buttonSelectedColor);
            btn.setForeground(Color.WHITE);
            return btn;
        }

        /**
         * The name identifies the column for the focus, key and mouse handlers; load stores the
         * row's barcode as the tooltip.
         */
        protected JTextField createText(String text, String name, int position) {
            JTextField textField = new JTextField(text);
            textField.setFont(fontBody);
            textField.setHorizontalAlignment(position);
            textField.addMouseListener(mouseListener);
            textField.setName(name);
            textField.addKeyListener(this.textKey);

            // 失去焦点时按条码找到对应单据项并保存修改
            textField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    JTextField sourceText = (JTextField) e.getSource();
                    String sourceTextText = sourceText.getText();
                    String sourceTextName = sourceText.getName();
                    String toolTipText = sourceText.getToolTipText();
                    List<GoodsItemDto> orderItems = orderInfoDto.getOrderItems();
                    GoodsItemDto selectedEntity = null;
                    for (GoodsItemDto orderItem : orderItems) {
                        String barcode = orderItem.getBarcode();
                        // The row is found through the tooltip barcode, so when barcodes repeat,
                        // the first matching item in the order is edited.
                        if (barcode.equals(toolTipText)) {
                            selectedEntity = orderItem;
                            break;
                        }
                    }

                    if (selectedEntity == null) {
                        return;
                    }
                    // Production dates change only through the date dialog, so their field is not
                    // saved here.
                    if (txtProductionDate.equals(sourceTextName)) {
                        return;
                    }

                    BigDecimal value = Utils.parseBigDecimal(sourceTextText);
                    // A value of zero is ignored, so typing 0 leaves the item unchanged.
                    if (value.compareTo(BigDecimal.ZERO) == 0 || selectedEntity == null) {
                        return;
                    }

                    boolean isUpdate = false;
                    // Each setter is called only when the value differs from the stored one, so
                    // leaving a field untouched opens no permission dialog and writes no log.
                    if (txtAmount.equals(sourceTextName)) {
                        BigDecimal totalAmount = selectedEntity.getTotalAmount();
                        if (totalAmount.compareTo(value) != 0) {
                            isUpdate = setUpdateAmount(value, selectedEntity);
                        }
                    } else if (txtPrice.equals(sourceTextName)) {
                        BigDecimal price = selectedEntity.getPrice();
                        if (price.compareTo(value) != 0) {
                            isUpdate = setUpdatePrice(value, selectedEntity);
                        }
                    } else if (txtSalesPrice.equals(sourceTextName)) {
                        BigDecimal salesPrice = selectedEntity.getSalesPrice();
                        if (salesPrice.compareTo(value) != 0) {
                            isUpdate = setUpdateSalesPrice(value, selectedEntity);
                        }
                    } else if (txtQuantity.equals(sourceTextName)) {
                        BigDecimal effectiveCount = selectedEntity.getEffectiveCount();
                        if (effectiveCount.compareTo(value) != 0) {
                            isUpdate = setUpdateCount(value, selectedEntity);
                        }
                    } else if (txtGiveQty.equals(sourceTextName)) {
                        BigDecimal giveCount = selectedEntity.getGiveCount();
                        if (giveCount.compareTo(value) != 0) {
                            isUpdate = setUpdateGiveCount(value, selectedEntity);
                        }
                    } else if (txtValidityPeriod.equals(sourceTextName)) {
                        BigDecimal shelfLife = BigDecimal.valueOf((selectedEntity.getShelfLife() == null ? Utils.ZERO : selectedEntity.getShelfLife()).intValue());
                        if (value.compareTo(shelfLife) != 0) {
                            isUpdate = setUpdateShelfLife(value, selectedEntity);
                        }
                    }

                    // Rows are redrawn only when a setter accepted the value.
                    if (isUpdate) {
                        refresh();
                    }
                }
            });

            return textField;
        }

        private void bindListener() {
            this.addMouseListener(mouseListener);
        }

        /**
         * Creates header labels for the configured column names. Price and cost price share
         * lblPrice, quantity and inventory quantity share lblQuantity, and amount and profit-loss
         * amount share lblAmount; unknown or empty names are skipped.
         */
        protected void setLabel(String[] textArray) {
            this.lblDel = this.createLable(txtDeleteRow, 0);

            this.lblIndex = this.createLable(txtIndex, 2);
            for (int i = 0; i < textArray.length; i++) {
                String str = textArray[i];
                if (Utils.isEmpty(str)){
                    continue;
                }
                switch (str) {
                    case txtBarcode:
                        this.lblBarcode = this.createLable(str, 2);
                        break;
                    case txtName:
                        this.lblName = this.createLable(str, 2);
                        break;
                    case txtUnit:
                        this.lblUnit = this.createLable(str, 0);
                        break;
                    case txtStandard:
                        this.lblStandard = this.createLable(str, 0);
                        break;
                    case txtStockQty:
                        this.lblStockQty = this.createLable(str, 0);
                        break;
                    case txtProductionDate:
                        this.lblProductionDate = this.createLable(str, 0);
                        break;
                    case txtValidityPeriod:
                        this.lblValidityPeriod = this.createLable(str, 0);
                        break;
                    case txtExpirationDate:
                        this.lblExpirationDate = this.createLable(str, 0);
                        break;
                    case txtTotalQuantity:
                        this.lblTotalQuantity = this.createLable(str, 0);
                        break;
                    case txtPrice:
                    case txtCostPrice:
                        this.lblPrice = this.createLable(str, 0);
                        break;
                    case txtQuantity:
                    case txtInventoryQty:
                        this.lblQuantity = this.createLable(str, 0);
                        break;
                    case txtAmount:
                    case txtProfitCostAmount:
                        this.lblAmount = this.createLable(str, 0);
                        break;
                    case txtSalesPrice:
                        this.lblSalesPrice = this.createLable(str, 0);
                        break;
                    case txtSalesAmount:
                        this.lblSalesAmount = this.createLable(str, 0);
                        break;
                    case txtInvoiceBalance:
                        this.lblInvoiceBalance = this.createLable(str, 0);
                        break;
                    case txtPurchasePrice:
                        this.lblPurchasePrice = this.createLable(str, 0);
                        break;
                    case txtPurchaseAmount:
                        this.lblPurchaseAmount = this.createLable(str, 0);
                        break;
                    case txtBackupQty:
                        this.lblBackupsCount = this.createLable(str, 0);
                        break;
                    case txtDepositQty:
                        this.lblDepositQty = this.createLable(str, 0);
                        break;
                    case txtProfitCostCount:
                        this.lblDifferenceCount = this.createLable(str, 0);
                        break;
                    case txtProfitSalesAmount:
                        this.lblDifferenceAmount = this.createLable(str, 0);
                        break;
                    case txtGiveQty:
                        this.lblGiveQty = this.createLable(str, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Column names in the configured order for this stock type, from ConfigProperties as a
         * comma-separated string.
         */
        protected String[] getColumns() {
            String stockColumnRank = ConfigProperties.getStockColumnRank(stockType, false);
            return stockColumnRank.split(",");
        }

        /**
         * Scan layouts take their header labels from the configured columns; compact layouts use
         * the five fixed labels plus empty labels for the other fields, so later code finds them
         * set.
         */
        protected void initHeader() {
            if (StockType.checkShowStockScan(stockType)) {
                String[] splitLabel = getColumns();
                setLabel(splitLabel);
            } else {
                String[] textArray = isCostPrice()?lableText2.split(","):lableText.split(",");
                this.lblIndex = this.createLable(textArray[0], 2);
                this.lblBarcode = this.createLable(textArray[1], 0);
                this.lblPrice = this.createLable(textArray[2], 0);
                this.lblQuantity = this.createLable(textArray[3], 0);
                this.lblAmount = this.createLable(textArray[4], 0);


                this.lblUnit = this.createLable(empty, 0);
                this.lblStandard = this.createLable(empty, 0);
                this.lblStockQty = this.createLable(empty, 0);
                this.lblGiveQty = this.createLable(empty, 0);
                this.lblTotalQuantity = this.createLable(empty, 0);
                this.lblSalesPrice = this.createLable(empty, 0);
                this.lblSalesAmount = this.createLable(empty, 0);
                this.lblName = this.createLable("", 0);
            }
            // Index labels follow isShowIndex, while lblIndex3 and the remark label start hidden.
            this.lblIndex.setVisible(isShowIndex);

            this.lblIndex2 = new JLabel();
            this.lblIndex2.setVisible(isShowIndex);

            this.lblIndex3 = this.createLable("", 2);
            this.lblIndex3.setVisible(false);

            this.lblGiveQuantity = this.createLable("", 4);
            this.lblRemark = this.createLable("", 2);
            this.lblRemark.setVisible(false);
        }

        /**
         * Item rows create every label and text field whatever the layout, so load can fill them
         * all; only the ones initComponent places appear in the row.
         */
        protected void initItem() {
            this.lblDel = this.createLable(empty, 0);
            this.lblIndex = this.createLable(empty, 2);
            this.lblIndex.setVisible(isShowIndex);

            this.lblIndex2 = new JLabel();
            this.lblIndex2.setVisible(isShowIndex);

            this.lblIndex3 = this.createLable(empty, 2);
            this.lblIndex3.setVisible(isShowIndex);

            this.lblBarcode = this.createLable(empty, 2);
            this.lblPrice = this.createLable(empty, 0);
            this.lblQuantity = this.createLable(empty, 0);
            this.lblAmount = this.createLable(empty, 0);

            this.lblGiveQuantity = this.createLable(empty, 4);
            this.lblGiveQuantity.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            this.lblRemark = this.createLable(empty, 2);
            this.lblName = this.createLable(empty, 2);

            this.lblUnit = this.createLable(empty, 0);
            this.lblGiveQty = this.createLable(empty, 0);
            this.lblStandard = this.createLable(empty, 0);
            this.lblStockQty = this.createLable(empty, 0);
            this.lblTotalQuantity = this.createLable(empty, 0);
            this.lblSalesPrice = this.createLable(empty, 0);
            this.lblSalesAmount = this.createLable(empty, 0);
            this.lblDifferenceCount = this.createLable(empty, 0);
            this.lblDifferenceAmount = this.createLable(empty, 0);
            this.lblDepositQty = this.createLable(empty, 0);
            this.lblBackupsCount = this.createLable(empty, 0);
            this.lblPurchaseAmount = this.createLable(empty, 0);
            this.lblPurchasePrice = this.createLable(empty, 0);
            this.lblInvoiceBalance = this.createLable(empty, 0);
            this.lblExpirationDate = this.createLable(empty, 0);
            this.lblValidityPeriod = this.createLable(empty, 0);
            this.lblProductionDate = this.createLable(empty, 0);


            // Field names equal the txt constants, which is how the handlers recognise each
            // column.
            this.btnDel = this.createBtn("删除", "deleteRow", 0);
            this.textPrice = this.createText(empty, "价格", 0);
            this.textAmount = this.createText(empty, "金额", 0);
            this.textQuantity = this.createText(empty, "数量", 0);
            this.textSalesPrice = this.createText(empty, "零售价", 0);
            this.textGiveQty = this.createText(empty, "赠送数量", 0);
            this.textProductionDate = this.createText(empty, "生产日期", 0);
            this.textValidityPeriod = this.createText(empty, "有效期(天)", 0);
        }

        /**
         * Builds the components for the row kind, styles the header with its own background and a
         * black underline and items with a white underline, then lays them out and attaches the
         * row mouse listener.
         */
        protected OrderItemPanel(GoodsItemDto orderItemDto, boolean isHeader) {
            this.orderItemDto = orderItemDto;
            this.isHeader = isHeader;
            int height = 30;

            this.operatePanel = new JPanel(new BorderLayout(0, 0));
            this.operatePanel.setBackground(null);
            this.operatePanel.setVisible(false);

            if (isHeader) {
                this.initHeader();
                this.setBackground(ColorConfig.salesPanelTableHeader.backgroundColor);
                this.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));
                height = 35;
            } else {
                this.initItem();
                this.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.WHITE));
            }

            initComponent();
            bindListener();
        }

        /**
         * Scan layouts build one line: the delete cell first, then one cell per configured column
         * in config order, with fixed or bounded widths from columnScanWidth. Item rows use text
         * fields for the editable columns and the header uses labels. Compact layouts stack three
         * lines (index, barcode, price, quantity, amount; name and secondary text; remark) over
         * the operation holder.
         */
        protected void initComponent() {
            int height = 30;
            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);
            GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
            GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

            GroupLayout.ParallelGroup parallelGroup = null;
            GroupLayout.SequentialGroup sequentialGroup = null;
            if (StockType.checkShowStockScan(stockType)) {
                GroupLayout.SequentialGroup group = layout.createSequentialGroup();
                group.addGap(5);
                parallelGroup = hGroup.addGroup(group);
                GroupLayout.ParallelGroup layoutParallelGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);


                String[] splitLabel = getColumns();


                if (this.isHeader) {
                    // The delete column uses width slot 4 for both the header label and the item
                    // button.
                    group.addComponent(this.lblDel, columnScanWidth[4], columnScanWidth[4], columnScanWidth[4]);
                    layoutParallelGroup.addComponent(this.lblDel);
                } else {
                    group.addComponent(this.btnDel, columnScanWidth[4], columnScanWidth[4], columnScanWidth[4]);
                    layoutParallelGroup.addComponent(this.btnDel);
                }

                for (int i = 0; i < splitLabel.length; i++) {
                    String str = splitLabel[i];
                    if (Utils.isEmpty(str)) {
                        continue;
                    }
                    switch (str) {
                        case txtIndex:
                            group.addComponent(this.lblIndex, columnScanWidth[0], columnScanWidth[0], columnScanWidth[0]);
                            layoutParallelGroup.addComponent(this.lblIndex);
                            break;
                        case txtBarcode:
                            // Barcode and name grow with the row; the barcode fixes the line
                            // height at 30.
                            group.addComponent(this.lblBarcode, columnScanWidth[1], columnScanWidth[1], Short.MAX_VALUE);
                            layoutParallelGroup.addComponent(this.lblBarcode, height, height, height);
                            break;
                        case txtName:
                            group.addComponent(this.lblName, columnScanWidth[2], columnScanWidth[2], Short.MAX_VALUE);
                            layoutParallelGroup.addComponent(this.lblName);
                            break;
                        case txtUnit:
                            group.addComponent(this.lblUnit, columnScanWidth[3], columnScanWidth[3], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblUnit);
                            break;
                        case txtStandard:
                            group.addComponent(this.lblStandard, columnScanWidth[4], columnScanWidth[4], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblStandard);
                            break;
                        case txtStockQty:
                            group.addComponent(this.lblStockQty, columnScanWidth[4], columnScanWidth[4], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblStockQty);
                            break;
                        case txtProductionDate:
                            if (this.isHeader) {
                                group.addComponent(this.lblProductionDate, columnScanWidth[9], columnScanWidth[9], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.lblProductionDate);
                            } else {
                                group.addComponent(this.textProductionDate, columnScanWidth[9], columnScanWidth[9], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.textProductionDate);
                            }
                            break;
                        case txtValidityPeriod:
                            if (this.isHeader) {
                                group.addComponent(this.lblValidityPeriod, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.lblValidityPeriod);
                            } else {
                                group.addComponent(this.textValidityPeriod, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.textValidityPeriod);
                            }
                            break;
                        case txtExpirationDate:
                            group.addComponent(this.lblExpirationDate, columnScanWidth[9], columnScanWidth[9], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblExpirationDate);
                            break;

                        case txtQuantity:
                        case txtInventoryQty:
                            if (this.isHeader) {
                                group.addComponent(this.lblQuantity, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.lblQuantity);
                            } else {
                                group.addComponent(this.textQuantity, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.textQuantity);
                            }
                            break;
                        case txtPrice:
                            if (this.isHeader) {
                                group.addComponent(this.lblPrice, columnScanWidth[8], columnScanWidth[8], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.lblPrice);
                            } else {
                                group.addComponent(this.textPrice, columnScanWidth[8], columnScanWidth[8], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.textPrice);
                            }
                            break;
                        case txtAmount:
                            if (this.isHeader) {
                                group.addComponent(this.lblAmount, columnScanWidth[9], columnScanWidth[9], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.lblAmount);
                            } else {
                                group.addComponent(this.textAmount, columnScanWidth[9], columnScanWidth[9], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.textAmount);
                            }
                            break;
                        case txtGiveQty:
                            if (this.isHeader) {
                                group.addComponent(this.lblGiveQty, columnScanWidth[6], columnScanWidth[6], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.lblGiveQty);
                            } else {
                                group.addComponent(this.textGiveQty, columnScanWidth[6], columnScanWidth[6], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.textGiveQty);
                            }
                            break;
                        case txtTotalQuantity:
                            group.addComponent(this.lblTotalQuantity, columnScanWidth[7], columnScanWidth[7], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblTotalQuantity);
                            break;
                        case txtSalesPrice:
                            // The retail price is editable only in item rows of the four material
                            // purchase and sales types; other rows show it as a label.
                            if (!this.isHeader && (stockType == StockType.material_purchase_purchase || stockType == StockType.material_purchase_purchase_refund || stockType == StockType.material_purchase_sales || stockType == StockType.material_purchase_sales_refund)) {
                                group.addComponent(this.textSalesPrice, columnScanWidth[9], columnScanWidth[9], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.textSalesPrice);
                            } else {
                                group.addComponent(this.lblSalesPrice, columnScanWidth[9], columnScanWidth[9], columnScanWidth[9]);
                                layoutParallelGroup.addComponent(this.lblSalesPrice);
                            }
                            break;
                        case txtSalesAmount:
                            group.addComponent(this.lblSalesAmount, columnScanWidth[11], columnScanWidth[11], columnScanWidth[11]);
                            layoutParallelGroup.addComponent(this.lblSalesAmount);
                            break;
                        case txtInvoiceBalance:
                            group.addComponent(this.lblInvoiceBalance, columnScanWidth[10], columnScanWidth[10], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblInvoiceBalance);
                            break;
                        case txtPurchasePrice:
                            group.addComponent(this.lblPurchasePrice, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblPurchasePrice);
                            break;
                        case txtPurchaseAmount:
                            layoutParallelGroup.addComponent(this.lblPurchaseAmount);
                            group.addComponent(this.lblPurchaseAmount, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                            break;
                        case txtBackupQty:
                            group.addComponent(this.lblBackupsCount, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblBackupsCount);
                            break;
                        case txtDepositQty:
                            group.addComponent(this.lblDepositQty, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblDepositQty);
                            break;
                        case txtProfitCostCount:
                            group.addComponent(this.lblDifferenceCount, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblDifferenceCount);
                            break;
                        case txtCostPrice:
                            group.addComponent(this.lblPrice, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblPrice);
                            break;
                        case txtProfitCostAmount:
                            group.addComponent(this.lblAmount, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblAmount);
                            break;
                        case txtProfitSalesAmount:
                            group.addComponent(this.lblDifferenceAmount, columnScanWidth[5], columnScanWidth[5], columnScanWidth[9]);
                            layoutParallelGroup.addComponent(this.lblDifferenceAmount);
                            break;
                        default:
                            break;
                    }
                }
                sequentialGroup = vGroup.addGroup(layoutParallelGroup);
            } else {
                parallelGroup = hGroup.addGroup(layout.createSequentialGroup()
                        .addGap(5)
                        .addComponent(this.lblIndex, columnWidth[0], columnWidth[0], columnWidth[0])
                        .addComponent(this.lblBarcode, columnWidth[1], columnWidth[1], Short.MAX_VALUE)
                        .addComponent(this.lblPrice, columnWidth[2], columnWidth[3], columnWidth[2])
                        .addComponent(this.lblQuantity, columnWidth[3], columnWidth[3], columnWidth[3])
                        .addComponent(this.lblAmount, columnWidth[4], columnWidth[4], columnWidth[4])
                );
                sequentialGroup = vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(this.lblIndex)
                        .addComponent(this.lblBarcode, height, height, height)
                        .addComponent(this.lblPrice)
                        .addComponent(this.lblQuantity)
                        .addComponent(this.lblAmount)
                );
                // The second line starts with lblIndex2, an empty label as wide as the index
                // column, so the name lines up under the barcode.
                parallelGroup.addGroup(layout.createSequentialGroup()
                        .addGap(5)
                        .addComponent(this.lblIndex2, columnWidth[0], columnWidth[0], columnWidth[0])
                        .addComponent(this.lblName, columnWidth[1], columnWidth[1], Short.MAX_VALUE)
                        .addComponent(this.lblGiveQuantity, columnWidth[4], columnWidth[4], Short.MAX_VALUE)
                        .addGap(5)
                ).addGroup(layout.createSequentialGroup()
                        .addGap(5)
                        .addComponent(this.lblRemark, columnWidth[1], columnWidth[1], Short.MAX_VALUE)
                        .addGap(5)
                ).addComponent(this.operatePanel);

                sequentialGroup.addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(this.lblIndex2)
                                .addComponent(this.lblName)
                                .addComponent(this.lblGiveQuantity))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(this.lblRemark)).addComponent(this.operatePanel);
            }

            layout.setHorizontalGroup(hGroup);
            layout.setVerticalGroup(vGroup);
        }

        // 输入框键盘导航：方向键切换单元格，Del 删行，回车返回搜索框
        private KeyAdapter textKey = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                JTextField txtSource = (JTextField) e.getSource();
                String txtSourceName = txtSource.getName();
                // Enter in the production date field opens the date dialog for the selected item
                // instead of returning focus to the search field.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (txtProductionDate.equals(txtSourceName)) {
                        GoodsItemDto selectItem = getSelectedEntity();
                        Boolean dateChanged = setUpdateProduceDate(selectItem);
                        if (dateChanged) {
                            refresh();
                        }
                        return;
                    }
                }

                boolean isSelect = Boolean.FALSE;
                boolean isRefresh = Boolean.FALSE;
                // Delete removes the selected row and asks for a refresh; up and down move
                // itemIndex without a refresh, and left and right only move focus.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    isSelect = isRefresh = setDeleteRow();
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    isSelect = Boolean.TRUE;
                    itemIndexKeyUp();
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    isSelect = Boolean.TRUE;
                    itemIndexKeyDown();
                } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    isSelect = Boolean.TRUE;
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    isSelect = Boolean.TRUE;
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    stockEditPanel.txtSearch.requestFocusInWindow();
                }

                if (isSelect) {
                    // After a delete the rows are redrawn and the selection steps up one before
                    // focus moves.
                    if (isRefresh) {
                        refresh();
                        itemIndexKeyUp();
                    }
                    // Focus goes to the field with the same name in the now-selected row, or to
                    // its neighbour for left and right.
                    List<JTextField> arrayList = getTextList();
                    updateFocus(arrayList, e.getKeyCode(), txtSourceName);
                }
            }
        };

        /**
         * Last press time and source for the price, quantity and amount cells; two presses on the
         * same component within 600 ms count as a double press even when the event's click count
         * is 1.
         */
        private long lastModifyClickTime = 0;
        private Object lastModifyClickSource = null;

        /**
         * Press handler: a double press on an enabled price, quantity or amount field, or on those
         * labels in an item row, selects that row and runs the matching doAction. Labels ignore
         * presses once the order status is 1 or more.
         */
        private MouseListener mouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getSource() instanceof JTextField) {
                    JTextField textField = (JTextField) e.getSource();
                    if (textField.isEnabled() && (txtPrice.equals(textField.getName()) ||
                            txtQuantity.equals(textField.getName()) ||
                            txtAmount.equals(textField.getName()))) {
                        long now = System.currentTimeMillis();
                        boolean isDoubleClick = e.getClickCount() == 2 ||
                                (now - lastModifyClickTime < 600) && lastModifyClickSource == textField;
                        lastModifyClickTime = now;
                        lastModifyClickSource = textField;

                        if (isDoubleClick) {
                            OrderItemPanel selected = (OrderItemPanel) textField.getParent();
                            for (int i = 0; i < orderItemPanels.size(); i++) {
                                if (selected == orderItemPanels.get(i)) {
                                    // The absolute index comes from the row's position: the third
                                    // rendered row with startIndex 30 is item 32.
                                    itemIndex = i + startIndex;
                                    break;
                                }
                            }
                            String actionName =
                                    txtPrice.equals(textField.getName()) ? "price" :
                                            txtQuantity.equals(textField.getName()) ? "quantity" : "amount";

                            doAction(actionName);
                            return;
                        }
                    }
                } else if (e.getSource() instanceof JLabel && !isHeader) {
                    JLabel label = (JLabel) e.getSource();
                    if (label == lblPrice || label == lblQuantity || label == lblAmount) {
                        if (orderInfoDto.getStatus() != null && orderInfoDto.getStatus() >= 1) {
                            return;
                        }

                        long now = System.currentTimeMillis();
                        boolean isDoubleClick = e.getClickCount() == 2 ||
                                (now - lastModifyClickTime < 600) && lastModifyClickSource == label;
                        lastModifyClickTime = now;
                        lastModifyClickSource = label;

                        if (isDoubleClick) {
                            for (int i = 0; i < orderItemPanels.size(); i++) {
                                if (OrderItemPanel.this == orderItemPanels.get(i)) {
                                    itemIndex = i + startIndex;
                                    break;
                                }
                            }
                            String actionName =
                                    label == lblPrice ? "price" :
                                            label == lblQuantity ? "quantity" : "amount";

                            doAction(actionName);
                            return;
                        }
                    }
                }
            }

            // Click handler that selects the clicked row, found from the source or its parent. A
            // click on the already selected row panel does nothing, a field click selects the
            // field's text, a double click on the production date opens the date dialog, and a
            // delete button click runs deleteRow after the selection moves to its row.
            @Override
            public void mouseClicked(MouseEvent e) {
                OrderItemPanel selected = getSelectedItemPanel();
                if (e.getSource() instanceof OrderItemPanel) {
                    if (selected != null && selected == e.getSource()) {
                        return;
                    }
                    selected = (OrderItemPanel) e.getSource();
                } else if (e.getSource() instanceof JLabel) {
                    selected = (OrderItemPanel) ((JLabel) e.getSource()).getParent();
                } else if (e.getSource() instanceof JTextField) {
                    JTextField textField = (JTextField) e.getSource();
                    textField.setSelectionStart(0);
                    textField.setSelectionEnd(textField.getText().length());
                    selected = (OrderItemPanel) textField.getParent();

                    // 双击修改生产日期
                    if (e.getClickCount() == 2 && txtProductionDate.equals(textField.getName())) {
                        GoodsItemDto goodsItemDto = getSelectedEntity();
                        Boolean dateChanged = setUpdateProduceDate(goodsItemDto);
                        if (dateChanged) {
                            refresh();
                        }
                    }

                } else if (e.getSource() instanceof JButton) {
                    JButton btn = (JButton) e.getSource();
                    selected = (OrderItemPanel) btn.getParent();
                }

                for (int i = 0; i < orderItemPanels.size(); i++) {
                    if (selected == orderItemPanels.get(i)) {
                        itemIndex = i + startIndex;
                        break;
                    }
                }
                // Only compact layouts highlight the selection, so only they refresh to repaint
                // it.
                if (!StockType.checkShowStockScan(stockType)) {
                    refresh();
                }

                if (e.getSource() instanceof JButton) {
                    JButton btn = (JButton) e.getSource();
                    if (deleteRow.equals(btn.getName())) {
                        doAction(btn.getName());
                    }
                }
            }
        };

        /**
         * Booking and remain counts show only where checkStockBookingCountAndRemainCount allows
         * and the matching configuration flag is on.
         */
        private boolean isShowStockBookingCount() {
            if (checkStockBookingCountAndRemainCount()) {
                return ConfigProperties.isShowStockBookingCount();
            }
            return false;
        }

        private boolean isShowStockRemainCount() {
            if (checkStockBookingCountAndRemainCount()) {
                return ConfigProperties.isShowStockRemainCount();
            }
            return false;
        }

        /**
         * Text fields of the selected row in the order GroupLayout added them, which is the
         * configured column order.
         */
        private List<JTextField> getTextList() {
            List<JTextField> arrayList = new ArrayList<>();
            OrderItemPanel selectedItemPanel = getSelectedItemPanel();
            Component[] components = selectedItemPanel.getComponents();
            for (int i = 0; i < components.length; i++) {
                Component component = components[i];
                if (component instanceof JTextField) {
                    JTextField txt = (JTextField) component;
                    arrayList.add(txt);
                }
            }
            return arrayList;
        }

        /**
         * Finds the field named like the source. Up and down focus it and select its text; left
         * and right move to the neighbouring field, wrapping to the last field of the previous row
         * or the first of the next after moving the selection.
         */
        private void updateFocus(List<JTextField> arrayList, int keyCode, String txtSourceName) {
            for (int i = 0; i < arrayList.size(); i++) {
                JTextField txt = arrayList.get(i);
                String txtName = txt.getName();
                if (txtSourceName.equals(txtName)) {
                    if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP) {
                        txt.requestFocus();
                        txt.setSelectionStart(0);
                        txt.setSelectionEnd(txt.getText().length());
                    } else if (keyCode == KeyEvent.VK_LEFT) {
                        if (i == 0) {
                            JTextField lastText = arrayList.get(arrayList.size() - 1);
                            itemIndexKeyUp();
                            List<JTextField> textList = getTextList();
                            updateFocus(textList, KeyEvent.VK_UP, lastText.getName());
                        } else {
                            JTextField preText = arrayList.get(i - 1);
                            preText.requestFocus();
                            preText.setSelectionStart(0);
                            preText.setSelectionEnd(preText.getText().length());
                        }
                    } else if (keyCode == KeyEvent.VK_RIGHT) {
                        if (i == arrayList.size() - 1) {
                            JTextField firstText = arrayList.get(0);
                            itemIndexKeyDown();
                            List<JTextField> textList = getTextList();
                            updateFocus(textList, KeyEvent.VK_DOWN, firstText.getName());
                        } else {
                            JTextField nexText = arrayList.get(i + 1);
                            nexText.requestFocus();
                            nexText.setSelectionStart(0);
                            nexText.setSelectionEnd(nexText.getText().length());
                        }
                    }
                }
            }
        }

        /**
         * Fills the row from its item. The header only applies commodity-mode hiding. Item rows
         * disable editing when the order status is 1 or more, highlight the selection only in
         * compact layouts, and copy label texts into the text fields with the barcode as tooltip.
         */
        @Override
        public void load() {
            if (isCommodity) {
                lblPrice.setVisible(false);
                lblAmount.setVisible(false);
            }
            if (!this.isHeader && this.orderItemDto != null && orderInfoDto != null) {
                if (orderInfoDto.getStatus() != null && orderInfoDto.getStatus() >= 1) {
                    this.btnDel.setEnabled(Boolean.FALSE);
                    this.textPrice.setEnabled(Boolean.FALSE);
                    this.textSalesPrice.setEnabled(Boolean.FALSE);
                    this.textAmount.setEnabled(Boolean.FALSE);
                    this.textQuantity.setEnabled(Boolean.FALSE);
                    this.textValidityPeriod.setEnabled(Boolean.FALSE);
                    this.textGiveQty.setEnabled(Boolean.FALSE);
                    this.textProductionDate.setEnabled(Boolean.FALSE);
                } else {
                    this.btnDel.setEnabled(Boolean.TRUE);
                    this.textPrice.setEnabled(Boolean.TRUE);
                    this.textSalesPrice.setEnabled(Boolean.TRUE);

                    this.textAmount.setEnabled(Boolean.TRUE);
                    this.textQuantity.setEnabled(Boolean.TRUE);
                    this.textValidityPeriod.setEnabled(Boolean.TRUE);
                    this.textGiveQty.setEnabled(Boolean.TRUE);
                    this.textProductionDate.setEnabled(Boolean.TRUE);
                }

                boolean isSelected = this.equals(getSelectedItemPanel());

                Color color = isSelected && !StockType.checkShowStockScan(stockType) ? ColorConfig.salesPanelTableList.selectedForegroundColor : ColorConfig.salesPanelTableList.foregroundColor;

                this.setBackground(isSelected && !StockType.checkShowStockScan(stockType) ? ColorConfig.salesPanelTableList.selectedBackgroundColor : ColorConfig.salesPanelTableList.backgroundColor);

                // The row number comes from the window start plus the running counter: startIndex
                // 30 and the third row loaded give 33.
                this.lblIndex.setText(String.valueOf(startIndex + countIndex++));
                this.lblIndex.setForeground(color);
                this.lblBarcode.setText(this.orderItemDto.getBarcode());
                this.lblBarcode.setForeground(color);
                this.lblStandard.setText(this.orderItemDto.getStandard());
                this.lblStandard.setForeground(color);

                this.lblSalesPrice.setText(Utils.formatAmount(this.orderItemDto.getSalesPrice()));
                this.lblSalesPrice.setForeground(color);

                this.lblSalesAmount.setText(Utils.formatAmount(this.orderItemDto.getSalesAmount()));
                this.lblSalesAmount.setForeground(color);

                this.lblInvoiceBalance.setText(Utils.formatAmount(this.orderItemDto.getDiffSalesAmount()));
                this.lblInvoiceBalance.setForeground(color);

                this.lblProductionDate.setText(this.orderItemDto.getProduceDate());
                this.lblProductionDate.setForeground(color);

                this.lblValidityPeriod.setText(Utils.formatNumber(this.orderItemDto.getShelfLife()));
                this.lblValidityPeriod.setForeground(color);

                this.lblDepositQty.setText(Utils.formatAmount(this.orderItemDto.getDepositQty()));
                this.lblDepositQty.setForeground(color);

                this.lblExpirationDate.setText(this.orderItemDto.getExpireDate());
                this.lblExpirationDate.setForeground(color);

                this.lblPurchasePrice.setText(Utils.formatAmount(this.orderItemDto.getPurchasePrice()));
                this.lblPurchasePrice.setForeground(color);

                this.lblPurchaseAmount.setText(Utils.formatAmount(this.orderItemDto.getPurchaseAmount()));
                this.lblPurchaseAmount.setForeground(color);

                // Price and amount pass through hideText, and the scan fields copy these texts.
                this.lblPrice.setText(hideText(Utils.formatAmount(this.orderItemDto.getPrice())));
                this.lblPrice.setForeground(color);

                this.lblQuantity.setText(Utils.formatNumber(this.orderItemDto.getEffectiveCount()));
                if (StockType.checkShowStockScan(stockType)) {
                    this.lblUnit.setText(this.orderItemDto.getUnit());
                    this.lblUnit.setForeground(color);
                } else {
                    // Compact layouts append the unit directly to the quantity text, so a count of
                    // 5 shows as 5 followed by the unit.
                    if (Utils.isNotEmpty(this.orderItemDto.getUnit())) {
                        this.lblQuantity.setText(this.lblQuantity.getText() + this.orderItemDto.getUnit());
                    }
                }
                this.lblQuantity.setForeground(color);

                this.lblAmount.setText(hideText(Utils.formatAmount(this.orderItemDto.getTotalAmount())));
                this.lblAmount.setForeground(color);

                // Secondary text lists the booking count, then the remain count, then, in compact
                // layouts, a give count above zero; scan layouts show the give count in its own
                // column instead.
                String lblGiveQuantityText = "";
                if (isShowStockBookingCount()) {
                    lblGiveQuantityText += bookingCountText + Utils.formatNumber(this.orderItemDto.getPackageBookingCount()) + "  ";
                }
                if (isShowStockRemainCount()) {
                    lblGiveQuantityText += remainCountText + Utils.formatNumber(this.orderItemDto.getPackageRemainCount()) + "  ";
                }

                if (StockType.checkShowStockScan(stockType)) {
                    this.lblStockQty.setText(Utils.formatNumber(this.orderItemDto.getPackageRemainCount()));
                    this.lblStockQty.setForeground(color);

                    this.lblGiveQty.setText(Utils.formatNumber(this.orderItemDto.getGiveCount()));
                    this.lblGiveQty.setForeground(color);
                    this.textGiveQty.setText(this.lblGiveQty.getText());
                    this.textGiveQty.setToolTipText(String.valueOf(this.orderItemDto.getBarcode()));


                    this.textPrice.setText(this.lblPrice.getText());
                    this.textPrice.setToolTipText(this.orderItemDto.getBarcode());

                    this.textProductionDate.setText(this.lblProductionDate.getText());

                    this.textValidityPeriod.setText(this.lblValidityPeriod.getText());
                    this.textValidityPeriod.setToolTipText(this.orderItemDto.getBarcode());

                    this.textQuantity.setText(this.lblQuantity.getText());
                    this.textQuantity.setToolTipText(this.orderItemDto.getBarcode());

                    this.textSalesPrice.setText(this.lblSalesPrice.getText());
                    this.textSalesPrice.setToolTipText(this.orderItemDto.getBarcode());

                    this.textAmount.setText(this.lblAmount.getText());
                    this.textAmount.setToolTipText(this.orderItemDto.getBarcode());

                } else {
                    if (Utils.greaterZero(this.orderItemDto.getGiveCount())) {
                        lblGiveQuantityText += giveText + Utils.formatNumber(this.orderItemDto.getGiveCount());
                    }
                }


                this.lblGiveQuantity.setText(String.format(giveHtml, (lblGiveQuantityText)));

                this.lblGiveQuantity.setForeground(color);
                this.lblTotalQuantity.setText(Utils.formatNumber(this.orderItemDto.getTotalCount()));
                this.lblTotalQuantity.setForeground(color);
                this.lblName.setText(this.orderItemDto.getGoodsName());
                this.lblName.setForeground(color);
                // The secondary line is hidden when it has no text, and the remark line and its
                // marker show only when a remark exists.
                this.lblGiveQuantity.setVisible(Utils.isNotEmpty(lblGiveQuantityText));
                this.lblGiveQuantity.setForeground(color);

                this.lblRemark.setText(this.orderItemDto.getRemark());
                this.lblRemark.setForeground(color);
                this.lblIndex3.setVisible(Utils.isNotEmpty(this.orderItemDto.getRemark()));
                this.lblRemark.setVisible(Utils.isNotEmpty(this.orderItemDto.getRemark()));
                // The operation strip is one shared panel; adding it here moves it out of the
                // previously selected row, since a Swing component has only one parent.
                if (isSelected) {
                    this.operatePanel.add(operateBtnPanel, BorderLayout.CENTER);
                }
                this.operatePanel.setVisible(isSelected);
            }
        }
    }
}
