/*
 * Writes QR code images as PNG files with zxing. Both public overloads go through writeQRCode,
 * which encodes the content into a square bit matrix using the shared hints. It saves the image as
 * fileName.png in the qrcode folder under FileUtils.absolutePath and returns the absolute path.
 * The two-argument overload uses 300 pixels and lets failures propagate, while the sized overload
 * logs them instead.
 */
package com.hd.supermarket.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 条码/二维码图片（zxing），图片存放在安装目录下的 barcode、qrcode 目录，由 FileManage 定时清理
 */
public class BarCodeUtil {
    private static final Logger logger = LoggerFactory.getLogger(BarCodeUtil.class);

    public static final String BARCODE_FILE = "barcode";
    public static final String QRCODE_FILE = "qrcode";

    private static final int DEFAULT_SIZE = 300;

    /**
     * Filled once by the static block, then only read by every encode call.
     */
    private static final Map<EncodeHintType, Object> HINTS = new HashMap<>();

    static {
        HINTS.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Keeps a margin of one module around the symbol.
        HINTS.put(EncodeHintType.MARGIN, 1);
    }

    /**
     * 生成二维码图片
     *
     * @param content  二维码内容
     * @param fileName 文件名（不含扩展名）
     * @return 图片路径
     */
    public static String createTeachQRCode(String content, String fileName) throws WriterException, IOException {
        return writeQRCode(content, fileName, DEFAULT_SIZE);
    }

    /**
     * 生成指定边长的二维码图片，失败时返回空串
     */
    public static String createTeachQRCode(String content, String fileName, int size) {
        try {
            return writeQRCode(content, fileName, size);
        } catch (WriterException | IOException e) {
            logger.error("生成二维码失败", e);
            // Callers of this overload must treat "" as failure, since a successful write always
            // returns a non-empty absolute path.
            return "";
        }
    }

    private static String writeQRCode(String content, String fileName, int size) throws WriterException, IOException {
        // The same size is passed as width and height, so the matrix is square, e.g. 300×300 for
        // the default overload.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, HINTS);
        File file = new File(FileUtils.absolutePath + File.separator + QRCODE_FILE, fileName + ".png");
        // mkdirs runs only when the folder is missing; if that also fails, the IOException reaches
        // the callers like a write failure.
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            throw new IOException("目录创建失败: " + file.getParent());
        }
        MatrixToImageWriter.writeToPath(matrix, "png", file.toPath());
        return file.getAbsolutePath();
    }
}
