/*
 * Reports a login attempt's url, status, referer and failure reason as a statistics event marked
 * TYPE_KINGSOFT.
 */
package com.velberia.email.statistics.event;

import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class LoginStatusEvent implements IEvent {

    private String url;
    private String login_status;
    private String referer;
    private String gofail;

    /**
     * gofail is reported as fail_reason
     */
    public LoginStatusEvent(String url, String login_status, String referer, String gofail) {
        this.url = url;
        this.login_status = login_status;
        this.referer = referer;
        this.gofail = gofail;
    }

    @Override
    public Map<String, Object> properties() {
        // Each call builds a new map with all four keys, null ones included; KingsoftStat skips
        // null values before sending.
        return new HashMap<String, Object>() {{
            put("url", url);
            put("login_status", login_status);
            put("referer", referer);
            put("fail_reason", gofail);
        }};
    }

    @Override
    public String id() {
        return EventId.loginStatus;
    }

    @Override
    public int type() {
        return TYPE_KINGSOFT;
    }
}
