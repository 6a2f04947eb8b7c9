// Stand-in for the ITGSA open SDK's ActivityMultiWindowAllowance (served by no registry): whether an activity may
// enter split screen.
package com.itgsa.opensdk.wm;

public class ActivityMultiWindowAllowance {
    public boolean allowSelfSplitToSplitScreen;
    public boolean allowSwitchToSplitScreen;
}
