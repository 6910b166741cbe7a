/*
 * Holds the cache configuration as one process-wide object. Callers chain the config methods to
 * set disk, memory and shared-preference options, then call init with a Context to capture the
 * application context and the default disk path. After that, each getter reports its setting, or a
 * default when the setting was left unset, zero, negative or empty.
 */
package com.base.cachelib;

import android.content.Context;
import android.text.TextUtils;

public class CacheInstaller {
    private static CacheInstaller INSTANCE;

    private Context mContext;
    private String mDiskCachePath;
    private long mMaxDiskCacheSize;
    private int mDiskCacheRev;
    private String mSharedPrefCacheName;
    private int mSharedPrefCacheMode;
    private int mMemoryCacheSize;

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static final long DEFAULT_MAX_DISK_CACHE_SIZE = 1024 * 1024 * 50L;
    /**
     * One eighth of the JVM's maximum heap in bytes, narrowed to int; a 256 MiB heap gives
     * 33,554,432.
     */
    private static final int DEFAULT_MEMORY_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);
    private static final String DEFAULT_SHARED_PREF_NAME = "wtf_shared_pref";
    private static final int DEFAULT_SHARED_PREF_MODE = Context.MODE_PRIVATE;
    private static final int DEFAULT_DISK_VERSION = 1;
    /**
     * Filled in by init from the context's cache directory; until init runs it is null, so
     * getDiskCachePath returns null if no path was configured.
     */
    private static String DEFAULT_DISK_CACHE_PATH;

    private CacheInstaller() {

    }

    public static CacheInstaller getInstance() {
        if (INSTANCE == null) {
            // Rechecks INSTANCE while holding the class lock before constructing.
            synchronized (CacheInstaller.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CacheInstaller();
                }
            }
        }
        return INSTANCE;
    }

    public CacheInstaller configDiskCache(String path, long maxCacheSize, int rev) {
        this.mDiskCachePath = path;
        this.mMaxDiskCacheSize = maxCacheSize;
        this.mDiskCacheRev = rev;

        return this;
    }

    public CacheInstaller configMemoryCache(int maxCacheSize) {
        this.mMemoryCacheSize = maxCacheSize;

        return this;
    }

    public CacheInstaller configSharedPrefCache(String sharedPrefName, int mode) {
        this.mSharedPrefCacheName = sharedPrefName;
        this.mSharedPrefCacheMode = mode;
        return this;
    }

    public void init(Context context) {
        // Keeps the application context so the stored reference is not tied to the lifetime of a
        // shorter-lived context passed in.
        mContext = context.getApplicationContext();
        DEFAULT_DISK_CACHE_PATH = mContext.getCacheDir().getPath();
    }

    public Context getGlobeContext() {
        return mContext;
    }

    public long getMaxDiskCacheSize() {
        return mMaxDiskCacheSize <= 0 ? DEFAULT_MAX_DISK_CACHE_SIZE : mMaxDiskCacheSize;
    }

    public int getDiskCacheRev() {
        return mDiskCacheRev <= 0 ? DEFAULT_DISK_VERSION : mDiskCacheRev;
    }

    public String getDiskCachePath() {
        return TextUtils.isEmpty(mDiskCachePath) ? DEFAULT_DISK_CACHE_PATH : mDiskCachePath;
    }

    public String getSharedPrefCacheName() {
        return TextUtils.isEmpty(mSharedPrefCacheName) ? DEFAULT_SHARED_PREF_NAME : mSharedPrefCacheName;
    }

    public int getSharedPrefCacheMode() {
        return mSharedPrefCacheMode == Context.MODE_PRIVATE ? DEFAULT_SHARED_PREF_MODE : mSharedPrefCacheMode;
    }

    public int getMemoryCacheSize() {
        return mMemoryCacheSize <= 0 ? DEFAULT_MEMORY_CACHE_SIZE : mMemoryCacheSize;
    }
}
