/*
 * Colours every case-insensitive occurrence of one or more search words in a text and returns the
 * result as a new SpannableStringBuilder. highlight passes a single word to highlightAll.
 * highlightAll runs each word through escapeRegexChars, finds its matches in the input and sets a
 * foreground colour span for each on a copy, leaving the input builder unchanged.
 */
package com.android.email.oplusui.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.android.emailcommon.utility.TextUtilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本高亮
 */
public class TextHighLightUtil {

    /**
     * 文本高亮字符串
     * @param sb 字符串
     * @param txt 高亮文本
     * @param color 颜色
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder highlight(SpannableStringBuilder sb, String txt,
                                                   int color) {
        // An empty or null word returns the same builder, not a copy.
        if (TextUtils.isEmpty(txt)) {
            return sb;
        }
        return highlightAll(sb, new String[] { txt }, color);
    }

    /**
     * 高亮显示所有搜索包含文本
     * @param spanText -文本
     * @param txts -搜索内容
     * @param color 颜色
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder highlightAll(SpannableStringBuilder spanText,
            String[] txts, int color) {
        String[] keywords = new String[txts.length];
        // Copied so that escaping below does not overwrite the caller's array.
        System.arraycopy(txts, 0, keywords, 0, txts.length);

        // Spans go on this copy. It holds the same text, so match offsets found in spanText apply
        // to it unchanged.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                spanText);

        for (int i = 0, N = keywords.length; i < N; i++) {
            keywords[i] = TextUtilities.escapeRegexChars(keywords[i]);
            // The (?i) prefix makes matching case-insensitive.
            String rule = "(?i)" + keywords[i];
            Pattern patternPrefix = Pattern.compile(rule);
            Matcher matcher = patternPrefix.matcher(spanText);

            // Each match gets its own span object, and matches of different words may overlap,
            // each coloured. SPAN_INCLUSIVE_EXCLUSIVE extends a span over text inserted at its
            // start but not at its end.
            while (matcher.find()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                spannableStringBuilder.setSpan(colorSpan, matcher.start(), matcher.end(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableStringBuilder;
    }
}
