/*
 * Maps CacheData values onto SharedPreferencesProvider's typed getters and setters. On read it
 * chooses the type from the requested class, and on write from the runtime type of the value. A
 * value that is none of the plain preference types but is Serializable goes through the provider's
 * string-encoded object storage. One shared instance owns one provider.
 */
package com.base.cachelib.core.wrapper;

import android.text.TextUtils;

import com.base.cachelib.bean.CacheData;
import com.base.cachelib.core.CacheWrapper;
import com.base.cachelib.core.provider.SharedPreferencesProvider;

import java.io.Serializable;
import java.util.Set;

public class SharedPreferencesWrapper implements CacheWrapper {

    private static SharedPreferencesWrapper INSTANCE;
    private SharedPreferencesProvider provider;

    public static SharedPreferencesWrapper getInstance() {
        if (INSTANCE == null) {
            synchronized (SharedPreferencesWrapper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SharedPreferencesWrapper();
                }
            }
        }
        return INSTANCE;
    }

    private SharedPreferencesWrapper() {
        provider = new SharedPreferencesProvider();
    }

    @Override
    public <T> CacheData<T> get(String key, Object defaultValue, Class<T> clazz) {
        CacheData<T> data = new CacheData<>();

        try {
            // Each test asks whether clazz is a supertype of the boxed type, so a broad class such
            // as Object or Serializable takes this first, String branch.
            if (clazz.isAssignableFrom(String.class)) {
                data.setData((T) provider.getString(key, (String) defaultValue));
            } else if (clazz.isAssignableFrom(Integer.class)) {
                // The default is cast and unboxed for the provider, so a null or wrongly typed
                // default throws. The exception is swallowed, and data comes back with nothing
                // set.
                data.setData((T) provider.getInt(key, (Integer) defaultValue));
            } else if (clazz.isAssignableFrom(Float.class)) {
                data.setData((T) provider.getFloat(key, (Float) defaultValue));
            } else if (clazz.isAssignableFrom(Long.class)) {
                data.setData((T) provider.getLong(key, (Long) defaultValue));
            } else if (clazz.isAssignableFrom(Boolean.class)) {
                data.setData((T) provider.getBoolean(key, (Boolean) defaultValue));
            } else if (clazz.isAssignableFrom(Set.class)) {
                data.setData((T) provider.getStringSet(key, (Set<String>) defaultValue));
            } else if (defaultValue instanceof Serializable || Serializable.class.isAssignableFrom(clazz)) {
                data.setData(provider.getSerializable(key, clazz));
            }
        } catch (Exception e) {

        }

        // The returned CacheData is never null, even when no branch matched or a read failed.
        return data;
    }

    @Override
    public <T> boolean put(String key, CacheData<T> data) {
        if (data == null || data.getData() == null || TextUtils.isEmpty(key)) {
            return false;
        }

        // Specific types are tested before Serializable because String and the boxed numbers are
        // Serializable too. Moving that test up would store them as encoded objects.
        if (data.getData() instanceof String) {
            provider.putString(key, (String) data.getData());
        } else if (data.getData() instanceof Integer) {
            provider.putInt(key, (Integer) data.getData());
        } else if (data.getData() instanceof Boolean) {
            provider.putBoolean(key, (Boolean) data.getData());
        } else if (data.getData() instanceof Long) {
            provider.putLong(key, (Long) data.getData());
        } else if (data.getData() instanceof Set) {
            // The Set is passed on as Set<String> without checking its elements.
            provider.putStringSet(key, (Set<String>) data.getData());
        } else if (data.getData() instanceof Float) {
            provider.putFloat(key, (Float) data.getData());
        } else if (data.getData() instanceof Serializable) {
            provider.putSerializable(key, (Serializable) data.getData());
        } else {
            // A value of any other type is not stored.
            return false;
        }

        return true;
    }

    @Override
    public void clear() {
        provider.clear();
    }

    @Override
    public boolean remove(String key) {
        // Returns true whether or not the key existed.
        provider.remove(key);
        return true;
    }
}
