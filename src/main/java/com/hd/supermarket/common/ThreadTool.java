/*
 * Lazily creates three shared executors: a fixed pool of 10 threads with a 500-slot queue used by
 * execute, a scheduled pool of 5 threads, and a cached pool. The two volatile pools use
 * double-checked locking, and the scheduled pool uses a synchronized getter.
 */
package com.hd.supermarket.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程处理工具
 */
public class ThreadTool {

    private static volatile ThreadPoolExecutor threadPoolExecutor;

    private static volatile ExecutorService cachedThreadPool;

    private static ScheduledExecutorService timingThreadPool;

    public static void execute(Runnable command) {
        if (command == null) {
            return;
        }
        if (threadPoolExecutor == null) {
            synchronized (ThreadTool.class) {
                if (threadPoolExecutor == null) {
                    // 核心线程数：10
                    // 最大线程数：10
                    // 空闲线程保留60s，队列容量500
                    threadPoolExecutor = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(500));
                }
            }
        }
        try {
            threadPoolExecutor.execute(command);
        } catch (RejectedExecutionException e) {
            // When all 10 threads are busy and 500 tasks are queued, the 511th concurrent task is
            // rejected and runs here, blocking the caller until it finishes.
            command.run(); // 线程池繁忙时，在当前线程执行 command
        }
    }

    public static synchronized ScheduledExecutorService timingInstance() {
        if (timingThreadPool == null) {
            timingThreadPool = Executors.newScheduledThreadPool(5);
        }
        return timingThreadPool;
    }

    public static ExecutorService instance() {
        if (cachedThreadPool == null) {
            // Locks on a separate monitor from execute, so this pool's creation does not contend
            // with the fixed pool's.
            synchronized (ExecutorService.class) {
                if (cachedThreadPool == null) {
                    cachedThreadPool = Executors.newCachedThreadPool();
                }
            }
        }
        return cachedThreadPool;
    }
}
