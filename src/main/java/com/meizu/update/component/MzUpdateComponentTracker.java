/*
 * Static entry points that pass an Activity's register and unregister calls straight to
 * ComponentTrackerImpl and add no logic of their own.
 */
package com.meizu.update.component;

import android.app.Activity;

import com.meizu.update.ComponentTrackerImpl;

public class MzUpdateComponentTracker {
  public static final void register(Activity activity) {
    ComponentTrackerImpl.register(activity);
  }
  
  public static final void unregister(Activity activity) {
    ComponentTrackerImpl.unregister(activity);
  }
}
