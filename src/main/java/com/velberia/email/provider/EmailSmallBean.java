/*
 * Holds one contact address for lists and pickers: display name, address, id, checked flag and a
 * sort string. It can be passed between components as a Parcelable. Equality and hashing use only
 * the address, ignoring case, so beans for "A@x" and "a@x" are equal regardless of name or id.
 */
package com.velberia.email.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class EmailSmallBean implements Parcelable {
	public String name;
	public String email;
	public long id = 0;
	public boolean ischecked = false;
	/**
	 * Null when built through the two- or three-argument constructors; getSortKey then throws
	 * NullPointerException, and throws StringIndexOutOfBoundsException for an empty string.
	 */
	private String pinyin;

	/**
	 * Reads in the same order writeToParcel writes: name, email, id, pinyin. ischecked is not
	 * parcelled, so it always comes back false.
	 */
	private EmailSmallBean(Parcel in) {
		name = in.readString();
		email = in.readString();
		id = in.readLong();
		pinyin = in.readString();
	}

	public static final Creator<EmailSmallBean> CREATOR = new Creator<EmailSmallBean>() {

		@Override
		public EmailSmallBean createFromParcel(Parcel source) {
			return new EmailSmallBean(source);
		}

		@Override
		public EmailSmallBean[] newArray(int size) {
			return new EmailSmallBean[size];
		}
	};

	public EmailSmallBean(String email, String name, long id, String pinyin) {
		this.name = name;
		this.email = email;
		this.id = id;
		this.pinyin = pinyin;
	}

	public String getPinyin() {
		return pinyin;
	}

	public char getSortKey() {
		char ch = pinyin.toUpperCase().charAt(0);
		return ch;
	}

	public EmailSmallBean(String email, String name) {
		this(email, name, 0);
	}

	public EmailSmallBean(String email, String name, long id) {
		this(email, name, id, null);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}else if(o != null && o instanceof EmailSmallBean){
			EmailSmallBean b = (EmailSmallBean)o;
			if (this.email == null) {
	            return b.email == null;
	        }
			return this.email.equalsIgnoreCase(b.email);
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (email == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < email.length(); i++) {
			// Folding each character through upper and then lower case follows equalsIgnoreCase's
			// per-character comparison, so case-only variants of an address hash alike and
			// hashCode stays consistent with equals.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(email.charAt(i)));
		}
		return h;
	}

	@Override
	public String toString() {
		return "EmailSmallBean [id=" + id + ", email=" + email + ", name=" + name + ", ischecked=" + ischecked + "]";
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(email);
		dest.writeLong(id);
		dest.writeString(pinyin);
	}
}
