/*
 * Shows a dialog that asks for the 1-based first item number and the number of items to take from
 * a stock backup. When packed, it asks the SQLite-backed goods order service how many detail rows
 * the backup has, shows that total and sets the bounds of both spinners. On confirm, it commits
 * both spinners, writes a zero-based start and the count into the DTO, and runs the static
 * callback on a worker thread. The dialog closes only if the callback returns normally, and the
 * confirm button is restored in every case.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.text.ParseException;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * @Description 设置盘点商品起始序号
 */
public class SelectStockBackCountDialog extends JBaseDialog {
    /**
     * Shown on the confirm button while the callback runs in the background.
     */
    static ImageIcon loadingIcon = Utils.getImageIcon("/images/" + "loading-2.gif");

    public static final String COMPONENT_NAME = SelectStockBackCountDialog.class.getSimpleName();

    public static String title = "设置盘点商品起始序号";

    public static String total = "商品总数:";
    public static String startIndex = "开始序号:";
    public static String count = "商品数量:";
    public static String startIndexTips = "包括开始序号的商品";

    /**
     * MAX_VALUE fills in the count tip; pack sets the count spinner with the same 10000 and 100
     * bounds written as literals.
     */
    public static final int MAX_VALUE = 10000;
    public static final int MIN_VALUE = 100;
    public static String countTips = "每单最多盘点%d";

    private StockBackupsDto stockBackupsDto;

    private JLabel lblTotalText;
    private JSpinner txtStartIndex;
    private JSpinner txtCount;

    private JPanel contentPanel;

    /**
     * Set by loadDialog before construction; it is invoked off the Swing thread.
     */
    private static ICallback<StockBackupsDto> callback;

    /**
     * Reachable only through loadDialog. The DTO is stored before initComponents so that pack can
     * read its id.
     */
    private SelectStockBackCountDialog(StockBackupsDto stockBackupsDto) {
        super(title);
        this.stockBackupsDto = stockBackupsDto;
        setFont(FontConfig.dialogFont);
        initComponents();
    }

    private JSpinner createJSpinner() {
        return new JSpinner();
    }

    @Override
    public void pack() {
        super.pack();
        // The total number of detail rows in this backup; it is shown and also caps the start
        // spinner.
        int size = GetSqlite.getInstance().getGoodsOrderService().countStockBackupsDetail(stockBackupsDto.getId());
        lblTotalText.setText(String.valueOf(size));

        // Start runs from 1 up to the total, in steps of 100. Math.max keeps the maximum at least
        // 1 when the backup is empty, so the model stays valid.
        txtStartIndex.setModel(new SpinnerNumberModel(1, 1, Math.max(size, 1), 100));
        // Count defaults to the maximum, 10000, and can go down to 100 in steps of 100.
        txtCount.setModel(new SpinnerNumberModel(10000, 100, 10000, 100));
    }

    /**
     * Left empty so this dialog never shows the base class's mask layer.
     */
    @Override
    protected void setMaskLayerVisible(boolean v) {
        // do nothing
    }

    @Override
    protected Component contentPanel() {

        JLabel lblStartIndex = new JLabel(startIndex);
        txtStartIndex = createJSpinner();
        txtStartIndex.addFocusListener(new JTextFiledFocusListener());
        JLabel lblStartIndexTips = new JLabel(startIndexTips);

        JLabel lblCount = new JLabel(count);
        txtCount = createJSpinner();
        JLabel lblCountTips = new JLabel(String.format(countTips, MAX_VALUE));

        JLabel lblTotal = new JLabel(total);
        lblTotalText = new JLabel();
        lblTotalText.setFont(FontConfig.boldFont);
        // Empty placeholder that keeps the tips column aligned in three rows.
        JLabel lblTotalTips = new JLabel("");

        contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(20, 10, 20, 10));
        contentPanel.setPreferredSize(new Dimension(320, 200));

        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);

        // Three columns: right-aligned captions, the inputs and the tips.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(lblTotal)
                                .addComponent(lblStartIndex)
                                .addComponent(lblCount))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(lblTotalText)
                                .addComponent(txtStartIndex)
                                .addComponent(txtCount))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(lblTotalTips)
                                .addComponent(lblStartIndexTips)
                                .addComponent(lblCountTips))
        );

        // Each row is 30 high, with 15 between rows.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(lblTotal)
                                .addComponent(lblTotalText, 30, 30, 30)
                                .addComponent(lblTotalTips))
                        .addGap(15)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(lblStartIndex)
                                .addComponent(txtStartIndex, 30, 30, 30)
                                .addComponent(lblStartIndexTips))
                        .addGap(15)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(lblCount)
                                .addComponent(txtCount, 30, 30, 30)
                                .addComponent(lblCountTips))

        );

        return contentPanel;
    }

    @Override
    protected void bindListener() {
        super.bindListener();

        btnConfirm.addActionListener((e) -> {
            // 点击确定, 设置加载中图标
            btnConfirm.setIcon(loadingIcon);
            btnConfirm.setEnabled(false);

            try {
                // Pushes the typed text into the spinner model so getValue sees it. On a parse
                // error the stack trace is printed and the last valid value is used.
                txtCount.commitEdit();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            Integer countText = (Integer) txtCount.getValue();

            try {
                txtStartIndex.commitEdit();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            Integer startText = (Integer) txtStartIndex.getValue();

            // The callback runs on the ThreadTool pool so it does not block the Swing thread.
            ThreadTool.instance().execute(() -> {
                try {
                    // The spinner is 1-based and the DTO start is zero-based: entering 1 stores 0,
                    // and entering 101 stores 100.
                    stockBackupsDto.setStartIndex(startText - 1);
                    stockBackupsDto.setCount(countText);
                    callback.confirm(stockBackupsDto);
                    // Closing is posted back to the Swing thread and happens only after the
                    // callback returns without throwing.
                    SwingUtilities.invokeLater(this::dispose);
                } catch (Exception ex) {
                    // On failure the error is logged and the dialog stays open for another try.
                    logger.error("选择备份商品", ex);
                    return;
                } finally {
                    // Runs on both paths and restores the button's icon and enabled state on the
                    // Swing thread.
                    SwingUtilities.invokeLater(() -> {
                        btnConfirm.setIcon(null);
                        btnConfirm.setEnabled(true);
                    });
                }
            });
        });
    }

    /**
     * Stores the callback statically, then constructs the dialog; the instance itself is not kept.
     */
    public static void loadDialog(StockBackupsDto stockBackupsDto, ICallback<StockBackupsDto> callback) {
        SelectStockBackCountDialog.callback = callback;
        new SelectStockBackCountDialog(stockBackupsDto);
    }

}
