/*
 * Shows the member attached to the current sale (name, card number, balance, points and, in the
 * standard style, a number plate) and offers a row of member operation buttons. Every button
 * shares one listener that queues doAction(name) on the event thread; doAction handles search and
 * add itself and passes other commands, with the current member, to the two-argument doAction,
 * which re-reads the member, rechecks it, opens a dialog and refreshes. addMemberInfo is the only
 * place that sets memberInfoDto, fills the labels and pushes the member's discount to SalesPanel,
 * and deleteMemberInfo undoes all three. labelList order matters: index 3 is the points label,
 * which also works as the add or clear control.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dll.CardReaderOperation;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.dto.MemberDepositDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MemberConsumeDialog;
import com.hd.supermarket.view.dialog.MemberDepositAddDialog;
import com.hd.supermarket.view.dialog.MemberDepositReceiveDialog;
import com.hd.supermarket.view.dialog.MemberEditDialog;
import com.hd.supermarket.view.dialog.MemberGiftExchangeDialog;
import com.hd.supermarket.view.dialog.MemberIntegralEditDialog;
import com.hd.supermarket.view.dialog.MemberOnceCardConsumeDialog;
import com.hd.supermarket.view.dialog.MemberOnceCardSellDialog;
import com.hd.supermarket.view.dialog.MemberRechargeDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * 收银界面会员信息
 */
public class SalesMemberPanel extends JRPanel {

    /**
     * Used as the panel's Swing name and as the prefix of each button's hot key id, for example
     * "SalesMemberPanel.recharge".
     */
    public static final String COMPONENT_NAME = SalesMemberPanel.class.getSimpleName();

    /**
     * Returns null while no member is attached to the sale.
     */
    public MemberInfoDto getMemberInfoDto() {
        return memberInfoDto;
    }

    /**
     * createLabelList must run before lblMemberCardNum is hidden below, because it is what assigns
     * that field.
     */
    public SalesMemberPanel() {
        setName(COMPONENT_NAME);
        try {
            // A missing value defaults to "0"; a value that is not an integer also falls back to
            // 0, the standard style.
            salesPanelStyle = Integer.parseInt(ConfigProperties.getString(ConfigProperties.KEY_SALES_PANEL_STYLE, "0"));
        } catch (Exception e) {
            salesPanelStyle = 0;
        }
        font = FontConfig.boldFont;
        // Horizontal inset of the panel border: 10 in the standard style, 1 in any touch style
        // (style > 0), which also uses a narrower base column width of 40.
        int gap = 10;
        if (salesPanelStyle > 0) {
            font = FontConfig.salesPanelTouchBoldFont;
            width = 40;
            gap = 1;
        }
        setBorder(new EmptyBorder(1, gap, 1, gap));
        setBackground(ColorConfig.menuPanel.backgroundColor);
        createLabelList();
        // The card number label is hidden according to Config.getSalesPanelStyle(), read
        // separately from the salesPanelStyle field parsed above.
        if (Config.getSalesPanelStyle() > 0) {
            lblMemberCardNum.setVisible(false);
        }
        initButtonList();
        // A click anywhere on the panel background opens the member search, the same as the member
        // button.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doAction("memberHeadImage");
            }
        });
    }
    /**
     * The first two buttons take their hot keys from configurable shortcuts; the rest use fixed
     * key codes 112 to 119, each with modifier 2. The command string passed in becomes the button
     * name that MemberOperateAction routes on.
     */
    private void initButtonList() {
        buttonList = new ArrayList<>();
        buttonList.add(createMemberOperateButton(  memberSearch, "memberHeadImage", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_MEMBER)), 0));//会员
        buttonList.add(createMemberOperateButton(   addMember, "addMember",Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ADD_MEMBER)), 0));//新增会员
        buttonList.add(createMemberOperateButton(  recharge, "recharge", 112, 2));//充值
        buttonList.add(createMemberOperateButton(consume, "consume", 113, 2));//消费
        // The points button carries the command "adjustment", which opens the points edit dialog.
        buttonList.add(createMemberOperateButton(integral, "adjustment", 114, 2));
        buttonList.add(createMemberOperateButton(  exchange, "exchange", 115, 2));
        buttonList.add(createMemberOperateButton(  onceCard, "onceCard", 116, 2));
        // Kept in a field so setBtnOnceCardConsumptionColor can recolor it when once card
        // consumption is toggled.
        btnOnceCardConsumption = createMemberOperateButton(onceCardConsumption, "onceCardConsumption", 117, 2);
        buttonList.add(btnOnceCardConsumption);
        buttonList.add(createMemberOperateButton(   deposit, "deposit", 118, 2));
        buttonList.add(createMemberOperateButton(  receive, "receive", 119, 2));
    }

    /**
     * Returns the panel's own list, so callers see and can change the same buttons.
     */
    public List<JButton> getButtonList() {
        return buttonList;
    }

    /**
     * The label's name holds the caption prefix so later updates can rebuild the text as name plus
     * value; for example, caption "余额" with value "-" gives name "余额: " and text "余额: -".
     */
    private JLabel createLable(String text,String value, int position) {
        JLabel label = new JLabel();
        label.setFont(font);
        label.setForeground(Color.WHITE);
        label.setName(text + ": ");
        label.setText(label.getName() + value);
        label.setHorizontalTextPosition(position);
        label.setHorizontalAlignment(position);
        return label;
    }

    /**
     * The lookup runs in the JNumberDialog callback and attaches any valid match through
     * addMemberInfo. The method then returns the memberInfoDto field as it stands when loadDialog
     * returns, which is the member already shown, possibly null, if nothing new was attached.
     */
    private MemberInfoDto showSearchMemberDialog() {
        JNumberDialog.loadDialog(MessageConstant.MSG_MEMBER_INFO_TXT, value -> {
            Integer searchType = ConfigProperties.getMemberSearchType();
            // With empty input the card reader is asked for a card number instead, and the search
            // type is forced to Utils.ZERO for that lookup.
            if (Utils.isEmpty(value)) {
                value = CardReaderOperation.cardNumber();
                searchType = Utils.ZERO;
            }

            if (Utils.isEmpty(value)) {
                MessageDialog.show(MessageConstant.MSG_MEMBER_INFO_NULL);
                return false;
            }
            JSONObject jsonObject = GetSqlite.getInstance().getMemberService().findMemberInfoDto(value, searchType);
            String returnCode = jsonObject.getString("returnCode");
            // A lookup counts as found only when returnCode is "ok" and the memberInfoDto entry is
            // not empty.
            if ("ok".equals(returnCode) && Utils.isNotEmpty(jsonObject.getString("memberInfoDto"))) {
                MemberInfoDto infoDto = JSON.parseObject(jsonObject.getJSONObject("memberInfoDto").toJSONString(), MemberInfoDto.class);
                // A disabled, overdue or returned card member gets its message from
                // checkMemberInfo and the callback returns false without attaching anything.
                if (!checkMemberInfo(infoDto)) {
                    return false;
                }
                addMemberInfo(infoDto);
            } else {
                // A miss only shows a message; the callback still returns true.
                MessageDialog.show(MessageConstant.MSG_MEMBER_QUERY_NULL);
            }
            return Boolean.TRUE;
        });
        return memberInfoDto;
    }

    /**
     * Null fails silently. Otherwise the checks run in the order disabled, overdue, returned card,
     * and the first failure shows its own message and stops, so at most one message appears.
     */
    public static boolean checkMemberInfo(MemberInfoDto memberInfoDto) {
        if (memberInfoDto ==null){
            return false;
        }

        if (memberInfoDto.isDisabled()) {
            MessageDialog.show(MessageConstant.MSG_MEMBER_DISABLE);
            return false;
        }

        if (memberInfoDto.isOverdue()) {
            MessageDialog.show(MessageConstant.MSG_MEMBER_OVERDUE);
            return false;
        }

        if (memberInfoDto.isReturnCard()) {
            MessageDialog.show(MessageConstant.MSG_MEMBER_RETRURN_CARD);
            return false;
        }
        return true;
    }

    /**
     * A null member first goes through the search dialog. Recharge, consume, exchange, adjustment
     * and once card sales re-read the member after their dialog and pass it to addMemberInfo, so
     * balance, points and discount show the dialog's changes. Once card consumption, deposit and
     * receive do not refresh the labels.
     */
    private void doAction(String commond, MemberInfoDto memberInfoDto) {
        if (memberInfoDto == null) {
            memberInfoDto = showSearchMemberDialog();
        }
        // no member selected after the search dialog
        if (memberInfoDto == null) {
            return;
        }
        // The member is re-read by id so the checks and the dialogs below see its current state,
        // not the cached one.
        MemberInfoDto latestMemberInfo = MemberSynchronized.findMemberById(memberInfoDto.getMemberId());
        if (!checkMemberInfo(latestMemberInfo)) {
            return;
        }
        // Only this local copy is replaced; the panel's memberInfoDto field changes only through
        // addMemberInfo.
        memberInfoDto = latestMemberInfo;
        switch (commond) {
            case "recharge":
                if (memberInfoDto != null) {
                    MemberRechargeDialog.loadDialog(memberInfoDto.getMemberId());
                    MemberInfoDto   infoDto = MemberSynchronized.findMemberById(memberInfoDto.getMemberId());
                    addMemberInfo(infoDto);
                }
                break;
            case "consume":
                if (memberInfoDto != null) {
                    MemberConsumeDialog.loadDialog(memberInfoDto);
                    MemberInfoDto   infoDto = MemberSynchronized.findMemberById(memberInfoDto.getMemberId());
                    addMemberInfo(infoDto);
                }
                break;
            case "exchange":
                if (memberInfoDto != null) {
                    MemberGiftExchangeDialog.loadDialog(memberInfoDto);
                    MemberInfoDto   infoDto = MemberSynchronized.findMemberById(memberInfoDto.getMemberId());
                    addMemberInfo(infoDto);
                }
                break;
            case "adjustment":
                // Point adjustment is refused, with a message, for members whose level does not
                // accumulate points.
                if (!memberInfoDto.isAccumulateIntegral()) {
                    MessageDialog.show(MessageConstant.MSG_MEMBER_ERROR_ACCUMULATE_INTEGRAL);
                    return;
                }
                if (memberInfoDto != null) {
                    MemberIntegralEditDialog.loadDialog(memberInfoDto.getMemberId(), memberInfoDto.getSurplusIntegral());
                    MemberInfoDto   infoDto = MemberSynchronized.findMemberById(memberInfoDto.getMemberId());
                    addMemberInfo(infoDto);
                }
                break;
            case "onceCard":
                if (memberInfoDto != null) {
                    MemberOnceCardSellDialog.loadDialog(memberInfoDto.getMemberId(), memberInfoDto);
                    MemberInfoDto   infoDto = MemberSynchronized.findMemberById(memberInfoDto.getMemberId());
                    addMemberInfo(infoDto);
                }
                break;
            case "onceCardConsumption":
                if (memberInfoDto != null) {
                    // A second press while the mode is selected asks SalesPanel to cancel the once
                    // card; the button stays highlighted only if cancelOnceCard returns false.
                    if (btnOnceCardConsumptionSelected) {
                        setBtnOnceCardConsumptionColor(!SalesPanel.getCurrentInstance().cancelOnceCard());
                        return;
                    }
                    MemberOnceCardConsumeDialog.loadDialog(memberInfoDto);
                }
                break;
            case "deposit":
                if (memberInfoDto != null) {
                    MemberDepositAddDialog.loadDialog(memberInfoDto.getMemberId(),null);
                }
                break;
            case "receive":
                if (memberInfoDto != null) {
                    MemberDepositReceiveDialog.loadDialog(memberInfoDto);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The other operations panel is hidden before any command runs. Commands not handled here go
     * to the two-argument overload with the current member, so when no member is attached they
     * start with a search.
     */
    private void doAction(final String commond) {
        SalesPanel.getInstance().getOtherOperateButtonPanel().setVisible(false);
        switch (commond) {
            case "memberHeadImage":
                showSearchMemberDialog();
                break;
            case "member":
                // Looks up with an empty search value and, when found, attaches the member without
                // running the validity checks.
                JSONObject jsonObject = GetSqlite.getInstance().getMemberService().findMemberInfoDto("", ConfigProperties.getMemberSearchType());
                String returnCode = jsonObject.getString("returnCode");
                if ("ok".equals(returnCode) && Utils.isNotEmpty(jsonObject.getString("memberInfoDto"))) {
                    MemberInfoDto infoDto = JSON.parseObject(jsonObject.getJSONObject("memberInfoDto").toJSONString(), MemberInfoDto.class);
                    addMemberInfo(infoDto);
                }
                break;
            case "addMember":
                // A one-element array lets the dialog callback pass the new member id out of the
                // lambda; it stays 0 unless the callback received a saved member.
                Integer[] memberId=new Integer[]{0};
                MemberEditDialog.loadDialog(null, 0, value -> {
                   if (value!=null){
                      MemberInfoDto   memberInfo = MemberSynchronized.findMemberById(value.getMemberId());
                      addMemberInfo(memberInfo);
                      memberId[0]=memberInfo.getMemberId();
                   }
                });
                // Recharge is offered only right after a member was actually created and attached.
                if (memberId[0]>0){
                    boolean show = ConfirmDialog.show("是否跳转会员充值?");
                    if (show){
                        MemberRechargeDialog.loadDialog(memberId[0]);
                    }
                }
                break;
            default:
                doAction(commond, memberInfoDto);
        }

    }

    /**
     * All buttons share memberOperateAction, which reads the button name back to pick the command.
     * The font follows the salesPanelStyle field: the operate button font for style 0, the touch
     * bold font otherwise.
     */
    private JButton createMemberOperateButton(String text, final String commond,int keyCode, int modifiers) {
        JButton btn = new JRButton();
        btn.setText(text);
        btn.setName(commond);
        btn.setToolTipText(btn.getText());
        btn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.addActionListener(memberOperateAction);
        if (salesPanelStyle == 0) {
            btn.setFont(FontConfig.salesPanelOperateButtonFont);
        } else {
            btn.setFont(FontConfig.salesPanelTouchBoldFont);
        }
        HotKeyConfig.bindHotKey(btn, COMPONENT_NAME + "." + commond,
                4, keyCode, modifiers);
        return btn;
    }

    /**
     * Labels are added in a fixed order: member, card number, balance, points, and the number
     * plate only in style 0, so the list holds four or five labels. Index 3, the points label,
     * gets the add icon and deleteMemberInfoAction, so it acts as the add or clear member control.
     */
    private void createLabelList() {
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        labelList = new ArrayList<>();
        labelList.add(createLable(member,"-",SwingConstants.LEFT));
        lblMemberCardNum=createLable(memberCardNum,"-",SwingConstants.CENTER);
        lblBalance=createLable(balance,"-",SwingConstants.CENTER);
        labelList.add(lblMemberCardNum);
        labelList.add(lblBalance);
        labelList.add(createLable(integral,"-",SwingConstants.RIGHT));
        if(Config.getSalesPanelStyle()==0) {
            labelList.add(createLable(numberPlate,"-",SwingConstants.CENTER));
        }
        labelList.get(3).addMouseListener(deleteMemberInfoAction);
        labelList.get(3).setIcon(addIcon);
        labelList.get(3).setHorizontalTextPosition(SwingConstants.LEFT);
        // Clicking the balance opens recharge, but only when a member is attached.
        lblBalance.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(memberInfoDto!=null) {
                    doAction("recharge");
                }
            }
        });

        GroupLayout.SequentialGroup hSeqGroup = layout.createSequentialGroup();
        layout.setHorizontalGroup(hSeqGroup);
        GroupLayout.SequentialGroup vSeqGroup = layout.createSequentialGroup();
        layout.setVerticalGroup(vSeqGroup);
        GroupLayout.ParallelGroup vParalGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
        // Horizontal gaps are scaled with MainFrame.getScaleX(); vertical gaps are not.
        int hGap = salesPanelStyle > 0 ? 0 : 5;
        hGap = (int) (hGap * MainFrame.getScaleX());
        int vGap = salesPanelStyle > 0 ? 2 : 5;
        // The first column is base width plus 20 and the others base width plus 40, all scaled;
        // with the default width 100 and scale 1.0 that gives 120 then 140 each, and with the
        // touch width 40 it gives 60 then 80. Five entries cover the largest label count.
        int[] widths = new int[]{
                (int) ((width + 20) * MainFrame.getScaleX()),
                (int) ((width + 40) * MainFrame.getScaleX()),
                (int) ((width + 40) * MainFrame.getScaleX()),
                (int) ((width + 40) * MainFrame.getScaleX()),
                (int) ((width + 40) * MainFrame.getScaleX())};
        int index = 0;
        // Each label gets its widths entry as both minimum and preferred width, may grow without
        // limit, and has hGap on both sides.
        for (JComponent component : labelList) {
            if (index == labelList.size() - 1) {
                hSeqGroup.addGap(hGap).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(component,  widths[index], widths[index],  Integer.MAX_VALUE))
                        .addGap(hGap);
            } else {
                hSeqGroup.addGap(hGap).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(component, widths[index], widths[index], Integer.MAX_VALUE))
                        .addGap(hGap);
            }
            vParalGroup.addComponent(component);
            index++;
        }

        // The growable gaps above and below centre the single row of labels vertically.
        vSeqGroup.addGap(vGap, vGap, Integer.MAX_VALUE)
                .addGroup(vParalGroup)
                .addGap(vGap, vGap, Integer.MAX_VALUE);
    }


    /**
     * Attached only to the points label.
     */
    private MouseAdapter deleteMemberInfoAction = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            deleteMemberInfoWithConfirm();
        }
    };

    /**
     * With no member attached the click starts adding a member; otherwise the member is cleared
     * only after confirmation.
     */
    private void deleteMemberInfoWithConfirm() {
        SalesPanel.getInstance().showOperateButtonPanel();
        if (memberInfoDto == null) {
            doAction("addMember");
            return;
        }
        if (ConfirmDialog.show("清空会员")) {
            deleteMemberInfo();
        }

    }

    /**
     * A member that fails the checks is rejected, and if it is the member currently shown, that
     * member is also cleared, so a refresh after a dialog drops a member that has become disabled
     * or overdue. A member-day promotion for the member's level takes priority over the member's
     * own discount. Returns true only when the member was attached.
     */
    public boolean addMemberInfo(MemberInfoDto memberInfoDto) {
        JSONObject memberInfoJson = new JSONObject();
        if (!checkMemberInfo(memberInfoDto)) {
            if (this.memberInfoDto!=null&&memberInfoDto!=null&&this.memberInfoDto.getMemberId().equals(memberInfoDto.getMemberId())) {
                deleteMemberInfo();
            }
            return false;
        }
        this.memberInfoDto =memberInfoDto;
        MemberPanel.getInstance().setMemberInfo(memberInfoDto);
        memberInfoJson.put("memberInfoDto", memberInfoDto);
        Map<Integer, OrderDiscountDetailDto> currentDiscount = GetSqlite.getInstance().getMemberdayPromotionService().selectCurrentDiscount();
        labelList.get(0).setText(labelList.get(0).getName() + memberInfoDto.getMemberName());
        labelList.get(1).setText(labelList.get(1).getName() + memberInfoDto.getCardNo());
        labelList.get(2).setText(labelList.get(2).getName() + Utils.formatMoney(memberInfoDto.getBalanceAmount()));
        labelList.get(3).setText(labelList.get(3).getName() + Utils.formatNumber(memberInfoDto.getSurplusIntegral()));
        if (Config.getSalesPanelStyle() == 0) {
            labelList.get(4).setText(labelList.get(4).getName() + (Utils.isEmpty(memberInfoDto.getNumberPlate()) ? "-" : memberInfoDto.getNumberPlate()));
        }
        // The member is non-null here, so the points label always switches to the delete logo
        // while a member is attached.
        labelList.get(3).setIcon(memberInfoDto == null ? addIcon : App.Logo.DELETE_LOGO);
        labelList.get(3).setHorizontalTextPosition( SwingConstants.LEFT);
        // A missing discount type is treated as Utils.ZERO, which leads to the plain member
        // discount branch.
        Integer discountType = memberInfoDto.getDiscountType() == null ? Utils.ZERO : memberInfoDto.getDiscountType();
        Integer levelId = memberInfoDto.getLevelId();
        OrderDiscountDetailDto detailDtos = currentDiscount.get(levelId);
        if (detailDtos != null) {
            SalesPanel.getInstance().addMemberDiscount(detailDtos.getValue(), detailDtos.getTypeId());
        } else {
            // Discount type 1 applies the member privilege pricing instead of a percentage.
            if (Utils.ONE.compareTo(discountType) == 0) {
                SalesPanel.getInstance().addMemberPrivilege();
            } else {
                // The stored discount is a fraction turned into a percentage, for example 0.95
                // times 100 gives 95.00, sent as a MEMBER_DISCOUNT.
                BigDecimal value = memberInfoDto.getDiscount().multiply(BigDecimal.valueOf(100));
                SalesPanel.getInstance().addMemberDiscount(value, DiscountType.MEMBER_DISCOUNT.getId());
            }
        }
        return true;
    }

    /**
     * With no member the cache is reset to an empty list. Otherwise the query uses memberId, a
     * createTime key and balanceCount 0. The unfiltered result is cached in
     * onceCardProjectEntities, but only entries accepted by MemberSynchronized.isMatch are
     * returned.
     */
    public List<MemberOnceCardProjectEntity> getAllOnceCardProject() {
        if (memberInfoDto==null){
            onceCardProjectEntities= new ArrayList<>();
            return  onceCardProjectEntities;
        }
        JSONObject paramJson =new JSONObject();
        paramJson.put("memberId",memberInfoDto.getMemberId());
        paramJson.put("createTime","createTime");
        paramJson.put("balanceCount",Integer.valueOf(0));
        onceCardProjectEntities = MemberSynchronized.selectOnceCardProject(paramJson);
        return  onceCardProjectEntities.stream().filter(entity -> MemberSynchronized.isMatch(entity)).collect(Collectors.toList());
    }
    /**
     * Requires an attached member because it reads memberInfoDto's id directly. Reads page 1 with
     * 100 rows and, if pages.getTotalCount() is then larger than what came back, reads exactly one
     * more page; with a total of 250 the result holds 200 records.
     */
    public List<MemberDepositDto> getAllDeposit() {
        Map<String, Object> params = Utils.getMap("createTime","createTime");
        params.put("balanceNumber", 0);
        params.put("memberId", memberInfoDto.getMemberId());
        Pages<Object> pages = new Pages<>();
        pages.setCurPage(1);
        pages.setPageSize(100);
        pages.setParams(params);
        memberDepositDtos = MemberSynchronized.selectDepositRecord(pages);
        if (pages.getTotalCount() > memberDepositDtos.size()) {
            pages.setCurPage(pages.getCurPage() + 1);
            memberDepositDtos.addAll(MemberSynchronized.selectDepositRecord(pages));
        }
        return  memberDepositDtos;
    }

    /**
     * Does nothing when no member is attached. Otherwise it clears both caches and the member,
     * resets every label to its caption plus "-", and tells SalesPanel and MemberPanel the member
     * is gone.
     */
    public void deleteMemberInfo() {
        if (memberInfoDto ==null){
            return;
        }
        memberDepositDtos=null;
        onceCardProjectEntities=null;
        memberInfoDto =null;
        for (JLabel label : labelList) {
            label.setText(label.getName() + "-");
        }
        // memberInfoDto was just set to null, so this always restores the add icon.
        labelList.get(3).setIcon(memberInfoDto == null ? addIcon : App.Logo.DELETE_LOGO);
        SalesPanel.getInstance().deleteMember();
        MemberPanel.getInstance().setMemberInfo(memberInfoDto);
    }

    /**
     * Shown on the points label whenever no member is attached.
     */
    static ImageIcon addIcon = Utils.getImageIcon("/images/add.png");

    /**
     * One instance serves every member button.
     */
    private MemberOperateAction memberOperateAction = new MemberOperateAction();
    private Font font;
    private MemberInfoDto memberInfoDto;
    private int salesPanelStyle;
    /**
     * Base column width for the label layout, lowered to 40 by the constructor in touch styles.
     */
    private int width = 100;
    private JLabel lblMemberCardNum;
    private List<JButton> buttonList;
    private List<JLabel> labelList;
    private JLabel lblBalance;
    private JButton btnOnceCardConsumption;
    /**
     * True while once card consumption mode is active; decides whether the next press cancels it
     * or opens the consume dialog.
     */
    private boolean btnOnceCardConsumptionSelected = false;
    private List<MemberOnceCardProjectEntity> onceCardProjectEntities;
    private List<MemberDepositDto> memberDepositDtos;

    /**
     * Does nothing before the button exists, so the selected flag changes only together with the
     * button colors.
     */
    public void setBtnOnceCardConsumptionColor(boolean isSelected) {
        if (btnOnceCardConsumption != null) {
            btnOnceCardConsumptionSelected = isSelected;
            if (isSelected) {
                btnOnceCardConsumption.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                btnOnceCardConsumption.setForeground(ColorConfig.salesPanelBtn.selectedForegroundColor);
            } else {
                btnOnceCardConsumption.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                btnOnceCardConsumption.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
            }
        }
    }

    /**
     * These captions serve both as button texts and as label name prefixes.
     */
    private static String member = "会员";//会员
    private static String memberCardNum = "卡号";//卡号
    private static String memberSearch = "会员";//会员
    private static String addMember = "新增会员";//新增会员
    private static String recharge = "充值";//充值
    private static String consume = "消费";//消费
    private static String integral = "积分";//积分
    private static String exchange = "礼品";//礼品
    private static String balance = "余额";//余额
    private static String onceCard = "次卡";//次卡
    private static String onceCardConsumption = "次卡消费";//次卡消费
    private static String deposit = "寄存";//寄存
    private static String receive = "领取";//领取
    private static String numberPlate = "车牌号";//车牌号

    /**
     * 控制台面板按钮事件
     */
    class MemberOperateAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            final JButton source = (JButton) e.getSource();
            final String name = source.getName();
            SwingUtilities.invokeLater(()->doAction(name));
        }
    }
}
