package com.velberia.email.statistics.stat;

import android.content.Context;

import com.email.sdk.mail.statistics.event.IEvent;

/**
 * Contract for a statistics backend: initialise it with a Context, send events, record key-value
 * pairs, and turn reporting on or off.
 */
public interface IStat {
    void init(Context context);
    void sendEvent(IEvent event);
    void recordKeyValue(String key, String value);
    void setEnabled(boolean enabled);
}
