/*
 * Positive button of the delete confirmation: it marks the delete as pending, runs DeleteRunnable
 * in parallel, leaves delete mode and restores the title and menu at once, then closes the dialog.
 * The fragment field must be assigned before onClick runs.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.android.email.R;
import com.android.emailcommon.utility.EmailAsyncTask;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    AccountSettingsEditRulesForFilteringFragment fragment;

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        fragment.mDonePressed = true;
        EmailAsyncTask.runAsyncParallel(new DeleteRunnable(this));
        AccountSettingsEditRulesForFilteringFragment.mDeleteMode = false;
        fragment.mSelectAllLayout.setVisibility(View.GONE);
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
            activity.getActionBar().setTitle(fragment.getString(R.string.account_settings_rules_for_filtering));
        }
        dialog.dismiss();
    }
}
