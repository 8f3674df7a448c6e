/*
 * Confirms leaving the system. For users whose shift setting equals Utils.ONE, it first offers a
 * shift handover when orders exist since the last handover. The confirm handler takes the start of
 * the current shift from the latest shift record, locks the checkout, and queries status-0 payment
 * records created between that start and now. Whatever happens in between, the finally block
 * closes the RabbitMQ service and ends the JVM.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;

import tk.mybatis.mapper.entity.Example;

/**
 * 退出对话框
 *
 * @ClassName: ExitDialog
 */
public class ExitDialog extends JBaseDialog {
    /**
     * 顶部 名称
     */
    private static String title = "退出系统?";
    public static final String COMPONENT_NAME = ExitDialog.class.getSimpleName();

    /**
     * 功能：弹出窗口
     */
    public static void loadDialog() {
        new ExitDialog();
    }

    /**
     * 功能：构造方法
     */
    private ExitDialog() {
        super(title);
        setFont(FontConfig.dialogFont);
        initComponents();
    }

    /**
     * 功能：显示 主要文字
     */
    @Override
    protected Component contentPanel() {

        /*
         * 1. 主面板
         */
        JPanel panel = new JPanel(new BorderLayout());
        // The panel is empty; it only reserves space so the title question and the base dialog's
        // buttons have room.
        panel.setPreferredSize(new Dimension(240, 40));
        return panel;
    }




    /**
     * 功能：绑定界面按键功能
     */
    @Override
    protected void bindListener() {
        super.bindListener();
        /*
         * 1. 退出系统
         */
        btnConfirm.addActionListener(e -> {
            try {
                // The customizeSql parameter selects the query for the most recent shift; only the
                // first row returned is used.
                List<ShiftRecordEntity> recordEntities = GetSqlite.getInstance().getShiftRecordService().selectByParams(Utils.getMap("customizeSql", "maxCreateTime"));
                long beginTime = 0;
                //起始时间取上次交班结束时间，没有交班记录时取固定起始日期
                if (Utils.isNotEmpty(recordEntities)) {
                    ShiftRecordEntity thisShiftRecord = recordEntities.get(0);
                    beginTime = thisShiftRecord.getShiftEndTime().getTime();
                } else {
                    // With no shift record, a fixed early start date makes the window cover every
                    // order recorded so far.
                    beginTime = DateUtils.dateStrToDate("2000-01-01 08:00:00", "yyyy-MM-dd HH:mm:ss").getTime();
                }
                /*
                  锁定收款界面
                 */
                Work.lockCheckout();
                /*
                  查询是否存在订单，如果存在交班后退出系统
                 */
                UserThronesEntity userThrones = Session.currentSession().getUserThrones();
                // Only users with this flag are asked about a handover; all others go straight to
                // the exit in the finally block.
                if (Utils.ONE.equals(userThrones.getSetShiftOprate())) {
                    long endTime = System.currentTimeMillis();
                    //查找区间内的订单
                    Example example = new Example(PaymentRecord.class);
                    example.and().andGreaterThanOrEqualTo("createTime", beginTime);
                    example.and().andLessThanOrEqualTo("createTime", endTime);
                    // Both time bounds are inclusive, so an order created exactly at the last
                    // shift end also falls in this window.
                    example.and().andEqualTo("status", 0);
                    List<PaymentRecord> paymentRecords = GetSqlite.getInstance().getPaymentRecordService().selectByExample(example);
                    if (Utils.isNotEmpty(paymentRecords)) {
                        // Declining skips the handover; either way the exit in the finally block
                        // runs once this call returns.
                        boolean show = ConfirmDialog.show("交班提示", "是否交班后退出？");
                        if (show) {
                            ChangeShiftDialog.loadDialog();
                        }
                    }
                }
            } catch (Exception exception) {
                // Errors are only printed; the exit below still runs.
                exception.printStackTrace();
            } finally {
                // Runs on success and on failure, so confirming always terminates the application.
                RabbitService.getInstance().close();
                System.exit(0);
            }
        });
    }
}
