/*
 * Edits one stock allocation bill at a time, either an allocation application or an allocation,
 * depending on the static type field that the caller sets before load(). load() starts a fresh
 * GoodsOrderDto. Goods enter the bill through the barcode field, the goods picker or quantity
 * edits in ItemTable. Each change goes through setCount, which recomputes the line amount before
 * the totals label is redrawn. operate() dispatches toolbar clicks by button name. save() copies
 * shops, people and totals into the order, passes it to StockAllocationService, adopts the
 * returned bill and calls showOrder(), which locks editing once the status is 1.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.service.impl.stock.StockAllocationService;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JCopyLabel;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.GoodsSelectMoreDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import tk.mybatis.mapper.entity.Example;

/**
 * 调拨申请单/调拨单的新增与编辑: 录入商品和数量, 保存、审核、打印。单据经 StockAllocationService 转换、保存和打印。
 */
public class StockAllocationApplicationDetailPanel extends JPanel {

    /**
     * Also used as the Swing component name of the panel, set in the constructor.
     */
    public static final String COMPONENT_NAME = "StockAllocationApplicationDetailPanel";
    /**
     * Set by the bill list before load(); decides whether this shop is the applying (in) shop or
     * the allocating (out) shop.
     */
    public static StockAllocationType type;
    /**
     * Created lazily by getInstance() and then reused, so the current bill survives leaving and
     * returning to the panel until load() replaces it.
     */
    private static StockAllocationApplicationDetailPanel instance;
    /**
     * Buttons that stay usable on a reviewed bill.
     */
    private static final List<String> ALWAYS_ENABLED = Arrays.asList("newOrder", "printOrder", "printLabelOrder");

    /**
     * Resolved from the application context once, when the single instance is created.
     */
    private final StockAllocationService stockAllocationService = ApplicationContextProvider.getBean(StockAllocationService.class);
    /**
     * Null until the first load(), which is why ItemTable.getData checks for null. save() replaces
     * it with the bill the service returns.
     */
    private GoodsOrderDto order;

    private BackNavigationBarPanel navigationBarPanel;
    private JPanel operateButtonPanel;
    private JLabel lblShop;
    private JComboBox<JOption> cmbShop;
    private JComboBox<JOption> cmbHandleEmployee;
    private JCopyLabel lblWaterCode;
    private JCopyLabel lblReviewTime;
    private JCopyLabel lblReviewEmployee;
    private JCopyLabel lblPurchaseEmployee;
    private ItemTable tbGoodsItems;
    private JTextField txtBarcode;
    private JTextField txtQuantity;
    private JLabel lblTotalInfo;

    /**
     * Private so that callers go through getInstance(). The panel has no bill until load() is
     * called.
     */
    private StockAllocationApplicationDetailPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    public static StockAllocationApplicationDetailPanel getInstance() {
        if (instance == null) {
            instance = new StockAllocationApplicationDetailPanel();
        }
        return instance;
    }

    private void initComponents() {
        JPanel contentPanel = new JPanel();
        // The toolbar row, filled with the operate buttons below and enabled or disabled as a
        // group by showOrder().
        operateButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        lblShop = new JLabel();
        cmbShop = new JComboBox<>();
        JLabel lblWaterCodeTitle = new JLabel("单号：");
        lblWaterCode = new JCopyLabel();
        JLabel lblReviewTimeTitle = new JLabel("审核时间：");
        lblReviewTime = new JCopyLabel();
        JLabel lblReviewTitle = new JLabel("审核：");
        lblReviewEmployee = new JCopyLabel();
        JLabel lblPurchaseTitle = new JLabel("制单：");
        lblPurchaseEmployee = new JCopyLabel();
        JLabel lblHandleTitle = new JLabel("经手人：");
        cmbHandleEmployee = new JComboBox<>();
        JLabel lblBarcode = new JLabel("商品条码/编号/简码:");
        txtBarcode = new JTextField();
        JLabel lblQuantity = new JLabel("数量:");
        txtQuantity = new JTextField();
        lblTotalInfo = new JLabel();
        lblTotalInfo.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        tbGoodsItems = new ItemTable();
        // The table supplies its own scroll pane, and the layout places that pane rather than the
        // table itself.
        JScrollPane spGoodsItems = tbGoodsItems.getJScrollPane();

        // The names drive OperateActionListener; every button but "newOrder" and the two prints is
        // locked once the bill is reviewed.
        String[][] operateProp = {{"新单", "newOrder"}, {"商品", "commodity"}, {"删除", "deleteItem"}, {"保存", "save"},
                {"审核", "review"}, {"打印", "printOrder"}, {"标签打印", "printLabelOrder"}};
        // Each entry gives a button label and a name. operate() switches on the name, so renaming
        // a button here also means changing its case there.
        for (String[] prop : operateProp) {
            JButton btn = new JButton();
            btn.setText(prop[0]);
            btn.setName(prop[1]);
            btn.setBorder(App.Swing.BUTTON_BORDER);
            btn.setBackground(Color.WHITE);
            btn.setPreferredSize(new Dimension(80, 35));
            btn.setFocusPainted(false);
            // All buttons share one handler that reads the clicked button's name.
            btn.addActionListener(this::operate);
            operateButtonPanel.add(btn);
        }

        // Only the employees of this shop can handle its bills; index 0 means nobody chosen.
        JOption[] employees = Stream.concat(Stream.of(new JOption("请选择", Utils.ZERO)), GetSqlite.getInstance().getUserService().selectAll().stream()
                .filter(s -> Session.currentSession().getShopId().equals(s.getShopId()))
                .map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
        // The employee list is built only here, when the single instance is created, while load()
        // rebuilds the shop list for every new bill.
        cmbHandleEmployee.setModel(employees);
        // The read-only bill fields get a border and centred text.
        Stream.of(lblWaterCode, lblReviewTime, lblReviewEmployee, lblPurchaseEmployee).forEach(c -> {
            c.setBorder(App.Swing.BOMMON_BORDER);
            c.setHorizontalAlignment(SwingConstants.CENTER);
        });

        // Pressing Enter in the barcode field runs the lookup with whatever quantity is currently
        // typed.
        txtBarcode.addActionListener(e -> searchGoods());
        // Pressing Enter in the quantity field only moves focus to the barcode field, so the
        // quantity is typed first and then the code.
        txtQuantity.addActionListener(e -> txtBarcode.requestFocusInWindow());

        // The rows top to bottom are: toolbar, then shop with bill number and review time, then
        // the item table, then barcode with quantity and totals, then reviewer, creator and
        // handler.
        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(operateButtonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(lblShop)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(cmbShop, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18)
                                        .addComponent(lblWaterCodeTitle)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(lblWaterCode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18)
                                        .addComponent(lblReviewTimeTitle)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(lblReviewTime, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                                .addComponent(spGoodsItems)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(lblBarcode)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(txtBarcode, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18)
                                        .addComponent(lblQuantity)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(txtQuantity, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblTotalInfo))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(lblReviewTitle)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(lblReviewEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18)
                                        .addComponent(lblPurchaseTitle)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(lblPurchaseEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18)
                                        .addComponent(lblHandleTitle)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(cmbHandleEmployee, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        // The input rows are fixed at 30 pixels high, and the table takes the remaining height
        // from a preferred 346.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(operateButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblShop).addComponent(cmbShop, 30, 30, 30)
                        .addComponent(lblWaterCodeTitle).addComponent(lblWaterCode, 30, 30, 30)
                        .addComponent(lblReviewTimeTitle).addComponent(lblReviewTime, 30, 30, 30))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(spGoodsItems, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblBarcode).addComponent(txtBarcode, 30, 30, 30)
                        .addComponent(lblQuantity).addComponent(txtQuantity, 30, 30, 30)
                        .addComponent(lblTotalInfo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblReviewTitle).addComponent(lblReviewEmployee, 30, 30, 30)
                        .addComponent(lblPurchaseTitle).addComponent(lblPurchaseEmployee, 30, 30, 30)
                        .addComponent(lblHandleTitle).addComponent(cmbHandleEmployee, 30, 30, 30))
                .addContainerGap());

        // The back bar is created with StockSalesPanel's component name.
        navigationBarPanel = BackNavigationBarPanel.load(StockSalesPanel.COMPONENT_NAME, null);
        add(navigationBarPanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Starts a new bill of the current type. The shop list is rebuilt each time, without this shop,
     * which is always the other side of the transfer.
     */
    public void load() {
        // For an application this shop receives, so the user picks the shop to take goods out of.
        // For an allocation the user picks the receiving shop.
        boolean application = type == StockAllocationType.Application;
        navigationBarPanel.setTitle(application ? "调拨申请单" : "调拨单");
        lblShop.setText(application ? "调出门店:" : "调入门店:");
        Integer userShopId = ConfigProperties.getUserShop().getId();
        // Index 0 is a placeholder with value zero. save() treats a selected index of 0 as no shop
        // chosen.
        JOption[] shops = Stream.concat(Stream.of(new JOption("请选择门店", Utils.ZERO)), ShopSynchronized.getAllShop().stream()
                .filter(s -> !userShopId.equals(s.getId()))
                .map(s -> new JOption(s.getName(), s.getId()))).toArray(JOption[]::new);
        cmbShop.setModel(shops);

        // A new bill has no id and no status. showOrder() therefore enables the shop box, and
        // isEditable() returns true.
        order = new GoodsOrderDto();
        // The stock type is derived from the current allocation type, and addGoods later passes it
        // to the service when building lines.
        order.setType(StockType.getStockType(type));
        order.setOrderItems(new ArrayList<>());
        // The quantity field starts at 1, and searchGoods resets it to 1 after each lookup.
        txtQuantity.setText(Utils.ONE.toString());
        txtBarcode.setText("");
        showOrder();
        // Focus is requested later on the event thread so that the field can take it once the
        // panel is displayed.
        SwingUtilities.invokeLater(() -> txtBarcode.requestFocusInWindow());
    }

    /**
     * Shows a loaded or saved bill: its items, shops, people and which controls may still change it.
     */
    private void showOrder() {
        // Redraws the table from the order's items before the header fields are filled.
        refreshItems();
        boolean application = type == StockAllocationType.Application;
        // The box shows the other side of the transfer, which mirrors how save() assigns the in
        // and out shops.
        selectByValue(cmbShop, application ? order.getOutShopId() : order.getInShopId());
        selectByValue(cmbHandleEmployee, order.getHandleEmployeeId());
        lblWaterCode.setText(order.getWaterCode());
        lblReviewTime.setText(order.getReviewTime());
        lblReviewEmployee.setText(order.getReviewEmployeeName());
        lblPurchaseEmployee.setText(order.getPurchaseEmployeeName());
        boolean editable = isEditable();
        // The other shop can be chosen only before the first save. Once the bill has an id, the
        // shop stays fixed even while the bill is still unreviewed.
        cmbShop.setEnabled(order.getId() == null);
        cmbHandleEmployee.setEnabled(editable);
        txtBarcode.setEnabled(editable);
        txtQuantity.setEnabled(editable);
        // After review every toolbar button is disabled except new, print and label print.
        Stream.of(operateButtonPanel.getComponents())
                .filter(c -> !ALWAYS_ENABLED.contains(c.getName()))
                .forEach(c -> c.setEnabled(editable));
    }

    /**
     * A bill can change until it is reviewed.
     */
    private boolean isEditable() {
        // Only a status equal to Utils.ONE locks the bill. A null status on a new bill or 0 after
        // a plain save leaves it open.
        return !Utils.ONE.equals(order.getStatus());
    }

    /**
     * Compares the value as a string with each option's string value, so 12 selects the option
     * whose value is "12".
     */
    private void selectByValue(JComboBox<JOption> comboBox, Long value) {
        // Starting at the placeholder means that a null or unmatched value shows "please choose"
        // instead of keeping the previous bill's selection.
        comboBox.setSelectedIndex(0);
        for (int i = 0; value != null && i < comboBox.getItemCount(); i++) {
            if (value.toString().equals(comboBox.getItemAt(i).getStringValue())) {
                comboBox.setSelectedIndex(i);
            }
        }
    }

    private void refreshItems() {
        // Reloads the table rows from the order, then the totals.
        tbGoodsItems.search();
        refreshTotal();
    }

    private void refreshTotal() {
        // The count total sums effective counts and the amount total sums line amounts, for
        // example lines of 2 and 3 give a count total of 5.
        BigDecimal totalCount = Utils.bigSum(order.getOrderItems(), GoodsItemDto::getEffectiveCount);
        BigDecimal totalAmount = Utils.bigSum(order.getOrderItems(), GoodsItemDto::getTotalAmount);
        // The label uses HTML so that the two figures can be shown in red.
        lblTotalInfo.setText(String.format("<html>数量合计：<span style=\"color:red\">%s</span>&nbsp;&nbsp;&nbsp;&nbsp;金额合计：<span style=\"color:red\">%s</span></html>",
                Utils.formatNumber(totalCount), Utils.formatMoney(totalAmount)));
    }

    /**
     * Looks the typed code, barcode or pinyin up in local stock. One match is added with the typed
     * quantity; several open the goods picker on the same text.
     */
    private void searchGoods() {
        String text = txtBarcode.getText();
        // Pressing Enter on an empty field does nothing.
        if (Utils.isEmpty(text)) {
            return;
        }
        Example example = new Example(GoodsStockDto.class);
        // Three separate or-criteria, each wrapped in % on both sides, so text "69" matches any
        // stock row whose code, barcode or pinyin contains "69".
        example.or().orLike("code", "%".concat(text).concat("%"));
        example.or().orLike("barcode", "%".concat(text).concat("%"));
        example.or().orLike("pinyin", "%".concat(text).concat("%"));
        List<GoodsStockDto> goodsList = GetSqlite.getInstance().getGoodsStockService().selectByExample(example);
        // When nothing matches, the text is selected for retyping and the typed quantity is kept.
        if (Utils.isEmpty(goodsList)) {
            MessageDialog.show("暂未查到商品信息!");
            txtBarcode.selectAll();
            return;
        }
        // The quantity is read before the fields are reset, because both fields are cleared for
        // the next entry whichever branch follows.
        BigDecimal quantity = Utils.parseBigDecimal(txtQuantity.getText());
        txtBarcode.setText("");
        txtQuantity.setText(Utils.ONE.toString());
        if (goodsList.size() == 1) {
            // A quantity that greaterZero rejects, such as 0 or -2, is replaced by 1.
            addGoods(goodsList.get(0), Utils.greaterZero(quantity) ? quantity : BigDecimal.ONE);
        } else {
            // With several matches the typed quantity is dropped. The picker reopens on the same
            // text, and each pick is added once.
            GoodsSelectMoreDialog.getInstance(this::addGoods, text);
        }
    }

    /**
     * Adds the goods chosen in the picker, one of each.
     */
    private void addGoods(List<GoodsStockDto> goodsList) {
        // Closing the picker without a selection adds nothing.
        if (Utils.isNotEmpty(goodsList)) {
            goodsList.forEach(goods -> addGoods(goods, BigDecimal.ONE));
        }
    }

    /**
     * Adds the goods to the bill, or raises the quantity of its line when it is already there.
     */
    private void addGoods(GoodsStockDto goods, BigDecimal quantity) {
        // Goods already on the bill are merged by goods id instead of adding a second line, so a
        // line of 2 plus a scan of 3 becomes 5.
        for (GoodsItemDto item : order.getOrderItems()) {
            if (goods.getId().equals(item.getGoodsId())) {
                // A line with no effective count is treated as 0 before the new quantity is added.
                setCount(item, Utils.ifNull(item.getEffectiveCount(), BigDecimal.ZERO).add(quantity));
                refreshItems();
                return;
            }
        }
        // A new line is built from the stock record, and the service fills the rest of it for the
        // order's stock type.
        StockType stockType = order.getType();
        GoodsItemDto item = new GoodsItemDto();
        item.setGoodsId(goods.getId());
        item.setBarcode(goods.getBarcode());
        item.setGoodsName(goods.getGoodsName());
        item.setUnit(goods.getUnit());
        item.setStandard(goods.getStandard());
        // Gift count and amount start at zero, which setCount relies on when it makes the total
        // equal to the effective count.
        item.setGiveCount(BigDecimal.ZERO);
        item.setGiveAmount(BigDecimal.ZERO);
        stockAllocationService.initGoodsItem(stockAllocationService.parseGoodsStoockDto(goods, stockType), item);
        // The count is set after initGoodsItem, so the amount uses whatever price the line holds
        // by then.
        setCount(item, quantity);
        order.getOrderItems().add(item);
        refreshItems();
    }

    /**
     * Allocated lines carry no gift, so the total equals the effective count and the amount is
     * count times the purchase price: 3 at 2.50 gives 7.50.
     */
    private void setCount(GoodsItemDto item, BigDecimal count) {
        item.setEffectiveCount(count);
        item.setTotalCount(count);
        // A line without a price is valued at zero instead of failing.
        item.setTotalAmount(count.multiply(Utils.ifNull(item.getPrice(), BigDecimal.ZERO)));
        item.setEffectiveAmount(item.getTotalAmount());
    }

    private void operate(ActionEvent e) {
        // The button name set in initComponents selects the action.
        String name = ((JComponent) e.getSource()).getName();
        switch (name) {
            case "newOrder":
                load();
                break;
            case "commodity":
                GoodsSelectMoreDialog.getInstance(this::addGoods);
                break;
            case "deleteItem":
                // Deleting needs a selected row in the table.
                if (!tbGoodsItems.hasSelectedRow()) {
                    MessageDialog.show("请选择要删除的商品");
                    return;
                }
                tbGoodsItems.removeRow(tbGoodsItems.getSelectedRow());
                // Only the totals are recomputed here, and the table is not reloaded.
                refreshTotal();
                break;
            case "review":
                // Reviewing needs the network and an explicit confirmation before the bill is
                // saved with status 1.
                if (!NetworkState.isOnline()) {
                    MessageDialog.show("当前处于断网状态，无法执行审核操作，请恢复网络后再进行审核");
                    return;
                }
                if (!ConfirmDialog.show("你确定要审核该单据")) {
                    return;
                }
                save(Utils.ONE);
                break;
            case "save":
                // A plain save keeps the bill open with status 0.
                save(Utils.ZERO);
                break;
            case "printOrder":
                // Both print actions require a saved bill. A bill that has never been saved has no
                // id and only gets a message.
                if (order.getId() == null) {
                    MessageDialog.show(MessageConstant.MSG_INVOICE_SAVE_NOT);
                    return;
                }
                // A print failure only shows the service's message and leaves the bill unchanged.
                ServiceResult<Integer> printResult = stockAllocationService.doPrint(order);
                if (!printResult.isSuccess()) {
                    MessageDialog.show(printResult.getMsg());
                }
                break;
            case "printLabelOrder":
                if (order.getId() == null) {
                    MessageDialog.show(MessageConstant.MSG_INVOICE_SAVE_NOT);
                    return;
                }
                // The label print result is not checked here.
                stockAllocationService.doPrintLable(order);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the bill with status 0, or reviews it with status 1. This shop is the in-shop of an
     * application and the out-shop of an allocation; the other side is the chosen shop.
     */
    private void save(Integer status) {
        // An open quantity edit is committed first through setValueAt, so the value the user typed
        // is included in the save.
        if (tbGoodsItems.isEditing()) {
            tbGoodsItems.getCellEditor().stopCellEditing();
        }
        // Lines without a goods id are dropped before validation and saving.
        List<GoodsItemDto> items = order.getOrderItems().stream().filter(s -> s.getGoodsId() != null).collect(Collectors.toList());
        if (Utils.isEmpty(items)) {
            MessageDialog.show(MessageConstant.MSG_INVOICE_GOODS_NULL);
            return;
        }
        // Every line needs a count above zero. The message numbers rows from 1, so the third line
        // is reported as 【3】.
        for (int i = 0; i < items.size(); i++) {
            if (!Utils.greaterZero(items.get(i).getEffectiveCount())) {
                MessageDialog.show(String.format("第【%d】行,【%s】数量不能小于零!", i + 1, items.get(i).getGoodsName()));
                return;
            }
        }
        // Index 0 is the "please choose shop" placeholder.
        if (cmbShop.getSelectedIndex() <= 0) {
            MessageDialog.show("请选择门店");
            return;
        }
        ShopEntity userShop = ConfigProperties.getUserShop();
        // The selected option's string value holds the shop id.
        Long otherShopId = Long.valueOf(cmbShop.getSelectItemStringValue());
        String otherShopName = cmbShop.getSelectedItem().getText();
        // This shop is the receiving side of an application and the sending side of an allocation.
        if (type == StockAllocationType.Application) {
            order.setInShopId(userShop.getId().longValue());
            order.setInShopName(userShop.getName());
            order.setOutShopId(otherShopId);
            order.setOutShopName(otherShopName);
        } else {
            order.setOutShopId(userShop.getId().longValue());
            order.setOutShopName(userShop.getName());
            order.setInShopId(otherShopId);
            order.setInShopName(otherShopName);
        }
        // The handler is written only when one is chosen. Choosing the placeholder later leaves
        // any earlier handler on the order.
        if (cmbHandleEmployee.getSelectedIndex() > 0) {
            order.setHandleEmployeeId(Long.valueOf(cmbHandleEmployee.getSelectItemStringValue()));
            order.setHandleEmployeeName(cmbHandleEmployee.getSelectedItem().getText());
        }
        // Merchant and shop come from the current session on every save.
        order.setMerchantId(Session.currentSession().getMerchantId());
        order.setShopId(Session.currentSession().getShopId());
        order.setShopName(Session.currentSession().getShopEntity().getName());
        // Creator and creation time are stamped only on the first save, while the bill still has
        // no id.
        if (order.getId() == null) {
            order.setPurchaseEmployeeId(Session.currentSession().getUserId());
            order.setPurchaseEmployeeName(Session.currentSession().getUserName());
            order.setPurchaseTime(DateUtils.nowDateTime());
        }
        order.setStatus(status);
        // Reviewer and review time are stamped only when reviewing.
        if (Utils.ONE.equals(status)) {
            order.setReviewEmployeeId(Session.currentSession().getUserId());
            order.setReviewEmployeeName(Session.currentSession().getUserName());
            order.setReviewTime(DateUtils.nowDateTime());
        }
        // The order keeps only the filtered lines, and its totals are computed from those same
        // lines.
        order.setOrderItems(items);
        order.setTotalCount(Utils.bigSum(items, GoodsItemDto::getEffectiveCount));
        order.setTotalAmount(Utils.bigSum(items, GoodsItemDto::getTotalAmount));

        // On success the returned bill, with its id and bill number, replaces the edited one, so
        // the next save updates it.
        ServiceResult<GoodsOrderDto> result = stockAllocationService.doSave(order);
        if (result.isSuccess()) {
            order = result.getResult();
            MessageDialog.show(Utils.ONE.equals(status) ? "审核成功" : "保存成功!");
        } else {
            // A failed review leaves the bill unreviewed, so it can still be changed.
            order.setStatus(Utils.ZERO);
            // Clears the review stamp set above. The status was reset to 0 on the line before.
            order.setReviewEmployeeId(null);
            order.setReviewEmployeeName(null);
            order.setReviewTime(null);
            MessageDialog.show(result.getMsg());
        }
        // Runs after both outcomes, so a successful review locks the controls and a failed one
        // leaves them open.
        showOrder();
    }

    /**
     * 单据商品明细, 数量列可编辑
     */
    class ItemTable extends JDataTable<GoodsItemDto> {

        /**
         * Column indexes match getColumnNames: 6 is the quantity and 8 is the amount.
         */
        private static final int COUNT_COLUMN = 6;
        private static final int AMOUNT_COLUMN = 8;
        /**
         * Serial number for the rows being drawn. getData resets it to 0 and getRowData increments
         * it, so numbering restarts at 1 on each reload.
         */
        private int index;

        @Override
        protected String[] getColumnNames() {
            return new String[]{"序号", "商品条码", "商品名称", "单位", "规格", "库存", "数量", "单价", "金额"};
        }

        @Override
        protected int[] getColumnWidth() {
            return new int[]{60, 160, 240, 80, 100, 100, 100, 100, 120};
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER,
                    SwingConstants.CENTER, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT};
        }

        @Override
        protected List<GoodsItemDto> getData(Map<String, Object> params) {
            index = 0;
            // The table shows the order's own item list, so rows and bill lines are the same
            // objects.
            return order == null ? null : order.getOrderItems();
        }

        @Override
        protected String[] getRowData(GoodsItemDto e) {
            index++;
            return new String[]{String.valueOf(index), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard(),
                    Utils.formatNumber(e.getRemainCount()), Utils.formatNumber(e.getEffectiveCount()),
                    Utils.formatMoney(e.getPrice()), Utils.formatMoney(e.getTotalAmount())};
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the quantity cell can be edited, and only while the bill is unreviewed.
            return column == COUNT_COLUMN && isEditable();
        }

        /**
         * An edited quantity is written to the line, and its amount cell and the totals follow.
         */
        @Override
        public void setValueAt(Object value, int row, int column) {
            // The view row is mapped to the model row, so the right line is changed even when the
            // view order differs.
            GoodsItemDto item = getResults().get(convertRowIndexToModel(row));
            BigDecimal count = Utils.parseBigDecimal(Utils.toString(value));
            // Non-positive or unparseable input shows a message and leaves the cell and the line
            // unchanged.
            if (!Utils.greaterZero(count)) {
                MessageDialog.show(MessageConstant.MSG_INPUT_NUMBER);
                return;
            }
            setCount(item, count);
            // The quantity and amount cells are updated in place instead of reloading the table,
            // and then the totals are redrawn.
            super.setValueAt(Utils.formatNumber(count), row, column);
            super.setValueAt(Utils.formatMoney(item.getTotalAmount()), row, AMOUNT_COLUMN);
            refreshTotal();
        }
    }
}
