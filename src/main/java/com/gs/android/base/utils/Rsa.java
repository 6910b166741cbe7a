package com.gs.android.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key (Base64 X.509, from /gapi/client/rsa_public): passwords go out
 * encrypted, and signed answers are checked.
 */
public class Rsa {

    /**
     * Base64 of RSA/ECB/PKCS1Padding over hash + pwd; the hash is the one-time value sent with the
     * key. Null when the key cannot be used.
     */
    public static String encryptPwd(String hash, String pwd, String rsaKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(rsaKey));
            // PKCS#1 padding fits at most the key size minus 11 bytes. For a 2048-bit key that is
            // 245 UTF-8 bytes of hash + pwd; longer input throws and gives null.
            byte[] encrypted = cipher.doFinal((hash + pwd).getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on one line, as a form value.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    /**
     * True when sign (Base64) is the SHA256withRSA signature of content under publicKey.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey(publicKey));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // Any failure, such as a bad key, bad Base64 or null content, counts as not verified
            // and never throws.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return false;
        }
    }

    private static PublicKey publicKey(String key) throws Exception {
        // DEFAULT decoding accepts line breaks inside the key text.
        byte[] encoded = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
