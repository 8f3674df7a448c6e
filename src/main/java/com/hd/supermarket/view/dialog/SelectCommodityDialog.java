/*
 * Shows a commodity picker whose selection lives in a static, insertion-ordered map. The static
 * loadDialog methods reset or seed that map, construct the dialog, then hand back the map's
 * values. Each page load rebuilds the query from category, preinstall and search text, and stores
 * it for the select-all checkbox. It also sets two static flags that a one-second timer clears
 * again. Item buttons toggle entries in the map; confirm either closes the dialog or, just after a
 * search that found exactly one item, asks for a quantity for the last entry in the map.
 */
package com.hd.supermarket.view.dialog;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JEntityButton;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SelectFoodsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;

import tk.mybatis.mapper.entity.Example;

public class SelectCommodityDialog extends JBaseDialog {
	
	private JCheckBox selectAll;
	//已选列表
	protected static Map<String, Commodity> selectEnetitys = new LinkedHashMap<>();
	/**
	 * Rebuilt by each page load; select-all reruns it without paging, so it covers every match of
	 * the current filters, not only the 35 shown on a page.
	 */
	private Example example;
	/**
	 * Set when a page load returns exactly one item; together with isCodeSearch it sends confirm
	 * into the quantity prompt instead of closing. Both flags are cleared by the timer 1000 ms
	 * after the last load.
	 */
	private static boolean isCodeScanner = false;
	private static boolean isCodeSearch  = false;
	
	/**
	 * -1 turns the preinstall filter off; any value of 0 or more is matched exactly.
	 */
	private Integer isPreinstall = -1;
	private boolean isSingle = false;
	
	protected static final Border SELECT_BORDER = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.ORANGE);
	
	protected SelectCommodityDialog() {
        super("商品选择器");
        initComponents();
	}
	
	protected SelectCommodityDialog(boolean isSingle,Integer isPreinstall) {
        super("商品选择器");
        this.isSingle = isSingle;
        this.isPreinstall = isPreinstall;
        initComponents();
	}
	
	/** 商品按钮尺寸 */
    protected final Dimension FOOD_BUTTON_SIZE = new Dimension(150, 70);
	
	@Override
	protected Component contentPanel() {
		
		JPanel jPanel = new JPanel(new BorderLayout(50, 0));
		JPanel selectPanel = new JPanel(new BorderLayout());
		JLabel jLabel = new JLabel();
		jLabel.setText("  ");
		selectAll = new JCheckBox();
		selectAll.setText("全选");
		selectAll.setPreferredSize(new Dimension(80, 20));
		// Checking adds every match with package quantity 1, and unchecking removes only those
		// matches. When the query finds nothing, the whole selection is cleared, including items
		// chosen under other filters.
		selectAll.addActionListener(e->{
			List<Commodity> commodities = GetSqlite.getInstance().getCommodityService().selectByExample(example);
			if(Utils.isNotEmpty(commodities)) {
				if(selectAll.isSelected()){
					for (Commodity commodity : commodities) {
						commodity.setPackageQuantity(BigDecimal.ONE);
						String key = commodity.getId().toString();
						selectEnetitys.put(key, commodity);
					}
				}else {
					for (Commodity commodity : commodities) {
						String key = commodity.getId().toString();
						selectEnetitys.remove(key);
					}
				}
			}else {
				selectEnetitys.clear();
			}
			selectFoodPanel.reload();
		});
		selectPanel.add(jLabel,BorderLayout.WEST);
		selectPanel.add(selectAll);
        // Calls super.dispose, skipping this class's dispose override, so the selection map
        // survives for loadDialog to return. If a search ran within the last second but matched
        // more than one item, confirm does nothing.
        btnConfirm.addActionListener(e -> {
            if (!isCodeScanner && !isCodeSearch) {
                super.dispose();
            } else if (isCodeScanner && isCodeSearch) {
                String commodityId = null;
                // Walking to the end leaves the last key, which getButton made the scanned item by
                // removing and re-inserting it.
                for (Iterator<String> iterator = selectEnetitys.keySet().iterator(); iterator.hasNext(); ) {
                    commodityId = iterator.next();
                }
                if (Utils.isNotEmpty(commodityId)) {
                    Commodity commodity = selectEnetitys.get(commodityId);
                    // An empty value falls back to quantity 1, and the handler returns true in
                    // both cases.
                    JNumberDialog.loadDialog("请输入商品数量", false, BigDecimal.ONE, value -> {
                        if (Utils.isNotEmpty(value.toString())) {
                            commodity.setPackageQuantity(value);
                        } else {
                            commodity.setPackageQuantity(BigDecimal.ONE);
                        }
                        return true;
                    });
                    selectEnetitys.put(commodity.getId().toString(), commodity);
                    // Clearing the search text readies the field for the next scan.
                    JTextField searchTxt = selectFoodPanel.getSearchTxt();
                    searchTxt.setText("");
                }
            }
        });
		loadSelectFoodPanel();
		JPanel panelExample = selectFoodPanel.getExample();
		panelExample.setPreferredSize(new Dimension(930, 620));
		jPanel.add(selectPanel, BorderLayout.NORTH);
		jPanel.add(panelExample, BorderLayout.CENTER);
		return jPanel;
	}
	
	/**
	 * 加载选择菜品面板
	 */
	protected void loadSelectFoodPanel() {
		// One-element array so the anonymous panel can share the latest result count between
		// getPageData and getButton.
		final int[] size = {0};
		selectFoodPanel = new SelectFoodsPanel() {

			@Override
			public PageInfo<Commodity> getPageData() {
				PageInfo<Commodity> pageInfo = new PageInfo<Commodity>();
				pageInfo.setPageSize(getPageSize());
				pageInfo.setPageNum(getPage().getCurPage());
				example = new Example(Commodity.class);
				JTextField searchTxt = getSearchTxt();
				String query = searchTxt.getText();
				// The small-category filter applies only when a big category is also chosen.
				if (bigCategotryId > 0) {
					// 大类查询
					example.and().andEqualTo("commodityClassifyId1", bigCategotryId);
					if (smallCategotryId > 0) {
						// 小类查询
						example.and().andEqualTo("commodityClassifyId2", smallCategotryId);
					}
				}
				if(isPreinstall > -1) {
					example.and().andEqualTo("preinstall", isPreinstall);
				}
				if (Utils.isNotEmpty(query)) {
					// Percent signs are stripped from the input; a query of only "%%" becomes
					// empty and adds no text condition.
					query = query.replaceAll("%", "");
					if(Utils.isNotEmpty(query)){
						example = Common.andCommodityLike(example,query);
					}
				}
				PageInfo<Commodity> commodityPageInfo = GetSqlite.getInstance().getCommodityService().selectByPages(pageInfo, example);
				size[0] = commodityPageInfo.getSize();
				if(size[0] == 1){
					isCodeScanner = true;
				}
				// Any load, with zero, one or many results, marks a recent search.
				isCodeSearch = true;
				// Each page load restarts the timer that resets both flags after 1000 ms.
				timerRun();
				return commodityPageInfo;
			}

			@Override
			public int getPageSize() {
				// 35 items per page; select-all ignores this limit.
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
				// Under the bar code, the name keeps only the first piece returned by splitting it
				// to the 150-pixel button width.
				btn.setText("<html><div style='white-space:nowrap; text-align:center;'>"+entity.getBarCode()+"<br>"
						+ Common.splitLableText(btn.getFont(), entity.getName(), (int) FOOD_BUTTON_SIZE.getWidth(), 1).get(0)
						+ "</div></html>");
				btn.setName(entity.getId().toString());
				btn.setPreferredSize(FOOD_BUTTON_SIZE);
				btn.addActionListener(btnAction);
				// With a single result the item is selected automatically, without its package
				// quantity being set here.
				if(size[0] == 1){
					// Re-inserting moves the scanned item to the end of the map's order.
					selectEnetitys.remove(entity.getId().toString());
					selectEnetitys.put(entity.getId().toString(), entity);
					btn.setBorder(SELECT_BORDER);
				}else {
					// Other buttons get the orange border only if their id is already in the map,
					// so selections persist across pages and searches.
					btn.setBorder(selectEnetitys != null && selectEnetitys.containsKey(btn.getName())?SELECT_BORDER:App.Swing.BUTTON_BORDER);
				}
				return btn;
			}

		};
		selectFoodPanel.setFlavorVisible(false);
		selectFoodPanel.reload();
	}

	/** 设置遮罩层可视 */
    @Override
    protected void setMaskLayerVisible(boolean visible) {
    }
    
    protected ActionListener btnAction = new ButtonActionListener();
    
	/**
	 * Static, like the map and flags, so it is shared by every dialog instance.
	 */
	protected static SelectFoodsPanel selectFoodPanel;

	/**
	 * Toggles a button's item in the map. In single mode the map is cleared first, so clicking the
	 * chosen item again re-adds it instead of removing it; exactly one item stays selected, and
	 * the reload repaints the other buttons' borders.
	 */
	protected class ButtonActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			JEntityButton<Commodity> curBtn = JEntityButton.getButton(Commodity.class, e.getSource());
			String key = curBtn.getName();
			if(isSingle) {
				selectEnetitys.clear();
			}
			if (selectEnetitys.containsKey(key)) {
				selectEnetitys.remove(key);
				curBtn.setBorder(App.Swing.BUTTON_BORDER);
			} else {
				Commodity entity = curBtn.getEntity();
				entity.setPackageQuantity(BigDecimal.ONE);
				selectEnetitys.put(key,entity);
				curBtn.setBorder(SELECT_BORDER);
			}
			if(isSingle) {
				selectFoodPanel.reload();
			}
		}

	}

	/**
	 * Nulling the shared map makes the loader return null, marking a close that did not go through
	 * confirm.
	 */
	@Override
	public void dispose() {
		super.dispose();
		selectEnetitys = null;
	}

	/**
	 * Single mode hides select-all, which would otherwise pick many items; focus goes to the
	 * search field so a scanner can type at once.
	 */
	@Override
	public void pack() {
		super.pack();
		if(isSingle) {
			selectAll.setVisible(false);
		}
		selectFoodPanel.searchFieldRequestFocusInWindow();
	}

	/**
	 * Starts with an empty selection and returns the map's values once the constructor returns, or
	 * null if dispose has cleared the map.
	 */
	public static Collection<Commodity> loadDialog() {
        selectEnetitys = new LinkedHashMap<>();
		new SelectCommodityDialog();
		return selectEnetitys == null?null:selectEnetitys.values();
	}

	public static Collection<Commodity> loadDialog(boolean isSingle,Integer isPreinstall) {
        selectEnetitys = new LinkedHashMap<>();
		new SelectCommodityDialog(isSingle, isPreinstall);
		return selectEnetitys == null?null:selectEnetitys.values();
	}

	/**
	 * 加载选择框
	 *
	 * @param selectEntity
	 *            已选实体
	 * @return 选中的实体
	 */
	public static Collection<Commodity> loadDialog(Collection<Commodity> selectEntity) {
		// 将列表转化为 Map
		selectEnetitys = selectEntity.stream().collect(Collectors.toMap(f -> f.getId().toString(), f -> f, (t, t2) -> t, LinkedHashMap::new));
		// The map seeded above keeps the first entry for a duplicate id and the caller's order; a
		// null collection throws before the dialog is built.
		new SelectCommodityDialog();
		return selectEnetitys == null ? null : selectEnetitys.values();
	}
	
	private Timer resetTimer;

	/**
	 * The timer is created once and does not repeat; restart pushes the reset back a full second
	 * on each load, so the flags stay set while loads keep arriving less than a second apart.
	 */
	private void timerRun() {
        if (resetTimer == null) {
            resetTimer = new Timer(1 * 1000, e -> {
                isCodeScanner = false;
                isCodeSearch = false;
            });
            resetTimer.setRepeats(false);
        }
        resetTimer.restart();
	}

}
