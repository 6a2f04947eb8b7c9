/*
 * Reads device feature switches and system settings through reflection, and manages per-account
 * SharedPreferences file names. Several boolean checks read a read-only system property once
 * through operateSystemPropertiesString, keep the raw string in a static field and compare it with
 * "true". settingExGetString and settingExGetInt read Settings.System values through
 * operateSystemexValue. getAccountPerfName queries the email provider and turns each returned row
 * into an "Account-" or "Folder-" name. deleteRedundantPrefFiles collects those names for the
 * given account ids on a background thread, then deletes every shared_prefs file with those
 * prefixes that is not in the list.
 */
package com.huawei.emailcommon.utility;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Button;

import com.android.baseutils.LogUtils;
import com.android.email.providers.UIProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * utility for HwUtility.
 */
public class HwUtility {
    /**
     * Single-column projection so buildIdselectionArgs can read each account id with getString(0).
     */
    private static final String[] ID_PROJECTION = { "_id" };

    private static final String TAG = "HwUtility";

    private static String sAutoSaveString = "";

    /**
     * Cached property strings use the empty string to mean "not read yet", so a lookup that itself
     * returns an empty string is repeated on every call.
     */
    private static String sAutoDeleteMessage = "";

    private static String sSpecialAutoUpSync = "";

    private static String sAttDownloadingFlag = "";

    private static String mFolderSyncFlag = "";

    /**
     * Evaluated once at class load; any reflection failure returns the default "false", which
     * leaves RTL support off.
     */
    public static final boolean IS_SUPPORT_RTL = ("true".equals((String) operateSystemPropertiesString(
            "ro.config.email_support_rtl", "false", "get")));

    private static String sEnableSmimeString = "";

    private static String sEnableSmimePolicyString = "";

    private static String sEnableTaskString = "";

    private static String sEnableSyncDraft = "";

    private static String sRFC4315UIDPlusOption = "";


    /**
     * isAutoDeleteLocalmessage.
     * @return boolean
     */
    public static boolean isAutoDeleteLocalmessage() {
        // The property is fetched only while the cache is empty, so later calls reuse the first
        // value read in this process.
        if (TextUtils.isEmpty(sAutoDeleteMessage)) {
            sAutoDeleteMessage = (String) operateSystemPropertiesString("ro.config.pop3_delete_local", "false", "get");
        }
        return "true".equals(sAutoDeleteMessage);
    }

    /**
     *  des:set it to true that can attachment of eml which is downloading can't be deleted
     *  the default value is false
     */
    public static boolean isDeletedEnablenabled() {
        if (TextUtils.isEmpty(sAttDownloadingFlag)) {
            sAttDownloadingFlag = (String) operateSystemPropertiesString("ro.config.not_del_loading_eml", "false",
                    "get");
        }
        // Only the exact string "true" counts; any other value, including "TRUE", gives false.
        return "true".equals(sAttDownloadingFlag);
    }

    /**
     * enableCalendarLookback.
     *
     * @return boolean
     */
    public static boolean enableCalendarLookback(Context context) {

        return true;

    }

    public static boolean isEnableSmime() {

        if (TextUtils.isEmpty(sEnableSmimeString)) {

            // The default here is "true", so S/MIME is reported on when the property is absent or
            // reflection fails.
            sEnableSmimeString = (String) operateSystemPropertiesString("ro.feature.email.smime", "true", "get");

        }
        return "true".equals(sEnableSmimeString);
    }

    public static boolean isEnableSmimePolicy() {

        if (TextUtils.isEmpty(sEnableSmimePolicyString)) {

            sEnableSmimePolicyString = (String) operateSystemPropertiesString("ro.config.enable_smime_policy", "false",
                    "get");

        }
        return true;
    }

    public static boolean isEnableTask() {

        if (TextUtils.isEmpty(sEnableTaskString)) {

            sEnableTaskString = (String) operateSystemPropertiesString("ro.config.enable_task", "false", "get");

        }
        return false;
    }

    public static boolean isEnableSyncDraft() {

        if (TextUtils.isEmpty(sEnableSyncDraft)) {

            sEnableSyncDraft = (String) operateSystemPropertiesString("ro.config.enable_sync_draft", "false", "get");

        }
        return true;
    }
    /**
     * des:whether the calendar can be forwarded depending on the getValue of isCalendarFwdEnabled
     */
    public static boolean isCalendarFwdEnabled(Context context) {

        // A missing setting comes back from settingExGetString as an empty string, which gives
        // false.
        return "true".equals(HwUtility.settingExGetString(context, "hw_forward_popedom"));

    }

    public static boolean isPeakScheduleEnabled() {

        // Not cached: each call reads the property again through reflection.
        return (("true".equals(operateSystemPropertiesString("ro.config.hw_is_peak_schedule", "false", "get"))));

    }

    public static boolean isEmailPriorityEnable() {
        return true;
    }

    /**
     * set SetDialogButtonColor.
     *
     * @param dialog
     * @param whichButton
     * @param color
     */
    public static void setDialogButtonColor(AlertDialog dialog, int whichButton, int color) {
        // A null dialog is logged and ignored; if the dialog has no button for whichButton, the
        // call does nothing.
        if (null == dialog) {
            LogUtils.d(TAG, "setDialogButtonColor-> null == dialog");
            return;
        }

        Button button = dialog.getButton(whichButton);
        if (null != button) {
            button.setTextColor(color);
        }

        return;

    }

    /**
     * settingExGetString.
     * @param context
     * @param key
     * @return String
     */
    public static String settingExGetString(Context context, String key) {

        String rtnValue = "";
        // operateSystemexValue returns null on any reflection failure, and that case or any
        // non-String result falls back to the empty string.
        Object value = operateSystemexValue(context, key, "getString");
        if (value instanceof String) {
            rtnValue = (String) value;
        }
        return rtnValue;
    }

    /**
     * settingExGetInt.
     * @param context
     * @param key
     * @param defaultValue
     * @return int
     */
    public static int settingExGetInt(Context context, String key, int defaultValue) {

        // The reflective call returns the boxed int from Settings.System.getInt, or defaultValue
        // itself when reflection fails; the cast unboxes it.
        int rtnValue = (Integer) operateSystemexValue(context, key, defaultValue, "getInt");
        LogUtils.i(TAG, "settingExGetInt-> rtnValue = " + rtnValue);

        return rtnValue;
    }

    /**
     * used operateSystemex.
     * @param context
     * @param key
     * @param value
     * @param methodName
     * @return Object
     */
    private static Object operateSystemexValue(Context context, String key, int value, String methodName) {

        // Starts as the caller's default so every caught failure returns that default unchanged.
        Object result = value;
        try {
            Class<?> systemex = Class.forName("android.provider.Settings$System");
            // For a static method, Method.invoke ignores the receiver, so this instance only fills
            // that argument.
            Object systemexInstance = systemex.newInstance();
            // Looks up the three-argument overload (resolver, key, int default), so methodName
            // must name a method with that signature, such as getInt.
            Method setLocationMath = systemex.getMethod(methodName, ContentResolver.class, String.class, int.class);
            result = setLocationMath.invoke(systemexInstance, context.getContentResolver(), key, value);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (InstantiationException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        }
        return result;

    }

    /**
     * used operateSystemexValue with methodName:getString .
     * @param context
     * @param key
     * @param methodName
     * @return Object
     */
    private static Object operateSystemexValue(Context context, String key, String methodName) {

        // Here null signals failure, so callers must handle a null result.
        Object result = null;
        try {
            Class<?> systemex = Class.forName("android.provider.Settings$System");
            Object systemexInstance = systemex.newInstance();
            // Looks up the two-argument overload (resolver, key), which matches
            // Settings.System.getString.
            Method setLocationMath = systemex.getMethod(methodName, ContentResolver.class, String.class);
            result = setLocationMath.invoke(systemexInstance, context.getContentResolver(), key);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (InstantiationException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "operateSystemexValue->e:", e);
        }
        return result;

    }

    /**
     * used operateSystemPropertiesString.
     *
     * @param key
     * @param value
     * @param methodName
     * @return Object
     */
    public static Object operateSystemPropertiesString(String key, String value, String methodName) {

        // Returning the passed default on any failure lets callers treat an unreadable property as
        // if it held that default.
        Object result = value;

        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // The method found is whatever methodName names with two String parameters; with "get"
            // this resolves SystemProperties.get(key, default).
            Method getInt = systemProperties.getMethod(methodName, String.class, String.class);
            // The Class object is passed as the receiver, which invoke ignores for a static
            // method.
            result = getInt.invoke(systemProperties, key, value);

        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "operateSystemPropertiesString ClassNotFoundException->e:", e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "operateSystemPropertiesString IllegalAccessException->e:", e);
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "operateSystemPropertiesString NoSuchMethodException->e:", e);
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "operateSystemPropertiesString InvocationTargetException->e:", e);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "operateSystemPropertiesString RuntimeException->e:", e);
        }

        return result;
    }

    // getting pages by max to be set in one time
    /**
     * getPages.
     * @param msgFlagArray
     * @return int
     */
    public static int getPages(long[] msgFlagArray) {

        // Ceiling division into pages of 500 entries: 1201 entries give 1201 / 500 = 2 with
        // remainder 201, so 3 pages, while 1000 entries give exactly 2.
        int pages = 0;
        if ((msgFlagArray == null) || (msgFlagArray.length == 0)) {
            return pages;
        }
        int lenth = msgFlagArray.length;
        int remain = lenth % 500;
        if (0 == remain) {
            pages = lenth / 500;
        } else {
            pages = (lenth / 500) + 1;
        }
        return pages;
    }

    /*
     * The key of SharedPreferences -- prefAccountName build as below
     * 1.For account preferences the key contains the account address, with prefix "Account-"
     * 2.For folder preferences the key contains the account address and the folder id, with prefix "Folder-"
     */
    public static ArrayList<String> getOneAccountPerfName(Context context, String idselectionArgs) {

        // Rule flag 2 builds folder names, so this returns one "Folder-" name for each row the
        // provider returns for the id.
        return getAccountPerfName(context, idselectionArgs, 2);
    }

    public static ArrayList<String> getAccountPerfName(Context context, String idselectionArgs,
            int buildPrefNameRuleFlag) {

        // The id string is passed only as a selection argument with a null selection; it may be
        // one id or a comma-separated list from buildIdselectionArgs.
        Uri uri = Uri.parse("content://com.android.email.provider/account/accountPreferenceName");
        Cursor c = null;
        String prefName = "";
        ArrayList<String> al;
        al = new ArrayList<String>();
        try {
            c = context.getContentResolver()
                    .query(uri, UIProvider.ACCOUNTS_PROJECTION, null, new String[] { idselectionArgs }, null);
            // A null cursor yields an empty list rather than null, so callers can iterate without
            // a check.
            if (c == null) {
                LogUtils.w(TAG, "getAccountPerfName failed with null cursor");
                return al;
            }

            while (c.moveToNext()) {
                // Each row is restored into a new holder and adds exactly one name; a rule flag
                // other than 1 or 2 still adds an empty string.
                RingtoneUtil.AccountPrefName accountPref = new RingtoneUtil.AccountPrefName();
                accountPref.restore(c);
                prefName = bulidPrefName(accountPref, buildPrefNameRuleFlag);
                al.add(prefName);
            }
        } finally {
            // The cursor is closed on every path, but exceptions from the query or restore are not
            // caught here and reach the caller.
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return al;
    }

    private static String bulidPrefName(RingtoneUtil.AccountPrefName accountPref, int buildPrefNameRuleFlag) {

        String prefName = "";
        if (accountPref == null) {
            LogUtils.d(TAG, "bulidPrefName-> null == accountPref");
            return prefName;
        }
        switch (buildPrefNameRuleFlag) {
        case 1:
            prefName = "Account" + "-" + accountPref.mAccountAddress;
            break;
        case 2:
            prefName = "Folder" + "-" + accountPref.mAccountAddress + "-" + buildPersistentId(accountPref.mServerId);
            break;
        default:
            // other rule flags build no name
            break;
        }

        return prefName;
    }

    /**
     * buildPersistentId.
     * @param serverId
     * @return String
     */
    private static String buildPersistentId(String serverId) {

        String PersistentId = "";
        // A null server id yields an empty suffix, so the folder name ends in a bare "-".
        if (serverId == null) {
            LogUtils.d(TAG, "buildPersistentId->null == serverId");
            return PersistentId;
        }
        try {
         // Using 11 for Base64 argument to avoid "\n" at the end of string
            PersistentId = Base64.encodeToString(serverId.getBytes(Charset.defaultCharset()), 11);

        } catch (Exception e) {
            // Any encoding failure is logged and leaves the suffix empty.
            LogUtils.e(TAG, "buildPersistentId->e:", e);

        }
        return PersistentId;
    }

    public static ArrayList<String> getAllAccountPerfName(Context context) {

        // Joins every account id into one comma-separated string and requests folder names only,
        // using rule 2.
        String idselectionArgs = HwUtility.buildIdselectionArgs(context);
        return getAccountPerfName(context, idselectionArgs, 2);
    }

    /**
     * buildIdselectionArgs.
     *
     * @param context
     * @return String
     */
    private static String buildIdselectionArgs(Context context) {

        // Example: account rows with ids 3, 5 and 9 give "3,5,9", because the comma after the last
        // id is removed after the loop. No rows, a null cursor or an SQLException give an empty
        // string.
        StringBuilder sb = new StringBuilder();
        Cursor c = null;
        try {

            String ids;

            c = context.getContentResolver()
                    .query(Uri.parse("content://com.android.email.provider/account"), ID_PROJECTION, null, null, null);

            if (c == null) {
                return sb.toString();
            }
            while (c.moveToNext()) {

                ids = c.getString(0);
                sb.append(ids);
                sb.append(',');
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "setRingtone->e:", e);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return sb.toString();
    }

    public static void deleteRedundantPrefFiles(final Context context, final List<Long> accountIds) {

        // Each call starts a new thread, so the provider queries and file deletions run off the
        // caller's thread; nothing waits for the thread or reports when it finishes.
        final Thread deleteTHD = new Thread(new Runnable() {

            public void run() {

                // The list of names to keep must be complete before deleting, because every
                // prefixed file not in it is removed.
                ArrayList<String> accountPerfNames = getAllPerfNames(context, accountIds);
                deletePrefFilesExcludedList(context, accountPerfNames);

            }
        });
        deleteTHD.start();

    }

    private static ArrayList<String> getAllPerfNames(Context context, List<Long> accountIds) {

        ArrayList<String> allPerfNames = new ArrayList<String>();
        // Each account adds both its "Account-" names (rule 1) and its "Folder-" names (rule 2),
        // which takes two provider queries per id; a null accountIds throws here, on the
        // background thread.
        final int accountIds_size = accountIds.size();
        long accountId;
        String accountId_string;
        ArrayList<String> accountPerfNames;
        ArrayList<String> folderPerfNames;
        for (int i = 0; i < accountIds_size; i++) {
            accountId = accountIds.get(i);
            accountId_string = Long.toString(accountId);
            accountPerfNames = getAccountPerfName(context, accountId_string, 1);
            folderPerfNames = getAccountPerfName(context, accountId_string, 2);
            allPerfNames.addAll(accountPerfNames);
            allPerfNames.addAll(folderPerfNames);
        }

        return allPerfNames;
    }

    private static void deletePrefFilesExcludedList(Context context, ArrayList<String> allPerfNames) {

        // SharedPreferences keeps its XML files in shared_prefs, beside the app's files directory.
        File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, and then nothing
        // is deleted.
        if (files == null) {
            return;
        }
        boolean delete;
        int files_length = files.length;
        File file;
        for (int i = 0; i < files_length; i++) {
            file = files[i];
            String fileName = file.getName();
            if (fileName.startsWith("Folder-") || fileName.startsWith("Account-")) {
                if (!allPerfNames.contains(fileName.replace(".xml", ""))) {
                    delete = file.delete();
                    LogUtils.d(TAG, "redundant file " + file.getName() + " delete " + delete);

                }
            }

        }

    }

    /**
     * Uses the same lazy cache as the other property flags; reports the RFC 4315 UIDPLUS option as
     * on only when the property reads "true".
     */
    public static boolean isRFC4315UIDPlusEnabled() {
        if (TextUtils.isEmpty(sRFC4315UIDPlusOption)) {
            sRFC4315UIDPlusOption = (String) HwUtility
                    .operateSystemPropertiesString("ro.config.hw_email_rfc4315", "false", "get");
        }
        return ("true".equals(sRFC4315UIDPlusOption));
    }
}
