package com.velberia.mail.utils;

import android.text.TextUtils;

import com.velberia.mail.photomanager.AdvertisementAddressLoader;

import java.util.Locale;

/**
 * The WPS build's checks of advertisement senders.
 */
public class AdUtils {

    /** Whether the address is one of the advertisement senders that AdvertisementAddressLoader has loaded. */
    public static boolean isAdAddress(String address) {
        return !TextUtils.isEmpty(address)
                && AdvertisementAddressLoader.getADLoadCache().containsKey(address.toLowerCase(Locale.US));
    }
}
