/*
 * Adapts the platform window-state observer stubs to one abstract callback: the R stub passes each
 * bundle to onWindowStateChange2, and the Q stub adds no members.
 */
package com.heytap.addon.view;

import android.os.Bundle;
import android.view.IOppoWindowStateObserver;

public abstract class IOplusWindowStateObserver {

    public abstract void onWindowStateChange2(Bundle bundle);

    protected static class IOplusWindowStateObserverQImpl extends IOppoWindowStateObserver.Stub {
    }

    protected static class IOplusWindowStateObserverRImpl extends android.view.IOplusWindowStateObserver.Stub {

        IOplusWindowStateObserver observer;

        @Override
        public void onWindowStateChange(Bundle bundle) {
            // Throws NullPointerException if observer was never set.
            observer.onWindowStateChange2(bundle);
        }
    }
}
