/*
 * Shows a form for adding or editing a secondary member card linked to a master card, and saves it
 * to the server. A static loadDialog overload stores the master card id, the edited entity, the
 * mode and an optional callback in static fields, then constructs the dialog. The constructor
 * reads the mode for its title, and contentPanel reads all four fields while building the form.
 * contentPanel lays out the fields, fills them from the edited entity through setMemberInfo and
 * loads its current head image from the server. On confirm, getMemberInfo turns the fields into a
 * new entity, a newly picked image is uploaded first, and the entity is sent through
 * MemberSynchronized before the callback runs and the dialog closes.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberDocumentFilter;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.panel.MemberPanel;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 新增、编辑副卡弹窗
 */
public class MemberSecondaryCardDialog extends JBaseDialog {
    /**
     * Entity being edited, or null when adding. It is static, so every instance shares it and each
     * loadDialog call overwrites it. Its memberId and headImage feed getMemberInfo and the confirm
     * handler's upload check.
     */
    private static MemberInfoEntity memberInfo; // 编辑的副卡信息
    /**
     * Master card id; getMemberInfo writes it as text into relationIds of every submitted entity.
     */
    private static Integer masterMemberId;  // 主卡Id
    /**
     * Mode flag where 0 means add and 1 means edit. It indexes the two-element title and message
     * arrays, so it must be 0 or 1 and must be set before construction.
     */
    private static Integer operateType;  // 操作类型，0：新增副卡、1：编辑副卡
    /**
     * Optional listener that receives the submitted entity after a successful save; null skips it.
     */
    private static ICallback<MemberInfoEntity> callback;
    private static String[] titles = {"新增副卡","编辑副卡"};
    /**
     * Groups the two gender radios so selecting one clears the other.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Shows the head image preview. Its component name also carries the image reference: either a
     * stored server file name from setMemberInfo or a full local path picked by the user.
     */
    private JLabel lblHeadImage;
    private JRadioButton rdioMan;
    private JRadioButton rdioWoman;
    private JDatePicker txtBirthday;
    private JTextField txtCardNum;
    private JTextField txtNumberPalte;
    private JTextField txtMemberName, txtPhone, txtRelation, txtLabel;
    private JLabel labelRemark;

    /**
     * Relies on loadDialog having set the static fields first, because the superclass constructor
     * call already reads operateType to pick the title.
     */
    public MemberSecondaryCardDialog() {
        super(titles[MemberSecondaryCardDialog.operateType]);
        initComponents();
    }

    /**
     * Builds the whole form: creates and styles the fields, wires the image picker and the confirm
     * button, and lays everything out. It then pre-fills the fields for editing and loads the
     * current head image.
     */
    @Override
    protected Component contentPanel() {
        buttonGroup1 = new ButtonGroup();
        JPanel contentPanel = new JPanel();
        JLabel jLabel2 = new JLabel("<html>会员名称:</html>");
        JLabel jLabel1 = new JLabel("<html>联系方式:</html>");
        JLabel jLabel3 = new JLabel("<html><span style=\"color:red\">*</span>会员卡号:</html>");
        JLabel jLabel4 = new JLabel(" 出生日期:");
        JLabel jLabel5 = new JLabel("<html>&nbsp;&nbsp;标签:</html>");
        JLabel jLabel7 = new JLabel(" 主副关系:");
        JLabel jLabel9 = new JLabel("<html>&nbsp;车牌号:</html>");
        JLabel lblRemark = new JLabel("<html><span style=\"color:red\">*</span>图片建议尺寸：<p>480*480像素,大小不超过1M</p></html>");
        labelRemark = new JLabel("<html><span style=\"color:red\">*</span>每个标签用英文\",\"号隔开</html>");
        txtPhone = new JTextField();
        txtMemberName = new JTextField();
        txtCardNum = new JTextField();
        rdioMan = new JRadioButton();
        rdioWoman = new JRadioButton();
        txtRelation = new JTextField();
        txtNumberPalte = new JTextField();
        txtBirthday = new JDatePicker(Common.createDatePickerSettings());
        lblHeadImage = new JLabel();
        txtLabel = new JTextField();

        Font lblFont = FontConfig.memberRegistrationPageMinFont;
        jLabel2.setFont(lblFont);
        jLabel1.setFont(lblFont);
        jLabel3.setFont(lblFont);
        jLabel4.setFont(lblFont);
        jLabel5.setFont(lblFont);
        jLabel7.setFont(lblFont);
        jLabel9.setFont(lblFont);
        labelRemark.setFont(lblFont);

        contentPanel.setBackground(ColorConfig.CARD_BACKGROUND);
        contentPanel.setPreferredSize(new java.awt.Dimension(555, 335));

        buttonGroup1.add(rdioMan);
        // Male is the default, so a new card submits sex 0 unless the user picks the other option.
        rdioMan.setSelected(true);
        rdioMan.setText("先生");

        buttonGroup1.add(rdioWoman);
        rdioWoman.setText("女士");

        txtBirthday.setFormats("yyyy-MM-dd");


        lblHeadImage.setHorizontalAlignment(SwingConstants.CENTER);
        // Clicking the preview opens a native file chooser. The chosen file replaces the preview,
        // but it is only uploaded when the form is confirmed.
        lblHeadImage.addMouseListener(new PressedMouseListener() {
            /**
             * 鼠标按下时选择头像图片
             */
            @Override
            public void mousePressed(MouseEvent e) {
                FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "选择会员头像", FileDialog.LOAD);
                // FileDialog is modal, so this call blocks until the user picks a file or cancels,
                // and getFile/getDirectory are read only afterwards.
                fileDialog.setVisible(true);
                fileDialog.setMultipleMode(false);

                // 判断是否为图片文件
                if (Utils.isNotEmpty(fileDialog.getFile()) && Utils.isImageFile(fileDialog.getFile())) {
                    // The full local path is kept in the label's name. The confirm handler reads
                    // it back as the upload source, and because the path no longer ends with the
                    // stored file name, the upload check fires.
                    lblHeadImage.setName(fileDialog.getDirectory().concat(fileDialog.getFile())); // 文件路径

                    ImageIcon ico = new ImageIcon(lblHeadImage.getName());
                    // The preview is scaled to 100 by 100 pixels; the file on disk is not changed.
                    ico.setImage(ico.getImage().getScaledInstance(100, 100, Image.SCALE_DEFAULT));
                    lblHeadImage.setIcon(ico);
                } else if(Utils.isNotEmpty(fileDialog.getFile())) {
                    MessageDialog.show("请选择图片文件!");
                }
            }
        });
        // Validates, uploads the head image when needed, then saves. Any failure shows the server
        // message and returns early, so the dialog stays open for another try.
        btnConfirm.addActionListener(e -> {

            // This local variable shadows the static field, which is why the static one is written
            // with the class prefix below. This one is a fresh entity built from the current field
            // values.
            MemberInfoEntity memberInfo = getMemberInfo();
            // The card number is the only required field.
            if(Utils.isEmpty(memberInfo.getCardNo())) {
                MessageDialog.show("会员卡号不能为空!");
                return;
            }

            // 未填写会员名称，默认填为会员卡号
            if(Utils.isEmpty(memberInfo.getMemberName())) {
                // Example: card 10086 with an empty name is saved under the name 10086.
                memberInfo.setMemberName(memberInfo.getCardNo());
            }

            // Holds the stored server file name set by setMemberInfo, a local path from the
            // picker, or null when neither was set.
            String filePath = lblHeadImage.getName();
            // Uploads only when the label holds something new: the edited card had no image and
            // one is now set, or a file is set while adding, or the value no longer ends with the
            // stored name while editing. Example: stored abc.png with the label still holding
            // abc.png skips the upload, while picking /home/pics/new.jpg uploads it. When skipped,
            // the new entity's headImage stays unset.
            if ((MemberSecondaryCardDialog.memberInfo != null && Utils.isEmpty(MemberSecondaryCardDialog.memberInfo.getHeadImage()) && Utils.isNotEmpty(filePath))
                    || (operateType==0 && Utils.isNotEmpty(filePath))
                    || (operateType!=0 && Utils.isNotEmpty(filePath) && !filePath.endsWith(MemberSecondaryCardDialog.memberInfo.getHeadImage()))) {

                // Upload endpoint built from the configured server base URL.
                String URL = App.Server.SERVER_URL.concat("file/uploadImage/memberImages"); // 图片上传地址

                // 上传图片
                JSONObject jsonObject = HttpRequestUtils.filePost(URL, filePath);

                // On success the response message carries the stored file name, which becomes the
                // entity's headImage. On failure the message is shown and nothing is saved.
                BaseDto response = jsonObject.toJavaObject(BaseDto.class);
                if (!response.isSuccess()) {
                    MessageDialog.show(response.getMsgString());
                    return;
                }

                memberInfo.setHeadImage(response.getMsgString());
            }

            // 在线新增副卡
            BaseDto result = MemberSynchronized.addMemberSecondary(memberInfo);
            // Both modes use the same synchronizer call; in edit mode the entity carries the
            // edited memberId copied by getMemberInfo.
            if (result.isSuccess()) {
                String[] messTexts = {"新增副卡成功！", "更新副卡信息成功"};
                // The message is chosen by mode: index 0 for a new card, 1 for an update.
                MessageDialog.show(messTexts[operateType]);
                // 刷新会员列表
                if (operateType != 0) MemberPanel.getInstance().load();
                // Only edits reload the member list panel. The callback, if any, receives the
                // submitted entity before the dialog is disposed.
                if (callback != null) callback.confirm(memberInfo);
                dispose();
            } else {
                MessageDialog.show(result.getMsgString());
            }
        });


        // 会员卡卡号只允许输入数字
        NumberDocumentFilter.setDocumentFilter(txtCardNum);
        NumberDocumentFilter.setDocumentFilter(txtPhone, 11);

        // Horizontally, each row is a label column, a 156-pixel field column and optional extras.
        // Vertically, rows are 30 pixels tall with 18-pixel gaps between them.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Rows from the top: name and phone beside the head image and its size note; card number
        // with the two gender radios; birthday; relation and plate; then tags with the comma hint.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()

                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                                .addGap(4, 4, 4)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(txtNumberPalte, GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtRelation, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(jLabel4, GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGap(4, 4, 4)
                                                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                        .addComponent(txtBirthday, javax.swing.GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE))
                                                                .addGap(18, 18, 18))))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                                .addGap(4, 4, 4)
                                                .addComponent(txtCardNum, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(rdioMan, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(rdioWoman))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtMemberName, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtPhone, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addComponent(lblHeadImage, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(lblRemark))

                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtLabel, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addComponent(labelRemark, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                        )
                                )
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        // The 79-pixel head image spans the name and phone rows (30 + 18 + 30 = 78 pixels), and
        // the remaining rows stack beneath it.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap(25, Short.MAX_VALUE)
                                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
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
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(txtCardNum, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(rdioMan, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(rdioWoman, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtBirthday, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(txtRelation, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addComponent(txtNumberPalte, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(labelRemark, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED))
        );

        // In edit mode the fields, including the label's name, are filled from memberInfo before
        // the head image is loaded.
        if(operateType != 0) {
            setMemberInfo();
        }
        lblHeadImage.setToolTipText("选择会员头像!");

        // 将服务器端图片加载到客户端
        if(operateType==0 || Utils.isEmpty(memberInfo.getHeadImage())) {
            // New cards and cards without a stored image show the bundled default picture.
            lblHeadImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
        } else {
            try {
                // Stored images are served under memberImages/ on the same server base URL. The
                // download runs on the calling thread while the panel is being built.
                URL url = new URL(App.Server.SERVER_URL.concat("memberImages/").concat(memberInfo.getHeadImage()));
                try (InputStream inputStream = url.openStream()) {
                    BufferedImage bufferedImage = ImageIO.read(inputStream);
                    // ImageIO.read returns null when no installed reader can decode the data, so
                    // undecodable content also falls back to the default picture.
                    if(bufferedImage == null) {
                        lblHeadImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
                    } else {
                        // Scaled to 80 by 80 to match the label's 80-pixel width in the layout.
                        ImageIcon headImage = new ImageIcon(bufferedImage.getScaledInstance(80, 80, Image.SCALE_DEFAULT));
                        lblHeadImage.setIcon(headImage);
                    }
                }
            } catch (IOException e) {
                // Network or read failures are logged and the default picture is shown, so the
                // dialog still opens.
                e.printStackTrace();
                lblHeadImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
            }
        }

        // Fills the fields whenever memberInfo is set, regardless of mode. With no entity it does
        // nothing, so a new card keeps its blank fields.
        setMemberInfo();

        return contentPanel;
    }

    /**
     * Builds a new entity from the current field values rather than changing memberInfo, so a
     * cancelled edit leaves the caller's entity untouched.
     */
    public MemberInfoEntity getMemberInfo() {
        MemberInfoEntity member = new MemberInfoEntity();
        member.setMemberName(txtMemberName.getText());
        member.setMemberPhone(txtPhone.getText());
        member.setCardNo(txtCardNum.getText());
        // Male maps to 0 and female to 1, the same coding that setMemberInfo reads back.
        member.setSex(rdioMan.isSelected() ? 0 : 1);
        // Merchant and shop ids come from the current session, which must hold both, since each is
        // unboxed with intValue.
        member.setMerchantId(Session.currentSession().getMerchantId().intValue());
        member.setShopId(Session.currentSession().getShopId().intValue());
        member.setMemberLabel(txtLabel.getText());
        // Links the secondary card to its master card by storing the master id as text.
        member.setRelationIds(Utils.toString(masterMemberId));
        member.setRelation(txtRelation.getText());
        member.setNumberPlate(txtNumberPalte.getText());

        // 出生日期
        if (txtBirthday.getDate() != null) {
            // The birthday is only set when a date is picked; it is converted to a
            // java.sql.Timestamp from the picker's millisecond time.
            member.setBirthday(new java.sql.Timestamp(txtBirthday.getDates().getTime()));
        }
        // The id is copied only when an entity is being edited; a new card is submitted without
        // one.
        if (memberInfo != null) {
            member.setMemberId(memberInfo.getMemberId());
        }
        return member;
    }

    /**
     *加载副卡信息
     */
    public void setMemberInfo() {
        if (memberInfo != null) {
            // Stores the server file name in the label's name. The confirm handler compares a
            // later picked path against it to decide whether to upload.
            lblHeadImage.setName(memberInfo.getHeadImage());
            txtMemberName.setText(memberInfo.getMemberName());
            txtPhone.setText(memberInfo.getMemberPhone());
            txtCardNum.setText(memberInfo.getCardNo());
            txtRelation.setText(memberInfo.getRelation());
            txtNumberPalte.setText(memberInfo.getNumberPlate());
            txtBirthday.setDates(memberInfo.getBirthday());
            txtLabel.setText(memberInfo.getMemberLabel());
            // 选择性别
            JRadioButton rdioBtn = memberInfo.getSex().equals(0) ? rdioMan : rdioWoman;
            rdioBtn.setSelected(true);
        }
    }

    /**
     * Opens the dialog in add mode for the given master card, clearing any entity and callback
     * left over from an earlier dialog.
     */
    public static void loadDialog(Integer masterMemberId) {
        MemberSecondaryCardDialog.masterMemberId = masterMemberId;
        MemberSecondaryCardDialog.memberInfo = null;
        MemberSecondaryCardDialog.operateType = 0;
        MemberSecondaryCardDialog.callback = null;
        new MemberSecondaryCardDialog();
    }

    /**
     * Opens in the given mode with the given entity and no callback. All four statics are reset
     * before construction because the constructor reads them.
     */
    public static void loadDialog(MemberInfoEntity memberInfo, Integer operateType, Integer masterMemberId) {
        MemberSecondaryCardDialog.masterMemberId = masterMemberId;
        MemberSecondaryCardDialog.memberInfo = memberInfo;
        MemberSecondaryCardDialog.operateType = operateType;
        MemberSecondaryCardDialog.callback = null;
        new MemberSecondaryCardDialog();
    }

    /**
     * Same as the overload above, but registers a callback that receives the saved entity on
     * success.
     */
    public static void loadDialog(MemberInfoEntity memberInfo, Integer operateType, Integer masterMemberId, ICallback<MemberInfoEntity> callback) {
        MemberSecondaryCardDialog.masterMemberId = masterMemberId;
        MemberSecondaryCardDialog.memberInfo = memberInfo;
        MemberSecondaryCardDialog.operateType = operateType;
        MemberSecondaryCardDialog.callback = callback;
        new MemberSecondaryCardDialog();
    }
}
