/*
 * Sends diagnostic data to a server and prepares the log file it sends. uploadLogFile and
 * uploadFeedBack each build a field map keyed by the public constants, filling the account fields
 * through getCurrentAddress and getEmailAddressAndProtocol. Both count a reply as success only
 * when it parses as JSON whose "errno" is 0. dumpLogsToFile finds this app's pid through
 * ActivityManager and copies the logcat lines that carry that pid into a file.
 * getLastUploadLogFile expects the log directory to hold at most one file, and deletes what it
 * cannot reuse.
 */
package com.velberia.log.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.email.R;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.email.statistics.URLMap;
import com.android.email.providers.Account;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadUtils {

    public static final String LOG_FILE_DIR = "debug_log";
    public static final String LOG_FILE_SUFFIX = ".txt";
    public static final int LOG_NAME_WITH_ACCOUNT_COUNT = 4;

    private static final String TAG = "LogUploadUtils";

    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000), the oldest a kept log file may
     * be in getLastUploadLogFile.
     */
    private static final long UPLOAD_LAST_LOG_MAX_TIME = 30 * 60 * 1000;

    /**
     * Key in the server's JSON reply; a value equal to RESULT_SUCCESS (0) means the request
     * succeeded.
     */
    private static final String RESULT_CODE_KEY = "errno";

    private static final int RESULT_SUCCESS = 0;

    public static final String USER_ID = "userid";
    public static final String UUID = "uuid";
    public static final String MESSAGE_TYPE = "messagetype";
    public static final String LAST_ID = "lastid";
    public static final String OS_VERSION = "osversion";
    public static final String APP_VERSION = "appversion";
    public static final String PASSPORT = "passport";
    public static final String NICK_NAME = "nickname";
    public static final String ROLE = "role";
    public static final String FILE = "file";
    public static final String WORD = "word";
    public static final String MOBILE_TYPE = "mobileType";
    /**
     * The server keys str0, str1 and str2 carry the device id, the account list and the channel,
     * as the upload methods fill them.
     */
    public static final String DEVICE_ID = "str0";
    public static final String ACCOUNT_ADDRESS_AND_PROTOCOL = "str1";
    public static final String CHANNEL = "str2";
    public static final String MESSAGE_ID = "messageid";
    public static final String CONTENT = "content";
    public static final String APPID = "appid";
    public static final String DATA = "data";
    public static final String NUM = "num";
    /**
     * toString yields the numeric code sent as "messagetype": log uploads send LogTxt ("2") and
     * feedback sends Text ("0").
     */
    public enum MessageType {
        Text,
        Image,
        LogTxt;

        @Override
        public String toString() {
            switch(this) {
                case Text: return "0";
                case Image:return "1";
                case LogTxt:return "2";
                default: return super.toString();
            }
        }

    }
    /**
     * Both upload methods send Client, so "role" is always "1" in this class.
     */
    public enum RoleType {
        Server,
        Client;

        @Override
        public String toString() {
            switch(this) {
                case Server: return "0";
                case Client:return "1";
                default: return super.toString();
            }
        }
    }


    /**
     * Returns false at once if the file is missing. Otherwise it returns true only when the reply
     * is neither flagged as an error nor as a network error, and its JSON holds errno 0. A reply
     * that is not JSON, or that has no errno, gives false.
     */
    public static boolean uploadLogFile(File logFile, Context context, Account currentAccount, Account[] allAccounts) {
        if (!logFile.exists()) {
            LogUtils.w(LogUtils.TAG, "upload log file not found file");
            return false;
        }

        // The nickname falls back to the first non-virtual account when the current account is
        // null or virtual.
        String currentAccountAddress = getCurrentAddress(currentAccount, allAccounts);
        String emailAndProtocolSring = getEmailAddressAndProtocol(allAccounts);

        AppDeviceInfo info = AppDeviceInfo.getTheAppDeviceInfo(context);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(UUID, info.getDeviceID());
        params.put(MESSAGE_TYPE, MessageType.LogTxt.toString());
        params.put(OS_VERSION, android.os.Build.VERSION.RELEASE);
        params.put(APP_VERSION, info.getAppVersionName());
        // Passport and userid go out empty here, while uploadFeedBack sends the account address as
        // passport.
        params.put(PASSPORT, "");
        params.put(NICK_NAME, currentAccountAddress);
        params.put(ROLE, RoleType.Client.toString());
        params.put(USER_ID, "");
        params.put(MOBILE_TYPE, miui.os.Build.MODEL);
        // The File object itself goes into the map, which is why its values are Object rather than
        // String.
        params.put(FILE, logFile);
        params.put(WORD, "");
        params.put(DEVICE_ID, info.getDeviceID());
        params.put(ACCOUNT_ADDRESS_AND_PROTOCOL, emailAndProtocolSring);
        params.put(CHANNEL, info.getAppChannelName());
        params.put(APPID, LogUploadUtils.ClientType.Android.toString());
        String resultStr = KingsoftHttpUtil.upload(URLMap.getUploadFileUrl(), new HashMap<>(params));

        if (KingsoftHttpUtil.isErrorResult(resultStr) || KingsoftHttpUtil.isNetErrorResult(resultStr)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(resultStr);
            int resultCode = json.getInt(RESULT_CODE_KEY);
            if (resultCode == RESULT_SUCCESS) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * toString yields the numeric code sent as "appid". Only uploadLogFile sends it, as Android
     * ("1"); feedback carries no appid.
     */
    public enum ClientType {
        Unknown,
        Android,
        IOS,
        PC,
        Web;

        @Override
        public String toString() {
            switch (this) {
                case Unknown: return "0";
                case Android: return "1";
                case IOS: return "2";
                case PC: return "3";
                case Web: return "4";
                default: return super.toString();
            }
        }
    }

    /**
     * Null or empty content returns true without sending anything. Otherwise the text goes out as
     * a sorted TreeMap of string fields in a POST, and the reply is judged exactly as in
     * uploadLogFile.
     */
    public static boolean uploadFeedBack(String content, Context context, Account currentAccount, Account[] allAccounts) {
        if (TextUtils.isEmpty(content)) {
            return true;
        }

        String tag = context.getResources().getString(R.string.feedback_user_edit_tag);
        // Prefixes the localized tag resource, so the server receives the tag text followed by the
        // user's words.
        content = tag + content;
        String currentAccountAddress = getCurrentAddress(currentAccount, allAccounts);
        String emailAndProtocolSring = getEmailAddressAndProtocol(allAccounts);
        AppDeviceInfo info = AppDeviceInfo.getTheAppDeviceInfo(context);
        Map<String, String> params = new TreeMap<String, String>();
        params.put(UUID, info.getDeviceID());
        params.put(MESSAGE_TYPE, MessageType.Text.toString());
        params.put(OS_VERSION, android.os.Build.VERSION.RELEASE);
        params.put(APP_VERSION, info.getAppVersionName());
        // 当前的account
        params.put(PASSPORT, currentAccountAddress);
        params.put(NICK_NAME, currentAccountAddress);
        params.put(ROLE, RoleType.Client.toString());
        params.put(USER_ID, "");
        params.put(CONTENT, content);
        params.put(MOBILE_TYPE, miui.os.Build.MODEL);
        params.put(WORD, "");
        params.put(DEVICE_ID, info.getDeviceID());
        params.put(ACCOUNT_ADDRESS_AND_PROTOCOL, emailAndProtocolSring);
        params.put(CHANNEL, info.getAppChannelName());
        String resultStr = KingsoftHttpUtil.sentHttpPostRequest(URLMap.getUploadFeedBackUrl(), params);

        if (KingsoftHttpUtil.isErrorResult(resultStr) || KingsoftHttpUtil.isNetErrorResult(resultStr)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(resultStr);
            int resultCode = json.getInt(RESULT_CODE_KEY);
            if (resultCode == RESULT_SUCCESS) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getCurrentAddress(Account currentAccount, Account[] allAccounts) {
        Account currentAccountTemp = currentAccount;
        String currentAccountAddress = "";
        if (currentAccountTemp == null || currentAccountTemp.isVirtualAccount()) {
            if (allAccounts != null && allAccounts.length > 0) {
                for (int i = 0; i < allAccounts.length; i++) {
                    if (!allAccounts[i].isVirtualAccount()) {
                        currentAccountTemp = allAccounts[i];
                        break;
                    }
                }
            }
        }
        if (currentAccountTemp != null) {
            currentAccountAddress = currentAccountTemp.getEmailAddress();
        }
        return currentAccountAddress;
    }

    /**
     * formart:邮箱地址, protocol; 邮箱地址, protocol; 
     */
    static String getEmailAddressAndProtocol(Account[] allAccounts) {
        StringBuffer emailAndProtocolSringBuff = new StringBuffer();
        if (allAccounts != null && allAccounts.length > 0) {
            for (int i = 0; i < allAccounts.length; i++) {
                if (!allAccounts[i].isVirtualAccount()) {
                    emailAndProtocolSringBuff.append(allAccounts[i].getEmailAddress());
                    emailAndProtocolSringBuff.append(", ");
                    emailAndProtocolSringBuff.append(allAccounts[i].protocol);
                    emailAndProtocolSringBuff.append("; ");
                }
            }
        } else {
            LogUtils.e(TAG, "ERROR :allAccounts should exist!");
        }

        return emailAndProtocolSringBuff.toString();
    }

    @SuppressWarnings("unused")
    private static boolean isUploadSuccess(String uploadResult) {
        try {
            JSONObject jsonObject = new JSONObject(uploadResult);
            String resStr = jsonObject.getString(RESULT_CODE_KEY);
            if (TextUtils.isEmpty(resStr) || !TextUtils.isDigitsOnly(resStr)) {
                return false;
            }
            int res = Integer.parseInt(resStr);
            if (res == RESULT_SUCCESS) {
                return true;
            }
        } catch (JSONException e) {
            LogUtils.w(LogUtils.TAG, e, "parse upload result json string exception");
        }

        LogUtils.w(LogUtils.TAG, "upload log file failed, server return result :" + uploadResult);
        return false;
    }

    /**
     * 将logcat中属于本进程的日志写入output文件
     */
    public static boolean dumpLogsToFile(Context context, File output) {
        // Without a positive pid for this package it returns false and creates no output file.
        String pid = "";
        int pidInt = getPidByPackageName(context, context.getPackageName());
        if (pidInt > 0) {
            pid = String.valueOf(pidInt);
        } else {
            return false;
        }
        Process process = null;
        BufferedOutputStream outputStream = null;
        BufferedReader bufReader = null;
        try {
            // "-d" dumps the current log buffer and exits instead of streaming, so the read loop
            // ends. "-v time" puts date and time fields before the priority/tag.
            process = Runtime.getRuntime().exec("logcat -d -v time");
            bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            outputStream = new BufferedOutputStream(new FileOutputStream(output));
            byte[] newLine = "\n".getBytes();
            // Matches lines shaped like "<date> <time> D/SomeTag( 1234): text". That is two
            // whitespace-separated fields, a capital priority letter, a slash, the tag up to "(",
            // optional spaces, then the pid and "):".
            Pattern pidPattern = Pattern.compile("^\\S+\\s+\\S+\\s+[A-Z]/[^(]*\\(\\s*" + pid + "\\):");
            String line;
            while ((line = bufReader.readLine()) != null) {
                // A line is kept only when the pid column after the tag holds exactly the pid.
                if (pidPattern.matcher(line).find()) {
                    outputStream.write(line.getBytes());
                    outputStream.write(newLine);
                }
            }
            outputStream.flush();

            // Returns true even when no line matched, leaving an empty file; the finally block
            // still closes the streams and destroys the process.
            return true;
        } catch (IOException e) {
            LogUtils.w(LogUtils.TAG, e, "dumpLogsToFile IOException");
            // An IOException deletes any partly written output, so callers never get a truncated
            // dump.
            if (output.exists()) {
                output.delete();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Returns null if the directory cannot be listed or is empty. With more than one entry it
     * deletes every entry, subdirectories included, and returns null. A single file is returned
     * only if it was modified at most 30 minutes before current, accountPrefix is non-empty, its
     * name starts with that prefix and it is not empty; otherwise it is deleted.
     */
    public static File getLastUploadLogFile(File logFileDir, long current, String accountPrefix) {
        File[] files = logFileDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        if (files.length > 1) {
            for (File file : files) {
                deleteFile(file);
            }
            return null;
        }
        File lastLogFile = files[0];
        if (lastLogFile != null && lastLogFile.isFile()) {
            // For example, a file modified 20 minutes ago (1,200,000 ≤ 1,800,000) can be reused,
            // but one modified 40 minutes ago is deleted.
            if (UPLOAD_LAST_LOG_MAX_TIME >= current - lastLogFile.lastModified()
                    && !TextUtils.isEmpty(accountPrefix)
                    && lastLogFile.getName().startsWith(accountPrefix)
                    && lastLogFile.length() != 0) {
                return lastLogFile;
            } else {
                lastLogFile.delete();
                return null;
            }
        }
        // A lone entry that is a directory is neither returned nor deleted.
        return null;
    }

    /**
     * Deletes depth-first and stops at the first child that fails, leaving the rest in place. It
     * returns whether the given file itself was removed.
     */
    private static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * 得到进程的PID
     */
    private static int getPidByPackageName(Context context, String process) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = manager.getRunningAppProcesses();
        if (pids == null || pids.size() == 0) {
            return -1;
        }
        for (int i = 0; i < pids.size(); i++) {
            try {
                ActivityManager.RunningAppProcessInfo info = pids.get(i);
                if (process.equals(info.processName)) {
                    return info.pid;
                }
            } catch (Exception e) {
                LogUtils.w(LogUtils.TAG, e, "getPidByPackageName Exception");
            }
        }
        return -1;
    }
}
