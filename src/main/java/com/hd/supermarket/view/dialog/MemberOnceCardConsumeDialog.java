/*
 * Spends uses from one of a member's once-card projects. The static loadDialog checks permission,
 * stores the member, the owning member id and the member setting in static fields, and then builds
 * the dialog. contentPanel reads those fields, so they must be set before construction.
 * contentPanel loads the member's projects, keeps those accepted by MemberSynchronized.isMatch,
 * and keys them in map by the same string used as each combo option's value. The confirm handler
 * looks up the selected project and may first require SMS verification. It then checks the count,
 * lowers the balance, records the use on the server, refreshes the sales panel and queues a
 * receipt print.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The Swing components are per instance, but the member data below is static, shared by every
 * instance and replaced by each loadDialog call.
 */
public class MemberOnceCardConsumeDialog extends JBaseDialog {
    private JPanel cententPanel;
    private JScrollPane jScrollPane1;
    private JLabel jlbBalanceNumber;
    private JLabel jlbOnceCardName;
    private JLabel jlbProjectName;
    private JLabel jlbRemark;
    private JLabel jlbUseNumber;
    private JLabel jlbMemberName;
    private JTextArea jtaRemark;
    private JTextField txtShopName;
    private JLabel lblShopName;
    private JTextField jtfBalanceNumber;
    private JTextField jtfUseNumber;
    private JComboBox<JOption> jcbProjectName;

    /**
     * These are written by loadDialog before the constructor runs, then read by contentPanel and
     * the confirm handler.
     */
    private static MemberInfoDto memberInfoDto;
    private static Integer memberId;
    /**
     * Keyed by projectCode + "_" + initShopId, for example code P01 sold at shop 3 gives "P01_3".
     * The combo options use the same string as their value, so a selection maps straight to its
     * entity. Two projects with the same key leave only the later one in the map, while both still
     * appear as options.
     */
    private static Map<String, MemberOnceCardProjectEntity> map;
    private static MemberSettingEntity memberSetting;
    /**
     * Written by the confirm handler and by the SMS verification callback, and read by the same
     * handler right after loadDialog returns.
     */
    private static boolean verified;


    /**
     * Holds the projects that passed isMatch, in the same order as the combo options, so index 0
     * here matches combo index 0.
     */
    private static List<MemberOnceCardProjectEntity> memberOnceCardProjectEntities;

    /**
     * Shows a message and returns without opening anything when the current user's once-card
     * consume permission equals Utils.ZERO. Otherwise it resets the map and list, fetches the
     * member setting and picks the id used to query projects.
     */
    public static void loadDialog(MemberInfoDto memberInfoDto) {
        if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateOncecardConsume())){
            MessageDialog.show("没有会员次卡消费权限");
            return;
        }

        MemberOnceCardConsumeDialog.memberInfoDto = memberInfoDto;
        MemberOnceCardConsumeDialog.map = new HashMap<>();
        MemberOnceCardConsumeDialog.memberSetting = MemberSynchronized.getMemberSetting();
        memberOnceCardProjectEntities = new ArrayList<>();

        // When the card type equals Utils.ONE, projects are queried under the id parsed from
        // relationIds instead of the member's own id.
        if (Utils.ONE.equals(memberInfoDto.getMemberCardType())){
            memberId = Utils.parseInteger(memberInfoDto.getRelationIds());
        }else{
            memberId = memberInfoDto.getMemberId();
        }

        // The dialog is built for its side effects only; no reference to it is kept.
        new MemberOnceCardConsumeDialog("次卡消费");
    }

    protected MemberOnceCardConsumeDialog(String title) {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        cententPanel = new JPanel();
        jlbOnceCardName = new JLabel();
        jlbProjectName = new JLabel();
        jlbBalanceNumber = new JLabel();
        jlbUseNumber = new JLabel();
        jlbRemark = new JLabel();
        jlbMemberName = new JLabel();
        jtfBalanceNumber = new JTextField();
        jtfUseNumber = new JTextField();
        jScrollPane1 = new JScrollPane();
        jtaRemark = new JTextArea();
        jcbProjectName = new JComboBox<>();
        lblShopName = new JLabel();
        lblShopName.setFont(FontConfig.memberRegistrationPageFont);
        lblShopName.setText("销售门店：");

        txtShopName = new JTextField();
        txtShopName.setEditable(false);
        txtShopName.setFont(FontConfig.memberRegistrationPageFont);
        txtShopName.setText("");

        jlbOnceCardName.setFont(FontConfig.memberRegistrationPageFont); // NOI18N
        jlbOnceCardName.setText("会员名称：");

        jlbProjectName.setFont(FontConfig.memberRegistrationPageFont); // NOI18N
        jlbProjectName.setText("项目名称：");

        jlbBalanceNumber.setFont(FontConfig.memberRegistrationPageFont); // NOI18N
        jlbBalanceNumber.setText("剩余数量：");

        jlbUseNumber.setFont(FontConfig.memberRegistrationPageFont); // NOI18N
        jlbUseNumber.setText("使用数量：");
        // The use-number field is wired through JNumberSmallDialog's helper before its default
        // text is set below.
        JNumberSmallDialog.bindListenerForSelectAll(jtfUseNumber, false);

        jlbRemark.setFont(FontConfig.memberRegistrationPageFont); // NOI18N
        jlbRemark.setText("消费备注：");

        jtfBalanceNumber.setFont(FontConfig.memberRegistrationPageMinFont); // NOI18N
        jtfUseNumber.setFont(FontConfig.memberRegistrationPageMinFont); // NOI18N

        jtaRemark.setLineWrap(true);
        jtaRemark.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jtaRemark);

        // The balance field is read-only and only mirrors the selected entity. The confirm handler
        // still parses it as the balance to check against.
        jtfBalanceNumber.setEditable(false);
        jtfUseNumber.setText("1");

        jlbMemberName.setText(memberInfoDto.getMemberName());
        jlbMemberName.setFont(FontConfig.memberRegistrationPageFont);
        jlbMemberName.setForeground(Color.RED);



        // The request passes memberId, the literal "createTime" and balanceCount 0 as query
        // parameters. The result is then filtered through isMatch.
        JSONObject paramJson = new JSONObject();
        paramJson.put("memberId",memberId );
        paramJson.put("createTime","createTime" );
        paramJson.put("balanceCount",0 );
        List<MemberOnceCardProjectEntity> javaList = MemberSynchronized.selectOnceCardProject(paramJson);

        // There are three outcomes. With no projects at all, a message asks for a card to be set
        // up. With projects but none passing isMatch, the "expired" message is shown. Otherwise
        // the combo is filled. In the first two cases the dialog is still built, with an empty
        // combo.
        if (Utils.isNotEmpty(javaList)){
            memberOnceCardProjectEntities = javaList.stream().filter(item -> MemberSynchronized.isMatch(item)).collect(Collectors.toList());

            for (MemberOnceCardProjectEntity memberOnceCardProjectEntity : memberOnceCardProjectEntities) {
                // This puts each project in the map under the same key string that its combo
                // option carries as its value.
                map.put(memberOnceCardProjectEntity.getProjectCode()+"_"+memberOnceCardProjectEntity.getInitShopId(), memberOnceCardProjectEntity);
            }

            JOption[] options = memberOnceCardProjectEntities.stream()
                    .map(e -> new JOption(e.getProjectName(), e.getProjectCode()+"_"+e.getInitShopId()))
                    .toArray(JOption[]::new);
            if (Utils.isEmpty(options)){
                MessageDialog.show("次卡项目已经过期");
            }else {
                jcbProjectName.setModel(options);
                jcbProjectName.setSelectedIndex(0);

                // The first project's shop and balance are filled in by hand. The selection
                // listener is only added further down, so setSelectedIndex(0) above cannot trigger
                // it.
                txtShopName.setText(memberOnceCardProjectEntities.get(0).getInitShopName());
                jtfBalanceNumber.setText(Utils.toString(memberOnceCardProjectEntities.get(0).getBalaceCount()));
            }

        }else{
            MessageDialog.show("还没有项目，快去办理次卡项目");
        }

        // Each later selection change refreshes the balance and shop from the map. If the key is
        // missing, the fields keep their previous values.
        jcbProjectName.addActionListener(e -> {
            JOption option = jcbProjectName.getSelectedItem();
            String value = (String) option.getValue();

            MemberOnceCardProjectEntity projectEntity = map.get(value);

            if (projectEntity != null){
                jtfBalanceNumber.setText(Utils.toString(projectEntity.getBalaceCount()));
                txtShopName.setText(projectEntity.getInitShopName());
            }

        });


        // The confirm handler checks the selection twice: a null or empty option value, and then a
        // value with no map entry. Both show the same prompt and leave the dialog open.
        btnConfirm.addActionListener(e -> {

            JOption option = jcbProjectName.getSelectedItem();
            String value = option == null ? null : option.getStringValue();
            if (Utils.isEmpty(value)){
                MessageDialog.show("请选择一个项目进行消费！");
                return;
            }

            MemberOnceCardProjectEntity entity = map.get(value);

            if (entity == null){
                MessageDialog.show("请选择一个项目进行消费！");
                return;
            }

            // verified is reset on every click. It stays true only when the setting does not require
            // an SMS code. Otherwise only the verification callback can set it back to true, and
            // it must do so before loadDialog returns, because the check below runs right after.
            Integer isSend = memberSetting.getIsSendVerificationCode();
            verified = true;
            if (Utils.ONE.equals(isSend)) {
                verified = false;
                SendSmsVerifyDialog.loadDialog(passed -> verified = passed,memberInfoDto);
            }

            if (!verified) {
                MessageDialog.show("请校验验证码！");
                return;
            }

            // Example: balance 5 and use 2 passes, leaving balance 3 and userCount -2. A use of 0,
            // or of 6, shows the range message and the dialog stays open.
            Integer useNum = Utils.parseInteger(jtfUseNumber.getText());
            Integer balanceNum = Utils.parseInteger(jtfBalanceNumber.getText());
            if (useNum > 0 && balanceNum >= useNum) {
                String remark = jtaRemark.getText();
                MemberOnceCardProjectEntity projectEntity = map.get(value);
                // The map entity itself is changed, to a negative use count, a lowered balance and
                // the remark, before it is sent. The server's reply does not undo these changes.
                projectEntity.setUserCount(useNum*-1);
                projectEntity.setBalaceCount(projectEntity.getBalaceCount() - useNum);
                projectEntity.setRemark(remark);
                JSONObject projectOnce = MemberSynchronized.insertMemberProjectOnce(projectEntity);
                // The use counts as recorded only when the reply's returnCode is exactly "ok". Any
                // other value shows the failure message.
                if ("ok".equals(projectOnce.getString("returnCode"))){
                    MessageDialog.show("消费成功，剩余"+projectEntity.getBalaceCount()+"次");
                    // This refreshes the once-card display of the current sales panel so it shows
                    // the lowered balance.
                    SalesPanel.getCurrentInstance().updateMemberOnceCardPanel(true);


                    // Printing is queued with invokeLater, so it runs after this handler has
                    // returned and the dialog is disposed. option.getText() supplies the project
                    // name as shown in the combo.
                    SwingUtilities.invokeLater(()->{
                                //打印凭证
                                Print.memberOnceCardConsume(memberInfoDto,option.getText(),useNum,projectEntity.getBalaceCount(),remark);
                            }

                    );

                }else {
                    MessageDialog.show("消费失败");
                }

                // Reached after both success and failure, so a failed submit also closes the
                // dialog.
                dispose();
            } else {
                MessageDialog.show("使用次数必须大于0或者使用次数不能大于剩余次数!");
            }
        });
        // Each row is a label followed by its field. The member name is 180 wide, the remark area
        // 300, and the other fields 280. Rows are 35 high and stacked with 18-pixel gaps, and the
        // remark area takes any extra height.
        GroupLayout cententPanelLayout = new GroupLayout(cententPanel);
        cententPanel.setLayout(cententPanelLayout);
        cententPanelLayout.setHorizontalGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(cententPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(cententPanelLayout.createSequentialGroup()
                                        .addComponent(jlbOnceCardName)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jlbMemberName, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                .addGroup(cententPanelLayout.createSequentialGroup()
                                        .addComponent(jlbProjectName)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jcbProjectName, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE))
                                .addGroup(cententPanelLayout.createSequentialGroup()
                                        .addComponent(lblShopName)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE))

                                .addGroup(cententPanelLayout.createSequentialGroup()
                                        .addComponent(jlbBalanceNumber)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jtfBalanceNumber, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE))
                                .addGroup(cententPanelLayout.createSequentialGroup()
                                        .addComponent(jlbUseNumber)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jtfUseNumber, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE))
                                .addGroup(cententPanelLayout.createSequentialGroup()
                                        .addComponent(jlbRemark)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(-1, Short.MAX_VALUE))
        );
        cententPanelLayout.setVerticalGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(cententPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jlbOnceCardName)
                                .addComponent(jlbMemberName,GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jlbProjectName)
                                .addComponent(jcbProjectName, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblShopName)
                                .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jlbBalanceNumber)
                                .addComponent(jtfBalanceNumber, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jlbUseNumber)
                                .addComponent(jtfUseNumber, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(cententPanelLayout.createSequentialGroup()
                                        .addComponent(jlbRemark)
                                        .addContainerGap())
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)))
        );

        return cententPanel;
    }




}
