/*
 * Records a tapped button as a page-click statistics event, with the button value as its only
 * parameter.
 */
package com.velberia.email.statistics.event;

import com.email.sdk.mail.statistics.event.IEvent;
import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class EmailBodyEvent implements IEvent {
    private String button;

    public EmailBodyEvent(String button) {
        super();
        this.button = button;
    }

    @Override
    public Map getParams() {
        return new HashMap<String, Object>() {{
            put("button", button);
        }};
    }

    @Override
    public String getEventId() {
        // Uses the same id as PageClickEvent, so the two events differ only in their parameter
        // keys.
        return EventId.pageClick;
    }
}
