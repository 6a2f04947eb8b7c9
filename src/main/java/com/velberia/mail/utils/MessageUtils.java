package com.velberia.mail.utils;

import android.content.Context;
import android.net.Uri;

/**
 * The WPS build's message helpers that its callers name (absent from the tree): the uri that tells
 * one account's mail intents apart from another's.
 */
public class MessageUtils {

    /** The application's uri for the given path part (an encoded account name). */
    public static Uri buildUri(Context context, String part) {
        return Uri.parse("content://" + context.getPackageName() + "/" + part);
    }
}
