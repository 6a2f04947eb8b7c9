/*
 * Holds three integer contact settings and turns them into column values for storage. The
 * constructor or setters fill the fields, and equals compares all three field by field. toValues
 * copies them into a ContentValues under fixed keys, ready for a ContentResolver write.
 */
package com.norvavio.multiwindow.contact.edit;

import android.content.ContentValues;

public class ContactUnit {
    private int mUnread2Top;
    private int mSetPop;
    private int mSetBlackList;

    public ContactUnit(int mUnread2Top, int mSetPop, int mSetBlackList) {
        this.mUnread2Top = mUnread2Top;
        this.mSetPop = mSetPop;
        this.mSetBlackList = mSetBlackList;
    }

    public void setUnread2Top(int mUnread2Top) {
        this.mUnread2Top = mUnread2Top;
    }

    public int getUnread2Top() {
        return mUnread2Top;
    }

    public void setPop(int mPop) {
        this.mSetPop = mPop;
    }

    public int getSetPop() {
        return mSetPop;
    }

    public void setBlackList(int mBlackList) {
        this.mSetBlackList = mBlackList;
    }

    public int getBlackList() {
        return mSetBlackList;
    }

    /**
     * Returns true only when the argument is non-null and all three fields match. For example,
     * (1,0,1) against (1,0,0) passes the first two checks and returns false at the blacklist
     * check.
     */
    public boolean equals(ContactUnit contactUnit) {
        if (contactUnit == null) {
            return false;
        }
        if (mUnread2Top != contactUnit.mUnread2Top) {
            return false;
        }
        if (mSetPop != contactUnit.mSetPop) {
            return false;
        }
        if (mSetBlackList != contactUnit.mSetBlackList) {
            return false;
        }
        return true;
    }

    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        // Each field maps to exactly one key, and the keys must match the column names the
        // receiving provider expects.
        values.put("unread2top", mUnread2Top);
        values.put("pop", mSetPop);
        values.put("blacklist", mSetBlackList);
        return values;
    }
}
