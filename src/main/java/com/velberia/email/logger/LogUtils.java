/*
 * Static entry point that forwards each call unchanged: general messages go to NormalLogger, sync
 * messages to SyncLogger, and timing data to PerformanceLogger. initAndroidLog sets the flags read
 * by isLoggable. It also registers a console adapter and a disk adapter whose own isLoggable calls
 * back into this class, so the level policy is decided in one place. setIsGlobal can widen or
 * narrow that policy later, and setIsForceDisk switches NormalLogger between its console and disk
 * printers. Tagged overloads go through NormalLogger.t(tag); untagged ones call the printer
 * directly.
 */
package com.velberia.email.logger;

import android.app.ActivityManager;
import android.os.Environment;

import com.velberia.email.logger.adapter.AndroidLogAdapter;
import com.velberia.email.logger.adapter.DiskLogAdapter;

import java.io.File;

public final class LogUtils {
    /**
     * Priority values from VERBOSE=2 to ASSERT=7 match the numbers android.util.Log uses.
     * isLoggable compares incoming priorities against them.
     */
    public static final int ASSERT = 7;
    /**
     * Type codes for pDbOper. PerformanceLogger.pDbOper ignores the value and counts every call
     * the same.
     */
    public static final int DB_OPER_TYPE_DELETE = 1;
    public static final int DB_OPER_TYPE_INSERT = 0;
    public static final int DB_OPER_TYPE_QUERY = 3;
    public static final int DB_OPER_TYPE_UPDATE = 2;
    public static final int DEBUG = 3;
    public static final String DEFAULT_TAG = "WPS_MAIL_LOGGER";
    public static final int ERROR = 6;
    public static final String FILE_LOG_NAME = "Logs";
    public static final String FILE_LOG_PATH = "WPSMailLog";
    public static final int INFO = 4;
    public static final String P_CONVERSATION_LIST_FILT_FROM = "conversation_list_filt_from";
    public static final String P_CONVERSATION_LIST_FILT_TOPIC = "conversation_list_filt_topic";
    public static final String P_ENTER_INTO_CHAT_LIST = "enter_into_chat_list";
    public static final String P_FOLDER_CHANGE_ACCOUNT = "change_account";
    public static final String P_FOLDER_CHANGE_FOLDER = "change_folder";
    public static final String P_ITEM_DELETE_EMAIL = "delete_email";
    public static final String P_ITEM_DELETE_UIACCOUNT = "delete_ui_account";
    public static final String P_ITEM_FLAGS = "flags";
    public static final String P_ITEM_MOVE_EMAIL = "move_email";
    public static final String P_ITEM_MULTIPLE_CHOICE = "multiple_choice";
    public static final String P_ITEM_OPEN_CONVERSATION = "open_conversation";
    public static final String P_ITEM_OPEN_EMAIL = "open_eamil";
    public static final String P_ITEM_OPEN_EMAIL_FROM_CONVERSATION = "open_email_from_conversation";
    public static final String P_ITEM_READ = "mark_mail_read";
    public static final String P_ITEM_SEND = "send";
    public static final String P_ITEM_SLIDE_FRAGMENT = "slide_fragment";
    public static final String P_ITEM_STAR_EMAIL = "star_email";
    public static final String P_ITEM_SWIPE_RIGHT_IN_LIST = "swipe_right_in_list";
    public static final String P_ITEM_SYNC = "sync";
    public static final String P_ITEM_SYNC_BODY = "sync_body";
    public static final String P_ITEM_SYNC_HEADER = "sync_header";
    public static final String P_ITEM_SYNC_MAILBOX = "sync_mailbox";
    public static final String P_ITEM_UNREAD = "mark_mail_unread";
    public static final String P_LOGIN_ACCOUNT = "login";
    public static final String P_PARAM_ACCOUNT = "account";
    public static final String P_PARAM_EXTRA = "extra";
    public static final String P_PARAM_MAILBOX = "mailbox";
    public static final String P_PARAM_NEW_EMAIL = "new_email";
    public static final String P_PARAM_PROTOCOL = "protocol";
    public static final String P_PARAM_RESULT = "result";
    public static final String PERFORMANCE_TAG = "Performance";
    public static final String SYNC_LOG_NAME = "SyncLog";
    /**
     * Assigned in the static block as the same folder text as FILE_LOG_PATH, then
     * File.separatorChar, then SYNC_LOG_NAME. SyncLogger uses it as the CSV file path.
     */
    public static final String SYNC_LOG_PATH;
    public static final int VERBOSE = 2;
    public static final int WARN = 5;
    /**
     * Set by initAndroidLog (mIsGlobal also by setIsGlobal) and read by isLoggable on every log
     * call.
     */
    private static boolean mIsDebug;
    private static boolean mIsGlobal;
    /**
     * True if a file with a fixed name existed at the root of external storage when initAndroidLog
     * ran. The check is not repeated, so creating the file later has no effect until
     * initAndroidLog runs again.
     */
    private static boolean mIsSecretFileExist;

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("WPSMailLog");
        sb.append(File.separatorChar);
        sb.append(SYNC_LOG_NAME);
        SYNC_LOG_PATH = sb.toString();
    }

    /**
     * Debug mode, a monkey test run or the marker file each enable every level. Otherwise, global
     * mode passes DEBUG(3) and above, and the default passes only ERROR(6) and ASSERT(7). Example:
     * WARN(5) gives false when mIsGlobal is false and true when it is set. The tag is not
     * consulted.
     */
    public static boolean isLoggable(String tag, int level) {
        if (mIsDebug || ActivityManager.isUserAMonkey() || mIsSecretFileExist) {
            return true;
        }
        return (mIsGlobal && level >= 3) || level >= 6;
    }

    /**
     * Same policy without a tag, which the two-argument form ignores anyway.
     */
    public static boolean isLoggable(int level) {
        return isLoggable(null, level);
    }

    /**
     * The flags are set before the adapters are added, so the first message the adapters see is
     * already filtered by the new policy. No adapter from this method exists until it runs.
     */
    public static void initAndroidLog(boolean isDebug, boolean isGlobalDebug, boolean isForceWriteLog2Disk) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Evaluated only once per init call. The result stays cached in mIsSecretFileExist.
        mIsSecretFileExist = new File(path + File.separatorChar + "31cd4af50c93849350bc573c41979b89").exists();
        mIsDebug = isDebug;
        mIsGlobal = isGlobalDebug;
        setIsForceDisk(isForceWriteLog2Disk);
        // Overriding isLoggable makes console and disk output follow LogUtils.isLoggable instead
        // of the adapters' own rules.
        NormalLogger.addConsoleLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return LogUtils.isLoggable(tag, priority);
            }
        });
        NormalLogger.addDiskLogAdapter(new DiskLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return LogUtils.isLoggable(tag, priority);
            }
        });
    }

    /**
     * Undoes the console part of initAndroidLog by calling removeLogAdapter on NormalLogger's
     * console printer.
     */
    public static void removeConsoleLogAdapter() {
        NormalLogger.removeConsoleLogAdapter();
    }

    public static void removeDiskLogAdapter() {
        NormalLogger.removeDiskLogAdapter();
    }

    public static void setIsGlobal(boolean isGlobal) {
        mIsGlobal = isGlobal;
    }

    /**
     * When true, every ordinary NormalLogger call goes to the disk printer instead of the console
     * printer. fLog uses the disk printer either way.
     */
    public static void setIsForceDisk(boolean mIsForceDisk) {
        NormalLogger.setIsForceDisk(mIsForceDisk);
    }

    /**
     * The Throwable is handed to the printer along with the message and format arguments. The
     * message-only overloads below go through the same tagged or default path.
     */
    public static void d(String tag, Throwable throwable, String message, Object... args) {
        NormalLogger.t(tag).d(throwable, message, args);
    }

    public static void d(Throwable throwable, String message, Object... args) {
        NormalLogger.d(throwable, message, args);
    }

    public static void d(String tag, String message, Object... args) {
        NormalLogger.t(tag).d(message, args);
    }

    public static void d(String message, Object... args) {
        NormalLogger.d(message, args);
    }

    public static void e(String tag, Throwable throwable, String message, Object... args) {
        NormalLogger.t(tag).e(throwable, message, args);
    }

    /**
     * Passes a null Throwable so that message-only errors reach the same printer method as the
     * Throwable overloads.
     */
    public static void e(String tag, String message, Object... args) {
        NormalLogger.t(tag).e(null, message, args);
    }

    public static void e(String message, Object... args) {
        NormalLogger.e(null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        NormalLogger.e(throwable, message, args);
    }

    public static void i(String tag, Throwable throwable, String message, Object... args) {
        NormalLogger.t(tag).i(throwable, message, args);
    }

    public static void i(Throwable throwable, String message, Object... args) {
        NormalLogger.i(throwable, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        NormalLogger.t(tag).i(message, args);
    }

    public static void i(String message, Object... args) {
        NormalLogger.i(message, args);
    }

    public static void v(String tag, Throwable throwable, String message, Object... args) {
        NormalLogger.t(tag).v(throwable, message, args);
    }

    public static void v(String tag, String message, Object... args) {
        NormalLogger.t(tag).v(message, args);
    }

    public static void v(String message, Object... args) {
        NormalLogger.v(message, args);
    }

    public static void w(String tag, String message, Object... args) {
        NormalLogger.t(tag).w(message, args);
    }

    public static void w(String tag, Throwable throwable, String message, Object... args) {
        NormalLogger.t(tag).w(throwable, message, args);
    }

    public static void w(Throwable throwable, String message, Object... args) {
        NormalLogger.w(throwable, message, args);
    }

    public static void w(String message, Object... args) {
        NormalLogger.w(message, args);
    }

    public static void wtf(String tag, Throwable throwable, String message, Object... args) {
        NormalLogger.t(tag).wtf(throwable, message, args);
    }

    public static void wtf(Throwable throwable, String message, Object... args) {
        NormalLogger.wtf(throwable, message, args);
    }

    public static void wtf(String tag, String message, Object... args) {
        NormalLogger.t(tag).wtf(message, args);
    }

    public static void wtf(String message, Object... args) {
        NormalLogger.wtf(message, args);
    }

    /**
     * Collections, JSON and XML are formatted by the printer. These wrappers only choose between
     * the tagged and the default printer.
     */
    public static void collection(Object collection) {
        NormalLogger.collection(collection);
    }

    public static void collection(String tag, Object collection) {
        NormalLogger.t(tag).collection(collection);
    }

    public static void json(String tag, String json) {
        NormalLogger.t(tag).json(json);
    }

    public static void json(String json) {
        NormalLogger.json(json);
    }

    public static void xml(String tag, String xml) {
        NormalLogger.t(tag).xml(xml);
    }

    public static void xml(String xml) {
        NormalLogger.xml(xml);
    }

    /**
     * Writes through the disk printer's d method whatever setIsForceDisk says. The disk adapter's
     * isLoggable still filters the output.
     */
    public static void fLog(String tag, String message, Object... args) {
        NormalLogger.fLog(tag, message, args);
    }

    public static void fLog(String tag, Exception e) {
        NormalLogger.fLog(tag, e);
    }

    /**
     * Registers SyncLogger's CSV disk adapter. sLog has no adapter to reach until this runs.
     */
    public static void initSyncLogAdapter() {
        SyncLogger.initSyncLogAdapter();
    }

    public static void removeSyncLogAdapter() {
        SyncLogger.removeSyncLogAdapter();
    }

    /**
     * Goes only to the sync printer, never to NormalLogger's console or disk printers.
     */
    public static void sLog(String tag, String message, Object... args) {
        SyncLogger.sLog(tag, message, args);
    }

    /**
     * Performance calls do nothing until this runs. Nothing here turns them off again.
     */
    public static void enablePerformanceLog() {
        PerformanceLogger.enablePerformanceLog();
    }

    /**
     * pStart and pEnd are paired by name. Ending a name that was never started logs nothing.
     */
    public static void pStart(String name, String tag) {
        PerformanceLogger.pStart(name, tag);
    }

    public static void pStart(String name, String tag, String desc) {
        PerformanceLogger.pStart(name, tag, desc);
    }

    public static void pEnd(String name) {
        PerformanceLogger.pEnd(name);
    }

    public static void pEnd(String name, String desc) {
        PerformanceLogger.pEnd(name, desc);
    }

    public static void pEnd(String name, String tag, String desc) {
        PerformanceLogger.pEnd(name, tag, desc);
    }

    /**
     * type is passed through, but PerformanceLogger only increments a shared counter.
     */
    public static void pDbOper(int type) {
        PerformanceLogger.pDbOper(type);
    }

    /**
     * Attaches a value to the running measurement with this name. It is printed when that
     * measurement is ended or logged.
     */
    public static void pData(String name, String key, Object data) {
        PerformanceLogger.pData(name, key, data);
    }

    /**
     * Accumulates an int on the measurement. A key that already holds a non-Integer value is left
     * unchanged.
     */
    public static void pDataAdd(String name, String key, int delta) {
        PerformanceLogger.pDataAdd(name, key, delta);
    }

    /**
     * Empties the data attached to the measurement without ending it or resetting its start time.
     */
    public static void pClearData(String name) {
        PerformanceLogger.pClearData(name);
    }
}
