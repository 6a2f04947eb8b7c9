package com.velberia.KSO.stat.Events;

/** The kinds of events of the statistics upload, each sent as its number in the event's "type". */
public class KSOEvent {
    public enum EventType {
        COUNT_EVENT(1), FLOW_EVENT(2), CUSTOM_EVENT(3), NEW_CUSTOM_EVENT(4);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
