package com.hd.supermarket.view.panel;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.SerialPort.SerialView;
import com.hd.supermarket.aisf.SFScaleServer;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.PeelWeightEntity;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.GoodsWeighSetDialog;
import com.hd.supermarket.view.dialog.SearchCommodityDialog;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the sales screen. It turns scanned, searched or weighed commodities into order rows and
 * keeps totals, stock, discounts and once-card use in step with each other.
 */
public class SalesPanel extends JPanel implements ILoad,IBindListener {

    private final Logger log =  LoggerFactory.getLogger(getClass());

    private static String quantity = "数量";
    private static String onceCard = "次卡";
    private static String inputAmount = "请输入商品金额";
    private static String SFRequestId;

    /**
     * This flag is static, so chargeback mode is shared by every SalesPanel instance.
     */
    private  static  boolean isChargeback=false;
    protected JPanel incomeAndChangePanel ;
    /**
     * The items table is static and is shared across instances as well.
     */
    protected static JItemsTable tbOrderItem;
    private JPlaceholderText txtCommoditySearch;
    private User salesperson;
    protected SalesMemberPanel salesMemberPanel;
    protected String weightText;
    protected PageInfo<Commodity> commodityPageInfo;
    private KeyboardDialog keyboardDialog;


    private OrderInfoDto orderInfo;
    private List<OrderItemDto> orderItems ;
    private OrderDiscountDetailDto overallDiscount;
    private OrderDiscountDetailDto memberDiscount;

    List<MemberOnceCardProjectEntity> onceCardProjectEntities = new ArrayList<>();
    Map<Integer,BigDecimal> onceCardProjectUsedMap = new HashMap<>();
    /**
     * The parsed scale item is added only when parsing succeeds. Otherwise this returns false and
     * the order is unchanged.
     */
    private boolean addOrderItem(ElectronicScaleDataDto dataDto, Commodity commodity) {
        ServiceResult<OrderItemDto> result = GetSqlite.getInstance().getOrderItemService().parseElectronicCommodity(dataDto,commodity,overallDiscount);
        if ( result.isSuccess() ) {
            addOrderItem(result.getResult());
            return true;
        }
        return false;
    }

    private boolean addOrderItem(OrderItemDto itemDto) {
        return addOrderItem(itemDto,orderItems.size(),true);
    }

    private boolean addOrderItem(OrderItemDto itemDto,Integer index,boolean reCale) {
        boolean stockChange;
        Boolean packagingMode = ConfigProperties.getPrePackagingMode();
        // Pre-packaging mode returns early. It has no stock check, no member discount and no
        // calculationOrder, and the order total is the plain sum of row totals.
        if(packagingMode){
            if (itemDto != null) {
                orderInfo.setUpdateOrderItem(itemDto);
                itemDto.setFinalPrice(itemDto.getOriginalPrice());
                itemDto.setActualPrice(itemDto.getFinalPrice());
                itemDto.setTotalAmount(itemDto.getQuantity().multiply(itemDto.getFinalPrice()));
                itemDto.setUnionSeq(orderItems.size());
                orderItems.add(itemDto);
            } else {
                // A null item means the row at index already holds the new quantity and only its
                // total needs recomputing.
                itemDto = orderItems.get(index);
                itemDto.setTotalAmount(itemDto.getQuantity().multiply(itemDto.getFinalPrice()));
            }
            BigDecimal sumTotalAmount = orderItems.stream().map(OrderItem::getTotalAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            orderInfo.setTotalAmount(sumTotalAmount);
            refreshComponent("orderAmount");
            refreshItem(index);

            printCommodityLabel(itemDto,false);
            return Boolean.TRUE;
        }

        // Stock is checked before any order state changes, so a failed check leaves the order
        // untouched.
        if(itemDto != null ){
            stockChange = goodsStockChange(itemDto,false);
            if(!stockChange){
                return false;
            }
            orderInfo.setUpdateOrderItem(itemDto);
        }

        incomeAndChangePanel.setVisible(false);

        if ( itemDto != null ) {
            // A new row starts at its original price, and its total is set to that single price
            // before calculationOrder runs.
            if(reCale) {
                itemDto.setFinalPrice(itemDto.getOriginalPrice());
                itemDto.setTotalAmount(itemDto.getFinalPrice());
            }
            // unionSeq is the position the row takes in orderItems.
            itemDto.setUnionSeq(orderItems.size());
            orderItems.add(itemDto);
        } else {
            itemDto = orderItems.get(index);
            itemDto.setTotalAmount(itemDto.getQuantity().multiply(itemDto.getFinalPrice()));
        }
        itemDto.setSalesperson(salesperson);

        if(memberDiscount != null) {
            if(memberDiscount.getTypeId().equals(DiscountType.MEMBER_PRIVILEGE.getId())){
                setMemberPrivilegeDiscount(itemDto);
            } else {
                itemDto.overlayAddDiscountDetail(memberDiscount);
            }
        }
        Commodity commodity = itemDto.getCommodity();
        boolean isElectronicScale = false;
        boolean isPrintLable = false;

        if ( commodity.isWeighLableCommodity() )
            isPrintLable = true;

        if ( commodity.isWeighOrCountCommodity() ) {
            String remark = itemDto.getRemark();
            // A remark that is an EAN-13 or EAN-18 code marks the row as scale-read. Such rows
            // skip tare deduction and are passed that way to weightLabelPrint.
            if ( Utils.isNotEmpty(remark) && (Utils.isEan13(remark) || Utils.isEan18(remark)) ) {
                isElectronicScale = true;
            }

            if ( !isElectronicScale ) {
                BigDecimal peelWeight = commodity.getPeelWeight();
                // Tare is subtracted only when it is above zero. For example, 1.250 with a tare of
                // 0.050 gives 1.200, and "去皮重量:0.050" is appended to the remark after a comma.
                if ( peelWeight.compareTo(BigDecimal.ZERO) == 1 ) {
                    BigDecimal quantity = itemDto.getQuantity();
                    itemDto.setQuantity(quantity.subtract(peelWeight));
                    String peelRemark = "去皮重量:" + peelWeight;
                    itemDto.setRemark(Utils.isNotEmpty(remark) ? itemDto.getRemark().concat(",").concat(peelRemark) : peelRemark);
                    MessageDialog.show(remark);

                }
            }
        }

        clientDisplay("1",itemDto.getOriginalPrice().toString());
        if(reCale) {
            calculationOrder(false);
            refreshItem(index);
        } else {
            calculationOrder(false);
            refreshItem(index);
        }
        if(isPrintLable){
            weightLabelPrint(itemDto,isElectronicScale);

        }
        minScreen();
        return Boolean.TRUE;
    }

    private void refreshItem() {
        refreshItem(orderItems.size() - 1);
    }

    /**
     * index must be an existing row, because JTable.setRowSelectionInterval throws
     * IllegalArgumentException outside 0..rowCount-1.
     */
    private void refreshItem(Integer index) {
        tbOrderItem.refresh();
        tbOrderItem.setRowSelectionInterval(index, index);
        tbOrderItem.getSelectionModel().setLeadSelectionIndex(index);
        tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
    }

    /**
     * 搜索本地商品
     */
    private boolean searchLocalCommodity(String code) {
        ServiceResult<List<Commodity>> result = GetSqlite.getInstance().getCommodityService().searchLocal(code,false);
        log.debug("search local result:[{}]",result);
        if ( result.isSuccess() ) {
            List<Commodity> list = result.getResult();
            // Exactly one match is added directly. Zero or several matches open the selection
            // dialog, which adds each chosen commodity.
            if ( list.size() == 1 )
                addOrderCommodity(list.get(0),false);
            else
                SearchCommodityDialog.loadDialog(code, list, selectedList -> {
                    for ( Commodity commodity : selectedList ) {
                        addOrderCommodity(commodity,false);
                    }
                    return true;
                });

            return true;
        }
        return false;
    }

    private boolean searchLocalDisableCommodity(String code) {
        ServiceResult<List<Commodity>> result = GetSqlite.getInstance().getCommodityService().searchLocalDisable(code);
        // This returns true only when a disabled match was found and reported. Returning false
        // means the code is not a disabled commodity.
        if (result.isFailure() )
            return false;

        MessageDialog.show(MessageConstant.MSG_COMMODITY_STATUS_STOP);
        return true;
    }

    private boolean addOrderCommodity(Commodity commodity) {
        return addOrderCommodity(commodity,true);
    }

    private boolean addOrderCommodity(Commodity commodity,boolean setEmpty) {
        if(setEmpty) {
            txtCommoditySearch.setText("");
        }
        if(keyboardDialog != null) {
            keyboardDialog.clearTxt("");
        }
        // Any status above zero is treated as stopped.
        if ( commodity.getStatus()>0 ) {
            MessageDialog.show(MessageConstant.MSG_COMMODITY_STATUS_STOP);
            return Boolean.FALSE;
        }
        // When a once-card project takes the scan, this returns false and no regular row is added.
        if ( checkAndAddOnceCardProject(commodity) ) {
            return Boolean.FALSE;
        }
        // A pending SF request is answered with the first commodity added and then cleared. The
        // reloaded page holds one less than the grid size, so a 4 by 5 grid loads 19.
        if(Utils.isNotEmpty(SFRequestId)){
            SFScaleServer.returnLearn(SFRequestId,commodity.getBarCode(),commodity.getName());
            SFRequestId = null;
            commodityPageInfo = GetSqlite.getInstance().getCommodityService().searchLocal(1, commodityXCount * commodityYcount - 1,classifyId,minClassifyId,"");
            refreshCommodityPanel(commodityPageInfo);
            refreshCommodityClassfyPanel();
            refreshCommodityMinClassfyPanel();
        }
        log.debug("commodity:[{}]",commodity);
        if ( commodity.isWeighCommodity() ) {
            //称重时判断去皮重量集合
            List<PeelWeightEntity> peelWeightList = ConfigProperties.getPeelWeightList();

            // The direct weigh path needs a non-zero panel style and an empty or null tare list.
            // In every other case the weigh dialog is opened.
            if (Config.getSalesPanelStyle() != 0 && !Utils.isNotEmpty(peelWeightList)) {
                // With a scale in use, only the status at DINGJIAN_WEIGHT_STATUS[1] is accepted as
                // a stable reading.
                if (ConfigProperties.isUsingElectronicScale() && !App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1].equals(SerialView.weightStatus) ) {
                    MessageDialog.show("重量不稳定", 500L);
                    return Boolean.FALSE;
                }
                commodity.setPackageQuantity(Utils.parseBigDecimal(weightText));
                OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);

                if(isChargeback){
                    item.setSalesType(Utils.TWO);
                }

                BigDecimal weight = commodity.getPackageQuantity();

                // A weight of zero or less is an error when a scale is in use. Otherwise the
                // quantity is asked for by hand.
                if ( !Utils.greaterZero(weight) ) {
                    if ( ConfigProperties.isUsingElectronicScale() ) {
                        MessageDialog.show("取重异常，请放好商品");
                        return Boolean.FALSE;
                    }


                    JNumberDialog.loadDialog(getQuantityDialogTitle(item),false, item.getActualQuantity(), value -> {
                        // A null value is a cancel and is accepted without changing the item.
                        if(value == null) {
                            return true;
                        }

                        if(!Utils.greaterZero(value)){
                            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_GREATER_ZERO);
                            return false;
                        }

                        if(!Utils.checkQty(value)){
                            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
                            return false;
                        }

                        item.setActualQuantity(value);
                        return true;
                    });
                } else {
                    item.setActualQuantity(weight);
                }
                return addOrderItem(item);
            }else{
                GoodsWeighSetDialog.loadDialog(commodity, value -> {
                    OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(value,overallDiscount);

                    if(isChargeback){
                        item.setSalesType(Utils.TWO);
                    }
                    BigDecimal weight = value.getPackageQuantity();
                    // The dialog result is dropped when its weight is not above zero.
                    if ( !Utils.greaterZero(weight) ) {
                        MessageDialog.show("取重异常，请放好商品");
                        return;
                    }
                    item.setActualQuantity(weight);
                    addOrderItem(item);
                });
                return Boolean.TRUE;
            }
        }

        // Nature 4 asks for a quantity, 5 for a unit price and 6 for an amount. Each dialog is
        // opened later on the event thread.
        if ( commodity.getCommodityNatureIntValue() == 4 ) {
            OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);

            // A chargeback row gets sales type TWO and starts at quantity 1.
            if(isChargeback){
                item.setSalesType(Utils.TWO);
                item.setActualQuantity(BigDecimal.ONE);
            }

            SwingUtilities.invokeLater(() -> {
                JNumberDialog.loadDialog(getQuantityDialogTitle(item),false, item.getActualQuantity(), value -> {
                    if(value == null) {
                        return true;
                    }

                    if(!Utils.greaterZero(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_GREATER_ZERO);
                        return false;
                    }

                    if(!Utils.checkQty(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
                        return false;
                    }

                    item.setActualQuantity(value);
                    addOrderItem(item);
                    return true;
                });
            });
            return Boolean.TRUE;
        }

        if ( commodity.getCommodityNatureIntValue() == 5 ) {
            OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);

            if(isChargeback){
                item.setSalesType(Utils.TWO);
                item.setActualQuantity(BigDecimal.ONE);
            }

            SwingUtilities.invokeLater(() -> {
                // When a member is selected, the price prompt is prefilled with that member's
                // price level. Otherwise it shows the original price.
                JNumberDialog.loadDialog(getText("inputPrice"),false, salesMemberPanel.getMemberInfoDto() != null ? item.getMemberPriceIgnoreCommodityNature(getMemberPriceLevel()) : item.getOriginalPrice(), value -> {
                    // An empty entry becomes zero and is then rejected by the greater-than-zero
                    // check.
                    if(value == null) {
                        value = BigDecimal.ZERO;
                    }

                    if(!Utils.greaterZero(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_GREATER_ZERO);
                        return false;
                    }

                    if(!Utils.checkPrice(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                        return false;
                    }
                    item.setOriginalPrice(value);
                    return addOrderItem(item);
                });
            });
            return Boolean.TRUE;
        }

        if ( commodity.getCommodityNatureIntValue() == 6 ) {
            OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);

            if(isChargeback){
                item.setSalesType(Utils.TWO);
                item.setActualQuantity(BigDecimal.ONE);
            }

            SwingUtilities.invokeLater(() -> {
                JNumberDialog.loadDialog(inputAmount,false, item.getOriginalPrice(), value -> {
                    if(value == null) {
                        value = BigDecimal.ZERO;
                    }

                    if(!Utils.greaterZero(value)){
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_GREATER_ZERO);
                        return false;
                    }

                    if(!Utils.checkPrice(value)) {
                        MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                        return false;
                    }
                    // The amount is converted to a quantity at four decimals, with rounding mode 4
                    // (half up). For example, 10.00 entered against a price of 3.00 gives 3.3333,
                    // and the entered amount becomes the final price.
                    item.setActualQuantity(value.divide(item.getOriginalPrice(), 4, 4));
                    item.setFinalPrice(value);
                    return addOrderItem(item);
                });
            });
            return Boolean.TRUE;
        }

        if ( !commodity.isWeighCommodity() && orderItems.size() > 0 ) {
            int index = 0;
            boolean isExist = false;
            int lastIndex = orderItems.size() - 1;
            OrderItemDto e = orderItems.get(lastIndex);
            // The last row merges on sales type ZERO and commodity id alone, without comparing
            // prices.
            if ( Utils.ZERO.equals(e.getSalesType()) &&
                    commodity.getId().equals(e.getCommodityId()) ) {
                index = lastIndex;
                isExist = true;
            } else {
                int times = 0;
                // The wider search runs only when merging is configured, and it also requires both
                // prices to equal the current retail price.
                if ( ConfigProperties.getConsumeMergeItem() ) {
                    for ( int i = 0 ; i < orderItems.size() ; i ++ ) {
                        e = orderItems.get(i);
                        if ( Utils.ZERO.equals(e.getSalesType()) &&
                                e.getCommodityId().equals(commodity.getId()) &&
                                e.getOriginalPrice().compareTo(commodity.getRetailPrice()) == 0 &&
                                e.getFinalPrice().compareTo(commodity.getRetailPrice()) == 0 ) {
                            index = i;
                            isExist = true;
                            times ++;
                        }
                    }
                    // If two or more rows match, the scan is not merged and a new row is appended.
                    if(times>1){
                        isExist = false;
                        index = orderItems.size()-1;
                    }
                }
            }

            if ( isExist ) {
                e = orderItems.get(index);
                if(!isChargeback){
                    // Only one added unit is checked against stock, on a deep copy, so a failed
                    // check leaves the existing row unchanged. Chargeback scans skip this check.
                    OrderItemDto temp = Utils.deepCopy(e);
                    temp.setQuantity(BigDecimal.ONE);
                    boolean stockChange = goodsStockChange(temp, false);
                    if (!stockChange) {
                        return false;
                    }
                }
                e.setQuantity(e.getQuantity().add(BigDecimal.ONE));
                orderInfo.setUpdateOrderItem(e);
                // A null item with an index tells addOrderItem to recompute that existing row's
                // total instead of appending a new one.
                return addOrderItem(null,index,false);
            }
        }

        OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);
        if(isChargeback){
            item.setSalesType(Utils.TWO);
            item.setActualQuantity(BigDecimal.ONE);
        }
        return addOrderItem(item);
    }

    int commodityXCount;
    int commodityYcount;
    protected Long classifyId;
    protected Long minClassifyId;

    /**
     * This returns true only when the scan is consumed as a once-card use. It needs once-card
     * consumption on, no chargeback, a matching project and a positive balance.
     */
    private boolean checkAndAddOnceCardProject(Commodity commodity) {
        if ( !ConfigProperties.isOnceCardConsume() ) {
            return false;
        }
        if(isChargeback) {
            return false;
        }

        if ( onceCardProjectEntities == null || onceCardProjectEntities.isEmpty() ) {
            return false;
        }
        MemberOnceCardProjectEntity entity = null;
        for ( MemberOnceCardProjectEntity onceCard : onceCardProjectEntities) {
            if ( onceCard.equalCommodity(commodity) ) {
                entity = onceCard;
                break;
            }
        }
        if ( entity == null || !Utils.greaterZero(entity.getBalaceCount())) {
            return false;
        }

        OrderItemDto onceCardOrderItemDto = null;
        int index = 0;
        for ( OrderItemDto orderItemDto : orderItems) {
            if ( orderItemDto.isOnceCard() && orderItemDto.getCommodityId().equals(commodity.getId()) ) {
                onceCardOrderItemDto = orderItemDto;
                break;
            }
            index++;
        }
        if ( onceCardOrderItemDto != null ) {
            // An existing once-card row stops absorbing scans once its total quantity reaches the
            // balance count. From then on the commodity is sold normally.
            if ( entity.getBalaceCount() != null && onceCardOrderItemDto.getTotalQuantity().intValue() >= entity.getBalaceCount().intValue() ) {
                return false;
            }
            // The new quantity is the integer part of the actual quantity plus one, and the
            // once-card discount is then rebuilt for it.
            onceCardOrderItemDto.setQuantity(new BigDecimal(onceCardOrderItemDto.getActualQuantity().intValue() + 1));
            onceCardOrderItemDto.overlayAddDiscountDetail(Common.createOnceCardDiscount(onceCardOrderItemDto,entity));
            calculationOrder();
            tbOrderItem.refresh();
            tbOrderItem.setRowSelectionInterval(orderItems.size() - 1, orderItems.size() - 1);
            tbOrderItem.getSelectionModel().setLeadSelectionIndex(index);
            tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
            // The map is keyed by project id and holds the quantity used so far in this order.
            onceCardProjectUsedMap.put(entity.getId(), onceCardOrderItemDto.getQuantity());
            return true;
        } else {
            onceCardOrderItemDto = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity,overallDiscount);
            // Sales type THREE marks the row as a once-card row, which is how the lookup above
            // finds it.
            onceCardOrderItemDto.setSalesType(Utils.THREE);
            onceCardOrderItemDto.overlayAddDiscountDetail(Common.createOnceCardDiscount(onceCardOrderItemDto,entity));
            onceCardProjectUsedMap.put(entity.getId(), onceCardOrderItemDto.getQuantity());
            addOrderItem(onceCardOrderItemDto);
            return true;
        }
    }

    private void calculationOrder() {
        calculationOrder(false);
    }

}
