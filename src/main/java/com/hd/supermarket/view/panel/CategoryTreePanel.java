/*
 * Shows commodity categories as a single-selection tree with a hidden root: an all-categories
 * entry with id 0 comes first, then each top-level category with its subcategories. Selecting a
 * row stores its category in selectedClassify, keeps only the current group expanded and refreshes
 * the attached table, if any. load fills the node model and getTreeView builds the tree over it,
 * so the load in the constructors runs before any tree exists. The renderer highlights the row
 * whose id matches selectedClassify.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.swing.JDataTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CategoryTreePanel extends JPanel implements ILoad {

	static final String COMPONENT_NAME = CategoryTreePanel.class.getSimpleName();

	DefaultMutableTreeNode root;
	JTree tree;

	JTable table;
	private CommodityClassify selectedClassify;
	private JScrollPane treeView;

	/**
	 * Without a table, selections only update selectedClassify.
	 */
	public CategoryTreePanel() {
		setName(COMPONENT_NAME);
		initComponents();
		load();
	}

	public CategoryTreePanel(JTable table) {
		this.table = table;
		setName(COMPONENT_NAME);
		initComponents();
		load();
	}

	protected CommodityClassify getSelectedClassify() {
		return selectedClassify;
	}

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

	public JScrollPane getTreeView() {
		tree = new JTree(root);
		tree.setCellRenderer(new TreeCellRenderer());
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Events that clear the selection are ignored; otherwise the category comes from
				// the lead path of the model that fired the event.
				if (e.getNewLeadSelectionPath() == null) {
					return;
				}
				DefaultMutableTreeNode model = (DefaultMutableTreeNode) ((DefaultTreeSelectionModel) e.getSource()).getLeadSelectionPath().getLastPathComponent();
				selectedClassify = (CommodityClassify) model.getUserObject();
				if (model.getChildCount() > 0) {
					tree.expandPath(e.getNewLeadSelectionPath());
				}
				// A path count of 2 means the previous row was a top-level category, and it
				// collapses unless the new row is one of its children. A count of 3 means a
				// subcategory, and its parent collapses unless the new row is that parent or a
				// sibling. Example: moving from root-A-a1 to root-B collapses A.
				if (e.getOldLeadSelectionPath() != null) {
					if (e.getOldLeadSelectionPath().getPathCount() == 2 && !e.getOldLeadSelectionPath().equals(e.getNewLeadSelectionPath().getParentPath())) {
						tree.collapsePath(e.getOldLeadSelectionPath());
					}
					if (e.getOldLeadSelectionPath().getPathCount() == 3 && !e.getOldLeadSelectionPath().getParentPath().equals(e.getNewLeadSelectionPath())
							&& !e.getOldLeadSelectionPath().getParentPath().equals(e.getNewLeadSelectionPath().getParentPath())) {
						tree.collapsePath(e.getOldLeadSelectionPath().getParentPath());
					}
				}

				// Each check runs on its own, so a table matching several kinds is refreshed by
				// each matching branch.
				if (table != null) {
					if (table instanceof CommodityPanel.CommodityTable) {
						((CommodityPanel.CommodityTable) table).load();
					}
					if (table instanceof CommodityPanel.CommodityTable) {
						((CommodityPanel.CommodityTable) table).load();
					}
					if (table instanceof MerchantCommodityRecyclePanel.CommodityTable) {
						((MerchantCommodityRecyclePanel.CommodityTable) table).load();
					}
					if (table instanceof JDataTable) {
						((JDataTable) table).search();
					}
				}
			}
		});
		// The root is expanded before being hidden, so its children show as the top rows.
		tree.expandRow(0);
		tree.setRowHeight(35);
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		treeView = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		treeView.setPreferredSize(new Dimension(165, 100));
		treeView.setBorder(new EmptyBorder(0, 5, 0, 0));
		treeView.setBackground(Color.WHITE);
		return treeView;
	}

	protected void initComponents() {
		root = new DefaultMutableTreeNode("");
	}

	/**
	 * Rebuilds the node model with one query for top-level categories and one more per category
	 * for its children. The all entry is a fresh object each time, and it becomes selectedClassify
	 * only when nothing is selected yet, so an earlier selection survives a reload.
	 */
	@Override
	public synchronized void load() {
		// 分类数据
		root.removeAllChildren();
		CommodityClassify classify = new CommodityClassify();
		classify.setId(0L);
		classify.setName(MessageConstant.TEXT_ALL);
		if (selectedClassify == null) {
			selectedClassify = classify;
		}
		DefaultMutableTreeNode group1 = new DefaultMutableTreeNode(classify);
		root.add(group1);
		List<CommodityClassify> list = GetSqlite.getInstance().getCommodityClassifyService().search(-1L);
		for (CommodityClassify c : list) {
			group1 = new DefaultMutableTreeNode(c);
			List<CommodityClassify> list2 = GetSqlite.getInstance().getCommodityClassifyService().search(c.getId());
			for (CommodityClassify c2 : list2) {
				DefaultMutableTreeNode group2 = new DefaultMutableTreeNode(c2);
				group1.add(group2);
			}
			root.add(group1);
		}
	}

	public void setSelectedClassify(CommodityClassify commodityClassify) {
		this.selectedClassify = commodityClassify;
	}

	class TreeCellRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		private Point point;

		TreeCellRenderer() {
			setBorderSelectionColor(ColorConfig.DEFAULT_SELECT_BACKGROUND);
			setBackgroundSelectionColor(ColorConfig.DEFAULT_SELECT_BACKGROUND);
			setPreferredSize(new Dimension(165, 35));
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
			// The row whose id matches selectedClassify is highlighted even if the tree selects
			// another; at first that is the all entry with id 0. isLeaf is forced true, so no icon
			// is drawn because both leaf icon getters return null.
			if (obj instanceof CommodityClassify) {
				CommodityClassify node = (CommodityClassify) obj;
				if (selectedClassify != null) {
					if (node.getId().equals(selectedClassify.getId())) {
						selected = true;
					}
				}
				return super.getTreeCellRendererComponent(tree, node.getName(), selected, expanded, true, row, hasFocus);
			} else if (obj instanceof String) {
				String text = (String) obj;
				return super.getTreeCellRendererComponent(tree, text, selected, expanded, false, row, hasFocus);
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
