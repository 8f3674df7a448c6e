/*
 * Adds check boxes to a JTree. A mouse press on a row's leading check box area toggles that row in
 * a CheckTreeSelectionModel, and that model's change events make the tree repaint. A wrapping
 * renderer draws each row's box as checked, partially checked or empty from the same model. The
 * model stores only the highest fully checked paths: checking a node absorbs its checked
 * descendants and climbs to the parent when all siblings are checked, while unchecking a node
 * under a checked ancestor splits that ancestor into its other branches.
 */
package com.hd.supermarket.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 给树的每个节点加上复选框。勾选状态保存在 CheckTreeSelectionModel 中, 与树本身的选中行互不影响;
 * 点击节点前的复选框切换勾选。
 */
public class JCheckTreeManager extends MouseAdapter implements TreeSelectionListener {

    private final JTree tree;
    private final CheckTreeSelectionModel selectionModel;
    /**
     * Width of the check box drawn before each node; presses inside it toggle the node.
     */
    private final int hotspot = new JCheckBox().getPreferredSize().width;

    public JCheckTreeManager(JTree tree) {
        this.tree = tree;
        selectionModel = new CheckTreeSelectionModel(tree.getModel());
        // Wraps whatever renderer the tree has at this moment; a later tree.setCellRenderer call
        // replaces the wrapper, and the check boxes are no longer drawn.
        tree.setCellRenderer(new CheckTreeCellRenderer(tree.getCellRenderer(), selectionModel));
        tree.addMouseListener(this);
        // The manager listens to the check model rather than to the tree's own selection, so every
        // check change, and only that, triggers a repaint.
        selectionModel.addTreeSelectionListener(this);
    }

    public CheckTreeSelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public void mousePressed(MouseEvent me) {
        TreePath path = tree.getPathForLocation(me.getX(), me.getY());
        if (path == null) {
            return;
        }
        Rectangle bounds = tree.getPathBounds(path);
        // Only presses within hotspot pixels of the row's left edge count, because the check box
        // sits at the west side of the panel starting at bounds.x; pressing on the label leaves
        // the checks alone.
        if (bounds == null || me.getX() > bounds.x + hotspot) {
            return;
        }
        // A node covered by a checked ancestor counts as checked here, so the press unchecks it;
        // DefaultTreeSelectionModel's singular add and remove forward to the plural overrides
        // below.
        if (selectionModel.isPathSelected(path, true)) {
            selectionModel.removeSelectionPath(path);
        } else {
            selectionModel.addSelectionPath(path);
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // treeDidChange revalidates and repaints the tree, so every visible row, including
        // ancestors whose partial state changed, is rendered again.
        tree.treeDidChange();
    }

    /**
     * 勾选模型: 只记录最上层的完整勾选节点。一个节点的全部子节点都勾选时改记其父节点; 勾选节点下取消某个后代时,
     * 改记其余的兄弟分支。
     */
    public static class CheckTreeSelectionModel extends DefaultTreeSelectionModel {

        private final TreeModel model;

        public CheckTreeSelectionModel(TreeModel model) {
            this.model = model;
            // Discontiguous mode lets the model hold any set of unrelated paths, which the stored
            // top-level checks need.
            setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }

        /**
         * @param dig true 时, 某个祖先被勾选也算勾选
         */
        public boolean isPathSelected(TreePath path, boolean dig) {
            if (!dig) {
                return super.isPathSelected(path);
            }
            // Climbs toward the root; for example, with only R stored, asking about R/A/A1 with
            // dig true returns true.
            while (path != null && !super.isPathSelected(path)) {
                path = path.getParentPath();
            }
            return path != null;
        }

        /**
         * 节点本身未完整勾选, 但有后代被勾选
         */
        public boolean isPartiallySelected(TreePath path) {
            if (isPathSelected(path, true)) {
                return false;
            }
            TreePath[] selectionPaths = getSelectionPaths();
            if (selectionPaths == null) {
                return false;
            }
            for (TreePath selectionPath : selectionPaths) {
                // isDescendant is true when selectionPath lies under path; path itself is not
                // stored here, since it failed the check above.
                if (path.isDescendant(selectionPath)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void addSelectionPaths(TreePath[] paths) {
            for (TreePath path : paths) {
                // Checking a node replaces any checked descendants.
                TreePath[] selectionPaths = getSelectionPaths();
                if (selectionPaths != null) {
                    for (TreePath selected : selectionPaths) {
                        if (path.isDescendant(selected) && !path.equals(selected)) {
                            super.removeSelectionPaths(new TreePath[]{selected});
                        }
                    }
                }
                // Climb while all siblings are checked, so a fully checked parent is stored instead.
                TreePath top = path;
                // Example: parent P has children X and Y, and Y is already stored; adding X finds
                // every sibling checked, so top becomes P, and the loop repeats at P's level. A
                // parent with a single child is reached at once, because its sibling loop is
                // empty.
                while (top.getParentPath() != null && areSiblingsSelected(top)) {
                    top = top.getParentPath();
                }
                if (top != path) {
                    TreePath[] current = getSelectionPaths();
                    if (current != null) {
                        for (TreePath selected : current) {
                            // isDescendant also matches top itself, so this clears the stored
                            // siblings and anything else under top before top is stored.
                            if (top.isDescendant(selected)) {
                                super.removeSelectionPaths(new TreePath[]{selected});
                            }
                        }
                    }
                }
                super.addSelectionPaths(new TreePath[]{top});
            }
        }

        @Override
        public void removeSelectionPaths(TreePath[] paths) {
            for (TreePath path : paths) {
                // A stored path is simply dropped; a root path is dropped even when it is not
                // stored.
                if (path.getPathCount() == 1 || super.isPathSelected(path)) {
                    super.removeSelectionPaths(new TreePath[]{path});
                } else {
                    // Any other path is either not checked, in which case nothing happens, or
                    // covered by a checked ancestor.
                    uncheckUnderCheckedAncestor(path);
                }
            }
        }

        /**
         * True when every other child of the path's parent is checked.
         */
        private boolean areSiblingsSelected(TreePath path) {
            TreePath parent = path.getParentPath();
            Object parentNode = parent.getLastPathComponent();
            Object node = path.getLastPathComponent();
            int childCount = model.getChildCount(parentNode);
            for (int i = 0; i < childCount; i++) {
                Object child = model.getChild(parentNode, i);
                // Reads only directly stored paths, and compares children by identity with the
                // model's node objects.
                if (child != node && !super.isPathSelected(parent.pathByAddingChild(child))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The path is covered by a checked ancestor: the ancestor is unchecked and, on every level
         * down to the path, the siblings of the branch that leads to the path are checked instead.
         */
        private void uncheckUnderCheckedAncestor(TreePath path) {
            // Example: R is stored, R has children A and B, and A has children A1 and A2.
            // Unchecking R/A/A1 stacks R, then A. Popping R stores R/B and skips A; popping A
            // stores R/A/A2 and skips A1. R is then removed, leaving B and A2.
            Deque<TreePath> branch = new ArrayDeque<>();
            TreePath ancestor = path.getParentPath();
            while (ancestor != null && !super.isPathSelected(ancestor)) {
                branch.push(ancestor);
                ancestor = ancestor.getParentPath();
            }
            // No checked ancestor was found, so the path was not checked at all.
            if (ancestor == null) {
                return;
            }
            branch.push(ancestor);
            while (!branch.isEmpty()) {
                TreePath level = branch.pop();
                // The child to skip is the next branch level, or the path being unchecked on the
                // last level.
                Object next = (branch.isEmpty() ? path : branch.peek()).getLastPathComponent();
                Object node = level.getLastPathComponent();
                int childCount = model.getChildCount(node);
                for (int i = 0; i < childCount; i++) {
                    Object child = model.getChild(node, i);
                    if (child != next) {
                        // Goes through super so the sibling checks are stored without
                        // addSelectionPaths merging them back into their parent.
                        super.addSelectionPaths(new TreePath[]{level.pathByAddingChild(child)});
                    }
                }
            }
            // The ancestor is removed last, after its replacement branches are stored.
            super.removeSelectionPaths(new TreePath[]{ancestor});
        }
    }

    /**
     * 在原渲染器前加一个复选框; 部分勾选显示为按下状态
     */
    static class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer {

        private final TreeCellRenderer delegate;
        private final CheckTreeSelectionModel selectionModel;
        private final JCheckBox checkBox = new JCheckBox();

        CheckTreeCellRenderer(TreeCellRenderer delegate, CheckTreeSelectionModel selectionModel) {
            this.delegate = delegate;
            this.selectionModel = selectionModel;
            setLayout(new BorderLayout());
            // Non-opaque, so the panel paints no background of its own behind the check box and
            // the delegate's component.
            setOpaque(false);
            checkBox.setOpaque(false);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component renderer = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            TreePath path = tree.getPathForRow(row);
            boolean checked = path != null && selectionModel.isPathSelected(path, true);
            boolean partial = path != null && !checked && selectionModel.isPartiallySelected(path);
            checkBox.setSelected(checked || partial);
            // A partial row is drawn as a selected box held in the armed and pressed state, which
            // the look and feel paints differently from a plain check.
            checkBox.getModel().setArmed(partial);
            checkBox.getModel().setPressed(partial);
            // The delegate may return a different component for each row, so the children are
            // replaced on every call, and the same panel is returned for all rows.
            removeAll();
            add(checkBox, BorderLayout.WEST);
            add(renderer, BorderLayout.CENTER);
            return this;
        }
    }
}
