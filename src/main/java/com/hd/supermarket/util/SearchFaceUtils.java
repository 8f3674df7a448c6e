/*
 * Loads the OpenCV native library when the class is first used, and checks whether an image
 * contains a region matched by a Haar cascade. The static block tries the library path first. If
 * that fails, it copies a DLL from the program's resources folder into the temp directory and
 * loads it from there, trying the x86 build and then the x64 one. detectFace depends on that load
 * and returns false instead of throwing when the library is missing or detection fails.
 */
package com.hd.supermarket.util;

import com.hd.supermarket.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class SearchFaceUtils {

    private static final Logger logger = LoggerFactory.getLogger(SearchFaceUtils.class);

    static {
        String dll = "opencv_java343.dll";
        try {
            System.loadLibrary("opencv_java343");
        } catch (Throwable e) {
            try {
                String tempDirectory = System.getProperty("java.io.tmpdir");
                try {
                    // x64 is tried only when loading the x86 copy raises UnsatisfiedLinkError. An
                    // IOException from copying x86 goes straight to the outer catch.
                    fromJarToFs(getDllPath("x86"), tempDirectory + dll);
                    System.load(tempDirectory + dll);
                } catch (UnsatisfiedLinkError e2) {
                    fromJarToFs(getDllPath("x64"), tempDirectory + dll);
                    System.load(tempDirectory + dll);
                }
            } catch (Throwable e3) {
                // Failures are only logged, so the class still initializes and the later native
                // calls are the ones that fail.
                logger.error("Could not load opencv_java343.dll from local file system or from inside JAR", e3);
            }
        }
    }

    private static String getDllPath(String version) {
        String userDir = Config.USER_DIR;
        // Gives a Windows-style path under Config.USER_DIR; for x64 that is
        // <USER_DIR>\resources\opencv\x64\opencv_java343.dll.
        String filePath = userDir.concat("\\resources\\");
        filePath += "opencv\\" + version + "\\" + "opencv_java343.dll";
        return filePath;
    }

    private static void fromJarToFs(String from, String to) throws IOException {
        InputStream is = null;
        FileOutputStream os = null;

        try {
            File originalDLL = new File(to);
            // An existing target is deleted first. If the delete fails, the IOException thrown
            // here is caught below and rethrown wrapped with the source path.
            if (originalDLL.exists()) {
                boolean deleteSuccessfull = originalDLL.delete();
                if (!deleteSuccessfull) {
                    throw new IOException("Could not delete file: " + to);
                }
            }

            File file = new File(from);

            // A missing source first triggers HttpRequestUtils.downloadOpencv(false), and then the
            // same path is opened.
            if (!file.exists()) {
                HttpRequestUtils.downloadOpencv(false);
            }

            is = org.apache.commons.io.FileUtils.openInputStream(file);
            // Copies in 8 KB chunks; both streams are closed in finally, even when the copy fails.
            byte[] buffer = new byte[8192];
            int bytesRead;

            os = new FileOutputStream(to);
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            throw new IOException("FromJarToFileSystem could not load DLL: " + from, e);
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }


    /**
     * Classifier file path, looked up on the classpath on first use and reused by later calls.
     */
    private static String frontalcatfacePath = "";

    /**
     * 使用 haarcascade_frontalcatface 分类器检测图片中是否有脸
     *
     */
    public static boolean detectFace(String realPath) {

        try {
            // 将被检测图片转换为灰度模式(3通道变1通道）以减少计算量提高检测速度（人脸识别xml分类器所基于的数据就是灰度模式的图片）
            Mat srcImg = Imgcodecs.imread(realPath);
            Mat dstGrayImg = new Mat();
            Imgproc.cvtColor(srcImg, dstGrayImg, Imgproc.COLOR_BGR2GRAY);

            // 人脸检测
            if (Utils.isEmpty(frontalcatfacePath)) {
                Resource resource = new ClassPathResource("resources/opencv/haarcascade_frontalcatface.xml");
                frontalcatfacePath = resource.getFile().getAbsolutePath();
            }
            // A new classifier is loaded from the XML file on every call.
            CascadeClassifier classifier2 = new CascadeClassifier(frontalcatfacePath);
            //用于保存人脸
            MatOfRect faceRect = new MatOfRect();
            // 调用人脸检测方法检测人脸
            Size minSize = new Size(32, 32);
            // The image is scaled down by 1.2 at each pyramid step. One neighboring hit is enough
            // to keep a region, flag 1 turns on Canny pruning, and regions smaller than 32 by 32
            // pixels are ignored.
            double scaleFactor = 1.2;
            int minneighbors = 1;
            int CV_HAAR_DO_CANNY_PRUNING = 1;
            classifier2.detectMultiScale(dstGrayImg, faceRect, scaleFactor, minneighbors,
                    CV_HAAR_DO_CANNY_PRUNING, minSize);
            // 人脸框颜色
            Scalar color = new Scalar(0, 0, 255);
            // detecting faces
            Rect[] rects = faceRect.toArray();
            // At least one detected rectangle makes the result true.
            if (null == rects || rects.length < 1) {
                return false;
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            // An unreadable image (imread gives an empty Mat, which cvtColor rejects), a
            // classifier resource that cannot be resolved to a file, or an unloaded native library
            // all end here as false.
            return false;
        }
        return true;
    }
}
