package com.gs.android.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request sign: the lowercase hex MD5 of the joined param values followed by the app key.
 */
public class MD5 {

    public static String sign(String prestr, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The key goes after prestr, so ("a=1", "k") hashes "a=1k"; the server must join them
            // in the same order.
            byte[] bytes = digest.digest((prestr + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // & 0xff stops negative bytes from widening, and %02x keeps the leading zero (0x0a
                // gives "0a"), so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
