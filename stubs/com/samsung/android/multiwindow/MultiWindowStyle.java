// Stand-in for Samsung's multi-window style (com.samsung.android.multiwindow.MultiWindowStyle, a member of Samsung's
// Activity that no registry serves), read from the platform: an activity in the platform's multi-window mode is split
// (type 1); Samsung's pen windows (type 2) and their options do not exist on this host.
package com.samsung.android.multiwindow;

import android.app.Activity;

public class MultiWindowStyle {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SPLIT = 1;
    public static final int TYPE_CASCADE = 2;

    private final int mType;

    /** The style of the activity's window (Samsung's Activity.getMultiWindowStyle()). */
    public MultiWindowStyle(Activity activity) {
        mType = activity != null && activity.isInMultiWindowMode() ? TYPE_SPLIT : TYPE_NORMAL;
    }

    public int getType() {
        return mType;
    }

    /** Whether a pen window's option is on: this host has no pen windows, so none is. */
    public boolean isEnabled(int option) {
        return false;
    }
}
