/*
 * Sums the received and transmitted bytes recorded under one socket tag. It takes a per-uid
 * data-layer snapshot from TrafficStats by reflection and reads the snapshot's tag, rxBytes and
 * txBytes arrays through the private field helpers. Any reflection or read failure gives -1
 * instead of an exception.
 */
package com.android.emailcommon.sync;

import android.content.Context;
import android.net.TrafficStats;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TrafficData {
    private static Field getField(final Object netStats, final String fieldName)
            throws NoSuchFieldException {
        // getDeclaredField searches only the snapshot's own class, not its superclasses;
        // setAccessible lets a private field be read.
        final Field field = netStats.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }
    private static int[] getIntField(final Object netStats, final String fieldName)
            throws Exception {
        return (int[])getField(netStats, fieldName).get(netStats);
    }
    private static long[] getLongField(final Object netStats, final String fieldName)
            throws Exception {
        return (long[])getField(netStats, fieldName).get(netStats);
    }

    public static long forTag(final Context context, final int tag) {
        long bytes = 0L;
        try {
            final Method m = TrafficStats.class.getDeclaredMethod(
                    "getDataLayerSnapshotForUid",
                    Context.class);
            m.setAccessible(true);
            // The method is static, so it is invoked with a null receiver.
            final Object netStats = m.invoke(null, context);
            final int[] tagArray = getIntField(netStats, "tag");
            final long[] rxBytesArray = getLongField(netStats, "rxBytes");
            final long[] txBytesArray = getLongField(netStats, "txBytes");
            // Treats the three arrays as parallel. Example: tags [5,7,5], rx [10,20,30], tx
            // [1,2,3] and tag 5 give 10+1+30+3 = 44. No matching tag gives 0.
            for (int i = 0, len = tagArray.length; i < len; i++) {
                if (tagArray[i] == tag) {
                    bytes += rxBytesArray[i] + txBytesArray[i];
                }
            }
        } catch (Exception e) {
            bytes = -1L;
        }
        return bytes;
    } // forTag()
}
