/*
 * Mutable holder for one calendar collection's href, ctag, display name, color, privilege and
 * primary flag, filled and read through plain setters and getters.
 */
package com.amazon.syncadapter;

public class CalendarInfo {
	private String mHref;
	private String mCtag;
	private String mDisplayName;
	private int mColor;
	private int mPrivilege;
	private boolean mPrimary;

	public String getHref() {
		return mHref;
	}
	public String getCtag() {
		return mCtag;
	}
	public String getDisplayName() {
		return mDisplayName;
	}
	public int getColor() {
		return mColor;
	}
	public int getPrivilege() {
		return mPrivilege;
	}
	public boolean getPrimary() {
		return mPrimary;
	}
	public void setHref(String mHref) {
		this.mHref = mHref;
	}
	public void setCtag(String mCtag) {
		this.mCtag = mCtag;
	}
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}
	public void setColor(int mColor) {
		this.mColor = mColor;
	}
	public void setPrivilege(int mPrivilege) {
		this.mPrivilege = mPrivilege;
	}
	public void setPrimary(boolean mPrimary) {
		this.mPrimary = mPrimary;
	}

	@Override
	public String toString() {
		// Only name, href and ctag are included; color, privilege and primary are left out.
		return "Calendar=" + this.mDisplayName +",href="+ this.mHref + ",ctag="+ this.mCtag;
	}
}
