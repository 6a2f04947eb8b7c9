package com.velberia.mail.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A class used to monitor the system wide low storage state.
 */
public abstract class StorageLowState {
    /**
     * Gets notified about storage issues
     */
    public static interface LowStorageHandler {
        public void onLowStorage();
        public void onStorageRecovered();
    }

    /**
     * Cached state; the handler hears only transitions.
     */
    private static boolean lowStorage = false;
    private static LowStorageHandler handler;

    public static void updateLowStorageState(final Context c) {
        // get the initial state
        final IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        // Registering with no receiver returns the sticky low-storage intent. It is non-null only
        // while that broadcast is current.
        setLowStorage(c.registerReceiver(null, filter) != null);
    }

    /**
     * A new handler hears about low storage at once. Recovery is never reported on registration.
     */
    public static void setLowStorageHandler(LowStorageHandler outHandler) {
        handler = outHandler;
        // call the handler with the initial state
        if (lowStorage) {
            handler.onLowStorage();
        }
    }

    public static void setLowStorage(boolean isLowStorage) {
        // Repeating the current state notifies nobody.
        if (lowStorage == isLowStorage) {
            return;
        }
        lowStorage = isLowStorage;
        if (handler == null) {
            return;
        }
        if (isLowStorage) {
            handler.onLowStorage();
        } else {
            handler.onStorageRecovered();
        }
    }
}
