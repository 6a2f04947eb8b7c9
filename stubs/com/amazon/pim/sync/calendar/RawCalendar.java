package com.amazon.pim.sync.calendar;

import android.accounts.Account;

/**
 * Stand-in for the Amazon PIM platform's calendar model: one calendar of the platform's calendar
 * provider (a Calendars row) with the values the sync adapters set and read. CalendarManager reads and
 * writes it: its sync id and name are the calendar's href on the server, its ctag the revision of its
 * last sync (CAL_SYNC1), its mail account's id CAL_SYNC2.
 */
public class RawCalendar {
    private long mId = -1;
    private Account mAccount;
    private long mEmailProviderAccountId = -1;
    private String mSyncId;
    private String mName;
    private String mDisplayName;
    private int mColor;
    private String mTimeZone;
    private int mPrivilege;
    private boolean mHidden;
    private boolean mSyncEvents;
    private String mUsername;
    private String mCtag;
    private boolean mPrimary;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Account getAccount() {
        return mAccount;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public long getEmailProviderAccountId() {
        return mEmailProviderAccountId;
    }

    public void setEmailProviderAccountId(long accountId) {
        mEmailProviderAccountId = accountId;
    }

    public String getSyncId() {
        return mSyncId;
    }

    public void setSyncId(String syncId) {
        mSyncId = syncId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public int getPrivilege() {
        return mPrivilege;
    }

    public void setPrivilege(int privilege) {
        mPrivilege = privilege;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public boolean isSyncEvents() {
        return mSyncEvents;
    }

    public void setSyncEvents(boolean syncEvents) {
        mSyncEvents = syncEvents;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getCtag() {
        return mCtag;
    }

    public void setCtag(String ctag) {
        mCtag = ctag;
    }

    public boolean isPrimary() {
        return mPrimary;
    }

    public void setPrimary(boolean primary) {
        mPrimary = primary;
    }
}
