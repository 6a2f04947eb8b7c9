package com.android.emailcommon.mail;

/** A part of a multipart body. */
public abstract class BodyPart implements Part {

    protected Multipart mParent;

    public Multipart getParent() {
        return mParent;
    }
}
