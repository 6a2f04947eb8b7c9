package com.amazon.pim.utils;

import android.content.Context;

/**
 * Stand-in for the Amazon PIM libraries' test-automation switch: the device runs the test
 * automation when its preference "tpa_testing" (preferences "tpa") is set; off by default.
 */
public class TPA {

    private static volatile boolean sTesting;

    public static void buildPreferences(Context context) {
        sTesting = context.getSharedPreferences("tpa", Context.MODE_PRIVATE)
                .getBoolean("tpa_testing", false);
    }

    public static boolean isTesting() {
        return sTesting;
    }
}
