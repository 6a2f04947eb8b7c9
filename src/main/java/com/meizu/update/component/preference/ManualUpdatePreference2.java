/*
 * An androidx Preference that renders update state codes as summary text and toggles an indicator
 * icon, using Flyme's AlertDialog for its prompt. onStateChanged stores the code in state
 * immediately and posts updateSummary through a Handler tied to the constructing thread's Looper.
 * Progress ticks only redraw while the state is 4. The click listener in ManualUpdatePreference2$2
 * reads state, activityRef and updateInfo. CheckListenerWrapper turns a check result into a
 * resumed download, a confirmation dialog, or a call to MzUpdatePlatform.tryStartUpdate, depending
 * on the cached last download URL and downloadPaused.
 */
package com.meizu.update.component.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.meizu.update.UpdateInfo;
import com.meizu.update.cache.DownloadTaskCache;
import com.meizu.update.cache.UpdateInfoCache;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.MzUpdatePlatform;
import com.meizu.update.component.R;
import com.meizu.update.component.StateListener;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.util.Loger;
import com.meizu.update.util.Utility;

import flyme.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;

public class ManualUpdatePreference2 extends Preference implements StateListener {
  /**
   * Kept weak so the Activity can be collected; clicks do nothing while this is null or cleared.
   */
  WeakReference<Activity> activityRef;
  
  /**
   * Set by code 11 and cleared by codes 2, 5, 6 and 7. While it is set, codes 1 and 3 keep the
   * pause text, and CheckListenerWrapper may resume instead of offering the update again.
   */
  private boolean downloadPaused;
  
  /**
   * A no-argument Handler, so posted work runs on the Looper of the thread that constructed the
   * preference.
   */
  private Handler handler;
  
  /**
   * Latest code from onStateChanged, updated before its summary is drawn and read by
   * onStateUpdated, onBindViewHolder and the click listener.
   */
  int state;
  
  /**
   * A single Runnable reused on every progress tick in state 4; it shows the downloading text and
   * does not use the progress number.
   */
  private Runnable summaryUpdater;
  
  /**
   * Filled from UpdateInfoCache only while null; once loaded, it is not refreshed here.
   */
  UpdateInfo updateInfo;
  
  /**
   * Both constructors perform the same setup, so they must be kept in step.
   */
  public ManualUpdatePreference2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.activityRef = null;
    this.handler = new Handler();
    this.downloadPaused = false;
    this.state = 0;
    this.updateInfo = null;
    this.summaryUpdater = new Runnable() {
        public void run() {
          if (ManualUpdatePreference2.this.getContext() == null)
            return; 
          if (ManualUpdatePreference2.this.updateInfo == null)
            ManualUpdatePreference2.this.updateInfo = UpdateInfoCache.getUpdateInfo(ManualUpdatePreference2.this.getContext()); 
          // A missing cache entry gives an empty version name in the formatted downloading text
          // instead of failing.
          ManualUpdatePreference2.this.setSummary(String.format(ManualUpdatePreference2.this.getContext().getString(R.string.mzuc_manual_downloading_new_version), new Object[] { (ManualUpdatePreference2.this.updateInfo == null) ? "" : ManualUpdatePreference2.this.updateInfo.mVersionName }));
        }
      };
    // The widget layout provides the R.id.indicator view that onBindViewHolder shows or hides.
    setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
    setTitle(R.string.mzuc_manual_update_title);
  }
  
  public ManualUpdatePreference2(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.activityRef = null;
    this.handler = new Handler();
    this.downloadPaused = false;
    this.state = 0;
    this.updateInfo = null;
    this.summaryUpdater = new Runnable() {
        public void run() {
          if (ManualUpdatePreference2.this.getContext() == null)
            return; 
          if (ManualUpdatePreference2.this.updateInfo == null)
            ManualUpdatePreference2.this.updateInfo = UpdateInfoCache.getUpdateInfo(ManualUpdatePreference2.this.getContext()); 
          ManualUpdatePreference2.this.setSummary(String.format(ManualUpdatePreference2.this.getContext().getString(R.string.mzuc_manual_downloading_new_version), new Object[] { (ManualUpdatePreference2.this.updateInfo == null) ? "" : ManualUpdatePreference2.this.updateInfo.mVersionName }));
        }
      };
    setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
    setTitle(R.string.mzuc_manual_update_title);
  }
  
  /**
   * Funnels all summary changes onto the Handler's thread.
   */
  private void postOnUi(Runnable runnable) {
    this.handler.post(runnable);
  }
  
  /**
   * Turns a state code into summary text and keeps downloadPaused in step. Codes above 11 or below
   * 0 change nothing, and 0 falls through to the current-version text at the end. Example: 11 then
   * 3 leaves the pause text showing, because 11 sets downloadPaused and 3 then skips its
   * found-new-version text.
   */
  private void updateSummary(int stateCode, boolean outcome) {
    if (getContext() == null)
      return; 
    switch (stateCode) {
      default:
        return;
      case 11:
        this.downloadPaused = true;
        // Uses a fresh cache lookup rather than the updateInfo field, which stays untouched here.
        UpdateInfo info = UpdateInfoCache.getUpdateInfo(getContext());
        setSummary(String.format(getContext().getResources().getString(R.string.mzuc_manual_download_pause), new Object[] { (info == null) ? "" : info.mVersionName }));
        return;
      case 10:
        setSummary(getContext().getString(R.string.mzuc_manual_install_new_version));
        return;
      case 9:
        // For code 9, outcome true gives the install-new-version text and false gives the
        // install-failure text.
        if (outcome) {
          setSummary(getContext().getString(R.string.mzuc_manual_install_new_version));
          return;
        } 
        setSummary(getContext().getResources().getString(R.string.mzuc_manual_install_fail));
        return;
      case 8:
        setSummary(getContext().getResources().getString(R.string.mzuc_manual_installing));
        return;
      case 7:
        this.downloadPaused = false;
        setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
        return;
      case 6:
        this.downloadPaused = false;
        // For code 6, outcome false gives the download-failure text and true gives the
        // found-new-version text.
        if (!outcome) {
          setSummary(getContext().getResources().getString(R.string.mzuc_manual_download_fail));
          return;
        } 
        setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
        return;
      case 5:
        this.downloadPaused = false;
        setSummary(getContext().getResources().getString(R.string.mzuc_manual_install_new_version));
        return;
      case 4:
        if (this.updateInfo == null)
          this.updateInfo = UpdateInfoCache.getUpdateInfo(getContext()); 
        setSummary(String.format(getContext().getString(R.string.mzuc_manual_downloading_new_version), new Object[] { (this.updateInfo == null) ? "" : this.updateInfo.mVersionName }));
        return;
      case 3:
        if (!this.downloadPaused)
          setSummary(getContext().getString(R.string.mzuc_manual_found_new_version)); 
        return;
      case 2:
        this.downloadPaused = false;
        // For code 2, outcome true shows the installed version name and false shows the
        // latest-version text.
        if (outcome) {
          setSummary(String.format(getContext().getString(R.string.mzuc_manual_current_version), new Object[] { Utility.getVersionName(getContext(), getContext().getPackageName()) }));
          return;
        } 
        setSummary(getContext().getString(R.string.mzuc_manual_latest_version));
        return;
      case 1:
        if (!this.downloadPaused)
          setSummary(getContext().getString(R.string.mzuc_manual_checking_update)); 
        return;
      case 0:
        break;
    } 
    // Reached only from case 0, showing the app's own version name.
    setSummary(String.format(getContext().getString(R.string.mzuc_manual_current_version), new Object[] { Utility.getVersionName(getContext(), getContext().getPackageName()) }));
  }
  
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    // A null holder or a layout without the indicator skips the visibility change, but super still
    // binds the row.
    if (holder != null) {
      View view = holder.findViewById(R.id.indicator);
      if (view != null) {
        ImageView imageView = (ImageView)view;
        int currentState = this.state;
        // Visible only for states 3, 5, 6, 7 and 10.
        if (currentState != 3 && currentState != 5 && currentState != 10 && currentState != 6 && currentState != 7) {
          imageView.setVisibility(View.GONE);
        } else {
          imageView.setVisibility(View.VISIBLE);
        } 
      } 
    } 
    super.onBindViewHolder(holder);
  }
  
  @Override
  public void onStateChanged(int stateCode, boolean outcome) {
    // Set before the post, so a progress tick that arrives right after a switch to 4 is not
    // dropped.
    this.state = stateCode;
    // The Runnable keeps the code it was posted with. Back-to-back changes therefore each render
    // their own code, each paired with its own boolean.
    postOnUi(new Runnable() {
          public void run() {
            ManualUpdatePreference2.this.updateSummary(stateCode, outcome);
          }
        });
  }
  
  @Override
  public void onStateUpdated(int progress) {
    // Other states ignore ticks. Each qualifying tick posts another run of the same Runnable, so a
    // burst of ticks queues repeated identical redraws.
    if (this.state == 4)
      postOnUi(this.summaryUpdater); 
  }
  
  /**
   * Wraps the preference in a weak reference so that an outstanding check does not keep it alive.
   */
  public static class CheckListenerWrapper implements CheckListener {
    private WeakReference<ManualUpdatePreference2> preferenceRef;
    
    public CheckListenerWrapper(ManualUpdatePreference2 preference) {
      this.preferenceRef = null;
      this.preferenceRef = new WeakReference<ManualUpdatePreference2>(preference);
    }
    
    /**
     * Built on the Handler's thread through the post in onCheckEnd. The negative button has no
     * listener and only dismisses the dialog.
     */
    private void showUpgradeDialog(final UpdateInfo info) {
      (new AlertDialog.Builder(this.preferenceRef.get().getContext(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)).setTitle(R.string.mzuc_notification_before_upgrade).setNegativeButton(R.string.mzuc_download_later, null).setPositiveButton(R.string.mzuc_download_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              MzUpdateComponentService.startDownload(ManualUpdatePreference2.CheckListenerWrapper.this.preferenceRef.get().getContext(), info, null);
            }
          }).create().show();
    }
    
    /**
     * Acts only on resultCode 0, and with that code info must be non-null. When an update exists,
     * the preference is paused, and the cached last URL matches the new one, the download resumes
     * directly on Wi-Fi or with mobile data allowed for that URL; otherwise a dialog is posted.
     * Every other update case posts tryStartUpdate, and no update clears the cached task info.
     */
    @Override
    public void onCheckEnd(int resultCode, final UpdateInfo info) {
      if (this.preferenceRef == null)
        return; 
      if (this.preferenceRef.get() == null)
        return; 
      if (resultCode != 0)
        return; 
      if (info.mExistsUpdate) {
        String lastDownloadUrl;
        if (this.preferenceRef.get() == null)
          return; 
        if (this.preferenceRef.get().handler == null)
          return; 
        // A paused download of the same package is resumed instead of offering the update again
        if ((lastDownloadUrl = DownloadTaskCache.getLastDownloadTaskInfo(this.preferenceRef.get().getContext())).equals(info.mUpdateUrl) && this.preferenceRef.get().downloadPaused) {
          boolean mobileDataAllowed = DownloadTaskCache.isMobileDataDownloadAllowed(this.preferenceRef.get().getContext(), info.mUpdateUrl);
          // Example: on mobile data with no stored permission for this URL, this is false, so the
          // user is asked first.
          if (Utility.isWifiActive(this.preferenceRef.get().getContext()) || mobileDataAllowed) {
            MzUpdateComponentService.startDownload(this.preferenceRef.get().getContext(), info, null);
            return;
          } 
          this.preferenceRef.get().handler.post(new Runnable() {
                public void run() {
                  ManualUpdatePreference2.CheckListenerWrapper.this.showUpgradeDialog(info);
                }
              });
          return;
        } 
        // Paused with a different URL: both URLs are logged, and the normal start path follows.
        if (this.preferenceRef.get().downloadPaused) {
          Loger.log("last download url : " + lastDownloadUrl);
          Loger.log("new url :" + info.mUpdateUrl);
        } 
        // The reference is checked again inside the Runnable because the preference can be
        // collected before it runs. A context that is not an Activity means tryStartUpdate is not
        // called.
        this.preferenceRef.get().handler.post(new Runnable() {
              public void run() {
                if (ManualUpdatePreference2.CheckListenerWrapper.this.preferenceRef != null && ManualUpdatePreference2.CheckListenerWrapper.this.preferenceRef.get() != null && ManualUpdatePreference2.CheckListenerWrapper.this.preferenceRef.get().getContext() instanceof Activity)
                  MzUpdatePlatform.tryStartUpdate((Activity)ManualUpdatePreference2.CheckListenerWrapper.this.preferenceRef.get().getContext(), info); 
              }
            });
        return;
      } 
      // With no update available, the stored download task info is cleared.
      if (this.preferenceRef != null && this.preferenceRef.get() != null)
        DownloadTaskCache.clearDownloadTaskInfo(this.preferenceRef.get().getContext()); 
    }
  }
}
