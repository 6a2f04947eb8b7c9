package com.huawei.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.android.emailcommon.provider.Account;

/**
 * Default customization hooks: every query reports the roaming feature as off, and every action
 * does nothing.
 */
public class HwCustSyncScheduleActivity {
    /**
     * Returns whether manual sync in roaming is supported.
     */
    public static boolean isSupportManualSyncInRoaming() {
        // Always false in this class.
        return false;
    }

    /**
     * Initialize the Manual sync in roaming setting.
     *
     * @param activity the instance of SyncScheduleActivity
     */
    public void initManualSyncInRoamingSetting(SyncScheduleActivity activity) {
    }

    /**
     * Handles a click on a sync setting view.
     *
     * @param v each view that was clicked.
     */
    public void handleOnClick(View v) {
    }

    /**
     * Set the Manual sync in roaming setting SyncScheduleActivity's summary
     */
    public void setManualInRoamingSummary() {
    }

    /**
     * Refresh the periodic syncs of the account.
     *
     * @param context the Context of Account.
     * @param accountId the long accountId.
     */
    public void refreshPeriodicSyncs(Context context, long accountId) {
    }

    public void retriveRoamingSetting(Account account) {
    }

    /**
     * Set the roam sync check when it is edited.
     *
     * @param context the Context.
     * @param account the Account.
     * @return boolean if data edited.
     */
    public boolean isRoamingSettingEdited(Context context, Account account) {
        // Never reports an edit in this class.
        return false;
    }

    /**
     * Putting the manual sync in roaming setting.
     *
     * @param contentValues the ContentValues to put in
     */
    public void putRoamingSetting(ContentValues contentValues) {
    }

    public static boolean isManualInRoamingPolicySet(Context context) {
        // Always false in this class, whatever the context.
        return false;
    }

    public int getNonRoamingTitleString(int defaultTitleId) {
        // Returns the given resource id unchanged.
        return defaultTitleId;
    }
}
