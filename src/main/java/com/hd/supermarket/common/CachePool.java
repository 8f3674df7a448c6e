/*
 * Holds two process-wide Guava caches, each created on the first call to its getter and then
 * returned to every later caller. Both come from cacheInit and differ only in concurrency level
 * and idle expiry; the string fields give the shared key names.
 */
package com.hd.supermarket.common;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存池
 */
public class CachePool {


    private static Logger logger = LoggerFactory.getLogger(CachePool.class);

    private static Cache<Object, Object> cache;

    private static Cache<Object, Object> customizeCache;

    //访问后300秒过期
    public static synchronized Cache<Object, Object> getCache() {
        // Both getters are static synchronized, so they share the class lock and two callers
        // cannot each build a cache.
        if (cache == null) {
            // Entries idle for 300 seconds expire, and past 1000 entries Guava evicts some even
            // sooner.
            cache = cacheInit(8, 300L);
        }
        return cache;
    }

    //访问后10秒过期
    public static synchronized Cache<Object, Object> getCustomizeCache() {
        if (customizeCache == null) {
            customizeCache = cacheInit(5, 10L);
        }
        return customizeCache;
    }


    //缓存键
    public static String MEMBER_LEVEL = "memberLevelEntity";                                //会员等级
    public static String MEMBER_SETTING = "memberSetting";                                //会员设置
    public static String SHOP_PARAMS_SELECT = "shopParamsSelect";
    public static String orderItemMemberSelect = "orderItemMemberSelect";

    public static String merchantParameterSetting = "merchantParameterSetting";            //商家个性化参数设置

    /**
     * Each call builds a new, independent cache, so only instances obtained through the getters
     * are shared.
     */
    public static Cache<Object, Object> cacheInit(int concurrencyLevel, long duration) {
        Cache<Object, Object> cache = CacheBuilder.newBuilder()
                //设置缓存最大容量为1000
                .maximumSize(1000)
                //设置缓存容器的并发级别为concurrencyLevel
                .concurrencyLevel(concurrencyLevel)
                .recordStats()
                //设置缓存的移除通知
                .removalListener(new RemovalListener<Object, Object>() {
                    @Override
                    public void onRemoval(RemovalNotification<Object, Object> notification) {
                        // Guava calls this on every removal, including expiry and size eviction,
                        // during later cache operations rather than at the exact expiry moment, so
                        // the log can lag.
                        logger.info("onRemoval key: " + notification.getKey());
                    }
                })
                //设置访问后duration秒过期
                .expireAfterAccess(duration, TimeUnit.SECONDS)
                .build();
        return cache;
    }
}
