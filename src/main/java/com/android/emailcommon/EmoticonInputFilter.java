/*
 * Detects and replaces emoticon characters in text by turning the code points listed in
 * EmoticonList into one regular expression. getPattern converts each listed value to its UTF-16
 * form with unicodeToUTF16, quotes it, and joins the results as alternatives. hasEmoticon searches
 * with that pattern, and replaceEmojiAndSymbolFromString replaces every match with an underscore.
 * The pattern is rebuilt on every call.
 */
package com.android.emailcommon;

import android.text.InputFilter;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EmoticonInputFilter implements InputFilter {
    public static boolean hasEmoticon(final CharSequence message) {
        boolean ret = false;

        try {
            Pattern ptn = getPattern();
            if (ptn == null) return ret;
            Matcher match = ptn.matcher(message);
            // Any exception while building or matching the pattern is swallowed, and the method
            // reports false.
            ret = match.find();
        } catch (Exception e) {
            //ignore exceptions
        }
        return ret;
    }

    public static Pattern getPattern() {
        boolean isPatternMaked = false;
        Pattern EMOJI_PATTERN = null;

        if (isPatternMaked == false) {
            StringBuilder emojiPattern = new StringBuilder(EmoticonList.getUnicodeList().size() * 2);

            emojiPattern.append('(');

            Iterator<String> itr = EmoticonList.getUnicodeList().iterator();

            while (itr.hasNext()) {
                String unicode = itr.next();
                emojiPattern.append(Pattern.quote(unicodeToUTF16(unicode)));
                emojiPattern.append('|');
            }

            // Swaps the trailing '|' for the closing parenthesis, giving a pattern of the form
            // (a|b|c).
            emojiPattern.replace(emojiPattern.length() - 1, emojiPattern.length(), ")");
            EMOJI_PATTERN = Pattern.compile(emojiPattern.toString());
        }
 
        return EMOJI_PATTERN;
    }

    public static String unicodeToUTF16(final String strUnicode) {
        String resultString = "";
        String resultUTF16Str = "";
        String rear2byteString;
        String former2byteString;

        // Integer.decode reads a prefixed number such as "0x1F600". More than four characters
        // after the first two means a code point beyond 16 bits, which needs a surrogate pair.
        int uniCodeStrInt = Integer.decode(strUnicode);

        if ((strUnicode.length() - 2) > 4) {
            // For 0x1F600, zzzzz is 1 and yyyy is 0. The low surrogate is 0xDC00 | 0x200 = 0xDE00.
            // The high surrogate is 0xD800 | (0xF400 >> 10) | (0 << 6) = 0xD83D.
            int zzzzz = (((uniCodeStrInt) & 0x1F0000) >> 16);
            int yyyy = (zzzzz - 1);
            int rear2byteFixed = (0xDC00);
            int rear2byte = (rear2byteFixed | ((uniCodeStrInt) & 0x03FF));

            rear2byteString = ("0x" + Integer.toHexString(rear2byte));

            int former2byteFixed = (0xD800);
            int former2byte = (former2byteFixed | (((uniCodeStrInt) & 0x00FC00)) >> 10);

            former2byte = (former2byte | (yyyy << 6));
            former2byteString = ("0x" + Integer.toHexString(former2byte));

            // Decoding the hex strings returns the same int values that were built above.
            int rear2byteInt = (Integer.decode(rear2byteString));
            int former2byteInt = (Integer.decode(former2byteString));
            resultString = ""
                + (char) former2byteInt
                + (char) rear2byteInt;
        } else {
            resultString = ""
                + (char) uniCodeStrInt;
        }

        resultUTF16Str = resultString;
        return resultUTF16Str;
    }

    public static String replaceEmojiAndSymbolFromString(final String source) {
        String utf8tweet = "";
        try {
            // The UTF-8 round trip gives text equal to the source except that a lone surrogate
            // becomes '?'. UTF-8 is always supported, so the catch is not expected to run.
            byte[] utf8Bytes = source.getBytes("UTF-8");
            utf8tweet = new String(utf8Bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            Pattern ptn = getPattern();
            if (ptn == null) return "";
            utf8tweet = ptn.matcher(utf8tweet).replaceAll("_");
        } catch (Exception e) {
            // A failure while building or applying the pattern yields an empty string rather than
            // the input.
            utf8tweet = "";
        }

        return utf8tweet;
     }
}
