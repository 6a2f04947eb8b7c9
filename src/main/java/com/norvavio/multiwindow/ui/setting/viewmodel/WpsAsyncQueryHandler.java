/*
 * Subclasses AsyncQueryHandler without overriding anything, so queries and their completion
 * callbacks follow the framework defaults.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public class WpsAsyncQueryHandler extends AsyncQueryHandler {

    public WpsAsyncQueryHandler(ContentResolver cr) {
        super(cr);
    }
}
