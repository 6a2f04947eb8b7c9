/*
 * On each broadcast, looks up the calendar account and records a sync-state flag in preferences.
 * It then asks the content resolver to sync the calendar provider authority for that account,
 * unless a sync is already pending. With no account, it only logs.
 */
package com.amazon.syncadapter.whispersync;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.amazon.pim.calendar.AmazonCalendarUtils;
import com.amazon.pim.logging.Logging;
import com.android.email.Preferences;

/**
 * Whispersync Broadcast receiver receives Whispersync broadcasts and triggers sync requests
 * for doing the final reconciliation and updates in the local device calendar
 */
public class WhispersyncBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.protocol(WhispersyncProtocol.TAG, "Whispersync broadcast recieived");
        Account account = AmazonCalendarUtils.getAmazonAccount(context);
        if (account != null) {
            final Preferences lPrefs = Preferences.getPreferences(context);
            // The state is set before the pending check, so it is written even when no new sync is
            // requested.
            lPrefs.setWhispersyncCalendarSyncState(1);

            // isSyncPending and requestSync both use the calendar provider's authority, so the
            // pending check matches the request made below.
            String authority = CalendarContract.Calendars.CONTENT_URI.getAuthority();
            boolean pending = ContentResolver.isSyncPending(account, authority);
            if (pending) {
                Logging.protocol(WhispersyncProtocol.TAG, "Sync already pending.");
            } else {
                // Empty extras make this a plain sync request with no manual or expedited flags.
                Bundle extras = new Bundle();
                ContentResolver.requestSync(account, authority, extras);
                Logging.protocol(WhispersyncProtocol.TAG, "Starting sync for account.");
            }
        } else {
            Logging.protocol(WhispersyncProtocol.TAG, "No amazon calendar account found.");
        }
    }   
}
