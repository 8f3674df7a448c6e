/*
 * Shows a list of commodities in a table and hands the rows the user picks to a caller-supplied
 * callback. The static loadDialog methods store the list, the callback and an optional exit
 * callback in static fields, then build the dialog, whose table reads back that list. Each row has
 * a checkbox cell that mouse clicks toggle. The confirm button collects checked rows, or the
 * selected row if none are checked, applies the callback and records its answer in the static
 * result. The type value picks the mode: 0 shows a search box that reloads the list from local
 * commodity data, 1 hides it, and 2 relabels the buttons and shows an extra F1 button. dispose
 * clears the static fields.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

/**商品查询窗口
 */
@SuppressWarnings("serial") 
public class SearchCommodityDialog extends JBaseDialog {
    private static String title = "商品查询";
    private static String title2 = "商品已存在";
    private static String barCode = "条码";
    private static String exit = "退出";
    private static String add = "F1: 继续添加";
    private static String code = "编码";
    private static String name = "名称";
    private static String spell = "简拼";
    private static String retailPrice = "价格";
    private static String memberPrice = "会员价格";
    private static String unit = "单位";
    private static String origin = "产地";
    private static String stock = "库存";
    /**
     * Shared with the anonymous table's getData, so whatever list is stored here is what the table
     * shows; search replaces it, and dispose nulls it.
     */
    private static List<Commodity> commodityList;
    private static Function<List<Commodity>, Boolean> callback;
    private static ICall exitCallback;
    /**
     * Initial text of the search box, already trimmed and upper-cased by loadDialog.
     */
    private static String originalQuery;

    private JDataTable<Commodity> table;
    private JTextField txtSearch;
    /**商品库存明细集合*/
    private static Map<Long, BigDecimal> goodsStockMap;
    private JButton btnAdd;
    /**
     * Read only by pack and setMaskLayerVisible; type 1 comes from the two- and three-argument
     * loadDialog overloads and hides the search box.
     */
    private int type = 0;//0显示搜索框 2商品已存在
    /**
     * Reset to false by every loadDialog call, then set by the confirm and F1 buttons; cancel
     * leaves it false.
     */
    private static boolean result = false;

    public SearchCommodityDialog() {
        this(title, 0);
    }

    public SearchCommodityDialog(int type) {
        this(title, type);
    }

    /**
     * Used by loadDialog with type 2 to pass the "already exists" title instead of the default.
     */
    public SearchCommodityDialog(String title, int type) {
        super(title);
        this.type = type;
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        table = new JDataTable<Commodity>() {
            @Override
            protected void initComponents() {
                super.initComponents();
                
                getTableHeader().setFont(FontConfig.boldFont);
            }

            @Override
            protected int[] getColumnPosition() {
                // One alignment per column, in the same order as getColumnNames, getColumnWidth
                // and getRowData; all four arrays have eight entries and must change together.
                return new int[]{
                		SwingConstants.CENTER,
                		SwingConstants.LEFT,
                		SwingConstants.LEFT,
                		SwingConstants.RIGHT,
                		SwingConstants.RIGHT,
                		SwingConstants.CENTER,
                		SwingConstants.CENTER,
                		SwingConstants.RIGHT
                };
            }

            @Override
            protected List<Commodity> getData(Map<String, Object> params) {
                return commodityList;
            }

            @Override
            protected String[] getRowData(Commodity commodity) {
            	// Runs one stock lookup per commodity each time a row is built, so refreshing a
            	// long list queries the stock service once per row.
            	GoodsStockDto goodsStockDto = 
            			GetSqlite.getInstance().getGoodsStockService()
            			.selectByPrimaryKey(commodity.getId());
            	// A commodity with no stock record shows a stock of zero instead of failing.
            	BigDecimal count = BigDecimal.ZERO;
            	if(goodsStockDto != null)
            		count = goodsStockDto.getPackageRemainCount();
                // The first cell is HTML checkbox markup; the click listener and the confirm
                // button recognise checked rows only by this exact string, so any edit must match
                // theirs.
                return new String[]{
                		"<html><input type='checkbox' ></html>",
                		commodity.getBarCode(),
                		commodity.getName(),
                		Utils.formatMoney(commodity.getRetailPrice()), 
                		Utils.formatMoney(
                				commodity.getMemberPrice() != null
                				&& Utils.greaterZero(commodity.getMemberPrice()) ?
                				commodity.getMemberPrice() : 
                					commodity.getRetailPrice()
                		),
                		commodity.getPackingUnit(),
                		commodity.getPlaceOfOrigin(),
                		Utils.formatMoney(count)
                };
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{30, 200, 250, 80, 80, 80, 180, 60};
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{"", barCode, name, retailPrice, memberPrice, unit, origin, stock};
            }
        };
        //表单鼠标事件
        table.addMouseListener(new MouseAdapter() {
//        	鼠标第一次点击，所点的行会被选中，再点一次会解除选中，变成未选中状态
        	@Override
        	public void mouseClicked(MouseEvent e) {
        		// Toggles the clicked row's checkbox: a checked cell is reset to unchecked and the
        		// row leaves the selection, any other cell becomes checked and the row becomes the
        		// lead selection.
        		int index = table.getSelectedRow();
        		if(table.getValueAt(index, 0) ==
        				"<html><input type='checkbox' checked='checked'></html>") {
        			table.getModel().setValueAt(
        					"<html><input type='checkbox' ></html>", index, 0);
        			table.getSelectionModel().removeIndexInterval(index, index);
        		}else {
        			table.getModel().setValueAt(
        					"<html><input type='checkbox' checked='checked'></html>", index, 0);
        			table.getSelectionModel().setLeadSelectionIndex(index);
        		}
        	}
        });
        //默认选中第一行
        table.search();
        table.setRowSelectionInterval(0, 0);
        table.getSelectionModel().setLeadSelectionIndex(0);
        JScrollPane panel = table.getJScrollPane();

        //搜索文本框
        txtSearch = new JTextField(originalQuery);
        txtSearch.setFont(FontConfig.basicFont);
        // The keyboard label runs the same search as typing in the box.
        JLabel lblKeyboard = Common.createKeyboard(txtSearch, txt -> doSearchAction());


        JPanel contentPanel = new JPanel();
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(panel, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(txtSearch)
                        						.addComponent(lblKeyboard)))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup()
                                        .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        				.addComponent(lblKeyboard, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(panel, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                                .addContainerGap())
        );
        contentPanel.setPreferredSize(new Dimension(1005, 400));
        return contentPanel;
    }

    @Override
    protected void bindHotKey() {
        super.bindHotKey();
        // Binds F1 to the add button in every mode, although pack makes that button visible only
        // for type 2.
        HotKeyConfig.bindHotKey(table);
        //F1继续添加
        HotKeyConfig.bindHotKey(btnAdd, KeyEvent.VK_F1, 0);
    }

    @Override
    protected void initBtnPanelLayout() {
        // Hidden until pack runs for type 2.
        btnAdd = new JConfirmButton(add);
        btnAdd.setVisible(false);

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnAdd, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
    }

    @Override
    protected void bindListener() {
        super.bindListener();

        btnConfirm.addActionListener(e -> {
        	//选中
            List<Commodity> selectedList = new ArrayList<>();
            //检查全部checkbox
            for(int i=0;i<table.getRowCount();i++) {
            	if("<html><input type='checkbox' checked='checked'></html>"
            			.equals(table.getModel().getValueAt(i, 0))) {
            		selectedList.add(commodityList.get(i));
            	}
            }
            // When nothing is checked, the selected row is used instead; if no row is selected,
            // the first row is picked.
            if(selectedList.isEmpty()) {
            	//没有勾选
            	if (table.getSelectedRow() < 0 && table.getRowCount() > 0) {
                    table.getSelectionModel().setLeadSelectionIndex(0);
                }
            	//得到选中行
            	Commodity commodity = table.getSelectedEntity();
            	if (commodity != null) {
            		selectedList.add(commodity);
            	}
            }
            // Nothing checked and no row selected: the user is told and the dialog stays open.
            if(selectedList.isEmpty()) {
            	MessageDialog.show(MessageConstant.MSG_ORDER_ITEM_NULL);
            	return;
            }
            //执行回调
            result = callback.apply(selectedList);
            dispose();
        });
        btnAdd.addActionListener(e -> {
            // Closes with result true without applying the callback.
            result = true;
            dispose();
        });
        // Every edit to the search text reruns the search.
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                doSearchAction();
            }
        });
        
        btnCancel.addActionListener(e -> {
            // Runs the exit callback first, because dispose clears that field.
            if (exitCallback != null) exitCallback.call();
            dispose();
        });
    }

    /**
     * Upper-cases the trimmed text before searching local data. A successful search replaces the
     * shared list and selects its first row when it has one. Empty text or a failed search clears
     * the current list in place; if search has not yet replaced it, that is the list the caller
     * passed to loadDialog.
     */
    private void doSearchAction() {
        String searchContent = txtSearch.getText().trim().toUpperCase();
        if (Utils.isNotEmpty(searchContent)) {
            //查询本地商品数据
            ServiceResult<List<Commodity>> result = GetSqlite.getInstance().getCommodityService().searchLocal(searchContent, true);
            if (result.isSuccess()) {
                commodityList = result.getResult();
                table.search();
                if (commodityList.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.getSelectionModel().setLeadSelectionIndex(0);
                }
                return;
            }
        }

        commodityList.clear();
        table.search();
    }

    @Override
    public void pack() {
        super.pack();
        txtSearch.setVisible(false);
        if (type == 0)
            txtSearch.setVisible(true);
        if (type == 2) {
            btnConfirm.setText("ENTER: 销售");
            btnCancel.setText("ESC: " + exit);
            btnAdd.setVisible(true);
        }
    }
    //查询窗口展示有回调，显示搜索文本框
    public synchronized static void loadDialog(String query, List<Commodity> commodities, Function<List<Commodity>, Boolean> callback) {
        Objects.requireNonNull(callback, "callback is null");
        result = false;
        if (query == null)
            query = "";
        originalQuery = query.trim().toUpperCase();
        commodityList = commodities;
        if (Utils.isEmpty(commodityList))
            return;
        if (commodityList.size() == 1) {
            callback.apply(commodityList);
            return;
        }
        SearchCommodityDialog.callback = callback;
        new SearchCommodityDialog();
    }
    //类型为1，隐藏搜索文本框
    //只有唯一一个商品则直接执行回调
	public synchronized static boolean loadDialog(List<Commodity> commodities,
			Function<List<Commodity>, Boolean> callback) {
        // Type 1, so the dialog opens without the search box.
        return loadDialog(1, commodities, callback);
    }
  	/**
  	 * Returns false for a null or empty list. For one commodity it returns the callback's answer
  	 * directly. Otherwise it returns whatever result holds once the dialog's constructor has
  	 * returned.
  	 */
  	public synchronized static boolean loadDialog(int type, List<Commodity> commodities,
  			Function<List<Commodity>, Boolean> callback) {
          Objects.requireNonNull(callback, "callback is null");
          result = false;
          originalQuery = "";
          commodityList = commodities;
          if (Utils.isEmpty(commodityList))
              return false;
          if (commodityList.size() == 1)
              return callback.apply(commodityList);
          SearchCommodityDialog.callback = callback;
          new SearchCommodityDialog(type);
          return result;
	}
	/**
	 * Unlike the other overloads, type 2 opens the dialog even for a single commodity and uses the
	 * "already exists" title. The exit callback is run only by the cancel button.
	 */
	public synchronized static boolean loadDialog(int type, List<Commodity> commodities,
  			Function<List<Commodity>, Boolean> callback, ICall exitCallback) {
          Objects.requireNonNull(callback, "callback is null");
          result = false;
          originalQuery = "";
          commodityList = commodities;
          if (Utils.isEmpty(commodityList))
              return false;
          if (type != 2 && commodityList.size() == 1)
              return callback.apply(commodityList);
          SearchCommodityDialog.callback = callback;
          SearchCommodityDialog.exitCallback = exitCallback;
          String t = title;
          if (type == 2) {
        	  t = title2;
          }
          new SearchCommodityDialog(t, type);
          return result;
	}
    
    /**
     * 重写
     */
    @Override
    protected void setMaskLayerVisible(boolean visible) {
        // Type 2 dialogs never toggle the mask layer.
        if (type == 2)
            return;
        super.setMaskLayerVisible(visible);
    }

    @Override
    public void dispose() {
        // Clears the static state so that the next loadDialog call starts without the previous
        // dialog's list or callbacks.
        exitCallback = null;
        callback = null;
        commodityList = null;
        goodsStockMap = null;
        super.dispose();
    }
}
