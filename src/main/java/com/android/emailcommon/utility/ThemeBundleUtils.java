/*
 * Process-wide static theme flags; the header behavior reads the dark flag to fade the search view
 * rather than resize it.
 */
package com.android.emailcommon.utility;

public class ThemeBundleUtils {
    private static boolean darkTheme;
    private static boolean tintedTheme;

    public static boolean isDarkTheme() {
        return darkTheme;
    }

    public static void setDarkTheme(boolean dark) {
        darkTheme = dark;
    }

    public static void setTintedTheme(boolean tinted) {
        tintedTheme = tinted;
    }
}
