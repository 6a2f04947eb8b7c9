/*
 * A settings row that shows the update component's progress as its summary text and shows or hides
 * a trailing indicator icon. State codes arrive through StateListener and are stored in state at
 * once. The matching summary is rendered later through the Handler, which is bound to the
 * constructing thread's Looper. The click listener in ManualUpdatePreference$2 reads state,
 * activityRef and updateInfo to choose between starting a check and sending a download control
 * intent. CheckListenerWrapper receives the check result and uses downloadPaused to decide whether
 * to resume a download, ask first in a dialog, or hand the update to
 * MzUpdatePlatform.tryStartUpdate.
 */
package com.meizu.update.component.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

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

import java.lang.ref.WeakReference;

public class ManualUpdatePreference extends Preference implements StateListener {
  /**
   * Weak so the row does not keep the Activity alive; while it is null or cleared, clicks with a
   * network available do nothing.
   */
  WeakReference<Activity> activityRef;
  
  /**
   * Set by code 11 and cleared by codes 2, 5, 6 and 7. While it is true, codes 1 and 3 leave the
   * pause text in place, and CheckListenerWrapper tries to resume rather than offering the update
   * again.
   */
  private boolean downloadPaused;
  
  /**
   * Created with no arguments in each constructor, so it posts to the Looper of the thread that
   * built the preference.
   */
  private Handler handler;
  
  /**
   * Written on the caller's thread as soon as a code arrives, before its summary is rendered.
   * onStateUpdated, onBindView and the click listener therefore see the newest code.
   */
  int state;
  
  /**
   * One shared Runnable reused for every progress tick; it renders the same downloading text as
   * code 4 and ignores the progress value.
   */
  private Runnable summaryUpdater;
  
  /**
   * Loaded from UpdateInfoCache only while null, so once it is set, later cache changes are not
   * picked up here.
   */
  UpdateInfo updateInfo;
  
  /**
   * Both constructors perform identical setup, so any change to the initial state must be made in
   * both.
   */
  public ManualUpdatePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.activityRef = null;
    this.handler = new Handler();
    this.downloadPaused = false;
    this.state = 0;
    this.updateInfo = null;
    this.summaryUpdater = new Runnable() {
        public void run() {
          if (ManualUpdatePreference.this.getContext() == null)
            return; 
          if (ManualUpdatePreference.this.updateInfo == null)
            ManualUpdatePreference.this.updateInfo = UpdateInfoCache.getUpdateInfo(ManualUpdatePreference.this.getContext()); 
          // If the cache holds no update info, an empty string is substituted; with mVersionName
          // "2.1" that value is formatted into the downloading string.
          ManualUpdatePreference.this.setSummary(String.format(ManualUpdatePreference.this.getContext().getString(R.string.mzuc_manual_downloading_new_version), new Object[] { (ManualUpdatePreference.this.updateInfo == null) ? "" : ManualUpdatePreference.this.updateInfo.mVersionName }));
        }
      };
    // The widget layout is expected to supply R.id.indicator, which onBindView toggles.
    setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
    setTitle(R.string.mzuc_manual_update_title);
  }
  
  public ManualUpdatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.activityRef = null;
    this.handler = new Handler();
    this.downloadPaused = false;
    this.state = 0;
    this.updateInfo = null;
    this.summaryUpdater = new Runnable() {
        public void run() {
          if (ManualUpdatePreference.this.getContext() == null)
            return; 
          if (ManualUpdatePreference.this.updateInfo == null)
            ManualUpdatePreference.this.updateInfo = UpdateInfoCache.getUpdateInfo(ManualUpdatePreference.this.getContext()); 
          ManualUpdatePreference.this.setSummary(String.format(ManualUpdatePreference.this.getContext().getString(R.string.mzuc_manual_downloading_new_version), new Object[] { (ManualUpdatePreference.this.updateInfo == null) ? "" : ManualUpdatePreference.this.updateInfo.mVersionName }));
        }
      };
    setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
    setTitle(R.string.mzuc_manual_update_title);
  }
  
  /**
   * Every summary change goes through here, so setSummary runs on the Handler's thread whichever
   * thread reported the state.
   */
  private void postOnUi(Runnable runnable) {
    this.handler.post(runnable);
  }
  
  /**
   * FLAG_ACTIVITY_NEW_TASK is required because the Context passed in may not be an Activity.
   */
  static void openSettings(Context context) {
    Intent intent = new Intent("android.settings.SETTINGS");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  
  /**
   * Maps a state code to summary text, and for some codes also updates downloadPaused. Codes
   * outside 0 to 11 leave the summary unchanged, and code 0 breaks out of the switch to the
   * current-version text below it. For example, code 11 followed by code 1 keeps the pause text,
   * because 11 set downloadPaused and 1 then skips its checking text.
   */
  private void updateSummary(int stateCode, boolean outcome) {
    if (getContext() == null)
      return; 
    switch (stateCode) {
      default:
        return;
      case 11:
        this.downloadPaused = true;
        // Reads the cache directly instead of the updateInfo field, so the field stays as it was.
        UpdateInfo info = UpdateInfoCache.getUpdateInfo(getContext());
        setSummary(String.format(getContext().getResources().getString(R.string.mzuc_manual_download_pause), new Object[] { (info == null) ? "" : info.mVersionName }));
        return;
      case 10:
        setSummary(getContext().getString(R.string.mzuc_manual_install_new_version));
        return;
      case 9:
        // For code 9, outcome true shows the install-new-version text and false shows the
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
        // For code 6, outcome false shows the download-failure text and true shows the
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
    // Reached only through case 0; shows the package's own version name from
    // Utility.getVersionName.
    setSummary(String.format(getContext().getString(R.string.mzuc_manual_current_version), new Object[] { Utility.getVersionName(getContext(), getContext().getPackageName()) }));
  }
  
  @Override
  public void onStateChanged(int stateCode, boolean outcome) {
    // Stored before posting, so a progress tick that arrives right after a change to 4 already
    // passes the check in onStateUpdated.
    this.state = stateCode;
    // Passes the argument rather than the state field, so each posted Runnable shows its own state
    // with its own boolean.
    postOnUi(new Runnable() {
          public void run() {
            ManualUpdatePreference.this.updateSummary(stateCode, outcome);
          }
        });
  }
  
  @Override
  public void onStateUpdated(int progress) {
    // Ticks in any other state are dropped. Each call enqueues another run of the same Runnable,
    // so rapid ticks can queue several identical redraws.
    if (this.state == 4)
      postOnUi(this.summaryUpdater); 
  }
  
  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    // The lookup can return null if the widget layout lacks the view, in which case visibility is
    // not touched.
    ImageView imageView = (ImageView)view.findViewById(R.id.indicator);
    if (imageView != null) {
      int currentState = this.state;
      // The indicator is shown only in states 3, 5, 6, 7 and 10.
      if (currentState != 3 && currentState != 5 && currentState != 10 && currentState != 6 && currentState != 7) {
        imageView.setVisibility(View.GONE);
        return;
      } 
      imageView.setVisibility(View.VISIBLE);
    } 
  }
  
  /**
   * Holds the preference weakly so a pending check does not keep it alive, and tolerates it being
   * collected before the result arrives.
   */
  public static class CheckListenerWrapper implements CheckListener {
    private WeakReference<ManualUpdatePreference> preferenceRef;
    
    public CheckListenerWrapper(ManualUpdatePreference preference) {
      this.preferenceRef = null;
      this.preferenceRef = new WeakReference<ManualUpdatePreference>(preference);
    }
    
    /**
     * Meant to run on the Handler's thread, which is why onCheckEnd posts it. The negative button
     * has no listener, so it only closes the dialog.
     */
    private void showUpgradeDialog(final UpdateInfo info) {
      (new AlertDialog.Builder(this.preferenceRef.get().getContext(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)).setTitle(R.string.mzuc_notification_before_upgrade).setNegativeButton(R.string.mzuc_download_later, null).setPositiveButton(R.string.mzuc_download_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              MzUpdateComponentService.startDownload(ManualUpdatePreference.CheckListenerWrapper.this.preferenceRef.get().getContext(), info, null);
            }
          }).create().show();
    }
    
    /**
     * Ignores any resultCode other than 0; with 0, info is dereferenced at once and must be
     * non-null. When an update exists and the cached last download URL equals the new one while
     * downloadPaused is set, the download resumes directly if Wi-Fi is active or mobile data is
     * allowed for that URL. Otherwise a dialog asks first. In every other update case,
     * tryStartUpdate is posted. With no update, the cached task info is cleared.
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
          // Example: Wi-Fi off and mobile data not allowed for this URL gives false here, so the
          // dialog below is shown instead of downloading.
          if (Utility.isWifiActive(this.preferenceRef.get().getContext()) || mobileDataAllowed) {
            MzUpdateComponentService.startDownload(this.preferenceRef.get().getContext(), info, null);
            return;
          } 
          this.preferenceRef.get().handler.post(new Runnable() {
                public void run() {
                  ManualUpdatePreference.CheckListenerWrapper.this.showUpgradeDialog(info);
                }
              });
          return;
        } 
        // Reached when paused but the URLs differ; both are logged before falling through to the
        // normal start path.
        if (this.preferenceRef.get().downloadPaused) {
          Loger.log("last download url : " + lastDownloadUrl);
          Loger.log("new url :" + info.mUpdateUrl);
        } 
        // The posted Runnable checks the weak reference again because the preference may be
        // collected before it runs. tryStartUpdate needs an Activity, so a non-Activity context is
        // skipped without notice.
        this.preferenceRef.get().handler.post(new Runnable() {
              public void run() {
                if (ManualUpdatePreference.CheckListenerWrapper.this.preferenceRef != null && ManualUpdatePreference.CheckListenerWrapper.this.preferenceRef.get() != null && ManualUpdatePreference.CheckListenerWrapper.this.preferenceRef.get().getContext() instanceof Activity)
                  MzUpdatePlatform.tryStartUpdate((Activity)ManualUpdatePreference.CheckListenerWrapper.this.preferenceRef.get().getContext(), info); 
              }
            });
        return;
      } 
      // No update available: any cached download task info is cleared for this context.
      if (this.preferenceRef != null && this.preferenceRef.get() != null)
        DownloadTaskCache.clearDownloadTaskInfo(this.preferenceRef.get().getContext()); 
    }
  }
}
