/*
 * Drives a serial customer display. sendData reads the display settings, and only when the display
 * is enabled and a port is set does it build a parameter map for sendDisplay. sendDisplay keeps
 * one shared port open across calls and reopens it only when the port name or baud rate changes.
 * Each call writes one frame: an optional init, an optional indicator light, then ESC Q A, the
 * number and CR. A failed write closes the shared port, so the next call opens it again.
 */
package com.hd.supermarket.SerialPort;

import com.hd.supermarket.config.ConfigProperties;

import gnu.io.SerialPort;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 顾客显示屏（LED8N 类客显，串口）。
 *
 * <p>指令：ESC @ 初始化；ESC s n 点亮指示灯（0 全灭，1 单价，2 总计，3 收款，4 找零）；
 * ESC Q A 数字 CR 显示数字。</p>
 */
public class ClientDisplay {
    private static final Logger logger = LoggerFactory.getLogger(ClientDisplay.class);

    private static final byte ESC = 0x1B;
    private static final byte CR = 0x0D;
    private static final String DEFAULT_BAUD_RATE = "2400";

    /**
     * Shared by all calls and guarded by the synchronized sendDisplay. It is null until the first
     * send and again after close; openedPort always changes together with it.
     */
    private static SerialPort serialPort;
    private static String openedPort;

    /**
     * 按客显设置发送数据；未启用客显时不发送
     *
     * @param data  显示的金额
     * @param state 指示灯：0 清零，1 单价，2 总计，3 收款，4 找零
     */
    public static void sendData(String data, String state) {
        // Boolean.parseBoolean gives false for null or any text other than "true" (case ignored),
        // so a missing setting leaves the display off.
        if (!Boolean.parseBoolean(ConfigProperties.getString(ConfigProperties.DISPLAY_CHECK))) {
            return;
        }
        String port = ConfigProperties.getString(ConfigProperties.DISPLAY_PORT);
        if (port == null || port.trim().isEmpty()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("port", port);
        map.put("baudRate", ConfigProperties.getString(ConfigProperties.DISPLAY_RATE, DEFAULT_BAUD_RATE));
        map.put("data", data);
        map.put("state", state);
        try {
            sendDisplay(map);
        } catch (Exception e) {
            // Failures are only logged, so an exception from the display does not reach the
            // checkout code that called this.
            logger.error("客显发送失败: " + e.getMessage());
        }
    }

    /**
     * 发送到客显
     *
     * @param map port 端口，baudRate 波特率，data 显示数字，state 指示灯，setRate 为 true 时先初始化客显
     */
    public static synchronized void sendDisplay(Map<String, String> map) throws Exception {
        String port = map.get("port");
        String baudRate = map.get("baudRate");
        // An empty or missing baudRate falls back to 2400; a non-numeric one throws
        // NumberFormatException before any port is touched.
        int bps = Integer.parseInt(baudRate == null || baudRate.isEmpty() ? DEFAULT_BAUD_RATE : baudRate);
        // Reopens when nothing is open, the port name differs, or the open port runs at another
        // rate. For example, a switch from 2400 to 9600 on the same port closes and reopens it.
        // port must not be null here, or equals throws.
        if (serialPort == null || !port.equals(openedPort) || serialPort.getBaudRate() != bps) {
            close();
            serialPort = SerialTool.openPort(port, bps);
            if (serialPort == null) {
                throw new IllegalStateException(port + " 不是串口");
            }
            openedPort = port;
        }
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        if (Boolean.parseBoolean(map.get("setRate"))) {
            command.write(new byte[]{ESC, '@'});
        }
        String state = map.get("state");
        if (state != null && !state.isEmpty()) {
            // Only the first character of state is sent, as its character byte. So "2" sends the
            // ASCII code of '2', not the value 2, and "12" sends just '1'.
            command.write(new byte[]{ESC, 's', (byte) state.charAt(0)});
        }
        // Keeps only digits, '.' and '-'. For example, "¥12.50 " becomes "12.50". Null data still
        // sends the frame, with an empty number.
        String data = map.get("data") == null ? "" : map.get("data").replaceAll("[^0-9.\\-]", "");
        command.write(new byte[]{ESC, 'Q', 'A'});
        command.write(data.getBytes(StandardCharsets.US_ASCII));
        command.write(CR);
        try {
            SerialTool.sendToPort(serialPort, command.toByteArray());
        } catch (Exception e) {
            // Dropping the shared port here means the next call opens it afresh instead of writing
            // to a broken handle.
            close();
            throw e;
        }
    }

    private static void close() {
        if (serialPort != null) {
            SerialTool.closePort(serialPort);
            serialPort = null;
            openedPort = null;
        }
    }
}
