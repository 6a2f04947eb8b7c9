/*
 * Records a page view under EventId.pageView, with url and referer and an optional status and
 * reason.
 */
package com.velberia.email.statistics.event;

import com.email.sdk.mail.statistics.event.IEvent;
import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class PageViewEvent implements IEvent {
    private String status;
    private String reason;
    private String url;
    private String referer;

    /**
     * This form leaves status and reason null, so both are left out of the parameter map.
     */
    public PageViewEvent(String url, String referer) {
        super();
        this.url = url;
        this.referer = referer;
    }

    /** A page view with the status it shows and the reason for it. */
    public PageViewEvent(String url, String referer, String status, String reason) {
        this(url, referer);
        this.status = status;
        this.reason = reason;
    }

    @Override
    public Map getParams() {
        return new HashMap<String, Object>() {{
            put("url", url);
            put("referer", referer);
            // url and referer are always put, even when null; status and reason only when
            // non-null. For example, (u, r, null, "x") yields the keys url, referer and reason.
            if (status != null)
                put("status", status);
            if (reason != null)
                put("reason", reason);
        }};
    }

    @Override
    public String getEventId() {
        return EventId.pageView;
    }

}
