/*
 * Static helpers for reversible string encryption and salted MD5 hashing that report failures by
 * returning a fallback value instead of throwing. encode passes the message bytes to
 * DESCoder.encrypt with the getKey string, then to DESCoder.encryptBASE64. decode undoes those two
 * steps in reverse order, but first compares an uppercased MD5 of the message plus the getTag salt
 * against a check value. That hash is what encodeMd5 produces, in lowercase, for the same message,
 * so encodeMd5 and decode must share getTag.
 */
package com.velberia.email.jni;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DESUtil {
    /**
     * Lowercase hex digits indexed by nibble value 0 to 15. getStringMD5String maps each half-byte
     * of the digest through this table.
     */
    private static char[] md5Chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Any exception is printed and becomes an empty string. The message bytes use the platform
     * default charset, the same one decode uses to rebuild the text.
     */
    public static String encode(String msg) {
        try {
            return DESCoder.encryptBASE64(DESCoder.encrypt(msg.getBytes(), getKey()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // The digest is computed but not returned; callers always get an empty string.
    public static String encodeSha256(String msg) {
        try {
            byte[] plainText = msg.getBytes(Charset.forName("utf-8"));
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.digest(plainText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The getTag salt is appended before hashing, so the result is the 32-character lowercase hex
     * MD5 of msg plus the tag. It is null if MD5 is unavailable, and empty if another exception
     * occurs.
     */
    public static String encodeMd5(String msg) {
        try {
            return getStringMD5String(msg + getTag());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Hex-encodes the MD5 of the UTF-8 bytes. Each of the 16 digest bytes becomes two characters,
     * high nibble first, for 32 characters. Returns null only when the MD5 algorithm cannot be
     * found.
     */
    public static String getStringMD5String(String s) {
        byte[] strTemp = s.getBytes(Charset.forName("utf-8"));
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] b = mdTemp.digest();
            int j = b.length;
            char[] c = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                // k advances two slots per byte: k2 is the low-nibble slot and k jumps past it.
                // Example: byte 0xA7 at i=0 writes 'a' to c[0] and '7' to c[1], leaving k=2.
                int k2 = k + 1;
                char[] hexChars = md5Chars;
                // Masking with 0xf0 before the unsigned shift keeps a negative byte from
                // sign-extending. 0xA7 gives 0xA0 >>> 4 = 10, which maps to 'a'.
                c[k] = hexChars[(b[i] & 0xf0) >>> 4];
                k = k2 + 1;
                c[k2] = hexChars[b[i] & 15];
            }
            String inputRes = new String(c);
            return inputRes;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns msg unchanged when the check fails or decryption throws, so callers get their input
     * back rather than an error. A null ok skips the check.
     */
    public static String decode(String msg, String ok) {
        try {
            try {
                String runMd5 = getStringMD5String(msg + getTag());
                // The computed hash is uppercased before the comparison, so ok must be uppercase
                // hex. A lowercase value straight from encodeMd5 fails the check and msg comes
                // back undecrypted.
                if (ok != null && !runMd5.toUpperCase().equals(ok)) {
                    return msg;
                }
                // Base64 is decoded first, then the result is decrypted with the same key that
                // encode uses.
                byte[] data = DESCoder.decrypt(DESCoder.decryptBASE64(msg), getKey());
                return new String(data);
            } catch (Exception e) {
                e.printStackTrace();
                return msg;
            }
        } catch (Throwable th) {
            return msg;
        }
    }

    /**
     * encode and decode read this same string, so changing it makes earlier ciphertext
     * undecodable.
     */
    public static String getKey() {
        return "YOUR_DES_KEY_BASE64";
    }

    /**
     * Salt appended before hashing in both encodeMd5 and decode. Both sides must see the same
     * value for the check to pass.
     */
    public static String getTag() {
        return "YOUR_MD5_SALT";
    }
}
