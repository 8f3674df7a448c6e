/*
 * Loads images from local paths or http(s) URLs and returns scaled icons or cropped regions. It
 * also creates image folders. Local paths pass through toFile, so backslash-separated paths also
 * work off Windows.
 */
package com.hd.supermarket.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片缩放、裁剪
 */
public class ImageUtils {
    private static final Logger logger = LoggerFactory.getLogger(ImageUtils.class);

    /**
     * 读取图片（本地路径或 http(s) 地址）并缩放为 size×size 的图标，读取失败返回 null
     */
    public static Icon resizeImage(String path, int size) {
        try {
            BufferedImage image = path.startsWith("http://") || path.startsWith("https://")
                    ? ImageIO.read(new URL(path)) : ImageIO.read(toFile(path));
            // ImageIO.read gives null when no reader recognizes the data.
            if (image == null) {
                return null;
            }
            // Scaled to size×size whatever the aspect ratio, so a 400×200 image is stretched
            // square.
            return new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
        } catch (IOException e) {
            logger.warn("读取图片失败: " + path + " " + e.getMessage());
            return null;
        }
    }

    /**
     * 创建图片目录（相对运行目录）
     */
    public static void createImageFile(String dirName) {
        File dir = toFile(dirName);
        // A failed mkdirs is only logged; no exception reaches the caller.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            logger.warn("图片目录创建失败: " + dir.getAbsolutePath());
        }
    }

    /**
     * 从图片 (x, y) 起裁出 width×height 的区域，超出图片的部分不取
     */
    public static Image crop(String path, int x, int y, int width, int height) {
        try {
            BufferedImage image = ImageIO.read(toFile(path));
            if (image == null) {
                throw new IOException("不是图片: " + path);
            }
            // Clamped at the image edge: with an image 100 wide, x 80 and width 50, w becomes 20.
            int w = Math.min(width, image.getWidth() - x);
            int h = Math.min(height, image.getHeight() - y);
            return image.getSubimage(x, y, w, h);
        } catch (IOException e) {
            // Callers get an UncheckedIOException for an unreadable file or one that is not an
            // image.
            throw new UncheckedIOException(e);
        }
    }

    /** 路径中的 \ 按本机分隔符处理 */
    private static File toFile(String path) {
        // Elsewhere than Windows, "a\b.png" becomes "a/b.png".
        return new File(path.replace('\\', File.separatorChar));
    }
}
