/*
 * Carries one message's summary for a list row and moves it across an Android Parcel.
 * writeToParcel writes a leading int marker and then every field in a fixed order, and CREATOR
 * reads the marker, discards it, and reads the fields back in that same order, so the two methods
 * must be changed together. mUri is not a constructor argument: it starts null and is written and
 * read last, after the other fields.
 */
package com.android.email.activity.messagelist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class for a conversation
 */
public class ConversationData implements Parcelable{
    // message id
    public long mMessageId;

    // subject
    public String mSubject;

    // display name
    public String mDisplayName;

    // from email address
    public String mFromEmailAddress;

    // snippet
    public String mSnippet;

    // time stamp
    public long mTimestamp;

    // has attachment or not
    public int mHasAttachment;

    // read status
    public int  mReadStatus;

    /**
     * Left null by the constructor; a caller sets it afterwards, and the parcel carries it even
     * when it is still null.
     */
    public String mUri;

    public ConversationData(long messageId, String subject, String displayName, String fromEmailAddress,
                            String snippet, long timeStamp, int hasAttachment, int readStatus) {
        mMessageId = messageId;
        mSubject = subject;
        mDisplayName = displayName;
        mFromEmailAddress = fromEmailAddress;
        mSnippet = snippet;
        mTimestamp = timeStamp;
        mHasAttachment = hasAttachment;
        mReadStatus = readStatus;
        mUri = null;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // start marker of a conversation record
        out.writeInt( -1412567278 );
        out.writeLong(mMessageId);
        out.writeString(mSubject);
        out.writeString(mDisplayName);
        out.writeString(mFromEmailAddress);
        out.writeString(mSnippet);
        out.writeLong(mTimestamp);
        out.writeInt(mHasAttachment);
        out.writeInt(mReadStatus);
        out.writeString(mUri);
    }

    public static final Parcelable.Creator<ConversationData> CREATOR =
            new Parcelable.Creator<ConversationData>() {
        public ConversationData createFromParcel(Parcel in) {
            // start marker of a conversation record
            in.readInt();
            // Java evaluates these arguments left to right, so they consume a long, four strings,
            // a long and two ints in exactly the order writeToParcel wrote them.
            ConversationData data = new ConversationData(in.readLong(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readLong(),
                    in.readInt(), in.readInt());
            data.mUri = in.readString();
            return data;
        }

        public ConversationData[] newArray(int size) {
            return new ConversationData[size];
        }
    };
}
