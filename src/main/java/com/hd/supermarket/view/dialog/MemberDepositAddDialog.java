/*
 * Records goods that a member leaves at the store (deposit) or takes back (pickup), plus a
 * quick-deposit variant that finds or creates the member from a phone number. The static loaders
 * fill shared static state (member id, the record being picked up, the chosen commodity and the
 * mode flags) before constructing the dialog, and contentPanel reads that state to pick which rows
 * show and how the form is spaced. The confirm handler checks the form, sends an insert or an
 * update of the deposit record through MemberSynchronized, shows the server's answer, queues a
 * printout on success, then clicks the deposit list's details button and closes. Because the
 * fields are static, opening a dialog overwrites the state left by the previous one.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MemberDepositEntity;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * 会员寄存/领取录入
 */
public class MemberDepositAddDialog extends JBaseDialog {

    //region variable
    private JPanel centerPanel;
    private JScrollPane jScrollPane1;
    /**
     * Id of the member the record belongs to; set by loadDialog, cleared by loadQuickDialog and
     * filled later by searchMemberByPhone or resolveQuickMember, and null while a quick-mode phone
     * has not matched.
     */
    private static Integer memberId;
    private static JTextField jtfGoodsName;
    private static JTextField jtfFetNumber;
    private static JTextField jtfValidTime;
    private static JTextField jtfDepositNumber;
    /**
     * Record being picked up; non-null selects pickup mode everywhere in this class (confirm
     * branch, read-only goods name, disabled picker), null selects deposit mode.
     */
    private static MemberDepositEntity memberDepositEntity;
    /**
     * Only a static field can be assigned from the verification lambda, because the lambda cannot
     * assign a local variable.
     */
    private static boolean verified;
    private static MemberSettingEntity memberSetting;
    /**
     * Goods whose id, unit and barcode are copied into the record on confirm; in pickup mode it is
     * rebuilt from the record, in deposit mode it is set only by the picker callback in
     * getSelectFood.
     */
    private static Commodity commodity;
    /**
     * Set only by loadQuickDialog and read by contentPanel to show the phone and name rows and add
     * their spacing.
     */
    private static boolean isQuickMode; // 快速寄存模式(无需已有会员)
    /**
     * True after a phone lookup missed and false after a hit or once resolveQuickMember has
     * created the member.
     */
    private static boolean isNewMember; // 快速模式下手机号未匹配上会员, 需要先建档
    private static JTextField jtfPhone; // 快速寄存-手机号
    private static JTextField jtfName;  // 快速寄存-会员姓名(可空, 空时用手机号)
    //endregion

    private GoodsNameAction goodsNameAction = new GoodsNameAction();

    //region init
    public static void loadDialog(Integer memberId, MemberDepositEntity memberDepositEntity) {
        // The mode and member state is assigned before the permission check, so it is written even
        // when the dialog is refused.
        MemberDepositAddDialog.memberId = memberId;
        MemberDepositAddDialog.memberDepositEntity = memberDepositEntity;
        isQuickMode = false;
        isNewMember = false;
        if (memberDepositEntity != null) {
            // Pickup needs the session's pickup right; when it equals Utils.ZERO the dialog is not
            // opened and only a message shows.
            if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateGet())) {
                MessageDialog.show("没有会员领取权限");
                return;
            }
            // A record without a commodity id gets 0, so the commodity built below always has an
            // id to copy back into the updated record.
            Long commodityId = (memberDepositEntity.getCommodityId() == null) ? 0L :
                    memberDepositEntity.getCommodityId().longValue();
            // The pickup commodity comes from the record rather than the picker, which is disabled
            // in this mode, so confirm can still copy unit and barcode.
            commodity = new Commodity();
            commodity.setId(commodityId);
            commodity.setPackingUnit(memberDepositEntity.getUnit());
            commodity.setBarCode(memberDepositEntity.getBarcode());
            new MemberDepositAddDialog("领取");
        } else {
            // Plain deposit is checked against the deposit right instead of the pickup right.
            if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateDeposit())) {
                MessageDialog.show("没有会员寄存权限");
                return;
            }
            new MemberDepositAddDialog("寄存");
        }
    }

    /**
     * 快速寄存: 不需要已有会员, 输入手机号/姓名即可寄存(无档案自动建档).
     * 如需领取, 仍走 loadDialog 带会员上下文的路径.
     */
    public static void loadQuickDialog() {
        // Quick deposit shares the deposit right check, and it runs before any static state is
        // touched.
        if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateDeposit())) {
            MessageDialog.show("没有会员寄存权限");
            return;
        }
        // Clearing memberId makes resolveQuickMember look the phone up again unless a search has
        // already filled it.
        MemberDepositAddDialog.memberId = null;
        MemberDepositAddDialog.memberDepositEntity = null;
        isQuickMode = true;
        isNewMember = false;
        new MemberDepositAddDialog("快速寄存");
    }

    protected MemberDepositAddDialog(String title) {
        super(title);
        // The member settings are reloaded for each dialog; confirm reads the SMS verification
        // switch from them.
        memberSetting = MemberSynchronized.getMemberSetting();
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        centerPanel = new JPanel();
        JLabel jlbGoodsName = new JLabel();
        JLabel jlbDepositNumber = new JLabel();
        JLabel jlbRemark = new JLabel();
        JLabel jlbValidTime = new JLabel();
        jtfGoodsName = new JTextField();
        jtfDepositNumber = new JTextField();
        jtfValidTime = new JTextField();
        jScrollPane1 = new JScrollPane();
        JTextArea jtaRemark = new JTextArea();
        JLabel jlbGetNumber = new JLabel();
        jtfFetNumber = new JTextField();
        JButton btnSelect = new JButton();
        // 快速寄存专用: 手机号 + 会员姓名(可空)
        JLabel jlbPhone = new JLabel();
        JLabel jlbName = new JLabel();
        jtfPhone = new JTextField();
        jtfName = new JTextField();

        jlbPhone.setFont(FontConfig.memberRegistrationPageFont);
        jlbPhone.setText("手机号：");
        jlbName.setFont(FontConfig.memberRegistrationPageFont);
        jlbName.setText("姓名：");
        jtfPhone.setFont(FontConfig.memberRegistrationPageMinFont);
        jtfName.setFont(FontConfig.memberRegistrationPageMinFont);
        // 名称用于回车动作中区分输入框
        jtfPhone.setName("phone");
        // 仅快速模式显示手机号/姓名
        jlbPhone.setVisible(isQuickMode);
        jtfPhone.setVisible(isQuickMode);
        jlbName.setVisible(isQuickMode);
        jtfName.setVisible(isQuickMode);
        if (isQuickMode) {
            jtfPhone.setToolTipText("输入手机号后按回车，自动检索会员档案");
            // 全选输入: 聚焦手机号时自动选中已有内容, 便于直接整串录入
            JNumberSmallDialog.bindListenerForSelectAll(jtfPhone, false);
            // 快捷键: 手机号框回车时检索会员档案
            HotKeyConfig.bindHotKey(jtfPhone, goodsNameAction, KeyEvent.VK_ENTER, 0);
            // 手机号失焦时检索会员档案
            jtfPhone.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    // Leaving the phone field triggers a lookup, so memberId and the name are
                    // usually filled before confirm is pressed; Enter does the same through
                    // GoodsNameAction.
                    searchMemberByPhone();
                }
            });
        }
        jlbGoodsName.setFont(FontConfig.memberRegistrationPageFont);
        jlbGoodsName.setText("物品名称：");
        jlbDepositNumber.setFont(FontConfig.memberRegistrationPageFont);
        jlbDepositNumber.setText("寄存数量：");
        jlbValidTime.setFont(FontConfig.memberRegistrationPageFont);
        jlbValidTime.setText("寄存天数：");
        // 寄存天数全选输入: 聚焦时自动选中已有内容, 便于直接整串录入
        JNumberSmallDialog.bindListenerForSelectAll(jtfValidTime, false);
        //物品名称挑选
        jtfGoodsName.addMouseListener(new DoubleMouseListener() {
            @Override
            public void doubleClicked(MouseEvent e) {
                // In pickup mode the goods are fixed by the record, so double-clicking does
                // nothing.
                if (memberDepositEntity != null) {
                    return;
                }
                getSelectFood();
            }
        });
        // GoodsNameAction dispatches on this name, so renaming it breaks the Enter shortcut.
        jtfGoodsName.setName("goodsName");
        // The goods name is never typed; it is only filled by the picker callback or, in pickup
        // mode, from the record.
        jtfGoodsName.setEnabled(false);
        // 快捷键: 物品名称框回车时打开商品挑选
        HotKeyConfig.bindHotKey(jtfGoodsName, goodsNameAction, KeyEvent.VK_ENTER, 0);
        jlbRemark.setFont(FontConfig.memberRegistrationPageFont);
        jlbRemark.setText("备注：");
        jtfGoodsName.setFont(FontConfig.memberRegistrationPageMinFont);
        jtfDepositNumber.setFont(FontConfig.memberRegistrationPageMinFont);
        jtfValidTime.setFont(FontConfig.memberRegistrationPageMinFont);
        jtaRemark.setColumns(20);
        jtaRemark.setFont(FontConfig.memberRegistrationPageMinFont);
        jtaRemark.setRows(5);
        jtaRemark.setLineWrap(true);
        jtaRemark.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jtaRemark);

        btnSelect.setText("搜索");
        btnSelect.setBackground(ColorConfig.COMMON_GREEN);
        btnSelect.addActionListener(e -> {
            // Same guard as the double-click: the search button cannot change the goods of a
            // record being picked up.
            if (memberDepositEntity != null) {
                return;
            }
            getSelectFood();
        });

        jlbGetNumber.setFont(FontConfig.memberRegistrationPageFont);
        jlbGetNumber.setText("领取数量：");
        jtfFetNumber.setFont(FontConfig.memberRegistrationPageMinFont);
        // 寄存天数默认0; 领取数量框聚焦全选
        jtfValidTime.setText("0");
        JNumberSmallDialog.bindListenerForSelectAll(jtfFetNumber, false);

        btnConfirm.addActionListener(e -> {
            // 快速模式: 先按手机号解析/自动建档 会员id, 后续寄存/领取流程沿用同一套数据结构
            if (isQuickMode && !resolveQuickMember()) {
                return;
            }

            String goodsName = jtfGoodsName.getText();
            String validDate = jtfValidTime.getText();
            if (Utils.isEmpty(goodsName)) {
                MessageDialog.show("商品名称不能为空！");
                return;
            }
            // The two numbers are read in both modes; in deposit mode the pickup field is hidden
            // and empty, in pickup mode the deposit field holds the remaining balance.
            Integer depositNumber = Utils.parseInteger(jtfDepositNumber.getText());
            Integer getNumber = Utils.parseInteger(jtfFetNumber.getText());
            MemberDepositEntity depositEntity = new MemberDepositEntity();
            depositEntity.setGoods(goodsName);
            depositEntity.setDepositNumber(depositNumber);
            depositEntity.setGetNumber(getNumber);
            depositEntity.setRemark(Utils.isEmpty(jtaRemark.getText()) ? null : jtaRemark.getText().trim());
            depositEntity.setMemberId(memberId);
            // The member is fetched here for the SMS verification step and for both printouts.
            MemberInfoDto memberInfoDto = MemberSynchronized.findMemberById(memberId);
            depositEntity.setCommodityId(commodity.getId());
            depositEntity.setUnit(commodity.getPackingUnit());
            depositEntity.setBarcode(commodity.getBarCode());
            // Balance is remaining minus taken, e.g. 5 left and 2 taken gives 3, and that balance
            // is stored on the updated record.
            depositEntity.setBalanceNumber(depositNumber - getNumber);

            // Pickup branch: the record goes to the server as an update that keeps the goods code
            // of the original record.
            if (memberDepositEntity != null) {
                if (Utils.isEmpty(jtfFetNumber.getText())) {
                    MessageDialog.show("领取数量不能为空");
                    return;
                }
                // Taking more than remains would leave a negative balance, e.g. 5 left and 6 taken
                // gives -1, which is rejected here.
                if (depositNumber - getNumber < 0) {
                    MessageDialog.show("领取数量不能大于剩余数量!");
                    return;
                }
                if (getNumber.compareTo(Utils.ZERO) < 0) {
                    MessageDialog.show("领取数量不能为负数!");
                    return;
                }
                // verified is set by the verification callback and read right after loadDialog
                // returns, so a verification counts only if the callback has already run by then.
                verified = true;
                // With the SMS switch set to Utils.ONE, verified starts false and only the
                // dialog's callback can make it true; otherwise pickup needs no code.
                if (Utils.ONE.equals(memberSetting.getIsSendVerificationCode())) {
                    verified = false;
                    SendSmsVerifyDialog.loadDialog(passed -> verified = passed, memberInfoDto);
                }
                if (!verified) {
                    MessageDialog.show("请验证手机号码！");
                    return;
                }
                depositEntity.setGoodsCode(memberDepositEntity.getGoodsCode());
                // 向服务器发送领取请求
                JSONObject jsonObject = MemberSynchronized.updateDepositRecord(depositEntity);
                // Only a returnCode of "ok" counts as success; any other answer shows the server's
                // message and still falls through to refresh and close.
                String returnCode = jsonObject.getString("returnCode");
                if ("ok".equals(returnCode)) {
                    MessageDialog.show("领取成功");
                    // Printing is queued after the success message so the receipt shows the
                    // balance and amount sent to the server.
                    SwingUtilities.invokeLater(() -> Print.memberReceivePrint(memberInfoDto,
                            depositEntity.getGoods(), depositEntity.getBalanceNumber(),
                            depositEntity.getGetNumber(), depositEntity.getRemark()));
                } else {
                    MessageDialog.show(jsonObject.getString("message"));
                }
            } else {
                // Deposit branch: a zero or negative amount is rejected before the date is worked
                // out.
                if (depositNumber.compareTo(Utils.ZERO) <= 0) {
                    MessageDialog.show("寄存数量不能为空或者0");
                    return;
                }
                if (Utils.isEmpty(validDate)) {
                    MessageDialog.show("寄存时间不能为空");
                    return;
                }
                depositEntity.setValidDate(Utils.parseInteger(validDate));
                // A day count of 0 maps to a fixed far-future expiry date, 2999-01-01; any other
                // count is turned into a date by DateUtils.dateAdd.
                if (Utils.parseInteger(validDate).compareTo(Utils.ZERO) == 0) {
                    depositEntity.setValidTime(new Timestamp(DateUtils.dateStrToDate("2999-01-01", "yyyy-MM-dd").getTime()));
                } else {
                    depositEntity.setValidTime(new Timestamp(DateUtils.dateAdd(Utils.parseInteger(validDate)).getTime()));
                }
                // 向服务器发送寄存请求
                JSONObject jsonObject = MemberSynchronized.insertDepositRecord(depositEntity);
                String returnCode = jsonObject.getString("returnCode");
                if ("ok".equals(returnCode)) {
                    MessageDialog.show("寄存成功");
                    // The deposit printout uses the day count, not the computed expiry timestamp.
                    SwingUtilities.invokeLater(() -> Print.memberDepositPrint(memberInfoDto, depositEntity.getGoods(),
                            depositEntity.getDepositNumber(), depositEntity.getValidDate(), depositEntity.getRemark()));
                } else {
                    MessageDialog.show(jsonObject.getString("message"));
                }
            }
            // 刷新寄存记录
            if (MemberdepositDialog.btnDetails != null) {
                MemberdepositDialog.btnDetails.doClick();
            }
            dispose();
        });


        // Each optional row gets an 18-pixel gap below it only when it is visible, so the form has
        // no double spacing: pickup keeps getNumberGap, deposit keeps validTimeGap.
        Integer getNumberGap = 0;
        Integer validTimeGap = 0;
        // 快速模式下手机号/姓名比原有控件多出2行, 其后Gap相应加宽
        Integer phoneGap = 0;
        // The gap below the name row is zero outside quick mode, so the hidden phone and name rows
        // leave only the fixed 18-pixel gap between them at the top.
        if (isQuickMode) {
            phoneGap = 18;
        }
        if (memberDepositEntity != null) {
            jtfGoodsName.setText(memberDepositEntity.getGoods());
            // Pickup shows the remaining balance in the deposit field as read-only text, and the
            // pickup amount defaults to 1.
            jtfDepositNumber.setText(memberDepositEntity.getBalanceNumber().toString());
            jlbDepositNumber.setText("剩余数量：");
            jlbGetNumber.setText("领取数量");
            // 领取数量默认填1
            jtfFetNumber.setText("1");
            jtfDepositNumber.setEditable(false);
            jtfGoodsName.setEditable(false);
            getNumberGap = 18;
            // The day count does not apply to a pickup, so its row is hidden and gets no gap.
            jlbValidTime.setVisible(false);
            jtfValidTime.setVisible(false);
        } else {
            jtfFetNumber.setVisible(false);
            jlbGetNumber.setVisible(false);
            jtfFetNumber.setEditable(false);
            // Select-all on focus is bound to the deposit amount only in deposit mode, where that
            // field is editable.
            JNumberSmallDialog.bindListenerForSelectAll(jtfDepositNumber, false);
            validTimeGap = 18;
        }
        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
                centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(centerPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jlbPhone)
                                                .addComponent(jlbName)
                                                .addComponent(jlbGoodsName)
                                                .addComponent(jlbDepositNumber)
                                                .addComponent(jlbValidTime)
                                                .addComponent(jlbRemark, GroupLayout.Alignment.TRAILING))
                                        .addComponent(jlbGetNumber))
                                .addGap(18, 18, 18)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jtfPhone, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfName, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfFetNumber, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfDepositNumber)
                                        .addComponent(jtfValidTime)
                                        .addComponent(jScrollPane1)
                                        .addGroup(centerPanelLayout.createSequentialGroup()
                                                .addComponent(jtfGoodsName, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED) // 增加水平间距
                                                .addComponent(btnSelect, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        centerPanelLayout.setVerticalGroup(
                centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(centerPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbPhone)
                                        .addComponent(jtfPhone, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbName)
                                        .addComponent(jtfName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(phoneGap, phoneGap, phoneGap)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbGoodsName)
                                        .addComponent(jtfGoodsName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnSelect, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbDepositNumber)
                                        .addComponent(jtfDepositNumber, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jlbGetNumber)
                                        .addComponent(jtfFetNumber, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(getNumberGap, getNumberGap, getNumberGap)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbValidTime)
                                        .addComponent(jtfValidTime, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(validTimeGap, validTimeGap, validTimeGap)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jlbRemark)
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Empties the confirm button's action map and its focused input map, so key bindings held
        // there no longer press it; the click listener added above is unaffected.
        btnConfirm.getActionMap().clear();
        btnConfirm.getInputMap().clear();
        return centerPanel;
    }

    /**
     * One listener serves the Enter key of both the goods and phone fields and dispatches on the
     * component name given with setName.
     */
    class GoodsNameAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The event source is cast to a text field, so this action must only be bound to text
            // fields; a source with a null name would fail in the switch.
            JTextField source = (JTextField) e.getSource();
            String name = source.getName();
            switch (name) {
                case "goodsName":
                    getSelectFood();
                    break;
                case "phone":
                    // 手机号输入后回车, 立即检索会员档案
                    searchMemberByPhone();
                    break;
                // Any other named field is ignored.
                default:
                    break;
            }
        }
    }

    /**
     * 快速寄存: 按手机号检索会员档案, 命中则回填 memberId/姓名; 未命中标记 isNewMember.
     */
    private static void searchMemberByPhone() {
        // Whitespace is trimmed, so a phone of only spaces counts as empty and no lookup is made.
        String phone = jtfPhone.getText() == null ? "" : jtfPhone.getText().trim();
        if (Utils.isEmpty(phone)) {
            System.out.println("[QUICK_DEPOSIT] search skip: phone empty");
            return;
        }
        MemberInfoDto dto = null;
        // A lookup that throws is logged and treated the same as no match.
        try {
            dto = MemberSynchronized.findMemberOne(phone);
        } catch (Exception ex) {
            System.out.println("[QUICK_DEPOSIT] searchMemberByPhone exception: " + ex);
        }
        if (dto != null && dto.getMemberId() != null) {
            // A hit takes the member's id and overwrites the typed name only when the record has
            // one, so a typed name survives a match without a name.
            memberId = dto.getMemberId();
            isNewMember = false;
            if (!Utils.isEmpty(dto.getMemberName())) {
                jtfName.setText(dto.getMemberName());
            }
            System.out.println("[QUICK_DEPOSIT] search HIT phone=" + phone + " memberId=" + memberId
                    + " name=" + dto.getMemberName());
        } else {
            // A miss clears any id left by an earlier hit, so changing the phone after a match
            // cannot deposit to the old member.
            isNewMember = true;
            memberId = null;
            System.out.println("[QUICK_DEPOSIT] search MISS phone=" + phone + " dto=" + (dto == null ? "null" : "memberId=null"));
        }
    }

    /**
     * 快速寄存: 确认前解析会员id. 用现有会员id, 或按手机号自动建档.
     */
    private static boolean resolveQuickMember() {
        String phone = jtfPhone.getText() == null ? "" : jtfPhone.getText().trim();
        System.out.println("[QUICK_DEPOSIT] resolve enter: isQuickMode=" + isQuickMode + " phone=" + phone
                + " memberId=" + memberId + " isNewMember=" + isNewMember);
        // Empty phone is the only hard stop before lookup; the name may be empty.
        if (Utils.isEmpty(phone)) {
            MessageDialog.show("手机号不能为空！");
            return false;
        }
        // 尚无会员id时再检索一次
        if (memberId == null) {
            searchMemberByPhone();
        }
        if (memberId != null) {
            System.out.println("[QUICK_DEPOSIT] resolve use existing memberId=" + memberId);
            return true;
        }
        // ===== 自动建档 =====
        String memberName = jtfName.getText() == null ? "" : jtfName.getText().trim();
        if (Utils.isEmpty(memberName)) {
            memberName = phone;
        }
        // 快速补录: 取默认会员等级(第一档)即可, 无档可不传
        List<MemberLevelEntity> levels = MemberSynchronized.getMemberLevels();
        MemberInfoEntity newMember = new MemberInfoEntity();
        newMember.setMemberName(memberName);
        newMember.setMemberPhone(phone);
        // Card number and phone are the same value, so a quick-created member can also be found by
        // that number as a card number.
        newMember.setCardNo(phone);    // 快速补录: 卡号默认同手机号
        newMember.setSex(0);
        newMember.setIsPermanented(0);
        newMember.setLevelId(Utils.isNotEmpty(levels) ? levels.get(0).getLevelId() : null); // 取默认会员等级(第一档)
        BaseDto result = null;
        try {
            result = MemberSynchronized.memberOperate(newMember);
        } catch (Exception ex) {
            System.out.println("[QUICK_DEPOSIT] memberOperate exception: " + ex);
        }
        // A thrown call and an unsuccessful result both lead to the failure message below, which
        // shows the server's text when there is any.
        if (result != null && result.isSuccess()) {
            JSONObject json = null;
            try {
                json = result.getJSONObject();
            } catch (Exception ex) {
                System.out.println("[QUICK_DEPOSIT] getJSONObject exception: " + ex);
            }
            // The new id is read from the "memberId" key of the result; if it is missing, the
            // phone is looked up again below.
            memberId = json == null ? null : json.getInteger("memberId");
            // 兼容: 后端若只返回消息不带 memberId, 则按手机号回查一次拿 memberId
            if (memberId == null) {
                MemberInfoDto dto = MemberSynchronized.findMemberOne(phone);
                if (dto != null && dto.getMemberId() != null) {
                    memberId = dto.getMemberId();
                }
            }
            isNewMember = false;
            System.out.println("[QUICK_DEPOSIT] member created: memberId=" + memberId
                    + " msg=" + result.getMsgString());
            // Creation that succeeded but gave no id still blocks the deposit, since a record
            // needs a member id.
            if (memberId != null) {
                return true;
            }
            MessageDialog.show("会员建档成功但未取到会员信息，请稍后在会员管理中查看！");
            return false;
        }
        String errorMsg = (result == null) ? null : result.getMsgString();
        System.out.println("[QUICK_DEPOSIT] member create FAILED: " + errorMsg);
        // Without a server message a fixed failure text is shown; confirm then stops and keeps the
        // dialog open.
        MessageDialog.show(Utils.isEmpty(errorMsg) ? "会员建档失败，无法寄存！" : errorMsg);
        return false;
    }

    /**
     * 商品挑选
     */
    public static void getSelectFood() {
        // A null value means the picker closed without a choice; the goods picked before, and
        // their name, stay.
        GoodsSelectDialog.getInstance(value -> {
            // A null value means the picker closed without a choice; the earlier goods and name
            // are kept.
            if (value == null) {
                return;
            }
            // The chosen commodity replaces the shared one, and focus moves on to the amount field
            // so entry can continue without the mouse.
            commodity = value;
            jtfGoodsName.setText(commodity.getName());
            jtfDepositNumber.requestFocus();
        });
    }
    //endregion
}
