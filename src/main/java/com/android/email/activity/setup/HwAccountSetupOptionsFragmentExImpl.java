/*
 * Keeps a sync-tasks checkbox taken from a setup view, and sets or reads it only while
 * HwUtility.isEnableTask() is true. createSyncTaskView must run first, because it looks up the
 * checkbox. Until then, setSyncTask does nothing and getSyncTasksValue falls back to the base
 * result, false.
 */
package com.android.email.activity.setup;

import android.view.View;
import android.widget.CheckBox;

import com.android.email.activity.UiUtilities;
import com.huawei.emailcommon.utility.HwUtility;

public class HwAccountSetupOptionsFragmentExImpl extends HwAccountSetupOptionsFragmentEx {
    private CheckBox mSyncTasksView;

    public void createSyncTaskView(View view) {
        if (HwUtility.isEnableTask()) {
            this.mSyncTasksView = (CheckBox) UiUtilities.getView(view, R.id.account_sync_tasks);
        }
    }

    public void setSyncTask(boolean synctask) {
        // Only a true argument acts: it shows and ticks the box, and false never hides or unticks
        // it.
        if (HwUtility.isEnableTask() && synctask && this.mSyncTasksView != null) {
            this.mSyncTasksView.setVisibility(View.VISIBLE);
            this.mSyncTasksView.setChecked(true);
        }
    }

    public boolean getSyncTasksValue() {
        // When tasks are disabled or the box was never found, the base value false is returned
        // rather than the box state.
        if (HwUtility.isEnableTask() && this.mSyncTasksView != null) {
            return this.mSyncTasksView.isChecked();
        }
        return super.getSyncTasksValue();
    }
}
