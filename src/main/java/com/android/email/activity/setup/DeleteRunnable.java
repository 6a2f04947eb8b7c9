/*
 * Performs a confirmed delete: it removes each selected rule id from the filter list content URI,
 * clears the selection, the pending flag and the popup reference, and then finishes the UI work on
 * the main thread. It reaches the fragment only through the DeleteConfirmListener it was built
 * with.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.email.Log;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;

class DeleteRunnable implements Runnable {
    final DeleteConfirmListener listener;

    DeleteRunnable(final DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.d("RulesForFilter", "AsyncTask started, mDonePressed = " + listener.fragment.mDonePressed);
        for (Long vi : listener.fragment.mDeleteId) {
            EmailContent.delete(AccountSettingsEditRulesForFilteringFragment.mContext, EmailContent.FilterListColumns.CONTENT_URI, vi);
        }
        listener.fragment.mDeleteId.clear();
        listener.fragment.mDonePressed = false;
        listener.fragment.mDeletePopup = null;
        Log.d("RulesForFilter", "AsyncTask finished, mDonePressed = " + listener.fragment.mDonePressed );
        // Action mode and views are touched only on the main looper; the list, menu and title are
        // refreshed only if the fragment still has an activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener.fragment.mActionMode != null) {
                    listener.fragment.mActionMode.finish();
                }
                final Activity activity = listener.fragment.getActivity();
                if (activity != null) {
                    listener.fragment.new LoadListTask().executeParallel();
                    activity.invalidateOptionsMenu();
                    activity.getActionBar().setTitle(activity.getString(R.string.account_settings_rules_for_filtering));
                }
            }
        });
    }
    
}
