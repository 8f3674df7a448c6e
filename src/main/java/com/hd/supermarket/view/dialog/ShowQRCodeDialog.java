/*
 * Shows a payment QR code and polls a remote trade-query service for the order's status, updating
 * a tip label under the image. The static loadDialog builds the dialog, and contentPanel renders
 * the QR image and the label. pack then starts a one-thread scheduler that queries every five
 * seconds and hands all UI changes to the Swing event thread. Polling stops on payment success
 * (message, then close), on a final failure status, or on a failed request, and dispose also shuts
 * the scheduler down.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.BarCodeUtil;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 支付二维码
 */
public class ShowQRCodeDialog extends JBaseDialog{

    /**
     * Payload rendered into the QR image by BarCodeUtil.createTeachQRCode.
     */
    private String qrCode;

    /**
     * Sent as ordNo in every trade query.
     */
    private String orderCode;

    /**
     * Status text under the QR image; the polling thread changes it only through
     * SwingUtilities.invokeLater.
     */
    private JLabel lblTip;

    /**
     * Created in pack; shut down by dispose or by the poll once it reaches a final result.
     */
    private ScheduledExecutorService executorService;

    public static void loadDialog(String qrCode,String orderCode){
        new ShowQRCodeDialog(qrCode,orderCode);
    }

    protected ShowQRCodeDialog(String qrCode,String orderCode) {
        super("支付二维码");
        this.qrCode = qrCode;
        this.orderCode = orderCode;
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        JLabel lblQRCode = new JLabel();
        lblQRCode.setHorizontalAlignment(SwingConstants.CENTER);
        lblTip = new JLabel();
        lblTip.setHorizontalAlignment(SwingConstants.CENTER);
        lblTip.setText("请扫码支付");
        lblTip.setFont(FontConfig.checkoutDialogInputFont);
        lblTip.setForeground(Color.RED);
        // The returned string is used as an image file name for ImageIcon, with 450 passed as the
        // size.
        String teachQRCode = BarCodeUtil.createTeachQRCode(qrCode, Utils.orderCode(), 450);
        ImageIcon imageIcon = new ImageIcon(teachQRCode);
        lblQRCode.setIcon(imageIcon);
        contentPanel.add(lblQRCode, BorderLayout.CENTER);
        contentPanel.add(lblTip, BorderLayout.SOUTH);
        return contentPanel;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Stops any further scheduled queries; a query already running still finishes.
        executorService.shutdown();
    }

    @Override
    public void pack() {
        super.pack();
        executorService = Executors.newScheduledThreadPool(1);
        // With a fixed delay the first query runs at once and each next one starts five seconds
        // after the previous one ends, so slow queries never overlap.
        executorService.scheduleWithFixedDelay(()->{
          try {
            JSONObject params = new JSONObject();
            params.put("mno", "YOUR_MERCHANT_NO");
            params.put("orgId","YOUR_ORG_ID");
            params.put("ordNo",orderCode);
            JSONObject payObject =GetSqlite.getInstance().getSuixingPayService().tradeQuery(params);
            String code = payObject.getString("code");
            String msg = payObject.getString("msg");
            // The outer code only reports whether the query itself worked; respData is read only
            // when it is "0000".
            if ("0000".equals(code)){
                JSONObject respData = payObject.getJSONObject("respData");
                String bizCode = respData.getString("bizCode");
                respData.getString("bizMsg");
                String tranSts = respData.getString("tranSts");
                String tradeMsg = respData.getString("tradeMsg");
                // Success needs both bizCode "0000" and tranSts equal to the first TRAN_STS entry;
                // the scheduler is shut down before the dialog closes so no later run fires.
                if ("0000".equals(bizCode) && App.SuiXingPay.TRAN_STS[0].equals(tranSts)){
                    executorService.shutdown();
                    SwingUtilities.invokeLater(() -> {
                        MessageDialog.show("支付成功");
                        dispose();
                    });
                }else if (!"2002".equals(bizCode) && !App.SuiXingPay.TRAN_STS[2].equals(tranSts)
                        && !App.SuiXingPay.TRAN_STS[3].equals(tranSts)){
                    // Reached when bizCode is not "2002" and tranSts is neither TRAN_STS[2] nor
                    // TRAN_STS[3]: the status is final, so polling stops and the trade message is
                    // shown.
                    executorService.shutdown();
                    SwingUtilities.invokeLater(() -> lblTip.setText(tradeMsg));
                }else{
                    // The remaining statuses count as still pending, so the schedule keeps
                    // running.
                    SwingUtilities.invokeLater(() -> lblTip.setText( "正在支付中..."));
                }
            }else {
                // The query itself failed, so its msg is shown and polling stops.
                SwingUtilities.invokeLater(() -> lblTip.setText(msg));
                executorService.shutdown();
            }
          } catch (Exception e) {
            // Catching here keeps the schedule alive, because scheduleWithFixedDelay drops all
            // later runs once a task throws.
            e.printStackTrace();
          }
        },0,5, TimeUnit.SECONDS);
    }
}
