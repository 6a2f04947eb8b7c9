/*
 * Builds the colon-terminated labels for the compose screen's To, Cc/Bcc, Cc, Bcc and Subject
 * fields. Each method joins the field's label resource with the shared colon resource, reading
 * both from the given context on every call.
 */
package com.norvavio.multiwindow.compose.utils;

import android.content.Context;
import android.content.res.Resources;

import com.android.email.R;

public class ComposeUtils {
    /**
     * The label and colon are joined as two strings rather than formatted, so the colon resource
     * alone decides the colon character and any spacing for each locale.
     */
    public static String getCcBcc(Context context) {
        Resources res = context.getResources();
        return res.getString(R.string.cc_bcc) + res.getString(R.string.colon);
    }

    public static String getTo(Context context) {
        Resources res = context.getResources();
        return res.getString(R.string.compose_to_label) + res.getString(R.string.colon);
    }

    public static String getCc(Context context) {
        Resources res = context.getResources();
        return res.getString(R.string.cc) + res.getString(R.string.colon);
    }

    public static String getBcc(Context context) {
        Resources res = context.getResources();
        return res.getString(R.string.bcc) + res.getString(R.string.colon);
    }

    public static String getSubject(Context context) {
        Resources res = context.getResources();
        return res.getString(R.string.subject_hint) + res.getString(R.string.colon);
    }
}
