// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the app's activities that are showing, where
// the SDK would show its update dialogs.
package com.meizu.update;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ComponentTrackerImpl {
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static synchronized void unregister(Activity activity) {
        ACTIVITIES.remove(activity);
    }
}
