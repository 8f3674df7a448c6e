/*
 * Keeps one shared serial connection to a consumption machine and reassembles the hex frames it
 * sends. openSerial opens the configured or given port through SerialTool and attaches a
 * SerialListener. The listener reads incoming bytes, turns them into a hex string and hands them
 * to mergeData. mergeData buffers chunks until a frame passes its BCC check, then passes it to
 * ConsumeMachineTool according to the configured machine model. Each listed line or error event
 * makes the listener close and reopen the configured port, and serialPort, PORT_NAME and the frame
 * buffer are static state shared by all of these paths.
 */
package com.hd.supermarket.SerialPort;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialData {
    private static Logger logger = LoggerFactory.getLogger(SerialData.class);

    /**
     * Public so other code can reach the open port; closeSerial closes it but leaves the reference
     * set.
     */
    public static SerialPort serialPort = null;

    /**
     * Name of the port opened last, or empty after closeSerial or before any successful open;
     * openSerial compares against it to avoid reopening the same port.
     */
    private static String PORT_NAME = "";

    /**
     * 关闭串口
     */
    public static void closeSerial() throws Exception {
        SerialTool.closePort(serialPort);
        // serialPort keeps its old reference, so clearing the name is what stops the next
        // openSerial from returning early as if the port were still open; that call then runs
        // closeSerial once more before opening.
        PORT_NAME = "";
    }

    /**
     * 打开串口
     */
    public static void openSerial() throws Exception {
        // 设备端口
        String machinePort = ConfigProperties.consumeMachinePort();
        // The baud rate is fixed at 9600 for the configured port, and reload goes through this
        // overload, so a port opened with another rate comes back at 9600.
        openSerial(machinePort, "9600");
    }

    public static void openSerial(String commName, String bpsStr) throws Exception {
        if (Utils.isEmpty(commName)) {
            logger.info("请设置有效串口");
            return;
        }
        if (Utils.isEmpty(bpsStr)) {
            logger.info("请设置波特率");
            return;
        }

        // 波特率
        Integer bps = Utils.parseInteger(bpsStr);

        // 端口已打开则不重复打开
        if (serialPort != null && commName.equals(PORT_NAME)) {
            logger.info(String.format("当前端口%s已经打开", commName));
            return;
        }
        if (serialPort != null && !commName.equals(PORT_NAME)) {
            closeSerial();
        }
        // 串口选择 --
        serialPort = SerialTool.openPort(commName, bps);
        // On failure the user is told and the name is not recorded, so a later call tries to open
        // the port again.
        if (serialPort == null) {
            MessageDialog.show(MessageConstant.MSG_PORT_OPEN_FAIL);
            logger.info(commName + "-" + bpsStr + "-" + MessageConstant.MSG_PORT_OPEN_FAIL);
            return;
        }
        PORT_NAME = commName;
        //添加监听
        if (!SerialTool.currentlyOwned) {
            SerialTool.addListener(serialPort, new SerialListener());
        }
    }

    /**
     * 发送数据
     */
    public static void sendSerial(String data) throws IOException {
        // data is a hex string turned into bytes by Utils.hex2byte, and the write goes to whatever
        // serialPort currently holds, so openSerial has to have succeeded first; before that
        // serialPort is null.
        byte[] bytes = Utils.hex2byte(data);
        SerialTool.sendToPort(serialPort, bytes);
    }

    /**
     * 事件监听 ---
     */
    static class SerialListener implements SerialPortEventListener {

        /**
         * 根据事件类型分别处理：有数据时读取，其他事件重新打开串口
         */
        @Override
        public void serialEvent(SerialPortEvent serialPortEvent) {
            switch (serialPortEvent.getEventType()) {
                //当有可用数据时读取数据
                case SerialPortEvent.DATA_AVAILABLE:
                    try {
                        // The 100 ms pause lets more bytes of a frame reach the input buffer
                        // before reading, so fewer partial chunks reach mergeData; a frame split
                        // across reads is still rejoined there.
                        Thread.sleep(100);
                        byte[] bytes = SerialTool.readFromPort(serialPort);
                        String data = Utils.printHexString(bytes);
                        mergeData(data);
                    } catch (IOException | InterruptedException e) {
                        // A read failure or interrupt drops only this chunk; whatever mergeData
                        // has already buffered stays in place.
                        logger.error("SerialPortEvent.DATA_AVAILABLE : " + e.toString());
                        e.printStackTrace();
                    }
                    break;
                // Each listed event other than incoming data is logged and then handled the same
                // way, by closing and reopening the port through reload.
                case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                    logger.info(PORT_NAME + serialPort.getName() + "输出缓冲区已清空");
                    reload();
                    break;
                case SerialPortEvent.CTS:
                    logger.info(PORT_NAME + serialPort.getName() + "清除待发送数据");
                    reload();
                    break;
                case SerialPortEvent.DSR:
                    logger.info(PORT_NAME + serialPort.getName() + "待发送数据准备好了");
                    reload();
                    break;
                case SerialPortEvent.RI:
                    logger.info(PORT_NAME + serialPort.getName() + "振铃指示");
                    reload();
                    break;
                case SerialPortEvent.CD:
                    logger.info(PORT_NAME + serialPort.getName() + "载波检测");
                    reload();
                    break;
                case SerialPortEvent.OE:
                    logger.info(PORT_NAME + serialPort.getName() + "溢位（溢出）错误");
                    reload();
                    break;
                case SerialPortEvent.PE:
                    logger.info(PORT_NAME + serialPort.getName() + "奇偶校验错误");
                    reload();
                    break;
                case SerialPortEvent.FE:
                    logger.info(PORT_NAME + serialPort.getName() + "帧错误");
                    reload();
                    break;
                case SerialPortEvent.BI:
                    logger.info(PORT_NAME + serialPort.getName() + "通讯中断");
                    reload();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 重新打开串口
     */
    private static void reload() {
        // The port is reopened with the configured name at 9600, not with the name and rate of the
        // port that raised the event; failures are only logged, so nothing is thrown back to the
        // listener.
        try {
            closeSerial();
            openSerial();
        } catch (Exception e) {
            logger.error("reload : " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Collects hex text across reads until a whole frame passes the check; shared by every call of
     * mergeData.
     */
    private static StringBuilder builder = new StringBuilder();

    private static void mergeData(String data) {
        String replaceAllData = data.replaceAll(" ", "");
        logger.info("mergeData : " + replaceAllData);
        // A chunk starting with 5A begins a new frame and discards any unfinished one; chunks
        // without it are taken as continuations. For example, "5A0102" followed by "0304" builds
        // "5A01020304" for the check below.
        if (replaceAllData.startsWith("5A")) {
            builder.delete(0, builder.length());
        }
        builder.append(replaceAllData);
        logger.info("mergeData append : " + replaceAllData);
        String appendData = builder.toString();
        // The first two hex characters are taken as header and the last two as the check value.
        // For example, "5A01020304" gives "010203" to getBCC and compares the result with "04". A
        // buffer shorter than four characters is kept until later chunks are appended.
        if (appendData.length() < 4) {
            return;
        }
        String substring = appendData.substring(2, appendData.length() - 2);
        String model = ConfigProperties.consumeMachineModel();

        String bcc = ConsumeMachineTool.getBCC(substring);
        String dataBcc = appendData.substring(appendData.length() - 2);

        // On a match the whole buffer is cleared before dispatch, so the next frame starts empty.
        // On a mismatch the buffer is kept and grows with the next chunk, to be checked again or
        // dropped when a chunk starting with 5A arrives.
        if (dataBcc.equals(bcc)) {
            builder.delete(0, appendData.length());
            // Model "1" sends the frame to cap2Pc, and any other value, including a missing one,
            // sends it to machine2Pc; both receive the full frame with header and check value.
            if ("1".equals(model)) {
                ConsumeMachineTool.cap2Pc(appendData);
            } else {
                ConsumeMachineTool.machine2Pc(appendData);
            }
        } else {
            logger.info("mergeData 格式不正确appendData：" + appendData);
        }
    }

}
