/*
 * Shows a table of product promotion entries with a status combo box, a name/code text filter and
 * three clickable labels that add, stop or delete promotions. Whenever rows are loaded, the
 * table's getData override queries the promotion service and keeps only rows matching the chosen
 * status. getRowData then turns each entry into one table row, numbered from a counter that
 * getData resets. After each load, stop or delete, refreshItemsCount copies the table's row count
 * into the header label. One shared instance comes from getInstance, and making the panel visible
 * reloads the data.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.dto.FoodSalesPromotionDto;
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
import com.hd.supermarket.view.dialog.FoodAddPromotionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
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
 * 商品促销
 */
@Deprecated
public class FoodSalesPromotionPanel extends JPanel implements ILoad {

    /**
     * Shared instance, created lazily by getInstance and returned on every later call.
     */
    static FoodSalesPromotionPanel businessTimePanel;
    private static String title = "商品促销";
    final static String COMPONENT_NAME = FoodSalesPromotionPanel.class.getSimpleName();
    /**
     * The 17 comma-separated headers; getRowData must return values in this order and
     * getColumnWidth must give 17 widths to match.
     */
    static String tableTitle = "序号,条码,名称,状态,每单限量,零售价,促销价,会员价,会员促销价,商城价,商城促销价,开始日期,结束日期,促销时段,促销类型,促销周期,操作人";
    private JButton btnSearch;
    private JComboBox<JOption> cmbStatus;
    private JTextField txtContent;
    private JLabel lblItemsCount;
    private JDataTable<FoodSalesPromotionDto> table;

    /**
     * initComponents creates the table, so load and refreshItemsCount can only work once this
     * constructor has finished.
     */
    public FoodSalesPromotionPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    @Override
    public void setVisible(boolean aFlag) {
        // Reloads before the panel is shown, so the table is fresh each time it becomes visible.
        if (aFlag) {
            this.load();
        }
        super.setVisible(aFlag);
    }

    private void initComponents() {
        getContentPanel();
    }

    /**
     * Builds the UI into this panel itself and returns it; each call adds another set of children
     * and replaces the table field, so it runs once from the constructor.
     */
    public JPanel getContentPanel() {
        JPanel contentPanel = this;
        JLabel lblTitle = new JLabel(title);
        // This text is temporary: refreshItemsCount at the end of this method replaces it with the
        // real row count.
        lblItemsCount = new JLabel("共 50项");

        //顶部布局
        JPanel cTopPanel = new JPanel();
        cTopPanel.setBorder(App.Swing.BOMMON_BORDER);
        cTopPanel.setBackground(Color.WHITE);

        GroupLayout ctopLayout = new GroupLayout(cTopPanel);
        cTopPanel.setLayout(ctopLayout);

        // The title is fixed at 110 px and the count label at 100 px; the gap between them is at
        // least 700 px and stretches, which pushes the count label to the right edge with a 30 px
        // margin.
        ctopLayout.setHorizontalGroup(
                ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(ctopLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 700, Short.MAX_VALUE)
                                .addComponent(lblItemsCount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30)
                        )
        );
        ctopLayout.setVerticalGroup(
                ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                        .addComponent(lblItemsCount, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
        );

        //中间布局
        JPanel cContentPanel = new JPanel(new BorderLayout());

        JPanel ccTopPanel = new JPanel(new BorderLayout());
        //btns
        JPanel cctLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
        //新增 停用 删除
        String[][] btnValues = {{"新增促销", "add", "add.png"}, {"停用促销", "stop", "deleted.png"}, {"删除促销", "delete", "deleted.png"}};
        // One listener serves all three labels; it tells them apart by the name set below.
        MouseListener btnMouse = new LabelMouseListener();
        Dimension btnSize = new Dimension(100, 35);
        for (String[] btnVal : btnValues) {
            JLabel lbl = new JLabel();
            lbl.setText(btnVal[0]);
            lbl.setName(btnVal[1]);
            // For example, "add.png" resolves to "/images/add.png".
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
        txtContent = new JText("", "名称/编号");

        JLabel jLabel1 = new JLabel();
        cmbStatus = Common.createPromotionStatusComboBox();
        JLabel jLabel2 = new JLabel();

        btnSearch.setText("查 询");
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(Color.WHITE);

        jLabel1.setText("内容:");
        jLabel2.setText("状态:");

        GroupLayout rightPanelLayout = new GroupLayout(ccRrightPanel);
        ccRrightPanel.setLayout(rightPanelLayout);
        // The leading container gap has a minimum of 232 px and stretches, so the filter controls
        // and the button stay right-aligned.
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
                                .addContainerGap()
                        )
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
                                        .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                )
                                .addGap(8, 8, 8)
                        )
        );

        ccTopPanel.add(cctLeftPanel, BorderLayout.WEST);
        ccTopPanel.add(ccRrightPanel, BorderLayout.CENTER);

        // Only a non-empty text goes into params as "likeContent"; the status choice is not passed
        // here, because getData reads the combo box directly.
        btnSearch.addActionListener((ActionEvent e) -> {
            Map<String, Object> params = new HashMap<>();
            String likeContent = txtContent.getText();
            if (Utils.isNotEmpty(likeContent)) {
                params.put("likeContent", likeContent);
            }
            // The table field is assigned below this listener, but the lambda reads it only when
            // the button is clicked, after construction has finished.
            table.search(params);
            refreshItemsCount();
        });

        // Must exist before its scroll pane is added and before refreshItemsCount runs at the end
        // of this method.
        table = new FoodSalesPromotionTable();

        cContentPanel.add(ccTopPanel, BorderLayout.NORTH);
        cContentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);

        //添加到容器
        contentPanel.add(cTopPanel, BorderLayout.NORTH);
        contentPanel.add(cContentPanel, BorderLayout.CENTER);
        refreshItemsCount();
        return contentPanel;
    }

    public static FoodSalesPromotionPanel getInstance() {
        if (businessTimePanel == null) {
            businessTimePanel = new FoodSalesPromotionPanel();
        }
        return businessTimePanel;
    }
    
    /*
    * 按钮事件
    */
    class LabelMouseListener extends HoverMouseListener {
        @Override
        public void mousePressed(MouseEvent e) {
             // These names were set from btnValues when the labels were created.
             String compName = e.getComponent().getName();
            if ("add".equals(compName)) {
                // Adding needs no selected row, so this branch skips the selection check.
                FoodAddPromotionDialog.loadDialog();
            } else {
                // Stop and delete act on the selection; an unknown name also reaches this check,
                // but then matches no case below.
                if (!table.hasSelectedRow()) {
                    MessageDialog.show("请选中操作行!");
                    return;
                }

                table.getSelectedEntity().getPromotionId();

                switch (compName) {
                    case "stop":
                        if (ConfirmDialog.show("你确定要停所选中的促销!")) {
                            // Acts on every selected row, not just the one first selected.
                            List<FoodSalesPromotionDto> selectedEntitys = table.getSelectedEntitys();
                            // On failure the error is shown, but load still runs, so the table
                            // shows whatever state the service left.
                            if (GetSqlite.getInstance().getFoodSalesPromotionService().stopRemote(selectedEntitys).isFailure()) {
                                MessageDialog.show(MessageConstant.MSG_STOP_FOOD_SALES_PROMOTION_ERROR);
                            }
                            load();
                        }
                        break;
                    case "delete":
                        if (ConfirmDialog.show("你确定要删除所选中的促销")) {
                            List<FoodSalesPromotionDto> selectedEntitys = table.getSelectedEntitys();
                            // Same flow as stop: confirm, call the service with all selected rows,
                            // report a failure, then reload.
                            if (GetSqlite.getInstance().getFoodSalesPromotionService().delteRemote(selectedEntitys).isFailure()) {
                                MessageDialog.show(MessageConstant.MSG_DELETE_FOOD_SALES_PROMOTION_ERROR);
                            }
                            load();
                        }
                        break;
                }
                

            }
            // Runs after add and after the stop and delete branches, including when the
            // confirmation is declined.
            refreshItemsCount();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover highlight; mouseExited restores white.
            e.getComponent().setBackground(Utils.RGB(220, 231, 225));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            e.getComponent().setBackground(Color.WHITE);
        }
    }
    
    /*表格*/
    class FoodSalesPromotionTable extends JDataTable<FoodSalesPromotionDto> {

        /**
         * Running row number for the first column: getData resets it to 0, and each getRowData
         * call increments it before use, so rows show 1, 2, 3 and so on.
         */
        int index = 0;

        FoodSalesPromotionTable() {
            super(2);
            this.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    // Opens the promotion dialog with the currently selected entry, unlike the add
                    // label, which opens it with no argument.
                    FoodAddPromotionDialog.loadDialog(table.getSelectedEntity());
                }
            });
            showHorizontalScrollBar();
        }

        @Override
        public List<FoodSalesPromotionDto> getData(Map<String, Object> params) {
            index = 0;
           // The service applies the optional likeContent filter; status filtering happens
           // afterwards, in memory.
           List<FoodSalesPromotionDto> list = GetSqlite.getInstance().getFoodSalesPromotionService().selectDtoByParams(params);
            // Selected index 0 means no status filter. Any other item's string value is parsed as
            // the status code; for example "1" keeps only entries whose getStatusIndex() equals 1.
            // A non-numeric value makes parseInt throw.
            if (cmbStatus.getSelectedIndex() > 0) {
                // This local shadows the row-counter field, which stays untouched here.
                Integer index = Integer.parseInt(cmbStatus.getSelectItemStringValue());
                return list.stream().filter((dto) -> {
                    return index.equals(dto.getStatusIndex());
                }).collect(Collectors.toList());
            }
            return list;
        }

        @Override
        public String[] getRowData(FoodSalesPromotionDto dto) {
            // The increment comes before the value is read, so the first row shows "1", not "0".
            index++;
            // The order must follow tableTitle: a value placed out of order would appear under the
            // wrong header.
            return new String[]{
                String.valueOf(index),
                Utils.toString(dto.getBarCode()),
                dto.getFoodName(), //名称
                dto.getStatusText(), //状态
                dto.getLimiteText(), //每单限量
                Utils.formatMoney(dto.getPrice()), //零售价
                Utils.formatMoney(dto.getSalesPrice()), //促销价
                Utils.formatMoney(dto.getVipPrice()), //会员价
                Utils.formatMoney(dto.getVipSalesPrice()), //会员促销价
                Utils.formatMoney(dto.getScanPrice()), //商城价
                Utils.formatMoney(dto.getScanSalesPrice()), //商城促销价
                DateUtils.dateToDateStr(dto.getBeginDate(), "yyyy-MM-dd"), //开始日期
                DateUtils.dateToDateStr(dto.getEndDate(), "yyyy-MM-dd"),//结束日期
                String.format("%s-%s", dto.getBeginTime(), dto.getEndTime()), //促销时段
                dto.getLoopTypeText(), //促销类型
                dto.getDayValuesText(), //促销周期
                dto.getEmployeeCode() + "/" + dto.getEmployeeName()  //操作人
            };
        }

        @Override
        protected int[] getColumnWidth() {
            // 17 widths, one per header; only the operator column scales with the window. For
            // example, a scale of 1.5 gives (int)(120 * 1.5) = 180.
            return new int[]{65, 120, 100, 80, 80,
                80, 80, 80, 90,
                80, 90, 80, 80, 90, 80, 80,
                (int) (120 * MainFrame.getScaleX())};
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{0, 2, 2};
        }

        @Override
        public String[] getColumnNames() {
            // Splitting the headers yields 17 names, matching the row arrays and the widths.
            return FoodSalesPromotionPanel.tableTitle.split(",");
        }
    }

    @Override
    public void load() {
        // Reloads with no explicit parameters; the status combo still filters the rows, because
        // getData reads it whatever the parameters are.
        table.search();
        refreshItemsCount();
    }

    private void refreshItemsCount() {
        // Shows the current number of table rows, e.g. 12 rows gives "共 12项".
        lblItemsCount.setText("共 " + Integer.toString(table.getRowCount())+"项");
    }
}
