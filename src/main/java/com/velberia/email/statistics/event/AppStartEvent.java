/*
 * Statistics event for app start, carrying a single "start" parameter and always reporting
 * EventId.appStart as its id.
 */
package com.velberia.email.statistics.event;

import com.email.sdk.mail.statistics.event.IEvent;
import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class AppStartEvent implements IEvent {
    private String start;

    public AppStartEvent(String start) {
        super();
        this.start = start;
    }

    @Override
    public Map getParams() {
        // A fresh map is built on each call; the key "start" is present even when null was passed
        // in.
        return new HashMap<String, Object>() {{
            put("start", start);
        }};
    }

    @Override
    public String getEventId() {
        return EventId.appStart;
    }
}
