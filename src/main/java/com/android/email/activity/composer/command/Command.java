/*
 * Holds one undoable edit and carries it through a Parcel. A command has a type, a first range
 * (mPos1, mPos2) with its text mText, and a second range (mPos3, mPos4) with mText2. The
 * four-argument constructor sets the second range to -1, and updateCommand fills it in after the
 * edit. Each range has its own list of image tags. CommandController undoes type 113 by removing
 * the second range and reinserting mText at the first.
 */
package com.android.email.activity.composer.command;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.android.email.activity.composer.htmlspancontroller.Image;

import java.util.ArrayList;

public class Command implements Parcelable {
	public int mCmdType;
	public int mPos1;
	public int mPos2;
	public int mPos3;
	public int mPos4;
	public SpannableString mText;
	public SpannableString mText2;
	/**
	 * Image tags tied to mText and mText2; the controller marks them used or unused as it
	 * reinserts or deletes each range.
	 */
	ArrayList<String> mImageTags;
	ArrayList<String> mImageTags2;

	public Command() {
	}

	public Command(int type, int pos1, int pos2, SpannableString text) {
		this.mCmdType = type;
		this.mPos1 = pos1;
		this.mPos2 = pos2;
		this.mPos3 = -1;
		this.mPos4 = -1;
		this.mText = text;
		this.mText2 = null;
		mImageTags = new ArrayList<String>();
		mImageTags2 = new ArrayList<String>();
	}

	public void updateCommandType(int type) {
		this.mCmdType = type;
	}

	/**
	 * Fills in the second range and its text once the edit has taken place.
	 */
	public void updateCommand(int cmdType, int pos3, int pos4, SpannableString text2) {
		this.mPos3 = pos3;
		this.mPos4 = pos4;
		this.mText2 = text2;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to either side must
	 * be mirrored in the other. The tag lists are null at this point, so they are created before
	 * readList fills them.
	 */
	public Command(Parcel in) {
		mCmdType = in.readInt();
		mPos1 = in.readInt();
		mPos2 = in.readInt();
		mPos3 = in.readInt();
		mPos4 = in.readInt();
		CharSequence text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		mText = text == null ? null : new SpannableString(text);
		CharSequence text2 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		mText2 = text2 == null ? null : new SpannableString(text2);
		if (mImageTags == null)
			mImageTags = new ArrayList<String>();
		if (mImageTags2 == null)
			mImageTags2 = new ArrayList<String>();
		in.readList(mImageTags, String.class.getClassLoader());
		in.readList(mImageTags2, String.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCmdType);
		dest.writeInt(mPos1);
		dest.writeInt(mPos2);
		dest.writeInt(mPos3);
		dest.writeInt(mPos4);
		TextUtils.writeToParcel(mText, dest, flags);
		TextUtils.writeToParcel(mText2, dest, flags);
		ArrayList<String> tmpStringAL = new ArrayList<String>(mImageTags);
		dest.writeList(tmpStringAL);
		ArrayList<String> tmpStringAL2 = new ArrayList<String>(mImageTags2);
		dest.writeList(tmpStringAL2);
	}

	public static final Parcelable.Creator<Command> CREATOR = new Parcelable.Creator<Command>() {
		public Command createFromParcel(Parcel in) {
			return new Command(in);
		}

		public Command[] newArray(int size) {
			return new Command[size];
		}
	};

	/**
	 * Releases the Image spans held in both texts and empties both tag lists; the texts themselves
	 * are kept.
	 */
	public void clear() {
		if (mText != null) {
			Object[] spans = mText.getSpans(0, mText.length(), Image.class);
			for (Object span : spans) {
				((Image) span).clear();
			}
		}
		if (mText2 != null) {
			Object[] spans = mText2.getSpans(0, mText2.length(), Image.class);
			for (Object span : spans) {
				((Image) span).clear();
			}
		}
		mImageTags.clear();
		mImageTags2.clear();
	}

}
