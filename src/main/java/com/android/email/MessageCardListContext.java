/*
 * A Parcelable record of a message card list's place: mailbox, search query, message, sort order,
 * time, label and unread flag, which can be written to a Parcel and rebuilt from it.
 */
package com.android.email;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageCardListContext implements Parcelable {
    public static Parcelable.Creator<MessageCardListContext> CREATOR = new Parcelable.Creator<MessageCardListContext>() {
        @Override
        public MessageCardListContext createFromParcel(Parcel source) {
            return new MessageCardListContext(source);
        }

        @Override
        public MessageCardListContext[] newArray(int size) {
            return new MessageCardListContext[size];
        }
    };
    public final boolean isUnread;
    public final String label;
    public final long mailboxId;
    public final String mailboxName;
    public final long messageId;
    public String searchQuery;
    public final int sortOrder;
    public final long timestamp;

    /**
     * The q, sortWay and time parameters fill searchQuery, sortOrder and timestamp.
     */
    public MessageCardListContext(long mailboxId, String mailboxName, String q, long messageId, int sortWay, long time, String label, boolean isUnread) {
        this.mailboxId = mailboxId;
        this.mailboxName = mailboxName;
        this.searchQuery = q;
        this.messageId = messageId;
        this.sortOrder = sortWay;
        this.timestamp = time;
        this.label = label;
        this.isUnread = isUnread;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field, so mailboxName, for example, would be read from
     * searchQuery's data.
     */
    private MessageCardListContext(Parcel in) {
        this.mailboxId = in.readLong();
        this.mailboxName = in.readString();
        this.searchQuery = in.readString();
        this.messageId = in.readLong();
        this.sortOrder = in.readInt();
        this.timestamp = in.readLong();
        this.label = in.readString();
        // Any nonzero int reads as unread, matching the 1 or 0 written below.
        this.isUnread = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mailboxId);
        dest.writeString(this.mailboxName);
        dest.writeString(this.searchQuery);
        dest.writeLong(this.messageId);
        dest.writeInt(this.sortOrder);
        dest.writeLong(this.timestamp);
        dest.writeString(this.label);
        dest.writeInt(this.isUnread ? 1 : 0);
    }
}
