/*
 * Builds update operations for actions that write the same column values to every target uri. A
 * subclass fills the values. This class then adds a flagCache column when CacheControl is caching
 * with a nonzero flag, and attaches that one ContentValues to an update for each uri.
 * WritableAction applies the resulting list as one batch.
 */
package com.norvavio.multiwindow.main.action;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.android.email.providers.Conversation;
import com.norvavio.multiwindow.main.operation.CacheControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CacheSupportAction extends WritableAction {

    public CacheSupportAction(Collection<Conversation> targets) {
        super(targets);
    }

    @Override
    protected ArrayList<ContentProviderOperation> assembleCpo(List<Uri> uris) {
        ArrayList<ContentProviderOperation> cpos   = new ArrayList<>();
        ContentValues                       values = new ContentValues();
        fillContentValues(values);
        // This runs after fillContentValues so the cache flag joins the subclass's columns. A flag
        // of 0, or no caching, leaves the column out entirely.
        enableCacheIfNecessary(values);
        for (Uri uri : uris) {
            cpos.add(ContentProviderOperation.newUpdate(uri).withValues(values).build());
        }
        return cpos;
    }

    private void enableCacheIfNecessary(ContentValues values) {
        if (CacheControl.getInstance().isCaching()) {
            int flagCache = CacheControl.getInstance().getFlagCache();
            if (flagCache != 0) {
                values.put("flagCache", flagCache);
            }
        }
    }

    /**
     * Subclasses put their column values here. It is called once per assembleCpo, before the cache
     * flag is added.
     */
    protected abstract void fillContentValues(ContentValues contentValues);

}
