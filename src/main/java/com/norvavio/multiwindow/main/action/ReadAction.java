/*
 * Sets the read column of each target conversation to the given flag. CacheSupportAction adds the
 * cache flag and builds the updates.
 */
package com.norvavio.multiwindow.main.action;

import android.content.ContentValues;

import com.android.email.providers.Conversation;

import java.util.Collection;

public class ReadAction extends CacheSupportAction {

    private final boolean read;

    public ReadAction(Collection<Conversation> targets, boolean read) {
        super(targets);
        this.read = read;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        values.put("read", read);
    }

}
