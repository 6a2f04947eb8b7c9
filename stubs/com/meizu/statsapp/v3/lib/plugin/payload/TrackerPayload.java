// Stand-in for an event's payload in the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: the payload's fields in the order they were added.
package com.meizu.statsapp.v3.lib.plugin.payload;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerPayload {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void add(String key, Object value) {
        map.put(key, value);
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
