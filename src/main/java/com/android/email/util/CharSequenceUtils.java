package com.android.email.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/**
 * Utilities to deal with character sequences, including embedding icons etc. in CharSequences
 * (TextView, button titles, etc)
 */
public class CharSequenceUtils {

    /**
     * Returns a CharSequence from an image reference that can be inserted into TextViews, strings,
     * button titles, etc.
     */
    public static CharSequence getCharSequenceFromDrawableResource(Context context,
            int resourceId) {
        final ImageSpan imageSpan = new ImageSpan(context, resourceId);
        // "Fake" a single space that is basically an icon.
        final SpannableString spannableString = new SpannableString(" ");
        // The span covers the single placeholder character, index 0 up to 1, so the whole string
        // draws as the icon.
        spannableString.setSpan(imageSpan, 0, 1, 0);
        return spannableString;
    }
}
