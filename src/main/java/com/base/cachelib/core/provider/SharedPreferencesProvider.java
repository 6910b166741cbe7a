/*
 * Wraps one SharedPreferences file, opened with the name and mode that CacheInstaller supplies,
 * behind typed put and get calls. All writes go through a single Editor made in the constructor.
 * Each put, remove or clear calls apply at once, so the in-memory values change immediately and
 * the disk write happens in the background. Serializable objects are turned into a string by
 * ConvertUtils and stored under the key as an ordinary string value.
 */
package com.base.cachelib.core.provider;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.base.cachelib.CacheInstaller;
import com.base.cachelib.utils.ConvertUtils;

import java.io.Serializable;
import java.util.Set;

public class SharedPreferencesProvider {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * The Editor is kept rather than committed here, which is why the lint check is suppressed;
     * every write method below applies it itself.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferencesProvider() {
        CacheInstaller config = CacheInstaller.getInstance();
        sharedPreferences = config.getGlobeContext()
                .getSharedPreferences(config.getSharedPrefCacheName(), config.getSharedPrefCacheMode());

        editor = sharedPreferences.edit();
    }

    public void putInt(String key, int data) {
        editor.putInt(key, data);
        editor.apply();
    }

    public void putString(String key, String data) {
        editor.putString(key, data);
        editor.apply();
    }

    public void putBoolean(String key, boolean data) {
        editor.putBoolean(key, data);
        editor.apply();
    }

    /**
     * The boxed Long is unboxed for the editor, so a null value throws here.
     */
    public void putLong(String key, Long data) {
        editor.putLong(key, data);
        editor.apply();
    }

    public void putStringSet(String key, Set<String> data) {
        editor.putStringSet(key, data);
        editor.apply();
    }

    public void putFloat(String key, float data) {
        editor.putFloat(key, data);
        editor.apply();
    }

    /**
     * Stored with putString, so reading it back needs getSerializable rather than a typed getter.
     */
    public <T> void putSerializable(String key, Serializable obj) {
        editor.putString(key, ConvertUtils.serializableToString(obj));
        editor.apply();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.apply();
    }

    public void clear() {
        editor.clear();
        editor.apply();
    }

    public Integer getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public Float getFloat(String key, float defalutValue) {
        return sharedPreferences.getFloat(key, defalutValue);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public Long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sharedPreferences.getStringSet(key, defaultValue);
    }

    public <T> T getSerializable(String key, Class<T> clazz) {
        // A missing key gives an empty string, which is passed on to ConvertUtils unchanged.
        String string = getString(key, "");
        return ConvertUtils.stringToSerializable(string, clazz);
    }
}
