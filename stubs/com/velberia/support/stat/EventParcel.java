// Stand-in for an event of the WPS build's statistics SDK (see StatAgent): its name, type and parameters.
package com.velberia.support.stat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventParcel {
    private String name;
    private EventType type;
    private final Map<String, String> params = new LinkedHashMap<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final EventParcel event = new EventParcel();

        public Builder eventName(String name) {
            event.name = name;
            return this;
        }

        public Builder eventType(EventType type) {
            event.type = type;
            return this;
        }

        public Builder eventParam(String key, String value) {
            event.params.put(key, value);
            return this;
        }

        public EventParcel build() {
            return event;
        }
    }
}
