/*
 * Stores byte arrays, bitmaps and Serializable objects on disk through a DiskCacheProvider built
 * from CacheInstaller's path, revision and maximum size. Callers share one instance. Every
 * operation first checks whether the provider reports closed and, if so, builds a new one with the
 * same settings. Reads pick the provider method from the requested class, and writes pick it from
 * the runtime class of the stored value.
 */
package com.base.cachelib.core.wrapper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.base.cachelib.CacheInstaller;
import com.base.cachelib.bean.CacheData;
import com.base.cachelib.core.CacheWrapper;
import com.base.cachelib.core.provider.DiskCacheProvider;

import java.io.File;
import java.io.Serializable;

public class DiskCacheWrapper implements CacheWrapper {

    private static DiskCacheWrapper INSTANCE;

    private DiskCacheProvider provider;

    private DiskCacheWrapper() {
        open();
    }

    /**
     * Each call replaces the provider field with a fresh provider; the closed one is simply
     * dropped.
     */
    private void open() {
        CacheInstaller installer = CacheInstaller.getInstance();
        provider = new DiskCacheProvider(new File(installer.getDiskCachePath()),
                installer.getDiskCacheRev(), installer.getMaxDiskCacheSize());
    }

    /**
     * Returns the shared wrapper, building it and its provider on the first call.
     */
    public static DiskCacheWrapper getInstance() {
        if (INSTANCE == null) {
            synchronized (DiskCacheWrapper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DiskCacheWrapper();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public <T> CacheData<T> get(String key, Object defValue, Class<T> clazz) {
        if (provider.isClosed()) {
            open();
        }
        CacheData<T> cacheData = null;
        // Any exception from the provider is swallowed, and the result is then whatever cacheData
        // held when it was thrown.
        try {
            // The class tests run in this order. A class that matches none of them leaves
            // cacheData null, and the next check turns that into an empty CacheData.
            if (clazz == byte[].class) {
                cacheData = (CacheData<T>) provider.getBytes(key);
            } else if (clazz == Bitmap.class) {
                cacheData = (CacheData<T>) provider.getBitmap(key);
            } else if (Serializable.class.isAssignableFrom(clazz)) {
                cacheData = (CacheData<T>) provider.getObject(key);
            }
            // A missing or expired entry yields a new, empty CacheData instead of the stored one.
            if (cacheData == null || cacheData.isExpired()) {
                cacheData = new CacheData<>();
            }
        } catch (Exception e) {
        }
        return cacheData;
    }

    @Override
    public <T> boolean put(String key, CacheData<T> data) {
        // Null data, a null payload or an empty key is refused before the provider is touched or
        // reopened.
        if (data == null || data.getData() == null || TextUtils.isEmpty(key)) {
            return false;
        }

        if (provider.isClosed()) {
            open();
        }

        boolean flag = false;

        try {
            // Dispatch uses the runtime class of the payload, so a value that is not a byte array,
            // a Bitmap or Serializable leaves flag false.
            Class clazz = data.getData().getClass();
            if (clazz == byte[].class) {
                flag = provider.putBytes(key, (CacheData) data);
            } else if (clazz == Bitmap.class) {
                flag = provider.putBitmap(key, (CacheData) data);
            } else if (Serializable.class.isAssignableFrom(clazz)) {
                flag = provider.putObject(key, (CacheData) data);
            }
        } catch (Exception e) {
        }

        return flag;
    }

    @Override
    public void clear() {
        if (provider.isClosed()) {
            open();
        }
        provider.clear();
    }

    @Override
    public boolean remove(String key) {
        if (provider.isClosed()) {
            open();
        }
        return provider.remove(key);
    }
}
