/*
 * Full-screen, borderless login window. It checks a cashier's name and password against the local
 * SQLite user store first, and falls back to the server when needed. The login button handler runs
 * the local check on the event thread. A match goes to doLoginSuccess, which stores the user in
 * the session, disposes this frame and shows the main frame. A "user not exists" result goes to
 * doFirstLogin, which verifies with the server on a worker thread, asks for a shop, binds it
 * locally and saves a local copy of the user. Any other local failure goes to doServerVerifyLogin,
 * which asks the server again and, when the network is down, accepts only a stored account whose
 * MD5 password hash matches. Worker threads pass their UI work back through SwingUtilities, and
 * the login button stays disabled while a check runs.
 */
package com.hd.supermarket.view.frame;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberFileSynchronized;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.ImageUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.net.URLEncoder;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import tk.mybatis.mapper.entity.Example;

/**
 * Lazily created singleton frame: a public static accessor and a private constructor, so all
 * callers share one login window.
 */
public class LoginFrame extends JFrame {

    /**
     * Caption for the server-configuration button, shared by every instance and read once when
     * initComponents builds that button.
     */
    private static String configServer;

    /**
     * Caption for the login button; resetLoginButton puts it back after a failed check has
     * replaced it with a progress text.
     */
    private static String login;

    /**
     * Caption for the exit button, applied in initComponents.
     */
    private static String exit;

    /**
     * The single frame returned by getInstance.
     */
    private static LoginFrame instance;

    private JButton btnConfigServer;
    private JButton btnExit;
    private JButton btnLogin;
    private JLabel lblBackground;
    private JLabel lblExit;
    private JPanel loginPanel;
    private JPanel numberPanel;
    private JTextField txtShopName;
    private JTextField txtUserName;
    private JPasswordField txtUserPwd;
    /**
     * Toast dialog used by messBox; it is created on first use and then reused for every message.
     */
    private MessageDialog messageBox;

    /**
     * Builds the frame on the first call and returns the same object afterward; there is no
     * locking, so whichever thread makes the first call also builds every Swing component.
     */
    public static LoginFrame getInstance() {
        if (null == instance) {
            instance = new LoginFrame();
        }
        return instance;
    }

    /**
     * The frame is made undecorated and maximized, and it is sized to the screen before the
     * components are built.
     */
    private LoginFrame() {
        setUndecorated(true);//将边框去除
        setExtendedState(Frame.MAXIMIZED_BOTH);
        // Must run before initComponents, which reads getSize to scale the vertical gap between
        // the top bar and the centre area.
        setSize(Toolkit.getDefaultToolkit().getScreenSize());
        setTitle("云商管理系统-" + "前台登入");
        setIconImage(Toolkit.getDefaultToolkit().getImage("D:\\Desktop\\LOGO\\MAIN-LOGO-2.png"));//设置窗口的标题图标
        initComponents();
        bindListener();
    }

    /**
     * Builds an orange BorderLayout content pane. A top bar holds the server-configuration button
     * and a close icon. The centre holds a fixed 1024x700 panel with absolute layout, which
     * contains the login form, the logo, the QR code and a background picture.
     */
    private void initComponents() {

        JPanel contentPanel = new JPanel();
        JPanel topPanel = new JPanel();
        lblExit = new JLabel();
        btnConfigServer = new JButton();
        JPanel centerPanel = new JPanel();
        JPanel mainContentPanel = new JPanel();
        loginPanel = new JPanel();
        // The on-screen keypad overrides getButton so each of its keys is a RoundButton and
        // matches the form buttons.
        numberPanel = new NumberPanel(FontConfig.loginFrameFont, 5) {
            @Override
            protected com.hd.supermarket.swing.JButton getButton() {
                return new RoundButton();
            }
        };
        JLabel jLabel2 = new JLabel();
        txtShopName = new JTextField();
        txtUserName = new JTextField();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel4 = new JLabel();
        txtUserPwd = new JPasswordField();
        btnExit = new RoundButton();
        btnLogin = new RoundButton();
        lblBackground = new JLabel();

        // 按屏幕高度比例计算顶部与中间区域的间距
        Dimension dimension = this.getSize();
        // Scales the gap with screen height in doubles before truncating: a height of 768 gives
        // (0/312)*130 = 0, 900 gives (132/312)*130 = 55, and 1080 gives 130.
        int vgap = (int) ((dimension.getHeight() - 768) / 312 * 130);

        contentPanel.setLayout(new BorderLayout(0, vgap));

        contentPanel.setBackground(ColorConfig.COMMON_ORANGE);

        lblExit.setOpaque(true);
        lblExit.setBackground(ColorConfig.COMMON_ORANGE);
        lblExit.setHorizontalAlignment(SwingConstants.CENTER);
        // Classpath icon; the close label acts as a button through the mouse listener added in
        // bindListener.
        lblExit.setIcon(Utils.getImageIcon("/images/".concat("CLOSE.png")));

        btnConfigServer.setFocusPainted(false);
        btnConfigServer.setText(configServer);
        btnConfigServer.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.WHITE));
        btnConfigServer.setForeground(Color.WHITE);
        btnConfigServer.setBackground(ColorConfig.COMMON_ORANGE);
        btnConfigServer.setFont(FontConfig.loginFrameFont);

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanel.setOpaque(false);
        // A growable leading gap (at least 819 pixels) pushes the 150-wide config button and the
        // 35-wide close label against the right edge.
        topPanelLayout.setHorizontalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, topPanelLayout.createSequentialGroup()
                                .addContainerGap(819, Short.MAX_VALUE)
                                .addComponent(btnConfigServer, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblExit, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        topPanelLayout.setVerticalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(topPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblExit, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(btnConfigServer, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        contentPanel.add(topPanel, BorderLayout.PAGE_START);

        centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        centerPanel.setOpaque(false);

        int mainPanelWight = 1024;
        int mainPanelHeight = 700;
        mainContentPanel.setPreferredSize(new Dimension(mainPanelWight, mainPanelHeight));
        // With a null layout every child is placed only by its setBounds call below, and the
        // panel's own preferred size keeps the FlowLayout parent from shrinking it.
        mainContentPanel.setLayout(null);
        mainContentPanel.setOpaque(false);

        loginPanel.setOpaque(false);

        numberPanel.setBackground(ColorConfig.COMMON_ORANGE);

        jLabel2.setOpaque(true);
        jLabel2.setBackground(Utils.RGB(238));
        jLabel2.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, ColorConfig.BORDER_COLOR));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setIcon(Utils.getImageIcon("/images/".concat("shop.png")));

        jLabel3.setOpaque(true);
        jLabel3.setBackground(Color.WHITE);
        jLabel3.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, ColorConfig.BORDER_COLOR));
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setIcon(Utils.getImageIcon("/images/".concat("user.png")));

        jLabel4.setOpaque(true);
        jLabel4.setBackground(Color.WHITE);
        jLabel4.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, ColorConfig.BORDER_COLOR));
        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setIcon(Utils.getImageIcon("/images/".concat("lock.png")));

        txtShopName.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.BORDER_COLOR));
        txtShopName.setFont(FontConfig.boldFont);
        txtShopName.setText("云商管理系统");
        // Read-only display field; it only shows a fixed product title next to the shop icon.
        txtShopName.setEditable(false);

        txtUserName.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.BORDER_COLOR));
        txtUserName.setFont(FontConfig.boldFont);

        txtUserPwd.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.BORDER_COLOR));
        txtUserPwd.setFont(FontConfig.boldFont);

        btnExit.setBackground(Color.WHITE);
        btnExit.setText(exit);
        btnExit.setFont(FontConfig.boldFont);

        btnLogin.setBackground(Utils.RGB(76, 175, 80));
        btnLogin.setText(login);
        btnLogin.setFont(FontConfig.boldFont);

        GroupLayout loginPanelLayout = new GroupLayout(loginPanel);
        loginPanel.setLayout(loginPanelLayout);
        // Left column: three rows, each a 40-wide icon label glued to its field, and a button row
        // with a 170-wide exit button and a stretching login button. The 450-wide keypad sits on
        // the right, at least 70 pixels away.
        loginPanelLayout.setHorizontalGroup(
                loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, loginPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(loginPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, 0)
                                                .addComponent(txtShopName, GroupLayout.PREFERRED_SIZE, 330, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(loginPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, 0)
                                                .addComponent(txtUserName))
                                        .addGroup(loginPanelLayout.createSequentialGroup()
                                                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, 0)
                                                .addComponent(txtUserPwd))
                                        .addGroup(loginPanelLayout.createSequentialGroup()
                                                .addComponent(btnExit, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                                                .addGap(30, 30, 30)
                                                .addComponent(btnLogin, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE)
                                .addComponent(numberPanel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE))
        );
        // The keypad spans the panel's full height, while the form column stacks 55-high rows with
        // 30-pixel gaps.
        loginPanelLayout.setVerticalGroup(
                loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(loginPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE)
                                        .addComponent(txtShopName, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE))
                                .addGap(30, 30, 30)
                                .addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtUserName, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
                                .addGap(30, 30, 30)
                                .addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(txtUserPwd, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
                                .addGap(30, 30, 30)
                                .addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(btnExit, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                                        .addComponent(btnLogin, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap(24, Short.MAX_VALUE))
        );

        mainContentPanel.add(loginPanel);
        // Places the form inside the 1024x700 panel at x=62, y=160, so it spans 900 pixels across
        // and ends at y=500.
        loginPanel.setBounds(62, 160, 900, 340);

        ImageIcon loginLogo = new ImageIcon(Config.USER_DIR + ConfigProperties.getString("loginLogoPath"));
        JLabel lblLogo = new JLabel();
        lblLogo.setIcon(loginLogo);

        mainContentPanel.add(lblLogo);
        // Centres the logo horizontally and within a 150-pixel band starting at y=5; for a 400x100
        // image this gives x=(1024-400)/2=312 and y=5+(150-100)/2=30.
        lblLogo.setBounds((mainPanelWight - loginLogo.getIconWidth()) / 2, 5 + (150 - loginLogo.getIconHeight()) / 2, loginLogo.getIconWidth(), loginLogo.getIconHeight());

        JLabel lblQRCode = new JLabel();
        int size = 140;
        // The QR code image is read from the working directory and scaled to a 140-pixel square.
        lblQRCode.setIcon(ImageUtils.resizeImage(Config.USER_DIR + ConfigProperties.getString("companyQRCodePath"), size));

        mainContentPanel.add(lblQRCode);
        // Horizontally centred at x=(1024-140)/2=442, and placed from y=525 to 665, below the
        // form.
        lblQRCode.setBounds((mainPanelWight - size) / 2, 525, size, size);

        lblBackground.setHorizontalAlignment(SwingConstants.CENTER);
        lblBackground.setIcon(Utils.getImageIcon("/images/".concat("background.png")));
        lblBackground.setVerticalAlignment(SwingConstants.TOP);
        lblBackground.setHorizontalTextPosition(SwingConstants.CENTER);

        // Added last so it has the highest index in the container; Swing paints that component
        // beneath the earlier children, which keeps the form, logo and QR code visible on top of
        // it.
        mainContentPanel.add(lblBackground);
        lblBackground.setBounds(0, 0, 1020, mainPanelHeight);

        centerPanel.add(mainContentPanel);

        contentPanel.add(centerPanel, BorderLayout.CENTER);

        setContentPane(contentPanel);
    }

    /**
     * Wires the close label, the exit button, Enter-key focus movement in the two fields, and the
     * login handler.
     */
    private void bindListener() {

        lblExit.addMouseListener(new HoverMouseListener() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Closes the message-queue connection before the process ends.
                RabbitService.getInstance().close();
                System.exit(0);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                e.getComponent().setBackground(Utils.RGB(245));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(ColorConfig.COMMON_ORANGE);
            }
        });

        btnExit.addActionListener(e -> System.exit(0));

        // Pressing Enter in the user name field moves focus to the password field.
        txtUserName.addActionListener(e -> {
            txtUserPwd.requestFocus();
        });

        txtUserPwd.addActionListener(e -> {
            // Enter in the password field goes through doClick. Swing ignores doClick on a
            // disabled button, so pressing Enter again during a server check starts nothing.
            btnLogin.doClick();
        });

        // Blank fields stop the attempt and get the focus. Otherwise the local store decides among
        // three paths: success logs in directly, a "user not exists" message starts first-time
        // setup, and any other failure asks the server.
        btnLogin.addActionListener(event -> {
            String userName = txtUserName.getText();
            String userPwd = String.valueOf(txtUserPwd.getPassword());

            if (Utils.isEmpty(userName)) {
                messBox("请输入用户名");
                txtUserName.requestFocusInWindow();
                return;
            }
            if (Utils.isEmpty(userPwd)) {
                messBox("请输入密码");
                txtUserPwd.requestFocusInWindow();
                return;
            }

            // This local check runs on the event thread; only the server round trips below are
            // moved to worker threads.
            ServiceResult<User> loginResult = GetSqlite.getInstance().getUserService().login(userName, userPwd);
            if (loginResult.isSuccess()) {
                doLoginSuccess(loginResult.getResult());
            } else if (MessageConstant.MSG_USER_NOT_EXISTS.equals(loginResult.getMsg())) {
                doFirstLogin(userName, userPwd, null);
            } else {
                doServerVerifyLogin(userName, userPwd);
            }
        });
    }

    /**
     * Must run on the event thread. It records the user id in the session and sets the main
     * frame's login flag before disposing this frame and showing the main frame. The member file
     * sync then runs in the background.
     */
    private void doLoginSuccess(User user) {
        Session.currentSession().setUser(user.getId());
        MainFrame.loginSuccess = true;
        dispose();
        EventQueue.invokeLater(() -> MainFrame.getInstance().setVisible(true));
        ThreadTool.execute(MemberFileSynchronized::syncMemberFile);
    }

    /**
     * First-time setup for an account not yet stored locally. When doServerVerifyLogin has already
     * received a successful server reply, it passes that reply as verifiedJson, and no second
     * request is made.
     */
    private void doFirstLogin(String userName, String userPwd, JSONObject verifiedJson) {
        btnLogin.setEnabled(false);
        btnLogin.setText("正在验证...");
        ThreadTool.execute(() -> {
            try {
                JSONObject loginJson = verifiedJson != null ? verifiedJson : serverLogin(userName, userPwd);

                // Checked before the data field because serverLogin returns null on any exception.
                // With no local account there is nothing to fall back to, so the attempt ends in
                // offline mode.
                if (isNetworkFailure(loginJson)) {
                    NetworkState.setOnline(false);
                    SwingUtilities.invokeLater(() -> {
                        messBox("无法连接服务器，已进入断网模式；断网模式下请使用本机登录过的账号登录");
                        resetLoginButton();
                    });
                    return;
                }
                // The server accepts the login only when the reply's data field is exactly the
                // string success.
                if (loginJson == null || !"success".equals(loginJson.getString("data"))) {
                    SwingUtilities.invokeLater(() -> {
                        messBox("首次登录校验失败：账号或密码错误");
                        txtUserPwd.setText("");
                        txtUserPwd.requestFocusInWindow();
                        resetLoginButton();
                    });
                    return;
                }

                // The shop list is fetched on the worker thread; a null or empty list ends the
                // attempt because the user cannot bind to a shop.
                List<ShopEntity> shopList = ShopSynchronized.getAllShop();
                if (shopList == null || shopList.isEmpty()) {
                    SwingUtilities.invokeLater(() -> {
                        messBox("服务器未返回可登录的门店列表");
                        resetLoginButton();
                    });
                    return;
                }

                // One-element holder so the event-thread lambda can hand back the choice;
                // invokeAndWait blocks this worker until the modal dialog closes.
                final ShopEntity[] selected = {null};
                SwingUtilities.invokeAndWait(() -> {
                    selected[0] = showSelectShopDialog(shopList);
                });

                if (selected[0] == null) {
                    SwingUtilities.invokeLater(() -> {
                        messBox("未选择门店，登录取消");
                        resetLoginButton();
                    });
                    return;
                }

                ShopEntity shop = selected[0];
                // Stores the chosen shop id as the bound-shop setting and resets the session's
                // shop id. Both happen before the user record is saved with the same shop.
                GetSqlite.getInstance().getDatebaseMapper().updateBDPropByName(DBProps.BIND_SHOP_ID.toString(), String.valueOf(shop.getId()));
                Session.currentSession().resetShopId();

                // A null return means saving or re-reading the local user failed inside
                // saveFirstLoginUser.
                User localUser = saveFirstLoginUser(userName, userPwd, shop);
                if (localUser == null) {
                    SwingUtilities.invokeLater(() -> {
                        messBox("首次登录初始化失败，请重试");
                        resetLoginButton();
                    });
                    return;
                }

                final User user = localUser;
                SwingUtilities.invokeLater(() -> doLoginSuccess(user));
            } catch (Exception e) {
                e.printStackTrace();
                SwingUtilities.invokeLater(() -> {
                    messBox("首次登录异常：" + e.getMessage());
                    resetLoginButton();
                });
            }
        });
    }

    /**
     * Re-enables the login button and restores its normal caption after a failed or cancelled
     * check.
     */
    private void resetLoginButton() {
        btnLogin.setEnabled(true);
        btnLogin.setText(login);
    }

    /**
     * Runs when the local check failed for a reason other than a missing user. The server becomes
     * the authority while it is reachable; the local store is used only when it is not.
     */
    private void doServerVerifyLogin(String userName, String userPwd) {
        btnLogin.setEnabled(false);
        btnLogin.setText("正在验证...");
        ThreadTool.execute(() -> {
            try {
                JSONObject loginJson = serverLogin(userName, userPwd);

                // In offline mode the local record is looked up on the worker thread. A matching
                // MD5 hash logs in, a known user with the wrong password is rejected, and an
                // unknown user is told that only accounts stored on this machine work offline.
                if (isNetworkFailure(loginJson)) {
                    NetworkState.setOnline(false);
                    User match = findLocalUserByName(userName);
                    boolean pwdMatches = match != null && match.getPassword() != null
                            && match.getPassword().equals(MD5.md5(userPwd));
                    SwingUtilities.invokeLater(() -> {
                        if (match != null && pwdMatches) {
                            messBox("无法连接服务器，已进入断网模式");
                            doLoginSuccess(match);
                        } else if (match != null) {
                            messBox("用户名或密码错误");
                            txtUserPwd.setText("");
                            txtUserPwd.requestFocusInWindow();
                            resetLoginButton();
                        } else {
                            messBox("无法连接服务器，已进入断网模式；断网模式下仅支持本机登录过的账号登录");
                            resetLoginButton();
                        }
                    });
                    return;
                }

                // When the server accepts, the stored hash is replaced with the hash of the typed
                // password so the next local or offline login succeeds, then login completes.
                if (loginJson != null && "success".equals(loginJson.getString("data"))) {
                    User match = findLocalUserByName(userName);
                    if (match != null) {
                        match.setPassword(MD5.md5(userPwd));
                        GetSqlite.getInstance().getUserService().updateByPrimaryKeySelective(match);
                        SwingUtilities.invokeLater(() -> doLoginSuccess(match));
                        return;
                    }
                    // No local record yet, so the verified reply is handed to first-time setup,
                    // which disables the button again and skips a second server call.
                    SwingUtilities.invokeLater(() -> doFirstLogin(userName, userPwd, loginJson));
                    return;
                }

                SwingUtilities.invokeLater(() -> {
                    messBox("用户名或密码错误");
                    txtUserPwd.setText("");
                    txtUserPwd.requestFocusInWindow();
                    resetLoginButton();
                });
            } catch (Exception e) {
                e.printStackTrace();
                SwingUtilities.invokeLater(() -> {
                    messBox("登录异常：" + e.getMessage());
                    resetLoginButton();
                });
            }
        });
    }

    /**
     * Classifies a server reply. A null reply is a network failure, a timeout code is a network
     * failure, and the error code counts only when its msg contains one of three connection
     * phrases. Any other reply, including one with no code field, counts as the server having
     * answered.
     */
    private boolean isNetworkFailure(JSONObject loginJson) {
        if (loginJson == null) {
            return true;
        }
        if (loginJson.containsKey("code")) {
            int code = loginJson.getIntValue("code");
            if (code == BaseDto.TIMOUT_CODE) {
                return true;
            }
            if (code == BaseDto.ERROR_CODE) {
                String msg = loginJson.getString("msg");
                return msg != null && (msg.contains("无法连接到服务器") || msg.contains(MessageConstant.MSG_NETWORK_TIMEOUT)
                        || msg.contains(MessageConstant.MSG_NETWORK_DISCONNECTED));
            }
        }
        return false;
    }

    /**
     * Looks up a stored user by code first and then by mobile, returning the first row of the
     * first query that finds one. It returns null when neither query matches or a query throws.
     */
    private User findLocalUserByName(String userName) {
        try {
            Example example = new Example(User.class);
            example.and().andEqualTo("code", userName);
            List<User> users = GetSqlite.getInstance().getUserService().selectByExample(example);
            if (users != null && !users.isEmpty()) {
                return users.get(0);
            }
            example = new Example(User.class);
            example.and().andEqualTo("mobile", userName);
            users = GetSqlite.getInstance().getUserService().selectByExample(example);
            if (users != null && !users.isEmpty()) {
                return users.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the name as the telephone field and the password as a URL-encoded form without a
     * token. Any exception becomes null, which isNetworkFailure treats as no connection.
     */
    private JSONObject serverLogin(String telephone, String pwd) {
        try {
            String url = App.Server.SERVER_URL + "merchant/login";
            String form = "telephone=" + URLEncoder.encode(telephone, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8");
            return HttpRequestUtils.httpPostNoToken(url, form, HttpRequestUtils.FORM_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds and saves the local copy of a newly verified user, then reads it back through the
     * local login so the caller gets the row as stored. It returns null if any step throws.
     */
    private User saveFirstLoginUser(String userName, String userPwd, ShopEntity shop) {
        try {
            User serverUser = null;
            // The chosen shop's user list is scanned for the first entry whose code or mobile
            // equals the typed name.
            List<User> shopUsers = ShopSynchronized.getShopUser(shop.getId().intValue());
            if (shopUsers != null) {
                for (User u : shopUsers) {
                    if (userName.equals(u.getCode()) || userName.equals(u.getMobile())) {
                        serverUser = u;
                        break;
                    }
                }
            }

            User local = new User();
            if (serverUser != null) {
                local.setId(serverUser.getId());
                local.setCode(serverUser.getCode());
                local.setMobile(serverUser.getMobile());
                local.setNickname(serverUser.getNickname());
                local.setIdentity(serverUser.getIdentity());
                local.setManagementStore(serverUser.getManagementStore());
                local.setSalt(serverUser.getSalt());
            } else {
                local.setCode(userName);
                local.setMobile(userName);
                local.setNickname("管理员");
                local.setIdentity(1);
                local.setSalt(null);
            }

            // Only the MD5 hash of the typed password is stored, which is the form the offline
            // comparison in doServerVerifyLogin expects.
            local.setPassword(MD5.md5(userPwd));
            local.setShopId(shop.getId().longValue());
            // The merchant id comes from the shop when it has one, otherwise from the current
            // session.
            local.setMerchantId(shop.getMerchantId() != null ? shop.getMerchantId().longValue() : Session.currentSession().getMerchantId().longValue());
            local.setStatus(0);

            // A server id that already exists locally is updated in place only when that row
            // belongs to the same name. A row owned by someone else keeps its data, and the id is
            // cleared so insertSelective omits it.
            if (local.getId() != null) {
                User exist = GetSqlite.getInstance().getUserService().selectByPrimaryKey(local.getId());
                if (exist != null) {
                    if (userName.equals(exist.getCode()) || userName.equals(exist.getMobile())) {
                        exist.setPassword(local.getPassword());
                        exist.setShopId(local.getShopId());
                        exist.setMerchantId(local.getMerchantId());
                        GetSqlite.getInstance().getUserService().updateByPrimaryKeySelective(exist);
                        return exist;
                    }
                    local.setId(null);
                }
            }
            GetSqlite.getInstance().getUserService().insertSelective(local);
            // Reads the record back through the normal local login, so a failed re-read also
            // yields null.
            return GetSqlite.getInstance().getUserService().login(userName, userPwd).getResult();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Modal shop picker. setVisible blocks until the dialog is disposed, and the method returns
     * the chosen shop, or null if the window was closed without a choice.
     */
    private ShopEntity showSelectShopDialog(List<ShopEntity> shops) {
        final ShopEntity[] result = {null};
        JDialog dialog = new JDialog(this, "选择登录门店", true);
        dialog.setSize(440, 420);
        dialog.setLocationRelativeTo(this);
        dialog.setLayout(new BorderLayout());

        DefaultListModel<String> model = new DefaultListModel<>();
        // The model is filled in list order, so a selected index maps straight back to the same
        // index in shops.
        for (ShopEntity shop : shops) {
            model.addElement(shop.getName() + "（门店编号：" + shop.getCode() + "）");
        }

        JList<String> jList = new JList<>(model);
        jList.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 18));
        jList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on a row chooses that shop and closes the dialog.
                if (e.getClickCount() == 2 && jList.getSelectedIndex() >= 0) {
                    result[0] = shops.get(jList.getSelectedIndex());
                    dialog.dispose();
                }
            }
        });

        JButton btnOk = new JButton("登录该门店");
        btnOk.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 16));
        btnOk.addActionListener(e -> {
            int idx = jList.getSelectedIndex();
            // With nothing selected the button does nothing and the dialog stays open.
            if (idx >= 0) {
                result[0] = shops.get(idx);
                dialog.dispose();
            }
        });

        dialog.add(new JScrollPane(jList), BorderLayout.CENTER);
        JPanel bottom = new JPanel();
        bottom.add(btnOk);
        dialog.add(bottom, BorderLayout.SOUTH);

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
        return result[0];
    }

    /**
     * Shows a short-lived message on the shared dialog, creating it on the first call; the second
     * argument sets how long it stays up.
     */
    private void messBox(String msg) {
        if (null == messageBox) {
            messageBox = MessageDialog.createInstance(this);
        }
        messageBox.showing(msg, 1500);
    }

    /**
     * Button painted as a rounded rectangle with 20-pixel corners. Turning off content-area
     * filling stops the default rectangular background, so only the custom shape shows.
     */
    private class RoundButton extends com.hd.supermarket.swing.JButton {

        public RoundButton() {
            setContentAreaFilled(false);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Paints on a copy of the graphics context, so the hints and clip set here do not leak
            // to the caller.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ButtonModel model = getModel();
            // While pressed, the look-and-feel's Button.select colour replaces the background
            // colour.
            Color bgColor = model.isPressed() ? UIManager.getColor("Button.select") : getBackground();

            int w = getWidth();
            int h = getHeight();
            RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0, 0, w - 1, h - 1, 20, 20);
            Shape clip = g2d.getClip();
            g2d.clip(r2d);
            // Both gradient ends use the same colour, so the fill is flat.
            GradientPaint gp = new GradientPaint(0, 0, bgColor, 0, h, bgColor, true);

            g2d.setPaint(gp);
            g2d.fillRect(0, 0, w, h);
            // The original clip is restored before the outline is drawn, so the rounded border's
            // edge pixels are not cut off.
            g2d.setClip(clip);
            g2d.drawRoundRect(0, 0, w - 1, h - 1, 20, 20);
            g2d.dispose();
            // The superclass then paints the text and icon over the custom background.
            super.paintComponent(g);
        }
    }

    /**
     * When shown, focus request is queued with invokeLater so it runs after the window is
     * displayed; the name field cannot take focus before that.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            SwingUtilities.invokeLater(() -> txtUserName.requestFocusInWindow());//先显示窗体，再获得焦点
        }
        super.setVisible(b);
    }

}
