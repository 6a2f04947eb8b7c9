/*
 * Records a page click with url, button and referer parameters under EventId.pageClick. Subclasses
 * may use the no-argument constructor and supply their own parameters.
 */
package com.velberia.email.statistics.event;

import com.email.sdk.mail.statistics.event.IEvent;
import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class PageClickEvent implements IEvent {
    private String url;
    private String button;
    private String referer;

    /**
     * Leaves all three fields null, so getParams would put null values under every key.
     */
    public PageClickEvent() {
        super();
    }

    public PageClickEvent(String url, String button, String referer) {
        super();
        this.url = url;
        this.button = button;
        this.referer = referer;
    }
    public PageClickEvent(String url, String button) {
        // The two-argument form sets referer to EventId.emptyString rather than leaving it null.
        this(url, button, EventId.emptyString);
    }

    @Override
    public Map getParams() {
        return new HashMap<String, Object>() {{
            put("url", url);
            put("button", button);
            put("referer", referer);
        }};
    }

    @Override
    public String getEventId() {
        return EventId.pageClick;
    }

}
