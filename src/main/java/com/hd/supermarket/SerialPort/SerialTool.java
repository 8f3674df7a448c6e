/*
 * Wraps rxtx serial access: it lists serial ports, opens one at 8 data bits, 1 stop bit and no
 * parity with a given baud rate, writes to it, drains its input buffer, attaches event listeners
 * and closes it. Ports opened here are kept in OPENED by name. A later openPort on a name this
 * process still owns returns the same SerialPort with only its parameters reset, and sets
 * currentlyOwned so callers can skip adding a listener again. closePort removes the port from that
 * map, so ports should be closed through it.
 */
package com.hd.supermarket.SerialPort;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 串口工具（rxtx）：列出、打开、监听、读写、关闭串口。
 * Linux 下串口为 /dev/ttyS*、/dev/ttyUSB*、/dev/ttyACM* 等，需要 rxtx 的本地库（librxtxSerial）。
 */
public class SerialTool {
    private static final Logger logger = LoggerFactory.getLogger(SerialTool.class);

    /**
     * The owner name rxtx records when this process claims a port. OPEN_TIMEOUT is how many
     * milliseconds open waits for a port held by another owner.
     */
    private static final String OWNER = "supermarket";
    private static final int OPEN_TIMEOUT = 2000;

    /**
     * 最近一次 openPort 返回的是本程序已打开的串口（已加过监听，不再重复添加）
     */
    public static boolean currentlyOwned = false;

    /** 本程序已打开的串口 */
    private static final Map<String, SerialPort> OPENED = new ConcurrentHashMap<>();

    /**
     * 列出本机串口名
     */
    public static List<String> getComPortsWindows() {
        List<String> ports = new ArrayList<>();
        try {
            Enumeration<?> identifiers = CommPortIdentifier.getPortIdentifiers();
            while (identifiers.hasMoreElements()) {
                CommPortIdentifier identifier = (CommPortIdentifier) identifiers.nextElement();
                // Parallel and other port types are skipped, so only serial device names are
                // returned.
                if (identifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    ports.add(identifier.getName());
                }
            }
        } catch (LinkageError e) {
            // A missing native library shows up as a LinkageError, such as UnsatisfiedLinkError.
            // It is rethrown unchecked with the cause kept.
            throw new IllegalStateException("串口驱动（rxtx 本地库）缺失", e);
        }
        return ports;
    }

    public static SerialPort openPort(String portName, Integer baudRate)
            throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
        // Unboxes the baud rate, so a null Integer throws NullPointerException here.
        return openPort(portName, baudRate.intValue());
    }

    /**
     * 以 8 数据位、1 停止位、无校验打开串口；端口不是串口时返回 null
     */
    public static SerialPort openPort(String portName, int baudRate)
            throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
        CommPortIdentifier identifier;
        try {
            identifier = CommPortIdentifier.getPortIdentifier(portName);
        } catch (LinkageError e) {
            logger.error("串口驱动（rxtx 本地库）缺失", e);
            // Callers see a missing driver the same way as an unknown port name; the real cause
            // appears only in the log.
            throw new NoSuchPortException();
        }
        SerialPort opened = OPENED.get(portName);
        // Reuse needs both an entry in OPENED and rxtx reporting the port as owned. If the port
        // was closed outside closePort, the stale entry is passed over, the port is reopened, and
        // put below overwrites the entry.
        if (opened != null && identifier.isCurrentlyOwned()) {
            currentlyOwned = true;
            opened.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            return opened;
        }
        currentlyOwned = false;
        // Blocks up to OPEN_TIMEOUT and throws PortInUseException if another owner keeps the port.
        CommPort commPort = identifier.open(OWNER, OPEN_TIMEOUT);
        if (!(commPort instanceof SerialPort)) {
            commPort.close();
            logger.warn(portName + " 不是串口");
            return null;
        }
        SerialPort serialPort = (SerialPort) commPort;
        try {
            serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
            // Closes before rethrowing so a rejected baud rate does not leave the port claimed by
            // this process.
            serialPort.close();
            throw e;
        }
        OPENED.put(portName, serialPort);
        return serialPort;
    }

    /**
     * 关闭串口
     */
    public static void closePort(SerialPort serialPort) {
        if (serialPort != null) {
            // Removes by value because the caller holds only the port, not its name.
            OPENED.values().remove(serialPort);
            serialPort.removeEventListener();
            serialPort.close();
        }
    }

    /**
     * 向串口写入数据
     */
    public static void sendToPort(SerialPort serialPort, byte[] data) throws IOException {
        if (serialPort == null) {
            throw new IOException("串口未打开");
        }
        // rxtx 的 write 直接写入设备；不调用 flush（其 nativeDrain 在 Linux 64 位上会使 JVM 崩溃）
        OutputStream out = serialPort.getOutputStream();
        out.write(data);
    }

    /**
     * 读出串口输入缓冲区中现有的全部数据
     */
    public static byte[] readFromPort(SerialPort serialPort) throws IOException {
        InputStream in = serialPort.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // available() counts only bytes already buffered. So this returns at once with whatever
        // has arrived, possibly an empty array, and does not wait for a whole message.
        while (in.available() > 0) {
            int read = in.read(buffer);
            // Stops on end of stream or a zero-length read so the loop cannot spin.
            if (read <= 0) {
                break;
            }
            data.write(buffer, 0, read);
        }
        return data.toByteArray();
    }

    /**
     * 添加串口监听：有数据到达或通讯中断时通知
     */
    public static void addListener(SerialPort serialPort, SerialPortEventListener listener) throws TooManyListenersException {
        // rxtx allows one listener per port and throws TooManyListenersException on a second add.
        // openPort's currentlyOwned flag lets callers skip this call for a reused port.
        serialPort.addEventListener(listener);
        serialPort.notifyOnDataAvailable(true);
        serialPort.notifyOnBreakInterrupt(true);
    }
}
