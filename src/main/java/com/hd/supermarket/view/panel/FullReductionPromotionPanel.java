/*
 * Shows full-reduction promotions in a table with status filtering, keyword search, adding and
 * deleting, behind one lazily created panel instance. Each time the panel is made visible it
 * reloads the table and then updates the item-count label, and the search button and the action
 * labels do the same. PromotionTable fetches rows from the promotion service, filters them in
 * memory by the status combo box and numbers them with a counter that getData resets and
 * getRowData increments. LabelMouseListener routes presses by the component name stored on each
 * action label, and every action except adding requires a selected row.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.dto.FullReductionPromotionDto;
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
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.FullReductionPromotionDialog;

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

public class FullReductionPromotionPanel extends JPanel implements ILoad {

    /**
     * Used as the Swing component name set in the constructor.
     */
    static final String COMPONENT_NAME = "CategoryPromotionPanel";
    /**
     * Holds the single instance that getInstance creates on its first call.
     */
    static FullReductionPromotionPanel categoryPromotionPanel;
    /**
     * Comma-separated column titles that getColumnNames splits on each call; their order must
     * match the value order returned by getRowData.
     */
    static String tableTitle = "序号,满减名称,满减金额,优惠金额,状态,促销开始时间,促销结束时间,促销时段,促销类型,促销周期,创建时间";
    private JButton btnSearch;
    private JComboBox<JOption> cmbStatus;
    private JTextField txtContent;
    private JLabel lblItemsCount;
    private JDataTable<FullReductionPromotionDto> table;

    public FullReductionPromotionPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    @Override
    public void setVisible(boolean aFlag) {
        // Reloads before the panel is shown, so the list and count are refreshed each time the
        // panel becomes visible.
        if (aFlag) load();
        super.setVisible(aFlag);
    }

    private void initComponents() {
        JLabel lblTitle = new JLabel("满减促销");
        lblItemsCount = new JLabel("共 50项");

        JPanel cTopPanel = new JPanel();
        cTopPanel.setBorder(App.Swing.BOMMON_BORDER);
        cTopPanel.setBackground(Color.WHITE);
        GroupLayout ctopLayout = new GroupLayout(cTopPanel);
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

        JPanel cContentPanel = new JPanel(new BorderLayout());
        JPanel ccTopPanel = new JPanel(new BorderLayout());
        JPanel cctLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
        // Each entry holds the label text, the component name LabelMouseListener switches on, and
        // an icon file under /images/.
        String[][] btnValues = {{"新增促销", "add", "add.png"}, {"删除促销", "delete", "deleted.png"}};
        // A single listener instance is shared by both action labels; it tells them apart by
        // component name.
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
            lbl.setOpaque(true);
            lbl.addMouseListener(btnMouse);
            cctLeftPanel.add(lbl);
        }


        JPanel ccRrightPanel = new JPanel();
        btnSearch = new JButton();
        txtContent = new JText("", "类别名称");
        JLabel lblContent = new JLabel();
        // The combo box is only read inside getData, where index 0 means no status filter.
        cmbStatus = Common.createPromotionStatusComboBox();
        JLabel lblStatus = new JLabel();
        {
            btnSearch.setText("查 询");
            btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
            btnSearch.setForeground(Color.WHITE);
            lblContent.setText("内容:");
            lblStatus.setText("状态:");

        }

        GroupLayout rightPanelLayout = new GroupLayout(ccRrightPanel);
        ccRrightPanel.setLayout(rightPanelLayout);

        rightPanelLayout.setHorizontalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, rightPanelLayout.createSequentialGroup()
                                .addContainerGap(232, Short.MAX_VALUE)
                                .addComponent(lblStatus)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(lblContent)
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
                                        .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(cmbStatus)
                                        .addComponent(lblContent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtContent)
                                        .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(8, 8, 8))
        );

        ccTopPanel.add(cctLeftPanel, BorderLayout.WEST);
        ccTopPanel.add(ccRrightPanel, BorderLayout.CENTER);

        // Only a non-empty keyword goes into params, so an empty box searches with an empty map.
        // The status filter is not passed here; getData applies it from cmbStatus.
        btnSearch.addActionListener(e -> {
            Map<String, Object> params = new HashMap<>();
            String likeContent = txtContent.getText();
            if (Utils.isNotEmpty(likeContent)) {
                params.put("likeContent", likeContent);
            }
            table.search(params);
            refreshItemsCount();
        });
        // Built after the search listener is registered (the lambda reads the field only when
        // clicked) but before refreshItemsCount at the end, which needs the table.
        table = new PromotionTable();
        cContentPanel.add(ccTopPanel, BorderLayout.NORTH);
        cContentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);

        add(cTopPanel, BorderLayout.NORTH);
        add(cContentPanel, BorderLayout.CENTER);
        refreshItemsCount();
    }

    class PromotionTable extends JDataTable<FullReductionPromotionDto> {

        /**
         * Running row number: reset by getData and pre-incremented by getRowData, so the first row
         * shows 1, the second 2, and so on.
         */
        int index = 0;

        PromotionTable() {
            super(2);
            addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    FullReductionPromotionDialog.loadDialog(getSelectedEntity());
                }
            });
            showHorizontalScrollBar();
        }

        @Override
        public List<FullReductionPromotionDto> getData(Map<String, Object> params) {
            // Resetting here restarts numbering at 1 for every search instead of continuing from
            // the previous result.
            index = 0;
            List<FullReductionPromotionDto> list = GetSqlite.getInstance().getFullReductionPromotionService().selectDtoByParams(params);
            // the first status entry means "all"; any other entry filters by status
            if (cmbStatus.getSelectedIndex() > 0) {
                // This local shadows the row counter field. The selected item's string value is
                // parsed as the status code, and a non-numeric value would throw
                // NumberFormatException. With the value "1", only DTOs whose getStatusIndex()
                // equals 1 are kept, and a null status index never matches.
                Integer index = Integer.parseInt(cmbStatus.getSelectItemStringValue());
                return list.stream().filter(dto -> index.equals(dto.getStatusIndex())).collect(Collectors.toList());
            }
            return list;
        }

        @Override
        public String[] getRowData(FullReductionPromotionDto e) {
            // Values must follow the tableTitle order. The time-slot column joins the begin and
            // end times with a hyphen, and the dates use day or second precision.
            return new String[]{
                    String.valueOf(++index),
                    e.getPromotionName(),
                    Utils.formatMoney(e.getMeetAmount()),
                    Utils.formatMoney(e.getDiscountAmount()),
                    e.getStatusText(),
                    DateUtils.dateToDateStr(e.getBeginDate(), "yyyy-MM-dd"),
                    DateUtils.dateToDateStr(e.getEndDate(), "yyyy-MM-dd"),
                    String.format("%s-%s", e.getBeginTime(), e.getEndTime()),
                    e.getLoopTypeText(),
                    e.getDateValuesText(),
                    DateUtils.dateToDateStr(e.getCreateTime(), "yyyy-MM-dd HH:mm:ss"),
            };
        }

        @Override
        protected int[] getColumnWidth() {
            // The tenth width scales with MainFrame.getScaleX() and is truncated by the cast, so a
            // scale of 1.25 gives 187.
            return new int[]{60, 150, 100, 100, 80, 120, 120, 130, 100, (int) (150 * MainFrame.getScaleX())};
        }

        @Override
        public String[] getColumnNames() {
            return tableTitle.split(",");
        }
    }

    class LabelMouseListener extends HoverMouseListener {
        @Override
        public void mousePressed(MouseEvent e) {
            // The name comes from lbl.setName in initComponents. "add" needs no selection, and any
            // other name first requires a selected row.
            String compName = e.getComponent().getName();
            if ("add".equals(compName)) {
                // load() runs once loadDialog returns, so the table reflects any promotion the
                // dialog saved.
                FullReductionPromotionDialog.loadDialog();
                load();
            } else {
                if (!table.hasSelectedRow()) {
                    MessageDialog.show("请选中操作行!");
                    // Returning here also skips the count refresh at the end of the method.
                    return;
                }
                switch (compName) {
                    case "delete":
                        if (ConfirmDialog.show("你确定要删除所选中的促销")) {
                            // Every selected entity is passed in one call. On failure a message is
                            // shown, but the table is reloaded either way.
                            ServiceResult<Integer> result = GetSqlite.getInstance().getFullReductionPromotionService().deleteRemote(table.getSelectedEntitys());
                            if (result.isFailure()) {
                                MessageDialog.show(MessageConstant.MSG_DELETE_FAILED);
                            }
                            load();
                        }
                        break;
                    case "stop":
                        break;
                }
            }
            // Reached after add and after a delete attempt, so the label matches whatever the
            // table now holds.
            refreshItemsCount();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover highlight; mouseExited restores the white background set in initComponents.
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
        // Uses the table's current row count, so after a status filter it counts only the filtered
        // rows.
        lblItemsCount.setText("共 " + Integer.toString(table.getRowCount()) + "项");
    }

    /**
     * Lazily creates the panel on the first call and returns the same instance on later calls.
     */
    public static FullReductionPromotionPanel getInstance() {
        if (categoryPromotionPanel == null) {
            categoryPromotionPanel = new FullReductionPromotionPanel();
        }
        return categoryPromotionPanel;
    }
}
