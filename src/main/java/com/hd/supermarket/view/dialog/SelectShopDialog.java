/*
 * Shows a shop picker dialog: it builds a list of shops that pass a status and expiry check,
 * filters it by the current user's shop or allowed shop set, and lets the user narrow it with a
 * prefix search box. A static loadDialog overload stores the default selection, the flag and two
 * callbacks in static fields, then constructs the dialog; the overridden hooks read that shared
 * state while the base class builds the window. The confirm button hands the selected shop to
 * callback, and the clear button hands it to deleteCallback. In both cases the dialog closes only
 * when the callback returns true. A one-second timer keeps focus in the search box so typing and
 * the arrow keys always reach it.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

import org.springframework.beans.BeanUtils;

/**
 * @Description 选择门店
 */
public class SelectShopDialog extends JBaseDialog {
    /**
     * Button captions: single labels the clear button and wholeList relabels the base confirm
     * button.
     */
    private static String single = "清空";
    private static String wholeList = "确定";

    /**
     * Used as the prefix of every hot-key id registered in bindHotKey.
     */
    public static final String COMPONENT_NAME = SelectShopDialog.class.getSimpleName();

    // Variables declaration - do not modify
    private javax.swing.JList<UserOption> lsShop;
    /**
     * Created in bindListener, and stopped in dispose so the repeating refocus ends with the
     * dialog.
     */
    private Timer focusTimer;
    private javax.swing.JScrollPane spShop;
    private javax.swing.JTextField txtSearch;
    private JButton btnSingle;
    // End of variables declaration

    private Map<Long, ShopEntity> shopEntityMap;

    /**
     * Receives the selected shop on confirm; a true result closes the dialog. Static, so the last
     * loadDialog call wins.
     */
    private static Function<ShopEntity, Boolean> callback;

    /**
     * Receives the selected shop from the clear button, which may be null when nothing is
     * selected; a true result closes the dialog.
     */
    private static Function<ShopEntity, Boolean> deleteCallback;

    /**
     * Full filtered list built by contentPanel; the search filter always starts from this list and
     * never shrinks it, so deleting characters brings matches back.
     */
    private static List<UserOption> userOptionList;

    /**
     * Shop whose id pack looks for in the list; null leaves the first row selected.
     */
    private static ShopEntity defaultSelected;

    /**
     * The base class's initComponents builds the window from the overridden hooks, so all static
     * fields must be set before this runs.
     */
    public SelectShopDialog(String title) {
        super(title);
        super.initComponents();
    }

    @Override
    public void pack() {
        // Runs the base pack first, then replaces the first-row selection with the default shop,
        // matched by id. For ids [5, 7, 9] and a default id of 7, the loop stops at 1. If no id
        // matches, i ends equal to the size, and JList ignores an out-of-range index, so row 0
        // stays selected.
        super.pack();
        // 初始化设置默认选择项
        if (defaultSelected != null) {
            int i;
            for (i = 0; i < userOptionList.size(); i++) {
                if (userOptionList.get(i).getId().equals(defaultSelected.getId())) {
                    break;
                }
            }
            if (userOptionList.size() > 0) {
                lsShop.setSelectedIndex(i);
            }
        }
    }

    /**
     * 门店状态正常
     */
    private boolean isNormal(ShopEntity shopEntity) {
        // A missing shop never counts as usable.
        if (shopEntity == null) {
            return false;
        }

        // 状态不为 0 的门店视为不正常
        if (!Utils.ZERO.equals(shopEntity.getStatus())) {
            return false;
        }

        // 过期时间
        try {
            // The first eight characters of overduetime are read as year, month and day digits and
            // rejoined with dashes to fit the yyyy-MM-dd pattern.
            String y = shopEntity.getOverduetime().substring(0,4);
            String m = shopEntity.getOverduetime().substring(4,6);
            String d = shopEntity.getOverduetime().substring(6,8);
            String overdueTime = y+ '-' + m + '-' + d;
            String format = "yyyy-MM-dd";
            Date overDate = DateUtils.dateStrToDate(overdueTime, format);
            // Today is formatted and parsed back so it carries no time of day, and the comparison
            // is by whole days.
            Date nowDate = DateUtils.dateStrToDate(DateUtils.nowDate(format), format);
            // The overdue day itself still counts as valid; a shop is dropped only from the next
            // day on.
            if(!nowDate.after(overDate)) {
                return true;
            }
        } catch (Exception e) {
            // Any failure counts as usable: a null or too-short overduetime, or a parse error.
            return true;
        }

        // Reached only when today is strictly after the overdue date.
        return false;
    }

    @Override
    protected Component contentPanel() {

        // The logged-in user's own shop; it is used only to exclude that shop when isUserShop is
        // false.
        ShopEntity userShop = ConfigProperties.getUserShop();

        // 创建门店列表
        List<ShopEntity> userList = ShopSynchronized.getAllShop();

        // 去掉未正常营业的门店
        userList = userList.stream().filter(s -> isNormal(s)).collect(Collectors.toList());

        if (!isUserShop) {
            // 去掉用户所在门店
            userList = userList.stream().filter(s -> !userShop.getId().equals(s.getId())).collect(Collectors.toList());
        } else {
            // An empty or missing id set applies no restriction, so every usable shop stays.
            Set<Integer> shopIdSet = Session.currentSession().getUserShopIdSet();
            if (Utils.isNotEmpty(shopIdSet)) {
                userList = userList.stream().filter(s -> shopIdSet.contains(s.getId())).collect(Collectors.toList());
            }
        }

        // Each shop is copied into a UserOption so the list items get the code/name text and
        // id-based equality. The static list is replaced on every build.
        userOptionList = new ArrayList<>();
        for (ShopEntity user : userList) {
            UserOption target = new UserOption();
            BeanUtils.copyProperties(user, target);
            userOptionList.add(target);
        }

        JPanel contentPanel = new JPanel();
        // Fixed content size; the group layout below stretches the list to fill it.
        contentPanel.setPreferredSize(new Dimension(320, 280));
        contentPanel.setMaximumSize(new Dimension(320, 280));

        txtSearch = new JPlaceholderText("");
        spShop = new javax.swing.JScrollPane();
        lsShop = new JList<>();
        // The model wraps userOptionList directly, so the unfiltered list is shown first.
        lsShop.setModel(new UserListModel(userOptionList));
        lsShop.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lsShop.setFixedCellHeight(30);
        lsShop.setFont(FontConfig.dialogFont);
        lsShop.setCellRenderer(new UserListCellRenderer());
        // Selects the first row; on an empty list JList ignores index 0. pack may move the
        // selection afterwards.
        lsShop.setSelectedIndex(0);
        lsShop.addMouseListener(new DoubleMouseListener() {

            @Override
            public void doubleClicked(MouseEvent e) {
                // 双击等同于按确定
                btnConfirm.doClick();
            }
        });

        spShop.setViewportView(lsShop);
        // The list sits in a scroll pane with the shared button border.
        spShop.setBorder(App.Swing.BUTTON_BORDER);


        // The search box runs across the top at a fixed height of 35, and the scroll pane takes
        // the remaining height and the full width.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(contentPanel);

        contentPanel.setLayout(jPanel1Layout);

        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(spShop, javax.swing.GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                                        .addComponent(txtSearch))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(txtSearch, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(spShop, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                .addContainerGap())
        );

        return contentPanel;
    }

    @Override
    protected void initBtnPanelLayout() {
        // btnSingle is first created here, and bindListener and bindHotKey both use it, so they
        // depend on this hook having run.
        btnSingle = new JConfirmButton(single);
        btnSingle.setBackground(ColorConfig.COMMON_GREEN);
        // The base confirm button is reused and only its caption changes.
        btnConfirm.setText(wholeList);

        // Empty NumberPanel used as a stretchable filler that pushes the button column to the
        // right edge.
        NumberPanel numberPanel = new NumberPanel();
        GroupLayout numberPanelLayout = new GroupLayout(numberPanel);
        numberPanel.setLayout(numberPanelLayout);
        numberPanelLayout.setHorizontalGroup(
                numberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 220, Short.MAX_VALUE)
        );
        numberPanelLayout.setVerticalGroup(
                numberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );

        // Cancel, clear and confirm are stacked in one column 80 wide; cancel and clear are 60
        // high, and confirm starts at 100 and takes any extra height.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(buttonPanel);

        buttonPanel.setLayout(jPanel1Layout);

        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(numberPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnCancel, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnSingle, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnConfirm, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(btnCancel, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnSingle, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnConfirm, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)))
                                .addContainerGap())
        );
    }

    @Override
    public void bindHotKey() {
        // Enter confirms, Escape cancels and F5 triggers the clear button.
        HotKeyConfig.bindHotKey(btnConfirm, COMPONENT_NAME + ".btnConfirm", 3, KeyEvent.VK_ENTER, 0);

        HotKeyConfig.bindHotKey(btnCancel, COMPONENT_NAME + ".btnCancel", 3, KeyEvent.VK_ESCAPE, 0);

        HotKeyConfig.bindHotKey(btnSingle, COMPONENT_NAME + ".btnSingle", 3, KeyEvent.VK_F5, 0);

        // Down arrow in the search box moves the list selection down and wraps. With 4 rows and
        // row 3 selected, 4 % 4 gives 0. With nothing selected, -1 + 1 gives row 0.
        HotKeyConfig.bindHotKey(txtSearch, (e) -> {
            // 向下移动
            int index = lsShop.getSelectedIndex() + 1;
            int size = lsShop.getModel().getSize();
            // Stops a modulo by zero when the filter leaves no rows.
            if (size == 0) {
                return;
            }
            index = index % size;
            lsShop.setSelectedIndex(index);
        }, KeyEvent.VK_DOWN, 0);
        HotKeyConfig.bindHotKey(txtSearch, (e) -> {
            // 上方向键选择上一个
            int index = lsShop.getSelectedIndex() - 1;
            // From row 0, or with no selection (-1), the index goes negative and wraps to the last
            // row.
            if (index < 0) {
                index = lsShop.getModel().getSize() - 1;
            }
            lsShop.setSelectedIndex(index);
        }, KeyEvent.VK_UP, 0);
    }

    @Override
    protected void bindListener() {
        super.bindListener();

        // Passes the current selection unchecked, so deleteCallback must accept null.
        btnSingle.addActionListener((e) -> {
            // 清空
            if (deleteCallback.apply(lsShop.getSelectedValue())) {
                this.dispose();
            }
        });

        // Refuses to confirm with no selection and shows a message instead of calling callback.
        btnConfirm.addActionListener((e) -> {
            // 确定
            if (lsShop.getSelectedValue() == null) {
                MessageDialog.show(MessageConstant.MSG_EMPLOYEE_NULL);
                return;
            }

            if (callback.apply(lsShop.getSelectedValue())) {
                this.dispose();
            }
        });

        // Fires every 1000 ms to pull focus back into the search box, so arrow keys and typing
        // keep reaching it after clicks elsewhere. It runs until dispose stops it.
        int delay = 1000; //milliseconds
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // 每秒让搜索框重新获取焦点
                txtSearch.requestFocusInWindow();
            }
        };

        focusTimer = new Timer(delay, taskPerformer);
        focusTimer.start();

        // 绑定事件监听
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changeValue(DocumentEvent e) {
                // Defers the filtering until the current document event has finished, then reads
                // the text.
                SwingUtilities.invokeLater(() -> {
                    String searchContent = txtSearch.getText().trim().toLowerCase();
                    // Shadows the static list so each filter pass starts from the full, unfiltered
                    // list.
                    List<UserOption> userOptionList = SelectShopDialog.userOptionList;
                    // Blank text shows everything. Otherwise the match is a prefix of the
                    // lower-cased name or of the code: typing "ab" keeps the name "Abc" and the
                    // code "ab12", but not "cab".
                    if (Utils.isNotEmpty(searchContent)) {
                        userOptionList = userOptionList.stream()
                                .filter(e2 -> e2.getName().toLowerCase().startsWith(searchContent)
                                        || e2.getCode().toString().startsWith(searchContent))
                                .collect(Collectors.toList());
                    }
                    // A new model is installed because UserListModel fires no change events. The
                    // selection resets to row 0, so the default selection from pack is lost once
                    // the user types.
                    lsShop.setModel(new UserListModel(userOptionList));
                    lsShop.setSelectedIndex(0);
                });
            }
        });
    }

    /**
     * 为 true 时只保留当前用户可用的门店, 否则去掉用户所在门店
     */
    private static boolean isUserShop = false;

    /**
     * Opens the dialog in the mode that hides the user's own shop. isUserShop is reset because the
     * static flag would otherwise keep the value from an earlier call to the other overload.
     */
    public static void loadDialog(ShopEntity defaultSelected,
                                  Function<ShopEntity, Boolean> deleteCallback,
                                  Function<ShopEntity, Boolean> callback) {
        // Both callbacks are checked before any static field changes; defaultSelected may be null.
        Objects.requireNonNull(callback, "callback");
        isUserShop = false;

        Objects.requireNonNull(deleteCallback, "deleteCallback");
        SelectShopDialog.defaultSelected = defaultSelected;
        SelectShopDialog.callback = callback;
        SelectShopDialog.deleteCallback = deleteCallback;
        new SelectShopDialog("选择门店");
    }

    /**
     * Like the other overload, but the caller picks the mode: true keeps only the session's
     * allowed shops, and false hides the user's own shop.
     */
    public static void loadDialog(boolean isUserShop,
                                  ShopEntity defaultSelected,
                                  Function<ShopEntity, Boolean> deleteCallback,
                                  Function<ShopEntity, Boolean> callback) {
        Objects.requireNonNull(callback, "callback");

        Objects.requireNonNull(deleteCallback, "deleteCallback");
        SelectShopDialog.defaultSelected = defaultSelected;
        SelectShopDialog.callback = callback;
        SelectShopDialog.isUserShop = isUserShop;
        SelectShopDialog.deleteCallback = deleteCallback;
        new SelectShopDialog("选择门店");
    }

    /**
     * Stops the focus timer, which would otherwise keep firing and hold the closed dialog.
     */
    @Override
    public void dispose() {
        // The timer is created in bindListener, so it can still be null if dispose runs before
        // that hook.
        if (focusTimer != null) {
            focusTimer.stop();
        }
        super.dispose();
    }

    /**
     * Shop copy used as a list item. It displays as code/name and is equal to any ShopEntity with
     * the same id. hashCode also uses the id, so an item with a null id throws there.
     */
    class UserOption extends ShopEntity {

        @Override
        public String toString() {
            // The leading empty string makes a null code print as "null" instead of throwing.
            return "" + super.getCode()
                    + '/'
                    + super.getName();
        }

        @Override
        public int hashCode() {
            return super.getId().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ShopEntity)) {
                return false;
            }
            return this == obj || this.getId().equals(((ShopEntity) obj).getId());
        }
    }

    /**
     * Read-only view over the list it is given; it never fires change events.
     */
    class UserListModel extends AbstractListModel<UserOption> {

        private List<UserOption> data;

        public UserListModel(List<UserOption> data) {
            this.data = data;
        }

        public int getSize() {
            // 指定列表的大小和检索列表的元素值
            return data.size();
        }

        public UserOption getElementAt(int index) {
            return data.get(index);
        }
    }

    /**
     * A new panel is built for each cell painted, with a fixed-width code column and a name
     * column.
     */
    class UserListCellRenderer implements ListCellRenderer {

        /**
         * A null width leaves the label at its natural size; otherwise the height is fixed at 16.
         */
        private JLabel createLable(String text, Integer width) {
            JLabel label = new JLabel();
            label.setText(text);
            label.setBorder(new EmptyBorder(5, 5, 5, 10));
            if (width != null) {
                label.setPreferredSize(new Dimension(width, 16));
            }
            return label;
        }

        /**
         * 自定义渲染组件
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            // 类型转换
            UserOption userOption = (UserOption) value;

            JPanel panel = new JPanel();
            panel.setBackground(Color.WHITE);

            // Rows are highlighted when selected or when they hold keyboard focus.
            if (isSelected || cellHasFocus) { // 选中某一行
                panel.setBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);
            }

            panel.setLayout(new FlowLayout(FlowLayout.LEFT));

            panel.add(createLable(userOption.getCode(), 100));
            panel.add(createLable(userOption.getName(), 160));

            return panel;
        }
    }
}
