package com.huawei.emailcommon.encrypt;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of {@link PasswordEncrypter}'s passwords, written as hex ({@link HEX}). The key is the 16
 * bytes of the seed from the key offset on. The old algorithm is ECB; the new one is CBC, whose
 * IV is either 16 random bytes written before the ciphertext or 16 zero bytes.
 */
public class AES128_HEX {
    private static final int KEY_LENGTH = 16;

    public static String encode(byte[] data, int dataOffset, byte[] seed, int keyOffset,
            boolean isUseNewAlgo, boolean useRandomIv) throws GeneralSecurityException {
        SecretKeySpec key = new SecretKeySpec(seed, keyOffset, KEY_LENGTH, "AES");
        byte[] input = Arrays.copyOfRange(data, dataOffset, data.length);
        if (!isUseNewAlgo) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return HEX.encode(cipher.doFinal(input));
        }
        byte[] iv = new byte[KEY_LENGTH];
        if (useRandomIv) {
            new SecureRandom().nextBytes(iv);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(input);
        return useRandomIv ? HEX.encode(iv) + HEX.encode(encrypted) : HEX.encode(encrypted);
    }

    public static byte[] decode(String hex, byte[] seed, int keyOffset, boolean isUseNewAlgo,
            boolean useRandomIv) throws GeneralSecurityException {
        SecretKeySpec key = new SecretKeySpec(seed, keyOffset, KEY_LENGTH, "AES");
        byte[] input = HEX.decode(hex);
        if (!isUseNewAlgo) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(input);
        }
        byte[] iv = useRandomIv ? Arrays.copyOf(input, KEY_LENGTH) : new byte[KEY_LENGTH];
        int start = useRandomIv ? KEY_LENGTH : 0;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(input, start, input.length - start);
    }
}
