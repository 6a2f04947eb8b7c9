package com.android.mail.providers;

import android.content.ContentValues;

/**
 * The carrier hook of a sent or saved message's values (HwCustUtils makes its Impl where the app
 * has one): by default it adds nothing.
 */
public class HwCustMessageModification {

    public void putMeetingInfo(ContentValues values, String meetingInfo) {
    }
}
