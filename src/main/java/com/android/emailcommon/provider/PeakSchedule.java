/*
 * Maps rows of the peakschedule table to objects and back; each row holds one account's peak and
 * off-peak sync intervals, start and end times, and peak days. The days exist in two forms: the
 * integer list mPeakDays and the "|"-joined string mPeakDay. toContentValues rebuilds the string
 * from the list before writing, so the list is what gets saved. restore and the Parcel constructor
 * rebuild the list from the string. writeToParcel sends the string as it stands, so list edits
 * reach a parcel only after toContentValues has synced the string.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class PeakSchedule extends EmailContent implements Parcelable, EmailContent.PeakScheduleColumns  {
	public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/peakschedule");

	/**
	 * Projection and map of columns for loading PeakSchedule instances
	 */
    public static final String[] CONTENT_PROJECTION = {
    	"_id", 
    	"account_key",
    	"peak_sync_interval",
    	"off_peak_sync_interval", 
    	"peak_day", 
    	"start_time",
    	"end_time"
	};   	

    // "collection storage" a PeakSchedule
    public long mAccountKey;
    public int mPeakSyncInterval;
    public int mOffPeakSyncInterval;    
    public long mStartTime; 
    public long mEndTime;    
    /**
     * String form of the days, for example "1|3|5", matching the peak_day column.
     */
    public String mPeakDay;
    /**
     * List form; toContentValues overwrites mPeakDay from this list.
     */
    public ArrayList<Integer> mPeakDays;
    
    public PeakSchedule() {
    	mPeakDays = new ArrayList<Integer>();
    	mBaseUri = CONTENT_URI;
    }          
    
    public PeakSchedule(Parcel in) {
    	mPeakDays = new ArrayList<Integer>();
    	mBaseUri = CONTENT_URI;
        
        mId = in.readLong();
        mAccountKey = in.readLong();   
        mPeakSyncInterval = in.readInt();
        mOffPeakSyncInterval = in.readInt();
        // Only the string form travels in the parcel; mPeakDays is rebuilt from it here.
        mPeakDay = in.readString();
        if (mPeakDay != null) {
            dayToDays();
        }
        mStartTime = in.readLong();
        mEndTime = in.readLong();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

	/**
	 * Returns the first row whose account_key matches, or null when there is no row or the query
	 * returns null. No sort order is given, so when several rows match the provider decides which
	 * comes first.
	 */
	public static PeakSchedule restorePeakScheduleWithAccountKeyandOrder(Context context, long accountid) {
		PeakSchedule peak = null;
		Cursor cursor = null;
		
		final String[] bindArguments = new String[] {
				Long.toString(accountid)
		};
		
		cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, "account_key=?", bindArguments, null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					peak = new PeakSchedule();
					peak.restore(cursor);
				}
			} finally {
				cursor.close();
			}                
		}
		return peak;
	}
    
	@Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        
        // Syncs mPeakDay from the list first; an empty list stores an empty string.
        daysToDay();
        
        values.put("account_key", mAccountKey);
        values.put("peak_sync_interval", mPeakSyncInterval);
        values.put("off_peak_sync_interval", mOffPeakSyncInterval);
        values.put("peak_day", mPeakDay);
        values.put("start_time", mStartTime);
        values.put("end_time", mEndTime);
        return values;
    }

	// Joins mPeakDays into the "|"-separated mPeakDay string
	private void daysToDay() {
		// For example, [1, 3, 5] becomes "1|3|5".
		mPeakDay = TextUtils.join("|", mPeakDays.toArray());
	}
	
	// Splits the "|"-separated mPeakDay string into mPeakDays
	private void dayToDays() {
		// Clearing first keeps repeated calls from appending duplicates. Each token must parse as
		// an int, or parseInt throws NumberFormatException, and an empty string yields an empty
		// list.
		mPeakDays.clear();
        StringTokenizer stok = new StringTokenizer(mPeakDay, "|");
        while (stok.hasMoreTokens()) {
        	mPeakDays.add(Integer.parseInt(stok.nextToken()));
        }
	}
	
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Order must match the Parcel constructor.
    	dest.writeLong(mId);
    	dest.writeLong(mAccountKey);
    	dest.writeInt(mPeakSyncInterval);
    	dest.writeInt(mOffPeakSyncInterval);
    	dest.writeString(mPeakDay);
    	dest.writeLong(mStartTime);
    	dest.writeLong(mEndTime);	
    }
    
    public static final Parcelable.Creator<PeakSchedule> CREATOR =
        new Parcelable.Creator<PeakSchedule>() {
        @Override
        public PeakSchedule createFromParcel(Parcel in) {
            return new PeakSchedule(in);
        }

        @Override
        public PeakSchedule[] newArray(int size) {
            return new PeakSchedule[size];
        }
    };

	@Override
    public void restore(Cursor c) {
		mBaseUri = CONTENT_URI;
		
        // Indexes 0 to 6 follow CONTENT_PROJECTION order.
        mId = c.getLong(0);
        mAccountKey = c.getLong(1);
        mPeakSyncInterval = c.getInt(2);
        mOffPeakSyncInterval = c.getInt(3);
        mPeakDay = c.getString(4);
        mStartTime = c.getLong(5);
        mEndTime = c.getLong(6);
        
        dayToDays();
    }
	
	/**
	 * Unit constants derived from MINUTE = 60: HOUR = 3600, DAY = 86400, plus MILLIES = 1000.
	 */
	private static class ElapsedTime {
    	private long MINUTE = 60;	
    	private long HOUR = MINUTE*60;	
    	private long DAY = HOUR*24;	
    	private long MILLIES = 1000;	
	}
}
