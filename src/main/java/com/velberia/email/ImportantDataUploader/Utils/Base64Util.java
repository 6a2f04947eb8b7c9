package com.velberia.email.ImportantDataUploader.Utils;

import java.util.Base64;

/**
 * Base64 text of bytes, as the WPS HTTP layer's ciphers send them.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
