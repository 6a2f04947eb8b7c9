/*
 * Manages a preset demo mailbox database on devices whose vendor or country system property is
 * demo. At most once per three days, restorePresetDBIfNeeded copies region-specific preset
 * database files from public external storage over the app's local EmailProvider databases, and
 * records the time only on success. A boolean in a private SharedPreferences file tracks whether
 * the restored data is reconciled. It is set to false before copying, and set back to true on
 * failure or by callers through setPresetAccountReconciled, which can also store the preset
 * account's address for isPresetAccount. On other devices, the reconcile, preset-account and
 * restore methods return at once.
 */
package com.huawei.email.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DemoUtil {
    private static final String ACCOUNT_RESTORE_PRE_NAME = "com.android.email_restore";
    private static final String RESTORE_DB_TIME = "last_restore_time";
    private static final String DB_RECONCILED = "db_reconciled";
    private static final String PRESET_ACCOUNT = "preset_account";
    private static final String RESTORE_DIR = "Android/data/com.android.email/";
    private static final String PRESET_DB_ZH_NAME = "/imap_demo_zh_EmailProvider.db";
    private static final String PRESET_DBBODY_ZH_NAME = "/imap_demo_zh_EmailProviderBody.db";
    private static final String PRESET_DB_EN_NAME = "/imap_demo_en_EmailProvider.db";
    private static final String PRESET_DBBODY_EN_NAME = "/imap_demo_en_EmailProviderBody.db";
    private static final String LOCAL_DB_NAME = "EmailProvider.db";
    private static final String LOCAL_DBBODY_NAME = "EmailProviderBody.db";
    private static final String CONFIG_VENDOR = "ro.hw.vendor";
    private static final String CONFIG_COUNTRY = "ro.hw.country";
    /**
     * Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, which fits in int arithmetic
     * before widening to long.
     */
    private static final long RESTORE_INTERVAL = 1000 * 60 * 60 * 24 * 3;

    /*
     * @param context
     * @return false, preset db device and preset db not reconciled
     *         true, other cases
     */
    public static boolean isPresetDBReconciled(Context context) {
        // Returns true when there is no context or the device is not a demo device, so ordinary
        // devices never appear to have unreconciled data.
        if (context == null || !isPresetDBDevice()) {
            LogUtils.i("DemoUtil", "isPresetDBReconciled, null context or not PresetDBDevice");
            return true;
        }

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(ACCOUNT_RESTORE_PRE_NAME, Context.MODE_PRIVATE);
        // A missing key also reads as true. Only an explicit false written before a restore makes
        // this return false.
        boolean isPresetDBReconciled = sharedPreferences.getBoolean(DB_RECONCILED, true);
        LogUtils.i("DemoUtil", "isPresetDBReconciled, isPresetDBReconciled = "
                + isPresetDBReconciled);
        return isPresetDBReconciled;
    }

    /**
     * When restore database completed, set presetAccountReconciled as true.
     *
     * @param context
     * @param reconciled true/false
     * @param presetEmailAddr email address of preset account
     */
    public static void setPresetAccountReconciled(Context context, boolean reconciled,
            String presetEmailAddr) {
        if (context == null || !isPresetDBDevice()) {
            LogUtils.i("DemoUtil",
                    "setPresetAccountReconciled, null context or not PresetDBDevice");
            return;
        }

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(ACCOUNT_RESTORE_PRE_NAME, Context.MODE_PRIVATE);
        LogUtils.i("DemoUtil", "setPresetAccountReconciled, reconciled = " + reconciled);
        // The flag and the address are written in two separate apply() commits. An empty address
        // leaves any previously stored one unchanged.
        sharedPreferences.edit().putBoolean(DB_RECONCILED, reconciled).apply();
        if (!TextUtils.isEmpty(presetEmailAddr)) {
            sharedPreferences.edit().putString(PRESET_ACCOUNT, presetEmailAddr).apply();
        }
    }

    public static boolean isPresetAccount(Context context, String accountEmailAddr) {
        if (context == null || TextUtils.isEmpty(accountEmailAddr) || !isPresetDBDevice()) {
            return false;
        }

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(ACCOUNT_RESTORE_PRE_NAME, Context.MODE_PRIVATE);
        String presetEmailAddr = sharedPreferences.getString(PRESET_ACCOUNT, "");
        // Matches when the stored value contains accountEmailAddr as a substring, not only when
        // the two are equal.
        return presetEmailAddr.contains(accountEmailAddr);
    }

    public static void restorePresetDBIfNeeded(Context context) {
        LogUtils.i("DemoUtil", "restorePresetDBIfNeeded");
        if (context == null || !isPresetDBDevice()) {
            return;
        }
        // The time check runs first, so the preset files are only touched when the last recorded
        // restore is older than RESTORE_INTERVAL.
        if (needRestore(context)) {
            boolean restoreSucess = restorePresetDB(context);
            LogUtils.i("DemoUtil", "restoreSucess is " + restoreSucess);
            if (restoreSucess) {
                // Only a successful copy records the time, so a failed attempt is retried on the
                // next call. The reconciled flag stays false, as set inside restorePresetDB.
                updateRestoreDBTime(context);
            } else {
                // After a failure the flag is forced back to true, so isPresetDBReconciled does
                // not report pending work for data that was never restored.
                setPresetAccountReconciled(context, true, "");
            }
        }
    }

    public static boolean isPresetDBDevice() {
        // getConfig returns an empty string rather than null for absent or non-string properties,
        // so these comparisons need no null check. Either property equal to demo, in any letter
        // case, qualifies the device.
        if (getConfig(CONFIG_VENDOR).equalsIgnoreCase("demo")
                || getConfig(CONFIG_COUNTRY).equalsIgnoreCase("demo")) {
            return true;
        }
        return false;
    }

    public static String getConfig(String configName) {
        LogUtils.d("DemoUtil", "configName is " + configName);
        if (configName == null) {
            return "";
        }
        Object propertyValue = HwUtility.operateSystemPropertiesString(configName, "", "get");
        String config;
        // A non-String result from the property lookup falls back to an empty string.
        if (propertyValue instanceof String) {
            config = (String) propertyValue;
            LogUtils.d("DemoUtil", "config is " + config);
        } else {
            config = "";
        }
        return config;
    }

    private static void updateRestoreDBTime(Context context) {
        long curTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(ACCOUNT_RESTORE_PRE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(RESTORE_DB_TIME, curTime).apply();
        LogUtils.i("DemoUtil", "updateRestoreDBPref, reconciled is false");
    }

    public static boolean needRestore(Context context) {
        long curTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(ACCOUNT_RESTORE_PRE_NAME, Context.MODE_PRIVATE);
        // The default of -1 makes the first check pass, since curTime minus -1 exceeds three days
        // for any current clock value. Once a restore is stamped at time T, this becomes true
        // again only after more than 259,200,000 ms.
        long lastTime = sharedPreferences.getLong(RESTORE_DB_TIME, -1);
        boolean reachRestoreInterval = curTime - lastTime > RESTORE_INTERVAL;
        LogUtils.i("DemoUtil", "reachRestoreInterval is " + reachRestoreInterval);
        return reachRestoreInterval;
    }

    private static boolean restorePresetDB(Context context) {
        String presetDBName, presetDBBodyName;
        boolean restoreSucess = false;
        // A region of cn selects the zh preset pair. Any other value, including an absent
        // property, selects the en pair.
        if ("cn".equalsIgnoreCase(getConfig("ro.product.locale.region"))) {
            LogUtils.i("DemoUtil", "restorePresetDB china region");
            presetDBName = PRESET_DB_ZH_NAME;
            presetDBBodyName = PRESET_DBBODY_ZH_NAME;
        } else {
            LogUtils.i("DemoUtil", "restorePresetDB not china region");
            presetDBName = PRESET_DB_EN_NAME;
            presetDBBodyName = PRESET_DBBODY_EN_NAME;
        }
        File presetDBDir = Environment.getExternalStoragePublicDirectory(RESTORE_DIR);
        // The public directory must already exist and is never created here. This early return
        // leaves the reconciled flag untouched until the caller resets it.
        if (presetDBDir == null || !presetDBDir.exists()) {
            LogUtils.w("DemoUtil", "restorePresetDB failed, preset DB dir not exist");
            return false;
        }

        File presetDBFile = new File(presetDBDir, presetDBName);
        File presetDBBodyFile = new File(presetDBDir, presetDBBodyName);
        File localDBFile = context.getDatabasePath(LOCAL_DB_NAME);
        File localDBBodyFile = context.getDatabasePath(LOCAL_DBBODY_NAME);

        if (presetDBFile.exists() && presetDBBodyFile.exists()) {
            // The data is marked unreconciled before the overwrite begins, so the flag is already
            // false even if a copy then fails partway.
            setPresetAccountReconciled(context, false, "");
            try {
                // Because of &&, the body database is copied only after the main one succeeds. If
                // the second copy fails, the main local database has already been replaced.
                if (fileCopy(presetDBFile, localDBFile) && fileCopy(presetDBBodyFile,
                        localDBBodyFile)) {
                    restoreSucess = true;
                }
            } catch (FileNotFoundException e) {
                LogUtils.w("DemoUtil", "copy file failed");
            }
        } else {
            LogUtils.w("DemoUtil", "restoreDatabase failed, preset DB file not exist");
        }
        return restoreSucess;
    }

    private static boolean fileCopy(File inFile, File outFile) throws FileNotFoundException {
        boolean copySucess = true;
        // The input is opened first, so a FileNotFoundException here escapes before any channel
        // needs closing.
        FileChannel inChannel = new FileInputStream(inFile).getChannel();
        FileChannel outChannel;
        try {
            outChannel = new FileOutputStream(outFile).getChannel();
        } catch (FileNotFoundException e) {
            try {
                inChannel.close();
            } catch (IOException ex) {
                LogUtils.w("DemoUtil", "close inChannel failed");
            }
            throw e;
        }

        try {
            // Copies from position 0 for the input's size as measured at this moment.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            copySucess = false;
            LogUtils.w("DemoUtil", "bytes transfer failed");
        } finally {
            try {
                inChannel.close();
            } catch (IOException e) {
                LogUtils.w("DemoUtil", "close inChannel failed");
            }
            try {
                outChannel.close();
            } catch (IOException e) {
                LogUtils.w("DemoUtil", "close outChannel failed");
            }
            return copySucess;
        }
    }
}
