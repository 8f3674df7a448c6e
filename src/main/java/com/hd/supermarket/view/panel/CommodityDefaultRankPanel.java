/*
 * Builds a settings screen that lays commodities out in a fixed grid of touch cells and lets the
 * user change their stored order. refreshCommodityPanel queries up to 300 commodities with
 * "preinstall" set to Utils.ZERO, sizes a GridLayout from the scaled screen and fills the cells
 * through initCommodityItemPanel, with the first commodity selected. The arrow and top buttons
 * move the selected commodity through touchMouseListener and updatePanelUI, and dragMouseListener
 * moves it by drag. Both paths mutate the list held in commodityPageInfo, redraw every filled cell
 * and write ranks 1..n through the type-rank service. The selection id and its grid index live in
 * static fields that the redraw, click and move paths all read and overwrite.
 */
package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.TypeRankEntity;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.SelectCommodityDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Implements ILoad so callers can refresh it through load(), which rebuilds the grid from the
 * database.
 */
public class CommodityDefaultRankPanel extends JPanel implements ILoad {
	/**
	 * Singleton created lazily by getInstance; the static selection and grid fields below assume
	 * this one instance.
	 */
	static CommodityDefaultRankPanel instance;
	final static String COMPONENT_NAME = CommodityDefaultRankPanel.class.getSimpleName();
	/**
	 * Defaults only: getContentPanel replaces both with the scaled screen size before the first
	 * grid build, and refreshCommodityPanel derives the column count and the minimum row count
	 * from them.
	 */
	private static int salesPanelWidth =1024; 
	private static int salesPanelHeight =768;
	/**
	 * Grid dimensions from the last rebuild; cols is also the step that the up and down buttons
	 * move an item by.
	 */
	private static int rows;
	private static int cols;
	/**
	 * Current query result; its list is the working order that moves and drags mutate in place and
	 * that saveRank and updatePanelUI persist.
	 */
	private PageInfo<Commodity> commodityPageInfo;
	/**
	 * Id of the highlighted commodity; reset to the first listed commodity on every refresh that
	 * finds items.
	 */
	private static Long selectCommodityId = 0l;
	/**
	 * Grid index of the highlighted cell, set from the cell's name whenever initCommodityItemPanel
	 * draws the selected commodity; the move buttons use it as the source index.
	 */
	private static Integer selectIndex = 0;
	private JPanel commodityPanel;
	private JPanel operatePanel;
	
	public CommodityDefaultRankPanel() {
		setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
	}
	
	private void initComponents() {
        add(getContentPanel(), BorderLayout.CENTER);
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME,"预设商品排序"), BorderLayout.NORTH);
	}
	
	public JPanel getContentPanel() {
		JPanel contentPanel = new JPanel(new BorderLayout());
		JPanel cContentPanel = new JPanel(new BorderLayout());
		operatePanel = new JPanel();
		commodityPanel = new JPanel();
		// Each button's name is the command string that touchMouseListener switches on, so
		// renaming one breaks its action.
		JButton btnUp = new JButton();
		JButton btnDown = new JButton();
		JButton btnLeft = new JButton();
		JButton btnRight = new JButton();
		JButton btnTop = new JButton();
		JButton btnSelect = new JButton();
		
		btnUp.setFont(FontConfig.basicFont);
		btnUp.setText("上");
		btnUp.setIcon(new ImageIcon(this.getClass().getResource("/images/".concat("up.png"))));
		btnUp.setPreferredSize(new Dimension(100, 35));
		btnUp.setBorder(App.Swing.BUTTON_BORDER);
		btnUp.setFocusable(false);
		btnUp.setHorizontalAlignment(SwingConstants.CENTER);
		btnUp.setBackground(Color.WHITE);
		btnUp.setOpaque(true);
		btnUp.setName("up");
		btnUp.addActionListener(touchMouseListener);
		
		btnDown.setFont(FontConfig.basicFont);
		btnDown.setText("下");
		btnDown.setIcon(new ImageIcon(this.getClass().getResource("/images/".concat("down.png"))));
		btnDown.setPreferredSize(new Dimension(100, 35));
		btnDown.setBorder(App.Swing.BUTTON_BORDER);
		btnDown.setFocusable(false);
		btnDown.setHorizontalAlignment(SwingConstants.CENTER);
		btnDown.setBackground(Color.WHITE);
		btnDown.setOpaque(true);
		btnDown.setName("down");
		btnDown.addActionListener(touchMouseListener);
		
		btnLeft.setFont(FontConfig.basicFont);
		btnLeft.setText("左");
		btnLeft.setIcon(new ImageIcon(this.getClass().getResource("/images/".concat("left.png"))));
		btnLeft.setPreferredSize(new Dimension(100, 35));
		btnLeft.setBorder(App.Swing.BUTTON_BORDER);
		btnLeft.setFocusable(false);
		btnLeft.setHorizontalAlignment(SwingConstants.CENTER);
		btnLeft.setBackground(Color.WHITE);
		btnLeft.setOpaque(true);
		btnLeft.setName("left");
		btnLeft.addActionListener(touchMouseListener);
		
		btnRight.setFont(FontConfig.basicFont);
		btnRight.setText("右");
		btnRight.setIcon(new ImageIcon(this.getClass().getResource("/images/".concat("right.png"))));
		btnRight.setPreferredSize(new Dimension(100, 35));
		btnRight.setBorder(App.Swing.BUTTON_BORDER);
		btnRight.setFocusable(false);
		btnRight.setHorizontalAlignment(SwingConstants.CENTER);
		btnRight.setBackground(Color.WHITE);
		btnRight.setOpaque(true);
		btnRight.setName("right");
		btnRight.addActionListener(touchMouseListener);
		
		btnTop.setFont(FontConfig.basicFont);
		btnTop.setText("置顶");
		btnTop.setIcon(new ImageIcon(this.getClass().getResource("/images/".concat("top.png"))));
		btnTop.setPreferredSize(new Dimension(100, 35));
		btnTop.setBorder(App.Swing.BUTTON_BORDER);
		btnTop.setFocusable(false);
		btnTop.setHorizontalAlignment(SwingConstants.CENTER);
		btnTop.setBackground(Color.WHITE);
		btnTop.setOpaque(true);
		btnTop.setName("top");
		btnTop.addActionListener(touchMouseListener);
		
		btnSelect.setFont(FontConfig.basicFont);
		btnSelect.setText("选择商品");
		btnSelect.setIcon(new ImageIcon(this.getClass().getResource("/images/".concat("commodity.png"))));
		btnSelect.setPreferredSize(new Dimension(100, 35));
		btnSelect.setBorder(App.Swing.BUTTON_BORDER);
		btnSelect.setFocusable(false);
		btnSelect.setHorizontalAlignment(SwingConstants.CENTER);
		btnSelect.setBackground(Color.WHITE);
		btnSelect.setOpaque(true);
		btnSelect.setName("select");
		btnSelect.addActionListener(touchMouseListener);
		
		// One horizontal row of left, up, down, right, top and select at 100 by 35, starting 20
		// pixels from the left edge and 18 apart, with the slack pushed to the right.
		GroupLayout operatePanelLayout = new GroupLayout(operatePanel);
		operatePanel.setLayout(operatePanelLayout);
		 operatePanelLayout.setHorizontalGroup(
		        	operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		            .addGroup(operatePanelLayout.createSequentialGroup()
		                .addGap(20, 20, 20)
		                .addComponent(btnLeft, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
		                .addGap(18, 18, 18)
		                .addComponent(btnUp, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
		                .addGap(18, 18, 18)
		                .addComponent(btnDown, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
		                .addGap(18, 18, 18)
		                .addComponent(btnRight, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
		                .addGap(18, 18, 18)
		                .addComponent(btnTop, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
		                .addGap(18, 18, 18)
		                .addComponent(btnSelect, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
		                .addGap(18, 18, 18)
		                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		        );
		    
		        // All six buttons share one vertical band 18 pixels below the top.
		        operatePanelLayout.setVerticalGroup(
		        	operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		            .addGroup(operatePanelLayout.createSequentialGroup()
		                .addGap(18, 18, 18)
		                .addGroup(operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                    .addComponent(btnUp, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
		                    .addComponent(btnDown, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
		                    .addComponent(btnLeft, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
		                    .addComponent(btnRight, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
		                    .addComponent(btnTop, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
		                    .addComponent(btnSelect, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
		                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		        );
		       
		// Sizes must be set before refreshCommodityPanel, which reads them; at a scale of 1 this
		// gives 934 by 768.
		salesPanelWidth =(int)(1024 * MainFrame.getScaleX()) - 90;
	    salesPanelHeight =(int)(768 * MainFrame.getScaleY());
		refreshCommodityPanel();
		
		// The grid scrolls when its preferred height of rows times 120 exceeds the visible area;
		// each scroll step moves 20 pixels.
		JScrollPane jScrollPane = new JScrollPane(commodityPanel);
		jScrollPane.setBounds(100, 100, salesPanelWidth, 300);
		jScrollPane.getVerticalScrollBar().setUnitIncrement(20);
		cContentPanel.add(operatePanel, BorderLayout.NORTH);
		cContentPanel.add(jScrollPane,BorderLayout.CENTER);
        contentPanel.add(cContentPanel, BorderLayout.CENTER);
        return contentPanel;
	}

	/**
	 * 重绘商品页
	 */
	protected void refreshCommodityPanel() {
		// A cell is counted as 108 pixels plus 12 of spacing, so 934 by 768 gives 7 columns and a
		// minimum of 6 rows.
		int maxSize = salesPanelHeight/(108 + 12);
		cols = salesPanelWidth/(108 + 12);
		// PageHelper.startPage must sit directly before the search so the first page of 300
		// applies to that query.
		Map<String, Object> map = Utils.getMap("preinstall",Utils.ZERO);
		PageHelper.startPage(Utils.ONE,300);
		List<Commodity> search = GetSqlite.getInstance().getCommodityService().search(map);
		// Rows round up because BigDecimal rounding mode 0 is ROUND_UP, so 25 items in 7 columns
		// give 4 rows.
		rows = BigDecimal.valueOf(search.size()).divide(BigDecimal.valueOf(cols), 0, 0).intValue();
		commodityPageInfo = new PageInfo<>(search);
		List<Commodity> list = commodityPageInfo.getList();
		Component[] components = commodityPanel.getComponents();
		// The grid is only built when it has no cells, which load ensures by removing them all;
		// otherwise the existing cells are reused and refilled.
		if(components.length == 0) {
			// Short lists are padded to a full screen of rows: with 25 items, 4 rows is raised to
			// 6, giving 42 cells of which 17 stay blank.
			if(rows < maxSize) {
				rows = maxSize;
				commodityPanel.setPreferredSize(new Dimension(this.salesPanelWidth,this.salesPanelHeight));
			}else {
				// Longer lists keep their computed rows at 120 pixels each so the scroll pane can
				// reach the last row.
				commodityPanel.setPreferredSize(new Dimension(this.salesPanelWidth,rows * (120)));
			}
			int size =rows * cols;
			commodityPanel.setLayout(new GridLayout(rows, cols, 5, 5));
			for (int i = 0; i < size; i++) {
				commodityPanel.add(createCommodityItemPanel());
			}
			// Re-read so the fill loop below sees the cells that were just added.
			components = commodityPanel.getComponents();
		}
		
		// Fills cells in list order with the first commodity highlighted; cells beyond the list
		// are not touched.
		if(Utils.isNotEmpty(list)) {
			selectCommodityId = list.get(0).getId();
			for (int i = 0; i < list.size(); i++) {
				initCommodityItemPanel(((JPanel)components[i]), list.get(i),selectCommodityId, i);
			}
		}
		commodityPanel.updateUI();
	
	}

	/**
	 * Draws one commodity into a cell made by createCommodityItemPanel, expecting the name button
	 * at component 0 and the price button at 1. A non-null index becomes the panel name, which
	 * findCellPanel and the selection check read back as the grid position; null keeps the name
	 * from the previous draw.
	 */
	private JPanel initCommodityItemPanel(JPanel panel, Commodity commodity,Long seletedId,Integer index) {
		String id = String.valueOf(commodity.getId());
		Component[] components = panel.getComponents();
		// Clears any earlier highlight before the selection check below may set it again.
		panel.setBackground(null);
		if(index != null) {
			panel.setName(String.valueOf(index));
		}
		JRButton lblName = (JRButton)components[0];
		String name = lblName.getName();
		// Name text is only rebuilt when the cell shows a different commodity or is blank, so
		// redraws after a move skip re-splitting the same name; the lines come from
		// Common.splitLableText with width 105 and count 3 and are joined with HTML breaks.
		if(!id.equals(name) || Utils.isEmpty(lblName.getText())) {
			lblName.setFont(ConfigProperties.getTouchScreenFont());
			List<String> list = Common.splitLableText(lblName.getFont(),commodity.getName(), 105, 3);
			lblName.setText("<html><div style='white-space:nowrap;'>" + String.join("<br>", list) + "</div></html");
		}
		lblName.setVisible(true);
		// The icon is cleared because the same cell may earlier have shown one of the add or sub
		// entries, which use an icon instead of text.
		lblName.setIcon(null);
		lblName.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
		lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		// Both buttons carry the commodity id as their name; touchMouseListener parses it back to
		// know which commodity was tapped.
		lblName.setName(id);
		
		JRButton lblPrice = (JRButton)components[1];
		lblPrice.setVisible(true);
		lblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
		lblPrice.setText(Utils.formatMoney(commodity.getRetailPrice()));
		lblPrice.setName(lblName.getName());
		
		// For the selected commodity, its panel name becomes selectIndex, so drawing the selection
		// moves the index to that cell.
		if(Utils.greaterZero(seletedId) && seletedId.equals(commodity.getId())) {
			selectIndex = Utils.parseInteger(panel.getName());
			lblName.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
			lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
			lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
			lblPrice.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
			lblPrice.setForeground(Color.WHITE);
			panel.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
			
		}
		// The two special ids show an icon in the name area and move the name text down to the
		// price line.
		if(Common.ADD_PREINSTALL_ID.equals(commodity.getId()) || Common.SUB_PREINSTALL_ID.equals(commodity.getId())) {
			lblPrice.setText(lblName.getText());
			lblName.setText(null);
			if(Common.ADD_PREINSTALL_ID.equals(commodity.getId())) {
				lblName.setIcon(Utils.getImageIcon("/images/".concat("print_add.png")));
			}else {
				lblName.setIcon(Utils.getImageIcon("/images/".concat("print_sub.png")));
			}
			
		
			// Only a cell laid out as a 2-by-1 GridLayout, as the paging variant below leaves it,
			// is rebuilt into the name-plus-price BorderLayout; cells from
			// createCommodityItemPanel already use BorderLayout and skip this.
			if(panel.getLayout() instanceof GridLayout) {
				panel.removeAll();
				panel.setLayout(new BorderLayout());
				panel.add(lblName,BorderLayout.CENTER);
				JRButton	newlblPrice = new JRButton(2);
				newlblPrice.setBorder(new EmptyBorder(0, 0, 15, 0));;
				newlblPrice.setText("");
				newlblPrice.setFocusable(false);
				newlblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
				newlblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
				newlblPrice.setHorizontalAlignment(SwingConstants.CENTER);
				newlblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
				newlblPrice.setFont(FontConfig.boldFont);
				newlblPrice.setText(lblPrice.getText());
				panel.add(newlblPrice,BorderLayout.SOUTH);
			}
			
		}
		
		return panel;
	}

	/**
	 * Turns a cell into a paging control: an upper "pre" button showing the current page and a
	 * lower "next" button showing a page count.
	 */
	private JPanel initCommodityItemPanel(JPanel panel, PageInfo<Commodity> commodityPageInfo) {
		// A page number of 0 is treated as page 1 so the label and the enable checks below start
		// from the first page.
		if(commodityPageInfo.getPageNum() == 0) {
			commodityPageInfo.setPageNum(1);
		}
		panel.removeAll();
		panel.setFocusable(false);
		panel.setLayout(new GridLayout(2, 1, 5, 5));
		JRButton preBtn = new JRButton(2);
		preBtn.setFocusable(false);
		preBtn.setText("<html><div style='text-align:center;font-size:20;line-height:10;font-weight:bold; font-family:Arial;'>\ufe3f<br>" + commodityPageInfo.getPageNum() + "</div><html>");
		preBtn.setName("pre");
		preBtn.setIcon(null);
		preBtn.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
		preBtn.setForeground(Color.WHITE);
		preBtn.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
		if(commodityPageInfo.getPageNum() <= 1) {
			preBtn.setEnabled(false);
		}
		
		JRButton nextBtn = new JRButton(2);
		nextBtn.setFocusable(false);
		// The page count label is total divided by page size plus one; with 650 items and 300 per
		// page it shows 3.
		nextBtn.setText("<html><div style='text-align:center;font-size:20;line-height:10;font-weight:bold;  font-family:Arial;'>"+(commodityPageInfo.getTotal() / commodityPageInfo.getPageSize() + 1L) +"<br>\ufe40</div><html>");
		nextBtn.setName("next");
		nextBtn.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
		nextBtn.setForeground(Color.WHITE);
		nextBtn.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
		// Next is disabled once the current page reaches the total; page 1 with 300 per page and
		// 250 items gives 250 <= 300.
		if(commodityPageInfo.getTotal() <= commodityPageInfo.getPageNum() * commodityPageInfo.getPageSize()) {
			nextBtn.setEnabled(false);
		}
	
		panel.add(preBtn);
		panel.add(nextBtn);
		return panel;
	
		
	}
	
	
	/**
	 * Builds a blank cell with a name button filling the centre and a price button along the
	 * bottom. Button names start empty, so touchMouseListener ignores a tap until
	 * initCommodityItemPanel assigns a commodity id, and the panel gets its grid index only when
	 * it is filled.
	 */
	private JPanel createCommodityItemPanel() {
		JPanel panel = new JRPanel(2);
		panel.setFocusable(false);
        panel.setPreferredSize(new Dimension(110, 110));
        panel.setName("");
        panel.setBorder(null);
        
        panel.setLayout(new BorderLayout());
	
        panel.setFont(FontConfig.salesPanelTouchBoldFont);
		
		JRButton lblName = new JRButton(2);
		lblName.setFocusable(false);
		lblName.setText("");
		lblName.setBorder(null);
		lblName.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
		lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		lblName.setFont(FontConfig.boldFont);
		lblName.setName(panel.getName());
		lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
		lblName.addActionListener(this.touchMouseListener);
		panel.add(lblName,BorderLayout.CENTER);
		
		JRButton lblPrice = new JRButton(2);
		lblPrice.setBorder(new EmptyBorder(0, 0, 15, 0));;
		lblPrice.setText("");
		lblPrice.setFocusable(false);
		lblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		lblPrice.setHorizontalAlignment(SwingConstants.CENTER);
		lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
		lblPrice.setFont(FontConfig.boldFont);
		lblPrice.setName(panel.getName());
		lblPrice.addActionListener(this.touchMouseListener);
		panel.add(lblPrice,BorderLayout.SOUTH);
		
		
		// The drag listener goes on the panel and both buttons so a press anywhere in the cell can
		// start a drag; findCellPanel maps a button back to its cell.
		panel.addMouseListener(this.dragMouseListener);
		panel.addMouseMotionListener(this.dragMouseListener);
		lblName.addMouseListener(this.dragMouseListener);
		lblName.addMouseMotionListener(this.dragMouseListener);
		lblPrice.addMouseListener(this.dragMouseListener);
		lblPrice.addMouseMotionListener(this.dragMouseListener);
		panel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
		 
		return panel;
	}
	
	/**
	 * Handles both the six operation buttons and taps on cells, dispatching on the source
	 * component's name; any exception is printed and the action is dropped.
	 */
	private ActionListener touchMouseListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				Component[] components = commodityPanel.getComponents();
				List<Commodity> pageInfoList = commodityPageInfo.getList();
				// Read before any redraw, because initCommodityItemPanel overwrites selectIndex
				// when it draws the newly selected cell; i keeps the old position.
				int i = selectIndex;
				JComponent component = (JComponent)e.getSource();
				String cmd = component.getName();
				if (cmd.equals("select")) {
					// A null result skips the update; otherwise every chosen commodity gets rank
					// index and type Utils.ZERO, then load rebuilds the grid from the database and
					// the message is shown.
					Collection<Commodity> selectEntity = SelectCommodityDialog.loadDialog(true, Utils.ZERO);
					if(selectEntity != null) {
						List<Commodity> commodities = selectEntity.stream().collect(Collectors.toList());
						for (Commodity commodity : commodities) {
							TypeRankEntity typeRankEntity = new TypeRankEntity();
							typeRankEntity.setId(commodity.getId());
							typeRankEntity.setRankIndex(Utils.ZERO);
							typeRankEntity.setType(Utils.ZERO);
							GetSqlite.getInstance().getTypeRankService().updateRank(typeRankEntity);
						}
						load();
						MessageDialog.show("置顶成功");
					}
					
				} else if (cmd.equals("up")) {
					// Up moves one row earlier, clamped to the first cell: with 7 columns, index
					// 10 goes to 3 and index 3 goes to 0.
					int targetIndex =  i - cols;
					if(targetIndex < 0) {
						targetIndex = 0;
					}
					updatePanelUI(components, pageInfoList, i, targetIndex);
				} else if (cmd.equals("down")) {
					// Down moves one row later, clamped to the last filled cell: with 7 columns
					// and 12 items, index 8 would become 15 and is clamped to 11.
					int targetIndex = i + cols;
					if(targetIndex > pageInfoList.size() - 1) {
						targetIndex  = pageInfoList.size() - 1;
					}
					updatePanelUI(components, pageInfoList, i, targetIndex);
				} else if (cmd.equals("left")) {
					// Left and right step one cell in list order, clamped to the list bounds, so
					// from the start of a row they continue at the end of the neighbouring row.
					int targetIndex = i - 1;
					if(targetIndex < 0) {
						targetIndex = 0;
					}
					updatePanelUI(components, pageInfoList, i, targetIndex);
				}else if (cmd.equals("right")) {
					int targetIndex = i + 1;
					if(targetIndex > pageInfoList.size() - 1) {
						targetIndex  = pageInfoList.size() - 1;
					}
					updatePanelUI(components, pageInfoList, i, targetIndex);
				} else if (cmd.equals("top")) {
					// Top inserts the selected commodity at index 0, shifting the others one place
					// later.
					updatePanelUI(components, pageInfoList, i, 0);
				} else {
					// Any other name is a commodity id from a cell button; blank cells have an
					// empty name and do nothing.
					if (Utils.isEmpty(cmd)) {
						return;
					}
					Long id = Long.parseLong(cmd);
					Commodity idCom = new Commodity();
					Commodity selectCom = new Commodity();
					// Finds the tapped commodity and the previously selected one; if either is not
					// in the list, an empty Commodity stays in its place.
					for (Commodity commodity : pageInfoList) {
						if(commodity.getId().equals(id)) {
							idCom = commodity;
						}
						if(commodity.getId().equals(selectCommodityId)) {
							selectCom = commodity ;
						}
					}
					
					// Redraws the tapped cell as selected, which also moves selectIndex to it;
					// null keeps the panel's existing index name.
					initCommodityItemPanel(((JPanel)component.getParent()), idCom,id,null);
					// Tapping the cell that is already selected skips this; otherwise the old cell
					// at i is redrawn with 0 in place of a selected id so it loses its highlight.
					if(!id.equals(selectCommodityId)) {
						if(Utils.isNotEmpty(components)){
							JPanel jPanel = (JPanel)components[i];
							initCommodityItemPanel(jPanel, selectCom,0l,null);
						}
					}
					selectCommodityId = id;
				}
				commodityPanel.updateUI();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Moves the item at i to targetIndex in the shared list and redraws all filled cells with the
	 * moved id selected, so the highlight and selectIndex follow it. With [A,B,C,D,E], i 3 and
	 * target 0, the list becomes [D,A,B,C,E]. The new order is then saved as 1-based rank indexes
	 * of type Utils.ZERO through editRank with Utils.ONE and Utils.ZERO.
	 */
	private void updatePanelUI(Component[] components,List<Commodity> pageInfoList,int i,int targetIndex) {
		// When i equals targetIndex the item is removed and put back in place, and the ranks are
		// still written.
		Commodity commodity = pageInfoList.remove(i);
		pageInfoList.add(targetIndex, commodity);
		for (int j = 0; j < pageInfoList.size(); j++) {
			initCommodityItemPanel(((JPanel)components[j]), pageInfoList.get(j),commodity.getId(),j);
		}
		commodityPageInfo.setList(pageInfoList);
		List<TypeRankEntity> typeRankEntities = new ArrayList<>();
		for (int j = 0; j < pageInfoList.size(); j++) {
			Commodity item = pageInfoList.get(j);
			TypeRankEntity entity = new TypeRankEntity();
			entity.setId(item.getId());
			entity.setRankIndex(j+1);
			entity.setType(Utils.ZERO);
			typeRankEntities.add(entity);
		}
		GetSqlite.getInstance().getTypeRankService().editRank(typeRankEntities, Utils.ONE, Utils.ZERO);
	}
	
	
	/**
	 * Created on the first call and reused afterwards, so the static state above belongs to that
	 * one panel.
	 */
	public static CommodityDefaultRankPanel getInstance() {
		if (instance == null) {
			instance = new CommodityDefaultRankPanel();
		}

		return instance;
	}


	@Override
	public void load() {
		commodityPanel.removeAll();
		refreshCommodityPanel();
	}

	// ─── Drag-and-drop to reorder commodity cells ──────────────────────────

	private final MouseAdapter dragMouseListener = new MouseAdapter() {
		// dragIndex is -1 when no drag is in progress; dragged stays false for a plain press and
		// release so that clicks do not rewrite ranks.
		int dragIndex = -1;
		boolean dragged = false;
		JPanel dragCell = null;
		final Color dragBorderColor = ColorConfig.COMMON_ORANGE;

		@Override
		public void mousePressed(MouseEvent e) {
			JPanel cell = findCellPanel((Component) e.getSource());
			if (cell == null) { return; }
			// The cell name is its grid index, set by initCommodityItemPanel; findCellPanel only
			// returns panels whose name is numeric.
			dragIndex = Integer.parseInt(cell.getName());
			dragged = false;
			dragCell = cell;
			cell.setBorder(BorderFactory.createLineBorder(dragBorderColor, 2));
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (dragIndex < 0) { return; }
			dragged = true;

			// Targets past the list, such as the blank padding cells, and the cell already holding
			// the item are ignored.
			int target = computeDropCellIndex(e);
			List<Commodity> list = commodityPageInfo.getList();
			if (target >= 0 && target != dragIndex && target < list.size()) {
				Commodity moved = list.remove(dragIndex);
				// Inserting at the target puts the item in the cell it was dropped on. Dragging A
				// from 0 onto cell 2 of [A,B,C,D] gives [B,C,A,D].
				list.add(target, moved);
				commodityPageInfo.setList(list);
				// dragIndex follows the item, so the next drag event moves it from its new cell
				// rather than from where the press began.
				dragIndex = target;
				refreshRankUI(moved.getId());
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// The highlight border was placed on the pressed cell panel and is removed from that
			// same panel.
			if (dragCell != null) { dragCell.setBorder(null); }
			dragIndex = -1;
			dragCell = null;
			if (dragged) {
				dragged = false;
				// Ranks are written once per drag, on release, rather than on every move.
				try { saveRank(); } catch (Exception ex) { ex.printStackTrace(); }
			}
		}
	};

	/**
	 * Walks up from the event source through its parents and returns the first JPanel whose name
	 * is numeric, which is a filled grid cell; returns null when no such component is found.
	 */
	private JPanel findCellPanel(Component comp) {
		Component c = comp;
		while (c != null) {
			if (c instanceof JPanel && Utils.isNumber(c.getName())) { return (JPanel) c; }
			c = c.getParent();
		}
		return null;
	}

	/**
	 * Picks the cell whose centre is nearest the pointer. Screen coordinates are used because the
	 * event source may be a button inside a cell, whose local coordinates would not line up with
	 * the other cells. Distances are squared in long to avoid int overflow: a pointer at (500,
	 * 300) and a centre at (480, 310) give 400 + 100 = 500. Returns -1 when no cell is showing.
	 */
	private int computeDropCellIndex(MouseEvent e) {
		int px = e.getXOnScreen();
		int py = e.getYOnScreen();
		Component[] components = commodityPanel.getComponents();
		int best = -1;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < components.length; i++) {
			Component comp = components[i];
			// getLocationOnScreen needs a showing component, so hidden cells are skipped.
			if (!comp.isShowing()) { continue; }
			try {
				Point loc = comp.getLocationOnScreen();
				int cx = loc.x + comp.getWidth() / 2;
				int cy = loc.y + comp.getHeight() / 2;
				long d = (long) (px - cx) * (px - cx) + (long) (py - cy) * (py - cy);
				if (d < bestDist) { bestDist = d; best = i; }
			} catch (Exception ignored) {}
		}
		return best;
	}

	/**
	 * Redraws every filled cell in list order with the given id selected, so selectIndex ends at
	 * that item's cell.
	 */
	private void refreshRankUI(Long selectedId) {
		Component[] components = commodityPanel.getComponents();
		List<Commodity> list = commodityPageInfo.getList();
		selectCommodityId = selectedId;
		for (int i = 0; i < list.size(); i++) {
			initCommodityItemPanel((JPanel) components[i], list.get(i), selectedId, i);
		}
		// Cells beyond the list get an empty name so findCellPanel does not treat them as grid
		// cells and a press there starts no drag.
		for (int i = list.size(); i < components.length; i++) {
			((JPanel) components[i]).setName("");
		}
		commodityPanel.updateUI();
	}

	/**
	 * Writes the current list order as ranks 1..n with type Utils.ZERO, matching what
	 * updatePanelUI saves after a button move.
	 */
	private void saveRank() {
		List<Commodity> pageInfoList = commodityPageInfo.getList();
		List<TypeRankEntity> typeRankEntities = new ArrayList<>();
		for (int i = 0; i < pageInfoList.size(); i++) {
			Commodity item = pageInfoList.get(i);
			TypeRankEntity entity = new TypeRankEntity();
			entity.setId(item.getId());
			entity.setRankIndex(i + 1);
			entity.setType(Utils.ZERO);
			typeRankEntities.add(entity);
		}
		GetSqlite.getInstance().getTypeRankService().editRank(typeRankEntities, Utils.ONE, Utils.ZERO);
	}
}
