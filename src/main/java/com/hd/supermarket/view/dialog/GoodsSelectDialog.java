/*
 * Lets the user pick one commodity. The left side lists first-level categories after an extra "all
 * goods" entry, and the right side has a search field and a paged table of commodities read
 * through the SQLite service. Clicking a category label stores its id in the static categoryId and
 * reruns bindListener, which builds a tk.mybatis Example from the category and the search text and
 * reloads the table. The search button and the Insert key run the same query. Confirming passes
 * the selected Commodity to the static callback set by getInstance and disposes the dialog, and
 * since both statics are shared, the latest getInstance call wins.
 */
package com.hd.supermarket.view.dialog;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.event.SelectLabelListener;
import com.hd.supermarket.swing.event.SelectListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import tk.mybatis.mapper.entity.Example;

/**
 * 选择商品
 */
public class GoodsSelectDialog extends JBaseDialog {

    /**
     * Set by getInstance before construction and read only when the confirm button fires; being
     * static, a later getInstance call replaces it for any dialog still open.
     */
    private static ICallback<Commodity> commodityICallback;

    /**
     * Resets the shared category to -1, the all-goods entry, before building the UI, so a filter
     * left from an earlier dialog does not carry over.
     */
    protected GoodsSelectDialog() {
        super("商品选择");
        categoryId = -1;
        initComponents();
    }

    /**
     * Stores the callback before constructing the dialog because the confirm handler reads the
     * static field; the chosen commodity reaches the caller only through that callback.
     */
    public static void getInstance(ICallback<Commodity> commodityICallback) {
        GoodsSelectDialog.commodityICallback = commodityICallback;
        new GoodsSelectDialog();
    }

    /**
     * Builds both panels and the table, wires the search and confirm buttons, lays everything out
     * with GroupLayout and returns contentPanel.
     */
    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        leftPanel = new JPanel();
        rightPanel = new JPanel();
        txtSearch = new JTextField();
        btnSearch = new JButton();
        jScrollPane1 = new JScrollPane();


        // The getCategoryPanel call below replaces the leftPanel created above with a filled
        // category column; the layout further down reads the field afterwards, so it places that
        // replacement.
        contentPanel.setPreferredSize(new Dimension(790, 550));
        //左边
        getCategoryPanel();

        //右边
        txtSearch.setFont(new Font(Config.normalFontName, 0, 18));
        // Binding Insert to the search button makes the key rerun the same query as a click.
        HotKeyConfig.bindHotKey(btnSearch, KeyEvent.VK_INSERT, 0);

        btnSearch.setFont(new Font(Config.normalFontName, 0, 18));
        btnSearch.setText("确定");
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(ColorConfig.BORDER_COLOR);
        // Despite its 确定 label this button does not close the dialog; it only reruns bindListener
        // with the current text and category, while closing is done by btnConfirm.
        btnSearch.addActionListener(e -> {
            bindListener();
        });
        //内容面板
        contentTable = new JPageTable<Commodity>() {

            // Paging and filtering go to the commodity service, which receives the page request
            // and the Example built in bindListener.
            @Override
            public PageInfo<Commodity> getData(PageInfo<Commodity> pageInfo, Example example) {
                return GetSqlite.getInstance().getCommodityService().selectByPages(pageInfo, example);
            }

            @Override
            protected int[] getColumnPosition() {
                return new int[]{SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT};
            }

            @Override
            protected String[] getRowData(Commodity commodity) {
                // Column order must match getColumnNames and getColumnPosition: barcode, name,
                // unit, then the retail price in its toString form.
                return new String[]{
                        commodity.getBarCode(),
                        commodity.getName(),
                        commodity.getPackingUnit(),
                        commodity.getRetailPrice().toString(),
                };
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{130, 280, 80};
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        "条码",
                        "名称",
                        "单位",
                        "零售价",
                };
            }
        };
        JPanel conentPanel = contentTable.getConentPanel();
        jScrollPane1.setViewportView(conentPanel);
        // Runs after events already queued on the event thread; with rows present it selects the
        // last row and then moves the lead index to 0, and with an empty table it does nothing.
        SwingUtilities.invokeLater(() -> {
            if (contentTable.getRowCount() > 0) {
                contentTable.setRowSelectionInterval(contentTable.getRowCount() - 1, contentTable.getRowCount() - 1);
                contentTable.getSelectionModel().setLeadSelectionIndex(0);
            }
        });
        // When nothing is selected the lead index is set to 0 before getSelectedEntity is read;
        // whatever it returns is passed to the shared callback and the dialog is disposed.
        btnConfirm.addActionListener(e -> {
            if (contentTable.getSelectedRow() < 0) {
                contentTable.getSelectionModel().setLeadSelectionIndex(0);
            }
            Commodity selectedEntity = contentTable.getSelectedEntity();
            commodityICallback.confirm(selectedEntity);
            dispose();
        });

        //右边布局
        GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        // The search field is fixed at 480 and the button at 80 wide, with a stretchable gap
        // between them, and the scroll pane spans the full width below.
        rightPanelLayout.setHorizontalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(rightPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1)
                                        .addGroup(rightPanelLayout.createSequentialGroup()
                                                .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 480, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        // Field and button share a baseline row 40 high; the scroll pane takes the remaining
        // height, preferring 571.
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
        // The category column keeps its preferred width, 175 from getCategoryPanel, while the
        // right panel takes any extra width.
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
     * Rebuilds leftPanel with one label per first-level category, after a 全部商品 entry with id -1.
     * Each label's name carries its category id as text, which findSite parses back with
     * Integer.valueOf, so every id must fit in an Integer.
     */
    public void getCategoryPanel() {
        leftPanel = new JPanel();
        leftPanel.setPreferredSize(new Dimension(175, 500));
        leftPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        leftPanel.setBorder(App.Swing.RIGHT_BORDER);

        //类别左边
        Example example = new Example(CommodityClassify.class);
        example.and().andEqualTo("level", 1);//一级
        List<CommodityClassify> commodityClassifies = GetSqlite.getInstance().getCommodityClassifyService().selectByExample(example);
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setId(-1L);
        commodityClassify.setName("全部商品");
        // Inserting at index 0 makes the all-goods label first, so the loop highlights it,
        // matching the -1 that categoryId is reset to.
        commodityClassifies.add(0, commodityClassify);

        for (CommodityClassify classify : commodityClassifies) {
            JLabel lbl = new JLabel(classify.getName());
            lbl.setName(Utils.toString(classify.getId()));
            lbl.setPreferredSize(new Dimension(174, 35));
            lbl.setOpaque(true);
            lbl.setHorizontalAlignment(SwingConstants.CENTER);
            lbl.addMouseListener(siteMouse);
            // Identity comparison with element 0 styles only the all-goods label as selected,
            // which also records it as the listener's selected label.
            if (classify == commodityClassifies.get(0)) {
                siteMouse.selectedStyle(lbl);
            }
            leftPanel.add(lbl);
        }
    }

    /**
     * One listener shared by every category label; it remembers the selected label, whose name
     * findSite reads.
     */
    SelectLabelListener siteMouse = new SiteMouseListener();

    /**
     * Selected labels get the select background with orange top and bottom lines; others get no
     * border and the parent's background. Hover tinting skips the selected label so its highlight
     * is not overwritten.
     */
    class SiteMouseListener extends SelectLabelListener {

        @Override
        public void selectedStyle(JLabel lbl) {
            lbl.setBackground(SelectListener.DEFAULT_SELECT_BACKGROUND);
            lbl.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, ColorConfig.COMMON_ORANGE));
            selected = lbl;
        }

        @Override
        public void basicStyle(JLabel lbl) {
            lbl.setBorder(null);
            // The background is copied from the parent at call time, so the label must already be
            // in a panel or getParent returns null.
            lbl.setBackground(lbl.getParent().getBackground());
        }

        @Override
        public void mousePressed(JLabel lbl) {
            // findSite takes the category from getSelected() on the listener rather than from lbl.
            findSite();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (e.getComponent() != selected) {
                e.getComponent().setBackground(Utils.RGB(230));
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (e.getComponent() != selected) {
                e.getComponent().setBackground(e.getComponent().getParent().getBackground());
            }
        }
    }

    /**
     * This is static and is reset to the "all goods" entry each time a dialog is built, matching
     * the highlight on the first label.
     */
    private static Integer categoryId = -1;

    /**
     * For example, pressing 全部商品 parses "-1", stores -1 in the shared categoryId and reruns the
     * query.
     */
    public void findSite() {
        Integer equipmentType = Integer.valueOf(siteMouse.getSelected().getName());
        categoryId = equipmentType;
        bindListener();
    }

    @Override
    protected void bindHotKey() {
        super.bindHotKey();
        // Needs contentTable, so contentPanel must already have built it.
        HotKeyConfig.bindHotKey(contentTable);
    }

    @Override
    public void bindListener() {
        super.bindListener();

        Example example = new Example(Commodity.class);
        // Example, category 5 and text 69: (classifyId1=5 AND barCode LIKE '69%') OR
        // (classifyId1=5 AND code LIKE '69%') OR (classifyId1=5 AND name LIKE '%69%') OR
        // (classifyId1=5 AND spell LIKE '%69%'). Every group repeats the category test because
        // tk.mybatis joins criteria groups with OR, so a group without it would match other
        // categories. With empty text only the category test remains.
        if(categoryId.compareTo(Utils.ZERO) == 1) {
            Example.Criteria criteria = example.createCriteria();
            criteria.andEqualTo("commodityClassifyId1", categoryId);
            if(Utils.isNotEmpty(txtSearch.getText())){
                criteria.andLike("barCode", txtSearch.getText() + "%");
                example.or().andEqualTo("commodityClassifyId1", categoryId).andLike("code", txtSearch.getText() + "%");

                example.or().andEqualTo("commodityClassifyId1", categoryId).andLike("name", "%" + txtSearch.getText() + "%");
                example.or().andEqualTo("commodityClassifyId1", categoryId).andLike("spell", "%" + txtSearch.getText() + "%");
            }

        }else{

            // Without a category, barCode and code match by prefix and name and spell anywhere;
            // empty text gives % and %%, which match every non-null value, so all goods are
            // listed.
            example.or().andLike("barCode", txtSearch.getText() + "%");
            example.or().andLike("code", txtSearch.getText() + "%");

            example.or().andLike("name", "%" + txtSearch.getText() + "%");
            example.or().andLike("spell", "%" + txtSearch.getText() + "%");

        }

        // The page is reset before the new Example is searched, and the lead selection goes back
        // to row 0 after the reload.
        contentTable.firstPage();
        contentTable.search(example);
        contentTable.getSelectionModel().setLeadSelectionIndex(0);
    }

    private JButton btnSearch;
    private JPanel contentPanel;
    /**
     * Created in contentPanel and used by bindHotKey, bindListener and the confirm handler, so
     * contentPanel must run before any of them.
     */
    private JPageTable<Commodity> contentTable;
    private JScrollPane jScrollPane1;
    private JPanel leftPanel;
    private JPanel rightPanel;
    /**
     * Read afresh on each bindListener call and put into the LIKE patterns as typed, so a % or _
     * entered by the user acts as a SQL wildcard.
     */
    private JTextField txtSearch;
}
