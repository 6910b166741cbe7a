package com.gs.android.dc.utils;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes without blocking the caller.
 */
class PreferenceCompat {
    /**
     * apply() makes the change visible in memory at once and writes it to disk in the background,
     * unlike commit().
     */
    static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
