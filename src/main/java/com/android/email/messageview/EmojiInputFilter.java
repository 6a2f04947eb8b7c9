package com.android.email.messageview;

import android.content.Context;
import android.text.Spanned;

import com.android.emailcommon.EmoticonInputFilter;

/**
 * Keeps emoticons out of a name field: typed or pasted text that holds emoticons (EmoticonList's,
 * as EmoticonInputFilter matches them) is taken with each of them replaced by "_".
 */
public class EmojiInputFilter extends EmoticonInputFilter {

    public EmojiInputFilter(Context context) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        CharSequence typed = source.subSequence(start, end);
        if (!hasEmoticon(typed)) {
            return null;
        }
        return replaceEmojiAndSymbolFromString(typed.toString());
    }
}
