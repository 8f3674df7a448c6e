/*
 * Shows a form dialog to add a member, update a member's details or reissue a member card, in the
 * mode chosen by the static operateType (0, 1 or 2). A loadDialog overload sets that mode, the
 * edited member and an optional callback before constructing the dialog. contentPanel builds and
 * fills the form, pack loads the referrer and salesman and then clears isInit, and bindListener
 * and bindHotKey wire clicks, switches and function keys to searches, image picking and face
 * capture. On confirm, doSave reads the form through getMemberInfo, validates it, uploads a new
 * head image, hashes any password, takes payment for a paid level, sends the member through
 * MemberSynchronized, records the payment locally and hands the saved member to the callback. The
 * member, mode, callback, level map and salesman are static, so each loadDialog call or new
 * construction replaces them for every open instance.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dll.CardReaderOperation;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberDocumentFilter;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.swing.event.SelectLabelListener;
import com.hd.supermarket.swing.event.SwitchListener;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.panel.MemberPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

/**
 * @Description:会员注册页
 */
@SuppressWarnings("all")
public class MemberEditDialog extends JBaseDialog {


    /**
     * 组件名称
     */
    public final static String COMPONENT_NAME = MemberEditDialog.class.getSimpleName();
    /**
     * Comma-separated titles indexed by operateType (0 add, 1 update, 2 card reissue); split(",")
     * keeps the space after each comma, so titles 1 and 2 begin with a space.
     */
    private static String titles = "新增会员, 更新会员信息, 会员重新发卡";
    private static String memberName = "会员名称";
    private static String memberPhone = "联系方式";
    private static String cardNum = "会员卡号";
    private static String birthday = "出生日期";
    private static String memberType = "会员类型";
    private static String validDate = "有效期至";
    private static String password = "设置密码";
    private static String confirmPassword = "确认密码";
    /**
     * Holds HTML paragraph tags; it is only rendered correctly inside the html-wrapped remark
     * label built in contentPanel.
     */
    private static String imageTips = "图片建议尺寸：" +
            "<p>480*480像素</p><p>大小不超过10M</p>";
    private static String female = "女性";
    private static String male = "先生";
    private static String permanent = "永久有效";
    private static String memberLogoTitle = "选择会员头像";
    private static String example = "例如";
    private static String employee = "业务员";
    private static String referrer = "推荐人";
    private static String numberPlate = "车 牌 号";
    private static String faceFlag = "人脸识别";
    private static String updateFace = "更新人脸";
    /**
     * Salesman loaded from the member's employeeId in pack; doSearchEmployee offers it as the
     * default choice, falling back to the logged-in user when null. Picking another employee
     * updates only the text field, not this field, so later searches still default to the loaded
     * salesman.
     */
    private static User salesman;

    /**
     * True until pack finishes; doAddFace returns at once while it is set, so face-switch changes
     * made while the form is being filled cannot open the face dialog.
     */
    private boolean isInit = true;

    /**
     * Member being edited, or null in add mode; doAddFace replaces it with the saved member after
     * saving an unsaved one, and its memberId decides whether face capture can start.
     */
    private static MemberInfoEntity memberInfo;

    /*
     * 操作类型
     **/
    private static Integer operateType;

    /*
     * 操作回调
     **/
    private static ICallback<MemberInfoEntity> callback;

    /*
     * 会员级别
     **/
    private static Map<Integer, MemberLevelEntity> levelMap;

    {
        // Instance initializers run on every construction, so each new dialog starts with an empty
        // shared level map and no salesman even though these fields are static.
        levelMap = new HashMap<>();
        salesman = null;
        isInit = true;
    }

    /**
     * operateType must already be set by a loadDialog overload, because the title is picked from
     * it before anything else; a value outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
     */
    public MemberEditDialog() {
        super(titles.split(",")[operateType]);
        initComponents();
    }

    /**
     * Keys: F1 toggles gender, F5 confirms, Escape cancels, Enter moves focus, F7 searches a
     * referrer, F8 searches a salesman and F9 flips the face switch. The literals 112, 116 and 27
     * are the KeyEvent codes VK_F1, VK_F5 and VK_ESCAPE.
     */
    @Override
    protected void bindHotKey() {
        // F1 clicks whichever gender radio is not selected; since both share a ButtonGroup, the
        // click also deselects the other one.
        HotKeyConfig.bindHotKey(rdioMan, e -> {
            if (rdioMan.isSelected()) {
                rdioWoman.doClick();
            } else {
                rdioMan.doClick();
            }
        }, 112, 0);
        HotKeyConfig.bindHotKey(btnConfirm, 116, "F5:" + btnConfirm.getText(), 0);
        HotKeyConfig.bindHotKey(btnCancel, 27, btnCancel.getText(), 0);
        // Enter passes focus from the most recently focused component to the next one in traversal
        // order, so Enter steps through the form fields instead of confirming.
        HotKeyConfig.bindHotKey(getRootPane(), e -> {
            getMostRecentFocusOwner().transferFocus();
        }, KeyEvent.VK_ENTER, 0);
        HotKeyConfig.bindHotKey(getRootPane(), e -> {
            doSearchMemberReferrer();
        }, KeyEvent.VK_F7, 0);
        HotKeyConfig.bindHotKey(getRootPane(), e -> {
            doSearchEmployee();
        }, KeyEvent.VK_F8, 0);
        // The early return keeps the second setStatus from undoing the first, so each F9 press
        // inverts the face switch exactly once.
        HotKeyConfig.bindHotKey(getRootPane(), e -> {
            if (faceFlagButton.isON()) {
                faceFlagButton.setStatus(false);
                return;
            }
            faceFlagButton.setStatus(true);
        }, KeyEvent.VK_F9, 0);
    }

    /**
     * Runs the setup that needs the built form: add mode preselects the logged-in user as
     * salesman, while the other modes take the face switch, referrer and salesman from memberInfo.
     * isInit is cleared only at the very end, so status changes made here cannot trigger
     * doAddFace.
     */
    @Override
    public void pack() {
        super.pack();
        if (operateType == 0) {
            updateEmployee(Session.currentSession().getUser());
        } else if(memberInfo != null) {
            faceFlagButton.setStatus(Utils.greaterZero(memberInfo.getFaceFlag()));
            // The update-face button is shown only when the stored faceFlag is above zero.
            updateFaceButton.setVisible(faceFlagButton.isON());
           if (memberInfo.getReferrerId() != null) {
               // The referrer is looked up by id through GetSqlite's member service; when no
               // record comes back the field keeps its placeholder name, which doSave's parse then
               // skips.
               MemberInfoDto memberInfoDto = GetSqlite.getInstance().getMemberService()
                   .memberInfoById(memberInfo.getReferrerId());
               if (memberInfoDto != null) {
                   updateReferrer(memberInfoDto);
               }
           }
           if (Utils.greaterZero(memberInfo.getEmployeeId())) {
               // Only a positive employeeId loads a salesman; it is kept in the static field so
               // later F8 searches start from it.
               salesman = Common.initMemberSalesman(memberInfo.getEmployeeId());
               updateEmployee(salesman);
           }
        }
        isInit = false;
    }

    /**
     * 搜索会员，推荐人
     */
    private void doSearchMemberReferrer() {
        // Opens a number dialog whose callback turns the typed text, or when it is blank a card
        // read from the reader, into a member shown as referrer. Typed text uses the configured
        // search type, while a card read forces search type zero. The callback returns false only
        // when neither source gave a value, and true once a lookup has been made, found or not.
        JNumberDialog.loadDialog(this, MessageConstant.MSG_MEMBER_INFO_TXT, value -> {
            Integer searchType = ConfigProperties.getMemberSearchType();
            if (Utils.isEmpty(value)) {
                value = CardReaderOperation.cardNumber();
                searchType = Utils.ZERO;
            }
            if (Utils.isEmpty(value)) {
                MessageDialog.show(MessageConstant.MSG_MEMBER_INFO_NULL);
                return false;
            }
            // A match counts only when returnCode is "ok" and the memberInfoDto entry is
            // non-empty; the nested object is re-serialised and parsed into a MemberInfoDto.
            JSONObject jsonObject = GetSqlite.getInstance().getMemberService()
                .findMemberInfoDto(value, searchType);
            String returnCode = jsonObject.getString("returnCode");
            if ("ok".equals(returnCode) && Utils.isNotEmpty(jsonObject.getString("memberInfoDto"))) {
                MemberInfoDto member = JSON.parseObject(jsonObject.getJSONObject("memberInfoDto")
                    .toJSONString(), MemberInfoDto.class);
                updateReferrer(member);
            } else {
                MessageDialog.show(MessageConstant.MSG_MEMBER_QUERY_NULL);
            }
            return true;
        });
    }

    /**
     * 加载推荐人
     */
    private void updateReferrer(MemberInfoDto member) {
        // Shows name and card number joined by a slash and keeps the memberId as the component
        // name; for member 42 with card 1001 the text ends in "/1001" and the name is "42", which
        // doSave parses back into referrerId.
        txtReferrer.setText(member.getMemberName() + "/" + member.getCardNo());
        txtReferrer.setName(String.valueOf(member.getMemberId()));
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // One shared focus listener instance serves all nine text, password and date fields.
        txtBirthday.addFocusListener(focusListener);
        txtCardNum.addFocusListener(focusListener);
        txtMemberName.addFocusListener(focusListener);
        txtPhone.addFocusListener(focusListener);
        txtNumberPlate.addFocusListener(focusListener);
        txtMemberLabel.addFocusListener(focusListener);
        txtPwd.addFocusListener(focusListener);
        txtValidityTime.addFocusListener(focusListener);
        txtConfrimPwd.addFocusListener(focusListener);
        // The referrer and employee fields are disabled for typing in contentPanel; these click
        // listeners make a click open the matching search instead.
        txtReferrer.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doSearchMemberReferrer();
            }
        });
        txtEmployee.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doSearchEmployee();
            }
        });

        // Choosing a level sets the validity rule: effectiveDays 0 means permanent, so the
        // checkbox is set and the date disabled; any other value, for example 30, fills the date
        // with DateUtils.dateAdd(30), clears permanent and enables the date picker.
        memberLevel.addActionListener(e -> {
            Integer intValue = memberLevel.getSelectedItem().getIntValue();
            MemberLevelEntity memberLevelEntity = levelMap.get(intValue);
            Integer effectiveDays = memberLevelEntity.getEffectiveDays();
            if (Utils.ZERO.equals(effectiveDays)) {
                chkOne.setSelected(true);
                txtValidityTime.setEnabled(false);
            } else {
                Date dateAdd = DateUtils.dateAdd(effectiveDays);
                chkOne.setSelected(false);
                txtValidityTime.setDates(dateAdd);
                txtValidityTime.setEnabled(true);
            }
        });
        // Permanent may be checked only while the validity date is empty: with a date set the
        // check is undone and an error shown, checking with no date locks the date picker, and
        // unchecking unlocks it again.
        chkOne.addActionListener(e -> {
            LocalDate date = txtValidityTime.getDate();
                if (chkOne.isSelected() && date != null) {
                    MessageDialog.show(MessageConstant.MSG_MEMBER_VALID_DATE_ERROR);
                    chkOne.setSelected(false);
                } else if (chkOne.isSelected() && date == null) {
                    txtValidityTime.setEnabled(false);
                    txtValidityTime.setFocusable(false);
                } else  {
                    txtValidityTime.setEnabled(true);
                    txtValidityTime.setFocusable(true);
                }
        });

        // For a saved member (memberId above zero) the password switch is locked; the mouse
        // listener still fires on clicks and reports the missing permission.
        if (memberInfo != null && Utils.greaterZero(memberInfo.getMemberId())) {
            switchButton.setEnabled(false);
            if (!switchButton.isEnabled()) {
                switchButton.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (!switchButton.isEnabled()) {
                            MessageDialog.show("没有会员修改密码权限");
                        }
                    }
                });
            }
        }
        updateFaceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doUpdateFace();
            }
        });
        // Turning the face switch on shows the update button and starts face capture through
        // doAddFace; turning it off only hides the button, and the next save writes faceFlag 0.
        faceFlagButton.addSwitchListener(new SwitchListener(){
            @Override
            public void on(ActionEvent e) {
                updateFaceButton.setVisible(true);
                doAddFace();
            }

            @Override
            public void off(ActionEvent e) {
                updateFaceButton.setVisible(false);
            }
        });
        switchButton.addSwitchListener(new SwitchListener() {
            @Override
            public void on(ActionEvent e) {
                setPasswordInputEnabled(true);
            }

            @Override
            public void off(ActionEvent e) {
                setPasswordInputEnabled(false);
            }

            // Enabled, editable and focusable change together so a locked password pair can
            // neither be typed into nor reached by Enter-driven focus moves.
            private void setPasswordInputEnabled(boolean enabled) {
                txtPwd.setEnabled(enabled);
                txtPwd.setEditable(enabled);
                txtPwd.setFocusable(enabled);
                txtConfrimPwd.setEnabled(enabled);
                txtConfrimPwd.setEditable(enabled);
                txtConfrimPwd.setFocusable(enabled);
            }
        });
        lblHeadImage.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                doInsertHeadImage();
            }
        });
        // The dialog closes only when doSave returns true; any validation, upload, payment or
        // server failure keeps it open with the entered values. The static callback from
        // loadDialog receives the saved member.
        btnConfirm.addActionListener(e -> {
            boolean doSave = doSave(callback);
            if (doSave) {
                dispose();
            }
        });
    }

    /**
     * 保存会员
     */
    private boolean doSave(ICallback<MemberInfoEntity> callback) {
        // Reads the form, validates it, uploads a changed head image, applies the password rules,
        // adds referrer, salesman, label and face flag, collects payment for a paid level and
        // sends the member. Each failure shows a message and returns false. The saved member goes
        // to the callback parameter rather than the static field, which lets doAddFace chain its
        // own follow-up onto a save.
        MemberInfoEntity editMemberInfo = getMemberInfo();
        // The card number is the only required text; an empty name falls back to it, so card 1001
        // with no name is saved with name "1001".
        if (Utils.isEmpty(editMemberInfo.getCardNo())) {
            MessageDialog.show(MessageConstant.MSG_MEMBER_CARD_NUMBER_ERROR);
            return false;
        }
        if (Utils.isEmpty(editMemberInfo.getMemberName())) {
            editMemberInfo.setMemberName(editMemberInfo.getCardNo());
        }
        // isPermanented is 1 for a dated membership (permanent unchecked, see getMemberInfo), so a
        // dated membership must carry a validity date.
        if (Utils.ONE.equals(editMemberInfo.getIsPermanented()) && editMemberInfo.getValidityTime() == null) {
            MessageDialog.show(MessageConstant.MSG_MEMBER_VALID_DATE_ERROR_NULL);
            return false;
        }
        // The label's name holds a local path after a file is picked, the stored server name after
        // setMemberInfo, or an empty string after face capture.
        String filePath = lblHeadImage.getName();//头像图片路径
        // Uploads when a path is present and the member had no head image, or this is add mode, or
        // the path no longer ends with the stored name. With stored name x.png, picking
        // D:/img/y.jpg uploads; an untouched form keeps x.png as the name, which ends with itself,
        // so nothing is sent.
        if ((memberInfo != null && (Utils.isEmpty(memberInfo.getHeadImage()) && Utils.isNotEmpty(filePath)))
                || (operateType == 0 && Utils.isNotEmpty(filePath))
                || (operateType != 0 && Utils.isNotEmpty(filePath) && !filePath.endsWith(memberInfo.getHeadImage()))) {
            //上传头像文件
            String url = App.Server.SERVER_URL.concat("file/uploadImage/memberImages");
            // The upload response's message string becomes the member's new head image name; a
            // failed upload shows that message and stops the save.
            JSONObject jsonObject = HttpRequestUtils.filePost(url, filePath);
            BaseDto response = jsonObject.toJavaObject(BaseDto.class);
            if (!response.isSuccess()) {
                MessageDialog.show(response.getMsgString());
                return false;
            }
            editMemberInfo.setHeadImage(response.getMsgString());
        }
        //处理密码逻辑,上传新增密码
        String password = String.valueOf(txtPwd.getPassword());
        // New member with the switch on: a non-empty password matching its confirmation is
        // required and stored as its MD5 signature over UTF-8.
        if (editMemberInfo.getMemberId() == null && switchButton.isON()) {
            //新增状态
            if (Utils.isEmpty(password)) {
                MessageDialog.show(MessageConstant.MSG_PASSWORD_ERROR);
                return false;
            }
            if (!password.equals(String.valueOf(txtConfrimPwd.getPassword()))) {
                MessageDialog.show(MessageConstant.MSG_PASSWORD_VALID_ERROR);
                return false;
            }
            if (Utils.isNotEmpty(password)) {
                editMemberInfo.setPassword(MD5.sign(password, "UTF-8"));
            }
        } else if (editMemberInfo.getMemberId() != null && switchButton.isON()) {
            //修改状态
            if (Utils.isEmpty(memberInfo.getPassword()) && Utils.isEmpty(password)) {
                // For a saved member with the switch on, an empty entry passes only when a
                // password is already stored, and then sets no password on the entity; a non-empty
                // entry must match the confirmation and replaces it.
                MessageDialog.show(MessageConstant.MSG_PASSWORD_ERROR);
                return false;
            }
            if (!password.equals(String.valueOf(txtConfrimPwd.getPassword()))) {
                MessageDialog.show(MessageConstant.MSG_PASSWORD_VALID_ERROR);
                return false;
            }
            if (Utils.isNotEmpty(password)) {
                editMemberInfo.setPassword(MD5.sign(password, "UTF-8"));
            }
        } else if (editMemberInfo.getMemberId() != null && !switchButton.isON()) {
            //删除状态
            editMemberInfo.setPassword("");
        }
        // Ids come from the fields' component names; an unparsable name such as the placeholder
        // "referrer" leaves the id unset, while the "0" written by updateEmployee yields
        // employeeId 0.
        try {
            editMemberInfo.setReferrerId(Integer.parseInt(txtReferrer.getName()));
        } catch (Exception e) {
        }
        try {
            editMemberInfo.setEmployeeId(Long.parseLong(txtEmployee.getName()));
        } catch (Exception e) {
        }
        // Label text is trimmed, and an empty field is saved as an empty string.
        editMemberInfo.setMemberLabel(Utils.isNotEmpty(txtMemberLabel.getText()) ? txtMemberLabel.getText().trim() : "");
        editMemberInfo.setFaceFlag(faceFlagButton.isON() ? 1 : 0);
        //处理会员级别与支付方式
        MemberLevelEntity memberLevelEntity = levelMap.get(editMemberInfo.getLevelId());
        // The price is the chosen level's cardAmount, looked up in the level map filled by
        // contentPanel.
        BigDecimal cardAmount = memberLevelEntity.getCardAmount();
        // In update mode (1) keeping the same level costs nothing, so a 100.00 level left
        // unchanged becomes 0; a level change, a new member or a reissue (2) is charged the full
        // amount.
        if (Utils.ONE.equals(operateType)) {
            Integer levelId = editMemberInfo.getLevelId();
            //若等级修改，但是当前等级没有变化，则按照0元购卡处理
            if (levelId.equals(memberInfo.getLevelId())) {
                cardAmount = BigDecimal.ZERO;
            }
        }
        // A one-element array lets the payment callback hand its record back, since locals
        // captured by a lambda must be effectively final.
        PaymentRecord[] paymentRecord = new PaymentRecord[1];
        // Payment is requested only for a positive amount. The check after loadDialog sees a
        // record only if the callback stored one before loadDialog returned; a null value or no
        // call means no payment, and the save stops.
        if (cardAmount.compareTo(BigDecimal.ZERO) == 1) {
            PaymentDialog.loadDialog("会员购卡支付", cardAmount, value -> {
                if (value == null) {
                    return;
                }
                paymentRecord[0] = value;
            });
            if (paymentRecord[0] == null) {
                return false;
            }
            // payType is the payment method plus one, so method 0 is sent as payType 1.
            editMemberInfo.setPayType(paymentRecord[0].getPaymentMethod() + 1);
        }
        BaseDto result = MemberSynchronized.memberOperate(editMemberInfo);
        if (result.isSuccess()) {
            // Success messages are indexed by operateType in the same order as the titles.
            String[] messTexts = {MessageConstant.MSG_ADD_MEMBER_SUCCESS, MessageConstant.MSG_UPDATE_MEMBER_SUCCESS, MessageConstant.MSG_MAKE_MEMBER_CARD_SUCCESS};
            MessageDialog.show(messTexts[operateType]);
            //更新会员列表
            if (operateType != 0) {
                MemberPanel.getInstance().load();
            }
            JSONObject json = result.getJSONObject();
            // The memberId returned by the server replaces any id on the entity, so a new member
            // has its id before the payment record and the callback use it.
            editMemberInfo.setMemberId(json.getInteger("memberId"));
            // The card payment is stored locally against the member, with sourceType 1 and
            // recordType 0, only after the server has accepted the member.
            if (paymentRecord[0] != null) {
                paymentRecord[0].setSourceType(1);
                paymentRecord[0].setPartyId(editMemberInfo.getMemberId().longValue());
                paymentRecord[0].setRecordType(0);
                GetSqlite.getInstance().getPaymentRecordService().insertSelective(paymentRecord[0]);
            }
            if (callback != null) {
                callback.confirm(editMemberInfo);
            }
            return true;
        }
        // Failures that look like network problems get a fixed message; any other error text is
        // shown as returned.
        String errorMsg = result.getMsgString();
        if (isNetworkError(errorMsg)) {
            MessageDialog.show("网络不通，不允许修改编辑会员资料");
        } else {
            MessageDialog.show(errorMsg);
        }
        return false;
    }

    /**
     * 判断是否是网络异常
     * @param msg 错误信息
     * @return true-网络异常，false-非网络异常
     */
    private boolean isNetworkError(String msg) {
        // A null or empty message is never a network error. Otherwise the lowercased text is
        // searched for English and Chinese network phrases, so "Connect timed out" matches on
        // "connect" and "timed out"; any message containing "connect" or "服务器" counts, whatever
        // else it says.
        if (Utils.isEmpty(msg)) {
            return false;
        }
        String lower = msg.toLowerCase();
        return lower.contains("timeout") || lower.contains("timed out") ||
               lower.contains("refused") || lower.contains("connect") ||
               lower.contains("socket") || lower.contains("unknownhost") ||
               lower.contains("网络") || lower.contains("超时") ||
               lower.contains("无法连接") || lower.contains("服务器");
    }

    /**
     * 搜索业务员
     */
    private void doSearchEmployee() {
        // The employee picker starts on the loaded salesman, or on the logged-in user when there
        // is none.
        User defaultSalesman = salesman == null ? Session.currentSession().getUser() : salesman;
        // invokeLater opens the picker after the current event finishes; the callback writes the
        // chosen user into the employee field and returns true.
        SwingUtilities.invokeLater(()-> SelectMemberEmployeeDialog.loadDialog(defaultSalesman, value -> {
            updateEmployee(value);
            return true;
        }));
    }

    /**
     * 刷新人脸
     */
    private void doUpdateFace() {
        // Refreshing a face runs the same flow as adding one.
        doAddFace();
    }
    /**
     * 上传人脸
     */
    private void doAddFace() {
        // Ignored until pack has finished. A saved member goes straight to face capture; an
        // unsaved one must be saved first, because capture needs a memberId.
        if (isInit) return;
        if (memberInfo != null && Utils.greaterZero(memberInfo.getMemberId())) {
           // When face capture returns a head image name, it is stored on memberInfo and the image
           // is fetched from the server's memberImages path and shown scaled to 80 by 80.
           AddFaceDialog.loadDialog(memberInfo, m -> {
               if (Utils.isNotEmpty(m.getHeadImage())) {
                   memberInfo.setHeadImage(m.getHeadImage());
                   try {
                       URL url = new URL(App.Server.SERVER_URL
                               .concat("memberImages/").concat(memberInfo.getHeadImage()));
                       try (InputStream inputStream = url.openStream()) {
                           BufferedImage bufferedImage = ImageIO.read(inputStream);
                           // Clearing the label's name leaves doSave no local path, so the next
                           // save skips the head image upload.
                           lblHeadImage.setName("");
                           // ImageIO.read returns null when no reader recognises the data, in
                           // which case the default head icon is shown.
                           if (bufferedImage == null) {
                               lblHeadImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
                           } else {
                               ImageIcon headImage = new ImageIcon(bufferedImage
                                       .getScaledInstance(80, 80,Image.SCALE_DEFAULT));// 设置标签图片大小
                               lblHeadImage.setIcon(headImage);//添加图标
                               lblHeadImage.setText("");
                           }
                       }
                   } catch (IOException e) {
                       // A failed download is only printed; the label keeps whatever icon it had.
                       e.printStackTrace();
                   }
               }
           });
           return;
        }
        // Declining the prompt leaves the member unsaved and ends without capturing a face.
        boolean confirmed = ConfirmDialog.show("会员未保存，是否保存？");
        if (!confirmed) {
            return;
        }
      // This save passes its own callback instead of the static one: on success it stores the
      // saved member, which now carries the server's memberId, and calls doAddFace again, which
      // then opens face capture. Its boolean result is not used, so the dialog stays open.
      doSave(m-> {
        memberInfo = m;
        doAddFace();
      });
    }

    /**
     * 更新业务员
     */
    private void updateEmployee(User user) {
        //初始化员工
        if(user == null) {
            // With no user the field is cleared and its name set to "0", which doSave parses as
            // employeeId 0.
            txtEmployee.setText("");
            txtEmployee.setName("0");
            return;
        }
        // Shows code and nickname joined by a slash and keeps the user id as the component name
        // for doSave.
        txtEmployee.setText(user.getCode() + "/" + user.getNickname());
        txtEmployee.setName(String.valueOf(user.getId()));
    }

    /**
     * 会员头像选择
     */
    private void doInsertHeadImage() {
        // FileDialog is modal, so setVisible(true) blocks until a file is chosen or the chooser is
        // cancelled.
        FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), memberLogoTitle, FileDialog.LOAD);
        fileDialog.setVisible(true);
        fileDialog.setMultipleMode(false);
        // Only names ending in lowercase ".jpg" or ".png" are accepted, so "a.JPG" gets the type
        // error; when no file name comes back, the method ends without a message.
        if (Utils.isNotEmpty(fileDialog.getFile())
                && (fileDialog.getFile().endsWith(".jpg") || fileDialog.getFile().endsWith(".png"))) {
            // The full local path is kept as the label's name; doSave compares it with the stored
            // name and uploads it.
            lblHeadImage.setName(fileDialog.getDirectory().concat(fileDialog.getFile()));
            ImageIcon ico = new ImageIcon(lblHeadImage.getName());
            // The preview is scaled to 100 by 100, while server images elsewhere in this dialog
            // are shown at 80 by 80.
            ico.setImage(ico.getImage().getScaledInstance(100, 100,Image.SCALE_DEFAULT));// 设置标签图片大小
            lblHeadImage.setIcon(ico);//添加图标
            lblHeadImage.setText("");
        } else if(Utils.isNotEmpty(fileDialog.getFile())) {
            MessageDialog.show(MessageConstant.MSG_MEMBER_LOGO_TYPE_ERROR);
        }
    }

    /**
     * SelectLabelListener subclass whose basicStyle gives a label the shared button border and a
     * white background.
     */
    class TypeMouseListener extends SelectLabelListener {

        @Override
        public void basicStyle(JLabel jLabel) {
            jLabel.setBorder(App.Swing.BUTTON_BORDER);
            jLabel.setBackground(Color.WHITE);
        }

    }

    /**
     * 输入框焦点监听事件
     */
    private FocusListener focusListener = new JTextFiledFocusListener();

    /**
     * Builds the form, loads the levels, sets defaults and lays everything out with GroupLayout;
     * in update and reissue modes it fills the fields from memberInfo and loads its head image.
     * The level map must be filled here before setMemberInfo, doSave or the level listener look
     * levels up.
     */
    @Override
    protected Component contentPanel() {
        btnGroupGender = new ButtonGroup();
        JPanel contentPanel = new JPanel();
        JLabel jLabel2 = new JLabel("<html>".concat(memberName).concat(":</html>"));
        JLabel jLabel1 = new JLabel("<html>".concat(memberPhone).concat(":</html>"));
        // Red asterisks mark the card number and member type, both always set on a saved member,
        // and the image size hint.
        JLabel jLabel3 = new JLabel("<html><span style=\"color:red\">*</span>".concat(cardNum).concat(":</html>"));
        JLabel jLabel4 = new JLabel(birthday.concat(":"));
        JLabel jLabel5 = new JLabel("<html><span style=\"color:red\">*</span>".concat(memberType).concat(":</html>"));
        JLabel jLabel6 = new JLabel(validDate.concat(":"));
        JLabel lblNumberPlate = new JLabel(numberPlate.concat(":"));
        JLabel lblMemberLabel = new JLabel("会员标签:");
        JLabel jLabel7 = new JLabel(password.concat(":"));
        JLabel jLabel9 = new JLabel(confirmPassword.concat(":"));
        JLabel lblRemark = new JLabel("<html><span style=\"color:red\">*</span>".concat(imageTips).concat("</html>"));
        txtPhone = new JTextField();
        txtNumberPlate = new JTextField();
        txtMemberName = new JTextField();
        txtCardNum = new JTextField();
        txtMemberLabel = new JTextField();
        rdioMan = new JRadioButton();
        rdioMan.setFocusable(false);
        rdioWoman = new JRadioButton();
        rdioWoman.setFocusable(false);
        JLabel lblChkOneKey =  new JLabel("F2:");
        chkOne = new JCheckBox();
        chkOne.setFocusable(false);
        JLabel lblswitchButton = new JLabel("F3:");
        switchButton = new JToggleButton(false);
        switchButton.setFocusable(false);
        txtPwd = new JPasswordField();
        txtConfrimPwd = new JPasswordField();
        // gropWidth is the vertical gap above each password row: 18 in add mode and 0 otherwise,
        // so the hidden password rows leave no empty space.
        int gropWidth = 18;
        if (!Utils.ZERO.equals(operateType)) {
            gropWidth = 0;
            lblswitchButton.setVisible(false);
            jLabel7.setVisible(false);
            jLabel9.setVisible(false);
            switchButton.setVisible(false);
            txtPwd.setVisible(false);
            txtConfrimPwd.setVisible(false);
        }

        LocalDate date = LocalDate.now();
        txtValidityTime = new JDatePicker(Common.createDatePickerSettings());
        txtBirthday = new JDatePicker(Common.createDatePickerSettings());
        // Format hints show today for the validity date and today minus 18 years for the birthday,
        // both as yyyy-MM-dd.
        JLabel jLabel8 = new JLabel(example + "：" + date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JLabel lblBirthdateTips = new JLabel(example + "：" + date.minusYears(18)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        lblHeadImage = new JLabel();
        memberLevel = new JComboBox();
        memberLevel.setFocusable(true);
        // The combo's arrow button is removed from focus traversal, so Enter-driven focus moves
        // skip it.
        CustomComboBoxUI ui = (CustomComboBoxUI) memberLevel.getUI();
        ui.setArrowButtonFocusable(false);
        Font lblFont = FontConfig.memberRegistrationPageMinFont;
        jLabel2.setFont(lblFont);
        jLabel1.setFont(lblFont);
        jLabel3.setFont(lblFont);
        jLabel4.setFont(lblFont);
        jLabel5.setFont(lblFont);
        jLabel6.setFont(lblFont);
        lblNumberPlate.setFont(lblFont);
        jLabel7.setFont(lblFont);
        jLabel9.setFont(lblFont);
        contentPanel.setBackground(ColorConfig.CARD_BACKGROUND);
        JLabel lblGender = new JLabel("F1:");
        btnGroupGender.add(rdioMan);
        rdioMan.setSelected(true);
        rdioMan.setText(male);

        btnGroupGender.add(rdioWoman);
        rdioWoman.setText(female);

        jLabel4.setText(birthday.concat(":"));
        txtBirthday.setFormats("yyyy-MM-dd");
        txtValidityTime.setFormats("yyyy-MM-dd");

        txtMemberLabel.setToolTipText("多个标签用英文','好隔开");
        //等级
        List<MemberLevelEntity> memberLevels = MemberSynchronized.getMemberLevels();
        // Levels are keyed by levelId; if two share an id, the later one wins in the map while
        // both still appear as options.
        for (MemberLevelEntity levelEntity : memberLevels) {
            levelMap.put(levelEntity.getLevelId(), levelEntity);
        }
        // Each option shows the category name and carries the levelId as its int value, which
        // getMemberInfo and the level listener read back.
        JOption[] options = memberLevels.stream().map(m -> new JOption(m.getCategoryName(), m.getLevelId())).toArray(JOption[]::new);
        memberLevel.setModel(options);
        chkOne.setText(permanent);
        // Defaults to permanent with the date disabled until a level with a positive effectiveDays
        // is chosen.
        chkOne.setSelected(true);
        txtValidityTime.setEnabled(false);

        lblHeadImage.setHorizontalAlignment(SwingConstants.CENTER);
        lblHeadImage.setText("");
        lblHeadImage.setHorizontalTextPosition(SwingConstants.CENTER);
        JLabel lblReferrer = new JLabel("F7:" + referrer);
        txtReferrer = new JTextField();
        // The referrer and employee fields are display-only; their names start as placeholders
        // that doSave cannot parse, until updateReferrer or updateEmployee writes an id there.
        txtReferrer.setEnabled(false);
        txtReferrer.setName("referrer");
        JLabel lblEmployee = new JLabel("F8:" + employee);
        txtEmployee = new JTextField();
        txtEmployee.setEnabled(false);
        txtEmployee.setName("employee");
        JLabel lblFaceFlag = new JLabel("F9:" + faceFlag);
        faceFlagButton = new JToggleButton(false);
        faceFlagButton.setFocusable(false);
        updateFaceButton = new JConfirmButton(updateFace);
        updateFaceButton.setFocusable(false);
        updateFaceButton.setVisible(faceFlagButton.isON());
        // The card number field gets the number filter; the phone field gets the same filter with
        // 11 passed.
        NumberDocumentFilter.setDocumentFilter(txtCardNum);
        NumberDocumentFilter.setDocumentFilter(txtPhone, 11);

        MemberSettingEntity memberSetting = MemberSynchronized.getMemberSetting();
        // When the member setting's cardNoSyncFlag is 1, every phone edit copies the whole phone
        // text into the card number, so typing 138 leaves card number 138.
        if (Utils.ONE.equals(memberSetting.getCardNoSyncFlag())) {
            txtPhone.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changeValue(DocumentEvent e) {
                    txtCardNum.setText(txtPhone.getText());
                }
            });
        }

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontal layout: a 20-pixel margin, then rows of label, 156-wide field and a
        // right-hand column holding switches, referrer, salesman, gender and the head image.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblMemberLabel, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                                                        .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                                .addGap(4, 4, 4)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(txtConfrimPwd, GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtMemberLabel, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtPwd, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup()
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblswitchButton)
                                                                .addGap(5)
                                                                .addComponent(switchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblReferrer)
                                                                .addComponent(txtReferrer, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE).addGap(5))))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(jLabel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                                                        .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblNumberPlate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jLabel6, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addGap(4, 4, 4)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(memberLevel, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18)
                                                                .addComponent(lblEmployee)
                                                                .addComponent(txtEmployee, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE).addGap(5))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                        .addComponent(txtValidityTime, GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE)
                                                                        .addComponent(txtBirthday, GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE)
                                                                        .addComponent(txtNumberPlate, GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE))
                                                                .addGap(18, 18, 18)
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                        .addGroup(contentPanelLayout.createSequentialGroup().addComponent(lblChkOneKey).addGap(5).addComponent(chkOne, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                                        )
                                                                        .addComponent(lblBirthdateTips)
                                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                                .addComponent(lblFaceFlag).addGap(5)
                                                                                .addComponent(faceFlagButton, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE).addGap(5)
                                                                                .addComponent(updateFaceButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(txtCardNum, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(lblGender).addGap(5)
                                                .addComponent(rdioMan, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(rdioWoman))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtMemberName, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtPhone, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))

                                                .addGap(18, 18, 18)
                                                .addComponent(lblHeadImage, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(lblRemark)
                                        ))
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        // Vertical layout: name and phone beside the 79-high image, then card and gender, level
        // and referrer, validity and birthday with the password rows, label and salesman, and
        // number plate with the face controls.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap(25, Short.MAX_VALUE)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtMemberName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtPhone)))
                                        .addComponent(lblHeadImage, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblRemark, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))

                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(txtCardNum, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblGender)
                                                .addComponent(rdioMan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(rdioWoman, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))

                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(memberLevel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblReferrer)
                                        .addComponent(txtReferrer, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtValidityTime, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(lblChkOneKey)
                                                        .addComponent(chkOne, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtBirthday, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addGap(18)
                                                        .addComponent(lblBirthdateTips)
                                                )
                                                .addGap(gropWidth)
                                                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addGap(gropWidth)
                                                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                        .addComponent(lblswitchButton)
                                                        .addComponent(switchButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtPwd, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                        .addComponent(txtConfrimPwd, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addGap(5)
                                                ))
                                )
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(lblMemberLabel)
                                        .addComponent(txtMemberLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addGap(5)
                                        .addComponent(lblEmployee)
                                        .addComponent(txtEmployee, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(lblNumberPlate, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtNumberPlate, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblFaceFlag, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(faceFlagButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(updateFaceButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED))
        );
        // Update and reissue fill the fields from memberInfo before its head image is loaded.
        if (operateType != 0) setMemberInfo();
        lblHeadImage.setToolTipText(memberLogoTitle);
        // The head image is fetched from the server's memberImages path only when one is stored;
        // otherwise the default icon is used.
        if (operateType != 0 && !Utils.isEmpty(memberInfo.getHeadImage())) {
            try {
                URL url = new URL(App.Server.SERVER_URL
                        .concat("memberImages/").concat(memberInfo.getHeadImage()));
                try (InputStream inputStream = url.openStream()) {
                    BufferedImage bufferedImage = ImageIO.read(inputStream);
                    if (bufferedImage == null) {
                        lblHeadImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
                    } else {
                        ImageIcon headImage = new ImageIcon(bufferedImage
                                .getScaledInstance(80, 80, Image.SCALE_DEFAULT));// 设置标签图片大小
                        lblHeadImage.setIcon(headImage);//添加图标
                        lblHeadImage.setText("");
                    }
                }
            } catch (IOException e) {
                // Any IO failure shows the default icon as well, so the label is never left
                // without an image.
                lblHeadImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
                e.printStackTrace();
            }
        } else {
            lblHeadImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
        }
        // In add mode memberInfo is null and this call does nothing; in the other modes it repeats
        // the fill done above.
        setMemberInfo();
        return contentPanel;
    }

    /**
     * Face recognition switch; its state is saved as faceFlag 1 or 0.
     */
    private JToggleButton faceFlagButton;
    /**
     * Visible only while the face switch is on; it reruns face capture.
     */
    private JButton updateFaceButton;

    private ButtonGroup btnGroupGender;
    /**
     * Permanent checkbox: selected means isPermanented 0, unselected means 1.
     */
    private JCheckBox chkOne;

    /**
     * Shows the head image; its name carries the local path or stored image name that doSave
     * checks.
     */
    private JLabel lblHeadImage;

    private JRadioButton rdioMan;
    private JRadioButton rdioWoman;
    /**
     * Password switch; it starts off, reflects whether a password is stored, and is locked for
     * saved members.
     */
    private JToggleButton switchButton;
    private JDatePicker txtBirthday;
    private JTextField txtCardNum;
    private JPasswordField txtConfrimPwd;
    private JTextField txtMemberName;
    private JTextField txtPhone;
    private JTextField txtNumberPlate;
    private JTextField txtMemberLabel;
    private JPasswordField txtPwd;
    private JDatePicker txtValidityTime;
    /**
     * Level chooser whose items are JOption values carrying a levelId.
     */
    private JComboBox memberLevel;
    /**
     * Its component name carries the chosen user's id, or "0" for none.
     */
    private JTextField txtEmployee;
    /**
     * Its component name carries the referrer's memberId once one is chosen.
     */
    private JTextField txtReferrer;

    /**
     * Builds a new entity from the current form on each call, without head image, password,
     * referrer, salesman, label or face flag, which doSave adds. Sex is 0 for the male radio and 1
     * otherwise, merchant and shop come from the session, memberId is copied from memberInfo when
     * present, and reissue mode (2) also sets status 0.
     */
    public MemberInfoEntity getMemberInfo() {
        MemberInfoEntity member = new MemberInfoEntity();
        member.setMemberName(txtMemberName.getText());
        member.setMemberPhone(txtPhone.getText());
        member.setNumberPlate(txtNumberPlate.getText());
        member.setCardNo(txtCardNum.getText());
        member.setSex(rdioMan.isSelected() ? 0 : 1);
        member.setMerchantId(Session.currentSession().getMerchantId().intValue());
        member.setShopId(Session.currentSession().getShopId().intValue());
        // Inverse of the checkbox: checked permanent gives 0, a dated membership gives 1.
        member.setIsPermanented(chkOne.isSelected() ? 0 : 1);
        member.setLevelId(memberLevel.getSelectedItem().getIntValue());
        // Dates are set only when one was picked, so a blank picker leaves the field null.
        if (txtBirthday.getDate() != null)
            member.setBirthday(new Timestamp(txtBirthday.getDates().getTime()));
        if (txtValidityTime.getDate() != null)
            member.setValidityTime(new Timestamp(txtValidityTime.getDates().getTime()));
        if (memberInfo != null) {
            member.setMemberId(memberInfo.getMemberId());
        }
        if (operateType == 2) {
            member.setStatus(0);
        }
        return member;
    }

    /**
     * 设置会员信息
     */
    public void setMemberInfo() {
        // Copies memberInfo into the form and does nothing when it is null. Password fields are
        // cleared, and the switch shows whether a password is stored.
        if (memberInfo != null) {
            // The stored image name becomes the label's name, so an untouched image passes
            // doSave's end-of-path comparison without an upload.
            lblHeadImage.setName(memberInfo.getHeadImage());
            txtMemberName.setText(memberInfo.getMemberName());
            txtPhone.setText(memberInfo.getMemberPhone());
            txtNumberPlate.setText(memberInfo.getNumberPlate());
            txtMemberLabel.setText(memberInfo.getMemberLabel());
            txtCardNum.setText(memberInfo.getCardNo());
            txtPwd.setText("");
            txtConfrimPwd.setText("");
            txtValidityTime.setDates(memberInfo.getValidityTime());
            txtBirthday.setDates(memberInfo.getBirthday());
            // isPermanented 0 checks permanent, matching getMemberInfo's mapping, and the date
            // picker is enabled only for a dated membership.
            chkOne.setSelected(memberInfo.getIsPermanented().equals(0));
            txtValidityTime.setEnabled(!chkOne.isSelected());
            switchButton.setStatus(Utils.isNotEmpty(memberInfo.getPassword()));
            JRadioButton rdioBtn = memberInfo.getSex().equals(0) ? rdioMan : rdioWoman;
            faceFlagButton.setStatus(Utils.greaterZero(memberInfo.getFaceFlag()));
            // The level is selected by its category name from levelMap, so the member's levelId
            // must be among the loaded levels.
            memberLevel.setSelectedItem(levelMap.get(memberInfo.getLevelId()).getCategoryName());
            // The radio is chosen from sex, 0 for the male radio and anything else for the female
            // one.
            rdioBtn.setSelected(true);
        }
    }

    /**
     * 新增会员弹窗
     */
    public static void loadDialog() {
        // Add mode: the member and callback are cleared and operateType set to 0 before the
        // constructor reads them.
        memberInfo = null;
        operateType = 0;
        callback = null;
        new MemberEditDialog();
    }

    /**
     * 会员操作弹窗
     */
    public static void loadDialog(MemberInfoEntity memberInfo, Integer operateType) {
        // Opens with the given member and mode (1 for update, 2 for reissue, matching the titles
        // and messages) and no callback.
        MemberEditDialog.memberInfo = memberInfo;
        MemberEditDialog.operateType = operateType;
        MemberEditDialog.callback = null;
        new MemberEditDialog();
    }

    /**
     * 会员操作弹窗
     */
    public static void loadDialog(MemberInfoEntity memberInfo,
                                  Integer operateType, ICallback<MemberInfoEntity> callback) {
        // Same as the two-argument overload, but the callback receives the saved member when the
        // confirm button's save succeeds.
        MemberEditDialog.memberInfo = memberInfo;
        MemberEditDialog.operateType = operateType;
        MemberEditDialog.callback = callback;
        new MemberEditDialog();
    }
}
