/*
 * Lets the user pick one user from all users the user service returns, narrow the list by a name
 * or code prefix typed into the search field, and hand the chosen user to a callback supplied by
 * the caller. loadDialog stores the default selection and the callback in static fields and then
 * constructs the dialog. contentPanel reads the default to build and preselect the list, and the
 * confirm button reads the callback, so both must be set before construction. The full option list
 * is also kept statically, and each search rebuilds the list model from it. Two check boxes beside
 * the search field keep a salesperson setting of 0, 1 or 2 in ConfigProperties, with at most one
 * box checked at a time.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.User;
import com.hd.supermarket.swing.JBaseDialog;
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
 * Shared static state ties every open dialog to the latest loadDialog call: opening a second one
 * replaces the callback, default and option list that the first one uses.
 */
public class SelectMemberEmployeeDialog extends JBaseDialog {

    private static String nameOrCode;

    private static String chooseSalesperson;

    /**
     * Comma-separated captions for the two check-box labels; contentPanel splits it and reads
     * entries 0 and 1, so it must hold at least two.
     */
    private static String settings;

    public static final String COMPONENT_NAME = SelectMemberEmployeeDialog.class.getSimpleName();

    /**
     * 业务员列表
     */
    private JList<UserOption> lsEmployee;

    private JScrollPane spEmployee;

    private JTextField txtSearch;

    /**
     * 本人
     */
    private JCheckBox checkBox1;

    /**
     * 必填
     */
    private JCheckBox checkBox2;

    private JLabel lblText1;

    private JLabel lblText2;

    /**
     * Receives the confirmed user; returning true closes the dialog and false keeps it open for
     * another choice.
     */
    private static Function<User, Boolean> callback;

    /**
     * Every selectable option built by the latest contentPanel call; search filters always start
     * from this full list, never from the model currently shown.
     */
    private static List<UserOption> userOptionList;

    /**
     * User to preselect, possibly null; if its id is absent from the loaded users it is appended
     * so it can still be chosen.
     */
    private static User defaultSelected;

    /**
     * The static initializer has already set the title by the time this runs, because class
     * initialization precedes any construction.
     */
    public SelectMemberEmployeeDialog(){
        super(chooseSalesperson);
        super.initComponents();
    }


    /**
     * Left empty, so this dialog ignores the base class's requests to show or hide a mask layer.
     */
    @Override
    protected void setMaskLayerVisible(boolean v) {

    }

    static {
        chooseSalesperson = "请选择业务员";
        settings = "本人,必填";
    }

    private JCheckBox createCheckBox() {
        // Returns the project's own check-box type, held through the standard Swing type.
        return new com.hd.supermarket.swing.JCheckBox();
    }

    private JLabel createLable(String txt) {
        return new JLabel(txt);
    }

    @Override
    protected Component contentPanel() {

        // Loads every user each time the content is built; the returned list is then extended in
        // place when the default is missing.
        List<User> userList = GetSqlite.getInstance()
                .getUserService().selectAll();

        userOptionList = new ArrayList<>();
        // Matching is by id only: count() <= 0 means no loaded user shares the default's id, and
        // in that case the default is appended at the end.
        if (defaultSelected != null && userList.stream()
                .filter(u -> u.getId().equals(defaultSelected.getId())).count() <= 0){
            userList.add(defaultSelected);
        }
        for (User user : userList) {
            UserOption target = new UserOption();
            // Copies the matching bean properties into a UserOption, whose id-based equals and
            // code/nickname toString drive selection and display.
            BeanUtils.copyProperties(user,target);
            userOptionList.add(target);
        }

        if (defaultSelected != null) {
            // Queued with invokeLater because lsEmployee is only assigned further down this
            // method; the queued selection then replaces the index 0 selection made below.
            SwingUtilities.invokeLater(() -> {
                // UserOption.equals accepts any User, so a plain User default finds its option by
                // id.
                Optional<UserOption> findOption = userOptionList.stream()
                        .filter(e -> e.equals(defaultSelected)).findFirst();
                if (findOption.isPresent()) {
                    // The true argument scrolls the list so the preselected entry is visible.
                    lsEmployee.setSelectedValue(findOption.get(), true);
                }
            });
        }

        JPanel contentPanel = new JPanel();
        contentPanel.setPreferredSize(new Dimension(320, 280));
        contentPanel.setMaximumSize(new Dimension(320, 280));
        txtSearch = new JPlaceholderText(nameOrCode);
        spEmployee = new JScrollPane();
        lsEmployee = new JList<>();

        // The model wraps userOptionList directly and fires no change events, so the list is
        // refreshed by installing a new model, as the search listener does.
        lsEmployee.setModel(new UserListModel(userOptionList));
        lsEmployee.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lsEmployee.setFixedCellHeight(30);
        lsEmployee.setFont(FontConfig.dialogFont);
        lsEmployee.setCellRenderer(new UserListCellRenderer());
        // Starts with the first entry selected; on an empty list JList ignores the out-of-range
        // index and nothing is selected.
        lsEmployee.setSelectedIndex(0);
        spEmployee.setViewportView(lsEmployee);
        spEmployee.setBorder(App.Swing.BUTTON_BORDER);

        // Entry 0 captions the first box and entry 1 the second; a string with fewer than two
        // entries would throw here.
        String[] texts = settings.split(",");
        lblText1 = createLable(texts[0]);
        lblText2 = createLable(texts[1]);
        checkBox1 = createCheckBox();
        checkBox2 = createCheckBox();

        // Setting 1 checks the first box, 2 the second and any other value neither, so at most one
        // box starts checked.
        int config = ConfigProperties.getSalesperson();
        checkBox2.setSelected(config == 2);
        checkBox1.setSelected(config == 1);

        // The top row holds the search field followed by each check box and its label; below it
        // the scrolling list takes the full width and the remaining height.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(spEmployee, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(txtSearch)
                                                .addGap(5)
                                                .addComponent(checkBox1)
                                                .addComponent(lblText1)
                                                .addGap(10)
                                                .addComponent(checkBox2)
                                                .addComponent(lblText2))
                                )
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup()
                                        .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblText1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(checkBox1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblText2, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(checkBox2, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(spEmployee, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                .addContainerGap())
        );
        return contentPanel;
    }

    /**
     * Toggles the option requested by a box or a label. Choosing the option that is already
     * checked clears both (0); otherwise that option is checked, the other unchecked, and the
     * value is saved. Example: with the first box checked, clicking the second label keeps config
     * 2, so box 2 is checked, box 1 cleared and "2" stored; clicking the first label instead gives
     * 0.
     */
    private void setSalespersonConfig(int config) {
        if (config == 1 && checkBox1.isSelected()) {
            config = 0;
        }
        if (config == 2 && checkBox2.isSelected()) {
            config = 0;
        }
        checkBox1.setSelected(config == 1);
        checkBox2.setSelected(config == 2);
        // Persisted as a string under KEY_SALESPERSON; contentPanel reads it back through
        // getSalesperson when the dialog is next built.
        ConfigProperties.setString(ConfigProperties.KEY_SALESPERSON, String.valueOf(config));
    }

    @Override
    protected void initBtnPanelLayout() {
        // An empty NumberPanel on the left fills the spare width. The buttons sit in a column to
        // its right: cancel on top at height 80, and confirm below it, matched to cancel's width
        // and growing from 120 high.
        JPanel numberPanel = new NumberPanel();
        GroupLayout numberPanelLayout = new GroupLayout(numberPanel);
        numberPanel.setLayout(numberPanelLayout);
        numberPanelLayout.setHorizontalGroup(
                numberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 220, Short.MAX_VALUE));
        numberPanelLayout.setVerticalGroup(
                numberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE));

        GroupLayout contentPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(contentPanelLayout);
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
                                                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                                )
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE))
                                )
                                .addContainerGap())
        );
    }

    @Override
    public void bindHotKey() {
        HotKeyConfig.bindHotKey(btnConfirm, COMPONENT_NAME + ".btnConfirm", 3, KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnCancel, COMPONENT_NAME + ".btnCancel" , 3, KeyEvent.VK_ESCAPE, 0);
        // Down arrow in the search field moves the list selection to the next entry, wrapping to
        // the first. Example: with size 5, index 4 gives 5 % 5 = 0; with nothing selected (-1) it
        // gives 0.
        HotKeyConfig.bindHotKey(txtSearch, (e -> {
            int size = lsEmployee.getModel().getSize();
            // Returning early on an empty model also keeps the modulo below from dividing by zero.
            if (size == 0) {
                return;
            }
            int index = lsEmployee.getSelectedIndex() + 1;
            index = index % size;
            lsEmployee.setSelectedIndex(index);
        }), KeyEvent.VK_DOWN, 0);
        // Up arrow moves to the previous entry, wrapping from the first entry, or from no
        // selection (-1), to the last: with size 5, index 0 becomes -1 and then 4.
        HotKeyConfig.bindHotKey(txtSearch, (e -> {
            int index = lsEmployee.getSelectedIndex() - 1;
            if (index < 0) {
                index = lsEmployee.getModel().getSize() - 1;
            }
            lsEmployee.setSelectedIndex(index);
        }), KeyEvent.VK_UP, 0);
    }

    @Override
    protected void bindListener() {
        super.bindListener();

        // JCheckBox has already flipped its own state by the time the action fires, so this flips
        // it back. setSalespersonConfig then sees the state from before the click, as on the label
        // path, and applies the toggle itself.
        checkBox1.addActionListener(e -> {
            checkBox1.setSelected(!checkBox1.isSelected());
            setSalespersonConfig(1);
        });
        // Clicking the caption toggles the same setting as the box next to it.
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

        // The selection is null when the filter leaves no matches or nothing is selected; the
        // message is shown and the callback is not called.
        btnConfirm.addActionListener(e -> {
            if (lsEmployee.getSelectedValue() == null) {
                MessageDialog.show(MessageConstant.MSG_EMPLOYEE_NULL);
                return;
            }
            // The callback decides whether to close: true disposes the dialog, and false leaves it
            // open so another user can be chosen.
            if (callback.apply(lsEmployee.getSelectedValue())) {
                dispose();
            }
        });


        // Moves focus into the search field after one second. The timer fires once only.
        int delay = 1000;
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtSearch.requestFocusInWindow();
            }
        };
        Timer focusTimer = new Timer(delay, taskPerformer);
        focusTimer.setRepeats(false);
        focusTimer.start();

        // Each text change filters the full userOptionList into a fresh model. The work is queued
        // with invokeLater, so the text is read in a later event rather than inside the document
        // notification.
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                SwingUtilities.invokeLater(() -> {
                    // Case is ignored for nicknames only, because the code string is compared as
                    // it is; trimming means surrounding spaces never affect the match.
                    String searchContent = txtSearch.getText().trim().toLowerCase();
                    // This local shadows the static field: it starts as the full list and is
                    // replaced by a filtered copy only when there is search text.
                    List<UserOption> userOptionList = SelectMemberEmployeeDialog.userOptionList;
                    if (Utils.isNotEmpty(searchContent)) {
                        // Prefix match on nickname or code. Example: "zh" keeps a user nicknamed
                        // "Zhang"; "10" keeps code "1002" but not "2100".
                        userOptionList = userOptionList.stream()
                                .filter(option->option.getNickname().toLowerCase().startsWith(searchContent)
                                        || option.getCode().toString().startsWith(searchContent) )
                                .collect(Collectors.toList());
                    }
                    lsEmployee.setModel(new UserListModel(userOptionList));
                    // Selects the first match; with no matches nothing ends up selected, so
                    // confirm reports the empty selection.
                    lsEmployee.setSelectedIndex(0);
                });

            }
        });
    }

    /**
     * Stores the default and the callback before constructing, because contentPanel reads the
     * default and the confirm button reads the callback. A null callback fails here at once; a
     * null default just means no preselection.
     */
    public static void loadDialog(User defaultSelected, Function<User, Boolean> callback) {
        Objects.requireNonNull(callback, "callback");
        SelectMemberEmployeeDialog.defaultSelected = defaultSelected;
        SelectMemberEmployeeDialog.callback = callback;
        new SelectMemberEmployeeDialog();
    }

    public static void loadDialog(Function<User, Boolean> callback) {
        // Preselects the user of the current session.
        loadDialog(Session.currentSession().getUser(), callback);
    }

    /**
     * A User copy whose identity is its id: it equals any User with the same id and hashes the
     * same way, so lookups with a plain User work. It renders as code/nickname, e.g. "1002/Zhang".
     */
    class UserOption extends User {
        @Override
        public String toString() {
            return "" + super.getCode() + "/" + super.getNickname();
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
            if (!(obj instanceof User)) {
                return false;
            }
            return this == obj || getId().equals(((User) obj).getId());
        }
    }

    /**
     * Read-only list model over the given list, which it holds without copying; it never fires
     * change events, so updates are made by replacing the whole model.
     */
    class UserListModel extends AbstractListModel<UserOption> {

        private List<UserOption> data ;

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
     * Builds a fresh row panel for each cell. The panel is white, or the configured selection
     * colour when the cell is selected or focused, with the code in a 100-pixel label and the
     * nickname in a 160-pixel one.
     */
    class UserListCellRenderer implements ListCellRenderer {

        private JLabel createLable(String text, Integer width) {
            JLabel label = new JLabel();
            label.setText(text);
            // Padding of 5 on top, left and bottom and 10 on the right separates the two columns.
            label.setBorder(new EmptyBorder(5,5,5,10));
            if (null != width) {
                label.setPreferredSize(new Dimension(width, 16));
            }
            return label;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The cast assumes every list element is a UserOption, which holds because only
            // UserListModel feeds this list.
            UserOption userOption = (UserOption) value;

            JPanel panel = new JPanel();
            panel.setBackground(Color.WHITE);
            if (isSelected || cellHasFocus) {
                panel.setBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);
            }
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));

            //编号
            panel.add(createLable(userOption.getCode(), 100));
            //名称
            panel.add(createLable(userOption.getNickname(), 160));

            return panel;
        }

    }


}
