// Stand-in for the ITGSA open SDK's MultiWindowTrigger (served by no registry): the host has no split-screen service,
// so the device is not supported, observers hear no allowance and a request does nothing.
package com.itgsa.opensdk.wm;

import android.app.Activity;

public class MultiWindowTrigger {
    public boolean isDeviceSupport(Activity activity) {
        return false;
    }

    public void registerActivityMultiWindowAllowanceObserver(Activity activity,
            ActivityMultiWindowAllowanceObserver observer) {
    }

    public void unregisterActivityMultiWindowAllowanceObserver(Activity activity,
            ActivityMultiWindowAllowanceObserver observer) {
    }

    public void requestSwitchToSplitScreen(Activity activity, SplitScreenParams params) {
    }
}
