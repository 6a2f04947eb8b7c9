// Stand-in for the Amazon PIM platform's UI helpers (com.amazon.pim.ui.util, served by no registry): the links of a
// text without underlines, a text's addresses, numbers and places made links, and a date range in the device's
// format, on the platform's text and date utilities.
package com.amazon.pim.ui.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

public final class UIUtility {

    private UIUtility() {
    }

    /** Draws the text's links without their underline. */
    public static void removeUnderlines(TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }

    /** Makes the web and mail addresses, phone numbers and street addresses of the text links. */
    public static void linkifyTextView(TextView textView) {
        Linkify.addLinks(textView, Linkify.ALL);
    }

    /** The range from start to end (milliseconds) in the device's format, as the DateUtils flags ask. */
    public static String formatDateRange(Context context, long start, long end, int flags) {
        return DateUtils.formatDateRange(context, start, end, flags);
    }
}
