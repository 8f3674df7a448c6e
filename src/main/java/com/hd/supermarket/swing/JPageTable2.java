/*
 * Shows a data table in pages, with a pager bar below it. Each page change, page-size edit or new
 * parameter map updates the shared Pages object, then calls submitSearch. That method runs
 * getData(Pages) on one background thread and passes the result back to setData on the Swing event
 * thread. setData updates the record count, the "current/total" label and the page combo box from
 * the refreshed Pages. While a load is running, further requests are merged into one follow-up
 * load.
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

public abstract class JPageTable2<T> extends JDataTable<T> {

    protected Pages<T> page;
    protected JPanel conentPanel;

    /**
     * Builds the whole component tree at once, so page and the pager controls exist before any
     * search can run.
     */
    public JPageTable2() {
        initComponents();
    }

    @Override
    protected void initComponents() {
        page = new Pages<>();

        conentPanel = new JPanel();
        conentPanel.setLayout(new BorderLayout());

        // Called for its side effect: the next line reads the scrollPane field directly.
        getJScrollPane(); // init scrollPane
        scrollPane.setBorder(App.Swing.EMPTY_BORDER);
        conentPanel.add(scrollPane, BorderLayout.CENTER);

        JPanel pagePanel = new JPanel();
        JPanel pageOperatePanel = new JPanel();
        lblDateCount = new JLabel();
        btnPrevPage = new JButton();
        lblPageNo = new JLabel();
        btnNextPage = new JButton();
        lblPageDi = new JLabel("第");
        lblPageYe = new JLabel("页");
        comboBoxPage = new JComboBox<>();
        JOption option = new JOption();
        option.setValue("1");
        option.setText("1");
        comboBoxPage.addItem(option);
        // Only SELECTED events whose page differs from page.getCurPage() start a search. When
        // setData calls setSelectedIndex(curPage - 1), the selected value already equals the
        // current page, so no second search follows. The search is queued with invokeLater, so it
        // runs after the combo box finishes dispatching the event.
        comboBoxPage.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED && page != null && page.getCurPage() != null) {
                    Integer selected = Integer.parseInt(comboBoxPage.getSelectItemStringValue());
                    if (!selected.equals(page.getCurPage())) {
                        page.setCurPage(selected);
                        SwingUtilities.invokeLater(() -> search());
                    }
                }
            }
        });

        pagePanel.setOpaque(false);
        pagePanel.setLayout(new BorderLayout());
        pagePanel.setPreferredSize(new Dimension(this.getWidth(), 55));
        // getOperateButtonPanel is an overridable hook; its panel fills the centre of the bar,
        // while the pager sits to the west.
        pagePanel.add(getOperateButtonPanel(), BorderLayout.CENTER);

        pageOperatePanel.setOpaque(false);

        lblDateCount.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 14));

        txtPageSize = new JText("", "10");
        txtPageSize.setFont(FontConfig.basicFont);
        txtPageSize.setHorizontalAlignment(SwingConstants.CENTER);
        // Any edit to the size field jumps back to the first page before resizing, so the current
        // page cannot point past the new last page. An empty field counts as 10.
        txtPageSize.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent documentEvent) {
                page.first();
                page.setPageSize(Utils.isEmpty(txtPageSize.getText()) ? 10 : Integer.valueOf(txtPageSize.getText()));
                search();
            }
        });
        NumberDocumentFilter.setDocumentFilter(txtPageSize, 3);

        btnPrevPage.setContentAreaFilled(false);
        btnPrevPage.setIcon(new ImageIcon(getClass().getResource("/images/page_operate_button_logo/".concat("prev.png"))));
        btnPrevPage.setPressedIcon(new ImageIcon(getClass().getResource("/images/page_operate_button_logo/".concat("prev_clicked.png"))));
        btnPrevPage.setBorder(App.Swing.EMPTY_BORDER);
        // Paging buttons do nothing at either end, because hasPrev and hasNext guard the move.
        btnPrevPage.addActionListener(e -> {
            if (page.hasPrev()) {
                page.prev();
                search();
            }
        });
        lblPageNo.setForeground(ColorConfig.COMMON_GRAY);
        lblPageNo.setFont(new Font("等线", Font.BOLD, 22));
        btnNextPage.setContentAreaFilled(false);
        btnNextPage.setBorder(App.Swing.EMPTY_BORDER);
        btnNextPage.setIcon(new ImageIcon(getClass().getResource("/images/page_operate_button_logo/".concat("next.png"))));
        btnNextPage.setPressedIcon(new ImageIcon(getClass().getResource("/images/page_operate_button_logo/".concat("next_clicked.png"))));
        btnNextPage.addActionListener(e -> {
            if (page.hasNext()) {
                page.next();
                search();
            }
        });

        GroupLayout pageOperatePanelLayout = new GroupLayout(pageOperatePanel);
        pageOperatePanel.setLayout(pageOperatePanelLayout);
        // Lays the pager out left to right: record count, page-size field, previous button, "n/m"
        // label, next button, then the page combo box between its two captions.
        pageOperatePanelLayout.setHorizontalGroup(
                pageOperatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(pageOperatePanelLayout.createSequentialGroup()
                                .addContainerGap()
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

        // Every pager control shares one row with a preferred height of 35. The size field is also
        // capped at 35, so it cannot grow taller.
        pageOperatePanelLayout.setVerticalGroup(
                pageOperatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(pageOperatePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(pageOperatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblDateCount, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(txtPageSize, GroupLayout.DEFAULT_SIZE, 35, 35)
                                        .addComponent(btnPrevPage, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageNo, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(btnNextPage, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageDi, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(comboBoxPage, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageYe, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                )
                                .addContainerGap()
                        )
        );

        pagePanel.add(pageOperatePanel, BorderLayout.WEST);
        conentPanel.add(pagePanel, BorderLayout.SOUTH);
    }

    public JPanel getConentPanel() {
        return conentPanel;
    }

    public JPanel getOperateButtonPanel() {
        JPanel operateButtonPanel = new JPanel();
        operateButtonPanel.setOpaque(false);
        return operateButtonPanel;
    }

    /**
     * Reloads with the current page state and leaves the page number and parameters unchanged.
     */
    @Override
    public void search() {
        submitSearch();
    }

    @Override
    public void search(Map<String, Object> params) {
        // The check is by reference, not equals. Passing the same map instance keeps the current
        // page, while any other instance, even one with equal contents, restarts at page 1.
        if (params != page.getParams()) {
            page.setCurPage(Utils.ONE);
            page.setParams(params);
        }

        submitSearch();
    }

    /**
     * Must run on the Swing event thread: loading and searchPending are read and reset there, and
     * the completion callback is posted back to that thread.
     */
    private void submitSearch() {
        // 防重复
        if (loading) {
            // A request made while a load is running is remembered and run once the load ends.
            searchPending = true;
            return;
        }
        loading = true;
        lblDateCount.setText("数据加载中, 请稍候...");

        loadExecutor.execute(() -> {
            List<T> result;
            Exception error = null;
            try {
                // Runs off the event thread and reads the shared page. Any exception is turned
                // into an error message in the count label, and setData is not called.
                result = getData(page);
            } catch (Exception ex) {
                result = null;
                error = ex;
            }
            final List<T> finalResult = result;
            final Exception finalError = error;
            SwingUtilities.invokeLater(() -> {
                // Cleared before any rerun, so the submitSearch call below is not merged into
                // itself.
                loading = false;
                if (finalError != null) {
                    lblDateCount.setText("数据加载失败: " + finalError.getMessage());
                } else {
                    setData(finalResult);
                }
                if (searchPending) {
                    searchPending = false;
                    submitSearch();
                }
            });
        });
    }

    // Single-thread executor for background data loading
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "JPageTable2-Load");
            t.setDaemon(true);
            return t;
        }
    });

    // loading state flag
    private volatile boolean loading = false;

    // set when a search is requested while a load is running
    private volatile boolean searchPending = false;


    private JButton btnNextPage;
    private JButton btnPrevPage;
    private JLabel lblDateCount;
    private JLabel lblPageNo;
    private JTextField txtPageSize;

    private JComboBox<JOption> comboBoxPage;
    private JLabel lblPageDi;
    private JLabel lblPageYe;

    /**
     * Applies the same reference check as search(Map), then loads synchronously on the caller's
     * thread.
     */
    @Override
    protected List<T> getData(Map<String, Object> params) {
        if (params != page.getParams()) {
            page.setCurPage(Utils.ONE);
            page.setParams(params);
        }
        return getData(page);
    }

    @Override
    @Deprecated
    public void setData(List<T> data) {
        super.setData(data);

        // After super.setData, passes the results field to page, then reads the counts back from
        // page for the labels.
        page.setResults(results);
        // 手动改变分页信息
        lblDateCount.setText(String.format("共计 %d 条记录, 每页显示(条)", page.getTotalCount()));
        lblPageNo.setText(String.format("%d/%d", page.getCurPage(), page.getTotalPage()));
        Integer totalPage = page.getTotalPage();
        // A total of null or 0 is treated as 1, so the combo box always keeps at least the entry
        // "1".
        if (totalPage == null || totalPage <= 0) {
            totalPage = 1;
        }
        // Makes the combo box hold exactly one entry per page. For example, with 1 entry and 4
        // pages, entries 2, 3 and 4 are added; with 5 entries, 3 pages and 5 selected, the current
        // page is selected first, then entries 5 and 4 are removed.
        if (comboBoxPage.getItemCount() < totalPage) {
            for (int i = comboBoxPage.getItemCount() + 1; i <= totalPage; i++) {
                JOption option = new JOption();
                option.setValue(i + "");
                option.setText(i + "");
                comboBoxPage.addItem(option);
            }
        } else if (comboBoxPage.getItemCount() > totalPage) {
            Integer selected = Integer.parseInt(comboBoxPage.getSelectItemStringValue());
            if (selected > totalPage) {
                comboBoxPage.setSelectedIndex(page.getCurPage() - 1);
            }
            for (int i = comboBoxPage.getItemCount(); i > totalPage; i--) {
                comboBoxPage.removeItemAt(i - 1);
            }
        }
        // Requires page.getCurPage() to be between 1 and the entry count, or setSelectedIndex
        // rejects the index.
        comboBoxPage.setSelectedIndex(page.getCurPage() - 1);

    }

    public abstract List<T> getData(Pages<?> page);

    public Pages<T> getPage() {
        return page;
    }

    /**
     * Setting the text fires the size field's listener, which repeats the first-page reset and
     * size update from the text and starts a search.
     */
    public void setPageSize(int size) {
        page.first();
        page.setPageSize(size);
        txtPageSize.setText(String.valueOf(size));
    }

}
