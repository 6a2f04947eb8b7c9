/*
 * Holds one meeting's original details and an optional proposed new start and end time, and turns
 * them into PackedString text. Times are kept as strings and parsed with Long.valueOf only when
 * read. A null time reads as 0. pack writes each non-null field under a fixed key.
 */
package com.huawei.email.activity;

import com.android.emailcommon.mail.PackedString;

/**
 * This class is used to saving propose time info.
 */
public final class MeetingProposeNewTimeInfo {
    private String mUid;
    private String mStartTime;
    private String mEndTime;
    private String mPosition;
    private String mTitle;
    private String mOrganizer;
    private String mNewStartTime;
    private String mNewEndTime;

    /**
     * The location argument is stored as mPosition and packed under "LOC". The proposed times
     * start as null until setNewTime supplies them.
     */
    public MeetingProposeNewTimeInfo(String uid, String startTime, String endTime, String location,
            String title, String organizer) {
        mUid = uid;
        mStartTime = startTime;
        mEndTime = endTime;
        mPosition = location;
        mTitle = title;
        mOrganizer = organizer;
        mNewStartTime = null;
        mNewEndTime = null;
    }

    // 开始为boolean值true,表示的是得到公示的开始时间，false表示的为结束时间
    public long getOriginalTime(boolean isStartTime) {
        // A null time reads as 0, so 0 cannot be told apart from a missing value. A non-numeric
        // string such as "abc" makes Long.valueOf throw NumberFormatException; "3600000" gives
        // 3600000L.
        if (isStartTime) {
            return mStartTime != null ? Long.valueOf(mStartTime) : 0;
        } else {
            return mEndTime != null ? Long.valueOf(mEndTime) : 0;
        }
    }

    // 开始为boolean值true,表示的是得到新的的开始时间，false表示的为结束时间
    public long getNewTime(boolean isStartTime) {
        if (isStartTime) {
            return mNewStartTime != null ? Long.valueOf(mNewStartTime) : 0;
        } else {
            return mNewEndTime != null ? Long.valueOf(mNewEndTime) : 0;
        }
    }

    // 设置新的时间
    public void setNewTime(String newTime, boolean isStartTime) {
        // A null argument is ignored, so once a proposed time is set this method cannot clear it.
        if (null == newTime) {
            return;
        }
        if (isStartTime) {
            mNewStartTime = newTime;
        } else {
            mNewEndTime = newTime;
        }
    }

    private void putString(PackedString.Builder packedString, String fieldName, String value) {
        // Skipping null leaves a field out of the packed text entirely instead of writing it as an
        // empty value.
        if (value != null) {
            packedString.put(fieldName, value);
        }
    }

    /**
     * Both proposed keys are written only after setNewTime has stored a value for them. For
     * example, a proposal that only moves the start produces PROPOSAL_DTSTART but no
     * PROPOSAL_DTEND.
     */
    public String pack() {
        PackedString.Builder packedString = new PackedString.Builder();
        putString(packedString, "UID", mUid);
        putString(packedString, "TITLE", mTitle);
        putString(packedString, "DTSTART", mStartTime);
        putString(packedString, "DTEND", mEndTime);
        putString(packedString, "LOC", mPosition);
        putString(packedString, "ORGMAIL", mOrganizer);
        putString(packedString, "PROPOSAL_DTSTART", mNewStartTime);
        putString(packedString, "PROPOSAL_DTEND", mNewEndTime);

        return packedString.toString();
    }
}
