package com.android.common.contacts;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The two kinds of contact data that recipient entries hold, e-mail addresses and phone numbers, with the type
 * (of ContactsContract's data kinds) that an entry of the kind gets when nothing else gives one.
 */
final class Queries {
    static final Query EMAIL = new Query(Email.TYPE_OTHER);
    static final Query PHONE = new Query(Phone.TYPE_MOBILE);

    private Queries() {
    }

    static final class Query {
        private final int mDefaultContentType;

        Query(int defaultContentType) {
            mDefaultContentType = defaultContentType;
        }

        int getDefaultContentType() {
            return mDefaultContentType;
        }
    }
}
