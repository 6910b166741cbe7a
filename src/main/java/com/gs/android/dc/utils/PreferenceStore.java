/*
 * Reads and writes values in the private "sdk_config_data" SharedPreferences file, storing each
 * value under its own type but reading every value back as a String.
 */
package com.gs.android.dc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public static Object get(Context context, String name, Object def) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_config_data", Context.MODE_PRIVATE);
        // def must be a String or null; a non-String default, or a non-String value stored under
        // name, throws ClassCastException.
        return preferences.getString(name, (String) def);
    }

    public static void put(Context context, String name, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sdk_config_data", Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else {
            // Other types are saved as their toString text; a null value throws
            // NullPointerException here.
            editor.putString(name, value.toString());
        }
        PreferenceCompat.apply(editor);
    }
}
