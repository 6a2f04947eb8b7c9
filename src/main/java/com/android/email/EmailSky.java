package com.android.email;

/**
 * The Pantech (SKY) build's theme choice, as its screens and dialogs read it: the theme they set on
 * themselves before inflating. This program has one look, so both are its base theme.
 */
public class EmailSky {
    /** The theme of the screens and the common dialog. */
    public static int getSKYTheme() {
        return R.style.UnifiedEmailTheme;
    }

    /** The theme of the search bar and search views. */
    public static int getSKYThemeSearchView() {
        return R.style.UnifiedEmailTheme;
    }
}
