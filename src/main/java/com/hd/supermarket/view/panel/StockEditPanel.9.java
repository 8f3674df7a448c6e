package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AddCommodityClassifyDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import tk.mybatis.mapper.entity.Example;

public class StockEditPanel extends JPanel implements ILoad {

    static String addIcon = "add.png";
    /**
     * Static, so it is shared by every instance. Its id is read on each category click.
     */
    private static ShopEntity userShop;
    /**
     * Passed to every goods search made here.
     */
    protected List<Long> excludeIds;

    protected int includePackage = 1;

    protected String query;
    /**
     * 按键的间隔
     */
    protected int vGap = 5;

    /**
     * 一级分类
     */
    private int classifyCount;
    private long classifyId;
    private Long minClassifyId;

    /**
     * 单个商品的尺寸
     */
    int commodityItemHeight = 110;
    int commodityItemWidth = 110;
    /**
     * 垂直和水平间隔
     */
    int commodityVGap;
    int commodityHGap;
    /**
     * 每页个数
     */
    int commodityXCount;
    int commodityYcount;
    /**
     * 当前几页
     */
    private int classifyPage = 1;
    private int minClassifyPage = 1;
    protected static StockType stockType;
    /**
     * 商品翻页信息
     */
    private PageInfo<GoodsDto> goodsPageInfo;
    protected JPanel commodityPanel;
    /**
     * 一级分类
     */
    private JPanel classifyPanel;
    /**
     * 二级分类
     */
    private JPanel minClassifyPanel;

    /**
     * Supplies the company, price type and percent used by every goods search here.
     */
    protected StockOrderPanel stockOrderPanel;

    private void refreshCommodityPanel(PageInfo<GoodsDto> newPageInfo) {
        if (commodityPanel == null) {
            return;
        }
        if (newPageInfo != null) {
            goodsPageInfo = newPageInfo;
        }

        int size = commodityXCount * commodityYcount;
        int count = 0;
        Component components[] = commodityPanel.getComponents();
        // The grid is built only on the first call, from the counts worked out at that time. Later
        // calls reuse the same cells, so changing the counts afterwards does not resize the grid.
        if (components.length == 0) {
            commodityPanel.setLayout(new GridLayout(commodityYcount, commodityXCount, 5, 5));
            for (int i = 0; i < size; i++) {
                commodityPanel.add(createCommodityItemPanel());
            }
            components = commodityPanel.getComponents();
        }
        if (goodsPageInfo == null || goodsPageInfo.getList() == null) {
            return;
        }
        // 还有下一页时留出最后一格放翻页
        if (goodsPageInfo.getTotal() > goodsPageInfo.getPageNum() * goodsPageInfo.getPageSize()) {
            size = size - 1;
        }

        for (int i = 0; i < size && i < goodsPageInfo.getList().size(); i++) {
            initCommodityItemPanel((JPanel) components[count++], goodsPageInfo.getList().get(i));
        }
        // Blanks out cells left over from a longer previous page, up to but not including the last
        // cell.
        for (; count < size - 1; ) {
            initCommodityItemPanel((JPanel) components[count++]);
        }


        // The last cell stays blank only when everything fits on page one. Otherwise it gets the
        // paging item, even on the final page. Example: 12 cells, page size 11, 30 goods. Pages 1
        // and 2 show 11 goods plus paging in cell 11. Page 3 shows 8 goods, blanks in cells 8 to
        // 10, and paging in cell 11.
        if (goodsPageInfo.getTotal() <= goodsPageInfo.getPageSize() && goodsPageInfo.getPageNum() <= 1) {
            initCommodityItemPanel((JPanel) components[count++]);
        } else {
            initCommodityItemPanel((JPanel) components[count++], goodsPageInfo);
        }


        commodityPanel.updateUI();
    }

    private void showPreinstallTips() {

    }

    private boolean isChangeWitdh() {
        return true;
    }

    /**
     * Works out how many goods cells fit. At scale 1.0: width 588 - 70 - 110 = 408, and 408 / (110
     * + 10) = 3 columns. Height 556 / (110 + 5) = 4 rows. Gap 5 + (556 % 116) / (4 + 1) = 5 + 92 /
     * 5 = 23.
     */
    private void culCommodityCount() {
        int commodityWidth = 699;
        commodityWidth = (int) (commodityWidth * MainFrame.getScaleX()) - 70 - 110;
        // isChangeWitdh returns true, so the 588 base replaces the 699 result.
        if (isChangeWitdh()) {
            commodityWidth = (int) (588 * MainFrame.getScaleX()) - 70 - 110;
        }
        commodityXCount = commodityWidth / (commodityItemWidth + 10);
        commodityHGap = 10;

        int commodityHeight = 556;
        commodityHeight = (int) (commodityHeight * MainFrame.getScaleY());
        commodityYcount = commodityHeight / (commodityItemHeight + 5);
        commodityVGap = 5 + ((commodityHeight % (commodityItemHeight + 6)) / (commodityYcount + 1));
    }

    public boolean refreshCommodityClassfyPanel() {
        if (classifyPanel == null) {
            return true;
        }
        // Paging buttons may push the page below 1 or past the end. This clamp and the rollback
        // below keep it in range.
        if (classifyPage < 1) {
            classifyPage = 1;
        }
        // Index 0 is always the "全部" entry with id 0. It matches the default classifyId of 0, so
        // it starts highlighted.
        List<CommodityClassify> list = new ArrayList<>();
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setName("全部");
        commodityClassify.setId(0L);
        list.add(commodityClassify);
        list.addAll(GetSqlite.getInstance().getCommodityClassifyService().searchHasCommodity(ConfigProperties.isPreinstall(), getCompanyId()));

        if (list.size() == 1) {
            showPreinstallTips();
        }

        // The page's start index is (page - 1) * button count. Example: 4 buttons and 6 entries.
        // Page 2 starts at 4, shows entries 4 and 5 and hides two buttons. Page 3 starts at 8,
        // which is past the end, so the page goes back to 2 and false is returned with nothing
        // redrawn.
        int count = classifyPanel.getComponents().length;
        int i = (classifyPage - 1) * count;
        // If every entry fits on one page, the panel is forced back to page 1.
        if (list.size() <= count) {
            i = 0;
            classifyPage = 1;
        } else if (i >= list.size()) {
            classifyPage--;
            return false;
        }

        Component components[] = classifyPanel.getComponents();
        JButton jButton;
        for (int index = 0; index < count; index++) {
            jButton = (JButton) components[index];

            if (i >= list.size()) {
                jButton.setVisible(false);
            } else {
                commodityClassify = list.get(i);
                // The button name carries the category id as text. The click listener parses it
                // back with Long.parseLong.
                jButton.setName(commodityClassify.getId().toString());
                jButton.setVisible(true);
                if (commodityClassify.getId().equals(classifyId)) {
                    jButton.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                } else {
                    jButton.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                }
                jButton.setText("<html><div>" + commodityClassify.getName() + "</div></html>");
                jButton.setBorder(new EmptyBorder(0, 0, 4, 0));
            }
            i++;
        }
        return true;
    }


    public boolean refreshCommodityMinClassfyPanel() {
        if (minClassifyPanel == null) {
            return true;
        }
        if (minClassifyPage < 1) {
            minClassifyPage = 1;
        }
        List<CommodityClassify> list = new ArrayList<>();
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setName("全部");
        commodityClassify.setId(0L);
        list.add(commodityClassify);
        Example example = new Example(CommodityClassify.class);
        example.and().andEqualTo("level", 2).andEqualTo("parentLevel", classifyId);
        list.addAll(GetSqlite.getInstance().getCommodityClassifyService().selectByExample(example));

        if (list.size() == 1) {
            showPreinstallTips();
        }
        // 末尾的添加按钮
        commodityClassify = new CommodityClassify();
        commodityClassify.setName("");
        commodityClassify.setId(-1L);
        list.add(commodityClassify);
        int minCount = minClassifyPanel.getComponents().length;
        int minPI = (minClassifyPage - 1) * minCount;
        if (list.size() <= minCount) {
            minPI = 0;
            minClassifyPage = 1;
        } else if (minPI >= list.size()) {
            minClassifyPage--;
            return false;
        }
        Component minComponents[] = minClassifyPanel.getComponents();
        JButton minJbtn;
        for (int index = 0; index < minCount; index++) {
            minJbtn = (JButton) minComponents[index];

            if (minPI >= list.size()) {
                minJbtn.setVisible(false);
            } else {
                commodityClassify = list.get(minPI);
                minJbtn.setName(commodityClassify.getId().toString());
                minJbtn.setVisible(true);
                // Buttons are reused across pages, so the icon is cleared for real ids and set
                // only for the add entry.
                if (commodityClassify.getId() >= 0) {
                    minJbtn.setIcon(null);
                } else {
                    minJbtn.setIcon(Utils.getImageIcon("/images/" + addIcon));
                }
                // minClassifyId starts as null, so no subcategory is highlighted until one is
                // clicked.
                if (commodityClassify.getId().equals(minClassifyId)) {
                    minJbtn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                } else {
                    minJbtn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                }
                minJbtn.setText("<html><div>" + commodityClassify.getName().trim() + "</div></html>");
                minJbtn.setBorder(new EmptyBorder(0, 0, 4, 0));
            }
            minPI++;
        }
        return true;
    }

    private JPanel createRightTopPanel() {

        /**
         *一级分类的监听
         */
        ActionListener classfiyActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JButton jbtn = (JButton) e.getSource();
                try {
                    String cmd = jbtn.getName();
                    // Selecting a top-level category always restarts goods at page 1.
                    // minClassifyId is not passed to this search.
                    classifyId = Long.parseLong(cmd);
                    goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
                            stockOrderPanel.getOrderInfoDto().getCompanyInfo(),
                            userShop.getId().longValue(), stockType, query,
                            classifyId,
                            excludeIds, includePackage, 1, commodityXCount * commodityYcount - 1,
                            stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(),
                            stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), getCompanyId());
                    // This refresh must follow the new classifyId, because the subcategory query
                    // filters on parentLevel = classifyId.
                    refreshCommodityMinClassfyPanel();
                    refreshCommodityPanel(goodsPageInfo);
                    // All buttons are reset first, so only the clicked one stays highlighted.
                    for (Component component : classifyPanel.getComponents()) {
                        ((JButton) component).setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                    }
                    jbtn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                } catch (Exception ex) {
                }
            }
        };
        /**
         *二级分类监听
         */
        ActionListener minClassfiyActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JButton jbtn = (JButton) e.getSource();
                try {
                    String cmd = jbtn.getName();
                    Long temp = Long.parseLong(cmd);
                    // A negative id means the add button. The dialog opens later on the event
                    // thread, and the method returns without running a goods search.
                    if (temp < 0) {
                        SwingUtilities.invokeLater(
                                () -> AddCommodityClassifyDialog.loadClassify2Dialog(classifyId,
                                        classify -> {
                                            ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
                                            // The subcategory row is refreshed whether saving
                                            // succeeds or fails. The boolean result reports the
                                            // outcome back to the dialog.
                                            if (result.isSuccess()) {
                                                refreshCommodityMinClassfyPanel();
                                                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                                                return true;
                                            } else {
                                                refreshCommodityMinClassfyPanel();
                                                MessageDialog.show(result.getMsg());
                                                return false;
                                            }
                                        }
                                )
                        );
                        return;
                    } else {
                        minClassifyId = temp;
                    }
                    // Filters by both the current top-level and the chosen subcategory, starting
                    // again from page 1.
                    goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
                            stockOrderPanel.getOrderInfoDto().getCompanyInfo(),
                            userShop.getId().longValue(), stockType, query,
                            classifyId, minClassifyId,
                            excludeIds, includePackage, 1, commodityXCount * commodityYcount - 1,
                            stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(),
                            stockOrderPanel.getOrderInfoDto().getSalesPricePercent(),
                            getCompanyId());
                    refreshCommodityPanel(goodsPageInfo);
                    for (Component component : minClassifyPanel.getComponents()) {
                        ((JButton) component).setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                    }
                    jbtn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                } catch (Exception ex) {
                }
            }
        };

        /**
         * 分类翻页按钮  监听
         */
        ActionListener classfiyLeftRightActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JComponent jbtn = (JComponent) e.getSource();
                try {
                    String cmd = jbtn.getName();
                    int i = 0;
                    // The left/right and leftMin/rightMin checks are separate chains. Any one name
                    // matches only one branch.
                    if (cmd.equals("left")) {
                        classifyPage--;
                        refreshCommodityClassfyPanel();
                    } else if (cmd.equals("right")) {
                        classifyPage++;
                        refreshCommodityClassfyPanel();
                    }
                    if (cmd.equals("leftMin")) {
                        minClassifyPage--;
                        refreshCommodityMinClassfyPanel();
                    } else if (cmd.equals("rightMin")) {
                        minClassifyPage++;
                        refreshCommodityMinClassfyPanel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        int rowCount = 1, fontHgiht = 32;

        // Both category rows use the same column count. classifyId is reset to 0, which is "全部".
        classifyCount = 4;
        classifyId = 0L;
        culClassifyCount();
        classifyPanel = new JPanel(new GridLayout(rowCount, classifyCount, 5, 5));
        classifyPanel.setBackground(null);
        minClassifyPanel = new JPanel(new GridLayout(rowCount, classifyCount, 5, 5));

        minClassifyPanel.setBackground(null);

        // 分类
        for (int i = 0; i < classifyCount; i++) {
            classifyPanel.add(createButton("", "", classfiyActionListener, false));
            minClassifyPanel.add(createButton("", "", minClassfiyActionListener, false));
        }
        JButton btn_left = createButton("left", "〈", classfiyLeftRightActionListener, true);
        btn_left.setPreferredSize(new Dimension(52, 36));

        JButton btn_right = createButton("right", "〉", classfiyLeftRightActionListener, true);
        btn_right.setPreferredSize(new Dimension(52, 36));

        JButton btn_leftMin = createButton("leftMin", "〈", classfiyLeftRightActionListener, true);
        btn_left.setPreferredSize(new Dimension(52, 36));

        JButton btn_rightMin = createButton("rightMin", "〉", classfiyLeftRightActionListener, true);
        btn_right.setPreferredSize(new Dimension(52, 36));

        JPanel rightTopPanel = new JPanel();

        rightTopPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        final GroupLayout layout = new GroupLayout(rightTopPanel);
        rightTopPanel.setLayout(layout);
        // Arrow buttons are fixed at 52 px wide and both category rows share the middle column.
        // Vertically each row is 32 px high with 5 px gaps.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(btn_left, 52, 52, 52)
                        .addComponent(btn_leftMin, 52, 52, 52)
                        )

                .addGap(5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(classifyPanel)
                        .addComponent(minClassifyPanel)
                )
                .addGap(5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(btn_right, 52, 52, 52)
                                .addComponent(btn_rightMin, 52, 52, 52)
                )
        );
        layout.setVerticalGroup(layout.createSequentialGroup().addGap(5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(btn_left, fontHgiht, fontHgiht, fontHgiht)
                        .addComponent(classifyPanel, fontHgiht, fontHgiht, fontHgiht)
                        .addComponent(btn_right, fontHgiht, fontHgiht, fontHgiht)
                )
                .addGap(5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(btn_leftMin, fontHgiht, fontHgiht, fontHgiht)
                        .addComponent(minClassifyPanel, fontHgiht, fontHgiht, fontHgiht)
                        .addComponent(btn_rightMin, fontHgiht, fontHgiht, fontHgiht)
                )
                .addGap(5)


        );
        return rightTopPanel;
    }

    /**
     * The name is the command the listener reads. Hidden buttons keep the HTML text, and visible
     * ones get plain text instead.
     */
    private JButton createButton(String command, String text, ActionListener actionListener, boolean isVisible) {
        JButton jButton = new JRButton();
        jButton.setName(command);
        jButton.setPreferredSize(new Dimension(100, 20));
        jButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        jButton.addActionListener(actionListener);


        // The refresh methods later replace this text with a <div> HTML label.
        jButton.setText("<html><span style='margin:0; padding:0;'>" + text + "</span></html>");
        jButton.setVerticalAlignment(SwingConstants.CENTER);
        jButton.setFont(FontConfig.salesPanelTouchBoldFont);
        jButton.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        jButton.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        jButton.setVisible(isVisible);
        if (isVisible) {
            jButton.setText(text);
        }
        return jButton;
    }

    /**
     * 右边面板
     */
    protected JPanel createRightPanel() {
        JPanel panel = new JPanel(new BorderLayout(2, 2));
        panel.setBorder(new EmptyBorder(0, 5, 0, vGap));

        JPanel topPanel = createRightTopPanel();

        commodityPanel = new JPanel();

        commodityPanel.setPreferredSize(new Dimension(520, 520));
        commodityPanel.setMinimumSize(new Dimension(520, 520));

        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(commodityPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * 创建操作按钮
     */
    private JButton createOperateButton2(String text, String commond, int keyCode, int modifiers, boolean isSelected) {
        JButton btn = new JButton();
        btn.setText(text);
        btn.setName(commond);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        // A selected button has a filled background. An unselected one is white, with the selected
        // colour used for its text and border.
        if (isSelected) {
            btn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        } else {
            btn.setForeground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
            btn.setBackground(Color.WHITE);
        }
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, ColorConfig.salesPanelBtn.selectedBackgroundColor));
        btn.setFont(FontConfig.salesPanelTouchBoldFont);

        return btn;
    }

    protected JRButton createOperateButton(String text, String commond,
                                           int keyCode, int modifiers, ActionListener action) {
        JRButton btn = new JRButton();
        btn.setText(text);
        btn.setName(commond);
        btn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.addActionListener(action);
        btn.setFont(FontConfig.salesPanelTouchBoldFont);
        return btn;
    }


}
