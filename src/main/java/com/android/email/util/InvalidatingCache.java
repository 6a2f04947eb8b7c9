/*
 * Base class for caches that clear themselves. Each instance subscribes to the app event bus when
 * it is built, and every ConfigurationChangedEvent calls evictAll with the event's context until
 * destroy unsubscribes it.
 */
package com.android.email.util;

import android.content.Context;

import com.android.email.Email;
import com.android.email.events.ConfigurationChangedEvent;
import com.google.common.eventbus.Subscribe;

public abstract class InvalidatingCache {
    public InvalidatingCache() {
        Email.subscribeEvent(this);
    }

    public void destroy() {
        Email.unsubscribeEvent(this);
    }

    @Subscribe
    public void onConfigurationChanged(ConfigurationChangedEvent event) {
        evictAll(event.mContext);
    }

    public abstract void evictAll(Context context);
}
