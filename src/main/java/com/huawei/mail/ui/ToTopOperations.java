package com.huawei.mail.ui;

import android.content.Context;

import com.android.mail.ui.ActionableToastBar;
import com.android.email.ui.ToastBarOperation;

public class ToTopOperations {

    /**
     * Static, so the throttle state is shared by every caller in the process.
     */
    private static int mToTopVisibility = 0;

    private static long mToTopTime = 0;

    public static final ToastBarOperation TO_TOP_OP = new ToastBarOperation(0, 0,
            2, false, null);

    public interface ToTopListener {
        public void onToTopVisible(ActionableToastBar.ActionClickedListener listener, int toTopVisibility);
    }

    /**
     * Notifies the activity when the to-top visibility changes, or when more than one second has
     * passed since the last update.
     */

    public static void onToTopVisible(Context context, ActionableToastBar.ActionClickedListener listener,
            int toTopVisibility) {
        boolean shouldUpdate = false;
        long now = System.currentTimeMillis();
        // Example: the same visibility sent again 500 ms later is dropped, while 1001 ms later it
        // is delivered. A changed visibility is delivered at once.
        if (now - mToTopTime > 1000L || mToTopVisibility != toTopVisibility) {
            shouldUpdate = true;
        }

        // State is recorded only on delivery, so a context that is not a ToTopListener (the
        // activity that shows the to-top button) never resets the throttle.
        if (shouldUpdate && context instanceof ToTopListener) {
            ToTopListener activity = ((ToTopListener) context);
            activity.onToTopVisible(listener, toTopVisibility);
            mToTopVisibility = toTopVisibility;
            mToTopTime = now;
        }
    }

    public static void setToTopVisibility(int mToTopVisibility) {
        // The parameter shadows the field, so the class name is needed for the assignment.
        ToTopOperations.mToTopVisibility = mToTopVisibility;
    }
}
