/*
 * Periodically checks the host for other payment-collection software and, on a match, shows a
 * warning dialog and terminates the JVM. start() schedules a daemon timer that calls
 * detectPlugins. detectPlugins gathers text from four sources in turn: process names, executable
 * paths, registry keys and folder names. matchContent searches each text case-insensitively
 * against PLUGIN_KEYWORDS. Scanning stops at the first source with any match, so the returned
 * names come from that one source. The timer is the only shared state; after a match it is
 * cancelled and blockAndExit takes over.
 */
package com.hd.supermarket.common;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Psapi;
import com.sun.jna.platform.win32.WinNT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付插件检测防护 - 定时扫描运行环境
 *
 * 检测方式：tasklist + JNA进程路径 + Uninstall/Run注册表 + Startup目录 + Program Files目录
 */
public class PayPluginGuard {

    private static final Logger log = LoggerFactory.getLogger(PayPluginGuard.class);

    // ==================== 监控关键词 ====================

    /** 每组第一个为显示名称，其余为进程名/注册表/安装目录关键词 */
    private static final String[][] PLUGIN_KEYWORDS = {
        {"收钱吧", "shouqianba", "sqby", "收钱吧"},
        {"付呗", "fubei", "付呗"}, {"扫呗", "saobei", "扫呗"},
        {"拉卡拉", "lakala", "拉卡拉"}, {"邮储银行", "psbc", "postalbank", "邮储"},
        {"银联商务", "chinaums", "银联商务"}, {"随行付", "suixingpay", "随行付"},
        {"通联支付", "allinpay", "通联"}, {"汇付天下", "huifu", "汇付"},
        {"富友支付", "fuiou", "富友"}, {"星驿付", "xingyifu", "星驿付"},
        {"喔刷", "woshuapay", "喔刷"}, {"银盛支付", "yinsheng", "银盛"},
        {"现代金控", "xiandaijinkong", "现代金控"}, {"乐刷", "leshuai", "乐刷"},
        {"海科融通", "haikerongtong", "haike", "海科"}, {"瑞银信", "ruiyinxin", "瑞银信"},
        {"付临门", "fulinmen", "付临门"}, {"畅捷支付", "changjie", "畅捷"},
        {"易宝支付", "yeepay", "易宝"}, {"快钱", "99bill", "快钱"},
        {"盛付通", "shengfutong", "盛付通"}, {"杉德", "shande", "杉德"},
        {"点佰趣", "dianbaiqu", "点佰趣"}, {"云闪付", "unionpay", "云闪付"},
        {"建行龙支付", "ccbpay", "longpay", "建行龙支付"}, {"工银商户之家", "icbc", "工银商户"},
        {"农业银行收单", "abchina", "农行掌银"}, {"中国银行收单", "bankofchina", "中银智慧商户"},
        {"交通银行收单", "bocom", "交行收单"}, {"招商银行收单", "cmbchina", "招行收单"},
        {"翼支付", "bestpay", "翼支付"}, {"和包支付", "cmpay", "和包支付"},
        {"沃支付", "wopay", "沃支付"}, {"京东支付", "jdpay", "京东支付"},
        {"美团支付", "meituanpay", "美团支付"}, {"滴滴支付", "didipay", "滴滴支付"},
        {"抖音支付", "douyinpay", "抖音支付"}, {"百度钱包", "baiduwallet", "百度钱包"},
        {"QQ钱包", "qqpay", "QQ钱包"}, {"支付宝商家", "alipaymerchant", "支付宝商家"},
        {"微信收款商业版", "wechatpaymerchant", "微信收款"}, {"嘉联支付", "jiapay", "lishua", "嘉联", "立刷"},
        {"合利宝", "helibao", "合利宝"}, {"新大陆收银", "newland", "新大陆"},
        {"开店宝", "kaidianbao", "开店宝"}, {"中付支付", "zhongfupay", "中付支付"},
        {"金小宝", "jinxiaobao", "金小宝"}, {"盛迪嘉", "shengdijia", "盛迪嘉"},
        {"联动优势", "umpay", "联动优势"}, {"电银信息", "dianyinpay", "电银信息"},
        {"快付通", "kftpay", "快付通"}, {"资和信", "hxrc", "资和信"},
        {"邦付宝", "bangpay", "邦付宝"}, {"考拉超收", "kaolacps", "考拉超收"},
        {"小精灵", "xiaojingling", "小精灵"},
    };

    /** 注册表Uninstall路径 */
    private static final String[] UNINSTALL_PATHS = {
        "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
        "HKLM\\SOFTWARE\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
        "HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
    };

    /** 开机自启注册表 */
    private static final String[] RUN_PATHS = {
        "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run",
        "HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Run",
        "HKLM\\Software\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Run",
    };

    /** 安装目录 */
    private static final String[] INSTALL_DIRS = {
        "C:\\Program Files",
        "C:\\Program Files (x86)",
    };

    /**
     * Null until start() runs and it doubles as the started flag; it is not reset after cancel, so
     * start() after a detection does nothing.
     */
    private static volatile Timer timer;

    private PayPluginGuard() {}

    // ==================== 公开API ====================

    /** 启动定时扫描（启动3秒后首次检测，之后每5秒扫描一次） */
    public static void start() {
        // Makes a repeat call a no-op once a timer exists.
        if (timer != null) return;
        // Daemon thread, so the scanner alone does not keep the JVM alive.
        timer = new Timer("PayPluginGuard", true);
        // Fixed-delay schedule: first run after 3000 ms, then 5000 ms after each run ends, and
        // runs never overlap on the single timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<String> foundPlugins = detectPlugins();
                if (!foundPlugins.isEmpty()) {
                    // Cancelling first stops further rounds while the warning is shown; the
                    // current run still goes on into blockAndExit.
                    timer.cancel();
                    blockAndExit(foundPlugins);
                }
            }
        }, 3000, 5000);
    }

    /**
     * 一轮扫描，返回所有检测到的插件名称。
     * 依次扫描：进程 → 进程路径 → 注册表 → 文件，某层命中即返回。
     */
    static List<String> detectPlugins() {
        // matchContent appends display names into this list, and the checks below read it after
        // each source.
        List<String> found = new ArrayList<>();
        // 第1层：进程名扫描
        matchContent(detectByTasklist(), found);
        // A hit on process names ends the round, so the native path lookup, registry queries and
        // folder listing are skipped and add no names.
        if (!found.isEmpty()) return found;
        // 第1.5层：JNA进程路径扫描
        matchContent(detectProcessPaths(), found);
        if (!found.isEmpty()) return found;
        // 第2层：注册表扫描
        matchContent(detectRegistry(), found);
        if (!found.isEmpty()) return found;
        // 第3层：文件扫描
        matchContent(detectFiles(), found);
        // Reached only when the first three sources found nothing; an empty list means no
        // detection to start().
        return found;
    }

    // ==================== 内部方法 ====================

    /** 在一段文本中查找匹配的关键词 */
    private static void matchContent(String content, List<String> found) {
        // Empty text, as returned when a command fails, adds nothing.
        if (content == null || content.isEmpty()) return;
        // Locale.ROOT keeps case folding independent of the system locale; Chinese keywords are
        // unchanged by lower-casing.
        String lower = content.toLowerCase(Locale.ROOT);
        for (String[] group : PLUGIN_KEYWORDS) {
            String displayName = group[0];
            // Skips groups already reported, so a display name is never added twice to the same
            // list.
            if (found.contains(displayName)) continue;
            // 检查组内所有关键词，命中任一即报警
            for (int i = 1; i < group.length; i++) {
                // Index 0 is the display name, so matching starts at 1; e.g. an ASCII keyword from
                // column two found in any case adds that group's first entry.
                String keyword = group[i].toLowerCase(Locale.ROOT);
                // Plain substring test, so a keyword also matches inside longer names or paths.
                if (!keyword.isEmpty() && lower.contains(keyword)) {
                    found.add(displayName);
                    break;
                }
            }
        }
    }

    /** 第1层：tasklist进程列表 */
    private static String detectByTasklist() {
        try {
            // 非 Windows 上用 ps 列出进程名
            Process proc = Runtime.getRuntime().exec(Platform.isWindows() ? new String[]{"tasklist", "/FO", "CSV", "/NH"} : new String[]{"ps", "-e", "-o", "comm="});
            // On Windows output is decoded as GBK so Chinese image names survive; elsewhere the
            // default charset is used.
            String out = readStream(proc.getInputStream(), Platform.isWindows() ? Charset.forName("GBK") : Charset.defaultCharset());
            // Stdout is drained to end of stream before waitFor.
            proc.waitFor();
            return out;
        } catch (Exception e) {
            log.warn("tasklist 检测失败: {}", e.getMessage());
            // A failed command counts as no output instead of aborting the round.
            return "";
        }
    }

    /**
     * 第1.5层：JNA进程可执行文件路径扫描
     * 当插件重命名了进程名但未重命名可执行文件时有效。
     * 返回格式：每行一个进程路径
     */
    private static String detectProcessPaths() {
        StringBuilder sb = new StringBuilder();
        try {
            // Runs tasklist again in CSV form to obtain the PID column for each process.
            Process proc = Runtime.getRuntime().exec(new String[]{"tasklist", "/FO", "CSV", "/NH"});
            String out = readStream(proc.getInputStream(), Charset.forName("GBK"));
            proc.waitFor();
            Kernel32 kernel32 = Kernel32.INSTANCE;
            for (String line : out.split("\\r?\\n")) {
                if (line.isEmpty()) continue;
                // Splitting on the quote-comma-quote separator puts the PID in the second field;
                // e.g. "a.exe","1234","Console" gives parts[1] = 1234.
                String[] parts = line.split("\",\"");
                // Rows with no second field, such as error text, are skipped.
                if (parts.length < 2) continue;
                String pidStr = parts[1].replace("\"", "").trim();
                int pid;
                // A non-numeric PID skips only that row.
                try { pid = Integer.parseInt(pidStr); } catch (NumberFormatException e) { continue; }
                WinNT.HANDLE h = null;
                try {
                    // 1040 = PROCESS_QUERY_INFORMATION | PROCESS_VM_READ
                    h = kernel32.OpenProcess(1040, false, pid);
                    // A null handle means the process could not be opened; it is left out without
                    // error.
                    if (h != null) {
                        char[] buffer = new char[1024];
                        // Writes the main module path as UTF-16 into the buffer, at most 1024
                        // chars; the result is the count copied, 0 on failure.
                        int len = Psapi.INSTANCE.GetModuleFileNameExW(h, null, buffer, 1024);
                        if (len > 0) {
                            // Native.toString stops at the first NUL, dropping the unused buffer
                            // tail.
                            sb.append(Native.toString(buffer)).append("\n");
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // Each opened handle is closed even if the query throws, so repeated rounds do
                    // not leak handles.
                    if (h != null) try { kernel32.CloseHandle(h); } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            // Any failure keeps the paths gathered so far and lets the round continue.
            log.warn("JNA 进程路径检测失败: {}", e.getMessage());
        }
        return sb.toString();
    }

    /** 第2层：Uninstall注册表 + Run自启注册表 */
    private static String detectRegistry() {
        // Concatenates raw reg query output from the six keys into one text.
        StringBuilder sb = new StringBuilder();
        for (String p : UNINSTALL_PATHS) {
            // /s recurses into every subkey, exposing the installed programs' names and paths.
            sb.append(execReg(new String[]{"reg", "query", p, "/s"}));
        }
        for (String p : RUN_PATHS) {
            // Run keys are read without /s; their values hold startup commands directly.
            sb.append(execReg(new String[]{"reg", "query", p}));
        }
        return sb.toString();
    }

    /** 执行 reg query 并返回 stdout */
    private static String execReg(String[] cmd) {
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            String out = readStream(proc.getInputStream(), Charset.forName("GBK"));
            proc.waitFor();
            return out;
        } catch (Exception e) {
            // A missing key or failed command yields empty text, so the other queries still run.
            return "";
        }
    }

    /** 第3层：Startup目录 + Program Files目录 */
    private static String detectFiles() {
        // Builds newline-separated names: bare file names from the Startup folder and absolute
        // paths of top-level folders in both install roots.
        StringBuilder sb = new StringBuilder();

        // Startup 目录
        String appData = System.getenv("APPDATA");
        // Without APPDATA the Startup check is skipped and only install folders are listed.
        if (appData != null) {
            File startup = new File(appData, "Microsoft\\Windows\\Start Menu\\Programs\\Startup");
            if (startup.isDirectory()) {
                // listFiles returns null on an I/O error, hence the guard.
                File[] fs = startup.listFiles();
                if (fs != null) for (File f : fs) sb.append(f.getName()).append("\n");
            }
        }

        // 安装目录
        for (String d : INSTALL_DIRS) {
            File dir = new File(d);
            if (dir.isDirectory()) {
                File[] fs = dir.listFiles();
                if (fs != null) for (File f : fs) {
                    // Only direct subfolders are listed, so a match rests on the install folder
                    // name.
                    if (f.isDirectory()) sb.append(f.getAbsolutePath()).append("\n");
                }
            }
        }

        return sb.toString();
    }

    /** 读取InputStream全部内容 */
    private static String readStream(InputStream in, Charset charset) throws Exception {
        // Decodes once after the whole stream is read, so multi-byte characters split across
        // 4096-byte reads stay intact.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), charset);
    }

    /** 显示警告并退出 */
    private static void blockAndExit(List<String> plugins) {
        String pluginNames = String.join("、", plugins);
        String msg = "检测到您的电脑存在支付插件（" + pluginNames + "）。\n"
                + "为确保系统稳定运行，请先退出或卸载其他支付插件后再使用本系统。\n"
                + "本系统即将自动关闭。";
        log.warn("检测到支付插件: {}，系统即将自动关闭", pluginNames);

        // The dialog runs on the Swing event thread and exit follows when the user closes it.
        SwingUtilities.invokeLater(() -> {
            JOptionPane.showMessageDialog(null, msg, "系统提示", JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        });

        // 5秒后强制退出（兜底）
        new Timer("PayPluginGuard-Exit", true).schedule(new TimerTask() {
            @Override
            public void run() { System.exit(0); }
        }, 5000);
    }
}
