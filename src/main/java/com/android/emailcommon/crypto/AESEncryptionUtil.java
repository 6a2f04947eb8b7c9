package com.android.emailcommon.crypto;

import com.android.email.login.utils.RSAUtils;

/**
 * The Samsung build's encryption of the secrets it stores (passwords, tokens, certificate
 * passwords): handed on to the program's own encryption of stored passwords, with the password
 * key of the device's key store (RSAUtils, the key "EmailPasswordUsedAlias").
 */
public class AESEncryptionUtil {

    private static final String PASSWORD_KEY_ALIAS = "EmailPasswordUsedAlias";

    public static String AESEncryption(String plain) {
        return plain == null ? null : RSAUtils.encryptByKeyStore(plain, PASSWORD_KEY_ALIAS);
    }

    public static String AESDecryption(String encrypted) {
        return encrypted == null ? null : RSAUtils.decryptByKeyStore(encrypted, PASSWORD_KEY_ALIAS);
    }
}
