package com.velberia.email.jni;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The DES encryption of DESUtil's request and response bodies: DES with the key given in Base64,
 * and the Base64 form the bodies travel in.
 */
public class DESCoder {

    private static final String ALGORITHM = "DES";

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    public static String encryptBASE64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decryptBASE64(String data) {
        return Base64.getMimeDecoder().decode(data);
    }

    private static byte[] doFinal(int mode, byte[] data, String key) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM)
                .generateSecret(new DESKeySpec(decryptBASE64(key)));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, secretKey);
        return cipher.doFinal(data);
    }
}
