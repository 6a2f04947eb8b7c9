/*
 * Overrides the draft-sync hook so that a draft folder is refreshed in the background. Before a
 * new refresh task starts, the caller's task and the task this instance last started are both
 * canceled.
 */
package com.android.mail.ui;

import android.content.Context;
import android.net.Uri;

import com.android.email.providers.Folder;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwAbstractActivityControllerExImpl extends HwAbstractActivityControllerEx {

    /**
     * Keeps the last task started here. Reassigning the asyncRefreshTask parameter changes only
     * the local copy, so the caller never receives the new task.
     */
    private AsyncRefreshTask mDraftRefreshTask;

    @Override
    public void triggerDraftSync(Context context, Folder folder, Uri folderUri, AsyncRefreshTask asyncRefreshTask) {
        if (HwUtility.isEnableSyncDraft() && folder.isDraft()) {
            // With no reachable network the method returns before canceling anything, so any
            // running refresh keeps going.
            if (!HwUtils.isNetworkInfoAccessable(context)) {
                return;
            }

            if (asyncRefreshTask != null) {
                asyncRefreshTask.cancel(true);
            }
            if (mDraftRefreshTask != null) {
                mDraftRefreshTask.cancel(true);
            }

            asyncRefreshTask = new AsyncRefreshTask(context, folderUri);
            mDraftRefreshTask = asyncRefreshTask;
            asyncRefreshTask.execute(new Void[0]);
        }
    }
}
