/*
 * Lets the user pick a date range and counts the local orders, order line items and payment
 * records in that range that have not yet been synced to the cloud. The count runs on a single
 * background daemon thread. When a run finishes, the results go into shared static lists and the
 * status labels are refreshed on the EDT. A sequence number makes sure only the newest count
 * updates the screen. On confirm, the range is checked (the end may not be before the start, and
 * at most 31 days are allowed), the user is asked to confirm, and each of the three tables is
 * given a new upload status for that range. Closing the dialog is refused while the static
 * uploading flag is true.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderUploadDialog extends JBaseDialog {
    private Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Static flag checked by dispose; loadDialog resets it to false before each dialog is built,
     * because dispose unboxes it.
     */
    private static Boolean uploading;
    /** 是否正在统计未同步数据（用于刷新日期后显示统计中） */
    private static volatile boolean counting = false;
    /** 统计批次序号，仅最新一次统计的结果会刷新组件 */
    private static volatile int countSeq = 0;
    /** 统计未同步数量用的后台线程，避免阻塞 EDT */
    private static final ExecutorService COUNT_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "order-upload-count");
        // Daemon, so a pending count never keeps the JVM from exiting.
        t.setDaemon(true);
        return t;
    });

    public OrderUploadDialog() {
        super("营业数据手动云端同步");
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        // All components are created here before the layout is built, because the GroupLayout
        // calls below refer to every one of them.
        contentPanel = new JPanel();
        lblOrderInfoStatus = new JLabel();
        lblOrderInfo = new JLabel();
        lblOrderItem = new JLabel();
        lblOrderItemsStatus = new JLabel();
        lblPaymentRecordStatus = new JLabel();
        lblPaymentRecord = new JLabel();

        lblDateTime = new JLabel();
        txtDateTime = new JDatePicker();
        // Both pickers start at today, so the first count covers only the current day.
        txtDateTime.setFormats("yyyy-MM-dd");
        txtDateTime.setDateToToday();
        txtDateTime.setPreferredSize(new Dimension(150, 30));

        lblDateTimeTo = new JLabel("至");
        txtDateTimeEnd = new JDatePicker();
        txtDateTimeEnd.setFormats("yyyy-MM-dd");
        txtDateTimeEnd.setDateToToday();
        txtDateTimeEnd.setPreferredSize(new Dimension(150, 30));

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblDateTime)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(txtDateTime, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(lblDateTimeTo)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(txtDateTimeEnd, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblOrderInfo)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(lblOrderInfoStatus, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblOrderItem)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(lblOrderItemsStatus, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblPaymentRecord)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(lblPaymentRecordStatus, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap()));

        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(lblDateTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                .addComponent(txtDateTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lblDateTimeTo, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                .addComponent(txtDateTimeEnd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(lblOrderInfo, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                .addComponent(lblOrderInfoStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(lblOrderItem, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                .addComponent(lblOrderItemsStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(lblPaymentRecord, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                .addComponent(lblPaymentRecordStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Set before the first refreshComponents so the empty lists show "counting" rather than
        // "no sync needed" while the first query runs.
        counting = true;
        refreshComponents();
        refreshByDateRange();
        return contentPanel;
    }

    /**
     * 根据当前所选时间段在后台线程统计未同步数量，统计完成后到 EDT 刷新组件，避免阻塞。
     */
    private void refreshByDateRange() {
        // The old results are dropped and replaced with empty lists straight away, so stale counts
        // from a previous range are never shown beside the "counting" status.
        counting = true;
        orderData = Collections.emptyList();
        orderItemData = Collections.emptyList();
        paymentRecordData = Collections.emptyList();
        refreshComponents();
        // A cleared picker falls back to today; an end before the start is pulled up to the start
        // here rather than rejected, unlike the confirm handler, so a count always runs.
        LocalDate startDate = txtDateTime.getDate() == null ? LocalDate.now() : txtDateTime.getDate();
        LocalDate endDate = txtDateTimeEnd.getDate() == null ? LocalDate.now() : txtDateTimeEnd.getDate();
        if (endDate.isBefore(startDate)) endDate = startDate;
        // The window uses a fixed UTC+8 offset, whatever the system time zone is. It runs from the
        // start day's midnight up to, but not including, midnight after the end day. With the same
        // day for both ends, this gives exactly 86,400,000 ms.
        long beginTime = LocalDateTime.of(startDate, LocalTime.MIN).toInstant(ZoneOffset.of("+8")).toEpochMilli();
        long endTime = LocalDateTime.of(endDate.plusDays(1), LocalTime.MIN).toInstant(ZoneOffset.of("+8")).toEpochMilli();
        final long beginMill = beginTime;
        final long endMill = endTime;
        // Each call claims a new number. A later call raises countSeq, so an earlier task sees seq
        // != countSeq and stops either before querying or before touching the labels.
        final int seq = ++countSeq;
        COUNT_EXECUTOR.execute(() -> {
            try {
                if (seq != countSeq) return;
                scrollNotUploadData(beginMill, endMill);
                // The lists are written on the worker thread, but the labels are only changed on
                // the EDT through invokeLater, and only if no newer count has started meanwhile.
                SwingUtilities.invokeLater(() -> {
                    if (seq != countSeq) return;
                    counting = false;
                    refreshComponents();
                });
            } catch (Exception e) {
                log.error("统计未同步数据失败", e);
                SwingUtilities.invokeLater(() -> {
                    if (seq != countSeq) return;
                    counting = false;
                    refreshComponents();
                    // Called after refreshComponents so the red failure text overwrites the gray
                    // or green status set there; in the other order it would be replaced.
                    showCountFailed();
                });
            }
        });
    }

    private void showCountFailed() {
        // All three status labels show the same failure text. The count labels keep whatever the
        // empty lists gave, which is zero.
        for (JLabel lbl : new JLabel[]{lblOrderInfoStatus, lblOrderItemsStatus, lblPaymentRecordStatus}) {
            lbl.setText("统计失败");
            lbl.setForeground(Color.RED);
        }
        // Forces the start caption, since refreshComponents with three empty lists would have
        // picked the re-upload caption.
        btnConfirm.setText("开始同步");
    }

    private void refreshComponents() {
        lblDateTime.setText("同步时间段");
        // While counting, every status reads "counting" and none can switch to the green "no sync
        // needed" state, because each green branch requires !counting.
        String waiting = counting ? "统计中..." : "等待同步";
        lblOrderInfoStatus.setText(waiting);
        lblOrderInfoStatus.setForeground(Color.GRAY);
        if (!counting && orderData.size() == 0) {
            lblOrderInfoStatus.setText("无需同步");
            lblOrderInfoStatus.setForeground(ColorConfig.COMMON_GREEN);
        }
        lblOrderInfo.setText(String.format("订单数据 >【%d】数据未同步云端", orderData.size()));

        lblOrderItem.setText(String.format("订单销售明细 >【%d】数据未同步云端", orderItemData.size()));
        lblOrderItemsStatus.setText(waiting);
        lblOrderItemsStatus.setForeground(Color.GRAY);
        if (!counting && orderItemData.size() == 0) {
            lblOrderItemsStatus.setText("无需同步");
            lblOrderItemsStatus.setForeground(ColorConfig.COMMON_GREEN);
        }
        lblPaymentRecordStatus.setText(waiting);
        lblPaymentRecordStatus.setForeground(Color.GRAY);
        if (!counting && paymentRecordData.size() == 0) {
            lblPaymentRecordStatus.setText("无需同步");
            lblPaymentRecordStatus.setForeground(ColorConfig.COMMON_GREEN);
        }
        // The button caption depends on the total. With no count running and zero pending rows in
        // all three lists, it offers a re-upload; otherwise, including during a count, it offers
        // to start the sync.
        if (!counting && orderData.size() + orderItemData.size() + paymentRecordData.size() == 0) {
            btnConfirm.setText("重新上传");
        } else {
            btnConfirm.setText("开始同步");
        }
        lblPaymentRecord.setText(String.format("支付记录 >【%d】数据未同步云端", paymentRecordData.size()));
    }

    @Override
    protected void bindListener() {

        btnConfirm.addActionListener(e -> {
            log.info("Click the upload button");
            // Starts a fresh count for the current range; the checks below read the pickers
            // directly and do not wait for that count.
            refreshByDateRange();
            Date startDateValue = txtDateTime.getDates();
            Date endDateValue = txtDateTimeEnd.getDates();
            // Both pickers must hold a value before getDate is used; if either is empty, the user
            // is asked to choose a range instead.
            if (startDateValue != null && endDateValue != null) {
                LocalDate startDate = txtDateTime.getDate();
                LocalDate endDate = txtDateTimeEnd.getDate();
                if (endDate.isBefore(startDate)) {
                    MessageDialog.show("结束时间不能早于开始时间");
                    return;
                }
                // The count includes both ends. Start and end 30 days apart give 31 and pass; 31
                // days apart give 32 and are rejected.
                long days = ChronoUnit.DAYS.between(startDate, endDate) + 1;
                if (days > 31) {
                    MessageDialog.show("所选时间段超过一个月，请重新选择（最多一个月）");
                    return;
                }
                long startTimeMill = LocalDateTime.of(startDate, LocalTime.MIN).toInstant(ZoneOffset.of("+8")).toEpochMilli();
                // Same exclusive end at the next UTC+8 midnight as the count window, so the rows
                // that get a new status match the rows that were counted.
                long endTimeMill = LocalDateTime.of(endDate.plusDays(1), LocalTime.MIN).toInstant(ZoneOffset.of("+8")).toEpochMilli();
                String format = startDate.format(DateTimeFormatter.ISO_DATE) + " ~ " + endDate.format(DateTimeFormatter.ISO_DATE);
                String remark = String.format("确定重新上传%s的销售记录？", format);
                boolean show = ConfirmDialog.show(remark);
                if (show) {
                    // The status update runs on the EDT before the message, so the message is
                    // shown only after all three service calls have returned.
                    updateNotUploadData(startTimeMill, endTimeMill);
                    MessageDialog.show("后台已经在重新上传！");
                    // Goes through the overridden dispose, so the dialog stays open if uploading
                    // is true.
                    dispose();
                }
            }else{
                MessageDialog.show("请选择重新上传的时间段");
            }
        });
        // Any change in either picker starts a new count. Rapid changes leave only the last result
        // on screen because of the sequence number.
        txtDateTime.addDateChangeListener(e -> refreshByDateRange());
        txtDateTimeEnd.addDateChangeListener(e -> refreshByDateRange());
    }

    @java.lang.Override
    public void dispose() {
        // Refuses to close while uploading is true. The warning is deferred with invokeLater, so
        // it opens after the current event finishes rather than inside the dispose call.
        if (uploading) {
            SwingUtilities.invokeLater(() -> MessageDialog.show("数据同步中请勿关闭"));
            return;
        }
        super.dispose();
    }

    private JPanel contentPanel;
    private JLabel lblOrderInfoStatus;
    private JLabel lblOrderInfo;
    private JLabel lblOrderItem;
    private JLabel lblOrderItemsStatus;
    private JLabel lblPaymentRecordStatus;
    private JLabel lblPaymentRecord;
    private JLabel lblDateTime;
    private JDatePicker txtDateTime;
    private JLabel lblDateTimeTo;
    private JDatePicker txtDateTimeEnd;

    /**
     * Static, so these are shared by every instance of the dialog. They are replaced as whole
     * lists rather than changed in place: refreshByDateRange sets them to immutable empty lists
     * and scrollNotUploadData sets them to query results. refreshComponents only reads their
     * sizes.
     */
    private static List<OrderInfo> orderData = new ArrayList<>();
    private static List<OrderItem> orderItemData = new ArrayList<>();
    private static List<PaymentRecord> paymentRecordData = new ArrayList<>();

    public static void loadDialog() {
        uploading = false;
        // The constructor builds the dialog through initComponents; no reference is kept here.
        new OrderUploadDialog();
    }

    private static void scrollNotUploadData(long beginTime, long endTime) {
        // MyBatis RowBounds with offset 0 and limit 10000, so each list, and each displayed count,
        // holds at most 10000 rows per table.
        RowBounds rowBounds = new RowBounds(0, 10000);
        // The three queries run one after another with the same window. If one throws, the lists
        // already assigned keep their new rows, and the caller's failure path shows the error
        // text.
        orderData = GetSqlite.getInstance().getOrderInfoService().getOrderUpload(rowBounds, beginTime, endTime);
        orderItemData = GetSqlite.getInstance().getOrderItemService().getOrderItemUpload(rowBounds, beginTime, endTime);
        paymentRecordData = GetSqlite.getInstance().getPaymentRecordService().selectNotUpload(rowBounds, beginTime, endTime);
    }

    private static void updateNotUploadData(long beginTime, long endTime) {
        // The range goes in as beginTime and endTime map entries, and the same map and status
        // value are passed to all three services.
        Map<String, Object> map = Utils.getMap("beginTime", beginTime);
        map.put("endTime", endTime);
        Integer uploaded = Utils.ZERO;
        GetSqlite.getInstance().getOrderInfoService().updateUploadStatus(map, uploaded);
        GetSqlite.getInstance().getOrderItemService().updateUploadStatus(map, uploaded);
        GetSqlite.getInstance().getPaymentRecordService().updateUploadStatus(map, uploaded);
    }
}
