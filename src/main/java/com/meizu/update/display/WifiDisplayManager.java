/*
 * Update prompt that asks whether to download over the mobile network. It builds the dialog text
 * and buttons and records an alert event. It then maps the user's choice to starting the download
 * or reporting cancellation, recording a usage event for the yes and no answers.
 */
package com.meizu.update.display;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.Utility;

public class WifiDisplayManager extends UpdateDisplayManager {

    public WifiDisplayManager(Context context, UpdateEndListener listener, UpdateInfo info, boolean isManually, boolean isCancelable) {
        // isCancelable is not passed on, and the parent receives the negation of isManually.
        super(context, listener, info, !isManually);
    }

    @Override
    public DisplayBase.DisplayInfo getDisplayInfo() {
        String message = mContext.getResources().getString(R.string.mzuc_update_mobile_network);
        String ok = mContext.getString(R.string.mzuc_download);
        String cancel = mContext.getString(R.string.mzuc_cancel);
        // Each call records a WifiDisplay_Alert event with the update's version name and the
        // installed version of this package.
        UpdateUsageCollector.getInstance(mContext).recordAction(UpdateUsageCollector.UpdateAction.WifiDisplay_Alert, mUpdateInfo.mVersionName, Utility.getPackageVersion(mContext, mContext.getPackageName()));
        // The size comes from the update info, and the two null slots leave those dialog fields
        // unset.
        return new DisplayBase.DisplayInfo(message, mUpdateInfo.mSize, null, ok, cancel, null, new DisplayBase.DisplayInfo.SelectedListener() {

            @Override
            public void onSelected(DisplayBase.DisplayInfo.SelectedListener.SelectedCode sCode) {
                // POSITIVE and NEGATIVE each record their event before acting. CANCELED reports
                // cancellation without recording anything, and any other code does nothing.
                switch (sCode) {
                    case POSITIVE:
                        UpdateUsageCollector.getInstance(mContext).recordAction(UpdateUsageCollector.UpdateAction.WifiAlert_Yes, mUpdateInfo.mVersionName, Utility.getPackageVersion(mContext, mContext.getPackageName()));
                        startDownload();
                        break;
                    case NEGATIVE:
                        UpdateUsageCollector.getInstance(mContext).recordAction(UpdateUsageCollector.UpdateAction.WifiAlert_No, mUpdateInfo.mVersionName, Utility.getPackageVersion(mContext, mContext.getPackageName()));
                        notifyCancelled();
                        break;
                    case CANCELED:
                        notifyCancelled();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
