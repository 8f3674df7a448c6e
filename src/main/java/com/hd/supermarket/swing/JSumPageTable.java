/*
 * Extends the summed data table with a paging bar and background loading. Construction builds the
 * inherited table, then a bar under it holding a record count, a page-size field, previous and
 * next buttons, a cur/total label and a page-number combo box; getConentPanel returns the panel
 * holding both. Both search overloads end in submitSearch, which runs the abstract getData(Pages)
 * on one daemon worker thread and hands the rows back to setData on the Swing event thread. The
 * shared page object carries current page, size and params into each load and receives the
 * results, while the loading flag allows one load at a time.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

/**
 * 汇总分页数据表格
 * 基础数据表格的扩展, 支持汇总, 支持页码操作
 */
public abstract class JSumPageTable<T> extends JSumDataTable<T> {
    /**
     * 分页对象
     */
    protected Pages<T> page;

    /**
     * 内容面板
     */
    private JPanel pageContentPanel;

    /**
     * 页码面板
     */
    private JPanel pagePanel;

    public JSumPageTable() {
        initComponents();
    }

    /**
     * @see JDataTable#getConentPanel()
     */
    @Override
    public JPanel getConentPanel() {
        // Returns the wrapper rather than the inherited conentPanel, so whoever embeds the table
        // also gets the paging bar under it.
        return pageContentPanel;
    }

    /**
     * @see JSumDataTable#getSumRowData(Object)
     */
    @Override
    protected String[] getSumRowData(T o) {
        // Overwrites the leading cells of the inherited sum row. Null or empty rows pass through,
        // a one-cell row becomes just total, and a longer row gets total first and an empty second
        // cell, so cells a, b, c become total, "", c.
        String[] row = super.getSumRowData(o);
        if (row == null || row.length == 0) {
            return row;
        } else if (row.length == 1) {
            row[0] = total;
            return row;
        }
        row[0] = total;
        row[1] = "";
        return row;
    }

    /**
     * @see JSumDataTable#initComponents()
     */
    @Override
    protected void initComponents() {
        // The inherited components are built first because conentPanel is wrapped below and must
        // exist by then.
        super.initComponents();
        initPagePanel();

        pageContentPanel = new JPanel(new BorderLayout());
        pageContentPanel.add(conentPanel, BorderLayout.CENTER);
        pageContentPanel.add(pagePanel, BorderLayout.SOUTH);

        showHorizontalScrollBar();
    }

    /**
     * 分页面板
     */
    private void initPagePanel() {
        // Fresh paging state. The combo box starts with the single option 1, so a selected value
        // can be parsed before the first load.
        page = new Pages();

        pagePanel = new JPanel();
        JPanel pageOperatePanel = new JPanel();
        lblDateCount = new JLabel();
        btnPrevPage = new JButton();
        lblPageNo = new JLabel();
        btnNextPage = new JButton();
        lblPageDi = new JLabel("第");
        lblPageYe = new JLabel("页");
        comboBoxPage = new JComboBox<>();
        JOption comboBoxPageOption = new JOption();
        comboBoxPageOption.setValue("1");
        comboBoxPageOption.setText("1");
        comboBoxPage.addItem(comboBoxPageOption);
        comboBoxPage.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only selection events count, and only once the page object has a current page.
                // Deselect events are dropped.
                if (e.getStateChange() != ItemEvent.SELECTED || page == null || page.getCurPage() == null) {
                    return;
                }
                Integer selectPageNo = Integer.parseInt(comboBoxPage.getSelectItemStringValue());
                // setData reselects the current page after each load, and that value equals
                // getCurPage, so this check keeps it from starting another search. Only a pick of
                // a different page moves the page and queues a search to run after this event.
                if (!selectPageNo.equals(page.getCurPage())) {
                    page.setCurPage(selectPageNo);
                    SwingUtilities.invokeLater(() -> search());
                }
            }
        });

        pagePanel.setOpaque(false);
        pagePanel.setLayout(new BorderLayout());
        // The bar has a fixed height of 55. The centre slot holds the operate buttons, and the
        // page controls go to the west slot at the end of this method.
        pagePanel.setPreferredSize(new Dimension(this.getWidth(), 55));
        pagePanel.add(getOperateButtonPanel(), BorderLayout.CENTER);

        pageOperatePanel.setOpaque(false);

        lblDateCount.setFont(new java.awt.Font(FontConfig.basicFontName, 0, 14));

        txtPageSize = new JText("", "10");
        txtPageSize.setFont(FontConfig.basicFont);
        txtPageSize.setHorizontalAlignment(JTextField.CENTER);
        txtPageSize.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // Any edit to the page size returns to the first page before the new size is
                // applied. Edits made while a load is running are applied when it finishes.
                if (loading) {
                    pageSizeChanged = true;
                    return;
                }
                applyPageSize();
            }
        });
        NumberDocumentFilter.setDocumentFilter(txtPageSize, 3);

        btnPrevPage.setContentAreaFilled(false);
        btnPrevPage.setIcon(new ImageIcon(this.getClass().getResource("/images/page_operate_button_logo/".concat("prev.png"))));
        btnPrevPage.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/page_operate_button_logo/".concat("prev_clicked.png"))));
        btnPrevPage.setBorder(App.Swing.EMPTY_BORDER);
        btnPrevPage.addActionListener(e -> {
            // Clicks during a load are ignored, and the page moves back only when hasPrev allows
            // it.
            if (!loading && page.hasPrev()) {
                page.prev();
                search();
            }
        });

        lblPageNo.setForeground(ColorConfig.COMMON_GRAY);
        lblPageNo.setFont(new Font("等线", Font.BOLD, 22));

        btnNextPage.setContentAreaFilled(false);
        btnNextPage.setBorder(App.Swing.EMPTY_BORDER);
        btnNextPage.setIcon(new ImageIcon(this.getClass().getResource("/images/page_operate_button_logo/".concat("next.png"))));
        btnNextPage.setPressedIcon(new ImageIcon(this.getClass().getResource("/images/page_operate_button_logo/".concat("next_clicked.png"))));

        btnNextPage.addActionListener(e -> {
            // Same guard as the previous button: no action while loading, and forward only when
            // hasNext allows it.
            if (!loading && page.hasNext()) {
                page.next();
                search();
            }
        });

        GroupLayout pageOperatePanelLayout = new GroupLayout(pageOperatePanel);
        pageOperatePanel.setLayout(pageOperatePanelLayout);
        // The horizontal order reads as one sentence. The count label ends with the page-size
        // prompt and the size field follows it, then come prev, cur/total and next, then the 第,
        // combo, 页 group.
        pageOperatePanelLayout.setHorizontalGroup(
                pageOperatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(pageOperatePanelLayout.createSequentialGroup().addContainerGap()
                                .addComponent(lblDateCount)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(txtPageSize, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnPrevPage, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblPageNo)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnNextPage, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(lblPageDi)
                                .addComponent(comboBoxPage, GroupLayout.PREFERRED_SIZE, 100, 200)
                                .addComponent(lblPageYe)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pageOperatePanelLayout.setVerticalGroup(
                pageOperatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(pageOperatePanelLayout.createSequentialGroup().addContainerGap()
                                .addGroup(pageOperatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblDateCount, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(txtPageSize, GroupLayout.DEFAULT_SIZE, 35, 35)
                                        .addComponent(btnPrevPage, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageNo, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(btnNextPage, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageDi, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(comboBoxPage, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageYe, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                                .addContainerGap())
        );

        pagePanel.add(pageOperatePanel, BorderLayout.WEST);
    }

    /**
     * 分页面板中间的操作按钮面板, 子类可重写
     */
    public JPanel getOperateButtonPanel() {
        // Returns an empty transparent default placed in the centre of the paging bar. It is
        // called while the constructor runs, so an override runs before the subclass's own field
        // initializers and cannot rely on them.
        JPanel operateButtonPanel = new JPanel();
        operateButtonPanel.setOpaque(false);
        return operateButtonPanel;
    }

    @Override
    public void search() {
        // Reloads with whatever page, size and params the page object already holds.
        submitSearch();
    }

    @Override
    public void search(Map<String, Object> params) {
        // Params are compared by reference. A different map, even one with equal content, returns
        // to page 1, while the map already stored keeps the current page. For example, on page 3,
        // search(page.getParams()) reloads page 3, but search(new HashMap<>()) loads page 1.
        if (params != this.page.getParams()) {
            this.page.setCurPage(Utils.ONE);
            this.page.setParams(params);
        }
        submitSearch();
    }

    /**
     * 公共提交
     */
    private void submitSearch() {
        // A search requested during a load is dropped, not queued. Only page-size edits are
        // remembered, through pageSizeChanged.
        if (loading) {
            return;
        }
        // The flag is set on the calling thread before the task is submitted, so a second request
        // arriving before the worker starts is already blocked.
        loading = true;

        lblDateCount.setText("数据加载中, 请稍候...");
        loadExecutor.execute(() -> {
            // This is filled on the load thread, so getData(page) runs there and not on the Swing
            // event thread.
            List<T> result;
            try {
                // A failing getData shows an error message and an empty table. loading is still
                // cleared, so later searches are not blocked.
                result = getData(page);
            } catch (Exception e) {
                result = new ArrayList<>();
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(pageContentPanel, "数据加载失败: " + e.getMessage()));
            }
            List<T> finalResult = result;
            // Results come back on the event thread. loading is cleared before the pending
            // page-size change is applied, because otherwise submitSearch would drop the search
            // that change starts.
            SwingUtilities.invokeLater(() -> {
                loading = false;
                setData(finalResult);
                if (pageSizeChanged) {
                    pageSizeChanged = false;
                    applyPageSize();
                }
            });
        });
    }
    /**
     * A single daemon worker runs loads one after another on a named thread and does not keep the
     * JVM running.
     */
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "JSumPageTable-Load");
            thread.setDaemon(true);
            return thread;
        }
    });;
    /**
     * This field is volatile, so a write on one thread is visible to reads on another.
     */
    private volatile boolean loading = false;
    /**
     * Set when the size field changes during a load, then read and cleared in the completion
     * callback.
     */
    private boolean pageSizeChanged = false;

    private void applyPageSize() {
        page.first();
        // Empty text falls back to 10 rows. page.first() runs before the new size is set, so the
        // reload starts at page 1; for example, typing 25 loads page 1 with 25 rows per page.
        page.setPageSize(Utils.isEmpty(txtPageSize.getText()) ? 10 : Integer.valueOf(txtPageSize.getText()));
        search();
    }

    /**
     * 尽量不要重写, 因为设置过分页参数的 page 对象已经支持条件查询的填充
     */
    @Override
    protected List<T> getData(Map<String, Object> params) {
        // Same reference rule as search(Map), but this loads synchronously on the calling thread
        // and returns the rows without updating the table.
        if(params != this.page.getParams()) {
            this.page.setCurPage(Utils.ONE);
            this.page.setParams(params);
        }
        return getData(page);
    }

    /**
     * @see JDataTable#setData(List)
     */
    @Override
    @Deprecated
    public void setData(List<T> results) {
        super.setData(results);
        // The page receives this.results before the count and page labels are built from it.
        this.page.setResults(this.results);
        lblDateCount.setText(String.format("共计 %d 条记录, 每页显示(条)", this.page.getTotalCount()));
        lblPageNo.setText(String.format("%d/%d", this.page.getCurPage(), this.page.getTotalPage()));
        Integer pages = this.page.getTotalPage();
        // A page count that is null or below 1 is treated as 1, so the combo box keeps at least
        // one option.
        if(pages == null || pages <= 0) {
            pages = 1;
        }
        if(comboBoxPage.getItemCount() < pages) {
            // Grows the list by appending page numbers after the last option; for example, 2
            // options and 5 pages adds 3, 4 and 5.
            for(int i=comboBoxPage.getItemCount() + 1; i<=pages;i++) {
                JOption option = new JOption();
                option.setValue(i + "");
                option.setText(i + "");
                comboBoxPage.addItem(option);
            }
        } else if(comboBoxPage.getItemCount() > pages) {
            // When shrinking, a selection beyond the new count is first moved to the current page
            // so the selected option is not among those removed. For example, with 5 options, 3
            // pages, 5 selected and current page 2, index 1 is selected and then options 5 and 4
            // are removed.
            Integer selected = Integer.parseInt(comboBoxPage.getSelectItemStringValue());
            if(selected > pages) {
                comboBoxPage.setSelectedIndex(this.page.getCurPage() - 1);
            }
            for(int i = comboBoxPage.getItemCount(); i> pages; i--) {
                comboBoxPage.removeItemAt(i - 1);
            }
        }
        // The index is the page number minus one. Any item event this fires finds the page
        // unchanged and does not search again.
        comboBoxPage.setSelectedIndex(this.page.getCurPage() - 1); // 设置当前选中值
    }

    /**
     * 获取数据
     * @param page 分页参数
     * @return 数据集合
     */
    public abstract List<T> getData(Pages<?> page);

    /**
     * 获取分页对象
     * @return 分页对象
     */
    public Pages<T> getPage() {
        // Returns the live page object that every load reads and setData writes, so changes to it
        // affect the next search.
        return page;
    }

    private JButton btnNextPage;
    private JButton btnPrevPage;
    private JLabel lblDateCount;
    private JLabel lblPageNo;
    private JTextField txtPageSize;
    /**
     * Each option holds its page number as both value and text, so an option's index equals its
     * page number minus one.
     */
    private JComboBox<JOption> comboBoxPage;
    private JLabel lblPageDi;
    private JLabel lblPageYe;
}
