package com.android.email;

import android.util.Patterns;

import com.android.emailcommon.mail.MessagingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Samsung message view's pattern matching: in text the reader touched in a message, the
 * e-mail address, web address or phone number that the touched position falls in.
 */
public class ViewPatternMatching {

    private static final Pattern[] PATTERNS = {
            Patterns.EMAIL_ADDRESS, Patterns.WEB_URL, Patterns.PHONE
    };

    /** What was found and where it stands in the text; a start of -1 when nothing was. */
    public static class PatternMatchingResult {
        public String mPatternData;
        public int mStartIndex = -1;
        public int mEndIndex = -1;
    }

    public PatternMatchingResult pmDataMatching(String text, int position)
            throws MessagingException {
        final PatternMatchingResult result = new PatternMatchingResult();
        if (text == null) {
            return result;
        }
        for (Pattern pattern : PATTERNS) {
            final Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                if (matcher.start() <= position && position <= matcher.end()) {
                    result.mPatternData = matcher.group();
                    result.mStartIndex = matcher.start();
                    result.mEndIndex = matcher.end();
                    return result;
                }
            }
        }
        return result;
    }
}
