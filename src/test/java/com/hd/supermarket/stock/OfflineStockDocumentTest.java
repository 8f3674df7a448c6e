/*
 * Saves a purchase reservation while the cloud server is stopped and the network state is offline,
 * and checks that it becomes the one entry in the local pending stock order queue. It then uploads
 * twice. The first try, online but with no server, keeps the entry queued with an error message.
 * The second comes after the server restarts and the sync task's probe sets the state online, and
 * empties the queue.
 */
package com.hd.supermarket.stock;

import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.dataSynchronized.PendingStockOrderService;
import com.hd.supermarket.model.PendingStockOrderEntity;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.service.impl.GoodsOrderServiceImpl;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.task.StockOrderSyncTask;
import com.hd.supermarket.view.dialog.SelectCompanyDialog;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 断网时保存的单据进入本地待传表；联网后上传：服务器没有应答时留在队列，服务器保存成功后移出队列。
 */
class OfflineStockDocumentTest extends StockScreens {

    @Test
    void aDocumentSavedOfflineIsKeptUntilTheServerTakesIt() throws Exception {
        GoodsOrderServiceImpl service = ApplicationContextProvider.getBean(GoodsOrderServiceImpl.class);
        openEditor(StockType.purchase_reservation_purchase);
        click(named("105"));
        // Stopping the server and setting the state offline together make the save go to the local
        // queue.
        CloudServer.stop();
        NetworkState.setOnline(false);
        List<PendingStockOrderEntity> queue;
        try {
            pause();
            click(named("save"));
            clickIn(SelectCompanyDialog.class, "确定");
            shows("单据已保存到本地");
            queue = PendingStockOrderService.selectUnuploaded();
            assertEquals(1, queue.size());

            NetworkState.setOnline(true);
            service.uploadPendingOrders();
            // Online but with no server, the upload fails and records an error on the entry, which
            // stays queued.
            assertNotNull(PendingStockOrderService.selectUnuploaded().get(0).getErrorMsg());
        } finally {
            // The server is restarted from the data file under `basedir` in `finally`, so later
            // tests have a cloud even if this one fails.
            CloudServer.start(CLOUD_PORT, new File(System.getProperty("basedir", "."), "stubs/cloud/data.json").toPath());
            // the till's probe finds the server again
            ApplicationContextProvider.getBean(StockOrderSyncTask.class).probeNetworkRecover();
        }
        assertTrue(NetworkState.isOnline());
        service.uploadPendingOrders();
        assertTrue(PendingStockOrderService.selectUnuploaded().isEmpty());
        // The uploaded document keeps the version it was queued with and carries goods 105.
        assertEquals(queue.get(0).getVersion(), newest("purchase-reservation").getString("version"));
        assertEquals(105, newest("purchase-reservation").getJSONArray("purchaseReservationDetails").getJSONObject(0).getIntValue("goodsId"));
    }
}
