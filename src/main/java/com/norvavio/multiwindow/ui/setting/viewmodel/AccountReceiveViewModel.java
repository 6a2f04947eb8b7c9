package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import com.android.email.preferences.AccountPreferences;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.Utils;

/**
 * The receive settings of one account (AccountReceiveSettingFragment): its check frequency, lookback and background
 * attachment download are written to its row, its calendar and contact sync to the system's sync switches.
 */
public class AccountReceiveViewModel extends BaseViewModel {

    public AccountReceiveViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The mail of the account is checked every interval minutes; with autoSync off (the interval -1, never) the
     * system's automatic sync of its mail stops, else it runs and the toast bar may tell when it is turned off.
     */
    public void updateSyncFrequency(android.accounts.Account androidAccount, Account account, int interval,
            boolean autoSync) {
        ContentResolver.setSyncAutomatically(androidAccount, EmailContent.AUTHORITY, autoSync);
        if (autoSync) {
            AccountPreferences.get(context, account.getEmailAddress()).setShouldDisplayAutoSyncToastBar(true);
        }
        ContentValues cv = new ContentValues();
        cv.put("syncInterval", interval);
        updateAccount(account, cv);
        Utils.setServicesEnabledAsync(context);
    }

    public void updateSyncLookBack(Account account, int lookBack) {
        ContentValues cv = new ContentValues();
        cv.put("syncLookback", lookBack);
        updateAccount(account, cv);
    }

    /** Attachments are downloaded in the background: the account's flag 0x4000. */
    public void updateAttachmentBg(Account account, boolean background) {
        int flags = background ? account.getFlags() | 0x4000 : account.getFlags() & ~0x4000;
        ContentValues cv = new ContentValues();
        cv.put("flags", flags);
        updateAccount(account, cv);
    }

    public void updateCalendarSync(android.accounts.Account androidAccount, boolean sync) {
        ContentResolver.setSyncAutomatically(androidAccount, CalendarContract.AUTHORITY, sync);
    }

    public void updateContactSync(android.accounts.Account androidAccount, boolean sync) {
        ContentResolver.setSyncAutomatically(androidAccount, ContactsContract.AUTHORITY, sync);
    }

    /** The account's row gets the values, off the caller's thread, as AccountOptionsViewModel writes them. */
    private void updateAccount(Account account, ContentValues cv) {
        if (!account.isSaved()) {
            throw new UnsupportedOperationException();
        }
        new WpsAsyncQueryHandler(context.getContentResolver()).startUpdate(0, null, account.getUri(), cv, null, null);
    }
}
