/*
 * RSA helpers built on one 2048-bit key pair, which is generated lazily for each process and kept
 * only in memory. Its Base64 public (X.509) and private (PKCS#8) encodings can be stored as rows
 * through the content resolver. Strings are encrypted with Key.mPrivateKey and decrypted with
 * Key.mPublicKey in fixed-size blocks, and encode(byte[], byte[]) encrypts raw bytes with a
 * supplied public key. The encrypt and decrypt paths catch their exceptions: encryption reports
 * failure as null, and decryption returns the unchanged input.
 */
package com.velberia.crypto;

import android.content.ContentValues;
import android.util.Pair;

import com.android.email.EmailApplication;
import com.velberia.log.utils.LogUtils;
import com.android.emailcommon.provider.EmailContent.Key;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

public class RSAUtility {

    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String RSA_KEY_ALGORITHM = "RSA";

    private static final String ALGORITHM = "RSA";            //加密算法RSA
    /**
     * A 2048-bit key can encrypt at most 245 bytes in one PKCS#1 v1.5 block (256 bytes minus 11 of
     * padding), and 256 is the size of its ciphertext block. Both values assume a 2048-bit key.
     */
    private static final int MAX_ENCRYPT_BLOCK = 245;         //RSA最大加密明文大小
    private static final int MAX_DECRYPT_BLOCK = 256;         //RSA最大解密密文大小

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1PADDING";

    private static final int RSA_KEY_SIZE = 2048;

    /**
     * Volatile so that the double-checked generation hands out a complete pair. The pair lasts
     * only as long as the process, so a new process generates a different one.
     */
    private static volatile KeyPair mKeyPair = null;

    private static KeyPair getKeyPairInstance() throws NoSuchAlgorithmException {
        if(mKeyPair == null){
            synchronized (KeyPair.class){
                if(mKeyPair == null){
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(RSA_KEY_SIZE);
                    mKeyPair = generator.generateKeyPair();
                }
            }
        }
        return mKeyPair;
    }

    /**
     * publicKey must be X.509-encoded bytes. The body is cut into 110-byte pieces, and each piece
     * is encrypted and appended. A 250-byte body gives pieces of 110, 110 and 30 bytes, which
     * become three ciphertext blocks as long as the key's modulus. An empty body skips the loop
     * and returns null, and so does any failure.
     */
    public static byte[] encode(byte[] publicKey, byte[] body) {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        try{
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int inputLen = body.length;
            int offset = 0;
            int i = 0;
            byte[] cache;

            byte[] encodedData = null;
            // 对数据分段加密
            while (inputLen - offset > 0) {
                if (inputLen - offset > 110) {
                    cache = ArrayUtils.subarray(body, offset, offset + 110);
                } else {
                    cache = ArrayUtils.subarray(body, offset, inputLen);
                }

                byte[] data = cipher.doFinal(cache);
                encodedData = ArrayUtils.addAll(encodedData, data);
                i++;
                offset = i * 110;
            }
            return encodedData;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    //generate RSA key pair and save to database
    static Pair<String, String> generateKeysAndSave(){
        // Both keys come from the same cached pair, so the two rows match. The public row is
        // inserted first. If the private step then fails, that row stays and the result is a pair
        // of empty strings.
        try {
            String publicKey = getPublicKey();
            EmailApplication.getInstance().getContentResolver().insert(Key.CONTENT_URI, getPublicKeyValues(publicKey));

            String privateKey = getPrivateKey();
            EmailApplication.getInstance().getContentResolver().insert(Key.CONTENT_URI, getPrivateValues(privateKey));
            return new Pair<>(publicKey, privateKey);
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, e.toString(), new Object[0]);
            return new Pair<>("","");
        }
    }

    public static String getPublicKey() throws NoSuchAlgorithmException {
        KeyPair keyPair = getKeyPairInstance();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // getEncoded gives the X.509 form, which encode and publicDecrypt read back with
        // X509EncodedKeySpec.
        String publicKeyString = Base64.encodeBase64String(publicKey.getEncoded()); //得到公钥字符串
        return publicKeyString;
    }

    public static String getPrivateKey() throws NoSuchAlgorithmException {
        KeyPair keyPair = getKeyPairInstance();
        //得到私钥字符串
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // PKCS#8 form, which matches the PKCS8EncodedKeySpec that privateEncrypt reads.
        String privateKeyString = Base64.encodeBase64String(privateKey.getEncoded());
        return privateKeyString;
    }

    public static ContentValues getPublicKeyValues(String key){
        ContentValues value = new ContentValues();
        value.put("value", key);
        value.put("type", "public");
        return value;
    }

    public static ContentValues getPrivateValues(String value){
        ContentValues values = new ContentValues();
        values.put("value", value);
        values.put("type", "private");
        return values;
    }

    /**
     * 公钥解密
     *
     * @param encryptedData
     *            已加密数据
     * @param publicKey
     *            公钥
     * @return 解密后的明文，失败时返回原数据
     */
    private static String publicDecrypt(String encryptedData, String publicKey) {
        String message = null;
        ByteArrayOutputStream out = null;
        try{
            // Input that decodes to zero bytes is returned as given, before any key is read.
            byte[] encryptedDataArray = Base64.decodeBase64(encryptedData);
            if (encryptedDataArray.length == 0)
                return encryptedData;

            byte[] keyBytes = Base64.decodeBase64(publicKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PublicKey publicK = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, publicK);
            int inputLen = encryptedDataArray.length;
            out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                // The ciphertext is cut at 256 bytes, so 512 bytes decrypt as two blocks. The
                // pieces are joined before UTF-8 decoding, so a character split across two blocks
                // still decodes.
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(encryptedDataArray, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(encryptedDataArray, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            byte[] decryptedData = out.toByteArray();
            //获取数据明文
            message = new String(decryptedData,StandardCharsets.UTF_8);
        }catch(Exception e){
            LogUtils.e("RSA-CODE","publicDecrypt error :"+e.toString());
        }finally {
            if(out != null){
                try{
                    out.close();
                }catch(Exception e){

                }
            }
        }
        // Any failure leaves message null, so the caller gets the original text back and cannot
        // tell it from a successful decryption.
        return message != null?message:encryptedData;
    }

    /**
     * 使用私钥对字符串进行加密
     * @param source
     * @param privateKey
     * @return
     */
    private static String privateEncrypt(String source, String privateKey) {
        // Null input returns null before any key work.
        if(source == null)
            return null;
        String value = "";
        ByteArrayOutputStream baos = null;
        try {
            byte[] data = source.getBytes(StandardCharsets.UTF_8);
            //对密钥解密
            byte[] keyBytes = Base64.decodeBase64(privateKey);
            //取得私钥
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            //生成私钥
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PrivateKey privateK = keyFactory.generatePrivate(keySpec);
            //数据加密
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, privateK);
            int inputLen = data.length;
            baos = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offset > 0) {
                // The plaintext is cut at 245 bytes. A 300-byte UTF-8 string is encrypted as 245
                // and then 55 bytes, giving two 256-byte blocks (512 bytes) before Base64.
                if (inputLen - offset > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offset, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offset, inputLen - offset);
                }
                baos.write(cache, 0, cache.length);
                i++;
                offset = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = baos.toByteArray();
            value = Base64.encodeBase64String(encryptedData);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(baos != null){
                try{
                    baos.close();
                }catch(Exception e){

                }
            }
        }
        return null;
    }

    /**
     * Reads Key.mPublicKey at call time. Text made by encode(String) decrypts here when that field
     * and Key.mPrivateKey hold the two halves of one pair.
     */
    public static String decode(String srouce) {
        return publicDecrypt(srouce,Key.mPublicKey);
    }

    public static String encode(String source) {
        return privateEncrypt(source,Key.mPrivateKey);
    }

    /**
     * The bank-bill request's AES session key for the bill server: its Base64 text encrypted with
     * the key pair's private key, as encode does for the other servers' requests.
     */
    public static String encodeBankBillAESKey(byte[] aesKey) {
        // The key bytes are first turned into Base64 text. A 16-byte key becomes 24 characters,
        // well under the 245-byte limit, so the result is a single 256-byte block in Base64.
        return encode(Base64.encodeBase64String(aesKey));
    }
}
