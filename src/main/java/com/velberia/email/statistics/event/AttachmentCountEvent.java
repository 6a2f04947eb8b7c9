package com.velberia.email.statistics.event;

import com.email.sdk.mail.statistics.event.IEvent;
import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

/** The number of attachments a message shows when it is opened (an attachment status event). */
public class AttachmentCountEvent implements IEvent {
    private final int count;

    public AttachmentCountEvent(int count) {
        this.count = count;
    }

    @Override
    public Map getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        return params;
    }

    @Override
    public String getEventId() {
        return EventId.attStatus;
    }
}
