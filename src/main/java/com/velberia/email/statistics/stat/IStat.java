/*
 * Contract for a statistics backend that is initialised with a Context, receives events, takes
 * global key-value updates and can be switched on or off.
 */
package com.velberia.email.statistics.stat;

import android.content.Context;

import com.velberia.email.statistics.event.IEvent;

public interface IStat {
    void init(Context context);
    void onEvent(IEvent event);
    void updateGlobalVal(String key, String value);
    void enable(boolean enabled);

    /** A backend that keeps nothing, where a statistics service is absent. */
    class EMPTY implements IStat {
        @Override
        public void init(Context context) {
        }

        @Override
        public void onEvent(IEvent event) {
        }

        @Override
        public void updateGlobalVal(String key, String value) {
        }

        @Override
        public void enable(boolean enabled) {
        }
    }
}
