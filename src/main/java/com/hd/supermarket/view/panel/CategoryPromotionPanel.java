/*
 * Shows category time-slot promotions in a table, with "add" and "delete" label buttons, a status
 * combo box and a name search box. Making the panel visible, the search button and the label
 * actions all end in the table's search, followed by refreshItemsCount. PromotionTable supplies
 * the rows: getData fetches them from the category promotion service and filters them by the
 * combo's status, and getRowData turns each row into display strings. The numbering counter in the
 * table is shared between those two methods, so rows must be formatted right after getData resets
 * it. getInstance hands out one cached panel.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.dto.CategoryPromotionDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.CategoryPromotionDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Panel that both lays out the promotion screen and implements ILoad, whose load reruns the table
 * query and refreshes the row-count label.
 */
public class CategoryPromotionPanel extends JPanel implements ILoad {

    static final String COMPONENT_NAME = "CategoryPromotionPanel";
    /**
     * Cached panel returned by getInstance; it stays null until getInstance is first called.
     */
    static CategoryPromotionPanel categoryPromotionPanel;
    /**
     * Twelve column titles, split by getColumnNames; their order must match the twelve values that
     * getRowData returns for each row.
     */
    static String tableTitle = "序号,类别名称,零售折扣,会员折扣,商城折扣,状态,促销开始时间,促销结束时间,促销时段,促销类型,促销周期,创建时间";

    private JButton btnSearch;
    private JComboBox<JOption> cmbStatus;

    private JTextField txtContent;

    private JLabel lblItemsCount;

    private JDataTable<CategoryPromotionDto> table;

    public CategoryPromotionPanel() {

        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        this.initComponents();
    }

    /**
     * Reloads the data before showing the panel, so each time it is made visible it shows the
     * current records rather than a stale table.
     */
    @Override
    public void setVisible(boolean aFlag) {
        if (aFlag) {
            load();
        }
        super.setVisible(aFlag);
    }
    
    //<editor-fold defaultstate="collapsed" desc="init">
    private void initComponents() {
        JLabel lblTitle;
        JPanel cTopPanel;
        GroupLayout ctopLayout;
        JPanel cContentPanel;
        JPanel ccTopPanel;
        JPanel cctLeftPanel;
        JPanel ccRrightPanel;
        GroupLayout rightPanelLayout;

        lblTitle = new JLabel("类别时段促销");
        // The "共 50项" text is only a placeholder; refreshItemsCount overwrites it at the end of
        // initComponents.
        lblItemsCount = new JLabel("共 50项");

        cTopPanel = new JPanel();
        cTopPanel.setBorder(App.Swing.BOMMON_BORDER);
        cTopPanel.setBackground(Color.WHITE);

        ctopLayout = new GroupLayout(cTopPanel);
        cTopPanel.setLayout(ctopLayout);
        ctopLayout.setHorizontalGroup(
                ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(ctopLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 700, Short.MAX_VALUE)
                                .addComponent(lblItemsCount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        ctopLayout.setVerticalGroup(
                ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                        .addComponent(lblItemsCount, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
        );

        cContentPanel = new JPanel(new BorderLayout());
        ccTopPanel = new JPanel(new BorderLayout());

        cctLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));

        // Each entry is {caption, component name, icon file}; LabelMouseListener.mousePressed
        // dispatches on the name, so renaming "add" or "delete" here without changing the listener
        // disables that action.
        String[][] btnValues = {
                {"新增促销", "add", "add.png"},
                {"删除促销", "delete", "deleted.png"},
        };
        // One listener serves both labels and tells them apart by getName, so a new label needs a
        // new name and a new branch there.
        MouseListener btnMouse = new LabelMouseListener();
        Dimension btnSize = new Dimension(100, 35);
        for (String[] btnVal : btnValues) {
            JLabel lbl = new JLabel();
            lbl.setText(btnVal[0]);
            lbl.setName(btnVal[1]);
            lbl.setIcon(Utils.getImageIcon("/images/".concat(btnVal[2])));
            lbl.setPreferredSize(btnSize);
            lbl.setBorder(App.Swing.BUTTON_BORDER);
            lbl.setFocusable(false);
            lbl.setHorizontalAlignment(SwingConstants.CENTER);
            lbl.setBackground(Color.WHITE);
            // A JLabel paints its background only when it is opaque, so the white fill and the
            // hover colour from LabelMouseListener depend on this call.
            lbl.setOpaque(true);
            lbl.addMouseListener(btnMouse);
            cctLeftPanel.add(lbl);
        }

        ccRrightPanel = new JPanel();
        btnSearch = new JButton();
        txtContent = new JText("", "类别名称");
        JLabel jLabel1 = new JLabel();
        // Index 0 of this combo means no status filter: getData filters only when the selected
        // index is greater than 0.
        cmbStatus = Common.createPromotionStatusComboBox();
        JLabel jLabel2 = new JLabel();

        btnSearch.setText("查 询");
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(Color.WHITE);

        jLabel1.setText("内容:");

        jLabel2.setText("状态:");

        rightPanelLayout = new GroupLayout(ccRrightPanel);
        ccRrightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, rightPanelLayout.createSequentialGroup()
                                .addContainerGap(232, Short.MAX_VALUE)
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(txtContent, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        rightPanelLayout.setVerticalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, rightPanelLayout.createSequentialGroup()
                                .addGap(7, 7, 7)
                                .addGroup(rightPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(cmbStatus)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtContent)
                                        .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(8, 8, 8))
        );

        ccTopPanel.add(cctLeftPanel, BorderLayout.WEST);
        ccTopPanel.add(ccRrightPanel, BorderLayout.CENTER);

        // Only the name text is sent to the service, under "likeContent", and only when it is
        // non-empty, so an empty box gives an empty map; the status filter is read later inside
        // getData.
        btnSearch.addActionListener(e -> {
            Map<String, Object> params = new HashMap<>();
            String likeContent = txtContent.getText();
            if (Utils.isNotEmpty(likeContent)) {
                params.put("likeContent", likeContent);
            }
            table.search(params);
            refreshItemsCount();
        });

        // The search listener above uses table only when clicked, which happens after this
        // assignment, so it never sees a null table.
        table = new PromotionTable();

        cContentPanel.add(ccTopPanel, BorderLayout.NORTH);
        cContentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);

        this.add(cTopPanel, BorderLayout.NORTH);
        this.add(cContentPanel, BorderLayout.CENTER);

        // Replaces the placeholder count with the row count of the freshly created table.
        refreshItemsCount();
    }
    //</editor-fold>

    class PromotionTable extends JDataTable<CategoryPromotionDto> {

        /**
         * Running row number for the first column: getData sets it to 0 and getRowData increments
         * it once per row.
         */
        int index = 0;

        PromotionTable() {
            super(2);
            // A double-click opens the edit dialog for the selected promotion; unlike "add", this
            // code does not reload the table afterwards.
            this.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    CategoryPromotionDto selectedEntity = getSelectedEntity();
                    CategoryPromotionDialog.loadDialog(selectedEntity);
                }
            });
            showHorizontalScrollBar();
        }

        @Override
        public List<CategoryPromotionDto> getData(Map<String, Object> params) {
            index = 0;
            List<CategoryPromotionDto> list = GetSqlite.getInstance().getCategoryPromotionService()
                    .selectDtoByParams(params);

            // the status filter is applied locally on the loaded rows
            if (cmbStatus.getSelectedIndex() > 0) {
                // This local index shadows the row counter. The combo's value is parsed as a
                // number, e.g. "1", and only rows whose getStatusIndex equals 1 are kept;
                // Integer.equals never matches a null status. A non-numeric value would make
                // parseInt throw NumberFormatException.
                Integer index = Integer.parseInt(cmbStatus.getSelectItemStringValue());
                return list.stream().filter(dto -> index.equals(dto.getStatusIndex()))
                        .collect(Collectors.toList());
            }
            return list;
        }

        @Override
        public String[] getRowData(CategoryPromotionDto e) {
            // Incremented before use, so the first row is numbered 1, the second 2, and so on.
            index++;
            // Each discount is wrapped in an orange HTML span, and "%%" in the format produces a
            // literal percent sign: a value that Utils.toString renders as 95 shows as "95%". The
            // time slot joins begin and end time, e.g. "08:00-12:00".
            return new String[]{
                    String.valueOf(index),
                    e.getCategoryName(),
                    String.format("<html><span style=\"color:rgb(245, 113, 29)\">%s%%</span></html>", Utils.toString(e.getBasicDiscount())),
                    String.format("<html><span style=\"color:rgb(245, 113, 29)\">%s%%</span></html>", Utils.toString(e.getVipDiscount())),
                    String.format("<html><span style=\"color:rgb(245, 113, 29)\">%s%%</span></html>", Utils.toString(e.getScanDiscount())),
                    e.getStatusText(),
                    DateUtils.dateToDateStr(e.getBeginDate(), "yyyy-MM-dd"),
                    DateUtils.dateToDateStr(e.getEndDate(), "yyyy-MM-dd"),
                    String.format("%s-%s", e.getBeginTime(), e.getEndTime()),
                    e.getLoopTypeText(),
                    e.getDayValuesText(),
                    DateUtils.dateToDateStr(e.getCreateTime(), "yyyy-MM-dd HH:mm:ss")
            };
        }

        @Override
        protected int[] getColumnWidth() {
            // Only the last width scales with MainFrame.getScaleX: at a scale of 1.5 it is
            // (int)(150*1.5) = 225, while the others are fixed pixel widths.
            return new int[]{60, 100, 100, 100, 100, 80, 120,120,120,100, (int)(150*MainFrame.getScaleX())};
        }

        @Override
        public String[] getColumnNames() {
            return tableTitle.split(",");
        }
    }

    class LabelMouseListener extends HoverMouseListener {

        @Override
        public void mousePressed(MouseEvent e) {
            String compName = e.getComponent().getName();

            // The table is reloaded only after loadDialog returns, so a promotion created in the
            // dialog appears once that call has finished.
            if ("add".equals(compName)) {
                CategoryPromotionDialog.loadDialog();
                CategoryPromotionPanel.this.load();
            } else {
                // Every label other than "add" needs a selected row; without one a message is
                // shown and the method returns before the count refresh.
                if (!table.hasSelectedRow()) {
                    MessageDialog.show("请选中操作行!");
                    return;
                }

                switch (compName) {
                    case "delete":
                        // All selected rows are passed to deleteRemote at once. A failure only
                        // shows a message, and the table is reloaded in either case, so it shows
                        // whatever rows remain.
                        if (ConfirmDialog.show("你确定要删除所选中的促销")) {
                            ServiceResult<Integer> result = GetSqlite.getInstance().getCategoryPromotionService()
                                    .deleteRemote(table.getSelectedEntitys());
                            if (result.isFailure()) {
                                MessageDialog.show(MessageConstant.MSG_DELETE_FAILED);
                            }
                            CategoryPromotionPanel.this.load();

                        }
                        break;
                    case "stop":
                    default:
                        break;
                }
            }
            // Runs after every press that gets past the selection check, including a cancelled
            // confirmation, so the label matches the table's row count.
            refreshItemsCount();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover colour; mouseExited restores the same white that initComponents sets.
            e.getComponent().setBackground(Utils.RGB(220, 231, 225));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            e.getComponent().setBackground(Color.WHITE);
        }
    }

    @Override
    public void load() {
        table.search();
        refreshItemsCount();
    }

    private void refreshItemsCount() {
        // Uses the table's current row count, so after a status filter the label shows the
        // filtered number, e.g. "共 3项".
        lblItemsCount.setText("共 " + Integer.toString(table.getRowCount()) + "项");
    }

    /**
     * Creates the panel on the first call and returns the same instance afterwards.
     */
    public static CategoryPromotionPanel getInstance() {
        if (categoryPromotionPanel == null) {
            categoryPromotionPanel = new CategoryPromotionPanel();
        }
        return categoryPromotionPanel;
    }

}
