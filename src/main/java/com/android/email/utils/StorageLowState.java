package com.android.email.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Cache for isStorageLow state on the device.
 */
public final class StorageLowState {
    private StorageLowState() {}

    /**
     * This state is static and there is one handler per process. Setting a handler replaces the
     * previous one.
     */
    private static boolean storageLow;
    private static LowStorageHandler lowStorageHandler;

    /** A handler interface for callbacks to be involved with handling low storage state. */
    public interface LowStorageHandler {
        void onStorageLow();
        void onStorageRecovered();
    }

    /**
     * Check for ACTION_DEVICE_STORAGE_LOW using sticky intents. If the intent exists,
     * isStorageLow will be true.
     * @param context The Context to use when calling registerReceiver.
     */
    public static void checkStorageLow(Context context) {
        // With a null receiver nothing is registered. The call returns the sticky low-storage
        // intent, or null when there is none.
        final Intent lowStorageIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW), Context.RECEIVER_EXPORTED);
        LogUtils.debug("StorageLowState", "checkStorageLowMode and isStorageLow: %b", lowStorageIntent != null);
        setStorageLow(lowStorageIntent != null);
    }

    public static boolean isStorageLow() {
        return storageLow;
    }

    public static void setLowStorageHandler(LowStorageHandler handler) {
        lowStorageHandler = handler;
        // A handler set while storage is already low is told at once. Otherwise it only hears
        // later transitions.
        if (storageLow && handler != null) {
            handler.onStorageLow();
        }
    }

    public static void setStorageLow(boolean isStorageLow) {
        // Only real transitions notify, so the handler sees low and recovered calls alternate.
        if (storageLow == isStorageLow) {
            return;
        }
        storageLow = isStorageLow;
        LogUtils.debug("StorageLowState", "setIsStorageLow: %b", storageLow);
        if (lowStorageHandler == null) {
            return;
        }
        if (storageLow) {
            lowStorageHandler.onStorageLow();
        } else {
            lowStorageHandler.onStorageRecovered();
        }
    }
}
