package com.android.email.data;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.email.Throttle;

/**
 * A {@link CursorLoader} whose reloads on content changes are throttled: a burst of changes (a sync writing many rows)
 * makes one reload after the throttle's timeout instead of one reload for each change. The loaders of the other
 * builds' lists (mailboxes, messages, attachments, addresses) extend it.
 */
public class ThrottlingCursorLoader extends CursorLoader {
    private final Throttle mThrottle;

    public ThrottlingCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        this(context, uri, projection, selection, selectionArgs, sortOrder, 150, 2500);
    }

    public ThrottlingCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int minimumDelay, int maximumDelay) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mThrottle = new Throttle(uri == null ? "ThrottlingCursorLoader" : uri.toString(), new Runnable() {
            @Override
            public void run() {
                ThrottlingCursorLoader.super.onContentChanged();
            }
        }, new Handler(Looper.getMainLooper()), minimumDelay, maximumDelay, 500);
    }

    /** A change of the content reloads after the throttle's timeout; changes meanwhile join that reload. */
    @Override
    public void onContentChanged() {
        mThrottle.onEvent();
    }

    @Override
    protected void onReset() {
        mThrottle.cancelScheduledCallback();
        super.onReset();
    }
}
