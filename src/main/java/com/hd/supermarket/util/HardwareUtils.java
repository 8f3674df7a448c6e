/*
 * Finds this machine's LAN IPv4 address and a disk serial number. getIpV4 scans enabled interfaces
 * that are neither loopback nor virtual and stores its result in the public IPV4 field, which
 * keeps its previous value when nothing is found. getListSerialNumber runs lsblk, falls back to
 * /etc/machine-id, and caches the outcome under the class lock, so the lookup runs at most once.
 */
package com.hd.supermarket.util;

import com.hd.supermarket.common.App;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本机硬件信息：局域网 IPv4 地址与硬盘序列号
 */
public class HardwareUtils {
    private static final Logger logger = LoggerFactory.getLogger(HardwareUtils.class);

    /**
     * 本机 IPv4；未取到前为 App.Server.SERVER_IP_INDEX
     */
    public static String IPV4 = App.Server.SERVER_IP_INDEX;

    /**
     * Matches an lsblk -P line for a non-removable (RM="0") whole disk with a non-empty serial;
     * the key order must follow -o TYPE,RM,SERIAL below. For example, TYPE="disk" RM="0"
     * SERIAL="ABC123" captures ABC123.
     */
    private static final Pattern LSBLK_DISK = Pattern.compile("TYPE=\"disk\" RM=\"0\" SERIAL=\"([^\"]+)\"");

    /**
     * null means not read yet; set once by getListSerialNumber.
     */
    private static String serialNumber;

    /**
     * 取本机已启用网卡的 IPv4（优先局域网地址）写入 IPV4
     */
    public static String getIpV4() {
        String found = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback() || nif.isVirtual()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && (found == null || address.isSiteLocalAddress())) {
                        found = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            logger.error("获取本机IP失败", e);
        }
        if (found != null) {
            // Only a found address overwrites IPV4, so a failed scan returns the earlier value.
            IPV4 = found;
        }
        return IPV4;
    }

    /**
     * 本机固定硬盘的序列号（lsblk），取不到时用 /etc/machine-id；都取不到返回空串
     */
    public static synchronized String getListSerialNumber() {
        if (serialNumber != null) {
            return serialNumber;
        }
        String serial = "";
        try {
            // Merging stderr means an error message just fails the pattern match below.
            Process process = new ProcessBuilder("lsblk", "-dnP", "-o", "TYPE,RM,SERIAL").redirectErrorStream(true).start();
            String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
            // The output has already been read to its end; waiting is bounded at 10 seconds.
            process.waitFor(10, TimeUnit.SECONDS);
            Matcher matcher = LSBLK_DISK.matcher(output);
            // find keeps only the first matching disk.
            if (matcher.find()) {
                serial = matcher.group(1).trim();
            }
        } catch (Exception e) {
            logger.warn("读取硬盘序列号失败: " + e.getMessage());
        }
        if (serial.isEmpty()) {
            try {
                File machineId = new File("/etc/machine-id");
                if (machineId.isFile()) {
                    serial = new String(Files.readAllBytes(machineId.toPath()), StandardCharsets.UTF_8).trim();
                }
            } catch (Exception e) {
                logger.warn("读取 machine-id 失败: " + e.getMessage());
            }
        }
        // An empty result is cached too, so later calls return "" without retrying.
        serialNumber = serial;
        return serialNumber;
    }
}
