/*
 * Holds a Sync & Connect profile as plain fields with setters and flattens it to and from an
 * android.os.Parcel. writeToParcel and the Parcel constructor must walk the fields in the same
 * order: names, then Exchange ints and strings, then notification dates and times, then five
 * booleans. CREATOR calls the Parcel constructor, so any field added, removed or reordered must
 * change both sides together, or every later field reads the wrong value.
 */
package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sync & Connect profile data. This class implements
 * {@link Parcelable}, so these objects can be sent across intents and whatnot.
 */
public class SncProfile implements Parcelable {

    /**
     * Strings default to empty and ints to -1, so a profile made with the no-argument constructor
     * parcels without null strings unless a setter stores null.
     */
    private String mFirstName = "";

    private String mLastName = "";

    /**
     * The boolean flags are written to the Parcel as ints, 1 for true and 0 for false, after the
     * other fields.
     */
    private boolean mExchangeABSyncFlag = false;

    private boolean mExchangeCalSyncFlag = false;

    private int mExchangeDaysToSync = -1;

    private String mExchangeDomain = "";

    private String mExchangeEmail = "";

    private int mExchangeFetchFreq = -1;

    private boolean mExchangeMailSyncFlag = false;

    private String mExchangeNickName = "";

    private boolean mExchangeSecureFlag = false;

    private String mExchangeServer = "";

    private String mExchangeUser = "";

    private boolean mExchangeVerifyCertFlag = false;

    private String mExchangeMailSize = "";

    private String mExchangeMessageFormat = "";

    private String mExchangeUpdateSchedule = "";

    private String mExchangeDownloadPastEmail = "";

    private String mExchangeIncludeFileAttachment = "";

    private String mSncPushNotificationStartDate = "";

    private String mSncPushNotificationEndDate = "";

    /**
     * The notification times share the -1 default with the other int fields and travel as plain
     * ints, with no unit applied here.
     */
    private int mSncSyncNotificationStartTime = -1;

    private int mSncSyncNotificationEndTime = -1;

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public void setExchangeABSyncFlag(boolean exchangeABSyncFlag) {
        this.mExchangeABSyncFlag = exchangeABSyncFlag;
    }

    public void setExchangeCalSyncFlag(boolean exchangeCalSyncFlag) {
        this.mExchangeCalSyncFlag = exchangeCalSyncFlag;
    }

    public void setExchangeDaysToSync(int exchangeDaysToSync) {
        this.mExchangeDaysToSync = exchangeDaysToSync;
    }

    public void setExchangeDomain(String exchangeDomain) {
        this.mExchangeDomain = exchangeDomain;
    }

    public void setExchangeEmail(String exchangeEmail) {
        this.mExchangeEmail = exchangeEmail;
    }

    public void setExchangeFetchFreq(int exchangeFetchFreq) {
        this.mExchangeFetchFreq = exchangeFetchFreq;
    }

    public void setExchangeMailSyncFlag(boolean exchangeMailSyncFlag) {
        this.mExchangeMailSyncFlag = exchangeMailSyncFlag;
    }

    public void setExchangeNickName(String exchangeNickName) {
        this.mExchangeNickName = exchangeNickName;
    }

    public void setExchangeSecureFlag(boolean exchangeSecureFlag) {
        this.mExchangeSecureFlag = exchangeSecureFlag;
    }

    public void setExchangeServer(String exchangeServer) {
        this.mExchangeServer = exchangeServer;
    }

    public void setExchangeUser(String exchangeUser) {
        this.mExchangeUser = exchangeUser;
    }

    public void setExchangeVerifyCertFlag(boolean exchangeVerifyCertFlag) {
        this.mExchangeVerifyCertFlag = exchangeVerifyCertFlag;
    }

    public void setExchangeMailSize(String exchangeMailSize) {
        this.mExchangeMailSize = exchangeMailSize;
    }

    public void setExchangeMessageFormat(String exchangeMessageFormat) {
        this.mExchangeMessageFormat = exchangeMessageFormat;
    }

    public void setExchangeUpdateSchedule(String exchangeUpdateSchedule) {
        this.mExchangeUpdateSchedule = exchangeUpdateSchedule;
    }

    public void setExchangeDownloadPastEmail(String exchangeDownloadPastEmail) {
        this.mExchangeDownloadPastEmail = exchangeDownloadPastEmail;
    }

    public void setExchangeIncludeFileAttachment(String exchangeIncludeFileAttachment) {
        this.mExchangeIncludeFileAttachment = exchangeIncludeFileAttachment;
    }

    public void setSncPushNotificationStartDate(String sncPushNotificationStartDate) {
        this.mSncPushNotificationStartDate = sncPushNotificationStartDate;
    }

    public void setSncPushNotificationEndDate(String sncPushNotificationEndDate) {
        this.mSncPushNotificationEndDate = sncPushNotificationEndDate;
    }

    public void setSncSyncNotificationStartTime(int sncSyncNotificationStartTime) {
        this.mSncSyncNotificationStartTime = sncSyncNotificationStartTime;
    }

    public void setSncSyncNotificationEndTime(int sncSyncNotificationEndTime) {
        this.mSncSyncNotificationEndTime = sncSyncNotificationEndTime;
    }

    @Override
    public final int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // No version or count is written first, so the reader depends only on each value's
        // position in the sequence.
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeInt(mExchangeDaysToSync);
        dest.writeString(mExchangeDomain);
        dest.writeString(mExchangeEmail);
        dest.writeInt(mExchangeFetchFreq);
        dest.writeString(mExchangeNickName);
        dest.writeString(mExchangeServer);
        dest.writeString(mExchangeUser);
        dest.writeString(mExchangeMailSize);
        dest.writeString(mExchangeMessageFormat);
        dest.writeString(mExchangeUpdateSchedule);
        dest.writeString(mExchangeDownloadPastEmail);
        dest.writeString(mExchangeIncludeFileAttachment);
        dest.writeString(mSncPushNotificationStartDate);
        dest.writeString(mSncPushNotificationEndDate);
        dest.writeInt(mSncSyncNotificationStartTime);
        dest.writeInt(mSncSyncNotificationEndTime);
        dest.writeInt(mExchangeABSyncFlag ? 1 : 0);
        dest.writeInt(mExchangeCalSyncFlag ? 1 : 0);
        dest.writeInt(mExchangeMailSyncFlag ? 1 : 0);
        dest.writeInt(mExchangeSecureFlag ? 1 : 0);
        dest.writeInt(mExchangeVerifyCertFlag ? 1 : 0);
    }

    /**
     * Leaves every field at its declared default.
     */
    public SncProfile() {
    }

    /**
     * Reads in exactly the writeToParcel sequence; reading in a different order would assign
     * values to the wrong fields wherever the types happen to line up.
     */
    public SncProfile(Parcel in) {
        mFirstName = in.readString();
        mLastName = in.readString();

        mExchangeDaysToSync = in.readInt();
        mExchangeDomain = in.readString();
        mExchangeEmail = in.readString();
        mExchangeFetchFreq = in.readInt();
        mExchangeNickName = in.readString();
        mExchangeServer = in.readString();
        mExchangeUser = in.readString();
        mExchangeMailSize = in.readString();
        mExchangeMessageFormat = in.readString();
        mExchangeUpdateSchedule = in.readString();
        mExchangeDownloadPastEmail = in.readString();
        mExchangeIncludeFileAttachment = in.readString();

        mSncPushNotificationStartDate = in.readString();
        mSncPushNotificationEndDate = in.readString();
        mSncSyncNotificationStartTime = in.readInt();
        mSncSyncNotificationEndTime = in.readInt();
        // Any non-zero int reads back as true, not only 1.
        mExchangeABSyncFlag = in.readInt() != 0;
        mExchangeCalSyncFlag = in.readInt() != 0;
        mExchangeMailSyncFlag = in.readInt() != 0;
        mExchangeSecureFlag = in.readInt() != 0;
        mExchangeVerifyCertFlag = in.readInt() != 0;
    }

    /**
     * {@link Creator} implementation for {@link SncProfile}.
     */
    public static final Parcelable.Creator<SncProfile> CREATOR = new Parcelable.Creator<SncProfile>() {

        @Override
        public SncProfile createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor; newArray below returns an array of nulls for
            // the caller to fill.
            return new SncProfile(source);
        }

        @Override
        public SncProfile[] newArray(int size) {
            return new SncProfile[size];
        }
    };

}
