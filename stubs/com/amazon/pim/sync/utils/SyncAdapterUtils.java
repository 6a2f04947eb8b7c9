// Stand-in for the Amazon PIM platform's SyncAdapterUtils (served by no registry): a provider uri written to as the
// account's sync adapter.
package com.amazon.pim.sync.utils;

import android.accounts.Account;
import android.net.Uri;
import android.provider.CalendarContract;

public class SyncAdapterUtils {
    public static Uri asSyncAdapter(Uri uri, Account account) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
    }
}
