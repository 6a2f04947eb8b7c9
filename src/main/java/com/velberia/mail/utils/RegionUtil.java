package com.velberia.mail.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's region, which the user agreement and privacy pages are asked for (a country code such as "CN").
 * Written from its callers: the region the device's build names, else the country of the default locale.
 */
public class RegionUtil {

    public static String getRegion() {
        String region = SystemPropsUtils.get("ro.product.locale.region", "");
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region;
    }
}
