/*
 * Adapts an addon key-event observer to the platform observer interface, passing each event
 * through unchanged.
 */
package com.heytap.addon.os;

import android.view.KeyEvent;

/*package*/ class OplusKeyEventObserverWrapper1
        implements android.os.OplusKeyEventManager.OnKeyEventObserver
{
    OplusKeyEventManager.OnKeyEventObserver observer;

    @Override
    public void onKeyEvent(KeyEvent event) {
        observer.onKeyEvent(event);
    }
}
