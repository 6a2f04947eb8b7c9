package com.android.email.view.kk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.webkit.WebSettings;

import com.android.email.R;

/**
 * Some misc utility functions for the conversation view.
 */
public class ConversationViewUtils {

    /**
     * Set the zoom level based on the system font size setting.
     *
     * @param res the resources to use when getting the font size settings
     * @param settings the settings for the WebView
     */
    public static void setTextZoom(Resources res, WebSettings settings) {
        final Configuration conf = res.getConfiguration();
        float fontScale = conf.fontScale;
        final int desiredFontSizePx = res.getInteger(R.integer.conversation_webview_font_size);
        final int unstyledFontSizePx =
                res.getInteger(R.integer.conversation_webview_un_styled_font_size);
        int textZoom = settings.getTextZoom();
        // The textZoom takes an integer percent value.
        textZoom = (int) (textZoom * desiredFontSizePx / unstyledFontSizePx * fontScale);
        settings.setTextZoom(textZoom);
    }
}
