package com.velberia.exchange.service;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

/** The WPS build's Exchange contacts sync: what is wiped when the account's contacts go. */
public class EasContactsSyncHandler {
    /** The account type the program's Exchange accounts have in the device's accounts. */
    static final String EXCHANGE_ACCOUNT_TYPE = "com.android.email.exchange";

    /**
     * Deletes the contacts the account synced into the device's contacts; as the sync adapter
     * they are removed at once, else only marked deleted for the contacts provider.
     */
    public static void wipeAccountFromContentProvider(Context context, String emailAddress,
            boolean callerIsSyncAdapter) {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, String.valueOf(callerIsSyncAdapter))
                .build();
        context.getContentResolver().delete(uri, ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND "
                + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
                new String[] {emailAddress, EXCHANGE_ACCOUNT_TYPE});
    }

    /** Drops the sync key of the account's contacts mailbox, so its next sync starts over. */
    public static void wipeContactSyncKey(Context context, String emailAddress, boolean callerIsSyncAdapter) {
        wipeSyncKey(context, emailAddress, Mailbox.TYPE_CONTACTS);
    }

    static void wipeSyncKey(Context context, String emailAddress, int mailboxType) {
        Account account = Account.restoreAccountWithAddress(context, emailAddress);
        if (account == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Mailbox.SYNC_KEY, "0");
        context.getContentResolver().update(Mailbox.CONTENT_URI, values,
                Mailbox.ACCOUNT_KEY + "=? AND " + Mailbox.TYPE + "=?",
                new String[] {Long.toString(account.mId), Integer.toString(mailboxType)});
    }
}
