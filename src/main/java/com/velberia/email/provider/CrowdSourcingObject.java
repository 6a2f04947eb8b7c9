/*
 * Holds one cursor row of crowd-sourcing data: an id, a source type id and nine string columns.
 * The cursor constructor fills every field by position. Setters exist only for the type, data1 and
 * data2, and getters only for those plus the id.
 */
package com.velberia.email.provider;

import android.database.Cursor;

public class CrowdSourcingObject {

	private long mId;
	private int mSourceTypeId;
	private String mData1;
	private String mData2;
	private String mData3;
	private String mData4;
	private String mData5;
	private String mData6;
	private String mData7;
	private String mData8;
	private String mData9;

	public CrowdSourcingObject() {

	}

	/**
	 * Reads columns 0 to 10 by index, so the cursor must already be on a row ordered as id, type,
	 * then data1 to data9.
	 */
	public CrowdSourcingObject(Cursor c) {
		mId = c.getLong(0);
		mSourceTypeId =  c.getInt(1);
		mData1 =  c.getString(2);
		mData2 =  c.getString(3);
		mData3 =  c.getString(4);
		mData4 =  c.getString(5);
		mData5 =  c.getString(6);
		mData6 =  c.getString(7);
		mData7 =  c.getString(8);
		mData8 =  c.getString(9);
		mData9 =  c.getString(10);
	}

	public long getId(){
		return mId;
	}

	public int getSourceTypeId() {
		return mSourceTypeId;
	}

	public void setSourceTypeId(int sourceTypeId) {
		mSourceTypeId = sourceTypeId;
	}

	public String getData1() {
		return mData1;
	}

	public void setData1(String data1) {
		mData1 = data1;
	}

	public String getData2() {
		return mData2;
	}

	public void setData2(String data2) {
		mData2 = data2;
	}
}
