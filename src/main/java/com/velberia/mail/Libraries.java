/*
 * Static install hook that takes a context and does nothing.
 */
package com.velberia.mail;

import android.content.Context;

public class Libraries {

    public static void install(Context context) {
    }

}
