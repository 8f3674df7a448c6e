/*
 * Registers a face image for a member, taken from one of three tabs: a live webcam preview, a
 * local .jpg/.png file, or the member's current head image loaded from the server. The third tab
 * appears only when the member has a head image. Confirm calls doAction("addFace"), which gathers
 * the data for the selected tab and sends it through MemberSynchronized.addFace. On an error
 * result a message is shown and the dialog stays open; on success the member's head image may be
 * updated and the static callback is notified. The callback is stored by loadDialog before
 * construction, and dispose closes the webcam.
 */
package com.hd.supermarket.view.dialog;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.WebcamResolution;
import com.github.sarxos.webcam.WebcamUtils;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

public class AddFaceDialog extends JBaseDialog {

    private static final String COMPONENT_NAME = AddFaceDialog.class.getSimpleName();

    private static final Logger log = LoggerFactory.getLogger(AddFaceDialog.class);

    private static String title = "添加人脸";

    private static String webcamText = "拍摄";

    private static String fileText = "选择文件";

    private static String headImageText = "会员头像";

    private static boolean isMirrored = false;

    /**
     * Static, so it is shared across instances and replaced on each loadDialog call; a success
     * result passes it the member.
     */
    private static ICallback<MemberInfoEntity> callback;//成功回调

    private MemberInfoEntity memberInfo;

    private JTabbedPane contentPanel;

    private Webcam webcam;

    /**
     * Label that shows the member's current head image on the third tab.
     */
    private JLabel lblHeadImage;//头像

    /**
     * Shows the chosen file's preview. The label's component name holds the chosen file's full
     * path, and doAction reads that path back when confirming.
     */
    private JLabel lblFileImage;//本地文件

    private WebcamPanel webcamPanel;

    /**
     * Dispatches by the source component's name, so a component using this listener must have a
     * name that doAction handles.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {

            JComponent component = (JComponent) e.getSource();
            doAction(component.getName());
        }
    };

    /**
     * The selected tab index decides the source, following the order of addTab in contentPanel():
     * 0 webcam, 1 file, 2 head image. For tabs 0 and 1, imageData is Base64 and headImage stays
     * empty. For tab 2, only the head image name is sent and imageData stays empty.
     */
    private void doAction(String name) {
        switch (name) {
            case "addFace":
                String imageData = "";
                String headImage = "";
                if (Utils.ZERO.equals(contentPanel.getSelectedIndex())) {//拍摄
                    try {
                        // Takes the current webcam frame as PNG bytes. The MIME encoder splits its
                        // output into lines of at most 76 characters.
                        byte[] bytes = WebcamUtils.getImageBytes(webcam,"PNG");
                        Base64.Encoder encoder = Base64.getMimeEncoder();
                        imageData = encoder.encodeToString(bytes);
                    } catch (Exception e) {
                        // On any failure a message is shown and the method returns, so the dialog
                        // stays open and nothing is sent.
                        logger.error("获取图像异常", e);
                        MessageDialog.show("获取图像异常");
                        return;
                    }
                }
                if (Utils.ONE.equals(contentPanel.getSelectedIndex())) {//文件添加
                    try {
                        // An empty path means no valid file has been picked yet.
                        if (Utils.isEmpty(lblFileImage.getName())) {
                            MessageDialog.show("未选择图片");
                            return;
                        }
                        Base64.Encoder encoder = Base64.getMimeEncoder();
                        byte[] data = null;
                        // Reads the chosen file's bytes into an array sized by available();
                        // try-with-resources closes the stream.
                        try (InputStream in = new FileInputStream(lblFileImage.getName())) {
                            data = new byte[in.available()];
                            in.read(data);
                        }
                        imageData = encoder.encodeToString(data);
                    } catch (Exception e) {
                        logger.error("获取图片异常", e);
                        MessageDialog.show("获取图片异常");
                        return;
                    }
                }
                if (Utils.TWO.equals(contentPanel.getSelectedIndex())) {//会员头像
                    headImage = memberInfo.getHeadImage();
                }
                // Sends the member id with either the head image name or the encoded image.
                BaseDto baseDto = MemberSynchronized.addFace(memberInfo.getMemberId(),headImage, imageData);
                // An error result shows the server message and leaves the dialog open so the user
                // can retry.
                if (baseDto.isError()) {
                    MessageDialog.show(baseDto.getMsgString());
                    return;
                }
                // On success, a non-empty returned message is taken as the new head image name and
                // set on the member before the callback runs.
                if (baseDto.isSuccess()) {
                    String img = baseDto.getMsgString();
                    if (Utils.isNotEmpty(img)){
                        memberInfo.setHeadImage(img);
                    }
                    if (callback != null) {
                        callback.confirm(memberInfo);
                    }
                }
                // Reached whenever the result is not an error, so the dialog closes even if no
                // callback ran.
                this.dispose();
                break;
        }
    }

    /**
     * Left empty so this dialog never shows the mask layer.
     */
    @Override
    protected void setMaskLayerVisible(boolean v) {
        //不显示遮罩层
    }

    protected AddFaceDialog(String title, MemberInfoEntity memberInfo) {
        super(title);
        this.memberInfo = memberInfo;
        initComponents();
    }


    /**
     * Places Cancel to the left of Confirm, both at least 80 px wide with an 18 to 80 px gap, and
     * aligns the pair to the right edge.
     */
    @Override
    protected void initBtnPanelLayout() {
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 20, 80)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                                .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                ).addContainerGap())
        );
    }

    /**
     * Uses the second camera when at least two are listed, otherwise the default one. A closed
     * camera is opened at VGA size. The preview is mirrored and fixed at 540x480 with 5 px gaps.
     * Any exception is printed and the tab is returned without a preview.
     */
    private JPanel initWecamPanel(){
        JPanel panel = new JPanel();
        GroupLayout groupLayout = new GroupLayout(panel);
        panel.setLayout(groupLayout);
        try {
            List<Webcam> webcams = Webcam.getWebcams();
            if(webcams.size() >= 2){
                webcam = webcams.get(1);
            }else {
                webcam = Webcam.getDefault();
            }
            if (!webcam.isOpen()) {
                webcam.setViewSize(WebcamResolution.VGA.getSize());
                webcam.open(true);
            }
            webcamPanel = new WebcamPanel(webcam);
            webcamPanel.setFPSDisplayed(false);
            webcamPanel.setDisplayDebugInfo(false);
            webcamPanel.setImageSizeDisplayed(false);
            webcamPanel.setMirrored(true);
            Thread.sleep(200);
            int w = 540;
            int h = 480;
            groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addGap(5)
                    .addComponent(webcamPanel,w,w,w)
                    .addGap(5)
            );
            groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
                    .addGap(5)
                    .addComponent(webcamPanel,h,h,h)
                    .addGap(5)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        JPanel contentPanel = new JPanel();
        contentPanel.add(panel);
        return contentPanel;
    }

    /**
     * Shows a placeholder head icon until a file is picked; a mouse press on the label opens the
     * file chooser.
     */
    private JPanel initFilePanel(){
        JPanel content = new JPanel(new BorderLayout());
        lblFileImage = new JLabel();
        lblFileImage.setHorizontalAlignment(SwingConstants.CENTER);
        lblFileImage.setText("");
        lblFileImage.setHorizontalTextPosition(SwingConstants.CENTER);
        lblFileImage.setIcon(Utils.getImageIcon("/images/memberHead.png"));
        lblFileImage.setPreferredSize(new Dimension(480, 480));
        lblFileImage.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                doSelectFileImage(lblFileImage);
            }
        });
        content.add(lblFileImage);
        return content;
    }

    private void doSelectFileImage(JLabel label){
        FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "选择人脸图片", FileDialog.LOAD);
        fileDialog.setVisible(true);
        fileDialog.setMultipleMode(false);
        // Only names ending exactly in ".jpg" or ".png" are accepted; the path is stored in the
        // label name and the preview is scaled to 480x480. If another file is picked, a type error
        // is shown and the previous choice is kept. If nothing is picked, nothing happens.
        if(Utils.isNotEmpty(fileDialog.getFile()) && (fileDialog.getFile().endsWith(".jpg") || fileDialog.getFile().endsWith(".png"))) {
            label.setName(fileDialog.getDirectory().concat(fileDialog.getFile()));
            ImageIcon ico = new ImageIcon(label.getName());
            ico.setImage(ico.getImage().getScaledInstance(480, 480, Image.SCALE_DEFAULT));
            label.setIcon(ico);
            label.setText("");
        }else if (Utils.isNotEmpty( fileDialog.getFile())){//显示文件类型错误
            MessageDialog.show(MessageConstant.MSG_MEMBER_LOGO_TYPE_ERROR);
        }
    }

    private JPanel initHeadImagePanel(){
        JPanel content = new JPanel(new BorderLayout());
        lblHeadImage = new JLabel();
        lblHeadImage.setHorizontalAlignment(SwingConstants.CENTER);
        lblHeadImage.setText("");
        lblHeadImage.setHorizontalTextPosition(SwingConstants.CENTER);
        initImage(lblHeadImage,memberInfo.getHeadImage());
        content.add(lblHeadImage);
        return content;
    }

    /**
     * Loads the image from the server URL plus "memberImages/" plus the stored name. ImageIO.read
     * returns null when no reader can decode the data, and then the placeholder icon is used.
     * Otherwise the image is scaled to 80x80. An IOException is printed and leaves the label
     * without an icon.
     */
    private void initImage(JLabel label,String headImge) {
        try{
            URL url = new URL(App.Server.SERVER_URL.concat("memberImages/").concat(headImge));
            try (InputStream inputStream = url.openStream()) {
            BufferedImage bufferedImage = ImageIO.read(inputStream);
            if (bufferedImage == null) {
                label.setIcon(Utils.getImageIcon("/images/memberHead.png"));
            } else {
                ImageIcon headImage = new ImageIcon(bufferedImage.getScaledInstance(80, 80, Image.SCALE_DEFAULT));
                label.setIcon(headImage);
                label.setText("");
            }
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    protected Component contentPanel() {
        contentPanel = new JTabbedPane(JTabbedPane.TOP);
        contentPanel.setUI(new CustomTabbedPaneUI());
        contentPanel.setForeground(Color.GREEN);
        contentPanel.addTab(webcamText,initWecamPanel());
        contentPanel.addTab(fileText,initFilePanel());
        // The head image tab is added last, so its index is 2 only when it exists; doAction's
        // third case depends on that order.
        if(memberInfo!=null && Utils.isNotEmpty(memberInfo.getHeadImage())) {
            contentPanel.addTab(headImageText, initHeadImagePanel());
        }
        contentPanel.setPreferredSize(new Dimension(480,480));
        contentPanel.setFocusable(false);
        return contentPanel;
    }

    /**
     * 新增按钮事件
     */
    private ActionListener addAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JButton btn = (JButton) e.getSource();

            switch (btn.getName()) {
                default:

            }
        }
    };

    @Override
    public void pack() {
        super.pack();
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        btnConfirm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doAction("addFace");
            }
        });
    }

    /**
     * The webcam is closed after the window is released. Errors while closing are ignored so that
     * dispose always completes.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (webcam != null && webcam.isOpen()){
            try {
                webcam.close();
            }catch (Exception ignored){}

        }
    }

    @Override
    protected void bindHotKey(){
        // Escape closes the dialog, which also closes the webcam.
        HotKeyConfig.bindHotKey(getRootPane(),e -> {this.dispose();}, KeyEvent.VK_ESCAPE, 0);
        HotKeyConfig.bindHotKey(getRootPane(),e -> {
            // Tab cycles through the tabs and wraps at the end. For example, with three tabs,
            // index 2 goes to (2 + 1) % 3 = 0.
            contentPanel.setSelectedIndex((contentPanel.getSelectedIndex() + 1) % contentPanel.getTabCount());
        }, KeyEvent.VK_TAB, 0);
    }

    /**
     * requireNonNull throws a NullPointerException with "callback is null" before anything is
     * built. The callback is stored statically so doAction can reach it after construction.
     */
    public static void loadDialog(MemberInfoEntity memberInfo,ICallback<MemberInfoEntity> callback) {
        Objects.requireNonNull(callback,"callback is null");
        AddFaceDialog.callback = callback;
        new AddFaceDialog(title,memberInfo);
    }
}
