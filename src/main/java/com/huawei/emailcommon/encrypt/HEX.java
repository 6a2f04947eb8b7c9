package com.huawei.emailcommon.encrypt;

import org.bouncycastle.util.encoders.Hex;

/**
 * The hex form of the password ciphertext that {@link PasswordEncrypter} stores (two upper-case
 * digits a byte), through Bouncy Castle's codec.
 */
public class HEX {
    public static String encode(byte[] bytes) {
        return Hex.toHexString(bytes).toUpperCase(java.util.Locale.US);
    }

    /** The bytes of a hex string; an odd length or a non-hex digit throws. */
    public static byte[] decode(String hex) {
        return Hex.decode(hex);
    }
}
