package com.amazon.pim.test.mock;

import android.app.PendingIntent;
import android.os.WorkSource;

/**
 * This classes is a wrapper delegate to handle the {@link MockReflection.OnMethodCallListener}
 * interface that responds to method call on an alarm manager and delegates the call to overridable
 * protected methods introduced in this class. The default implementations do nothing.
 */
public class MockAlarmManagerDelegate implements MockReflection.OnMethodCallListener {

    @Override
    public Object onMethodCall(final String method, final Object[] args) {
        Object result = null;
        // Calls are routed by method name alone. "set" expects six arguments in the listed order,
        // and a null numeric argument throws on unboxing. All other calls are ignored and return
        // null.
        if ("remove".equals(method)) {
            remove((PendingIntent) args[0]);
        } else if ("set".equals(method)) {
            set((Integer) args[0], (Long) args[1], (Long) args[2], (Long) args[3],
                    (PendingIntent) args[4], (WorkSource) args[5]);
        }
        return result;
    }

    /**
     * Default no-op. Tests override remove and set to observe alarm calls.
     */
    protected void remove(final PendingIntent operation) {

    }

    protected void set(final int type, final long triggerAtMillis, final long windowMillis,
            final long intervalMillis, final PendingIntent operation, final WorkSource workSource) {

    }

}
