package com.velberia.mail.browse;

import android.graphics.Typeface;

/**
 * The typefaces of a conversation row's texts.
 */
public class TypefaceUtils {

    /** Bold for an unread row's sender and subject, else the regular typeface. */
    public static Typeface getTypeface(boolean bold) {
        return bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }
}
