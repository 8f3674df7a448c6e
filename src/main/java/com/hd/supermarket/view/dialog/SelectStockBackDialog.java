/*
 * Lets the user pick a stock backup record from a paged table and hands it to a callback supplied
 * by the caller. loadDialog stores that callback in a static field before constructing the dialog,
 * and every action that completes a choice (confirm, double-click, or the all-goods path) reads it
 * from there. The table loads remote backup summaries through StockInventorySynchronized. Delete,
 * confirm, print, export and all-goods also use the local goods-order service to drop or load that
 * backup's detail rows. The confirm and all-goods work runs on ThreadTool workers, with the button
 * disabled and showing a spinner until a finally block restores it.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.util.ExportExecl;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class SelectStockBackDialog extends JBaseDialog {
    /**
     * Spinner icon shared by all instances; it is put on the confirm and all-goods buttons while
     * their background work runs.
     */
    static ImageIcon loadingIcon = Utils.getImageIcon("/images/".concat("loading-2.gif"));

    private JButton btnSearch, btnDelete, btnCreate, btnPrint, btnExport, btnAllGoods;
    private JPanel contentPanel;
    private JPanel spDetails;
    private JPageTable2<StockBackupsDto> tbDetail;
    private JTextField txtSearch;
    /**
     * Static so loadDialog can set it before the constructor runs; a later loadDialog call
     * replaces it for any instance still open.
     */
    private static ICallback<StockBackupsDto> callback;

    private SelectStockBackDialog() {
        super("选择备份单");
        initComponents();
    }

    /**
     * Every toolbar button is built as a JConfirmButton; only the text differs.
     */
    private JButton createButton(String text) {
        JButton button = new JConfirmButton();
        button.setText(text);
        return button;
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        txtSearch = new JTextField();
        btnSearch = createButton("查询");
        btnCreate = createButton("新建");
        btnDelete = createButton("删除");
        btnPrint = createButton("打印");
        btnExport = createButton("导出");
        btnPrint.setVisible(false);
        btnAllGoods = createButton("全部商品");
        jLabel1.setText("备份单号");
        // Paged table of backup summaries: getData is called for each page request, and the three
        // cells from getRowData line up in order with getColumnNames.
        tbDetail = new JPageTable2<StockBackupsDto>() {
            @Override
            public List<StockBackupsDto> getData(Pages<?> page) {
                // Every page request carries these two fixed parameters in addition to any
                // waterCode filter that btnSearch passes in.
                page.putParam("status", 0);
                page.putParam("excludeDetail", 1);
                return StockInventorySynchronized.findBeifenList(page);
            }

            @Override
            protected String[] getRowData(StockBackupsDto e) {
                return new String[]{e.getWaterCode(), e.getShopName(), e.getCreateTime()};
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{"业务单号", "门店名称", "备份时间"};
            }
        };
        tbDetail.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Double-clicking a row takes the same path as the confirm button, including its selection
        // check and background load.
        tbDetail.addMouseListener(new DoubleMouseListener() {
            @Override
            public void doubleClicked(MouseEvent e) {
                btnConfirm.doClick();
            }
        });
        // Loads the first page as soon as the table is built, so setSelected in pack has rows to
        // work with.
        tbDetail.search();
        spDetails = tbDetail.getConentPanel();
        // Search row on top (label, a field 180 wide, buttons spaced 10 apart), with the table
        // below stretching to fill, at a preferred size of 829 by 492.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(spDetails, GroupLayout.DEFAULT_SIZE, 829, Short.MAX_VALUE)
                                        .addGroup(
                                                contentPanelLayout.createSequentialGroup()
                                                        .addComponent(jLabel1)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addComponent(btnSearch)
                                                        .addGap(10)
                                                        .addComponent(btnCreate)
                                                        .addGap(10)
                                                        .addComponent(btnDelete)
                                                        .addGap(10)
                                                        .addComponent(btnPrint)
                                                        .addGap(10)
                                                        .addComponent(btnExport)
                                                        .addGap(10)
                                                        .addComponent(btnAllGoods)
                                                        .addGap(0, 0, Short.MAX_VALUE)
                                        )
                                )
                                .addContainerGap()
                        )
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtSearch)
                                        .addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(btnCreate, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(btnExport, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(btnAllGoods, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                )
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(spDetails, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
                                .addContainerGap()
                        )
        );
        // The field's name doubles as the query key: btnSearch puts the typed text under
        // "waterCode".
        txtSearch.setName("waterCode");
        return contentPanel;
    }

    /**
     * Selection is applied after packing, so the dialog opens with a row already chosen when the
     * list is not empty.
     */
    @Override
    public void pack() {
        super.pack();
        setSelected();
    }

    /**
     * Selects the last row and then moves the lead index to row 0. With 3 rows the selection
     * interval becomes 2..2. Does nothing on an empty table.
     */
    private void setSelected() {
        if (tbDetail.getRowCount() > 0) {
            tbDetail.getSelectionModel().setSelectionInterval(tbDetail.getRowCount() - 1, tbDetail.getRowCount() - 1);
            tbDetail.getSelectionModel().setLeadSelectionIndex(0);
        }
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // Builds a new parameter map on each click; an empty field sends an empty map, so no
        // waterCode filter is passed.
        btnSearch.addActionListener(e -> {
            Map<String, Object> params = new HashMap<>();
            if (Utils.isNotEmpty(txtSearch.getText())) {
                params.put(txtSearch.getName(), txtSearch.getText());
            }
            tbDetail.search(params);
        });
        btnDelete.addActionListener(e -> {
            if (!tbDetail.hasSelectedRow()) {
                MessageDialog.show("请选择行!");
                return;
            }
            // Deletes remotely first; the local detail rows are removed only when that call
            // reports no error, so a failed remote delete leaves both copies untouched.
            BaseDto baseDto = StockInventorySynchronized.deleteStockBackupsDto(tbDetail.getSelectedEntity().getId());
            if (baseDto.isError()) {
                MessageDialog.show(baseDto.getMsgString());
                return;
            }
            GetSqlite.getInstance().getGoodsOrderService().deleteStockbacksDetails(tbDetail.getSelectedEntity().getId());
            // Reloads the list and reselects, since the deleted row is gone from the table.
            tbDetail.search();
            setSelected();
        });
        btnCreate.addActionListener(e -> {
            // Creation is refused while any backup is listed, so a new one can only be created
            // from here when the list is empty.
            if (tbDetail.getRowCount() > 0) {
                MessageDialog.show(MessageConstant.MSG_STOCK_BACKUP_EXIT);
                return;
            }
            BaseDto baseDto = StockInventorySynchronized.createStockBackupsDto();
            if (baseDto.isError()) {
                MessageDialog.show(baseDto.getMsgString());
                return;
            }
            tbDetail.search();
            setSelected();
        });
        // Confirm loads the selected backup's detail rows through the local service off the Swing
        // thread, then passes the selected summary to the callback and closes.
        btnConfirm.addActionListener(e -> {
            if (!tbDetail.hasSelectedRow()) {
                MessageDialog.show("请选择行!");
                return;
            }
            btnConfirm.setIcon(loadingIcon);
            btnConfirm.setEnabled(false);
            ThreadTool.instance().execute(() -> {
                try {
                    // When backups are configured to be ignored, the local detail load is skipped
                    // and the selection is handed over at once.
                    if (ConfigProperties.ignoreBackups()) {
                        callback.confirm(tbDetail.getSelectedEntity());
                        dispose();
                        return;
                    }
                    // On failure the dialog stays open and shows the service message; the callback
                    // is not called.
                    ServiceResult result = GetSqlite.getInstance().getGoodsOrderService().loadStockbacksDetails(tbDetail.getSelectedEntity().getId());
                    if (result.isSuccess()) {
                        callback.confirm(tbDetail.getSelectedEntity());
                        dispose();
                    } else {
                        MessageDialog.show(result.getMsg());
                    }
                } catch (Exception ex) {
                    logger.error("确定备份", ex);
                } finally {
                    btnConfirm.setIcon(null);
                    btnConfirm.setEnabled(true);
                }
            });

        });
        // The button is hidden in contentPanel. Details are loaded and read on the Swing thread;
        // only the printing and its confirmation message run on a worker.
        btnPrint.addActionListener(e -> {
            // 备份单详情打印小票
            if (!tbDetail.hasSelectedRow()) {
                MessageDialog.show("请选择行!");
                return;
            }
            StockBackupsDto selectedEntity = tbDetail.getSelectedEntity();
            ServiceResult result = GetSqlite.getInstance().getGoodsOrderService().loadStockbacksDetails(selectedEntity.getId());
            if (result.isSuccess()) {
                List<StockBackupsDetailDto> stockBackupsDetails = GetSqlite.getInstance().getGoodsOrderService().getStockBackupsDetailDtoList(selectedEntity.getId());
                ThreadTool.instance().execute(() -> {
                    Print.stockBackupPrint(stockBackupsDetails);
                    MessageDialog.show(MessageConstant.MSG_PRINT_INSTRUCTION_HAS_SEND);
                });
            } else {
                MessageDialog.show(result.getMsg());
            }
        });

        btnExport.addActionListener(e -> {
            // 导出备份单详情execl表格
            if (!tbDetail.hasSelectedRow()) {
                MessageDialog.show("请选择行!");
                return;
            }
            StockBackupsDto selectedEntity = tbDetail.getSelectedEntity();
            // A new exporter is created on each click, so the row counter restarts: the first
            // detail gets "1", the second "2", and so on.
            ExportExecl<StockBackupsDetailDto> exportExecl = new ExportExecl<StockBackupsDetailDto>() {
                int index = 0;
                @Override
                public String[] getRowData(StockBackupsDetailDto detailDto) {
                    index++;
                    return new String[] {
                            String.valueOf(index),
                            detailDto.getBarcode(),
                            detailDto.getGoodsName(),
                            String.valueOf(detailDto.getCount()),
                            String.valueOf(detailDto.getStockAmount()),
                            String.valueOf(detailDto.getCostPrice()) };
                }
            };
            // Header order matches the six cells built in getRowData: index, barcode, name, count,
            // stock amount, cost price.
            String[] columnName = {"序号", "条码", "名称", "备份", "金额", "成本"};
            // Loads the backup's details through the local service before reading the list; if
            // loading fails, the service message is shown and nothing is exported.
            ServiceResult result = GetSqlite.getInstance().getGoodsOrderService().loadStockbacksDetails(selectedEntity.getId());
            if (result.isSuccess()) {
                List<StockBackupsDetailDto> stockBackupsDetails = GetSqlite.getInstance().getGoodsOrderService().getStockBackupsDetailDtoList(selectedEntity.getId());
                // The save dialog is modal and blocks here until it is closed; it suggests the
                // backup's waterCode as the file name.
                FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "保存文件", FileDialog.SAVE);
                fileDialog.setFile(selectedEntity.getWaterCode());
                fileDialog.setVisible(true);
                // Only the chosen directory is read: the workbook is named after waterCode
                // whatever name is typed, and nothing is exported when no directory comes back, as
                // on cancel.
                if (Utils.isNotEmpty(fileDialog.getDirectory())) {
                    exportExecl.export(selectedEntity.getWaterCode(), fileDialog.getDirectory(), columnName, stockBackupsDetails);
                    MessageDialog.show(MessageConstant.MSG_DOWNLOAD_SUCCESS);
                }
            } else {
                MessageDialog.show(result.getMsg());
            }
        });
        // Marks the selected summary with setAll(true) on the table's own object, loads its
        // details, then opens SelectStockBackCountDialog. The value that dialog returns goes to
        // this dialog's callback, and then this dialog closes.
        btnAllGoods.addActionListener(e -> {
            // 选择备份单全部商品
            if (!tbDetail.hasSelectedRow()) {
                MessageDialog.show("请选择行!");
                return;
            }
            btnAllGoods.setIcon(loadingIcon);
            btnAllGoods.setEnabled(false);
            ThreadTool.instance().execute(() -> {
                try {
                    StockBackupsDto backupsDto = tbDetail.getSelectedEntity();
                    backupsDto.setAll(true);
                    ServiceResult result = GetSqlite.getInstance().getGoodsOrderService().loadStockbacksDetails(backupsDto.getId());
                    if (result.isSuccess()) {
                        // invokeAndWait opens the next dialog on the Swing thread and blocks the
                        // worker until loadDialog returns, so the finally block resets the button
                        // only after that.
                        SwingUtilities.invokeAndWait(() -> SelectStockBackCountDialog.loadDialog(
                                backupsDto,
                                value -> {
                                    callback.confirm(value);
                                    dispose();
                                }
                        ));
                    } else {
                        MessageDialog.show(result.getMsg());
                    }
                } catch (Exception ex) {
                    logger.error("选择备份单全部商品", ex);
                } finally {
                    btnAllGoods.setIcon(null);
                    btnAllGoods.setEnabled(true);
                }
            });
        });
    }

    /**
     * Rejects a null callback before storing it, because every completing action calls it without
     * checking.
     */
    public static void loadDialog(ICallback<StockBackupsDto> callback) {
        Objects.requireNonNull(callback, "callback is null");
        SelectStockBackDialog.callback = callback;
        // The new instance is not stored here.
        new SelectStockBackDialog();
    }

}
