/*
 * Shows a form for creating or editing one member category and saves it through
 * MemberSynchronized. Passing an entity fills the form from it and keeps its level id, and passing
 * null starts with zero defaults and a 100 percent discount. Several widgets hold state in their
 * component name: the coupon button's name is "true" or "false" for whether a coupon is attached,
 * and the coupon text field's name holds the coupon id. On a successful save the member levels are
 * fetched again, the category panel reloads and the dialog closes.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberLevelEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.WechatCouponDTO;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.MoneyDocumentFilter;
import com.hd.supermarket.swing.NumberDocumentFilter;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.MemberCategoryPanel;

import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Form dialog whose confirm handler builds a fresh MemberLevelEntity from the inputs, so no field
 * of the entity passed in is changed.
 */
public class MemberCategoryInsertDialog extends JBaseDialog {
    private JPanel contentPanel;
    private JLabel jLabel7;
    private JLabel lblPriceLevel;
    private JLabel jlbDiscount;
    private JLabel jlbIntegralType;
    private JLabel jlbIsIntegral;
    private JLabel jlbName;
    private JLabel jlbStartIntegral;
    private JRadioButton jrbtnDiscount;
    private JRadioButton jrbtnNo;
    private JRadioButton jrbtnVipPrice;
    private JRadioButton jrbtnYes;
    private JTextField jtfDiscount;
    /**
     * Entries carry price levels 1 to 4 in order, so the selected index is always the level minus
     * one.
     */
    private JComboBox<JOption> cbxPriceLevel;
    private JTextField jtfName;
    private JTextField jtfStartIntegral;
    private JTextField txtInitIntegral;
    private JTextField txtInitAmount;
    private JTextField txtCardAmount;
    private JTextField txtEffectiveDays;
    private JTextField txtCouponName;
    private JButton btnCouponName;
    /**
     * Stays null for a new category. The confirm handler copies it unchanged into the entity it
     * sends, and that is the only place that separates an edit from an insert here.
     */
    private Integer levelId;
    /**
     * Kept only to prefill the form; it is null for a new category.
     */
    private MemberLevelEntity memberLevelEntity;

    /**
     * Both fields are assigned before initComponents(), so any form-building it triggers can
     * already read the entity to prefill.
     */
    protected MemberCategoryInsertDialog(MemberLevelEntity membercategory, String title) {
        super(title);
        if (membercategory != null) {
            memberLevelEntity = membercategory;
            levelId = membercategory.getLevelId();
        }
        initComponents();
    }
    /**
     * Builds every widget, wires the listeners, prefills or defaults the values and lays out a
     * two-column grid of labels and inputs. The confirm logic is attached to btnConfirm here, so
     * the inputs are read only when the user confirms.
     */
    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        jlbName = new JLabel();
        jlbStartIntegral = new JLabel();
        jlbIntegralType = new JLabel();
        jlbDiscount = new JLabel();
        jlbIsIntegral = new JLabel();
        jtfName = new JTextField();
        jtfStartIntegral = new JTextField();
        txtInitIntegral = new JTextField();
        txtInitAmount = new JTextField();
        txtCardAmount = new JTextField();
        txtCouponName = new JTextField();
        txtEffectiveDays = new JTextField();
        jrbtnDiscount = new JRadioButton();
        jrbtnVipPrice = new JRadioButton();
        jtfDiscount = new JTextField();
        cbxPriceLevel = new JComboBox<>();
        jrbtnYes = new JRadioButton();
        jrbtnNo = new JRadioButton();
        jLabel7 = new JLabel();
        lblPriceLevel = new JLabel();
        btnCouponName = new JButton();
        JLabel lblInitIntegral = new JLabel();
        JLabel lblInitAmount = new JLabel();
        JLabel lblCardAmount = new JLabel();
        JLabel lblEffectiveDays = new JLabel();
        JLabel lblDay = new JLabel();
        JLabel lblCouponName = new JLabel();

        jlbName.setFont(FontConfig.memberRegistrationPageFont);
        jlbName.setText("类别名称：");

        jlbStartIntegral.setFont(FontConfig.memberRegistrationPageFont);
        jlbStartIntegral.setText("所需积分：");

        lblPriceLevel.setFont(FontConfig.memberRegistrationPageFont);
        lblPriceLevel.setText("会员价等级：");

        lblInitIntegral.setFont(FontConfig.memberRegistrationPageFont);
        lblInitIntegral.setText("初始积分：");

        lblEffectiveDays.setFont(FontConfig.memberRegistrationPageFont);
        lblEffectiveDays.setText("有效天数：");

        lblInitAmount.setFont(FontConfig.memberRegistrationPageFont);
        lblInitAmount.setText("初始金额：");

        lblCardAmount.setFont(FontConfig.memberRegistrationPageFont);
        lblCardAmount.setText("购买金额：");

        lblCouponName.setFont(FontConfig.memberRegistrationPageFont);
        lblCouponName.setText("赠送优惠券：");


        jlbIntegralType.setFont(FontConfig.memberRegistrationPageFont);
        jlbIntegralType.setText("折扣类型：");

        jlbDiscount.setFont(FontConfig.memberRegistrationPageFont);
        jlbDiscount.setText("折  扣：");

        jlbIsIntegral.setFont(FontConfig.memberRegistrationPageFont);
        jlbIsIntegral.setText("是否积分：");

        // Despite its name, this holds FontConfig.basicFont as is, with no bold style applied.
        Font boldFont = FontConfig.basicFont;
        jtfName.setFont(boldFont);

        jtfStartIntegral.setFont(boldFont);
        txtInitIntegral.setFont(boldFont);
        txtInitAmount.setFont(boldFont);
        txtCardAmount.setFont(boldFont);
        txtEffectiveDays.setFont(boldFont);
        txtCouponName.setFont(boldFont);
        // The coupon name can be set only through the get/clear button, which keeps the text and
        // the id stored in the field's name in step.
        txtCouponName.setEnabled(false);

        // The discount and the two amounts get the money filter, while the points and day fields
        // get the integer filter.
        MoneyDocumentFilter.setDocumentFilter(jtfDiscount);
        NumberDocumentFilter.setDocumentFilter(jtfStartIntegral);
        NumberDocumentFilter.setDocumentFilter(txtInitIntegral);
        MoneyDocumentFilter.setDocumentFilter(txtInitAmount);
        MoneyDocumentFilter.setDocumentFilter(txtCardAmount);
        NumberDocumentFilter.setDocumentFilter(txtEffectiveDays);

        // The boolean passed to each binding is true for the money-filtered fields and false for
        // the integer-filtered ones; keep the two in step when adding a field.
        JNumberSmallDialog.bindListenerForSelectAll(jtfDiscount, true);
        JNumberSmallDialog.bindListenerForSelectAll(jtfStartIntegral, false);
        JNumberSmallDialog.bindListenerForCompanent(txtInitIntegral, Integer.valueOf(4), false);
        JNumberSmallDialog.bindListenerForCompanent(txtInitAmount,Integer.valueOf(4), true);
        JNumberSmallDialog.bindListenerForCompanent(txtCardAmount,Integer.valueOf(4), true);
        JNumberSmallDialog.bindListenerForCompanent(txtEffectiveDays,Integer.valueOf(4), false);

        jrbtnDiscount.setFont(boldFont);
        jrbtnDiscount.setText("折扣");
        // The radio buttons are not in a ButtonGroup, so the listeners below enforce the either-or
        // choice by hand.
        jrbtnDiscount.setSelected(true);
        // Re-selecting itself is needed because, without a group, clicking an already selected
        // radio button would clear it. Choosing the discount type shows the discount row and hides
        // the price-level row.
        jrbtnDiscount.addActionListener(e -> {
            jrbtnDiscount.setSelected(true);
            jrbtnVipPrice.setSelected(false);
            jlbDiscount.setVisible(true);
            jtfDiscount.setVisible(true);
            jLabel7.setVisible(true);
            lblPriceLevel.setVisible(false);
            cbxPriceLevel.setVisible(false);
        });

        jrbtnVipPrice.setFont(boldFont);
        jrbtnVipPrice.setText("会员价");
        // The reverse of the discount listener: it shows the price-level combo and hides the
        // discount field and its percent sign.
        jrbtnVipPrice.addActionListener(e -> {
            jrbtnVipPrice.setSelected(true);
            jrbtnDiscount.setSelected(false);
            jlbDiscount.setVisible(false);
            jtfDiscount.setVisible(false);
            jLabel7.setVisible(false);
            lblPriceLevel.setVisible(true);
            cbxPriceLevel.setVisible(true);
        });

        jtfDiscount.setFont(boldFont);

        // The int value of each option is what gets saved as the member price level.
        JOption[] options = {new JOption("会员价", 1),
                new JOption("会员价2", 2),
                new JOption("会员价3", 3),
                new JOption("会员价4", 4),};
        cbxPriceLevel.setModel(options);
        cbxPriceLevel.setFont(boldFont);

        jrbtnYes.setFont(boldFont);
        jrbtnYes.setText("是");
        jrbtnYes.setSelected(true);
        // Both listeners make the pair toggle each other. Clicking a selected "是" clears it, and
        // the listener then selects "否", so exactly one stays selected.
        jrbtnYes.addActionListener(e -> jrbtnNo.setSelected(!jrbtnYes.isSelected()));

        jrbtnNo.setFont(boldFont);
        jrbtnNo.setText("否");
        jrbtnNo.addActionListener(e -> jrbtnYes.setSelected(!jrbtnNo.isSelected()));
        btnCouponName.setFont(FontConfig.memberRegistrationPageFont);
        btnCouponName.setText("获取");
        // "false" marks that no coupon is attached. The action listener and the confirm handler
        // both read this name back as the state.
        btnCouponName.setName(Boolean.FALSE.toString());
        btnCouponName.setBackground(ColorConfig.COMMON_GREEN);
        // The button's name is read at click time and decides whether the click clears the
        // attached coupon or picks a new one.
        btnCouponName.addActionListener(e -> {
            String name = btnCouponName.getName();
            changeGet(Boolean.TRUE.toString().equalsIgnoreCase(name));
        });
        // Edit mode: the stored values are copied into the fields in their display form.
        if (memberLevelEntity != null) {
            jtfName.setText(memberLevelEntity.getCategoryName());
            // The discount is stored as a fraction and shown as a percentage, so a stored 0.85
            // becomes 85 times 100 before Utils formats it.
            String discountStr = Utils.toString(memberLevelEntity.getDiscount().multiply(BigDecimal.valueOf(100)));
            jtfDiscount.setText(discountStr);
            // A missing level defaults to 1, which maps to index 0 ("会员价").
            Integer memberPriceLevel = memberLevelEntity.getMemberPriceLevel() == null ? Utils.ONE : memberLevelEntity.getMemberPriceLevel();
            cbxPriceLevel.setSelectedIndex(memberPriceLevel - 1);
            jtfStartIntegral.setText(Utils.toString(memberLevelEntity.getLevelIntegral()));
            txtInitIntegral.setText(Utils.toString(memberLevelEntity.getInitIntegral()));
            txtInitAmount.setText(Utils.toString(memberLevelEntity.getInitAmount()));
            txtCardAmount.setText(Utils.toString(memberLevelEntity.getCardAmount()));
            txtEffectiveDays.setText(Utils.toString(memberLevelEntity.getEffectiveDays()));
            txtCouponName.setText(memberLevelEntity.getCouponName());
            // The coupon id is kept in the field's name. String.valueOf turns a null id into
            // "null".
            txtCouponName.setName(String.valueOf(memberLevelEntity.getInitCouponId()));
            // The button switches to its "clear" state only when a coupon name is stored; a stored
            // id with an empty name leaves it in the "get" state, so saving sends coupon id 0.
            if(Utils.isNotEmpty(memberLevelEntity.getCouponName())){
                btnCouponName.setName(Boolean.TRUE.toString());
                btnCouponName.setText("清除");
            }
            // Type 0 means discount and 1 means member price. Any other value leaves both buttons
            // unselected.
            jrbtnDiscount.setSelected(Utils.ZERO.equals(memberLevelEntity.getDiscountType()));
            jrbtnVipPrice.setSelected(Utils.ONE.equals(memberLevelEntity.getDiscountType()));
            // Only type 1 hides the discount row. Every other type falls to the else branch and
            // hides the price-level row.
            if (Utils.ONE.equals(memberLevelEntity.getDiscountType())) {
                jlbDiscount.setVisible(false);
                jtfDiscount.setVisible(false);
                jLabel7.setVisible(false);
            } else {
                lblPriceLevel.setVisible(false);
                cbxPriceLevel.setVisible(false);
            }
            // Accumulation is stored inverted: 0 selects "是" (earns points) and 1 selects "否".
            jrbtnYes.setSelected(Utils.ZERO.equals(memberLevelEntity.getIsAccumulate().intValue()));
            jrbtnNo.setSelected(Utils.ONE.equals(memberLevelEntity.getIsAccumulate().intValue()));
        } else {
            // New category: all numeric fields start at zero, and the discount starts at 100
            // percent, which saves as 1.00.
            txtInitAmount.setText("0");
            txtInitIntegral.setText("0");
            txtCardAmount.setText("0");
            txtEffectiveDays.setText("0");
            jtfStartIntegral.setText("0");
            jtfDiscount.setText("100");
            // The discount type defaults to the discount button, so the price-level row starts
            // hidden.
            lblPriceLevel.setVisible(false);
            cbxPriceLevel.setVisible(false);
        }

        jLabel7.setFont(FontConfig.memberRegistrationPageFont);
        jLabel7.setText("%");

        lblDay.setFont(FontConfig.memberRegistrationPageFont);
        lblDay.setText("天");
        // Validates, builds a new entity from the fields, sends it and reacts to the result. Every
        // check that fails shows a message and returns before anything is sent.
        btnConfirm.addActionListener(e -> {
            String discount = jtfDiscount.getText().trim();
            // The price level is read even when the discount type is chosen, so it is always
            // saved, defaulting to 1.
            Integer priceLevel = cbxPriceLevel.getSelectedItem().getIntValue();
            String name = jtfName.getText().trim();
            String levelIntegral = jtfStartIntegral.getText();
            String initIntegral = txtInitIntegral.getText();
            String initAmount = txtInitAmount.getText();
            String cardAmount = txtCardAmount.getText();
            String effectiveDays = txtEffectiveDays.getText();
            // The button's name is "true" only while a coupon is attached.
            Boolean hasCoupon = Boolean.valueOf(btnCouponName.getName());
            // Only the name, the initial points and the required points are checked for emptiness
            // here. The other numeric fields go through Utils parsing.
            if (Utils.isEmpty(name) || Utils.isEmpty(initIntegral) || Utils.isEmpty(levelIntegral)) {
                MessageDialog.show("类别名称和起始积分不能为空");
                return;
            }
            // The discount must be filled only for the discount type; with the member price type
            // an empty discount falls back to 1.
            if (jrbtnDiscount.isSelected() && Utils.isEmpty(discount)) {
                MessageDialog.show("折扣类型，折扣不能为空");
                return;
            }
            MemberLevelEntity memberLevelEntity = new MemberLevelEntity();
            memberLevelEntity.setLevelId(levelId);
            memberLevelEntity.setCategoryName(name);
            // Percent to fraction at two decimals, half up: "85" gives 0.85 and "87.5" gives
            // 0.875, which rounds to 0.88. A filled discount is converted even when the member
            // price type is selected.
            memberLevelEntity.setDiscount(Utils.isEmpty(discount) ? BigDecimal.ONE :new BigDecimal(discount).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
            // Matches the codes read when prefilling: 0 for discount and 1 for member price.
            memberLevelEntity.setDiscountType(jrbtnDiscount.isSelected() ? 0 : 1);
            memberLevelEntity.setMemberPriceLevel(priceLevel);
            memberLevelEntity.setIsDeleted(0);
            memberLevelEntity.setEffectiveDays(Utils.parseInteger(effectiveDays));
            memberLevelEntity.setInitIntegral(Utils.parseInteger(initIntegral));
            memberLevelEntity.setInitAmount(Utils.parseBigDecimal(initAmount));
            memberLevelEntity.setCardAmount(Utils.parseBigDecimal(cardAmount));
            // The inverse of the prefill mapping: "是" saves 0 and "否" saves 1.
            memberLevelEntity.setIsAccumulate(jrbtnYes.isSelected() ? BigDecimal.ZERO : BigDecimal.ONE);
            // Unlike the other numeric fields, this is read untrimmed and goes straight to
            // Integer.parseInt rather than through Utils.
            memberLevelEntity.setLevelIntegral(Integer.parseInt(levelIntegral));
            // Without an attached coupon the id is saved as 0, which overwrites any id the edited
            // entity had.
            if(hasCoupon)
                memberLevelEntity.setInitCouponId(Utils.parseInteger(txtCouponName.getName()));
            else
                memberLevelEntity.setInitCouponId(0);
            // One call serves both insert and edit; the entity's levelId, null or set, is the only
            // difference sent.
            BaseDto baseDto = MemberSynchronized.MemberCategoryInsert(memberLevelEntity);
            if (baseDto.isSuccess()) {
                MessageDialog.show("执行成功");
                // The member levels are fetched again before the panel reloads, so the panel's
                // load can see the saved category.
                MemberSynchronized.getNewMemberLevels();
                MemberCategoryPanel.getInstance().load();
                this.dispose();
            } else {
                MessageDialog.show(baseDto.getMsg().toString());
            }
        });
        // GroupLayout honours component visibility by default, so hidden widgets take no space in
        // the grid.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jlbName)
                                        .addComponent(jlbStartIntegral)
                                        .addComponent(jlbIntegralType)
                                        .addComponent(jlbIsIntegral)
                                        .addComponent(lblInitIntegral)
                                        .addComponent(lblEffectiveDays)
                                        .addComponent(lblPriceLevel)
                                        .addComponent(lblInitAmount)
                                        .addComponent(lblCouponName)
                                        .addComponent(lblCardAmount)
                                        .addComponent(jlbDiscount))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfName, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfStartIntegral, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtInitIntegral, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtInitAmount, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtCardAmount, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jrbtnDiscount)
                                                .addGap(18, 18, 18)
                                                .addComponent(jrbtnVipPrice))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jtfDiscount, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel7))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(cbxPriceLevel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(txtEffectiveDays, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lblDay))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(txtCouponName, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnCouponName))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jrbtnYes)
                                                .addGap(30, 30, 30)
                                                .addComponent(jrbtnNo)))
                                .addContainerGap(72, Short.MAX_VALUE))
        );
        // The discount row and the price-level row sit back to back with no gap between them. Only
        // one is visible at a time, so the other collapses and the spacing looks the same in both
        // modes.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(30, 30, 30)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                        .addComponent(jlbName)
                                                                        .addComponent(jtfName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                                .addGap(18, 18, 18)
                                                                .addComponent(jlbStartIntegral))
                                                        .addComponent(jtfStartIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jlbIntegralType)
                                                        .addComponent(jrbtnDiscount)
                                                        .addComponent(jrbtnVipPrice))))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbDiscount)
                                        .addComponent(jtfDiscount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel7))
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblPriceLevel)
                                        .addComponent(cbxPriceLevel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblInitIntegral)
                                        .addComponent(txtInitIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblInitAmount)
                                        .addComponent(txtInitAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblCardAmount)
                                        .addComponent(txtCardAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblEffectiveDays)
                                        .addComponent(txtEffectiveDays, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblDay))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblCouponName)
                                        .addComponent(txtCouponName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnCouponName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbIsIntegral)
                                        .addComponent(jrbtnYes)
                                        .addComponent(jrbtnNo))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The caller receives the panel with the layout already applied.
        return contentPanel;
    }
    /**
     * hasCoupon is the current button state. true clears the attached coupon and resets the button to
     * "获取". false opens the coupon list and attaches the chosen coupon.
     */
    private void changeGet(boolean hasCoupon){
        // Clearing empties both the shown name and the id held in the field's name, then returns
        // the button to its "get" state.
        if (hasCoupon) {
            txtCouponName.setName("");
            txtCouponName.setText("");
            btnCouponName.setName(Boolean.FALSE.toString());
            btnCouponName.setText("获取");
        }else{
            // A null result, when no coupon was chosen, leaves the field and the button as they
            // were.
            WechatCouponDTO wechatCouponDTO = CouponListDialog.loadDialog();
            if (wechatCouponDTO != null) {
                // The id is stored as text in the field's name and parsed back to an Integer when
                // the category is saved.
                txtCouponName.setName(wechatCouponDTO.getId().toString());
                txtCouponName.setText(Utils.toString(wechatCouponDTO.getCouponName()));
                btnCouponName.setName(Boolean.TRUE.toString());
                btnCouponName.setText("清除");
            }
        }
    }
    /**
     * Opens the dialog for adding when given null and for editing otherwise; the argument changes
     * only the title and whether the form is prefilled.
     */
    public static void loadDialog(MemberLevelEntity memberLevelEntity) {
        if (memberLevelEntity == null) {
            new MemberCategoryInsertDialog(memberLevelEntity, "会员分类新增");
        } else {
            new MemberCategoryInsertDialog(memberLevelEntity, "会员分类修改");
        }
    }
}
