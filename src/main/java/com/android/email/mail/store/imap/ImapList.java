package com.android.email.mail.store.imap;

import java.util.ArrayList;

/**
 * A parenthesized list of an IMAP response. Reads past its end or of the wrong form answer the
 * empty string or the empty list, never null.
 */
public class ImapList extends ImapElement {
    /** The empty list, answered where a response has no list at an index. */
    public static final ImapList EMPTY = new ImapList() {
        @Override
        void add(ImapElement e) {
            throw new UnsupportedOperationException();
        }
    };

    private ArrayList<ImapElement> mList = new ArrayList<ImapElement>();

    void add(ImapElement e) {
        mList.add(e);
    }

    public final int size() {
        return mList.size();
    }

    public final boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public final boolean isList() {
        return true;
    }

    @Override
    public final boolean isString() {
        return false;
    }

    /** The element at {@code index}, or the empty string when there is none. */
    public final ImapElement getElementOrNone(int index) {
        return index >= 0 && index < mList.size() ? mList.get(index) : ImapString.EMPTY;
    }

    public final ImapList getListOrEmpty(int index) {
        ImapElement e = getElementOrNone(index);
        return e.isList() ? (ImapList) e : EMPTY;
    }

    public final ImapString getStringOrEmpty(int index) {
        ImapElement e = getElementOrNone(index);
        return e.isString() ? (ImapString) e : ImapString.EMPTY;
    }

    /** Whether the element at {@code index} is the string {@code key}, case aside. */
    public final boolean is(int index, String key) {
        return getStringOrEmpty(index).is(key);
    }

    /** Whether a string element of this list is {@code s}, case aside. */
    public final boolean contains(String s) {
        for (ImapElement e : mList) {
            if (e.isString() && ((ImapString) e).is(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The element after the string {@code key} (a FETCH response's "UID 12", "FLAGS (...)" pairs),
     * or null. With {@code prefixMatch} a key such as "BODY[" matches "BODY[1.2]".
     */
    public final ImapElement getKeyedElementOrNull(String key, boolean prefixMatch) {
        for (int i = 0; i < mList.size() - 1; i += 2) {
            ImapString name = getStringOrEmpty(i);
            if (prefixMatch ? name.startsWith(key) : name.is(key)) {
                return mList.get(i + 1);
            }
        }
        return null;
    }

    public final ImapList getKeyedListOrEmpty(String key) {
        return getKeyedListOrEmpty(key, false);
    }

    public final ImapList getKeyedListOrEmpty(String key, boolean prefixMatch) {
        ImapElement e = getKeyedElementOrNull(key, prefixMatch);
        return e != null && e.isList() ? (ImapList) e : EMPTY;
    }

    public final ImapString getKeyedStringOrEmpty(String key) {
        return getKeyedStringOrEmpty(key, false);
    }

    public final ImapString getKeyedStringOrEmpty(String key, boolean prefixMatch) {
        ImapElement e = getKeyedElementOrNull(key, prefixMatch);
        return e != null && e.isString() ? (ImapString) e : ImapString.EMPTY;
    }

    @Override
    public void destroy() {
        if (this == EMPTY) {
            return;
        }
        for (ImapElement e : mList) {
            e.destroy();
        }
        mList.clear();
        super.destroy();
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
