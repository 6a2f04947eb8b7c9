package com.talletia.zmail.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The certificates found for each address, kept between lookups; the certificate screens clear it
 * when the store or a binding changes.
 */
public class CertificationCache {

    private static final CertificationCache INSTANCE = new CertificationCache();

    private final Map<String, ArrayList<Certificate>> mByAddress = new HashMap<>();

    public static CertificationCache getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<Certificate> get(String address) {
        ArrayList<Certificate> list = mByAddress.get(key(address));
        return list == null ? null : new ArrayList<>(list);
    }

    public synchronized void put(String address, ArrayList<Certificate> certificates) {
        mByAddress.put(key(address), new ArrayList<>(certificates));
    }

    public synchronized void clear() {
        mByAddress.clear();
    }

    private static String key(String address) {
        return address == null ? "" : address.toLowerCase(Locale.ROOT);
    }
}
