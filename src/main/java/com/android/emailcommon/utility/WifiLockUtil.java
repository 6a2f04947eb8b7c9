/*
 * Keeps one shared full-mode WifiLock held while at least one caller id has acquired it. Acquire
 * records the id in a static map and creates and acquires the lock only if none exists. Release
 * drops the id and, once the map is empty, releases and clears the lock. Both methods synchronize
 * on the map, so changes to the lock are serialized.
 */
package com.android.emailcommon.utility;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;

import com.amazon.pim.logging.Logging;

import java.util.HashMap;

public class WifiLockUtil {
    private final static String WIFI_LOCK_TAG = "WifiLockUtil_FULL";
    private static WifiLock sWifiLock = null;
    /**
     * Only the presence of a key matters; the Boolean value is never read.
     */
    private static final HashMap<Long, Boolean> sWifiLockRefs = new HashMap<Long, Boolean>();

    public static void acquireWifiLock(Context context, long id) {
        synchronized (sWifiLockRefs) {
            if (Logging.isProtocolLogging()) {
                Logging.log(WIFI_LOCK_TAG, "Acquiring WiFi Lock");
            }
            // Get the reference for this id
            Boolean lockReference = sWifiLockRefs.get(id);
            // Ids are not counted, so a repeated acquire does nothing and one release frees that
            // id.
            if (lockReference == null) {
                // The wifi lock is not currently held
                if (sWifiLock == null) {
                    WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    sWifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);
                    sWifiLock.acquire();
                }
                sWifiLockRefs.put(id, true);
            }
        }
    }

    public static WifiLock getCurrentWifiLock() {
        // Null when no id holds the lock; read without synchronization.
        return sWifiLock;
    }

    public static void releaseWifiLock(long id) {
        synchronized (sWifiLockRefs) {
            if (Logging.isProtocolLogging()) {
                Logging.log(WIFI_LOCK_TAG, "Releasing WiFi Lock");
            }
            Boolean ref = sWifiLockRefs.get(id);
            // Releasing an unknown id is ignored.
            if (ref != null) {
                sWifiLockRefs.remove(id);
                // Release the shared lock once no id holds it anymore
                if (sWifiLockRefs.isEmpty()) {
                    if (sWifiLock != null) {
                        sWifiLock.release();
                    }
                    sWifiLock = null;
                }
            }
        }
    }
}
