package com.android.emailcommon.mail;

import java.util.ArrayList;

/** A body made of parts. */
public abstract class Multipart implements Body {

    protected Part mParent;

    protected ArrayList<BodyPart> mParts = new ArrayList<BodyPart>();

    protected String mContentType;

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
        part.mParent = this;
    }

    public void addBodyPart(BodyPart part, int index) {
        mParts.add(index, part);
        part.mParent = this;
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public String getContentType() {
        return mContentType;
    }

    public int getCount() {
        return mParts.size();
    }

    public boolean removeBodyPart(BodyPart part) {
        part.mParent = null;
        return mParts.remove(part);
    }

    public void removeBodyPart(int index) {
        mParts.get(index).mParent = null;
        mParts.remove(index);
    }

    public Part getParent() {
        return mParent;
    }

    public void setParent(Part parent) {
        mParent = parent;
    }
}
