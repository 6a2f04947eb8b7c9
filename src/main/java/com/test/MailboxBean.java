/*
 * Plain holder for one provider row, exposing a public subject field.
 */
package com.test;

import android.database.Cursor;

public class MailboxBean {
    public String subject;

    public MailboxBean(Cursor cursor) {
    }

    public MailboxBean() {
    }
}
