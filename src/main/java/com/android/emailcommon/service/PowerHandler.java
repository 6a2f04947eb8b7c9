package com.android.emailcommon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.utils.AlarmUtils;
import com.android.email.service.ServiceController;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.EmailLogging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.sync.SyncThread;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that manages alarms, wake locks and wifi locks for the Email Service.
 *
 * The ServiceController uses the id -1; sync threads use their thread id.
 */
public class PowerHandler {
    /**
     * Reserved id for the ServiceController. It is also the default of the thread-id extra, so an
     * alarm intent without the extra is handled as a ServiceController alarm.
     */
    private static final long SERVICE_CONTROLLER_ID = -1;
    private static final String SERVICE_CONTROLLER_NAME = "ServiceController";


    /**
     * The maps are static and keyed by thread or mailbox id. mWakeLocks holds the acquire time in
     * ms; mWakeLocksHistory holds total ms held by ids that have since released.
     */
    private static final HashMap<Long, Long> mWakeLocks = new HashMap<>();
    private static final HashMap<Long, Long> mWakeLocksHistory = new HashMap<Long, Long>();
    private static final HashMap<Long, PendingIntent> mPendingIntents = new HashMap<>();
    private static final Map<Long, SyncThread> mSleepingThreads =
            Collections.synchronizedMap(new HashMap<Long, SyncThread>());
    private static final HashMap<Long, Boolean> mWifiLocks = new HashMap<Long, Boolean>();

    public final static String EXTRA_THREAD_ID = "thread_id";

    private static PowerHandler INSTANCE;

    private static String TAG = "???";  // we set this going into the constructor


    // Our private wake lock
    private PowerManager.WakeLock mWakeLock = null;

    private WifiManager.WifiLock mWifiLock = null;
    private final Context mContext;
    private final PowerManager mPowerManager;
    private final AlarmManager mAlarmManager;
    private final WifiManager mWifiManager;
    /**
     * Only dump() reads this, to report uptime.
     */
    private final long mStartTime = System.currentTimeMillis();

    private PowerHandler(final Context context, final String tag) {
        mContext = context;
        TAG = "PowerHandler [" + tag + "]";
        mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The context and tag from the first call are kept; later tags are ignored. TAG is static, so
     * the static alarm paths log "???" until the first instance exists.
     */
    public static synchronized PowerHandler getInstance(Context context, String tag) {
        if (INSTANCE == null) {
            INSTANCE = new PowerHandler(context, tag);
        }
        return INSTANCE;
    }

    // Wakes the sleeping thread with the given id, if there is one
    public static void handleAlarm(long threadId) {
        SyncThread thread = mSleepingThreads.get(threadId);
        if (thread != null) {
            if (Logging.isLogging()) {
                Logging.log(TAG, "Waking up thread " + threadId);
            }
            thread.wakeup();
        }
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        public AlarmReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // onReceive returns at once; the lookup and dispatch run on EmailAsyncTask.
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    long threadId = intent.getLongExtra(EXTRA_THREAD_ID, -1);

                    // Special handling for alarm for ServiceController
                    if (threadId == SERVICE_CONTROLLER_ID) {
                        Logging.warn(TAG, "Alarm: Waking up ServiceController");
                        ServiceController.kick("alarm");
                        return;
                    }

                    // See if this is a waiting thread.  If so, wake it
                    SyncThread thread = mSleepingThreads.get(threadId);
                    if (thread != null) {
                        Logging.warn(TAG, "Alarm: Waking up " + threadId);
                        thread.wakeup();
                    } else {
                        // See if it's a Remote EAS Service
                        Mailbox m = Mailbox.restoreMailboxWithId(context, threadId);
                        if (m != null) {
                            Intent remoteEasService = EmailServiceUtils.getRemoteIntentForAccount(context, m.mAccountKey);
                            if (remoteEasService != null) {
                                remoteEasService.putExtra(EXTRA_THREAD_ID, threadId);
                                context.startService(remoteEasService);
                                Logging.warn(TAG, "Alarm: Sending remote intent for " + threadId);
                            }
                        }
                    }
                }
            });
        }
    }

    // Call this when acquiring the wake lock
    public void acquireWakeLock(long mailboxId) {
        acquireWakeLock(mailboxId, true);
    }

    public void acquireWakeLock(long mailboxId, boolean warn) {
        // The map's monitor also guards mWakeLock. One partial wake lock is shared: it is created
        // for the first id and released when the last id leaves. An id counts once however often
        // it acquires, so one release frees it.
        synchronized (mWakeLocks) {
            if (mailboxId != SERVICE_CONTROLLER_ID) {
                Logging.protocol(TAG, "acquireWakeLock: ", alarmOwner(mailboxId));
            }
            Long lock = mWakeLocks.get(mailboxId);
            if (lock == null) {
                // If we're empty, make our lock
                if (mWakeLock == null) {
                    mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    mWakeLock.acquire();
                    Logging.protocol(TAG, "+WAKE LOCK ACQUIRED");
                }
                // Note that we're holding this lock
                mWakeLocks.put(mailboxId, System.currentTimeMillis());
            } else if (warn) {
                Logging.protocol(TAG, "acquireWakeLock, already held:" + alarmOwner(mailboxId));
            }
        }
    }

    // Call this when releasing the wake lock
    public void releaseWakeLock(long mailboxId) {
        synchronized (mWakeLocks) {
            if (mailboxId != SERVICE_CONTROLLER_ID) {
                Logging.protocol(TAG, "releaseWakeLock: ", alarmOwner(mailboxId));
            }
            Long l = mWakeLocks.get(mailboxId);
            if (l != null) {
                Long wlTime = mWakeLocks.remove(mailboxId);
                Long historicalTime = mWakeLocksHistory.get(mailboxId);
                if (historicalTime == null) historicalTime = 0L;
                // Durations add up per id. For example, holds of 3000 ms and then 2000 ms give a
                // history of 5000 ms.
                mWakeLocksHistory.put(mailboxId,
                        historicalTime + (System.currentTimeMillis() - wlTime));
                // If we're empty, kill our lock
                if (mWakeLocks.isEmpty()) {
                    // Invariant: mWakeLock is non-null whenever mWakeLocks is non-empty.
                    if (mWakeLock == null) {
                        throw new IllegalStateException("mWakeLock is null, but map is empty?");
                    }
                    mWakeLock.release();
                    mWakeLock = null;
                    Logging.protocol(TAG, "+WAKE LOCK RELEASED");
                }
            } else {
                Logging.protocol(TAG, "releaseWakeLock, not held: " + alarmOwner(mailboxId));
            }
        }
    }

    private String alarmOwner(long mailboxId) {
        String name;
        // Same value as SERVICE_CONTROLLER_ID. For other ids this queries the provider while the
        // caller holds its lock.
        if (mailboxId == -1) {
            name = "ServiceController";
        } else {
            name = Long.toString(mailboxId);
            Mailbox box = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            if (box != null) {
                Account acct = Account.restoreAccountWithId(mContext, box.mAccountKey);
                // The raw id stays as the name if the mailbox or its account no longer exists.
                if (acct != null) {
                    name = EmailLogging.mailboxName(mContext, box.mId, box.mAccountKey);
                }
            }
            name = "Mailbox " + name;
        }
        return name;
    }

    // Alarm handling
    public void clearAlarm(SyncThread thread) {
        long threadId;
        // A null thread stands for the ServiceController.
        if (thread == null) {
            threadId = SERVICE_CONTROLLER_ID;
        } else {
            threadId = thread.getId();
        }
        clearAlarm(threadId);
    }

    public void clearAlarm(long mailboxId) {
        synchronized (mPendingIntents) {
            PendingIntent pi = mPendingIntents.get(mailboxId);
            // Does nothing when no alarm is pending for the id.
            if (pi != null) {
                mAlarmManager.cancel(pi);
                mPendingIntents.remove(mailboxId);
            }
        }
    }

    public void setAlarm(SyncThread thread, long reconnectMs) {
        long threadId;
        if (thread == null) {
            threadId = SERVICE_CONTROLLER_ID;
        } else {
            threadId = thread.getId();
        }
        setAlarm(threadId, reconnectMs);
    }

    public void setAlarm(long mailboxId, long reconnectMs) {
        synchronized (mPendingIntents) {
            PendingIntent pi = mPendingIntents.get(mailboxId);
            // If an alarm is already pending for the id, the new reconnectMs is ignored and the
            // earlier trigger time stays. Call clearAlarm first to reschedule.
            if (pi == null) {
                Intent i = new Intent(mContext, AlarmReceiver.class);
                i.putExtra(EXTRA_THREAD_ID, mailboxId);
                // PendingIntent matching ignores extras, so the per-id data URI keeps ids apart
                // even though every request code is 0.
                i.setData(Uri.parse("Box" + mailboxId));
                pi = PendingIntent.getBroadcast(mContext, 0, i, 0);
                mPendingIntents.put(mailboxId, pi);
                // The trigger is wall-clock time now + reconnectMs. The log uses whole seconds:
                // 30000 ms shows as "30s" and 1500 ms as "1s".
                AlarmUtils.setExact(mAlarmManager,
                        AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reconnectMs, pi);
                if (Logging.isProtocolLogging()) {
                    Logging.protocol(TAG, "+Alarm set for " +
                            alarmOwner(mailboxId) + ", " + reconnectMs / 1000 + "s");
                }
            }
        }
    }

    public void clearAlarms() {
        synchronized (mPendingIntents) {
            for (PendingIntent pi : mPendingIntents.values()) {
                mAlarmManager.cancel(pi);
            }
            mPendingIntents.clear();
        }
    }

    public void clearWakelocks() {
        synchronized (mWakeLocks) {
            // releaseWakeLock takes the same monitor again, which is allowed because Java monitors
            // are reentrant. It also removes entries from the map, so the loop needs a copy.
            Collection<Long> wlKeys = mWakeLocks.keySet();
            // doing copy to avoid concurrent modification exceptions
            for (Long mailboxId: new ArrayList<>(wlKeys)) {
                releaseWakeLock(mailboxId);
            }
            // clear map, too
            mWakeLocks.clear();
            // This should be impossible
            if (mWakeLock != null) {
                Logging.error(TAG, "mWakeLock should be null after clearing locks");
            }
        }
    }

    // Interlocked cancellation of alarm/wakelock
    /**
     * Acquires a wake lock for the thread, cancels its alarm and removes it from the
     * sleeping threads.
     *
     * @param thread the thread to keep awake, or null for the ServiceController
     */
    public void runAwake(SyncThread thread) {
        long threadId;
        if (thread == null) {
            threadId = SERVICE_CONTROLLER_ID;
        } else {
            threadId = thread.getId();
        }
        // The wake lock is taken before the alarm is cleared, so the CPU is always held by one of
        // them.
        acquireWakeLock(threadId);
        // Kill the alarm here
        clearAlarm(threadId);
        // Remove ourselves from mSleepingThreads, as nothing can now wake us
        mSleepingThreads.remove(threadId);
    }

    /**
     * Like runAwake, but without logging when the wake lock is already held.
     *
     * @param thread the thread to keep awake, or null for the ServiceController
     */
    public void ensureAwake(SyncThread thread) {
        // Acquire a wake lock and cancel our alarm
        long threadId;
        if (thread == null) {
            threadId = SERVICE_CONTROLLER_ID;
        } else {
            threadId = thread.getId();
        }
        // warn=false suppresses the "already held" log. Otherwise this is the same as runAwake.
        acquireWakeLock(threadId, false);
        // Kill the alarm here
        clearAlarm(threadId);
        // Remove ourselves from mSleepingThreads, as nothing can now wake us
        mSleepingThreads.remove(threadId);
    }

    /**
     * Sets an alarm for the thread, releases its wake lock and records it as sleeping so
     * that the alarm can wake it.
     *
     * @param thread the thread going to sleep, or null for the ServiceController
     */
    public void runAsleep(SyncThread thread, long millis) {
        long threadId;
        if (thread == null) {
            threadId = SERVICE_CONTROLLER_ID;
        } else {
            threadId = thread.getId();
        }

        // Set an alarm for the thread
        setAlarm(threadId, millis);
        // Release our lock, thus allowing the CPU to rest
        releaseWakeLock(threadId);
        // Note that we're sleeping, so that we can be woken up if necessary
        mSleepingThreads.put(threadId, thread);
    }

    // Wifi lock handling
    // A single WifiLock is held while any id holds a lock
    public void acquireWifiLock(long mailboxId) {
        // Same scheme as the wake lock: one full-mode WifiLock is held while any id holds an
        // entry.
        synchronized (mWifiLocks) {
            Logging.protocol(TAG, "acquireWifiLock: ", alarmOwner(mailboxId));
            Boolean lock = mWifiLocks.get(mailboxId);
            if (lock == null) {
                if (mWifiLock == null) {
                    mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
                    mWifiLock.acquire();
                    Logging.protocol(TAG, "+WIFI LOCK ACQUIRED");
                }
                // Note that we're holding this lock
                mWifiLocks.put(mailboxId, true);
            } else {
                Logging.protocol(TAG, "acquireWifiLock, already held: ", alarmOwner(mailboxId));
            }
        }
    }

    public void releaseWifiLock(long mailboxId) {
        releaseWifiLock(mailboxId, true);
    }

    public void releaseWifiLock(long mailboxId, boolean warn) {
        synchronized (mWifiLocks) {
            Logging.log(TAG, "releaseWifiLock: ", alarmOwner(mailboxId));
            Boolean l = mWifiLocks.get(mailboxId);
            if (l != null) {
                mWifiLocks.remove(mailboxId);
                // If we're empty, kill our lock
                if (mWifiLocks.isEmpty()) {
                    if (mWifiLock != null) {
                        mWifiLock.release();
                    }
                    mWifiLock = null;
                    Logging.protocol(TAG, "+WIFI LOCK RELEASED");
                }
            } else if (warn) {
                Logging.warn(TAG, "releaseWifiLock, not held: " + alarmOwner(mailboxId));
            }
        }
    }

    /**
     * Clears the alarm and releases the wake and wifi locks held for the given id.
     */
    public void releaseLocks(long threadId) {
        clearAlarm(threadId);
        releaseWakeLock(threadId);
        // Uses warn=true, so an id without a wifi lock logs a warning.
        releaseWifiLock(threadId);
    }

    /**
     * If stopped is true, values are total durations. Otherwise they are start timestamps,
     * measured against now: a value 90500 ms old prints "90s".
     */
    private void writeWakeLockTimes (PrintWriter pw, HashMap<Long, Long> wlmap,
            boolean stopped) {
        long now = System.currentTimeMillis();

        for (Long key: wlmap.keySet()) {
            Long val = wlmap.get(key);
            if (val != null) {
                Mailbox m = Mailbox.restoreMailboxWithId(mContext, key);
                StringBuilder sb = new StringBuilder();

                // The Long key is unboxed, so this compares by value.
                if (key == SERVICE_CONTROLLER_ID) {
                    sb.append("    ServiceController");
                } else {
                    if (m == null) {
                        sb.append("    Mailbox " + key + " (deleted?)");
                    } else {
                        String protocol = Account.getServiceType(mContext,
                                m.mAccountKey);
                        sb.append("    Mailbox " + key + " (" + protocol + ", type "
                                + m.mType + ")");
                    }
                }
                if (!stopped) {
                    sb.append(" held for " + ((now - val)) / 1000 + "s");
                } else {
                    sb.append(" held for " + ((val)) / 1000 + "s");
                }
                pw.println(sb.toString());
            }
        }
    }

    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        long uptime = System.currentTimeMillis() - mStartTime;
        // Whole minutes: an uptime of 125000 ms prints "2 m".
        writer.println("ServiceController: " + TAG + " up for " + uptime / 1000 / 60 + " m");
        synchronized (mWakeLocks) {
            if (mWakeLock != null) {
                writer.println("  Holding WakeLock");
                writeWakeLockTimes(writer, mWakeLocks, false);
            } else {
                writer.println("  Not holding WakeLock");
            }
            if (!mWakeLocksHistory.isEmpty()) {
                writer.println("  Historical times");
                writeWakeLockTimes(writer, mWakeLocksHistory, true);
            }
        }
    }

}
