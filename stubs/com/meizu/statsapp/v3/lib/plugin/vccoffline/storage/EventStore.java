// Stand-in for the offline event store of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: each package's events (by id, in the order stored), config, key, mobile traffic and last
// traffic reset are kept in memory.
package com.meizu.statsapp.v3.lib.plugin.vccoffline.storage;

import com.meizu.statsapp.v3.lib.plugin.emitter.EmittableEvent;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventStore {
    private final Map<String, LinkedHashMap<Long, TrackerPayload>> events = new LinkedHashMap<>();
    private final Map<String, EmitterConfig> configs = new HashMap<>();
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, Integer> traffic = new HashMap<>();
    private final Map<String, Long> lastResetTimes = new HashMap<>();

    public synchronized void ensureTable(String packageName) {
        if (!events.containsKey(packageName)) {
            events.put(packageName, new LinkedHashMap<>());
        }
    }

    public synchronized List<String> getPackageNames() {
        return new ArrayList<>(events.keySet());
    }

    public synchronized long insertEvent(String packageName, long eventId, TrackerPayload payload) {
        ensureTable(packageName);
        events.get(packageName).put(eventId, payload);
        return eventId;
    }

    public synchronized boolean insertEvents(String packageName, List<Long> eventIds, List<TrackerPayload> payloads) {
        if (eventIds == null || eventIds.size() != payloads.size()) {
            return false;
        }
        for (int i = 0; i < eventIds.size(); i++) {
            insertEvent(packageName, eventIds.get(i), payloads.get(i));
        }
        return true;
    }

    public synchronized ArrayList<EmittableEvent> getEmittableEvents(String packageName) {
        ArrayList<EmittableEvent> list = new ArrayList<>();
        Map<Long, TrackerPayload> stored = events.get(packageName);
        if (stored != null) {
            for (Map.Entry<Long, TrackerPayload> entry : stored.entrySet()) {
                list.add(new EmittableEvent(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    public synchronized void removeEvent(String packageName, long eventId) {
        Map<Long, TrackerPayload> stored = events.get(packageName);
        if (stored != null) {
            stored.remove(eventId);
        }
    }

    public synchronized long getEventCount(String packageName) {
        Map<Long, TrackerPayload> stored = events.get(packageName);
        return stored == null ? 0 : stored.size();
    }

    public synchronized void saveConfig(String packageName, EmitterConfig config) {
        configs.put(packageName, config);
    }

    public synchronized EmitterConfig getConfig(String packageName) {
        return configs.get(packageName);
    }

    public synchronized boolean saveKey(String packageName, String key) {
        keys.put(packageName, key);
        return true;
    }

    public synchronized int getTraffic(String packageName) {
        Integer value = traffic.get(packageName);
        return value == null ? 0 : value;
    }

    public synchronized void setTraffic(String packageName, int value) {
        traffic.put(packageName, value);
    }

    public synchronized long getLastResetTime(String packageName) {
        Long value = lastResetTimes.get(packageName);
        return value == null ? 0 : value;
    }

    public synchronized void setLastResetTime(String packageName, long time) {
        lastResetTimes.put(packageName, time);
    }
}
