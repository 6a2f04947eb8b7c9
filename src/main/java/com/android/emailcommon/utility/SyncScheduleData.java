package com.android.emailcommon.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account's sync schedule: the peak hours (minutes of the day from start to end) on the peak
 * days (a bit a day, Sunday the lowest; 127 every day), the sync interval in and out of them, the
 * interval while roaming, and whether the peak schedule is on.
 */
public class SyncScheduleData implements Parcelable {
    private int mStartMinute;
    private int mEndMinute;
    private int mPeakDay;
    private int mPeakSchedule;
    private int mOffPeakSchedule;
    private int mRoamingSchedule;
    private boolean mIsPeakScheduleOn;

    /** A schedule whose peak hours are kept but not switched on. */
    public SyncScheduleData(int startMinute, int endMinute, int peakDay, int peakSchedule, int offPeakSchedule,
            int roamingSchedule) {
        this(startMinute, endMinute, peakDay, peakSchedule, offPeakSchedule, roamingSchedule, false);
    }

    public SyncScheduleData(int startMinute, int endMinute, int peakDay, int peakSchedule, int offPeakSchedule,
            int roamingSchedule, boolean isPeakScheduleOn) {
        mStartMinute = startMinute;
        mEndMinute = endMinute;
        mPeakDay = peakDay;
        mPeakSchedule = peakSchedule;
        mOffPeakSchedule = offPeakSchedule;
        mRoamingSchedule = roamingSchedule;
        mIsPeakScheduleOn = isPeakScheduleOn;
    }

    public int getStartMinute() {
        return mStartMinute;
    }

    public void setStartMinute(int startMinute) {
        mStartMinute = startMinute;
    }

    public int getEndMinute() {
        return mEndMinute;
    }

    public void setEndMinute(int endMinute) {
        mEndMinute = endMinute;
    }

    public int getPeakDay() {
        return mPeakDay;
    }

    public void setPeakDay(int peakDay) {
        mPeakDay = peakDay;
    }

    public int getPeakSchedule() {
        return mPeakSchedule;
    }

    public void setPeakSchedule(int peakSchedule) {
        mPeakSchedule = peakSchedule;
    }

    public int getOffPeakSchedule() {
        return mOffPeakSchedule;
    }

    public void setOffPeakSchedule(int offPeakSchedule) {
        mOffPeakSchedule = offPeakSchedule;
    }

    public int getRoamingSchedule() {
        return mRoamingSchedule;
    }

    public void setRoamingSchedule(int roamingSchedule) {
        mRoamingSchedule = roamingSchedule;
    }

    public boolean getIsPeakScheduleOn() {
        return mIsPeakScheduleOn;
    }

    public static final Creator<SyncScheduleData> CREATOR = new Creator<SyncScheduleData>() {
        @Override
        public SyncScheduleData createFromParcel(Parcel in) {
            return new SyncScheduleData(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt() != 0);
        }

        @Override
        public SyncScheduleData[] newArray(int size) {
            return new SyncScheduleData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStartMinute);
        dest.writeInt(mEndMinute);
        dest.writeInt(mPeakDay);
        dest.writeInt(mPeakSchedule);
        dest.writeInt(mOffPeakSchedule);
        dest.writeInt(mRoamingSchedule);
        dest.writeInt(mIsPeakScheduleOn ? 1 : 0);
    }
}
