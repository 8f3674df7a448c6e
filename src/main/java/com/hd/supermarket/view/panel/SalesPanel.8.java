package com.hd.supermarket.view.panel;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import tk.mybatis.mapper.entity.Example;

public class SalesPanel extends JPanel implements ILoad, IBindListener {
    boolean showCommosityImage = false;
    protected String query;
    static ImageIcon addIcon = Utils.getImageIcon("/images/" + "add.png");
    private static List<CommodityClassify> newCommodityClassifyList = new ArrayList<>();
    /**
     * Static, so the chargeback state is shared by every SalesPanel instance, as are the extra
     * classifies and the item table.
     */
    private static boolean isChargeback = false;
    protected JPanel incomeAndChangePanel;
    protected JPanel lastSelectPanel;
    protected JLabel lblSelect;
    protected JLabel lblLastSelectItem;
    protected JLabel lblPreviousOrder;
    protected JLabel lblCommodityCount;
    protected JLabel lblDiscountAmount;
    protected JLabel lblWipeAmount;
    protected JLabel lblOrderAmount;
    protected JLabel lblPromotionName;
    protected static JItemsTable tbOrderItem;
    private JLabel lblEmployeeName;
    private User salesperson;
    private com.hd.supermarket.swing.JButton btnChargeback;
    private com.hd.supermarket.swing.JButton btnAllDiscount;
    protected SalesMemberPanel salesMemberPanel;
    protected PageInfo<Commodity> commodityPageInfo;
    protected JPanel commodityPanel;
    protected JPanel classifyPanel;
    protected JPanel minClassifyPanel;
    private static int commodityItemHeight = 110;
    private static int commodityItemWidth = 110;
    JPanel memberOnceCarrdPanel = new JPanel();
    /**
     * Values are summed into the displayed quantity.
     */
    Map<Integer, BigDecimal> onceCardProjectUsedMap = new HashMap<>();
    private int salesPanelStyle = 0;
    int commodityVGap;
    int commodityHGap;
    int commodityXCount;
    int commodityYcount;
    protected Long classifyId;
    protected Long minClassifyId;
    protected int classifyPage = 1;
    protected int minClassifyPage = 1;
    private String orderCode;
    private OrderInfoDto orderInfo;
    private OrderInfoDto returnOrderInfo;
    private List<OrderItemDto> orderItems;
    /**
     * Stored items taken out of the order, kept so they can be marked deleted.
     */
    private List<OrderItemDto> orderItemsDeleted;
    private OrderDiscountDetailDto overallDiscount;
    JPanel otherOperateButtonPanel;

    /**
     * 计算订单
     * @param refreshItem 是否更新订单项目
     */
    private void calculationOrder(Boolean refreshItem) {
        if (orderInfo == null) {
            return;
        }
        GetSqlite.getInstance().getOrderService().calculationOrder(orderInfo);

        // 校验换购
        for (int i = 0; i < orderInfo.getOrderItems().size(); i++) {
            OrderItemDto itemDto = orderInfo.getOrderItems().get(i);
            if (itemDto.isSaleDiscount()) {
                boolean flag = false;
                if (orderInfo.getSalePromotionList() != null && !orderInfo.getSalePromotionList().isEmpty()) {
                    // The promotion id comes from the item's first A4 or D4 food-promotion detail.
                    // An item with no such detail, or with a null promotion id, is left alone.
                    List<OrderDiscountDetailDto> discountDetailDtos = itemDto.getDiscountDetails().stream().filter(d -> d.getTypeId().intValue() == DiscountType.FOOD_PROMOTION_A4.getId() || d.getTypeId().intValue() == DiscountType.FOOD_PROMOTION_D4.getId()).collect(Collectors.toList());
                    if (discountDetailDtos.isEmpty()) {
                        continue;
                    }
                    Long promotionId = discountDetailDtos.get(0).getPromotionId();
                    if (promotionId == null) {
                        continue;
                    }
                    for (FoodPromotionDto dto : orderInfo.getSalePromotionList()) {
                        if (promotionId.equals(dto.getId())) {
                            flag = true;
                            break;
                        }
                    }
                }
                // The item is dropped when its promotion is no longer in the sale promotion list,
                // including when that list is null or empty. The order is then recalculated so the
                // totals leave it out.
                if (!flag) {
                    MessageDialog.show("不再满足换购要求");
                    orderInfo.getOrderItems().remove(itemDto);
                    // Only items that already have an id are kept in orderItemsDeleted and marked
                    // deleted. Items never stored are simply discarded.
                    if (itemDto.getId() != null) {
                        itemDto.setDeleted(true);
                        orderItemsDeleted.add(itemDto);
                    }
                    GetSqlite.getInstance().getOrderService().calculationOrder(orderInfo);
                }
                break;
            }
        }
        refreshComponent("orderAmount");
        // refreshItem is unboxed here, so callers must pass a non-null value.
        if (refreshItem) {
            refreshItem();
        }
    }

    /**
     * 新订单
     */
    private void newOrder() {
        isChargeback = false;
        btnChargeback.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        returnOrderInfo = null;
        orderInfo = new OrderInfoDto();
        orderInfo.setOrderType(Utils.ZERO);
        orderInfo.setOrderSource(Utils.ZERO);
        orderInfo.setOrderStatus(Utils.ZERO);
        orderInfo.setDiscountDetails(new ArrayList<>());
        orderInfo.setOrderItems(new ArrayList<>());
        orderInfo.setTotalAmount(BigDecimal.ZERO);
        // orderItems is the same list the order holds, so table edits change the order directly.
        orderItems = orderInfo.getOrderItems();
        orderItemsDeleted = new ArrayList<>();
        salesperson = null;
        overallDiscount = null;
        tbOrderItem.refresh();
        PermissionCheckDialog.clear();
        memberOnceCarrdPanel.updateUI();
        // A setting of 1 makes the logged-in user the default salesperson for every new order.
        if (ConfigProperties.getSalesperson() == 1) {
            salesperson = Session.currentSession().getUser();
            if (salesperson != null) {
                orderInfo.setSalesperson(salesperson.getId());
                orderInfo.setSalespersonUser(salesperson);
            }
        }
        minScreen();
        if (ConfigProperties.isCheckoutRefreshGoods() && salesPanelStyle > 0) {
            // Id 0 is the "全部" entry, so this reselects all commodities before the panels are
            // rebuilt.
            classifyId = 0L;
            minClassifyId = 0L;
            refreshCommodityPanel();
            refreshCommodityClassfyPanel();
            refreshCommodityMinClassfyPanel();
        }
        salesMemberPanel.deleteMemberInfo();
        refreshComponent("all");
        lastSelectPanel.setVisible(ConfigProperties.isSalesShowSelectItem());
        lblPreviousOrder.setVisible(false);
        lblSelect.setVisible(false);
        lblLastSelectItem.setVisible(false);
    }

    public SalesMemberPanel getSalesMemberPanel() {
        return salesMemberPanel;
    }

    public void refreshCommodityPanel() {
        int commodityType = Config.getCommodityType();
        if (Utils.ZERO.equals(commodityType)) {
            showCommosityImage = false;
        } else {
            showCommosityImage = true;
        }
        if (commodityPanel == null) {
            return;
        }

        // 获取商品
        commodityPageInfo = GetSqlite.getInstance().getCommodityService()
                .searchLocal(1, commodityXCount * commodityYcount - 1, classifyId, minClassifyId, query);
        refreshCommodityPanel(commodityPageInfo);
        refreshCommodityClassfyPanel();
        refreshCommodityMinClassfyPanel();

    }

    private void culCommodityCount() {
        int width = Common.getSalesPanelWidth();
        // Each cell takes its width plus a 10 px gap. For width 1000 that gives 1000 / 120 = 8
        // columns.
        commodityXCount = width / (commodityItemWidth + 10);
        commodityHGap = 10;
        int height = Common.getSalesPanelHeight();
        commodityYcount = height / (commodityItemHeight + 5);
        // % and / bind left to right, so the leftover height is spread over rows + 1 gaps. For
        // height 600: rows = 600 / 115 = 5, and gap = 5 + (600 % 116) / 6 = 5 + 20 / 6 = 8.
        commodityVGap = 5 + height % (commodityItemHeight + 6) / (commodityYcount + 1);
    }

    /**
     * 加载商品分类按钮组
     */
    public boolean refreshCommodityClassfyPanel() {
        if (classifyPanel == null) {
            return true;
        }
        if (classifyPage < 1) classifyPage = 1;
        List<CommodityClassify> list = new ArrayList<>();
        CommodityClassify all = new CommodityClassify();
        all.setName("全部");
        all.setId(0L);
        list.add(all); // 全部

        // 有商品的大分类
        List<CommodityClassify> commodityClassifies = GetSqlite.getInstance().getCommodityClassifyService().searchHasCommodity(ConfigProperties.isPreinstall(), null);
        list.addAll(commodityClassifies);

        if (list.size() == 1) {
            showPreinstallTips();
        }
        // 去重，只在bigClassifys中没有出现的加进
        Set<Long> bigClassifyIdSet = list.stream().map(CommodityClassify::getId).collect(Collectors.toSet());
        newCommodityClassifyList.forEach(c -> {
            if(!bigClassifyIdSet.contains(c.getId())) {
                list.add(c);
            }
        });

        // 最后添加空名称的分类按钮（显示添加图标）
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setName("");
        commodityClassify.setId(-1L);
        // The final entry has id -1 and an empty name, and is drawn with the add icon.
        list.add(commodityClassify);

        // 分页计算
        int classifyCount = classifyPanel.getComponents().length;
        // Paging example: with 7 buttons and 16 entries, page 3 starts at 14, shows two buttons
        // and hides five. Page 4 starts at 21, which is past the end, so the page falls back to 3
        // and false is returned with nothing redrawn.
        int startIndex = (classifyPage - 1) * classifyCount;
        // When everything fits on one page, paging is reset to page 1.
        if (list.size() <= classifyCount) {
            startIndex = 0;
            classifyPage = 1;
        } else if (startIndex >= list.size()) {
            classifyPage--;
            return false;
        }

        // 刷新分类按钮组
        Component[] components = classifyPanel.getComponents();
        for (int i = 0; i < classifyCount; i++, startIndex++) {
            com.hd.supermarket.swing.JButton button = (com.hd.supermarket.swing.JButton) components[i];
            if (startIndex >= list.size()) {
                button.setVisible(false);
                continue;
            }
            CommodityClassify classify = list.get(startIndex);
            // The button name carries the classify id as text, and the id is what selection is
            // compared against.
            button.setName(classify.getId().toString());
            button.setVisible(true);
            if (classify.getId() >= 0L) {
                button.setIcon(null);
            } else {
                button.setIcon(addIcon);
            }
            if (classify.getId().equals(classifyId)) {
                button.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
            } else {
                button.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
            }
            // Names must be non-null because they are trimmed.
            button.setText("<html><div>" + classify.getName().trim() + "</div></html>");
            button.setBorder(new EmptyBorder(0, 0, 4, 0));
        }
        return true;
    }

    public boolean refreshCommodityMinClassfyPanel()
    {
        if(minClassifyPanel == null) {
            return true;
        }
        if (minClassifyPage < 1) minClassifyPage = 1;
        List<CommodityClassify> list = new ArrayList<>();
        CommodityClassify all = new CommodityClassify();
        all.setName("全部");
        all.setId(0L);
        list.add(all);

        // 根据一级分类id 查询二级分类
        Example example = new Example(CommodityClassify.class);
        // Second-level classifies whose parentLevel is the selected first-level id. Unlike the
        // first level, no extra classifies are merged in here.
        example.and().andEqualTo("level", 2).andEqualTo("parentLevel", classifyId);
        list.addAll(GetSqlite.getInstance().getCommodityClassifyService().selectByExample(example));
        if (list.size() == 1) {
            showPreinstallTips();
        }

        // 最后添加空名称的分类按钮（显示添加图标）
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setName("");
        commodityClassify.setId(-1L);
        list.add(commodityClassify);

        // 分页计算
        int minClassifyCount = minClassifyPanel.getComponents().length;
        int minStartIndex = (minClassifyPage - 1) * minClassifyCount;
        if (list.size() <= minClassifyCount) {
            minStartIndex = 0;
            minClassifyPage = 1;
        } else if (minStartIndex >= list.size()) {
            minClassifyPage--;
            return false;
        }

        // 刷新分类按钮组
        Component[] minComponents = minClassifyPanel.getComponents();
        for (int i = 0; i < minClassifyCount; i++, minStartIndex++) {
            com.hd.supermarket.swing.JButton button = (com.hd.supermarket.swing.JButton) minComponents[i];
            if (minStartIndex >= list.size()) {
                button.setVisible(false);
                continue;
            }
            CommodityClassify classify = list.get(minStartIndex);
            button.setName(classify.getId().toString());
            button.setVisible(true);
            if (classify.getId() >= 0L) {
                button.setIcon(null);
            } else {
                button.setIcon(addIcon);
            }
            if (classify.getId().equals(minClassifyId)) {
                button.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
            } else {
                button.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
            }
            button.setText("<html><div>" + classify.getName().trim() + "</div></html>");
            button.setBorder(new EmptyBorder(0, 0, 4, 0));
        }
        return true;
    }

    private void showPreinstallTips() {
    }

    private void produceOrderCode() {
        orderCode = GetSqlite.getInstance().getOrderService().consumeOrderCode();
        // orderInfo must already exist.
        orderInfo.setOrderCode(orderCode);
    }

    /**
     * 加载订单
     */
    public void loadOrder(OrderInfoDto orderInfo) {
        this.orderInfo = orderInfo;
        orderItems = orderInfo.getOrderItems();
        // Member price tiers are taken fresh from each item's commodity. Items without a commodity
        // keep the prices they carry.
        orderItems.forEach(item -> {
            if (item.getCommodity() != null) {
                item.setMemberPrice(item.getCommodity().getGoodsMemberPrice());
                item.setMemberPrice2(item.getCommodity().getMemberPrice2());
                item.setMemberPrice3(item.getCommodity().getMemberPrice3());
                item.setMemberPrice4(item.getCommodity().getMemberPrice4());
            }
        });
        // orderItemsDeleted must already exist, since newOrder creates it.
        orderItemsDeleted.clear();
        overallDiscount = null;
        salesperson = orderInfo.getSalespersonUser();
        tbOrderItem.refresh();
        if (orderItems.size() > 0) {
            // Selects and scrolls to the last line so the newest item is visible.
            tbOrderItem.setRowSelectionInterval(orderItems.size() - 1, orderItems.size() - 1);
            tbOrderItem.getSelectionModel().setLeadSelectionIndex(orderItems.size() - 1);
            tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
        }

        // With no positive member id, the member already on the panel is applied again to this
        // order. Otherwise the member is looked up by id, narrowed to int, and a missing member
        // leaves the panel as it is.
        if (!Utils.greaterZero(orderInfo.getMemberId())) {
            if (salesMemberPanel.getMemberInfoDto() != null) {
                salesMemberPanel.addMemberInfo(salesMemberPanel.getMemberInfoDto());
            }
        } else {
            Integer memberId = orderInfo.getMemberId().intValue();
            MemberInfoDto memberInfoDto = GetSqlite.getInstance().getMemberService().memberInfoById(memberId);
            if (memberInfoDto != null) {
                salesMemberPanel.addMemberInfo(memberInfoDto);
            }
        }
        incomeAndChangePanel.setVisible(false);
        refreshComponent("all");
    }

    private void refreshSalesperson() {
        int selected = tbOrderItem.getSelectedRow();
        String userName = "";
        // A selected line shows that line's salesperson, or an empty name if it has none. It never
        // falls back to the order's salesperson.
        if (selected != -1) {
            User user = orderItems.get(selected).getSalesperson();
            if (user != null) {
                userName = user.getNickname();
            }
        } else if (salesperson != null) {
            userName = salesperson.getNickname();
        }
        // The label's component name holds its caption prefix.
        lblEmployeeName.setText(lblEmployeeName.getName() + userName);
    }

    private void refreshComponent(String code) {
        if (Utils.isEmpty(code)) {
            return;
        }
        // Runs later on the Swing event thread, so it reads orderInfo and orderItems as they are
        // then, not as they were at the call. orderInfo must be non-null by that time.
        SwingUtilities.invokeLater(() -> {
            updateMemberOnceCardPanel(false); // 先刷新卡项
            refreshCommodityPanel(commodityPageInfo); // 商品按钮
            lblPromotionName.setText("");
            lblPromotionName.setVisible(false);
            if (orderInfo.getDiscountDetails() != null && !orderInfo.getDiscountDetails().isEmpty()) {
                // 显示满减活动名称
                String text = ",";
                for (OrderDiscountDetailDto dto : orderInfo.getDiscountDetails()) {
                    if (dto.getTypeId().equals(DiscountType.FULL_REDUCTION.getId())) {
                        text = text + dto.getPromotionName();
                        if (text.length() > 2) {
                            lblPromotionName.setText(text.substring(1));
                            lblPromotionName.setVisible(true);
                        }
                    }
                }
            }
            if (otherOperateButtonPanel.isVisible()) {
                showOperateButtonPanel();
            }
            if (isChargeback) {
                btnChargeback.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                btnChargeback.setForeground(ColorConfig.salesPanelBtn.selectedForegroundColor);
            } else {
                btnChargeback.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                btnChargeback.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
            }
            salesMemberPanel.setBtnOnceCardConsumptionColor(isOnceCardItem());

            String execCode = code;
            if (execCode.equals("all")) {
                // "all" expands to every section. Sections are matched with contains, so any code
                // naming a section runs it.
                execCode = "overallDiscount,orderCode,orderAmount,salesperson";
            }
            if (execCode.contains("salesperson")) {
                int selected = tbOrderItem.getSelectedRow();
                String userName = "";
                if (selected != -1) {
                    User user = orderItems.get(selected).getSalesperson();
                    if (user != null) {
                        userName = user.getNickname();
                    }
                } else if (salesperson != null) {
                    userName = salesperson.getNickname();
                }
                lblEmployeeName.setText(lblEmployeeName.getName() + userName);
            }
            if (execCode.contains("overallDiscount")) {
                btnAllDiscount.setBackground(Utils.ternaryOperator(isNotOverallDiscount(), ColorConfig.salesPanelBtn.backgroundColor, ColorConfig.salesPanelBtn.selectedBackgroundColor));
            }
            // A null item list skips only the amount section. The sections above have already run.
            if (orderItems == null) {
                return;
            }
            if (execCode.contains("orderAmount")) {
                refreshHangOrderNum();
                BigDecimal totalQuantity = BigDecimal.ZERO;
                BigDecimal totalGiveQuantity = BigDecimal.ZERO;
                BigDecimal totalReturnQuantity = BigDecimal.ZERO;
                for (OrderItemDto orderItem : orderItems) {
                    Integer salesType = orderItem.getSalesType();
                    // salesType is unboxed and must be non-null. 0 counts quantity, 1 counts
                    // giveQty, 2 counts returnQty, and other types are not counted.
                    switch (salesType) {
                        case 0:
                            totalQuantity = totalQuantity.add(orderItem.getQuantity());
                            break;
                        case 1:
                            totalGiveQuantity = totalGiveQuantity.add(orderItem.getGiveQty());
                            break;
                        case 2:
                            totalReturnQuantity = totalReturnQuantity.add(orderItem.getReturnQty());
                            break;
                        default:
                            break;
                    }
                }
                BigDecimal onceCardQuantity = BigDecimal.ZERO;
                if (onceCardProjectUsedMap.size() > 0) {
                    onceCardQuantity = Utils.bigSum(
                            onceCardProjectUsedMap.values());
                }
                BigDecimal totalAmount = orderInfo.getTotalAmount() == null ? BigDecimal.ZERO : orderInfo.getTotalAmount();
                BigDecimal taxAmount = orderInfo.getTaxAmount() == null ? BigDecimal.ZERO : orderInfo.getTaxAmount();
                // 抹零
                BigDecimal finalAmount = totalAmount;
                if(Config.isWipeZero()) {
                    // Wiping needs both the global and the sales wipe switch, a total above zero
                    // and order type 0. The label then shows the wiped amount, and the difference
                    // is recorded as an ORDER_WIPE_ZERO detail and as RWipeAmount.
                    if (Utils.greaterZero(totalAmount) && ConfigProperties.isSalesWipeZero() && Utils.ZERO.equals(orderInfo.getOrderType())) {
                        BigDecimal after = GetSqlite.getInstance().getOrderService().wipeZero(totalAmount);
                        // 记录抹零优惠明细
                        BigDecimal wipeAmount = GetSqlite.getInstance().getOrderService().wipeAmount(totalAmount, after);
                        OrderDiscountDetailDto detail = new OrderDiscountDetailDto();
                        detail.setValue(wipeAmount);
                        detail.setDiscountAmount(wipeAmount);
                        detail.setDiscountTotalAmount(wipeAmount);
                        detail.setOrderId(orderInfo.getOrderCode());
                        detail.setTypeId(DiscountType.ORDER_WIPE_ZERO.getId());
                        orderInfo.overlayAddDiscountDetail(detail);
                        lblOrderAmount.setText(Utils.formatMoney(after));
                        orderInfo.setRWipeAmount(wipeAmount);
                    } else {
                        lblOrderAmount.setText(Utils.formatMoney(finalAmount));
                    }
                } else {
                    lblOrderAmount.setText(Utils.formatMoney(finalAmount));
                }
                if (Utils.ONE.equals(ConfigProperties.getDisplaySalesShow())) {
                    clientDisplay("2", lblOrderAmount.getText());
                }
                lblDiscountAmount.setText(String.format("%s:%s", getText("discount"),
                        Utils.formatMoney(orderInfo.getDiscountAmount() == null ? new BigDecimal(0) : orderInfo.getDiscountAmount())));
                lblWipeAmount.setText(String.format("%s:%s", "抹零",
                        Utils.formatMoney(orderInfo.getRWipeAmount() == null ? new BigDecimal(0) : orderInfo.getRWipeAmount())));

                // Shows either the number of lines or the net quantity. With 3 sold, 1 given, 2
                // used on once cards and 1 returned, the net quantity is 3 + 2 + 1 − 1 = 5.
                if (ConfigProperties.isSalesShowNumber()) {
                    lblCommodityCount.setText(String.format("%s:%s", "份数",
                            Utils.formatNumber(Integer.valueOf(orderItems.size()))));
                } else {
                    lblCommodityCount.setText(String.format("%s:%s", getText("quantity"),
                            Utils.formatNumber(totalQuantity.add(onceCardQuantity).add(totalGiveQuantity).subtract(totalReturnQuantity))));
                }
            }
        });
    }
}
