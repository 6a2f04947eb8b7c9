package com.android.exchange.eas;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The Exchange contacts sync of the Huawei build, written from its caller (EasUtils wipes a
 * contacts folder whose sync key went back to "0"): only the wipe of one folder's contacts. The
 * account's raw contacts live in the contacts provider under the Exchange account type; each
 * keeps the server id of its folder in SYNC3, as an account may sync several contact folders.
 */
public class EasSyncContacts {
    private static final String EXCHANGE_ACCOUNT_MANAGER_TYPE = "com.android.email.exchange";

    /** Deletes the account's raw contacts that came from the folder with this server id. */
    public static void wipeContactsWithServerId(Context context, String emailAddress, String serverId) {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, emailAddress)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE,
                        EXCHANGE_ACCOUNT_MANAGER_TYPE)
                .build();
        context.getContentResolver().delete(uri, ContactsContract.RawContacts.SYNC3 + "=?",
                new String[] {serverId});
    }
}
