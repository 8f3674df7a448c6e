/*
 * Lists the store's electronic scales and pushes the supplied product data to each ticked scale,
 * one step per tick of a 500 ms Swing Timer. The table rows come from refreshData, which reloads
 * the scale list and resets every row to ticked with a blank status; clicking a row toggles its
 * download flag. The download button resets the statuses and starts the timer. The timer's
 * download method walks the list by index: it marks a scale as sending, sends on the next tick and
 * records success or failure, then saves the data for all scales and stops. The timer is static,
 * so loadDialog clears it once construction returns.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.MTScaleAPIUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.Timer;

public class ElectronicScaleDataDownloadDialog extends JBaseDialog {

    private static String title = "条码秤数据下载";            //标题
    private static String ipSetting = "IP设置";            //IP设置
    /**
     * Split on commas into four labels indexed by ElectronicScale status: 0 success, 1 failure, 2
     * sending, 3 blank (a single space).
     */
    private static String statusText = "发送成功,发送失败,发送中, ";            //状态
    private static String close = "关闭";            //关闭
    private static String download = "下传";            //下传

    /** 电子秤列表 **/
    private List<ElectronicScale> electronicScaleList;
    /** 商品下载数据 **/
    private List<ElectronicScaleDataDto> scaleDataDtoList;
    /** 电子秤品牌 **/
    private ElectronicScaleType electronicScaleType;
    /** 定时器 **/
    private static Timer timer;
    /** 记录定时器执行到哪条IP **/
    private int index = 0;

    private JDataTable<ElectronicScale> table;
    private JButton btnIpSetting;

    protected ElectronicScaleDataDownloadDialog(ElectronicScaleType electronicScaleType, List<ElectronicScaleDataDto> scaleDataDtoList) {
        super(title);
        this.electronicScaleType = electronicScaleType;
        this.scaleDataDtoList = scaleDataDtoList;
        initComponents();
    }

    /**
     * 下载数据
     */
    private void download(){
        //检测是否包含托利多电子秤
        boolean hasMettler = this.electronicScaleList != null && this.electronicScaleList.stream()
                .anyMatch(s -> parseScaleType(s) == ElectronicScaleType.METTLER_TELEDO);
        //托利多DLL检测
        if((electronicScaleType == ElectronicScaleType.METTLER_TELEDO || hasMettler) && !MTScaleAPIUtils.isReady()){
            // The DLL is required when the dialog's brand or any listed scale is Mettler Toledo.
            // This is checked on every tick, and a failure stops the run and re-enables the
            // download button.
            MessageDialog.show("加载托利多DLL异常");
            timer.stop();
            btnConfirm.setEnabled(true);
        } else if (index > electronicScaleList.size()){
            timer.stop();
            btnConfirm.setEnabled(true);
        } else if (index == electronicScaleList.size()){
            // After every scale is handled, saveData receives the whole list with each scale's
            // final status. The index then moves past the end, and the table redraws with the
            // results.
            GetSqlite.getInstance().getElectronicScaleDataService().saveData(electronicScaleList, scaleDataDtoList);
            index++;
            table.search();
        } else {
            ElectronicScale scale = this.electronicScaleList.get(index);
            //托利多--判断当前需要传输的秤
            ElectronicScaleType scaleType = this.parseScaleType(scale);
            if(scaleType == ElectronicScaleType.METTLER_TELEDO){
                // Mettler Toledo scales need a model and a positive port set in the IP settings; a
                // missing value stops the whole run at this scale with a message.
                if(Utils.isEmpty(scale.getScaleType())){
                    MessageDialog.show("请在IP设置里面设置IP"+scale.getIpAddress()+"的托利多型号");
                    timer.stop();
                    btnConfirm.setEnabled(true);
                    return;
                }
                if(!Utils.greaterZero(scale.getPort())){
                    MessageDialog.show("请在IP设置里面设置IP"+scale.getIpAddress()+"的端口号");
                    timer.stop();
                    btnConfirm.setEnabled(true);
                    return;
                }
            }
            // A ticked scale takes two ticks. The first sets status 2 and redraws without
            // advancing index, so "sending" is shown before the next tick makes the synchronous
            // downloadData call. With two ticked scales, ticks 1 to 4 mark and send each scale,
            // tick 5 saves and tick 6 stops, about three seconds in all.
            if(scale.getStatus() == 3 && Utils.greaterZero(scale.getDownload())){
                scale.setStatus(2);
                table.search();
                return;
            } else if(Utils.greaterZero(scale.getDownload())){
                ServiceResult<String> result = GetSqlite.getInstance().getElectronicScaleDataService()
                        .downloadData(scale, this.scaleDataDtoList);
                scale.setStatus(result.isSuccess() ? 0 : 1);
            } else {
                // An unticked scale gets the blank status and is passed over in a single tick.
                scale.setStatus(3);
            }
            index++;
        }
    }

    @Override
    protected void initBtnPanelLayout() {
        super.initBtnPanelLayout();
        // Relabels the base dialog's buttons as download and close.
        btnConfirm.setText(download);
        btnCancel.setText(close);
    }

    /**
     * 布局完成后刷新电子秤列表
     */
    @Override
    public void pack() {
        // The list is loaded only after super.pack, once the table exists; every later pack call
        // also reloads the list and resets ticks and statuses.
        super.pack();
        refreshData();
    }

    private void downloadAction() {
        if(this.electronicScaleList == null || this.electronicScaleList.isEmpty()){
            MessageDialog.show("当前门店没有配置电子秤IP，请先在【IP设置】中添加");
            return;
        }
        btnConfirm.setEnabled(false);
        for(ElectronicScale electronicScale : this.electronicScaleList){
            // Every row returns to blank status so that a repeated run starts clean; the ticks are
            // kept.
            electronicScale.setStatus(3);
        }
        // Reuses the static timer when one exists: a stopped timer restarts from the first scale,
        // and a running one is left alone.
        if(timer != null){
            if(!timer.isRunning()){
                index = 0;
                timer.start();
            }
            return;
        }
        // The listener calls download on this instance, which is why loadDialog discards the
        // static timer afterwards instead of letting a later dialog reuse it.
        timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                download();
            }
        });
        timer.start();
    }

    @Override
    protected Component contentPanel() {
        table = new IPAddressTable();
        JPanel panel = new JPanel(new BorderLayout());

        //添加一个panel
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnIpSetting = new com.hd.supermarket.swing.JButton(ipSetting);
        btnIpSetting.setForeground(Color.WHITE);//改变按钮电子秤IP设置的字体颜色
        btnIpSetting.setBackground(ColorConfig.COMMON_ORANGE);
        northPanel.add(btnIpSetting);
        panel.add(northPanel, BorderLayout.NORTH);

        panel.add(northPanel, BorderLayout.NORTH);
        panel.add(table.getJScrollPane(), BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(700, 300));
        return panel;
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        btnConfirm.addActionListener(e -> downloadAction());
        // When the IP dialog calls back, refreshData reloads the list, which also ticks every
        // scale again.
        btnIpSetting.addActionListener(e -> ElectronicScaleIPAddressDialog.loadDialog(electronicScaleType, this, () -> refreshData()));
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               int rowIndex=table.getSelectedRow();//获取用户点击项所在行的下标
               if(rowIndex>=0) {
                   // The checked state is read from the cell's HTML text. The cell and the
                   // entity's download flag (1 ticked, 0 not) are flipped together, because
                   // download reads the flag rather than the cell.
                   if(table.getModel().getValueAt(rowIndex, 0).toString().contains("'checked'")) {//判断checkbox是否已处于选中
                       table.getModel().setValueAt("<html><input type='checkbox' ></html>", rowIndex, 0);//重新设置值
                       table.getSelectedEntity().setDownload(0);
                   }
                   else {
                       table.getModel().setValueAt("<html><input type='checkbox' checked='checked'></html>", rowIndex, 0);//重新设置值
                       table.getSelectedEntity().setDownload(1);
                   }
               }
            }
        });
    }

    private void refreshData(){
        ServiceResult<List<ElectronicScale>> scaleResult = GetSqlite.getInstance().getElectronicScaleService().selectAllShopList();
        // A null result becomes an empty list, so downloadAction shows its no-scale message.
        electronicScaleList = scaleResult.getResult() == null ? new ArrayList<>() : scaleResult.getResult();
        // Every scale starts ticked with a blank status.
        electronicScaleList.forEach(e -> {e.setStatus(3);e.setDownload(1);});
        table.search();
    }

    class IPAddressTable extends JDataTable<ElectronicScale> {
        /**
         * Row counter for the serial column, separate from the outer download index. getData
         * resets it so that each reload numbers rows 1, 2, 3 and so on, provided getRowData runs
         * once per row in order.
         */
        int index;
        @Override
        protected List<ElectronicScale> getData(Map<String, Object> params) {
            index = 0;
            return electronicScaleList;
        }

        @Override
        protected String[] getRowData(ElectronicScale electronicScale) {
            index++;
            String[] statusTxts = statusText.split(",");
            ElectronicScaleType rowType = parseScaleType(electronicScale);
            return new String[]{Utils.greaterZero(electronicScale.getDownload())?"<html><input type='checkbox' checked='checked'></html>":"<html><input type='checkbox' ></html>",
            		String.valueOf(index),
            		(rowType == null ? "" : rowType.getElectronicScaleTypeName()),
                    electronicScale.getIpAddress(),
                    electronicScale.getDeptGroup(),
                    statusTxts[electronicScale.getStatus()]
            };
        }

        @Override
        protected String[] getColumnNames() {
            return new String[]{"","序号", "秤型号","IP地址","备注","状态"};
        }

        @Override
        protected int[] getColumnWidth() {
            return new int[]{50, 50, 200, 150, 150};
        }

    }

    private ElectronicScaleType parseScaleType(ElectronicScale scale){
        try {
            // valueOf throws for a null or unknown name. Any exception yields null, which shows as
            // an empty model cell and never matches Mettler Toledo.
            return ElectronicScaleType.valueOf(scale.getElectronicScaleType());
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 条码秤数据下载窗口初始化
     * @param electronicScaleType 电子秤品牌
     * @param scaleDataDtoList 商品下载数据
     */
    public static void loadDialog(ElectronicScaleType electronicScaleType, List<ElectronicScaleDataDto> scaleDataDtoList){
        new ElectronicScaleDataDownloadDialog(electronicScaleType, scaleDataDtoList);
        // After the constructor returns, the static timer is stopped and cleared so that the next
        // download run creates a timer bound to its own dialog.
        if(timer != null){timer.stop();timer = null;}
    }
}
