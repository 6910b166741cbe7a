/*
 * Keeps CacheData entries in an in-memory LruCache whose maximum size comes from CacheInstaller.
 * When the summed entry sizes exceed that maximum, the least recently used entries are evicted.
 * Callers share one instance.
 */
package com.base.cachelib.core.wrapper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.base.cachelib.CacheInstaller;
import com.base.cachelib.bean.CacheData;
import com.base.cachelib.core.CacheWrapper;
import com.base.cachelib.utils.SizeUtil;

public class MemoryCacheWrapper implements CacheWrapper {

    private static MemoryCacheWrapper INSTANCE;

    /**
     * Entry sizes come from SizeUtil and must use the same unit as the configured maximum, because
     * LruCache compares their sum against it.
     */
    private LruCache<String, Object> memoryCache = new LruCache<String, Object>(getCacheSize()) {

        @Override
        protected int sizeOf(String key, Object value) {
            if (Bitmap.class.isAssignableFrom(value.getClass())) {
                return (int) SizeUtil.getBitmapSize((Bitmap) value);
            }
            return (int) SizeUtil.getValueSize(value);
        }
    };

    public static MemoryCacheWrapper getInstance() {
        if (INSTANCE == null) {
            synchronized (MemoryCacheWrapper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MemoryCacheWrapper();
                }
            }
        }
        return INSTANCE;
    }

    private MemoryCacheWrapper() {
    }

    private int getCacheSize() {
        return CacheInstaller.getInstance().getMemoryCacheSize();
    }

    @Override
    public <T> CacheData<T> get(String key, Object defaultValue, Class<T> clazz) {
        // A miss returns null, not an empty CacheData.
        Object object = memoryCache.get(key);
        CacheData<T> cacheData = null;
        if (object != null) {
            cacheData = (CacheData<T>) object;
        }
        return cacheData;
    }

    @Override
    public <T> boolean put(String key, CacheData<T> data) {
        // An existing entry is never replaced: a second put for the same key returns false and
        // keeps the first value. The get call here also marks that entry as recently used.
        if (data != null && data.getData() != null && memoryCache.get(key) == null) {
            memoryCache.put(key, data);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        memoryCache.evictAll();
    }

    @Override
    public boolean remove(String key) {
        // LruCache returns the removed value, so true means the key was present.
        return memoryCache.remove(key) != null;
    }
}
