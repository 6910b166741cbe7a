package com.base.cachelib.utils;

import android.graphics.Bitmap;

import com.base.cachelib.bean.CacheData;

import java.io.Serializable;

/**
 * 估算内存缓存中一项所占的字节数
 */
public class SizeUtil {

    public static long getBitmapSize(Bitmap bitmap) {
        // The allocation count covers the whole buffer, which can exceed the pixel bytes of a
        // reused bitmap.
        return bitmap.getAllocationByteCount();
    }

    /**
     * A CacheData counts as its data; text as two bytes a char, a Serializable as its serialized
     * length, anything else as one byte.
     */
    public static long getValueSize(Object value) {
        if (value instanceof CacheData) {
            value = ((CacheData<?>) value).getData();
        }
        if (value instanceof Bitmap) {
            return getBitmapSize((Bitmap) value);
        }
        if (value instanceof byte[]) {
            // The floor of 1 lets an empty value still count toward the total.
            return Math.max(1, ((byte[]) value).length);
        }
        if (value instanceof CharSequence) {
            // Two bytes per char, so "abc" counts as 6.
            return Math.max(1, ((CharSequence) value).length() * 2L);
        }
        if (value instanceof Serializable) {
            // Measuring serializes the whole value once.
            byte[] bytes = ConvertUtils.serializableToBytes((Serializable) value);
            if (bytes != null) {
                return bytes.length;
            }
        }
        // A value that cannot be serialized, or that is of any other type, counts as 1.
        return 1;
    }
}
