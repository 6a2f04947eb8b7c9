/*
 * Wraps PasswordEncrypter ciphertext in a self-identifying format: four marker characters, each a
 * ciphertext character shifted up by 10 code points, followed by the ciphertext itself. isFlagPswd
 * recognizes the format by shifting the marker back and comparing it with the next four
 * characters. The conversion methods use that test to encrypt only unmarked input and decrypt only
 * marked input. The three getNewPassword methods chain, taking a password step by step from
 * settings (false,false,false) to (true,true,true).
 */
package com.huawei.emailcommon.encrypt;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

public class PasswordUtil {
    /**
     * 将明文密码加密并增加密码标记
     *
     * @param plainText 明文密码
     * @param context
     * @return 带密码标记的加密密码
     */
    public static String plainText2FlagPswd(String plainText, Context context) {
        // The short form always uses the new algorithm, the random key and a random IV.
        return plainText2FlagPswd(plainText, context, true, true, true);
    }

    public static String plainText2FlagPswd(String plainText, Context context, boolean isUseNewAlgo, boolean UseRandomSeckectKey, boolean useRandomIvParamter) {
        String flagPswd;
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        // Input that already passes isFlagPswd is returned as is, so a second call does not
        // encrypt twice.
        boolean isFlagPswd = isFlagPswd(plainText);
        if (!isFlagPswd) {
            String encryPswd = PasswordEncrypter.encrypter(plainText, context, isUseNewAlgo, UseRandomSeckectKey, useRandomIvParamter);
            if (TextUtils.isEmpty(encryPswd)) {
                LogUtils.d("PasswordUtil","plainText2FlagPswd->encryPswd is empty");
                return "";
            }
            // This needs at least 4 ciphertext characters; a failed encryption, "", is handled
            // above.
            String validateCode = encryPswd.substring(0, 4);
            // For a ciphertext starting "3fa0", the marker is "=pk:", giving "=pk:3fa0...".
            flagPswd = str2ValidationCode(validateCode) + encryPswd;
        } else {
            flagPswd = plainText;
            LogUtils.d("PasswordUtil","plainText2FlagPswd->plainText is already a FlagPswd");
        }
        return flagPswd;
    }

    /**
     * 将带密码加密标记的密文转成字符串类型的明文密码
     * @param flagPswd
     * @param context
     * @return 明文密码
     */
    public static String flagPswd2PlainText(String flagPswd, Context context) {
        return flagPswd2PlainText(flagPswd, context, true, true, true);
    }

    public static String flagPswd2PlainText(String flagPswd, Context context, boolean isUseNewAlgo, boolean useRandomSecretKey, boolean useRandomIvParamter) {
        // Unmarked input skips decryption and is returned unchanged.
        String plainText = flagPswd;
        if (TextUtils.isEmpty(flagPswd)) {
            LogUtils.d("PasswordUtil","flagPswd2PlainText->flagPswd is empty");
            return "";
        }
        boolean isFlagPswd = isFlagPswd(flagPswd);
        if (isFlagPswd) {
            // Removing the 4-character marker leaves exactly the ciphertext that
            // plainText2FlagPswd produced.
            String pswd = flagPswd.substring(4);
            plainText = PasswordEncrypter.decrypter(pswd, context, isUseNewAlgo, useRandomSecretKey, useRandomIvParamter);
        }
        return plainText;
    }

    /**
     * 将密码转成明文密码，带密码标记的密码会被解密，其它密码原样返回
     * @param dbPswd 原密码，或记录在数据库中的密码
     * @param context
     * @return 明文密码
     */
    public static String pswd2PlainText(String dbPswd, Context context) {
        // A null dbPswd fails isFlagPswd and comes back as null; marked input is decrypted with
        // all three settings true.
        boolean isFlagPswd = isFlagPswd(dbPswd);
        String plainText;
        if (isFlagPswd) {
            plainText = flagPswd2PlainText(dbPswd, context);
        } else {
            plainText = dbPswd;
            LogUtils.d("PasswordUtil","pswd2PlainText->dbPswd is not a FlagPswd");
        }
        return plainText;
    }

    /**
     * 判断pswd是否是flagPswd
     * @param pswd 判断是否是flagPswd
     * @return true pswd is flagPswd, false pswd is not flagPswd
     */
    public static boolean isFlagPswd(String pswd) {
        boolean rtnFlag = false;
        String validateCode;
        String code;
        String targetCode;
        // Needs 8 characters: 4 of marker and the 4 they must match.
        if (null == pswd || pswd.length() < 8) {
            LogUtils.d("PasswordUtil","pswd2PlainText->null == pswd || pswd.length() < length");
        } else {
            validateCode = pswd.substring(0, 4);
            code = pswd.substring(4, 8);
            targetCode = validationCode2Str(validateCode);
            // For example, "=pk:3fa0..." shifts back to "3fa0", which equals characters 4 to 8, so
            // it counts as marked.
            if (targetCode.equals(code)) {
                rtnFlag = true;
            }
        }
        return rtnFlag;
    }

    private static String str2ValidationCode(String code) {
        return codeOffset(code, 10);
    }

    private static String validationCode2Str(String code) {
        return codeOffset(code, -10);
    }

    private static String codeOffset(String code, int offset) {
        StringBuffer result = new StringBuffer();
        char tempChar;
        char convertChar;
        int tempCharInt;
        int convertCharInt;
        if (null == code || code.length() == 0) {
            LogUtils.d("PasswordUtil","codeOffset->null == code || code.length() == 0");
            return result.toString();
        }
        char[] codes = code.toCharArray();
        for (int i = 0; i < codes.length; i++) {
            tempChar = codes[i];
            tempCharInt = tempChar;
            // The char cast keeps only the low 16 bits, so a shift past the char range wraps
            // instead of failing.
            convertCharInt = tempCharInt + offset;
            convertChar = (char) convertCharInt;
            result.append(convertChar);
        }
        return result.toString();
    }

    /**获取使用新算法加密的密码
     * @param password
     * @param context
     * @return String
     */
    public static String getNewPasswordUseNewAlgo(String password, Context context) {
        // An empty or null password is returned as given, not as "".
        if (TextUtils.isEmpty(password)) {
            return password;
        }
        // Decrypts with the oldest settings and re-encrypts with only the new algorithm; unmarked
        // input passes through the decrypt step and is simply encrypted.
        String plainText = flagPswd2PlainText(password, context, false, false, false);
        password = plainText2FlagPswd(plainText, context, true, false, false);
        return password;
    }

    /**获取使用随机密钥加密的密码
     * @param password
     * @param context
     * @return String
     */
    public static String getNewPasswordUseRandomSeckectKey(String password, Context context) {
        if (TextUtils.isEmpty(password)) {
            return password;
        }
        // Expects the output of getNewPasswordUseNewAlgo, decrypting with (true,false,false) and
        // adding the random key.
        String originPassword = flagPswd2PlainText(password, context, true, false, false);
        password = plainText2FlagPswd(originPassword, context, true, true, false);
        return password;
    }

    /**获取使用随机IV参数加密的密码
     * @param password
     * @param context
     * @return String
     */
    public static String getNewPasswordUseRandomIvParameter(String password, Context context) {
        if (TextUtils.isEmpty(password)) {
            return password;
        }
        // Expects the output of getNewPasswordUseRandomSeckectKey and adds the random IV, ending
        // at the settings the short-form methods use.
        String originPassword = flagPswd2PlainText(password, context, true, true, false);
        password = plainText2FlagPswd(originPassword, context, true, true, true);
        return password;
    }
}
