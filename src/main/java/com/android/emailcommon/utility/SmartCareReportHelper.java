/*
 * Measures one email session per thread and reports it to an optional system service through
 * reflection. A start call stores a record keyed by the current thread id in a shared map, and the
 * matching end call on the same thread removes it, fills in timing and flags, and for session
 * types 1 and 2 also throughput, then hands it to a background thread. Recording is skipped unless
 * the sys.email.smartcare.sample.open system property reads true. The platform classes are looked
 * up by name once in the static block; if the info class is absent, the report is only logged.
 */
package com.android.emailcommon.utility;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class SmartCareReportHelper {

    /**
     * SimpleDateFormat is not thread-safe, so getFormatDateTime locks on each formatter while
     * formatting.
     */
    private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat sTimeFormatter = new SimpleDateFormat("HHmmss");

    /**
     * Keyed by thread id; every read and write goes through the synchronized accessors below,
     * which lock on the class.
     */
    private static Map<Integer, EmailData> sDataMap = new HashMap<Integer, EmailData>();

    /**
     * One session's measurements, copied field by field into the reflected info object in
     * getEmailInfo. startTime and endTime are epoch milliseconds; the date and time fields hold
     * yyyyMMdd and HHmmss digits parsed as ints.
     */
    private static class EmailData {
        public int session_start_date;
        public int session_start_time;
        public int session_end_time;
        public long startTime;
        public long endTime;
        public String emailAppName;
        public int latency;
        public byte sessionType;
        public byte successFlag;
        public byte abnormalDroppingFlag;
        public String hostName;
        // kind of received data, default -1
        public byte protocolType = -1;
        // email Throuput size = (byte)/(latency/1000)
        public int emailThrouput = 0;
    }

    private static Class<?> sEmcomManagerEx;
    private static Method sMethodNotifyEmailData;

    private static Class<?> sEmailInfo;

    private static Class<?> sSystemProperties;
    private static Method sMethodGetBoolean;

    static {
        try {
            sSystemProperties = Class.forName("android.os.SystemProperties");
        } catch (Exception e) {
            LogUtils.w("SmartCareReportHelper", "Get SystemProperties class failed->", e);
        }

        sMethodGetBoolean = HwUtils.getMethod(sSystemProperties, "getBoolean", String.class, boolean.class);

        try {
            sEmcomManagerEx = Class.forName("com.huawei.android.emcom.EmcomManagerEx");
        } catch (Exception e) {
            LogUtils.w("SmartCareReportHelper", "Get EmcomManagerEx class failed->", e);
        }

        try {
            sEmailInfo = Class.forName("android.emcom.EmailInfo");
        } catch (Exception e) {
            LogUtils.w("SmartCareReportHelper", "Get EmailInfo class failed->", e);
        }

        sMethodNotifyEmailData = HwUtils.getMethod(sEmcomManagerEx, "notifyEmailData", Object.class);
    }

    /**
     * Starts a record only when sampling is on and sessionType is 0 to 2; a second start on the
     * same thread replaces any unfinished record.
     */
    public static void startRecordEmailData(byte sessionType, String hostName, boolean isEAS, byte protocolType) {
        if (!isSampleWindowOpen()) {
            LogUtils.d("SmartCareReportHelper", "startRecordEmailData, sample window not open");
            return;
        }

        if (!isLegalInput(sessionType)) {
            LogUtils.d("SmartCareReportHelper", "startRecordEmailData failed, ilegal input  sessionType = " + sessionType);
            return;
        }
        EmailData emailData = new EmailData();
        // should notice which is mail app in different APP
        emailData.emailAppName = (isEAS) ? "com.android.exchange" : "com.android.email";
        emailData.sessionType = sessionType;
        emailData.startTime = System.currentTimeMillis();
        emailData.hostName = hostName;
        emailData.session_start_date = getFormatDateTime(sDateFormatter, emailData.startTime);
        emailData.session_start_time = getFormatDateTime(sTimeFormatter, emailData.startTime);
        emailData.protocolType = protocolType;
        int tid = android.os.Process.myTid();
        setEmailData(tid, emailData);
    }

    private synchronized static EmailData getEmailData(int key) {
        return sDataMap.get(key);
    }

    private synchronized static void setEmailData(int key, EmailData emailData) {
        sDataMap.put(key, emailData);
    }

    private synchronized static void removeEmailData(int key) {
        sDataMap.remove(key);
    }

    /**
     * Resets the start time of the current thread's open record to now, so the later latency
     * counts only time after this call; it does nothing without a valid open record and does not
     * check sampling.
     */
    public static void startRecordReceiveBodyForPop3(byte sessionType) {
        int tid = android.os.Process.myTid();
        if (!isLegalInput(sessionType)) {
            LogUtils.d("SmartCareReportHelper", "startRecordReceiveBodyForPop3 failed, illegal input  sessionType = " + sessionType);
            return;
        }
        EmailData emailData = getEmailData(tid);
        if (!isLegalEmailData(emailData)) {
            LogUtils.d("SmartCareReportHelper", "startRecordReceiveBodyForPop3 failed, illegal emailData");
            return;
        }
        emailData.startTime = System.currentTimeMillis();
    }

    /**
     * Closes the current thread's record and reports it. The record is removed before validation,
     * so an invalid record or a repeated end discards it; an illegal sessionType returns early and
     * leaves the record in the map.
     */
    public static void endRecordEmailData(byte sessionType, byte successFlag, byte abnormalDroppingFlag, int totalLength) {
        int tid = android.os.Process.myTid();
        if (!isSampleWindowOpen()) {
            removeEmailData(tid);
            LogUtils.d("SmartCareReportHelper", "endRecordEmailData, sample window not open");
            return;
        }
        if (!isLegalInput(sessionType)) {
            LogUtils.d("SmartCareReportHelper", "EndRecordEmailData failed, illegal input  sessionType = " + sessionType);
            return;
        }
        EmailData emailData = getEmailData(tid);
        removeEmailData(tid);
        if (!isLegalEmailData(emailData)) {
            LogUtils.d("SmartCareReportHelper", "EndRecordEmailData failed, illegal emailData");
            return;
        }
        emailData.endTime = System.currentTimeMillis();
        emailData.session_end_time = getFormatDateTime(sTimeFormatter, emailData.endTime);
        // Wall-clock difference in milliseconds, truncated to int.
        emailData.latency = (int) (emailData.endTime - emailData.startTime);
        emailData.successFlag = successFlag;
        emailData.abnormalDroppingFlag = abnormalDroppingFlag;

        // session types 1 and 2 also report the throughput
        if (sessionType != 1 && sessionType != 2) {
            notifyEmailData(emailData);
            return;
        }

        // Types 1 and 2 are reported only with a positive length and latency; the three-argument
        // overload passes 0, so for these types it never reports.
        if (totalLength <= 0 || emailData.latency <= 0) {
            LogUtils.d("SmartCareReportHelper",
                    "(SESSION_TYPE_SYNC || SESSION_TYPE_SEND)-->(totalLength <= 0 or emailData.latency <= 0) ,direct return");
            return;
        }
        // emailThrouput = data size(totalLength) / (latencytime (ms) / 1000)
        emailData.emailThrouput = (int) ((totalLength * 1.0f) / ((emailData.latency * 1.0f) / 1000));
        // Worked example of the throughput above: 4000 bytes over a latency of 2000 ms gives 4000
        // / (2000 / 1000) = 2000 bytes per second, stored as an int.
        LogUtils.d("SmartCareReportHelper", "sessionType : " + sessionType + " emailData.latency = " + emailData.latency
                + "ms emailThrouput = " + emailData.emailThrouput + " byte/s emailDate.body.length = " + totalLength
                + " byte  --> emailData.protocolType = " + emailData.protocolType);
        notifyEmailData(emailData);
    }

    public static void endRecordEmailData(byte sessionType, byte successFlag, byte abnormalDroppingFlag) {
        endRecordEmailData(sessionType, successFlag, abnormalDroppingFlag, 0);
    }

    /**
     * A valid open record has a positive startTime and an endTime still 0; a record already ended,
     * or no record at all, fails.
     */
    private static boolean isLegalEmailData(EmailData emailData) {
        if (emailData == null || emailData.startTime <= 0 || emailData.endTime != 0) {
            LogUtils.d("SmartCareReportHelper", "not legal EmailData-> emailData = " + emailData);
            return false;
        }

        return true;
    }

    /**
     * Formats the time with the given pattern and parses the digits as an int, returning -1 if
     * either step throws. With HHmmss, 09:05:07 gives "090507" and so 90507, losing the leading
     * zero.
     */
    private static int getFormatDateTime(DateFormat dateFormat, long timeMillis) {
        int formatTime = -1;
        try {
            Date curDate = new Date(timeMillis);
            String formatStr;
            synchronized (dateFormat) {
                formatStr = dateFormat.format(curDate);
            }
            formatTime = Integer.parseInt(formatStr);
        } catch (Exception ex) {
            LogUtils.w("SmartCareReportHelper", "getFormatDateTime->ex:", ex);
        }
        return formatTime;
    }

    private static boolean isLegalInput(byte sessionType) {
        // Only session types 0, 1 and 2 are accepted; every other byte value, negatives included,
        // is rejected.
        if (sessionType < 0 || sessionType > 2) {
            return false;
        }

        return true;
    }

    /**
     * Builds and sends the report on a new thread for each call, so the caller does not wait on
     * the reflection or the service call.
     */
    private static void notifyEmailData(final EmailData emailData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object emailInfo = getEmailInfo(emailData);
                if (emailInfo != null) {
                    // Invokes the reflected notifyEmailData method, passing the class object
                    // loaded in the static block as the target.
                    HwUtils.invoke(sMethodNotifyEmailData, sEmcomManagerEx, emailInfo);
                } else {
                    LogUtils.w("SmartCareReportHelper", "notifyEmailData failed with null emailInfo");
                }
            }
        }).start();
    }

    /**
     * Creates the info object through its no-argument constructor and copies each field by name. A
     * missing class, a failed constructor or a failed assignment returns null, while a field name
     * found nowhere is simply skipped.
     */
    private static Object getEmailInfo(EmailData emailData) {
        try {
            Object emailInfo = sEmailInfo.newInstance();
            set(emailInfo, "appName", emailData.emailAppName);
            set(emailInfo, "type", emailData.sessionType);
            set(emailInfo, "latency", emailData.latency);
            set(emailInfo, "successFlag", emailData.successFlag);
            set(emailInfo, "abnormalDroppingFlag", emailData.abnormalDroppingFlag);
            set(emailInfo, "hostName", emailData.hostName);
            set(emailInfo, "emailStartDate", emailData.session_start_date);
            set(emailInfo, "emailStartTime", emailData.session_start_time);
            set(emailInfo, "emailEndTime", emailData.session_end_time);
            set(emailInfo, "protocolType", emailData.protocolType);
            set(emailInfo, "emailThrouput", emailData.emailThrouput);
            return emailInfo;
        } catch (Exception e) {
            LogUtils.w("SmartCareReportHelper", "getEmailInfo  failed->", e);
        }
        return null;
    }

    /**
     * Searches the object's class, then each superclass, for a declared field with this name and
     * assigns it past access checks. Returns false for a null object or a name found nowhere; any
     * other reflection error is logged and rethrown as IllegalStateException.
     */
    private static boolean set(Object object, String fieldName, Object fieldValue) {
        if (object == null) {
            return false;
        }
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, fieldValue);
                return true;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                LogUtils.w("SmartCareReportHelper", "set field failed-> field = " + fieldName, e);
                throw new IllegalStateException(e);
            }
        }

        LogUtils.d("SmartCareReportHelper", "set field failed-> field = " + fieldName);
        return false;
    }

    /**
     * Reads the boolean system property through the reflected getBoolean with a default of false;
     * any result that is not a Boolean also counts as closed.
     */
    private static boolean isSampleWindowOpen() {
        Object isSampleWindowOpen = HwUtils.invoke(sMethodGetBoolean, sSystemProperties, "sys.email.smartcare.sample.open", false);
        if (isSampleWindowOpen instanceof Boolean) {
            return (Boolean) isSampleWindowOpen;
        }

        return false;
    }
}
