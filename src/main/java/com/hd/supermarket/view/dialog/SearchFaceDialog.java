/*
 * Opens a camera dialog that captures webcam frames and sends them as Base64 PNG text to a member
 * face search, handing any matched members to a caller-supplied callback. loadDialog first checks
 * for the OpenCV library file; when it is absent, it downloads the file behind a progress dialog
 * before load builds the dialog. Once the dialog is packed, a Swing timer fires every 1600 ms. The
 * first tick starts a search at once, and later ticks save a frame, run face detection and search
 * when a face is found, while the confirm button and Enter key search on demand. The static
 * isSearchFace flag keeps searches from overlapping, and the static count limits how many ticks
 * run detection after each search.
 */
package com.hd.supermarket.view.dialog;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.WebcamResolution;
import com.github.sarxos.webcam.WebcamUtils;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.SearchFaceUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

/**
 * 人脸识别会员dialog
 */
public class SearchFaceDialog extends JBaseDialog {

    private static final Logger log = LoggerFactory.getLogger(SearchFaceDialog.class);

    private static String title = "人脸识别";

    /**
     * Set by load before each dialog is created; being static, it is shared with any later dialog
     * and replaced by the next load.
     */
    private static ICallback<List<MemberInfoDto>> callback;

    private JTabbedPane contentPanel;

    private Webcam webcam;

    /**
     * Static guard set while a capture or a queued search request is in flight; timer ticks, the
     * confirm button and doSearchFace itself all read it.
     */
    private static boolean isSearchFace = false;

    private JLabel lblMessage;

    private WebcamPanel webcamPanel;

    private static boolean isMirrored = false;

    /**
     * File name of the native OpenCV library that isReady looks for.
     */
    public static final String dll = "opencv_java343.dll";

    /**
     * Ticks since the last search started: -1 makes the first tick search at once, 0 to 4 let a
     * tick run face detection, 6 and above show the failure message, and it stops at 15.
     */
    private static int count = 0;

    /**
     * Static so that initTimer can stop a timer left by an earlier dialog before starting a new
     * one.
     */
    private static Timer timer;

    /**
     * Without a camera no timer is started, so only the button or Enter can search.
     */
    private void initTimer() {
        if (webcam == null) {
            return;
        }
        count = -1;
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A tick is skipped while a search is under way.
                if (isSearchFace) {
                    return;
                }
                // First tick after start searches straight away; doSearchFace resets count to 0,
                // so detection below still runs on this same tick.
                if (count < 0) {
                    doSearchFace();
                }
                try {
                    // Example: after a search sets count to 0, the ticks at counts 0 to 4 capture
                    // and detect; the fifth of them raises count to 5, and no later tick detects
                    // until another search resets it.
                    if (count < 5 && webcam.isOpen()) {
                        byte[] bytes = WebcamUtils.getImageBytes(webcam, "PNG");
                        // Each frame overwrites the same file under FileUtils.absolutePath,
                        // because detectFace is given a file path rather than the bytes.
                        String imageFile = FileUtils.absolutePath + "/images/" + "opencv_webcam.png";
                        File file = new File(imageFile);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes);
                        boolean result = SearchFaceUtils.detectFace(file.getAbsolutePath());
                        if (result) {
                            // If a search is still in flight, this call returns at once and
                            // nothing extra is sent.
                            doSearchFace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                count++;
                // Shown from the tick after detection stops (count 6 and up) until another search
                // resets count.
                if (count > 5) {
                    lblMessage.setText("人脸识别失败");
                }
                // Capping at 15 keeps count from growing without bound while the dialog stays
                // open.
                if (count > 15) {
                    count = 15;
                }
            }

        };
        if (timer != null) {
            timer.stop();
        }
        // Swing timers fire on the event thread, so ticks never run concurrently with each other.
        timer = new Timer(1600, taskPerformer);
        timer.start();
    }

    /**
     * count is reset only when a timer exists, so with no camera it keeps its value.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.stop();
            count = 0;
        }
    }

    /**
     * Captures one frame, encodes it and queues the search request with ThreadTool; the result is
     * handled inside that queued task.
     */
    private void doSearchFace() {
        // The tick's face detection and the Enter key reach here too, so a search under way is
        // never overlapped.
        if (isSearchFace) {
            return;
        }
        isSearchFace = true;
        boolean queued = false;
        try {
            lblMessage.setText("正在识别...");
            // Restarts the detection window, so the timer runs detection for up to five more ticks
            // after this search.
            count = 0;
            String imageData = "";
            try {
                byte[] bytes = WebcamUtils.getImageBytes(webcam, "PNG");
                // The MIME encoder breaks its output into 76-character lines, and that string is
                // sent unchanged to searchFace.
                Base64.Encoder encoder = Base64.getMimeEncoder();
                imageData = encoder.encodeToString(bytes);
            } catch (Exception e) {
                logger.error("获取图像异常", e);
                lblMessage.setText("获取图像异常");
                // Returning here leaves queued false, so the outer finally clears isSearchFace.
                return;
            }
            if (Utils.isEmpty(imageData)) {
                lblMessage.setText("获取图像异常");
                return;
            }
            String imageDataT = imageData;
            // Once this task is queued, the flag is cleared when the request returns, so no tick or
            // click sends a second search while one is under way.
            ThreadTool.instance().execute(() -> {
                try {
                    BaseDto baseDto = MemberSynchronized.searchFace(imageDataT);
                    if (baseDto.isError()) {
                        // Code 5000 stops the timer and ends automatic detection; the dialog stays
                        // open with the message, and the button or Enter can still search.
                        Integer error = 5000;
                        if (error.equals(baseDto.getCode())) {
                            //跳出
                            stopTimer();
                        }
                        // Other errors keep the dialog and timer running and only show the server
                        // message.
                        lblMessage.setText(baseDto.getMsgString());
                        return;
                    } else if (baseDto.isSuccess()) {
                        List<MemberInfoDto> list = baseDto.getList(MemberInfoDto.class);
                        if (callback != null) {
                            callback.confirm(list);
                        }
                    }
                    // Reached on success, and also when the result is neither error nor success,
                    // which closes the dialog without calling the callback.
                    dispose();
                } finally {
                    isSearchFace = false;
                }
            });
            queued = true;
        } finally {
            // Covers the early returns and any exception thrown before the task was queued.
            if (!queued) {
                isSearchFace = false;
            }
        }
    }

    /**
     * Empty override, so mask-layer calls on this dialog do nothing.
     */
    @Override
    protected void setMaskLayerVisible(boolean v) {

    }

    /**
     * Protected; callers open the dialog through loadDialog.
     */
    protected SearchFaceDialog(String title) {
        super(title);
        initComponents();
    }

    @Override
    protected void initBtnPanelLayout() {
        // Replaces the confirm button with one labelled for recognition; the layout puts it right
        // of the cancel button, both right-aligned with a 30-pixel trailing gap.
        btnConfirm = new JConfirmButton("识别");
        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnCancel, 80, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 20, 80)
                                .addComponent(btnConfirm, 80, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(btnCancel, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap())
        );
    }

    /**
     * Builds the camera preview above a status label; on any exception only the label, with a
     * camera-failure message, is laid out.
     */
    private JPanel initWecamPanel() {
        JPanel panel = new JPanel();
        GroupLayout groupLayout = new GroupLayout(panel);
        panel.setLayout(groupLayout);

        lblMessage = new JLabel();
        try {
            List<Webcam> webcams = Webcam.getWebcams();
            // With two or more cameras the second one is used, otherwise the default camera.
            if (webcams.size() >= 2) {
                //初始化第二个摄像头
                webcam = webcams.get(1);
            } else {
                webcam = Webcam.getDefault();
            }
            if (webcam != null) {
                // VGA is 640 x 480, matching the w and h used for the preview size below.
                webcam.setViewSize(WebcamResolution.VGA.getSize());
                if (!webcam.isOpen()) {
                    // open(true) opens the camera in sarxos asynchronous mode, where frames are
                    // fetched in the background.
                    webcam.open(true);
                }
                //构建JPanel
                webcamPanel = new WebcamPanel(webcam);
                webcamPanel.setFPSDisplayed(false);//禁用左上角自带的帧频
                webcamPanel.setDisplayDebugInfo(false);//禁用调试信息
                webcamPanel.setImageSizeDisplayed(false);//禁用左下角自带图片大小信息
                webcamPanel.setMirrored(true);//是否显示翻转效果
                webcamPanel.setVisible(true);
            }

            Thread.sleep(200);

            int w = 640;
            int h = 480;

            lblMessage.setText("正在识别...");
            // Preview and label are both fixed at 640 wide and stacked vertically, with the label
            // fixed at 30 high.
            groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addGap(5)
                    .addComponent(webcamPanel, w, w, w)
                    .addGap(5)
                    .addComponent(lblMessage, w, w, w)
                    .addGap(5));
            groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
                    .addGap(5)
                    .addComponent(webcamPanel, h, h, h)
                    .addContainerGap()
                    .addComponent(lblMessage, 30, 30, 30)
                    .addGap(5));
        } catch (Exception e) {
            e.printStackTrace();
            lblMessage.setText("获取摄像头失败");
            groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addGap(5)
                    .addComponent(lblMessage)
                    .addGap(5));
            groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
                    .addGap(5)
                    .addComponent(lblMessage, 30, 30, 30)
                    .addGap(5));
        }
        // Wrapped in a plain JPanel, whose default FlowLayout keeps the inner panel at its
        // preferred size.
        JPanel contentPanel = new JPanel();
        contentPanel.add(panel);
        return contentPanel;
    }

    @Override
    protected Component contentPanel() {
        //构建摄像头窗口
        return initWecamPanel();
    }

    private ActionListener addAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JButton btn = (JButton) e.getSource();
            switch (btn.getName()) {
                default:
                    break;
            }
        }
    };

    /**
     * The timer starts each time the dialog is packed; initTimer stops any previous timer first,
     * so ticks from two timers never mix.
     */
    @Override
    public void pack() {
        super.pack();
        initTimer();
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        //点击识别
        btnConfirm.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isSearchFace) {
                    return;
                }
                doSearchFace();
            }
        });
    }

    /**
     * Also called from the search task after a result; stopTimer runs before the camera closes, so
     * no further tick starts, and errors from close are ignored.
     */
    @Override
    public void dispose() {
        super.dispose();
        stopTimer();
        if (webcam != null && webcam.isOpen()) {
            try {
                webcam.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void bindHotKey() {
        // Escape closes the dialog; Enter searches, relying on doSearchFace's own guard to skip
        // while a search is running.
        HotKeyConfig.bindHotKey(getRootPane(), e ->
                dispose()
                , KeyEvent.VK_ESCAPE, 0);

        HotKeyConfig.bindHotKey(getRootPane(), e ->
                doSearchFace()
                , KeyEvent.VK_ENTER, 0);
    }

    /**
     * True when the library exists under USER_DIR, then resources\opencv\x86\, then the dll name;
     * the path is built with backslash separators.
     */
    public static boolean isReady() {
        String basePath = Config.USER_DIR.concat("\\resources\\");
        basePath = basePath + "opencv\\x86\\".concat(dll);
        File file = new File(basePath);
        return file.exists();
    }

    /**
     * With the library present the dialog opens directly; otherwise two ThreadTool tasks show a
     * progress dialog and download the library.
     */
    public static void loadDialog(ICallback<List<MemberInfoDto>> callback) {
        if (isReady()) {
            load(callback);
            return;
        }
        ThreadTool.instance().execute(() -> {
            MainJProgressBarDialog.showDialog();
            MainJProgressBarDialog.setValue(10);
            MainJProgressBarDialog.setText("加载中...");
        });
        ThreadTool.instance().execute(() -> {
            MainJProgressBarDialog.startTimer(10, 90);
            // After a failed download the file is checked again, so a library already on disk
            // still opens the dialog.
            boolean downflag = HttpRequestUtils.downloadOpencv(true);
            if (downflag) {
                load(callback);
            } else {
                //下载失败
                MainJProgressBarDialog.closeDialog();
                if (isReady()) {
                    load(callback);
                } else {
                    MessageDialog.show("下载插件失败，请检查网络连接");
                }
            }
        });
    }

    /**
     * Throws NullPointerException for a null callback; otherwise stores it, resets count, closes
     * any progress dialog and creates the dialog.
     */
    private static void load(ICallback<List<MemberInfoDto>> callback) {
        Objects.requireNonNull(callback, "callback is null");
        SearchFaceDialog.callback = callback;
        count = 0;
        MainJProgressBarDialog.closeDialog();
        new SearchFaceDialog(title);
    }

}
