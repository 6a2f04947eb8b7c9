package com.android.mail.ui;

import android.content.Context;

import com.android.email.preferences.AccountPreferences;

/**
 * The Huawei carrier hook of the list's "sync is off" tip (written from its callers, the roaming
 * setting of SyncScheduleActivity and the security policy hook): the count of times the user
 * dismissed the tip for an account whose sync is off while roaming, kept in the account's
 * preferences.
 */
public class HwCustConversationSyncDisabledTipViewImpl {
    private static final String NUM_OF_DISMISSES_ROAMING_SYNC_OFF = "num-of-dismisses-roaming-sync-off";

    /** The tip shows again: its dismiss count starts over. */
    public static void resetNumOfDismissesForAccountRoamingSyncOffInternal(Context context,
            AccountPreferences preferences) {
        preferences.getEditor().putInt(NUM_OF_DISMISSES_ROAMING_SYNC_OFF, 0).apply();
    }
}
