/*
 * Adds or edits one employee in a Swing dialog that has a basic-info tab and four permission tabs:
 * module, POS, member and stock documents. A static loadDialog call sets the add or edit mode
 * before construction. pack then loads either the user or the next free code, and validateIdentiy
 * compares the session user's identity with the target's to lock or cap controls through
 * setIdentiyDisable. Permission check boxes are named after UserThronesEntity properties,
 * sometimes with a column suffix, and are read and written by name through Utils.getProperties and
 * Utils.setProperties. Confirm runs validate, builds a UserDto with initUser and saves it on a
 * worker thread; on success it reloads EmployeePanel and closes the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.UserDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.EmployeePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * One dialog class serves both add mode (operateType 0) and edit mode (operateType 1). The title
 * comes from titles[operateType] in the constructor, so the static mode must already be set when
 * the instance is created, which each loadDialog overload does.
 */
public class EmployeeEditDialog extends JBaseDialog {

    static String addEmployee = "新增员工";
    static String editEmployee = "修改员工";
    static String userCode = "编号";
    static String userInfo = "基本资料";
    static String userThrones = "操作权限";
    static String male = "男";
    static String female = "女";
    static String normal = "正常";
    static String suspended = "暂停";
    static String deleted = "删除";
    static String education = "学历";
    static String mobile = "手机号";
    static String nativePlace = "籍贯";
    static String qq = "QQ";
    static String nickName = "用户名";
    static String nation = "民族";
    static String password = "登入密码";
    static String wechat = "微信号";
    static String identity = "身份";
    /**
     * Identity to preselect for a new employee. It is set by the add overloads of loadDialog and
     * passed to validateIdentiy from pack, where null is treated as 5.
     */
    private static Integer defaultIdentity = null;
    static String gender = "性别";
    static String status = "状态";
    static String birthday = "出生年月";
    static String idCard = "ID卡号";
    static String permissionSetup = "选择权限";
    static String discountLimit = "优惠折扣下限";
    static String editpriceLimit = " 修改价格上限";
    static String privilegeLimit = " 优惠金额上限";
    static String editprice = "修改价格";
    static String discount = "折扣";
    static String givefood = "赠送";
    static String backfood = "退货";
    static String delOrder = "删单";
    static String intoYunPos = "登录云POS管家";
    static String privilege = "手动优惠";
    static String employee5 = "员工";
    static String employee2 = "店长";
    static String employee1 = "老板";

    /**
     * 0未知1小学2初中3高中4大专5本科6硕士7博士
     */
    static String eduUknown = "未知";
    static String primarySchool = "小学";
    static String middleSchool = "初中";
    static String highSchool = "高中";
    static String juniorCollege = "大专";
    static String bachelor = "本科";
    static String master = "硕士";
    static String doctor = "博士";
    /**
     * Shared by every label made through createLabel and by the gender and status radio buttons.
     */
    private Font font = FontConfig.employeeEditDialogFont;

    /**
     * 0 means add and 1 means edit. Because it is static, it is read by the constructors, pack,
     * initUser, validate and the confirm handler, including from the worker thread after the DTO
     * is built.
     */
    static int operateType;
    /**
     * Indexed by operateType to choose the dialog title.
     */
    static String[] titles = new String[]{addEmployee, editEmployee};

    /**
     * Code and mobile of the user last loaded in edit mode. initUser compares the form against
     * them to decide whether to send a changed mobile and whether to trim the code. Both are
     * static and loadDialog does not clear them.
     */
    static String currentCode;

    static String currentMobile;
    /**
     * Primary key of the user being edited; it is null in add mode. It is compared with the
     * session user id to detect self-editing in validateIdentiy, validate and initUser.
     */
    private Long userId = null;
    /**
     * Id of the edited user's existing permission row, found in pack. initUserThronesSaleModule
     * copies it into the DTO's permission entity. It stays null for new users and for users
     * without a row.
     */
    private Long userThronesId = null;

    /**
     * Walks the panel recursively through nested JPanels. With a null entity it locks everything:
     * the confirm button is turned off, text fields become read-only and lose their mouse
     * listeners, and radio buttons, check boxes, date pickers and combo boxes are disabled. With
     * an entity, text fields are left alone and each named toggle is enabled only when that entity
     * grants the matching permission. Used with the session user's rights, this keeps an editor
     * from granting rights they lack.
     */
    public void setIdentiyDisable(JComponent panel, UserThronesEntity entity) {
        if (entity == null) {
            btnConfirm.setEnabled(false);
        }
        for (Component component : panel.getComponents()) {

            // Only JPanel children are descended into. A JTabbedPane passed as the root is
            // iterated directly, so its tab panels are reached at the first level.
            if (component instanceof JPanel) {
                setIdentiyDisable((JComponent) component, entity);
            }
            if (component instanceof JTextField) {
                if (entity != null) {
                    continue;
                }
                ((JTextField) component).setEditable(false);
                // Removing the listeners means clicks on the field do nothing, in addition to it
                // being read-only.
                for (MouseListener mouseListener : ((JTextField) component).getMouseListeners()) {
                    ((JTextField) component).removeMouseListener(mouseListener);
                }
            }
            if (component instanceof JRadioButton || component instanceof JCheckBox || component instanceof JDatePicker || component instanceof JComboBox){
                if(entity == null){
                    component.setEnabled(false);
                }else{
                    // A component name has the form property or property_index. For example,
                    // "stockCaiGouRuKu_2" gives property stockCaiGouRuKu and column 2. Unnamed
                    // components are skipped, and so is a property the entity does not return,
                    // because getProperties then yields the null default.
                    String name = component.getName();
                    if(Utils.isNotEmpty(name)){
                        String [] nameList = name.split("_");
                        Object value = Utils.getProperties(entity,nameList[0], null);
                        if(value != null){

                                // A list of seven comma-separated flags has exactly 13 characters
                                // ("1,1,1,1,1,1,1".length()), so only values of that exact shape
                                // are read per column. Example: value "1,0,1,1,1,1,1" with suffix
                                // _1 disables and unticks the box, because valueList[1] is "0".
                                if(nameList.length == 2 && value instanceof String && ((String) value).length() == "1,1,1,1,1,1,1".length()){
                                    String [] valueList = ((String) value).split(",");
                                    Integer index = Integer.valueOf(nameList[1]);
                                        component.setEnabled(valueList[index].equals("1"));
                                       if(!component.isEnabled()){
                                           ((JCheckBox) component).setSelected(false);
                                       }

                                }else if(value instanceof Integer){
                                    // A plain Integer permission enables the box only when it
                                    // equals 1. A box that ends up disabled is also unticked, so
                                    // it is saved as not granted.
                                    component.setEnabled( value.equals(1));
                                    if(!component.isEnabled()){
                                        ((JCheckBox) component).setSelected(false);
                                    }
                                }

                        }
                    }
                }
            }
        }
    }

    /**
     * Decides what the session user may change for this employee and restricts the form to match.
     * Null or 0 identities on either side count as 5. A smaller number outranks a larger one here:
     * identity 1 can edit everyone, and any other user can edit only users with a larger identity
     * number. Editing oneself is handled separately below.
     */
    private void validateIdentiy(Integer identity) {
        if (identity == null || identity == 0) {
            identity = 5;
        }
        Integer curIndentity = Session.currentSession().getUser().getIdentity();
        if (curIndentity == null || curIndentity == 0) {
            curIndentity = 5;
        }
        // Example: editor 2 on target 5 gives 2 < 5, so the form is editable. Editor 2 on target 2
        // or 1 is not. The self-edit term makes the value true here, but the next block forces it
        // back to false.
        isEditable = (curIndentity == 1) || (curIndentity < identity) || Session.currentSession().getUserId().equals(userId);
        // Self-edit: the basic-info tab stays usable, while every permission tab is locked
        // completely, so users cannot change their own rights.
        if (Session.currentSession().getUserId().equals(userId)) {
            isEditable = false;
            for (Component component : contentTabbedPane.getComponents()) {
                if (component == panelUser) {
                    continue;
                } else {
                    setIdentiyDisable((JComponent) component, null);
                }
            }
        } else {
            // If the editor does not outrank the target, the whole tab pane is locked, basic info
            // included. Passing the null entity also disables the confirm button.
            if (!isEditable) {
                setIdentiyDisable(contentTabbedPane, null);
            } else {
                // If the form is editable and the editor is not identity 1, the permission tabs
                // are capped by the editor's own session rights. Identity 1 keeps every box as
                // created.
                if (curIndentity != 1) {
                    for (Component component : contentTabbedPane.getComponents()) {
                        if (component == panelUser) {
                            continue;
                        } else {
                            setIdentiyDisable((JComponent) component, Session.currentSession().getUserThrones());
                        }
                    }
                }
            }
        }


        // Preselects the item whose int value equals the normalized identity. With the model 5, 2,
        // 1 built in createUserPanel, a null identity selects the item with value 5.
        for (int i = 0; i < comboIdentity.getItemCount(); i++) {
            if (comboIdentity.getItemAt(i).getIntValue().equals(identity)) {
                comboIdentity.setSelectedIndex(i);
                break;
            }
        }
        // A user cannot change their own identity.
        if (Session.currentSession().getUserId().equals(userId)) {
            comboIdentity.setEnabled(false);
        }
        // For an editor other than identity 1, the combo is rebuilt to hold only the first item,
        // in model order, whose value is larger than the editor's own. Example: an editor with
        // identity 2 and the model 5, 2, 1 keeps only 5.
        if (comboIdentity.isEnabled() && curIndentity > 1) {
            List<JOption> options = new ArrayList<>();
            for (int i = 0; i < comboIdentity.getItemCount(); i++) {
                if (comboIdentity.getItemAt(i).getIntValue() > curIndentity) {
                    options.add(comboIdentity.getItemAt(i));
                    break;
                }
            }
            comboIdentity.removeAllItems();
            for (JOption option : options) {
                comboIdentity.addItem(option);
            }
        }

    }

    /**
     * Set by validateIdentiy. pack and the tab initialisers use it to re-enable boxes that the
     * edited user already holds. It is true until validateIdentiy runs.
     */
    private boolean isEditable = true;

    /**
     * Opens the dialog in add mode with no preset identity. The static fields are assigned before
     * new because the constructor reads them.
     */
    public static void loadDialog() {
        operateType = 0;
        defaultIdentity = null;
        new EmployeeEditDialog();
    }

    /**
     * Add mode with a preset identity, for example 2 to start the identity combo on the item with
     * value 2.
     */
    public static void loadDialog(Integer defaultIdentity) {
        operateType = 0;
        EmployeeEditDialog.defaultIdentity = defaultIdentity;
        new EmployeeEditDialog();
    }

    /**
     * Edit mode for the user with this id. defaultIdentity is left unchanged because the edit path
     * in pack does not read it.
     */
    public static void loadDialog(Long id) {
        operateType = 1;
        new EmployeeEditDialog(id);
    }

    /**
     * Both constructors clear userThronesId before calling initComponents. The user's data is
     * filled in later, in pack.
     */
    private EmployeeEditDialog(Long userId) {
        super(titles[operateType]);
        this.userId = userId;
        this.userThronesId = null;
        initComponents();
    }

    private EmployeeEditDialog() {
        super(titles[operateType]);
        this.userId = null;
        this.userThronesId = null;
        initComponents();
    }


    /**
     * Lets the base class size the dialog, then fills it. Edit mode loads the user and their
     * permission row, applies the rank rules, then sets the fields. Add mode asks the user service
     * for the next code and seeds permissions from a copy of the session user's rights. In both
     * modes the module, member and stock tabs are initialised last from the resulting entity.
     */
    @Override
    public void pack() {
        super.pack();
        {
            UserThronesEntity userThronesEntity = null;
            if (userId != null && operateType == 1) {
                User editedUser = GetSqlite.getInstance().getUserService().selectByPrimaryKey(userId);
                Integer identity = editedUser.getIdentity();
                // validateIdentiy runs before the fields are filled, so the setEditable and
                // setEnabled calls below override its locks for those particular controls.
                validateIdentiy(identity);
                // The user id is kept in the code field's name. initUser reads it back from there
                // as the DTO id in edit mode.
                txtUserCode.setName(editedUser.getId().toString());
                txtMobile.setName(editedUser.getPassword());
                txtUserCode.setText(editedUser.getCode());
                textNickname.setText(editedUser.getNickname());
                txtMobile.setText(editedUser.getMobile());
                // Remembered so that initUser can tell whether these fields were changed.
                currentMobile = editedUser.getMobile();
                currentCode = editedUser.getCode();
                txtAddress.setText(editedUser.getAddress());
                txtQQ.setText(editedUser.getQq());
                txtNation.setText(editedUser.getNation());
                txtWechat.setText(editedUser.getWechat());
                jpfIdCardNo.setText(editedUser.getIdCardNo());
                // The stored education value is used directly as the combo index, matching the
                // order of the education options; null selects index 0.
                comboEduction.setSelectedIndex(editedUser.getEduction() == null ? 0 : editedUser.getEduction());
                // The password cannot be changed in edit mode. The mobile is editable only when
                // the target's identity is 5 or unset.
                txtMobile.setEditable(false);
                jpfPassword.setEditable(false);
                if (identity == null || identity == 5) {
                    txtMobile.setEditable(true);
                }


                dateBirthday.setFormats("yyyy-MM-dd");
                // The birthday is stored as a yyyy-MM-dd string, and initUser writes it back with
                // the same pattern.
                dateBirthday.setDates(DateUtils.dateStrToDate(editedUser.getBirthday(), "yyyy-MM-dd"));
                if (editedUser.getGendar() == null) {
                    editedUser.setGendar(0);
                }
                // Gendar 2 shows female. Any other value, including the null normalised to 0 just
                // above, shows male.
                if (editedUser.getGendar() == 2) {
                    radioFemale.setSelected(true);
                    radioMale.setSelected(false);
                } else {
                    radioMale.setSelected(true);
                    radioFemale.setSelected(false);
                }

                // The Utils.ONE status shows suspended, Utils.TWO shows deleted, and anything else
                // shows normal. initUser writes suspended as 1 and deleted as 2.
                if (Utils.ONE.equals(editedUser.getStatus())) {
                    radioNormal.setSelected(false);
                    radioSuspended.setSelected(true);
                    radioDeleted.setSelected(false);

                } else if (Utils.TWO.equals(editedUser.getStatus())) {

                    radioNormal.setSelected(false);
                    radioSuspended.setSelected(false);
                    radioDeleted.setSelected(true);
                } else {
                    radioNormal.setSelected(true);
                    radioSuspended.setSelected(false);
                    radioDeleted.setSelected(false);
                }


                // A user may have no permission row. In that case the POS fields keep the defaults
                // from createSaleModule, and the tab initialisers below receive null and skip
                // reading values.
                userThronesEntity = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(userId);
                if (userThronesEntity != null) {
                    userThronesId = userThronesEntity.getId();
                    // A null limit shows as an empty field, which initUserThronesSaleModule later
                    // saves as 0.
                    txtDiscount.setText(userThronesEntity.getDiscount() != null ? userThronesEntity.getDiscount().toString() : "");
                    checkIsEditprice.setSelected(Utils.ONE.equals(userThronesEntity.getIseditprice()));
                    txtEditPrice.setText(userThronesEntity.getEditprice() != null ? userThronesEntity.getEditprice().toString() : "");
                    // Called after the check box is set so that the edit-price limit's visibility
                    // matches the loaded value.
                    showEditPriceLimit();
                    checkIsPrivilege.setSelected(Utils.ONE.equals(userThronesEntity.getIsprivilege()));
                    textPrivilege.setText(userThronesEntity.getPrivilege() != null ? userThronesEntity.getPrivilege().toString() : "");

                    checkIsDiscount.setSelected(Utils.ONE.equals(userThronesEntity.getIsdiscount()));
                    checkIsGivefood.setSelected(Utils.ONE.equals(userThronesEntity.getGivefood()));
                    checkIsBackfood.setSelected(Utils.ONE.equals(userThronesEntity.getBackfood()));
                    checkIsDelOrder.setSelected(Utils.ONE.equals(userThronesEntity.getIsDelOrder()));
                    // Identities 1 and 2 always get this right, shown ticked and locked. Other
                    // identities show the stored value in an enabled box.
                    if (editedUser.getIdentity() != null && editedUser.getIdentity() < 3) {
                        checkIsIntoYunPos.setSelected(Boolean.TRUE);
                        checkIsIntoYunPos.setEnabled(Boolean.FALSE);
                    } else {
                        checkIsIntoYunPos.setSelected(Utils.ONE.equals(userThronesEntity.getIntoYunPos()));
                        checkIsIntoYunPos.setEnabled(Boolean.TRUE);
                    }

                    // setIdentiyDisable may have disabled this box for an editor who lacks the
                    // right; it is re-enabled when the edited user already holds it and the form
                    // is editable. The limit label, field and unit then follow the tick, and the
                    // field is editable only while the box is enabled.
                    if (isEditable && checkIsPrivilege.isSelected()) {
                        checkIsPrivilege.setEnabled(true);
                    }
                    lblPrivilegeLimit.setVisible(checkIsPrivilege.isSelected());
                    textPrivilege.setVisible(lblPrivilegeLimit.isVisible());
                    lblAmountUnit.setVisible(lblPrivilegeLimit.isVisible());
                    textPrivilege.setEditable(checkIsPrivilege.isEnabled());
                    // Same rule for the discount box, its floor field and its percent label.
                    if (isEditable && checkIsDiscount.isSelected()) {
                        checkIsDiscount.setEnabled(true);
                    }
                    llbDiscountLimit.setVisible(checkIsDiscount.isSelected());
                    txtDiscount.setVisible(llbDiscountLimit.isVisible());
                    txtDiscount.setEditable(checkIsDiscount.isEnabled());
                    lblbfb.setVisible(llbDiscountLimit.isVisible());
                }

            } else {


                // Add mode: the next code comes from the user service. On failure its message is
                // shown and the code field stays empty, which validate later rejects.
                ServiceResult<String> result = GetSqlite.getInstance().getUserService().getUserMaxCode();
                if (result.isSuccess()) {
                    String userMaxCode = result.getResult();
                    txtUserCode.setText(userMaxCode);
                } else {
                    MessageDialog.show(result.getMsg());
                }
                // A null default identity is treated as 5 inside validateIdentiy.
                validateIdentiy(defaultIdentity);
                // A new user's permissions start as a deep copy of the session user's, with both
                // ids cleared so the copy points at no user or row.
                userThronesEntity = Utils.deepCopy(Session.currentSession().getUserThrones());
                userThronesEntity.setUserId(null);
                userThronesEntity.setId(null);

            }
            // validateIdentiy has already set isEditable and disabled boxes before these calls,
            // and each initialiser checks that state when deciding what to re-enable.
            initPanelModule(userThronesEntity);
            initPanelMemberModule(userThronesEntity);
            initPanelStockModule(userThronesEntity);
        }


    }

    /**
     * Ticks each module box when the entity property of the same name is greater than zero. A
     * property that is missing defaults to 1, so its box is ticked. Ticked boxes are re-enabled
     * while the form is editable.
     */
    private void initPanelModule(UserThronesEntity userThronesEntity) {
        if (userThronesEntity != null) {
            for (JCheckBox checkBox : checkBoxModules) {
                checkBox.setSelected(Utils.greaterZero((Integer) Utils.getProperties(userThronesEntity, checkBox.getName(), 1)));
                if (isEditable && checkBox.isSelected()) {
                    checkBox.setEnabled(true);
                }
            }
        }
    }

    /**
     * Syncs the member select-all box. It is enabled when any member box is enabled, and ticked
     * when every enabled member box is ticked; disabled boxes are ignored. The loop stops at the
     * first enabled unticked box. With no enabled boxes it ends up disabled but ticked.
     */
    private void checkMemberAll() {
        boolean isSelected = true;
        boolean isEnable = false;
        for (JCheckBox checkBox : checkBoxMemberModules) {
            isEnable = isEnable || checkBox.isEnabled();
            if (checkBox.isEnabled()) {
                isSelected = isSelected && checkBox.isSelected();
                if (!isSelected && isEnable) {
                    break;
                }
            }
        }
        checkBoxMemberAll.setEnabled(isEnable);
        checkBoxMemberAll.setSelected(isSelected);
    }

    /**
     * One listener serves both directions. A click on a member box recomputes select-all, and a
     * click on select-all copies its state to every visible, enabled member box.
     */
    private void initPanelMemberModule(UserThronesEntity userThronesEntity) {
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() != checkBoxMemberAll) {
                    checkMemberAll();
                } else {
                    for (JCheckBox checkBox : checkBoxMemberModules) {
                        if (checkBox.isVisible() && checkBox.isEnabled()) {
                            checkBox.setSelected(checkBoxMemberAll.isSelected());
                        }
                    }
                }
            }
        };
        if (userThronesEntity != null) {
            for (JCheckBox checkBox : checkBoxMemberModules) {
                checkBox.setSelected(Utils.greaterZero((Integer) Utils.getProperties(userThronesEntity, checkBox.getName(), 1)));
                if (isEditable && checkBox.isSelected()) {
                    checkBox.setEnabled(true);
                }
                checkBox.addActionListener(actionListener);
            }
        }
        // Runs once after loading so that select-all starts consistent with the loaded boxes.
        checkMemberAll();
        checkBoxMemberAll.addActionListener(actionListener);

    }

    /**
     * Row 0 of panelStockItems holds one select-all box per column; each later row is one document
     * type with seven column boxes. The method loads the global and per-row flags and derives row
     * 0 and the row titles from them. It then wires listeners that keep the boxes, row titles, row
     * 0 and the master box consistent.
     */
    private void initPanelStockModule(UserThronesEntity userThronesEntity) {
        JPanel panelAll = panelStockItems[0];
        // Row-0 boxes start disabled and ticked. When an entity is given, the loop below
        // recomputes them per column.
        for (Component temp : panelAll.getComponents()) {
            temp.setEnabled(false);
            ((JCheckBox) temp).setSelected(true);
        }
        if (userThronesEntity != null) {
            /** 设置global  **/
            for (JCheckBox checkBox : checkBoxStockGlobal) {
                // Same rule as the module tab: a value above zero ticks the box, and a missing
                // property defaults to 1.
                checkBox.setSelected(Utils.greaterZero((Integer) Utils.getProperties(userThronesEntity, checkBox.getName(), 1)));
                if (isEditable && checkBox.isSelected()) {
                    checkBox.setEnabled(true);
                }
            }

            // Row 0 has one box per column, so its box count is the column count. Every row built
            // by createStockItemPanel has the same count.
            int length = panelAll.getComponents().length;

            for (int allIndex = 0; allIndex < length; allIndex++) {
                /**panelItem设置**/
                boolean isSelected = true;
                boolean isEnable = false;
                for (int itemIndex = 1; itemIndex < panelStockItems.length; itemIndex++) {
                    JPanel panel = panelStockItems[itemIndex];
                    String keyName = panel.getName();
                    // Each row's property is a comma-separated list with one flag per column, and
                    // defaults to all seven granted. Example: "1,0,1,1,1,1,1" unticks column 1 of
                    // that row.
                    String values  = (String) Utils.getProperties(userThronesEntity, keyName, "1,1,1,1,1,1,1");
                    JCheckBox itemCheckBox = (JCheckBox) panel.getComponents()[allIndex];
                    if(Utils.isNotEmpty(values)){
                        String [] valueArray = values.split(",");
                        itemCheckBox.setSelected("1".equals(valueArray[allIndex]));
                        if(isEditable && itemCheckBox.isSelected()){
                            itemCheckBox.setEnabled(true);
                        }
                    }
                    // Hidden columns are not counted. The row-0 box for a column is enabled when
                    // any visible box in that column is enabled, and ticked when all visible boxes
                    // are ticked.
                    if (itemCheckBox.isVisible()) {
                        isEnable = isEnable || itemCheckBox.isEnabled();
                        isSelected = isSelected && itemCheckBox.isSelected();
                    }
                }
                /**panelAll设置**/
                JCheckBox all = ((JCheckBox) panelAll.getComponents()[allIndex]);
                all.setEnabled(isEnable);
                all.setSelected(isSelected);


            }
        }
        /**单个checkBox注册监听事件**/
        ActionListener itemAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox checkBox = ((JCheckBox) (e.getSource()));
                {
                    // Column boxes are named row_index, so "stockCaiGouRuKu_3" gives index 3. A
                    // name that starts with STOCK_ALL marks a row-0 box.
                    int index = Integer.parseInt(checkBox.getName().split("_")[1]);
                    boolean isAll = checkBox.getName().startsWith(STOCK_ALL);
                    stockCheckAll(isAll, index, checkBox.isSelected());
                }
            }

        };

        // Registered on every box in every row, row 0 included.
        for (JPanel panel : panelStockItems) {
            for (Component component : panel.getComponents()) {
                ((JCheckBox) component).addActionListener(itemAction);
            }
        }

        /**panelItem注册监听事件**/
        ActionListener itemAllAction = new ActionListener() {

            // Handles a click on a row title. Each title has the same name as its row panel, set
            // in createStockModule, and that name is how the matching row is found.
            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox checkBox = ((JCheckBox) (e.getSource()));
                String name = checkBox.getName();
                {
                    boolean isAll = STOCK_ALL.equals(name);
                    // For a single row title, its state is copied to that row's visible, enabled
                    // boxes. If the title was unticked, every row-0 box is cleared as well.
                    if(!isAll){
                    for(JPanel panel:panelStockItems){
                        if(name.equals(panel.getName())){
                            for(Component component:panel.getComponents()){
                                if(component.isVisible() && component.isEnabled()){
                                    ((JCheckBox)component).setSelected(checkBox.isSelected());
                                }
                            }
                            break;
                        }
                    }
                    if(!checkBox.isSelected()){
                        for(Component component:panelStockItems[0].getComponents()){
                            ((JCheckBox)component).setSelected(false);
                        }
                    }
                    {
                        // The row-0 title is ticked only when every enabled title from row 1 on is
                        // ticked. In that case the enabled row-0 boxes are ticked too.
                        boolean isSelectd = true;
                        for(int j=1;j<checkBoxStockItemTitle.length;j++){
                            if(checkBoxStockItemTitle[j].isEnabled()){
                                isSelectd = isSelectd && checkBoxStockItemTitle[j].isSelected();
                                if(!isSelectd){
                                    break;
                                }
                            }
                        }
                        checkBoxStockItemTitle[0].setSelected(isSelectd);

                        if(isSelectd){
                            for(Component component:panelStockItems[0].getComponents()){
                                if(component.isEnabled()){
                                    ((JCheckBox)component).setSelected(isSelectd);
                                }
                            }
                        }
                    }


                    }else{

                        // For the row-0 title, its state is copied to every visible, enabled box
                        // in all rows and to every enabled, visible title, including itself.
                        for(JPanel panel:panelStockItems){
                            for(Component component:panel.getComponents()){
                                if(component.isVisible() && component.isEnabled()){
                                    ((JCheckBox)component).setSelected(checkBox.isSelected());
                                }
                            }

                        }

                        for(JCheckBox c:checkBoxStockItemTitle){
                            if(c.isEnabled() && c.isVisible()){
                                c.setSelected(checkBox.isSelected());
                            }
                        }

                    }
                    // Keeps the master box in line after either branch.
                    updateCheckBoxStockAll();
                }
            }
        };
        // Sets each title's initial state: enabled when any visible box in its row is enabled, and
        // ticked when all visible, enabled boxes are ticked. The loop breaks at the first enabled
        // unticked box. The title listener is attached only after this state is set.
        for (int i = 0; i < checkBoxStockItemTitle.length; i++) {
            JPanel panel = panelStockItems[i];
            boolean isSelected = true;
            boolean isEnable = false;
            for (Component component : panel.getComponents()) {
                if (component.isVisible()) {
                    isEnable = isEnable || component.isEnabled();
                    if (component.isEnabled()) {
                        isSelected = isSelected && ((JCheckBox) component).isSelected();
                        if (!isSelected && isEnable) {
                            break;
                        }
                    }
                }
            }
            checkBoxStockItemTitle[i].setEnabled(isEnable);
            checkBoxStockItemTitle[i].setSelected(isSelected);
            checkBoxStockItemTitle[i].addActionListener(itemAllAction);
        }
        /**所有单据权限事件**/
        final ActionListener allAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox checkBox = (JCheckBox) e.getSource();
                {
                    // The master box sets the enabled global boxes and the row-0 title to its own
                    // state. It then replays the event, with its source switched, on the row-0
                    // title's first action listener, so that the title's cascade over all rows
                    // runs.
                    if (checkBox == checkBoxStockALl) {
                        for (JCheckBox c : checkBoxStockGlobal) {
                            if (c.isEnabled()) {
                                c.setSelected(checkBox.isSelected());
                            }
                        }
                        if (checkBoxStockItemTitle[0].isEnabled()) {
                            checkBoxStockItemTitle[0].setSelected(checkBox.isSelected());
                        }
                        e.setSource(checkBoxStockItemTitle[0]);
                        checkBoxStockItemTitle[0].getActionListeners()[0].actionPerformed(e);

                    } else {
                        boolean isSelected = checkBoxStockItemTitle[0].isSelected();
                        if (isSelected) {
                            for (JCheckBox c : checkBoxStockGlobal) {
                                if (c.isEnabled()) {
                                    isSelected = isSelected && c.isSelected();
                                }
                            }
                        }
                        // Any other source sets the master box from the row-0 title and the
                        // enabled global boxes, as updateCheckBoxStockAll does.
                        checkBoxStockALl.setSelected(isSelected);
                    }


                }
            }

        };
        // The master state is derived once before its listener is attached.
        updateCheckBoxStockAll();
        checkBoxStockALl.addActionListener(allAction);


    }

    /**
     * Handles a single column box. A click in row 0 pushes its state down the column to every
     * enabled box in rows 1 and on. A click in any other row recomputes that column's row-0 box as
     * the AND of the column's visible, enabled boxes. Every row title, row 0's included, is then
     * recomputed from its row, followed by the master box. The isSelected parameter is reused as a
     * working variable.
     */
    private void stockCheckAll(boolean isAll, int index, Boolean isSelected) {
          if (isAll) {
            /**选择或者取消全部**/
            for (int i = 1; i < panelStockItems.length; i++) {
                JPanel panel = panelStockItems[i];
                if ((((JCheckBox) (panel.getComponent(index)))).isEnabled()) {
                    ((JCheckBox) (panel.getComponent(index))).setSelected(isSelected);
                }

            }
        } else {
            JPanel panelAll = panelStockItems[0];
            isSelected = true;
            for (int i = 1; i < panelStockItems.length; i++) {
                JCheckBox checkBoxIndex = ((JCheckBox) (panelStockItems[i].getComponent(index)));
                if(checkBoxIndex.isVisible() && checkBoxIndex.isEnabled()){
                    isSelected = isSelected && checkBoxIndex.isSelected();
                }
            }
            (((JCheckBox) (panelAll.getComponent(index)))).setSelected(isSelected);

        }

        // Example: if any visible, enabled box in row 3 is unticked, title 3 is unticked. Hidden
        // and disabled boxes are not counted.
        for (int i = 0; i < panelStockItems.length; i++) {
            isSelected = true;
            JPanel panel = panelStockItems[i];
            for (Component component : panel.getComponents()) {
                if (component.isVisible() && component.isEnabled()) {
                    isSelected = isSelected && ((JCheckBox) component).isSelected();
                    if(!isSelected){
                        break;
                    }
                }
            }
            checkBoxStockItemTitle[i].setSelected(isSelected);
        }
        updateCheckBoxStockAll();
    }

    /**
     * The master box is ticked only when the row-0 title is ticked and every enabled global box is
     * ticked. It is enabled when the row-0 title is enabled or, while that title is ticked, any
     * global box is enabled. The global boxes are not examined while the row-0 title is unticked.
     */
    private void updateCheckBoxStockAll() {
        boolean isSelected = checkBoxStockItemTitle[0].isSelected();
        boolean isEnable = checkBoxStockItemTitle[0].isEnabled();
        if (isSelected) {
            for (JCheckBox c : checkBoxStockGlobal) {
                isEnable = isEnable || c.isEnabled();
                if (c.isEnabled()) {
                    isSelected = isSelected && c.isSelected();
                }
            }
        }
        checkBoxStockALl.setSelected(isSelected);
        checkBoxStockALl.setEnabled(isEnable);
    }

    /**
     * Confirm flow: validate the form, build the DTO on the event thread, show the loading state,
     * then add or edit on a worker thread through ThreadTool. Messages are shown back on the event
     * thread. On success the employee list is reloaded and the dialog is closed.
     */
    @Override
    protected void bindListener() {
        super.bindListener();
        btnConfirm.addActionListener(e -> {
            if (!validate(operateType)) {
                return;
            }
            // The form is read on the event thread. Any exception from initUser's number
            // parsing is reported with a generic add or edit failure message.
            UserDto userEntity;
            try {
                userEntity = initUser();
            } catch (Exception ex) {
                ex.printStackTrace();
                MessageDialog.show(operateType == 0 ? MessageConstant.MSG_USER_ADD_FAILURE : MessageConstant.MSG_USER_EDIT_FAILURE);
                return;
            }
            // Disabled before the worker starts so that a second click cannot submit twice. Every
            // outcome below turns it back on.
            setBtnConfirmEnabled(false);
            ThreadTool.execute(() -> {
                try {
                    ServiceResult<UserDto> result = null;
                    // The message defaults to the add text and is replaced with the edit text on
                    // the edit path.
                    String msg = MessageConstant.MSG_USER_ADD_SUCCESS;
                    if (operateType == 0) {
                        result = GetSqlite.getInstance().getUserService().addUser(userEntity);
                    } else {
                        result = GetSqlite.getInstance().getUserService().editUser(userEntity);
                        msg = MessageConstant.MSG_USER_EDIT_SUCCESS;
                    }
                    final ServiceResult<UserDto> finalResult = result;
                    final String finalMsg = msg;
                    // Results are handed back with invokeLater so that Swing components are only
                    // touched on the event thread.
                    SwingUtilities.invokeLater(() -> {
                        if (finalResult.isSuccess()) {
                            MessageDialog.show(finalMsg);
                            EmployeePanel.getInstance().load();
                            dispose();
                        } else {
                            MessageDialog.show(finalResult.getMsg());
                        }
                        setBtnConfirmEnabled(true);
                    });


                } catch (Exception ex) {
                    // Any exception from the service call is reported with a generic add or edit
                    // failure message.
                    ex.printStackTrace();
                    SwingUtilities.invokeLater(() -> {
                        setBtnConfirmEnabled(true);
                        MessageDialog.show(operateType == 0 ? MessageConstant.MSG_USER_ADD_FAILURE : MessageConstant.MSG_USER_EDIT_FAILURE);
                    });
                }
            });
        });
    }

    /**
     * Every box created here starts ticked. Its name is the key used by Utils.getProperties,
     * Utils.setProperties and the listeners, and its preferred size is the given width by 35.
     */
    private JCheckBox createCheckBox(String title, String name, int with) {
         JCheckBox checkBox = new JCheckBox(title);
        checkBox.setName(name);
        checkBox.setSelected(true);
        checkBox.setPreferredSize(new Dimension(with, 35));
        return checkBox;
    }

    /**
     * Widths, gaps and row heights for the module and member panels. createStockModule uses its
     * own local height of 40 instead.
     */
    private int with = 100;
    private int gap = 5;
    int height = 45;
    private JCheckBox[] checkBoxModules;
    /**
     * Comma-separated lists of entity property names and their titles for the module tab, paired
     * by position. Both are static, and createPanelModule overwrites them with shorter lists when
     * the session is not the formal version.
     */
    private static String moduleNames = "saleModule,memberModule,reportModule,orderModule,stockModule";
    private static String moduleTitle = "销售模块,会员模块,报表模块,网店模块,单据模块";

    private JCheckBox[] checkBoxMemberModules;
    JCheckBox checkBoxMemberAll;
    /**
     * Builds the module tab: a title label followed by one box per module stacked vertically, each
     * named after its entity property.
     */
    private JPanel createPanelModule() {
        JPanel panel = new JPanel();

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        JLabel lblTitle = createLabel(permissionSetup, 0);
        GroupLayout.Group hGroup0 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.Group vGroup0 = layout.createSequentialGroup().addGap(gap);
        // In the non-formal version, orderModule and its title are dropped from both lists.
        if (!Session.currentSession().isFormalVersion()) {
            moduleNames = "saleModule,memberModule,reportModule,stockModule";
            moduleTitle = "销售模块,会员模块,报表模块,单据模块";

        }
        String[] titles = moduleTitle.split(",");
        String[] names = moduleNames.split(",");
        checkBoxModules = new JCheckBox[names.length];
        for (int i = 0; i < names.length; i++) {
            checkBoxModules[i] = createCheckBox(titles[i], names[i], 100);
            hGroup0.addGap(gap).addComponent(checkBoxModules[i], -2, with, -2);
            vGroup0.addComponent(checkBoxModules[i], -2, height, -2);
        }
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(gap * 2)
                .addComponent(lblTitle)
                .addGap(gap * 4)
                .addGroup(hGroup0)
        );

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(gap)
                .addComponent(lblTitle, -2, height, -2)
                .addGroup(vGroup0));

        return panel;
    }

    /**
     * 根据界面内容生成要保存的用户
     */
    private UserDto initUser() {
        // Builds the DTO to save from the form contents, after validate has passed. The POS limits
        // are parsed here. Permissions start as a deep copy of the session user's entity and are
        // then overwritten by each permission tab.
        UserDto userEntity = new UserDto();
        userEntity.setVersionType(Common.getUserVersionType());
        if (operateType == 1) {
            // The id was stored in the code field's name by pack.
            userEntity.setId(Long.valueOf(txtUserCode.getName()));
        }
        // The code is trimmed only when it matches the loaded code; a changed code is sent exactly
        // as typed.
        if (currentCode != null && !currentCode.equals(txtUserCode.getText())) {
            userEntity.setCode(txtUserCode.getText());
        } else {

            userEntity.setCode(txtUserCode.getText().trim());
        }
        // When adding, the mobile is always sent. When editing, it is sent only if it differs from
        // the loaded one and the field was editable; otherwise the DTO mobile stays unset.
        if ((currentMobile != null && !currentMobile.equals(txtMobile.getText()) && txtMobile.isEditable()) || operateType == 0) {
            userEntity.setMobile(txtMobile.getText());
        }

        // pack makes the password field read-only in edit mode, so only the add path reaches this.
        if (jpfPassword.isEditable()) {

            if (!Utils.isEmpty(jpfPassword.getPassword().toString())) {
                userEntity.setPassword(String.valueOf(jpfPassword.getPassword()));
            }
        }


        userEntity.setMerchantId(Session.currentSession().getMerchantId());
        userEntity.setShopId(Session.currentSession().getShopId());
        // Editing oneself keeps the session identity, matching the identity combo that is disabled
        // for self-edits.
        if (Session.currentSession().getUser().getId().equals(userEntity.getId())) {
            userEntity.setIdentity(Session.currentSession().getUser().getIdentity());
        } else {
            userEntity.setIdentity(comboIdentity.getSelectedItem().getIntValue());
        }

        userEntity.setNickname(textNickname.getText());
        userEntity.setAddress(txtAddress.getText());
        userEntity.setQq(txtQQ.getText());
        userEntity.setNation(txtNation.getText());
        userEntity.setWechat(txtWechat.getText());
        userEntity.setBirthday(DateUtils.dateToDateStr(dateBirthday.getDates(), "yyyy-MM-dd"));
        // Gendar 1 is male and 2 is female, the reverse of how pack reads it.
        userEntity.setGendar(radioMale.isSelected() ? 1 : 2);
        // Status 0 is normal, 1 suspended and 2 deleted; the button group allows only one of
        // these.
        userEntity.setStatus(0);
        if (radioSuspended.isSelected()) {
            userEntity.setStatus(1);
        }
        if (radioDeleted.isSelected()) {
            userEntity.setStatus(2);
        }
        userEntity.setIdCardNo(String.valueOf(jpfIdCardNo.getPassword()));
        // Education is saved as the combo index, the reverse of pack.
        userEntity.setEduction(comboEduction.getSelectedIndex());
        // The session rights are copied so that fields no tab covers keep the editor's values. The
        // id is cleared here and may be restored from userThronesId in the sale step.
        UserThronesEntity userThronesEntity = Utils.deepCopy(Session.currentSession().getUserThrones());
        userThronesEntity.setId(null);
        userThronesEntity.setUserId(userEntity.getId());

        // The sale step sets the row id and the POS flags and limits. The stock step also forces
        // review and reReview to 0.
        initUserThronesModule(userThronesEntity);
        initUserThronesSaleModule(userThronesEntity);
        initUserThronesStockModule(userThronesEntity);
        initUserThronesMemberModule(userThronesEntity);
        userEntity.setUserThronesEntity(userThronesEntity);
        return userEntity;
    }

    private void initUserThronesMemberModule(UserThronesEntity userThronesEntity) {
        for (JCheckBox checkBox : checkBoxMemberModules) {
            // Writes 1 or 0 to the entity property named by each member box.
            Utils.setProperties(userThronesEntity, checkBox.getName(), getCheckBoxValue(checkBox));
        }
    }

    private void initUserThronesModule(UserThronesEntity userThronesEntity) {
        for (JCheckBox checkBox : checkBoxModules) {
            // Writes 1 or 0 to the entity property named by each module box.
            Utils.setProperties(userThronesEntity, checkBox.getName(), getCheckBoxValue(checkBox));
        }
    }

    int getCheckBoxValue(JCheckBox checkBox){
        // A ticked box maps to 1 and an unticked one to 0.
        return checkBox.isSelected()?1:0;
    }

    /**
     * 单据权限
     *
     * @param userThronesEntity
     */
    private void initUserThronesStockModule(UserThronesEntity userThronesEntity) {
        /**
         * 首先处理全局
         */
        for (JCheckBox checkBox : checkBoxStockGlobal) {
            // Global stock rights, keyed by the box names from stockGlobalNames.
            Utils.setProperties(userThronesEntity, checkBox.getName(), getCheckBoxValue(checkBox));
        }
        // review and reReview are always saved as 0 from this dialog.
        userThronesEntity.setReview(0);
        userThronesEntity.setReReview(0);

        // Row 0 is skipped because it has no property of its own. Hidden and disabled boxes are
        // still written, using their current tick.
        for (int i = 1; i < panelStockItems.length; i++) {
            JPanel panel = panelStockItems[i];
            String values = "";
            for (Component component : panel.getComponents()) {
                // Example: ticks on, off, on, on, on, on, on build ",1,0,1,1,1,1,1". Dropping the
                // first character leaves "1,0,1,1,1,1,1", the format that initPanelStockModule and
                // setIdentiyDisable read.
                values += ("," + getCheckBoxValue((JCheckBox) component));
            }
            values = values.substring(1);
            Utils.setProperties(userThronesEntity, panel.getName(), values);
        }
    }

    /**
     * POS权限
     *
     * @param userThronesEntity
     */
    private void initUserThronesSaleModule(UserThronesEntity userThronesEntity) {
        if (userThronesId != null) {
            // Reuses the permission row id found in pack. For a new user it stays null, as set in
            // initUser.
            userThronesEntity.setId(userThronesId);
        }
        userThronesEntity.setIsdiscount(getCheckBoxValue(checkIsDiscount));
        userThronesEntity.setIseditprice(getCheckBoxValue(checkIsEditprice));
        userThronesEntity.setIsprivilege(getCheckBoxValue(checkIsPrivilege));
        userThronesEntity.setGivefood(getCheckBoxValue(checkIsGivefood));
        userThronesEntity.setBackfood(getCheckBoxValue(checkIsBackfood));
        userThronesEntity.setIsDelOrder(getCheckBoxValue(checkIsDelOrder));
        userThronesEntity.setIntoYunPos(getCheckBoxValue(checkIsIntoYunPos));
        // Empty text is saved as 0. These fields are read even while hidden by their unticked
        // boxes.
        userThronesEntity.setDiscount(Integer.valueOf(txtDiscount.getText().length() != 0 ? txtDiscount.getText() : "0"));
        userThronesEntity.setEditprice(Integer.valueOf(txtEditPrice.getText().length() != 0 ? txtEditPrice.getText() : "0"));
        userThronesEntity.setPrivilege(Integer.valueOf(textPrivilege.getText().length() != 0 ? textPrivilege.getText() : "0"));
    }

    /**
     * While disabled, the button shows only the loading image from /images/. Enabling it clears
     * the icon and restores the text.
     */
    private void setBtnConfirmEnabled(boolean isEnable) {
        if (isEnable) {
            btnConfirm.setIcon(null);
            btnConfirm.setText("确定");
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
            btnConfirm.setText("");
            btnConfirm.setIcon(Utils.getImageIcon("/images/".concat("loading-2.gif")));
        }
    }

    /**
     * Runs its checks in a fixed order; the first failure shows its message and returns false. The
     * code must be non-empty and numeric. The mobile and ID card are optional but must match their
     * format when given. The user name is required, and a password is required only when adding.
     */
    private boolean validate(int operateType) {


        if (txtUserCode.getText().length() == 0) {
            MessageDialog.show("编号不能为空");
            return false;
        }
        if (!Utils.isNumber(txtUserCode.getText())) {
            MessageDialog.show("编号只能为数字");
            return false;
        }
        // The privilege limit is checked only when its box is enabled and ticked and text is
        // present. Unless editing themselves or holding the Utils.ONE identity, the editor cannot
        // exceed their own session limit; for example, a limit of 500 rejects 600.
        if (checkIsPrivilege.isEnabled() && checkIsPrivilege.isSelected() && Utils.isNotEmpty(textPrivilege.getText())) {
            if (!Utils.isNumber(textPrivilege.getText())) {
                MessageDialog.show(MessageConstant.MSG_INPUT_NUMBER);
                return false;
            }
            int value = Integer.parseInt(textPrivilege.getText());
            if (value < 0) {
                MessageDialog.show(MessageConstant.MSG_PRIVILEGE_LT_ZERO);
                return false;
            }
            if (!Session.currentSession().getUserId().equals(userId) && !Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
                UserThronesEntity entity = Session.currentSession().getUserThrones();
                if (value > entity.getPrivilege()) {
                    MessageDialog.show(String.format(MessageConstant.MSG_LIMIT_PRIVILEGE, entity.getPrivilege()));
                    return false;
                }
            }

        }
        // The discount acts as a floor. Unless editing themselves or holding the Utils.ONE
        // identity, the editor cannot set a value below their own discount; for example, 80
        // rejects 70. Every value must also lie between 0 and 100.
        if (checkIsDiscount.isEnabled() && checkIsDiscount.isSelected() && Utils.isNotEmpty(txtDiscount.getText())) {
            if (!Utils.isNumber(txtDiscount.getText())) {
                MessageDialog.show(MessageConstant.MSG_ALOW_0_TO_100);
                return false;
            }
            int value = Integer.parseInt(txtDiscount.getText());
            if (!Session.currentSession().getUserId().equals(userId) && !Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
                UserThronesEntity entity = Session.currentSession().getUserThrones();
                if (value < entity.getDiscount()) {
                    MessageDialog.show(String.format(MessageConstant.MSG_LIMIT_DISCOUNT, entity.getDiscount()));
                    return false;
                }
            }
            if (value < 0 || value > 100) {
                MessageDialog.show(MessageConstant.MSG_ALOW_0_TO_100);
                return false;

            }
        }
        // Only a non-empty ID card number is checked, and it must be numeric.
        if (jpfIdCardNo.getPassword().length > 0) {
            if (!Utils.isNumber(String.valueOf(jpfIdCardNo.getPassword()))) {
                MessageDialog.show("ID卡号只能为整数");
                return false;
            }

        }
        if (txtMobile.getText().length() > 0) {
            // Accepts exactly eleven digits starting with 1: a literal 1, one digit, then nine
            // more.
            Pattern p = Pattern.compile("^[1][0-9][0-9]{9}$"); // 验证手机号
            Matcher m = p.matcher(txtMobile.getText());
            boolean isMatch = m.matches();
            if (!isMatch) {
                MessageDialog.show("手机号格式错误");
                return false;
            }

        }
        if (textNickname.getText().length() == 0) {
            MessageDialog.show("用户名不能为空");
            return false;
        }
        if (operateType == 0) {
            if (jpfPassword.getPassword().length == 0) {
                MessageDialog.show("密码不能为空");
                return false;
            }
            String password = String.valueOf(jpfPassword.getPassword());
            // Digits only, and the length check allows up to ten characters.
            Pattern compile = Pattern.compile("^\\d+$");
            boolean matches = compile.matcher(password).matches();
            if (!matches || password.length() > 10) {
                MessageDialog.show("密码只能是数字并在9个数字内");
                return false;
            }

        }
        return true;
    }

    /**
     * Alignment 4 is SwingConstants.RIGHT. Other calls to createLabel pass 2 (LEFT) or 0 (CENTER).
     */
    private JLabel createRightLabel(String text) {
        return createLabel(text, 4);

    }

    private JLabel createLabel(String text, int alignment) {
        JLabel label = new JLabel();
        label.setFont(font);
        label.setHorizontalAlignment(alignment);
        label.setText(text);
        return label;
    }

    private void showEditPriceLimit() {
        // The limit label and field follow the edit-price tick.
        lblEditpriceLimit.setVisible(checkIsEditprice.isSelected());
        txtEditPrice.setVisible(checkIsEditprice.isSelected());
    }

    /**
     * Builds the POS tab. The discount, privilege and edit-price boxes each sit in a small panel
     * with their limit label and field, and toggling a box shows or hides its limit. The boxes are
     * named after entity properties for setIdentiyDisable; pack and initUserThronesSaleModule use
     * the fields directly.
     */
    private JPanel createSaleModule() {
        llbDiscountLimit = createLabel(discountLimit, 2);
        lblEditpriceLimit = createLabel(editpriceLimit, 2);
        lblPrivilegeLimit = createLabel(privilegeLimit, 2);
        checkIsEditprice = createCheckBox(editprice, "iseditprice", 100);
        checkIsPrivilege = createCheckBox(privilege, "isprivilege", 100);
        checkIsDiscount = createCheckBox(discount, "isdiscount", 100);
        checkIsGivefood = createCheckBox(givefood, "givefood", 100);
        checkIsBackfood = createCheckBox(backfood, "backfood", 100);
        checkIsDelOrder = createCheckBox(delOrder, "isDelOrder", 100);
        checkIsIntoYunPos = createCheckBox(intoYunPos, "intoYunPos", 100);
        txtDiscount = new JTextField();
        txtEditPrice = new JTextField();
        textPrivilege = new JTextField();
        lblbfb = createLabel("% (100%无折扣，80%即8折)", 2);
        lblAmountUnit = createLabel("元", 2);
        // The discount field starts at 0, and the privilege field at 999 further down. pack
        // overwrites both only when the edited user has a permission row, so new users keep these
        // defaults.
        txtDiscount.setText("0");

        // Only visibility changes here; enabling is left to setIdentiyDisable and pack.
        checkIsDiscount.addActionListener(e -> {
            llbDiscountLimit.setVisible(checkIsDiscount.isSelected());
            txtDiscount.setVisible(checkIsDiscount.isSelected());
            lblbfb.setVisible(checkIsDiscount.isSelected());
        });
        // The edit-price limit is shown only while its check box is ticked.
        showEditPriceLimit();
        checkIsEditprice.addActionListener(e -> showEditPriceLimit());

        JPanel panelCheckIsDiscount = new JPanel();
        GroupLayout checkIsDiscountLayout = new GroupLayout(panelCheckIsDiscount);
        panelCheckIsDiscount.setLayout(checkIsDiscountLayout);

        // -2 and -1 are GroupLayout.PREFERRED_SIZE and DEFAULT_SIZE, so the box is fixed at 120
        // wide and the field at 60.
        checkIsDiscountLayout.setHorizontalGroup(
                checkIsDiscountLayout.createSequentialGroup()
                        .addComponent(checkIsDiscount, -2, 120, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(llbDiscountLimit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(txtDiscount, -2, 60, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblbfb)
        );

        checkIsDiscountLayout.setVerticalGroup(
                checkIsDiscountLayout.createParallelGroup(GroupLayout.Alignment.LEADING)


                        .addComponent(checkIsDiscount, -2, 25, -2)
                        .addComponent(llbDiscountLimit, -2, 25, -2)
                        .addComponent(txtDiscount, -2, 25, -2)
                        .addComponent(lblbfb)
        );

        JPanel panelCheckIsEditprice = new JPanel();
        GroupLayout checkIsEditpriceLayout = new GroupLayout(panelCheckIsEditprice);
        panelCheckIsEditprice.setLayout(checkIsEditpriceLayout);
        checkIsEditpriceLayout.setHorizontalGroup(
                checkIsEditpriceLayout.createSequentialGroup()

                        .addComponent(checkIsEditprice, -2, 120, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblEditpriceLimit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(txtEditPrice, -1, 60, Short.MAX_VALUE));
        checkIsEditpriceLayout.setVerticalGroup(
                checkIsEditpriceLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(checkIsEditprice, -2, 25, -2)
                        .addComponent(lblEditpriceLimit, -2, 25, -2)
                        .addComponent(txtEditPrice, -2, 25, -2));

        // Default privilege limit for a new user; see the discount default above.
        textPrivilege.setText("999");
        checkIsPrivilege.addActionListener(e -> {
            lblPrivilegeLimit.setVisible(checkIsPrivilege.isSelected());
            textPrivilege.setVisible(checkIsPrivilege.isSelected());
            lblAmountUnit.setVisible(checkIsPrivilege.isSelected());
        });

        JPanel panelCheckIsPrivilege = new JPanel();
        GroupLayout checkIsPrivilegeLayout = new GroupLayout(panelCheckIsPrivilege);
        panelCheckIsPrivilege.setLayout(checkIsPrivilegeLayout);
        checkIsPrivilegeLayout.setHorizontalGroup(
                checkIsPrivilegeLayout.createSequentialGroup()

                        .addComponent(checkIsPrivilege, -2, 120, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblPrivilegeLimit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(textPrivilege, -1, 100, Short.MAX_VALUE)
                        .addComponent(lblAmountUnit));
        checkIsPrivilegeLayout.setVerticalGroup(
                checkIsPrivilegeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(checkIsPrivilege, -2, 25, -2)
                        .addComponent(lblPrivilegeLimit, -2, 25, -2)
                        .addComponent(textPrivilege, -2, 25, -2)
                        .addComponent(lblAmountUnit, -2, 25, -2));

        JLabel lblTitle = createLabel(permissionSetup, 0);
        JPanel panelUser = new JPanel();
        GroupLayout layout = new GroupLayout(panelUser);
        panelUser.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addGap(gap * 2)
                        .addComponent(lblTitle)
                        .addGap(gap * 4)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(checkIsEditprice)
                                                .addComponent(checkIsGivefood)
                                                .addComponent(checkIsBackfood)
                                                .addComponent(checkIsDelOrder)
                                                .addComponent(checkIsIntoYunPos)
                                                .addComponent(panelCheckIsDiscount, -2, -1, -2)
                                                .addComponent(panelCheckIsPrivilege, -2, -1, -2))

                                        .addContainerGap(148, Short.MAX_VALUE))
                        )
        );
        // Stacks discount, privilege, edit price and then the remaining boxes with 10-pixel gaps.
        // A final gap of up to 32767 (Short.MAX_VALUE) takes the spare height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(gap)
                        .addComponent(lblTitle, -2, height, -1)
                        .addGroup(layout.createSequentialGroup().addGap(gap * 2)
                                .addComponent(panelCheckIsDiscount, -2, 25, -1)
                                .addGap(10, 10, 10)
                                .addComponent(panelCheckIsPrivilege, -2, -2, -1)
                                .addGap(10, 10, 10)
                                .addComponent(checkIsEditprice, -2, -2, -1)
                                .addGap(10, 10, 10)
                                .addComponent(checkIsGivefood, -2, -2, -1)
                                .addGap(10, 10, 10)
                                .addComponent(checkIsBackfood, -2, -2, -1)
                                .addGap(10, 10, 10)
                                .addComponent(checkIsDelOrder, -2, -2, -1)
                                .addGap(10, 10, 10)
                                .addComponent(checkIsIntoYunPos, -2, -2, -1)
                                .addGap(0, 0, 32767)));

        return panelUser;
    }

    /**
     * Builds the member tab from Common.MEMBER_PERMISSION and its texts, which are paired by
     * position. The select-all box comes first, then two member boxes per row.
     */
    private JPanel createMemberModule() {
        JPanel panel = new JPanel();

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        JLabel lblTitle = createLabel(permissionSetup, 0);
        GroupLayout.Group hGroup0 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.Group vGroup0 = layout.createSequentialGroup().addGap(gap);
        String[] titles = Common.MEMBER_PERMISSION_TEXT;
        String[] names = Common.MEMBER_PERMISSION;
        checkBoxMemberModules = new JCheckBox[names.length];

        for (int i = 0; i < names.length; i++) {
            checkBoxMemberModules[i] = createCheckBox(titles[i], names[i], 100);
        }
        checkBoxMemberAll = createCheckBox("全选","",100);
        hGroup0.addGap(gap).addComponent(checkBoxMemberAll, -2, with + 50, -2);
        vGroup0.addComponent(checkBoxMemberAll, -2, height, -2);
        // Example: five names give the rows (0, 1), (2, 3) and a lone 4. The first box of each
        // pair is 50 wider.
        for (int i = 0; i < names.length; i += 2) {
            if (i + 1 < names.length) {
                hGroup0.addGap(gap).addGroup(layout.createSequentialGroup()
                        .addComponent(checkBoxMemberModules[i], -2, with + 50, -2)
                        .addComponent(checkBoxMemberModules[i + 1], -2, with, -2));
                vGroup0.addGroup(layout.createParallelGroup()
                        .addComponent(checkBoxMemberModules[i], -2, height, -2)
                        .addComponent(checkBoxMemberModules[i + 1], -2, height, -2));
            } else {
                hGroup0.addGap(gap).addComponent(checkBoxMemberModules[i], -2, with, -2);
                vGroup0.addComponent(checkBoxMemberModules[i], -2, height, -2);
            }
        }

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(gap * 2)
                .addComponent(lblTitle)
                .addGap(gap * 4)
                .addGroup(hGroup0)
        );

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(gap)
                .addComponent(lblTitle, -2, height, -2)
                .addGroup(vGroup0));

        return panel;
    }

    private JPanel reportModule() {
        JPanel panel = new JPanel();

        return panel;
    }

    /**
     * The first entry is the row-0 select-all title and the rest are document types; titles and
     * names pair by position. createStockModule replaces both lists with shorter ones for the
     * non-formal version. stockItemValues gives the seven column captions.
     */
    private static String stockItemsTitles = "单据全选,采购订货单,采购入库单,采购退货单,批发订货单,批发销售单,批发退货单,调拨申请单,调拨单,损溢单,盘点单,组合单,拆分单";
    private static String stockItemValues = "查看,保存,删除,打印,审核,反审,结算";
    private static String stockGlobalTitles = "进价权限,批发价权限,成本权限,毛利权限";
    private static String stockGlobalNames = "checkPurchase,checkWholesale,checkCost,checkGrossProfit";
    private JCheckBox[] checkBoxStockGlobal;
    /**
     * Name of row 0 and of its title. Row-0 column boxes are named STOCK_ALL_i, which itemAction
     * detects with startsWith.
     */
    private static final String STOCK_ALL = "stockItemAll";
    private static String stockItemsNames = STOCK_ALL + ",stockCaiGouDingHuo,stockCaiGouRuKu,stockCaiGouTuiHuo,stockPiFaDingHuo,stockPiFaXiaoShou,stockPiFaTuiHuo,stockDiaoBoShenQing,stockDiaoBo,stockBaoSun,stockPanDian,stockZuHe,stockChaiFen";
    private JPanel[] panelStockItems;
    private JCheckBox[] checkBoxStockItemTitle;
    private JCheckBox checkBoxStockALl;

    /**
     * Builds the stock tab: the master select-all box beside the global boxes, then one title and
     * one row panel per document type. The arrays filled here are used later by
     * initPanelStockModule and initUserThronesStockModule.
     */
    private JPanel createStockModule() {
        int height = 40;
        checkBoxStockALl = createCheckBox("全选", "", 100);
        JPanel panelGlobal = new JPanel(new FlowLayout(5));
        String[] globalTitles = stockGlobalTitles.split(",");
        String[] globalNames = stockGlobalNames.split(",");
        checkBoxStockGlobal = new JCheckBox[globalNames.length];
        for (int i = 0; i < globalNames.length; i++) {
            checkBoxStockGlobal[i] = createCheckBox(globalTitles[i], globalNames[i], 110);
            panelGlobal.add(checkBoxStockGlobal[i]);
        }
        if (!Session.currentSession().isFormalVersion()) {
            stockItemsTitles = "单据全选,采购订货单,采购入库单,采购退货单,损溢单,盘点单,组合单,拆分单";
            stockItemsNames = STOCK_ALL + ",stockCaiGouDingHuo,stockCaiGouRuKu,stockCaiGouTuiHuo,stockBaoSun,stockPanDian,stockZuHe,stockChaiFen";


        }
        String[] itemNames = stockItemsNames.split(",");
        String[] itemTitles = stockItemsTitles.split(",");
        /**
         * 查看,保存,删除,打印,审核,反审,结算
         *
         */
        String all = "1,1,1,1,1,1,1";
        // Two visibility masks for the seven columns. showValues[1] shows all of them.
        // showValues[0] is "1,1,1,1,1,1,1,0" without its first two characters, giving
        // "1,1,1,1,1,1,0", which hides the last column.
        String[] showValues = new String[]{all.concat(",0").substring(2), all};
        // One index per row, read by position. The shorter non-formal list has its own index
        // string, matching its rows.
        String[] showsIndex = (Session.currentSession().isFormalVersion() ? "1,0,1,1,0,1,1,0,0,0,0,0,0" : "1,0,1,1,0,0,0,0").split(",");
        panelStockItems = new JPanel[itemNames.length];
        checkBoxStockItemTitle = new JCheckBox[panelStockItems.length];
        for (int i = 0; i < panelStockItems.length; i++) {
            // The title and its row panel share the name itemNames[i], which itemAllAction relies
            // on to find the row.
            checkBoxStockItemTitle[i] = createCheckBox(itemTitles[i], itemNames[i], 100);
            // Example: in the formal version row 1 has index 0, so it gets the mask that hides the
            // last column, while row 0 has index 1 and shows every column.
            panelStockItems[i] = createStockItemPanel(itemNames[i], showValues[Integer.valueOf(showsIndex[i])]);
        }
        JPanel panel = new JPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.Group hGroup0 = layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(gap).addComponent(checkBoxStockALl);
        GroupLayout.Group hGroup1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panelGlobal);
        GroupLayout.Group vGroup0 = layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(checkBoxStockALl, -2, height, -2)
                        .addComponent(panelGlobal, -2, height, -2));

        // Each title sits in the left column and its row panel in the right, centred on a 40-pixel
        // row.
        for (int i = 0; i < panelStockItems.length; i++) {
            hGroup0.addGap(gap).addComponent(checkBoxStockItemTitle[i]);
            hGroup1.addComponent(panelStockItems[i]);
            vGroup0.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(checkBoxStockItemTitle[i], -2, height, -2)
                    .addComponent(panelStockItems[i], -2, height, -2));
        }

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(gap)
                .addGroup(hGroup0)
                .addGap(gap)
                .addGroup(hGroup1)
        );

        layout.setVerticalGroup(vGroup0);

        return panel;
    }

    /**
     * Creates the seven column boxes for one row, named name_0 to name_6. A box whose mask entry
     * is not "1" is hidden and disabled, so the loops that skip hidden or disabled boxes ignore
     * it.
     */
    private JPanel createStockItemPanel(String name, String show) {
        String[] stockItemTitles = stockItemValues.split(",");
        String[] isShow = show.split(",");
        JPanel panel = new JPanel(new FlowLayout(5));
        panel.setName(name);
        for (int i = 0; i < stockItemTitles.length; i++) {
            String itemTitle = stockItemTitles[i];
            JCheckBox checkBoxes = createCheckBox(itemTitle, name + "_" + i, 75);
            checkBoxes.setVisible("1".equals(isShow[i]));
            checkBoxes.setEnabled(checkBoxes.isVisible());
            panel.add(checkBoxes);
        }
        return panel;
    }

    private JLabel lblbfb;
    private JLabel lblUserCode;
    private JLabel lblIdentity;
    private JLabel lblGender;
    private JLabel lblStatus;
    private JLabel lblBirthday;
    private JLabel lblEducation;
    private JLabel lblMobile;
    private JLabel lblNativePlace;
    private JLabel lblQQ;
    private JLabel lblNickName;
    private JLabel lblNation;
    private JLabel lblPassword;
    private JLabel lblWechat;
    private JLabel llbDiscountLimit;
    private JLabel lblEditpriceLimit;
    private JLabel lblPrivilegeLimit;
    private JLabel lblAmountUnit;
    private JLabel lblIDCard;
    private JPanel contentPanel;
    private JPasswordField jpfPassword;
    private JPasswordField jpfIdCardNo;
    private JRadioButton radioMale;
    private JRadioButton radioFemale;
    private JRadioButton radioNormal;
    private JRadioButton radioSuspended;
    private JRadioButton radioDeleted;
    private JTabbedPane contentTabbedPane;
    private JTextField txtUserCode;
    private JTextField txtWechat;
    private JDatePicker dateBirthday;
    private JTextField txtMobile;
    private JTextField txtAddress;
    private JTextField txtQQ;
    private JComboBox<JOption> comboEduction;
    private JTextField textNickname;
    private JTextField txtNation;
    private JComboBox<JOption> comboIdentity;
    private JCheckBox checkIsDiscount;
    private JCheckBox checkIsGivefood;
    private JCheckBox checkIsBackfood;
    private JCheckBox checkIsDelOrder;
    private JCheckBox checkIsIntoYunPos;
    private JCheckBox checkIsEditprice;
    private JCheckBox checkIsPrivilege;
    private JTextField txtDiscount;
    private JTextField txtEditPrice;
    private JTextField textPrivilege;
    private ButtonGroup buttonGroupGender;
    private ButtonGroup buttonStatus;
    private JPanel panelUser;
    private JPanel panelModule;
    private JPanel panelSaleModule;
    private JPanel panelMemberModule;
    private JPanel panelStockModule;

    /**
     * Builds the basic-info tab as two columns of label and field pairs. It also sets up
     * contentTabbedPane, so contentPanel must create the tab pane before calling it.
     */
    private JPanel createUserPanel() {
        buttonGroupGender = new ButtonGroup();
        buttonStatus = new ButtonGroup();
        JPanel userPanel = new JPanel();
        lblUserCode = createRightLabel(userCode);
        lblEducation = createRightLabel(education);
        lblMobile = createRightLabel(mobile);
        lblNativePlace = createRightLabel(nativePlace);
        lblQQ = createRightLabel(qq);
        lblNickName = createRightLabel(nickName);
        lblNation = createRightLabel(nation);
        lblPassword = createRightLabel(password);
        lblWechat = createRightLabel(wechat);
        lblIdentity = createRightLabel(identity);
        lblGender = createRightLabel(gender);
        lblStatus = createRightLabel(status);
        lblBirthday = createRightLabel(birthday);
        lblIDCard = createRightLabel(idCard);
        txtUserCode = new JTextField();
        comboEduction = new JComboBox<>();
        txtMobile = new JTextField();
        txtAddress = new JTextField();
        txtQQ = new JTextField();
        textNickname = new JTextField();
        txtNation = new JTextField();
        comboIdentity = new JComboBox<>();
        txtWechat = new JTextField();
        radioMale = new JRadioButton();
        radioFemale = new JRadioButton();
        radioNormal = new JRadioButton();
        radioSuspended = new JRadioButton();
        radioDeleted = new JRadioButton();
        dateBirthday = new JDatePicker(Common.createDatePickerSettings());
        jpfPassword = new JPasswordField();
        jpfIdCardNo = new JPasswordField();
        contentTabbedPane.setUI(new CustomTabbedPaneUI());
        contentTabbedPane.setFocusable(false);
        buttonGroupGender.add(radioMale);
        radioMale.setFont(font);
        radioMale.setSelected(true);
        radioMale.setText(male);
        buttonGroupGender.add(radioFemale);
        radioFemale.setFont(font);
        radioFemale.setText(female);
        buttonStatus.add(radioNormal);
        radioNormal.setFont(font);
        radioNormal.setSelected(true);
        radioNormal.setText(normal);
        buttonStatus.add(radioSuspended);
        radioSuspended.setFont(font);
        radioSuspended.setText(suspended);
        buttonStatus.add(radioDeleted);
        radioDeleted.setFont(font);
        radioDeleted.setText(deleted);
        dateBirthday.setFormats("yyyy-MM-dd");
        JNumberSmallDialog.bindListenerForSelectAll(txtUserCode, false);
        // Identity values 5, 2 and 1 in this order; validateIdentiy searches and trims this model
        // by value.
        comboIdentity.setModel(new JOption(employee5, 5), new JOption(employee2, 2), new JOption(employee1, 1));

        // Option positions 0 to 7 are the stored education codes, so pack and initUser depend on
        // this order.
        comboEduction.setModel(new JOption(eduUknown), new JOption(primarySchool), new JOption(middleSchool), new JOption(highSchool), new JOption(juniorCollege), new JOption(bachelor), new JOption(master), new JOption(doctor));


        GroupLayout layout = new GroupLayout(userPanel);
        userPanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)

                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblUserCode, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(txtUserCode, -2, 180, -2)
                                        )

                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblMobile, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(txtMobile, -2, 180, -2)
                                        )
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblNickName, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(textNickname, -2, 180, -2)
                                        )
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblPassword, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jpfPassword, -2, 180, -2)
                                        )
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblIDCard, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jpfIdCardNo, -2, 180, -2)
                                        )
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(lblBirthday, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE)
                                                        .addComponent(lblIdentity, GroupLayout.Alignment.LEADING, -1, 70, Short.MAX_VALUE)
                                                )

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(comboIdentity, -1, 180, Short.MAX_VALUE)
                                                        .addComponent(dateBirthday, -1, 180, Short.MAX_VALUE)
                                                )
                                        )
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblEducation, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(comboEduction, -2, 180, -2)
                                        )


                                )
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)


                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblNativePlace, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(txtAddress, -2, 180, -2)
                                        )
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblNation, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(txtNation, -2, 180, -2)
                                        )
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(lblQQ, -2, 70, -2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(txtQQ, -2, 180, -2)
                                        )
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblWechat, -2, 70, -2)
                                                        .addComponent(lblStatus, -2, 70, -2)
                                                        .addComponent(lblGender, -2, 70, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtWechat, -2, 180, -2)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                        .addComponent(radioMale, GroupLayout.Alignment.LEADING, 50, -1, Short.MAX_VALUE)
                                                                        .addComponent(radioNormal, GroupLayout.Alignment.LEADING)
                                                                )
                                                                .addGap(10, 10, 10)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(radioSuspended, -2, -2, -2)
                                                                        .addComponent(radioFemale, -2, -2, -2)
                                                                )
                                                                .addGap(10, 10, 10)
                                                                .addComponent(radioDeleted, -2, -2, -2)


                                                        )
                                                )
                                        )

                                )


                                .addContainerGap(20, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()

                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)


                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblNativePlace, -1, -1, Short.MAX_VALUE)
                                                        .addComponent(txtAddress, -2, 30, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblNation, -1, -1, Short.MAX_VALUE)
                                                        .addComponent(txtNation, -2, 30, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblQQ, -1, -1, Short.MAX_VALUE)
                                                        .addComponent(txtQQ, -2, 30, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblWechat, -1, -1, Short.MAX_VALUE)
                                                        .addComponent(txtWechat, -2, 30, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblGender, -2, 30, -2)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(radioMale, -2, 30, -2)
                                                                .addComponent(radioFemale, -2, 30, -2)
                                                        )
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblStatus, -1, -1, Short.MAX_VALUE)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(radioNormal, -1, -1, Short.MAX_VALUE)
                                                                .addComponent(radioSuspended, -1, -1, Short.MAX_VALUE)
                                                                .addComponent(radioDeleted, -2, 30, -2)
                                                        )
                                                )
                                        )
                                        .addGroup(layout.createSequentialGroup()


                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblUserCode, -1, 30, Short.MAX_VALUE)
                                                        .addComponent(txtUserCode))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblMobile, -1, -1, Short.MAX_VALUE)
                                                        .addComponent(txtMobile, -2, 30, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)

                                                        .addComponent(lblNickName, -1, -1, Short.MAX_VALUE)
                                                        .addComponent(textNickname, -2, 30, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)

                                                        .addComponent(lblPassword, -2, 30, -2)
                                                        .addComponent(jpfPassword, -2, 30, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)

                                                        .addComponent(lblIDCard, -2, 30, -2)
                                                        .addComponent(jpfIdCardNo, -2, 30, -2)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblIdentity, -1, -1, Short.MAX_VALUE)

                                                        .addComponent(comboIdentity, -2, 30, -2)
                                                )

                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)

                                                        .addComponent(lblBirthday, -1, 30, Short.MAX_VALUE)
                                                        .addComponent(dateBirthday, -1, 30, Short.MAX_VALUE)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)

                                                        .addComponent(lblEducation, -1, -1, Short.MAX_VALUE)
                                                        .addComponent(comboEduction, -2, 30, -2)
                                                )


                                        )

                                )
                                .addContainerGap(-1, Short.MAX_VALUE))
        );
        userPanel.setName("userPanel");

        return userPanel;
    }


    /**
     * Creates the tab pane first, because createUserPanel configures it, then builds the five
     * tabs. panelUser is kept in a field because validateIdentiy skips it when locking the
     * permission tabs.
     */
    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        contentTabbedPane = new JTabbedPane();
        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(contentTabbedPane, -1, -1, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(contentTabbedPane, -2, -1, -2)
                                .addContainerGap()
                        )
        );

        panelUser = createUserPanel();

        panelModule = createPanelModule();

        panelSaleModule = createSaleModule();
        panelMemberModule = createMemberModule();
        /**
         * 单据权限
         */
        panelStockModule = createStockModule();
        contentTabbedPane.addTab(userInfo, panelUser);
        contentTabbedPane.addTab("模块权限", panelModule);
        contentTabbedPane.addTab("POS权限", panelSaleModule);
        contentTabbedPane.addTab("会员权限", panelMemberModule);
        contentTabbedPane.addTab("单据权限", panelStockModule);
        return contentPanel;
    }
}
