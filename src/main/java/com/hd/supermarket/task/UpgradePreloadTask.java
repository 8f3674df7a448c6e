/*
 * Asks the server whether a newer client version exists than the one stored in the local database
 * properties, and if so downloads the jar into a folder named after that version under
 * upgrades/software. preloadUpgradePackage carries no schedule annotation here, so it runs only
 * when other code calls it. Each check that finds nothing to do returns quietly, and any exception
 * is logged and swallowed. NetworkStateGuard adds a live connection test to the online flag, and
 * isInsideDirectory keeps the server-supplied version from pointing the download outside the
 * software folder.
 */
package com.hd.supermarket.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 升级包预下载任务
 *
 * 探测云端最新收银机客户端版本, 当服务端发布新版本且本地未预下载时,
 * 提前将升级包下载到{@code upgrades/software/<版本>/ypyun.jar}目录.
 *
 * 仅在前段处于在线状态(服务端可达)时执行下载, 下载完成后不主动修改版本号.
 */
@Component
public class UpgradePreloadTask {

    private static final Logger log = LoggerFactory.getLogger(UpgradePreloadTask.class);

    /** 升级包最小有效大小(字节), 小于此值视为下载不完整 */
    private static final long MIN_JAR_SIZE = 1024 * 1024L;

    /**
     * 探测并预下载升级包
     *  - 服务端版本读取: 调用接口 supermarket/client-api/findClientNewestVersion
     *  - 本地版本读取: DBProps#CURRENT_YPYUN_VERSION
     *  - 保存路径: FileUtils.absolutePath/upgrades/software/<版本>/ypyun.jar
     */
    public void preloadUpgradePackage() {
        try {
            // Both the online flag and a successful connection test are required; see
            // NetworkStateGuard.
            if (!NetworkStateGuard.isOnline()) {
                return;
            }
            // A missing setting defaults to true; any value other than the exact lowercase text
            // true turns the preload off.
            String autoUpgradeFlag = ConfigProperties.getString(ConfigProperties.AUTO_UPGRADE, "true");
            if (!"true".equals(autoUpgradeFlag)) {
                return;
            }

            // Without a recorded current version there is nothing to send to the server, so the
            // run stops.
            String currentVersion = GetSqlite.getInstance().getDatebaseMapper()
                    .selectBDPropByName(DBProps.CURRENT_YPYUN_VERSION.toString());
            if (Utils.isEmpty(currentVersion)) {
                return;
            }

            String getVersionUrl = App.Server.SERVER_URL + "supermarket/client-api/findClientNewestVersion?clientVersion=" + currentVersion;
            String res = HttpRequestUtils.doGet(getVersionUrl);
            if (Utils.isEmpty(res)) {
                return;
            }
            JSONObject resultObject = JSON.parseObject(res);
            if (resultObject == null) {
                return;
            }
            String newestVersion = resultObject.getString("version");
            // Only equality is checked, not ordering, so any version string that differs from the
            // current one counts as new.
            if (Utils.isEmpty(newestVersion) || newestVersion.equals(currentVersion)) {
                return;
            }

            File softwareDirectory = new File(FileUtils.absolutePath, "upgrades/software");
            File upgradeDownloadPackage = new File(softwareDirectory, newestVersion);
            // The version becomes a path segment, so canonical paths reject values such as ../x,
            // which would resolve to upgrades/x outside the software folder, and values that
            // resolve to the folder itself.
            if (!isInsideDirectory(softwareDirectory, upgradeDownloadPackage)) {
                log.warn("升级包版本号无效: {}", newestVersion);
                return;
            }
            File jarFile = new File(upgradeDownloadPackage, "ypyun.jar");
            // A jar of at least 1,048,576 bytes counts as complete; a smaller leftover from an
            // interrupted download is fetched again.
            if (jarFile.exists() && jarFile.length() >= MIN_JAR_SIZE) {
                // 已预下载完整, 跳过
                log.info("升级包已就绪: 版本 {}", newestVersion);
                return;
            }
            // mkdirs also creates upgrades/software if it is missing, and a failure to create the
            // folder ends the run.
            if (!upgradeDownloadPackage.exists()) {
                if (!upgradeDownloadPackage.mkdirs()) {
                    log.warn("升级包目录创建失败: {}", upgradeDownloadPackage.getAbsolutePath());
                    return;
                }
            }

            // The download URL names no version: it always fetches the newest jar, which is saved
            // under the folder of the version reported above.
            log.info("开始预下载升级包: 版本 {} -> {}", newestVersion, jarFile.getAbsolutePath());
            // 下载到目标文件
            Integer downloadResult = HttpRequestUtils.downloadFile(
                    App.Server.SERVER_URL + "download/ypyun/version/newest/ypyun.jar",
                    jarFile.getAbsolutePath());
            // Completion requires both a result equal to Utils.ONE and the size threshold;
            // otherwise only a warning is logged, and the partial file stays to be retried.
            if (Utils.ONE.equals(downloadResult) && jarFile.length() >= MIN_JAR_SIZE) {
                log.info("升级包预下载完成: 版本 {}, 大小 {} 字节", newestVersion, jarFile.length());
            } else {
                log.warn("升级包预下载未完成: 版本 {}, 结果 {}", newestVersion, downloadResult);
            }
        } catch (Exception e) {
            log.error("升级包预下载异常", e);
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links before the comparison. Path.startsWith matches
     * whole name elements, so upgrades/software2 does not count as inside upgrades/software.
     * Canonicalization can throw IOException, which reaches the caller's catch.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        Path basePath = base.getCanonicalFile().toPath();
        Path targetPath = target.getCanonicalFile().toPath();
        return !targetPath.equals(basePath) && targetPath.startsWith(basePath);
    }

    /**
     * 网络状态守护: 当前段为断网模式或服务端不可达时返回 false
     */
    private static class NetworkStateGuard {

        static boolean isOnline() {
            try {
                // The connection test is skipped when the flag already says offline, and an
                // exception from the test counts as offline.
                return NetworkState.isOnline() && HttpRequestUtils.testConnect();
            } catch (Exception e) {
                return false;
            }
        }
    }
}
