// Stand-in for the Huawei big-data statistics SDK's Reporter (device SDK, served by no registry): the events are kept
// in memory on the device (the last ones only) and sent nowhere.
package com.huawei.bd;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

public class Reporter {
    private static final int KEPT = 100;
    private static final Deque<String> EVENTS = new ArrayDeque<>();

    public static boolean e(Context context, int eventId, String eventMsg) {
        synchronized (EVENTS) {
            if (EVENTS.size() == KEPT) {
                EVENTS.removeFirst();
            }
            EVENTS.addLast(eventId + ":" + eventMsg);
        }
        return true;
    }
}
