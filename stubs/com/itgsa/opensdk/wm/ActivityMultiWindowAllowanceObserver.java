// Stand-in for the ITGSA open SDK's ActivityMultiWindowAllowanceObserver (served by no registry): hears changes of
// an activity's split-screen allowance.
package com.itgsa.opensdk.wm;

public abstract class ActivityMultiWindowAllowanceObserver {
    public abstract void onMultiWindowAllowanceChanged(ActivityMultiWindowAllowance allowance);
}
