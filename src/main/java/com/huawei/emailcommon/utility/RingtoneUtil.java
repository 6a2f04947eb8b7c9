/*
 * Resolves, validates and stores email notification ringtone URIs, reading candidates from system
 * settings keys, per-account shared preferences and the MediaStore audio tables. getPathByUri and
 * getUriByPath convert between content URIs and file paths, and isUriValid uses that path to
 * decide whether a ringtone is usable. The getRingtoneUri and getRingtoneUriByDisplayName methods
 * try sources in a fixed order (stored preference, settings, theme path, MediaStore display name)
 * and fall back to "" when none is valid. An empty URI string means a silent ringtone throughout:
 * it maps to the path "silence", which counts as valid. The update methods write the chosen URI,
 * its path and a follow-system flag into each account's private SharedPreferences file.
 */
package com.huawei.emailcommon.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class RingtoneUtil {
    /**
     * Parses the uri string.
     *
     * @param uriStr
     *            The uri string to parse
     * @return the parsed uri, or null if the string is null or empty
     */
    public static Uri getUri(String uriStr) {
        // Uri.parse never yields null for a non-null string, so null comes back only for null or
        // "" input; callers rely on this to turn the silent "" into null.
        Uri resultUri = null;
        if (uriStr != null && !uriStr.isEmpty()) {
            resultUri = Uri.parse(uriStr);
        } else {
            resultUri = null;
        }
        return resultUri;
    }

    /**
     * Get ringtone path by uri. The path returned has the follow type: 1. null
     * means uri null (the account has no uri set) 2. silence means uri is
     * empty: "" (the account set a silence notification) 3.
     * invalid_path_lack_of_permission means No permission. 4. Other path is
     * normal path, eg.storage/emulated/0/sound.mp3
     *
     * @param context
     *            The context this method should use.
     * @param uri
     *            The uri of ringtone which need to be resolved.
     * @return path of the ringtone uri, null or "silence" or normal
     *         path.
     */
    public static String getPathByUri(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }

        // An empty URI is the stored form of a silent ringtone, so it is reported as the "silence"
        // sentinel instead of being looked up.
        if (uri.toString().isEmpty()) {
            LogUtils.d("RingtoneUtil", "getPathByUri->ringtone is silence");
            return "silence";
        }

        return HwUtils.getFilePathFromMediaProvider(context, uri);
    }

    /**
     * 1.check uri is null or not. 2.check uri is valid or not which is include
     * to check file exist or not. Attention: uri may be empty for uri stands
     * for a silent ringtone, getPathByUri return null only if uri is null, So,
     * Ok we use path for the guy to do real file exist check. A silent
     * ringtone is always valid.
     *
     * @param context
     *            The context to use
     * @param uri
     *            The ringtone uri
     * @return Check uri is valid or not.
     */
    public static boolean isUriValid(Context context, Uri uri) {
        if (null == uri) {
            LogUtils.d("RingtoneUtil", "isUriValid-> null == uri");
            return false;
        }

        String filePath = getPathByUri(context, uri);
        if (null == filePath) {
            LogUtils.w("RingtoneUtil", "isUriValid-> null == filePath");
            return false;
        }

        // When the resolved path is this sentinel the file cannot be checked directly, so validity
        // depends on whether RingtoneManager can build a Ringtone for the URI.
        if ("invalid_path_lack_of_permission".equals(filePath)) {
            return isUriValidToRingtoneManager(context, uri);
        }

        if ("silence".equals(filePath)) {
            LogUtils.d("RingtoneUtil",
                    "isUriValid-> filePath is empty, means ringtone is silence");
            return true;
        }

        boolean isFileExist = false;
        // Any exception while checking the file counts as invalid, so the method returns false
        // instead of propagating.
        try {
            File file = new File(filePath);
            isFileExist = file.exists();
        } catch (Exception ex) {
            LogUtils.w("RingtoneUtil", "isUriValid->Exception e: ", ex);
        }
        return isFileExist;
    }

    /**
     * 1.check uriString is null or not. 2.check uri form uriString is valid or
     * not which is include to check file exist or not. Note that uri may be
     * empty for uri stands for a silent ringtone. so, if uri is empty, we choose
     * to use path to do real file check. A silent ringtone is always valid.
     *
     * @param context the context to use
     * @param uriStr parse uri string
     * @return true or false
     */
    public static boolean isUriValid(Context context, String uriStr) {
        boolean ret = false;
        if (null == uriStr) {
            LogUtils.w("RingtoneUtil",
                    "isUriStringValid-> null == uriStr , return false!");
            return ret;
        }
        return isUriValid(context, Uri.parse(uriStr));
    }

    /**
     * RingtoneManager.getRingtone returns null when it cannot create a Ringtone for the URI, so a
     * non-null result means the URI is playable.
     */
    private static boolean isUriValidToRingtoneManager(Context context, Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone != null;
    }

    /**
     * Resolution order: an empty stored value stays silent, a valid stored URI is kept, then the
     * path in the theme_email_path setting is mapped to a media URI; if none works the result is
     * "", meaning silence.
     */
    public static String getRingtoneUri(Context context, String ringtoneUriInPref){
        String RingtoneUriString = null;
        if("".equals(ringtoneUriInPref)){
            LogUtils.d("RingtoneUtil",
                    "getUriByPath->ringtone file path is empty");
            return "";
        }
        if(isUriValid(context, Uri.parse(ringtoneUriInPref))){
            RingtoneUriString = ringtoneUriInPref;
            LogUtils.d("RingtoneUtil",
                    "getRingtoneUri()-->get ringtone from preference ,uri = " + RingtoneUriString);
            return RingtoneUriString;
        }
        String pathStr = getHwSystemexSettingsWithDefault(context,
                "theme_email_path", null);
        if(pathStr != null){
            String uriStrfromtheme= getUriByPath(context, pathStr);
            // If the theme path is "silence", getUriByPath returns "", which parses to a valid
            // silent URI; getUri("") then returns null, so the null branch below keeps the result
            // as "".
            if(uriStrfromtheme != null && isUriValid(context,Uri.parse(uriStrfromtheme))){
                Uri urisetting = getUri(uriStrfromtheme);
                LogUtils.d("RingtoneUtil",
                        "getRingtoneUri()-->get ringtone from theme in settings provide = " + urisetting);
                if( null == urisetting){
                    RingtoneUriString = "";
                } else{
                    RingtoneUriString =urisetting.toString();
                }
                return RingtoneUriString;
            }
        }
        LogUtils.d("RingtoneUtil",
                "getRingtoneUri()-->No ringtone file from both settings and theme,so use silence as ringtone");
        RingtoneUriString = "";
        return RingtoneUriString;
    }

    /**
     * The Boolean is unboxed here. When following the system, the raw notification_sound setting
     * is returned without validation; otherwise the full display-name fallback chain runs.
     */
    public static String getInitRingtoneUri(Context context, Boolean isFollowSysRingtone){
        String ringtoneUri;
        if(isFollowSysRingtone) {
            ringtoneUri = getSyetemNotificationUri(context);
        }else {
            ringtoneUri = getRingtoneUriByDisplayName(context, "email");
        }
        return ringtoneUri;
    }

    /**
     * True only when both theme settings are present and hold the same path; a missing value on
     * either side means the email sound does not follow the system sound.
     */
    public static boolean isFollowSysRingtone(Context context){
        String themeEmailPath = getHwSystemexSettingsWithDefault(context,
                "theme_email_path", null);
        String themeNotificationSoundPath = getHwSystemexSettingsWithDefault(context,
                "theme_notification_sound_path",null);
        LogUtils.d("RingtoneUtil","isThemeRingtoneSameWithSystem->themeEmailPath = "
                + themeEmailPath + " themeNotificationSoundPath = " + themeNotificationSoundPath);
        boolean isFollowSysRingtone = (themeEmailPath != null && themeNotificationSoundPath != null
                && themeEmailPath.equals(themeNotificationSoundPath));
        LogUtils.d("RingtoneUtil","isThemeRingtoneSameWithSystem->themeRingtoneSameWithSystem = " + isFollowSysRingtone);
        return isFollowSysRingtone;
    }
    /**
     * get ringtone uri from system, settings, theme, mediaprovider
     * @param context application context
     * @param isFollowSys if follow system ringtone
     * @param RingtoneUriInPref ringtone uri string stored in preference
     * @return ringtone uri string
     */
    public static String getRingtoneUri(Context context, boolean isFollowSys, String RingtoneUriInPref){
        String ringtoneUri;
        // The system setting defaults to "", which is valid as silence, so the
        // theme_notification_sound_path fallback runs only when a non-empty setting fails
        // validation.
        if(isFollowSys){
            ringtoneUri = getHwSystemexSettingsWithDefault(context,
                "notification_sound", "");
            LogUtils.d("RingtoneUtil","getValidRingtone()-->isFollowSys == true, ringtoneUri = "
               + ringtoneUri);
        if(!isUriValid(context, ringtoneUri)){
            LogUtils.w("RingtoneUtil","getValidRingtone()-->isFollowSys "
                + "&& !isUriValid , get ringtone from theme_notification_sound_path");
            String themSoundPath = getHwSystemexSettingsWithDefault(context,
                    "theme_notification_sound_path", "");
                // getUriByPath may return null here; the check below treats null as invalid and
                // moves on to the display-name chain.
                ringtoneUri = getUriByPath(context, themSoundPath);
            }
        }else {
            ringtoneUri = getRingtoneUri(context, RingtoneUriInPref);
          }
        // This final check covers both branches, so an invalid result from either the system or
        // the preference path ends in getRingtoneUriByDisplayName.
        if(!isUriValid(context, ringtoneUri)){
            LogUtils.w("RingtoneUtil","getValidRingtone()-->!isUriValid");
            ringtoneUri = getRingtoneUriByDisplayName(context, "email");
        }
        LogUtils.d("RingtoneUtil","getValidRingtone()-->ringtoneUri = " + ringtoneUri);
        return ringtoneUri;
    }

    public static String getSyetemNotificationUri(Context context) {
        return getHwSystemexSettingsWithDefault(context, "notification_sound", "");
    }

    /**
     * get ringtone Uri from system, settings, theme, mediaprovider
     * @param context application context
     * @param ringtoneName  ringtone name
     * @return ringtone uri string
     */
    public static String getRingtoneUriByDisplayName(Context context, String ringtoneName){
        LogUtils.d("RingtoneUtil","getRingtoneUriByDisplayName()-->ringtoneName = " + ringtoneName);
        String RingtoneUriString = null;
        String uriStr = getHwSystemexSettingsWithDefault(context,
                "email", null);
        if(null == uriStr){
            LogUtils.d("RingtoneUtil",
                    "getRingtoneUriByDisplayName-> null == uriStr , set silence as ringtone");
            RingtoneUriString = "";
            return RingtoneUriString ;
        }

        if(isUriValid(context, Uri.parse(uriStr))){
            Uri uri = getUri(uriStr);
            LogUtils.d("RingtoneUtil",
                    "getRingtoneUriByDisplayName()-->get ringtone from settings ,uri = " + uri);
            if( null == uri){
                RingtoneUriString = "";
            }else{
                RingtoneUriString =uri.toString();
            }
            return RingtoneUriString ;
        }
        String pathStr = getHwSystemexSettingsWithDefault(context,
                "theme_email_path", null);
        if(pathStr != null){
            String uriStrfromsetting = getUriByPath(context, pathStr);
            if(uriStrfromsetting != null && isUriValid(context,Uri.parse(uriStrfromsetting))){
                Uri urisetting = getUri(uriStrfromsetting);
                LogUtils.d("RingtoneUtil",
                        "getRingtoneUriByDisplayName()-->get ringtone from theme ,urisetting = " + urisetting);
                if( null == urisetting){
                    RingtoneUriString = "";
                }else{
                    RingtoneUriString =urisetting.toString();
                }
                return RingtoneUriString ;
            }
        }
        // getRingtoneUriByDisplayNameEx returns "" when nothing matches; getUri("") is null, so
        // that case falls through to the silent result. A match is returned without a validity
        // check.
        String uriStrfromMediaprovider = getRingtoneUriByDisplayNameEx(context,ringtoneName);
        LogUtils.d("RingtoneUtil",
                "getRingtoneUriByDisplayName()-->uriStrfrommediaprovider = " + uriStrfromMediaprovider);
        Uri uriMediaprovider = getUri(uriStrfromMediaprovider);
        if (null != uriMediaprovider) {
            LogUtils.d("RingtoneUtil",
                "getRingtoneUriByDisplayName()-->valid default ringtone in email, get ringtone from "
                    +"mediaprovider ,uriStrfrommediaprovider = " + uriStrfromMediaprovider);
            return uriMediaprovider.toString();
        }
        LogUtils.d("RingtoneUtil",
                    "getRingtoneUriByDisplayName()-->all protection failed, use silent ringtone");
        RingtoneUriString = "";
        return RingtoneUriString;
    }
    /*
     * get ringtone Uri from mediaprovider's db
     * @param context application context
     * @param displayName ringtone name
     * return <strong>String</strong>
     */
    public static String getRingtoneUriByDisplayNameEx(Context context,
            String displayName) {
        LogUtils.d("RingtoneUtil","getRingtoneUriByDisplayNameEx()-->ringtoneName = " + displayName);
        Cursor c = null;
        long id = -1;
        try {
            c = context.getContentResolver().query(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DISPLAY_NAME + " = ? ",
                    new String[]{displayName}, null);
            if (c != null && c.moveToNext()) {
                id = c.getLong(0);
            }
            if(-1 == id){
                return "";
            }
            LogUtils.d("RingtoneUtil",
                        "getRingtoneUriByDisplayNameEx()--> -1 != id");
            return MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + String.valueOf(id);
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Looks up the media uri for a ringtone file path, first in the internal
     * and then in the external audio store. Returns "" if the path is
     * "silence", and null if no media entry matches the path.
     */
    public static String getUriByPath(Context context, String path) {
        final Uri ROOT_INTERNAL = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        final Uri ROOT_EXTERNAL = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if ("silence".equals(path)) {
            LogUtils.d("RingtoneUtil",
                    "getUriByPath->ringtone file path is empty");
            return "";
        }
        Cursor cursor = null;
        LogUtils.d("RingtoneUtil",
                "getUriByPath()-->path = " + path);
        // A null context yields null, the same result as a path with no media entry.
        if (null == context) {
            return null;
        }
        try {
            LogUtils.d("RingtoneUtil",
                    "getUriByPath()-->from MediaStore.Audio.Media.INTERNAL_CONTENT_URI");
            cursor = context.getContentResolver().query(ROOT_INTERNAL,
                    new String[] { BaseColumns._ID },
                    MediaStore.Audio.Media.DATA + "= ? ",
                    new String[] { path }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String pathUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI
                        .toString();
                if(cursor.getInt(0) > 0){
                    return pathUri + "/" + cursor.getInt(0);
                }
            }
        } catch (SQLiteException ex) {
            LogUtils.w("RingtoneUtil",
                    "getUriByPath->from MediaStore.Audio.Media.INTERNAL_CONTENT_URI Exception ex: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            LogUtils.d("RingtoneUtil",
                    "getUriByPath()-->from MediaStore.Audio.Media.EXTERNAL_CONTENT_URI");
            // The cursor variable is reused; the finally block above already closed the internal
            // cursor before it is replaced.
            cursor = context.getContentResolver().query(
                    ROOT_EXTERNAL,
                    new String[] { BaseColumns._ID },
                    MediaStore.Audio.Media.DATA + "= ? ",
                    new String[] { path }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String pathUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
                if(cursor.getInt(0) > 0){
                    return pathUri + "/" + cursor.getInt(0);
                }
            }
        } catch (Exception ex) {
            LogUtils.w("RingtoneUtil",
                    "getUriByPath->from MediaStore.Audio.Media.EXTERNAL_CONTENT_URI Exception ex: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Holds an account address and server id read from a cursor row, both starting as "" until
     * restore is called.
     */
    public static class AccountPrefName {
        public String mAccountAddress = "";
        public String mServerId = "";

        /**
         * The cursor must be positioned on a row whose column 0 is the server id and column 1 the
         * account address.
         */
        public void restore(Cursor cursor) {
            mAccountAddress = cursor.getString(1);
            mServerId = cursor.getString(0);
        }
    }

    /**
     * Returns the default when the context is null, the resolver is null or the setting is unset;
     * a stored empty string is returned as "", not replaced by the default.
     */
    public static String getHwSystemexSettingsWithDefault(Context context, String item,
            String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        String value = null;
        if (context.getContentResolver() != null) {
            value = Settings.System.getString(context.getContentResolver(), item);
        }
        return value == null ? defaultValue : value;
    }

    /**
     * The theme_email_path setting is mapped to a media URI; a "silence" path gives "", which
     * parses to an empty URI and is kept, while null from getUriByPath falls back to the system
     * default notification URI.
     */
    public static Uri getDefaultRingtoneUri(Context context) {
        Uri defaultRingtoneUri = null;
        String defaultRingtonePath = null;
        defaultRingtonePath = getHwSystemexSettingsWithDefault(context,
                "theme_email_path", null);
        try {
            String uriStr = getUriByPath(context, defaultRingtonePath);
            if (uriStr != null) {
                defaultRingtoneUri = Uri.parse(uriStr);
            }
        } catch (IllegalArgumentException ex) {
            LogUtils.w("RingtoneUtil",
                    "showRingtonePicker->Uri parse failed , IllegalArgumentException ex: ",
                    ex.getMessage());
        }

        if (defaultRingtoneUri == null) {
            defaultRingtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        }
        return defaultRingtoneUri;
    }

    /**
     * Each account's stored ringtone path is remapped to its current MediaStore URI. Only the
     * "notification-ringtone" key is rewritten, and only when both the path and the new URI are
     * non-empty, so silent or unmatched entries are left alone.
     */
    public static void updateRingUri(Context context) {
        int perfNameList_size = 0;
        ArrayList<String> perfNameList = HwUtility.getAllAccountPerfName(context);
        perfNameList_size = perfNameList.size();
        for (int i = 0; i < perfNameList_size; i++) {
            String accountPrefName = perfNameList.get(i);
            // IllegalArgumentException is caught per account, so one bad entry does not stop the
            // remaining accounts from being updated.
            try {
                String path = getRingtoneFromPrefs(context, accountPrefName);
                String tmpStr = RingtoneUtil.getUriByPath(context, path);
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(tmpStr)) {
                    RingtoneUtil.updateAccountRingtoneFromPath(context, accountPrefName, tmpStr);
                }
            } catch (IllegalArgumentException ex) {
                LogUtils.e("RingtoneUtil", "updateRingUri->ex:", ex);
            }
        }
    }

    /**
     * Returns "" when the account has no stored path and null when either argument is null.
     */
    public static String getRingtoneFromPrefs(Context context, String accountPergName) {
        String rtnStr = null;
        if (null != accountPergName && null != context) {
            return context.getSharedPreferences(accountPergName, Context.MODE_PRIVATE).getString(
                    "notification-ringtone-path", "");
        }
        LogUtils.d("RingtoneUtil", "getRingtoneFromPrefs->null == accountPergName or context == null");
        return rtnStr;
    }

    /**
     * Opens the account's private preferences file by name and delegates the writes; nothing is
     * written when the name or URI is null.
     */
    private static void updateAccountRingtone(Context context, String accountPergName,
            String uriString, Boolean isThemeSound) {
        if (null != accountPergName && null != uriString) {
            LogUtils.d("RingtoneUtil", "updateAccountRingtone->Ringtone uriString");
            SharedPreferences sharedPreferences = context.getSharedPreferences(accountPergName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            putRingtoneInfoToPref(context, editor, uriString, isThemeSound);
        } else {
            LogUtils.d("RingtoneUtil", "updateAccountRingtone->null == accountPergName || null == uriString");
        }
    }

    /**
     * Three keys are written together: the URI, the path derived from it (an empty URI stores
     * "silence"), and the follow-system flag. apply commits asynchronously, and nothing is written
     * if the editor or URI is null.
     */
    public static void putRingtoneInfoToPref(Context context,
            SharedPreferences.Editor editor, String uriString, Boolean isFollowSystem){
        if (null != editor && null != uriString) {
            editor.putString("notification-ringtone", uriString);
            Uri ringtoneUri = Uri.parse(uriString);
            String ringtonePath = getPathByUri(context, ringtoneUri);
            editor.putString("notification-ringtone-path", ringtonePath);
            editor.putBoolean("follow_system_notification-sound", isFollowSystem);
            editor.apply();
            LogUtils.d("RingtoneUtil","updateAccountRingtone()-->ringtoneUri = " + ringtoneUri
                    + " isFollowSystem = " + isFollowSystem);
        }
    }

    /**
     * Unlike putRingtoneInfoToPref, only the URI key changes; the stored path and follow-system
     * flag keep their previous values.
     */
    private static void updateAccountRingtoneFromPath(Context context, String accountPergName,
            String uriFromPath) {
        if (null != accountPergName && null != uriFromPath && null != context) {
            LogUtils.d("RingtoneUtil", "updateAccountRingtoneFromPath->Ringtone uriString = ");
                SharedPreferences sharedPreferences = context.getSharedPreferences(accountPergName,
                        Context.MODE_PRIVATE);
                if (null != sharedPreferences) {
                sharedPreferences.edit().putString("notification-ringtone",
                        uriFromPath).apply();
            }
        } else {
            LogUtils.d("RingtoneUtil", "updateAccountRingtoneFromPath->null == accountPergName || null == uriFromPath");
        }
    }

    /**
     * Every account name in the list receives the same URI and flag; a null list or URI writes
     * nothing.
     */
    public static void updateAllAccountRingtone (Context context ,
            ArrayList<String> al, String uriString, Boolean isFollowSystem) {
        int al_size = 0;

        if (null != al && null != uriString) {
            LogUtils.d("RingtoneUtil", "updateAllAccountRingtone->Ringtone uriString = " + uriString + "number of account is :" + al.size());
            al_size = al.size();
            for (int i = 0; i < al_size; i++) {
                String   accountPrefName = al.get(i);
                updateAccountRingtone(context, accountPrefName, uriString, isFollowSystem);
            }
        }
    }
}
