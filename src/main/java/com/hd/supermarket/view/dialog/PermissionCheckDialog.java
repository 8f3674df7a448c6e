/*
 * Checks whether a second user may approve an action that the logged-in user cannot do alone, and
 * records that user as the authorizer. loadDialog lets a session user whose identity is 1 through
 * at once. Otherwise it runs the caller's check function on the current thrones record, and it
 * opens the dialog only when that check does not return a value equal to Utils.ONE. On confirm,
 * doConfirmAction finds a user either by code and password or by ID card number, as the
 * PermissionCheck setting says, and runs the same check on that user's thrones. State lives in
 * static fields that loadDialog sets before the instance is built and that clear() resets, so
 * getThronesValue sees whichever authorizer was stored last.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 权限验证
 */

public class PermissionCheckDialog extends JBaseDialog {

    //region 字段定义
    private static String title = "权限验证:";
    private static String lblPasswordText = "密码:";
    private static String lblUserCodeText = "编号:";
    private static String lblIdCardText = "ID卡号:";

    private static String btnSwitchText = "切换";

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Outcome of the latest check, shared by all instances; loadDialog returns it after
     * construction, and clear() sets it back to false.
     */
    static boolean checkResult;
    /**
     * Thrones record under check: the session user's before the dialog, the authorizer's after a
     * confirm. getThronesValue reuses it while it is non-null.
     */
    static UserThronesEntity authUserThrones;

    /**
     * Check function from loadDialog: a result equal to Utils.ONE means allowed, while -1 and -2
     * pick specific prompts in setLblPromptInfoText.
     */
    static Function<UserThronesEntity, Integer> fun;
    /**
     * Amount passed to the check through setCheckValue; null when the caller has none, which also
     * leaves the dialog at its normal position.
     */
    private BigDecimal checkValue;

    static boolean isCheckIdentity;
    /**
     * Code from the latest check; pack() turns it into the prompt the dialog opens with, and a
     * failed confirm replaces it.
     */
    private int result;

    /**
     * Order line that gets the authorizer on success; each loadDialog call overwrites it, with
     * null from the two-argument overload.
     */
    private static OrderItemDto orderItemDto;


    //endregion

    protected PermissionCheckDialog(BigDecimal checkValue, int result) {
        super(title);
        this.checkValue = checkValue;
        this.result = result;
        initComponents();
    }

    @Override
    public void setLocation(int x, int y) {
        // Shifts the dialog 120 px down whenever a check value is given.
        if (checkValue != null) y = y + 120;
        super.setLocation(x, y);
    }

    /**
     * Drops the stored authorizer and result, so the next getThronesValue falls back to the
     * session user's thrones again.
     */
    public static void clear() {
        authUserThrones = null;
        checkResult = false;
    }

    //region override
    @Override
    protected void bindHotKey() {
        // Enter confirms, Escape closes without authorizing, and Tab switches between password and
        // ID card mode.
        HotKeyConfig.bindHotKey(btnConfirm,
                KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(btnCancel, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }, KeyEvent.VK_ESCAPE, 0);

        HotKeyConfig.bindHotKey(btnSelectType, KeyEvent.VK_TAB, 0);
    }

    @Override
    protected void initBtnPanelLayout() {
        //nothing
    }

    //检测身份
    private void doConfirmAction() {
        User user = null;
        // Mode comes from the PermissionCheck setting, which defaults to password; the switch
        // button rewrites this setting.
        String property = ConfigProperties.getString("PermissionCheck", "password");
        if ("password".equals(property)) {
            String userCode = txtUserCode.getText();
            // A missing code shows a prompt and moves focus to the code field. The focus only
            // moves if that field doesn't already have it, so its text isn't selected again.
            if (Utils.isEmpty(userCode)) {
                lblPromptInfo.setText(MessageConstant.MSG_INPUT_USER_CODE);
                if (!txtUserCode.isFocusOwner()) {
                    setTextFocus(txtUserCode);
                }
                return;
            }
            String userPwd = String.valueOf(txtUserPwd.getPassword());
            if (Utils.isEmpty(userPwd)) {
                lblPromptInfo.setText(MessageConstant.MSG_INPUT_USER_PWD);
                if (!txtUserPwd.isFocusOwner()) {
                    setTextFocus(txtUserPwd);
                }
                return;
            }
            // The user service checks the credentials; on failure its message is shown and focus
            // goes back to the code field.
            ServiceResult<User> result = GetSqlite.getInstance().getUserService().login(userCode, userPwd);
            if (result.isFailure()) {
                lblPromptInfo.setText(result.getMsg());
                setTextFocus(txtUserCode);
                return;
            }
            user = result.getResult();
        } else {
            // In ID card mode the password field holds the card number, and the first user found
            // with that number is used.
            String userPwd = String.valueOf(txtUserPwd.getPassword());
            if (Utils.isEmpty(userPwd)) {
                lblPromptInfo.setText(MessageConstant.MSG_INPUT_USER_ID_CARD);
                if (!txtUserPwd.isFocusOwner()) {
                    setTextFocus(txtUserPwd);
                }
                return;
            }
            User userParam = new User();
            userParam.setIdCardNo(userPwd);
            List<User> userEntities = GetSqlite.getInstance().getUserService().select(userParam);
            if (!Utils.isNotEmpty(userEntities)) {
                setTextFocus(txtUserPwd);
                lblPromptInfo.setText(MessageConstant.MSG_USER_ID_CARD_ERROR);
                return;
            }
            user = userEntities.get(0);
        }
        // The boss flag is set from the user's identity each time, not taken from the stored row.
        authUserThrones = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(user.getId());
        if (authUserThrones != null) {
            authUserThrones.setBoss(Utils.ONE.equals(user.getIdentity()));
        }
        //如果用户不存在职权表，先创建一个, 根据identify判断是否为店主
        if (authUserThrones == null) {
            // A user with no thrones row gets a new one from Common.createUserThrones, so the
            // steps below never see null.
            authUserThrones = Common.createUserThrones();
            authUserThrones.setUserId(user.getId());
            authUserThrones.setBoss(Utils.ONE.equals(user.getIdentity()));
        }
        // A boss passes without running the check function.
        if (authUserThrones.isBoss()) {
            checkResult = true;
        }
        // For example, if fun returns -1, then result becomes -1, checkResult stays false, and the
        // discount-limit prompt is shown.
        if (!checkResult) {
            authUserThrones.setCheckValue(checkValue);
            int result = fun.apply(authUserThrones);
            this.result = result;
            checkResult = Utils.ONE.equals(result);
        }

        if (checkResult) {
            // On success the authorizer goes to the sales panel, the checkout dialog and, when one
            // was given, the order line, before the dialog closes.
            SalesPanel.getInstance().setAuthorizer(authUserThrones);
            CheckoutDialog.setAuthorizer(authUserThrones);
            if (orderItemDto != null) {
                orderItemDto.setUserThronesEntity(authUserThrones);
            }
            logger.info("user:[{}] be authorized user:[{}]", Session.currentSession().getUserId(), authUserThrones.getUserId());
            dispose();
        } else {
            // The prompt is set before clear() because the -1 and -2 prompts read authUserThrones,
            // which clear() sets to null.
            setLblPromptInfoText(this.result);
            clear();
        }
    }

    /**
     * Maps a check result to a prompt: -1 shows the authorizer's discount limit followed by a
     * percent sign, -2 formats the privilege limit into its message, and anything else, 0
     * included, shows the general no-permission message.
     */
    private void setLblPromptInfoText(int result) {
        if (result == -1) {
            lblPromptInfo.setText(MessageConstant.MSG_OVER_DISCOUNT_LIMIT + authUserThrones.getDiscount() + "%");
        } else if (result == -2) {
            lblPromptInfo.setText(String.format(MessageConstant.MSG_OVER_MENU_OFF_LIMIT, authUserThrones.getPrivilege()));
        } else {
            lblPromptInfo.setText(MessageConstant.MSG_USER_NO_PERMISSION);
        }
    }

    @Override
    protected Component contentPanel() {
        lblPromptInfo = new JLabel();
        JLabel lblUserCode = new JLabel();
        txtUserCode = new JTextField();
        JLabel lblIdCardOrPwd = new JLabel();
        txtUserPwd = new JPasswordField();
        numberPanel = new NumberPanel();
        btnCancel = new JCancelButton();
        btnConfirm = new JConfirmButton();
        btnSelectType = new JButton();

        //region init component config
        btnCancel.setForeground(Color.WHITE);
        btnCancel.setBackground(ColorConfig.COMMON_GRAY);
        btnConfirm.setForeground(Color.WHITE);
        btnConfirm.setBackground(ColorConfig.COMMON_ORANGE);
        btnSelectType.setText(btnSwitchText);
        btnSelectType.setForeground(Color.WHITE);
        btnSelectType.setBackground(ColorConfig.COMMON_GREEN);
        //endregion

        //region listener
        btnConfirm.addActionListener(e -> doConfirmAction());
        // Cancel closes without touching checkResult, so loadDialog returns the value the
        // pre-dialog check left.
        btnCancel.addActionListener(e -> {
            dispose();
        });
        // Switches modes: it hides or shows the code row, relabels the second field, moves focus
        // and saves the new mode. doConfirmAction and later dialogs then use that mode.
        btnSelectType.addActionListener(e -> {
            String property = ConfigProperties.getString("PermissionCheck", "password");
            // Clears any prompt left over from the previous mode.
            lblPromptInfo.setText("");
            if ("password".equals(property)) {
                lblUserCode.setVisible(false);
                txtUserCode.setVisible(false);
                lblIdCardOrPwd.setText(lblIdCardText);
                setTextFocus(txtUserPwd);
                ConfigProperties.setString("PermissionCheck", "IDCard");
            } else {
                lblUserCode.setVisible(true);
                txtUserCode.setVisible(true);
                lblIdCardOrPwd.setText(lblPasswordText);
                setTextFocus(txtUserCode);
                ConfigProperties.setString("PermissionCheck", "password");
            }
        });

        // Enter released in the password or card field confirms.
        txtUserPwd.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    doConfirmAction();
                }
            }
        });

        // Enter pressed in the code field only moves focus on to the password field.
        txtUserCode.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    setTextFocus(txtUserPwd);
                }
            }
        });

        lblPromptInfo.setForeground(Color.RED);
        lblPromptInfo.setText("");
        lblUserCode.setText(lblUserCodeText);
        lblIdCardOrPwd.setText(lblPasswordText);
        // The first layout follows the saved mode. Password mode shows both rows and focuses the
        // code field; ID card mode hides the code row and focuses the card field.
        String property = ConfigProperties.getString("PermissionCheck", "password");
        if ("password".equals(property)) {
            lblUserCode.setVisible(true);
            txtUserCode.setVisible(true);
            lblIdCardOrPwd.setText(lblPasswordText);
            setTextFocus(txtUserCode);
        } else {
            lblUserCode.setVisible(false);
            txtUserCode.setVisible(false);
            lblIdCardOrPwd.setText(lblIdCardText);
            setTextFocus(txtUserPwd);
        }
        //endregion

        // contentPanel 布局配置
        JPanel contentPanel = new JPanel();
        // Prompt and input rows stack above the number pad, with a column of switch, cancel and
        // confirm buttons beside it. Confirm stretches to fill the space left.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblPromptInfo)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblUserCode)
                                                .addComponent(txtUserCode))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblIdCardOrPwd)
                                                .addComponent(txtUserPwd))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnSelectType, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                        ))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblPromptInfo)
                                .addGap(5)
                                .addGroup(contentPanelLayout.createParallelGroup()
                                        .addComponent(lblUserCode, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtUserCode, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup()
                                        .addComponent(lblIdCardOrPwd, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtUserPwd, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(btnSelectType, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addContainerGap())
        );
        return contentPanel;
    }
    //endregion

    @Override
    protected void setMaskLayerVisible(boolean v) {
        //nothing
    }

    /**
     * Overload with no check value and no order line; calling it also clears any order line stored
     * before.
     */
    public static boolean loadDialog(UserThronesEntity userThronesEntity, Function<UserThronesEntity, Integer> fun) {
        return loadDialog(userThronesEntity, fun, null, null);
    }

    // region block result
    /**
     * * 弹出软键盘，获取用户权限，返回结果
     *
     * @param fun 函数
     * @return true 有权限， false 无权限
     */
    public static boolean loadDialog(UserThronesEntity userThronesEntity, Function<UserThronesEntity, Integer> fun, BigDecimal checkValue, OrderItemDto orderItemDto) {
        // Stored first, so even the early return below replaces the order line from an earlier
        // call.
        PermissionCheckDialog.orderItemDto = orderItemDto;
        // A session user with identity 1 is allowed outright, before any check runs or any
        // authorizer is stored.
        if (Session.currentSession().getUser().getIdentity() == 1) {
            return true;
        }
        int result = 0;
        // Order of lookup: the caller's record, then the session's record, then a database lookup
        // by session user id.
        if (userThronesEntity == null) {
            //获取用户权限
            authUserThrones = Session.currentSession().getUserThrones();
        } else {
            authUserThrones = userThronesEntity;
        }
        if (authUserThrones == null) {
            authUserThrones = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId());
        }
        // If the current user already passes, no dialog is shown. Otherwise result keeps the
        // failure code for the first prompt.
        if (authUserThrones != null) {
            authUserThrones.setCheckValue(checkValue);
            result = fun.apply(authUserThrones);
            checkResult = Utils.ONE.equals(result);
            if (checkResult) {
                return true;
            }
        }
        // Stored before construction because doConfirmAction calls it from inside the dialog.
        PermissionCheckDialog.fun = fun;

        // checkResult is read once construction returns, so the return value is whatever the
        // dialog's confirm or cancel handling last left in it.
        new PermissionCheckDialog(checkValue, result);
        return checkResult;
    }

    @Override
    public void pack() {
        // The prompt is set after packing, so the dialog opens already showing why the current
        // user failed.
        super.pack();
        setLblPromptInfoText(result);
    }

    /**
     * Focuses the field and selects all its text, so new typing replaces the earlier entry.
     */
    private void setTextFocus(JTextField textField) {
        textField.requestFocusInWindow();
        String text = textField.getText();
        if (text != null) {
            textField.setSelectionStart(0);
            textField.setSelectionEnd(text.length());
        }
    }

    // endregion

    //region variables
    private JLabel lblPromptInfo;
    private JPanel numberPanel;
    private JButton btnSelectType;
    private JButton btnCancel;
    private JButton btnConfirm;
    private JTextField txtUserCode;
    private JPasswordField txtUserPwd;
    //endregion

    public static Integer getThronesValue(Function<UserThronesEntity, Integer> fun) {
        // Returns a permission value, not a yes or no: Integer.MAX_VALUE for a session user or
        // stored authorizer whose identity equals Utils.ONE, 0 when no thrones record can be
        // found, and otherwise fun's result.
        if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
            return Integer.MAX_VALUE;
        }
        // The stored record is reused while it is set, so after a successful dialog the value
        // comes from that authorizer until clear() is called.
        if (authUserThrones == null) {
            authUserThrones = Session.currentSession().getUserThrones();
            if (authUserThrones == null) {
                authUserThrones = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(Session.currentSession().getUserId());
            }
            if (authUserThrones == null) {
                return 0;
            }
        }
        // The record's own user is checked too, since the record may belong to an authorizer and
        // not to the session user.
        User user = GetSqlite.getInstance().getUserService().selectByPrimaryKey(authUserThrones.getUserId());
        if (user != null) {
            if (Utils.ONE.equals(user.getIdentity())) {
                return Integer.MAX_VALUE;
            }
        }
        return fun.apply(authUserThrones);
    }
}
