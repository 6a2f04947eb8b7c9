/*
 * Click handling for ManualUpdatePreference, driven by network availability and the owner's
 * current state code. With no network, it shows a dialog whose positive button opens system
 * settings. With a network and a live Activity, it starts an interactive check unless the state is
 * 1, 4 or 8. In state 4 it instead fires the download control PendingIntent for the cached update
 * info. The click is always reported as handled.
 */
package com.meizu.update.component.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.preference.Preference;

import com.meizu.update.cache.UpdateInfoCache;
import com.meizu.update.component.MzUpdatePlatform;
import com.meizu.update.component.R;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.util.Utility;

class ManualUpdatePreference$2 implements Preference.OnPreferenceClickListener {
  /**
   * Dereferenced without a null check on every click, so it must be assigned before the listener
   * can fire.
   */
  ManualUpdatePreference owner;
  
  @Override
  public boolean onPreferenceClick(Preference preference) {
    // The no-network branch returns before activityRef or state are read, so the dialog appears
    // whatever the current state is.
    if (!Utility.isNetworkAvailable(this.owner.getContext())) {
      (new AlertDialog.Builder(this.owner.getContext())).setTitle(R.string.mz_wif_setting_dialog_message).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.setup_network, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              ManualUpdatePreference.openSettings(ManualUpdatePreference$2.this.owner.getContext());
            }
          }).create().show();
      return true;
    } 
    // If activityRef is null or cleared, the click does nothing but is still consumed.
    if (this.owner.activityRef != null && this.owner.activityRef.get() != null)
      if (this.owner.state != 1 && this.owner.state != 4 && this.owner.state != 8) {
        MzUpdatePlatform.checkUpdateInteractive(this.owner.activityRef.get().getApplicationContext(), new ManualUpdatePreference.CheckListenerWrapper(this.owner));
      } else if (this.owner.state == 4) {
        // Loads updateInfo lazily from UpdateInfoCache; if the cache also has nothing, no intent
        // is sent.
        if (this.owner.updateInfo == null)
          this.owner.updateInfo = UpdateInfoCache.getUpdateInfo(this.owner.getContext()); 
        if (this.owner.updateInfo != null)
          try {
            MzUpdateComponentService.getDownloadControlIntent(this.owner.getContext(), this.owner.updateInfo).send();
          } catch (PendingIntent.CanceledException canceledException) {
            canceledException.printStackTrace();
          }  
      }  
    return true;
  }
}
