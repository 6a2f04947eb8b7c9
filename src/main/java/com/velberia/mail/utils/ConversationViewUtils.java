/*
 * Sets a WebView text zoom from two font-size resources and the system font scale.
 */
package com.velberia.mail.utils;

import android.content.res.Resources;
import android.webkit.WebSettings;

import com.android.email.R;

public class ConversationViewUtils {
    private static final int DEFAULT_FONT_PERCENT = 100;

    public static void setTextZoom(Resources res, WebSettings ws) {
        final float fontscale = res.getConfiguration().fontScale;
        final int defaultWebkitFontSize = res.getInteger(R.integer.conversation_desired_font_size_px);
        final int desiredWebkitFontSize = res.getInteger(R.integer.conversation_unstyled_font_size_px);

        // We want to reset TextZoom.
        ws.setTextZoom(DEFAULT_FONT_PERCENT);
        // Integer division happens before the float scale: values 16 and 14 give 1600 / 14 = 114,
        // and a font scale of 1.0 keeps 114 percent.
        ws.setTextZoom((int) (defaultWebkitFontSize * DEFAULT_FONT_PERCENT / desiredWebkitFontSize * fontscale));
    }
}
