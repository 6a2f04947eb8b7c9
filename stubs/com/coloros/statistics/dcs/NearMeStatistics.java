// Stand-in for the ColorOS statistics SDK's NearMeStatistics facade (served by no registry): keeps the last reported
// events in memory; nothing is sent anywhere.
package com.coloros.statistics.dcs;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearMeStatistics {
    private static final int MAX_EVENTS = 200;
    private static final Deque<Map<String, String>> EVENTS = new ArrayDeque<>();

    /** Records the event; its values go with "appId", "logTag" and "eventId" entries. */
    public static synchronized void onCommon(Context context, String appId, String logTag, String eventId,
            Map<String, String> values) {
        Map<String, String> event = values == null ? new HashMap<>() : new HashMap<>(values);
        event.put("appId", appId);
        event.put("logTag", logTag);
        event.put("eventId", eventId);
        if (EVENTS.size() == MAX_EVENTS) EVENTS.removeFirst();
        EVENTS.addLast(event);
    }

    public static synchronized List<Map<String, String>> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
