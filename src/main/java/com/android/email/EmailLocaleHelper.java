package com.android.email;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Builds and applies the locale dependent pattern of reply and forward subject prefixes.
 */
public class EmailLocaleHelper {
    /**
     * Null until init runs; calling removePrefix before init throws NullPointerException.
     */
    private static Pattern sSubjectPattern;
    private static final String PATTERN_START = "^(\\p{Ps}? *(";
    /**
     * The group repeats, so chained prefixes are all removed. If the list includes Re and Fwd,
     * "Re: Fwd: Hello" becomes "Hello".
     */
    private static final String PATTERN_END = ") *\\p{P} *(\\p{Pe} *)*)*";
    private static final String PREFIX_XML_DELIMETER = "\uFFFC";
    private static final String PREFIX_DELIMETER = "|";
    private static final String EMPTY_STRING = "";

    public static void init(Context context) {
        // The resource holds all subject prefixes, separated by PREFIX_XML_DELIMETER
        final String[] allPrefixes = context.getResources().getString(R.string.all_subject_prefix)
                .split(PREFIX_XML_DELIMETER);
        StringBuilder patternPrefix = new StringBuilder();
        for (String pre : allPrefixes) {
            // The delimiter goes only between entries, so no empty alternative is added. Entries
            // are inserted unescaped and act as regex.
            patternPrefix.append(TextUtils.isEmpty(patternPrefix) ? EMPTY_STRING: PREFIX_DELIMETER);
            patternPrefix.append(pre);
        }
        final String patternString = PATTERN_START + patternPrefix.toString() + PATTERN_END;
        sSubjectPattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
    }

    /**
     * Use case insensitive pattern to remove the reply prefix strings from the subject.
     * Prefixes can be separated by any punctuation including spaces.
     * Brackets of any type are allowed before the prefix and between prefixes.
     * For example,these strings work as subject prefixes:
     *      '[ (Re: ', '  Re[2^]:', 'RE: ', '([fwd]:   )'.
     */
    public static String removePrefix(String text) {
        // Trimming first lets the ^ anchor see the first prefix; only leading prefixes are
        // removed.
        return sSubjectPattern.matcher(text.trim()).replaceAll(EMPTY_STRING);
    }
}
