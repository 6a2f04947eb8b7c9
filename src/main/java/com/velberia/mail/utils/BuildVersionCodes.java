/*
 * API level constants plus helpers that tell whether an activity is in multi-window mode and which
 * split-screen fraction the display height is closest to. The Context variant caches the physical
 * display height in a static field on first use, then hands the comparison to the private
 * overload.
 */
package com.velberia.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class BuildVersionCodes {
    public static final int BUILD_VERSION_CODE_KITKAT = 19;

    public static final int BUILD_VERSION_CODE_N = 24;

    public static final int BUILD_VERSION_CODE_M = 23;

    public static final int BUILD_VERSION_CODE_R = 30;

    public static final int BUILD_VERSION_CODELOLLIPOP = 21 ;//5.0
    /**
     * Null-safe; the SDK check keeps isInMultiWindowMode, added in API 24, from being called on
     * older releases.
     */
    public static boolean isInMultiWindow(Activity activity) {
        return activity != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N &&
                (activity.isInMultiWindowMode());
    }

    public static final int SPLIT_SCREEN_ONE_THIRD = 100;
    public static final int SPLIT_SCREEN_ONE_HALF = 101;
    public static final int SPLIT_SCREEN_TWO_THIRD = 102;
    public static final int SPLIT_SCREEN_ONE_FULL = 103;

    /**
     * Picks the fraction of physicalHeight nearest to screenHeight, using integer division; a tie
     * falls through to full. Example: physical 2400 and screen 1180 give distances 380, 20, 420
     * and 1220, so the result is SPLIT_SCREEN_ONE_HALF.
     */
    private static int whichSplitScreenMode(int screenHeight, int physicalHeight) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return SPLIT_SCREEN_ONE_FULL;
        }

        int one_third = Math.abs(screenHeight - physicalHeight/3);
        int one_half = Math.abs(screenHeight - physicalHeight/2);
        int two_third = Math.abs(screenHeight - physicalHeight*2/3);
        int one_full = Math.abs(screenHeight - physicalHeight);

        if (one_third < one_half && one_third < one_full && one_third <two_third) {
            return SPLIT_SCREEN_ONE_THIRD;
        } else if (one_half < one_third && one_half < one_full && one_half < two_third) {
            return SPLIT_SCREEN_ONE_HALF;
        } else if (two_third < one_third && two_third < one_full && two_third < one_half){
            return SPLIT_SCREEN_TWO_THIRD;
        } else {
            return SPLIT_SCREEN_ONE_FULL;
        }
    }

    /**
     * Physical display height, -1 until first computed; being public and static, it keeps its
     * value for the life of the process.
     */
    public static int sPhysicalScreenHeight = -1;

    public static int whichSplitScreenMode(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return SPLIT_SCREEN_ONE_FULL;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (sPhysicalScreenHeight < 0) {
            // Read only once; later calls reuse this value even if the display mode changes.
            sPhysicalScreenHeight = wm.getDefaultDisplay().getMode().getPhysicalHeight();
        }

        return whichSplitScreenMode(wm.getDefaultDisplay().getHeight(), sPhysicalScreenHeight);
    }
}
