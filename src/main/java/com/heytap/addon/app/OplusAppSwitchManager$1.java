/*
 * Adapts the platform app-switch observer to the local OnAppSwitchObserver. It wraps each incoming
 * platform info in a new OplusAppEnterInfo or OplusAppExitInfo through their package-private
 * constructors, then forwards the wrapper.
 */
package com.heytap.addon.app;

class OplusAppSwitchManager$1 implements com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver {

    /**
     * Must be assigned before the platform delivers any callback, or each method throws
     * NullPointerException.
     */
    OplusAppSwitchManager.OnAppSwitchObserver observer;

    public void onActivityEnter(com.oplus.app.OplusAppEnterInfo info) {
        // A new wrapper is allocated for every event. Only its oplusInfo field is set.
        observer.onActivityEnter(new OplusAppEnterInfo(info));
    }

    public void onActivityExit(com.oplus.app.OplusAppExitInfo info) {
        observer.onActivityExit(new OplusAppExitInfo(info));
    }

    public void onAppEnter(com.oplus.app.OplusAppEnterInfo info) {
        observer.onAppEnter(new OplusAppEnterInfo(info));
    }

    public void onAppExit(com.oplus.app.OplusAppExitInfo info) {
        observer.onAppExit(new OplusAppExitInfo(info));
    }
}
