// Stand-in for the Meizu statistics SDK's third usage proxy (com.meizu.statsapp.v3, served by no registry), which
// UsageStatsManager reports pages and events to. Nothing is sent: the proxy keeps the last events and the pages
// open now in memory.
package com.meizu.statsapp.v3;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UsageStatsProxy3 {
    private static final int MAX_EVENTS = 50;
    private static UsageStatsProxy3 instance;
    private final Deque<Map<String, String>> events = new ArrayDeque<>();
    private final Set<String> openPages = new LinkedHashSet<>();

    public static synchronized UsageStatsProxy3 getInstance() {
        if (instance == null) {
            instance = new UsageStatsProxy3();
        }
        return instance;
    }

    public synchronized void onPageStart(String page) {
        openPages.add(page);
    }

    public synchronized void onPageStop(String page) {
        openPages.remove(page);
    }

    /** An event of a page (or none), with its properties. */
    public synchronized void onEvent(String name, String page, Map<String, String> properties) {
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        Map<String, String> event = properties == null ? new HashMap<>() : new HashMap<>(properties);
        event.put("name", name);
        event.put("page", page);
        events.addLast(event);
    }
}
