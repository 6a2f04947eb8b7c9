/*
 * Sets the starred column of each target conversation to the given flag. CacheSupportAction adds
 * the cache flag and builds the updates.
 */
package com.norvavio.multiwindow.main.action;

import android.content.ContentValues;

import com.android.email.providers.Conversation;

import java.util.Collection;

public class StarAction extends CacheSupportAction {

    private final boolean star;

    public StarAction(Collection<Conversation> targets, boolean star) {
        super(targets);
        this.star = star;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        values.put("starred", star);
    }

}
