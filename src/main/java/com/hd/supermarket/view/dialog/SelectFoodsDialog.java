/*
 * Shows a paged grid of commodity buttons and lets the user toggle several of them on or off. Each
 * toggle adds or removes an entry in the static selectEnetitys map, keyed by the commodity id as a
 * string, with the value built by the food sales promotion service. loadDialog seeds that map,
 * either empty or from a previous selection, constructs the dialog and returns the map's values.
 * Those values are null once this class's dispose has cleared the map.
 */
package com.hd.supermarket.view.dialog;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.FoodSalesPromotionDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JEntityButton;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SelectFoodsPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import tk.mybatis.mapper.entity.Example;

public class SelectFoodsDialog extends JBaseDialog {

    /**
     * Shared by loadDialog, getButton and the button listener; the key is the commodity id as
     * text, matching each button's name.
     */
    protected static Map<String, FoodSalesPromotionDto> selectEnetitys = new HashMap<>();

    // 按钮选中后的边框样式
    protected final static Border SELECT_BORDER = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.ORANGE);

    protected SelectFoodsDialog() {
        super("商品选择器");
        initComponents();
    }


    protected final Dimension FOOD_BUTTON_SIZE = new Dimension(150, 70);

    @Override
    protected Component contentPanel() {
        btnConfirm.addActionListener(e -> super.dispose());
        loadSelectFoodPanel();
        JPanel panelExample = selectFoodPanel.getExample();  // 选择器面板
        // Sets the selector panel to 930 by 650 before it is returned as the dialog content.
        panelExample.setPreferredSize(new Dimension(930, 650));
        return panelExample;

    }


    protected void loadSelectFoodPanel() {
        selectFoodPanel = new SelectFoodsPanel() {

            @Override
            public PageInfo<Commodity> getPageData() {
                PageInfo<Commodity> pageInfo = new PageInfo<>();
                pageInfo.setPageSize(getPageSize());
                pageInfo.setPageNum(getPage().getCurPage());
                Example example = new Example(Commodity.class);
                // Only commodities with status 0 are listed; the small category filter applies
                // only inside a big category, e.g. big 3 and small 7 filter on both, while big 0
                // and small 7 filter on neither.
                example.and().andEqualTo("status",0);
                String query = getSearchTxt().getText();
                if (bigCategotryId > 0) {
                    example.and().andEqualTo("commodityClassifyId1", bigCategotryId);
                    if (smallCategotryId > 0) {
                        example.and().andEqualTo("commodityClassifyId2", smallCategotryId);
                    }
                }
                if (Utils.isNotEmpty(query)) {
                    // Percent signs are removed from the query before the like search; a query
                    // such as "%%" becomes empty and adds no text filter.
                    query = query.replaceAll("%", "");
                    if (Utils.isNotEmpty(query)) {
                        example = Common.andCommodityLike(example, query);
                    }
                }
                return GetSqlite.getInstance().getCommodityService().selectByPages(pageInfo, example);
            }

            @Override
            public int getPageSize() {
                // Each page holds 35 buttons.
                return 35;
            }

            @Override
            protected int[] getDistance() {
                return null;
            }

            @Override
            protected Dimension getBtnSize() {
                return FOOD_BUTTON_SIZE;
            }


            @Override
            public JComponent getButton(Commodity entity) {
                JEntityButton<Commodity> btn = new JEntityButton<>(entity);
                btn.setBackground(Color.WHITE);
                // Two centred lines: the bar code, then the first line of the name split to the
                // 150-pixel button width.
                btn.setText("<html><div style='white-space:nowrap; text-align:center;'>" + entity.getBarCode() + "<br>" + Common.splitLableText(btn.getFont(), entity.getName(), (int) FOOD_BUTTON_SIZE.getWidth(), 1).get(0) + "</div></html>");
                btn.setName(entity.getId().toString());
                btn.setPreferredSize(FOOD_BUTTON_SIZE);
                btn.addActionListener(btnAction);
                // Buttons already in the map get the orange border, so selections passed into
                // loadDialog or made on another page show as selected when the page is rebuilt.
                btn.setBorder((selectEnetitys != null && selectEnetitys.containsKey(btn.getName())) ? SELECT_BORDER : App.Swing.BUTTON_BORDER);
                return btn;
            }

        };
        selectFoodPanel.setFlavorVisible(false);
        selectFoodPanel.reload();

    }


    // 禁用遮罩层显示
    @Override
    protected void setMaskLayerVisible(boolean v) {
    }

    protected ActionListener btnAction = new ButtonActionListener();
    protected SelectFoodsPanel selectFoodPanel; // 商品面板


    // 按钮事件动作
    protected class ButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            JEntityButton<Commodity> curBtn = JEntityButton.getButton(Commodity.class, e.getSource());
            String key = curBtn.getName();
            // A second click on a selected button removes its entry and restores the normal
            // border; otherwise the commodity is converted to a promotion DTO and stored.
            if (selectEnetitys.containsKey(key)) {
                selectEnetitys.remove(key);
                curBtn.setBorder(App.Swing.BUTTON_BORDER);
            } else {
                selectEnetitys.put(key, GetSqlite.getInstance().getFoodSalesPromotionService().parseFoodSalesPromotionDto(curBtn.getEntity()));
                curBtn.setBorder(SELECT_BORDER);
            }
        }
    }

    // 关闭时清空已选记录；确定按钮直接调用父类dispose以保留选择
    @Override
    public void dispose() {
        super.dispose();
        selectEnetitys = null;
    }


    // 加载子页面
    public static Collection<FoodSalesPromotionDto> loadDialog() {
        // Starts with no selection; the return value is null if dispose cleared the map and the
        // current selections otherwise.
        selectEnetitys = new HashMap<>();
        new SelectFoodsDialog();
        return selectEnetitys == null ? null : selectEnetitys.values();
    }

    // 加载子页面 回传已选择记录
    public static Collection<FoodSalesPromotionDto> loadDialog(Collection<FoodSalesPromotionDto> selectEntity) {
        // Rebuilds the map from the passed selection keyed by food id text; for duplicate ids the
        // first entry wins.
        selectEnetitys = selectEntity.stream().collect(Collectors.toMap(f -> f.getFoodId().toString(), f -> f, (t, t2) -> t));
        new SelectFoodsDialog();

        return selectEnetitys == null ? null : selectEnetitys.values();
    }

}
