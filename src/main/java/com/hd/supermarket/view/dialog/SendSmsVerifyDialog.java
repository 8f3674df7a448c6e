/*
 * Verifies a member's phone by SMS: the member's phone is shown read-only, the get button asks
 * MemberSynchronized to send a code, and confirm compares the typed code with the one stored for
 * that member. Sent codes live in static maps shared by every dialog instance: mapCode maps a
 * member id to a code, and mapCodeTime maps a code to its send time. A code therefore stays usable
 * across dialogs until it is used or swept. Each successful send schedules two timed tasks, one
 * re-enabling the get button after a minute and one dropping codes older than five minutes.
 * loadDialog must run before construction, since it sets the member, the callback and the maps
 * that the handlers read.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 功能描述：发送短信验证对话框
 */
public class SendSmsVerifyDialog extends JBaseDialog {

    private JPanel contentPanel;
    // 定义获取验证码按钮，生成方法控制
    private static JButton btnGetCode;
    // 验证结果回调
    private static ICallback<Boolean> verifyCallback;
    // 定义会员信息
    private static MemberInfoDto memberInfoDto;
    // 定义验证码信息 存放发送的验证码
    private static Map<Integer, String> mapCode;
    // 定义验证码时间信息，需要获取时间 最后5分钟内清除
    private static Map<String, Date> mapCodeTime;

    /**
     * 加载对话框
     * @param verifyCallback 验证结果回调
     * @param memberInfoDto 获取的会员信息
     */
    public static void loadDialog(ICallback<Boolean> verifyCallback, MemberInfoDto memberInfoDto) {
        // The callback is stored before the member check, so it is replaced even when the dialog
        // is not opened.
        SendSmsVerifyDialog.verifyCallback = verifyCallback;
        // 会员信息不允许为null,不带会员号无法进行对话框的使用
        if (memberInfoDto == null) {
            MessageDialog.show("会员信息错误!");
            return;
        }
        // The maps are created once and then kept across dialogs, which is what lets a code sent
        // in an earlier dialog be checked in a later one.
        if (mapCode == null) {
            mapCode = new HashMap<>();
        }
        if (mapCodeTime == null) {
            mapCodeTime = new HashMap<>();
        }
        SendSmsVerifyDialog.memberInfoDto = memberInfoDto;
        new SendSmsVerifyDialog();
    }

    /**
     * 构造方法，初始化相关参数
     */
    protected SendSmsVerifyDialog() {
        super("发送短信验证");
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        JLabel jlbPhone = new JLabel();
        JTextField jtfPhone = new JTextField();
        JLabel jlbCode = new JLabel();
        JTextField jtfCode = new JTextField();
        btnGetCode = new JButton();

        jlbPhone.setFont(new Font("宋体", Font.PLAIN, 24));
        jlbPhone.setText("号  码：");

        jtfPhone.setFont(new Font("宋体", Font.PLAIN, 24));

        jlbCode.setFont(new Font("宋体", Font.PLAIN, 24));
        jlbCode.setText("验证码：");

        jtfCode.setFont(new Font("宋体", Font.PLAIN, 24));

        btnGetCode.setFont(FontConfig.memberRegistrationPageFont);
        btnGetCode.setBackground(ColorConfig.COMMON_GREEN);
        btnGetCode.setForeground(ColorConfig.PANE_BACKGROUND_COLOR);
        btnGetCode.setText("获取");

        // The phone comes from the member record and the field is disabled, so only that number
        // can be sent a code.
        jtfPhone.setText(memberInfoDto.getMemberPhone());
        jtfPhone.setEnabled(false);
        btnGetCode.addActionListener(e -> {
            String phone = jtfPhone.getText();
            // Accepts exactly 11 digits starting with 1; a 10-digit number, or one starting with
            // 2, is rejected before any request is sent.
            String pattern = "^1\\d{10}$";
            boolean isMatch = Pattern.matches(pattern, phone);
            if (!isMatch) {
                MessageDialog.show("号码格式不正确，请先到会员页面编辑新号码！");
                return;
            }

            // 发送验证码
            JSONObject jsonObject = MemberSynchronized.sendVerificationCode(phone);
            // Only a returnstatus of "Success" counts; any other value, including a missing one,
            // shows the server's message instead.
            String returnstatus = jsonObject.getString("returnstatus");
            if ("Success".equals(returnstatus)) {

                // 如果信息发送成功 禁用获取按钮
                mapCode.put(memberInfoDto.getMemberId(), jsonObject.getString("code"));
                // The code is stored twice: under the member id for the confirm check, and as the
                // key to its send time for the expiry test in ClearMapCode.
                mapCodeTime.put(jsonObject.getString("code"), new Date());
                btnGetCode.setEnabled(false);

                // 1分钟以后 设置可以重复获取验证码
                ThreadTool.timingInstance().schedule(new ShowGetCode(), 1, TimeUnit.MINUTES);
                // 5分钟以后 清除Map中的信息数据
                ThreadTool.timingInstance().schedule(new ClearMapCode(), 5, TimeUnit.MINUTES);
                MessageDialog.show("发送成功，请注意接收！");
            } else {
                MessageDialog.show(jsonObject.getString("message"));
            }
        });

        btnConfirm.addActionListener(e -> {
            String inputCode = jtfCode.getText();
            // 在Map中获取输入的号码的验证码值
            if (Utils.isEmpty(mapCode.get(memberInfoDto.getMemberId()))) {
                MessageDialog.show("请发送验证码！");
                return;
            }
            if (Utils.isEmpty(inputCode)) {
                MessageDialog.show("请输入验证码！");
                return;
            }
            if (inputCode.equals(mapCode.get(memberInfoDto.getMemberId()))) {
                // The expression passed here repeats the check just made, so the callback always
                // receives true.
                verifyCallback.confirm(inputCode.equals(mapCode.get(memberInfoDto.getMemberId())));
                // 验证通过后，从mapCode中移除数据
                mapCode.remove(memberInfoDto.getMemberId());
                dispose();
            } else {
                // A wrong code leaves the stored code in place, so the user can retry until it is
                // swept.
                MessageDialog.show("验证码不正确!");
            }

        });
        // Two rows: the phone field next to the get button, then the code field; both fields are
        // 160 wide and 35 high.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jlbPhone)
                                                .addGap(18, 18, 18)
                                                .addComponent(jtfPhone, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(btnGetCode, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(jlbCode)
                                                .addGap(18, 18, 18)
                                                .addComponent(jtfCode, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(-1, Short.MAX_VALUE)));
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbPhone)
                                        .addComponent(jtfPhone, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnGetCode, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbCode)
                                        .addComponent(jtfCode, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(19, Short.MAX_VALUE)
                        ));
        return contentPanel;
    }

    // 定义内部类，清除Map中的发送信息
    static class ClearMapCode implements Callable<String> {

        /**
         * Runs on the scheduler thread but hands the sweep to the Swing thread, where the button
         * handlers also change both maps.
         */
        @Override
        public String call() throws Exception {
            SwingUtilities.invokeLater(() -> {
                Set<Integer> keySet = mapCode.keySet();
                Iterator<Integer> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    Integer memberId = iterator.next();
                    String code = mapCode.get(memberId);
                    Date date = mapCodeTime.get(code);
                    // Removes every entry sent at least 300000 ms (5 minutes) ago, not only the
                    // one that scheduled this task. For example, a code sent at t is dropped by a
                    // sweep at t+300 s. If a newer code was sent for the same member at t+180 s,
                    // it has already replaced the old one in mapCode, so it survives until the
                    // sweep its own send scheduled.
                    if (new Date(System.currentTimeMillis() - 5 * 60 * 1000).compareTo(date) >= 0) {
                        // Removing through the key-set iterator deletes the mapCode entry without
                        // a concurrent-modification error; the matching time entry is then removed
                        // by its code.
                        iterator.remove();
                        mapCodeTime.remove(code);
                    }
                }
            });
            return "移除Map数据";
        }
    }

    // 定义展示获取验证码的
    static class ShowGetCode implements Callable<String> {

        /**
         * btnGetCode is static, so this re-enables the button of the most recently built dialog;
         * the call is made directly on the scheduler thread, not through SwingUtilities.
         */
        @Override
        public String call() throws Exception {
            SendSmsVerifyDialog.btnGetCode.setEnabled(true);
            return "展示获取验证码";
        }
    }
}
