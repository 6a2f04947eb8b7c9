/*
 * Exposes one medium Typeface, chosen once at class load: from the platform OplusTypefaceInjector
 * when VersionUtils.isAtLeastR() holds, and from OppoFontUtils otherwise.
 */
package com.heytap.addon.graphics;

import android.graphics.Typeface;

import com.heytap.addon.utils.VersionUtils;

import oppo.content.res.OppoFontUtils;

public final class OplusTypefaceInjector {

    /**
     * medium字体
     */
    public static Typeface mediumTypeface;

    static {
        if (VersionUtils.isAtLeastR()) {
            mediumTypeface = android.graphics.OplusTypefaceInjector.OPLUSUI_MEDIUM;
        } else {
            mediumTypeface = OppoFontUtils.COLOROSUI_MEDIUM;
        }
    }

}
