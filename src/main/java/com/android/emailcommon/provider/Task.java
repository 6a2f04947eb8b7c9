package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * An Exchange task of a tasks folder (mailbox type Mailbox.TYPE_TASKS): a row of the Task table,
 * which the task list, view and compose screens read and write through TaskController. A task
 * that is marked with operation 2 is deleted on the next sync and left out of the lists.
 */
public final class Task extends EmailContent implements Parcelable {
    public static final String TABLE_NAME = "Task";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/task");

    public static final String FOLDER_ID = "folderID";
    public static final String ACCOUNT_ID = "accountId";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    public static final String START_DATE = "startDate";
    public static final String DUE_DATE = "dueDate";
    public static final String IS_COMPLETE = "isComplete";
    public static final String COMPLETED_DATE = "completedDate";
    public static final String IMPORTANCE = "importance";
    public static final String SENSITIVITY = "sensitivity";
    public static final String PRIMARY_CATEGORY = "primaryCategory";
    public static final String CATEGORIES = "categories";
    public static final String REMINDER_STATUS = "reminderStatus";
    public static final String REMINDER_AT = "reminderAt";
    public static final String OPERATION = "operation";
    public static final String RECURRENCE_TYPE = "recurrenceType";
    public static final String RECURRENCE_START = "recurrenceStart";
    public static final String RECURRENCE_UNTIL = "recurrenceUntil";
    public static final String RECURRENCE_OCCURRENCES = "recurrenceOccurrences";
    public static final String RECURRENCE_INTERVAL = "recurrenceInterval";
    public static final String RECURRENCE_DAY_OF_WEEK = "recurrenceDayOfWeek";
    public static final String RECURRENCE_DAY_OF_MONTH = "recurrenceDayOfMonth";
    public static final String RECURRENCE_WEEK_OF_MONTH = "recurrenceWeekOfMonth";
    public static final String RECURRENCE_MONTH_OF_YEAR = "recurrenceMonthOfYear";
    public static final String RECURRENCE_REGENERATE = "recurrenceRegenerate";
    public static final String RECURRENCE_DEAD_OCCUR = "recurrenceDeadOccur";

    public static final String[] CONTENT_PROJECTION = {RECORD_ID, FOLDER_ID, ACCOUNT_ID, SUBJECT,
            BODY, START_DATE, DUE_DATE, IS_COMPLETE, COMPLETED_DATE, IMPORTANCE, SENSITIVITY,
            PRIMARY_CATEGORY, CATEGORIES, REMINDER_STATUS, REMINDER_AT, OPERATION, RECURRENCE_TYPE,
            RECURRENCE_START, RECURRENCE_UNTIL, RECURRENCE_OCCURRENCES, RECURRENCE_INTERVAL,
            RECURRENCE_DAY_OF_WEEK, RECURRENCE_DAY_OF_MONTH, RECURRENCE_WEEK_OF_MONTH,
            RECURRENCE_MONTH_OF_YEAR, RECURRENCE_REGENERATE, RECURRENCE_DEAD_OCCUR};

    public long mFolderID = -1;
    public long mAccountID = -1;
    public String mSubject;
    public String mBody;
    public Date mStartDate;
    public Date mDueDate;
    public boolean mIsComplete;
    public Date mCompletedDate;
    /** 0 low, 1 normal, 2 high. */
    public int mImportance = 1;
    /** 0 normal, 1 personal, 2 private, 3 confidential. */
    public int mSensitivity;
    public String mPrimaryCategory;
    /** The categories, joined by "~". */
    public String mCatIDs;
    public boolean mReminderStatus;
    public Date mReminderAt;
    /** 0 added here, 1 changed here, 2 deleted here: what the next sync sends. */
    public int mOperation;
    /** -1 when the task does not recur; else 0 daily, 1 weekly, 2 monthly, 3 monthly on a week
     *  day, 5 yearly, 6 yearly on a week day. */
    public int mRecurrenceType = -1;
    public Date mRecurrenceStart;
    public Date mRecurrenceUntil;
    public int mRecurrenceOcurrences = -1;
    public int mRecurrenceInterval = -1;
    /** A bit a day, Sunday 0x01 to Saturday 0x40. */
    public int mRecurrenceDayOfWeek = -1;
    public int mRecurrenceDayOfMonth = -1;
    public int mRecurrenceWeekOfMonth = -1;
    public int mRecurrenceMonthOfYear = -1;
    public int mRecurrenceRegenerate = -1;
    public int mRecurrenceDeadOccur = -1;

    public Task() {
        mBaseUri = CONTENT_URI;
    }

    @Override
    public void restore(Cursor c) {
        mBaseUri = CONTENT_URI;
        mId = c.getLong(0);
        mFolderID = c.getLong(1);
        mAccountID = c.getLong(2);
        mSubject = c.getString(3);
        mBody = c.getString(4);
        mStartDate = getDate(c, 5);
        mDueDate = getDate(c, 6);
        mIsComplete = c.getInt(7) == 1;
        mCompletedDate = getDate(c, 8);
        mImportance = c.getInt(9);
        mSensitivity = c.getInt(10);
        mPrimaryCategory = c.getString(11);
        mCatIDs = c.getString(12);
        mReminderStatus = c.getInt(13) == 1;
        mReminderAt = getDate(c, 14);
        mOperation = c.getInt(15);
        mRecurrenceType = c.getInt(16);
        mRecurrenceStart = getDate(c, 17);
        mRecurrenceUntil = getDate(c, 18);
        mRecurrenceOcurrences = c.getInt(19);
        mRecurrenceInterval = c.getInt(20);
        mRecurrenceDayOfWeek = c.getInt(21);
        mRecurrenceDayOfMonth = c.getInt(22);
        mRecurrenceWeekOfMonth = c.getInt(23);
        mRecurrenceMonthOfYear = c.getInt(24);
        mRecurrenceRegenerate = c.getInt(25);
        mRecurrenceDeadOccur = c.getInt(26);
    }

    private static Date getDate(Cursor c, int column) {
        return c.isNull(column) ? null : new Date(c.getLong(column));
    }

    private static void putDate(ContentValues values, String column, Date date) {
        if (date == null) {
            values.putNull(column);
        } else {
            values.put(column, date.getTime());
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(FOLDER_ID, mFolderID);
        values.put(ACCOUNT_ID, mAccountID);
        values.put(SUBJECT, mSubject);
        values.put(BODY, mBody);
        putDate(values, START_DATE, mStartDate);
        putDate(values, DUE_DATE, mDueDate);
        values.put(IS_COMPLETE, mIsComplete ? 1 : 0);
        putDate(values, COMPLETED_DATE, mCompletedDate);
        values.put(IMPORTANCE, mImportance);
        values.put(SENSITIVITY, mSensitivity);
        values.put(PRIMARY_CATEGORY, mPrimaryCategory);
        values.put(CATEGORIES, mCatIDs);
        values.put(REMINDER_STATUS, mReminderStatus ? 1 : 0);
        putDate(values, REMINDER_AT, mReminderAt);
        values.put(OPERATION, mOperation);
        values.put(RECURRENCE_TYPE, mRecurrenceType);
        putDate(values, RECURRENCE_START, mRecurrenceStart);
        putDate(values, RECURRENCE_UNTIL, mRecurrenceUntil);
        values.put(RECURRENCE_OCCURRENCES, mRecurrenceOcurrences);
        values.put(RECURRENCE_INTERVAL, mRecurrenceInterval);
        values.put(RECURRENCE_DAY_OF_WEEK, mRecurrenceDayOfWeek);
        values.put(RECURRENCE_DAY_OF_MONTH, mRecurrenceDayOfMonth);
        values.put(RECURRENCE_WEEK_OF_MONTH, mRecurrenceWeekOfMonth);
        values.put(RECURRENCE_MONTH_OF_YEAR, mRecurrenceMonthOfYear);
        values.put(RECURRENCE_REGENERATE, mRecurrenceRegenerate);
        values.put(RECURRENCE_DEAD_OCCUR, mRecurrenceDeadOccur);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeParcelable(toContentValues(), flags);
    }

    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            Task task = new Task();
            long id = in.readLong();
            ContentValues values = in.readParcelable(ContentValues.class.getClassLoader());
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(CONTENT_PROJECTION, 1);
            Object[] row = new Object[CONTENT_PROJECTION.length];
            row[0] = id;
            for (int i = 1; i < CONTENT_PROJECTION.length; i++) {
                row[i] = values.get(CONTENT_PROJECTION[i]);
            }
            cursor.addRow(row);
            cursor.moveToFirst();
            task.restore(cursor);
            cursor.close();
            return task;
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
