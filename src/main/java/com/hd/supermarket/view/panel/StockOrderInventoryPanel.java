/*
 * Shows a stock-inventory order: a footer with backup, counted, difference-quantity and amount
 * totals, plus one row panel per goods item. calculateOrder rewrites each item's difference count
 * and amounts from its counted and backup quantities, then sums them into the shared total fields
 * that the footer labels read. Row panels show those per-item values, and when the stock panel
 * style is 0 they also show a member deposit balance. That balance is looked up in a list fetched
 * once when the panel is built.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.MemberDepositDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class StockOrderInventoryPanel extends StockOrderPanel {
   /**
    * Starts empty and is replaced in the constructor, so row balances reflect the data as it was
    * when the panel was created.
    */
   List<MemberDepositDto> memberDepositDtos= new ArrayList<MemberDepositDto>();

   public StockOrderInventoryPanel(StockEditPanel stockEditPanel) {
        super(StockType.stock_inventory,stockEditPanel);
        memberDepositDtos  = getDeposit();
    }
    public static List<MemberDepositDto> getDeposit() {
        JSONObject params = new JSONObject();
        // Sends an empty parameter object, so the query carries no filter fields of its own.
        return MemberSynchronized.getMemberDepositSum(params,Utils.ONE,10000);
    }
   @Override
   protected JPanel createOrderSumLeftPanel() {
       JPanel orderSumPanel = new JPanel();
       orderSumPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
       GroupLayout layout = new GroupLayout(orderSumPanel);
       orderSumPanel.setLayout(layout);
       // Four title/value label pairs sit side by side. Each gap can grow from 1 to
       // Short.MAX_VALUE, so extra width is shared between the pairs instead of stretching the
       // labels.
       layout.setHorizontalGroup(
               layout.createSequentialGroup()
                       .addContainerGap(1,1)
                       .addComponent(lblBackupQuantityTitle)
                       .addComponent(lblBackupQuantity)

                       .addContainerGap(1,Short.MAX_VALUE)
                       .addComponent(lblCheckQuantityTitle)
                       .addComponent(lblCheckQuantity)

                       .addContainerGap(1,Short.MAX_VALUE)
                       .addComponent(lblQuantityTitle)
                       .addComponent(lblQuantity)

                       .addContainerGap(1,Short.MAX_VALUE)
                       .addComponent(lblAmountTitle)
                       .addComponent(lblAmount)

                       .addContainerGap(1,Short.MAX_VALUE)
       );

       int height = 30;
       // All eight labels share one centred row with a preferred height of 30. They may shrink to
       // 1 or grow without limit as the panel resizes.
       layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                       .addComponent(lblBackupQuantityTitle, 1, height, Short.MAX_VALUE)
                       .addComponent(lblBackupQuantity, 1, height, Short.MAX_VALUE)

                       .addComponent(lblCheckQuantityTitle, 1, height, Short.MAX_VALUE)
                       .addComponent(lblCheckQuantity, 1, height, Short.MAX_VALUE)

                       .addComponent(lblQuantityTitle, 1, height, Short.MAX_VALUE)
                       .addComponent(lblQuantity, 1, height, Short.MAX_VALUE)
                       
                       .addComponent(lblAmountTitle, 1, height, Short.MAX_VALUE)
                       .addComponent(lblAmount, 1, height, Short.MAX_VALUE)
       );
       return orderSumPanel;
   }
    @Override
    public void calculateOrder() {
        // With no order loaded there is nothing to total, and the running totals keep their
        // previous values.
        if (orderInfoDto == null) {
            return;
        }

        if (orderInfoDto.getOrderItems() == null) {
            // With no items only the order amount is reset, to zero at scale 4. The quantity
            // totals are not touched here.
            orderInfoDto.setTotalAmount(BigDecimal.ZERO.setScale(4));
            return;
        }
        // Totals are reset before the loop because each call recomputes them from scratch; without
        // this, repeated calls would keep adding to the old sums.
        totalBackupQuantity = BigDecimal.ZERO;

        totalCheckQuantity = BigDecimal.ZERO;

        totalAmount = BigDecimal.ZERO;
        totalGiveAmount = BigDecimal.ZERO;
        totalGiveQuantity = BigDecimal.ZERO;
        totalQuantity = BigDecimal.ZERO;
        for (GoodsItemDto itemDto : orderInfoDto.getOrderItems()) {
            // A null give count is stored back as zero so later arithmetic on the item does not
            // hit null.
            if (itemDto.getGiveCount() == null) {
                itemDto.setGiveCount(BigDecimal.ZERO);
            }
            itemDto.setTotalCount(itemDto.getEffectiveCount().add(itemDto.getGiveCount()));
            itemDto.setTotalAmount(itemDto.getEffectiveCount().multiply(itemDto.getCostPrice())
                    .setScale(ConfigProperties.getShowStock3Decimal(),BigDecimal.ROUND_HALF_UP));
            itemDto.setCount(itemDto.getEffectiveCount());
            // Overwrites the total count set above. After this line the total count is the counted
            // quantity minus the backup quantity, and that value also becomes the difference
            // count. Example: counted 12, backups 10 gives a difference of 2. A negative result
            // means the count came out below the backup.
            itemDto.setTotalCount(itemDto.getCount().subtract(itemDto.getBackupsCount()));
            itemDto.setDifferenceCount(itemDto.getTotalCount());

            // Sales price is defaulted to zero, but cost price, effective count and backups count
            // are used as they are and must be non-null.
            itemDto.setSalesPrice(itemDto.getSalesPrice() ==null ? BigDecimal.ZERO:itemDto.getSalesPrice());
            // Both difference amounts use half-up rounding to the configured stock decimal scale.
            // Example: cost 2.5, sales price 4 and difference 2 give a cost difference of 5 and a
            // sales difference of 8.
            itemDto.setDifferenceAmount(itemDto.getCostPrice().multiply(itemDto.getDifferenceCount()).setScale(ConfigProperties.getShowStock3Decimal(),BigDecimal.ROUND_HALF_UP));
            itemDto.setDiffSalesAmount(itemDto.getSalesPrice().multiply(itemDto.getDifferenceCount()).setScale(ConfigProperties.getShowStock3Decimal(),BigDecimal.ROUND_HALF_UP));
            // Replaces the cost-based total set earlier, so the item total equals the cost
            // difference amount.
            itemDto.setTotalAmount(itemDto.getDifferenceAmount());

            totalAmount = totalAmount.add(itemDto.getDifferenceAmount());
            totalQuantity = totalQuantity.add(itemDto.getDifferenceCount());
            // The counted total sums effective counts and the backup total sums backup counts, so
            // for the same items the quantity total equals their difference.
            totalCheckQuantity = totalCheckQuantity.add(itemDto.getEffectiveCount());
            totalBackupQuantity = totalBackupQuantity.add(itemDto.getBackupsCount());
        }

        // totalGiveQuantity was set to zero above and is not changed in the loop, so totalQuantity
        // stays the sum of the difference counts.
        totalQuantity = totalQuantity.add(totalGiveQuantity);


        orderInfoDto.setTotalAmount(totalAmount);
    }
    @Override
    protected OrderItemPanel createHeaerItem() {
        // Turns on the index column for the header row before the header panel is built.
        isShowIndex = true;
        return new InventoryOrderItemPanel(null, true);
    }
    @Override
    protected OrderItemPanel createOrderItemPanel(GoodsItemDto goodsItemDto) {
        return new InventoryOrderItemPanel(goodsItemDto, false);
    }


    class InventoryOrderItemPanel extends OrderItemPanel {
        protected InventoryOrderItemPanel(GoodsItemDto orderItemDto, boolean isHeader) {
            super(orderItemDto, isHeader);
            
        }

        @Override
        public void load() {
            super.load();
            if (!isHeader && orderItemDto != null) {
                // The selected-row colour is used only for the selected row and only under stock
                // panel style 1; every other row gets the normal list colour.
                Color color = equals(getSelectedItemPanel()) && 1 == ConfigProperties.getStockPanelSTyle()
                        ? ColorConfig.salesPanelTableList.selectedForegroundColor
                        : ColorConfig.salesPanelTableList.foregroundColor;
                lblDifferenceCount.setText(Utils.formatNumber(orderItemDto.getDifferenceCount()));
                lblDifferenceCount.setForeground(color);
                // The amount column shows the cost difference amount, passed through hideText.
                lblAmount.setText(hideText(Utils.formatAmount(orderItemDto.getDifferenceAmount())));
                
                lblBackupsCount.setText(Utils.formatNumber(orderItemDto.getBackupsCount()));
                lblBackupsCount.setForeground(color);
                lblSalesPrice.setText(Utils.formatAmount(orderItemDto.getSalesPrice()));
                lblSalesPrice.setForeground(color);
                // The difference-amount label shows the sales-price difference, not the cost
                // difference shown in the amount column.
                lblDifferenceAmount.setText(Utils.formatNumber(orderItemDto.getDiffSalesAmount()));
                lblDifferenceAmount.setForeground(color);
                lblQuantity.setText(Utils.formatNumber(orderItemDto.getEffectiveCount()));
                //会员余额
                if(0 == ConfigProperties.getStockPanelSTyle()){
                    String depositNum ="0";
                    // Scans every deposit entry; if several match, the last one wins, and "0"
                    // stays if none match. A null commodity id is treated as 0L. An entry matches
                    // when its id equals either the item's goods id or its merchant food id.
                    for (int i = 0; i <  memberDepositDtos.size(); i++) {
                        MemberDepositDto memberDepositDto = memberDepositDtos.get(i);
                        Long commodityId = memberDepositDto.getCommodityId()==null?0L:memberDepositDto.getCommodityId().longValue();
                        if(commodityId.equals(orderItemDto.getGoodsId()) || commodityId.equals(orderItemDto.getMerchantFoodId())){
                            depositNum = String.valueOf(memberDepositDto.getBalanceNumber());
                        }
                    }
                    lblDepositQty.setText(depositNum);
                    lblDepositQty.setForeground(color);
                }
            }
        }

        @Override
        protected void initComponent() {
            super.initComponent();
            // Style 1 replaces the inherited layout with three stacked rows and the operate panel
            // below them.
            if (1 == ConfigProperties.getStockPanelSTyle()) {
                int height = 30;
                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
                GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
                GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

                // The horizontal group places each row's sequence in parallel, while the vertical
                // group below stacks those same rows in order. Each component therefore needs
                // exactly one horizontal and one vertical placement.
                hGroup.addGroup(layout.createSequentialGroup()
                        .addGap(5)
                        .addComponent(lblIndex, columnWidth[0], columnWidth[0], columnWidth[0])
                        .addComponent(lblBarcode, columnWidth[1], columnWidth[1], Short.MAX_VALUE)


                        .addComponent(lblBackupsCount, columnWidth[3], columnWidth[3], columnWidth[3])
                        .addComponent(lblQuantity, columnWidth[3], columnWidth[3], columnWidth[3])
                        .addComponent(lblDifferenceCount, columnWidth[3], columnWidth[3], columnWidth[3])


                )
                        .addGroup(layout.createSequentialGroup()
                                .addGap(5)
                                .addComponent(lblIndex2, columnWidth[0], columnWidth[0], columnWidth[0])
                                .addComponent(lblName, columnWidth[1], columnWidth[1], Short.MAX_VALUE)

                                .addComponent(lblGiveQuantity, columnWidth[4], columnWidth[4], columnWidth[4])
                                .addGap(5)
                        )
                        .addGroup(layout.createSequentialGroup()
                                .addGap(5)
                                .addComponent(lblIndex3, columnWidth[0], columnWidth[0], columnWidth[0])
                                .addComponent(lblRemark, columnWidth[1], columnWidth[1], Short.MAX_VALUE)

                                .addGap(5)
                        )
                        .addComponent(operatePanel)
                ;

                // Only the barcode label has a fixed height of 30. The other labels use their own
                // preferred heights within the centred row.
                vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblIndex)
                        .addComponent(lblBarcode, height, height, height)

                        .addComponent(lblBackupsCount)
                        .addComponent(lblDifferenceCount)
                        .addComponent(lblQuantity))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(lblIndex2)
                                .addComponent(lblName)
                                .addComponent(lblGiveQuantity))

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(lblIndex3)
                                .addComponent(lblRemark))

                        .addComponent(operatePanel);


                layout.setHorizontalGroup(hGroup);
                layout.setVerticalGroup(vGroup);
            }
        }


        @Override
        protected void initItem() {
            super.initItem();
            if (1 == ConfigProperties.getStockPanelSTyle()) {
                // Under style 1 the two labels are recreated from the item's current values,
                // replacing whatever the parent created.
                lblDifferenceCount = createLable(Utils.formatNumber(orderItemDto.getDifferenceCount()), 0);
                lblBackupsCount = createLable(Utils.formatNumber(orderItemDto.getBackupsCount()), 0);
            }
        }

        @Override
        protected void initHeader() {
            super.initHeader();
            if (1 == ConfigProperties.getStockPanelSTyle()) {
                // The comma-separated captions map by position to the header labels set below. The
                // backup and difference labels are created fresh from the last two captions
                // instead of reusing existing ones.
                String lableText = "序,条码,成本,盘点,盈亏金额,备份,盈亏";
                String[] textArray = lableText.split(",");
                lblIndex.setText(textArray[0]);
                lblBarcode.setText(textArray[1]);
                lblPrice.setText(textArray[2]);
                lblQuantity.setText(textArray[3]);
                lblAmount.setText(textArray[4]);

                lblBackupsCount = createLable(textArray[5], 0);
                lblDifferenceCount = createLable(textArray[6], 0);
            }
        }
    }
}
