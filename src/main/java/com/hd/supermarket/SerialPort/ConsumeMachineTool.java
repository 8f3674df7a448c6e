/*
 * Builds and parses hex-text frames exchanged over the serial port with a card payment terminal,
 * and reports each outcome to the payment dialog. pcOrder converts the amount to a padded hex
 * field, marks ConsumeMachinePayDialog.payObject as in progress, then picks pc2Cap or pc2Machine
 * by the configured model. Each sender takes a sequence number from the SQLite store, frames the
 * body with header and BCC, and writes it with SerialData.sendSerial. Replies are parsed by cap2Pc
 * or machine2Pc. The shared payObject receives "code" (Utils.ZERO, ONE, TWO or THREE), "msg" and,
 * for card data, "data".
 */
package com.hd.supermarket.SerialPort;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConsumeMachinePayDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumeMachineTool {
    private static Logger logger = LoggerFactory.getLogger(ConsumeMachineTool.class);

    /**
     * 数据帧头
     */
    public static final String START = "5A";

    /**
     * 消费机命令代码
     */
    private static final String TYPE = "01";
    /**
     * CODE1 is sent to start a payment under both models, CODE2 is the payment reply code checked
     * in cap2Pc, and CODE3 is the cancel command under model "1".
     */
    private static final String CODE1 = "A2";
    private static final String CODE2 = "52";
    private static final String CODE3 = "A4";

    /**
     * 消息序列号
     */
    public static final String MAX_SEQ = "FFFF";

    /**
     * 消费金额
     */
    private static final String CONSUME_LENGTH = "00000000";

    /**
     * Reply codes for payment replies under model "1", read by getCapConsumeMsg when the reply
     * command is CODE2.
     */
    public static Map<String,String> capCode = new HashMap<>();
    static {
        capCode.put("00","交易成功");
        capCode.put("01","校验失败");
        capCode.put("02","帧序号错误（未决期间帧序号变）");
        capCode.put("03","不支持该命令");
        capCode.put("04","无卡");
        capCode.put("05","交易失败");
        capCode.put("06","交易未决");
        capCode.put("07","未决超时");
        capCode.put("08","卡号不一致（交易失败或未决时出现）");
        capCode.put("10","系统平台错误");
        capCode.put("20","POS 错误 1（POS 未开通）");
        capCode.put("21","POS 错误 2（硬件问题）");
        capCode.put("31","卡错误 1 （读卡失败）");
        capCode.put("32","卡错误 2 (卡限额)");
        capCode.put("33","卡错误 3 (余额不足）");
        capCode.put("34","卡错误 4 (卡失效)");
        capCode.put("35","卡错误 5 (卡禁用)");
        capCode.put("41","卡错误 5 （写交易控制信息失败）");
    }

    /**
     * Reply codes used by getCapConsumeMsg for every command other than CODE2.
     */
    public static Map<String,String> capCancelCode = new HashMap<>();
    static {
        capCancelCode.put("00","成功取消支付交易");
        capCancelCode.put("01","已经完成支付交易, 不执行取消命令");
        capCancelCode.put("02","校验失败");
        capCancelCode.put("03","帧序号错误");
        capCancelCode.put("04","不支持该命令");
    }

    /**
     * 根据返回码获取相应数据
     * @param reCode
     * @return
     */
    public static String getCapConsumeMsg(String reCode,String code){
        // A return code absent from the chosen table yields null, which then becomes the dialog's
        // msg.
        if(CODE2.equals(code)){
            return capCode.get(reCode);
        }
        return capCancelCode.get(reCode);
    }

    /**
     * PC 机发起消费
     * @param code
     */
    public static void pc2Cap(String dataField,String dataLength,String code,boolean isDeduction){
        try{
            Integer seq = GetSqlite.getInstance().getSqliteSequenceService().getConsumeMachineSeq("cap_machine_seq");
            String seqHex = Utils.intToHex(seq);
            // Left-pads the hex sequence to four characters, e.g. a two-character hex string gets
            // two zeros prepended; a string of four or more keeps only its first four characters.
            String msgSeq = seqHex.length() >= MAX_SEQ.length() ? seqHex.substring(0,MAX_SEQ.length()) : CONSUME_LENGTH.substring(0, MAX_SEQ.length() - seqHex.length()).concat(seqHex);
            StringBuilder sendCmd = new StringBuilder();
            // Body is sequence, type and command; length and data are appended only when
            // isDeduction is true, so a cancel frame has no length field.
            sendCmd.append(msgSeq).append(TYPE).append(code);
            if(isDeduction){
                sendCmd.append(dataLength).append(dataField);
            }
            //校验位
            String bccCode = ConsumeMachineTool.getBCC(sendCmd.toString());
            sendCmd.insert(0,START);
            sendCmd.append(bccCode);
            // The sequence value just used is handed back to the store before sending, so it is
            // recorded even if the send then fails.
            GetSqlite.getInstance().getSqliteSequenceService().updateConsumeMachineSeq(seq,"cap_machine_seq");
            logger.info("send consume : " + sendCmd.toString());
            SerialData.sendSerial(sendCmd.toString());
        }catch (IOException e){
            e.printStackTrace();
            logger.error(e.getMessage());
            logger.error(e.toString());
            try {
                SerialData.closeSerial();
                SerialData.openSerial();
            } catch (Exception ioException) {
                ioException.printStackTrace();
            }
            if(ConsumeMachinePayDialog.payObject != null){
                ConsumeMachinePayDialog.payObject.put("code",Utils.TWO);
                ConsumeMachinePayDialog.payObject.put("msg",e.getMessage());
            }
        }
    }

    /**
     * 消费机发起消费请求
     * @param data
     */
    public static void cap2Pc(String data){
        logger.info("take over machine data : " + data);
        // Reply layout in hex characters: header 0-2, sequence 2-6, type 6-8, command 8-10, length
        // 10-14, return code 14-16, data up to the last two, which are the BCC.
        String start = data.substring(0,2);
        String msgSeq = data.substring(2,6);
        String type = data.substring(6,8);
        String code = data.substring(8,10);
        String dataLength = data.substring(10,14);
        String reCode = data.substring(14,16);
        String dataFiled = data.substring(16,data.length() - 2);
        String bcc = data.substring(data.length() - 2);
        Integer status = Utils.ZERO;
        String msg  = ConsumeMachineTool.getCapConsumeMsg(reCode,code);
        // Payment reply: only return code "00" counts as success; any other code sets failure.
        if(CODE2.equals(code)){
            if("00".equals(reCode)){
                status = Utils.ZERO;
            }else{
                status = Utils.TWO;
            }
            // Data must hold at least 50 characters: card number 20, amount 8, balance 8, time 14;
            // a shorter field throws StringIndexOutOfBoundsException.
            String carNo = dataFiled.substring(0,20);
            String amount = dataFiled.substring(20,28);
            String balance = dataFiled.substring(28,36);
            String time = dataFiled.substring(36,50);
            carNo = Utils.unicodeToString(carNo);
            Integer amountValue = Utils.convertHexToInt(amount);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("carNo",carNo);
            jsonObject.put("amount",amountValue);
            // Balance is stored as its raw hex text, while the amount is converted to an integer.
            jsonObject.put("balance",balance);
            jsonObject.put("time",time);
            // This model supplies no separate student ID, so the card number is reused.
            jsonObject.put("studentID",carNo);
            logger.info("machine2Pc data: " + JSON.toJSONString(jsonObject));
            if(ConsumeMachinePayDialog.payObject != null){
                ConsumeMachinePayDialog.payObject.put("data",jsonObject);
            }
        }else{
            // For non-payment replies, "01" (payment already completed, cancel not run) is treated
            // as success along with "00".
            if("00".equals(reCode) || "01".equals(reCode) ){
                status = Utils.ZERO;
            }else{
                status = Utils.TWO;
            }
        }

        // Code and msg are written after data, so a reader seeing the final code also finds the
        // card data already in place.
        if(ConsumeMachinePayDialog.payObject != null){
            ConsumeMachinePayDialog.payObject.put("code",status);
            ConsumeMachinePayDialog.payObject.put("msg",msg);
        }
    }

    /**
     * @param dataField
     * @param dataLength
     */
    public static void pc2Machine(String dataField,String dataLength){
        try{
            Integer seq = GetSqlite.getInstance().getSqliteSequenceService().getConsumeMachineSeq("consume_machine_seq");
            String seqHex = Utils.intToHex(seq);
            String msgSeq = seqHex.length() >= MAX_SEQ.length() ? seqHex.substring(0,MAX_SEQ.length()) : CONSUME_LENGTH.substring(0, MAX_SEQ.length() - seqHex.length()).concat(seqHex);
            StringBuilder sendCmd = new StringBuilder();
            sendCmd.append(msgSeq).append(TYPE).append(CODE1).append(dataLength).append(dataField);
            //校验位
            String bccCode = ConsumeMachineTool.getBCC(sendCmd.toString());
            sendCmd.insert(0,START);
            sendCmd.append(bccCode);
            GetSqlite.getInstance().getSqliteSequenceService().updateConsumeMachineSeq(seq,"consume_machine_seq");
            logger.info("send consume : " + sendCmd.toString());
            SerialData.sendSerial(sendCmd.toString());
        }catch (IOException e){
            e.printStackTrace();
            logger.error(e.getMessage());
            logger.error(e.toString());
            try {
                SerialData.closeSerial();
                SerialData.openSerial();
            } catch (Exception ioException) {
                ioException.printStackTrace();
            }
            if(ConsumeMachinePayDialog.payObject != null){
                ConsumeMachinePayDialog.payObject.put("code",Utils.TWO);
                ConsumeMachinePayDialog.payObject.put("msg",e.getMessage());
            }
        }
    }

    /**
     * 消费机发起消费请求
     * @param data
     */
    public static void machine2Pc(String data){
        // Same layout as cap2Pc but with no return-code field, so data starts at character 14.
        logger.info("take over machine data : " + data);
        String start = data.substring(0,2);
        String msgSeq = data.substring(2,6);
        String type = data.substring(6,8);
        String code = data.substring(8,10);
        String dataLength = data.substring(10,14);
        String dataFiled = data.substring(14,data.length() - 2);
        String bcc = data.substring(data.length() - 2);
        Integer status = Utils.ZERO;
        // Default message, kept only when the reply carries card data.
        String msg  = "支付成功";
        // A data length of "0001" means a one-byte status reply: "90" and "91" map to ZERO, "8D"
        // and "01" to ONE, every other byte to TWO.
        if("0001".equals(dataLength)){
            switch (dataFiled){
                case "90":
                    status = Utils.ZERO;
                    break;
                case "91":
                    status = Utils.ZERO;
                    break;
                case "8D":
                    status = Utils.ONE;
                    break;
                case "01":
                    status = Utils.ONE;
                    break;
                case "05":
                    status = Utils.TWO;
                    break;
                default:
                    status = Utils.TWO;
            }
            ConsumeMachineErrorCode errorCode = ConsumeMachineErrorCode.getMessage(dataFiled);
            msg = errorCode.getMessage();
            logger.info("machine2Pc : " + msg);
        }else{
            // Card data layout: card number 22 characters, amount 8, balance 8, time 14, then the
            // student ID to the end; the balance is sliced but not reported.
            String carNo = dataFiled.substring(0,22);
            String amount = dataFiled.substring(22,30);
            String balance = dataFiled.substring(30,38);
            String time = dataFiled.substring(38,52);
            String studentID = dataFiled.substring(52);
            // new String(byte[]) decodes with the platform default charset.
            carNo = new String(Utils.hexToByteArr(carNo));
            studentID = new String(Utils.hexToByteArr(studentID));
            Integer amountValue = Utils.convertHexToInt(amount);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("carNo",carNo);
            jsonObject.put("amount",amountValue);
            jsonObject.put("time",time);
            jsonObject.put("studentID",studentID);
            logger.info("machine2Pc data: " + JSON.toJSONString(jsonObject));
            if(ConsumeMachinePayDialog.payObject != null){
                ConsumeMachinePayDialog.payObject.put("data",jsonObject);
            }
        }

        if(ConsumeMachinePayDialog.payObject != null){
            ConsumeMachinePayDialog.payObject.put("code",status);
            ConsumeMachinePayDialog.payObject.put("msg",msg);
        }
    }

    /**
     * Starts a payment for payAmount in yuan, sent as whole fen.
     */
    public static void pcOrder(BigDecimal payAmount){
        //以分
        int money = payAmount.multiply(BigDecimal.valueOf(100)).setScale(0, BigDecimal.ROUND_DOWN)
                .intValue();
        String amount = Utils.intToHex(money);
        // Pads the hex amount to eight characters, e.g. a three-character hex string gets five
        // leading zeros; longer strings are cut to their first eight.
        amount = amount.length() >= ConsumeMachineTool.CONSUME_LENGTH.length() ? amount.substring(0,ConsumeMachineTool.CONSUME_LENGTH.length()) : ConsumeMachineTool.CONSUME_LENGTH.substring(0, ConsumeMachineTool.CONSUME_LENGTH.length() - amount.length()).concat(amount);
        // Marks the dialog as paying before sending; a send failure in pc2Cap or pc2Machine later
        // overwrites this with TWO.
        if(ConsumeMachinePayDialog.payObject != null){
            ConsumeMachinePayDialog.payObject.put("code",Utils.ONE);
            ConsumeMachinePayDialog.payObject.put("msg","支付中...");
        }
        //pc 发起支付命令
        String model = ConfigProperties.consumeMachineModel();
        if("1".equals(model)){
            // "0004" is the data length in bytes, matching the eight hex characters of the amount.
            ConsumeMachineTool.pc2Cap(amount,"0004",ConsumeMachineTool.CODE1,Boolean.TRUE);
        }else{
            ConsumeMachineTool.pc2Machine(amount,"0004");
        }
    }

    //pc 撤销
    public static void pcCancel(){
        // The dialog is marked as cancelled before the cancel frame is sent, so it shows this
        // status whatever the terminal later replies.
        ConsumeMachinePayDialog.payObject.put("code",Utils.THREE);
        ConsumeMachinePayDialog.payObject.put("msg","撤销成功");
        String model = ConfigProperties.consumeMachineModel();
        if("1".equals(model)){
            ConsumeMachineTool.pc2Cap(null,null,ConsumeMachineTool.CODE3,Boolean.FALSE);
        }else{
            // Model other than "1" cancels with a CODE1 frame carrying five zero bytes, declared
            // by length "0005".
            ConsumeMachineTool.pc2Machine("0000000000","0005");
        }
    }

    /**
     * Converts each pair of hex characters to one byte, e.g. "5A01" gives {0x5A, 0x01}; an odd
     * trailing character is dropped, and a parse error stops the loop, leaving the remaining bytes
     * zero.
     */
    public static byte[] toBytes(String hex){
        byte[] bts = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < hex.length() / 2; i++) {
                String subStr = hex.substring(2 * i, 2 * i + 2);
                bts[i] = (byte) Integer.parseInt(subStr, 16);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bts;
    }


    /**
     * Returns the XOR of all bytes encoded by the hex string, e.g. "0001" gives bytes 00 and 01,
     * so the BCC is 01, formatted by Utils.printHexString.
     */
    public static String getBCC(String hex) {
        int len = hex.length();
        // Holds one nibble per character first, then is reused in place for packed bytes.
        short[] inb = new short[len];
        int i = 0;
        int j = 0;
        for (i = 0; i < len; i++) {
            inb[i] = charToHex(hex.charAt(i));
        }

        for (i = 0; i < len; ++i) {
            // Packs nibble pairs into bytes at the front of the array; j trails i by half, so a
            // write never overwrites a nibble not yet read.
            inb[j] = (short) (byte) ((inb[i] << 4 & 0xF0) | (inb[i + 1] & 0xF));

            ++i;
            j++;
        }
        byte bcc = 0;

        for (i = 0; i < (len / 2); i++) {
            // The compound XOR narrows the result to a byte on each step.
            bcc ^= inb[i];
        }
        byte[] bytes = new byte[1];
        bytes[0] = bcc;
        return Utils.printHexString(bytes);
    }


    /**
     * Maps one hex character to its value 0-15: 'A'-'F' minus 55 and 'a'-'f' minus 87 give 10-15.
     */
    public static short charToHex(char ch) {
        short _b = 0;
        switch (ch) {
            case ('0'):
            case ('1'):
            case ('2'):
            case ('3'):
            case ('4'):
            case ('5'):
            case ('6'):
            case ('7'):
            case ('8'):
            case ('9'):
            default:
                // Digits and any other character fall through to Character.getNumericValue, which
                // returns -1 for a character with no numeric value.
                _b = (short)Character.getNumericValue(ch);
                break;

            case ('A'):
            case ('B'):
            case ('C'):
            case ('D'):
            case ('E'):
            case ('F'):
                _b = (short)(ch - 55);
                break;
            case ('a'):
            case ('b'):
            case ('c'):
            case ('d'):
            case ('e'):
            case ('f'):
                _b = (short)(ch - 87);
                break;
        }
        return _b;
    }
}
