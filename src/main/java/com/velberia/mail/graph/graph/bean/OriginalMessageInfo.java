/*
 * Carries the identifiers of an original message: its local id and the server ids of the message
 * and of its mailbox. The constructor sets the values, and since there are no setters they are
 * only read afterwards.
 */
package com.velberia.mail.graph.graph.bean;

public class OriginalMessageInfo {
    long originMessageLocalId;
    String originMessageServerId;
    String originalMailboxServerId;

    public OriginalMessageInfo(long originMessageLocalId, String originMessageServerId, String originalMailboxServerId) {
        this.originMessageLocalId = originMessageLocalId;
        this.originMessageServerId = originMessageServerId;
        this.originalMailboxServerId = originalMailboxServerId;
    }

    public long getOriginMessageLocalId() {
        return originMessageLocalId;
    }

    public String getOriginMessageServerId() {
        return originMessageServerId;
    }

    public String getOriginalMailboxServerId() {
        return originalMailboxServerId;
    }
}
