package com.hd.supermarket.view.panel;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JCustomComboPopup;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.StockInventoryListDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class StockEditPanel extends JPanel implements ILoad {

    static String batchEditPrice = "上次批发价,零售价,批发价,批发价2,批发价3,批发价4,零售折扣";
    static String categoryText = "新单,列表,导入";
    static String confirmText = "保存,审核,打印,反审,取消,确认";
    static String searchText = "输入或者扫码商品条码";
    static String collectAmount = "历史欠款:";
    static String company = "供应商";
    protected int vGap = 5;
    /**
     * Scaled with the frame; at a scale of 1.5 this is 532, since the cast truncates 532.5.
     */
    int leftWidth = (int) (355 * MainFrame.getScaleX());


    /**
     * Static, so every instance of this panel shares one stock type.
     */
    protected static StockType stockType;
    private volatile boolean isUpdateComboBoxBatchEditPriceItem = false;
    private JButton btnNewOrder;
    private JButton btnReport;
    private JButton btnImport;
    private JToggleButton btnEditNumber;
    private JToggleButton btnCompanyFilter;
    private JPanel btnCompanyFilterPanel;
    protected JButton btnConfirmSave;
    protected JButton btnEnter;
    protected JRButton btnConfirmPrint;
    protected JButton btnConfirmReview;
    protected JButton btnConfirmRe;
    protected JPlaceholderText txtSearch;
    protected JLabel lblKeyboard;
    protected StockOrderPanel stockOrderPanel;
    private JLabel lblCollectAmountTitle;
    private JLabel lblCollectAmount;

    protected JPanel createBottomLeftPanel() {
        btnCompanyFilter = new JToggleButton();
        btnCompanyFilter.setStatus(ConfigProperties.isStockCompanyFilter());
        btnCompanyFilterPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(company);
        label.setFont(FontConfig.smallFont);
        btnCompanyFilterPanel.add(label, BorderLayout.NORTH);
        btnCompanyFilterPanel.add(btnCompanyFilter, BorderLayout.CENTER);
        btnCompanyFilterPanel.setBackground(null);
        // The supplier filter is shown only for purchase orders; its initial state comes from the
        // stored configuration.
        btnCompanyFilterPanel.setVisible(Common.isPurchaseOrder(stockType));


        lblCollectAmount = new JLabel("");
        lblCollectAmount.setFont(FontConfig.salesPanelTouchBoldFont);
        lblCollectAmount.setForeground(ColorConfig.buttonSelectedColor);
        lblCollectAmountTitle = new JLabel(collectAmount);
        lblCollectAmountTitle.setFont(FontConfig.salesPanelTouchBoldFont);

        // The words are used by position for the new, list and import buttons.
        String[] categorys = categoryText.split(",");

        btnNewOrder = createOperateButton2(categorys[0], "edit", 0, 0, true);
        btnReport = createOperateButton2(categorys[1], "report", 0, 0, false);
        btnImport = createOperateButton2(categorys[2], "import", 0, 0, false);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, vGap, 10, vGap));
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);

        hGroup
                .addComponent(btnNewOrder, 40, 60, 80)
                .addComponent(btnReport, 40, 60, 80)
                .addComponent(btnImport, 40, 60, 80)
                .addGap(10)
                .addComponent(lblCollectAmountTitle)
                .addComponent(lblCollectAmount)
                .addGap(5, 5, Short.MAX_VALUE)
                .addComponent(btnCompanyFilterPanel, 40, 40, 40);

        vGroup
                .addComponent(btnNewOrder, 30, 30, 30)
                .addComponent(btnReport, 30, 30, 30)
                .addComponent(btnImport, 30, 30, 30)
                .addComponent(lblCollectAmountTitle, 30, 30, 30)
                .addComponent(lblCollectAmount, 30, 30, 30)
                .addComponent(btnCompanyFilterPanel, 38, 38, 38);

        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }

    protected JPanel createBottomPanel() {

        JPanel searchPanel = createSearchPanel();

        // The words are used by position: 0 save, 1 review, 2 print, 3 reverse review. Reordering
        // confirmText changes which button gets which label.
        String[] confirm = confirmText.split(",");

        btnConfirmSave = createOperateButton(confirm[0], "", 0, 0, null);
        btnConfirmReview = createOperateButton(confirm[1], "", 0, 0, null);
        btnConfirmPrint = createOperateButton(confirm[2], "", 0, 0, null);
        btnConfirmPrint.setSelectedBackground(ColorConfig.COMMON_GRAY);
        btnConfirmRe = createOperateButton(confirm[3], "", 0, 0, null);
        btnConfirmSave.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btnConfirmReview.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btnConfirmPrint.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btnConfirmRe.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);


        // btnEnter is the review button itself, so whatever acts on btnEnter acts on review.
        btnEnter = btnConfirmReview;


        JPanel leftPanel = createBottomLeftPanel();

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, vGap, 10, vGap));
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
        int btnWidth = 80;
        // The buttons are laid out right to left in reverse order of confirmText, so review ends
        // up rightmost.
        hGroup
                .addComponent(leftPanel, leftWidth, leftWidth, leftWidth)
                .addGap(10, 10, 10)
                .addComponent(searchPanel, 100, 260, 260)
                .addGap(5, 5, Short.MAX_VALUE)
                .addComponent(btnConfirmRe, btnWidth, btnWidth, btnWidth)
                .addGap(5)
                .addComponent(btnConfirmPrint, btnWidth, btnWidth, btnWidth)
                .addGap(5)
                .addComponent(btnConfirmSave, btnWidth, btnWidth, btnWidth)
                .addGap(5)
                .addComponent(btnConfirmReview, btnWidth, btnWidth, btnWidth);

        vGroup
                .addComponent(leftPanel)
                .addComponent(searchPanel)
                .addComponent(btnConfirmRe, 50, 50, 50)
                .addComponent(btnConfirmPrint, 50, 50, 50)
                .addComponent(btnConfirmSave, 50, 50, 50)
                .addComponent(btnConfirmReview, 50, 50, 50)
                .addGap(20);

        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }

    protected JPanel createSearchPanel() {

        btnEditNumber = new JToggleButton();

        JPanel btnEditNumbrPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel();
        // An empty 9 px label above the toggle pushes it down, much like the supplier caption does
        // for the other toggle.
        label.setPreferredSize(new Dimension(40, 9));
        btnEditNumbrPanel.add(label, BorderLayout.NORTH);
        btnEditNumbrPanel.add(btnEditNumber, BorderLayout.CENTER);
        btnEditNumbrPanel.setBackground(null);


        // center
        txtSearch = new JPlaceholderText();
        lblKeyboard = new JLabel();


        txtSearch.setPlaceholder(searchText);
        txtSearch.setBorder(null);
        txtSearch.setOpaque(false);
        txtSearch.setForeground(ColorConfig.salesPanelInput.foregroundColor);
        txtSearch.setName("txtCommoditySearch");
        txtSearch.setFont(FontConfig.boldFont);
        txtSearch.setPreferredSize(new Dimension(260, 36));


        lblKeyboard.setIcon(Utils.getImageIcon("/images/".concat("keyboard.png")));


        JPanel panel = new JRPanel(5, 4, new BorderLayout(0, 5));


        panel.add(btnEditNumbrPanel, BorderLayout.WEST);
        panel.add(txtSearch, BorderLayout.CENTER);
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(lblKeyboard, BorderLayout.EAST);
        panel.setBackground(ColorConfig.salesPanelInput.backgroundColor);
        return panel;

    }

    private JLabel createEmployeeLable(String text) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setFont(FontConfig.salesPanelTouchBoldFont);
        label.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        return label;
    }



    class StockTypeComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {

        public StockTypeComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
            setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, JOption option, int index, boolean isSelected, boolean cellHasFocus) {
            // Swing passes null when the combo box has no selection, so a blank option is rendered
            // instead.
            if (option == null) {
                option = new JOption();
                option.setText("");
            }
            setText(option.getText());
            setForeground(ColorConfig.COMMON_ORANGE);
            setBackground(isSelected ? Utils.RGB(184, 207, 229) : Color.WHITE);
            return this;
        }
    }

    class BatchEditPriceComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {

        public BatchEditPriceComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 1));
            setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(LEFT);
        }

        @Override
        public Component getListCellRendererComponent(JList list, JOption option, int index, boolean isSelected, boolean cellHasFocus) {
            // Swing passes null when the combo box has no selection, so a blank option is rendered
            // instead.
            if (option == null) {
                option = new JOption();
                option.setText("");
            }
            setText(option.getText());
            setForeground(ColorConfig.salesPanelMember.foregroundColor);
            setBackground(isSelected ? ColorConfig.buttonSelectedColor : ColorConfig.salesPanelMember.backgroundColor);
            return this;
        }
    }

    class ShopComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {

        public ShopComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
            setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(LEFT);
        }

        @Override
        public Component getListCellRendererComponent(JList list, JOption option, int index, boolean isSelected, boolean cellHasFocus) {
            // Swing passes null when the combo box has no selection, so a blank option is rendered
            // instead.
            if (option == null) {
                option = new JOption();
                option.setText("");
            }
            setText(option.getText());
            setForeground(ColorConfig.salesPanelMember.foregroundColor);
            setBackground(isSelected ? ColorConfig.buttonSelectedColor : ColorConfig.salesPanelMember.backgroundColor);
            return this;
        }
    }

    class ShopUI extends CustomComboBoxUI {
        @Override
        protected ComboPopup createPopup() {
            BasicComboPopup basicComboPopup = new JCustomComboPopup(comboBox);
            // No top border, 1 px on the other sides.
            basicComboPopup.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
            return basicComboPopup;
        }
    }

    /**
     * Returns "error" to stop the review and "success" to let it go on. It stops when the linked
     * backup order is already reviewed, or when the user accepts merging the other inventory
     * orders, so the merged order has to be reviewed again.
     */
    public String reviewInventoryList(GoodsOrderDto orderInfoDto) {
        Long unionBackupsId = orderInfoDto.getUnionBackupsId();
        Pages<StockBackupsDto> page = new Pages<>();
        page.putParam("id", unionBackupsId);
        page.putParam("status", 1);
        // Only whether one reviewed backup exists matters, so a single row from the first page is
        // enough.
        page.setCurPage(0);
        page.setPageSize(1);
        List<StockBackupsDto> beifenList = StockInventorySynchronized.findBeifenList(page);
        if (Utils.isNotEmpty(beifenList)) {
            MessageDialog.show(MessageConstant.MSG_BACKUP_ORDER_HAS_BEEN_REVIEWED);
            return "error";
        }
        orderInfoDto.getVersion();

        //找出关联的清点单
        List<StockInventoryDto> stockInventoryList = StockInventorySynchronized.findStockInventoryList(unionBackupsId);
        if (Utils.isNotEmpty(stockInventoryList)) {
            List<Long> orderIdlist = stockInventoryList.stream().map(StockInventoryDto::getId).collect(Collectors.toList());
            //移除当前订单
            if (Utils.greaterZero(orderInfoDto.getId())) {
                // getId() is a Long, so this calls remove(Object) and drops the first equal id
                // rather than an index. Unboxing it to a primitive would silently switch to
                // remove(int).
                orderIdlist.remove(orderInfoDto.getId());
            }
            int size = orderIdlist.size();
            if (size > 0) {
                // Joins every linked inventory id, including the current order's own. Ids 12 and
                // 15 give ",12,15", and the leading comma is cut to "12,15".
                String inventoryIds = "";
                for (StockInventoryDto stockInventoryDto : stockInventoryList) {
                    inventoryIds = inventoryIds.concat(",").concat(stockInventoryDto.getId().toString());
                }
                inventoryIds = inventoryIds.substring(1);
                // Set before the confirm dialog, so the delete ids stay on the order even when the
                // user declines and the method returns "success".
                orderInfoDto.setDeleteIds(inventoryIds);
                boolean show = ConfirmDialog.show(MessageConstant.MSG_BACKUP_ORDER_HAS_MULTIPLE_INVENTORY_ORDERS);
                if (show) {
                    List<GoodsOrderDto> goodsOrderDtos = new ArrayList<>();
                    goodsOrderDtos.add(orderInfoDto);
                    List<GoodsItemDto> itemDto = new ArrayList<>();
                    // Merging works on a deep copy, so the order's own items only change if the
                    // list dialog is accepted.
                    itemDto.addAll(Utils.deepCopy(orderInfoDto.getOrderItems(), GoodsItemDto.class));
                    Map<Long, Integer> mapIndex = new HashMap<>();
                    // If the order holds the same goods id twice, the later position wins and
                    // later merges go into that row.
                    for (int i = 0; i < itemDto.size(); i++) {
                        mapIndex.put(itemDto.get(i).getGoodsId(), i);

                    }

                    // Despite the variable name, these are the ids of the other inventory orders.
                    // Orders whose lookup fails are skipped without notice.
                    for (Long goodsId : orderIdlist) {
                        ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService().findGoodsOrder(stockType, goodsId);
                        if (result.isSuccess()) {
                            goodsOrderDtos.add(result.getResult());
                            mergeItem(mapIndex, itemDto, result.getResult().getOrderItems());
                        }
                    }
                    Boolean aBoolean = StockInventoryListDialog.loadDialog(itemDto);
                    if (aBoolean) {
                        orderInfoDto.setInventoryIds(inventoryIds);
                        orderInfoDto.setOrderItems(itemDto);
                        stockOrderPanel.calculateOrder();
                        MessageDialog.show("已经合并，请重新审核");
                    }
                    // Returns "error" whether or not the merge was accepted, so the review never
                    // proceeds in the same call after a merge prompt.
                    return "error";
                }
            }
        }
        return "success";
    }

    /**
     * Folds newItems into baseItems by goods id. mapIndex must map each goods id to its position
     * in baseItems; unseen goods are appended and indexed, so a later order with the same goods
     * merges into that row. Appended items are the fetched objects themselves, with their own
     * counts left as they are.
     */
    private void mergeItem(Map<Long, Integer> mapIndex, List<GoodsItemDto> baseItems, List<GoodsItemDto> newItems) {
        for (GoodsItemDto item : newItems) {
            Integer index = mapIndex.get(item.getGoodsId());
            if (index != null) {
                GoodsItemDto itemDto = baseItems.get(index);
                // Only existing rows are recomputed. Effective counts 3 + 2 give count 5; with
                // backupsCount 4 and costPrice 1.25, totalCount and differenceCount become 1 and
                // differenceAmount and totalAmount become 1.2500. The later setters overwrite the
                // earlier totalCount and totalAmount, so only the last assignment of each sticks.
                itemDto.setEffectiveCount(itemDto.getEffectiveCount().add(item.getEffectiveCount()));
                itemDto.setTotalCount(itemDto.getEffectiveCount().add(itemDto.getGiveCount()));
                itemDto.setTotalAmount(itemDto.getEffectiveCount().multiply(itemDto.getCostPrice()).setScale(4, BigDecimal.ROUND_HALF_UP));
                itemDto.setCount(itemDto.getEffectiveCount());
                itemDto.setTotalCount(itemDto.getCount().subtract(itemDto.getBackupsCount()));
                itemDto.setDifferenceCount(itemDto.getTotalCount());
                itemDto.setDifferenceAmount(itemDto.getCostPrice().multiply(itemDto.getDifferenceCount()).setScale(4, BigDecimal.ROUND_HALF_UP));
                itemDto.setTotalAmount(itemDto.getDifferenceAmount());
            } else {
                index = baseItems.size();
                baseItems.add(item);
                mapIndex.put(item.getGoodsId(), index);
            }
        }
    }

    private synchronized void updateComboBoxBatchEditPriceItem(JComboBox comboBoxBatchEditPrice) {
        // Stays true for the whole rebuild, including the setModel and setSelectedIndex calls
        // below, so code reading the flag can tell these changes apart from user selections.
        this.isUpdateComboBoxBatchEditPriceItem = true;
        String text = "";
        if (stockOrderPanel != null) {
            if (stockOrderPanel.getOrderInfoDto() != null) {
                text = ":" + stockOrderPanel.getOrderInfoDto().getSalesPricePercent() + "%";
            }
        }
        // The sales price percent is appended to the last option, so the list keeps seven entries
        // (indices 0 to 6).
        String[] optionStr = (batchEditPrice + text).split(",");
        JOption[] items = new JOption[optionStr.length];
        // option index matching the supplier's wholesale level is marked with '*'
        Integer level = optionStr.length;
        // With no company info, level stays at the option count, which no index equals, so no
        // option is starred. Otherwise a wholesale level of 1 (or a non-positive level) stars
        // index 2, level 2 stars index 3, and level 6 or more stars nothing.
        if (stockOrderPanel != null && stockOrderPanel.getOrderInfoDto() != null && stockOrderPanel.getOrderInfoDto().getCompanyInfo() != null) {
            level = stockOrderPanel.getOrderInfoDto().getCompanyInfo().getWholesaleLevel();
            if (!Utils.greaterZero(level)) {
                level = 1;
            }
            level = 1 + level;
        }
        for (int i = 0; i < optionStr.length; i++) {
            JOption option = new JOption();
            if (level != null && level.equals(i)) {
                option.setText("*" + optionStr[i]);
            } else {
                option.setText(optionStr[i]);
            }
            option.setValue(String.valueOf(i));
            items[i] = option;
        }
        comboBoxBatchEditPrice.setModel(items);
        if (stockOrderPanel != null && stockOrderPanel.getOrderInfoDto() != null) {
            // The batch edit price type is used as a list index, so it must be within 0 to 6.
            comboBoxBatchEditPrice.setSelectedIndex(stockOrderPanel.getOrderInfoDto().getBatchEditPriceType());
        }
        this.isUpdateComboBoxBatchEditPriceItem = false;
    }
}
