/*
 * Builds an emailcommon Mailbox from a cursor by default construction followed by the inherited
 * restore.
 */
package com.norvavio.multiwindow.bean;

import android.database.Cursor;

import com.android.emailcommon.provider.Mailbox;

public class UiMailbox extends Mailbox {

    public UiMailbox() {
        super();
    }

    public UiMailbox(Cursor cursor) {
        restore(cursor);
    }
}
