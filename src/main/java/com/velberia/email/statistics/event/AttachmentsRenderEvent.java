/*
 * Reports the count passed as barSize under the key receive_amount, with url fixed to body, using
 * the mail status event id and TYPE_KINGSOFT.
 */
package com.velberia.email.statistics.event;

import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class AttachmentsRenderEvent implements IEvent {

    private final int barSize;

    public AttachmentsRenderEvent(int barSize) {
        this.barSize = barSize;
    }


    @Override
    public Map<String, Object> properties() {
        Map properties = new HashMap();
        // Converted to a String because KingsoftStat casts each property value to String.
        properties.put("receive_amount", String.valueOf(barSize));
        properties.put("url", "body");
        return properties;
    }

    @Override
    public String id() {
        return EventId.mailStatus;
    }

    @Override
    public int type() {
        return TYPE_KINGSOFT;
    }
}
