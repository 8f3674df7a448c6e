/*
 * Finds a receipt printer that can be written to directly without a print driver on Windows, and
 * sends raw ESC/POS bytes to it. detectUsbReceiptPrinter runs probes in a fixed order: USBPRINT
 * interface paths, USB COM ports matched by name, by printer vendor ID or by serial bridge chip,
 * then a lone COM port, registered DeviceClasses links, and a lone LPT port. Each probe parses
 * `reg query` text obtained through execReg, and any device whose name matches an installed
 * non-virtual print queue is skipped. The chosen port and a paper-width label are cached in static
 * volatile fields for 30 seconds. sendToPort opens that port with Kernel32 and writes the bytes,
 * and hands anything that is not a device path, COM or LPT name to a named print queue instead.
 */
package com.hd.supermarket.printer;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbReceiptPrinter {

    private static final Logger log = LoggerFactory.getLogger(UsbReceiptPrinter.class);

    /**
     * Fixed ESC/POS command sequences written verbatim into output streams; encodeRaster starts
     * with INIT and ends with FEED and CUT, and sendDrawerKick sends INIT followed by both
     * drawer-kick sequences.
     */
    private static final byte[] INIT        = {0x1B, 0x40};
    private static final byte[] ALIGN_LEFT  = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER= {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    private static final byte[] BOLD_ON     = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF    = {0x1B, 0x45, 0x00};
    private static final byte[] SIZE_NORMAL = {0x1D, 0x21, 0x00};
    private static final byte[] SIZE_DOUBLE = {0x1D, 0x21, 0x11};
    private static final byte[] SIZE_WIDTH2 = {0x1D, 0x21, 0x10};
    private static final byte[] FEED        = {0x1B, 0x64, 0x01};
    private static final byte[] CUT         = {0x1D, 0x56, 0x42, 0x00};
    private static final byte[] DRAWER_KICK_PIN2 = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    private static final byte[] DRAWER_KICK_PIN5 = {0x1B, 0x70, 0x01, 0x19, (byte) 0xFA};

    private static final int LINE_WIDTH = 32;
    private static final int LINE_WIDTH_80 = 48;
    private static final String LINE_SEP = "--------------------------------";

    // Device interface class GUID of USB printers
    private static final String PRINTER_INTERFACE_GUID = "{28d78fad-5a12-11d1-ae5b-0000f803a8c2}";

    /**
     * Lowercase four-digit hex vendor IDs compared by exact string equality in isPrinterVid, so
     * entries must stay lowercase to match the lowercased VID parsed from registry keys.
     */
    private static final String[] PRINTER_VIDS = {
            "6868", "049f", "0416", "04b8", "0456", "0a5f", "1fc9"
    };
    /**
     * A device with one of these vendor IDs qualifies in the third detection pass only if its name
     * also contains "serial" and hits no exclude keyword.
     */
    private static final String[] SERIAL_CHIP_VIDS = {
            "1a86", "067b", "0403", "10c4", "1cf1"
    };
    /**
     * Substrings matched against lowercased names by isPrinterName, so entries must be lowercase;
     * the bare "58" entry is special-cased there so names that merely contain those digits do not
     * count.
     */
    private static final String[] PRINTER_KEYWORDS = {
            "pos", "printer", "thermal", "热敏", "收银", "小票", "打印机",
            "58mm", "58mmiii", "xprinter", "gprinter", "xp-", "gp-",
            "tsp", "hprt", "beiyang", "snbc", "58"
    };
    /**
     * Rejected by isExcludedName, which only the serial-chip pass of detection consults; the
     * name-based and vendor-ID passes ignore this list.
     */
    private static final String[] EXCLUDE_KEYWORDS = {
            "scan", "scanner", "scale", "weigh", "pole", "display", "led",
            "客显", "扫码", "秤", "钱箱", "cashdraw"
    };

    /**
     * Detection state shared across threads. Validity is judged by cachedTime alone, so a null
     * cachedPort (nothing found) is served from cache just like a real port. cachedType and
     * cachedUsbPort are also written inside detectUsbPrintDevicePath during detection, before the
     * final assignment.
     */
    private static volatile String cachedPort = null;
    private static volatile String cachedType = null;
    private static volatile long cachedTime = 0;
    private static volatile String cachedUsbPort = null;
    /**
     * A call 29 s after the last probe returns the cached port; a call at 30 s or later probes the
     * registry again.
     */
    private static final long CACHE_TTL_MS = 30000;

    /**
     * Static-only helper; no instances are created.
     */
    private UsbReceiptPrinter() {}

    /**
     * Maps a device name to the paper-width label used for templates. "58" wins when both digits
     * appear, so "POS-80 58mm" gives "58", "XP-80C" gives "80", and null or a name with neither
     * defaults to "58".
     */
    private static String detectTypeFromName(String name) {
        String lower = (name == null) ? "" : name.toLowerCase(Locale.ROOT);
        if (lower.contains("58")) return "58";
        if (lower.contains("80")) return "80";
        return "58";
    }

    /**
     * Returns a device path, COM or LPT name for a driverless printer, or null, stopping at the
     * first probe that hits. The blind fallbacks (lone COM, DeviceClasses link, lone LPT) only run
     * when no driver-backed queue exists, since otherwise a remaining port might belong to that
     * queue. An exception ends probing, but the partial result is still cached. A failed detection
     * also logs what USBPRINT, serial and LPT entries were seen.
     */
    public static String detectUsbReceiptPrinter() {
        long now = System.currentTimeMillis();
        // A cached null is returned too, so a printer plugged in right after a failed probe is
        // found only once the 30 s window has passed.
        if (cachedTime > 0 && now - cachedTime < CACHE_TTL_MS) {
            return cachedPort;
        }
        String port = null;
        String type = "58";
        try {
            List<String> installedPrinters = getNonVirtualInstalledPrinters();
            if (!installedPrinters.isEmpty()) {
                log.info("免驱打印检测: 已安装驱动打印机(将从免驱候选中剔除): {}", installedPrinters);
            } else {
                log.info("免驱打印检测: 未检测到已安装的打印机驱动，全部端口均可作为免驱候选");
            }

            // Uppercase names of USB-backed COM ports currently in the serial device map. Each
            // serial pass below requires a candidate's PortName to be in this set, so a PortName
            // recorded for a device with no current SERIALCOMM entry is not picked.
            Set<String> activeComs = new HashSet<String>(querySerialComm());

            if (port == null) {
                // When this probe finds a path it has already set cachedType, which is copied here
                // so the width survives the final cache write below.
                port = detectUsbPrintDevicePath(installedPrinters);
                if (port != null && cachedType != null) {
                    type = cachedType;
                }
            }

            // The USB device list is loaded only when the USBPRINT probe found nothing; the later
            // passes reuse it and run only while port is still null.
            List<UsbDevice> devices = null;
            if (port == null) {
                devices = queryUsbDevices();
                // First pass: a printer-like friendly name on an active COM port.
                for (UsbDevice d : devices) {
                    if (isPrinterName(d.friendlyName) && isValidPort(d.portName)
                            && activeComs.contains(d.portName.toUpperCase(Locale.ROOT))
                            && !nameMatchesInstalled(d.friendlyName, installedPrinters)) {
                        port = d.portName; type = detectTypeFromName(d.friendlyName); break;
                    }
                }
            }
            // Second pass: a known printer vendor ID, whatever the name.
            if (port == null) {
                for (UsbDevice d : devices) {
                    if (isPrinterVid(d.vid) && isValidPort(d.portName)
                            && activeComs.contains(d.portName.toUpperCase(Locale.ROOT))
                            && !nameMatchesInstalled(d.friendlyName, installedPrinters)) {
                        port = d.portName; type = detectTypeFromName(d.friendlyName); break;
                    }
                }
            }
            // Third pass: a serial bridge chip whose name says serial and names no other
            // peripheral.
            if (port == null) {
                for (UsbDevice d : devices) {
                    if (isSerialChipVid(d.vid) && isUsbSerialName(d.friendlyName) && isValidPort(d.portName)
                            && !isExcludedName(d.friendlyName)
                            && activeComs.contains(d.portName.toUpperCase(Locale.ROOT))
                            && !nameMatchesInstalled(d.friendlyName, installedPrinters)) {
                        port = d.portName; type = detectTypeFromName(d.friendlyName); break;
                    }
                }
            }
            // The only USB COM port is picked blind, and only when no queues are installed; with
            // two or more ports nothing is guessed.
            if (port == null) {
                if (!installedPrinters.isEmpty()) {
                    log.info("免驱打印检测: 系统存在已安装打印机驱动 {}，无法确认剩余COM口驱动状态，跳过盲选兜底",
                            installedPrinters);
                } else {
                    List<String> allComs = querySerialComm();
                    if (allComs.size() == 1) {
                        port = allComs.get(0);
                    } else if (allComs.size() > 1) {
                        log.info("免驱打印检测: 未识别到USB热敏打印机，串口较多({}), 不自动盲选", allComs);
                    }
                }
            }
            // Next, any openable USB printer interface link registered under the printer GUID.
            if (port == null && installedPrinters.isEmpty()) {
                port = detectDeviceClassPrinterLink();
            }
            // Last resort: a single parallel port; with several LPT ports none is chosen.
            if (port == null && installedPrinters.isEmpty()) {
                List<String> lpts = queryLptPorts();
                if (lpts.size() == 1) {
                    port = lpts.get(0);
                    log.info("免驱打印检测: 无USB设备记录，唯一LPT并口 {} 作为免驱候选", port);
                } else if (lpts.size() > 1) {
                    log.info("免驱打印检测: 存在多个LPT并口 {}，无法确认目标，不自动盲选", lpts);
                }
            }
        } catch (Exception e) {
            // port keeps whatever a probe set before the exception, and that value is still cached
            // below.
            log.warn("免驱打印检测异常: {}", e.getMessage());
        }
        cachedPort = port;
        // cachedType is cleared when nothing was found, keeping it paired with cachedPort.
        cachedType = (port != null) ? type : null;
        cachedTime = now;
        if (port != null) {
            log.info("免驱打印检测: 识别到USB热敏小票打印机({}mm)，端口 {}", type, port);
        } else {
            log.info("免驱打印检测: 未检测到USB热敏小票打印机");
            // Diagnostics only; errors here are logged and do not change the returned null.
            try {
                List<UsbPrintDevice> prints = queryUsbPrintDevices();
                if (!prints.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (UsbPrintDevice p : prints) {
                        if (sb.length() > 0) sb.append(", ");
                        sb.append(p.friendlyName)
                                .append("(父前缀=").append(p.parentPrefix)
                                .append(",端口=").append(p.portName).append(")");
                    }
                    log.info("免驱打印检测诊断: USBPRINT设备: {}", sb);
                } else {
                    log.info("免驱打印检测诊断: 无USBPRINT设备记录（打印机未连接或非USB打印机类设备）");
                }
                List<String> coms = querySerialComm();
                log.info("免驱打印检测诊断: USB串口表(VCP/USBSER): {}", coms.isEmpty() ? "无" : coms);
                List<String> lpts = queryLptPorts();
                log.info("免驱打印检测诊断: LPT并口: {}", lpts.isEmpty() ? "无" : lpts);
            } catch (Exception e) {
                log.info("免驱打印检测诊断异常: {}", e.getMessage());
            }
        }
        return port;
    }

    /**
     * Writes INIT and both drawer-kick sequences (PIN2 and PIN5) in a single sendToPort call to
     * the port the caller gives. A null or empty port returns false without opening anything, and
     * exceptions are logged and turned into false.
     */
    public static boolean sendDrawerKick(String port) {
        if (isEmpty(port)) return false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(INIT);
            out.write(DRAWER_KICK_PIN2);
            out.write(DRAWER_KICK_PIN5);
            return sendToPort(port, out.toByteArray());
        } catch (Exception e) {
            log.warn("免驱弹钱箱异常: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Detects the port, possibly from cache, encodes the whole image and writes it in one
     * sendToPort call. Returns false on a null image, no port, a failed or short write, or any
     * exception; the warning logged on a failed write says driver printing takes over.
     */
    public static boolean printRasterImage(BufferedImage image) {
        if (image == null) {
            return false;
        }
        String port = detectUsbReceiptPrinter();
        if (port == null) {
            log.warn("免驱打印: 未检测到可用免驱端口，放弃位图打印");
            return false;
        }
        try {
            boolean ok = sendToPort(port, encodeRaster(image));
            if (ok) {
                log.info("免驱位图打印成功: 端口 {}, 尺寸 {}x{}点, 单号 {}",
                        port, image.getWidth(), image.getHeight());
            } else {
                log.warn("免驱位图打印失败: 端口 {} 打开或写入失败，回退驱动打印", port);
            }
            return ok;
        } catch (Exception e) {
            log.warn("免驱位图打印异常: {}", e.getMessage());
            return false;
        }
    }

    // Encodes the image as ESC/POS "GS v 0" raster blocks of at most CHUNK_ROWS rows each
    static byte[] encodeRaster(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Rows per GS v 0 block: a 2000-row image becomes blocks of 960, 960 and 80 rows, each
        // with its own header.
        final int CHUNK_ROWS = 960;
        // Each row is packed at one bit per pixel, most significant bit first, and padded to whole
        // bytes: a 384-pixel row gives 48 bytes, a 385-pixel row gives 49.
        int rowBytes = (w + 7) / 8;
        // Initial capacity covers one block plus headers; the stream grows as needed for taller
        // images.
        ByteArrayOutputStream out = new ByteArrayOutputStream(rowBytes * Math.min(h, CHUNK_ROWS) + 32);
        try {
            out.write(INIT);
            for (int y0 = 0; y0 < h; y0 += CHUNK_ROWS) {
                int rows = Math.min(CHUNK_ROWS, h - y0);
                out.write(0x1D);
                out.write('v');
                out.write('0');
                // Mode byte 0, then the width in bytes and the row count, each as a little-endian
                // 16-bit pair: rowBytes 48 writes 0x30 0x00, and 80 rows write 0x50 0x00.
                out.write(0x00);
                out.write(rowBytes & 0xFF);
                out.write((rowBytes >> 8) & 0xFF);
                out.write(rows & 0xFF);
                out.write((rows >> 8) & 0xFF);
                byte[] line = new byte[rowBytes];
                for (int y = y0; y < y0 + rows; y++) {
                    // The row buffer is reused, so it must be cleared before the next row's dark
                    // pixels are ORed in.
                    java.util.Arrays.fill(line, (byte) 0);
                    for (int x = 0; x < w; x++) {
                        int rgb = image.getRGB(x, y);
                        // Weighted luma with 0.299/0.587/0.114; below 128 prints black. Pure red
                        // (255,0,0) gives 76 and prints, while pure yellow (255,255,0) gives 225
                        // and stays white. Alpha is ignored, so transparent pixels follow their
                        // RGB values.
                        int lum = (int) (((rgb >> 16) & 0xFF) * 0.299
                                + ((rgb >> 8) & 0xFF) * 0.587
                                + (rgb & 0xFF) * 0.114);
                        if (lum < 128) {
                            // Pixel x sets bit 7-(x mod 8) of byte x/8; for example x=10 sets 0x20
                            // in byte 1.
                            line[x >> 3] |= (byte) (0x80 >> (x & 7));
                        }
                    }
                    out.write(line, 0, rowBytes);
                }
            }
            // Feed and cut follow the last block, so the paper is cut once per image, not once per
            // block.
            out.write(FEED);
            out.write(CUT);
        } catch (IOException e) {
            // The checked IOException from write(byte[]) is rethrown unchecked, so callers need no
            // throws clause.
            throw new IllegalStateException("光栅编码失败", e);
        }
        return out.toByteArray();
    }

    /**
     * One Enum\USB instance parsed from reg output. instanceId is the path after Enum\USB\, such
     * as VID_1234&PID_5678\ABC; vid is four lowercase hex digits or null; portName is taken only
     * from the Device Parameters subkey.
     */
    private static class UsbDevice {
        String instanceId;
        String vid;
        String friendlyName;
        String portName;
        String parentIdPrefix;
    }

    /**
     * Dumps Enum\USB recursively and reads the text line by line as a small state machine. A key
     * line naming a new instance starts a new UsbDevice, and subkey lines control whether a
     * PortName is accepted. Value lines are split at their REG_ type token, and values seen before
     * the first instance key are ignored. A failed reg call gives an empty list.
     */
    private static List<UsbDevice> queryUsbDevices() {
        List<UsbDevice> list = new ArrayList<UsbDevice>();
        String output = execReg(new String[]{
                "reg", "query", "HKLM\\SYSTEM\\CurrentControlSet\\Enum\\USB", "/s"});
        if (isEmpty(output)) return list;
        UsbDevice current = null;
        boolean inDeviceParams = false;
        String[] lines = output.split("\r?\n");
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) continue;
            if (trimmed.contains("Enum\\USB\\VID_")) {
                int idx = trimmed.indexOf("Enum\\USB\\VID_");
                String inst = trimmed.substring(idx + "Enum\\USB\\".length()).trim();
                // Subkeys under an instance, such as Device Parameters or Properties, are not
                // devices; they only set whether the values that follow belong to Device
                // Parameters.
                if (inst.contains("\\Device ") || inst.contains("\\Properties")) {
                    inDeviceParams = inst.contains("Device Parameters");
                    continue;
                }
                UsbDevice d = new UsbDevice();
                d.instanceId = inst;
                String up = inst.toUpperCase(Locale.ROOT);
                // The regex runs on the uppercased id so lowercase vid_ keys also match; the
                // stored vid is lowercased for comparison with the VID tables.
                Matcher m = Pattern.compile("VID_([0-9A-F]{4})").matcher(up);
                if (m.find()) d.vid = m.group(1).toLowerCase(Locale.ROOT);
                list.add(d);
                current = d;
                inDeviceParams = false;
                continue;
            }
            if (current == null) continue;
            // Any other key line ends the Device Parameters section, so a PortName found elsewhere
            // is not taken.
            if (trimmed.startsWith("HKEY_") && !trimmed.contains("Device Parameters")) {
                inDeviceParams = false;
                continue;
            }
            if (trimmed.contains("Device Parameters")) {
                inDeviceParams = true;
                continue;
            }
            // Text before the type token is the value name, so an index of 0 or -1 means there is
            // no usable name on this line.
            int firstSpace = trimmed.indexOf("REG_");
            if (firstSpace <= 0) continue;
            String valueName = trimmed.substring(0, firstSpace).trim();
            String valueData = trimmed.substring(firstSpace).trim();
            // Only the three string types and REG_DWORD are kept; other types are skipped. DWORD
            // data stays in reg's hex text form, such as 0x1.
            if (valueData.startsWith("REG_EXPAND_SZ")) {
                valueData = valueData.substring("REG_EXPAND_SZ".length()).trim();
            } else if (valueData.startsWith("REG_MULTI_SZ")) {
                valueData = valueData.substring("REG_MULTI_SZ".length()).trim();
            } else if (valueData.startsWith("REG_DWORD")) {
                valueData = valueData.substring("REG_DWORD".length()).trim();
            } else if (valueData.startsWith("REG_SZ")) {
                valueData = valueData.substring("REG_SZ".length()).trim();
            } else {
                continue;
            }
            if ("FriendlyName".equalsIgnoreCase(valueName)) {
                current.friendlyName = valueData;
            } else if ("ParentIdPrefix".equalsIgnoreCase(valueName)) {
                current.parentIdPrefix = valueData;
            } else if ("PortName".equalsIgnoreCase(valueName) && inDeviceParams) {
                current.portName = valueData;
            }
        }
        return list;
    }

    /**
     * One Enum\USBPRINT instance. friendlyName starts as the hardware-id segment of the key and is
     * then replaced by FriendlyName or a matching DeviceDesc. parentPrefix and portName come from
     * the instance segment, split at its last "&USB".
     */
    private static class UsbPrintDevice {
        String instanceId;
        String friendlyName;
        String defaultName;
        String parentPrefix;
        String portName;
    }

    /**
     * Turns the first USBPRINT entry that has a printer-like name and no matching installed queue
     * into a device interface path, finding its USB parent through ParentIdPrefix. An openable
     * registered link from DeviceClasses is preferred; otherwise the constructed path is returned
     * without an open check. As side effects it writes cachedType and cachedUsbPort, which the
     * caller and sendToPort read.
     */
    private static String detectUsbPrintDevicePath(List<String> installedPrinters) {
        try {
            List<UsbPrintDevice> prints = queryUsbPrintDevices();
            for (UsbPrintDevice p : prints) {
                // Entries without a parent prefix cannot be linked to a USB parent, so they are
                // skipped.
                if (!isPrinterName(p.friendlyName) || isEmpty(p.parentPrefix)) {
                    continue;
                }
                if (nameMatchesInstalled(p.friendlyName, installedPrinters)) {
                    log.info("免驱打印检测: USBPRINT设备 {} 已安装对应驱动，从免驱候选剔除", p.friendlyName);
                    continue;
                }
                // Each candidate costs another recursive reg search; the first key whose
                // ParentIdPrefix matches is taken as the parent.
                UsbDevice d = queryUsbParentByPrefix(p.parentPrefix);
                if (d == null || isEmpty(d.instanceId)) {
                    continue;
                }
                String path = buildDeviceInterfacePath(d.instanceId);
                if (path != null) {
                    cachedType = detectTypeFromName(p.friendlyName);
                    cachedUsbPort = p.portName;
                    String real = findRealInterfaceLink(path);
                    // canOpen opens the link exclusively, so a link already held by another handle
                    // falls through to the constructed path.
                    if (real != null && canOpen(real)) {
                        log.info("免驱打印检测: 识别到USBPRINT热敏小票打印机 {} ({}mm模板), 设备路径 {} (系统注册链接)",
                                p.friendlyName, cachedType, real);
                        return real;
                    }
                    log.info("免驱打印检测: 识别到USBPRINT热敏小票打印机 {} ({}mm模板), 设备路径 {}",
                            p.friendlyName, cachedType, path);
                    return path;
                }
            }
        } catch (Exception e) {
            log.warn("免驱打印检测(USBPRINT)异常: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Searches Enum\USB for REG_SZ data containing the prefix and returns the first VID_ key whose
     * ParentIdPrefix value equals it, ignoring case, or null if none does. lastVidKey holds the
     * latest key line so each value can be tied to its key. It is reset on every key line, so a
     * value under a non-VID key is never tied to an earlier VID key.
     */
    private static UsbDevice queryUsbParentByPrefix(String parentPrefix) {
        if (isEmpty(parentPrefix)) return null;
        String output = execReg(new String[]{
                "reg", "query", "HKLM\\SYSTEM\\CurrentControlSet\\Enum\\USB", "/s", "/f", parentPrefix, "/t", "REG_SZ"});
        if (isEmpty(output)) return null;
        UsbDevice device = null;
        String lastVidKey = null;
        for (String line : output.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) continue;
            if (trimmed.startsWith("HKEY_")) {
                lastVidKey = null;
                if (trimmed.contains("Enum\\USB\\VID_")) {
                    // Keeps the full subpath after Enum\USB\, such as VID_1234&PID_5678\ABC, which
                    // buildDeviceInterfacePath later splits at the backslash.
                    lastVidKey = trimmed.substring(trimmed.indexOf("Enum\\USB\\") + "Enum\\USB\\".length());
                }
                continue;
            }
            int regIdx = trimmed.indexOf("REG_SZ");
            if (regIdx <= 0) continue;
            String valueName = trimmed.substring(0, regIdx).trim();
            String valueData = trimmed.substring(regIdx + "REG_SZ".length()).trim();
            if ("ParentIdPrefix".equalsIgnoreCase(valueName) && valueData.equalsIgnoreCase(parentPrefix)
                    && lastVidKey != null) {
                device = new UsbDevice();
                device.instanceId = lastVidKey;
                device.parentIdPrefix = valueData;
                Matcher m = Pattern.compile("VID_([0-9A-F]{4})").matcher(lastVidKey.toUpperCase(Locale.ROOT));
                if (m.find()) device.vid = m.group(1).toLowerCase(Locale.ROOT);
                break;
            }
        }
        return device;
    }

    private static String buildDeviceInterfacePath(String usbInstanceId) {
        int idx = usbInstanceId.indexOf('\\');
        if (idx <= 0) return null;
        String devType = usbInstanceId.substring(0, idx).toLowerCase(Locale.ROOT);
        String instPart = usbInstanceId.substring(idx + 1).toLowerCase(Locale.ROOT);
        if (!devType.startsWith("vid_") || !devType.contains("&pid_")) return null;
        return "\\\\?\\usb#" + devType + "#" + instPart + "#" + PRINTER_INTERFACE_GUID;
    }

    // Splits a device path into {"vid_xxxx&pid_xxxx", instance part}
    private static String[] vidPidAndInst(String devicePath) {
        String p = devicePath.toLowerCase(Locale.ROOT);
        int v = p.indexOf("vid_");
        if (v < 0) return null;
        int hash = p.indexOf('#', v);
        if (hash < 0) return null;
        int instEnd = p.indexOf('#', hash + 1);
        String vidPid = p.substring(v, hash);
        String inst = (instEnd > hash) ? p.substring(hash + 1, instEnd) : "";
        return new String[]{vidPid, inst};
    }

    /**
     * Looks up the link Windows registered under the printer interface GUID for the same device.
     * Key names there carry the link after a "##?#" marker, with '#' in place of '\'. A link
     * containing the instance part wins at once; otherwise the first link containing the vid/pid
     * is returned, else null.
     */
    private static String findRealInterfaceLink(String devicePath) {
        String[] parts = vidPidAndInst(devicePath);
        if (parts == null) return null;
        String output = execReg(new String[]{
                "reg", "query",
                "HKLM\\SYSTEM\\CurrentControlSet\\Control\\DeviceClasses\\" + PRINTER_INTERFACE_GUID, "/s"});
        if (isEmpty(output)) return null;
        String byVidPid = null;
        for (String line : output.split("\r?\n")) {
            int i = line.indexOf("##?#");
            if (i < 0) continue;
            // Text after "##?#" is the link name; anything after the next backslash belongs to a
            // subkey and is cut off before the \\?\ prefix is added.
            String name = line.substring(i + 4);
            int sub = name.indexOf('\\');
            if (sub >= 0) name = name.substring(0, sub);
            name = name.trim();
            if (name.isEmpty()) continue;
            String link = "\\\\?\\" + name;
            String lower = link.toLowerCase(Locale.ROOT);
            // Instance parts of 3 characters or fewer are not matched on, so a short instance such
            // as "1" cannot pick a link just because the link contains that digit.
            if (parts[1].length() > 3 && lower.contains(parts[1])) {
                return link;
            }
            if (byVidPid == null && lower.contains(parts[0])) {
                byVidPid = link;
            }
        }
        if (byVidPid != null) {
            log.info("免驱打印: 按vid/pid匹配到系统注册接口链接 {}", byVidPid);
        }
        return byVidPid;
    }

    /**
     * Collects registered printer interface links whose names start with usb# or usbprint#,
     * de-duplicated in registry order. Of those that open, the first whose name looks like a
     * printer or carries a printer vendor ID is returned. Failing that, a link is returned only
     * when exactly one opened; with two or more openable but unidentified links, nothing is
     * chosen.
     */
    private static String detectDeviceClassPrinterLink() {
        try {
            String output = execReg(new String[]{
                    "reg", "query",
                    "HKLM\\SYSTEM\\CurrentControlSet\\Control\\DeviceClasses\\" + PRINTER_INTERFACE_GUID, "/s"});
            if (isEmpty(output)) return null;
            Set<String> links = new LinkedHashSet<String>();
            for (String line : output.split("\r?\n")) {
                int i = line.indexOf("##?#");
                if (i < 0) continue;
                String name = line.substring(i + 4);
                int sub = name.indexOf('\\');
                if (sub >= 0) name = name.substring(0, sub);
                name = name.trim();
                if (name.isEmpty()) continue;
                String lower = name.toLowerCase(Locale.ROOT);
                if (lower.startsWith("usb#") || lower.startsWith("usbprint#")) {
                    links.add("\\\\?\\" + name);
                }
            }
            if (links.isEmpty()) return null;
            String fallback = null;
            int openable = 0;
            for (String link : links) {
                if (!canOpen(link)) continue;
                openable++;
                String lower = link.toLowerCase(Locale.ROOT);
                // The link is lowercased for both checks; matchVid gives null for a link without
                // vid_, and isPrinterVid rejects null.
                if (isPrinterName(lower) || isPrinterVid(matchVid(lower))) {
                    log.info("免驱打印检测: 从DeviceClasses识别USB打印机接口链接 {}", link);
                    return link;
                }
                if (fallback == null) {
                    fallback = link;
                }
            }
            // openable counts every link that opened, so when it is 1 the fallback is that same
            // link.
            if (openable == 1 && fallback != null) {
                log.info("免驱打印检测: DeviceClasses唯一可打开的USB打印机接口链接 {}", fallback);
                return fallback;
            }
            if (fallback != null) {
                log.info("免驱打印检测: DeviceClasses存在{}个可打开USB打印机链接但无法确认目标, 不盲选: {}",
                        openable, links);
            }
        } catch (Exception e) {
            log.warn("免驱打印检测(DeviceClasses)异常: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Expects lowercased input; returns the four hex digits after the first vid_, or null.
     */
    private static String matchVid(String lower) {
        Matcher m = Pattern.compile("vid_([0-9a-f]{4})").matcher(lower);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Picks an installed non-virtual print queue: the first whose name passes isPrinterName, else
     * the only remaining queue. Returns null when there are no queues, or several with no keyword
     * match; the order follows the print service lookup.
     */
    public static String findLocalThermalQueuePrinter() {
        List<String> installed = getNonVirtualInstalledPrinters();
        List<String> keywordMatched = new ArrayList<String>();
        List<String> others = new ArrayList<String>();
        for (String name : installed) {
            if (isPrinterName(name)) {
                keywordMatched.add(name);
            } else {
                others.add(name);
            }
        }
        if (!keywordMatched.isEmpty()) {
            if (keywordMatched.size() > 1) {
                log.info("免驱打印兜底: 多个匹配的小票打印机队列 {}，取第一个 {}",
                        keywordMatched, keywordMatched.get(0));
            }
            return keywordMatched.get(0);
        }
        if (others.size() == 1) {
            log.info("免驱打印兜底: 无关键词匹配，唯一非虚拟打印机队列 {}", others.get(0));
            return others.get(0);
        }
        if (others.size() > 1) {
            log.info("免驱打印兜底: 非虚拟打印机队列较多且无关键词匹配 {}, 不自动选择", others);
        }
        return null;
    }

    /**
     * Probes with share mode 0, so a device already held open elsewhere reports false; the handle
     * is closed at once, and JNA or platform errors also count as not openable.
     */
    private static boolean canOpen(String deviceName) {
        try {
            Kernel32 kernel32 = Kernel32.INSTANCE;
            WinNT.HANDLE h = kernel32.CreateFile(deviceName,
                    WinNT.GENERIC_READ | WinNT.GENERIC_WRITE,
                    0, null, WinNT.OPEN_EXISTING, 0, null);
            if (h == null || WinNT.INVALID_HANDLE_VALUE.equals(h)) return false;
            kernel32.CloseHandle(h);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses a recursive dump of Enum\USBPRINT into one entry per instance key. The key tail,
     * split at its last "&USB", gives the parent prefix and port name: the tail 7&1a2b3c&0&USB001
     * yields the prefix 7&1a2b3c&0 and the port USB001. A tail without "&USB" gets null for both,
     * and such entries are later skipped by detection.
     */
    private static List<UsbPrintDevice> queryUsbPrintDevices() {
        List<UsbPrintDevice> list = new ArrayList<UsbPrintDevice>();
        String output = execReg(new String[]{
                "reg", "query", "HKLM\\SYSTEM\\CurrentControlSet\\Enum\\USBPRINT", "/s"});
        if (isEmpty(output)) return list;
        UsbPrintDevice current = null;
        for (String line : output.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) continue;
            if (trimmed.contains("Enum\\USBPRINT\\")) {
                int idx = trimmed.indexOf("Enum\\USBPRINT\\");
                String inst = trimmed.substring(idx + "Enum\\USBPRINT\\".length()).trim();
                if (inst.contains("\\Device ") || inst.contains("\\Properties")) {
                    continue;
                }
                UsbPrintDevice d = new UsbPrintDevice();
                d.instanceId = inst;
                int bs = inst.lastIndexOf('\\');
                String tail = (bs >= 0) ? inst.substring(bs + 1) : inst;
                int usbIdx = tail.lastIndexOf("&USB");
                d.parentPrefix = (usbIdx > 0) ? tail.substring(0, usbIdx) : null;
                d.portName = (usbIdx > 0) ? tail.substring(usbIdx + 1) : null;
                // The hardware-id segment before the last backslash becomes the initial name, and
                // defaultName keeps it for the DeviceDesc comparison below.
                d.friendlyName = (bs > 0) ? inst.substring(0, bs) : inst;
                d.defaultName = d.friendlyName;
                list.add(d);
                current = d;
                continue;
            }
            if (current == null) continue;
            // Subkey lines are skipped without ending the current entry, so values found in
            // subkeys are also applied to it.
            if (trimmed.startsWith("HKEY_")) {
                continue;
            }
            int firstSpace = trimmed.indexOf("REG_");
            if (firstSpace <= 0) continue;
            String valueName = trimmed.substring(0, firstSpace).trim();
            String valueData = trimmed.substring(firstSpace).trim();
            if (valueData.startsWith("REG_EXPAND_SZ")) {
                valueData = valueData.substring("REG_EXPAND_SZ".length()).trim();
            } else if (valueData.startsWith("REG_MULTI_SZ")) {
                valueData = valueData.substring("REG_MULTI_SZ".length()).trim();
            } else if (valueData.startsWith("REG_DWORD")) {
                valueData = valueData.substring("REG_DWORD".length()).trim();
            } else if (valueData.startsWith("REG_SZ")) {
                valueData = valueData.substring("REG_SZ".length()).trim();
            } else {
                continue;
            }
            if ("FriendlyName".equalsIgnoreCase(valueName)) {
                current.friendlyName = valueData;
            } else if ("DeviceDesc".equalsIgnoreCase(valueName)) {
                // Only the text after the last ';' in DeviceDesc is used, and only when it equals
                // the key-derived name; e.g. "@x.inf,%id%;POS58" sets the name only if the key
                // segment was POS58.
                int semi = valueData.lastIndexOf(';');
                String desc = (semi >= 0) ? valueData.substring(semi + 1).trim() : valueData.trim();
                if (isNotEmpty(desc) && desc.equals(current.defaultName)) {
                    current.friendlyName = desc;
                }
            }
        }
        return list;
    }

    /**
     * Reads the parallel port device map and adds the first LPTn token of each line, uppercased.
     * An empty map or a failed reg call gives an empty list.
     */
    private static List<String> queryLptPorts() {
        List<String> lpts = new ArrayList<String>();
        String output = execReg(new String[]{
                "reg", "query", "HKLM\\HARDWARE\\DEVICEMAP\\PARALLEL PORTS"});
        if (isEmpty(output)) return lpts;
        for (String line : output.split("\r?\n")) {
            Matcher m = Pattern.compile("LPT\\d+", Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                lpts.add(m.group().toUpperCase(Locale.ROOT));
            }
        }
        return lpts;
    }

    // Only COM ports backed by USB virtual serial drivers (VCP / usbser)
    private static List<String> querySerialComm() {
        List<String> coms = new ArrayList<String>();
        String output = execReg(new String[]{
                "reg", "query", "HKLM\\HARDWARE\\DEVICEMAP\\SERIALCOMM"});
        if (isEmpty(output)) return coms;
        for (String line : output.split("\r?\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            // Only map entries whose device is a VCP or usbser driver count. The COM name is
            // uppercased, so com3 and COM3 compare equal in the uppercased PortName checks.
            if (lower.contains("\\device\\vcp") || lower.contains("\\device\\usbser")) {
                Matcher m = Pattern.compile("COM\\d+", Pattern.CASE_INSENSITIVE).matcher(line);
                if (m.find()) {
                    coms.add(m.group().toUpperCase(Locale.ROOT));
                }
            }
        }
        return coms;
    }

    /**
     * Lists installed print queues by name, dropping any whose lowercased name contains pdf, xps,
     * onenote, fax or microsoft. A lookup failure returns whatever was collected so far, possibly
     * nothing, and detection then treats the system as having no installed drivers, which enables
     * the blind fallbacks.
     */
    static List<String> getNonVirtualInstalledPrinters() {
        List<String> names = new ArrayList<String>();
        try {
            javax.print.PrintService[] services =
                    javax.print.PrintServiceLookup.lookupPrintServices(null, null);
            for (javax.print.PrintService service : services) {
                String name = service.getName();
                if (isEmpty(name)) continue;
                String lower = name.toLowerCase(Locale.ROOT);
                if (lower.contains("pdf") || lower.contains("xps") || lower.contains("onenote")
                        || lower.contains("fax") || lower.contains("microsoft")) {
                    continue;
                }
                names.add(name);
            }
        } catch (Exception e) {
            log.warn("免驱打印检测(枚举已安装打印机)异常: {}", e.getMessage());
        }
        return names;
    }

    /**
     * Compares names after normalizeName. Equal names match, and so does containment when the
     * shorter name has at least 4 characters: "POS-58 Printer" becomes pos58printer and matches a
     * queue named "POS58" (pos58, 5 characters), while a 3-character name like "XP1" can only
     * match exactly. Null or empty input matches nothing.
     */
    static boolean nameMatchesInstalled(String deviceName,
            List<String> installedNames) {
        if (isEmpty(deviceName) || installedNames == null || installedNames.isEmpty()) {
            return false;
        }
        String dn = normalizeName(deviceName);
        if (isEmpty(dn)) return false;
        for (String installed : installedNames) {
            String n = normalizeName(installed);
            if (isEmpty(n)) continue;
            if (n.equals(dn)) return true;
            String shorter = dn.length() <= n.length() ? dn : n;
            String longer = shorter == dn ? n : dn;
            if (shorter.length() >= 4 && longer.contains(shorter)) return true;
        }
        return false;
    }

    private static String normalizeName(String name) {
        if (isEmpty(name)) return "";
        return name.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9\\u4e00-\\u9fa5]", "");
    }

    /**
     * Print path used when sendToPort receives a queue name rather than a device. It refuses
     * shared names and any name that matches an installed non-virtual queue. Otherwise it submits
     * the bytes as an AUTOSENSE byte-array document to the service whose name matches, ignoring
     * case. true means the job was submitted.
     */
    private static boolean sendToWindowsPrinter(String printerName, byte[] data) {
        // A name containing a double backslash, such as \\server\queue, is treated as a network
        // share.
        if (printerName != null && printerName.contains("\\\\")) {
            log.warn("免驱打印: 网络共享打印机 {} 不走RAW直写，交由驱动打印", printerName);
            return false;
        }
        if (nameMatchesInstalled(printerName, getNonVirtualInstalledPrinters())) {
            log.warn("免驱打印: {} 已安装对应驱动，禁止免驱直写，交由驱动打印", printerName);
            return false;
        }
        try {
            javax.print.PrintService target = null;
            for (javax.print.PrintService service :
                    javax.print.PrintServiceLookup.lookupPrintServices(null, null)) {
                if (printerName.equalsIgnoreCase(service.getName())) {
                    target = service;
                    break;
                }
            }
            if (target == null) {
                log.warn("免驱打印: 未找到打印机 {}", printerName);
                return false;
            }
            javax.print.DocPrintJob job = target.createPrintJob();
            javax.print.Doc doc = new javax.print.SimpleDoc(data,
                    javax.print.DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
            job.print(doc, null);
            return true;
        } catch (Exception e) {
            log.warn("免驱打印: RAW 写打印机 {} 失败: {}", printerName, e.getMessage());
            return false;
        }
    }

    /**
     * Runs reg with the given argument array, without a shell, and decodes its stdout as GBK.
     * Output is read to the end before waitFor, and any failure yields "", which every caller
     * treats as no data.
     */
    private static String execReg(String[] cmd) {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            String output = readStream(process.getInputStream(), Charset.forName("GBK"));
            process.waitFor();
            return output;
        } catch (Exception e) {
            log.warn("reg 命令执行失败: {}", e.getMessage());
            return "";
        }
    }

    /**
     * Reads to the end of the stream in 4 KB chunks and decodes the whole buffer at once, so
     * multi-byte characters split across chunks stay intact.
     */
    private static String readStream(InputStream in, Charset charset) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), charset);
    }

    /**
     * Case-insensitive substring test against PRINTER_KEYWORDS that returns at the first keyword
     * that counts. For the bare "58": "POS 58", "xx-58" and "58mm" count, while "a1058" does not
     * on that keyword alone.
     */
    private static boolean isPrinterName(String name) {
        if (isEmpty(name)) return false;
        String lower = name.toLowerCase(Locale.ROOT);
        for (String kw : PRINTER_KEYWORDS) {
            if (lower.contains(kw)) {
                // A bare "58" only counts when it looks like a paper width marker
                if (kw.equals("58") && !Pattern.compile("[-\\s]58|58mm").matcher(lower).find()) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match, so vid must already be four lowercase hex digits, as the VID parsers produce.
     */
    private static boolean isPrinterVid(String vid) {
        if (isEmpty(vid)) return false;
        for (String v : PRINTER_VIDS) if (v.equals(vid)) return true;
        return false;
    }

    /**
     * Same exact-match rule as isPrinterVid, against the serial bridge chip table.
     */
    private static boolean isSerialChipVid(String vid) {
        if (isEmpty(vid)) return false;
        for (String v : SERIAL_CHIP_VIDS) if (v.equals(vid)) return true;
        return false;
    }

    /**
     * Passes any name containing "serial", such as "USB Serial Port (COM3)"; null or empty names
     * fail.
     */
    private static boolean isUsbSerialName(String name) {
        if (isEmpty(name)) return false;
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("usb-serial") || lower.contains("usb serial")
                || lower.contains("serial");
    }

    /**
     * Plain substring test on the lowercased name, so short keywords also hit inside longer words;
     * "led", for example, matches "enabled".
     */
    private static boolean isExcludedName(String name) {
        if (isEmpty(name)) return false;
        String lower = name.toLowerCase(Locale.ROOT);
        for (String kw : EXCLUDE_KEYWORDS) {
            if (lower.contains(kw)) return true;
        }
        return false;
    }

    /**
     * Only bare COM names such as COM3 or com12 qualify; device-path forms do not.
     */
    private static boolean isValidPort(String port) {
        return isNotEmpty(port) && port.matches("(?i)COM\\d+");
    }

    static boolean sendToPort(String port, byte[] data) {
        if (port.startsWith("\\\\?\\") || port.startsWith("\\\\.\\")
                || port.matches("(?i)COM\\d+") || port.matches("(?i)LPT\\d+")) {
            List<String> candidates = new ArrayList<String>();
            candidates.add((port.startsWith("\\\\?\\") || port.startsWith("\\\\.\\"))
                    ? port : "\\\\.\\\\" + port);
            if (port.startsWith("\\\\?\\usb")) {
                String real = findRealInterfaceLink(port);
                if (real != null && !real.equalsIgnoreCase(candidates.get(0))) {
                    candidates.add(real);
                }
                // cachedUsbPort comes from the last USBPRINT detection (for example USB001) and is
                // tried after the interface links.
                if (isNotEmpty(cachedUsbPort)) {
                    String portDev = "\\\\.\\\\" + cachedUsbPort;
                    if (!portDev.equalsIgnoreCase(candidates.get(0))) {
                        candidates.add(portDev);
                    }
                }
            }
            for (int i = 0; i < candidates.size(); i++) {
                String deviceName = candidates.get(i);
                // First candidate is opened exclusively, fallbacks with shared read/write
                int share = (i == 0) ? 0 : (WinNT.FILE_SHARE_READ | WinNT.FILE_SHARE_WRITE);
                if (writeToDevice(deviceName, share, data)) {
                    if (i > 0) {
                        log.info("免驱打印: 经候选设备 {} 写入成功", deviceName);
                    }
                    return true;
                }
            }
            log.warn("免驱打印: 全部候选设备打开或写入失败(共{}个): {}",
                   candidates.size(), candidates);
            return false;
        }
        return sendToWindowsPrinter(port, data);
    }

    /**
     * Opens the device with the given share mode, applies serial settings and timeouts, and makes
     * a single WriteFile call. Success means every byte was reported written; a short write
     * returns false without retrying the rest. The handle is closed in finally whenever it was
     * opened.
     */
    private static boolean writeToDevice(String deviceName, int share, byte[] data) {
        WinNT.HANDLE handle = null;
        try {
            Kernel32 kernel32 = Kernel32.INSTANCE;
            handle = kernel32.CreateFile(deviceName,
                    WinNT.GENERIC_READ | WinNT.GENERIC_WRITE,
                    share, null, WinNT.OPEN_EXISTING, 0, null);
            if (handle == null || WinNT.INVALID_HANDLE_VALUE.equals(handle)) {
                log.info("免驱打印: 打开 {} 失败(路径不存在/被占用/已拔出, 错误码 {})",
                        deviceName, kernel32.GetLastError());
                return false;
            }
            // Serial settings; ignored by non-serial devices
            try {
                // 9600 baud, 8 data bits, Parity 0 (none), StopBits 0 (one stop bit), binary mode
                // and RTS disabled.
                WinBase.DCB dcb = new WinBase.DCB();
                dcb.DCBlength = new WinDef.DWORD(dcb.size());
                dcb.BaudRate = new WinDef.DWORD(9600);
                dcb.ByteSize = new WinDef.BYTE(8);
                dcb.Parity = new WinDef.BYTE(0);
                dcb.StopBits = new WinDef.BYTE(0);
                dcb.controllBits.setfBinary(true);
                dcb.controllBits.setfRtsControl(0);
                kernel32.SetCommState(handle, dcb);
            } catch (Exception ignore) {
            }
            try {
                // WriteTotalTimeoutMultiplier 0 makes the write limit a flat 3000 ms whatever the
                // length. At 9600 baud about 960 bytes move per second, so roughly 2880 bytes fit
                // in that window on a serial line.
                WinBase.COMMTIMEOUTS timeouts = new WinBase.COMMTIMEOUTS();
                timeouts.ReadIntervalTimeout = new WinDef.DWORD(50);
                timeouts.ReadTotalTimeoutMultiplier = new WinDef.DWORD(0);
                timeouts.ReadTotalTimeoutConstant = new WinDef.DWORD(100);
                timeouts.WriteTotalTimeoutMultiplier = new WinDef.DWORD(0);
                timeouts.WriteTotalTimeoutConstant = new WinDef.DWORD(3000);
                kernel32.SetCommTimeouts(handle, timeouts);
            } catch (Exception ignore) {
            }
            IntByReference written = new IntByReference();
            if (!kernel32.WriteFile(handle, data, data.length, written, null)) {
                log.info("免驱打印: 写入 {} 失败, 已写 {} 字节",
                        deviceName, written.getValue());
                return false;
            }
            if (written.getValue() == data.length) {
                return true;
            }
            log.info("免驱打印: 写入 {} 不完整 {}/{} 字节",
                    deviceName, written.getValue(), data.length);
            return false;
        } catch (Exception e) {
            log.info("免驱打印: 写入 {} 异常: {}", deviceName, e.getMessage());
            return false;
        } finally {
            if (handle != null && !WinNT.INVALID_HANDLE_VALUE.equals(handle)) {
                try {
                    Kernel32.INSTANCE.CloseHandle(handle);
                } catch (Exception ignore) {
                }
            }
        }
    }

    private static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * null and "" are treated alike by every check in this class.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
