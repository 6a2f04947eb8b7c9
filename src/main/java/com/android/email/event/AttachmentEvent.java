/*
 * Mutable holder for a single integer status value and nothing else.
 */
package com.android.email.event;

public class AttachmentEvent {
    int status;

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
