package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.CompanyBillDto;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.util.Utils;
import java.awt.event.ActionListener;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StockEditPanel extends JPanel implements ILoad {

    private static ShopEntity userShop;
    protected static StockType stockType;
    private PageInfo<GoodsDto> goodsPageInfo;


    protected JComboBox<JOption> comboBoxStockType;
    private JComboBox<JOption> comboBoxBatchEditPrice;
    private JToggleButton btnEditNumber;

    protected JButton btnConfirmReview;
    protected StockOrderPanel stockOrderPanel;
    protected JPanel employeePanel;

    protected JPanel companyPanel;
    private JLabel lblCompanyTitle;

    private JLabel lblUserShopName;
    protected JPanel shopPanel;
    protected JPanel userShopPanel;

    private JLabel lblWaterCodeTitle;
    protected JPanel waterCodePanel;
    protected JPanel stockLossTypePanel;
    protected JPanel remarkPanel;
    private JLabel lblCollectAmountTitle;
    private JLabel lblCollectAmount;
    private JComboBox<JOption> comboBoxStockLossType;


    /**
     * 根据详情的结算状态, 确认右侧审核按钮的状态
     * <p>
     * 默认显示为已审核;
     * 需要结算时, 已结算显示为已结算, 否则显示为结算
     */
    protected void updateBtnConfirmReview() {

        // 默认灰色
        btnConfirmReview.setBackground(ColorConfig.COMMON_GRAY);
        // Clear the name first so a "checkout" name left from an earlier order does not survive.
        // Only a checkout-pending order gets a non-empty name below.
        btnConfirmReview.setName("");
        btnConfirmReview.setText("<html><div >已审核<br>ENTER</div></html>");

        if (stockOrderPanel.getOrderInfoDto().getHasCheckOut()) {
            //***********************************************************************************
            // 结算状态按钮
            //***********************************************************************************
            CompanyBillDto billDto = stockOrderPanel.getOrderInfoDto().getCompanyBill();
            // Status TWO marks the bill as settled. A missing bill is treated as unsettled and
            // shows the highlighted settle button.
            if (billDto != null && Utils.TWO.equals(stockOrderPanel.getOrderInfoDto().getCompanyBill().getCheckoutStatus())) {
                btnConfirmReview.setName("");
                btnConfirmReview.setText("<html><div>已结算<br>ENTER</div></html>");
            } else {
                btnConfirmReview.setName("checkout");
                btnConfirmReview.setText("<html><div>结算<br>ENTER</div></html>");
                btnConfirmReview.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
            }

        }

    }

    private boolean isReview() {
        // 审核的两个状态
        return stockOrderPanel.getStep() == 3
                || stockOrderPanel.getStep() == 4;
    }


    /**
     * 监听网络状态，断网禁用审核按钮，联网时还原。
     */
    private final NetworkState.StateListener netStateListener = this::applyNetStateToReviewBtn;

    protected ActionListener actionListener;

    @Override
    public void addNotify() {
        super.addNotify();
        NetworkState.addListener(netStateListener);
        // Sync with the current state as soon as the panel is attached, instead of waiting for the
        // next notification.
        applyNetStateToReviewBtn(NetworkState.isOnline());
    }

    @Override
    public void removeNotify() {
        // Unregister before detaching so a panel that is no longer shown stops receiving updates;
        // this pairs with the registration in addNotify.
        NetworkState.removeListener(netStateListener);
        super.removeNotify();
    }

    /** 仅当审核按钮当前处于审核态时, 按当前在线状态同步禁用 / 启用. */
    private void applyNetStateToReviewBtn(boolean online) {
        // Swing components must be changed on the event dispatch thread, and the listener may be
        // called from another thread. The name is checked when the task runs, not when it is
        // queued.
        SwingUtilities.invokeLater(() -> {
            // Only a button named "review" is touched; the "" (reviewed or settled) and "checkout"
            // states set by updateBtnConfirmReview keep their own colour and enabled state
            // whatever the network does.
            if (!"review".equals(btnConfirmReview.getName())) {
                return;
            }
            btnConfirmReview.setEnabled(online);
            if (online) {
                btnConfirmReview.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                btnConfirmReview.setToolTipText(null);
            } else {
                btnConfirmReview.setBackground(ColorConfig.COMMON_GRAY);
                btnConfirmReview.setToolTipText("当前处于断网状态，无法执行审核操作，请恢复网络后再进行审核");
            }
        });
    }

    /**
     * Returns the line already in the order if there is one. Otherwise it builds a new item from
     * the current page only, without adding it to the order here. Returns null if the goods id is
     * in neither.
     */
    private GoodsItemDto findGoodsItem(long goodsId) {
        GoodsItemDto itemDto = stockOrderPanel.getOrderItemDto(goodsId);
        //如果当前订单列表不包含当前商品,尝试查询当前分页中找到
        if (null == itemDto) {
            for (GoodsDto goodsDto : goodsPageInfo.getList()) {
                if (goodsDto.getId().equals(goodsId)) {
                    itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(
                            goodsDto, stockType);
                    break;
                }
            }
        }
        return itemDto;
    }


    /**
     * Used at load as an index into the comma-separated company titles, so it must stay below the
     * number of entries.
     */
    protected int getContactType() {
        return stockType.getCompanyContactType();
    }

    protected boolean isWholesale() {
        return Common.isWholesale(stockType);
    }


    protected boolean isShopPanelVisible() {
        switch (stockType) {
            case stock_allocation_application:
            case stock_allocation_allocation:
                return true;
            default:
                return false;
        }
    }

    protected boolean isUserShopPanelVisible() {
        switch (stockType) {
            case stock_pack_material:
            case stock_split_material:
                return false;
            default:
                return true;
        }
    }

    protected boolean isCompanyPanelVisible() {
        switch (stockType) {
            case stock_inventory:
            case stock_allocation_application:
            case stock_allocation_allocation:
            case stock_pack_material:
            case stock_split_material:
            case stock_loss_loss:
            case stock_pack:
            case stock_split:
                return false;
            default:
                return true;
        }
    }

    protected boolean isStockLossTypePanelVisible() {
        return stockType == StockType.stock_loss_loss;
    }

    protected boolean isRemarkPanelVisible() {
        return true;
    }

    protected boolean isStockTypePanelVisible() {
        return true;
    }

    protected boolean isEmployeePanelVisible() {
        return true;
    }

    protected boolean isBatchEditPriceVisible() {
        return stockType == StockType.purchase_reservation_sales
                || stockType == StockType.material_purchase_sales_refund
                || stockType == StockType.material_purchase_sales;

    }

    private GoodsOrderDto getOrderInfoDto() {
        return stockOrderPanel.getOrderInfoDto();
    }

    /**
     * 判断是否显示水单面板, updateTitle 为 true 时同时更新其标题
     *
     * @return 是否显示水单面板
     */
    protected boolean isWaterCodePanelVisible(boolean updateTitle) {
        // The panel name holds the type of the document this one refers to. For example, a
        // material sales refund refers to material_purchase_sales. The label holds the matching
        // caption.
        switch (stockType) {
            case stock_inventory:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("备份单号:");
                    waterCodePanel.setName("stock_inventory");
                }
                return true;
            case purchase_reservation_sales:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("");
                    waterCodePanel.setName(StockType.purchase_reservation_sales.toString());
                }
                return true;
            case material_purchase_sales_refund:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("销售单号:");
                    waterCodePanel.setName(StockType.material_purchase_sales.toString());
                }
                return true;
            case material_purchase_sales:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("订货单号:");
                    waterCodePanel.setName(StockType.purchase_reservation_sales.toString());
                }
                return true;
            case purchase_reservation_purchase:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("引用单据:");
                    // When the order has a union type, it overrides both the name and the caption.
                    // Full-width spaces used to pad titles are removed before ":" is appended.
                    if (getOrderInfoDto().getUnionType() != null) {
                        waterCodePanel.setName(getOrderInfoDto().getUnionType().toString());
                        lblWaterCodeTitle.setText(getOrderInfoDto().getUnionType().getTitle().replaceAll("　", "") + ":");
                    } else {
                        waterCodePanel.setName(StockType.purchase_reservation_sales.toString());
                    }
                }
                return true;
            case material_purchase_purchase:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("引用单据:");
                    if (getOrderInfoDto().getUnionType() != null) {
                        waterCodePanel.setName(getOrderInfoDto().getUnionType().toString());
                        lblWaterCodeTitle.setText(getOrderInfoDto().getUnionType().getTitle().replaceAll("　", "") + ": ");
                    } else {
                        waterCodePanel.setName(StockType.purchase_reservation_purchase.toString());
                    }
                }
                return true;
            case material_purchase_purchase_refund:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("入库单号:");
                    waterCodePanel.setName(StockType.material_purchase_purchase.toString());
                }
                return true;
            case stock_allocation_allocation:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("申请单号:");
                    waterCodePanel.setName(StockType.stock_allocation_application.toString());
                }
                return true;
            //***************************************************************************************
            // 录入模式为 0 时, 配方和拆分的标题显示单据类型名称
            //***************************************************************************************
            case stock_pack:
            case stock_split:
                // In entry modes other than 0, the label is left unchanged, but the panel is still
                // shown.
                if (updateTitle && 0 == ConfigProperties.getStockPanelSTyle()) {
                    lblWaterCodeTitle.setText(stockType.getTitle());
                    waterCodePanel.setName(stockType.getTitle());
                }
                return true;
            default:
                return false;
        }

    }


    @Override
    public void load() {
        // Read again on every load. Because the field is static, all instances share the value.
        userShop = ConfigProperties.getUserShop();
        // 订单对应的门店id改变，删除订单
        if (stockOrderPanel.getOrderInfoDto() != null &&
                stockOrderPanel.getOrderInfoDto().getShopId() != null
                && !stockOrderPanel.getOrderInfoDto().getShopId().equals(userShop.getId().longValue())) {
            // An order from another shop is deleted, and load stops without setting up the rest of
            // the panel.
            deleteOrder();
            return;
        }

        // 选择之前打开正在编辑的订单类型，初始化单据类型
        GoodsOrderDto orderInfoDto = stockOrderPanel.getOrderInfoDto();
        if (orderInfoDto != null) {
            // Only types with id 13 or lower are restored from the order. Otherwise the previous
            // static stockType stays, and it must be non-null for the next line.
            if (orderInfoDto.getType() != null && orderInfoDto.getType().getId() <= 13) {
                stockType = orderInfoDto.getType();
            }
        }

        Common.setComboBoxSelectedValve(comboBoxStockType, stockType.getId().toString());

        // For example, contact type 1 picks the second comma-separated entry, and ":" is appended.
        lblCompanyTitle.setText(MessageConstant.TEXT_COMPANY_TITLE.split(",")[getContactType()] + ":");
        employeePanel.setVisible(isEmployeePanelVisible());
        minScreen();

        comboBoxBatchEditPrice.setVisible(isBatchEditPriceVisible());
        // Passing true updates the caption and name together with the visibility.
        waterCodePanel.setVisible(isWaterCodePanelVisible(true));
        shopPanel.setVisible(isShopPanelVisible());
        userShopPanel.setVisible(isUserShopPanelVisible());
        lblUserShopName.setText(userShop.getName());
        remarkPanel.setVisible(isRemarkPanelVisible());
        companyPanel.setVisible(isCompanyPanelVisible());
        // The collect amount label and its title follow the company panel's visibility.
        lblCollectAmount.setVisible(isCompanyPanelVisible());
        lblCollectAmountTitle.setVisible(isCompanyPanelVisible());
        stockLossTypePanel.setVisible(isStockLossTypePanelVisible());

        if (stockLossTypePanel.isVisible()) {
            // If the order has no loss type, the combo falls back to its first entry.
            if (stockOrderPanel.getOrderInfoDto().getStockLossType() != null) {
                Common.setComboBoxSelectedValve(comboBoxStockLossType, stockOrderPanel.getOrderInfoDto().getStockLossType().toString());
            } else {
                comboBoxStockLossType.setSelectedIndex(0);
            }
        }
        stockOrderPanel.load();

        btnEditNumber.setStatus(ConfigProperties.isStockPanelEditNumberOn());


        updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);

        // Refresh first, then sync the remaining and booked stock counts, then start the periodic
        // stock query.
        refresh("all");
        // 同步库存剩余数量
        stockOrderPanel.updateStockRemainCountAndBookingCount();
        startQueryStockTimer();
    }


}
