package com.android.mail.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;

/**
 * Asks the provider to refresh a folder: a query of the folder's refresh uri, made only for its
 * effect (the provider starts the folder's sync), as the outbox check does.
 */
public class AsyncRefreshTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "AsyncRefreshTask";

    private final Context mContext;
    private final Uri mRefreshUri;

    public AsyncRefreshTask(Context context, Uri refreshUri) {
        mContext = context.getApplicationContext();
        mRefreshUri = refreshUri;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled() || mRefreshUri == null) {
            return null;
        }
        try (Cursor cursor = mContext.getContentResolver().query(mRefreshUri, null, null, null,
                null)) {
            // Nothing to read: the query starts the refresh.
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "refresh of " + mRefreshUri + " failed", e);
        }
        return null;
    }
}
