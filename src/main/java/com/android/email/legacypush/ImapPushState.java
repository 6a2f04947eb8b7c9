package com.android.email.legacypush;

/** The names of ImapPushFolder's states, by their number, for its logs and dumps. */
public final class ImapPushState {
    public static final String[] IDLE_STATUS_STRING = {
            "initial", "started", "idling", "stopped", "failed", "reset"
    };

    private ImapPushState() {
    }
}
