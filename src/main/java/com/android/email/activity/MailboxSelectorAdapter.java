/*
 * Supplies a cursor-backed list adapter that inflates a plain list-item row for each entry,
 * together with a throttled cursor loader that attaches a force-reload observer to the cursor it
 * returns, so a content change reported by that cursor makes the loader load again.
 */
package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import android.content.Loader;

import com.android.email.R;
import com.android.email.data.ThrottlingCursorLoader;

public class MailboxSelectorAdapter extends CursorAdapter {
    private LayoutInflater inflater;

    protected MailboxSelectorAdapter() {
        super(null, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The inflater is created on first use from the context passed in, since the adapter
        // itself is built without a context.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(context);
        }
        return this.inflater.inflate(R.layout.normal_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    static class MailboxsLoader extends ThrottlingCursorLoader {
        private Loader<Cursor>.ForceLoadContentObserver contentObserver;

        protected MailboxsLoader() {
            super(null, null, null, null, null, null);
            this.contentObserver = new ForceLoadContentObserver();
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = super.loadInBackground();
            // Only an open cursor gets the observer; a null result is returned as is.
            if (cursor != null && !cursor.isClosed()) {
                cursor.registerContentObserver(this.contentObserver);
            }
            return cursor;
        }
    }
}
