/*
 * Shows a dialog in which staff hand out goods that a member has deposited and lower the stored
 * balance. loadDialog checks the operator's permission and puts the member, an empty goods-code
 * map and the member setting into static fields before building the dialog. contentPanel reads
 * those fields, so the dialog has to be opened through loadDialog and not through the constructor
 * alone. contentPanel loads the member's deposit records into the combo box and the map, and
 * updates the shop and balance fields when the selection changes. Confirm validates the quantity,
 * may require SMS verification, sends the new balance to the server, prints a receipt on success
 * and closes the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberDepositEntity;
import com.hd.supermarket.model.MemberSettingEntity;
import com.hd.supermarket.model.dto.MemberDepositDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * @类名 MemberDepositReceiveDialog
 * @描述  会员领取
 */
public class MemberDepositReceiveDialog extends JBaseDialog {
    private JPanel cententPanel;
    private JComboBox<JOption> jComboBox1;
    private JScrollPane jScrollPane1;
    private JTextArea txtARemark;
    private JTextField txtBalanceNum;
    private JTextField txtReceiveNum;
    /**
     * Read-only field showing the shop name of the selected record; only the code sets it.
     */
    private JTextField textShopName;
    private String name = "物品名称：";
    private String shopName = "寄存门店：";
    private String balanceNum = "剩余数量：";
    private String receiveNum = "领取数量：";
    private String remark = "备注：";
    private static String title = "领取";
    /**
     * These four static fields are shared by every instance, and each call to loadDialog
     * overwrites them before the dialog reads them.
     */
    private static MemberInfoDto memberInfoDto;
    /**
     * Set to true by the confirm handler and then, when SMS verification is on, changed by the
     * verification callback; read right after the verification dialog returns.
     */
    private static boolean verified;
    /**
     * Maps a goods code to its deposit record for the current member; the combo listener uses it
     * to show shop and balance.
     */
    private static Map<String, MemberDepositEntity> depositEntityMap;
    /**
     * Fetched once per loadDialog call; confirm reads its isSendVerificationCode value to decide
     * whether SMS verification is needed.
     */
    private static MemberSettingEntity memberSetting;

      public static void loadDialog(MemberInfoDto memberInfoDto) {
          // When the operator's memberOperateGet value equals Utils.ZERO, a message is shown and
          // no dialog opens, so none of the static fields change.
          if (Utils.ZERO.equals(Session.currentSession().getUserThrones().getMemberOperateGet())){
              MessageDialog.show("没有会员领取权限");
              return;
          }
            MemberDepositReceiveDialog.memberInfoDto = memberInfoDto;
            // A new map for each load, so records left from a member shown earlier cannot match a
            // goods code in this dialog.
            depositEntityMap = new HashMap<>();
            memberSetting = MemberSynchronized.getMemberSetting();
            new MemberDepositReceiveDialog();
         }
    /**
     * Protected, so outside this class and its package the dialog is opened through loadDialog,
     * which sets the static state contentPanel needs.
     */
    protected MemberDepositReceiveDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        cententPanel = new JPanel();
        JLabel lblName = new JLabel();
        JLabel lblBalanceNum = new JLabel();
        JLabel lblReceiveNum = new JLabel();
        JLabel lblRemark = new JLabel();
        jComboBox1 = new JComboBox<>();
        txtBalanceNum = new JTextField();
        txtReceiveNum = new JTextField();
        jScrollPane1 = new JScrollPane();
        txtARemark = new JTextArea();
        lblName.setFont(FontConfig.memberRegistrationPageFont);
        lblName.setText(name);
        JLabel lblShopName = new JLabel();
        lblShopName.setFont(FontConfig.memberRegistrationPageFont);
        lblShopName.setText(shopName);
        textShopName = new JTextField();
        textShopName.setEditable(false);
        textShopName.setFont(FontConfig.memberRegistrationPageFont);
        textShopName.setText("");


        lblBalanceNum.setFont(FontConfig.memberRegistrationPageFont);
        lblBalanceNum.setText(balanceNum);
        lblReceiveNum.setFont(FontConfig.memberRegistrationPageFont);
        lblReceiveNum.setText(receiveNum);
        lblRemark.setFont(FontConfig.memberRegistrationPageFont);
        lblRemark.setText(remark);


        // Display only: confirm parses this text as the current balance, so only the selection
        // code should write it.
        txtBalanceNum.setEnabled(false);
        txtBalanceNum.setEditable(false);


        // The query carries the member id plus fixed createTime and balanceNumber entries and asks
        // for page 1 with a page size of 100; the combo is filled only from the list that comes
        // back.
        Map<String, Object> params = Utils.getMap("createTime", "createTime");
        params.put("balanceNumber", 0);
        params.put("memberId", memberInfoDto.getMemberId());
        Pages<Object> pages = new Pages<>();
        pages.setCurPage(1);
        pages.setPageSize(100);
        pages.setParams(params);
        List<MemberDepositDto> memberDepositEntities = MemberSynchronized.selectDepositRecord(pages);
        if (Utils.isNotEmpty(memberDepositEntities)) {
            // Each option shows the goods name and carries the goods code as its value, and
            // getSelectItemStringValue returns that code as the map key. When two records share a
            // code, the map keeps the later one, so both options show its shop and balance.
            JOption[] jOptions = memberDepositEntities.stream().map(e -> new JOption(e.getGoods(), e.getGoodsCode())).toArray(JOption[]::new);
            memberDepositEntities.forEach(e -> {
                MemberDepositEntity entity = depositEntityMap.put(e.getGoodsCode(), e);
            });
            jComboBox1.setModel(jOptions);
            // The fields are filled by hand because the selection listener is only added further
            // down, so selecting index 0 here does not run it.
            jComboBox1.setSelectedIndex(0);
            textShopName.setText(depositEntityMap.get(jComboBox1.getSelectItemStringValue()).getInitShopName());
            txtBalanceNum.setText(depositEntityMap.get(jComboBox1.getSelectItemStringValue()).getBalanceNumber().toString());
            // The quantity defaults to 1 whenever a record is shown; the combo listener resets it
            // the same way.
            txtReceiveNum.setText("1");
        }else {
            // With no records the combo holds one empty option; the listener finds no map entry
            // for it and changes nothing, and the fields stay blank.
            jComboBox1.setModel(new JOption());
        }



        jComboBox1.addActionListener(e -> {
            MemberDepositEntity selected = depositEntityMap.get(jComboBox1.getSelectItemStringValue());
            // Returns early for any option without a record, such as the placeholder used when the
            // list is empty.
            if (selected == null) {
                return;
            }
            textShopName.setText(selected.getInitShopName());
            txtBalanceNum.setText(selected.getBalanceNumber().toString());
            txtReceiveNum.setText("1");
        });

        // Remark area of 20 columns by 5 rows that wraps at word boundaries inside its scroll
        // pane.
        txtARemark.setColumns(20);
        txtARemark.setRows(5);
        txtARemark.setLineWrap(true);
        txtARemark.setWrapStyleWord(true);
        jScrollPane1.setViewportView(txtARemark);

        jComboBox1.setFont(FontConfig.basicFont);
        txtReceiveNum.setFont(FontConfig.basicFont);
        txtBalanceNum.setFont(FontConfig.basicFont);
        txtARemark.setFont(FontConfig.basicFont);

        btnConfirm.addActionListener(e -> {
            // Checks run in this order: empty text, quantity above balance, then quantity not
            // positive. Example: balance 5 and quantity 3 passes; 6 gives 5 - 6 = -1 and is
            // rejected; 0 passes the balance check and is rejected by the next one.
            if (Utils.isEmpty(txtReceiveNum.getText())){
                MessageDialog.show("领取数量不能为空");
                return;
            }
            Integer receiveNum = Utils.parseInteger(txtReceiveNum.getText());
            Integer balanceNum = Utils.parseInteger(txtBalanceNum.getText());
            if ((balanceNum - receiveNum) < 0){
                MessageDialog.show("领取数量不能大于剩余数量!");
                return;
            }
            if (receiveNum.compareTo(Utils.ZERO) <= 0){
                MessageDialog.show("领取数量不能为负数或0!");
                return;
            }
            // Without SMS verification verified stays true. When the member setting equals
            // Utils.ONE, the update goes ahead only if the callback has set verified to true by the
            // time loadDialog returns. Otherwise the user is asked to verify and this dialog stays
            // open.
            verified = true;
            if (Utils.ONE.equals(memberSetting.getIsSendVerificationCode())){
                // 短信验证后
                verified=false;
                // The callback is the only code here that writes the verification result into
                // verified.
                SendSmsVerifyDialog.loadDialog(passed -> verified = passed, memberInfoDto);
            }
            if (!verified){
                MessageDialog.show("请验证手机号码！");
                return;
            }

            // The update record holds the balance before handing out as depositNumber, the
            // quantity as getNumber and the remainder as balanceNumber. Example: balance 5 and
            // quantity 3 send 5, 3 and 2.
            MemberDepositEntity depositEntity = new MemberDepositEntity();
            depositEntity.setGoods(jComboBox1.getSelectedItem().getText());
            depositEntity.setDepositNumber(balanceNum);
            depositEntity.setGetNumber(receiveNum);
            // An empty remark is sent as null; otherwise the text is sent trimmed.
            depositEntity.setRemark(Utils.isEmpty(txtARemark.getText())?null:txtARemark.getText().trim());
            depositEntity.setMemberId(memberInfoDto.getMemberId());
            depositEntity.setGoodsCode(jComboBox1.getSelectItemStringValue());
            depositEntity.setBalanceNumber(balanceNum-receiveNum);
            JSONObject jsonObject = MemberSynchronized.updateDepositRecord(depositEntity);
            // Only a returnCode of "ok" counts as success; on any other code the server's message
            // text is shown instead.
            String returnCode = jsonObject.getString("returnCode");
            if ("ok".equals(returnCode)){
                MessageDialog.show("领取成功");
                // The print is queued with invokeLater, so it runs after this handler finishes. It
                // uses the values from depositEntity, so the receipt shows the remaining balance
                // that was sent to the server.
                SwingUtilities.invokeLater(() -> {
                    Print.memberReceivePrint(memberInfoDto,depositEntity.getGoods(),depositEntity.getBalanceNumber(),depositEntity.getGetNumber(),depositEntity.getRemark());
                });
            }else {
                MessageDialog.show(jsonObject.getString("message"));
            }
            // Runs after both success and failure, so a new attempt needs a fresh loadDialog call,
            // which reloads the records.
            dispose();
        });

        // Horizontal layout: each label sits beside a field 280 wide, and the remark and quantity
        // labels share a trailing-aligned column so their fields line up.
        GroupLayout cententPanelLayout = new GroupLayout(cententPanel);
        cententPanel.setLayout(cententPanelLayout);
        cententPanelLayout.setHorizontalGroup(
                cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(cententPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(cententPanelLayout.createSequentialGroup()
                                                .addComponent(lblName)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE))

                                        .addGroup(cententPanelLayout.createSequentialGroup()
                                                .addComponent(lblShopName)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(textShopName, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE))

                                        .addGroup(cententPanelLayout.createSequentialGroup()
                                                .addComponent(lblBalanceNum)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtBalanceNum, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE))

                                        .addGroup(cententPanelLayout.createSequentialGroup()
                                                .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(lblRemark)
                                                        .addComponent(lblReceiveNum))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(txtReceiveNum)
                                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE))))

                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout: rows are 30 high with gaps of 20, 20, 18 and 18, and the remark area
        // keeps its preferred height from its 5 rows.
        cententPanelLayout.setVerticalGroup(
                cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(cententPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblName)
                                        .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(20,20,20)
                                .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblShopName)
                                        .addComponent(textShopName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(20,20,20)
                                .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblBalanceNum)
                                        .addComponent(txtBalanceNum, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))

                                .addGap(18,18,18)
                                .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblReceiveNum)
                                        .addComponent(txtReceiveNum, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))

                                .addGap(18,18,18)
                                .addGroup(cententPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblRemark)
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        return cententPanel;
    }
}
