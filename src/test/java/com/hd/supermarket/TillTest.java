package com.hd.supermarket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.CommoditySynchronizd;
import com.hd.supermarket.dataSynchronized.LocalTableInitializer;
import com.hd.supermarket.model.CategoryPromotionEntity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.FullReductionPromotionEntity;
import com.hd.supermarket.model.MemberdayPromotionEntity;
import com.hd.supermarket.model.MerchantParameterSettingEntity;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.service.impl.CommodityServiceImpl;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;
import com.hd.supermarket.view.panel.MainPanel;
import com.hd.supermarket.view.panel.SalesPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * The till as the tests start it: behind the start's checks (shop expiry, station count), the program's own Spring
 * configuration on a fresh SQLite file in a fresh program directory, the cloud stand-in on a free port with the
 * settings pointing at it, and a local database holding what a data exchange and a goods sync leave. The session user
 * is the stand-in's owner, 1001 (id 1), in shop 1. One till per test JVM: every job test extends this class.
 */
@SpringBootTest(classes = TillTest.Till.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class TillTest {

    /** Application's Spring configuration without Application itself, whose run() starts at the checks. */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @MapperScan(basePackages = "com.hd.supermarket.mapper")
    @ComponentScan(excludeFilters = {
            @ComponentScan.Filter(type = FilterType.CUSTOM, classes = TypeExcludeFilter.class),
            @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class),
            @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = Application.class)})
    public static class Till {
    }

    /** The program's directory of this test run. */
    protected static final Path PROGRAM_DIR;

    /** The cloud stand-in's port. */
    protected static final int CLOUD_PORT;

    private static boolean started;

    static {
        System.setProperty("java.awt.headless", "false");
        try {
            // surefire runs the tests in target/till (pom.xml), so the program's directory is fixed for the whole JVM
            // whichever class loads Config first; elsewhere a fresh temporary directory
            Path cwd = Paths.get(System.getProperty("user.dir"));
            if ("till".equals(String.valueOf(cwd.getFileName()))) {
                PROGRAM_DIR = cwd;
                FileSystemUtils.deleteRecursively(cwd.resolve("config"));
                for (String db : new String[]{"supermarket.db", "supermarket.db-wal", "supermarket.db-shm"}) {
                    Files.deleteIfExists(cwd.resolve(db));
                }
            } else {
                PROGRAM_DIR = Files.createTempDirectory("till");
                System.setProperty("user.dir", PROGRAM_DIR.toString());
            }
            CLOUD_PORT = CloudServer.start(0, new File(System.getProperty("basedir", "."), "stubs/cloud/data.json").toPath());
            Properties settings = new Properties();
            settings.setProperty("serverUrl", "http://127.0.0.1:" + CLOUD_PORT + "/");
            File file = PROGRAM_DIR.resolve("config/config.properties").toFile();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                settings.store(out, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void freshDatabase(DynamicPropertyRegistry registry) {
        registry.add("spring.datasource.url", () -> "jdbc:sqlite:" + PROGRAM_DIR.resolve("supermarket.db") + "?journal_mode=WAL&busy_timeout=30000");
    }

    @BeforeAll
    void startBehindTheChecks() throws Exception {
        synchronized (TillTest.class) {
            if (started) {
                return;
            }
            started = true;
        }
        // Application.run's steps up to the checks
        MainJProgressBarDialog.loadDialog();
        ConfigProperties.initialization();
        // the logged-in user is the orders' salesperson (the sales page shows the name)
        ConfigProperties.setString(ConfigProperties.KEY_SALESPERSON, "1");
        LanguagesPackage.loadComponentLanguageTexts();
        Application.loadWindowsStyle();
        LocalTableInitializer.ensureAllLocalTables();
        // the till's installed binding to its merchant and shop
        GetSqlite service = GetSqlite.getInstance();
        service.getDatebaseMapper().updateBDPropByName(DBProps.BIND_MERCHANT_ID.toString(), "1");
        service.getDatebaseMapper().updateBDPropByName(DBProps.BIND_SHOP_ID.toString(), "1");

        // what DataExchangeThread leaves once the expiry check has passed, section by section
        JSONObject exchange = JSON.parseObject(HttpRequestUtils.doGet(App.RURL.SHOP_DATA_EXCHANGE, Utils.getMap("shopId", 1L)));
        ShopEntity shop = exchange.getJSONObject("shopData").toJavaObject(ShopEntity.class);
        service.getShopService().insertSelective(shop);
        service.getCommodityClassifyService().dataExchange(exchange.getJSONArray("classifyData").toJavaList(CommodityClassify.class));
        service.getUserService().dataExchange(exchange.getJSONArray("userData").toJavaList(User.class));
        service.getUserThronesService().dataExchange(exchange.getJSONArray("userThronesData").toJavaList(UserThronesEntity.class));
        service.getCategoryPromotionService().dataExchange(exchange.getJSONArray("categoryPromotionData").toJavaList(CategoryPromotionEntity.class));
        service.getMemberdayPromotionService().dataExchange(exchange.getJSONArray("memberdayPromotionData").toJavaList(MemberdayPromotionEntity.class));
        service.getFullReductionPromotionService().dataExchange(exchange.getJSONArray("fullReductionPromotionData").toJavaList(FullReductionPromotionEntity.class));
        service.getMerchantParameterSettingService().exchangeData(exchange.getJSONObject("merchantParamsSetting").toJavaObject(MerchantParameterSettingEntity.class));
        // the goods sync
        JSONObject goods = CommoditySynchronizd.getCommodityParams(0L, 0L, Utils.ZERO, 5000);
        JSONArray insertData = goods.getJSONArray("insertData");
        ApplicationContextProvider.getBean(CommodityServiceImpl.class).synchronizeCommodity(insertData, new JSONArray());
        // the session: user 1001 of shop 1
        Session.currentSession().setShopEntity(shop);
        ConfigProperties.setShopName(shop);
        Session.currentSession().setUser(1L);
        MessageDialog.initialization();
    }

    /** Closes the dialogs a test left open; the message box closes itself. */
    protected static void closeDialogs() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && !(w instanceof MessageDialog)) {
                    w.dispose();
                }
            }
            return null;
        });
    }

    /** The main window, signed in, on its sales page. */
    protected static SalesPanel salesPage() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MainJProgressBarDialog.closeDialog();
            MainFrame.loginSuccess = true;
            MainFrame.getInstance().setVisible(true);
            MainPanel.getInstance().changePanel("SalesPanel");
        });
        return onEdt(SalesPanel::getInstance);
    }

    /** Every component under root. */
    protected static List<Component> components(Container root) {
        List<Component> all = new ArrayList<>();
        for (Component c : root.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                all.addAll(components((Container) c));
            }
        }
        return all;
    }

    /** The texts of the labels and buttons showing under root. */
    protected static List<String> texts(Container root) {
        List<String> texts = new ArrayList<>();
        for (Component c : components(root)) {
            if (c.isShowing() && c instanceof JLabel && ((JLabel) c).getText() != null) {
                texts.add(((JLabel) c).getText());
            } else if (c.isShowing() && c instanceof AbstractButton && ((AbstractButton) c).getText() != null) {
                texts.add(((AbstractButton) c).getText());
            }
        }
        return texts;
    }

    /** The texts showing in every window, e.g. to find the message a job shows. */
    protected static List<String> shownTexts() throws Exception {
        return onEdt(() -> {
            List<String> texts = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    texts.addAll(texts(w));
                }
            }
            return texts;
        });
    }

    /** Waits up to ten seconds for a text containing part to show in some window. */
    protected static boolean waitForText(String part) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (shownTexts().stream().anyMatch(t -> t.contains(part))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The first showing window that the test accepts, waiting up to ten seconds. */
    protected static Window waitForWindow(Predicate<Window> test) throws Exception {
        for (int i = 0; i < 200; i++) {
            Window found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && test.test(w)) {
                        return w;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs on the Swing thread and hands back its result. */
    protected static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
