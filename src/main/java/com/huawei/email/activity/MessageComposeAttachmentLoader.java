/*
 * Loads the attachments of one message off the main thread for the Android loader framework, and
 * reloads them when that message's attachment URI reports a change. On the first start,
 * onStartLoading registers a ForceLoadContentObserver on the URI and forces a load. Later starts
 * reload only if takeContentChanged reports a pending change. onReset unregisters the observer and
 * clears it, so the next start registers again and loads from scratch.
 */
package com.huawei.email.activity;

import android.content.AsyncTaskLoader;
import android.content.ContentUris;
import android.content.Context;
import android.content.Loader;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent.Attachment;

import java.util.ArrayList;
import java.util.List;

public class MessageComposeAttachmentLoader extends AsyncTaskLoader<List<Attachment>> {

    private Context mContext;

    private ForceLoadContentObserver mObserver;

    private long mMessageId;

    public MessageComposeAttachmentLoader(Context context,  long messageId) {
        super(context);
        mContext = context;
        mMessageId = messageId;
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see android.content.Loader#onStartLoading()
     */
    @Override
    protected void onStartLoading() {
        // A null observer marks the first start since construction or the last reset.
        boolean firstStart = mObserver == null;
        if (firstStart) {
            // Construct the observer object
            mObserver = new Loader.ForceLoadContentObserver();
            // Register the observer for listening on changes of a content
            Uri uri = ContentUris.withAppendedId(Attachment.MESSAGE_ID_URI, mMessageId);
            // Passing false for notifyForDescendants means only changes reported on exactly this
            // message URI trigger a reload.
            mContext.getContentResolver().registerContentObserver(uri, false, mObserver);
        }

        // Load on the first start and reload when the content has changed.
        if (takeContentChanged() || firstStart) {
            forceLoad();
        }
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see android.content.AsyncTaskLoader#loadInBackground()
     */
    @Override
    public List<Attachment> loadInBackground() {
        return queryAttachments(mContext);
    }

    private List<Attachment> queryAttachments(Context context) {
        List<Attachment> atts = new ArrayList<Attachment>();
        // When the restore returns null, the result is an empty list, so callers never receive
        // null.
        Attachment[] newAtts = Attachment.restoreAttachmentsWithMessageId(context, mMessageId);
        if (newAtts != null) {
            int size = newAtts.length;
            for (int i = 0; i < size; i++) {
                atts.add(newAtts[i]);
            }
        }
        return atts;
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see android.content.Loader#onReset()
     */
    @Override
    protected void onReset() {
        super.onReset();
        if (mObserver != null) {
            // Unregister the observer for avoiding remain listener
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            // Clearing the field makes the next onStartLoading act as a first start,
            // re-registering the observer and forcing a load.
            mObserver = null;
        }
    }
}
