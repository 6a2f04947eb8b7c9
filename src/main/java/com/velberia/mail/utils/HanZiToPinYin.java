package com.velberia.mail.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin of the Chinese characters in a contact's name, as the contact tables store it for search:
 * the full pinyin run together, and the initials. Written from its callers (the contact provider and
 * its database helper) on the platform's Han-to-Latin transliteration, as the program's own contact
 * dictionary is. Characters that are not Chinese are kept as they are.
 */
public final class HanZiToPinYin {
    private static Transliterator sToPinyin;

    private HanZiToPinYin() {
    }

    /** "张三" gives "zhangsan"; null gives "". */
    public static String toPinYin(String source) {
        final StringBuilder sb = new StringBuilder();
        if (source != null) {
            for (int i = 0; i < source.length(); i++) {
                sb.append(pinyinOf(source.charAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first letter of each Chinese character's pinyin: "张三" gives "zs"; null gives "". */
    public static String getFirstHanyuPinyin(String source) {
        final StringBuilder sb = new StringBuilder();
        if (source != null) {
            for (int i = 0; i < source.length(); i++) {
                final String pinyin = pinyinOf(source.charAt(i));
                if (!pinyin.isEmpty()) {
                    sb.append(pinyin.charAt(0));
                }
            }
        }
        return sb.toString();
    }

    private static String pinyinOf(char c) {
        final String character = String.valueOf(c);
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return character;
        }
        return transliterator().transliterate(character).trim();
    }

    private static synchronized Transliterator transliterator() {
        if (sToPinyin == null) {
            sToPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return sToPinyin;
    }
}
