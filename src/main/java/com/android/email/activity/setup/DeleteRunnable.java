package com.android.email.activity.setup;

import com.android.email.Log;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;

/**
 * Runs off the UI thread through runAsyncParallel. It deletes every selected id, then clears the
 * selection and mDonePressed so Done can be enabled again.
 */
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
        if (listener.fragment.mActionMode != null) {
            listener.fragment.mActionMode.finish();
        }
        // Reloading and menu updates are skipped once the fragment is detached.
        if (listener.fragment.getActivity() != null) {
            listener.fragment.new LoadListTask().executeParallel();
            listener.fragment.getActivity().invalidateOptionsMenu();
            listener.fragment.getActivity().getActionBar().setTitle(listener.fragment.getString(R.string.account_settings_rules_for_filtering));
        }
    }
    
}
