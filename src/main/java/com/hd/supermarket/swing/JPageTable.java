/*
 * Shows one page of rows at a time: the abstract getData(PageInfo, Example) runs on a single
 * background thread, and its result is then shown on the Swing event thread. A pager strip at the
 * bottom holds the total count, an editable page size, prev/next buttons and a page label. Each
 * change there updates the shared pageInfo and calls search(example). Double-clicking a header
 * whose column has a non-null comparator fetches every row once, sorts the rows in memory and
 * pages through that cached list until clearSort. The loading flag drops new requests while one is
 * still running.
 */
package com.hd.supermarket.swing;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import tk.mybatis.mapper.entity.Example;

/**
 * File: JPageTable
 * Description: 分页功能的表格
 */
public abstract class JPageTable<T> extends JDataTable<T> {

    /**
     * Used as the size field's placeholder and as the fallback when that field is empty;
     * createPagePanel sets the same value, 10, as a literal.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Current page state; each successful load replaces it with the object getData returned, so
     * page number and size afterwards are whatever that result carries.
     */
    protected PageInfo<T> pageInfo;
    /**
     * Last search condition, reused by the prev/next buttons and the page-size field.
     */
    protected Example example;
    protected javax.swing.JButton btnNextPage;
    protected javax.swing.JButton btnPrevPage;
    protected JLabel lblDateCount;
    protected JLabel lblPageNo;
    protected JTextField txtPageSize;
    /**
     * Holds the scroll pane in the centre and the pager in the south; this panel is what callers
     * add to a container.
     */
    protected JPanel conentPanel;

    @Override
    protected void initComponents() {
        conentPanel = new JPanel();
        conentPanel.setLayout(new BorderLayout());
        // The returned pane is discarded; the next line reads the scrollPane field directly.
        super.getJScrollPane();
        scrollPane.setBorder(App.Swing.EMPTY_BORDER);
        conentPanel.add(scrollPane, BorderLayout.CENTER);
        conentPanel.add(createPagePanel(), BorderLayout.SOUTH);

        initHeaderSortListener();
        installSortHeaderRenderer();
    }

    /**
     * 应用列排序规则（支持子类在不同列上定制比较逻辑）
     *
     * @param modelColumn 逻辑列索引
     * @return 如果为 null，则禁用该列排序；否则使用返回的比较器
     */
    protected java.util.Comparator<T> getColumnComparator(int modelColumn) {
        // Returning null for every column disables header sorting; subclasses return a comparator
        // per model column to enable it.
        return null;
    }

    /**
     * Volatile because the worker thread sets it and the event thread reads it; sortedData is the
     * full fetched list, and sortedModelColumn is -1 when no column is sorted.
     */
    private volatile boolean sortMode = false;
    private List<T> sortedData;
    private int sortedModelColumn = -1;
    private boolean sortAscending = true;
    private String sortedColumnName = "";

    /**
     * Only resets the sort state; it does not reload, so the caller must call search for server
     * paging to resume.
     */
    public void clearSort() {
        sortMode = false;
        sortedData = null;
        sortedModelColumn = -1;
        sortedColumnName = "";
        getTableHeader().repaint();
    }

    private void installSortHeaderRenderer() {
        // Wraps the header's existing renderer so normal header styling is kept and only the arrow
        // is added.
        final TableCellRenderer delegate = getTableHeader().getDefaultRenderer();
        getTableHeader().setDefaultRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (sortMode && sortedModelColumn >= 0) {
                    int modelCol = convertColumnIndexToModel(column);
                    if (modelCol == sortedModelColumn && c instanceof JLabel) {
                        JLabel lbl = (JLabel) c;
                        String arrow = sortAscending ? " ↑" : " ↓";
                        // The guard stops a second arrow when the delegate hands back a label that
                        // already has one, e.g. "价格 ↑" stays "价格 ↑".
                        if (!lbl.getText().endsWith(arrow)) {
                            lbl.setText(lbl.getText() + arrow);
                        }
                    }
                }
                return c;
            }
        });
    }

    private void initHeaderSortListener() {
        getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // Single clicks are ignored; only a double click sorts.
                if (e.getClickCount() != 2) {
                    return;
                }
                int viewColumn = columnAtPoint(e.getPoint());
                if (viewColumn < 0) {
                    return;
                }
                int modelColumn = convertColumnIndexToModel(viewColumn);
                Comparator<T> comparator = getColumnComparator(modelColumn);
                if (comparator == null) {
                    return;
                }
                // Double-clicking the same column flips the direction, and a new column starts
                // ascending, so column 2 clicked twice gives ascending, then descending.
                if (modelColumn == sortedModelColumn) {
                    sortAscending = !sortAscending;
                } else {
                    sortedModelColumn = modelColumn;
                    sortAscending = true;
                }

                Comparator<T> finalComparator = sortAscending ? comparator : comparator.reversed();
                sortAllPages(finalComparator);
            }
        });
    }

    private void sortAllPages(final Comparator<T> comparator) {
        if (loading) return;
        loading = true;
        lblDateCount.setText("正在加载全部数据进行排序, 请稍候...");
        loadExecutor.execute(() -> {
            try {
                // All rows are fetched only on the first sort; later sorts reuse the cached list,
                // so server changes are not seen until clearSort.
                if (!sortMode || sortedData == null) {
                    PageInfo<T> allPage = new PageInfo<>();
                    allPage.setPageNum(1);
                    // A page size of Integer.MAX_VALUE with no condition asks getData for every
                    // row in one page; a null result or list becomes an empty list.
                    allPage.setPageSize(Integer.MAX_VALUE);
                    PageInfo<T> result = getData(allPage, null);
                    List<T> data = result == null ? null : result.getList();
                    sortedData = data == null ? new ArrayList<>() : new ArrayList<>(data);
                }
                // The name shown in the status text is empty when the index is beyond
                // getColumnNames().
                sortedColumnName = (sortedModelColumn >= 0 && getColumnNames().length > sortedModelColumn)
                        ? getColumnNames()[sortedModelColumn]
                        : "";
                if (sortedData != null) {
                    Collections.sort(sortedData, comparator);
                    sortMode = true;
                }
                // The page object is handed to the event thread, and the view jumps to page 1 so
                // the newly sorted order starts at its first row.
                PageInfo<T> current = pageInfo;
                SwingUtilities.invokeLater(() -> {
                    loading = false;
                    pageInfo = current;
                    if (sortMode) {
                        pageInfo.setPageNum(1);
                        renderSortedPage();
                    } else {
                        lblDateCount.setText("排序失败, 请重试");
                    }
                });
            } catch (Exception e) {
                SwingUtilities.invokeLater(() -> {
                    loading = false;
                    lblDateCount.setText("排序失败, 请重试");
                });
            }
        });
    }

    private void renderSortedPage() {
        // Slices the cached list locally. With 23 rows and size 10: pageCount 3, a page number of
        // 5 clamps to 3, from 20, to 23. An empty list gives pageCount 0, page 1, an empty slice
        // and "1/1".
        int pageSize = Math.max(1, pageInfo.getPageSize());
        int pageCount = (sortedData.size() + pageSize - 1) / pageSize;
        int pageNum = Math.min(Math.max(1, pageInfo.getPageNum()), Math.max(1, pageCount));
        pageInfo.setPageNum(pageNum);
        int from = Math.min((pageNum - 1) * pageSize, sortedData.size());
        int to = Math.min(from + pageSize, sortedData.size());
        // Copies the slice so the page list is not a view into sortedData, which a later sort
        // reorders.
        pageInfo.setList(new ArrayList<>(sortedData.subList(from, to)));
        pageInfo.setTotal(sortedData.size());
        pageInfo.setPages(Math.max(1, pageCount));
        pageInfo.setHasPreviousPage(pageNum > 1);
        // prePage and nextPage are 0 when no such page exists; the buttons check the
        // hasPrevious/hasNext flags before using them.
        pageInfo.setHasNextPage(pageNum < pageCount);
        pageInfo.setPrePage(pageNum > 1 ? pageNum - 1 : 0);
        pageInfo.setNextPage(pageNum < pageCount ? pageNum + 1 : 0);
        lblDateCount.setText(String.format("共计 %d 条记录, 已按【%s】%s排序(全部页)",
                sortedData.size(), sortedColumnName, sortAscending ? "升序" : "降序"));
        lblPageNo.setText(String.format("%d/%d", pageNum, Math.max(1, pageCount)));
        super.setData(pageInfo.getList());
        getTableHeader().repaint();
    }

    protected JPanel createPagePanel() {
        // pageInfo first exists here, so search and the pager buttons rely on initComponents
        // having run createPagePanel.
        pageInfo = new PageInfo<>();
        pageInfo.setPageNum(1);
        pageInfo.setPageSize(10);
        JPanel pagePanel = new javax.swing.JPanel();
        JPanel pageOperatePanel = new javax.swing.JPanel();
        lblDateCount = new JLabel();
        btnPrevPage = new javax.swing.JButton();
        lblPageNo = new JLabel();
        btnNextPage = new javax.swing.JButton();
        pagePanel.setOpaque(false);
        pagePanel.setLayout(new BorderLayout());
        // Fixed 55-pixel height; the width is the table's width at build time.
        pagePanel.setPreferredSize(new Dimension(getWidth(), 55));
        pagePanel.add(getOperateButtonPanel(), BorderLayout.CENTER);

        pageOperatePanel.setOpaque(false);

        //总记录数标签
        lblDateCount.setFont(FontConfig.basicFont);

        //每页大小文本域
        txtPageSize = new JPlaceholderText(String.valueOf(DEFAULT_PAGE_SIZE));
        txtPageSize.setFont(FontConfig.basicFont);
        txtPageSize.setHorizontalAlignment(JTextField.CENTER);
        txtPageSize.getDocument().addDocumentListener(new com.hd.supermarket.swing.event.DocumentListener() {
            @Override
            public void changeValue(javax.swing.event.DocumentEvent e) {
                int pageSize;
                try {
                    // Fires on every edit. Empty text falls back to the default, and text that is
                    // not a number is ignored. Zero or negative values pass to pageInfo unchanged;
                    // only renderSortedPage clamps them to 1.
                    pageSize = Utils.isEmpty(txtPageSize.getText()) ? DEFAULT_PAGE_SIZE : Integer.valueOf(txtPageSize.getText());
                } catch (NumberFormatException ex) {
                    return;
                }
                pageInfo.setPageSize(pageSize);
                // Back to page 1, since the old page number may exceed the page count at the new
                // size.
                pageInfo.setPageNum(1);
                search(example);
            }
        });

        //上一页按钮
        btnPrevPage.setContentAreaFilled(false);
        btnPrevPage.setIcon(new ImageIcon(getClass().getResource("/images/page_operate_button_logo/" + "prev.png"))); // NOI18N
        btnPrevPage.setPressedIcon(new ImageIcon(getClass().getResource("/images/page_operate_button_logo/" + "prev_clicked.png"))); // NOI18N
        btnPrevPage.setBorder(App.Swing.EMPTY_BORDER);
        btnPrevPage.addActionListener(e -> {
            // The flag comes from the last result or from renderSortedPage; a fresh PageInfo has
            // it false, so the button does nothing before the first load.
            if (pageInfo.isHasPreviousPage()) {
                pageInfo.setPageNum(pageInfo.getPrePage());
                search(example);
            }
        });

        //当前页号标签
        lblPageNo.setForeground(ColorConfig.COMMON_GRAY);
        // Style 1 is Font.BOLD.
        lblPageNo.setFont(new java.awt.Font("等线", 1, 22));

        //下一页按钮
        btnNextPage.setContentAreaFilled(false);
        btnNextPage.setBorder(App.Swing.EMPTY_BORDER);
        btnNextPage.setIcon(new ImageIcon(getClass().getResource("/images/page_operate_button_logo/" + "next.png"))); // NOI18N
        btnNextPage.setPressedIcon(new ImageIcon(getClass().getResource("/images/page_operate_button_logo/" + "next_clicked.png"))); // NOI18N
        btnNextPage.addActionListener(e -> {
            if (pageInfo.isHasNextPage()) {
                pageInfo.setPageNum(pageInfo.getNextPage());
                search(example);
            }
        });

        // One horizontal row holds count label, 35-pixel size field, prev button, page label and
        // next button, with the trailing gap absorbing extra width.
        javax.swing.GroupLayout pageOperatePanelLayout = new javax.swing.GroupLayout(pageOperatePanel);
        pageOperatePanel.setLayout(pageOperatePanelLayout);
        pageOperatePanelLayout.setHorizontalGroup(
                pageOperatePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(pageOperatePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblDateCount)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(txtPageSize, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnPrevPage, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblPageNo)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnNextPage, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pageOperatePanelLayout.setVerticalGroup(
                pageOperatePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(pageOperatePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(pageOperatePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(lblDateCount, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(txtPageSize, javax.swing.GroupLayout.DEFAULT_SIZE, 35, 35)
                                        .addComponent(btnPrevPage, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageNo, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(btnNextPage, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The pager sits at the west, and the empty operate panel fills the centre.
        pagePanel.add(pageOperatePanel, BorderLayout.WEST);
        return pagePanel;
    }

    public JPanel getConentPanel() {
        return conentPanel;
    }

    /**
     * Transparent empty panel that only fills the pager's centre area.
     */
    private Component getOperateButtonPanel() {
        JPanel operateButtonPanel = new javax.swing.JPanel();
        operateButtonPanel.setOpaque(false);
        return operateButtonPanel;
    }

    /**
     * Made final so subclasses cannot bring back map-based loading; it simply returns the rows of
     * the current page.
     */
    @Override
    @Deprecated //分页表格应调用 getData(PageInfo<T> pageInfo, Example example) 之一
    protected final List<T> getData(Map<String, Object> params) {
        return pageInfo.getList();
    }

    /**
     * Intentionally a no-op, as is the map overload below; paging goes through search(Example).
     */
    @Override
    @Deprecated //分页表格应调用 search(Example example) 之一
    public final void search() {
    }

    @Override
    @Deprecated //分页表格应调用 search(Example example) 之一
    public final void search(Map<String, Object> params) {
    }

    /**
     * 返回到第一页
     */
    public void firstPage() {
        // Only resets the page number; nothing loads until search is called.
        if (pageInfo != null) {
            pageInfo.setPageNum(1);
        }
    }

    @Deprecated
    @Override
    public final JScrollPane getJScrollPane() {
        return super.getJScrollPane();
    }

    /**
     * 根据搜索条件在后台线程加载当前页数据; 处于排序模式时直接显示已排序数据的当前页
     *
     * @param example 搜索条件
     */
    public void search(Example example) {
        // The condition is stored before the loading check, so a call dropped while loading still
        // sets the condition later page actions use.
        this.example = example;
        if (loading) return;
        // In sort mode the condition is ignored and the page comes from the cached sorted list.
        if (sortMode && sortedData != null) {
            renderSortedPage();
            return;
        }
        loading = true;
        lblDateCount.setText("数据加载中, 请稍候...");
        loadExecutor.execute(() -> {
            PageInfo<T> result;
            try {
                // getData receives the live pageInfo, with the page number and size the pager set,
                // on the worker thread.
                result = getData(pageInfo, example);
            } catch (Exception e) {
                // On failure, a message is shown, and the page label and rows keep their last
                // state.
                result = null;
            }
            PageInfo<T> finalPageInfo = result;
            SwingUtilities.invokeLater(() -> {
                loading = false;
                if (finalPageInfo == null) {
                    lblDateCount.setText("数据加载失败, 请重试");
                    return;
                }
                // The returned object becomes the new page state that the buttons and size field
                // read next.
                pageInfo = finalPageInfo;
                lblDateCount.setText(String.format("共计 %d 条记录, 每页显示(条)", finalPageInfo.getTotal()));
                lblPageNo.setText(String.format("%d/%d", finalPageInfo.getPageNum(), finalPageInfo.getPages()));
                setPageData(finalPageInfo);
            });
        });
    }

    private void setPageData(PageInfo<T> pageInfo) {
        super.setData(pageInfo.getList());
    }

    /**
     * Must return a PageInfo filled with list, total, pages, page number, the previous/next flags
     * and page numbers, because the pager reads all of them; returning null or throwing shows the
     * failure message instead.
     */
    public abstract PageInfo<T> getData(PageInfo<T> pageInfo, Example condition);

    /**
     * A single thread runs loads one after another; as a daemon it does not keep the JVM running.
     */
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "JPageTable-Load");
        t.setDaemon(true);
        return t;
    });
    /**
     * Set before work is queued and cleared on the event thread; while true, search and header
     * sorts return without doing anything.
     */
    private volatile boolean loading = false;
}
