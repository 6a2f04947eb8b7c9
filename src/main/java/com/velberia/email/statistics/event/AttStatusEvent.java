/*
 * Describes the outcome of an attachment operation as a statistics event under the attachment
 * status id, marked TYPE_KINGSOFT. Fields come either from the nine-argument constructor or from
 * chained setters that each return the same instance. properties() then copies every field into a
 * new map on each call.
 */
package com.velberia.email.statistics.event;

import com.velberia.mailstat.EventId;

import java.util.HashMap;
import java.util.Map;

public class AttStatusEvent implements IEvent {
    private String url;
    private String status;
    private String referer;
    private String reason;
    private String domain;
    private String protocol;
    private String mode;
    /**
     * Reported under the property key type; it is unrelated to type(), which picks the receiving
     * stat target.
     */
    private String type;
    private String taurus;

    public AttStatusEvent() {

    }

    public AttStatusEvent(String url, String status, String referer, String reason, String domain, String protocol, String mode, String type, String taurus) {
        this.url = url;
        this.status = status;
        this.referer = referer;
        this.reason = reason;
        this.domain = domain;
        this.protocol = protocol;
        this.mode = mode;
        this.type = type;
        this.taurus = taurus;
    }

    /**
     * Setters can be called in any order after the no-argument constructor, and each overwrites
     * any earlier value.
     */
    public AttStatusEvent setUrl(String url) {
        this.url = url;
        return this;
    }

    public AttStatusEvent setStatus(String status) {
        this.status = status;
        return this;
    }

    public AttStatusEvent setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public AttStatusEvent setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public AttStatusEvent setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public AttStatusEvent setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public AttStatusEvent setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public AttStatusEvent setType(String type) {
        this.type = type;
        return this;
    }

    public AttStatusEvent setTaurus(String taurus) {
        this.taurus = taurus;
        return this;
    }

    @Override
    public Map<String, Object> properties() {
        // All nine keys are put even when a field is null; KingsoftStat later drops null values,
        // so unset fields are absent from what it sends.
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
        return EventId.attStatus;
    }

    @Override
    public int type() {
        return TYPE_KINGSOFT;
    }
}
