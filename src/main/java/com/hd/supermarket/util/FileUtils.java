package com.hd.supermarket.util;

import com.hd.supermarket.config.Config;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件工具类
 * <p>
 * Callers often build paths with Windows "\" separators. Off Windows a backslash would be part of
 * a file name, so every path given here is read with "/" there.
 */
public class FileUtils {

    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /**
     * 程序所在目录
     */
    public static final String absolutePath = Config.USER_DIR;

    /**
     * Pixels per millimetre of the label previews (PrintStyle.labelDrawing).
     */
    private static final double LABEL_PX = 3.8;

    private static File file(String path) {
        return new File(File.separatorChar == '\\' ? path : path.replace('\\', '/'));
    }

    /**
     * Label preview image under the program directory (e.g. "\print_image\A.png"), scaled to a
     * label of width x height millimetres; a rotated label keeps its orientation. An image that
     * cannot be read gives an empty icon (width -1). The file is read afresh on every call.
     */
    public static ImageIcon getImages(String name, int width, int height) {
        try {
            BufferedImage image = ImageIO.read(file(absolutePath + name));
            if (image == null) {
                return new ImageIcon();
            }
            int w = (int) (width * LABEL_PX);
            int h = (int) (height * LABEL_PX);
            if ((image.getWidth() > image.getHeight()) != (w > h)) {
                int t = w;
                w = h;
                h = t;
            }
            return new ImageIcon(image.getScaledInstance(Math.max(w, 1), Math.max(h, 1), Image.SCALE_SMOOTH));
        } catch (IOException e) {
            logger.warn("读取图片失败: {} {}", name, e.getMessage());
            return new ImageIcon();
        }
    }

    /**
     * Copies over an existing file, creating the target folder.
     */
    public static boolean copyFile(File from, File to) {
        try {
            File target = file(to.getPath());
            target.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(file(from.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            logger.error("复制文件失败: " + from + " -> " + to, e);
            return false;
        }
    }

    /**
     * Deletes everything inside the folder and keeps the folder.
     */
    public static void emptyDirectory(String path) {
        File dir = file(path);
        if (!dir.isDirectory()) {
            return;
        }
        try {
            org.apache.commons.io.FileUtils.cleanDirectory(dir);
        } catch (IOException e) {
            logger.error("清空目录失败: " + path, e);
        }
    }

    public static void makeDirectory(String path) {
        file(path).mkdirs();
    }

    /**
     * @param isFile true when path names a file, whose folder is then created
     */
    public static void mkdir(String path, boolean isFile) {
        File target = file(path).getAbsoluteFile();
        (isFile ? target.getParentFile() : target).mkdirs();
    }

    /**
     * Every file and folder below the folder, at any depth; empty when it does not exist.
     */
    public static File[] listAll(String path) {
        List<File> list = new ArrayList<>();
        listAll(file(path), list);
        return list.toArray(new File[0]);
    }

    private static void listAll(File dir, List<File> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            list.add(f);
            if (f.isDirectory()) {
                listAll(f, list);
            }
        }
    }

    public static boolean isFileExist(String path) {
        return file(path).exists();
    }

    public static void deleteFile(String path) {
        File f = file(path);
        if (f.isFile() && !f.delete()) {
            logger.warn("删除文件失败: " + path);
        }
    }

    /**
     * The whole text file (UTF-8), trimmed.
     */
    public static String txt2String(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    /**
     * Extracts the zip into the folder, keeping the folders inside the zip and replacing files.
     */
    public static void unZip(File zip, String path) throws IOException {
        File dest = file(path);
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            Path destPath = dest.getCanonicalFile().toPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalFile().toPath().startsWith(destPath)) {
                    throw new IOException("解压路径不在目标目录内: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
