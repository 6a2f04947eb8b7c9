/*
 * Adapts IEvent objects to the KsoStatAgent delegate. init runs first: it sets up the delegate and
 * the crash handler and records the build kind as a global value, and enable then starts or stops
 * the delegate. onEvent maps lifecycle events to resume and pause calls and all other events to
 * plain or custom events.
 */
package com.velberia.email.statistics.stat;

import android.content.Context;

import com.velberia.email.statistics.event.IEvent;
import com.velberia.email.statistics.event.LifecycleEvent;
import com.velberia.mailstat.agent.KsoStatAgent;
import com.velberia.mailstat.crashhandler.CrashHandler;

import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

public class KingsoftStat implements IStat {

    private final KsoStatAgent mDelegate;

    public KingsoftStat() {
        mDelegate = new KsoStatAgent();
    }

    @Override
    public void init(Context context) {
        mDelegate.init(context);

        CrashHandler.getInstance().init(context);
        // For example, an international build records _version as app_overseas, any other build as
        // app_domestic.
        String val = Build.IS_INTERNATIONAL_BUILD ? "app_overseas" : "app_domestic";
        mDelegate.updateGlobalVal("_version", val);
    }

    @Override
    public void enable(boolean enable) {
        if (enable) {
            mDelegate.start();
        } else {
            mDelegate.stop();
        }
    }

    @Override
    public void onEvent(IEvent event) {
        if (event instanceof LifecycleEvent) {
            // A lifecycle event whose id is neither RESUME nor PAUSE is ignored.
            if (event.id().equals(LifecycleEvent.RESUME)) {
                mDelegate.onResume(((LifecycleEvent) event).className());
            } else if (event.id().equals(LifecycleEvent.PAUSE)) {
                mDelegate.onPause(((LifecycleEvent) event).className());
            }
        } else {
            if (event.properties() == null) {
                mDelegate.onEventHappened(event.id());
            } else {
                Map<String, String> map = new HashMap<>();
                for (Map.Entry<String, Object> entry : event.properties().entrySet()) {
                    if (entry.getValue() != null) {
                        // Null values are skipped, and every other value must be a String or this
                        // cast throws ClassCastException; an empty properties map still goes out
                        // as a custom event with an empty map.
                        map.put(entry.getKey(), (String) entry.getValue());
                    }
                }
                mDelegate.onCustomEventHappen(event.id(), map);
            }
        }
    }

    @Override
    public void updateGlobalVal(String key, String val) {
        mDelegate.updateGlobalVal(key, val);
    }
}
