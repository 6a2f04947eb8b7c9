/*
 * Gives an AppCompatActivity ListActivity-style behaviour. Whenever content is set,
 * onContentChanged finds the ListView with id android.R.id.list, attaches an empty view if one is
 * found, routes clicks to onListItemClick and posts a focus request. setListAdapter first loads
 * the default list layout if no list exists, then stores and applies the adapter.
 */
package com.android.email.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.email.R;

import flyme.support.v7.app.AppCompatActivity;

public class AppcompatListActivity extends AppCompatActivity {
    private Handler handler = new Handler();
    protected ListAdapter listAdapter;
    protected ListView listView;
    /**
     * False until the first content change; later content changes reapply the stored adapter to
     * the newly found ListView.
     */
    private boolean contentInitialized = false;
    private Runnable focusRunnable = new Runnable() {
        public void run() {
            ListView listView = AppcompatListActivity.this.listView;
            listView.focusableViewAvailable(listView);
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            AppcompatListActivity.this.onListItemClick((ListView) parent, v, position, id);
        }
    };

    /**
     * Does nothing here; subclasses override it to react to row clicks.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    }

    private void ensureContent() {
        if (this.listView == null) {
            this.setContentView(R.layout.activity_list);
        }

    }

    /**
     * Synchronized on the activity, so concurrent callers cannot interleave creating the layout
     * and setting the adapter.
     */
    public void setListAdapter(ListAdapter adapter) {
        synchronized (this) {
            this.ensureContent();
            this.listAdapter = adapter;
            this.listView.setAdapter(adapter);
        }
    }

    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = this.findViewById(16908292);
        this.listView = (ListView) this.findViewById(16908298);
        if (this.listView == null) {
            // A layout without the list id fails at once instead of failing later on a null list.
            throw new IllegalStateException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        } else {
            if (emptyView != null) {
                this.listView.setEmptyView(emptyView);
            }

            this.listView.setOnItemClickListener(this.itemClickListener);
            if (this.contentInitialized) {
                this.setListAdapter(this.listAdapter);
            }

            // Focus is requested through the handler, after the current pass, rather than during
            // the content change.
            this.handler.post(this.focusRunnable);
            this.contentInitialized = true;
        }
    }

    protected void onDestroy() {
        // A pending focus request is dropped so it does not run after the activity is destroyed.
        this.handler.removeCallbacks(this.focusRunnable);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code goes to LogManActivity.handleVolumeKey first; the return value still
        // comes from the normal key handling.
        LogManActivity.handleVolumeKey(this, keyCode);
        return super.onKeyDown(keyCode, event);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list is created before state is restored, so the restored state has a ListView to
        // apply to.
        this.ensureContent();
        super.onRestoreInstanceState(savedInstanceState);
    }
}
