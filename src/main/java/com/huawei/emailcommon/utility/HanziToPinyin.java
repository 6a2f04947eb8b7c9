package com.huawei.emailcommon.utility;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Turns Chinese characters into their pinyin (in Latin letters without tones) so that names and
 * subjects sort by their sound; other text stays as it is. The platform's ICU transliterator does
 * the conversion.
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyin() {
        mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /** The text with each Chinese character as its pinyin; an empty text as it is. */
    public String getString(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return mTransliterator.transliterate(text);
    }
}
