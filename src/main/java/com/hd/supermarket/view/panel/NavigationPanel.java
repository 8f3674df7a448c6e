/*
 * Builds the top bar of the cashier window. On the left is a logo button that toggles the menu,
 * with the shop name beside it; in the centre is a hidden pre-packaging mode label; on the right
 * are a live clock and the network, data, shift, remote, minimise and exit buttons. Every button
 * created by createJButton shares one listener that routes by component name into doAction. Two
 * Swing timers run for the panel's lifetime, one for the clock and one for the network icon. Slow
 * work runs on ThreadTool threads and hands UI changes back through SwingUtilities.invokeLater.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.DataExchangeSynchronized;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.CommoditySynchronizd;
import com.hd.supermarket.dataSynchronized.StockOrderLocalSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.remote.RustDeskLauncher;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ChangeShiftDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.ExitDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 导航面板 用于展示店铺名称、时间与一些按钮
 *
 */
public class NavigationPanel extends JPanel {
    /**
     * Button captions; connectOpen and connectClose are swapped on btnConnectClose by
     * refreshNetIcon.
     */
    private static String search = "搜索";
    private static String dataChange = "数据";
    private static String connectOpen = "联网";
    private static String connectClose = "断网";
    private static String windowMin = "最小化";
    private static String exit = "退出";
    private static String shiftChange = "交班";

    /**
     * Holds the single panel, built by the first getInstance call.
     */
    private static NavigationPanel instance;
    public static final String COMPONENT_NAME = NavigationPanel.class.getSimpleName();
    private static Logger logger = LoggerFactory.getLogger(NavigationPanel.class);
    private JButton btnLogo;
    private JLabel lblShopName;
    private JLabel lblPrePackagingMode;
    private JButton btnSearch;
    private JButton btnDataChange;
    private JButton btnConnectClose;
    private JButton btnWindowMin;
    private JButton btnExit;
    private JButton btnShiftChange;
    private JButton btnRemoteAssist;
    private JLabel lblDay;
    private JLabel lblWeek;
    private JLabel lblTime;

    /**
     * Built on the first createJButton call and shared by every button it makes; it reads the
     * clicked component's name, so each button's setName value must match a case in doAction.
     */
    private ActionListener actionListener;

    public static NavigationPanel getInstance() {
        if (instance == null) {
            instance = new NavigationPanel();
        }
        return instance;
    }

    private NavigationPanel() {
        initComponent();
    }

    private void initComponent() {
        this.setBackground(ColorConfig.navigationPanel.backgroundColor);
        // A 10 px horizontal gap between regions; preferred width 0 leaves the width to the parent
        // layout, while the height is fixed at 70.
        this.setLayout(new BorderLayout(10, 0));
        this.setPreferredSize(new Dimension(0, 70));

        // Every child, including btnConnectClose, must exist before the timer below starts,
        // because refreshNetIcon dereferences that button.
        this.add(createBtnLogo(), BorderLayout.WEST);
        this.add(createShowPrePackagingMode(), BorderLayout.CENTER);
        this.add(createRightPanel(), BorderLayout.EAST);

        // The timer fires on the event dispatch thread, first after 2 s and then every 3 s, and is
        // never stopped.
        Timer netStateTimer = new Timer(3000, e -> refreshNetIcon());
        netStateTimer.setInitialDelay(2000);
        netStateTimer.start();

        registerNetRecoverSync();
    }

    private void registerNetRecoverSync() {
        // Offline notifications are ignored; only a notification that the network is back starts a
        // background sync.
        NetworkState.addListener(online -> {
            if (!online) {
                return;
            }
            // 联网恢复后切到后台线程同步单据
            ThreadTool.instance().execute(() -> {
                try {
                    // Waits 2 s before syncing; an interrupt only cuts the wait short, and the
                    // sync still runs.
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
                try {
                    // A failure is logged as a warning with its message and not rethrown, so a
                    // reconnect never surfaces an error dialog.
                    StockOrderLocalSynchronized.syncRecent();
                    org.slf4j.LoggerFactory.getLogger(NavigationPanel.class)
                            .info("联网恢复：云端单据同步到本地完成");
                } catch (Exception e) {
                    org.slf4j.LoggerFactory.getLogger(NavigationPanel.class)
                            .warn("联网恢复单据同步失败: {}", e.getMessage());
                }
            });
        });
    }

    /**
     * The state last drawn on the button, so the icon is only rebuilt on a change; for example, a
     * first offline tick sets it to true and redraws, and later offline ticks return early.
     */
    private boolean lastNetShowClose = false;

    private void refreshNetIcon() {
        // Re-applies the persisted manual-offline setting on every tick, so the icon reflects both
        // the user's toggle and automatic detection.
        NetworkState.setManualOffline(ConfigProperties.getConnectClose());
        // 图标直接跟 NetworkState 走：在线显示 open，离线/自动断网显示 close。
        boolean showClose = !NetworkState.isOnline();
        if (showClose == lastNetShowClose) {
            return;
        }
        lastNetShowClose = showClose;
        btnConnectClose.setText(showClose ? connectClose : connectOpen);
        btnConnectClose.setIcon(Utils.getImageIcon("/images/"
                .concat(showClose ? "connect_close.png" : "connect_open.png")));
    }

    @Override
    public void paintChildren(Graphics g) {
        super.paintChildren(g);
        if (SalesPanel.simulateCashMode) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setFont(new Font(FontConfig.navigationPanelShopNameFont.getFamily(), Font.BOLD, 30));
            String text = "模拟收银";
            FontMetrics fm = g2.getFontMetrics();
            int tw = fm.stringWidth(text);
            int th = fm.getHeight();
            int x = (getWidth() - tw) / 2;
            int y = (getHeight() - th) / 2 + fm.getAscent();
            int pad = 6;
            g2.setColor(Color.RED);
            g2.drawString(text, x, y);
            g2.drawRect(x - pad, y - fm.getAscent() - pad, tw + pad * 2, th + pad * 2);
            g2.dispose();
        }
    }

    /**
     * The cmd argument becomes the component name that doAction switches on; a null keycode binds
     * no hotkey. Style 0 is plain 10-point text, centred below the icon.
     */
    private JButton createJButton(String cmd, String text, String icon, Integer keycode) {
        if (actionListener == null) {
            actionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JComponent component = (JComponent) e.getSource();
                    doAction(component.getName());
                }
            };
        }
        JButton btn = new JRButton();
        btn.setPreferredSize(new Dimension(80, 60));
        btn.setName(cmd);
        btn.addActionListener(actionListener);
        btn.setIcon(Utils.getImageIcon("/images/".concat(icon)));
        btn.setBackground(ColorConfig.navigationPanel.backgroundColor);
        btn.setText(text);
        btn.setFont(new Font(FontConfig.basicFontName, 0, 10));
        btn.setHorizontalTextPosition(JLabel.CENTER);
        btn.setHorizontalAlignment(JLabel.CENTER);
        btn.setVerticalTextPosition(JLabel.BOTTOM);
        btn.setForeground(ColorConfig.navigationPanel.foregroundColor);
        if (keycode != null) {
            HotKeyConfig.bindHotKey(btn, keycode, 0);
        }
        return btn;
    }

    private JPanel createTimePanel() {
        // Index 0 fills lblDay, index 1 fills lblTime and index 2 fills lblWeek; the same mapping
        // is repeated in the timer below.
        String[] times = Utils.formatCurrentTime();
        lblDay = new JLabel(times[0]);
        lblDay.setForeground(ColorConfig.navigationPanel.foregroundColor);
        lblDay.setBackground(ColorConfig.navigationPanel.backgroundColor);
        lblDay.setFont(new Font(FontConfig.basicFontName, Font.BOLD, 14));
        lblTime = new JLabel(times[1]);
        lblTime.setFont(new Font(FontConfig.basicFontName, Font.BOLD, 36));
        lblTime.setForeground(ColorConfig.navigationPanel.foregroundColor);
        lblTime.setBackground(ColorConfig.navigationPanel.backgroundColor);
        lblWeek = new JLabel(times[2]);
        lblWeek.setFont(new Font(FontConfig.basicFontName, Font.BOLD, 12));
        lblWeek.setForeground(ColorConfig.navigationPanel.foregroundColor);
        lblWeek.setBackground(ColorConfig.navigationPanel.backgroundColor);
        // 每隔2秒刷新一次当前时间
        new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                String[] times = Utils.formatCurrentTime();
                lblDay.setText(times[0]);
                lblTime.setText(times[1]);
                lblWeek.setText(times[2]);
            }
        }).start();
        JPanel panel = new JPanel();
        // A null background makes Swing use the parent's colour, so the panel blends into the bar.
        panel.setBackground(null);
        initTimeGroupLayout(panel, lblTime, lblDay, lblWeek);
        return panel;
    }

    /**
     * Places the large time on the left, with day stacked over week to its right, and centres that
     * stack vertically against the time.
     */
    private void initTimeGroupLayout(JPanel panel, JLabel lblTime, JLabel lblday, JLabel lblWeek) {
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup()
                .addComponent(lblTime)
                .addGap(5)
                .addGroup(layout.createParallelGroup()
                        .addComponent(lblday)
                        .addComponent(lblWeek));

        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblTime)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(lblday)
                        .addComponent(lblWeek));
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
    }

    /**
     * 断网切换到联网后做一次连通性轻量探测，最多重试3次，每次间隔2秒。
     */
    private final AtomicBoolean probing = new AtomicBoolean(false);

    private void startProbeConnect() {
        if (!probing.compareAndSet(false, true)) {
            return;
        }
        ThreadTool.execute(() -> {
            try {
                // Sleeps only between attempts. If all three attempts return false, the waits
                // total about 4 s: two 2 s sleeps and no sleep after the last try. If testConnect
                // throws, that round's sleep is skipped and the next try starts at once.
                for (int i = 0; i < 3; i++) {
                    try {
                        if (HttpRequestUtils.testConnect()) {
                            // A success marks the network online and returns; the finally block
                            // still refreshes the icon.
                            NetworkState.setOnline(true);
                            return;
                        }
                        if (i < 2) {
                            Thread.sleep(2000);
                        }
                    } catch (InterruptedException ie) {
                        // An interrupt abandons the remaining attempts.
                        return;
                    } catch (Exception ignore) {
                        // 单次失败继续进入下一轮重试
                    }
                }
            } finally {
                // The icon update is queued onto the event thread because this code runs on a
                // worker; the flag is cleared afterwards, so a new probe may start.
                javax.swing.SwingUtilities.invokeLater(this::refreshNetIcon);
                probing.set(false);
            }
        });
    }

    /**
     * Names with no matching case are ignored.
     */
    private void doAction(String name) {
        switch (name) {
            case "windowMin":
                doWindowMin();
                break;
            case "dataChange":
                doDataChange();
                break;
            case "connectClose":
                // Flips the persisted manual-offline flag and stores it as "true" or "false". For
                // example, if it was true, the new value false turns manual offline off, and a
                // probe starts if NetworkState still reports offline.
                Boolean changeConnect = !ConfigProperties.getConnectClose();
                ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, changeConnect.toString());
                NetworkState.setManualOffline(changeConnect);
                if (!changeConnect && !NetworkState.isOnline()) {
                    // 自动断网状态下点"连通"，主动做轻量探测，最多重试3次
                    startProbeConnect();
                }
                // Redraws at once from the current state; a running probe refreshes the icon again
                // when it ends.
                refreshNetIcon();
                break;
            case "exit":
                doExit();
                break;
            case "shiftChange":
                doShiftChange();
                break;
            case "remoteAssist":
                doRemoteAssist();
                break;
            default:
                break;
        }
    }

    /**
     * 远程协助：后台启动 RustDesk，失败时弹出提示
     */
    private void doRemoteAssist() {
        // Disabling the button blocks a second launch until the background task finishes; the
        // finally block re-enables it on the event thread whether the launch worked or not.
        btnRemoteAssist.setEnabled(false);
        ThreadTool.execute(() -> {
            try {
                String error = RustDeskLauncher.launch();
                // A non-null return from launch is shown to the user as the failure message.
                if (error != null) {
                    MessageDialog.show(error);
                }
            } catch (Exception ex) {
                logger.error("远程协助启动异常", ex);
                MessageDialog.show("远程协助启动失败");
            } finally {
                javax.swing.SwingUtilities.invokeLater(() -> btnRemoteAssist.setEnabled(true));
            }
        });
    }

    /**
     * Opens the shift dialog only when the current user's setShiftOprate equals Utils.ONE;
     * otherwise it shows a no-permission message.
     */
    public void doShiftChange() {
        UserThronesEntity userThrones = Session.currentSession().getUserThrones();
        if (Utils.ONE.equals(userThrones.getSetShiftOprate())) {
            ChangeShiftDialog.loadDialog();
        } else {
            MessageDialog.show("无交班权限");
        }
    }

    public void doExit() {
        // Sales checks apply only while the sales panel is visible. An open sale is handed to
        // "deleteOrder" and the exit dialog is not shown. When held orders exist, confirming opens
        // them instead, and declining falls through to the exit dialog.
        if (SalesPanel.getInstance().isVisible()) {
            if (SalesPanel.getInstance().isOnSale()) {
                SalesPanel.getInstance().doAction("deleteOrder");
                return;
            } else if (SalesPanel.getInstance().isHasHangOrder()) {
                boolean show = ConfirmDialog.show("存在挂单，是否查看?");
                if (show) {
                    SalesPanel.getInstance().doAction("hangOrder");
                    return;
                }
            }
        }
        SwingUtilities.invokeLater(() -> ExitDialog.loadDialog());
    }

    /**
     * Lets other panels show or hide the centre pre-packaging label.
     */
    public void doShowPrePackagingMode(boolean visible) {
        lblPrePackagingMode.setVisible(visible);
    }

    public void doWindowMin() {
        MainFrame.getInstance().setExtendedState(Frame.ICONIFIED);
    }

    public void doDataChange() {
        // Keeps the original icon so that it can be restored after the loading gif; the button
        // stays disabled for the whole exchange.
        JButton source = btnDataChange;
        Icon sourceIcon = source.getIcon();
        source.setIcon(Utils.getImageIcon("/images/".concat("loading-2.gif")));
        source.setEnabled(false);
        // 切后台线程跑全部同步动作，结束后还原按钮
        ThreadTool.instance().execute(() -> {
            // The steps run in a fixed order: upload offline sales, sync table structure, replace
            // commodities, then sync member, company, user, classification and stock data. An
            // exception stops the remaining steps.
            try {
                //上传断网单据
                DataExchangeSynchronized.uploadLocalSales();
                //同步表结构
                DataExchangeSynchronized.syncTableStructure();
                //查询第一页商品信息
                JSONObject firstCommodity = CommoditySynchronizd.findFirstCommodity();
                // A null first page skips the commodity replacement without any message, and the
                // later syncs still run.
                if (firstCommodity != null) {
                    String returnCode = firstCommodity.getString("returnCode");
                    // A non-ok returnCode shows the failure message, but the later syncs still run
                    // and the completion message follows.
                    if ("ok".equals(returnCode)) {
                        Integer totalCount = firstCommodity.getInteger("totalCount");
                        if (totalCount > 0) {
                            JSONArray commodityJSONArray = firstCommodity.getJSONArray("commodityData");
                            // Re-serialises the JSON array and parses it into Commodity objects.
                            List<Commodity> commodityData = JSON.parseArray(JSON.toJSONString(commodityJSONArray), Commodity.class);
                            // 原子交换商品档案，数量校验一致才替换
                            boolean replaced = GetSqlite.getInstance()
                                    .getCommodityService()
                                    .exchangeAllAtomic(commodityData, totalCount);
                            if (replaced) {
                                GetSqlite.getInstance().getGoodsStockService().dataExchange();
                                // 刷新原料列表
                                List<MaterialEntity> materialData = JsonUtils.toJavaArray(firstCommodity.getString("materialData"), MaterialEntity.class);
                                GetSqlite.getInstance().getMaterialService().dataExchange(materialData);
                                // 刷新相关面板
                                SwingUtilities.invokeLater(() -> {
                                    SalesPanel.getInstance().refreshCommodityPanel();
                                    SalesPanel.getInstance().refreshCommodityClassfyPanel();
                                    SalesPanel.getInstance().refreshCommodityMinClassfyPanel();
                                    MainPanel.getInstance().load();
                                    // The material edit panel is reloaded only if it already
                                    // exists and is showing.
                                    if (StockMaterialEditPanel.getInstance() != null && StockMaterialEditPanel.getInstance().isVisible()) {
                                        StockMaterialEditPanel.getInstance().load();
                                    }
                                });
                            } else {
                                MessageDialog.show("商品交换数据校验不一致，已保留本地商品档案，请稍后重试！");
                            }
                        } else {
                            MessageDialog.show("后台没有商品数据进行交换！");
                        }
                    } else {
                        MessageDialog.show("数据交换失败请检查网络连接");
                    }
                }
                //同步会员区域档案
                DataExchangeSynchronized.syncMemberArchives();
                //同步商家信息
                DataExchangeSynchronized.syncCompanyArchives();
                //用户角色
                DataExchangeSynchronized.syncUserAndThrones();
                //分类档案
                boolean classifySynced = DataExchangeSynchronized.syncClassifyArchives();
                // Classification panels are redrawn only when the sync reports a change.
                if (classifySynced) {
                    SwingUtilities.invokeLater(() -> {
                        SalesPanel.getInstance().refreshCommodityClassfyPanel();
                        SalesPanel.getInstance().refreshCommodityMinClassfyPanel();
                    });
                }
                //同步库区信息和会员等级信息
                DataExchangeSynchronized.syncStockAndMemberLevels();
                MessageDialog.show("数据交换完成！");
            } catch (Exception e) {
                e.printStackTrace();
                MessageDialog.show("数据交换失败请检查网络连接");
            }
            // This sits outside the try, so the button is restored after both success and failure.
            SwingUtilities.invokeLater(() -> {
                source.setIcon(sourceIcon);
                source.setEnabled(true);
            });
        });
    }


    private JComponent createRightPanel() {
        // FlowLayout.RIGHT keeps the controls against the right edge in insertion order: clock,
        // network, data, shift, remote, minimise, exit.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnDataChange = createJButton("dataChange", dataChange, "shift_change.png", 120);
        boolean isClose = ConfigProperties.getConnectClose();
        // The initial caption and icon come from the persisted flag; refreshNetIcon later switches
        // them to match NetworkState.
        btnConnectClose = createJButton("connectClose", isClose ? connectClose : connectOpen, isClose ? "connect_close.png" : "connect_open.png", 121);
        btnWindowMin = createJButton("windowMin", windowMin, "window_min.png", 19);
        // Exit and remote get no hotkey because their keycode is null.
        btnExit = createJButton("exit", exit, "exit.png", null);
        btnShiftChange = createJButton("shiftChange", shiftChange, "data_change.png", 123);
        btnRemoteAssist = createJButton("remoteAssist", "远程", "rustDesk.png", null);
        btnRemoteAssist.setToolTipText("远程协助（RustDesk）");
        panel.add(createTimePanel());
        panel.add(btnConnectClose);
        panel.add(btnDataChange);
        panel.add(btnShiftChange);
        panel.add(btnRemoteAssist);
        panel.add(btnWindowMin);
        panel.add(btnExit);
        panel.setBackground(null);
        return panel;
    }

    /**
     * The shop name is read from config once, at construction, and is not refreshed afterwards.
     */
    private JComponent createLblShopName() {
        lblShopName = new JLabel();
        lblShopName.setText(ConfigProperties.getShopName());
        lblShopName.setFont(FontConfig.navigationPanelShopNameFont);
        lblShopName.setForeground(ColorConfig.navigationPanel.foregroundColor);
        lblShopName.setVerticalAlignment(SwingConstants.CENTER);
        lblShopName.setHorizontalAlignment(SwingConstants.CENTER);
        lblShopName.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 5));
        lblShopName.setBackground(null);
        return lblShopName;
    }

    /**
     * Starts hidden. A click persists pre-packaging mode as false and hides the label again; only
     * doShowPrePackagingMode makes it visible.
     */
    private JComponent createShowPrePackagingMode() {
        lblPrePackagingMode = new JLabel();
        lblPrePackagingMode.setText("预包装模式");
        lblPrePackagingMode.setFont(FontConfig.navigationPanelShopNameFont);
        lblPrePackagingMode.setForeground(ColorConfig.buttonSelectedColor);
        lblPrePackagingMode.setVerticalAlignment(SwingConstants.CENTER);
        lblPrePackagingMode.setHorizontalAlignment(SwingConstants.CENTER);
        lblPrePackagingMode.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 5));
        lblPrePackagingMode.setBackground(null);
        lblPrePackagingMode.setVisible(Boolean.FALSE);
        lblPrePackagingMode.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ConfigProperties.setString(ConfigProperties.SALES_PRE_PACKAGING_MODE, Boolean.FALSE.toString());
                lblPrePackagingMode.setVisible(Boolean.FALSE);
            }
        });
        return lblPrePackagingMode;
    }


    private JComponent createBtnLogo() {
        JPanel topLeftPanel = new JPanel();
        topLeftPanel.setOpaque(false);
        topLeftPanel.setBackground(ColorConfig.navigationPanel.backgroundColor);
        btnLogo = new JRButton();
        btnLogo.setIcon(App.Logo.YUNSHANG_WHITE_LOGO);
        btnLogo.setBackground(ColorConfig.navigationPanel.backgroundColor);
        btnLogo.setHorizontalAlignment(JButton.CENTER);
        btnLogo.setPreferredSize(new Dimension(70, 60));
        btnLogo.setVerticalAlignment(JButton.CENTER);
        // Toggles the menu and persists its new visibility. When the menu was hidden, it first
        // shows the sales operate buttons and persists SALES_PANEL_HELP_SHOW as true.
        btnLogo.addActionListener(e -> {
            boolean visible = MenuPanel.getInstance().isVisible();
            if (!visible) {
                SalesPanel.getInstance().showOperateButtonPanel();
                ConfigProperties.setString(ConfigProperties.SALES_PANEL_HELP_SHOW, Boolean.TRUE.toString());
            }
            MenuPanel.getInstance().setVisible(!visible);
            ConfigProperties.setString(ConfigProperties.MENU_PANEL_SHOW, String.valueOf(!visible));
        });
        topLeftPanel.add(btnLogo);
        // The soft-name image is added only when App reports that the file exists, so the left
        // block shows either logo and shop name, or logo, image and shop name.
        if (App.checkLogoIcon("soft_name.png")) {
            JLabel bottomLogo = new JLabel();
            ImageIcon bottomIco = App.getLogoIcon("soft_name.png");
            bottomLogo.setIcon(bottomIco);
            bottomLogo.setHorizontalAlignment(JLabel.CENTER);
            bottomLogo.setVerticalAlignment(JLabel.TOP);
            bottomLogo.setHorizontalTextPosition(JLabel.CENTER);
            topLeftPanel.add(bottomLogo);
        }
        JComponent lblShopName = createLblShopName();
        topLeftPanel.add(lblShopName);
        return topLeftPanel;
    }
}
