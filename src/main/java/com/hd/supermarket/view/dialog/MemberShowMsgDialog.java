/*
 * Shows a member's details and the amount due in a dialog, and reports whether the cashier
 * confirmed payment. loadDialog stores the mode, member and amount in static fields, resets
 * confirmPay, constructs the dialog, and returns confirmPay as it stands once the constructor
 * returns. Construction builds the labels in contentPanel, fills them from the static member
 * through initParams, and wires the buttons in bindingListener. initBtnPanelLayout labels the
 * confirm button from confirmTitle, so loadDialog must set those statics before construction. In
 * recharge mode the confirm button opens the recharge dialog, reloads the member and switches to
 * pay mode once the balance covers the amount; in pay mode it sets confirmPay and closes.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * All dialog state is static and shared by every instance, so a second loadDialog call overwrites
 * the member, amount and mode that an earlier dialog reads.
 */
public class MemberShowMsgDialog extends JBaseDialog {

    private static final String title = "会员信息";

    /**
     * Result read by loadDialog. It becomes true only in the pay-mode branch of the confirm
     * listener, and each loadDialog call resets it to false so an earlier confirmation does not
     * carry over.
     */
    private static Boolean confirmPay = false;

    /**
     * Confirm button text, either TXT_PAY or TXT_RECHARGE, derived from isPay. It is set in
     * loadDialog and again after each recharge, so the button text follows the current mode.
     */
    private static String confirmTitle;

    /**
     * Member shown in the dialog. It is replaced by a fresh copy from MemberSynchronized after
     * each recharge, so the labels show the new balance.
     */
    private static MemberInfoDto memberInfoDto;

    /**true:支付,false:充值*/
    private static Boolean isPay = true;

    /**
     * Amount due. It is displayed as-is and compared with the balance after a recharge, and that
     * comparison needs it non-null.
     */
    private static BigDecimal payAmount;

    private static final String TXT_PAY = "支付";

    private static final String TXT_RECHARGE = "充值";

    /**
     * confirmTitle is set first because initBtnPanelLayout reads it while the constructor runs.
     * Example: loadDialog(false, member, 80) opens in recharge mode with the button showing 充值,
     * and it returns true only if the cashier later reaches pay mode and presses confirm.
     */
    public static Boolean loadDialog(Boolean isPay, MemberInfoDto memberInfoDto, BigDecimal payAmount) {
        confirmTitle = isPay ? TXT_PAY : TXT_RECHARGE;
        MemberShowMsgDialog.isPay = isPay;
        MemberShowMsgDialog.payAmount = payAmount;
        MemberShowMsgDialog.memberInfoDto = memberInfoDto;
        confirmPay = false;
        // The new instance is not kept; its outcome comes back only through the static confirmPay.
        new MemberShowMsgDialog();
        return confirmPay;
    }

    protected MemberShowMsgDialog() {
        super(title);
        initComponents();
    }

    /**
     * Creates every label, applies fonts and the fixed captions, and lays them out. It then fills
     * the value labels through initParams, which needs the labels to exist already, and wires the
     * buttons last.
     */
    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        lblImage = new JLabel();
        lblName = new JLabel();
        lblNameTxt = new JLabel();
        lblCardNo = new JLabel();
        lblCardNoTxt = new JLabel();
        lblPone = new JLabel();
        lblPhoneTxt = new JLabel();
        lblLevel = new JLabel();
        lblLevelTxt = new JLabel();
        lblDiscount = new JLabel();
        lblDiscountTxt = new JLabel();
        lblBalance = new JLabel();
        lblBalanceTxt = new JLabel();
        lblIntegral = new JLabel();
        lblIntegralTxt = new JLabel();
        lblMemberPayAmount = new JLabel();
        lblMemberPayAmountTxt = new JLabel();

        lblImage.setToolTipText("会员头像");
        lblImage.setHorizontalAlignment(SwingConstants.CENTER);
        // The default head picture is set up front, so it stays when the member has no image name
        // or the download fails.
        lblImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));

        lblName.setFont(FontConfig.basicFont);
        lblName.setText("姓名：");
        lblNameTxt.setFont(FontConfig.memberRegistrationPageFont);

        lblCardNo.setFont(FontConfig.basicFont);
        lblCardNo.setText("卡号：");
        lblCardNoTxt.setFont(FontConfig.memberRegistrationPageFont);

        lblPone.setFont(FontConfig.basicFont);
        lblPone.setText("号码：");
        lblPhoneTxt.setFont(FontConfig.memberRegistrationPageFont);


        lblLevel.setFont(FontConfig.basicFont);
        lblLevel.setText("等级：");
        lblLevelTxt.setFont(FontConfig.basicFont);

        lblDiscount.setFont(FontConfig.basicFont);
        lblDiscount.setText("折扣：");
        lblDiscountTxt.setFont(FontConfig.basicFont);

        lblBalance.setFont(FontConfig.basicFont);
        lblBalance.setText("余额：");
        lblBalanceTxt.setFont(FontConfig.basicFont);

        lblIntegral.setFont(FontConfig.basicFont);
        lblIntegral.setText("积分：");

        lblMemberPayAmount.setFont(FontConfig.basicFont);
        lblMemberPayAmount.setText("应付：");

        // The amount due is drawn in red, using the same larger font as the name, card number and
        // phone values.
        lblMemberPayAmountTxt.setFont(FontConfig.memberRegistrationPageFont);
        lblMemberPayAmountTxt.setForeground(Color.RED);

        lblIntegralTxt.setFont(FontConfig.basicFont);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally there are two blocks that share the left edge. The first is the 110-pixel
        // head image followed by the name, card and phone rows. The second is a grid of level,
        // balance and amount-due captions with their values 18 pixels to the right, then, 32
        // pixels further, discount and points, each followed by its value.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblLevel)
                                                        .addComponent(lblBalance)
                                                        .addComponent(lblMemberPayAmount))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGap(18, 18, 18)
                                                                .addComponent(lblLevelTxt))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGap(18, 18, 18)
                                                                .addComponent(lblBalanceTxt))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGap(18, 18, 18)
                                                                .addComponent(lblMemberPayAmountTxt)))
                                                .addGap(32, 32, 32)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblDiscount)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(lblDiscountTxt))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblIntegral)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(lblIntegralTxt))))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblImage, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblName)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(lblNameTxt))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblCardNo)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(lblCardNoTxt))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblPone)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(lblPhoneTxt)))))
                                .addContainerGap(37, Short.MAX_VALUE))
        );
        // Vertically the name, card and phone rows sit beside the image. Below them come a
        // level/discount row, a points/balance row and an amount-due row, each aligned on its text
        // baseline.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblName)
                                                        .addComponent(lblNameTxt))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblCardNo)
                                                        .addComponent(lblCardNoTxt))
                                                .addGap(18, 18, 18)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblPone)
                                                        .addComponent(lblPhoneTxt)))
                                        .addComponent(lblImage, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(lblLevel)
                                                .addComponent(lblLevelTxt))
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(lblDiscount)
                                                .addComponent(lblDiscountTxt)))
                                .addGap(23, 23, 23)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblIntegral)
                                        .addComponent(lblIntegralTxt)
                                        .addComponent(lblBalance)
                                        .addComponent(lblBalanceTxt))
                                .addGap(23, 23, 23)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblMemberPayAmount)
                                        .addComponent(lblMemberPayAmountTxt))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The labels are filled before the buttons are wired, so the first view already shows the
        // member. initParams runs again after each recharge.
        initParams();

        bindingListener();
        return contentPanel;
    }

    /**
     * Confirm either recharges or confirms payment, depending on isPay, while cancel records a
     * refusal. Both close the dialog with dispose.
     */
    private void bindingListener() {
        btnConfirm.addActionListener(e -> {
            // Recharge mode keeps the dialog open. It runs MemberRechargeDialog, reloads the
            // member by id so the balance reflects any recharge made there, repaints the labels
            // and decides the mode again.
            if (!isPay) {
                MemberRechargeDialog.loadDialog(memberInfoDto);
                memberInfoDto = MemberSynchronized.findMemberById(memberInfoDto.getMemberId());
                initParams();
                BigDecimal balanceAmount = memberInfoDto.getBalanceAmount();
                // A balance at least equal to the amount due switches to pay mode; otherwise the
                // dialog stays in recharge mode. Example: with an amount of 80, a balance of 50
                // keeps 充值, while 80 or 130 turns the button to 支付 and the next click confirms
                // payment. compareTo needs both values non-null.
                if (balanceAmount.compareTo(payAmount) >= 0){
                    isPay = true;
                }else {
                    isPay = false;
                }
                confirmTitle = isPay ? TXT_PAY : TXT_RECHARGE;
                btnConfirm.setText(confirmTitle);
                // Returns without closing, so the cashier sees the updated balance and presses the
                // button again.
                return;
            }
            // Pay mode records the confirmation before closing, so loadDialog returns true.
            confirmPay = true;
            dispose();
            setVisible(false);
        });
        btnCancel.addActionListener(e -> {
            confirmPay = false;
            dispose();
        });
    }

    /**
     * Copies the current static member and amount into the value labels. It reads the static
     * fields each time, because it runs both at build time and after every recharge.
     */
    private void initParams() {
        if (Utils.isNotEmpty(memberInfoDto.getHeadImage())) {
            try {
                // The picture URL joins the server base URL, the memberImages/ folder and the
                // stored image name as plain text. A malformed result throws
                // MalformedURLException, which is an IOException and lands in the catch below.
                URL url = new URL(App.Server.SERVER_URL.concat("memberImages/").concat(memberInfoDto.getHeadImage()));
                // try-with-resources closes the stream even when decoding fails.
                try (InputStream inputStream = url.openStream()) {
                    BufferedImage bufferedImage = ImageIO.read(inputStream);
                    // ImageIO.read returns null when no registered reader understands the data, so
                    // the default picture is used instead.
                    if (bufferedImage == null) {
                        lblImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
                    } else {
                        // The image is scaled to 110 by 110 pixels to match the fixed image size
                        // reserved in the layout.
                        ImageIcon headImage = new ImageIcon(bufferedImage.getScaledInstance(110, 110, Image.SCALE_DEFAULT));
                        lblImage.setIcon(headImage);
                    }
                }
                // On an IOException the icon set earlier stays.
            } catch (IOException e) {
            }
        }
        // String.valueOf turns a null balance, points value or amount into the text "null" rather
        // than throwing.
        lblBalanceTxt.setText(String.valueOf(memberInfoDto.getBalanceAmount()));
        lblCardNoTxt.setText(memberInfoDto.getCardNo());
        lblDiscountTxt.setText(memberInfoDto.getDiscoutText());
        lblIntegralTxt.setText(String.valueOf(memberInfoDto.getSurplusIntegral()));
        lblLevelTxt.setText(memberInfoDto.getCategoryName());
        lblNameTxt.setText(memberInfoDto.getMemberName());
        lblPhoneTxt.setText(memberInfoDto.getMemberPhone());
        lblMemberPayAmountTxt.setText(String.valueOf(payAmount));
    }

    /**
     * Sets the confirm text from confirmTitle, which loadDialog prepared. It then right-aligns
     * confirm and cancel, each at least 80 pixels wide, with 18 pixels between them, 30 pixels to
     * the right edge and a 30-pixel gap above.
     */
    @Override
    protected void initBtnPanelLayout() {
        btnConfirm.setText(confirmTitle);
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);

        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );

        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addGap(30, 30, 30)
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
    }

    /**
     * Labels come in pairs: a caption with fixed text, and a Txt label whose text initParams
     * replaces from the member.
     */
    private JPanel contentPanel;
    private JLabel lblBalance;
    private JLabel lblBalanceTxt;
    private JLabel lblCardNo;
    private JLabel lblCardNoTxt;
    private JLabel lblDiscount;
    private JLabel lblDiscountTxt;
    private JLabel lblImage;
    private JLabel lblIntegral;
    private JLabel lblIntegralTxt;
    private JLabel lblLevel;
    private JLabel lblLevelTxt;
    private JLabel lblName;
    private JLabel lblNameTxt;
    private JLabel lblPhoneTxt;
    private JLabel lblPone;
    private JLabel lblMemberPayAmount;
    private JLabel lblMemberPayAmountTxt;
}
