package com.huawei.emailcommon.encrypt;

import android.content.Context;

import com.android.baseutils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps a string of {@link PasswordEncrypter} (its random key) in a private file of the
 * application, one file a suffix.
 */
public class EncryptFileUtils {
    private static final String TAG = "EncryptFileUtils";

    private static File fileOf(Context context, String suffix) {
        return new File(context.getFilesDir(), "encrypt_" + suffix);
    }

    /** The string saved under the suffix, or null when none is. */
    public static String getStrBySuffix(Context context, String suffix) {
        File file = fileOf(context, suffix);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.w(TAG, "getStrBySuffix failed: " + e.getMessage());
            return null;
        }
    }

    public static boolean saveStrWithSuffix(Context context, String value, String suffix) {
        try {
            Files.write(fileOf(context, suffix).toPath(), value.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.w(TAG, "saveStrWithSuffix failed: " + e.getMessage());
            return false;
        }
    }
}
