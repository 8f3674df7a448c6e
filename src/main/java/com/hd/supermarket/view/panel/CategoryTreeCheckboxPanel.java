/*
 * Shows commodity categories as a two-level checkbox tree under one root node, and keeps a static
 * list of the checked categories that the table registered through getInstance reads when it
 * reloads. refresh queries the categories and builds the node model. Once getTreeView has created
 * the tree, refresh also swaps in a fresh tree whose root starts checked. Clicks go through
 * CheckTreeManager, which rebuilds the checked list and reloads the table. uncheckCategory edits
 * the checks directly and then rebuilds the list, and isCommodityChecked answers per commodity
 * from the current check state.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.swing.JCheckTreeManager;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CategoryTreeCheckboxPanel extends JPanel implements ILoad {

	static final String COMPONENT_NAME = CategoryTreeCheckboxPanel.class.getSimpleName();
	/**
	 * Shared panel returned by getInstance; it is replaced whenever a different type is requested.
	 */
	static CategoryTreeCheckboxPanel instance;

	public static final int TYPE_ELECTRONIC_SCALE_COMMODITY = 1;

	DefaultMutableTreeNode root;
	JCheckTreeManager treeManager;
	JTree tree;

	/**
	 * Static, so the last table passed to getInstance is the one that every reload refreshes.
	 */
	public static JTable table;
	private Integer type;
	private CommodityClassify selectedClassify;
	/**
	 * Static and rebuilt in place by refresh, mousePressed and uncheckCategory, so a caller
	 * holding the list from getSelectedClassifyList sees later changes.
	 */
	private static List<CommodityClassify> selectedClassifyList = new ArrayList();
	private JScrollPane treeView;

	public List<CommodityClassify> getSelectedClassifyList() {
		return selectedClassifyList;
	}

	/**
	 * Checks in order: a checked root accepts everything. Otherwise the small category decides if
	 * its node is found, else the big category. If neither id has a node, or no tree has been
	 * built yet, the commodity is accepted. A positive small id that matches no node falls through
	 * to the big id.
	 */
	public boolean isCommodityChecked(Long bigCategoryId, Long smallCategoryId) {
		if (treeManager != null && tree != null) {
			TreePath rootPath = new TreePath(root.getPath());
			if (treeManager.getSelectionModel().isPathSelected(rootPath, true)) {
				return true;
			}
			if (Utils.greaterZero(smallCategoryId)) {
				DefaultMutableTreeNode node = findNodeById(smallCategoryId);
				if (node != null) {
					return treeManager.getSelectionModel().isPathSelected(new TreePath(node.getPath()), true);
				}
			}
			if (Utils.greaterZero(bigCategoryId)) {
				DefaultMutableTreeNode node = findNodeById(bigCategoryId);
				if (node != null) {
					return treeManager.getSelectionModel().isPathSelected(new TreePath(node.getPath()), true);
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Unchecks the node, its whole subtree and the root. The root has to go because while it stays
	 * checked, isCommodityChecked returns true for everything; the other branches stay checked.
	 */
	public void uncheckCategory(Long classifyId) {
		// Ids of zero or below are never looked up, so the placeholder children with id 0 cannot
		// be unchecked here.
		if (treeManager == null || tree == null || !Utils.greaterZero(classifyId)) {
			return;
		}
		DefaultMutableTreeNode node = findNodeById(classifyId);
		if (node == null) {
			return;
		}
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
		TreePath rootPath = new TreePath(rootNode.getPath());
		List<TreePath> removePaths = new ArrayList<TreePath>();
		List<TreePath> addPaths = new ArrayList<TreePath>();
		// With the root checked, its check is swapped for explicit checks on every sibling of the
		// node and of each of its ancestors, so only the node's own branch loses its check.
		// Example: root with A(a1, a2) and B; unchecking a1 removes root and a1 and adds a2 and B.
		if (treeManager.getSelectionModel().isPathSelected(rootPath)) {
			removePaths.add(rootPath);
			for (DefaultMutableTreeNode t = node; t.getParent() != null; t = (DefaultMutableTreeNode) t.getParent()) {
				Enumeration sib = t.getParent().children();
				while (sib.hasMoreElements()) {
					DefaultMutableTreeNode s = (DefaultMutableTreeNode) sib.nextElement();
					if (s != t) {
						addPaths.add(new TreePath(s.getPath()));
					}
				}
			}
		}
		Enumeration en = node.preorderEnumeration();
		while (en.hasMoreElements()) {
			removePaths.add(new TreePath(((DefaultMutableTreeNode) en.nextElement()).getPath()));
		}
		// The manager is detached while paths are edited so its selection handling does not react
		// to these changes; the finally block reattaches it even if an edit throws.
		treeManager.getSelectionModel().removeTreeSelectionListener(treeManager);
		try {
			for (TreePath p : removePaths) {
				treeManager.getSelectionModel().removeSelectionPath(p);
			}
			for (TreePath p : addPaths) {
				treeManager.getSelectionModel().addSelectionPath(p);
			}
		} finally {
			treeManager.getSelectionModel().addTreeSelectionListener(treeManager);
			tree.treeDidChange();
		}
		// Unlike mousePressed, this rebuild counts only fully checked nodes, not partially checked
		// ones, and it does not reload the table.
		selectedClassifyList.clear();
		Enumeration rootEn = rootNode.preorderEnumeration();
		while (rootEn.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) rootEn.nextElement();
			Object o = n.getUserObject();
			if (o instanceof CommodityClassify) {
				if (treeManager.getSelectionModel().isPathSelected(new TreePath(n.getPath()), true))
					selectedClassifyList.add((CommodityClassify) o);
			}
		}
	}

	/**
	 * Linear preorder search from the model root; it returns the first node whose category id
	 * equals the given id, or null when none matches.
	 */
	private DefaultMutableTreeNode findNodeById(Long id) {
		if (id == null) {
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		Enumeration en = node.preorderEnumeration();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) en.nextElement();
			Object obj = n.getUserObject();
			if (obj instanceof CommodityClassify) {
				CommodityClassify c = (CommodityClassify) obj;
				if (c.getId() != null && c.getId().equals(id)) {
					return n;
				}
			}
		}
		return null;
	}

	/**
	 * Reuses the shared panel only when the requested type matches. A different type builds a new
	 * panel, which queries the database and reloads the table. The table argument replaces the
	 * static table on every call.
	 */
	public synchronized static CategoryTreeCheckboxPanel getInstance(JTable table, Integer type) {
		CategoryTreeCheckboxPanel.table = table;

		if (instance == null) {
			instance = new CategoryTreeCheckboxPanel(type);
		}
		if (!instance.getType().equals(type)) {
			instance = new CategoryTreeCheckboxPanel(type);
		}
		return instance;
	}

	/**
	 * A null type is stored as 0. refresh runs before any tree exists, so it only fills the node
	 * model and reloads the table; getTreeView must be called to display it.
	 */
	private CategoryTreeCheckboxPanel(Integer type) {
		setName(COMPONENT_NAME);
		this.type = type == null ? 0 : type;
		initComponents();
		refresh();
	}

	protected CommodityClassify getSelectedClassify() {
		return selectedClassify;
	}

	/**
	 * Recurses depth-first, expanding or collapsing each path only after all of its descendants.
	 */
	private static void expandAll(JTree tree, TreePath parent, boolean expand) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			Enumeration e = node.children();
			while (e.hasMoreElements()) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path, expand);
			}
		}
		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}

	/**
	 * Each call makes a new tree and check manager over the shared root. The root path is added as
	 * checked, so every category starts checked.
	 */
	private JTree createTree() {
		tree = new JTree(root);
		tree.setCellRenderer(new TreeCellRenderer());
		tree.setSelectionRow(0);

		treeManager = new CheckTreeManager(tree);
		treeManager.getSelectionModel().addSelectionPath(new TreePath(root.getPath()));

		expandAll(tree, new TreePath(root.getPath()), true);

		tree.setRowHeight(35);
		return tree;
	}

	/**
	 * refresh can swap rebuilt trees into the scroll pane only after this has run, because it
	 * tests tree before touching treeView.
	 */
	public JScrollPane getTreeView() {
		tree = createTree();

		treeView = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		treeView.setPreferredSize(new Dimension(300, 100));
		treeView.setBorder(new EmptyBorder(0, 5, 0, 0));
		treeView.setBackground(Color.WHITE);
		return treeView;
	}

	/**
	 * A table that is both kinds gets load and then search.
	 */
	private void reload() {
		if (table != null) {
			if (table instanceof CommodityPanel.CommodityTable) {
				((CommodityPanel.CommodityTable) table).load();
			}
			if (table instanceof JDataTable) {
				((JDataTable) table).search();
			}
		}
	}

	protected void initComponents() {
		root = new DefaultMutableTreeNode("全部");
	}

	private TreePath[] getRootTreePaths() {
		return new TreePath[] { new TreePath(root.getPath()) };
	}

	private void refresh() {
		// 分类数据
		root.removeAllChildren();
		List<CommodityClassify> list = null;
		// The scale type lists only categories that have weighted goods; any other type lists all
		// categories.
		if (getType().equals(CategoryTreeCheckboxPanel.TYPE_ELECTRONIC_SCALE_COMMODITY)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isWeightGoods", true);
			list = GetSqlite.getInstance().getCommodityClassifyService().searchAllHasCommodity(map);
		} else {
			list = GetSqlite.getInstance().getCommodityClassifyService().search(-1L);
		}
		// The first pass groups categories with a positive parent id under that parent. The second
		// pass makes a node for each top-level category and attaches its group, so a category
		// whose parent is not a top-level entry of the list is left out.
		Map<Long, List<CommodityClassify>> childMap = new HashMap<Long, List<CommodityClassify>>();
		for (CommodityClassify c : list) {
			if (Utils.greaterZero(c.getParentLevel())) {
				List<CommodityClassify> children = childMap.get(c.getParentLevel());
				if (children == null) {
					children = new ArrayList<CommodityClassify>();
					childMap.put(c.getParentLevel(), children);
				}
				children.add(c);
			}
		}
		for (CommodityClassify c : list) {
			if (Utils.greaterZero(c.getParentLevel())) {
				continue;
			}
			DefaultMutableTreeNode group1 = new DefaultMutableTreeNode(c);
			List<CommodityClassify> list2 = childMap.get(c.getId());
			if (list2 == null) {
				list2 = new ArrayList<CommodityClassify>();
			}
			// 分两级的时候
			if (list2.isEmpty()) {
				// A top-level category without children gets one blank child: a copy named with a
				// single space, with the parent id set to the original id and the id set to 0.
				// Example: category 5 with no children gets a child with id 0 and parent 5, shown
				// as an indented blank row.
				CommodityClassify other = Utils.deepCopy(c);
				other.setName(" ");
				other.setParentLevel(other.getId());
				other.setId(0L);
				list2.add(other);
			}
			for (CommodityClassify c2 : list2) {
				DefaultMutableTreeNode group2 = new DefaultMutableTreeNode(c2);
				group1.add(group2);
			}
			root.add(group1);
		}

		// After the first build, a fresh tree replaces the viewport contents, which also resets
		// the checks to the root.
		if (tree != null) {
			tree = createTree();
			treeView.setViewportView(tree);
		}
		getSelectedClassifyList().clear();
		reload();
	}

	@Override
	public void load() {
		refresh();
	}

	public void setSelectedClassify(CommodityClassify commodityClassify) {
		this.selectedClassify = commodityClassify;
	}

	protected Integer getType() {
		return type == null ? 0 : type;
	}

	class CheckTreeManager extends JCheckTreeManager {

		public CheckTreeManager(JTree tree) {
			super(tree);
		}

		/**
		 * After the base class applies the click, rebuilds the shared list from every node that is
		 * fully or partially checked, so a parent with only some checked children is included. It
		 * then reloads the table.
		 */
		@Override
		public void mousePressed(MouseEvent me) {
			super.mousePressed(me);
			selectedClassifyList.clear();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) CategoryTreeCheckboxPanel.this.tree.getModel().getRoot();
			Enumeration en = node.preorderEnumeration();
			while (en.hasMoreElements()) {
				node = (DefaultMutableTreeNode) en.nextElement();
				TreePath path = new TreePath(node.getPath());
				boolean selected = false;
				if (path != null) {
					if (getSelectionModel().isPathSelected(path, true)) {
						selected = true;
					} else {
						selected = getSelectionModel().isPartiallySelected(path);
					}
				}
				if (selected) {
					DefaultMutableTreeNode model = (DefaultMutableTreeNode) path.getLastPathComponent();
					Object object = model.getUserObject();
					if (object instanceof CommodityClassify && !selectedClassifyList.contains(object)) {
						selectedClassifyList.add((CommodityClassify) object);
					}
				}
			}

			CategoryTreeCheckboxPanel.this.reload();
		}
	}

	class TreeCellRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		private Point point;

		TreeCellRenderer() {
			setBorderSelectionColor(ColorConfig.DEFAULT_SELECT_BACKGROUND);
			setBackgroundSelectionColor(ColorConfig.DEFAULT_SELECT_BACKGROUND);
			setPreferredSize(new Dimension(300, 35));
		}

		public Icon getLeafIcon() {
			return null;
		}

		public Icon getDefaultLeafIcon() {
			return null;
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean isLeaf, int row, boolean hasFocus) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
			Object obj = treeNode.getUserObject();
			// The category set through setSelectedClassify is drawn highlighted whatever the
			// tree's own selection is. isLeaf is forced true, so no icon is drawn because both
			// leaf icon getters return null.
			if (obj instanceof CommodityClassify) {
				CommodityClassify node = (CommodityClassify) obj;
				if (selectedClassify != null) {
					if (node.getId().equals(selectedClassify.getId())) {
						selected = true;
					}
				}
				Component c = super.getTreeCellRendererComponent(tree, node.getName(), selected, expanded, true, row, hasFocus);
				// Rows with a positive parent id, including the blank placeholder children, get a
				// corner prefix in the basic font; top-level rows are bold.
				if (Utils.greaterZero(node.getParentLevel())) {
					((JLabel) c).setText("└ " + node.getName());
					c.setFont(FontConfig.basicFont);
				} else {
					c.setFont(FontConfig.boldFont);
				}
				return c;
			} else if (obj instanceof String) {
				String text = (String) obj;
				Component c = super.getTreeCellRendererComponent(tree, text, selected, expanded, false, row, hasFocus);
				c.setFont(FontConfig.boldFont);
				return c;
			} else {
				return super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, row, hasFocus);
			}
		}

		@Override
		public Color getTextSelectionColor() {
			return ColorConfig.buttonSelectedColor;
		}

	}

}
