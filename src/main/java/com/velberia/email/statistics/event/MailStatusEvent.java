/*
 * Reports the status of a mail operation as a statistics event marked TYPE_KINGSOFT, under the
 * mail status id that AttachmentsRenderEvent also uses. Constructors chain from three up to nine
 * arguments, each adding fields to the previous one.
 */
package com.velberia.email.statistics.event;

import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class MailStatusEvent implements IEvent {

    public interface REFERER {
        /**
         * Same string that MailTypeEvent always uses as its referer.
         */
        String RECEIPT = "receipt";
    }

    private String url;
    private String status;
    private String referer;
    private String reason;
    private String domain;
    private String protocol;
    private String mode;
    private String type;
    private String taurus;

    public MailStatusEvent() {

    }

    /**
     * Fields a constructor does not take stay null, and the no-argument constructor leaves every
     * field null since there are no setters.
     */
    public MailStatusEvent(String url, String status, String referer) {
        this.url = url;
        this.status = status;
        this.referer = referer;
    }


    public MailStatusEvent(String url, String status, String referer, String reason) {
        this(url, status, referer);
        this.reason = reason;
    }

    public MailStatusEvent(String url, String status, String referer, String reason, String domain) {
        this(url, status, referer, reason);
        this.domain = domain;
    }

    public MailStatusEvent(String url, String status, String referer, String reason, String domain, String protocol, String mode, String type, String taurus) {
        this(url, status, referer, reason, domain);
        this.protocol = protocol;
        this.mode = mode;
        this.type = type;
        this.taurus = taurus;
    }

    @Override
    public Map<String, Object> properties() {
        // All nine keys are always put; KingsoftStat drops null ones, so an event from the
        // three-argument constructor sends only url, status and referer.
        return new HashMap<String, Object>() {{
            put("url", url);
            put("status", status);
            put("referer", referer);
            put("reason", reason);
            put("domain", domain);
            put("protocol", protocol);
            put("mode", mode);
            put("type", type);
            put("taurus", taurus);
        }};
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
