// Stand-in for the OPLUS statistics SDK's OplusTrack (served by no registry): keeps the last reported events in
// memory; nothing is sent anywhere.
package com.oplus.statistics;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusTrack {
    /** One reported event. */
    public static final class Event {
        public final String appId;
        public final String logTag;
        public final String eventId;
        public final Map<String, String> values;

        Event(String appId, String logTag, String eventId, Map<String, String> values) {
            this.appId = appId;
            this.logTag = logTag;
            this.eventId = eventId;
            this.values = values;
        }
    }

    private static final int MAX_EVENTS = 200;
    private static final Deque<Event> EVENTS = new ArrayDeque<>();
    private static boolean initialized;

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized boolean onCommon(Context context, String appId, String logTag, String eventId,
            Map<String, String> values) {
        if (EVENTS.size() == MAX_EVENTS) EVENTS.removeFirst();
        EVENTS.addLast(new Event(appId, logTag, eventId,
                values == null ? Collections.emptyMap() : new HashMap(values)));
        return true;
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
