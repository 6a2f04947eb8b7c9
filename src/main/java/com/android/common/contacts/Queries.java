package com.android.common.contacts;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * The two kinds of contact data that recipient entries hold, e-mail addresses and phone numbers, with the type
 * (of ContactsContract's data kinds) that an entry of the kind gets when nothing else gives one.
 */
final class Queries {
    static final Query EMAIL = new Query(Email.TYPE_OTHER, new String[] {
            Contacts.DISPLAY_NAME, Contacts.DISPLAY_NAME_SOURCE, Email.ADDRESS, Email.TYPE, Email.LABEL,
            Email.CONTACT_ID, Email._ID, Contacts.PHOTO_ID}, Email.CONTENT_URI, Email.CONTENT_FILTER_URI);
    static final Query PHONE = new Query(Phone.TYPE_MOBILE, new String[] {
            Contacts.DISPLAY_NAME, Contacts.DISPLAY_NAME_SOURCE, Phone.NUMBER, Phone.TYPE, Phone.LABEL,
            Phone.CONTACT_ID, Phone._ID, Contacts.PHOTO_ID}, Phone.CONTENT_URI, Phone.CONTENT_FILTER_URI);

    private Queries() {
    }

    /**
     * A kind's rows: name, name source, the address or number, its type and label, the contact's id, the data row's
     * id and the photo's id, in the order ContactEntry.createEntry reads them.
     */
    static final class Query {
        private final int mDefaultContentType;
        private final String[] mProjection;
        private final Uri mContentUri;
        private final Uri mContentFilterUri;

        Query(int defaultContentType, String[] projection, Uri contentUri, Uri contentFilterUri) {
            mDefaultContentType = defaultContentType;
            mProjection = projection;
            mContentUri = contentUri;
            mContentFilterUri = contentFilterUri;
        }

        String[] getProjection() {
            return mProjection;
        }

        Uri getContentUri() {
            return mContentUri;
        }

        /** The rows whose name or address matches the text appended to it. */
        Uri getContentFilterUri() {
            return mContentFilterUri;
        }

        int getDefaultContentType() {
            return mDefaultContentType;
        }
    }
}
