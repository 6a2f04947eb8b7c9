package com.velberia.mail.chat;

import android.content.Context;

import com.android.email.R;

/**
 * The texts the mail parsing shows for a message's inline pictures (written from the search rows' calls, with
 * only the members they make).
 */
public class QuoteParserUtils {

    /** What a snippet holds where the message had a picture: the object character an HTML-to-text conversion leaves for an img. */
    public static String getPictureInSnippet(Context context) {
        return "\ufffc";
    }

    /** The text shown in a picture's place, as the conversation body and the chat show it. */
    public static String getPictureString(Context context) {
        return context.getString(R.string.body_inline_pic_text);
    }
}
