/*
 * Statistics event carrying a url and a button, whose event id switches between page click and
 * page view depending on the url.
 */
package com.velberia.email.statistics.event;

import com.email.sdk.mail.statistics.event.IEvent;
import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class FilterRuleEvent implements IEvent {
    private String url;
    private String button;

    public FilterRuleEvent(String button, String url) {
        super();
        this.url = url;
        this.button = button;
    }

    @Override
    public Map getParams() {
        return new HashMap<String, Object>() {{
            put("url", url);
            put("button", button);
        }};
    }

    @Override
    public String getEventId() {
        // url must not be null, since equals is called on it; a url equal to EventId.emptyString
        // gives a click, any other url a view.
        if (url.equals(EventId.emptyString)) {
            return EventId.pageClick;
        } else {
            return EventId.pageView;
        }
    }

}
