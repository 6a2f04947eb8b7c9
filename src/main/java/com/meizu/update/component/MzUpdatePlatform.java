/*
 * Static facade over PlatformImpl in which each method forwards its arguments and fills in fixed
 * extra values, so callers never supply them. The two check methods differ only in the long (-1
 * versus 1) and the boolean (false versus true) they pass. The update methods pass null as the
 * second argument, and tryStartUpdate reports true when PlatformImpl returns a non-null result.
 */
package com.meizu.update.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.update.PlatformImpl;
import com.meizu.update.UpdateInfo;

public class MzUpdatePlatform {
  public static void checkUpdate(Context context, CheckListener listener) {
    PlatformImpl.checkUpdate(context, listener, -1L, false);
  }
  
  public static void checkUpdateInteractive(Context context, CheckListener listener) {
    PlatformImpl.checkUpdate(context, listener, 1L, true);
  }
  
  public static void startUpdate(Activity activity, UpdateInfo info) {
    PlatformImpl.startUpdate(activity, null, info, false, null, null);
  }
  
  public static boolean tryStartUpdate(Activity activity, UpdateInfo info) {
    return (PlatformImpl.tryStartUpdate(activity, null, info, false, true) != null);
  }
  
  public static final boolean canHandleAction(Context context, String action) {
    return PlatformImpl.canHandleAction(context, action);
  }
  
  public static final boolean canHandleIntent(Context context, Intent intent) {
    return PlatformImpl.canHandleIntent(context, intent);
  }
}
