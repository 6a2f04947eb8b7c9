/*
 * Reports the kind of a received mail, one of the TYPE strings such as calendar, encrypted, normal
 * or signed, with its domain and protocol, as a statistics event marked TYPE_KINGSOFT.
 */
package com.velberia.email.statistics.event;

import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class MailTypeEvent implements IEvent {

    public interface TYPE {
        /**
         * 收到日历邮件传这个
         */
        String CALENDAR = "calendar";
        /**
         * 收到密信传这个
         */
        String ENCRYPTED = "encrypted";
        String NORMAL = "normal";
        /***
         * 数字签名传这个
         */
        String SIGNED = "signed";
    }

    private String type;
    private String referer;
    private String domain;
    private String protocol;

    /**
     * Argument order is type, then domain, then protocol.
     */
    public MailTypeEvent(String type, String domain, String protocol) {
        this.type = type;
        this.domain = domain;
        // Fixed to receipt, equal to MailStatusEvent.REFERER.RECEIPT; no argument changes it.
        this.referer = "receipt";
        this.protocol = protocol;
    }

    @Override
    public Map<String, Object> properties() {
        return new HashMap<String, Object>() {{
            put("type", type);
            put("referer", referer);
            put("domain", domain);
            put("protocol", protocol);
        }};
    }

    @Override
    public String id() {
        return EventId.mailType;
    }

    @Override
    public int type() {
        return TYPE_KINGSOFT;
    }
}
