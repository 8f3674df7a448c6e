package com.hd.supermarket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.LocalTableInitializer;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;
import com.hd.supermarket.view.frame.LoginFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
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

import tk.mybatis.spring.annotation.MapperScan;

/**
 * 启动：launcher 给的用户在本机时打开主窗体，显示该用户的姓名；本机没有该用户（新收银机）时打开登录窗体，
 * 密码错误时给出程序自己的提示。测试从门店到期、站点数等校验之后开始：本地库里是数据交换留下的门店和员工，
 * 之后照 Application.run 的步骤启动。
 */
@SpringBootTest(classes = StartTest.Till.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class StartTest {

    /**
     * Application 的 Spring 配置，不含 Application 本身（它的 run() 从校验开始启动收银机）。
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @MapperScan(basePackages = "com.hd.supermarket.mapper")
    @ComponentScan(excludeFilters = {
            @ComponentScan.Filter(type = FilterType.CUSTOM, classes = TypeExcludeFilter.class),
            @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class),
            @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = Application.class)})
    static class Till {
    }

    static {
        // 收银机开窗口（Application.main 的 headless(false)）
        System.setProperty("java.awt.headless", "false");
        // config/config.properties 写到临时目录（程序目录尚未被其他测试定下时）
        try {
            System.setProperty("user.dir", Files.createTempDirectory("till").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void freshDatabase(DynamicPropertyRegistry registry) throws IOException {
        String file = Files.createTempDirectory("supermarket").resolve("supermarket.db").toString();
        registry.add("spring.datasource.url", () -> "jdbc:sqlite:" + file + "?journal_mode=WAL&busy_timeout=30000");
    }

    private ShopEntity shop;

    @BeforeAll
    void startBehindTheChecks() {
        MainJProgressBarDialog.loadDialog();
        ConfigProperties.initialization();
        // 收银员作为营业员（收银页显示其姓名）
        ConfigProperties.setString(ConfigProperties.KEY_SALESPERSON, "1");
        LanguagesPackage.loadComponentLanguageTexts();
        Application.loadWindowsStyle();
        LocalTableInitializer.ensureAllLocalTables();

        // 数据交换留下的：绑定的门店与商户、门店、员工
        GetSqlite sqlite = GetSqlite.getInstance();
        sqlite.getDatebaseMapper().updateBDPropByName(DBProps.BIND_SHOP_ID.toString(), "1");
        sqlite.getDatebaseMapper().updateBDPropByName(DBProps.BIND_MERCHANT_ID.toString(), "1");
        shop = new ShopEntity();
        shop.setId(1);
        shop.setMerchantId(1);
        shop.setCode("0001");
        shop.setName("示例超市总店");
        sqlite.getShopService().insertSelective(shop);
        ConfigProperties.setShopName(shop);
        User user = new User();
        user.setId(1L);
        user.setCode("1001");
        user.setMobile("13800000001");
        user.setNickname("张老板");
        user.setPassword(MD5.md5("123456"));
        user.setShopId(1L);
        user.setMerchantId(1L);
        user.setIdentity(1);
        user.setStatus(0);
        user.setDeleted(0);
        sqlite.getUserService().insertSelective(user);
    }

    @Test
    void aUserOfThisTillGetsTheMainWindowWithTheirName() throws Exception {
        Session.currentSession().setUser(1L);
        Session.currentSession().setShopEntity(shop);
        // 与 run() 相同：消息框随主窗体建立
        MessageDialog.initialization();

        SwingUtilities.invokeAndWait(Application::showStartFrame);

        SwingUtilities.invokeAndWait(() -> {
            MainFrame frame = MainFrame.getInstance();
            assertTrue(frame.isShowing());
            assertTrue(texts(frame).stream().anyMatch(t -> t.contains("张老板")), texts(frame).toString());
            frame.setVisible(false);
        });
    }

    @Test
    void aTillWithoutTheUserGetsTheLoginWindowThatRefusesAWrongPassword() throws Exception {
        MainFrame.loginSuccess = false;
        Session.currentSession().setUser(99L);
        try {
            SwingUtilities.invokeAndWait(Application::showStartFrame);
            LoginFrame login = LoginFrame.getInstance();
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(login.isShowing());
                assertFalse(MainFrame.loginSuccess);
                for (Component c : components(login)) {
                    if (c instanceof JPasswordField) {
                        ((JPasswordField) c).setText("654321");
                    } else if (c instanceof JTextField && ((JTextField) c).isEditable()) {
                        ((JTextField) c).setText("1001");
                    }
                }
                components(login).stream().filter(c -> c instanceof AbstractButton && "登录".equals(((AbstractButton) c).getText()))
                        .forEach(c -> ((AbstractButton) c).doClick());
            });

            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 300 && !shown.contains("用户名或密码错误"); i++) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : login.getOwnedWindows()) {
                        components(w).stream().filter(c -> w instanceof MessageDialog && c instanceof JLabel)
                                .forEach(c -> shown.add(((JLabel) c).getText()));
                    }
                });
            }
            assertTrue(shown.contains("用户名或密码错误"), shown.toString());
            assertFalse(MainFrame.loginSuccess);
        } finally {
            // Session.setUser 对没有的用户弹出的“没有加载到用户!”
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && components(w).stream().anyMatch(c -> c instanceof JOptionPane)) {
                        w.dispose();
                    }
                }
                LoginFrame.getInstance().dispose();
            });
        }
    }

    private static List<Component> components(Container root) {
        List<Component> all = new ArrayList<>();
        for (Component c : root.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                all.addAll(components((Container) c));
            }
        }
        return all;
    }

    /** 正在显示的标签和按钮上的文字 */
    private static List<String> texts(Container root) {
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
}
