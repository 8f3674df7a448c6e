/*
 * Shows commodity categories as a two-level list of fixed-height rows in a vertically scrolling
 * panel: an "all" row with id 0 first, then each category returned by search(-1L), each followed
 * by the categories found by searching with its id. load and every selection rebuild all rows from
 * the database service, so the highlight and the action buttons always follow selectedClassify.
 * The buttons and double-click editing do no work themselves; they only run the Runnables the
 * owner registered, and they appear only when the permission checks made at construction passed
 * and allowOperate is true. The row override and DashLinePanel paint the dashed connector lines.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.util.Utils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * 门店类别树，双击行编辑，删除/增加按钮在选中行后显示在行右侧。
 * <p>
 * 同级分类用竖向线连接，上下级用横向线连接。
 */
public class ShopCategoryListPanel extends JPanel implements ILoad {

    static final String COMPONENT_NAME = ShopCategoryListPanel.class.getSimpleName();

    /** 行高 */
    private static final int ROW_HEIGHT = 35;
    /** 行宽 */
    private int rowWidth = 400;
    /**
     * Permission flags are evaluated once when the panel is built, so a later change of rights is
     * only seen by a newly created panel.
     */
    private final boolean canAdd = Common.isCheckThrones("categoryGoodsAdd");

    private final boolean canEdit = Common.isCheckThrones("categoryGoodsEdit");
    private final boolean canDel = Common.isCheckThrones("categoryGoodsDel");
    /**
     * Read only while rows are built and on double-click, so a change takes effect at the next
     * load or selection.
     */
    private boolean allowOperate = true;
    private JPanel listPanel;

    /**
     * Kept across rebuilds and matched by id in isSelected, so a different object with the same
     * id, such as one returned by a service call, still highlights its row.
     */
    private CommodityClassify selectedClassify;
    /**
     * The callbacks take no argument; the owner learns the target through getSelectedClassify, and
     * a null callback is skipped at every call site.
     */
    private Runnable editAction;
    private Runnable onSelectAction;
    private Runnable deleteAction;
    private Runnable addSmallAction;
    private Runnable addBigAction;
    /**
     * With the 36 px right padding from createActionBar, 114 px remain for buttons. Three 30 px
     * icons with FlowLayout's 2 px gaps need 2+30+2+30+2+30+2 = 98 px, so they fit.
     */
    private static final int ACTION_BAR_WIDTH = 150;

    public ShopCategoryListPanel() {
        setName(COMPONENT_NAME);
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        initComponents();

    }

    //分类编辑,编辑操作
    public void setEditAction(Runnable editAction) {
        this.editAction = editAction;
    }

    //分类编辑,删除操作
    public void setDeleteAction(Runnable deleteAction) {
        this.deleteAction = deleteAction;
    }

    //分类编辑,新增下级操作
    public void setAddSmallAction(Runnable addSmallAction) {
        this.addSmallAction = addSmallAction;
    }

    //分类编辑,新增一级分类操作
    public void setAddBigAction(Runnable addBigAction) {
        this.addBigAction = addBigAction;
    }

    //选择操作,选择分类
    public void setOnSelectAction(Runnable onSelectAction) {
        this.onSelectAction = onSelectAction;
    }

    /**
     * Read by createRow and createNameLabel when rows are built, so it has to be set before load
     * to affect the rows.
     */
    public void setRowWidth(int rowWidth) {
        this.rowWidth = rowWidth;
    }

    public void setAllowOperate(boolean allowOperate) {
        this.allowOperate = allowOperate;
    }

    /**
     * BoxLayout stacks the rows top to bottom. The fixed maximum height in createRow keeps
     * BoxLayout from stretching them when the viewport is taller than the list.
     */
    private void initComponents() {
        listPanel = new ScrollableListPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBackground(Color.WHITE);

        // 垂直滚动条 + 不显示水平滚动条
        JScrollPane scrollPane = new JScrollPane(listPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);


        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        scrollPane.setBackground(Color.WHITE);

        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * 取当前选中的分类
     */
    public CommodityClassify getSelectedClassify() {
        return selectedClassify;
    }

    /**
     * 设置选中的分类
     */
    public void setSelectedClassify(CommodityClassify classify) {
        this.selectedClassify = classify;
    }

    @Override
    public void load() {
        rebuild();
    }

    /**
     * Drops every row and queries the service again: one search for the first level plus one
     * search per first-level category. Because select calls this method too, every click reloads
     * from the database.
     */
    private void rebuild() {
        listPanel.removeAll();

        // “全部” 占位行
        CommodityClassify all = new CommodityClassify();
        // Id 0 lets isSelected highlight this row. Because Utils.greaterZero rejects 0,
        // double-clicking "all" never triggers edit.
        all.setId(0L);
        all.setName(MessageConstant.TEXT_ALL);
        listPanel.add(createAllRow(all));

        // 构建树
        List<CommodityClassify> bigs = GetSqlite.getInstance().getCommodityClassifyService().search(-1L);
        for (CommodityClassify big : bigs) {
            List<CommodityClassify> smalls = GetSqlite.getInstance().getCommodityClassifyService().search(big.getId());
            // hasChildren makes the row paint a dashed stub from its centre down, which meets the
            // vertical line of the first child row beneath it.
            listPanel.add(createBigRow(big, !Utils.isEmpty(smalls)));
            for (int i = 0; i < smalls.size(); i++) {
                // Only the final child gets true, so its vertical line stops at the row centre and
                // forms a corner instead of running on to the next row.
                listPanel.add(createSmallRow(big, smalls.get(i), i == smalls.size() - 1));
            }
        }
        listPanel.updateUI();
    }

    // ========================================================
    //  行构建
    // ========================================================

    /**
     * 是否选中
     */
    private boolean isSelected(CommodityClassify classify) {
        // A missing selection or a selection without an id matches nothing, so no row is
        // highlighted.
        return selectedClassify != null && selectedClassify.getId() != null &&
                selectedClassify.getId().equals(classify.getId());
    }

    /**
     * 整行单击 → 仅选中（高亮整行）
     * 适用于“全部 / 一级 / 二级”三类行
     */
    private void attachRowSelect(JPanel row, CommodityClassify classify) {
        // Clicks on the name label go to the label's own listener. This row listener covers the
        // rest of the row, such as the dash area and empty space.
        row.addMouseListener(click(e -> select(classify, row)));
        row.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * 全部
     */
    private JPanel createAllRow(CommodityClassify all) {
        JPanel row = createRow(null);
        row.setBackground(isSelected(all) ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
        attachRowSelect(row, all);

        // Unlike the other rows, the add button here does not depend on selection. Clicking it
        // first selects "all", which rebuilds the list, and only then runs addBigAction.
        if (canAdd && allowOperate) {
            JLabel btnAdd = createIconButton("add.png");
            btnAdd.setToolTipText("新增分类");
            btnAdd.addMouseListener(click(e -> {
                select(all, row);
                if (addBigAction != null) {
                    addBigAction.run();
                }
            }));
            row.add(createActionBar(btnAdd), BorderLayout.EAST);
        }
        row.add(createNameLabel(all, row, true), BorderLayout.CENTER);
        return row;
    }

    /**
     * 一级分类
     */
    private JPanel createBigRow(CommodityClassify big, boolean hasChildren) {
        JPanel row = createRow(null, hasChildren);
        row.setBackground(isSelected(big) ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
        attachRowSelect(row, big);

        // Buttons are built only on the selected row. The row is already selected when they are
        // clicked, so they run their action without calling select again.
        if (isSelected(big) && allowOperate) {
            List<JLabel> buttons = new ArrayList<>();
            if (canAdd) {
                JLabel btnAddSmall = createIconButton("add.png");
                btnAddSmall.setToolTipText("新增下级");
                btnAddSmall.addMouseListener(click(e -> {
                    if (addSmallAction != null) {
                        addSmallAction.run();
                    }
                }));
                buttons.add(btnAddSmall);
            }

            if (canEdit) {
                JLabel btnEdit = createIconButton("edit.png");
                btnEdit.setToolTipText("编辑");
                btnEdit.addMouseListener(click(e -> {
                    if (editAction != null) {
                        editAction.run();
                    }
                }));
                buttons.add(btnEdit);
            }

            if (canDel) {
                JLabel btnDel = createIconButton("deleted.png");
                btnDel.setToolTipText("删除");
                btnDel.addMouseListener(click(e -> {
                    if (deleteAction != null) {
                        deleteAction.run();
                    }
                }));
                buttons.add(btnDel);
            }
            // When none of the three permissions is granted, an empty bar still takes up the 150
            // px on the right.
            row.add(createActionBar(buttons.toArray(new JLabel[0])), BorderLayout.EAST);
        }
        row.add(createNameLabel(big, row, true), BorderLayout.CENTER);
        return row;
    }

    /**
     * 二级分类
     */
    private JPanel createSmallRow(CommodityClassify big, CommodityClassify small, boolean isLastChild) {
        JPanel row = createRow(null);
        row.setBackground(isSelected(small) ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
        attachRowSelect(row, small);

        // 使用自定义的 DashLinePanel 来绘制
        JPanel dashBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        dashBar.setOpaque(false);
        dashBar.add(new DashLinePanel(isLastChild));
        row.add(dashBar, BorderLayout.WEST);

        // Second-level rows offer only edit and delete; adding children is available only from a
        // first-level row.
        if (isSelected(small) && allowOperate) {
            List<JLabel> buttons = new ArrayList<>();
            if (canEdit) {
                JLabel btnEdit = createIconButton("edit.png");
                btnEdit.setToolTipText("编辑");
                btnEdit.addMouseListener(click(e -> {
                    if (editAction != null) {
                        editAction.run();
                    }
                }));
                buttons.add(btnEdit);
            }

            if (canDel) {
                JLabel btnDel = createIconButton("deleted.png");
                btnDel.setToolTipText("删除");
                btnDel.addMouseListener(click(e -> {
                    if (deleteAction != null) {
                        deleteAction.run();
                    }
                }));
                buttons.add(btnDel);
            }
            row.add(createActionBar(buttons.toArray(new JLabel[0])), BorderLayout.EAST);
        }
        row.add(createNameLabel(small, row, false), BorderLayout.CENTER);
        return row;
    }

    /**
     * 构造操作按钮条
     *
     * @param buttons 要放入的按钮
     * @return 固定宽度的右对齐面板
     */
    private JPanel createActionBar(JLabel... buttons) {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        bar.setOpaque(false);
        bar.setPreferredSize(new Dimension(ACTION_BAR_WIDTH, ROW_HEIGHT));
        // The 36 px right inset shifts the buttons left of the row's right edge.
        bar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 36));

        for (JLabel btn : buttons) {
            bar.add(btn);
        }
        return bar;
    }

    // ========================================================
    //  公共小工具
    // ========================================================
    private JPanel createRow(Color bg) {
        return createRow(bg, false);
    }

    /**
     * @param bg                颜色
     * @param childStubDown     有子时下方会有下级线
     */
    private JPanel createRow(Color bg, boolean childStubDown) {
        // The anonymous subclass captures childStubDown, so the stub is drawn on every repaint
        // without storing a field.
        JPanel row = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (childStubDown) {
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setColor(LINE_COLOR);
                    g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER, 1f, new float[]{3, 3}, 0f));
                    int x = 6;//两级树结构的竖线，以及第一级和全部之间的竖线偏移位置
                    // Drawn from the vertical centre to the bottom edge; with a height of 35 that
                    // is y = 17 to 35.
                    g2.drawLine(x, getHeight() / 2, x, getHeight());
                    g2.dispose();
                }
            }
        };
        row.setOpaque(true);
        // Preferred and minimum width follow rowWidth while maximum width is unbounded, so rows
        // widen with the viewport. The height is fixed at 35 in all three sizes, so every row is
        // exactly one row high.
        row.setPreferredSize(new Dimension(rowWidth, ROW_HEIGHT));
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, ROW_HEIGHT));
        row.setMinimumSize(new Dimension(rowWidth, ROW_HEIGHT));
        row.setBackground(bg == null ? Color.WHITE : bg);
        // A 1 px bottom border serves as the separator between rows.
        row.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ColorConfig.COMMON_LIGHT_GRAY));
        return row;
    }

    private JLabel createNameLabel(CommodityClassify classify, JPanel row, boolean bold) {
        JLabel label = new JLabel(classify.getName());
        label.setFont(bold ? FontConfig.boldFont : FontConfig.basicFont);
        label.setOpaque(false);
        // Leaves about 100 px for the dash area and buttons; with the default width of 400 the
        // label is 300 px wide.
        label.setPreferredSize(new Dimension(this.rowWidth - 100, ROW_HEIGHT));
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The label needs its own listener because mouse events over it go to the label and not to
        // the row underneath.
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                // 双击 → 编辑
                if (e.getClickCount() == 2) {
                    // The first press of a double-click has already selected and rebuilt the list;
                    // the second press selects again and then starts editing.
                    select(classify, row);                 // 先选中
                    // The id check excludes the "all" row (id 0) and any category not yet saved.
                    if (allowOperate && Utils.greaterZero(classify.getId())
                            && editAction != null) {
                        editAction.run();
                    }
                } else {
                    select(classify, row);
                }
            }

        });
        return label;
    }

    /**
     * The order matters: store the selection, rebuild the highlight and buttons, then notify, so
     * the callback sees the new rows and the new getSelectedClassify value.
     */
    private void select(CommodityClassify classify, JPanel row) {
        selectedClassify = classify;
        rebuild();
        if (onSelectAction != null) {
            onSelectAction.run();
        }
    }

    private JPanel buttonBar(JLabel btn) {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        bar.setOpaque(false);
        if (btn != null) {
            bar.add(btn);
        }
        return bar;
    }

    /**
     * Shared by the row stub and DashLinePanel so both levels of line have the same colour.
     */
    private static final Color LINE_COLOR = new Color(120, 165, 220);

    public static JLabel createIconButton(String icon) {
        JLabel label = new JLabel();
        // The name is resolved under the /images/ resource folder. The 30×35 size is what the
        // action bar width was sized around.
        label.setIcon(Utils.getImageIcon("/images/".concat(icon)));
        label.setPreferredSize(new Dimension(30, ROW_HEIGHT));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFocusable(false);
        return label;
    }

    /**
     * Fires on press, not on release or full click, and ignores every button except the left one.
     */
    public static MouseAdapter click(Consumer<MouseEvent> consumer) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    consumer.accept(e);
                }
            }
        };
    }

    private static class ScrollableListPanel extends JPanel implements Scrollable {

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }      // 视口大小

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return ROW_HEIGHT;                                        // 单击滚动一行
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Paging moves one row less than the visible height so one row stays in view, and
            // never less than one row. For a 350 px viewport that is 315 px.
            return Math.max(ROW_HEIGHT, visibleRect.height - ROW_HEIGHT); // 翻页滚动
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Together with the disabled horizontal scrollbar, rows are always laid out at the
            // viewport's width.
            return true;
        }              // 横向跟随视口

        @Override
        public boolean getScrollableTracksViewportHeight() {
            // Not tracking the height lets the list grow past the viewport so the vertical
            // scrollbar can appear.
            return false;
        }             // 纵向不跟随 → 出现滚动条
    }

    static class DashLinePanel extends JPanel {
        private static final long serialVersionUID = 1L;
        /**
         * 22 px wide; the horizontal dash runs from x = 4 to 20 and ends 2 px before the label
         * area.
         */
        static final int LINE_WIDTH = 22;
        private final boolean lastChild;

        DashLinePanel(boolean lastChild) {
            this.lastChild = lastChild;
            setPreferredSize(new Dimension(LINE_WIDTH, ROW_HEIGHT));
            setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(LINE_COLOR);
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 1f,
                    new float[]{3, 3}, 0f));
            int x = 4;                     // 竖线横坐标

            // Integer half of the height; 17 for a 35 px row.
            int cy = getHeight() / 2;      // 行垂直中心
            // 竖线：末级到中心，非末级贯通
            g2.drawLine(x, 0, x, lastChild ? cy : getHeight());
            // 横线：中心到右
            g2.drawLine(x, cy, getWidth() - 2, cy);
            // Disposes the copy from g.create so the dashed stroke and colour do not leak into
            // other painting.
            g2.dispose();
        }
    }
}
