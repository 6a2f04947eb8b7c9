/*
 * Shows rate-limited toasts for database exceptions, keeping counters and last-toast timestamps in
 * one private preferences file that every static method reads or writes. Exceptions whose message
 * contains one of three listed phrases use one counter, allowing at most 3 toasts at least 30
 * minutes apart. Every other exception uses a second counter, allowing at most 5 toasts at least 5
 * minutes apart. The query methods read these counters and resetRecord zeroes both pairs.
 * showDbErrorDialog offers a retry-login button that deletes local database files, a preferences
 * file and a deviceName file, then resets the counters.
 */
package com.velberia.emailcommon.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;

import java.io.File;

import miuix.appcompat.app.WpsAlertDialog;

public class DbErrorSp {

    private static final String TAG = "DbErrorSp";

    /**
     * Lazily created by getInstance and shared by all methods; it comes from the application
     * context, so it holds no reference to a caller's Activity.
     */
    private static SharedPreferences dbErrorSp;

    private static final String KEY_LAST_TOAST_TIME = "last_toast_time";

    private static final String KEY_ERROT_TIME = "error_time";

    private static final String KEY_LAST_TOAST_TIME_OHTERS = "last_toast_time_other";

    private static final String KEY_ERROT_TIME_OHTERS = "error_time_other";

    private static final String NAME = "db_error_record";

    /**
     * 1,800,000 ms: the minimum gap between two toasts for the listed exceptions.
     */
    private static final int MINUTES_30 = 30 * 60 * 1000;

    /**
     * 300,000 ms: the minimum gap between two toasts for any other exception.
     */
    private static final int MINUTES_5 = 5 * 60 * 1000;

    /**
     * Matched as case-sensitive substrings of the exception message.
     */
    private static final String[] specialArrays = {"database disk image is malformed",
            "no such column", "duplicate column name"};

    /**
     * Double-checked creation under the class lock. After the first call, the context argument is
     * ignored.
     */
    private static SharedPreferences getInstance(Context context) {
        if (dbErrorSp == null) {
            synchronized (DbErrorSp.class) {
                if (dbErrorSp == null) {
                    dbErrorSp = context.getApplicationContext().getSharedPreferences(NAME,
                            Context.MODE_PRIVATE);
                }
            }
        }
        return dbErrorSp;
    }

    private static boolean inSpecialException(Exception e) {
        // A null exception or a null message never counts as special, so it falls to the "other"
        // counter in recordDbError.
        if (e == null || e.getMessage() == null) {
            return false;
        }
        String message = e.getMessage();
        for (String string : specialArrays) {
            if (message.contains(string)) {
                return true;
            }
        }
        return false;
    }

    /*
     * 记录数据库异常：距上次提示超过间隔且次数未达上限时，提示并累加次数，
     * 达到上限后不再提示，直到重置记录。只有特定数据库异常提示时返回 true
     */
    public static boolean recordDbError(Context context, Exception e) {
        boolean showToast = false;
        // Only this branch can return true. The other branch may still show a toast, but it
        // returns false.
        if (inSpecialException(e)) {
            SharedPreferences db_error_sp = getInstance(context);
            long last_toast_time = db_error_sp.getLong(KEY_LAST_TOAST_TIME, 0);
            int edit = db_error_sp.getInt(KEY_ERROT_TIME, 0);
            long currentTime = System.currentTimeMillis();
            // The first error toasts at once because the stored time defaults to 0. Example: count
            // 2, last toast 31 minutes ago, so it toasts and stores 3. From then on edit < 3 fails
            // until resetRecord. A negative stored count also blocks toasts.
            if (edit < 3 && edit >= 0 && currentTime - last_toast_time > MINUTES_30) {
                showToast = true;
                LogUtils.i(TAG, "recordDbError edit time = " + edit);
                SharedPreferences.Editor editor = db_error_sp.edit();
                editor.putLong(KEY_LAST_TOAST_TIME, currentTime);
                editor.putInt(KEY_ERROT_TIME, edit + 1);
                // apply updates the in-memory values immediately and writes to disk
                // asynchronously, so a call made right after this one already sees the new
                // timestamp.
                editor.apply();

                Utility.showToast(R.string.database_exception);
            }
        } else {
            SharedPreferences db_error_sp = getInstance(context);
            long last_toast_time = db_error_sp.getLong(KEY_LAST_TOAST_TIME_OHTERS, 0);
            int edit = db_error_sp.getInt(KEY_ERROT_TIME_OHTERS, 0);
            long currentTime = System.currentTimeMillis();
            // Example: count 4, last toast 6 minutes ago, so it toasts and stores 5, which blocks
            // every later "other" toast until reset.
            if (edit < 5 && edit >= 0 && currentTime - last_toast_time > MINUTES_5) {
                LogUtils.i(TAG, "recordDbError other edit time = " + edit);
                SharedPreferences.Editor editor = db_error_sp.edit();
                editor.putLong(KEY_LAST_TOAST_TIME_OHTERS, currentTime);
                editor.putInt(KEY_ERROT_TIME_OHTERS, edit + 1);
                editor.apply();

                Utility.showToast(R.string.get_database_exception);
            }
        }
        return showToast;
    }

    public static boolean showOtherToast(Context context) {
        SharedPreferences db_error_sp = getInstance(context);
        int edit = db_error_sp.getInt(KEY_ERROT_TIME_OHTERS, 0);
        // recordDbError never stores more than 5, so in practice this is true once any non-special
        // error has toasted.
        return edit > 0 && edit <= 5;
    }

    /*
     * 清除保存的时间和次数
     */
    public static void resetRecord(Context context) {
        // 清除记录
        LogUtils.d(TAG, "resetRecord");
        // Both timestamps go back to 0, so the next error of either kind toasts immediately.
        SharedPreferences db_error_sp = getInstance(context);
        SharedPreferences.Editor editor = db_error_sp.edit();
        editor.putLong(KEY_LAST_TOAST_TIME, 0);
        editor.putInt(KEY_ERROT_TIME, 0);
        editor.putLong(KEY_LAST_TOAST_TIME_OHTERS, 0);
        editor.putInt(KEY_ERROT_TIME_OHTERS, 0);
        editor.apply();
    }

    /*
     * 是否在记录期间出现过异常
     */
    public static boolean hasDbError(Context context) {
        SharedPreferences db_error_sp = getInstance(context);
        // Reads only the counter for the listed exceptions.
        int edit = db_error_sp.getInt(KEY_ERROT_TIME, 0);
        return edit > 0;
    }

    /*
     * 是否在记录期间出现过异常
     */
    public static boolean hasError(Context context) {
        SharedPreferences db_error_sp = getInstance(context);
        int edit = db_error_sp.getInt(KEY_ERROT_TIME, 0);
        int edit1 = db_error_sp.getInt(KEY_ERROT_TIME_OHTERS, 0);
        // True if either counter has recorded at least one toast.
        return edit > 0 || edit1 > 0;
    }

    /**
     * 显示数据库错误对话框，点击重新登录时清理数据并重置记录
     */
    public static Dialog showDbErrorDialog(final Activity activity) {
        // Has a single positive button and no negative one, and is shown before it is returned.
        WpsAlertDialog dialog = new WpsAlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.db_error))
                .setPositiveButton(R.string.retry_login, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清理数据库
                        // 清理参数表
                        // 清理deviceName
                        clearData(activity);
                        // Runs after the files are deleted, so later errors start again with fresh
                        // limits.
                        DbErrorSp.resetRecord(activity);

                        dialog.dismiss();
                    }
                }).create();
        // Only stops outside taps from closing the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static void clearData(Context context) {
        if (context == null)
            return;
        // The parent of the files directory is the app's data directory. The hard-coded path is
        // used only when the parent is null or empty.
        String filesDir = context.getFilesDir().getParent();
        if (TextUtils.isEmpty(filesDir)) {
            filesDir = "/data/data/com.android.email";
        }
        String databases = filesDir + "/databases";
        String prefs = filesDir + "/shared_prefs/UnifiedEmail.xml";
        String deviceNamePath = filesDir + "/files/deviceName";
        File databaseDir = new File(databases);
        File prefsFile = new File(prefs);
        File deviceNamePathFile = new File(deviceNamePath);
        if (databaseDir.exists() && databaseDir.isDirectory()) {
            File[] lists = databaseDir.listFiles();
            for (File file : lists) {
                if (file != null) {
                    String name = file.getName();
                    // Matching on the prefix also removes sibling files, e.g.
                    // "EmailProvider.db-journal" as well as "EmailProvider.db".
                    if (name.startsWith("Contact.db") ||
                            name.startsWith("EmailProvider.db")
                            || name.startsWith("EmailProviderBody.db")
                            || name.startsWith("EmailProviderBackup.db")) {
                        LogUtils.i(TAG, name + " delete " + delFile(file));
                    }
                }

            }
        }

        if (prefsFile.exists()) {
            LogUtils.i(TAG, prefsFile.getName() + " delete " + delFile(prefsFile));

        }
        if (deviceNamePathFile.exists()) {
            LogUtils.i(TAG, deviceNamePathFile.getName() + " delete "
                    + delFile(deviceNamePathFile));
        }

    }

    // 删除单个文件或文件夹
    private static boolean delFile(File file) {
        // Deletes children first because File.delete fails on a non-empty directory. The result
        // reflects only the top-level delete, and a missing file gives false.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                int lenght = children.length;
                for (int i = 0; i < lenght; i++) {
                    delFile(children[i]);
                }
            }
            return file.delete();
        } else {
            return false;
        }
    }
}
