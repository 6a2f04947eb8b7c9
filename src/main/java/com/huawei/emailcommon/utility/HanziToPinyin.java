package com.huawei.emailcommon.utility;

import android.text.TextUtils;

import com.android.emailcommon.utility.Utility;

/**
 * Turns Chinese characters into their pinyin (in Latin letters without tones) so that names and
 * subjects sort by their sound; other text stays as it is. The conversion is the program's own
 * pinyin dictionary, {@link Utility#getPinYin}.
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;

    private HanziToPinyin() {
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
        return Utility.getPinYin(text);
    }
}
