package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class StockBillPanel extends JTabbedPane implements ILoad{
    public static final String COMPONENT_NAME = StockBillPanel.class.getSimpleName();


    /**
     * 商品配货申请界面
     */
    class StockAllocationApplicationPanel extends JPanel implements ILoad {
        private StockAllocationType type;
        private OrderItemTable orderItemTable;
        private JComboBox<JOption> comboBoxShop;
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
        private JSumPageTable<StockAllocationDto> tbAllocationList;
        private JTextField txtWaterCode;


        private JOption[] initShopOption(){
            ShopEntity all = new ShopEntity();
            all.setName(MessageConstant.TEXT_ALL);
            all.setId(0);
            // Leaves out the logged-in user's own shop, so it can never be chosen as the other
            // side of a transfer.
            List<ShopEntity> shopEntities = ShopSynchronized.getAllShop().stream().filter(s->!ConfigProperties.getUserShop().getId().equals(s.getId())).collect(Collectors.toList());
            // The "all" entry goes at index 0 so that it is the default, filter-free choice.
            shopEntities.add(0,all);
            JOption[] shopOption = shopEntities
                    .stream().map(s -> new JOption(s.getName(), s.getId())).toArray(JOption[]::new);
            return shopOption;
        }


        private void bindListener(){
            tbAllocationList.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    // Acts only after a single click has loaded an order. Other shops' and
                    // finished applications are refused before the editor opens.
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
                        // A single click loads the detail rows for the selected application, which
                        // the double-click then uses.
                        orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
                    }
                    super.mouseClicked(e);
                }
            });

            btnSearch.addActionListener(e -> doSearch());
            // Reuses the listener registered just above, so both search buttons run the same
            // doSearch. This must stay after line 105, or index 0 will not exist.
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);

        }

        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime).forEach(c -> {
                // Only dates that are set are sent, as yyyy-MM-dd strings keyed by the picker's
                // name.
                if (c.getDate() != null){
				    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            Stream.of(cmbHandleEmployeeId
                    , cmbStatus
                    , cmbPurchaseEmployeeId
                    , cmbReviewEmployeeId).forEach(c -> {
                        // Index 0 is never sent as a filter; only a later selection adds a
                        // parameter.
                        if (c.getSelectedIndex() > 0) {
                            params.put(c.getName(), c.getSelectedItem().getIntValue());
                        }
                    });
            if (Utils.isNotEmpty(txtWaterCode.getText())){
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
			// The shop value is parsed as an int, so a non-numeric value throws. The "all" entry
			// has id 0 and fails greaterZero, so choosing it adds no shop filter.
			if (Utils.greaterZero(Integer.parseInt(comboBoxShop.getSelectItemStringValue()))){
			    // An allocation filters by the receiving shop; every other type filters by the
			    // sending shop.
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
                    // The static type is set before load so the detail panel builds for this tab's
                    // type.
                    StockAllocationApplicationDetailPanel.type = type;
                    StockAllocationApplicationDetailPanel.getInstance().load();
                    MainPanel.getInstance().changePanel("StockAllocationApplicationDetailPanel");
                }else{
                    // Toggles the exact-search panel. The quick search button stays visible only
                    // while that panel is hidden.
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

        public void load() {
            if (comboBoxShop != null){
                boolean changeShop = false;
                Integer shopId = ConfigProperties.getUserShop().getId();
                // The list never holds the user's own shop when it is built. Finding that shop
                // here means the user's shop has changed, so the options are rebuilt.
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
            // Searches on every load, whether or not the shop list was rebuilt.
            doSearch();
        }
    }

    class StockLossPanel extends JPanel implements ILoad{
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
            // Must follow initComponents, which is where btnDelete is expected to be assigned.
            btnDelete.setVisible(true);
        }
    }
}
