/*
 * Reports monitoring events with a short text reason to the platform's android.util.IMonitor
 * service, which it reaches by reflection. The public helpers build a reason from an account
 * address, a message, an attachment or an exception, then pass it to sendEventToNewRadar. That
 * method asks needToSendOut whether the same event id and reason was seen recently. If the event
 * is not suppressed, it cuts the reason to 128 characters and calls sendEvent. The reflected
 * IMonitor handles and the duplicate record are static state shared by every caller, and the two
 * synchronized methods guard them with the class lock.
 */
package com.huawei.emailcommon.monitor;

import android.text.TextUtils;
import android.util.Pair;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.google.common.base.Objects;
import com.huawei.emailcommon.utility.HwUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class MonitorReporter {
    /**
     * Stays true until every reflective lookup in sendEvent has succeeded, so a failed lookup is
     * tried again on the next send.
     */
    private static boolean sIsFirstLoading = true;
    private static Class<?> clazzIMonitor = null;
    /**
     * Holds the stream of the most recent send and is reassigned on every call to sendEvent.
     */
    private static Object objEventStream = null;
    private static Method openEventStream = null;
    private static Method setParam = null;
    private static Method close = null;
    private static Method sendEventMethod = null;
    private static Class<?> clazzEventStream = null;

    /**
     * Keyed by the hash of the event id and the full reason. Each value holds the time of the last
     * occurrence in milliseconds and how many times the event has been seen since it was last
     * sent. The whole map is cleared once it holds more than 10000 keys.
     */
    private static Map<Integer, Pair<Long, Integer>> mAlarmsRecord = new ConcurrentHashMap<Integer, Pair<Long, Integer>>();

    /**
     * Formats as simple class name, arrow, message: an IOException with message "timeout" gives
     * "IOException->timeout", and a null message becomes "(no message)".
     */
    public static String exceptionToReson(Exception e) {
        if (e == null) {
            return "Exception null";
        }
        String sReason = "";

        String sEx = e.getClass().getSimpleName();
        String msg = e.getMessage();
        if (msg == null) {
            msg = "(no message)";
        }
        sReason = sEx + "->" + msg;

        return sReason;
    }

    private static boolean isDuplicateByTime(long lastHappenTime) {
        long currentTime = System.currentTimeMillis();
        // 1800000 ms is 30 minutes. The window is measured from the latest occurrence, sent or
        // suppressed, because needToSendOut refreshes the time on every call.
        return (currentTime - lastHappenTime) < 1800000L;
    }

    /**
     * Returns true for a first sighting, for a sighting more than 30 minutes after the previous
     * one, or once the count passes 100, and resets the record to count 1 in those cases. Traced
     * with repeats less than 30 minutes apart: the first call sends with count 1, the next 100
     * calls are suppressed as the count climbs to 101, and the call after that sees 101, sends and
     * starts over, so one event in 101 goes out.
     */
    private static synchronized boolean needToSendOut(int eventId, @Nonnull String reason) {
        if (mAlarmsRecord.size() > 10000) {
            LogUtils.d("MonitorReporter", "The record is up to maxM size,clear it to repeat.");
            // the list is too long
            // clear and re-fill it
            mAlarmsRecord.clear();
        }

        // The key is built from the untruncated reason, so two reasons that differ only past
        // character 128 are counted separately even though they send the same text.
        int key = Objects.hashCode(eventId, reason);
        LogUtils.d("MonitorReporter", "Put event record,key:" + key + ";value:" + System.currentTimeMillis());

        Pair<Long, Integer> lastHappen = mAlarmsRecord.get(key);
        if (lastHappen == null) {
            mAlarmsRecord.put(
                    key, new Pair<Long, Integer>(System.currentTimeMillis(), 1));
            return true;
        }

        long lastHappenTime = lastHappen.first;
        // check Condition 1
        if (!isDuplicateByTime(lastHappenTime)) {
            mAlarmsRecord.put(key, new Pair<Long, Integer>(
                    System.currentTimeMillis(), 1));
            return true;
        } else {
            // check Condition 2
            boolean existing = lastHappen.second <= 100;
            if (!existing) {
                mAlarmsRecord.put(key, new Pair<Long, Integer>(
                        System.currentTimeMillis(), 1));
                return true;
            } else {
                int value = lastHappen.second;

                mAlarmsRecord.put(key, new Pair<Long, Integer>(
                        System.currentTimeMillis(), ++value));
            }
            return false;
        }
    }

    public static void sendEventWithAccountAndException(int eventId, Account emailAccount, String reasonMsg, Exception e) {
        String sReason = composeReason(emailAccount, reasonMsg, e);
        sendEventToNewRadar(eventId, sReason);
    }

    /**
     * Builds the address, then "|" and the reason message if one is given, then the exception text
     * with no separator. With a null account, reason "login" and an IOException "timeout", the
     * result is "Account null|loginIOException->timeout". The address goes through
     * HwUtils.convertAddress before it is appended.
     */
    public static String composeReason(Account account, String reasonMsg, Exception e) {
        StringBuffer sb = new StringBuffer();
        if (account != null) {
            sb.append(HwUtils.convertAddress(account.getEmailAddress()));
        } else {
            sb.append("Account null");
        }

        if (reasonMsg != null) {
            sb.append("|");
            sb.append(reasonMsg);
        }

        if (e != null) {
            sb.append(exceptionToReson(e));
        }
        return sb.toString();
    }

    public static void migrateMonitorFromAutoUpload(int sceneDef, String extra) {
        LogUtils.d("MonitorReporter", "migrateMonitorFromAutoUploadIfNeeded->sceneDef:" + sceneDef);

        // Maps the scene codes 1, 4, 3 and 5 to four event ids; any other code is only logged and
        // nothing is sent.
        switch (sceneDef) {
            case 1:
                sendEventToNewRadar(907009004, extra);
                break;
            case 4:
                sendEventToNewRadar(907009001, extra);
                break;
            case 3:
                sendEventToNewRadar(907009002, extra);
                break;
            case 5:
                sendEventToNewRadar(907009003, extra);
                break;
            default:
                LogUtils.w("MonitorReporter", "Unexpected bugtype,please check input sceneDef in LogUtils.autoUpload");
                break;
        }
    }

    /**
     * Callers must pass a non-null reason, because needToSendOut hashes it and its length is read
     * here. Only reasons that pass the duplicate check are sent, cut to their first 128
     * characters.
     */
    protected static void sendEventToNewRadar(int eventId, @Nonnull String reason) {
        if (needToSendOut(eventId, reason)) {
            sendEvent(eventId, (reason.length() > 128 ? reason.substring(0,
                    128) : reason));
        }
    }

    private static synchronized void sendEvent(int eventId, String sReason) {
        try {
            // Resolve the IMonitor API by reflection on first use
            if (sIsFirstLoading) {
                // Looks up the IMonitor class with its static openEventStream(int) and
                // sendEvent(EventStream), and the stream's setParam(short, String) and close().
                // Any missing one throws, is logged below, and leaves sIsFirstLoading true.
                clazzIMonitor = Class.forName("android.util.IMonitor");
                openEventStream = clazzIMonitor.getMethod("openEventStream", int.class);
                clazzEventStream = Class.forName("android.util.IMonitor$EventStream");
                setParam = clazzEventStream.getMethod("setParam", short.class, String.class);
                close = clazzEventStream.getMethod("close");
                sendEventMethod = clazzIMonitor.getMethod("sendEvent", clazzEventStream);
                sIsFirstLoading = false;
            }

            // Opens a stream for the event id, sets parameter 0 to a fixed code and parameter 1 to
            // the reason, sends it statically and closes the stream. A false or null result from
            // sendEvent is only logged.
            if (openEventStream != null && setParam != null && close != null && sendEventMethod != null) {
                LogUtils.d("MonitorReporter", "sendEvent->eventId:" + eventId + ";reason:" + sReason);
                objEventStream = openEventStream.invoke(null, eventId);
                setParam.invoke(objEventStream, (short) 0, String.valueOf(3100028));
                setParam.invoke(objEventStream, (short) 1, sReason);
                Boolean bSuc = (Boolean) sendEventMethod.invoke(null, objEventStream);
                if (bSuc == null || !bSuc) {
                    LogUtils.w("MonitorReporter", "sendEventMethod->failed!");
                }
                close.invoke(objEventStream);
            }
        } catch (ClassNotFoundException ex) {
            LogUtils.e("MonitorReporter", "sendEvent ClassNotFoundException, ex:", ex);
        } catch (NoSuchMethodException ex) {
            LogUtils.e("MonitorReporter", "sendEvent NoSuchMethodException, ex:", ex);
        } catch (InvocationTargetException ex) {
            LogUtils.e("MonitorReporter", "sendEvent InvocationTargetException, ex:", ex);
        } catch (IllegalAccessException ex) {
            LogUtils.e("MonitorReporter", "sendEvent IllegalAccessException, ex:", ex);
        }
    }

    /**
     * The reason is the message info, a "|" and the exception text. An empty message info or
     * "Exception null" still make a non-null reason.
     */
    public static void sendEventWithMessageAndException(int eventId, MimeMessage message, Exception e) {
        String messageInfo = getMessageInfo(message);
        String exceptionReson = exceptionToReson(e);
        sendEventToNewRadar(eventId, messageInfo + "|" + exceptionReson);
    }

    /**
     * Null or empty error text is dropped instead of being reported.
     */
    public static void reportEmailSyncError(String errorInfo) {
        if (!TextUtils.isEmpty(errorInfo)) {
            sendEventToNewRadar(907009005, errorInfo);
        }
    }

    /**
     * Joins the converted address or "Account null", the exception type and message or "Exception
     * null", and a non-empty reason, with underscores between them.
     */
    public static void reportEmailWithAddressAndException(int eventId, String reasonMsg, MessagingException e, String account) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(account)) {
            sb.append(HwUtils.convertAddress(account));
        } else {
            sb.append("Account null");
        }

        if (e != null) {
            sb.append("_");
            sb.append(e.getExceptionType());
            sb.append("_");
            sb.append(e.getMessage());
        } else {
            sb.append("_");
            sb.append("Exception null");
        }

        if (!TextUtils.isEmpty(reasonMsg)) {
            sb.append("_");
            sb.append(reasonMsg);
        }
        sendEventToNewRadar(eventId, sb.toString());
    }

    /**
     * Returns an empty string for a null message. If reading the subject throws a
     * RuntimeException, the subject stays null and is written as "null"; the server id and folder
     * name are still appended.
     */
    private static String getMessageInfo(MimeMessage message) {
        StringBuilder sb = new StringBuilder();
        String subject = null;

        if (message != null) {
            try {
                subject = HwUtils.getStringHead(message.getSubject());
            } catch (RuntimeException e1) {
                LogUtils.e("MonitorReporter", "MessagingException " + e1.toString());
            }

            sb.append("Message subject:");
            sb.append(subject);
            sb.append(";serverID:");
            sb.append(message.getUid());
            sb.append(";folderName:");
            sb.append(message.getFolder().toString());
        }
        return sb.toString();
    }

    /**
     * Reports the head of the file name as returned by HwUtils.getStringHead, with the size and
     * MIME type, or a fixed text for a null attachment.
     */
    protected static String getAttachmentInfo(EmailContent.Attachment att) {
        if (att != null) {
            return "Attachment->fileName:" + HwUtils.getStringHead(att.mFileName) + ";fileSize:" +
                    att.mSize + ";mimeType:" + att.mMimeType;
        }
        return "Attchment info null";
    }

}
