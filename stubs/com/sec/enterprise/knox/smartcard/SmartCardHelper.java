package com.sec.enterprise.knox.smartcard;

import android.content.Context;

/**
 * Stand-in for Samsung Knox's smart-card helper, a device framework this host does not have: there
 * is no smart-card reader, so no security provider of a card is put in (its name is null) or taken out.
 */
public class SmartCardHelper {
    private static SmartCardHelper sInstance;

    public static synchronized SmartCardHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmartCardHelper();
        }
        return sInstance;
    }

    /** Puts the card's security provider in; answers its name, null as there is none here. */
    public String registerProvider() {
        return null;
    }

    public void unregisterProvider() {
    }
}
