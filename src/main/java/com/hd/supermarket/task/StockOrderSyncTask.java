/*
 * Every 30 seconds, starting 10 seconds after launch, this job probes the server while the till is
 * in offline mode and switches the shared NetworkState back to online as soon as the server
 * answers.
 */
package com.hd.supermarket.task;

import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.util.HttpRequestUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class StockOrderSyncTask {

    private static final Logger log = LoggerFactory.getLogger(StockOrderSyncTask.class);

    /**
     * 断网探测:前段断网后定时探测云端, 恢复时自动切回联网模式
     */
    @Scheduled(fixedDelay = 30000, initialDelay = 10000)
    public void probeNetworkRecover() {
        try {
            // Probing happens only during an outage: it is skipped when the connection-closed
            // setting is on or the state is already online.
            if (ConfigProperties.getConnectClose() || NetworkState.isOnline()) {
                return;
            }
            // A failed test or any exception leaves the state offline, and the next probe, 30
            // seconds later, tries again.
            if (HttpRequestUtils.testConnect()) {
                log.info("探测到服务器恢复, 自动切回联网模式");
                NetworkState.setOnline(true);
            }
        } catch (Exception e) {
            // 静默
        }
    }
}
