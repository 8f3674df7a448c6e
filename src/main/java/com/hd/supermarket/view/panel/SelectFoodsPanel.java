/*
 * Builds a goods-picking screen: a column of top-level category buttons on the east, a row of
 * sub-category buttons with an optional flavor row above the center, and this paged button panel
 * filling the center. Clicking a top-level button highlights it, stores its id in bigCategotryId
 * and rebuilds the sub-category row; clicking a sub-category stores its id in smallCategotryId.
 * Each user click that changes the selection, and each edit of the search text, ends in reload().
 * getExample creates the category panels and must run before either load method. getPageSize works
 * out how many item buttons fit in the main frame.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.swing.JButtonPanel;
import com.hd.supermarket.swing.JKeyboardTextField;
import com.hd.supermarket.swing.VFlowLayout;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class SelectFoodsPanel extends PageButtonPanel<Commodity>{

	
	/**
	 * Read only inside getExample, so setFlavorVisible must be called before getExample to take
	 * effect.
	 */
	protected boolean flavorVisible = true;
	
	
	/**
	 * Holds -1 while the synthetic "全部" top-level entry is selected; otherwise it holds the id
	 * parsed from the selected button's name.
	 */
	protected long bigCategotryId = -1;
	
	/**
	 * Reset to -1 whenever a sub-category row is built, because its "全部" button is auto-selected.
	 */
	protected long smallCategotryId = -1;
	
	
	protected SelectFoodsPanel() {
		// Every instance registers itself with Session on construction.
		Session.addSelectFoodsPanel(this);
	}
	
	
	/**
	 * Lays out the east, north and center areas, then fills the category column. The button panels
	 * are created here, so calling loadBigCategory or loadSmallCategory earlier would hit null
	 * fields.
	 */
	public JPanel getExample() {
		
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setLayout(new BorderLayout());
		
		bigCategoryButtonPanel = new JButtonPanel(1);
		JPanel centerPanel = new JPanel();
		JPanel foodSmallCategoryPanel = new JPanel();
		flavorButtonPanel = new JPanel();
		smallCategoryButtonPanel = new JButtonPanel();
		
		bigCategoryButtonPanel.setOpaque(false);
		bigCategoryButtonPanel.setBackground(Color.WHITE);
		bigCategoryButtonPanel.setLayout( new VFlowLayout(0,0,0,true,false) );
		bigCategoryButtonPanel.setBtnSize(bigCategoryButtonSize);
		
		centerPanel.setOpaque(false);
		centerPanel.setLayout(new BorderLayout());
		
		foodSmallCategoryPanel.setOpaque(false);
		foodSmallCategoryPanel.setLayout(new BorderLayout());
		flavorButtonPanel.setOpaque(false);
		flavorButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,5));
		flavorButtonPanel.setBorder(BorderFactory.createMatteBorder(0,0,1,1, ColorConfig.BORDER_COLOR));		
		foodSmallCategoryPanel.add(flavorButtonPanel,BorderLayout.SOUTH);
	
		JPanel contentButtonPanel = smallCategoryButtonPanel.getContentPanel();
		contentButtonPanel.setOpaque(false);
		contentButtonPanel.setBorder(BorderFactory.createMatteBorder(0,0,1,1, ColorConfig.BORDER_COLOR));

		smallCategoryButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,5));
		smallCategoryButtonPanel.setBackground(Color.WHITE);
		foodSmallCategoryPanel.add(contentButtonPanel,BorderLayout.NORTH);
		
		
		centerPanel.add(foodSmallCategoryPanel,BorderLayout.NORTH);
		// The panel itself takes the center, under the sub-category and flavor rows.
		centerPanel.add(this,BorderLayout.CENTER);
		
		p.add(centerPanel,BorderLayout.CENTER);
		p.add(bigCategoryButtonPanel.getContentPanel(),BorderLayout.EAST);
		// Loading after layout matters: the auto-selected "全部" button calls loadSmallCategory(-1)
		// on the panel just created.
		loadBigCategory();
		if(flavorVisible){
			loadFlavor();
		}else{
			flavorButtonPanel.setVisible(false);
		}
		return p;
	}
	
	
	// -------------------------------------S 大类别按钮  ---------------------------
	Dimension bigCategoryButtonSize = new Dimension(105 ,46);
	
	CategoryActionListener bigCategoryAction = new BigCategoryActionListener();
	
	/**
	 * Rebuilds the column from the service list with a synthetic "全部" entry (id -1) in front. Each
	 * button's name is its id as text, which getSelectButtonValueId parses back. Categories [10
	 * Fruit, 11 Drinks] give buttons "-1", "10", "11".
	 */
	public void loadBigCategory(){
		bigCategoryButtonPanel.removeAll();
		List<CommodityClassify> foodCategoryBig = getBinCategoryData();
		CommodityClassify allBigCategory = new CommodityClassify();
		allBigCategory.setId(-1l);
		allBigCategory.setName("全部");
		// Inserts at index 0, so the list returned by getBinCategoryData must allow adds.
		foodCategoryBig.add(0,allBigCategory);
		for (CommodityClassify entity : foodCategoryBig) {
			JButton btn = new JButton();
			btn.setName(Utils.toString(entity.getId()));
			btn.setText( entity.getName());
			btn.setBackground(Color.WHITE);
			btn.setFocusable(false);
			btn.setBorder(App.Swing.BOMMON_BORDER);
			btn.setPreferredSize(bigCategoryButtonSize);
			btn.addActionListener(bigCategoryAction);
			btn.setFont(FontConfig.boldFont);
			if (entity.getId().equals(allBigCategory.getId()) ) {
				// Uses clicked rather than actionPerformed, so the default selection is
				// highlighted without triggering a reload.
				bigCategoryAction.clicked(btn);
			}
			
			
			bigCategoryButtonPanel.add(btn);
		}
	}
	//-------------------------------------E 大类别按钮  ---------------------------

	
	//-------------------------------------S 小类别按钮  ---------------------------	
	Dimension smallCategoryButtonSize = new Dimension( 95,35);
	
	CategoryActionListener smallCategoryAction = new SmallCategoryActionListener();
		
	/**
	 * Rebuilds the sub-category row for the given parent id. If Utils.greaterZero rejects the id,
	 * the row is hidden, no button is clicked, and smallCategotryId is left as it was.
	 */
	public void loadSmallCategory(Long bigCategoryId ){
		smallCategoryButtonPanel.removeAll();
		if (Utils.greaterZero(bigCategoryId.intValue())) {
			List<CommodityClassify> foodSmallCategory = getCategoryDataByParentId(bigCategoryId);
			CommodityClassify allBigCategiry = new CommodityClassify();
			allBigCategiry.setId(-1l);
			allBigCategiry.setName("全部");
			foodSmallCategory.add(0,allBigCategiry);
			for (CommodityClassify entity : foodSmallCategory) {
				JButton btn = new JButton();
				btn.setName(Utils.toString(entity.getId()));
				btn.setText(entity.getName());
				btn.setFocusable(false);
				btn.setBackground(Color.WHITE);
				btn.setBorder(null);
				btn.setPreferredSize(smallCategoryButtonSize);
				btn.addActionListener(smallCategoryAction);
				btn.setFont(FontConfig.basicFont);
				
				if(entity.getId().equals(allBigCategiry.getId())){
					// Auto-selects the synthetic entry, setting smallCategotryId to -1 without a
					// reload.
					smallCategoryAction.clicked(btn);
				}
				
				smallCategoryButtonPanel.add(btn);
			}
			smallCategoryButtonPanel.setVisible(true);
		} else {
			smallCategoryButtonPanel.setVisible(false);
		}
		// Forces a repaint after the buttons were removed and re-added.
		smallCategoryButtonPanel.updateUI();
	}
	
	//-------------------------------------E 小类别按钮  ---------------------------	

	//-------------------------------------S 口味按钮 ---------------------------
	ActionListener flavorAction = new FlavorActionListener();

	/**
	 * Does nothing here; getExample calls it only when flavorVisible is true.
	 */
	public void loadFlavor(){}
	
	public void setFlavorAction(ActionListener listener){
		// A null listener is ignored, so the current flavor listener stays.
		if (listener != null){
			flavorAction = listener;
		}
	}
	
	public void setFlavorVisible(boolean visible){
		flavorVisible = visible;
	}
	//-------------------------------------E 口味按钮 ---------------------------

	
	private void foodFilter(){
		// Every filter change funnels into the inherited reload.
		reload();
	}
	
	
	//----------------------------------S 添加键盘 ---------------------------------
	private JButtonPanel bigCategoryButtonPanel; 
	private JButtonPanel smallCategoryButtonPanel;
	private JPanel flavorButtonPanel;
	/**
	 * Stays null until getLeftOperatePanel runs; getSearchTxt and searchFieldRequestFocusInWindow
	 * rely on that having happened.
	 */
	private JTextField searchTxt;
	@Override
	protected JPanel getLeftOperatePanel() {

		JPanel operatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,10,5));
		// The prompt says the search matches by name, barcode or short code.
		JKeyboardTextField keyboardTextField = new JKeyboardTextField("搜索商品：名称、条码、简码");
		keyboardTextField.setMode(JKeyboardTextField.Mode.FULL_KEYBOARD);
		keyboardTextField.setPreferredSize(new Dimension(210,35));
		searchTxt = keyboardTextField.getTextField();
		// Each insert or removal reloads the page, so every keystroke triggers a reload.
		searchTxt.getDocument().addDocumentListener(new TextChangeDocumentListener());
		operatePanel.add(keyboardTextField);
		return operatePanel;
	}
	
	public JTextField getSearchTxt() {
		return searchTxt;
	}
	
	public void searchFieldRequestFocusInWindow(){
		searchTxt.requestFocusInWindow();
	}
	
	private class TextChangeDocumentListener implements DocumentListener{
		@Override
		public void insertUpdate(DocumentEvent e) {
			foodFilter();
		}
		@Override
		public void removeUpdate(DocumentEvent e) {
			foodFilter();
		}
		@Override
		public void changedUpdate(DocumentEvent e) {
			foodFilter();
		}
	}
	//----------------------------------E 添加键盘 ---------------------------------
	
	// ==============================================类别按钮事件============================================
	//		S 按钮事件监听
	//------------------------------------------------------------------------------------------------
	abstract class	CategoryActionListener implements ActionListener{
		
		/**
		 * Only set through clicked. It is the button currently highlighted by this listener.
		 */
		protected JButton selectButton;
		
		public void actionPerformed(ActionEvent e) {
			
			// Clicks are ignored until the load method has selected a default button. Clicking the
			// already-selected button is also ignored, avoiding a redundant reload.
			if (selectButton == null || selectButton == e.getSource()) {
				return;
			}
			// The selection is updated before the reload so that the stored ids are current when
			// reload runs.
			this.clicked((JButton)e.getSource());
			foodFilter();
		}
		
		public abstract void clicked(final JButton curBtn);
		
		public Long getSelectButtonValueId(){
			// Returns -1 when nothing is selected. Otherwise it parses the button name, which the
			// load methods set from the entity id.
			return selectButton == null ? -1l : Long.valueOf(selectButton.getName());
		}
	}
	
	
	// ============================================== 大类别按钮事件 ============================================
	class BigCategoryActionListener extends CategoryActionListener{

		/**
		 * Swaps the highlight to the new button. The new id is then stored and used to rebuild the
		 * sub-category row.
		 */
		public void clicked(final JButton curBtn) {
			if (selectButton != null){
				selectButton.setBackground(Color.WHITE);
				selectButton.setForeground(Color.BLACK);
			}
			curBtn.setBackground(Utils.RGB(240, 244, 245));
			curBtn.setForeground(ColorConfig.COMMON_ORANGE);
			selectButton = curBtn;
			bigCategotryId = this.getSelectButtonValueId();
			loadSmallCategory(bigCategotryId);
		}
	}
	
	class SmallCategoryActionListener extends CategoryActionListener{
	
		public void clicked(final JButton curBtn){ 
			if (selectButton != null){
				selectButton.setForeground(Color.BLACK);
				selectButton.setBorder(null);
			}
			
			curBtn.setForeground(ColorConfig.COMMON_ORANGE);
			// The border uses the foreground just set, so the selected sub-category is framed in
			// orange.
			curBtn.setBorder(BorderFactory.createMatteBorder(1,1,1,1, curBtn.getForeground()));
			selectButton = curBtn;
			smallCategotryId = this.getSelectButtonValueId();
		}
	}
	
	//===============================================口味按钮事件 ============================================
	class FlavorActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			// 空函数，一般是要重写
		}
	}
	
	/**
	 * Computes rows from the frame height and columns from the frame width, after subtracting the
	 * margins from getDistance. Each button takes its size plus the inherited gap. For a 1024x768
	 * frame, margins {100,20,60,20}, 120x80 buttons and gaps of 10: rows are (768-160)/90 = 6,
	 * columns are (1024-40)/130 = 7, and the page holds 42 buttons.
	 */
	public int getPageSize(){
		int[] distance = getDistance();
		int height = distance[0] + distance[2]; 
		int width = distance[1] + distance[3];
		int row = ( MainFrame.getInstance().getHeight() - height )/ (this.getBtnSize().height + vgap) ;
		int number = ( MainFrame.getInstance().getWidth() - width) / (this.getBtnSize().width + hgap) ;
		
		return row * number;
	}
	
	/**
	 * Returns four margins: indexes 0 and 2 are subtracted from the height and indexes 1 and 3
	 * from the width.
	 */
	protected abstract int[] getDistance();
	
	public List<CommodityClassify> getBinCategoryData(){
		// Passes -1 as the parent id, the same id given to the synthetic "全部" entries.
		return GetSqlite.getInstance().getCommodityClassifyService().search(-1l);
	};
	public List<CommodityClassify> getCategoryDataByParentId(Long bigCategoryId){
		// Returns the children of the given top-level id. loadSmallCategory prepends its synthetic
		// entry to this list, so the list must allow adds.
		return GetSqlite.getInstance().getCommodityClassifyService().search(bigCategoryId);
	};

}
