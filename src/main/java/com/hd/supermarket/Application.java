/*
 * Starts a desktop supermarket checkout client. main checks that a user id argument was passed,
 * shows a progress dialog, fetches a dependency, and boots Spring with no web server and with a
 * display allowed. Spring then calls run, which loads config, language texts and the Swing theme
 * and prepares the local tables. It then hands the network, sync, dual-screen and MQ jobs to
 * ThreadTool threads, so they run alongside the rest of startup. Last, showStartFrame is queued on
 * the Swing event thread, where it closes the progress dialog and opens either the login window or
 * the main window.
 */
package com.hd.supermarket;

import com.hd.supermarket.DoublePlayer.Player;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.DataExchangeThread;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.common.PayPluginGuard;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ApplicationClosedListener;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ApplicationFailedListener;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.CompanyFileSynchronized;
import com.hd.supermarket.dataSynchronized.GoodsStockLocalSynchronized;
import com.hd.supermarket.dataSynchronized.LocalTableInitializer;
import com.hd.supermarket.dataSynchronized.MemberFileSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.dataSynchronized.StockOrderLocalSynchronized;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.remote.RustDeskConfig;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.task.UpgradePreloadTask;
import com.hd.supermarket.util.HardwareUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.SQLSync;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;
import com.hd.supermarket.view.frame.LoginFrame;

import java.awt.Color;
import java.awt.Insets;
import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * Mapper interfaces are registered from the mapper package, and the four listed packages are added
 * to component scanning.
 */
@SpringBootApplication
@MapperScan(basePackages = "com.hd.supermarket.mapper")
@ComponentScans(value = {
        @ComponentScan(value = "com.hd.supermarket.common"),
        @ComponentScan(value = "com.hd.supermarket.task"),
        @ComponentScan(value = "com.hd.supermarket.config"),
        @ComponentScan(value = "com.hd.supermarket.dll"),
})
public class Application implements CommandLineRunner {

    private static Logger logger = LoggerFactory.getLogger(Application.class);

    /**
     * 入口 - 加载下载弹窗并启动 SpringApplication
     */
    public static void main(String[] args) {
        // run later reads args[0] with Long.valueOf. Without arguments nothing is started: an
        // error box is shown and main returns. A non-numeric first argument would throw
        // NumberFormatException in run.
        if (args.length == 0) {
            JOptionPane.showMessageDialog(null, "Wrong startup method!", "Messages", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // This is set before any download or Spring networking starts, so every later socket uses
        // the IPv4 stack.
        System.setProperty("java.net.preferIPv4Stack", "true");

        // 加载下载弹窗
        MainJProgressBarDialog.loadDialog();

        // 下载依赖
        HttpRequestUtils.downloadJacob();

        // 构建 SpringApplicationBuilder
        SpringApplicationBuilder builder = new SpringApplicationBuilder(Application.class);
        // The progress value only moves forward across main and run, through 2, 3, 4, 8, 10 and
        // 15. After that the dialog is closed in showStartFrame.
        MainJProgressBarDialog.setValue(2);
        // The path is relative to the working directory, so the PID file ends up under that
        // directory's config folder.
        ApplicationPidFileWriter applicationPidFileWriter = new ApplicationPidFileWriter(new File("config/app.pid"));

        // 注册监听器：PID 文件、应用关闭、应用启动失败
        ApplicationClosedListener applicationClosedListener = new ApplicationClosedListener();
        ApplicationFailedListener applicationFailedListener = new ApplicationFailedListener();
        // headless(false) is required because windows and dialogs are opened later.
        // WebApplicationType.NONE starts no embedded server. The same args reach run through
        // CommandLineRunner.
        builder.listeners(applicationPidFileWriter, applicationClosedListener, applicationFailedListener)
                .headless(false)
                .web(WebApplicationType.NONE)
                .run(args);
    }

    // Spring calls this once the context is ready, with the args from main. Steps up to the local
    // table setup run in order on this thread; most of the later work is handed to background
    // threads.
    @Override
    public void run(String... args) throws Exception {
        MainJProgressBarDialog.setValue(3);
        // 加载配置
        ConfigProperties.initialization();
        // Runs after ConfigProperties.initialization, so every start sets the pre-packaging mode
        // to false, whatever value was saved before.
        ConfigProperties.setString(ConfigProperties.SALES_PRE_PACKAGING_MODE, Boolean.FALSE.toString());

        // RustDesk：启动时保证中继配置存在；待同步时后台同步
        try {
            // The defaults are applied on this thread. Only the pending sync goes to the
            // background, and its failure is logged inside the lambda because the outer catch
            // cannot see exceptions thrown on another thread.
            com.hd.supermarket.remote.RustDeskConfig.ensureDefaultsOnFirstStart();
            if (com.hd.supermarket.remote.RustDeskConfig.isPendingSync()) {
                com.hd.supermarket.common.ThreadTool.execute(() -> {
                    try {
                        com.hd.supermarket.remote.RustDeskConfig.syncToClient();
                    } catch (Exception e) {
                        logger.warn("RustDesk 中继配置后台同步失败: " + e.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            logger.warn("RustDesk 中继配置初始化失败: " + e.getMessage());
        }

        // 加载语言
        MainJProgressBarDialog.setValue(4);
        // Language texts are loaded before the theme and before any window is built, so components
        // pick up the texts when they are created.
        LanguagesPackage.loadComponentLanguageTexts();
        MainJProgressBarDialog.setValue(8);
        // 加载 UI 配置
        loadWindowsStyle();

        // 初始化本地缓存表
        MainJProgressBarDialog.setValue(10);
        try {
            // A failure here is only logged and startup continues, so code that runs later cannot
            // assume the local tables exist.
            LocalTableInitializer.ensureAllLocalTables();
        } catch (Exception e) {
            // 初始化失败不阻塞启动，只记录错误日志
            logger.error("本地缓存表启动初始化异常（不阻断启动，后续路径自愈）", e);
        }

        // SQL 同步
        ThreadTool.execute(() -> SQLSync.executeSQLSync());
        // 初始化消息
        MessageDialog.initialization();
        // 登录门禁：检查当前是否允许继续登录
        ThreadTool.execute(() -> {
            // This check runs at the same time as the rest of startup. A false result may arrive
            // after the main window is already visible, and it still ends the process with status
            // 0.
            Boolean isLogin = ShopSynchronized.onlineQty();
            if(!isLogin){
                logger.error("门店在线数量校验失败(onlineQty返回false)，系统即将退出");
                System.exit(0);
            }
        });
        // 保存会话用户信息（登录云端的 token 由它生成）
        Session.currentSession().setUser(Long.valueOf(args[0]));
        // 登录到云端服务器
        ThreadTool.execute(() -> {
            // When the connection is configured as closed, cloud login is skipped and only an info
            // line is logged.
            if (ConfigProperties.getConnectClose()) {
                logger.info("登录云端: 连接关闭");
                return;
            }
            com.hd.supermarket.util.HardwareUtils.getIpV4();
            // The token is built from the session user. setUser has already run on this thread
            // before the task is submitted, so the user is in place.
            String Token = Common.createLoginToken(Session.currentSession().getUser());
            if (Utils.isNotEmpty(Token)) {
                // The token is added as the last path segment after loginToken. SERVER_URL is
                // joined with no separator, so it must end with its own slash.
                String url = App.Server.SERVER_URL.concat("supermarket/client-api/loginToken").concat("/" + Token);
                System.out.println("登录：" + url);
                HttpRequestUtils.doLogin(url);
            }
        });
        // 服务器 API 数据交换
        ThreadTool.execute(new DataExchangeThread(Session.currentSession().getShopId()));

        // 双屏
        ThreadTool.instance().execute(() -> Player.executeDoubleScreen());

        // MQ 服务
        ThreadTool.instance().execute(() -> RabbitService.getInstance().start());

        // 数据同步
        // 会员文件同步
        ThreadTool.execute(() -> {
            // The member file, company file and goods stock syncs each start only when
            // needFirstSync reports true. Stock orders and member levels sync on every start.
            if (com.hd.supermarket.dataSynchronized.MemberFileSynchronized.needFirstSync()) {
                com.hd.supermarket.dataSynchronized.MemberFileSynchronized.syncMemberFile();
            }
        });
        // 公司文件同步
        ThreadTool.execute(() -> {
            if (com.hd.supermarket.dataSynchronized.CompanyFileSynchronized.needFirstSync()) {
                com.hd.supermarket.dataSynchronized.CompanyFileSynchronized.syncCompanyFile();
            }
        });
        // 库存单据同步
        ThreadTool.execute(StockOrderLocalSynchronized::syncAll);
        // 会员等级缓存同步
        ThreadTool.execute(com.hd.supermarket.dataSynchronized.MemberSynchronized::getNewMemberLevels);
        // 门店商品库存缓存同步
        ThreadTool.execute(() -> {
            if (com.hd.supermarket.dataSynchronized.GoodsStockLocalSynchronized.needFirstSync()) {
                com.hd.supermarket.dataSynchronized.GoodsStockLocalSynchronized.syncGoodsStock();
            }
        });

        // This value is set on the startup thread once the background tasks are queued, not once
        // they finish.
        MainJProgressBarDialog.setValue(15);

        // 启动主窗体
        SwingUtilities.invokeLater(Application::showStartFrame);

        // 延迟 60 秒后预下载升级包
        ThreadTool.timingInstance().schedule(() -> {
            // The bean may be missing, which is checked with the null test. Catching here means a
            // failed preload ends up in the log instead of stopping the delayed task without a
            // trace.
            try {
                UpgradePreloadTask upgradePreloadTask = ApplicationContextProvider.getBean(UpgradePreloadTask.class);
                if (upgradePreloadTask != null) {
                    upgradePreloadTask.preloadUpgradePackage();
                }
            } catch (Exception e) {
                logger.error("升级包预下载执行失败", e);
            }
        }, 60, TimeUnit.SECONDS);

        // 支付插件守卫
        PayPluginGuard.start();

        // 注册 Java 异常处理器
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // The handler is registered last, so exceptions that kill threads before this point
            // are not passed through it.
            logger.error("捕获异常：" + t.getName(), e);
        });
    }

    /**
     * 关闭进度条，打开主窗体；本机没有该用户（新收银机）时先打开登录窗体，登录成功后由它打开主窗体
     */
    static void showStartFrame() {
        // Runs on the Swing event thread. The progress dialog is closed before either window is
        // made visible.
        MainJProgressBarDialog.closeDialog();
        // A user whose id is null has no local record for the id passed on the command line.
        if (Session.currentSession().getUser().getId() == null) {
            LoginFrame.getInstance().setVisible(true);
            return;
        }
        // The flag is set before MainFrame.getInstance, so it is already true when the frame is
        // first obtained and shown.
        MainFrame.loginSuccess = true;
        MainFrame.getInstance().setVisible(true);
    }

    /**
     * 加载主题
     */
    public static void loadWindowsStyle() {
        // 去除窗体边框
        JFrame.setDefaultLookAndFeelDecorated(false);
        // 基本边框
        BorderUIResource.CompoundBorderUIResource defaultBorder = (BorderUIResource.CompoundBorderUIResource) UIManager.getBorder("Button.border");
        // The look-and-feel's Button.border must be a CompoundBorderUIResource, otherwise the cast
        // throws ClassCastException. Its inner border, which holds the padding, is kept, and the
        // outer border is replaced by a light gray line.
        CompoundBorder buttonSpecialBorder1 = new BorderUIResource.CompoundBorderUIResource(BorderFactory.createLineBorder(Color.LIGHT_GRAY), defaultBorder.getInsideBorder());
        // 基本字体
        FontUIResource fontUIResource = new FontUIResource(FontConfig.basicFont);
        // 替换所有字体
        UIDefaults defaults = UIManager.getDefaults();
        // Every default whose current value is a FontUIResource is replaced by the same basic
        // font. The font is wrapped as a UIResource so components still treat it as a default
        // value rather than one set by the application.
        for (Enumeration<?> enumeration = defaults.keys(); enumeration.hasMoreElements(); ) {
            Object key = enumeration.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                UIManager.put(key, fontUIResource);
            }
        }
        // The RGB components are given directly and range from 0 to 255.
        UIManager.put("Label.foreground", new ColorUIResource(38, 50, 56));
        UIManager.put("Label.background", ColorConfig.PANE_BACKGROUND_COLOR);

        UIManager.put("Button.rollover", false);
        // The gradient list holds two ratios followed by three colours. With both ratios at 0 and
        // all three colours white, buttons paint a flat white background.
        UIManager.put("Button.gradient", Arrays.asList(0, 0, new ColorUIResource(Color.WHITE), new ColorUIResource(Color.WHITE), new ColorUIResource(Color.WHITE))); // 背景
        UIManager.put("Button.darkShadow", new ColorUIResource(Color.RED));
        UIManager.put("Button.toolBarBorderBackground", new ColorUIResource(ColorConfig.BORDER_COLOR));
        UIManager.put("Button.border", buttonSpecialBorder1);

        // Text and password fields share one border object from App.Swing.
        UIManager.put("TextField.border", App.Swing.TEXT_BORDER);
        UIManager.put("PasswordField.border", App.Swing.TEXT_BORDER);
        UIManager.put("ToolTip.font", FontConfig.basicFont);
        UIManager.put("ToolTip.border", App.Swing.BUTTON_BORDER);
        UIManager.put("ToolTip.background", new ColorUIResource(253, 235, 223));
        UIManager.put("ToolTip.foreground", new ColorUIResource(123, 144, 156));

        UIManager.put("Panel.background", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("Separator.foreground", new ColorUIResource(ColorConfig.BORDER_COLOR));
        UIManager.put("ScrollPane.border", new ColorUIResource(ColorConfig.BORDER_COLOR));
        UIManager.put("ScrollPane.border", App.Swing.EMPTY_BORDER);
        UIManager.put("ScrollPane.background", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("ScrollBar.background", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("ScrollBar.darkShadow", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("ScrollBar.trackHighlight", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("ScrollBar.shadow", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("ScrollBar.highlight", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("ScrollBar.thumbShadow", new ColorUIResource(ColorConfig.BORDER_COLOR));
        UIManager.put("ScrollBar.thumbHighlight", new ColorUIResource(ColorConfig.BORDER_COLOR));
        // Uses the same five-entry layout as Button.gradient, with every colour set to the border
        // colour, so scroll bar thumbs look flat.
        UIManager.put("ScrollBar.gradient", Arrays.asList(0.0d, 0.0d, new ColorUIResource(ColorConfig.BORDER_COLOR), new ColorUIResource(ColorConfig.BORDER_COLOR), new ColorUIResource(ColorConfig.BORDER_COLOR)));
        UIManager.put("Viewport.background", new ColorUIResource(Color.WHITE));

        UIManager.put("TabbedPane.contentAreaColor", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("TabbedPane.darkShadow", new ColorUIResource(ColorConfig.BORDER_COLOR));
        UIManager.put("TabbedPane.highlight", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("TabbedPane.selectHighlight", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("TabbedPane.borderHightlightColor", new ColorUIResource(ColorConfig.BORDER_COLOR));
        // These insets add a one-pixel margin on every side of the tab content area. Tabs
        // themselves are padded by 10 pixels.
        UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 1, 1, 1));
        UIManager.put("TabbedPane.tabInsets", new InsetsUIResource(10, 10, 10, 10));
        UIManager.put("TabbedPane.selected", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("TabbedPane.selectionFollowsFocus", false);
        UIManager.put("TabbedPane.font", FontConfig.basicFont);

        UIManager.put("Table.gridColor", new ColorUIResource(ColorConfig.BORDER_COLOR));
        UIManager.put("Table.selectionBackground", new ColorUIResource(ColorConfig.DEFAULT_SELECT_BACKGROUND));
        // A one-pixel orange line marks the focused table cell. Lists get the same colour below.
        UIManager.put("Table.focusCellHighlightBorder", new BorderUIResource.LineBorderUIResource(new ColorUIResource(ColorConfig.COMMON_ORANGE), 1));
        UIManager.put("TableHeader.cellBorder", BorderFactory.createMatteBorder(0, 0, 2, 0, Color.GRAY));
        UIManager.put("TableHeader.background", new ColorUIResource(249, 249, 249));
        UIManager.put("TableHeader.foreground", new ColorUIResource(Color.GRAY));

        UIManager.put("List.focusCellHighlightBorder", new BorderUIResource.LineBorderUIResource(ColorConfig.COMMON_ORANGE));
        UIManager.put("List.selectionBackground", new ColorUIResource(ColorConfig.DEFAULT_SELECT_BACKGROUND));

        // The divider width is given in pixels.
        UIManager.put("SplitPane.dividerSize", 6);

        UIManager.put("CheckBox.rollover", Boolean.FALSE); // 禁用背景高亮
        UIManager.put("CheckBox.background", ColorConfig.PANE_BACKGROUND_COLOR);
        UIManager.put("CheckBox.focus", new ColorUIResource(Color.LIGHT_GRAY)); // 选中或者焦点状态时候，边框颜色

        UIManager.put("ComboBox.background", new ColorUIResource(Color.WHITE)); // 背景色
        UIManager.put("ComboBox.buttonDarkShadow", new ColorUIResource(Color.LIGHT_GRAY)); // 按钮颜色
        UIManager.put("JXDatePicker.border", App.Swing.DATE_PICKER_BORDER); // swingx日期控件边框
        // The value is a class name. Swing loads that class by name when a date picker asks for
        // its UI.
        UIManager.put("DatePickerUI", "com.hd.supermarket.swing.ui.CustomDatePickerUI");  //修改日历控件样式

        // tree icon
        Icon leafIcon = Utils.getImageIcon("/images/".concat("empty.png"));
        // All five tree icons point to the same empty image, so tree nodes show no folder, leaf or
        // expand glyphs.
        Icon closedIcon = leafIcon;
        Icon openIcon = leafIcon;
        Icon collapsedIcon = leafIcon;
        Icon expandedIcon = leafIcon;
        UIManager.put("Tree.leafIcon", leafIcon);
        UIManager.put("Tree.closedIcon", closedIcon);
        UIManager.put("Tree.openIcon", openIcon);
        UIManager.put("Tree.collapsedIcon", collapsedIcon);
        UIManager.put("Tree.expandedIcon", expandedIcon);

        // reset CheckBox
        List<Object> checkboxGradient = (List<Object>) UIManager.get("CheckBox.gradient");
        // The list already stored in the defaults is changed in place and is not replaced. It must
        // exist and hold at least five entries, otherwise this throws NullPointerException or
        // IndexOutOfBoundsException.
        checkboxGradient.set(0, 0);
        checkboxGradient.set(1, 0);
        // These values follow the button gradient layout, so checkboxes also paint flat white.
        checkboxGradient.set(2, new ColorUIResource(Color.WHITE));
        checkboxGradient.set(3, new ColorUIResource(Color.WHITE));
        checkboxGradient.set(4, new ColorUIResource(Color.WHITE));
    }
}
