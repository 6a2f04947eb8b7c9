package com.android.emailcommon.utility;

import android.text.TextUtils;

public class HangulUtils {
    /**
     * The order must follow the initial-consonant order of the syllable block, because
     * getChoSungFromUnicode indexes this array by syllable position.
     */
    private static final char[] CHOSUNG = {
        // Korean Chosung: Giyeok, Ssanggiyeok, Nieun, Digeut, Ssangdigeut, Rieul,
        // Mieum, Bieup, Ssangbieup, Siot, Ssangsiot, Ieung, Jieut, Ssangjieut,
        // Chieut, Kieuk, Tieut, Pieup, Hieut
        0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143,
        0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d,
        0x314e
    }; 

    private static boolean isUnicodeInKoreanRange(final int unicode) {
        // Covers exactly the 11172 precomposed syllables (19 * 21 * 28), which keeps the CHOSUNG
        // index within 0..18.
        return unicode >= 0xAC00 && unicode <= 0xD7A3;
    }

    public static boolean isContainChoSung(String str) {
        boolean result = false; 
        if (!TextUtils.isEmpty(str)) {
            char[] chars = str.toCharArray();
            // Only these standalone jamo count, so a full syllable such as '국' does not.
            outside: for (char c : chars) {
                for(char chosung : CHOSUNG) {
                    if (c == chosung) {
                        result = true;
                        break outside;
                    }
                }
            }
        }

        return result;
    }

    private static char getChoSungFromUnicode(final int unicode) {
        // 0xAC00 : Korean Unicode Base begin
        // 21 Jungsung * 28 Jongsung = 588 syllables per Chosung
        int nIdx = (unicode - 0xAC00) / (21 * 28);
        // For '어' (0xC5B4): (0xC5B4 - 0xAC00) / 588 = 6580 / 588 = 11, which gives CHOSUNG[11].
        return CHOSUNG[nIdx];
    }


    public static char getCharFromUnicode(final int unicode) {
        // For inputs in 0..0xFFFF this yields the char with the same value, while a negative input
        // throws NumberFormatException.
        return (char) Integer.parseInt(Long.toHexString( Long.valueOf(unicode) ), 16);
    }

    public static int[] getUnicodeFromString(String str) {
        int[] unicodeArray = null;
        if (!TextUtils.isEmpty(str)) {
            unicodeArray = new int[str.length()];
            char[] strArray  = str.toCharArray();
            for (int count = 0; count < str.length(); count++) {
                // There is one entry per UTF-16 unit, so a surrogate pair stays as two entries.
                unicodeArray[count] = strArray[count];
            }
        }

        return unicodeArray;
    }

    /**
     * Return string of ChoSung if the query contains ChoSung, otherwise the original string.
    *
    * For Ex.
    * <p>
    * If given string is '국어'<br/>
    * This method return 'ㄱㅇ';
    * </p>
    * @param str original string
    * @param query search text checked for ChoSung
    * @return ChoSung string of str, or str itself
    */
    public static String getChoSung(String str, String query) {
        return getChoSung(str, isContainChoSung(query), query);
    }

    /**
     * Returns the ChoSung of str if isChoSung is set, otherwise str unchanged.
     * @param str original string
     * @param isChoSung whether to convert str to ChoSung
     * @param query search text (not used)
     * @return ChoSung string of str, or str itself
     */
    public static String getChoSung(String str, boolean isChoSung, String query) {
        if (!isChoSung) {
            return str;
        }

        return getChoSung(str);
    }

    /**
     * This method gets the chosung of a string.
     * @param str original string; Korean syllables are replaced by their ChoSung
     * @return ChoSung string, or null if str is empty
     */
    public static String getChoSung(String str) {
        String result = null;
        StringBuffer strBufChoSung = new StringBuffer();

        int[] intBufJasoUnicode = getUnicodeFromString(str);
        // Null or empty input gives null rather than an empty string.
        if (intBufJasoUnicode == null) {
            return result;
        }

        for (int i = 0; i < intBufJasoUnicode.length; ++i) {
            if (isUnicodeInKoreanRange(intBufJasoUnicode[i])) {
                strBufChoSung.append(getChoSungFromUnicode(intBufJasoUnicode[i]));
            } else {
                // Other characters are copied unchanged, so the output has the same length as the
                // input.
                strBufChoSung.append(getCharFromUnicode(intBufJasoUnicode[i]));
            }
        }

        return strBufChoSung.toString();
    }
}
