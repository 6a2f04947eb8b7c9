/*
 * Parcelable holder of one Exchange account's settings: thirteen string and int values plus five
 * boolean flags, each with a getter and a setter. Strings start empty, the two ints start at -1
 * and the flags start false, so a default instance parcels without nulls. writeToParcel and the
 * Parcel constructor share one fixed layout with the five flags written last as ints, and CREATOR
 * rebuilds instances through that constructor. addDeleteProfileRequestOnQueue places such an
 * object in a request Bundle under "UserInfo".
 */
package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class SncExchangeInfo implements Parcelable {

    /**
     * String fields default to the empty string instead of null; a setter can still store null,
     * which writeString and readString carry through a Parcel unchanged.
     */
    private String mOrder = "";

    private boolean mExchangeABSyncFlag = false;

    private boolean mExchangeCalSyncFlag = false;

    /**
     * Starts at -1 rather than 0, so an instance whose value was never set can be told apart from
     * one set to 0; mExchangeFetchFreq uses the same default.
     */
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

    public SncExchangeInfo() {
    }

    /**
     * Reads the thirteen string and int values first, in this order: mOrder, days to sync, domain,
     * email, fetch frequency, nickname, server, user, mail size, message format, update schedule,
     * download past email and include file attachment. It then reads the five flags. Any change
     * here needs the same change in writeToParcel.
     */
    public SncExchangeInfo(Parcel parcel) {
        mOrder = parcel.readString();
        mExchangeDaysToSync = parcel.readInt();
        mExchangeDomain = parcel.readString();
        mExchangeEmail = parcel.readString();
        mExchangeFetchFreq = parcel.readInt();
        mExchangeNickName = parcel.readString();
        mExchangeServer = parcel.readString();
        mExchangeUser = parcel.readString();
        mExchangeMailSize = parcel.readString();
        mExchangeMessageFormat = parcel.readString();
        mExchangeUpdateSchedule = parcel.readString();
        mExchangeDownloadPastEmail = parcel.readString();
        mExchangeIncludeFileAttachment = parcel.readString();
        // Each flag is rebuilt from an int with != 0, so 1 becomes true, 0 becomes false, and any
        // other nonzero value is also true.
        mExchangeABSyncFlag = parcel.readInt() != 0;
        mExchangeCalSyncFlag = parcel.readInt() != 0;
        mExchangeMailSyncFlag = parcel.readInt() != 0;
        mExchangeSecureFlag = parcel.readInt() != 0;
        mExchangeVerifyCertFlag = parcel.readInt() != 0;
    }

    @SuppressWarnings("unused")
    public void setOrder(String order) {
        mOrder = order;
    }

    public String getOrder() {
        return mOrder;
    }

    @SuppressWarnings("unused")
    public void setExchangeABSyncFlag(boolean exchangeABSyncFlag) {
        mExchangeABSyncFlag = exchangeABSyncFlag;
    }

    public boolean getExchangeABSyncFlag() {
        return mExchangeABSyncFlag;
    }

    @SuppressWarnings("unused")
    public void setExchangeCalSyncFlag(boolean exchangeCalSyncFlag) {
        mExchangeCalSyncFlag = exchangeCalSyncFlag;
    }

    public boolean getExchangeCalSyncFlag() {
        return mExchangeCalSyncFlag;
    }

    @SuppressWarnings("unused")
    public void setExchangeDaysToSync(int exchangeDaysToSync) {
        // No range check is done; any int, including negatives other than -1, is stored and
        // parceled as given.
        mExchangeDaysToSync = exchangeDaysToSync;
    }

    public int getExchangeDaysToSync() {
        return mExchangeDaysToSync;
    }

    @SuppressWarnings("unused")
    public void setExchangeDomain(String exchangeDomain) {
        mExchangeDomain = exchangeDomain;
    }

    public String getExchangeDomain() {
        return mExchangeDomain;
    }

    @SuppressWarnings("unused")
    public void setExchangeEmail(String exchangeEmail) {
         mExchangeEmail = exchangeEmail;
    }

    public String getExchangeEmail() {
        return mExchangeEmail;
    }

    @SuppressWarnings("unused")
    public void setExchangeFetchFreq(int exchangeFetchFreq) {
        // Like days to sync, the fetch frequency is stored as given and stays -1 until set.
        mExchangeFetchFreq = exchangeFetchFreq;
    }

    public int getExchangeFetchFreq() {
        return mExchangeFetchFreq;
    }

    @SuppressWarnings("unused")
    public void setExchangeMailSyncFlag(boolean exchangeMailSyncFlag) {
        mExchangeMailSyncFlag = exchangeMailSyncFlag;
    }

    public boolean getExchangeMailSyncFlag() {
        return mExchangeMailSyncFlag;
    }

    @SuppressWarnings("unused")
    public void setExchangeNickName(String exchangeNickName) {
        mExchangeNickName = exchangeNickName;
    }

    public String getExchangeNickName() {
        return mExchangeNickName;
    }

    @SuppressWarnings("unused")
    public void setExchangeSecureFlag(boolean exchangeSecureFlag) {
        mExchangeSecureFlag = exchangeSecureFlag;
    }

    public boolean getExchangeSecureFlag() {
        return mExchangeSecureFlag;
    }

    @SuppressWarnings("unused")
    public void setExchangeServer(String exchangeServer) {
        mExchangeServer = exchangeServer;
    }

    public String getExchangeServer() {
        return mExchangeServer;
    }

    @SuppressWarnings("unused")
    public void setExchangeUser(String exchangeUser) {
        mExchangeUser = exchangeUser;
    }

    public String getExchangeUser() {
        return mExchangeUser;
    }

    @SuppressWarnings("unused")
    public void setExchangeVerifyCertFlag(boolean exchangeVerifyCertFlag) {
        mExchangeVerifyCertFlag = exchangeVerifyCertFlag;
    }

    public boolean getExchangeVerifyCertFlag() {
        return mExchangeVerifyCertFlag;
    }

    @SuppressWarnings("unused")
    public void setExchangeMailSize(String exchangeMailSize) {
        mExchangeMailSize = exchangeMailSize;
    }

    public String getExchangeMailSize() {
        return mExchangeMailSize;
    }

    @SuppressWarnings("unused")
    public void setExchangeMessageFormat(String exchangeMessageFormat) {
        mExchangeMessageFormat = exchangeMessageFormat;
    }

    public String getExchangeMessageFormat() {
        return mExchangeMessageFormat;
    }

    @SuppressWarnings("unused")
    public void setExchangeUpdateSchedule(String exchangeUpdateSchedule) {
        mExchangeUpdateSchedule = exchangeUpdateSchedule;
    }

    public String getExchangeUpdateSchedule() {
        return mExchangeUpdateSchedule;
    }

    @SuppressWarnings("unused")
    public void setExchangeDownloadPastEmail(String exchangeDownloadPastEmail) {
         mExchangeDownloadPastEmail = exchangeDownloadPastEmail;
    }

    public String getExchangeDownloadPastEmail() {
        return mExchangeDownloadPastEmail;
    }

    @SuppressWarnings("unused")
    public void setExchangeIncludeFileAttachment(String exchangeIncludeFileAttachment) {
        mExchangeIncludeFileAttachment = exchangeIncludeFileAttachment;
    }

    public String getExchangeIncludeFileAttachment() {
        return mExchangeIncludeFileAttachment;
    }

    /**
     * Returns 0, reporting that the parcel holds no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes the layout the Parcel constructor reads: the string and int values in field order,
     * then the ABSync, Cal, MailSync, Secure and VerifyCert flags.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(mOrder);
        // Days to sync goes second as an int; writing it as a string instead would misalign every
        // later read in the Parcel constructor.
        out.writeInt(mExchangeDaysToSync);
        out.writeString(mExchangeDomain);
        out.writeString(mExchangeEmail);
        out.writeInt(mExchangeFetchFreq);
        out.writeString(mExchangeNickName);
        out.writeString(mExchangeServer);
        out.writeString(mExchangeUser);
        out.writeString(mExchangeMailSize);
        out.writeString(mExchangeMessageFormat);
        out.writeString(mExchangeUpdateSchedule);
        out.writeString(mExchangeDownloadPastEmail);
        out.writeString(mExchangeIncludeFileAttachment);
        // Flags go out as ints, 1 for true and 0 for false. For example, ABSync true and Cal false
        // write 1 and then 0 right after the include-file-attachment string.
        out.writeInt(mExchangeABSyncFlag ? 1 : 0);
        out.writeInt(mExchangeCalSyncFlag ? 1 : 0);
        out.writeInt(mExchangeMailSyncFlag ? 1 : 0);
        out.writeInt(mExchangeSecureFlag ? 1 : 0);
        out.writeInt(mExchangeVerifyCertFlag ? 1 : 0);
    }

    // for de-serialization
    public static final Parcelable.Creator<SncExchangeInfo> CREATOR
        = new Parcelable.Creator<SncExchangeInfo>() {
            @Override
            public SncExchangeInfo createFromParcel(Parcel in) {
                // Delegates to the Parcel constructor, so an instance read back from a Parcel is
                // built with the same field order that writeToParcel used.
                return new SncExchangeInfo(in);
            }

            @Override
            public SncExchangeInfo[] newArray(int size) {
                return new SncExchangeInfo[size];
            }
    };
}
