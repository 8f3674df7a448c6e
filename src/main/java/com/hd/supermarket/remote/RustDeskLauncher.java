/*
 * Launches a RustDesk remote client and returns null on success or a readable message on failure.
 * It prefers the portable copy under the user directory and downloads it from the server when
 * absent. If that fails, it uses an installed copy from the Program Files paths or from `where`
 * run through Sysnative. Before starting, it calibrates identity (portable copy only), pushes any
 * pending relay config and probes server reachability. If the client was already running and
 * something changed, it kills the client with taskkill and then starts it again. External commands
 * go through exec, which drains output on a thread and enforces a timeout; the static RUNNING flag
 * serialises whole launches.
 */
package com.hd.supermarket.remote;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.util.HttpRequestUtils;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RustDesk 远程客户端拉起器
 *
 * 优先使用免安装版(本地没有则从服务器下载),获取失败时回退到已安装版;
 * 拉起前同步中继配置并做连通性诊断,免安装版还会校准设备标识。
 *
 * 用一个 AtomicBoolean 保证同一时刻只拉起一个客户端,结束时必定复位。
 */
public class RustDeskLauncher {

    private static final Logger logger = LoggerFactory.getLogger(RustDeskLauncher.class);

    /**
     * Busy flag shared by every launch call: set by compareAndSet on entry and cleared in launch's
     * finally block, so a thrown exception cannot leave it stuck.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);

    /** Sysnative 目录,用于识别 32 位 JVM 下的 WOW64 文件系统重定向(System32 -> SysWOW64)。 */
    private static final File SYSNATIVE_DIR = new File("C:\\Windows\\Sysnative");
    /**
     * 本 JVM 是否被 WOW64 重定向:Sysnative 只对运行在 64 位 Windows 上的 32 位进程可见,
     * 仅当它存在时才需走 Sysnative 下的 cmd 绕开重定向查找已安装版。
     */
    private static final boolean WOW64_REDIRECT = SYSNATIVE_DIR.isDirectory();
    /**
     * Checked in array order and the first existing file wins, so the 64-bit Program Files copy
     * beats the x86 one when both exist.
     */
    private static final String[] INSTALLED_PATHS = {
            "C:\\Program Files\\RustDesk\\rustdesk.exe",
            "C:\\Program Files (x86)\\RustDesk\\rustdesk.exe",
            "C:\\PROGRA~1\\RustDesk\\rustdesk.exe",
            "C:\\PROGRA~2\\RustDesk\\rustdesk.exe"
    };
    /** 免安装版落盘路径 */
    private static final String PORTABLE_PATH = Config.USER_DIR + "\\rustdesk\\rustdesk.exe";
    /**
     * Single-element array so findPortableExe can use the same loop shape as findInstalledExe.
     */
    private static final String[] PORTABLE_PATHS = {PORTABLE_PATH};
    /** 免安装版下载地址 */
    private static final String PORTABLE_URL = App.Server.SERVER_URL + "update/fileDownLoad?fileName=rustdesk/rustdesk.exe";
    /** 低于 10MB 判定为下载不完整 */
    private static final long MIN_PORTABLE_BYTES = 10L * 1024 * 1024;
    /** 配置的免安装版 SHA256 校验值,有值则强校验 */
    private static final String KEY_PORTABLE_SHA256 = "rustdesk.exe.sha256";
    /**
     * Read only when the primary key is blank or unreadable; see readExpectedSha256.
     */
    private static final String KEY_PORTABLE_SHA256_LEGACY = "rustdesk.installer.sha256";

    /** 下载失败日志只打一次,避免每次登录重复报错(错误文案仍返回给调用方) */
    private static volatile boolean downloadErrorLogged = false;

    /**
     * 拉起 RustDesk 客户端。
     *
     * @return null 表示已成功拉起;非 null 为失败原因或诊断信息
     */
    public static String launch() {
        // A caller that loses the race gets the busy message at once instead of waiting; only the
        // winner enters the try block whose finally resets the flag.
        if (!RUNNING.compareAndSet(false, true)) {
            return "正在启动远程客户端，请稍候";
        }
        try {
            // ensurePortable reports only an error string, so success is judged by looking for the
            // file again afterwards.
            String exe = findPortableExe();
            String downloadError = null;
            if (exe == null) {
                downloadError = ensurePortable();
                exe = findPortableExe();
            }
            if (exe == null) {
                String installed = findInstalledExe();
                if (installed == null) {
                    // With no installed copy either, the specific download error is preferred over
                    // the generic message, which is used only when downloadError is null.
                    return downloadError != null ? downloadError
                            : "RustDesk 免安装版获取失败，请检查网络或联系运维";
                }
                logger.warn("免安装版获取失败（" + downloadError + "），改用已安装版: " + installed);
                exe = installed;
            }
            // 记下启动前是否在运行,用于判断配置更新后是否需要重启
            boolean running = RustDeskConfig.isRustDeskRunning();
            // 标识校准只针对自带免安装版
            boolean identityChanged = isPortablePath(exe) && RustDeskIdentity.ensureIdentity();
            // True only when a sync was pending and the client was running at sync time; an
            // exception inside counts as false.
            boolean needsRestart = applyConfigBeforeStart();
            String diagnostic = diagnose();
            boolean killFailed = false;
            // A client that was not running needs no kill, because the fresh start below already
            // loads the new identity and config.
            if (running && (identityChanged || needsRestart)) {
                logger.info("RustDesk 正在运行且配置有更新，重启客户端使其生效");
                killFailed = !restartClient();
            }

            // Runs even when the kill failed; killFailed is passed on so verifyAfterStart can
            // adjust its check.
            startClient(exe);
            if (identityChanged) {
                String note = RustDeskIdentity.verifyAfterStart(killFailed);
                if (note != null) {
                    // Notes are joined with a full-width semicolon, for example diagnostic A plus
                    // note B gives "A；B".
                    diagnostic = diagnostic == null ? note : diagnostic + "；" + note;
                }
            }
            return diagnostic; // null 表示全部就绪
        } catch (Exception e) {
            logger.error("启动 RustDesk 失败", e);
            // Any exception becomes this generic message for the caller, with the stack trace kept
            // only in the log.
            return "启动 RustDesk 失败";
        } finally {
            RUNNING.set(false);
        }
    }

    /**
     * 配置校验与服务器连通性检查,并拼装可读的诊断信息。
     *
     * @return null 表示配置校验与两项端口全部通过;否则为问题说明
     */
    private static String diagnose() {
        StringBuilder sb = new StringBuilder();

        // A config error comes first in the message; reachability problems are appended after it.
        String configError = RustDeskConfig.verifyClientConfig();
        if (configError != null) {
            logger.error("RustDesk 配置校验失败: " + configError);
            sb.append(configError);
        }

        String rendezvous = RustDeskConfig.rendezvousEndpoint();
        String relay = RustDeskConfig.relayEndpoint();
        // Both endpoints are always probed, rendezvous with a 5000 ms limit and relay with 3000
        // ms, so one failure cannot hide the other.
        boolean rendezvousOk = RustDeskConfig.isReachable(rendezvous, 5000L);
        boolean relayOk = RustDeskConfig.isReachable(relay, 3000L);
        if (!rendezvousOk || !relayOk) {
            if (sb.length() > 0) {
                sb.append("；");
            }
            sb.append("客户机连不上远程服务器（");
            if (!rendezvousOk) {
                sb.append("注册 ").append(rendezvous).append(" 不通");
            }
            // The comma appears only when both endpoints failed; if only the relay fails, just its
            // part is written inside the brackets.
            if (!rendezvousOk && !relayOk) {
                sb.append("，");
            }
            if (!relayOk) {
                sb.append("打洞 ").append(relay).append(" 不通");
            }
            sb.append("），请在防火墙/路由器放行 21116(TCP+UDP)、21117(TCP)，客户端会显示\"未就绪\"");
            logger.error("RustDesk 服务器不可达: " + sb);
        }
        // An empty builder means the config check and both probes passed, which launch treats as
        // fully ready.
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * 启动前同步配置:有待同步的中继配置时写入客户端。
     *
     * @return true 表示同步时 RustDesk 正在运行,需要重启客户端才能加载变更
     */
    private static boolean applyConfigBeforeStart() {
        try {
            // Nothing pending means no write and no restart request.
            if (!RustDeskConfig.isPendingSync()) {
                return false;
            }
            // Running state is sampled before syncToClient so it reflects whether the client holds
            // the old settings.
            boolean running = RustDeskConfig.isRustDeskRunning();
            RustDeskConfig.syncToClient(true);
            return running;
        } catch (Exception e) {
            logger.warn("启动 RustDesk 前同步中继参数失败: "
                    + e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage()));
            // A failed sync still lets the launch proceed, just without forcing a restart.
            return false;
        }
    }

    /**
     * 启动客户端并观察进程。
     * 优先用 Desktop.open() 走 Windows ShellExecute;不支持或失败时降级 cmd /c start。
     * 启动后未检测到进程只记日志。
     */
    private static void startClient(String exe) throws Exception {
        File file = new File(exe);
        boolean started = false;
        // Desktop.open goes through the shell association; any failure leaves started false and
        // falls through to cmd.
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.OPEN)) {
                try {
                    desktop.open(file);
                    started = true;
                } catch (Exception e) {
                    logger.warn("ShellExecute 启动 RustDesk 失败，改用 cmd start: " + e.getMessage());
                }
            }
        }
        if (!started) {
            // The empty string fills start's window-title slot, so a quoted exe path is not taken
            // as the title.
            java.lang.ProcessBuilder pb = new java.lang.ProcessBuilder(
                    "cmd", "/c", "start", "", exe);
            // The working directory is set to the exe's folder when it exists; otherwise the child
            // inherits this process's directory.
            File dir = file.getParentFile();
            if (dir != null && dir.isDirectory()) {
                pb.directory(dir);
            }
            pb.start();
        }
        logger.info("RustDesk 远程客户端已启动(中继 " + RustDeskConfig.getRelay() + "): " + exe);
        // Waits 3 s before checking; a missing process is only logged and never thrown, so launch
        // still reports success.
        sleepQuietly(3000L);
        if (!RustDeskConfig.isRustDeskRunning()) {
            logger.warn("未检测到 RustDesk 运行进程（解压/启动失败，请手动双击 " + exe + " 确认）");
        }
    }

    /**
     * 结束旧进程并等待其释放资源,随后由调用方重新启动。
     *
     * @return true 表示已结束旧进程；false 表示未能结束
     */
    private static boolean restartClient() {
        // On failure the caller gets false, which becomes killFailed in launch.
        if (!killRustDesk()) {
            logger.warn("结束 RustDesk 旧进程失败（可能以管理员运行），本次不重复校验登记状态");
            return false;
        }
        // The 1.5 s pause gives the killed process time to release its resources before the caller
        // starts it again.
        sleepQuietly(1500);
        return true;
    }

    /**
     * 结束 rustdesk.exe(含子进程),判定未结束时最多重试 3 轮。
     */
    private static boolean killRustDesk() {
        // Up to three rounds of forced tree kill (/F /T), each with a 15 s command limit and a 1.2
        // s settle. The taskkill result is ignored and success is judged only by the process
        // check.
        for (int i = 0; i < 3; i++) {
            exec(15000, "taskkill", "/F", "/T", "/IM", "rustdesk.exe");
            sleepQuietly(1200);
            if (!RustDeskConfig.isRustDeskRunning()) {
                return true;
            }
        }
        return false;
    }

    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the sleep simply ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    private static String findInstalledExe() {
        for (String path : INSTALLED_PATHS) {
            File exe = new File(path);
            if (exe.isFile()) {
                return exe.getAbsolutePath();
            }
        }
        // Only a 32-bit JVM on 64-bit Windows needs the Sysnative lookup; otherwise a miss here is
        // final.
        if (WOW64_REDIRECT) {
            return findExeViaSysnative();
        }
        return null;
    }

    private static String findPortableExe() {
        for (String path : PORTABLE_PATHS) {
            File exe = new File(path);
            if (exe.isFile()) {
                return exe.getAbsolutePath();
            }
        }
        return null;
    }

    /** 路径是否为自带免安装版 */
    private static boolean isPortablePath(String exe) {
        if (exe == null) {
            return false;
        }
        // Compared as absolute paths ignoring case, matching Windows path semantics, so a
        // differently cased path to the same file still counts as portable.
        return new File(exe).getAbsolutePath().equalsIgnoreCase(new File(PORTABLE_PATH).getAbsolutePath());
    }

    /**
     * 通过 Sysnative 下的 cmd 执行 where 查找 rustdesk.exe,绕开 WOW64 重定向。
     */
    private static String findExeViaSysnative() {
        // A null result (timeout or exception) or a non-zero exit from `where` both mean not
        // found.
        CmdResult found = exec(10000, SYSNATIVE_DIR.getAbsolutePath() + "\\cmd.exe", "/c", "where rustdesk");
        if (found == null || !found.success()) {
            return null;
        }
        // Splits on LF or CRLF. Only the first line ending in rustdesk.exe is used; later matches
        // are never examined because that iteration always returns.
        for (String line : found.output.split("\\r?\\n")) {
            String path = line.trim();
            if (path.isEmpty() || !path.toLowerCase().endsWith("rustdesk.exe")) {
                continue;
            }
            // 取该路径的 8.3 短路径形式,取不到时返回原路径
            CmdResult shortPath = exec(10000, SYSNATIVE_DIR.getAbsolutePath() + "\\cmd.exe",
                    "/c", "for %I in (\"" + path + "\") do @echo %~sI");
            if (shortPath != null && shortPath.success() && !shortPath.output.isEmpty()) {
                // Only the first output line is taken; a blank result falls back to the full path
                // below.
                String resolved = shortPath.output.split("\\r?\\n")[0].trim();
                if (!resolved.isEmpty()) {
                    return resolved;
                }
            }
            return path;
        }
        return null;
    }

    /**
     * 确保免安装版存在;无则从服务器下载。成功返回 null,否则返回失败原因。
     */
    private static String ensurePortable() {
        File target = new File(PORTABLE_PATH);
        File parent = target.getParentFile();
        // mkdirs runs only when the folder is missing; a failed creation stops before any
        // download.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            logger.error("RustDesk 免安装版目录创建失败: " + parent);
            return "RustDesk 免安装版目录创建失败：" + parent;
        }
        if (!downloadPortable(target)) {
            // Logged once per JVM to keep repeated logins quiet, but the failure text is returned
            // on every call.
            if (!downloadErrorLogged) {
                downloadErrorLogged = true;
                logger.error("RustDesk 免安装版获取失败（服务器下载失败或校验未通过），下载地址: " + PORTABLE_URL);
            }
            return "RustDesk 免安装版下载失败，请检查网络或联系运维";
        }
        return null;
    }

    /**
     * 下载免安装版到目标路径:先写 .part 临时文件,校验(大小+可选 SHA256)通过后重命名,
     * 避免写到一半的文件被 findPortableExe 当成可用文件。
     */
    private static boolean downloadPortable(File target) {
        // The .part file sits in the same folder as the target so the final renameTo stays within
        // one directory.
        File tmp = new File(target.getParentFile(), target.getName() + ".part");
        logger.info("本地未内置 RustDesk 免安装版，从服务器下载: " + PORTABLE_URL);
        try {
            // A leftover .part that cannot be removed aborts the download rather than appending to
            // stale data.
            if (tmp.exists() && !tmp.delete()) {
                logger.warn("无法删除旧临时文件: " + tmp.getAbsolutePath());
                return false;
            }
            HttpRequestUtils.downloadImage(PORTABLE_URL, tmp.getAbsolutePath());
            // Size is checked before hashing; for example, a 9 MB file fails the 10 MB floor and
            // is never hashed.
            if (!tmp.isFile() || tmp.length() < MIN_PORTABLE_BYTES || !verifySha256(tmp)) {
                logger.warn("下载内容无效（大小/SHA256 校验未通过）: " + tmp.getAbsolutePath());
                tmp.delete();
                return false;
            }
            // The old exe is removed first so the rename does not collide with an existing file;
            // every failure path deletes the .part.
            if (target.exists() && !target.delete()) {
                logger.warn("无法覆盖旧免安装版: " + target.getAbsolutePath());
                tmp.delete();
                return false;
            }
            if (!tmp.renameTo(target)) {
                logger.warn("免安装版落盘重命名失败: " + tmp + " -> " + target);
                tmp.delete();
                return false;
            }
            logger.info("RustDesk 免安装版下载完成: " + target.getAbsolutePath()
                    + "（" + (target.length() / 1024 / 1024) + "MB）");
            return true;
        } catch (Exception e) {
            logger.warn("RustDesk 免安装版下载失败: " + e.getMessage());
            if (tmp.isFile()) {
                tmp.delete();
            }
            return false;
        }
    }

    /**
     * 配置了期望的 SHA256 时强校验文件摘要;未配置(为空)视为不校验。
     */
    private static boolean verifySha256(File portable) {
        String expected = readExpectedSha256();
        // readExpectedSha256 returns an empty string rather than null when nothing is configured,
        // which means verification is skipped.
        if (expected == null || expected.trim().isEmpty()) {
            return true;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = new FileInputStream(portable)) {
                // The file is hashed in 64 KB chunks so large executables are never fully loaded
                // into memory.
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Uppercase hex digest; the comparison below ignores case, so a lowercase
                // configured value matches too.
                sb.append(String.format("%02X", b));
            }
            boolean ok = expected.trim().equalsIgnoreCase(sb.toString());
            if (!ok) {
                logger.warn("RustDesk 免安装版 SHA256 不匹配: 期望 " + expected.trim() + "，实际 " + sb);
            }
            return ok;
        } catch (Exception e) {
            logger.warn("SHA256 校验异常: " + e.getMessage());
            // An I/O or digest error counts as a mismatch, so the download is rejected.
            return false;
        }
    }

    private static String readExpectedSha256() {
        // The primary key is read before the legacy key; an exception on one key is logged and the
        // next key is still tried.
        for (String key : new String[]{KEY_PORTABLE_SHA256, KEY_PORTABLE_SHA256_LEGACY}) {
            try {
                String value = ConfigProperties.getString(key, "");
                if (value != null && !value.trim().isEmpty()) {
                    return value.trim();
                }
            } catch (Exception e) {
                logger.warn("读取 " + key + " 配置失败: " + e.getMessage());
            }
        }
        return "";
    }

    // ==================== CLI ====================

    private static class CmdResult {
        /**
         * Process exit code; success() treats only 0 as success.
         */
        public final int code;
        public final String output;

        CmdResult(int code, String output) {
            this.code = code;
            // Output is stored trimmed, and null becomes an empty string, so callers can call
            // isEmpty and split without a null check.
            this.output = output == null ? "" : output.trim();
        }

        public boolean success() {
            return code == 0;
        }
    }

    /**
     * 执行外部命令并取合并输出,超时强制终止,返回码 + 输出;超时或异常时返回 null。
     */
    private static CmdResult exec(long timeoutMillis, String... args) {
        try {
            java.lang.ProcessBuilder pb = new java.lang.ProcessBuilder(args);
            // Merges stderr into stdout so one reader thread can drain both.
            pb.redirectErrorStream(true);
            Process process = pb.start();

            // 异步排空合并输出流,防止子进程因输出缓冲区写满阻塞导致误判超时
            StringBuilder output = new StringBuilder();
            Thread reader = new Thread(() -> {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(
                            process.getInputStream(), "GBK"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Synchronized on the builder because this thread appends while the
                        // calling thread later reads it.
                        synchronized (output) {
                            output.append(line).append('\n');
                        }
                    }
                } catch (Exception ignore) {
                } finally {
                    if (br != null) {
                        try { br.close(); } catch (Exception ignore) {}
                    }
                }
            }, "rustdesk-cmd-reader");
            // Daemon thread, so a reader blocked on a stuck stream cannot keep the JVM alive.
            reader.setDaemon(true);
            reader.start();

            // A timeout kills the process and returns null, which every caller treats like a
            // failure.
            boolean finished = process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS);
            if (!finished) {
                process.destroyForcibly();
                logger.warn("命令执行超时已终止: " + String.join(" ", args));
                return null;
            }
            // Waits at most 2 s for the reader, so the captured output may be incomplete if
            // draining is slow.
            reader.join(2000);
            return new CmdResult(process.exitValue(), output.toString());
        } catch (Exception e) {
            logger.warn("命令执行异常: " + String.join(" ", args) + " -> " + e.getMessage());
            return null;
        }
    }
}
