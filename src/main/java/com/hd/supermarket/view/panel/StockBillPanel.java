/*
 * Shows stock bills in a pane with its tabs on the left: a stock list first, then one panel for
 * each kind of bill. Which tabs exist depends on the session's version, and per-item permissions
 * can hide any tab after the first. Each bill panel turns its named filter controls into a
 * parameter map and fills a paged bill list. refresh then selects the first bill and loads its
 * items into an OrderItemTable. That table's goodsOrderDto is the order that OperateActionListener
 * deletes or prints and that a double-click opens in the editor. While the tabs are rebuilt, the
 * static init flag on StockListPanel mutes tab events and data loads. The last tab picked is saved
 * in ConfigProperties and restored afterwards.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.type.CompanySettlementType;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.time.LocalDate;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.beans.BeanUtils;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.PurchaseReservationSynchronized;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.SelectCompanyDialog;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import java.util.HashMap;
import com.hd.supermarket.dataSynchronized.MaterialPurchaseSynchronized;
import com.hd.supermarket.model.dto.CompanyBillDto;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.SwingUtilities;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.swing.MessageDialog;
import java.util.stream.Collectors;
import com.hd.supermarket.dataSynchronized.StockLossSynchronized;
import com.hd.supermarket.model.type.StockLossType;
import javax.swing.GroupLayout.Alignment;
import javax.swing.LayoutStyle.ComponentPlacement;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.swing.JDataTable;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.ScrollPaneConstants;
import com.hd.supermarket.model.dto.CompanySettlement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import com.hd.supermarket.model.dto.CompanySettlementDetail;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.printer.selfprint.Printer;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JConfirmButton;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tabbed panel for stock bills; each tab is a PurchaseReservationPanel built for one
 * PurchaseReservationType.
 *
 * A tabbed pane. The stock loss tab lists loss, consume and overflow bills with their items.
 *
 * Tabbed container for the stock bill screens. Each inner panel builds its own search fields, and
 * the shared outer refresh fills both its bill list and its item table.
 *
 * Tabbed container; the static title strings below are split on commas, and each split's length
 * must match the row arrays built for that table.
 *
 * Tabbed pane for stock bills. Both date filters start from the shared initDate.
 */
public class StockBillPanel extends JTabbedPane implements ILoad {
    /**
     * Set as this component's Swing name in the constructor. Its value is the simple class name,
     * StockBillPanel, so code elsewhere can find the pane by that name.
     */
    public static final String COMPONENT_NAME = StockBillPanel.class.getSimpleName();

    public StockBillPanel() {
        this.setName(COMPONENT_NAME);//窗体名
        this.setUI(new CustomTabbedPaneUI());
        this.setFocusable(false);
        this.setTabPlacement(JTabbedPane.LEFT);//垂直排布
        initComponents();
        // load runs last and only queues work on the event thread. Construction therefore finishes
        // before the tabs are rebuilt and the selected tab is searched. initComponents must have
        // built the panels array first, because load's initIndex reads it.
        load();
    }

    
    /**
     * Maps the allocation type to its StockType and asks Common whether prices may be shown for
     * it. Callers pass the result to Common.hideText, which masks the price and amount cells of
     * the allocation item and bill tables.
     */
    private boolean showPrice(StockAllocationType type) {
        return Common.showPrice(StockType.getStockType(type));
    }

    /**
     * Same price check for purchase reservation types. The reservation bill list and both item
     * layouts use it for their price and amount cells.
     */
    private boolean showPrice(PurchaseReservationType type) {
        return Common.showPrice(StockType.getStockType(type));
    }

    /**
     * Same price check for material purchase types. The purchase, purchase refund and wholesale
     * tables use it for prices, amounts and the company-bill amounts.
     */
    private boolean showPrice(MaterialPurchaseType type) {
        return Common.showPrice(StockType.getStockType(type));
    }
    
    /**
     * Cost-price visibility does not depend on the bill type. The loss, inventory and pack/split
     * tables, and the material table, all use this single check for cost and amount cells.
     */
    private static boolean showCostPrice() {        
        return Common.showCostPrice();
    }
    
    /**
     * Headers of the settlement detail table. Its eight names line up, position by position, with
     * the eight values that CompanySettlementPanel's detail rows return, so adding a column means
     * changing both.
     */
    public static String[] companyItemTitle  = new String[]{"业务单号", "单据金额", "已付金额", "已免付金额", "本次应付金额", "本次免付金额", "本次付款", "欠款金额"};
    /**
     * Evaluated once, when the class loads, so the session's version at that moment decides the
     * tab set: fifteen comma-separated titles for the formal version and ten otherwise.
     * initComponents splits the string and pairs title i with panels[i], so each list must keep
     * the same order and length as its matching panels array. The full-width spaces inside some
     * titles are part of the tab text.
     */
    private static String titles = Session.currentSession().isFormalVersion() ? "库存查询,采购订货单,采购入库单,采购退货单,"
    + "销售订货单,批发销售单,批发退货单,调拨申请单,调　拨　单,损　溢　单,盘　点　单,组　合　单,拆　分　单,供应商结算单,客户结算单" : "库存查询,采购订货单,采购入库单,采购退货单,"
                + "损　溢　单,盘　点　单,组　合　单,拆　分　单,供应商结算单,客户结算单";
    /**
     * Tab titles taken from titles, index-aligned with panels.
     */
    private String[] titleArray;
    /**
     * Every bill panel in title order, including any that permission hides. ConfigProperties
     * stores a position in this array for the last tab, not a tab index.
     */
    private JPanel[] panels;

    /**
     * Builds every panel up front. Each panel's own initComponents therefore runs here, reading
     * the employee list, before permission decides whether its tab is shown at all.
     */
    private void initComponents() {
        titleArray = titles.split(",");
        // Must follow the same version check as titles so that both arrays stay aligned. For
        // example, the loss panel is panels[9] in the formal list but panels[4] in the shorter
        // one, and the saved tab index depends on that position.
        if (Session.currentSession().isFormalVersion()) {
            panels = new JPanel[]{new StockGoodsListPanel(0), //库存查询
                    new PurchaseReservationPanel(PurchaseReservationType.Purchase),//采购订货单
                    new MaterialPurchasePanel(MaterialPurchaseType.Purchase),//采购入库单
                    new MaterialPurchasePanel(MaterialPurchaseType.Purchase_Refund),//采购退货单
                    new PurchaseReservationPanel(PurchaseReservationType.Sales),//销售订货单
                    new MaterialPurchasePanel(MaterialPurchaseType.Sales),//批发销售单
                    new MaterialPurchasePanel(MaterialPurchaseType.Sales_Refund),//批发退货单
                    new StockAllocationApplicationPanel(StockAllocationType.Application),//调拨申请单
                    new StockAllocationApplicationPanel(StockAllocationType.Allocation),//调拨单
                    new StockLossPanel(), //损溢单
                    new StockInventoryPanel(), //盘点单
                    new PackSplitPanel(StockType.stock_pack),//组合单
                    new PackSplitPanel(StockType.stock_split),//拆分单
                    new CompanySettlementPanel(CompanySettlementType.Purchase),//供应商结算单
                    new CompanySettlementPanel(CompanySettlementType.Sales)//客户结算单
                    };
        } else {
            panels = new JPanel[]{new StockGoodsListPanel(0), //库存查询
                    new PurchaseReservationPanel(PurchaseReservationType.Purchase),//采购订货单
                    new MaterialPurchasePanel(MaterialPurchaseType.Purchase),//采购入库单
                    new MaterialPurchasePanel(MaterialPurchaseType.Purchase_Refund),//采购退货单
                    new StockLossPanel(), //损溢单
                    new StockInventoryPanel(), //盘点单
                    new PackSplitPanel(StockType.stock_pack),//组合单
                    new PackSplitPanel(StockType.stock_split),//拆分单
                    new CompanySettlementPanel(CompanySettlementType.Purchase),//供应商结算单
                    new CompanySettlementPanel(CompanySettlementType.Sales)//客户结算单
                    };
        }
        // initIndex adds the tabs and selects the saved one before the listener below is attached.
        // That first selection therefore neither triggers a load nor overwrites the saved index;
        // the load comes from the constructor's call to load instead.
        initIndex();
        this.addChangeListener(new MychangeListener());
    }

    /**
     * Loads the tab the user switches to and records that panel's position in panels in
     * ConfigProperties, so initIndex can reopen the same tab next time.
     */
    class MychangeListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            // The shared init flag is set while load rebuilds the tabs. removeAll, addTab and
            // setSelectedIndex can all fire change events, and this return keeps those events from
            // loading panels or overwriting the saved index.
            if (StockListPanel.isInit()) {
                return;
            }
            JTabbedPane source = (JTabbedPane) e.getSource();
            //当点击标签时，SELECTED_INDEX就会发生改变
            int index = source.getSelectedIndex();
            // getSelectedIndex is -1 when the pane has no tabs, for example right after removeAll,
            // so there is no component to load.
            if (index == -1) {
                return;
            }
            // Every bill panel implements ILoad, so switching to a tab reruns that panel's search
            // with whatever filters it currently has.
            Component component = source.getComponentAt(index);
            if (component instanceof ILoad) {
                ((ILoad) component).load();
            }
            // Tab 0, the stock list, is never saved. Example: with panels[2] hidden, the panel at
            // panels[3] sits at tab 2. The loop below finds it by identity and saves 3, and
            // initIndex later maps that back to tab 2 through the panel's name, "2".
            if (StockBillPanel.this.getSelectedIndex() > 0) {
                try {
                    // Compares by reference because tab and array positions differ once some
                    // panels are hidden. Positions at or beyond the id of
                    // StockType.stock_cost_correct are never saved.
                    for (int i = 1; i < panels.length && i < StockType.stock_cost_correct.getId(); i++) {
                        if(component == panels[i]) {
                            ConfigProperties.setString(ConfigProperties.KEY_STOCK_TYPE, String.valueOf(i));
                        }
                    }
                } catch (Exception e2) {
                    // A failure to save the position is printed and otherwise ignored; the new tab
                    // has already been loaded above.
                    e2.printStackTrace();
                }
            }
        }

    }

    /**
     * Item headers for sales reservations. The nine comma-separated names match the nine cells
     * that PurchaseReservationPanel builds for a bill that is not a purchase.
     */
    static String itemTitle0 = "序号,商品条码,商品名称,单位,规格,数量,单价,金额,  备注  ";

    /**
     * Item headers for purchase reservations. There are twelve names, adding production date,
     * shelf life and expiry date, matching the twelve cells of the purchase branch. The spaces
     * around some names are part of the header text.
     */
    static String itemTitle7 = "序号,商品条码,商品名称,单位,规格,生产日期,有效期,过期日期,  数量  ,  单价  ,    金额    ,        备注        ";

    /**
     * Set to the current date when the class loads. getInstance moves it back one month before
     * building the panel, and every bill panel copies it into its make-date begin picker while
     * being built.
     */
    static LocalDate initDate = LocalDate.now();
    /**
     * The single instance that getInstance hands out.
     */
    static StockBillPanel billPanel;

    /**
     * Synchronized, so two callers cannot both see null and build two panels. initDate is moved
     * back before the constructor runs because the panels read it while being built.
     * LocalDate.minusMonths clamps to a valid day, so the 31st of a month that follows a 30-day
     * month becomes the 30th. A StockBillPanel created with new before getInstance has run uses
     * the current date instead.
     */
    public static synchronized StockBillPanel getInstance() {
        if (billPanel == null) {
            initDate = initDate.minusMonths(1);
            billPanel = new StockBillPanel();
        }
        return billPanel;
    }

    /**
     * Rebuilds the tab set from scratch. removeAll drops every tab; the stock list is always added
     * as tab 0, named "0"; each other panel is added only if its permission allows it. Every added
     * panel is named with its tab index, which initIndex reads back. Common.stockItemsNameArray is
     * indexed with the same i as titleArray, so it must follow the same order and have at least as
     * many entries.
     */
    private void initPermission() {
        this.removeAll();
        panels[0].setName("0");
        addTab(titleArray[0], panels[0]);
        String[] visablePermission = Common.stockItemsNameArray;
        int index = 0;
        for (int i = 1; i < titleArray.length; i++) {
            // Example: if permission shows only panels 1 and 3, they are named "1" and "2" and
            // become tabs 1 and 2, while panel 2 stays hidden with no parent.
            panels[i].setVisible(Common.isStockItemVisable(visablePermission[i]));
            if (panels[i].isVisible()) {
                index++;
                // A panel hidden on a later rebuild keeps its old name, which is why initIndex
                // checks getParent rather than trusting the name alone.
                panels[i].setName("" + index);
                addTab(titleArray[i], panels[i]);
            }
        }
    }

    /**
     * Rebuilds the tabs, then reselects the panel whose position in panels ConfigProperties last
     * stored.
     */
    private void initIndex() {
        initPermission();
        // The stored value is a position in panels written by MychangeListener, not a tab index.
        int index = ConfigProperties.getStockType().getId();
        // After removeAll, only panels that initPermission added back have a parent. A saved tab
        // that permission now hides is skipped, and the pane stays on the first tab, which addTab
        // selected.
        if(panels[index].getParent() != null) {
            // The panel's name holds its tab index, set in initPermission. For example, the panel
            // at panels[3] named "2" selects tab 2.
            this.setSelectedIndex(Integer.valueOf(panels[index].getName()));
        }
    }

    @Override
    public void load() {
        // Deferred to the event thread, so callers such as the constructor and setVisible return
        // before the tabs are rebuilt.
        SwingUtilities.invokeLater(() -> {
            // Read before the rebuild. It only decides whether a load follows; the panel actually
            // loaded is the one selected after initIndex.
            Component component = getSelectedComponent();
            // Returning here keeps a second queued load from starting a rebuild while another one
            // is already in progress.
            if (StockListPanel.isInit()) {
                return;
            }
            try {
                // While the flag is set, the change listener ignores the selection events the
                // rebuild fires, refresh returns at once, and every bill list's getData returns an
                // empty list, so the rebuild itself queries nothing.
                StockListPanel.setInit(true);
                initIndex();
            } finally {
                // The finally block clears the flag even if initIndex throws. A flag left set
                // would mute tab changes and empty every bill list until cleared.
                StockListPanel.setInit(false);
            }
            // Exactly one search runs after the rebuild, on the tab that is selected now.
            if (component != null && component instanceof ILoad) {
                ((ILoad) getSelectedComponent()).load();
            }
        });
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Showing the pane again rebuilds the tabs, so permission changes take effect, and reloads
        // the selected tab. This is skipped while a rebuild is already under way, because
        // setVisible on child components can arrive during one.
        if (aFlag && !StockListPanel.isInit()) {
            load();
        }
    }

    //查询单据列表，未选中时默认选中第一行，再查询选中单据的明细
    private void refresh(JSumPageTable<?> tbAllocationList, OrderItemTable itemTable, Map<String, Object> params) {
        // Returns at once while load is rebuilding the tabs; load's final step reruns the search
        // on the selected tab.
        if (StockListPanel.isInit()) {
            return;
        }
        if (params == null) {
            tbAllocationList.search();
        } else {
            tbAllocationList.search(params);
        }
        // A row stays selected after a search only if the list keeps it. When nothing is selected
        // and rows exist, row 0 is picked, both as lead and as the interval, and scrolled into
        // view, so the item table below has a bill to show.
        if (tbAllocationList.getRowCount() > 0 && tbAllocationList.getSelectedEntity() == null) {
            tbAllocationList.getSelectionModel().setLeadSelectionIndex(0);
            tbAllocationList.getSelectionModel().setSelectionInterval(0, 0);
            tbAllocationList.scrollRectToVisible(tbAllocationList.getCellRect(0, 0, true));
        }
        if (tbAllocationList.getSelectedEntity() != null) {
            IdObject orderDto = new IdObject();
            // Each panel's list holds a different DTO type. Copying into IdObject picks out only
            // the id property by name, so any DTO with a compatible id getter works here without a
            // shared interface.
            BeanUtils.copyProperties(tbAllocationList.getSelectedEntity(), orderDto);
            itemTable.search(orderDto.getId());
        } else {
            // An id of 0 makes OrderItemTable.search clear its order. An empty list therefore also
            // empties the item table, and delete and print then report that no record is selected.
            itemTable.search(Long.valueOf(0L));
        }
    }

    /**
     * Target of BeanUtils.copyProperties in refresh; only its id property is ever read.
     */
    private class IdObject {
        Long id;

        public Long getId() {
            return id;
        }

        public void setId(final Long id) {
            this.id = id;
        }
    }

    /**
     * Eleven item headers, adding gift count and count subtotal. MaterialPurchasePanel uses them
     * for bills outside its dated layout, matching its eleven cells.
     */
    static String itemTitle1 = "序号,商品条码,商品名称,单位,规格,数量,赠送数量,数量小计,单价,金额,备注";

    /**
     * Fourteen item headers with production date, shelf life and expiry. They serve
     * MaterialPurchasePanel's dated layout whenever the stock type is not
     * material_purchase_purchase.
     */
    static String itemTitle6 = "序号,商品条码,商品名称,单位,规格,生产日期,有效期,过期日期,  数量  ,赠送数量,数量小计,  单价  ,    金额    ,        备注        ";

    /**
     * Seventeen headers: itemTitle6 plus retail price, retail amount and the difference between
     * them, used only for material_purchase_purchase.
     */
    static String itemTitle6_2 = "序号,商品条码,商品名称,单位,规格,生产日期,有效期,过期日期,  数量  ,赠送数量,数量小计,  单价  ,    金额    ,   零售价   ,  零售金额  ,  进销差额  ,        备注        ";

    /**
     * Twelve allocation item headers, including stock on hand, inner pack quantity and total
     * quantity, matching StockAllocationApplicationPanel's twelve cells.
     */
    static String itemTitle2 = "序号,商品条码,商品名称,单位,规格,库存数量,数量,单价,金额,内装数,总数量, 备注 ";

    /**
     * Nine loss item headers matching StockLossPanel's cells; there, price and amount are cost
     * figures.
     */
    static String itemTitle3 = "序号,商品条码,商品名称,单位,规格,数量,成本,金额, 备注 ";

    /**
     * Eleven inventory item headers: backup count, profit-or-loss count, counted quantity, cost
     * price and profit-or-loss amount. They match StockInventoryPanel's cells.
     */
    static String itemTitle4 = "序号,商品条码,商品名称,单位,规格,备份数量,盈亏数量,盘点数量,成本单价,盈亏金额,        备注        ";

    /**
     * Nine headers for pack and split item rows, matching PackSplitPanel's cells.
     */
    static String itemTitle5 = "序号,商品条码,商品名称,单位,规格,数量,成本,金额, 备注 ";
    
    /**
     * Two captions split on the comma: the first labels the goods item table and the second the
     * raw material table in PackSplitPanel.
     */
    static String packSplitStr = "商品,原材料";
    
    /**
     * Seven material headers matching the seven cells of PackSplitPanel's material rows.
     */
    static String materialTableTitle = "原材料条码,原材料名称,数量,成本,总数量,总金额, 备注 ";

    /**
     * 采购预约
     */
    class PurchaseReservationPanel extends JPanel implements ILoad  {
        private JLabel btnAdd;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnDelete;
        private JLabel btnExactSearch;
        /**
         * Read-only box for the chosen company. Its text shows the name and its Swing name holds
         * the id, which doSearch sends as companyId.
         */
        private JTextField txtCompany;
        private JButton btnSearch;
        private JButton btnSearch2;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        private JPanel exactSearchPanel;
        /**
         * Paged bill list. Its selected row drives orderItemTable, through refresh and through the
         * click handlers.
         */
        private JSumPageTable<PurchaseReservationDto> tbAllocationList;
        private JTextField txtWaterCode;
        private JTextField txtNameOrBarcode;
        /**
         * Purchase or Sales. It is fixed at construction and read by isPurchase to pick labels,
         * item columns, header titles and the company dialog mode.
         */
        private PurchaseReservationType type;
        /**
         * Items of the selected bill. Its goodsOrderDto is what delete, print and double-click act
         * on.
         */
        private OrderItemTable orderItemTable;
        private JPlaceholderText txtRemark;
        /**
         * type must be assigned before initComponents, which reads it through isPurchase.
         */
        public PurchaseReservationPanel(PurchaseReservationType type) {
            this.type = type;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
            btnDelete.setVisible(true);
        }

        @Override
        public void load() {
            // Switching to this tab reruns the search with whatever filters are currently set.
            doSearch();
        }
        
        /**
         * Only Purchase counts here. Every other reservation type is treated as a sales bill, with
         * customer labels and the item columns without dates.
         */
        private boolean isPurchase() {
            return type == PurchaseReservationType.Purchase;
        }


        private void initComponents() {
            JPanel panel = new JPanel();
            btnAdd = new javax.swing.JLabel();
            btnExactSearch = new javax.swing.JLabel();

            JLabel label = new javax.swing.JLabel();
            // The label reads supplier for a purchase and customer otherwise; the company dialog
            // below follows the same split.
            String companyName = isPurchase() ? "供应商:" : "客   户:";
            JLabel label_4 = new javax.swing.JLabel(companyName);
            label_4.setFont(FontConfig.memberRegistrationPageMinFont);
            txtCompany = new javax.swing.JTextField();
            // 设置背景颜色
            txtCompany.setBackground(Color.WHITE);
            txtCompany.setEditable(false);
            txtCompany.setFont(FontConfig.memberRegistrationPageMinFont);
            // A click opens the company picker, preset to the current choice. The box is not
            // editable, so this is the only way to set or clear the company filter.
            txtCompany.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    CompanyInfoDto companyInfoDto = new CompanyInfoDto();
                    // The id is parsed back from the name. Only the dialog callback below sets the
                    // name, to a company id or an empty string, so a non-empty name is numeric.
                    if (Utils.isNotEmpty(txtCompany.getName())) {
                        companyInfoDto.setId(Long.parseLong(txtCompany.getName()));
                        companyInfoDto.setCompanyName(txtCompany.getText());
                    } else {
                        companyInfoDto = null;
                    }
                    // Mode 0 asks for suppliers and mode 1 for customers. The callback stores the
                    // pick, or clears both name and text when it receives null. It then searches
                    // at once so the list reflects the new filter, and returns true to the dialog.
                    SelectCompanyDialog.loadDialog(false, isPurchase() ? 0 : 1, companyInfoDto,
                            value -> {
                                if (value != null) {
                                    txtCompany.setText(value.getCompanyName());
                                    txtCompany.setName(value.getId().toString());
                                } else {
                                    txtCompany.setText("");
                                    txtCompany.setName("");
                                }
                                doSearch();
                                return true;
                            });
                }
            });
            txtWaterCode = new JTextField();
            JLabel label_5;
            label_5 = new javax.swing.JLabel();
            cmbHandleEmployeeId = new JComboBox<>();
            JLabel label_13;
            label_13 = new javax.swing.JLabel();
            cmbStatus = new JComboBox<>();
            exactSearchPanel = new javax.swing.JPanel();
            JLabel label_8;
            label_8 = new javax.swing.JLabel();
            cmbPurchaseEmployeeId = new JComboBox<>();
            JLabel label_6;
            label_6 = new javax.swing.JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            JLabel label_7;
            label_7 = new javax.swing.JLabel();
            dpPurchaseEndTime = new JDatePicker();
            dpReviewBeginTime = new JDatePicker();
            JLabel label_11;
            label_11 = new javax.swing.JLabel();
            dpReviewEndTime = new JDatePicker();
            JLabel label_10;
            label_10 = new javax.swing.JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel label_15;
            label_15 = new javax.swing.JLabel();
            btnSearch2 = new JButton();
            btnSearch = new JButton();

            String placeholder = "请输入备注";
            txtRemark = new JPlaceholderText(placeholder);
            txtRemark.setName("remark");

            btnAdd.setText("新增");
            // The add button is never shown. It still owns the OperateMouseListener that
            // btnExactSearch reuses, so it must be created and wired first.
            btnAdd.setVisible(false);
            btnAdd.setName("add");
            btnAdd.setBackground(java.awt.Color.WHITE);
            btnAdd.setBorder(App.Swing.BUTTON_BORDER);
            btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
            btnAdd.setOpaque(true);
            btnAdd.setIcon(Utils.getImageIcon("/images/" + "new.png"));
            btnAdd.addMouseListener(new OperateMouseListener());


            // Item table for this panel's stock type. The anonymous overrides choose between the
            // purchase and sales cell layouts.
            orderItemTable = new OrderItemTable(StockType.getStockType(type)) {
                @Override
                protected String[] getRowData(GoodsItemDto e) {
                    // index is reset to 0 in getData and incremented before use, so rows are
                    // numbered from 1.
                    this.index++;
                    if (PurchaseReservationPanel.this.isPurchase()) {
                        // Twelve cells in itemTitle7 order. Shelf life appears only when positive,
                        // followed by the day suffix. Price and amount are masked by
                        // Common.hideText when prices are hidden for this type.
                        return new String[]{
                                this.index.toString(),
                                e.getBarcode(),
                                e.getGoodsName(),
                                e.getUnit(),
                                e.getStandard(),
                                e.getProduceDate(),
                                Utils.greaterZero(e.getShelfLife()) ? e.getShelfLife().toString() + "天" : "",
                                e.getExpireDate(),
                                Utils.formatNumber(e.getTotalCount()),
                                Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getPrice())),
                                Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getTotalAmount())),
                                e.getRemark()
                        };
                    } else {
                        // Nine cells in itemTitle0 order, without the date columns.
                        return new String[]{
                                this.index.toString(),
                                e.getBarcode(),
                                e.getGoodsName(),
                                e.getUnit(),
                                e.getStandard(),
                                Utils.formatNumber(e.getTotalCount()),
                                Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getPrice())),
                                Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getTotalAmount())),
                                e.getRemark()
                        };
                    }
                }

                @Override
                protected String[] getColumnNames() {
                    // Must branch exactly as getRowData does, or rows and headers would differ in
                    // length.
                    if (PurchaseReservationPanel.this.isPurchase()) {
                        return StockBillPanel.itemTitle7.split(",");
                    } else {
                        return StockBillPanel.itemTitle0.split(",");
                    }
                }
            };
            // 创建 OperateActionListener 实例
            OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);
            // All three buttons share one listener, which tells them apart by the names passed
            // here: print, delete and printLable.
            btnPrint = StockBillPanel.this.createButton("打印", "print", operateActionListener);
            btnDelete = StockBillPanel.this.createButton("删除", "delete", operateActionListener);
            btnPrintLable = StockBillPanel.this.createButton("打印标签", "printLable", operateActionListener);

            btnExactSearch.setText("详细查找");
            btnExactSearch.setName("exactSearch");
            btnExactSearch.setBackground(java.awt.Color.WHITE);
            btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
            btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
            btnExactSearch.setOpaque(true);
            btnExactSearch.setIcon(Utils.getImageIcon("/images/" + "fastAdd.png"));
            // Shares btnAdd's listener, which must therefore be btnAdd's first mouse listener. The
            // name "exactSearch" sends presses to the toggle branch.
            btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);


            label.setText("单号:");

            label_5.setText("经手人:");


            label_13.setText("状态:");


            label_8.setText("制单人:");

            label_6.setText("制单:");

            label_10.setText("审核人:");

            label.setFont(FontConfig.memberRegistrationPageMinFont);

            label_5.setFont(FontConfig.memberRegistrationPageMinFont);
            label_13.setFont(FontConfig.memberRegistrationPageMinFont);
            label_8.setFont(FontConfig.memberRegistrationPageMinFont);
            label_6.setFont(FontConfig.memberRegistrationPageMinFont);
            label_7.setText("--");
            label_7.setFont(FontConfig.memberRegistrationPageMinFont);
            label_10.setFont(FontConfig.memberRegistrationPageMinFont);
            label_15.setText("--");
            label_15.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            // The make-date filter starts at initDate, a month back, and ends today. The review
            // dates start empty and add no filter until the user picks them.
            dpPurchaseBeginTime.setDate(initDate);
            dpPurchaseEndTime.setDateToToday();
            dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);

            cmbReviewEmployeeId.setModel();

            // The first option means all employees and sits at index 0. doSearch skips index 0, so
            // its value is never sent. The stock users are read once, when the panel is built.
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO))
                    , GetSqlite.getInstance().getUserService().getStockUser().stream()
                            .map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);

            // The three employee combos share the same options array.
            Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                c.setModel(options);
            });

            // Status values are -1 for all, 1 for reviewed and 0 for unreviewed. Since all sits at
            // index 0, choosing unreviewed sends status 0 and choosing all sends nothing.
            JOption optionAll = new JOption("全部", -1);
            JOption optionReviewed = new JOption("已审核", 1);
            JOption optionUnreviewed = new JOption("未审核", 0);

            cmbStatus.setModel(optionAll,
                    optionReviewed,
                    optionUnreviewed);
            cmbStatus.setSelectedItem(optionAll);

            label_11.setText("审核:");

            label_11.setFont(FontConfig.memberRegistrationPageMinFont);

            btnSearch2.setText("搜索");
            btnSearch2.setForeground(Color.WHITE);
            btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);

            // Detailed search area. Row one holds bill number, company and remark; row two holds
            // maker and handler; row three holds reviewer, the review date range and the area's
            // own search button.
            javax.swing.GroupLayout exactSearchPanelLayout = new javax.swing.GroupLayout(exactSearchPanel);
            exactSearchPanel.setLayout(exactSearchPanelLayout);
            exactSearchPanelLayout.setHorizontalGroup(
                    exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(label)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtWaterCode, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(label_4)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtCompany, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(label_8)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbPurchaseEmployeeId, 145, 145, 145)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(label_5)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbHandleEmployeeId, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE))
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(label_10)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbReviewEmployeeId, 145, 145, 145)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(label_11)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewBeginTime, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(label_15)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(btnSearch2)))
                                    .addGap(0, 0, Short.MAX_VALUE))
            );
            // The vertical groups mirror the three rows, with fields given a preferred height of
            // 30 and labels stretched to the row height.
            exactSearchPanelLayout.setVerticalGroup(
                    exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(label, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtWaterCode, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(label_4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtCompany, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(txtRemark, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(label_8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbPurchaseEmployeeId, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(label_5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbHandleEmployeeId, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(label_10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbReviewEmployeeId, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(label_11, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpReviewBeginTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(label_15, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpReviewEndTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(btnSearch2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addGap(0))
            );

            // The quick search button copies btnSearch2's colours, so these lines must come after
            // those colours are set.
            btnSearch.setText("搜索");
            btnSearch.setForeground(btnSearch2.getForeground());
            btnSearch.setBackground(btnSearch2.getBackground());
            // Hidden until the detailed-search label toggles it.
            exactSearchPanel.setVisible(false);
            // Top toolbar: a row of action buttons, then status, the make-date range and quick
            // search, then the detailed search panel. GroupLayout leaves that panel out of the
            // layout while it is hidden.
            javax.swing.GroupLayout panelLayout = new javax.swing.GroupLayout(panel);
            panel.setLayout(panelLayout);
            panelLayout.setHorizontalGroup(
                    panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(exactSearchPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addGroup(panelLayout.createSequentialGroup()
                                                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                            .addGroup(panelLayout.createSequentialGroup()
                                                                    .addComponent(btnAdd, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnPrintLable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                                            .addGroup(panelLayout.createSequentialGroup()
                                                                    .addComponent(label_13)
                                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(label_6)
                                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(dpPurchaseBeginTime, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(label_7)
                                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(dpPurchaseEndTime, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(btnSearch)))
                                                    .addGap(0, 130, Short.MAX_VALUE)))
                                    .addContainerGap())
            );
            panelLayout.setVerticalGroup(
                    panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(btnAdd, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                    .addComponent(cmbStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                    .addComponent(label_13, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(label_6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(dpPurchaseBeginTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                    .addComponent(label_7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(dpPurchaseEndTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(10))
            );

            add(panel, java.awt.BorderLayout.PAGE_START);

            // Paged bill list for this reservation type. Totals for its summary row come from the
            // page that the lookup fills.
            tbAllocationList = new JSumPageTable<PurchaseReservationDto>() {
                PurchaseReservationDto sumData;

                @Override
                protected PurchaseReservationDto getSumData() {
                    // With no totals yet, a new empty DTO is returned on each call instead of
                    // being cached.
                    if (sumData == null) {
                        return new PurchaseReservationDto();
                    }
                    return sumData;
                }

                // Indexed by bill status: 0 is unreviewed in red and 1 is reviewed in green.
                String[] statusText = {
                        "<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"
                };

                @Override
                public List<PurchaseReservationDto> getData(Pages<?> page) {
                    // Returns an empty list while the tabs rebuild, so no lookup runs during
                    // load's initIndex.
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    // The page carries the filters set by search and receives the totals in its
                    // amount. A null result becomes an empty list.
                    List<PurchaseReservationDto> list = PurchaseReservationSynchronized.findPurchaseReservation(page, PurchaseReservationPanel.this.type);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (page.getAmount() != null) {
                        this.sumData = (PurchaseReservationDto) page.getAmount();
                    }

                    return list;
                }


                @Override
                protected String[] getRowData(PurchaseReservationDto e) {
                    // Thirteen cells matching the thirteen names and widths below. A row with an
                    // empty water code gets no status, so statusText is not indexed for it.
                    return new String[]{
                            e.getWaterCode()
                            , e.getShopName()
                            , e.getCompanyName()
                            , Utils.isEmpty(e.getWaterCode()) ? "" : statusText[e.getStatus()]
                            , Utils.formatNumber(e.getTotalCount()),
                            Common.hideText(StockBillPanel.this.showPrice(PurchaseReservationPanel.this.type), Utils.formatAmount(e.getTotalAmount()))
                            , e.getHandleEmployeeName()
                            , e.getWarehouseKeeperName()
                            , e.getPurchaseEmployeeName()
                            , e.getPurchaseTime()
                            , e.getReviewEmployeeName()
                            , e.getReviewTime()
                            , e.getUmpireNote()
                    };
                }

                @Override
                protected int[] getColumnWidth() {
                    // Thirteen widths, one per column name.
                    return new int[]{160, 160, 160, 120, 80, 120, 120, 120, 120, 160, 120, 160, 160};
                }

                @Override
                protected String[] getColumnNames() {
                    // The company column and the eighth column change title with isPurchase:
                    // warehouse keeper for purchase, salesperson for sales. The eighth cell always
                    // holds the warehouse keeper name.
                    return new String[]{
                            "业务单号"
                            , "门店"
                            , PurchaseReservationPanel.this.isPurchase() ? "供应商名称" : "客户名称" // 根据 isPurchase() 动态变化
                            , "状态"
                            , "单据数量"
                            , "单据金额"
                            , "经手人"
                            , PurchaseReservationPanel.this.isPurchase() ? "仓管" : "业务员"
                            , "制单人"
                            , "制单日期"
                            , "审核人"
                            , "审核日期"
                            , "备注"
                    };
                }
            };

            // These Swing names are the parameter keys that doSearch puts in the query map, so
            // renaming a control changes what the lookup receives.
            txtWaterCode.setName("waterCode");
            cmbHandleEmployeeId.setName("handleEmployeeId");
            cmbStatus.setName("status");
            cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            dpReviewBeginTime.setName("reviewBeginTime");
            dpReviewEndTime.setName("reviewEndTime");
            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);

            JScrollPane scrollPane = orderItemTable.getJScrollPane();
            // The item table's height scales with the screen: 200 pixels times getScaleY,
            // truncated to an int. For example, it is 300 at a scale of 1.5.
            scrollPane.setPreferredSize(new Dimension(200, (int) (200.0F * MainFrame.getScaleY())));
            add(scrollPane, BorderLayout.SOUTH);

            bindListener();

        }

        private void bindListener() {
            // 普通查询
            btnSearch.addActionListener((e) -> {
                doSearch();
            });
            // 精确查找
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
            // A double-click switches to the stock editor and loads the order that the item table
            // already holds, from refresh or an earlier single click. If the table holds none, the
            // editor is shown without loading an order.
            tbAllocationList.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                    if ((orderItemTable).goodsOrderDto != null) {
                        StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A single click loads the clicked bill's items. The event is then passed on
                    // to the base listener.
                    if (e.getClickCount() == 1) {
                        orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
                    }
                    super.mouseClicked(e);
                }
            });
        }

        /**
         * Adds only filters that are set: dates as yyyy-MM-dd strings, combo values past the all
         * entry, and a non-empty bill number, remark and company id. It then hands the map to
         * refresh.
         */
        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime,
                    dpPurchaseEndTime,
                    dpReviewBeginTime,
                    dpReviewEndTime).forEach(c -> {
                // Example: with only the default make-date range set, the map holds
                // purchaseBeginTime and purchaseEndTime and nothing else.
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            Stream.of(cmbHandleEmployeeId,
                    cmbStatus,
                    cmbPurchaseEmployeeId,
                    cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            if (Utils.isNotEmpty(txtWaterCode.getText())) {
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
            if (Utils.isNotEmpty(txtRemark.getText())) {
                params.put(txtRemark.getName(), txtRemark.getText());
            }
            // The company id is read from the box's name, not from its text.
            if (Utils.isNotEmpty(txtCompany.getName())) {
                params.put("companyId", txtCompany.getName());
            }
            refresh(tbAllocationList, orderItemTable, params);
        }

        /**
         * Shared by the hidden add button and the detailed-search label; the pressed component's
         * name decides the action.
         */
        class OperateMouseListener extends HoverMouseListener {
            @Override
            public void mousePressed(MouseEvent e) {
                if ("add".equals(e.getComponent().getName())) {
                    // The detail panel's static type must be set before load, so that the panel
                    // opens as this tab's kind of reservation.
                    PurchaseReservationDetailPanel.type = type;
                    PurchaseReservationDetailPanel.getInstance().load();
                    MainPanel.getInstance().changePanel("PurchaseReservationDetailPanel");
                } else {
                    // Toggles the detailed search area. The quick search button shows only while
                    // that area is hidden, since the area has its own search button.
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // 浅绿色背景
                e.getComponent().setBackground(Utils.RGB(220, 231, 225));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }
    }

    /**
     * 进货管理
     */
    /**
     * 材料采购Panel
     */
    //原料采购单Panel
    class MaterialPurchasePanel extends JPanel implements ILoad {

        //操作按钮
        private JButton btnSearch;
        private JButton btnSearch2;
        private JComboBox<JOption> cmbHandleEmployeeId;
        //条件搜索项
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        //条件搜索面板
        private JPanel exactSearchPanel;
        private JSumPageTable<MaterialPurchaseDto> tbAllocationList;
        private JTextField txtCompany;
        private JTextField txtWaterCode;
        /**
         * Purchase, Purchase_Refund, Sales or Sales_Refund; initComponents reads it through
         * isPurchase, so the constructor sets it first.
         */
        private MaterialPurchaseType type;

        //商品明细项汇总展示面板
        private OrderItemTable orderItemTable;

        private JLabel btnAdd;

        private JLabel btnExactSearch;

        private JButton btnPrint;

        private JButton btnPrintLable;

        private JButton btnDelete;

        private JPlaceholderText txtRemark;

        public MaterialPurchasePanel(MaterialPurchaseType type) {
            this.type = type;

            setLayout(new BorderLayout());

            setBorder(App.Swing.LEFT_BORDER);
            initComponents();

            btnDelete.setVisible(true);
        }

        @Override
        public void load() {
            doSearch();
        }

        /**
         * Refunds count as purchases here. A purchase refund therefore gets supplier labels, the
         * purchase column set and the supplier dialog.
         */
        private boolean isPurchase() {
            return type == MaterialPurchaseType.Purchase || type == MaterialPurchaseType.Purchase_Refund;
        }


        //操作按钮事件对象
        //操作方式区分，添加采购单，快捷搜索
        class OperateMouseListener extends HoverMouseListener {
            @Override
            public void mousePressed(MouseEvent e) {
                // The add path opens the stock editor without loading an order; any other name
                // toggles the detailed search.
                String name = e.getComponent().getName();
                if ("add".equals(name)) {
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                } else {
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            @Override
            public void mouseEntered(java.awt.event.MouseEvent e) {
                e.getComponent().setBackground(Utils.RGB(220, 231, 225));
            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }

        private void initComponents() {
            JPanel jPanel3 = new JPanel();
            btnAdd = new JLabel();
            btnExactSearch = new JLabel();
            JLabel jLabel1 = new JLabel();
            txtWaterCode = new JTextField();
            JLabel jLabel2 = new JLabel();
            cmbHandleEmployeeId = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            cmbStatus = new JComboBox<>();
            exactSearchPanel = new JPanel();
            // Supplier or customer label, chosen by isPurchase.
            JLabel lblCompanyTitle = new JLabel(isPurchase() ? "供应商:" : "客   户:");
            lblCompanyTitle.setFont(FontConfig.memberRegistrationPageMinFont);
            txtCompany = new JTextField();
            txtCompany.setBackground(Color.WHITE);
            txtCompany.setEditable(false);
            txtCompany.setFont(FontConfig.memberRegistrationPageMinFont);
            // Same company picker flow as in PurchaseReservationPanel: the id goes in the name,
            // the company name is shown, and every change triggers a search.
            txtCompany.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    CompanyInfoDto companyInfoDto = new CompanyInfoDto();
                    if (Utils.isNotEmpty(txtCompany.getName())) {
                        companyInfoDto.setId(Long.parseLong(txtCompany.getName()));
                        companyInfoDto.setCompanyName(txtCompany.getText());
                    } else {
                        companyInfoDto = null;
                    }
                    SelectCompanyDialog.loadDialog(false, isPurchase() ? 0 : 1, companyInfoDto, value -> {
                        if (value != null) {
                            txtCompany.setText(value.getCompanyName());
                            txtCompany.setName(value.getId().toString());
                        } else {
                            txtCompany.setText("");
                            txtCompany.setName("");
                        }
                        doSearch();
                        return Boolean.TRUE;
                    });
                }
            });
            JLabel jLabel4 = new JLabel();
            cmbPurchaseEmployeeId = new JComboBox<>();
            JLabel jLabel5 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            JLabel jLabel6 = new JLabel();
            dpPurchaseEndTime = new JDatePicker();
            dpReviewBeginTime = new JDatePicker();
            JLabel jLabel7 = new JLabel();
            dpReviewEndTime = new JDatePicker();
            JLabel jLabel8 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel9 = new JLabel();
            btnSearch2 = new JButton();
            btnSearch = new JButton();
            txtRemark = new JPlaceholderText("请输入备注");
            txtRemark.setName("remark");

            btnAdd.setText("新增");
            btnAdd.setVisible(false);
            btnAdd.setName("add");
            btnAdd.setBackground(Color.WHITE);
            btnAdd.setBorder(App.Swing.BUTTON_BORDER);
            btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
            btnAdd.setOpaque(true);
            btnAdd.setIcon(Utils.getImageIcon("/images/".concat("new.png")));
            btnAdd.addMouseListener(new OperateMouseListener());

            // Item table for this panel's stock type. Three cell layouts are chosen below.
            orderItemTable = new OrderItemTable(StockType.getStockType(type)) {
                @Override
                protected String[] getRowData(GoodsItemDto e) {
                    this.index++;
                    // The dated layout applies to purchase and purchase refund, and to the stock
                    // types purchase_reservation_sales and material_purchase_sales; everything
                    // else gets eleven cells. getColumnNames repeats this test, and the two must
                    // stay in step.
                    if (isPurchase() || stockType == StockType.purchase_reservation_sales || stockType == StockType.material_purchase_sales) {
                        // material_purchase_purchase alone adds retail price, retail amount and
                        // the difference, giving seventeen cells in itemTitle6_2 order. These
                        // three retail figures are not masked.
                        if (stockType == StockType.material_purchase_purchase) {
                            return new String[]{Integer.toString(this.index), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard()
                                    , e.getProduceDate(), Utils.greaterZero(e.getShelfLife()) ? e.getShelfLife().toString() + "天" : "", e.getExpireDate()
                                    , Utils.formatNumber(e.getEffectiveCount()), Utils.formatNumber(e.getGiveCount()), Utils.formatNumber(e.getTotalCount())
                                    , Common.hideText(showPrice(type), Utils.formatAmount(e.getPrice())), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                    , Utils.formatAmount(e.getSalesPrice()), Utils.formatAmount(e.getSalesAmount()), Utils.formatAmount(e.getDiffSalesAmount())
                                    , e.getRemark()};
                        }
                        // Fourteen cells in itemTitle6 order.
                        return new String[]{Integer.toString(this.index), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard()
                                , e.getProduceDate(), Utils.greaterZero(e.getShelfLife()) ? e.getShelfLife().toString() + "天" : "", e.getExpireDate()
                                , Utils.formatNumber(e.getEffectiveCount()), Utils.formatNumber(e.getGiveCount()), Utils.formatNumber(e.getTotalCount())
                                , Common.hideText(showPrice(type), Utils.formatAmount(e.getPrice())), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                , e.getRemark()};
                    } else {
                        // Eleven cells in itemTitle1 order, with effective, gift and total counts.
                        return new String[]{Integer.toString(this.index), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard()
                                , Utils.formatNumber(e.getEffectiveCount()), Utils.formatNumber(e.getGiveCount()), Utils.formatNumber(e.getTotalCount())
                                , Common.hideText(showPrice(type), Utils.formatAmount(e.getPrice())), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                , e.getRemark()};
                    }
                }

                @Override
                protected String[] getColumnNames() {
                    // Fills stockType from the panel type if it has not been set yet, so the
                    // comparisons below never compare against null.
                    if (stockType == null) {
                        stockType = StockType.getStockType(type);
                    }
                    if (isPurchase() || stockType == StockType.purchase_reservation_sales || stockType == StockType.material_purchase_sales) {
                        if (stockType == StockType.material_purchase_purchase) {
                            return StockBillPanel.itemTitle6_2.split(",");
                        }
                        return StockBillPanel.itemTitle6.split(",");
                    } else {
                        return StockBillPanel.itemTitle1.split(",");
                    }
                }

            };
            OperateActionListener operateActionListener = new OperateActionListener(this, this.orderItemTable);
            btnPrint = createButton("打印", "print", operateActionListener);
            btnDelete = createButton("删除", "delete", operateActionListener);
            btnPrintLable = createButton("打印标签", "printLable", operateActionListener);

            btnExactSearch.setText("详细查找");
            btnExactSearch.setName("exactSearch");
            btnExactSearch.setBackground(Color.WHITE);
            btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
            btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
            btnExactSearch.setOpaque(true);
            btnExactSearch.setIcon(Utils.getImageIcon("/images/".concat("fastAdd.png")));
            // Reuses btnAdd's first mouse listener, so it must follow the line that registers it
            // on btnAdd.
            btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);

            jLabel1.setText("单号:");

            jLabel2.setText("经手人:");

            jLabel3.setText("状态:");

            jLabel4.setText("制单人:");

            jLabel5.setText("制单:");

            jLabel6.setText("--");

            jLabel7.setText("--");

            jLabel8.setText("审核人:");

            jLabel1.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel2.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel3.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel4.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel5.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel6.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel7.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel8.setFont(FontConfig.memberRegistrationPageMinFont);

            dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);

            dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);


            dpPurchaseBeginTime.setDate(initDate);
            dpPurchaseEndTime.setDateToToday();

            dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);

            dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);

            cmbReviewEmployeeId.setModel();

            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
                    GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId())))
                    .toArray(JOption[]::new);
            Stream.of(new JComboBox[]{cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId})
                    .forEach(c -> c.setModel(options));

            // Adds a paid choice with value 3 to the usual all -1, reviewed 1 and unreviewed 0;
            // choosing paid sends status 3 to the lookup.
            JOption jOption1 = new JOption("全部", -1);
            JOption jOption2 = new JOption("已审核", 1);
            JOption jOption3 = new JOption("未审核", 0);
            JOption jOption4 = new JOption("已付款", 3);
            cmbStatus.setModel(jOption1, jOption2, jOption3, jOption4);
            cmbStatus.setSelectedItem(jOption1);

            jLabel9.setText("审核:");

            jLabel9.setFont(FontConfig.memberRegistrationPageMinFont);

            btnSearch2.setText("搜索");
            btnSearch2.setForeground(Color.WHITE);
            btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);


            // Same three-row detailed search layout as the reservation panel: bill number, company
            // and remark; maker and handler; then reviewer, review dates and search.
            GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
            exactSearchPanel.setLayout(exactSearchPanelLayout);
            exactSearchPanelLayout.setHorizontalGroup(
                    exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(jLabel1)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(lblCompanyTitle)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtCompany, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(txtRemark, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            )
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(jLabel4)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbPurchaseEmployeeId, 145, 145, 145)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(jLabel2)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbHandleEmployeeId, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                            )
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(jLabel8)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(jLabel9)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(jLabel7)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(btnSearch2)
                                            )
                                    )
                                    .addGap(0, 0, Short.MAX_VALUE))
            );
            exactSearchPanelLayout.setVerticalGroup(
                    exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(lblCompanyTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(txtCompany, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(txtRemark, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbHandleEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)

                                            .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    )
                                    .addGap(0)
                            )
            );


            btnSearch.setText("搜索");
            btnSearch.setForeground(btnSearch2.getForeground());
            btnSearch.setBackground(btnSearch2.getBackground());
            exactSearchPanel.setVisible(false);
            // Toolbar layout as in the reservation panel: buttons, then status, make dates and
            // quick search, then the collapsible detailed area.
            GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
            jPanel3.setLayout(jPanel3Layout);
            jPanel3Layout.setHorizontalGroup(
                    jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addGroup(jPanel3Layout.createSequentialGroup()
                                                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                            .addGroup(jPanel3Layout.createSequentialGroup()
                                                                    .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(20)
                                                                    .addComponent(btnPrintLable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                            )
                                                            .addGroup(jPanel3Layout.createSequentialGroup()
                                                                    .addComponent(jLabel3)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(jLabel5)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(dpPurchaseBeginTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)

                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(jLabel6)
                                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                    .addComponent(dpPurchaseEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                                                    .addGap(10, 10, 10)
                                                                    .addComponent(btnSearch)
                                                            )
                                                    )
                                                    .addGap(0, 130, Short.MAX_VALUE)
                                            )
                                    )
                                    .addContainerGap())
            );
            jPanel3Layout.setVerticalGroup(
                    jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                            .addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

                                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                            .addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                            .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                            .addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                            .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                            .addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            )

                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

                                    .addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                                    .addGap(10)
                            )
            );

            add(jPanel3, BorderLayout.PAGE_START);


            // Paged bill list. Its totals row reuses one cached DTO, which is replaced whenever a
            // page carries new totals.
            tbAllocationList = new JSumPageTable<MaterialPurchaseDto>() {
                MaterialPurchaseDto sumData;

                @Override
                public MaterialPurchaseDto getSumData() {
                    if (sumData == null) {
                        sumData = new MaterialPurchaseDto();
                    }
                    return sumData;
                }

                // Replaces the status text once the linked company bill reports a positive
                // checkout status.
                String payStatusText = "已付款";
                // Status names split on the comma and indexed by bill status: 0 is unreviewed and
                // 1 is reviewed.
                String statusText = "未审核,已审核";
                // Colour templates indexed by statusIndex: in formateData, 1 selects orange and 2
                // selects green. Index 3, red, wraps the unreviewed status cell.
                String[] htmlText = {"", "<html><span style=\"color:orange;\">%s</span></html>", "<html><span style=\"color:green;\">%s</span></html>"
                        , "<html><span style=\"color:red\">%s</span></html>" , "<html><span style=\"color:green\">%s</span></html>"};

                @Override
                public List<MaterialPurchaseDto> getData(Pages<?> page) {
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    // The page carries the filters and receives the totals in its amount.
                    List<MaterialPurchaseDto> list = MaterialPurchaseSynchronized.findMateriaPurchase(page, type);
                    if (page.getAmount() != null) {
                        sumData = (MaterialPurchaseDto) page.getAmount();
                    }
                    return list;
                }


                @Override
                protected int[] getColumnWidth() {
                    // Sixteen widths for the purchase columns and twenty for the sales columns,
                    // matching the two name lists below.
                    int[] columnWidth = new int[]{160,160,160 ,120,80,120,120, 120,120,120, 120,120,160,120 ,160,160};
                    int[] columnWidthSales = new int[]{160,160,160 ,120,80,120,120, 120,120,120, 120,120,120,120 ,160,120,160,160,150,150};
                   return isPurchase() ? columnWidth : columnWidthSales;
                }

                @Override
                protected String[] getRowData(MaterialPurchaseDto e) {
                    // A totals row has no positive id. It gets no status and blank company-bill
                    // amounts.
                    boolean isSumData = !Utils.greaterZero(e.getId());
                    String status = "";

                    Integer statusIndex = 0;
                    CompanyBillDto billDto = null;
                    if (!isSumData) {
                        // statusText is split on each call; a status of 0 or 1 picks the name.
                        status = statusText.split(",")[e.getStatus()];

                        // The default colouring is green.
                        statusIndex = 2;
                        // An unreviewed bill gets a red status cell and no row colour.
                        if(e.getStatus() == 0){
                            status = String.format(htmlText[3], status);
                            statusIndex = 0;
                        }

                        // When a company bill exists, its checkout status overrides the colour
                        // choice, and a positive status also replaces the text with the paid
                        // label. Examples: reviewed with no company bill gives index 2, a green
                        // row. Checkout status 1 gives index 1, an orange row labelled paid.
                        // Checkout status 0 gives index 0, plain cells, even for a reviewed bill.
                        billDto = e.getCompanyBill();
                        if (billDto != null) {
                            statusIndex = billDto.getCheckoutStatus();
                            if (statusIndex > 0) {
                                status = payStatusText;
                            }
                        }
                    }
                    // An empty company bill lets the getters below run without a null check.
                    if (billDto == null) {
                        billDto = new CompanyBillDto();
                    }
                    if (isPurchase()) {
                        // Sixteen purchase cells. Company-bill amounts are masked when prices are
                        // hidden and blank on the totals row.
                        return formateData(statusIndex, new String[]{e.getWaterCode(), e.getShopName(), e.getCompanyName(), status
                                , Utils.toString(e.getTotalCount()), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getFreeAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getPayAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getSurplusPayAmount()))

                                , e.getHandleEmployeeName(), e.getWarehouseKeeperName(), e.getPurchaseEmployeeName(), e.getPurchaseTime()
                                , e.getReviewEmployeeName(), e.getReviewTime(), e.getUmpireNote()});
                    } else {
                        // Twenty sales cells. They add freight and other charges, which are not
                        // masked, and end with the express company and express number.
                        return formateData(statusIndex, new String[]{e.getWaterCode(), e.getShopName(), e.getCompanyName(), status
                                , Utils.toString(e.getTotalCount()), Common.hideText(showPrice(type), Utils.formatAmount(e.getTotalAmount()))
                                , isSumData ? "" : Utils.formatAmount(billDto.getFreightCharge())
                                , isSumData ? "" : Utils.formatAmount(billDto.getOtherCharge())
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getFreeAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getPayAmount()))
                                , isSumData ? "" : Common.hideText(Boolean.valueOf(showPrice(type)), Utils.formatAmount(billDto.getSurplusPayAmount()))
                                , e.getHandleEmployeeName(), e.getWarehouseKeeperName(), e.getPurchaseEmployeeName(), e.getPurchaseTime()
                                , e.getReviewEmployeeName(), e.getReviewTime(), e.getUmpireNote(),billDto.getExpressCompanyName(),billDto.getExpressNumber()});
                    }

                }

                 // Wraps each non-empty plain cell in the template for status 1 or 2. Cells
                 // already in HTML, such as the red status, are left as they are, and any other
                 // status returns the row unchanged. Example: status 2 wraps the amount text 12.50
                 // in the green template.
                 private String[] formateData(Integer status, String[] datas) {
                    if (status == null || status <= 0 || status > 2) {
                        return datas;
                    }
                    for (int i = 0; i < datas.length; i++) {
                        if (Utils.isEmpty(datas[i]) || datas[i].startsWith("<html>")) {
                            continue;
                        }
                        datas[i] = String.format(htmlText[status], datas[i]);
                    }
                    return datas;
                }

                @Override
                protected String[] getColumnNames() {
                    // The trailing comma adds no column, because String.split drops trailing empty
                    // strings. Purchase has sixteen names and sales twenty.
                    String columnName0 = "业务单号,门店,供应商名称,状态,单据数量,单据金额,免付金额,付款金额,欠款金额,经手人,仓管,制单人,制单日期,审核人,审核日期,备注,";
                    String columnName1 = "业务单号,门店,客户名称,状态,单据数量,单据金额,运费,其他费用,免付金额,付款金额,欠款金额,经手人,业务员,制单人,制单日期,审核人,审核日期,备注,物流公司,物流单号,";
                    return isPurchase() ? columnName0.split(",") : columnName1.split(",");
                }
            };

            // These Swing names double as query keys in doSearch.
            txtWaterCode.setName("waterCode");
            cmbHandleEmployeeId.setName("handleEmployeeId");
            cmbStatus.setName("status");
            cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");

            cmbReviewEmployeeId.setName("reviewEmployeeId");
            dpReviewBeginTime.setName("reviewBeginTime");
            dpReviewEndTime.setName("reviewEndTime");

            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);

            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
            JScrollPane scrollPane = this.orderItemTable.getJScrollPane();
            // 200 pixels scaled by getScaleY, truncated to an int.
            scrollPane.setPreferredSize(new Dimension(200, (int) (200 * MainFrame.getScaleY())));
            add(scrollPane, BorderLayout.SOUTH);
            bindListener();

        }

        private void bindListener() {

            // Single click loads the clicked bill's items; double click opens the stock editor
            // with the order already loaded, if any.
            tbAllocationList.addMouseListener(new DoubleMouseListener() {

                @Override
                public void doubleClicked(MouseEvent e) {
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);

                    if (orderItemTable.goodsOrderDto != null)
                        StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 1) {
                        orderItemTable.search((tbAllocationList.getSelectedEntity()).getId());
                    }
                    super.mouseClicked(e);
                }
            });

            //搜索
            btnSearch.addActionListener((e) -> doSearch());
            // Reuses the listener added on the line above, so both buttons run doSearch.
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
        }


        //按条件收集查询参数并刷新表格
        private void doSearch() {
            // Same parameter rules as the reservation panel: dates as yyyy-MM-dd, combos past
            // index 0, and a non-empty bill number, remark and company id.
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime)
                    .forEach(c -> {
                        if (c.getDate() != null) {
                            params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                        }
                    });
            Stream.of(cmbHandleEmployeeId, cmbStatus, cmbPurchaseEmployeeId, cmbReviewEmployeeId)
                    .forEach(c -> {
                        if (c.getSelectedIndex() > 0) {
                            params.put(c.getName(), c.getSelectedItem().getIntValue());
                        }
                    });

            if (Utils.isNotEmpty(txtWaterCode.getText()))
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            if (Utils.isNotEmpty(txtRemark.getText()))
                params.put(txtRemark.getName(), txtRemark.getText());
            if (Utils.isNotEmpty(txtCompany.getName()))
                params.put("companyId", txtCompany.getName());
            refresh(tbAllocationList, orderItemTable, params);
        }
    }

    /**
     * 商品配货申请界面
     */
    class StockAllocationApplicationPanel extends JPanel implements ILoad {
        //操作类型
        private StockAllocationType type;

        //下方表格
        private OrderItemTable orderItemTable;

        // 操作按钮
        private JLabel btnAdd;
        private JButton btnDelete;
        private JLabel btnExactSearch;
        private JButton btnPrint;
        private JButton btnPrintLable;

        //调货单流水号
        private JTextField txtWaterCode;

        // 条件查询
        private JPanel exactSearchPanel;

        //上方表格
        private JSumPageTable<StockAllocationDto> tbAllocationList;

        //字段查询参数
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbStatus;// 状态
        private JComboBox<JOption> comboBoxShop;

        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;

        //查询按钮
        private JButton btnSearch;
        private JButton btnSearch2;


        /**
         * Application or Allocation. It decides the shop filter key, the column order and whether
         * the allocation progress column appears.
         */
        public StockAllocationApplicationPanel(StockAllocationType type) {
            this.type = type;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);

            initComponents();

            btnDelete.setVisible(true);
        }

        private void initComponents() {

            JPanel toolbarPanel = new JPanel();

            // 工具栏组
            btnAdd = new JLabel();
            btnExactSearch = new JLabel();
            JLabel lblWaterCode = new JLabel();
            txtWaterCode = new JTextField();
            JLabel lblHandleEmployee = new JLabel();
            cmbHandleEmployeeId = new JComboBox<>();
            JLabel lblStatus = new JLabel();
            cmbStatus = new JComboBox<>();
            // 详细查找面板
            exactSearchPanel = new JPanel();
            JLabel lblPurchaseEmployee = new JLabel();
            cmbPurchaseEmployeeId = new JComboBox<>();
            JLabel lblPurchase = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            JLabel lblPurchaseSeparator = new JLabel();
            dpPurchaseEndTime = new JDatePicker();
            dpReviewBeginTime = new JDatePicker();
            JLabel lblReviewSeparator = new JLabel();
            dpReviewEndTime = new JDatePicker();
            JLabel lblReviewEmployee = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel lblReview = new JLabel();
            btnSearch2 = new JButton();
            // 搜索按钮
            btnSearch = new JButton();
            
            btnAdd.setText("新增");
            btnAdd.setVisible(false);// 隐藏此方法
            btnAdd.setName("add");
            btnAdd.setBackground(Color.WHITE);
            btnAdd.setBorder(App.Swing.BUTTON_BORDER);
            btnAdd.setHorizontalAlignment(JLabel.CENTER);
            btnAdd.setOpaque(true);
            btnAdd.setIcon(Utils.getImageIcon("/images/".concat("new.png")));
            btnAdd.addMouseListener(new OperateMouseListener());

            // 初始化表格，添加操作按钮
            orderItemTable = new OrderItemTable(StockType.getStockType(type)) {
                @Override
                protected String[] getRowData(GoodsItemDto e) {
                    // Twelve cells in itemTitle2 order: stock on hand, effective count, masked
                    // price and amount, inner pack quantity and total quantity.
                    this.index++;
                    return new String[]{index.toString(), e.getBarcode(), e.getGoodsName(), e.getUnit(),
                            e.getStandard(), Utils.formatNumber(e.getRemainCount()),
                            Utils.formatNumber(e.getEffectiveCount()),
                            Common.hideText(showPrice(StockAllocationApplicationPanel.this.type),
                                    Utils.formatAmount(e.getPrice())),
                            Common.hideText(showPrice(StockAllocationApplicationPanel.this.type),
                                    Utils.formatAmount( e.getTotalAmount())),
                            Utils.formatNumber(e.getPackageQuantity()),
                            Utils.formatNumber(e.getPackageTotalQuantity()), e.getRemark()};
                }

                @Override
                protected String[] getColumnNames() {
                    return itemTitle2.split(",");
                }
            };
            OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);
            btnPrint = createButton("打印", "print", operateActionListener);
            btnDelete = createButton("删除", "delete", operateActionListener);
            btnPrintLable = createButton("打印标签", "printLable", operateActionListener);
            
        //===================toolbarPanel=========================//    
            btnExactSearch.setText("详细查找");
            btnExactSearch.setName("exactSearch");
            btnExactSearch.setBackground(Color.WHITE);
            btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
            btnExactSearch.setHorizontalAlignment(JLabel.CENTER);
            btnExactSearch.setOpaque(true);
            btnExactSearch.setIcon(Utils.getImageIcon("/images/".concat("fastAdd.png")));
            // Shares btnAdd's first mouse listener, so it must follow the line that adds it.
            btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);

            JLabel lblShopTitle = new JLabel();
            if (type == StockAllocationType.Allocation) {
                lblShopTitle.setText("调拨门店:");
            } else {
                lblShopTitle.setText("调拨门店:");
            }

            lblShopTitle.setFont(FontConfig.memberRegistrationPageMinFont);
            // Shops other than the user's own, preceded by an all entry with id 0.
            JOption[] shopOption = initShopOption();
            comboBoxShop = new JComboBox<>();
            comboBoxShop.setModel(shopOption);
            // Choosing a shop searches at once. Only SELECTED events count, so the paired
            // DESELECTED event does not search a second time, and invokeLater runs the search
            // after the selection event is finished.
            comboBoxShop.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        SwingUtilities.invokeLater(() -> doSearch());
                }
            });

            lblWaterCode.setText("单号:");
            lblHandleEmployee.setText("经手人:");
            lblStatus.setText("状态:");
            lblPurchaseEmployee.setText("制单人:");
            lblPurchase.setText("制单:");
            lblPurchaseSeparator.setText("--");
            lblReviewSeparator.setText("--");
            lblReviewEmployee.setText("审核人:");

            lblWaterCode.setFont(FontConfig.memberRegistrationPageMinFont);
            lblHandleEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
            lblStatus.setFont(FontConfig.memberRegistrationPageMinFont);
            lblPurchaseEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
            lblPurchase.setFont(FontConfig.memberRegistrationPageMinFont);
            lblPurchaseSeparator.setFont(FontConfig.memberRegistrationPageMinFont);
            lblReviewSeparator.setFont(FontConfig.memberRegistrationPageMinFont);
            lblReviewEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseBeginTime.setDate(StockBillPanel.initDate);
            dpPurchaseEndTime.setDateToToday();
            dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            cmbReviewEmployeeId.setModel();

            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)), GetSqlite.getInstance()
                    .getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId())))
                    .toArray(JOption[]::new);
            Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId)
                    .forEach(c -> c.setModel(options));
            JOption optAll = new JOption("全部", -1);
            JOption optReviewed = new JOption("已审核", 1);
            JOption optUnreviewed = new JOption("未审核", 0);
            cmbStatus.setModel(optAll, optReviewed, optUnreviewed);
            cmbStatus.setSelectedItem(optAll);

            lblReview.setText("审核:");
            lblReview.setFont(FontConfig.memberRegistrationPageMinFont);
            btnSearch2.setText("搜索");
            btnSearch2.setForeground(Color.WHITE);
            btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);

            // 详细查询--布局
            GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
            exactSearchPanel.setLayout(exactSearchPanelLayout);
            exactSearchPanelLayout.setHorizontalGroup(
                    exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                            exactSearchPanelLayout.createSequentialGroup().addGroup(exactSearchPanelLayout
                                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup().addComponent(lblWaterCode)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10).addComponent(lblShopTitle)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(comboBoxShop, 145, 145, 300)
                                            )
                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(lblPurchaseEmployee)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbPurchaseEmployeeId, 145, 145, 145)
                                                    .addGap(10, 10, 10).addComponent(lblHandleEmployee)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbHandleEmployeeId, GroupLayout.PREFERRED_SIZE, 185,
                                                            GroupLayout.PREFERRED_SIZE))

                                            .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                                    .addComponent(lblReviewEmployee)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10).addComponent(lblReview)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(lblReviewSeparator)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10).addComponent(btnSearch2))

                                    )

                                    .addGap(0, 0, Short.MAX_VALUE)));
            exactSearchPanelLayout
                    .setVerticalGroup(
                            exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                                    exactSearchPanelLayout.createSequentialGroup()
                                            .addGroup(exactSearchPanelLayout
                                                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(lblWaterCode, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(lblShopTitle, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(comboBoxShop, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE))
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGroup(exactSearchPanelLayout
                                                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                    .addComponent(lblPurchaseEmployee, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(lblHandleEmployee, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(cmbHandleEmployeeId, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE))

                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addGroup(exactSearchPanelLayout
                                                    .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                    .addComponent(lblReviewEmployee, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(lblReview, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(lblReviewSeparator, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30,
                                                            Short.MAX_VALUE)
                                                    .addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE,
                                                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                            .addGap(0)));

            // 搜索按钮
            btnSearch.setText("搜索");
            btnSearch.setForeground(btnSearch2.getForeground());
            btnSearch.setBackground(btnSearch2.getBackground());
            exactSearchPanel.setVisible(false);

            // toolbarPanel--布局管理
            GroupLayout toolbarLayout = new GroupLayout(toolbarPanel);
            toolbarPanel.setLayout(toolbarLayout);
            // Toolbar: buttons on top, then status, make dates and quick search, then the
            // collapsible detailed area.
            toolbarLayout.setHorizontalGroup(
                    toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(toolbarLayout
                            .createSequentialGroup().addContainerGap().addGroup(toolbarLayout
                                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                            Short.MAX_VALUE)
                                    .addGroup(toolbarLayout.createSequentialGroup()
                                            .addGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addGroup(toolbarLayout.createSequentialGroup()
                                                            .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addGap(10, 10, 10).addComponent(btnExactSearch,
                                                                    GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addGap(20).addComponent(btnDelete,
                                                                    GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addGap(20).addComponent(btnPrint, GroupLayout.PREFERRED_SIZE,
                                                                    100, GroupLayout.PREFERRED_SIZE)
                                                            .addGap(20).addComponent(btnPrintLable,
                                                                    GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE))
                                                    .addGroup(toolbarLayout.createSequentialGroup()
                                                            .addComponent(lblStatus)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addGap(10, 10, 10).addComponent(lblPurchase)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(dpPurchaseBeginTime,
                                                                    GroupLayout.PREFERRED_SIZE, 185,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(lblPurchaseSeparator)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(dpPurchaseEndTime, GroupLayout.PREFERRED_SIZE,
                                                                    185, GroupLayout.PREFERRED_SIZE)
                                                            .addGap(10, 10, 10).addComponent(btnSearch)))
                                            .addGap(0, 130, Short.MAX_VALUE)))
                            .addContainerGap()));
            toolbarLayout.setVerticalGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(toolbarLayout.createSequentialGroup().addContainerGap()
                            .addGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    .addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    .addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                    .addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                    .addGroup(toolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                            .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(lblPurchase, GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, 30,
                                                    Short.MAX_VALUE)
                                            .addComponent(lblPurchaseSeparator, GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30,
                                                    Short.MAX_VALUE)))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.PREFERRED_SIZE)
                            .addGap(10)));
            add(toolbarPanel, BorderLayout.PAGE_START);
            //===================toolbarPanel=========================//

            // 表格部分
            tbAllocationList = new JSumPageTable<StockAllocationDto>() {
                StockAllocationDto sumData;

                @Override
                public StockAllocationDto getSumData() {
                    if (sumData == null) {
                        sumData = new StockAllocationDto();
                    }
                    return sumData;
                }

                // Review status by index: 0 red and 1 green.
                String[] statusText = new String[]{"<html><span style=\"color:red\">未审核</span></html>",
                        "<html><span style=\"color:green\">已审核</span></html>"};

                // Allocation progress of an application, by purchase status: 0 not allocated, 1
                // partly allocated, 2 done. isOverApplication treats 2 as finished.
                String[] purchaseStatusText = new String[]{"<html><span style=\"color:red;\">未调拨</span></html>",
                        "<html><span style=\"color:blue;\">部分调拨</span></html>",
                        "<html><span style=\"color:green;\">调拨完成</span></html>"};

                @Override
                public List<StockAllocationDto> getData(Pages<?> page) {
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    // The page carries the filters and receives the totals in its amount.
                    List<StockAllocationDto> list = StockSynchronized.findStockAllocation(page,
                            StockAllocationApplicationPanel.this.type);
                    if (page.getAmount() != null) {
                        sumData = (StockAllocationDto) page.getAmount();
                    }
                    return list;
                }

                @Override
                protected String[] getRowData(StockAllocationDto e) {
                    // A totals row has no positive id and shows neither status.
                    boolean isSumData = !Utils.greaterZero(e.getId());
                    if (StockAllocationApplicationPanel.this.type.equals(StockAllocationType.Application)) {
                        // Applications list the requesting shop first, then the shop asked to
                        // send, and include the allocation progress column.
                        return new String[]{e.getWaterCode(), e.getInShopName(), e.getOutShopName(),
                                isSumData ? "" : statusText[e.getStatus()],
                                Utils.formatNumber(e.getTotalCount()),
                                Common.hideText(showPrice(StockAllocationApplicationPanel.this.type),
                                Utils.formatAmount(e.getTotalAmount())), e.getHandleEmployeeName(),
                                isSumData ? "" : purchaseStatusText[e.getPurchaseStatus()],
                                e.getPurchaseEmployeeName(), e.getPurchaseTime(), e.getReviewEmployeeName(),
                                e.getReviewTime(), e.getRemark()};
                    } else {
                        // Allocations list the sending shop first, then the receiving one. The
                        // trailing empty cell pairs with the empty last header, so both arrays
                        // have thirteen entries.
                        return new String[]{e.getWaterCode(), e.getOutShopName(), e.getInShopName(),
                                isSumData ? "" : statusText[e.getStatus()], Utils.formatNumber(e.getTotalCount()),
                                Common.hideText(showPrice(StockAllocationApplicationPanel.this.type),
                                        Utils.formatAmount(e.getTotalAmount())),
                                e.getHandleEmployeeName(),
                                e.getPurchaseEmployeeName(), e.getPurchaseTime(), e.getReviewEmployeeName(),
                                e.getReviewTime(), e.getRemark(), ""};
                    }
                }

                @Override
                protected int[] getColumnWidth() {
                    // Thirteen widths, valid for either column set.
                    return new int[]{160 , 160 , 160 , 120, 120, 120, 120,120, 150, 150, 150, 150, 150};
                }

                @Override
                protected String[] getColumnNames() {
                    if (StockAllocationApplicationPanel.this.type.equals(StockAllocationType.Application)) {
                        return new String[]{"业务单号", "申请门店", "调拨门店", "状态", "单据数量",
                                "单据金额", "经手人", "调拨状态", "制单人", "制单日期", "审核人", "审核日期", "备注"};
                    } else {
                        return new String[]{"业务单号", "调出门店", "调入门店", "状态", "单据数量",
                                "单据金额", "经手人", "制单人", "制单日期", "审核人", "审核日期", "备注", ""};
                    }
                }
            };

            // 查询条件控件名称
            txtWaterCode.setName("waterCode");
            cmbHandleEmployeeId.setName("handleEmployeeId");
            cmbStatus.setName("status");

            cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            dpPurchaseBeginTime.setDate(StockBillPanel.initDate);
            dpPurchaseEndTime.setDateToToday();
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            dpReviewBeginTime.setName("reviewBeginTime");
            dpReviewEndTime.setName("reviewEndTime");

            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
            JScrollPane scrollPane = orderItemTable.getJScrollPane();
            scrollPane.setPreferredSize(new Dimension(200, (int) (200.0F * MainFrame.getScaleY())));
            add(scrollPane, BorderLayout.SOUTH);

            bindListener();
        }


        /**
         * Builds the shop options afresh from ShopSynchronized: every shop except the one the user
         * is signed into, preceded by an all entry with id 0. Example: shops 1, 2 and 3 with the
         * user on shop 2 give all, 1, 3.
         */
        private JOption[] initShopOption(){
            ShopEntity all = new ShopEntity();
            all.setName(MessageConstant.TEXT_ALL);
            all.setId(0);
            List<ShopEntity> shopEntities = ShopSynchronized.getAllShop().stream().filter(s->!ConfigProperties.getUserShop().getId().equals(s.getId())).collect(Collectors.toList());
            // Inserted at position 0, so index 0, the all entry, means no shop filter.
            shopEntities.add(0,all);
            return shopEntities
                    .stream().map(s -> new JOption(s.getName(), s.getId())).toArray(JOption[]::new);
        }


        private void bindListener(){
            tbAllocationList.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    // Only an order the item table has loaded can be edited. Applications from
                    // another shop, and finished ones, are refused with a message before the
                    // editor opens.
                    if (orderItemTable.goodsOrderDto!=null){
                        if (isOtherShopApplication(orderItemTable.goodsOrderDto)){
                            MessageDialog.show("不能编辑其他门店的申请单");
                            return;
                        }
                        if (isOverApplication(orderItemTable.goodsOrderDto)){
                            MessageDialog.show(MessageConstant.TEXT_PURCHASE_STATUS_OVER);
                            return;
                        }
                        MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                        StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 1){
                        orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
                    }
                    super.mouseClicked(e);
                }
            });

            btnSearch.addActionListener(e -> doSearch());
            // Reuses the listener registered just above, so both search buttons run the same
            // doSearch. This must stay after that registration, or index 0 will not exist.
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);

        }

        /**
         * Same date, combo and bill number rules as the other panels, plus the shop filter below;
         * this tab has no remark or company filter.
         */
        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime).forEach(c -> {
                if (c.getDate() != null){
				    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            Stream.of(cmbHandleEmployeeId
                    , cmbStatus
                    , cmbPurchaseEmployeeId
                    , cmbReviewEmployeeId).forEach(c -> {
                        if (c.getSelectedIndex() > 0) {
                            params.put(c.getName(), c.getSelectedItem().getIntValue());
                        }
                    });
            if (Utils.isNotEmpty(txtWaterCode.getText())){
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
			// The all entry has id 0, so only a real shop sets a filter. For allocations the shop
			// is matched as inShopId, the receiver; for applications it is matched as outShopId,
			// the shop asked to send. Example: picking shop 5 on the allocation tab sends inShopId
			// 5.
			if (Utils.greaterZero(Integer.parseInt(comboBoxShop.getSelectItemStringValue()))){
			    if (type == StockAllocationType.Allocation){
					params.put("inShopId", comboBoxShop.getSelectItemStringValue());
                }else{
					params.put("outShopId", comboBoxShop.getSelectItemStringValue());
                }
			}
            refresh(tbAllocationList, orderItemTable, params);
        }

        class OperateMouseListener extends HoverMouseListener {
            @Override
            public void mousePressed(MouseEvent e) {
                if ("add".equals(e.getComponent().getName())) {
                    // The detail panel's static type is set before load, so it opens for this
                    // tab's kind.
                    StockAllocationApplicationDetailPanel.type = type;
                    StockAllocationApplicationDetailPanel.getInstance().load();
                    MainPanel.getInstance().changePanel("StockAllocationApplicationDetailPanel");
                }else{
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                e.getComponent().setBackground(Utils.RGB(220,231,225));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }

        /**
         * initShopOption leaves out the user's own shop. Finding that shop in the combo therefore
         * means the signed-in shop has changed since the list was built, and only then is the list
         * rebuilt, before the search.
         */
        public void load() {
            if (comboBoxShop != null){
                boolean changeShop = false;
                Integer shopId = ConfigProperties.getUserShop().getId();
                for (int i = 0; i < comboBoxShop.getItemCount(); i++) {
                    if (shopId.equals(comboBoxShop.getItemAt(i).getIntValue())) {
						changeShop = true;
                        break;
                    }
                }
                if (changeShop){
					comboBoxShop.setModel(initShopOption());
                }
            }
            doSearch();
        }


    }

	/**
	 * 报损: search controls, the bill table and the item table of the stock loss tab.
	 */
    class StockLossPanel extends JPanel implements ILoad{
        /**
         * Items of the selected loss bill. Its goodsOrderDto is the bill that delete, print and
         * double-click act on.
         */
        OrderItemTable orderItemTable;
        private JLabel btnAdd;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnDelete;
        private JLabel btnExactSearch;
        private JButton btnSearch;
        private JButton btnSearch2;

        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        /**
         * Filters by loss kind: all, loss, consume or overflow.
         */
        private JComboBox<JOption> cmbType;

        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;

        private JPanel exactSearchPanel;
        private JSumPageTable<StockLossDto> tbAllocationList;
        private JTextField txtWaterCode;


        public StockLossPanel() {
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
            btnDelete.setVisible(true);
        }

		private void initComponents() {
			JPanel topPanel = new JPanel();
			btnAdd = new JLabel();
			btnExactSearch = new JLabel();
			JLabel lblBillNo = new JLabel();
			txtWaterCode = new JTextField();
			JLabel lblHandler = new JLabel();
			cmbHandleEmployeeId = new JComboBox<>();
			JLabel lblStatus = new JLabel();
			cmbStatus = new JComboBox<>();
			cmbType = new JComboBox<>();
			exactSearchPanel = new JPanel();
			JLabel lblPurchaseEmployee = new JLabel();
			cmbPurchaseEmployeeId = new JComboBox<>();
			JLabel lblPurchaseTime = new JLabel();
			dpPurchaseBeginTime = new JDatePicker();
			JLabel lblPurchaseTo = new JLabel();
			dpPurchaseEndTime = new JDatePicker();
			dpReviewBeginTime = new JDatePicker();
			JLabel lblReviewTo = new JLabel();
			dpReviewEndTime = new JDatePicker();
			JLabel lblReviewEmployee = new JLabel();
			cmbReviewEmployeeId = new JComboBox<>();
			JLabel lblReviewTime = new JLabel();
			JLabel lblType = new JLabel();
			btnSearch2 = new JButton();
			btnSearch = new JButton();
			btnAdd.setText("新增");
			btnAdd.setVisible(false);
			btnAdd.setName("add");
			btnAdd.setBackground(Color.WHITE);
			btnAdd.setBorder(App.Swing.BUTTON_BORDER);
			btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
			btnAdd.setOpaque(true);
			btnAdd.setIcon(Utils.getImageIcon("/images/".concat("new.png")));
			btnAdd.addMouseListener(new OperateMouseListener());
			// Items are always fetched as stock_loss_loss, whatever the bill's own loss kind.
			orderItemTable = new OrderItemTable(StockType.stock_loss_loss) {
				@Override
				protected String[] getColumnNames() {
					return itemTitle3.split(",");
				}

				@Override
				protected String[] getRowData(GoodsItemDto e) {
					// Rows are numbered from 1, since getData resets index to 0.
					index++;
					// Nine cells in itemTitle3 order. Price and amount are cost figures masked by
					// the cost-price check.
					return new String[] { index.toString(), e.getBarcode(), e.getGoodsName(), e.getUnit(),
							e.getStandard(), Utils.formatNumber(e.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getCostPrice())),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getTotalAmount())), e.getRemark() };
				}
			};
			OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);
			btnPrint = createButton("打印", "print", operateActionListener);
			btnDelete = createButton("删除", "delete", operateActionListener);
			btnPrintLable = createButton("打印标签", "printLable", operateActionListener);
			// Label printing is hidden on this tab.
			btnPrintLable.setVisible(false);
			btnExactSearch.setText("详细查找");
			btnExactSearch.setName("exactSearch");
			btnExactSearch.setBackground(Color.WHITE);
			btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
			btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
			btnExactSearch.setOpaque(true);
			btnExactSearch.setIcon(Utils.getImageIcon("/images/".concat("fastAdd.png")));
			btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);
			lblBillNo.setText("单号:");
			lblHandler.setText("经手人:");
			lblStatus.setText("状态:");
			lblPurchaseEmployee.setText("制单人:");
			lblPurchaseTime.setText("制单:");
			lblPurchaseTo.setText("--");
			lblReviewTo.setText("--");
			lblReviewEmployee.setText("审核人:");
			lblType.setText("类型:");
			lblBillNo.setFont(FontConfig.memberRegistrationPageMinFont);
			lblHandler.setFont(FontConfig.memberRegistrationPageMinFont);
			lblStatus.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseTime.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseTo.setFont(FontConfig.memberRegistrationPageMinFont);
			lblReviewTo.setFont(FontConfig.memberRegistrationPageMinFont);
			lblReviewEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
			lblType.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseBeginTime.setDate(initDate);
			dpPurchaseEndTime.setDateToToday();
			dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			cmbReviewEmployeeId.setModel();
			JOption[] options = Stream
					.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
							GetSqlite.getInstance().getUserService().getStockUser().stream()
									.map(s -> new JOption(s.getNickname(), s.getId())))
					.toArray(JOption[]::new);
			Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId)
					.forEach(c -> c.setModel(options));
			JOption all = new JOption("全部", -1);
			JOption checked = new JOption("已审核", 1);
			JOption uncheck = new JOption("未审核", 0);
			cmbStatus.setModel(all, checked, uncheck);
			cmbStatus.setSelectedItem(all);
			// Kind values: -1 all, 0 loss, 1 consume, 2 overflow. All sits at index 0 and is never
			// sent; choosing overflow sends type 2.
			JOption allTypes = new JOption("全部", -1);
			JOption baoshun = new JOption("报损", 0);
			JOption lingyong = new JOption("领用", 1);
			JOption baoyi = new JOption("报溢", 2);
			cmbType.setModel(allTypes, baoshun, lingyong, baoyi);
			lblReviewTime.setText("审核:");
			lblReviewTime.setFont(FontConfig.memberRegistrationPageMinFont);
			btnSearch2.setText("搜索");
			btnSearch2.setForeground(Color.WHITE);
			btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);
			GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
			exactSearchPanel.setLayout(exactSearchPanelLayout);
			// The detailed search has two rows: bill number, maker and handler; then reviewer,
			// review dates and its search button.
			exactSearchPanelLayout.setHorizontalGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(exactSearchPanelLayout.createSequentialGroup()
							.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(exactSearchPanelLayout.createSequentialGroup().addComponent(lblBillNo)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(lblPurchaseEmployee)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbPurchaseEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(lblHandler)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbHandleEmployeeId, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE))
									.addGroup(exactSearchPanelLayout.createSequentialGroup()
											.addComponent(lblReviewEmployee).addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(lblReviewTime)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(lblReviewTo)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(btnSearch2)))
							.addGap(0, 0, Short.MAX_VALUE)));
			exactSearchPanelLayout.setVerticalGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(exactSearchPanelLayout.createSequentialGroup()
							.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(lblPurchaseEmployee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(lblBillNo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(lblHandler, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbHandleEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(lblReviewEmployee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(lblReviewTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(lblReviewTo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE))
							.addGap(0)));
			btnSearch.setText("搜索");
			btnSearch.setForeground(btnSearch2.getForeground());
			btnSearch.setBackground(btnSearch2.getBackground());
			exactSearchPanel.setVisible(false);
			GroupLayout topPanelLayout = new GroupLayout(topPanel);
			topPanel.setLayout(topPanelLayout);
			// The toolbar's second row here includes the kind filter between status and make
			// dates, and quick search is fixed at 80 pixels wide.
			topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(topPanelLayout.createSequentialGroup().addContainerGap()
							.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
									.addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addGroup(topPanelLayout.createSequentialGroup()
											.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
													.addGroup(topPanelLayout.createSequentialGroup()
															.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10)
															.addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE,
																	100, GroupLayout.PREFERRED_SIZE)
															.addGap(20).addComponent(btnDelete,
																	GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(20)
															.addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(20).addComponent(btnPrintLable,
																	GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE))
													.addGroup(topPanelLayout.createSequentialGroup()
															.addComponent(lblStatus)
															.addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10).addComponent(lblType)
															.addComponent(cmbType, GroupLayout.PREFERRED_SIZE, 85,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10).addComponent(lblPurchaseTime)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(dpPurchaseBeginTime,
																	GroupLayout.PREFERRED_SIZE, 185,
																	GroupLayout.PREFERRED_SIZE)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(lblPurchaseTo)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(dpPurchaseEndTime,
																	GroupLayout.PREFERRED_SIZE, 185,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10)
															.addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80,
																	GroupLayout.PREFERRED_SIZE)))
											.addGap(0, 130, Short.MAX_VALUE)))
							.addContainerGap()));
			topPanelLayout.setVerticalGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(topPanelLayout.createSequentialGroup().addContainerGap()
							.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
											.addComponent(cmbType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(lblType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addComponent(lblPurchaseTime, GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, 30,
													Short.MAX_VALUE)
											.addComponent(lblPurchaseTo, GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30,
													Short.MAX_VALUE)))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
							.addGap(10)));
			add(topPanel, BorderLayout.PAGE_START);
			// Paged loss bill list with a cached totals DTO.
			tbAllocationList = new JSumPageTable<StockLossDto>() {
				StockLossDto sumData;

				@Override
				protected int[] getColumnWidth() {
					// Twelve widths for the twelve columns.
					int[] columnWidth = new int[] { 160, 160, 160, 120, 90, 120, 120, 120, 160, 120, 160, 160 };

					return columnWidth;
				}

				@Override
				protected String[] getColumnNames() {
					return new String[] { "业务单号", "门店", "审核状态", "单据数量", "单据金额", "经手人", "类型", "制单人", "制单日期", "审核人",
							"审核日期", "备注" };
				}

				@Override
				public StockLossDto getSumData() {
					if (sumData == null) {
						sumData = new StockLossDto();
					}
					return sumData;
				}

				String[] statusText = { "<html><span style=\"color:red\">未审核</span></html>",
						"<html><span style=\"color:green\">已审核</span></html>" };

				@Override
				public List<StockLossDto> getData(Pages<?> page) {
					if (StockListPanel.isInit()) {
						return new ArrayList<>();
					} else {
						// The lookup receives only the page, with no bill type. The loss kind is
						// one of the filters that doSearch collects, under the key type.
						List<StockLossDto> list = StockLossSynchronized.findStockLoss(page);
						if (page.getAmount() != null) {
							this.sumData = (StockLossDto) page.getAmount();
						}
						return list;
					}
				}

				@Override
				protected String[] getRowData(StockLossDto e) {
					// Maps the bill's loss kind to its label; any other kind shows blank.
					StockLossType type = e.getType();
					String typeStr = "";
					if (StockLossType.Loss.equals(type)) {
						typeStr = "报损";
					} else if (StockLossType.Consume.equals(type)) {
						typeStr = "领用";
					} else if (StockLossType.Overflow.equals(type)) {
						typeStr = "报溢";
					}
					// the summary row has no id
					boolean isSumData = !Utils.greaterZero(e.getId());
					// Twelve cells. Kind and status are blank on the totals row, and the amount is
					// masked by the cost-price check.
					return new String[] { e.getWaterCode(), e.getShopName(),
							isSumData ? "" : statusText[e.getStatus()], Utils.formatNumber(e.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getTotalAmount())),
							e.getHandleEmployeeName(), isSumData ? "" : typeStr, e.getCreateEmployeeName(),
							e.getCreateTime(), e.getReviewEmployeeName(), e.getReviewTime(), e.getRemark() };
				}
			};
			txtWaterCode.setName("waterCode");
			cmbHandleEmployeeId.setName("handleEmployeeId");
			cmbStatus.setName("status");
			// Named type, so the kind filter is sent under the key type.
			cmbType.setName("type");
			cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
			dpPurchaseBeginTime.setName("purchaseBeginTime");
			dpPurchaseEndTime.setName("purchaseEndTime");
			cmbReviewEmployeeId.setName("reviewEmployeeId");
			dpReviewBeginTime.setName("reviewBeginTime");
			dpReviewEndTime.setName("reviewEndTime");
			add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
			JScrollPane scrollPane = orderItemTable.getJScrollPane();
			scrollPane.setPreferredSize(new Dimension(200, (int) (200 * MainFrame.getScaleY())));
			add(scrollPane, BorderLayout.SOUTH);
			bindListener();
		}

		private void bindListener() {
			// Single click loads the clicked bill's items; double click opens the editor with the
			// loaded order.
			tbAllocationList.addMouseListener(new DoubleMouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// 单击展示
					if (e.getClickCount() == 1) {
						orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
					}
					super.mouseClicked(e);
				}

				@Override
				public void doubleClicked(MouseEvent e) {
					// 双击编辑
					MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
					if (orderItemTable.goodsOrderDto != null) {
						StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
					} else {
						return;
					}
				}
			});
			btnSearch.addActionListener(e -> doSearch());
			// Takes the listener added on the line above, so both search buttons run the same
			// doSearch.
			btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
		}

		class OperateMouseListener extends HoverMouseListener {

			@Override
			public void mousePressed(MouseEvent e) {
				String name = e.getComponent().getName();
				if ("add".equals(name)) {
					// The add path loads the loss detail panel, then switches to it by its simple
					// class name.
					StockLossDetailPanel.getInstance().load();
					MainPanel.getInstance().changePanel(StockLossDetailPanel.class.getSimpleName());
				} else {
					exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
					btnSearch.setVisible(!exactSearchPanel.isVisible());
				}
			}

			public void mouseEntered(java.awt.event.MouseEvent evt) {
				evt.getComponent().setBackground(Utils.RGB(220, 231, 225));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				e.getComponent().setBackground(Color.WHITE);
			}
		}

        /**
         * Collects dates, five combos including kind, and the bill number. This tab has no company
         * or remark filter.
         */
        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            Stream.of(cmbHandleEmployeeId, cmbStatus, cmbType, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            if (Utils.isNotEmpty(txtWaterCode.getText())) {
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
            refresh(tbAllocationList, orderItemTable, params);
        }

        @Override
        public void load() {
            doSearch();
        }
    }

    /**
     * Inventory count bills, following the same list-and-items pattern, with a three-state status
     * that marks merged reviews.
     */
    class StockInventoryPanel extends JPanel implements ILoad {

        class OperateMouseListener extends HoverMouseListener {

            @Override
            public void mousePressed(MouseEvent e) {
                if ("add".equals(e.getComponent().getName())) {
                    // The add path loads the inventory detail panel, then switches to it by name.
                    StockInventoryDetailPanel.getInstance().load();
                    MainPanel.getInstance().changePanel("StockInventoryDetailPanel");
                } else {
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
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

        private JLabel btnAdd;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnDelete;
        private JLabel btnExactSearch;
        private JButton btnSearch;
        private JButton btnSearch2;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        private JPanel exactSearchPanel;
        OrderItemTable orderItemTable;
        private JSumPageTable<StockInventoryDto> tbAllocationList;
        private JTextField txtWaterCode;

        public StockInventoryPanel() {
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
            btnDelete.setVisible(true);
        }

        @SuppressWarnings("unchecked")
        private void initComponents() {
            JPanel jPanel2 = new JPanel();
            btnAdd = new JLabel();
            btnExactSearch = new JLabel();
            JLabel jLabel1 = new JLabel();
            txtWaterCode = new JTextField();
            JLabel jLabel2 = new JLabel();
            cmbHandleEmployeeId = new JComboBox<>();
            JLabel jLabel3 = new JLabel();
            cmbStatus = new JComboBox<>();
            exactSearchPanel = new JPanel();
            JLabel jLabel4 = new JLabel();
            cmbPurchaseEmployeeId = new JComboBox<>();
            JLabel jLabel5 = new JLabel();
            dpPurchaseBeginTime = new JDatePicker();
            JLabel jLabel6 = new JLabel();
            dpPurchaseEndTime = new JDatePicker();
            dpReviewBeginTime = new JDatePicker();
            JLabel jLabel7 = new JLabel();
            dpReviewEndTime = new JDatePicker();
            JLabel jLabel8 = new JLabel();
            cmbReviewEmployeeId = new JComboBox<>();
            JLabel jLabel9 = new JLabel();
            btnSearch2 = new JButton();
            btnSearch = new JButton();
            btnAdd.setText("新增");
            btnAdd.setVisible(false);
            btnAdd.setName("add");
            btnAdd.setBackground(Color.WHITE);
            btnAdd.setBorder(App.Swing.BUTTON_BORDER);
            btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
            btnAdd.setOpaque(true);
            btnAdd.setIcon(Utils.getImageIcon("/images/" + "new.png"));
            btnAdd.addMouseListener(new OperateMouseListener());
            // Items are fetched as stock_inventory. On smaller scales, this type also turns on
            // OrderItemTable's horizontal scroll bar.
            orderItemTable = new OrderItemTable(StockType.stock_inventory) {

                @Override
                protected String[] getRowData(GoodsItemDto e) {
                    this.index++;
                    // Eleven cells in itemTitle4 order. Cost price and profit-or-loss amount are
                    // masked by the cost-price check.
                    return new String[]{this.index.toString(), e.getBarcode(), e.getGoodsName(), e.getUnit(), e.getStandard(),
                        Utils.formatNumber(e.getBackupsCount()), Utils.formatNumber(e.getDifferenceCount()), Utils.formatNumber(e.getCount()),
                        Common.hideText(showCostPrice(), Utils.formatAmount(e.getCostPrice())),
                        Common.hideText(showCostPrice(), Utils.formatAmount(e.getDifferenceAmount())), e.getRemark()};
                }

                @Override
                protected String[] getColumnNames() {
                    return StockBillPanel.itemTitle4.split(",");
                }
            };
            OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);
            btnPrint = StockBillPanel.this.createButton("打印", "print", operateActionListener);
            btnDelete = StockBillPanel.this.createButton("删除", "delete", operateActionListener);
            btnPrintLable = StockBillPanel.this.createButton("打印标签", "printLable", operateActionListener);
            // Label printing is hidden on this tab.
            btnPrintLable.setVisible(false);
            btnExactSearch.setText("详细查找");
            btnExactSearch.setName("exactSearch");
            btnExactSearch.setBackground(Color.WHITE);
            btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
            btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
            btnExactSearch.setOpaque(true);
            btnExactSearch.setIcon(Utils.getImageIcon("/images/" + "fastAdd.png"));
            btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);
            jLabel1.setText("单号:");
            jLabel2.setText("经手人:");
            jLabel3.setText("状态:");
            jLabel4.setText("制单人:");
            jLabel5.setText("制单:");
            jLabel6.setText("--");
            jLabel7.setText("--");
            jLabel8.setText("审核人:");
            jLabel1.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel2.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel3.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel4.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel5.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel6.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel7.setFont(FontConfig.memberRegistrationPageMinFont);
            jLabel8.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpPurchaseBeginTime.setDate(initDate);
            dpPurchaseEndTime.setDateToToday();
            dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
            dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
            cmbReviewEmployeeId.setModel();
            JOption[] options = Stream.concat(Stream.of(new JOption("全部员工", Utils.ZERO)), GetSqlite.getInstance().getUserService().getStockUser().stream()
                    .map(s -> new JOption(s.getNickname(), s.getId()))).toArray(JOption[]::new);
            Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                c.setModel(options);
            });
            JOption jOption1 = new JOption("全部", -1);
            JOption jOption2 = new JOption("已审核", 1);
            JOption jOption3 = new JOption("未审核", 0);
            cmbStatus.setModel(jOption1, jOption2, jOption3);
            cmbStatus.setSelectedItem(jOption1);
            jLabel9.setText("审核:");
            jLabel9.setFont(FontConfig.memberRegistrationPageMinFont);
            btnSearch2.setText("搜索");
            btnSearch2.setForeground(Color.WHITE);
            btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);
            GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
            exactSearchPanel.setLayout(exactSearchPanelLayout);
            // The sizes -2 and -1 are GroupLayout.PREFERRED_SIZE and GroupLayout.DEFAULT_SIZE
            // written as numbers.
            exactSearchPanelLayout.setHorizontalGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(exactSearchPanelLayout.createSequentialGroup()
                            .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                            .addComponent(jLabel1)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(txtWaterCode, -2, 150, -2)
                                            .addGap(10, 10, 10)
                                            .addComponent(jLabel4)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbPurchaseEmployeeId, -2, 145, -2)
                                            .addGap(10, 10, 10)
                                            .addComponent(jLabel2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbHandleEmployeeId, -2, 185, -2))
                                    .addGroup(exactSearchPanelLayout.createSequentialGroup()
                                            .addComponent(jLabel8)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(cmbReviewEmployeeId, -2, 145, -2)
                                            .addGap(10, 10, 10)
                                            .addComponent(jLabel9)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpReviewBeginTime, -2, 185, -2)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(jLabel7)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(dpReviewEndTime, -2, 185, -2)
                                            .addGap(10, 10, 10)
                                            .addComponent(btnSearch2)))
                            .addGap(0, 0, Short.MAX_VALUE))
            );
            exactSearchPanelLayout.setVerticalGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(exactSearchPanelLayout.createSequentialGroup()
                            .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel4, -1, -1, Short.MAX_VALUE)
                                    .addComponent(cmbPurchaseEmployeeId, -1, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel1, -1, -1, Short.MAX_VALUE)
                                    .addComponent(txtWaterCode, -1, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel2, -1, -1, Short.MAX_VALUE)
                                    .addComponent(cmbHandleEmployeeId, -1, 30, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(exactSearchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel8, -1, -1, Short.MAX_VALUE)
                                    .addComponent(cmbReviewEmployeeId, -1, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel9, -1, -1, Short.MAX_VALUE)
                                    .addComponent(dpReviewBeginTime, -1, 30, Short.MAX_VALUE)
                                    .addComponent(jLabel7, -1, -1, Short.MAX_VALUE)
                                    .addComponent(dpReviewEndTime, -1, 30, Short.MAX_VALUE)
                                    .addComponent(btnSearch2, -1, -1, Short.MAX_VALUE))
                            .addGap(0))
            );
            btnSearch.setText("搜索");
            btnSearch.setForeground(btnSearch2.getForeground());
            btnSearch.setBackground(btnSearch2.getBackground());
            exactSearchPanel.setVisible(false);
            GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
            jPanel2.setLayout(jPanel2Layout);
            // Toolbar: status is 160 pixels wide here; the rest matches the other panels.
            jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(exactSearchPanel, -1, -1, Short.MAX_VALUE)
                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                                            .addComponent(btnAdd, -2, 100, -2)
                                                            .addGap(10, 10, 10)
                                                            .addComponent(btnExactSearch, -2, 100, -2)
                                                            .addGap(20)
                                                            .addComponent(btnDelete, -2, 100, -2)
                                                            .addGap(20)
                                                            .addComponent(btnPrint, -2, 100, -2)
                                                            .addGap(20)
                                                            .addComponent(btnPrintLable, -2, 100, -2))
                                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                                            .addComponent(jLabel3)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(cmbStatus, -2, 160, -2)
                                                            .addGap(10, 10, 10)
                                                            .addComponent(jLabel5)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(dpPurchaseBeginTime, -2, 185, -2)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(jLabel6)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                            .addComponent(dpPurchaseEndTime, -2, 185, -2)
                                                            .addGap(10, 10, 10)
                                                            .addComponent(btnSearch)))
                                            .addGap(0, 130, Short.MAX_VALUE)))
                            .addContainerGap())
            );
            jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnAdd, -1, 35, Short.MAX_VALUE)
                                    .addComponent(btnExactSearch, -1, 35, Short.MAX_VALUE)
                                    .addComponent(btnDelete, -1, 35, Short.MAX_VALUE)
                                    .addComponent(btnPrint, -1, 35, Short.MAX_VALUE)
                                    .addComponent(btnPrintLable, -1, 35, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(btnSearch, -1, 30, Short.MAX_VALUE)
                                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(cmbStatus, -1, 30, Short.MAX_VALUE)
                                            .addComponent(jLabel3, -1, -1, Short.MAX_VALUE)
                                            .addComponent(jLabel5, -1, 30, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseBeginTime, -1, -1, Short.MAX_VALUE)
                                            .addComponent(jLabel6, -1, 30, Short.MAX_VALUE)
                                            .addComponent(dpPurchaseEndTime, -1, 30, Short.MAX_VALUE)))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(exactSearchPanel, -2, -1, -2)
                            .addGap(10))
            );
            add(jPanel2, BorderLayout.PAGE_START);
            // Paged inventory list. Its status texts are built on first use.
            tbAllocationList = new JSumPageTable<StockInventoryDto>() {
                StockInventoryDto sumData;
                private String[] statusText;

                @Override
                public StockInventoryDto getSumData() {
                    if (sumData == null) {
                        sumData = new StockInventoryDto();
                    }
                    return sumData;
                }

                // Index 0 is unreviewed, 1 is reviewed and 2 is merged review. The array is built
                // once and reused.
                public String[] getSatusText() {
                    if (statusText == null) {
                        statusText = new String[]{"<html><span style=\"color:red\">未审核</span></html>",
                            "<html><span style=\"color:green\">已审核</span></html>",
                            "<html><span style=\"color:green\">合并审核</span></html>"};
                    }
                    return statusText;
                }

                @Override
                public List<StockInventoryDto> getData(Pages<?> page) {
                    if (StockListPanel.isInit()) {
                        return new ArrayList<>();
                    }
                    List<StockInventoryDto> list = StockInventorySynchronized.findStockInventory(page);
                    if (page.getAmount() != null) {
                        sumData = (StockInventoryDto) page.getAmount();
                    }
                    return list;
                }

                @Override
                protected String[] getRowData(StockInventoryDto e) {
                    // the summary row has no id
                    boolean isSumData = !Utils.greaterZero(e.getId());
                    // A reviewed bill with a positive merge id shows the merged label instead.
                    // Example: status 1 with merge id 7 gives index 2, while status 1 with merge
                    // id 0 stays reviewed.
                    String status = getSatusText()[e.getStatus()];
                    if (Utils.greaterZero(e.getMergeId()) && Utils.greaterZero(Integer.valueOf(e.getStatus()))) {
                        status = getSatusText()[2];
                    }
                    // Ten cells, with no amount column. The count is formatted with Utils.toString
                    // rather than formatNumber.
                    return new String[]{e.getWaterCode(), e.getShopName(), isSumData ? "" : status,
                        Utils.toString(e.getTotalCount()), e.getHandleEmployeeName(), e.getCreateEmployeeName(), e.getCreateTime(),
                        e.getReviewEmployeeName(), e.getReviewTime(), e.getRemark()};
                }

                @Override
                protected int[] getColumnWidth() {
                    // Ten widths for ten columns.
                    return new int[]{160, 160, 160, 120, 120, 120, 160, 120, 160, 160};
                }

                @Override
                protected String[] getColumnNames() {
                    return new String[]{"业务单号", "门店", "审核状态", "盘点数量", "经手人", "制单人", "制单日期", "审核人", "审核日期", "备注"};
                }
            };
            txtWaterCode.setName("waterCode");
            cmbHandleEmployeeId.setName("handleEmployeeId");
            cmbStatus.setName("status");
            cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
            dpPurchaseBeginTime.setName("purchaseBeginTime");
            dpPurchaseEndTime.setName("purchaseEndTime");
            cmbReviewEmployeeId.setName("reviewEmployeeId");
            dpReviewBeginTime.setName("reviewBeginTime");
            dpReviewEndTime.setName("reviewEndTime");
            add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
            JScrollPane scrollPane = orderItemTable.getJScrollPane();
            scrollPane.setPreferredSize(new Dimension(200, (int) (200.0F * MainFrame.getScaleY())));
            add(scrollPane, BorderLayout.SOUTH);
            bindListener();
        }

        public void load() {
            doSearch();
        }

        /**
         * Dates, four combos and the bill number, then the shared refresh.
         */
        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            Stream.of(cmbHandleEmployeeId, cmbStatus, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            if (Utils.isNotEmpty(txtWaterCode.getText())) {
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
            StockBillPanel.this.refresh(tbAllocationList, orderItemTable, params);
        }



        private void bindListener() {
            tbAllocationList.addMouseListener(new DoubleMouseListener() {

                // Before the editor loads the order, the goods order service is given the order's
                // union backups id through loadStockbacksDetails. Both steps run only when an
                // order is loaded.
                public void doubleClicked(MouseEvent e) {
                        MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                        if (orderItemTable.goodsOrderDto != null) {

                            GetSqlite.getInstance().getGoodsOrderService().loadStockbacksDetails(orderItemTable.goodsOrderDto.getUnionBackupsId());
                            StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                        }

                }

                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 1) {
                        orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
                    }
                    super.mouseClicked(e);
                }
            });
            btnSearch.addActionListener(e -> {
                doSearch();
            });
            // Takes the listener added above, so it must follow that registration.
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
        }

    }

	/**
	 * Order list in the centre; below it, the items of the selected order on the left and the
	 * materials of the selected item on the right.
	 */
    // region 入库订单
    class PackSplitPanel extends JPanel implements ILoad {

        // 入库明细
        OrderItemTable orderItemTable;
        /**
         * Raw materials of the item selected in orderItemTable.
         */
        JDataTable<MaterialDto> materialTable ;
        /**
         * stock_pack or stock_split. It is used both for the bill search and for the item lookup.
         */
        StockType stockType;
        private JLabel btnAdd;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnDelete;
        private JLabel btnExactSearch;
        // region EXACT-SEARCH
        private JButton btnSearch;
        private JButton btnSearch2;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        /**日期搜索*/
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        /**高级操作区域*/
        private JPanel exactSearchPanel;
        private JSumPageTable<GoodsOrderDto> tbAllocationList;
        private JTextField txtWaterCode;


        /**
         * stockType is stored before initComponents, which hands it to the item table and the bill
         * lookup.
         */
        public PackSplitPanel(StockType stockType) {
            this.stockType = stockType;
            this.setLayout(new BorderLayout());
            this.setBorder(App.Swing.LEFT_BORDER);
            initComponents();
            btnDelete.setVisible(true);
        }

        /**
         * 操作按钮监听
         */
		class OperateMouseListener extends HoverMouseListener {

            /**
             * Invoked when a mouse button has been pressed on a component.
             *
             * @param e
             */
			@Override
			public void mousePressed(MouseEvent e) {
				// The add path loads the inventory detail panel and switches to it by its simple
				// class name.
				if ("add".equals(e.getComponent().getName())) {
					StockInventoryDetailPanel.getInstance().load();
					MainPanel.getInstance().changePanel(StockInventoryDetailPanel.class.getSimpleName());
				} else {
					// toggle the detailed search area; the quick search button is shown only when it is hidden
					exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
					btnSearch.setVisible(!exactSearchPanel.isVisible());
				}

			}

            /**
             * Invoked when a mouse enters a component.
             *
             * @param e
             */
			public void mouseEntered(MouseEvent e) {
				e.getComponent().setBackground(Utils.RGB(220, 231, 225));
			}

            /**
             * Invoked when a mouse exits a component.
             *
             * @param e
             */
			public void mouseExited(MouseEvent e) {
				e.getComponent().setBackground(Color.WHITE);
			}

		}

		private void initComponents() {

			JPanel jPanel2 = new JPanel();
			btnAdd = new JLabel();
			btnExactSearch = new JLabel();
			JLabel jLabel1 = new JLabel();
			txtWaterCode = new JTextField();
			JLabel jLabel2 = new JLabel();
			cmbHandleEmployeeId = new JComboBox<>();
			JLabel jLabel3 = new JLabel();
			cmbStatus = new JComboBox<>();
			exactSearchPanel = new JPanel();
			JLabel jLabel4 = new JLabel();
			cmbPurchaseEmployeeId = new JComboBox<>();
			JLabel jLabel5 = new JLabel();
			dpPurchaseBeginTime = new JDatePicker();
			JLabel jLabel6 = new JLabel();
			dpPurchaseEndTime = new JDatePicker();
			dpReviewBeginTime = new JDatePicker();
			JLabel jLabel7 = new JLabel();
			dpReviewEndTime = new JDatePicker();
			JLabel jLabel8 = new JLabel();
			cmbReviewEmployeeId = new JComboBox<>();
			JLabel jLabel9 = new JLabel();
			btnSearch2 = new JButton();
			btnSearch = new JButton();

			btnAdd.setText("新增");
			btnAdd.setVisible(false);
			btnAdd.setName("add");
			btnAdd.setBackground(Color.WHITE);
			btnAdd.setBorder(App.Swing.BUTTON_BORDER);
			btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
			btnAdd.setOpaque(true);
			btnAdd.setIcon(Utils.getImageIcon("/images/".concat("new.png")));
			btnAdd.addMouseListener(new OperateMouseListener());

			// Items are fetched with this panel's stock type.
			orderItemTable = new OrderItemTable(stockType) {

				@Override
				public void search(Long id) {
					super.search(id);
				}

				@Override
				protected String[] getRowData(GoodsItemDto e) {
					index++;
					// Nine cells in itemTitle5 order. Price and amount are cost figures masked by
					// the cost-price check.
					return new String[] { index.toString(), e.getBarcode(), e.getGoodsName(), e.getUnit(),
							e.getStandard(), Utils.formatNumber(e.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getCostPrice())),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getTotalAmount())), e.getRemark() };
				}

				@Override
				protected String[] getColumnNames() {

					return itemTitle5.split(",");
				}

			};

			// Keeps no data of its own. Each search takes the materials from the item row
			// currently selected above, or returns nothing when no row is selected or the row has
			// no materials.
			materialTable = new JDataTable<MaterialDto>() {
				@Override
				protected List<MaterialDto> getData(Map<String, Object> params) {
					GoodsItemDto orderItemDto = orderItemTable.getSelectedEntity();
					if (orderItemDto == null) {
						return new ArrayList<>();
					}
					List<MaterialDto> materialDtos = orderItemDto.getMaterials();
					if (materialDtos == null) {
						materialDtos = new ArrayList<>();
					}
					return materialDtos;
				}

				@Override
				protected String[] getRowData(MaterialDto materialDto) {
					// Seven cells matching materialTableTitle. Cost and amount use formatCostPrice
					// and are masked by the cost-price check.
					return new String[] { materialDto.getBarCode(), materialDto.getName(),
							Utils.formatNumber(materialDto.getQuantity()),
							Common.hideText(showCostPrice(), Utils.formatCostPrice(materialDto.getCostPrice())),
							Utils.formatNumber(materialDto.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatCostPrice(materialDto.getTotalAmount())),
							materialDto.getRemark() };
				}

				@Override
				protected String[] getColumnNames() {
					return materialTableTitle.split(",");
				}
			};

			OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);

			btnPrint = createButton("打印", "print", operateActionListener);
			btnDelete = createButton("删除", "delete", operateActionListener);

			btnPrintLable = createButton("打印标签", "printLable", operateActionListener);
			// Label printing is hidden on this tab.
			btnPrintLable.setVisible(false);

			btnExactSearch.setText("详细查找");
			btnExactSearch.setName("exactSearch");
			btnExactSearch.setBackground(Color.WHITE);
			btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
			btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
			btnExactSearch.setOpaque(true);
			btnExactSearch.setIcon(Utils.getImageIcon("/images/".concat("fastAdd.png")));
			// Reuses btnAdd's only listener, so this must stay after that listener is added. The listener tells
			// the two labels apart by name, so this name must never be "add".
			btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);

			jLabel1.setText("单号:");
			jLabel2.setText("经手人:");

			jLabel3.setText("状态:");

			jLabel4.setText("制单人:");

			jLabel5.setText("制单:");

			jLabel6.setText("--");

			jLabel7.setText("--");

			jLabel8.setText("审核人:");

			jLabel1.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel2.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel3.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel4.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel5.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel6.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel7.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel8.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseBeginTime.setDate(initDate);
			dpPurchaseEndTime.setDateToToday();

			dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			cmbReviewEmployeeId.setModel();

			JOption[] options = Stream
					.concat(Stream.of(new JOption("全部员工", Utils.ZERO)), GetSqlite.getInstance().getUserService()
							.getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId())))
					.toArray(JOption[]::new);

			Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId)
					.forEach(c -> c.setModel(options));

			JOption jOption1 = new JOption("全部", -1);
			JOption jOption2 = new JOption("已审核", 1);
			JOption jOption3 = new JOption("未审核", 0);
			cmbStatus.setModel(jOption1, jOption2, jOption3);
			cmbStatus.setSelectedItem(jOption1);

			jLabel9.setText("审核:");
			jLabel9.setFont(FontConfig.memberRegistrationPageMinFont);

			btnSearch2.setText("搜索");
			btnSearch2.setForeground(Color.WHITE);
			btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);
			GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
			exactSearchPanel.setLayout(exactSearchPanelLayout);
			// Detailed search in two rows: bill number, maker and handler; then reviewer, review
			// dates and search.
			exactSearchPanelLayout.setHorizontalGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
					exactSearchPanelLayout.createSequentialGroup()
							.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(exactSearchPanelLayout.createSequentialGroup().addComponent(jLabel1)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(jLabel4)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbPurchaseEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(jLabel2)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbHandleEmployeeId, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE))
									.addGroup(exactSearchPanelLayout.createSequentialGroup().addComponent(jLabel8)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(jLabel9)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jLabel7)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(btnSearch2)))
							.addGap(0, 0, Short.MAX_VALUE)));
			exactSearchPanelLayout.setVerticalGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
					exactSearchPanelLayout.createSequentialGroup()
							.addGroup(exactSearchPanelLayout
									.createParallelGroup(Alignment.LEADING, false)
									.addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbHandleEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(exactSearchPanelLayout
									.createParallelGroup(Alignment.LEADING, false)
									.addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE))
							.addGap(0)));

			btnSearch.setText("搜索");
			// Copies btnSearch2's colours, so it must run after those are set above.
			btnSearch.setForeground(btnSearch2.getForeground());
			btnSearch.setBackground(btnSearch2.getBackground());

			exactSearchPanel.setVisible(false);
			GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
			jPanel2.setLayout(jPanel2Layout);
			jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addGroup(
					jPanel2Layout.createSequentialGroup().addContainerGap()
							.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
									.addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addGroup(jPanel2Layout.createSequentialGroup()
											.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
													.addGroup(jPanel2Layout.createSequentialGroup()
															.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10)
															.addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE,
																	100, GroupLayout.PREFERRED_SIZE)

															.addGap(20)
															.addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(20)
															.addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)

															.addGap(20)
															.addComponent(btnPrintLable, GroupLayout.PREFERRED_SIZE,
																	100, GroupLayout.PREFERRED_SIZE)

													)
													.addGroup(jPanel2Layout.createSequentialGroup()
															.addComponent(jLabel3).addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 160,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10).addComponent(jLabel5)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(dpPurchaseBeginTime,
																	GroupLayout.PREFERRED_SIZE, 185,
																	GroupLayout.PREFERRED_SIZE)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(jLabel6).addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(dpPurchaseEndTime, GroupLayout.PREFERRED_SIZE, 185,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10).addComponent(btnSearch)))
											.addGap(0, 130, Short.MAX_VALUE)))
							.addContainerGap()));
			jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addGroup(
					jPanel2Layout.createSequentialGroup().addContainerGap()
							.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnAdd, GroupLayout.DEFAULT_SIZE,35, Short.MAX_VALUE)
									.addComponent(btnExactSearch ,
											GroupLayout.DEFAULT_SIZE,35, Short.MAX_VALUE)
									.addComponent(btnDelete,
											GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnPrint, GroupLayout.DEFAULT_SIZE,
											35, Short.MAX_VALUE)
									.addComponent(btnPrintLable,
											GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING, false)
											.addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30,
													Short.MAX_VALUE)))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
							.addGap(10)

			));

			add(jPanel2, BorderLayout.PAGE_START);

			// Paged pack or split order list, fetched through the goods order service for
			// stockType.
			tbAllocationList = new JSumPageTable<GoodsOrderDto>() {
				GoodsOrderDto sumData;

				@Override
				public GoodsOrderDto getSumData() {
					if (sumData == null) {
						sumData = new GoodsOrderDto();
					}
					return sumData;
				}

				String[] statusText = { "<html><span style=\"color:red\">未审核</span></html>",
						"<html><span style=\"color:green\">已审核</span></html>" };


				@Override
				public List<GoodsOrderDto> getData(Pages<?> page) {

					if (StockListPanel.isInit()) {
						return new ArrayList<GoodsOrderDto>();
					}
					// The page is cast to the goods order page type that the service expects;
					// during a tab rebuild this lookup is skipped.
					List<GoodsOrderDto> list = GetSqlite.getInstance().getGoodsOrderService()
							.searchGoodsOrder((Pages<GoodsOrderDto>) page, stockType);

					if (page.getAmount() != null) {
						sumData = (GoodsOrderDto) page.getAmount();
					}
					return list;
				}

				@Override
				protected String[] getRowData(GoodsOrderDto e) {
					// A totals row has no positive id and shows no status.
					boolean isSumData = !Utils.greaterZero(e.getId());

					// Eleven cells matching the eleven names and widths.
					return new String[] { e.getWaterCode(),  e.getShopName(),
							isSumData ? "" : statusText[e.getStatus()], Utils.formatNumber(e.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getTotalAmount())),
							e.getHandleEmployeeName(), e.getPurchaseEmployeeName(), e.getPurchaseTime(),
							e.getReviewEmployeeName(), e.getReviewTime(),

							e.getRemark() };
				}

				protected int[] getColumnWidth() {
					return new int[]{ 160, 160, 120, 120, 120, 120, 120, 160, 120, 160, 160 };
				}

				@Override
				protected String[] getColumnNames() {
					return "业务单号,门店,审核状态,数量,金额,经手人,制单人,制单日期,审核人,审核日期,备注".split(",");
				}
			};

			txtWaterCode.setName("waterCode");
			cmbHandleEmployeeId.setName("handleEmployeeId");
			cmbStatus.setName("status");

			cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
			dpPurchaseBeginTime.setName("purchaseBeginTime");
			dpPurchaseEndTime.setName("purchaseEndTime");

			cmbReviewEmployeeId.setName("reviewEmployeeId");
			dpReviewBeginTime.setName("reviewBeginTime");
			dpReviewEndTime.setName("reviewEndTime");

			add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);

			JScrollPane scrollPane = orderItemTable.getJScrollPane();
			scrollPane.setPreferredSize(new Dimension(200, (int) (200 * MainFrame.getScaleY())));
			JScrollPane scrollPane2 = materialTable.getJScrollPane();
			scrollPane2.setPreferredSize(new Dimension(500, (int) (200 * MainFrame.getScaleY())));

			// One row and two columns, goods items on the left and materials on the right, with a
			// horizontal gap of 0 and a vertical gap of 10.
			JPanel southPanel=new JPanel(new GridLayout(1, 2, 0, 10));


			// A 10 pixel empty margin below the item table.
			scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));

			// Preferred width of 1300. When the tab is narrower, the surrounding scroll pane
			// scrolls sideways; its vertical bar is turned off.
			southPanel.setPreferredSize(new Dimension(1300, (int) (200 * MainFrame.getScaleY())));
			JPanel leftPanel = new JPanel(new BorderLayout());
			JPanel rightPanel = new JPanel(new BorderLayout());

			String[] strs = packSplitStr.split(",");
			JLabel lblCommodity = new JLabel(strs[0]);
			lblCommodity.setFont(FontConfig.boldFont);

			JLabel lblMaterial=new JLabel(strs[1]);
			lblMaterial.setFont(FontConfig.boldFont);
			leftPanel.add(lblCommodity, BorderLayout.NORTH);
			leftPanel.add(scrollPane);
			rightPanel.add(lblMaterial, BorderLayout.NORTH);
			rightPanel.add(scrollPane2);
			JScrollPane southSrollPanel=new JScrollPane();
			southSrollPanel.setViewportView(southPanel);
			southSrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);


			southPanel.add(leftPanel );
			southPanel.add(rightPanel);
			add(southSrollPanel, BorderLayout.SOUTH);

			bindListener();
		}

        // endregion

        // region 绑定数据
        private void bindListener() {
            tbAllocationList.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    // PC上双击列表打开编辑页面
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                    if (orderItemTable.goodsOrderDto != null)
                        StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 1){
                        // 搜索入库明细明细
                        orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
                    }
                    super.mouseClicked(e);
                }
            });

            // 搜索物料信息明细
            orderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Runs on every selection change, including the first-row selection that
                    // OrderItemTable.search makes after loading a bill, so the material table
                    // follows the item shown.
                    materialTable.search();
                }
            });


            btnSearch.addActionListener(e -> doSearch());
            /*高级搜索*/
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
        }
        // endregion

        @Override
        public void load() {
            doSearch();
        }

        /**
         * Dates, four combos and the bill number, then the shared refresh.
         */
        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime,
                    dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime).forEach(c -> {
                if (c.getDate() != null)
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
            });

            Stream.of(cmbHandleEmployeeId, cmbStatus, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c-> {
                if (c.getSelectedIndex() > 0) params.put(c.getName(), c.getSelectedItem().getIntValue());
            });
            if (Utils.isNotEmpty(txtWaterCode.getText()))
                params.put(txtWaterCode.getName(), txtWaterCode.getText());

            refresh(tbAllocationList, orderItemTable, params);
        }

    }
    // endregion

    // region 结算
    class CompanySettlementPanel extends JPanel implements ILoad {
        // region EXACT-SEARCH
        private JButton btnSearch, btnSearch2, btnPrint;
        private JLabel btnExactSearch;
        /**高级操作区域*/
        private JPanel exactSearchPanel;
        /**日期搜索*/
        private JDatePicker dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime;
        private JTextField txtWaterCode, txtCompany;
        private JComboBox<JOption> cmbStatus; //审核状态
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        /**
         * Plain status names indexed by settlement status: 0 unreviewed, 1 reviewed.
         */
        private String[] statusText = {"未审核", "已审核"};
        /**
         * Purchase or Sales. Its name is sent as the type filter, and it picks the print type and
         * the company dialog mode.
         */
        private CompanySettlementType type;
        private JSumPageTable<CompanySettlement> tbAllocationList; //结算记录列表
        /**
         * Detail rows of the selected settlement, read from companySettlement. This is a plain
         * JDataTable, not an OrderItemTable, so the shared delete and print listener is not used
         * here.
         */
        private JDataTable orderItemTable;
        /**
         * The settlement last clicked or found by doSearch; the detail table and the print button
         * read it.
         */
        private CompanySettlement companySettlement;
        // endregion

        public CompanySettlementPanel(CompanySettlementType type) {
            this.type = type;
            // Starts as an empty settlement, so the detail table and print have an object to read
            // before any row is chosen.
            this.companySettlement = new CompanySettlement();

            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        @Override
        public void load() {
            doSearch();
        }

        private boolean isPurchase() {
            return type == CompanySettlementType.Purchase;
        }
		class OperateMouseListener extends HoverMouseListener{


			@Override
			public void mousePressed(MouseEvent e) {
				// Only the detailed-search label uses this listener, so every press toggles the
				// detailed area and the quick search button.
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
		public CompanySettlementPanel() {
			initComponents();
		}
		private void initComponents() {
			JPanel topPanel = new JPanel();	
			btnExactSearch = new JLabel();
			JLabel lblWaterCode = new javax.swing.JLabel();
			txtWaterCode = new javax.swing.JTextField();
			JLabel lblStatus = new javax.swing.JLabel();
			cmbStatus = new JComboBox<>();
			exactSearchPanel=new JPanel();
			JLabel lblCompanyTitle = new javax.swing.JLabel(isPurchase()?"供应商:":"客   户:");
			lblCompanyTitle.setFont(FontConfig.memberRegistrationPageMinFont);
			txtCompany = new javax.swing.JTextField();
			txtCompany.setBackground(Color.WHITE);
			txtCompany.setEditable(false);
			txtCompany.setFont(FontConfig.memberRegistrationPageMinFont);
			// Company picker as in the other panels: the pick's id goes in the name, and a search
			// follows each change.
			txtCompany.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					CompanyInfoDto companyInfoDto = new CompanyInfoDto();
					if (Utils.isNotEmpty(txtCompany.getName())){
						companyInfoDto.setId(Long.parseLong(txtCompany.getName()));
						companyInfoDto.setCompanyName(txtCompany.getText());
					}else {
						companyInfoDto = null;
					}
					SelectCompanyDialog.loadDialog(false,isPurchase()?0:1, companyInfoDto, value -> {
						if (value != null) {
							txtCompany.setText(value.getCompanyName());
							txtCompany.setName(value.getId().toString());
						} else {
							txtCompany.setText("");
							txtCompany.setName("");
						}
						doSearch();
						return Boolean.TRUE;
					});
				}
			});
			JLabel lblPurchaseEmployee = new javax.swing.JLabel();
			cmbPurchaseEmployeeId = new JComboBox<>();
			JLabel lblPurchaseTitle = new javax.swing.JLabel();
			dpPurchaseBeginTime = new JDatePicker();
			JLabel lblPurchaseSeparator = new javax.swing.JLabel();
			dpPurchaseEndTime = new JDatePicker();
			dpReviewBeginTime = new JDatePicker();
			JLabel lblReviewSeparator = new javax.swing.JLabel();
			dpReviewEndTime = new JDatePicker();
			JLabel lblReviewEmployee = new javax.swing.JLabel();
			cmbReviewEmployeeId = new JComboBox<>();
			JLabel lblReview = new javax.swing.JLabel();
			btnSearch2 = new JButton();
			btnSearch = new JButton();
			orderItemTable = new JDataTable<CompanySettlementDetail>() {

				@Override
				protected List<CompanySettlementDetail> getData(Map<String, Object> paramMap) {
					// Before returning, each detail takes the purchase water code of the payment
					// record at the same position. The two lists must line up, and the payment
					// list must be at least as long as the detail list.
					List<CompanySettlementDetail> companySettlementDetails =  companySettlement.getCompanySettlementDetails();
					if (Utils.isNotEmpty(companySettlementDetails)){
						// each detail takes the purchase water code of the payment record at the same index
						List<PaymenRecordDto> paymentRecordDetails =  companySettlement.getPaymentRecordDetails();
						for (int i = 0; i < companySettlementDetails.size(); i++) {
							PaymenRecordDto paymenRecordDto = paymentRecordDetails.get(i);
							CompanySettlementDetail detail = companySettlementDetails.get(i);
							detail.setPurchaseWaterCode(paymenRecordDto.getPurchaseWaterCode());
						}
					}
					return companySettlementDetails;
				}

				@Override
				protected String[] getRowData(CompanySettlementDetail e) {
					// Eight cells in companyItemTitle order: bill number, bill amount, amounts
					// paid and waived so far, this time's payable, waived and paid amounts, and
					// what remains owed.
					return new String[] { e.getPurchaseWaterCode(),Utils.formatAmount(e.getTotalAmount()),Utils.formatAmount(e.getBillPayAmount()) ,Utils.formatAmount(e.getBillFreeAmount())
							,Utils.formatAmount(e.getArrearsAmount())
							,Utils.formatAmount(e.getFreeAmount())
							,Utils.formatAmount(e.getPayAmount())
							,Utils.formatAmount(e.getSurplusPayAmount())};
				}

				@Override
				protected String[] getColumnNames() {
					return companyItemTitle;
				}

			};
			// Prints the selected settlement as a goods order typed as a purchase or a sales
			// settlement, carrying the settlement's header fields and the detail rows currently in
			// the table. Any exception is shown in a dialog and printed.
			btnPrint=createButton("打印", "print", e -> {
				try {
					// Needs a selected row in the list. The settlement printed is
					// companySettlement, set by the last click or search.
					if (tbAllocationList.hasSelectedRow()){
						companySettlement.getCompanySettlementDetails();
						List<PaymenRecordDto> paymentRecordDetails =  companySettlement.getPaymentRecordDetails();
						GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
						if (isPurchase()){
							// The settlement type's title is placed in the in-shop name field of
							// the printed order.
							goodsOrderDto.setType(StockType.company_purchase_settlement);
							goodsOrderDto.setInShopName(StockType.company_purchase_settlement.getTitle());
						}else {
							goodsOrderDto.setType(StockType.company_sales_settlement);
							goodsOrderDto.setInShopName(StockType.company_sales_settlement.getTitle());
						}
						CompanyInfoDto companyInfoDto = new CompanyInfoDto();
						companyInfoDto.setCompanyName(companySettlement.getCompanyName());
						goodsOrderDto.setCompanyInfo(companyInfoDto);
						goodsOrderDto.setWaterCode(companySettlement.getWaterCode());
						// The details printed are the rows the detail table last loaded, with
						// their copied water codes.
						List<CompanySettlementDetail> selectedEntitys = orderItemTable.getResults();
						goodsOrderDto.setCompanySettlementDetails(selectedEntitys);
						goodsOrderDto.setPaymentRecordDetails(paymentRecordDetails);
						goodsOrderDto.setTotalAmount(companySettlement.getTotalAmount());
						goodsOrderDto.setShopName(companySettlement.getShopName());
						goodsOrderDto.setPurchaseTime(companySettlement.getCreateTime());
						goodsOrderDto.setReviewTime(companySettlement.getReviewTime());
						goodsOrderDto.setPurchaseEmployeeName(companySettlement.getCreateEmployeeName());
						goodsOrderDto.setReviewEmployeeName(companySettlement.getReviewEmployeeName());
						Printer.printGoodsOrder(goodsOrderDto);
					}else{
						MessageDialog.show("请选择需要打印的记录");
					}
				} catch (Exception e1) {
					MessageDialog.show(e1.getMessage());
					e1.printStackTrace();
				}
			});

			
			btnExactSearch.setText("详细查找");
			btnExactSearch.setName("exactSearch");
			btnExactSearch.setBackground(Color.WHITE);
			btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
			btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
			btnExactSearch.setOpaque(true);
			btnExactSearch.setIcon(Utils.getImageIcon("/images/"+"fastAdd.png"));
			// Unlike the other panels, this tab has no add button, so the label gets its own
			// listener.
			btnExactSearch.addMouseListener(new OperateMouseListener());
			
			lblWaterCode.setText("单号:");
			lblStatus.setText("状态:");
			lblPurchaseEmployee.setText("制单人:");
			lblPurchaseTitle.setText("制单:");
			lblPurchaseSeparator.setText("--");
			lblReviewSeparator.setText("--");
			lblReviewEmployee.setText("审核人:");

			lblWaterCode.setFont(FontConfig.memberRegistrationPageMinFont);
			lblStatus.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseTitle.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseSeparator.setFont(FontConfig.memberRegistrationPageMinFont);
			lblReviewSeparator.setFont(FontConfig.memberRegistrationPageMinFont);
			lblReviewEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
			
			dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseBeginTime.setDate(initDate);
			dpPurchaseEndTime.setDateToToday();

			dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);;
			dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);;
			cmbReviewEmployeeId.setModel();
	        final JOption[] options = Stream
	                .concat( Stream.of( new JOption("全部员工", Utils.ZERO)),
	                		GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId()))
	                )
	                .toArray(JOption[]::new);
	        // Only maker and reviewer filters exist here; there is no handler combo.
	        Stream.of(new JComboBox[] { cmbPurchaseEmployeeId,cmbReviewEmployeeId }).forEach( c -> c.setModel(options));

	        JOption optAll = new JOption("全部", -1);
	        JOption optReviewed = new JOption("已审核", 1);
	        JOption optUnreviewed = new JOption("未审核", 0);
	        cmbStatus.setModel(optAll,optReviewed,optUnreviewed);
	        cmbStatus.setSelectedItem(optAll);
	        
			lblReview.setText("审核:");
			lblReview.setFont(FontConfig.memberRegistrationPageMinFont);;
			btnSearch2.setText("搜索");
			btnSearch2.setForeground(Color.WHITE);
			btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);

			GroupLayout exactSearchPanelLayout = new javax.swing.GroupLayout(exactSearchPanel);
			exactSearchPanel.setLayout(exactSearchPanelLayout);
			// Detailed search: bill number, company and maker on row one; reviewer, review dates
			// and search on row two.
			exactSearchPanelLayout.setHorizontalGroup(
				exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(exactSearchPanelLayout.createSequentialGroup()
						.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(exactSearchPanelLayout.createSequentialGroup()
								.addComponent(lblWaterCode)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(10,10,10)
								.addComponent(lblCompanyTitle)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(txtCompany, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(10,10,10)
								.addComponent(lblPurchaseEmployee)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(cmbPurchaseEmployeeId, 145,145,145))
							.addGroup(exactSearchPanelLayout.createSequentialGroup()
								.addComponent(lblReviewEmployee)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
								.addGap(10,10,10)
								.addComponent(lblReview)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(lblReviewSeparator)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
								.addGap(10,10,10)
								.addComponent(btnSearch2)
			))
						.addGap(0, 0, Short.MAX_VALUE))
			);
			exactSearchPanelLayout.setVerticalGroup(
				exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(exactSearchPanelLayout.createSequentialGroup()
					.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(lblWaterCode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblPurchaseEmployee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblCompanyTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(txtCompany, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(lblReviewEmployee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblReview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblReviewSeparator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						)
						.addGap(0)
					)
			);
			
			btnSearch.setText("搜索");
			btnSearch.setForeground(btnSearch2.getForeground());
			btnSearch.setBackground(btnSearch2.getBackground());
			
			exactSearchPanel.setVisible(false);
			GroupLayout topPanelLayout = new javax.swing.GroupLayout(topPanel);
			topPanel.setLayout(topPanelLayout);
			// The toolbar has only the detailed-search label and print. The 10 pixel gap sits
			// where the other panels place the add button.
			topPanelLayout.setHorizontalGroup(
				topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(topPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(topPanelLayout.createSequentialGroup()
							.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(topPanelLayout.createSequentialGroup()
									.addGap(10,10,10)
									.addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addGap(20)
									.addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(topPanelLayout.createSequentialGroup()
									.addComponent(lblStatus)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addGap(10,10,10)
									.addComponent(lblPurchaseTitle)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(dpPurchaseBeginTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(lblPurchaseSeparator)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(dpPurchaseEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
									.addGap(10,10,10)
									.addComponent(btnSearch)
				))
							
							.addGap(0, 130, Short.MAX_VALUE)
			))
					.addContainerGap())
			);
			topPanelLayout.setVerticalGroup(
					topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(topPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
						.addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(btnSearch,  GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(lblPurchaseTitle, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblPurchaseSeparator, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(10)
					)
			);

			add(topPanel, BorderLayout.PAGE_START);


			// Paged settlement list with cached totals.
			tbAllocationList = new JSumPageTable<CompanySettlement>() {
				CompanySettlement sumData;
				@Override
				public CompanySettlement getSumData() {
					if (sumData == null) {
						sumData = new CompanySettlement();
					}
					return sumData;
				}
				// Colour templates: formateData uses index 1, green, for a settlement with status
				// 1.
				String[] htmlText={"<html><span style=\"color:orange;\">%s</span></html>","<html><span style=\"color:green;\">%s</span></html>","<html><span style=\"color:red\">%s</span></html>","<html><span style=\"color:green\">%s</span></html>"};
				@Override
				public List<CompanySettlement> getData(Pages<?> page) {
					if (StockListPanel.isInit()) {
						return new ArrayList<>();
					}
					// The page carries the filters, including type, and receives the totals in its
					// amount.
					List<CompanySettlement> list =  StockSynchronized.findCompanySettlementList(page);
					if(page.getAmount()!=null) {
						sumData=(CompanySettlement) page.getAmount();
					}
					return list;
				}
				
				@Override
				protected int[] getColumnWidth() {
					return new int[]{160,160,160,120,80,120,120,120,140,120,140};
				}
				
				@Override
				protected String[] getRowData(CompanySettlement e) {
					// Eleven cells matching the names and widths; statusText is indexed by the
					// settlement status.
					return formateData(e.getStatus(),new String[] { e.getWaterCode(),e.getShopName(),e.getCompanyName(),Utils.formatAmount(e.getTotalAmount()),Utils.formatAmount(e.getTotalFreightCharge()),statusText[e.getStatus()],e.getRemark()
						,e.getCreateEmployeeName(),e.getCreateTime(),e.getReviewEmployeeName(),e.getReviewTime()});
				}
				// colours every non-empty cell by status (1 and 2 only); other statuses stay plain
				private String[] formateData(Integer status, String[] datas){
					if (status==null||status<=0||status>2){
						return datas;
					}
					for (int i = 0; i < datas.length; i++) {
						if(!Utils.isEmpty(datas[i])&&!datas[i].startsWith("<html>")){
							datas[i]=String.format(htmlText[status], datas[i]);
						}
					}
					return datas;
				}

				@Override
				protected String[] getColumnNames() {
					return new String[] {"业务单号","门店","供应商名称","已付金额","免付金额","状态","备注","制单人","制单日期","审核人","审核日期"};
				}
				
			};
			txtWaterCode.setName("waterCode");
			cmbStatus.setName("status");
			cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
			// These keys differ from those of the other panels: beginTime, endTime,
			// reviewBeginDate and reviewEndDate, and doSearch sends them exactly as named here.
			dpPurchaseBeginTime.setName("beginTime");
			dpPurchaseEndTime.setName("endTime");
			cmbReviewEmployeeId.setName("reviewEmployeeId");
			dpReviewBeginTime.setName("reviewBeginDate");
			dpReviewEndTime.setName("reviewEndDate");
			add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
			add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);

			JScrollPane scrollPane = orderItemTable.getJScrollPane();
			scrollPane.setPreferredSize(new Dimension(200, (int) (200.0F * MainFrame.getScaleY())));
			add(scrollPane, BorderLayout.SOUTH);
			bindListener();
		}

        private void bindListener() {
            //查看 调拨商品明细
            tbAllocationList.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A single click stores the clicked settlement and reloads its details;
                    // double-click does nothing on this tab.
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
            btnSearch2.addActionListener( btnSearch.getActionListeners()[0]);
        }

        /**
         * Same filter collection as the other panels plus the settlement type. It searches the
         * list directly rather than through refresh, so this method does not select a first row
         * itself, and details reload only if a row is still selected after the search.
         */
        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime)
                    .forEach(c -> {
                        if (c.getDate() != null) {
                            params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                        }
                    });
            Stream.of(cmbStatus, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            if (Utils.isNotEmpty(txtWaterCode.getText())) {
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
            if (Utils.isNotEmpty(txtCompany.getName())) {
                params.put("companyId", txtCompany.getName());
            }
            // type.name() sends the enum constant's name, Purchase or Sales.
            params.put("type", type.name());
            tbAllocationList.search(params);
            if (tbAllocationList.getSelectedEntity() != null) {
                companySettlement = tbAllocationList.getSelectedEntity();
                orderItemTable.search();
            }
        }
    }
    // endregion




    private JButton createButton(String text, String cmd, ActionListener listener) {
        // Every button is a JConfirmButton. The name set below is the command that
        // OperateActionListener switches on. A null listener leaves the button unwired, for
        // callers such as the settlement panel that pass their own.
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
     * True only for an allocation application whose requesting shop, inShopId, is not the user's
     * shop; other bill types and null give false. Example: a user on shop 3 and an inShopId of 5
     * give true, so edit and delete are refused.
     */
    private boolean isOtherShopApplication(GoodsOrderDto goodsOrderDto) {
        if (goodsOrderDto == null) {
            return false;
        }
        // Long.equals matches only another Long, so the Integer shop id is widened to a Long
        // before the comparison with inShopId.
        Long shopId = (long) ConfigProperties.getUserShop().getId().intValue();
        if (goodsOrderDto.getType() == StockType.stock_allocation_application && !shopId.equals(goodsOrderDto.getInShopId())) {
            return true;
        }
        return false;
    }

    /**
     * True only for an allocation application whose purchase status is 2, the done state shown in
     * the allocation list; the double-click handler refuses to edit such an application.
     */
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
     * Item table shared by the bill panels. It holds the loaded order, numbers rows through index
     * and turns a bill id into rows; each subclass supplies the cells and headers.
     */
    abstract class OrderItemTable extends JDataTable<GoodsItemDto> {
        /**
         * The order last loaded by search(Long), or null when none is loaded. Delete, print and
         * the double-click editors read it.
         */
        GoodsOrderDto goodsOrderDto;
        /**
         * Bill type passed to findGoodsOrder together with the id.
         */
        StockType stockType;
        /**
         * Row counter. getData resets it to 0, and each subclass increments it before building a
         * row.
         */
        Integer index = 0;

        OrderItemTable(StockType stockType) {
            this.stockType = stockType;
            // Below a horizontal scale of 1.33, the four widest item layouts get a horizontal
            // scroll bar. At 1.25, for example, a purchase entry table scrolls sideways.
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

        @Override
        @Deprecated
        public void search() {

        }

        /**
         * Loads one order by id and shows its items. A null, 0 or negative id clears the order, so
         * the table empties; refresh passes 0 for that. After a load, the first item is selected
         * and scrolled into view, which fires selection listeners such as PackSplitPanel's
         * material reload.
         */
        public void search(Long id) {
            if (id != null && id > 0) {
                // The lookup uses this table's stockType together with the id.
                ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService().findGoodsOrder(stockType, id);
                if (result.isSuccess()) {
                    this.goodsOrderDto = result.getResult();
                }
            } else {
                this.goodsOrderDto = null;
            }
            // Runs JDataTable's own search, which reads its rows from getData below.
            super.search();
            // Selects the first item only when the order has items.
            if (goodsOrderDto != null && goodsOrderDto.getOrderItems() != null && goodsOrderDto.getOrderItems().size() > 0) {
                this.getSelectionModel().setLeadSelectionIndex(0);
                this.getSelectionModel().setLeadSelectionIndex(0);
                this.getSelectionModel().setSelectionInterval(0, 0);

                this.scrollRectToVisible(getCellRect( 0, 0, true));
            }
        }

        @Override
        protected List<GoodsItemDto> getData(Map<String, Object> params) {
            // Resets numbering on every load, so rows restart at 1.
            index = 0;
            if (goodsOrderDto == null) {
                return new ArrayList<>();
            }
            return goodsOrderDto.getOrderItems();
        }

        @Override
        protected int[] getColumnWidth() {
            // Five widths, for the index, barcode, name, unit and standard columns that every
            // subclass starts with.
            return new int[]{60, 110, 110, 70, 90};
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{0, 2, 2, 0};
        }

    }

    /**
     * Handles delete, print and label printing for a bill panel's loaded order, choosing by the
     * clicked button's name. parent is reloaded after a delete.
     */
    class OperateActionListener implements ActionListener {

        /**
         * The table whose loaded order the buttons act on.
         */
        OrderItemTable orderItemTable;
        /**
         * The bill panel, reloaded after a successful delete.
         */
        ILoad parent;

        OperateActionListener(ILoad parent, OrderItemTable orderItemTable) {
            this.parent = parent;
            this.orderItemTable = orderItemTable;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Every button this listener is attached to comes from createButton, so its name is
            // the command string.
            JButton button = (JButton) e.getSource();
            switch (button.getName()) {
                // Delete checks, in order: an order is loaded, the user may delete this type, it
                // is not another shop's application, and its status is 0. Only an unreviewed bill
                // reaches the service.
                case "delete": {
                    if (orderItemTable.goodsOrderDto == null) {
                        MessageDialog.show("请选择需要删除的记录");
                        return;
                    }
                    if (!Common.isStockItemDelete(orderItemTable.goodsOrderDto.getType())) {
                        // Type titles may contain full-width spaces, U+3000; replaceAll removes
                        // them from the message text.
                        MessageDialog.show(String.format("没有删除%s权限", orderItemTable.goodsOrderDto.getType().getTitle().replaceAll("\u3000", "")));
                        return;
                    }
                    GoodsOrderDto goodsOrderDto = orderItemTable.goodsOrderDto;
                    if (isOtherShopApplication(goodsOrderDto)) {
                        MessageDialog.show("不能删除其他门店的申请单");
                        return;
                    }
                    // Any positive status, such as reviewed, blocks deletion.
                    if (Utils.greaterZero(goodsOrderDto.getStatus())) {
                        MessageDialog.show(MessageConstant.MSG_DELETE_STOCK_ERROR);
                        return;
                    }
                    ServiceResult<String> result = GetSqlite.getInstance().getGoodsOrderService().deleteGoodsOrder(orderItemTable.goodsOrderDto.getId(), orderItemTable.goodsOrderDto.getType());
                    if (result.isSuccess()) {
                        MessageDialog.show(MessageConstant.MSG_DELETE_SUCCESS);
                        // Reloading the panel reruns its search, and refresh then selects a
                        // remaining bill and loads its items.
                        parent.load();
                    } else {
                        MessageDialog.show(result.getMsg());
                    }
                    break;
                }
                // Print checks, in order: an order is loaded; an unreviewed bill is allowed only
                // if the config permits unreviewed printing; prices are visible for this type; the
                // user has print permission.
                case "print": {
                    if (orderItemTable.goodsOrderDto == null) {
                        MessageDialog.show("请选择需要打印的记录");
                        return;
                    }
                    // Utils.ZERO.equals(status) is true for an unreviewed bill, whose status is 0.
                    if(!ConfigProperties.isShowUnapprovedPrint() && Utils.ZERO.equals(orderItemTable.goodsOrderDto.getStatus())){
                        MessageDialog.show("未审核不能打印");
                       return;
                    }
                    // Printing is refused when prices are hidden for this bill type, with Common's
                    // message for that type.
                    if (!Common.showPrice(orderItemTable.goodsOrderDto.getType())) {
                        MessageDialog.show(Common.getPriceMsg(orderItemTable.goodsOrderDto.getType()));
                        return;
                    }
                    if (!Common.isStockItemPrint(orderItemTable.goodsOrderDto.getType())) {
                        MessageDialog.show(String.format("没有打印%s权限", orderItemTable.goodsOrderDto.getType().getTitle().replaceAll("\u3000", "")));
                        return;
                    }
                    try {
                        // A failure result shows its message; exceptions are caught and their
                        // message shown.
                        ServiceResult<Integer> printResult = GetSqlite.getInstance().getGoodsOrderService().print(orderItemTable.goodsOrderDto);
                        if (printResult.isFailure()) {
                            MessageDialog.show(printResult.getMsg());
                        }
                    } catch (Exception ex) {
                        MessageDialog.show(ex.getMessage());
                    }
                    break;
                }
                // Label printing runs the same four checks as print, then calls printLable without
                // reading a result.
                case "printLable": {
                    if (orderItemTable.goodsOrderDto == null) {
                        MessageDialog.show("请选择需要打印的记录");
                        return;
                    }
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
                // Calls the print service for the loaded order directly; any exception is only
                // printed to the stack trace.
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
