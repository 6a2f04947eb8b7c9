package com.android.email;

import com.android.emailcommon.provider.EmailContent;

public class PartRequest extends Request {
    public final EmailContent.Attachment attachment;
    public boolean complete;
    public boolean started;
    /** Set for a part whose load starts the sync: the sync service serves it before the queued requests. */
    public boolean mInitiateSync;

    public PartRequest(EmailContent.Attachment _attachment, String destinationFile, String contentUriString,
            boolean _peek) {
        super(_attachment.mMessageKey);
        attachment = _attachment;
        String location = attachment.mLocation;
        // A peek request starts out marked complete.
        complete = _peek;
        started = false;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof PartRequest) && ((PartRequest)o).attachment.mId == attachment.mId;
    }

    @Override
    public int hashCode() {
        return (int)attachment.mId;
    }
}
