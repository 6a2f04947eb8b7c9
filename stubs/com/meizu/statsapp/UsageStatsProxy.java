// Stand-in for the Meizu statistics SDK's usage proxy (com.meizu.statsapp, served by no registry). Nothing is sent:
// the proxy keeps the last events in memory.
package com.meizu.statsapp;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class UsageStatsProxy {
    private static final int MAX_EVENTS = 50;
    private static UsageStatsProxy instance;
    private final Deque<Map.Entry<String, Map<String, String>>> events = new ArrayDeque<>();

    public static synchronized UsageStatsProxy getInstance(Context context, boolean online) {
        if (instance == null) {
            instance = new UsageStatsProxy();
        }
        return instance;
    }

    public synchronized void onEvent(String name, Map<String, String> properties) {
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        Map<String, String> copy = properties == null ? new HashMap<>() : new HashMap<>(properties);
        events.addLast(new java.util.AbstractMap.SimpleImmutableEntry<>(name, copy));
    }
}
