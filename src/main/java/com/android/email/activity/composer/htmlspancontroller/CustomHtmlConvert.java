package com.android.email.activity.composer.htmlspancontroller;

import android.text.Html;
import android.text.Spanned;

/**
 * The HTML editor's converter between styled text and HTML (its paste reduces a clip's spans to those HTML keeps):
 * the platform's {@link Html}, paragraphs as consecutive lines.
 */
public final class CustomHtmlConvert {

    private CustomHtmlConvert() {
    }

    public static Spanned fromHtml(String source, Html.ImageGetter imageGetter) {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    }

    public static String toHtml(Spanned text) {
        return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }
}
