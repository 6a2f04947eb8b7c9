/*
 * Holds a contacts constant for reporting data usage: the nested class builds its URI by appending
 * a usagefeedback segment to the contacts data content URI.
 */
package com.android.emailcommon.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

public class DataUsageStatUpdater {
    private static final String TAG = DataUsageStatUpdater.class.getSimpleName();


    public static final class DataUsageFeedback {
        /** Contacts data URI used to send usage feedback. */
        static final Uri FEEDBACK_URI = Uri.withAppendedPath(
                ContactsContract.Data.CONTENT_URI, "usagefeedback");
    }
}
