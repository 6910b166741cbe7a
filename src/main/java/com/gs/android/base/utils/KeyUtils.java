/*
 * Supplies a per-install key string, cached in memory and in a private SharedPreferences file
 * whose name is Base64-decoded from KEY_STORE. getKey tries the memory copy, then the stored
 * value, then the device's ANDROID_ID, then a random UUID, and persists any new value it picks.
 * removeKey clears both copies, so the next getKey picks again. Callers share one instance through
 * getsInstance.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

/**
 * 获取加密key   建议采取android_id/自增长ID
 */
public class KeyUtils {
    private static KeyUtils sInstance;
    public SharedPreferences key_preferences;
    public static final String KEY_STORE = "YmlsaV9rZXk=";
    public static final String SECURE_KEY = "secure_key";
    private Context mContext;
    private String KEY;

    /**
     * Creates the instance lazily under the class lock; once it exists, the context passed on
     * later calls is ignored.
     */
    public static KeyUtils getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (KeyUtils.class) {
                if (sInstance == null) {
                    sInstance = new KeyUtils(context);
                }
            }
        }
        return sInstance;
    }

    public KeyUtils() {
    }

    public KeyUtils(Context context) {
        // Keeping the application context means the singleton does not hold a passed Activity
        // alive.
        mContext = context.getApplicationContext();
        String name = new String(Base64.decode(KEY_STORE, Base64.DEFAULT));
        key_preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getKey() {
        //内存
        if (!TextUtils.isEmpty(KEY)) {
            return KEY;
        }
        //SP
        KEY = getKeyFromSP();
        // An empty string, which getKeyFromSP returns when nothing is stored, falls through to the
        // next source.
        if (!TextUtils.isEmpty(KEY)) {
            return KEY;
        }
        // ANDROID_ID
        KEY = getAndroidId();
        if (!TextUtils.isEmpty(KEY)) {
            reSaveKey(KEY);
            return KEY;
        }
        // UUID
        KEY = UUID.randomUUID().toString();
        // UUID.randomUUID().toString() is always 36 characters, so this branch stores and returns
        // the new key.
        if (!TextUtils.isEmpty(KEY)) {
            reSaveKey(KEY);
            return KEY;
        }
        return null;
    }

    public String getKeyFromSP() {
        return key_preferences.getString(SECURE_KEY, "");
    }

    public String getAndroidId() {
        String id = null;
        try {
            id = Settings.System.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return id;
    }

    public void reSaveKey(String key) {
        // commit writes synchronously, so the key is saved before getKey returns it.
        key_preferences.edit().putString(SECURE_KEY, key).commit();
    }

    //重置KEY
    public void removeKey() {
        // An empty memory copy makes the next getKey skip the cache and read storage again.
        KEY = "";
        key_preferences.edit().remove(SECURE_KEY).commit();
    }
}
