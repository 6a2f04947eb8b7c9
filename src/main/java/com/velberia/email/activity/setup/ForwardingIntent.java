package com.velberia.email.activity.setup;

import android.content.Context;
import android.content.Intent;

/**
 * An intent of a setup step that hands the step's result on to the screen that started the one
 * starting it (FLAG_ACTIVITY_FORWARD_RESULT), so that the last step answers the first one's caller.
 */
public class ForwardingIntent extends Intent {
    public ForwardingIntent(Context context, Class<?> cls) {
        super(context, cls);
        setFlags(FLAG_ACTIVITY_FORWARD_RESULT);
    }
}
