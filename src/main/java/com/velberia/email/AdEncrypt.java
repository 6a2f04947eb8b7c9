/*
 * Provides the crypto helpers for the ad client. AESEncode makes a fresh random 256-bit AES key,
 * encrypts text with it in CBC mode and returns both the ciphertext and the key. RSAEncode
 * encrypts bytes with the embedded RSA public key and returns Base64, and AESDecode reverses AES
 * given the key and Base64 ciphertext. sha1Hex with toHex gives the lowercase hex SHA-1 digests
 * that AdHttpUtils.makeSign builds on. The AES and RSA methods print any exception and return
 * null.
 */
package com.velberia.email;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdEncrypt {
    private static final String TAG = "AdEncrypt";
    private static final String RSA_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCc2Vji5t5+1MYl/fD/LKppJfbtLeeys16ujTeE5m5HpHUxDDyl3KIlW/palQEpQ0kXE+WIy3E0gyVLL7M/6nI/cQAsBOL/J2QmgMBwA7yGXvx/mbSSfu0Wl+s9p/3B/MHhyWypBrPgP1J2zOwCCxEnuSQCyZJKZaYAKuLpca0PDQIDAQAB";

    /**
     * Returns a two-element list, with the raw ciphertext at index 0 and the raw 32-byte key at
     * index 1, or null on failure. The IV is bytes 8 through 23 of that key, so AESDecode can
     * rebuild it from the key alone.
     */
    public static ArrayList<byte[]> AESEncode(String content) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256, new SecureRandom());
            // 生成秘钥
            byte[] encryptKey = keyGenerator.generateKey().getEncoded();
            // 构建秘钥
            SecretKeySpec key = new SecretKeySpec(encryptKey, "AES");
            // 初始化算法
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //加密向量，从字节8开始到16位的长度的字节，用来加密
            IvParameterSpec iv = new IvParameterSpec(encryptKey, 8, 16);
            // 初始化加密的数据
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // PKCS5 padding rounds the output up to the next multiple of 16 bytes. For example, 20
            // bytes of UTF-8 text give 32 bytes of ciphertext, and exactly 16 bytes also give 32.
            byte[] resultByte = cipher.doFinal(content.getBytes("utf-8"));
            ArrayList<byte[]> encryptInfo = new ArrayList<>();
            encryptInfo.add(resultByte);
            encryptInfo.add(encryptKey);
            return encryptInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects the same key bytes AESEncode returned, at least 24 long for the IV slice, and
     * content as standard Base64. Any Base64, key, padding or charset failure returns null.
     */
    public static String AESDecode(byte[] key, String content) {
        try {
            // 构建秘钥
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            // 初始化算法
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //加密向量，从字节8开始到16位的长度的字节，用来加密
            IvParameterSpec iv = new IvParameterSpec(key, 8, 16);
            // 初始化解密的数据
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
            byte[] resultByte = cipher.doFinal(Base64.getDecoder().decode(content));
            return new String(resultByte, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null input gives null output. Otherwise it returns standard padded Base64 with no line
     * breaks.
     */
    public static String base64EncodeToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            return new String(Base64.getEncoder().encode(bytes));
        }
    }

    /**
     * @param content 需要加密的内容
     * @return 字符串
     */
    public static String RSAEncode(byte[] content) {
        try {
            // With PKCS#1 padding, content must fit in one block, at most the modulus length minus
            // 11 bytes. A 32-byte AES key fits; longer input makes doFinal throw, and null is
            // returned.
            byte[] pubKeyBytes = Base64.getDecoder().decode(RSA_KEY);
            // 得到RSA公式
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(pubKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // 得到公钥
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            // 设置加密试用的密码和公钥
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] result = cipher.doFinal(content);
            return new String(Base64.getEncoder().encode(result));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the UTF-8 bytes of the input and returns 40 lowercase hex characters. If either
     * checked exception occurs, it is logged and the initial value is returned.
     */
    public static String sha1Hex(String signString) {
        String resultString = "";
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            digest.update(signString.getBytes("UTF-8"));
            resultString = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e("AdEncrypt sha1Hex", "NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            Log.e("AdEncrypt sha1Hex", "UnsupportedEncodingException");
        }
        return resultString;
    }

    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            // The %02x format prints each byte as two unsigned hex digits, so -1 gives ff and 10
            // gives 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
