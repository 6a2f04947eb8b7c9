package com.amazon.pim.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Amazon PIM libraries' carrier test switch: it puts the preference
 * "carrier_testing" (preferences "carrier_test") in place, off, where a carrier's test build has
 * not set it.
 */
public class CarrierTest {

    public static void buildPreferences(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("carrier_test", Context.MODE_PRIVATE);
        if (!prefs.contains("carrier_testing")) {
            prefs.edit().putBoolean("carrier_testing", false).apply();
        }
    }
}
