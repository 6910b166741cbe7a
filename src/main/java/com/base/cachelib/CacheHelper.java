/*
 * Routes each clear, remove, put and get to one of three stores (shared preferences, memory or
 * disk) through singleton wrappers fetched once in the constructor. Puts wrap values in CacheData
 * and gets unwrap them, so callers deal in plain objects. Only disk entries get a timestamp and
 * lifespan; the others carry no time unit, which CacheData.isExpired treats as never expiring.
 */
package com.base.cachelib;

import com.base.cachelib.bean.CacheData;
import com.base.cachelib.core.wrapper.DiskCacheWrapper;
import com.base.cachelib.core.wrapper.MemoryCacheWrapper;
import com.base.cachelib.core.wrapper.SharedPreferencesWrapper;
import com.base.cachelib.interfaces.ICache;

import java.util.concurrent.TimeUnit;

public class CacheHelper implements ICache {
    private static CacheHelper INSTANCE;
    private SharedPreferencesWrapper sharedPrefWrapper;
    private MemoryCacheWrapper memoryCacheWrapper;
    private DiskCacheWrapper diskCacheWrapper;

    private CacheHelper() {
        sharedPrefWrapper = SharedPreferencesWrapper.getInstance();
        memoryCacheWrapper = MemoryCacheWrapper.getInstance();
        diskCacheWrapper = DiskCacheWrapper.getInstance();
    }

    /**
     * Builds the helper on the first call; later calls get that same object back.
     */
    public static CacheHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CacheHelper();
        }
        return INSTANCE;
    }

    @Override
    public void clearAllDiskCache() {
        diskCacheWrapper.clear();
    }

    @Override
    public void clearAllMemoryCache() {
        memoryCacheWrapper.clear();
    }

    @Override
    public void clearAllSharedPrefCache() {
        sharedPrefWrapper.clear();
    }

    @Override
    public void clearAllCache() {
        memoryCacheWrapper.clear();
        sharedPrefWrapper.clear();
        diskCacheWrapper.clear();
    }

    @Override
    public boolean removeDiskCache(String key) {
        return diskCacheWrapper.remove(key);
    }

    @Override
    public boolean removeMemoryCache(String key) {
        return memoryCacheWrapper.remove(key);
    }

    @Override
    public boolean removeSharedPrefCache(String key) {
        return sharedPrefWrapper.remove(key);
    }

    /**
     * Stamps the entry with the current time so it lapses after delta timeUnits; for example delta
     * 2 with TimeUnit.HOURS lapses once 7,200,000 ms have passed since the put. A null timeUnit
     * marks it as never expiring.
     */
    @Override
    public <T> boolean putDiskCache(String key, T data, long delta, TimeUnit timeUnit) {
        CacheData<T> cacheData = new CacheData<T>(System.currentTimeMillis(), delta, timeUnit, data);
        return diskCacheWrapper.put(key, cacheData);
    }

    @Override
    public <T> boolean putMemoryCache(String key, T data) {
        // The no-arg CacheData leaves timestamp, lifespan and unit code at zero, and code zero
        // maps to no TimeUnit, so the entry never reports itself expired.
        CacheData<T> cacheData = new CacheData<>();
        cacheData.setData(data);
        return memoryCacheWrapper.put(key, cacheData);
    }

    @Override
    public <T> boolean putSharedPrefCache(String key, T data) {
        CacheData<T> cacheData = new CacheData<>();
        cacheData.setData(data);
        sharedPrefWrapper.put(key, cacheData);
        // Returns true once the wrapper's put call returns, whatever the wrapper did.
        return true;
    }

    @Override
    public <T> T getDiskCache(String key, Class<T> clazz) {
        CacheData<T> data = diskCacheWrapper.get(key, null, clazz);
        // Yields null when the wrapper found nothing; otherwise the stored value, which may itself
        // be null.
        return data == null || data.getData() == null ? null : data.getData();
    }

    @Override
    public <T> T getMemoryCache(String key, Class<T> clazz) {
        CacheData<T> data = memoryCacheWrapper.get(key, null, clazz);
        return data == null || data.getData() == null ? null : data.getData();
    }

    @Override
    public <T> T getSharedPrefCache(String key, Object defValue, Class<T> clazz) {
        // defValue goes to the wrapper unchanged, and the wrapper's CacheData is unwrapped
        // directly.
        CacheData<T> cacheData = sharedPrefWrapper.get(key, defValue, clazz);
        return cacheData.getData();
    }
}
