package com.amazon.pim.contacts;

import android.content.Context;

import com.amazon.pim.utils.AddressWrapper;
import com.android.email.contact.Contact;
import com.android.email.provider.EmailDatabase;

import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the Amazon PIM platform's VIP contacts, the contacts whose mail the device marks
 * as important. On this host they are the program's own VIP contacts (its contact list's VIP
 * entry, the Contact rows marked is_vip).
 */
public class VIPContacts {

    /** The VIP contacts' addresses, in lower case, each with its wrapper. */
    public static HashMap<String, AddressWrapper> loadVIPEmailAddresses(Context context) {
        HashMap<String, AddressWrapper> addresses = new HashMap<String, AddressWrapper>();
        for (Contact contact : EmailDatabase.Companion.getInstance().getContactDao().getVipContacts()) {
            String email = contact.getEmail();
            if (email != null) {
                addresses.put(email.toLowerCase(Locale.ROOT), new AddressWrapper(email));
            }
        }
        return addresses;
    }
}
