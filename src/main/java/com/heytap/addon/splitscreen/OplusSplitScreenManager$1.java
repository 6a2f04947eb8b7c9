/*
 * Forwards split-screen state changes from the IOplusSplitScreenObserver binder stub to the
 * manager's observer field, dropping each call while that field is null.
 */
package com.heytap.addon.splitscreen;

import android.os.Bundle;

import com.oplus.app.IOplusSplitScreenObserver;

class OplusSplitScreenManager$1 extends IOplusSplitScreenObserver.Stub {
    OplusSplitScreenManager manager;

    public void onStateChanged(String str, Bundle bundle) {
        if (this.manager.observer != null) {
            this.manager.observer.onStateChanged(str, bundle);
        }
    }
}
