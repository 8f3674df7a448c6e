/*
 * Shows the shop's users in a table under a left sidebar of identity groups, with a toolbar whose
 * buttons depend on the current user's permissions. getInstance builds the single panel lazily.
 * getContentPanel creates EmployeeTable before it builds the sidebar, because the sidebar reads
 * the table header height and its clicks call table.search(). A sidebar click sets
 * identityFilterIds, which EmployeeTable.getData reads on each reload: it fetches every user,
 * sorts them by identity, filters them and updates the count label. load() reloads the table and
 * restores the selected row, and toolbar presses and double-clicks open edit or password dialogs
 * unless the session user's identity is 5.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.User;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.EmployeeEditDialog;
import com.hd.supermarket.view.dialog.PasswordDialog;
import com.hd.supermarket.view.dialog.PhoneCheckDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * 员工管理
 */
public class EmployeePanel extends JPanel implements ILoad {

	static String tblIndex = "序号";
	static String tblCode = "编号";
	static String tblIdentity = "身份";
	static String tblNickname = "用户名";
	static String tblMobile = "手机号";
	static String addEmployee = "新增员工";
	static String editEmployee = "编辑员工";
	static String editPassword = "修改密码";
	/**
	 * Split on commas, position i is the label for identity code i, so 1, 2 and 5 are the codes
	 * the sidebar groups use.
	 */
	static String identityText = "其他,老板,店长,管理员,VIP,员工";
	static String title = "员工列表";
	/**
	 * Filled with the row count through String.format, for example 12 gives "共12项".
	 */
	static String employeeCount = "共%s项";
	/**
	 * Holder for the lazily created panel returned by getInstance.
	 */
	static EmployeePanel employeePanel;
	final static String COMPONENT_NAME = EmployeePanel.class.getSimpleName();
	String[] identityList = identityText.split(",");

	// 组件
	JLabel lblItemsCount;
	/**
	 * Assigned in getContentPanel, which must run before createIdentitySidebar, initTableSelected
	 * or load touch it.
	 */
	JDataTable<User> table;

	// 身份筛选（按分组）：null=全部
	private java.util.List<Integer> identityFilterIds;
	// 当前分组对应的身份：null=全部
	private Integer selectedDefaultIdentity;

	public EmployeePanel() {
		setName(COMPONENT_NAME);
		setLayout(new BorderLayout());
		initComponents();
	}

	/**
	 * 初始化页面组件
	 */
	private void initComponents() {
		add(getContentPanel(), BorderLayout.CENTER);
		// The back bar is given SettingPanel's component name and this panel's title.
		add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);
	}

	// 身份分组行面板：保持引用便于高亮切换
	private final java.util.List<JPanel> identityRowPanels = new ArrayList<>();
	/**
	 * Kept parallel to the sidebar group order, so highlightIdentityRow can address a row and its
	 * label by the same index.
	 */
	private final java.util.List<JLabel> identityRowLabels = new ArrayList<>();

	/**
	 * Used for the row size, the scroll bar step and the Scrollable increments.
	 */
	private static final int IDENTITY_ROW_HEIGHT = 35;

	/**
	 * 身份分组侧栏：WEST，宽度约190，顶部空白与表头高度一致，全部、老板、店长、员工；可滚动
	 */
	private JPanel createIdentitySidebar() {
		// The width is fixed at 190; the height of 100 is only nominal, since BorderLayout.WEST
		// stretches the sidebar to the full content height.
		JPanel sidebar = new JPanel(new BorderLayout());
		sidebar.setBackground(Color.WHITE);
		sidebar.setPreferredSize(new Dimension(190, 100));

		// 顶部空白，高度与表头一致
		int headerHeight = 35;
		// Falls back to 35 if the header lookup throws, and never goes below 20.
		try {
			headerHeight = Math.max(20, table.getTableHeader().getPreferredSize().height);
		} catch (Exception ignored) {
		}
		JPanel topSpacer = new JPanel();
		topSpacer.setBackground(Color.WHITE);
		topSpacer.setPreferredSize(new Dimension(190, headerHeight));
		sidebar.add(topSpacer, BorderLayout.NORTH);

		ScrollableIdentityPanel listPanel = new ScrollableIdentityPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBackground(Color.WHITE);

		// Kept parallel to groupIds: null for "全部" means no filter, and each other group lists the
		// identity codes it matches.
		String[] groupNames = { "全部", "老板", "店长", "员工" };
		java.util.List<java.util.List<Integer>> groupIds = new ArrayList<>();
		groupIds.add(null);
		groupIds.add(Arrays.asList(1));
		groupIds.add(Arrays.asList(2));
		groupIds.add(Arrays.asList(5));

		// Clearing first keeps the highlight indices matched to the rows built in this call.
		identityRowPanels.clear();
		identityRowLabels.clear();

		for (int i = 0; i < groupNames.length; i++) {
			final int index = i;
			JPanel row = new JPanel(new BorderLayout());
			// Row 0 starts highlighted because identityFilterIds starts as null, which is the "全部"
			// filter.
			row.setBackground(i == 0 ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
			row.setPreferredSize(new Dimension(190, IDENTITY_ROW_HEIGHT));
			// An unbounded width with a fixed height lets BoxLayout stretch rows across but keeps
			// every row 35 pixels tall.
			row.setMaximumSize(new Dimension(Integer.MAX_VALUE, IDENTITY_ROW_HEIGHT));
			row.setMinimumSize(new Dimension(190, IDENTITY_ROW_HEIGHT));
			row.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			JLabel lbl = new JLabel(groupNames[i]);
			lbl.setFont(i == 0 ? FontConfig.boldFont : FontConfig.basicFont);
			lbl.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			lbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			row.add(lbl, BorderLayout.CENTER);

			// Acts on press, not click; for example pressing "店长" sets the filter to [2] and
			// selectedDefaultIdentity to 2, then re-highlights the rows and reloads the table
			// through getData.
			MouseAdapter selectOnPress = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					identityFilterIds = groupIds.get(index);
					selectedDefaultIdentity = (identityFilterIds == null) ? null : identityFilterIds.get(0);
					highlightIdentityRow(index);
					table.search();
				}
			};
			row.addMouseListener(selectOnPress);
			lbl.addMouseListener(selectOnPress);

			identityRowPanels.add(row);
			identityRowLabels.add(lbl);
			listPanel.add(row);
		}

		// The horizontal bar is never needed, because ScrollableIdentityPanel tracks the viewport
		// width.
		JScrollPane scrollPane = new JScrollPane(listPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// 按行高滚动
		scrollPane.getVerticalScrollBar().setUnitIncrement(IDENTITY_ROW_HEIGHT);
		sidebar.add(scrollPane, BorderLayout.CENTER);
		return sidebar;
	}

	/**
	 * Exactly one row ends up bold and tinted; an index outside the list clears every highlight.
	 */
	private void highlightIdentityRow(int index) {
		for (int i = 0; i < identityRowPanels.size(); i++) {
			boolean selected = (i == index);
			identityRowPanels.get(i).setBackground(selected ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
			identityRowLabels.get(i).setFont(selected ? FontConfig.boldFont : FontConfig.basicFont);
		}
	}

	/** 可滚动的身份列表面板，用于 JScrollPane 中按行滚动 */
	private static class ScrollableIdentityPanel extends JPanel implements Scrollable {
		@Override
		public Dimension getPreferredScrollableViewportSize() {
			// Asks for the list's full preferred height as the viewport size.
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return IDENTITY_ROW_HEIGHT;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			// Pages by one viewport minus one row, so one row stays in view; a 140-pixel view
			// pages 105, and a view smaller than two rows still moves 35.
			return Math.max(IDENTITY_ROW_HEIGHT, visibleRect.height - IDENTITY_ROW_HEIGHT);
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			// False lets the list keep its own height, so the vertical bar appears once the rows
			// outgrow the view.
			return false;
		}
	}

	public JPanel getContentPanel() {
		JPanel contentPanel = new JPanel(new BorderLayout());

		JLabel lblTitle = new JLabel(title);
		// Created ahead of the table because EmployeeTable.getData writes the filtered count into
		// it.
		lblItemsCount = new JLabel();
		JPanel cTopPanel = new JPanel();
		cTopPanel.setBorder(App.Swing.BOMMON_BORDER);
		cTopPanel.setBackground(Color.WHITE);

		GroupLayout ctopLayout = new GroupLayout(cTopPanel);
		cTopPanel.setLayout(ctopLayout);
		// The title gets a fixed 110, and the flexible gap pushes the count label right, leaving a
		// 30-pixel trailing gap.
		ctopLayout.setHorizontalGroup(ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(ctopLayout.createSequentialGroup().addContainerGap()
						.addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 700, Short.MAX_VALUE)
						.addComponent(lblItemsCount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addGap(30, 30, 30)));
		ctopLayout.setVerticalGroup(ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
				.addComponent(lblItemsCount, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE));

		JPanel cContentPanel = new JPanel(new BorderLayout());
		JPanel ccTopPanel = new JPanel(new GridLayout(1, 2));
		JPanel cctLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));

		// 工具栏按钮（按权限显示）
		List<String[]> btnValuesList = new ArrayList<>();
		// Each entry is {text, component name, icon file}; LabelMouseListener branches on the
		// component name.
		String[] addEmployees = { addEmployee, "add", "addUser.png" };
		String[] editEmployees = { editEmployee, "edit", "edit.png" };
		String[] editPasswords = { editPassword, "updatePwd", "lock.png" };
		// The add button needs "archivesUserAdd", while edit and password share
		// "archivesUserEdit"; a user with neither gets an empty toolbar.
		if (Common.isCheckThrones("archivesUserAdd"))
			btnValuesList.add(addEmployees);
		if (Common.isCheckThrones("archivesUserEdit")) {
			btnValuesList.add(editEmployees);
			btnValuesList.add(editPasswords);
		}
		String[][] btnValues = btnValuesList.toArray(new String[btnValuesList.size()][3]);

		// One listener serves every button and tells them apart by component name.
		MouseListener btnMouse = new LabelMouseListener();
		Dimension btnSize = new Dimension(100, 35);
		for (String[] btnVal : btnValues) {
			JButton btn = new JButton();
			btn.setText(btnVal[0]);
			btn.setName(btnVal[1]);
			btn.setFocusable(false);
			// For example "addUser.png" resolves to "/images/addUser.png".
			btn.setIcon(Utils.getImageIcon("/images/".concat(btnVal[2])));
			btn.setPreferredSize(btnSize);
			btn.setBorder(App.Swing.BUTTON_BORDER);
			btn.setHorizontalAlignment(SwingConstants.CENTER);
			btn.setBackground(Color.WHITE);
			btn.addMouseListener(btnMouse);
			cctLeftPanel.add(btn);
		}

		JPanel ccRrightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 5));
		JText searchTxt = new JText(null, "搜索...");
		searchTxt.setBackground(Color.WHITE);
		searchTxt.setPreferredSize(new Dimension(210, 30));
		ccRrightPanel.add(searchTxt);

		ccTopPanel.add(cctLeftPanel);
		ccTopPanel.add(ccRrightPanel);

		table = new EmployeeTable();
		// Selects row 0 if the table has rows.
		initTableSelected(0);

		HotKeyConfig.bindHotKey(table);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// Session users with identity 5 get a message instead of the edit dialog.
					if (Integer.valueOf(5).equals(Session.currentSession().getUser().getIdentity())) {
						MessageDialog.show(MessageConstant.MSG_NO_EMPLOYEE_PERMISSION);
						return;
					}
					if (table.hasSelectedRow()) {
						EmployeeEditDialog.loadDialog(table.getSelectedEntity().getId());
					}
				}
			}
		});

		cContentPanel.add(ccTopPanel, BorderLayout.NORTH);
		cContentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);
		contentPanel.add(cTopPanel, BorderLayout.NORTH);
		contentPanel.add(cContentPanel, BorderLayout.CENTER);
		// Added only after the table exists, since createIdentitySidebar reads its header.
		contentPanel.add(createIdentitySidebar(), BorderLayout.WEST);

		// Shows the count the table holds right after construction.
		lblItemsCount.setText(String.format(employeeCount, table.getRowCount()));
		return contentPanel;
	}

	/**
	 * index numbers the rows: getData resets it, and getRowData increments it once per row in
	 * display order.
	 */
	class EmployeeTable extends JDataTable<User> {
		int index = 0;

		@Override
		public List<User> getData(Map<String, Object> params) {
			index = 0;
			// Every reload fetches the full user list; a null result is treated as empty.
			List<User> users = GetSqlite.getInstance().getUserService().selectAll();
			if (users == null) {
				users = new ArrayList<>();
			}
			// Null counts as 0, 0 sorts last and the other codes go ascending; for example
			// [0,5,1,null,2] becomes [1,2,5,0,null], with 0 and null kept in input order because
			// sorting is stable.
			users = users.stream()
					.sorted(Comparator.comparing(User::getIdentity, (i1, i2) -> {
						if (i1 == null) i1 = 0;
						if (i2 == null) i2 = 0;
						if (i1.equals(i2)) return 0;
						if (i1 == 0) return 1;
						if (i2 == 0) return -1;
						return Integer.compare(i1, i2);
					}))
					.collect(Collectors.toList());
			if (identityFilterIds != null) {
				users = users.stream()
						.filter(u -> {
							// A null or out-of-range identity counts as 0, so such a user appears
							// only under "全部"; for example identity 9 matches no group.
							int id = (u.getIdentity() != null && u.getIdentity() >= 0 && u.getIdentity() < identityList.length) ? u.getIdentity() : 0;
							return identityFilterIds.contains(id);
						})
						.collect(Collectors.toList());
			}
			// The label shows the filtered count, not the total.
			lblItemsCount.setText(String.format(employeeCount, users.size()));
			return users;
		}

		@Override
		public String[] getRowData(User entity) {
			index++;
			if (entity.getIdentity() == null || entity.getIdentity() < 0
					|| entity.getIdentity() >= identityList.length) {
				// Writes 0 back into the User object so the identityList lookup below stays in
				// range.
				entity.setIdentity(0);
			}
			// A null mobile becomes an empty string, and the nickname is passed through unchanged.
			return new String[] { "" + index, Utils.toString(entity.getCode()),
					identityList[entity.getIdentity()], entity.getNickname(),
					entity.getMobile() == null ? "" : Utils.toString(entity.getMobile()) };
		}

		@Override
		public String[] getColumnNames() {
			return new String[] { tblIndex, tblCode, tblIdentity, tblNickname, tblMobile };
		}

		@Override
		public int[] getColumnWidth() {
			return new int[] { 100, 150, 180 };
		}

		@Override
		public int[] getColumnPosition() {
			return new int[] { 0, 2, 2, 2 };
		}
	}

	/**
	 * 获取员工面板单例
	 */
	public static EmployeePanel getInstance() {
		// The first call builds the whole UI through the constructor.
		if (employeePanel == null) {
			employeePanel = new EmployeePanel();
		}
		return employeePanel;
	}

	@Override
	public void load() {
		// Reads the row index before the reload so the same position can be selected again.
		int index = table.getSelectedRow();
		table.search();
		initTableSelected(index);
	}

	/**
	 * 初始化表格选中行
	 */
	private void initTableSelected(int index) {
		// Clamps the index: -1 becomes 0, and a row past the new count also falls back to 0, so
		// row 7 in a table now holding 5 rows selects row 0.
		index = index < 0 ? 0 : index;
		index = index < table.getRowCount() ? index : 0;
		table.getSelectionModel().setSelectionInterval(index, index);
		// Moves the lead as well, so keyboard navigation starts from the selected row.
		table.getSelectionModel().setLeadSelectionIndex(index);
	}

	/**
	 * 工具栏按钮鼠标监听器
	 */
	class LabelMouseListener extends HoverMouseListener {
		@Override
		public void mousePressed(MouseEvent e) {
			// Session users with identity 5 are blocked from every toolbar action.
			if (Integer.valueOf(5).equals(Session.currentSession().getUser().getIdentity())) {
				MessageDialog.show(MessageConstant.MSG_NO_EMPLOYEE_PERMISSION);
				return;
			}
			// Adding needs no selected row, but every other action is skipped when no row is
			// selected.
			if ("add".equals(e.getComponent().getName())) {
				EmployeeEditDialog.loadDialog();
			} else if (table.hasSelectedRow()) {
				switch (e.getComponent().getName()) {
				case "edit":
					EmployeeEditDialog.loadDialog(table.getSelectedEntity().getId());
					break;
				case "updatePwd":
					User entity = table.getSelectedEntity();
					// 老板密码只能由老板本人经手机验证后修改
					if (Utils.ONE.equals(entity.getIdentity())) {
						if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
							if (PhoneCheckDialog.loadDialog(entity.getMobile(), 2)) {
								PasswordDialog.loadNumberDialog(Session.currentSession().getUser());
							}
						} else
							MessageDialog.show(MessageConstant.MSG_BOSS_CAN_NOT_UPDATE_PWD);
						// Stops here so the generic password dialog below does not also open for
						// this user.
						break;
					}
					PasswordDialog.loadNumberDialog(entity);
					break;
				case "delete":
					break;
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// The hover tint is undone in mouseExited by resetting to white, the buttons' base
			// background.
			e.getComponent().setBackground(Utils.RGB(220, 231, 225));
		}

		@Override
		public void mouseExited(MouseEvent e) {
			e.getComponent().setBackground(Color.WHITE);
		}
	}

}
