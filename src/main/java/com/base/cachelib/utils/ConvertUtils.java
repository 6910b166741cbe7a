/*
 * Converts Serializable objects to bytes with Java serialization and back, and to and from Base64
 * text without line breaks. Every failure returns null instead of throwing, so callers test for
 * null. The string methods wrap the byte methods.
 */
package com.base.cachelib.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable 对象与字符串 / 字节之间的转换
 */
public class ConvertUtils {

    /**
     * Java serialization, Base64 encoded; null when the object cannot be written.
     */
    public static String serializableToString(Serializable obj) {
        byte[] bytes = serializableToBytes(obj);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Null for an empty string, undecodable text or an object of another class.
     */
    public static <T> T stringToSerializable(String string, Class<T> clazz) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            // Android's Base64.decode throws IllegalArgumentException on bad input; it is turned
            // into null here.
            return bytesToSerializable(Base64.decode(string, Base64.NO_WRAP), clazz);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] serializableToBytes(Serializable obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A failure such as a non-serializable field object raises an IOException subclass,
            // giving null.
            out.writeObject(obj);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    public static <T> T bytesToSerializable(byte[] bytes, Class<T> clazz) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            Object object = in.readObject();
            // isInstance is false for null, so a stored null or an object of another class both
            // read as null, never as a ClassCastException.
            return clazz.isInstance(object) ? clazz.cast(object) : null;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
