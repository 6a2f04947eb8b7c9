package com.android.emailcommon.provider;

import java.util.Date;

/** A task whose reminder is still to come: what the reminder service notifies and opens. */
public class TaskReminderInfo {
    public long mId;
    public long mAccountId;
    public long mFolderID;
    public String mSubject;
    public Date mReminderAt;
}
