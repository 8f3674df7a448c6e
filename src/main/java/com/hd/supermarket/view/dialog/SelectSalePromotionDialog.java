/*
 * Shows a paged grid of items under the title 换购商品, built from a list passed in, and returns the
 * items the user picks. loadDialog seeds two static fields: the item list and a map of selected
 * items keyed by id string. It then constructs the dialog and returns the map's values once the
 * constructor returns. The inner panel slices the static list into pages of 24 buttons, and each
 * button's border shows whether its id is in the map. Clicks, the select-all box and arrow keys on
 * the focused confirm button all edit that map, and most paths reload the panel so the borders
 * follow. Because the map is static, every instance shares one selection.
 */
package com.hd.supermarket.view.dialog;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JEntityButton;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.PageButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import tk.mybatis.mapper.entity.Example;

/**
 * 选择菜品
 */

public class SelectSalePromotionDialog extends JBaseDialog {


    private JCheckBox selectAll;
    private JPlaceholderText textSearch;
    // 查询出来的菜品按钮
    protected static List<FoodPromotionDto> foodPromotionDtoList;
    // 存储被选择的商品列表
    protected static Map<String, FoodPromotionDto> selectEnetitys = new HashMap<>();
    private Example example;

    /**
     * Position in foodPromotionDtoList of the item the arrow keys last moved to; it indexes the
     * whole list, not the current page.
     */
    int selectedIndex = 0;
    // 是否单选
    private boolean isSingle = false;
    /**
     * When true, buttons show the member price text instead of the regular one.
     */
    private boolean isMember = false;
    /**
     * Both flags keep their false defaults, so this gives multi-select with regular prices.
     */
    protected SelectSalePromotionDialog() {
        super("换购商品");
        initComponents();
    }
    protected SelectSalePromotionDialog(boolean isSingle, boolean isMember) {
        super("换购商品");
        this.isSingle = isSingle;
        this.isMember = isMember;
        initComponents();
    }


    /**
     * Does nothing, replacing the base dialog's behavior for the mask layer.
     */
    @Override
    protected void setMaskLayerVisible(boolean v) {
    }

    /**
     * Builds a top row with a spacer label, the select-all box and the search field. Wires
     * keyboard navigation and confirm onto btnConfirm, then creates and loads the item panel below
     * the row.
     */
    @Override
    protected Component contentPanel() {
        JPanel jPanel = new JPanel(new BorderLayout(50, 0));
        JPanel selectPanel = new JPanel(new BorderLayout());
        JLabel jLabel = new JLabel();
        jLabel.setText("  ");
        selectAll = new JCheckBox();
        selectAll.setText("全选");
        selectAll.setPreferredSize(new Dimension(80, 20));
        // Adds or removes every loaded item at once, across all pages, not just the visible one.
        selectAll.addActionListener(e -> {
            if (Utils.isNotEmpty(foodPromotionDtoList)) {
                if (selectAll.isSelected()) {
                    for (FoodPromotionDto commodity : foodPromotionDtoList) {
                        String key = commodity.getId().toString();
                        selectEnetitys.put(key, commodity);
                    }
                } else {
                    for (FoodPromotionDto commodity : foodPromotionDtoList) {
                        String key = commodity.getId().toString();
                        selectEnetitys.remove(key);
                    }
                }
            } else {
                // With no loaded items there is nothing to add or remove, so any earlier selection
                // is dropped.
                selectEnetitys.clear();
            }
            // Reload so every button's border is redrawn from the updated map.
            selectFoodPanel.reload();
        });

        selectPanel.add(jLabel, BorderLayout.WEST);
        selectPanel.add(selectAll, BorderLayout.CENTER);
        textSearch = new JPlaceholderText();
        // Arrow keys are caught on the confirm button because pack gives it focus; each press
        // moves a single selection through a grid four items wide.
        btnConfirm.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_UP ||
                        e.getKeyCode() == KeyEvent.VK_DOWN ||
                        e.getKeyCode() == KeyEvent.VK_LEFT ||
                        e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    if(null == foodPromotionDtoList||foodPromotionDtoList.size()==0){
                        return;
                    }
                    // Number of blank slots that pad the list out to whole rows of four. For 10
                    // items this is 2, giving 12 slots; for 8 items it is 4 rather than 0.
                    int empty = 4 - foodPromotionDtoList.size() % 4;
                    // The first press with nothing selected selects item 0 without moving.
                    if (selectEnetitys.size() == 0) {
                        FoodPromotionDto dto = foodPromotionDtoList.get(0); //查询第一个
                        selectEnetitys.put(dto.getId().toString(), dto);//默认选中并查看第一个
                        selectFoodPanel.reload();
                        selectedIndex = 0;
                        return;
                    }
                    FoodPromotionDto dto = foodPromotionDtoList.get(selectedIndex); //查询当前index 的对象
                    // The index moves only while the item at it is still selected. Otherwise the
                    // key just reselects that item in place and keeps the earlier selection.
                    if (selectEnetitys.containsKey(dto.getId().toString())) {
                        selectEnetitys.clear();//清除之前的选中对象
                        switch (e.getKeyCode()) {
                            case KeyEvent.VK_LEFT:
                                selectedIndex = --selectedIndex;
                                break;
                            case KeyEvent.VK_UP:
                                selectedIndex = selectedIndex - 4;
                                break;
                            case KeyEvent.VK_RIGHT:
                                selectedIndex = ++selectedIndex;
                                break;
                            case KeyEvent.VK_DOWN:
                                selectedIndex = selectedIndex + 4;
                                break;
                            default:
                                break;
                        }
                    }
                    // Negative moves wrap back from the end of the padded grid: with 10 items, Up
                    // from index 1 gives -3, then 12 - 3 = 9.
                    if(selectedIndex < 0){
                        selectedIndex = foodPromotionDtoList.size() + empty + selectedIndex;
                    }
                    // Moves past the padded end wrap to the start: with 10 items, Down from 8
                    // gives 12, which becomes 0.
                    selectedIndex = Math.abs(selectedIndex) % (foodPromotionDtoList.size() + empty);
                    // Landing on a padding slot: Down jumps to the same column in the first row,
                    // so from 7 it gives 11, then 11 - 10 + 4 - 2 = 3. Other keys step back a row,
                    // so Right from 9 gives 10, then 6.
                    if(selectedIndex >= foodPromotionDtoList.size()) {
                        if(e.getKeyCode() == KeyEvent.VK_DOWN) {
                            selectedIndex = selectedIndex -  foodPromotionDtoList.size() + 4 - empty;
                        } else {
                            selectedIndex = selectedIndex - 4;
                        }
                    }
                    // Keeps the get below inside the list.
                    if(selectedIndex < 0 || selectedIndex >= foodPromotionDtoList.size()){
                        selectedIndex = 0;
                    }
                    dto =  foodPromotionDtoList.get(selectedIndex);
                    selectEnetitys.put(dto.getId().toString(),dto);
                    // Turns to the page holding the new index; with 24 per page, index 30 gives
                    // page 2.
                    int pageSize = selectFoodPanel.getPageSize();
                    Integer pageNum = ( selectedIndex / pageSize ) + 1;
                    selectFoodPanel.setPageNum(pageNum);
                    selectFoodPanel.reload();
                }
            }
        });
        textSearch.setPlaceholder("条码/名称");
        textSearch.setPreferredSize(new Dimension(200, 30));
        selectPanel.add(textSearch, BorderLayout.EAST);
        // Confirm calls the base dispose directly and skips this class's override, so the
        // selection map survives for loadDialog to return.
        btnConfirm.addActionListener(e -> {
            super.dispose();
        });
        loadSelectFoodPanel();
        JPanel panelExample = selectFoodPanel;
        panelExample.setPreferredSize(new Dimension(930, 620));
        jPanel.add(selectPanel, BorderLayout.NORTH);
        jPanel.add(panelExample, BorderLayout.CENTER);
        return jPanel;
    }


    /**
     * Creates the item panel and loads its first page from the static list; contentPanel calls
     * this before it uses selectFoodPanel.
     */
    protected void loadSelectFoodPanel() {
        selectFoodPanel = new SelectPromotionPanel();
        selectFoodPanel.reload();
    }

    /**
     * One shared listener for every item button, attached in getButton.
     */
    protected ActionListener btnAction = new ButtonActionListener();
    protected SelectPromotionPanel selectFoodPanel;


    /**
     * Toggles the clicked button's id in the selection map and sets that button's border to match.
     */
    protected class ButtonActionListener implements ActionListener {

        @SuppressWarnings("unchecked")
        @Override
        public void actionPerformed(ActionEvent e) {
            JEntityButton<FoodPromotionDto> curBtn = JEntityButton.getButton(FoodPromotionDto.class, e.getSource());
            String key = curBtn.getName();
            // In single mode the map is emptied first, so the key is never found afterwards. A
            // click therefore always leaves exactly that one item selected, even on an already
            // selected button.
            if (isSingle) {
                selectEnetitys.clear();
            }
            if (SelectSalePromotionDialog.selectEnetitys.containsKey(key)) {
                SelectSalePromotionDialog.selectEnetitys.remove(key);
                curBtn.setBorder(App.Swing.BUTTON_BORDER);
            } else {
                FoodPromotionDto entity = curBtn.getEntity();
                SelectSalePromotionDialog.selectEnetitys.put(key, entity);
                curBtn.setBorder(SELECT_BORDER);
            }
            // Only single mode reloads, because clearing the map changed other buttons' state. In
            // multi mode only the clicked button changes, and its border is set directly above.
            if (isSingle) {
                selectFoodPanel.reload();
            }

        }
    }

    /**
     * Nulls the static map, which makes loadDialog return an empty list and getButton draw no
     * selection.
     */
    @Override
    public void dispose() {
        super.dispose();
        selectEnetitys = null;
    }

    /**
     * Hides select-all and search in single mode, then focuses the confirm button so it receives
     * the arrow keys handled in contentPanel.
     */
    @Override
    public void pack() {
        super.pack();
        if (this.isSingle) {
            selectAll.setVisible(false);
            textSearch.setVisible(false);
        }
        btnConfirm.setFocusable(true); // 设置焦点可用
        btnConfirm.requestFocusInWindow(); //获取焦点
    }

    /**
     * 自定义布局
     */
    @Override
    protected void initBtnPanelLayout() {
        // Key hint shown at the left of the button row; the glue gap pushes confirm and cancel to
        // the right.
        JLabel label = new JLabel("向左: ←  向上: ↑  向下: ↓  向右: → ");
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addComponent(label)
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(label)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, -1, -1, Short.MAX_VALUE))
                                .addContainerGap()
                        )
        );
    }

    /**
     * 确定 绑定回车事件
     */
    @Override
    protected void bindHotKey() {
        // Also makes Enter with no modifiers act on the confirm button.
        super.bindHotKey();
        HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);
    }

    /**
     * selectEntity gives the items to show as already selected; foodPromotionDtos is the full list
     * to page through. Each call starts from a fresh map, so an earlier dialog's selection does
     * not leak in.
     */
    public static List<FoodPromotionDto> loadDialog(boolean isSingle, boolean isMember, List<FoodPromotionDto> selectEntity, List<FoodPromotionDto> foodPromotionDtos) {
        SelectSalePromotionDialog.selectEnetitys = new HashMap<>();
        if (selectEntity != null && !selectEntity.isEmpty()) {
            for (FoodPromotionDto foodPromotionDto : selectEntity) {
                SelectSalePromotionDialog.selectEnetitys.put(foodPromotionDto.getId().toString(), foodPromotionDto);
            }
        }
        SelectSalePromotionDialog.foodPromotionDtoList = foodPromotionDtos;
        new SelectSalePromotionDialog(isSingle, isMember);
        // A null map means the overriding dispose ran, so no items are returned.
        return SelectSalePromotionDialog.selectEnetitys == null ?
                new ArrayList<>() : new ArrayList<>(selectEnetitys.values());
    }

    /**
     * Used both as each button's size and as the width the food name is cut to fit.
     */
    protected final Dimension FOOD_BUTTON_SIZE = new Dimension(200, 80);
    protected static final Border SELECT_BORDER = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.ORANGE);

    /**
     * Pages the static list into item buttons whose borders follow the selection map.
     */
    class SelectPromotionPanel extends PageButtonPanel<FoodPromotionDto> {

        SelectPromotionPanel() {
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Prints each key code to standard error; it does not change the selection.
                    System.err.println(e.getKeyCode());
                }
            });
        }

        /**
         * A null or non-positive page number falls back to the first page.
         */
        public void setPageNum(Integer pageNum) {
            if (pageNum == null || pageNum <= 0) {
                pageNum = 1;
            }
            getPage().setCurPage(pageNum);
        }

        @Override
        public PageInfo<FoodPromotionDto> getPageData() {
            Integer pageNum = getPage().getCurPage();
            if (pageNum == null || pageNum <= 0) {
                pageNum = 1;
            }
            Integer pageSize = getPageSize();
            List<FoodPromotionDto> list = new ArrayList<>();
            // 从已加载的列表中截取当前页的数据
            for (Integer index = (pageNum - 1) * pageSize; index < foodPromotionDtoList.size() && index < pageNum * pageSize; index++) {
                list.add(foodPromotionDtoList.get(index));
            }


            // PageInfo is built from the slice alone, so total, page number and page size are set
            // afterwards to describe the full list.
            PageInfo<FoodPromotionDto> pageInfo = new PageInfo(list, 1);
            pageInfo.setTotal(foodPromotionDtoList.size());
            pageInfo.setPageNum(pageNum);
            pageInfo.setPageSize(pageSize);
            return pageInfo;
        }

        @Override
        public int getPageSize() {
            return 24;
        }

        @Override
        protected Dimension getBtnSize() {
            return FOOD_BUTTON_SIZE;
        }

        @Override
        public JComponent getButton(FoodPromotionDto entity) {
            JEntityButton<FoodPromotionDto> btn = new JEntityButton<>(entity);
            btn.setBackground(Color.WHITE);
            String priceText = isMember ? entity.getVipSalesPriceText() : entity.getSalesPriceText();
            // Button text shows the bar code, then the first line of the name wrapped to the
            // button width, then the price in orange.
            btn.setText("<html>" +
                    "<div style='white-space:nowrap; text-align:center;'>" + entity.getBarCode() + "<br>"
                    + Common.splitLableText(btn.getFont(), entity.getFoodName(),
                    (int) FOOD_BUTTON_SIZE.getWidth(), 1).get(0) + "</div>"
                    + "<div style='color:orange; text-align:center;'>" + priceText + "</div>" +
                    "</html>");
            // The name is the id string, the same key the selection map uses.
            btn.setName(entity.getId().toString());
            btn.setPreferredSize(FOOD_BUTTON_SIZE);
            btn.addActionListener(btnAction);
            // The null check covers a disposed dialog, whose map was set to null.
            btn.setBorder(selectEnetitys != null && selectEnetitys.containsKey(btn.getName())
                    ? SELECT_BORDER : App.Swing.BUTTON_BORDER);
            return btn;
        }
    }
}
