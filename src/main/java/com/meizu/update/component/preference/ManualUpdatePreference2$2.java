/*
 * Click handling for ManualUpdatePreference2, without a network check. When the owner holds a live
 * Activity, it starts an interactive check unless the state is 1, 4 or 8. In state 4 it sends the
 * download control PendingIntent for updateInfo, which is loaded from UpdateInfoCache if missing.
 * Every click is reported as handled.
 */
package com.meizu.update.component.preference;

import android.app.Activity;
import android.app.PendingIntent;

import androidx.preference.Preference;

import com.meizu.update.cache.UpdateInfoCache;
import com.meizu.update.component.MzUpdatePlatform;
import com.meizu.update.service.MzUpdateComponentService;

class ManualUpdatePreference2$2 implements Preference.OnPreferenceClickListener {
  /**
   * Read without a null check, so it must be assigned before any click reaches this listener.
   */
  ManualUpdatePreference2 owner;
  
  @Override
  public boolean onPreferenceClick(Preference preference) {
    // With activityRef null or cleared, the click is consumed and nothing happens.
    if (this.owner.activityRef != null && this.owner.activityRef.get() != null)
      if (this.owner.state != 1 && this.owner.state != 4 && this.owner.state != 8) {
        MzUpdatePlatform.checkUpdateInteractive(this.owner.activityRef.get().getApplicationContext(), new ManualUpdatePreference2.CheckListenerWrapper(this.owner));
      } else if (this.owner.state == 4) {
        if (this.owner.updateInfo == null)
          this.owner.updateInfo = UpdateInfoCache.getUpdateInfo(this.owner.getContext()); 
        // No intent is sent when neither the field nor the cache provides update info.
        if (this.owner.updateInfo != null)
          try {
            MzUpdateComponentService.getDownloadControlIntent(this.owner.getContext(), this.owner.updateInfo).send();
          } catch (PendingIntent.CanceledException canceledException) {
            // Cancellation is printed only, and the method still returns true.
            canceledException.printStackTrace();
          }  
      }  
    return true;
  }
}
