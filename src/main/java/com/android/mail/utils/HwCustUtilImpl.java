/*
 * Overrides the empty-icon margin. When a boolean resource enables recalculation, the icon is
 * placed 30% down the window, less an orientation-specific dimension and the icon height.
 * Otherwise, or when res is null, the base formula is used.
 */
package com.android.mail.utils;

import android.content.res.Resources;

import com.huawei.emailcommon.utility.HwUtils;

public class HwCustUtilImpl extends HwCustUtil {
    // Empty icon should appears below 3/10 screen
    private static final double EMPTY_ICON_DISTANCE_WINDOW_TOP_PERCENT_PORTRAIT = 0.3;

    /*** calculate the available area here. */
    @Override
    public int setEmptyIconMarginTop(int windowHeight, int divideHeight, float height,
            Resources res) {
        if (res != null) {
            boolean isReCalculationMarginTop = res
                    .getBoolean(com.android.email.R.bool.hw_cust_util_impl_000f);
            boolean isLandscape = HwUtils.isOrientationLandscape(res);
            if (isReCalculationMarginTop) {
                int statusHeight = isLandscape ? res
                        .getDimensionPixelSize(com.android.email.R.dimen.hw_cust_util_impl_009c)
                        : res
                                .getDimensionPixelSize(com.android.email.R.dimen.hw_cust_util_impl_008c);
                // With windowHeight 2000, statusHeight 80 and height 100, this gives 2000 × 0.3 −
                // 180 = 420; divideHeight is ignored in this branch.
                return (int) (windowHeight
                        * EMPTY_ICON_DISTANCE_WINDOW_TOP_PERCENT_PORTRAIT - (statusHeight + height));
            }
        }
        // Same formula as HwCustUtil.
        return (int) ((windowHeight - divideHeight) / 2.0f - height);
    }
}
