package com.android.email.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Tells veiled addresses (relay addresses that hide the sender's own) from real ones by a pattern.
 * The program ships no pattern, so no address counts as veiled.
 */
public final class VeiledAddressMatcher {

    private final Pattern pattern;

    private VeiledAddressMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    public static VeiledAddressMatcher newInstance(Resources resources) {
        return new VeiledAddressMatcher(null);
    }

    public boolean isVeiledAddress(String address) {
        return pattern != null && !TextUtils.isEmpty(address) && pattern.matcher(address).matches();
    }
}
