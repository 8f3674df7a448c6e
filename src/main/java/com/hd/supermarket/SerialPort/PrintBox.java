/*
 * Opens a cash drawer attached to the receipt printer. checkOpenBox decides from an order's
 * payment records whether a drawer kick is due. openBox checks that the drawer is enabled in
 * configuration and reports failures to the user. testBox does the kick, first through a USB
 * printer found by UsbReceiptPrinter and, if none is found or that fails, by sending a control
 * sequence through the native TSCLIB library. Errors thrown by testBox reach openBox, which logs
 * them and shows a message.
 */
package com.hd.supermarket.SerialPort;

import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.printer.UsbReceiptPrinter;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintBox {

    private static Logger logger = LoggerFactory.getLogger(PrintBox.class);

    // 定义自己的DLL文件接口
    public interface TscLibDll extends Library {
        /**
         * The library path is built from the process's current working directory, so TSCLIB.dll
         * has to sit in the folder the program is started from, joined with a Windows-style
         * backslash.
         */
        String filePath = new File("").getAbsolutePath().toString() + "\\TSCLIB.dll";
        /**
         * JNA loads the library when the interface is first initialized, on the first use of
         * INSTANCE, so a load failure shows up as a Throwable inside testBox's TSCLIB block rather
         * than at startup.
         */
        TscLibDll INSTANCE = Native.loadLibrary(filePath, TscLibDll.class);

        int about();

        int openport(String printername);

        int closeport();

        int sendcommand(String printercommand);

        int setup(String width, String height,
                  String speed, String density,
                  String sensor, String vertical,
                  String offset);

        int downloadpcx(String filename, String image);

        int barcode(String x, String y, String type,
                    String height, String readable, String rotation,
                    String narrow, String wide, String code);

        int printerfont(String x, String y, String fonttype,
                        String rotation, String xmul, String ymul,
                        String text);

        int clearbuffer();

        int printlabel(String quantity, String copy);

        int formfeed();

        int nobackfeed();

        int windowsfont(int x, int y, int fontheight,
                        int rotation, int fontstyle, int fontunderline,
                        String szFaceName, String content);
    }

    public static void openBox() {
        // Any Throwable, including the RuntimeException that testBox throws when the TSCLIB route
        // fails, ends here and becomes a message dialog, so callers of openBox never receive an
        // exception.
        try {
            // 判断是否启用钱箱
            String checkBox = ConfigProperties.getString(ConfigProperties.MONEY_CHECK_BOX);
            // 钱箱配置
            String cashBox = ConfigProperties.getString(ConfigProperties.MONEY_CASH_BOX);

            // Only the exact string "true" enables the drawer; a missing value, an empty one or
            // any other text shows the setup prompt and skips the kick.
            if (!"true".equals(checkBox)) {

                ConfirmDialog.prompt("请到 设置 -> 收银外设 -> 钱箱中测试并启用钱箱!");
                return;
            }

            logger.info("openBox dll文件: " + cashBox);
            // cashBox is used only as the printer name for TSCLIB's openport; the USB route in
            // testBox does not read it.
            testBox(cashBox);
        } catch (Throwable e) {
            logger.error("openBox 异常", e);
            MessageDialog.show("开启钱箱失败！检查是否连接打印机");
        }

    }

    /**
     * 打开钱箱：先尝试USB免驱打印机，失败再使用 TSCLIB
     *
     * @param cashBox 钱箱配置
     */
    public static void testBox(String cashBox) {
        // 1) 优先使用免驱(兼容ESC/POS)直接通过USB端口开钱箱
        try {
            // A null port means no USB printer was detected, and control goes straight to the
            // TSCLIB fallback.
            String usbPort = UsbReceiptPrinter.detectUsbReceiptPrinter();
            if (usbPort != null) {
                // Only a true result ends the method here; false, or any exception from detection
                // or sending, is logged and falls through to TSCLIB, so each call makes at most
                // one USB attempt and one TSCLIB attempt.
                boolean ok = UsbReceiptPrinter.sendDrawerKick(usbPort);
                if (ok) {
                    logger.info("openBox USB免驱打印机弹钱箱: 端口 {}", usbPort);
                    return;
                }
                logger.warn("openBox USB免驱弹钱箱失败，回退 TSCLIB: 端口 {}", usbPort);
            }
        } catch (Throwable t) {
            logger.warn("openBox USB免驱弹钱箱异常: {}", t.getMessage());
        }

        // 2) 回退使用 TSCLIB
        try {
            // The port is opened, the sequence sent as one command string and the port closed on
            // every call, so no TSCLIB connection is held between calls; success is logged
            // whenever none of these calls throws.
            TscLibDll.INSTANCE.openport(cashBox);
            //0x1B+'p'+m+t1+t2  //钱箱控制码
            byte[] ESC_OPEN_DRAWER = {0x1b, 0x70, 0x30, 0x30, 0x31};
            TscLibDll.INSTANCE.sendcommand(new String(ESC_OPEN_DRAWER));
            TscLibDll.INSTANCE.closeport();
            logger.info("openBox 打开成功");
        } catch (Throwable t) {
            logger.error("openBox TSCLIB 通道失败: " + t.getMessage());
            // The cause is wrapped and rethrown so that openBox's handler can report it; code
            // calling testBox directly has to handle it itself.
            throw new RuntimeException("TSCLIB 通道失败: " + t.getMessage(), t);
        }
    }

    /***
     * 检查结算数据是否要打开钱箱
     */
    public static void checkOpenBox(OrderInfoDto orderInfoDto) {
        // 判断是否启用钱箱
        String checkBox = ConfigProperties.getString(ConfigProperties.MONEY_CHECK_BOX);

        if (Utils.isNotEmpty(checkBox)) {
            if ("true".equals(checkBox)) {
                // 非现金结算是否开钱箱
                String unCashCheckout = ConfigProperties.getString(ConfigProperties.MONEY_UN_CASH_CHECKOUT);

                // 现金结算自动开钱箱 ---
                List<PaymentRecord> paymentRecords = orderInfoDto.getPaymentRecords();
                Boolean flag = false;
                // A drawer kick is wanted when at least one record, skipping those whose
                // recordType is 2, has a payment method equal to Utils.ZERO. For example, records
                // (type 2, method 0) and (type 1, method 3) leave flag false, while adding (type
                // 1, method 0) sets it.
                for (PaymentRecord paymentRecord : paymentRecords) {
                    Integer recordType = paymentRecord.getRecordType();
                    if(recordType != null && recordType.intValue() == 2){
                        continue;
                    }
                    Integer paymentMethod = paymentRecord.getPaymentMethod();
                    if (Utils.ZERO.equals(paymentMethod)) {
                        flag = true;
                    }
                }
                // The cash case takes precedence over the non-cash setting, and openBox runs at
                // most once per order; openBox checks the enable flag again before kicking.
                if (flag) {
                    // 现金结算开钱箱 --
                    openBox();
                } else if (Utils.isNotEmpty(unCashCheckout)) {
                    if ("true".equals(unCashCheckout)) {
                        // 其他支付方式也需要开钱箱 --
                        openBox();
                    }
                }
            }
        }
    }
}
