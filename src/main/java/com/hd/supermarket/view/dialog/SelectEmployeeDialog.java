/*
 * Lets the user pick one employee from the users loaded through GetSqlite's user service, then
 * passes that user to a callback the caller supplied. The 单品 button uses singleCallback and the
 * confirm (整单) button uses callback, and the dialog closes only when that callback returns true.
 * Callers go through loadDialog, which stores the callbacks and an optional preselected user in
 * static fields before creating the dialog, so those fields hold whatever the latest call set.
 * contentPanel wraps every User in a UserOption kept in the static userOptionList; typing in the
 * search field filters that full list by prefix and installs a new list model, while the arrow
 * keys move the selection with wraparound. Two mutually exclusive check boxes store a salesperson
 * setting of 0, 1 or 2 in ConfigProperties, and a repeating timer keeps returning focus to the
 * search field until dispose stops it.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.User;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

import org.springframework.beans.BeanUtils;

/**
 * 选择收银员对话框
 */
public class SelectEmployeeDialog extends JBaseDialog {

    /**
     * Used as the placeholder text of the search field.
     */
    private static String nameOrCode;
    /**
     * Passed to the superclass constructor when the dialog is built.
     */
    private static String chooseSalesperson;

    /**
     * Label of the extra button created in initBtnPanelLayout.
     */
    private static String single = "单品";
    /**
     * Replaces the text of the inherited confirm button.
     */
    private static String wholeList = "整单";
    /**
     * Split on the comma into the texts of the two check-box labels, so it must keep exactly one
     * comma for texts[1] to exist.
     */
    private static String settings = "本人,必填";

    /**
     * Prefix for the ids of the hot keys bound in bindHotKey, e.g.
     * "SelectEmployeeDialog.btnConfirm".
     */
    public static final String COMPONENT_NAME = SelectEmployeeDialog.class.getSimpleName();

    public SelectEmployeeDialog() {
        super(chooseSalesperson);
        super.initComponents();
    }

    /**
     * Its model is replaced on every search, so selected indices always refer to the current
     * filtered list, not to userOptionList.
     */
    private JList<UserOption> lsEmployee;
    /**
     * Repeating timer created in bindListener; it must be stopped in dispose.
     */
    private Timer focusTimer;
    private JScrollPane spEmployee;
    private JTextField txtSearch;
    private JButton btnSingle;
    /**
     * checkBox1 stands for setting 1 and checkBox2 for setting 2; setSalespersonConfig keeps at
     * most one of them selected.
     */
    private JCheckBox checkBox1;
    private JCheckBox checkBox2;
    private JLabel lblText1;
    private JLabel lblText2;

    /**
     * Static, like the fields below, so every dialog instance reads whatever the most recent
     * loadDialog call stored.
     */
    private static Function<User, Boolean> callback;
    private static Function<User, Boolean> singleCallback;
    /**
     * The full, unfiltered list; search always filters from this list, so deleting characters
     * widens the result again.
     */
    private static List<UserOption> userOptionList;
    /**
     * User to preselect; null means the first list entry stays selected.
     */
    private static User defaultSelected;

    @Override
    public void pack() {
        super.pack();
        // Only 1 or 2 selects a box; 0 or any other value leaves both cleared.
        int config = ConfigProperties.getSalesperson();
        checkBox2.setSelected(config == 2);
        checkBox1.setSelected(config == 1);
    }

    private JLabel createLable(String txt) {
        return new JLabel(txt);
    }

    @Override
    protected Component contentPanel() {
        // Each User is copied into a UserOption so the list can use its toString, equals and
        // hashCode.
        List<User> userList = GetSqlite.getInstance().getUserService().selectAll();
        userOptionList = new ArrayList<>();
        for (User user : userList) {
            UserOption target = new UserOption();
            BeanUtils.copyProperties(user, target);
            userOptionList.add(target);
        }
        // The selection is deferred because lsEmployee is only created further down, where index 0
        // is then selected. The queued call runs after that, so it overrides the default.
        // Matching goes through UserOption.equals, which compares by id, so defaultSelected can be
        // a plain User.
        if (defaultSelected != null) {
            SwingUtilities.invokeLater(() -> {
                Optional<UserOption> findOption = userOptionList.stream().filter(e -> e.equals(defaultSelected)).findFirst();
                if (findOption.isPresent()) {
                    // 当有默认选中时候，让列表默认选中
                    lsEmployee.setSelectedValue(findOption.get(), true);
                }
            });
        }


        // ContentPanel
        JPanel contentPanel = new JPanel();

        // Preferred and maximum sizes are equal, so the content area asks for a fixed 320 by 280.
        contentPanel.setPreferredSize(new Dimension(320, 280));
        contentPanel.setMaximumSize(new Dimension(320, 280));
        //文本框
        txtSearch = new JPlaceholderText(nameOrCode);

        //Scroll
        spEmployee = new JScrollPane();
        // 列表
        lsEmployee = new JList<>();
        lsEmployee.setModel(new UserListModel(userOptionList));
        lsEmployee.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lsEmployee.setFixedCellHeight(30);
        lsEmployee.setFont(FontConfig.dialogFont);
        lsEmployee.setCellRenderer(new UserListCellRenderer());
        // On an empty list JList ignores this call, so nothing is selected.
        lsEmployee.setSelectedIndex(0);
        spEmployee.setViewportView(lsEmployee);
        spEmployee.setBorder(App.Swing.BUTTON_BORDER);
        String[] texts = settings.split(",");

        lblText1 = createLable(texts[0]);
        lblText2 = createLable(texts[1]);
        checkBox1 = createCheckBox();
        checkBox2 = createCheckBox();

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally the list spans the full width, above which sits one row: search field, gap
        // 5, checkBox1 with its label, gap 10, checkBox2 with its label.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                contentPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(spEmployee, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(
                                    txtSearch)
                                .addGap(5)
                                //不要加preferroedSize
                                .addComponent(
                                    checkBox1)
                                .addComponent(
                                    lblText1)
                                .addGap(10)
                                //不要加preferroedSize
                                .addComponent(
                                    checkBox2)
                                .addComponent(
                                    lblText2)
                            )
                    )
                    .addContainerGap()
            )
        );
        // Vertically the search row is a fixed 35 pixels high and the list below starts at 250 and
        // takes any extra height.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                contentPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        contentPanelLayout.createParallelGroup()
                            .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblText1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                            .addComponent(checkBox1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblText2, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                            .addComponent(checkBox2, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    )
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(spEmployee, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addContainerGap()
            )
        );

        return contentPanel;
    }

    private JCheckBox createCheckBox() {
        // Built from the project's own JCheckBox class but held as a javax.swing.JCheckBox, so the
        // listeners use only the standard API.
        JCheckBox checkBox = new com.hd.supermarket.swing.JCheckBox();

        return checkBox;
    }

    @Override
    protected void initBtnPanelLayout() {
        // btnSingle is created here rather than inherited, so bindHotKey and bindListener rely on
        // this method having run first.
        btnSingle = new JConfirmButton(single);
        btnSingle.setBackground(ColorConfig.COMMON_GREEN);
        btnConfirm.setText(wholeList);
        // An empty NumberPanel fills the left of the button area and absorbs spare width.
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

        GroupLayout contentPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(contentPanelLayout);
        // The three buttons sit in one column right of the NumberPanel; the column group is not
        // resizable, so btnConfirm, which may shrink to 0 or grow without limit, takes the
        // column's 80-pixel width.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                contentPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(
                                    numberPanel, GroupLayout.DEFAULT_SIZE, 244,
                                    Short.MAX_VALUE
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(
                                    contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(
                                            btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE
                                        )
                                        .addComponent(
                                            btnSingle, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE
                                        )
                                        .addComponent(
                                            btnConfirm, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE
                                        )
                                )
                            )
                    )
                    .addContainerGap()
            )
        );
        // Vertically cancel and single are fixed at 60 pixels each and confirm starts at 100 and
        // takes the remaining height.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                contentPanelLayout.createSequentialGroup()
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                        contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnSingle, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))
                    )
                    .addContainerGap()
            )
        );
    }

    @Override
    public void bindHotKey() {
        // Enter triggers the confirm button, Escape cancel and F5 the single button.
        HotKeyConfig.bindHotKey(btnConfirm, COMPONENT_NAME + ".btnConfirm", 3, KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnCancel, COMPONENT_NAME + ".btnCancel", 3, KeyEvent.VK_ESCAPE, 0);
        HotKeyConfig.bindHotKey(btnSingle, COMPONENT_NAME + ".btnSingle", 3, KeyEvent.VK_F5, 0);


        // 搜索框处理上下选中移动
        HotKeyConfig.bindHotKey(txtSearch, (e) -> {
            // The size check must come first because the modulo below would divide by zero on an
            // empty list.
            int size = lsEmployee.getModel().getSize();
            if (size == 0) {
                return;
            }
            int index = lsEmployee.getSelectedIndex();
            index += 1;
            // Wraps past the end: with 5 entries and index 4 selected, 4 + 1 = 5 and 5 % 5 = 0.
            // With no selection, -1 + 1 gives 0.
            index %= size;
            lsEmployee.setSelectedIndex(index);
        }, KeyEvent.VK_DOWN, 0);
        HotKeyConfig.bindHotKey(txtSearch, (e) -> {
            int index = lsEmployee.getSelectedIndex();
            index -= 1;
            // Wraps past the start: from index 0, or from -1 when nothing is selected, the
            // selection moves to the last entry. On an empty list this gives -1, which the list
            // selection model ignores.
            if (index < 0) {
                index = lsEmployee.getModel().getSize() - 1;
            }
            lsEmployee.setSelectedIndex(index);
        }, KeyEvent.VK_UP, 0);
    }

    /**
     * Acts as a toggle between two exclusive options: choosing an option that is already selected
     * clears it to 0, otherwise the chosen option is selected and the other cleared. E.g. with
     * checkBox2 selected, setSalespersonConfig(2) stores "0" and clears both boxes;
     * setSalespersonConfig(1) stores "1" and moves the tick to checkBox1. The result is written to
     * ConfigProperties at once.
     */
    private void setSalespersonConfig(int config) {
        if (config == 1) {
            // 与上次相等，则设置为不选中
            if (checkBox1.isSelected()) {
                config = 0;
            }
        }
        if (config == 2) {
            // 保持二选一
            if (checkBox2.isSelected()) {
                config = 0;
            }
        }
        checkBox1.setSelected(config == 1);
        checkBox2.setSelected(config == 2);
        ConfigProperties.setString(ConfigProperties.KEY_SALESPERSON, String.valueOf(config));
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // A click has already flipped the box by the time this runs, so it is flipped back first;
        // setSalespersonConfig then sees the state before the click and decides the toggle itself.
        checkBox1.addActionListener(e -> {
            // 这个是为了点checkBox1，能够刷新数据。
            checkBox1.setSelected(!checkBox1.isSelected());
            setSalespersonConfig(1);
        });
        // Clicking the label does not change the check box, so the label's handler calls
        // setSalespersonConfig directly without undoing a flip.
        lblText1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setSalespersonConfig(1);
            }
        });
        checkBox2.addActionListener(e -> {
            checkBox2.setSelected(!checkBox2.isSelected());
            setSalespersonConfig(2);
        });
        lblText2.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setSalespersonConfig(2);
            }
        });
        // The selected value is a UserOption, so the callback receives that subclass of User. A
        // callback that returns false keeps the dialog open.
        btnSingle.addActionListener((e) -> {
            if (lsEmployee.getSelectedValue() == null) {
                MessageDialog.show(MessageConstant.MSG_EMPLOYEE_NULL);
            } else if (singleCallback.apply(lsEmployee.getSelectedValue())) {
                dispose();
            }
        });
        btnConfirm.addActionListener(e -> {
            if (lsEmployee.getSelectedValue() == null) {
                MessageDialog.show(MessageConstant.MSG_EMPLOYEE_NULL);
            } else if (callback.apply(lsEmployee.getSelectedValue())) {
                dispose();
            }
        });
        // Timer repeats by default, so focus is pulled back to the search field every second while
        // the dialog is open.
        int delay = 1000; //milliseconds
        ActionListener taskPerformer = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtSearch.requestFocusInWindow();
            }
        };
        focusTimer = new Timer(delay, taskPerformer);
        focusTimer.start();
        // 按名称或编码前缀搜索
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // Deferred with invokeLater, so filtering runs after the document event and reads
                // the text already updated.
                SwingUtilities.invokeLater(() -> {
                    // Trimmed and lower-cased; an empty result skips filtering and shows the full
                    // list.
                    String searchContent = txtSearch.getText().trim().toLowerCase();
                    List<UserOption> userOptionList = SelectEmployeeDialog.userOptionList;
                    if (Utils.isNotEmpty(searchContent)) {
                        // Matches a prefix of the lower-cased nickname or of the code text, which
                        // is not lower-cased. E.g. typing " Zh" becomes "zh" and matches nickname
                        // "Zhang"; typing "10" matches code "1023".
                        userOptionList = userOptionList.stream().filter(e2 -> e2.getNickname().toLowerCase().startsWith(searchContent) || e2.getCode().toString().startsWith(searchContent)).collect(Collectors.toList());
                    }

                    // A new model is installed because UserListModel fires no change events when
                    // its data changes.
                    lsEmployee.setModel((new UserListModel(userOptionList)));

                    // Keeps the first match selected so Enter confirms it at once; on no matches
                    // the list ignores this.
                    lsEmployee.setSelectedIndex(0);
                });
            }
        });
    }

    /**
     * Both callbacks must be non-null or a NullPointerException is thrown before any state
     * changes. The static fields are assigned before the dialog is created so the new instance
     * reads this call's values.
     */
    public static void loadDialog(User defaultSelected, Function<User, Boolean> singleCallback, Function<User, Boolean> callback) {
        Objects.requireNonNull(callback, "callback");
        Objects.requireNonNull(singleCallback, "singleCallback");
        SelectEmployeeDialog.defaultSelected = defaultSelected;
        SelectEmployeeDialog.callback = callback;
        SelectEmployeeDialog.singleCallback = singleCallback;
        new SelectEmployeeDialog();
    }

    /**
     * The single and whole-list buttons both hand the chosen employee to this callback.
     */
    public static void loadDialog(Function<User, Boolean> callback) {
        // No default user is given, so the list starts at its first entry.
        loadDialog(null, callback, callback);
    }

    /**
     * Stops the focus timer, which would otherwise keep firing and hold the closed dialog.
     */
    @Override
    public void dispose() {
        // The null check covers a dispose before bindListener has created the timer.
        if (focusTimer != null) {
            focusTimer.stop();
        }
        super.dispose();
    }

    class UserOption extends User {

        @Override
        public String toString() {
            // Shown as code and nickname joined by a slash, e.g. code "1023" and nickname "Li"
            // give "1023/Li".
            return "" + super.getCode() + "/" + super.getNickname();
        }

        @Override
        public int hashCode() {
            // Hashes by id alone, matching equals, so two options with the same id collide as
            // equal keys.
            return super.getId().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (!(obj instanceof User)) {
                return false;
            }
            // Any User with the same id is equal, which lets a plain User such as defaultSelected
            // find its UserOption in the list.
            return this == obj || this.getId().equals(((User) obj).getId());
        }
    }

    /**
     * Wraps the given list without copying it and sends no change events, so the list is refreshed
     * only by installing a new model.
     */
    class UserListModel extends AbstractListModel<UserOption> {
        private List<UserOption> data;

        public UserListModel(List<UserOption> data) {
            this.data = data;
        }

        @Override
        public int getSize() {
            return data.size();
        }

        @Override
        public UserOption getElementAt(int index) {
            return data.get(index);
        }

    }

    /**
     * A new panel and labels are built for each cell on every call instead of reusing one
     * component.
     */
    class UserListCellRenderer implements ListCellRenderer {

        private JLabel createLable(String text, Integer width) {
            JLabel label = new JLabel();
            label.setText(text);
            // Padding is 5 pixels on the top, left and bottom and 10 on the right.
            label.setBorder(new EmptyBorder(5, 5, 5, 10));
            if (width != null) {
                // Only the width is fixed; a null width keeps the label's natural size.
                label.setPreferredSize(new Dimension(width, 16));
            }
            return label;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            // The cast holds because every model built in this class holds only UserOption
            // entries.
            UserOption userOption = (UserOption) value;

            JPanel panel = new JPanel();
            panel.setBackground(Color.WHITE);
            // Selected or focused rows use the configured selection colour; all other rows are
            // white.
            if (isSelected || cellHasFocus) {
                panel.setBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);
            }
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            // 编码与昵称
            panel.add(createLable(userOption.getCode(), 100));
            panel.add(createLable(userOption.getNickname(), 160));

            return panel;
        }
    }
}
