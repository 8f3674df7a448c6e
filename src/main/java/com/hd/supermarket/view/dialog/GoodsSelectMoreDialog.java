/*
 * Shows a dialog for choosing one or more goods from the stock list and hands the chosen rows to a
 * callback supplied by the caller. A static getInstance stores the callback and builds the dialog,
 * and the constructor decides whether purchase prices may be shown before any components are
 * built. The left category list and the search box both lead to bindListener, which turns the
 * shared static categoryId and the typed text into JSON criteria for a paged table that loads its
 * rows through StockSynchronized. Confirm maps the selected table rows back to their GoodsStockDto
 * objects, passes them to the callback and closes the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.event.SelectLabelListener;
import com.hd.supermarket.swing.event.SelectListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import tk.mybatis.mapper.entity.Example;

// 有库存的商品选择确定
public class GoodsSelectMoreDialog extends JBaseDialog {
    /**
     * Static, so it is shared by every instance: the most recent getInstance call decides which
     * callback any open dialog's confirm button reaches.
     */
    private static ICallback<List<GoodsStockDto>> commodityICallback;
    private JButton btnSearch;                  //搜索按钮
    private JPanel contentPanel;
    private JPageTable2<GoodsStockDto> contentTable;
    private JScrollPane jScrollPane1;
    private JPanel leftPanel;
    private JPanel rightPanel;
    private JTextField txtSearch;
    /**
     * Static as well; the no-argument constructor clears it to null and the other constructor
     * overwrites it, so a value left by an earlier dialog is never reused. contentPanel reads it
     * to prefill the search box.
     */
    private static String searchText;
    /**
     * Static and shared by every instance; each new dialog resets it to -1, which stands for the
     * "全部商品" entry.
     */
    private static Integer categoryId=-1;
    /**
     * Shown in the purchase-price column in place of the real value when isCheckPurchase is false.
     */
    private String hide="*";//隐藏内容
    /**
     * Decided once by setPriceHide, before any table row is rendered.
     */
    private boolean isCheckPurchase = false;//是否可查看进价

    /**
     * setPriceHide runs before initComponents, so the permission is already known by the time the
     * table's rows are built.
     */
    protected GoodsSelectMoreDialog() {
        super("库存商品选择");
        searchText=null;
        categoryId=-1;
        setPriceHide();
        initComponents();
    }
    protected GoodsSelectMoreDialog(String searchText) {
        super("库存商品选择");
        // Although written through this, the field is static, so this sets the shared value that
        // contentPanel reads.
        this.searchText=searchText;
        categoryId=-1;
        setPriceHide();
        initComponents();
    }
    /**
     * The callback must be stored before construction because the confirm listener reads the
     * static field, not a copy.
     */
    public static void getInstance(ICallback<List<GoodsStockDto>> iCallback) {
        commodityICallback = iCallback;
        new GoodsSelectMoreDialog();
    }

    public static void getInstance(ICallback<List<GoodsStockDto>> iCallback, String txtOrNull) {
        commodityICallback = iCallback;
        new GoodsSelectMoreDialog(txtOrNull);
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        leftPanel = new JPanel();//左边面板
        rightPanel = new JPanel();
        txtSearch = new JTextField();
        btnSearch = new JButton();
        jScrollPane1 = new JScrollPane();
        contentPanel.setPreferredSize(new Dimension(790, 550));
        // Replaces the leftPanel created two lines above with the category list; the GroupLayout
        // below places this replacement.
        getCategoryPanel();
        txtSearch.setFont(new Font(Config.normalFontName, Font.PLAIN, 18));
        HotKeyConfig.bindHotKey(btnSearch,155,0);
        btnSearch.setFont(FontConfig.basicFont);
        btnSearch.setText("搜索(Ins)");
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(ColorConfig.BORDER_COLOR);
        btnSearch.addActionListener(e -> bindListener());
        HotKeyConfig.bindHotKey(btnSearch, 155, 0);
        contentTable = new JPageTable2<GoodsStockDto>() {
            @Override
            public List<GoodsStockDto> getData(Pages<?> page) {
                return StockSynchronized.findGoodsStockList(page);
            }

            @Override
            protected String[] getRowData(GoodsStockDto goodsStockDto) {
                // The array order must match getColumnNames. The purchase price becomes the "*"
                // mask unless the user may see it.
                String[] rowData = {goodsStockDto.getBarcode(),
                        goodsStockDto.getGoodsName(),
                        goodsStockDto.getSalesPrice().toString(),
                        isCheckPurchase?goodsStockDto.getPurchasePrice().toString():hide,
                        goodsStockDto.getRemainCount().toString()};//转换为行
                return rowData;
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{200, 200, 60,60};
            }

            @Override
            protected String[] getColumnNames() {
                String[] columnName = {"条码", "名称", "零售价","进价", "库存"};//标题
                return columnName;
            }
        };
        //设置多选
        ListSelectionModel model = contentTable.getSelectionModel();
        // Allows several separate row ranges to be selected, so one confirm can return many goods.
        model.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // One renderer instance type serves both the header and the body cells, so a column
        // heading is aligned the same way as its values.
        contentTable.getTableHeader().setDefaultRenderer(new tableHeaderRenderer());
        contentTable.setDefaultRenderer(Object.class, new tableHeaderRenderer());
        JPanel conentPanel = contentTable.getConentPanel();
        jScrollPane1.setViewportView(conentPanel);

        btnConfirm.addActionListener(e -> {
            // 默认focus行
            if (contentTable.getSelectedRow() < 0) {
                // When no row is selected, the lead index is moved to the first row before the
                // selection is read.
                contentTable.getSelectionModel().setLeadSelectionIndex(0);
            }
            List<GoodsStockDto> results = contentTable.getResults();
            int[] selectedRows = contentTable.getSelectedRows();
            List<GoodsStockDto> goodsStockDtoList=new ArrayList<>();
            // Each selected row index is used directly as an index into getResults(), which relies
            // on the table rows being in the same order as that list.
            for (int selectedRow : selectedRows) {
                GoodsStockDto goodsStockDto = results.get(selectedRow);
                goodsStockDtoList.add(goodsStockDto);
            }
            // The callback receives one entry for each selected row; the dialog is disposed only
            // after the callback returns.
            commodityICallback.confirm(goodsStockDtoList);
            dispose();
        });

        //有初始搜索内容时带入搜索框
       if(Utils.isNotEmpty(searchText)){
           // doClick fires the search button's action listener, so bindListener runs at once and
           // the dialog opens already filtered by the passed text.
           txtSearch.setText(searchText);
           //执行查询
           btnSearch.doClick();
       }

        // The search field is fixed at 480 wide and the button at 100, both 40 high; the gap
        // between them and the scroll pane absorb the extra space.
        GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(rightPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1)
                                        .addGroup(rightPanelLayout.createSequentialGroup()
                                                .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 480, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        rightPanelLayout.setVerticalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(rightPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(rightPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 571, Short.MAX_VALUE))
        );
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(leftPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(leftPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        return contentPanel;
    }

    /**
     * 构建左侧商品大类列表,首项为全部商品
     */
    public void getCategoryPanel() {
        // Builds the panel afresh on every call; the labels are fixed at 174 wide inside a
        // 175-wide panel, so FlowLayout stacks them one per row.
        leftPanel = new JPanel();
        leftPanel.setPreferredSize(new Dimension(175, 500));
        leftPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        leftPanel.setBorder(App.Swing.RIGHT_BORDER);
        Example example = new Example(CommodityClassify.class);
        // Only categories whose level equals 1 are listed.
        example.and().andEqualTo("level", 1);
        List<CommodityClassify> commodityClassifies = GetSqlite.getInstance().getCommodityClassifyService().selectByExample(example);
        CommodityClassify commodityClassify = new CommodityClassify();
        // Synthetic entry with id -1, matching the categoryId that both constructors set, so the
        // initial highlight and the initial query agree.
        commodityClassify.setId(-1L);
        commodityClassify.setName("全部商品");
        // Inserting at index 0 needs the list returned by selectByExample to be modifiable.
        commodityClassifies.add(0, commodityClassify);
        //获取商品大类数据添加到左侧
        for (CommodityClassify classify : commodityClassifies) {
            JLabel lbl = new JLabel(classify.getName());
            // The label's name carries the category id as text; findSite parses it back with
            // Integer.valueOf, so it must stay a plain integer string.
            lbl.setName(Utils.toString(classify.getId()));
            lbl.setPreferredSize(new Dimension(174, 35));
            lbl.setOpaque(true);
            lbl.setHorizontalAlignment(SwingConstants.CENTER);
            lbl.addMouseListener(siteMouse);
            // Identity comparison with the first element highlights only the "全部商品" label when the
            // dialog opens.
            if (classify == commodityClassifies.get(0)) {
                siteMouse.selectedStyle(lbl);
            }
            leftPanel.add(lbl);
        }
    }


    /**
     * Field initializers run before the constructor body, so this listener exists when
     * getCategoryPanel attaches it to the labels.
     */
    SelectLabelListener siteMouse = new SiteMouseListener();

    class SiteMouseListener extends SelectLabelListener {
        /**
         * 选中风格
         *
         * @param lbl
         */
        @Override
        public void selectedStyle(JLabel lbl) {
            // 选中背景
            lbl.setBackground(SelectListener.DEFAULT_SELECT_BACKGROUND);
            // A one-pixel orange line above and below marks the selected label; recording it in
            // selected lets the hover handlers leave it alone.
            lbl.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, ColorConfig.COMMON_ORANGE));
            selected = lbl;
        }

        /**
         * 基本风格
         *
         * @param lbl
         */
        @Override
        public void basicStyle(JLabel lbl) {
            // 恢复默认背景
            lbl.setBorder(null);
            // Restores the parent's colour, so the label must already be added to a container when
            // this is called.
            lbl.setBackground(lbl.getParent().getBackground());
        }

        /**
         * 鼠标选择功能
         *
         * @param lbl
         */
        @Override
        public void mousePressed(JLabel lbl) {
            // The lbl argument is not used; findSite reads the category from the listener's
            // getSelected() instead.
            findSite();
        }

        /**
         * 鼠标移入
         */
        @Override
        public void mouseEntered(java.awt.event.MouseEvent evt) {
            // Hover shading (grey 230) is skipped for the selected label so its selected
            // background is kept.
            if (evt.getComponent() != selected) {
                evt.getComponent().setBackground(Utils.RGB(230));
            }
        }

        @Override
        public void mouseExited(java.awt.event.MouseEvent evt) {
            if (evt.getComponent() != selected) {
                // Leaving a label that is not selected puts back the panel's own background.
                evt.getComponent().setBackground(evt.getComponent().getParent().getBackground());
            }
        }
    }

    /**
     * 按选中的商品大类进行查询
     */
    public void findSite() {
        // Example: clicking a label named "12" stores 12 in the shared categoryId and reruns the
        // search; the "全部商品" label stores -1.
        Integer equipmentType = Integer.valueOf(siteMouse.getSelected().getName());
        //获取大类id确定搜索
        categoryId=equipmentType;
        //搜索
        bindListener();
    }

    @Override
    protected void bindHotKey() {
        super.bindHotKey();
        // Adds the table's own key bindings after the base dialog's.
        HotKeyConfig.bindHotKey(contentTable);
    }

    @Override
    public void bindListener() {
        super.bindListener();
        JSONObject jsonObject=new JSONObject();
        // Integer.compareTo returns exactly 1 when categoryId is greater, so this branch runs only
        // for a category id above Utils.ZERO. In it the text is added only if non-empty; for
        // example category 5 with an empty box sends just bigCategoryId 5.
        if(categoryId.compareTo(Utils.ZERO) == 1){
            jsonObject.put("bigCategoryId", categoryId);
            if (Utils.isNotEmpty(txtSearch.getText())) {
                jsonObject.put("nameOrCodeOrBarcode", txtSearch.getText());
            }
        } else {
            // Without a category filter the text is always sent, even when it is empty.
            jsonObject.put("nameOrCodeOrBarcode", txtSearch.getText());
        }
        contentTable.search(jsonObject);
        // After each search the lead index goes back to the first row of the new result.
        contentTable.getSelectionModel().setLeadSelectionIndex(0);
    }

    //文字左对齐,数值列右对齐
    class tableHeaderRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel lblColumn1 = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            lblColumn1.setHorizontalAlignment(SwingConstants.LEFT);
            // Columns from index 2 on are the retail price, purchase price and stock columns,
            // which are right-aligned; barcode and name stay left-aligned.
            if (column >= 2) {
                // 数值
                lblColumn1.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            return lblColumn1;
        }
    }
    private void setPriceHide() {
        //查找权限验证合法性  是否隐藏进货价
        UserThronesEntity userThronesEntity = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId());
        // A user whose identity equals Utils.ONE may always see purchase prices; any other user
        // needs a checkPurchase value equal to Utils.ONE in the permission record.
        if(Utils.ONE.equals(Session.currentSession().getUser().getIdentity())){
            isCheckPurchase = true;
        }else{
            isCheckPurchase = Utils.ONE.equals(userThronesEntity.getCheckPurchase());
        }
    }
}
