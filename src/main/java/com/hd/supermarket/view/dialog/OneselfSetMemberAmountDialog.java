/*
 * Lets the cashier split a member's amount due between a deduction from the recharge balance and
 * one from the gift balance. loadDialog copies the member name, both balances, the amount due and
 * the callback into static fields, which contentPanel and the recharge listener read. The cashier
 * types the recharge deduction, and a document listener on that field recomputes the gift
 * deduction into a read-only label. Confirm accepts only when recharge deduction plus gift
 * deduction equals the amount due. It then passes both values as strings in a JSONObject to the
 * callback and disposes the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;

/**
 * 自己设置的会员扣款金额面板
 */
public class OneselfSetMemberAmountDialog extends JBaseDialog {

    private static final long serialVersionUID = 1L;
    private JPanel jPanel1;
    /**
     * A JLabel, not a text field: the gift deduction is only ever computed, never typed.
     */
    private JLabel jtfGiveBalance;
    private JTextField jtfRechargeBalance;
    /**
     * These static fields are written by loadDialog before construction and read by contentPanel,
     * the listener and the confirm handler; a second loadDialog call overwrites them for any
     * dialog still open.
     */
    private static ICallback<JSONObject> callback;
    private static String memberName;
    private static BigDecimal rechargeBalance;
    private static BigDecimal giveBalance;
    private static BigDecimal shouldMoney;
    
    DocumentListener rechargeChangeListener;
    DocumentListener giveChangeListener;
    
    public static void loadDialog(ICallback<JSONObject> callback,String memberName,BigDecimal rechargeBalance,BigDecimal giveBalance,BigDecimal shouldMoney) {
    	OneselfSetMemberAmountDialog.callback = callback;
    	OneselfSetMemberAmountDialog.memberName = memberName;
    	OneselfSetMemberAmountDialog.rechargeBalance = rechargeBalance;
    	OneselfSetMemberAmountDialog.giveBalance = giveBalance;
    	OneselfSetMemberAmountDialog.shouldMoney = shouldMoney;
    	new OneselfSetMemberAmountDialog();
    }
    
    /**
     * loadDialog sets the static fields before constructing, since contentPanel reads them.
     */
    protected OneselfSetMemberAmountDialog() {
    	super("设置会员扣款金额");
    	initComponents();
    }
    
    @Override
	protected Component contentPanel() {
    	rechargeChangeListener = new RechargeChangeDocumentListener();
    	giveChangeListener = new GiveChangeDocumentListener();
    	
        jPanel1 = new JPanel();
        JLabel jlbShouldAmount = new JLabel();
        JLabel jlbGiveBalance = new JLabel();
        JLabel jlbMemberName = new JLabel();
        JLabel jlbRechargeDeduct = new JLabel();
        JLabel txtShouldAmount = new JLabel();
        JLabel txtGiveBalance = new JLabel();
        JLabel txtMemberName = new JLabel();
        JLabel jlbGiveDeduct = new JLabel();
        JLabel jlbRechargeBalance = new JLabel();
        JLabel txtRechargeBalance = new JLabel();
        jtfRechargeBalance = new JTextField();
        jtfGiveBalance = new JLabel();

        jlbShouldAmount.setFont(FontConfig.memberRegistrationPageFont);
        jlbShouldAmount.setText("应收金额：");

        jlbGiveBalance.setFont(FontConfig.memberRegistrationPageFont);
        jlbGiveBalance.setText("赠送余额：");

        jlbMemberName.setFont(FontConfig.memberRegistrationPageFont);
        jlbMemberName.setText("会员名称：");

        jlbRechargeDeduct.setFont(FontConfig.memberRegistrationPageFont);
        jlbRechargeDeduct.setText("充值扣款：");

        // The amount due is drawn in a larger orange font so it stands out.
        txtShouldAmount.setFont(new Font("宋体", Font.PLAIN, 22));
        txtShouldAmount.setForeground(ColorConfig.COMMON_ORANGE);

        txtGiveBalance.setFont(FontConfig.memberRegistrationPageFont);

        txtMemberName.setFont(FontConfig.memberRegistrationPageFont);

        jlbGiveDeduct.setFont(FontConfig.memberRegistrationPageFont);
        jlbGiveDeduct.setText("赠送扣款：");

        jtfRechargeBalance.setFont(FontConfig.memberRegistrationPageFont);

        jtfGiveBalance.setFont(FontConfig.memberRegistrationPageFont);

        jlbRechargeBalance.setFont(FontConfig.memberRegistrationPageFont);
        jlbRechargeBalance.setText("充值余额：");

        txtRechargeBalance.setFont(FontConfig.memberRegistrationPageFont);

        txtMemberName.setText(memberName);
        txtGiveBalance.setText(Utils.toString(giveBalance));
        txtRechargeBalance.setText(Utils.toString(rechargeBalance));
        txtShouldAmount.setText(Utils.toString(shouldMoney));

        jtfRechargeBalance.setFont(new Font("宋体", Font.PLAIN, 22));
        jtfGiveBalance.setFont(new Font("宋体", Font.PLAIN, 22));
        // Only the recharge field gets a listener, and each edit recomputes the gift deduction
        // label.
        jtfRechargeBalance.getDocument().addDocumentListener(rechargeChangeListener);
        jtfRechargeBalance.setForeground(ColorConfig.COMMON_ORANGE);

        // The "--" placeholder stays until the first recharge edit replaces it.
        jtfGiveBalance.setText("--");
        jtfGiveBalance.setForeground(ColorConfig.COMMON_ORANGE);
        
        // btnConfirm is used here, so the base dialog must have created it before contentPanel is
        // called.
        btnConfirm.addActionListener(e->{
        	String giveBalance = jtfGiveBalance.getText();
        	String rechargeBalance = jtfRechargeBalance.getText();
        	// Both texts must be non-empty before they are parsed and summed.
        	if(Utils.isEmpty(rechargeBalance)) {
        		MessageDialog.show("充值扣款不能为空！");
        		return;
        	}
        	if(Utils.isEmpty(giveBalance)) {
        		MessageDialog.show("赠送扣款不能为空！");
        		return;
        	}
        	// compareTo ignores scale, so "60.00" plus "40" matches a due of 100 where equals
        	// would not. Example with a due of 100: recharge 70 and gift 30 pass, while recharge
        	// 60 with the gift capped at 30 sums to 90 and is rejected.
        	if(Utils.parseBigDecimal(rechargeBalance).add(Utils.parseBigDecimal(giveBalance)).compareTo(shouldMoney) == 0) {//如果相加正确
        		JSONObject object = new JSONObject();
        		// The values go out as the raw typed and displayed strings, not as BigDecimal.
        		object.put("rechargeBalance", rechargeBalance);
        		object.put("giveBalance", giveBalance);
        		callback.confirm(object);
        		dispose();
        	}else {
        		MessageDialog.show("请重新输入充值扣款！充值扣款 + 赠送扣款 ≠ 应收");
        		return;
        	}
        });
        
        // Labels sit in a left column, current values and the recharge field in the middle, and
        // gift balance, gift deduction and amount due in a right column; both deduction components
        // are fixed at 120 px wide.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jlbRechargeDeduct)
                            .addGap(18, 18, 18)
                            .addComponent(jtfRechargeBalance, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addGap(39, 39, 39)
                            .addComponent(jlbGiveDeduct)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jlbMemberName)
                                .addComponent(jlbRechargeBalance))
                            .addGap(18, 18, 18)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addComponent(txtRechargeBalance)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jlbGiveBalance))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addComponent(txtMemberName)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jlbShouldAmount)))))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(txtGiveBalance)
                        .addComponent(jtfGiveBalance, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtShouldAmount))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically there are three baseline-aligned rows 18 px apart: name and due, the two
        // balances, then the two deductions, with the deduction components fixed at 35 px high.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jlbShouldAmount)
                        .addComponent(txtShouldAmount)
                        .addComponent(jlbMemberName)
                        .addComponent(txtMemberName))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jlbGiveBalance)
                        .addComponent(txtGiveBalance)
                        .addComponent(jlbRechargeBalance)
                        .addComponent(txtRechargeBalance))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jlbRechargeDeduct)
                        .addComponent(jlbGiveDeduct)
                        .addComponent(jtfRechargeBalance, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfGiveBalance, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(30, Short.MAX_VALUE))
        );
		return jPanel1;
	}

	/**
	 * Keeps the gift deduction label in step with the recharge deduction the cashier types,
	 * handling a negative amount due separately from a zero or positive one.
	 */
	class RechargeChangeDocumentListener extends DocumentListener{

		@Override
		public void changeValue(DocumentEvent e) {
			//获取当前充值扣款余额
			BigDecimal rechargeAmount = Utils.parseBigDecimal(jtfRechargeBalance.getText());
			//根据应收大小判断赠送扣款。
			if(shouldMoney.compareTo(BigDecimal.ZERO) == -1) {//如果应收小于0。
				// With a negative due such as -20, a positive recharge deduction sets the gift
				// deduction to the whole -20, so only a recharge of 0 or less can pass the sum
				// check: 0 gives -20, and -5 gives -15.
				if(rechargeAmount.compareTo(BigDecimal.ZERO) == 1) {//充值扣款大于0
					//赠送扣款等于应收
					jtfGiveBalance.setText(shouldMoney.toString());
				}else {
					//赠送扣款等于应收 减去 充值扣款
					BigDecimal giveAmount = shouldMoney.subtract(rechargeAmount);
					jtfGiveBalance.setText(giveAmount.toString());
				}
			}else {//大于等于0
				// This branch runs only when the recharge deduction exceeds neither the amount due
				// nor the recharge balance; otherwise the message below is shown and the gift
				// label keeps its previous value.
				if(shouldMoney.compareTo(rechargeAmount) >= 0 && rechargeBalance.compareTo(rechargeAmount) >= 0) {	
					//赠送扣款值
					BigDecimal giveAmount = shouldMoney.subtract(rechargeAmount);
					//当前赠送余额小于赠送扣款，赠送扣费等于赠送余额
					if(giveBalance.compareTo(giveAmount) < 0) {
						// The gift deduction is capped at the gift balance. Example: with a due of
						// 100, a gift balance of 30 and a recharge of 60, the wanted 40 is shown
						// as 30. The sum is then 90, and confirm refuses until the recharge
						// reaches 70.
						jtfGiveBalance.setText(giveBalance.toString());
					}else {//否则 赠送扣款等于应收 减去 充值扣款
						jtfGiveBalance.setText(giveAmount.toString());
					}
				}else {
					MessageDialog.show("充值扣除金额不能大于支付金额或者充值余额！");
				}
			}
		}
		
	}
	
	class GiveChangeDocumentListener extends DocumentListener{

		@Override
		public void changeValue(DocumentEvent e) {
			//判断赠送扣款是否比应收小
    		BigDecimal giveAmount = Utils.parseBigDecimal(jtfGiveBalance.getText());
    		if(shouldMoney.compareTo(giveAmount) > 0) {
    			jtfRechargeBalance.setText(shouldMoney.subtract(giveAmount).toString());
    		}else {
    			jtfGiveBalance.setText(shouldMoney.toString());
    			jtfRechargeBalance.setText("0");
    		}
		}
		
	}
    
}
