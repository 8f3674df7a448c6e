/*
 * While the till is not in connection-closed mode, this job asks the member operation service
 * every 10 seconds, after a 30-second startup wait, to upload member operation records that were
 * kept locally.
 */
package com.hd.supermarket.task;

import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MemberOperationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 断网后, 上传本地"会员操作记录"到云端的定时任务
 */
@Component
public class MemberOperationSynchronized {

    private static final Logger log = LoggerFactory.getLogger(MemberOperationSynchronized.class);

    @Scheduled(fixedDelay = 10000, initialDelay = 30000)
    public void uploadPendingMemberOperations() {
        try {
            // When the connection-closed setting is on, each run returns at once and uploads
            // nothing.
            if (ConfigProperties.getConnectClose()) {
                return;
            }
            // The service is looked up from the Spring context on each run instead of being
            // injected, and a null bean skips that round.
            MemberOperationService memberOperationService = ApplicationContextProvider.getBean(MemberOperationService.class);
            if (memberOperationService != null) {
                memberOperationService.uploadPendingMemberOperations();
            }
        } catch (Exception e) {
            // Failures are logged only at debug level; the next run, 10 seconds later, tries
            // again.
            log.debug("上传本地会员操作记录失败", e);
        }
    }
}
