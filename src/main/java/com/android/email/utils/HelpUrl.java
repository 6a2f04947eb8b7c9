package com.android.email.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The address of a help page, in the user's language.
 */
public final class HelpUrl {
    private HelpUrl() {
    }

    /**
     * The help uri with the fallback query string where it has no query of its own, and the
     * language of the context ("hl").
     */
    public static Uri getFullHelpUri(Context context, Uri helpUri, String fallbackQuerystring) {
        Uri.Builder builder = helpUri.buildUpon();
        if (TextUtils.isEmpty(helpUri.getQuery()) && !TextUtils.isEmpty(fallbackQuerystring)) {
            builder.encodedQuery(fallbackQuerystring);
        }
        String language = context.getResources().getConfiguration().getLocales().get(0)
                .toLanguageTag();
        return builder.appendQueryParameter("hl", language).build();
    }
}
