/*
 * Keeps app-wide values in one private preference file, "sharepreference_util", opened once
 * through getInstance() and cached. It covers the rating prompt's start time and one-time display
 * flag, a device ID string, and the folders the user has closed for each account. Closed folders
 * are held as one JSON string: add, remove and lookup each parse it in full with getCloseFolders,
 * and add and remove write the whole structure back through saveCloseFolders.
 */
package com.velberia.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.velberia.email.EmailApplication;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存一些和账号无关的数据，是整个APP层面的数值。
 */
public class SharePreferenceUtil {

    private static final String PREFERENCE_UTIL = "sharepreference_util";

    private static final String APPRAISE_START_TIME = "appraise_start_time";
    private static final String APPFAISE_NEED_SHOW = "appraise_need_show";
    private static final String DEVICE_ID = "device_id";
    private static final String FOLDER_CLOSE_STATE = "folder_close_state";
    private static final String CLOSED_FOLDER = "closed_folder";
    private static final String ACCOUNT_ID = "account_id";

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds.
     */
    private static final long SENVEN_DAYS = 7 * 24 * 60 * 60 * 1000l;

    private static SharedPreferences mInstance;
    private void SharedPreferences() {
    }

    /**
     * Opened from the application object on the first call; later calls return the cached object.
     */
    public static SharedPreferences getInstance() {
        if (mInstance == null) {
            mInstance = EmailApplication.getInstance().getSharedPreferences(
                    PREFERENCE_UTIL, Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    // 记录应用评分起始时间
    public static void recordAppraiseStartTime(long time) {
        // 只接受正数时间
        if (time <= 0) {
            return;
        }

        // 获取操作实例
        Editor editor = getInstance().edit();
        // 写入时间
        editor.putLong(APPRAISE_START_TIME, time);
        // 生效
        editor.apply();
    }

    // 获取应用评分起始时间
    public static long getAppraiseStartTime() {
        return getInstance().getLong(APPRAISE_START_TIME, 0);
    }

    // 是否具有应用评分起始时间
    public static boolean hasAppraiseStartTime() {
        return getAppraiseStartTime() > 0;
    }

    // 是否已经记录了7天
    public static boolean hasAppraiseRecord7Days() {
        // A missing or non-positive start time means recording never began, so the answer is
        // false.
        final long startTime = getAppraiseStartTime();
        if (startTime <= 0) {
            return false;
        }

        final long now = System.currentTimeMillis();
        // True once at least 604,800,000 ms have passed: a start eight days ago qualifies, six
        // days ago does not.
        if (now - startTime >= SENVEN_DAYS) {
            return true;
        }

        return false;
    }

    // 是否需要显示应用评分界面(只能使用一次)
    public static boolean isAppraiseNeedShow() {
        // International builds never show the prompt; elsewhere it shows until
        // setAppraiseNeedShow(false) is stored.
        if (Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }
        return getInstance().getBoolean(APPFAISE_NEED_SHOW, true);
    }

    // 设置应用评分显示
    public static void setAppraiseNeedShow(boolean show) {
        // 获取操作实例
        Editor editor = getInstance().edit();
        // 写入应用评分开关
        editor.putBoolean(APPFAISE_NEED_SHOW, show);
        // 生效
        editor.apply();
    }

    public static String getDeviceId() {
        // Returns an empty string, not null, when no ID has been stored.
        return getInstance().getString(DEVICE_ID, "");
    }

    public static void setDeviceId(String deviceId) {
        Editor editor = getInstance().edit();
        editor.putString(DEVICE_ID, deviceId);
        editor.apply();
    }


    /**
     * 获得用户的关闭的folder
     * @return
     */
    public static LongSparseArray<JSONArray> getCloseFolders() {
        LongSparseArray<JSONArray> closeFolders = new LongSparseArray<JSONArray>();
        // The stored form is a JSON array holding one object per account, such as
        // {"account_id":3,"closed_folder":[10,12]}.
        String jsonString = getInstance().getString(FOLDER_CLOSE_STATE, "");
        try {
            if(!TextUtils.isEmpty(jsonString)) {
                JSONArray array = new JSONArray(jsonString);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject)array.get(i);
                    // A malformed entry ends the loop: accounts parsed before it are kept, the
                    // rest are dropped, and only a stack trace is printed.
                    closeFolders.put(object.getLong(ACCOUNT_ID), object.getJSONArray(CLOSED_FOLDER));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return closeFolders;
    }

    /**
     * 保存用户关闭的的folder
     * @param closeFolders
     */
    public static void saveCloseFolders(LongSparseArray<JSONArray> closeFolders) {
        JSONArray saveJsonArray = new JSONArray();
        try{
            // Writes one object per account in LongSparseArray key order, the inverse of
            // getCloseFolders.
            for(int i =0; i < closeFolders.size(); i ++) {
                JSONObject saveObject = new JSONObject();
                saveObject.put(ACCOUNT_ID, closeFolders.keyAt(i));
                saveObject.put(CLOSED_FOLDER, closeFolders.get(closeFolders.keyAt(i)));
                saveJsonArray.put(saveObject);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // The write happens even after a JSONException, so the objects built before it replace the
        // previously stored string.
        getInstance().edit().putString(FOLDER_CLOSE_STATE, saveJsonArray.toString()).apply();
    }

    /**
     * 增加用户关闭的folder
     * @param accountId
     * @param folderId
     */
    public static void addCloseFolder(long accountId, long folderId) {
        LongSparseArray<JSONArray> closeFolders = getCloseFolders();
        // An account seen for the first time gets an empty array registered in the map before the
        // folder is added.
        JSONArray folders = closeFolders.get(accountId);
        if(folders == null) {
            folders = new JSONArray();
            closeFolders.put(accountId, folders);
        }

        try {
            // A folder already in the list returns without writing, so an ID is never stored
            // twice.
            for(int i = 0; i < folders.length(); i++) {
                if(folders.getLong(i) == folderId) {
                    return;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();

        }
        folders.put(folderId);
        saveCloseFolders(closeFolders);
    }

    /**
     * 移除用户关闭的folder
     * @param accountId
     * @param folderId
     */
    public static void removeCloseFolder(long accountId, long folderId) {
        LongSparseArray<JSONArray> closeFolders = getCloseFolders();
        JSONArray folders = closeFolders.get(accountId);
        // An account with no closed folders leaves storage untouched.
        if(folders == null) {
            return;
        }
        try {
            for(int i = 0; i < folders.length(); i++) {
                if(folders.getLong(i) == folderId) {
                    folders.remove(i);
                }
            }
            closeFolders.put(accountId, folders);
            saveCloseFolders(closeFolders);
        }catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 判断用户关闭folder中是否包含某个文件夹
     * @param accountId
     * @param folderId
     */
    public static boolean containCloseFolder(long accountId, long folderId) {
        LongSparseArray<JSONArray> closeFolders = getCloseFolders();
        // For an account with no entry, folders is null; the resulting NullPointerException is
        // caught and false is returned.
        JSONArray folders = closeFolders.get(accountId);
        try {
            for(int i = 0; i < folders.length(); i++) {
                if(folders.getLong(i) == folderId) {
                    return true;
                }
            }
        }catch (Exception e) {
        }
        return false;
    }

}
