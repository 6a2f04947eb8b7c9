/*
 * Shows the prompt for a found update and, when the user accepts, asks the update service to
 * download it, either in the foreground with a progress dialog or in the background. The service
 * reports the download result through a binder stub, which posts it to the main thread. A finished
 * download is passed to InstallDisplayManager, and any other outcome ends with code 1 (cancelled)
 * or 2 (failed) on the listener. The cancel flag set by the dialog is shared with the result
 * handler and overrides whatever code the service reports. Without a listener, no handler, dialog
 * or response wrapper is created, so the service receives a null response.
 */
package com.meizu.update.display;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.iresponse.IMzUpdateResponse;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.Utility;
import com.meizu.update.util.WidgetHelper;

public class UpdateDisplayManager extends DisplayBase {
    /**
     * Set only by the dialog's cancel listener; once true, every later download result is treated
     * as a cancel.
     */
    private boolean userCancelled;
    private boolean silentUpdate;
    private UpdateEndListener endListener;
    private Handler mainHandler;
    private ProgressDialog progressDialog;
    /**
     * Binder callbacks arrive off the main thread, so download results are reposted to mainHandler
     * before they touch the dialog; install results are ignored here.
     */
    private IMzUpdateResponse responseStub = new IMzUpdateResponse.Stub() {

        public void onDownloadResult(final int resultCode, final Bundle data) throws RemoteException {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleDownloadResult(resultCode, data);
                }
            });
        }

        public void onInstallResult(int resultCode,Bundle data) throws RemoteException {

        }
    };

    public UpdateDisplayManager(Context context, UpdateEndListener listener, UpdateInfo info, boolean isSilentUpdate) {
        super(context, info);
        setUpdateMode(isSilentUpdate);
        endListener = listener;
        // The handler and dialog exist only with a listener, and startDownload wraps the stub only
        // with a listener, so mainHandler is set whenever the stub can be called.
        if (listener != null) {
            mainHandler = new Handler(context.getMainLooper());
            progressDialog = WidgetHelper.createProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.mzuc_downloading));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    //返回按钮取消更新
                    userCancelled = true;
                    UpdateUsageCollector.getInstance(mContext).recordAction(UpdateUsageCollector.UpdateAction.Download_Del, mUpdateInfo.mVersionName);
                    // Stopping the service still leads to a download result; the userCancelled
                    // flag makes that result end as cancelled.
                    stopUpdateService();
                }
            });
        }
    }

    private void notifyFailed() {
        if (endListener != null) {
            endListener.onUpdateEnd(2, mUpdateInfo);
        }
    }

    private void handleDownloadResult(int resultCode, Bundle data) {
        // Dismissed before any branch so the dialog never stays open after a result, whatever the
        // code.
        dismissProgressDialog();
        if (userCancelled) {
            notifyCancelled();
            return;
        }
        // 0: download finished, 1: cancelled, 2: failed
        switch (resultCode) {
            case 0:
                // The service returns the downloaded file under "apk_path"; the installer inherits
                // this manager's background mode.
                String userApkfile = data.getString("apk_path");
                InstallDisplayManager manager=new InstallDisplayManager(mContext,endListener,mUpdateInfo,userApkfile);
                manager.setBackgroundMode(mBackgroundMode);
                manager.startInstall(); //开始安装
                break;
            case 1:
                notifyCancelled();
                break;
            case 2:
                notifyFailed();
                break;
        }
    }


    private void runOnMainThread(Runnable runner) {
        mainHandler.post(runner);
    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void stopUpdateService() {
        MzUpdateComponentService.cancelUpdate(mContext);
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) { /**/ }
    }

    protected void notifyCancelled() {
        if (endListener != null) {
            endListener.onUpdateEnd(1, mUpdateInfo);
        }
    }


    public void setSilentUpdate(boolean silentUpdate) {
        this.silentUpdate = silentUpdate;
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        // A non-empty custom title or content replaces the default text, which is built from the
        // version name, description and size.
        String title = TextUtils.isEmpty(getCustomTitle()) ? String.format(mContext.getString(R.string.mzuc_found_update_s), mUpdateInfo.mVersionName) : getCustomTitle();
        String content = mUpdateInfo.mVersionDesc + "\n" + String.format(mContext.getString(R.string.mzuc_new_version_notification_message_s), mUpdateInfo.mSize);
        content = TextUtils.isEmpty(getCustomContent()) ? content : getCustomContent();
        // On Wi-Fi the button text is plain; otherwise it includes the update size as a warning
        // about mobile data.
        String yesText = Utility.isWifiConnected(mContext) ? mContext.getResources().getString(R.string.mzuc_update_immediately) : String.format(mContext.getResources().getString(R.string.mzuc_update_immediately_roaming), mUpdateInfo.mSize);
        String noText = mContext.getResources().getString(R.string.mzuc_new_version_update_later);
        // Logged on every call, so each build of the prompt counts as one display.
        UpdateUsageCollector.getInstance(mContext).recordDisplayAction(UpdateUsageCollector.UpdateAction.UpdateDisplay_Alert, mUpdateInfo.mVersionName, Utility.getPackageVersion(mContext, mContext.getPackageName()), silentUpdate);
        return new DisplayInfo(title, null, content, yesText, noText, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode code) {
                switch (code) {
                    case POSITIVE:
                        UpdateUsageCollector.getInstance(mContext).recordDisplayAction(UpdateUsageCollector.UpdateAction.UpdateAlert_Yes, mUpdateInfo.mVersionName, Utility.getPackageVersion(mContext, mContext.getPackageName()), silentUpdate);
                        startDownload();
                        break;
                    case NEGATIVE:
                        UpdateUsageCollector.getInstance(mContext).recordDisplayAction(UpdateUsageCollector.UpdateAction.UpdateAlert_No, mUpdateInfo.mVersionName, Utility.getPackageVersion(mContext, mContext.getPackageName()), silentUpdate);
                        // The version is saved as delayed unless this is a silent update in the
                        // foreground; for example, silentUpdate true and mBackgroundMode false
                        // skips saving.
                        if (!silentUpdate || mBackgroundMode) {
                            UpdatePushManager.saveDelayedVersion(mContext, mUpdateInfo.mVersionName);
                        }
                        notifyCancelled();
                        break;
                    // Dismissing the prompt logs the same action as "No" but never marks the
                    // version as delayed.
                    case CANCELED:
                        UpdateUsageCollector.getInstance(mContext).recordDisplayAction(UpdateUsageCollector.UpdateAction.UpdateAlert_No, mUpdateInfo.mVersionName, Utility.getPackageVersion(mContext, mContext.getPackageName()), silentUpdate);
                        notifyCancelled();
                        break;
                }
            }
        });
    }

    protected void startDownload() {
        // Stays null without a listener, so the service gets no response object.
        MzUpdateResponse response = null;
        if (endListener != null) {
            response = new MzUpdateResponse(responseStub);
        }

        // The progress dialog is shown only for foreground downloads, and the mode also chooses
        // which service request is made.
        if(!mBackgroundMode) {
            showProgressDialog();
        }
        if(mBackgroundMode) {
            MzUpdateComponentService.requestBackgroundDownload(mContext, mUpdateInfo, response);
        }else {
            MzUpdateComponentService.requestDownload(mContext, mUpdateInfo, response);
        }
    }

}
