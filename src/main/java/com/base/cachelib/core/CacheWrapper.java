/*
 * A single cache store: typed reads with a default value, writes of CacheData, removal by key, and
 * clearing.
 */
package com.base.cachelib.core;

import com.base.cachelib.bean.CacheData;

/**
 * 一种缓存存储
 */
public interface CacheWrapper {

    <T> CacheData<T> get(String key, Object defValue, Class<T> clazz);

    <T> boolean put(String key, CacheData<T> data);

    void clear();

    boolean remove(String key);
}
