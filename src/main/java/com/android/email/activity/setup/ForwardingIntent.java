package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * An intent for the next screen of a setup flow, started from one of its screens: the result of the screen it
 * starts goes back to whoever started that screen (the flow's screens hand their result on). Written from its
 * callers (the Huawei setup guide, the WPS setup options).
 */
public class ForwardingIntent extends Intent {
    public ForwardingIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
        if (packageContext instanceof Activity) {
            addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
    }
}
