package com.amazon.pim.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the Amazon PIM platform's recent contacts (served by no registry): the uri of the contacts' e-mail
 * rows most recently contacted. This host has no such view of the contacts provider, so it is the platform's
 * e-mail data uri, asked for at most {@code limit} rows.
 */
public class RecentContacts {
    public static Uri getRecentContactsUri(int limit) {
        return ContactsContract.CommonDataKinds.Email.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(limit)).build();
    }
}
