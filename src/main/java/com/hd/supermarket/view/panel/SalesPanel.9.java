package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesPanel extends JPanel implements ILoad, IBindListener {
  private final Logger log = LoggerFactory.getLogger(this.getClass());

  private static String deleteOrder = "删单";
  private JPanel operateButtonPanel;
  protected static JItemsTable tbOrderItem;
  protected List<com.hd.supermarket.swing.JButton> operateButtonList;
  /**
   * 模拟收银模式：独立开关，进入后结结算不落库、不更新会员数据、不进销售报表、不扣减库存
   */
  public static volatile boolean simulateCashMode = false;

  private OrderInfoDto orderInfo;
  private List<OrderItemDto> orderItems;
  private List<OrderItemDto> orderItemsDeleted;
  private OrderDiscountDetailDto overallDiscount;
  JPanel operateButtonLeftPanel;
  JPanel operateButtonCenterPanel;
  private JPanel salesPanel;
  JPanel otherOperateButtonPanel;

  /**
   * True when there is no overall discount, its value is zero or negative, or it equals
   * Utils.HUNDRED. BigDecimal.equals also compares scale, so only a value with the same scale as
   * Utils.HUNDRED counts here.
   */
  private boolean isNotOverallDiscount() {
    return overallDiscount == null || !Utils.greaterZero(overallDiscount.getValue())
        || overallDiscount.getValue().equals(Utils.HUNDRED);
  }

  protected boolean isOnceCardItem() {
    if (Utils.isEmpty(orderItems)) {
      return false;
    }
    OrderItemDto orderItemDto = null;
    // Any exception while reading the selected row counts as no selection, so this method returns
    // false instead of throwing.
    try {
      orderItemDto = tbOrderItem.getSelectedEntity();
    } catch (Exception ignore) {
    }

    if (orderItemDto == null) {
      return false;
    }
    return orderItemDto.isOnceCard();
  }

  /**
   * Sales types 1, 2 and 3 win over every discount label. Discount labels appear only for the
   * other types. The commodity remark is used only in sales panel style 0, and only when no other
   * label was set.
   */
  protected String getOrderItemRemark(OrderItemDto e) {
    String otherInfo = null;
    if (Utils.ONE.equals(e.getSalesType())) {
      otherInfo =
          String.format(
              "<html><div style=\"color:orange;font-size:10px; font-family:Sans-serif; \">%s</div></html>",
              getText("give"));
    } else if (Utils.TWO.equals(e.getSalesType())) {
      otherInfo =
          String.format(
              "<html><div style=\"color:red;font-size:10px;font-family:Sans-serif;\">%s</div></html>",
              getText("refund"));
    } else if (Utils.THREE.equals(e.getSalesType())) {
      otherInfo =
          String.format(
              "<html><div style=\"color:red;font-size:10px;font-family:Sans-serif;\">%s</div></html>",
              getText("onceCard"));
    } else if (!Utils.isEmpty(e.getDiscountDetails())) {
      // Only the first detail whose type is in this list is used. The order of the details decides
      // which label is shown.
      Optional<OrderDiscountDetailDto> findDiscount =
          e.getDiscountDetails().stream()
              .filter(
                  e1 ->
                      e1.getTypeId().intValue() == DiscountType.ITEM_MANUAL_DISCOUNT.getId()
                          || e1.getTypeId().intValue() == DiscountType.MEMBER_DISCOUNT.getId()
                          || e1.getTypeId().intValue() == DiscountType.MEMBERDAY_DISCOUNT.getId()
                          || e1.getTypeId().intValue() == DiscountType.CATEGORY_PROMOTION.getId()
                          || e1.getTypeId().intValue() == DiscountType.FOOD_SALES_PROMOTION.getId()
                          || e1.getTypeId().intValue() == DiscountType.MEMBER_PRIVILEGE.getId())
              .findFirst();
      if (findDiscount.isPresent()) {
        OrderDiscountDetailDto orderDiscountDetailDto = findDiscount.get();
        // These two types show a money amount equal to value × quantity. For example, a value of
        // 1.50 with quantity 3 shows 优惠4.50. The other listed types show a whole percent: intValue
        // truncates, so 85.9 shows as 85%.
        if (orderDiscountDetailDto.getTypeId().intValue() == DiscountType.MEMBER_PRIVILEGE.getId()
            || orderDiscountDetailDto.getTypeId().intValue()
                == DiscountType.FOOD_SALES_PROMOTION.getId()) {
          otherInfo =
              String.format(
                  "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">优惠%s</div></html>",
                  Utils.formatMoney(orderDiscountDetailDto.getValue().multiply(e.getQuantity())));
        } else {
          otherInfo =
              String.format(
                  "<html><div style=\"white-space:nowrap;color:orange;font-size:10px;font-family:Sans-serif;\">%s%%</div></html>",
                  String.valueOf(orderDiscountDetailDto.getValue().intValue()));
        }
      } else {
        // With no listed type, only the first detail is inspected. Type ids 50 to 99 show a
        // percent, type 9 shows that detail's own total, and any other type shows the item's total
        // discount.
        OrderDiscountDetailDto orderDiscountDetailDto = e.getDiscountDetails().get(0);
        if (orderDiscountDetailDto.getTypeId().intValue() >= 50
            && orderDiscountDetailDto.getTypeId().intValue() < 100) {
          otherInfo =
              String.format(
                  "<html><div style=\"white-space:nowrap;color:orange;font-size:10px;font-family:Sans-serif;\">%s%%</div></html>",
                  String.valueOf(orderDiscountDetailDto.getValue().intValue()));
        } else if (orderDiscountDetailDto.getTypeId().intValue() == 9) {
          otherInfo =
              String.format(
                  "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">抹零%s</div></html>",
                  Utils.formatMoney(orderDiscountDetailDto.getDiscountTotalAmount()));
        } else {
          otherInfo =
              String.format(
                  "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">优惠%s</div></html>",
                  Utils.formatMoney(e.getDiscountTotalAmount()));
        }
      }

      // These flags are checked last and replace any discount label. When both are set, 换购 wins.
      if (e.isGiveDiscount()) {
        otherInfo =
            "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">赠送</div></html>";
      }

      if (e.isSaleDiscount()) {
        otherInfo =
            "<html><div style=\" white-space:nowrap;color:orange;font-family:Sans-serif;\">换购</div></html>";
      }
    }
    if (Config.getSalesPanelStyle() == 0
        && Utils.isEmpty(otherInfo)
        && e.getCommodity() != null
        && Utils.isNotEmpty(e.getCommodity().getRemark())) {
      return e.getCommodity().getRemark();
    }
    return otherInfo;
  }

  /**
   * The customer display is cleared first, so it resets even if the delete fails. A new order is
   * always started, whether the delete succeeds or not.
   */
  private boolean deleteOrder() {
    clientDisplay("0", "0.00");
    // An order that was never saved is still recorded, as a new deleted row. The id is cleared so
    // the insert creates a row. The payload is emptied before serialising so the old payload is
    // not nested inside the new JSON.
    if (!Utils.greaterZero(orderInfo.getId())) {
      GetSqlite.getInstance().getOrderInfoService().initOrder(orderInfo);
      orderInfo.setId(null);
      orderInfo.setPayload("");
      orderInfo.setPayload(JsonUtils.toJSONString(orderInfo));
      orderInfo.setDeleted(true);
      GetSqlite.getInstance().getOrderInfoService().insert(orderInfo);
      newOrder();
      return true;
    }

    // A failure here is ignored, so the delete below is still attempted.
    try {
      GetSqlite.getInstance().getOrderService().downOrder(orderInfo, orderItemsDeleted);
    } catch (Exception e) {
    }
    ServiceResult<String> serviceResult =
        GetSqlite.getInstance()
            .getOrderService()
            .deleteOrder(orderInfo.getId(), Session.currentSession().getUserId());
    if (serviceResult.isSuccess()) {
      newOrder();
      return true;
    }
    MessageDialog.show(serviceResult.getMsg());
    newOrder();
    return false;
  }

  JPanel operateButtonMinPanel;

  /**
   * If the full panel is visible, it is reset to the normal layout, which also hides the extra
   * button panel. Otherwise the compact layout is shown.
   */
  public void hideOtherOperateButtonPanel() {
    if (operateButtonPanel.isVisible()) {
      showOperateButtonPanel();
    } else {
      showOperateButtonMinPanel();
    }
  }

  /**
   * A Swing component has one parent. Adding the left and centre panels here moves them out of the
   * compact panel before that panel is cleared.
   */
  protected void showOperateButtonPanel() {
    operateButtonPanel.setVisible(true);
    salesPanel.add(operateButtonPanel, BorderLayout.EAST);
    operateButtonPanel.add(operateButtonLeftPanel, BorderLayout.EAST);
    operateButtonPanel.add(operateButtonCenterPanel, BorderLayout.CENTER);

    salesPanel.remove(operateButtonMinPanel);
    operateButtonMinPanel.removeAll();
    operateButtonMinPanel.setVisible(false);

    otherOperateButtonPanel.removeAll();
    otherOperateButtonPanel.setVisible(false);
    salesPanel.updateUI();
  }

  protected void showOperateButtonMinPanel() {
    operateButtonMinPanel.setVisible(true);
    operateButtonPanel.setVisible(false);

    salesPanel.add(operateButtonMinPanel, BorderLayout.EAST);
    operateButtonMinPanel.add(operateButtonLeftPanel, BorderLayout.EAST);
    operateButtonMinPanel.add(operateButtonCenterPanel, BorderLayout.CENTER);

    salesPanel.remove(operateButtonPanel);
    operateButtonPanel.removeAll();

    otherOperateButtonPanel.removeAll();
    otherOperateButtonPanel.setVisible(false);
  }

  private void showOperateButtonFullPanel() {
    operateButtonPanel.setVisible(true);
    salesPanel.add(operateButtonPanel, BorderLayout.EAST);
    operateButtonPanel.add(operateButtonLeftPanel, BorderLayout.EAST);
    operateButtonPanel.add(operateButtonCenterPanel, BorderLayout.CENTER);

    salesPanel.remove(operateButtonMinPanel);
    operateButtonMinPanel.removeAll();
    operateButtonMinPanel.setVisible(false);

    otherOperateButtonPanel.removeAll();
    otherOperateButtonPanel.setVisible(true);
    // This second add moves the centre panel out of operateButtonPanel, because a Swing component
    // has only one parent. It ends up in otherOperateButtonPanel.
    otherOperateButtonPanel.add(operateButtonCenterPanel, BorderLayout.EAST);
    SwingUtilities.invokeLater(() -> salesPanel.updateUI());
  }

  private Boolean doAllDiscount(BigDecimal value) {
    // If the discount is unchanged (both null, or numerically equal), this returns early with no
    // permission prompt and no log entry.
    if ((value == null && overallDiscount == null)
        || (overallDiscount != null && value != null && overallDiscount.getValue().compareTo(value) == 0)) {
      return Boolean.TRUE;
    }

    // A null value means zero. The value is clamped to the range from 0 to the configured maximum
    // discount before the permission check.
    value = Utils.range(BigDecimal.ZERO, Utils.ifNull(value, BigDecimal.ZERO), ConfigProperties.getMaxDiscount());
    // If permission is refused, nothing has been changed yet, so the existing discount stays in
    // place.
    if (!PermissionCheckDialog.loadDialog(
        orderInfo.getUserThronesEntity(), UserThronesEntity::checkDiscount, value, null)) {
      return false;
    }

    if (overallDiscount == null) {
      overallDiscount = new OrderDiscountDetailDto();
      overallDiscount.setTypeId(DiscountType.ITEM_MANUAL_DISCOUNT.getId());
    }
    overallDiscount.setValue(value);

    setOrderDiscount(overallDiscount);

    String remark = createRemark(orderInfo, null);
    remark += "折扣" + overallDiscount.getValue() + "%";
    GetSqlite.getInstance()
        .getOperateLogService()
        .orderOperate("整单折扣", orderInfo.getAuthorizerId(), remark);

    refreshComponent("overallDiscount");
    return true;
  }

  private void toggleSimulateCash() {
    // The flag is static and volatile, so every panel instance and thread sees the same mode.
    simulateCashMode = !simulateCashMode;
    log.info("模拟收银模式切换 -> " + simulateCashMode);
    // 刷新按钮 UI 状态
    showOperateButtonPanel();
    NavigationPanel.getInstance().repaint();

    com.hd.supermarket.swing.JButton btn = findOperateButton("simulateCash");
    if (btn != null) {
      if (simulateCashMode) {
        btn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.selectedForegroundColor);
      } else {
        btn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
      }
    }

    MessageDialog.show(simulateCashMode
        ? "【模拟收银】已开启：数据不保存、不进销售报表、不扣减库存、不改动会员数据，报表均不统计"
        : "【模拟收银】已关闭");
  }

  /**
   * 切换销售模式（触摸 ⇄ 扫描）
   */
  public static void switchSalesPanelStyle() {
    SalesPanel cur = SalesPanel.getInstance();
    // Confirmation is asked only when the cart has items. Switching reloads the panel, which
    // empties the cart.
    if (cur.orderInfo != null && cur.orderInfo.getOrderItems() != null && cur.orderInfo.getOrderItems().size() > 0) {
      boolean confirm = ConfirmDialog.show("切换销售模式", "当前购物车有商品，切换模式后购物车将清空，是否继续？");
      if (!confirm) {
        return;
      }
    }
    // Style 1 is touch mode and style 0 is scan mode. The new style is saved before the reload so
    // the rebuilt panel reads it.
    int newStyle = Config.getSalesPanelStyle() == 1 ? 0 : 1;
    ConfigProperties.setString(ConfigProperties.KEY_SALES_PANEL_STYLE, String.valueOf(newStyle));
    LoggerFactory.getLogger(SalesPanel.class).info("销售模式切换 -> "
        + (newStyle == 1 ? "触摸模式" : "扫描模式"));
    MainPanel.getInstance().reloadSalesPanel();
    MessageDialog.show("已切换到" + (newStyle == 1 ? "触摸模式" : "扫描模式"));
  }

  private com.hd.supermarket.swing.JButton findOperateButton(String name) {
    if (operateButtonList != null) {
      for (com.hd.supermarket.swing.JButton btn : operateButtonList) {
        if (name.equals(btn.getName())) {
          return btn;
        }
      }
    }
    return null;
  }

  /**
   * 模拟收银：订单有商品时打开模拟结算弹窗，结算完成后开新单
   *
   * @param quickPaymentName 支付方式名称
   */
  private void doSimulateCheckout(String quickPaymentName) {
    // An empty order never opens the simulated checkout. After a simulated checkout completes, a
    // new order is started and the display is cleared.
    if (orderInfo == null || orderInfo.getOrderItems() == null || orderInfo.getOrderItems().size() == 0) {
      MessageDialog.show("请先添加商品，再进行模拟收银");
      return;
    }
    CheckoutDialog.loadSimulateDialog(orderInfo, orderInfoDto -> {
      newOrder();
      clientDisplay("0", "0.00");
    });
  }
}
