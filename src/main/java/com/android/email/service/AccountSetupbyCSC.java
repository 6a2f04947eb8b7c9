package com.android.email.service;

import android.content.Context;

/**
 * The Samsung builds' carrier customization of the account setup (the device's customer
 * specific settings). This host carries no carrier customization, so there is none to read and
 * each setting keeps the program's own value.
 */
public class AccountSetupbyCSC {

    /**
     * The keys of the carrier's account settings kept in the "CSCDATA_EmailEAS" preferences
     * (PreferenceProvider lists them): none, as no carrier customization is read here.
     */
    public static final String[] KEY_PRFS = {};

    private final Context mContext;

    public AccountSetupbyCSC(Context context, boolean readCameleon) {
        mContext = context;
    }

    public AccountSetupbyCSC(Context context) {
        this(context, false);
    }

    /** Whether the carrier's account data (CSC) is there: not on this host. */
    public boolean is_CSCDATA() {
        return false;
    }

    /** The carrier's signature in place of the one given; none here, so the one given. */
    public String get_Signature(String defaultSignature) {
        return defaultSignature;
    }

    /** The carrier's signature; none here. */
    public String get_Signature() {
        return null;
    }

    /** Whether the carrier's customization data is there: not on this host. */
    public boolean is_cameleonDATA() {
        return false;
    }

    /** Whether the roaming preference is offered (1) or not (0): offered. */
    public int isRoamPrefMenuDisplayed() {
        return 1;
    }
}
