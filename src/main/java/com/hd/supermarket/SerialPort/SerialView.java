/*
 * Reads weights from an electronic scale over a serial port and keeps the latest reading in static
 * fields. listen or openSerial opens the port through SerialTool and attaches a SerialListener. On
 * each data event the listener reads the bytes, turns them into hex text and hands them to a
 * parser for the scale model. The model comes from scaleName, or from the configured device name
 * when scaleName is empty. The parsers write weight and weightStatus; getWeight sends the request
 * command for the polled models and returns the stored weight rescaled by the configured scale
 * base, while weightPeeled sends tare commands.
 */
package com.hd.supermarket.SerialPort;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.TooManyListenersException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SerialView{
    /**
     * Last parsed weight as a decimal string. It is written by the parsers, zeroed on a break
     * event and by listen, and read and rescaled by getWeight, all through this one shared static
     * field.
     */
    public static String weight;
    public static String weightStatus;//电子称上的重量状态（0：稳定，1：不稳定，2：溢称）
    private static String scaleName;//电子称型号 1：ASC， 2：OS2X
    public static Integer m=0;
    private static String portData;

    /**
     * Resets the status to index 1 of the status table, which the field comment calls unstable; it
     * stays there until a parser reports otherwise.
     */
    public static void setSerialView(String scaleName){
        SerialView.scaleName=scaleName;
        weightStatus = App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1];
    }
    /**
     * Hex text of received bytes not yet used up by a parser. appendAndParse and getWeight are
     * both synchronized on SerialView.class, so a request never clears the buffer in the middle of
     * a parse.
     */
    private static StringBuilder hexBuffer = new StringBuilder();

    public static  Boolean flag = false;
    /**
     * The one open port, shared by the listener's reads, getWeight's requests and weightPeeled's
     * tare commands.
     */
    public static SerialPort serialPort = null;
    /**
     * Empty port name or baud rate shows a dialog and opens nothing. The baud string is parsed
     * before the try block, so a non-numeric value is not caught here. The listener is attached
     * only when SerialTool.currentlyOwned is false.
     */
    public static void listen(String commName, String bpsStr) {
        weight="0";
        //检查参数设置是否正确
        if (commName != null && !commName.equals("")) {
            if (bpsStr != null && !bpsStr.equals("")) {
                int bps = Integer.parseInt(bpsStr);
                try {
                    serialPort = SerialTool.openPort(commName, bps);
                    if (serialPort != null){
                        if(!SerialTool.currentlyOwned){
                            //添加串口监听
                            SerialTool.addListener(serialPort, new SerialView.SerialListener());
                        }

                    }
                } catch (UnsupportedCommOperationException e) {
                    e.printStackTrace();
                } catch (PortInUseException e) {
                    e.printStackTrace();
                } catch (NoSuchPortException e) {
                    e.printStackTrace();
                } catch (TooManyListenersException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MessageDialog.show("波特率获取错误");
            }
        } else {
            MessageDialog.show("没有搜索到有效串口");
        }
    }

    /**
     * Failures while closing are printed and swallowed, so callers such as getWeight's recovery
     * path and the listener's error path always continue.
     */
    public static void closeSerial(){
        try {
            SerialTool.closePort(serialPort);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same steps as listen, but the port, baud rate and model come from ConfigProperties. It also
     * copies the configured device name into scaleName, which later steers both the listener and
     * getWeight. Missing settings return silently without a dialog, and weight keeps its old
     * value.
     */
    public static void openSerial(){
        try {
            String deviceName = ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);
            String commName = ConfigProperties.getString(ConfigProperties.SCALES_COMM_NAME);
            String bpsStr = ConfigProperties.getString(ConfigProperties.SCALES_BPS_STR);
            //检查参数设置是否正确
            if (commName != null && !commName.equals("")) {
                if (bpsStr != null && !bpsStr.equals("")) {
                    scaleName=deviceName;
                    int bps = Integer.parseInt(bpsStr);
                    serialPort = SerialTool.openPort(commName, bps);
                    if (serialPort != null){
                        if(!SerialTool.currentlyOwned){
                            //添加串口监听
                            SerialTool.addListener(serialPort, new SerialView.SerialListener());
                        }

                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } catch (UnsupportedCommOperationException e) {
            e.printStackTrace();
        } catch (PortInUseException e) {
            e.printStackTrace();
        } catch (NoSuchPortException e) {
            e.printStackTrace();
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }  catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //数据处理获取重量
    public static synchronized String getWeight() {
        // The weight it returns is whatever the listener last parsed. A request sent here is
        // answered later through the listener, so its reply shows up in a later call, not in this
        // one.
        BigDecimal scaleBase = ConfigProperties.getScaleBase();

        try {
            String deviceName = ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);

            // Model 0 is polled: the buffer is emptied first so the next reply is parsed on its
            // own, and then the 0500 request is sent.
            if (!Utils.isEmpty(scaleName) && scaleName.trim().equals("0")) {
                if (serialPort != null) {
                    hexBuffer = new StringBuilder();
                    SerialTool.sendToPort(serialPort, Utils.hex2byte("0500"));
                }
            }else if ((!Utils.isEmpty(scaleName) && scaleName.trim().equals("1"))||(!Utils.isEmpty(scaleName) && scaleName.trim().equals("2"))) {
                //型号1、2无需发送命令
            }else if (!Utils.isEmpty(scaleName) && scaleName.trim().equals("3")){
                // Model 3 is not polled. A stored weight above 100 after dividing by the base,
                // rounding up to two places, is thrown away. Example: weight "150.000" with base 1
                // gives 150.00, which is over 100, so weight becomes "0.000".
                BigDecimal actualWeight = Utils.parseBigDecimal(weight).divide(scaleBase, 2, BigDecimal.ROUND_UP);
                if(actualWeight.compareTo(BigDecimal.valueOf(100))==1){
                    weight = "0.000";
                }
            }else if(serialPort != null) {
                if("1".equals(deviceName)){
                    if(hexBuffer.toString().length()>64) {
                        hexBuffer = new StringBuilder();
                    }
                }else{
                    hexBuffer = new StringBuilder();
                }
                SerialTool.sendToPort(serialPort, Utils.hex2byte("0500"));
            }
        }catch (IOException e){
            e.printStackTrace();
            closeSerial();
            openSerial();
        }
        String baseWeight = weight;
        // compareTo is used, so a base of 1.0 also counts as one. Example: weight "1.250" with
        // base 1000 returns "1250.000".
        if (ConfigProperties.getScaleBase().compareTo(BigDecimal.ONE) != 0) {
            BigDecimal weightNum = Utils.parseBigDecimal(weight);
            baseWeight = weightNum.multiply(scaleBase).toString();
        }
        return baseWeight;
    }

    static class SerialListener implements SerialPortEventListener {

        /**
         * 处理监控到的串口事件
         */
        public void serialEvent(SerialPortEvent serialPortEvent) {

            // Only break and data-available events are handled; every other event type is ignored.
            switch (serialPortEvent.getEventType()) {

                case SerialPortEvent.BI: // 10 通讯中断

                    weight = "0.000";
                    System.out.println("与串口设备通讯中断");
                    break;

                case SerialPortEvent.DATA_AVAILABLE: // 1 串口存在可用数据
                    try {
                        // Dispatch uses scaleName when it is set and falls back to the configured
                        // device name otherwise. Models 0 to 2 collect data in the shared buffer
                        // through appendAndParse.
                        String deviceName = ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);
                        if (!Utils.isEmpty(scaleName)) {
                            if ("0".equals(scaleName)) {
                                appendAndParse(SerialTool.readFromPort(serialPort), "0");
                            } else if ("1".equals(scaleName)) {
                                appendAndParse(SerialTool.readFromPort(serialPort), "1");
                            } else if ("2".equals(scaleName)) {
                                appendAndParse(SerialTool.readFromPort(serialPort), "2");
                            } else if("3".equals(scaleName)){
                                // Model 3 frames are not buffered across events. A single read
                                // must hold the whole frame, and this pause lets more of its bytes
                                // arrive before that read.
                                Thread.sleep(50);
                                byte[] data = SerialTool.readFromPort(serialPort);
                                String replace = Utils.printHexString(data).replace(" ", "");
                                scaleNameYingtuo(replace,deviceName);
                            }else{
                                // An unknown model shows this dialog on every data event.
                                MessageDialog.show("无效参数！");
                            }
                        }else{
                            if("0".equals(deviceName)){
                                appendAndParse(SerialTool.readFromPort(serialPort), "0");
                            }else if("1".equals(deviceName)){
                                appendAndParse(SerialTool.readFromPort(serialPort), "1");
                            }else if("2".equals(deviceName)){
                                appendAndParse(SerialTool.readFromPort(serialPort), "2");
                            }else if("3".equals(deviceName)){
                                Thread.sleep(50);
                                byte[] data = SerialTool.readFromPort(serialPort);
                                String replace = Utils.printHexString(data).replace(" ", "");
                                scaleNameYingtuo(replace,portData);
                            }else{
                                ConfirmDialog.show("还没有设置电子称");
                                return;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        closeSerial();

                    }
                    break;
            }
        }
    }
    // Appends the chunk's hex to the shared buffer and runs the type 0, 1 or 2 parser on it, under
    // the SerialView.class monitor that getWeight also holds. The data is read before the lock.
    private static synchronized void appendAndParse(byte[] data, String type) throws Exception {
        hexBuffer = hexBuffer.append(Utils.printHexString(data).replace(" ", ""));
        if ("0".equals(type)) {
            scaleNamePS1(hexBuffer, portData);
        } else if ("1".equals(type)) {
            scaleNameNewASC(hexBuffer, portData);
        } else {
            scaleNameOS2X(hexBuffer, portData);
        }
    }
    /**
     * Waits for the 0A0D terminator in the hex buffer. The text before it is decoded, and its
     * first space-separated token is read as grams, divided by 1000 and rounded HALF_UP to three
     * places. Example: a token of "1250" stores "1.250". If parsing fails, the old weight stays,
     * but the consumed line is still removed. The status is always set to index 1.
     */
    private static void scaleNameNewASC(StringBuilder ssWeight, String portData) throws Exception {
        weightStatus = App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1];

        System.out.println(ssWeight);
        int end = ssWeight.indexOf("0A0D");
        if(end >= 0){
            String rest = ssWeight.substring(end+4);
            portData=Utils.convertHexToString(ssWeight.substring(0, end)).trim();
            String [] split = portData.split(" ");
            portData =  split[0].trim();
            String strData = null;

            try {

                strData =  BigDecimal.valueOf(Utils.parseDouble(portData)).divide(BigDecimal.valueOf(1000),3, RoundingMode.HALF_UP).toString();

                weight = strData;
                System.out.println("weight：" +weight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replacing the static buffer, not the parameter, with what follows the terminator
            // starts the next line with its already received bytes.
            hexBuffer = new StringBuilder(rest);
        }
    }

    /**
     * Decodes the whole buffer as text. Nothing is cleared here; getWeight clears the buffer
     * before each request.
     */
    private static void scaleNamePS1(StringBuilder hexBuffer, String portData) throws Exception {

        String substring = null;
        portData = Utils.convertHexToString(hexBuffer.toString());
        weightStatus = App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1];
        if(portData.contains("KG")){
            substring = portData.substring(0,portData.lastIndexOf("KG"));
            // The last seven characters before the final KG, with spaces removed, must be an
            // optionally signed number with a fractional part. Example: "  1.250" becomes "1.250"
            // and is stored, while "     12" fails the pattern and the old weight stays.
            if(substring.length()>7){
                {
                    //截取出所需的String，因为涉及到数值换算和解析，故而加入正则进行校验，然后在进行计算和转换。
                    String getWeight = substring.substring(substring.length()-7,substring.length()).trim().replaceAll(" ","");
                    Pattern pattern = Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)");
                    Matcher matcher = pattern.matcher(getWeight);
                    if (matcher.matches()){
                            weight = getWeight;
                    }
                }
            }
        }

    }

    /**
     * Works only once the buffer has more than 26 hex characters and holds both 0102 and 0304. The
     * payload runs from just after the first 0102 to the last 0304 and must be longer than 20 hex
     * characters; shorter payloads leave the buffer as it is so more data can arrive.
     */
    private static void scaleNameOS2X(StringBuilder weightStrSb, String portData) throws Exception {
        String weightStr = weightStrSb.toString();
        if(weightStr.length() > 26 && weightStr.contains("0102") && weightStr.contains("0304")) {
            int start = weightStr.indexOf("0102") + "0102".length();
            int end = weightStr.lastIndexOf("0304");
            if (start<end) {
                String weightDate = weightStr.substring(start, end);
                if(weightDate.length()>20) {

                    // Payload layout in hex characters: 0–2 stability (46 means index 0, 55 means
                    // index 2, anything else means index 1), 2–4 sign, 4–16 six bytes of ASCII
                    // digits, 16–20 two bytes of ASCII unit.
                    String stableFlag = weightDate.substring(0, 2);
                    if ("46".equals(stableFlag)) {
                        weightStatus = App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[0];
                    } else if("55".equals(stableFlag)){
                        weightStatus = App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[2];
                    } else {
                        weightStatus = App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1];
                    }

                    String isPositive = "";
                    String positiveFlag = weightDate.substring(2,4);
                    // 0x2D is the ASCII minus sign.
                    if("2D".equalsIgnoreCase(positiveFlag)) {
                        isPositive = "-";
                    }

                    String weightFlag = weightDate.substring(4,16);
                    String weightNumber = Utils.convertHexToString(weightFlag).trim();

                    String unitFlag = weightDate.substring(16,20);
                    String unit = Utils.convertHexToString(unitFlag).trim();

                    String weightConcat = isPositive.concat(weightNumber);

                    Matcher isNum = Utils.PATTERN_DECIMAL.matcher(weightConcat);
                    // A reading in g is checked against Utils.PATTERN_NUMBER and any other unit
                    // against Utils.PATTERN_DECIMAL. A value that does not match leaves the old
                    // weight in place.
                    if("g".equalsIgnoreCase(unit)){
                        isNum = Utils.PATTERN_NUMBER.matcher(weightConcat);
                    }
                    if (isNum.matches()) {
                        weight = (new BigDecimal(weightConcat)).toString();
                    }

                    // The whole buffer is dropped, including any bytes that came after this frame.
                    hexBuffer = new StringBuilder();
                }
            }
        }

    }
    //新的英拓电子称格式
    private static void scaleNameYingtuo(String data,String portData) throws Exception {
        // The frame must start with 55AA and be longer than 18 hex characters. Status bytes 61,
        // 65, 69 or 71 give index 2 and any other value gives index 1. A sign byte of 80 makes the
        // weight negative.
        if(data.startsWith("55AA")){
            String weightBinary = data.substring(data.indexOf("55AA"));
            if(weightBinary.length()>18){
                //数据长度
                String len = weightBinary.substring(4,6);
                Integer.parseInt(len, 16);
                //重量单位
                weightBinary.substring(6,8);
                //重量状态
                String status = weightBinary.substring(8,10);
                if("61".equals(status)|| "65".equals(status)|| "69".equals(status)|| "71".equals(status)){
                    weightStatus = App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[2];
                }else{
                    weightStatus = App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1];
                }
                //正负号
                String positive = weightBinary.substring(10,12);
                String numberHead = "";
                if("80".equals(positive)){
                    numberHead = "-";
                }
                //重量数据
                String number = weightBinary.substring(12,18);
                // Hex characters 12–18 hold a three-byte unsigned magnitude, divided by 1000 and
                // rounded up to three places. Example: 0004E2 is 1250, so weight becomes "1.250",
                // or "-1.250" when the sign byte is 80.
                int numberInt = Integer.parseInt(number,16);
                BigDecimal weightNumber = BigDecimal.valueOf(numberInt).divide(BigDecimal.valueOf(1000),3,BigDecimal.ROUND_UP);
                weight = numberHead.concat(weightNumber.toString());
            }
        }
    }
    //去皮
    public static void weightPeeled(){
        // Chooses the tare command by configured device name. Devices 0 and 1 send nothing, and a
        // failed send is only printed.
        try {
            String deviceName = ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);
            byte[] peeledCommand;
            if ("0".equals(deviceName)){
                //德琳称无需去皮
                return;
            }else if ("1".equals(deviceName)){
                //顶尖称无需去皮
                return;
            }else if("2".equals(deviceName)){
                //欧斯2X称，命令末尾附加校验和
                String cmd = "AB0000000080040000000000";
                // The 12 command bytes are copied into a 13-byte array whose last byte is their
                // sum wrapped to one byte. Example: AB + 80 + 04 = 0x12F, so the checksum byte is
                // 0x2F.
                byte[] cmdByte = Utils.hexToByteArr(cmd);
                peeledCommand = new byte[cmdByte.length+1];
                byte sum = 0;
                for (byte b : cmdByte) {
                    sum+= b;
                }
                for (int i = 0; i < peeledCommand.length-1; i++) {
                    peeledCommand[i] = cmdByte[i];
                }
                peeledCommand[cmdByte.length] = sum;
                SerialTool.sendToPort(serialPort, peeledCommand);
            }else if("3".equals(deviceName)){
                //英拓电子称
                peeledCommand = Utils.hexToByteArr("55AA020305");
                // Model 3 gets a fixed five-byte command with no checksum computed here.
                SerialTool.sendToPort(serialPort, peeledCommand);
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

}
