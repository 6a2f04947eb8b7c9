/*
 * Holds static debug-logging switches, a cached device id and a per-HostAuth-id cache of HTTP
 * connection managers. Its wake-lock handling counts ids against one shared partial wake lock. The
 * lock is created and acquired when the first id arrives and released when the last id leaves. The
 * time each id held it is summed into a history map. The static wake-lock and kick entry points
 * act on INSTANCE and do nothing while it is null.
 */
package com.velberia.emailsync;

import android.content.Context;
import android.os.PowerManager;

import com.android.emailcommon.provider.HostAuth;
import com.android.email.EmailApplication;
import com.android.emailcommon.Device;
import com.android.emailcommon.network.http.HttpConnectionManager;
import com.velberia.log.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;

public class SyncManager {

    /**
     * Singleton instance
     */
    protected static SyncManager INSTANCE;
    /**
     * Lock notified by kick()
     */
    public static final Object sConnectivityLock = new Object();
    private static final String TAG = "SyncManager";
    /**
     * 管理连接的HashMap
     */
    private static final HashMap<Long, HttpConnectionManager> sClientConnectionManagers =
            new HashMap<Long, HttpConnectionManager>();
    /**
     * 是否开启用户日志
     */
    protected static boolean sUserLog = false;
    /**
     * File logging flag; turning it on through setUserDebug also forces sUserLog on.
     */
    protected static boolean sFileLog = false;

    /**
     * 每个id获得WakeLock的时间
     */
    private final HashMap<Long, Long> mWakeLocks = new HashMap<Long, Long>();
    /**
     * Total milliseconds each id has held the wake lock, added up across every release.
     */
    private final HashMap<Long, Long> mWakeLocksHistory = new HashMap<Long, Long>();
    /**
     * Partial WakeLock
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     *  deviceId
     */
    protected static String sDeviceId;

    /**
     * Set whether user is debugging
     * @param value debug flags
     */
    public static void setUserDebug(int value) {
        // Bit 1 enables user logging and bit 4 enables file logging; value 4 ends with both flags
        // true because of the step below.
        sUserLog = (value & 1) != 0;
        sFileLog = (value & 4) != 0;
        if (sFileLog) {
            sUserLog = true; // 在文件中记录日志
        }
        LogUtils.d("Sync Debug", "Logging: " + (sUserLog ? "User " : "") +
                (sFileLog ? "File" : ""));
    }

    public static void log(String string) {
        log(TAG, string);
    }

    public static void log(String tag, String string) {
        if (sUserLog) {
            LogUtils.d(tag, string);
        }
    }

    /**
     * Logs in both branches: directly with TAG when user logging is off, otherwise through log(),
     * which prints because sUserLog is true.
     */
    public static void alwaysLog(String string) {
        if (!sUserLog) {
            LogUtils.d(TAG, string);
        } else {
            log(string);
        }
    }

    /**
     * 获得DeviceId
     * @param context 上下文对象
     * @return String deviceId
     */
    public static String getDeviceId(Context context) {
        // Cached after the first successful lookup; if Device.getDeviceId throws IOException the
        // field stays null and the next call tries again.
        if (sDeviceId == null) {
            try {
                sDeviceId = Device.getDeviceId(context);
                SyncManager.alwaysLog("Received deviceId from Email app: " + sDeviceId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sDeviceId;
    }

    /**
     * Class-level synchronization guards the shared map. An id of -1 skips the lookup, so every
     * call with it builds a new manager and overwrites the entry stored under -1.
     */
    public static synchronized HttpConnectionManager getClientConnectionManager(
            Context context, HostAuth hostAuth) {
        HttpConnectionManager client = null;

        // 通过mId来判断是否在HashMap中有对应的ClientConnectionManager
        if (hostAuth.mId != -1L) {
            client = sClientConnectionManagers.get(hostAuth.mId);
        }
        if (client == null) {
            boolean ssl = hostAuth.shouldUseSsl();
            int port = hostAuth.mPort;
            // 创建一个新的连接管理
            client = new HttpConnectionManager(hostAuth);
            log("Creating connection manager for port " + port + ", ssl: " + ssl);
            sClientConnectionManagers.put(hostAuth.mId, client);
        }
        return client;
    }

    private boolean hasWakeLock(long id) {
        synchronized (mWakeLocks) {
            Long lock = mWakeLocks.get(id);
            if (lock == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * A repeated acquire for an id already held keeps its first timestamp. If PowerManager is
     * unavailable it returns without recording the id.
     */
    private void acquireWakeLock(long id) {
        synchronized (mWakeLocks) {
            Long lock = mWakeLocks.get(id);
            if (lock == null) {
                if (mWakeLock == null) {
                    PowerManager pm =
                            (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    if (pm == null) {
                        LogUtils.w(LogUtils.TAG, "PowerManager is not available!");
                        return;
                    }
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                            .toString() + ":MAIL_SERVICE");
                    mWakeLock.acquire();
                    log("+WAKE LOCK ACQUIRED");
                }
                mWakeLocks.put(id, System.currentTimeMillis());
            }
        }
    }

    private void releaseWakeLock(long id) {
        synchronized (mWakeLocks) {
            Long lock = mWakeLocks.get(id);
            if (lock != null) {
                mWakeLocks.remove(id);
                Long total = mWakeLocksHistory.get(id);
                if (total == null) {
                    total = 0L;
                }
                // For example, acquiring at 1000 ms and releasing at 4000 ms adds 3000 to the id's
                // history total.
                long howlong = System.currentTimeMillis() - lock;
                mWakeLocksHistory.put(id, (total + howlong));
                // The underlying lock is released only when no id remains, so overlapping holders
                // share one acquisition.
                if (mWakeLocks.isEmpty()) {
                    if (mWakeLock != null) {
                        mWakeLock.release();
                    }
                    mWakeLock = null;
                    log("+WAKE LOCK RELEASED");
                }
            } else {
                log("Release request for lock not held: " + id);
            }
        }
    }

    /**
     * @return whether a wake lock is held for the given id
     */
    public static boolean isHoldingWakeLock(long id) {
        if (INSTANCE != null) {
            return INSTANCE.hasWakeLock(id);
        }
        return false;
    }

    /**
     * Acquires a wake lock for the given id
     */
    public static void runAwake(long id) {
        if (INSTANCE != null) {
            INSTANCE.acquireWakeLock(id);
        }
    }

    /**
     * Releases the wake lock held for the given id
     */
    public static void runAsleep(long id, long ms) {
        if (INSTANCE != null) {
            INSTANCE.releaseWakeLock(id);
        }
    }

    /**
     * Kick SyncManager message pump.
     */
    public static void kick(String tag) {
        // notify() wakes at most one thread waiting on each monitor: first the instance, then the
        // connectivity lock.
        if (INSTANCE != null) {
            synchronized (INSTANCE) {
                INSTANCE.notify();
            }
        }
        synchronized (sConnectivityLock) {
            sConnectivityLock.notify();
        }
    }

    /**
     * Every context lookup, including the PowerManager fetch in acquireWakeLock, goes through the
     * EmailApplication singleton.
     */
    public static Context getContext() {
        return EmailApplication.getInstance().getApplicationContext();
    }

}
