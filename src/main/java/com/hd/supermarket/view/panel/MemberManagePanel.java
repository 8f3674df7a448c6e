/*
 * Shows members in a paged table and lets the user filter by member level, search, edit a member,
 * send a member to the sales screen or export the filtered list to Excel. The table is filled from
 * the local member file, while the export and the level list come through MemberSynchronized. Each
 * level label's component name holds its level id. TypeMouseListener remembers the selected label,
 * and findMember and exportExcel read that id to build the same filter map. After an edit, the
 * local file is re-synced in the background and the table is searched again on the Swing thread.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberFileSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.EnterKeyListener;
import com.hd.supermarket.swing.event.JLabelMouseListener;
import com.hd.supermarket.util.ExportExecl;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MemberEditDialog;
import com.hd.supermarket.view.dialog.MemberSecondaryCardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/*****
	 * 会员管理
	 *
	 */
	public class MemberManagePanel extends JPanel implements ILoad{

	    /**
	     * Lazily created shared instance handed out by getInstance.
	     */
	    static MemberManagePanel memberManagePanel;
		static String COMPONENT_NAME = MemberManagePanel.class.getSimpleName();
		/**
		 * Paged member table whose rows come from the local member file through getData.
		 */
		JPageTable2<MemberInfoDto> scrollTable;
		
	    /**
	     * Tracks the highlighted level label; its name is the level id string that findMember and
	     * exportExcel parse with Integer.valueOf.
	     */
	    JLabelMouseListener typeMouser;
	    
	    JText txtSearch;
	    JButton btnSearch;
	    JButton  btnSale;//会员销售按钮

	    public MemberManagePanel() {
	        setName(COMPONENT_NAME);
	        setLayout(new BorderLayout());
	        initComponents();
	    }

	    public void initComponents() {
	    		    	
	    	// Created before the level labels are built, because each label registers it and the
	    	// first label is marked selected through it.
	    	typeMouser = new TypeMouseListener();
	    	
			JPanel operatePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,10));
			// Each pair is the label text and the component name; the name decides which click
			// handler, if any, the label gets.
			String[][] textValues = {
					{"同步云端","synachronizeYun"},
					{"导入数据","importData"},
					{"编辑会员","editMember"},
					{"导出Excel","exportExecl"}
			};
			Dimension btnSize = new Dimension(80, 35);
			for(String[] txtVal : textValues) {
				JLabel lbl = new JLabel(txtVal[0]);
				lbl.setName(txtVal[1]);
				lbl.setOpaque(true);
				lbl.setBackground(Color.WHITE);
				lbl.setBorder(App.Swing.BUTTON_BORDER);
				lbl.setPreferredSize(btnSize);
				lbl.setHorizontalAlignment(JLabel.CENTER);
				// The export label carries an icon to the left of its text and is widened from 80
				// to 100 pixels to fit it.
				if("exportExecl".equals(txtVal[1])){
					lbl.setIcon(Utils.getImageIcon("/images/".concat("export.png")));
					lbl.setHorizontalTextPosition(SwingConstants.RIGHT);
					lbl.setIconTextGap(5);
					lbl.setPreferredSize(new Dimension(100, 35));
					lbl.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							exportExcel();
						}
					});
				}

			    if("editMember".equals(txtVal[1])) {
			        lbl.addMouseListener(new MouseAdapter() {
			            @Override
			            public void mouseClicked(MouseEvent e) {
							editMember();
			            }
			        });
			    }
				operatePanel.add(lbl);
			}
	    	

	        // 左侧菜单
	        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
	        leftPanel.setPreferredSize(new Dimension(160,915));
	        JButton addBtn = new JButton("新增类型");
	        addBtn.setBackground(Color.WHITE);
	        addBtn.setBorder(App.Swing.BUTTON_BORDER);
	        addBtn.setPreferredSize(new Dimension(130, 30));
	        addBtn.setVisible(false);

	        JPanel typeListPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	        typeListPanel.setPreferredSize(new Dimension(159, 800));
	        // A synthetic "全部" entry with level id -1 is put first; the filter code sends only ids
	        // above zero, so this entry means no level filter.
	        List<MemberLevelEntity> memberLevels = MemberSynchronized.getMemberLevels();
        	MemberLevelEntity allOption = new MemberLevelEntity();
        	allOption.setCategoryName("全部");
        	allOption.setLevelId(-1);
			memberLevels.add(0, allOption);
			for(MemberLevelEntity level: memberLevels){
				JLabel lbl = new JLabel();
				lbl.setText(level.getCategoryName());
				lbl.setName(level.getLevelId().toString());
				lbl.setHorizontalTextPosition(SwingConstants.LEFT);
				lbl.setPreferredSize(new Dimension(159,35));
				lbl.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
				lbl.addMouseListener(typeMouser);
				// The first entry ("全部") is highlighted directly through clicked, so a level label
				// is selected before any search reads it.
				if(level == memberLevels.get(0)){
					typeMouser.clicked(lbl);
				}
				typeListPanel.add(lbl);
			}
	        leftPanel.add(addBtn);
	        leftPanel.add(typeListPanel);

	        // 右侧内容
	        JPanel contentPanel = new JPanel(new BorderLayout());
			contentPanel.setBackground(Color.WHITE);

			JPanel cTopPanel = new JPanel(new BorderLayout());
			cTopPanel.setBorder(App.Swing.LEFT_BORDER);
			cTopPanel.setOpaque(false);

			JPanel cLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,20,5));
			cLeftPanel.setOpaque(false);

			txtSearch = new JText(null,"搜索:会员卡号、手机号...");
			txtSearch.setPreferredSize(new Dimension(240, 30));
			txtSearch.addKeyListener(new EnterKeyListener() {
				
				@Override
				public void enterKeyReleased(KeyEvent e) {
					// Enter in the search box runs the same findMember path as the search button.
					btnSearch.doClick();
				}
			});
			
			cLeftPanel.add(txtSearch);
			btnSearch = new JButton();
			btnSearch.setText("查 询");
			btnSearch.setFont(FontConfig.basicFont);
			btnSearch.setForeground(Color.WHITE);
			btnSearch.setPreferredSize(new Dimension(80, 30));
			btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
			btnSearch.addActionListener(e -> findMember());
			//会员销售 按钮
			btnSale = new JButton();
			btnSale.setText("转销售");
			btnSale.setFont(FontConfig.basicFont);
			btnSale.setForeground(Color.WHITE);
			btnSale.setPreferredSize(new Dimension(80, 30));
			btnSale.setBackground(ColorConfig.COMMON_GREEN);
			btnSale.addActionListener(e -> gotoSale());
			cLeftPanel.add(btnSearch);
			cLeftPanel.add(btnSale);
	        
	        cTopPanel.add(cLeftPanel,BorderLayout.WEST);
	        operatePanel.setBorder(null);
	        cTopPanel.add(operatePanel,BorderLayout.EAST);
	        contentPanel.add(cTopPanel, BorderLayout.NORTH);

			scrollTable = new JPageTable2<MemberInfoDto>(){
				// Colours for the status column, indexed by getHandleStats; a handle status
				// outside 0–3 throws ArrayIndexOutOfBoundsException while the row is rendered.
				final String[] STATUS_RGB = {"102,174,44","245,113,29","255,0,0","245,113,29"};

				@Override
				public List<MemberInfoDto> getData(Pages<?> page) {
					return MemberFileSynchronized.findLocalMemberByPage(page);
				}

				@Override
				public String[] getRowData(MemberInfoDto e) {
					// Card type equal to Utils.ONE is shown as a secondary card in orange;
					// anything else is shown as a main card in green. The status text is coloured
					// from STATUS_RGB.
					return new String[] {
							e.getMemberName(),
							e.getCategoryName(),
							Utils.ONE.equals(e.getMemberCardType())? "<html><span style=\"color:rgb(245,113,29)\">副卡</span></html>":"<html><span style=\"color:rgb(102,174,44)\">主卡</span></html>",
							e.getCardNo(),
							e.getWechatCardNo(),
							Utils.toString( e.getBalanceAmount()),
							Utils.toString(e.getCashPledge()),
							Utils.toString(e.getSurplusIntegral()),
					e.getDiscoutText(),
							Utils.toString(e.getConsumeAmount()),
							e.getMemberPhone(),
							String.format("<html><span style=\"color:rgb(%s)\">%s</span></html>",STATUS_RGB[e.getHandleStats()],e.getStatusText()),
					};
				}

				@Override
				public String[] getColumnNames() {
					return new String[] {"姓名","会员等级","卡类型","卡号","微信卡号","储值余额","押金","积分","折扣","累计消费","联系方式","状态"};
				}
			};
			
	        scrollTable.addMouseListener(new DoubleMouseListener(){
				
				@Override
				public void doubleClicked(MouseEvent e) {
					// A double-click on an empty selection does nothing; otherwise the member id
					// is handed to MemberPanel before switching to it.
					MemberInfoDto selected = scrollTable.getSelectedEntity();
					if(selected == null){
						return;
					}
					Integer memberId = selected.getMemberId();
					MemberPanel.setMemberInfo(memberId);
					MainPanel.getInstance().changePanel(MemberPanel.COMPONENT_NAME);
				}
			});
			
	        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
	        // Rows per page come from the screen height. For example, 1080 px gives
	        // (1080−200)/40−1 = 21 rows, and 600 px gives 9, which is raised to the minimum of 10.
	        int autoPageSize = Math.max(10, (screenHeight - 200) / 40 - 1);
	        scrollTable.setPageSize(autoPageSize);
	        // First load runs with no filter parameters.
	        scrollTable.search();
	        JPanel example = scrollTable.getConentPanel();
	        example.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, ColorConfig.BORDER_COLOR));
	        contentPanel.add(example, BorderLayout.CENTER);

	        JPanel topPanel = new JPanel(new BorderLayout());
      		topPanel.add(BackNavigationBarPanel.load(MemberPanel.COMPONENT_NAME, "会员管理"), BorderLayout.NORTH);
	        add(topPanel, BorderLayout.NORTH);
	        add(leftPanel, BorderLayout.WEST);
	        add(contentPanel, BorderLayout.CENTER);
	    }
	    
		/**
		 * Needs a selected row. SalesMemberPanel.checkMemberInfo must accept the member and the
		 * user must confirm before the member is added to the current sales panel and the menu
		 * switches to sales.
		 */
		private void gotoSale() {
			MemberInfoDto memberInfo = scrollTable.getSelectedEntity();
			if(memberInfo == null){
				MessageDialog.show(MessageConstant.MSG_MEMEBET_SELECTED_NULL);
				return;
			}
					
			if(SalesMemberPanel.checkMemberInfo(memberInfo)){
				boolean show = ConfirmDialog.show(String.format("使用当前会员：%s，确认跳转到销售页面吗",memberInfo.getMemberName()));
				if(show){
					SalesPanel.getCurrentInstance().getSalesMemberPanel().addMemberInfo(memberInfo);
					MenuPanel.getInstance().changePanel(SalesPanel.COMPONENT_NAME);
				}
			}
		}

		/**
		 * Builds the search map. Blank text adds no text key. The label name "-1" gives
		 * ZERO.compareTo(-1) = 1, so no level key is added, while id 3 gives -1 and adds
		 * levelId=3.
		 */
		private void findMember() {
			Integer levelId = Integer.valueOf(typeMouser.getSelect().getName());
			String nameOrPhoneOrCard = txtSearch.getText();
			Map<String, Object> params = new HashMap<String, Object>();
			if(Utils.isNotEmpty(nameOrPhoneOrCard)){
				params.put("nameOrPhoneOrCard", nameOrPhoneOrCard);
			}
			if(Utils.ZERO.compareTo(levelId) == -1){
				params.put("levelId", levelId);
			}
			scrollTable.search(params);
		}
		
		/****
		 * 编辑会员
		 */
		private void editMember(){
			MemberInfoDto memberInfo = scrollTable.getSelectedEntity();
			if(memberInfo==null) {
				MessageDialog.show("请先选择要编辑的会员");
				return;
			}
			if(!checkNetwork()) {
				MessageDialog.show("网络不通，不允许修改编辑会员资料");
				return;
			}
			if(Utils.ONE.equals(memberInfo.getMemberCardType())) {
				MemberSecondaryCardDialog.loadDialog(memberInfo,Integer.valueOf(1),
						Utils.parseInteger(memberInfo.getRelationIds()), m-> afterEditRefresh());
			}else {
				MemberEditDialog.loadDialog(memberInfo,Integer.valueOf(1),m-> afterEditRefresh());
			}

		}

		/**
		 * Treats a non-empty level list from getNewMemberLevels as proof of connectivity; a null
		 * or empty list or any exception counts as offline.
		 */
		private boolean checkNetwork(){
			try {
				List<MemberLevelEntity> levels = MemberSynchronized.getNewMemberLevels();
				return (levels != null && !levels.isEmpty());
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * The file sync runs on a ThreadTool thread so the UI stays responsive. The table search
		 * is posted back to the Swing thread because the table reads the local file the sync just
		 * updated.
		 */
		private void afterEditRefresh(){
			ThreadTool.execute(() -> {
				MemberFileSynchronized.syncMemberFile();
				SwingUtilities.invokeLater(() -> scrollTable.search());
			});
		}

	    /*****
	     * 导出表格
	     */
	    private void exportExcel() {
	    	String defaultName = "会员管理";
	    	FileDialog fileDialog = new FileDialog(MainFrame.getInstance(),defaultName.concat("导出"), FileDialog.SAVE);
			fileDialog.setFile(defaultName);
			fileDialog.setVisible(true);
			// A cancelled FileDialog returns no directory, so nothing is exported.
			if(Utils.isEmpty(fileDialog.getDirectory())){
				return; //未选择
			}
	    
	    
	    	// Same filter rules as findMember, but the rows are fetched through
	    	// MemberSynchronized.findMemberByPage instead of the local file lookup the table uses.
	    	Integer levelId = Integer.valueOf(typeMouser.getSelect().getName());
	    	String nameOrPhoneOrCard = txtSearch.getText();
			Map<String, Object> params = new HashMap<String, Object>();
			if (Utils.isNotEmpty(nameOrPhoneOrCard)) {
				params.put("nameOrPhoneOrCard", nameOrPhoneOrCard);
			}
			if (Utils.ZERO.compareTo(levelId) == -1) {
				params.put("levelId", levelId);
			}

			List<MemberInfoDto> allData = new ArrayList<>();
			Pages<?> page = new Pages<>();
			page.setPageSize(500);
			page.setParams(params);
			List<MemberInfoDto> batch = MemberSynchronized.findMemberByPage(page);
			if (batch != null && !batch.isEmpty()) {
				allData.addAll(batch);
			}

			// The total is read after the first call, so the first findMemberByPage must fill the
			// page's total count. For example, a total of 1200 needs pages of 500, 500 and 200.
			// The loop also stops early on a null or empty batch.
			Integer totalCount = page.getTotalCount();
			while (batch != null && !batch.isEmpty() && allData.size() < totalCount) {
				page.setCurPage(page.getCurPage() + 1);
				batch = MemberSynchronized.findMemberByPage(page);
				if (batch != null && !batch.isEmpty()) {
					allData.addAll(batch);
				}
			}

			if (allData.isEmpty()) {
				MessageDialog.show("暂无可导出的会员数据");
				return;
			}

		    // The exporter writes plain-text rows with masked card numbers and phone numbers
		    // instead of the HTML-coloured table rows.
		    ExportExecl<MemberInfoDto> countExportExecl = new ExportExecl<MemberInfoDto>(){

				@Override
				public String[] getRowData(MemberInfoDto memberInfoDto) {
					return getAllRowData(memberInfoDto);
				}
			};
			countExportExecl.export(fileDialog.getFile(), fileDialog.getDirectory(), getExportColumnNames(),allData);
	    }


		/**
		 * Column order must match getExportColumnNames; the card type and status are plain text
		 * here.
		 */
		private String[] getAllRowData(MemberInfoDto e) {
			return new String[] {
					e.getMemberName(),
					e.getCategoryName(),
					Utils.ONE.equals(e.getMemberCardType())? "副卡":"主卡",
					maskCardNo(e.getCardNo()),
					e.getWechatCardNo(),
					Utils.toString( e.getBalanceAmount()),
					Utils.toString(e.getCashPledge()),
					Utils.toString(e.getSurplusIntegral()),
					e.getDiscoutText(),
					Utils.toString(e.getConsumeAmount()),
					maskPhone(e.getMemberPhone()),
					e.getStatusText(),
			};
		}

		/**
		 * Keeps the first 3 and last 4 characters of the trimmed phone, for example "13812345678"
		 * becomes "138****5678". Blank input is returned unchanged, and trimmed values shorter
		 * than 8 characters are returned unmasked.
		 */
		private String maskPhone(String phone) {
			if (Utils.isEmpty(phone)) {
				return phone;
			}
			String p = phone.trim();
			if (p.length() < 8) {
				return p;
			}
			return p.substring(0, 3) + "****" + p.substring(p.length() - 4);
		}

		/**
		 * Masks only 11-digit card numbers starting with 1, for example "13912345678" becomes
		 * "139****5678". Any other value is returned as given, without trimming.
		 */
		private String maskCardNo(String cardNo) {
			if (Utils.isEmpty(cardNo)) {
				return cardNo;
			}
			String c = cardNo.trim();
			if (c.length() == 11 && c.matches("1\\d{10}")) {
				return c.substring(0, 3) + "****" + c.substring(7);
			}
			return cardNo;
		}

		private String[] getExportColumnNames() {
			return new String[] {
					"姓名",
					"会员分类",
					"卡类型",
					"卡号",
					"微信卡号",
					"储值余额",
					"押金",
					"积分",
					"折扣",
					"累计消费",
					"联系方式",
					"状态"
			};
		}

		

	    /*****
	     * 分类点击
	     *
	     */
	    class TypeMouseListener extends JLabelMouseListener{
			
	    	/**
	    	 * Hover shades any label except the selected one with grey 230, so the selection
	    	 * highlight (221) is not overwritten.
	    	 */
	    	@Override
	    	public void mouseEntered(MouseEvent e) {
	    		if(e.getComponent() != selectLabel){
	    			JLabel curLabel = (JLabel)e.getComponent();
	    			curLabel.setOpaque(true);
		    	    curLabel.setBackground(Utils.RGB(230));
	    		}
	    	};

	    	@Override
	    	public void mouseExited(MouseEvent e) {
	    		super.mouseExited(e);
	    		// Restores transparency on exit unless the label is the current selection.
	    		if(e.getComponent() != selectLabel){
	    			JLabel curLabel = (JLabel)e.getComponent();
		    	    curLabel.setBackground(null);
		    	    curLabel.setOpaque(false);
	    		}
	    	};
			
	    	@Override
			public void clicked(JLabel component) {
	    		if(selectLabel!=null){
	    			selectLabel.setBackground(null);
		    		selectLabel.setOpaque(false);
	    		}
	    		
	    		component.setBackground(Utils.RGB(221));
	    		component.setOpaque(true);
	    		selectLabel = component;
			}
			
			@Override
			protected void trigger() {
				// A level click re-runs the search with the new level and the current search text.
				findMember();
			}
		}
	    
	    
	    public static MemberManagePanel getInstance() {
	    	if(memberManagePanel == null) {
	    		memberManagePanel = new MemberManagePanel();
	    	}
	        return memberManagePanel;
	    }

		@Override
		public void load() {
			// Refreshes the table each time the panel is loaded.
			scrollTable.search();
		}
	}
