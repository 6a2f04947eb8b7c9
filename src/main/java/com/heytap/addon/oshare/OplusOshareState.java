/*
 * Maps oshare transfer states onto whichever platform enum exists. The static block fills each
 * field from com.oplus.oshare.OplusOshareState when VersionUtils.isAtLeastR() is true, and from
 * ColorOshareState otherwise. equals checks the shared currentState against a given constant by
 * identity.
 */
package com.heytap.addon.oshare;

import androidx.annotation.Nullable;

import com.color.oshare.ColorOshareState;
import com.heytap.addon.utils.VersionUtils;

public class OplusOshareState {
    /**
     * The type Enum<?> lets one field hold a constant from either platform enum, so comparisons
     * against these fields work the same on both paths.
     */
    public static Enum<?> idleState;
    public static Enum<?> readyState;
    public static Enum<?> transitWaitState;
    public static Enum<?> transitingState;
    public static Enum<?> cancelState;
    public static Enum<?> transitSuccessState;
    public static Enum<?> transitFailedState;
    public static Enum<?> transitRejectState;
    public static Enum<?> transitTimeoutState;
    /**
     * busuyState and busyState are filled from two different constants, BUSUY and BUSY, so an
     * identity check against one never matches the other.
     */
    public static Enum<?> busuyState;
    public static Enum<?> busyState;
    public static Enum<?> cancelWaitState;
    public static Enum<?> spaceNotEnoughState;
    /**
     * The static block leaves this null. Because it is static, one value is shared by every
     * instance.
     */
    public static Enum<?> currentState;

    static {
        if (VersionUtils.isAtLeastR()) {
            idleState = com.oplus.oshare.OplusOshareState.IDLE;
            readyState = com.oplus.oshare.OplusOshareState.READY;
            transitWaitState = com.oplus.oshare.OplusOshareState.TRANSIT_WAIT;
            transitingState = com.oplus.oshare.OplusOshareState.TRANSITING;
            cancelState = com.oplus.oshare.OplusOshareState.CANCEL;
            transitSuccessState = com.oplus.oshare.OplusOshareState.TRANSIT_SUCCESS;
            transitFailedState = com.oplus.oshare.OplusOshareState.TRANSIT_FAILED;
            transitRejectState = com.oplus.oshare.OplusOshareState.TRANSIT_REJECT;
            transitTimeoutState = com.oplus.oshare.OplusOshareState.TRANSIT_TIMEOUT;
            busuyState = com.oplus.oshare.OplusOshareState.BUSUY;
            busyState = com.oplus.oshare.OplusOshareState.BUSY;
            cancelWaitState = com.oplus.oshare.OplusOshareState.CANCEL_WAIT;
            spaceNotEnoughState = com.oplus.oshare.OplusOshareState.SPACE_NOT_ENOUGH;
        } else {
            idleState = ColorOshareState.IDLE;
            readyState = ColorOshareState.READY;
            transitWaitState = ColorOshareState.TRANSIT_WAIT;
            transitingState = ColorOshareState.TRANSITING;
            cancelState = ColorOshareState.CANCEL;
            transitSuccessState = ColorOshareState.TRANSIT_SUCCESS;
            transitFailedState = ColorOshareState.TRANSIT_FAILED;
            transitRejectState = ColorOshareState.TRANSIT_REJECT;
            transitTimeoutState = ColorOshareState.TRANSIT_TIMEOUT;
            busuyState = ColorOshareState.BUSUY;
            busyState = ColorOshareState.BUSY;
            cancelWaitState = ColorOshareState.CANCEL_WAIT;
            spaceNotEnoughState = ColorOshareState.SPACE_NOT_ENOUGH;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Identity is enough because each enum constant is a single object. The receiver plays no
        // part, so every instance gives the same answer, and while currentState is null,
        // equals(null) returns true.
        return currentState == obj;
    }

}
