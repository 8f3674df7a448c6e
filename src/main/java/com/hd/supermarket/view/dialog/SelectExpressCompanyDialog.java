/*
 * Shows a searchable single-choice list of express companies and hands the chosen one back to the
 * caller. loadDialog stores the default selection and both callbacks in static fields before it
 * constructs the dialog. contentPanel reads the companies from the express company service into
 * the static userOptionList, which pack, the search filter and the add action all share. Typing in
 * the search box rebuilds the list model from a filtered copy of that list, and Up and Down in the
 * box move the selection with wrap-around. Confirm passes the selection to the callback, and Clear
 * runs deleteCallback and closes.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.ExpressCompany;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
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
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

import org.springframework.beans.BeanUtils;

/**
 * 选择物流公司弹框
 */
public class SelectExpressCompanyDialog extends JBaseDialog {

    private static String nameOrCode;
    private static String title = "选择物流公司";
    private static String add = "新增";
    private static String delete = "清空";
    private static String confirm = "确定";
    /**
     * Prefix for the hotkey ids registered in bindHotKey, e.g.
     * "SelectExpressCompanyDialog.btnConfirm".
     */
    public final static String COMPONENT_NAME = SelectExpressCompanyDialog.class.getSimpleName();
    /**
     * Window that the mask layer is shown over and hidden from while this dialog is open.
     */
    private Window ownner;
    private JList<UserOption> lsCompany;
    private JScrollPane spCompany;
    private JTextField txtSearch;
    private JButton btnAdd;
    private JButton btnDelete;

    /**
     * Set by loadDialog; its result decides whether confirming closes the dialog.
     */
    private static Function<ExpressCompany, Boolean> callback;
    private static ICall deleteCallback;
    /**
     * Full, unfiltered company list; search results are separate lists, so clearing the search can
     * restore every entry from here.
     */
    private static List<UserOption> userOptionList;
    /**
     * Company to preselect in pack, matched by id; null leaves the first row selected.
     */
    private static ExpressCompany defaultSelected;


    public SelectExpressCompanyDialog(Window ownner) {
        super(title);
        this.ownner = ownner;
        super.initComponents();
    }

    @Override
    protected void setMaskLayerVisible(boolean v) {
        if (v) {
            MaskLayerDialog.showing(ownner);
        } else {
            MaskLayerDialog.hidden(ownner);
        }
    }



    @Override
    public void pack() {
        super.pack();
        // Relies on contentPanel having already filled userOptionList; when no entry has the
        // default's id, the index 0 selection made in contentPanel stays.
        if (defaultSelected != null) {
            for (int i = 0; i < userOptionList.size(); i++) {
                if (userOptionList.get(i).getId().equals(defaultSelected.getId())) {
                    lsCompany.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    @Override
    protected Component contentPanel() {
        // Each ExpressCompany is copied property by property into a UserOption, so the list shows
        // the renderer's layout and the originals are not held by the list.
        List<ExpressCompany> userList = GetSqlite.getInstance().getExpressCompanyService().search();
        userOptionList = new ArrayList<>();
        for (ExpressCompany user : userList) {
            UserOption target = new UserOption();
            BeanUtils.copyProperties(user, target);
            userOptionList.add(target);
        }
        JPanel contentPanel = new JPanel();
        // Fixes the content area at 480 by 380; in the vertical group below, the search field
        // keeps a 35-pixel height and the scroll pane takes the remaining space.
        contentPanel.setPreferredSize(new Dimension(480, 380));
        contentPanel.setMaximumSize(new Dimension(480, 380));

        txtSearch = new JPlaceholderText(nameOrCode);
        spCompany = new JScrollPane();
        lsCompany = new JList<>();
        lsCompany.setModel(new UserListModel(userOptionList));
        lsCompany.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lsCompany.setFixedCellHeight(30);
        lsCompany.setFont(FontConfig.dialogFont);
        lsCompany.setCellRenderer(new UserListCellRenderer());
        // Selects the first row by default so confirm has a value even if the user never touches
        // the list.
        lsCompany.setSelectedIndex(0);

        spCompany.setViewportView(lsCompany);
        spCompany.setBorder(App.Swing.BUTTON_BORDER);
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(spCompany, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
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
                                .addComponent(spCompany, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                .addContainerGap()
                        )

        );
        return contentPanel;
    }

    @Override
    protected void initBtnPanelLayout() {
        btnAdd = new JConfirmButton(add);
        btnConfirm.setText(confirm);

        btnDelete = new JConfirmButton(delete);
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // Buttons run left to right as cancel, add, clear and confirm, each at least 80 wide; only
        // the gaps before add and clear can stretch.
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, Short.MAX_VALUE)
                                .addComponent(btnAdd, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, Short.MAX_VALUE)
                                .addComponent(btnDelete, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30)
                                .addComponent(btnConfirm, 80,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30)
                        )
        );

        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                                .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                                .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                                .addComponent(btnConfirm,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap()
                        )
        );
    }

    @Override
    public void bindHotKey() {
        // Enter confirms, Escape cancels, F5 opens the add dialog and Delete triggers clear.
        HotKeyConfig.bindHotKey(btnConfirm, COMPONENT_NAME + ".btnConfirm", 4, KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnCancel, COMPONENT_NAME + ".btnCancel", 4, KeyEvent.VK_ESCAPE, 0);
        HotKeyConfig.bindHotKey(btnAdd, COMPONENT_NAME + ".btnAdd", 4, KeyEvent.VK_F5, 0);
        HotKeyConfig.bindHotKey(btnDelete, COMPONENT_NAME + ".btnDelete", 4, KeyEvent.VK_DELETE, 0);
        // Down in the search box moves to the next row and wraps, e.g. with 5 rows and row 4
        // selected, (4 + 1) % 5 gives 0; with nothing selected, -1 + 1 gives row 0.
        HotKeyConfig.bindHotKey(txtSearch, e -> {
            int index = lsCompany.getSelectedIndex() + 1;
            int size = lsCompany.getModel().getSize();
            if (size == 0) {
                return;
            }
            //循环
            index = index % size;
            lsCompany.setSelectedIndex(index);
        }, KeyEvent.VK_DOWN, 0);
        // Up wraps from the first row to the last, e.g. with 5 rows and row 0 selected, -1 becomes
        // 5 - 1 = 4.
        HotKeyConfig.bindHotKey(txtSearch, e -> {
            int index = lsCompany.getSelectedIndex() - 1;
            //循环
            if (index < 0) {
                index = lsCompany.getModel().getSize() - 1;
            }
            lsCompany.setSelectedIndex(index);
        }, KeyEvent.VK_UP, 0);
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // Clear hands control to the caller through deleteCallback and then closes without calling
        // the confirm callback.
        btnDelete.addActionListener(e -> {
            SelectExpressCompanyDialog.deleteCallback.call();
            dispose();
        });
        btnAdd.addActionListener(e -> {
            // The lambda's boolean result goes back to AddExpressCompanyDialog: true after a
            // successful save, false after the save error message.
            AddExpressCompanyDialog.loadDialog(companyInfo -> {
                ServiceResult<ExpressCompany> result = GetSqlite.getInstance().getExpressCompanyService().addRemote(companyInfo);
                if (result.isSuccess()) {
                    companyInfo = result.getResult();
                    UserOption target = new UserOption();
                    BeanUtils.copyProperties(companyInfo, target);
                    // The new company goes to the front of the master list and is selected; the
                    // search text is cleared first so the list is not left showing a filter the
                    // new entry may not match.
                    userOptionList.add(0, target);
                    txtSearch.setText("");
                    lsCompany.setModel(new UserListModel(userOptionList));
                    lsCompany.setSelectedIndex(0);
                    spCompany.updateUI();
                    return true;
                }
                MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
                return false;
            });
        });
        btnConfirm.addActionListener(e -> {
            if (lsCompany.getSelectedValue() == null) {
                MessageDialog.show(MessageConstant.MSG_EXPRESS_COMPANY_NULL);
                return;
            }
            // Closing happens only when the callback returns true, so the caller can keep the
            // dialog open by returning false.
            if (callback.apply(lsCompany.getSelectedValue())) {
                dispose();
            }
        });
        // 延迟让搜索框获取焦点
        int delay = 1000;
        //Create a timer.
        ActionListener taskPerformer = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtSearch.requestFocusInWindow();
            }
        };
        // A one-shot timer: setRepeats(false) makes it request focus once after 1000 ms rather
        // than every second.
        Timer focusTimer = new Timer(delay, taskPerformer);
        focusTimer.setRepeats(false);
        focusTimer.start();

        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // Filtering runs later on the event thread; the local userOptionList shadows the
                // static field, so the master list itself is never replaced by a filtered copy.
                SwingUtilities.invokeLater(() -> {
                    String searchContent = txtSearch.getText().trim().toLowerCase();
                    List<UserOption> userOptionList = SelectExpressCompanyDialog.userOptionList;
                    // Text that is empty after trimming shows the whole master list again;
                    // otherwise a new list holds only the matching entries.
                    if (Utils.isNotEmpty(searchContent)) {
                        userOptionList = userOptionList.stream().filter(option -> txtSearchFiler(option, searchContent)).collect(Collectors.toList());
                    }
                    lsCompany.setModel(new UserListModel(userOptionList));
                    // Resets the selection to the first row after every change, so Up, Down and
                    // confirm start from the top of the new results.
                    lsCompany.setSelectedIndex(0);
                });
            }
        });
    }

    /**
     * Case-insensitive substring match, checked in order against company name, pinyin, link man
     * and link man phone; the first hit returns true, e.g. "138" matches a company whose phone
     * contains 138 even if its name does not.
     */
    boolean txtSearchFiler(ExpressCompany companyInfoDto, String txt) {
        if (Utils.isEmpty(txt)) {
            return true;
        }
        txt = txt.toLowerCase();
        if (companyInfoDto.getCompanyName().toLowerCase().contains(txt)) {
            return true;
        }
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
     * 加载对话框
     */
    public static void loadDialog(Window ownner, ExpressCompany companyInfo, Function<ExpressCompany, Boolean> callback, ICall deleteCallback) {
        // Both callbacks are required up front because the button listeners call them without null
        // checks.
        Objects.requireNonNull(callback, "callback");
        Objects.requireNonNull(deleteCallback, "deleteCallback");
        // Static state must be set before the constructor runs, since building the dialog reads
        // it.
        SelectExpressCompanyDialog.defaultSelected = companyInfo;
        SelectExpressCompanyDialog.callback = callback;
        SelectExpressCompanyDialog.deleteCallback = deleteCallback;
        new SelectExpressCompanyDialog(ownner);
    }


    /**
     * List element type: an ExpressCompany whose toString is its company name, giving "null" when
     * the name is null because of the "" + concatenation.
     */
    class UserOption extends ExpressCompany {

        @Override
        public String toString() {
            return "" + super.getCompanyName();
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
            return this == obj || this.getId().equals(((User) obj).getId());
        }
    }

    /**
     * Wraps the given list as-is and fires no change events, so callers install a new model after
     * changing the list, as the add and search code do.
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

    class UserListCellRenderer implements ListCellRenderer {
        /**
         * Labels get a 5/5/5/10 empty border; a null width leaves the preferred size to the label,
         * otherwise it is that width by 16 high.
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
            // A new white panel per cell, switched to the selected colour when the row is selected
            // or has focus, showing the company name in a 170-wide label.
            JPanel panel = new JPanel();
            panel.setBackground(Color.WHITE);
            if (isSelected || cellHasFocus) {
                panel.setBackground(ColorConfig.buttonSelectedColor);
            }
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            panel.add(createLable(userOption.getCompanyName(), 170));
            // Fills a missing pinyin from the company name when the row is rendered, which lets
            // txtSearchFiler match on pinyin for that entry afterwards.
            if (Utils.isEmpty(userOption.getPinyin())) {
                userOption.setPinyin(Utils.getPinYinHeadChar(userOption.getCompanyName()));
            }
            return panel;
        }
    }

}
