/*
 * Every getter funnels into one lookup that passes its resource type and the context's package to
 * Resources.getIdentifier, so ids are found by name at run time.
 */
package com.gs.android.base.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host application's package; 0 when the name is absent.
 */
public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // The context passed in decides which package is searched; callers must check for 0 before
        // inflating or loading, since 0 is not a valid id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
