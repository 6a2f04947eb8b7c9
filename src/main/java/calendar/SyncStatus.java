package calendar;

import android.accounts.Account;
import android.content.ContentResolver;
import android.provider.CalendarContract;

/**
 * The system's sync switch of an account's calendar.
 */
public class SyncStatus {

    /** Whether the system syncs the account's calendar by itself. */
    public static boolean isAutoSyncEnabled(Account account) {
        return ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY);
    }
}
