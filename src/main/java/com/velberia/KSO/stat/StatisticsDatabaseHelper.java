/*
 * Keeps analytics records (crash reports, click events, app sessions, counted events and JSON
 * events) in a local SQLite database through one shared helper and one cached writable handle.
 * Every row carries an uploadStatus that moves from ORIGINAL to STRUCTURED to UPLOADED. The insert
 * methods write ORIGINAL rows. Several getters first mark the rows they match STRUCTURED and then
 * read back only STRUCTURED rows. updateAllStructuredDataAsUploaded then promotes STRUCTURED rows
 * to UPLOADED, deleteTable removes UPLOADED rows, and updateAllNotUploadStatusAsNotOriginal
 * returns every row not yet uploaded to ORIGINAL. Sessions also carry an appRunState of running or
 * done, and only done sessions feed the per-day durations built by getUsageHistoryList.
 */
package com.velberia.KSO.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.velberia.KSO.stat.Events.KSOHistory;
import com.velberia.KSO.stat.Events.UserClickEventInfo;
import com.velberia.KSO.stat.Utils.DESUtil;
import com.velberia.KSO.stat.Utils.LogUtil;
import com.velberia.KSO.stat.tables.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计使用数据库工具类
 */
public class StatisticsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Single shared helper, created lazily by getInstance; volatile so the double-checked lock
     * there publishes a fully built object to other threads.
     */
    private static volatile StatisticsDatabaseHelper mInstance;
    /**
     * Cached writable handle shared by every data method; checkWritableDatabase refreshes it
     * whenever it is null, read-only or closed.
     */
    private static SQLiteDatabase mWritableDatabase;

    private static final String TAG = KSOStat.TAG;

    /**
     * Schema version passed to SQLiteOpenHelper; a database stored with a lower number goes
     * through onUpgrade, which applies each step above the stored version.
     */
    private static int DB_VERSION = 8;
    private static final String DB_NAME = "KSOStat.db";

    // 崩溃信息表
    private static final String CRASH_TAB = "create table if not exists CrashInfo("
            + "_id integer primary key autoincrement,"
            + "md5 text,"
            + "crashVersion text,"
            + "stackTrace text,"
            + "crashTime bigint,"
            + "uploadStatus text" + ")";

    // 用户点击事件表
    private static final String USER_CLICK_EVENT_TABLE = "create table if not exists UserClickEvents("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "EventID text,"
            + "EventTime text,"
            + "EventActiveEmailAccount text,"
            + "uploadStatus text" + ")";

    // session数据表
    private static final String CREATE_USAGE_HISTORY_TABLE = "create table if not exists UsageHistory("
            + "_id integer primary key autoincrement,"
            + "startTime long,"
            + "endTime long,"
            + "appRunState text,"
            + "uploadStatus text" + ")";

    // 计数类型的自定义事件表
    private static final String COUNT_EVENT_TABLE = "create table if not exists CountEvents("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "account text,"
            + "eventName text,"
            + "eventCount integer,"
            + "eventDate text,"
            + "uploadStatus text" + ")";

    // 自定义事件表
    private static final String TYPE3_EVENT_TABLE = "create table if not exists Type3EventTable("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "account text,"
            + "eventName text,"
            + "eventJson text,"
            + "eventDate text,"
            + "uploadStatus text" + ")";

    /**
     * Selection fragments with one placeholder each; callers join them so placeholders match the
     * argument array in order, e.g. "account" + EQUAL_AND + "eventDate" + EQUAL gives "account =?
     * and eventDate =? " with args {account, date}.
     */
    private final String EQUAL = " =? ";
    private final String NEQ = " !=? ";
    private final String EQUAL_AND = " =? and ";

    /**
     * Private so instances come only from getInstance, which keeps one helper and one open
     * database per process.
     */
    private StatisticsDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Reuses the cached handle when it is open and writable; otherwise asks the singleton for a
     * new one and caches it only if it is writable. A false result makes the callers skip their
     * work, so inserts are dropped and readers return empty lists, null or -1 as each defines.
     */
    private synchronized boolean checkWritableDatabase() {
        boolean success = true;
        if (mWritableDatabase == null || mWritableDatabase.isReadOnly()
                || !mWritableDatabase.isOpen()) {
            SQLiteDatabase db = mInstance.getWritableDatabase();
            if (db != null && !db.isReadOnly()) {
                mWritableDatabase = db;
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Deletes rows matching the selection when a writable handle is available; a false check
     * leaves the table unchanged with no error.
     */
    private synchronized void deleteTable(String tabName, String where, String[] uploaded) {
        if (checkWritableDatabase()) {
            mWritableDatabase.delete(tabName, where, uploaded);
        }
    }

    /**
     * Double-checked locking: the unsynchronized test avoids the lock once the helper exists, and
     * the second test inside the lock stops two threads from each building one. A null context on
     * the first call leaves mInstance null and returns null, while after creation any context,
     * even null, gets the existing helper.
     */
    public static StatisticsDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (StatisticsDatabaseHelper.class) {
                if (mInstance == null) {
                    if (context != null) {
                        mInstance = new StatisticsDatabaseHelper(context);
                    } else {
                        LogUtil.e(TAG, "Init StatisticsDatabaseHelper failed because of null context.");
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds one KSOHistory per distinct day from every session's startTime, whatever its
     * appRunState or uploadStatus. The day key is the value
     * DESUtil.convertTimestampToDateTimestamp returns for startTime, so three sessions on the same
     * day yield one entry. Non-positive start times are logged and skipped; any exception is
     * logged and the list built so far is returned.
     */
    private List<KSOHistory> getUsageDateList() {
        Cursor cursor = null;
        List<Long> dateList = new ArrayList<>();
        List<KSOHistory> usageHistoryList = new ArrayList<>();
        try {
            if (checkWritableDatabase()) {
                cursor = mWritableDatabase.query("UsageHistory",
                        new String[]{"startTime"}, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long startTime = cursor.getLong(cursor.getColumnIndex
                                ("startTime"));
                        if (startTime > 0) {
                            long date = DESUtil.convertTimestampToDateTimestamp(startTime);
                            // dateList mirrors the keys already added so each day appears once;
                            // order follows the first session seen for that day.
                            if (!dateList.contains(date)) {
                                dateList.add(date);
                                usageHistoryList.add(new KSOHistory(date));
                            }
                        } else {
                            LogUtil.e(KSOStat.TAG, "startTime " + startTime
                                    + " is illegal, ignore it.");
                        }
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getUsageDateList got exception: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return usageHistoryList;
    }

    /**
     * Reads zero rows with LIMIT 0 only to get the table's column names from the cursor. Returns
     * false when the column is absent or when the query fails, for instance because the table does
     * not exist.
     */
    public static boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = (cursor != null && (cursor.getColumnIndex(columnName) != -1)) ? true : false;
        } catch (Exception e) {
            LogUtil.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Fills the duration lists of the entries from getUsageDateList with done sessions only, so a
     * day whose sessions are all still running keeps an empty duration list. A duration is whole
     * seconds, truncated: start 1,000,000 ms and end 1,065,500 ms give 65,500 / 1000 = 65. A
     * session whose day key matches no entry is not added anywhere.
     */
    private void setUsageDurationsForEachDay(List<KSOHistory> usageHistoryList) {
        Cursor cursor = null;
        try {
            if (checkWritableDatabase()) {
                // 凡是已有终态的session全部更新为结构化数据
                ContentValues values = new ContentValues();
                // The update matches on appRunState alone, so every done session still in the
                // table becomes STRUCTURED whatever status it had; the query below then reads
                // exactly that set.
                values.put("uploadStatus", String.valueOf(Table.uploadStatus.STRUCTURED));
                mWritableDatabase.update("UsageHistory", values,
                        "appRunState" + EQUAL, new String[]{"done"});

                // 提取该状态下全部session
                cursor = mWritableDatabase.query("UsageHistory", null,
                        "appRunState" + EQUAL_AND + "uploadStatus" + EQUAL,
                        new String[]{"done",
                                String.valueOf(Table.uploadStatus.STRUCTURED)},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long startTime = cursor.getLong(cursor
                                .getColumnIndex("startTime"));
                        long endTime = cursor.getLong(cursor
                                .getColumnIndex("endTime"));
                        // Requires both times positive and end after start; zero-length or
                        // reversed sessions are logged and left out of the durations.
                        if (startTime > 0 && endTime > 0 && endTime > startTime) {
                            long date = DESUtil.convertTimestampToDateTimestamp(startTime);
                            long duration = (endTime - startTime) / 1000;
                            // Linear search for the matching day; break stops after the first
                            // match, which is the only one because getUsageDateList keeps day keys
                            // unique.
                            for (KSOHistory ksoHistory : usageHistoryList) {
                                if (date == ksoHistory.getUsageDate()) {
                                    ksoHistory.getUsageDurationList().add(duration);
                                    break;
                                }
                            }
                        } else {
                            LogUtil.e(KSOStat.TAG, "startTime " + startTime + " or endTime "
                                    + endTime + " is illegal, ignore it.");
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getUsageHistoryList got exception: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes rows in UPLOADED state from all five tables. ORIGINAL and STRUCTURED rows stay, so a
     * batch marked STRUCTURED but never confirmed can still be sent again.
     */
    public synchronized void deleteTable() {
        // 删除已上传的用户点击事件
        deleteTable("UserClickEvents", "uploadStatus"
                + EQUAL, new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
        // 删除已上传的崩溃信息
        deleteTable("CrashInfo", "uploadStatus"
                + EQUAL, new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
        // 删除已上传的session
        deleteTable("UsageHistory", "uploadStatus"
                + EQUAL, new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
        // 删除已上传CountEvent
        deleteTable("CountEvents", "uploadStatus"
                + EQUAL, new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
        // 删除已上传的自定义事件
        deleteTable("Type3EventTable", "uploadStatus"
                + EQUAL, new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
    }

    /**
     * Marks every crash row of this version STRUCTURED, then returns one JSON object per row,
     * keyed by the crashTime text with the stackTrace as its value, e.g. crashTime 12345 gives
     * {"12345": trace}. Returns null, not an empty array, when no writable handle is available.
     * Cursor errors propagate to the caller after the cursor is closed.
     */
    public synchronized JSONArray getCrashInfoByVersion(String version) {
        Cursor cursor = null;
        JSONArray array = null;
        if (checkWritableDatabase()) {
            try {
                // 该版本的crash信息全部更新为结构化数据
                ContentValues values = new ContentValues();
                values.put("uploadStatus", String.valueOf(Table.uploadStatus.STRUCTURED));
                mWritableDatabase.update("CrashInfo", values,
                        "crashVersion" + EQUAL, new String[]{version});

                // 提取该状态下全部crash信息
                cursor = mWritableDatabase.query("CrashInfo", null,
                        "crashVersion" + EQUAL_AND + "uploadStatus" + EQUAL,
                        new String[]{version, String.valueOf(Table.uploadStatus.STRUCTURED)},
                        null, null, null);
                array = new JSONArray();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        JSONObject crashTimeInfo = new JSONObject();
                        try {
                            crashTimeInfo.put(cursor.getString(cursor
                                    .getColumnIndex("crashTime")),
                                    cursor.getString(cursor
                                            .getColumnIndex("stackTrace")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The object is appended even when put threw, so the array always has one
                        // element per row, possibly empty.
                        array.put(crashTimeInfo);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return array;
    }

    /**
     * DISTINCT query over every CountEvents row, whatever its uploadStatus; no ORDER BY is given,
     * so list order is whatever SQLite returns.
     */
    public synchronized List<String> getDistinctCountEventAccount() {
        Cursor cursor = null;
        List<String> accountList = new ArrayList<>();
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "CountEvents",
                        new String[]{"account"}, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        accountList.add(cursor.getString(cursor
                                .getColumnIndex("account")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accountList;
    }

    /**
     * Distinct eventDate values for one account across all statuses; the strings are in the format
     * insertCountEvent stored, from DESUtil.getTodayDateString.
     */
    public synchronized List<String> getDistinctCountEventDateByAccount(String account) {
        Cursor cursor = null;
        List<String> countEventDateList = new ArrayList<>();
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "CountEvents",
                        new String[]{"eventDate"},
                        "account" + EQUAL, new String[]{account}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        countEventDateList.add(cursor.getString(cursor
                                .getColumnIndex("eventDate")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return countEventDateList;
    }

    /**
     * Distinct event names for one account and date, the last level of the account to date to name
     * breakdown whose rows getEventCountsByAccountAndDateAndName then reads.
     */
    public synchronized List<String> getDistinctCountEventNamesByAccountAndDate(String account, String date) {
        Cursor cursor = null;
        List<String> countEventNameList = new ArrayList<>();
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "CountEvents",
                        new String[]{"eventName"},
                        "account" + EQUAL_AND + "eventDate" + EQUAL,
                        new String[]{account, date}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        countEventNameList.add(cursor.getString(cursor
                                .getColumnIndex("eventName")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return countEventNameList;
    }

    /**
     * Distinct app versions that have crash rows, each suitable as the argument to
     * getCrashInfoByVersion.
     */
    public synchronized List<String> getDistinctCrashVersion() {
        Cursor cursor = null;
        List<String> crashVersionList = new ArrayList<>();
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "CrashInfo",
                        new String[]{"crashVersion"}, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        crashVersionList.add(cursor.getString(cursor
                                .getColumnIndex("crashVersion")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return crashVersionList;
    }

    /**
     * Distinct names of JSON events stored for one account, across all upload states.
     */
    public synchronized List<String> getDistinctType3EventNameByAccount(String account) {
        Cursor cursor = null;
        List<String> customEventTypeList = new ArrayList<>();
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "Type3EventTable",
                        new String[]{"eventName"},
                        "account" + EQUAL, new String[]{account}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        customEventTypeList.add(cursor.getString(cursor
                                .getColumnIndex("eventName")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return customEventTypeList;
    }

    /**
     * Returns an empty list at once for a null or empty event name, without touching the database.
     * The eventDate strings come from DESUtil.getTodayTimestampString at insert time and can be
     * passed to getType3EventsByTimeAndNameAndAccount.
     */
    public synchronized List<String> getDistinctType3EventTimeByNameAndAccount(String account, String eventName) {
        Cursor cursor = null;
        List<String> customEventTimeList = new ArrayList<>();
        if (TextUtils.isEmpty(eventName))
            return customEventTimeList;
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "Type3EventTable",
                        new String[]{"eventDate"},
                        "account" + EQUAL_AND + "eventName" + EQUAL,
                        new String[]{account, eventName}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        customEventTimeList.add(cursor.getString(cursor
                                .getColumnIndex("eventDate")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return customEventTimeList;
    }

    /**
     * The only reader here that catches exceptions; a failed query is printed and the accounts
     * collected so far are returned.
     */
    public synchronized List<String> getDistinctType3EventUsers() {
        Cursor cursor = null;
        List<String> users = new ArrayList<>();
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "Type3EventTable",
                        new String[]{"account"}, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        users.add(cursor.getString(cursor.getColumnIndex("account")));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return users;
    }

    /**
     * Marks the rows for this account, date and name STRUCTURED and returns their stored counts,
     * one per row. Two inserts with counts 3 and 5 give [3, 5]; the counts are not summed here.
     */
    public synchronized List<Integer> getEventCountsByAccountAndDateAndName
            (String account, String date, String name) {
        List<Integer> eventCountList = new ArrayList<>();
        Cursor cursor = null;
        if (checkWritableDatabase()) {
            try {
                // 该账户、日期、名称下的CountEvent全部更新为结构化数据
                ContentValues values = new ContentValues();
                values.put("uploadStatus", String.valueOf(Table.uploadStatus.STRUCTURED));
                mWritableDatabase.update("CountEvents", values,
                        "account" + EQUAL_AND + "eventDate"
                                + EQUAL_AND + "eventName" + EQUAL,
                        new String[]{account, date, name});

                // 提取该状态下全部CountEvent
                cursor = mWritableDatabase.query("CountEvents",
                        new String[]{"eventCount"},
                        "account" + EQUAL_AND + "eventDate" + EQUAL_AND
                                + "eventName" + EQUAL_AND
                                + "uploadStatus" + EQUAL,
                        new String[]{account, date, name,
                                String.valueOf(Table.uploadStatus.STRUCTURED)},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        eventCountList.add(cursor.getInt
                                (cursor.getColumnIndex("eventCount")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return eventCountList;
    }

    /**
     * Returns early with an empty list when eventName or date is null or empty. Otherwise marks
     * matching rows STRUCTURED and returns their eventJson strings. The argument order (account,
     * eventName, date) differs from the selection order (date, account, eventName); the selection
     * array follows the selection. _id is selected but not read.
     */
    public synchronized List<String> getType3EventsByTimeAndNameAndAccount(String account, String eventName, String date) {
        Cursor cursor = null;
        List<String> customEventList = new ArrayList<>();
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(date))
            return customEventList;
        if (checkWritableDatabase()) {
            try {
                // 该日期、账户、名称下的自定义事件全部更新为结构化数据
                ContentValues values = new ContentValues();
                values.put("uploadStatus", String.valueOf(Table.uploadStatus.STRUCTURED));
                mWritableDatabase.update("Type3EventTable", values,
                        "eventDate" + EQUAL_AND + "account"
                                + EQUAL_AND + "eventName" + EQUAL,
                        new String[]{date, account, eventName});

                // 提取该状态下全部自定义事件
                cursor = mWritableDatabase.query("Type3EventTable",
                        new String[]{"eventJson", "_id"},
                        "eventDate" + EQUAL_AND + "account" + EQUAL_AND
                                + "eventName" + EQUAL_AND
                                + "uploadStatus" + EQUAL,
                        new String[]{date, account, eventName,
                                String.valueOf(Table.uploadStatus.STRUCTURED)},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        customEventList.add(cursor.getString
                                (cursor.getColumnIndex("eventJson")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return customEventList;
    }

    /**
     * The day list must be built first, because setUsageDurationsForEachDay only adds durations to
     * days already present; together they mark done sessions STRUCTURED for the upload step.
     */
    public synchronized List<KSOHistory> getUsageHistoryList() {
        List<KSOHistory> ksoHistoryList = getUsageDateList();
        setUsageDurationsForEachDay(ksoHistoryList);
        return ksoHistoryList;
    }

    /**
     * Distinct EventID values for one account; unlike most readers this returns null, not an empty
     * list, when no writable handle is available.
     */
    public synchronized List<String> getUserClickEventEventIDByUser(String account) {
        Cursor cursor = null;
        List<String> eventIdList = null;
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "UserClickEvents",
                        new String[]{"EventID"},
                        "EventActiveEmailAccount" + EQUAL,
                        new String[]{account}, null, null, null, null);
                eventIdList = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        eventIdList.add(cursor.getString(cursor
                                .getColumnIndex("EventID")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return eventIdList;
    }

    /**
     * Returns null when no writable handle is available or eventID is null or empty; the eventID
     * test runs only after a handle is obtained. Otherwise it marks matching rows STRUCTURED and
     * returns their EventTime values. The column is declared text and read with getLong, so it
     * depends on SQLite converting numeric text.
     */
    public synchronized List<Long> getUserClickEventTimesByUserAndEventID(String account, String eventID) {
        Cursor cursor = null;
        List<Long> userClickEventTimeList = null;
        if (checkWritableDatabase()) {
            if (TextUtils.isEmpty(eventID))
                return userClickEventTimeList;
            try {
                // 该账户、事件ID下的UserClickEvent全部更新为结构化数据
                ContentValues values = new ContentValues();
                values.put("uploadStatus", String.valueOf(Table.uploadStatus.STRUCTURED));
                mWritableDatabase.update("UserClickEvents", values,
                        "EventActiveEmailAccount" + EQUAL_AND + "EventID" + EQUAL,
                        new String[]{account, eventID});

                // 提取该状态下全部UserClickEvent
                cursor = mWritableDatabase.query("UserClickEvents",
                        new String[]{"EventTime", "_id"},
                        "EventActiveEmailAccount" + EQUAL_AND + "EventID"
                                + EQUAL_AND + "uploadStatus" + EQUAL,
                        new String[]{account, eventID, String.valueOf(Table.uploadStatus.STRUCTURED)},
                        null, null, null);
                userClickEventTimeList = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        userClickEventTimeList.add(cursor.getLong(cursor
                                .getColumnIndex("EventTime")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return userClickEventTimeList;
    }

    /**
     * Distinct accounts that have click events, across all upload states.
     */
    public synchronized List<String> getUserClickEventUsers() {
        Cursor cursor = null;
        List<String> users = new ArrayList<>();
        if (checkWritableDatabase()) {
            try {
                cursor = mWritableDatabase.query(true, "UserClickEvents",
                        new String[]{"EventActiveEmailAccount"},
                        null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        users.add(cursor.getString(cursor.getColumnIndex
                                ("EventActiveEmailAccount")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return users;
    }

    /**
     * Stores one counted event under today's date string as ORIGINAL; repeated calls add separate
     * rows instead of adding to an existing count.
     */
    public synchronized void insertCountEvent(String eventName, int count, String account) {
        if (checkWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("eventName", eventName);
            values.put("eventCount", count);
            values.put("eventDate", DESUtil.getTodayDateString());
            values.put("uploadStatus", String.valueOf(Table.uploadStatus.ORIGINAL));
            mWritableDatabase.insert("CountEvents", null, values);
        }
    }

    /**
     * Skips a report whose MD5 is null, and skips one whose MD5 is already stored, so each
     * distinct crash is kept at most once. The early return inside the try still runs the finally,
     * closing the cursor before leaving.
     */
    public synchronized void insertCrashInfo(MailError error) {
        String md5 = error.getMD5();
        if (md5 != null) {
            Cursor cursor = null;
            if (checkWritableDatabase()) {
                // 查询去重
                try {
                    cursor = mWritableDatabase.query("CrashInfo",
                            null,
                            "md5" + EQUAL,
                            new String[]{md5},
                            null,
                            null,
                            null);
                    if (cursor != null && cursor.getCount() > 0)
                        return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Runs only after the duplicate check has closed its cursor; the column values
                // come from MailError.getContentValues.
                mWritableDatabase.insert("CrashInfo", null, error.getContentValues());
            }
        }
    }

    /**
     * Starts a session as running with ORIGINAL status and returns its row id, or -1 when no
     * handle is available or SQLiteDatabase.insert reports failure. That id is the sessionID later
     * passed to updateUsageHistoryEndTime and updateUsageHistoryAppState.
     */
    public synchronized long insertNewUsageHistory(long startTime, long endTime) {
        long id = -1;
        if (checkWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("startTime", startTime);
            values.put("endTime", endTime);
            values.put("appRunState", "running");
            values.put("uploadStatus", String.valueOf(Table.uploadStatus.ORIGINAL));
            id = mWritableDatabase.insert("UsageHistory", null, values);
        }
        return id;
    }

    /**
     * Stores one JSON event as ORIGINAL; eventDate holds DESUtil.getTodayTimestampString, not the
     * date string CountEvents uses, so readers must pass that same format.
     */
    public synchronized void insertType3Event(String name, String json, String account) {
        if (checkWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("eventName", name);
            values.put("eventJson", json);
            values.put("eventDate", DESUtil.getTodayTimestampString());
            values.put("uploadStatus", String.valueOf(Table.uploadStatus.ORIGINAL));
            mWritableDatabase.insert("Type3EventTable", null, values);
        }
    }

    /**
     * Inserts whatever columns UserClickEventInfo.getContentValues supplies; the status value, if
     * any, comes from that object.
     */
    public synchronized void insertUserClickEvent(UserClickEventInfo userClickEventInfo) {
        if (checkWritableDatabase()) {
            mWritableDatabase.insert("UserClickEvents",
                    null, userClickEventInfo.getContentValues());
        }
    }

    /**
     * Runs only when no database file exists and creates all five tables with the current columns,
     * so onUpgrade never runs for a fresh install.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        db.execSQL(CRASH_TAB);
        db.execSQL(USER_CLICK_EVENT_TABLE);
        db.execSQL(CREATE_USAGE_HISTORY_TABLE);
        db.execSQL(COUNT_EVENT_TABLE);
        db.execSQL(TYPE3_EVENT_TABLE);
    }

    /**
     * Overriding replaces SQLiteOpenHelper's default, which throws on a downgrade; here the schema
     * is left unchanged and the open goes on with the lower version number.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "Downgrade from v" + oldVersion + " to " + newVersion);
    }

    /**
     * Steps are cumulative and ordered: a database at version 2 runs every block from <3 to <8,
     * while one at version 6 runs only the <7 and <8 blocks. Column additions are guarded by
     * isColumnExist because ALTER TABLE ADD fails on an existing column. A CountEvents table
     * created by the <4 step already has account and uploadStatus, so the <5 and <8 checks skip
     * it.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "Upgrade from v" + oldVersion + " to " + newVersion);
        if (oldVersion < 3) {
            if (!isColumnExist(db, "UsageHistory", "appRunState")) {
                // Sessions that existed before this column get the default done, so they count as
                // finished rather than running.
                db.execSQL("alter table UsageHistory add appRunState text default done");
            }
        }
        if (oldVersion < 4) {
            // Uses the if-not-exists form, so running it against a database that already has the
            // table does nothing.
            db.execSQL(COUNT_EVENT_TABLE);
        }
        if (oldVersion < 5) {
            if (!isColumnExist(db, "CountEvents", "account")) {
                db.execSQL("alter table CountEvents add account text ");
            }
        }
        if (oldVersion < 6)
            db.execSQL(TYPE3_EVENT_TABLE);

        if (oldVersion < 7) {
            // Drops a table this schema no longer creates or reads; "if exists" keeps the step
            // harmless when it is absent.
            db.execSQL("drop table if exists CustomEvents");
        }

        // Adds the upload state to every table that lacks it, giving existing rows ORIGINAL so
        // they are treated as not yet sent.
        if (oldVersion < 8) {
            if (!isColumnExist(db, "CountEvents", "uploadStatus")) {
                db.execSQL("alter table CountEvents add uploadStatus text default " +
                        Table.uploadStatus.ORIGINAL);
            }
            if (!isColumnExist(db, "CrashInfo", "uploadStatus")) {
                db.execSQL("alter table CrashInfo add uploadStatus text default " +
                        Table.uploadStatus.ORIGINAL);
            }
            if (!isColumnExist(db, "Type3EventTable", "uploadStatus")) {
                db.execSQL("alter table Type3EventTable add uploadStatus text default " +
                        Table.uploadStatus.ORIGINAL);
            }
            if (!isColumnExist(db, "UsageHistory", "uploadStatus")) {
                db.execSQL("alter table UsageHistory add uploadStatus text default " +
                        Table.uploadStatus.ORIGINAL);
            }
            if (!isColumnExist(db, "UserClickEvents", "uploadStatus")) {
                db.execSQL("alter table UserClickEvents add uploadStatus text default " +
                        Table.uploadStatus.ORIGINAL);
            }
        }
    }

    /**
     * Sets every row not in UPLOADED state, so both STRUCTURED and ORIGINAL rows, to ORIGINAL in
     * all five tables. A batch marked STRUCTURED but never confirmed goes back to the pending
     * state.
     */
    public synchronized void updateAllNotUploadStatusAsNotOriginal() {
        if (checkWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("uploadStatus", String.valueOf(Table.uploadStatus.ORIGINAL));

            mWritableDatabase.update("UserClickEvents", values,
                    "uploadStatus" + NEQ,
                    new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
            mWritableDatabase.update("CrashInfo", values,
                    "uploadStatus" + NEQ,
                    new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
            mWritableDatabase.update("UsageHistory", values,
                    "uploadStatus" + NEQ,
                    new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
            mWritableDatabase.update("CountEvents", values,
                    "uploadStatus" + NEQ,
                    new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
            mWritableDatabase.update("Type3EventTable", values,
                    "uploadStatus" + NEQ,
                    new String[]{String.valueOf(Table.uploadStatus.UPLOADED)});
        }
    }

    /**
     * Switches every running session to done, which makes it eligible for the durations built by
     * getUsageHistoryList.
     */
    public synchronized void updateAllStatusAsDone() {
        if (checkWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("appRunState", "done");
            mWritableDatabase.update("UsageHistory", values,
                    "appRunState" + EQUAL, new String[]{"running"});
        }
    }

    /**
     * Promotes every STRUCTURED row in all five tables to UPLOADED; a later deleteTable call then
     * removes them.
     */
    public synchronized void updateAllStructuredDataAsUploaded() {
        if (checkWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("uploadStatus", String.valueOf(Table.uploadStatus.UPLOADED));

            mWritableDatabase.update("UserClickEvents", values,
                    "uploadStatus" + EQUAL,
                    new String[]{String.valueOf(Table.uploadStatus.STRUCTURED)});
            mWritableDatabase.update("CrashInfo", values,
                    "uploadStatus" + EQUAL,
                    new String[]{String.valueOf(Table.uploadStatus.STRUCTURED)});
            mWritableDatabase.update("UsageHistory", values,
                    "uploadStatus" + EQUAL,
                    new String[]{String.valueOf(Table.uploadStatus.STRUCTURED)});
            mWritableDatabase.update("CountEvents", values,
                    "uploadStatus" + EQUAL,
                    new String[]{String.valueOf(Table.uploadStatus.STRUCTURED)});
            mWritableDatabase.update("Type3EventTable", values,
                    "uploadStatus" + EQUAL,
                    new String[]{String.valueOf(Table.uploadStatus.STRUCTURED)});
        }
    }

    /**
     * Sets one session's state by row id; an id such as -1 from a failed insert matches no row and
     * changes nothing.
     */
    public synchronized void updateUsageHistoryAppState(long sessionID, String appRunState) {
        if (checkWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("appRunState", appRunState);
            mWritableDatabase.update("UsageHistory", values,
                    "_id" + EQUAL, new String[]{String.valueOf(sessionID)});
        }
    }

    /**
     * Records a session's end time by row id, which feeds the duration once the session is marked
     * done.
     */
    public synchronized void updateUsageHistoryEndTime(long sessionID, long endTime) {
        if (checkWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("endTime", endTime);
            mWritableDatabase.update("UsageHistory", values,
                    "_id" + EQUAL, new String[]{String.valueOf(sessionID)});
        }
    }
}
