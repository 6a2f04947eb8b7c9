/*
 * Turns a password into a hex ciphertext and back by handing AES128_HEX a 16-character seed, which
 * is built in one of two ways. With useRandomSecretKey false, the seed is computed on each call.
 * confusionSeed interleaves a fixed default half from getDefaultSeedStr with the last 8 characters
 * of the device ID. With it true, the seed is a random key held in a static cache and in a file
 * through EncryptFileUtils. Encrypt and decrypt must therefore pass the same flags to get the same
 * seed.
 */
package com.huawei.emailcommon.encrypt;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.Device;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

public class PasswordEncrypter {
    /**
     * Random-key cache, filled from disk or by generation on the first random-key call and reused
     * afterwards. Only getSeed writes it, and that method is synchronized, so two first calls
     * cannot each generate and save a different key.
     */
    private static String mRandomSecretKey = null;

    /**
     * 获取加密种子：设备号混淆生成的种子，或随机生成并保存的密钥
     * @param context
     * @param useRandomSecretKey 是否使用随机生成的密钥
     * @return 种子
     */
    private static synchronized String getSeed(Context context, boolean useRandomSecretKey) {
        if (!useRandomSecretKey) {
            String devices_serial = "19860903";
            String deviceId = null;
            try {
                deviceId = Device.getDeviceId(context);
            } catch (Exception e) {
                LogUtils.e("PasswordEncrypter", "getDeviceId failed, exception:" + e.getMessage());
            }
            // A failed lookup or an ID shorter than 8 characters keeps the fixed 8-character
            // fallback, so confusionSeed always gets 8 characters from here.
            if (deviceId != null && deviceId.length() >= 8) {
                devices_serial = deviceId.substring(deviceId.length() - 8);
            }
            return confusionSeed(getDefaultSeedStr(), devices_serial);
        } else {
            if (null == mRandomSecretKey) {
                // A key already saved on disk wins, so ciphertext from earlier runs stays
                // decryptable.
                String secretKeyOndisk = EncryptFileUtils.getStrBySuffix(context, "encode");
                if (!TextUtils.isEmpty(secretKeyOndisk)) {
                    mRandomSecretKey = secretKeyOndisk;
                    return mRandomSecretKey;
                } else {
                    // The UUID gives 32 hex digits once its dashes are removed; keeping the first
                    // 16 matches the 16-character seed length.
                    String secretKey = UUID.randomUUID().toString().replaceAll("-","").toUpperCase(Locale.getDefault()).substring(0, 16);
                    EncryptFileUtils.saveStrWithSuffix(context, secretKey, "encode");
                    LogUtils.d("PasswordEncrypter", "getSeed(generate by randomUUID)-->secretKey");
                    mRandomSecretKey = secretKey;
                    return secretKey;
                }
            } else {
                return mRandomSecretKey;
            }
        }
    }

    /**
     * 混淆种子
     *
     * @param beforeStr 种子前8位
     * @param afterStr 种子后8位
     * @return confusion 16位种子
     */
    private static String confusionSeed(final String beforeStr, final String afterStr){
        // Worked example with beforeStr "abcdefgh" and afterStr "12345678". afterStr fills odd
        // slots 1 to 15, and beforeStr fills even slots 10, 16, 6, 0, 12, 8, 14 and 4. Slot 2
        // stays empty, giving "d12h3c4f5a6e7g8b", and rotating right by 7 gives
        // "a6e7g8bd12h3c4f5".
        StringBuffer sb = new StringBuffer();
        // 8位串插点顺序
        int insrtPoints[] = new int[] {5,8,3,0,6,4,7,2};
        // 循环右移7位
        int offset = 7;
        String confusion = "";

        try {
            char afterChar[] = afterStr.toCharArray();
            // 17 slots hold 8 odd positions plus even positions 0 to 16. An afterStr that is not 8
            // long, or a shorter beforeStr, throws an index error and lands in the catch.
            char betweenBlankChar[] = new char[afterStr.length() * 2 + 1];

            for(int i = 0; i < afterChar.length; i++){
                betweenBlankChar[2*i + 1] = afterChar[i];
                betweenBlankChar[insrtPoints[i]*2] = beforeStr.charAt(i);
            }

            for(int i = 0; i < betweenBlankChar.length; i++){
                if(betweenBlankChar[i] != 0){
                    sb.append(betweenBlankChar[i]);
                }
            }

            confusion = sb.toString();

            // 循环右移offset位
            while(offset != 0){
                // Each pass moves the last character to the front, so seven passes rotate right by
                // 7.
                if(offset > 0){
                    confusion = confusion.charAt(confusion.length() - 1) + confusion.substring(0, confusion.length() - 1);
                    offset--;
                }else{
                    confusion = confusion.substring(1) + confusion.charAt(0);
                    offset++;
                }
            }

            // Any length other than 16 falls back to the same value the catch uses.
            if(confusion.length() != 16){
                confusion = "19860903" + getDefaultSeedStr();
            }
        } catch (Exception e) {
            LogUtils.e("PasswordEncrypter", "confusionSeed->Exception e : ", e);
            confusion = "19860903" + getDefaultSeedStr();
        }

        return confusion;
    }

    /**
     * 加密明文密码
     * @param password 需要加密的明文密码
     * @param context 用于获取加密种子
     * @param isUseNewAlgo 是否使用新的加密算法加密
     * @param useRandomSecretKey 是否使用随机生成的密钥进行加密
     * @param useRandomIvParamter 是否使用随机生成的IV参数进行加密
     * @return 密文密码(16进制编码)
     */
    public static String encrypter(String password, Context context, boolean isUseNewAlgo, boolean useRandomSecretKey,
            boolean useRandomIvParamter) {
        String hexStr = "";
        try {
            // Any failure, including a null password, is logged and returns "".
            byte[] strBytes = password.getBytes("utf-8");
            hexStr = AES128_HEX.encode(strBytes, 0, getSeed(context, useRandomSecretKey).getBytes("utf-8"), 0, isUseNewAlgo, useRandomIvParamter);
        } catch (Exception e) {
            LogUtils.e("PasswordEncrypter", "encrypter->Exception:", e);
        }
        return hexStr;
    }

    /**
     * 解密密文密码
     * @param hexStr 需要解密的密文密码(16进制编码)
     * @param context 用于获取加密种子
     * @param isUseNewAlgo 是否使用新的加密算法加密
     * @param useRandomSecretKey 是否使用随机生成的密钥进行加密
     * @param useRandomIvParamter 是否使用随机生成的IV参数进行加密
     * @return 明文密码
     */
    protected static String decrypter(String hexStr, Context context, boolean isUseNewAlgo, boolean useRandomSecretKey,
            boolean useRandomIvParamter) {
        byte[] outBytes;
        // Starting from the input means an exception returns the ciphertext unchanged, while a
        // null result from decode returns "".
        String decryPswd = hexStr;
        try {
            outBytes = AES128_HEX.decode(hexStr, getSeed(context, useRandomSecretKey).getBytes("utf-8"), 0, isUseNewAlgo, useRandomIvParamter);
            if (outBytes == null) {
                LogUtils.w("PasswordEncrypter", "decrypter->bytes is null!!");
                decryPswd = "";
            } else {
                decryPswd = new String(outBytes, "utf-8");
            }
        } catch (RuntimeException re) {
            LogUtils.e("PasswordEncrypter", "decrypter->RuntimeException:" + re.toString());
        } catch (Exception e) {
            LogUtils.e("PasswordEncrypter", "decrypter->Exception:" + e.toString());
        }
        return decryPswd;
    }

    private static String getDefaultSeedStr() {
        String result;
        //依次进行循环右移3位、字符串位异或操作
        try {
            // An encoding failure returns "", which makes confusionSeed throw on charAt and use
            // its fallback.
            byte[] btSeed = HEX.decode("3F4D6F4D6B393B39");
            result = stringXor(circulateShiftRight(new String(btSeed, "UTF-8"), 3));
        } catch (UnsupportedEncodingException e) {
            LogUtils.w("PasswordEncrypter", "getDefaultSeedStr e =" + e);
            return "";
        }
        return result;
    }

    private static String stringXor(String str) throws UnsupportedEncodingException {
        byte[] btStringArray = str.getBytes("UTF-8");
        // Byte i is XORed with i plus the array length; for 8 bytes, byte 0 uses 8 and byte 7 uses
        // 15.
        for (int i = 0; i < btStringArray.length; i++) {
			int n = i;
			int b = btStringArray.length;
            btStringArray[i] ^= (n + b);
        }
        return new String(btStringArray, "UTF-8");
    }

    private static String circulateShiftRight(String c, int shiftRightNum) {
        // Reversing both parts and then the whole yields behind followed by front. For example,
        // "abcdefgh" with 3 gives "edcbahgf", reversed to "fghabcde". A shiftRightNum above the
        // length makes substring throw.
        String front = c.substring(0, c.length() - shiftRightNum);
        String behind = c.substring(c.length() - shiftRightNum, c.length());
        return reverseString(reverseString(front) + reverseString(behind));
    }

    private static String reverseString(String c) {
        char[] cCharArray = c.toCharArray();
        for (int i = 0; i < cCharArray.length / 2; i++) {
            char temp = cCharArray[i];
            cCharArray[i] = cCharArray[cCharArray.length - 1 - i];
            cCharArray[cCharArray.length - 1 - i] = temp;
        }
        return String.valueOf(cCharArray);
    }
}
