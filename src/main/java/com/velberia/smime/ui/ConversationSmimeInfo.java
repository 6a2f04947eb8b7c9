/*
 * Parcelable holder for a conversation's S/MIME state: a trust boolean plus an int of bit flags,
 * which the query methods decode and which is written to and read from a Parcel in matching order.
 */
package com.velberia.smime.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversationSmimeInfo implements Parcelable {

    private int mFlag;
    private boolean mCertTrust;

    public ConversationSmimeInfo(boolean isCertTrust, int flag) {
        mCertTrust = isCertTrust;
        mFlag = flag;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, byte then int; changing one order
     * without the other corrupts both values.
     */
    public ConversationSmimeInfo(Parcel in){
        mCertTrust = in.readByte() == 1;
        mFlag = in.readInt();
    }

    public boolean isCertTrust(){
        return mCertTrust;
    }

    public boolean isEncrypted() {
        return (mFlag & 2) != 0;
    }

    public boolean isDone() {
        // Unlike the other checks, done means bit 4 is clear: flag 3 (sign and encrypt) gives
        // true, flag 7 gives false.
        return (mFlag & 4) == 0;
    }

    public boolean isSign() {
        return (mFlag & 1) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mCertTrust ? 1 : 0));
        dest.writeInt(mFlag);
    }

    public static final ClassLoaderCreator<ConversationSmimeInfo> CREATOR
            = new ClassLoaderCreator<ConversationSmimeInfo>() {

        @Override
        public ConversationSmimeInfo createFromParcel(Parcel source, ClassLoader loader) {
            return new ConversationSmimeInfo(source);
        }

        @Override
        public ConversationSmimeInfo createFromParcel(Parcel source) {
            return new ConversationSmimeInfo(source);
        }

        @Override
        public ConversationSmimeInfo[] newArray(int size) {
            return new ConversationSmimeInfo[size];
        }
    };
}
