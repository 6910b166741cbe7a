package com.base.cachelib.interfaces;

import java.util.concurrent.TimeUnit;

/**
 * 内存, SharedPreferences 与磁盘三种缓存
 */
public interface ICache {

    void clearAllDiskCache();

    void clearAllMemoryCache();

    void clearAllSharedPrefCache();

    void clearAllCache();

    /**
     * Each remove method acts on its one store only.
     */
    boolean removeDiskCache(String key);

    boolean removeMemoryCache(String key);

    boolean removeSharedPrefCache(String key);

    /**
     * The entry expires delta timeUnits after it is put; a null unit never expires.
     */
    <T> boolean putDiskCache(String key, T data, long delta, TimeUnit timeUnit);

    <T> boolean putMemoryCache(String key, T data);

    <T> boolean putSharedPrefCache(String key, T data);

    <T> T getDiskCache(String key, Class<T> clazz);

    <T> T getMemoryCache(String key, Class<T> clazz);

    <T> T getSharedPrefCache(String key, Object defValue, Class<T> clazz);
}
