/*
 * Refreshes a conversation list in two cases: a list display type change is flagged in MailPrefs,
 * or manual sync in roaming is supported and the active network is roaming. When that roaming
 * support is present, it also listens for connectivity broadcasts and refreshes the list again on
 * each one. requestListRefreshIfNeeded works on the fragment it is given. setRoamingTipReceiver
 * stores its fragment and registers the receiver, and unregisterRoamingTipReceiver must later be
 * called with the same context to unregister it and clear the stored fragment.
 */
package com.android.mail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.email.activity.setup.HwCustGeneralPreferencesImpl;
import com.android.email.preferences.MailPrefs;
import com.huawei.email.activity.setup.HwCustSyncScheduleActivityImpl;
import com.android.email.ui.ConversationListFragment;

/**
 * HwCustConversationListFragmentImpl.
 */
public class HwCustConversationListFragmentImpl extends HwCustConversationListFragment {
    private static final String TAG = "HwCustConversationListFragmentImpl";
    /**
     * Set by setRoamingTipReceiver and cleared on unregister. While it is null, broadcasts do
     * nothing and unregister skips the unregisterReceiver call.
     */
    private ConversationListFragment mConversationListFragment;

    private BroadcastReceiver roamingTipReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // roaming tipView support
            if (null != intent && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Any connectivity change refreshes the list, whether or not the network is
                // roaming.
                updateRoamingTipView();
            }
        }
    };
	/**
	 * add for update message list after switch mail mode
	 */
    @Override
    public void requestListRefreshIfNeeded(ConversationListFragment fragment) {
        if (fragment == null) {
            return;
        }

        // HW customization,must judge mail list display type, if changed,we need update message list
        boolean isTypeModified = false;
        if (HwCustGeneralPreferencesImpl.ENABLED_LIST_DISPLAY_TYPE) {
            // Reading the flag also clears it, so one display-type change triggers only one
            // refresh.
            isTypeModified = isListDisplayTypeModified(fragment.getContext());
        }
        // HW customization,when manual sync in roaming is supported and the network is roaming,also need refresh
        boolean isSyncInRoamingEnabled = false;
        // The roaming check is skipped when a type change already forces a refresh.
        if (HwCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() && !isTypeModified) {
            ConnectivityManager connectionManager = (ConnectivityManager) fragment.getContext().getSystemService(
                    android.content.Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectionManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isRoaming()) {
                isSyncInRoamingEnabled = true;
            }
        }

        if (isTypeModified || isSyncInRoamingEnabled) {
            fragment.requestListRefresh();
        }
    }

    private boolean isListDisplayTypeModified(Context mContext) {
        if (mContext == null) {
            return false;
        }

        if (MailPrefs.get(mContext).isListDisplayTypeChanged()) {
            MailPrefs.get(mContext).setListDisplayTypeChanged(false);
            return true;
        }

        return false;
    }

    @Override
    public void setRoamingTipReceiver(Context context, ConversationListFragment fragment) {
        mConversationListFragment = fragment;
        if (context == null || mConversationListFragment == null) {
            return;
        }

        if (HwCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered only when manual roaming sync is supported. Unregister checks the same
            // condition, so the two calls stay matched.
            context.registerReceiver(roamingTipReceiver, intentFilter);
        }
   }

    @Override
    public void unregisterRoamingTipReceiver(Context context) {
        if (HwCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() && context != null && mConversationListFragment != null) {
            context.unregisterReceiver(roamingTipReceiver);
            mConversationListFragment = null;
        }
    }

    private void updateRoamingTipView() {
        if (null != mConversationListFragment) {
            Log.i(TAG, "Refreshing Message List");
            mConversationListFragment.requestListRefresh();
        }
    }
}
