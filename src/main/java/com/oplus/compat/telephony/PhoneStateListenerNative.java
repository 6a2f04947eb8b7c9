/*
 * A listener base class whose precise-call-state callback does nothing unless a subclass overrides
 * it.
 */
package com.oplus.compat.telephony;

import androidx.annotation.RequiresApi;

public class PhoneStateListenerNative {
    /**
     * Set to wall-clock milliseconds when each instance is constructed.
     */
    private final long creationTime = System.currentTimeMillis();

    @RequiresApi
    public void onPreciseCallStateChanged(PreciseCallStateNative pcsn) {
        // default implement
    }
}
