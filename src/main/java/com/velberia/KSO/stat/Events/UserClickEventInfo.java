/*
 * Holds one click event's account and ID, and turns them into a database row stamped with the
 * current time and the original upload status.
 */
package com.velberia.KSO.stat.Events;

import android.content.ContentValues;

import com.velberia.KSO.stat.tables.Table;

public class UserClickEventInfo {
	public String mAccount = "";
	public String mEventID = "";
	
	/**
	 * A null account keeps the empty default, but the event ID is stored as given, even when it is
	 * null.
	 */
	public UserClickEventInfo(String anAccount, String anEventID){
		if (anAccount != null){
			mAccount = anAccount;
		}
		mEventID = anEventID;
	}
	
	public ContentValues getContentValues(){
		ContentValues values = new ContentValues();
		//Use Timestamp
		values.put("EventTime", System.currentTimeMillis());
		values.put("EventActiveEmailAccount", mAccount);
		values.put("EventID", mEventID);
		values.put("uploadStatus", String.valueOf(Table.uploadStatus.ORIGINAL));
		return values;
	}
}
