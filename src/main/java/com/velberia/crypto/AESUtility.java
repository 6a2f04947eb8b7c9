package com.velberia.crypto;

import Decoder.BASE64Decoder;

import android.text.TextUtils;
import android.util.Base64;

import com.velberia.email.ImportantDataUploader.Utils.Base64Util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtility {
    private static HashMap<String, SecretKeySpec> sCacheKey = new HashMap<>();

    private static final String CipherMode = "AES/CBC/PKCS5Padding";
    private static final String CipherMode2 = "AES/GCM/NoPadding";

    private static final String BACK_KEY = "back_key";

    private static final int GCM_NONCE_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;

    public static SecretKeySpec getKey(String key) {
        SecretKeySpec key_spec = sCacheKey.get(key);
        if (key_spec == null) {
            key_spec = generateKey(key);
            sCacheKey.put(key, key_spec);
        }
        return key_spec;
    }

    public static SecretKeySpec getKey() {
        return getKey(null);
    }
    public static SecretKeySpec getBankBillKey() {
        return getKey(BACK_KEY);
    }

    public static SecretKeySpec generateKey(String p_key) {
        SecretKeySpec key = null;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            if (TextUtils.isEmpty(p_key)) {
                keyGenerator.init(256, new SecureRandom());
            } else if (BACK_KEY.equals(p_key)) {
                keyGenerator.init(128, new SecureRandom());
            } else {
                keyGenerator.init(256, new SecureRandom(p_key.getBytes()));
            }
            byte[] key_bytes = keyGenerator.generateKey().getEncoded();
            key = new SecretKeySpec(key_bytes, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return key;
    }

    public static String encodeBankBill(String plainText) {
        String base64text = null;
        try {
            Cipher encipher = Cipher.getInstance(CipherMode2);
            SecretKeySpec skeySpec = getKey(BACK_KEY);
            byte[] nonce = new byte[GCM_NONCE_LENGTH];
            new SecureRandom().nextBytes(nonce);
            encipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(GCM_TAG_BITS, nonce));
            byte[] encodedbyte = encipher.doFinal(plainText.getBytes("UTF-8"));
            byte[] output = new byte[nonce.length + encodedbyte.length];
            System.arraycopy(nonce, 0, output, 0, nonce.length);
            System.arraycopy(encodedbyte, 0, output, nonce.length, encodedbyte.length);
            base64text = Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64text;
    }

    // encode method
    public static String encode(String plainText, String p_szSenderKey) {
        String base64text = null;
        try {
            Cipher encipher = Cipher.getInstance(CipherMode);

            SecretKeySpec skeySpec = getKey(p_szSenderKey);
            encipher.init(Cipher.ENCRYPT_MODE, skeySpec, useCBCModel(skeySpec.getEncoded()));

            byte[] encodedbyte = encipher.doFinal(plainText.getBytes("UTF-8"));

            base64text = Base64Util.encode(encodedbyte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64text;
    }

    // encode method
    public static String encode(String plainText, byte[] key) {
        String base64text = null;
        try {
            Cipher encipher = Cipher.getInstance(CipherMode);

            encipher.init(Cipher.ENCRYPT_MODE, getKey(), useCBCModel(key));

            byte[] encodedbyte = encipher.doFinal(plainText.getBytes("UTF-8"));

            base64text = Base64Util.encode(encodedbyte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64text;
    }

    public static String decode(String p_cipher_content, String p_szSenderKey) {
        String plain = null;
        try {
            Cipher encipher = Cipher.getInstance(CipherMode);
            SecretKeySpec skeySpec = getKey(p_szSenderKey);
            encipher.init(Cipher.DECRYPT_MODE, skeySpec, useCBCModel(skeySpec.getEncoded()));
            byte[] decodeBuffer = new BASE64Decoder().decodeBuffer(p_cipher_content);
            byte[] decodeData = encipher.doFinal(decodeBuffer);
            plain = new String(decodeData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;
    }

    public static String decodeBankBill(String p_cipher_content) {
        String plain = null;
        try {
            Cipher encipher = Cipher.getInstance(CipherMode2);
            SecretKeySpec skeySpec = getKey(BACK_KEY);
            byte[] decodeBuffer = Base64.decode(p_cipher_content, Base64.NO_WRAP);
            encipher.init(Cipher.DECRYPT_MODE, skeySpec,
                    new GCMParameterSpec(GCM_TAG_BITS, decodeBuffer, 0, GCM_NONCE_LENGTH));
            byte[] decodeData = encipher.doFinal(decodeBuffer, GCM_NONCE_LENGTH,
                    decodeBuffer.length - GCM_NONCE_LENGTH);
            plain = new String(decodeData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;
    }

    public static String decode(String p_cipher_content, byte[] p_key) {
        String plain = null;
        try {
            Cipher encipher = Cipher.getInstance(CipherMode);
            SecretKeySpec key_spec = new SecretKeySpec(p_key, "AES");
            encipher.init(Cipher.DECRYPT_MODE, key_spec, useCBCModel(p_key));
            byte[] decodeBuffer = new BASE64Decoder().decodeBuffer(p_cipher_content);
            byte[] decodeData = encipher.doFinal(decodeBuffer);
            plain = new String(decodeData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;
    }

    /**
     * use CBC Model
     */
    private static IvParameterSpec useCBCModel(byte[] mKeyMaterial) {
        byte[] ivBytes = new byte[16];
        for (int i = 0; i < ivBytes.length; i++) {
            ivBytes[i] = mKeyMaterial[i + 8];
        }
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        return ivParameterSpec;
    }
}
