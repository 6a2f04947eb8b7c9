package com.android.email.mail.store.imap;

/**
 * An element of an IMAP response: a parenthesized list or a string (an atom, a quoted string or a
 * literal).
 */
public abstract class ImapElement {
    private boolean mDestroyed;

    public abstract boolean isList();

    public abstract boolean isString();

    /** Frees what the element holds (a literal's data, a list's elements). */
    public void destroy() {
        mDestroyed = true;
    }

    protected boolean isDestroyed() {
        return mDestroyed;
    }
}
