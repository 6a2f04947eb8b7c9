package com.android.email.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Hands an address from a message to the contacts app, to make a contact of it.
 */
public final class ContactsUtils {
    /** The address types of startContactIntent. */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;

    private ContactsUtils() {
    }

    /**
     * Starts the contacts app's action (ACTION_INSERT, ...) on a new contact that holds the
     * address as a phone number or an e-mail address, and the name when one is given.
     */
    public static void startContactIntent(String action, String address, int addressType,
            Activity activity, String name) {
        Intent intent = new Intent(action, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(addressType == TYPE_EMAIL ? ContactsContract.Intents.Insert.EMAIL
                : ContactsContract.Intents.Insert.PHONE, address);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        ActExtends.startOutActivity(activity, intent);
    }

    /** Starts a new contact with the phone number. */
    public static void addPhoneContact(Activity activity, String phoneNumber) {
        startContactIntent(Intent.ACTION_INSERT, phoneNumber, TYPE_PHONE, activity, null);
    }
}
