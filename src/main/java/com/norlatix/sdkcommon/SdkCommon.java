/*
 * Holds the intent actions and package names used to reach the companion apps, plus static helpers
 * that probe the device: its screen size class, whether either package is installed, whether the
 * wallet package exports the bill service, and whether a string is an email address. Every helper
 * is stateless and computes its answer again on each call.
 */
package com.norlatix.sdkcommon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;

import java.util.List;

/**
 * Norlatix constants and helpers.
 */
public class SdkCommon {

    public static final String ACTION_NORLATIX_COUNTER = "com.xiaomi.action.NORLATIX_PAY_ORDER";

    public static final String ACTION_NORLATIX_COUNTER_SERVICE = "com.xiaomi.action.NORLATIX";

    public static final String ACTION_NORLATIX_MIBILL_SERVICE = "com.xiaomi.action.norlatix.MIBILL";

    public static final String ACTION_NORLATIX_WALLET = "com.xiaomi.action.VIEW_NORLATIX_WALLET";

    public static final String PACKAGE_NORLATIX_COUNTER = "com.norlatix.counter";

    public static final String PACKAGE_NORLATIX_WALLET = "com.norlatix.wallet";

    /**
     * @return true if it's tablet, false otherwise
     */
    public static boolean isTablet() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Smallest screen side in dp, rounded to the nearest whole number by adding 0.5 before
        // truncating: 1600x2560 px at density 2.0 gives 800, a tablet, while 1080x2340 at density
        // 2.75 gives 393, not a tablet.
        int sw = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density + 0.5f);
        return sw >= 600;
    }

    public static boolean isNorlatixWalletInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the package exists matters here; a missing package throws
            // NameNotFoundException, which this method turns into false.
            pm.getPackageInfo(SdkCommon.PACKAGE_NORLATIX_WALLET, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean isNorlatixCounterInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(SdkCommon.PACKAGE_NORLATIX_COUNTER, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean isMibillSdkServiceAvailable(Context context) {
        Intent it = new Intent(ACTION_NORLATIX_MIBILL_SERVICE);
        // Pinning the package means a service that answers this action in any other app is
        // ignored.
        it.setPackage(PACKAGE_NORLATIX_WALLET);
        List<ResolveInfo> list
                = context.getPackageManager().queryIntentServices(it, 32);
        return null != list && !list.isEmpty();
    }

    public static boolean isEmailValid(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        // matches() requires the whole string to fit the platform email pattern, not just a part
        // of it.
        if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
            return true;
        }

        return false;
    }
}
