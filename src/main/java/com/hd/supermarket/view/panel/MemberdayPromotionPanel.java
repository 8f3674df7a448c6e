/*
 * Shows the member-day promotion records in a table that can be filtered by promotion status and
 * by member level, and lets the user add, open and delete promotions. initComponents builds the
 * header, the action labels, the filter bar and a PromotionTable. It also fills the static
 * levelMap from the synchronized member levels. PromotionTable.getData loads every record that is
 * not deleted, fills in each record's level name and level discount from levelMap, and keeps only
 * the rows that match the two combo boxes. Every load, search and action ends by refreshing the
 * item-count label from the table's row count.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.MemberdayPromotionEntity;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.service.IMemberdayPromotionService;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MemberdayPromotionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * 会员日促销管理
 */
public class MemberdayPromotionPanel extends JPanel implements ILoad {

    /**
     * Set as the Swing component name by the constructor, so the panel can be found by name.
     */
    static final String COMPONENT_NAME = "MemberdayPromotionPanel";
    /**
     * Lazily created single instance returned by getInstance.
     */
    static MemberdayPromotionPanel memberdayPromotionPanel;
    /**
     * Comma-separated header text; getColumnNames splits it into 11 column titles, in the same
     * order as the cells getRowData returns.
     */
    static String tableTitle = "序号,等级名称,原折扣(%),折扣(%),状态,促销开始时间,促销结束时间,促销时段,促销类型,促销周期,创建时间";
    /**
     * Maps a level id to its level entity. PromotionTable.getData reads it to turn a promotion's
     * levelId into a name and a discount. It is static, so each new panel replaces the map for all
     * of them.
     */
    private static Map<Integer, MemberLevelEntity> levelMap;
    private JButton btnSearch;
    /**
     * Status filter; selected index 0 means no status filter.
     */
    private JComboBox<JOption> cmbStatus;
    /**
     * Member-level filter whose options carry level ids as their values; selected index 0 is the
     * added "全部" entry and means no level filter.
     */
    private JComboBox<JOption> txtContent;
    private JLabel lblItemsCount;

    private JDataTable<MemberdayPromotionEntity> table;

    /**
     * The map is replaced again inside initComponents once the member levels are read.
     */
    public MemberdayPromotionPanel() {
        levelMap = new HashMap<>();
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * Showing the panel reloads the table first, so the rows are current when it appears.
     */
    @Override
    public void setVisible(boolean aFlag) {
        if (aFlag) {
            load();
        }
        super.setVisible(aFlag);
    }

    /**
     * 初始化元素
     */
    private void initComponents() {
        JLabel lblTitle = new JLabel("会员日促销");
        // The placeholder count is overwritten by the refreshItemsCount call at the end of
        // initComponents.
        lblItemsCount = new JLabel("共 50项");
        JPanel cTopPanel = new JPanel();
        cTopPanel.setBorder(App.Swing.BOMMON_BORDER);
        cTopPanel.setBackground(Color.WHITE);
        GroupLayout ctopLayout = new GroupLayout(cTopPanel);
        cTopPanel.setLayout(ctopLayout);
        ctopLayout.setHorizontalGroup(
                ctopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                ctopLayout.createSequentialGroup()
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

        JPanel cContentPanel = new JPanel(new BorderLayout());
        JPanel ccTopPanel = new JPanel(new BorderLayout());
        JPanel cctLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
        // Each row gives the label text, the component name that LabelMouseListener dispatches on,
        // and the icon file under /images/.
        String[][] btnValues = {{"新增促销", "add", "add.png"},
                {"删除促销", "delete", "deleted.png"}};
        // One shared listener serves both labels; it tells them apart with
        // getComponent().getName().
        LabelMouseListener btnMouse = new LabelMouseListener();
        Dimension btnSize = new Dimension(100, 35);
        JLabel lbl;
        for (String[] btnVal : btnValues) {
            lbl = new JLabel();
            lbl.setText(btnVal[0]);
            lbl.setName(btnVal[1]);
            // Opaque with a white background so that the hover colours set by LabelMouseListener
            // are painted.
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


        //获取会员等级并转换为集合键值对存储
        List<MemberLevelEntity> memberLevels = MemberSynchronized.getMemberLevels();
        // Synthetic "全部" entry with level id 0. It becomes the first option, index 0, which
        // getData treats as "all levels".
        MemberLevelEntity entity = new MemberLevelEntity();
        entity.setLevelId(0);
        entity.setCategoryName("全部");
        // Inserts into the list returned by getMemberLevels before the options and the map are
        // built, so both include the "全部" entry.
        memberLevels.add(0, entity);
        JOption[] memberOption = memberLevels
                .stream()
                .map(m -> new JOption(m.getCategoryName(), m.getLevelId().toString()))
                .toArray(JOption[]::new);
        // Collectors.toMap throws IllegalStateException on a duplicate key, so every level id,
        // including the 0 used by "全部", must appear only once.
        levelMap = memberLevels.stream()
                .collect(Collectors.toMap(MemberLevelEntity::getLevelId, memberLevelEntity -> memberLevelEntity));
        //搜索区&状态选项
        JPanel ccRrightPanel = new JPanel();
        btnSearch = new JButton();
        txtContent = new JComboBox<>();
        txtContent.setModel(memberOption);
        JLabel jLabel1 = new JLabel();
        // Status options come from the shared Common factory; getData compares their string
        // values, parsed as integers, with each record's statusIndex.
        cmbStatus = Common.createPromotionStatusComboBox();
        JLabel jLabel2 = new JLabel();

        btnSearch.setText("查 询");
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(Color.WHITE);

        jLabel1.setText("内容:");
        jLabel2.setText("状态:");

        GroupLayout rightPanelLayout = new GroupLayout(ccRrightPanel);
        ccRrightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING,
                                rightPanelLayout.createSequentialGroup()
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
                        .addGroup(GroupLayout.Alignment.TRAILING,
                                rightPanelLayout.createSequentialGroup()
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

        // The listener reads table only when clicked, so it may be registered before table is
        // assigned below.
        btnSearch.addActionListener(e -> {
            Map<String, Object> params = new HashMap<>();
            // The empty map is passed through to getData, which ignores it and reads the filter
            // combo boxes directly.
            table.search(params);
            refreshItemsCount();
        });
        //表格
        table = new PromotionTable();
        cContentPanel.add(ccTopPanel, BorderLayout.NORTH);
        cContentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);

        this.add(cTopPanel, BorderLayout.NORTH);
        this.add(cContentPanel, BorderLayout.CENTER);
        // This count reflects the table before any load. It is updated again after each load,
        // search and button press.
        refreshItemsCount();
    }

    /**
     * Table that loads promotions from the local service, filters them in memory and numbers the
     * rows it shows.
     */
    class PromotionTable extends JDataTable<MemberdayPromotionEntity> {
        /**
         * Running row number used by getRowData; getData resets it so each search numbers from 1.
         */
        int index = 0;

        PromotionTable() {
            super(2);
            // A double click opens the promotion dialog for the selected record.
            addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    MemberdayPromotionDialog.loadDialog(getSelectedEntity());
                }
            });

            showHorizontalScrollBar();
        }

        /**
         * Reads both filters first, then loads all records with isDeleted=false and enriches each
         * one with level data. A record is kept unless a filter is set (index > 0) and its value
         * differs from the record's. With status index 0 and level "VIP" selected, only records
         * whose levelId equals that option's id remain.
         */
        @Override
        public List<MemberdayPromotionEntity> getData(Map<String, Object> params) {
            index = 0;
            List<MemberdayPromotionEntity> memberdayPromotionEntities = new ArrayList<>();
            //取出选中的状态值
            Integer statusSelect = Utils.parseInteger(cmbStatus.getSelectItemStringValue());
            //取出选中的等级
            Integer levelSelect = Utils.parseInteger(txtContent.getSelectItemStringValue());

            // Records come from the local SQLite-backed service obtained through GetSqlite.
            GetSqlite instance = GetSqlite.getInstance();
            IMemberdayPromotionService service = instance.getMemberdayPromotionService();
            MemberdayPromotionEntity promotionEntity = new MemberdayPromotionEntity();
            promotionEntity.setIsDeleted(false);
            List<MemberdayPromotionEntity> list = service.select(promotionEntity);
            // The level name and level discount are set on every loaded record, even ones the
            // filter then drops.
            for (MemberdayPromotionEntity entity : list) {
                //促销记录实体中的等级id
                Integer levelId = entity.getLevelId();
                //促销记录实体中的状态
                Integer statusIndex = entity.getStatusIndex();
                //设置等级名称(通过等级id取出等级实体中的name赋值)
                entity.setLevelName(levelMap.get(levelId) == null ? "" : levelMap.get(levelId).getCategoryName());
                //设置促销等级折扣
                entity.setLevelDiscount(levelMap.get(levelId) == null ? ""
                        : levelMap.get(levelId).getDiscountType() == 1 ? "会员价" :
                        levelMap.get(levelId).getDiscount().multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString());
                //本条记录的状态和等级都符合所选条件(未选择时不限)才添加到list
                if (!(cmbStatus.getSelectedIndex() > 0 && !statusSelect.equals(statusIndex))
                        && !(txtContent.getSelectedIndex() > 0 && !levelSelect.equals(levelId))) {
                    // Filtering here rather than in the query means the service is always asked
                    // for every record that is not deleted.
                    memberdayPromotionEntities.add(entity);
                }
            }
            return memberdayPromotionEntities;
        }

        /**
         * Builds one display row and increments index. The rows are therefore numbered in the
         * order getData returned them, starting at 1 after each search.
         */
        @Override
        public String[] getRowData(MemberdayPromotionEntity e) {
            index += 1;
            // The discount cell is wrapped in HTML so Swing draws it in orange; the level discount
            // shows "会员价" when discountType is 1, otherwise, for example, 0.9 × 100 gives 90.0,
            // which stripTrailingZeros and toPlainString turn into "90".
            return new String[]{String.valueOf(index), //序号
                    e.getLevelName(),//会员等级名称
                    e.getLevelDiscount(),//原折扣
                    String.format("<html><span style=\"color:rgb(245, 113, 29)\">%s</span></html>", Utils.toString(e.getDiscount())),//折扣
                    e.getStatusText(),//状态
                    DateUtils.dateToDateStr(e.getBeginDate(), "yyyy-MM-dd"),//开始时间
                    DateUtils.dateToDateStr(e.getEndDate(), "yyyy-MM-dd"),//结束时间
                    String.format("%s-%s", e.getBeginTime(), e.getEndTime()),//促销时段
                    e.getLoopTypeText(),//促销类型
                    e.getDayValuesText(),//促销周期
                    DateUtils.dateToDateStr(e.getCreateTime(), "yyyy-MM-dd HH:mm:ss"),//创建时间
            };
        }

        @Override
        protected int[] getColumnWidth() {
            // The last listed width is scaled by the main frame's horizontal scale; the others are
            // fixed pixels.
            return new int[]{60, 100, 80, 80, 80, 120, 120, 120, 100, (int) (150.0F * MainFrame.getScaleX())};
        }

        @Override
        public String[] getColumnNames() {
            return MemberdayPromotionPanel.tableTitle.split(",");
        }
    }

    /**
     * Lets the plain labels act as buttons: a press runs the action matching the label's name, and
     * entering or leaving the label changes its background.
     */
    class LabelMouseListener extends HoverMouseListener {
        @Override
        public void mousePressed(MouseEvent e) {
            String compName = e.getComponent().getName();
            // After the add dialog returns, the panel reloads so that a newly created promotion is
            // listed.
            if ("add".equals(compName)) {
                //添加促销
                MemberdayPromotionDialog.loadDialog();
                //刷新界面
                MemberdayPromotionPanel.this.load();
            } else {
                // Every action other than "add" needs a selected row; without one it shows a
                // message and returns before the count refresh.
                if (!table.hasSelectedRow()) {
                    MessageDialog.show("请选中操作行!");
                    return;
                }
                switch (compName) {
                    case "delete":
                        // Deleting works on exactly one record, because the id comes from
                        // getSelectedEntity.
                        if (table.getSelectedEntitys().size() > 1) {
                            MessageDialog.show("只能选中一个!");
                            return;
                        }
                        if (ConfirmDialog.show("你确定要删除所选中的促销")) {
                            // Deletes through the service's remote call using the record id; the
                            // user must confirm first, and cancelling changes nothing.
                            ServiceResult<Integer> result = GetSqlite.getInstance().getMemberdayPromotionService().deleteRemote(table.getSelectedEntity().getId());
                            if (result.isFailure()) {
                                MessageDialog.show(MessageConstant.MSG_DELETE_FAILED);
                            }
                            // The panel reloads whether or not the delete succeeded, after any
                            // failure message has been shown.
                            MemberdayPromotionPanel.this.load();
                        }
                        break;
                    // No label is created with this name, and both it and any unknown name do
                    // nothing.
                    case "stop":
                    default:
                        break;
                }
            }
            // Reached after "add" and after the switch, but not after the early returns for a
            // missing or multiple selection.
            refreshItemsCount();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            e.getComponent().setBackground(Utils.RGB(220, 231, 225));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            e.getComponent().setBackground(Color.WHITE);
        }
    }

    /**
     * Required by ILoad: re-runs the table search with its default arguments, so getData re-reads
     * the current filters, then updates the count.
     */
    @Override
    public void load() {
        table.search();
        refreshItemsCount();
    }

    /**
     * Counts the rows currently in the table, so it reflects the filtered result and not the total
     * number of records.
     */
    private void refreshItemsCount() {
        lblItemsCount.setText("共 " + Integer.toString(table.getRowCount()) + "项");
    }

    /**
     * Creates the panel the first time it is asked for, then returns that same instance on every
     * later call.
     */
    public static MemberdayPromotionPanel getInstance() {
        if (memberdayPromotionPanel == null)
            memberdayPromotionPanel = new MemberdayPromotionPanel();
        return memberdayPromotionPanel;
    }
}
