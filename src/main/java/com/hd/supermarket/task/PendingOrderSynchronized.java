/*
 * Every 10 seconds, after a 30-second startup wait, this job asks the goods order service to
 * upload orders stored locally while offline. It skips the run when the connection-closed setting
 * is on.
 */
package com.hd.supermarket.task;

import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.service.impl.GoodsOrderServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 断网后,上传本地待传单据到云端的定时任务
 */
@Component
public class PendingOrderSynchronized {

    private static final Logger log = LoggerFactory.getLogger(PendingOrderSynchronized.class);

    @Scheduled(fixedDelay = 10000, initialDelay = 30000)
    public void uploadPendingOrders() {
        try {
            if (ConfigProperties.getConnectClose()) {
                return;
            }
            // The concrete implementation class is looked up from the Spring context on each run,
            // and a null result just skips the round.
            GoodsOrderServiceImpl goodsOrderService = ApplicationContextProvider.getBean(GoodsOrderServiceImpl.class);
            if (goodsOrderService != null) {
                goodsOrderService.uploadPendingOrders();
            }
        } catch (Exception e) {
            // Failures go only to the debug log, so a failed upload is retried quietly on the next
            // 10-second run.
            log.debug("上传本地待传单据失败", e);
        }
    }
}
