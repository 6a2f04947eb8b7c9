package com.android.email.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.android.email.service.exchange.EasProtocolService;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.sync.SyncThread;
import com.android.emailcommon.utility.AttachmentDownloadReceiver;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.IOException;

/**
 * Base class for downloading attachments.
 */
public abstract class AttachmentLoader
    implements AttachmentDownloadReceiver.AttachmentDownloadListener {

    protected static final String TAG = "AttachmentLoader";

    protected final SyncThread mSyncThread;
    protected final Context mContext;
    protected final ContentResolver mResolver;

    protected final long mAttachmentId;
    protected final int mAttachmentSize;
    protected final long mMessageId;
    protected final Uri mAttachmentUri;

    protected final EmailContent.Attachment mAttachment;
    protected final boolean mBackground;
    protected AttachmentDownloadReceiver mReceiver;

    /**
     * Volatile because cancellation may be set from a thread other than the one running the
     * download. It is read in finishLoadAttachment.
     */
    protected volatile boolean mCancelAttachmentDownload = false;

    public AttachmentLoader(SyncThread syncThread,
            EmailContent.Attachment att, boolean background) {
        mSyncThread = syncThread;
        mContext = syncThread.mContext;
        mResolver = syncThread.mResolver;
        mBackground = background;
        mAttachment = att;
        mAttachmentId = att.mId;
        mAttachmentSize = (int)att.mSize;
        mMessageId = att.mMessageKey;
        // The content URI is derived from the owning account key and the attachment id.
        mAttachmentUri = AttachmentUtilities.getAttachmentUri(att.mAccountKey, mAttachmentId);
    }

    /**
     * Update status/result code of attachment and notify (e.g. update the UI)
     *  @param statusCode the high level status of the download
     */
    protected void doStatusCallback(int statusCode) {
        // A RemoteException is swallowed, so status reports never interrupt the download.
        try {
            EasProtocolService.callback().loadAttachmentStatus(mMessageId, mAttachmentId, statusCode,
                    0, mBackground);
        } catch (RemoteException e) {
            // No danger if the client is no longer around
        }
    }

    protected void doProgressCallback(int progress) {
        try {
            // Status 1: download in progress
            EasProtocolService.callback().loadAttachmentStatus(mMessageId, mAttachmentId,
                    1, progress, mBackground);
        } catch (RemoteException e) {
            // No danger if the client is no longer around
        }
    }

    /**
     * On cancel, the stored content is deleted and contentUri is never recorded. On success,
     * contentUri is saved before the status callback, so listeners told of completion can already
     * read it.
     */
    protected void finishLoadAttachment() {
        if (mCancelAttachmentDownload) {
            // Decline to set contentUri, clean up the provider and callback as cancelled
            doStatusCallback(35);
            mResolver.delete(mAttachmentUri, null, null);
        } else {
            // Report completion
            ContentValues cv = new ContentValues();
            cv.put("contentUri", mAttachmentUri.toString());
            mAttachment.update(mContext, cv);
            doStatusCallback(0);
        }
    }

    /**
     * Subclasses perform the transfer. An IOException propagates to the caller.
     */
    public abstract void loadAttachment() throws IOException;
}
