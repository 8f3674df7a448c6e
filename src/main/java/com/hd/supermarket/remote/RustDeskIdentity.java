package com.hd.supermarket.remote;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 确保 RustDesk 客户端的远程连接身份。
 *
 * <p>1) 固定默认密码：向当前用户的 &lt;配置目录&gt;/RustDesk.toml 写入根级 password 项（可配置）。
 *    存储格式为 01 + Base64(secretbox密文)，密钥为本机公钥。
 * 2) 分配固定远程ID：按“门店编号+三位流水号”逐个探测注册服务器，找到空闲编号后写入 enc_id；
 *    登记校验连续失败达到阈值后回退默认ID。</p>
 */
public class RustDeskIdentity {
    private static final Logger logger = LoggerFactory.getLogger(RustDeskIdentity.class);

    private static final String DEFAULT_PASSWORD = "CHANGE_ME";

    private static final String KEY_DEFAULT_PASSWORD = "rustdesk.default.password";
    private static final String KEY_ASSIGNED_ID = "rustdesk.client.id";
    private static final String KEY_ASSIGNED_ENC = "rustdesk.client.encid";
    // 回退到默认ID的标记
    private static final String KEY_CUSTOM_ID_DISABLED = "rustdesk.customid.disabled";
    // 手工指定的门店编号；固定ID为门店编号+三位流水号
    private static final String KEY_STORE_CODE = "rustdesk.store.code";
    // 连续登记校验失败次数（达到阈值才回退默认ID）
    private static final String KEY_VERIFY_FAIL_COUNT = "rustdesk.customid.failcount";
    private static final int VERIFY_FAIL_LIMIT = 2;

    private static final int ID_MIN_LEN = 6;
    private static final int ID_MAX_LEN = 16;
    private static final Pattern ID_PATTERN = Pattern.compile("^[A-Za-z0-9_-]+$");
    // 每次分配最多探测的候选编号个数
    private static final int MAX_PROBE_CANDIDATES = 50;

    private static final int FRAME_MAX_1B = 0x3F;
    private static final int FRAME_MAX_2B = 0x3FFF;
    private static final int FRAME_MAX_3B = 0x3FFFFF;

    private static final int KEY_BYTES = 32;
    private static final int NONCE_BYTES = 24;
    private static final int MAC_BYTES = 16;
    private static final int STREAM_HEADER_BYTES = 32;

    /** 服务器返回的登记状态 */
    private enum ProbeStatus { FREE, REGISTERED, LICENSE_MISMATCH, UNKNOWN }

    /**
     * Holds the server's verdict together with the peer_pk it reported. peerPk is only ever set
     * for REGISTERED.
     */
    private static final class ProbeResult {
        final ProbeStatus status;
        final byte[] peerPk;

        ProbeResult(ProbeStatus status, byte[] peerPk) {
            this.status = status;
            this.peerPk = peerPk;
        }

        /** 是否已有人登记 */
        boolean isRegistered() {
            return status == ProbeStatus.REGISTERED;
        }

        /** 登记者是否就是本机（peerPk 与本机公钥一致） */
        boolean registeredByOurKey(byte[] ourPk) {
            return peerPk != null && ourPk != null && Arrays.equals(peerPk, ourPk);
        }

        /** 登记者是否为其他机器（这种才是真的 ID 撞了，需要换下一个） */
        boolean registeredByOtherMachine(byte[] ourPk) {
            return isRegistered() && peerPk != null && ourPk != null && !Arrays.equals(peerPk, ourPk);
        }
    }

    private RustDeskIdentity() {
    }

    /** 确保密码与自定义主ID已写入（幂等）。返回 true 表示本次有改动。 */
    public static boolean ensureIdentity() {
        boolean changed = false;
        try {
            File toml = rustdeskToml();
            // Without a config directory nothing is written and the call reports no change.
            if (toml == null) {
                return false;
            }
            // |= is used rather than || so that the ID step still runs after the password was
            // written.
            changed |= ensurePassword(toml);
            // 确保固定远程 ID
            changed |= ensureAssignedId(toml);
        } catch (Exception e) {
            // 身份配置失败仅记录日志
            logger.warn("RustDesk 身份配置失败: " + describe(e));
        }
        return changed;
    }

    /**
     * 启动 RustDesk 客户端后调用，向注册服务器发送 PunchHole 探测，校验已分配 ID 是否已登记。
     * 最多探测三次，间隔 3 秒，都未登记则累计一次失败；达到阈值后回退默认 ID。
     *
     * @param killFailed 旧客户端进程是否未能结束
     * @return 用于告警提示的问题说明；返回 null 表示校验通过或不需要提示
     */
    public static String verifyAfterStart(boolean killFailed) {
        String assigned = ConfigProperties.getString(KEY_ASSIGNED_ID, "").trim();
        if (assigned.isEmpty()) {
            // 尚未尝试分配固定 ID，放行
            return null;
        }
        if (killFailed) {
            // 旧进程未结束,本次未真正启动新客户端,跳过校验以免误判
            logger.warn("旧 RustDesk 进程未结束，跳过ID登记校验（保留已分配ID " + assigned + "，下次点击远程时重试）");
            return null;
        }

        // 给 RustDesk 客户端留出初始化与注册时间
        sleep(5000);

        // 最多探测三次，间隔 3 秒，防抖。只要任一次命中就算通过。
        for (int i = 0; i < 3; i++) {
            ProbeResult r = probeId(assigned);
            if (r.isRegistered()) {
                logger.info("RustDesk 远程ID已在服务器登记: " + assigned);
                ConfigProperties.setString(KEY_VERIFY_FAIL_COUNT, "");
                return null;
            } else if (r.status != ProbeStatus.FREE) {
                // LICENSE_MISMATCH / UNKNOWN 非服务器否决,不累计失败次数
                logger.warn("RustDesk 远程ID登记状态探测异常(" + r.status + ")，本次不计失败: " + assigned);
                // Returns without resetting or incrementing the count, so an earlier failure count
                // carries over to the next call.
                return null;
            }
            logger.info("RustDesk 远程ID尚未登记，等待客户端注册(" + (i + 1) + "/3): " + assigned);
            sleep(3000);
        }

        // 连续三次登记校验失败：此时才累计一次。达到阈值再判定为服务器不支持自定义固定ID,从而回退默认ID。
        int fails = parseCount(ConfigProperties.getString(KEY_VERIFY_FAIL_COUNT, "")) + 1;
        ConfigProperties.setString(KEY_VERIFY_FAIL_COUNT, String.valueOf(fails));
        if (fails < VERIFY_FAIL_LIMIT) {
            // 偶发失败,保留已分配ID,下次点击远程时重试
            logger.warn("RustDesk 远程ID登记校验未通过(" + fails + "/" + VERIFY_FAIL_LIMIT
                    + ")，保留已分配ID " + assigned + "，下次点击远程时重试");
            return null;
        }

        // 达阈值:判定服务器不支持,汇报问题并回退默认ID
        try {
            File toml = rustdeskToml();
            if (toml != null) {
                // 删除根级 id / enc_id
                removeRootKeys(toml, "id", "enc_id");
            }
            ConfigProperties.setString(KEY_CUSTOM_ID_DISABLED, "fallback");
            ConfigProperties.setString(KEY_ASSIGNED_ID, "");
            ConfigProperties.setString(KEY_ASSIGNED_ENC, "");
            ConfigProperties.setString(KEY_VERIFY_FAIL_COUNT, "");
            logger.error("连续 " + fails + " 次登记失败，服务器未登记自定义远程ID(可能是旧版hbbs)，已回退为默认ID；"
                    + "升级服务器后可删除配置项 " + KEY_CUSTOM_ID_DISABLED + " 重新启用");
            return "远程ID自动分配失败（服务器不支持），已回退默认ID";
        } catch (Exception e) {
            logger.warn("RustDesk 自定义远程ID回退失败: " + describe(e));
            return null;
        }
    }

    /** 确保根级 password 存在；缺失时以默认密码写入。 */
    private static boolean ensurePassword(File toml) {
        String stored = readRootValue(toml, "password");
        // Any existing non-empty password is left untouched, whatever its format.
        if (stored != null && !stored.isEmpty()) {
            return false;
        }
        String password = ConfigProperties.getString(KEY_DEFAULT_PASSWORD, DEFAULT_PASSWORD);
        if (password == null || password.trim().isEmpty()) {
            password = DEFAULT_PASSWORD;
        }
        try {
            String salt = readRootValue(toml, "salt");
            if (salt == null || salt.isEmpty()) {
                salt = randomSalt();
                // The salt is written before the public key check, so a skipped attempt leaves a
                // salt that the next attempt reuses.
                upsertRootKeys(toml, kv("salt", salt));
                logger.info("RustDesk 已生成密码盐值");
            }
            // 密码哈希: "00" + Base64(SHA256(password + salt))
            byte[] h1 = sha256(password.trim().getBytes(StandardCharsets.UTF_8),
                    salt.getBytes(StandardCharsets.UTF_8));
            String hashed = "00" + Base64.getEncoder().encodeToString(h1);
            byte[] pk = readPublicKey(toml);
            if (pk == null) {
                // 公钥尚未生成 → 本次跳过，下次再试。
                logger.warn("RustDesk 公钥尚未生成，本次跳过密码写入（下次点击远程时重试）");
                return false;
            }
            byte[] sealed = secretboxSeal(hashed.getBytes(StandardCharsets.UTF_8), pk);
            String storage = "01" + Base64.getEncoder().encodeToString(sealed);
            upsertRootKeys(toml, kv("password", storage));
            logger.info("RustDesk 默认固定密码已写入");
            return true;
        } catch (Exception e) {
            logger.warn("RustDesk 默认密码写入失败: " + describe(e));
        }
        return false;
    }

    /**
     * 确保根级 enc_id 有值且与记录的一致,不一致则按门店编号+流水写入并记录。
     *
     * <ul>
     *   <li><b>已有记录且本机 enc_id 一致</b>：直接返回，不探测、不写盘。</li>
     *   <li><b>已有明文 id</b>：只同步记录，不动配置。</li>
     *   <li><b>已有记录的 ID</b>：探测登记状态；未被其他机器占用则重新写入，探测异常则沿用。</li>
     *   <li><b>其他情况</b>：按门店编号+三位流水号逐个探测，写入第一个空闲编号。</li>
     * </ul>
     */
    private static boolean ensureAssignedId(File toml) {
        try {
            // 回退标记为 true 时清除并重新分配；其他非空值则跳过分配
            String disabled = ConfigProperties.getString(KEY_CUSTOM_ID_DISABLED, "").trim();
            // "true" is the marker older versions wrote; it is cleared and allocation retried on
            // the next ensureIdentity call. Any other non-empty value, including the one
            // verifyAfterStart writes, keeps allocation off for good.
            if (!disabled.isEmpty()) {
                if (!"true".equals(disabled)) {
                    return false;
                }
                ConfigProperties.setString(KEY_CUSTOM_ID_DISABLED, "");
                logger.info("检测到旧版本的远程ID回退标记，已清除并重新尝试分配");
            }

            String storeCode = getStoreCode();
            if (storeCode == null) {
                logger.info("未获取到门店编号，跳过远程ID分配（可配置 rustdesk.store.code 手工指定）");
                return false;
            }

            String assigned = ConfigProperties.getString(KEY_ASSIGNED_ID, "").trim();
            String assignedEnc = ConfigProperties.getString(KEY_ASSIGNED_ENC, "").trim();
            String currentEnc = readRootValue(toml, "enc_id");

            // 快速路径：已有已分配 ID 且 enc_id 一致 -> 直接放行
            if (!assigned.isEmpty() && !assignedEnc.isEmpty() && assignedEnc.equals(currentEnc)) {
                return false;
            }

            String plainId = readRootValue(toml, "id");
            // An existing plain root id takes precedence over allocation: it is only recorded, and
            // no enc_id is written while it exists.
            if (plainId != null && !plainId.isEmpty()) {
                // 已有明文ID:只同步记录不动配置
                if (!plainId.equals(assigned)) {
                    ConfigProperties.setString(KEY_ASSIGNED_ID, plainId);
                    logger.info("RustDesk 远程ID待生效: " + plainId);
                }
                return false;
            }

            // enc_id 与记录不一致:探测已分配ID的登记状态
            if (!assigned.isEmpty()) {
                if (isFastPathMatch(assigned, assignedEnc, currentEnc)) {
                    // 记录与本机 enc_id 一致，无需重写
                    return false;
                }
                ProbeResult r = probeId(assigned);
                byte[] ourPk = readPublicKey(toml);
                // This requires both a peer_pk from the server and a readable local public key; if
                // either is missing, the ID is treated as ours. When true, control falls through
                // to the candidate scan starting again at suffix 001.
                if (r.registeredByOtherMachine(ourPk)) {
                    // 真的被别的机器占用
                    logger.info("RustDesk 远程ID " + assigned + " 已被其他设备占用（公钥不一致），尝试下一个编号");
                } else if (r.status == ProbeStatus.LICENSE_MISMATCH || r.status == ProbeStatus.UNKNOWN) {
                    // 探测异常时沿用已分配ID
                    logger.warn("RustDesk 远程ID状态探测异常(" + r.status + ")，沿用已分配ID: " + assigned);
                    return false;
                } else {
                    // FREE 或未能判定为其他机器登记 -> 重新写入 enc_id。
                    if (r.isRegistered()) {
                        logger.info("RustDesk 远程ID " + assigned + " 在服务器仍有登记，重新写入客户端并等待注册生效");
                    }
                    if (tryClaim(toml, assigned)) {
                        return true;
                    }
                    return false;
                }
            }

            // ------------------ 按门店编号+三位流水号探测可用固定ID ------------------
            int claimed = 0;
            // claimed grows on every pass, so only suffixes 001 to 050 are ever probed.
            for (int i = 1; i <= 999 && claimed < MAX_PROBE_CANDIDATES; i++) {
                String candidate = storeCode + String.format("%03d", i);
                // All candidates share the store code and length, so the first failing check means
                // every one would fail. A two-character code such as "AB" gives "AB001", five
                // characters, which is below ID_MIN_LEN.
                if (!isValidCandidate(candidate)) {
                    // 候选不满足服务器要求 → 放弃分配
                    logger.error("远程ID候选 " + candidate + " 不满足服务器要求（" + ID_MIN_LEN + "~" + ID_MAX_LEN + "位，字母/数字/下划线/连字符），跳过远程ID分配");
                    return false;
                }
                claimed++;
                ProbeResult r = probeId(candidate);
                if (r.status == ProbeStatus.FREE) {
                    // FREE：可写入 enc_id 落地固定ID
                    if (tryClaim(toml, candidate)) {
                        logger.info("RustDesk 远程ID已分配: " + candidate + "（门店编号 " + storeCode + "）");
                        return true;
                    }
                    return false;
                } else if (r.status == ProbeStatus.LICENSE_MISMATCH || r.status == ProbeStatus.UNKNOWN) {
                    // 状态异常,不尝试下一个编号
                    logger.warn("RustDesk 远程ID探测异常(" + r.status + ")，中止分配: " + candidate);
                    return false;
                }
                // Every REGISTERED candidate is skipped here, even one held by this machine's own
                // key.
                logger.info("RustDesk 远程ID " + candidate + " 已被占用，尝试下一个编号");
            }
            logger.error("RustDesk 远程ID分配失败：候选编号已用尽");
            return false;
        } catch (Exception e) {
            logger.warn("RustDesk 远程ID分配失败: " + describe(e));
            return false;
        }
    }

    /**
     * 将指定ID作为固定远程ID写入enc_id并持久化记录
     */
    private static boolean tryClaim(File toml, String id) {
        try {
            byte[] pk = readPublicKey(toml);
            if (pk == null) {
                // 公钥缺失:本次不写 enc_id
                logger.info("RustDesk 公钥尚未生成（客户端未运行过），本次跳过ID写入，下次点击远程时重试");
                return false;
            }
            byte[] sealed = secretboxSeal(id.getBytes(StandardCharsets.UTF_8), pk);
            String enc = "00" + Base64.getEncoder().encodeToString(sealed);
            // enc_id is written before the plain id is removed, so a failure in between leaves
            // both keys rather than neither.
            upsertRootKeys(toml, kv("enc_id", enc));
            // 写入 enc_id 后删除根级明文 id
            removeRootKeys(toml, "id");
            // The record is stored only after both file writes succeed. The stored enc string is
            // what the fast path later compares with the file.
            ConfigProperties.setString(KEY_ASSIGNED_ID, id);
            ConfigProperties.setString(KEY_ASSIGNED_ENC, enc);
            return true;
        } catch (Exception e) {
            logger.warn("RustDesk 远程ID写入失败: " + describe(e));
            return false;
        }
    }

    /** 快速路径:记录的自定义ID与当前 enc_id 均非空且一致 -> 无需重写 */
    private static boolean isFastPathMatch(String assigned, String assignedEnc, String currentEnc) {
        return !assigned.isEmpty() && !assignedEnc.isEmpty() && assignedEnc.equals(currentEnc);
    }

    /** 候选编号是否满足服务器要求(长度 {@code ID_MIN_LEN}~{@code ID_MAX_LEN} 且字符为字母/数字/下划线/连字符) */
    private static boolean isValidCandidate(String candidate) {
        return candidate.length() >= ID_MIN_LEN
                && candidate.length() <= ID_MAX_LEN
                && ID_PATTERN.matcher(candidate).matches();
    }

    /** 门店编号:优先取手工配置项，否则取当前会话门店的 code。获取不到返回 null。 */
    private static String getStoreCode() {
        // 优先手工配置
        String manual = ConfigProperties.getString(KEY_STORE_CODE, "");
        if (!isBlank(manual)) {
            return manual.trim();
        }
        // 配置项留空时取当前会话门店的 code
        try {
            Session session = Session.currentSession();
            if (session == null || session.getShopEntity() == null) {
                return null;
            }
            String code = session.getShopEntity().getCode();
            if (isBlank(code)) {
                return null;
            }
            return code.trim();
        } catch (Throwable e) {
            return null;
        }
    }

    /** 对注册服务器发起 PunchHole 探测，返回状态 + 服务器回报的 peer_pk。 */
    private static ProbeResult probeId(String id) {
        String endpoint = RustDeskConfig.rendezvousEndpoint();
        int colon = endpoint.lastIndexOf(':');
        // The port is whatever follows the last colon. A missing or unparseable port falls back to
        // 21116, and a leading colon leaves the whole string as the host.
        String host = colon > 0 ? endpoint.substring(0, colon) : endpoint;
        int port = colon > 0 ? parsePort(endpoint.substring(colon + 1)) : 21116;

        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 4000);
            // Connecting may take up to 4 seconds and each blocking read up to 5 seconds, so one
            // probe can last about 9 seconds or more.
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write(frame(buildPunchHoleRequest(id, RustDeskConfig.getKey())));
            out.flush();
            byte[] resp = readFrame(socket.getInputStream());
            if (resp == null) {
                return new ProbeResult(ProbeStatus.UNKNOWN, null);
            }
            return classifyPunchHoleResponse(resp);
        } catch (Exception e) {
            // 连接或协议异常视为 UNKNOWN，不判失败
            logger.warn("RustDesk 注册服务器探测失败 " + host + ":" + port + " -> " + e.getMessage());
            return new ProbeResult(ProbeStatus.UNKNOWN, null);
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** 解析 PunchHoleResponse：有 socket_addr 或失败码非 0 且非 3 视为已登记，同时收集 peer_pk(field 2)。 */
    private static ProbeResult classifyPunchHoleResponse(byte[] message) {
        // RendezvousMessage 第 11 字段为 PunchHoleResponse
        byte[] inner = field(message, 11);
        if (inner == null) {
            return new ProbeResult(ProbeStatus.UNKNOWN, null);
        }
        boolean hasSocketAddr = false;
        byte[] peerPk = null;
        Long failure = null;
        int[] pos = {0};
        while (pos[0] < inner.length) {
            long[] tag = readTag(inner, pos);
            if (tag == null) {
                return new ProbeResult(ProbeStatus.UNKNOWN, null);
            }
            int fieldNo = (int) (tag[0] >>> 3);
            int wireType = (int) (tag[0] & 7);
            if (wireType == 0) {
                Long v = readVarint(inner, pos);
                if (v == null) {
                    return new ProbeResult(ProbeStatus.UNKNOWN, null);
                }
                if (fieldNo == 3) {
                    failure = v;
                }
            } else if (wireType == 2) {
                Long len = readVarint(inner, pos);
                if (len == null || len < 0 || pos[0] + len.intValue() > inner.length) {
                    return new ProbeResult(ProbeStatus.UNKNOWN, null);
                }
                if (fieldNo == 1) {
                    hasSocketAddr = true;
                } else if (fieldNo == 2) {
                    // If peer_pk appears more than once, the last occurrence wins.
                    peerPk = Arrays.copyOfRange(inner, pos[0], pos[0] + len.intValue());
                }
                pos[0] += len.intValue();
            } else {
                return new ProbeResult(ProbeStatus.UNKNOWN, null);
            }
        }
        // 有 socket_addr(field 1) => 已登记
        if (hasSocketAddr) {
            return new ProbeResult(ProbeStatus.REGISTERED, peerPk);
        }
        // A missing failure field counts as 0, because protobuf omits zero-valued fields. An empty
        // PunchHoleResponse therefore reads as FREE.
        long f = failure == null ? 0 : failure;
        if (f == 0) {
            return new ProbeResult(ProbeStatus.FREE, null);
        }
        if (f == 3) {
            // 失败码 3：key 不匹配
            return new ProbeResult(ProbeStatus.LICENSE_MISMATCH, null);
        }
        // 其他非 0 失败码也视为已登记
        return new ProbeResult(ProbeStatus.REGISTERED, peerPk);
    }

    /** 构造仅填 id(=1) 与 licence_key(=3) 的 PunchHoleRequest。 */
    private static byte[] buildPunchHoleRequest(String id, String licenceKey) throws IOException {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        writeStringField(inner, 1, id);
        if (licenceKey != null && !licenceKey.isEmpty()) {
            writeStringField(inner, 3, licenceKey);
        }
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        // 0x42 is (8 << 3) | 2, that is field 8 with wire type 2.
        msg.write(0x42); // RendezvousMessage field 8(PunchHoleRequest), length-delimited
        writeVarint(msg, inner.size());
        msg.write(inner.toByteArray());
        return msg.toByteArray();
    }

    /** 读取 TOML 根级单值；遇到节头即停止。 */
    private static String readRootValue(File toml, String key) {
        if (!toml.isFile()) {
            return null;
        }
        try {
            for (String line : Files.readAllLines(toml.toPath(), StandardCharsets.UTF_8)) {
                String t = line.trim();
                // In TOML, root keys precede the first section header, so the first header ends
                // the search. A key of the same name inside a section is never returned.
                if (RustDeskConfig.isSectionLine(line)) {
                    return null;
                }
                if (RustDeskConfig.isKeyLine(line, key)) {
                    int eq = t.indexOf('=');
                    return RustDeskConfig.unquote(t.substring(eq + 1));
                }
            }
        } catch (Exception e) {
            logger.warn("读取 RustDesk 配置失败: " + describe(e));
        }
        return null;
    }

    private static void upsertRootKeys(File toml, Map<String, String> kv) throws IOException {
        File parent = toml.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("配置目录创建失败: " + parent);
        }
        List<String> lines = new ArrayList<String>();
        if (toml.isFile()) {
            File bak = new File(parent, toml.getName() + ".bak");
            // The backup is overwritten on every write, so it holds only the state before the
            // latest change.
            Files.copy(toml.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
            lines.addAll(Files.readAllLines(toml.toPath(), StandardCharsets.UTF_8));
        }
        int firstSection = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (RustDeskConfig.isSectionLine(lines.get(i))) {
                firstSection = i;
                break;
            }
        }
        int rootEnd = firstSection < 0 ? lines.size() : firstSection;
        // New keys go right after the last non-blank root line, which keeps any blank lines before
        // the first section. For the lines "a = 1", "", "[options]", insertAt is 1.
        int insertAt = 0;
        for (int i = 0; i < rootEnd; i++) {
            if (!lines.get(i).trim().isEmpty()) {
                insertAt = i + 1;
            }
        }
        List<String[]> pending = new ArrayList<String[]>();
        for (Map.Entry<String, String> e : kv.entrySet()) {
            String quoted = "'" + e.getValue().replace("'", "''") + "'";
            String newLine = e.getKey() + " = " + quoted;
            boolean replaced = false;
            // Only root lines are searched; the first match is replaced and any later duplicate is
            // left as is.
            for (int i = 0; i < rootEnd; i++) {
                if (RustDeskConfig.isKeyLine(lines.get(i), e.getKey())) {
                    lines.set(i, newLine);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                pending.add(new String[]{newLine});
            }
        }
        // Added keys keep the map's iteration order, which kv fixes through LinkedHashMap.
        for (String[] line : pending) {
            lines.add(insertAt, line[0]);
            insertAt++;
        }
        Files.write(toml.toPath(), lines, StandardCharsets.UTF_8);
    }

    /** 删除 TOML 中指定键的行(节头行除外)，写回前先备份。 */
    private static void removeRootKeys(File toml, String... keys) throws IOException {
        if (!toml.isFile()) {
            return;
        }
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(toml.toPath(), StandardCharsets.UTF_8)) {
            boolean drop = false;
            // Matching key lines are dropped in every section, not only the root, and every
            // duplicate goes.
            for (String key : keys) {
                if (!RustDeskConfig.isSectionLine(line)
                        && RustDeskConfig.isKeyLine(line, key)) {
                    drop = true;
                    break;
                }
            }
            if (!drop) {
                lines.add(line);
            }
        }
        // The file is backed up and rewritten even when no line matched.
        File bak = new File(toml.getParentFile(), toml.getName() + ".bak");
        Files.copy(toml.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(toml.toPath(), lines, StandardCharsets.UTF_8);
    }

    private static File rustdeskToml() {
        File dir = RustDeskConfig.userConfigDir();
        return dir == null ? null : new File(dir, "RustDesk.toml");
    }

    /** 从 RustDesk.toml 中提取 key_pair=[secret, public] 的 public 段。 */
    private static byte[] readPublicKey(File toml) {
        if (!toml.isFile()) {
            return null;
        }
        try {
            String content = new String(Files.readAllBytes(toml.toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile(
                    "key_pair\\s*=\\s*\\[\\s*\\[([^\\]]*)\\]\\s*,\\s*\\[([^\\]]*)\\]").matcher(content);
            if (!m.find()) {
                return null;
            }
            // Group 2 is the second bracket of key_pair. Each comma-separated decimal is cast to a
            // byte, so 255 becomes -1, and a non-numeric entry lands in the catch and yields null.
            String[] parts = m.group(2).split(",");
            byte[] pk = new byte[parts.length];
            int n = 0;
            for (String p : parts) {
                String t = p.trim();
                if (!t.isEmpty()) {
                    pk[n++] = (byte) Integer.parseInt(t);
                }
            }
            return n == KEY_BYTES ? Arrays.copyOf(pk, n) : (n > 0 ? Arrays.copyOf(pk, n) : null);
        } catch (Exception e) {
            logger.warn("解析 RustDesk 公钥失败: " + describe(e));
            return null;
        }
    }

    // ---------------- Framed 传输 ----------------

    private static byte[] frame(byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = payload.length;
        if (len <= FRAME_MAX_1B) {
            // The low two bits of the first header byte hold the header length minus one, and the
            // payload length sits above them. A 100-byte payload gives (100 << 2) | 1 = 0x191,
            // sent as 0x91 0x01.
            out.write(len << 2);
        } else if (len <= FRAME_MAX_2B) {
            int v = (len << 2) | 0x01;
            out.write(v & 0xFF);
            out.write((v >>> 8) & 0xFF);
        } else if (len <= FRAME_MAX_3B) {
            int v = (len << 2) | 0x02;
            out.write(v & 0xFF);
            out.write((v >>> 8) & 0xFF);
            out.write((v >>> 16) & 0xFF);
        } else {
            int v = (len << 2) | 0x03;
            out.write(v & 0xFF);
            out.write((v >>> 8) & 0xFF);
            out.write((v >>> 16) & 0xFF);
            out.write((v >>> 24) & 0xFF);
        }
        out.write(payload);
        return out.toByteArray();
    }

    /** 读取一帧；EOF 返回 null。 */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b0 = in.read();
        if (b0 < 0) {
            return null;
        }
        int headLen = (b0 & 0x03) + 1;
        // The two size bits stay in n until every header byte is merged, and are then shifted out.
        int n = b0 & 0xFF;
        for (int i = 1; i < headLen; i++) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            n |= (b << (8 * i));
        }
        n >>>= 2;
        // 按实际收到的数据逐块累积，不按帧头声明的长度一次性分配
        byte[] chunk = new byte[Math.min(n, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = n;
        while (remaining > 0) {
            int r = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (r < 0) {
                return null;
            }
            buf.write(chunk, 0, r);
            remaining -= r;
        }
        return buf.toByteArray();
    }

    // ---------------- 极简 protobuf ----------------

    private static void writeStringField(ByteArrayOutputStream out, int fieldNo, String value)
            throws IOException {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        writeVarint(out, (fieldNo << 3) | 2);
        writeVarint(out, data.length);
        out.write(data);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        long v = value;
        while (true) {
            if ((v & ~0x7FL) == 0) {
                out.write((int) v);
                return;
            }
            // Seven bits per byte, low group first, with the high bit set on every byte but the
            // last; 300 becomes 0xAC 0x02.
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
    }

    private static long[] readTag(byte[] data, int[] pos) {
        Long tag = readVarint(data, pos);
        return tag == null ? null : new long[]{tag};
    }

    private static Long readVarint(byte[] data, int[] pos) {
        long result = 0;
        int shift = 0;
        // At most ten bytes are read. A longer or truncated varint yields null, which every caller
        // treats as a malformed message.
        while (shift < 64) {
            if (pos[0] >= data.length) {
                return null;
            }
            byte b = data[pos[0]++];
            result |= ((long) (b & 0x7F)) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        return null;
    }

    /** 在长度限定字节序列中取指定 field(length-delimited)，找不到返回 null。 */
    private static byte[] field(byte[] message, int fieldNo) {
        int[] pos = {0};
        while (pos[0] < message.length) {
            long[] tag = readTag(message, pos);
            if (tag == null) {
                return null;
            }
            int f = (int) (tag[0] >>> 3);
            int wt = (int) (tag[0] & 7);
            if (wt == 0) {
                Long v = readVarint(message, pos);
                if (v == null) {
                    return null;
                }
            } else if (wt == 2) {
                Long len = readVarint(message, pos);
                if (len == null || len < 0 || pos[0] + len.intValue() > message.length) {
                    return null;
                }
                if (f == fieldNo) {
                    return Arrays.copyOfRange(message, pos[0], pos[0] + len.intValue());
                }
                pos[0] += len.intValue();
            } else {
                return null;
            }
        }
        return null;
    }

    // ---------------- secretbox ----------------

    /** 产出格式：1 字节版本(=1) + 24 字节 nonce + 16 字节 MAC + 密文(XSalsa20-Poly1305)。 */
    private static byte[] secretboxSeal(byte[] data, byte[] key32) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] nonce = new byte[NONCE_BYTES];
        random.nextBytes(nonce);
        // XSalsa20: the first 16 nonce bytes derive a subkey through HSalsa20, and the last 8 go
        // into the Salsa20 state. The nonce must stay exactly 24 bytes.
        byte[] subkey = hsalsa20(key32, Arrays.copyOf(nonce, 16));
        byte[] nonce8 = Arrays.copyOfRange(nonce, 16, NONCE_BYTES);
        // The first 32 keystream bytes become the one-time Poly1305 key and the data is XORed from
        // byte 32 on. The stream must therefore cover 32 plus the data length, rounded up to 64.
        // For 46 bytes that is (32 + 46 + 63) / 64 = 2 blocks, or 128 bytes.
        int blocks = (STREAM_HEADER_BYTES + data.length + 63) / 64;
        byte[] stream = new byte[blocks * 64];
        for (int i = 0; i < blocks; i++) {
            salsa20Block(subkey, nonce8, i, stream, i * 64);
        }
        byte[] out = new byte[MAC_BYTES + data.length];
        for (int i = 0; i < data.length; i++) {
            out[MAC_BYTES + i] = (byte) (data[i] ^ stream[STREAM_HEADER_BYTES + i]);
        }
        // The tag covers only the ciphertext and is then placed ahead of it. The result is 1 + 24
        // + 16 + n bytes, so a 46-byte input seals to 87 bytes.
        byte[] tag = poly1305(out, MAC_BYTES, data.length, Arrays.copyOf(stream, KEY_BYTES));
        System.arraycopy(tag, 0, out, 0, MAC_BYTES);
        byte[] payload = new byte[1 + NONCE_BYTES + out.length];
        payload[0] = 1;
        System.arraycopy(nonce, 0, payload, 1, NONCE_BYTES);
        System.arraycopy(out, 0, payload, 1 + NONCE_BYTES, out.length);
        return payload;
    }

    private static byte[] hsalsa20(byte[] key32, byte[] nonce16) {
        int[] x = salsaState(key32, nonce16, 0);
        // HSalsa20 puts nonce bytes 8 to 15 where Salsa20 keeps the block counter, replacing the
        // zero counter that salsaState set.
        x[8] = getIntLe(nonce16, 8);
        x[9] = getIntLe(nonce16, 12);
        for (int i = 0; i < 10; i++) {
            salsaDoubleRound(x);
        }
        // HSalsa20 outputs the diagonal and middle words without the feed-forward addition that
        // salsa20Block applies.
        int[] outWords = new int[]{x[0], x[5], x[10], x[15], x[6], x[7], x[8], x[9]};
        byte[] out = new byte[32];
        for (int i = 0; i < 8; i++) {
            putIntLe(out, i * 4, outWords[i]);
        }
        return out;
    }

    private static void salsa20Block(byte[] key32, byte[] nonce8, long counter, byte[] out, int outOff) {
        int[] x = salsaState(key32, nonce8, counter);
        int[] orig = x.clone();
        for (int i = 0; i < 10; i++) {
            salsaDoubleRound(x);
        }
        for (int i = 0; i < 16; i++) {
            putIntLe(out, outOff + i * 4, x[i] + orig[i]);
        }
    }

    /**
     * Only bytes 0 to 7 of the nonce are read here, so both the 8-byte Salsa20 nonce and the
     * 16-byte HSalsa20 input fit. The counter is split into a low word at 8 and a high word at 9.
     */
    private static int[] salsaState(byte[] key32, byte[] nonce16, long counter) {
        int[] x = new int[16];
        x[0] = 0x61707865;
        x[5] = 0x3320646e;
        x[10] = 0x79622d32;
        x[15] = 0x6b206574;
        for (int i = 0; i < 4; i++) {
            x[1 + i] = getIntLe(key32, i * 4);
            x[11 + i] = getIntLe(key32, 16 + i * 4);
        }
        x[6] = getIntLe(nonce16, 0);
        x[7] = getIntLe(nonce16, 4);
        x[8] = (int) counter;
        x[9] = (int) (counter >>> 32);
        return x;
    }

    private static void salsaDoubleRound(int[] x) {
        qround(x, 0, 4, 8, 12);
        qround(x, 5, 9, 13, 1);
        qround(x, 10, 14, 2, 6);
        qround(x, 15, 3, 7, 11);
        qround(x, 0, 1, 2, 3);
        qround(x, 5, 6, 7, 4);
        qround(x, 10, 11, 8, 9);
        qround(x, 15, 12, 13, 14);
    }

    private static void qround(int[] x, int a, int b, int c, int d) {
        x[b] ^= rotl(x[a] + x[d], 7);
        x[c] ^= rotl(x[b] + x[a], 9);
        x[d] ^= rotl(x[c] + x[b], 13);
        x[a] ^= rotl(x[d] + x[c], 18);
    }

    private static int rotl(int v, int n) {
        return (v << n) | (v >>> (32 - n));
    }

    /** BigInteger 版 Poly1305：key 前 16 字节为 r，后 16 字节为 s。 */
    private static byte[] poly1305(byte[] data, int off, int len, byte[] key32) throws Exception {
        byte[] rBytes = Arrays.copyOf(key32, 16);
        // Clamps r as Poly1305 requires: the top four bits of bytes 3, 7, 11 and 15 and the low
        // two bits of bytes 4, 8 and 12 are cleared.
        rBytes[3] &= 15;
        rBytes[7] &= 15;
        rBytes[11] &= 15;
        rBytes[15] &= 15;
        rBytes[4] &= ~3;
        rBytes[8] &= ~3;
        rBytes[12] &= ~3;
        BigInteger r = leToBig(rBytes);
        BigInteger s = leToBig(Arrays.copyOfRange(key32, 16, 32));
        BigInteger p = BigInteger.valueOf(2).pow(130).subtract(BigInteger.valueOf(5));
        BigInteger acc = BigInteger.ZERO;
        for (int pos = 0; pos < len; ) {
            int chunk = Math.min(16, len - pos);
            byte[] block = new byte[chunk + 1];
            System.arraycopy(data, off + pos, block, 0, chunk);
            // Each block gets a 0x01 byte appended, which adds 2^(8·chunk). This keeps a short
            // final block distinct from one padded with zeros.
            block[chunk] = 1;
            acc = acc.add(leToBig(block)).multiply(r).mod(p);
            pos += chunk;
        }
        acc = acc.add(s);
        // acc is below 2^130 and s below 2^128, so the sum fits in 17 bytes. Keeping the low 16
        // bytes gives the result mod 2^128.
        byte[] full = bigToLe(acc, 17);
        return Arrays.copyOf(full, MAC_BYTES);
    }

    private static BigInteger leToBig(byte[] le) {
        byte[] be = new byte[le.length];
        for (int i = 0; i < le.length; i++) {
            be[i] = le[le.length - 1 - i];
        }
        return new BigInteger(1, be);
    }

    private static byte[] bigToLe(BigInteger v, int len) {
        byte[] be = v.toByteArray();
        byte[] out = new byte[len];
        // Only low-order bytes are copied, which also drops any sign byte that toByteArray
        // prepends.
        for (int i = 0; i < be.length && i < len; i++) {
            int beIdx = be.length - 1 - i;
            if (beIdx >= 0) {
                out[i] = be[beIdx];
            }
        }
        return out;
    }

    private static int getIntLe(byte[] data, int off) {
        return (data[off] & 0xFF)
                | ((data[off + 1] & 0xFF) << 8)
                | ((data[off + 2] & 0xFF) << 16)
                | ((data[off + 3] & 0xFF) << 24);
    }

    private static void putIntLe(byte[] data, int off, int v) {
        data[off] = (byte) v;
        data[off + 1] = (byte) (v >>> 8);
        data[off + 2] = (byte) (v >>> 16);
        data[off + 3] = (byte) (v >>> 24);
    }

    // ---------------- 其他 ----------------

    private static byte[] sha256(byte[] password, byte[] salt) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(password);
        md.update(salt);
        return md.digest();
    }

    private static String randomSalt() {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(32);
        // Produces 32 characters drawn from a 36-symbol alphabet.
        for (int i = 0; i < 32; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static int parsePort(String raw) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (Exception e) {
            return 21116;
        }
    }

    private static int parseCount(String raw) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> kv(String key, String value) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(key, value);
        return map;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String describe(Exception e) {
        String message = e.getMessage();
        if (isBlank(message)) {
            return e.getClass().getSimpleName();
        }
        return e.getClass().getSimpleName() + ": " + message;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
