package com.meizu.update.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.update.PlatformImpl;
import com.meizu.update.UpdateInfo;

/**
 * Public static facade. Every method forwards to PlatformImpl and adds no logic of its own.
 */
public class MzUpdatePlatform {
  public static void checkUpdate(Context paramContext, CheckListener paramCheckListener) {
    // The background check passes -1 and false. The interactive variant below passes 1 and true.
    PlatformImpl.checkUpdate(paramContext, paramCheckListener, -1L, false);
  }
  
  public static void checkUpdateInteractive(Context paramContext, CheckListener paramCheckListener) {
    PlatformImpl.checkUpdate(paramContext, paramCheckListener, 1L, true);
  }
  
  public static void startUpdate(Activity paramActivity, UpdateInfo paramUpdateInfo) {
    PlatformImpl.startUpdate(paramActivity, null, paramUpdateInfo, false, null, null);
  }
  
  public static boolean tryStartUpdate(Activity paramActivity, UpdateInfo paramUpdateInfo) {
    // Reports true only when PlatformImpl returns a non-null result.
    return (PlatformImpl.tryStartUpdate(paramActivity, null, paramUpdateInfo, false, true) != null);
  }
  
  public static final boolean canHandleAction(Context paramContext, String paramString) {
    return PlatformImpl.canHandleAction(paramContext, paramString);
  }
  
  public static final boolean canHandleIntent(Context paramContext, Intent paramIntent) {
    return PlatformImpl.canHandleIntent(paramContext, paramIntent);
  }
}
