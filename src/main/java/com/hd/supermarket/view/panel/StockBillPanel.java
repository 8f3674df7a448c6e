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

public class StockBillPanel extends JTabbedPane implements ILoad {
    public static final String COMPONENT_NAME = StockBillPanel.class.getSimpleName();

    public StockBillPanel() {
        this.setName(COMPONENT_NAME);//窗体名
        this.setUI(new CustomTabbedPaneUI());
        this.setFocusable(false);
        this.setTabPlacement(JTabbedPane.LEFT);//垂直排布
        initComponents();
        load();
    }

    
    private boolean showPrice(StockAllocationType type) {
        return Common.showPrice(StockType.getStockType(type));
    }

    private boolean showPrice(PurchaseReservationType type) {
        return Common.showPrice(StockType.getStockType(type));
    }

    private boolean showPrice(MaterialPurchaseType type) {
        return Common.showPrice(StockType.getStockType(type));
    }
    
    private static boolean showCostPrice() {        
        return Common.showCostPrice();
    }
    
    public static String[] companyItemTitle  = new String[]{"业务单号", "单据金额", "已付金额", "已免付金额", "本次应付金额", "本次免付金额", "本次付款", "欠款金额"};
    /**
     * The list is fixed once at class load. Its comma-separated order must match the panels array
     * built in initComponents for the same version, because titleArray[i] labels panels[i].
     */
    private static String titles = Session.currentSession().isFormalVersion() ? "库存查询,采购订货单,采购入库单,采购退货单,"
    + "销售订货单,批发销售单,批发退货单,调拨申请单,调　拨　单,损　溢　单,盘　点　单,组　合　单,拆　分　单,供应商结算单,客户结算单" : "库存查询,采购订货单,采购入库单,采购退货单,"
                + "损　溢　单,盘　点　单,组　合　单,拆　分　单,供应商结算单,客户结算单";
    private String[] titleArray;
    private JPanel[] panels;

    private void initComponents() {
        titleArray = titles.split(",");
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
        initIndex();
        // The listener is added only after initIndex, so building and selecting tabs in the
        // constructor fires no load or config write.
        this.addChangeListener(new MychangeListener());
    }

    class MychangeListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            // initPermission removes and re-adds every tab, which fires change events. This guard
            // stops those events from loading panels or overwriting the saved tab during a
            // rebuild.
            if (StockListPanel.isInit()) {
                return;
            }
            JTabbedPane source = (JTabbedPane) e.getSource();
            //当点击标签时，SELECTED_INDEX就会发生改变
            int index = source.getSelectedIndex();
            if (index == -1) {
                return;
            }
            Component component = source.getComponentAt(index);
            if (component instanceof ILoad) {
                ((ILoad) component).load();
            }
            // Index 0 is the stock query tab, which is never saved as the preferred tab.
            if (StockBillPanel.this.getSelectedIndex() > 0) {
                try {
                    // The saved value is the panel's array position, not its tab position.
                    // initIndex reads it back through getStockType().getId() as an index into
                    // panels.
                    for (int i = 1; i < panels.length && i < StockType.stock_cost_correct.getId(); i++) {
                        if(component == panels[i]) {
                            ConfigProperties.setString(ConfigProperties.KEY_STOCK_TYPE, String.valueOf(i));
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

    }

    static String itemTitle0 = "序号,商品条码,商品名称,单位,规格,数量,单价,金额,  备注  ";

    static String itemTitle7 = "序号,商品条码,商品名称,单位,规格,生产日期,有效期,过期日期,  数量  ,  单价  ,    金额    ,        备注        ";

    static LocalDate initDate = LocalDate.now();
    static StockBillPanel billPanel;

    public static synchronized StockBillPanel getInstance() {
        if (billPanel == null) {
            // This runs only on first creation, before the constructor, so the panels built there
            // see a date one month before the class was loaded.
            initDate = initDate.minusMonths(1);
            billPanel = new StockBillPanel();
        }
        return billPanel;
    }

    /**
     * Tab positions shift when panels are hidden. Each panel's name records its current tab
     * position; for example, with panels 1 and 2 hidden, panels[3] is named "1".
     */
    private void initPermission() {
        this.removeAll();
        panels[0].setName("0");
        addTab(titleArray[0], panels[0]);
        String[] visablePermission = Common.stockItemsNameArray;
        int index = 0;
        for (int i = 1; i < titleArray.length; i++) {
            // Common.stockItemsNameArray is indexed with the same i as panels and titleArray, so
            // it must follow the same order.
            panels[i].setVisible(Common.isStockItemVisable(visablePermission[i]));
            if (panels[i].isVisible()) {
                index++;
                panels[i].setName("" + index);
                addTab(titleArray[i], panels[i]);
            }
        }
    }

    private void initIndex() {
        initPermission();
        int index = ConfigProperties.getStockType().getId();
        // A panel hidden by permission is never re-added after removeAll, so it has no parent and
        // the default selection is kept.
        if(panels[index].getParent() != null) {
            this.setSelectedIndex(Integer.valueOf(panels[index].getName()));
        }
    }

    @Override
    public void load() {
        ThreadTool.instance().execute(() -> {
            // This captures the selection before the rebuild; the panel loaded below is the one
            // selected after it.
            Component component = getSelectedComponent();
            if (StockListPanel.isInit()) {
                return;
            }
            try {
                // The finally block clears the flag even if initIndex throws, otherwise every
                // later change event and load would be skipped.
                StockListPanel.setInit(true);
                initIndex();
            } finally {
                StockListPanel.setInit(false);
            }
            if (component != null && component instanceof ILoad) {
                ((ILoad) getSelectedComponent()).load();
            }
        });
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Showing the panel reloads it, unless a rebuild is in progress, since that would start a
        // nested load.
        if (aFlag && !StockListPanel.isInit()) {
            load();
        }
    }

    //查询单据列表，未选中时默认选中第一行，再查询选中单据的明细
    private void refresh(JSumPageTable<?> tbAllocationList, OrderItemTable itemTable, Map<String, Object> params) {
        // Nothing is queried while tabs are being rebuilt.
        if (StockListPanel.isInit()) {
            return;
        }
        // A null params searches with whatever the table already holds; otherwise the given map is
        // used.
        if (params == null) {
            tbAllocationList.search();
        } else {
            tbAllocationList.search(params);
        }
        // This selects the first row only if nothing is selected yet, so a user's selection
        // survives a refresh.
        if (tbAllocationList.getRowCount() > 0 && tbAllocationList.getSelectedEntity() == null) {
            tbAllocationList.getSelectionModel().setLeadSelectionIndex(0);
            tbAllocationList.getSelectionModel().setSelectionInterval(0, 0);
            tbAllocationList.scrollRectToVisible(tbAllocationList.getCellRect(0, 0, true));
        }
        if (tbAllocationList.getSelectedEntity() != null) {
            IdObject orderDto = new IdObject();
            // This copies the id property by name from any row type, so this method works for
            // every bill DTO with an id getter.
            BeanUtils.copyProperties(tbAllocationList.getSelectedEntity(), orderDto);
            itemTable.search(orderDto.getId());
        } else {
            // Id 0 is passed when the list is empty or no row is selected.
            itemTable.search(Long.valueOf(0L));
        }
    }

    /**
     * This class only carries the id property for BeanUtils.copyProperties, which needs the getter
     * and setter below.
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

    static String itemTitle1 = "序号,商品条码,商品名称,单位,规格,数量,赠送数量,数量小计,单价,金额,备注";

    static String itemTitle6 = "序号,商品条码,商品名称,单位,规格,生产日期,有效期,过期日期,  数量  ,赠送数量,数量小计,  单价  ,    金额    ,        备注        ";

    static String itemTitle6_2 = "序号,商品条码,商品名称,单位,规格,生产日期,有效期,过期日期,  数量  ,赠送数量,数量小计,  单价  ,    金额    ,   零售价   ,  零售金额  ,  进销差额  ,        备注        ";

    static String itemTitle2 = "序号,商品条码,商品名称,单位,规格,库存数量,数量,单价,金额,内装数,总数量, 备注 ";

    static String itemTitle3 = "序号,商品条码,商品名称,单位,规格,数量,成本,金额, 备注 ";

    static String itemTitle4 = "序号,商品条码,商品名称,单位,规格,备份数量,盈亏数量,盘点数量,成本单价,盈亏金额,        备注        ";

    static String itemTitle5 = "序号,商品条码,商品名称,单位,规格,数量,成本,金额, 备注 ";
    
    static String packSplitStr = "商品,原材料";
    
    static String materialTableTitle = "原材料条码,原材料名称,数量,成本,总数量,总金额, 备注 ";

    class PurchaseReservationPanel extends JPanel implements ILoad  {
        private JLabel btnAdd;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnDelete;
        private JLabel btnExactSearch;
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
        private JSumPageTable<PurchaseReservationDto> tbAllocationList;
        private JTextField txtWaterCode;
        private JTextField txtNameOrBarcode;
        private PurchaseReservationType type;
        private OrderItemTable orderItemTable;
        private JPlaceholderText txtRemark;
        public PurchaseReservationPanel(PurchaseReservationType type) {
            this.type = type;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
            // The delete button is set visible after initComponents for both reservation types.
            btnDelete.setVisible(true);
        }

        @Override
        public void load() {
            doSearch();
        }
        
        private boolean isPurchase() {
            return type == PurchaseReservationType.Purchase;
        }
    }
}
