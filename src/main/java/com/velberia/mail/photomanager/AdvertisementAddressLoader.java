package com.velberia.mail.photomanager;

import com.velberia.emailcommon.mail.AdvertisementAddressInfor;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The known senders of advertising and business mail (the contact database's crowdsourcing
 * rows), by their lower-case address, held in memory.
 */
public class AdvertisementAddressLoader {
    private static final ConcurrentHashMap<String, AdvertisementAddressInfor> sCache =
            new ConcurrentHashMap<>();

    public static ConcurrentHashMap<String, AdvertisementAddressInfor> getADLoadCache() {
        return sCache;
    }

    /** Whether the address is a known advertising sender. */
    public static boolean isAD(String address) {
        return address != null && sCache.containsKey(address.toLowerCase(Locale.ROOT));
    }
}
