/*
 * Shows a searchable list of company records of one contact type (supplier or customer) and passes
 * the chosen record to a callback supplied by the caller. loadDialog first stores the callback,
 * the record to preselect and the contact type in static fields, then builds the dialog.
 * contentPanel loads the records and wraps each one in a UserOption, and pack moves the selection
 * onto the preselected record. Typing in the search field swaps in a filtered list, and the arrow
 * keys move the selection while focus stays in that field. Add and Edit open AddCompanyDialog,
 * save through the company service and patch the lists in place; Confirm hands the selection to
 * the callback.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

import org.springframework.beans.BeanUtils;

public class SelectCompanyDialog extends JBaseDialog {
    private static String nameOrCode;
    /**
     * Holds two titles separated by a comma, and the constructor picks one by contactType: 0 takes
     * the first, 1 takes the second, and any other value throws ArrayIndexOutOfBoundsException.
     */
    private static String title = "选择供应商,选择客户";
    private static String add = "新增";
    private static String edit = "编辑";
    private static String delete = "清空";
    private static String confirm = "确定";
    /**
     * Static, so loadDialog must set it before construction; it chooses the title, the records
     * loaded, the message shown on an empty confirm, and the type passed to AddCompanyDialog.
     */
    private static int contactType;
    public static final String COMPONENT_NAME = SelectCompanyDialog.class.getSimpleName();
    /**
     * When false, the add button becomes a clear button that returns null to the callback, and the
     * edit button is hidden.
     */
    private boolean hasAdd;

    public SelectCompanyDialog(boolean hasAdd) {
        super(title.split(",")[contactType]);
        this.hasAdd = hasAdd;
        // Runs after hasAdd is assigned, so any overridden hook that initComponents reaches, such
        // as initBtnPanelLayout, sees the flag.
        super.initComponents();
    }

    @Override
    public void pack() {
        // Lays the dialog out first and only then moves the selection, overriding the index 0 that
        // contentPanel chose.
        super.pack();
        if (defaultSelected != null) {
            // Searches the full list by id; at this point the list model wraps that same list, so
            // the index found is valid in lsCompany. If nothing matches, the first row stays
            // selected.
            for (int i = 0; i < userOptionList.size(); i++) {
                if (userOptionList.get(i).getId().equals(defaultSelected.getId())) {
                    lsCompany.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    @Override
    protected Component contentPanel() {
        // Loads the records fresh each time the dialog opens; contactType picks which kind of
        // record is loaded.
        List<CompanyInfoDto> userList = StockSynchronized.getCompanyInfo(contactType);
        userOptionList = new ArrayList<>();
        for (CompanyInfoDto user : userList) {
            UserOption target = new UserOption();
            // Copies the matching bean properties into the subclass, so the list holds UserOption
            // instances that have their own toString and hashCode.
            BeanUtils.copyProperties(user, target);
            userOptionList.add(target);
        }

        JPanel contentPanel = new JPanel();
        contentPanel.setPreferredSize(new Dimension(750, 380));
        contentPanel.setMaximumSize(new Dimension(750, 380));
        txtSearch = new JPlaceholderText(nameOrCode);
        spCompany = new JScrollPane();
        lsCompany = new JList<>();
        // The model wraps userOptionList itself, not a copy, so until a search is typed, changes
        // to that list are what the JList shows.
        lsCompany.setModel(new UserListModel(userOptionList));
        lsCompany.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lsCompany.setFixedCellHeight(30);
        lsCompany.setFont(FontConfig.dialogFont);
        lsCompany.setCellRenderer(new UserListCellRenderer());
        // If the list is empty, JList ignores this index and nothing is selected.
        lsCompany.setSelectedIndex(0);
        spCompany.setViewportView(lsCompany);
        spCompany.setBorder(App.Swing.BUTTON_BORDER);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(spCompany, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                                        .addComponent(txtSearch))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(spCompany, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                .addContainerGap())
        );
        return contentPanel;
    }

    @Override
    protected void initBtnPanelLayout() {
        btnEdit = new JConfirmButton(edit);
        // Without add rights, the second button is relabelled as the clear action, and
        // bindListener makes it return null.
        if (this.hasAdd) {
            btnAdd = new JConfirmButton(add);
        } else {
            btnEdit.setVisible(false);
            btnAdd = new JConfirmButton(delete);
        }
        // btnConfirm, btnCancel and buttonPanel come from the base dialog, which has already
        // created them at this point.
        btnConfirm.setText(confirm);

        GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, Short.MAX_VALUE)
                                .addComponent(btnEdit, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30)
                                .addComponent(btnAdd, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnEdit, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
    }

    @Override
    public void bindHotKey() {
        // Enter confirms, Escape cancels, F6 edits and F5 adds.
        HotKeyConfig.bindHotKey(btnConfirm, COMPONENT_NAME + ".btnConfirm", 4, KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnCancel, COMPONENT_NAME + ".btnCancel", 4, KeyEvent.VK_ESCAPE, 0);
        HotKeyConfig.bindHotKey(btnEdit, COMPONENT_NAME + ".btnEdit", 4, KeyEvent.VK_F6, 0);
        HotKeyConfig.bindHotKey(btnAdd, COMPONENT_NAME + ".btnAdd", 4, KeyEvent.VK_F5, 0);
        // 上下方向键在列表中循环移动选中项
        HotKeyConfig.bindHotKey(txtSearch,
                event -> {
                    int size = lsCompany.getModel().getSize();
                    if (size == 0) {
                        return;
                    }
                    // Wraps around from the last row: with 5 rows and row 4 selected, 4 + 1 = 5
                    // and 5 % 5 = 0. With no selection, -1 + 1 selects row 0.
                    int index = lsCompany.getSelectedIndex() + 1;
                    index %= size;
                    lsCompany.setSelectedIndex(index);
                }
                , KeyEvent.VK_DOWN, 0);
        HotKeyConfig.bindHotKey(txtSearch,
                event -> {
                    // Wraps around from the top: with row 0 selected, or with no selection, the
                    // index falls below 0 and the last row is selected instead.
                    int index = lsCompany.getSelectedIndex() - 1;
                    if (index < 0) {
                        index = lsCompany.getModel().getSize() - 1;
                    }
                    lsCompany.setSelectedIndex(index);
                }
                , KeyEvent.VK_UP, 0);
    }

    @Override
    protected void bindListener() {
        super.bindListener();

        btnEdit.addActionListener(e -> {
            // In clear mode this button behaves like the clear button, sending null to the
            // callback and closing the dialog.
            if (!hasAdd) {
                callback.apply(null);
                dispose();
                return;
            }
            if (lsCompany.isSelectionEmpty()) {
                return;
            }
            int selectedIndex = lsCompany.getSelectedIndex();
            CompanyInfoDto selectedValue = lsCompany.getSelectedValue();
            // The editor works on a deep copy, so the row on show stays unchanged unless the save
            // succeeds.
            CompanyInfo deepCopy = Utils.deepCopy(selectedValue, CompanyInfo.class);
            AddCompanyDialog.loadDialog(this, contactType, deepCopy, item -> {
                // Puts the record's id back onto the item from the editor, so editCompanyInfo
                // updates the existing record.
                item.setId((deepCopy).getId());
                ServiceResult<CompanyInfo> result = GetSqlite.getInstance().getCompanyInfoService().editCompanyInfo(item);
                if (result.isSuccess()) {
                    item = result.getResult();
                    UserOption target = new UserOption();
                    BeanUtils.copyProperties(item, target);
                    // The edited row is replaced by identity in the full list and in the list on
                    // show, which is a filtered copy while a search is typed.
                    userOptionList.replaceAll(o -> o == selectedValue ? target : o);
                    ((UserListModel) lsCompany.getModel()).data.replaceAll(o -> o == selectedValue ? target : o);
                    // Keeps the edited row selected at the same position after its object has been
                    // swapped.
                    lsCompany.setSelectedIndex(selectedIndex);
                    // replaceAll on the backing lists fires no event, so the scroll pane is
                    // refreshed to repaint the replaced row.
                    spCompany.updateUI();
                    // The boolean tells AddCompanyDialog whether the save went through; a false
                    // result comes after the error message has been shown.
                    return true;
                }
                MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
                return false;
            });
        });

        //新增
        btnAdd.addActionListener(e -> {
            if (!hasAdd) {
                callback.apply(null);
                dispose();
                return;
            }

            // Uses the overload without a record, so the editor starts empty for a new entry.
            AddCompanyDialog.loadDialog(this, contactType, item -> {
                ServiceResult<CompanyInfo> result = GetSqlite.getInstance().getCompanyInfoService().addCompanyInfo(item);
                if (result.isSuccess()) {
                    item = result.getResult();
                    UserOption target = new UserOption();
                    BeanUtils.copyProperties(item, target);
                    // New records go to the top of the full list, and of the list on show while a
                    // search is typed, and become the selection.
                    userOptionList.add(0, target);
                    List<UserOption> shown = ((UserListModel) lsCompany.getModel()).data;
                    // When no search is active, the model wraps userOptionList itself, so adding
                    // the record a second time would show it twice.
                    if (shown != userOptionList) {
                        shown.add(0, target);
                    }
                    lsCompany.setSelectedIndex(0);
                    spCompany.updateUI();
                    return true;
                }
                MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
                return false;
            });
        });

        btnConfirm.addActionListener(e -> {
            // Confirm requires a selection; contactType 1 gets the client message and any other
            // type gets the company message.
            if (lsCompany.getSelectedValue() == null) {
                if (contactType == 1) {
                    MessageDialog.show(MessageConstant.MSG_CLIENT_NULL);
                } else {
                    MessageDialog.show(MessageConstant.MSG_COMPANY_NULL);
                }
                return;
            }
            // The dialog closes only when the callback accepts the value; if it returns false, the
            // dialog stays open so the user can choose again.
            if (callback.apply(lsCompany.getSelectedValue())) {
                dispose();
            }
        });


        // The Swing Timer repeats by default, so focus is pulled back to the search field every
        // second until dispose stops it.
        int delay = 1000; //milliseconds
        ActionListener taskPerformer = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SelectCompanyDialog.this.txtSearch.requestFocusInWindow();
            }
        };
        focusTimer = new javax.swing.Timer(delay, taskPerformer);
        focusTimer.start();

        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // The list rebuild is deferred until the current document event has been
                // delivered.
                SwingUtilities.invokeLater(
                        () -> {
                            String searchContent = txtSearch.getText().trim().toLowerCase();
                            // This local variable shadows the static list. It is either the full
                            // list itself (no search) or a new filtered copy, so the static list
                            // is never filtered.
                            List<UserOption> userOptionList = SelectCompanyDialog.userOptionList;
                            // Whitespace alone counts as empty after the trim, and the full list
                            // comes back.
                            if (Utils.isNotEmpty(searchContent)) {
                                userOptionList = userOptionList.stream()
                                        .filter(e1 -> txtSearchFiler(e1, searchContent))
                                        .collect(Collectors.toList());
                            }
                            lsCompany.setModel(new UserListModel(userOptionList));
                            // Each keystroke resets the selection to the first match; if there are
                            // no matches, nothing is selected.
                            lsCompany.setSelectedIndex(0);
                        }
                );
            }
        });
    }

    /**
     * 往来单位过滤函数
     */
    boolean txtSearchFiler(CompanyInfoDto companyInfoDto, String txt) {
        // Matches are case-insensitive substrings checked against four fields in turn. For
        // example, "cm" matches a company named "Acme".
        if (Utils.isEmpty(txt)) {
            return true;
        }
        txt = txt.toLowerCase();
        if (companyInfoDto.getCompanyName().toLowerCase().contains(txt)) {
            return true;
        }
        // Pinyin can be null or empty on records that have not yet been painted; the cell renderer
        // fills it in on the option the first time the row is drawn.
        if (companyInfoDto.getPinyin() != null && companyInfoDto.getPinyin().toLowerCase().contains(txt)) {
            return true;
        }
        if (companyInfoDto.getLinkMan() != null && companyInfoDto.getLinkMan().toLowerCase().contains(txt)) {
            return true;
        }
        if (companyInfoDto.getLinkManTel() != null && companyInfoDto.getLinkManTel().toLowerCase().contains(txt)) {
            return true;
        }
        return false;
    }


    /**
     * Stops the focus timer, which would otherwise keep firing and hold the closed dialog.
     */
    @Override
    public void dispose() {
        if (focusTimer != null) {
            focusTimer.stop();
        }
        super.dispose();
    }

    class UserOption extends CompanyInfoDto {
        @Override
        public String toString() {
            // Fields that are null appear as "null" in the joined text, for example
            // "Acme/null/null".
            return "" + super.getCompanyName() + '/' + super.getLinkMan() + '/' + super.getLinkManTel();
        }

        @Override
        public int hashCode() {
            // Hashes by id alone, so a null id throws NullPointerException here.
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
            if (this == obj)
                return true;

            return this.getId().equals(((User) obj).getId());
        }
    }

    class UserListModel extends AbstractListModel<UserOption> {
        /**
         * Holds whatever list it was given, with no copy. The outer class edits it directly, and
         * because no change events are fired, a repaint has to follow any such edit.
         */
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

    //列表项样式
    class UserListCellRenderer implements ListCellRenderer {
        /**
         * Label height is fixed at 16; when width is null the label keeps its natural width. The
         * right inset of 10 separates the columns.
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
            // A new panel is built for every cell on each paint, and rows that are selected or
            // focused get the highlight color.
            UserOption userOption = (UserOption) value;
            JPanel panel = new JPanel();
            panel.setBackground(Color.WHITE);
            if (isSelected || cellHasFocus) {
                panel.setBackground(ColorConfig.buttonSelectedColor);
            }
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            panel.add(createLable(userOption.getCompanyName(), 170));
            // Writes the derived initials back into the option, so later searches can match on
            // them.
            if (Utils.isEmpty(userOption.getPinyin())) {
                userOption.setPinyin(Utils.getPinYinHeadChar(userOption.getCompanyName()));
            }
            panel.add(createLable(userOption.getPinyin(), 100));
            panel.add(createLable(userOption.getLinkMan(), 100));
            panel.add(createLable(userOption.getLinkManTel(), 120));
            // Column widths are 170, 100, 100, 120 and 250; their sum, plus the insets, fills most
            // of the 750-wide content panel.
            panel.add(createLable(userOption.getAddress(), 250));
            return panel;
        }
    }

    private JTextField txtSearch;
    private JScrollPane spCompany;
    private JList<UserOption> lsCompany;
    private javax.swing.Timer focusTimer;
    private JButton btnAdd;
    private JButton btnEdit;

    /**
     * These are static, so only one dialog's state exists at a time, and opening another dialog
     * replaces the callback, the list and the preselection.
     */
    private static Function<CompanyInfoDto, Boolean> callback;
    private static List<UserOption> userOptionList;
    private static CompanyInfoDto defaultSelected;

    public static void loadDialog(int contactType, CompanyInfoDto companyInfo, Function<CompanyInfoDto, Boolean> callback) {
        // Every exit path except Cancel calls the callback, so a null callback is rejected before
        // anything is built.
        Objects.requireNonNull(callback, "callback");
        // Clears the previous dialog's list; contentPanel then loads a new list when the dialog is
        // built.
        SelectCompanyDialog.userOptionList = null;
        SelectCompanyDialog.defaultSelected = companyInfo;
        SelectCompanyDialog.callback = callback;
        SelectCompanyDialog.contactType = contactType;
        // This overload always enables add and edit.
        new SelectCompanyDialog(true);
    }

    public static void loadDialog(boolean hasAdd, int contactType, CompanyInfoDto companyInfo, Function<CompanyInfoDto, Boolean> callback) {
        Objects.requireNonNull(callback, "callback");
        SelectCompanyDialog.userOptionList = null;
        SelectCompanyDialog.defaultSelected = companyInfo;
        SelectCompanyDialog.callback = callback;
        SelectCompanyDialog.contactType = contactType;
        // Uses the same static setup as the three-argument form; hasAdd false opens the dialog in
        // clear mode.
        new SelectCompanyDialog(hasAdd);
    }
}
