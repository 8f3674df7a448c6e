/*
 * Lets the cashier enter an amount to add to or take from the cash box, shows the resulting
 * balance while they type, and passes a checked amount to a callback. loadDialog builds the
 * dialog. The constructor stores the box amount, operation code, title and callback before
 * initComponents, so contentPanel can read them. Each edit of the amount field recomputes the
 * balance label, unless configuration hides amounts. The confirm button rejects amounts that are
 * not positive and, for withdrawals, amounts above the box total; only then does it call the
 * callback and dispose.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;

/**
 * 中途提款
 */
public class ChangeWithdrawalDialog extends JBaseDialog {
    private JPanel contentPanel;
    private String title;
    /**
     * In the balance preview, only a value matching Utils.ZERO adds; any other value, including
     * null, subtracts. Only a value matching Utils.ONE triggers the over-withdrawal check.
     */
    private Integer cal;
    private BigDecimal boxAmount;
    private ICallback<BigDecimal> callback;

    private static String TITLE = "中途提款";
    /**
     * Read from configuration once per dialog. When false, the box total and the balance show
     * ChangeShiftDialog.hideAmountName instead of numbers.
     */
    private boolean isShowAmount;
    private JTextField jtfExchange;
    private JLabel jtfBalance;

    /**
     * @param boxAmount 钱箱金额
     * @param cal       操作方法 0：+ 1:-
     * @param callback  回调接口
     */
    protected ChangeWithdrawalDialog(BigDecimal boxAmount, Integer cal, ICallback<BigDecimal> callback, String title) {
        // The fields are assigned after super(title) but before initComponents, because
        // contentPanel reads title, boxAmount and isShowAmount. Calling initComponents earlier
        // would build the labels from null values.
        super(title);
        this.cal = cal;
        isShowAmount = ConfigProperties.getShiftShowAmount();
        this.boxAmount = boxAmount;
        this.title = title;
        this.callback = callback;
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        initComponents();
    }

    @Override
    protected void bindListener() {
        // Window events are only logged, at error level and with a stack trace on closing; they
        // change no state.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                logger.error("windowClosing triggered", new Throwable("stack"));
            }
            @Override
            public void windowClosed(WindowEvent e) {
                logger.error("windowClosed triggered");
            }
            @Override
            public void windowDeactivated(WindowEvent e) {
                logger.error("windowDeactivated (焦点丢失)");
            }
        });
    }


    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        JLabel jlbName = new JLabel(); //钱箱金额
        JLabel lblBalance = new JLabel(); //剩余金额
        JLabel jlbExchange = new JLabel(); //中途提款金额
        JLabel jtfName = new JLabel();
        jtfBalance = new JLabel();
        jtfExchange = new JTextField();

        jlbName.setFont(FontConfig.memberRegistrationPageFont);
        jlbName.setText("钱箱金额：");
        jlbExchange.setFont(FontConfig.memberRegistrationPageFont);
        // The amount label reuses the caller's title, so the same dialog can serve different cash
        // operations.
        jlbExchange.setText(title+"：");
        lblBalance.setFont(FontConfig.memberRegistrationPageFont);
        lblBalance.setText("剩余金额：");

        jtfName.setFont(FontConfig.basicFont);
        jtfExchange.setFont(FontConfig.basicFont);
        jtfBalance.setFont(FontConfig.basicFont);

        // 金额输入框失去焦点获取焦点时选中文字
        JNumberSmallDialog.bindListenerForSelectAll(jtfExchange, true);
        jtfName.setText(isShowAmount?String.valueOf(boxAmount):ChangeShiftDialog.hideAmountName);
        jtfName.setForeground(ColorConfig.buttonSelectedColor);
        jtfBalance.setForeground(ColorConfig.buttonSelectedColor);
        // Runs through the DocumentListener's changeValue when the field's document changes, so
        // the balance follows each edit. The balance label stays blank until the first edit.
        jtfExchange.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                if (isShowAmount){
                    changeBalanceValue();
                }else{
                    jtfBalance.setText(ChangeShiftDialog.hideAmountName);
                }

            }
        });

        btnConfirm.addActionListener(e -> {
            String text = jtfExchange.getText();
            BigDecimal amount = Utils.parseBigDecimal(text);
            // The comparison of zero with the amount is >= 0 when the amount is zero or negative,
            // so inputs of 0 and -5 are both refused with a prompt and the dialog stays open.
            if (BigDecimal.ZERO.compareTo(amount) >= 0) {
                MessageDialog.show("请确认"+this.title);
                return;
            }
            // compareTo returns 1 when the amount exceeds the box total. With a box of 500, a
            // withdrawal of 500 passes and 500.01 is refused. Deposits have no upper limit.
            if (Utils.ONE.equals(cal) && (amount.compareTo(boxAmount)==1)) {
                MessageDialog.show(this.title+"不能小于钱箱金额");
                return;
            }
            // The callback receives only the entered amount; it does not receive the computed
            // balance.
            callback.confirm(amount);
            dispose();
        });

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Builds two columns: right-aligned labels, and a value column that prefers 180 pixels and
        // can stretch.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jlbName)
                                        .addComponent(jlbExchange)
                                        .addComponent(lblBalance))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING,false)
                                        .addComponent(jtfName,GroupLayout.DEFAULT_SIZE,180, Short.MAX_VALUE)
                                        .addComponent(jtfExchange,GroupLayout.DEFAULT_SIZE,180, Short.MAX_VALUE)
                                        .addComponent(jtfBalance,GroupLayout.DEFAULT_SIZE,180, Short.MAX_VALUE))
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(30, 30, 30)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlbName)
                                        .addComponent(jtfName,GroupLayout.PREFERRED_SIZE,30,GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jtfExchange,GroupLayout.PREFERRED_SIZE,30,GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlbExchange))
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblBalance,GroupLayout.PREFERRED_SIZE,30,GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfBalance))
                                .addGap(20, 20, 20))
        );
        return contentPanel;
    }

    /**
     * 设置剩余金额
     */
    private void changeBalanceValue() {
        String text = jtfExchange.getText();
        BigDecimal amount = Utils.parseBigDecimal(text);
        // Example: with a box of 500 and an input of 200, the label shows 700 when adding and 300
        // when withdrawing.
        if (Utils.ZERO.equals(cal)) {
            jtfBalance.setText(boxAmount.add(amount).toString());
        } else {
            jtfBalance.setText(boxAmount.subtract(amount).toString());
        }
    }

    @Override
    public void dispose() {
        super.dispose(); // 调用父类清理资源/事件解绑
        logger.error("监听关闭");
    }

    /**
     * The argument order differs from the constructor: here title comes before cal.
     */
    public static void loadDialog(BigDecimal boxAmount, String title, Integer cal, ICallback<BigDecimal> callback) {
        new ChangeWithdrawalDialog(boxAmount, cal, callback, title);
    }

}
