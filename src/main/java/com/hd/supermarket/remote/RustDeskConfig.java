/*
 * Manages the relay settings for the remote-desktop client. It keeps the server host and public
 * key in ConfigProperties and derives the rendezvous and relay endpoints from that host on fixed
 * ports. It writes or checks three keys in the [options] section of the client's TOML options file
 * in the per-user config directory. syncToClient and verifyClientConfig both take their values
 * from expectedOptions, so they agree on what counts as in sync. Writing is skipped while a client
 * process runs unless forced.
 */
package com.hd.supermarket.remote;

import com.hd.supermarket.config.ConfigProperties;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RustDesk 中继服务器配置。
 *
 * <p>服务器地址与公钥取自配置项 rustdesk.relay.server / rustdesk.relay.key（未配置时为本机），
 * 写入客户端配置目录下 RustDesk2.toml 的 [options] 节（custom-rendezvous-server、relay-server、key）。
 * 注册端口 21116，中继端口 21117。</p>
 */
public class RustDeskConfig {
    private static final Logger logger = LoggerFactory.getLogger(RustDeskConfig.class);

    private static final String KEY_RELAY_SERVER = "rustdesk.relay.server";
    private static final String KEY_RELAY_KEY = "rustdesk.relay.key";
    private static final String DEFAULT_SERVER = "127.0.0.1";
    private static final int RENDEZVOUS_PORT = 21116;
    private static final int RELAY_PORT = 21117;

    private static final String OPTIONS_FILE = "RustDesk2.toml";
    private static final String OPTIONS_SECTION = "[options]";
    private static final String OPT_RENDEZVOUS = "custom-rendezvous-server";
    private static final String OPT_RELAY = "relay-server";
    private static final String OPT_KEY = "key";

    private RustDeskConfig() {
    }

    /** 首次启动时写入默认的中继配置项，已有值不改 */
    public static void ensureDefaultsOnFirstStart() {
        // A blank server value, including whitespace only, is replaced by the local default. The
        // key is created only when absent, so a deliberately empty key is left as it is.
        if (isBlank(ConfigProperties.getString(KEY_RELAY_SERVER, ""))) {
            ConfigProperties.setString(KEY_RELAY_SERVER, DEFAULT_SERVER);
        }
        if (ConfigProperties.getString(KEY_RELAY_KEY) == null) {
            ConfigProperties.setString(KEY_RELAY_KEY, "");
        }
    }

    /** 中继服务器主机（不含端口） */
    public static String getRelay() {
        String server = ConfigProperties.getString(KEY_RELAY_SERVER, DEFAULT_SERVER);
        server = isBlank(server) ? DEFAULT_SERVER : server.trim();
        int colon = server.lastIndexOf(':');
        return colon > 0 ? server.substring(0, colon) : server;
    }

    /** 服务器公钥，未配置为空串 */
    public static String getKey() {
        // Trimmed and never null, so verifyClientConfig compares against the trimmed key.
        String key = ConfigProperties.getString(KEY_RELAY_KEY, "");
        return key == null ? "" : key.trim();
    }

    /**
     * Both endpoints share the host from getRelay and differ only in the fixed port.
     */
    public static String rendezvousEndpoint() {
        return getRelay() + ":" + RENDEZVOUS_PORT;
    }

    public static String relayEndpoint() {
        return getRelay() + ":" + RELAY_PORT;
    }

    /** host:port 能否在 timeoutMillis 内建立 TCP 连接 */
    public static boolean isReachable(String endpoint, long timeoutMillis) {
        // The endpoint is split at its last colon. A missing colon, a non-numeric port, an
        // unresolved host, a refused connection or a timeout all throw inside the try and are
        // reported as false.
        int colon = endpoint.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(endpoint.substring(0, colon),
                    Integer.parseInt(endpoint.substring(colon + 1))), (int) timeoutMillis);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 客户端配置目录：Windows 为 %APPDATA%\RustDesk\config，其他为 ~/.config/rustdesk */
    public static File userConfigDir() {
        // Returns null when the needed variable or property is blank; both syncToClient and
        // verifyClientConfig treat null as directory not found.
        String appData = System.getenv("APPDATA");
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows")) {
            return isBlank(appData) ? null : new File(appData, "RustDesk" + File.separator + "config");
        }
        String home = System.getProperty("user.home");
        return isBlank(home) ? null : new File(home, ".config" + File.separator + "rustdesk");
    }

    /** 当前进程列表中是否有 RustDesk 客户端 */
    public static boolean isRustDeskRunning() {
        // Matches on the executable's file name only, ignoring case, with or without .exe. A
        // process whose command the platform does not expose is skipped because command() is
        // empty.
        return ProcessHandle.allProcesses().anyMatch(p -> p.info().command()
                .map(c -> new File(c).getName().toLowerCase(Locale.ROOT))
                .filter(n -> n.equals("rustdesk") || n.equals("rustdesk.exe"))
                .isPresent());
    }

    /** 客户端配置与本机设置不一致时需同步 */
    public static boolean isPendingSync() {
        // Any reported problem counts as pending, including a missing directory or an unreadable
        // file.
        return verifyClientConfig() != null;
    }

    public static void syncToClient() throws IOException {
        syncToClient(false);
    }

    /**
     * 将中继配置写入客户端 [options] 节。
     *
     * @param force false 时客户端正在运行则不写（运行中的客户端会覆盖配置），留待拉起客户端时同步
     */
    public static void syncToClient(boolean force) throws IOException {
        File dir = userConfigDir();
        if (dir == null) {
            throw new IOException("未找到 RustDesk 配置目录");
        }
        // Checked before any file access, so nothing is read or written while the client runs
        // unless force is true.
        if (!force && isRustDeskRunning()) {
            logger.info("RustDesk 正在运行，中继配置待下次启动远程时同步");
            return;
        }
        File toml = new File(dir, OPTIONS_FILE);
        // Creates the directory when it is missing. If it cannot be created, for example because a
        // plain file has that name, an IOException reports it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("配置目录创建失败: " + dir);
        }
        // Existing lines are kept verbatim so other sections and keys survive the rewrite.
        List<String> lines = toml.isFile()
                ? new ArrayList<>(Files.readAllLines(toml.toPath(), StandardCharsets.UTF_8)) : new ArrayList<>();
        // Only the first [options] header is used; when there is none, a header is appended at the
        // end of the file.
        int section = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).trim().equals(OPTIONS_SECTION)) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            lines.add(OPTIONS_SECTION);
            section = lines.size() - 1;
        }
        // end first moves to the next section header or to the end of the file. For lines
        // [options], a = 1, blank, [ui], end stops at 3 and then steps back over the blank line to
        // 2, so new keys are inserted before that blank line.
        int end = section + 1;
        while (end < lines.size() && !isSectionLine(lines.get(end))) {
            end++;
        }
        // 新键接在节内最后一个非空行之后
        while (end > section + 1 && lines.get(end - 1).trim().isEmpty()) {
            end--;
        }
        // For each of the three keys in order, the first matching line inside the section is
        // replaced. Otherwise the line is inserted at end and end advances, keeping later inserts
        // in order and inside the section. Values are written as single-quoted strings.
        for (Map.Entry<String, String> option : expectedOptions().entrySet()) {
            String line = option.getKey() + " = '" + option.getValue() + "'";
            boolean replaced = false;
            for (int i = section + 1; i < end; i++) {
                if (isKeyLine(lines.get(i), option.getKey())) {
                    lines.set(i, line);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                lines.add(end++, line);
            }
        }
        // The whole list is written back, replacing the file.
        Files.write(toml.toPath(), lines, StandardCharsets.UTF_8);
        logger.info("RustDesk 中继配置已同步: " + getRelay());
    }

    /**
     * 校验客户端 [options] 中的中继配置与本机设置一致
     *
     * @return null 表示一致，否则为问题说明
     */
    public static String verifyClientConfig() {
        File dir = userConfigDir();
        if (dir == null) {
            return "未找到 RustDesk 配置目录";
        }
        File toml = new File(dir, OPTIONS_FILE);
        if (!toml.isFile()) {
            return "RustDesk 中继配置尚未写入";
        }
        // Reads only key lines of [options]. Each section header switches inOptions on or off. A
        // line with = after its first character is split at the first =, and its value is
        // unquoted. A repeated key keeps its later value.
        Map<String, String> actual = new LinkedHashMap<>();
        try {
            boolean inOptions = false;
            for (String line : Files.readAllLines(toml.toPath(), StandardCharsets.UTF_8)) {
                if (isSectionLine(line)) {
                    inOptions = line.trim().equals(OPTIONS_SECTION);
                    continue;
                }
                int eq = line.indexOf('=');
                if (inOptions && eq > 0) {
                    actual.put(line.substring(0, eq).trim(), unquote(line.substring(eq + 1)));
                }
            }
        } catch (IOException e) {
            return "读取 RustDesk 配置失败: " + e.getMessage();
        }
        // Each expected value is compared by equals, so an absent key gives null and fails. Only
        // the first mismatching key is reported.
        for (Map.Entry<String, String> option : expectedOptions().entrySet()) {
            if (!option.getValue().equals(actual.get(option.getKey()))) {
                return "RustDesk 配置项 " + option.getKey() + " 与设置不一致";
            }
        }
        return null;
    }

    private static Map<String, String> expectedOptions() {
        Map<String, String> options = new LinkedHashMap<>();
        options.put(OPT_RENDEZVOUS, getRelay());
        options.put(OPT_RELAY, getRelay());
        options.put(OPT_KEY, getKey());
        return options;
    }

    /** TOML 节头行，如 [options] */
    public static boolean isSectionLine(String line) {
        String t = line.trim();
        return t.startsWith("[") && t.endsWith("]");
    }

    /** 是否为 key = value 行 */
    public static boolean isKeyLine(String line, String key) {
        // The key must start the trimmed line and be followed, after optional spaces, by =. So key
        // matches key='x' but not keyboard = 1.
        String t = line.trim();
        if (!t.startsWith(key)) {
            return false;
        }
        String rest = t.substring(key.length()).trim();
        return rest.startsWith("=");
    }

    /** 去掉 TOML 值两侧的引号：'…' 中 '' 还原为 '，"…" 中 \" 与 \\ 还原 */
    public static String unquote(String raw) {
        // Example: 'it''s' gives it's. A value with no surrounding quotes is returned trimmed but
        // otherwise unchanged.
        String v = raw.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return v.substring(1, v.length() - 1).replace("''", "'");
        }
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            return v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return v;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
