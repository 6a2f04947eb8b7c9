/*
 * Builds an emailcommon Account from a cursor by default construction followed by the inherited
 * restore.
 */
package com.norvavio.multiwindow.bean;

import android.database.Cursor;

import com.android.emailcommon.provider.Account;

public class TransAccount extends Account {

    public TransAccount() {
        super();
    }

    public TransAccount(Cursor cursor) {
        restore(cursor);
    }
}
