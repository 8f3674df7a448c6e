/*
 * Shows a paged, filterable list of operation log records inside a settings screen, with a date
 * range, an operator, a text box and a sidebar of log categories that together build one
 * tk.mybatis Example. Every filter change goes through tableSeach, which closes any hover popup,
 * rebuilds the Example, resets the table to page one and queries the operate log service through
 * JPageTable.getData. Rows show operator names by looking up employee ids in userMap, which
 * getContentPanel and load fill from the user service. Hovering the remarks column opens a
 * non-focusable popup window, and double-clicking a row opens the same HTML in a dialog.
 */
package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.OperateLogEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import tk.mybatis.mapper.entity.Example;

public class OperateLogPanel extends JPanel implements ILoad {
    /**
     * Lazily created single instance returned by getInstance; it is never reset here, so the panel
     * is built only once.
     */
    static OperateLogPanel operateLogPanel;
    static final String COMPONENT_NAME = "OperateLogPanel";
    static final String title = "操作日志";
    /**
     * Paged table whose anonymous subclass supplies the data source, row cells and column layout;
     * created in getContentPanel before the first search runs.
     */
    JPageTable<OperateLogEntity> table;
    /**
     * 查询条件面板
     */
    private JPanel operatePanel;
    /**
     * 查询按钮
     */
    private JButton btnSearch;
    /**
     * 起始日期
     */
    private JDatePicker txtBeginTime;
    /**
     * 截至日期
     */
    private JDatePicker txtEndTime;
    /**
     * 员工
     */
    private JComboBox<JOption> comEmployee;
    /**
     * 搜索内容
     */
    private JTextField txtLike;
    /**
     * Every user from the user service, plus a synthetic 全部 entry inserted at index 0 after
     * userMap is filled; it is the source of the operator combo box options.
     */
    private List<User> userEntities;
    /**
     * Maps a user id in string form to its nickname. Keys are strings so that the Long ids of User
     * and the Integer ids of log entries meet on the same text, for example both 7L and 7 become
     * "7".
     */
    private Map<String, String> userMap;

    /**
     * Sidebar labels in display order. The array index is what selectedTypeIndex stores, and each
     * label except 全部 must match a case string in applyLogTypeFilter exactly, or that entry adds
     * no filter.
     */
    private static final String[] LOG_TYPES = {
            "全部", "删单", "删行", "退货", "交班", "手动打折", "赠送", "开钱箱", "数据清除", "修改密码",
            "回收站删除", "快速建档", "改价", "改金额", "整单优惠", "同步价格", "币种", "主动升级"
    };
    /**
     * Fixed pixel height of each sidebar row, also used as the scroll step so one wheel notch
     * moves one row.
     */
    private static final int TYPE_ROW_HEIGHT = 35;

    /**
     * Index into LOG_TYPES of the highlighted sidebar row; it starts at 0 (全部), which matches the
     * row that createLogTypePanel highlights first.
     */
    private int selectedTypeIndex = 0;
    /**
     * Parallel lists with one entry per LOG_TYPES element in the same order, so highlightTypeRow
     * can restyle row i and label i together.
     */
    private final List<JPanel> typeRowPanels = new ArrayList<>();
    private final List<JLabel> typeRowLabels = new ArrayList<>();

    /**
     * The name set here is the panel's component name; the whole UI is built and the first query
     * runs before the constructor returns.
     */
    public OperateLogPanel() {
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        this.add(getContentPanel(), BorderLayout.CENTER);
        // The top bar comes from BackNavigationBarPanel.load, given the settings panel's component
        // name and this panel's title.
        this.add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);
    }

    /**
     * Builds the filter bar, the table and the sidebar, wires the mouse listeners and then runs
     * the first search. The order matters: tableSeach reads the date pickers, the combo box, the
     * table and selectedTypeIndex, so doClick must come after all of them exist.
     */
    public JPanel getContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        JPanel cContentPanel = new JPanel(new BorderLayout());
        operatePanel = new JPanel();


        btnSearch = new JButton();
        comEmployee = new JComboBox<JOption>();
        txtLike = new JText("", "备注、操作类型");
        JLabel jLabel1 = new JLabel();
        txtEndTime = new JDatePicker();
        JLabel jLabel2 = new JLabel();
        txtBeginTime = new JDatePicker();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel4 = new JLabel();

        btnSearch.setText("查 询");
        btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
        btnSearch.setForeground(new java.awt.Color(255, 255, 255));
        btnSearch.addActionListener(
                (ActionEvent evt) -> {
                    tableSeach();
                });

        // userMap is filled before the 全部 entry is added, so id -1 never resolves to a name in the
        // table.
        userEntities = GetSqlite.getInstance().getUserService().selectAll();
        userMap = new HashMap<>();
        userEntities.stream().forEach(u -> {
            userMap.put(u.getId().toString(), u.getNickname());
        });
        User allUser = new User();
        // Id -1 is used so the 全部 option fails the greaterZero test in tableSeach and adds no
        // employee condition to the query.
        allUser.setId(-1L);
        allUser.setNickname("全部");
        userEntities.add(0, allUser);
        // One JOption per user in list order, so the combo box shows 全部 first and then the users
        // in the order selectAll returned them.
        JOption[] options = userEntities.stream().map(u -> {
            return new JOption(u.getNickname(), u.getId());
        }).toArray(JOption[]::new);
        comEmployee.setModel(options);

        jLabel1.setFont(new java.awt.Font("宋体", 0, 14));
        jLabel1.setText("操作员:");

        // Both pickers start on today's date, so the first automatic search is limited to today's
        // records.
        txtEndTime.setFormats("yyyy-MM-dd");
        txtEndTime.setDateToToday();

        txtBeginTime.setFormats("yyyy-MM-dd");
        txtBeginTime.setDateToToday();

        jLabel2.setText("-");

        jLabel3.setFont(new java.awt.Font("宋体", 0, 14));
        jLabel3.setText("操作时间:");

        jLabel4.setFont(new java.awt.Font("宋体", 0, 14));
        jLabel4.setText("内容:");
        // Horizontal group places every control in a single row with fixed widths for the pickers,
        // combo box, text box and button; the vertical group lets all of them stretch to the same
        // height.
        GroupLayout btnDelLayout = new GroupLayout(operatePanel);
        operatePanel.setLayout(btnDelLayout);
        btnDelLayout.setHorizontalGroup(
                btnDelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(btnDelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(txtBeginTime, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(txtEndTime, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel1)
                                .addComponent(comEmployee, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel4)
                                .addComponent(txtLike, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        btnDelLayout.setVerticalGroup(
                btnDelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(btnDelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(btnDelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtLike)
                                        .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(comEmployee)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtEndTime, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtBeginTime, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // Anonymous subclass supplies the four callbacks JPageTable needs; all four arrays must
        // keep the same length and column order.
        table = new JPageTable<OperateLogEntity>() {
            @Override
            public PageInfo<OperateLogEntity> getData(PageInfo<OperateLogEntity> pageInfo, Example example) {
                // Paging is handed to the operate log service: JPageTable passes its current
                // PageInfo and the Example built in tableSeach.
                return GetSqlite.getInstance().getOperateLogService().selectPages(pageInfo, example);
            }

            @Override
            public String[] getRowData(OperateLogEntity e) {
                // The order here must match getColumnNames, getColumnWidth and getColumnPosition.
                // Index 4 is the remarks column that REMARK_COLUMN refers to. Both employee ids
                // go through safeUserName, so a null id renders as an empty cell.
                return new String[]{
                        e.getTypeName(),
                        DateUtils.dateToDateTimeStr(e.getCreateTime()),
                        safeUserName(e.getEmployeeId()),
                        safeUserName(e.getAuthorizationEmployeeId()),
                        e.getReamrks(),
                        e.getReason()
                };
            }

            @Override
            public String[] getColumnNames() {
                return new String[]{
                        "操作类型",
                        "操作时间",
                        "操作员工",
                        "授权员工",
                        "备注",
                        "理由"
                };
            }

            @Override
            protected int[] getColumnWidth() {
                // Widths in pixels per column, in getRowData order; the remarks and reason columns
                // get the most room (450 and 300 of 1200).
                return new int[]{
                        130,
                        140,
                        90,
                        90,
                        450,
                        300
                };
            }

            @Override
            protected int[] getColumnPosition() {
                return new int[]{
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.LEFT,
                        SwingConstants.LEFT
                };
            }
        };
        // Double-click opens the full record in a modal message dialog; getSelectedEntity can
        // return null when no row is selected, and then nothing happens.
        table.addMouseListener(new DoubleMouseListener() {
            @Override
            public void doubleClicked(MouseEvent e) {
                OperateLogEntity log = table.getSelectedEntity();
                if (log != null) {
                    showLogDetail(log);
                }
            }
        });
        table.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // rowAtPoint returns -1 below the last row, which together with the column check
                // sends the pointer to the hide branch.
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                if (row >= 0 && column == REMARK_COLUMN) {
                    // Moving within the same remarks cell while its popup is showing returns
                    // early, so the window is not rebuilt on every mouse move.
                    if (hoverPopupRow == row && detailPopup != null && detailPopup.isVisible()) {
                        return;
                    }
                    // The row index is checked against the current results list so a stale view
                    // row cannot index past the loaded page.
                    if (Utils.isNotEmpty(table.getResults()) && row < table.getResults().size()) {
                        hoverPopupRow = row;
                        showLogDetailPopup(table.getResults().get(row), e);
                    } else {
                        hideLogDetailPopup();
                    }
                } else {
                    hideLogDetailPopup();
                }
            }
        });
        // Separate listener for mouseExited; it hides the popup only when the pointer has really
        // left the table's on-screen rectangle.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                try {
                    PointerInfo pi = MouseInfo.getPointerInfo();
                    Point p = pi == null ? null : pi.getLocation();
                    if (p != null) {
                        // Screen rectangle of the table; if the pointer is still inside it, the
                        // exit event is ignored and the popup stays.
                        Rectangle tableBounds = new Rectangle(table.getLocationOnScreen(), table.getSize());
                        if (tableBounds.contains(p)) {
                            return;
                        }
                    }
                } catch (Exception ignore) {
                }
                hideLogDetailPopup();
            }
        });
        cContentPanel.add(operatePanel, BorderLayout.NORTH);
        // The table is added through its own wrapper panel from getConentPanel rather than
        // directly.
        cContentPanel.add(table.getConentPanel(), BorderLayout.CENTER);
        contentPanel.add(cContentPanel, BorderLayout.CENTER);
        contentPanel.add(createLogTypePanel(), BorderLayout.WEST);

        // 加载完成后主动触发一次查询
        btnSearch.doClick();
        return contentPanel;
    }

    /**
     * 创建左侧操作类型列表面板
     */
    private JPanel createLogTypePanel() {
        // Fixed 130-pixel-wide sidebar; the height of 0 leaves vertical sizing to the BorderLayout
        // WEST slot.
        JPanel sidebar = new JPanel(new BorderLayout());
        sidebar.setBackground(Color.WHITE);
        sidebar.setPreferredSize(new Dimension(130, 0));

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBackground(Color.WHITE);

        // Clearing keeps the parallel lists equal to LOG_TYPES in size if the sidebar is ever
        // rebuilt.
        typeRowPanels.clear();
        typeRowLabels.clear();

        for (int i = 0; i < LOG_TYPES.length; i++) {
            // The loop index is copied into a final local so each row's listener captures its own
            // type index.
            final int index = i;
            final JPanel row = new JPanel(new BorderLayout());
            row.setBackground(i == 0 ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
            row.setPreferredSize(new Dimension(130, TYPE_ROW_HEIGHT));
            // Unbounded maximum width with a fixed height lets BoxLayout stretch rows across the
            // sidebar without growing them vertically.
            row.setMaximumSize(new Dimension(Integer.MAX_VALUE, TYPE_ROW_HEIGHT));
            row.setMinimumSize(new Dimension(130, TYPE_ROW_HEIGHT));
            row.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            final JLabel lbl = new JLabel(LOG_TYPES[i]);
            lbl.setFont(i == 0 ? FontConfig.boldFont : FontConfig.basicFont);
            lbl.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
            lbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            row.add(lbl, BorderLayout.CENTER);

            // One listener is shared by the row and its label. A label with its own listener
            // receives the presses over its area, so each press reaches only one of them, and
            // clicks on the padding still reach the row.
            MouseAdapter selectOnPress = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Pressing the row that is already selected does nothing, so no duplicate
                    // query is run.
                    if (selectedTypeIndex == index) {
                        return;
                    }
                    selectedTypeIndex = index;
                    highlightTypeRow(index);
                    tableSeach();
                }
            };
            row.addMouseListener(selectOnPress);
            lbl.addMouseListener(selectOnPress);

            typeRowPanels.add(row);
            typeRowLabels.add(lbl);
            listPanel.add(row);
        }

        JScrollPane scrollPane = new JScrollPane(listPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        scrollPane.getVerticalScrollBar().setUnitIncrement(TYPE_ROW_HEIGHT);
        sidebar.add(scrollPane, BorderLayout.CENTER);
        return sidebar;
    }

    /**
     * 高亮选中的操作类型行
     */
    private void highlightTypeRow(int index) {
        // Restyles every row: the chosen index gets the select background and bold font, and all
        // others go back to white and the basic font.
        for (int i = 0; i < typeRowPanels.size(); i++) {
            boolean selected = (i == index);
            typeRowPanels.get(i).setBackground(selected ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
            typeRowLabels.get(i).setFont(selected ? FontConfig.boldFont : FontConfig.basicFont);
        }
    }

    /**
     * 弹出操作日志详情
     */
    private void showLogDetail(OperateLogEntity log) {
        // Same HTML as the hover popup, shown in a dialog.
        MessageDialog.show(buildLogDetailHtml(log));
    }

    /**
     * Builds the HTML shared by the dialog and the hover popup. Empty type, remarks and reason
     * become "", and names go through safeUserName, so missing data prints as blank instead of
     * failing.
     */
    private String buildLogDetailHtml(OperateLogEntity log) {
        String employee = safeUserName(log.getEmployeeId());
        String authorizer = safeUserName(log.getAuthorizationEmployeeId());
        String remarks = Utils.isEmpty(log.getReamrks()) ? "" : log.getReamrks();
        String reason = Utils.isEmpty(log.getReason()) ? "" : log.getReason();
        String typeName = Utils.isEmpty(log.getTypeName()) ? "" : log.getTypeName();
        StringBuilder sb = new StringBuilder();
        // The fixed body width of 420px makes the HTML label wrap long remarks instead of growing
        // one very wide line.
        sb.append("<html><body style='width:420px;padding:5px;line-height:1.6'>");
        sb.append("<b>操作类型：</b>").append(typeName).append("<br>");
        sb.append("<b>操作时间：</b>").append(DateUtils.dateToDateTimeStr(log.getCreateTime())).append("<br>");
        sb.append("<b>操作员工：</b>").append(employee).append("<br>");
        sb.append("<b>授权员工：</b>").append(authorizer).append("<br>");
        // Two ideographic spaces pad the two-character labels to the four-character width of the
        // others, so the colons line up.
        sb.append("<b>备\u3000\u3000注：</b>").append(remarks).append("<br>");
        sb.append("<b>理\u3000\u3000由：</b>").append(reason);
        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * 鼠标悬停浮层（不抢焦点，离开表格即关闭）
     */
    private JWindow detailPopup;
    /**
     * View row the open popup belongs to, or -1 when no popup is open; mouseMoved compares against
     * it to skip rebuilding.
     */
    private int hoverPopupRow = -1;
    /**
     * Must equal the index of the remarks cell in getRowData and getColumnNames; hover popups
     * appear only over this column.
     */
    private static final int REMARK_COLUMN = 4;

    private void showLogDetailPopup(OperateLogEntity log, java.awt.event.MouseEvent e) {
        // Any earlier popup is disposed first, so at most one popup window exists at a time. This
        // also resets hoverPopupRow, which mouseMoved sets before calling here.
        hideLogDetailPopup();
        JLabel lbl = new JLabel(buildLogDetailHtml(log));
        lbl.setBackground(Color.WHITE);
        lbl.setOpaque(true);
        lbl.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR),
                BorderFactory.createEmptyBorder(6, 8, 6, 8)));

        Window owner = SwingUtilities.getWindowAncestor(this);
        // Owning the popup by the panel's window ties it to that window; when the panel is not in
        // a window yet, an unowned window is used.
        detailPopup = owner == null ? new JWindow() : new JWindow(owner);
        // Not focusable, so the table keeps keyboard focus and keeps receiving mouse events while
        // the popup is open.
        detailPopup.setFocusableWindowState(false);
        detailPopup.setBackground(Color.WHITE);
        detailPopup.add(lbl);
        detailPopup.pack();

        Point p = e.getLocationOnScreen();
        Dimension size = detailPopup.getSize();
        // Bounds of the screen device showing the table, so flipping works on the monitor the
        // table is on.
        Rectangle screen = table.getGraphicsConfiguration().getBounds();
        int x = p.x + 12;
        int y = p.y + 16;
        // If the popup would cross the right screen edge, it moves to the left of the pointer.
        // Example: pointer x 1800, width 450, screen 0–1920 gives 1812+450=2262 > 1920, so x
        // becomes 1800-450-8 = 1342.
        if (x + size.width > screen.x + screen.width) {
            x = p.x - size.width - 8;
        }
        // Same flip vertically: when the bottom edge would pass the screen, the popup is placed
        // above the pointer with an 8-pixel gap.
        if (y + size.height > screen.y + screen.height) {
            y = p.y - size.height - 8;
        }
        detailPopup.setLocation(x, y);
        detailPopup.setVisible(true);
    }

    /**
     * Safe to call repeatedly. dispose releases the native window, and the reset row lets the next
     * hover over any row open a fresh popup.
     */
    private void hideLogDetailPopup() {
        if (detailPopup != null) {
            detailPopup.dispose();
            detailPopup = null;
        }
        hoverPopupRow = -1;
    }

    /**
     * Returns "" for a null id, before userMap exists, or for an id with no user, so table cells
     * and HTML never show null.
     */
    private String safeUserName(Integer id) {
        if (id == null || userMap == null) {
            return "";
        }
        String name = userMap.get(id.toString());
        return name == null ? "" : name;
    }

    /**
     * Not synchronized; the null check and the assignment are meant for calls from a single UI
     * thread.
     */
    public static OperateLogPanel getInstance() {
        if (operateLogPanel == null) {
            operateLogPanel = new OperateLogPanel();
        }
        return operateLogPanel;
    }


    @Override
    public void load() {
        userEntities = GetSqlite.getInstance().getUserService().selectAll();
        userMap = new HashMap<>();
        userEntities.stream().forEach(u -> {
            userMap.put(u.getId().toString(), u.getNickname());
        });
        tableSeach();
    }

    /**
     * Rebuilds the query from every filter each time. Each example.and() starts a new criteria
     * group, so all conditions are joined with AND.
     */
    private void tableSeach() {
        hideLogDetailPopup();
        Example example = Example.builder(OperateLogEntity.class).build();
        Date beginTime = this.txtBeginTime.getDates();
        if (beginTime != null) {
            // Lower bound uses the begin picker's date converted with DateUtils.stampToDay,
            // compared with >=.
            example.and().andGreaterThanOrEqualTo("createTime", DateUtils.stampToDay(beginTime));
        }
        Date endTime = this.txtEndTime.getDates();
        if (endTime != null) {
            // The end date is moved one day forward before stampToDay, so the <= bound lies after
            // the picked day and records later on that day can still pass.
            Date endTimeAdd = DateUtils.dayAdd(endTime, 1);
            example.and().andLessThanOrEqualTo("createTime", DateUtils.stampToDay(endTimeAdd));
        }
        // getSelectedItem is read without a null check, so the combo box must have a selection.
        Integer employeeId = comEmployee.getSelectedItem().getIntValue();
        if (Utils.greaterZero(employeeId)) {
            example.and().andEqualTo("employeeId", employeeId);
        }
        String likeText = txtLike.getText();
        // The search text is matched as a substring of typeName only. It combines with the sidebar
        // category by AND, so both must match.
        if (Utils.isNotEmpty(likeText)) {
            example.and().andLike("typeName", "%" + likeText + "%");
        }
        applyLogTypeFilter(example);
        // Paging is reset to the first page so a new filter never opens on a page number left over
        // from an earlier query.
        table.firstPage();
        table.search(example);
        if (table.getRowCount() > 0) {
            // After a non-empty search, the selection is set to the last row and the lead index is
            // then set to 0.
            table.getSelectionModel().setSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
        }
        table.getSelectionModel().setLeadSelectionIndex(0);
    }

    /**
     * 根据左侧选中的操作类型拼接过滤条件
     */
    private void applyLogTypeFilter(Example example) {
        switch (LOG_TYPES[selectedTypeIndex]) {
            case "删单":
                example.and().andLike("typeName", "%删除订单%");
                break;
            case "删行":
                example.and().andLike("typeName", "%删行%");
                break;
            case "退货":
                example.and().andLike("typeName", "%退货%");
                break;
            case "交班":
                example.and().andLike("typeName", "%交班%");
                break;
            case "手动打折":
                example.and().andLike("typeName", "%折扣%");
                break;
            case "赠送":
                example.and().andLike("typeName", "%赠送%");
                break;
            case "开钱箱":
                example.and().andLike("typeName", "%开钱箱%");
                break;
            case "修改密码":
                example.and().andLike("typeName", "%修改密码%");
                break;
            case "回收站删除":
                example.and().andLike("typeName", "%回收站%");
                break;
            case "快速建档":
                example.and().andLike("typeName", "%快速建档%");
                break;
            case "改价":
                example.and().andLike("typeName", "%改价%");
                break;
            case "改金额":
                example.and().andLike("typeName", "%改金额%");
                break;
            case "整单优惠":
                example.and().andLike("typeName", "%整单优惠%");
                break;
            case "同步价格":
                example.and().andLike("typeName", "%同步价格%");
                break;
            case "币种":
                example.and().andLike("typeName", "%币种%");
                break;
            case "主动升级":
                example.and().andLike("typeName", "%升级%");
                break;
            case "数据清除":
                // 数据清除 instead matches a fixed set of exact typeName values with IN, so only these
                // clear and initialize entries are listed.
                example.and().andIn("typeName", Arrays.asList(
                        "清除-商品档案",
                        "清除-员工档案",
                        "清除-会员档案",
                        "初始化-会员余额",
                        "初始化-会员积分",
                        "初始化-商品库存",
                        "清除-营业数据",
                        "清除-会员消费数据",
                        "清除-单据数据"));
                break;
            // 全部 lands here and adds no type condition, and so does any label without a case.
            default:
                break;
        }
    }

}
