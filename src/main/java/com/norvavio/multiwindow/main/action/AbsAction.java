/*
 * Base for actions that need a ContentResolver, which it fetches from the application singleton's
 * context on each call.
 */
package com.norvavio.multiwindow.main.action;

import android.content.ContentResolver;

import com.velberia.email.EmailApplication;

public abstract class AbsAction implements Action {

    protected ContentResolver getResolver() {
        return EmailApplication.getInstance().getApplicationContext().getContentResolver();
    }

}
