/*
 * Times named intervals and counts the database operations inside them, logging
 * semicolon-separated key:value lines through LogUtils.e. pStart stores a start time and a
 * snapshot of the database counter under a name, then logs a start mark. pEnd or pLog later look
 * that name up and compute elapsed time and counter difference. They append any values added by
 * pData or pDataAdd, then log a result line and an end mark. Every public call except pStatus is a
 * no-op until enablePerformanceLog runs. Most access to the shared map and counter goes through
 * one ReentrantLock.
 */
package com.velberia.email.logger;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class PerformanceLogger {
    private static final String COST_UNIT = "ms";
    private static final String PERFORMANCE_LOG_TAG = "PerformanceData";
    private static final String PERFORMANCE_LOG_TAG_MARK = "PerformanceDataMark";
    private static final String P_ITEM_APPLY_DB_COUNT = "apply_db_count";
    private static final String P_PARAM_COST = "time";
    private static final String P_PARAM_DB_OPER_COUNT = "db_oper_count";
    private static final String P_PARAM_END_DESC = "end_point";
    private static final String P_PARAM_EVENT_NAME = "name";
    private static final String P_PARAM_EVENT_TYPE = "type";
    private static final String P_PARAM_START_DESC = "start_point";
    private static final String SEP_PARAM = ";";
    private static final String SEP_VALUE = ":";
    /**
     * Only enablePerformanceLog writes this, and only sets it to true, so logging stays on once
     * enabled.
     */
    private static boolean sEnabledPerformanceLog = false;
    /**
     * Total pDbOper calls made while enabled. Each measurement keeps a snapshot and reports the
     * difference.
     */
    private static long dbOperCounter = 0;
    private static Lock sPerformanceLogLock = new ReentrantLock();
    /**
     * Keyed by measurement name. Starting a name again replaces its entry, resetting start time,
     * counter snapshot and collected data.
     */
    private static Map<String, WatchInfoItem> sWatchInfoItemMap = new HashMap<>();

    /**
     * The field initializers capture the time and counter at construction. pStart builds the item
     * under the lock, so its snapshot equals the counter logged in the start mark.
     */
    private static class WatchInfoItem {
        /**
         * elapsedRealtime is monotonic, so the cost is not affected by wall-clock changes, unlike
         * the currentTimeMillis stamp in pCreateLog.
         */
        long start = SystemClock.elapsedRealtime();
        long dbOperCount = PerformanceLogger.dbOperCounter;
        Map<String, Object> paramMap = new HashMap<>();
        String desc;
        String tag;

        WatchInfoItem(String desc, String tag) {
            this.desc = desc;
            this.tag = tag;
        }
    }

    static void enablePerformanceLog() {
        sEnabledPerformanceLog = true;
    }

    static void pStart(String name) {
        pStart(name, null, null);
    }

    static void pStart(String name, String tag) {
        pStart(name, tag, null);
    }

    /**
     * Example: pStart("load", "mail", null) with the counter at 5 stores an item and logs
     * name:mail;type:start_point;time:<now>;db_oper_count:5; to the mark tag. The mark line
     * carries the tag, not the name.
     */
    static void pStart(String name, String tag, String desc) {
        if (!sEnabledPerformanceLog) {
            return;
        }
        sPerformanceLogLock.lock();
        try {
            sWatchInfoItemMap.put(name, new WatchInfoItem(desc, tag));
            String logMessage = pCreateLog(tag, dbOperCounter, true);
            LogUtils.e(PERFORMANCE_LOG_TAG_MARK, logMessage, new Object[0]);
        } finally {
            sPerformanceLogLock.unlock();
        }
    }

    static void pEnd(String name) {
        pEnd(name, null, null);
    }

    static void pEnd(String name, String desc) {
        pEnd(name, null, desc);
    }

    /**
     * Logs and then deletes the entry. The tag argument is not read by pLog, which prints the tag
     * stored at start.
     */
    static void pEnd(String name, String tag, String desc) {
        pLog(name, tag, desc, true);
    }

    static void pLog(String name, String tag) {
        pLog(name, tag, null);
    }

    static void pLog(String name, String tag, String desc) {
        pLog(name, tag, desc, false);
    }

    /**
     * With delete false this reports an intermediate split and keeps the entry, so the time and
     * counter keep running from the original start.
     */
    static void pLog(String name, String tag, String desc, boolean delete) {
        if (!sEnabledPerformanceLog) {
            return;
        }
        // The time is read before taking the lock so that waiting on the lock is not counted in
        // cost.
        long end = SystemClock.elapsedRealtime();
        sPerformanceLogLock.lock();
        try {
            WatchInfoItem watchInfoItem = sWatchInfoItemMap.get(name);
            if (watchInfoItem != null) {
                // Example: started at 1000 with the counter at 4 and ended at 1250 with it at 7
                // gives cost 250 and dbOperCount 3.
                long cost = end - watchInfoItem.start;
                long dbOperCount = dbOperCounter - watchInfoItem.dbOperCount;
                // The line looks like
                // mail;start_point:open;end_point:done;time:250ms;db_oper_count:3, followed by
                // ;key:value for each collected entry in HashMap iteration order.
                StringBuilder sb = new StringBuilder(watchInfoItem.tag + SEP_PARAM);
                if (!TextUtils.isEmpty(watchInfoItem.desc)) {
                    sb.append(P_PARAM_START_DESC).append(SEP_VALUE).append(watchInfoItem.desc).append(SEP_PARAM);
                }
                if (!TextUtils.isEmpty(desc)) {
                    sb.append(P_PARAM_END_DESC).append(SEP_VALUE).append(desc).append(SEP_PARAM);
                }
                sb.append(P_PARAM_COST).append(SEP_VALUE).append(cost).append(COST_UNIT).append(SEP_PARAM);
                sb.append(P_PARAM_DB_OPER_COUNT).append(SEP_VALUE).append(dbOperCount);
                if (watchInfoItem.paramMap != null) {
                    for (String key : watchInfoItem.paramMap.keySet()) {
                        Object value = watchInfoItem.paramMap.get(key);
                        sb.append(SEP_PARAM).append(key).append(SEP_VALUE).append(value);
                    }
                }
                LogUtils.e(PERFORMANCE_LOG_TAG, sb.toString(), new Object[0]);
                String logMessage = pCreateLog(watchInfoItem.tag, dbOperCounter, false);
                LogUtils.e(PERFORMANCE_LOG_TAG_MARK, logMessage, new Object[0]);
                if (delete) {
                    sWatchInfoItemMap.remove(name);
                }
            }
        } finally {
            sPerformanceLogLock.unlock();
        }
    }

    /**
     * Builds a mark line whose type is start_point or end_point depending on start. The time is
     * wall-clock milliseconds, and the line always ends with a semicolon.
     */
    static String pCreateLog(String name, long dbOperCount, boolean start) {
        StringBuilder sb = new StringBuilder();
        sb.append(P_PARAM_EVENT_NAME).append(SEP_VALUE).append(name).append(SEP_PARAM);
        sb.append(P_PARAM_EVENT_TYPE).append(SEP_VALUE);
        if (start) {
            sb.append(P_PARAM_START_DESC);
        } else {
            sb.append(P_PARAM_END_DESC);
        }
        sb.append(SEP_PARAM).append(P_PARAM_COST).append(SEP_VALUE).append(System.currentTimeMillis()).append(SEP_PARAM);
        sb.append(P_PARAM_DB_OPER_COUNT).append(SEP_VALUE).append(dbOperCount).append(SEP_PARAM);
        return sb.toString();
    }

    /**
     * Logs a mark named apply_db_count with the current counter. Unlike the other entry points it
     * does not check sEnabledPerformanceLog.
     */
    static void pStatus() {
        String logMessage = pCreateLog(P_ITEM_APPLY_DB_COUNT, dbOperCounter, false);
        LogUtils.e(PERFORMANCE_LOG_TAG_MARK, logMessage, new Object[0]);
    }

    static void pData(String name, String key, Object data) {
        if (!sEnabledPerformanceLog) {
            return;
        }
        sPerformanceLogLock.lock();
        try {
            WatchInfoItem watchInfoItem = sWatchInfoItemMap.get(name);
            if (watchInfoItem != null) {
                watchInfoItem.paramMap.put(key, data);
            }
        } finally {
            sPerformanceLogLock.unlock();
        }
    }

    /**
     * A missing key starts at delta, and an existing Integer is increased by it. Example: delta 2
     * then 3 leaves 5. Sums follow Java int overflow.
     */
    static void pDataAdd(String name, String key, int delta) {
        if (!sEnabledPerformanceLog) {
            return;
        }
        sPerformanceLogLock.lock();
        try {
            WatchInfoItem watchInfoItem = sWatchInfoItemMap.get(name);
            if (watchInfoItem != null) {
                Object value = watchInfoItem.paramMap.get(key);
                if (value == null) {
                    watchInfoItem.paramMap.put(key, Integer.valueOf(delta));
                } else if (value instanceof Integer) {
                    watchInfoItem.paramMap.put(key, Integer.valueOf(((Integer) value).intValue() + delta));
                }
            }
        } finally {
            sPerformanceLogLock.unlock();
        }
    }

    /**
     * Keeps the entry and its start time and only empties the collected values.
     */
    static void pClearData(String name) {
        if (!sEnabledPerformanceLog) {
            return;
        }
        WatchInfoItem watchInfoItem = sWatchInfoItemMap.get(name);
        if (watchInfoItem != null) {
            watchInfoItem.paramMap.clear();
        }
    }

    /**
     * operType is not read. Each call while enabled adds exactly one.
     */
    static void pDbOper(int operType) {
        if (!sEnabledPerformanceLog) {
            return;
        }
        sPerformanceLogLock.lock();
        try {
            dbOperCounter++;
        } finally {
            sPerformanceLogLock.unlock();
        }
    }
}
