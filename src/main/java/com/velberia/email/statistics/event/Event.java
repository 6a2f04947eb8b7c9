/*
 * A general event whose id, platform type, email and properties are supplied by the caller, either
 * through the constructors or through the nested Builder. The Builder collects values and passes
 * them to the four-argument constructor in build(). The public fields can still be changed
 * afterwards.
 */
package com.velberia.email.statistics.event;

import java.util.HashMap;
import java.util.Map;

public class Event implements IEvent {

    public static class Builder {
        private String eventId;
        /**
         * Stays 0, equal to IEvent.TYPE_DEFAULT, when withType is never called, so
         * StatDispatcher.forward sends the built event to both stat targets.
         */
        private int type;
        private String email;

        private Map<String, Object> properties;

        public Builder() {
        }

        public String getEventId() {
            return eventId;
        }

        public Builder withId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withProperty(String key, Object value) {
            // The map is created lazily, so a Builder with no property calls builds an Event whose
            // properties() returns null, which KingsoftStat reports as an event without
            // properties.
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put(key, value);
            return this;
        }

        public Builder withProperties(Map<String, Object> map) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.putAll(map);
            return this;

        }

        public Event build() {
            // The Builder's own map is passed, not copied, so adding properties to the same
            // Builder after build also changes the earlier Event.
            return new Event(eventId, type, email, properties);
        }

    }

    public String eventId;
    public int type;
    public String email;
    public Map<String, Object> properties;

    public Event(String eventId, int type) {
        this.eventId = eventId;
        this.type = type;
    }

    public Event(String eventId, int type, String email, Map<String, Object> properties) {
        this.eventId = eventId;
        this.type = type;
        this.email = email;
        this.properties = properties;
    }

    @Override
    public String id() {
        return eventId;
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public Map<String, Object> properties() {
        return properties;
    }

    @Override
    public String toString() {
        return "Event{" +
                "eventId='" + eventId + '\'' +
                ", type=" + type +
                ", email='" + email + '\'' +
                ", properties=" + properties +
                '}';
    }
}
