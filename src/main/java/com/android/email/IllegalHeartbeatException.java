/*
 * An EasException that carries a heartbeat interval in a public final field.
 */
package com.android.email;

public class IllegalHeartbeatException extends EasException {
    private static final long serialVersionUID = 1;
    public final int interval;

    public IllegalHeartbeatException(int interval) {
        this.interval = interval;
    }
}
