/*
 * Runs the start-up and runtime checks and answers the prompt each one shows, then asserts the
 * decision the check makes. Checks that block until their prompt is answered run in a background
 * future or `runAsync` task. Meanwhile `answer` finds the prompt by its text and presses its
 * button on the event thread. Checks that end the program run inside an `ExitTrap`. The test reads
 * the trap's `exits` count and `status` only after the expected exits have been counted, while the
 * trap is still open.
 */
package com.hd.supermarket.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.PayPluginGuard;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.mq.MQDataSynchronized;
import com.hd.supermarket.util.HardwareUtils;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * 启动时与运行中一直有效的检查：门店到期、站点数、云端强制下线、支付插件守卫。替身云端的门店已过期、站点已满，
 * 程序给出自己的提示并作出退出的决定（System.exit 被拦下，不结束测试 JVM）。
 */
class StartChecksTest extends JobTest {

    /** Presses the button of the showing option pane or ConfirmDialog that shows text. */
    private static void answer(String text) throws Exception {
        // Waits for the text first, so a failure message lists every text that was showing.
        assertTrue(waitForText(text), shownTexts().toString());
        Window w = waitForWindow(win -> texts(win).stream().anyMatch(t -> t.contains(text)));
        // A `ConfirmDialog` has its own 确定 button; for any other window the first button inside
        // its `JOptionPane` is pressed.
        JButton button = w instanceof ConfirmDialog ? find(w, JButton.class, "确定")
                : first(first(w, JOptionPane.class), JButton.class);
        // The click runs on the event thread, as Swing requires; the `null` returned only
        // satisfies `onEdt`.
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    @Test
    void anExpiredShopIsToldSoAndTheTillDecidesToQuit() throws Exception {
        // The check blocks until its prompt is answered, so it runs in another thread while this
        // thread answers the prompt.
        CompletableFuture<Boolean> expired = CompletableFuture.supplyAsync(
                () -> GetSqlite.getInstance().getShopService().checkShopExpired("温馨提示"));
        answer("温馨提示，并该门店【示例超市总店--0001】已经过期【2020-01-01】");
        // True from the check means the shop has expired and the till decides to quit; the
        // 10-second limit keeps a stuck dialog from hanging the test.
        assertTrue(expired.get(10, TimeUnit.SECONDS));
    }

    @Test
    void aShopWithEveryStationOnlineRefusesOneMore() throws Exception {
        CompletableFuture<Boolean> mayStart = CompletableFuture.supplyAsync(ShopSynchronized::onlineQty);
        answer("门店在线数量: 1 ,站点数量已满");
        // False means every station is already online and this start is refused.
        assertFalse(mayStart.get(10, TimeUnit.SECONDS));
    }

    @Test
    void theCloudForcesOnlyThisMachineOffline() throws Exception {
        // The trap records exit requests made while it is open.
        try (ExitTrap exit = new ExitTrap()) {
            // A disk serial of another machine must cause no exit, so the count is still 0 right
            // after the call.
            MQDataSynchronized.forcedOffline(new JSONObject().fluentPut("FORCED_OFFLINE",
                    new JSONObject().fluentPut("type", 0).fluentPut("diskSerialNumber", "another-till")));
            assertEquals(0, exit.exits.get());

            // With this machine's own serial the call shows a prompt, so it runs asynchronously
            // while `answer` presses its button.
            CompletableFuture.runAsync(() -> MQDataSynchronized.forcedOffline(new JSONObject().fluentPut("FORCED_OFFLINE",
                    new JSONObject().fluentPut("type", 0).fluentPut("diskSerialNumber", HardwareUtils.getListSerialNumber()))));
            try {
                answer("登录已达上限，现在退出");
            } finally {
                // the prompt's own exit, then the one scheduled 5 s after the message: both before the trap goes
                assertTrue(waitUntil(() -> exit.exits.get() >= 2));
            }
            // The recorded exit status is 0.
            assertEquals(0, exit.status);
        }
    }

    @Test
    void aRunningPaymentPlugInClosesTheTill() throws Exception {
        // A copy of the sleep binary, under the plug-in's process name in the program directory,
        // gives the guard a running process to find; it sleeps for 60 seconds.
        Path plugIn = Files.copy(Paths.get("/bin/sleep"), PROGRAM_DIR.resolve("shouqianba"), StandardCopyOption.REPLACE_EXISTING);
        Process process = new ProcessBuilder(plugIn.toString(), "60").start();
        try (ExitTrap exit = new ExitTrap()) {
            PayPluginGuard.start();
            try {
                answer("检测到您的电脑存在支付插件（收钱吧）。");
            } finally {
                // after the warning, and 5 s after the detection in any case
                assertTrue(waitUntil(() -> exit.exits.get() >= 2));
            }
            assertEquals(0, exit.status);
        } finally {
            // The process is destroyed even when an assertion fails, so it does not outlive the
            // test.
            process.destroy();
        }
    }
}
