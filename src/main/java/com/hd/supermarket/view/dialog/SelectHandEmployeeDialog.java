/*
 * Lets the user pick one employee from a searchable list and hands the choice to caller-supplied
 * callbacks. loadDialog stores the default employee and both callbacks in static fields, then
 * builds the dialog; contentPanel and the listeners read those fields later. contentPanel loads
 * the users into the static userOptionList, and the search field's listener filters that list into
 * a fresh list model on each edit. Up and Down keys typed in the search field move the list
 * selection. The clear and confirm buttons pass the selected user to their callbacks and close the
 * dialog only when the callback returns true.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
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

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_F5;
import static java.awt.event.KeyEvent.VK_UP;
import static javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
import static javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW;

public class SelectHandEmployeeDialog extends JBaseDialog {

    /**
     * Label for btnSingle, set in initBtnPanelLayout.
     */
    private static String single = "清空";
    /**
     * Label that replaces the inherited confirm button's text.
     */
    private static String wholeList = "确定";
    public static final String COMPONENT_NAME = SelectHandEmployeeDialog.class.getSimpleName();
    private JList<UserOption> lsEmployee;
    /**
     * Repeating timer that pulls focus back to the search field; dispose stops it.
     */
    private Timer focusTimer;
    private JScrollPane spEmployee;
    private JTextField txtSearch;
    private JButton btnSingle;
    /**
     * Static, so loadDialog must set it before the dialog is built; the confirm button's listener
     * reads it on every click.
     */
    private static Function<User, Boolean> callback;
    private static Function<User, Boolean> singleCallback;
    /**
     * Full, unfiltered list loaded by contentPanel; the search filter always starts from this
     * list, not from the list currently shown.
     */
    private static List<UserOption> userOptionList;
    /**
     * Matched by id, through UserOption.equals, rather than by identity.
     */
    private static User defaultSelected;

    /**
     * Only builds the dialog; use loadDialog so the static callbacks are set first.
     */
    public SelectHandEmployeeDialog(String title) {
        super(title);
        super.initComponents();
    }


    // 内容
    @Override
    protected Component contentPanel() {
        List<User> userList = GetSqlite.getInstance().getUserService().getStockUser();
        userOptionList = new ArrayList<>();
        for (User user : userList) {
            UserOption target = new UserOption();
            // Copies the User's properties into a UserOption, which gives the list the id-based
            // equality and code/nickname text defined below.
            BeanUtils.copyProperties(user, target);
            userOptionList.add(target);
        }
        if (defaultSelected != null) {
            // Deferred because lsEmployee is only created further down this method; the deferred
            // step also runs after setSelectedIndex(0), so the default employee replaces the first
            // row as the selection.
            SwingUtilities.invokeLater(() -> {
                // Compares by id, so a User object from elsewhere still matches its copy in the
                // list; if nothing matches, the first row stays selected.
                Optional<UserOption> findOption = userOptionList.stream().filter(e -> e.equals(defaultSelected)).findFirst();
                if (findOption.isPresent()) {
                    lsEmployee.setSelectedValue(findOption.get(), true);
                }
            });

        }
        JPanel contentPanel = new JPanel();

        contentPanel.setPreferredSize(new Dimension(320, 280));
        contentPanel.setMaximumSize(new Dimension(320, 280));


        txtSearch = new JPlaceholderText("");

        spEmployee = new JScrollPane();
        lsEmployee = new JList<>();
        lsEmployee.setModel(new UserListModel(userOptionList));
        lsEmployee.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lsEmployee.setFixedCellHeight(30);
        lsEmployee.setFont(FontConfig.dialogFont);
        lsEmployee.setCellRenderer(new UserListCellRenderer());
        // Preselects the first row so Enter can confirm at once.
        lsEmployee.setSelectedIndex(0);
        spEmployee.setViewportView(lsEmployee);
        spEmployee.setBorder(App.Swing.BUTTON_BORDER);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // The list and search field share one column between container gaps; only the list grows,
        // from 250 high, while the search field stays 35 high.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(spEmployee, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                                        .addComponent(txtSearch)
                                        )
                                .addContainerGap()
                        )
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(spEmployee, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                .addContainerGap()
                        )
        );
        return contentPanel;
    }


    // 重新布局按钮
    @Override
    protected void initBtnPanelLayout() {
        // Clear button; F5 triggers it and its listener passes the selection to singleCallback.
        btnSingle = new JConfirmButton(single);
        btnSingle.setBackground(ColorConfig.COMMON_GREEN);

        btnConfirm.setText(wholeList);

        // Empty panel that fills the space to the left of the stacked buttons, at least 220 wide.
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
        // Cancel and clear are fixed at 80 wide; confirm, set to stretch, fills the width of that
        // column.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnSingle, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                        )
                                )
                                .addContainerGap()
                        )
        );
        // Buttons stack top to bottom: cancel and clear at 60 high, then confirm from 100 high,
        // taking any extra height.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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


    /**
     * 绑定快捷键
     */
    @Override
    public void bindHotKey() {
        // Both conditions are set so Enter and Escape work wherever focus is inside the window.
        HotKeyConfig.bindHotKey(btnConfirm, COMPONENT_NAME + ".btnConfirm", WHEN_IN_FOCUSED_WINDOW | WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnCancel, COMPONENT_NAME + ".btnCancel", WHEN_IN_FOCUSED_WINDOW | WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, VK_ESCAPE, 0);

        HotKeyConfig.bindHotKey(btnSingle, COMPONENT_NAME + ".btnSingle", WHEN_IN_FOCUSED_WINDOW | WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, VK_F5, 0);

        // 通过上下键，选择员工
        HotKeyConfig.bindHotKey(txtSearch, (e) -> {
            // With an empty list there is nothing to select, so the key does nothing.
            int size = lsEmployee.getModel().getSize();
            if (size == 0) {
                return;
            }
            // Moves down with wraparound: with 3 rows, index 2 becomes 3 % 3 = 0; with no
            // selection, -1 becomes 0.
            int index = lsEmployee.getSelectedIndex();
            ++index;
            index %= size;
            lsEmployee.setSelectedIndex(index);
        }, VK_DOWN, 0);

        // 通过上下键，选择员工
        HotKeyConfig.bindHotKey(txtSearch, (e) -> {
            // Moves up with wraparound: index 0 becomes -1 and is replaced by the last row, size -
            // 1.
            int index = lsEmployee.getSelectedIndex();
            --index;
            if (index < 0) {
                index = lsEmployee.getModel().getSize() - 1;
            }
            lsEmployee.setSelectedIndex(index);
        }, VK_UP, 0);
    }


    @Override
    protected void bindListener() {
        super.bindListener();
        // Unlike confirm, this does not require a selection, so singleCallback can receive null.
        btnSingle.addActionListener(e -> {
            // The dialog stays open when the callback returns false.
            if (singleCallback.apply(lsEmployee.getSelectedValue())) {
                dispose();
            }

        });

        btnConfirm.addActionListener(e -> {
            // Without a selection, shows a message and leaves the dialog open.
            if (lsEmployee.getSelectedValue() == null) {
                MessageDialog.show(MessageConstant.MSG_EMPLOYEE_NULL);
                return;
            }
            if (callback.apply(lsEmployee.getSelectedValue())) {
                dispose();
            }

        });

        // A Swing Timer repeats by default, so every second focus returns to the search field,
        // keeping typing and the Up and Down keys on it.
        int delay = 1000;
        ActionListener taskPerformer = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtSearch.requestFocusInWindow();
            }
        };
        focusTimer = new Timer(delay, taskPerformer);
        focusTimer.start();

        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // Deferred so the text is read after the edit is complete and the list is changed
                // outside the document notification.
                SwingUtilities.invokeLater(() -> {
                    // Case-insensitive search; trim means input made only of spaces counts as
                    // empty and shows the full list.
                    String searchContent = txtSearch.getText().trim().toLowerCase();

                    // Local copy of the static list; when the search is empty, this full list is
                    // shown unchanged.
                    List<UserOption> userOptionList = SelectHandEmployeeDialog.userOptionList;
                    if (Utils.isNotEmpty(searchContent)) {
                        // Prefix match on the nickname or the code: "zh" keeps nickname "Zhang",
                        // and "10" keeps code "1001" but not "2100".
                        userOptionList = userOptionList.stream()
                                .filter(option -> option.getNickname().toLowerCase().startsWith(searchContent)
                                        || option.getCode().toString().startsWith(searchContent))
                                .collect(Collectors.toList());
                    }
                    // The model sends no change events, so a new model is set instead of changing
                    // the old one; the first match is then selected.
                    lsEmployee.setModel(new UserListModel(userOptionList));
                    lsEmployee.setSelectedIndex(0);

                });

            }
        });
    }

    /**
     * 加载窗口
     *
     * @param title          窗口名称
     * @param defaultSelected 默认选中的员工
     * @param singleCallback 清空按钮回调
     * @param callback       确定按钮回调
     */
    public static void loadDialog(String title, User defaultSelected, Function<User, Boolean> singleCallback, Function<User, Boolean> callback) {
        // The callbacks are checked before any state is stored, so a failed call leaves the
        // previous static values in place.
        Objects.requireNonNull(callback, "callback");
        Objects.requireNonNull(singleCallback, "singleCallback");
        // Stored statically because the dialog's build steps read these instead of receiving them
        // as arguments; a later call replaces them.
        SelectHandEmployeeDialog.defaultSelected = defaultSelected;
        SelectHandEmployeeDialog.callback = callback;
        SelectHandEmployeeDialog.singleCallback = singleCallback;
        new SelectHandEmployeeDialog(title);
    }


    /**
     * Stops the focus timer, which would otherwise keep firing and hold the closed dialog.
     */
    @Override
    public void dispose() {
        // Null when dispose runs before bindListener has created the timer.
        if (focusTimer != null) {
            focusTimer.stop();
        }
        super.dispose();
    }

    /**
     * User subclass whose equality and hash depend only on the id, letting copies match the
     * original users.
     */
    class UserOption extends User {

        @Override
        public String toString() {
            // Shown as code/nickname, for example "1001/Zhang".
            return "" + super.getCode() + "/" + super.getNickname();
        }


        @Override
        public int hashCode() {
            // Uses the id alone, in line with equals.
            return super.getId().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Accepts any User, not just UserOption, so a plain User from the caller can equal a
            // list entry.
            if (!(obj instanceof User)) {
                return false;
            }
            return this == obj || this.getId().equals(((User) obj).getId());
        }


    }

    /**
     * Read-only view of a list that fires no change events; the search filter replaces the whole
     * model instead.
     */
    class UserListModel extends AbstractListModel<UserOption> {
        private List<UserOption> data;

        public UserListModel(List<UserOption> data) {
            // Keeps the given list itself, so the full-list model shares the static
            // userOptionList.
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
     * Draws each row as a code column and a nickname column, coloring a selected or focused row.
     */
    class UserListCellRenderer implements ListCellRenderer {


        /**
         * Adds 5px padding on the top, left and bottom and 10px on the right; a null width keeps
         * the label's natural size.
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

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            UserOption userOption = (UserOption) value;
            // A new panel per call; white unless the row is selected or has focus.
            JPanel panel = new JPanel();
            panel.setBackground(Color.WHITE);
            if (isSelected || cellHasFocus) {
                panel.setBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);
            }
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            // Fixed widths of 100 for the code and 160 for the nickname keep the columns aligned
            // from row to row.
            panel.add(createLable(userOption.getCode(), 100));
            panel.add(createLable(userOption.getNickname(), 160));
            return panel;
        }
    }


}
